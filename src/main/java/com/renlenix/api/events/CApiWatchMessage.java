/*
 * Asks the web service to watch one message, identified by its id, and can carry that id through a
 * Parcel. All three constructors pass false to the superclass and call SetDataBaseEvent(false).
 * Only the message id follows the header, both in the web request and in the Parcel.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiWatchMessage extends CApiEvent {

	private String m_sBMessageId;

	public CApiWatchMessage() {
		super(CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE, false);
                SetDataBaseEvent(false);
	}

	public CApiWatchMessage(String SBMessageId) {
		super(CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE, false);
		SetDataBaseEvent(false);
		m_sBMessageId = SBMessageId;
	}

        public CApiWatchMessage( Parcel buffer) {
            super(buffer);
            SetDataBaseEvent(false);
            m_sBMessageId = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_WATCH_MESSAGE";
     	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/watchSBMessage.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
		SerializeHeader(buffer);
		buffer.Write("SBMessageId", m_sBMessageId);
		return buffer.Flush();
        }

	@Override
	public void Serialize( Parcel buffer, int flags) {
	
		// The Parcel order (header, then id) matches the Parcel constructor.
		SerializeHeader(buffer, flags);
		buffer.writeString(m_sBMessageId);
	}

	public String GetSBMessageId() {
		return m_sBMessageId;
	}

	public void SetSBMessageId(String sBMessageId) {
		m_sBMessageId = sBMessageId;
	}
}
