package com.renlenix.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiClientStartedSessionNotificationToContancts;
import com.renlenix.api.events.CApiCommentNotification;
import com.renlenix.api.events.CApiContactRequestNotification;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiGroupSpotInvitation;
import com.renlenix.api.events.CApiMessageReadNotification;
import com.renlenix.api.events.CApiSendContactRequest_R;
import com.renlenix.api.events.CApiSetUserSettings;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.R1NotificationDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.database.ContactData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.notifications.RenleNixNotificator;
import com.renlenix.service.StateMachineObserver;
import com.renlenix.spotbroslib.R;

import java.util.ArrayList;
import java.util.List;

public class RenleNixServiceNotificator 
{
	private Context m_context;
	private volatile String m_currChatSBCode = ""; // the current chat we are in, so we don't show notifications regarding it

	private final StateMachineObserver m_eventNotificator; // can be null for constructor that is not taking StateMachineObserver param!
	private final RenleNixNotificator m_notificator; // both notifications and points to chat activity
	private RenleNixNotificator.ConversationsData m_conversationsData;
	private final RenleNixDataBaseApi m_database;
	private final ProcessSettings m_processSettings;

	//-----------------------------------------------------------------------------------------------
	public RenleNixServiceNotificator(Context context, RenleNixDataBaseApi database, StateMachineObserver eventNotificator, ProcessSettings processSettings)
	{
		m_context = context;
		m_database = database;
		m_eventNotificator = eventNotificator;
		m_processSettings = processSettings;
		m_notificator = new RenleNixNotificator(context, m_database, m_processSettings);
		m_conversationsData = new RenleNixNotificator.ConversationsData();
	}

	//-----------------------------------------------------------------------------------------------
	public RenleNixServiceNotificator(Context context, RenleNixDataBaseApi database, ProcessSettings processSettings)
	{
		m_context = context;
		m_database = database;
		m_processSettings = processSettings;
		m_notificator = new RenleNixNotificator(context, m_database, m_processSettings);
		m_eventNotificator = null;
		m_conversationsData = new RenleNixNotificator.ConversationsData();
	}

	//-----------------------------------------------------------------------------------------------
	public void UpdateCurrentChatSBCode(String currChatSBCode)
	{
		m_currChatSBCode = currChatSBCode;
		if (m_currChatSBCode != null && m_currChatSBCode.length() != 0)
			m_conversationsData.removeChatNotificationMessage(currChatSBCode);
	} // end UpdateCurrentChatSBCode

