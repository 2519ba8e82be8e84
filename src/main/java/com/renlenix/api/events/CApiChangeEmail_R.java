/*
 * Response to the change-email command, holding the email address read from V1 together with the
 * request id. It is marked as a database event and travels through a Parcel as the header followed
 * by the address.
 */
package com.renlenix.api.events;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiChangeEmail_R extends CApiEvent
{
    private static final String FIELD_REQUESTED_EMAIL = "V1";
    private static final String FIELD_REQUEST_ID = "RequestId";

    private String m_strRequestedEmail;

    public CApiChangeEmail_R(CApiBufferInterface buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL_R, false);
        // Both constructors mark this response as a database event before reading anything.
        SetDataBaseEvent(true);
        SetRequestId(buffer.ReadInt(FIELD_REQUEST_ID));
        m_strRequestedEmail = buffer.ReadString(FIELD_REQUESTED_EMAIL);

    }

    public CApiChangeEmail_R(android.os.Parcel buffer)
    {
        super(buffer);
        SetDataBaseEvent(true);
        // Read after the header, in the same order Serialize(Parcel) writes it.
        m_strRequestedEmail = buffer.readString();
    }

    @Override
    public void Serialize(android.os.Parcel out, int flag)
    {
        SerializeHeader(out, flag);
        out.writeString(m_strRequestedEmail);
    }

    @Override
    public String GetStrEventType() { return "API_EVENT_TYPE_CHANGE_EMAIL_R";}

    public String getRequestedEmail()
    {
        return m_strRequestedEmail;
    }
}
