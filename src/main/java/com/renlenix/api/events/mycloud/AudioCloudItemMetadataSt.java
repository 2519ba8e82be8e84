/*
 * Holds the metadata of an audio file (size, format, bit rate, tags, play time, MIME type, album
 * art URL, original name, description). It is read from a JSON string, from a CApiBufferInterface
 * object or array, or from a Parcel, and it is written to a Parcel or to a JSONObject. Each reader
 * looks up every field it knows on its own and puts "" or 0 in a field that cannot be read, so one
 * bad key never stops the rest. The Parcel writer and the Parcel constructor list the fields in
 * the same order and must be kept in step. Three extra string fields are set only through setters
 * and reach toJSON only when non-null.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.interfaces.JSONizable;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioCloudItemMetadataSt implements Parcelable, JSONizable
{
	protected void LogDebug(String strMsg)
    {
        Log.d(AudioCloudItemMetadataSt.class.getSimpleName(), strMsg);
    }

    public static final Creator<AudioCloudItemMetadataSt> CREATOR = new Creator<AudioCloudItemMetadataSt>()
    {
        @Override
        public AudioCloudItemMetadataSt[] newArray(int iSize)
        {
            return new AudioCloudItemMetadataSt[iSize];
        }
        
        @Override
        public AudioCloudItemMetadataSt createFromParcel(Parcel inBuffer)
        {
            return new AudioCloudItemMetadataSt(inBuffer);
        }
    };

    //Data Members
    // Size of the file
    private int m_size;
    // File format
    private String m_format;
    // File's bit rate
    private double m_bitRate;
    // Artist name
    private String m_artist;
    // Album name
    private String m_album;
    // Year
    private String m_year;
    // Genre
    private String m_genre;
    // Title of the song
    private String m_title;
    // Duration of the song
    private String m_playTime;
    // File's mime type
    private String m_mimeType;
    // Album art image URL, if there is one
    private String m_albumArtUrl;
    // Original file name
    private String m_origName;

    private String m_description;
    /**
     * This field and the two after it are filled only by their setters; no reader in this class
     * sets them, and toJSON writes them under upper-case keys only when they are non-null.
     */
    private String sESSIONID_;
    private String aTTACHMENT_TYPE_;
    private String cONTENT_TYPE_;

    /**
     * Returns one entry per element of the array named strVarName, in array order; an empty array
     * gives an empty list. SelectJsonFromArray has to come before each construction so that the
     * single-argument constructor reads the current element's fields. Exceptions from StartArray,
     * GetArrayLength or EndArray reach the caller.
     */
    public static ArrayList<AudioCloudItemMetadataSt> DeSerialize(CApiBufferInterface inBuffer, String strVarName) throws RenleNixException
    {
        inBuffer.StartArray(strVarName);
        int iSize = inBuffer.GetArrayLength();
        ArrayList<AudioCloudItemMetadataSt> retVar = new ArrayList<AudioCloudItemMetadataSt>(iSize);
        for (int idx=0; idx<iSize; idx++)
        {
            inBuffer.SelectJsonFromArray(); 
            AudioCloudItemMetadataSt value = new AudioCloudItemMetadataSt(inBuffer);
            retVar.add(value);
        }
        inBuffer.EndArray();
        return retVar;
    }

    /**
     * Leaves every string null and the numbers 0; AudioCloudItemDataSt writes one of these to a
     * Parcel when it has no metadata.
     */
    public AudioCloudItemMetadataSt()
    {
    }

    public AudioCloudItemMetadataSt(String jsonString)
    {
    	JSONObject jObj = null;
    	try {
    		// If the text is not valid JSON the constructor returns here, and the object stays as
    		// the no-argument constructor leaves it, with null strings and zero numbers.
    		jObj = new JSONObject(jsonString);
		} catch (JSONException e) 
		{
			return;
		}
    	
    	try {
    		// A missing or wrongly typed key only resets its own field; getInt also coerces a
    		// numeric string, so "size":"120" gives 120.
    		m_size = jObj.getInt("size");
		} catch (JSONException e) 
		{
			m_size = 0;
		}
        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        try {
    		m_format = jObj.getString("format");
		} catch (JSONException e) 
		{
			m_format = "";
		}
        LogDebug("GetPhpDeserializeCode: Format : " + m_format);

        try {
    		// An integer bitrate such as 128 is read as 128.0.
    		m_bitRate = jObj.getDouble("bitrate");
		} catch (JSONException e) 
		{
			m_bitRate = 0;
		}
        LogDebug("GetPhpDeserializeCode: Bitrate : " + m_bitRate);

        try {
    		m_artist = jObj.getString("artist");
		} catch (JSONException e) 
		{
			m_artist = "";
		}
        LogDebug("GetPhpDeserializeCode: Artist : " + m_artist);

        try {
    		m_album = jObj.getString("album");
		} catch (JSONException e) 
		{
			m_album = "";
		}
        LogDebug("GetPhpDeserializeCode: Album : " + m_album);

        try {
    		// Read in a different order from the buffer readers, which is harmless because every
    		// key is looked up by name.
    		m_albumArtUrl = jObj.getString("album_art_url");
		} catch (JSONException e) 
		{
			m_albumArtUrl = "";
		}
        LogDebug("GetPhpDeserializeCode: AlbumArtUrl : " + m_albumArtUrl);

        try {
    		m_year = jObj.getString("year");
		} catch (JSONException e) 
		{
			m_year = "";
		}
        LogDebug("GetPhpDeserializeCode: Year : " + m_year);

        try {
    		m_genre = jObj.getString("genre");
		} catch (JSONException e) 
		{
			m_genre = "";
		}
        LogDebug("GetPhpDeserializeCode: Genre : " + m_genre);

        try {
    		m_title = jObj.getString("title");
		} catch (JSONException e) 
		{
			m_title = "";
		}
        LogDebug("GetPhpDeserializeCode: Title : " + m_title);

        try {
    		// getString coerces non-string values, so "playtime": 215 is stored as "215".
    		m_playTime = jObj.getString("playtime");
		} catch (JSONException e) 
		{
			m_playTime = "";
		}
        LogDebug("GetPhpDeserializeCode: Playtime : " + m_playTime);

        try {
    		m_mimeType = jObj.getString("mime_type");
		} catch (JSONException e) 
		{
			m_mimeType = "";
		}
        LogDebug("GetPhpDeserializeCode: Mime_type : " + m_mimeType);

        try {
    		m_origName = jObj.getString("orig_name");
		} catch (JSONException e) 
		{
			m_origName = "";
		}
        LogDebug("GetPhpDeserializeCode: Orig_name : " + m_origName);

        try {
    		m_description = jObj.getString("description");
		} catch (JSONException e) 
		{
			m_description = "";
		}
        LogDebug("GetPhpDeserializeCode: Description : " + m_description);
    }

    /**
     * Reads from the object the buffer currently has selected, so the caller must position it
     * first (DeSerialize does this for each element). Unlike the next constructor, it neither
     * selects nor releases a scope. Each read catches its own RenleNixException, so a failure only
     * resets that field.
     */
    public AudioCloudItemMetadataSt(CApiBufferInterface inBuffer) throws RenleNixException
    {
    	//Size
        try
        {
            m_size = inBuffer.ReadInt("size");
        }
        catch(RenleNixException e)
        {
            m_size = 0;
        }
        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        //Format
        try
        {
            m_format = inBuffer.ReadString("format");
        }
        catch(RenleNixException e)
        {
            m_format = "";
        }
        LogDebug("GetPhpDeserializeCode: Format : " + m_format);

        //Bitrate
        try
        {
            m_bitRate = inBuffer.ReadDouble("bitrate");
        }
        catch(RenleNixException e)
        {
            m_bitRate = 0;
        }
        LogDebug("GetPhpDeserializeCode: Bitrate : " + m_bitRate);

        //Artist
        try
        {
            m_artist = inBuffer.ReadString("artist");
        }
        catch(RenleNixException e)
        {
            m_artist = "";
        }
        LogDebug("GetPhpDeserializeCode: Artist : " + m_artist);

        //Album
        try
        {
            m_album = inBuffer.ReadString("album");
        }
        catch(RenleNixException e)
        {
            m_album = "";
        }
        LogDebug("GetPhpDeserializeCode: Album : " + m_album);

        //Year
        try
        {
            m_year = inBuffer.ReadString("year");
        }
        catch(RenleNixException e)
        {
            m_year = "";
        }
        LogDebug("GetPhpDeserializeCode: Year : " + m_year);

        //Genre
        try
        {
            m_genre = inBuffer.ReadString("genre");
        }
        catch(RenleNixException e)
        {
            m_genre = "";
        }
        LogDebug("GetPhpDeserializeCode: Genre : " + m_genre);

        //Title
        try
        {
            m_title = inBuffer.ReadString("title");
        }
        catch(RenleNixException e)
        {
            m_title = "";
        }
        LogDebug("GetPhpDeserializeCode: Title : " + m_title);

        //Playtime
        try
        {
            m_playTime = inBuffer.ReadString("playtime");
        }
        catch(RenleNixException e)
        {
            m_playTime = "";
        }
        LogDebug("GetPhpDeserializeCode: Playtime : " + m_playTime);

        //Mime_type
        try
        {
            m_mimeType = inBuffer.ReadString("mime_type");
        }
        catch(RenleNixException e)
        {
            m_mimeType = "";
        }
        LogDebug("GetPhpDeserializeCode: Mime_type : " + m_mimeType);

        try
        {
            m_albumArtUrl = inBuffer.ReadString("album_art_url");
        }
        catch(RenleNixException e)
        {
        	m_albumArtUrl = "";
        }
        LogDebug("GetPhpDeserializeCode: Album_art_url : " + m_albumArtUrl);

        //Orig_name
        try
        {
            m_origName = inBuffer.ReadString("orig_name");
        }
        catch(RenleNixException e)
        {
            m_origName = "";
        }
        LogDebug("GetPhpDeserializeCode: Orig_name : " + m_origName);

        //Description
        try
        {
            m_description = inBuffer.ReadString("description");
        }
        catch(RenleNixException e)
        {
            m_description = "";
        }
        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

    }

    /**
     * Performs the same field reads as the constructor above, but between SelectJsonFromVar and
     * EndJsonFromVar, so the fields come from the nested object named strVarName. A failing
     * SelectJsonFromVar throws before any field is read.
     */
    public AudioCloudItemMetadataSt(CApiBufferInterface inBuffer, String strVarName) throws RenleNixException
    {
        inBuffer.SelectJsonFromVar(strVarName);

        //Size
        try
        {
            m_size = inBuffer.ReadInt("size");
        }
        catch(RenleNixException e)
        {
            m_size = 0;
        }
        LogDebug("GetPhpDeserializeCode: Size : " + m_size);

        //Format
        try
        {
            m_format = inBuffer.ReadString("format");
        }
        catch(RenleNixException e)
        {
            m_format = "";
        }
        LogDebug("GetPhpDeserializeCode: Format : " + m_format);

        //Bitrate
        try
        {
            m_bitRate = inBuffer.ReadDouble("bitrate");
        }
        catch(RenleNixException e)
        {
            m_bitRate = 0;
        }
        LogDebug("GetPhpDeserializeCode: Bitrate : " + m_bitRate);

        //Artist
        try
        {
            m_artist = inBuffer.ReadString("artist");
        }
        catch(RenleNixException e)
        {
            m_artist = "";
        }
        LogDebug("GetPhpDeserializeCode: Artist : " + m_artist);

        //Album
        try
        {
            m_album = inBuffer.ReadString("album");
        }
        catch(RenleNixException e)
        {
            m_album = "";
        }
        LogDebug("GetPhpDeserializeCode: Album : " + m_album);

        //Year
        try
        {
            m_year = inBuffer.ReadString("year");
        }
        catch(RenleNixException e)
        {
            m_year = "";
        }
        LogDebug("GetPhpDeserializeCode: Year : " + m_year);

        //Genre
        try
        {
            m_genre = inBuffer.ReadString("genre");
        }
        catch(RenleNixException e)
        {
            m_genre = "";
        }
        LogDebug("GetPhpDeserializeCode: Genre : " + m_genre);

        //Title
        try
        {
            m_title = inBuffer.ReadString("title");
        }
        catch(RenleNixException e)
        {
            m_title = "";
        }
        LogDebug("GetPhpDeserializeCode: Title : " + m_title);

        //Playtime
        try
        {
            m_playTime = inBuffer.ReadString("playtime");
        }
        catch(RenleNixException e)
        {
            m_playTime = "";
        }
        LogDebug("GetPhpDeserializeCode: Playtime : " + m_playTime);

        //Mime_type
        try
        {
            m_mimeType = inBuffer.ReadString("mime_type");
        }
        catch(RenleNixException e)
        {
            m_mimeType = "";
        }
        LogDebug("GetPhpDeserializeCode: Mime_type : " + m_mimeType);

        try
        {
            m_albumArtUrl = inBuffer.ReadString("album_art_url");
        }
        catch(RenleNixException e)
        {
        	m_albumArtUrl = "";
        }
        LogDebug("GetPhpDeserializeCode: Album_art_url : " + m_albumArtUrl);

        //Orig_name
        try
        {
            m_origName = inBuffer.ReadString("orig_name");
        }
        catch(RenleNixException e)
        {
            m_origName = "";
        }
        LogDebug("GetPhpDeserializeCode: Orig_name : " + m_origName);

        //Description
        try
        {
            m_description = inBuffer.ReadString("description");
        }
        catch(RenleNixException e)
        {
            m_description = "";
        }
        LogDebug("GetPhpDeserializeCode: Description : " + m_description);

        inBuffer.EndJsonFromVar();
    }

    public String toString()
    {
       // Because the text comes from toJSON, null fields are left out of it.
       return toJSON().toString();
    }

    public JSONObject toJSON()
    {
    	JSONObject retVal = new JSONObject();
    	
        try {
        	// org.json's put with a null value removes the key, so null strings, as after a failed
        	// parse or a Parcel round trip of nulls, are left out instead of written as JSON null.
        	retVal.put("size", m_size);
        	retVal.put("format", m_format);
        	// put throws JSONException for a NaN or infinite bit rate; the catch below then
        	// returns what was added so far, which is only size and format.
        	retVal.put("bitrate", m_bitRate);
        	retVal.put("artist", m_artist);
        	retVal.put("album", m_album);
        	retVal.put("album_art_url", m_albumArtUrl);
        	retVal.put("year", m_year);
        	retVal.put("genre", m_genre);
        	retVal.put("title", m_title);
        	retVal.put("playtime", m_playTime);
        	retVal.put("mime_type", m_mimeType);
        	retVal.put("orig_name", m_origName);
        	retVal.put("description", m_description);

        	if (sESSIONID_ != null)
        		retVal.put("SESSIONID", sESSIONID_);
        	if (aTTACHMENT_TYPE_ != null)
                retVal.put("ATTACHMENT_TYPE", aTTACHMENT_TYPE_);
        	if (cONTENT_TYPE_ != null)
                retVal.put("CONTENT_TYPE", cONTENT_TYPE_);
            
        } catch (JSONException e) {
        	LogDebug("Error converting object to JSON" + e.getLocalizedMessage());
        }
        
        return retVal;
    }
    
    @Override
    public void setJSON(String json) throws JSONException {
        
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

	public int getSize() 
	{
		return m_size;
	}

	public void setSize(int size) 
	{
		m_size = size;
	}

	public String getFormat() 
	{
		return m_format;
	}

	public void setFormat(String format) 
	{
		m_format = format;
	}

	public double getBitRate() 
	{
		return m_bitRate;
	}

	public void setBitRate(double bitRate) 
	{
		m_bitRate = bitRate;
	}

	public String getArtist() 
	{
		return m_artist;
	}

	public void setArtist(String artist) 
	{
		m_artist = artist;
	}

	public String getAlbum() 
	{
		return m_album;
	}

	public String getAlbumArtUrl() 
	{
		return m_albumArtUrl;
	}
	
	public boolean hasAlbumArt() 
	{
		// False for both null and "", which is what the readers leave when album_art_url is
		// absent.
		return !TextUtils.isEmpty(m_albumArtUrl);
	}

	public void setAlbum(String album) 
	{
		m_album = album;
	}

	public String getYear() 
	{
		return m_year;
	}

	public void setYear(String year) 
	{
		m_year = year;
	}

	public String getGenre() 
	{
		return m_genre;
	}

	public void setGenre(String genre) 
	{
		m_genre = genre;
	}

	public String getTitle() 
	{
		return m_title;
	}

	public void setTitle(String title) 
	{
		m_title = title;
	}

	public String getPlayTime() 
	{
		return m_playTime;
	}

	public void setPlayTime(String playTime) 
	{
		m_playTime = playTime;
	}

	public String getMimeType() 
	{
		return m_mimeType;
	}

	public void setMimeType(String mimeType)
	{
		m_mimeType = mimeType;
	}
	
	public boolean hasArtistName()
	{
		return !TextUtils.isEmpty(m_artist);
	}
	
	public boolean hasTitle()
	{
		return !TextUtils.isEmpty(m_title);
	}
	
	public boolean isSong() 
	{
		// Example: artist "" and title "Intro" counts as a song; both empty or null does not.
		return hasArtistName() || hasTitle();
	}
	
	public boolean hasOrigName() 
	{
		return !TextUtils.isEmpty(m_origName);
	}
	
	public String getOrigName() 
	{
		return m_origName;
	}
	
	public boolean hasDescription() 
	{
		return !TextUtils.isEmpty(m_description);
	}
	
	public String getDescription() 
	{
		return m_description;
	}
	
	public void setOrigName(String origName) 
	{
		m_origName = origName;
	}

	public void setDescription(String description) 
	{
		m_description = description;
	}

    public String getSESSIONID()
    {
        return sESSIONID_;
    }

    public void setSESSIONID(String sESSIONID)
    {
        sESSIONID_ = sESSIONID;
    }

    public String getATTACHMENT_TYPE()
    {
        return aTTACHMENT_TYPE_;
    }

    public void setATTACHMENT_TYPE(String aTTACHMENT_TYPE)
    {
        aTTACHMENT_TYPE_ = aTTACHMENT_TYPE;
    }

    public String getCONTENT_TYPE()
    {
        return cONTENT_TYPE_;
    }

    public void setCONTENT_TYPE(String cONTENT_TYPE)
    {
        cONTENT_TYPE_ = cONTENT_TYPE;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {

        // This order must match the Parcel constructor exactly, because a Parcel is read by
        // position, not by name.
        out.writeString( m_format);
        out.writeDouble(m_bitRate);
        out.writeString(m_artist);
        out.writeString(m_album);
        out.writeString(m_year);
        out.writeString(m_genre);
        out.writeString(m_title);
        out.writeString(m_playTime);
        out.writeString(m_mimeType);
        out.writeString(m_albumArtUrl);
        out.writeString(m_origName);
        out.writeString(m_description);
    }

    public AudioCloudItemMetadataSt(Parcel out)
    {

        // Reads back in writeToParcel's order; any field it does not write keeps its Java default
        // of 0 or null.
        m_format = out.readString();
        m_bitRate = out.readDouble();
        m_artist = out.readString();
        m_album = out.readString();
        m_year = out.readString();
        m_genre = out.readString();
        m_title = out.readString();
        m_playTime = out.readString();
        m_mimeType = out.readString();
        m_albumArtUrl = out.readString();
        m_origName = out.readString();
        m_description = out.readString();
    }
}
