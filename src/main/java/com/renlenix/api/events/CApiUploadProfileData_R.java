/*
 * Reply to a profile upload that may carry a full user profile. The buffer constructor reads
 * RequestId, then tries to read the profile under key V1, leaving it null if that read throws. The
 * Parcel form carries a presence flag, so a null profile survives the round trip.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadProfileData_R extends CApiEvent {
	
	private UserFullProfileDataSt m_userFullProfileData;
	
	public CApiUploadProfileData_R(){
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R,false);
		
		this.SetDataBaseEvent(false);
	}

	public CApiUploadProfileData_R( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R,false);
		
		SetRequestId(Buff.ReadInt("RequestId"));
		
		this.SetDataBaseEvent(false);
		// A failed profile read is ignored so the reply still builds with its request id. Callers
		// of GetUserFullProfileData must therefore handle null.
		try{
			m_userFullProfileData = new UserFullProfileDataSt(Buff, "V1");
		}
		catch(RenleNixException e){
			
		}
		
	}

	public CApiUploadProfileData_R( Parcel source ) {
		super( source );
		
		this.SetDataBaseEvent(false);
		
		// Any nonzero flag means a profile follows; Serialize(Parcel) writes only 1 or 0.
		m_userFullProfileData = source.readInt() != 0 ? new UserFullProfileDataSt( source ) : null;
		
	}
	 
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R";
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		
		// A presence flag and then the profile follow the header, and the Parcel constructor reads
		// them back in that order.
		pc.writeInt(m_userFullProfileData != null ? 1 : 0);
		if(m_userFullProfileData != null) m_userFullProfileData.writeToParcel(pc, flags);
	}
	
	public UserFullProfileDataSt GetUserFullProfileData() {
		return m_userFullProfileData;
	}

	public void SetUserFullProfileData(
			UserFullProfileDataSt m_userFullProfileData) {
		this.m_userFullProfileData = m_userFullProfileData;
	}

}