	//-----------------------------------------------------------------------------------------------
	private void updateConversationsInfo(String notificatorSBCode, String userSBCode, String message) {
		int unreadMessages = 0;

		/// ###  private chats unread messages (and # of private chats with unread messages) ###
		Cursor c = m_database.getInUsePrivateConversationsUnreadMsgs();
		m_conversationsData.numConversationWithUnreadMessages = 0;
		m_conversationsData.numPublicConversationWithUnreadMessages = 0;
		m_conversationsData.numPrivateConversationWithUnreadMessages = 0;
		m_conversationsData.privateConvUnreadMsgNumber = 0;
		if (c.moveToFirst()) {
			do {
				unreadMessages = (c.getInt(c.getColumnIndex("tbRenleNixConversationsUnreadMsgNum")));
				if (unreadMessages != 0) {
					String sbcode = c.getString(c.getColumnIndex("tbRenleNixConversationsSBCode"));
					if (!m_processSettings.isSBCodeMuted(sbcode, false)) {
						m_conversationsData.numPrivateConversationWithUnreadMessages++;
						m_conversationsData.numConversationWithUnreadMessages++;
						m_conversationsData.privateConvUnreadMsgNumber += unreadMessages;
					}
				}
			} while (c.moveToNext());
		}
		c.close();

		/// ###  public chats unread messages (and # of public chats with unread messages) ###
		m_conversationsData.publicConvUnreadMsgsNumber = 0;
		c = m_database.getInUsePublicConversationsDataForNotifications();
		if (c.moveToFirst()) {
			do {
				String sbcode = c.getString(0);
				if (!sbcode.equals(m_currChatSBCode)) { // we don't add the public conversation which we are in now!
					// get # of unread messages
					int totalMessagesToDisplay = c.getInt(1);

					// get # of unread comments
					int unreadComments = c.getInt(2);
					int userHasUnreadComments = c.getInt(3);
					if (userHasUnreadComments == 1) {
						totalMessagesToDisplay += unreadComments;
					} // else ignore the comments - even if there are some
					if (totalMessagesToDisplay != 0) {
						if (!m_processSettings.isSBCodeMuted(sbcode, true)) {
							m_conversationsData.numPublicConversationWithUnreadMessages++;
							m_conversationsData.numConversationWithUnreadMessages++;
							m_conversationsData.publicConvUnreadMsgsNumber += totalMessagesToDisplay;
						}
					}
				}
			} while (c.moveToNext());
		}
		c.close();

		/** update the notification message **/
		c = m_database.getConversation(notificatorSBCode);
		if (c.moveToFirst()) {
			String conversationType = c.getString(c.getColumnIndex("tbRenleNixConversationsExtraTwo"));
			boolean isSpot = conversationType.equals("S");
			boolean isGroup = conversationType.equals("G");

			String groupSpotName = "";
			if (isSpot || isGroup) {
				try {
					groupSpotName = m_database.getGSName(notificatorSBCode);
				} catch (Exception e) {	}
			}
			if (!m_processSettings.isSBCodeMuted(notificatorSBCode, isSpot)) 
				m_conversationsData.addNewMessage(notificatorSBCode, m_database.getContactFullName(userSBCode), message, groupSpotName);
		}
		c.close();

	} // end updateConversationsInfo

	//-----------------------------------------------------------------------------------------------
	public void notifyOfNewContactMessage(String on_new_message_sbcode, String textMessage) {
		updateConversationsInfo(on_new_message_sbcode, on_new_message_sbcode, textMessage);

		boolean bMuted = m_processSettings.isSBCodeMuted(on_new_message_sbcode, false);
		if (bMuted) {
			logDebug("[NotifyOfNewContactMessage] Chat is muted with sbcode: " + on_new_message_sbcode);
			return;
		}

		/** show notification, or vibrate if  activity already open **/
		boolean bIsCurrentChat = m_currChatSBCode.equals(on_new_message_sbcode);
		if (bIsCurrentChat) {
			m_notificator.vibrateForNewChatMsg();
			return;
		}

		if (m_processSettings.getRemoveTextOnNotifications())
			textMessage = m_context.getString(R.string.sb_new_message);

		if (m_conversationsData.numConversationWithUnreadMessages > 1)
			m_notificator.showGroupedNotifications(on_new_message_sbcode, textMessage, m_conversationsData, RenleNixNotificator.NotificationChatType.Contact);
		else
			m_notificator.showActivityContactChatNotification(textMessage, on_new_message_sbcode, m_conversationsData);

	} // end notifyOfNewContactMessage

