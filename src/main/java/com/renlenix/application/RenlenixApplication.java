/*
 * Sets up process-wide state at app start: it keeps the application context and instance in static
 * fields, registers the Spongy Castle security provider, preloads two AsyncTask classes and then
 * initializes the memory and image managers. The static helpers read that stored context, so
 * getAppContext, getVersionCode and getVersionName only work after onCreate has run.
 */
package com.renlenix.application;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renlenix.base.ImagesManager;
import com.renlenix.base.MemoryManager;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class RenlenixApplication extends Application {

    private static Context context;
    private static RenlenixApplication instance;

    @Override
    public void onCreate() {

        super.onCreate();
        // Stored before anything else in onCreate; getAppContext returns null until this line has
        // run.
        context = getApplicationContext();
        instance = this;

        // Security.addProvider appends the provider at the end of the preference list, and does
        // nothing (returning -1) if one with the same name is already installed.
        Security.addProvider(new BouncyCastleProvider());

        // Load both AsyncTask classes up front
        try {
            // Class.forName also runs the class's static initializer, here on the main thread; a
            // missing class is silently ignored.
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException e) {
        }
        try {
            Class.forName("com.renlenix.asynctasks.AsyncTask");
        }
        catch (ClassNotFoundException e) {
        }

        MemoryManager.initialize();
        ImagesManager.initialize();
    }

    private static void log(String msg) {
        Log.d(RenlenixApplication.class.getCanonicalName(), msg);
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Null until onCreate has run.
     */
    public static RenlenixApplication getInstance() {
        return instance;
    }

    /**
     * Starts the app's connection service with its alarm action of that name ("Reconnect" is
     * RenleNixAlarmManager.ACTION_RECONNECT), as its own alarms do.
     */
    public static PendingIntent getServicePendingIntent(Context context, String action) {
        // Upper-casing with Locale.ROOT gives the same action on every device, so "Reconnect"
        // becomes "renleNix.api.keepalive.RECONNECT" even under a Turkish locale.
        Intent intent = new Intent(context, com.renlenix.service.RenleNixService.class).setAction("renleNix.api.keepalive." + action.toUpperCase(java.util.Locale.ROOT));
        // Request code 0 with the same intent returns the same token, with FLAG_UPDATE_CURRENT
        // refreshing it, and FLAG_IMMUTABLE stops receivers from changing it.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.w("getVersionCode", e);
        }
        // Stays 0 if the package lookup fails.
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.w("getVersionName", e);
        }
        // Stays "" if the package lookup fails.
        return versionName;
    }
}
