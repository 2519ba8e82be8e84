package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
 * Reply event that carries only a comment's unique id.
 */
public class CApiCommentMessage_R extends CApiEvent {
	private String m_commentUniqueId;

	public CApiCommentMessage_R() {
		super(CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE_R, false);
		
		SetDataBaseEvent(false);
	}
	
	public CApiCommentMessage_R(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE_R, false);

		// The request id is read from the buffer, not from a header constructor. If RequestId or
		// V1 is missing, the RenleNixException propagates and no event is built.
		SetRequestId(buffer.ReadInt("RequestId"));
		
		m_commentUniqueId = buffer.ReadString("V1");
	}

	public CApiCommentMessage_R(Parcel buffer)
	{
		super(buffer);
		
		// Deserialize
		m_commentUniqueId = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_COMMENT_MESSAGE_R"; }

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);
		
		// Serialize body
		buffer.writeString(m_commentUniqueId);
	}
	
	public String getCommentUniqueId() {
		return m_commentUniqueId;
	}
}
