/*
 * Reply to the share-picture request, shaped like the share-location reply. It reads RequestId,
 * then a key from V1 and a timestamp from V2, all as plain values, and writes the key to a Parcel
 * before the timestamp.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSharePicture_R extends CApiEvent {
    private String      m_key;
    private String      m_timestamp;

    public CApiSharePicture_R(){
        super(CApiEventTypes.API_EVENT_TYPE_SHARE_PICTURE_R,false);
        SetDataBaseEvent(false);
    }

    public CApiSharePicture_R(CApiBufferInterface buffer) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_SHARE_PICTURE_R,false);

        // A RenleNixException from any of these three reads propagates, so no reply is built.
        // Unlike the optional fields of the shout notification, none of these reads is caught.
        SetRequestId(buffer.ReadInt("RequestId"));
        SetDataBaseEvent(false);
        m_key      = buffer.ReadString("V1");
        m_timestamp     = buffer.ReadString("V2");
    }

    public CApiSharePicture_R(Parcel buffer){
        super(buffer);
        SetDataBaseEvent(false);
        m_key      = buffer.readString();
        m_timestamp     = buffer.readString();
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SHARE_PICTURE_R";
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
        buffer.writeString(m_key);
        buffer.writeString(m_timestamp);
    }

    public String GetKey(){
        return m_key;
    }

    public void SetKey(String key){
        m_key = key;
    }

    public String GetTimestamp(){
        return m_timestamp;
    }

    public void SetTimestamp(String timestamp){
        m_timestamp = timestamp;
    }

}
