/*
 * Shows a foreground notification for one ringing call at a time: an outgoing call built from a
 * caller name, or an incoming call built from serialized ring data. The static start helpers put a
 * CallAction name and an extra into an intent and start the service. onStartCommand dispatches on
 * that action and builds the notification on a BackgroundTask. In onPostExecute it empties the
 * shared static map, records the call, and promotes the service to the foreground. Any other
 * action, and a null intent, empties the map and stops the service; every map access goes through
 * synchronized static methods on the class lock.
 */
package com.renlenix.service.IMBoxMeet;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import lib.core.notifications.NotificationFactory;
import lib.core.protocol.model.events.messages.meet.MeetRingData;
import lib.core.protocol.model.json.JsonData;
import lib.core.tasks.BackgroundTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OngoingCallNotificationService extends android.app.Service {

    /* constants */
    private static final String TAG = OngoingCallNotificationService.class.getSimpleName();

    /**
     * Outgoing calls are stored under this fixed key, while incoming calls are keyed by their
     * MeetRingData id; hasOutCallNotification relies on this key to tell the two apart.
     */
    public static final String OUT_CALL_NOTIFICATION_KEY = "OUT_CALL_NOTIFICATION_ID";
    public static final String STOP_FOREGROUND_SERVICE_ACTION = "STOP_FOREGROUND_SERVICE";

    public static final String MEET_RING_DATA_EXTRA = "MEET_RING_NOTIFICATION_DATA";
    public static final String NAME_RING_DATA_EXTRA = "NAME_RING_NOTIFICATION_DATA";


    /* variables */
    private static final Map<String, Object> activeNotifications = new HashMap<>();

    /**
     * Intent action strings are prefixed with the class's simple name, e.g. TAG +
     * ":RECEIVINGCALL"; HANGUP has no branch of its own in onStartCommand, so it takes the stop
     * path there.
     */
    public enum CallAction {

        MAKINGCALL(TAG + ":MAKINGCALL"),
        RECEIVINGCALL(TAG + ":RECEIVINGCALL"),
        HANGUP(TAG + ":HANGUP");

        private final String actionName;

        CallAction(final String actionName) {
            this.actionName = actionName;
        }

        /**
         * Linear, case-insensitive scan; a null or unknown name matches nothing and returns null,
         * because equalsIgnoreCase(null) is false.
         */
        public static CallAction fromName(String name) {
            for (CallAction action : values()) {
                if (action.actionName.equalsIgnoreCase(name)) {
                    return action;
                }
            }
            return null;
        }

        public String getName() {
            return actionName;
        }
    }

    static void resetNotifications() {
        clearNotificationMap();
    }

    private static synchronized void putOutCallNotification(Notification notification) {
        activeNotifications.put(OUT_CALL_NOTIFICATION_KEY, notification);
    }

    private static synchronized void putNotification(MeetRingData call) {
        activeNotifications.put(call.getId(), call);
    }

    /**
     * Empties the map one entry at a time through the iterator, which leaves it in the same state
     * as clear().
     */
    private static synchronized void clearNotificationMap() {
        Iterator<HashMap.Entry<String, Object>> iterator = activeNotifications.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            iterator.remove();
        }
    }

    private static synchronized void removeNotification(String key) {
        activeNotifications.remove(key);
    }

    /**
     * True only when the map has an entry and none of its entries is the outgoing one; both
     * onPostExecute paths reset the map before adding one entry, so after they run this means an
     * incoming call is recorded.
     */
    public static synchronized boolean hasOngoingNotifications() {
        return !activeNotifications.isEmpty() && !hasOutCallNotification();
    }

    public static synchronized boolean hasNotification(String key) {
        return activeNotifications.containsKey(key);
    }

    public static synchronized boolean hasOutCallNotification() {
        return activeNotifications.containsKey(OUT_CALL_NOTIFICATION_KEY);
    }

    public static synchronized void startReceivingCall(Context context, MeetRingData call) {
        Intent intent = new Intent(context, OngoingCallNotificationService.class);
        intent.setAction(CallAction.RECEIVINGCALL.getName());
        try {
            // If serialization throws, the stack trace is printed and the service is still
            // started, only without the ring-data extra.
            intent.putExtra(MEET_RING_DATA_EXTRA, call.serialize(new JsonData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From API 26 a service started from the background must use startForegroundService and
        // then call startForeground soon after; here that call is made in onPostExecute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static synchronized void startMakingCall(Context context, String name) {
        Intent intent = new Intent(context, OngoingCallNotificationService.class);
        intent.setAction(CallAction.MAKINGCALL.getName());
        intent.putExtra(NAME_RING_DATA_EXTRA, name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Plain startService is enough here because the stop action never promotes to foreground;
     * onStartCommand routes it to the stop branch.
     */
    public static synchronized void stopRingService(Context context) {
        Intent intent = new Intent(context, OngoingCallNotificationService.class);
        intent.setAction(STOP_FOREGROUND_SERVICE_ACTION);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates this START_STICKY service after killing
        // it; both values are then null, and the stop branch runs.
        String action = intent != null ? intent.getAction() : null;
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (action != null && action.equals(CallAction.MAKINGCALL.getName())) {
            // startMakingCall always puts this extra, so extras is non-null on this path.
            final String name = extras.getString(NAME_RING_DATA_EXTRA);
            try {
                BackgroundTask<Void, Void, Notification> task = new BackgroundTask<Void, Void, Notification>() {
                    @Override
                    protected Notification doInBackground(Void... voids) {
                        return NotificationFactory.createOutgoingCallNotification(name);
                    }

                    @Override
                    protected void onPostExecute(Notification notification) {
                        resetNotifications();
                        OngoingCallNotificationService.putOutCallNotification(notification);
                        // Outgoing and incoming calls use different fixed notification ids.
                        startForeground(651651657, notification);
                    }
                };
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action != null && action.equals(CallAction.RECEIVINGCALL.getName())) {

            final String ringDataText = extras.getString(MEET_RING_DATA_EXTRA);
            try {
                // The ring data is parsed on the calling thread before the task starts, so a parse
                // failure is printed by the catch and no notification is built.
                MeetRingData ringData = new MeetRingData(new JsonData(ringDataText));
                BackgroundTask<Void, Void, Notification> task = new BackgroundTask<Void, Void, Notification>() {
                    @Override
                    protected Notification doInBackground(Void... voids) {
                        return NotificationFactory.createIncomingCallNotification(ringData);
                    }

                    @Override
                    protected void onPostExecute(Notification notification) {
                        resetNotifications();
                        OngoingCallNotificationService.putNotification(ringData);
                        startForeground(651651655, notification);
                    }
                };
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Stop path: clearing the map first makes hasOngoingNotifications and hasNotification
            // report false once the service is gone.
            clearNotificationMap();
            stopForeground(true);
            stopSelf();
        }

        // START_STICKY lets the system recreate the service; the resulting null-intent call lands
        // in the stop branch above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
