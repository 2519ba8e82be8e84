/*
 * Holds the reply to the V2 search: a search time, a result count and three lists of user, spot
 * and application search entries. The buffer constructor reads them from a CApiBufferInterface
 * under the keys RequestId and V1 to V5, and each list is built by its entry type's DeSerialize.
 * The Parcel constructor and Serialize(Parcel, int) move the same fields in one shared order. The
 * getters return the stored lists themselves.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiSearchV2_R extends CApiEvent {

    private int m_searchTime;
    /**
     * Taken as read under V2; nothing here ties it to the sizes of the three lists.
     */
    private int m_resultCount;
    private ArrayList<UserSearchDataSt> m_userSearchDataList;
    private ArrayList<SpotSearchDataSt> m_spotSearchDataList;
    private ArrayList<ApplicationSearchDataSt> m_appSearchDataList;

    public CApiSearchV2_R() {
        super(CApiEventTypes.API_EVENT_TYPE_SEARCH_V2_R, false);
        SetDataBaseEvent(false);
    }

    public CApiSearchV2_R(CApiBufferInterface buffer) throws RenleNixException {
        // This calls super directly rather than this(), so SetDataBaseEvent(false) has to be
        // repeated here, as it is below.
        super(CApiEventTypes.API_EVENT_TYPE_SEARCH_V2_R, false);
        SetRequestId(buffer.ReadInt("RequestId"));
        SetDataBaseEvent(false);
        m_searchTime = buffer.ReadInt("V1");
        m_resultCount = buffer.ReadInt("V2");
        // V3, V4 and V5 select the user, spot and application lists. Swapping two keys would hand
        // one kind of entry's data to another type's DeSerialize.
        m_userSearchDataList = UserSearchDataSt.DeSerialize(buffer, "V3");
        m_spotSearchDataList = SpotSearchDataSt.DeSerialize(buffer, "V4");
        m_appSearchDataList = ApplicationSearchDataSt.DeSerialize(buffer, "V5");
    }

    public CApiSearchV2_R(Parcel buffer) {
        super(buffer);
        SetDataBaseEvent(false);
        m_searchTime = buffer.readInt();
        m_resultCount = buffer.readInt();
        // Each list starts empty because readTypedList fills the list passed to it.
        m_userSearchDataList = new ArrayList<UserSearchDataSt>();
        buffer.readTypedList(m_userSearchDataList, UserSearchDataSt.CREATOR);
        m_spotSearchDataList = new ArrayList<SpotSearchDataSt>();
        buffer.readTypedList(m_spotSearchDataList, SpotSearchDataSt.CREATOR);
        m_appSearchDataList = new ArrayList<ApplicationSearchDataSt>();
        buffer.readTypedList(m_appSearchDataList, ApplicationSearchDataSt.CREATOR);
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEARCH_V2_R";
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        // Header first, then time, count and the user, spot and application lists, in exactly the
        // order the Parcel constructor reads them.
        SerializeHeader(buffer, nFlag);
        buffer.writeInt(m_searchTime);
        buffer.writeInt(m_resultCount);
        buffer.writeTypedList(m_userSearchDataList);
        buffer.writeTypedList(m_spotSearchDataList);
        buffer.writeTypedList(m_appSearchDataList);
    }

    public int GetSearchTime() {
        return m_searchTime;
    }

    public void SetSearchTime(int searchTime) {
        m_searchTime = searchTime;
    }

    public int GetResultCount() {
        return m_resultCount;
    }

    public void SetResultCount(int resultCount) {
        m_resultCount = resultCount;
    }

    /**
     * Hands out the stored list, not a copy, so changes made by the caller reach this event.
     */
    public ArrayList<UserSearchDataSt> GetUserSearchDataList() {
        return m_userSearchDataList;
    }

    public void SetUserSearchDataList(ArrayList<UserSearchDataSt> userSearchDataList) {
        m_userSearchDataList = userSearchDataList;
    }

    public ArrayList<SpotSearchDataSt> GetSpotSearchDataList() {
        return m_spotSearchDataList;
    }

    public void SetSpotSearchDataList(ArrayList<SpotSearchDataSt> spotSearchDataList) {
        m_spotSearchDataList = spotSearchDataList;
    }

    public ArrayList<ApplicationSearchDataSt> GetAppSearchDataList() {
        return m_appSearchDataList;
    }

    public void SetAppSearchDataList(ArrayList<ApplicationSearchDataSt> appSearchDataList) {
        m_appSearchDataList = appSearchDataList;
    }
}
