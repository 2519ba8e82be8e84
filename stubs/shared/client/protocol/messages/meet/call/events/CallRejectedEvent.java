/* Stand-in for the maker's SDK (not available): a call event from the server (type 553648157). */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;
import shared.client.protocol.messages.meet.call.model.Call;

public class CallRejectedEvent extends ProtocolMessage {
    public static final int TYPE = 553648157;
    private final Call call;

    public CallRejectedEvent(Call call) {
        super(TYPE);
        this.call = call;
    }

    public Call getCall() { return call; }
}
