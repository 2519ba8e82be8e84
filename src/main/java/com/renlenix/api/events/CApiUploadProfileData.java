/*
 * Request that sends profile fields to the update-my-profile command: name, last name, gender,
 * date of birth and about text. All five are plain strings, written in the same order in both
 * forms. The API buffer holds them as named fields, and a Parcel holds them as consecutive strings
 * after the header. Each constructor marks the event as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadProfileData extends CApiEvent {
	
	private String m_userName;
	private String m_userLastName;
	private String m_userGender;
	private String m_userDOB;
	private String m_userAbout;
	
	
	/**
	 * Leaves all five fields null until the setters run.
	 */
	public CApiUploadProfileData(){
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA, false);
		
		this.SetDataBaseEvent(false);
	}
	
	/**
	 * Stores the arguments as given; nothing here checks the gender value or the date format.
	 */
	public CApiUploadProfileData( String UserName, String userLastName, String userGender, String userDOB, String userAbout ) {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA, false);
		
		this.SetDataBaseEvent(false);
		
		m_userName = UserName;
		m_userLastName = userLastName;
		m_userGender = userGender;
		m_userDOB = userDOB;
		m_userAbout = userAbout;
	}

	public CApiUploadProfileData( Parcel source ) {
		super( source );
		
		this.SetDataBaseEvent(false);
		
		// The read order must match Serialize(Parcel) exactly, since the Parcel holds these
		// strings without names. For example, reading gender before last name would put each value
		// in the other's field.
		m_userName = source.readString();
		m_userLastName = source.readString();
		m_userGender = source.readString();
		m_userDOB = source.readString();
		m_userAbout = source.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_PROFILE_DATA";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/updateMyProfile.php";
	}

	@Override
	public int Serialize(CApiBufferInterface Buff) throws RenleNixException {
		SerializeHeader(Buff);
		Buff.Write("userName", m_userName);
		Buff.Write("userLastName", m_userLastName);
		Buff.Write("userGender", m_userGender);
		Buff.Write("userDOB", m_userDOB);
		Buff.Write("userAbout", m_userAbout);
		return Buff.Flush();
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeString(m_userName);
		pc.writeString(m_userLastName);
		pc.writeString(m_userGender);
		pc.writeString(m_userDOB);
		pc.writeString(m_userAbout);
	}
	
	public String GetUserName() {
		return m_userName;
	}

	public void SetUserName(String m_userName) {
		this.m_userName = m_userName;
	}
	
	public String GetuserLastName() {
		return m_userLastName;
	}

	public void SetuserLastName(String m_userLastName) {
		this.m_userLastName = m_userLastName;
	}
	
	public String GetuserGender() {
		return m_userGender;
	}

	public void SetuserGender(String m_userGender) {
		this.m_userGender = m_userGender;
	}

	public String GetuserDOB() {
		return m_userDOB;
	}

	public void SetuserDOB(String m_userDOB) {
		this.m_userDOB = m_userDOB;
	}

	public String GetuserAbout() {
		return m_userAbout;
	}

	public void SetuserAbout(String m_userAbout) {
		this.m_userAbout = m_userAbout;
	}
	
}
