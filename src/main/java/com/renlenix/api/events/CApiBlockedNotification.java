/*
 * Notification event carrying one SBCode. In the buffer constructor, the base constructor reads
 * from the buffer first and the code then comes from V1. In a Parcel it is carried as the header
 * followed by the code.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiBlockedNotification extends CApiEvent
{
	@Override
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer, flags);
		buffer.writeString(m_sBCode);
	}
	public CApiBlockedNotification(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION, buffer);
		// The code arrives under the generic key V1, so this key must match what the buffer
		// supplies rather than any descriptive name.
		m_sBCode = buffer.ReadString("V1");
	}
	public CApiBlockedNotification()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION, false);
	}
	public CApiBlockedNotification(String SBCode)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION, false);
		m_sBCode = SBCode;
	}
	/**
	 * Reads the header through super and then the code, matching Serialize(Parcel).
	 */
	public CApiBlockedNotification(Parcel buffer)
	{
		super(buffer);
		m_sBCode = buffer.readString();
	}

	public String GetSBCode() {return m_sBCode;}
	public void SetSBCode(String sBCode) {m_sBCode = sBCode;}
	private String m_sBCode;

	public String GetStrEventType() {return "API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION";}
}