	//-----------------------------------------------------------------------------------------------
	public void notifyOfNewGroupChatMessage(String on_new_message_sbcode, String on_new_message_author_sbcode, String textMessage, String groupType) {
		updateConversationsInfo(on_new_message_sbcode, on_new_message_author_sbcode, textMessage);

		boolean bMuted = m_processSettings.isSBCodeMuted(on_new_message_sbcode, groupType.equals("S"));
		if (bMuted) {
			logDebug("[NotifyOfNewChatMessage] Chat is muted with sbcode: " + on_new_message_sbcode);
			return;
		} 

		/** show notification, or vibrate if  activity already open **/
		boolean bIsCurrentChat = m_currChatSBCode.equals(on_new_message_sbcode);
		if (bIsCurrentChat) {
			m_notificator.vibrateForNewChatMsg();
			return;
		} 

		// keep only the "sender:" prefix when the message text is hidden
		if (m_processSettings.getRemoveTextOnNotifications())
			textMessage = textMessage.subSequence(0, textMessage.indexOf(":")+1) + " " + m_context.getString(R.string.sb_new_message);

		if (m_conversationsData.numConversationWithUnreadMessages > 1)
			m_notificator.showGroupedNotifications(on_new_message_sbcode, textMessage, m_conversationsData, 
					groupType.equals("G")? RenleNixNotificator.NotificationChatType.Groups : RenleNixNotificator.NotificationChatType.Spot);
		else
			m_notificator.showActivityGroupSpotNotification(textMessage, on_new_message_sbcode, groupType, m_conversationsData, false, null);
	} // end notifyOfNewGroupChatMessage

	//-----------------------------------------------------------------------------------------------
	public void notifyOfNewGroupChatMessageComment(String on_new_message_sbcode, String on_new_message_author_sbcode, String textMessage, 
			String senderName, String groupType, String sbMailMessage) {
		
		// Notify the user of new comment
		updateConversationsInfo(on_new_message_sbcode, on_new_message_author_sbcode, textMessage);

		boolean bMuted = m_processSettings.isSBCodeMuted(on_new_message_sbcode, false);
		if (bMuted) {
			logDebug("[notifyOfNewGroupChatMessageComment] Chat is muted with sbcode: " + on_new_message_sbcode);
			return;
		}
 
		String message;
		if (m_processSettings.getRemoveTextOnNotifications())
			message = senderName + " " + m_context.getString(R.string.sb_new_comment);
		else
			message = m_context.getString(R.string.has_commented_text, senderName, textMessage);

		if (m_conversationsData.numConversationWithUnreadMessages > 1)
			m_notificator.showGroupedNotifications(on_new_message_sbcode, message,m_conversationsData, RenleNixNotificator.NotificationChatType.Groups);
		else
			m_notificator.showActivityGroupSpotNotification(message, on_new_message_sbcode, groupType, m_conversationsData, true, sbMailMessage);
	} // end notifyOfNewGroupChatMessageComment

	//-----------------------------------------------------------------------------------------------
	public void notifyOfPing(String on_new_message_sbcode) {
		updateConversationsInfo(on_new_message_sbcode, on_new_message_sbcode, "Ping!");
		boolean bMuted = m_processSettings.isSBCodeMuted(on_new_message_sbcode, false);
		if(bMuted)
			return;
		logDebug("[NotifyOfPing] Chat is not muted with sbcode: " + on_new_message_sbcode);

		boolean currentChat = m_currChatSBCode.equals(on_new_message_sbcode);
		if(currentChat) {
			m_notificator.vibrateForNewChatMsg();

		} else {
			if (m_conversationsData.numConversationWithUnreadMessages > 1)
				m_notificator.showGroupedNotifications(on_new_message_sbcode, "Ping!", m_conversationsData, 
						RenleNixNotificator.NotificationChatType.Contact);
			else
				m_notificator.showPingNotification(on_new_message_sbcode);
		}
	}

	//-----------------------------------------------------------------------------------------------
	public void notifyOfSpotRequest(String gsName, String gsSbcode)
	{
		m_notificator.showSpotRequest(gsName, gsSbcode);

	} // end notifyOfSpotRequest

	//-----------------------------------------------------------------------------------------------
	public void notifyOfNewContact(String new_contact_name) {
		m_notificator.showNewContact(new_contact_name);
	} // end notifyOfNewContact

	//-----------------------------------------------------------------------------------------------
	public void notifyOfFriendRequest(CApiContactRequestNotification friendReqNotf) 
	{
		if (!friendReqNotf.GetAlreadyContact()) {
			m_notificator.showFriendRequest(friendReqNotf.GetUserName(), friendReqNotf.GetUserLastName(), friendReqNotf.GetSBCode());
		}
	} // end notifyOfFriendRequest

