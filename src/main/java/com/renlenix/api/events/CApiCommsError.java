/*
 * Carries a communication error, an int type plus a text description, as an event. There is no
 * CApiBufferInterface constructor, so instances come from code or from a Parcel. The parcel
 * constructor reads the int and then the string, the same order Serialize writes them after the
 * header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiEvent;

public class CApiCommsError extends CApiEvent
{

	private int m_errorType;
	private String m_description;

	public CApiCommsError()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMS_ERROR, false);

		// Both local constructors set the request id to -1. The parcel constructor does not set it
		// here.
		this.SetRequestId(-1);
	}

	public CApiCommsError(int ErrorType, String Description)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMS_ERROR, false);
		m_errorType = ErrorType;
		m_description = Description;
		this.SetRequestId(-1);
	}

	// Serialization constructor
	public CApiCommsError(Parcel buffer)
	{
		super(buffer);

		// Deserialize
		m_errorType = buffer.readInt();
		m_description = buffer.readString();
	}

	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_NOTIFY_COMMS_ERROR"; }

	@Override
	public void Serialize(Parcel buffer, int eventSerializationMode)
	{
		// Serialize header
		SerializeHeader(buffer, eventSerializationMode);

		// Serialize body
		buffer.writeInt(m_errorType);
		buffer.writeString(m_description);
	}

	/**
	 * Gets the error type.
	 */
	public int GetErrorType() {
		return m_errorType;
	}

	/**
	 * Sets the error type.
	 */
	public void SetErrorType(int errorType) {
		m_errorType = errorType;
	}

	/**
	 * Gets the description of the error.
	 */
	public String GetDescription() {
		return m_description;
	}

	/**
	 * Sets the description of the error.
	 */
	public void SetDescription(String description) {
		m_description = description;
	}
}
