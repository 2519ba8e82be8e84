package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.CApiChangeEmail_R;
import com.renlenix.api.events.CApiClientStartedSessionNotificationToContancts;
import com.renlenix.api.events.CApiCommentMessage;
import com.renlenix.api.events.CApiCommentMessage_R;
import com.renlenix.api.events.CApiCommentNotification;
import com.renlenix.api.events.CApiContactRequestNotification;
import com.renlenix.api.events.CApiContactUnrequestNotification;
import com.renlenix.api.events.CApiCreateGroup_R;
import com.renlenix.api.events.CApiCreateSpot_R;
import com.renlenix.api.events.CApiFollowApp_R;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiForwardMessage_R;
import com.renlenix.api.events.CApiGetCloudInfo_R;
import com.renlenix.api.events.CApiGetDiscoverInfo_R;
import com.renlenix.api.events.CApiGetMessagesSince_R;
import com.renlenix.api.events.CApiGetMessagesTill_R;
import com.renlenix.api.events.CApiGetNewsFeed_R;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.CApiGetSBMessage_R;
import com.renlenix.api.events.CApiGetUserSettings;
import com.renlenix.api.events.CApiGetUserSettings_R;
import com.renlenix.api.events.CApiGroupMessageData;
import com.renlenix.api.events.CApiGroupSpotInvitation;
import com.renlenix.api.events.CApiJoinGS;
import com.renlenix.api.events.CApiJoinGS_R;
import com.renlenix.api.events.CApiLeaveGS;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.CApiLinkPhone;
import com.renlenix.api.events.CApiLinkPhone_R;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiListMyAgenda_R;
import com.renlenix.api.events.CApiMessageReadNotification;
import com.renlenix.api.events.CApiNewContact;
import com.renlenix.api.events.CApiNewsFeedNotificationV2;
import com.renlenix.api.events.CApiNotifyChatActivity;
import com.renlenix.api.events.CApiNotifyChatActivity_R;
import com.renlenix.api.events.CApiProfilePicChangeNotification;
import com.renlenix.api.events.CApiRefreshUnknownContactData;
import com.renlenix.api.events.CApiRegisterAccount;
import com.renlenix.api.events.CApiRegisterAccountV2;
import com.renlenix.api.events.CApiRegisterAccount_R;
import com.renlenix.api.events.CApiReportMessage;
import com.renlenix.api.events.CApiReportMessage_R;
import com.renlenix.api.events.CApiRetryMessage;
import com.renlenix.api.events.CApiSendContactRequest;
import com.renlenix.api.events.CApiSendContactRequest_R;
import com.renlenix.api.events.CApiSendContactUnRequest;
import com.renlenix.api.events.CApiSendContactUnRequest_R;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessageToGroupSpot_R;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiSendMessagesToUser_R;
import com.renlenix.api.events.CApiSendPing;
import com.renlenix.api.events.CApiSendPing_R;
import com.renlenix.api.events.CApiServiceNotification;
import com.renlenix.api.events.CApiSetUserSettings;
import com.renlenix.api.events.CApiSpotMessageData;
import com.renlenix.api.events.CApiUnfollowApp_R;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.CApiUnwatchMessage;
import com.renlenix.api.events.CApiUnwatchMessage_R;
import com.renlenix.api.events.CApiUpdateGSProfilePic;
import com.renlenix.api.events.CApiUpdateGSProfile_R;
import com.renlenix.api.events.CApiUpdatePassword_R;
import com.renlenix.api.events.CApiUploadEmailBook;
import com.renlenix.api.events.CApiUploadEmailBook_R;
import com.renlenix.api.events.CApiUploadPhoneBook_R;
import com.renlenix.api.events.CApiUploadProfileData_R;
import com.renlenix.api.events.CApiUploadProfilePic;
import com.renlenix.api.events.CApiUserToUserPing;
import com.renlenix.api.events.CApiValidatedEmailNotification;
import com.renlenix.api.events.CApiWatchMessage;
import com.renlenix.api.events.CApiWatchMessage_R;
import com.renlenix.api.events.GroupFullDataSt;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.api.events.R1NotificationDataSt;
import com.renlenix.api.events.R2NotificationDataSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageDataSt;
import com.renlenix.api.events.SpotFullDataSt;
import com.renlenix.api.events.UserFullProfileDataSt;
import com.renlenix.api.events.UserProfileSearchDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.CloudItemsParser;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.common.WebServerTypesDefinition;
import com.renlenix.coms.JsonParser;
import com.renlenix.newsfeed.NFItem;
import com.renlenix.newsfeed.NFItemComment;
import com.renlenix.newsfeed.NFItemFrienship;
import com.renlenix.newsfeed.NFItemLike;
import com.renlenix.newsfeed.NFItemStatusUpdate;
import com.renlenix.newsfeed.NFParser;
import com.renlenix.newsfeed.NFItemTypes;
import com.renlenix.service.RenleNixStateMachine;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.CmcAes;
import com.renlenix.utils.DataBaseWrapperObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenleNixServiceNotificator;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.ServiceUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class only gets an event or a pair of data (message and contacts)
 * determines what to do and obtains the message and store. It has a lot of
 * utility functions to ease inter event operation, like good message
 * synchronization.
 */
/**
 * 
 * Wrapper class for data base events, abstracts out the details of the data base api interface
 */
/**
 * Wraps RenleNixDataBaseApi so callers get a default value instead of an exception. Most methods
 * swallow every exception; GetGroupSpot, getLastDiscoverUpdateTime and InserContact do not.
 */
@SuppressLint("NewApi")
public class CApiEvenDataBaseWrapper {
	// Passed as the request date when messages from a "till" response are processed.
	// A request date of -1 tells ProcessMessageList not to store a last-message date.
	private static int AVOID_REQUEST_DATE = -1; 
	/**
	 * Used to build m_dataBase in the first constructor and to tell observers of the news feed
	 * table about a change after a news feed response. The second constructor leaves it unset.
	 */
	private ContentResolver m_contentResolver;
	// Every public method reads through this field.
	//PRIVATE
	private RenleNixDataBaseApi m_dataBase;
	/**
	 * Receives user-facing and service notifications: pings, friend and spot requests, new
	 * messages, and profile picture refresh requests. Both constructors leave it null, and only
	 * SetNotificator assigns it. The event paths call it without a null check.
	 */
	private RenleNixServiceNotificator m_notificator;
	/**
	 * Callback used to request a profile for an unknown SBCode, to report the newest downloaded
	 * message date, and to ask whether downloads must notify. Only the first constructor sets it.
	 */
	private DataBaseWrapperObserver m_observer;
	
	// Holds the SBCode of the chat currently on screen. It is compared with incoming senders to
	// decide read state and whether to notify.
	// Volatile so the current chat set from another thread is seen here.
	private volatile String m_currChatSBCode = "";

	/**
	 * SBCodes whose next profile response should overwrite the stored contact or group/spot.
	 * AddSbcodeProfileUpdateInProgress adds entries, and each GET_PROFILE_R removes the entry it
	 * matches. Every shown access locks the set itself. The second constructor leaves it null, and
	 * AddSbcodeProfileUpdateInProgress checks for that.
	 */
	private volatile TreeSet<String> m_sbcodeUpdateSet;

	/**
	 * Builds a fresh database API over the given resolver. It starts with no open chat, no
	 * notificator and an empty pending-update set, so SetNotificator has to follow before any
	 * event that notifies is processed.
	 */
	public CApiEvenDataBaseWrapper(ContentResolver contentResolver, DataBaseWrapperObserver observer){
		m_contentResolver = contentResolver;
		m_currChatSBCode = "";
		m_dataBase = new RenleNixDataBaseApi(m_contentResolver);
		m_notificator = null;
		m_observer = observer;
		m_sbcodeUpdateSet = new TreeSet<String>();
	}
	
	/**
	 * Wraps an existing database API and sets only m_dataBase and m_notificator. The resolver, the
	 * observer and the pending-update set stay unset, and the open chat stays the empty string
	 * from the field initializer.
	 */
	public CApiEvenDataBaseWrapper(RenleNixDataBaseApi dataBase){
		m_dataBase = dataBase;
		m_notificator = null;
	}
	
	/**
	 * Records the SBCode of the chat now on screen. Message and ping handlers compare the sender
	 * or chat with it and store a match as read (0) rather than unread (1). Readers call equals on
	 * the stored value, so it should be a string and not null.
	 */
	public void UpdateCurrentChatSBCode(String _sbcode){
		synchronized (m_currChatSBCode) {
			LogDebug("[UpdateCurrentChatSBCode] currChatSBCode: "+m_currChatSBCode+", new sbcode: "+_sbcode);
			m_currChatSBCode = _sbcode;
		}
	}

	
	/**
	 * Sets the notifier used by the event paths. The value is not checked for null here or where
	 * it is used.
	 */
	public void SetNotificator(RenleNixServiceNotificator notificator){
		m_notificator = notificator;
	}

	
	/**
	 * Replaces the database API after construction. The resolver, observer, open chat and
	 * pending-update set are left as they are.
	 */
	public void Initialize(RenleNixDataBaseApi _dataBase){
		m_dataBase = _dataBase;
	}
	
	
	
	
	/**
	 * Ignores its argument and returns 0 without touching the database.
	 */
	public int UpdateConnectionStatus(int connectionStatus){
		return 0;
	}
	
	
	
	/**
	 * Applies the outcome of a background upload task. For a message upload, FinishedOk marks the
	 * message's attachments sent by row id and FileSent sets state 1 on the file keyed by
	 * data.dataBaseKey. A finished own profile picture upload stores the new picture and its md5.
	 * A finished group or spot picture upload stores the md5 under type G or S, depending on which
	 * table knows the SBCode.
	 */
	public void UpdateDataBaseWithTaskProgress(TaskProgressData data) {
		LogDebug("[UpdateDataBaseWithTaskProgress] type: "+data.type.toString()+" , state: "+data.state.toString());
		switch (data.type) {
		case UserToUserEvent:
		case UserToGS:
			switch(data.state){
			case FinishedOk:
				// In this branch dataBaseKey holds the message row id as text, so a non-numeric
				// key throws NumberFormatException out of the method.
				long rowId = Long.valueOf(data.dataBaseKey);
				LogDebug("[UpdateDataBaseWithTaskProgress] FinishedOk rowId: "+rowId);
				boolean bRet = m_dataBase.setConversationMessageAttachmentsToSentbyRowId(rowId);
				if(!bRet){
					LogError("[UpdateDataBaseWithTaskProgress] Could not update the attachment!", 3);
				}
				break;
			case FileSendFailed: //TODO: handle the next
				break;
			case FileSent:
				m_dataBase.UpdateAttachmentFileState(data.dataBaseKey, 1);
				break;
			default:
				LogError("[UpdateDataBaseWithTaskProgress] Unhandled state! state "+data.state.toString(), 3);
				break;
			}
			break;
		case ProfilePicUpload:
			CApiUploadProfilePic upProfPicEv;
			switch(data.state){
			case FinishedOk:
				// The task's apiEvent is cast to the upload type that matches the progress type,
				// so the two must agree when the task is built.
				upProfPicEv = (CApiUploadProfilePic)data.apiEvent;
				m_dataBase.UpdateOwnProfilePic(upProfPicEv.GetProfilePicMd5(), upProfPicEv.GetProfilePic());
				break;
			default:
				break;
			}
			break;
		case GSProfilePicUpload:
			CApiUpdateGSProfilePic upGSProfPicEv;
			String sbcode, md5;
			switch(data.state){
			case FinishedOk:
				upGSProfPicEv = (CApiUpdateGSProfilePic)data.apiEvent;
				md5 = upGSProfPicEv.GetProfilePicMd5();
				sbcode = upGSProfPicEv.GetSBCode();
				// An SBCode that is neither a stored group nor a stored spot gets no md5 update.
				if(m_dataBase.isGroup(sbcode)){
					m_dataBase.updateProfilePicMd5(sbcode, "G", md5);
				} else if(m_dataBase.isSpot(sbcode)){
					m_dataBase.updateProfilePicMd5(sbcode, "S", md5);
				}
				break;
			default:
				break;
			}
			break;
		default:
			LogError("[UpdateDataBaseWithTaskProgress] Progress Type not supported yet! type: "+data.type.toString(), 3);
			break;
		}
	}
	
	
	/**
	 * Marks the ping's row in the given chat as failed, identified by the row id stored when the
	 * ping was inserted.
	 */
	public void SetPingToFailed(String chatSBCode, long rowId){
		LogDebug("[UpdateDataBaseWithEvent] SetPingToFailed, chatSBCode: "+chatSBCode+", rowId: "+rowId);
		m_dataBase.setMessageToFailed(chatSBCode, rowId);
	}
	
	
	
	/**
	 * Handles an event that was still outstanding when the connection dropped. Only pings and
	 * forwarded messages are marked failed, using the chat SBCode and row id stored on the event.
	 * Every other type is left unchanged here.
	 */
	public void FixEventDueToDisconnection(CApiEvent apiEvent){
		LogDebug("[FixEventDueToDisconnection] by event failedEvType: "+apiEvent.GetStrEventType()+", apiEvent: "+apiEvent);
		switch(apiEvent.GetEventType()){
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			m_dataBase.setMessageToFailed(apiEvent.GetEventInternalSBCode(), apiEvent.GetDataBaseId());
			break;			
		default:
			break;
		}
	}
	
	
	
	/**
	 * Rolls back the local effect of an event the server rejected. Registration and phone linking
	 * set client status 7, which SetStatus logs as credentials failed. Outgoing messages, pings
	 * and forwards are marked failed by chat and row id. Contact and join requests lose their
	 * pending request row, and a comment is marked failed by its unique id. The long list of other
	 * known types needs no change, and any type outside it is only logged.
	 */
	public void FixFailedEvent(CApiEvent apiEvent){
		LogDebug("[FixFailedEvent] by event failedEvType: "+apiEvent.GetStrEventType()+", apiEvent: "+apiEvent);
		
		switch(apiEvent.GetEventType()){
		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE:
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:
			m_dataBase.SetStatus(7);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			// GetDataBaseId is the row id that the matching insert case of UpdateDataBaseWithEvent
			// stored on the event, or that GetUnsentEvents set when it rebuilt the event.
			m_dataBase.setMessageToFailed(apiEvent.GetEventInternalSBCode(), apiEvent.GetDataBaseId());
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST:
		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS:
			// Both request kinds took their row id from SetRequestToInProgress, so the pending
			// request row is removed by that id rather than by SBCode.
			m_dataBase.DeleteRequestByRowId(apiEvent.GetDataBaseId());
			break;
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE:
			// The comment's unique id, not its row id, identifies the pending comment, the same
			// key the response uses to mark it sent.
			CApiCommentMessage commentMsgEv = (CApiCommentMessage)apiEvent;
			m_dataBase.setPendingCommentToFailed(commentMsgEv.GetCommentUniqueId());
			break;
		// Known events whose failure needs no database change
		case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER:
		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA:
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST:
		case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER:
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE:
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK:
		case CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION:
		case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP:
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT:
		case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT:
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
		case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION:
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS:
		case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS:
		case CApiEventTypes.API_EVENT_TYPE_SB_LIKE:
		case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE:
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND:
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE:
		case CApiEventTypes.API_EVENT_TYPE_GET_APPS:
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD:
		case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD:
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO:
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC:
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA:
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK:
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD:
		case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE:
			break;
		default:
			LogError("[FixFailedEvent] by event, Event not in the list! eventType: " + apiEvent.GetStrEventType(), 1);
			break;
		}	
	}

	
	/**
	 * Flags an SBCode so that the next GET_PROFILE_R for it stores the data with the overwrite
	 * flag and takes the success path. A duplicate add has no effect because this is a set. The
	 * call does nothing when the set was never created.
	 */
	public void AddSbcodeProfileUpdateInProgress(String sbcode){
		if(m_sbcodeUpdateSet != null){
			synchronized (m_sbcodeUpdateSet) {
				m_sbcodeUpdateSet.add(sbcode);
			}
		}
	}

