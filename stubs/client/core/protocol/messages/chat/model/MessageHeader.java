/* Stand-in for the maker's SDK (not available): a message's id, sort key and delivery status. */
package client.core.protocol.messages.chat.model;

public class MessageHeader {
    private final String id;
    private final String sortKey;
    private final String status;

    public MessageHeader(String id, String sortKey, String status) {
        this.id = id;
        this.sortKey = sortKey;
        this.status = status;
    }

    public String getId() { return id; }
    public String getSortKey() { return sortKey; }
    public String getStatus() { return status; }
}
