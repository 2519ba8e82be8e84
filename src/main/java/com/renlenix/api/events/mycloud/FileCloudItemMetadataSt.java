/*
 * Holds a file's metadata: owner code, original name, size, format and description. It also
 * carries three extra strings (session id, attachment type, content type) used only by their
 * accessors and toJSON. The five core fields can be filled from a JSON string through
 * JSONSimpleParser, from a buffer through CApiBufferInterfaceParser, or from a Parcel. toJSON, and
 * toString through it, emits only non-empty strings and a positive size. The Parcel carries just
 * the five core fields, so the three extra strings do not survive parceling.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiBufferInterfaceParser;
import com.renlenix.coms.JSONSimpleParser;
import com.renlenix.interfaces.JSONizable;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileCloudItemMetadataSt implements Parcelable, JSONizable {
    public static final Parcelable.Creator<FileCloudItemMetadataSt> CREATOR = new Parcelable.Creator<FileCloudItemMetadataSt>() {
        @Override
        public FileCloudItemMetadataSt[] newArray(int size) {
            return new FileCloudItemMetadataSt[size];
        }

        @Override
        public FileCloudItemMetadataSt createFromParcel(Parcel in) {
            return new FileCloudItemMetadataSt(in);
        }
    };
    /**
     * KEYS
     **/
    private final static String JSON_OWNER_SBCODE = "userSBCode";
    private final static String JSON_ORIG_NAME_KEY = "orig_name";
    private final static String JSON_SIZE_KEY = "size";
    private final static String JSON_FORMAT_KEY = "format";
    private final static String JSON_DESCRIPTION_KEY = "description";
    /**
     * Read from no input and written to no Parcel; only the setters assign them.
     */
    private String attachmentType;
    private String contentType;
    private String sessionId;
    String ownerSbcode;
    String originalName;
    int size;
    String format;
    String description;

    public FileCloudItemMetadataSt() {
    }

    /**
     * If the parser is not ready the fields keep their defaults: null strings and size 0.
     */
    public FileCloudItemMetadataSt(String buffer) {
        JSONSimpleParser jsonBuffer = new JSONSimpleParser(buffer);
        if (jsonBuffer.isReady()) {
            ownerSbcode = jsonBuffer.readString(JSON_OWNER_SBCODE);
            originalName = jsonBuffer.readString(JSON_ORIG_NAME_KEY);
            size = jsonBuffer.readInt(JSON_SIZE_KEY);
            format = jsonBuffer.readString(JSON_FORMAT_KEY);
            description = jsonBuffer.readString(JSON_DESCRIPTION_KEY);
        }
    }

    /**
     * Reads from the object the caller has already selected, without changing the selection.
     */
    public FileCloudItemMetadataSt(CApiBufferInterface source) {
        parseBuffer(source);
    }

    /**
     * Selects the child object under key, reads it, then ends the selection. An exception from
     * SelectJsonFromVar propagates before any field is set.
     */
    public FileCloudItemMetadataSt(CApiBufferInterface source, String key) throws RenleNixException {
        source.SelectJsonFromVar(key);
        parseBuffer(source);
        source.EndJsonFromVar();
    }

    /**
     * Order must match writeToParcel: owner code, name, size, format, description.
     */
    public FileCloudItemMetadataSt(Parcel in) {
        ownerSbcode = in.readString();
        originalName = in.readString();
        size = in.readInt();
        format = in.readString();
        description = in.readString();
    }

    @Override
    public String toString() {
        // Uses toJSON, so empty strings and a size of 0 do not appear in the text.
        return toJSON().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the five core fields are written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ownerSbcode);
        out.writeString(originalName);
        out.writeInt(size);
        out.writeString(format);
        out.writeString(description);
    }

    /**
     * Builds one instance per array element, each read from the element selected just before it.
     * An empty array returns an empty list after EndArray.
     */
    public static ArrayList<FileCloudItemMetadataSt> deserialize(CApiBufferInterface source, String key) throws RenleNixException {
        source.StartArray(key);
        int length = source.GetArrayLength();
        ArrayList<FileCloudItemMetadataSt> retVar = new ArrayList<FileCloudItemMetadataSt>(length);

        for (int idx = 0; idx < length; idx++) {
            source.SelectJsonFromArray();
            FileCloudItemMetadataSt structVar = new FileCloudItemMetadataSt(source);
            retVar.add(structVar);
        }
        source.EndArray();
        return retVar;
    }

    /**
     * Passes 0 as the fallback for size.
     */
    private void parseBuffer(CApiBufferInterface source) {
        CApiBufferInterfaceParser buffer = new CApiBufferInterfaceParser(source);

        ownerSbcode = buffer.readString(JSON_OWNER_SBCODE);
        originalName = buffer.readString(JSON_ORIG_NAME_KEY);
        size = buffer.readInt(JSON_SIZE_KEY, 0);
        format = buffer.readString(JSON_FORMAT_KEY);
        description = buffer.readString(JSON_DESCRIPTION_KEY);
    }

    public String getOwnerSbcode() {
        return ownerSbcode;
    }

    public void setOwnerSbcode(String ownerSbcode) {
        this.ownerSbcode = ownerSbcode;
    }

    public String getOrigName() {
        return originalName;
    }

    public void setOrigName(String origName) {
        this.originalName = origName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSESSIONID() {
        return sessionId;
    }

    public void setSESSIONID(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getATTACHMENT_TYPE() {
        return attachmentType;
    }

    public void setATTACHMENT_TYPE(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getCONTENT_TYPE() {
        return contentType;
    }

    public void setCONTENT_TYPE(String contentType) {
        this.contentType = contentType;
    }

    /**
     * For example, name "a.txt", size 0 and format "txt" give
     * {"orig_name":"a.txt","format":"txt"}. The extra fields use the upper-case keys written
     * below.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            if (!TextUtils.isEmpty(ownerSbcode))
                json.put(JSON_OWNER_SBCODE, ownerSbcode);

            if (!TextUtils.isEmpty(originalName))
                json.put(JSON_ORIG_NAME_KEY, originalName);

            if (size > 0)
                json.put(JSON_SIZE_KEY, size);

            if (!TextUtils.isEmpty(format))
                json.put(JSON_FORMAT_KEY, format);

            if (!TextUtils.isEmpty(description))
                json.put(JSON_DESCRIPTION_KEY, description);

            // These three use null checks rather than emptiness checks, so an empty string is
            // still written.
            if (sessionId != null)
                json.put("SESSIONID", sessionId);

            if (attachmentType != null)
                json.put("ATTACHMENT_TYPE", attachmentType);

            if (contentType != null)
                json.put("CONTENT_TYPE", contentType);


        } catch (JSONException e) {
            Log.e("toJSON", "Error serializing object to JSON: ", e);
        }

        return json;
    }

    @Override
    public void setJSON(String json) throws JSONException {
        JSONSimpleParser buffer = new JSONSimpleParser(json);
        ownerSbcode = buffer.readString(JSON_OWNER_SBCODE);
        originalName = buffer.readString(JSON_ORIG_NAME_KEY);
        size = buffer.readInt(JSON_SIZE_KEY);
        format = buffer.readString(JSON_FORMAT_KEY);
        description = buffer.readString(JSON_DESCRIPTION_KEY);
    }
}
