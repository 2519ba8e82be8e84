/* Stand-in for the maker's SDK (not available): JSON data, a JSONObject. */
package lib.core.protocol.model.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    private final JSONObject json;

    public JsonData() {
        json = new JSONObject();
    }

    public JsonData(String text) throws JSONException {
        json = new JSONObject(text);
    }

    public String getString(String key, String fallback) { return json.optString(key, fallback); }

    public JsonData put(String key, String value) throws JSONException {
        json.put(key, value);
        return this;
    }

    @Override
    public String toString() { return json.toString(); }
}
