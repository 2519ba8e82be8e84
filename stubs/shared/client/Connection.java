/* Stand-in for the maker's SDK client connection (not available): a Guava EventBus that carries the
 * call-protocol messages, and the call and message services that answer on it. */
package shared.client;

import com.google.common.eventbus.EventBus;

public class Connection {
    private final EventBus bus = new EventBus("connection");
    private final CallService callService;
    private final MessageService messageService = new MessageService();

    public Connection(String conferenceServerUrl) {
        callService = new CallService(this, conferenceServerUrl);
    }

    public void register(Object subscriber) { bus.register(subscriber); }

    public void unregister(Object subscriber) { bus.unregister(subscriber); }

    public void post(Object message) { bus.post(message); }

    public CallService getCallService() { return callService; }

    public MessageService getMessageService() { return messageService; }
}
