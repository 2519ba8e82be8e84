/* Stand-in for the maker's SDK (not available): builds the call notifications for the application's context. */
package lib.core.notifications;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

import lib.core.protocol.model.events.messages.meet.MeetRingData;

public final class NotificationFactory {
    private static final String CHANNEL_ID = "meet_calls";
    private static final String RING_CHANNEL_ID = "meet_ring";

    /** The ring channel sounds the device ringtone. */
    private static Notification.Builder builder(String title, String text, boolean ring) {
        Context context = ActivityThread.currentApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(ring ? RING_CHANNEL_ID : CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_HIGH);
        if (ring) {
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
        } else {
            channel.setSound(null, null);
        }
        manager.createNotificationChannel(channel);
        return new Notification.Builder(context, channel.getId())
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true);
    }

    public static Notification createIncomingCallNotification(MeetRingData ring) {
        return builder(ring.getCallerName(), "Incoming call", true).build();
    }

    public static Notification createOutgoingCallNotification(String name) {
        return builder(name, "Calling", false).build();
    }
}
