/*
 * Holds the reply to a resolveR1 request, which carries nothing beyond the event header. From a
 * response buffer, only the request id is read, under the key RequestId.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiResolveR1Notification_R extends CApiEvent 
{
	public CApiResolveR1Notification_R()
	{
		super( CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R, false );
	}
	
    public CApiResolveR1Notification_R(CApiBufferInterface buffer) throws RenleNixException
    {
    	super( CApiEventTypes.API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R, false );
    	
    	SetRequestId(buffer.ReadInt("RequestId"));
    }
    
    public CApiResolveR1Notification_R( Parcel buffer )
	{
		super( buffer );
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R";
	}
	
	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		// Only the header is written, matching the Parcel constructor, which reads nothing after
		// super.
		SerializeHeader(buffer,flags);
	}
}
