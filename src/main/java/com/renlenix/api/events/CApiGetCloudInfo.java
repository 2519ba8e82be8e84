/*
 * Builds a query for cloud items from five fields: an item count, a reference date, a direction
 * string, an attachment type and a code. The web Serialize sends them after the header to the
 * navigateCloudTL command under the keys "xItems", "yDate", "zSense", "attachmentType" and
 * "GSSBCode". The Parcel pair carries the same five fields in the same order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetCloudInfo extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private int m_numItems;
	private String m_requestDate;
	private String m_backOrForward;
	private int m_itemsType;
	private String m_sbcode;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiGetCloudInfo() {
		// Counts stay at 0 and strings stay null until the setters are used. m_itemsType has no
		// setter, so it stays 0 for objects built this way.
		super(CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO, false);
	}

	public CApiGetCloudInfo(int numItems, String requestDate, String backOrForward, int itemsType, String sbcode) {
		super(CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO, false);
		m_numItems = numItems;
		m_requestDate = requestDate;
		m_backOrForward = backOrForward;
		m_itemsType = itemsType;
		m_sbcode = sbcode;
	}

	public CApiGetCloudInfo(final Parcel buffer) {
		super(buffer);
		m_numItems = buffer.readInt();
		m_requestDate = buffer.readString();
		m_backOrForward = buffer.readString();
		m_itemsType = buffer.readInt();
		m_sbcode = buffer.readString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_CLOUD_INFO";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/navigateCloudTL.php";
	}

	@Override
	public int Serialize(final CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);

		// These key names form the server's contract and differ from the field names. For example,
		// m_backOrForward is sent as "zSense".
		buffer.Write("xItems", m_numItems);
		buffer.Write("yDate", m_requestDate);
		buffer.Write("zSense", m_backOrForward);
		buffer.Write("attachmentType", m_itemsType);
		buffer.Write("GSSBCode", m_sbcode);
	
		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		// This order must match the Parcel constructor: int, string, string, int, string.
		buffer.writeInt(m_numItems);
		buffer.writeString(m_requestDate);
		buffer.writeString(m_backOrForward);
		buffer.writeInt(m_itemsType);
		buffer.writeString(m_sbcode);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public int GetNumItems() {
		return m_numItems;
	}

	public void SetNumItems(final int numItems) {
		m_numItems = numItems;
	}

	public String GetRequestDate() {
		return m_requestDate;
	}

	/**
	 * The parameter is named untilDate, but it is stored as the request date and sent under
	 * "yDate".
	 */
	public void SetRequestDate(final String untilDate) {
		m_requestDate = untilDate;
	}

	public String GetBackOrForward() {
		return m_backOrForward;
	}

	public void SetBackOrForward(final String backOrForward) {
		m_backOrForward = backOrForward;
	}

	public String GetSbcode() {
		return m_sbcode;
	}

	public void SetSbcode(final String sbcode) {
		m_sbcode = sbcode;
	}
}
