/*
 * Reply to a password update that carries an MD5 string back. The string is read from buffer key
 * V2 after RequestId and moves through a Parcel as one string after the header. Both constructors
 * mark the event as a database event, and there is no setter, so the string is fixed once built.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdatePassword_R extends CApiEvent {
	
	private static final String FIELD_REQUEST_ID = "RequestId";
	/**
	 * The reply uses key V2, unlike the userPasswdMD5 key the request uses.
	 */
	private static final String FIELD_PASSWORD_MD5 = "V2";
	
	private String m_strPasswordMD5;
	
	public CApiUpdatePassword_R( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD_R, false);
		this.SetDataBaseEvent(true);
		
		SetRequestId(Buff.ReadInt(FIELD_REQUEST_ID));
		
		m_strPasswordMD5 = Buff.ReadString(FIELD_PASSWORD_MD5);
	}
	
	public CApiUpdatePassword_R( Parcel source ) {
		super( source );
		this.SetDataBaseEvent(true);
		m_strPasswordMD5 = source.readString();
		
	}
	
	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeString(m_strPasswordMD5);
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPDATE_PASSWORD_R";
	}


	public String getPasswordMD5() {
		return m_strPasswordMD5;
	}

}
