/*
 * Builds the request that registers the device token with the server and carries it between
 * processes. The token is kept in m_sessionToken, reached through GetSessionToken and
 * SetSessionToken, and sent under the key deviceToken.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetDeviceToken extends CApiEvent
{
	private String m_sessionToken;

	public CApiSetDeviceToken()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_DEVICE_TOKEN, false);
	}

	public CApiSetDeviceToken( String DeviceToken )
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_DEVICE_TOKEN, false);

		m_sessionToken = DeviceToken;
	}

	public CApiSetDeviceToken(Parcel buffer)
	{
		super(buffer);

		m_sessionToken = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SET_DEVICE_TOKEN";
	}

	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/setDeviceToken.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException 
	{
		// The header is written first, then the token; Flush's result is returned, and a
		// RenleNixException from a Write skips the flush.
		SerializeHeader(buffer);		
		buffer.Write("deviceToken", m_sessionToken);
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		SerializeHeader(buffer, flags);		
		// The Parcel constructor reads this single string back right after the header.
		buffer.writeString(m_sessionToken);
	}
	
	public String GetSessionToken() 
	{
		return m_sessionToken;
	}

	public void SetSessionToken(String deviceToken)
	{
		this.m_sessionToken = deviceToken;
	}
}
