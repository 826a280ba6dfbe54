package app.util;

import java.text.Normalizer;

/**
 * String helpers.
 */
public class StringHelper {
    /**
     * Trims the URL and escapes the spaces in it.
     */
    public static String fixUrl(String url) {
        // Null gives "". Only spaces are escaped: " a b " gives "a%20b".
        return safeString(url).trim().replace(" ", "%20");
    }

    public static String safeString(String text) {
        return text != null ? text : "";
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * The text after the last dot of the file name, or "" when there is none.
     */
    public static String getFileExtension(String filename) {
        String name = getFileName(filename);
        int dot = name.lastIndexOf('.');
        // Looks only at the last segment, so a dot in a folder name does not count. "a.b/c" gives
        // "" and "x.tar.gz" gives "gz".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The last segment of a path or URL.
     */
    public static String getFileName(String path) {
        String name = safeString(path);
        // With no slash, lastIndexOf gives -1 and the whole text is kept. A trailing slash gives
        // "".
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * 0 when the text does not parse as a whole number.
     */
    public static int parseInt(String text) {
        try {
            // Trimmed first, so " 12 " gives 12. Null gives 0, and so does a number too large for
            // an int.
            return Integer.parseInt(safeString(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Unicode normalization form C, so that composed and decomposed letters compare alike.
     */
    public static String normalize(String text) {
        return Normalizer.normalize(safeString(text), Normalizer.Form.NFC);
    }
}
