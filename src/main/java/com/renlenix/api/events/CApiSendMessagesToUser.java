/*
 * Builds the request that sends a message, with optional attachments, to one user, and carries it
 * across processes. The full constructor fills every field. Serialize(CApiBufferInterface) writes
 * only the code, text, unique id and attachments to the server, at the path from GetWebServiceUrl.
 * Serialize(Parcel) and the Parcel constructor copy all eight fields in one fixed order, so
 * metadata, date, preview text and the sent flag live only on the device side.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiSendMessagesToUser extends CApiEvent 
{
	private String m_sBCode;
	private String m_msgText;
	private String m_sbmMetadata;
	private String m_uniqueId;
	private long   m_msgDate;
	private String m_previewText;
	/**
	 * Written to the parcel as an int, 1 for true or 0 for false, and any nonzero int reads back
	 * as true.
	 */
	private boolean m_attachmentsSent;

	/**
	 * Held by reference: the constructor and SetAttachments store the caller's list itself, so
	 * later changes to that list show here.
	 */
	private ArrayList <AttachmentSt> m_attachments;
	

	public CApiSendMessagesToUser()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, false);
	}

	public CApiSendMessagesToUser( String SBCode
								 , String MsgText
								 , String SBMMetadata
								 , String UniqueId
								 , ArrayList <AttachmentSt> Attachments
								 , long MsgDate
								 , boolean openConversation
								 , boolean attachmentsSent
								 , String previewText )
	{
		super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, false);

		m_sBCode 		= SBCode;
		m_msgText 		= MsgText;
		m_sbmMetadata 	= SBMMetadata;
		m_uniqueId 		= UniqueId;
		m_attachments 	= Attachments;
		m_attachmentsSent = attachmentsSent;
		m_msgDate = MsgDate;
		m_previewText = previewText;
	}

	public CApiSendMessagesToUser(Parcel buffer)
	{
		super(buffer);

		m_sBCode 		= buffer.readString();
		m_msgText 		= buffer.readString();
		m_sbmMetadata 	= buffer.readString();
		m_uniqueId = buffer.readString();
		// A fresh list is created because readTypedList fills an existing list; the parcel must
		// hold the list exactly as writeTypedList wrote it.
		m_attachments 	= new ArrayList<AttachmentSt>();
		buffer.readTypedList(m_attachments, AttachmentSt.CREATOR);
		m_attachmentsSent = buffer.readInt() != 0;
		m_msgDate = buffer.readLong();
		m_previewText = buffer.readString();
	}
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SEND_MESSAGES_TO_USER";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/sendUnicastMsg.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException 
	{
		// The header is written before the fields; a RenleNixException from any Write leaves the
		// method before Flush, whose result is otherwise returned.
		SerializeHeader(buffer);		
		buffer.Write("SBCode", m_sBCode);
		buffer.Write("msgText", m_msgText);
		buffer.Write("msgUniqueId", m_uniqueId);
		buffer.WriteAttachments("attachments", m_attachments);
		return buffer.Flush();
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		// Field order here must match the Parcel constructor exactly; a new field has to go at the
		// same position in both, or every later read shifts.
		SerializeHeader(buffer, flags);		
		buffer.writeString(m_sBCode);
		buffer.writeString(m_msgText);
		buffer.writeString(m_sbmMetadata);
		buffer.writeString(m_uniqueId);
		buffer.writeTypedList(m_attachments);
		buffer.writeInt(m_attachmentsSent?1:0);
		buffer.writeLong(m_msgDate);
		buffer.writeString(m_previewText);
	}

	public String GetSBCode() 
	{
		return m_sBCode;
	}

	public void SetSBCode(String sBCode) 
	{
		m_sBCode = sBCode;
	}

	public String GetMsgText() 
	{
		return m_msgText;
	}

	public void SetMsgText(String msgText) 
	{
		m_msgText = msgText;
	}

	public String GetUniqueId() 
	{
		return m_uniqueId;
	}

	public void SetUniqueId(String uniqueId) 
	{
		this.m_uniqueId = uniqueId;
	}

	public ArrayList <AttachmentSt> GetAttachments() 
	{
		return m_attachments;
	}

	public void SetAttachments(ArrayList <AttachmentSt> attachments) 
	{
		this.m_attachments = attachments;
	}

	public boolean GetAttachmentsSent() {
		return m_attachmentsSent;
	}

	public void SetAttachmentsSent(boolean m_attachmentsSent) {
		this.m_attachmentsSent = m_attachmentsSent;
	}
	public long GetMsgDate() {return m_msgDate;}

    public void SetMsgDate(long msgDate) {this.m_msgDate = msgDate;}

	public String GetSBMMetadata() {return m_sbmMetadata;}

	public void SetSBMMetadata(String sbmMetadata) {this.m_sbmMetadata = sbmMetadata;}

	public void SetPreviewText(String previewText) {this.m_previewText = previewText;}

	public String GetPreviewText() {return m_previewText;}
}
