/*
 * Holds the reply to a contact un-request: a single SBCode, read under V1 after RequestId, or
 * carried through a Parcel after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendContactUnRequest_R extends CApiEvent {

    private String m_sBCode;

    public CApiSendContactUnRequest_R() {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R, false);
    }

    public CApiSendContactUnRequest_R(CApiBufferInterface buffer) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R, false);
        SetRequestId(buffer.ReadInt("RequestId"));
        // Only V1 carries payload; the request id comes from the separate RequestId key read just
        // above.
        m_sBCode = buffer.ReadString("V1");
    }

    public CApiSendContactUnRequest_R(Parcel buffer) {
        super(buffer);
        m_sBCode = buffer.readString();
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R";
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        // Header, then SBCode, matching the Parcel constructor's super(buffer) followed by
        // readString().
        SerializeHeader(buffer, nFlag);
        buffer.writeString(m_sBCode);
    }

    public String GetSBCode() {
        return m_sBCode;
    }

    public void SetSBCode(String sBCode) {
        m_sBCode = sBCode;
    }
}
