package content;

/**
 * Something that owns media tracks, such as a book.
 */
public interface MediaOwner {
    /**
     * Book returns its name here.
     */
    String getName();
}
