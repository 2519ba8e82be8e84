/*
 * Holds the reply to an unfollow-app request: a request id and the app code it refers to. The
 * buffer constructor reads RequestId and then V1. The Parcel constructor and Serialize(Parcel)
 * carry the header and then the code in matching order. Every constructor marks the reply as not a
 * database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUnfollowApp_R extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_appSBCode;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public CApiUnfollowApp_R() {
        super(CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R, false);
        SetDataBaseEvent(false);
    }

    public CApiUnfollowApp_R(CApiBufferInterface buff) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R, false);

        // The buffer is not passed to super here. RequestId is read into the event first and V1
        // after it, and a RenleNixException from either read aborts construction.
        SetRequestId(buff.ReadInt("RequestId"));
        SetDataBaseEvent(false);

        m_appSBCode = buff.ReadString("V1");

    }

    public CApiUnfollowApp_R(Parcel in) {
        super(in);

        SetDataBaseEvent(false);

        // Must follow super(in), because Serialize writes the header before the code.
        m_appSBCode = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UNFOLLOW_APP_R";
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        out.writeString(m_appSBCode);
    }

    ///////////////////////////////////////////////////////////////////////
    //  Get/Set
    ///////////////////////////////////////////////////////////////////////
    public String GetappSBCode(){
        return m_appSBCode;
    }

    public void SetappSBCode(String appSBCode){
        m_appSBCode = appSBCode;
    }
}
