/*
 * Carries the server's reply to a message sent to one user, including whether it was delivered,
 * and passes it between processes. The buffer constructor decodes the reply, and the Parcel
 * constructor and Serialize(Parcel) copy it locally in one shared order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendMessagesToUser_R extends CApiEvent
{
	private String m_msgDate;
	private String m_messageId;
	private boolean m_messageDelivered;
	private String m_uniqueId;
	private boolean m_hadAttachments;
	
	public CApiSendMessagesToUser_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R, false);
	}

	public CApiSendMessagesToUser_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R, false);
		// RequestId, V1, V2 and V3 are required, so a missing one throws out of the constructor;
		// V3 is read as the boolean delivery flag.
		SetRequestId(buffer.ReadInt("RequestId"));
		m_msgDate 			= buffer.ReadString("V1");
		m_messageId 		= buffer.ReadString("V2");
		m_messageDelivered 	= buffer.ReadBool("V3");
		// V4 is optional
		try
		{
			// A missing V4 is swallowed and leaves m_uniqueId null; m_hadAttachments is not read
			// from the server buffer and stays false unless set.
			m_uniqueId 			= buffer.ReadString("V4");
		}
		catch(RenleNixException ex1){}
	}

	public CApiSendMessagesToUser_R(Parcel buffer)
	{
		super(buffer);
		// The order is date, id, delivery byte, unique id, then attachments byte, matching
		// Serialize; each flag byte counts as true only when it equals 1.
		m_msgDate 			= buffer.readString();
		m_messageId 		= buffer.readString();
		m_messageDelivered 	= (buffer.readByte() == 1);
		m_uniqueId 			= buffer.readString();
		m_hadAttachments =  (buffer.readByte() == 1);
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags){
		
		SerializeHeader(buffer, flags);		
		buffer.writeString(m_msgDate);
		buffer.writeString(m_messageId);
		buffer.writeByte((byte) (m_messageDelivered?1:0));
		buffer.writeString(m_uniqueId);
		buffer.writeByte((byte)(m_hadAttachments ? 1 : 0));
	}
	
	public String GetMsgDate() 
	{
		return m_msgDate;
	}

	public void SetMsgDate(String msgDate) 
	{
		this.m_msgDate = msgDate;
	}

	public String GetMessageId() 
	{
		return m_messageId;
	}

	public void SetMessageId(String messageId) 
	{
		this.m_messageId = messageId;
	}

	public boolean GetMessageDelivered() 
	{
		return m_messageDelivered;
	}

	public void SetMessageDelivered(boolean messageDelivered) 
	{
		this.m_messageDelivered = messageDelivered;
	}

	public String GetUniqueId() 
	{
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId) 
	{
		this.m_uniqueId = uniqueId;
	}

	public boolean GetHadAttachments() 
	{
		return m_hadAttachments;
	}

	public void SetHadAttachments(boolean hadAttachments) 
	{
		this.m_hadAttachments = hadAttachments;
	}
}
