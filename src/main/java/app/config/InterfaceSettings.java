package app.config;

import java.util.HashMap;

import app.util.StringHelper;

/**
 * Named interface settings, kept as text.
 */
public class InterfaceSettings extends HashMap<String, String> {
    /**
     * The default when the setting is missing; 0 when it does not parse.
     */
    public int getInt(String key, int defaultValue) {
        // A present key never falls back to the default, even when its text is empty.
        return containsKey(key) ? StringHelper.parseInt(get(key)) : defaultValue;
    }
}
