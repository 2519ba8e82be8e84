package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_SESSION_KEY</h1>
* API_EVENT_TYPE_GET_SESSION_KEY
*
*/
@SuppressWarnings("serial")
public class CApiGetSessionKey extends CApiEvent
{

    /**
     * Unlike most events here, no constructor calls SetDataBaseEvent, so this event keeps whatever
     * the base class sets.
     */
    private String m_userEmail;

	private String m_cryptoCaps;

    /**
     *  CApiGetSessionKey
     */
    public CApiGetSessionKey()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY, false);    
    }

    /**
     * CApiGetSessionKey
     * @param UserEmail -
     * @param CryptoCaps -
     */
    public CApiGetSessionKey(String UserEmail, String CryptoCaps)
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY, false);

        m_userEmail = UserEmail;
    
        m_cryptoCaps = CryptoCaps;
    
    }

    /**
     *  CApiGetSessionKey
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetSessionKey(Parcel Buffer)
    {
        super(Buffer);
    
        // Email comes first, then crypto caps, matching the write order in Serialize(Parcel, int).
        // A swap would exchange the two strings silently.
        m_userEmail = Buffer.readString();

        m_cryptoCaps = Buffer.readString();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_SESSION_KEY";
    }

    /**
     * Serialize to the CApiBufferInterface Buffer
     * @param Buffer Buffer
     * @see CApiBufferInterface
     * @exception RenleNixException RenleNixException
     */
    public int Serialize(CApiBufferInterface Buffer) throws RenleNixException
    {
    
        SerializeHeader(Buffer);

        // Both strings follow the header under the keys userEmail and cryptoCaps.
        Buffer.Write("userEmail", m_userEmail);

        Buffer.Write("cryptoCaps", m_cryptoCaps);

        return Buffer.Flush();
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

        Buffer.writeString(m_userEmail);

        Buffer.writeString(m_cryptoCaps);
    }

    /**
     * GetUserEmail
     * @return String
     */
    public String GetUserEmail()
    {
        return m_userEmail;
    }

    /**
     * SetUserEmail
     * @param userEmail -
     */
    public void SetUserEmail(String userEmail)
    {
        this.m_userEmail = userEmail;
    }

    /**
     * GetCryptoCaps
     * @return String
     */
    public String GetCryptoCaps()
    {
        return m_cryptoCaps;
    }

    /**
     * SetCryptoCaps
     * @param cryptoCaps -
     */
    public void SetCryptoCaps(String cryptoCaps)
    {
        this.m_cryptoCaps = cryptoCaps;
    }

}
