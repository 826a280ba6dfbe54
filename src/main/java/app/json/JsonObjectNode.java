/*
 * Wraps an org.json object with getters that use the opt methods and so never throw for a missing
 * or mistyped member. Missing arrays, objects and strings give null, a number falls back to the
 * given default, and a boolean falls back to false. Nested objects and arrays are wrapped fresh on
 * every call.
 */
package app.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object whose getters give null (or the default) for a missing or mistyped member.
 */
public class JsonObjectNode {
    private final JSONObject json;

    public JsonObjectNode(JSONObject json) {
        this.json = json;
    }

    public JsonArrayNode getArray(String name) {
        // The member is looked up twice, and each call returns a new wrapper around the same
        // array.
        return json.optJSONArray(name) != null ? new JsonArrayNode(json.optJSONArray(name)) : null;
    }

    public JsonObjectNode getObject(String name) {
        return json.optJSONObject(name) != null ? new JsonObjectNode(json.optJSONObject(name)) : null;
    }

    public String getString(String name) {
        // The isNull check makes a JSON null give null, not text. A number or boolean member comes
        // back as its text.
        return json.has(name) && !json.isNull(name) ? json.optString(name) : null;
    }

    public int getInt(String name, int defaultValue) {
        // The default is also used when the value cannot be converted to a number. A string such
        // as "12" converts to 12.
        return json.optInt(name, defaultValue);
    }

    public boolean getBoolean(String name) {
        // False when the member is missing. The string "true" also counts as true.
        return json.optBoolean(name);
    }

    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        // Keys come in the JSONObject's iteration order, which load then uses for the styles and
        // strings.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
