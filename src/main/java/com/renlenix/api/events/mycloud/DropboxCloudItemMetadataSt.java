/*
 * Holds four strings describing a cloud item: link, name, size and icon URL. It converts them to
 * and from a JSON string, a CApiBufferInterface cursor, an Android Parcel and a JSONObject. The
 * one-argument buffer constructor reads from whatever object the buffer has selected. The keyed
 * constructor selects a named child object first and ends that selection afterwards. DeSerialize
 * walks an array and selects each element before building an instance from it. The JSON-string and
 * buffer readers store "" for any key that fails to read, so input with missing keys still yields
 * an object rather than an error.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.interfaces.JSONizable;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxCloudItemMetadataSt implements Parcelable, JSONizable {
    // Attributes
    private String m_link;
    private String m_name;
    private String m_size;
    private String m_iconURL;
    private DropboxCloudItemThumbnailsSt m_thumbnails;

    /**
     * Opens the array named strVarName and reads its length. For each element it selects that
     * element and hands the buffer to the one-argument constructor, which reads from the current
     * selection. The list is presized to the array length. A length of 0 skips the loop and
     * returns an empty list after EndArray. A failure in StartArray or GetArrayLength propagates
     * before anything is built.
     */
    public static ArrayList<DropboxCloudItemMetadataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException {
        buffer.StartArray(strVarName);
        int length	= buffer.GetArrayLength();
        ArrayList<DropboxCloudItemMetadataSt>  retVar = new ArrayList<DropboxCloudItemMetadataSt>(length);

        for (int idx=0; idx<length; idx++) {
            // The constructor below reads keys from the selected object, not from the array, so
            // this selection must come first.
            buffer.SelectJsonFromArray();
            DropboxCloudItemMetadataSt structVar = new DropboxCloudItemMetadataSt(buffer);
            retVar.add(structVar);
        }
        buffer.EndArray();
        return retVar;
    }

    /**
     * Debug-level log under this class's simple name; every constructor that reads fields calls it
     * once per field.
     */
    protected void LogDebug(String message) {
        Log.d(DropboxCloudItemMetadataSt.class.getSimpleName(), message);
    }

    public DropboxCloudItemMetadataSt() {
    }

    /**
     * If JSONString is not valid JSON the constructor returns at once and all four fields stay
     * null. A missing key instead yields "". For example, {"name":"a.txt"} gives m_name "a.txt"
     * and "" for the other three.
     */
    public DropboxCloudItemMetadataSt(String JSONString) {
        JSONObject jsonMap = null;
        try {
            jsonMap = new JSONObject(JSONString);
        } catch (JSONException e) {
            return;
        }
        try {
            m_link = jsonMap.getString("link");
        } catch (JSONException e) {
            m_link = "";
        }
        LogDebug("GetPhpDeserializeCode: Link : " + m_link);
        try {
            m_name = jsonMap.getString("name");
        } catch (JSONException e) {
            m_name = "";
        }
        LogDebug("GetPhpDeserializeCode: Name : " + m_name);
        try {
            m_size = jsonMap.getString("size");
        } catch (JSONException e) {
            m_size = "";
        }
        LogDebug("GetPhpDeserializeCode: Size : " + m_size);
        try {
            m_iconURL = jsonMap.getString("iconURL");
        } catch (JSONException e) {
            m_iconURL = "";
        }
        LogDebug("GetPhpDeserializeCode: IconURL : " + m_iconURL);
    }
    /**
     * Selects and ends nothing itself, so the caller (DeSerialize, for instance) must have
     * selected the object to read. Each key's RenleNixException is caught separately, so one
     * failed read does not stop the rest.
     */
    public DropboxCloudItemMetadataSt(CApiBufferInterface buffer) throws RenleNixException {


        try {
            m_link = buffer.ReadString("link");
        } catch (RenleNixException e){
            m_link = "";
        }
        LogDebug("GetPhpDeserializeCode: Link : " + m_link);
        try {
            m_name = buffer.ReadString("name");
        } catch (RenleNixException e){
            m_name = "";
        }
        LogDebug("GetPhpDeserializeCode: Name : " + m_name);
        try {
            m_size = buffer.ReadString("size");
        } catch (RenleNixException e){
            m_size = "";
        }
        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        try {
            m_iconURL = buffer.ReadString("iconURL");
        } catch (RenleNixException e){
            m_iconURL = "";
        }
        LogDebug("GetPhpDeserializeCode: IconURL : " + m_iconURL);
    }

    /**
     * Reads the same four keys as the one-argument constructor, but from the child object stored
     * under key. If SelectJsonFromVar throws, the exception propagates and EndJsonFromVar is not
     * reached.
     */
    public DropboxCloudItemMetadataSt(CApiBufferInterface buffer,String key) throws RenleNixException {
        buffer.SelectJsonFromVar(key);
        try {
            m_link = buffer.ReadString("link");
        } catch (RenleNixException e){
            m_link = "";
        }
        LogDebug("GetPhpDeserializeCode: Link : " + m_link);
        try {
            m_name = buffer.ReadString("name");
        } catch (RenleNixException e){
            m_name = "";
        }
        LogDebug("GetPhpDeserializeCode: Name : " + m_name);
        try {
            m_size = buffer.ReadString("size");
        } catch (RenleNixException e){
            m_size = "";
        }
        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        try {
            m_iconURL = buffer.ReadString("iconURL");
        } catch (RenleNixException e){
            m_iconURL = "";
        }
        LogDebug("GetPhpDeserializeCode: IconURL : " + m_iconURL);
        // Closes the selection opened at the top of this constructor, so it has to stay after the
        // last read.
        buffer.EndJsonFromVar();
    }

    /**
     * Parameters map url to link and href to iconURL. Values are stored as given, with no ""
     * substitution for null.
     */
    public DropboxCloudItemMetadataSt(String url, String m_name, String size, String href) {
        this.m_link = url;
        this.m_name = m_name;
        this.m_size = size;
        this.m_iconURL = href;
    }

    /**
     * Uses the same keys the buffer constructors read.
     */
    public void serialize(CApiBufferInterface buffer) throws RenleNixException {
        buffer.Write("link", m_link);
        buffer.Write("name", m_name);
        buffer.Write("size", m_size);
        buffer.Write("iconURL", m_iconURL);
    }

    @Override
    public String toString() {
        String result = "";
        result += "m_link : " + m_link;
        result += "m_name : " + m_name;
        result += "m_size : " + m_size;
        result += "m_iconURL : " + m_iconURL;
        result += "\n";
        return result;
    }

    /**
     * Uses the same keys as the readers. If any put throws, the error is logged and null is
     * returned instead of a partial object, so callers must handle null.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("link", m_link);
            json.put("name", m_name);
            json.put("size", m_size);
            json.put("iconURL", m_iconURL);
        } catch (JSONException e) {
            LogDebug("Error converting object to JSON"+ e.getLocalizedMessage());
            json = null;
        }
        return json;
    }

    @Override
    public void setJSON(String input) throws JSONException {
    }

    public String getLink() {
        return m_link;
    }

    public String getName() {
        return m_name;
    }

    public String getSize() {
        return m_size;
    }

    public String getIconURL() {
        return m_iconURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(m_link);
        out.writeString(m_name);
        out.writeString(m_size);
        out.writeString(m_iconURL);
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field, which delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<DropboxCloudItemMetadataSt> CREATOR
            = new Parcelable.Creator<DropboxCloudItemMetadataSt>() {
        @Override
        public DropboxCloudItemMetadataSt[] newArray(int size) {
            return new DropboxCloudItemMetadataSt[size];
        }

        @Override
        public DropboxCloudItemMetadataSt createFromParcel(Parcel in) {
            return new DropboxCloudItemMetadataSt(in);
        }
    };
    /**
     * Reads in the order writeToParcel writes: link, name, size, iconURL.
     */
    public DropboxCloudItemMetadataSt(Parcel in) {
        m_link = in.readString();
        m_name = in.readString();
        m_size = in.readString();
        m_iconURL = in.readString();
    }
}
