/*
 * Request for the messages of one SB code since a given date, sent to
 * /commands/getMessagesSince.php. Serialize(CApiBufferInterface) writes the header, then SBCode,
 * sinceDate and messageNumber under those keys, and returns Flush's result. The Parcel form
 * carries the same three values in the same order. Unlike most sibling requests, its constructors
 * do not call SetDataBaseEvent.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetMessagesSince extends CApiEvent {

	private String m_sBCode;
	private String m_sinceDate;
	/**
	 * Sent as given; with the no-argument constructor it stays 0 and both strings stay null until
	 * the setters are called.
	 */
	private int m_messageNumber;
	
	public CApiGetMessagesSince(Parcel buffer) {
		super(buffer);
		
		m_sBCode = buffer.readString();
		m_sinceDate = buffer.readString();
		// The order string, string, int must match the writes in Serialize(Parcel), or later
		// fields are read from the wrong offsets.
		m_messageNumber = buffer.readInt();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_MESSAGES_SINCE";
	}
	
	@Override
	public String GetWebServiceUrl() {
		return "/commands/getMessagesSince.php";
	}
	
	@Override
	public int Serialize(CApiBufferInterface buffer)
			throws RenleNixException {
		
		SerializeHeader(buffer);
		
		buffer.Write("SBCode", m_sBCode);
		buffer.Write("sinceDate", m_sinceDate);
		buffer.Write("messageNumber", m_messageNumber);
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_sBCode);
		buffer.writeString(m_sinceDate);
		buffer.writeInt(m_messageNumber);
	}
	
	public CApiGetMessagesSince(String SBCode, String SinceDate, int messageNumber) {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE, false);	
		
		m_sBCode = SBCode;
		m_sinceDate = SinceDate;
		m_messageNumber = messageNumber;
	}
	
	public CApiGetMessagesSince() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE, false);	
	}
	
	public String GetSBCode()
	{
		return m_sBCode;
	}
	
	public void SetSBCode(String sBCode)
	{
		m_sBCode = sBCode;
	}
	
	public String GetSinceDate()
	{
		return m_sinceDate;
	}
	
	public void SetSinceDate(String sinceDate)
	{
		m_sinceDate = sinceDate;
	}
	
	public void SetMessageNumber(int messageNumber)
	{
		m_messageNumber = messageNumber;
	}
}
