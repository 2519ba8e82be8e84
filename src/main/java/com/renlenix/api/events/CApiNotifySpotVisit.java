/*
 * Describes a spot visit (m_gSSBCode, a visit count and m_visitId) as an
 * API_EVENT_TYPE_NOTIFY_SPOT_VISIT event sent to /commands/addSpotVisit.php. Every constructor
 * calls SetDataBaseEvent(false), so the flag is false however the object is made. Outgoing data is
 * written under the keys GSSBCode, numVisits and visitId. Parcel transfer uses string, int, string
 * in that order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNotifySpotVisit extends com.renlenix.api.core.CApiEvent {
	private String m_gSSBCode;
	private int m_numVisits;
	private String m_visitId;
	
	public CApiNotifySpotVisit()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT, false); 
		
		SetDataBaseEvent(false);
	}
	
	public CApiNotifySpotVisit(String GSSBCode, int numVisits, String visitId)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT, false); 
		
		SetDataBaseEvent(false);
		m_gSSBCode = GSSBCode;
		m_numVisits = numVisits;
		m_visitId = visitId;
	}
	
	public CApiNotifySpotVisit(Parcel buffer)
	{
		super(buffer);
		
		SetDataBaseEvent(false);
		m_gSSBCode = buffer.readString();		
		// Parcel reads are typed: the count is an int between two strings, and reading it any
		// other way would misalign every field after it.
		m_numVisits = buffer.readInt();
		m_visitId = buffer.readString();
	}
	

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_SPOT_VISIT";	
	}	
	
	public String GetWebServiceUrl()
	{
		return "/commands/addSpotVisit.php";		
	}
	
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		SerializeHeader(buffer);
		
		buffer.Write("GSSBCode", m_gSSBCode);
		// numVisits goes through the int overload of Write, not as text.
		buffer.Write("numVisits", m_numVisits);
		buffer.Write("visitId", m_visitId);
		
		return buffer.Flush();
	}
	
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		
		buffer.writeString(m_gSSBCode);
		buffer.writeInt(m_numVisits);
		buffer.writeString(m_visitId);
	}

	public String GetGSSBCode()
	{
		return m_gSSBCode;
	}	

	public void SetGSSBCode(String gSSBCode)
	{
		m_gSSBCode = gSSBCode;
	}
	
	public int GetNumVisits()
	{
		return m_numVisits;
	}	

	public void SetNumVisits(int numVisits)
	{
		m_numVisits = numVisits;
	}
	
	public String GetVisitId()
	{
		return m_visitId;
	}	

	public void SetVisitId(String visitId)
	{
		m_visitId = visitId;
	}
	
}
