/* Stand-in for the maker's SDK (not available): a call's id and token. */
package shared.client.protocol.messages.meet.call.model;

public class CallInfo {
    private final String token;
    private final String callId;

    public CallInfo(String token, String callId) {
        this.token = token;
        this.callId = callId;
    }

    public String getCallId() { return callId; }

    public String getToken() { return token; }
}
