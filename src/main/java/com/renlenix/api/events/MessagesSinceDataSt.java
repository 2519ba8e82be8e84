/*
 * Holds one message entry together with its sender's profile and company details, and moves it
 * between the API buffer, an Android Parcel and plain fields. DeSerialize opens a named array in
 * the buffer, selects each element in turn and hands the buffer to the one-argument constructor,
 * which reads from that selection. The two-argument constructor instead selects a named object
 * itself and closes it once it has read the same keys. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel is read back by position and not by name.
 * Getters and setters expose each field directly.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

/**
 * Any field added here has to be read in both buffer constructors, written and read at the same
 * position in the two Parcel methods, and added to toString and the all-fields constructor.
 */
public class MessagesSinceDataSt implements Parcelable
{
	/**
	 * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel delegates to the
	 * Parcel constructor, which consumes values in the order writeToParcel wrote them.
	 */
	public final static Parcelable.Creator<MessagesSinceDataSt> CREATOR = new Creator<MessagesSinceDataSt>() {
		@Override
		public MessagesSinceDataSt createFromParcel(Parcel source) {
			MessagesSinceDataSt messageSinceDataSt = new MessagesSinceDataSt(source);
			return messageSinceDataSt;
		}

		@Override
		public MessagesSinceDataSt[] newArray(int size) {
			// The returned array holds only nulls of the requested length; nothing here fills it.
			return new MessagesSinceDataSt[size];
		}
	};	
	
