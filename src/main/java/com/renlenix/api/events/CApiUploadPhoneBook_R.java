/*
 * Reply to a phone book upload that holds a list of simple user profiles. The buffer constructor
 * reads RequestId, then hands the buffer and key V1 to UserSimpleProfileDataSt.DeSerialize to
 * build the list. The Parcel form moves the list as a typed list after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiUploadPhoneBook_R extends CApiEvent {
	
	// Info about renlenix users matched
	// with the client's phone contacts
	private ArrayList<UserSimpleProfileDataSt> m_userSimpleProfileDataList;
	
	public CApiUploadPhoneBook_R(){
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R,false);
	}

	public CApiUploadPhoneBook_R( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R,false);
		SetRequestId(Buff.ReadInt("RequestId"));

		m_userSimpleProfileDataList = UserSimpleProfileDataSt.DeSerialize(Buff, "V1");
	}

	public CApiUploadPhoneBook_R( Parcel source ) {
		super( source );
		
		// readTypedList fills a list that already exists, so a fresh one is created first. Its
		// read must line up with writeTypedList in Serialize(Parcel).
		m_userSimpleProfileDataList = new ArrayList<UserSimpleProfileDataSt>();
		source.readTypedList(m_userSimpleProfileDataList,
					   		 UserSimpleProfileDataSt.CREATOR);
	}
	 
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R";
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeTypedList(m_userSimpleProfileDataList);
	}
	
	public ArrayList<UserSimpleProfileDataSt> GetUserSimpleProfileDataList() {
		return m_userSimpleProfileDataList;
	}

	public void SetUserSimpleProfileDataList(
			ArrayList<UserSimpleProfileDataSt> m_userSimpleProfileDataList) {
		this.m_userSimpleProfileDataList = m_userSimpleProfileDataList;
	}

}
