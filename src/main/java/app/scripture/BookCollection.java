/*
 * A collection of books found by id, plus the on/off flag and key of the resource linked to it,
 * both fixed at construction.
 */
package app.scripture;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of books, with the settings of the resource linked to it.
 */
public class BookCollection {
    /**
     * Immutable pair: whether the linked resource is used, and the key that
     * LinkedResourceList.find looks it up by.
     */
    public static class LinkedResourceSettings {
        private final boolean enabled;
        private final String resourceKey;

        public LinkedResourceSettings(boolean enabled, String resourceKey) {
            this.enabled = enabled;
            this.resourceKey = resourceKey;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getResourceKey() {
            return resourceKey;
        }
    }

    private final String id;
    private final LinkedResourceSettings linkedResourceSettings;
    /**
     * Live list that callers fill; getBook scans it in order.
     */
    private final List<Book> books = new ArrayList<>();

    public BookCollection(String id, LinkedResourceSettings linkedResourceSettings) {
        this.id = id;
        this.linkedResourceSettings = linkedResourceSettings;
    }

    public String getId() {
        return id;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Returns the first book whose id equals bookId, or null when none does, which includes a null
     * bookId.
     */
    public Book getBook(String bookId) {
        for (Book book : books) {
            if (book.getBookId().equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    public LinkedResourceSettings getLinkedResourceSettings() {
        return linkedResourceSettings;
    }
}
