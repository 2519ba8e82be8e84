/*
 * Response to the news-feed request, holding the items as one string read from V1 after RequestId.
 * The Parcel pair carries that string unchanged after the header, and each constructor calls
 * SetDataBaseEvent(false).
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetNewsFeed_R extends CApiEvent {

	private String m_nfitems;
	
	public CApiGetNewsFeed_R (CApiBufferInterface buffer) throws RenleNixException {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED_R, false);
		
		SetRequestId(buffer.ReadInt("RequestId"));
		
		SetDataBaseEvent(false);
		
		// Kept as the raw string; nothing here splits or parses the items. A missing V1 surfaces
		// as the RenleNixException declared by the constructor.
		m_nfitems = buffer.ReadString(
				"V1");
	
	}
	
	public CApiGetNewsFeed_R(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		m_nfitems = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_NEWS_FEED_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_nfitems);
	}
	
	public CApiGetNewsFeed_R() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED_R, false);
		
		SetDataBaseEvent(false);
	}
	
	public String Getnfitems()
	{
		return m_nfitems;
	}
	
	public void Setnfitems(String nfitems)
	{
		m_nfitems = nfitems;
	}
	
}
