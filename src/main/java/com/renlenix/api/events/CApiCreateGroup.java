/*
 * Builds the outgoing group creation request from name, description, mode and scope strings.
 * Serialize(CApiBufferInterface) writes the header and then these four values under named keys,
 * returning the result of Flush for the path given by GetWebServiceUrl. The Parcel constructor and
 * Serialize(Parcel) copy the same four fields in one fixed order. Every constructor marks the
 * event as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiCreateGroup extends CApiEvent {
	private String m_groupName;
	private String m_groupDesc;
	private String m_groupMode;
	private String m_groupScope;

	public CApiCreateGroup() {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP, false);
		
		SetDataBaseEvent(false);
	}
	
	public CApiCreateGroup(String GroupName, String GroupDesc, String GroupMode, String GroupScope) {
		super(CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP, false);
		
		SetDataBaseEvent(false);

		m_groupName = GroupName;
		m_groupDesc = GroupDesc;
		m_groupMode = GroupMode;
		m_groupScope = GroupScope;
	}

	public CApiCreateGroup(Parcel buffer)
	{
		super(buffer);
		
		// SetDataBaseEvent(false) runs after super(buffer), so the flag is false after
		// construction whatever the base constructor did.
		SetDataBaseEvent(false);

		// Deserialize
		m_groupName = buffer.readString();
		m_groupDesc = buffer.readString();
		m_groupMode = buffer.readString();
		m_groupScope = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_CREATE_GROUP"; }

	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/newGroup.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);

		// The keys follow the header in the order name, description, mode, scope. Renaming a key
		// changes the request body that is flushed.
		buffer.Write("groupName", m_groupName);
		buffer.Write("groupDesc", m_groupDesc);
		buffer.Write("groupMode", m_groupMode);
		buffer.Write("groupScope", m_groupScope);

		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);
		
		// Serialize body
		buffer.writeString(m_groupName);
		buffer.writeString(m_groupDesc);
		buffer.writeString(m_groupMode);
		buffer.writeString(m_groupScope);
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
