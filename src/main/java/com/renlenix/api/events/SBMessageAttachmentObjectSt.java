/*
 * Holds one message attachment as strings (type code, size, data, MD5) plus parsed cloud metadata
 * picked by the numeric type code. It can be built from local values, from a record in a
 * CApiBufferInterface, or from an Android Parcel. The type code drives every later choice: which
 * metadata JSON is read under "cloudItemData", which one is written to the parcel, which directory
 * getDefaultDir returns and how getFilename builds a name. The parcel constructor reads fields in
 * the exact order writeToParcel writes them, so the two must change together.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.mycloud.AudioCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.ImageCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.VideoCloudItemMetadataSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SBMessageAttachmentObjectSt implements Parcelable {
	public static final Parcelable.Creator<SBMessageAttachmentObjectSt> CREATOR = new Parcelable.Creator<SBMessageAttachmentObjectSt>() {
		public SBMessageAttachmentObjectSt createFromParcel(Parcel in) {
			return new SBMessageAttachmentObjectSt(in);
		}

		public SBMessageAttachmentObjectSt[] newArray(int size) {
			return new SBMessageAttachmentObjectSt[size];
		}
	};
	/**
	 * Enters the named array and, for each element, selects it and builds an attachment with the
	 * one-argument constructor, which reads from that selected element; EndArray then leaves the
	 * array. An empty array gives an empty list, and a failed read propagates as RenleNixException
	 * with no list returned.
	 */
	public static ArrayList<SBMessageAttachmentObjectSt> DeSerialize(
			CApiBufferInterface buffer, String strVarName)
			throws RenleNixException {
		buffer.StartArray(strVarName);
		int length = buffer.GetArrayLength();
		ArrayList<SBMessageAttachmentObjectSt> retVar = new ArrayList<SBMessageAttachmentObjectSt>(
				length);
		for (int idx = 0; idx < length; ++idx) {
			buffer.SelectJsonFromArray();
			SBMessageAttachmentObjectSt structVar = new SBMessageAttachmentObjectSt(
					buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();

		return retVar;
	}

	protected void LogDebug(String message) {
		Log.d(SBMessageAttachmentObjectSt.class.getSimpleName(), message);
	}

	/**
	 * MD5 and all metadata stay null here, so getFilename finds no metadata and falls back to the
	 * MD5 path.
	 */
	public SBMessageAttachmentObjectSt(String Type,
			String Size,
			String Data)
			// Constructor from local values
			throws RenleNixException {

		m_type = Type;
		m_size = Size;
		m_data = Data;
		m_previewLoadTryNum = 0;
	}

	public SBMessageAttachmentObjectSt(CApiBufferInterface buffer)
			// Deserialized constructor

			throws RenleNixException {

		m_type = buffer.ReadString("type");
		LogDebug("Type : " + m_type);
		m_size = buffer.ReadString("size");
		LogDebug("Size : " + m_size);
		m_data = buffer.ReadString("data");
		LogDebug("Data : " + m_data);
		m_previewLoadTryNum = 0;

		m_md5 = buffer.ReadString("attMD5");
		LogDebug("MD5  : " + m_md5);
		// Codes 1, 2, 3, 10 and 100 pick image, audio, video, file and YouTube metadata; any other
		// code, including -1 for a non-numeric type, reads no "cloudItemData" key, so that key
		// need not be present.
		switch (GetTypeInt()) {
		case 1:
			setImageMetadataJSON(buffer.ReadString("cloudItemData"));
			break;
		case 2:
			setAudioMetadataJSON(buffer.ReadString("cloudItemData"));
			break;
		case 3:
			setVideoMetadataJSON(buffer.ReadString("cloudItemData"));
			break;
		case 10:
			setFileMetadataJSON(buffer.ReadString("cloudItemData"));
			break;
		case 100:
			setYouTubeMetadataJSON(buffer.ReadString("cloudItemData"));
			break;
		}
	};

	public SBMessageAttachmentObjectSt(CApiBufferInterface buffer, String key)
			// Deserialized constructor

			throws RenleNixException {

		// Reads from the object stored under key; EndJsonFromVar at the end returns the buffer to
		// the enclosing record.
		buffer.SelectJsonFromVar(key);
		m_type = buffer.ReadString("type");
		LogDebug("GetPhpDeserializeCode: Type : " + m_type);
		m_size = buffer.ReadString("size");
		LogDebug("GetPhpDeserializeCode: Size : " + m_size);
		m_data = buffer.ReadString("data");
		LogDebug("GetPhpDeserializeCode: Data : " + m_data);
		m_md5 = buffer.ReadString("attMD5");
		LogDebug("GetPhpDeserializeCode: MD5  : " + m_md5);

		m_previewLoadTryNum = 0;

		switch (GetTypeInt()) {
		case 1:
			setImageMetadataJSON(buffer.ReadString(KEY_CLOUD_ITEM_DATA));
			break;
		case 2:
			setAudioMetadataJSON(buffer.ReadString(KEY_CLOUD_ITEM_DATA));
			break;
		case 3:
			setVideoMetadataJSON(buffer.ReadString(KEY_CLOUD_ITEM_DATA));
			break;
		case 10:
			setFileMetadataJSON(buffer.ReadString(KEY_CLOUD_ITEM_DATA));
			break;
		case 100:
			setYouTubeMetadataJSON(buffer.ReadString(KEY_CLOUD_ITEM_DATA));
			break;
		}
		buffer.EndJsonFromVar();
	};

	/**
	 * Reads type, size, data and MD5, then one metadata string only for the five known codes, in
	 * the order writeToParcel wrote them. The preview retry count is not in the parcel and starts
	 * at 0.
	 */
	public SBMessageAttachmentObjectSt(Parcel buffer)
			// Deserialized constructor

	{

		m_type = buffer.readString();
		LogDebug("GetParcelDeserializeCode: Type : " + m_type);
		m_size = buffer.readString();
		LogDebug("GetParcelDeserializeCode: Size : " + m_size);
		m_data = buffer.readString();
		LogDebug("GetParcelDeserializeCode: Data : " + m_data);

		m_md5 = buffer.readString();
		switch (GetTypeInt()) {
		case 1:
			setImageMetadataJSON(buffer.readString());
			break;
		case 2:
			setAudioMetadataJSON(buffer.readString());
			break;
		case 3:
			setVideoMetadataJSON(buffer.readString());
			break;
		case 10:
			setFileMetadataJSON(buffer.readString());
			break;
		case 100:
			setYouTubeMetadataJSON(buffer.readString());
			break;
		}
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
		buffer.writeString(m_type);
		buffer.writeString(m_size);
		buffer.writeString(m_data);
		buffer.writeString(m_md5);
		// Writes a metadata string only for the codes the parcel constructor reads one for, so for
		// any other code nothing follows the MD5 and both sides stay aligned.
		switch (GetTypeInt()) {
		case 1:
			buffer.writeString(m_strImageMetadataJSON);
			break;
		case 2:
			buffer.writeString(m_strAudioMetadataJSON);
			break;
		case 3:
			buffer.writeString(m_strVideoMetadataJSON);
			break;
		case 10:
			buffer.writeString(m_strFileMetadataJSON);
			break;
		case 100:
			buffer.writeString(m_strYouTubeMetadataJSON);
			break;
		}
	}

	@Override
	public String toString() {
		String text = "";
		text += "Type : " + m_type;
		text += ", Size : " + m_size;
		text += ", Data : " + m_data;

		text += "\n";
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDefaultDir() {
		// Only codes 1, 2, 3 and 10 have a directory; code 100 and any other code throw
		// IllegalStateException.
		switch (GetTypeInt()) {
		case 1:
			return FileSystemManager.getImageDirectory();
		case 2:
			return FileSystemManager.getAudioDirectory();
		case 3:
			return FileSystemManager.getVideoDirectory();
		case 10:
			return FileSystemManager.getFileDirectory();
		default:
			throw new IllegalStateException("Not a valid type for an attachment: " + m_type);
		}
	}

	public String getFilename() {
		String filename = null;
		String ext = null;
		// For codes 1, 2, 3 and 10 the original name and format come from the parsed metadata; for
		// other codes, or when that metadata is null, both stay null.
		switch (GetTypeInt()) {
		case 1:
			if (m_imageMetadata != null) {
				filename = m_imageMetadata.getOrig_name();
				ext = m_imageMetadata.getFormat();
			}
			break;
		case 2:
			if (m_audioMetadata != null) {
				filename = m_audioMetadata.getOrigName();
				// An audio format of "mp4.quicktime.mp4" becomes "mp4" before it is used as the
				// extension.
				ext = m_audioMetadata.getFormat().replace(
						"mp4.quicktime.mp4", "mp4");
			}
			break;
		case 3:
			if (m_videoMetadata != null) {
				filename = m_videoMetadata.getOrig_name();
				ext = m_videoMetadata.getFormat();
			}
			break;
		case 10:
			if (m_FileMetadata != null) {
				filename = m_FileMetadata.getOrigName();
				ext = m_FileMetadata.getFormat();
			}
			break;
		default:
			break;
		}
		String extWithDot;

		// The dotted form is used only for the endsWith test; addExtension always gets the format
		// as stored. Example: name "photo.jpg", format "jpg" gives ".jpg", already present, so the
		// name is kept; name "photo" gives addExtension("photo", "jpg").
		if (ext == null || ext.startsWith(".")) {
			extWithDot = ext;
		} else {
			extWithDot = "." + ext;
		}

		if (!TextUtils.isEmpty(filename)) {
			if (ext != null && !filename.endsWith(extWithDot)) {
				filename = FileUtils.addExtension(filename, ext);
			}
		} else {
			String serverLocation = FileSystemManager
					.getServerLocationFromMd5(m_md5);
			filename = FileSystemManager
					.getFileSystemFileName(serverLocation);
			filename = (ext != null ? FileUtils.addExtension(filename,
					ext) : filename);

		}

		return filename;
	}

	public String GetType() {
		return m_type;
	}

	/**
	 * Returns -1 when m_type is null or not an integer, since Integer.parseInt throws
	 * NumberFormatException in both cases; every switch on the type then takes its default path.
	 */
	public int GetTypeInt() {
		int i = -1;
		try {
			i = Integer.parseInt(m_type);
		} catch (NumberFormatException e) {
			// not a numeric type, keep -1
		}
		return i;
	}

	public void SetType(String type) {
		this.m_type = type;
	}

	public String GetSize() {
		return m_size;
	}

	public void SetSize(String size) {
		this.m_size = size;
	}

	public String GetData() {
		return m_data;
	}

	public void SetData(String data) {
		this.m_data = data;
	}

	private static final String KEY_CLOUD_ITEM_DATA = "cloudItemData";

	private String m_type;
	private String m_size;
	private String m_data;
	private String m_md5;
	private String m_strImageMetadataJSON;
	private ImageCloudItemMetadataSt m_imageMetadata;

	private String m_strAudioMetadataJSON;
	private AudioCloudItemMetadataSt m_audioMetadata;

	private String m_strVideoMetadataJSON;
	private VideoCloudItemMetadataSt m_videoMetadata;

	private String m_strYouTubeMetadataJSON;
	private VideoCloudItemMetadataSt m_youTubeMetadata;

	private String m_strFileMetadataJSON;
	private FileCloudItemMetadataSt m_FileMetadata;

	/**
	 * Counts failed preview loads; set to 0 by the three non-parcel constructors.
	 */
	private int m_previewLoadTryNum;

	public boolean hasLoadPreviewFailed() {
		// True only after two or more failures: one call to tryToLoadFailed gives 1 and false, a
		// second gives 2 and true.
		return m_previewLoadTryNum > 1;
	}

	public void tryToLoadFailed() {
		m_previewLoadTryNum++;
	}

	public ImageCloudItemMetadataSt getImageMetadata() {
		return m_imageMetadata;
	}

	/**
	 * Keeps the raw JSON so writeToParcel can write it back, and the parsed object for the getters
	 * and getFilename.
	 */
	private void setImageMetadataJSON(String json) {
		m_strImageMetadataJSON = json;
		m_imageMetadata = new ImageCloudItemMetadataSt(
				json);
	}

	public AudioCloudItemMetadataSt getAudioMetadata() {
		return m_audioMetadata;
	}

	private void setAudioMetadataJSON(String json) {
		m_strAudioMetadataJSON = json;
		m_audioMetadata = new AudioCloudItemMetadataSt(
				json);
	}

	public VideoCloudItemMetadataSt getVideoMetadata() {
		return m_videoMetadata;
	}

	private void setVideoMetadataJSON(String json) {
		m_strVideoMetadataJSON = json;
		m_videoMetadata = new VideoCloudItemMetadataSt(
				json);

	}

	public VideoCloudItemMetadataSt getYouTubeMetadata() {
		return m_youTubeMetadata;
	}

	private void setYouTubeMetadataJSON(String json) {
		m_strYouTubeMetadataJSON = json;
		m_youTubeMetadata = new VideoCloudItemMetadataSt(json);

	}

	public FileCloudItemMetadataSt getFileMetadata() {
		return m_FileMetadata;
	}

	private void setFileMetadataJSON(String json) {
		m_strFileMetadataJSON = json;
		m_FileMetadata = new FileCloudItemMetadataSt(json);

	}

	public String getMd5() {
		return m_md5;
	}
}
