/*
 * Builds an outgoing command that stops following an app identified by a code, to be sent to the
 * unfollowApp web service path. Every constructor marks it as not a database event.
 * Serialize(buff) writes the header and then the code under the key appSBCode, and returns the
 * result of Flush. The Parcel constructor and Serialize(Parcel) carry the header and then the code
 * in one fixed order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUnfollowApp extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_appSBCode;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    ///Constructor
    ////////////////////////////////////////////////////////////////////////
    public CApiUnfollowApp() {
        super(CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP, false);
        // Called after super in each of the three constructors, so the flag ends up false however
        // the object is built, including from a parcel.
        SetDataBaseEvent(false);
    }

    public CApiUnfollowApp(String appSBCode) {
        super(CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP, false);
        SetDataBaseEvent(false);
        this.m_appSBCode = appSBCode;
    }

    public CApiUnfollowApp(Parcel in) {
        super(in);
        SetDataBaseEvent(false);

        // Read after super(in) to match Serialize(Parcel), which writes the header before the
        // code.
        m_appSBCode = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UNFOLLOW_APP";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/unfollowApp.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buff) throws RenleNixException {
        // The header goes into the buffer before appSBCode, and the int returned is whatever Flush
        // reports.
        this.SerializeHeader(buff);
        buff.Write("appSBCode", m_appSBCode);

        return buff.Flush();
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        out.writeString(m_appSBCode);
    }

    ////////////////////////////////////////////////////////////////////////
    // Get/Set
    ////////////////////////////////////////////////////////////////////////
    public String GetappSBCode(){
        return m_appSBCode;
    }

    public void SetappSBCode( String appSBCode){
        m_appSBCode = appSBCode;
    }
}
