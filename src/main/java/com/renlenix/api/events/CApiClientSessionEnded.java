/*
 * Notification that the client session ended. It has no fields of its own, so the buffer and
 * Parcel forms hold only what the base class reads and writes as the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiClientSessionEnded extends CApiEvent
{
	@Override
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer, flags);
	}
	public CApiClientSessionEnded(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_SESSION_ENDED, buffer);
	}
	public CApiClientSessionEnded()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_SESSION_ENDED, false);
	}
	public CApiClientSessionEnded(Parcel buffer)
	{
		super(buffer);
	}
	public String GetStrEventType() {return "API_EVENT_TYPE_NOTIFY_CLIENT_SESSION_ENDED";}
}
