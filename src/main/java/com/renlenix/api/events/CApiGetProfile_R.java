/*
 * Holds the reply to a profile request as four typed lists: user search data, full spot data, full
 * group data and application data. A reply is decoded from a keyed CApiBufferInterface, where
 * RequestId and the keys V1 to V4 supply the request id and the lists. It can also be rebuilt from
 * a Parcel that Serialize wrote earlier. Serialize and the Parcel constructor must keep the same
 * order: the header first, then the four lists in field order. The getters and setters hand over
 * the list objects themselves.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

/**
* <h1>API_EVENT_TYPE_GET_PROFILE_R</h1>
* API_EVENT_TYPE_GET_PROFILE_R
*
*/
@SuppressWarnings("serial")
public class CApiGetProfile_R extends CApiEvent
{

	/**
	 * Filled from key V1 or from the first Parcel list. After the no-argument constructor it stays
	 * null until its setter runs, as do the other three lists.
	 */
	private ArrayList<UserProfileSearchDataSt> m_userProfileSearchDataList;
    
	private ArrayList<SpotFullDataSt> m_spotFullProfileDataList;

	private ArrayList<GroupFullDataSt> m_groupFullProfileDataList;

	private ArrayList<ApplicationDataSt> m_applicationDataList;

    /**
     *  CApiGetProfile_R
     */
    public CApiGetProfile_R()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R, false);    
        
        // Every constructor sets the database flag to false, so each instance ends with it false
        // however it is built.
        SetDataBaseEvent(false);
    }

    /**
     *  CApiGetProfile_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetProfile_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R, false);    
    
        // No exception is caught in this constructor, so a RenleNixException from this read or
        // from any DeSerialize call below ends construction.
        SetRequestId(Buffer.ReadInt("RequestId"));
        
        SetDataBaseEvent(false);

        // Each element type decodes its own entries from the given key. Keys V1 to V4 map to the
        // four fields in declaration order.
        m_userProfileSearchDataList = UserProfileSearchDataSt.DeSerialize(Buffer, "V1");

        m_spotFullProfileDataList = SpotFullDataSt.DeSerialize(Buffer, "V2");

        m_groupFullProfileDataList = GroupFullDataSt.DeSerialize(Buffer, "V3");

        m_applicationDataList = ApplicationDataSt.DeSerialize(Buffer, "V4");

    }

    /**
     *  CApiGetProfile_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetProfile_R(Parcel Buffer)
    {
        // super(Buffer) reads the header that SerializeHeader wrote, so the list reads below start
        // right after it.
        super(Buffer);
    
        SetDataBaseEvent(false);

        // readTypedList fills the list it is given, so a fresh list is made first. The four reads
        // follow the order Serialize writes them, and swapping any two would decode entries with
        // the wrong CREATOR.
        m_userProfileSearchDataList = new ArrayList<UserProfileSearchDataSt>();
        Buffer.readTypedList(m_userProfileSearchDataList, UserProfileSearchDataSt.CREATOR);

        m_spotFullProfileDataList = new ArrayList<SpotFullDataSt>();
        Buffer.readTypedList(m_spotFullProfileDataList, SpotFullDataSt.CREATOR);

        m_groupFullProfileDataList = new ArrayList<GroupFullDataSt>();
        Buffer.readTypedList(m_groupFullProfileDataList, GroupFullDataSt.CREATOR);

        m_applicationDataList = new ArrayList<ApplicationDataSt>();
        Buffer.readTypedList(m_applicationDataList, ApplicationDataSt.CREATOR);
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_PROFILE_R";
    }

    /**
     *  Serialize to the Parcel Buffer
     *  @param Buffer Buffer
     *  @param Flags Flags
     *  @see Parcel
     */
    public void Serialize(Parcel Buffer, int Flags)
    {
        // The header comes first, then the lists in the order the Parcel constructor reads them
        // back. Adding a list means adding it at the same position in both methods.
        SerializeHeader(Buffer, Flags);

        Buffer.writeTypedList(m_userProfileSearchDataList);

        Buffer.writeTypedList(m_spotFullProfileDataList);

        Buffer.writeTypedList(m_groupFullProfileDataList);

        Buffer.writeTypedList(m_applicationDataList);
    }

    /**
     * GetUserProfileSearchDataList
     * @return List of UserProfileSearchDataSt
     */
    public ArrayList<UserProfileSearchDataSt> GetUserProfileSearchDataList()
    {
        // Returns the stored list itself, not a copy, so changes the caller makes show up in this
        // event and in any later Serialize.
        return m_userProfileSearchDataList;
    }

    /**
     * SetUserProfileSearchDataList
     * @param userProfileSearchDataList -
     */
    public void SetUserProfileSearchDataList(ArrayList<UserProfileSearchDataSt> userProfileSearchDataList)
    {
    	this.m_userProfileSearchDataList = userProfileSearchDataList;
    }

    /**
     * GetSpotFullProfileDataList
     * @return List of SpotFullDataSt
     */
    public ArrayList<SpotFullDataSt> GetSpotFullProfileDataList()
    {
        return m_spotFullProfileDataList;
    }

    /**
     * SetSpotFullProfileDataList
     * @param spotFullProfileDataList -
     */
    public void SetSpotFullProfileDataList(ArrayList<SpotFullDataSt> spotFullProfileDataList)
    {
    	this.m_spotFullProfileDataList = spotFullProfileDataList;
    }

    /**
     * GetGroupFullProfileDataList
     * @return List of GroupFullDataSt
     */
    public ArrayList<GroupFullDataSt> GetGroupFullProfileDataList()
    {
        return m_groupFullProfileDataList;
    }

    /**
     * SetGroupFullProfileDataList
     * @param groupFullProfileDataList -
     */
    public void SetGroupFullProfileDataList(ArrayList<GroupFullDataSt> groupFullProfileDataList)
    {
    	this.m_groupFullProfileDataList = groupFullProfileDataList;
    }

    /**
     * GetApplicationDataList
     * @return List of ApplicationDataSt
     */
    public ArrayList<ApplicationDataSt> GetApplicationDataList()
    {
        return m_applicationDataList;
    }

    /**
     * SetApplicationDataList
     * @param applicationDataList -
     */
    public void SetApplicationDataList(ArrayList<ApplicationDataSt> applicationDataList)
    {
    	this.m_applicationDataList = applicationDataList;
    }

}
