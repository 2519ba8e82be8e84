/*
 * Carries a notification that a code, held as one string, has been unblocked. It can be built
 * empty, from a code, from a buffer that holds the code under V1, or from an Android Parcel.
 * Serialize writes the header and then the code, the same order in which the Parcel constructor
 * reads them back.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUnblockedNotification extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_sBCode;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public CApiUnblockedNotification() {
        // Passes the unblocked-notification event type and false to the superclass, and leaves the
        // code null until SetSBCode is called.
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION, false);
    }

    public CApiUnblockedNotification(String SBCode) {
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION, false);
        this.m_sBCode = SBCode;
    }

    public CApiUnblockedNotification(CApiBufferInterface buff) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION, buff);

        // V1 is read only after the superclass constructor has received the buffer; if ReadString
        // throws RenleNixException, no object is built.
        m_sBCode = buff.ReadString("V1");

    }

    public CApiUnblockedNotification(Parcel in) {
        super(in);

        // Parcel values come back in the order they were written, so the code must be read after
        // super(in) has taken the header.
        m_sBCode = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION";
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        // Writes the header first so the Parcel constructor can hand the same parcel to super(in)
        // before it reads this string.
        out.writeString(m_sBCode);
    }

    ///////////////////////////////////////////////////////////////////////
    //  Get/Set
    ///////////////////////////////////////////////////////////////////////
    public String GetSBCode(){
        return m_sBCode;
    }

    public void SetSBCode(String sBCode){
        m_sBCode = sBCode;
    }
}
