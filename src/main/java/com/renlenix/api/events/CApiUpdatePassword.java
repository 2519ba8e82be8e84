/*
 * Request that sends an MD5 string of a new password to the update-password command. The string
 * follows the header under the userPasswdMD5 key in the API buffer, and as one string in a Parcel.
 * The buffer constructor reads that key back along with RequestId, so an instance can be rebuilt
 * from either form.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdatePassword extends CApiEvent {
	
	private static final String FIELD_REQUEST_ID = "RequestId";
	private static final String FIELD_PASSWORD_MD5 = "userPasswdMD5";
	
	private String m_strPasswordMD5;
	
	public CApiUpdatePassword( String strPasswordMD5 ) {
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD, false);
		m_strPasswordMD5 = strPasswordMD5;
	}
	
	public CApiUpdatePassword( Parcel source ) {
		super( source );
		
		// Must stay in step with Serialize(Parcel): exactly one string right after the header.
		m_strPasswordMD5 = source.readString();
		
	}
	
	public CApiUpdatePassword( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD, false);
		// This class reads FIELD_REQUEST_ID only here; its own buffer Serialize writes just the
		// password field after the header.
		SetRequestId(Buff.ReadInt(FIELD_REQUEST_ID));
		
		m_strPasswordMD5 = Buff.ReadString(FIELD_PASSWORD_MD5);
		
	}
	
	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeString(m_strPasswordMD5);
	}

	@Override
	public int Serialize(CApiBufferInterface Buff) throws RenleNixException {
		SerializeHeader(Buff);
		Buff.Write(FIELD_PASSWORD_MD5, m_strPasswordMD5);
		
		return Buff.Flush();
	}
	
	

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPDATE_PASSWORD";
	}
	

	@Override
	public String GetWebServiceUrl() throws RenleNixException {
		return "/commands/updatePassword.php";
	}

	public String getPasswordMD5() {
		return m_strPasswordMD5;
	}

	public void setPasswordMD5(String strPasswordMD5) {
		this.m_strPasswordMD5 = strPasswordMD5;
	}
	
}
