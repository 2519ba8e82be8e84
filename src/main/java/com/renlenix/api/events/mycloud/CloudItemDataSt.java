/*
 * Holds one cloud attachment's identifying fields as strings, filled either from a server buffer
 * or from a Parcel. The buffer constructors require MD5, type and user code, and a
 * RenleNixException propagates when any of them is missing. Timestamp, size and passport are
 * optional and get fallback values. The two-argument constructor first selects a named nested JSON
 * variable and ends that selection after reading. Numeric views of type and size are parsed on
 * demand, and the file-name helpers derive names from the MD5 through FileSystemManager.
 */
package com.renlenix.api.events.mycloud;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;

public class CloudItemDataSt implements Parcelable {

    private String m_userSBCode;
    private String m_userPassport;
    private String m_itemMd5;
    private String m_itemType;
    private String m_itemTimeStamp;
    /**
     * The default "0" is what getSize parses to 0 when the buffer has no attachmentSize.
     */
    private String m_size = "0";

    /**
     * Log messages to console.
     *
     * @param strMessage The message.
     */
    protected void LogDebug(String strMessage) {

        // Output is tagged with MessagesSinceDataSt's simple name rather than this class's.
        Log.d(MessagesSinceDataSt.class.getSimpleName(), strMessage);
    }


    public CloudItemDataSt() {
    }

    public CloudItemDataSt(CApiBufferInterface Buffer) throws RenleNixException {
        m_itemMd5 = Buffer.ReadString("attachmentMD5");
        LogDebug("GetPhpDeserializeCode: AttachmentMD5 : " + m_itemMd5);
        m_itemType = Buffer.ReadString("attachmentType");
        LogDebug("GetPhpDeserializeCode: AttachmentType : " + m_itemType);
        m_userSBCode = Buffer.ReadString("userSBCode");
        LogDebug("GetPhpDeserializeCode: UserSBCode : " + m_userSBCode);
        try {
            // The timestamp is optional: a missing key falls back to an empty string rather than
            // null.
            m_itemTimeStamp = Buffer.ReadString("attachmentTimestamp");
        } catch (RenleNixException e1) {
            m_itemTimeStamp = "";
        }
        LogDebug("GetPhpDeserializeCode: AttachmentTimestamp : " + m_itemTimeStamp);
        try {
            m_size = Buffer.ReadString("attachmentSize");
        } catch (RenleNixException e1) {
            //m_size will stay as 0
        }
        try {
            // The passport is optional and stays null when absent, which toString then prints as
            // "null".
            m_userPassport = Buffer.ReadString("userPassport");
        } catch (RenleNixException e1) {
            //m_userPassport will stay as null
        }
        LogDebug("GetPhpDeserializeCode: m_userPassport : " + m_userPassport);
    }

    /**
     * De-serialize function that gets the buffer as JSON string. Then it makes the relevant selection to get to the data.
     */
    public CloudItemDataSt(CApiBufferInterface Buffer, String strAttachmentName) throws RenleNixException {
        // Narrows reads to the JSON held under strAttachmentName, so the same keys and fallbacks
        // as the one-argument constructor apply inside it. EndJsonFromVar closes the selection
        // only after every read has run, so a throw from a required key leaves the method before
        // that call.
        Buffer.SelectJsonFromVar(strAttachmentName);
        m_itemMd5 = Buffer.ReadString("attachmentMD5");
        LogDebug("GetPhpDeserializeCode: AttachmentMD5 : " + m_itemMd5);
        m_itemType = Buffer.ReadString("attachmentType");
        LogDebug("GetPhpDeserializeCode: AttachmentType : " + m_itemType);
        m_userSBCode = Buffer.ReadString("userSBCode");
        LogDebug("GetPhpDeserializeCode: UserSBCode : " + m_userSBCode);
        try {
            m_itemTimeStamp = Buffer.ReadString("attachmentTimestamp");
        } catch (RenleNixException e1) {
            m_itemTimeStamp = "";
        }
        LogDebug("GetPhpDeserializeCode: AttachmentTimestamp : " + m_itemTimeStamp);
        try {
            m_size = Buffer.ReadString("attachmentSize");
        } catch (RenleNixException e1) {
            //m_size will stay as 0
        }
        try {
            m_userPassport = Buffer.ReadString("userPassport");
        } catch (RenleNixException e1) {
            //m_userPassport will stay as null
        }
        LogDebug("GetPhpDeserializeCode: m_userPassport : " + m_userPassport);

        Buffer.EndJsonFromVar();
    }

