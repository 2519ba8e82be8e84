/*
 * Holds a cloud query reply: a JSON string of items, the item type, a last-update time and a code.
 * The web constructor reads them after the request id from keys "V1" to "V4". The Parcel pair
 * writes and reads the same four fields in that order after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetCloudInfo_R extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private String m_cloudItemsJSon;
	private int m_itemsType;
	private long m_lastUpdate;
	private String m_sbcode;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiGetCloudInfo_R() {
		// Only the code has a setter. The JSON, type and update time stay null or 0 for objects
		// built with no arguments.
		super(CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO_R, false);
	}

	public CApiGetCloudInfo_R(final CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		// The items are kept as raw JSON text; no parsing happens in this class.
		m_cloudItemsJSon = buffer.ReadString("V1");
		m_itemsType = buffer.ReadInt("V2");
		// The update time is read as a long and written to Parcels with writeLong, so the full
		// 64-bit value is kept.
		m_lastUpdate = buffer.ReadLong("V3");
		m_sbcode = buffer.ReadString("V4");
	}

	public CApiGetCloudInfo_R(final Parcel buffer) {
		super(buffer);
		m_cloudItemsJSon = buffer.readString();
		m_itemsType = buffer.readInt();
		m_lastUpdate = buffer.readLong();
		m_sbcode = buffer.readString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_CLOUD_INFO_R";
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		// Any change to this order must be mirrored in the Parcel constructor, which reads string,
		// int, long, string.
		buffer.writeString(m_cloudItemsJSon);
		buffer.writeInt(m_itemsType);
		buffer.writeLong(m_lastUpdate);
		buffer.writeString(m_sbcode);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public String getCloudItemsJSon() {
		return m_cloudItemsJSon;
	}

	public int getItemsType() {
		return m_itemsType;
	}

	public long getLastUpdate() {
		return m_lastUpdate;
	}

	public String GetSbcode() {
		return m_sbcode;
	}

	public void SetSbcode(final String sbcode) {
		m_sbcode = sbcode;
	}
}
