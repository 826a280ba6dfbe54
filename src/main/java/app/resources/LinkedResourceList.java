package app.resources;

import java.util.ArrayList;

/**
 * The linked resources of a library.
 */
public class LinkedResourceList extends ArrayList<LinkedResource> {
    /**
     * Null when no resource has the key.
     */
    public LinkedResource find(String key) {
        for (LinkedResource resource : this) {
            // The match is exact and case-sensitive. The first resource with the key wins.
            if (resource.getKey().equals(key)) {
                return resource;
            }
        }
        return null;
    }
}
