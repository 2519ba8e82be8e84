/*
 * Holds sixteen string metadata fields for one cloud item and moves them between four forms: the
 * API buffer, an org.json object, a debug string and an Android Parcel. The constructors and
 * DeSerialize read from the buffer, and serialize writes back to it. Every field is kept as a
 * String, including numeric-looking ones such as size, year or image width, so nothing is parsed
 * or range-checked here. The same KEY_ constants name each field on the buffer read and write
 * paths and in the JSON, which keeps those paths symmetric. The Parcel path depends only on field
 * order, not on the keys.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable value object: any field may be null, and the getters and setters pass values through
 * unchanged.
 */
public class CloudItemEditableMetadata implements Parcelable {

	/**
	 * Debug log under this class's simple name; the buffer-reading constructors log fields through
	 * it as they read them.
	 */
	protected void LogDebug(String log) {
		Log.d(CloudItemEditableMetadata.class.getSimpleName(), log);
	}
	
	/**
	 * Wire names for each field. The constructors, serialize and toJSON all use these, so changing
	 * one changes the key on every path at once.
	 */
	public static final String KEY_SIZE = "size";
	public static final String KEY_FORMAT = "format";
	public static final String KEY_BITRATE = "bitrate";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_YEAR = "year";
	public static final String KEY_GENRE = "genre";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PLAYTIME = "playtime";
	public static final String KEY_MIME_TYPE= "mime_type";
	public static final String KEY_ALBUM_ART_URL = "album_art_url";
	public static final String KEY_IMAGE_WIDTH = "image_width";
	public static final String KEY_IMAGE_HEIGHT = "image_height";
	public static final String KEY_ORIG_NAME = "orig_name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_RESOLUTION = "resolution";
	
	/**
	 * Every field is null after the no-argument constructor until it is set or read; toJSON and
	 * writeToParcel both accept null values.
	 */
	private String m_size;
	private String m_format;
	private String m_bitRate;
	private String m_artist;
	private String m_album;
	private String m_year;
	private String m_genre;
	private String m_title;
	private String m_playTime;
	private String m_mimeType;
	private String m_albumArtUrl;
	private String m_imageWidth;
	private String m_imageHeight;
	private String m_origName;
	private String m_description;
	private String m_resolution;
	
	/**
	 * Reads a named array from the buffer into a list, one instance per entry, and the calls must
	 * run in this order. StartArray(name) first, then GetArrayLength for the count. On each pass
	 * SelectJsonFromArray runs before the per-entry constructor reads its keys, and EndArray comes
	 * last. For a length of 3 the loop builds three instances and returns a list of size 3; a
	 * length of 0 returns an empty list. A RenleNixException from any read propagates, and no list
	 * is returned.
	 */
	public static ArrayList<CloudItemEditableMetadata> DeSerialize(CApiBufferInterface apiBuffer, String name) throws RenleNixException {
		apiBuffer.StartArray(name);
		int sz = apiBuffer.GetArrayLength();
		// The initial capacity equals the entry count, and the loop adds exactly that many items.
		ArrayList<CloudItemEditableMetadata> arr = new ArrayList<CloudItemEditableMetadata>(sz); 
		for(int i = 0; i < sz; i++) {
			apiBuffer.SelectJsonFromArray();
			CloudItemEditableMetadata item = new CloudItemEditableMetadata(apiBuffer);
			arr.add(item);
		}
		apiBuffer.EndArray();
		return arr;
	}
	
