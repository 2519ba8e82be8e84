/*
 * Sends one code string as a follow request. The web path writes the common header and then the
 * code under the key "appSBCode", and the request is posted to the followApp command. The Parcel
 * path writes the header and then the same string, so the Parcel constructor can rebuild the
 * event. Every constructor clears the database-event flag.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiFollowApp extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private String m_appSBCode;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiFollowApp() {
		super(CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP, false);
		// The no-argument form leaves m_appSBCode null until SetappSBCode is called. Serialize
		// writes whatever value is set at the moment it runs.
		SetDataBaseEvent(false);
	}

	public CApiFollowApp(final String appSBCode) {
		super(CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP, false);
		SetDataBaseEvent(false);
		m_appSBCode = appSBCode;
	}

	public CApiFollowApp(final Parcel buffer) {
		super(buffer);
		SetDataBaseEvent(false);
		// super(buffer) consumes the header fields first, so the code string must be read after
		// them, in the order Serialize(Parcel, int) writes.
		m_appSBCode = buffer.readString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_FOLLOW_APP";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/followApp.php";
	}

	@Override
	public int Serialize(final CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);

		buffer.Write("appSBCode", m_appSBCode);
	
		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		buffer.writeString(m_appSBCode);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public String GetappSBCode() {
		return m_appSBCode;
	}

	public void SetappSBCode(final String appSBCode) {
		m_appSBCode = appSBCode;
	}
}
