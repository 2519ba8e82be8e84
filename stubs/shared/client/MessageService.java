/* Stand-in for the maker's SDK message service (not available): messages sent during a call are kept
 * in an in-memory outbox. */
package shared.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageService {
    private final List<String[]> outbox = new ArrayList<String[]>();

    public synchronized void sendMessage(String code, String text, String localId, ArrayList<String> attachments,
                                         long timestamp, HashMap<String, Object> params) {
        outbox.add(new String[] {code, text, localId, String.valueOf(timestamp)});
    }

    public synchronized List<String[]> getOutbox() { return new ArrayList<String[]>(outbox); }
}
