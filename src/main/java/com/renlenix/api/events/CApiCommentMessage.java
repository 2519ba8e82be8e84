/*
 * Builds the command that attaches a comment to a message, holding the message id, the comment
 * text and a unique id for the comment. Serialize(CApiBufferInterface) writes the header and those
 * three values for the /commands/commentMessage.php path. The Parcel pair writes and reads the
 * same three values, in the same order, after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiCommentMessage extends CApiEvent
{
	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		// The keys SBMessageId, comment and commentUniqueId are written after the header; the
		// result of Flush is returned unchanged.
		SerializeHeader(buffer);
		buffer.Write("SBMessageId", m_sBMessageId);
		buffer.Write("comment", m_comment);
		buffer.Write("commentUniqueId", m_commentUniqueId);
		return buffer.Flush();
	}
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer, flags);
		buffer.writeString(m_sBMessageId);
		buffer.writeString(m_comment);
		buffer.writeString(m_commentUniqueId);
	}
	public CApiCommentMessage()
	{
		super(CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE, false);
		SetDataBaseEvent(true);
	}
	public CApiCommentMessage(String SBMessageId, String comment, String commentUniqueId)
	{
		super(CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE, false);
		SetDataBaseEvent(true);
		m_sBMessageId = SBMessageId;
		m_comment = comment;
		m_commentUniqueId = commentUniqueId;
	}
	/**
	 * Marks the event as not a database event, while the two other constructors mark it as one.
	 * Its reads follow the header in the order Serialize(Parcel) writes them.
	 */
	public CApiCommentMessage(Parcel buffer)
	{
		super(buffer);
		SetDataBaseEvent(false);
		m_sBMessageId = buffer.readString();
		m_comment = buffer.readString();
		m_commentUniqueId = buffer.readString();
	}

	public String GetSBMessageId() {return m_sBMessageId;}
	public void SetSBMessageId(String sBMessageId) {m_sBMessageId = sBMessageId;}
	private String m_sBMessageId;

	public String Getcomment() {return m_comment;}
	public void Setcomment(String comment) {m_comment = comment;}
	private String m_comment;

	public void SetCommentUniqueId(String commentUniqueId) {m_commentUniqueId = commentUniqueId;}
	public String GetCommentUniqueId() {return m_commentUniqueId;}
	private String m_commentUniqueId;

	public String GetStrEventType() {return "API_EVENT_TYPE_COMMENT_MESSAGE";}
	public String GetWebServiceUrl() {return "/commands/commentMessage.php";}
}