	/**
	 * Starts with every field null, for metadata built through the setters before serialize or
	 * toJSON.
	 */
	public CloudItemEditableMetadata() {


	}
	/**
	 * Reads every field from whatever object the buffer currently has selected, without selecting
	 * one itself; DeSerialize relies on this after SelectJsonFromArray. A RenleNixException from
	 * any ReadString propagates and aborts construction.
	 */
	public CloudItemEditableMetadata(CApiBufferInterface apiBuffer) throws RenleNixException {
		m_size = apiBuffer.ReadString(KEY_SIZE);
		LogDebug("GetPhpDeserializeCode: Size : " + m_size);
		m_format = apiBuffer.ReadString(KEY_FORMAT);
		LogDebug("GetPhpDeserializeCode: Format : " + m_format);
		m_bitRate = apiBuffer.ReadString(KEY_BITRATE);
		LogDebug("GetPhpDeserializeCode: Bitrate : " + m_bitRate);
		m_artist = apiBuffer.ReadString(KEY_ARTIST);
		LogDebug("GetPhpDeserializeCode: Artist : " + m_artist);
		m_album = apiBuffer.ReadString(KEY_ALBUM);
		LogDebug("GetPhpDeserializeCode: Album : " + m_album);
		m_year = apiBuffer.ReadString(KEY_YEAR);
		LogDebug("GetPhpDeserializeCode: Year : " + m_year);
		m_genre = apiBuffer.ReadString(KEY_GENRE);
		LogDebug("GetPhpDeserializeCode: Genre : " + m_genre);
		m_title = apiBuffer.ReadString(KEY_TITLE);
		LogDebug("GetPhpDeserializeCode: Title : " + m_title);
		m_playTime = apiBuffer.ReadString(KEY_PLAYTIME);
		LogDebug("GetPhpDeserializeCode: Playtime : " + m_playTime);
		m_mimeType = apiBuffer.ReadString(KEY_MIME_TYPE);
		LogDebug("GetPhpDeserializeCode: Mime_type : " + m_mimeType);
		m_albumArtUrl = apiBuffer.ReadString(KEY_ALBUM_ART_URL);
		LogDebug("GetPhpDeserializeCode: Album_art_url : " + m_albumArtUrl);
		m_imageWidth = apiBuffer.ReadString(KEY_IMAGE_WIDTH);
		LogDebug("GetPhpDeserializeCode: Image_width : " + m_imageWidth);
		m_imageHeight = apiBuffer.ReadString(KEY_IMAGE_HEIGHT);
		LogDebug("GetPhpDeserializeCode: Image_height : " + m_imageHeight);
		m_origName = apiBuffer.ReadString(KEY_ORIG_NAME);
		LogDebug("GetPhpDeserializeCode: Orig_name : " + m_origName);
		m_description = apiBuffer.ReadString(KEY_DESCRIPTION);
		m_resolution = apiBuffer.ReadString(KEY_RESOLUTION);
		LogDebug("GetPhpDeserializeCode: resolution : " + m_resolution);
	
	}
	
	/**
	 * Makes the same reads as the one-argument constructor, but wrapped in SelectJsonFromVar(name)
	 * and EndJsonFromVar, so the fields come from the nested object called name. Those two calls
	 * must stay paired.
	 */
	public CloudItemEditableMetadata(CApiBufferInterface apiBuffer, String name) throws RenleNixException  {
		apiBuffer.SelectJsonFromVar(name);
		m_size = apiBuffer.ReadString(KEY_SIZE);
		LogDebug("GetPhpDeserializeCode: Size : " + m_size);
		m_format = apiBuffer.ReadString(KEY_FORMAT);
		LogDebug("GetPhpDeserializeCode: Format : " + m_format);
		m_bitRate = apiBuffer.ReadString(KEY_BITRATE);
		LogDebug("GetPhpDeserializeCode: Bitrate : " + m_bitRate);
		m_artist = apiBuffer.ReadString(KEY_ARTIST);
		LogDebug("GetPhpDeserializeCode: Artist : " + m_artist);
		m_album = apiBuffer.ReadString(KEY_ALBUM);
		LogDebug("GetPhpDeserializeCode: Album : " + m_album);
		m_year = apiBuffer.ReadString(KEY_YEAR);
		LogDebug("GetPhpDeserializeCode: Year : " + m_year);
		m_genre = apiBuffer.ReadString(KEY_GENRE);
		LogDebug("GetPhpDeserializeCode: Genre : " + m_genre);
		m_title = apiBuffer.ReadString(KEY_TITLE);
		LogDebug("GetPhpDeserializeCode: Title : " + m_title);
		m_playTime = apiBuffer.ReadString(KEY_PLAYTIME);
		LogDebug("GetPhpDeserializeCode: Playtime : " + m_playTime);
		m_mimeType = apiBuffer.ReadString(KEY_MIME_TYPE);
		LogDebug("GetPhpDeserializeCode: Mime_type : " + m_mimeType);
		m_albumArtUrl = apiBuffer.ReadString(KEY_ALBUM_ART_URL);
		LogDebug("GetPhpDeserializeCode: Album_art_url : " + m_albumArtUrl);
		m_imageWidth = apiBuffer.ReadString(KEY_IMAGE_WIDTH);
		LogDebug("GetPhpDeserializeCode: Image_width : " + m_imageWidth);
		m_imageHeight = apiBuffer.ReadString(KEY_IMAGE_HEIGHT);
		LogDebug("GetPhpDeserializeCode: Image_height : " + m_imageHeight);
		m_origName = apiBuffer.ReadString(KEY_ORIG_NAME);
		LogDebug("GetPhpDeserializeCode: Orig_name : " + m_origName);
		m_description = apiBuffer.ReadString(KEY_DESCRIPTION);
		m_resolution = apiBuffer.ReadString(KEY_RESOLUTION);
		LogDebug("GetPhpDeserializeCode: resolution : " + m_resolution);
		apiBuffer.EndJsonFromVar();
	}
	
