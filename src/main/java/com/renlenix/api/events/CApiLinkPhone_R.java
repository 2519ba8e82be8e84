/*
 * Event of type API_EVENT_TYPE_LINK_PHONE_R carrying a UserFullProfileDataSt and an activation
 * code string. The buffer constructor reads RequestId, then the profile from V1 and the code from
 * V2, with no try around them, so any RenleNixException leaves the constructor. In a Parcel, the
 * profile writes itself through writeToParcel and is rebuilt through its own Parcel constructor,
 * ahead of the code.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiLinkPhone_R extends CApiEvent{
	
	
	private UserFullProfileDataSt m_userFullProfileData;
	private String m_activationCode;
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiLinkPhone_R(){
		super(CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R,false);
	}
	
	
	public CApiLinkPhone_R(CApiBufferInterface Buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R,false);
		SetRequestId(Buffer.ReadInt("RequestId"));
		
		m_userFullProfileData = new UserFullProfileDataSt(Buffer, "V1");
		m_activationCode = Buffer.ReadString("V2");
		
	}
	
	
	
	public CApiLinkPhone_R(Parcel Buffer){
		super(Buffer);
		m_userFullProfileData = new UserFullProfileDataSt(Buffer);
		m_activationCode = Buffer.readString();
	}
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_LINK_PHONE_R";
	}
	
	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		// m_userFullProfileData must be non-null here. The no-argument constructor leaves it null
		// until SetUserFullProfileData is called.
		m_userFullProfileData.writeToParcel(Buffer, flags);
		Buffer.writeString(m_activationCode);
	}
	
	
	
	

	

	public UserFullProfileDataSt GetUserFullProfileData() {
		return m_userFullProfileData;
	}



	public void SetUserFullProfileData(UserFullProfileDataSt userFullProfileData) {
		m_userFullProfileData = userFullProfileData;
	}



	public String GetActivationCode() {
		return m_activationCode;
	}



	public void SetActivationCode(String activationCode) {
		m_activationCode = activationCode;
	}



	
}
