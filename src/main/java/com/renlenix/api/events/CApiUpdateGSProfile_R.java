/*
 * Carries a reply that holds one spot's full data. The buffer constructor reads the request id and
 * then the spot record under key V1. The Parcel constructor and Serialize(Parcel) move the header
 * and then the spot record, in that order. Each constructor marks the event as not a database
 * event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateGSProfile_R extends CApiEvent {
	
	private SpotFullDataSt m_spotProfile;
	
	public CApiUpdateGSProfile_R(){
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_R,false);
		
		this.SetDataBaseEvent(false);
	}
	
	public CApiUpdateGSProfile_R(CApiBufferInterface Buff) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_R,false);
		SetRequestId(Buff.ReadInt("RequestId"));
		
		this.SetDataBaseEvent(false);
		
		m_spotProfile = new SpotFullDataSt(Buff, "V1");
	}
	
	public CApiUpdateGSProfile_R( Parcel source ) {
		super( source );
		this.SetDataBaseEvent(false);
		
		m_spotProfile = new SpotFullDataSt ( source );
	}
	 
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPDATE_GS_PROFILE_R";
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		// Needs m_spotProfile to be set first: the no-argument constructor leaves it null, so
		// SetSpotProfile has to run before this is called.
		m_spotProfile.writeToParcel(pc, flags);
	}
	
	public SpotFullDataSt GetSpotProfile() {
		return m_spotProfile;
	}

	public void SetSpotProfile(SpotFullDataSt m_spotProfile) {
		this.m_spotProfile = m_spotProfile;
	}

}
