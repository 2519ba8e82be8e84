/*
 * Holds the server's answer to a ping, saying whether the contact is online, and moves it between
 * processes. The buffer constructor decodes the reply. The Parcel constructor and
 * Serialize(Parcel) must keep the same field order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendPing_R extends CApiEvent 
{
	private String m_sBCode;
	private String m_pingDate;
	private String m_uniqueId;
	private boolean m_userIsOnline;

	public CApiSendPing_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_PING_R, false);
	}

	public CApiSendPing_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_PING_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		// V1 and V2 are required and throw if missing; V1 is the online flag, so the buffer slots
		// do not follow the order the fields are declared in.
		m_userIsOnline 	= buffer.ReadBool("V1");
		m_pingDate 		= buffer.ReadString("V2");
		// V3 and V4 are optional
		try
		{
			m_uniqueId 		= buffer.ReadString("V3");
		}
		catch(RenleNixException ex1)
		{
		}
		// Each optional value has its own try, so a missing V3 does not stop V4 from being read; a
		// missing value leaves its field null.
		try
		{
			m_sBCode 		= buffer.ReadString("V4");
		}
		catch(RenleNixException ex1)
		{
		}		
	}

	public CApiSendPing_R(Parcel buffer) 
	{
		super(buffer);
		// Only a byte equal to 1 reads as online, matching the 1 or 0 that Serialize writes.
		m_userIsOnline = buffer.readByte()==1;
		m_pingDate = buffer.readString();
		m_uniqueId = buffer.readString();
		m_sBCode = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SEND_PING_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags){
		
		SerializeHeader(buffer, flags);		
		buffer.writeByte((byte) (m_userIsOnline?1:0));
		buffer.writeString(m_pingDate);
		buffer.writeString(m_uniqueId);
		buffer.writeString(m_sBCode);		

	}

	public boolean GetUserIsOnline() 
	{
		return m_userIsOnline;
	}

	public void SetUserIsOnline(boolean userIsOnline) 
	{
		this.m_userIsOnline = userIsOnline;
	}

	public String GetPingDate() 
	{
		return m_pingDate;
	}

	public void SetPingDate(String pingDate) 
	{
		this.m_pingDate = pingDate;
	}

	public String GetUniqueId() 
	{
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId) 
	{
		this.m_uniqueId = uniqueId;
	}

	public String GetSBCode() 
	{
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) 
	{
		this.m_sBCode = sBCode;
	}
 
}
