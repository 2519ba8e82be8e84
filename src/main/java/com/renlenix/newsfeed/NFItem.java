package com.renlenix.newsfeed;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.utils.RenleNixException;

/**
 * Base of every newsfeed item. The key, timestamp and type are read here before any subclass reads
 * its own fields, and a failed read throws RenleNixException with no item built.
 */
public class NFItem
{

	/*
	 * Constructors
	 */
	public NFItem(CApiBufferInterface api_response) throws RenleNixException
	{
		m_key = api_response.ReadString("pKey");
		m_timestamp = api_response.ReadString("eventTimeStamp");
		m_type = api_response.ReadInt("eventType");
	}
	

    public String GetKey()
    {
    	return m_key;
    }
    
    public void SetKey(String key)
    {
    	m_key = key;
    }

    public String GetTimestamp()
    {
    	return m_timestamp;
    }
    
    public void SetTimestamp(String timestamp)
    {
    	m_timestamp = timestamp;
    }

    
    public int GetType()
    {
    	return m_type;
    }
        
    public void SetType(int type)
    {
    	m_type = type;
    }
    
    /**
     * This writes only to the database, keyed by m_key. The object keeps no unread state, so m_key
     * must already be set.
     */
    public void setUnread(boolean unread) {
    	RenleNixDataBaseApi db = ActivityBase.getInstance().getDataBase();
    	db.SetNewsfeedItemNotified(m_key, unread);
    }

    /*
     * Fields
     */
    private String m_key;
    private String m_timestamp;
    private int    m_type;
	
}
