/*
 * Holds the reply to the second registration request: two strings read from the response buffer
 * under the keys V1 and V2, exposed as the SB code and the activation code. Like the request, it
 * is marked as not needing authentication, and it round-trips through a Parcel as the header
 * followed by both strings.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiRegisterAccountV2_R extends CApiEvent 
{
	private String  m_sBCode;
    private String  m_activationCode;	
	
	public CApiRegisterAccountV2_R()
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R, true );
		
		SetNoNeedToAuth();
	}

	public CApiRegisterAccountV2_R( CApiBufferInterface buffer ) throws RenleNixException
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R, true );
		
		SetNoNeedToAuth();
		
		// A RenleNixException from either read propagates and aborts construction.
		m_sBCode = buffer.ReadString("V1");
		m_activationCode = buffer.ReadString("V2");
	}
	
	public CApiRegisterAccountV2_R( Parcel buffer )
	{
		super( buffer );
		
		SetNoNeedToAuth();
		
		// The SB code is read before the activation code, the same order in which
		// Serialize(Parcel, int) writes them.
		m_sBCode = buffer.readString();
		m_activationCode = buffer.readString();		
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R";
	}
	
	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
			
		buffer.writeString(m_sBCode);
		buffer.writeString(m_activationCode);		
	}
	
	
	public String GetSBCode()
	{
		return m_sBCode;
	}
	
	public void SetSBCode(String sBCode)
	{
		m_sBCode = sBCode;
	}

	public String GetActivationCode()
	{
		return m_activationCode;
	}
	
	public void SetActivationCode(String activationCode)
	{
		m_activationCode = activationCode;
	}
	
	
}
