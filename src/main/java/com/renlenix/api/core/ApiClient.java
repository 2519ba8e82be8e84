package com.renlenix.api.core;

import com.google.common.eventbus.EventBus;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.BaseActivity;
import com.renlenix.utils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import client.core.session.Session;
import sdk.messaging.api.server.events.OnlineEvent;

/**
 * API client of the newer screens and services: connection state, push token, listeners on the
 * event bus and the registry of API observers.
 */
public class ApiClient
{
	/** Connection state value for "connected". */
	public static final int STATE_CONNECTED = 2;

	private final EventBus m_eventBus;
	private final ObserverRegistry m_observerRegistry = new ObserverRegistry();
	private final List<BaseActivity> m_activities = new ArrayList<BaseActivity>();
	private final Set<String> m_newMessageCodes = new HashSet<String>();
	private int m_connectionState;

	public ApiClient(EventBus eventBus)
	{
		m_eventBus = eventBus;
	}

	public synchronized int getConnectionState()
	{
		return m_connectionState;
	}

	/**
	 * Going connected posts OnlineEvent on the bus; open screens hear Online or Offline.
	 */
	public void setConnectionState(int state)
	{
		List<BaseActivity> activities;
		synchronized (this)
		{
			if (m_connectionState == state)
				return;
			m_connectionState = state;
			activities = new ArrayList<BaseActivity>(m_activities);
		}
		if (state == STATE_CONNECTED)
			m_eventBus.post(new OnlineEvent());
		Session.ConnectionState cs = state == STATE_CONNECTED ? Session.ConnectionState.Online : Session.ConnectionState.Offline;
		for (BaseActivity a : activities)
			a.onConnectionState(cs, 0, Collections.<String>emptyList());
	}

	/**
	 * A screen added while connected hears Online at once.
	 */
	public void addActivity(BaseActivity activity)
	{
		boolean connected;
		synchronized (this)
		{
			if (!m_activities.contains(activity))
				m_activities.add(activity);
			connected = m_connectionState == STATE_CONNECTED;
		}
		if (connected)
			activity.onConnectionState(Session.ConnectionState.Online, 0, Collections.<String>emptyList());
	}

	public synchronized void removeActivity(BaseActivity activity)
	{
		m_activities.remove(activity);
	}

	/**
	 * Hands the token to the state machine, as a new GCM registration does.
	 */
	public void registerPushToken(String token)
	{
		ActivityBase.getInstance().getStateMachine().NotifyOfNewDeviceToken(token);
	}

	/**
	 * Marks that a push announced a new message in the conversation.
	 */
	public synchronized void notifyNewMessage(String sbCode)
	{
		Logger2.debug("ApiClient: new message announced for " + sbCode);
		m_newMessageCodes.add(sbCode);
	}

	public synchronized Set<String> getNewMessageCodes()
	{
		return new HashSet<String>(m_newMessageCodes);
	}

	public void registerListener(Object listener)
	{
		m_eventBus.register(listener);
	}

	public ObserverRegistry getObserverRegistry()
	{
		return m_observerRegistry;
	}

	/**
	 * API observers, each registered with its extras under the key "observer".
	 */
	public static class ObserverRegistry
	{
		private final List<ApiCallback> m_observers = new ArrayList<ApiCallback>();

		public synchronized void register(Map<String, Object> extras)
		{
			Object observer = extras.get("observer");
			if (observer instanceof ApiCallback && !m_observers.contains(observer))
				m_observers.add((ApiCallback) observer);
		}

		public synchronized void unregister(ApiCallback observer)
		{
			m_observers.remove(observer);
		}

		public synchronized List<ApiCallback> getObservers()
		{
			return new ArrayList<ApiCallback>(m_observers);
		}
	}
}
