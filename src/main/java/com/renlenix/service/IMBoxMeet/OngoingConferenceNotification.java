package com.renlenix.service.IMBoxMeet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renlenix.spotbroslib.R;

/**
 * The ongoing-conference notification: room, mode and mute state, with a hang-up action that
 * goes to OngoingConferenceService.
 */
public class OngoingConferenceNotification {
    public static final int NOTIFICATION_ID = 651651656;
    private static final String CHANNEL_ID = "OngoingConferenceChannel";

    public static void createChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
    }

    /**
     * Null when there is no mode, as before any conference was started.
     */
    public static Notification build(Context context, OngoingConferenceService.CallMode mode, boolean muted, String room) {
        if (mode == null)
            return null;
        Intent hangUp = new Intent(context, OngoingConferenceService.class);
        hangUp.setAction(OngoingConferenceService.ConferenceAction.HANGUP.getName());
        PendingIntent hangUpIntent = PendingIntent.getService(context, 0, hangUp,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = room != null ? room : context.getString(R.string.app_name);
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(title)
                .setContentText(mode.name() + (muted ? " (muted)" : ""))
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(null,
                        context.getString(R.string.imbox_meet_ongoing_notification_hangup), hangUpIntent).build())
                .build();
    }
}
