/*
 * A request to refresh data for an unknown contact, as an
 * API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA event carrying m_sBCode and m_picMd5. Only
 * the Parcel constructor and SetPicMd5 assign m_picMd5; the other constructors leave it null. The
 * Parcel order is code, then m_picMd5.
 */
package com.renlenix.api.events;

import android.os.Parcel;

public class CApiRefreshUnknownContactData extends com.renlenix.api.core.CApiEvent {
	
	private String m_sBCode;
	private String m_picMd5;	

	public CApiRefreshUnknownContactData()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA, false);
		
		// Both non-Parcel constructors set the request id to -1, while the Parcel constructor
		// keeps whatever id the header held.
		SetRequestId(-1);		
		
	}
	
	public CApiRefreshUnknownContactData(String SBCode)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA, false);
					
		m_sBCode = SBCode;	
		
		SetRequestId(-1);		
	}

	public CApiRefreshUnknownContactData(Parcel buffer)
	{		
		super(buffer);

		m_sBCode = buffer.readString(); 
		m_picMd5 = buffer.readString(); 
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);

		buffer.writeString(m_sBCode);
		buffer.writeString(m_picMd5);
	}
	
	public String GetSBCode()
	{
		return m_sBCode;
	}	

	public void SetSBCode(String value)
	{
		m_sBCode = value;
	}

	public String GetPicMd5()
	{
		return m_picMd5;
	}	

	public void SetPicMd5(String value)
	{
		m_picMd5 = value;
	}
}
