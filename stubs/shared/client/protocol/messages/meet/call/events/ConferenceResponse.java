/* Stand-in for the maker's SDK (not available): the answer to a call request (type 536871169). */
package shared.client.protocol.messages.meet.call.events;

import shared.client.protocol.messages.base.ProtocolMessage;
import shared.client.protocol.messages.base.Request;
import shared.client.protocol.messages.meet.call.model.ConferenceInfo;

public class ConferenceResponse extends ProtocolMessage {
    public static final int TYPE = 536871169;
    private final Request request;
    private final ConferenceInfo data;

    public ConferenceResponse(Request request, ConferenceInfo data) {
        super(TYPE);
        this.request = request;
        this.data = data;
    }

    public Request getRequest() { return request; }

    public ConferenceInfo getData() { return data; }
}
