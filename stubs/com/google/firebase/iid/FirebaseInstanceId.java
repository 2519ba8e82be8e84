/* Stand-in for Firebase's instance id (the served Firebase needs a Firebase project's settings and
 * Google's push servers, neither of which is here): a random local token that deleteInstanceId drops. */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() { return instance; }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = UUID.randomUUID().toString();
        final String t = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() { return t; }
        });
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
