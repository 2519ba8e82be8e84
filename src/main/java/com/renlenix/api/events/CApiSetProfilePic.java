/*
 * Builds the outgoing request that uploads a profile picture as raw bytes, and moves it to and
 * from an Android Parcel. Serialize(CApiBufferInterface) first points the buffer at the
 * updateProfilePic path, then writes the PHP-style header and the byte array under the key
 * profilePic. The Parcel constructor must read exactly what Serialize(Parcel) writes: the
 * superclass header, an int length, then the bytes.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetProfilePic extends CApiEvent {
    private byte[] m_profilePic;

    public CApiSetProfilePic(){
        super(CApiEventTypes.API_EVENT_TYPE_SET_PROFILE_PIC,true);
    }

    public CApiSetProfilePic(byte[] ProfilePic){
        super(CApiEventTypes.API_EVENT_TYPE_SET_PROFILE_PIC,true);
        m_profilePic = ProfilePic;
    }

    public CApiSetProfilePic(Parcel buffer){
        super(buffer);
		int length = buffer.readInt();
        m_profilePic = new byte[length];
        buffer.readByteArray(m_profilePic);
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SET_PROFILE_PIC";
    }

    @Override
    public String GetWebServiceUrl(){
        return "/commands/updateProfilePic.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
        // This path is a separate literal copy of GetWebServiceUrl's value, so a change to one
        // must also be made in the other.
        buffer.Init("/commands/updateProfilePic.php");
        SerializePhpHeader(buffer);
        buffer.Write("profilePic",m_profilePic);
        return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
		// The length goes first so the Parcel constructor can allocate an array of that size
		// before readByteArray fills it. m_profilePic must be non-null here, because its length is
		// read.
		buffer.writeInt(m_profilePic.length);
        buffer.writeByteArray(m_profilePic);
    }

    public byte[] GetProfilePic(){
        return m_profilePic;
    }

    public void SetProfilePic(byte[] profilePic){
        m_profilePic = profilePic;
    }
}
