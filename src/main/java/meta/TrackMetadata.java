package meta;

/**
 * Descriptive data of a track.
 */
public class TrackMetadata {
    private final String name;

    /**
     * The name is fixed at construction; there is no setter.
     */
    public TrackMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
