package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentResolver;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiCommentMessage;
import com.renlenix.api.events.CApiUpdateGSProfilePic;
import com.renlenix.api.events.CApiUploadProfilePic;
import com.renlenix.utils.DataBaseWrapperObserver;
import com.renlenix.utils.RenleNixServiceNotificator;
import com.renlenix.utils.TaskProgressData;
import java.util.TreeSet;

@SuppressLint("NewApi")
public class CApiEvenDataBaseWrapper {
	private static int AVOID_REQUEST_DATE = -1; 
	private ContentResolver m_contentResolver;
	private RenleNixDataBaseApi m_dataBase;
	private RenleNixServiceNotificator m_notificator;
	private DataBaseWrapperObserver m_observer;
	
	private volatile String m_currChatSBCode = "";

	private volatile TreeSet<String> m_sbcodeUpdateSet;

	public CApiEvenDataBaseWrapper(ContentResolver contentResolver, DataBaseWrapperObserver observer){
		m_contentResolver = contentResolver;
		m_currChatSBCode = "";
		m_dataBase = new RenleNixDataBaseApi(m_contentResolver);
		m_notificator = null;
		m_observer = observer;
		m_sbcodeUpdateSet = new TreeSet<String>();
	}
	
	/**
	 * Leaves the observer and update set null, so AddSbcodeProfileUpdateInProgress does nothing on
	 * an instance built this way.
	 */
	public CApiEvenDataBaseWrapper(RenleNixDataBaseApi dataBase){
		m_dataBase = dataBase;
		m_notificator = null;
	}
	
	public void UpdateCurrentChatSBCode(String _sbcode){
		synchronized (m_currChatSBCode) {
			LogDebug("[UpdateCurrentChatSBCode] currChatSBCode: "+m_currChatSBCode+", new sbcode: "+_sbcode);
			m_currChatSBCode = _sbcode;
		}
	}

	
	public void SetNotificator(RenleNixServiceNotificator notificator){
		m_notificator = notificator;
	}

	
	public void Initialize(RenleNixDataBaseApi _dataBase){
		m_dataBase = _dataBase;
	}
	
	
	
	
	public int UpdateConnectionStatus(int connectionStatus){
		return 0;
	}
	
	
	
	public void UpdateDataBaseWithTaskProgress(TaskProgressData data) {
		LogDebug("[UpdateDataBaseWithTaskProgress] type: "+data.type.toString()+" , state: "+data.state.toString());
		switch (data.type) {
		case UserToUserEvent:
		case UserToGS:
			switch(data.state){
			case FinishedOk:
				// For message uploads, dataBaseKey carries the conversation row id as a number.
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
				// The state alone decides the cast, so apiEvent must be a CApiUploadProfilePic
				// whenever the type is ProfilePicUpload.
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
				// Group is checked before spot. An sbcode that is neither has no md5 stored.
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
	
	
	public void SetPingToFailed(String chatSBCode, long rowId){
		LogDebug("[UpdateDataBaseWithEvent] SetPingToFailed, chatSBCode: "+chatSBCode+", rowId: "+rowId);
		m_dataBase.setMessageToFailed(chatSBCode, rowId);
	}
	
	
	
	public void FixEventDueToDisconnection(CApiEvent apiEvent){
		LogDebug("[FixEventDueToDisconnection] by event failedEvType: "+apiEvent.GetStrEventType()+", apiEvent: "+apiEvent);
		// Only these two event types are marked as failed on disconnection, and every other type
		// is left as it is.
		switch(apiEvent.GetEventType()){
		case 285212725:
		case 285212775:
			m_dataBase.setMessageToFailed(apiEvent.GetEventInternalSBCode(), apiEvent.GetDataBaseId());
			break;			
		default:
			break;
		}
	}
	
	
	
	public void FixFailedEvent(CApiEvent apiEvent){
		LogDebug("[FixFailedEvent] by event failedEvType: "+apiEvent.GetStrEventType()+", apiEvent: "+apiEvent);
		
		// Each failed event type maps to a single repair: set status 7, mark the message failed,
		// delete the request row, or fail the pending comment.
		switch(apiEvent.GetEventType()){
		case 285212683:
		case 285212705:
		case 285212753:
			m_dataBase.SetStatus(7);
			break;
		case 285212697:
		case 285212725:
		case 285212737:
		case 285212775:
			m_dataBase.setMessageToFailed(apiEvent.GetEventInternalSBCode(), apiEvent.GetDataBaseId());
			break;
		case 285212687:
		case 285212739:
			m_dataBase.DeleteRequestByRowId(apiEvent.GetDataBaseId());
			break;
		case 285212771:
			// The cast assumes this event type is always sent as a CApiCommentMessage.
			CApiCommentMessage commentMsgEv = (CApiCommentMessage)apiEvent;
			m_dataBase.setPendingCommentToFailed(commentMsgEv.GetCommentUniqueId());
			break;
		// Known events whose failure needs no database change
		case 285212677:
		case 285212685:
		case 285212689:
		case 285212691:
		case 285212693:
		case 285212695:
		case 285212701:
		case 285212707:
		case 285212713:
		case 285212719:
		case 285212721:
		case 285212727:
		case 285212731:
		case 285212733:
		case 285212735:
		case 285212741:
		case 285212745:
		case 285212747:
		case 285212755:
		case 285212759:
		case 285212765:
		case 285212767:
		case 285212769:
		case 285212773:
		case 285212777:
		case 285212799:
		case 285212811:
		case 285212813:
		case 285212819:
		case 285212825:
		case 285212827:
		case 285212831:
		case 285212833:
		case 285212835:
		case 285212839:
		case 285212847:
		case 285212855:
			break;
		// A new event type must be added to one of the lists above, or every failure of it is
		// logged here.
		default:
			LogError("[FixFailedEvent] by event, Event not in the list! eventType: " + apiEvent.GetStrEventType(), 1);
			break;
		}	
	}

	
	/**
	 * The set is null when the instance was built from a database only, so the null check turns
	 * the call into a no-op. TreeSet drops duplicate sbcodes, so adding one twice keeps a single
	 * entry.
	 */
	public void AddSbcodeProfileUpdateInProgress(String sbcode){
		if(m_sbcodeUpdateSet != null){
			synchronized (m_sbcodeUpdateSet) {
				m_sbcodeUpdateSet.add(sbcode);
			}
		}
	}	
}
