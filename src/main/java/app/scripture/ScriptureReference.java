package app.scripture;

import app.util.StringHelper;

/**
 * A place in the scripture: collection, book, chapter and verse, each of which may be missing
 * (null, or 0 for numbers).
 */
public class ScriptureReference {
    private final String bookCollectionId;
    private final String bookId;
    private final int chapter;
    private final int verse;

    public ScriptureReference(String bookCollectionId, String bookId, int chapter, int verse) {
        this.bookCollectionId = bookCollectionId;
        this.bookId = bookId;
        this.chapter = chapter;
        this.verse = verse;
    }

    /**
     * For example "C01.JHN.3.16", leaving out what is missing.
     */
    public String getRefString() {
        // ("C01","JHN",3,16) gives "C01.JHN.3.16" and (null,"JHN",3,0) gives "JHN.3".
        // ("C01",null,3,16) gives "C01", because chapter and verse are written only after a book.
        StringBuilder ref = new StringBuilder(StringHelper.safeString(bookCollectionId));
        if (hasBook()) {
            // The chapter is written even when it is 0: ("C01","JHN",0,0) gives "C01.JHN.0".
            ref.append(ref.length() > 0 ? "." : "").append(bookId).append('.').append(chapter);
            if (hasVerse()) ref.append('.').append(verse);
        }
        return ref.toString();
    }

    public boolean hasBookCollection() {
        return StringHelper.isNotEmpty(bookCollectionId);
    }

    public String getBookCollectionId() {
        return bookCollectionId;
    }

    public boolean hasBook() {
        return StringHelper.isNotEmpty(bookId);
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapter() {
        return chapter;
    }

    public boolean hasVerse() {
        // A negative verse also counts as missing.
        return verse > 0;
    }

    public int getVerse() {
        return verse;
    }
}
