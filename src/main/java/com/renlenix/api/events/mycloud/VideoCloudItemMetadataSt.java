/*
 * Carries the descriptive fields of a video attachment: size, original name, description,
 * resolution, format, play time, title, two thumbnail MD5s and three optional session and type
 * strings. It can be filled from a JSON string, from the buffer's currently selected object, or
 * from a named buffer section; in each case a field whose key is missing or unreadable becomes 0
 * or "" instead of failing. DeSerialize builds a list by walking a buffer array. toJSON and
 * toString render the object as JSON, writeToParcel and the Parcel constructor copy a subset of
 * the fields in one fixed order, and serialize writes back only play time and resolution.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.interfaces.JSONizable;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCloudItemMetadataSt implements Parcelable, JSONizable {

	/**
	 * Defaults to 0 when the source has no readable size.
	 */
	private int     m_size;
	private String 	m_orig_name;
	private String	m_description;
	private String  m_resolution;
	private String	m_format;
	private String	m_playtime;
	private String	m_title;
	/**
	 * sessionId, attachmentType and contentType are set only through their setters. No constructor
	 * here reads them from a source, and toJSON leaves them out while they are null.
	 */
	private String sessionId;
	private String	attachmentType;
	private String	contentType;
	private String cloudThumbnailMd5;
	private String chatThumbnailMd5;

	protected void LogDebug(String message) {
			Log.d(VideoCloudItemMetadataSt.class.getSimpleName(), message);
	}
	
	/**
	 * Leaves every field at its Java default (0 and null). The data classes write one of these to
	 * a Parcel when they have no metadata.
	 */
	public VideoCloudItemMetadataSt() {
	}
	
	/**
	 * Parses a JSON string such as {"size":1024,"format":"mp4"}, which gives size 1024 and format
	 * "mp4". Every other key this constructor reads is missing there, so each of those fields
	 * becomes "".
	 */
	public VideoCloudItemMetadataSt(String metadata) {
		JSONObject map; 
		
		try {
		  // If the string is not valid JSON, the constructor returns at once. That leaves 0 and
		  // null everywhere, not the "" defaults set below.
		  map = new JSONObject(metadata);
		} catch (JSONException e) {
			return;
		}
		
		try {
			// JSONObject.getInt also accepts a numeric string such as "1024". Any other value
			// throws, and size stays 0.
			m_size = map.getInt("size");			
		}
		catch (JSONException  e) {
			m_size = 0;
		}		
		LogDebug("GetPhpDeserializeCode: Size : " + m_size);
		
		try {
			m_orig_name = map.getString("orig_name");			
		}
		catch (JSONException  e) {
			m_orig_name = "";
		}
		LogDebug("GetPhpDeserializeCode: Size : " + m_orig_name);
		
		
		try {
			m_description = map.getString("description");			
		}
		catch (JSONException  e) {
			m_description = "";
		}
		LogDebug("GetPhpDeserializeCode: Description : " + m_description);
		
		try {
			m_resolution = map.getString("resolution");			
		}
		catch (JSONException  e) {
			m_resolution = "";
		}
		LogDebug("GetPhpDeserializeCode: Resolution : " + m_resolution);
			
		try {
			m_format = map.getString("format");			
		}
		catch (JSONException  e) {
			m_format = "";
		}
		LogDebug("GetPhpDeserializeCode: Format : " + m_format);
		
		try {
			m_playtime = map.getString("playtime");			
		}
		catch (JSONException  e) {
			m_playtime = "";
		}
		LogDebug("GetPhpDeserializeCode: Playtime : " + m_format);
		
		try {
			m_title = map.getString("title");			
		}
		catch (JSONException  e) {
			m_title = "";
		}
		LogDebug("GetPhpDeserializeCode: Title : " + m_title);

		try {
			cloudThumbnailMd5 = map.getString("cloudThumbnailMd5");
		}
		catch (JSONException  e) {
			cloudThumbnailMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: cloudThumbnailMd5_ : " + cloudThumbnailMd5);

		try {
			chatThumbnailMd5 = map.getString("chatThumbnailMd5");
		}
		catch (JSONException  e) {
			chatThumbnailMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: chatThumbnailMd5_ : " + chatThumbnailMd5);
	}

	/**
	 * Reads from whatever object the buffer currently has selected, without selecting or leaving a
	 * section itself. DeSerialize relies on this after SelectJsonFromArray.
	 */
	public VideoCloudItemMetadataSt(CApiBufferInterface api_buffer) throws RenleNixException{
		super();
		try {
			m_size = api_buffer.ReadInt("size");
		}
		catch(RenleNixException e) {
			m_size = 0;
		}
		LogDebug("GetPhpDeserializeCode: Size : " + m_size);
		
		try {
			m_orig_name = api_buffer.ReadString("orig_name");			
		}
		catch(RenleNixException e) {
			m_orig_name = "";
		}
		LogDebug("GetPhpDeserializeCode: Orig_name : " + m_orig_name);
		
		try {
			m_description = api_buffer.ReadString("description");			
		}
		catch(RenleNixException e) {
			m_description = "";
		}
		LogDebug("GetPhpDeserializeCode: Description : " + m_description);
		
		try {
			m_resolution = api_buffer.ReadString("resolution");			
		}
		catch(RenleNixException e) {
			m_resolution = "";
		}
		LogDebug("GetPhpDeserializeCode: Resolution : " + m_resolution);
			
		try {
			m_format = api_buffer.ReadString("format");			
		}
		catch(RenleNixException e) {
			m_format = "";
		}
		LogDebug("GetPhpDeserializeCode: Format : " + m_format);
		
		try {
			m_playtime = api_buffer.ReadString("playtime");			
		}
		catch(RenleNixException e) {
			m_playtime = "";
		}
		LogDebug("GetPhpDeserializeCode: Playtime : " + m_format);
		
		try {
			m_title = api_buffer.ReadString("title");			
		}
		catch(RenleNixException e) {
			m_title = "";
		}
		LogDebug("GetPhpDeserializeCode: Title : " + m_title);

		try {
			cloudThumbnailMd5 = api_buffer.ReadString("cloudThumbnailMd5");			
		}
		catch(RenleNixException e) {
			cloudThumbnailMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: cloudThumbnailMd5_ : " + cloudThumbnailMd5);

		try {
			chatThumbnailMd5 = api_buffer.ReadString("chatThumbnailMd5");
		}
		catch(RenleNixException e) {
			chatThumbnailMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: chatThumbnailMd5_ : " + chatThumbnailMd5);
	}
	
	/**
	 * Selects parSection first and ends it after the last read. Only the individual field reads
	 * are guarded here, not SelectJsonFromVar.
	 */
	public VideoCloudItemMetadataSt(CApiBufferInterface api_buffer, String parSection) throws RenleNixException{
		super();
		
		api_buffer.SelectJsonFromVar(parSection);
		
		try {
			m_size = api_buffer.ReadInt("size");
		}
		catch(RenleNixException e) {
			m_size = 0;
		}
		LogDebug("GetPhpDeserializeCode: Size : " + m_size);
		
		try {
			m_orig_name = api_buffer.ReadString("orig_name");			
		}
		catch(RenleNixException e) {
			m_orig_name = "";
		}
		LogDebug("GetPhpDeserializeCode: Orig_name : " + m_orig_name);
		
		try {
			m_description = api_buffer.ReadString("description");			
		}
		catch(RenleNixException e) {
			m_description = "";
		}
		LogDebug("GetPhpDeserializeCode: Description : " + m_description);
		
		try {
			m_resolution = api_buffer.ReadString("resolution");			
		}
		catch(RenleNixException e) {
			m_resolution = "";
		}
		LogDebug("GetPhpDeserializeCode: Resolution : " + m_resolution);
			
		try {
			m_format = api_buffer.ReadString("format");			
		}
		catch(RenleNixException e) {
			m_format = "";
		}
		LogDebug("GetPhpDeserializeCode: Format : " + m_format);
		
		try {
			m_playtime = api_buffer.ReadString("playtime");			
		}
		catch(RenleNixException e) {
			m_playtime = "";
		}
		LogDebug("GetPhpDeserializeCode: Playtime : " + m_playtime);
		
		try {
			m_title = api_buffer.ReadString("title");			
		}
		catch(RenleNixException e) {
			m_title = "";
		}
		LogDebug("GetPhpDeserializeCode: Title : " + m_title);

		try {
			cloudThumbnailMd5 = api_buffer.ReadString("cloudThumbnailMd5");			
		}
		catch(RenleNixException e) {
			cloudThumbnailMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: cloudThumbnailMd5_ : " + cloudThumbnailMd5);

		try {
			chatThumbnailMd5 = api_buffer.ReadString("chatThumbnailMd5");			
		}
		catch(RenleNixException e) {
			chatThumbnailMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: chatThumbnailMd5_ : " + chatThumbnailMd5);

		
		api_buffer.EndJsonFromVar();
	}
	
	/**
	 * Opens the named array and sizes the list from its length. For each element it calls
	 * SelectJsonFromArray and then reads the element with the buffer constructor; after the loop
	 * it closes the array. A zero-length array yields an empty list.
	 */
	public static ArrayList<VideoCloudItemMetadataSt> DeSerialize(CApiBufferInterface api_buffer,String parSection) throws RenleNixException {		
		api_buffer.StartArray(parSection);
		int arr_cnt = api_buffer.GetArrayLength();		
		ArrayList<VideoCloudItemMetadataSt> retVar = new ArrayList<VideoCloudItemMetadataSt>(arr_cnt);
		
		for (int arr_idx = 0; arr_idx < arr_cnt;  ++arr_idx) {
			api_buffer.SelectJsonFromArray();
			VideoCloudItemMetadataSt structVar = new VideoCloudItemMetadataSt(api_buffer);
			retVar.add(structVar);
		}
		api_buffer.EndArray();
		
		return retVar;		
	}
	
 	public String toString(){
 		return toJSON().toString();
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();

		try {
			json.put("size", m_size);
			json.put("orig_name", m_orig_name);
			json.put("description", m_description);
			json.put("resolution", m_resolution);
			json.put("playtime", m_playtime);
			json.put("title", m_title);
			json.put("format", m_format);
			json.put("cloudThumbnailMd5", cloudThumbnailMd5);
			json.put("chatThumbnailMd5", chatThumbnailMd5);
			// The three optional keys use upper-case names and are added only when set.
			if (sessionId != null)
				json.put("SESSIONID", sessionId);
			if (attachmentType != null)
				json.put("ATTACHMENT_TYPE", attachmentType);
			if (contentType != null)
				json.put("CONTENT_TYPE", contentType);
		} catch (JSONException e) {
			LogDebug("Error converting object to JSON" + e.getLocalizedMessage());
		}

		return json;
	}

	@Override
	public void setJSON(String jsonString) throws JSONException {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSESSIONID() {
		return sessionId;
	}

	public void setSESSIONID(String sESSIONID) {
		this.sessionId = sESSIONID;

	}

	public String getATTACHMENT_TYPE() {
		return attachmentType;
	}

	public void setATTACHMENT_TYPE(String aTTACHMENT_TYPE) {
		this.attachmentType = aTTACHMENT_TYPE;
	}

	public String getCONTENT_TYPE() {
		return contentType;
	}

	public void setCONTENT_TYPE(String cONTENT_TYPE) {
		this.contentType = cONTENT_TYPE;
	}

	public String getcloudThumbnailMd5() {
		return cloudThumbnailMd5;
	}

	public void setcloudThumbnailMd5(String cloudThumbnailMd5) {
		this.cloudThumbnailMd5 = cloudThumbnailMd5;
	}

	public String getchatThumbnailMd5() {
		return chatThumbnailMd5;
	}

	public void setchatThumbnailMd5(String chatThumbnailMd5) {
		this.chatThumbnailMd5 = chatThumbnailMd5;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_size);
		dest.writeString(m_orig_name);
		dest.writeString(m_description);
		dest.writeString(m_resolution);
		dest.writeString(m_format);
		dest.writeString(m_playtime);
		dest.writeString(cloudThumbnailMd5);
		dest.writeString(chatThumbnailMd5);
	}
	
	/**
	 * Must read in exactly writeToParcel's order. Adding a field means adding it at the same
	 * position in both methods.
	 */
	public VideoCloudItemMetadataSt(Parcel in) {
		m_size = in.readInt();
		m_orig_name = in.readString();
		m_description = in.readString();
		m_resolution = in.readString();
		m_format = in.readString();
		m_playtime = in.readString();
		cloudThumbnailMd5 = in.readString();
		chatThumbnailMd5 = in.readString();
	}
	
	public static final Parcelable.Creator<VideoCloudItemMetadataSt> CREATOR = new Creator<VideoCloudItemMetadataSt>() {

		@Override
		public VideoCloudItemMetadataSt[] newArray(int size) {
			return new VideoCloudItemMetadataSt[size];
		}

		@Override
		public VideoCloudItemMetadataSt createFromParcel(Parcel source) {
			return new VideoCloudItemMetadataSt(source);
		}
	};

	public int getSize() { return m_size; }

	/**
	 * TextUtils.isEmpty counts null and "" as empty. An object from the no-argument constructor or
	 * from invalid JSON therefore reports false here, as it does in hasFormat and hasDescription.
	 */
	public boolean hasOrig_name(){
		return !TextUtils.isEmpty(m_orig_name);
	}

	public String getOrig_name() {return m_orig_name;}

	
	public String getResolution() {return m_resolution;}
	public void setSize(int size) { m_size = size; }
	public void setResolution(String res) { m_resolution = res; }
	
	public boolean hasFormat() { return !TextUtils.isEmpty(m_format); }

	public String getFormat() { return m_format; }
	public void setFormat(String fm) { m_format = fm; }

	public String getPlaytime(){ return m_playtime; }
	public void setPlaytime(String playTime) { m_playtime = playTime;}

	public String getTitle(){ return m_title; }
	public void setOrig_name(String s) { m_orig_name = s; }

	public boolean hasDescription() { return !TextUtils.isEmpty(m_description); }
	public String getDescription(){ return m_description; }
	public void setDescription(String s) {m_description = s; }

	/**
	 * Only play time and resolution are written back to the buffer; every other field stays in
	 * this object.
	 */
	public void serialize(CApiBufferInterface api_buffer) throws RenleNixException{
		api_buffer.Write("playtime", m_playtime);
		api_buffer.Write("resolution", m_resolution);
	}

}
