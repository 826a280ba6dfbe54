package app.util;

/**
 * A file to download: its URL, the media source it belongs to and its file name.
 */
public class DownloadItem {
    private final String sourceId;
    private final String filename;
    /**
     * Only the URL can change, so it can be filled in or replaced after creation.
     */
    private String url;

    public DownloadItem(String sourceId, String filename, String url) {
        this.sourceId = sourceId;
        this.filename = filename;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Null and empty both mean no URL. It goes through getUrl, so subclasses that override it are
     * used.
     */
    public boolean hasUrl() {
        return StringHelper.isNotEmpty(getUrl());
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getFilename() {
        return filename;
    }
}
