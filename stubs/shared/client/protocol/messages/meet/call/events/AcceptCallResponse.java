/* Stand-in for the maker's SDK (not available): the answer to a call request (type 536871160). */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;
import shared.client.protocol.messages.base.Request;


public class AcceptCallResponse extends ProtocolMessage {
    public static final int TYPE = 536871160;
    private final Request request;
    public AcceptCallResponse(Request request) {
        super(TYPE);
        this.request = request;
    }

    public Request getRequest() { return request; }
}
