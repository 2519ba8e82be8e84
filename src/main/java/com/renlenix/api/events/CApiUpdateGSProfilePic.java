/*
 * Builds an outgoing upload of profile pictures for the profile with a given code: a normal and an
 * XL image as byte arrays, an MD5 string and the code. It passes true, not false, to the
 * superclass and is never a database event. Serialize(buff) sets up the buffer with the
 * updateGSProfilePic path, writes the PHP header and then the two images and the code. The Parcel
 * pair stores each image as a length followed by its bytes.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateGSProfilePic extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private byte [] m_profilePic;
    private byte [] m_profilePicXL;
    private String m_profilePicMd5;
    private String m_sBCode;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    ///Constructor
    ////////////////////////////////////////////////////////////////////////
    public CApiUpdateGSProfilePic() {
        // Both constructors pass true to the superclass, where the plain commands in this package
        // pass false.
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC, true);
        SetDataBaseEvent(false);
    }

    public CApiUpdateGSProfilePic(byte [] ProfilePic,
                                  byte [] profilePicXL,
                                  String ProfilePicMd5,
                                  String SBCode) {
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC, true);
        SetDataBaseEvent(false);
        this.m_profilePic = ProfilePic;
        this.m_profilePicXL = profilePicXL;
        this.m_profilePicMd5 = ProfilePicMd5;
        this.m_sBCode = SBCode;
    }

    public CApiUpdateGSProfilePic(Parcel in) {
        super(in);
        SetDataBaseEvent(false);

        // The length written by Serialize is read first to size the array that readByteArray then
        // fills; the normal image comes before the XL image.
        int ProfilePicAuxVar = in.readInt();
        m_profilePic = new byte[ProfilePicAuxVar];
        in.readByteArray(m_profilePic);
        int profilePicXLAuxVar = in.readInt();
        m_profilePicXL = new byte[profilePicXLAuxVar];
        in.readByteArray(m_profilePicXL);
        m_profilePicMd5 = in.readString();
        m_sBCode = in.readString();
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/updateGSProfilePic.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buff) throws RenleNixException {
        // Init gets the same path that GetWebServiceUrl returns, and SerializePhpHeader is used
        // here in place of SerializeHeader, before the images are written.
        buff.Init("/commands/updateGSProfilePic.php");
        this.SerializePhpHeader(buff);
        buff.Write("profilePic", m_profilePic);
        buff.Write("profilePicXL", m_profilePicXL);
        buff.Write("SBCode", m_sBCode);

        return buff.Flush();
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        // Precondition: both image arrays must be non-null, because their length is read before
        // their bytes are written; a null array throws NullPointerException.
        out.writeInt(m_profilePic.length);
        out.writeByteArray(m_profilePic);
        out.writeInt(m_profilePicXL.length);
        out.writeByteArray(m_profilePicXL);
        out.writeString(m_profilePicMd5);
        out.writeString(m_sBCode);
    }

    ////////////////////////////////////////////////////////////////////////
    // Get/Set
    ////////////////////////////////////////////////////////////////////////
    public byte [] GetProfilePic(){
        // Returns the array itself, so changing its bytes changes what will be sent.
        return m_profilePic;
    }

    public void SetProfilePic( byte [] ProfilePic){
        m_profilePic = ProfilePic;
    }

    public byte [] GetprofilePicXL(){
        return m_profilePicXL;
    }

    public void SetprofilePicXL( byte [] profilePicXL){
        m_profilePicXL = profilePicXL;
    }

    public String GetProfilePicMd5(){
        return m_profilePicMd5;
    }

    public void SetProfilePicMd5( String ProfilePicMd5){
        m_profilePicMd5 = ProfilePicMd5;
    }

    public String GetSBCode(){
        return m_sBCode;
    }

    public void SetSBCode( String SBCode){
        m_sBCode = SBCode;
    }
}
