/*
 * Kick or ban item: beyond the common fields it reads the acting user, the group, a sample list of
 * banned users and a banned count. The reads run in the constructor's order and the first
 * RenleNixException stops construction. The accessors only get or replace the stored values.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class NFItemKickBan extends NFItem
{

	/*
	 * Constructors
	 */
	public NFItemKickBan(CApiBufferInterface api_response) throws RenleNixException
	{
		super(api_response);

		m_fromUserData   = new UserSimpleProfileDataSt(api_response, "fromUserData");
		m_groupData      = new GroupSpotDataSt(api_response, "GSData");
		// The sample list and "bannedNum" are separate reads and are never compared here, so the
		// list's size and the count may differ.
		m_bannedSamples  = UserSimpleProfileDataSt.DeSerialize(api_response, "bannedSamples");
		m_bannedNum      = api_response.ReadInt("bannedNum");
	}
	

    public UserSimpleProfileDataSt GetFromUserData()
    {
    	return m_fromUserData;
    }
    
    public void SetFromUserData(UserSimpleProfileDataSt from_user_data)
    {
    	m_fromUserData = from_user_data;
    }

    
    public GroupSpotDataSt GetGroupData()
    {
    	return m_groupData;
    }
    
    public void SetGroupData(GroupSpotDataSt group_data)
    {
    	m_groupData = group_data;
    }

    
    public ArrayList<UserSimpleProfileDataSt> GetBannedSamples()
    {
    	return m_bannedSamples;
    }
    
    public void SetBannedSamples(ArrayList<UserSimpleProfileDataSt> banned_samples)
    {
    	m_bannedSamples = banned_samples;
    }

    
    public int GetBannedNum()
    {
    	return m_bannedNum;
    }
    
    /**
     * Sets the count without touching the sample list, so the two are not kept in step.
     */
    public void SetBannedNum(int banned_num)
    {
    	m_bannedNum = banned_num;
    }

    /*
     * Fields
     */
    private UserSimpleProfileDataSt       m_fromUserData;
    private GroupSpotDataSt               m_groupData;
    private ArrayList<UserSimpleProfileDataSt>
    						              m_bannedSamples;
    private int                           m_bannedNum;
}
