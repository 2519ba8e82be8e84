/*
 * Request for a page of news-feed items from /commands/navigateTL.php. It carries how many items
 * to fetch, a reference date and a direction, written under xFeeds, yDate and zSense.
 * Serialize(CApiBufferInterface) writes the header before the three fields and returns Flush's
 * result. The Parcel pair carries the same values in the order int, string, string, and each
 * constructor calls SetDataBaseEvent(false).
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetNewsFeed extends CApiEvent {

	private int m_xFeeds;
	private String m_yDate;
	private String m_zSense;
	
	public CApiGetNewsFeed(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		m_xFeeds = buffer.readInt();
		m_yDate = buffer.readString();
		m_zSense = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_NEWS_FEED";
	}
	
	@Override
	public String GetWebServiceUrl() {
		return "/commands/navigateTL.php";
	}
	
	@Override
	public int Serialize(CApiBufferInterface buffer)
			throws RenleNixException {
		
		SerializeHeader(buffer);
		
		buffer.Write("xFeeds", m_xFeeds);
		buffer.Write("yDate", m_yDate);
		buffer.Write("zSense", m_zSense);
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeInt(m_xFeeds);
		buffer.writeString(m_yDate);
		buffer.writeString(m_zSense);
	}
	
	/**
	 * No checks are made: a zero or negative xFeeds and null strings are stored and sent
	 * unchanged.
	 */
	public CApiGetNewsFeed(int xFeeds, String yDate, String zSense) {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED, false);
		
		SetDataBaseEvent(false);
		m_xFeeds = xFeeds;
		m_yDate = yDate;
		m_zSense = zSense;
	}
	
	public CApiGetNewsFeed() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED, false);
		
		SetDataBaseEvent(false);
	}
	
	public int GetxFeeds()
	{
		return m_xFeeds;
	}
	
	public void SetxFeeds(int xFeeds)
	{
		m_xFeeds = xFeeds;
	}
	
	public String GetyDate()
	{
		return m_yDate;
	}
	
	public void SetyDate(String yDate)
	{
		m_yDate = yDate;
	}
	
	public String GetzSense()
	{
		return m_zSense;
	}
	
	public void SetzSense(String zSense)
	{
		m_zSense = zSense;
	}
	
}
