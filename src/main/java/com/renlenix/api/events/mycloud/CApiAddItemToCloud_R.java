/*
 * Carries the server's reply to adding one item to the cloud: a timestamp plus at most one typed
 * attachment. It is built either from a keyed server buffer or from a Parcel, and Serialize writes
 * it back to a Parcel. Both readers map the type code to a subclass (2 audio, 3 video, 1 image, 10
 * file, 100 YouTube link). Any other code, or a subclass reader that throws, leaves the attachment
 * null, so callers of getAttachmentData must handle null.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

public class CApiAddItemToCloud_R extends CApiEvent
{
	private static final String BUFFER_REQUEST_ID = "RequestId";
	/**
	 * Server buffer key of the timestamp; V2 below holds the attachment object.
	 */
	private static final String BUFFER_TIMESTAMP = "V1";
	private static final String BUFFER_ATTACHMENT_DATA = "V2";
	public final static String SERVER_EVENT_TYPE = "itemAddedOk";

	private String						m_timestamp;
	private CloudItemDataSt	m_attachmentData;

	public CApiAddItemToCloud_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R, false);
		SetDataBaseEvent(false);
	}

	/**
	 * Reads the layout Serialize writes: the header (via super), the type code, the timestamp, and
	 * then the attachment body only for a known type. Changing the order on either side breaks the
	 * other.
	 */
	public CApiAddItemToCloud_R(Parcel buffer)
	{
		super(buffer);

		SetDataBaseEvent(false);

		int mediaType = buffer.readInt();

		m_timestamp = buffer.readString();

		LogDebug("GetPhpDeserializeCode: Timestamp : " + m_timestamp);

		try
		{
			switch (mediaType)
			{
			case 2:
				m_attachmentData = new AudioCloudItemDataSt(buffer);
				break;
			case 3:
				m_attachmentData = new VideoCloudItemDataSt(buffer);
				break;
			case 1:
				m_attachmentData = new ImageCloudItemDataSt(buffer);
				break;
			case 10:
				m_attachmentData = new FileCloudItemDataSt(buffer);
				break;
			case 100:
				m_attachmentData = new YoutubeLinkCloudItemDataSt(buffer);
				break;
			// Type 0 lands here, since Serialize writes it when there is no attachment, and no
			// body is read.
			default:
				m_attachmentData = null;
			}
		}
		catch (Exception e)
		{
			m_attachmentData = null;
		}

		LogDebug("GetPhpDeserializeCode: AttachmentData : " + m_attachmentData);
	}

	/**
	 * this() sets the event type first; the fields then come from the keys RequestId, V1 and V2.
	 */
	public CApiAddItemToCloud_R(CApiBufferInterface pBuffer) throws RenleNixException
	{
		this();

		SetRequestId(pBuffer.ReadInt(BUFFER_REQUEST_ID));

		m_timestamp = pBuffer.ReadString(BUFFER_TIMESTAMP);

		LogDebug("GetPhpDeserializeCode: Timestamp : " + m_timestamp);

		try
		{
			// Reading V2 as the base class only gets the type code; the matching subclass then
			// reads the same V2 entry again in full.
			CloudItemDataSt pItemData = new CloudItemDataSt(pBuffer, BUFFER_ATTACHMENT_DATA);
			switch (pItemData.getItemTypeInt())
			{
			case 2:
				m_attachmentData = new AudioCloudItemDataSt(pBuffer, BUFFER_ATTACHMENT_DATA);
				break;
			case 3:
				m_attachmentData = new VideoCloudItemDataSt(pBuffer, BUFFER_ATTACHMENT_DATA);
				break;
			case 1:
				m_attachmentData = new ImageCloudItemDataSt(pBuffer, BUFFER_ATTACHMENT_DATA);
				break;
			case 10:
				m_attachmentData = new FileCloudItemDataSt(pBuffer, BUFFER_ATTACHMENT_DATA);
				break;
			case 100:
				m_attachmentData = new YoutubeLinkCloudItemDataSt(pBuffer, BUFFER_ATTACHMENT_DATA);
				break;
			default:
				m_attachmentData = null;
			}
		}
		catch (Exception e)
		{
			m_attachmentData = null;
		}

		LogDebug("GetPhpDeserializeCode: AttachmentData : " + m_attachmentData);
	}

	@Override
	public void Serialize(Parcel out, int flags)
	{
		SerializeHeader(out, flags);

		// type 0 is read back as no attachment
		out.writeInt(m_attachmentData != null ? m_attachmentData.getItemTypeInt() : 0);

		out.writeString(m_timestamp);
		if (m_attachmentData != null)
		{
			m_attachmentData.writeToParcel(out, flags);
		}
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R";
	}

	public String getTimestamp()
	{
		return m_timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.m_timestamp = timestamp;
	}

	public CloudItemDataSt getAttachmentData()
	{
		return m_attachmentData;
	}

}
