/*
 * Turns each AlarmTypes value into an AlarmManager alarm whose PendingIntent starts
 * RenleNixService with a matching action, and cancels it by rebuilding that same intent.
 * StartAlarm and StopAlarm are synchronized and must agree on the action for each type, because
 * cancelling works only by matching. Volatile flags track the KeepAlive, Reconnect,
 * EventResponseTimeout and background alarms: StartAlarm sets them and only StopAlarm clears them.
 * ResetAlarm chains the two to reschedule an alarm, and CancelAlarms stops the connection-related
 * alarms together.
 */
package com.renlenix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules one-shot ELAPSED_REALTIME_WAKEUP alarms that deliver an action intent to
 * RenleNixService. Every PendingIntent uses request code 0 and flags 0, so alarms are told apart
 * only by action. Setting an action that is already scheduled replaces the earlier alarm.
 */
public class RenleNixAlarmManager {

	/**
	 * Each action string is both the action the alarm delivers and the key StopAlarm uses to find
	 * the PendingIntent again, so two types sharing one string would cancel each other.
	 */
	public static final String ACTION_RECONNECT = "renleNix.api.keepalive.RECONNECT";
	public static final String ACTION_KEEPALIVE = "renleNix.api.keepalive.KEEP_ALIVE";
	public static final String ACTION_AUTH_TIMEOUT = "renleNix.api.keepalive.ACTION_AUTH_TIMEOUT";
	public static final String ACTION_CONNECT_TIMEOUT = "renleNix.api.keepalive.ACTION_CONNECT_TIMEOUT";
	public static final String ACTION_FORCE_RECONNECT = "renleNix.api.keepalive.FORCE_RECONNECT";
	public static final String ACTION_START = "renleNix.api.keepalive.ACTION_START";
	public static final String ACTION_BACKGROUND_DISCONNECTION = "renleNix.api.keepalive.ACTION_BACKGROUND_DISCONNECTION";
	public static final String ACTION_UPDATE_LOCATION_INTERVAL = "renleNix.api.keepalive.ACTION_UPDATE_LOCATION_INTERVAL";
	public static final String ACTION_REGISTER = "renleNix.api.keepalive.ACTION_REGISTER";
	public static final String ACTION_OBSERVER_CONNECTED = "renleNix.api.keepalive.ACTION_OBSERVER_CONNECTED";
	public static final String ACTION_INEXACT_RECONNECT = "renleNix.api.keepalive.ACTION_INEXACT_RECONNECT";
	public static final String ACTION_SET_LOCATION_STATUS = "renleNix.api.keepalive.ACTION_SET_LOCATION_STATUS";
	public static final String ACTION_EVENT_RESPONSE_TIMEOUT = "renleNix.api.keepalive.EVENT_RESPONSE_TIMEOUT";
	public static final String ACTION_DATABASE_CLEAN = "renleNix.api.keepalive.ACTION_DATABASE_CLEAN";

	/**
	 * Keep-alive periods in milliseconds; StartAlarm reads only KEEP_ALIVE_INTERVAL, so these
	 * values affect scheduling only once copied into it.
	 */
	public static final long KEEP_ALIVE_NO_WIFI = 20 * 1000;
	public static final long KEEP_ALIVE_LAP_NO_WIFI = 15 * 1000;
	public static final long KEEP_ALIVE_NO_PUSH = 570 * 1000;
	public static final long KEEP_ALIVE_LAP_NO_PUSH = 420 * 1000;

	public static final long KEEP_ALIVE_WIFI = 50 * 1000;
	public static final long KEEP_ALIVE_LAP_WIFI = 45 * 1000;

	/**
	 * Mutable and shared by every instance; StartAlarm(KeepAlive) reads it at scheduling time, so
	 * a change applies to the next alarm scheduled, not to one already pending. The default is 570
	 * 000 ms (9.5 min).
	 */
	public static long KEEP_ALIVE_INTERVAL = KEEP_ALIVE_NO_PUSH;
	public static long KEEP_ALIVE_INTERVAL_LAPS = KEEP_ALIVE_LAP_NO_PUSH;

	public static final long CONNECT_TIMEOUT_INTERVAL = 8 * 1000;

