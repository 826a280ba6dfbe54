/*
 * Binds one chapter to its AudioFile; the source id is read through the audio file, which must not
 * be null.
 */
package app.scripture;

import app.model.AudioFile;

/**
 * The audio of one chapter.
 */
public class ChapterAudio {
    private final ChapterRef chapter;
    private final AudioFile audioFile;

    public ChapterAudio(ChapterRef chapter, AudioFile audioFile) {
        this.chapter = chapter;
        this.audioFile = audioFile;
    }

    public ChapterRef getChapter() {
        return chapter;
    }

    public AudioFile getAudioFile() {
        return audioFile;
    }

    public String getSourceId() {
        return audioFile.getSourceId();
    }
}
