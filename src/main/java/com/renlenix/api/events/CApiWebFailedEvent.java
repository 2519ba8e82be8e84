/*
 * Reports a failed web call with an error code string, a description and the type of the event
 * that failed. The web buffer supplies only the code (V1) and the description (V2). The failed
 * event type is filled only by the setter or from a Parcel. The Parcel holds the header, the two
 * strings and then the int, in that order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiWebFailedEvent extends CApiEvent {

	private String m_errno;
	private String m_description;
	private int m_failedEventType;

	public CApiWebFailedEvent() {
		super( CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT, true);
	}
        
        /**
         * Only V1 and V2 are read, and both are required. m_failedEventType keeps its default of 0
         * unless SetFailedEventType is called.
         */
        public CApiWebFailedEvent(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT, buffer);
		m_errno = buffer.ReadString("V1");
		m_description = buffer.ReadString("V2");
        }

	public CApiWebFailedEvent( Parcel buffer) {
		super(buffer);
		m_errno = buffer.readString();
		m_description = buffer.readString();
		m_failedEventType = buffer.readInt();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT";
	}

	@Override
	public void Serialize( Parcel buffer, int flags) {
	
		// Order (errno, description, failed type) must match the Parcel constructor, which reads
		// the int last.
		SerializeHeader(buffer, flags);
		buffer.writeString(m_errno);
		buffer.writeString(m_description);
		buffer.writeInt(m_failedEventType);
	}

	public String GetErrno() {
		return m_errno;
	}

	public void SetErrno(String errno) {
		m_errno = errno;
	}

	public String GetDescription() {
		return m_description;
	}

	public void SetDescription(String description) {
		m_description = description;
	}

	public int GetFailedEventType() {
		return m_failedEventType;
	}

	public void SetFailedEventType(int failedEventType) {
		m_failedEventType = failedEventType;
	}
}
