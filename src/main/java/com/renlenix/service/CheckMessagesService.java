package com.renlenix.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.common.eventbus.Subscribe;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.AppGraph;
import com.renlenix.spotbroslib.AppResources;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.utils.Logger2;

import java.util.concurrent.TimeUnit;

public class CheckMessagesService extends Service
{
    /**
     * 20 s = 20,000 ms. Each run that really starts stops itself after this delay.
     */
    private static final long STOP_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(20);

    private boolean running = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent != null ? intent.getAction() : null;
        Logger2.debug(action);
        if ("start".equals(action))
        {
            startTracking();
        }
        else if ("stop".equals(action))
        {
            if (!running && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Started through startForegroundService, so startForeground must still be called.
                startForeground(651651658, buildForegroundNotification());
                stopForeground(true);
                stopSelf();
            }
            stopTracking();
        }
        // The system may restart the service after killing it.
        return START_STICKY;
    }
	
    private void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = RenlenixApplication.getInstance().getString(AppResources.StringRes.cap_other_notifications);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // This channel id must match the one given to the builder in
            // buildForegroundNotification.
            NotificationChannel notificationChannel = new NotificationChannel("CheckMessagesServiceChannel", name, importance);

            // No sound on this channel, so the short-lived foreground notification stays silent.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private Notification buildForegroundNotification()
    {
		String channelName = getString(AppResources.StringRes.app_name);

        createNotificationChannel2();

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this, "CheckMessagesServiceChannel")
			.setContentTitle(channelName)
			.setContentText(getString(AppResources.StringRes.service_foregraound_notification_content, channelName))
			.setSmallIcon(AppResources.DrawableRes.logo_notif_large)
			.setContentIntent(pendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSound(null);

        return nbuilder.build();
    }

    /**
     * Locks on the class, while startTracking and stopTracking lock on the instance.
     */
    public static synchronized void start(Context context)
    {
        Intent intent = new Intent(context, CheckMessagesService.class);
        intent.setAction("start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From O on, a service started this way has to call startForeground soon.
            // startTracking does this through u.
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }

    }

    private synchronized void startTracking()
    {
        Logger2.debug("");
        try
        {
            // Keeps a second start from registering on the event bus twice and from queuing a
            // second auto-stop.
            if (running) return;

            //subscribe on EventBus
            AppGraph.get().eventBus().register(this);

            new f.m.c.a<Void, Void, Notification>()
            {
                @Override
                protected Notification h(Void... params)
                {
                    return buildForegroundNotification();
                }

                @Override
                protected void u(Notification foregroundNotification)
                {
                    startForeground(651651658, foregroundNotification);
                }

            }.i();

            // Set once i() returns, without waiting for u, so a repeated start returns early at
            // once.
            running = true;

            //auto stop in N seconds
            new Handler().postDelayed(() -> {stopTracking();}, STOP_DELAY_MILLIS);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Stopping goes through onStartCommand, so stopTracking always runs on the service's own
     * instance.
     */
    public static synchronized void stop(Context context)
    {
        Intent intent = new Intent(context, CheckMessagesService.class);
        intent.setAction("stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }
    private synchronized void stopTracking()
    {
        Logger2.debug("");

        try
        {
            // After the first stop, later calls return here, so unregister and stopSelf run once
            // per run.
            if (!running) return;

            //unsubscribe EventBus
            AppGraph.get().eventBus().unregister(this);

            stopForeground(true);

            stopSelf();

            running = false;
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
	
    /**
     * Delivered only while registered, which lies between startTracking and stopTracking.
     */
    @Subscribe
    public void onStopEvent(f.m.f.e.e_2.t event)
    {
        stop(this);
    }
}
