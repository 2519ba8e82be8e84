/*
 * Represents the server's acknowledgement of a contact-list setting change and carries only base
 * event data. Its buffer constructor reads just RequestId, and its parcel holds only the header.
 * Each constructor sets the database-event flag false, the Parcel one after super(buffer) so the
 * false sticks.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetListContactsSettings_R extends CApiEvent 
{
	public CApiSetListContactsSettings_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS_R, false);
		SetDataBaseEvent(false);
	}

	public CApiSetListContactsSettings_R(CApiBufferInterface buffer)  throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		SetDataBaseEvent(false);
	}

	public CApiSetListContactsSettings_R(Parcel buffer)
	{
		super(buffer);
		SetDataBaseEvent(false);
	}

	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		SerializeHeader(buffer, flags);
	}
}
