package app.scripture;

/**
 * A chapter of a book, by number.
 */
public class ChapterRef {
    private final int number;

    /**
     * Chapters are matched by this number, never by object.
     */
    public ChapterRef(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
