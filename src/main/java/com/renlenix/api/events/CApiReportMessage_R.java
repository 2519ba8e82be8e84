/*
 * Holds the reply to a message report. Built from a response buffer, it takes the request id from
 * the RequestId key and the report id from V1. Built from a Parcel, it reads the report id after
 * the base-class header, and Serialize writes it back in that same position.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiReportMessage_R extends CApiEvent
{
	private String  m_reportId;
	
    public CApiReportMessage_R(CApiBufferInterface buffer) throws RenleNixException
    {
    	super( CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE_R, false );
    			
    	SetRequestId(buffer.ReadInt("RequestId"));
    	    	
    	m_reportId = buffer.ReadString("V1");
    }
    
    public CApiReportMessage_R( Parcel buffer )
	{
		super( buffer );
		
		m_reportId = buffer.readString();	

	}
    
	public CApiReportMessage_R()
	{
		super( CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE_R, false );
	}
	
	@Override
	public void Serialize( Parcel buffer, int flag )
	{
		SerializeHeader(buffer, flag);
		buffer.writeString(m_reportId);
	}
	
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REPORT_MESSAGE_R";
	}
	
	public void SetReportId(String ReportId)
	{
		this.m_reportId = ReportId; 
	}
	
	public String GetReportId()
	{
		return m_reportId;
	}
}
