/* Stand-in for the maker's SDK (not available): the API session. */
package lib.core.session;

public class Session {
    public enum State {
        Online,
        Offline
    }
}
