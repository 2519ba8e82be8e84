/*
 * Holds one image item of the cloud listing. Fields shared with other cloud items are read by the
 * parent CloudItemDataSt, and this class adds an item-level thumbnail MD5 plus an
 * ImageCloudItemMetadataSt parsed from the JSON text in "attachmentMetadata". Both come from an
 * API buffer, read either directly or inside a named variable, and both travel through a Parcel
 * after the parent's data. The metadata's original name and format drive getFilename and
 * getMimeType.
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

public class ImageCloudItemDataSt extends CloudItemDataSt {
    /**
     * Null when "attachmentMetadata" could not be read, but never null after a parcel round trip
     * (see writeToParcel).
     */
    private ImageCloudItemMetadataSt m_imageItemMetadataSt;
    /**
     * Stays null, not empty, when the buffer lacks "attachmentThumbnailMD5"; hasThumbnail treats
     * null and empty alike.
     */
    private String m_itemThumbnailMd5;

    @Override
    protected void LogDebug(String str) {
        Log.d(MessagesSinceDataSt.class.getSimpleName(), str);
    }

    public ImageCloudItemDataSt(CApiBufferInterface apiBuffer) throws RenleNixException {
        super(apiBuffer);

        try {
            m_itemThumbnailMd5 = apiBuffer.ReadString("attachmentThumbnailMD5");
        } catch (RenleNixException err) {
            // Field optional
        }

        LogDebug("GetPhpDeserializeCode: AttachmentThumbnailMD5 : " + m_itemThumbnailMd5);

        try {
            // The field carries JSON text that the String constructor parses itself; text that
            // does not parse still yields an object, with null strings and size 0, rather than a
            // null field.
            m_imageItemMetadataSt = new ImageCloudItemMetadataSt(apiBuffer.ReadString("attachmentMetadata"));
        } catch (RenleNixException err) {
            m_imageItemMetadataSt = null;
        }

        LogDebug("GetPhpDeserializeCode: ImageCloudItemMetadataSt : " + m_imageItemMetadataSt);
    }

    /**
     * Runs the parent's read with the same name, then brackets its own reads with
     * SelectJsonFromVar and EndJsonFromVar; only a failure of those two calls leaves the
     * constructor, as each field read has its own fallback.
     */
    public ImageCloudItemDataSt(CApiBufferInterface apiBuffer, String strVarName) throws RenleNixException {
        super(apiBuffer, strVarName);
        apiBuffer.SelectJsonFromVar(strVarName);

        try {
            m_itemThumbnailMd5 = apiBuffer.ReadString("attachmentThumbnailMD5");
        } catch (RenleNixException err) {
            // Field optional
        }

        LogDebug("GetPhpDeserializeCode: AttachmentThumbnailMD5 : " + m_itemThumbnailMd5);

        try {
            m_imageItemMetadataSt = new ImageCloudItemMetadataSt(apiBuffer.ReadString("attachmentMetadata"));
        } catch (RenleNixException err) {
            m_imageItemMetadataSt = null;
        }

        LogDebug("GetPhpDeserializeCode: ImageCloudItemMetadataSt : " + m_imageItemMetadataSt);
        apiBuffer.EndJsonFromVar();
    }

    public ImageCloudItemDataSt() {
    }

    public String toString() {
        String str = super.toString();
        str = str + ", m_imageItemMetadataSt: " + m_imageItemMetadataSt;
        str = str + ", thumbnail md5 : " + m_itemThumbnailMd5;
        return str + "\n";
    }

    public int describeContents() {
        return 0;
    }

    public String getItemThumbnailMd5() {
        return m_itemThumbnailMd5;
    }

    public boolean hasThumbnail() {
        // True when either MD5 is non-empty: a null item MD5 with a metadata cloudThumbnailMd5 of
        // "ab12" still gives true, while the chat thumbnail MD5 is never consulted.
        return !TextUtils.isEmpty(m_itemThumbnailMd5) || (m_imageItemMetadataSt != null && !TextUtils.isEmpty(m_imageItemMetadataSt.getcloudThumbnailMd5()));
    }

    public void setItemThumbnailMd5(String itemThumbnailMd5) {
        m_itemThumbnailMd5 = itemThumbnailMd5;
    }

    public ImageCloudItemMetadataSt getImageMetadata() {
        return m_imageItemMetadataSt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(m_itemThumbnailMd5);

        // The Parcel constructor always reads a metadata block, so an empty one is written when
        // none exists to keep reader and writer in step; it comes back as an object with null
        // strings and size 0.
        if(m_imageItemMetadataSt != null) {
            m_imageItemMetadataSt.writeToParcel(dest,flags);
        }else{
            new ImageCloudItemMetadataSt().writeToParcel(dest,flags);
        }
    }

    /**
     * Reads in the order writeToParcel wrote: parent data, thumbnail MD5, then the metadata block.
     */
    public ImageCloudItemDataSt(Parcel in) {
        super(in);
        m_itemThumbnailMd5 = in.readString();
        m_imageItemMetadataSt = new ImageCloudItemMetadataSt(in);
    }

    public void setMetadata(ImageCloudItemMetadataSt metadata){
        this.m_imageItemMetadataSt = metadata;
    }

    public ImageCloudItemMetadataSt getMetadata(){
        return this.m_imageItemMetadataSt;
    }

    @Override
    public String getFilename() {
        String filename = null;
        String format = null;

        if ( m_imageItemMetadataSt != null ){
            filename = this.m_imageItemMetadataSt.getOrig_name();
            format = this.m_imageItemMetadataSt.getFormat();
        }

        // With orig_name "beach" and format "jpg" both go to FileUtils.addExtension; a null or
        // empty name falls back to getDefaultFilename with the known format, possibly null.
        return TextUtils.isEmpty(filename) ? getDefaultFilename(format) : FileUtils.addExtension(filename, format);
    }

    @Override
    public String getMimeType() {
        String format = null;
        if ( m_imageItemMetadataSt != null ){
            format = m_imageItemMetadataSt.getFormat();
        }

        return "image/" + (TextUtils.isEmpty(format) ? "*" : format);
    }

    @Override
    public String getSuggestedFolder() {
        return FileSystemManager.getImageDirectory();
    }

    @Override
    public boolean isMediaFile() {
        return true;
    }

    public static final Parcelable.Creator<ImageCloudItemDataSt> CREATOR = new Parcelable.Creator<ImageCloudItemDataSt>() {
        public ImageCloudItemDataSt[] newArray(int size) {
            return new ImageCloudItemDataSt[size];
        }

        public ImageCloudItemDataSt createFromParcel(Parcel source) {
            return new ImageCloudItemDataSt(source);
        }
    };
}
