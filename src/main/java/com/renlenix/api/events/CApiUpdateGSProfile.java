/*
 * Builds an outgoing command that updates a profile identified by a code: its description, its
 * language, a numeric category, and the lists of tags added and removed. The six key constants are
 * shared by Serialize(buff) and toJSON, so the buffer request and the JSON object use the same
 * names. The Parcel constructor and Serialize(Parcel) move the same six fields after the header in
 * one order. Every constructor marks the command as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CApiUpdateGSProfile extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private String m_sBCode;
    private String m_gSDesc;
    private String m_gSLanguage;
    private ArrayList<String> m_gSTagsAdded;
    private ArrayList<String> m_gSTagsRemoved;
    /**
     * Stays 0 after the empty constructor and after the five-argument constructor.
     */
    private int m_gSCategory;

    /**
     * Key names used both for the buffer and for JSON, so changing one renames the field in both
     * forms.
     */
    private static final String KEY_SBCODE = "SBCode";
    private static final String KEY_DESCRIPTION = "GSDesc";
    private static final String KEY_LANGUAGE = "GSLanguage";
    private static final String KEY_CATEGORY = "GSCategory";
    private static final String KEY_TAGS_ADDED = "tagsAdded";
    private static final String KEY_TAGS_REMOVED = "tagsRemoved";

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    ///Constructor
    ////////////////////////////////////////////////////////////////////////
    public CApiUpdateGSProfile() {
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE, false);
        SetDataBaseEvent(false);
    }

    public CApiUpdateGSProfile(String SBCode,
                               String GSDesc,
                               String GSLanguage,
                               ArrayList<String> tagsAdded,
                               ArrayList<String> tagsRemoved) {
        // Delegates with category 0, so a caller that gives no category still sends one, with the
        // value 0.
        this(SBCode, GSDesc, GSLanguage, 0, tagsAdded, tagsRemoved);
    }

    public CApiUpdateGSProfile(String SBCode,
                               String GSDesc,
                               String GSLanguage,
                               int category,
                               ArrayList<String> tagsAdded,
                               ArrayList<String> tagsRemoved) {
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE, false);
        SetDataBaseEvent(false);
        this.m_sBCode = SBCode;
        this.m_gSDesc = GSDesc;
        this.m_gSLanguage = GSLanguage;
        this.m_gSCategory = category;
        // The tag lists are stored by reference, not copied.
        this.m_gSTagsAdded = tagsAdded;
        this.m_gSTagsRemoved = tagsRemoved;
    }

    public CApiUpdateGSProfile(Parcel in) {
        super(in);
        SetDataBaseEvent(false);

        m_sBCode = in.readString();
        m_gSDesc = in.readString();
        m_gSLanguage = in.readString();
        m_gSCategory = in.readInt();
        // Each list starts empty because readStringList fills the list it is given.
        m_gSTagsAdded = new ArrayList<String>();
        in.readStringList(m_gSTagsAdded);
        m_gSTagsRemoved = new ArrayList<String>();
        in.readStringList(m_gSTagsRemoved);
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UPDATE_GS_PROFILE";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/updateGSProfile.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buff) throws RenleNixException {
        this.SerializeHeader(buff);
        // The header goes in first, then the six keyed fields, and Flush's result is returned.
        buff.Write(KEY_SBCODE, m_sBCode);
        buff.Write(KEY_DESCRIPTION, m_gSDesc);
        buff.Write(KEY_LANGUAGE, m_gSLanguage);
        // The category is always written, including the default 0.
        buff.Write(KEY_CATEGORY, m_gSCategory);
        buff.Write(KEY_TAGS_ADDED, m_gSTagsAdded);
        buff.Write(KEY_TAGS_REMOVED, m_gSTagsRemoved);

        return buff.Flush();
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        out.writeString(m_sBCode);
        out.writeString(m_gSDesc);
        out.writeString(m_gSLanguage);
        out.writeInt(m_gSCategory);
        // The int category sits between the language and the lists here and in the Parcel
        // constructor, so the two must change together.
        out.writeStringList(m_gSTagsAdded);
        out.writeStringList(m_gSTagsRemoved);
    }

    ////////////////////////////////////////////////////////////////////////
    // Get/Set
    ////////////////////////////////////////////////////////////////////////
    public String GetSBCode(){
        return m_sBCode;
    }

    public void SetSBCode( String SBCode){
        m_sBCode = SBCode;
    }

    public String GetGSDesc(){
        return m_gSDesc;
    }

    public void SetGSDesc( String GSDesc){
        m_gSDesc = GSDesc;
    }

    public String GetGSLanguage(){
        return m_gSLanguage;
    }

    public void SetGSLanguage( String GSLanguage){
        m_gSLanguage = GSLanguage;
    }

    /**
     * Builds a JSON object with the same six keys as the buffer request. A JSONException from any
     * put discards the partial object and returns null, so callers must check for null. A field
     * that is null is left out, since JSONObject.put removes the key for a null value.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put(KEY_SBCODE, m_sBCode);
            result.put(KEY_DESCRIPTION, m_gSDesc);
            result.put(KEY_LANGUAGE, m_gSLanguage);
            result.put(KEY_CATEGORY, m_gSCategory);
            result.put(KEY_TAGS_ADDED, m_gSTagsAdded);
            result.put(KEY_TAGS_REMOVED, m_gSTagsRemoved);
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }
}
