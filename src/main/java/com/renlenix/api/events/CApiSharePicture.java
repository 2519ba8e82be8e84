/*
 * Request that posts a comment together with a picture's MD5 string to the sharePictureOnTL path.
 * Only the hash string is sent here, not picture bytes. Each constructor clears the database-event
 * flag after the superclass setup. The buffer form writes the header, then the keyed comment and
 * picMD5. The Parcel form writes the same two strings by position and reads them back in the same
 * order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSharePicture extends CApiEvent {
    private String      m_comment;
    private String      m_picMD5;

    public CApiSharePicture(){
        super(CApiEventTypes.API_EVENT_TYPE_SHARE_PICTURE,false);
        SetDataBaseEvent(false);
    }

    /**
     * The hash string is stored as given; nothing here checks its length or format.
     */
    public CApiSharePicture(String comment, String picMD5){
        super(CApiEventTypes.API_EVENT_TYPE_SHARE_PICTURE,false);
        SetDataBaseEvent(false);
        m_comment = comment;
        m_picMD5        = picMD5;
    }

    public CApiSharePicture(Parcel buffer){
        super(buffer);
        SetDataBaseEvent(false);
        // The comment is read before the hash, matching Serialize(Parcel).
        m_comment = buffer.readString();
        m_picMD5        = buffer.readString();
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SHARE_PICTURE";
    }

    @Override
    public String GetWebServiceUrl(){
        return "/commands/sharePictureOnTL.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException  {
        SerializeHeader(buffer);
        buffer.Write("comment",m_comment);
        buffer.Write("picMD5",m_picMD5);
    return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
        buffer.writeString(m_comment);
        buffer.writeString(m_picMD5);
    }

    public String Getcomment(){
        return m_comment;
    }

    public void Setcomment(String comment){
        m_comment = comment;
    }

    public String GetpicMD5(){
        return m_picMD5;
    }

    public void SetpicMD5(String picMD5){
        m_picMD5 = picMD5;
    }

}
