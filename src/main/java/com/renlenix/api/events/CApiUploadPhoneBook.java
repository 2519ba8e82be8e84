/*
 * Request that sends a phone book string to the upload-phone-book command. The string goes under
 * the phoneBook key in the API buffer, and as one string after the header in a Parcel. Only the
 * Parcel form can be read back here, since there is no buffer constructor.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadPhoneBook extends CApiEvent {

	private String m_phoneBook;
	
	/**
	 * Leaves the phone book null until SetPhoneBook is called.
	 */
	public CApiUploadPhoneBook(){
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK, false);
	}
	
	public CApiUploadPhoneBook( String PhoneBook ) {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK, false);
		m_phoneBook = PhoneBook;
	}

	public CApiUploadPhoneBook( Parcel source ) {
		super( source );
		m_phoneBook = source.readString();
	}

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_PHONE_BOOK";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/uploadPhoneBook.php";
	}

	@Override
	public int Serialize(CApiBufferInterface Buff) throws RenleNixException {
		SerializeHeader(Buff);
		Buff.Write("phoneBook", m_phoneBook);
		return Buff.Flush();
	}

	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeString(m_phoneBook);
	}
	
	public String GetPhoneBook() {
		return m_phoneBook;
	}

	public void SetPhoneBook(String m_phoneBook) {
		this.m_phoneBook = m_phoneBook;
	}

}
