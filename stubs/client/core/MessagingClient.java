/* Stand-in for the maker's SDK (not available): the messaging client: its message service and the refresh of messages. */
package client.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagingClient {
    private final MessageService messageService = new MessageService();
    private int refreshCount;

    public MessageService getMessageService() { return messageService; }

    public synchronized void refreshMessages(boolean full) { refreshCount++; }

    public synchronized int getRefreshCount() { return refreshCount; }

    /** Keeps each details request with its extras (the "observer" to answer); the answers come from the host or a test. */
    public static class MessageService {
        private final List<HashMap<String, Object>> requests = new ArrayList<HashMap<String, Object>>();

        public synchronized void requestMessageDetails(String messageId, HashMap<String, Object> extras) {
            HashMap<String, Object> request = new HashMap<String, Object>(extras);
            request.put("messageId", messageId);
            requests.add(request);
        }

        public synchronized List<HashMap<String, Object>> getRequests() { return new ArrayList<HashMap<String, Object>>(requests); }
    }
}
