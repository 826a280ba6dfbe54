package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON text into a JsonObjectNode.
 */
public class JsonTextParser {
    /**
     * Null when the text is not a JSON object.
     */
    public JsonObjectNode parse(String text) {
        try {
            return new JsonObjectNode(new JSONObject(text));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