	// from R1
	//-----------------------------------------------------------------------------------------------
	public void notifyOfRequest(R1NotificationDataSt notificationStruct) 
	{
		if (m_eventNotificator == null) {
			logError("[NotifyOfRequest] eventNotificator is null!");
			return;
		}
		int notifType = Integer.valueOf(notificationStruct.GetNotificationType());
		switch (notifType) 
		{
		case 2: // contact request received
			if (notificationStruct.GetAlreadyContacts()) {
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, -1, null);
			} else {
				m_eventNotificator.SendNotification(NotificationType.FriendReq, -1, null);

				/** notifyOfFriendRequest **/
				m_notificator.showFriendRequest(	notificationStruct.GetFromUserName(), 
						notificationStruct.GetFromUserLastname(),
						notificationStruct.GetFromUserSBCode());
			}
			break;

		case 3: // contact removed
			m_eventNotificator.SendNotification(NotificationType.FriendUnreq, -1, null);
			break;

		case 8: // spot request received
			if (!notificationStruct.GetAlreadyContacts()) {
				/** notifyOfSpotRequest **/
				m_notificator.showSpotRequest(notificationStruct.GetFromUserName(), notificationStruct.GetFromUserSBCode());
			}
			break;
		}

	} // end notifyOfRequest

	//-----------------------------------------------------------------------------------------------
	public void sendNotification(NotificationType notification, String sbcode, int reqEventType) 
	{
		if (m_eventNotificator == null) {
			logError("[SendNotification] eventNotificator is null!");
			return;
		}
		List<String> data = null;
		if(sbcode!=null) {
			data = new ArrayList<String>();
			data.add(sbcode);
		}
		m_eventNotificator.SendNotification(notification, reqEventType, data);
	} // end sendNotification

	//-----------------------------------------------------------------------------------------------
	public void sendErrorNotificationByReqId(int requestId, NotificationType notification, int reqEventType) {
		if (m_eventNotificator == null) {
			logError("[SendErrorNotificationByReqId] eventNotificator is null!");
			return;
		}
		m_eventNotificator.SendErrorNotificationByReqId(requestId, notification, reqEventType);
	} // end sendErrorNotificationByReqId

	//-----------------------------------------------------------------------------------------------
	private void logDebug(String msg) 	{ Log.d("RenleNixServiceNotificator", msg); }
	private void logError(String msg) 	{ Log.e("RenleNixServiceNotificator", msg); }

	//-----------------------------------------------------------------------------------------------
	public void notifyServiceNotification(CApiEvent notificationData) 
	{
		if (m_eventNotificator == null) {
			logError("[NotifyServiceNotification] eventNotificator is null!");
			return;
		}
		m_eventNotificator.SendServiceNotification(notificationData);
	}

	//-----------------------------------------------------------------------------------------------
	public void notifyTaskProgress(TaskProgressData taskProgressData)
	{
		m_eventNotificator.SendProgressToObserver(taskProgressData);
	}
	
	//-----------------------------------------------------------------------------------------------
	public void ProcessEventSettings(CApiEvent apiEvent)
	{
		int eventType = apiEvent.GetEventType();
		switch (eventType)
		{
			case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS: // user settings event
				CApiSetUserSettings gsInvEv2 = (CApiSetUserSettings)apiEvent;
				String MiscSettings = gsInvEv2.GetuserMiscSettings();
				String GeneralSettings = gsInvEv2.GetuserGeneralSetting();
				String sbCodeMutedSettings = gsInvEv2.GetuserSBCodeSettings();
				if(MiscSettings != null)
					m_processSettings.setSettings(MiscSettings, GeneralSettings, sbCodeMutedSettings);
				break;
		}
	}

	//-----------------------------------------------------------------------------------------------
	public void NotifyServerEvent(CApiEvent apiEvent, boolean bJobDoneInDb)
	{
		logDebug("[NotifyResponseEvent] by event: " + apiEvent.GetStrEventType() + ", apiEvent: " + apiEvent);
		if (m_eventNotificator == null) {
			logError("[NotifyServerEvent] eventNotificator is null!");
			return;
		}

		int phoneEventType = apiEvent.GetEventType();
		List<String> data = null;
		// event type codes of the server protocol
		switch(phoneEventType)
		{
		case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER_R:
		case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER_R:
		{
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R:
		{
			if (!bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.ErrorInsertingAccountData, phoneEventType, null);
			else
				m_eventNotificator.SendNotification(NotificationType.AccountLinked, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R:
		{
			m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST_R:
		{
			CApiSendContactRequest_R sendContactReqR = (CApiSendContactRequest_R)apiEvent;

			if (bJobDoneInDb && sendContactReqR.GetContactsDone()) {
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			}
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R:
		{
			if (bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.FriendUnreq, phoneEventType, null);
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R:
		{
			if (bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R:
		{
			data = new ArrayList<String>();
			data.add(apiEvent.GetEventInternalSBCode());
			m_eventNotificator.SendNotification(NotificationType.GetMessagesFinished, phoneEventType, data);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R:
		{
			m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R:
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R:
		{
			if (!bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.ErrorInsertingAccountData, phoneEventType, null);
			else
				m_eventNotificator.SendNotification(NotificationType.AccountRegistered, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS_R:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_STATUS_R:
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING_R:
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R:
		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R:
		case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R:
		case CApiEventTypes.API_EVENT_TYPE_SB_LIKE_R:
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE_R:
		case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND_R:
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2_R:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_R:
		case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP_R:
		case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_APPS_R:
		case CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE_R:
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R:
		case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO_R:
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R:
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC_R:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R:
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R:
		case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL_R:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD_R:
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R:
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD_R:
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R:
		case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE_R:
		{
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP_R:
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R:
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT_R:
		{
			if (bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			m_eventNotificator.SendResponseEventToObserver(apiEvent);

			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R:
		{
			if (bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R:
		{
			m_eventNotificator.SendServiceNotification(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS_R:
		{
			m_eventNotificator.SendServiceNotification(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE_R:
		{
			m_eventNotificator.SendResponseEventToObserver(apiEvent);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA:
		{
			String fromSBCode = ((CApiUnicastMessageData)apiEvent).GetFromSBCode();
			data = new ArrayList<String>();
			data.add(fromSBCode);
			m_eventNotificator.SendNotification(NotificationType.UserMessageReceived, phoneEventType, data);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION:
		{
			CApiContactRequestNotification contactReqNotEv = (CApiContactRequestNotification)apiEvent;
			if (contactReqNotEv.GetAlreadyContact()) {
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			}
			else	
				m_eventNotificator.SendNotification(NotificationType.FriendReq, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION:
		{
			if (bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.FriendUnreq, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS:
		{
			if (bJobDoneInDb)
			{
				CApiClientStartedSessionNotificationToContancts sessionStartedNotif = (CApiClientStartedSessionNotificationToContancts)apiEvent;
				data = new ArrayList<String>();
				data.add(sessionStartedNotif.GetFromSBCode());
				m_eventNotificator.SendNotification(NotificationType.UserStartedSession, phoneEventType, data);
			}
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION:
		{
			if (bJobDoneInDb)
			{
				CApiGroupSpotInvitation gsInvEv = (CApiGroupSpotInvitation)apiEvent;
				if (gsInvEv.GetGSType().equals("S"))
					m_eventNotificator.SendNotification(NotificationType.FriendReq, phoneEventType, null);
				else
					m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			}
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT:
		{
			if (bJobDoneInDb)
				m_eventNotificator.SendNotification(NotificationType.AgendaUpdate, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION:
		{
			CApiCommentNotification apiCommentNotification = (CApiCommentNotification)apiEvent;
			data = new ArrayList<String>();
			data.add(apiCommentNotification.GetFromSBCode());
			data.add(apiCommentNotification.GetMessageId());
			m_eventNotificator.SendNotification(NotificationType.NewCommentInSbMail, phoneEventType, data);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION:
		{
			m_eventNotificator.SendNotification(NotificationType.ValidatedEmail, phoneEventType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION:
		{
			CApiMessageReadNotification apiMsgReadNotification = (CApiMessageReadNotification)apiEvent;
			data = new ArrayList<String>();
			data.add(apiMsgReadNotification.getSBCode());
			m_eventNotificator.SendNotification(NotificationType.UserReadChat, phoneEventType, data);
			break;
		}

		} // end switch
	} // end NotifyServerEvent

	//-----------------------------------------------------------------------------------------------
	public void NotifyOfFailedEventTransmition(CApiEvent reqEvent, boolean bDisconnected)
	{
		logDebug("[NotifyOfFailedEvent] by event failedEvType: " + reqEvent.GetStrEventType() + ", apiEvent: " + reqEvent);
		if (m_eventNotificator == null) {
			logError("[NotifyOfFailedEventTransmition] eventNotificator is null!");
			return;
		}

		int originalRequestId = reqEvent.GetRequestId();
		int failedEvType = reqEvent.GetEventType();
		List<String> data = null;
		// event type codes of the server protocol
		switch (failedEvType)
		{
		case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER:
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST:
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST:
		case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER:
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_STATUS:
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
		case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP:
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT:
		case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS:
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT:
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
		case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION:
		case CApiEventTypes.API_EVENT_TYPE_SB_LIKE:
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE:
		case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE:
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND:
		case CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE:
		case CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE:
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE:
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2:
		case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP:
		case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP:
		case CApiEventTypes.API_EVENT_TYPE_GET_APPS:
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD:
		case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD:
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO:
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK:
		case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD:
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY:
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY:
		case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE:
		{
			NotificationType retVal = bDisconnected ? NotificationType.Offline : NotificationType.EventFailed;

			m_eventNotificator.SendErrorNotificationByReqId(originalRequestId, retVal, failedEvType);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE:
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:
		{
			if (!bDisconnected)
				m_eventNotificator.SendNotification(NotificationType.EventFailed, failedEvType, null);
			else
				m_eventNotificator.SendNotification(NotificationType.ConnectionClosedByServer, failedEvType, null);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE:
		{
			data = new ArrayList<String>();
			data.add(reqEvent.GetEventInternalSBCode());
			m_eventNotificator.SendNotification(bDisconnected ? NotificationType.GetMessagesNoConnection : NotificationType.GetMessagesFailed, failedEvType, data);
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
		{
			// a failed forward sends no notification
			CApiForwardMessage fwMessageEv = (CApiForwardMessage)reqEvent;
			fwMessageEv.GetMessageType();
			break;
		}

		case CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED:
		{
			m_eventNotificator.SendNotification(NotificationType.EventFailed, failedEvType, null);
			break;
		}

		} // end switch
	} // end NotifyOfFailedEventTransmition

	//-----------------------------------------------------------------------------------------------
	public void generatePushNotification(Context context, String message) {
		m_notificator.newPushNotification(context, message);

	} // end generatePushNotification

	public void notifyUiOfCacheUpdateWithEvent(CApiEvent apiEvent) {
		m_eventNotificator.notifyUiOfCacheUpdateWithEvent(apiEvent);
	}
	
	public void notifyUiOfCacheUpdateWithContactData(ContactData contactData) {
		m_eventNotificator.notifyUiOfCacheUpdateWithContactData(contactData);
	}

} // end class RenleNixServiceNotificator
