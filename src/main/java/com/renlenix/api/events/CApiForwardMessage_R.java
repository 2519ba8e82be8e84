/*
 * Decodes the reply to a forward request. It holds the date and message id as strings, a delivered
 * flag, the client unique id, a count of notified users, a distance, a type string and an int
 * message type. The web constructor reads the request id and then keys "V1" to "V7", and it
 * tolerates a missing "V4". The Parcel pair writes and reads all eight fields in one fixed order
 * after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiForwardMessage_R extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private String m_msgDate;
	private String m_messageId;
	private boolean m_messageDelivered;
	private String m_uniqueID;
	private int m_notifiedUserNum;
	private int m_shoutedDistance;
	private String m_type;
	/**
	 * Only the Parcel constructor or SetMessageType fill this field; the web constructor leaves it
	 * at 0.
	 */
	private int m_messageType;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiForwardMessage_R() {
		super(CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE_R, false);
	}

	public CApiForwardMessage_R(final CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		// The date is kept as a string here, while the request side holds its date as a long.
		m_msgDate = buffer.ReadString("V1");
		m_messageId = buffer.ReadString("V2");
		m_messageDelivered = buffer.ReadBool("V3");

		// The unique id is optional in the reply. When ReadString throws, m_uniqueID stays null
		// and parsing continues with "V5". A missing value for any other key still propagates the
		// exception.
		try {
			m_uniqueID = buffer.ReadString("V4");
		} catch (RenleNixException e) { }

		m_notifiedUserNum = buffer.ReadInt("V5");
		m_shoutedDistance = buffer.ReadInt("V6");
		m_type = buffer.ReadString("V7");
	}

	public CApiForwardMessage_R(final Parcel buffer) {
		super(buffer);
		m_msgDate = buffer.readString();
		m_messageId = buffer.readString();
		// The flag is stored as a byte, and only the value 1 reads as true. This matches the 1 or
		// 0 written by Serialize.
		m_messageDelivered = buffer.readByte() == 1;
		m_uniqueID = buffer.readString();
		m_notifiedUserNum = buffer.readInt();
		m_shoutedDistance = buffer.readInt();
		m_type = buffer.readString();
		// m_messageType is read last because Serialize writes it last.
		m_messageType = buffer.readInt();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_FORWARD_MESSAGE_R";
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		buffer.writeString(m_msgDate);
		buffer.writeString(m_messageId);
		buffer.writeByte((byte) (m_messageDelivered ? 1 : 0));
		buffer.writeString(m_uniqueID);
		buffer.writeInt(m_notifiedUserNum);
		buffer.writeInt(m_shoutedDistance);
		buffer.writeString(m_type);
		buffer.writeInt(m_messageType);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public String GetMsgDate() {
		return m_msgDate;
	}

	public void SetMsgDate(final String msgDate) {
		m_msgDate = msgDate;
	}

	public String GetMessageId() {
		return m_messageId;
	}

	public void SetMessageId(final String messageId) {
		m_messageId = messageId;
	}

	public boolean GetMessageDelivered() {
		return m_messageDelivered;
	}

	public void SetMessageDelivered(final boolean messageDelivered) {
		m_messageDelivered = messageDelivered;
	}

	public String GetUniqueID() {
		return m_uniqueID;
	}

	public void SetUniqueID(final String uniqueID) {
		m_uniqueID = uniqueID;
	}

	public int GetNotifiedUserNum() {
		return m_notifiedUserNum;
	}

	public void SetNotifiedUserNum(final int notifiedUserNum) {
		m_notifiedUserNum = notifiedUserNum;
	}

	public int GetShoutedDistance() {
		return m_shoutedDistance;
	}

	public void SetShoutedDistance(final int shoutedDistance) {
		m_shoutedDistance = shoutedDistance;
	}

	public String GetType() {
		return m_type;
	}

	public void SetType(final String type) {
		m_type = type;
	}

	public int GetMessageType() {
		return m_messageType;
	}

	public void SetMessageType(final int messageType) {
		m_messageType = messageType;
	}
}
