/*
 * Request that sends a latitude and longitude pair to the update-location command. In both forms
 * the two doubles follow the common header. In the API buffer they are the named fields latitude
 * and longitude. In a Parcel they are raw doubles, latitude first.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateLocation extends CApiEvent {

	private double m_latitude;
	private double m_longitude;
	
	/**
	 * Both coordinates stay at 0.0 until the setters are called.
	 */
	public CApiUpdateLocation(){
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION, false);
	}
	
	public CApiUpdateLocation( double Latitude, double Longitude ) {
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION, false);
		m_latitude = Latitude;
		m_longitude = Longitude;
	}

	public CApiUpdateLocation( Parcel source ) {
		super( source );
		// Reads back in the same order that Serialize(Parcel) writes: latitude, then longitude,
		// after the header. Swapping these two reads would silently exchange the coordinates.
		m_latitude = source.readDouble();
		m_longitude = source.readDouble();

	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPDATE_LOCATION";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/updateLocation.php";
	}

	@Override
	public int Serialize(CApiBufferInterface Buff) throws RenleNixException {
		SerializeHeader(Buff);
		Buff.Write("latitude", m_latitude);
		Buff.Write("longitude", m_longitude);
		return Buff.Flush();
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeDouble(m_latitude);
		pc.writeDouble(m_longitude);
	}
	
	public double GetLatitude() {
		return m_latitude;
	}

	public void SetLatitude(double m_latitude) {
		this.m_latitude = m_latitude;
	}

	public double GetLongitude() {
		return m_longitude;
	}

	public void SetLongitude(double m_longitude) {
		this.m_longitude = m_longitude;
	}

}
