/*
 * Holds a cloud item that is a video. On top of the fields the CloudItemDataSt base reads, it
 * keeps a thumbnail MD5 and a VideoCloudItemMetadataSt parsed from the item's "attachmentMetadata"
 * JSON string. It can be built from an API buffer (with or without a named section) or from a
 * Parcel. writeToParcel emits the base fields, then the MD5, then one metadata block, which is
 * exactly the order the Parcel constructor reads back. The metadata drives the file name, the
 * "video/..." MIME type and whether a thumbnail exists.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;

public class VideoCloudItemDataSt extends CloudItemDataSt {

	protected  void LogDebug(String message) {
			Log.d(MessagesSinceDataSt.class.getSimpleName(), message);
	}
	
	private String  	m_itemThumbnailMd5;
	private VideoCloudItemMetadataSt m_videoItemMetadataSt;
	
	/**
	 * SelectJsonFromVar and EndJsonFromVar bracket the reads below, so the buffer is outside this
	 * section again before the caller's next read.
	 */
	public VideoCloudItemDataSt(CApiBufferInterface api_buffer,String parSection) throws RenleNixException{
		super(api_buffer, parSection);		
		
        api_buffer.SelectJsonFromVar(parSection);
		
		// A missing or unreadable MD5 is swallowed, which leaves m_itemThumbnailMd5 null instead
		// of failing the whole item.
		try {
			m_itemThumbnailMd5 = api_buffer.ReadString("attachmentThumbnailMD5");
		}
		catch(RenleNixException e) {
		}
		LogDebug("GetPhpDeserializeCode: AttachmentThumbnailMD5 : " + m_itemThumbnailMd5);
		
		// *** Use it for cloud item attachment
		try {
			// If the key cannot be read, the metadata stays null. If the key is read but is not
			// valid JSON, the metadata's String constructor returns early, and an object with size
			// 0 and null strings is kept instead.
			m_videoItemMetadataSt = new VideoCloudItemMetadataSt(api_buffer.ReadString("attachmentMetadata"));
		}
		catch(RenleNixException  e) {
			m_videoItemMetadataSt = null;
		}
		
		LogDebug("VideoCloudItemMetadataSt : " + m_videoItemMetadataSt );
		
		api_buffer.EndJsonFromVar();
	}
	
	/**
	 * Does the same reads as the section constructor, but from whatever object the buffer
	 * currently has selected, so the caller must select it first.
	 */
	public VideoCloudItemDataSt(CApiBufferInterface buffer) throws RenleNixException {
		super(buffer);

		try {
			m_itemThumbnailMd5 = buffer.ReadString("attachmentThumbnailMD5");
		}
		catch(RenleNixException e) {
		}
		LogDebug("GetPhpDeserializeCode: AttachmentThumbnailMD5 : " + m_itemThumbnailMd5);
		
		// *** Use it for cloud item attachment
		try {
			m_videoItemMetadataSt = new VideoCloudItemMetadataSt(buffer.ReadString("attachmentMetadata"));
		}
		catch(RenleNixException  e) {
			m_videoItemMetadataSt = null;
		}	
		LogDebug("VideoCloudItemMetadataSt : " + m_videoItemMetadataSt );
	}
	
 	public String toString(){
		String phrase = super.toString();
		phrase+= ", m_videoItemMetadataSt: " +m_videoItemMetadataSt;
		phrase+= ", thumbnail md5 : " +m_itemThumbnailMd5;
		return phrase+"\n";
 	}
 	
 	   
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * True when either the item's own MD5 or the metadata's cloudThumbnailMd5 is non-empty.
	 * TextUtils.isEmpty treats null and "" alike, and the chat thumbnail MD5 is not consulted.
	 */
	public boolean hasThumbnail() {
		return !TextUtils.isEmpty(m_itemThumbnailMd5) || (m_videoItemMetadataSt != null && !TextUtils.isEmpty(m_videoItemMetadataSt.getcloudThumbnailMd5()));
	}
	
	public String getItemThumbnailMd5() { return m_itemThumbnailMd5; }
	public void setItemThumbnailMd5(String md5) { m_itemThumbnailMd5 = md5; }

	public VideoCloudItemMetadataSt getVideoMetadata(){
		return m_videoItemMetadataSt;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(m_itemThumbnailMd5);
		// A default metadata object is written when none is set, so the Parcel constructor, which
		// always reads a metadata block, stays aligned. After a round trip, a null metadata
		// therefore comes back as an empty instance, not null.
		if (m_videoItemMetadataSt != null)
			m_videoItemMetadataSt.writeToParcel(dest, flags);
		else {
			VideoCloudItemMetadataSt obj = new VideoCloudItemMetadataSt();
			obj.writeToParcel(dest, flags);
		}
	}

	/**
	 * The read order must mirror writeToParcel: base fields, then thumbnail MD5, then metadata.
	 */
	public VideoCloudItemDataSt(Parcel in) {
		super(in);
		m_itemThumbnailMd5 = in.readString();
		m_videoItemMetadataSt = new VideoCloudItemMetadataSt(in);
	}
	
	public static final Parcelable.Creator<VideoCloudItemDataSt> CREATOR = new Creator<VideoCloudItemDataSt>() {

		@Override
		public VideoCloudItemDataSt[] newArray(int size) {
			return new VideoCloudItemDataSt[size];
		}

		@Override
		public VideoCloudItemDataSt createFromParcel(Parcel source) {
			return new VideoCloudItemDataSt(source);
		}
	};


	public void setMetadata(VideoCloudItemMetadataSt md){
		m_videoItemMetadataSt = md;
	}

	/**
	 * A non-empty original name gets the metadata format added through FileUtils.addExtension.
	 * Otherwise the base class's default name is used, still given the format, which is null when
	 * there is no metadata.
	 */
	@Override
	public String getFilename(){

		String origFileName = null;
		String extension = null;
		if (m_videoItemMetadataSt != null){
			origFileName = m_videoItemMetadataSt.getOrig_name();
			extension = m_videoItemMetadataSt.getFormat();
		}

		if (!TextUtils.isEmpty(origFileName)){
			return FileUtils.addExtension(origFileName, extension);
		}

		return getDefaultFilename(extension);
	}


	public VideoCloudItemMetadataSt getMetadata(){
		return m_videoItemMetadataSt;
	}

	@Override
	public String getMimeType() {
		String format = null;
		if (m_videoItemMetadataSt != null){
			format = m_videoItemMetadataSt.getFormat();
		}

		format = "video/" + (TextUtils.isEmpty(format) ? "*" : format);

		return format;
	}

	@Override
	public String getSuggestedFolder() {
		return  FileSystemManager.getVideoDirectory();
	}

	@Override
	public boolean isMediaFile() {
		return true;
	}
}
