/*
 * Status update item: beyond the common key, timestamp and type it holds the author from
 * "fromUserData", the message from "SBMessageData" and the attachment list from
 * "SBMAttachmentsData". The accessors read or replace these references directly, with no
 * validation or copying.
 */
package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.SBMessageDataAttachmentSt;
import com.renlenix.api.events.SBMessageDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class NFItemStatusUpdate extends NFItem
{
	/*
	 * Constructors
	 */
    public NFItemStatusUpdate(CApiBufferInterface api_response) throws RenleNixException
    {
    	// Java runs the base constructor first, so key, timestamp and type are read from the same
    	// buffer before the fields below.
    	super(api_response);

		m_fromUserData = new UserSimpleProfileDataSt(api_response, "fromUserData");
		m_messageData  = new SBMessageDataSt(api_response, "SBMessageData");
		// The reads run in order: author, message, then attachments. The first read that throws
		// RenleNixException stops construction.
		m_attachments  = SBMessageDataAttachmentSt.DeSerialize(api_response, "SBMAttachmentsData");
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
    
    /**
     * Replaces the list reference as given; passing null leaves the item with no list.
     */
    public void SetAttachments(ArrayList<SBMessageDataAttachmentSt> attachments)
    {
    	m_attachments = attachments;
    }
    
	
    /*
     * Fields
     */
    private UserSimpleProfileDataSt               m_fromUserData;
    private SBMessageDataSt                       m_messageData;
    private ArrayList<SBMessageDataAttachmentSt>  m_attachments;
	
}