	/**
	 * Delays in milliseconds added to SystemClock.elapsedRealtime(), which keeps counting in deep
	 * sleep; with the _WAKEUP type the device wakes to deliver the alarm.
	 */
	private static final long AUTH_TIMEOUT_INTERVAL = 8 * 1000;
	private static final long RECONNECT_INITIAL_RETRY_INTERVAL = 2 * 1000; // primer reintento de conexion
	private static final long BACKGROUND_DISCONNECTION_TIMEOUT = 2 * 60 * 1000; // 2 minutes
	private static final long EVENT_RESPONSE_TIMEOUT = 50 * 1000;

	private Context m_context = null;
	/**
	 * Set by StartAlarm and cleared only by StopAlarm, never when the alarm fires; volatile so the
	 * unsynchronized getters see writes made under the lock.
	 */
	private volatile boolean m_bReconnectAlarmStarted = false;
	private volatile boolean m_bKeepAliveAlarmStarted = false;
	private volatile boolean m_bEventResponseTimeoutAlarmStarted = false;
	private volatile boolean m_bBackgroundAlarmSet = false;

	public enum AlarmTypes {
		SetLocationStatus, KeepAlive, Reconnect, ForceReconnect, Start, ConnectionTimeOut, AuthenticationTimeOut,
		EventResponseTimeout, BackgrounDisconnection,UpdateLocationAlarm, Register, ObserverConnected, InexactReConnection, DatabaseClean
	};

	/**
	 * Cancels these five alarms only; BackgrounDisconnection, InexactReConnection, DatabaseClean
	 * and Register alarms stay scheduled.
	 */
	public synchronized void CancelAlarms() {
		LogDebug("[CancelAlarms]");

		StopAlarm(AlarmTypes.KeepAlive);
		StopAlarm(AlarmTypes.AuthenticationTimeOut);
		StopAlarm(AlarmTypes.ConnectionTimeOut);
		StopAlarm(AlarmTypes.Reconnect);
		StopAlarm(AlarmTypes.EventResponseTimeout);
	}

	/**
	 * Schedules the alarm relative to now. For most types a repeat call replaces the pending
	 * alarm, because the new PendingIntent matches the old one; KeepAlive and EventResponseTimeout
	 * instead ignore repeat calls while their flag is set.
	 */
	public synchronized void StartAlarm(AlarmTypes alarm) {
		LogMsg("[StartAlarm] alarm: " + alarm.toString());
		// Each case sets this intent's action. StopAlarm must build an identical component and
		// action so its PendingIntent matches.
		Intent intent = new Intent(m_context, RenleNixService.class);
		switch (alarm) {
		case BackgrounDisconnection:
			intent.setAction(ACTION_BACKGROUND_DISCONNECTION);
			PendingIntent pi = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval = BACKGROUND_DISCONNECTION_TIMEOUT;
			LogDebug("[StartAlarm] Starting BackgrounDisconnection alarm, interval: " + interval);
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval, pi);
			m_bBackgroundAlarmSet = true;
			break;

		case KeepAlive:
			// While this flag is set, later calls do nothing. Firing does not clear it, so
			// rescheduling after a keep-alive fires needs StopAlarm or ResetAlarm first.
			if (m_bKeepAliveAlarmStarted == true) {
				LogWarning("[StartAlarm] WARNING KeepAlive alarm already started ");
				break;
			}
			m_bKeepAliveAlarmStarted = true;
			intent.setAction(ACTION_KEEPALIVE);
			PendingIntent p = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long secs = KEEP_ALIVE_INTERVAL;
			LogDebug("[StartAlarm] Starting KeepAlive alarm, interval: " + secs);
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + secs, p);
			break;