    @Override
    public String toString() {
        String str = "";
        str += "UserSBcode : " + m_userSBCode;
        str += ", itemType : " + m_itemType;
        str += ", itemMd5 : " + m_itemMd5;
        str += ", time stamp : " + m_itemTimeStamp;
        str += ", m_userPassport : " + m_userPassport;
        str += "\n";
        return str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserSBCode() {
        return m_userSBCode;
    }

    public void setUserSBCode(String userSBCode) {
        m_userSBCode = userSBCode;
    }

    public String getUserPassport() {
        return m_userPassport;
    }

    public void setUserPassport(String userPassport) {
        m_userPassport = userPassport;
    }

    public String getItemMd5() {
        return m_itemMd5;
    }

    public void setItemMd5(String itemMd5) {
        m_itemMd5 = itemMd5;
    }

    public String getItemType() {
        return m_itemType;
    }

    public int getItemTypeInt() {
        // Returns -1 when the type text is not an integer, e.g. "abc" or null, while "3" gives 3.
        int res = -1;
        try {
            res = Integer.parseInt(m_itemType);
        } catch (NumberFormatException exp) {
        }

        return res;
    }

    public void setItemType(String itemType) {
        m_itemType = itemType;
    }

    public String getItemTimeStamp() {
        return m_itemTimeStamp;
    }

    public void setItemTimeStamp(String itemTimeStamp) {
        m_itemTimeStamp = itemTimeStamp;
    }

    public double getSize() {
        // Parses the size string as a double: "2048" gives 2048.0 and "abc" gives 0.
        double dSize = 0;
        try {
            dSize = Double.parseDouble(m_size);
        } catch (NumberFormatException e) {

        }
        return dSize;
    }

    public void setSize(String size) {
        m_size = size;
    }

    public String getItemTypeDescription(Context context) {

        String description = null;
        try {
            // Maps numeric type codes to labels: 1, 2, 3 and 100 give localized strings, 10 gives
            // the file's original name, and any other code or an unparseable type returns null.
            switch (Integer.parseInt(m_itemType)) {
                case 10:
                    // file items carry their original name in the metadata
                    FileCloudItemDataSt fileData = (FileCloudItemDataSt) this;
                    FileCloudItemMetadataSt fileMetadata = fileData.getMetadata();
                    description = fileMetadata.originalName;
                    break;
                case 1:
                    description = context.getString(R.string.image);
                    break;
                case 2:
                    description = context.getString(R.string.audio);
                    break;
                case 3:
                    description = context.getString(R.string.video);
                    break;
                case 100:
                    description = context.getString(R.string.youtube_video);
                    break;
            }
        } catch (NumberFormatException exp) {
        }

        return description;
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the field order there governs
     * unparcelling.
     */
    public static final Parcelable.Creator<CloudItemDataSt> CREATOR
            = new Parcelable.Creator<CloudItemDataSt>() {
        public CloudItemDataSt createFromParcel(Parcel in) {
            return new CloudItemDataSt(in);
        }

        public CloudItemDataSt[] newArray(int size) {
            return new CloudItemDataSt[size];
        }
    };

    /**
     * Reads the six strings in exactly the order writeToParcel writes them, so changing one side
     * needs the same change on the other.
     */
    public CloudItemDataSt(Parcel in) {

        m_itemMd5 = in.readString();
        m_itemType = in.readString();
        m_userSBCode = in.readString();
        m_itemTimeStamp = in.readString();
        m_size = in.readString();
        m_userPassport = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(m_itemMd5);
        dest.writeString(m_itemType);
        dest.writeString(m_userSBCode);
        dest.writeString(m_itemTimeStamp);
        dest.writeString(m_size);
        dest.writeString(m_userPassport);
    }

    // file system management

    public String getServerLocation() {
        return FileSystemManager.getServerLocationFromMd5(m_itemMd5);
    }

    public String getFilename() {
        // Same as getDefaultFilename with no extension.
        return getDefaultFilename(null);
    }

    public String getDefaultFilename() {
        return getDefaultFilename(null);
    }

    public String getDefaultFilename(
            String fileExtension
    ) {
        // Derives the local name from the MD5, mapping it to a server location and then to a
        // file-system name, and appends the extension only when one is given.
        String serverLocation = FileSystemManager.getServerLocationFromMd5(m_itemMd5);
        String fileName = FileSystemManager.getFileSystemFileName(serverLocation);
        if (fileExtension != null)
            fileName = FileUtils.addExtension(fileName, fileExtension);

        return fileName;
    }

    public String getMimeType() {
        // Base value: no MIME type is known for a generic item.
        return null;
    }

    public String getSuggestedFolder() {
        return null;
    }

    public boolean isMediaFile() {
        // A generic item is not treated as media, just as it has no suggested folder.
        return false;
    }
}
