/*
 * Holds the preview of an image attachment: an optional preview image id under "data" and the type
 * "1", kept as a field and as the JSON string that toJson returns. The JSON constructor is the
 * first one AttachmentPreviewData.createFromJson tries and the first one createFromAttachment
 * tries. Every other path also builds the same two-key JSON. The static factory parses its JSON
 * back through the string constructor so the result matches a parsed one.
 */
package com.renlenix.chatpreviews;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachmentPreviewData extends AttachmentPreviewData {

    /**
     * Parses the standard JSON format of this object, which must contain the "type" property (1)
     * and may contain the "data" property (preview image id).
     * @param json JSON string
     * @throws JSONException The JSON does not represent an image preview.
     */
    ImageAttachmentPreviewData(String json) throws JSONException{
        try {
            JSONObject obj = new JSONObject(json);
            // Only "data" may be missing. The inner catch leaves the id null and parsing goes on,
            // so {"type":"1"} yields an image preview with no id.
            try{
                m_previewImageId = obj.getString("data");
            }catch(Exception e){
                m_previewImageId = null;
            }
            // A missing "type" throws JSONException. A non-numeric one throws
            // NumberFormatException, which the outer generic catch converts to JSONException so
            // callers see one checked exception type.
            this.setType(Integer.parseInt(obj.getString("type")));

            if(this.getType() != 1){
                throw new JSONException("Invalid type: " + this.getType());
            }
            
            m_json = obj.toString();
        } catch (JSONException e) {
            // Rethrown unchanged so only non-JSON failures get wrapped.
            throw e;
        }catch(Exception e){
            throw new JSONException("Unexpected error " + e.toString());
        }
    }
    
    ImageAttachmentPreviewData(AttachmentSt attachment) throws IllegalArgumentException{
        if(attachment.GetAttachType() != 1){
            throw new IllegalArgumentException("Attachment is not of type image");
        }
        
        // The stored attachment's md5 is turned into a server location, which serves as the
        // preview id.
        m_previewImageId = FileSystemManager.getServerLocationFromMd5(attachment.GetAttachMd5());
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", m_previewImageId);
            obj.put("type", String.valueOf(1));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    ImageAttachmentPreviewData(SBMessageAttachmentObjectSt attachment) throws IllegalArgumentException{
        // parseInt on a non-numeric type throws NumberFormatException, which still counts as
        // IllegalArgumentException for the caller's chain.
        if(Integer.parseInt(attachment.GetType()) != 1){
            throw new IllegalArgumentException("Attachment is not of type image");
        }
        
        m_previewImageId = attachment.GetData();
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", m_previewImageId);
            obj.put("type", String.valueOf(1));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * A null id leaves "data" out instead of writing it. The string constructor then sets the id
     * back to null, so the parsed object and its JSON agree.
     */
    public static ImageAttachmentPreviewData createAttachmentPreviewData(String previewImageId){
        try{
            JSONObject obj = new JSONObject();
            if(previewImageId != null)
                obj.put("data", previewImageId);
            obj.put("type", String.valueOf(1));

            String json = obj.toString();
            return new ImageAttachmentPreviewData(json);
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    public String getPreviewImageId(){
        return m_previewImageId;
    }
    
    @Override
    public String toJson(){
        return m_json;
    }
    
    @Override
    public JSONObject toJsonObject(){
        try {
            // Reparses m_json each call, so the stored string cannot be changed through the
            // returned object.
            return  new JSONObject(m_json);
        } catch (JSONException e) {
            throw new RuntimeException("Error creating JSON object: " + e.getMessage());
        }
    }
    
    
    /**
     * Preview image Id (if the preview is null, then it could be an image that is not being shared)
     */
    private String m_previewImageId;
    
    /**
     * Serialized form returned by toJson, set only after the type check passes.
     */
    private String m_json;
}
