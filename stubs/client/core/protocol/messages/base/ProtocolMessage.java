/* Stand-in for the maker's SDK (not available): a client message, known by its message number. */
package client.core.protocol.messages.base;

public abstract class ProtocolMessage {
    private final int messageNumber;

    protected ProtocolMessage(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public int getMessageNumber() {
        return messageNumber;
    }
}
