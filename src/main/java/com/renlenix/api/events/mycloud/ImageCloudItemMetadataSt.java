/*
 * Holds the metadata of one image cloud item: size, original name, description, resolution, format
 * and two thumbnail MD5s, plus three extra strings that only the setters and the nine-argument
 * constructor fill. Instances come from an API buffer (one object, one inside a named variable, or
 * a whole array through DeSerialize), from JSON text, or from a Parcel, and every buffer and JSON
 * path turns a missing field into 0 or an empty string. toJSON, and therefore toString, writes the
 * keys the JSON constructor reads, so its output can be fed back for the seven common fields, with
 * a null string returning as an empty one.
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

public class ImageCloudItemMetadataSt implements Parcelable, JSONizable {
    /**
     * These three are never filled by any parse path, only by the nine-argument constructor and
     * the setters.
     */
    private String aTTACHMENT_TYPE_;
    private String cONTENT_TYPE_;
    private String sESSIONID_;
    private String chatThumbnailMd5_;
    private String cloudThumbnailMd5_;
    private String m_description;
    private String m_orig_name;
    private String m_format;
    private String m_resolution;
    private int m_size;

    /**
     * Enters the named array and reads its length, then selects each element with
     * SelectJsonFromArray before handing the buffer to the single-object constructor; an empty
     * array yields an empty list, and EndArray follows the last element.
     */
    public static ArrayList<ImageCloudItemMetadataSt> DeSerialize(CApiBufferInterface apiBuffer, String strimageVarListName) throws RenleNixException {
        apiBuffer.StartArray(strimageVarListName);
        int listLength = apiBuffer.GetArrayLength();
        ArrayList<ImageCloudItemMetadataSt> retVar = new ArrayList<>(listLength);

        for (int nJoIdx = 0; nJoIdx < listLength; nJoIdx++) {
            apiBuffer.SelectJsonFromArray();
            ImageCloudItemMetadataSt structVar = new ImageCloudItemMetadataSt(apiBuffer);
            retVar.add(structVar);
        }

        apiBuffer.EndArray();

        return retVar;
    }

    protected void LogDebug(String str) {
        Log.d(ImageCloudItemMetadataSt.class.getSimpleName(), str);
    }

    /**
     * Leaves the description null, since it takes no parameter for it.
     */
    public ImageCloudItemMetadataSt(String orig_name, String format, String resolution, int size, String cloudThumbnailMd5_, String chatThumbnailMd5_, String sESSIOND, String cONTENT_TYPE, String aTTACHMENT_TYPE) {
        this.m_orig_name = orig_name;
        this.m_format = format;
        this.m_resolution = resolution;
        this.m_size = size;
        this.cloudThumbnailMd5_ = cloudThumbnailMd5_;
        this.chatThumbnailMd5_ = chatThumbnailMd5_;
        this.sESSIONID_ = sESSIOND;
        this.cONTENT_TYPE_ = cONTENT_TYPE;
        this.aTTACHMENT_TYPE_ = aTTACHMENT_TYPE;
    }

    public ImageCloudItemMetadataSt() {
    }

    /**
     * Parses text such as {"size":2048,"format":"png"}: size becomes 2048, format "png", and every
     * other string "". Text that does not parse makes the constructor return at once, so all
     * fields keep their defaults, strings null and size 0, not the empty strings used for missing
     * keys.
     */
    public ImageCloudItemMetadataSt(String jsonized) {
        JSONObject dataMap;

        try {
            dataMap = new JSONObject(jsonized);
        } catch (JSONException err) {
            return;
        }

        try {
            // getInt throws for a missing key or a value it cannot turn into an int, and both
            // cases give 0.
            m_size = dataMap.getInt("size");
        } catch (JSONException e) {
            m_size = 0;
        }

        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        try {
            m_orig_name = dataMap.getString("orig_name");
        } catch (JSONException e) {
            m_orig_name = "";
        }

        LogDebug("GetPhpDeserializeCode: Size : " + m_orig_name);

        try {
            m_description = dataMap.getString("description");
        } catch (JSONException e) {
            m_description = "";
        }

        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

        try {
            m_resolution = dataMap.getString("resolution");
        } catch (JSONException e) {
            m_resolution = "";
        }

        LogDebug("GetPhpDeserializeCode: Resolution : " + m_resolution);

        try {
            m_format = dataMap.getString("format");
        } catch (JSONException e) {
            m_format = "";
        }

        LogDebug("GetPhpDeserializeCode: Format : " + m_format);

        try {
            cloudThumbnailMd5_ = dataMap.getString("cloudThumbnailMd5");
        } catch (JSONException e) {
            cloudThumbnailMd5_ = "";
        }
        LogDebug("GetPhpDeserializeCode: cloudThumbnailMd5_ : " + cloudThumbnailMd5_);

        try {
            chatThumbnailMd5_ = dataMap.getString("chatThumbnailMd5");
        } catch (JSONException e) {
            chatThumbnailMd5_ = "";
        }
        LogDebug("GetPhpDeserializeCode: chatThumbnailMd5_ : " + chatThumbnailMd5_);
    }

    /**
     * Does not select or end a variable itself; DeSerialize selects each array element before
     * calling it. Every field read falls back to 0 or "", so no read failure leaves the
     * constructor.
     */
    public ImageCloudItemMetadataSt(CApiBufferInterface apiBuffer) throws RenleNixException {
        try {
            m_size = apiBuffer.ReadInt("size");
        } catch (RenleNixException err) {
            m_size = 0;
        }

        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        try {
            m_orig_name = apiBuffer.ReadString("orig_name");
        } catch (RenleNixException err) {
            m_orig_name = "";
        }

        LogDebug("GetPhpDeserializeCode: Orig_name : " + m_orig_name);

        try {
            m_description = apiBuffer.ReadString("description");
        } catch (RenleNixException err) {
            m_description = "";
        }

        LogDebug("GetPhpDeserializeCode: description : " + m_description);

        try {
            m_resolution = apiBuffer.ReadString("resolution");
        } catch (RenleNixException err) {
            m_resolution = "";
        }

        LogDebug("GetPhpDeserializeCode: Resolution : " + m_resolution);

        try {
            m_format = apiBuffer.ReadString("format");
        } catch (RenleNixException err) {
            m_format = "";
        }

        LogDebug("GetPhpDeserializeCode: Format : " + m_format);

        try {
            cloudThumbnailMd5_ = apiBuffer.ReadString("cloudThumbnailMd5");
        } catch (RenleNixException err) {
            cloudThumbnailMd5_ = "";
        }

        LogDebug("GetPhpDeserializeCode: cloudThumbnailMd5_ : " + cloudThumbnailMd5_);

        try {
            chatThumbnailMd5_ = apiBuffer.ReadString("chatThumbnailMd5");
        } catch (RenleNixException err) {
            chatThumbnailMd5_ = "";
        }

        LogDebug("GetPhpDeserializeCode: chatThumbnailMd5_ : " + chatThumbnailMd5_);
    }

    /**
     * Same reads as the constructor above, bracketed by SelectJsonFromVar and EndJsonFromVar on
     * the given name; only those two calls can make it throw.
     */
    public ImageCloudItemMetadataSt(CApiBufferInterface apiBuffer, String strimageVarListName) throws RenleNixException {
        apiBuffer.SelectJsonFromVar(strimageVarListName);

        try {
            m_size = apiBuffer.ReadInt("size");
        } catch (RenleNixException err) {
            m_size = 0;
        }

        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        try {
            m_orig_name = apiBuffer.ReadString("orig_name");
        } catch (RenleNixException err) {
            m_orig_name = "";
        }

        LogDebug("GetPhpDeserializeCode: Orig_name : " + m_orig_name);

        try {
            m_description = apiBuffer.ReadString("description");
        } catch (RenleNixException err) {
            m_description = "";
        }

        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

        try {
            m_resolution = apiBuffer.ReadString("resolution");
        } catch (RenleNixException err) {
            m_resolution = "";
        }

        LogDebug("GetPhpDeserializeCode: Resolution : " + m_resolution);

        try {
            m_format = apiBuffer.ReadString("format");
        } catch (RenleNixException err) {
            m_format = "";
        }

        LogDebug("GetPhpDeserializeCode: Format : " + m_format);

        try {
            cloudThumbnailMd5_ = apiBuffer.ReadString("cloudThumbnailMd5");
        } catch (RenleNixException err) {
            cloudThumbnailMd5_ = "";
        }

        LogDebug("GetPhpDeserializeCode: cloudThumbnailMd5_ : " + cloudThumbnailMd5_);

        try {
            chatThumbnailMd5_ = apiBuffer.ReadString("chatThumbnailMd5");
        } catch (RenleNixException err) {
            chatThumbnailMd5_ = "";
        }

        LogDebug("GetPhpDeserializeCode: chatThumbnailMd5_ : " + chatThumbnailMd5_);
        apiBuffer.EndJsonFromVar();
    }

    @Override
    public void setJSON(String jsonized) throws JSONException {
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    /**
     * The seven common keys are always put, while SESSIONID, ATTACHMENT_TYPE and CONTENT_TYPE
     * appear only when set; org.json removes a key put with a null value, so a null orig_name, for
     * example, is left out rather than written as null.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();

        try {
            ret.put("size", m_size);
            ret.put("orig_name", m_orig_name);
            ret.put("description", m_description);
            ret.put("resolution", m_resolution);
            ret.put("format", m_format);

            ret.put("cloudThumbnailMd5", cloudThumbnailMd5_);
            ret.put("chatThumbnailMd5", chatThumbnailMd5_);

            if (sESSIONID_ != null) {
                ret.put("SESSIONID", sESSIONID_);
            }

            if (aTTACHMENT_TYPE_ != null) {
                ret.put("ATTACHMENT_TYPE", aTTACHMENT_TYPE_);
            }

            if (cONTENT_TYPE_ != null) {
                ret.put("CONTENT_TYPE", cONTENT_TYPE_);
            }
        } catch (JSONException err) {
            // A failing put stops the filling early, and the object returned still holds the keys
            // put before it.
            LogDebug("Error serializing object to JSON: " + err.getLocalizedMessage());
            err.printStackTrace();
        }

        return ret;
    }

    public int describeContents() {
        return 0;
    }

    public String getSESSIONID() {
        return sESSIONID_;
    }

    public void setSESSIONID(String sESSIONID) {
        this.sESSIONID_ = sESSIONID;
    }

    public String getATTACHMENT_TYPE() {
        return aTTACHMENT_TYPE_;
    }

    public void setATTACHMENT_TYPE(String aTTACHMENT_TYPE) {
        this.aTTACHMENT_TYPE_ = aTTACHMENT_TYPE;
    }

    public String getCONTENT_TYPE() {
        return cONTENT_TYPE_;
    }

    public void setCONTENT_TYPE(String cONTENT_TYPE) {
        this.cONTENT_TYPE_ = cONTENT_TYPE;
    }

    public String getcloudThumbnailMd5() {
        return cloudThumbnailMd5_;
    }

    public void setcloudThumbnailMd5(String cloudThumbnailMd5) {
        this.cloudThumbnailMd5_ = cloudThumbnailMd5;
    }

    public String getchatThumbnailMd5() {
        return chatThumbnailMd5_;
    }

    public void setchatThumbnailMd5(String chatThumbnailMd5) {
        this.chatThumbnailMd5_ = chatThumbnailMd5;
    }

    /**
     * Writes the int size then six strings in a fixed order that the Parcel constructor mirrors,
     * and ImageCloudItemDataSt embeds this block in its own parcel. SESSIONID, ATTACHMENT_TYPE and
     * CONTENT_TYPE are not written, so they are null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_size);
        dest.writeString(m_orig_name);
        dest.writeString(m_description);
        dest.writeString(m_resolution);
        dest.writeString(m_format);
        dest.writeString(cloudThumbnailMd5_);
        dest.writeString(chatThumbnailMd5_);
    }

    /**
     * Reading order must match writeToParcel exactly, or each value lands in the wrong field.
     */
    public ImageCloudItemMetadataSt(Parcel in) {
        this.m_size = in.readInt();
        this.m_orig_name = in.readString();
        this.m_description = in.readString();
        this.m_resolution = in.readString();
        this.m_format = in.readString();
        this.cloudThumbnailMd5_ = in.readString();
        this.chatThumbnailMd5_ = in.readString();
    }

    public static final Parcelable.Creator<ImageCloudItemMetadataSt> CREATOR = new Parcelable.Creator<ImageCloudItemMetadataSt>() {
        public ImageCloudItemMetadataSt[] newArray(int size) {
            return new ImageCloudItemMetadataSt[size];
        }

        public ImageCloudItemMetadataSt createFromParcel(Parcel source) {
            return new ImageCloudItemMetadataSt(source);
        }
    };

    public int getSize() {
        return m_size;
    }

    public void setSize(int size) {
        m_size = size;
    }

    /**
     * False for both null and empty names, so it covers the "" fallbacks as well as the nulls left
     * by text that did not parse.
     */
    public boolean hasOrig_name() {
        return !TextUtils.isEmpty(m_orig_name);
    }

    public String getOrig_name() {
        return m_orig_name;
    }

    public boolean hasDescription() {
        return !TextUtils.isEmpty(m_description);
    }

    public String getDescription() {
        return m_description;
    }

    public String getResolution() {
        return m_resolution;
    }

    public void setResolution(String resolution) {
        m_resolution = resolution;
    }

    public boolean hasFormat() {
        return !TextUtils.isEmpty(m_format);
    }

    public String getFormat() {
        return m_format;
    }

    public void setFormat(String format) {
        m_format = format;
    }

    public void setOrig_name(String orig_name) {
        m_orig_name = orig_name;
    }

    public void setDescription(String description) {
        m_description = description;
    }
}
