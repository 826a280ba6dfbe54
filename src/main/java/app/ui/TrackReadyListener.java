package app.ui;

import app.media.MediaTrack;

/**
 * Called when a track's file is on the device and can be played.
 */
public interface TrackReadyListener {
    /**
     * By this time the track's media item has a local path.
     */
    void onTrackReady(MediaTrack track);
}
