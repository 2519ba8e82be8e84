/* Stand-in for the maker's SDK event dispatcher (not available): one Guava EventBus. */
package sdk.messaging.bus;

import com.google.common.eventbus.EventBus;

public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final EventBus bus = new EventBus("sdk");

    public static EventDispatcher getInstance() { return instance; }

    public void register(Object subscriber) { bus.register(subscriber); }

    public void unregister(Object subscriber) { bus.unregister(subscriber); }

    public void post(Object event) { bus.post(event); }
}
