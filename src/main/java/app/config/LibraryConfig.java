/*
 * LibraryManager.load fills this configuration from the library data. The getters return the live
 * collections rather than copies, so the loader and other callers fill or change them in place. A
 * missing style section or key is reported as null by getStyleProperty and not as an error. The
 * auto-download mode stays NEVER until it is set. Download ids are kept in the order they are
 * added.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.AutoDownloadMode;
import app.model.SearchButtonGroup;
import app.resources.LinkedResourceList;

/**
 * The library's configuration: localized strings, style properties, interface settings, search
 * buttons, linked resources, the auto-download mode, and the ids of the downloads it started.
 */
public class LibraryConfig {
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Map<String, String>> styles = new HashMap<>();
    private final InterfaceSettings interfaceSettings = new InterfaceSettings();
    private final List<SearchButtonGroup> searchButtonGroups = new ArrayList<>();
    private final LinkedResourceList linkedResources = new LinkedResourceList();
    private final List<Long> downloadIds = new ArrayList<>();
    /**
     * NEVER is the starting value, until load sets the mode read from the data.
     */
    private AutoDownloadMode autoDownloadMode = AutoDownloadMode.NEVER;

    public Map<String, String> getStrings() {
        return strings;
    }

    public Map<String, Map<String, String>> getStyles() {
        return styles;
    }

    /**
     * Null when the section or the key is missing.
     */
    public String getStyleProperty(String section, String key) {
        // For example, getStyleProperty("verse", "font-size") returns null both when there is no
        // "verse" section and when that section has no "font-size".
        Map<String, String> properties = styles.get(section);
        return properties != null ? properties.get(key) : null;
    }

    public InterfaceSettings getInterfaceSettings() {
        return interfaceSettings;
    }

    public List<SearchButtonGroup> getSearchButtonGroups() {
        return searchButtonGroups;
    }

    public LinkedResourceList getLinkedResources() {
        return linkedResources;
    }

    public AutoDownloadMode getAutoDownloadMode() {
        return autoDownloadMode;
    }

    public void setAutoDownloadMode(AutoDownloadMode autoDownloadMode) {
        this.autoDownloadMode = autoDownloadMode;
    }

    public void addDownloadId(long downloadId) {
        // Kept in insertion order, and an id added twice is stored twice.
        downloadIds.add(downloadId);
    }

    public List<Long> getDownloadIds() {
        // The live list, so changes made through it change the configuration.
        return downloadIds;
    }
}
