/*
 * Builds the change-email command, holding a new address, a password digest string and a language
 * code. The buffer constructor and Serialize(CApiBufferInterface) use the same key constants, so
 * reading and writing stay in step. The Parcel constructor and Serialize(Parcel) likewise share
 * one field order after the header. GetWebServiceUrl gives the command path.
 */
package com.renlenix.api.events;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiChangeEmail extends CApiEvent
{
    /**
     * Keys shared by the buffer read and the buffer write; renaming one changes both sides at
     * once.
     */
    private static final String FIELD_NEW_EMAIL = "newEmail";
    private static final String FIELD_PASSWORD_MD5 = "passwordMD5";
    private static final String FIELD_LANGUAGE = "language";
    private static final String FIELD_REQUEST_ID = "RequestId";

    private String m_strNewEmail;
    private String m_strPasswordMD5;
    private String m_strLanguage;

    public CApiChangeEmail(String newEmail, String passwordMD5, String language)
    {
        super(CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL, false);
        m_strNewEmail = newEmail;
        m_strPasswordMD5 = passwordMD5;
        m_strLanguage = language;
    }

    /**
     * Reads the header through super, then the three strings in the order Serialize(Parcel) writes
     * them.
     */
    public CApiChangeEmail(android.os.Parcel buffer)
    {
        super(buffer);
        m_strNewEmail = buffer.readString();
        m_strPasswordMD5 = buffer.readString();
        m_strLanguage = buffer.readString();
    }

    /**
     * Reads RequestId and then the three fields. Serialize(CApiBufferInterface) writes only the
     * header and the three fields, so RequestId reaches a buffer only through SerializeHeader.
     */
    public CApiChangeEmail(CApiBufferInterface buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL, false);
        SetRequestId(buffer.ReadInt(FIELD_REQUEST_ID));
        m_strNewEmail = buffer.ReadString(FIELD_NEW_EMAIL);
        m_strPasswordMD5 = buffer.ReadString(FIELD_PASSWORD_MD5);
        m_strLanguage = buffer.ReadString(FIELD_LANGUAGE);
    }

    @Override
    public void Serialize(android.os.Parcel out, int flag)
    {
        SerializeHeader(out, flag);
        out.writeString(m_strNewEmail);
        out.writeString(m_strPasswordMD5);
        out.writeString(m_strLanguage);
    }

    /**
     * Writes the header first, then the three fields, and returns whatever Flush reports.
     */
    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException
    {
        SerializeHeader(buffer);
        buffer.Write(FIELD_NEW_EMAIL, m_strNewEmail);
        buffer.Write(FIELD_PASSWORD_MD5, m_strPasswordMD5);
        buffer.Write(FIELD_LANGUAGE, m_strLanguage);
        return buffer.Flush();
    }

    @Override
    public String GetStrEventType() {return "API_EVENT_TYPE_CHANGE_EMAIL";}

    @Override
    public String GetWebServiceUrl() throws RenleNixException   {return "/commands/changeEmail.php";}





    public String getNewEmail()
    {
        return m_strNewEmail;
    }
    public void setNewEmail(String newEmail)
    {
        this.m_strNewEmail = newEmail;
    }




    public String getPasswordMD5()
    {
        return m_strPasswordMD5;
    }
    public void setPasswordMD5(String passwordMD5)
    {
        this.m_strPasswordMD5 = passwordMD5;
    }




    public String getLanguage()
    {
        return m_strLanguage;
    }
    public void setLanguage(String language)
    {
        this.m_strLanguage = language;
    }

}
