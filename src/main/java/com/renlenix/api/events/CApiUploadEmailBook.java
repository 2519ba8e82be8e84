/*
 * Request that uploads a list of email addresses to the upload-email-book command, with a book id,
 * a language and an invitation type. The list-taking constructor turns the addresses into one JSON
 * array string and delegates, so the event holds the book as text. The buffer form writes four
 * named string fields after the header. The Parcel form also carries the add-to-pending-requests
 * flag as an int. The buffer constructor reads the same four keys plus RequestId.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONArray;

public class CApiUploadEmailBook extends CApiEvent {
	
	private static final String FIELD_REQUEST_ID = "RequestId";
	private static final String FIELD_EMAIL_BOOK = "emailBook"; // JSON array as string
	private static final String FIELD_EMAIL_BOOK_ID = "emailBookId";
	private static final String FIELD_LANG = "lang"; 
	private static final String FIELD_INVITATION_TYPE = "invitationType";
	
	/**
	 * Invitation type codes; the constructors store any string passed as invitationType without
	 * checking it against these.
	 */
	public final static String TYPE_MANUAL = "M";
	public final static String TYPE_AUTOMATIC = "A";
	public final static String TYPE_CONTACT_MATCHING = "I";
	
	private boolean m_bAddToPendingRequests;
	private String m_strEmailBook;
	private String m_strEmailBookId;
	private String m_lang;
	private String m_invitationType;
	
	public CApiUploadEmailBook( ArrayList<String> emailBook, String emailBookId, 
								String lang, String invitationType, 
								boolean addToPendingRequests ) {
		// For example, a list holding the entries A and B becomes the string ["A","B"] before the
		// string constructor stores it.
		this( new JSONArray( emailBook ).toString(), emailBookId, lang, invitationType, addToPendingRequests );
	}
	
	public CApiUploadEmailBook( String strEmailBook, String emailBookId, 
								String lang, String invitationType, 
								boolean addToPendingRequests ) {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK, false);
		
		// Events built directly are marked as database events, while the Parcel constructor marks
		// its copy false, so this mark does not carry across a Parcel.
		this.SetDataBaseEvent(true);
		
		m_strEmailBook = strEmailBook;
		m_strEmailBookId = emailBookId;
		m_bAddToPendingRequests = addToPendingRequests;
		m_lang = lang;
		m_invitationType = invitationType;
	}

	public CApiUploadEmailBook( Parcel source ) {
		super( source );
		
		this.SetDataBaseEvent(false);
		
		m_strEmailBook = source.readString();
		m_strEmailBookId = source.readString();
		// Any nonzero int reads as true; Serialize(Parcel) writes only 1 or 0.
		m_bAddToPendingRequests = source.readInt() == 0 ? false : true;
		m_lang = source.readString();
		m_invitationType = source.readString();
	}
	
	public CApiUploadEmailBook( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK, false);
		// The buffer form has no pending-requests key, so an event built here keeps that flag
		// false.
		SetRequestId(Buff.ReadInt(FIELD_REQUEST_ID));

		m_strEmailBook = Buff.ReadString(FIELD_EMAIL_BOOK);
		m_strEmailBookId = Buff.ReadString(FIELD_EMAIL_BOOK_ID);
		m_lang = Buff.ReadString(FIELD_LANG);
		m_invitationType = Buff.ReadString(FIELD_INVITATION_TYPE);
		
	}
	
	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		
		// The write order must match the Parcel constructor: book, id, flag, lang, invitation
		// type.
		pc.writeString(m_strEmailBook);
		pc.writeString(m_strEmailBookId);
		pc.writeInt(m_bAddToPendingRequests ? 1 : 0 );
		pc.writeString(m_lang);
		pc.writeString(m_invitationType);
	}

	@Override
	public int Serialize(CApiBufferInterface Buff) throws RenleNixException {
		SerializeHeader(Buff);
		Buff.Write(FIELD_EMAIL_BOOK, m_strEmailBook);
		Buff.Write(FIELD_EMAIL_BOOK_ID, m_strEmailBookId);
		Buff.Write(FIELD_LANG, m_lang);
		Buff.Write(FIELD_INVITATION_TYPE, m_invitationType);
		
		return Buff.Flush();
	}
	
	

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_EMAIL_BOOK";
	}
	

	@Override
	public String GetWebServiceUrl() throws RenleNixException {
		return "/commands/uploadEmailBook.php";
	}

	public String getEmailBook() {
		return m_strEmailBook;
	}

	public void setEmailBook(String strEmailBook) {
		this.m_strEmailBook = strEmailBook;
	}

	public String getEmailBookId() {
		return m_strEmailBookId;
	}

	public void setEmailBookId(String emailBookId) {
		this.m_strEmailBookId = emailBookId;
	}

	public boolean getAddToPendingRequests() {
		return m_bAddToPendingRequests;
	}

	public void setAddToPendingRequests(boolean addToPendingRequests) {
		this.m_bAddToPendingRequests = addToPendingRequests;
	}
	
}
