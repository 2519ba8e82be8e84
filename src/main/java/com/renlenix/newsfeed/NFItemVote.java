/*
 * Vote item: after the common fields it reads the voting user, an optional rated profile, the vote
 * and the new rating. A failure reading the rated profile is absorbed, but a failure in any other
 * read throws RenleNixException and no item is built.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

public class NFItemVote extends NFItem
{
	/*
	 * Constructors
	 */
	public NFItemVote(CApiBufferInterface api_response) throws RenleNixException
    {
		super(api_response);

     	m_fromUserData = new UserSimpleProfileDataSt(api_response, "fromUserData");
     	// If reading "ratedProfile" throws RenleNixException, the field is set to null and parsing
     	// goes on to the vote, so GetRatedProfileData can return null.
     	try
     	{
     		m_ratedProfile = new GroupSpotDataSt(api_response, "ratedProfile");
     	}
     	catch(RenleNixException e)
     	{
     		m_ratedProfile = null;
     	}
     	m_vote         = api_response.ReadDouble("vote");
     	m_newRating    = api_response.ReadDouble("newRating");
    }
	
	
    public UserSimpleProfileDataSt GetFromUserData()
    {
    	return m_fromUserData;
    }
    
    public void SetFromUserData(UserSimpleProfileDataSt from_user_data)
    {
    	m_fromUserData = from_user_data;
    }

    
    public GroupSpotDataSt GetRatedProfileData()
    {
    	return m_ratedProfile;
    }
    
    /**
     * This SetFromUserData overload takes a GroupSpotDataSt and sets the rated profile, not the
     * voting user.
     */
    public void SetFromUserData(GroupSpotDataSt rated_profile)
    {
    	m_ratedProfile = rated_profile;
    }

    
    public double GetVote()
    {
    	return m_vote;
    }
    
    public void SetVote(double vote)
    {
    	m_vote = vote;
    }

    
    public double GetNewRating()
    {
    	return m_newRating;
    }
    
    public void SetNewRating(double new_rating)
    {
    	m_newRating = new_rating;
    }

    /*
     * Fields
     */
    private UserSimpleProfileDataSt       m_fromUserData;
    private GroupSpotDataSt               m_ratedProfile;
    private double                        m_vote;
    private double                        m_newRating;
	
}
