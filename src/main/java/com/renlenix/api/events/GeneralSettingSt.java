/*
 * Holds one general setting as three strings (name, on/off, sound) and moves it between a
 * CApiBufferInterface and Android Parcels. DeSerialize walks a named array and builds each element
 * with the single-argument buffer constructor. The keyed constructor reads one nested object
 * between SelectJsonFromVar and EndJsonFromVar. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class GeneralSettingSt implements Parcelable {
	
	private String m_generalSettingName;
	private String m_onOff;
	private String m_sound;

	/**
	 * Calls StartArray, then SelectJsonFromArray once per element before that element's
	 * constructor reads it, then EndArray. A length of zero yields an empty list. An exception
	 * from any element leaves the method before EndArray is called.
	 */
	static public ArrayList<GeneralSettingSt> DeSerialize(CApiBufferInterface buffer, String strVarName)throws RenleNixException{
		buffer.StartArray(strVarName);
		int length = buffer.GetArrayLength();
		ArrayList<GeneralSettingSt> retVar = new ArrayList<GeneralSettingSt>(length);
		for (int idx = 0; idx < length; idx++) {
			buffer.SelectJsonFromArray();
			GeneralSettingSt structVar = new GeneralSettingSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}
		
	protected void LogDebug(String message) {
		Log.d(GeneralSettingSt.class.getSimpleName(), message);
	}

	public GeneralSettingSt(final String GeneralSettingName, final String OnOff, final String Sound) throws RenleNixException {
		m_generalSettingName = GeneralSettingName;
		m_onOff = OnOff;
		m_sound = Sound;
	}	

	/**
	 * Reads from whatever object the buffer currently has selected, so callers such as DeSerialize
	 * must select it first. A key that cannot be read surfaces as the RenleNixException thrown by
	 * ReadString.
	 */
	public GeneralSettingSt(CApiBufferInterface buffer) throws RenleNixException {
		m_generalSettingName = buffer.ReadString("generalSettingName");
		LogDebug("GeneralSettingName : " +m_generalSettingName);

		m_onOff = buffer.ReadString("onOff");
		LogDebug("OnOff : " +m_onOff);

		m_sound = buffer.ReadString("sound");
		LogDebug("Sound : " +m_sound);
	}

	public GeneralSettingSt(CApiBufferInterface buffer, String key) throws RenleNixException {
		buffer.SelectJsonFromVar(key);
		m_generalSettingName = buffer.ReadString("generalSettingName");
		LogDebug("GetPhpDeserializeCode: GeneralSettingName : " +m_generalSettingName);

		m_onOff = buffer.ReadString("onOff");
		LogDebug("GetPhpDeserializeCode: OnOff : " +m_onOff);

		m_sound = buffer.ReadString("sound");
		LogDebug("GetPhpDeserializeCode: Sound : " +m_sound);

		buffer.EndJsonFromVar();
	}

	/**
	 * Reads the three strings in the same order writeToParcel wrote them; reordering either side
	 * would put values into the wrong fields.
	 */
	public GeneralSettingSt(Parcel buffer) {
		m_generalSettingName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GeneralSettingName : " +m_generalSettingName);

		m_onOff = buffer.readString();
		LogDebug("GetParcelDeserializeCode: OnOff : " +m_onOff);

		m_sound = buffer.readString();
		LogDebug("GetParcelDeserializeCode: Sound : " +m_sound);
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(m_generalSettingName);
		parcel.writeString(m_onOff);
		parcel.writeString(m_sound);
	}

	/**
	 * Lets Android rebuild single instances and typed arrays from a Parcel by way of the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<GeneralSettingSt> CREATOR = new Parcelable.Creator<GeneralSettingSt>() {

		@Override
		public GeneralSettingSt createFromParcel(Parcel source) {
			return new GeneralSettingSt(source);
		}

		@Override
		public GeneralSettingSt[] newArray(int size) {
			return new GeneralSettingSt[size];
		}
	};

	/**
	 * Ends with a newline, so concatenating several results gives one setting per line.
	 */
	public String toString() {
		String result = "";
		result += "GeneralSettingName : " + m_generalSettingName;
		result += ", OnOff : " + m_onOff;
		result += ", Sound : " + m_sound;
		result += "\n";

		return result;
	}
	
	public int describeContents() {
		return 0;
	}

// Getters and setters
   
	public String GetGeneralSettingName() {
		return m_generalSettingName;
	}

	public void SetGeneralSettingName(String generalSettingName) {
		m_generalSettingName = generalSettingName;
	}

	public String GetOnOff() {
		return m_onOff;
	}

	public void SetOnOff(String onOff) {
		m_onOff = onOff;
	}

	public String GetSound() {
		return m_sound;
	}

	public void SetSound(String sound) {
		m_sound = sound;
	}



}
