/*
 * Represents the server's reply to the name and description edit and carries only base event data.
 * Every constructor sets the database-event flag false, the Parcel one after super(buffer) so it
 * overrides whatever that call set. The buffer constructor reads only RequestId.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetGSDescription_R extends CApiEvent
{
	public CApiSetGSDescription_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R, false);
		SetDataBaseEvent(false);
	}

	public CApiSetGSDescription_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		SetDataBaseEvent(false);
	}

	public CApiSetGSDescription_R(Parcel buffer)
	{
		super(buffer);
		SetDataBaseEvent(false);
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SET_GS_DESCRIPTION_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags){
		SerializeHeader(buffer, flags);
	}
}
