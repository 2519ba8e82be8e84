/*
 * Holds the reply to a spot creation: a code string and two more strings kept in fields named for
 * a group. The fields are read from a CApiBufferInterface or a Parcel and written back to a Parcel
 * in the same order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiCreateSpot_R extends CApiEvent {
	private String m_sBCode;
	private String m_groupName;
	private String m_groupDesc;

	public CApiCreateSpot_R() {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT_R, false);
		
		SetDataBaseEvent(false);
	}
		
	public CApiCreateSpot_R(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT_R, false);

		// The request id comes from key RequestId rather than from the base constructor. If it or
		// any of V1 to V3 fails to read, RenleNixException leaves the constructor, with no
		// fallbacks, unlike CApiCreateGroup_R.
		SetRequestId(buffer.ReadInt("RequestId"));
		
		SetDataBaseEvent(false);
		
		m_sBCode = buffer.ReadString("V1");
		m_groupName = buffer.ReadString("V2");
		m_groupDesc = buffer.ReadString("V3");
	}

	public CApiCreateSpot_R(Parcel buffer)
	{
		super(buffer);
		
		SetDataBaseEvent(false);
		
		// Deserialize
		m_sBCode = buffer.readString();
		m_groupName = buffer.readString();
		m_groupDesc = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_CREATE_SPOT_R"; }

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);
		
		// Serialize body
		buffer.writeString(m_sBCode);
		buffer.writeString(m_groupName);
		buffer.writeString(m_groupDesc);
	}

	public String GetSBCode() {
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) {
		m_sBCode = sBCode;
	}

	public String GetGroupName() {
		return m_groupName;
	}

	public void SetGroupName(String groupName) {
		m_groupName = groupName;
	}

	public String GetGroupDesc() {
		return m_groupDesc;
	}

	public void SetGroupDesc(String groupDesc) {
		m_groupDesc = groupDesc;
	}
}
