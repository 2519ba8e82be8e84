/* Stand-in for the maker's SDK (not available): a call-protocol message, known by its type code. */
package shared.client.protocol.messages.base;

public abstract class ProtocolMessage {
    private final int type;

    protected ProtocolMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
