/*
 * Holds an API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION event carrying a timestamp string and
 * m_sBCode, filled from a keyed buffer message, from explicit values or from a Parcel. The
 * timestamp is kept as text and is only turned into a number by GetNotificationDate.
 * Serialize(Parcel) writes the header, then the timestamp, then the code, which is the order the
 * Parcel constructor reads them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNewsFeedNotification extends com.renlenix.api.core.CApiEvent {

	private String m_timestamp;
	private String m_sBCode;	

	public CApiNewsFeedNotification()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION, false);
	}

	public CApiNewsFeedNotification(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION,buffer); // init parent class (CApiEvent)
		
		// V1 is required and a failure to read it propagates; V2 below is optional and leaves
		// m_sBCode null when absent.
		m_timestamp = buffer.ReadString("V1");	

		try
		{m_sBCode = buffer.ReadString("V2");}
		catch (RenleNixException Ex)
		{
			// Specific fields might not exists in some messages, ignore...
		}
    }
	
	public CApiNewsFeedNotification(String Timestamp, String SBCode)
	{				
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION, false); // init parent class (CApiEvent)
		
		m_timestamp = Timestamp;								
		m_sBCode = SBCode;
    }

	public CApiNewsFeedNotification(Parcel buffer)
	{		
		super(buffer);

		// Same order as Serialize writes: timestamp before code.
		m_timestamp = buffer.readString(); 
		m_sBCode = buffer.readString(); 
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION";	
	}
public long GetNotificationDate ()
{
	// Long.valueOf parses the text as a decimal long, so "1500" gives 1500. A null or non-numeric
	// timestamp throws NumberFormatException to the caller instead of defaulting.
	return Long.valueOf(GetTimestamp());
	}
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);

		buffer.writeString(m_timestamp);
		buffer.writeString(m_sBCode);
	}
	
	
	public String GetTimestamp()
	{
		return m_timestamp;
	}	

	public void SetTimestamp(String value)
	{
		m_timestamp = value;
	}
	
	public String GetSBCode()
	{
		return m_sBCode;
	}	

	public void SetSBCode(String value)
	{
		m_sBCode = value;
	}

}
