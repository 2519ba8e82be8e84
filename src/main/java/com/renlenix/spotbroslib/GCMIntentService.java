/*
 * Handles Google Cloud Messaging callbacks by keeping the local database and the service's
 * connection in step with incoming pushes. Registration callbacks save the token and pass it to
 * the state machine, and an unregister triggers a fresh registration. A push goes from onMessage
 * to generateNotification, which may record an unread message for a conversation and then calls
 * reconnect. reconnect and the two preference accessors share one timestamp in SharedPreferences.
 * That timestamp decides whether an immediate alarm is set to send a force-reconnect intent to
 * RenleNixService. The constructor runs Initialize, so m_database exists before any callback uses
 * it.
 */
package com.renlenix.spotbroslib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.common.WebServerTypesDefinition;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.service.RenleNixService;

/**
 * Receives GCM callbacks. It stores the device token, drops pushes whose uniqueId is already in
 * the database, and asks RenleNixService to reconnect at most once every 15 seconds.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Created once by Initialize and reused by every callback; each push runs Initialize on it
	 * again.
	 */
	private RenleNixDataBaseApi m_database;
	
	public static void LogPush (String msg)
	{
		Log.d("Push", msg);
	}
	
	public static void LogWarning (String msg)
	{
		Log.w("Push", msg);
	}
	
	public static void LogErrorPush (String msg)
	{
		Log.e("Push", msg);
	}
	
	public GCMIntentService() {
		// The same sender id is used again in onUnregistered, so re-registration targets the same
		// sender.
		super (WebServerTypesDefinition.PUSH_SENDER_ID);
		LogPush("GCM passed");
		Initialize();
	}
	
	/**
	 * Records wall-clock time in ms in a private preferences file; commit writes synchronously, so
	 * a later reconnect call reads the new value.
	 */
	public void SetLastPushNotificationDate ()
	{
		Context context = RenlenixApplication.getAppContext();
		LogPush("[SetLastPushNotificationDate] context: "+ context);
		final SharedPreferences prefs = context.getSharedPreferences(
				"PushNotificationsPreferences", 0);			
		final SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("lastPushNotifDate", System.currentTimeMillis());
		ed.commit();
	}
	
	/**
	 * Returns 0 when nothing is stored yet, so the first reconnect check always passes.
	 */
	public long GetLastPushNotificationDate ()
	{
		Context context = RenlenixApplication.getAppContext();
		LogPush("[GetLastPushNotificationDate] context: "+ context);
		final SharedPreferences prefs = context.getSharedPreferences(
				"PushNotificationsPreferences", 0);			
		
		return prefs.getLong("lastPushNotifDate", 0);
	}
	

	
	private void Initialize ()
	{
		LogPush("[Initialize] GCMIntentService");
		if (null == m_database)
			m_database = new  RenleNixDataBaseApi();
		
		m_database.Initialize(RenlenixApplication.getAppContext().
				getContentResolver (), false);
	}
	

	/**
	 * Stores the token and its registration time before telling the state machine, so the database
	 * already holds the token when the state machine is notified.
	 */
	@Override
	public void onRegistered(Context context, String deviceToken) {		
		LogPush("onRegistered regId: " + deviceToken + ", getActivityBase().getApi(): " + ActivityBase.getInstance().getApi());
		m_database.UpdateDeviceToken(deviceToken);
		m_database.setTokenRegistrarionDate(System.currentTimeMillis());			
		ActivityBase.getInstance().getStateMachine().NotifyOfNewDeviceToken(deviceToken);
	}

	@Override
	public void onUnregistered(Context context, String deviceToken) {
		LogPush("onUnregistered: " + deviceToken + ", getActivityBase().getApi(): " + ActivityBase.getInstance().getApi());
		LogPush("[onUnregistered] now Registering");
		// Re-registers at once, so an unregister is normally followed by a new onRegistered call
		// with a fresh token.
		GCMRegistrar.register(RenlenixApplication.getAppContext(), WebServerTypesDefinition.PUSH_SENDER_ID);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		LogPush("onMessage");		
		// The "alert" text may be null; generateNotification only logs it.
		String message = intent.getStringExtra("alert");
		LogPush("message: " + message );		
		generateNotification(context, message, intent);
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		// Clears the notify-at-reconnection value to 0 before reconnecting, because the individual
		// pushes were lost and cannot be processed one by one.
		LogPush("onDeletedMessages total: " + total);
		asyncReconnect(context);
	}

	@Override
	public void onError(Context context, String errorId) {
		// Only logs; no retry is scheduled here.
		LogPush("onError: errorId: " + errorId );
	}
	

	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		LogPush("onRecoverableError: errorId: " + errorId );
		// Keeps the base class decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}
	
	private void generateNotification(Context context, String message, Intent notificationIntent) {
		LogPush("[generateNotification]");
		
		// Repeats the database Initialize call on every push. The RenleNixDataBaseApi instance
		// itself is created only once.
		Initialize();

		// Stays empty when the push carries no "uniqueId" extra, which skips the duplicate check
		// and leads to a plain reconnect below.
		String uniqueId = "";		
		if (notificationIntent.hasExtra("uniqueId"))
		{
			Bundle bundle = notificationIntent.getExtras();
			uniqueId = bundle.getString("uniqueId");			
			if (m_database.existUniqueId(uniqueId))
			{
				LogWarning("[generateNotification] Discarting push for uniqueId: " + uniqueId + ", msg: " + message);
				return;
			}
		}

		if (0 == uniqueId.length())
		{
			reconnect (context);
		}
		else
		{
			// A "SHOUTIT" code only reconnects; any other code is checked against the friend list,
			// which picks the conversation type below.
			boolean bFromUser = false;
			boolean bIsShout = false;
			String sbcode = "";
			if (notificationIntent.hasExtra("sbcode"))
			{
				Bundle bundle = notificationIntent.getExtras();
				sbcode = bundle.getString("sbcode");
				if (sbcode.equals("SHOUTIT"))
					bIsShout = true;
				else
					bFromUser = m_database.isFriend(sbcode);
			}
			if (bIsShout)
				reconnect (context);
			else
			{
				long currTime = System.currentTimeMillis();
				// Opens or touches the conversation at the current time; the type is "C" only for
				// a friend and null otherwise.
				m_database.OpenConversation(sbcode, currTime, -666L, null, (bFromUser) ? "C" : null);
				// Adds this push to the stored unread count, e.g. 2 stored gives 3 written.
				int availableMessages = m_database.GetAvailableMessagesOnChat(sbcode) + 1;
				if (bFromUser)
				{
					m_database.SetAvailableMessagesData(sbcode, 1, availableMessages, -666L, null, 1, "C");
				}
				else
				{
					// For non-friends the stored GS type is written even when it is null; the null
					// case is only logged.
					String gsType = m_database.getGSType (sbcode);
					m_database.SetAvailableMessagesData(sbcode, 1, availableMessages, -666L, null, 1, gsType);
					if (null == gsType)
						LogErrorPush("GSType is null! for sbcode: " + sbcode);
				}
					
				reconnect (context);
			}
		}
	}
	
	private void reconnect (Context context)
	{
		long currTime = System.currentTimeMillis();
		long lastsPushDate = GetLastPushNotificationDate();
		LogPush("[generateNotification] lastPushDate: " + lastsPushDate + ", currTime: " + currTime);
		
		// Example: last push at 100000 ms and now at 110000 gives 115000 > 110000, so nothing
		// happens; at 115000 or later it proceeds.
		if ((lastsPushDate + 15000L) <= System.currentTimeMillis())
		{
			// The timestamp is written before the alarm is set, so pushes within the next 15 s
			// skip scheduling.
			SetLastPushNotificationDate();
			Intent intent = new Intent(context, RenleNixService.class);
			intent.setAction("renleNix.api.keepalive.FORCE_RECONNECT");
			// Request code 0 and flags 0 make repeated calls share one PendingIntent, so a new
			// alarm replaces any pending one.
			PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
				
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			LogPush("[StartAlarm] Starting Reconnect alarm, interval: " + 0);
			// Triggers at the current elapsed time with a wakeup alarm, so the service gets the
			// intent almost at once even if the device is asleep.
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pi);
		}
	}
	
	private void asyncReconnect (Context context)
	{
		m_database.SetNotifyAtReconnection(0);
		reconnect (context);
	}
}
