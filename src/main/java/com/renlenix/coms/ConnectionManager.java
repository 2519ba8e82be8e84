/*
 * Front for two transports: it builds a TcpManager and a PhpManager, stamps every outgoing event
 * with the current session id and routes it to one of them. Messages to a user or group spot go to
 * the PHP queue while they still carry attachments not yet sent, other events follow their own
 * IsPhpEvent flag, and anything that fails to route goes to TCP. Connection state, keep-alive,
 * session key and start-session calls delegate to the TCP manager only; Disconnect clears the
 * session id, disconnects TCP and restarts the PHP manager.
 */
package com.renlenix.coms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetSessionKey;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiStartSessionV1;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class ConnectionManager {
	// The current session id
	private String m_currSessionIdStr;
	
	// The tcp manager object
	private TcpManager m_tcpMngr;
	
	// The php manager object
	private PhpManager m_phpMngr;
	
	/**
	 * The session id starts as null here, so events sent before SetSessionId carry a null session
	 * id.
	 */
	public ConnectionManager(SharedPreferences shPreferences, StateMachineState currStateMachineState, Context context, CApiEvenDataBaseWrapper dataBase) throws RenleNixException {
		m_tcpMngr = new TcpManager(currStateMachineState, context, dataBase);
		m_phpMngr = new PhpManager(currStateMachineState);
	}
	
	public TCPSenderInterface GetTCPSender() {
		return m_tcpMngr;
	}
	
	private void LogMsg(String logMsg) {
		Log.i(ConnectionManager.class.getSimpleName(), logMsg);
		
	}
	
	public int SendEvent(CApiEvent apiEvent) {
		LogMsg("[SendEvent] apiEvent: " + apiEvent);
		// Stamped before routing so whichever transport is chosen sends the same id.
		apiEvent.SetSessionId(m_currSessionIdStr);
		
		boolean bIsPhpEvent = false;
		
		try {
			// Check if the event must be sent by Php or TCP
			switch(apiEvent.GetEventType()) {
				// Example: a user message with two attachments whose GetAttachmentsSent() is false
				// goes to the PHP queue; once its attachments are marked sent, or if it has none,
				// it goes to TCP.
				case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
					CApiSendMessagesToUser sendMsgToUserEv = (CApiSendMessagesToUser) apiEvent;
					// If the event contains attachments not sent yet it has to be sent as Php event.
					if (sendMsgToUserEv.GetAttachments().size() != 0 && !sendMsgToUserEv.GetAttachmentsSent())
						bIsPhpEvent = true;
					break;
				
				case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
					CApiSendMessageToGroupSpot sendMsgToGSEv = (CApiSendMessageToGroupSpot) apiEvent;
					// If the event contains attachments not sent yet it has to be sent as Php event.
					if (sendMsgToGSEv.GetAttachments().size() != 0 && !sendMsgToGSEv.GetAttachmentsSent())
						bIsPhpEvent = true;
					break;
					
				// Other events
				default:
					bIsPhpEvent = apiEvent.IsPhpEvent();
			}
		}
		catch (Exception e) {
			// Any exception while routing, such as a failed cast, leaves bIsPhpEvent false, so the
			// event goes to TCP.
			LogError("[SendEvent] Exception e: " + e.getLocalizedMessage() + ", msg: " + e.getMessage());
		}
		
		// Send the event by the right method/manager/task
		int error;
		if (bIsPhpEvent) {
			LogMsg("[SendEvent] sending php event: " + apiEvent.GetStrEventType());
			error = m_phpMngr.QueueEvent(apiEvent);
		}
		else {
			LogMsg("[SendEvent] sending c++ event: " + apiEvent.GetStrEventType());
			error = m_tcpMngr.QueueEvent(apiEvent);
		}
		
		// The error is whatever the chosen manager's QueueEvent returned.
		return error;
	}
	
	public int SendKeepAlive() {
		return m_tcpMngr.SendKeepAlive();
	}
	
	public long GetLastConnectionTime() {
		return m_tcpMngr.GetLastConnectionTime();
	}
	
	public boolean HasDBPendings() {
		return m_tcpMngr.HasDBPendings();
	}
	
	public boolean IsConnected() {
		return m_tcpMngr.IsConnected();
	}
	
	public int Connect() { 
		return m_tcpMngr.Connect();
	}
	
	/**
	 * Only TCP is disconnected; the PHP side is restarted rather than closed, and the session id
	 * is cleared first so later events don't carry the old one.
	 */
	public int Disconnect() {   
		// Clears the session id.
		m_currSessionIdStr = "";
		
		// Disconnect the tcp only.
		int errDisconnect = m_tcpMngr.Disconnect();
		
		// Restart the Php manager.
		m_phpMngr.Restart();
		
		return errDisconnect;
	}
	
	public void SetSessionKey(byte[] sessionKey) {
		m_tcpMngr.SetSessionKey(sessionKey);
	}
	
	public int SendGetSessionKey(CApiGetSessionKey getSessKeyEv, String userEmail) {
		return m_tcpMngr.SendGetSessionKey(getSessKeyEv, userEmail);
	}
	
	public int SendStartSession(CApiStartSessionV1 startSesEv, String activationCode, boolean resetActivationCode, 
			int version, long lastNotificationDate, String myCloudLastUpdateTimesArray) {
		return m_tcpMngr.SendStartSession(startSesEv, activationCode, resetActivationCode, version,
				lastNotificationDate, myCloudLastUpdateTimesArray);
	}
	
	public void SetSessionId(String sessonId) {
		m_currSessionIdStr = sessonId;
	}
	
	public ArrayList<String> GetProcessingSBCodes() {
		return m_tcpMngr.GetProcessingSBCodes();
	}
	
	public void LogError(String msg) {
		Log.e("ConnectionManager", msg);		
	}

}
