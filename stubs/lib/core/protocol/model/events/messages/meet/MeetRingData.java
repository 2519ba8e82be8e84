/* Stand-in for the maker's SDK (not available): the data of a ring (call id, caller name, token). */
package lib.core.protocol.model.events.messages.meet;

import lib.core.protocol.model.json.JsonData;

public class MeetRingData {
    private final String id;
    private final String callerName;
    private final String token;

    public MeetRingData(JsonData data) {
        id = data.getString("call_id", null);
        callerName = data.getString("caller_name", "");
        token = data.getString("token", null);
    }

    public String getId() { return id; }
    public String getCallerName() { return callerName; }
    public String getToken() { return token; }

    public String serialize(JsonData data) throws Exception {
        return data.put("call_id", id).put("caller_name", callerName).put("token", token).toString();
    }
}
