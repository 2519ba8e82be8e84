/*
 * Holds an API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2 event whose payload is m_key and
 * m_sBCode, both plain strings. Here the buffer constructor treats both V1 and V2 as required, so
 * a message lacking either one makes it throw RenleNixException. Parcel transfer writes the
 * header, then the key, then the code, which matches the read order of the Parcel constructor.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNewsFeedNotificationV2 extends com.renlenix.api.core.CApiEvent {

	private String m_key;
	private String m_sBCode;	

	public CApiNewsFeedNotificationV2()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2, false);
	}

	public CApiNewsFeedNotificationV2(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2,buffer); // init parent class (CApiEvent)
		
		// Either read failing aborts construction; neither field is optional in this event.
		m_key = buffer.ReadString("V1");	
		m_sBCode = buffer.ReadString("V2");	
    }
	
	public CApiNewsFeedNotificationV2(String Key, String SBCode)
	{				
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2, false); // init parent class (CApiEvent)
		
		m_key = Key;								
		m_sBCode = SBCode;
    }

	public CApiNewsFeedNotificationV2(Parcel buffer)
	{		
		super(buffer);		
		// The key must be read before the code to mirror Serialize.
		m_key = buffer.readString(); 
		m_sBCode = buffer.readString(); 
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		buffer.writeString(m_key);
		buffer.writeString(m_sBCode);
	}
	
	
	public String GetKey()
	{
		return m_key;
	}	

	public void SetKey(String value)
	{
		m_key = value;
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
