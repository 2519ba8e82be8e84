package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_USER_SETTINGS</h1>
* API_EVENT_TYPE_GET_USER_SETTINGS
*
*/
@SuppressWarnings("serial")
public class CApiGetUserSettings extends CApiEvent
{

    /**
     *  CApiGetUserSettings
     */
    public CApiGetUserSettings()
    {
        // The request carries no fields beyond the header.
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS, false);    
        
        SetDataBaseEvent(false);
    }

    /**
     *  CApiGetUserSettings
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetUserSettings(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_USER_SETTINGS";
    }

    /**
     * GetWebServiceUrl
     */
    public String GetWebServiceUrl()
    {
        return "/commands/getUserSettings.php";
    }

    /**
     * Serialize to the CApiBufferInterface Buffer
     * @param Buffer Buffer
     * @see CApiBufferInterface
     * @exception RenleNixException RenleNixException
     */
    public int Serialize(CApiBufferInterface Buffer) throws RenleNixException
    {
    
        // Only the header is written before Flush. The Parcel form likewise writes just the
        // header, which the Parcel constructor reads back through super(Buffer).
        SerializeHeader(Buffer);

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
    }

}
