/* Stand-in for the maker's SDK call service (not available; no call server is rebuilt): each request
 * is answered on the connection with the response the server would send, and every call's state is
 * kept in memory. The other party's events (accepted, rejected, ended) come from the host or a test. */
package shared.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import shared.client.protocol.messages.base.Request;
import shared.client.protocol.messages.meet.call.events.AcceptCallResponse;
import shared.client.protocol.messages.meet.call.events.CallRingingEvent;
import shared.client.protocol.messages.meet.call.events.ConferenceResponse;
import shared.client.protocol.messages.meet.call.events.CreateCallResponse;
import shared.client.protocol.messages.meet.call.events.RingCallResponse;
import shared.client.protocol.messages.meet.call.model.Call;
import shared.client.protocol.messages.meet.call.model.CallInfo;
import shared.client.protocol.messages.meet.call.model.ConferenceInfo;

public class CallService {
    private final Connection connection;
    private final String conferenceServerUrl;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> states = new HashMap<String, String>();

    CallService(Connection connection, String conferenceServerUrl) {
        this.connection = connection;
        this.conferenceServerUrl = conferenceServerUrl;
    }

    public synchronized String getCallState(String callId) { return states.get(callId); }

    public void startCall(String userCode) {
        String callId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.put(callId, token);
            states.put(callId, "created");
        }
        connection.post(new CreateCallResponse(new Request(userCode), new CallInfo(token, callId)));
    }

    public void ringParticipants(List<String> userCodes, String callId) {
        String token;
        synchronized (this) {
            token = tokens.get(callId);
            states.put(callId, "ringing");
        }
        connection.post(new RingCallResponse(new Request(callId), new CallInfo(token, callId)));
        for (String code : userCodes) {
            connection.post(new CallRingingEvent(new Call(callId, code)));
        }
    }

    public void acceptCall(String callId) {
        synchronized (this) {
            states.put(callId, "accepted");
        }
        connection.post(new AcceptCallResponse(new Request(callId)));
    }

    public void requestConference(String token) {
        connection.post(new ConferenceResponse(new Request(token),
                new ConferenceInfo(conferenceServerUrl, token, token)));
    }

    public synchronized void endCall(String callId) { states.put(callId, "ended"); }

    public synchronized void cancelCall(String callId) { states.put(callId, "cancelled"); }
}
