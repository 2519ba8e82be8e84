/*
 * Reply to an unblock request. It carries nothing beyond the base header data. The buffer
 * constructor passes false to the superclass instead of the buffer and reads only the integer
 * "RequestId" itself, storing it with SetRequestId. The Parcel path reads and writes only the
 * header. Every constructor marks the event as not being a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

//-----------------------------------------------------------------------------
// CApiUnBlockUser_R
//-----------------------------------------------------------------------------
public class CApiUnBlockUser_R extends CApiEvent {
	public CApiUnBlockUser_R() {
		super( CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER_R, false );
		SetDataBaseEvent(false);
	}
	
	public CApiUnBlockUser_R( CApiBufferInterface buffer ) throws RenleNixException {
		super( CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER_R, false );
		// If "RequestId" cannot be read, the RenleNixException leaves the constructor and no reply
		// object is built.
		SetRequestId( buffer.ReadInt("RequestId") );
		SetDataBaseEvent(false);
	}
	
	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_UN_BLOCK_USER_R"; }

	public CApiUnBlockUser_R ( Parcel buffer ) {
		super( buffer );
		SetDataBaseEvent(false);
	}
	
	@Override
	public void Serialize( Parcel buffer, int iProtocol ) {
		// Writes only the header, which is all the Parcel constructor reads back.
		SerializeHeader( buffer, iProtocol );
	}
}
