/*
 * Represents a comment notification event with five string fields: a chat code, a message id, a
 * comment count, a sender code and a timestamp. It is built either from a keyed
 * CApiBufferInterface or from an Android Parcel. The buffer constructor reads keys V1 to V5 in
 * turn. The parcel constructor and Serialize(Parcel) share one fixed field order after the header,
 * so the two must change together.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiCommentNotification extends CApiEvent {
	private String m_chatSBCode;
	private String m_messageId;
	private String m_totalComments;
	private String m_fromSBCode;
	private String m_commentTimeStamp;

	public CApiCommentNotification() {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION, false);
	}
	
	public CApiCommentNotification(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION, buffer);

		m_chatSBCode = buffer.ReadString("V1");
		m_messageId = buffer.ReadString("V2");
		m_totalComments = buffer.ReadString("V3");
		m_fromSBCode = buffer.ReadString("V4");
		// V5 is optional: if its read throws, the timestamp becomes the empty string and the event
		// is still built. A RenleNixException from any of V1 to V4 propagates out of the
		// constructor.
		try {		
			m_commentTimeStamp = buffer.ReadString("V5");
		}
		catch (RenleNixException got)
		{
			m_commentTimeStamp = "";
		}
	}

	// Serialization constructor
	public CApiCommentNotification(Parcel buffer)
	{
		super(buffer);
		
		// Deserialize
		m_chatSBCode = buffer.readString();
		// These reads follow the write order in Serialize(Parcel). All five fields are strings, so
		// swapping two lines on either side would silently move values between fields rather than
		// fail.
		m_messageId = buffer.readString();
		m_totalComments = buffer.readString();
		m_fromSBCode = buffer.readString();
		m_commentTimeStamp = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION"; }

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);
		
		// Serialize body
		buffer.writeString(m_chatSBCode);
		buffer.writeString(m_messageId);		
		buffer.writeString(m_totalComments);
		buffer.writeString(m_fromSBCode);		
		buffer.writeString(m_commentTimeStamp);
	}
	
	public String GetChatSBCode() {
		return m_chatSBCode;
	}

	public void SetChatSBCode(String sBCode) {
		m_chatSBCode = sBCode;
	}

	public String GetMessageId() {
		return m_messageId;
	}

	public void SetMessageId(String messageId) {
		m_messageId = messageId;
	}

	public String GetTotalComments() {
		return m_totalComments;
	}

	public void SetTotalComments(String totalComments) {
		m_totalComments = totalComments;
	}

	public String GetFromSBCode() {
		return m_fromSBCode;
	}

	public void SetFromSBCode(String sBCode) {
		m_fromSBCode = sBCode;
	}
	
	public String GetCommentTimeStamp() {
		return m_commentTimeStamp;
	}
}
