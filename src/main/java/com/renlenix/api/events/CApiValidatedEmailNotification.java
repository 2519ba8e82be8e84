/*
 * Carries a single validated email address as a notification. It can be built from a web buffer,
 * from a string or from a Parcel. In the Parcel it is stored as the header followed by the one
 * email string.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiValidatedEmailNotification extends CApiEvent {

	private String m_strValidatedEmail;

	public CApiValidatedEmailNotification() {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION, false);
	}
	
	public CApiValidatedEmailNotification( CApiBufferInterface buffer) throws RenleNixException {
		// V1 is required, so a missing email fails construction with RenleNixException.
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION, buffer);
		m_strValidatedEmail = buffer.ReadString("V1");
        }

	public CApiValidatedEmailNotification(String email) {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION, false);
		m_strValidatedEmail = email;
	}

	/**
	 * The email is read right after super(buffer), which mirrors Serialize writing it right after
	 * SerializeHeader.
	 */
	public CApiValidatedEmailNotification( Parcel buffer) {
		super(buffer);
		m_strValidatedEmail = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION";
	}

	@Override
	public void Serialize( Parcel buffer, int flags) {
	
		// The email must stay the first value after the header for the Parcel constructor to read
		// it back.
		SerializeHeader(buffer, flags);
		buffer.writeString(m_strValidatedEmail);
	}

	/**
	 * The accessors use lowercase get/set names but work on the same single field as the
	 * constructors.
	 */
	public String getEmail() {
		return m_strValidatedEmail;
	}

	public void setEmail(String mEmail) {
		m_strValidatedEmail = mEmail;
	}
}
