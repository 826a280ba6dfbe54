package app.resources;

/**
 * A resource that a book collection links to, found by its key.
 */
public class LinkedResource {
    private final String key;

    /**
     * LinkedResourceList.find matches this key exactly, with case counting.
     */
    public LinkedResource(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
