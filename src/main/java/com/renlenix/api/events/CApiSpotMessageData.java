/*
 * Holds one spot message notification event: who sent it, which spot it belongs to, the message
 * id, date and text, its attachments and some optional extras. An event can be built in three
 * ways: from a keyed CApiBufferInterface, from explicit values, or from an Android Parcel.
 * Serialize(Parcel) writes the header and then every field in exactly the order the Parcel
 * constructor reads them back, so the two must always be changed together. GetNotificationDate
 * turns the stored message date string into a number.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

//-----------------------------------------------------------------------------
// CApiSpotMessageData
//-----------------------------------------------------------------------------
public class CApiSpotMessageData extends CApiEvent {
	/**
	 * Attachment list read from key V1. The Parcel constructor always creates a fresh list here,
	 * but the other constructors and SetAttachments can leave it null.
	 */
	private ArrayList<String> m_attachments;
	
	private String m_userSBCode;
	private String m_userName;
	private String m_userLastname;	

	private String m_gender;
	
	private String m_messageId;
	private String m_spotSBCode;
	private String m_messageDate;
	private String m_messageText;
	private String m_profilePicMd5;
	private String m_uniqueId;
	private boolean m_isAMsgForward;
	private String m_userRating;
	private String m_sBMMetadata;
	/**
	 * Second attachment list, from the optional key V15. It stays null when that key cannot be
	 * read.
	 */
	private ArrayList<String> m_attachmentsData;

	// Constructors
	public CApiSpotMessageData() {
		// Every field keeps its Java default here: null for strings and lists, false for the
		// forward flag. A caller fills them through the setters.
		super( CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA, false );
	}
	
	public CApiSpotMessageData( CApiBufferInterface buffer ) throws RenleNixException {
		super( CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA, buffer );
		
		// Keys "V1".."V10" are required. If any of these reads throws, the RenleNixException
		// leaves the constructor and no event is built.
		m_attachments = buffer.ReadStringList("V1");
		m_userSBCode = buffer.ReadString("V2");
		m_userName = buffer.ReadString("V3");
		m_userLastname = buffer.ReadString("V4");
		m_gender = buffer.ReadString("V5");
		m_messageId = buffer.ReadString("V6");
		m_spotSBCode = buffer.ReadString("V7");
		m_messageDate = buffer.ReadString("V8");
		m_messageText = buffer.ReadString("V9");
		m_profilePicMd5 = buffer.ReadString("V10");
		// Fields V11..V15 are optional
		try		{ m_uniqueId = buffer.ReadString("V11");}					catch( RenleNixException e ) {};
		// Each optional read sits in its own try, so a failed V11 does not skip V12 to V15. A read
		// that throws leaves its field at the default: null, or false for the V12 flag.
		try		{ m_isAMsgForward = buffer.ReadBool("V12");}				catch( RenleNixException e ) {};
		try		{ m_userRating = buffer.ReadString("V13");}					catch( RenleNixException e ) {};
		try		{ m_sBMMetadata = buffer.ReadString("V14");}				catch( RenleNixException e ) {};
		try		{ m_attachmentsData = buffer.ReadStringList("V15"); }		catch( RenleNixException e ) {};
	}
	
	/**
	 * Stores each argument as given. The two lists are kept as the same objects the caller passed,
	 * not copies.
	 */
	public CApiSpotMessageData( ArrayList<String> Attachments, String UserSBCode, String UserName, String UserLastname, String Gender, String MessageId,
						String SpotSBCode, String MessageDate, String MessageText, String ProfilePicMd5, String UniqueId, boolean IsAMsgForward, String UserRating, 
						String SBMMetadata, ArrayList<String> AttachmentsData) {
		super( CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA, false );
		
		m_attachments = Attachments;
		m_userSBCode = UserSBCode;
		m_userName = UserName;
		m_userLastname = UserLastname;
		m_gender = Gender;
		m_messageId = MessageId;
		m_spotSBCode = SpotSBCode;
		m_messageDate = MessageDate;
		m_messageText = MessageText;
		m_profilePicMd5 = ProfilePicMd5;
		m_uniqueId = UniqueId;
		m_isAMsgForward = IsAMsgForward;
		m_userRating = UserRating;
		m_sBMMetadata = SBMMetadata;
		m_attachmentsData = AttachmentsData;
	}

	/**
	 * Must mirror Serialize(Parcel) field for field. The superclass reads the header first, then
	 * the fields follow in written order, and any shift in that order misreads every later field.
	 */
	public CApiSpotMessageData ( Parcel buffer ) {
		super( buffer );
		
		m_attachments = new ArrayList<String>();
		buffer.readStringList( m_attachments );
		
		m_userSBCode = buffer.readString();
		m_userName = buffer.readString();
		m_userLastname = buffer.readString();
		m_gender = buffer.readString();
		m_messageId = buffer.readString();
		m_spotSBCode = buffer.readString();
		m_messageDate = buffer.readString();
		m_messageText = buffer.readString();
		m_profilePicMd5 = buffer.readString();
		m_uniqueId = buffer.readString();
		// The forward flag travels as one byte. Only 1 becomes true and any other byte becomes
		// false, matching the 1/0 written by Serialize.
		m_isAMsgForward = (buffer.readByte() == 1);
		m_userRating = buffer.readString();
		m_sBMMetadata = buffer.readString();
		
		m_attachmentsData = new ArrayList<String>();
		buffer.readStringList( m_attachmentsData );
	}
	
	@Override
	// Overrides
	public String GetStrEventType() { return "API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA"; }

	/**
	 * Parses the message date string with Long.valueOf. For example, "12345" gives 12345L. A null
	 * or non-numeric date throws NumberFormatException instead of returning a value.
	 */
	@Override
	public long GetNotificationDate() { return Long.valueOf(GetMessageDate()); }

	@Override
	public void Serialize( Parcel buffer, int iProtocol ) {
		// The header goes first because the Parcel constructor hands the buffer to the superclass
		// before reading any field of its own.
		SerializeHeader( buffer, iProtocol );
		
		buffer.writeStringList( m_attachments );
		
		buffer.writeString( m_userSBCode );
		buffer.writeString( m_userName );
		buffer.writeString( m_userLastname );
		buffer.writeString( m_gender );
		buffer.writeString( m_messageId );
		buffer.writeString( m_spotSBCode );
		buffer.writeString( m_messageDate );
		buffer.writeString( m_messageText );
		buffer.writeString( m_profilePicMd5 );
		buffer.writeString( m_uniqueId );
		buffer.writeByte( (byte) (m_isAMsgForward ? 1 : 0) );
		buffer.writeString( m_userRating );
		buffer.writeString( m_sBMMetadata );
		
		buffer.writeStringList( m_attachmentsData );
	}
	
	// Getters-Setters
	public ArrayList<String> GetAttachments() {
		// Returns the stored list itself, so changes the caller makes to it also change this
		// event.
		return m_attachments;
	}
	public void SetAttachments(ArrayList<String> attachments) {
		m_attachments = attachments;	
	}
	
	public String GetUserSBCode() {
		return m_userSBCode;
	}
	
	public void SetUserSBCode(String userSBCode) {
		m_userSBCode = userSBCode;
	}
	
	public String GetUserName() {
		return m_userName;
	}
	
	public void SetUserName(String userName) {
		m_userName = userName;
	}
	
	public String GetUserLastname() {
		return m_userLastname;
	}
	
	public void SetUserLastname(String userLastname) {
		m_userLastname = userLastname;
	}
	
	public String GetGender() {
		return m_gender;
	}
	
	public void SetGender(String gender) {
		m_gender = gender;	
	}

	public String GetMessageId() {
		return m_messageId;
	}
	
	public void SetMessageId( String messageId ) {
		m_messageId = messageId;
	}

	public String GetSpotSBCode() {
		return m_spotSBCode;
	}
	
	public void SetSpotSBCode( String spotSBCode ) {
		m_spotSBCode = spotSBCode;
	}
	
	public String GetMessageDate() {
		return m_messageDate;
	}
	
	public void SetMessageDate( String messageDate ) {
		m_messageDate = messageDate;
	}
	
	public String GetMessageText() {
		return m_messageText;
	}
	
	public void SetMessageText( String messageText ) {
		m_messageText = messageText;
	}
	
	public String GetProfilePicMd5() {
		return m_profilePicMd5;
	}
	
	public void SetProfilePicMd5( String profilePicMd5 ) {
		m_profilePicMd5 = profilePicMd5;
	}
	
	public String GetUniqueId() {
		return m_uniqueId;
	}
	
	public void SetUniqueId( String uniqueId ) {
		m_uniqueId = uniqueId;
	}
	
	public boolean GetIsAMsgForward() {
		return m_isAMsgForward;
	}
	
	public void SetIsAMsgForward( boolean isAMsgForward ) {
		m_isAMsgForward = isAMsgForward;
	}
	
	public String GetUserRating() {
		return m_userRating;
	}
	
	public void SetUserRating( String userRating ) {
		m_userRating = userRating;
	}
	
	public String GetSBMMetadata() {
		return m_sBMMetadata;
	}
	
	public void SetSBMMetadata( String sBMMetadata ) {
		m_sBMMetadata = sBMMetadata;
	}
	
	public ArrayList<String> GetAttachmentsData() {
		return m_attachmentsData;
	}
	
	public void SetAttachmentsData( ArrayList<String> attachmentsData ) {
		m_attachmentsData = attachmentsData;
	}
}
