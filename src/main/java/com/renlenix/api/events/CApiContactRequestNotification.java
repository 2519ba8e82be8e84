/*
 * Represents a contact request notification with eleven fields describing the requesting user and
 * a company. It is filled from a keyed CApiBufferInterface, from explicit arguments, or from a
 * Parcel. Keys V1 to V6 are required and V7 to V11 optional. Serialize(Parcel) writes the header
 * and then every field in the order the parcel constructor reads them, with the boolean carried as
 * a single byte.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiContactRequestNotification extends CApiEvent {
	private String m_sBCode;
	private String m_userProfilePicMD5;
	private String m_userName;
	private String m_userLastName;
	private String m_userGender;
	/**
	 * This is the only non-string field. It is read with ReadBool from the buffer and as one byte
	 * from a Parcel, so both paths need updating if its type changes.
	 */
	private boolean m_alreadyContact;
	private String m_userAbout;
	private String m_userRating;
	private String m_companyName;
	private String m_companyId;
	private String m_companyVisualId;

	public CApiContactRequestNotification() {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION, false);
	}

	public CApiContactRequestNotification(CApiBufferInterface buffer)
			throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION, buffer);

		m_sBCode = buffer.ReadString("V1");
		m_userProfilePicMD5 = buffer.ReadString("V2");
		m_userName = buffer.ReadString("V3");
		m_userLastName = buffer.ReadString("V4");
		m_userGender = buffer.ReadString("V5");
		// If reading any of V1 to V6 throws RenleNixException, the exception propagates out of the
		// constructor and no event is built.
		m_alreadyContact = buffer.ReadBool("V6");
		// Each of V7 to V11 sits in its own try block, so one failed read does not stop the later
		// ones. A field whose read fails keeps its default null, unlike the empty-string fallback
		// used for the timestamp in CApiCommentNotification.
		try {
			m_userAbout = buffer.ReadString("V7");
		} catch (RenleNixException e) {
		}
		try {
			m_userRating = buffer.ReadString("V8");
		} catch (RenleNixException e) {
		}
		try {
			m_companyName = buffer.ReadString("V9");
		} catch (RenleNixException e) {
		}
		try {
			m_companyId = buffer.ReadString("V10");
		} catch (RenleNixException e) {
		}
		try {
			m_companyVisualId = buffer.ReadString("V11");
		} catch (RenleNixException e) {
		}
	}

	/**
	 * Builds the event from values already known locally without touching a buffer. Every argument
	 * is stored as given, nulls included.
	 */
	public CApiContactRequestNotification(String SBCode,
			String UserProfilePicMD5, String UserName, String UserLastName,
			String UserGender, boolean AlreadyContact, String UserAbout,
			String UserRating, String CompanyName, String CompanyId,
			String CompanyVisualId) {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION, false);

		m_sBCode = SBCode;
		m_userProfilePicMD5 = UserProfilePicMD5;
		m_userName = UserName;
		m_userLastName = UserLastName;
		m_userGender = UserGender;
		m_alreadyContact = AlreadyContact;
		m_userAbout = UserAbout;
		m_userRating = UserRating;
		m_companyName = CompanyName;
		m_companyId = CompanyId;
		m_companyVisualId = CompanyVisualId;
	}

	// Serialization constructor
	public CApiContactRequestNotification(Parcel buffer) {
		super(buffer);

		// Deserialize
		m_sBCode = buffer.readString();
		m_userProfilePicMD5 = buffer.readString();
		m_userName = buffer.readString();
		m_userLastName = buffer.readString();
		m_userGender = buffer.readString();
		// A byte of 0x01 means true and any other value false. Serialize writes only 0x01 or 0x00,
		// so a round trip keeps the value.
		m_alreadyContact = buffer.readByte() == 0x01 ? true : false;
		m_userAbout = buffer.readString();
		m_userRating = buffer.readString();
		m_companyName = buffer.readString();
		m_companyId = buffer.readString();
		m_companyVisualId = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION";
	}

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode) {
		SerializeHeader(buffer, eventSerializationMode);

		buffer.writeString(m_sBCode);
		buffer.writeString(m_userProfilePicMD5);
		buffer.writeString(m_userName);
		buffer.writeString(m_userLastName);
		buffer.writeString(m_userGender);
		// The flag goes as one byte, sixth in the body. The parcel constructor reads it back with
		// readByte at the same position, so any field inserted before it must be added on both
		// sides.
		buffer.writeByte((byte) (m_alreadyContact ? 0x01 : 0x00));
		buffer.writeString(m_userAbout);
		buffer.writeString(m_userRating);
		buffer.writeString(m_companyName);
		buffer.writeString(m_companyId);
		buffer.writeString(m_companyVisualId);
	}

	public String GetSBCode() {
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) {
		m_sBCode = sBCode;
	}

	public String GetUserProfilePicMD5() {
		return m_userProfilePicMD5;
	}

	public void SetUserProfilePicMD5(String profilePicMD5) {
		m_userProfilePicMD5 = profilePicMD5;
	}

	public String GetUserName() {
		return m_userName;
	}

	public void SetUserName(String userName) {
		m_userName = userName;
	}

	public String GetUserLastName() {
		return m_userLastName;
	}

	public void SetUserLastName(String userLastName) {
		m_userLastName = userLastName;
	}

	public String GetUserGender() {
		return m_userGender;
	}

	public void SetUserGender(String userGender) {
		m_userGender = userGender;
	}

	public boolean GetAlreadyContact()
	{
		return m_alreadyContact;
	}

	public void SetAlreadyContact(boolean alreadyContact)
	{
		m_alreadyContact = alreadyContact;
	}

	public String GetUserAbout() {
		return m_userAbout;
	}

	public void SetUserAbout(String userAbout) {
		m_userAbout = userAbout;
	}

	public String GetUserRating() {
		return m_userRating;
	}

	public void SetUserRating(String userRating) {
		m_userRating = userRating;
	}

	public String GetCompanyName() {
		return m_companyName;
	}

	public void SetCompanyName(String companyName) {
		m_companyName = companyName;
	}

	public String GetCompanyId() {
		return m_companyId;
	}

	public void SetCompanyId(String companyId) {
		m_companyId = companyId;
	}

	public String GetCompanyVisualId() {
		return m_companyVisualId;
	}

	public void SetCompanyVisualId(String companyVisualId) {
		m_companyVisualId = companyVisualId;
	}

}
