/*
 * Request that sends five user-setting strings to the setUserSettings path and round-trips them
 * through an Android Parcel. Serialize(CApiBufferInterface) writes the superclass header, then
 * each field under its own key. Serialize(Parcel) and the Parcel constructor instead rely on a
 * fixed position order. The values are opaque strings: nothing here parses, validates or checks
 * them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetUserSettings extends CApiEvent {
    /**
     * Any of these five fields may be null. No constructor or setter checks them, and
     * Parcel.writeString accepts null while readString gives it back as null.
     */
    private String      m_userMiscSettings;
    private String      m_userSBCodeSettings;
    private String      m_userGeneralSetting;
    private String      m_minimumRating;
    private String      m_userListContactsSetting;

    public CApiSetUserSettings(){
        super(CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS,false);
    }

    public CApiSetUserSettings(String userMiscSettings, String userSBCodeSettings, String userGeneralSetting,String minimumRating, String userListContactsSetting){
        super(CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS,false);
        m_userMiscSettings      = userMiscSettings;
        m_userSBCodeSettings    = userSBCodeSettings;
        m_userGeneralSetting    = userGeneralSetting;
        m_minimumRating         = minimumRating;
        m_userListContactsSetting   = userListContactsSetting;
    }

    /**
     * The strings are read in the same order Serialize(Parcel) writes them, right after the header
     * consumed by super(buffer). Reordering only one side would shift every value into the wrong
     * field without raising an error.
     */
    public CApiSetUserSettings(Parcel buffer){
        super(buffer);
        m_userMiscSettings          = buffer.readString();
        m_userSBCodeSettings        = buffer.readString();
        m_userGeneralSetting        = buffer.readString();
        m_minimumRating             = buffer.readString();
        m_userListContactsSetting   = buffer.readString();
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SET_USER_SETTINGS";
    }

    @Override
    public String GetWebServiceUrl(){
        return "/commands/setUserSettings.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException  {
        SerializeHeader(buffer);
        // These key names are what ends up in the outgoing request, so renaming a key changes the
        // request that is sent, not just local code.
        buffer.Write("userMiscSettings",m_userMiscSettings);
        buffer.Write("userSBCodeSettings",m_userSBCodeSettings);
        buffer.Write("userGeneralSetting",m_userGeneralSetting);
        buffer.Write("minimumRating",m_minimumRating);
        buffer.Write("userListContactsSetting",m_userListContactsSetting);
    // The int returned is whatever Flush reports for the buffer just written. This method adds no
    // meaning of its own to it.
    return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
        buffer.writeString(m_userMiscSettings);
        buffer.writeString(m_userSBCodeSettings);
        buffer.writeString(m_userGeneralSetting);
        buffer.writeString(m_minimumRating);
        buffer.writeString(m_userListContactsSetting);
    }

    public String GetuserMiscSettings(){
        return m_userMiscSettings;
    }

    public void SetuserMiscSettings(String userMiscSettings){
        m_userMiscSettings = userMiscSettings;
    }

    public String GetuserSBCodeSettings(){
        return m_userSBCodeSettings;
    }

    public void SetuserSBCodeSettings(String userSBCodeSettings){
        m_userSBCodeSettings = userSBCodeSettings;
    }

    public String GetuserGeneralSetting(){
        return m_userGeneralSetting;
    }

    public void SetuserGeneralSetting(String userGeneralSetting){
        m_userGeneralSetting = userGeneralSetting;
    }

    public String GetminimumRating(){
        return m_minimumRating;
    }

    public void SetminimumRating(String minimumRating){
        m_minimumRating = minimumRating;
    }

    public String GetUserListContactsSetting(){
        return m_userListContactsSetting;
    }

    public void SetUserListContactsSetting(String userListContactsSetting){
        m_userListContactsSetting = userListContactsSetting;
    }

}
