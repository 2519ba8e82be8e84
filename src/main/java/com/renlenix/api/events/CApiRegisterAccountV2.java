/*
 * Builds the second form of the registration request, which replaces the individual user fields
 * with one registration sequence string and needs no prior authentication. It posts to the same
 * endpoint as CApiRegisterAccount and copies that string through a Parcel after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiRegisterAccountV2 extends CApiEvent 
{
	
	private String  m_regSequence;
	
	public CApiRegisterAccountV2()
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2, true );
		SetNoNeedToAuth();
	}
	
	public CApiRegisterAccountV2( String RegSequence) 
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2, true );
		SetNoNeedToAuth();
			
		m_regSequence = RegSequence;
		
	}
	
	public CApiRegisterAccountV2( Parcel buffer )
	{
		super( buffer );
			
		SetNoNeedToAuth();
			
		// Read after the base-class header, mirroring the single writeString in Serialize(Parcel,
		// int).
		m_regSequence = buffer.readString() ;
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REGISTER_ACCOUNT_V2";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/registerAccount.php";
	}
	
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException
	{
		buffer.Init("/commands/registerAccount.php");
		SerializePhpHeader(buffer);
			
		// Only the sequence is sent after the PHP header, under the server key regSequence.
		buffer.Write("regSequence", m_regSequence);
				
		return buffer.Flush();
	} 

	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
			
		buffer.writeString(m_regSequence);
	}
	
	
	public String GetRegSequence()
	{
		return m_regSequence;
	}

	public void SetRegSequence(String regSequence)
	{
		m_regSequence = regSequence;
	}

}
