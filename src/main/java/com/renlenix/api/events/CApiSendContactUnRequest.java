/*
 * Builds a request that carries one SBCode. It is written after the header both to a
 * CApiBufferInterface, for the path from GetWebServiceUrl, and to a Parcel, which the Parcel
 * constructor reads back.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSendContactUnRequest extends CApiEvent {

    private String m_sBCode;

    /**
     * Leaves SBCode null until SetSBCode is called.
     */
    public CApiSendContactUnRequest() {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST, false);
    }

    public CApiSendContactUnRequest(String SBCode) {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST, false);
        m_sBCode = SBCode;
    }

    public CApiSendContactUnRequest(Parcel buffer) {
        super(buffer);
        m_sBCode = buffer.readString();
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/sendContactUnrequest.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
        // Header first, then the single SBCode value; the int returned is what Flush returns.
        SerializeHeader(buffer);
        buffer.Write("SBCode", m_sBCode);
        return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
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
