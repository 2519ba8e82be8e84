/*
 * Holds six metadata fields of a linked video item (url, title, description, playtime, creator,
 * views) and moves them between a JSON string, a CApiBufferInterface record, an Android Parcel and
 * a JSONObject. The JSON-string and buffer constructors read each key in its own try block, so a
 * missing or unreadable key defaults only that field to "" or 0 and the rest are still read; each
 * value is logged as it is read. The buffer constructors read from whatever record the buffer is
 * positioned on, so the caller must select it first. The parcel write and read must keep the same
 * field order.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.interfaces.JSONizable;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeLinkCloudItemMetadata implements Parcelable, JSONizable {
    private String m_url;
    private String m_title;
    private String m_description;
    private String m_playtime;
    private String m_creator;
    private int m_views;

    public YoutubeLinkCloudItemMetadata() {
    }

    @Override
    public void setJSON(String JSONString) throws JSONException
    {
    }

    /**
     * If JSONString is not valid JSON the constructor returns at once, leaving every string field
     * null and m_views 0, not the "" defaults used for missing keys.
     */
    public YoutubeLinkCloudItemMetadata(String JSONString) {

        JSONObject jsonMap;
        try {
            jsonMap = new JSONObject(JSONString);
        } catch (JSONException e) {
            return;
        }

        try {
            // getString throws JSONException for an absent key, which is caught here so only m_url
            // falls back to "" and parsing goes on with the next key.
            m_url = jsonMap.getString("url");
        }

        catch (JSONException e) {
            m_url = "";
        }
        LogDebug("GetPhpDeserializeCode: Url : " + m_url);

        try {
            m_title = jsonMap.getString("title");
        }

        catch (JSONException e) {
            m_title = "";
        }
        LogDebug("GetPhpDeserializeCode: Title : " + m_title);

        try {
            m_description = jsonMap.getString("description");
        }

        catch (JSONException e) {
            m_description = "";
        }
        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

        try {
            m_playtime = jsonMap.getString("playtime");
        }

        catch (JSONException e) {
            m_playtime = "";
        }
        LogDebug("GetPhpDeserializeCode: Playtime : " + m_playtime);

        try {
            m_creator = jsonMap.getString("creator");
        }

        catch (JSONException e) {
            m_creator = "";
        }
        LogDebug("GetPhpDeserializeCode: Creator : " + m_creator);

        try {
            // getInt throws when the value cannot be read as an int, for example "abc", so m_views
            // becomes 0 in that case as well as when the key is absent.
            m_views = jsonMap.getInt("views");
        }

        catch (JSONException e) {
            m_views = 0;
        }
        LogDebug("GetPhpDeserializeCode: Views : " + m_views);

    }

    /**
     * Does no selecting of its own: it reads the six keys from the record the buffer currently
     * points at, which is why DeSerialize calls SelectJsonFromArray before each call. Every read
     * failure is caught per field, giving the same "" or 0 defaults as the JSON constructor.
     */
    public YoutubeLinkCloudItemMetadata(CApiBufferInterface buffer)
		throws RenleNixException {

        try {
            m_url = buffer.ReadString("url");
        }

        catch (RenleNixException e) {
            m_url = "";
        }
        LogDebug("GetPhpDeserializeCode: Url : " + m_url);

        try {
            m_title = buffer.ReadString("title");
        }

        catch (RenleNixException e) {
            m_title = "";
        }
        LogDebug("GetPhpDeserializeCode: Title : " + m_title);

        try {
            m_description = buffer.ReadString("description");
        }

        catch (RenleNixException e) {
            m_description = "";
        }
        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

        try {
            m_playtime = buffer.ReadString("playtime");
        }

        catch (RenleNixException e) {
            m_playtime = "";
        }
        LogDebug("GetPhpDeserializeCode: Playtime : " + m_playtime);

        try {
            m_creator = buffer.ReadString("creator");
        }

        catch (RenleNixException e) {
            m_creator = "";
        }
        LogDebug("GetPhpDeserializeCode: Creator : " + m_creator);

        try {
            m_views = buffer.ReadInt("views");
        }

        catch (RenleNixException e) {
            m_views = 0;
        }
        LogDebug("GetPhpDeserializeCode: Views : " + m_views);

    }

    // copy from variable named strVarName into this struct
    public YoutubeLinkCloudItemMetadata(CApiBufferInterface buffer, String strVarName)
            throws RenleNixException {
        // Positions the buffer on the named variable before any read; if this call throws, the
        // exception leaves the constructor before any field is set.
        buffer.SelectJsonFromVar(strVarName);

        try {
            m_url = buffer.ReadString("url");
        }

        catch (RenleNixException e) {
            m_url = "";
        }
        LogDebug("GetPhpDeserializeCode: Url : " + m_url);

        try {
            m_title = buffer.ReadString("title");
        }

        catch (RenleNixException e) {
            m_title = "";
        }
        LogDebug("GetPhpDeserializeCode: Title : " + m_title);

        try {
            m_description = buffer.ReadString("description");
        }

        catch (RenleNixException e) {
            m_description = "";
        }
        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

        try {
            m_playtime = buffer.ReadString("playtime");
        }

        catch (RenleNixException e) {
            m_playtime = "";
        }
        LogDebug("GetPhpDeserializeCode: Playtime : " + m_playtime);

        try {
            m_creator = buffer.ReadString("creator");
        }

        catch (RenleNixException e) {
            m_creator = "";
        }
        LogDebug("GetPhpDeserializeCode: Creator : " + m_creator);

        try {
            m_views = buffer.ReadInt("views");
        }

        catch (RenleNixException e) {
            m_views = 0;
        }
        LogDebug("GetPhpDeserializeCode: Views : " + m_views);

        // Closes the selection opened by SelectJsonFromVar, so later reads on the same buffer are
        // no longer inside this variable.
        buffer.EndJsonFromVar();
    }

    /**
     * Builds a list from an array variable: StartArray opens it, GetArrayLength sizes the list,
     * each pass selects the next element and hands the buffer to the single-argument constructor,
     * and EndArray closes the array. For a 3-element array this makes 3 SelectJsonFromArray calls
     * and returns 3 objects; for length 0 it returns an empty list.
     */
    public static ArrayList<YoutubeLinkCloudItemMetadata> DeSerialize(CApiBufferInterface buffer, String strVarName)
            throws RenleNixException {
        buffer.StartArray(strVarName);
        final int length = buffer.GetArrayLength();

        ArrayList<YoutubeLinkCloudItemMetadata> retVar = new ArrayList<YoutubeLinkCloudItemMetadata>(length);

        for (int idx = 0; idx < length; idx++)
        {
            // No index is passed, so the buffer itself must track which element comes next; each
            // call has to be followed by exactly one object read.
            buffer.SelectJsonFromArray();
            YoutubeLinkCloudItemMetadata structVar= new YoutubeLinkCloudItemMetadata(buffer);
            retVar.add(structVar);
        }

        buffer.EndArray();

        return retVar;
    }


    public YoutubeLinkCloudItemMetadata(
            String      url,  // sstring
            String      title,  // sstring
            String      description,  // sstring
            String      playtime,  // sstring
            String      creator,  // sstring
            int         views  // int
    )
	{

        m_url = url; // sstring
        m_title = title; // sstring
        m_description = description; // sstring
        m_playtime = playtime; // sstring
        m_creator = creator; // sstring
        m_views = views; // int
    }

    /**
     * Writes the same six keys the buffer constructors read, so a record written here can be read
     * back by them field for field.
     */
    public void serialize(CApiBufferInterface buffer)
            throws RenleNixException {
        buffer.Write("url", m_url);
        buffer.Write("title", m_title);
        buffer.Write("description", m_description);
        buffer.Write("playtime", m_playtime);
        buffer.Write("creator", m_creator);
        buffer.Write("views", m_views);
    }

    /**
     * Fields are joined with no separator between them, for example "m_url : am_title : b…m_views
     * : 5", with a single newline at the end.
     */
    public String toString()
	{
		String str = "";
		str += "m_url : " + m_url;
		str += "m_title : " + m_title;
		str += "m_description : " + m_description;
		str += "m_playtime : " + m_playtime;
		str += "m_creator : " + m_creator;
		str += "m_views : " + m_views;
		str += "\n";
		
		return str;
	}

    /**
     * Returns null instead of a partly filled object if any put throws, so callers must check the
     * result before using it.
     */
    @Override
    public JSONObject toJSON()
    {


        JSONObject jsonMap = new JSONObject();
        try {
            jsonMap.put("url", m_url);
            jsonMap.put("title", m_title);
            jsonMap.put("description", m_description);
            jsonMap.put("playtime", m_playtime);
            jsonMap.put("creator", m_creator);
            jsonMap.put("views", m_views);

        }

        catch (JSONException e) {
            LogDebug("Error converting object to JSON" + e.getLocalizedMessage());
            jsonMap = null;
        }

        return jsonMap;
    }

    // ------------------- PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl()
    {
        return this.m_url;
    }

    // Check whether a title is set
    public boolean hasTitle()
    {
        // TextUtils.isEmpty counts both null and "" as empty, so a title left null by an
        // unparsable JSON string also reports false.
        return (!TextUtils.isEmpty(this.m_title));
    }

    public String getTitle()
    {
        return this.m_title;
    }

    public String getDescription()
    {
        return this.m_description;
    }

    public String getPlaytime()
    {
        return this.m_playtime;
    }

    public String getCreator()
    {
        return this.m_creator;
    }

    public int getViews()
    {
        return this.m_views;
    }

    /** save object in parcel */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor exactly: five strings, then views as an
        // int.
        dest.writeString(m_url);
        dest.writeString(m_title);
        dest.writeString(m_description);
        dest.writeString(m_playtime);
        dest.writeString(m_creator);
        dest.writeInt(m_views);
    }

    /** creator that rebuilds objects from parcels */
    public static final Parcelable.Creator<YoutubeLinkCloudItemMetadata> CREATOR
            = new Parcelable.Creator<YoutubeLinkCloudItemMetadata>() {
        public YoutubeLinkCloudItemMetadata createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the values back in the order
            // writeToParcel wrote them.
            return new YoutubeLinkCloudItemMetadata(in);
        }

        public YoutubeLinkCloudItemMetadata[] newArray(int size) {
            return new YoutubeLinkCloudItemMetadata[size];
        }
    };

    /** recreate object from parcel */
    public YoutubeLinkCloudItemMetadata(Parcel in) {
        // Reads in the same order writeToParcel wrote; changing the order on either side would
        // shift every value into the wrong field.
        this.m_url = in.readString();
        this.m_title = in.readString();
        this.m_description = in.readString();
        this.m_playtime = in.readString();
        this.m_creator = in.readString();
        this.m_views = in.readInt();

    }

    protected void LogDebug(String msg)
    {
        // Uses the simple class name as the log tag for all of the constructors' per-field
        // messages.
        android.util.Log.d(YoutubeLinkCloudItemMetadata.class.getSimpleName(), msg);
    }

}
