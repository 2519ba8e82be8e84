package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_SB_USERS_AROUND</h1>
* API_EVENT_TYPE_GET_SB_USERS_AROUND
*
*/
@SuppressWarnings("serial")
public class CApiGetSBUsersAround extends CApiEvent
{
     
    /**
     * Coordinates are plain doubles with no range check, so whatever is set is sent as it is. Both
     * default to 0.0 with the no-argument constructor.
     */
    private double m_latitude;

	private double m_longitude;

    /**
     *  CApiGetSBUsersAround
     */
    public CApiGetSBUsersAround()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND, false);    
        
        SetDataBaseEvent(false);
    }

    /**
     * CApiGetSBUsersAround
     * @param Latitude -
     * @param Longitude -
     */
    public CApiGetSBUsersAround(double Latitude, double Longitude)
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND, false);
        
        SetDataBaseEvent(false);

        m_latitude = Latitude;
    
        m_longitude = Longitude;
    
    }

    /**
     *  CApiGetSBUsersAround
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetSBUsersAround(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);

        // Latitude is read before longitude, the same order Serialize writes them. Swapping either
        // side silently swaps the coordinates instead of failing.
        m_latitude = Buffer.readDouble();

        m_longitude = Buffer.readDouble();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_SB_USERS_AROUND";
    }

    /**
     * GetWebServiceUrl
     */
    public String GetWebServiceUrl()
    {
        return "/commands/getSBUsersAround.php";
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

        // The keys name the fields in the request. The latitude-then-longitude order here matches
        // the Parcel layout.
        Buffer.Write("latitude", m_latitude);

        Buffer.Write("longitude", m_longitude);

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

        Buffer.writeDouble(m_latitude);

        Buffer.writeDouble(m_longitude);
    }

    /**
     * GetLatitude
     * @return double
     */
    public double GetLatitude()
    {
        return m_latitude;
    }

    /**
     * SetLatitude
     * @param latitude -
     */
    public void SetLatitude(double latitude)
    {
        this.m_latitude = latitude;
    }

    /**
     * GetLongitude
     * @return double
     */
    public double GetLongitude()
    {
        return m_longitude;
    }

    /**
     * SetLongitude
     * @param longitude -
     */
    public void SetLongitude(double longitude)
    {
        this.m_longitude = longitude;
    }

}
