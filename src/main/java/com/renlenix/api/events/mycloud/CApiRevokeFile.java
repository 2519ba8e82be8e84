/*
 * Builds the request that asks the server to revoke the files named by a list of MD5 strings, with
 * a request id string alongside. The buffer form writes the header and both fields under
 * attachmentsMD5 and attachmentsRequestId and returns Flush's result. The Parcel form writes
 * header, list, then string, and the Parcel constructor reads them back in that order.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiRevokeFile extends CApiEvent
{
	private static final String	KEY_ATTACHMENTS_MD5			= "attachmentsMD5";
	private static final String	KEY_ATTACHMENTS_REQUEST_ID	= "attachmentsRequestId";

	private ArrayList<String>	m_attachmentsMd5;
	private String				m_strAttachmentsRequestId;

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public CApiRevokeFile()
	{
		super(CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE, false);
		SetDataBaseEvent(false);
	}

	public CApiRevokeFile(ArrayList<String> pstrAttachmentsMd5, String pstrAttachmentsRequestId)
	{
		super(CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE, false);
		SetDataBaseEvent(false);

		m_attachmentsMd5 = pstrAttachmentsMd5;
		m_strAttachmentsRequestId = pstrAttachmentsRequestId;
	}

	public CApiRevokeFile(Parcel buffer)
	{
		super(buffer);

		SetDataBaseEvent(false);

		// Created here because readStringList fills an existing list rather than returning one.
		m_attachmentsMd5 = new ArrayList<String>();
		buffer.readStringList(m_attachmentsMd5);
		m_strAttachmentsRequestId = buffer.readString();
	}

	@Override
	public void Serialize(Parcel out, int flags)
	{
		SerializeHeader(out, flags);

		out.writeStringList(m_attachmentsMd5);
		out.writeString(m_strAttachmentsRequestId);
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		// Serialize commons stuff
		SerializeHeader(buffer);

		buffer.Write(KEY_ATTACHMENTS_MD5, m_attachmentsMd5);
		buffer.Write(KEY_ATTACHMENTS_REQUEST_ID, m_strAttachmentsRequestId);

		return buffer.Flush();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REVOKE_FILE";
	}

	/**
	 * Server command path this request is sent to.
	 */
	@Override
	public String GetWebServiceUrl() throws RenleNixException
	{
		return "/commands/revokeFile.php";
	}

	public ArrayList<String> getAttachmentsMd5()
	{
		return m_attachmentsMd5;
	}

	public void setAttachmentsMd5(ArrayList<String> attachmentsMd5)
	{
		this.m_attachmentsMd5 = attachmentsMd5;
	}

	public String getAttachmentsRequestId()
	{
		return m_strAttachmentsRequestId;
	}

	public void setAttachmentsRequestId(String strAttachmentsRequestId)
	{
		this.m_strAttachmentsRequestId = strAttachmentsRequestId;
	}

}
