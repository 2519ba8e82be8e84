/*
 * Represents an API_EVENT_TYPE_NOTIFY_APP_ACTIVITY request with no payload beyond the inherited
 * header. It is sent to /commands/checkOnIMBox.php by writing only the header into a
 * CApiBufferInterface, and it crosses a Parcel as the header alone.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNotifyAppActivity extends com.renlenix.api.core.CApiEvent {
	
	public CApiNotifyAppActivity()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY, false); 

	}
	
	public CApiNotifyAppActivity(Parcel buffer)
	{
		super(buffer);
	}
	
	public CApiNotifyAppActivity(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY, false); 
		
		// The buffer form only restores the request id from the RequestId key; nothing else is
		// read.
		SetRequestId(buffer.ReadInt("RequestId"));			    	
	}
	
	
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_APP_ACTIVITY";	
	}	
	
	public String GetWebServiceUrl()
	{
		return "/commands/checkOnIMBox.php";		
	}
	
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		SerializeHeader(buffer);
		
		// Returns whatever Flush reports after the header has been written.
		return buffer.Flush();
	}
	
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);		
	}

}
