/* Stand-in for the maker's SDK (not available): the company-tags notice (type 536870966). */
package lib.core.protocol.model.events.messages.notices;

import java.util.Map;

import lib.core.protocol.model.base.ProtocolMessage;

public class CompanyTagsMessage extends ProtocolMessage {
    public static final int TYPE = 536870966;
    private final Content content;

    public CompanyTagsMessage(Map<String, String> tags) {
        super(TYPE);
        content = new Content(tags);
    }

    public Content getContent() { return content; }

    public static class Content {
        private final Map<String, String> tags;

        Content(Map<String, String> tags) { this.tags = tags; }

        public Map<String, String> getTags() { return tags; }
    }
}
