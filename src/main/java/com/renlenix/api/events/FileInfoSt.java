/*
 * Parcelable value describing an attachment with four strings: date, size, type and a user code.
 * No field is parsed, so the size and date stay as text. Instances come from arguments, from a
 * Parcel, or from JSON in a CApiBufferInterface. From JSON the code reads either the currently
 * selected object or a nested object named by key, and DeSerialize turns a named array into a
 * list. Each buffer or Parcel read logs the field with Log.d under the class's simple name. The
 * Parcel order is date, size, type, user code, shared by writeToParcel and the Parcel constructor.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class FileInfoSt implements Parcelable {

	private String m_attachmentDate;
	private String m_attachmentSize;
	private String m_attachmentType;
	private String m_userSBCode;

/**
 * Android rebuilds instances through this creator, which calls the Parcel constructor.
 */
public static final Parcelable.Creator<FileInfoSt> CREATOR
		= new Parcelable.Creator<FileInfoSt>() {
	public FileInfoSt createFromParcel(Parcel in) {
		return new FileInfoSt(in);
	}

	public FileInfoSt[] newArray(int size) {
		return new FileInfoSt[size];
	}
};

/**
 * Opens the named array and reads its length. It selects each element in turn and builds one
 * FileInfoSt from it, then closes the array. For example, an array of 2 yields a list of 2. An
 * empty array yields an empty list once EndArray runs. If any element fails to read, the exception
 * propagates before EndArray.
 */
public static ArrayList<FileInfoSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException {
		buffer.StartArray(strVarName);
		int i, length = buffer.GetArrayLength();
		// The list capacity is set to the array length up front, so no resizing happens during the
		// loop.
		ArrayList<FileInfoSt> retVar = new ArrayList<FileInfoSt>(length);
		FileInfoSt structVar = null ;
		for (i = 0 ; i < length ; i++) {
			buffer.SelectJsonFromArray();
		structVar = new FileInfoSt(buffer);
		retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}

	protected void LogDebug(String message) {
            Log.d( FileInfoSt.class.getSimpleName(), message);
        }

	/**
	 * Stores the four arguments as given, with no checks.
	 */
	public FileInfoSt( String AttachmentDate, String AttachmentSize, String AttachmentType, String UserSBCode) throws RenleNixException {
	m_attachmentDate = AttachmentDate;
	m_attachmentSize = AttachmentSize;
	m_attachmentType = AttachmentType;
	m_userSBCode = UserSBCode;
	}

	/**
	 * Reads the four fields from the JSON object already selected in the buffer. A missing field
	 * throws RenleNixException and no object is returned.
	 */
	public FileInfoSt( CApiBufferInterface buffer) throws RenleNixException {
		m_attachmentDate = buffer.ReadString("attachmentDate");
		LogDebug("AttachmentDate : " + m_attachmentDate);
		m_attachmentSize = buffer.ReadString("attachmentSize");
		LogDebug("AttachmentSize : " + m_attachmentSize);
		m_attachmentType = buffer.ReadString("attachmentType");
		LogDebug("AttachmentType : " + m_attachmentType);
		m_userSBCode = buffer.ReadString("userSBCode");
		LogDebug("UserSBCode : " + m_userSBCode);
	}

	/**
	 * Selects the object named by key, reads the four fields from it, then ends the selection. A
	 * failed read leaves the selection open because EndJsonFromVar is not reached.
	 */
	public FileInfoSt( CApiBufferInterface buffer, String key) throws RenleNixException {
		buffer.SelectJsonFromVar(key);

		m_attachmentDate = buffer.ReadString("attachmentDate");
		LogDebug("GetPhpDeserializeCode: AttachmentDate : " + m_attachmentDate);
		m_attachmentSize = buffer.ReadString("attachmentSize");
		LogDebug("GetPhpDeserializeCode: AttachmentSize : " + m_attachmentSize);
		m_attachmentType = buffer.ReadString("attachmentType");
		LogDebug("GetPhpDeserializeCode: AttachmentType : " + m_attachmentType);
		m_userSBCode = buffer.ReadString("userSBCode");
		LogDebug("GetPhpDeserializeCode: UserSBCode : " + m_userSBCode);

		buffer.EndJsonFromVar();
	}

	/**
	 * Reads the four strings in the same order writeToParcel writes them, with no header.
	 */
	public FileInfoSt( Parcel buffer) {
		m_attachmentDate = buffer.readString();
		LogDebug("GetParcelDeserializeCode: AttachmentDate : " + m_attachmentDate);
		m_attachmentSize = buffer.readString();
		LogDebug("GetParcelDeserializeCode: AttachmentSize : " + m_attachmentSize);
		m_attachmentType = buffer.readString();
		LogDebug("GetParcelDeserializeCode: AttachmentType : " + m_attachmentType);
		m_userSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserSBCode : " + m_userSBCode);
	}

	/**
	 * Changing this order requires the same change in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel buffer, int flags) {
	
		buffer.writeString(m_attachmentDate);
		buffer.writeString(m_attachmentSize);
		buffer.writeString(m_attachmentType);
		buffer.writeString(m_userSBCode);
	}

	/**
	 * For example, it returns "AttachmentDate : a, AttachmentSize : 10, AttachmentType : b,
	 * UserSBCode : c" with a trailing newline.
	 */
	public String toString() {
		String str = "";

		str += "AttachmentDate : " + m_attachmentDate;
		str += ", AttachmentSize : " + m_attachmentSize;
		str += ", AttachmentType : " + m_attachmentType;
		str += ", UserSBCode : " + m_userSBCode;
		str += "\n";

		return str;
	}

	/**
	 * Returns 0 because only strings are written to the Parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public String GetAttachmentDate() {
		return m_attachmentDate;
	}

	public void SetAttachmentDate(String attachmentDate) {
		m_attachmentDate = attachmentDate;
	}

	public String GetAttachmentSize() {
		return m_attachmentSize;
	}

	public void SetAttachmentSize(String attachmentSize) {
		m_attachmentSize = attachmentSize;
	}

	public String GetAttachmentType() {
		return m_attachmentType;
	}

	public void SetAttachmentType(String attachmentType) {
		m_attachmentType = attachmentType;
	}

	public String GetUserSBCode() {
		return m_userSBCode;
	}

	public void SetUserSBCode(String userSBCode) {
		m_userSBCode = userSBCode;
	}
}
