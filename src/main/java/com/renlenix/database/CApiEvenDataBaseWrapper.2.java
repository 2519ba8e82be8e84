package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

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
import com.renlenix.api.events.CApiGetUserSettings_R;
import com.renlenix.api.events.CApiGroupMessageData;
import com.renlenix.api.events.CApiGroupSpotInvitation;
import com.renlenix.api.events.CApiJoinGS;
import com.renlenix.api.events.CApiJoinGS_R;
import com.renlenix.api.events.CApiLeaveGS;
import com.renlenix.api.events.CApiLeaveGS_R;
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
import com.renlenix.api.events.CApiSpotMessageData;
import com.renlenix.api.events.CApiUnfollowApp_R;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.CApiUnwatchMessage;
import com.renlenix.api.events.CApiUnwatchMessage_R;
import com.renlenix.api.events.CApiUpdateGSProfile_R;
import com.renlenix.api.events.CApiUpdatePassword_R;
import com.renlenix.api.events.CApiUploadEmailBook;
import com.renlenix.api.events.CApiUploadEmailBook_R;
import com.renlenix.api.events.CApiUploadProfileData_R;
import com.renlenix.api.events.CApiUserToUserPing;
import com.renlenix.api.events.CApiValidatedEmailNotification;
import com.renlenix.api.events.CApiWatchMessage;
import com.renlenix.api.events.CApiWatchMessage_R;
import com.renlenix.api.events.GroupFullDataSt;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.api.events.SpotFullDataSt;
import com.renlenix.api.events.UserFullProfileDataSt;
import com.renlenix.api.events.UserProfileSearchDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.CloudItemsParser;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.coms.JsonParser;
import com.renlenix.service.RenleNixStateMachine;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.DataBaseWrapperObserver;
import com.renlenix.utils.ServiceUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenleNixServiceNotificator;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.Utils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class CApiEvenDataBaseWrapper {
	// Passed as the request date when messages from a "till" response are processed.
	private static int AVOID_REQUEST_DATE = -1;
	private RenleNixDataBaseApi m_dataBase;
	private ContentResolver m_contentResolver;
	private DataBaseWrapperObserver m_observer;
	// Holds sbcodes waiting on a profile response. Access is only inside synchronized blocks on
	// the set itself, and remove() both tests and consumes an entry, so only one response per
	// pending sbcode takes the forced-update path.
	private volatile TreeSet<String> m_sbcodeUpdateSet;
	private RenleNixServiceNotificator m_notificator;
	private volatile String m_currChatSBCode = "";

	public int UpdateDataBaseWithEvent(CApiEvent apiEvent) {
		String currentChatSBCode;
		boolean bRet = false;
		
		// Snapshot the open chat once, so every check in this event sees the same value even if it
		// changes meanwhile.
		synchronized (m_currChatSBCode) {
			currentChatSBCode = m_currChatSBCode;
		}

		switch (apiEvent.GetEventType()) {
		case 385875984:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION (nothing to do!)");
			return 0;
			
		case 385875985:
			CApiNewsFeedNotificationV2 nfNot = (CApiNewsFeedNotificationV2) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2 with key: "+ nfNot.GetKey() + ", sbcode: "+ 
						nfNot.GetSBCode()+ "(nothing to do!)");
			
			return 0;
			
		case 385875986:
			CApiCommentNotification comNot = (CApiCommentNotification)apiEvent;
			
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION with messageId: " + comNot.GetMessageId() + ", ChatSBCode: "+comNot.GetChatSBCode() +", FromSBCode: " + comNot.GetFromSBCode() + " comments: "+ comNot.GetTotalComments() );
			
			try{
				
				// The count comes from the server. The unread flag is -1 when the comment is our
				// own and 1 otherwise.
				int hasUnreadComments = 1;
				if (comNot.GetFromSBCode().equals(RenleNixDataBaseApi.OwnSBCode)){
					hasUnreadComments = -1;
				}
				
				// A non-numeric total makes Integer.valueOf throw. The outer catch handles it, the
				// count and date stay untouched, and 0 is still returned.
				final int updated = m_dataBase.setConversationMsgComments(comNot.GetMessageId(), Integer.valueOf(comNot.GetTotalComments()), hasUnreadComments);
				
				// Kept in its own try so a bad or missing timestamp only skips the date update. It
				// does not undo the comment count already written.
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
			
		case 385875987:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION");
			
			CApiValidatedEmailNotification validEmailNot = (CApiValidatedEmailNotification)apiEvent;
			// Only an email matching the stored credentials, ignoring case, marks the account as
			// validated. A null email or a different email is ignored.
			if(validEmailNot.getEmail()!=null && validEmailNot.getEmail().equalsIgnoreCase(GetCredentials().email))
				m_dataBase.setValidatedEmail(true);
			return 0;

		case 285212706:
			CApiRegisterAccount_R regAccountEvR = (CApiRegisterAccount_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_REGISTER_ACCOUNT_R, m_ownSBCode = "+ regAccountEvR.GetSBCode());
			// Set before the database write, so the in-memory sbcode changes even when the write
			// fails and 7 is returned.
			RenleNixDataBaseApi.OwnSBCode = regAccountEvR.GetSBCode();
			if (m_dataBase.UpdateWithRegistrationRespDetails(regAccountEvR.GetSBCode()))
				return 0;
			else
				return 7;

		case 285212684:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LINK_PHONE_R");

			UserFullProfileDataSt userFullProfileData = ((CApiLinkPhone_R) apiEvent).GetUserFullProfileData();
			RenleNixDataBaseApi.OwnSBCode = userFullProfileData.GetUserSBCode();

			boolean validatedEmail = false;
			int promoStatus = -1;
			
			final ArrayList<String> tags = userFullProfileData.getTags();	
			// Tags may be null. Then the email stays unvalidated and promoStatus stays -1.
			// Matching ignores case, and each tag sets only its own flag.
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

		case 285212685:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LIST_MY_AGENDA");
			final CApiListMyAgenda listMyAgenda = (CApiListMyAgenda) apiEvent;
			// Skipped entirely while a phone-book update is in progress. The event then breaks out
			// and returns 0 without changing any flag.
			if(!m_dataBase.IsContactsUpdateInProgressWithPhoneBook())
			{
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

		case 285212686:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LIST_MY_AGENDA_R");

			CApiListMyAgenda_R listMyAgendaEv = (CApiListMyAgenda_R) apiEvent;

			ArrayList<UserSimpleProfileDataSt> contactDataStList = listMyAgendaEv.GetUserSimpleProfileDataList();
			// Applications go first so their sbcodes can be passed into InsertContactInfo. The
			// combined list is what DeleteContactsExcept keeps.
			final String appSBCodes = InsertApplicationInfo(listMyAgendaEv.GetApplicationDataList());
			final String sbcodes = InsertContactInfo(contactDataStList, appSBCodes);

			// Every contact and conversation not in this response is dropped or set to not in use,
			// so the response is taken as the full contact list.
			m_dataBase.DeleteContactsExcept(sbcodes);
			m_dataBase.SetConversationsToNotInUseExcept(sbcodes);

			String gsSBCodes = InsertGroupSpotInfo(listMyAgendaEv.GetGroupSpotDataList());
			m_dataBase.DeleteGroupsSpotsExcept(gsSBCodes);

			//makes sure every group/spot has a conversation
			ArrayList<GroupSpotDataSt> groupSpotDataSt =  listMyAgendaEv.GetGroupSpotDataList();
			// One failing group or spot is logged and skipped, so the rest still get their
			// conversation created or their type updated.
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
			
			// Timestamp and mode are only overwritten when the response carries them. Otherwise
			// the stored values are kept.
			if(listMyAgendaEv.getAgendaTimestamp()!=null)
				m_dataBase.setAgendaTimestamp(listMyAgendaEv.getAgendaTimestamp());
			
			if(listMyAgendaEv.getAgendaMode()!=null)
				m_dataBase.setAgendaMode(listMyAgendaEv.getAgendaMode());
			
			return 0;
			
		case 285212696:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R");

			CApiGetMessagesSince_R msgSinceREv = (CApiGetMessagesSince_R) apiEvent;
			ArrayList<MessagesSinceDataSt> messageDataList = msgSinceREv.GetMessagesSinceDataList();
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R "+messageDataList.size()+" to update");

			String eventChatSBCode = msgSinceREv.GetEventInternalSBCode();
			// Without the chat sbcode the messages cannot be attached to any conversation. Nothing
			// is written and comments are not processed either.
			if(eventChatSBCode == null){
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R Empty chatSBCode! exiting!", 3);
				return 7;
			}

			MessagesSinceDataSt msgDataSt;
			if(messageDataList.size()!=0)
			{
				msgDataSt = messageDataList.get(0);

				int idx =0;

				// Skips leading messages of type 5 and hands the rest, from the first other type,
				// to ProcessMessageList. For types [5, 5, 1], idx is 3 after reading the third
				// message, so processing starts at index 2.
				while(messageDataList.size()!=idx)
				{
					msgDataSt = messageDataList.get(idx++);
					if(msgDataSt.GetMessageType() != 5)
					{
						// The more-messages flag is passed on only when the server reports more
						// and the first processed message is of type 3.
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
				// With an empty list the available-messages data is reset and listeners are told
				// fetching finished. Comments below are still processed.
				m_dataBase.SetAvailableMessagesData(eventChatSBCode, 0, 0,-666 , null, -666); //no more, no msg date 
				m_notificator.sendNotification(NotificationsDefinitions.NotificationType.GetMessagesFinished, eventChatSBCode, apiEvent.GetEventType());
			}

			try{
		    	boolean bCommentsRet;
	    		JSONObject commentsJSON = new JSONObject(msgSinceREv.GetComments());
	    		if(ProcessCommentList(commentsJSON)>0){
	    			bCommentsRet = true;
	    		}else{
	    			bCommentsRet = false;
	    		}
	    		
	    		
	    		// The event counts as successful if either messages or comments were written.
	    		if(bRet || bCommentsRet)
	    			bRet=true;
	    		else
	    			bRet=false;
	    		
	    		// The last-received date moves to the comment timestamp only when at least one
	    		// comment was applied.
	    		if(bCommentsRet)
	    			m_dataBase.updateLastRecvMsgDate(eventChatSBCode, Long.valueOf(msgSinceREv.GetCommentTimeStamp()));
		    	
			}catch (Exception e) {
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_MESSAGES_SINCE_R exception processing comments", 3);
				e.printStackTrace();
		    }
			

			if (bRet)
				return 0;
			else
				return 7;

		case 285212694:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_PROFILE_R");

			CApiGetProfile_R getProfileEvR = (CApiGetProfile_R) apiEvent;

			// Only a list of exactly one entry is handled. User, application, group and spot are
			// tried in that order. If none has exactly one entry, bRet stays false and 7 is
			// returned.
			if (getProfileEvR.GetUserProfileSearchDataList().size() == 1) {
				UserProfileSearchDataSt userDataSt = getProfileEvR.GetUserProfileSearchDataList().get(0);
				int contactType;

				LogDebug("API_EVENT_TYPE_GET_PROFILE_R picMd5: "+ userDataSt.GetUserProfilePicMD5()+ ", sbcode: "+ userDataSt.GetUserSBCode());

				boolean bUpdateIfExist = false;

				// The friend check comes before the own-sbcode check. Own profile data is
				// therefore only refreshed when the relationship flags do not mark a friend.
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
					// A pending sbcode forces the stored contact to be overwritten, and the result
					// of the insert decides the return value.
					if (m_sbcodeUpdateSet.remove(userDataSt.GetUserSBCode())) {
						bRet = m_dataBase.InsertContact(userDataSt.GetUserSBCode(), userDataSt.GetUserName(), userDataSt.GetUserLastName(),
								userDataSt.GetUserGender(), userDataSt.GetUserProfilePicMD5(), userDataSt.GetUserRating(), contactType, "",
								userDataSt.GetUserAbout(), true, userDataSt.GetUserCompanyName(), userDataSt.getCompanyId(), null);
						// The picture refresh is requested only after the forced insert succeeded.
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
						// For a profile that was not pending, existing rows are only overwritten
						// for friends or the own profile. This path always returns 7, whatever the
						// insert did.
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

				if (appDataSt.getAppFollower()) {
					contactType = 1;
					bUpdateIfExist = true;
				}else{
					contactType = 3;
				}
				// sbcodes pending an update overwrite the stored contact
				synchronized (m_sbcodeUpdateSet) {
					// A pending application is always stored with contact type 1, even when it is
					// not followed. The non-pending path below uses the follower-based type.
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

				boolean insert = true;
				synchronized (m_sbcodeUpdateSet) {
					// For groups and spots, the last argument is true only when the sbcode was
					// pending. Unrequested profiles are passed false.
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

				bRet = m_dataBase.InsertGroupSpot(spotFullDataSt.GetGSSBCode(), spotFullDataSt.GetGSCreatorSBCode(),
						spotFullDataSt.GetGSName(), spotFullDataSt.GetGSDesc(), "S", spotFullDataSt.GetSBCodeBanList(),
						spotFullDataSt.GetGSProfilePicMD5(), 
						null, null, insert);

			}

			if (bRet)
				return 0;
			else
				return 7;

		case 352321539:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE");

			CApiRetryMessage retryMsgEv = (CApiRetryMessage) apiEvent;
			// Stored on the event so later handling of this event can use GetEventInternalSBCode
			// for the chat.
			apiEvent.SetEventInternalSBCode(retryMsgEv.GetChatSBCode());
			m_dataBase.setMessageToInProgress(apiEvent.GetEventInternalSBCode(), retryMsgEv.GetuniqueId());
			return 0;

		case 285212697:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER");

			CApiSendMessagesToUser sendMsgToUserEv = (CApiSendMessagesToUser) apiEvent;

			Uri newMessageUri;
			String sbcode = sendMsgToUserEv.GetSBCode();

			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER, sbcode: "
					+ sendMsgToUserEv.GetSBCode() + " text: "+ sendMsgToUserEv.GetMsgText());
			String attach_preview = AttachmentPreviewData.getAttachmentPreviewData1(sendMsgToUserEv.GetAttachments());
			
			// The message is stored before it is sent. Its row id is put on the event, and the _R
			// case uses GetDataBaseId to find that row.
			newMessageUri = m_dataBase.InsertConversationMyMessage(
					RenleNixDataBaseApi.OwnSBCode, sbcode,
					sendMsgToUserEv.GetMsgText(),  sendMsgToUserEv.GetSBMMetadata(),
					sendMsgToUserEv.GetUniqueId(), sendMsgToUserEv.GetUniqueId(),
					sendMsgToUserEv.GetMsgDate(), 1,
					sendMsgToUserEv.GetAttachments(),false, attach_preview, true, 
					sendMsgToUserEv.GetAttachmentsSent(), sendMsgToUserEv.GetPreviewText(), false);
			if (newMessageUri != null) {
				// The row id is the second path segment of the returned content Uri. A non-numeric
				// segment would make Long.valueOf throw.
				String id = newMessageUri.getPathSegments().get(1);
				apiEvent.SetDataBaseId(Long.valueOf(id));
				LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER, dataBaseId: "+ apiEvent.GetDataBaseId()+ ", strId: "+ id);
				return 0;
			} else {
				LogError("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER ---- Could not insert msg!", 3);
				return 3;
			}
		case 285212698:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R "+ ", rowId: "+ apiEvent.GetDataBaseId() + ", eventInternalSbcode: "+ apiEvent.GetEventInternalSBCode());

			CApiSendMessagesToUser_R sendMsgToUserREv = (CApiSendMessagesToUser_R) apiEvent;
			int count = 0;

			if (sendMsgToUserREv.GetMessageDelivered()) {
				count = m_dataBase.setConversationMsgToDelivered(apiEvent.GetEventInternalSBCode(),
						apiEvent.GetDataBaseId(), sendMsgToUserREv.GetMessageId(), Long.valueOf(sendMsgToUserREv.GetMsgDate()), sendMsgToUserREv.GetHadAttachments()); 
			} else {
				count = m_dataBase.setConversationMsgToSent(apiEvent.GetEventInternalSBCode(),
						apiEvent.GetDataBaseId(), sendMsgToUserREv.GetMessageId(), Long.valueOf(sendMsgToUserREv.GetMsgDate()), sendMsgToUserREv.GetHadAttachments());
			}

			// The last-received date is set to one past the server date, for example 1000 becomes
			// 1001. This happens only when a row actually changed state.
			if(count!=0){
				/*
				 * we must update last recv date also in this point
				 */
				m_dataBase.updateLastRecvMsgDate(sendMsgToUserREv.GetEventInternalSBCode(), Long.valueOf(sendMsgToUserREv.GetMsgDate())+1);
			}
			
			return 0;

		case 285212687:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_REQUEST");

			CApiSendContactRequest contactReqEv = (CApiSendContactRequest) apiEvent;
			long rowId = m_dataBase.SetRequestToInProgress(contactReqEv.GetSBCode(), false);

			// The request row id is kept on the event so the response can refer to it.
			contactReqEv.SetDataBaseId(rowId);
			return 0;

		case 285212688:
			CApiSendContactRequest_R contactReqREv = (CApiSendContactRequest_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_REQUEST_R, adding throw sbcode: " 
					+ contactReqREv.GetSBCode());
			// When GetContactsDone is true, bRet is replaced by the contact-type update. A failed
			// delete then does not affect the result.
			bRet = m_dataBase.DeleteRequest(contactReqREv.GetSBCode());

			if (contactReqREv.GetContactsDone())
				bRet = m_dataBase.UpdateContactType(contactReqREv.GetSBCode(), 1);

			if (bRet)
				return 0;
			else
				return 7;

		case 285212689:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST");

			CApiSendContactUnRequest contactUnReq = (CApiSendContactUnRequest) apiEvent;
			contactUnReq.SetDataBaseId(-1);
			return 0;

		case 285212690:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R");

			CApiSendContactUnRequest_R contactUnReqREv = (CApiSendContactUnRequest_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R, removing throw sbcode: " 
					+ contactUnReqREv.GetSBCode());
			// The result of deleting the request is ignored. Only the contact deletion decides the
			// return code.
			m_dataBase.DeleteRequest(contactUnReqREv.GetSBCode());
			if (m_dataBase.DeleteContactBySBCode(contactUnReqREv.GetSBCode()))
				return 0;
			else
				return 7;

		case 385875972:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION");

			final CApiContactRequestNotification contactReqNotEv = (CApiContactRequestNotification) apiEvent;

			if(!contactReqNotEv.GetAlreadyContact())
			{
				// The request row is inserted first. If it fails with -1, the method returns 7
				// before the contact is stored or any notification is sent.
				rowId = m_dataBase.InsertContactRequest(contactReqNotEv.GetSBCode(), contactReqNotEv.GetUserName(),
						contactReqNotEv.GetUserLastName(), contactReqNotEv.GetUserGender(), System.currentTimeMillis(),
						contactReqNotEv.GetCompanyName());
				if (rowId == -1)
					return 7;

				// Stored as type 3 without overwriting an existing row, so an existing contact is
				// not downgraded by a new request.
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
				// The user is already a contact, so the row is written as type 1 and overwrites
				// the existing row.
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

		case 385875973:
			CApiContactUnrequestNotification contactUnReqNotEv = (CApiContactUnrequestNotification) apiEvent;

			sbcode = contactUnReqNotEv.GetSBCode();

			bRet = m_dataBase.DeleteRequest(sbcode);

			boolean bRetContact = m_dataBase.DeleteContactBySBCode(sbcode);

			// Succeeds if either the request or the contact row was removed.
			if (bRet || bRetContact)
				bRet = true;
			else
				bRet = false;

			if (bRet)
				return 0;
			else
				return 7;

		case 285212737:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT");

			CApiSendMessageToGroupSpot sendMsgToGroupSpotEv = (CApiSendMessageToGroupSpot) apiEvent;

			sbcode = sendMsgToGroupSpotEv.GetSBCode();

			int msgType;

			// Message type 2 only for "G". Any other value, including spots, becomes 3.
			if (sendMsgToGroupSpotEv.GetMsgType().equals("G"))
				msgType = 2;
			else
				msgType = 3;

			String attach_preview1 = AttachmentPreviewData.getAttachmentPreviewData1(sendMsgToGroupSpotEv.GetAttachments());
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
		case 285212738:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R "+ ", rowId: "+ apiEvent.GetDataBaseId() + ", eventInternalSbcode: "+ apiEvent.GetEventInternalSBCode());

			CApiSendMessageToGroupSpot_R sendMsgToGroupSpotREv = (CApiSendMessageToGroupSpot_R) apiEvent;
			// Group and spot responses always mark the message delivered. There is no sent-only
			// branch as in the unicast case.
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
				// Any attachment marks every own-cloud category dirty, not just the one the
				// attachment belongs to.
				m_dataBase.setOwnCloudDirtyForAllCategories();
			}
			
			return 0;

		case 285212739:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_JOIN_GS");
			final CApiJoinGS joinGsEv = (CApiJoinGS) apiEvent;
			rowId = m_dataBase.SetRequestToInProgress(joinGsEv.GetGSSBCode(), true);
			joinGsEv.SetDataBaseId(rowId);
			return 0;
		case 285212740:
			final CApiJoinGS_R joinGSREv = (CApiJoinGS_R) apiEvent;

			try {
				// The pending request is removed before the existence check. It is cleared even
				// when the group or spot already exists and 7 is returned.
				m_dataBase.DeleteRequest(joinGSREv.GetGSSBCode());
				if (m_dataBase.existGS(joinGSREv.GetGSSBCode())) {
					return 	7;
				}
				// The insert result is overwritten by the message-processing result, so success
				// depends on at least one message being written. An exception after the insert
				// leaves the insert result in bRet.
				bRet = m_dataBase.InsertGroupSpot(joinGSREv.GetGSSBCode(), joinGSREv.GetGSCreatorSBCode(),
						joinGSREv.GetGSName(), joinGSREv.GetGSDesc(), joinGSREv.GetGSType(), "",
						joinGSREv.GetGSProfilePicMd5(), joinGSREv.GetGSMode(), joinGSREv.GetGSScope(), true);

				messageDataList = joinGSREv.GetMessagesSinceDataList();
				LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_JOIN_GS_R " + messageDataList.size() + " to update");
				m_dataBase.OpenConversation(joinGSREv.GetGSSBCode(), -1, -666L, null, joinGSREv.GetGSType());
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
		case 285212741:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LEAVE_GS");
			final CApiLeaveGS leaveGSEv = (CApiLeaveGS) apiEvent;
			if (leaveGSEv.GetAddToPendingRequests()){
				// The leave is stored as a pending event, keyed by the group/spot sbcode, before
				// the local copy is deleted. LEAVE_GS_R removes that pending event.
				m_dataBase.insertPendingEvent(leaveGSEv, leaveGSEv.GetGSSBCode());
				m_dataBase.DeleteGroupSpot(leaveGSEv.GetGSSBCode());
			}
			return 0;
		case 285212742:
			final CApiLeaveGS_R leaveGSREv = (CApiLeaveGS_R) apiEvent;

			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_LEAVE_GS_R, removing group/Spot throw sbcode: "+leaveGSREv.GetGSSBCode());
			// Only the group/spot deletion decides the result. Removing the pending event and the
			// request is best effort.
			bRet = m_dataBase.DeleteGroupSpot(leaveGSREv.GetGSSBCode());

			m_dataBase.deletePendingEvent(285212741, leaveGSREv.GetGSSBCode());
			m_dataBase.DeleteRequest(leaveGSREv.GetGSSBCode());

			if (bRet)
				return 0;
			else
				return 7;
		case 285212732:
			final CApiCreateGroup_R createGroupREv = (CApiCreateGroup_R) apiEvent;

			try {
				// OwnSBCode is used as the creator of the new group. If it is empty, it is
				// reloaded first.
				if(RenleNixDataBaseApi.OwnSBCode.length()==0){
					m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
				}
				
				bRet = m_dataBase.InsertGroupSpot(createGroupREv.GetSBCode(), RenleNixDataBaseApi.OwnSBCode,
						createGroupREv.GetGroupName(), createGroupREv.GetGroupDesc(), "G", "", "",
						createGroupREv.GetGroupMode(), createGroupREv.GetGroupScope(), true);
				m_dataBase.OpenConversation(createGroupREv.GetSBCode(), -1, -666L, null, "G");

			} catch (Exception e) {
				LogError("[UpdateDataBaseWithEvent] Couldn't insert the groupSpot, msg: " + e.getMessage() + ", locMsg: "+ e.getLocalizedMessage(),3);
			}
			

			if (bRet)
				return 0;
			else
				return 7;
		case 285212748:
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

		case 385875982:
			final CApiGroupSpotInvitation groupSpotInvEv = (CApiGroupSpotInvitation) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION event. Sbcode: "+groupSpotInvEv.GetGSSBCode());
			String type = groupSpotInvEv.GetGSType();
			// Groups are inserted and their conversation opened at once. Other types go through
			// the request path below and are only stored as a request.
			if (type.equals("G")) {
				bRet = m_dataBase.InsertGroupSpot(groupSpotInvEv.GetGSSBCode(), groupSpotInvEv.GetGSCreatorSBCode(),
						groupSpotInvEv.GetName(), groupSpotInvEv.GetDescription(),
						groupSpotInvEv.GetGSType(), "", "", groupSpotInvEv.GetGSMode(),
						groupSpotInvEv.GetGSScope(), true);
				
				if(groupSpotInvEv.GetGSNotifications()!=null){
					// A notifications value of "0", ignoring case, stores the group as muted. A
					// null value leaves the setting untouched.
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
				// An existing request for this sbcode stops the method before it inserts a
				// duplicate or sends a second notification.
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

			// Reached only after an exception.
			return 7;

		case 385875969:
			final CApiProfilePicChangeNotification profilePicChangeNotf = (CApiProfilePicChangeNotification) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION event. Sbcode: "+profilePicChangeNotf.GetSBCode());
			bRet = m_dataBase.checkAndUpdateProfilePicMd5(profilePicChangeNotf.GetSBCode(), profilePicChangeNotf.GetpicMd5());
			if (!bRet) {
				CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
				notificationData.SetSBCode(profilePicChangeNotf.GetSBCode());
				notificationData.SetPicMd5(profilePicChangeNotf.GetpicMd5());
				m_notificator.notifyServiceNotification(notificationData);
			}
			return 0;

		case 385875979:
			final CApiUserToUserPing pingEv = (CApiUserToUserPing) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING event. Sbcode: "+ pingEv.GetfromSBCode());
			
			eventChatSBCode = pingEv.GetfromSBCode();
			int readState = 1;
			
			//If chat is opened at this point, the ping is automatically read
			if(currentChatSBCode.equals(eventChatSBCode)){
				readState = 0;
			}
			
			final Uri uri = m_dataBase.InsertPing(eventChatSBCode, eventChatSBCode, pingEv.GetUniqueId(), Long.valueOf(pingEv.GetPingDate()),readState, false);
			if (uri == null) {
				return 7;
			} else {
				// The ping row is kept for non-friends, but the sender's profile is requested
				// instead of showing a notification, and 7 is returned.
				bRet = m_dataBase.isFriend(eventChatSBCode);
				if (!bRet) {
					m_observer.GetProfileForUpdate(eventChatSBCode);
					return 7;
				}

				m_notificator.notifyOfPing(eventChatSBCode);

				return 0;
			}

		case 285212725:
			final CApiSendPing sendPingEv = (CApiSendPing) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_PING event. Sbcode: "+ sendPingEv.GetSBCode());

			final Uri uri1 = m_dataBase.InsertPing(
					RenleNixDataBaseApi.OwnSBCode,
					sendPingEv.GetSBCode(),
					sendPingEv.GetUniqueId(), sendPingEv.GetDate(),0,true);
			// The row id is set only when the insert worked. 0 is returned in both cases.
			if (uri1 != null) {
				apiEvent.SetDataBaseId(Long.valueOf(uri1
						.getPathSegments().get(1)));
			}
			return 0;

		case 285212726:

			final CApiSendPing_R sendPingREv = (CApiSendPing_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_SEND_PING_R event. rowId: "
					+ sendPingREv.GetDataBaseId()+ ", eventInternalSbcode: "+ apiEvent.GetEventInternalSBCode()+ ", user Online:"+ sendPingREv.GetUserIsOnline());

			m_dataBase.updatePingToSent(apiEvent.GetEventInternalSBCode(), sendPingREv.GetDataBaseId(),
					Long.valueOf(sendPingREv.GetPingDate()), sendPingREv.GetUserIsOnline());

			return 0;
			
			
		case 385875968:
			CApiUnicastMessageData unicastMessageData = (CApiUnicastMessageData) apiEvent;

			// Messages whose sender is the own sbcode, ignoring case, go to the own-message
			// insert. All others are inserted as received with notification enabled.
			if (unicastMessageData.GetFromSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode))
				return insertUnicastOwnMessageData(apiEvent);
			else
				return insertUnicastMessageData(apiEvent,true);

		case 385875977:
			CApiGroupMessageData groupMessageData = (CApiGroupMessageData) apiEvent;

			if (groupMessageData.GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode))
				return insertGroupOwnMessageData(apiEvent);
			else
				return insertGroupMessageData(apiEvent,true);

		case 385875978:
			CApiSpotMessageData spotMessageData = (CApiSpotMessageData) apiEvent;
			if (spotMessageData.GetUserSBCode().equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode))
				return insertSpotOwnMessageData(apiEvent);
			else
				return insertSpotMessageData(apiEvent,true);

		case 385875983:
			final CApiNewContact newContactEv = (CApiNewContact) apiEvent;
			// A profile that fails to parse is logged and dropped. The event still returns 0.
			try {
				processNewContact(newContactEv.GetUserSBCode(), new UserFullProfileDataSt(new JsonParser(newContactEv.GetUserProfile())));
			} catch (RenleNixException e) {
				e.printStackTrace();
			}
			return 0;

		case 318767113:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_START_SESSION_V1_R");
			
			return 0;
			
		case 285212786:
			return 7;

		case 285212755:
			break;

		case 285212707:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION");
			break;

		case 285212708:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R");
			break;

		case 285212702:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R");

			return 0;

		case 285212719:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPLOAD_PROFILE_PIC");

			return 0;

		case 285212714:
			UserFullProfileDataSt upProfDataREv = ((CApiUploadProfileData_R) apiEvent).GetUserFullProfileData();
			m_dataBase.updateUserProfileData(upProfDataREv.GetUserName(), upProfDataREv.GetUserLastName(),
					upProfDataREv.GetUserGender(), upProfDataREv.GetUserDOB(),
					upProfDataREv.GetUserAbout());
			return 0;

		case 285212814:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPDATE_GS_PROFILE_R");

			CApiUpdateGSProfile_R upProfDataGSREv = (CApiUpdateGSProfile_R)apiEvent;
			upProfDataGSREv.GetSpotProfile();
			return 0;
		case 285212812:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R");
			return 0;
			
		case 385875975:
			CApiClientStartedSessionNotificationToContancts notifEv = (CApiClientStartedSessionNotificationToContancts) apiEvent;
			
			if(m_dataBase.setAllConversationMessagesToDelivered(notifEv.GetFromSBCode()))
				return 0;
			else
				return 7;

		case 285212766:
			CApiGetUserSettings_R getUserSettingsREv = (CApiGetUserSettings_R)apiEvent;
            
			try{
				// A non-numeric rating or contacts setting makes Integer.valueOf throw. The
				// download-pending state is then left unchanged.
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
			
		case 285212768:
			m_dataBase.SetUserSettingsUploadPendingState(0);
			
			return 0;
			
		case 385875988:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION");
			CApiMessageReadNotification msgReadNot = (CApiMessageReadNotification)apiEvent;
			m_dataBase.setConversationLastReadDate(msgReadNot.getSBCode(), msgReadNot.getTimestamp());
			break;
			
			/*
			 * User actions for comments, this comment action must be stored
			 */
		case 285212771:
			CApiCommentMessage apiCMEvent = (CApiCommentMessage) apiEvent;
			long commentId = m_dataBase.insertPendingComment(apiCMEvent);
			apiEvent.SetDataBaseId(commentId);
			break;
		
		case 285212772:
			final CApiCommentMessage_R commentMsgREv = (CApiCommentMessage_R) apiEvent;
			m_dataBase.setPendingCommentToSent(commentMsgREv.getCommentUniqueId());
			break;
			
			
			
		case 285212798:
			CApiGetSBMessage_R getSbMsgREv = (CApiGetSBMessage_R) apiEvent;
			m_dataBase.deleteSentComments(getSbMsgREv.GetSBMessage().GetMessageId());
			break;
			
		case 285212795:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UNWATCH_MESSAGE");
			
			final String unwatchSbMessageId = ((CApiUnwatchMessage) apiEvent).GetSBMessageId();
			
			// Unwatch moves status -1, 0 or 1 to pending-not-watching. Any other status is left as
			// is.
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

		case 285212796:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UNWATCH_MESSAGE_R");
			final String messageId = ((CApiUnwatchMessage_R) apiEvent).GetSBMessageId();
			m_dataBase.SetMessageWatchStatusToNotWatching(messageId);
			break;
		case 285212793:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_WATCH_MESSAGE");
			
			final String watchSbMessageId = ((CApiWatchMessage) apiEvent).GetSBMessageId();
			
			// Status -1 or 2 becomes pending-watching. Status 3 goes straight to watching without
			// waiting for the response.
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
			
		case 285212794:	
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_WATCH_MESSAGE_R");
			final String watchRSbMessageId = ((CApiWatchMessage_R) apiEvent).GetSBMessageId();
			m_dataBase.SetMessageWatchStatusToWatching(watchRSbMessageId); 
			break;	
		
		case 285212756:
			final CApiGetMessagesTill_R getMsgTillREv = (CApiGetMessagesTill_R) apiEvent;
			ArrayList<MessagesSinceDataSt> msgList = getMsgTillREv.GetMessagesSinceDataList();
			int insertedMsgsNum =0;
			final String chatSBCode = getMsgTillREv.GetEventInternalSBCode();
			
			// When filling a gap, the messages stored at the gap date are deleted before the
			// fetched ones are inserted.
			if(getMsgTillREv.fromGap()){
				m_dataBase.DeleteConversationMsgByDate(chatSBCode, getMsgTillREv.GetGapDate());
			}
			
			if(msgList.size()>0){
				insertedMsgsNum = ProcessMessageList(msgList, 0, chatSBCode, false, AVOID_REQUEST_DATE, false, true, false);
			}
			
			getMsgTillREv.setWrittenMsgNum(insertedMsgsNum);
			
			//If we are here to solve a gap, when size is == to the inserted messages, we will generate a new gap
			if((insertedMsgsNum>0) && (insertedMsgsNum == msgList.size()) && (getMsgTillREv.fromGap())){
				long gapFillDate;
				
				if(getMsgTillREv.GetBackOrForward().equalsIgnoreCase("BACK")){
					gapFillDate = (Long.valueOf(msgList.get(msgList.size()-1).GetMessageDate())-1);
				}else{
					gapFillDate = (Long.valueOf(msgList.get(msgList.size()-1).GetMessageDate())+1);
				}
				
				m_dataBase.insertGap(chatSBCode, String.valueOf(gapFillDate),Utils.GetMsgUniqueId());
			}
			
			return 0;
			
		case 285212775:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE");
			CApiForwardMessage fwMessageEv = (CApiForwardMessage) apiEvent;
			
			final Cursor cursor = m_dataBase.GetMessageDataByMessageId(fwMessageEv.GetSBMessageId());
			
			if (!cursor.moveToFirst()) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				break;
			}
			
			String text;			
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
			
			String messageIdA = CommonUtils.RemoveForwardString(fwMessageEv.GetSBMessageId());
			fwMessageEv.SetSBMessageId(messageIdA);
			
			// The new unique id is the MD5 of the own sbcode plus the current nanoTime, so
			// repeated forwards of one message get different ids.
			String randomNumber = String.valueOf(System.nanoTime());
			String uniqueId = CommonUtils.GetMd5DigestString(RenleNixDataBaseApi.OwnSBCode + randomNumber);
			
			fwMessageEv.SetUniqueId(uniqueId);
			
			fwMessageEv.GetMessageType();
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
			
			
		case 285212776:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE_R , reqId: "+ apiEvent.GetRequestId());	
			CApiForwardMessage_R fwMessageREv = (CApiForwardMessage_R) apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FORWARD_MESSAGE_R, uniqueID: "+ fwMessageREv.GetUniqueID());
			
			long rowIdF = fwMessageREv.GetDataBaseId();
			// "GROUP" maps to type 2, "SPOT" to 3, and anything else to 1.
			if(fwMessageREv.GetType().equals("GROUP")){
				fwMessageREv.SetMessageType(2);
				
			}else if(fwMessageREv.GetType().equals("SPOT")){
				fwMessageREv.SetMessageType(3);
			}else{
				fwMessageREv.SetMessageType(1);
			}
			
			// The forward marker is added back so the stored message id matches the form used for
			// forwarded rows.
			String fwMessageId = CommonUtils.AddForwardString(fwMessageREv.GetMessageId());
			
			int countFw;
			if (fwMessageREv.GetMessageDelivered()) {
				countFw = m_dataBase.setConversationMsgToDelivered(apiEvent.GetEventInternalSBCode(),
					rowIdF, fwMessageId, Long.valueOf(fwMessageREv.GetMsgDate()),false);
			} else {
				countFw = m_dataBase.setConversationMsgToSent(apiEvent.GetEventInternalSBCode(),
					rowIdF, fwMessageId, Long.valueOf(fwMessageREv.GetMsgDate()), false);
			}

			if (countFw != 0) {
				m_dataBase.updateLastRecvMsgDate(apiEvent.GetEventInternalSBCode(),Long.valueOf(fwMessageREv.GetMsgDate()) + 1);
			}
			return 0;

		case 285212804:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_NEWS_FEED_R");
			CApiGetNewsFeed_R nfResp = (CApiGetNewsFeed_R) apiEvent;
					
			try {
			    JSONObject jsonMap = new JSONObject(nfResp.Getnfitems());
	            Iterator<String> nameItr = jsonMap.keys();
	            

	            // A malformed item stops the remaining items from being processed. The change
	            // notification below still fires.
	            while(nameItr.hasNext()) {
	                String key = nameItr.next();
	                String nfItemJSONString = jsonMap.getString(key);
	                InsertNewsfeedItem(nfItemJSONString); 
	            }
			}catch(Exception e) {
				LogDebug("[UpdateDataBaseWithEvent] Exception: "+e.getLocalizedMessage());
			    e.printStackTrace();
			}
			
			m_contentResolver.notifyChange(RenleNixDataBaseUtils.NewsfeedItemsTableDefinition.CONTENT_URI, null);
			
			break;
			
		case 285212816:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_FOLLOW_APP_R");
			CApiFollowApp_R followAppR = (CApiFollowApp_R)apiEvent;
			String appSBCode = followAppR.GetappData().GetAppSBCode();
			if(m_dataBase.appIsFollowedApplication(appSBCode)) {
				LogDebug("[UpdateDataBaseWithEvent] already following app " + appSBCode);
				break;
			}
			m_dataBase.appFollowApplication(followAppR.GetappData());
			break;
		
		case 285212818:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UNFOLLOW_APP_R");
			CApiUnfollowApp_R unfollowAppR = (CApiUnfollowApp_R)apiEvent;
			m_dataBase.appUnfollowApplication(unfollowAppR.GetappSBCode());
			break;
			
		case 285212823:
			CApiReportMessage reportEvent = (CApiReportMessage)apiEvent;
			m_dataBase.insertMessageReport( reportEvent.GetReportId(),
					reportEvent.GetMessageId(),
					reportEvent.GetIncidenceType(),
					reportEvent.GetIncidenceDesc(),
					reportEvent.GetSuedSBCode(),
					reportEvent.GetContextSBCode());
			break;
			
		case 285212824:
			CApiReportMessage_R reportEvent_R = (CApiReportMessage_R)apiEvent;
			m_dataBase.deleteMessageReport(reportEvent_R.GetReportId());
			break;
		
		case 285212830:
			CApiGetCloudInfo_R cloudInfoR = (CApiGetCloudInfo_R)apiEvent;
			String sbCode = cloudInfoR.GetSbcode();
			String itemsData = cloudInfoR.getCloudItemsJSon();
			int itemsType = cloudInfoR.getItemsType();
			
			long lastUpdateInRequestedRange = cloudInfoR.getLastUpdate();
			
			/*
			 * In enterprise behaviour with storage access data, the last update is taken
			 * from the newest retrieved item instead of the response's last update
			 */
			if(Properties.isEnterpriseBehaviour() && 
				(RenleNixStateMachine.getStorageAccessData()!=null)){
				ArrayList<CloudItemDataSt> items = CloudItemsParser.ParseItems(cloudInfoR.getCloudItemsJSon());
				if(items.size()>0) {
					long newestRetrievedTimestamp = Long.parseLong(items.get(0).getItemTimeStamp());
					lastUpdateInRequestedRange = newestRetrievedTimestamp;
				}
			}
			
			long lastUpdatedInDB = m_dataBase.getCloudLastUpdateTime(sbCode, itemsType);
			
			if(lastUpdatedInDB == -1) {
				LogError("[UpdateDataBaseWithEvent] could not get last update time for sbCode "+ sbCode+" and itemsType "+itemsType, 3);
				return 7;
			}
			
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_CLOUD_INFO_R, sbCode: "+ sbCode+", itemsType: "+itemsType+", lastUpdate: "+lastUpdateInRequestedRange+", lastUpdatedInDB: "+lastUpdatedInDB);
			ServiceUtils.LogDebugChunky("[UpdateDataBaseWithEvent] API_EVENT_TYPE_GET_CLOUD_INFO_R, sbCode: "+"itemsData: "+itemsData);
			
			boolean bUpdated = false;
			// Data is written only when strictly newer than the stored time. An equal timestamp
			// writes nothing and returns 7.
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
		case 285212832:
			CApiGetDiscoverInfo_R discoverEvR = (CApiGetDiscoverInfo_R) apiEvent;
			// Responses for any other tag are ignored.
			if(discoverEvR.GetTag().equalsIgnoreCase(RenlenixConstants.DISCOVER_TAG.name)){
				m_dataBase.updateDiscoverInfo(discoverEvR.m_rawData, System.currentTimeMillis());
				
			}
			break;
			
		case 285212839:
			CApiUploadEmailBook event = (CApiUploadEmailBook) apiEvent;
			// Stored as pending only on request, keyed by email book id. The _R case deletes it by
			// the same event type and id.
			if (event.getAddToPendingRequests())
				m_dataBase.insertPendingEvent(event, event.getEmailBookId());
			return 0;
		
		case 285212840:
			CApiUploadEmailBook_R event1 = (CApiUploadEmailBook_R) apiEvent;
			m_dataBase.deletePendingEvent(285212839, event1.getEmailBookId());
			return 0;	
		case 285212842:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_CHANGE_EMAIL_R");
			
			final CApiChangeEmail_R changeEmailR = (CApiChangeEmail_R) apiEvent;
			// Only a different address, ignoring case, replaces the stored email and clears the
			// validated flag.
			if(!changeEmailR.getRequestedEmail().equalsIgnoreCase(GetCredentials().email)){
				m_dataBase.setCredentialsUserEmail(changeEmailR.getRequestedEmail());
				setValidatedEmail(false);
			}
			
			break;
		case 285212844:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_UPDATE_PASSWORD_R");
			
			final CApiUpdatePassword_R updatePwdR = (CApiUpdatePassword_R) apiEvent;
			m_dataBase.setCredentialsUserPasswordMD5(updatePwdR.getPasswordMD5());
			
			break;
		case 285212845:
			CApiNotifyChatActivity notifChatActivity = (CApiNotifyChatActivity)apiEvent;
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY at "+ notifChatActivity.getTimestamp());
			
			// Only activity of type "R" is kept as a pending event, keyed by notification id. The
			// _R case removes it.
			if(notifChatActivity.getActivityType().equalsIgnoreCase("R"))
				m_dataBase.insertPendingEvent(notifChatActivity, notifChatActivity.getNotificationId());
			
			break;
			
		case 285212846:
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R");
			
			final CApiNotifyChatActivity_R notifChatActivityR = (CApiNotifyChatActivity_R) apiEvent;
			m_dataBase.deletePendingEvent(285212845, notifChatActivityR.GetNotificationId());
			
			break;
			
		default:
			LogWarning("[UpdateDataBaseWithEvent] Case not implemented yet for this event:"+apiEvent.GetStrEventType());
			break;
		}
		return 0;
	}

}
