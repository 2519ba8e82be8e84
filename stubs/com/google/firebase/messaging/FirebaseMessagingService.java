/* Stand-in for Firebase Cloud Messaging's service (the served Firebase needs a Firebase project's
 * settings and Google's push servers, neither of which is here): a plain Service that delivers nothing
 * by itself; a host or a test hands it RemoteMessages and tokens. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onDeletedMessages() {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
