/*
 * Tracks requests sent to a server that expect a reply, pairs each incoming response with its
 * request by request id, and turns the failure verdict for that response into an action for the
 * caller, along with database fixes and user notifications. ManageEvent records a request, stamps
 * its internal SB code and, for get-messages-since, adds it to a pending set. CheckResponseEvent
 * later removes the request, copies request data onto the response, asks FailedResponsesManager
 * for a verdict and maps it through handleActionsForFailedEvent. The pending set drives the
 * database's notify-at-reconnection flag, and Disconnected fails every still-open request and
 * empties the map. The public non-static methods other than the constructor are synchronized, so
 * the map and set are guarded by this instance's lock.
 */
package com.renlenix.service;

import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.api.events.CApiFollowApp;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiGetGroupSpotMembers;
import com.renlenix.api.events.CApiGetMessagesSince;
import com.renlenix.api.events.CApiGetMessagesSince_R;
import com.renlenix.api.events.CApiGetMessagesTill;
import com.renlenix.api.events.CApiGetMessagesTill_R;
import com.renlenix.api.events.CApiGetProfile;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot;
import com.renlenix.api.events.CApiKickBanGSUser;
import com.renlenix.api.events.CApiLeaveGS;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiSendPing;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.database.GroupSpotData;
import com.renlenix.utils.ActionNotificationSt;
import com.renlenix.utils.FailedResponsesManager;
import com.renlenix.utils.RenleNixServiceNotificator;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class RequestManager {
	/**
	 * Verdict returned by CheckResponseEvent. handleActionsForFailedEvent yields ProcessEvent only
	 * for NoError, and unmatched responses that are neither failure nor comms-error events also
	 * get ProcessEvent.
	 */
	public enum ApiEventManagerAction {
		ProcessEvent, 
		IgnoreEvent, 
		ResetCredentialsAndDisconnect, 
		ResetDatabaseAndDisconnect,
		Disconnect,
		ResetAlarmsAndRetry
	}
	
	private CApiEvenDataBaseWrapper m_database;
	private RenleNixServiceNotificator m_notificator;
	/**
	 * Open requests keyed by request id. Entries are added in ManageEvent and removed when the
	 * matching response arrives, or all at once in Disconnected. A second request with the same id
	 * replaces the first.
	 */
	private TreeMap<Integer, CApiEvent> m_eventByReqId;
	private FailedResponsesManager m_failedRespManager;
	/**
	 * SB codes of get-messages-since requests still waiting for a reply. Because this is a set,
	 * two requests for the same code count once, and the first reply removes the code.
	 */
	private TreeSet<String> m_pendingMsgSinceSet;
	
	/**
	 * Maps the failure manager's verdict to a caller action and applies database side effects on
	 * the way. Any verdict that sets nothing else keeps the initial IgnoreEvent.
	 */
	private ApiEventManagerAction handleActionsForFailedEvent(FailedResponsesManager.FailedResponseActions action, CApiEvent reqEvent, CApiEvent respEvent) {
		ApiEventManagerAction actionToReturn = ApiEventManagerAction.IgnoreEvent;
		switch (action) {
		case NoError:
			AddExtraData(reqEvent, respEvent);
			actionToReturn = ApiEventManagerAction.ProcessEvent;
			break;
		case FixDbEventAndNotifyInterface:
			if (reqEvent != null) {
				m_database.FixFailedEvent(reqEvent);
			}
		// FixDbEventAndNotifyInterface has no break, so after fixing the stored event it runs into
		// this case and also returns IgnoreEvent.
		case Discard:
			actionToReturn = ApiEventManagerAction.IgnoreEvent;
			break;
		case Disconnect:
			actionToReturn = ApiEventManagerAction.Disconnect;
			break;
		// Both delete cases remove the group spot or contact named by the request's internal SB
		// code, skipping a null or empty code. They then fix the stored event and return the
		// initial IgnoreEvent.
		case DeleteGS:
			if (reqEvent != null) {
				String sbcode = reqEvent.GetEventInternalSBCode();
				if (sbcode != null && sbcode.length() != 0) {
					m_database.DeleteGS(sbcode);						
				}
				m_database.FixFailedEvent(reqEvent);
			}
			break;
		case DeleteContact:
			if (reqEvent != null) {
				String sbcode = reqEvent.GetEventInternalSBCode(); 
				if (sbcode != null && sbcode.length() != 0) {
					m_database.DeleteContact(sbcode);						
				}
				m_database.FixFailedEvent(reqEvent);
			}
			break;
		// Flags the client as too old in the database and asks the caller to reset the database
		// and disconnect.
		case MarkVersionAsTooOldAndDisconnect:
			m_database.SetOldClient();
			actionToReturn = ApiEventManagerAction.ResetDatabaseAndDisconnect;
			break;
		// Both reset verdicts set database status 7 and differ only in the action they return.
		case ResetCredentialsAndDisconnect:
		case ResetDatabaseAndDisconnect:
			LogDebug("[handleActionsForFailedEvent] ResetDatabaseAndDisconnect");
			m_database.SetStatus(7);				
			if (action == FailedResponsesManager.FailedResponseActions.ResetDatabaseAndDisconnect) {
				actionToReturn = ApiEventManagerAction.ResetDatabaseAndDisconnect;
			} else {
				actionToReturn = ApiEventManagerAction.ResetCredentialsAndDisconnect;
			}
			break;
		case ResetAlarmsAndRetry:
			actionToReturn = ApiEventManagerAction.ResetAlarmsAndRetry;
			break;			
		}
		
		return actionToReturn;
	}
	
	public RequestManager(CApiEvenDataBaseWrapper database, RenleNixServiceNotificator notificator) {
		m_database = database;
		m_notificator = notificator;
		m_failedRespManager = new FailedResponsesManager();
		m_eventByReqId = new TreeMap<Integer, CApiEvent>(); 	
		m_pendingMsgSinceSet = new TreeSet<String>();
	}

	/**
	 * Moves notify-at-reconnection from 2 to 1 when a connection is made; any other value is left
	 * unchanged.
	 */
	public synchronized void Connected() {
		if (m_database.GetNotifyAtReconnectionStatus() == 2) {
			m_database.SetNotifyAtReconnection(1);
		}
	}

	private synchronized void AddPendingMsgSince(String sbcode) {		
		m_pendingMsgSinceSet.add(sbcode);		
	}
	
	/**
	 * When the set becomes empty, the flag is set to 1 whatever it held before. Removing a code
	 * that is absent still does this if the set is already empty.
	 */
	public synchronized void RemovePendingMsgSince(String sbcode) {
		m_pendingMsgSinceSet.remove(sbcode);
		if (m_pendingMsgSinceSet.size() == 0) { //received all responses
			m_database.SetNotifyAtReconnection(1);
		}
	}

	/**
	 * Resets the flag only from 1 to 0, then drops every pending code without touching the flag
	 * again.
	 */
	public synchronized void ClearPendingMsgSince() {
		if (m_database.GetNotifyAtReconnectionStatus() == 1) {
			m_database.SetNotifyAtReconnection(0);
		}
		m_pendingMsgSinceSet.clear();
	}
	
	public synchronized boolean HasPendingMsgSince(String sbcode) {
		return m_pendingMsgSinceSet.contains(sbcode);
	}	
	
	/**
	 * Copies the SB code that identifies a request's target into its internal SB code, so response
	 * and failure handling can find it later. Profile, messages-since, user message and ping use
	 * the user code; invite and member-list requests use the group spot code; kick/ban uses the
	 * user code; follow uses the app code. Any other type is left unchanged. Each cast assumes the
	 * event class matches its type constant.
	 */
	public static void setInternalSBCode(CApiEvent apiEvent){
		switch (apiEvent.GetEventType()) {
		/**
		 * Requests with userSBCode as internalSBCode 
		 */
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE:
			CApiGetProfile getProfEv = (CApiGetProfile)apiEvent;
			getProfEv.SetEventInternalSBCode(getProfEv.GetSBCode());
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE:
			CApiGetMessagesSince getMsgSince = (CApiGetMessagesSince)apiEvent;
			getMsgSince.SetEventInternalSBCode(getMsgSince.GetSBCode());
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
			CApiSendMessagesToUser sendMsgToUserEv = (CApiSendMessagesToUser)apiEvent;
			sendMsgToUserEv.SetEventInternalSBCode(sendMsgToUserEv.GetSBCode());
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
			CApiSendPing sendPingEv = (CApiSendPing)apiEvent;
			sendPingEv.SetEventInternalSBCode(sendPingEv.GetSBCode());
			break;
		/*
		 * 	End of Requests with userSBCode as internalSBCode
		 */
		/**
		 * Requests with gsSBCode as internalSBCode
		 */
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT:
			CApiInviteContactsToGroupSpot inviteEv = (CApiInviteContactsToGroupSpot)apiEvent;
			inviteEv.SetEventInternalSBCode(inviteEv.GetGSSBCode());
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
			CApiGetGroupSpotMembers ev = (CApiGetGroupSpotMembers)apiEvent;
			ev.SetEventInternalSBCode(ev.GetGSSBCode());
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
			CApiSendMessageToGroupSpot sendMsgToGroupSpotEv = (CApiSendMessageToGroupSpot)apiEvent;
			sendMsgToGroupSpotEv.SetEventInternalSBCode(sendMsgToGroupSpotEv.GetSBCode());
			break;
		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
			CApiKickBanGSUser kickBanUserEv = (CApiKickBanGSUser)apiEvent;
			kickBanUserEv.SetEventInternalSBCode(kickBanUserEv.GetUserSBCode()); //internalsbcode is used to store userSBCode
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
			CApiGetMessagesTill getMsgTillEv =(CApiGetMessagesTill)apiEvent;
			apiEvent.SetEventInternalSBCode(getMsgTillEv.GetSBCode());
			break;
		/*
		 * 	end of Requests with gsSBCode as internalSBCode
		 */			
		/**
		 * Requests with sendTo as internalSBCode
		 */
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			CApiForwardMessage fwMsgEv = (CApiForwardMessage)apiEvent; //sendTo is stored in sbcode attribute
			fwMsgEv.SetEventInternalSBCode(fwMsgEv.GetSBCode());
			break;
		/*
		 * 	End of Requests with sendTo as internalSBCode
		 */			

		case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP:
			CApiFollowApp followEv = (CApiFollowApp)apiEvent;
			followEv.SetEventInternalSBCode(followEv.GetappSBCode());
		}

	}
	
	
	/**
	 * this method adds the events sent to the server that expect a callback
	 */
	public synchronized void ManageEvent(CApiEvent apiEvent) {
			// Notification-type requests get no reply, so they are never tracked.
			if(!CApiEventTypes.RequestEventIsNotification(apiEvent.GetEventType())){
				setInternalSBCode(apiEvent);
				// Must run after setInternalSBCode, because the pending set is keyed by the code
				// it has just stamped.
				if (apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE) { //get messages since
					AddPendingMsgSince(apiEvent.GetEventInternalSBCode());	
				}
				m_eventByReqId.put(apiEvent.GetRequestId(), apiEvent);						
			}
	}
	
	/**
	 * This method will manage the incoming responses (the callbacks) from the server
	 * Here we will decide what to do with them
	 */
	public synchronized ApiEventManagerAction CheckResponseEvent(CApiEvent respEvent, RenleNixStateMachine.DBStates dbState) {
		//look for the corresponding request 
		CApiEvent reqEvent = m_eventByReqId.remove(respEvent.GetRequestId());
		// The verdict is fetched for every response, matched or not, from the response and the
		// current database state.
		ActionNotificationSt actionNotifSt = m_failedRespManager.GetActionsForFailedEvent(respEvent, dbState);
		ApiEventManagerAction actionToReturn; 
		
		// No open request has this id: either the event was unsolicited, or its request was
		// removed earlier by a previous response or by Disconnected.
		if (reqEvent == null) {
			// The label lets the nested switch leave this outer switch directly.
			responseSwitch:
			switch (respEvent.GetEventType()) {
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT:
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT:				
		        actionToReturn = handleActionsForFailedEvent(actionNotifSt.action, reqEvent, respEvent);
				if (actionToReturn != ApiEventManagerAction.ProcessEvent) {
					ProcessFailedEventNotification(actionNotifSt.action, actionNotifSt.notification, reqEvent);
				}
				break; 

			// A comms error always disconnects, whatever the verdict.
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMS_ERROR:
				actionToReturn = ApiEventManagerAction.Disconnect;
				break;

			default:
				// A messages-since or messages-till response with no pending request forces a
				// disconnect. Other non-notification responses are only logged as warnings, and
				// all remaining cases are processed.
				if (!CApiEventTypes.EventIsNotificationExcludeErrors(respEvent.GetEventType())) {
					switch (respEvent.GetEventType()) {
					case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R:
					case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R:
						LogError("[CheckResponseEvent] apiEvent==null for eventType: " + respEvent.GetStrEventType() + ", reqId: " + respEvent.GetRequestId());	
						actionToReturn = ApiEventManagerAction.Disconnect;
						// The labeled break skips the assignment below, so Disconnect is returned
						// instead of ProcessEvent.
						break responseSwitch;
					default:
						LogWarning("[CheckResponseEvent] apiEvent==null for eventType: " + respEvent.GetStrEventType() + ", reqId: " + respEvent.GetRequestId());	
					}
				}
				actionToReturn = ApiEventManagerAction.ProcessEvent; //respEvent is not linked to any reqEvent
				break;
			}
		} else {
			// Copies the request's database id and internal SB code so later handling of the
			// response refers to the stored request and its target.
			respEvent.SetDataBaseId(reqEvent.GetDataBaseId());
			respEvent.SetEventInternalSBCode(reqEvent.GetEventInternalSBCode());

			switch (reqEvent.GetEventType()) {
			case 285212695:
				if (respEvent instanceof CApiGetMessagesSince_R) {
					CApiGetMessagesSince msgSinceEv = (CApiGetMessagesSince)reqEvent;
					CApiGetMessagesSince_R msgSinceREv = (CApiGetMessagesSince_R)respEvent; 
					msgSinceREv.SetRequestDate(msgSinceEv.GetSinceDate());
				}
				break;
			// Carries the gap flag, gap date and direction from the request to the response, so
			// handlers of the response see the same values as the request.
			case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
				if (respEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R) {
					CApiGetMessagesTill msgTillEv = (CApiGetMessagesTill)reqEvent;
					CApiGetMessagesTill_R msgTillREv = (CApiGetMessagesTill_R)respEvent;
					msgTillREv.setFromGap(msgTillEv.GetFromGap());		
					msgTillREv.SetGapDate(msgTillEv.getGapDate());
					msgTillREv.SetBackOrForward(msgTillEv.GetBackOrForward());					
				} 
				break;			
			}

			// A failed messages-since reply still clears its pending code, which can set
			// notify-at-reconnection to 1, and passes the stored request to FixFailedEvent.
			if (actionNotifSt.action != FailedResponsesManager.FailedResponseActions.NoError) {
				if (reqEvent != null && reqEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE) {//we have received a response but it can NOT be handle properly.
					RemovePendingMsgSince(reqEvent.GetEventInternalSBCode());
					m_database.FixFailedEvent(reqEvent);
				} 
			}
			
			// Any result other than ProcessEvent also sends the notification chosen by the failure
			// manager.
			actionToReturn = handleActionsForFailedEvent(actionNotifSt.action, reqEvent, respEvent);
			if (actionToReturn != ApiEventManagerAction.ProcessEvent) {
				ProcessFailedEventNotification(actionNotifSt.action, actionNotifSt.notification, reqEvent);
			}
		}
		
		return actionToReturn;
	}
	
	/**
	 * For a leave-group-spot reply, fills in the group spot's name and type from the local
	 * database. If the group spot is no longer stored, the reply is left as is, and other types
	 * get nothing added.
	 */
	private void AddExtraData(CApiEvent reqEvent, CApiEvent respEvent) {
		switch (reqEvent.GetEventType()) {
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
			CApiLeaveGS leaveGsEv = (CApiLeaveGS)reqEvent;
			GroupSpotData gsData = m_database.GetGroupSpot(leaveGsEv.GetGSSBCode());
			if (gsData != null) {
				CApiLeaveGS_R leaveGsREv = (CApiLeaveGS_R)respEvent;
				leaveGsREv.SetGSName(gsData.getName());
				leaveGsREv.SetGSType(gsData.getType());
			}
			break;
		}
	}
	
	/**
	 * Sends the user-facing notification for a failed request. A null reqEvent suppresses every
	 * case except the auth time-out, which carries no request data.
	 */
	private void ProcessFailedEventNotification(FailedResponsesManager.FailedResponseActions takenAction, NotificationsDefinitions.NotificationType notificationType, CApiEvent reqEvent) {
		switch (notificationType) {
		case NotifyEventFailedByEventType:
			if (reqEvent != null) {
				m_notificator.NotifyOfFailedEventTransmition(reqEvent, false);
			}
			break;
		case UserNotInGs:
		case UserNotYourContact:
			if (reqEvent != null) {
				m_notificator.sendNotification(notificationType, reqEvent.GetEventInternalSBCode(), reqEvent.GetEventType());
			}
			break;
		case InternalServerTimeOutOnAuth:
			m_notificator.sendNotification(notificationType, null, -1);
			break;
		case Offline:
		case ConnectionClosedByServer:
			// Before notifying, the stored event is passed to FixEventDueToDisconnection, so
			// database state reflects the lost connection.
			if (reqEvent != null) {
				m_database.FixEventDueToDisconnection(reqEvent);
				m_notificator.NotifyOfFailedEventTransmition(reqEvent, true);
			}
		default:
			if (reqEvent != null) {
				m_notificator.sendNotification(notificationType, null, reqEvent.GetEventType());
			}
		}
	}	
	
	/**
	 * Fails every request still awaiting a reply. Messages-since requests are also passed to
	 * FixFailedEvent, every entry is reported as a failed transmission with true, and then the map
	 * is emptied. The pending messages-since set is not cleared here; ClearPendingMsgSince does
	 * that.
	 */
	public synchronized void Disconnected(boolean bNotify) {	
		Iterator<CApiEvent> iterator = m_eventByReqId.values().iterator();
		while (iterator.hasNext()) {
			CApiEvent apiEvent = iterator.next();
			if (apiEvent != null && apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE) {
				m_database.FixFailedEvent(apiEvent);	
			}
			m_notificator.NotifyOfFailedEventTransmition(apiEvent, true);
		}
		// bNotify adds one general Offline notification on top of the per-request ones.
		if (bNotify) {
			m_notificator.sendNotification(NotificationsDefinitions.NotificationType.Offline, null, -1);
		}
		m_eventByReqId.clear();		
	}

	/**
	 * All three log helpers share one tag, so this class's messages can be filtered together.
	 */
	private void LogError(String msg) {
		Log.e("ApiEventManager", msg);
	}
	
	private void LogWarning(String msg) {
		Log.w("ApiEventManager", msg);
	}
	
	private void LogDebug(String msg) {
		Log.d("ApiEventManager", msg);
	}
}
