/*
 * Holds one message's id, date, forward flag, text, fromSBCode, SBMMetadata and GSBCode, and moves
 * them between three forms: the C-API JSON buffer, an Android Parcel and plain Java fields.
 * DeSerialize walks a named array in the buffer and builds one object per element through the
 * buffer constructor, which reads its keys from whatever JSON the caller has selected. The
 * named-variable constructor selects that variable first and ends it afterwards. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR lets Android rebuild
 * instances from a parcel.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SBMessageDataSt implements Parcelable {



	private String m_messageId;
	private String m_messageDate;
	private boolean m_messageFwd;
	private String m_messageText;
	private String m_fromSBCode;
	private String m_sBMMetadata;
	private String m_gSBCode;

	/**
	 * DeSerialize data from C-API JSON buffer.
	 * 
	 * @param buffer
	 *            A C-API JSON buffer to read from
	 * @param strVarName
	 *            The variable name to read
	 * @return The deserialized ArrayList<SBMessageDataSt> results
	 * @throws RenleNixException
	 */
	public static ArrayList<SBMessageDataSt> DeSerialize(
			CApiBufferInterface buffer, String strVarName)
			throws RenleNixException {

		SBMessageDataSt structVar = null;

		int idx, length;

		// StartArray must come before GetArrayLength and SelectJsonFromArray, and EndArray closes
		// the array after the loop; a zero-length array is still opened and closed and yields an
		// empty list.
		buffer.StartArray(strVarName);
		length = buffer.GetArrayLength();
		ArrayList<SBMessageDataSt> retVar = new ArrayList<SBMessageDataSt>(
				length);
		for (idx = 0; idx < length; idx++) {
			// Each pass selects the next element so that the buffer constructor's key reads apply
			// to it; for a length of 3 the loop selects three times and returns three objects in
			// array order.
			buffer.SelectJsonFromArray();
			structVar = new SBMessageDataSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();

		return retVar;
	}



	/**
	 * Writes at debug level with the class's simple name as tag; every deserializing constructor
	 * calls it once per field.
	 */
	protected void LogDebug(String msg) {
		Log.d(SBMessageDataSt.class.getSimpleName(), msg);
	}


	public SBMessageDataSt(String MessageId, String messageDate,
			boolean MessageFwd, String MessageText, String FromSBCode,
			String SBMMetadata, String groupSBCode)
			throws RenleNixException {

		m_messageId = MessageId;
		m_messageDate = messageDate;
		m_messageFwd = MessageFwd;
		m_messageText = MessageText;
		m_fromSBCode = FromSBCode;
		m_sBMMetadata = SBMMetadata;
		m_gSBCode = groupSBCode;
	}


	/**
	 * Reads the seven keys from the JSON the buffer currently has selected and selects or ends
	 * nothing itself, so the caller must have selected an object first, as DeSerialize does. A
	 * RenleNixException from any read propagates and no object is built.
	 */
	public SBMessageDataSt(CApiBufferInterface buffer)
			throws RenleNixException {

		m_messageId = buffer.ReadString("SBMessageId");
		LogDebug("MessageId : " + m_messageId);


		m_messageDate = buffer.ReadString("SBMessageDate");
		LogDebug("messageDate : " + m_messageDate);


		m_messageFwd = buffer.ReadBool("SBMessageFwd");
		LogDebug("MessageFwd : " + m_messageFwd);


		m_messageText = buffer.ReadString("SBMessageText");
		LogDebug("MessageText : " + m_messageText);


		// Keys are looked up exactly as written here, so fromSBCode starts in lowercase while the
		// other keys do not; any key changed here must still match the key in the buffer.
		m_fromSBCode = buffer.ReadString("fromSBCode");
		LogDebug("FromSBCode : " + m_fromSBCode);


		m_sBMMetadata = buffer.ReadString("SBMMetadata");
		LogDebug("SBMMetadata : " + m_sBMMetadata);


		m_gSBCode = buffer.ReadString("GSBCode");
		LogDebug("GSBCode : " + m_gSBCode);

	}

	public SBMessageDataSt(CApiBufferInterface buffer, String strVarName)
			throws RenleNixException {

		// Unlike the plain buffer constructor, this one selects the named variable itself and
		// pairs that with the EndJsonFromVar call after the last read.
		buffer.SelectJsonFromVar(strVarName);

		m_messageId = buffer.ReadString("SBMessageId");
		LogDebug("GetPhpDeserializeCode: MessageId : " + m_messageId);


		m_messageDate = buffer.ReadString("SBMessageDate");
		LogDebug("GetPhpDeserializeCode: messageDate : " + m_messageDate);


		m_messageFwd = buffer.ReadBool("SBMessageFwd");
		LogDebug("GetPhpDeserializeCode: MessageFwd : " + m_messageFwd);


		m_messageText = buffer.ReadString("SBMessageText");
		LogDebug("GetPhpDeserializeCode: MessageText : " + m_messageText);


		m_fromSBCode = buffer.ReadString("fromSBCode");
		LogDebug("GetPhpDeserializeCode: FromSBCode : " + m_fromSBCode);


		m_sBMMetadata = buffer.ReadString("SBMMetadata");
		LogDebug("GetPhpDeserializeCode: SBMMetadata : " + m_sBMMetadata);


		m_gSBCode = buffer.ReadString("GSBCode");
		LogDebug("GetPhpDeserializeCode: GSBCode : " + m_gSBCode);


		buffer.EndJsonFromVar();

	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later value.
	 */
	public SBMessageDataSt(Parcel in) {

		m_messageId = in.readString();
		LogDebug("GetParcelDeserializeCode: MessageId : " + m_messageId);

		m_messageDate = in.readString();
		LogDebug("GetParcelDeserializeCode: messageDate : " + m_messageDate);

		// The forward flag travels as one byte, 1 for true and 0 for false; any other byte value
		// reads as false.
		m_messageFwd = in.readByte() == 1 ? true : false;
		LogDebug("GetParcelDeserializeCode: MessageFwd : " + m_messageFwd);

		m_messageText = in.readString();
		LogDebug("GetParcelDeserializeCode: MessageText : " + m_messageText);

		m_fromSBCode = in.readString();
		LogDebug("GetParcelDeserializeCode: FromSBCode : " + m_fromSBCode);

		m_sBMMetadata = in.readString();
		LogDebug("GetParcelDeserializeCode: SBMMetadata : " + m_sBMMetadata);

		m_gSBCode = in.readString();
		LogDebug("GetParcelDeserializeCode: GSBCode : " + m_gSBCode);

	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(m_messageId);

		dest.writeString(m_messageDate);

		dest.writeByte((byte) (m_messageFwd ? 1 : 0));

		dest.writeString(m_messageText);

		dest.writeString(m_fromSBCode);

		dest.writeString(m_sBMMetadata);

		dest.writeString(m_gSBCode);

	}

	public static final Parcelable.Creator<SBMessageDataSt> CREATOR = new Parcelable.Creator<SBMessageDataSt>() {
		public SBMessageDataSt createFromParcel(Parcel in) {
			return new SBMessageDataSt(in);
		}

		public SBMessageDataSt[] newArray(int size) {
			return new SBMessageDataSt[size];
		}
	};

	/**
	 * Builds "MessageId : x, messageDate : y, ..." with a trailing newline, so each message ends
	 * its own line when several are printed together.
	 */
	@Override
	public String toString() {

		String text = "";

		text += "MessageId : " + m_messageId;

		text += ", messageDate : " + m_messageDate;

		text += ", MessageFwd : " + m_messageFwd;

		text += ", MessageText : " + m_messageText;

		text += ", FromSBCode : " + m_fromSBCode;

		text += ", SBMMetadata : " + m_sBMMetadata;

		text += ", GSBCode : " + m_gSBCode;

		text += "\n";

		return text;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}


	public String GetMessageId() {
		return m_messageId;
	}

	public void SetMessageId(String messageId) {
		this.m_messageId = messageId;
	}


	public String GetmessageDate() {
		return m_messageDate;
	}

	public void SetmessageDate(String messageDate) {
		this.m_messageDate = messageDate;
	}


	public boolean GetMessageFwd() {
		return m_messageFwd;
	}

	public void SetMessageFwd(boolean messageFwd) {
		this.m_messageFwd = messageFwd;
	}


	public String GetMessageText() {
		return m_messageText;
	}

	public void SetMessageText(String messageText) {
		this.m_messageText = messageText;
	}


	public String GetFromSBCode() {
		return m_fromSBCode;
	}

	public void SetFromSBCode(String fromSBCode) {
		this.m_fromSBCode = fromSBCode;
	}


	public String GetSBMMetadata() {
		return m_sBMMetadata;
	}

	public void SetSBMMetadata(String sBMMetadata) {
		this.m_sBMMetadata = sBMMetadata;
	}


	public String GetGroupSBCode() {
		return m_gSBCode;
	}

	public void SetGroupSBCode(String sbcode) {
		this.m_gSBCode = sbcode;
	}
}
