/*
 * A book with mutable chapter and chapter-audio lists that callers fill. Lookups match chapters by
 * number with a linear scan and return the first match, or null.
 */
package app.scripture;

import java.util.ArrayList;
import java.util.List;

import content.MediaOwner;

/**
 * A book with its chapters and their audio.
 */
public class Book implements MediaOwner {
    private final String bookId;
    private final String name;
    /**
     * Live list: callers add chapters through getChapters, and lookups see the change at once.
     */
    private final List<ChapterRef> chapters = new ArrayList<>();
    /**
     * Chapter audio is matched to chapters by chapter number, not by object identity, so an audio
     * entry whose ChapterRef is a different object with the same number still matches.
     */
    private final List<ChapterAudio> chapterAudio = new ArrayList<>();

    public Book(String bookId, String name) {
        this.bookId = bookId;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getBookId() {
        return bookId;
    }

    public List<ChapterRef> getChapters() {
        return chapters;
    }

    public List<ChapterAudio> getChapterAudioList() {
        return chapterAudio;
    }

    /**
     * Null when the book has no such chapter.
     */
    public ChapterRef getChapterRef(int number) {
        for (ChapterRef chapter : chapters) {
            if (chapter.getNumber() == number) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Null when the chapter has no audio.
     */
    public ChapterAudio getChapterAudio(ChapterRef ref) {
        for (ChapterAudio audio : chapterAudio) {
            // A null ref never matches, so it gives null.
            if (ref != null && audio.getChapter().getNumber() == ref.getNumber()) {
                return audio;
            }
        }
        return null;
    }
}
