package app.model;

/**
 * Where a chapter's audio comes from: the app's assets, a folder on the device, a download
 * address, or Bible Brain (FCBH) with its media id, media type and key.
 */
public class MediaSource {
    public enum SourceType {
        ASSETS,
        FOLDER,
        DOWNLOAD,
        FCBH
    }

    private final String id;
    private final SourceType sourceType;
    private final String mediaId;
    private final String mediaType;
    private final String key;
    private final String address;
    private final String folder;

    public MediaSource(String id, SourceType sourceType, String mediaId, String mediaType,
                       String key, String address, String folder) {
        this.id = id;
        this.sourceType = sourceType;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.key = key;
        this.address = address;
        this.folder = folder;
    }

    public String getId() {
        return id;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getKey() {
        return key;
    }

    public String getAddress() {
        return address;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * The address of a file under this source's download address.
     */
    public String getFileUrl(String filename) {
        String base = address != null ? address : "";
        return base + (base.endsWith("/") ? "" : "/") + filename;
    }
}
