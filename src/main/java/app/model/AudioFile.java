package app.model;

import app.util.StringHelper;
import content.MediaResource;

/**
 * An audio file of a chapter: its file name, the media source it comes from, an asset name
 * when it is shipped under another name, and the URL it is downloaded from.
 */
public class AudioFile extends MediaResource {
    private final String sourceId;
    private final String assetName;
    private String url;
    private String originalUrl;

    public AudioFile(String filename, String sourceId, String assetName, String url) {
        super(filename);
        this.sourceId = sourceId;
        this.assetName = assetName;
        this.url = url;
    }

    /**
     * The file name is the name kept by MediaResource.
     */
    public String getFilename() {
        return getName();
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Null and empty asset names both count as none.
     */
    public boolean hasAssetName() {
        return StringHelper.isNotEmpty(assetName);
    }

    public String getAssetName() {
        return assetName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null and empty both count as no URL. setUrl can fill it in or replace it after creation.
     */
    public boolean hasUrl() {
        return StringHelper.isNotEmpty(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
}