		case AuthenticationTimeOut:
			intent.setAction(ACTION_AUTH_TIMEOUT);
			PendingIntent pit = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager amt = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval_t = AUTH_TIMEOUT_INTERVAL;
			LogDebug("[StartAlarm] Starting AuthenticationTimeOut alarm, interval: " + interval_t);
			amt.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval_t, pit);
			break;

		case ConnectionTimeOut:
			intent.setAction(ACTION_CONNECT_TIMEOUT);
			PendingIntent pit_t = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager amt_t = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval_utt = CONNECT_TIMEOUT_INTERVAL;
			LogDebug("[StartAlarm] Starting AuthenticationTimeOut alarm, interval: " + interval_utt);
			amt_t.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval_utt, pit_t);
			break;

		case Reconnect:
			// Unlike KeepAlive there is no guard here, so each call moves the reconnect attempt to
			// 2 s from now.
			m_bReconnectAlarmStarted = true;
			
			intent.setAction(ACTION_RECONNECT);
			PendingIntent pi3 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr3 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval3 = RECONNECT_INITIAL_RETRY_INTERVAL;
			LogDebug("[StartAlarm] Starting Reconnect alarm, interval: " + interval3);
			alarmMgr3.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval3, pi3);
			break;

		case ForceReconnect:
			intent.setAction(ACTION_FORCE_RECONNECT);
			PendingIntent pi5 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr5 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			// A zero delay puts the trigger at the current elapsed time, so AlarmManager delivers
			// it right away.
			long interval5 = 0;
			LogDebug("[StartAlarm] Starting ForceReconnect alarm, interval: " + interval5);
			alarmMgr5.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval5, pi5);
			break;

		case Start:
			intent.setAction(ACTION_START);
			PendingIntent pi2 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr2 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			// The Start action is delivered 5 s after this call.
			long interval2 = 5 * 1000;
			LogDebug("[StartAlarm] Starting Start");
			alarmMgr2.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval2, pi2);
			break;

		// Nothing is scheduled for this type; only StopAlarm handles it.
		case UpdateLocationAlarm:
			break;

		case Register:
			intent.setAction(ACTION_REGISTER);
			PendingIntent pi4 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr4 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval4 = 2 * 1000;
			LogDebug("[StartAlarm] Starting Register alarm, interval: " + interval4);
			alarmMgr4.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval4, pi4);
			break;

		case ObserverConnected:
			intent.setAction(ACTION_OBSERVER_CONNECTED);
			PendingIntent pi7 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr7 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			// A trigger 1 ms in the past makes AlarmManager deliver the intent immediately;
			// SetLocationStatus below uses the same delay.
			long interval7 = -1;
			LogDebug("[StartAlarm] Starting ObserverConnected alarm, interval: "
					+ interval7);
			alarmMgr7.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval7, pi7);
			break;
			
		case SetLocationStatus:
			intent.setAction(ACTION_SET_LOCATION_STATUS);
			PendingIntent pi8 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr8 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval8 = -1;
			LogDebug("[StartAlarm] Starting ObserverConnected alarm, interval: "
					+ interval8);
			alarmMgr8.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval8, pi8);
			break;

		case EventResponseTimeout:
			if (m_bEventResponseTimeoutAlarmStarted == true) {
				LogWarning("[StartAlarm] WARNING KeepAlive alarm already started ");
				break;
			}
			m_bEventResponseTimeoutAlarmStarted = true;
			intent.setAction(ACTION_EVENT_RESPONSE_TIMEOUT);
				PendingIntent pi73 = PendingIntent.getService(m_context, 0, intent, 0);
				AlarmManager alarmMgr73 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
				long interval73 = EVENT_RESPONSE_TIMEOUT;
				LogDebug("[StartAlarm] Starting EventResponseTimeout alarm, interval: " + interval73);
				alarmMgr73.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + interval73, pi73);
			break;
			
		case InexactReConnection:
			intent.setAction(ACTION_INEXACT_RECONNECT);
			PendingIntent pi73inx = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr73inx = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval73inx = 15 * 60 * 1000; // every 15 minutes
			LogDebug("[StartAlarm] Starting INEXACT ReConnection alarm, interval: 15 min aprox");
			
			// This is the only repeating alarm here. It first fires about 15 min from now, then
			// roughly every 15 min, with the system free to batch deliveries. It repeats until
			// StopAlarm(InexactReConnection) cancels it.
			alarmMgr73inx.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval73inx, interval73inx, pi73inx);
			break;
			
		case DatabaseClean:
			// Removes any pending clean-up alarm and cancels its PendingIntent, so the getService
			// call below creates a fresh one.
			StopAlarm(alarm);
			intent.setAction(ACTION_DATABASE_CLEAN);
			PendingIntent pi741 = PendingIntent.getService(m_context, 0, intent, 0);
			AlarmManager alarmMgr741 = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
			long interval741 = 0;
			// after 8 AM, wait until two hours past the next midnight
			Calendar cal = Calendar.getInstance();
			
			// Local wall-clock hour (0–23), while the delay is added to elapsed realtime, so a
			// clock or time-zone change after scheduling does not move the alarm.
			int currentHour = cal.get(Calendar.HOUR_OF_DAY);
			
			// Worked example: at 14:xx, hoursTillMidnight is 10 and the delay is 12 h, so the
			// alarm fires near 02:xx. Minutes are ignored, so 14:45 gives about 02:45. At hour 8
			// or earlier the delay stays 0 and the clean-up runs at once.
			if (currentHour > 8){
				int hoursTillMidnight = 24 - currentHour;
				interval741 = (hoursTillMidnight + 2) * (60 * 60 * 1000L);
			}
			
			
			LogDebug("[StartAlarm] Starting Database alarm, interval: " + interval741 );
			
			alarmMgr741.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + interval741, pi741);
			break;

		default:
			LogError("[StartAlarm] Unhandled AlarmType!" + alarm.toString(), 2);
			break;
		}
	}

	/**
	 * These getters are unsynchronized reads of the volatile flags. They report what StartAlarm
	 * and StopAlarm last recorded, not whether the system still holds the alarm.
	 */
	public boolean IsReconnectAlarmStarted() {
		return this.m_bReconnectAlarmStarted;
	}

	public boolean IsBackgroundAlarmSet() {
		return this.m_bBackgroundAlarmSet;
	}

	public boolean isEventResponseTimeoutAlarmSet() {
		return this.m_bEventResponseTimeoutAlarmStarted;
	}

	/**
	 * Rebuilds the intent StartAlarm used for the type and cancels the matching alarm. Start,
	 * ForceReconnect, ObserverConnected and SetLocationStatus reach the default branch, which logs
	 * and returns without cancelling anything.
	 */
	public synchronized void StopAlarm(AlarmTypes alarm) {
		Intent intent = new Intent(m_context, RenleNixService.class);
		switch (alarm) {
		case BackgrounDisconnection:
			m_bBackgroundAlarmSet = false;
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_BACKGROUND_DISCONNECTION);
			break;

		case KeepAlive:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_KEEPALIVE);
			m_bKeepAliveAlarmStarted = false;
			break;

		case Reconnect:
			m_bReconnectAlarmStarted = false;
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_RECONNECT);
			break;

		case ConnectionTimeOut:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_CONNECT_TIMEOUT);
			break;
			
		case AuthenticationTimeOut:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_AUTH_TIMEOUT);
			break;
			
		case EventResponseTimeout:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_EVENT_RESPONSE_TIMEOUT);
			m_bEventResponseTimeoutAlarmStarted = false;
			break;

		case UpdateLocationAlarm:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_UPDATE_LOCATION_INTERVAL);
			break;
			
		case Register:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_REGISTER);
			break;
			
			
		case InexactReConnection:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_INEXACT_RECONNECT);
			break;
			
		case DatabaseClean:
			LogMsg("[StopAlarm] alarm: " + alarm.toString());
			intent.setAction(ACTION_DATABASE_CLEAN);
			break;
			
		default:
			LogError("[StartAlarm] Unhandled AlarmType!" + alarm.toString(), 2);
			return;
		}

		// With flags 0, getService returns the existing PendingIntent when component and action
		// match (extras are not compared), or else creates one. Cancelling it in AlarmManager
		// removes the alarm, and pi.cancel() invalidates the token.
		PendingIntent pi = PendingIntent.getService(m_context, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
		pi.cancel();
	}

	/**
	 * Not synchronized itself: StopAlarm and StartAlarm each take the lock separately, so another
	 * thread can run between them. Stopping first clears the flag, which is what lets KeepAlive
	 * and EventResponseTimeout be scheduled again.
	 */
	public void ResetAlarm(AlarmTypes alarm) {
		StopAlarm(alarm);
		StartAlarm(alarm);
	}

	public RenleNixAlarmManager(Context context) {
		// Every intent, PendingIntent and system-service lookup uses this context.
		m_context = context;
	}

	private void LogMsg(String msg) {
		Log.v(RenleNixAlarmManager.class.getSimpleName(), msg);
	}

	private void LogError(String msg, int error) {
		// The error code is appended to the message.
		Log.e(RenleNixAlarmManager.class.getSimpleName(), msg + ", error: " + error);
	}

	private void LogWarning(String msg) {
		Log.w(RenleNixAlarmManager.class.getSimpleName(), msg);
	}

	private void LogDebug(String msg) {
		Log.d(RenleNixAlarmManager.class.getSimpleName(), msg);
	}
}
