/*
 * Represents the API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R answer, which has no fields of its own. The
 * buffer constructor only takes RequestId, so the event carries the id found in the message, and
 * the Parcel form moves the header alone.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNotifyAppActivity_R extends com.renlenix.api.core.CApiEvent {
	
	public CApiNotifyAppActivity_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R, false);
	}
	
	public CApiNotifyAppActivity_R(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R, false); 
		
		// A ReadInt failure propagates, so a message without RequestId yields no event.
		SetRequestId(buffer.ReadInt("RequestId"));			    	
	}
	
	public CApiNotifyAppActivity_R(Parcel buffer)
	{
		super(buffer);
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);		
	}	

}
