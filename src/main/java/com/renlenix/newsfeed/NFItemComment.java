/*
 * Comment item: after the common key, timestamp and type, it reads the message's creator, the
 * message itself, its attachments and its comments from the same response buffer. Each read can
 * throw RenleNixException, which leaves no item built. The getters and setters only hand out or
 * swap the stored references, with no copying or checks.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageDataAttachmentSt;
import com.renlenix.api.events.SBMessageDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class NFItemComment extends NFItem
{

	/*
	 * Constructors
	 */
	public NFItemComment(CApiBufferInterface api_response) throws RenleNixException
    {
    	super(api_response);

    	// The author is read from the "creatorUserData" key, while the other item types read their
    	// user from "fromUserData".
    	m_fromUserData = new UserSimpleProfileDataSt(api_response, "creatorUserData");
    	m_messageData  = new SBMessageDataSt(api_response, "SBMessageData");
    	// Attachments and comments are lists built by each struct's static DeSerialize from the
    	// named key.
    	m_attachments  = SBMessageDataAttachmentSt.DeSerialize(api_response, "SBMAttachmentsData");
    	m_comments     = SBMessageCommentObjectSt.DeSerialize(api_response, "SBMessageComments");
    }
	
	
    public UserSimpleProfileDataSt GetFromUserData()
    {
    	return m_fromUserData;
    }
    
    public void SetFromUserData(UserSimpleProfileDataSt from_user_data)
    {
    	m_fromUserData = from_user_data;
    }

    
    public SBMessageDataSt GetMessageData()
    {
    	return m_messageData;
    }
    
    public void SetMessageData(SBMessageDataSt message_data)
    {
    	m_messageData = message_data;
    }
    
    
    /**
     * Returns the list held by this item, not a copy, so a caller's edits change the item.
     */
    public ArrayList<SBMessageDataAttachmentSt> GetAttachments()
    {
    	return m_attachments;
    }
    
    public void SetAttachments(ArrayList<SBMessageDataAttachmentSt> attachments)
    {
    	m_attachments = attachments;
    }

    
    public ArrayList<SBMessageCommentObjectSt> GetComments()
    {
    	return m_comments;
    }
    
    public void SetComments(ArrayList<SBMessageCommentObjectSt> comments)
    {
    	m_comments = comments;
    }

    /*
     * Fields
     */
    private UserSimpleProfileDataSt       m_fromUserData;
    private SBMessageDataSt               m_messageData;
    private ArrayList<SBMessageDataAttachmentSt>  m_attachments;
    private ArrayList<SBMessageCommentObjectSt>   m_comments;
	
}
