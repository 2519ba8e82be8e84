/* Stand-in for the maker's SDK (not available): builds the call notifications for the application's context. */
package lib.core.notifications;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import lib.core.protocol.model.events.messages.meet.MeetRingData;

public final class NotificationFactory {
    private static final String CHANNEL_ID = "meet_calls";

    private static Notification.Builder builder(String title, String text) {
        Context context = ActivityThread.currentApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_HIGH));
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
    }

    public static Notification createIncomingCallNotification(MeetRingData ring) {
        return builder(ring.getCallerName(), "Incoming call").build();
    }

    public static Notification createOutgoingCallNotification(String name) {
        return builder(name, "Calling").build();
    }
}
