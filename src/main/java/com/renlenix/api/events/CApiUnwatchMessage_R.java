/*
 * Holds the reply to an unwatch-message request, built on GenericResultRsp, with the message id it
 * refers to. The buffer constructor reads RequestId and then V1. The Parcel constructor and
 * Serialize(Parcel) carry the header and the id in matching order, and every constructor marks the
 * reply as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiUnwatchMessage_R extends GenericResultRsp {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_sBMessageId;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public CApiUnwatchMessage_R() {
        // The empty form leaves the message id null until SetSBMessageId is called.
        super(CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE_R, false);
        SetDataBaseEvent(false);
    }

    public CApiUnwatchMessage_R(CApiBufferInterface buff) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE_R, false);

        // RequestId is read before V1, and a RenleNixException from either read stops
        // construction.
        SetRequestId(buff.ReadInt("RequestId"));
        SetDataBaseEvent(false);

        m_sBMessageId = buff.ReadString("V1");

    }

    public CApiUnwatchMessage_R(Parcel in) {
        super(in);

        SetDataBaseEvent(false);

        // Must stay after super(in) to match Serialize, which writes the header before the id.
        m_sBMessageId = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UNWATCH_MESSAGE_R";
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        out.writeString(m_sBMessageId);
    }

    ///////////////////////////////////////////////////////////////////////
    //  Get/Set
    ///////////////////////////////////////////////////////////////////////
    public String GetSBMessageId(){
        return m_sBMessageId;
    }

    public void SetSBMessageId(String sBMessageId){
        m_sBMessageId = sBMessageId;
    }
}
