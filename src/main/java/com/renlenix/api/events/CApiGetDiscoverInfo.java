/*
 * Sends a tag together with a position to the solrTagSearch command, after the common header. The
 * Parcel pair stores latitude, longitude and then the tag after the header. Each constructor
 * clears the database-event flag.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetDiscoverInfo extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private double m_latitude;
	private double m_longitude;
	private String m_tag;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiGetDiscoverInfo() {
		super(CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO, false);
		SetDataBaseEvent(false);
	}

	/**
	 * The constructor takes the tag first and the coordinates after it. Neither buffer uses this
	 * order, since both write latitude, longitude and then the tag, so the parameter order gives
	 * no hint of the serialized layout.
	 */
	public CApiGetDiscoverInfo(String tag, double latitude, double longitude) {
		super(CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO, false);
		SetDataBaseEvent(false);
		m_latitude = latitude;
		m_longitude = longitude;
		m_tag = tag;
	}

	public CApiGetDiscoverInfo(final Parcel buffer) {
		super(buffer);
		// This runs after super(buffer), so the rebuilt event has the flag cleared regardless of
		// what super(buffer) set.
		SetDataBaseEvent(false);
		m_latitude = buffer.readDouble();
		m_longitude = buffer.readDouble();
		m_tag = buffer.readString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_DISCOVER_INFO";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/solrTagSearch.php";
	}

	@Override
	public int Serialize(final CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);
		// The coordinates go out as given, with no range check. The no-argument constructor leaves
		// them at 0 and 0.
		buffer.Write("latitude", m_latitude);
		buffer.Write("longitude", m_longitude);
		buffer.Write("tag", m_tag);
		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		buffer.writeDouble(m_latitude);
		buffer.writeDouble(m_longitude);
		buffer.writeString(m_tag);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////


	public double GetLatitude() {
		return m_latitude;
	}

	public void SetLatitude(final double latitude) {
		m_latitude = latitude;
	}

	public double GetLongitude() {
		return m_longitude;
	}

	public void SetLongitude(final double longitude) {
		m_longitude = longitude;
	}

	public String GetTag() {
		return m_tag;
	}

	public void SetTag(final String tag) {
		m_tag = tag;
	}
}
