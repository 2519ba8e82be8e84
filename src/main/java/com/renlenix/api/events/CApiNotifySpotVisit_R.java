/*
 * Answer event of type API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R carrying m_visitId. As with the request,
 * every constructor calls SetDataBaseEvent(false). The buffer form takes RequestId and V1, both
 * required, while the Parcel form reads the header and then the id.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNotifySpotVisit_R extends com.renlenix.api.core.CApiEvent {


	
	private String m_visitId;

	public CApiNotifySpotVisit_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R, false); 
		
		SetDataBaseEvent(false);
	}
	
	public CApiNotifySpotVisit_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R, false); 
		
		SetRequestId(buffer.ReadInt("RequestId"));
		
		SetDataBaseEvent(false);
		
		// A missing V1 throws RenleNixException out of the constructor.
		m_visitId = buffer.ReadString("V1");			    	
	}
	
	public CApiNotifySpotVisit_R(Parcel buffer)
	{
		super(buffer);
		
		SetDataBaseEvent(false);
		
		// A single string after the header, matching Serialize.
		m_visitId = buffer.readString();
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		
		buffer.writeString(m_visitId);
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
