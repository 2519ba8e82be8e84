/*
 * Holds the reply to a follow request as one ApplicationDataSt. The web constructor reads the
 * request id and then the application data stored under "V1". The Parcel constructor reads data
 * written by Serialize(Parcel, int), which puts the header first and the application data after
 * it. The class defines no web URL or web Serialize of its own.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiFollowApp_R extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private ApplicationDataSt m_appData;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiFollowApp_R() {
		super(CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP_R, false);
		SetDataBaseEvent(false);
	}

	public CApiFollowApp_R(final CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP_R, false);
		// The request id is taken from the "RequestId" key before the payload is parsed.
		// SetDataBaseEvent follows it, and every way of building the object clears the flag.
		SetRequestId(buffer.ReadInt("RequestId"));

		SetDataBaseEvent(false);

		m_appData = new ApplicationDataSt(buffer, "V1");
	}

	public CApiFollowApp_R(final Parcel buffer) {
		super(buffer);

		SetDataBaseEvent(false);

		// The application data continues directly after the header, mirroring the writeToParcel
		// call in Serialize.
		m_appData = new ApplicationDataSt(buffer);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_FOLLOW_APP_R";
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		m_appData.writeToParcel(buffer, mode);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public ApplicationDataSt GetappData() {
		return m_appData;
	}

	public void SetappData(ApplicationDataSt appData) {
		m_appData = appData;
	}
}
