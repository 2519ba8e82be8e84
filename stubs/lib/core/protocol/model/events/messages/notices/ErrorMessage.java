/* Stand-in for the maker's SDK (not available): the error notice (type 536870967). */
package lib.core.protocol.model.events.messages.notices;

import lib.core.protocol.model.base.ProtocolMessage;

public class ErrorMessage extends ProtocolMessage {
    public static final int TYPE = 536870967;
    private final Content content;

    public ErrorMessage(String title, String body, String details) {
        super(TYPE);
        content = new Content(title, body, details);
    }

    public Content getContent() { return content; }

    public static class Content {
        private final String title;
        private final String body;
        private final String details;

        Content(String title, String body, String details) {
            this.title = title;
            this.body = body;
            this.details = details;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getDetails() { return details; }
    }
}
