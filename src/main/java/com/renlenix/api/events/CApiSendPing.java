/*
 * Builds a ping request addressed to a contact and carries it between processes.
 * Serialize(CApiBufferInterface) sends only the code and unique id to the path from
 * GetWebServiceUrl. The Parcel constructor and Serialize(Parcel) also keep the date.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendPing extends CApiEvent 
{
	private String m_sBCode;
	/**
	 * Kept on the device side only: it travels in the parcel but is not written into the server
	 * request.
	 */
	private long   m_date;
	private String m_uniqueId;

	public CApiSendPing()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_PING, false);
	}

	public CApiSendPing( String SBCode, String UniqueId, long Date )
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_PING, false);

		m_sBCode  = SBCode;
		m_uniqueId = UniqueId;
		m_date    = Date;
	}

	public CApiSendPing(Parcel buffer)
	{
		super(buffer);
		// Reads code, unique id, then date, the same order Serialize(Parcel) writes them; changing
		// one side alone misreads everything after the change.
		m_sBCode = buffer.readString();
		m_uniqueId = buffer.readString();
		m_date = buffer.readLong();
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SEND_PING";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/pingContact.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException 
	{
		SerializeHeader(buffer);		
		buffer.Write("SBCode", m_sBCode);
		buffer.Write("msgUniqueId", m_uniqueId);
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		SerializeHeader(buffer, flags);
		buffer.writeString(m_sBCode);
		buffer.writeString(m_uniqueId);
		buffer.writeLong(m_date);
	}

	public String GetSBCode() 
	{
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) 
	{
		this.m_sBCode = sBCode;
	}

	public String GetUniqueId() 
	{
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId) 
	{
		this.m_uniqueId = uniqueId;
	}

	public long GetDate() 
	{
		return m_date;
	}

	public void SetDate(long m_date) 
	{
		this.m_date = m_date;
	}
}
