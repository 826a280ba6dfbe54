/*
 * Holds the loaded library: media sources keyed by id, book collections, and the reader's position
 * kept as plain ids and numbers. setCurrent only records those values; getCurrentBookCollection,
 * getCurrentBook, getCurrentChapter and getSelectedChapter resolve them again on each call, each
 * step going through the previous one and giving null as soon as a step finds nothing.
 * getAudioSource links an AudioFile to its MediaSource by the audio file's source id.
 */
package app.scripture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.LibraryConfig;
import app.model.AudioFile;
import app.model.MediaSource;

/**
 * The loaded library: its configuration, media sources, book collections and where the reader
 * is (current collection, book and chapter, and the selected chapter).
 */
public class ScriptureLibrary {
    private final LibraryConfig config;
    /**
     * Keyed by source id in insertion order; getAudioSource reads it by AudioFile.getSourceId.
     */
    private final Map<String, MediaSource> mediaSources = new LinkedHashMap<>();
    private final List<BookCollection> bookCollections = new ArrayList<>();
    private String currentCollectionId;
    private String currentBookId;
    /**
     * Both chapter numbers are resolved inside the current book, so changing book without changing
     * them can point at missing chapters.
     */
    private int currentChapter;
    private int selectedChapter;

    public ScriptureLibrary(LibraryConfig config) {
        this.config = config;
    }

    public LibraryConfig getConfig() {
        return config;
    }

    public Map<String, MediaSource> getMediaSources() {
        return mediaSources;
    }

    public List<BookCollection> getBookCollections() {
        return bookCollections;
    }

    public BookCollection getBookCollection(String id) {
        for (BookCollection collection : bookCollections) {
            if (collection.getId().equals(id)) {
                return collection;
            }
        }
        return null;
    }

    /**
     * Nothing is checked here: unknown ids or numbers show up later as null from the getters.
     */
    public void setCurrent(String collectionId, String bookId, int chapter, int selected) {
        currentCollectionId = collectionId;
        currentBookId = bookId;
        currentChapter = chapter;
        selectedChapter = selected;
    }

    public BookCollection getCurrentBookCollection() {
        return getBookCollection(currentCollectionId);
    }

    public Book getCurrentBook() {
        BookCollection collection = getCurrentBookCollection();
        return collection != null ? collection.getBook(currentBookId) : null;
    }

    public ChapterRef getCurrentChapter() {
        Book book = getCurrentBook();
        // For example, setCurrent("C01", "MRK", 2, 2) on a Mark with no chapter 2 gives a book
        // here but a null chapter.
        return book != null ? book.getChapterRef(currentChapter) : null;
    }

    public ChapterRef getSelectedChapter() {
        Book book = getCurrentBook();
        return book != null ? book.getChapterRef(selectedChapter) : null;
    }

    /**
     * Null when no source is registered under the file's source id.
     */
    public MediaSource getAudioSource(AudioFile audioFile) {
        return mediaSources.get(audioFile.getSourceId());
    }
}
