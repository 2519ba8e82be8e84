/* Stand-in for the maker's SDK "connection is online" event (not available; type only). */
package sdk.messaging.api.server.events;

public class OnlineEvent {
}
