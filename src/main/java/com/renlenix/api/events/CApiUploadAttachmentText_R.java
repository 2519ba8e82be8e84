/*
 * Reply to a text attachment upload that carries one MD5 string. The string is read from buffer
 * key V1 and moves through a Parcel right after the header. It reads no RequestId from the buffer
 * and passes true to the base constructor.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadAttachmentText_R extends CApiEvent {

	private String m_attachmentMD5;
	
	public CApiUploadAttachmentText_R(){
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_ATTACHMENT_TEXT_R,true);
	}
	
	public CApiUploadAttachmentText_R( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_ATTACHMENT_TEXT_R,true);
		m_attachmentMD5 = Buff.ReadString("V1");
		
	}

	public CApiUploadAttachmentText_R( Parcel source ) {
		super( source );
		// Reads the single string that Serialize(Parcel) writes after the header.
		m_attachmentMD5 = source.readString();
	}


	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_ATTACHMENT_TEXT_R";
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeString(m_attachmentMD5);
	}

	public String GetattachmentMD5() {
		return m_attachmentMD5;
	}

	public void SetattachmentMD5(String attachmentMD5) {
		this.m_attachmentMD5 = attachmentMD5;
	}
}