	/**
	 * Builds one comma-separated line of labels and values ending in a newline; string
	 * concatenation prints a null field as the text null.
	 */
	public String toString() {
		String res = "";
		
		res += "m_size : " + m_size;
		res += ", m_format : " + m_format;
		res += ", m_bitRate : " + m_bitRate;
		res += ", m_artist : " + m_artist;
		res += ", m_album : " + m_album;
		res += ", m_year : " + m_year;
		res += ", m_genre : " + m_genre;
		res += ", m_title : " + m_title;
		res += ", m_playTime : " + m_playTime;
		res += ", m_mimeType : " + m_mimeType;
		res += ", m_albumArtUrl : " + m_albumArtUrl;
		res += ", m_imageWidth : " + m_imageWidth;
		res += ", m_imageHeight : " + m_imageHeight;
		res += ", m_origName : " + m_origName;
		res += ", m_resolution : " + m_resolution; 
		res += "\n";
		return res;
	}
	
	/**
	 * Builds a JSON object with all sixteen keys. A null field is stored as JSONObject.NULL
	 * because put with a null value removes the key. This way every key is present, and a null
	 * m_year shows up as "year": null.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jobj = new JSONObject();
		
		jobj.put(KEY_SIZE, m_size != null ? m_size : JSONObject.NULL);
		jobj.put(KEY_FORMAT, m_format != null ? m_format : JSONObject.NULL);
		jobj.put(KEY_BITRATE, m_bitRate != null ? m_bitRate : JSONObject.NULL);
		jobj.put(KEY_ARTIST, m_artist != null ? m_artist : JSONObject.NULL);
		jobj.put(KEY_ALBUM, m_album != null ? m_album : JSONObject.NULL);
		jobj.put(KEY_YEAR, m_year != null ? m_year : JSONObject.NULL);
		jobj.put(KEY_GENRE, m_genre != null ? m_genre : JSONObject.NULL);
		jobj.put(KEY_TITLE, m_title != null ? m_title : JSONObject.NULL);
		jobj.put(KEY_PLAYTIME, m_playTime != null ? m_playTime : JSONObject.NULL);
		jobj.put(KEY_MIME_TYPE, m_mimeType != null ? m_mimeType : JSONObject.NULL);
		jobj.put(KEY_ALBUM_ART_URL, m_albumArtUrl != null ? m_albumArtUrl : JSONObject.NULL);
		jobj.put(KEY_IMAGE_WIDTH, m_imageWidth != null ? m_imageWidth : JSONObject.NULL);
		jobj.put(KEY_IMAGE_HEIGHT, m_imageHeight != null ? m_imageHeight : JSONObject.NULL);
		jobj.put(KEY_ORIG_NAME, m_origName != null ? m_origName : JSONObject.NULL);
		jobj.put(KEY_DESCRIPTION, m_description != null ? m_description : JSONObject.NULL);
		jobj.put(KEY_RESOLUTION, m_resolution != null ? m_resolution : JSONObject.NULL);

		return jobj;
	}
	/**
	 * Writes each field under its key to the buffer, mirroring the one-argument constructor; null
	 * fields go to Write as they are.
	 */
	public void serialize(CApiBufferInterface apiBuffer) throws RenleNixException {
	apiBuffer.Write(KEY_SIZE, m_size );
			apiBuffer.Write(KEY_FORMAT, m_format);
			apiBuffer.Write(KEY_BITRATE, m_bitRate);
			apiBuffer.Write(KEY_ARTIST, m_artist);
			apiBuffer.Write(KEY_ALBUM, m_album);
			apiBuffer.Write(KEY_YEAR, m_year);
			apiBuffer.Write(KEY_GENRE, m_genre);
			apiBuffer.Write(KEY_TITLE, m_title);
			apiBuffer.Write(KEY_PLAYTIME, m_playTime);
			apiBuffer.Write(KEY_MIME_TYPE, m_mimeType);
			apiBuffer.Write(KEY_ALBUM_ART_URL, m_albumArtUrl);
			apiBuffer.Write(KEY_IMAGE_WIDTH, m_imageWidth);
			apiBuffer.Write(KEY_IMAGE_HEIGHT, m_imageHeight);
			apiBuffer.Write(KEY_ORIG_NAME, m_origName);  
			apiBuffer.Write(KEY_DESCRIPTION, m_description);
			apiBuffer.Write(KEY_RESOLUTION, m_resolution); 
	}

