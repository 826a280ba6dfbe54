/*
 * Error kinds AudioPlayer records while setting a source; NONE means no failure.
 */
package app.media;

public enum AudioError {
    NONE,
    FILE_NOT_FOUND,
    IO_ERROR
}
