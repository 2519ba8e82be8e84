/* Stand-in for the maker's SDK (not available): the message-details reply (number 536870972). */
package client.core.protocol.messages.details.replies.message;

import java.util.List;

import client.core.protocol.messages.base.ProtocolMessage;
import client.core.protocol.messages.chat.model.MessageHeader;

public class MessageDetailsReply extends ProtocolMessage {
    public static final int NUMBER = 536870972;
    private final Payload payload;

    public MessageDetailsReply(List<MessageHeader> messages, List<MessageHeader> pendingMessages) {
        super(NUMBER);
        payload = new Payload(messages, pendingMessages);
    }

    public Payload getPayload() { return payload; }

    public static class Payload {
        private final List<MessageHeader> messages;
        private final List<MessageHeader> pendingMessages;

        Payload(List<MessageHeader> messages, List<MessageHeader> pendingMessages) {
            this.messages = messages;
            this.pendingMessages = pendingMessages;
        }

        public List<MessageHeader> getMessages() { return messages; }
        public List<MessageHeader> getPendingMessages() { return pendingMessages; }
    }
}
