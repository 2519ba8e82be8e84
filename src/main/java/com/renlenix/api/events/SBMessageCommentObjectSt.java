/*
 * Holds one comment on a message: its date, text, id and the sender's profile, built from local
 * values, a CApiBufferInterface record or a Parcel. The buffer constructors accept two key names
 * for date and text and treat missing date, text and id keys as leaving the field null, while the
 * sender profile is required. In the parcel form the three strings come first and the profile
 * object writes and reads itself after them.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SBMessageCommentObjectSt implements Parcelable {
	public static final Parcelable.Creator<SBMessageCommentObjectSt> CREATOR = new Parcelable.Creator<SBMessageCommentObjectSt>() {
		public SBMessageCommentObjectSt createFromParcel(Parcel in) {
			return new SBMessageCommentObjectSt(in);
		}

		public SBMessageCommentObjectSt[] newArray(int size) {
			return new SBMessageCommentObjectSt[size];
		}
	};
	/**
	 * Same array walk as for attachments: each selected element is read by the one-argument
	 * constructor; an empty array gives an empty list.
	 */
	public static ArrayList<SBMessageCommentObjectSt> DeSerialize(
			CApiBufferInterface buffer, String strVarName)
			throws RenleNixException {
		buffer.StartArray(strVarName);
		int length = buffer.GetArrayLength();
		ArrayList<SBMessageCommentObjectSt> retVar = new ArrayList<SBMessageCommentObjectSt>(
				length);
		for (int idx = 0; idx < length; ++idx) {
			buffer.SelectJsonFromArray();
			SBMessageCommentObjectSt structVar = new SBMessageCommentObjectSt(
					buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();

		return retVar;
	}

	protected void LogDebug(String message) {
		Log.d(SBMessageCommentObjectSt.class.getSimpleName(), message);
	}

	/**
	 * The comment id is not set here and stays null until setCommentId is called.
	 */
	public SBMessageCommentObjectSt(String CommentDate,
			String CommentText,
			UserSimpleProfileDataSt FromUserData)
			// Constructor from local values
			throws RenleNixException {

		m_commentDate = CommentDate;
		m_commentText = CommentText;
		m_fromUserData = FromUserData;
	}

	public SBMessageCommentObjectSt(CApiBufferInterface buffer)
			// Deserialized constructor

			throws RenleNixException {

		// each field may come under either of two keys; missing keys are ignored
		try {
			m_commentDate = buffer.ReadString("timeStamp");
		} catch (RenleNixException e) {
		}
		// This read runs after the "timeStamp" one, so when both keys exist "commentDate" wins;
		// with neither, the date stays null. Text follows the same rule with "comment" then
		// "commentText".
		try {
			m_commentDate = buffer.ReadString("commentDate");
		} catch (RenleNixException e) {
		}

		LogDebug("CommentDate : " + m_commentDate);
		try {
			m_commentText = buffer.ReadString("comment");
		} catch (RenleNixException e) {
		}
		try {
			m_commentText = buffer.ReadString("commentText");
		} catch (RenleNixException e) {
		}

		LogDebug("CommentText : " + m_commentText);
		// The id is optional: a missing "commentId" leaves it null.
		try {
			m_CommentId = buffer.ReadString("commentId");
		} catch (RenleNixException e) {
		}
		LogDebug("commentId : " + m_CommentId);
		// Not wrapped in a try, so a missing or unreadable "fromUserData" makes the whole
		// constructor throw.
		m_fromUserData = new UserSimpleProfileDataSt(buffer,
				"fromUserData");
		LogDebug("FromUserData : " + m_fromUserData);
	}

	;

	public SBMessageCommentObjectSt(CApiBufferInterface buffer, String key)
			// Deserialized constructor

			throws RenleNixException {

		// Reads from the object under key and must end with EndJsonFromVar to return the buffer to
		// the enclosing record.
		buffer.SelectJsonFromVar(key);
		try {
			m_commentDate = buffer.ReadString("timeStamp");
		} catch (RenleNixException e) {
		}
		try {
			m_commentDate = buffer.ReadString("commentDate");
		} catch (RenleNixException e) {
		}

		LogDebug("GetPhpDeserializeCode: CommentDate : " + m_commentDate);
		try {
			m_commentText = buffer.ReadString("comment");
		} catch (RenleNixException e) {
		}
		try {
			m_commentText = buffer.ReadString("commentText");
		} catch (RenleNixException e) {
		}

		LogDebug("GetPhpDeserializeCode: CommentText : " + m_commentText);
		try {
			m_CommentId = buffer.ReadString("commentId");
		} catch (RenleNixException e) {
		}
		LogDebug("commentId : " + m_CommentId);
		m_fromUserData = new UserSimpleProfileDataSt(buffer,
				"fromUserData");
		LogDebug("GetPhpDeserializeCode: FromUserData : " + m_fromUserData);

		buffer.EndJsonFromVar();
	};

	public SBMessageCommentObjectSt(Parcel buffer)
			// Deserialized constructor

	{

		// Reads in the order writeToParcel writes: date, text, id, then the profile through its
		// own parcel constructor.
		m_commentDate = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CommentDate : " + m_commentDate);
		m_commentText = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CommentText : " + m_commentText);
		m_CommentId = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CommentId : " + m_CommentId);
		m_fromUserData = new UserSimpleProfileDataSt(buffer);
		LogDebug("GetParcelDeserializeCode: FromUserData : " + m_fromUserData);
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
		buffer.writeString(m_commentDate);
		buffer.writeString(m_commentText);
		buffer.writeString(m_CommentId);
		// The profile writes its own fields after the three strings; a null profile throws
		// NullPointerException here.
		m_fromUserData.writeToParcel(buffer, flags);
	}

	@Override
	public String toString() {
		String text = "";
		text += "CommentDate : " + m_commentDate;
		text += ", CommentText : " + m_commentText;
		text += ", FromUserData : " + m_fromUserData;
		text += ", CommentId : " + m_CommentId;

		text += "\n";
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String GetCommentDate() {
		return m_commentDate;
	}

	public void SetCommentDate(String commentDate) {
		this.m_commentDate = commentDate;
	}

	public String GetCommentText() {

		return m_commentText;
	}

	public void SetCommentText(String commentText) {
		this.m_commentText = commentText;
	}

	public UserSimpleProfileDataSt GetFromUserData() {
		return m_fromUserData;
	}

	public void SetFromUserData(UserSimpleProfileDataSt fromUserData) {
		this.m_fromUserData = fromUserData;
	}

	private String m_commentDate;
	private String m_commentText;
	private String m_CommentId;
	private UserSimpleProfileDataSt m_fromUserData;

	public String getCommentId() {
		return m_CommentId;
	}

	public void setCommentId(String m_CommentId) {
		this.m_CommentId = m_CommentId;
	}
}
