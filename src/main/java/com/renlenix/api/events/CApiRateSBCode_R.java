/*
 * Answer event of type API_EVENT_TYPE_RATE_SB_CODE_R with m_oldRating, m_currentRating and
 * m_sBCode, all strings. The buffer constructor needs RequestId but treats V1, V2 and V3 as
 * independently optional: each missing value leaves its field null without affecting the others.
 * Every constructor calls SetDataBaseEvent(false), and Parcel transfer uses the order old,
 * current, code.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiRateSBCode_R extends com.renlenix.api.core.CApiEvent {

	private String m_oldRating;
	
	private String m_currentRating;
	
	private String m_sBCode;

	public CApiRateSBCode_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R, false); 
		
		SetDataBaseEvent(false);
	}
	
	public CApiRateSBCode_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R, false); 
		
		// RequestId is the only required key here, and a failure to read it propagates.
		SetRequestId(buffer.ReadInt("RequestId"));
		
		SetDataBaseEvent(false);
		
		// Separate try blocks mean a missing V1 does not skip the reads of V2 and V3.
		try
		{m_oldRating = buffer.ReadString("V1");}
		catch (RenleNixException Ex)
		{
				// Specific fields might not exists in some messages, ignore...
		}

		try
		{m_currentRating = buffer.ReadString("V2");}
		catch (RenleNixException Ex)
		{
			// Specific fields might not exists in some messages, ignore...
		}
		
		try
		{m_sBCode = buffer.ReadString("V3");}
		catch (RenleNixException Ex)
		{
			// Specific fields might not exists in some messages, ignore...
		}
			    	
	}
	
	public CApiRateSBCode_R(Parcel buffer)
	{
		super(buffer);
		
		SetDataBaseEvent(false);
		
		// Fields are read in the order Serialize writes them: old rating, current rating, code.
		// Parcel.writeString accepts null and readString returns it, so fields left null by the
		// buffer constructor survive the trip.
		m_oldRating = buffer.readString();		
		m_currentRating = buffer.readString();
		m_sBCode = buffer.readString();
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_RATE_SB_CODE_R";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		
		buffer.writeString(m_oldRating);
		buffer.writeString(m_currentRating);
		buffer.writeString(m_sBCode);
	}
	
	public String GetoldRating()
	{
		return m_oldRating;
	}
	
	public void SetoldRating(String oldRating)
	{
		m_oldRating = oldRating;
	}
	
	public String GetcurrentRating()
	{
		return m_currentRating;
	}
	
	public void SetcurrentRating(String currentRating)
	{
		m_currentRating = currentRating;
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
