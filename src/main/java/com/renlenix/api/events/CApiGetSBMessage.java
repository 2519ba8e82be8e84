package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_SB_MESSAGE</h1>
* API_EVENT_TYPE_GET_SB_MESSAGE
*
*/
@SuppressWarnings("serial")
public class CApiGetSBMessage extends CApiEvent
{
     
    /**
     * The no-argument constructor leaves this null until SetMessageId is called, and it does not
     * call SetDataBaseEvent.
     */
    private String m_messageId;

    /**
     *  CApiGetSBMessage
     */
    public CApiGetSBMessage()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE, false);    
    }

    /**
     * CApiGetSBMessage
     * @param MessageId -
     */
    public CApiGetSBMessage(String MessageId)
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE, false);
        
        SetDataBaseEvent(false);

        m_messageId = MessageId;
    
    }

    /**
     *  CApiGetSBMessage
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetSBMessage(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);

        // The read must follow the header, in the same position as the writeString in
        // Serialize(Parcel, int).
        m_messageId = Buffer.readString();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_SB_MESSAGE";
    }

    /**
     * GetWebServiceUrl
     */
    public String GetWebServiceUrl()
    {
        return "/commands/getSBMessage.php";
    }

    /**
     * Serialize to the CApiBufferInterface Buffer
     * @param Buffer Buffer
     * @see CApiBufferInterface
     * @exception RenleNixException RenleNixException
     */
    public int Serialize(CApiBufferInterface Buffer) throws RenleNixException
    {
    
        // The header is written before the message id. Flush's return value is passed back to the
        // caller unchanged.
        SerializeHeader(Buffer);

        Buffer.Write("messageId", m_messageId);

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

        Buffer.writeString(m_messageId);
    }

    /**
     * GetMessageId
     * @return String
     */
    public String GetMessageId()
    {
        return m_messageId;
    }

    /**
     * SetMessageId
     * @param messageId -
     */
    public void SetMessageId(String messageId)
    {
        this.m_messageId = messageId;
    }

}
