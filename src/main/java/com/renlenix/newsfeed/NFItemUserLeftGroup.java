/*
 * Group leave item: after the common fields it reads the group from "GSData", a sample list of
 * users and a count, storing them as leaver samples and leaver count. The accessors only get or
 * replace the stored values, with no checks or copying.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class NFItemUserLeftGroup extends NFItem
{
	/*
	 * Constructors
	 */
	public NFItemUserLeftGroup(CApiBufferInterface api_response) throws RenleNixException
    {
		super(api_response);

     	// The reads run in order, and the first one that throws RenleNixException stops
     	// construction.
     	m_groupData    = new GroupSpotDataSt(api_response, "GSData");
     	// The leaver list and count come from the "joinerSamples" and "joinerNum" keys, and the
     	// count is never checked against the list's size.
     	m_leaverSamples = UserSimpleProfileDataSt.DeSerialize(api_response, "joinerSamples");
     	m_leaverNum     = api_response.ReadInt("joinerNum");
    }
	
	
    public GroupSpotDataSt GetGroupData()
    {
    	return m_groupData;
    }
    
    public void SetGroupData(GroupSpotDataSt group_data)
    {
    	m_groupData = group_data;
    }

    
    public ArrayList<UserSimpleProfileDataSt> GetLeaverSamples()
    {
    	return m_leaverSamples;
    }
    
    public void SetLeaverSamples(ArrayList<UserSimpleProfileDataSt> leaver_samples)
    {
    	m_leaverSamples = leaver_samples;
    }

    
    /**
     * Returns the stored count, which need not equal the sample list's size.
     */
    public int GetLeaverNum()
    {
    	return m_leaverNum;
    }
    
    public void SetLeaverNum(int leaver_num)
    {
    	m_leaverNum = leaver_num;
    }
    
    
    /*
     * Fields
     */
    private GroupSpotDataSt               m_groupData;
    private ArrayList<UserSimpleProfileDataSt>
                                          m_leaverSamples;
    private int                           m_leaverNum;
	
}
