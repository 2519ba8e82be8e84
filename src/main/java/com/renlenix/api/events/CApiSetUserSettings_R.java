/*
 * Reply to the user-settings request. It carries only the superclass data plus the request id read
 * from the incoming buffer, and its database-event flag is cleared in every constructor.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetUserSettings_R extends CApiEvent {

    public CApiSetUserSettings_R(){
        super(CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS_R,false);
        SetDataBaseEvent(false);
    }

    public CApiSetUserSettings_R(CApiBufferInterface buffer) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS_R,false);

        // A RenleNixException from ReadInt propagates out of the constructor, so no reply object
        // is built.
        SetRequestId(buffer.ReadInt("RequestId"));
        SetDataBaseEvent(false);
    }

    public CApiSetUserSettings_R(Parcel buffer){
        super(buffer);
        // SetDataBaseEvent(false) runs after super(buffer), so the flag ends false no matter what
        // the superclass constructor set.
        SetDataBaseEvent(false);
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SET_USER_SETTINGS_R";
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
    }

}