	private String											m_gSBCode;
	/**
	 * Required when read from the buffer; after a Parcel round trip it is a newly created list,
	 * not the instance that was written.
	 */
	private ArrayList<String>								m_attachments;
	private String											m_userName;
	private String											m_userLastName;
	private String											m_userGender;
	private String											m_userProfilePicMD5;
	private String											m_messageDate;
	private int														m_messageType;
	private String											m_messageId;
	private String											m_messageText;
	private String											m_fromSBCode;
	private String											m_uniqueId;
	/**
	 * Stays false when SBMessageFwd is missing from the buffer, and crosses a Parcel as a single
	 * byte.
	 */
	private boolean												m_messageFwd;
	private String											m_userRating;
	private String											m_reShoutBSL;
	private String											m_fullName;
	private String											m_sBMMetadata;
	/**
	 * Optional in the buffer, so it can stay null there, but the Parcel constructor always gives
	 * it a new list.
	 */
	private ArrayList<String>								m_attachmentsData;
	private String											m_userCompanyName;
	private String											m_userCompanyId;
	private String											m_userCompanyVisualId;


//##############################################################################################
	public static ArrayList<MessagesSinceDataSt> DeSerialize(CApiBufferInterface buffer, String varName) throws RenleNixException
	{
		// Opens the array named varName; the EndArray below closes it after the last element has
		// been read.
		buffer.StartArray(varName);
		// Taken after StartArray, so it is the element count of that array; zero skips the loop
		// and an empty list is returned.
		int 										length = buffer.GetArrayLength();
		ArrayList<MessagesSinceDataSt> 	retVar;
		retVar = new ArrayList<MessagesSinceDataSt>(length);
		MessagesSinceDataSt								structVar;
		for (int idx = 0; idx < length; idx++)
		{
			// Moves the buffer's selection to the next element, and the constructor below reads
			// from that selection, so these two calls must stay in this order; an array of three
			// objects yields a list of three entries in array order.
			buffer.SelectJsonFromArray(); // Select Object
			structVar = new MessagesSinceDataSt(buffer);
			retVar.add(structVar);
		}//fend

		buffer.EndArray();
		return retVar;
	}//fend
//##############################################################################################
//##############################################################################################
	protected void LogDebug(String sMessage)
	{
		// Every value the constructors read is logged under the tag MessagesSinceDataSt at debug
		// level.
		Log.d(MessagesSinceDataSt.class.getSimpleName(), sMessage);
	}//fend
//##############################################################################################

//##############################################################################################
	public MessagesSinceDataSt(String GSBCode, ArrayList<String> Attachments, String UserName, String UserLastName, String UserGender, String UserProfilePicMD5, String MessageDate, int MessageType, String MessageId, String MessageText, String FromSBCode, String UniqueId, boolean messageFwd, String UserRating,
			String ReShoutBSL, String FullName, String SBMMetadata, ArrayList<String> AttachmentsData, String UserCompanyName, String UserCompanyId, String UserCompanyVisualId)
			throws RenleNixException
	{
		// Each argument is stored as given, with no null checks and the two lists kept by
		// reference, so later changes to the caller's lists show up in this object.
		m_gSBCode = GSBCode;
		m_attachments = Attachments;
		m_userName = UserName;
		m_userLastName = UserLastName;
		m_userGender = UserGender;
		m_userProfilePicMD5 = UserProfilePicMD5;
		m_messageDate = MessageDate;
		m_messageType = MessageType;
		m_messageId = MessageId;
		m_messageText = MessageText;
		m_fromSBCode = FromSBCode;
		m_uniqueId = UniqueId;
		m_messageFwd = messageFwd;
		m_userRating = UserRating;
		m_reShoutBSL = ReShoutBSL;
		m_fullName = FullName;
		m_sBMMetadata = SBMMetadata;
		m_attachmentsData = AttachmentsData;
		m_userCompanyName = UserCompanyName;
		m_userCompanyId = UserCompanyId;
		m_userCompanyVisualId = UserCompanyVisualId;
	}//fend

//##############################################################################################
	// Optional fields are left unset when missing from the buffer
  public MessagesSinceDataSt(CApiBufferInterface buffer) throws RenleNixException
  {
	  // Reads from whatever object the buffer currently has selected, so the caller must select it
	  // first, as DeSerialize does. The first eleven fields are required. A RenleNixException from
	  // any of them leaves this constructor, and through DeSerialize it abandons the whole array.
	  m_gSBCode = buffer.ReadString("GSBCode");
	  // Each value is logged right after it is read, so the last log line before an exception
	  // names the last field that was read.
	  LogDebug("GSBCode : " + m_gSBCode);
	  m_attachments = buffer.ReadStringList("SBMessageAttachments");
	  LogDebug("Attachments : " + m_attachments);
	  m_userName = buffer.ReadString("userName");
	  LogDebug("UserName : " + m_userName);
	  m_userLastName = buffer.ReadString("userLastName");
	  LogDebug("UserLastName : " + m_userLastName);
	  m_userGender = buffer.ReadString("userGender");
	  LogDebug("UserGender : " + m_userGender);
	  m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
	  LogDebug("UserProfilePicMD5 : " + m_userProfilePicMD5);
	  m_messageDate = buffer.ReadString("SBMessageDate");
	  LogDebug("MessageDate : " + m_messageDate);
	  m_messageType = buffer.ReadInt("SBMessageType");
	  LogDebug("MessageType : " + m_messageType);
	  m_messageId = buffer.ReadString("SBMessageId");
	  LogDebug("MessageId : " + m_messageId);
	  m_messageText = buffer.ReadString("SBMessageText");
	  LogDebug("MessageText : " + m_messageText);
	  m_fromSBCode = buffer.ReadString("fromSBCode");
	  LogDebug("FromSBCode : " + m_fromSBCode);
	  // A swallowed failure leaves the string at its default of null, so the log line below then
	  // prints "UniqueId : null"; the other optional strings and the list behave the same way.
	  try {m_uniqueId = buffer.ReadString("SBMessageUniqueId");
	  } catch(RenleNixException e) {};
	  LogDebug("UniqueId : " + m_uniqueId);
	  try {
		  // When SBMessageFwd is absent the flag stays false, which cannot be told apart from a
		  // message sent with the flag set to false.
		  m_messageFwd = buffer.ReadBool("SBMessageFwd");
	  } catch(RenleNixException e) {};
	  LogDebug("MessageFwd : " + m_messageFwd);
	  
	  try {m_userRating = buffer.ReadString("userRating");
	  } catch(RenleNixException e) {};
	  LogDebug("UserRating : " + m_userRating);
	  
	  try {m_reShoutBSL = buffer.ReadString("reShoutBSL");
	  } catch(RenleNixException e) {};
	  LogDebug("ReShoutBSL : " + m_reShoutBSL);
	  
	  try {m_fullName = buffer.ReadString("fullName");
	  } catch(RenleNixException e) {}
	  LogDebug("FullName : " + m_fullName);
	  
	  try {m_sBMMetadata = buffer.ReadString("SBMMetadata");
	  } catch(RenleNixException e) {};
	  LogDebug("SBMMetadata : " + m_sBMMetadata);
	  
	  try {m_attachmentsData = buffer.ReadStringList("attachmentsData");
	  } catch(RenleNixException e) {};
	  LogDebug("AttachmentsData : " + m_attachmentsData);
	  
	  try {m_userCompanyName = buffer.ReadString("userCompanyName");
	  } catch(RenleNixException e) {};
	  LogDebug("UserCompanyName : " + m_userCompanyName);
	  
	  try {m_userCompanyId = buffer.ReadString("userCompanyId");
	  } catch(RenleNixException e) {};
	  LogDebug("UserCompanyId : " + m_userCompanyId);
	  
	  try {
		  m_userCompanyVisualId = buffer.ReadString("companyVisualId");
	  } catch(RenleNixException e) {}
	  LogDebug("CompanyVisualId : " + m_userCompanyVisualId);
  }//fend

//##############################################################################################
	public MessagesSinceDataSt(CApiBufferInterface buffer, String sBCode) throws RenleNixException
  {
		// Selects the object stored under the variable named sBCode instead of relying on the
		// caller's selection; EndJsonFromVar at the end balances this call.
		buffer.SelectJsonFromVar(sBCode); // Select Object
	  // Reads the same eleven required and ten optional keys as the one-argument constructor, so a
	  // change to either set of keys has to be made in both.
	  m_gSBCode = buffer.ReadString("GSBCode");
	  LogDebug("GetPhpDeserializeCode: GSBCode : " + m_gSBCode);
	  m_attachments = buffer.ReadStringList("SBMessageAttachments");
	  LogDebug("GetPhpDeserializeCode: Attachments : " + m_attachments);
	  m_userName = buffer.ReadString("userName");
	  LogDebug("GetPhpDeserializeCode: UserName : " + m_userName);
	  m_userLastName = buffer.ReadString("userLastName");
	  LogDebug("GetPhpDeserializeCode: UserLastName : " + m_userLastName);
	  m_userGender = buffer.ReadString("userGender");
	  LogDebug("GetPhpDeserializeCode: UserGender : " + m_userGender);
	  m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
	  LogDebug("GetPhpDeserializeCode: UserProfilePicMD5 : " + m_userProfilePicMD5);
	  m_messageDate = buffer.ReadString("SBMessageDate");
	  LogDebug("GetPhpDeserializeCode: MessageDate : " + m_messageDate);
	  m_messageType = buffer.ReadInt("SBMessageType");
	  LogDebug("GetPhpDeserializeCode: MessageType : " + m_messageType);
	  m_messageId = buffer.ReadString("SBMessageId");
	  LogDebug("GetPhpDeserializeCode: MessageId : " + m_messageId);
	  m_messageText = buffer.ReadString("SBMessageText");
	  LogDebug("GetPhpDeserializeCode: MessageText : " + m_messageText);
	  m_fromSBCode = buffer.ReadString("fromSBCode");
	  LogDebug("GetPhpDeserializeCode: FromSBCode : " + m_fromSBCode);
	  try {m_uniqueId = buffer.ReadString("SBMessageUniqueId");
	  } catch(RenleNixException e) {};
	  LogDebug("GetPhpDeserializeCode: UniqueId : " + m_uniqueId);
	  try {
		  m_messageFwd = buffer.ReadBool("SBMessageFwd");
	  } catch(RenleNixException e) {};
	  LogDebug("GetPhpDeserializeCode: MessageFwd : " + m_messageFwd);
	  
	  try {m_userRating = buffer.ReadString("userRating");
	  } catch(RenleNixException e) {};
	  LogDebug("GetPhpDeserializeCode: UserRating : " + m_userRating);
	  
	  try {m_reShoutBSL = buffer.ReadString("reShoutBSL");
	  } catch(RenleNixException e) {};
	  LogDebug("GetPhpDeserializeCode: ReShoutBSL : " + m_reShoutBSL);
	  
	  try {m_fullName = buffer.ReadString("fullName");
	  } catch(RenleNixException e) {}
	  LogDebug("GetPhpDeserializeCode: FullName : " + m_fullName);
	  
	  try {m_sBMMetadata = buffer.ReadString("SBMMetadata");
	  } catch(RenleNixException e) {};
	  LogDebug("GetPhpDeserializeCode: SBMMetadata : " + m_sBMMetadata);
	  
	  try {m_attachmentsData = buffer.ReadStringList("attachmentsData");
	  } catch(RenleNixException e) {};
	  LogDebug("GetPhpDeserializeCode: AttachmentsData : " + m_attachmentsData);
	  
	  try {m_userCompanyName = buffer.ReadString("userCompanyName");
	  } catch(RenleNixException e) {};
	  LogDebug("UserCompanyName : " + m_userCompanyName);
	  
	  try {m_userCompanyId = buffer.ReadString("userCompanyId");
	  } catch(RenleNixException e) {};
	  LogDebug("UserCompanyId : " + m_userCompanyId);
	  
	  try {
		  m_userCompanyVisualId = buffer.ReadString("companyVisualId");
	  } catch(RenleNixException e) {}
	  LogDebug("CompanyVisualId : " + m_userCompanyVisualId);
	  
	  // Balances the SelectJsonFromVar call at the start; it is reached only when every required
	  // read has succeeded.
	  buffer.EndJsonFromVar();
  }//fend

//##############################################################################################
	public MessagesSinceDataSt(Parcel buffer){
		// Reads values in exactly the order writeToParcel writes them; a Parcel carries no field
		// names, so one swapped or missing read shifts every later value.
		m_gSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSBCode : " + m_gSBCode);
		// readStringList fills a list that already exists, so a new one is made first;
		// m_attachments, like m_attachmentsData below, is therefore never null after this
		// constructor.
		m_attachments = new ArrayList<String>();
		buffer.readStringList(m_attachments);
		LogDebug("GetParcelDeserializeCode: Attachments : " + m_attachments);
		m_userName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserName : " + m_userName);
		m_userLastName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserLastName : " + m_userLastName);
		m_userGender = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserGender : " + m_userGender);
		m_userProfilePicMD5 = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserProfilePicMD5 : " + m_userProfilePicMD5);
		m_messageDate = buffer.readString();
		LogDebug("GetParcelDeserializeCode: MessageDate : " + m_messageDate);
		m_messageType = buffer.readInt();
		LogDebug("GetParcelDeserializeCode: MessageType : " + m_messageType);
		m_messageId = buffer.readString();
		LogDebug("GetParcelDeserializeCode: MessageId : " + m_messageId);
		m_messageText = buffer.readString();
		LogDebug("GetParcelDeserializeCode: MessageText : " + m_messageText);
		m_fromSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: FromSBCode : " + m_fromSBCode);
		m_uniqueId = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UniqueId : " + m_uniqueId);
		// writeToParcel writes 1 for true and 0 for false; any byte other than 1 reads back as
		// false.
		m_messageFwd = buffer.readByte() == 1 ? true : false;
		LogDebug("GetParcelDeserializeCode: MessageFwd : " + m_messageFwd);
		m_userRating = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserRating : " + m_userRating);
		m_reShoutBSL = buffer.readString();
		LogDebug("GetParcelDeserializeCode: ReShoutBSL : " + m_reShoutBSL);
		m_fullName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: FullName : " + m_fullName);
		m_sBMMetadata = buffer.readString();
		LogDebug("GetParcelDeserializeCode: SBMMetadata : " + m_sBMMetadata);
		m_attachmentsData = new ArrayList<String>();
		buffer.readStringList(m_attachmentsData);
		LogDebug("GetParcelDeserializeCode: AttachmentsData : " + m_attachmentsData);
		m_userCompanyName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserCompanyName : " + m_userCompanyName);
		m_userCompanyId = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserCompanyId : " + m_userCompanyId);
		m_userCompanyVisualId = buffer.readString();
		LogDebug("GetParcelDeserializeCode: UserCompanyVisualId : " + m_userCompanyVisualId);
	}
//##############################################################################################
//##############################################################################################
	@Override
	public void writeToParcel(Parcel dest, int flags){
		// The order here defines the Parcel layout: m_messageType, for example, is the eighth
		// value written, an int between the date and id strings.
		dest.writeString(m_gSBCode);
		dest.writeStringList(m_attachments);
		dest.writeString(m_userName);
		dest.writeString(m_userLastName);
		dest.writeString(m_userGender);
		dest.writeString(m_userProfilePicMD5);
		dest.writeString(m_messageDate);
		dest.writeInt(m_messageType);
		dest.writeString(m_messageId);
		dest.writeString(m_messageText);
		dest.writeString(m_fromSBCode);
		dest.writeString(m_uniqueId);
		// A boolean goes out as one byte, 1 or 0, matching the readByte test in the Parcel
		// constructor.
		dest.writeByte((byte) (m_messageFwd ? 1 : 0));
		dest.writeString(m_userRating);
		dest.writeString(m_reShoutBSL);
		dest.writeString(m_fullName);
		dest.writeString(m_sBMMetadata);
		dest.writeStringList(m_attachmentsData);
		dest.writeString(m_userCompanyName);
		dest.writeString(m_userCompanyId);
		dest.writeString(m_userCompanyVisualId);
	}
//##############################################################################################
	@Override
	public String toString()
	{
		// Joins every field as "Name : value" separated by commas; lists print through ArrayList's
		// toString, such as "[a, b]", and null fields print as "null".
		String sResult = "";
		sResult += "GSBCode : "               + m_gSBCode;
	  sResult += ", Attachments : "         + m_attachments;
	  sResult += ", UserName : "            + m_userName;
	  sResult += ", UserLastName : "        + m_userLastName;
	  sResult += ", UserGender : "          + m_userGender;
	  sResult += ", UserProfilePicMD5 : "   + m_userProfilePicMD5;
	  sResult += ", MessageDate : "         + m_messageDate;
	  sResult += ", MessageType : "         + m_messageType;
	  sResult += ", MessageId : "           + m_messageId;
	  sResult += ", MessageText : "         + m_messageText;
	  sResult += ", FromSBCode : "          + m_fromSBCode;
	  sResult += ", UniqueId : "            + m_uniqueId;
	  sResult += ", MessageFwd : "            + m_messageFwd;
	  sResult += ", UserRating : "          + m_userRating;
	  sResult += ", ReShoutBSL : "          + m_reShoutBSL;
	  sResult += ", FullName : "            + m_fullName;
	  sResult += ", SBMMetadata : "         + m_sBMMetadata;
	  sResult += ", AttachmentsData : "     + m_attachmentsData;
	  sResult += ", UserCompanyName : "     + m_userCompanyName;
	  sResult += ", UserCompanyId : "     + m_userCompanyId;
	  sResult += ", UserCompanyVisualId : "     + m_userCompanyVisualId;
	  
	  // The trailing newline means several results concatenated together each end on their own
	  // line.
	  sResult += "\n";
		return sResult;
	}//fend
//##############################################################################################

//##############################################################################################
	@Override
	public int describeContents() {
		// Zero states that no file descriptors are among the parcelled values; every field is a
		// string, a string list, an int or a byte.
		return 0;
	}
//##############################################################################################
//##############################################################################################
	public String GetGSBCode() {
		return m_gSBCode;
	}
	public void SetGSBCode(String gSBCode) {
		m_gSBCode = gSBCode;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this object.
	 */
	public ArrayList<String> GetAttachments() {
		return m_attachments;
	}
	/**
	 * Keeps the caller's list by reference; a null list is accepted and stored as is.
	 */
	public void SetAttachments(ArrayList<String> attachments) {
		m_attachments = attachments;
	}
	public String GetUserName() {
		return m_userName;
	}
	public void SetUserName(String userName) {
		m_userName = userName;
	}
	public String GetUserLastName() {
		return m_userLastName;
	}
	public void SetUserLastName(String userLastName) {
		m_userLastName = userLastName;
	}
	public String GetUserGender() {
		return m_userGender;
	}
	public void SetUserGender(String userGender) {
		m_userGender = userGender;
	}
	public String GetUserProfilePicMD5() {
		return m_userProfilePicMD5;
	}
	public void SetUserProfilePicMD5(String userProfilePicMD5) {
		m_userProfilePicMD5 = userProfilePicMD5;
	}
	public String GetMessageDate() {
		return m_messageDate;
	}
	public void SetMessageDate(String messageDate) {
		m_messageDate = messageDate;
	}
	public int GetMessageType() {
		return m_messageType;
	}
	public void SetMessageType(int messageType) {
		m_messageType = messageType;
	}
	public String GetMessageId() {
		return m_messageId;
	}
	public void SetMessageId(String messageId) {
		m_messageId = messageId;
	}
	public String GetMessageText() {
		return m_messageText;
	}
	public void SetMessageText(String messageText) {
		m_messageText = messageText;
	}
	public String GetFromSBCode() {
		return m_fromSBCode;
	}
	public void SetFromSBCode(String fromSBCode) {
		m_fromSBCode = fromSBCode;
	}
	public String GetUniqueId() {
		return m_uniqueId;
	}
	public void SetUniqueId(String uniqueId) {
		m_uniqueId = uniqueId;
	}
	public boolean GetMessageFwd() {
		return m_messageFwd;
	}
	public void SetMessageFwd(boolean messageFwd) {
		m_messageFwd = messageFwd;
	}
	public String GetUserRating() {
		return m_userRating;
	}
	public void SetUserRating(String userRating) {
		m_userRating = userRating;
	}
	public String GetReShoutBSL() {
		return m_reShoutBSL;
	}
	public void SetReShoutBSL(String reShoutBSL) {
		m_reShoutBSL = reShoutBSL;
	}
	public String GetFullName() {
		return m_fullName;
	}
	public void SetFullName(String fullName) {
		m_fullName = fullName;
	}
	public String GetSBMMetadata() {
		return m_sBMMetadata;
	}
	public void SetSBMMetadata(String sBMMetadata) {
		m_sBMMetadata = sBMMetadata;
	}
	/**
	 * Like GetAttachments, this returns the stored list itself, which may be null when the object
	 * came from a buffer lacking attachmentsData.
	 */
	public ArrayList<String> GetAttachmentsData() {
		return m_attachmentsData;
	}
	public void SetAttachmentsData(ArrayList<String> attachmentsData) {
		m_attachmentsData = attachmentsData;
	}
	public String GetUserCompanyName() {
		return m_userCompanyName;
	}
	public void SetUserCompanyName(String userCompanyName) {
		m_userCompanyName = userCompanyName;
	}
	public String GetUserCompanyId() {
		return m_userCompanyId;
	}
	public void SetUserCompanyId(String userCompanyId) {
		m_userCompanyId = userCompanyId;
	}
	public String GetUserCompanyVisualId() {
		return m_userCompanyVisualId;
	}
	public void SetUserCompanyVisualId(String userCompanyVisualId) {
		m_userCompanyVisualId = userCompanyVisualId;
	}
//##############################################################################################
}
