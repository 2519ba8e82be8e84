/*
 * Request that posts a comment with a latitude/longitude pair to the shareLocationOnTL path, and
 * round-trips through an Android Parcel. Each constructor clears the database-event flag after the
 * superclass is set up. The buffer form writes the header, then three keyed values. The Parcel
 * form writes the comment and then the two doubles in a fixed order, which the Parcel constructor
 * reads back the same way.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiShareLocation extends CApiEvent {
    private String      m_comment;
    private double      m_latitude;
    private double      m_longitude;

    /**
     * Until the setters are called, both coordinates stay at 0.0 and the comment stays null.
     */
    public CApiShareLocation(){
        super(CApiEventTypes.API_EVENT_TYPE_SHARE_LOCATION,false);
        SetDataBaseEvent(false);
    }

    public CApiShareLocation(String comment, double Latitude, double Longitude){
        super(CApiEventTypes.API_EVENT_TYPE_SHARE_LOCATION,false);
        SetDataBaseEvent(false);
        m_comment = comment;
        m_latitude      = Latitude;
        m_longitude     = Longitude;
    }

    /**
     * The order must match Serialize(Parcel): string, then latitude, then longitude. Swapping the
     * two doubles on one side would still read without error but would exchange the coordinates.
     */
    public CApiShareLocation(Parcel buffer){
        super(buffer);
        SetDataBaseEvent(false);
        m_comment = buffer.readString();
        m_latitude      = buffer.readDouble();
        m_longitude     = buffer.readDouble();
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SHARE_LOCATION";
    }

    @Override
    public String GetWebServiceUrl(){
        return "/commands/shareLocationOnTL.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException  {
        SerializeHeader(buffer);
        buffer.Write("comment",m_comment);
        // Latitude and longitude are written as doubles under their own keys. Any rounding or
        // formatting is left to the buffer's Write overload for double.
        buffer.Write("latitude",m_latitude);
        buffer.Write("longitude",m_longitude);
    return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
        buffer.writeString(m_comment);
        buffer.writeDouble(m_latitude);
        buffer.writeDouble(m_longitude);
    }

    public String Getcomment(){
        return m_comment;
    }

    public void Setcomment(String comment){
        m_comment = comment;
    }

    public double GetLatitude(){
        return m_latitude;
    }

    public void SetLatitude(double latitude){
        m_latitude = latitude;
    }

    public double GetLongitude(){
        return m_longitude;
    }

    public void SetLongitude(double longitude){
        m_longitude = longitude;
    }

}
