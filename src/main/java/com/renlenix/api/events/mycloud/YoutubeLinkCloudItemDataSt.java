/*
 * Holds a cloud item that is a YouTube link. Beyond the base CloudItemDataSt fields, it keeps a
 * YoutubeLinkCloudItemMetadata built from the item's "attachmentMetadata" string. It is built from
 * an API buffer, with or without a named section, or from a Parcel. writeToParcel always follows
 * the base fields with exactly one metadata block, so the Parcel constructor can read it back in
 * the same order.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.utils.RenleNixException;

public class YoutubeLinkCloudItemDataSt  extends CloudItemDataSt {
	
	protected  void LogDebug(String message) {
			Log.d(MessagesSinceDataSt.class.getSimpleName(), message);
	}
	
	private YoutubeLinkCloudItemMetadata m_youtubeItemMetadataSt;
	
	public YoutubeLinkCloudItemDataSt(CApiBufferInterface api_buffer,String parSection) throws RenleNixException{
		super(api_buffer, parSection);		
		
        // Selects the named section for the metadata read and ends it below, so the buffer is
        // outside the section when the constructor returns.
        api_buffer.SelectJsonFromVar(parSection);

		// *** Use it for cloud item attachment
		try {
			// An unreadable key leaves the metadata null. It becomes non-null again only through
			// setMetadata or a Parcel round trip.
			m_youtubeItemMetadataSt = new YoutubeLinkCloudItemMetadata(api_buffer.ReadString("attachmentMetadata"));
		}
		catch(RenleNixException  e) {
			m_youtubeItemMetadataSt = null;
		}

		LogDebug("YoutubeLinkItemMetadataSt : " + m_youtubeItemMetadataSt );
		
		api_buffer.EndJsonFromVar();
	}
	
	/**
	 * Reads from the object the buffer currently has selected, so the caller must select it
	 * beforehand.
	 */
	public YoutubeLinkCloudItemDataSt(CApiBufferInterface buffer) throws RenleNixException {
		super(buffer);

		// *** Use it for cloud item attachment
		try {
			m_youtubeItemMetadataSt = new YoutubeLinkCloudItemMetadata(buffer.ReadString("attachmentMetadata"));
		}
		catch(RenleNixException  e) {
			m_youtubeItemMetadataSt = null;
		}	
		LogDebug("YoutubeLinkItemMetadataSt : " + m_youtubeItemMetadataSt );
	}
	
 	public String toString(){
		String phrase = super.toString();
		phrase+= ", m_youtubeItemMetadataSt: " +m_youtubeItemMetadataSt;
		return phrase+"\n";
 	}
 	
 	   
	@Override
	public int describeContents() {
		return 0;
	}
	
	public YoutubeLinkCloudItemMetadata getYoutubeVideoMetadata(){
		return m_youtubeItemMetadataSt;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Writes an empty metadata object when none is set, because the Parcel constructor always
		// reads one. A null metadata therefore comes back non-null after unparceling.
		if (m_youtubeItemMetadataSt != null)
			m_youtubeItemMetadataSt.writeToParcel(dest, flags);
		else {
			YoutubeLinkCloudItemMetadata obj = new YoutubeLinkCloudItemMetadata();
			obj.writeToParcel(dest, flags);
		}
	}

	public YoutubeLinkCloudItemDataSt(Parcel in) {
		super(in);
		m_youtubeItemMetadataSt = new YoutubeLinkCloudItemMetadata(in);
	}
	
	public static final Parcelable.Creator<YoutubeLinkCloudItemDataSt> CREATOR = new Creator<YoutubeLinkCloudItemDataSt>() {

		@Override
		public YoutubeLinkCloudItemDataSt[] newArray(int size) {
			return new YoutubeLinkCloudItemDataSt[size];
		}

		@Override
		public YoutubeLinkCloudItemDataSt createFromParcel(Parcel source) {
			return new YoutubeLinkCloudItemDataSt(source);
		}
	};


	public void setMetadata(YoutubeLinkCloudItemMetadata md){
		m_youtubeItemMetadataSt = md;
	}

    @Override
    public boolean isMediaFile() {
        return true;
    }

    public YoutubeLinkCloudItemMetadata getMetadata(){
		return m_youtubeItemMetadataSt;
	}
}
