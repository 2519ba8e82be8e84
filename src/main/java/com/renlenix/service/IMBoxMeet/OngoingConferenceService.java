/*
 * Keeps a foreground notification up during a Jitsi Meet conference and shows the local audio mute
 * state in it. startConference stores the room name and mode in static fields, creates the
 * notification channel, and starts the service with the START action. onStartCommand then builds
 * the notification from those statics and the instance's muted flag. A receiver registered on the
 * local broadcast manager from onCreate to onDestroy rebuilds the notification each time the SDK
 * reports an audio-mute change. HANGUP sends the SDK a hang-up broadcast and stops the service.
 */
package com.renlenix.service.IMBoxMeet;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renlenix.utils.Logger2;

import org.jitsi.meet.sdk.BroadcastEvent;
import org.jitsi.meet.sdk.BroadcastIntentHelper;

public class OngoingConferenceService extends Service {

    private static final String TAG = OngoingConferenceService.class.getSimpleName();
    /**
     * Static so that startConference can set them before the service instance exists; every
     * notification build reads them.
     */
    private static String conferenceRoom;
    private static CallMode callMode;
    /**
     * Starts false for each new service instance; only the mute receiver changes it.
     */
    private boolean muted;
    private final MutedChangedReceiver mutedReceiver = new MutedChangedReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastEvent.Type.AUDIO_MUTED_CHANGED.getAction());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.mutedReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.mutedReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // fromAction returns null for a null or unknown action, and a switch on a null enum throws
        // NullPointerException, so every start intent must carry a ConferenceAction name.
        ConferenceAction conferenceAction = ConferenceAction.fromAction(intent.getAction());
        switch (conferenceAction) {
            case START:
                Notification notification = OngoingConferenceNotification.build(this, callMode, muted, conferenceRoom);

                // Without a notification the service cannot go foreground, so it stops itself
                // instead.
                if (notification == null) {
                    stopSelf();
                } else {
                    startForeground(OngoingConferenceNotification.NOTIFICATION_ID, notification);
                }
                break;
            case HANGUP:
                Intent broadcastIntent = BroadcastIntentHelper.buildHangUpIntent();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
                stopSelf();
                break;
            default:
                stopSelf();
                break;
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so no
        // restart call with a null intent reaches the switch above.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stopping the service runs onDestroy, which unregisters the mute receiver.
     */
    public static void stopConference(Activity activity) {
        activity.stopService(new Intent(activity, OngoingConferenceService.class));
    }

    public static void startConference(Context context, CallMode mode, String meetName) {
        conferenceRoom = meetName;
        callMode=mode;
        OngoingConferenceNotification.createChannel(context);

        Intent intent = new Intent(context, OngoingConferenceService.class);
        intent.setAction(ConferenceAction.START.getName());
        ComponentName componentName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            componentName = context.startForegroundService(intent);
        } else {
            componentName = context.startService(intent);
        }
        // startService and startForegroundService return null when the service cannot be found;
        // that case is only logged here.
        if (componentName == null) {
            Logger2.debug(TAG + " Ongoing conference service not started");
        }
    }

    public enum ConferenceAction {

        START(TAG + ":START"),
        HANGUP(TAG + ":HANGUP");

        private final String actionName;

        ConferenceAction(final String actionName) {
            this.actionName = actionName;
        }

        public static ConferenceAction fromAction(String action) {
            for (ConferenceAction conferenceAction : values()) {
                if (conferenceAction.actionName.equalsIgnoreCase(action)) {
                    return conferenceAction;
                }
            }
            return null;
        }

        public String getName() {
            return actionName;
        }
    }

    /**
     * Lowercase constant names; the chosen value is passed on to
     * OngoingConferenceNotification.build.
     */
    public enum CallMode {
        conference,
        call;
    }

    private class MutedChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read as a string; parseBoolean gives false for null and for any text
            // other than "true", ignoring case.
            muted = Boolean.parseBoolean(intent.getStringExtra("muted"));
            final Notification notification = OngoingConferenceNotification.build(context, callMode, muted, conferenceRoom);
            if (notification == null) {
                stopSelf();
                Logger2.warn(TAG + " Couldn't start service, notification is null");
            } else {
                // Calling startForeground again with the same id replaces the shown notification
                // with the rebuilt one.
                startForeground(OngoingConferenceNotification.NOTIFICATION_ID, notification);
                Logger2.info(TAG + " Service started");
            }

        }
    }
}
