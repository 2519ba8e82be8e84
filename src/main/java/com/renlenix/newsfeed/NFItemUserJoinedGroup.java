/*
 * Group join item: after the common fields it reads the group from "GSData", a sample list of
 * joiners and their count. Each read can throw RenleNixException, stopping construction at the
 * first failure, and the accessors only get or replace stored values.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class NFItemUserJoinedGroup extends NFItem
{
	/*
	 * Constructors
	 */
	public NFItemUserJoinedGroup(CApiBufferInterface api_response) throws RenleNixException
    {
		super(api_response);

     	m_groupData     = new GroupSpotDataSt(api_response, "GSData");
     	// The sample list and "joinerNum" come from separate keys and are never compared here, so
     	// the list's size and the count may differ.
     	m_joinerSamples = UserSimpleProfileDataSt.DeSerialize(api_response, "joinerSamples");
     	m_joinerNum     = api_response.ReadInt("joinerNum");
    }
	
	
    public GroupSpotDataSt GetGroupData()
    {
    	return m_groupData;
    }
    
    public void SetGroupData(GroupSpotDataSt group_data)
    {
    	m_groupData = group_data;
    }

    
    public ArrayList<UserSimpleProfileDataSt> GetJoinerSamples()
    {
    	return m_joinerSamples;
    }
    
    public void SetJoinerSamples(ArrayList<UserSimpleProfileDataSt> joiner_samples)
    {
    	m_joinerSamples = joiner_samples;
    }

    
    /**
     * Returns the stored count, not the sample list's size.
     */
    public int GetJoinerNum()
    {
    	return m_joinerNum;
    }
    
    public void SetJoinerNum(int joiner_num)
    {
    	m_joinerNum = joiner_num;
    }
    
    
    /*
     * Fields
     */
    private GroupSpotDataSt               m_groupData;
    private ArrayList<UserSimpleProfileDataSt>
    						              m_joinerSamples;
    private int                           m_joinerNum;
	
}
