/*
 * Event of type API_EVENT_TYPE_KICK_BAN_GS_USER naming a GS and a user by their SB codes; its
 * GetWebServiceUrl returns /commands/GSKickBan.php. Serialize(CApiBufferInterface) writes the
 * header and then the keys GSSBCode and userSBCode. The Parcel constructor and Serialize(Parcel)
 * carry the same two codes in the same order. Every constructor marks it as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiKickBanGSUser extends CApiEvent{
	
	
	private String m_gSSBCode;
	private String m_userSBCode;
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiKickBanGSUser(){
		super(CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER, false);
		SetDataBaseEvent(false);
	}
	
	
	public CApiKickBanGSUser(String GSSBCode, String UserSBCode){
		super(CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER, false);
		SetDataBaseEvent(false);
		m_gSSBCode = GSSBCode;
		m_userSBCode = UserSBCode;
	}
	
	
	public CApiKickBanGSUser(Parcel Buffer){
		super(Buffer);
		SetDataBaseEvent(false);
		// Reads must follow Serialize(Parcel): GS code first, then user code.
		m_gSSBCode = Buffer.readString();
		m_userSBCode = Buffer.readString();
	}
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_KICK_BAN_GS_USER";
	}
	
	
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/GSKickBan.php";
	}
	
	
	
	@Override
	public int Serialize(CApiBufferInterface Buffer) throws RenleNixException 
	{
		SerializeHeader(Buffer);
		// The wire keys are GSSBCode and userSBCode. Renaming the fields leaves the message
		// unchanged, but renaming these strings changes it.
		Buffer.Write("GSSBCode", m_gSSBCode);
		Buffer.Write("userSBCode", m_userSBCode);
		return Buffer.Flush();
	}

	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeString(m_gSSBCode);
		Buffer.writeString(m_userSBCode);
		
	}
	
	
	

	public String GetGSSBCode() {
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode) {
		m_gSSBCode = gSSBCode;
	}

	public String GetUserSBCode() {
		return m_userSBCode;
	}

	public void SetUserSBCode(String userSBCode) {
		m_userSBCode = userSBCode;
	}
}
