/*
 * Represents a contact unrequest notification carrying one code string. That string comes from key
 * V1 of a CApiBufferInterface, from a constructor argument, or from a Parcel after the header.
 * Serialize(Parcel) writes the header and then that string, matching the parcel constructor's
 * read.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiContactUnrequestNotification extends CApiEvent {
	private String m_sBCode;

	public CApiContactUnrequestNotification() {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION, false);
	}
	
	public CApiContactUnrequestNotification(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION, buffer);
		
		// If reading V1 throws RenleNixException, the exception propagates and the event is not
		// built; there is no fallback value here.
		m_sBCode = buffer.ReadString("V1");
	}

	public CApiContactUnrequestNotification(String SBCode) {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION, false);
		
		m_sBCode = SBCode;
	}

	public CApiContactUnrequestNotification(Parcel buffer)
	{
		super(buffer);
		
		// Deserialize
		m_sBCode = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION"; }

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);
		
		// Serialize body
		buffer.writeString(m_sBCode);
	}
	
	public String GetSBCode() {
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) {
		m_sBCode = sBCode;
	}
}
