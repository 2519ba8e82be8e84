/*
 * Represents a cloud-stored audio item. The base cloud item fields come from the superclass, and
 * the audio metadata is read from an "attachmentMetadata" field that holds a JSON string, which
 * AudioCloudItemMetadataSt parses. The metadata then decides the file name, MIME type and folder
 * the item reports. In a Parcel it follows the base fields, so the write and read sides must keep
 * that order.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;

public class AudioCloudItemDataSt extends CloudItemDataSt implements Parcelable
{
	protected void LogDebug(String strMsg)
    {
        Log.d(MessagesSinceDataSt.class.getSimpleName(), strMsg);
    }

    public static final Creator<AudioCloudItemDataSt> CREATOR = new Creator<AudioCloudItemDataSt>()
    {
        @Override
        public AudioCloudItemDataSt[] newArray(int iSize)
        {
            return new AudioCloudItemDataSt[iSize];
        }
        
        @Override
        public AudioCloudItemDataSt createFromParcel(Parcel inBuffer)
        {
            return new AudioCloudItemDataSt(inBuffer);
        }
    };

    /**
     * Null when the metadata string could not be read; getFilename, getMimeType and writeToParcel
     * check for null before using it.
     */
    private AudioCloudItemMetadataSt m_audioItemMetadataSt;

    public AudioCloudItemDataSt(CApiBufferInterface inBuffer) throws RenleNixException
    {
        super(inBuffer);

        //metadata arrives as a JSON string
        try
        {
            // A failed read of this field leaves the item without metadata instead of failing the
            // whole item; errors inside the JSON text itself are absorbed by the metadata
            // constructor.
            m_audioItemMetadataSt = new AudioCloudItemMetadataSt(inBuffer.ReadString("attachmentMetadata"));
        }
        catch(RenleNixException e)
        {
            m_audioItemMetadataSt = null;
        }

        LogDebug("AudioCloudItemMetadataSt : " + m_audioItemMetadataSt);

    }

    public AudioCloudItemDataSt(CApiBufferInterface inBuffer, String strVarName) throws RenleNixException
    {
        super(inBuffer, strVarName);

        // The read below comes from the JSON object under strVarName, and EndJsonFromVar closes
        // that scope, so it must run after the metadata read.
        inBuffer.SelectJsonFromVar(strVarName);

            //metadata arrives as a JSON string
            try
            {
                m_audioItemMetadataSt = new AudioCloudItemMetadataSt(inBuffer.ReadString("attachmentMetadata"));
            }
            catch(RenleNixException e)
            {
                m_audioItemMetadataSt = null;
            }

            LogDebug("AudioCloudItemMetadataSt : " + m_audioItemMetadataSt);

            inBuffer.EndJsonFromVar();

    }

    public String toString()
    {
        String strRet = super.toString();
        strRet += "m_audioItemMetadataSt : " + m_audioItemMetadataSt;
        strRet += "\n";
        return strRet;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public AudioCloudItemMetadataSt getAudioMetadata()
    {
        return m_audioItemMetadataSt;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // Without metadata an empty instance is written, so the reading constructor always finds
        // the metadata fields; after the round trip the item has a non-null metadata object with
        // null strings and zero bit rate.
        if (m_audioItemMetadataSt != null)
        	m_audioItemMetadataSt.writeToParcel(out, flags);
        else
        	(new AudioCloudItemMetadataSt()).writeToParcel(out, flags);
    }

    public AudioCloudItemDataSt(Parcel out) 
    {
        super(out);
        // Must come after super(out), mirroring writeToParcel, which writes the base fields first.
        m_audioItemMetadataSt = new AudioCloudItemMetadataSt(out);
    }

	public void setMetadata(AudioCloudItemMetadataSt metadata) 
	{
		m_audioItemMetadataSt = metadata;
	}

	@Override
	public String getFilename() 
	{
		String filename = null;
		String ext = null;
		if (m_audioItemMetadataSt != null)
		{
			filename = m_audioItemMetadataSt.getOrigName();
			ext = m_audioItemMetadataSt.getFormat();
			if (ext != null)
				ext = ext.replace("mp4.quicktime.mp4", "mp4");
		}
		
		return !TextUtils.isEmpty(filename) ? FileUtils.addExtension(filename, ext) : getDefaultFilename(ext);
	}

	public AudioCloudItemMetadataSt getMetadata() 
	{
		return m_audioItemMetadataSt;
	}

	@Override
	public String getMimeType()
	{
		String fileExt = null;
		if (m_audioItemMetadataSt != null)
			fileExt = m_audioItemMetadataSt.getFormat();
		return "audio/" + (TextUtils.isEmpty(fileExt) ? "*" : fileExt);
	}

	@Override
	public String getSuggestedFolder() 
	{
		return FileSystemManager.getAudioDirectory();
	}
	

	@Override
	public boolean isMediaFile()
	{
		return true;
	}
}
