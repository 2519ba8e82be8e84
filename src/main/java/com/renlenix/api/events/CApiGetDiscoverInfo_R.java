/*
 * Carries the result of a tag search: two ints for time and count, three typed lists of user, spot
 * and application results, and the tag. The web constructor reads the request id and then "V1" to
 * "V6", handing each list to its element type's DeSerialize. The Parcel pair moves the same data
 * with typed lists, which is why each element type supplies a CREATOR. Read and write order must
 * stay identical: two ints, three lists, then the tag.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiGetDiscoverInfo_R extends CApiEvent {

	private ArrayList<UserSearchDataSt> m_userSearchDataList;
	private ArrayList<SpotSearchDataSt> m_spotSearchDataList;
	private ArrayList<ApplicationSearchDataSt> m_appSearchDataList;
	private int m_resultCount;
	private int m_searchTime;
	private String m_tag;

	public CApiGetDiscoverInfo_R() {
		super(CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R, false);
	}

	public CApiGetDiscoverInfo_R(final CApiBufferInterface buffer) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R, false);
		SetRequestId(buffer.ReadInt("RequestId"));
		// The web keys put the search time first ("V1") and the count second ("V2"), the same
		// order the Parcel uses.
		m_searchTime = buffer.ReadInt("V1");
		m_resultCount = buffer.ReadInt("V2");
		m_userSearchDataList = UserSearchDataSt.DeSerialize(buffer, "V3");
		m_spotSearchDataList = SpotSearchDataSt.DeSerialize(buffer, "V4");
		m_appSearchDataList = ApplicationSearchDataSt.DeSerialize(buffer, "V5");
		m_tag = buffer.ReadString("V6");
	}

	public CApiGetDiscoverInfo_R(final Parcel buffer) {
		super(buffer);
		m_searchTime = buffer.readInt();
		m_resultCount = buffer.readInt();
		// readTypedList fills a list that is passed in, so each list is created right before it is
		// read.
		m_userSearchDataList = new ArrayList<>();
		buffer.readTypedList(m_userSearchDataList, UserSearchDataSt.CREATOR);
		m_spotSearchDataList = new ArrayList<>();
		buffer.readTypedList(m_spotSearchDataList, SpotSearchDataSt.CREATOR);
		m_appSearchDataList = new ArrayList<>();
		buffer.readTypedList(m_appSearchDataList, ApplicationSearchDataSt.CREATOR);
		m_tag = buffer.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_DISCOVER_INFO_R";
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		buffer.writeInt(m_searchTime);
		buffer.writeInt(m_resultCount);
		// writeTypedList writes a count and then each element. The matching readTypedList calls in
		// the constructor consume them in the same order.
		buffer.writeTypedList(m_userSearchDataList);
		buffer.writeTypedList(m_spotSearchDataList);
		buffer.writeTypedList(m_appSearchDataList);

		buffer.writeString(m_tag);
	}

	public int GetSearchTime() {
		return m_searchTime;
	}

	public void SetSearchTime(final int searchTime) {
		m_searchTime = searchTime;
	}

	public int GetResultCount() {
		return m_resultCount;
	}

	public void SetResultCount(final int resultCount) {
		m_resultCount = resultCount;
	}

	public ArrayList<UserSearchDataSt> GetUserSearchDataList() {
		return m_userSearchDataList;
	}

	public void SetUserSearchDataList(final ArrayList<UserSearchDataSt> userSearchDataList) {
		m_userSearchDataList = userSearchDataList;
	}

	public ArrayList<SpotSearchDataSt> GetSpotSearchDataList() {
		return m_spotSearchDataList;
	}

	public void SetSpotSearchDataList(final ArrayList<SpotSearchDataSt> spotSearchDataList) {
		m_spotSearchDataList = spotSearchDataList;
	}

	public ArrayList<ApplicationSearchDataSt> GetAppSearchDataList() {
		return m_appSearchDataList;
	}

	public void SetAppSearchDataList(final ArrayList<ApplicationSearchDataSt> appSearchDataList) {
		m_appSearchDataList = appSearchDataList;
	}

	/**
	 * The tag has a getter but no setter; only the two buffer constructors set it.
	 */
	public String GetTag() {
		return m_tag;
	}

}
