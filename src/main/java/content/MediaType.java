package content;

/**
 * The kinds of media a track can hold.
 */
public enum MediaType {
    /**
     * Audio is the only kind listed.
     */
    AUDIO
}
