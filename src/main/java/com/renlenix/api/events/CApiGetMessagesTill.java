/*
 * Request for a set number of messages of one SB code, counted from a date in a direction, sent to
 * /commands/getXMessagesYDateZSense.php. Serialize(CApiBufferInterface) writes four values:
 * SBCode, xMessages, yDate and zSense. The from-gap flag and gap date are written only by
 * Serialize(Parcel), so they survive a trip through a Parcel but are not part of the web form.
 * Each Parcel read mirrors one of the six writes, in order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetMessagesTill extends CApiEvent {

	private String m_sBCode;
	private int m_numMessages;
	private String m_requestDate;
	private String m_backOrForward;
	private boolean m_bFromGap;
	private String m_gatDate;
	
	public CApiGetMessagesTill(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		m_sBCode = buffer.readString();
		m_numMessages = buffer.readInt();
		m_requestDate = buffer.readString();
		m_backOrForward = buffer.readString();
		// The flag is stored as an int: 1 reads back as true and any other value as false.
		m_bFromGap = (buffer.readInt() == 1);
		m_gatDate = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_MESSAGES_TILL";
	}
	
	@Override
	public String GetWebServiceUrl() {
		return "/commands/getXMessagesYDateZSense.php";
	}
	
	@Override
	public int Serialize(CApiBufferInterface buffer)
			throws RenleNixException {
		
		SerializeHeader(buffer);
		
		buffer.Write("SBCode", m_sBCode);
		buffer.Write("xMessages", m_numMessages);
		buffer.Write("yDate", m_requestDate);
		buffer.Write("zSense", m_backOrForward);
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_sBCode);
		buffer.writeInt(m_numMessages);
		buffer.writeString(m_requestDate);
		buffer.writeString(m_backOrForward);
		buffer.writeInt(m_bFromGap ? 1 : 0);
		buffer.writeString(m_gatDate);
	}
	
	/**
	 * The parameter order differs from the field order. gapDate is the third argument but is
	 * stored in m_gatDate, and requestDate comes after it, so callers must not swap the two
	 * strings.
	 */
	public CApiGetMessagesTill(String sBCode, int numMessages, String gapDate, String requestDate, String backOrForward, boolean bFromGap) {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL, false);	
		
		m_sBCode = sBCode;
		m_numMessages = numMessages;
		m_requestDate = requestDate;
		m_backOrForward = backOrForward;
		m_bFromGap = bFromGap;
		m_gatDate = gapDate;
	}
	
	/**
	 * Only the Parcel constructor calls SetDataBaseEvent(false); this constructor and the
	 * six-argument one leave that flag as the super constructor sets it. Strings start null, the
	 * count starts at 0 and the flag starts false.
	 */
	public CApiGetMessagesTill() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL, false);	
	}
	
	public String GetSBCode()
	{
		return m_sBCode;
	}
	
	public void SetSBCode(String sBCode)
	{
		m_sBCode = sBCode;
	}
	
	public int GetNumMessages()
	{
		return m_numMessages;
	}
	
	public void SetNumMessages(int numMessages)
	{
		m_numMessages = numMessages;
	}
	
	public String GetRequestDate()
	{
		return m_requestDate;
	}
	
	/**
	 * The value set here is the one sent under key "yDate".
	 */
	public void SetRequestDate(String untilDate)
	{
		m_requestDate = untilDate;
	}
	
	public String GetBackOrForward()
	{
		return m_backOrForward;
	}
	
	public void SetBackOrForward(String backOrForward)
	{
		m_backOrForward = backOrForward;
	}
	
	public boolean GetFromGap()
	{
		return m_bFromGap;
	}
	
	public String getGapDate() {
		return m_gatDate;
	}
}
