/*
 * Response to the messages-since request. It holds a list of message records, a more-messages
 * flag, the SB code, a comments string and that string's timestamp. The buffer constructor reads
 * RequestId, then V1 to V5 in order, and only V5 may be missing. The Parcel pair carries those
 * five fields in the same order; the request date is kept only on the live object, set through
 * either SetRequestDate overload.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiGetMessagesSince_R extends CApiEvent {

	private ArrayList<MessagesSinceDataSt> m_messagesSinceDataList;
	private boolean m_areMoreMessages;
	private String m_sBCode;
	/**
	 * Neither constructor reads this field and Serialize(Parcel) does not write it, so an instance
	 * rebuilt from a Parcel has 0 here.
	 */
	private long m_requestDate;
	private String m_comments;
	private String m_commentTimeStamp;
	
	public CApiGetMessagesSince_R (CApiBufferInterface buffer) throws RenleNixException {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R, false);
		
		SetRequestId(buffer.ReadInt("RequestId"));
		m_messagesSinceDataList = MessagesSinceDataSt.DeSerialize(buffer, 
				"V1");
	
		m_areMoreMessages = buffer.ReadBool(
				"V2");
		m_sBCode = buffer.ReadString(
				"V3");
		
		m_comments = buffer.ReadString(
				"V4");
		//The comment timestamp field may be missing from the response
		try
		{
			m_commentTimeStamp = buffer.ReadString(
					"V5");
		}
		
		catch(RenleNixException ex)
		{
			// Any RenleNixException from reading V5 is caught here and leaves an empty string
			// instead of null. Failures on V1 to V4 still propagate.
			m_commentTimeStamp = "";
		}
	
	}
	
	public CApiGetMessagesSince_R(Parcel buffer) {
		super(buffer);
		
		m_messagesSinceDataList = new ArrayList<MessagesSinceDataSt>();		
		buffer.readTypedList(m_messagesSinceDataList, MessagesSinceDataSt.CREATOR);
		// Byte 1 gives true; any other byte gives false, matching the 1 or 0 written in
		// Serialize(Parcel).
		m_areMoreMessages = (buffer.readByte() == (byte)1);
		m_sBCode = buffer.readString();
		m_comments = buffer.readString();
		// May hold "" instead of a real timestamp when V5 was absent from the buffer response, and
		// that empty string is carried through the Parcel as is.
		m_commentTimeStamp = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_MESSAGES_SINCE_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeTypedList(m_messagesSinceDataList);
		buffer.writeByte((byte)(m_areMoreMessages ? 1 : 0));
		buffer.writeString(m_sBCode);
		buffer.writeString(m_comments);
		buffer.writeString(m_commentTimeStamp);
	}
	
	public CApiGetMessagesSince_R() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R, false);
	}
	
	public ArrayList<MessagesSinceDataSt> GetMessagesSinceDataList()
	{
		return m_messagesSinceDataList;
	}
	
	public void SetMessagesSinceDataList(ArrayList<MessagesSinceDataSt> messagesSinceDataList)
	{
		m_messagesSinceDataList = messagesSinceDataList;
	}
	
	public boolean GetAreMoreMessages()
	{
		return m_areMoreMessages;
	}
	
	public void SetAreMoreMessages(boolean areMoreMessages)
	{
		m_areMoreMessages = areMoreMessages;
	}
	
	public String GetSBCode()
	{
		return m_sBCode;
	}
	
	public void SetSBCode(String sBCode)
	{
		m_sBCode = sBCode;
	}
	
	public void SetRequestDate(long date)
	{
		m_requestDate = date;
	}

	/** The request carries the date as text (ms); an empty or non-numeric one counts as 0. */
	public void SetRequestDate(String date)
	{
		// Worked cases: "1500" stores 1500. "", null, "12a" and "99999999999999999999" (beyond
		// Long.MAX_VALUE) each make parseLong throw NumberFormatException, so 0 is stored.
		try { SetRequestDate(Long.parseLong(date)); } catch (NumberFormatException e) { SetRequestDate(0L); }
	}
	
	public long GetRequestDate()
	{
		return m_requestDate;
	}
	
	public String GetComments()
	{
		return m_comments;
	}
	
	public void SetComments(String comments)
	{
		m_comments = comments;
	}
	
	public String GetCommentTimeStamp()
	{
		return m_commentTimeStamp;
	}
	
}
