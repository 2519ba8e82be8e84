/*
 * Holds the reply to a profile-picture upload, which carries one MD5 string for the uploaded
 * picture. It can be built empty, from a web buffer or from a Parcel. It is written to a Parcel as
 * the header followed by that single string, which is the order the Parcel constructor reads back.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadProfilePic_R extends CApiEvent {

	private String m_uploadedProfilePicMd5;

	public CApiUploadProfilePic_R() {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R, true);
                SetDataBaseEvent(false);

	}
        
        /**
         * V1 is optional here. If reading it throws RenleNixException, the exception is swallowed
         * and m_uploadedProfilePicMd5 stays null, so construction still succeeds.
         */
        public CApiUploadProfilePic_R(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R, true);
		SetDataBaseEvent(false);
                try {
                m_uploadedProfilePicMd5 = buffer.ReadString("V1");
                } catch (RenleNixException ex) {}
	}

	public CApiUploadProfilePic_R( Parcel buffer) {
		super(buffer);
		SetDataBaseEvent(false);
		m_uploadedProfilePicMd5 = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R";
	}
        
        @Override
	public void Serialize( Parcel buffer, int flags) {
	
		// Write order (header, then MD5 string) matches the Parcel constructor.
		SerializeHeader(buffer, flags);
		buffer.writeString(m_uploadedProfilePicMd5);
	}
        
        public String GetUploadedProfilePicMd5() {
		return m_uploadedProfilePicMd5;
	}

	public void SetUploadedProfilePicMd5(String uploadedProfilePicMd5) {
		m_uploadedProfilePicMd5 = uploadedProfilePicMd5;
	}
}
