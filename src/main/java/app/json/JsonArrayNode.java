package app.json;

import org.json.JSONArray;

/**
 * A JSON array whose getters give null for a missing or mistyped element.
 */
public class JsonArrayNode {
    private final JSONArray json;

    public JsonArrayNode(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public JsonObjectNode getObject(int index) {
        // Also null when the element is a value rather than an object.
        return json.optJSONObject(index) != null ? new JsonObjectNode(json.optJSONObject(index)) : null;
    }

    public String getString(int index) {
        return json.optString(index, null);
    }
}
