/*
 * Holds the reply to a watch-message request and builds on GenericResultRsp. From a web buffer it
 * takes a request id and the message id. Through a Parcel it carries the header and the message
 * id.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiWatchMessage_R extends GenericResultRsp {

	private String m_sBMessageId;

	public CApiWatchMessage_R() {
		super(CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE_R, false);
                SetDataBaseEvent(false);
	}
        
        /**
         * RequestId is read and stored first, then V1. Both reads are required, so a missing key
         * throws RenleNixException and construction fails.
         */
        public CApiWatchMessage_R(CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		SetDataBaseEvent(false);
		m_sBMessageId =buffer.ReadString("V1");
        }

	public CApiWatchMessage_R( Parcel buffer) {
		super(buffer);
		SetDataBaseEvent(false);
		m_sBMessageId = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_WATCH_MESSAGE_R";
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
