package app.video;

import app.util.DownloadItem;

/**
 * The download of a video file.
 */
public class VideoDownload extends DownloadItem {
    /**
     * Adds nothing to DownloadItem; only the type marks a video download.
     */
    public VideoDownload(String sourceId, String filename, String url) {
        super(sourceId, filename, url);
    }
}
