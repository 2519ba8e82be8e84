package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.common.CommonUtils;
import com.renlenix.utils.DataBaseWrapperObserver;
import com.renlenix.utils.RenleNixServiceNotificator;
import com.renlenix.utils.Utils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })

/**
 * This class only gets an event or a pair of data (message and contacts)
 * determines what to do and obtains the message and store. It has a lot of
 * utility functions to ease inter event operation, like good message
 * synchronization.
 */
public  class  CApiEvenDataBaseWrapper {

	// A request date of -1 tells ProcessMessageList not to store a last-message date.
	private static int  AVOID_REQUEST_DATE          				   = -1;
	private RenleNixServiceNotificator  m_notificator;
	// Volatile so the current chat set from another thread is seen here.
	private volatile String m_currChatSBCode						   = "";
	private RenleNixDataBaseApi         m_dataBase;
    private DataBaseWrapperObserver     m_observer;
 
	/**
	 * Inserts a unicast message data in the database. It updates basic user
	 * data when needed. It also updates the chat last message text.
	 * 
	 * @param apiEvent
	 *            Unicast message data event. It gets from the api.
	 * @return message insertion state
	 */
	public int insertUnicastMessageData(final CApiEvent apiEvent,boolean bUpdateLastRecvMsgDate) {
		final CApiUnicastMessageData unicastMsgDataEv = (CApiUnicastMessageData) apiEvent;
		final String eventChatSBCode  = unicastMsgDataEv.GetFromSBCode();
		final String currentChatSBCode = this.m_currChatSBCode;
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, sbcode: "+ eventChatSBCode);
		final int messageType = 1;
		// 0 marks the message read when its sender's chat is the one open now; the open chat is
		// read once into a local so both uses see the same value.
		final int readState  = currentChatSBCode.equals(eventChatSBCode)? 0 : 1;
		final ArrayList<String> attachmentListHex = unicastMsgDataEv.GetAttachments();
		final ArrayList<AttachmentSt> attachmentsInfo = new ArrayList<AttachmentSt>();
		// Only the first attachment is recorded, with placeholder text.
		if (attachmentListHex.size() > 0) {
			attachmentsInfo.add(new AttachmentSt("...", attachmentListHex.get(0), 0));
		}
		String attachmentPreviewData = getAttachmentPreviewData(unicastMsgDataEv.GetAttachmentsData());
		// A message date that is not numeric throws NumberFormatException before anything is
		// inserted.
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
		// The chat's last message text is only changed once the row has really been inserted.
		if(insertionResult!=null){
			m_dataBase.SetConversationLastMessageText(eventChatSBCode,getMessageAttachmentText(unicastMsgDataEv.GetMessageText(),unicastMsgDataEv.GetSBMMetadata()));
		}
			
		if (insertionResult == null)
			return 7;
		
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, checking contact");
		// A non-friend sender returns the same 7 as a failed insert even though the message is
		// stored; a profile fetch is started instead of a notification.
		if (!m_dataBase.isFriend(eventChatSBCode)) {
			m_observer.GetProfileForUpdate(eventChatSBCode);
			return 7;
		} else {
			LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, update rating");
			// A rating that is missing or not a number is ignored, and the notification is still
			// sent.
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

 
	 
	// Each key is a message id whose value is a comment count given as text; a value that is not a
	// number throws NumberFormatException. The returned value comes from the last key processed,
	// not a sum, and is 0 for an empty map.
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
		// An empty list returns before index idxToStart is read.
		if (messageDataList.size() == 0)
			return numMessagesInserted;

		if (chatSBCode == null ) {
			LogError("[ProcessMessageList]  Empty chatSBCode! exiting!",3);
			return numMessagesInserted;
		}

		MessagesSinceDataSt currMsgDataSt = messageDataList.get(idxToStart);
		int messageType   				  = currMsgDataSt.GetMessageType();
		long  lastRecvMessageDate    	  = 0;
		boolean bFromCS                   = true;
		boolean bUnknownSocialEntity      = false; 
		// The type of the entry at idxToStart decides whether the chat is looked up as a friend
		// (1, 6) or as a group (2, 3). When it is not found, a profile fetch is started, but the
		// messages are still stored.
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
		// One slot per message plus a leading slot for the gap marker when bExistGap is set, so 4
		// messages with a gap give 5 slots.
		final ContentValues[] message_list  = new ContentValues[messageDataList.size() + (bExistGap ? 1 : 0)];
		final ArrayList<ContentValues>             contact_list      = new ArrayList<ContentValues>();
		final TreeMap<String,String>               profilePicToUpdateSbcodeList = new TreeMap<String,String>();
		int contentValueIdx							= 0;
		// The gap marker goes first, dated with requestDate and given subtype 2. Its unique id is
		// kept in firstMessageUniqueId so it can be removed if nothing else is inserted.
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
		// The ternary wraps the whole OR, so messages are marked read when the caller asks or when
		// this chat is the one currently open.
		bMarkAsRead = bMarkAsRead || this.m_currChatSBCode.equals(chatSBCode) ? true : false;
		String lastMessageText									= null;
		String lastMessageMetadata     						    = null;
		boolean bLaastProcessedMsgHasJustOIwnMessages   = true;
		int notOwnerMessages 								= 0;
		MessagesSinceDataSt lastProcessedMessage		= null;
		
		// This walks the whole list from the last index down to 0 whatever idxToStart is;
		// idxToStart only chose the message type above. Values written each pass, like
		// lastMessageText, end up holding the entry at the lowest index that was not skipped.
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
			if (userCompanyName != null)
				contactValues.put("tbRenleNixContactsCompanyName", userCompanyName);
			if (userCompanyId != null)
				contactValues.put("tbRenleNixContactsCompanyId", userCompanyId);
			if (userCompanyVisualId != null)
				contactValues.put("tbRenleNixContactsCompanyVisualId", userCompanyVisualId);
			contact_list.add(contactValues);
			
			// A TreeMap keeps one entry per sender, so a later message from the same sender
			// replaces the stored MD5.
			boolean bProfilePicUpToDate = m_dataBase.checkAndUpdateProfilePicMd5(messageSt1.GetFromSBCode(),messageSt1.GetUserProfilePicMD5());
			if (!bProfilePicUpToDate)
				profilePicToUpdateSbcodeList.put(messageSt1.GetFromSBCode(), messageSt1.GetUserProfilePicMD5());
			
			long    messageCreatedDate     = Long.valueOf(messageSt1.GetMessageDate());
			if (messageCreatedDate > lastRecvMessageDate) {
				lastRecvMessageDate          = messageCreatedDate;
			}
			boolean bOwnerMessage          = false;
			// OwnSBCode is loaded lazily the first time it is empty, before any sender is compared
			// against it.
			if (RenleNixDataBaseApi.OwnSBCode.length() == 0)
				m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
			
			if (fromSBCode1.equals(RenleNixDataBaseApi.OwnSBCode))
				bOwnerMessage = true;
			
			if (!bOwnerMessage) {
				// Because the walk runs backwards, the first non-own message met is the one with
				// the highest index. That message, not the text in lastMessageText, is the one
				// used for the status bar notification.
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
			if (bOwnerMessage) {
				messageValues.put("tbRenleNixConversationMsgsStatus", 2);
				messageValues.put("tbRenleNixConversationMsgsAttachStatus", 0);
			} else {
				messageValues.put("tbRenleNixConversationMsgsStatus", 3);
				messageValues.put("tbRenleNixConversationMsgsAttachStatus", 2);
			}

			// In the read column 0 means read and 1 means unread, the same convention as readState
			// in insertUnicastMessageData.
			if (bMarkAsRead)
				messageValues.put("tbRenleNixConversationMsgsRead",0);
			else
				messageValues.put("tbRenleNixConversationMsgsRead",1);
			messageValues.put("tbRenleNixConversationMsgsMessageType",messageSt1.GetMessageType());
			messageValues.put("tbRenleNixConversationMsgsOwnMessage",bOwnerMessage ? 1 : 0);
			messageValues.put("tbRenleNixConversationMsgsAttachNum",attachmentsInfo.size());
			String msgId = messageSt1.GetMessageId();
			// Forwarded messages get the forward marker added to MessageId, while RawMessageId
			// always keeps the id as received.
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
		m_dataBase.bulkUpdateInsert(RenleNixDataBaseUtils.ContactsTableDefinitions.CONTENT_URI,contactArray);
		numMessagesInserted           = m_dataBase.InsertConversationMessagesInTransaction(chatSBCode,message_list,bNotifyOnDB);
		// The count from the transaction includes the gap marker row, so it is taken off and
		// floored at 0. If no real message went in (1 becomes 0), the marker is deleted so it
		// never stands on its own.
		if (bExistGap) {
			numMessagesInserted--;
			if (numMessagesInserted < 0)
				numMessagesInserted  = 0;
			if (numMessagesInserted == 0)
				m_dataBase.DeleteConversationMsgByUniqueId(firstMessageUniqueId);
		}
	
		// -666 marks the conversation use as unset; it becomes 1 only when at least one row was
		// inserted.
		int   conversationInUse   = -666;
		String conversationType    = null;
		if (numMessagesInserted > 0)
			conversationInUse = 1;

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
		// With no dated message, or when the request carried AVOID_REQUEST_DATE, the stored date
		// is reset to -666 with no text. Otherwise one is added to the newest date, so 1000 is
		// stored as 1001 and lies strictly after every received message.
		if (lastRecvMessageDate == 0 || requestDate == AVOID_REQUEST_DATE){
			m_dataBase.SetAvailableMessagesData(chatSBCode,0, 0, -666L,null,conversationInUse,conversationType);
		} else {
			m_observer.UpdateLastMsgDate(lastRecvMessageDate);
			m_dataBase.SetAvailableMessagesData(chatSBCode,0, 0,lastRecvMessageDate + 1, getMessageAttachmentText(lastMessageText,lastMessageMetadata), conversationInUse, conversationType);
		}
		
		// The unread total counts every inserted row, own messages included. notOwnerMessages
		// counts processed non-own messages whether or not their row was inserted.
		if ( numMessagesInserted > 0 && !bMarkAsRead)
			m_dataBase.IncreaseConversationUnreadMsgs(chatSBCode,numMessagesInserted);

		if ( notOwnerMessages > 0 && !bMarkAsRead){
			m_dataBase.increaseConversationUnreadNotOwnMsgs(chatSBCode,notOwnerMessages);
		}
		
		// Nothing is shown in the status bar for a contact or group not yet stored locally, when
		// nothing was inserted, or when the caller disabled it.
		if (bUnknownSocialEntity || numMessagesInserted <= 0 || !bStatusBarNotification)
			return numMessagesInserted;

		switch (messageType){
			case 1:
			case 6:
				// lastProcessedMessage is non-null only when some non-own message was seen, which
				// is exactly what the flag check guarantees.
				if ((m_observer.MustNotifyOnMessageDownload() || IsNotifyAtReconnectionEnabled()) && !bLaastProcessedMsgHasJustOIwnMessages )
					m_notificator.notifyOfNewContactMessage(chatSBCode,getMessageAttachmentText(lastProcessedMessage.GetMessageText(),lastProcessedMessage.GetSBMMetadata()));
				break;
			case 2:
			case 3:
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
	
}
