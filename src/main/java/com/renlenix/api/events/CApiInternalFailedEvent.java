/*
 * Reports an internal failure as an error number, a description and a failed event type. The
 * buffer constructor reads only V1 and V2, so there the failed event type stays 0 until
 * SetFailedEventType is called. The Parcel form carries all three fields in a fixed order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiInternalFailedEvent extends CApiEvent
{
	private	int m_errno;
	private String m_description;
	private int m_failedEventType;
	
	public CApiInternalFailedEvent()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT,true);
	}
		
	public CApiInternalFailedEvent(CApiBufferInterface data) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT,true);
		
		m_errno			= data.ReadInt("V1");
		m_description	= data.ReadString("V2");
	}
	
	/**
	 * Reads errno, description and failed event type in the order Serialize writes them after the
	 * header.
	 */
	public CApiInternalFailedEvent(Parcel in)
	{
		super(in);
		
		m_errno			= in.readInt();
		m_description	= in.readString();
		m_failedEventType = in.readInt();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT";
	}
	
	public void Serialize(Parcel dest, int flags)
	{
		SerializeHeader(dest,flags);
		
		dest.writeInt(m_errno);
		dest.writeString(m_description);
		dest.writeInt(m_failedEventType);
	}
	
	public int GetErrno(){
		return m_errno;
	}

	public void SetErrno(int errno){
		this.m_errno = errno;
	}

	public String GetDescription(){
		return m_description;
	}

	public void SetDescription(String description){
		this.m_description = description;
	}
	
	public int GetFailedEventType(){
		return m_failedEventType;
	}

	public void SetFailedEventType(int failedEventType){
		m_failedEventType = failedEventType;
	}
}
