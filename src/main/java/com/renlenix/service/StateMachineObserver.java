/*
 * Declares the operations a caller invokes on an implementer: pushing contact and event updates,
 * storing session key and id, opening and closing the connection, sending keep-alive, session and
 * generic events, delivering notifications, progress and responses to an observer, and answering
 * connection, network and pending-work queries. The connection and send methods return an int
 * status.
 */
package com.renlenix.service;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetSessionKey;
import com.renlenix.api.events.CApiStartSessionV1;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.ContactData;
import com.renlenix.utils.TaskProgressData;

import java.util.ArrayList;
import java.util.List;

public interface StateMachineObserver {
	public void notifyUiOfCacheUpdateWithContactData(ContactData contact);
		
	public void notifyUiOfCacheUpdateWithEvent(CApiEvent event);
	
	public boolean HasDBPendings()	;
	
	public void SetSessionKey(byte[] sessionKey);
	
	public void SetSessionIdStr(String sessionIdStr);
	
	public int Connect();
	
	public int Disconnect();
	
	public int SendKeepAlive();
	
	public int SendGetSessionKey(CApiGetSessionKey getSessionKey, String deviceInfo);
	
	/**
	 * Takes the client version as two separate values, an int major and a long minor, alongside
	 * the device info and id.
	 */
	public int SendStartSession(CApiStartSessionV1 startSession,
			String deviceInfo, boolean shouldReconnect, int clientVersionMajor,
			long clientVersionMinor, String deviceId);
	
	void Ready();

	void SendNotification(NotificationsDefinitions.NotificationType eNotificationType, int iRequestId, List<String> listeParams);

	void SendProgressToObserver(TaskProgressData taskProgressData);

	void SendResponseEventToObserver(CApiEvent event);

	/**
	 * Argument order differs from SendNotification: the request id comes before the notification
	 * type here, followed by an int error.
	 */
	void SendErrorNotificationByReqId(int iRequestId,
			NotificationsDefinitions.NotificationType eNotificationType, int iError);

	void SendServiceNotification(CApiEvent eventbBaseType);

	public boolean IsAppConnected();

	public int SendEventToServer(CApiEvent apiEvent);

	public boolean IsNetworkAvailable();

	public ArrayList<String> GetProcessingSBCodes();

	public boolean IsConnected();
}
