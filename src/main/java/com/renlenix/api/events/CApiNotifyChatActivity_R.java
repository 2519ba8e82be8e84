/*
 * Answer event of type API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R carrying only m_notificationId. The
 * buffer form restores the request id from RequestId and reads the notification id from V1. The
 * Parcel form moves the header and then the id.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNotifyChatActivity_R extends com.renlenix.api.core.CApiEvent {
	
	private String m_notificationId;

	public CApiNotifyChatActivity_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R, false); 
	}
	
	public CApiNotifyChatActivity_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R, false); 
		
		// Both reads are required; if either key is missing, the RenleNixException leaves the
		// constructor.
		SetRequestId(buffer.ReadInt("RequestId"));
		
		m_notificationId = buffer.ReadString("V1");			    	
	}
	
	public CApiNotifyChatActivity_R(Parcel buffer)
	{
		super(buffer);
		// This must stay the single read after the header to match Serialize.
		m_notificationId = buffer.readString();
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);		
		buffer.writeString(m_notificationId);
	}
	
	public String GetNotificationId()
	{
		return m_notificationId;
		
	}
	
	public void SetNotificationId(String notificationId)
	{
		m_notificationId = notificationId;
	}

}
