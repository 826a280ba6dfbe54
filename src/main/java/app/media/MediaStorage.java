package app.media;

import java.io.File;
import java.io.IOException;

import app.model.MediaSource;

/**
 * The folders on the device where the media of each source is kept.
 */
public class MediaStorage {
    private final File root;

    public MediaStorage(File root) {
        this.root = root;
    }

    public String getFolder(MediaSource source) {
        // Each source gets its own folder, root/media/<source id>; for source "D" that is
        // root/media/D.
        return new File(new File(root, "media"), source.getId()).getPath();
    }

    /**
     * Keeps the folder's audio out of the device's media library.
     */
    public boolean createNoMediaFile(String folder) {
        // False also when .nomedia already exists, since createNewFile does not replace a file.
        try {
            return new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
