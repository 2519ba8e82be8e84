/* Stand-in for the maker's SDK (not available): the request a response answers. */
package shared.client.protocol.messages.base;

public class Request {
    private final String id;

    public Request(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
