/*
 * Builds a search request that carries a locator string, a category, a searchApps value and a
 * latitude and longitude pair, sent to the path from GetWebServiceUrl.
 * Serialize(CApiBufferInterface) writes all five values under named keys after the header. The
 * Parcel constructor and Serialize(Parcel, int) carry the same five values in a fixed order. The
 * three-argument constructor sets no position, so both coordinates stay 0.0 unless SetLatitude and
 * SetLongitude are called.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSearchV2 extends CApiEvent {

    private double m_latitude;
    private double m_longitude;
    private String m_locator;
    private int m_category;
    private int m_searchApps;

    public CApiSearchV2() {
        super(CApiEventTypes.API_EVENT_TYPE_SEARCH_V2, false);
        SetDataBaseEvent(false);
    }

    /**
     * Only the locator, category and searchApps are set here, and the event is marked as not a
     * database event just as in the default constructor.
     */
    public CApiSearchV2(String Locator, int Category, int SearchApps) {
        super(CApiEventTypes.API_EVENT_TYPE_SEARCH_V2, false);
        SetDataBaseEvent(false);
        m_locator = Locator;
        m_category = Category;
        m_searchApps = SearchApps;
    }

    public CApiSearchV2(Parcel buffer) {
        super(buffer);
        SetDataBaseEvent(false);
        // Reads must follow the order Serialize(Parcel) writes: latitude, longitude, locator, category,
        // searchApps.
        m_latitude = buffer.readDouble();
        m_longitude = buffer.readDouble();
        m_locator = buffer.readString();
        m_category = buffer.readInt();
        m_searchApps = buffer.readInt();
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEARCH_V2";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/solrSearch.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
        // The header goes in before the payload. Flush is called only after all five values are
        // written, and its int result becomes this method's result.
        SerializeHeader(buffer);
        buffer.Write("latitude", m_latitude);
        buffer.Write("longitude", m_longitude);
        buffer.Write("locator", m_locator);
        buffer.Write("category", m_category);
        buffer.Write("searchApps", m_searchApps);
        return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        // These writes mirror the reads in the Parcel constructor one for one, so a new field must
        // be added at the same position in both places.
        SerializeHeader(buffer, nFlag);
        buffer.writeDouble(m_latitude);
        buffer.writeDouble(m_longitude);
        buffer.writeString(m_locator);
        buffer.writeInt(m_category);
        buffer.writeInt(m_searchApps);
    }

    public double GetLatitude() {
        return m_latitude;
    }

    public void SetLatitude(double latitude) {
        m_latitude = latitude;
    }

    public double GetLongitude() {
        return m_longitude;
    }

    public void SetLongitude(double longitude) {
        m_longitude = longitude;
    }

    public String GetLocator() {
        return m_locator;
    }

    public void SetLocator(String locator) {
        m_locator = locator;
    }

    public int GetCategory() {
        return m_category;
    }

    public void SetCategory(int category) {
        m_category = category;
    }

    public int GetSearchApps() {
        return m_searchApps;
    }

    public void SetSearchApps(int searchApps) {
        m_searchApps = searchApps;
    }
}
