package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_USER_CONTACTS</h1>
* API_EVENT_TYPE_GET_USER_CONTACTS
*
*/
@SuppressWarnings("serial")
public class CApiGetUserContacts extends CApiEvent
{
     
    /**
     * This stays null with the no-argument constructor until SetSBCode is called.
     */
    private String m_sBCode;

    /**
     *  CApiGetUserContacts
     */
    public CApiGetUserContacts()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS, false);    
        
        SetDataBaseEvent(false);
    }

    /**
     * CApiGetUserContacts
     * @param SBCode -
     */
    public CApiGetUserContacts(String SBCode)
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS, false);
        
        SetDataBaseEvent(false);

        m_sBCode = SBCode;
    
    }

    /**
     *  CApiGetUserContacts
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetUserContacts(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);

        // The single string follows the header, mirroring the writeString in Serialize(Parcel,
        // int).
        m_sBCode = Buffer.readString();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_USER_CONTACTS";
    }

    /**
     * GetWebServiceUrl
     */
    public String GetWebServiceUrl()
    {
        return "/commands/listUserContacts.php";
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

        // The key is spelled SBCode, which differs from the field name m_sBCode.
        Buffer.Write("SBCode", m_sBCode);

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

        Buffer.writeString(m_sBCode);
    }

    /**
     * GetSBCode
     * @return String
     */
    public String GetSBCode()
    {
        return m_sBCode;
    }

    /**
     * SetSBCode
     * @param sBCode -
     */
    public void SetSBCode(String sBCode)
    {
        this.m_sBCode = sBCode;
    }

}
