package app.ui;

import android.app.Activity;
import android.graphics.Typeface;

import app.scripture.ScriptureLibrary;

/**
 * Gives the typeface of a style from the library's style properties.
 */
public class FontManager {
    /**
     * The typeface named by the style's "font" property, or null when it has none.
     */
    public Typeface getTypeface(Activity activity, ScriptureLibrary library, String style) {
        // A null library, or a style without "font", gives null.
        String font = library != null ? library.getConfig().getStyleProperty(style, "font") : null;
        // The property is taken as a family name, with normal weight.
        return font != null ? Typeface.create(font, Typeface.NORMAL) : null;
    }
}
