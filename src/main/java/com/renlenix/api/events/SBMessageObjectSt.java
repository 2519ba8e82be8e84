/*
 * Holds one posted message with its id, date, text, likes, attachments, comments and a sender held
 * as a user profile, an application, or neither. Data arrives from the C-API JSON buffer either as
 * array elements, through DeSerialize and the buffer constructor, or as a named variable; the
 * nested attachment and comment arrays are read by those classes' own DeSerialize.
 * m_androidInternalType records which sender is present. writeToParcel writes it ahead of the
 * sender so that the Parcel constructor knows which object to rebuild, and the two methods must
 * keep the same field order.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SBMessageObjectSt implements Parcelable	{



	/**
	 * Sender tags written into the parcel; writeToParcel and the Parcel constructor must agree on
	 * these values.
	 */
	private static int TYPE_FROM_USER_DATA = 0;
	private static int TYPE_FROM_APP_DATA = 1;
	private static int TYPE_NO_SENDER = 2;



	/**
	 * Sender tag, one of the three TYPE_ values; it has no getter and is used only by the
	 * constructors and the parcel code.
	 */
	private int m_androidInternalType;
	private String m_messageId;
	private String m_messageDate;
	private String m_messageText;
	private UserSimpleProfileDataSt m_fromUserData;
	private ApplicationDataSt m_fromAppData;
	private ArrayList<SBMessageAttachmentObjectSt> m_attachments;
	private ArrayList<SBMessageCommentObjectSt> m_comments;
	private int m_likes;

	/**
	 * DeSerialize data from C-API JSON buffer.
	 * @param buffer A C-API JSON buffer to read from
	 * @param strVarName The variable name to read
	 * @return The deserialized ArrayList<SBMessageObjectSt> results
	 * @throws RenleNixException
	 */
	public static ArrayList<SBMessageObjectSt> DeSerialize(
			CApiBufferInterface buffer, String strVarName)
					throws RenleNixException {

		SBMessageObjectSt structVar = null;

		int idx, length;

		// Same array walk as SBMessageDataSt.DeSerialize: open the array, count it, select each
		// element before building it, then close it; an empty array gives an empty list.
		buffer.StartArray(strVarName);
		length = buffer.GetArrayLength();
		ArrayList<SBMessageObjectSt> retVar = new ArrayList<SBMessageObjectSt>(length);
		for (idx = 0; idx < length; idx++) {
			buffer.SelectJsonFromArray();
			structVar = new SBMessageObjectSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();

		return retVar;
	}



	protected void LogDebug(String msg) {
		Log.d(SBMessageObjectSt.class.getSimpleName(), msg);
	}

	
	public SBMessageObjectSt(
			String MessageId
			, String MessageDate
			, String MessageText
			, UserSimpleProfileDataSt FromUserData
			, ApplicationDataSt FromAppData
			, ArrayList<SBMessageAttachmentObjectSt> Attachments
			, ArrayList<SBMessageCommentObjectSt> Comments
			, int Likes
			) throws RenleNixException {
		
		m_messageId = MessageId;
		m_messageDate = MessageDate;
		m_messageText = MessageText;
		m_fromUserData = FromUserData;
		m_fromAppData = FromAppData;
		// Sender type decides which object is written to a parcel
		m_androidInternalType = FromAppData != null ? TYPE_FROM_APP_DATA : TYPE_FROM_USER_DATA;
		m_attachments = Attachments;
		m_comments = Comments;
		m_likes = Likes;
	}

	
	/**
	 * Reads from the currently selected JSON, such as the element DeSerialize selected; the nested
	 * attachment and comment arrays are opened by name from that selection.
	 */
	public SBMessageObjectSt( CApiBufferInterface buffer ) throws RenleNixException {

		m_messageId = buffer.ReadString("messageId");
		LogDebug("MessageId : " + m_messageId);


		m_messageDate = buffer.ReadString("messageDate");
		LogDebug("MessageDate : " + m_messageDate);


		m_messageText = buffer.ReadString("messageText");
		LogDebug("MessageText : " + m_messageText);

		
		// The sender objects are optional. A RenleNixException leaves the field null and the type
		// unchanged. If neither is present, the type keeps the int default 0, which is
		// TYPE_FROM_USER_DATA.
		try {
			m_fromUserData = new UserSimpleProfileDataSt( buffer, "fromUserData" );
			m_androidInternalType = TYPE_FROM_USER_DATA;
		} catch( RenleNixException ex ) {}
		LogDebug("FromUserData : " + m_fromUserData);

		
		// When both senders parse, this later block wins and the tag ends as TYPE_FROM_APP_DATA.
		try {
			m_fromAppData = new ApplicationDataSt( buffer, "fromAppData");
			m_androidInternalType = TYPE_FROM_APP_DATA;
		} catch( RenleNixException ex ) {}
		LogDebug("FromAppData : " + m_fromAppData);


		m_attachments = SBMessageAttachmentObjectSt.DeSerialize(buffer, "attachments");
		LogDebug("Attachments : " + m_attachments);


		m_comments = SBMessageCommentObjectSt.DeSerialize(buffer, "comments");
		LogDebug("Comments : " + m_comments);


		m_likes = buffer.ReadInt("likes");
		LogDebug("Likes : " + m_likes);


	}

	public SBMessageObjectSt( CApiBufferInterface buffer, String strVarName ) throws RenleNixException {

		buffer.SelectJsonFromVar(strVarName);

		m_messageId = buffer.ReadString("messageId");
		LogDebug("GetPhpDeserializeCode: MessageId : " + m_messageId);


		m_messageDate = buffer.ReadString("messageDate");
		LogDebug("GetPhpDeserializeCode: MessageDate : " + m_messageDate);


		m_messageText = buffer.ReadString("messageText");
		LogDebug("GetPhpDeserializeCode: MessageText : " + m_messageText);

		
		try {
			m_fromUserData = new UserSimpleProfileDataSt( buffer, "fromUserData");
			m_androidInternalType = TYPE_FROM_USER_DATA;
		} catch( RenleNixException ex ) {}
		// On this path each nested read is followed by selecting strVarName again, so the next
		// keys are read from this message again and not from the selection the nested read left
		// behind; after an optional sender, a failure of that re-selection is swallowed as well.
		try {
			buffer.SelectJsonFromVar(strVarName);
		} catch( RenleNixException ex ) {}
		LogDebug("GetPhpDeserializeCode: FromUserData : " + m_fromUserData);

		
		try {
			m_fromAppData = new ApplicationDataSt( buffer, "fromAppData");
			m_androidInternalType = TYPE_FROM_APP_DATA;
		} catch( RenleNixException ex ) {}
		try {
			buffer.SelectJsonFromVar(strVarName);
		} catch( RenleNixException ex ) {}
		LogDebug("GetPhpDeserializeCode: FromAppData : " + m_fromAppData);


		m_attachments = SBMessageAttachmentObjectSt.DeSerialize(buffer, "attachments");
		LogDebug("GetPhpDeserializeCode: Attachments : " + m_attachments);
		// The message variable is selected again after the attachments and again after the
		// comments; unlike the sender steps, a failure here propagates.
		buffer.SelectJsonFromVar(strVarName);


		m_comments = SBMessageCommentObjectSt.DeSerialize(buffer, "comments");
		LogDebug("GetPhpDeserializeCode: Comments : " + m_comments);
		buffer.SelectJsonFromVar(strVarName);


		m_likes = buffer.ReadInt("likes");
		LogDebug("GetPhpDeserializeCode: Likes : " + m_likes);


		// Pairs with the SelectJsonFromVar at the top of this constructor.
		buffer.EndJsonFromVar();

	}

	

	/**
	 * Must mirror writeToParcel. The type int decides which sender follows: 0 reads user data,
	 * TYPE_NO_SENDER reads none, and any other value reads app data. The other sender stays null.
	 */
	public SBMessageObjectSt (Parcel in) {

		m_messageId = in.readString();
		LogDebug("GetParcelDeserializeCode: MessageId : " + m_messageId);

		m_messageDate = in.readString();
		LogDebug("GetParcelDeserializeCode: MessageDate : " + m_messageDate);

		m_messageText = in.readString();

		// The tag must be read before the sender because it decides whether, and as which type,
		// the following bytes are rebuilt as a sender.
		m_androidInternalType = in.readInt();
		if( m_androidInternalType == TYPE_FROM_USER_DATA ){
			LogDebug("GetParcelDeserializeCode: MessageText : " + m_messageText);
			m_fromUserData = new UserSimpleProfileDataSt (in);
		} else if( m_androidInternalType != TYPE_NO_SENDER ) {
			LogDebug("GetParcelDeserializeCode: FromUserData : " + m_fromUserData);
			m_fromAppData = new ApplicationDataSt (in);
		}
		LogDebug("GetParcelDeserializeCode: FromAppData : " + m_fromAppData);

		// Fresh lists are created because readTypedList fills an existing list; each element is
		// rebuilt through that class's CREATOR.
		m_attachments = new ArrayList<SBMessageAttachmentObjectSt>();
		in.readTypedList(m_attachments, SBMessageAttachmentObjectSt.CREATOR);
		LogDebug("GetParcelDeserializeCode: Attachments : " + m_attachments);

		m_comments = new ArrayList<SBMessageCommentObjectSt>();
		in.readTypedList(m_comments, SBMessageCommentObjectSt.CREATOR);
		LogDebug("GetParcelDeserializeCode: Comments : " + m_comments);

		m_likes = in.readInt();
		LogDebug("GetParcelDeserializeCode: Likes : " + m_likes);

	}
	
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(m_messageId);

		dest.writeString(m_messageDate);

		dest.writeString(m_messageText);

		// For example, with both senders null the tag is TYPE_NO_SENDER and nothing follows it;
		// with only an app sender passed to the field constructor the tag is 1 and the app data
		// follows.
		int senderType = ( m_fromUserData == null && m_fromAppData == null ) ? TYPE_NO_SENDER : m_androidInternalType;
		dest.writeInt(senderType);
		// Only the sender that matches the tag is written, which is exactly what the Parcel
		// constructor reads back.
		if( senderType == TYPE_FROM_USER_DATA ) {
			m_fromUserData.writeToParcel(dest, flags);
		} else if( senderType == TYPE_FROM_APP_DATA ) {
			m_fromAppData.writeToParcel(dest, flags);
		}

		// writeTypedList writes the count and then each element through its own writeToParcel;
		// readTypedList reads them back in the same order.
		dest.writeTypedList(m_attachments);

		dest.writeTypedList(m_comments);

		dest.writeInt(m_likes);

	}

	public static final Parcelable.Creator<SBMessageObjectSt> CREATOR = new Parcelable.Creator<SBMessageObjectSt>() {
		public SBMessageObjectSt createFromParcel(Parcel in) {
			return new SBMessageObjectSt(in);
		}

		public SBMessageObjectSt[] newArray(int size) {
			return new SBMessageObjectSt[size];
		}
	};


	/**
	 * Both sender fields are printed, and an absent sender shows as null.
	 */
	@Override
	public String toString()  {

		String text = "";

		text += "MessageId : " + m_messageId;

		text += ", MessageDate : " + m_messageDate;

		text += ", MessageText : " + m_messageText;

		text += ", FromUserData : " + m_fromUserData;

		text += ", FromAppData : " + m_fromAppData;

		text += ", Attachments : " + m_attachments;

		text += ", Comments : " + m_comments;

		text += ", Likes : " + m_likes;

		text += "\n";

		return text;
	}

	public int describeContents() {
		return 0;
	}

   
	public String GetMessageId() {
		return m_messageId;
	}
	
	public void SetMessageId(String messageId) {
		this.m_messageId = messageId;
	}
   
   
	public String GetMessageDate() {
		return m_messageDate;
	}
	
	public void SetMessageDate(String messageDate) {
		this.m_messageDate = messageDate;
	}
   
   
	public String GetMessageText() {
		return m_messageText;
	}
	
	public void SetMessageText(String messageText) {
		this.m_messageText = messageText;
	}
		   

	public UserSimpleProfileDataSt GetFromUserData() {
		return m_fromUserData;
	}
	
	/**
	 * The sender tag is not updated here; writeToParcel only replaces it when both senders are
	 * null.
	 */
	public void SetFromUserData(UserSimpleProfileDataSt fromUserData) {
		this.m_fromUserData = fromUserData;
	}

	
	public ApplicationDataSt GetFromAppData() {
		return m_fromAppData;
	}
	
	/**
	 * As with SetFromUserData, the sender tag stays as it was.
	 */
	public void SetFromAppData(ApplicationDataSt fromAppData) {
		this.m_fromAppData = fromAppData;
	}
	

	public ArrayList<SBMessageAttachmentObjectSt> GetAttachments() {
		return m_attachments;
	}
	
	/**
	 * The list is stored as given, so later changes the caller makes to it show up here.
	 */
	public void SetAttachments(ArrayList<SBMessageAttachmentObjectSt> attachments) {
		this.m_attachments = attachments;
	}
		   
	

	public ArrayList<SBMessageCommentObjectSt> GetComments() {
		return m_comments;
	}
	
	public void SetComments(ArrayList<SBMessageCommentObjectSt> comments) {
		this.m_comments = comments;
	}
		   
	

	public int GetLikes() {
		return m_likes;
	}
	
	public void SetLikes(int likes) {
		this.m_likes = likes;
	}
   
}
