/*
 * Models a failure notification of type NOTIFY_FAILED_EVENT, holding an error number string, a
 * description and the type code of the event that failed. It can be built from a keyed buffer
 * using keys V1, V2 and V3, from a buffer in a two-field form that skips V3, from explicit values,
 * or from a Parcel. Serialize(Parcel, int) writes the header and then the three fields in the
 * order the Parcel constructor reads them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiFailedEvent extends CApiEvent
{
	private String m_errnun;
	private String m_description;
	private int m_failedEventType;
	
	public CApiFailedEvent()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT, false);
	}
	public CApiFailedEvent(
			CApiBufferInterface buffer
			) throws RenleNixException
	{
		// Passes the buffer to the base constructor, whereas the two-field form below passes true.
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT, buffer);
		m_errnun = buffer.ReadString("V1");
		m_description = buffer.ReadString("V2");
		m_failedEventType = buffer.ReadInt("V3");
	}

	// This constructor is for deserializing direct PHP server event
	public CApiFailedEvent(
			CApiBufferInterface buffer, 
			boolean bFromPhp
			) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT, true);
		m_errnun = buffer.ReadString("V1");
		// m_failedEventType keeps Java's int default of 0 here, so GetFailedEventType returns 0
		// for events built this way.
		m_description = buffer.ReadString("V2");
		// the failed event type is not read for direct PHP events
	}

	public CApiFailedEvent(
			String errnun, 
			String description,
			int failedEventType
			)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT, false);
		m_errnun = errnun;
		m_description = description;
		m_failedEventType = failedEventType;
	}
	public CApiFailedEvent(Parcel buffer)
	{
		super(buffer);
		
		m_errnun = buffer.readString();
		m_description = buffer.readString();
		// Fields are read in the order Serialize(Parcel, int) writes them; changing one order
		// without the other misreads the parcel.
		m_failedEventType = buffer.readInt();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_FAILED_EVENT";
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void Serialize(
			Parcel buffer,
			int flags
			)
	{
		SerializeHeader(buffer, flags);
		buffer.writeString(m_errnun);
		buffer.writeString(m_description);
		buffer.writeInt(m_failedEventType);
	}
	//////////////////////////////////////////////////////////////////////////////////
	// Getters and setters
	/**
	 * Gets the error number.
	 * 
	 * @return This event's error number.
	 */
	public String GetErrnun()
	{
		return m_errnun;
	}
	public void SetErrnun(
			String errnun
			)
	{
		m_errnun = errnun;
	}
	/**
	 * Gets Error description
	 * 
	 * Gets more information about the error that happened
	 * @return This event error description.<br>	
	 */
	public String GetDescription()
	{
		return m_description;
	}
	public void SetDescription(
			String description
			)
	{
		m_description = description;
	}
	
	/**
	 * Returns 0 when the event came from the no-argument or two-field buffer constructor, since
	 * neither sets this field.
	 */
	public int GetFailedEventType()
	{
		return m_failedEventType;
	}
	public void SetFailedEventType(int eventFailedType)
	{
		m_failedEventType = eventFailedType;
	}
}
