package com.renlenix.chatpreviews;

import android.util.Log;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.youtube.YouTubeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO that contains the JSON information to preview a chat item with an image, for example. 
 */
public abstract class AttachmentPreviewData {
    /**
     * Base constructor. 
     */
    protected AttachmentPreviewData(){
    }
    
    /**
     * @return The type of the attachment.
     */
    public int getType(){
        // Objects built straight from an attachment never call setType, so this returns 0 for
        // them. Only the JSON-parsing constructors set the type.
        return m_type;
    }
    
    /**
     * Set the type of the attachment 
     * @param type Type of the attachment.
     */
    protected void setType(int type){
        m_type = type;
    }
    
    /**
     * @return Return the JSON string that represents this object.
     */
    public abstract String toJson();
    
    /**
     * @return Return this object as a JSONObject.
     */
    public abstract JSONObject toJsonObject();
    
    /**
     * Standard method to convert the JSON data of this class into a AttachmentPreviewData object. 
     * @param json JSON string 
     * @return The JSON converted to an AttachmentPreviewData object, or NULL if the JSON does not
     *         represent any known preview.
     */
    public static AttachmentPreviewData createFromJson(String json){
        // Each subclass parser rejects JSON whose "type" is not its own code (1 image, 3 video, 2
        // audio, 4 location, 100 YouTube). At most one succeeds, so the order only decides how
        // many attempts are made. Malformed JSON, or JSON that matches no parser, gives null.
        AttachmentPreviewData result = null;
        
        try{
            result = new ImageAttachmentPreviewData(json);
        }catch(JSONException e){
            try {
                result = new VideoAttachmentPreviewData(json);
            } catch (JSONException e1) {
                try{
                    result = new AudioAttachmentPreviewData(json);
                }
                catch (JSONException e2) {
                    try{
                        result = new LocationAttachmentPreviewData(json);
                    }
                    catch (JSONException e3) {
                        try{
                            result = new YoutubeLinkAttachmentPreviewData(json);
                        }
                        catch (JSONException e4) {
                            //NOP
                        }
                    } 
                } 
            }
        }
        
        return result;
    }

    /**
     * Create an AttachmentPreviewData object from an attachment.
     * @param attachment The attachment to extract the preview from.
     * @return An object with the JSON data. It returns NULL if it's not possible to extract a
     *         preview data from that attachment.
     */
    public static AttachmentPreviewData createFromAttachment(AttachmentSt attachment){
        // Each constructor throws IllegalArgumentException when the attachment type is not its
        // own, and the next one is tried. Only that exception is caught. Anything else, such as
        // the exception thrown for a null attachment, propagates to the caller.
        AttachmentPreviewData result = null;
        
        try{
            result = new ImageAttachmentPreviewData(attachment);
        }catch(IllegalArgumentException e){
            try {
                result = new VideoAttachmentPreviewData(attachment);
            } catch (IllegalArgumentException e1) {
                try{
                    result = new LocationAttachmentPreviewData(attachment);
                } catch (IllegalArgumentException e2){
                    try{
                        result = new YoutubeLinkAttachmentPreviewData(attachment);
                    } catch(IllegalArgumentException e3){
                        try{
                            result = new AudioAttachmentPreviewData(attachment);
                        }catch(IllegalArgumentException e4){
                            //NOP
                        }
                    }
                }
            }
        }
        
        
        return result;
    }
    
