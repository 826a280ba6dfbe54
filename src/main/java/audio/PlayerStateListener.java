package audio;

/**
 * Told of each change of an audio player's state.
 */
public interface PlayerStateListener {
    void onStart();

    void onStop();

    void onPause();

    /**
     * ChapterPlayer maps both stop and release to OFF.
     */
    void onRelease();
}
