/*
 * Holds the reply to a profile picture upload: the MD5 of the uploaded picture and the code of the
 * profile. The buffer constructor reads V1 and then V2. The Parcel constructor and
 * Serialize(Parcel) carry the header, then the MD5, then the code. Like the request, it passes
 * true to the superclass and is never a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateGSProfilePic_R extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_uploadedProfilePicMd5;
    private String m_sBCode;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public CApiUpdateGSProfilePic_R() {
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R, true);
        SetDataBaseEvent(false);
    }

    public CApiUpdateGSProfilePic_R(CApiBufferInterface buff) throws RenleNixException {
        // No RequestId is read and the buffer is not passed to super; only V1 and V2 are read, and
        // a RenleNixException from either aborts construction.
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R, true);
        SetDataBaseEvent(false);
        m_uploadedProfilePicMd5 = buff.ReadString("V1");
        m_sBCode = buff.ReadString("V2");
    }

    public CApiUpdateGSProfilePic_R(Parcel in) {
        super(in);
        SetDataBaseEvent(false);

        // Read in the order Serialize writes them, after super(in): the MD5 first, then the code.
        m_uploadedProfilePicMd5 = in.readString();
        m_sBCode = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R";
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        out.writeString(m_uploadedProfilePicMd5);
        out.writeString(m_sBCode);
    }

    ///////////////////////////////////////////////////////////////////////
    //  Get/Set
    ///////////////////////////////////////////////////////////////////////
    public String GetUploadedProfilePicMd5(){
        // Null for an event built with the empty constructor, until SetUploadedProfilePicMd5 is
        // called.
        return m_uploadedProfilePicMd5;
    }

    public void SetUploadedProfilePicMd5(String uploadedProfilePicMd5){
        m_uploadedProfilePicMd5 = uploadedProfilePicMd5;
    }

    public String GetSBCode(){
        return m_sBCode;
    }

    public void SetSBCode(String sBCode){
        m_sBCode = sBCode;
    }
}
