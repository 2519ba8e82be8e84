/* Stand-in for Firebase's RemoteMessage, part of the Firebase stand-in: a data map and a sent time. */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final long sentTime;

    public RemoteMessage(Map<String, String> data, long sentTime) {
        this.data = new HashMap<String, String>(data);
        this.sentTime = sentTime;
    }

    public Map<String, String> getData() { return data; }

    public long getSentTime() { return sentTime; }
}
