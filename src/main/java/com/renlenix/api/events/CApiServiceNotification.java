/*
 * Carries a local notice made of a numeric type and a description between processes; it has no
 * server buffer constructor and no web service path. The parcel holds the header, then the int
 * type, then the description.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiEvent;

public class CApiServiceNotification extends CApiEvent 
{
	private int    m_notificationType;
	private String m_description;
	
	public CApiServiceNotification()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SERVICE_NOTIFICATION, false);
		// Both direct constructors set the request id to -1; the Parcel constructor does not, so
		// it keeps whatever super(buffer) produced.
		SetRequestId(-1);
	}

	public CApiServiceNotification(int NotificationType, String Description)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SERVICE_NOTIFICATION, false);

		m_notificationType = NotificationType;
		m_description = Description;
		SetRequestId(-1);
	}
	
	public CApiServiceNotification(Parcel buffer)
	{
		super(buffer);
		m_notificationType = buffer.readInt();
		m_description = buffer.readString();
	}	

	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_NOTIFY_SERVICE_NOTIFICATION";
	}	
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		SerializeHeader(buffer, flags);
		// Written in the same order the Parcel constructor reads: type first, then description.
		buffer.writeInt(m_notificationType);
		buffer.writeString(m_description);
	}

	public int GetNotificationType() 
	{
		return m_notificationType;
	}

	public void SetNotificationType(int notificationType) 
	{
		this.m_notificationType = notificationType;
	}

	public String GetDescription() 
	{
		return m_description;
	}

	public void SetDescription(String description) 
	{
		this.m_description = description;
	}
}
