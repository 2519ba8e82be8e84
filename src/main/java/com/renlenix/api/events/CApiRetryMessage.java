/*
 * Carries a chat SB code and a unique id through a Parcel as a retry-message notification event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiEvent;

public class CApiRetryMessage extends CApiEvent
{
	private String	m_uniqueId;
	private String  m_chatSBCode;
			
	public CApiRetryMessage()
	{
		super( CApiEventTypes.API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE, false );
		
		// Both non-Parcel constructors set the request id to -1. The Parcel constructor does not
		// set it.
		SetRequestId( -1);
	}
	
	/**
	 * The parameters take the chat code first and the unique id second, the reverse of the Parcel
	 * order. Do not swap the arguments to follow the Parcel layout.
	 */
	public CApiRetryMessage(String ChatSBCode, String uniqueId)
	{
		super( CApiEventTypes.API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE, false );
		
		m_chatSBCode              = ChatSBCode;
		m_uniqueId                = uniqueId;
		
		SetRequestId(-1);
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE";
	}
	
	public CApiRetryMessage( Parcel buffer )
	{
		super( buffer );
			
		m_uniqueId = buffer.readString();	
		m_chatSBCode = buffer.readString();
	}
	
	
	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
		buffer.writeString(m_uniqueId);
		buffer.writeString(m_chatSBCode);
	}
	
	public String GetuniqueId()
	{
		return m_uniqueId;
	}
	
	public void SetuniqueId(String uniqueId)
	{
		this.m_uniqueId = uniqueId;
	}

	public String GetChatSBCode()
	{
		return m_chatSBCode;
	}
	
	public void SetChatSBCode(String chatSBCode)
	{
		this.m_chatSBCode = chatSBCode;
	}
}
