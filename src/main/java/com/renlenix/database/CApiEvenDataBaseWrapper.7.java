package com.renlenix.database;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiRefreshUnknownContactData;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.R1NotificationDataSt;
import com.renlenix.api.events.R2NotificationDataSt;
import com.renlenix.api.events.UserFullProfileDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.coms.JsonParser;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenleNixServiceNotificator;
import com.renlenix.utils.attachments.AttachmentsManager;
import java.util.ArrayList;

/**
 * Wraps RenleNixDataBaseApi so callers get a default value instead of an exception. Most methods
 * swallow every exception; GetGroupSpot, getLastDiscoverUpdateTime and InserContact do not.
 */
@SuppressLint({
	"NewApi",
	"NewApi",
	"NewApi"
})
public class CApiEvenDataBaseWrapper {

	private RenleNixServiceNotificator	m_notificator;
	
	//PRIVATE
	private RenleNixDataBaseApi	m_dataBase;

	// Rebuilds an outgoing send event from a stored message row. Returns null when no row matches,
	// when the stored attachments cannot be read, when the message type is not 1, 2 or 3, or when
	// any read throws.
	public CApiEvent GetUnsentEventByUniqueId(String strUniqueId) {
		
		CApiEvent ev = null;
		String convSBCode = null;
		
		try {
			Cursor c = m_dataBase.GetMessageByUniqueId(strUniqueId);
			if ((false == c.moveToFirst()) && !c.isClosed()) {
				c.close();
				return null;
			}
			
			int attachStatus = c.getInt(12);
			int attachCount = c.getInt(11);
			boolean bAttachmentsSent = true;
			ArrayList<AttachmentSt> attachmentsArray = null;
			String attachmentData,attachmentMd5;
			int  attachType;
			// The attachment rows are read only when the message row reports a positive count.
			// Otherwise the event gets an empty list, never null.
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
					// A message that claims attachments but has none stored is not rebuilt at all,
					// so it is never sent without its attachments.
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
					// Only a stored value of 1 counts as sent; any other value leaves the
					// attachment pending.
					attachment.setAttachmentSent(sentStatus == 1);
					attachmentsArray.add(attachment);

				} while (attCursor.moveToNext());
				// Stays true for messages without attachments. With attachments it is true only
				// when the message-level status is 0.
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
            // 1 is user to user, 2 is group and 3 is spot, the same codes GetSBCodeMsgType
            // returns. The "G" and "S" literals below must stay in step with that mapping.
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
			// Stamped with the local clock, not a server time. An id of -1 is treated as a failed
			// insert.
			long id = m_dataBase.InsertGSRequest(notificationStruct.GetFromUserSBCode(),notificationStruct.GetFromUserName(),System.currentTimeMillis());
			bRet = (-1L != id);
		}
		catch (Exception e) {
			LogError("[IsRegistrationCompleted] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);                   
		}
		return bRet;
	}
	
	// Returns null rather than an empty list when the cursor is closed, has no rows, or a read
	// fails.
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
	
	public void UserStartedSession(String convSBCode,String onlineDate) {
		try {
			// A null or non-numeric onlineDate makes Long.valueOf throw. The exception is
			// swallowed and no message is marked delivered.
			m_dataBase.setConversationMsgsToDeliveredTillDate(convSBCode,Long.valueOf(onlineDate));
		}
		catch (Exception e) {}
	}
	
	public void DeleteGS(String sbcode) {
		try {
			boolean bRet = m_dataBase.DeleteGroupSpot(sbcode);
			// Messages are removed only after the group or spot row itself was deleted. A failed
			// delete keeps the conversation.
			if (true == bRet)
				m_dataBase.deleteConversationMessagesBySBCode(sbcode);
		}
		catch(Exception e) {}
	}
	
	public GroupSpotData GetGroupSpot(String sbcode) {
		return m_dataBase.getGroupSpotData(sbcode);
	}
	
	private void processNewContact(String sbcode, UserFullProfileDataSt notificationStruct) {
		try {
			m_dataBase.InsertContact(sbcode,notificationStruct.GetUserName(),notificationStruct.GetUserLastName(),
					notificationStruct.GetUserGender(),notificationStruct.GetUserProfilePicMD5(),notificationStruct.GetUserRating(),
					1,"",notificationStruct.GetUserAbout(),true,null,notificationStruct.getCompanyId(),null);

			// This must run after the insert so the stored picture MD5 can be compared. When
			// nothing was replaced, the service is asked to refresh the contact data.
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
	public void InserContact(R2NotificationDataSt notificationStruct) {
		UserFullProfileDataSt newProfile = null;
		// A non-numeric type throws NumberFormatException here, outside the try, and reaches the
		// caller.
		int notificationType = Integer.valueOf(notificationStruct.GetNotificationType());
		switch (notificationType) {
		// Type 6 is the only type handled; every other type is ignored.
		case 6:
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

	public long GetChatLastRecvMsgDate(String convSBCode) {
		long lRet=0L;
		try {
			lRet = m_dataBase.GetChatLastRecvMsgDate(convSBCode);
			// Zero, negative and Long.MAX_VALUE all collapse to 0, so callers only need to test
			// for 0 to mean no date.
			if ((0L >= lRet) || (Long.MAX_VALUE <= lRet))
				lRet=0L;
		}
		catch(Exception e) {}
		return lRet;
	}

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

	public boolean IsNotifyAtReconnectionEnabled() {
		// Defaults to enabled when the setting cannot be read.
		boolean bRet = true;
		try {
			bRet = m_dataBase.IsNotifyAtReconnectionEnabled();
		}
		catch(Exception e) {}
		return bRet;
	}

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

	public String GetNewsfeedItemPayload(String itemId) {
		try {
			return m_dataBase.GetNewsfeedItemPayload(itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string is returned both on failure and on whatever the database call yields for
		// a missing item.
		return "";
	}
	
	public long nfGetLastRecvMsgDate() {
		long result;
		try {
			result = m_dataBase.nfGetLastRecvMsgDate();
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to now, so a failed read makes everything before this moment look already
			// received.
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

	public int GetMessageWatchStatus(String messageId) {
		try {
			return m_dataBase.GetMessageWatchStatus(messageId);
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a failed read, not a watch state.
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

	// Returns the first entry as the preview, or null for a null or empty list.
	private String getAttachmentPreviewData(ArrayList<String> attachmentsData) {
		if ((attachmentsData == null) || (attachmentsData.size()==0))
			return null;
		return attachmentsData.get(0);
	}

	public boolean createPreferences(boolean bSetToDownload) {
		boolean ret = false;
		try {
			ret = m_dataBase.CreatePreferences(bSetToDownload);
		} 
		catch (Exception e) {}
		return ret;
	}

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

	public boolean getEmailbookUploaded() {
		// Defaults to uploaded when the flag cannot be read.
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

	private String getMessageAttachmentText(String text, String attachment64) {
		try {
			// Only blank text is replaced by the attachment's description. A null text throws
			// inside the try and is returned unchanged as null.
			if (text.trim().length() == 0) {
				text = AttachmentsManager.getMessageAttachmentText(attachment64, RenlenixApplication.getAppContext());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return text;
	}


	// Inner, non-static class, so an instance needs an enclosing wrapper. The boxed Integer fields
	// start as null, not 0.
	public class ChatsAvailableDataSt {
		public Integer 	unreadMsgs;
		public String	convType;
		public long		lastRecvMsgDate;
		public Integer	availableMsgs;
	}
	
}
