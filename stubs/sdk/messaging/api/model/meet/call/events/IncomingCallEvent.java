/* Stand-in for the maker's SDK incoming-call event (not available). */
package sdk.messaging.api.model.meet.call.events;

import sdk.messaging.api.model.meet.call.model.MeetUser;

public class IncomingCallEvent {
    private final MeetUser caller;
    private final String callId;
    private final String token;

    public IncomingCallEvent(MeetUser caller, String callId, String token) {
        this.caller = caller;
        this.callId = callId;
        this.token = token;
    }

    public MeetUser getCaller() { return caller; }
    public String getCallId() { return callId; }
    public String getToken() { return token; }
}
