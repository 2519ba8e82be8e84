package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_USER_SETTINGS_R</h1>
* API_EVENT_TYPE_GET_USER_SETTINGS_R
*
*/
@SuppressWarnings("serial")
public class CApiGetUserSettings_R extends CApiEvent
{
     
    /**
     * All five settings are strings. m_userSBCodeSettings may stay null because V5 is optional in
     * the response.
     */
    private String m_userMiscSettings;

	private String m_userListContactsSetting;

	private String m_userGeneralSettings;

	private String m_minimumRating;

	private String m_userSBCodeSettings;

    /**
     *  CApiGetUserSettings_R
     */
    public CApiGetUserSettings_R()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R, false);
        
        SetDataBaseEvent(false);
    }

    /**
     *  CApiGetUserSettings_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetUserSettings_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R, false);
        
        // V1 to V4 are required. A RenleNixException from any of them propagates and ends
        // construction, while only V5 is caught below.
        SetRequestId(Buffer.ReadInt("RequestId"));
    
        SetDataBaseEvent(false);

        m_userMiscSettings = Buffer.ReadString("V1");

        m_userListContactsSetting = Buffer.ReadString("V2");

        m_userGeneralSettings = Buffer.ReadString("V3");

        m_minimumRating = Buffer.ReadString("V4");

        // V5 is optional; a missing value leaves the field unset
        try { m_userSBCodeSettings = Buffer.ReadString("V5"); }catch (RenleNixException ex) {}
    }

    /**
     *  CApiGetUserSettings_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetUserSettings_R(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);

        m_userMiscSettings = Buffer.readString();

        m_userListContactsSetting = Buffer.readString();

        m_userGeneralSettings = Buffer.readString();

        m_minimumRating = Buffer.readString();

        // This is always read, even when V5 was absent. Parcel writeString and readString carry a
        // null string through unchanged, so the slot count stays fixed.
        m_userSBCodeSettings = Buffer.readString();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_USER_SETTINGS_R";
    }

    /**
     *  Serialize to the Parcel Buffer
     *  @param Buffer Buffer
     *  @param Flags Flags
     *  @see Parcel
     */
    public void Serialize(Parcel Buffer, int Flags)
    {
        SerializeHeader(Buffer, Flags);

        // The field order must match the Parcel constructor, with the optional SB code setting
        // last.
        Buffer.writeString(m_userMiscSettings);

        Buffer.writeString(m_userListContactsSetting);

        Buffer.writeString(m_userGeneralSettings);

        Buffer.writeString(m_minimumRating);

        Buffer.writeString(m_userSBCodeSettings);
    }

    /**
     * GetuserMiscSettings
     * @return String
     */
    public String GetuserMiscSettings()
    {
        return m_userMiscSettings;
    }

    /**
     * SetuserMiscSettings
     * @param userMiscSettings -
     */
    public void SetuserMiscSettings(String userMiscSettings)
    {
        this.m_userMiscSettings = userMiscSettings;
    }

    /**
     * GetuserListContactsSetting
     * @return String
     */
    public String GetuserListContactsSetting()
    {
        return m_userListContactsSetting;
    }

    /**
     * SetuserListContactsSetting
     * @param userListContactsSetting -
     */
    public void SetuserListContactsSetting(String userListContactsSetting)
    {
        this.m_userListContactsSetting = userListContactsSetting;
    }

    /**
     * GetuserGeneralSettings
     * @return String
     */
    public String GetuserGeneralSettings()
    {
        return m_userGeneralSettings;
    }

    /**
     * SetuserGeneralSettings
     * @param userGeneralSettings -
     */
    public void SetuserGeneralSettings(String userGeneralSettings)
    {
        this.m_userGeneralSettings = userGeneralSettings;
    }

    /**
     * GetminimumRating
     * @return String
     */
    public String GetminimumRating()
    {
        return m_minimumRating;
    }

    /**
     * SetminimumRating
     * @param minimumRating -
     */
    public void SetminimumRating(String minimumRating)
    {
        this.m_minimumRating = minimumRating;
    }

    /**
     * GetuserSBCodeSettings
     * @return String
     */
    public String GetuserSBCodeSettings()
    {
        // May return null when the response lacked V5.
        return m_userSBCodeSettings;
    }

    /**
     * SetuserSBCodeSettings
     * @param userSBCodeSettings -
     */
    public void SetuserSBCodeSettings(String userSBCodeSettings)
    {
        this.m_userSBCodeSettings = userSBCodeSettings;
    }

}
