/*
 * Announces a profile picture change as an API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION
 * event carrying m_sBCode and m_picMd5. The buffer constructor requires both V1 and V2, and either
 * missing one throws RenleNixException. Serialize(Parcel) writes the header, code and value in the
 * order the Parcel constructor reads them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiProfilePicChangeNotification extends com.renlenix.api.core.CApiEvent {

	private String m_sBCode;
	private String m_picMd5;	

	public CApiProfilePicChangeNotification()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION, false);
	}

	public CApiProfilePicChangeNotification(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION,buffer); // init parent class (CApiEvent)
		
		// Both reads are required; neither is wrapped in a try block.
		m_sBCode = buffer.ReadString("V1");	
		m_picMd5 = buffer.ReadString("V2");	
    }
	
	public CApiProfilePicChangeNotification(String SBCode, String picMd5)
	{				
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION, false); // init parent class (CApiEvent)
		
		m_sBCode = SBCode;								
		m_picMd5 = picMd5;
    }

	public CApiProfilePicChangeNotification(Parcel buffer)
	{		
		super(buffer);		
		// Code before m_picMd5, mirroring Serialize.
		m_sBCode = buffer.readString(); 
		m_picMd5 = buffer.readString(); 
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);
		buffer.writeString(m_sBCode);
		buffer.writeString(m_picMd5);
	}
	
	
	public String GetSBCode()
	{
		return m_sBCode;
	}	

	public void SetSBCode(String value)
	{
		m_sBCode = value;
	}
	
	/**
	 * The accessor names keep the lower-case "pic" as they stand, so callers must use GetpicMd5
	 * and SetpicMd5.
	 */
	public String GetpicMd5()
	{
		return m_picMd5;
	}	

	public void SetpicMd5(String value)
	{
		m_picMd5 = value;
	}

}
