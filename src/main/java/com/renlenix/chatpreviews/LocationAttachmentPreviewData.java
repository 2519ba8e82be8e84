/*
 * Holds the preview of a location attachment: a "latitude,longitude" string under "data" and the
 * type "4". The JSON constructor also parses the two numbers for the getters. The JSON form is
 * kept as a string for toJson, and toJsonObject rebuilds an object from it.
 * AttachmentPreviewData.createFromJson tries this constructor fourth and createFromAttachment
 * tries it third. Both treat a thrown exception as "not a location".
 */
package com.renlenix.chatpreviews;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAttachmentPreviewData extends AttachmentPreviewData {
    /**
     * Parses the standard JSON format of this object, which must contain the "data" property
     * ("latitude,longitude") and the "type" property (4).
     * @param json JSON string
     * @throws JSONException The JSON does not represent a location preview.
     */
    LocationAttachmentPreviewData(String json) throws JSONException{
        try {
            JSONObject obj = new JSONObject(json);
            m_coordinates = obj.getString("data");
            // For example, "40.4,-3.7" splits into latitude 40.4 and longitude -3.7. Parts after
            // the second are ignored. With no comma, indexing [1] throws, and the generic catch
            // turns that into a JSONException.
            String [] splitCoordinates = m_coordinates.split(",");
            this.m_latitude = Double.parseDouble(splitCoordinates[0]);
            this.m_longitude = Double.parseDouble(splitCoordinates[1]);
            // The type is read only after the coordinates are parsed. So JSON from another preview
            // whose "data" is not two comma-separated numbers fails before the type check, and
            // still with a JSONException.
            this.setType(Integer.parseInt(obj.getString("type")));

            if(this.getType() != 4){
                throw new JSONException("Invalid type: " + this.getType());
            }
            
            m_json = obj.toString();
        } catch (JSONException e) {
            // Rethrown unchanged so the generic catch below wraps only other failures.
            throw e;
        }catch(Exception e){
            throw new JSONException("Unexpected error " + e.toString());
        }
    }
    
    LocationAttachmentPreviewData(AttachmentSt attachment) throws IllegalArgumentException{
        if(attachment.GetAttachType() != 4){
            throw new IllegalArgumentException("Attachment is not of type map");
        }
        
        // The md5 of the stored attachment is turned into a server location, which is stored as
        // the coordinates string.
        m_coordinates = FileSystemManager.getServerLocationFromMd5(attachment.GetAttachMd5());
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", m_coordinates);
            obj.put("type", String.valueOf(4));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    LocationAttachmentPreviewData(SBMessageAttachmentObjectSt attachment) throws IllegalArgumentException{
        // A non-numeric type makes parseInt throw NumberFormatException, which is an
        // IllegalArgumentException and so moves the caller's chain to the next subclass.
        if(Integer.parseInt(attachment.GetType()) != 4){
            throw new IllegalArgumentException("Attachment is not of type map");
        }
        
        m_coordinates = attachment.GetData();
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", m_coordinates);
            obj.put("type", String.valueOf(4));
            
            m_json = obj.toString();
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Builds {"data": coordinates, "type": "4"} and parses it with the string constructor, so the
     * latitude and longitude are filled in. A JSONException becomes an unchecked
     * IllegalArgumentException.
     */
    public static LocationAttachmentPreviewData createAttachmentPreviewData(String coordinates){
        try{
            JSONObject obj = new JSONObject();
            obj.put("data", coordinates);
            obj.put("type", String.valueOf(4));

            String json = obj.toString();
            return new LocationAttachmentPreviewData(json);
        }catch(JSONException e){
            throw new IllegalArgumentException();
        }
    }
    
    public String getCoordinates(){
        return m_coordinates;
    }
    
    /**
     * Holds the value parsed from the part before the comma in the JSON constructor.
     */
    public double getLatitude(){
        return this.m_latitude;
    }
    
    public double getLongitude(){
        return this.m_longitude;
    }
    
    @Override
    public String toJson(){
        return m_json;
    }
    
    @Override
    public JSONObject toJsonObject(){
        try {
            // Each call returns a freshly parsed object, so changes to it never reach m_json.
            return  new JSONObject(m_json);
        } catch (JSONException e) {
            throw new RuntimeException("Error creating JSON object: " + e.getMessage());
        }
    }
    
    private String m_coordinates;
    private double m_latitude;
    private double m_longitude;
    /**
     * Serialized form returned by toJson.
     */
    private String m_json;
}
