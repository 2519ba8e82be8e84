package com.renlenix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

/**
 * Schedules the connection actions of the service (such as a reconnect) with the alarm manager.
 */
public class ConnectionService
{
	public enum Action
	{
		Reconnect
	}

	/**
	 * Fires the pending intent after intervalMs, waking the device.
	 */
	public static void scheduleAlarm(Context context, int intervalMs, PendingIntent pendingIntent)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMs, pendingIntent);
	}
}
