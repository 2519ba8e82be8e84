/* Stand-in for the maker's SDK (not available): a call request's error (type 536871155); its data is the error text. */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;

public class CreateCallError extends ProtocolMessage {
    public static final int TYPE = 536871155;
    private final String data;

    public CreateCallError(String data) {
        super(TYPE);
        this.data = data;
    }

    public String getData() { return data; }
}
