/* Stand-in for the maker's SDK (not available): the message-details error (number 536870973). */
package client.core.protocol.messages.details.replies.message;

import client.core.protocol.messages.base.ProtocolMessage;

public class MessageDetailsError extends ProtocolMessage {
    public static final int NUMBER = 536870973;
    private final Payload payload;

    public MessageDetailsError(int errorCode, String errorTitle, String errorText) {
        super(NUMBER);
        payload = new Payload(errorCode, errorTitle, errorText);
    }

    public Payload getPayload() { return payload; }

    public static class Payload {
        private final int errorCode;
        private final String errorTitle;
        private final String errorText;

        Payload(int errorCode, String errorTitle, String errorText) {
            this.errorCode = errorCode;
            this.errorTitle = errorTitle;
            this.errorText = errorText;
        }

        public int getErrorCode() { return errorCode; }
        public String getErrorTitle() { return errorTitle; }
        public String getErrorText() { return errorText; }
    }
}
