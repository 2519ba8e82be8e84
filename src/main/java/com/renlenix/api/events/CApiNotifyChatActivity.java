/*
 * Carries a chat activity notice of type API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, with sbcode,
 * activity type, timestamp, time offset and notification id all stored as strings. It goes out to
 * /commands/notifyChatActivity.php as the header plus five keyed values, is read back from a keyed
 * buffer under the same keys, and moves through a Parcel in a fixed field order. Numeric views of
 * the timestamp and the offset are parsed on demand and fall back to 0.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNotifyChatActivity extends com.renlenix.api.core.CApiEvent {
	

	/**
	 * All five fields stay strings so they pass through buffer and Parcel unchanged; numeric
	 * access goes through the getters below.
	 */
	private String m_sbcode;
	private String m_activityType;
	private String m_timestamp;
	private String m_timeOffset;
	private String m_notificationId;

	
	public CApiNotifyChatActivity()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, false); 

	}
	
	public CApiNotifyChatActivity(String sbCode, String activityType,String timestamp, String timeOffset, String notificationId )
	{				
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, false);
		
		m_sbcode = sbCode;
		m_activityType = activityType;
		m_timestamp = timestamp;
		m_timeOffset = timeOffset;
		m_notificationId = notificationId;
		
	}
	
	public CApiNotifyChatActivity(Parcel buffer)
	{
		super(buffer);
		m_sbcode = buffer.readString();
		m_activityType = buffer.readString();
		m_timestamp = buffer.readString();
		m_timeOffset = buffer.readString();
		m_notificationId = buffer.readString();
	}
	
	public CApiNotifyChatActivity(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, false); 
		
		// The request id comes from RequestId. If any of these six reads fails, the exception
		// propagates; none is optional.
		SetRequestId(buffer.ReadInt("RequestId"));
		
		m_sbcode = buffer.ReadString("SBCode");	
		m_activityType = buffer.ReadString("activityType");	
		m_timestamp = buffer.ReadString("timestamp");	
		m_timeOffset = buffer.ReadString("timeOffset");	
		m_notificationId = buffer.ReadString("notificationId");	
		
			    	
	}
	
	
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY";	
	}	
	
	public String GetWebServiceUrl()
	{
		return "/commands/notifyChatActivity.php";		
	}
	
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		SerializeHeader(buffer);
		
		// These keys must match the ones the buffer constructor reads, including exact case such
		// as SBCode.
		buffer.Write("SBCode", m_sbcode);
		buffer.Write("activityType", m_activityType);
		buffer.Write("timestamp", m_timestamp);
		buffer.Write("timeOffset", m_timeOffset);
		buffer.Write("notificationId", m_notificationId);
		
		return buffer.Flush();
	}
	
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		// Parcel order here must be the order the Parcel constructor reads.
		buffer.writeString(m_sbcode);
		buffer.writeString(m_activityType);
		buffer.writeString(m_timestamp);
		buffer.writeString(m_timeOffset);
		buffer.writeString(m_notificationId);
		
	}
	public String getNotificationId () 
	{
		return m_notificationId;
	}
	public String getActivityType ()
	{
		return m_activityType;
	}
	
	public long getTimestamp()
	{
		// Returns 0 when m_timestamp is null or not a whole decimal number. For example, "1700"
		// gives 1700 and "17.5" gives 0, so 0 also stands for an unparseable value.
		long res = 0;
		try {
			
			res = Long.parseLong( m_timestamp);
		} catch (NumberFormatException e) {
			res = 0;
		}
		
		return res;
	}
	
	public long getTimeOffset()
	{
		long res = 0;
		try {
			res = Long.parseLong( m_timeOffset);
		} catch (NumberFormatException e) {
			res = 0;
		}
		
		return res;
	}
	
	public void setTimeOffset(long timeOffset) {
		// Stores the decimal text, so -3600 becomes "-3600", which getTimeOffset parses back to
		// -3600.
		m_timeOffset = String.valueOf(timeOffset) ;
	}

}
