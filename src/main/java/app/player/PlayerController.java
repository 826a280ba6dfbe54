package app.player;

import app.media.AudioPlayer;
import app.media.PlaybackState;

/**
 * What the screens ask of the player.
 */
public interface PlayerController {
    void stop();

    PlaybackState getPlaybackState();

    boolean isReady();

    /**
     * Gives the underlying player, for example to read the duration.
     */
    AudioPlayer getPlaybackMode();
}
