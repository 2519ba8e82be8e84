/*
 * Holds the reply to a contact request: a contactsDone flag and an SBCode. They are read from a
 * CApiBufferInterface under RequestId, V1 and V2, or carried through a Parcel in the same field
 * order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendContactRequest_R extends CApiEvent {

    private boolean m_contactsDone;
    private String m_sBCode;

    public CApiSendContactRequest_R() {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST_R, false);
    }

    public CApiSendContactRequest_R(CApiBufferInterface buffer) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST_R, false);
        SetRequestId(buffer.ReadInt("RequestId"));
        m_contactsDone = buffer.ReadBool("V1");
        m_sBCode = buffer.ReadString("V2");
    }

    public CApiSendContactRequest_R(Parcel buffer) {
        super(buffer);
        // The flag travels as one byte, 1 for true and 0 for false. Any other byte value reads
        // back as false.
        m_contactsDone = buffer.readByte() == 1;
        m_sBCode = buffer.readString();
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEND_CONTACT_REQUEST_R";
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        SerializeHeader(buffer, nFlag);
        // Written as a byte so that it matches the readByte() == 1 test in the Parcel constructor.
        buffer.writeByte((byte) (m_contactsDone ? 1 : 0));
        buffer.writeString(m_sBCode);
    }

    public boolean GetContactsDone() {
        return m_contactsDone;
    }

    public void SetContactsDone(boolean contactsDone) {
        m_contactsDone = contactsDone;
    }

    public String GetSBCode() {
        return m_sBCode;
    }

    public void SetSBCode(String sBCode) {
        m_sBCode = sBCode;
    }
}
