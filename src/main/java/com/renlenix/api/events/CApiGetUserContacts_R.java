/*
 * Holds the reply to a contacts request as two typed lists: simple user profiles and group spot
 * data. It is decoded from a keyed CApiBufferInterface, using RequestId plus keys V1 and V2. It
 * can also be rebuilt from a Parcel written by Serialize; the Parcel constructor reads back
 * exactly the header-then-two-lists order that Serialize writes. Both lists stay null after the
 * no-argument constructor until their setters are called.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

/**
* <h1>API_EVENT_TYPE_GET_USER_CONTACTS_R</h1>
* API_EVENT_TYPE_GET_USER_CONTACTS_R
*
*/
@SuppressWarnings("serial")
public class CApiGetUserContacts_R extends CApiEvent
{
     
	private ArrayList<UserSimpleProfileDataSt> m_userSimpleProfileDataList;
    
	private ArrayList<GroupSpotDataSt> m_groupSpotDataList;

    /**
     *  CApiGetUserContacts_R
     */
    public CApiGetUserContacts_R()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS_R, false);    
        
        SetDataBaseEvent(false);
    }

    /**
     *  CApiGetUserContacts_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetUserContacts_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS_R, false);    
        
        // No exception is caught here, so a RenleNixException from this read or from either
        // DeSerialize call ends construction.
        SetRequestId(Buffer.ReadInt("RequestId"));
        
        SetDataBaseEvent(false);

        // V1 holds the profile list and V2 the group spot list. Each element type decodes its own
        // entries from its key.
        m_userSimpleProfileDataList = UserSimpleProfileDataSt.DeSerialize(Buffer, "V1");

        m_groupSpotDataList = GroupSpotDataSt.DeSerialize(Buffer, "V2");

    }

    /**
     *  CApiGetUserContacts_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetUserContacts_R(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);

        // New lists are handed to readTypedList to fill, in the same order Serialize writes them.
        // Reordering either side breaks decoding, because entries would be read with the wrong
        // CREATOR.
        m_userSimpleProfileDataList = new ArrayList<UserSimpleProfileDataSt>();
        Buffer.readTypedList(m_userSimpleProfileDataList, UserSimpleProfileDataSt.CREATOR);

        m_groupSpotDataList = new ArrayList<GroupSpotDataSt>();
        Buffer.readTypedList(m_groupSpotDataList, GroupSpotDataSt.CREATOR);
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_USER_CONTACTS_R";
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

        Buffer.writeTypedList(m_userSimpleProfileDataList);

        // This list must stay second, because the Parcel constructor reads the profile list first.
        Buffer.writeTypedList(m_groupSpotDataList);
    }

    /**
     * GetUserSimpleProfileDataList
     * @return List of UserSimpleProfileDataSt
     */
    public ArrayList<UserSimpleProfileDataSt> GetUserSimpleProfileDataList()
    {
        // The list itself is returned, not a copy, so caller edits change what a later Serialize
        // writes.
        return m_userSimpleProfileDataList;
    }

    /**
     * SetUserSimpleProfileDataList
     * @param userSimpleProfileDataList -
     */
    public void SetUserSimpleProfileDataList(ArrayList<UserSimpleProfileDataSt> userSimpleProfileDataList)
    {
    	this.m_userSimpleProfileDataList = userSimpleProfileDataList;
    }

    /**
     * GetGroupSpotDataList
     * @return List of GroupSpotDataSt
     */
    public ArrayList<GroupSpotDataSt> GetGroupSpotDataList()
    {
        return m_groupSpotDataList;
    }

    /**
     * SetGroupSpotDataList
     * @param groupSpotDataList -
     */
    public void SetGroupSpotDataList(ArrayList<GroupSpotDataSt> groupSpotDataList)
    {
    	this.m_groupSpotDataList = groupSpotDataList;
    }

}
