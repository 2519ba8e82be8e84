/*
 * Notification that a client started a session, carrying the sender's SBCode. The buffer
 * constructor lets the base class read from the buffer and then takes the code from V1. The Parcel
 * form writes the header and then that code, and the Parcel constructor reads them back in that
 * order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiClientStartedSessionNotificationToContancts extends CApiEvent
{
	@Override
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer, flags);
		buffer.writeString(m_fromSBCode);
	}
	public CApiClientStartedSessionNotificationToContancts(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS, buffer);
		// V1 carries the sender code; it is read only after the base constructor has finished with
		// the buffer.
		m_fromSBCode = buffer.ReadString("V1");
	}
	public CApiClientStartedSessionNotificationToContancts()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS, false);
	}
	public CApiClientStartedSessionNotificationToContancts(String FromSBCode)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS, false);
		m_fromSBCode = FromSBCode;
	}
	public CApiClientStartedSessionNotificationToContancts(Parcel buffer)
	{
		super(buffer);
		// Must stay after super(buffer), since the header precedes the code in the Parcel.
		m_fromSBCode = buffer.readString();
	}

	public String GetFromSBCode() {return m_fromSBCode;}
	public void SetFromSBCode(String fromSBCode) {m_fromSBCode = fromSBCode;}
	private String m_fromSBCode;

	public String GetStrEventType() {return "API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS";}
}
