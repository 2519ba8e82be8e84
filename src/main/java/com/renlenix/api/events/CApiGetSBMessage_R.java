package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_SB_MESSAGE_R</h1>
* API_EVENT_TYPE_GET_SB_MESSAGE_R
*
*/
@SuppressWarnings("serial")
public class CApiGetSBMessage_R extends CApiEvent
{
     
    private SBMessageObjectSt m_sBMessage;

    /**
     *  CApiGetSBMessage_R
     */
    public CApiGetSBMessage_R()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE_R, false);    
    }

    /**
     *  CApiGetSBMessage_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetSBMessage_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE_R, false);
        
        SetRequestId(Buffer.ReadInt("RequestId"));
    
        // The message body is read from key V1 only after RequestId has been consumed.
        m_sBMessage = new SBMessageObjectSt(Buffer, "V1");
    }

    /**
     *  CApiGetSBMessage_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetSBMessage_R(Parcel Buffer)
    {
        super(Buffer);
    
        // SBMessageObjectSt reads its own fields straight after the header, mirroring
        // writeToParcel in Serialize(Parcel, int).
        m_sBMessage = new SBMessageObjectSt(Buffer);
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_SB_MESSAGE_R";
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

        // m_sBMessage must be set before this runs because it is dereferenced directly. A null
        // value throws NullPointerException.
        m_sBMessage.writeToParcel(Buffer, Flags);
    }

    /**
     * GetSBMessage
     * @return SBMessageObjectSt
     * @see SBMessageObjectSt
     */
    public SBMessageObjectSt GetSBMessage()
    {
        return m_sBMessage;
    }

    /**
     * SetSBMessage
     * @param sBMessage -
     * @see SBMessageObjectSt
     */
    public void SetSBMessage(SBMessageObjectSt sBMessage)
    {
        this.m_sBMessage = sBMessage;
    }

}
