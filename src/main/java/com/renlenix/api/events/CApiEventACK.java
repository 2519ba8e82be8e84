/*
 * Models the NOTIFY_EVENT_ACK event, whose only payload is the string sBCodeToFilter. It moves
 * that event to and from a keyed CApiBufferInterface and an Android Parcel. In the Parcel form,
 * fields are read back in the same order that Serialize(Parcel, int) writes them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiEventACK extends CApiEvent
{
	private String m_sBCodeToFilter;

	public CApiEventACK()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_EVENT_ACK, false);
	}
	public CApiEventACK(
			CApiBufferInterface buffer
			) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_EVENT_ACK, false);
		// Reads by the key sBCodeToFilter, the same key Serialize writes, so a renamed key on one
		// side breaks the round trip.
		m_sBCodeToFilter = buffer.ReadString("sBCodeToFilter");
	}

	public CApiEventACK(
			String SBCodeToFilter
			)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_EVENT_ACK, false);
		m_sBCodeToFilter = SBCodeToFilter;
	}
	public CApiEventACK(Parcel buffer)
	{
		// The base constructor consumes the header first, because Serialize(Parcel, int) writes
		// the header before the string.
		super(buffer);

		m_sBCodeToFilter = buffer.readString();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_EVENT_ACK";
	}
	@Override
	public int Serialize(
			CApiBufferInterface buffer
			) throws RenleNixException
	{
		int error;
		SerializeHeader(buffer);
		buffer.Write("sBCodeToFilter", m_sBCodeToFilter);
		// Returns the status that Flush reports rather than a fixed value, so a failed flush
		// reaches the caller.
		error = buffer.Flush();
		return error;
	}

	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void Serialize(
			Parcel buffer,
			int flags
			)
	{
		SerializeHeader(buffer, flags);
		buffer.writeString(m_sBCodeToFilter);
	}
	//////////////////////////////////////////////////////////////////////////////////
	// Getters and setters
	public String GetSBCodeToFilter()
	{
		return m_sBCodeToFilter;
	}

	public void SetSBCodeToFilter(
			String sBCodeToFilter
			)
	{
		m_sBCodeToFilter = sBCodeToFilter;
	}
}
