/*
 * Holds the preview of a YouTube link: the video URI under "data" and the type "100". It is kept
 * as a field and as the JSON string that toJson returns.
 * AttachmentPreviewData.getYouTubeLinkPreviewDataFromText uses the static factory for the first
 * word in a message text that YouTubeUtils accepts as a video URL. createFromJson tries this
 * constructor last, after all other subclasses have rejected the JSON.
 */
package com.renlenix.chatpreviews;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeLinkAttachmentPreviewData extends AttachmentPreviewData {
    /**
     * Parses the standard JSON format of this object, which must contain the "data" property
     * (video uri) and the "type" property (100).
     * @param json JSON string
     * @throws JSONException The JSON does not represent a youtube link preview.
     */
    YoutubeLinkAttachmentPreviewData(String json) throws JSONException{
        try {
            JSONObject obj = new JSONObject(json);
            // "data" is required, so JSON without it fails here with JSONException before the type
            // is checked.
            m_videoUri = obj.getString("data");
            // A non-numeric "type" throws NumberFormatException, which the generic catch turns
            // into a JSONException.
            this.setType(Integer.parseInt(obj.getString("type")));

            if(this.getType() != 100){
                throw new JSONException("Invalid type: " + this.getType());
            }
            
            m_json = obj.toString();
        } catch (JSONException e) {
            // Rethrown unchanged so only other failures are wrapped by the catch below.
            throw e;
        }catch(Exception e){
            throw new JSONException("Unexpected error " + e.toString());
        }
    }
    
    YoutubeLinkAttachmentPreviewData(AttachmentSt attachment) throws IllegalArgumentException{
        if(attachment.GetAttachType() != 100){
            throw new IllegalArgumentException("Attachment is not of type image");
        }
        
        try{
            // The stored attachment's md5 is turned into a server location, which is used as the
            // video URI.
            m_videoUri = FileSystemManager.getServerLocationFromMd5(attachment.GetAttachMd5());
            JSONObject obj = new JSONObject();
            obj.put("data", m_videoUri);
            obj.put("type", String.valueOf(100));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    YoutubeLinkAttachmentPreviewData(SBMessageAttachmentObjectSt attachment) throws IllegalArgumentException{
        // parseInt on a non-numeric type throws NumberFormatException, an
        // IllegalArgumentException, which createFromAttachment treats as a type mismatch.
        if(Integer.parseInt(attachment.GetType()) != 100){
            throw new IllegalArgumentException("Attachment is not of type image");
        }
        
        try{
            m_videoUri = attachment.GetData();
            JSONObject obj = new JSONObject();
            obj.put("data", m_videoUri);
            obj.put("type", String.valueOf(100));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Builds {"data": videoUri, "type": "100"} and parses it with the string constructor. Any
     * JSONException, including one from a URI that cannot be stored under "data", comes out as an
     * unchecked IllegalArgumentException.
     */
    public static YoutubeLinkAttachmentPreviewData createAttachmentPreviewData(String videoUri){
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", videoUri);
            obj.put("type", String.valueOf(100));
            
            String json = obj.toString();
            return new YoutubeLinkAttachmentPreviewData(json);
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    public String getVideoUri(){
        return m_videoUri;
    }
    
    @Override
    public String toJson(){
        return m_json;
    }
    
    @Override
    public JSONObject toJsonObject(){
        try {
            // Reparses m_json each call, so callers can change the returned object without
            // touching the stored string.
            return  new JSONObject(m_json);
        } catch (JSONException e) {
            throw new RuntimeException("Error creating JSON object: " + e.getMessage());
        }
    }
    
    
    /**
     * Youtube video Uri
     */
    private String m_videoUri;
    
    /**
     * Serialized form returned by toJson.
     */
    private String m_json;
}
