package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_SESSION_KEY_R</h1>
* API_EVENT_TYPE_GET_SESSION_KEY_R
*
*/
@SuppressWarnings("serial")
public class CApiGetSessionKey_R extends CApiEvent
{
     
    private String m_crypSeq;

    /**
     *  CApiGetSessionKey_R
     */
    public CApiGetSessionKey_R()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY_R, false);    
    }

    /**
     *  CApiGetSessionKey_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetSessionKey_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        // This constructor hands the buffer to the base class instead of reading RequestId here.
        // V1 is read after whatever the base constructor consumes.
        super(CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY_R, Buffer);
    
        m_crypSeq = Buffer.ReadString("V1");
    }

    /**
     *  CApiGetSessionKey_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetSessionKey_R(Parcel Buffer)
    {
        super(Buffer);

        // m_crypSeq is the only payload, and it follows the header in Serialize(Parcel, int).
        m_crypSeq = Buffer.readString();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_SESSION_KEY_R";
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

        Buffer.writeString(m_crypSeq);
    }

    /**
     * GetCrypSeq
     * @return String
     */
    public String GetCrypSeq()
    {
        return m_crypSeq;
    }

    /**
     * SetCrypSeq
     * @param crypSeq -
     */
    public void SetCrypSeq(String crypSeq)
    {
        this.m_crypSeq = crypSeq;
    }

}
