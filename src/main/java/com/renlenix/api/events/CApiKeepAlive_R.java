/*
 * Event of type API_EVENT_TYPE_KEEP_ALIVE_R with no fields of its own; all reading and writing
 * goes through the base class constructors and SerializeHeader.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiKeepAlive_R extends CApiEvent{
	
	public CApiKeepAlive_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_KEEP_ALIVE_R,false);
	}
	
	public CApiKeepAlive_R(CApiBufferInterface Buffer) throws RenleNixException 
	{
		// Passes the buffer to the base constructor instead of reading RequestId here, unlike
		// CApiKickBanGSUser_R.
		super(CApiEventTypes.API_EVENT_TYPE_KEEP_ALIVE_R,Buffer);
	
	}
	
	
	
	//To be used by Android to reinstantiate a received message
	public CApiKeepAlive_R(Parcel Buffer){
		super(Buffer);
	}
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_KEEP_ALIVE_R";
	}
	
	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
	}

	
}
