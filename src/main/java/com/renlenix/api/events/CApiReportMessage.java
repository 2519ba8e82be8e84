/*
 * Builds a report of an incident against a message, sending it to the incidence endpoint. The
 * report names the message, an incidence type and description, a context SB code and the SB code
 * being reported. Every constructor flags it as a database event. The full constructor derives a
 * report id from the inputs and the current time. The no-argument form leaves the id null until
 * SetReportId is called, and the Parcel form restores the id that was written, so the id stays the
 * same across a round trip.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.RenleNixException;

public class CApiReportMessage extends CApiEvent
{
	private String	m_messageId;
	private int		m_incidenceType;
	private String	m_incidenceDesc;
	private String	m_contextSBCode;
	private String	m_suedSBCode;
	private String  m_reportId;
	
	public CApiReportMessage()
	{
		super( CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE, false );
		
		SetDataBaseEvent(true);
	}
	
	public CApiReportMessage(String messageId, int incidenceType, String incidenceDesc, String ContextSBCode, String SuedSBCode)
	{
		super( CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE, false );
		
		SetDataBaseEvent(true);
		
		m_messageId       = messageId;
		m_incidenceType   = incidenceType;
		m_incidenceDesc   = incidenceDesc;
		m_contextSBCode   = ContextSBCode;
		m_suedSBCode      = SuedSBCode;
		//Generate Unique ReportId
		String reportIdTmp = messageId + incidenceType + incidenceDesc + ContextSBCode + SuedSBCode + System.currentTimeMillis();
		m_reportId        = Md5DigestUtils.getMd5DigestFromString(reportIdTmp);
	}
	
	public CApiReportMessage( Parcel buffer )
	{
		super( buffer );
		
		SetDataBaseEvent(true);
			
		// Read order matches Serialize(Parcel, int): message id, the int type, description,
		// context code, reported code, then report id.
		m_messageId     = buffer.readString();
		m_incidenceType = buffer.readInt();
		m_incidenceDesc = buffer.readString();
		m_contextSBCode = buffer.readString();
		m_suedSBCode    = buffer.readString();
		m_reportId      = buffer.readString();
	}
		
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException
	{
		// Unlike the registration requests, this uses SerializeHeader rather than Init followed by
		// SerializePhpHeader.
		SerializeHeader(buffer);
			
		buffer.Write("messageId", m_messageId);
		buffer.Write("incidenceDesc", m_incidenceDesc);
		// The type goes out as its decimal string, so 3 becomes '3'.
		buffer.Write("incidenceType", Integer.toString(m_incidenceType));
		buffer.Write("contextSBCode", m_contextSBCode);
		buffer.Write("suedSBCode", m_suedSBCode);
		buffer.Write("reportId", m_reportId);

		return buffer.Flush();
	} 

	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
		
		buffer.writeString(m_messageId);
		buffer.writeInt(m_incidenceType);
		buffer.writeString(m_incidenceDesc);
		buffer.writeString(m_contextSBCode);
		buffer.writeString(m_suedSBCode);
		buffer.writeString(m_reportId);
	}
	
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/reportIncidence.php";
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REPORT_MESSAGE";
	}
	
	public void	 SetMessageId(String messageId)   
	{
		this.m_messageId = messageId;
	}
	public String GetMessageId() 
	{
		return  m_messageId;
	}
	
	public void SetIncidenceType(int incidenceType)
	{
		this.m_incidenceType = incidenceType; 
	}
	
	public int   GetIncidenceType()
	{
		return m_incidenceType;
	}
	
	public void SetIncidenceDesc(String incidenceDesc)
	{
		 this.m_incidenceDesc = incidenceDesc; 
	}
	
	public String GetIncidenceDesc()
	{
		return m_incidenceDesc;
	}
	
	public void SetContextSBCode(String ContextSBCode)
	{
		this.m_contextSBCode = ContextSBCode;
	}
	
	public String GetContextSBCode()
	{
		return m_contextSBCode;
	}
	
	public void  SetSuedSBCode(String SuedSBCode)
	{
		this.m_suedSBCode = SuedSBCode;
	}
	
	public String GetSuedSBCode()
	{
		return m_suedSBCode;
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
