/*
 * Builds an outgoing command that stops watching a message identified by an id string, to be sent
 * to the unWatchSBMessage web service path. It is never a database event. Serialize(buff) writes
 * the header and then the id under the key SBMessageId, and returns the result of Flush. The
 * Parcel constructor reads the header and the id back in the order Serialize(Parcel) writes them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUnwatchMessage extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_sBMessageId;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    ///Constructor
    ////////////////////////////////////////////////////////////////////////
    public CApiUnwatchMessage() {
        super(CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE, false);
        // Set after super in every constructor, so the flag is false however the event is made.
        SetDataBaseEvent(false);
    }

    public CApiUnwatchMessage(String SBMessageId) {
        super(CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE, false);
        SetDataBaseEvent(false);
        this.m_sBMessageId = SBMessageId;
    }

    public CApiUnwatchMessage(Parcel in) {
        super(in);
        SetDataBaseEvent(false);

        // Read after super(in), because the id follows the header in the parcel.
        m_sBMessageId = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UNWATCH_MESSAGE";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/unWatchSBMessage.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buff) throws RenleNixException {
        this.SerializeHeader(buff);
        // The header must already be in the buffer when the id is added under SBMessageId; Flush's
        // result is then returned as the call's result.
        buff.Write("SBMessageId", m_sBMessageId);

        return buff.Flush();
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        out.writeString(m_sBMessageId);
    }

    ////////////////////////////////////////////////////////////////////////
    // Get/Set
    ////////////////////////////////////////////////////////////////////////
    public String GetSBMessageId(){
        return m_sBMessageId;
    }

    public void SetSBMessageId( String SBMessageId){
        m_sBMessageId = SBMessageId;
    }
}
