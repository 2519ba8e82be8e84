/*
 * Like item: after the common fields it reads the message, a user from "fromUserData", a user from
 * "creatorUserData" and the like value, in that order. Any failing read throws RenleNixException
 * and no item is built.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.SBMessageDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

public class NFItemLike extends NFItem
{
	/*
	 * Constructors
	 */
	public NFItemLike(CApiBufferInterface api_response) throws RenleNixException
    {
    	super(api_response);

     	m_messageData  = new SBMessageDataSt(api_response, "SBMessageData");
     	// Two separate user records are read from two keys, and each has its own getter and
     	// setter.
     	m_fromUserData = new UserSimpleProfileDataSt(api_response, "fromUserData");
     	m_creatorUserData = new UserSimpleProfileDataSt(api_response, "creatorUserData");
     	// The like value arrives as a string and counts as true only when it equals "1" exactly;
     	// "0", "true" or " 1" all give false.
     	m_like         = api_response.ReadString("SBLikeValue").equals("1");
    }
	

    public UserSimpleProfileDataSt GetFromUserData()
    {
    	return m_fromUserData;
    }
    
    public void SetFromUserData(UserSimpleProfileDataSt from_user_data)
    {
    	m_fromUserData = from_user_data;
    }

    public UserSimpleProfileDataSt GetCreatorUserData()
    {
    	return m_creatorUserData;
    }
    
    public void SetCreatorUserData(UserSimpleProfileDataSt creator_user_data)
    {
    	m_creatorUserData = creator_user_data;
    }

    
    public SBMessageDataSt GetMessageData()
    {
    	return m_messageData;
    }
    
    public void SetMessageData(SBMessageDataSt message_data)
    {
    	m_messageData = message_data;
    }

    
    public boolean GetLike()
    {
    	return m_like;
    }
    
    public void SetLike(boolean like)
    {
    	m_like = like;
    }

    /*
     * Fields
     */
    private SBMessageDataSt               m_messageData;
    private UserSimpleProfileDataSt       m_fromUserData;
	private UserSimpleProfileDataSt       m_creatorUserData;
    private boolean                       m_like;
	
}
