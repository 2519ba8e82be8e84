/*
 * Bare acknowledgment of a location update that carries only the common header, with the request
 * id taken from the RequestId field of an API buffer. Its Parcel constructor and Serialize(Parcel)
 * touch nothing past the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateLocation_R extends CApiEvent {
	
	public CApiUpdateLocation_R(){
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION_R,false);
	}
	
	public CApiUpdateLocation_R( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION_R,false);
		SetRequestId(Buff.ReadInt("RequestId"));
	}

	public CApiUpdateLocation_R( Parcel source ) {
		super( source );
	}


	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPDATE_LOCATION_R";
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
	}

}
