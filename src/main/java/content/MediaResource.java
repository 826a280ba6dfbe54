package content;

/**
 * A media item with a name and, once it is on the device, a local path.
 */
public class MediaResource {
    /**
     * The name is fixed; the local path is set later.
     */
    private final String name;
    private String localPath;

    public MediaResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean hasLocalPath() {
        // An empty path counts as none, just like null.
        return localPath != null && !localPath.isEmpty();
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
