/*
 * Holds the reply to a contact invitation request, made of a request id and one string read from
 * V1. Both keys are required, so a missing one throws RenleNixException from the buffer
 * constructor. The Parcel form carries the string after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiInviteContactsToGroupSpot_R extends CApiEvent
{
	private	String	m_invitedContactNum;

	public CApiInviteContactsToGroupSpot_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R,false);
		SetDataBaseEvent(false);

	}

	public CApiInviteContactsToGroupSpot_R(CApiBufferInterface data) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R,false);
		// Read before V1; if RequestId is absent the constructor throws before any field is set.
		SetRequestId(data.ReadInt("RequestId"));
		SetDataBaseEvent(false);

		m_invitedContactNum		= data.ReadString("V1");
	}

	public CApiInviteContactsToGroupSpot_R(Parcel in)
	{
		super(in);
		SetDataBaseEvent(false);

		m_invitedContactNum		= in.readString();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R";
	}

	public void Serialize(Parcel dest, int flags)
	{
		SerializeHeader(dest,flags);

		dest.writeString(m_invitedContactNum);
	}

	public String GetInvitedContactNum(){
		return m_invitedContactNum;
	}

	public void SetInvitedContactNum(String invitedContactNum){
		this.m_invitedContactNum = invitedContactNum;
	}
}
