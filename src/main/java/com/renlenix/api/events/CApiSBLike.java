/*
 * Builds a like for an SB message, made of a message id plus an int like value. It sends the like
 * to the SBLike endpoint or copies it through a Parcel. Every constructor marks it as not a
 * database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSBLike extends CApiEvent
{
	private String	m_sBMessageId;
	private int     m_sBLikeValue;
		
	public CApiSBLike()
	{
		super( CApiEventTypes.API_EVENT_TYPE_SB_LIKE, false );
		
		SetDataBaseEvent(false);
	}
	
	public CApiSBLike(String SBMessageId, int SBLikeValue)
	{
		super( CApiEventTypes.API_EVENT_TYPE_SB_LIKE, false );
		
		SetDataBaseEvent(false);
		
		m_sBMessageId = SBMessageId;
		m_sBLikeValue = SBLikeValue;
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_SB_LIKE";
	}
	
	public CApiSBLike( Parcel buffer )
	{
		super( buffer );
		
		SetDataBaseEvent(false);
			
		// Read order matches Serialize(Parcel, int): the id string first, then the int value.
		m_sBMessageId = buffer.readString();
		m_sBLikeValue = buffer.readInt();
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/SBLike.php";
	}
	
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException
	{
		SerializeHeader(buffer);
			
		buffer.Write("SBMessageId", m_sBMessageId);
		// The value goes through the buffer's int Write overload, whereas CApiReportMessage
		// converts its int to a string first.
		buffer.Write("SBLikeValue", m_sBLikeValue);

		return buffer.Flush();
	} 

	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
		buffer.writeString(m_sBMessageId);
		buffer.writeInt(m_sBLikeValue);
	}
	
	public String GetSBMessageId()
	{
		return m_sBMessageId;
	}
	
	public void SetSBMessageId(String sBMessageId)
	{
		this.m_sBMessageId = sBMessageId;
	}

	public int GetSBLikeValue()
	{
		return m_sBLikeValue;
	}
	
	public void SetSBLikeValue(int sBLikeValue)
	{
		this.m_sBLikeValue = sBLikeValue;
	}

	
}
