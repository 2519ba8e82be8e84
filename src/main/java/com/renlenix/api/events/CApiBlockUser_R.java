/*
 * Response to the block-user command with no payload of its own; both the buffer read and the
 * Parcel form hold only header data, and every constructor marks it as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiBlockUser_R extends CApiEvent
{
	@Override
	public void Serialize(Parcel buffer, int flags)
	{
        SerializeHeader(buffer, flags);
	}
	public CApiBlockUser_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_BLOCK_USER_R, false);
		SetDataBaseEvent(false);
	}
	public CApiBlockUser_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_BLOCK_USER_R, false);
		// The request id is the only value taken from the buffer; the event type is fixed by the
		// constructor.
		SetRequestId(buffer.ReadInt("RequestId"));
		SetDataBaseEvent(false);
	}
	public CApiBlockUser_R(Parcel buffer)
	{
		super(buffer);
		SetDataBaseEvent(false);
	}
	public String GetStrEventType() {return "API_EVENT_TYPE_BLOCK_USER_R";}
}
