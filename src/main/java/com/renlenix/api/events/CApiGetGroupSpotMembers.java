/*
 * Request event that asks /commands/listGSMembers.php for the members of one group spot, named by
 * the GSSB code it carries. Serialize(CApiBufferInterface) writes the common header, then the code
 * under key "GSSBCode", and returns whatever Flush returns. The Parcel pair carries the same
 * single string after the header. Every constructor calls SetDataBaseEvent(false), so each
 * construction path ends with the same flag.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetGroupSpotMembers extends CApiEvent {

	private String m_gSSBCode;
	
	public CApiGetGroupSpotMembers(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		// Reads exactly what Serialize(Parcel) writes after the header: one string, which may be
		// null.
		m_gSSBCode = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS";
	}
	
	@Override
	public String GetWebServiceUrl() {
		return "/commands/listGSMembers.php";
	}
	
	@Override
	public int Serialize(CApiBufferInterface buffer)
			throws RenleNixException {
		
		SerializeHeader(buffer);
		
		buffer.Write("GSSBCode", m_gSSBCode);
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_gSSBCode);
	}
	
	public CApiGetGroupSpotMembers(String GSSBCode) {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS, false);
		
		SetDataBaseEvent(false);
		m_gSSBCode = GSSBCode;
	}
	
	public CApiGetGroupSpotMembers() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS, false);
		
		SetDataBaseEvent(false);
	}
	
	public String GetGSSBCode()
	{
		return m_gSSBCode;
	}
	
	public void SetGSSBCode(String gSSBCode)
	{
		m_gSSBCode = gSSBCode;
	}
	
	
}
