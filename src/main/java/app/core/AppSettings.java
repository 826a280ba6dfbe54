/*
 * Each getter reads one member of the wrapped JSON object. A missing member gives that getter's
 * default, and a missing boolean gives false. The object must not be null; load passes
 * data.getObject("settings"), which is null when the data has no such member.
 */
package app.core;

import app.json.JsonObjectNode;

/**
 * The user's settings, read from the library data's "settings" object.
 */
public class AppSettings {
    private final JsonObjectNode settings;

    public AppSettings(JsonObjectNode settings) {
        this.settings = settings;
    }

    public int getFontSize() {
        // 18 is used when "font-size" is missing or cannot be read as a number.
        return settings.getInt("font-size", 18);
    }

    public int getSearchOption() {
        return settings.getInt("search-option", 0);
    }

    public int getChapterCount() {
        return settings.getInt("chapter-count", 0);
    }

    public boolean isCompactLayout() {
        // False when the member is missing or is not a boolean.
        return settings.getBoolean("compact-layout");
    }

    public int getMaxTextSize() {
        // The size bounds default to 40 and 10 when they are not set.
        return settings.getInt("max-text-size", 40);
    }

    public int getMinTextSize() {
        return settings.getInt("min-text-size", 10);
    }

    public boolean isFeatureEnabled() {
        return settings.getBoolean("feature-enabled");
    }

    public boolean isDownloadEnabled() {
        return settings.getBoolean("download-enabled");
    }

    public boolean keepProgressDialog() {
        return settings.getBoolean("keep-progress-dialog");
    }
}
