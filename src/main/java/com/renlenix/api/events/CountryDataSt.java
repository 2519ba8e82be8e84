/*
 * Parcelable value holding four country strings: id, name, international code and ISO code. It can
 * be built directly, from a Parcel, or from JSON in a CApiBufferInterface. From JSON it reads
 * either the object already selected (as DeSerialize does for each array element) or a nested
 * object selected by key. Each field read from a buffer or Parcel is logged with Log.d under the
 * class's simple name. writeToParcel and the Parcel constructor share the order id, name, intl
 * code, ISO code, so they must change together.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CountryDataSt implements Parcelable {

	private String m_countryId;
	private String m_countryName;
	private String m_countryIntlCode;
	private String m_countryISOCode;

/**
 * Android uses this creator to rebuild instances from a Parcel. It delegates to the Parcel
 * constructor and sizes arrays for newArray.
 */
public static final Parcelable.Creator<CountryDataSt> CREATOR
		= new Parcelable.Creator<CountryDataSt>() {
	public CountryDataSt createFromParcel(Parcel in) {
		return new CountryDataSt(in);
	}

	public CountryDataSt[] newArray(int size) {
		return new CountryDataSt[size];
	}
};

/**
 * Opens the named array and reads its length. For each index it selects that element before
 * constructing from it, then closes the array with EndArray. For example, a length of 3 gives
 * three selections and a list of size 3. A length of 0 skips the loop and returns an empty list.
 * If an element read throws, the exception propagates and EndArray is not reached.
 */
public static ArrayList<CountryDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException {
		buffer.StartArray(strVarName);
		int i, length = buffer.GetArrayLength();
		ArrayList<CountryDataSt> retVar = new ArrayList<CountryDataSt>(length);
		CountryDataSt structVar = null ;
		for (i = 0 ; i < length ; i++) {
			buffer.SelectJsonFromArray();
		structVar = new CountryDataSt(buffer);
		retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}

	protected void LogDebug(String message) {
            Log.d( CountryDataSt.class.getSimpleName(), message);
        }

	public CountryDataSt( String CountryId, String CountryName, String CountryIntlCode, String CountryISOCode) throws RenleNixException {
	m_countryId = CountryId;
	m_countryName = CountryName;
	m_countryIntlCode = CountryIntlCode;
	m_countryISOCode = CountryISOCode;
	}

	/**
	 * Reads from whatever JSON object the buffer currently has selected, so the caller must select
	 * it first, as DeSerialize does with SelectJsonFromArray.
	 */
	public CountryDataSt( CApiBufferInterface buffer) throws RenleNixException {
		m_countryId = buffer.ReadString("countryId");
		LogDebug("CountryId : " + m_countryId);
		m_countryName = buffer.ReadString("countryName");
		LogDebug("CountryName : " + m_countryName);
		m_countryIntlCode = buffer.ReadString("countryIntlCode");
		LogDebug("CountryIntlCode : " + m_countryIntlCode);
		m_countryISOCode = buffer.ReadString("countryISOCode");
		LogDebug("CountryISOCode : " + m_countryISOCode);
	}

	/**
	 * Selects the nested object named by key, reads the four fields, then ends that selection. If
	 * a read throws, EndJsonFromVar is skipped.
	 */
	public CountryDataSt( CApiBufferInterface buffer, String key) throws RenleNixException {
		buffer.SelectJsonFromVar(key);

		m_countryId = buffer.ReadString("countryId");
		LogDebug("GetPhpDeserializeCode: CountryId : " + m_countryId);
		m_countryName = buffer.ReadString("countryName");
		LogDebug("GetPhpDeserializeCode: CountryName : " + m_countryName);
		m_countryIntlCode = buffer.ReadString("countryIntlCode");
		LogDebug("GetPhpDeserializeCode: CountryIntlCode : " + m_countryIntlCode);
		m_countryISOCode = buffer.ReadString("countryISOCode");
		LogDebug("GetPhpDeserializeCode: CountryISOCode : " + m_countryISOCode);

		buffer.EndJsonFromVar();
	}

	/**
	 * Reads the four strings in writeToParcel order, with no header before them.
	 */
	public CountryDataSt( Parcel buffer) {
		m_countryId = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CountryId : " + m_countryId);
		m_countryName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CountryName : " + m_countryName);
		m_countryIntlCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CountryIntlCode : " + m_countryIntlCode);
		m_countryISOCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CountryISOCode : " + m_countryISOCode);
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
	
		buffer.writeString(m_countryId);
		buffer.writeString(m_countryName);
		buffer.writeString(m_countryIntlCode);
		buffer.writeString(m_countryISOCode);
	}

	/**
	 * Produces a single line such as "CountryId : 7, CountryName : Spain, CountryIntlCode : 34,
	 * CountryISOCode : ES" followed by a newline.
	 */
	public String toString() {
		String str = "";

		str += "CountryId : " + m_countryId;
		str += ", CountryName : " + m_countryName;
		str += ", CountryIntlCode : " + m_countryIntlCode;
		str += ", CountryISOCode : " + m_countryISOCode;
		str += "\n";

		return str;
	}

	/**
	 * Returns 0 because only strings are written to the Parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public String GetCountryId() {
		return m_countryId;
	}

	public void SetCountryId(String countryId) {
		m_countryId = countryId;
	}

	public String GetCountryName() {
		return m_countryName;
	}

	public void SetCountryName(String countryName) {
		m_countryName = countryName;
	}

	public String GetCountryIntlCode() {
		return m_countryIntlCode;
	}

	public void SetCountryIntlCode(String countryIntlCode) {
		m_countryIntlCode = countryIntlCode;
	}

	public String GetCountryISOCode() {
		return m_countryISOCode;
	}

	public void SetCountryISOCode(String countryISOCode) {
		m_countryISOCode = countryISOCode;
	}
}
