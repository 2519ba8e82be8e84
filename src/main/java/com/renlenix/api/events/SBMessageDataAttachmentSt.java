/*
 * Holds a data attachment as two strings, a type and its data, filled from local values, a
 * CApiBufferInterface record or a Parcel. The parcel constructor reads type then data, the same
 * order writeToParcel writes them.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SBMessageDataAttachmentSt implements Parcelable {
	public static final Parcelable.Creator<SBMessageDataAttachmentSt> CREATOR = new Parcelable.Creator<SBMessageDataAttachmentSt>() {
		public SBMessageDataAttachmentSt createFromParcel(Parcel in) {
			return new SBMessageDataAttachmentSt(in);
		}

		public SBMessageDataAttachmentSt[] newArray(int size) {
			return new SBMessageDataAttachmentSt[size];
		}
	};

	/**
	 * Enters the named array and builds one attachment from each selected element through the
	 * one-argument constructor; an empty array gives an empty list.
	 */
	public static ArrayList<SBMessageDataAttachmentSt> DeSerialize(
			CApiBufferInterface buffer, String strVarName)
			throws RenleNixException {
		buffer.StartArray(strVarName);
		int length = buffer.GetArrayLength();
		ArrayList<SBMessageDataAttachmentSt> retVar = new ArrayList<SBMessageDataAttachmentSt>(
				length);
		for (int idx = 0; idx < length; ++idx) {
			buffer.SelectJsonFromArray();
			SBMessageDataAttachmentSt structVar = new SBMessageDataAttachmentSt(
					buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();

		return retVar;
	}

	protected void LogDebug(String message) {
		// Log entries go under the simple name of SBMessageAttachmentObjectSt.
		Log.d(SBMessageAttachmentObjectSt.class.getSimpleName(), message);
	}

	public SBMessageDataAttachmentSt(String Type,
			String Size,
			String Data)
			// Constructor from local values
			throws RenleNixException {

		m_type = Type;
		m_data = Data;
	}

	public SBMessageDataAttachmentSt(CApiBufferInterface buffer)
			// Deserialized constructor

			throws RenleNixException {

		m_type = buffer.ReadString("type");
		LogDebug("Type : " + m_type);
		m_data = buffer.ReadString("data");
		LogDebug("Data : " + m_data);
	}

	public SBMessageDataAttachmentSt(CApiBufferInterface buffer, String key)
			// Deserialized constructor

			throws RenleNixException {

		// Reads from the object under key; EndJsonFromVar returns the buffer to the enclosing
		// record.
		buffer.SelectJsonFromVar(key);
		m_type = buffer.ReadString("type");
		LogDebug("GetPhpDeserializeCode: Type : " + m_type);
		m_data = buffer.ReadString("data");
		LogDebug("GetPhpDeserializeCode: Data : " + m_data);
		buffer.EndJsonFromVar();
	};

	public SBMessageDataAttachmentSt(Parcel buffer)
	// Deserialized constructor

	{

		m_type = buffer.readString();
		LogDebug("GetParcelDeserializeCode: Type : " + m_type);
		m_data = buffer.readString();
		LogDebug("GetParcelDeserializeCode: Data : " + m_data);
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
		// Type is written before data to match the order the parcel constructor reads them.
		buffer.writeString(m_type);
		buffer.writeString(m_data);
	}

	@Override
	public String toString() {
		String text = "";
		text += "Type : " + m_type;
		text += ", Data : " + m_data;

		text += "\n";
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String GetType() {
		return m_type;
	}

	public void SetType(String type) {
		this.m_type = type;
	}

	public String GetData() {
		return m_data;
	}

	public void SetData(String data) {
		this.m_data = data;
	}

	private String m_type;
	private String m_data;
}