    /**
     * Get the attachment preview data (the JSON that should be written in the database as a string).
     * @param attachments List of attachments of the chat message.
     * @return The preview data of the attachment which should have the highest priority. If there
     *         are not attachments with preview data, return NULL.
     */
    public static String getAttachmentPreviewData1(List<AttachmentSt> attachments){
        String result = null;
        
        // A null or empty list returns null without consulting AttachmentsManager.
        if(attachments != null && attachments.size() != 0){
            try{
                AttachmentSt mainAttach = AttachmentsManager.getMainPreviewableAttachment1(attachments);
                if(mainAttach != null){
                    AttachmentPreviewData pdata = mainAttach.getAttachmentPreviewData();
                    
                    if(pdata != null) {
                        result = pdata.toJson();
                    }
                } 
            }catch(Exception e){
                // Any failure is logged and swallowed, so callers only ever get null and never an
                // exception.
                log("Unexpected error computing the preview data of an attachment list: " + e.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Get the attachment preview data (the JSON that should be written in the database as a string).
     * @param attachments List of attachments of the chat message.
     * @return The preview data of the attachment which should have the highest priority. If there
     *         are not attachments with preview data, return NULL.
     */
    public static String getAttachmentPreviewData2(List<SBMessageAttachmentObjectSt> attachments){
        String result = null;
        
        if(attachments != null && attachments.size() != 0){
            try{
                SBMessageAttachmentObjectSt mainAttach = AttachmentsManager.getMainPreviewableAttachment2(attachments);
                if(mainAttach != null){
                    // This resolves to the private overload below, which has no audio branch. A
                    // main attachment of type 2 therefore gives null here.
                    AttachmentPreviewData pdata = AttachmentPreviewData.createFromAttachment(mainAttach);
                    if(pdata != null){
                        result = pdata.toJson();
                    }
                }
            }catch(Exception e){
                log("Unexpected error computing the preview data of an attachment list: " + e.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Return the preview information in JSON format based on the first youtube link that is found
     * on the text. 
     * @param text Text to search for a link to a youtube video.
     * @return If the text contains a link to a youtube video, this method returns the JSON preview
     *         data that corresponds to that video. If there are no links to videos in the text, 
     *         return NULL.
     */
    public static String getYouTubeLinkPreviewDataFromText(String text) {
        String result = null;
        
        // Any exception, including the one thrown for a null text, is swallowed and leaves the
        // result null.
        try{
            // The text is split on runs of whitespace. The first word that is a YouTube video URL
            // wins, and later ones are ignored.
            String [] wordsArray = text.split("\\s+");
            for(int i=0; i<wordsArray.length; i++){
              if(YouTubeUtils.isYouTubeVideoUrl(wordsArray[i])){
                  YoutubeLinkAttachmentPreviewData newObj = YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(wordsArray[i]);
                  result = newObj.toJson();
                  break;
              }
            }
        }catch(Exception e){
            
        }
        
        return result;
    }
    
    /**
     * Create an AttachmentPreviewData object from an attachment.
     * @param attachment The attachment to extract the preview from.
     * @return An object with the JSON data. It returns NULL if it's not possible to extract a
     *         preview data from that attachment.
     */
    private static AttachmentPreviewData createFromAttachment(SBMessageAttachmentObjectSt attachment){
        // A non-numeric type throws NumberFormatException, which is an IllegalArgumentException.
        // Such an attachment falls through every constructor and yields null.
        AttachmentPreviewData result = null;
        
        try{
            result = new ImageAttachmentPreviewData(attachment);
        }catch(IllegalArgumentException e){
            try {
                result = new VideoAttachmentPreviewData(attachment);
            } catch (IllegalArgumentException e1) {
                try{
                    result = new LocationAttachmentPreviewData(attachment);
                } catch (IllegalArgumentException e2){
                    try{
                        result = new YoutubeLinkAttachmentPreviewData(attachment);
                    } catch(IllegalArgumentException e3){
                        try{
                            result = new AudioAttachmentPreviewData(attachment);
                        }catch(IllegalArgumentException e4){
                            //NOP
                        }
                    }
                }
            }
        }
        
        
        return result;
    }
    
    private static void log(String message){
        Log.d(AttachmentPreviewData.class.getCanonicalName(), message);
    }
    
    /**
     * Only the JSON constructors assign this field; see getType.
     */
    private int m_type;
}
