/*
 * Builds the request that asks the server to add the attachments named by a list of MD5 strings,
 * tagged with a request id string. Serialize(CApiBufferInterface) writes the common header, then
 * both fields under the keys below, and returns Flush's result; GetWebServiceUrl names the command
 * path. The Parcel constructor and Serialize(Parcel) copy the event in the order header, MD5 list,
 * request id, and must stay in step.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiAddItemsToCloud extends CApiEvent
{
	private static final String	KEY_ATTACHMENTS_MD5			= "attachmentsMD5";
	private static final String	KEY_ATTACHMENTS_REQUEST_ID	= "attachmentsRequestId";

	private ArrayList<String>		m_strAttachmentMd5;
	private String					m_strAttachmentsRequestId;

	public CApiAddItemsToCloud()
	{
		// Leaves both fields null until the setters are called.
		this(null, null);
	}

	public CApiAddItemsToCloud(ArrayList<String> pstrAttachmentMd5, String pstrAttachmentsRequestId)
	{
		super(CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD, false);
		SetDataBaseEvent(false);

		m_strAttachmentMd5 = pstrAttachmentMd5;
		m_strAttachmentsRequestId = pstrAttachmentsRequestId;
	}

	public CApiAddItemsToCloud(Parcel buffer)
	{
		super(buffer);

		SetDataBaseEvent(false);
		// A fresh list is always made here, so a rebuilt event never shares the list of the event
		// that was written.
		m_strAttachmentMd5 = new ArrayList<String>();
		buffer.readStringList(m_strAttachmentMd5);
		m_strAttachmentsRequestId = buffer.readString();
	}

	@Override
	public void Serialize(Parcel out, int flags)
	{
		SerializeHeader(out, flags);
		out.writeStringList(m_strAttachmentMd5);
		out.writeString(m_strAttachmentsRequestId);
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		// Serialize commons stuff
		SerializeHeader(buffer);

		// Keys and values go into the buffer after the header; Flush's return value is passed to
		// the caller unchanged.
		buffer.Write(KEY_ATTACHMENTS_MD5, m_strAttachmentMd5);
		buffer.Write(KEY_ATTACHMENTS_REQUEST_ID, m_strAttachmentsRequestId);

		return buffer.Flush();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD";
	}

	@Override
	public String GetWebServiceUrl() throws RenleNixException
	{
		return "/commands/addItemsToCloud.php";
	}

	public ArrayList<String> getAttachmentsMd5()
	{
		return m_strAttachmentMd5;
	}

	public void setAttachmentsMd5(ArrayList<String> AttachmentsMd5)
	{
		this.m_strAttachmentMd5 = AttachmentsMd5;
	}

	public String getAttachmentsRequestId()
	{
		return m_strAttachmentsRequestId;
	}

	public void setAttachmentsRequestId(String attachmentsRequestId)
	{
		this.m_strAttachmentsRequestId = attachmentsRequestId;
	}

}
