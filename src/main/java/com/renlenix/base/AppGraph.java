package com.renlenix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.renlenix.api.core.ApiClient;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.database.AppDatabase;
import com.renlenix.service.IMBoxMeet.OngoingCallNotificationService;
import com.renlenix.spotbroslib.NewCallActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;

import org.json.JSONException;

import client.core.MessagingClient;
import lib.core.AppCore;
import lib.core.protocol.model.events.messages.meet.MeetRingData;
import sdk.messaging.api.model.meet.call.events.IncomingCallEvent;
import sdk.messaging.bus.EventDispatcher;
import shared.client.Connection;

/**
 * Holds the parts shared by the newer screens and services: the event bus, the API client, the
 * messaging and call clients, the database and the activity tracker. Created once per process.
 */
public class AppGraph
{
	private static AppGraph ms_instance;

	private final EventBus m_eventBus = new EventBus();
	private final ApiClient m_apiClient = new ApiClient(m_eventBus);
	private final MessagingClient m_client = new MessagingClient();
	private Connection m_connection;
	private final ActivityTracker m_activityTracker = new ActivityTracker();
	private AppDatabase m_database;
	private Context m_databaseContext;
	private AppCore m_appCore;

	private AppGraph()
	{
		// An incoming-call push reaches the SDK dispatcher; the call screen rings for it.
		EventDispatcher.getInstance().register(this);
	}

	public static synchronized AppGraph getInstance()
	{
		if (ms_instance == null)
			ms_instance = new AppGraph();
		return ms_instance;
	}

	public static AppGraph get()
	{
		return getInstance();
	}

	public EventBus eventBus()
	{
		return m_eventBus;
	}

	public ApiClient getApiClient()
	{
		return m_apiClient;
	}

	public MessagingClient getClient()
	{
		return m_client;
	}

	public synchronized Connection getConnection()
	{
		// The conference server sits beside the web server that the settings name.
		if (m_connection == null)
			m_connection = new Connection(Properties.WEBSERVER_ADDRESS_SSL + "/meet");
		return m_connection;
	}

	public ActivityTracker getActivityTracker()
	{
		return m_activityTracker;
	}

	/**
	 * Opened on the application's content resolver; a new application gets a new one.
	 */
	public synchronized AppDatabase getDatabase()
	{
		Context context = RenlenixApplication.getAppContext();
		if (m_database == null || m_databaseContext != context)
		{
			m_database = new AppDatabase();
			m_database.open(context.getContentResolver(), false);
			m_databaseContext = context;
		}
		return m_database;
	}

	public synchronized AppCore getAppCore()
	{
		if (m_appCore == null)
			m_appCore = new AppCore(RenlenixApplication.getAppContext().getString(R.string.app_name));
		return m_appCore;
	}

	public void openConversation(Activity activity, String sbCode, String convType)
	{
		ActivityBase.getInstance().startChatActivity(activity, sbCode, convType, null);
	}

	@Subscribe
	public void onIncomingCall(IncomingCallEvent event)
	{
		Context context = RenlenixApplication.getAppContext();
		Intent intent = new Intent(context, NewCallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(NewCallActivity.EXTRA_MODE, NewCallActivity.CallDirection.incoming.ordinal());
		intent.putExtra(NewCallActivity.EXTRA_SB_CODE, event.getCaller().getCode());
		intent.putExtra(NewCallActivity.EXTRA_CALL_ID, event.getCallId());
		intent.putExtra(NewCallActivity.EXTRA_TOKEN, event.getToken());
		context.startActivity(intent);
		// The foreground call notification rings until the call is answered or ends.
		try
		{
			lib.core.protocol.model.json.JsonData ring = new lib.core.protocol.model.json.JsonData()
					.put("call_id", event.getCallId())
					.put("caller_name", event.getCaller().getFirstName() + " " + event.getCaller().getLastName())
					.put("token", event.getToken());
			OngoingCallNotificationService.startReceivingCall(context, new MeetRingData(ring));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The activity in front and whether it is visible.
	 */
	public static class ActivityTracker
	{
		private Activity m_currentActivity;
		private boolean m_visible;

		public synchronized void setCurrentActivity(Activity activity)
		{
			m_currentActivity = activity;
		}

		public synchronized Activity getCurrentActivity()
		{
			return m_currentActivity;
		}

		public synchronized void onActivityResumed()
		{
			m_visible = true;
		}

		public synchronized void setActivityVisible(boolean visible)
		{
			m_visible = visible;
		}

		public synchronized boolean isActivityVisible()
		{
			return m_visible;
		}
	}
}
