/*
 * Provides static path helpers and a stream copier. joinPath and joinPaths build paths with
 * java.io.File. copyAsset and LibraryManager read through copy, which moves bytes in 8 KB blocks
 * and leaves closing the streams to the caller.
 */
package app.files;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path building and copying of assets to files.
 */
public class FilePaths {
    public static String joinPath(String folder, String name) {
        return new File(folder, name).getPath();
    }

    public static String joinPaths(String... parts) {
        // At least one part is required, because an empty array throws
        // ArrayIndexOutOfBoundsException here.
        String path = parts[0];
        for (int i = 1; i < parts.length; i++) {
            // Parts are joined one by one, so joinPaths("a", "b", "c") builds "a/b" and then
            // "a/b/c".
            path = joinPath(path, parts[i]);
        }
        return path;
    }

    /**
     * Copies an asset to the given path, creating its folder. False when the copy fails.
     */
    public static boolean copyAsset(Context context, String name, String path) {
        File file = new File(path);
        // mkdirs' result is ignored, so an existing folder is fine. A path with no parent makes
        // getParentFile null and throws.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e("Files", "Failed to copy asset " + name + ": " + e.getMessage());
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Ends when read returns -1 at the end of the stream. Neither stream is closed here; the
        // caller owns both.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}
