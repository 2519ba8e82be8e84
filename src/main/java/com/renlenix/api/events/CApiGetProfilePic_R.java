package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_PROFILE_PIC_R</h1>
* API_EVENT_TYPE_GET_PROFILE_PIC_R
*
*/
@SuppressWarnings("serial")
public class CApiGetProfilePic_R extends CApiEvent
{

    /**
     *  CApiGetProfilePic_R
     */
    public CApiGetProfilePic_R()
    {
        // This response has no payload, so every constructor sets only the event type.
        super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_PIC_R, true);    
    }

    /**
     *  CApiGetProfilePic_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetProfilePic_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        // The buffer contents are not read, and this includes RequestId. The Parcel form below
        // likewise writes nothing past the header.
        super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_PIC_R, true);    
    
        //do nothing
    }

    /**
     *  CApiGetProfilePic_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetProfilePic_R(Parcel Buffer)
    {
        super(Buffer);
    
        //do nothing
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_PROFILE_PIC_R";
    }

    /**
     *  Serialize to the Parcel Buffer
     *  @param Buffer Buffer
     *  @param Flags Flags
     *  @see Parcel
     */
    public void Serialize(Parcel Buffer, int Flags)
    {
        // Only the header is written, which matches the Parcel constructor reading nothing beyond
        // super(Buffer).
        SerializeHeader(Buffer, Flags);    
    }

}
