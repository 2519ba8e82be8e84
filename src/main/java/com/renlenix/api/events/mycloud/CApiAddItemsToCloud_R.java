/*
 * Carries the server's reply to a batch add: a timestamp and a list of typed attachments with one
 * entry per item. An entry is null when its type code is unknown or its reader throws. The buffer
 * constructor walks the V2 array, and the Parcel constructor reads the count-prefixed layout
 * described below. Serialize(Parcel) writes that layout back, using type 0 for null entries so
 * positions survive a round trip.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;
import java.util.List;

public class CApiAddItemsToCloud_R extends CApiEvent
{
	private static final String		BUFFER_REQUEST_ID		= "RequestId";
	private static final String		BUFFER_TIMESTAMP		= "V1";
	private static final String		BUFFER_ATTACHMENT_DATA	= "V2";
	public final static String		SERVER_EVENT_TYPE		= "itemAdditionQueuedOk";

	private String					m_timestamp;
	/**
	 * Initialised here so the Parcel path, Serialize and getAttachmentData never see a null list,
	 * even for an event made by the empty constructor.
	 */
	private List<CloudItemDataSt>	m_attachmentData		= new ArrayList<>();

	public CApiAddItemsToCloud_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD_R, false);
		SetDataBaseEvent(false);
	}

	/**
	 * Parcel layout: header, timestamp, item count, then for each item a type int followed by its
	 * body when the type is known. For example, an image and an unknown item are written as the
	 * timestamp, 2, 1, image body, 0.
	 */
	public CApiAddItemsToCloud_R(Parcel buffer)
	{
		super(buffer);

		SetDataBaseEvent(false);

		m_timestamp = buffer.readString();

		int attachmentCount = buffer.readInt();

		for (int index = 0; index < attachmentCount; index++)
		{
			CloudItemDataSt itemData = null;

			try
			{
				int mediaType = buffer.readInt();

				switch (mediaType)
				{
				case 2:
					itemData = new AudioCloudItemDataSt(buffer);
					break;
				case 3:
					itemData = new VideoCloudItemDataSt(buffer);
					break;
				case 1:
					itemData = new ImageCloudItemDataSt(buffer);
					break;
				case 10:
					itemData = new FileCloudItemDataSt(buffer);
					break;
				case 100:
					itemData = new YoutubeLinkCloudItemDataSt(buffer);
					break;
				default:
					itemData = null;
				}
			}
			catch (Exception e)
			{
				itemData = null;
			}
			// Runs once per iteration whatever happened above, so the list size equals
			// attachmentCount.
			m_attachmentData.add(itemData);
			LogDebug("GetPhpDeserializeCode: AttachmentData : " + m_attachmentData);
		}

		LogDebug("GetPhpDeserializeCode: AttachmentData : " + m_attachmentData);
	}

	public CApiAddItemsToCloud_R(CApiBufferInterface pBuffer) throws RenleNixException
	{
		this();

		SetRequestId(pBuffer.ReadInt(BUFFER_REQUEST_ID));

		m_timestamp = pBuffer.ReadString(BUFFER_TIMESTAMP);

		LogDebug("GetPhpDeserializeCode: Timestamp : " + m_timestamp);

		CloudItemDataSt pItemData;
		// Opens the V2 array; the loop test re-reads its length on each pass.
		pBuffer.StartArray(BUFFER_ATTACHMENT_DATA, true);
		for (int index = 0; index < pBuffer.GetArrayLength(); index++)
		{
			// Called once per element with no index, so which element is read depends on the
			// buffer's own cursor.
			pBuffer.SelectJsonFromArray();

			try
			{
				// Read as the base class only to get the type code; the chosen subclass then reads
				// the same element again.
				pItemData = new CloudItemDataSt(pBuffer);
				switch (pItemData.getItemTypeInt())
				{
				case 2:
					pItemData = new AudioCloudItemDataSt(pBuffer);
					break;
				case 3:
					pItemData = new VideoCloudItemDataSt(pBuffer);
					break;
				case 1:
					pItemData = new ImageCloudItemDataSt(pBuffer);
					break;
				case 10:
					pItemData = new FileCloudItemDataSt(pBuffer);
					break;
				case 100:
					pItemData = new YoutubeLinkCloudItemDataSt(pBuffer);
					break;
				default:
					pItemData = null;
				}

				m_attachmentData.add(pItemData);
				LogDebug("GetPhpDeserializeCode: AttachmentData : " + pItemData);
			}
			catch (Exception e)
			{
				// Keeps one entry per array element even when reading fails, matching the null
				// entries the Parcel path produces.
				m_attachmentData.add(null);
			}
		}
	}

	@Override
	public void Serialize(Parcel out, int flags)
	{
		SerializeHeader(out, flags);

		out.writeString(m_timestamp);

		out.writeInt(m_attachmentData.size());

		for (CloudItemDataSt pItemData : m_attachmentData)
		{
			if (pItemData == null)
			{
				// type 0 is read back as a null item
				out.writeInt(0);
				continue;
			}
			out.writeInt(pItemData.getItemTypeInt());
			pItemData.writeToParcel(out, flags);
		}
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD_R";
	}

	public String getTimestamp()
	{
		return m_timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.m_timestamp = timestamp;
	}

	/**
	 * Returns the live list, so changes a caller makes show up in the next Serialize.
	 */
	public List<CloudItemDataSt> getAttachmentData()
	{
		return m_attachmentData;
	}

}
