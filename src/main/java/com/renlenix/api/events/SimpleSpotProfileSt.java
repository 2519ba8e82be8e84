/*
 * Holds a spot's sbcode, name, description, picture MD5 and selected flag, and converts them among
 * the C-API JSON buffer, an Android Parcel and an org.json object. Every buffer path goes through
 * readBuffer, which reads through a CApiBufferInterfaceParser. deserialize walks a named array,
 * and the named-variable constructor wraps readBuffer in select and end calls. The VAR_ constants
 * are the keys shared by the buffer reads and by toJSON and setJSON, so changing one changes both
 * formats.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiBufferInterfaceParser;
import com.renlenix.interfaces.JSONizable;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSpotProfileSt implements Parcelable, JSONizable {

	public static final Parcelable.Creator<SimpleSpotProfileSt> CREATOR = new Creator<SimpleSpotProfileSt>() {

		@Override
		public SimpleSpotProfileSt[] newArray(int size) {
			return new SimpleSpotProfileSt[size];
		}

		@Override
		public SimpleSpotProfileSt createFromParcel(Parcel source) {
			return new SimpleSpotProfileSt(source);
		}
	};

	public static final String VAR_SBCODE = "sbcode";
	public static final String VAR_SPOT_NAME = "spotName";
	public static final String VAR_SPOT_DESCRIPTION = "spotDescription";
	public static final String VAR_SPOT_PROFILE_PIC_MD5 = "spotProfilePicMD5";
	/**
	 * The selected flag is stored under this key and is written as the int 1 or 0, not as a
	 * boolean.
	 */
	public static final String VAR_SPOT_SELECTED = "default";

	private String m_strSbcode;
	private String m_strName;
	private String m_strDescription;
	private String m_strPicMd5;
	private boolean m_bSelected;

	/**
	 * Leaves every field at its default value (null strings and false) until setters or setJSON
	 * fill it.
	 */
	public SimpleSpotProfileSt() {
	}

	public SimpleSpotProfileSt(String sbcode, String name, String description, String picMd5, boolean bSelected) {
		m_strSbcode = sbcode;
		m_strName = name;
		m_strDescription = description;
		m_strPicMd5 = picMd5;
		m_bSelected = bSelected;
	}

	/**
	 * Constructs a SimpleSpotProfileSt object from C-API JSON buffer.
	 * 
	 * @param buffer
	 */
	public SimpleSpotProfileSt(CApiBufferInterface buffer) {
		// Reads from the JSON the buffer currently has selected; unlike the named-variable
		// constructor, it declares no RenleNixException.
		readBuffer(buffer);
	}

	/**
	 * Constructs a SimpleSpotProfileSt object from C-API JSON buffer variable.
	 * 
	 * @param buffer
	 * @param varName
	 * @throws RenleNixException
	 */
	public SimpleSpotProfileSt(CApiBufferInterface buffer, String varName) throws RenleNixException {
		buffer.SelectJsonFromVar(varName);
		readBuffer(buffer);
		buffer.EndJsonFromVar();
	}

	/**
	 * DeSerialize a data from C-API JSON buffer.
	 * 
	 * @param buffer
	 * @param varName
	 *            The variable name to read
	 * @return The deserialized SimpleSpotProfileSt results.
	 * @throws RenleNixException
	 */
	public static ArrayList<SimpleSpotProfileSt> deserialize(CApiBufferInterface buffer, String varName) throws RenleNixException {
		// Unlike the DeSerialize methods of the message classes, this list is not presized; an
		// empty array returns an empty list.
		ArrayList<SimpleSpotProfileSt> arp = new ArrayList<SimpleSpotProfileSt>();
		SimpleSpotProfileSt tempVar = null;
		int length;
		int index;
		buffer.StartArray(varName);
		length = buffer.GetArrayLength();
		for (index = 0; index < length; index++) {
			buffer.SelectJsonFromArray();
			tempVar = new SimpleSpotProfileSt(buffer);
			arp.add(tempVar);
		}
		buffer.EndArray();
		return arp;
	}

	/**
	 * Constructs a SimpleSpotProfileSt object from a given parcel buffer.
	 * 
	 * @param in
	 *            A parcel buffer.
	 */
	public SimpleSpotProfileSt(Parcel in) {
		m_strSbcode = in.readString();
		m_strName = in.readString();
		m_strDescription = in.readString();
		m_strPicMd5 = in.readString();
		// Mirrors writeToParcel: four strings and then an int, where any nonzero int reads as
		// selected.
		m_bSelected = in.readInt() != 0;
	}

	private void readBuffer(CApiBufferInterface buffer) {
		CApiBufferInterfaceParser parser = new CApiBufferInterfaceParser(buffer);
		m_strSbcode = parser.readString(VAR_SBCODE);
		m_strName = parser.readString(VAR_SPOT_NAME);
		m_strDescription = parser.readString(VAR_SPOT_DESCRIPTION);
		m_strPicMd5 = parser.readString(VAR_SPOT_PROFILE_PIC_MD5);
		// Nonzero means selected, so 1 or 5 both give true and 0 gives false; 0 is passed as the
		// second argument.
		m_bSelected = parser.readInt(VAR_SPOT_SELECTED, 0) != 0;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_strSbcode);
		dest.writeString(m_strName);
		dest.writeString(m_strDescription);
		dest.writeString(m_strPicMd5);
		dest.writeInt(m_bSelected ? 1 : 0);
	}

	public String getSbcode() {
		return m_strSbcode;
	}

	public void setSbcode(String sbcode) {
		m_strSbcode = sbcode;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public String getDescription() {
		return m_strDescription;
	}

	public void setDescription(String description) {
		m_strDescription = description;
	}

	public String getPicMd5() {
		return m_strPicMd5;
	}

	public void setPicMd5(String picMd5) {
		m_strPicMd5 = picMd5;
	}

	public boolean isSelected() {
		return m_bSelected;
	}

	public void setSelected(boolean selected) {
		m_bSelected = selected;
	}

	// JSONizable
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonProfile = new JSONObject();
		jsonProfile.put(VAR_SBCODE, m_strSbcode);
		jsonProfile.put(VAR_SPOT_NAME, m_strName);
		jsonProfile.put(VAR_SPOT_DESCRIPTION, m_strDescription);
		jsonProfile.put(VAR_SPOT_PROFILE_PIC_MD5, m_strPicMd5);
		// Written as 1 or 0 so that setJSON and readBuffer, which both test for nonzero, read it
		// back unchanged.
		jsonProfile.put(VAR_SPOT_SELECTED, m_bSelected ? 1 : 0);
		return jsonProfile;
	}

	// JSONizable
	@Override
	public void setJSON(String strJSON) throws JSONException {
		// getString throws JSONException when a string key is missing, and any fields assigned
		// before that key keep their new values; the selected flag instead falls back to false
		// when its key is missing or is not an int.
		JSONObject jsonProfile = new JSONObject(strJSON);
		m_strSbcode = jsonProfile.getString(VAR_SBCODE);
		m_strName = jsonProfile.getString(VAR_SPOT_NAME);
		m_strDescription = jsonProfile.getString(VAR_SPOT_DESCRIPTION);
		m_strPicMd5 = jsonProfile.getString(VAR_SPOT_PROFILE_PIC_MD5);
		try {
			m_bSelected = jsonProfile.getInt(VAR_SPOT_SELECTED) != 0;
		} catch (JSONException e) {
			m_bSelected = false;
		}
	}
}
