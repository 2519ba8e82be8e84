/*
 * Event of type API_EVENT_TYPE_KEEP_ALIVE with no fields of its own. Both Serialize overloads
 * write only the header, and the Parcel constructor reads only what super(Buffer) reads.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiKeepAlive extends CApiEvent{
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiKeepAlive(){
		super(CApiEventTypes.API_EVENT_TYPE_KEEP_ALIVE, false);
	}
	
	
	public CApiKeepAlive(Parcel Buffer){
		super(Buffer);
		
	}
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_KEEP_ALIVE";
	}
	
	
	
	@Override
	public int Serialize(CApiBufferInterface Buffer) throws RenleNixException 
	{
		SerializeHeader(Buffer);
		
		// Returns whatever Flush returns, with nothing written after the header.
		return Buffer.Flush();
	}

	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		
	}
}
