/*
 * Holds the reply to the first registration request: the SB code and activation code from the keys
 * V1 and V2, plus an optional list of suggested spots from V3. It is built either from the
 * response buffer or from a Parcel, and it writes the header, both strings and the typed list back
 * to a Parcel.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;
import java.util.List;

public class CApiRegisterAccount_R extends CApiEvent 
{
	private String  m_sBCode;
	private String  m_activationCode;
	
	/**
	 * Stays null when the event is built with no arguments, or when reading V3 from the response
	 * throws. Callers of GetSuggestedSpots must therefore handle null.
	 */
	private List< SimpleSpotProfileSt > m_suggestedSpots = null; 
	
	public CApiRegisterAccount_R()
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R, true );
		
		SetNoNeedToAuth();
	}

	public CApiRegisterAccount_R( CApiBufferInterface buffer ) throws RenleNixException
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R, true );
		
		SetNoNeedToAuth();
		
		m_sBCode = buffer.ReadString("V1");
		m_activationCode = buffer.ReadString("V2");
		
		// suggested spots are optional in the response
		try
		{
			m_suggestedSpots = SimpleSpotProfileSt.deserialize(buffer,"V3");
		}
		catch (RenleNixException e)
		{
		}
	}
	
	public CApiRegisterAccount_R( Parcel buffer )
	{
		super( buffer );
		
		SetNoNeedToAuth();
		
		m_sBCode = buffer.readString();
		m_activationCode = buffer.readString();
		
		// The Parcel path always creates a list before filling it, so a null list written by
		// Serialize comes back as an empty list rather than null.
		m_suggestedSpots = new ArrayList< SimpleSpotProfileSt >();
		
		buffer.readTypedList(m_suggestedSpots, SimpleSpotProfileSt.CREATOR);
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REGISTER_ACCOUNT_R";
	}
	
	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
			
		buffer.writeString(m_sBCode);
		buffer.writeString(m_activationCode);
		
		buffer.writeTypedList(m_suggestedSpots);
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

	public List<SimpleSpotProfileSt> GetSuggestedSpots()
	{
		return m_suggestedSpots;
	}
	
}
