/*
 * Defines the API event that asks the server to add an attachment, identified by an MD5 string, to
 * the cloud; it is marked as not a database event. The MD5 follows the common header in a Parcel
 * and in a CApiBufferInterface under "attachmentMD5". The Parcel constructor reads it back after
 * the header, so both sides keep that order.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

public class CApiAddItemToCloud extends CApiEvent {
	
	private String m_strAttachmentMd5;

	public CApiAddItemToCloud() {
		// The cast picks the String constructor over the Parcel one; the MD5 stays null until
		// setAttachmentMd5 is called.
		this((String) null);
	}

	
	public CApiAddItemToCloud(String strAttachmentMd5) {
		super(CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD, false);
		SetDataBaseEvent(false);
		m_strAttachmentMd5 = strAttachmentMd5;
	}

	public CApiAddItemToCloud(Parcel inBuffer) {
		super(inBuffer);
		SetDataBaseEvent(false);
		m_strAttachmentMd5 = inBuffer.readString();
		
	}

	@Override
    public void Serialize(Parcel outBuffer, int iFlags)
    {
        SerializeHeader(outBuffer, iFlags);
        outBuffer.writeString(m_strAttachmentMd5); 
    }

	@Override
	public int Serialize(CApiBufferInterface inBuffer)
			throws RenleNixException {
		SerializeHeader(inBuffer);
		inBuffer.Write(KEY_ATTACHMENT_MD5, m_strAttachmentMd5); 
        return inBuffer.Flush();
	}

    @Override
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_ADD_ITEM_TO_CLOUD";
    }

	@Override
	public String GetWebServiceUrl() throws RenleNixException {
		return "/commands/addItemToCloud.php";
	}
	
	private static final String KEY_ATTACHMENT_MD5 = "attachmentMD5";
	public String getAttachmentMd5() {
		return m_strAttachmentMd5;
	}


	public void setAttachmentMd5(String strAttachmentMd5) {
		this.m_strAttachmentMd5 = strAttachmentMd5;
	}
}
