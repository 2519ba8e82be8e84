/*
 * Reply to the profile-picture request. It has no fields of its own, so its Parcel form is only
 * the superclass header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetProfilePic_R extends CApiEvent {

    public CApiSetProfilePic_R(){
        super(CApiEventTypes.API_EVENT_TYPE_SET_PROFILE_PIC_R,true);
    }

    /**
     * The buffer argument is never read, so the result is the same as with the no-argument
     * constructor.
     */
    public CApiSetProfilePic_R(CApiBufferInterface buffer) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_SET_PROFILE_PIC_R,true);
    }

    public CApiSetProfilePic_R(Parcel buffer){
        super(buffer);
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_SET_PROFILE_PIC_R";
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        SerializeHeader(buffer,flags);
    }

}
