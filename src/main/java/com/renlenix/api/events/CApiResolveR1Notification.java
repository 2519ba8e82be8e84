/*
 * Builds a request to the resolveR1 endpoint that carries a single SB code. The buffer path writes
 * the header and then the code under the key SBCode, returning Flush's result. The Parcel path
 * writes the header and then the code, which the Parcel constructor reads back from the same
 * place.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiResolveR1Notification extends CApiEvent 
{
	private String  m_sBCode;
	
	public CApiResolveR1Notification()
	{
		// Unlike the registration events, none of these constructors calls SetNoNeedToAuth.
		super( CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION, false );
	}
	
	public CApiResolveR1Notification(String SBCode) 
	{
		super( CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION, false );
		m_sBCode = SBCode;
	}
	
	public CApiResolveR1Notification( Parcel buffer )
	{
		super( buffer );
		m_sBCode = buffer.readString();
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/resolveR1.php";
	}
	
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException
	{
		SerializeHeader(buffer);
		buffer.Write("SBCode", m_sBCode);
		return buffer.Flush();
	}
	
	
	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
		buffer.writeString(m_sBCode);
	}
	
	
	public String GetSBCode()
	{
		return m_sBCode;
	}

	public void SetSBCode(String sBCode)
	{
		m_sBCode = sBCode;
	}

	
}
