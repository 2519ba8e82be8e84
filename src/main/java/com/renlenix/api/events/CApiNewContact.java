/*
 * Holds an API_EVENT_TYPE_NOTIFY_NEW_CONTACT event whose payload is two strings, m_userSBCode and
 * m_userProfile. The event can be filled from a keyed CApiBufferInterface message, from explicit
 * values, or from a Parcel. Serialize(Parcel) writes the header and then both strings, so the
 * Parcel constructor can read them back in the same order.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

public class CApiNewContact extends com.renlenix.api.core.CApiEvent {

	private String m_userSBCode;
	private String m_userProfile;	

	public CApiNewContact()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT, false);
	}

	public CApiNewContact(CApiBufferInterface buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT,buffer); // init parent class (CApiEvent)
		
		// V1 is required: if ReadString throws, the exception leaves the constructor and no event
		// is built.
		m_userSBCode = buffer.ReadString("V1");	

		// A missing V2 is tolerated, and m_userProfile then stays null.
		try
		{m_userProfile = buffer.ReadString("V2");}
		catch (RenleNixException Ex)
		{
			// Specific fields might not exists in some messages, ignore...
		}
    }
	
	public CApiNewContact(String UserSBCode, String UserProfile)
	{				
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT, false); // init parent class (CApiEvent)
		
		m_userSBCode = UserSBCode;								
		m_userProfile = UserProfile;
    }

	public CApiNewContact(Parcel buffer)
	{		
		super(buffer);

		// The reads must follow the order Serialize writes, code first and then profile. Swapping
		// them would swap the two fields on the receiving side.
		m_userSBCode = buffer.readString(); 
		m_userProfile = buffer.readString(); 
	}

	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_NEW_CONTACT";	
	}
			
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer,flags);

		buffer.writeString(m_userSBCode);
		buffer.writeString(m_userProfile);
	}
	
	
	public String GetUserSBCode()
	{
		return m_userSBCode;
	}	

	public void SetUserSBCode(String value)
	{
		m_userSBCode = value;
	}
	
	public String GetUserProfile()
	{
		return m_userProfile;
	}	

	public void SetUserProfile(String value)
	{
		m_userProfile = value;
	}

}
