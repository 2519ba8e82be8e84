/*
 * Adds file metadata, read from the "attachmentMetadata" entry, to CloudItemDataSt, and derives
 * filename, MIME type and icon from that metadata's name and format. Each constructor lets the
 * superclass read its own part first. parseBuffer then reads the metadata as a string and parses
 * it with FileCloudItemMetadataSt's string constructor. Parceling appends a metadata block after
 * the superclass data every time, so the Parcel constructor can always read one back.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiBufferInterfaceParser;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenlenixConstants;

public class FileCloudItemDataSt extends CloudItemDataSt implements Parcelable {
  public static final Parcelable.Creator<FileCloudItemDataSt> CREATOR = new Parcelable.Creator<FileCloudItemDataSt>() {
    @Override
    public FileCloudItemDataSt[] newArray(int size) {
      return new FileCloudItemDataSt[size];
    }

    @Override
    public FileCloudItemDataSt createFromParcel(Parcel in) {
      return new FileCloudItemDataSt(in);
    }
  };
  /** KEYS **/
  private final static String JSON_METADATA_KEY = "attachmentMetadata";
  /**
   * Every constructor sets this; setMetadata may later replace it with null, which the getters
   * below check for.
   */
  private FileCloudItemMetadataSt m_metadata;

  public FileCloudItemDataSt(CApiBufferInterface source) throws RenleNixException {
    super(source);
    parseBuffer(source);
  }

  /**
   * The superclass is given the key to read its part. This class then selects the same key itself
   * for the metadata read and ends it afterwards.
   */
  public FileCloudItemDataSt(CApiBufferInterface source, String key) throws RenleNixException {
    super(source, key);
    source.SelectJsonFromVar(key);
    parseBuffer(source);
    source.EndJsonFromVar();
  }

  /**
   * The superclass reads first, matching the order writeToParcel writes.
   */
  public FileCloudItemDataSt(Parcel in) {
    super(in);
    m_metadata = new FileCloudItemMetadataSt(in);
  }

  @Override
  public String toString() {
    return "m_metadata:" + m_metadata;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // With no metadata, an empty block is written so the reader still finds the five values it
    // expects.
    if (m_metadata != null) {
      m_metadata.writeToParcel(dest, flags);
    } else {
      new FileCloudItemMetadataSt().writeToParcel(dest, flags);
    }
  }

  public FileCloudItemMetadataSt getMetadata() {
    return m_metadata;
  }

  public void setMetadata(FileCloudItemMetadataSt metadata) {
    m_metadata = metadata;
  }


  /**
   * The metadata arrives as a string value, not a nested object, so it is read with readString and
   * parsed separately.
   */
  private void parseBuffer(CApiBufferInterface source) {
    CApiBufferInterfaceParser buffer = new CApiBufferInterfaceParser(source);

    String metadataStr = buffer.readString(JSON_METADATA_KEY);
    m_metadata = new FileCloudItemMetadataSt(metadataStr);
  }

  /**
   * With name "report" and format "pdf" this returns FileUtils.addExtension("report", "pdf"). A
   * null or empty name falls back to the inherited getDefaultFilename(format).
   */
  @Override
  public String getFilename() {
    String originalName = null;
    String format = null;
    if (m_metadata != null) {
      originalName = m_metadata.getOrigName();
      format = m_metadata.getFormat();
    }

    String filename;

    if (!TextUtils.isEmpty(originalName))
      filename = FileUtils.addExtension(originalName, format);

    else
      filename = getDefaultFilename(format);

    return filename;
  }

  /**
   * Looks the format up as a file extension, e.g. "pdf" gives "application/pdf". Returns null for
   * an empty format or one MimeTypeMap does not know.
   */
  @Override
  public String getMimeType() {
    String format = null;
    if (m_metadata != null) {
      format = m_metadata.getFormat();
    }

    if (!TextUtils.isEmpty(format))
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(format);
    else
      return null;
  }

  /**
   * A null format, with or without metadata, is still passed to RenlenixConstants.getIcon.
   */
  public int getIcon() {
    String format = null;
    if (m_metadata != null) {
      format = m_metadata.getFormat();
    }
    return RenlenixConstants.getIcon(format);
  }

  @Override
  public String getSuggestedFolder() {
    return FileSystemManager.getFileDirectory();
  }

}
