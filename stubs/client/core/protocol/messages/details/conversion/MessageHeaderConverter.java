/* Stand-in for the maker's SDK (not available): copies reply entries into a list of headers that the caller may change. */
package client.core.protocol.messages.details.conversion;

import java.util.ArrayList;
import java.util.List;

import client.core.protocol.messages.chat.model.MessageHeader;

public final class MessageHeaderConverter {
    public static List<MessageHeader> toMessageHeaders(List<MessageHeader> entries) {
        return entries == null ? new ArrayList<MessageHeader>() : new ArrayList<MessageHeader>(entries);
    }
}
