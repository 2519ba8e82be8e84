/*
 * Builds an edit request carrying a code, a name and a description, and carries it between
 * processes. All three go to the server under the keys GSSBCode, GSName and GSDesc. The parcel
 * holds them in that same order after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetGSDescription extends CApiEvent 
{
	private String m_sBCode;
	private String m_name;
	private String m_description;

	public CApiSetGSDescription()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION, false);
		SetDataBaseEvent(false);
	}

	public CApiSetGSDescription( String SBCode,String Name, String Description )
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION, false);
		SetDataBaseEvent(false);
		
		m_sBCode    = SBCode;
		m_name = Name;
		m_description = Description;
	}

	public CApiSetGSDescription(Parcel buffer)
	{
		super(buffer);
		// SetDataBaseEvent(false) runs after super(buffer), so the flag ends false whatever the
		// base constructor set; all three constructors do this, so each instance leaves
		// construction with the flag false.
		SetDataBaseEvent(false);
		m_sBCode = buffer.readString();
		m_name = buffer.readString();
		m_description = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SET_GS_DESCRIPTION";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/editGSData.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		// Header first, then code, name and description; Flush's result is returned, unless a
		// Write throws first.
		SerializeHeader(buffer);		
		buffer.Write("GSSBCode", m_sBCode);
		buffer.Write("GSName", m_name);				
		buffer.Write("GSDesc", m_description);		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		SerializeHeader(buffer, flags);		
		buffer.writeString(m_sBCode);
		buffer.writeString(m_name);
		buffer.writeString(m_description);		
	}

	public String GetSBCode() 
	{
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) 
	{
		this.m_sBCode = sBCode;
	}



	public String getName() {
		return m_name;
	}

	public void setName(String m_name) {
		this.m_name = m_name;
	}

	public String GetDescription() 
	{
		return m_description;
	}

	public void SetDescription(String description) 
	{
		this.m_description = description;
	}
 
}
