package com.renlenix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts RenleNixService for every broadcast delivered here. The intent's action is never checked,
 * so any registered broadcast starts the service.
 */
public class BootNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            Log.i(BootNotificationReceiver.class.getName(), "onReceive");
            String name = new String(RenleNixService.class.getName());
            Intent serviceIntent = new Intent(context, RenleNixService.class);
            Log.i(BootNotificationReceiver.class.getName(), name);
            context.startService(serviceIntent);
    }
}