	/**
	 * Applies one API event to the database and returns 0 on success or a non-zero code. Outgoing
	 * requests insert a pending local row and store its row id on the event. Responses and
	 * notifications update or delete rows, may notify the user, and may ask the observer for a
	 * profile. Cases that break out of the switch reach the final return 0.
	 */
	public int UpdateDataBaseWithEvent(CApiEvent apiEvent) {
		String currentChatSBCode;
		boolean bRet = false;
		
		// The open chat is copied once, so every comparison in this call sees the same value even
		// if UpdateCurrentChatSBCode runs on another thread meanwhile.
		synchronized (m_currChatSBCode) {
			currentChatSBCode = m_currChatSBCode;
		}

		switch (apiEvent.GetEventType()) {
		// News feed notifications only log here; they change nothing in the database.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION (nothing to do!)");
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2:
			CApiNewsFeedNotificationV2 nfNot = (CApiNewsFeedNotificationV2) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2 with key: "+ nfNot.GetKey() + ", sbcode: "+ 
						nfNot.GetSBCode()+ "(nothing to do!)");
			
			return 0;
			
		// A comment notification sets the new comment total on the message, then moves the chat's
		// last received date to the comment's timestamp.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION:
			CApiCommentNotification comNot = (CApiCommentNotification)apiEvent;
			
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION with messageId: " + comNot.GetMessageId() + ", ChatSBCode: "+comNot.GetChatSBCode() +", FromSBCode: " + comNot.GetFromSBCode() + " comments: "+ comNot.GetTotalComments() );
			
			try{
				
				// A comment written by the own account does not flag the message as having unread
				// comments. The handler passes 1 for someone else's comment and -1 for the own
				// account's.
				int hasUnreadComments = 1;
				if (comNot.GetFromSBCode().equals(RenleNixDataBaseApi.OwnSBCode)){
					hasUnreadComments = -1;
				}
				
				// GetTotalComments is text. A non-numeric value throws into the outer catch, which
				// skips the date update and still returns 0.
				final int updated = m_dataBase.setConversationMsgComments(comNot.GetMessageId(), Integer.valueOf(comNot.GetTotalComments()), hasUnreadComments);
				
				// The inner try keeps a bad timestamp from undoing the comment count that was
				// already written.
				try{
					m_dataBase.updateLastRecvMsgDate(comNot.GetChatSBCode(), Long.valueOf(comNot.GetCommentTimeStamp()));
				}catch (Exception e){
					LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION Failed to get timestamp",3);
				}
				
				LogDebug("[UpdateDataBaseWithEvent] comments updated in "+ updated+ " messages");
				
			} catch (Exception e) {
				e.printStackTrace();
				LogError("[UpdateDataBaseWithEvent] " + e.getLocalizedMessage()+ ", msg: " + e.getMessage(), 3);
			}
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION");
			
			CApiValidatedEmailNotification validEmailNot = (CApiValidatedEmailNotification)apiEvent;
			// The validated flag is set only when the address in the notification equals the
			// stored credential email, ignoring case. A different or missing address leaves the
			// flag alone.
			if(validEmailNot.getEmail()!=null && validEmailNot.getEmail().equalsIgnoreCase(GetCredentials().email))
				m_dataBase.setValidatedEmail(true);
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R:
			CApiRegisterAccount_R regAccountEvR = (CApiRegisterAccount_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_REGISTER_ACCOUNT_R, m_ownSBCode = "+ regAccountEvR.GetSBCode());
			// The own SBCode is a static field of the database API, so this write is seen by every
			// wrapper and by every static read in the cases below.
			RenleNixDataBaseApi.OwnSBCode = regAccountEvR.GetSBCode();
			if (m_dataBase.UpdateWithRegistrationRespDetails(regAccountEvR.GetSBCode()))
				return 0;
			else
				return 7;

		// A phone-link response carries the full own profile. The own SBCode is taken from it
		// before the profile fields are stored.
		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LINK_PHONE_R");

			UserFullProfileDataSt userFullProfileData = ((CApiLinkPhone_R) apiEvent).GetUserFullProfileData();
			RenleNixDataBaseApi.OwnSBCode = userFullProfileData.GetUserSBCode();

			// The server tags set the two extra values passed to UpdateWithLinkRespDetails.
			// emailok marks the email validated, and the other tag checked sets promoStatus to 1.
			// With neither tag they stay false and -1, and tags match ignoring case.
			boolean validatedEmail = false;
			int promoStatus = -1;
			
			final ArrayList<String> tags = userFullProfileData.getTags();	
			if(tags!=null){
				for (String tag : tags) {
					if(tag.equalsIgnoreCase("emailok"))
						validatedEmail = true;
					else if(tag.equalsIgnoreCase("promo_0713"))
						promoStatus = 1;
				}
			}
			
			if (m_dataBase.UpdateWithLinkRespDetails(userFullProfileData.GetUserSBCode(), userFullProfileData.GetUserName(),
					userFullProfileData.GetUserLastName(), userFullProfileData.GetUserGender(), userFullProfileData.GetUserAbout(),
					userFullProfileData.GetUserOwnPhoneKey(), userFullProfileData.GetUserDOB(), validatedEmail , promoStatus ))
				return 0;
			else
				return 7;

		// Marks a contacts refresh as in progress so GetUnsentEvents can recreate the request
		// after a restart. If a phone-book refresh is already running, nothing is marked and the
		// case breaks to return 0.
		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LIST_MY_AGENDA");
			final CApiListMyAgenda listMyAgenda = (CApiListMyAgenda) apiEvent;
			if(!m_dataBase.IsContactsUpdateInProgressWithPhoneBook())
			{
				// The request kind selects which flag is set. A plain agenda refresh sets the
				// contacts flag, and a refresh with the phone agenda sets the phone-book flag.
				// GetUnsentEvents maps those flags back to CApiListMyAgenda(false) and (true).
				if(!listMyAgenda.GetUpdateWithPhoneAgenda())
				{
					bRet =  m_dataBase.SetContactsUpdateInProgress();
				}
				else
				{
					bRet =  m_dataBase.SetContactsUpdateWithPhoneBookInProgress();
				}
				if(bRet){
					return 0;
				}else{
					LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LIST_MY_AGENDA ---- Could set contact update to in progress!", 3);
					return 3;
				}
			}
			break;

		// A full agenda response rebuilds the contact, application and group/spot tables, then
		// makes sure each group/spot has a conversation and stores the optional agenda timestamp
		// and mode.
		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LIST_MY_AGENDA_R");

			CApiListMyAgenda_R listMyAgendaEv = (CApiListMyAgenda_R) apiEvent;

			ArrayList<UserSimpleProfileDataSt> contactDataStList = listMyAgendaEv.GetUserSimpleProfileDataList();
			// Applications are stored first, and their quoted SBCodes seed the contact string. The
			// keep list built for the deletes below then names applications as well as contacts,
			// for example 'A1','U7'.
			final String appSBCodes = InsertApplicationInfo(listMyAgendaEv.GetApplicationDataList());
			final String sbcodes = InsertContactInfo(contactDataStList, appSBCodes);

			// Both calls receive the same keep list, so a contact removed from the agenda also has
			// its conversation set to not in use.
			m_dataBase.DeleteContactsExcept(sbcodes);
			m_dataBase.SetConversationsToNotInUseExcept(sbcodes);

			// Group/spots follow the same pattern: bulk upsert, then delete the ones not named in
			// the returned list.
			String gsSBCodes = InsertGroupSpotInfo(listMyAgendaEv.GetGroupSpotDataList());
			m_dataBase.DeleteGroupsSpotsExcept(gsSBCodes);

			//makes sure every group/spot has a conversation
			ArrayList<GroupSpotDataSt> groupSpotDataSt =  listMyAgendaEv.GetGroupSpotDataList();
			// Each listed group/spot gets a new conversation, or has the type of its existing one
			// refreshed. A failure on one entry is printed and the loop moves to the next.
			for(int i = 0; i<groupSpotDataSt.size();i++)
			{
				GroupSpotDataSt gs = groupSpotDataSt.get(i);
				try{
					if(!m_dataBase.existsConversation(gs.GetGSSBCode()))
						m_dataBase.NewConversation(gs.GetGSSBCode(), 0, 0, true, "", gs.GetGSType());
					else{
						m_dataBase.updateConversation(gs.GetGSSBCode(), gs.GetGSType());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// The timestamp and the mode are optional in the response and are stored only when
			// present.
			if(listMyAgendaEv.getAgendaTimestamp()!=null)
				m_dataBase.setAgendaTimestamp(listMyAgendaEv.getAgendaTimestamp());
			
			if(listMyAgendaEv.getAgendaMode()!=null)
				m_dataBase.setAgendaMode(listMyAgendaEv.getAgendaMode());
			
			return 0;
			
		// Stores a batch of messages for one chat together with the comment counts that arrived
		// with it. It returns 0 if either part changed anything and 7 otherwise.
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R");

			CApiGetMessagesSince_R msgSinceREv = (CApiGetMessagesSince_R) apiEvent;
			ArrayList<MessagesSinceDataSt> messageDataList = msgSinceREv.GetMessagesSinceDataList();
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R "+messageDataList.size()+" to update");

			// The chat SBCode comes from the event's internal field, filled on the request side.
			// Without it nothing can be keyed, so the case returns 7 at once.
			String eventChatSBCode = msgSinceREv.GetEventInternalSBCode();
			if(eventChatSBCode == null){
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R Empty chatSBCode! exiting!", 3);
				return 7;
			}

			MessagesSinceDataSt msgDataSt;
			if(messageDataList.size()!=0)
			{
				msgDataSt = messageDataList.get(0);

				int idx =0;

				// Looks for the first message whose type is not 5, which the logs call status
				// feed. Once one is found, ProcessMessageList gets the whole list with that
				// message's index, and the loop stops.
				while(messageDataList.size()!=idx)
				{
					msgDataSt = messageDataList.get(idx++);
					if(msgDataSt.GetMessageType() != 5)
					{
						// Arguments: a gap marker is stored only when the server reports more
						// messages and the found message is type 3. The request date bounds the
						// gap, DB change notification is on, messages stay unread unless their
						// chat is open, and status bar notification is on.
						if(ProcessMessageList(messageDataList, idx-1, eventChatSBCode, 
								msgSinceREv.GetAreMoreMessages() && msgDataSt.GetMessageType()==3, msgSinceREv.GetRequestDate(), true, false, true) > 0)
							bRet = true;
						else
							bRet = false;
						break;
					}else if(messageDataList.size() == idx){
						LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R, all messages are from SF! idx: "+idx);
						m_dataBase.updateLastRecvMsgDate(eventChatSBCode, Long.valueOf(msgDataSt.GetMessageDate()));
						//Clean the get_more_msg flag and do the notify for this case
						m_dataBase.SetAvailableMessagesData(eventChatSBCode, 0, 0,-666 , null, -666, "C"); //no more, no msg date 
						m_notificator.sendNotification(NotificationsDefinitions.NotificationType.GetMessagesFinished, eventChatSBCode, apiEvent.GetEventType());
						return 0;
					}
				}
			}
			else
			{
				// An empty list resets the available-messages data and sends GetMessagesFinished,
				// then continues to comment processing with bRet still false.
				m_dataBase.SetAvailableMessagesData(eventChatSBCode, 0, 0,-666 , null, -666); //no more, no msg date 
				m_notificator.sendNotification(NotificationsDefinitions.NotificationType.GetMessagesFinished, eventChatSBCode, apiEvent.GetEventType());
			}

			// Comment counts arrive as a JSON object keyed by message id. A parse or database
			// failure is logged and leaves bRet as the message step set it.
			try{
		    	boolean bCommentsRet;
	    		JSONObject commentsJSON = new JSONObject(msgSinceREv.GetComments());
	    		if(ProcessCommentList(commentsJSON)>0){
	    			bCommentsRet = true;
	    		}else{
	    			bCommentsRet = false;
	    		}
	    		
	    		
	    		if(bRet || bCommentsRet)
	    			bRet=true;
	    		else
	    			bRet=false;
	    		
	    		// The chat's last received date moves to the comment timestamp only when
	    		// ProcessCommentList reported an updated row.
	    		if(bCommentsRet)
	    			m_dataBase.updateLastRecvMsgDate(eventChatSBCode, Long.valueOf(msgSinceREv.GetCommentTimeStamp()));
		    	
			}catch (Exception e) {
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R exception processing comments", 3);
				e.printStackTrace();
		    }
			

			// An empty message list with no comment updates returns 7 even though the finished
			// notification was already sent.
			if (bRet)
				return 0;
			else
				return 7;

		// A profile response is stored according to which list holds exactly one entry: user,
		// application, group or spot, checked in that order. If none matches, bRet stays false and
		// 7 is returned.
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_PROFILE_R");

			CApiGetProfile_R getProfileEvR = (CApiGetProfile_R) apiEvent;

			if (getProfileEvR.GetUserProfileSearchDataList().size() == 1) {
				UserProfileSearchDataSt userDataSt = getProfileEvR.GetUserProfileSearchDataList().get(0);
				int contactType;

				LogDebug("API_EVENT_TYPE_GET_PROFILE_R picMd5: "+ userDataSt.GetUserProfilePicMD5()+ ", sbcode: "+ userDataSt.GetUserSBCode());

				boolean bUpdateIfExist = false;

				// Contact type 1 marks a friend by relationship flags. Type 2 marks the own
				// account, whose profile fields are also written to the own profile. Type 3 marks
				// anyone else. Only types 1 and 2 overwrite an existing contact on the ordinary
				// path.
				if (Utils.isFriendFromRelationShipFlags(userDataSt.GetRelationshipMaskArray())) {
					contactType = 1;
					bUpdateIfExist = true;
				}else if (userDataSt.GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode)) {
					m_dataBase.updateUserProfileData(userDataSt.GetUserName(), userDataSt.GetUserLastName(), 
							userDataSt.GetUserGender(), userDataSt.GetUserDOB(), userDataSt.GetUserAbout());
					contactType = 2;
					bUpdateIfExist = true;
				}else{
					contactType = 3;
				}
				
				// sbcodes pending an update overwrite the stored contact
				synchronized (m_sbcodeUpdateSet) {
					// A flagged SBCode has its flag consumed and the contact overwritten, and the
					// result follows the insert. An unflagged one is inserted with the overwrite
					// flag chosen above, gets a picture refresh when its md5 differs, and returns
					// 7 whatever the insert did.
					if (m_sbcodeUpdateSet.remove(userDataSt.GetUserSBCode())) {
						bRet = m_dataBase.InsertContact(userDataSt.GetUserSBCode(), userDataSt.GetUserName(), userDataSt.GetUserLastName(),
								userDataSt.GetUserGender(), userDataSt.GetUserProfilePicMD5(), userDataSt.GetUserRating(), contactType, "",
								userDataSt.GetUserAbout(), true, userDataSt.GetUserCompanyName(), userDataSt.getCompanyId(), null);
						if (bRet) {
							// If pic changed, ask the service to refresh it
							if (!m_dataBase.checkAndUpdateProfilePicMd5(userDataSt.GetUserSBCode(), userDataSt.GetUserProfilePicMD5())) {
								CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
								notificationData.SetSBCode(userDataSt.GetUserSBCode());
								notificationData.SetPicMd5(userDataSt.GetUserProfilePicMD5());
								m_notificator.notifyServiceNotification(notificationData);
							}
						}
					} else {
						m_dataBase.InsertContact(userDataSt.GetUserSBCode(), userDataSt.GetUserName(), userDataSt.GetUserLastName(),
								userDataSt.GetUserGender(), userDataSt.GetUserProfilePicMD5(), userDataSt.GetUserRating(), contactType, "",
								userDataSt.GetUserAbout(), bUpdateIfExist, userDataSt.GetUserCompanyName(), userDataSt.getCompanyId(), null);
						if (!m_dataBase.checkAndUpdateProfilePicMd5(userDataSt.GetUserSBCode(), userDataSt.GetUserProfilePicMD5())) {
							CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
							notificationData.SetSBCode(userDataSt.GetUserSBCode());
							notificationData.SetPicMd5(userDataSt.GetUserProfilePicMD5());
							m_notificator.notifyServiceNotification(notificationData);
						}
						return 7;
					}
				}
			} else if (getProfileEvR.GetApplicationDataList().size() == 1) {
				ApplicationDataSt appDataSt = getProfileEvR.GetApplicationDataList().get(0);
				int contactType;

				LogDebug("API_EVENT_TYPE_GET_PROFILE_R picMd5: "+ appDataSt.GetAppProfilePicMD5()+ ", sbcode: "+ appDataSt.GetAppSBCode());

				boolean bUpdateIfExist = false;

				// A followed application becomes a type 1 contact and any other becomes type 3. On
				// the flagged path the type is forced to 1 and overwrite is on.
				if (appDataSt.getAppFollower()) {
					contactType = 1;
					bUpdateIfExist = true;
				}else{
					contactType = 3;
				}
				// sbcodes pending an update overwrite the stored contact
				synchronized (m_sbcodeUpdateSet) {
					if (m_sbcodeUpdateSet.remove(appDataSt.GetAppSBCode())) {
						bRet = m_dataBase.InsertContact(appDataSt.GetAppSBCode(), appDataSt.GetAppName(), "", "A",
								appDataSt.GetAppProfilePicMD5(), appDataSt.GetAppRating(), 1, "",
								appDataSt.GetAppDesc(), true, null, null, null);
						if (bRet) {
							if (!m_dataBase.checkAndUpdateProfilePicMd5(appDataSt.GetAppSBCode(), appDataSt.GetAppProfilePicMD5())) {
								CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
								notificationData.SetSBCode(appDataSt.GetAppSBCode());
								notificationData.SetPicMd5(appDataSt.GetAppProfilePicMD5());
								m_notificator.notifyServiceNotification(notificationData);
							}
						}
					} else {
						m_dataBase.InsertContact(appDataSt.GetAppSBCode(), appDataSt.GetAppName(), "", "A",
								appDataSt.GetAppProfilePicMD5(), appDataSt.GetAppRating(), contactType, "",	appDataSt.GetAppDesc(), bUpdateIfExist, null, null, null);
						if (!m_dataBase.checkAndUpdateProfilePicMd5(appDataSt.GetAppSBCode(), appDataSt.GetAppProfilePicMD5())) {
							CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
							notificationData.SetSBCode(appDataSt.GetAppSBCode());
							notificationData.SetPicMd5(appDataSt.GetAppProfilePicMD5());
							m_notificator.notifyServiceNotification(notificationData);
						}
						return 7;
					}
				}

			} else if (getProfileEvR.GetGroupFullProfileDataList().size() == 1) {
				GroupFullDataSt groupFullDataSt = getProfileEvR.GetGroupFullProfileDataList().get(0);

				// For groups and spots the pending-update flag decides only the last
				// InsertGroupSpot argument. It is true when the SBCode was waiting for an update
				// and false otherwise.
				boolean insert = true;
				synchronized (m_sbcodeUpdateSet) {
					if (!m_sbcodeUpdateSet.remove(groupFullDataSt.GetGSSBCode())) {
						insert = false;
					}
				}
				
				bRet = m_dataBase.InsertGroupSpot(groupFullDataSt.GetGSSBCode(), groupFullDataSt.GetGSCreatorSBCode(),
						groupFullDataSt.GetGSName(), groupFullDataSt.GetGSDesc(), "G", groupFullDataSt.GetSBCodeBanList(),
						groupFullDataSt.GetGSProfilePicMD5(), groupFullDataSt.GetGSMode(), 
						groupFullDataSt.GetGSScope(), insert);

			} else if (getProfileEvR.GetSpotFullProfileDataList().size() == 1) {
				SpotFullDataSt spotFullDataSt = getProfileEvR.GetSpotFullProfileDataList().get(0);

				boolean insert = true;
				synchronized (m_sbcodeUpdateSet) {
					if (!m_sbcodeUpdateSet.remove(spotFullDataSt.GetGSSBCode())) {
						insert = false;
					}
				}

				// Spots carry no mode or scope, so null is passed for both, and the type is fixed
				// to S.
				bRet = m_dataBase.InsertGroupSpot(spotFullDataSt.GetGSSBCode(), spotFullDataSt.GetGSCreatorSBCode(),
						spotFullDataSt.GetGSName(), spotFullDataSt.GetGSDesc(), "S", spotFullDataSt.GetSBCodeBanList(),
						spotFullDataSt.GetGSProfilePicMD5(), 
						null, null, insert);

			}

			if (bRet)
				return 0;
			else
				return 7;

		// A retry notification names the chat and the message's unique id. The chat is copied onto
		// the event's internal SBCode first, because that field is the key the status update
		// reads.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE");

			CApiRetryMessage retryMsgEv = (CApiRetryMessage) apiEvent;
			apiEvent.SetEventInternalSBCode(retryMsgEv.GetChatSBCode());
			m_dataBase.setMessageToInProgress(apiEvent.GetEventInternalSBCode(), retryMsgEv.GetuniqueId());
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER");

			CApiSendMessagesToUser sendMsgToUserEv = (CApiSendMessagesToUser) apiEvent;

			Uri newMessageUri;
			String sbcode = sendMsgToUserEv.GetSBCode();

			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER, sbcode: "
					+ sendMsgToUserEv.GetSBCode() + " text: "+ sendMsgToUserEv.GetMsgText());
			// The attachment preview is computed from the outgoing attachments and stored with the
			// row, so the chat list can show it before the upload finishes.
			String attach_preview = AttachmentPreviewData.getAttachmentPreviewData1(sendMsgToUserEv.GetAttachments());
			
			// The own message is stored as type 1 with the event's unique id in both id arguments.
			// The server's message id is written later by the _R case through
			// setConversationMsgToDelivered or setConversationMsgToSent.
			newMessageUri = m_dataBase.InsertConversationMyMessage(
					RenleNixDataBaseApi.OwnSBCode, sbcode,
					sendMsgToUserEv.GetMsgText(),  sendMsgToUserEv.GetSBMMetadata(),
					sendMsgToUserEv.GetUniqueId(), sendMsgToUserEv.GetUniqueId(),
					sendMsgToUserEv.GetMsgDate(), 1,
					sendMsgToUserEv.GetAttachments(),false, attach_preview, true, 
					sendMsgToUserEv.GetAttachmentsSent(), sendMsgToUserEv.GetPreviewText(), false);
			// The inserted row's id is the second path segment of the returned URI; a URI whose
			// segments are [x, 42] gives 42. The id is kept on the event so the response and the
			// failure handlers can address the row.
			if (newMessageUri != null) {
				String id = newMessageUri.getPathSegments().get(1);
				apiEvent.SetDataBaseId(Long.valueOf(id));
				LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER, dataBaseId: "+ apiEvent.GetDataBaseId()+ ", strId: "+ id);
				return 0;
			} else {
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER ---- Could not insert msg!", 3);
				return 3;
			}
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R "+ ", rowId: "+ apiEvent.GetDataBaseId() + ", eventInternalSbcode: "+ apiEvent.GetEventInternalSBCode());

			CApiSendMessagesToUser_R sendMsgToUserREv = (CApiSendMessagesToUser_R) apiEvent;
			int count = 0;

			// Delivered and merely sent responses use different setters. Both match the row by
			// chat SBCode and the stored row id, and both record the server message id and date.
			if (sendMsgToUserREv.GetMessageDelivered()) {
				count = m_dataBase.setConversationMsgToDelivered(apiEvent.GetEventInternalSBCode(),
						apiEvent.GetDataBaseId(), sendMsgToUserREv.GetMessageId(), Long.valueOf(sendMsgToUserREv.GetMsgDate()), sendMsgToUserREv.GetHadAttachments()); 
			} else {
				count = m_dataBase.setConversationMsgToSent(apiEvent.GetEventInternalSBCode(),
						apiEvent.GetDataBaseId(), sendMsgToUserREv.GetMessageId(), Long.valueOf(sendMsgToUserREv.GetMsgDate()), sendMsgToUserREv.GetHadAttachments());
			}

			// When a row changed, the chat's last received date becomes the message date plus one,
			// so a message dated 1700 sets 1701. ProcessMessageList applies the same +1 to
			// downloaded messages.
			if(count!=0){
				/*
				 * we must update last recv date also in this point
				 */
				m_dataBase.updateLastRecvMsgDate(sendMsgToUserREv.GetEventInternalSBCode(), Long.valueOf(sendMsgToUserREv.GetMsgDate())+1);
			}
			
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_REQUEST");

			CApiSendContactRequest contactReqEv = (CApiSendContactRequest) apiEvent;
			// SetRequestToInProgress returns the pending request's row id. The false flag marks a
			// contact request, and JOIN_GS passes true. FixFailedEvent deletes that row by this id
			// if the request fails.
			long rowId = m_dataBase.SetRequestToInProgress(contactReqEv.GetSBCode(), false);

			contactReqEv.SetDataBaseId(rowId);
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST_R:
			CApiSendContactRequest_R contactReqREv = (CApiSendContactRequest_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_REQUEST_R, adding throw sbcode: " 
					+ contactReqREv.GetSBCode());
			// bRet ends as the contact type update result when the server reports the contact
			// done, and as the request delete result otherwise.
			bRet = m_dataBase.DeleteRequest(contactReqREv.GetSBCode());

			if (contactReqREv.GetContactsDone())
				bRet = m_dataBase.UpdateContactType(contactReqREv.GetSBCode(), 1);

			if (bRet)
				return 0;
			else
				return 7;

		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST");

			CApiSendContactUnRequest contactUnReq = (CApiSendContactUnRequest) apiEvent;
			// An un-request has no local row, so its event carries -1 as the row id.
			contactUnReq.SetDataBaseId(-1);
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R");

			CApiSendContactUnRequest_R contactUnReqREv = (CApiSendContactUnRequest_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R, removing throw sbcode: " 
					+ contactUnReqREv.GetSBCode());
			m_dataBase.DeleteRequest(contactUnReqREv.GetSBCode());
			// The pending request row is removed first and its result ignored; only the contact
			// delete decides the return code.
			if (m_dataBase.DeleteContactBySBCode(contactUnReqREv.GetSBCode()))
				return 0;
			else
				return 7;

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION");

			final CApiContactRequestNotification contactReqNotEv = (CApiContactRequestNotification) apiEvent;

			// A request from someone who is not yet a contact stores a request row, then stores
			// the sender as type 3 without overwriting an existing record and notifies of a friend
			// request. If the request row cannot be created, the case returns 7 before anything
			// else is written.
			if(!contactReqNotEv.GetAlreadyContact())
			{
				rowId = m_dataBase.InsertContactRequest(contactReqNotEv.GetSBCode(), contactReqNotEv.GetUserName(),
						contactReqNotEv.GetUserLastName(), contactReqNotEv.GetUserGender(), System.currentTimeMillis(),
						contactReqNotEv.GetCompanyName());
				if (rowId == -1)
					return 7;

				m_dataBase.InsertContact(contactReqNotEv.GetSBCode(), contactReqNotEv.GetUserName(),
						contactReqNotEv.GetUserLastName(), contactReqNotEv.GetUserGender(),
						contactReqNotEv.GetUserProfilePicMD5(), contactReqNotEv.GetUserRating(), 3, "",
						contactReqNotEv.GetUserAbout(), false, contactReqNotEv.GetCompanyName(), contactReqNotEv.GetCompanyId(),
						contactReqNotEv.GetCompanyVisualId());

				if (!m_dataBase.checkAndUpdateProfilePicMd5(contactReqNotEv.GetSBCode(), contactReqNotEv.GetUserProfilePicMD5())) {
					CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
					notificationData.SetSBCode(contactReqNotEv.GetSBCode());
					notificationData.SetPicMd5(contactReqNotEv.GetUserProfilePicMD5());
					m_notificator.notifyServiceNotification(notificationData);
				}

				m_notificator.notifyOfFriendRequest((CApiContactRequestNotification) apiEvent);

				return 0;
			}
			else
			{
				// When the sender is already a contact, the sender is stored as type 1 with
				// overwrite. A new-contact notice is shown only when enterprise behaviour is on.
				m_dataBase.InsertContact(contactReqNotEv.GetSBCode(), contactReqNotEv.GetUserName(),
						contactReqNotEv.GetUserLastName(), contactReqNotEv.GetUserGender(),
						contactReqNotEv.GetUserProfilePicMD5(), contactReqNotEv.GetUserRating(), 1, "",
						contactReqNotEv.GetUserAbout(), true, contactReqNotEv.GetCompanyName(), contactReqNotEv.GetCompanyId(),
						contactReqNotEv.GetCompanyVisualId());

				if (!m_dataBase.checkAndUpdateProfilePicMd5(contactReqNotEv.GetSBCode(), contactReqNotEv.GetUserProfilePicMD5())) {
					CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
					notificationData.SetSBCode(contactReqNotEv.GetSBCode());
					notificationData.SetPicMd5(contactReqNotEv.GetUserProfilePicMD5());
					m_notificator.notifyServiceNotification(notificationData);
				}
				
				if(Properties.isEnterpriseBehaviour())
					m_notificator.notifyOfNewContact(contactReqNotEv.GetUserName() + " " + contactReqNotEv.GetUserLastName());
				
				return 0;
			}

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION:
			CApiContactUnrequestNotification contactUnReqNotEv = (CApiContactUnrequestNotification) apiEvent;

			sbcode = contactUnReqNotEv.GetSBCode();

			bRet = m_dataBase.DeleteRequest(sbcode);

			boolean bRetContact = m_dataBase.DeleteContactBySBCode(sbcode);

			// The un-request succeeds if either the request row or the contact was removed; 7
			// comes only when neither existed.
			if (bRet || bRetContact)
				bRet = true;
			else
				bRet = false;

			if (bRet)
				return 0;
			else
				return 7;

		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT");

			CApiSendMessageToGroupSpot sendMsgToGroupSpotEv = (CApiSendMessageToGroupSpot) apiEvent;

			sbcode = sendMsgToGroupSpotEv.GetSBCode();

			int msgType;

			// A message type of G stores the row as type 2, and any other value stores it as type
			// 3.
			if (sendMsgToGroupSpotEv.GetMsgType().equals("G"))
				msgType = 2;
			else
				msgType = 3;

			String attach_preview1 = AttachmentPreviewData.getAttachmentPreviewData1(sendMsgToGroupSpotEv.GetAttachments());
			// Unlike the unicast case, whether the conversation is opened follows the event's own
			// flag.
			newMessageUri = m_dataBase.InsertConversationMyMessage(
					RenleNixDataBaseApi.OwnSBCode, sbcode,
					sendMsgToGroupSpotEv.GetMsgText(),
					sendMsgToGroupSpotEv.GetSBMMetadata(),
					sendMsgToGroupSpotEv.GetUniqueId(), sendMsgToGroupSpotEv.GetUniqueId(),
					sendMsgToGroupSpotEv.GetMsgDate(), msgType,
					sendMsgToGroupSpotEv.GetAttachments(), false, attach_preview1, sendMsgToGroupSpotEv.GetOpenConversation(), 
					sendMsgToGroupSpotEv.GetAttachmentsSent(), sendMsgToGroupSpotEv.GetPreviewText(), false);
			if (newMessageUri != null) {
				String id = newMessageUri.getPathSegments().get(1);
				apiEvent.SetDataBaseId(Long.valueOf(id));
				LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, dataBaseId: "+ apiEvent.GetDataBaseId()+ ", strId: "+ id);
				return 0;
			} else {
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT ---- Could not insert msg!", 3);
				return 3;
			}
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R "+ ", rowId: "+ apiEvent.GetDataBaseId() + ", eventInternalSbcode: "+ apiEvent.GetEventInternalSBCode());

			CApiSendMessageToGroupSpot_R sendMsgToGroupSpotREv = (CApiSendMessageToGroupSpot_R) apiEvent;
			// Group and spot responses are always recorded as delivered; only the unicast and
			// forward responses can record the message as merely sent.
			count = m_dataBase.setConversationMsgToDelivered(apiEvent.GetEventInternalSBCode(),
					apiEvent.GetDataBaseId(), sendMsgToGroupSpotREv.GetMessageId(),
					Long.valueOf(sendMsgToGroupSpotREv.GetMsgDate()), sendMsgToGroupSpotREv.GetHadAttachments()); 
			
			
			if(count!=0){
				/*
				 * we must update last recv date also in this point
				 */
				m_dataBase.updateLastRecvMsgDate(apiEvent.GetEventInternalSBCode(), Long.valueOf(sendMsgToGroupSpotREv.GetMsgDate())+1);
			}
			
			/*
			 * Upload data to cloud category is dirty, signal it
			 */
			if(sendMsgToGroupSpotREv.GetHadAttachments()){
				m_dataBase.setOwnCloudDirtyForAllCategories();
			}
			
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_JOIN_GS");
			final CApiJoinGS joinGsEv = (CApiJoinGS) apiEvent;
			// The true flag marks a group/spot join request. The returned row id lets
			// FixFailedEvent delete the request if the join fails.
			rowId = m_dataBase.SetRequestToInProgress(joinGsEv.GetGSSBCode(), true);
			joinGsEv.SetDataBaseId(rowId);
			return 0;
		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R:
			final CApiJoinGS_R joinGSREv = (CApiJoinGS_R) apiEvent;

			try {
				m_dataBase.DeleteRequest(joinGSREv.GetGSSBCode());
				// If the group/spot already exists locally, the request row is still deleted, but
				// 7 is returned and neither the group data nor the messages are stored again.
				if (m_dataBase.existGS(joinGSREv.GetGSSBCode())) {
					return 	7;
				}
				bRet = m_dataBase.InsertGroupSpot(joinGSREv.GetGSSBCode(), joinGSREv.GetGSCreatorSBCode(),
						joinGSREv.GetGSName(), joinGSREv.GetGSDesc(), joinGSREv.GetGSType(), "",
						joinGSREv.GetGSProfilePicMd5(), joinGSREv.GetGSMode(), joinGSREv.GetGSScope(), true);

				messageDataList = joinGSREv.GetMessagesSinceDataList();
				LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_JOIN_GS_R " + messageDataList.size() + " to update");
				// The conversation is opened before its messages go in. The messages are then
				// stored as read, with a request date of 0, no gap marker, no DB change
				// notification and no status bar notification.
				m_dataBase.OpenConversation(joinGSREv.GetGSSBCode(), -1, -666L, null, joinGSREv.GetGSType());
				// bRet reports whether any message was inserted, so joining a group/spot with no
				// messages returns 7 even though the group/spot row was stored.
				if (ProcessMessageList(messageDataList, 0, joinGSREv.GetGSSBCode(), false, 0, false, true, false) > 0)
					bRet = true;
				else
					bRet = false;

			} catch (Exception e) {
				e.printStackTrace();
				LogError("[UpdateDataBaseWithEvent] totalError: msg: " + e.getLocalizedMessage() + ", msg: " + e.getMessage(),3);
			}
			if (bRet)
				return 0;
			else
				return 7;
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LEAVE_GS");
			final CApiLeaveGS leaveGSEv = (CApiLeaveGS) apiEvent;
			// When the event asks for it, the leave is saved as a pending event keyed by the
			// group/spot SBCode, and the group/spot is deleted at once. LEAVE_GS_R deletes the
			// pending event, and GetUnsentEvents resends any that remain.
			if (leaveGSEv.GetAddToPendingRequests()){
				m_dataBase.insertPendingEvent(leaveGSEv, leaveGSEv.GetGSSBCode());
				m_dataBase.DeleteGroupSpot(leaveGSEv.GetGSSBCode());
			}
			return 0;
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R:
			final CApiLeaveGS_R leaveGSREv = (CApiLeaveGS_R) apiEvent;

			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LEAVE_GS_R, removing group/Spot throw sbcode: "+leaveGSREv.GetGSSBCode());
			bRet = m_dataBase.DeleteGroupSpot(leaveGSREv.GetGSSBCode());

			// The pending leave and any request row for the same SBCode are cleared whatever the
			// delete returned.
			m_dataBase.deletePendingEvent(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS, leaveGSREv.GetGSSBCode());
			m_dataBase.DeleteRequest(leaveGSREv.GetGSSBCode());

			if (bRet)
				return 0;
			else
				return 7;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP_R:
			final CApiCreateGroup_R createGroupREv = (CApiCreateGroup_R) apiEvent;

			try {
				// The static own SBCode may still be empty here. It is reloaded first because it
				// becomes the creator SBCode of the new group.
				if(RenleNixDataBaseApi.OwnSBCode.length()==0){
					m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
				}
				
				bRet = m_dataBase.InsertGroupSpot(createGroupREv.GetSBCode(), RenleNixDataBaseApi.OwnSBCode,
						createGroupREv.GetGroupName(), createGroupREv.GetGroupDesc(), "G", "", "",
						createGroupREv.GetGroupMode(), createGroupREv.GetGroupScope(), true);
				// The new group's conversation is opened right away as type G; a spot created
				// below opens as type S.
				m_dataBase.OpenConversation(createGroupREv.GetSBCode(), -1, -666L, null, "G");

			} catch (Exception e) {
				LogError("[UpdateDataBaseWithEvent] Couldn't insert the groupSpot, msg: " + e.getMessage() + ", locMsg: "+ e.getLocalizedMessage(),3);
			}
			

			if (bRet)
				return 0;
			else
				return 7;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT_R:
			final CApiCreateSpot_R createSpotREv = (CApiCreateSpot_R) apiEvent;

			try {
				if(RenleNixDataBaseApi.OwnSBCode.length()==0){
					m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
				}
				bRet = m_dataBase.InsertGroupSpot(createSpotREv.GetSBCode(), RenleNixDataBaseApi.OwnSBCode,
						createSpotREv.GetGroupName(), createSpotREv.GetGroupDesc(), "S", "", "",
						null, null, true);
				m_dataBase.OpenConversation(createSpotREv.GetSBCode(), -1, -666L, null, "S");

			} catch (Exception e) {
				LogError("[UpdateDataBaseWithEvent] Couldn't insert the groupSpot, msg: " + e.getMessage() + ", locMsg: "+ e.getLocalizedMessage(),3);
			}
			

			if (bRet)
				return 0;
			else
				return 7;

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION:
			final CApiGroupSpotInvitation groupSpotInvEv = (CApiGroupSpotInvitation) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION event. Sbcode: "+groupSpotInvEv.GetGSSBCode());
			String type = groupSpotInvEv.GetGSType();
			// A group invitation is accepted directly. The group is stored, its mute setting is
			// applied when the invitation carries one, and its conversation is opened. Any other
			// type becomes a pending group/spot request and is notified.
			if (type.equals("G")) {
				bRet = m_dataBase.InsertGroupSpot(groupSpotInvEv.GetGSSBCode(), groupSpotInvEv.GetGSCreatorSBCode(),
						groupSpotInvEv.GetName(), groupSpotInvEv.GetDescription(),
						groupSpotInvEv.GetGSType(), "", "", groupSpotInvEv.GetGSMode(),
						groupSpotInvEv.GetGSScope(), true);
				
				if(groupSpotInvEv.GetGSNotifications()!=null){
					// A notification setting of "0", ignoring case, mutes the group, and any other
					// value unmutes it.
					updateSBCodeMutedSetting(groupSpotInvEv.GetGSSBCode(),
							groupSpotInvEv.GetGSNotifications().equalsIgnoreCase("0") ? true : false);
				}
				
				if(bRet){
					if(m_dataBase.OpenConversation(groupSpotInvEv.GetGSSBCode(), -1,-1, "", "G") !=null){
						bRet = true;
					}else{
						bRet = false;
					}
				}
				
				if (bRet)
					return 0;
				else
					return 7;

			}

			try {
				// ExistRequest returns -1 when no request exists, so any other value means one is
				// already stored and the invitation is refused with 7.
				if (m_dataBase.ExistRequest(groupSpotInvEv.GetGSSBCode())!=-1) {
					return 7;
				}
				
				bRet = m_dataBase.InsertGSRequest(groupSpotInvEv.GetGSSBCode(), groupSpotInvEv.GetName(), System.currentTimeMillis())!=-1;

				if (bRet) {
					m_notificator.notifyOfSpotRequest(groupSpotInvEv.GetName(), groupSpotInvEv.GetGSSBCode());
					return 0;
				}
				else {
					return 7;
				}

			} catch (Exception e) {
				LogError("[UpdateDataBaseWithEvent] Couldn't insert the groupSpot, msg: " + e.getMessage() + ", locMsg: "+ e.getLocalizedMessage(),3);
			}

			return 7;

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION:
			final CApiProfilePicChangeNotification profilePicChangeNotf = (CApiProfilePicChangeNotification) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION event. Sbcode: "+profilePicChangeNotf.GetSBCode());
			// A false result from checkAndUpdateProfilePicMd5 is treated as a changed picture, and
			// the service is asked to refresh that SBCode with the new md5. The same pattern
			// recurs in the contact, profile and message cases.
			bRet = m_dataBase.checkAndUpdateProfilePicMd5(profilePicChangeNotf.GetSBCode(), profilePicChangeNotf.GetpicMd5());
			if (!bRet) {
				CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
				notificationData.SetSBCode(profilePicChangeNotf.GetSBCode());
				notificationData.SetPicMd5(profilePicChangeNotf.GetpicMd5());
				m_notificator.notifyServiceNotification(notificationData);
			}
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING:
			final CApiUserToUserPing pingEv = (CApiUserToUserPing) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING event. Sbcode: "+ pingEv.GetfromSBCode());
			
			eventChatSBCode = pingEv.GetfromSBCode();
			// A ping is stored as read (0) when the pinging user's chat is open, and as unread (1)
			// otherwise.
			int readState = 1;
			
			//If chat is opened at this point, the ping is automatically read
			if(currentChatSBCode.equals(eventChatSBCode)){
				readState = 0;
			}
			
			final Uri uri = m_dataBase.InsertPing(eventChatSBCode, eventChatSBCode, pingEv.GetUniqueId(), Long.valueOf(pingEv.GetPingDate()),readState, false);
			if (uri == null) {
				return 7;
			} else {
				// A sender who is not a friend triggers a profile request and returns 7 without
				// notifying, though the ping row is already stored.
				bRet = m_dataBase.isFriend(eventChatSBCode);
				if (!bRet) {
					m_observer.GetProfileForUpdate(eventChatSBCode);
					return 7;
				}

				m_notificator.notifyOfPing(eventChatSBCode);

				return 0;
			}

		case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
			final CApiSendPing sendPingEv = (CApiSendPing) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_PING event. Sbcode: "+ sendPingEv.GetSBCode());

			// The outgoing ping is stored with read state 0. Its row id is kept only when the
			// insert returned a URI, and the case returns 0 either way.
			final Uri uri1 = m_dataBase.InsertPing(
					RenleNixDataBaseApi.OwnSBCode,
					sendPingEv.GetSBCode(),
					sendPingEv.GetUniqueId(), sendPingEv.GetDate(),0,true);
			if (uri1 != null) {
				apiEvent.SetDataBaseId(Long.valueOf(uri1
						.getPathSegments().get(1)));
			}
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_SEND_PING_R:

			final CApiSendPing_R sendPingREv = (CApiSendPing_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_PING_R event. rowId: "
					+ sendPingREv.GetDataBaseId()+ ", eventInternalSbcode: "+ apiEvent.GetEventInternalSBCode()+ ", user Online:"+ sendPingREv.GetUserIsOnline());

			// The ping is marked sent by the row id stored at insert time, together with the
			// server's ping date and whether the recipient was online.
			m_dataBase.updatePingToSent(apiEvent.GetEventInternalSBCode(), sendPingREv.GetDataBaseId(),
					Long.valueOf(sendPingREv.GetPingDate()), sendPingREv.GetUserIsOnline());

			return 0;
			
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA:
			CApiUnicastMessageData unicastMessageData = (CApiUnicastMessageData) apiEvent;

			// A message whose sender is the own account, compared ignoring case, is stored as an
			// own message. A message from anyone else goes through the incoming path with the
			// chat's last received date updated.
			if (unicastMessageData.GetFromSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode))
				return insertUnicastOwnMessageData(apiEvent);
			else
				return insertUnicastMessageData(apiEvent,true);

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA:
			CApiGroupMessageData groupMessageData = (CApiGroupMessageData) apiEvent;

			if (groupMessageData.GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode))
				return insertGroupOwnMessageData(apiEvent);
			else
				return insertGroupMessageData(apiEvent,true);

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA:
			CApiSpotMessageData spotMessageData = (CApiSpotMessageData) apiEvent;
			if (spotMessageData.GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode))
				return insertSpotOwnMessageData(apiEvent);
			else
				return insertSpotMessageData(apiEvent,true);

		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT:
			final CApiNewContact newContactEv = (CApiNewContact) apiEvent;
			try {
				// The new contact's profile arrives as JSON text. A parse failure is printed, and
				// the case still returns 0.
				processNewContact(newContactEv.GetUserSBCode(), new UserFullProfileDataSt(new JsonParser(newContactEv.GetUserProfile())));
			} catch (RenleNixException e) {
				e.printStackTrace();
			}
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_START_SESSION_V1_R");
			
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_SET_DEVICE_TOKEN_R:
			// The device-token response is not stored and returns 7.
			return 7;

