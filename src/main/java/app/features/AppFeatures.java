package app.features;

import java.util.HashSet;

/**
 * The names of the features that the app has turned on.
 */
public class AppFeatures extends HashSet<String> {
    /**
     * The name in the library data's "features" array that turns linked resources on.
     */
    public static final String LINKED_RESOURCES = "linked-resources";

    public boolean isLinkedResourceEnabled() {
        return contains(LINKED_RESOURCES);
    }
}
