/*
 * Builds the outgoing spot creation request: name, description, language, an integer category, a
 * tag list, a located flag and coordinates. Serialize(CApiBufferInterface) writes the header and
 * seven keyed values, returning the result of Flush for the path given by GetWebServiceUrl. The
 * Parcel constructor and Serialize(Parcel) move the fields in one shared order. No argument
 * constructor sets the coordinates, so they stay 0.0 until SetLatitude and SetLongitude are
 * called. Every constructor marks the event as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiCreateSpot extends CApiEvent {
	/**
	 * These key names are used only for the web-service request body; the Parcel path does not use
	 * them.
	 */
	private static final String KEY_SPOT_NAME = "spotName";
	private static final String KEY_SPOT_DESCRIPTION = "spotDesc";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_TAGS = "tags";

	private String m_spotName;
	private String m_spotDesc;
	private double m_latitude;
	private double m_longitude;
	private String m_language;
	private int m_category;
	private String m_profilePicMD5;
	private String m_profilePicMD5_XL;

	private boolean m_bLocated; // Whether the spot was created located

	/**
	 * Set of tags to better categorize the spot.
	 */
	private ArrayList<String> m_tags;

	public CApiCreateSpot() {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, false);
		SetDataBaseEvent(false);
	}

	public CApiCreateSpot(String SpotName, String SpotDesc, String language, ArrayList<String> tags,
						  boolean located) {
		// Delegates with category 0, so a caller that gives no category sends 0 under the category
		// key.
		this(SpotName, SpotDesc, language, 0, tags, located);
	}

	public CApiCreateSpot(String SpotName, String SpotDesc, String language, int category,
						  ArrayList<String> tags, boolean located) {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, false);
		SetDataBaseEvent(false);

		m_spotName = SpotName;
		m_spotDesc = SpotDesc;
		m_language = language;
		m_category = category;
		// The tag list is stored by reference, so later changes to the caller's list appear in the
		// serialized request.
		m_tags = tags;
		m_bLocated = located;
	}

	public CApiCreateSpot(Parcel buffer) {
		super(buffer);

		SetDataBaseEvent(false);

		// Deserialize
		m_spotName = buffer.readString();
		m_spotDesc = buffer.readString();
		m_language = buffer.readString();
		m_category = buffer.readInt();
		// readStringList fills the list passed to it, so an empty ArrayList is created first to
		// receive the tags.
		m_tags = new ArrayList<String>();
		buffer.readStringList(m_tags);
		// The flag travels as an int. Any nonzero value reads as true, and Serialize writes only 1
		// or 0.
		m_bLocated = (buffer.readInt() != 0);
		m_latitude = buffer.readDouble();
		m_longitude = buffer.readDouble();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_CREATE_SPOT";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/newSpot.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);

		buffer.Write(KEY_SPOT_NAME, m_spotName);
		buffer.Write(KEY_SPOT_DESCRIPTION, m_spotDesc);
		// In the keyed request, latitude and longitude follow the description, while the parcel
		// puts them last. The two formats are ordered independently.
		buffer.Write(KEY_LATITUDE, m_latitude);
		buffer.Write(KEY_LONGITUDE, m_longitude);
		buffer.Write(KEY_LANGUAGE, m_language);
		buffer.Write(KEY_CATEGORY, m_category);
		// The tag list is passed to Write as it is. After the default constructor it is null, and
		// no setter for it exists.
		buffer.Write(KEY_TAGS,	m_tags);

		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode) {
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);

		// Serialize body
		buffer.writeString(m_spotName);
		buffer.writeString(m_spotDesc);
		buffer.writeString(m_language);
		buffer.writeInt(m_category);
		// Parcel layout is name, description, language, category, tags, the located flag, then
		// latitude and longitude. The parcel constructor reads the same order.
		buffer.writeStringList(m_tags);
		buffer.writeInt(m_bLocated ? 1 : 0);
		buffer.writeDouble(m_latitude);
		buffer.writeDouble(m_longitude);
	}

	public String GetSpotName() {
		return m_spotName;
	}

	public void SetSpotName(String spotName) {
		m_spotName = spotName;
	}

	public String GetSpotDesc() {
		return m_spotDesc;
	}

	public void SetSpotDesc(String spotDesc) {
		m_spotDesc = spotDesc;
	}

	public double GetLatitude() {
		return m_latitude;
	}

	public void SetLatitude(double latitude) {
		m_latitude = latitude;
	}

	public double GetLongitude() {
		return m_longitude;
	}

	public void SetLongitude(double longitude) {
		m_longitude = longitude;
	}

	public String GetLanguage() {
		return m_language;
	}

	public void SetLanguage(String language) {
		m_language = language;
	}

	public int GetCategory() {
		return m_category;
	}

	public void SetCategory(int category) {
		m_category = category;
	}

	public String GetProfilePicMD5() {
		return m_profilePicMD5;
	}

	public void SetProfilePicMD5(String profilePicMD5) {
		m_profilePicMD5 = profilePicMD5;
	}

	public String GetProfilePicMD5_XL() {
		return m_profilePicMD5_XL;
	}

	public void SetProfilePicMD5_XL(String profilePicMD5) {
		m_profilePicMD5_XL = profilePicMD5;
	}

	public void setLocated(boolean b) {
		m_bLocated = b;
	}

	public boolean isLocated() {
		return m_bLocated;
	}
}