		// Requests for older messages need no local change before sending; their response is
		// handled in GET_MESSAGES_TILL_R.
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
			break;

		case CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION");
			break;

		case CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R");
			break;

		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R");
			// the users matched with the phone book are contacts now
			InsertContactInfo(((CApiUploadPhoneBook_R) apiEvent).GetUserSimpleProfileDataList(), "");
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPLOAD_PROFILE_PIC");

			return 0;

		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R:
			UserFullProfileDataSt upProfDataREv = ((CApiUploadProfileData_R) apiEvent).GetUserFullProfileData();
			// The response echoes the uploaded profile, and its fields overwrite the own profile
			// data.
			m_dataBase.updateUserProfileData(upProfDataREv.GetUserName(), upProfDataREv.GetUserLastName(),
					upProfDataREv.GetUserGender(), upProfDataREv.GetUserDOB(),
					upProfDataREv.GetUserAbout());
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPDATE_GS_PROFILE_R");

			CApiUpdateGSProfile_R upProfDataGSREv = (CApiUpdateGSProfile_R)apiEvent;
			upProfDataGSREv.GetSpotProfile();
			return 0;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R");
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS:
			CApiClientStartedSessionNotificationToContancts notifEv = (CApiClientStartedSessionNotificationToContancts) apiEvent;
			
			// When a contact starts a session, every message in that contact's conversation is
			// marked delivered.
			if(m_dataBase.setAllConversationMessagesToDelivered(notifEv.GetFromSBCode()))
				return 0;
			else
				return 7;

		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R:
			CApiGetUserSettings_R getUserSettingsREv = (CApiGetUserSettings_R)apiEvent;
            
			try{
				// The rating and contacts setting arrive as text. A parse failure skips both the
				// update and the call that sets the download-pending state to 0.
				m_dataBase.UpdateUserSettings(
						getUserSettingsREv.GetuserMiscSettings(),
						getUserSettingsREv.GetuserGeneralSettings(),
						getUserSettingsREv.GetuserSBCodeSettings(),
						Integer.valueOf(getUserSettingsREv.GetminimumRating()),
						Integer.valueOf(getUserSettingsREv.GetuserListContactsSetting()));
				
				
				m_dataBase.SetUserSettingsDownloadPendingState(0);
	    	}catch (Exception e){
	             LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_USER_SETTINGS_R exception msg: "+e.getMessage() +", locMsg: "+e.getLocalizedMessage(), 3);
	    	}
			
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS_R:
			// The upload-pending state is set to 0 once the server confirms the upload;
			// GetUnsentEvents checks this state to decide whether to upload again.
			m_dataBase.SetUserSettingsUploadPendingState(0);
			
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION");
			CApiMessageReadNotification msgReadNot = (CApiMessageReadNotification)apiEvent;
			// The peer's read timestamp is stored as the conversation's last read date.
			m_dataBase.setConversationLastReadDate(msgReadNot.getSBCode(), msgReadNot.getTimestamp());
			break;
			
			/*
			 * User actions for comments, this comment action must be stored
			 */
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE:
			CApiCommentMessage apiCMEvent = (CApiCommentMessage) apiEvent;
			// The comment is queued locally before sending and its row id put on the event. The
			// response marks it sent by unique id, FixFailedEvent marks it failed, and
			// GetUnsentEvents resends queued comments.
			long commentId = m_dataBase.insertPendingComment(apiCMEvent);
			apiEvent.SetDataBaseId(commentId);
			break;
		
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE_R:
			final CApiCommentMessage_R commentMsgREv = (CApiCommentMessage_R) apiEvent;
			m_dataBase.setPendingCommentToSent(commentMsgREv.getCommentUniqueId());
			break;
			
			
			
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE_R:
			CApiGetSBMessage_R getSbMsgREv = (CApiGetSBMessage_R) apiEvent;
			// Fetching a message's full data drops that message's locally stored sent comments.
			m_dataBase.deleteSentComments(getSbMsgREv.GetSBMessage().GetMessageId());
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UNWATCH_MESSAGE");
			
			final String unwatchSbMessageId = ((CApiUnwatchMessage) apiEvent).GetSBMessageId();
			
			// Unwatch moves a message in watch states -1, 0 or 1 to pending-not-watching; any
			// other state is left as is. The response later sets not watching outright.
			switch (m_dataBase.GetMessageWatchStatus(unwatchSbMessageId)){
				case -1:
				case 0:
				case 1:
					m_dataBase.SetMessageWatchStatusToPendingNotWatching(unwatchSbMessageId);
					break;
				default:
					break;
			}
			break;

		case CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UNWATCH_MESSAGE_R");
			final String messageId = ((CApiUnwatchMessage_R) apiEvent).GetSBMessageId();
			m_dataBase.SetMessageWatchStatusToNotWatching(messageId);
			break;
		case CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_WATCH_MESSAGE");
			
			final String watchSbMessageId = ((CApiWatchMessage) apiEvent).GetSBMessageId();
			
			// Watch moves states -1 and 2 to pending-watching and moves state 3 straight to
			// watching; any other state stays.
			switch (m_dataBase.GetMessageWatchStatus(watchSbMessageId)){
				case -1:
				case 2:
					m_dataBase.SetMessageWatchStatusToPendingWatching(watchSbMessageId); 
					break;
				case 3:
					m_dataBase.SetMessageWatchStatusToWatching(watchSbMessageId);
					break;
				default:
					break;
			}
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE_R:	
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_WATCH_MESSAGE_R");
			final String watchRSbMessageId = ((CApiWatchMessage_R) apiEvent).GetSBMessageId();
			m_dataBase.SetMessageWatchStatusToWatching(watchRSbMessageId); 
			break;	
		
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R:
			final CApiGetMessagesTill_R getMsgTillREv = (CApiGetMessagesTill_R) apiEvent;
			ArrayList<MessagesSinceDataSt> msgList = getMsgTillREv.GetMessagesSinceDataList();
			int insertedMsgsNum =0;
			final String chatSBCode = getMsgTillREv.GetEventInternalSBCode();
			
			// When this fetch fills a gap, stored rows at the gap date are deleted before the
			// batch is stored.
			if(getMsgTillREv.fromGap()){
				m_dataBase.DeleteConversationMsgByDate(chatSBCode, getMsgTillREv.GetGapDate());
			}
			
