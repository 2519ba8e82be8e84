/*
 * Event of type API_EVENT_TYPE_KICK_BAN_GS_USER_R with no payload beyond its request id and
 * header; every constructor marks it as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiKickBanGSUser_R extends CApiEvent{
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiKickBanGSUser_R(){
		// Leaves the request id unset; of these constructors, only the buffer one assigns it.
		super(CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R, false);
		SetDataBaseEvent(false);
	}
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiKickBanGSUser_R(CApiBufferInterface Buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R,false);
		// RequestId is the only key read. If ReadInt throws RenleNixException, the exception
		// leaves the constructor and no event is built.
		SetRequestId(Buffer.ReadInt("RequestId"));
		SetDataBaseEvent(false);
	}
	
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiKickBanGSUser_R(Parcel Buffer){
		// Only the base constructor reads from the Parcel, matching Serialize(Parcel), which
		// writes only the header.
		super(Buffer);
		SetDataBaseEvent(false);
	}
	
	
	
	//////////////////////////////////////////////////////
	// OVERIDDEN FUNCTIONS                              //
	//////////////////////////////////////////////////////
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_KICK_BAN_GS_USER_R";
	}
	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		
	}
}
