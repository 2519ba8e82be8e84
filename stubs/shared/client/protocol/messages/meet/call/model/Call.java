/* Stand-in for the maker's SDK (not available): a call and the user an event is about. */
package shared.client.protocol.messages.meet.call.model;

public class Call {
    private final String callId;
    private final String userCode;

    public Call(String callId, String userCode) {
        this.callId = callId;
        this.userCode = userCode;
    }

    public String getCallId() { return callId; }

    public String getUserCode() { return userCode; }
}
