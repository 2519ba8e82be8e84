/*
 * Represents the server's acknowledgement of a device token update and holds nothing but the base
 * event data. From the server buffer only RequestId is read, and the parcel carries only the
 * header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetDeviceToken_R extends CApiEvent
{
	public CApiSetDeviceToken_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_DEVICE_TOKEN_R, false);
	}

	public CApiSetDeviceToken_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_DEVICE_TOKEN_R, false);
		// A missing RequestId throws out of the constructor.
		SetRequestId(buffer.ReadInt("RequestId"));
	}

	public CApiSetDeviceToken_R(Parcel buffer)
	{
		super(buffer);
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SET_DEVICE_TOKEN_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer, flags);
	}
}
