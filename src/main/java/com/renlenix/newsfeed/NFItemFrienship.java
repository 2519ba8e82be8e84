package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

/**
 * Friendship item. Beyond the common fields it holds only the user read from "fromUserData", and a
 * failed read throws RenleNixException.
 */
public class NFItemFrienship extends NFItem
{
	/*
	 * Constructors
	 */
	public NFItemFrienship(CApiBufferInterface api_response) throws RenleNixException
	{
		super(api_response);

		m_fromUserData = new UserSimpleProfileDataSt(api_response, "fromUserData");
	}
	
	
    public UserSimpleProfileDataSt GetFromUserData()
    {
    	return m_fromUserData;
    }
    
    public void SetFromUserData(UserSimpleProfileDataSt from_user_data)
    {
    	m_fromUserData = from_user_data;
    }

    /*
     * Fields
     */
    private UserSimpleProfileDataSt       m_fromUserData;
}
