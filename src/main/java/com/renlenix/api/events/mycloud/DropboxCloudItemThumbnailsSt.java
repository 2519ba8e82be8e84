/*
 * Holds three thumbnail strings (small, medium, large) and converts them to and from a JSON
 * string, a CApiBufferInterface cursor, an Android Parcel and a JSONObject. Buffer reading follows
 * the same pattern as DropboxCloudItemMetadataSt. The one-argument constructor reads the currently
 * selected object. The keyed constructor wraps its reads in a select/end pair. DeSerialize selects
 * each array element before constructing from it. Missing keys become "" in the JSON-string and
 * buffer readers.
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

public class DropboxCloudItemThumbnailsSt implements Parcelable, JSONizable {
    // Attributes
    private String m_small;
    private String m_medium;
    private String m_large;

    /**
     * Opens the array named strVarName and builds one instance per element, each read from the
     * element selected just before. The list is presized to the reported length. An empty array
     * returns an empty list after EndArray closes the array context.
     */
    public static ArrayList<DropboxCloudItemThumbnailsSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException {
        buffer.StartArray(strVarName);
        int length	= buffer.GetArrayLength();
        ArrayList<DropboxCloudItemThumbnailsSt>  retVar = new ArrayList<DropboxCloudItemThumbnailsSt>(length);

        for (int idx=0; idx<length; idx++) {
            // Selection must come first, because the constructor reads keys from the selected
            // object.
            buffer.SelectJsonFromArray();
            DropboxCloudItemThumbnailsSt structVar = new DropboxCloudItemThumbnailsSt(buffer);
            retVar.add(structVar);
        }
        buffer.EndArray();
        return retVar;
    }

    /**
     * Logs under the simple name of DropboxCloudItemMetadataSt, so this class's messages share
     * that tag.
     */
    protected void LogDebug(String message) {
        Log.d(DropboxCloudItemMetadataSt.class.getSimpleName(), message);
    }

    public DropboxCloudItemThumbnailsSt() {
    }

    /**
     * Invalid JSON makes the constructor return immediately with all three fields null. A valid
     * object missing a key leaves "" for that key. For example, {"large":"l.png"} gives m_small ""
     * and m_medium "".
     */
    public DropboxCloudItemThumbnailsSt(String JSONString) {
        JSONObject jsonMap = null;
        try {
            jsonMap = new JSONObject(JSONString);
        } catch (JSONException e) {
            return;
        }
        try {
            m_small = jsonMap.getString("small");
        } catch (JSONException e) {
            m_small = "";
        }
        LogDebug("GetPhpDeserializeCode: Small : " + m_small);
        try {
            m_medium = jsonMap.getString("medium");
        } catch (JSONException e) {
            m_medium = "";
        }
        LogDebug("GetPhpDeserializeCode: Medium : " + m_medium);
        try {
            m_large = jsonMap.getString("large");
        } catch (JSONException e) {
            m_large = "";
        }
        LogDebug("GetPhpDeserializeCode: Large : " + m_large);
    }
    /**
     * Reads from the object the caller already selected and leaves the selection as it found it.
     * Each key's failure is caught on its own, so later keys are still read.
     */
    public DropboxCloudItemThumbnailsSt(CApiBufferInterface buffer) throws RenleNixException {


        try {
            m_small = buffer.ReadString("small");
        } catch (RenleNixException e){
            m_small = "";
        }
        LogDebug("GetPhpDeserializeCode: small : " + m_small);
        try {
            m_medium = buffer.ReadString("medium");
        } catch (RenleNixException e){
            m_medium = "";
        }
        LogDebug("GetPhpDeserializeCode: medium : " + m_medium);
        try {
            m_large = buffer.ReadString("large");
        } catch (RenleNixException e){
            m_large = "";
        }
        LogDebug("GetPhpDeserializeCode: large : " + m_large);
    }

    /**
     * Same reads as the one-argument constructor, applied to the child object under key. An
     * exception from SelectJsonFromVar propagates before any field is set.
     */
    public DropboxCloudItemThumbnailsSt(CApiBufferInterface buffer,String key) throws RenleNixException {
        buffer.SelectJsonFromVar(key);
        try {
            m_small = buffer.ReadString("small");
        } catch (RenleNixException e){
            m_small = "";
        }
        LogDebug("GetPhpDeserializeCode: small : " + m_small);
        try {
            m_medium = buffer.ReadString("medium");
        } catch (RenleNixException e){
            m_medium = "";
        }
        LogDebug("GetPhpDeserializeCode: medium : " + m_medium);
        try {
            m_large = buffer.ReadString("large");
        } catch (RenleNixException e){
            m_large = "";
        }
        LogDebug("GetPhpDeserializeCode: large : " + m_large);
        // Ends the selection opened at the top; it must follow the last read.
        buffer.EndJsonFromVar();
    }

    /**
     * Stores the three values as given, nulls included.
     */
    public DropboxCloudItemThumbnailsSt(String small, String medium, String large) {
        this.m_small = small;
        this.m_medium = medium;
        this.m_large = large;
    }

    /**
     * Writes under the same keys the buffer constructors read.
     */
    public void serialize(CApiBufferInterface buffer) throws RenleNixException {
        buffer.Write("small", m_small);
        buffer.Write("medium", m_medium);
        buffer.Write("large", m_large);
    }

    @Override
    public String toString() {
        String result = "";
        result += "small : " + m_small;
        result += "medium : " + m_medium;
        result += "large : " + m_large;
        result += "\n";
        return result;
    }

    /**
     * If any put throws, the error is logged and null is returned instead of a partially filled
     * object.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("small", m_small);
            json.put("medium", m_medium);
            json.put("large", m_large);
        } catch (JSONException e) {
            LogDebug("Error converting object to JSON"+ e.getLocalizedMessage());
            json = null;
        }
        return json;
    }

    @Override
    public void setJSON(String input) throws JSONException {
    }

    public String getSmall() {
        return m_small;
    }

    public String getMedium() {
        return m_medium;
    }

    public String getLarge() {
        return m_large;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: small, medium, large.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(m_small);
        out.writeString(m_medium);
        out.writeString(m_large);
    }

    /**
     * Android's Parcel mechanism needs this static CREATOR field to rebuild instances; it forwards
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<DropboxCloudItemThumbnailsSt> CREATOR
            = new Parcelable.Creator<DropboxCloudItemThumbnailsSt>() {
        @Override
        public DropboxCloudItemThumbnailsSt[] newArray(int size) {
            return new DropboxCloudItemThumbnailsSt[size];
        }

        @Override
        public DropboxCloudItemThumbnailsSt createFromParcel(Parcel in) {
            return new DropboxCloudItemThumbnailsSt(in);
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public DropboxCloudItemThumbnailsSt(Parcel in) {
        m_small = in.readString();
        m_medium = in.readString();
        m_large = in.readString();
    }
}
