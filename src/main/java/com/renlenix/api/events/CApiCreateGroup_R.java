/*
 * Holds the reply to a group creation: a code string plus the group's name, description, mode and
 * scope, read from a CApiBufferInterface or a Parcel. The buffer constructor takes the request id
 * from key RequestId instead of passing the buffer to the base constructor, then reads V1 to V5.
 * Serialize(Parcel) writes the five strings in the same order the parcel constructor reads them.
 * Every constructor marks the event as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiCreateGroup_R extends CApiEvent {
	private String m_sBCode;
	private String m_groupName;
	private String m_groupDesc;
	private String m_groupMode;
	private String m_groupScope;

	public CApiCreateGroup_R() {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP_R, false);
		
		SetDataBaseEvent(false);
	}
	
	public CApiCreateGroup_R(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP_R, false);

		SetRequestId(buffer.ReadInt("RequestId"));
		
		SetDataBaseEvent(false);
		
		m_sBCode = buffer.ReadString("V1");
		m_groupName = buffer.ReadString("V2");
		m_groupDesc = buffer.ReadString("V3");
		
		// V4 and V5 are optional but fall back differently: a failed V4 read gives mode "0", while
		// a failed V5 read leaves scope null. A failed read of RequestId or V1 to V3 throws out of
		// the constructor.
		try {
			m_groupMode = buffer.ReadString("V4");
		} 
		catch(RenleNixException got) {
			m_groupMode = "0";
		}
		try {
			m_groupScope = buffer.ReadString("V5");
		}
		catch(RenleNixException got) {
			m_groupScope = null;
		}
	}

	public CApiCreateGroup_R(Parcel buffer)
	{
		super(buffer);
		
		SetDataBaseEvent(false);
		
		// Deserialize
		m_sBCode = buffer.readString();
		m_groupName = buffer.readString();
		m_groupDesc = buffer.readString();
		m_groupMode = buffer.readString();
		m_groupScope = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_CREATE_GROUP_R"; }

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);
		
		// Serialize body
		buffer.writeString(m_sBCode);
		buffer.writeString(m_groupName);
		buffer.writeString(m_groupDesc);
		buffer.writeString(m_groupMode);
		buffer.writeString(m_groupScope);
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

	public String GetGroupMode() {
		return m_groupMode;
	}

	public void SetGroupMode(String groupMode) {
		m_groupMode = groupMode;
	}

	public String GetGroupScope() {
		return m_groupScope;
	}

	public void SetGroupScope(String groupScope) {
		m_groupScope = groupScope;
	}
}
