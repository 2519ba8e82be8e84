/* Stand-in for the maker's SDK (not available): the client session. */
package client.core.session;

public class Session {
    public enum ConnectionState {
        Online,
        Offline
    }
}
