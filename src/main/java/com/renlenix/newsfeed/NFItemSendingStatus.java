/*
 * Holds a state code and a message id, both set only by the constructor, since the class has no
 * setters.
 */
package com.renlenix.newsfeed;

public class NFItemSendingStatus
{

	public NFItemSendingStatus(int state, String messageId) {
		m_state = state;
		m_messageId = messageId;
	}
	
	
	public int getState() {
		return m_state;
	}
	
	
	public String getMessageId() {
		return m_messageId;
	}
	
	
    /*
     * Fields
     */
    private int    m_state;
    private String m_messageId;
	
}
