/*
 * Holds the preview of an audio attachment: a server location under "data" and the type "2"
 * (stored as a string), kept as a field and as the JSON string that toJson returns. Instances come
 * from stored JSON, from a database attachment, from a message attachment object, or from the
 * static factory. AttachmentPreviewData.createFromJson and createFromAttachment call these
 * constructors one after another and use the thrown exception as the signal to try the next
 * subclass.
 */
package com.renlenix.chatpreviews;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioAttachmentPreviewData extends AttachmentPreviewData {
    /**
     * Parses the standard JSON format of this object, which must contain the "data" property
     * (server location) and the "type" property (2).
     * @param json JSON string
     * @throws JSONException The JSON does not represent an audio preview.
     */
    AudioAttachmentPreviewData(String json) throws JSONException{
        // Both keys are required, so JSON without "data" fails even if its type is 2. A
        // non-numeric "type" makes parseInt throw NumberFormatException, which the last catch
        // turns into a JSONException.
        try {
            JSONObject obj = new JSONObject(json);
            m_serverLocation = obj.getString("data");
            this.setType(Integer.parseInt(obj.getString("type")));

            if(this.getType() != 2){
                throw new JSONException("Invalid type: " + this.getType());
            }
            
            m_json = obj.toString();
        } catch (JSONException e) {
            // Rethrown unchanged so the type-check exception is not wrapped again by the generic
            // catch below.
            throw e;
        }catch(Exception e){
            throw new JSONException("Unexpected error " + e.toString());
        }
    }
    
    AudioAttachmentPreviewData(AttachmentSt attachment) throws IllegalArgumentException{
        if(attachment.GetAttachType() != 2){
            throw new IllegalArgumentException("Attachment is not of type image");
        }
        
        try{
            // The attachment's md5 is turned into a server location, which becomes the "data"
            // value.
            m_serverLocation = FileSystemManager.getServerLocationFromMd5(attachment.GetAttachMd5());
            JSONObject obj = new JSONObject();
            obj.put("data", m_serverLocation);
            obj.put("type", String.valueOf(2));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    AudioAttachmentPreviewData(SBMessageAttachmentObjectSt attachment) throws IllegalArgumentException{
        // A non-numeric type string throws NumberFormatException, a subclass of
        // IllegalArgumentException, so the caller's chain treats it like any other type mismatch.
        if(Integer.parseInt(attachment.GetType()) != 2){
            throw new IllegalArgumentException("Attachment is not of type image");
        }
        
        try{
            m_serverLocation = attachment.GetData();
            JSONObject obj = new JSONObject();
            obj.put("data", m_serverLocation);
            obj.put("type", String.valueOf(2));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Builds the JSON and parses it back through the string constructor, so the type gets set and
     * the object matches what createFromJson would return. Failures come out as the unchecked
     * IllegalArgumentException.
     */
    public static AudioAttachmentPreviewData createAttachmentPreviewData(String serverLocation){
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", serverLocation);
            obj.put("type", String.valueOf(2));

            String json = obj.toString();
            return new AudioAttachmentPreviewData(json);
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    public String getServerLocation(){
        return m_serverLocation;
    }
    
    @Override
    public String toJson(){
        return m_json;
    }
    
    @Override
    public JSONObject toJsonObject(){
        try {
            // Parses m_json again on every call, so the caller gets a fresh object and editing it
            // leaves the stored string unchanged.
            return  new JSONObject(m_json);
        } catch (JSONException e) {
            throw new RuntimeException("Error creating JSON object: " + e.getMessage());
        }
    }
    
    private String m_serverLocation;
    /**
     * Serialized form returned by toJson, written by each constructor only after its checks pass.
     */
    private String m_json;
}
