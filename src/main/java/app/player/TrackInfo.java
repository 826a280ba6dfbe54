/*
 * Pairs a chapter's audio track with its MediaSource, passing the book, audio file and primary
 * flag to MediaTrack and attaching the given metadata.
 */
package app.player;

import app.media.MediaTrack;
import app.model.AudioFile;
import app.model.MediaSource;
import app.scripture.Book;
import meta.TrackMetadata;

/**
 * A chapter's audio track with the media source that it comes from.
 */
public class TrackInfo extends MediaTrack {
    private final MediaSource source;

    public TrackInfo(Book book, MediaSource source, AudioFile audioFile, TrackMetadata metadata, boolean primary) {
        super(book, audioFile, primary);
        this.source = source;
        setMetadata(metadata);
    }

    public MediaSource getSource() {
        return source;
    }

    public AudioFile getAudioFile() {
        // The cast holds for the AudioFile handed to the constructor.
        return (AudioFile) getMediaItem();
    }
}
