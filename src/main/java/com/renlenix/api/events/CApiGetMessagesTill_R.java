/*
 * Response to the messages-till request, holding the returned message records plus gap and
 * direction data. The buffer constructor reads RequestId and the V1 list only. The from-gap flag,
 * written-message count, gap date and direction keep their defaults (false, 0, 0, null) until the
 * setters fill them. Serialize(Parcel) and the Parcel constructor carry all five fields in one
 * order: list, int flag, int count, long date, string.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiGetMessagesTill_R extends CApiEvent {

	private ArrayList<MessagesSinceDataSt> m_messagesSinceDataList;
	private boolean m_bFromGap;
	private long m_gapDate;
	private String m_backOrForward;
	private int m_writtenMessages;
	
	public CApiGetMessagesTill_R (CApiBufferInterface buffer) throws RenleNixException {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R, false);
		
		SetRequestId(buffer.ReadInt("RequestId"));
		
		SetDataBaseEvent(false);
		
		m_messagesSinceDataList = MessagesSinceDataSt.DeSerialize(buffer, 
				"V1");
	}
	
	public CApiGetMessagesTill_R(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		m_messagesSinceDataList = new ArrayList<MessagesSinceDataSt>();		
		buffer.readTypedList(m_messagesSinceDataList, MessagesSinceDataSt.CREATOR);
		// The flag is an int on the Parcel: 1 means true and any other value false. The three
		// reads after it must stay in the order that Serialize(Parcel) writes them.
		m_bFromGap = (buffer.readInt() == 1);
		m_writtenMessages = buffer.readInt();
		m_gapDate = buffer.readLong();
		m_backOrForward = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_MESSAGES_TILL_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeTypedList(m_messagesSinceDataList);
		buffer.writeInt(m_bFromGap ? 1 : 0);
		buffer.writeInt(m_writtenMessages);
		buffer.writeLong(m_gapDate);
		buffer.writeString(m_backOrForward);
	}
	
	public CApiGetMessagesTill_R() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R, false);
		
		SetDataBaseEvent(false);
	}
	
	public ArrayList<MessagesSinceDataSt> GetMessagesSinceDataList()
	{
		return m_messagesSinceDataList;
	}
	
	public void SetMessagesSinceDataList(ArrayList<MessagesSinceDataSt> messagesSinceDataList)
	{
		m_messagesSinceDataList = messagesSinceDataList;
	}
	
	public void setFromGap(boolean bFromGap) {
		m_bFromGap = bFromGap;
	}
	
	public boolean fromGap() {
		return m_bFromGap;
	}
	
	/**
	 * Set only through this setter; no buffer entry fills it, but it is kept across a Parcel.
	 */
	public void setWrittenMsgNum(int numMsgs) {
		m_writtenMessages = numMsgs;
	}
	
	public int getWrittenMsgNum() {
		return m_writtenMessages;
	}
	
	public void SetGapDate(long date)
	{
		m_gapDate = date;
	}

	/** The request carries the date as text (ms); an empty or non-numeric one counts as 0. */
	public void SetGapDate(String date)
	{
		// Worked cases: "42" stores 42; null, "" or "n/a" make parseLong throw
		// NumberFormatException, so 0 is stored.
		try { SetGapDate(Long.parseLong(date)); } catch (NumberFormatException e) { SetGapDate(0L); }
	}
	
	public long GetGapDate()
	{
		return m_gapDate;
	}
	
	public String GetBackOrForward()
	{
		return m_backOrForward;
	}
	
	public void SetBackOrForward(String backOrForward)
	{
		m_backOrForward = backOrForward;
	}
}
