/*
 * A plain set of playback state names with no fields or behaviour.
 */
package app.media;

public enum PlaybackState {
    OFF,
    PLAYING,
    PAUSED,
    PREPARING,
    NO_AUDIO
}
