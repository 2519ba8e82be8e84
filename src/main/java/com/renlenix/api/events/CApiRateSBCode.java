/*
 * A vote on m_sBCode as an API_EVENT_TYPE_RATE_SB_CODE event, sent to /commands/rateSBCode.php
 * under the keys SBCode and vote. Every constructor calls SetDataBaseEvent(false). Through a
 * Parcel, the code travels as a string and then the vote as an int, in the order the Parcel
 * constructor reads them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiRateSBCode extends com.renlenix.api.core.CApiEvent {

	private String m_sBCode;	
	private int m_vote;

	
	public CApiRateSBCode()
	{
		super(CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE, false);
		
		SetDataBaseEvent(false);
	}

	public CApiRateSBCode(String SBCode, int vote)
	{				
		super(CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE, false); // init parent class (CApiEvent)
		
		SetDataBaseEvent(false);

		m_sBCode = SBCode;
		m_vote = vote;
    }

	public CApiRateSBCode(Parcel buffer)
	{		
		super(buffer);
		
		SetDataBaseEvent(false);

		m_sBCode = buffer.readString(); 
		// The vote is read as an int, matching writeInt in Serialize.
		m_vote = buffer.readInt(); 
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_RATE_SB_CODE";	
	}
	
	public String GetWebServiceUrl()
	{
		return "/commands/rateSBCode.php";
	}
	
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		SerializeHeader(buffer);
		
		buffer.Write("SBCode",m_sBCode);
		// The vote is written with the int overload, and no range is checked here, so any int
		// value is passed on.
		buffer.Write("vote",m_vote);

		return buffer.Flush();
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		
		buffer.writeString(m_sBCode);
		buffer.writeInt(m_vote);
	}
	
	
	public String GetSBCode()
	{
		return m_sBCode;
	}	

	public void SetSBCode(String value)
	{
		m_sBCode = value;
	}

	public int Getvote()
	{
		return m_vote;
	}	

	public void Setvote(int value)
	{
		m_vote = value;
	}
}
