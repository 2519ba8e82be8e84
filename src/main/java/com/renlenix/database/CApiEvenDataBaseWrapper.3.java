package com.renlenix.database;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGroupMessageData;
import com.renlenix.api.events.CApiRefreshUnknownContactData;
import com.renlenix.api.events.CApiSpotMessageData;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.newsfeed.NFItem;
import com.renlenix.newsfeed.NFItemComment;
import com.renlenix.newsfeed.NFItemFrienship;
import com.renlenix.newsfeed.NFItemLike;
import com.renlenix.newsfeed.NFItemStatusUpdate;
import com.renlenix.newsfeed.NFParser;
import com.renlenix.utils.DataBaseWrapperObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenleNixServiceNotificator;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class CApiEvenDataBaseWrapper {
	// Holds the SBCode of the chat currently on screen. It is compared with incoming senders to
	// decide read state and whether to notify.
	private volatile String m_currChatSBCode = "";

	private RenleNixDataBaseApi m_dataBase;
	private DataBaseWrapperObserver m_observer;
	private RenleNixServiceNotificator m_notificator;

	public void updateSBCodeMutedSetting(String sbcode, boolean muted) {
		ProcessSettings settings = new ProcessSettings(m_dataBase);
		if (muted)
			settings.muteSBCode(sbcode);
		else
			settings.unmuteSBCode(sbcode);
		// Mute state is saved as the whole muted-SBCode JSON, replacing the previous value.
		if (m_dataBase != null)
			m_dataBase.UpdateMutedSBCodeSettingsJSon(settings.getMutedSBCodes());
	}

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
			if (item.GetType() == 8) {
				// get last comment 
				NFItemComment itemComment = (NFItemComment) item;
				if ((itemComment.GetComments() != null) && (itemComment.GetComments().size() > 0)) {
					// Only the comment at index 0 is checked against our own SBCode.
					SBMessageCommentObjectSt dataComment= itemComment.GetComments().get(0);
					// OwnSBCode may still be empty here. It is refreshed first so our own comment
					// is recognised and dropped instead of being stored as someone else's.
					if(RenleNixDataBaseApi.OwnSBCode.length() == 0)
						m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
					if ((dataComment.GetFromUserData() != null) && dataComment.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode)) {
						// if it's me who inserted the comment in this newsfeed item, do not insert it !!
						return;
					}
				}
			} else if (item.GetType() == 10) {
				// if newsfeed item type is like (thumb up)
				NFItemLike itemLike = (NFItemLike) item;
				// This compares against OwnSBCode as it stands, without the refresh done for
				// comments.
				if ((itemLike.GetFromUserData() != null) && itemLike.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode)) {
					// if it's me who inserted the like in this newsfeed item, do not insert it !!
					return;
				}
			} else if (item.GetType() == 6) {
				NFItemStatusUpdate itemStatusUpdate = (NFItemStatusUpdate) item;
				// Status updates are kept only when they come from this fixed SBCode. An update
				// with no sender data passes.
				if ((itemStatusUpdate.GetFromUserData() != null) && !itemStatusUpdate.GetFromUserData().GetUserSBCode().equals("E6USYTF")) {
					// if it's NOT the official account who inserted the newsfeed item, do not insert it !!
					return;
				}
			} else 
				if ((item.GetType() != 1) && (item.GetType() != 8) && (item.GetType() != 4) && (item.GetType() != 10) && (item.GetType() != 11) && (item.GetType() != 6))
					return; // for now we only accept these item types
			// notify only items that are not already notified
			boolean bNotifyFeed = !m_dataBase.GetNewsfeedItemNotified(item.GetKey());
			// The row is written with flag 1 when this key was never notified and -1 otherwise.
			// Notifications and the watch status below happen only when this insert reports
			// success.
			if (InsertNewsfeedItem(item.GetKey(), item.GetType(), Long.valueOf(item.GetTimestamp()).longValue(), nfItemJSONString, (bNotifyFeed ? 1 : -1))) {
			
				// While the newsfeed chat is open, no notification or unread count is produced,
				// but the watch status is still set.
				if (!m_currChatSBCode.equalsIgnoreCase(RenleNixDataBaseApi.NewsfeedChatSBCode)) {
					
					if (item.GetType() == 8) {
						// if it's a comment, our notification is the last comment text and who said it
						NFItemComment itemComment = (NFItemComment) item;
						if ((itemComment.GetComments() != null) && (itemComment.GetComments().size() > 0)) {
							SBMessageCommentObjectSt dataComment= itemComment.GetComments().get(0);
							if(RenleNixDataBaseApi.OwnSBCode.length() == 0)
								m_dataBase.GetOwnSBCodeAndRefreshOwndata(true);
							if ((dataComment.GetFromUserData() != null) && dataComment.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode))
								bNotifyFeed = false;
							else {
								if ((itemComment.GetMessageData() != null) && (itemComment.GetMessageData().GetGroupSBCode() != null) && (itemComment.GetFromUserData() != null))
									m_notificator.notifyOfNewGroupChatMessageComment(itemComment.GetMessageData().GetGroupSBCode(), itemComment.GetFromUserData().GetUserSBCode(), dataComment.GetCommentText(), dataComment.GetFromUserData().GetUserName(), "G", itemComment.GetMessageData().GetMessageId());
							}
						}
					} else if (item.GetType() == 10) {
						// if it's my own like, we don't notify it
						NFItemLike itemLike = (NFItemLike) item;
						if ((itemLike.GetFromUserData() != null) && itemLike.GetFromUserData().GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode))
							bNotifyFeed = false;
					} else if (item.GetType() == 6) {
						NFItemStatusUpdate itemStatusUpdate = (NFItemStatusUpdate) item;
						if ((itemStatusUpdate.GetFromUserData() != null) && !itemStatusUpdate.GetFromUserData().GetUserSBCode().equals("E6USYTF"))
							bNotifyFeed = false;
					} else if (item.GetType() == 11) { // newsfeed item which refreshes new user data in the database
						// A friendship item also stores its sender as a contact, so the new user's
						// profile is available locally.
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
					} else if ((item.GetType() == 9) || (item.GetType() == 2) || (item.GetType() == 3))
						bNotifyFeed = false; // don't notify any of these message types ...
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
	
	// Only comments, likes and status updates carry message data. Other types leave msgData null
	// and change nothing.
	private void setNewsfeedItemWatchStatus(NFItem item) {
		if (item != null) {
			SBMessageDataSt msgData = null;
			boolean bSetWatchStatus = true; // by default watching
			switch (item.GetType()) {
			case 8:
				// define watch status to comment
				msgData = ((NFItemComment)item).GetMessageData();
				break;
			case 10:
				// define watch status to like
				msgData = ((NFItemLike)item).GetMessageData();
				break;
			case 6:
				// update the message data watch status to watching or not watching depending if I have posted the status or not
				msgData = ((NFItemStatusUpdate)item).GetMessageData();
				UserSimpleProfileDataSt simpleProfile = ((NFItemStatusUpdate)item).GetFromUserData();
				// A status update is watched only when we posted it ourselves. A missing sender
				// counts as not ours.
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
				// -1 means no watch status yet. An existing choice is never overwritten by a later
				// item on the same message.
				if (m_dataBase.GetMessageWatchStatus(messageId) == -1) {
					if (bSetWatchStatus)
						m_dataBase.SetMessageWatchStatusToWatching(messageId);
					else
						m_dataBase.SetMessageWatchStatusToNotWatching(messageId);
				}
			}
		}
	}
	
	private void UpdateNFLastMsgTimestampIfNecessary(String itemTimestamp) {
		// A non-numeric timestamp makes parseLong throw here.
		long lTmimestamp = Long.parseLong(itemTimestamp);
		long dblTimestamp = nfGetLastRecvMsgDate();
		LogDebug("[UpdateNFLastMsgTimestampIfNecessary] Newsfeed item timestamps: lTmimestamp: " + lTmimestamp + " vs dblTimestamp: " + dblTimestamp);
		// The stored value is replaced only by a strictly newer one. For example, with 1000
		// stored, an item at 1000 or 999 leaves it unchanged.
		if (lTmimestamp > dblTimestamp) {
			LogDebug("[UpdateNFLastMsgTimestampIfNecessary] Newsfeed item is newer, updating timestamp...");
			nfUpdateLastRecvMsgDate(lTmimestamp);
		} else
			LogDebug("[UpdateNFLastMsgTimestampIfNecessary] Newsfeed item is older, dont update timestamp");
	}

	// Returns 3 when the row could not be inserted, otherwise 0, after storing the new row id in
	// the event.
	public int insertSpotOwnMessageData(CApiEvent evData) {
		CApiSpotMessageData data = (CApiSpotMessageData)evData;
		Uri insertUri = m_dataBase.InsertConversationMyMessage(RenleNixDataBaseApi.OwnSBCode, data.GetSpotSBCode(), data.GetMessageText(),
				data.GetSBMMetadata(), data.GetMessageId(), data.GetUniqueId(), Long.parseLong(data.GetMessageDate()), 3, null, false, getAttachmentPreviewData(data.GetAttachmentsData()), true, true, data.GetMessageText(), true);
		if(insertUri == null){
			return 3;
		}
		// The row id is the second path segment of the returned Uri, e.g. a path of /messages/42
		// gives "42".
		String ID = insertUri.getPathSegments().get(1);
		evData.SetDataBaseId(Long.valueOf(ID));
		return 0;
	}
	
	// Returns 7 both when the insert fails and when the spot's profile is still being fetched. In
	// the second case the message is already stored but no new-message notification is sent.
	public int insertSpotMessageData(CApiEvent evData, boolean updateLastRecvMsgDateSetting) {
		CApiSpotMessageData data = (CApiSpotMessageData)evData;
		String senderSBCode = data.GetSpotSBCode();
		final int dataType = 3;
		// The field is volatile and may change meanwhile. This call reads it once.
		String currSBCode = m_currChatSBCode;
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA, sbcode: " + senderSBCode);
		boolean bRetrievingProfile = false;
		int readState = 1;
		// A message for the chat that is currently open is stored as read (0), any other as unread
		// (1).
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
		// Only the first attachment is kept in the attachment list. The preview data below is
		// built from all attachment data.
		if (alAttStrings.size() > 0)
			alAtt.add(new AttachmentSt("...", alAttStrings.get(0), 0));
		String attachmentsData = getAttachmentPreviewData(data.GetAttachmentsData());
		Uri uri = m_dataBase.InsertConversationMessage(data.GetUserSBCode(), senderSBCode, data.GetMessageText(),
				data.GetSBMMetadata(), Long.valueOf(data.GetMessageDate()).longValue(), 3, readState, dataType, data.GetMessageId(), data.GetUniqueId(), 0, alAtt, true, data.GetIsAMsgForward(), updateLastRecvMsgDateSetting, attachmentsData, false);
		if (uri != null) {
			// The conversation's last text changes only after a successful insert.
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
				// "S" marks this as a spot message notification, "G" is used for groups.
				m_notificator.notifyOfNewGroupChatMessage(senderSBCode, data.GetUserSBCode(), data.GetMessageText(), "S");
			}
			return 0;
		}
	}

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
	
	// Same flow as insertSpotMessageData with conversation type 2: 7 on failed insert or pending
	// group profile, 0 after notifying.
	public int insertGroupMessageData(CApiEvent evData, boolean updateLastRecvMsgDateSetting) {
		CApiGroupMessageData data = (CApiGroupMessageData)evData;
		String senderSBCode = data.GetGroupSBCode();
		final int dataType = 2;
		String currSBCode = m_currChatSBCode;
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA, sbcode: " + senderSBCode);
		LogDebug("[UpdateDataBaseWithEvent] API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA, sbcode: " + senderSBCode + " userSBCode: " + data.GetUserSBCode() + " userName: " + data.GetUserName() + " " + data.GetUserLastname() + " text: " + data.GetMessageText());

		boolean bRetrievingProfile = false;
		int readState = 1;
		// Read state 0 only when this group's chat is the one currently open.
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

	public int insertUnicastOwnMessageData(CApiEvent evData) {
		CApiUnicastMessageData data = (CApiUnicastMessageData)evData;
		// The 1 passed here is the unicast conversation type, where the spot and group variants
		// pass 3 and 2.
		Uri insertUri = m_dataBase.InsertConversationMyMessage(RenleNixDataBaseApi.OwnSBCode, data.GettoSBCode(), data.GetMessageText(),
				data.GetSBMMetadata(), data.GetMessageId(), data.GetUniqueId(), Long.parseLong(data.GetMessageDate()), 1, null, false, getAttachmentPreviewData(data.GetAttachmentsData()), true, true, data.GetMessageText(), true);
		if(insertUri == null){
			return 3;
		}
		String ID = insertUri.getPathSegments().get(1);
		evData.SetDataBaseId(Long.valueOf(ID));
		return 0;
	}
	
}
