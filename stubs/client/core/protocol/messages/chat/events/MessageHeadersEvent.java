/* Stand-in for the maker's SDK (not available): message headers sent and pending (number 285212890). */
package client.core.protocol.messages.chat.events;

import java.util.List;

import client.core.protocol.messages.base.ProtocolMessage;
import client.core.protocol.messages.chat.model.MessageHeader;

public class MessageHeadersEvent extends ProtocolMessage {
    public static final int NUMBER = 285212890;
    private final List<MessageHeader> messageHeaders;
    private final List<MessageHeader> pendingMessageHeaders;

    public MessageHeadersEvent(List<MessageHeader> messageHeaders, List<MessageHeader> pendingMessageHeaders) {
        super(NUMBER);
        this.messageHeaders = messageHeaders;
        this.pendingMessageHeaders = pendingMessageHeaders;
    }

    public List<MessageHeader> getMessageHeaders() { return messageHeaders; }
    public List<MessageHeader> getPendingMessageHeaders() { return pendingMessageHeaders; }
}
