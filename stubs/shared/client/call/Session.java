/* Stand-in for the maker's SDK (not available): the session of the call client. */
package shared.client.call;

public class Session {
    public enum State {
        Online,
        Offline
    }
}
