/*
 * Request for the profile of one SB code, sent to /commands/getProfile.php under key SBCode after
 * the common header. The Parcel pair carries the same single string, and each constructor calls
 * SetDataBaseEvent(false).
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetProfile extends CApiEvent {

	private String m_sBCode;
	
	public CApiGetProfile(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		// Must match the one writeString in Serialize(Parcel); a null code comes back as null.
		m_sBCode = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_PROFILE";
	}
	
	@Override
	public String GetWebServiceUrl() {
		return "/commands/getProfile.php";
	}
	
	@Override
	public int Serialize(CApiBufferInterface buffer)
			throws RenleNixException {
		
		SerializeHeader(buffer);
		
		buffer.Write("SBCode", m_sBCode);
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_sBCode);
	}
	
	public CApiGetProfile(String SBCode) {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE, false);
		
		SetDataBaseEvent(false);
		m_sBCode = SBCode;
	}
	
	public CApiGetProfile() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE, false);
		
		SetDataBaseEvent(false);
	}
	
	public String GetSBCode()
	{
		return m_sBCode;
	}
	
	public void SetSBCode(String sBCode)
	{
		m_sBCode = sBCode;
	}
	
}
