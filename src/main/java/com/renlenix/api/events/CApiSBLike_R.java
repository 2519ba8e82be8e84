/*
 * Holds the reply to a like request, which has no payload beyond the header. The buffer
 * constructor reads only the request id, under RequestId, and every constructor marks the reply as
 * not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSBLike_R extends CApiEvent
{
	public CApiSBLike_R()
	{
		super( CApiEventTypes.API_EVENT_TYPE_SB_LIKE_R, false );
		
		SetDataBaseEvent(false);
	}
	
    public CApiSBLike_R(CApiBufferInterface buffer) throws RenleNixException
    {
    	super( CApiEventTypes.API_EVENT_TYPE_SB_LIKE_R, false );
    	SetRequestId(buffer.ReadInt("RequestId"));
    	
    	SetDataBaseEvent(false);
    	
    }
	
    public CApiSBLike_R( Parcel buffer )
	{
		super( buffer );
		
		SetDataBaseEvent(false);
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_SB_LIKE_R";
	}
	
	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader(buffer,flags);
	}
	
}
