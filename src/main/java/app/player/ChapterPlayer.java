package app.player;

import android.content.Context;

import app.media.AudioPlayer;
import app.media.MediaTrack;
import app.media.PlaybackState;
import audio.PlayerStateListener;

/**
 * Plays chapter tracks on its AudioPlayer and keeps the playback state from the player's
 * events.
 */
public class ChapterPlayer implements PlayerController, PlayerStateListener {
    private final Context context;
    private final AudioPlayer player;
    private PlaybackState state = PlaybackState.OFF;

    public ChapterPlayer(Context context) {
        this.context = context;
        player = new AudioPlayer(context);
        player.setStateListener(this);
        // Playback starts as soon as preparing ends, so callers of play() need not wait.
        player.setPreparedListener(AudioPlayer::play);
        // A finished track sets OFF here.
        player.setCompletionListener(completed -> state = PlaybackState.OFF);
    }

    /**
     * Prepares the track's local file and plays it once prepared. A missing track or file
     * leaves the player with no audio.
     */
    public void play(MediaTrack track) {
        // Both a null track and a track whose file is not yet on the device end here. The player
        // is not stopped, so its earlier source stays as it was.
        if (track == null || !track.getMediaItem().hasLocalPath()) {
            state = PlaybackState.NO_AUDIO;
            return;
        }
        // PREPARING lasts until onStart reports that playback began, so a caller reading the state
        // right after play() sees it.
        state = PlaybackState.PREPARING;
        player.setFileSource(context, track.getMediaItem().getLocalPath());
        player.prepare();
    }

    @Override
    public void stop() {
        // Only asks the player to stop. The state becomes OFF when onStop arrives.
        player.stop();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return player.isPrepared();
    }

    @Override
    public AudioPlayer getPlaybackMode() {
        // Gives the AudioPlayer itself, for example to read the track's duration.
        return player;
    }

    @Override
    public void onStart() {
        state = PlaybackState.PLAYING;
    }

    @Override
    public void onStop() {
        state = PlaybackState.OFF;
    }

    @Override
    public void onPause() {
        state = PlaybackState.PAUSED;
    }

    @Override
    public void onRelease() {
        state = PlaybackState.OFF;
    }
}
