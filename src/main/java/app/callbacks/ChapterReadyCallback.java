package app.callbacks;

import app.download.ChapterDownload;

/**
 * Called when a chapter's audio URL is known.
 */
public interface ChapterReadyCallback {
    /**
     * Receives the download whose URL has just been set.
     */
    void onReady(ChapterDownload chapter);
}
