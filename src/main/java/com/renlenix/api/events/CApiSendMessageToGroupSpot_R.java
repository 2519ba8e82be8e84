/*
 * Carries the server's reply to sending a message to a group spot and moves it between processes.
 * The buffer constructor decodes the server reply. The Parcel constructor and Serialize(Parcel)
 * form a matched pair that copies the fields locally. The no-argument constructor leaves every
 * field empty for the setters to fill.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendMessageToGroupSpot_R extends CApiEvent
{
	private String m_msgDate;
	private String m_messageId;
	private String m_uniqueId;
	private boolean m_hadAttachments;

	public CApiSendMessageToGroupSpot_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R, false);
	}

	public CApiSendMessageToGroupSpot_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R, false);
		// The request id is read first so the reply can be tied to its request; V1 and V2 are
		// required, so a missing one throws out of the constructor.
		SetRequestId(buffer.ReadInt("RequestId"));
		m_msgDate 		= buffer.ReadString("V1");
		m_messageId 	= buffer.ReadString("V2");
		// V3 is optional
		try
		{
			// If V3 is absent the exception is swallowed and m_uniqueId stays null; the attachment
			// flag is not read from the server buffer and keeps false until SetHadAttachments.
			m_uniqueId 		= buffer.ReadString("V3");
		}
		catch(RenleNixException ex1){}
	}

	public CApiSendMessageToGroupSpot_R(Parcel buffer)
	{
		super(buffer);
		// Reads in the exact order Serialize writes: date, message id, unique id, then one byte
		// where only the value 1 counts as true.
		m_msgDate 			= buffer.readString();
		m_messageId 		= buffer.readString();
		m_uniqueId 			= buffer.readString();
		m_hadAttachments 	= (buffer.readByte() == 1);
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags){
		
		SerializeHeader(buffer, flags);		
		buffer.writeString(m_msgDate);
		buffer.writeString(m_messageId);
		buffer.writeString(m_uniqueId);
		buffer.writeByte((byte) (m_hadAttachments?1:0));
	}

	public String GetMsgDate() {
		return m_msgDate;
	}

	public void SetMsgDate(String msgDate) {
		this.m_msgDate = msgDate;
	}

	public String GetMessageId() {
		return m_messageId;
	}

	public void SetMessageId(String messageId) {
		this.m_messageId = messageId;
	}

	public String GetUniqueId() {
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId) {
		this.m_uniqueId = uniqueId;
	}

	public boolean GetHadAttachments() {
		return m_hadAttachments;
	}

	public void SetHadAttachments(boolean hadAttachments) {
		this.m_hadAttachments = hadAttachments;
	}
}
