/*
 * Small File helpers that report failure as false rather than throwing.
 */
package app.util;

import java.io.File;

/**
 * File system helpers.
 */
public class FileHelper {
    public static boolean createFolder(String path) {
        File folder = new File(path);
        // True when the folder is already there or mkdirs makes it; a plain file at the path gives
        // false.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean exists(String path) {
        // A null path counts as not existing.
        return path != null && new File(path).exists();
    }
}
