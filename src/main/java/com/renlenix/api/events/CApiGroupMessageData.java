/*
 * Carries one group message notification, built empty, from a keyed CApiBufferInterface, from
 * explicit values or from an Android Parcel. The buffer constructor requires keys V1 to V10 and
 * reads V11 to V18 as optional. The Parcel constructor reads every field in the same fixed order
 * that Serialize writes them after the header. GetNotificationDate turns the message date string
 * into the notification time. The getters and setters hold and return the caller's list objects
 * directly.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiGroupMessageData extends CApiEvent
{
	private	ArrayList<String>	m_attachments;
	private String				m_userSBCode;
	private String				m_userName;
	private String				m_userLastname;
	private String				m_gender;
	private String				m_messageId;
	private String				m_groupSBCode;
	private String				m_messageDate;
	private String				m_messageText;
	private String				m_profilePicMd5;
	private String				m_uniqueId;
	private	boolean				m_isAMsgForward;
	private String				m_userRating;
	private String 				m_sBMMetadata;
	private	ArrayList<String>	m_attachmentsData;
	private String				m_companyName;
	private String				m_companyId;
	private String				m_companyVisualId;

	/**
	 * Empty event with every field unset; the setters fill it in afterwards.
	 */
	public CApiGroupMessageData()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA,false);
	}
		
	public CApiGroupMessageData(CApiBufferInterface data) throws RenleNixException
	{
		// Keys V1 to V10 are read without a guard. A RenleNixException from any of them leaves the
		// constructor, and no event is built.
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA,data);
		
		m_attachments		= data.ReadStringList("V1");
		m_userSBCode		= data.ReadString("V2");
		m_userName			= data.ReadString("V3");
		m_userLastname		= data.ReadString("V4");
		m_gender			= data.ReadString("V5");
		m_messageId			= data.ReadString("V6");
		m_groupSBCode		= data.ReadString("V7");
		m_messageDate		= data.ReadString("V8");
		m_messageText		= data.ReadString("V9");
		m_profilePicMd5		= data.ReadString("V10");
		// Optional fields: missing ones are left unset
		try { m_uniqueId		= data.ReadString("V11"); }				catch(RenleNixException e){}
		// When V12 is missing the field keeps Java's default false, so such a buffer yields a
		// message that is not marked forwarded, while the other optional fields stay null.
		try { m_isAMsgForward	= data.ReadBool("V12"); }			catch(RenleNixException e){}
		try { m_userRating		= data.ReadString("V13"); } 		catch(RenleNixException e){}
		try { m_sBMMetadata		= data.ReadString("V14"); } 		catch(RenleNixException e){}
		// A missing V15 leaves m_attachmentsData null rather than empty, unlike the Parcel
		// constructor, which always allocates a list before filling it.
		try { m_attachmentsData		= data.ReadStringList("V15"); }	catch(RenleNixException e){}
		try { m_companyName = data.ReadString("V16"); }				catch(RenleNixException e){}
		try { m_companyId = data.ReadString("V17"); }				catch(RenleNixException e){}
		try { m_companyVisualId = data.ReadString("V18"); }			catch(RenleNixException e){}
	}
	
	/**
	 * Stores each argument in the field of the same position; the two lists are kept as given, so
	 * later changes by the caller show up in this event.
	 */
	public CApiGroupMessageData(ArrayList<String> Attachments,String UserSBCode,String UserName,
								String UserLastname, String Gender,String MessageId,String GroupSBCode,
								String MessageDate,String MessageText,String ProfilePicMd5,
								String UniqueId, boolean IsAMsgForward,String UserRating, String SBMMetadata, ArrayList<String> AttachmentsData,
								String companyName, String companyId, String companyVisualId)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA,false);
		
		m_attachments		= Attachments;
		m_userSBCode		= UserSBCode;
		m_userName			= UserName;
		m_userLastname		= UserLastname;
		m_gender			= Gender;
		m_messageId			= MessageId;
		m_groupSBCode		= GroupSBCode;
		m_messageDate		= MessageDate;
		m_messageText		= MessageText;
		m_profilePicMd5		= ProfilePicMd5;
		m_uniqueId			= UniqueId;
		m_isAMsgForward		= IsAMsgForward;
		m_userRating		= UserRating;
		m_sBMMetadata		= SBMMetadata;
		m_attachmentsData	= AttachmentsData;
		m_companyName		= companyName;
		m_companyId			= companyId;
		m_companyVisualId	= companyVisualId;
		
	}
	
	/**
	 * Reads fields in exactly the order Serialize writes them after the header; adding, removing
	 * or moving a field in one method without the other shifts every later read.
	 */
	public CApiGroupMessageData(Parcel in)
	{
		super(in);
	
		// readStringList fills an existing list, so one is allocated first; the same is done for
		// m_attachmentsData below.
		m_attachments = new ArrayList<String>();
		in.readStringList(m_attachments);
		m_userSBCode		= in.readString();
		m_userName			= in.readString();
		m_userLastname		= in.readString();
		m_gender			= in.readString();
		m_messageId			= in.readString();
		m_groupSBCode		= in.readString();
		m_messageDate		= in.readString();
		m_messageText		= in.readString();
		m_profilePicMd5		= in.readString();
		m_uniqueId			= in.readString();
		// The forward flag travels as a single byte, 1 for true and 0 for false, matching the
		// write in Serialize.
		m_isAMsgForward		= (in.readByte()==1);
		m_userRating		= in.readString();
		m_sBMMetadata		= in.readString();
		m_attachmentsData = new ArrayList<String>();
		in.readStringList(m_attachmentsData);
		m_companyName		= in.readString();
		m_companyId			= in.readString();
		m_companyVisualId	= in.readString();
		
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA";
	}
	
	/**
	 * Returns the message date, parsed as a number, as the notification time.
	 */
	@Override
	public long GetNotificationDate(){
		// A date string that is not a plain integer, or is null, makes Long.valueOf throw
		// NumberFormatException out of this method; for a date string "42" the result is 42.
		String dateStr = GetMessageDate();
		return Long.valueOf(dateStr);
	}
	
	/**
	 * The header goes first, then each field in the order the Parcel constructor expects.
	 */
	public void Serialize(Parcel dest, int flags)
	{
		SerializeHeader(dest,flags);
		
		dest.writeStringList(m_attachments);
		dest.writeString(m_userSBCode);
		dest.writeString(m_userName);
		dest.writeString(m_userLastname);
		dest.writeString(m_gender);
		dest.writeString(m_messageId);
		dest.writeString(m_groupSBCode);
		dest.writeString(m_messageDate);
		dest.writeString(m_messageText);
		dest.writeString(m_profilePicMd5);
		dest.writeString(m_uniqueId);
		dest.writeByte((byte) (m_isAMsgForward ? 1 : 0));
		dest.writeString(m_userRating);
		dest.writeString(m_sBMMetadata);
		dest.writeStringList(m_attachmentsData);
		dest.writeString(m_companyName);
		dest.writeString(m_companyId);
		dest.writeString(m_companyVisualId);
	}
	
	/**
	 * Returns the stored list itself, so a caller that modifies it changes this event.
	 */
	public ArrayList<String> GetAttachments(){
		return m_attachments;
	}

	public void SetAttachments(ArrayList<String> attachments){
		this.m_attachments = attachments;
	}

	public String GetUserSBCode(){
		return m_userSBCode;
	}

	public void SetUserSBCode(String userSBCode){
		this.m_userSBCode = userSBCode;
	}

	public String GetUserName(){
		return m_userName;
	}

	public void SetUserName(String userName){
		this.m_userName = userName;
	}

	public String GetUserLastname(){
		return m_userLastname;
	}

	public void SetUserLastname(String userLastname){
		this.m_userLastname = userLastname;
	}

	public String GetGender(){
		return m_gender;
	}

	public void SetGender(String gender){
		this.m_gender = gender;
	}

	public String GetMessageId(){
		return m_messageId;
	}

	public void SetMessageId(String messageId){
		this.m_messageId = messageId;
	}

	public String GetGroupSBCode(){
		return m_groupSBCode;
	}

	public void SetGroupSBCode(String groupSBCode){
		this.m_groupSBCode = groupSBCode;
	}

	public String GetMessageDate(){
		return m_messageDate;
	}

	public void SetMessageDate(String messageDate){
		this.m_messageDate = messageDate;
	}

	public String GetMessageText(){
		return m_messageText;
	}

	public void SetMessageText(String messageText){
		this.m_messageText = messageText;
	}

	public String GetProfilePicMd5(){
		return m_profilePicMd5;
	}

	public void SetProfilePicMd5(String profilePicMd5){
		this.m_profilePicMd5 = profilePicMd5;
	}

	public String GetUniqueId(){
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId){
		this.m_uniqueId = uniqueId;
	}

	public boolean GetIsAMsgForward(){
		return m_isAMsgForward;
	}

	public void SetIsAMsgForward(boolean isAMsgForward){
		this.m_isAMsgForward = isAMsgForward;
	}

	public String GetUserRating(){
		return m_userRating;
	}

	public void SetUserRating(String userRating){
		this.m_userRating = userRating;
	}

	public String GetSBMMetadata(){
		return m_sBMMetadata;
	}

	public void SetSBMMetadata(String sBMMetadata){
		this.m_sBMMetadata = sBMMetadata;
	}

	public ArrayList<String> GetAttachmentsData(){
		return m_attachmentsData;
	}

	public void SetAttachmentsData(ArrayList<String> attachmentsData){
		this.m_attachmentsData = attachmentsData;
	}
	
	public String GetCompanyName(){
		return m_companyName;
	}
	
	public void SetCompanyName(String companyName){
		this.m_companyName = companyName;
	}
	public String GetCompanyId(){
		return m_companyId;
	}
	
	public void SetCompanyId(String companyId){
		this.m_companyId = companyId;
	}
	public String GetCompanyVisualId(){
		return m_companyVisualId;
	}
	
	public void SetCompanyVisualId(String companyVisualId){
		this.m_companyVisualId = companyVisualId;
	}
}
