/* Stand-in for the maker's SDK (not available): a call request's error (type 536871161); its data is the error text. */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;

public class AcceptCallError extends ProtocolMessage {
    public static final int TYPE = 536871161;
    private final String data;

    public AcceptCallError(String data) {
        super(TYPE);
        this.data = data;
    }

    public String getData() { return data; }
}
