/*
 * Builds a message for a group spot, holding its SBCode, text, type, metadata, unique id,
 * attachments, date, two flags and preview text. Serialize(CApiBufferInterface) sends only the
 * header, SBCode, text, type, unique id and attachments to the path from GetWebServiceUrl. The
 * metadata, date, both flags and preview text are never written there and move only through a
 * Parcel. The Parcel constructor and Serialize(Parcel, int) share one field order, which differs
 * from the web key order because metadata comes before type.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiSendMessageToGroupSpot extends CApiEvent {

    private String m_sBCode;
    private String m_msgText;
    private String m_msgType;
    private String m_sbmMetadata;
    private String m_uniqueId;

    private ArrayList<AttachmentSt> m_attachments;

    /**
     * Stored in the Parcel as an int, 1 for true and 0 for false; any non-zero int reads back as
     * true.
     */
    private boolean m_attachmentsSent;
    private long m_msgDate;
    private boolean m_openConversation;

    private String m_previewText;

    public CApiSendMessageToGroupSpot() {
        super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, false);
    }

    /**
     * The parameter order differs from the field order. SBMMetadata comes before MsgType, and
     * openConversation before attachmentSent. Both pairs share a type, so a swap still compiles.
     */
    public CApiSendMessageToGroupSpot(String SBCode,
                                      String MsgText,
                                      String SBMMetadata,
                                      String MsgType,
                                      String UniqueId,
                                      ArrayList<AttachmentSt> Attachments,
                                      long MsgDate,
                                      boolean openConversation,
                                      boolean attachmentSent,
                                      String previewText) {

        super(CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, false);
        m_sBCode = SBCode;
        m_msgText = MsgText;
        m_sbmMetadata = SBMMetadata;
        m_msgType = MsgType;
        m_uniqueId = UniqueId;
        m_attachments = Attachments;
        m_attachmentsSent = attachmentSent;
        m_msgDate = MsgDate;
        m_openConversation = openConversation;
        m_previewText = previewText;
    }

    public CApiSendMessageToGroupSpot(Parcel buffer) {
        super(buffer);
        m_sBCode = buffer.readString();
        m_msgText = buffer.readString();
        m_sbmMetadata = buffer.readString();
        m_msgType = buffer.readString();
        m_uniqueId = buffer.readString();
        // readTypedList needs an existing list to fill, so an empty one is created first.
        m_attachments = new ArrayList<AttachmentSt>();
        buffer.readTypedList(m_attachments, AttachmentSt.CREATOR);
        // Booleans come back from ints, with non-zero meaning true, matching the 1 or 0 written in
        // Serialize(Parcel, int).
        m_attachmentsSent = buffer.readInt() != 0;
        m_msgDate = buffer.readLong();
        m_openConversation = buffer.readInt() != 0;
        m_previewText = buffer.readString();
    }

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT";
    }

    @Override
    public String GetWebServiceUrl() {
        return "/commands/sendGSMsg.php";
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException {
        // Written header first, then SBCode, msgText, msgType, msgUniqueId and attachments. The
        // unique id goes out under the key msgUniqueId.
        SerializeHeader(buffer);
        buffer.Write("SBCode", m_sBCode);
        buffer.Write("msgText", m_msgText);
        buffer.Write("msgType", m_msgType);
        buffer.Write("msgUniqueId", m_uniqueId);
        // The whole attachment list is passed to WriteAttachments rather than to Write.
        buffer.WriteAttachments("attachments", m_attachments);
        return buffer.Flush();
    }

    @Override
    public void Serialize(Parcel buffer, int nFlag) {
        // Each write has a matching read at the same position in the Parcel constructor. Adding a
        // field in one place and not the other shifts every later value.
        SerializeHeader(buffer, nFlag);
        buffer.writeString(m_sBCode);
        buffer.writeString(m_msgText);
        buffer.writeString(m_sbmMetadata);
        buffer.writeString(m_msgType);
        buffer.writeString(m_uniqueId);
        buffer.writeTypedList(m_attachments);
        buffer.writeInt(m_attachmentsSent ? 1 : 0);
        buffer.writeLong(m_msgDate);
        buffer.writeInt(m_openConversation ? 1 : 0);
        buffer.writeString(m_previewText);
    }

    public String GetSBCode() {
        return m_sBCode;
    }

    public void SetSBCode(String sBCode) {
        m_sBCode = sBCode;
    }

    public String GetMsgText() {
        return m_msgText;
    }

    public void SetMsgText(String msgText) {
        m_msgText = msgText;
    }

    public String GetMsgType() {
        return m_msgType;
    }

    public void SetMsgType(String msgType) {
        m_msgType = msgType;
    }

    public String GetUniqueId() {
        return m_uniqueId;
    }

    public void SetUniqueId(String uniqueId) {
        m_uniqueId = uniqueId;
    }

    /**
     * Returns the stored list, not a copy, so an attachment the caller adds is included the next
     * time the event is serialized.
     */
    public ArrayList<AttachmentSt> GetAttachments() {
        return m_attachments;
    }

    public void SetAttachments(ArrayList<AttachmentSt> attachments) {
        m_attachments = attachments;
    }

    public boolean GetAttachmentsSent() {
        return m_attachmentsSent;
    }

    public void SetAttachmentsSent(boolean attachmentsSent) {
        m_attachmentsSent = attachmentsSent;
    }

    public long GetMsgDate() {
        return m_msgDate;
    }

    public void SetMsgDate(long msgDate) {
        m_msgDate = msgDate;
    }

    public String GetSBMMetadata() {
        return m_sbmMetadata;
    }

    public void SetSBMMetadata(String sbmMetadata) {
        m_sbmMetadata = sbmMetadata;
    }

    public boolean GetOpenConversation() {
        return m_openConversation;
    }

    public void SetOpenConversation(boolean openConversation) {
        m_openConversation = openConversation;
    }

    public void SetPreviewText(String previewText) {
        m_previewText = previewText;
    }

    public String GetPreviewText() {
        return m_previewText;
    }
}
