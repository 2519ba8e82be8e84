/* Stand-in for Firebase Messaging's settings (the served Firebase needs a Firebase project's settings
 * and Google's push servers, neither of which is here): the auto-init flag, in memory. */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private volatile boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() { return instance; }

    public void setAutoInitEnabled(boolean enabled) { autoInitEnabled = enabled; }

    public boolean isAutoInitEnabled() { return autoInitEnabled; }
}
