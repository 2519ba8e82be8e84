/* Stand-in for the maker's SDK (not available): a call request's error (type 536871158); its data is the error text. */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;

public class RingCallError extends ProtocolMessage {
    public static final int TYPE = 536871158;
    private final String data;

    public RingCallError(String data) {
        super(TYPE);
        this.data = data;
    }

    public String getData() { return data; }
}
