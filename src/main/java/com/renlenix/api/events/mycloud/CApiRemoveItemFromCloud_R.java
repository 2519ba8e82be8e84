/*
 * Holds the server's answer to a remove request: the MD5 strings of the removed attachments and
 * the attachment request id string, beside the event's own integer request id. The buffer
 * constructor reads them under RequestId, V1 and V2. The Parcel constructor reads header, list and
 * string in the order Serialize(Parcel) writes them.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiRemoveItemFromCloud_R extends CApiEvent
{
	private static final String	BUFFER_REQUEST_ID				= "RequestId";
	private static final String	BUFFER_REMOVED_ATTACHMENTS_MD5	= "V1";
	private static final String	BUFFER_ATTACHMENTS_REQUEST_ID	= "V2";
	public final static String	SERVER_EVENT_TYPE				= "itemRemovedOk";

	private ArrayList<String>	m_attachmentsMd5;
	private String				m_strAttachmentsRequestId;

	public CApiRemoveItemFromCloud_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R, false);
		SetDataBaseEvent(false);
	}

	public CApiRemoveItemFromCloud_R(Parcel buffer)
	{
		super(buffer);

		SetDataBaseEvent(false);

		m_attachmentsMd5 = new ArrayList<String>();
		buffer.readStringList(m_attachmentsMd5);
		m_strAttachmentsRequestId = buffer.readString();
	}

	/**
	 * Repeats the empty constructor's setup instead of calling this(), so any change there must be
	 * copied here.
	 */
	public CApiRemoveItemFromCloud_R(CApiBufferInterface pBuffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R, false);
		SetDataBaseEvent(false);

		SetRequestId(pBuffer.ReadInt(BUFFER_REQUEST_ID));
		// The list object comes straight from the buffer reader rather than being built here.
		m_attachmentsMd5 = pBuffer.ReadStringList(BUFFER_REMOVED_ATTACHMENTS_MD5);
		m_strAttachmentsRequestId = pBuffer.ReadString(BUFFER_ATTACHMENTS_REQUEST_ID);
	}

	@Override
	public void Serialize(Parcel out, int flags)
	{
		SerializeHeader(out, flags);
		out.writeStringList(m_attachmentsMd5);
		out.writeString(m_strAttachmentsRequestId);
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R";
	}

	/**
	 * Returns the held list itself, so a caller's changes alter what Serialize writes.
	 */
	public ArrayList<String> getAttachmentsMd5()
	{
		return m_attachmentsMd5;
	}

	public void setAttachmentMd5(ArrayList<String> attachmentsMd5)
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