	/**
	 * Zero means the parcel carries no file descriptors; only strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Each getter returns its field as stored, and each setter replaces it with no copying,
	 * trimming or validation.
	 */
	public String getSize() {
		return m_size;
	}

	public void setSize(String mM_size) {
		m_size = mM_size;
	}

	public String getFormat() {
		return m_format;
	}

	public void setFormat(String mM_format) {
		m_format = mM_format;
	}

	public String getBitRate() {
		return m_bitRate;
	}

	public void setBitRate(String mM_bitRate) {
		m_bitRate = mM_bitRate;
	}

	public String getArtist() {
		return m_artist;
	}

	public void setArtist(String mM_artist) {
		m_artist = mM_artist;
	}

	public String getAlbum() {
		return m_album;
	}

	public void setAlbum(String mM_album) {
		m_album = mM_album;
	}

	public String getYear() {
		return m_year;
	}

	public void setYear(String mM_year) {
		m_year = mM_year;
	}

	public String getGenre() {
		return m_genre;
	}

	public void setGenre(String mM_genre) {
		m_genre = mM_genre;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String mM_title) {
		m_title = mM_title;
	}

	public String getPlayTime() {
		return m_playTime;
	}

	public void setPlayTime(String mM_playTime) {
		m_playTime = mM_playTime;
	}

	public String getMimeType() {
		return m_mimeType;
	}

	public void setMimeType(String mM_mimeType) {
		m_mimeType = mM_mimeType;
	}

	public String getAlbumArtUrl() {
		return m_albumArtUrl;
	}

	public void setAlbumArtUrl(String mM_albumArtUrl) {
		m_albumArtUrl = mM_albumArtUrl;
	}
	
	public String getImageWidth() {
		return m_imageWidth;
	}

	public void setImageWidth(String m_imageWidth) {
		this.m_imageWidth = m_imageWidth;
	}

	public String getImageHeight() {
		return m_imageHeight;
	}

	public void setImageHeight(String m_imageHeight) {
		this.m_imageHeight = m_imageHeight;
	}

	public String getOrigName() {
		return m_origName;
	}

	public void setOrigName(String m_origName) {
		this.m_origName = m_origName;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String m_description) {
		this.m_description = m_description;
	}

	public String getResolution() {
		return m_resolution;
	}

	public void setResolution(String m_resolution) {
		this.m_resolution = m_resolution;
	}

	/**
	 * Writes the sixteen fields in declaration order. The Parcel constructor reads them back by
	 * position, not by key, so both lists must keep the same order and count. Parcel.writeString
	 * accepts null, and readString returns it as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_size);
		dest.writeString(m_format);
		dest.writeString(m_bitRate);
		dest.writeString(m_artist);
		dest.writeString(m_album);
		dest.writeString(m_year);
		dest.writeString(m_genre);
		dest.writeString(m_title);
		dest.writeString(m_playTime);
		dest.writeString(m_mimeType);
		dest.writeString(m_albumArtUrl);
		dest.writeString(m_imageWidth);
		dest.writeString(m_imageHeight);
		dest.writeString(m_origName);
		dest.writeString(m_description);
		dest.writeString(m_resolution);	
	}
	
	/**
	 * Each readString takes the next string in sequence: the first read fills size, the second
	 * format, and so on, matching writeToParcel.
	 */
	public CloudItemEditableMetadata(Parcel parcel) {
		m_size = parcel.readString();
		m_format = parcel.readString();
		m_bitRate = parcel.readString();
		m_artist = parcel.readString();
		m_album = parcel.readString();
		m_year = parcel.readString();
		m_genre = parcel.readString();
		m_title = parcel.readString();
		m_playTime = parcel.readString();
		m_mimeType = parcel.readString();
		m_albumArtUrl = parcel.readString();
		m_imageWidth = parcel.readString();
		m_imageHeight = parcel.readString();
		m_origName = parcel.readString();
		m_description = parcel.readString();
		m_resolution = parcel.readString();	
	}
	
	/**
	 * Android looks up this static field to rebuild instances from a parcel; newArray only
	 * allocates, leaving every slot null.
	 */
	public static final Parcelable.Creator<CloudItemEditableMetadata> CREATOR = new Parcelable.Creator<CloudItemEditableMetadata>() {
		@Override
		public CloudItemEditableMetadata[] newArray(int size) {
			return new CloudItemEditableMetadata[size];
		}
		@Override
		public CloudItemEditableMetadata createFromParcel(Parcel source) {
			return new CloudItemEditableMetadata(source);
		}
	};

	
	
}
