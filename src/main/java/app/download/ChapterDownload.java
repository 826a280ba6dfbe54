package app.download;

import app.model.AudioFile;
import app.scripture.Book;
import app.util.DownloadItem;

/**
 * The download of a chapter's audio file. Its URL is the audio file's, so a URL fetched for
 * the file is the one downloaded.
 */
public class ChapterDownload extends DownloadItem {
    private final String key;
    private final Book book;
    private final int chapterNumber;
    private final AudioFile audioFile;

    public ChapterDownload(String key, Book book, int chapterNumber, AudioFile audioFile) {
        // The base item's URL is left null because getUrl and setUrl go to the audio file instead.
        super(audioFile.getSourceId(), audioFile.getFilename(), null);
        this.key = key;
        this.book = book;
        this.chapterNumber = chapterNumber;
        this.audioFile = audioFile;
    }

    @Override
    public String getUrl() {
        return audioFile.getUrl();
    }

    @Override
    public void setUrl(String url) {
        audioFile.setUrl(url);
    }

    public String getKey() {
        return key;
    }

    public Book getBook() {
        return book;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }
}
