/* Stand-in for the maker's SDK (not available): the answer to a call request (type 536871157). */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;
import shared.client.protocol.messages.base.Request;
import shared.client.protocol.messages.meet.call.model.CallInfo;

public class RingCallResponse extends ProtocolMessage {
    public static final int TYPE = 536871157;
    private final Request request;
    private final CallInfo data;

    public RingCallResponse(Request request, CallInfo data) {
        super(TYPE);
        this.request = request;
        this.data = data;
    }

    public Request getRequest() { return request; }

    public CallInfo getData() { return data; }
}