			if(msgList.size()>0){
				// Passing AVOID_REQUEST_DATE makes ProcessMessageList store no last-message date
				// for this batch. The batch is stored as read, without a gap marker or any
				// notification.
				insertedMsgsNum = ProcessMessageList(msgList, 0, chatSBCode, false, AVOID_REQUEST_DATE, false, true, false);
			}
			
			// The inserted count is kept on the event for whoever handles it after this method.
			getMsgTillREv.setWrittenMsgNum(insertedMsgsNum);
			
			//If we are here to solve a gap, when size is == to the inserted messages, we will generate a new gap
			if((insertedMsgsNum>0) && (insertedMsgsNum == msgList.size()) && (getMsgTillREv.fromGap())){
				long gapFillDate;
				
				// If every message of a gap-fill batch was new, a new gap is inserted one
				// millisecond beyond the last message of the list, before it when fetching BACK
				// and after it otherwise. For example, BACK with a last date of 5000 puts the gap
				// at 4999, and forward puts it at 5001.
				if(getMsgTillREv.GetBackOrForward().equalsIgnoreCase("BACK")){
					gapFillDate = (Long.valueOf(msgList.get(msgList.size()-1).GetMessageDate())-1);
				}else{
					gapFillDate = (Long.valueOf(msgList.get(msgList.size()-1).GetMessageDate())+1);
				}
				
				m_dataBase.insertGap(chatSBCode, String.valueOf(gapFillDate),Utils.GetMsgUniqueId());
			}
			
			return 0;
			
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE");
			CApiForwardMessage fwMessageEv = (CApiForwardMessage) apiEvent;
			
			// The source message is looked up by its message id. If it is not stored locally, the
			// case breaks and returns 0 without inserting anything.
			final Cursor cursor = m_dataBase.GetMessageDataByMessageId(fwMessageEv.GetSBMessageId());
			
