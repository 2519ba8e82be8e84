/*
 * Holds a profile picture as two byte arrays plus an MD5 string, and writes it out in two ways: as
 * a web request through CApiBufferInterface, and into an Android Parcel. Only the two arrays go
 * into the web request. The MD5 travels only in the Parcel. In the Parcel, each array is written
 * as an int length followed by its bytes, and the MD5 string comes last. The Parcel constructor
 * reads back in exactly that order, so any change to one side must be made on the other. Every
 * constructor calls SetDataBaseEvent(false).
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadProfilePic extends CApiEvent {

	private byte[] m_profilePic;
	private byte[] m_profilePicXL;
        private String m_profilePicMd5;
	

	public CApiUploadProfilePic() {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC, true);
                SetDataBaseEvent(false);
	}

	public CApiUploadProfilePic( byte[] ProfilePic, byte[] profilePicXL, String ProfilePicMd5) {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC,  true);
		SetDataBaseEvent(false);
		m_profilePic = ProfilePic;
                m_profilePicXL = profilePicXL;
                m_profilePicMd5 = ProfilePicMd5;
	}

	/**
	 * Reads the fields in the order that Serialize(Parcel, int) wrote them after the header. Each
	 * stored length sizes a new array before readByteArray fills it, because readByteArray copies
	 * into an existing array of matching length. For example, a 2048-byte picture was written as
	 * the int 2048 followed by the array, so a 2048-element array is allocated here.
	 */
	public CApiUploadProfilePic( Parcel buffer) {
		super(buffer);
                SetDataBaseEvent(false);
		int ProfilePicAuxVar = buffer.readInt();
		m_profilePic = new byte[ProfilePicAuxVar];
		buffer.readByteArray(m_profilePic);
                int profilePicXLAuxVar = buffer.readInt();
		m_profilePicXL = new byte[profilePicXLAuxVar];
		buffer.readByteArray(m_profilePicXL);
                m_profilePicMd5 = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_PROFILE_PIC";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/updateProfilePic.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
		buffer.Init("/commands/updateProfilePic.php");
		SerializePhpHeader(buffer);
		buffer.Write("profilePic", m_profilePic);
                buffer.Write("profilePicXL", m_profilePicXL);
		return buffer.Flush();
	}
        
        @Override
	public void Serialize( Parcel buffer, int flags) {
	
		// Both arrays must be non-null before this call, because .length is read on each. An
		// object built with the no-argument constructor needs SetProfilePic and SetprofilePicXL
		// called first.
		SerializeHeader(buffer, flags);
		buffer.writeInt(m_profilePic.length);
		byte[] idImageByteArray = m_profilePic;
	        buffer.writeByteArray(idImageByteArray);
        	buffer.writeInt(m_profilePicXL.length);
		byte[] idImageByteArray2 = m_profilePicXL;
	        buffer.writeByteArray(idImageByteArray2);
                buffer.writeString(m_profilePicMd5);
	}
        

	public byte[] GetProfilePic() {
		return m_profilePic;
	}

	public void SetProfilePic(byte[] profilePic) {
		m_profilePic = profilePic;
	}
        
        public byte[] GetprofilePicXL() {
		return m_profilePicXL;
	}

	public void SetprofilePicXL(byte[] profilePicXL) {
		m_profilePicXL = profilePicXL;
	}
        
        public String GetProfilePicMd5() {
		return m_profilePicMd5;
	}

	public void SetProfilePicMd5(String profilePicMd5) {
		m_profilePicMd5 = profilePicMd5;
	}
}
