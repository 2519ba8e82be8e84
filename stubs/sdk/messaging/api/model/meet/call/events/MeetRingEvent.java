/* Stand-in for the maker's SDK ring push (not available). Its JSON, as this stand-in reads it:
 * {"meet_event_type":"MEET_RING","call_id":..,"token":..,"caller":{"code":..,"first_name":..,"last_name":..}} */
package sdk.messaging.api.model.meet.call.events;

import sdk.messaging.api.model.json.JsonData;
import sdk.messaging.api.model.meet.call.model.MeetUser;

public class MeetRingEvent {
    private final MeetUser caller;
    private final String callId;
    private final String token;

    public MeetRingEvent(JsonData data) {
        caller = new MeetUser(data.getObject("caller"));
        callId = data.getString("call_id", null);
        token = data.getString("token", null);
    }

    public MeetUser getCaller() { return caller; }
    public String getCallId() { return callId; }
    public String getToken() { return token; }
}
