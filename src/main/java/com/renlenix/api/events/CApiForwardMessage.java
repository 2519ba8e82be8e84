/*
 * Describes a message forward with nine fields: message id, code, client unique id, position,
 * date, message type, whether to open the conversation, and preview text. The web Serialize sends
 * the header and only the first five fields to the forwardSBMessage command. The Parcel form
 * carries all nine, so a copy rebuilt from a Parcel keeps every field. The Parcel constructor must
 * read fields in exactly the order Serialize(Parcel, int) writes them, so a new field must be
 * appended to both.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiForwardMessage extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private String m_sBMessageId;
	private String m_sBCode;
	private String m_uniqueId;
	private double m_latitude;
	private double m_longitude;
	private long m_msgDate;
	private int m_messageType;
	private boolean m_openConversation;
	private String m_previewText;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiForwardMessage() {
		// Fields keep Java defaults: null strings, 0 for the coordinates, date and type, and false
		// for openConversation.
		super(CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE, false);
	}

	public CApiForwardMessage(String SBMessageId, String SBCode, String UniqueId, double Latitude, double Longitude, long MsgDate,
							  int messageType, boolean openConversation, String previewText) {
		super(CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE, false);

		m_sBMessageId = SBMessageId;
		m_sBCode = SBCode;
		m_uniqueId = UniqueId;
		m_latitude = Latitude;
		m_longitude = Longitude;
		m_msgDate = MsgDate;
		m_messageType = messageType;
		m_openConversation = openConversation;
		m_previewText = previewText;
	}

	/**
	 * Same as the full constructor, with an empty preview text.
	 */
	public CApiForwardMessage(String SBMessageId, String SBCode, String UniqueId, double Latitude, double Longitude, long MsgDate,
							  int messageType, boolean openConversation) {
		this(SBMessageId, SBCode, UniqueId, Latitude, Longitude, MsgDate, messageType, openConversation, "");
	}

	public CApiForwardMessage(final Parcel buffer) {
		super(buffer);

		m_sBMessageId = buffer.readString();
		m_sBCode = buffer.readString();
		m_uniqueId = buffer.readString();
		m_latitude = buffer.readDouble();
		m_longitude = buffer.readDouble();
		m_msgDate = buffer.readLong();
		m_messageType = buffer.readInt();
		// The boolean travels as an int, and any non-zero value reads as true. The 1 written by
		// Serialize gives true, and 0 gives false.
		m_openConversation = buffer.readInt() != 0 ;
		m_previewText = buffer.readString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_FORWARD_MESSAGE";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/forwardSBMessage.php";
	}

	@Override
	public int Serialize(final CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);

		buffer.Write("SBMessageId", m_sBMessageId);
		buffer.Write("SBCode", m_sBCode);
		// The server key for the unique id is "msgUniqueId", which differs from the field name.
		// Renaming either side changes the request.
		buffer.Write("msgUniqueId", m_uniqueId);
		buffer.Write("latitude", m_latitude);
		buffer.Write("longitude", m_longitude);

		// Flush supplies the int result of Serialize. The date, message type, openConversation
		// flag and preview text are not written to the web buffer.
		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		buffer.writeString(m_sBMessageId);
		buffer.writeString(m_sBCode);
		buffer.writeString(m_uniqueId);
		buffer.writeDouble(m_latitude);
		buffer.writeDouble(m_longitude);
		buffer.writeLong(m_msgDate);
		buffer.writeInt(m_messageType);
		// Encoded as 1 or 0 to match the != 0 test in the Parcel constructor.
		buffer.writeInt(m_openConversation ? 1 : 0);
		buffer.writeString(m_previewText);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public String GetSBMessageId() {
		return m_sBMessageId;
	}

	public void SetSBMessageId(final String sBMessageId) {
		m_sBMessageId = sBMessageId;
	}

	public String GetSBCode() {
		return m_sBCode;
	}

	public void SetSBCode(final String sBCode) {
		m_sBCode = sBCode;
	}

	public String GetUniqueId() {
		return m_uniqueId;
	}

	public void SetUniqueId(final String uniqueId) {
		m_uniqueId = uniqueId;
	}

	public double GetLatitude() {
		return m_latitude;
	}

	public void SetLatitude(final double latitude) {
		m_latitude = latitude;
	}

	public double GetLongitude() {
		return m_longitude;
	}

	public void SetLongitude(final double longitude) {
		m_longitude = longitude;
	}

	public long GetMsgDate() { return m_msgDate; }

	public void SetMsgDate(final long msgDate) { m_msgDate = msgDate; }

	public int GetMessageType() {
		return m_messageType;
	}

	/**
	 * The value is stored into m_messageType under the parameter name chatType.
	 */
	public void SetMessageType(int chatType) {
		m_messageType = chatType;
	}

	public boolean GetOpenConversation() {
		return m_openConversation;
	}

	public void SetOpenConversation(boolean openConversation) {
		m_openConversation = openConversation;
	}

 	/**
 	 * The preview text is null after the no-argument constructor and empty after the
 	 * eight-argument one.
 	 */
 	public String getPreviewText() {
		return m_previewText;
	}
}
