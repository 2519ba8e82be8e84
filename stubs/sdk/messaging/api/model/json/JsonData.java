/* Stand-in for the maker's SDK JSON model (not available): a JSONObject. */
package sdk.messaging.api.model.json;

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

    JsonData(JSONObject json) {
        this.json = json;
    }

    public String getString(String key, String fallback) {
        return json.optString(key, fallback);
    }

    public JsonData getObject(String key) {
        JSONObject o = json.optJSONObject(key);
        return new JsonData(o != null ? o : new JSONObject());
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
