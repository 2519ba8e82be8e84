/*
 * Represents a ping sent from one user to another, carrying the sender code, a ping date string
 * and a unique id. It can be built from a web buffer, from arguments or from a Parcel. In the web
 * buffer, V1 and V2 are required and V3 may be absent. The notification date reported to callers
 * is the ping date string parsed as a long. In the Parcel, the three strings are written and read
 * in the order sender, date, id.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUserToUserPing extends CApiEvent {

	private String m_fromSBCode;
	private String m_pingDate;
	private String m_uniqueId;

	public CApiUserToUserPing() {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING, false);
	}
        
        /**
         * A missing V1 or V2 makes the constructor throw. If V3 is missing, the exception is
         * caught and m_uniqueId stays null.
         */
        public CApiUserToUserPing( CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING, buffer);
		m_fromSBCode = buffer.ReadString("V1");
		m_pingDate = buffer.ReadString("V2");
                try {
                m_uniqueId = buffer.ReadString("V3");
                } catch (RenleNixException ex) {}
        }

	public CApiUserToUserPing(String fromSBCode, String PingDate, String UniqueId) {
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING, false);
		m_fromSBCode = fromSBCode;
		m_pingDate = PingDate;
                m_uniqueId = UniqueId;
	}

	public CApiUserToUserPing( Parcel buffer) {
		super(buffer);
		m_fromSBCode = buffer.readString();
		m_pingDate = buffer.readString();
                m_uniqueId = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING";
	}
        
        /**
         * Parses the stored date string as a decimal long, so "12345" yields 12345L. A null or
         * non-numeric string makes Long.valueOf throw NumberFormatException.
         */
        @Override
	public long GetNotificationDate() {
		return Long.valueOf(GetPingDate());
	}

	@Override
	public void Serialize( Parcel buffer, int flags) {
	
		// Order here (sender, date, id) must match the Parcel constructor.
		SerializeHeader(buffer, flags);
		buffer.writeString(m_fromSBCode);
		buffer.writeString(m_pingDate);
                buffer.writeString(m_uniqueId);
	}

	public String GetfromSBCode() {
		return m_fromSBCode;
	}

	public void SetfromSBCode(String fromSBCode) {
		m_fromSBCode = fromSBCode;
	}

	public String GetPingDate() {
		return m_pingDate;
	}

	public void SetPingDate(String pingDate) {
		m_pingDate = pingDate;
	}
        
        public String GetUniqueId() {
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId) {
		m_uniqueId = uniqueId;
	}
}
