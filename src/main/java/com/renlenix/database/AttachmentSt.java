/*
 * Holds one message attachment: type id, data string, its MD5, extra data, optional preview,
 * metadata and a sent flag. It can be turned into JSON text and rebuilt from a JSONObject, and it
 * can be written to and read from an Android Parcel through CREATOR. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them. The sent flag travels only through
 * the parcel, not JSON, and the ready flag travels through neither. SetAttachData keeps data and
 * MD5 in step by recomputing the hash.
 */
package com.renlenix.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentSt implements Parcelable{
    private int m_typeId;
    private String m_attachData;
    private String m_attachMd5;
    private String m_extraData;
    private AttachmentPreviewData m_attachmentPreviewData;
    /**
     * Not serialized in JSON or parcel, so any rebuilt copy starts as true.
     */
    private boolean m_bReady = true ;
    private String m_attachMetadata;
    //0 - false, otherwise - true
    private int m_attachmentSent = 0;

    protected void LogDebug(String msg) { Log.d(AttachmentSt.class.getSimpleName(), msg); }

	/**
	 * extraData and preview stay null here; toJSONObject writes them as empty strings.
	 */
	public AttachmentSt (String attachData, String attachMd5, int type) {
		this.m_typeId = type;
		this.m_attachData = attachData;
		this.m_attachMd5 = attachMd5;
        m_attachMetadata = "";
	}

	
	/**
	 * metaData is stored as given, so null is possible, unlike the other data constructor.
	 */
	public AttachmentSt(String attachData, String attachMd5, int type , String metaData) {
		this.m_typeId = type;
		this.m_attachData = attachData;
		this.m_attachMd5 = attachMd5;
		this.m_attachMetadata = metaData ;
	}
	
	/**
	 * typeId, attachData, attachMd5 and extraData are required; if one is missing, the
	 * JSONException is only logged, fields read before it keep their values, and metadata stays
	 * null.
	 */
	public AttachmentSt(JSONObject jo){
		try {

            LogDebug("[AttachmentSt] jo: " + jo.toString());

			this.m_typeId = jo.getInt("typeId");
			this.m_attachData = jo.getString("attachData");
			this.m_attachMd5 = jo.getString("attachMd5");
			this.m_extraData = jo.getString("extraData");
			
			try{
				// Metadata is optional: a missing key yields an empty string instead of aborting.
				this.m_attachMetadata = jo.getString("metaData") ;
			} catch (Exception e){
				this.m_attachMetadata = "" ;
			}

            try {
                // toJSONObject writes "" when there is no preview; getJSONObject then throws on
                // that string, the exception is ignored, and the preview stays null.
                JSONObject attachPreview = jo.getJSONObject("attachmentPreviewData");
                m_attachmentPreviewData = AttachmentPreviewData.createFromJson(attachPreview.toString());
            } catch (Exception ignored) {}

            LogDebug("[AttachmentSt] result: " + this.toString());

		} catch (JSONException e) {
			Log.d("AttachmentSt",
					"JSonException, e: " + e.getLocalizedMessage() + ", msg: " + e.getMessage());
		}
	}
	

    /**
     * Returns the JSON text, not a JSONObject; null strings become "", and the sent and ready
     * flags are left out.
     */
    public String toJSONObject() throws JSONException {

        JSONObject jo = new JSONObject();

        jo.put("typeId", m_typeId);
        jo.put("attachData", m_attachData == null ? "" : m_attachData);
        jo.put("attachMd5", m_attachMd5 == null ? "" : m_attachMd5);
        jo.put("extraData", m_extraData == null ? "" : m_extraData);
        jo.put("attachmentPreviewData", m_attachmentPreviewData == null ? "" : m_attachmentPreviewData.toJsonObject());
        jo.put("metaData", m_attachMetadata == null ? "" : m_attachMetadata);
        return jo.toString();
    }
	
    /**
     * Order read: int type, data, MD5, extra data, preview JSON, metadata, int sent flag; it must
     * mirror writeToParcel field for field.
     */
    public AttachmentSt(Parcel buffer ) {
	    m_typeId = buffer.readInt();
        LogDebug("GetParcelDeserializeCode: type : " + m_typeId);
	    
		m_attachData = buffer.readString();
        LogDebug("GetParcelDeserializeCode: attachData : " + m_attachData);
		
		m_attachMd5 = buffer.readString();
        LogDebug("GetParcelDeserializeCode: attachMd5 : " + m_attachMd5);
		
		m_extraData = buffer.readString();
        LogDebug("GetParcelDeserializeCode: extraData : " + m_extraData);

        String attachmentPreviewDataJson = buffer.readString();
        // A null string means writeToParcel had no preview, so the field is left null.
        if(attachmentPreviewDataJson != null) {
            m_attachmentPreviewData = AttachmentPreviewData.createFromJson(attachmentPreviewDataJson);
        }
		LogDebug("GetParcelDeserializeCode: attachmentPreviewData : " + attachmentPreviewDataJson);

		// If reading metadata throws, it falls back to empty and the sent flag is still read next.
		try {
            m_attachMetadata = buffer.readString();
            LogDebug("GetParcelDeserializeCode: metaData : " + m_attachMetadata);
		}catch (Exception e){
            m_attachMetadata = "";
		}

        m_attachmentSent = buffer.readInt();
        LogDebug("GetParcelDeserializeCode: m_attachmentSent : " + m_attachmentSent);

	}

    @Override
    public void writeToParcel(Parcel buffer, int arg1) {
    	buffer.writeInt(m_typeId);
    	buffer.writeString(m_attachData);
        buffer.writeString(m_attachMd5);
        buffer.writeString(m_extraData);

        // The preview goes as JSON text, or null when absent, which the parcel constructor tests
        // for.
        buffer.writeString(m_attachmentPreviewData == null ? null : m_attachmentPreviewData.toJson());

        buffer.writeString(m_attachMetadata);
        buffer.writeInt(m_attachmentSent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AttachmentSt> CREATOR
            = new Parcelable.Creator<AttachmentSt>() {
        @Override
        public AttachmentSt createFromParcel(Parcel in) {
            return new AttachmentSt(in);
        }

        @Override
        public AttachmentSt[] newArray(int size) {
            return new AttachmentSt[size];
        }
    };
	
	/**
	 * Type id and ready flag are not shown, and the text ends with a newline.
	 */
	@Override
	public String toString() {
		
		String str = "";
		str += "attachData : " + m_attachData;
		str += ", attachMd5 : " + m_attachMd5;
		str += ", extraData : " + m_extraData;
        str += ", attachmentPreviewData : " + (m_attachmentPreviewData == null ? "null" : m_attachmentPreviewData.toJson());
        str += ", metaData : " + m_attachMetadata;
        str += ", m_attachmentSent : " + m_attachmentSent;
        str += "\n";
        return str;
	}

	public String GetAttachData() {
		return m_attachData;
	}

	
	/**
	 * The MD5 is recomputed from the new data and the current type, so when both change, set the
	 * type first or the hash uses the old type.
	 */
	public void SetAttachData(String attachData) {
		this.m_attachData = attachData;
		SetAttachMd5(Utils.getTextAttachmentMd5(this.m_attachData , m_typeId));
		
	}

	
	public String GetAttachMd5() {
		return this.m_attachMd5;
	}

	
	public void SetAttachMd5(String attachMd5) {
		this.m_attachMd5 = attachMd5;
	}
	
	/**
	 * Stored as an int (0 false, otherwise true) so it fits the parcel's readInt and writeInt.
	 */
	public boolean getAttachmentSent(){
	    return (m_attachmentSent != 0) ;
	}
	
	public void setAttachmentSent(boolean attSent){
	    m_attachmentSent = attSent ? 1 : 0;
	}

	
	public int GetAttachType() {
		return this.m_typeId;
	}

	
	public boolean IsValid() {
		return false;
	}

	
	public boolean IsReady() {
		return m_bReady;
	}

	
	public void SetReady(boolean bReady) {
		this.m_bReady = bReady;
	}

	
	public void SetAttachType(int type) {
		this.m_typeId = type;
	}

	
	public String getExtraData() {
	    return this.m_extraData;
	}

	public void setExtraData(String extraData) {
		this.m_extraData = extraData;
	}


	public void setAttachmentMetadata(String metaData){
		this.m_attachMetadata = metaData ;
	}
	
	public String getAttachmentMetadata(){
		return this.m_attachMetadata ;
	}

    public void setAttachmentPreviewData(AttachmentPreviewData attachmentPreviewData) {
        this.m_attachmentPreviewData = attachmentPreviewData;
    }

    public AttachmentPreviewData getAttachmentPreviewData() {
        return m_attachmentPreviewData;
    }

	/**
	 * This is a separate method, not an override of equals, so collections and hashing do not use
	 * it. It compares data, MD5, extra data, type, preview and metadata, and ignores the sent and
	 * ready flags. The same reference gives true; null or a non-AttachmentSt gives false.
	 */
	public boolean equal(Object other){
		boolean result = true ;
		
		if(other!= this  ){
			if( (other instanceof AttachmentSt) == false){
				result = false ;

			} else {			
				AttachmentSt otherAtt = (AttachmentSt)other ;
				
				// Each field uses a pair of branches: non-null compares with equals, null requires
				// the other side to be null as well; so null and "" count as different.
				if ( (m_attachData != null) && (m_attachData.equals(otherAtt.m_attachData) == false) ){
					result = false ;

				} else if ( (m_attachData == null) && (otherAtt.m_attachData != null) ){
					result = false ;

				} else if ( (m_attachMd5 != null) && (m_attachMd5.equals(otherAtt.m_attachMd5) == false) ){
					result = false ;

				} else if ( (m_attachMd5 == null) && (otherAtt.m_attachMd5 != null) ){
					result = false ;

				} else if ( (m_extraData != null) && (m_extraData.equals(otherAtt.m_extraData) == false) ){
					result = false ;

				} else if ( (m_extraData == null) && (otherAtt.m_extraData != null) ){
					result = false ;

				} else if (m_typeId != otherAtt.m_typeId){
					result = false ;

				} else if ( (m_attachmentPreviewData != null) && !m_attachmentPreviewData.equals(otherAtt.getAttachmentPreviewData()) ){
                    result = false;

                } else if ( (m_attachmentPreviewData == null) && (otherAtt.getAttachmentPreviewData() != null) ){
                    result = false;

                } else if ((m_attachMetadata != null) && (m_attachMetadata.equals(otherAtt.m_attachMetadata) == false)) {
                    result = false;

                } else if ((m_attachMetadata == null) && (otherAtt.m_attachMetadata != null)) {
                    result = false;

				}
			}
		}
		
		
		return result; 
	}


}