			if (!cursor.moveToFirst()) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				break;
			}
			
			String text;			
			// Columns are read by position (3 text, 15 metadata, 11 attachment count), so this
			// depends on the column order of that query.
			text = cursor.getString(3);
			String metadata = cursor.getString(15);
			
			ArrayList<AttachmentSt> attachmentList = new ArrayList<AttachmentSt>();
			String encoded_Preview = null;
			boolean hasAttachments;
			
			hasAttachments = cursor.getInt(11) > 0;
			
			if (hasAttachments) {
				String testAttachment = "test";
				String tag= "toast";
				AttachmentSt testAttachmentObject = new AttachmentSt(testAttachment,tag,0);
				attachmentList.add(testAttachmentObject);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			
			// The stored forward keeps the original message id with the forward marker removed,
			// and the event is updated to match. The _R case adds the marker back to the server's
			// id.
			String messageIdA = CommonUtils.RemoveForwardString(fwMessageEv.GetSBMessageId());
			fwMessageEv.SetSBMessageId(messageIdA);
			
			// The new unique id is the MD5 of the own SBCode followed by the current nanoTime, so
			// two forwards of the same message get different ids.
			String randomNumber = String.valueOf(System.nanoTime());
			String uniqueId = CommonUtils.GetMd5DigestString(RenleNixDataBaseApi.OwnSBCode + randomNumber);
			
			fwMessageEv.SetUniqueId(uniqueId);
			
			fwMessageEv.GetMessageType();
			// The forward reuses the original message's stored attachment preview, looked up by
			// the unmarked id.
			encoded_Preview = m_dataBase.getMessageAttachmentPreviewData(messageIdA);
			Uri newMessageUriF = m_dataBase.insertForwardMessage(RenleNixDataBaseApi.OwnSBCode, fwMessageEv.GetSBCode(), 
					text, metadata, fwMessageEv.GetMsgDate(), 0, 
					0,  fwMessageEv.GetMessageType(), messageIdA, uniqueId, 
					1, attachmentList, false, true, fwMessageEv.GetOpenConversation(), encoded_Preview, 
					false, fwMessageEv.getPreviewText());
			if (newMessageUriF != null) {
				String id = newMessageUriF.getPathSegments().get(1);
				apiEvent.SetDataBaseId(Long.valueOf(id));
				LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE, dataBaseId: "+ apiEvent.GetDataBaseId()+ ", strId: "+ id);
				return 0;
			} else {
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE ---- Could not insert msg!", 3);
				return 3;
			}
			
			
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE_R , reqId: "+ apiEvent.GetRequestId());	
			CApiForwardMessage_R fwMessageREv = (CApiForwardMessage_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE_R, uniqueID: "+ fwMessageREv.GetUniqueID());
			
			long rowIdF = fwMessageREv.GetDataBaseId();
			// A response type of GROUP or SPOT sets message type 2 or 3, and anything else sets 1.
			if(fwMessageREv.GetType().equals("GROUP")){
				fwMessageREv.SetMessageType(2);
				
			}else if(fwMessageREv.GetType().equals("SPOT")){
				fwMessageREv.SetMessageType(3);
			}else{
				fwMessageREv.SetMessageType(1);
			}
			
			// The server's id gets the forward marker. The row's message id then has the same form
			// that ProcessMessageList gives downloaded forwarded messages.
			String fwMessageId = CommonUtils.AddForwardString(fwMessageREv.GetMessageId());
			
			int countFw;
			if (fwMessageREv.GetMessageDelivered()) {
				countFw = m_dataBase.setConversationMsgToDelivered(apiEvent.GetEventInternalSBCode(),
					rowIdF, fwMessageId, Long.valueOf(fwMessageREv.GetMsgDate()),false);
			} else {
				countFw = m_dataBase.setConversationMsgToSent(apiEvent.GetEventInternalSBCode(),
					rowIdF, fwMessageId, Long.valueOf(fwMessageREv.GetMsgDate()), false);
			}

			// As with unicast responses, the chat's last received date moves to the message date
			// plus one when a row changed.
			if (countFw != 0) {
				m_dataBase.updateLastRecvMsgDate(apiEvent.GetEventInternalSBCode(),Long.valueOf(fwMessageREv.GetMsgDate()) + 1);
			}
			return 0;

		case CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_NEWS_FEED_R");
			CApiGetNewsFeed_R nfResp = (CApiGetNewsFeed_R) apiEvent;
					
			try {
			    // News feed items arrive as a JSON object whose values are item JSON strings, and
			    // each is handed to InsertNewsfeedItem in iterator order. If reading the object
			    // throws, the remaining items are skipped, and the change notification below is
			    // still sent.
			    JSONObject jsonMap = new JSONObject(nfResp.Getnfitems());
	            Iterator<String> nameItr = jsonMap.keys();
	            

	            while(nameItr.hasNext()) {
	                String key = nameItr.next();
	                String nfItemJSONString = jsonMap.getString(key);
	                InsertNewsfeedItem(nfItemJSONString); 
	            }
			}catch(Exception e) {
				LogDebug("[UpdateDataBaseWithEvent] Exception: "+e.getLocalizedMessage());
			    e.printStackTrace();
			}
			
			// Observers of the news feed table are told once, after the whole batch.
			m_contentResolver.notifyChange(RenleNixDataBaseUtils.NewsfeedItemsTableDefinition.CONTENT_URI, null);
			
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FOLLOW_APP_R");
			CApiFollowApp_R followAppR = (CApiFollowApp_R)apiEvent;
			String appSBCode = followAppR.GetappData().GetAppSBCode();
			// Following an application that is already followed changes nothing.
			if(m_dataBase.appIsFollowedApplication(appSBCode)) {
				LogDebug("[UpdateDataBaseWithEvent] already following app " + appSBCode);
				break;
			}
			m_dataBase.appFollowApplication(followAppR.GetappData());
			break;
		
		case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UNFOLLOW_APP_R");
			CApiUnfollowApp_R unfollowAppR = (CApiUnfollowApp_R)apiEvent;
			m_dataBase.appUnfollowApplication(unfollowAppR.GetappSBCode());
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE:
			CApiReportMessage reportEvent = (CApiReportMessage)apiEvent;
			// The report is stored before sending so GetUnsentEvents can resend it; the response
			// deletes it by report id.
			m_dataBase.insertMessageReport( reportEvent.GetReportId(),
					reportEvent.GetMessageId(),
					reportEvent.GetIncidenceType(),
					reportEvent.GetIncidenceDesc(),
					reportEvent.GetSuedSBCode(),
					reportEvent.GetContextSBCode());
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE_R:
			CApiReportMessage_R reportEvent_R = (CApiReportMessage_R)apiEvent;
			m_dataBase.deleteMessageReport(reportEvent_R.GetReportId());
			break;
		
		case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO_R:
			CApiGetCloudInfo_R cloudInfoR = (CApiGetCloudInfo_R)apiEvent;
			String sbCode = cloudInfoR.GetSbcode();
			String itemsData = cloudInfoR.getCloudItemsJSon();
			int itemsType = cloudInfoR.getItemsType();
			
			// By default the stored timestamp is the response's last update for the requested
			// range.
			long lastUpdateInRequestedRange = cloudInfoR.getLastUpdate();
			
			/*
			 * In enterprise behaviour with storage access data, the last update is taken
			 * from the newest retrieved item instead of the response's last update
			 */
			if(Properties.isEnterpriseBehaviour() && 
				(RenleNixStateMachine.getStorageAccessData()!=null)){
				// The items are parsed only to read the timestamp of the first one. If the list is
				// empty, the response's last update stays.
				ArrayList<CloudItemDataSt> items = CloudItemsParser.ParseItems(cloudInfoR.getCloudItemsJSon());
				if(items.size()>0) {
					long newestRetrievedTimestamp = Long.parseLong(items.get(0).getItemTimeStamp());
					lastUpdateInRequestedRange = newestRetrievedTimestamp;
				}
			}
			
			// The log treats -1 from the stored time as a read failure, and the case returns 7
			// without storing.
			long lastUpdatedInDB = m_dataBase.getCloudLastUpdateTime(sbCode, itemsType);
			
			if(lastUpdatedInDB == -1) {
				LogError("[UpdateDataBaseWithEvent] could not get last update time for sbCode "+ sbCode+" and itemsType "+itemsType, 3);
				return 7;
			}
			
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_CLOUD_INFO_R, sbCode: "+ sbCode+", itemsType: "+itemsType+", lastUpdate: "+lastUpdateInRequestedRange+", lastUpdatedInDB: "+lastUpdatedInDB);
			ServiceUtils.LogDebugChunky("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_CLOUD_INFO_R, sbCode: "+"itemsData: "+itemsData);
			
			boolean bUpdated = false;
			// Items are stored only when the new timestamp is strictly newer than the stored one.
			// With stored 1000 and a response of 1000, the data is left as is and 7 is returned.
			if(lastUpdateInRequestedRange > lastUpdatedInDB)
				bUpdated = m_dataBase.updateCloudInfo(sbCode, itemsType, itemsData, lastUpdateInRequestedRange);
			
			if(bUpdated){
				return 0;
			}else{
				return 7;
			}
		
		
			/*
			 * Only the info of the discover tag is stored
			 */
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R:
			CApiGetDiscoverInfo_R discoverEvR = (CApiGetDiscoverInfo_R) apiEvent;
			// The tag comparison ignores case. The raw response is stored with the current time as
			// its update time, which getLastDiscoverUpdateTime later reads.
			if(discoverEvR.GetTag().equalsIgnoreCase(RenlenixConstants.DISCOVER_TAG.name)){
				m_dataBase.updateDiscoverInfo(discoverEvR.m_rawData, System.currentTimeMillis());
				
			}
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK:
			CApiUploadEmailBook event = (CApiUploadEmailBook) apiEvent;
			// An email book upload is kept as a pending event keyed by the book id until
			// UPLOAD_EMAIL_BOOK_R deletes it; GetUnsentEvents resends any that remain.
			if (event.getAddToPendingRequests())
				m_dataBase.insertPendingEvent(event, event.getEmailBookId());
			return 0;
		
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R:
			CApiUploadEmailBook_R event1 = (CApiUploadEmailBook_R) apiEvent;
			m_dataBase.deletePendingEvent(CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK, event1.getEmailBookId());
			return 0;	
		case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_CHANGE_EMAIL_R");
			
			final CApiChangeEmail_R changeEmailR = (CApiChangeEmail_R) apiEvent;
			// A changed address replaces the stored credential email and resets the validated
			// flag. The same address, compared ignoring case, changes nothing.
			if(!changeEmailR.getRequestedEmail().equalsIgnoreCase(GetCredentials().email)){
				m_dataBase.setCredentialsUserEmail(changeEmailR.getRequestedEmail());
				setValidatedEmail(false);
			}
			
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPDATE_PASSWORD_R");
			
			final CApiUpdatePassword_R updatePwdR = (CApiUpdatePassword_R) apiEvent;
			m_dataBase.setCredentialsUserPasswordMD5(updatePwdR.getPasswordMD5());
			
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY:
			CApiNotifyChatActivity notifChatActivity = (CApiNotifyChatActivity)apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY at "+ notifChatActivity.getTimestamp());
			
			// Only chat activity of type R is saved as a pending event. GetUnsentEvents resends it
			// with a time offset, and the _R case deletes it by notification id.
			if(notifChatActivity.getActivityType().equalsIgnoreCase("R"))
				m_dataBase.insertPendingEvent(notifChatActivity, notifChatActivity.getNotificationId());
			
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R");
			
			final CApiNotifyChatActivity_R notifChatActivityR = (CApiNotifyChatActivity_R) apiEvent;
			m_dataBase.deletePendingEvent(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, notifChatActivityR.GetNotificationId());
			
			break;
			
		default:
			// Unlisted event types are only logged and still return 0.
			LogWarning("[UpdateDataBaseWithEvent] Case not implemented yet for this event:"+apiEvent.GetStrEventType());
			break;
		}
		return 0;
	}

	/**
	 * Loads the current muted set through ProcessSettings, adds or removes the SBCode, and writes
	 * the resulting JSON back to the user settings.
	 */
	public void updateSBCodeMutedSetting(String sbcode, boolean muted) {
		ProcessSettings settings = new ProcessSettings(m_dataBase);
		if (muted)
			settings.muteSBCode(sbcode);
		else
			settings.unmuteSBCode(sbcode);
		if (m_dataBase != null)
			m_dataBase.UpdateMutedSBCodeSettingsJSon(settings.getMutedSBCodes());
	}

	/**
	 * Parses one news feed item, filters it, stores it, then updates the unread count, watch
	 * status and the feed's last timestamp. Comments and likes by the own account, status updates
	 * from any account but one fixed SBCode, and types outside the accepted list are dropped
	 * before storing. A parse failure is only logged.
	 */
	private void InsertNewsfeedItem(String nfItemJSONString) {
		// parse newsfeed item
		NFItem item = null;
		try{
			item = NFParser.ParseItem(nfItemJSONString);
		}catch(RenleNixException ex){
			ex.printStackTrace();
		}
		if (item != null) {
			LogDebug("[InsertNewsfeedItem] Parsed newsfeed item, type: " + item.GetType() + ", key: " + item.GetKey() + ", timestamp: " + item.GetTimestamp());
			
			// if newsfeed item type is comment
			if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_COMMENT) {
				// get last comment 
				NFItemComment itemComment = (NFItemComment) item;
				if ((itemComment.GetComments() != null) && (itemComment.GetComments().size() > 0)) {
					SBMessageCommentObjectSt dataComment= itemComment.GetComments().get(0);
					// The own SBCode is reloaded when empty so that the own-comment check compares
					// against a loaded value.
					if(RenleNixDataBaseApi.OwnSBCode.length() == 0)
						m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
					if ((dataComment.GetFromUserData() != null) && dataComment.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode)) {
						// if it's me who inserted the comment in this newsfeed item, do not insert it !!
						return;
					}
				}
			} else if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_LIKE) {
				// if newsfeed item type is like (thumb up)
				NFItemLike itemLike = (NFItemLike) item;
				if ((itemLike.GetFromUserData() != null) && itemLike.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode)) {
					// if it's me who inserted the like in this newsfeed item, do not insert it !!
					return;
				}
			} else if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_STATUS_UPDATE) {
				NFItemStatusUpdate itemStatusUpdate = (NFItemStatusUpdate) item;
				// Status updates are kept only when their author is the one fixed SBCode compared
				// here, or when the item carries no author.
				if ((itemStatusUpdate.GetFromUserData() != null) && !itemStatusUpdate.GetFromUserData().GetUserSBCode().equals("E6USYTF")) {
					// if it's NOT the official account who inserted the newsfeed item, do not insert it !!
					return;
				}
			} else 
				if ((item.GetType() != NFItemTypes.NF_ITEM_TYPE_PROFILE_PIC_CHANGE) && (item.GetType() != NFItemTypes.NF_ITEM_TYPE_COMMENT) && (item.GetType() != NFItemTypes.NF_ITEM_TYPE_VOTE) && (item.GetType() != NFItemTypes.NF_ITEM_TYPE_LIKE) && (item.GetType() != NFItemTypes.NF_ITEM_TYPE_FRIENDSHIP) && (item.GetType() != NFItemTypes.NF_ITEM_TYPE_STATUS_UPDATE))
					return; // for now we only accept these item types
			// notify only items that are not already notified
			boolean bNotifyFeed = !m_dataBase.GetNewsfeedItemNotified(item.GetKey());
			// An item already marked notified is stored with notified -1 and does not raise the
			// unread count. A timestamp that does not parse as a long throws out of this method.
			if (InsertNewsfeedItem(item.GetKey(), item.GetType(), Long.valueOf(item.GetTimestamp()).longValue(), nfItemJSONString, (bNotifyFeed ? 1 : -1))) {
			
				// Notifications, the unread increase and friendship contact updates happen only
				// while the news feed chat is not the one on screen.
				if (!m_currChatSBCode.equalsIgnoreCase(RenleNixDataBaseApi.NewsfeedChatSBCode)) {
					
					if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_COMMENT) {
						// if it's a comment, our notification is the last comment text and who said it
						NFItemComment itemComment = (NFItemComment) item;
						if ((itemComment.GetComments() != null) && (itemComment.GetComments().size() > 0)) {
							SBMessageCommentObjectSt dataComment= itemComment.GetComments().get(0);
							if(RenleNixDataBaseApi.OwnSBCode.length() == 0)
								m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
							if ((dataComment.GetFromUserData() != null) && dataComment.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode))
								bNotifyFeed = false;
							else {
								// A group comment notification needs the message's group SBCode
								// and the item's author; without either, nothing is notified,
								// though the unread count may still rise.
								if ((itemComment.GetMessageData() != null) && (itemComment.GetMessageData().GetGroupSBCode() != null) && (itemComment.GetFromUserData() != null))
									m_notificator.notifyOfNewGroupChatMessageComment(itemComment.GetMessageData().GetGroupSBCode(), itemComment.GetFromUserData().GetUserSBCode(), dataComment.GetCommentText(), dataComment.GetFromUserData().GetUserName(), "G", itemComment.GetMessageData().GetMessageId());
							}
						}
					} else if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_LIKE) {
						// if it's my own like, we don't notify it
						NFItemLike itemLike = (NFItemLike) item;
						if ((itemLike.GetFromUserData() != null) && itemLike.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode))
							bNotifyFeed = false;
					} else if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_STATUS_UPDATE) {
						NFItemStatusUpdate itemStatusUpdate = (NFItemStatusUpdate) item;
						if ((itemStatusUpdate.GetFromUserData() != null) && !itemStatusUpdate.GetFromUserData().GetUserSBCode().equals("E6USYTF"))
							bNotifyFeed = false;
					} else if (item.GetType() == NFItemTypes.NF_ITEM_TYPE_FRIENDSHIP) { // newsfeed item which refreshes new user data in the database
						// A friendship item stores its user as a type 1 contact, overwriting any
						// existing data, including company fields.
						NFItemFrienship friendShipItem = (NFItemFrienship) item;
						if (friendShipItem.GetFromUserData() != null) {
							String userSBCode = friendShipItem.GetFromUserData().GetUserSBCode();
							
							boolean bRet = m_dataBase.InsertContact(userSBCode, friendShipItem.GetFromUserData().GetUserName(),  
									friendShipItem.GetFromUserData().GetUserLastName(), friendShipItem.GetFromUserData().GetUserGender(), 
									friendShipItem.GetFromUserData().GetUserProfilePicMD5(),
									friendShipItem.GetFromUserData().GetUserRating(), 1, "", 
									friendShipItem.GetFromUserData().GetUserAbout(), true, friendShipItem.GetFromUserData().GetUserCompanyName(),
									friendShipItem.GetFromUserData().GetUserCompanyId(), friendShipItem.GetFromUserData().GetUserCompanyVisualId());					
							LogDebug("[InsertNewsfeedItem] insert contact result: " + bRet);
						}
					} else if ((item.GetType() == NFItemTypes.NF_ITEM_TYPE_KICK_BAN) || (item.GetType() == NFItemTypes.NF_ITEM_TYPE_USER_JOINED_GROUP) || (item.GetType() == NFItemTypes.NF_ITEM_TYPE_USER_LEFT_GROUP))
						bNotifyFeed = false; // don't notify any of these message types ...
					// Only the conversation's unread count is raised, by one per accepted item.
					if (bNotifyFeed) {
						// for now we update only the conversation unread messages so that they appear in red
						m_dataBase.nfIncreaseConversationUnreadMsgs(1);
					}
				}
				// update the watch status of this item's message
				setNewsfeedItemWatchStatus(item);
			}
			
			// we update current last msg timestamp if current message item is newer
			UpdateNFLastMsgTimestampIfNecessary(item.GetTimestamp());
		} else
			LogDebug("[InsertNewsfeedItem] Error parsing newsfeed item (" + nfItemJSONString + ")");
	}
	
	/**
	 * Gives the message behind a comment, like or status update item a watch status only if it has
	 * none yet (-1). Comments and likes set watching, while a status update sets watching only
	 * when the own account posted it. Other item types are left alone.
	 */
	private void setNewsfeedItemWatchStatus(NFItem item) {
		if (item != null) {
			SBMessageDataSt msgData = null;
			boolean bSetWatchStatus = true; // by default watching
			switch (item.GetType()) {
			case NFItemTypes.NF_ITEM_TYPE_COMMENT:
				// define watch status to comment
				msgData = ((NFItemComment)item).GetMessageData();
				break;
			case NFItemTypes.NF_ITEM_TYPE_LIKE:
				// define watch status to like
				msgData = ((NFItemLike)item).GetMessageData();
				break;
			case NFItemTypes.NF_ITEM_TYPE_STATUS_UPDATE:
				// update the message data watch status to watching or not watching depending if I have posted the status or not
				msgData = ((NFItemStatusUpdate)item).GetMessageData();
				UserSimpleProfileDataSt simpleProfile = ((NFItemStatusUpdate)item).GetFromUserData();
				if ((simpleProfile == null) || !simpleProfile.GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode))
					bSetWatchStatus = false;
				break;
			default:
				bSetWatchStatus = false;
				break;
			}
			if (msgData != null) {
				// define watch status of this message if it has none yet
				String messageId = msgData.GetMessageId();
				if (m_dataBase.GetMessageWatchStatus(messageId) == -1) {
					if (bSetWatchStatus)
						m_dataBase.SetMessageWatchStatusToWatching(messageId);
					else
						m_dataBase.SetMessageWatchStatusToNotWatching(messageId);
				}
			}
		}
	}
	
	/**
	 * Moves the feed's last received date forward only. With a stored 2000, an item at 2500 stores
	 * 2500 and an item at 1500 leaves 2000. A non-numeric timestamp throws NumberFormatException.
	 */
	private void UpdateNFLastMsgTimestampIfNecessary(String itemTimestamp) {
		long lTmimestamp = Long.parseLong(itemTimestamp);
		long dblTimestamp = nfGetLastRecvMsgDate();
		LogDebug("[UpdateNFLastMsgTimestampIfNecessary] Newsfeed item timestamps: lTmimestamp: " + lTmimestamp + " vs dblTimestamp: " + dblTimestamp);
		if (lTmimestamp > dblTimestamp) {
			LogDebug("[UpdateNFLastMsgTimestampIfNecessary] Newsfeed item is newer, updating timestamp...");
			nfUpdateLastRecvMsgDate(lTmimestamp);
		} else
			LogDebug("[UpdateNFLastMsgTimestampIfNecessary] Newsfeed item is older, dont update timestamp");
	}

	/**
	 * Stores a spot message that the server reports as sent by the own account, as an own type 3
	 * row. The row carries the server message id and unique id, no attachment list, and the text
	 * as preview. It returns 3 when the insert fails, and otherwise 0 with the row id on the
	 * event.
	 */
	public int insertSpotOwnMessageData(CApiEvent evData) {
		CApiSpotMessageData data = (CApiSpotMessageData)evData;
		Uri insertUri = m_dataBase.InsertConversationMyMessage(RenleNixDataBaseApi.OwnSBCode, data.GetSpotSBCode(), data.GetMessageText(),
				data.GetSBMMetadata(), data.GetMessageId(), data.GetUniqueId(), Long.parseLong(data.GetMessageDate()), 3, null, false, getAttachmentPreviewData(data.GetAttachmentsData()), true, true, data.GetMessageText(), true);
		if(insertUri == null){
			return 3;
		}
		String ID = insertUri.getPathSegments().get(1);
		evData.SetDataBaseId(Long.valueOf(ID));
		return 0;
	}
	
	/**
	 * Stores a spot message from another member. An unknown spot triggers a profile request, and
	 * the sender is upserted as a contact of type -1 with its picture md5 checked. The row is read
	 * when the spot is the open chat. On success a changed picture is refreshed, and the
	 * new-message notice fires only for a known spot; an unknown one returns 7.
	 */
	public int insertSpotMessageData(CApiEvent evData, boolean updateLastRecvMsgDateSetting) {
		CApiSpotMessageData data = (CApiSpotMessageData)evData;
		String senderSBCode = data.GetSpotSBCode();
		final int dataType = 3;
		String currSBCode = m_currChatSBCode;
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA, sbcode: " + senderSBCode);
		boolean bRetrievingProfile = false;
		int readState = 1;
		if (currSBCode.equals(senderSBCode))
			readState = 0;
		// Retrieve profile
		if (!m_dataBase.existGS(senderSBCode)) {
			m_observer.GetProfileForUpdate(senderSBCode);
			bRetrievingProfile = true;
		}

		// Update user profile
		m_dataBase.InsertContact(data.GetUserSBCode(), data.GetUserName(), data.GetUserLastname(), 
				data.GetGender(), data.GetProfilePicMd5(), data.GetUserRating(), -1, "", 
				null, true, null, null, null);

		// Check whether the profile picture md5 changed
		boolean bIsProfilePicEqual = m_dataBase.checkAndUpdateProfilePicMd5(data.GetUserSBCode(), data.GetProfilePicMd5());
		
		// Get attachments list
		ArrayList<String> alAttStrings = data.GetAttachments();

		ArrayList<AttachmentSt> alAtt = new ArrayList<AttachmentSt>();
		// Only the first attachment's md5 is kept, under a placeholder name, so the row records at
		// most one attachment entry.
		if (alAttStrings.size() > 0)
			alAtt.add(new AttachmentSt("...", alAttStrings.get(0), 0));
		String attachmentsData = getAttachmentPreviewData(data.GetAttachmentsData());
		Uri uri = m_dataBase.InsertConversationMessage(data.GetUserSBCode(), senderSBCode, data.GetMessageText(),
				data.GetSBMMetadata(), Long.valueOf(data.GetMessageDate()).longValue(), 3, readState, dataType, data.GetMessageId(), data.GetUniqueId(), 0, alAtt, true, data.GetIsAMsgForward(), updateLastRecvMsgDateSetting, attachmentsData, false);
		if (uri != null) {
			// The chat's last message text comes from getMessageAttachmentText, so an empty text
			// shows the attachment description instead.
			m_dataBase.SetConversationLastMessageText(senderSBCode, getMessageAttachmentText(data.GetMessageText(), data.GetSBMMetadata()));
		}
		if (uri == null)
			return 7;
		else {
			// if profile picture is not the same, we notify (unicast, group or spot ...) so that it is refreshed ...
			if (!bIsProfilePicEqual) {
				CApiRefreshUnknownContactData data1 = new CApiRefreshUnknownContactData();
				data1.SetSBCode(data.GetUserSBCode());
				data1.SetPicMd5(data.GetProfilePicMd5());
				m_notificator.notifyServiceNotification(data1);
			}
			if (bRetrievingProfile)
				return 7;
			else {
				m_notificator.notifyOfNewGroupChatMessage(senderSBCode, data.GetUserSBCode(), data.GetMessageText(), "S");
			}
			return 0;
		}
	}

	/**
	 * Same as insertSpotOwnMessageData but for a group, stored as type 2 under the group's SBCode.
	 */
	public int insertGroupOwnMessageData(CApiEvent evData) {
		CApiGroupMessageData data = (CApiGroupMessageData)evData;
		Uri insertUri = m_dataBase.InsertConversationMyMessage(RenleNixDataBaseApi.OwnSBCode, data.GetGroupSBCode(), data.GetMessageText(),
				data.GetSBMMetadata(), data.GetMessageId(), data.GetUniqueId(), Long.parseLong(data.GetMessageDate()), 2, null, false, getAttachmentPreviewData(data.GetAttachmentsData()), true, true, data.GetMessageText(), true);
		if(insertUri == null){
			return 3;
		}
		String ID = insertUri.getPathSegments().get(1);
		evData.SetDataBaseId(Long.valueOf(ID));
		return 0;
	}
	
	/**
	 * Mirrors insertSpotMessageData for groups, with message type 2, and also stores the sender's
	 * company name, id and visual id on the contact.
	 */
	public int insertGroupMessageData(CApiEvent evData, boolean updateLastRecvMsgDateSetting) {
		CApiGroupMessageData data = (CApiGroupMessageData)evData;
		String senderSBCode = data.GetGroupSBCode();
		final int dataType = 2;
		String currSBCode = m_currChatSBCode;
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA, sbcode: " + senderSBCode);
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA, sbcode: " + senderSBCode + " userSBCode: " + data.GetUserSBCode() + " userName: " + data.GetUserName() + " " + data.GetUserLastname() + " text: " + data.GetMessageText());

		boolean bRetrievingProfile = false;
		int readState = 1;
		if (currSBCode.equals(senderSBCode))
			readState = 0;
		// Retrieve profile
		if (!m_dataBase.existGS(senderSBCode)) {
			m_observer.GetProfileForUpdate(senderSBCode);
			bRetrievingProfile = true;
		}
		
		// Update user profile
		String userSBCode = data.GetUserSBCode();
		m_dataBase.InsertContact(userSBCode, data.GetUserName(), data.GetUserLastname(), data.GetGender(), 
				data.GetProfilePicMd5(), data.GetUserRating(), -1, "", 
				null, true, data.GetCompanyName(), data.GetCompanyId(), data.GetCompanyVisualId());

		// Check whether the profile picture md5 changed
		boolean bIsProfilePicEqual = m_dataBase.checkAndUpdateProfilePicMd5(userSBCode, data.GetProfilePicMd5());
		
		// Get attachments list
		ArrayList<String> alAttStrings = data.GetAttachments();
		// for now we only save one of all attachments md5
		ArrayList<AttachmentSt> alAtt = new ArrayList<AttachmentSt>();
		if (alAttStrings.size() > 0)
			alAtt.add(new AttachmentSt("...", alAttStrings.get(0), 0));
		String attachmentsData = getAttachmentPreviewData(data.GetAttachmentsData());
		
		Uri uri = m_dataBase.InsertConversationMessage(userSBCode, senderSBCode, data.GetMessageText(),
				data.GetSBMMetadata(), Long.valueOf(data.GetMessageDate()).longValue(), 3, readState, dataType, data.GetMessageId(), data.GetUniqueId(), 0,  alAtt, true, data.GetIsAMsgForward(), updateLastRecvMsgDateSetting, attachmentsData, false);
		if (uri != null) {
			m_dataBase.SetConversationLastMessageText(senderSBCode, getMessageAttachmentText(data.GetMessageText(), data.GetSBMMetadata()));
		}
		if (uri == null){
			return 7;
		} else {
			// if profile picture is not the same, we notify (unicast, group or spot ...) so that it is refreshed ...
			if (!bIsProfilePicEqual) {
				CApiRefreshUnknownContactData data1 = new CApiRefreshUnknownContactData();
				data1.SetSBCode(data.GetUserSBCode());
				data1.SetPicMd5(data.GetProfilePicMd5());
				m_notificator.notifyServiceNotification(data1);
			}
			if (bRetrievingProfile)
				return 7;
			else {
				m_notificator.notifyOfNewGroupChatMessage(senderSBCode, data.GetUserSBCode(), data.GetMessageText(), "G");
			}
			return 0;
		}
	}

	/**
	 * Stores a unicast message the own account sent, keyed by the recipient from GettoSBCode, as
	 * an own type 1 row. It returns 3 if the insert fails, and otherwise 0 with the row id on the
	 * event.
	 */
	public int insertUnicastOwnMessageData(CApiEvent evData) {
		CApiUnicastMessageData data = (CApiUnicastMessageData)evData;
		Uri insertUri = m_dataBase.InsertConversationMyMessage(RenleNixDataBaseApi.OwnSBCode, data.GettoSBCode(), data.GetMessageText(),
				data.GetSBMMetadata(), data.GetMessageId(), data.GetUniqueId(), Long.parseLong(data.GetMessageDate()), 1, null, false, getAttachmentPreviewData(data.GetAttachmentsData()), true, true, data.GetMessageText(), true);
		if(insertUri == null){
			return 3;
		}
		String ID = insertUri.getPathSegments().get(1);
		evData.SetDataBaseId(Long.valueOf(ID));
		return 0;
	}
 
	/**
	 * Inserts a unicast message data in the database. It updates basic user
	 * data when needed. It also updates the chat last message text.
	 * 
	 * @param apiEvent
	 *            Unicast message data event. It gets from the api.
	 * @return message insertion state
	 */
	public int insertUnicastMessageData(final CApiEvent apiEvent,boolean bUpdateLastRecvMsgDate) {
		// The sender's SBCode is both the message owner and the chat key.
		final CApiUnicastMessageData unicastMsgDataEv = (CApiUnicastMessageData) apiEvent;
		final String eventChatSBCode  = unicastMsgDataEv.GetFromSBCode();
		final String currentChatSBCode = this.m_currChatSBCode;
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, sbcode: "+ eventChatSBCode);
		final int messageType = 1;
		final int readState  = currentChatSBCode.equals(eventChatSBCode)? 0 : 1;
		final ArrayList<String> attachmentListHex = unicastMsgDataEv.GetAttachments();
		final ArrayList<AttachmentSt> attachmentsInfo = new ArrayList<AttachmentSt>();
		if (attachmentListHex.size() > 0) {
			attachmentsInfo.add(new AttachmentSt("...", attachmentListHex.get(0), 0));
		}
		String attachmentPreviewData = getAttachmentPreviewData(unicastMsgDataEv.GetAttachmentsData());
		final long messageCreatedDate = Long.valueOf(unicastMsgDataEv.GetMessageDate()).longValue();
		Uri insertionResult = m_dataBase.InsertConversationMessage(
				eventChatSBCode, eventChatSBCode,
				unicastMsgDataEv.GetMessageText(),
				unicastMsgDataEv.GetSBMMetadata(),
				messageCreatedDate, 3,
				readState, messageType, unicastMsgDataEv.GetMessageId(),
				unicastMsgDataEv.GetUniqueId(), 0, attachmentsInfo, true,
				unicastMsgDataEv.GetIsAMsgForward(),
				bUpdateLastRecvMsgDate, attachmentPreviewData, false);
		if(insertionResult!=null){
			m_dataBase.SetConversationLastMessageText(eventChatSBCode,getMessageAttachmentText(unicastMsgDataEv.GetMessageText(),unicastMsgDataEv.GetSBMMetadata()));
		}
			
		if (insertionResult == null)
			return 7;
		
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, checking contact");
		// A stored message from someone who is not a friend requests their profile and returns 7
		// without notifying.
		if (!m_dataBase.isFriend(eventChatSBCode)) {
			m_observer.GetProfileForUpdate(eventChatSBCode);
			return 7;
		} else {
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, update rating");
			// The rating arrives as text; a value that does not parse is ignored and the stored
			// rating kept.
			try {
				final Double rating = Double.valueOf(unicastMsgDataEv
						.GetUserRating());
				m_dataBase.UpdateRating(eventChatSBCode, rating);
			} catch (Exception ex) { }
			
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, notifying");
			m_notificator.notifyOfNewContactMessage(eventChatSBCode,unicastMsgDataEv.GetMessageText());
			 
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, done");
			return 0;
		}
	}

 
	 
	/**
	 * Writes each message's comment count from a JSON object that maps message id to a count
	 * string, flagging unread comments (1). The value returned is the update count for the last
	 * key visited, not a sum, so an empty object gives 0. A non-numeric count throws out to the
	 * caller.
	 */
	private int ProcessCommentList(JSONObject jsonMap) throws JSONException{
		int numCommentsUpdated = 0;
		Iterator<String > nameItr = jsonMap.keys();
			LogDebug("[ProcessCommentList] number of elements: "+jsonMap.length());
			while(nameItr.hasNext()) {
			    String key = nameItr.next();
			    int numComments = Integer.valueOf(jsonMap.getString(key));
			    LogDebug("[ProcessCommentList] Message "+key+" has "+numComments+" comments");
			    numCommentsUpdated =  m_dataBase.setConversationMsgComments(key, numComments, 1);
			    LogDebug("[ProcessCommentList] comments updated in "+numCommentsUpdated+" messages");
			}
		  return numCommentsUpdated;		
	}
	
	
	/**
	 * Inserts a message list from a get_messages_since request. This function
	 * handles all types of messages, but normally there is one chat and one
	 * message type in the list, since that is a typical response for a
	 * get_message_since request. This is not the case for get speedup,
	 * special cases should be handled.
	 * 
	 * It also validates the need to change the chatSB in use and updates the
	 * chatSB last message date and number of unread messages.
	 * 
	 * For groups and special chats, this function does not checks for message
	 * consistency. It starts the agenda refresh when the group contact is not
	 * stored.
	 * 
	 * @param messageDataList
	 *            Message list, obtained from the get_messages_since response.
	 * 			  The caller should verified that the messages from the list are not older 
	 * 			  than the messages already stored in dataBase. Some responses could contain
	 * 			  already stored messages.	
	 * @param idxToStart
	 *            Defines the index at the list to start processing
	 * @param chatSBCode
	 *            Chat to which the messages from the list belong
	 * @param bExistGap
	 *            Flag to indicate that the message list does not contain all
	 *            message pending from the chatSB. Messages before and after must
	 *            not be marked as gap even if the are consecutive.
	 * @param requestDate
	 *            Date send in the request. Used to validate gaps against the
	 *            lower date.
	 * @param bNotifyOnDB
	 *            Specify if the insertion should call notify DB change
	 * @param bMarkAsRead
	 *            Specify if all processed messages must be marked as read.
	 * @param bStatusBarNotification
	 *            Specify if the status bar notification should occur.
	 * @return Number of messages inserted in DB
	 */
	private int ProcessMessageList(final ArrayList<MessagesSinceDataSt> messageDataList,
				int idxToStart, final String chatSBCode, 
				final boolean  bExistGap,
				final long requestDate,
				final boolean bNotifyOnDB,
				boolean bMarkAsRead,
				final boolean bStatusBarNotification) {
		int numMessagesInserted  = 0;
		// An empty list or a null chat returns 0 before the database is touched.
		if (messageDataList.size() == 0)
			return numMessagesInserted;

		if (chatSBCode == null ) {
			LogError("[ProcessMessageList]  Empty chatSBCode! exiting!",3);
			return numMessagesInserted;
		}

		// Only the message at idxToStart decides the chat kind; the loop below still covers the
		// whole list. Types 1 and 6 are checked against friends, and 2 and 3 against stored
		// groups/spots. An unknown chat triggers a profile request and later suppresses status bar
		// notifications.
		MessagesSinceDataSt currMsgDataSt = messageDataList.get(idxToStart);
		int messageType   				  = currMsgDataSt.GetMessageType();
		long  lastRecvMessageDate    	  = 0;
		boolean bFromCS                   = true;
		boolean bUnknownSocialEntity      = false; 
		switch (messageType) {
			case 1:
			case 6:
				bFromCS = false;
				bUnknownSocialEntity = m_dataBase.isFriend(chatSBCode)? false : true;
				if (bUnknownSocialEntity) {
					m_observer.GetProfileForUpdate(chatSBCode);
				}
				break;
			case 2:
			case 3:
				bUnknownSocialEntity = m_dataBase.existGS(chatSBCode)? false : true;
				if (bUnknownSocialEntity) {
					m_observer.GetProfileForUpdate(chatSBCode);
				}
				break;
		}
		//
		// First put all messages in a valid array
		// Some messages could discarded if they does not have
		// the correct type.
		//
		String firstMessageUniqueId = "";
		// The array has one slot per message plus one for the gap marker. Skipped type 5 messages
		// leave trailing slots null. For example, four messages with a gap and one status-feed
		// entry fill 4 of 5 slots.
		final ContentValues[] message_list  = new ContentValues[messageDataList.size() + (bExistGap ? 1 : 0)];
		final ArrayList<ContentValues>             contact_list      = new ArrayList<ContentValues>();
		final TreeMap<String,String>               profilePicToUpdateSbcodeList = new TreeMap<String,String>();
		int contentValueIdx							= 0;
		// The gap marker row has sub type 2, the request date as its date, the starting message's
		// type and an empty SBCode. Its unique id is remembered so the lone marker can be deleted
		// if no real message goes in.
		if (bExistGap) {
			ContentValues extraValues = new ContentValues();
			String ownSBCode = "";
			extraValues.put("tbRenleNixConversationMsgsChatId",-1);
			extraValues.put("tbRenleNixConversationMsgsSBCode",ownSBCode);
			extraValues.put("tbRenleNixConversationMsgsChatSBCode",chatSBCode);
			extraValues.put("tbRenleNixConversationMsgsCreatedDate",requestDate);
			extraValues.put("tbRenleNixConversationMsgsMessageType",currMsgDataSt.GetMessageType());
			extraValues.put("tbRenleNixConversationMsgsMessageId", Utils.GetMsgUniqueId());
			extraValues.put("tbRenleNixConversationMsgsRawMessageId", currMsgDataSt.GetMessageId());
			firstMessageUniqueId = Utils.GetMsgUniqueId();
			extraValues.put("tbRenleNixConversationMsgsUniqueId", firstMessageUniqueId);
			extraValues.put("tbRenleNixConversationMsgsMessageSubType", 2);
			extraValues.put("tbRenleNixConversationMsgsIsPending", 0);
			message_list[contentValueIdx++] = extraValues;
		}
		// Messages are stored as read when the caller asks or the chat is the open one; the
		// conditional makes this (bMarkAsRead || equal) ? true : false.
		bMarkAsRead = bMarkAsRead || this.m_currChatSBCode.equals(chatSBCode) ? true : false;
		String lastMessageText									= null;
		String lastMessageMetadata     						    = null;
		boolean bLaastProcessedMsgHasJustOIwnMessages   = true;
		int notOwnerMessages 								= 0;
		MessagesSinceDataSt lastProcessedMessage		= null;
		
		// Walks the list from last to first. When it ends, currMsgDataSt is element 0 and
		// lastMessageText belongs to the lowest-index non-type-5 message. lastProcessedMessage is
		// the first message not from the own account met in this walk.
		for ( int idx = messageDataList.size() - 1; idx >= 0; --idx ) {
			MessagesSinceDataSt messageSt1 = messageDataList.get(idx);
			currMsgDataSt = messageSt1;
			if (messageSt1.GetMessageType() == 5) {
				LogDebug("[ProcessMessageList] Skipping status feed: sbcode: " + messageSt1.GetFromSBCode() +", text: " +messageSt1.GetMessageText());
				continue;
			}

			final String fromSBCode1 = messageSt1.GetFromSBCode();
			m_dataBase.getContactData(fromSBCode1);
			final ContentValues contactValues = new ContentValues();
			contactValues.put("tbRenleNixContactsSBCode", fromSBCode1);
			contactValues.put("tbRenleNixContactsName",messageSt1.GetUserName());
			contactValues.put("tbRenleNixContactsLastName",messageSt1.GetUserLastName());
			contactValues.put("tbRenleNixContactsGender",messageSt1.GetUserGender());
			// Senders in chats other than types 1 and 6 are written as type 3 contacts, and
			// senders in one-to-one chats as type 1. All are upserted in one bulk call after the
			// loop.
			if (bFromCS)
				contactValues.put("tbRenleNixContactsContactType",3);
			else {
				contactValues.put("tbRenleNixContactsContactType",1);
				LogWarning("[ProcessMessageList] user with sbcode " + fromSBCode1+ " not loaded, but friend?");
			}

			contactValues.put("tbRenleNixContactsRating",messageSt1.GetUserRating());
			contactValues.put("tbSpotBrosContactsProfilePicMd5",messageSt1.GetUserProfilePicMD5());
			String userCompanyName = messageSt1.GetUserCompanyName();
			String userCompanyId = messageSt1.GetUserCompanyId();
			String userCompanyVisualId = messageSt1.GetUserCompanyVisualId();
			// Company fields are added only when present, so a null value does not overwrite what
			// is stored.
			if (userCompanyName != null)
				contactValues.put("tbRenleNixContactsCompanyName", userCompanyName);
			if (userCompanyId != null)
				contactValues.put("tbRenleNixContactsCompanyId", userCompanyId);
			if (userCompanyVisualId != null)
				contactValues.put("tbRenleNixContactsCompanyVisualId", userCompanyVisualId);
			contact_list.add(contactValues);
			
			boolean bProfilePicUpToDate = m_dataBase.checkAndUpdateProfilePicMd5(messageSt1.GetFromSBCode(),messageSt1.GetUserProfilePicMD5());
			if (!bProfilePicUpToDate)
				profilePicToUpdateSbcodeList.put(messageSt1.GetFromSBCode(), messageSt1.GetUserProfilePicMD5());
			
			// lastRecvMessageDate tracks the newest date in the batch whatever the list order;
			// dates 300, 900 and 600 leave 900.
			long    messageCreatedDate     = Long.valueOf(messageSt1.GetMessageDate());
			if (messageCreatedDate > lastRecvMessageDate) {
				lastRecvMessageDate          = messageCreatedDate;
			}
			boolean bOwnerMessage          = false;
			// The own SBCode is reloaded when empty so that own messages are recognized.
			if (RenleNixDataBaseApi.OwnSBCode.length() == 0)
				m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
			
			if (fromSBCode1.equals(RenleNixDataBaseApi.OwnSBCode))
				bOwnerMessage = true;
			
			// Messages from others are counted for the not-own unread counter. The first one met
			// is remembered as the message to notify about.
			if (!bOwnerMessage) {
				if (bLaastProcessedMsgHasJustOIwnMessages){
					bLaastProcessedMsgHasJustOIwnMessages = false;
					lastProcessedMessage = messageSt1;
				}
				notOwnerMessages++;
			}
			final ArrayList<String>     attachmentListHex = messageSt1.GetAttachments();
			final ArrayList<AttachmentSt>  attachmentsInfo  = new ArrayList<AttachmentSt>();
			if (attachmentListHex.size() > 0) {
				attachmentsInfo.add(new AttachmentSt("...", attachmentListHex.get(0), 0));
			}
			lastMessageText     = messageSt1.GetMessageText();
			lastMessageMetadata = messageSt1.GetSBMMetadata();

			final ContentValues messageValues = new ContentValues();
			messageValues.put("tbRenleNixConversationMsgsChatId",-1);
			messageValues.put("tbRenleNixConversationMsgsSBCode",fromSBCode1);
			messageValues.put("tbRenleNixConversationMsgsChatSBCode",chatSBCode);
			messageValues.put("tbRenleNixConversationMsgsMessage",messageSt1.GetMessageText());
			messageValues.put("tbRenleNixConversationMsgsCreatedDate",messageCreatedDate);
			// Own messages are stored with status 2 and attach status 0, and everyone else's with
			// status 3 and attach status 2.
			if (bOwnerMessage) {
				messageValues.put("tbRenleNixConversationMsgsStatus", 2);
				messageValues.put("tbRenleNixConversationMsgsAttachStatus", 0);
			} else {
				messageValues.put("tbRenleNixConversationMsgsStatus", 3);
				messageValues.put("tbRenleNixConversationMsgsAttachStatus", 2);
			}

			// Read is 0 and unread is 1, matching the read states used by the ping and message
			// cases.
			if (bMarkAsRead)
				messageValues.put("tbRenleNixConversationMsgsRead",0);
			else
				messageValues.put("tbRenleNixConversationMsgsRead",1);
			messageValues.put("tbRenleNixConversationMsgsMessageType",messageSt1.GetMessageType());
			messageValues.put("tbRenleNixConversationMsgsOwnMessage",bOwnerMessage ? 1 : 0);
			messageValues.put("tbRenleNixConversationMsgsAttachNum",attachmentsInfo.size());
			String msgId = messageSt1.GetMessageId();
			// Forwarded messages store their id with the forward marker added, matching ids
			// written by the forward response case, while the raw column keeps the server id.
			if( messageSt1.GetMessageFwd()){
				msgId = CommonUtils.AddForwardString(msgId);
			}
			messageValues.put("tbRenleNixConversationMsgsMessageId",msgId);
			messageValues.put("tbRenleNixConversationMsgsRawMessageId", messageSt1.GetMessageId());
			messageValues.put("tbRenleNixConversationMsgsUniqueId", messageSt1.GetUniqueId());
			messageValues.put("tbRenleNixConversationMsgsMessageSubType", 0);
			messageValues.put("tbRenleNixConversationsExtraOne",messageSt1.GetMessageFwd() == true ? 1 : 0);
			messageValues.put("tbRenleNixConversationMsgsIsPending",0);
			messageValues.put("tbRenleNixConversationMsgsReshoutBsl", "");
			messageValues.put("tbRenleNixConversationMsgsReshoutReshouter", "");
			messageValues.put("tbRenleNixConversationsExtraTwo", messageSt1.GetSBMMetadata());
			messageValues.put("tbRenleNixConversationMsgsCommentNumber", 0);
			messageValues.put("tbRenleNixConversationMsgsHasUnreadComments",0);
			
			String attachDataPreview = getAttachmentPreviewData(messageSt1.GetAttachmentsData());
			messageValues.put("AttachmentPreviewData", attachDataPreview);
			message_list[contentValueIdx++] = messageValues;
		}
		// The loop ends on the first message of the list, whose type decides the conversation type
		messageType = currMsgDataSt.GetMessageType();
		final ContentValues[] contactArray = new ContentValues[contact_list.size()];
		contact_list.toArray(contactArray);
		// Contacts are upserted before messages, with one row per processed message, so a sender
		// seen twice gives two rows in the bulk call.
		m_dataBase.bulkUpdateInsert(RenleNixDataBaseUtils.ContactsTableDefinitions.CONTENT_URI,contactArray);
		// The transaction reports how many rows went in, the gap marker included.
		numMessagesInserted           = m_dataBase.InsertConversationMessagesInTransaction(chatSBCode,message_list,bNotifyOnDB);
		// The gap marker is taken off the count, with the count floored at 0. If no real message
		// went in, the marker is deleted again by its unique id; 3 rows inserted with a gap gives
		// 2.
		if (bExistGap) {
			numMessagesInserted--;
			if (numMessagesInserted < 0)
				numMessagesInserted  = 0;
			if (numMessagesInserted == 0)
				m_dataBase.DeleteConversationMsgByUniqueId(firstMessageUniqueId);
		}
	
		int   conversationInUse   = -666;
		String conversationType    = null;
		// The conversation is set in use only when something was inserted.
		if (numMessagesInserted > 0)
			conversationInUse = 1;

		// Types 1 and 6 give conversation type C, 2 gives G and 3 gives S; any other type leaves
		// it null.
		switch(messageType) {
			case 1:
			case 6:
				conversationType     = "C";
				break;
			case 2:
				conversationType = "G";
				break;
			case 3:
				conversationType  = "S";
				break;  
		}
		// With no dated message, or a request date of AVOID_REQUEST_DATE, no last date or text is
		// stored. Otherwise the observer gets the newest date, and the chat stores that date plus
		// one with the last text the loop handled, described from the attachment when blank.
		if (lastRecvMessageDate == 0 || requestDate == AVOID_REQUEST_DATE){
			m_dataBase.SetAvailableMessagesData(chatSBCode,0, 0, -666L,null,conversationInUse,conversationType);
		} else {
			m_observer.UpdateLastMsgDate(lastRecvMessageDate);
			m_dataBase.SetAvailableMessagesData(chatSBCode,0, 0,lastRecvMessageDate + 1, getMessageAttachmentText(lastMessageText,lastMessageMetadata), conversationInUse, conversationType);
		}
		
		// Unread counters rise only when messages are not stored as read. The total rises by the
		// rows inserted, and the not-own counter by every message from others processed, counted
		// before insertion.
		if ( numMessagesInserted > 0 && !bMarkAsRead)
			m_dataBase.IncreaseConversationUnreadMsgs(chatSBCode,numMessagesInserted);

		if ( notOwnerMessages > 0 && !bMarkAsRead){
			m_dataBase.increaseConversationUnreadNotOwnMsgs(chatSBCode,notOwnerMessages);
		}
		
		// Unknown chats, an empty result or a caller that disables status bar notices return here.
		if (bUnknownSocialEntity || numMessagesInserted <= 0 || !bStatusBarNotification)
			return numMessagesInserted;

		switch (messageType){
			case 1:
			case 6:
				// A one-to-one notice needs the observer or the reconnection setting to allow
				// download notifications, and at least one message from someone else.
				if ((m_observer.MustNotifyOnMessageDownload() || IsNotifyAtReconnectionEnabled()) && !bLaastProcessedMsgHasJustOIwnMessages )
					m_notificator.notifyOfNewContactMessage(chatSBCode,getMessageAttachmentText(lastProcessedMessage.GetMessageText(),lastProcessedMessage.GetSBMMetadata()));
				break;
			case 2:
			case 3:
				// Group and spot notices follow the same rule, labelled S for type 3 and G
				// otherwise, with the remembered sender and text.
				if ( (m_observer.MustNotifyOnMessageDownload() || IsNotifyAtReconnectionEnabled()) && !bLaastProcessedMsgHasJustOIwnMessages){
					String specialGroup = "G";
					if (messageType == 3)
						specialGroup = "S";
					m_notificator.notifyOfNewGroupChatMessage(chatSBCode,
														      lastProcessedMessage.GetFromSBCode(),
														      getMessageAttachmentText(lastProcessedMessage.GetMessageText(),lastProcessedMessage.GetSBMMetadata()),
														      specialGroup);
				}
				break;
		}
		return numMessagesInserted;
	}

    /**
     * Upserts the given users as type 1 contacts in one bulk call and returns extraSBCodes
     * extended with each quoted SBCode; extra 'A1' plus users X and Y gives 'A1','X','Y'. Each row
     * also stores a normalized name for searching. If any row changed, the service is asked to
     * refresh unknown contacts' pictures, and contacts are then flagged updated.
     */
    public String InsertContactInfo(
            ArrayList<UserSimpleProfileDataSt> contactDataStList,
            String extraSBCodes) {
        int modifiedContactNum;
        int idx;
        LogDebug("[InsertContactInfo] ");

        TreeMap<String, String> profilePicToUpdateSbcodeList = new TreeMap<String, String>();
        ContentValues values;
        int contentValueContactsIdx = 0;
        ContentValues[] contact_list = new ContentValues[contactDataStList
                .size()];
        String sbcodes = extraSBCodes;

        for (idx = 0; idx < contactDataStList.size(); ++idx) {
            // A comma is added only when the string already holds a code, so an empty extra list
            // does not start with a comma.
            if (sbcodes.length() > 0)
                sbcodes += ",";

            UserSimpleProfileDataSt contactDataSt = contactDataStList.get(idx);

            // Insert the contacts information
            values = new ContentValues();
            values.put("tbRenleNixContactsSBCode",
                    contactDataSt.GetUserSBCode());
            values.put("tbRenleNixContactsName",
                    contactDataSt.GetUserName());
            values.put("tbRenleNixContactsLastName",
                    contactDataSt.GetUserLastName());
            values.put("tbRenleNixContactsGender",
                    contactDataSt.GetUserGender());
            values.put("tbRenleNixContactsContactType",
                    1);
            values.put("tbRenleNixContactsRating",
                    contactDataSt.GetUserRating());
            values.put("tbSpotBrosContactsProfilePicMd5",
                    contactDataSt.GetUserProfilePicMD5());
            values.put("tbRenleNixContactsRating",
                    contactDataSt.GetUserRating());
            values.put("tbRenleNixContactsAboutMe",
                    contactDataSt.GetUserAbout());
            // the contact list loaders filter and sort on the normalized name
            values.put("tbRenleNixContactsSearchableNormalizedName",
                    com.renlenix.utils.SearchTextUtils.normalize(contactDataSt.GetUserName() + " " + contactDataSt.GetUserLastName()));
            values.put("tbRenleNixContactsCompanyName",
                    contactDataSt.GetUserCompanyName());
            values.put("tbRenleNixContactsCompanyId",
                    contactDataSt.GetUserCompanyId());
            values.put("tbRenleNixContactsCompanyVisualId",
                    contactDataSt.GetUserCompanyVisualId());
            
            contact_list[contentValueContactsIdx++] = values;

            // Check the profile pic md5 and update it in db
            if (!m_dataBase.checkAndUpdateProfilePicMd5(contactDataSt.GetUserSBCode(), contactDataSt.GetUserProfilePicMD5())) {
                // The checkAndUpdateProfilePicMd5 call also stores the new md5, since the bulk
                // rows carry it as well.
                profilePicToUpdateSbcodeList.put(
                        contactDataSt.GetUserSBCode(),
                        contactDataSt.GetUserProfilePicMD5());
            }
            // Add the sbcode to the list of sbcodes
            sbcodes += "'" + contactDataSt.GetUserSBCode() + "'";

        } // end for (contactData)

        // The number of rows the bulk call reports changed decides whether the picture refresh
        // below is sent.
        modifiedContactNum = m_dataBase.bulkUpdateInsert(
                RenleNixDataBaseUtils.ContactsTableDefinitions.CONTENT_URI, contact_list);

        if (modifiedContactNum > 0) {
            // Send a service notification message to download the profile pic
            // for unknown contacts
            CApiServiceNotification notificationData = new CApiServiceNotification();
            notificationData
                    .SetNotificationType(NotificationsDefinitions.ServiceNotificationType.RefreshAllUnknownContactsProfilePics
                            .ordinal());
            m_notificator.notifyServiceNotification(notificationData);
        }// end if

        // Update the list of the contacts to isUpdated
        SetContactsToUpdated();

        return sbcodes;
    }

    /**
     * Builds one row per group/spot, with the creation date set to now and a normalized name and
     * description for search. The rows are upserted in one bulk call, and the quoted SBCodes are
     * returned comma-separated for DeleteGroupsSpotsExcept. A failing entry is logged; its SBCode
     * is already in the returned list, and its slot stays null.
     */
    public String InsertGroupSpotInfo(
            ArrayList<GroupSpotDataSt> groupSpotDataSt) {
        int contentValueContactsIdx = 0;
        ContentValues[] groupSpot_list = new ContentValues[groupSpotDataSt
                .size()];
        String gsSBCodes = "";

        for (int idx = 0; idx < groupSpotDataSt.size(); ++idx) {
            GroupSpotDataSt groupSpotData = groupSpotDataSt.get(idx);
            try {
                if (gsSBCodes.length() != 0)
                    gsSBCodes += ",";

                gsSBCodes += "'" + groupSpotData.GetGSSBCode() + "'";

                ContentValues values = new ContentValues();
                values.put("tbRenleNixGroupSpotTableGSSBCode",
                        groupSpotData.GetGSSBCode());
                values.put("tbRenleNixGroupSpotTableGSCreatorSBCode",
                        groupSpotData.GetGSCreatorSBCode());
                values.put("tbRenleNixGroupSpotTableGSName",
                        groupSpotData.GetGSName());
                values.put("tbRenleNixGroupSpotTableGSDesc",
                        groupSpotData.GetGSDesc());
                values.put("tbRenleNixGroupSpotTableGSType",
                        groupSpotData.GetGSType());
                values.put("tbSpotBrosGroupSpotTableGSProfilePicMD5",
                        groupSpotData.GetProfilePicMd5());
                values.put("tbRenleNixGroupSpotTableGSCreationDate",
                        System.currentTimeMillis());
                values.put("tbRenleNixGroupSpotTableGSMode",
                        groupSpotData.GetGSMode());
                values.put("tbRenleNixGroupSpotTableGSScope",
                        groupSpotData.GetGSScope());
                // the group and spot list loaders filter and sort on the normalized name
                values.put("tbRenleNixGroupSpotTableGSSearchableNormalizedName",
                        com.renlenix.utils.SearchTextUtils.normalize(groupSpotData.GetGSName()));
                values.put("tbRenleNixGroupSpotTableGSSearchableNormalizedDescription",
                        com.renlenix.utils.SearchTextUtils.normalize(groupSpotData.GetGSDesc()));

                groupSpot_list[contentValueContactsIdx++] = values;
            } catch (Exception exception) {
                LogError(
                        "[UpdateDataBaseWithEvent] Couldn't insert the groupSpot, msg: "
                                + exception.getMessage() + ", locMsg: "
                                + exception.getLocalizedMessage(), 3);

            } // end catch
        } // end for( groupSpotData)

        m_dataBase.bulkUpdateInsert(RenleNixDataBaseUtils.GroupSpotTableDefinitions.CONTENT_URI,
                groupSpot_list);

        return gsSBCodes;
    }

    /**
     * Adapts an application record to a simple user profile with an empty last name and gender A,
     * so an application can be stored as a contact. It returns null if the profile constructor
     * throws.
     */
    private UserSimpleProfileDataSt UserSimpleProfileDataStWithApplicationDataSt(
            ApplicationDataSt applicationDataSt) {
        UserSimpleProfileDataSt simpleProfile = null;

        try {
            simpleProfile = new UserSimpleProfileDataSt(
                    applicationDataSt.GetAppSBCode(),
                    applicationDataSt.GetAppProfilePicMD5(),
                    applicationDataSt.GetAppName(), "", "A",
                    applicationDataSt.GetAppRating(),
                    applicationDataSt.GetAppDesc(), null, null, null);
        } catch (RenleNixException e) {
            e.printStackTrace();
        }
        return simpleProfile;
    }

    /**
     * Stores each application as a type 1 contact, one insert at a time with overwrite, and
     * returns their quoted SBCodes joined by commas, for example 'P1','P2'. Applications that
     * could not be converted are skipped and left out of the string.
     */
    public String InsertApplicationInfo(
            ArrayList<ApplicationDataSt> applicationDataStList) {
        LogDebug("[InsertApplicationInfo] ");

        String sbcodes = "";
        boolean first = true;
        for (int idx = 0; idx < applicationDataStList.size(); ++idx) {
            ApplicationDataSt applicationDataSt = applicationDataStList.get(idx);
            
            UserSimpleProfileDataSt contactDataSt = UserSimpleProfileDataStWithApplicationDataSt(applicationDataSt);

            // Store the application as a contact
            if (contactDataSt != null) {

                m_dataBase.InsertContact(contactDataSt.GetUserSBCode(),
                        contactDataSt.GetUserName(),
                        contactDataSt.GetUserLastName(),
                        contactDataSt.GetUserGender(),
                        contactDataSt.GetUserProfilePicMD5(),
                        contactDataSt.GetUserRating(),
                        1, "",
                        contactDataSt.GetUserAbout(), true, null, null, null);

                if (first) {
                    first = false;
                } else {
                    sbcodes += ",";
                }
                sbcodes += "'" + contactDataSt.GetUserSBCode() + "'";
            } /* end if (contactDataSt != null */
        } // end for (applicationDataStList)

        return sbcodes;
    }

    /**
     * Rebuilds the events that still have to be sent, in a fixed order. The order is a pending
     * agenda refresh (not on first login), a settings upload or download, unsent messages and
     * forwards, pending contact and join requests, then watch requests, comments, reports and
     * saved join, leave, email book and chat activity events. Each group has its own try; the
     * first try covers everything through the requests.
     */
    public ArrayList<CApiEvent> GetUnsentEvents(boolean bFirstLogin) {

        ArrayList<CApiEvent> eventList = new ArrayList<CApiEvent>();

        CApiEvent apiEvent = null;

        try {

            if (!bFirstLogin) {

                // When both refresh flags are set, the plain agenda refresh wins.
                if (m_dataBase.IsContactsUpdateInProgress()) {

                    apiEvent = new CApiListMyAgenda(false);

                } else if (m_dataBase.IsContactsUpdateInProgressWithPhoneBook()) {

                    apiEvent = new CApiListMyAgenda(true);
                }

            }

            if (apiEvent != null)
                eventList.add(apiEvent);

            RenleNixDataBaseUtils.UserSettingsState userSettingsState = m_dataBase
                    .GetUserSettingsState();

            if (userSettingsState != null) {
                // A pending upload takes precedence over a pending download. The stored settings
                // are read by column position into a set-settings event, with columns 6 and 7
                // passed as text.
                if (userSettingsState.bPendingUpload) {

                    /* take from the data base settings */
                    Cursor cursor = m_dataBase.GetUserSettings();

                    if (cursor.moveToFirst()) {
                        String miscSettings = cursor.getString(1);
                        String pushSettings = cursor.getString(8);
                        String muteSettings = cursor.getString(9);
                        CApiSetUserSettings setUserSettingsEv = new CApiSetUserSettings(
                                miscSettings, muteSettings, pushSettings, ""
                                        + cursor.getInt(6), "" + cursor.getInt(7));
                        eventList.add(setUserSettingsEv);
                    }

                    if (!cursor.isClosed())
                        cursor.close();

                } else if (userSettingsState.bPendingDownload) {
                    eventList.add(new CApiGetUserSettings());
                }
            } /* end if (bPendingGetSettings */

            /**
             * Retrieve all the unsent messages
             */
            String convSBCode;
            String msgText;
            String msgUniqueId;
            int msgType;
            boolean bForwarded;
            boolean bRet;
            long msgId;
            Cursor cursor = m_dataBase.getNotSentConversationMessages();

            LogDebug("[GetUnsentEvents] Number of events to send: "
                    + cursor.getCount() + ", columCount: "
                    + cursor.getColumnCount());

            // bRet tracks whether the cursor sits on a row. The loop is bounded by getCount,
            // advances the cursor inside its branches, and stops early if a move fails.
            bRet = cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                if (!bRet) {
                    LogError("[GetUnsentEvents] Could not move the cursor!! i: "
                            + i
                            + ", count: "
                            + cursor.getCount(), 2000);
                    break;
                }

                long convid = cursor
                        .getInt(1);
                convSBCode = cursor
                        .getString(10);
                msgText = cursor
                        .getString(3);
                msgUniqueId = cursor
                        .getString(16);
                msgType = cursor
                        .getInt(7);
                int attachmentNum = cursor
                        .getInt(11);
                int newMsgSentStatus = cursor
                        .getInt(12);
                bForwarded = cursor
                        .getInt(14) == 1;

                msgId = cursor.getLong(0);

                LogDebug("[GetUnsentEvents] msgUniqueId: " + msgUniqueId
                        + ", chatId: " + convid + ", sbcode: " + convSBCode
                        + ", msgType: " + msgType + ", attachmentNum: "
                        + attachmentNum + ", sentStatus: " + newMsgSentStatus
                        + ", bForwarded: " + bForwarded);

                // Check if we are forwarding a message...
                if (bForwarded) {
                    // A forwarded row becomes a forward event keyed by the original message id
                    // with the forward marker removed, and keeps its row id so the response can
                    // find it.
                    String messageId = cursor
                            .getString(8);
                    messageId = CommonUtils.RemoveForwardString(messageId);
                    CApiForwardMessage fwMsgEv = new CApiForwardMessage(
                            messageId, convSBCode, msgUniqueId, -1, -1, -1,
                            msgType, false);
                    fwMsgEv.SetDataBaseId(msgId);
                    eventList.add(fwMsgEv);
                    bRet = cursor.moveToNext();
                } /* end if( bForwarded ) */
                else {
                    boolean bAttachmentsSent = true;
                    ArrayList<AttachmentSt> attachmentsArray = null;

                    // A message with attachments needs its attachment rows. If none can be read,
                    // the message is skipped for this round and stays unsent.
                    if (attachmentNum > 0) {

                        LogDebug("[GetUnsentEvents] Message has attachments, retrieving...");

                        // If the message has attachments, retrieve them
                        Cursor attachmentCursor = m_dataBase
                                .GetAttachmentFileForAUnsentMessage(cursor
                                        .getLong(0));

                        if (attachmentCursor.moveToFirst()) {
                            attachmentsArray = new ArrayList<AttachmentSt>(
                                    attachmentCursor.getCount());
                            do {
                                // Create the attachment item
                                int type = attachmentCursor
                                        .getInt(4);
                                String attachmentData = attachmentCursor
                                        .getString(1);
                                String attachmentMd5 = attachmentCursor
                                        .getString(2);
                                AttachmentSt attachment = new AttachmentSt(
                                        attachmentData, attachmentMd5, type);
                                attachmentsArray.add(attachment);
                            } while (attachmentCursor.moveToNext());

                            // The message counts its attachments as sent when its status column
                            // (12) is 0. Without attachments the flag stays true.
                            bAttachmentsSent = (newMsgSentStatus == 0);

                            if (!attachmentCursor.isClosed())
                                attachmentCursor.close();

                        } // end if( attachmentCursor.moveToFirst() ){
                        else {
                            LogError("[GetUnsentEvents] Failed to retrieve attachments for message. convSBCode: "
                                    + convSBCode, 3);

                            // Skip this message
                            if (!attachmentCursor.isClosed())
                                attachmentCursor.close();

                            bRet = cursor.moveToNext();

                            continue;
                        }

                    } // end if (attachmentNum > 0) {
                    else {
                        attachmentsArray = new ArrayList<AttachmentSt>();
                        LogDebug("[GetUnsentEvents] Message has no attachments");
                    }

                    // Types 2 and 3 use the group/spot event, labelled S for 3 and G for 2. Type 1
                    // uses the user event, and other types are not resent.
                    switch (msgType) {
                    case 2: /* GROUP SPOT MESSAGE */
                    case 3:
                    {
                        CApiSendMessageToGroupSpot msgToGSSendEv = new CApiSendMessageToGroupSpot();
                        msgToGSSendEv.SetSBCode(convSBCode);
                        msgToGSSendEv.SetMsgText(msgText);
                        msgToGSSendEv.SetDataBaseId(msgId);
                        msgToGSSendEv.SetUniqueId(msgUniqueId);
                        msgToGSSendEv.SetAttachments(attachmentsArray);
                        msgToGSSendEv.SetAttachmentsSent(bAttachmentsSent);
                        msgToGSSendEv
                                .SetMsgType((msgType == 3) ? "S"
                                        : "G");

                        apiEvent = msgToGSSendEv;
                    }
                        break;

                    case 1: {
                        // send message to user

                        CApiSendMessagesToUser msgToUserEv = new CApiSendMessagesToUser();
                        msgToUserEv.SetSBCode(convSBCode);
                        msgToUserEv.SetMsgText(msgText);
                        msgToUserEv.SetDataBaseId(msgId);
                        msgToUserEv.SetUniqueId(msgUniqueId);
                        msgToUserEv.SetAttachments(attachmentsArray);
                        msgToUserEv.SetAttachmentsSent(bAttachmentsSent);

                        apiEvent = msgToUserEv;
                    }
                        break;

                    default:
                        continue;
                    } // end switch(msgType)

                    eventList.add(apiEvent);

                    bRet = cursor.moveToNext();

                } // end else
            }

            // Close the cursor
            if (!cursor.isClosed())
                cursor.close();

            // Pending contact and group spot join requests
            cursor = m_dataBase.GetPendingToSendRequests();

            LogDebug("[GetUnsentEvents] Number of notifications to resolve: "
                    + cursor.getCount() + ", columCount: "
                    + cursor.getColumnCount());

            int sbcodeType;

            // Each pending request row carries its row id, its SBCode and a request type.
            if (cursor.moveToFirst()) {
                do {
                    sbcodeType = cursor
                            .getInt(2);
                    convSBCode = cursor
                            .getString(1);
                    msgId = cursor.getLong(0);
                    apiEvent = null;

                    // Request type 2 becomes a contact request and type 8 a group/spot join; any
                    // other type is logged and skipped.
                    switch (sbcodeType) {
                    case 2:

                        CApiSendContactRequest contactRequestEv = new CApiSendContactRequest(
                                convSBCode, "", "", "", "", "");
                        apiEvent = contactRequestEv;
                        break;

                    case 8:

                        apiEvent = new CApiJoinGS(convSBCode, true);
                        break;
                    } // end switch( statusType )

                    if (apiEvent == null)
                        LogError(
                                "[GetUnsentEvents] Null reqApiEvent!! type: "
                                        + sbcodeType + ", sbcode: " + convSBCode,
                                3);
                    else {
                        apiEvent.SetDataBaseId(msgId);
                        eventList.add(apiEvent);
                    }

                } // end while
                while (cursor.moveToNext());

            } // end if( cursor.moveToFirst() )

            // Close the cursor
            if (!cursor.isClosed())
                cursor.close();

        } catch (Exception exception) {

            LogError(
                    "[GetUnsentEvents] Unexpected Exception "
                            + " while retrieving unsent events! msg:"
                            + exception.getLocalizedMessage(), 304);
        }

        // Append the Watch unwatch requests
        try {
            // Watch and unwatch requests come back from the database already built as events.
            ArrayList<CApiEvent> watchUnwatchEventList = m_dataBase
                    .GetPendingWatchUnwatchRequests();

            eventList.addAll(watchUnwatchEventList);
        } catch (Exception exception) {
            LogError(
                    "[GetUnsentEvents] Unexpected Exception "
                            + " while retrieving Watch/unwatch message! msg:"
                            + exception.getLocalizedMessage(), 304);
        }

        try {

            // Retrieve all the unsent comments
            Cursor cursor = m_dataBase.getUnsentComments();

            LogDebug("[GetUnsentEvents] CommentMsgEv, count: "
                    + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    long msgId = cursor.getLong(0);
                    String messageId = cursor.getString(1);
                    String text = cursor.getString(2);

                    String chatMsgUniqueId = cursor.getString(4);

                    // Each unsent comment is rebuilt from its stored message id, text and chat
                    // message unique id, keeping its row id.
                    CApiCommentMessage commentMsgEv = new CApiCommentMessage(
                            messageId, text, chatMsgUniqueId);
                    commentMsgEv.SetDataBaseId(msgId);
                    eventList.add(commentMsgEv);

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + " while retrieving unsent ShareStatus ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiReportMessage> reportList = m_dataBase
                    .getUnsentMessageReports();

            eventList.addAll(reportList);

        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + " while retrieving unsent message reports ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(CApiEventTypes.API_EVENT_TYPE_JOIN_GS);
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Join GS reports ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS);
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Leave GS reports ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK);
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Upload Email Book ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY);

            // Each pending chat activity gets the time since it was recorded as an offset, floored
            // at 0 if the clock went back. One recorded at 10000 with the time now 12500 gets
            // 2500.
            for (CApiEvent apiEvent1 : ev) {
                long eventTimestamp = ((CApiNotifyChatActivity) apiEvent1)
                        .getTimestamp();
                long diff = System.currentTimeMillis() - eventTimestamp;
                if (diff < 0) {
                    diff = 0;
                }
                apiEvent1 = (CApiNotifyChatActivity) apiEvent1;
                ((CApiNotifyChatActivity) apiEvent1).setTimeOffset(diff);
            }
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Notify Chat Activity ! msg:"
                    + e.getLocalizedMessage(), 304);
        }
        return eventList;
    }

	// Inner, non-static class, so an instance needs an enclosing wrapper. The boxed Integer fields
	// start as null, not 0.
	// One row of the available-chats query, keyed by SBCode in GetChatsWithAvailableMessages. The
	// counts are boxed, but getInt never yields null, so they are always set.
	public class ChatsAvailableDataSt
	{
		/**
		 * Available message count, read from column 7 of the available-chats query.
		 */
		public Integer availableMsgs;
		/**
		 * Unread message count, read from column 5.
		 */
		public Integer unreadMsgs;
		/**
		 * Last received message date, read from column 3.
		 */
		public long lastRecvMsgDate;
		/**
		 * Conversation type string, read from column 9.
		 */
		public String convType;
	}

	

	/**
	 * 
	 * @return list of conversations SBCodes that have undelivered messages, without duplicates
	 */
	public ArrayList<String> GetConversationsSBCodesWithUndeliveredMsgs()
	{
		// The set removes duplicate SBCodes among the cursor rows. The order of the returned list
		// follows the HashSet, not the cursor.
		final HashSet<String> convSBCodesSet = new HashSet<String>();

		// Get the DB cursor
		Cursor cursor = m_dataBase.GetConversationsSBCodesWithUndeliveredMsgs();

		// traverse cursor and get SBCodes
		if (!cursor.isClosed() && cursor.getCount() != 0)
		{
			// --- move to first row
			cursor.moveToFirst();

			do
			{
				String sbcode = cursor.getString(0);

				if (!convSBCodesSet.contains(sbcode))
				{
					convSBCodesSet.add(sbcode);
				}

			}
			while (cursor.moveToNext());
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		// The result is an anonymous ArrayList subclass filled in its instance initializer, so
		// callers get an ArrayList holding the set's contents.
		return new ArrayList<String>()
		{
			{
				addAll(convSBCodesSet);
			}

			private static final long	serialVersionUID	= 1L;
		};
	}

	///////////////////////////////////////////////////////////////////////////
	// Profile Data getters/setters
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return SB client Status, -1=error
	 */
	public int GetStatus()
	{
		// -1 is returned when the database read throws.
		int status = -1;

		try
		{
			status = m_dataBase.GetStatus();

		}
		catch (Exception e)
		{

			LogError("[GetStatus] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return status;

	}

	/**
	 * 
	 * @return status to indicate if registration is in progress
	 */
	public boolean IsRegistrationInProgress()
	{
		boolean result = false;
		try
		{

			result = m_dataBase.IsRegisterInProgress();

		}
		catch (Exception e)
		{
			LogError("[IsRegistrationInProgress] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	/**
	 * Stores an incoming contact request. Only if its row was created is the sender also stored as
	 * a type 3 contact, without overwriting an existing record. The method returns whether the
	 * request row was created, and false on any exception.
	 */
	public boolean InsertContactRequest(R1NotificationDataSt notificationData)
	{
		boolean result = false;
		try
		{
			long contactId = m_dataBase.InsertContactRequest(notificationData.GetFromUserSBCode(), notificationData.GetFromUserName(),
															 notificationData.GetFromUserLastname(), notificationData.GetFromUserGender(),
															   System.currentTimeMillis(), notificationData.GetFromUserCompanyName());
			result = (-1L != contactId);
			if (result)			
			   m_dataBase.InsertContact(notificationData.GetFromUserSBCode(), notificationData.GetFromUserName(), notificationData.GetFromUserLastname(), notificationData.GetFromUserGender(), 
					   notificationData.GetFromUserProfilePicMd5(), "", 3,  "", notificationData.GetFromUserAbout(), false, notificationData.GetFromUserCompanyName(), notificationData.GetFromUserCompanyId(), notificationData.GetFromUserCompanyVisualId());				
		}
		catch (Exception e)
		{
			LogError("[InsertContactRequest] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			result = false;
		}

		return result;
	}

	
	/**
	 * Stores the notification's sender as a type 1 contact, overwriting existing data and passing
	 * an empty rating. It returns the insert result, or false on an exception.
	 */
	public boolean InsertContact(R1NotificationDataSt notificationData)
	{
		boolean result = false;
		try
		{
			result = m_dataBase.InsertContact(notificationData.GetFromUserSBCode(), notificationData.GetFromUserName(), notificationData.GetFromUserLastname(), notificationData.GetFromUserGender(), 
					notificationData.GetFromUserProfilePicMd5(), "", 1,  "", notificationData.GetFromUserAbout(), true, notificationData.GetFromUserCompanyName(), notificationData.GetFromUserCompanyId(), notificationData.GetFromUserCompanyVisualId());				
		}
		catch (Exception e)
		{
			LogError("[InsertContact] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	/**
	 * Deletes the request row for the SBCode. The return value stays false whether or not the
	 * delete worked.
	 */
	public boolean DeleteContactRequest(String sbcode)
	{
		boolean result = false;
		try
		{
			m_dataBase.DeleteRequest(sbcode);			
		}
		catch (Exception e)
		{
			LogError("[IsRegistrationCompleted] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public boolean IsLinkInProgress()
	{
		boolean result = false;
		try
		{
			result = m_dataBase.IsLinkInProgress();
		}
		catch (Exception e)
		{
			LogError("[IsLinkInProgress] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	/**
	 * Builds a registration event from the stored profile details, read by column position; the
	 * password column fills both password fields. It returns null when no row is stored or the
	 * read fails.
	 */
	public CApiRegisterAccount GetRegisterEvent()
	{

		CApiRegisterAccount evRegister = null;
		try
		{

			Cursor cursor = m_dataBase.getProfileDetails(true);
			LogDebug("[GetRegisterEvent] Registration is still not completed!");

			// -- Move to first row
			boolean bRet = cursor.moveToFirst();

			if (bRet == false)
			{
				if (!cursor.isClosed())
				{
					cursor.close();
				}

				return null;
			}

			// -- create register event from the stored profile details
			evRegister = new CApiRegisterAccount();

			evRegister.SetUserName(cursor.getString(1));
			evRegister.SetUserLastName(cursor.getString(2));
			evRegister.SetUserGender(cursor.getString(4));
			evRegister.SetUserEmail(cursor.getString(3));
			evRegister.SetUserCountryCode(cursor.getInt(12));
			evRegister.SetUserPhone(cursor.getString(5));
			evRegister.SetUserPassword1(cursor.getString(6));
			evRegister.SetUserPassword2(cursor.getString(6));
			evRegister.SetUserDOB(cursor.getString(8));
			evRegister.SetUserAbout(cursor.getString(13));

			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[GetRegisterEvent] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			evRegister = null;
		}

		return evRegister;
	}

	/**
	 * Reads the same profile details as GetRegisterEvent, packs them into a JSON string and
	 * encrypts it with CmcAes as the registration sequence. It returns null when no row is stored,
	 * when the cipher cannot be set up, or on any other exception.
	 */
	public CApiRegisterAccountV2 GetRegisterEventV2()
	{

		CApiRegisterAccountV2 evRegisterAccountV2 = null;
		
		try
		{

			Cursor cursor = m_dataBase.getProfileDetails(true);
			// -- Move to first row
			boolean bRet = cursor.moveToFirst();

			if (bRet == false)
			{
				//-- close cursor
				if (!cursor.isClosed())
				{
					cursor.close();
				}
				
				//-- return null
				return null;
			}

			// -- create register event from the stored profile details
			evRegisterAccountV2 = new CApiRegisterAccountV2();
			
			// Uses the same column positions as GetRegisterEvent, with the country code read as an
			// int and written as a quoted string.
			String registerSequence  = "{\"userName\":\""+cursor.getString(1)+"\"," +
										"\"userLastName\":\""+cursor.getString(2)+"\"," +
										"\"userGender\":\""+cursor.getString(4)+"\"," +
										"\"userEmail\":\""+cursor.getString(3)+"\"," +
										"\"userCountryCode\":\""+cursor.getInt(12)+"\"," +
										"\"userPhone\":\""+cursor.getString(5)+"\"," +
										"\"userPassword1\":\""+cursor.getString(6)+"\"," +
										"\"userPassword2\":\""+cursor.getString(6)+"\"," +
										"\"userDOB\":\""+cursor.getString(8)+"\"," +
										"\"userAbout\":\""+cursor.getString(13)+"\"}";
			
			// the sequence holds the user password, so its content is not logged
			LogDebug("[GetRegisterEventV2] built json");

			//-- close
			cursor.close();
		
			//-- encrypt the register sequence
			CmcAes cAes = new CmcAes("REPLACE_WITH_KEY");
			evRegisterAccountV2.SetRegSequence(cAes.encrypt(registerSequence));
			
		}
		catch(NoSuchAlgorithmException e1)
		{
			LogError("[GetRegisterEventV2] NoSuchAlgorithmException Exception: " + e1.getLocalizedMessage(), 3002);
			return null;
		}
		catch(NoSuchPaddingException e)
		{
			LogError("[GetRegisterEventV2] NoSuchPaddingException Exception: " + e.getLocalizedMessage(), 3002);
			return null;		
		}
		catch (Exception e)
		{
			LogError("[GetRegisterEventV2] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			return null;
		}

		return evRegisterAccountV2;
	
	}

	
	/**
	 * 
	 * @return boolean specifying if contacts table data is up to date
	 */
	public boolean AreContactsUpToDate()
	{
		boolean result = false;
		try
		{
			result = m_dataBase.AreContactsUpToDate();
		}
		catch (Exception e)
		{
			LogError("[AreContactsUpToDate] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	/**
	 * Returns null when the credentials read throws.
	 */
	public RenleNixDataBaseApi.Credentials GetCredentials()
	{
		RenleNixDataBaseApi.Credentials result = null;

		try
		{
			result = m_dataBase.GetCredentials();
		}
		catch (Exception e)
		{
			LogError("[GetCredentials] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetPassword()
	{
		String result = null;

		try
		{
			result = m_dataBase.GetPassword();
		}
		catch (Exception e)
		{
			LogError("[GetPassword] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetSelfCountryCode()
	{
		String result = null;

		try
		{
			result = m_dataBase.GetSelfCountryCode();
		}
		catch (Exception e)
		{
			LogError("[GetSelfCountryCode] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetSelfPhoneKey()
	{
		String result = null;

		try
		{
			result = m_dataBase.GetSelfPhoneKey();
		}
		catch (Exception e)
		{
			LogError("[GetSelfPhoneKey] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	/**
	 * Reads the static own full name kept on the database API; no query runs, so the catch has
	 * nothing to catch from the database.
	 */
	public String GetSelfFullName()
	{
		String result = null;

		try
		{
			result = RenleNixDataBaseApi.OwnFullName;
		}
		catch (Exception e)
		{
			LogError("[GetSelfFullName] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public String GetPhoneBookDigest()
	{

		String result = null;

		try
		{
			result = m_dataBase.GetPhoneBookDigest();
		}
		catch (Exception e)
		{
			LogError("[GetPhoneBookDigest] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	/**
	 * Stores the phone book digest that GetPhoneBookDigest returns, and returns false if the
	 * update throws.
	 */
	public boolean SetPhoneBookDigest(String userPhoneBookDigest)
	{
		boolean result = false;

		try
		{
			result = m_dataBase.UpdateProfilePhoneBookDigestData(userPhoneBookDigest);
		}
		catch (Exception e)
		{
			LogError("[SetPhoneBookDigest] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	/**
	 * Builds a phone-link event from the stored country code and phone columns. It returns null
	 * when no row is stored or the read fails.
	 */
	public CApiLinkPhone GetLinkEvent()
	{
		CApiLinkPhone evLinkPhone = null;
		try
		{

			Cursor cursor = m_dataBase.getProfileDetails(true);
			LogDebug("[GetUnsentEvents] Registration is still not completed!");

			// -- Move to first row
			boolean bRet = cursor.moveToFirst();

			if (bRet == false)
			{
				if (!cursor.isClosed())
				{
					cursor.close();
				}
				return null;
			}

			// -- create link event from the stored profile details
			evLinkPhone = new CApiLinkPhone();
			evLinkPhone.SetCountryCode(cursor.getInt(12));
			evLinkPhone.SetPhone(cursor.getString(5));

			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[IsRegistrationCompleted] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			evLinkPhone = null;
		}

		return evLinkPhone;

	}

	public boolean SetToOffline()
	{
		boolean result = false;
		try
		{

			result = m_dataBase.SetConnectionStatusToOffline();
		}
		catch (Exception e)
		{
			LogError("[SetToOffline] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public boolean SetToOnline()
	{
		boolean result = false;
		try
		{
			result = m_dataBase.SetConnectionStatusToOnline();
		}
		catch (Exception e)
		{
			LogError("[SetToOnline] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	/**
	 * Does nothing and returns false.
	 */
	public boolean SetOldClient()
	{
		boolean result = false;
		return result;
	}

	/**
	 * Logs a label for the known codes (6 OK, 7 credentials failed, 1 registering, 2 linking, 4
	 * and 8 error) and stores the status. It returns false if storing throws.
	 */
	public boolean SetStatus(int status)
	{
		try
		{
			switch (status)
			{

				case 6 :

					LogDebug("[SetStatus] to TYPE_STATUS_OK");
					break;

				case 7 :

					LogDebug("[SetStatus] to TYPE_STATUS_CREDENTIALS_FAILED");
					break;

				case 1 :

					LogDebug("[SetStatus] to TYPE_STATUS_REGISTERING");
					break;

				case 2 :

					LogDebug("[SetStatus] to TYPE_STATUS_LINKING");
					break;

				case 4 :

					LogDebug("[SetStatus] to TYPE_STATUS_ERROR");
					break;

				case 8 :

					LogDebug("[SetStatus] to TYPE_STATUS_ERROR");
					break;
			}
			return m_dataBase.SetStatus(status);
		}

		catch (Exception e)
		{

			LogError("[SetWrongCredentials] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return false;
	}

	/**
	 * Forwarded without a try, so an exception reaches the caller.
	 */
	public boolean SetContactsToUpdated()
	{
		return m_dataBase.SetContactsToUpdated();
	}

	/**
	 * Also forwarded without a try.
	 */
	public boolean HasLoginFailed()
	{
		return m_dataBase.HasLoginFailed();
	}

	/**
	 * 
	 * @param sbCode
	 *            -- sb contact sb code
	 * @param md5picValue
	 *            - the server md5 pic value to be set
	 */
	public boolean SetProfilePicToOutOfDate(String sbCode, String md5picValue)
	{
		boolean bRet = m_dataBase.SetProfilePicToOutOfDate(sbCode, md5picValue);
		return bRet;
	}

	///////////////////////////////////////////////////////////////////////////
	// LOG ->>
	///////////////////////////////////////////////////////////////////////////

	private void LogDebug(String message)
	{

		Log.d(CApiEvenDataBaseWrapper.class.getSimpleName(), message);

	}

	/**
	 * Logs at warning level under the class's simple name.
	 */
	private void LogWarning(String message)
	{

		Log.w(CApiEvenDataBaseWrapper.class.getSimpleName(), message);

	}

	/**
	 * Appends the numeric code to the message and logs at error level under the class's simple
	 * name.
	 */
	private void LogError(String message, int error)
	{

		Log.e(CApiEvenDataBaseWrapper.class.getSimpleName(), message + ", error: " + error);

	}

	/**
	 * Exposes the underlying API so callers can reach operations not wrapped here.
	 */
	public RenleNixDataBaseApi GetDataBase()
	{
		return m_dataBase;
	}

	/**
	 * 
	 * @param sbCode
	 *            -- sb code of the contact to delete
	 * @return true if contact deletion was successful
	 */
	public boolean DeleteContact(String sbCode)
	{
		// -- call the data base
		boolean bRet = m_dataBase.DeleteContactBySBCode(sbCode);
		return bRet;
	}

	/**
	 * Returns 0 when the read throws.
	 */
	public long GetMostRecentMsgDate()
	{
		long mostRecentDate = 0;
		try
		{
			mostRecentDate = m_dataBase.GetMostRecentMsgDate();

		}
		catch (Exception e)
		{
			mostRecentDate = 0;
		}
		return mostRecentDate;

	}

	/**
	 * Stores the available messages data of the recipient conversation, to indicate that the
	 * recipient might have new messages available for download
	 * 
	 * @param recipientSBCode
	 *            : recipient SBCODE
	 * @param isChatInUse
	 *            : indicates that recipient chat is currently in use
	 */
	public void SetAvailableMessagesData(String recipientSBCode, int getMessages, 
										 int availableMessagesNum,  long mostRecentMsgDate, 
										  int isChatInUse, String lastMessageType)
	{
		m_dataBase.SetAvailableMessagesData(recipientSBCode, getMessages, availableMessagesNum, mostRecentMsgDate, null, isChatInUse, lastMessageType);

	}

	/**
	 * Maps each chat SBCode (column 1) to its available count, unread count, last received date
	 * and type. It returns null when the cursor is closed or empty, or when the read throws. A
	 * repeated SBCode keeps the last row read.
	 */
	public TreeMap<String, ChatsAvailableDataSt> GetChatsWithAvailableMessages()
	{
		Cursor cursor = null;
		TreeMap<String, ChatsAvailableDataSt> availableChats = null;
		try
		{

			// -- get the cursor
			cursor = m_dataBase.GetChatsWithAvailableMessages();

			if (cursor.isClosed())
			{

				return null;
			}

			// -- move to first --
			boolean bFirst = cursor.moveToFirst();

			if (!bFirst)
			{
				cursor.close();
				return null;
			}

			availableChats = new TreeMap<String, ChatsAvailableDataSt>();
			do
			{
				//-- key is the sbcode 
				String key     = cursor.getString(1);
				ChatsAvailableDataSt st = new ChatsAvailableDataSt();
				st.availableMsgs  = cursor.getInt(7);
				st.unreadMsgs     = cursor.getInt(5);
				st.lastRecvMsgDate= cursor.getLong(3);
				st.convType       = cursor.getString(9);
				
				//-- put in the Tree map
				availableChats.put(key, st);
			}
			while (cursor.moveToNext());

			// Close the cursor
			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[GetChatsWithAvailableMessages] Exception : " + e.getMessage() + " , lmsg: " + e.getLocalizedMessage(), 3);
			availableChats = null;

		}

		return availableChats;

	}
	
	/**
	 * Same pattern as GetChatsWithAvailableMessages, mapping each chat SBCode to its last received
	 * date from column 3.
	 */
	public TreeMap<String, Long> GetChatsLastRecvMessageDate()
	{
		Cursor cursor = null;
		TreeMap<String, Long> availableChats = null;
		try
		{

			// -- get the cursor
			cursor = m_dataBase.GetChatLastRecvMsgsdate();

			if (cursor.isClosed())
			{
				return null;
			}

			// -- move to first --
			boolean bFirst = cursor.moveToFirst();

			if (!bFirst)
			{
				cursor.close();
				return null;
			}

			availableChats = new TreeMap<String, Long>();
			do
			{
				//-- key is the sbcode 
				String key     = cursor.getString(1); 
				long lastMsgRecvDate     = cursor.getLong(3);
				//-- put in the Tree map
				availableChats.put(key, lastMsgRecvDate);
			}
			while (cursor.moveToNext());

			// Close the cursor
			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[GetChatsWithAvailableMessages] Exception : " + e.getMessage() + " , lmsg: " + e.getLocalizedMessage(), 3);
			availableChats = null;

		}

		return availableChats;

	}

	/**
	 * Rebuilds the send event for one stored message found by unique id, including its attachments
	 * and their per-file sent state. It returns null when no row is found, when attachments cannot
	 * be read, when the message type is not 1, 2 or 3, or on any exception.
	 */
	public CApiEvent GetUnsentEventByUniqueId(String strUniqueId) {
		
		CApiEvent ev = null;
		String convSBCode = null;
		
		try {
			Cursor c = m_dataBase.GetMessageByUniqueId(strUniqueId);
			if ((false == c.moveToFirst()) && !c.isClosed()) {
				c.close();
				return null;
			}
			
			// Columns are read by position: 12 is the message's attachment status and 11 its
			// attachment count.
			int attachStatus = c.getInt(12);
			int attachCount = c.getInt(11);
			boolean bAttachmentsSent = true;
			ArrayList<AttachmentSt> attachmentsArray = null;
			String attachmentData,attachmentMd5;
			int  attachType;
			if (attachCount > 0) {
				LogDebug("[GetUnsentMsgEvents] Message has attachments, retrieving...");
				long messageId = c.getLong(0);
				Cursor attCursor = m_dataBase.GetAttachmentFileForAUnsentMessage(messageId);
				if (!attCursor.moveToFirst()) {
					if (!attCursor.isClosed())
						attCursor.close();
					// Logged before closing, since the message cursor is read for the log text
					LogError("[GetUnsentMsgEvents] Failed to retrieve attachments for message. convSBCode: " + c.getLong(10),
							3);
					if (!c.isClosed())
						c.close();
					return null;
				}
				attachmentsArray = new ArrayList<AttachmentSt>(attCursor.getCount());
				do {
					attachType = attCursor.getInt(4);
					attachmentData = attCursor.getString(1);
					attachmentMd5 = attCursor.getString(2);

					int sentStatus = attCursor.getInt(3);
					AttachmentSt attachment = new AttachmentSt(attachmentData,
							attachmentMd5, attachType);
					attachment.setAttachmentSent(sentStatus == 1);
					attachmentsArray.add(attachment);

				} while (attCursor.moveToNext());
				// The message counts its attachments as sent when status column 12 is 0. Each
				// attachment also keeps its own sent flag, from its column 3 being 1.
				bAttachmentsSent = attachStatus == 0;
				if (!attCursor.isClosed())
					attCursor.close();
			} else {
				attachmentsArray = new ArrayList<>();
			}
			
			String txt = c.getString(3);
			String timeSent = c.getString(8);
			String timeSync = c.getString(15);
			long localTime = c.getLong(4);

			int msgType=c.getInt(7);
			int status = c.getInt(c.getColumnIndex("tbRenleNixConversationMsgsAttachStatus"));
			boolean attSent = status ==0;
            // Type 1 builds a user message event, and types 2 and 3 build group/spot events
            // labelled G and S. Each keeps its row id and its attachments-sent flag.
            switch (msgType) {
			case 1:
				convSBCode = c.getString(10);
				ev = new CApiSendMessagesToUser(convSBCode, txt,timeSync,timeSent,attachmentsArray,localTime,false,attSent,"");
				((CApiSendMessagesToUser) ev).SetDataBaseId(c.getLong(0));
				((CApiSendMessagesToUser) ev).SetAttachmentsSent(bAttachmentsSent);
				break;
			case 2:
				convSBCode = c.getString(10);
				ev = new CApiSendMessageToGroupSpot(convSBCode,txt,timeSync,"G",c.getString(16),attachmentsArray,localTime,false,attSent,"");
				((CApiSendMessageToGroupSpot) ev).SetDataBaseId(c.getLong(0));
				((CApiSendMessageToGroupSpot) ev).SetAttachmentsSent(bAttachmentsSent);
				break;
			case 3:
				convSBCode = c.getString(10);
				ev = new CApiSendMessageToGroupSpot(convSBCode,txt,timeSync,"S",c.getString(16),attachmentsArray,localTime,false,attSent,"");
				((CApiSendMessageToGroupSpot) ev).SetDataBaseId(c.getLong(0));
				((CApiSendMessageToGroupSpot) ev).SetAttachmentsSent(bAttachmentsSent);
				break;
			}
		}
		catch (Exception e) {}

		return ev;
	}
	
	/**
	 * Any exception is dropped silently here and in the two setters below.
	 */
	public void SetMessageStatusToInProgress(String convSBCode,String uniqueId) {
		try {
			m_dataBase.setMessageToInProgress(convSBCode,uniqueId);
		}
		catch(Exception e) {}
	}

	public void SetMessageStatusToFailed(String convSBCode,long id) {
		try {
			m_dataBase.setMessageToFailed(convSBCode,id);
		}
		catch(Exception e) {}
	}
	
	public void SetMessageStatusToFailed(String convSBCode,String uniqueId) {
		try {
			m_dataBase.setMessageToFailedByUniqueId(convSBCode,uniqueId);
		}
		catch(Exception e) {}
	}

	//SPOT REQUESTS
	public boolean InsertSpotRequest(R1NotificationDataSt notificationStruct) {
		boolean bRet = false;
		try {
			long id = m_dataBase.InsertGSRequest(notificationStruct.GetFromUserSBCode(),notificationStruct.GetFromUserName(),System.currentTimeMillis());
			bRet = (-1L != id);
		}
		catch (Exception e) {
			LogError("[IsRegistrationCompleted] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);                   
		}
		return bRet;
	}
	
	/**
	 * Lists the SBCodes of chats with available messages. It returns null on an empty result, a
	 * closed cursor or an exception.
	 */
	public ArrayList<String> GetConversationsSBCodeListWithAvailableMessages() {
		ArrayList<String> returnedArr = null;
		try {
			Cursor c = m_dataBase.GetChatsWithAvailableMessages();
			if (!c.isClosed()) {
				boolean bFirst = c.moveToFirst();
				if (!bFirst) {
					c.close();
				} 
				else {
					returnedArr = new ArrayList<String>(c.getCount());
					do {
						String sbcode = c.getString(1);
						returnedArr.add(sbcode);
					} while (c.moveToNext());
					c.close();
				}
			}
		} catch (Exception e) {
			returnedArr = null;
		}
		return returnedArr;
	}

	public String GetGSType(String sbcodeOfGS) {
		String ret = null;
		try {
			ret = m_dataBase.getGSType(sbcodeOfGS);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns false when the check throws, as well as for a non-friend.
	 */
	public boolean isFriend(String sbcodeOfUser) {
		boolean ret = false;
		try {
			ret = m_dataBase.isFriend(sbcodeOfUser);
		} catch (Exception e) {
		}
		return ret;
	}

	// 1 = user to user, 2 = group ("G"), 3 = spot ("S"), -1 = unrecognized
	public int GetSBCodeMsgType(String sbcode) {
		int iRet=-1;
		try {
			// A friend takes priority over a group or spot that has the same SBCode.
			if (true == m_dataBase.isFriend(sbcode))
				return 1;
			String type = m_dataBase.getGSType(sbcode);
			if (null == type)
				return -1;
			else if (type.equals("S"))
				iRet = 3;
			else if (type.equals("G"))
				iRet = 2;
		}
		catch (Exception e) {
			iRet = -1;
		}
		return iRet;
	}
	
	/**
	 * onlineDate must parse as a long. Every message of that conversation up to that date is
	 * marked delivered, and failures are dropped.
	 */
	public void UserStartedSession(String convSBCode,String onlineDate) {
		try {
			m_dataBase.setConversationMsgsToDeliveredTillDate(convSBCode,Long.valueOf(onlineDate));
		}
		catch (Exception e) {}
	}
	
	/**
	 * Messages are deleted only if the group/spot row was removed, and any exception is dropped.
	 */
	public void DeleteGS(String sbcode) {
		try {
			boolean bRet = m_dataBase.DeleteGroupSpot(sbcode);
			if (true == bRet)
				m_dataBase.deleteConversationMessagesBySBCode(sbcode);
		}
		catch(Exception e) {}
	}
	
	/**
	 * Not wrapped in a try, so an exception reaches the caller.
	 */
	public GroupSpotData GetGroupSpot(String sbcode) {
		return m_dataBase.getGroupSpotData(sbcode);
	}
	
	/**
	 * Stores a new contact as type 1 with overwrite, passing null for the company name and visual
	 * id. It asks for a picture refresh when the stored md5 differs, and logs any exception.
	 */
	private void processNewContact(String sbcode, UserFullProfileDataSt notificationStruct) {
		try {
			m_dataBase.InsertContact(sbcode,notificationStruct.GetUserName(),notificationStruct.GetUserLastName(),
					notificationStruct.GetUserGender(),notificationStruct.GetUserProfilePicMD5(),notificationStruct.GetUserRating(),
					1,"",notificationStruct.GetUserAbout(),true,null,notificationStruct.getCompanyId(),null);

			boolean replaced = m_dataBase.checkAndUpdateProfilePicMd5(sbcode,notificationStruct.GetUserProfilePicMD5());
			
			if (!replaced) {
				CApiRefreshUnknownContactData notification = new CApiRefreshUnknownContactData();
				notification.SetSBCode(sbcode);
				notification.SetPicMd5(notificationStruct.GetUserProfilePicMD5());
				m_notificator.notifyServiceNotification(notification);
			}
			
		}
		catch(Exception e) {
			LogError("[ProcessContactJSon]  msg: " + e.getMessage(),3);
		}
	}
	/**
	 * Only the new-contact notification type is handled; its payload is parsed as a full profile.
	 * A non-numeric type throws out of the method.
	 */
	public void InserContact(R2NotificationDataSt notificationStruct) {
		UserFullProfileDataSt newProfile = null;
		int notificationType = Integer.valueOf(notificationStruct.GetNotificationType());
		switch (notificationType) {
		case WebServerTypesDefinition.R2_NOTIFICATION_TYPE_NEW_CONTACT:
			try {
				newProfile = new UserFullProfileDataSt(
						new JsonParser(notificationStruct.GetNotificationPayload()));
				processNewContact(notificationStruct.GetFromUserSBCode(),newProfile);
			} catch (RenleNixException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Clamps the stored date: 0 or less, Long.MAX_VALUE, or a failed read all give 0. A stored -5
	 * returns 0, and 1700 returns 1700.
	 */
	public long GetChatLastRecvMsgDate(String convSBCode) {
		long lRet=0L;
		try {
			lRet = m_dataBase.GetChatLastRecvMsgDate(convSBCode);
			if ((0L >= lRet) || (Long.MAX_VALUE <= lRet))
				lRet=0L;
		}
		catch(Exception e) {}
		return lRet;
	}

	/**
	 * Replaces one stored attachment md5 with another, returning false on an exception.
	 */
	public boolean ReplaceAttachmentMd5(String m_justUploadedMd5,
			String currMd5) {
		boolean bRet = false;
		try {
			bRet = m_dataBase.ReplaceAttachmentMd5(m_justUploadedMd5,currMd5);
		}
		catch (Exception e) {}
		return bRet;
	}

	public boolean UpdateDeviceToken(String deviceToken) {
		boolean bRet = false;
		try {
			bRet = m_dataBase.UpdateDeviceToken(deviceToken);
		}
		catch (Exception e) {}
		return bRet;
	}

	/**
	 * Defaults to true when the read throws, so reconnection notifications stay enabled.
	 */
	public boolean IsNotifyAtReconnectionEnabled() {
		boolean bRet = true;
		try {
			bRet = m_dataBase.IsNotifyAtReconnectionEnabled();
		}
		catch(Exception e) {}
		return bRet;
	}

	/**
	 * Returns 0 when the read throws.
	 */
	public int GetNotifyAtReconnectionStatus() {
		int iRet=0;
		try {
			iRet = m_dataBase.GetNotifyAtReconnectionStatus();
		}
		catch(Exception e) {}
		return iRet;
	}

	public void SetNotifyAtReconnection(int iNotifyAtReconnection) {
		try {
			m_dataBase.SetNotifyAtReconnection(iNotifyAtReconnection);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Returns false when the insert throws.
	 */
	public boolean InsertNewsfeedItem(String itemId, int type, long timestamp, String payload, int notified) {
		boolean result;
		try {
			result = m_dataBase.InsertNewsfeedItem(itemId, type, timestamp, payload, notified);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public void DeleteNewsfeedItem(String itemId) {
		try {
			m_dataBase.DeleteNewsfeedItem(itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string, not null, when the read throws.
	 */
	public String GetNewsfeedItemPayload(String itemId) {
		try {
			return m_dataBase.GetNewsfeedItemPayload(itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * On failure it returns the current time, so UpdateNFLastMsgTimestampIfNecessary does not
	 * replace the date with an older item.
	 */
	public long nfGetLastRecvMsgDate() {
		long result;
		try {
			result = m_dataBase.nfGetLastRecvMsgDate();
		} catch (Exception e) {
			e.printStackTrace();
			result = System.currentTimeMillis();
		}
		return result;
	}

	public void nfUpdateLastRecvMsgDate(long lastMessageDateMillis) {
		try {
			m_dataBase.nfUpdateLastRecvMsgDate(lastMessageDateMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 on failure, the same value the news feed watch logic treats as having no status
	 * yet.
	 */
	public int GetMessageWatchStatus(String messageId) {
		try {
			return m_dataBase.GetMessageWatchStatus(messageId);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void SetMessageWatchStatusToWatching(String messageId) {
		try {
			m_dataBase.SetMessageWatchStatusToWatching(messageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetMessageWatchStatusToPendingWatching(String messageId) {
		try {
			m_dataBase.SetMessageWatchStatusToPendingWatching(messageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetMessageWatchStatusToNotWatching(String messageId) {
		try {
			m_dataBase.SetMessageWatchStatusToNotWatching(messageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetMessageWatchStatusToPendingNotWatching(String messageId) {
		try {
			m_dataBase.SetMessageWatchStatusToPendingNotWatching(messageId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only the first preview entry, and returns null for a null or empty list.
	 */
	private String getAttachmentPreviewData(ArrayList<String> attachmentsData) {
		if ((attachmentsData == null) || (attachmentsData.size()==0))
			return null;
		return attachmentsData.get(0);
	}

	/**
	 * Returns false if creating the preferences throws.
	 */
	public boolean createPreferences(boolean bSetToDownload) {
		boolean ret = false;
		try {
			ret = m_dataBase.CreatePreferences(bSetToDownload);
		} 
		catch (Exception e) {}
		return ret;
	}

	/**
	 * Not wrapped, so an exception reaches the caller. The value is the time stored by the
	 * discover info response.
	 */
	public long getLastDiscoverUpdateTime() {
		long dwLastDiscoverUpdateTime = m_dataBase.getDiscoverLastUpdateTime();
		return dwLastDiscoverUpdateTime;
	}

	public String getCloudRequestJsonString() {
		String jsonStr = null;
		try {
			jsonStr = m_dataBase.getMyCloudRequestJsonString();
		} 
		catch (Exception e) {}
		return jsonStr;
	}

	public boolean setCloudDirty(String sbCode, int itemSubType, boolean bDirty) {
		boolean bRet = false;
		try {
			bRet = m_dataBase.setCloudDirty(sbCode, itemSubType, bDirty);
		}
		catch(Exception e) {}
		return bRet;
	}

	/**
	 * Defaults to true on failure, which reports the email book as already uploaded.
	 */
	public boolean getEmailbookUploaded() {
		boolean bRet = true;
		try {
			bRet = m_dataBase.getEmailbookUploaded();
		} 
		catch(Exception e) {}
		return bRet;
	}

	public boolean setEmailbookUploaded(boolean uploaded) {
		boolean bRet = false;
		try {
			bRet = m_dataBase.setEmailbookUploaded(uploaded);
		} 
		catch(Exception e) {}
		return bRet;
	}

	/**
	 * Returns false if the update throws; the email change case uses it to reset the flag.
	 */
	public boolean setValidatedEmail(boolean b) {
		boolean bRet = false;
		try {
			bRet = m_dataBase.setValidatedEmail(b);
		} 
		catch(Exception e) {}
		return bRet;
	}

	public boolean setConversationLastReadDate(String convSBCode,
			String lastReadMsgDate) {
		boolean bRet = false;
		try {
			bRet = m_dataBase.setConversationLastReadDate(convSBCode,lastReadMsgDate);
		} 
		catch(Exception e) {}
		return bRet;
	}

	/**
	 * Returns false after printing the exception if storing the code fails.
	 */
	public boolean setActivationCode(String code) {
		boolean bRet;
		try {
			bRet = m_dataBase.setActivationCode(code);
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Replaces a blank text with the description that AttachmentsManager builds from the metadata.
	 * Any throwable, including a null text, leaves the text as given.
	 */
	private String getMessageAttachmentText(String text, String attachment64) {
		try {
			if (text.trim().length() == 0) {
				text = AttachmentsManager.getMessageAttachmentText(attachment64, RenlenixApplication.getAppContext());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return text;
	}
	
}
