/*
 * Event of type API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION carrying an SB code and a
 * timestamp. The buffer constructor hands the buffer to the base constructor, then reads V1 and V2
 * with no try, so a failed read throws RenleNixException. The Parcel constructor and
 * Serialize(Parcel) move the code before the timestamp.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiMessageReadNotification extends CApiEvent{


	private String m_sbcode;
	private String m_timestamp;



	public CApiMessageReadNotification(){
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION, false);
	}



	public CApiMessageReadNotification(CApiBufferInterface Buffer) throws RenleNixException{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION, Buffer);
		m_sbcode = Buffer.ReadString("V1");
		m_timestamp = Buffer.ReadString("V2");
	}


	public CApiMessageReadNotification(Parcel Buffer){
		super(Buffer);
		m_sbcode = Buffer.readString();
		m_timestamp = Buffer.readString();
	}



	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION";
	}

	



	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeString(m_sbcode);
		Buffer.writeString(m_timestamp);

	}

	
	
	
	public String getSBCode() {
		return m_sbcode;
	}

	

	/**
	 * No setters exist; both values are assigned only by the buffer and Parcel constructors.
	 */
	public String getTimestamp() {
		return m_timestamp;
	}

	
}
