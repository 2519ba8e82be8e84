/*
 * Request for the profile picture of one SB code. Serialize(CApiBufferInterface) first calls
 * buffer.Init with the script path, then SerializePhpHeader instead of SerializeHeader, and only
 * then writes SBCode. The Parcel form still uses SerializeHeader. The constructors pass true as
 * the second super argument and do not call SetDataBaseEvent.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetProfilePic extends CApiEvent {

	private String m_sBCode;
	
	public CApiGetProfilePic(Parcel buffer) {
		super(buffer);
				
		m_sBCode = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_PROFILE_PIC";
	}
	
	@Override
	public String GetWebServiceUrl() {
		return "/commands/getProfilePic.php";
	}
	
	@Override
	public int Serialize(CApiBufferInterface buffer)
			throws RenleNixException {
		
		// This path literal repeats the one returned by GetWebServiceUrl, so the two must be
		// changed together.
		buffer.Init("/commands/getProfilePic.php");
		SerializePhpHeader(buffer);
		
		buffer.Write("SBCode", m_sBCode);
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_sBCode);
	}
	
	public CApiGetProfilePic(String SBCode) {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_PIC, true);
		
		m_sBCode = SBCode;
	}
	
	public CApiGetProfilePic() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_PIC, true);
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
