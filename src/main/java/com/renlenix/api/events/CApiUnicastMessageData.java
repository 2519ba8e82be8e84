/*
 * Carries one direct message received as a notification: sender and recipient codes, date, text,
 * two ids, a forward flag, a rating, metadata and two string lists of attachments. The buffer
 * constructor requires the keys V1 to V5 and treats V6 to V11 as optional, and the all-fields
 * constructor fills everything from its arguments. The Parcel constructor and Serialize(Parcel)
 * move all eleven fields after the header in one fixed order. GetNotificationDate parses the
 * stored message date as a number.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiUnicastMessageData extends CApiEvent {

    ////////////////////////////////////////////////////////////////////////
    // Variables Member
    ////////////////////////////////////////////////////////////////////////
    private ArrayList<String> m_attachments;
    private String m_fromSBCode;
    private String m_messageDate;
    private String m_messageText;
    private String m_messageId;
    private String m_uniqueId;
    private boolean m_isAMsgForward;
    private String m_userRating;
    private String m_toSBCode;
    private String m_sBMMetadata;
    /**
     * A second list kept apart from m_attachments, and carried through every path as its own list.
     */
    private ArrayList<String> m_attachmentsData;

    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public CApiUnicastMessageData() {
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, false);
    }

    public CApiUnicastMessageData(CApiBufferInterface buff) throws RenleNixException {
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, buff);

        // V1 to V5 are required: a RenleNixException from any of them aborts construction.
        m_attachments = buff.ReadStringList("V1");
        m_fromSBCode = buff.ReadString("V2");
        m_messageDate = buff.ReadString("V3");
        m_messageText = buff.ReadString("V4");
        m_messageId = buff.ReadString("V5");

        // From V6 on, each read has its own try, so a missing key skips only that field and the
        // later keys are still read. A skipped field keeps its default: null for strings and
        // lists, false for the forward flag. For example, a buffer with only V1 to V8 leaves the
        // recipient code, the metadata and the attachments data null.
        try {m_uniqueId = buff.ReadString("V6");} catch (RenleNixException e) {};
        try {m_isAMsgForward = buff.ReadBool("V7");} catch (RenleNixException e) {};
        try {m_userRating = buff.ReadString("V8");} catch (RenleNixException e) {};
        try {m_toSBCode = buff.ReadString("V9");} catch (RenleNixException e) {};
        try {m_sBMMetadata = buff.ReadString("V10");} catch (RenleNixException e) {};
        try {m_attachmentsData = buff.ReadStringList("V11");} catch (RenleNixException e) {};

    }

    public CApiUnicastMessageData(ArrayList<String> Attachments,
                                  String FromSBCode,
                                  String MessageDate,
                                  String MessageText,
                                  String MessageId,
                                  String UniqueId,
                                  boolean IsAMsgForward,
                                  String UserRating,
                                  String toSBCode,
                                  String SBMMetadata,
                                  ArrayList<String> AttachmentsData) {
        // Both lists are stored by reference, so later changes the caller makes to them show up in
        // this event.
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA, false);
        this.m_attachments = Attachments;
        this.m_fromSBCode = FromSBCode;
        this.m_messageDate = MessageDate;
        this.m_messageText = MessageText;
        this.m_messageId = MessageId;
        this.m_uniqueId = UniqueId;
        this.m_isAMsgForward = IsAMsgForward;
        this.m_userRating = UserRating;
        this.m_toSBCode = toSBCode;
        this.m_sBMMetadata = SBMMetadata;
        this.m_attachmentsData = AttachmentsData;
    }

    public CApiUnicastMessageData(Parcel in) {
        super(in);

        // A fresh list is created first because readStringList fills an existing list rather than
        // returning a new one.
        m_attachments = new ArrayList<String>();
        in.readStringList(m_attachments);
        m_fromSBCode = in.readString();
        m_messageDate = in.readString();
        m_messageText = in.readString();
        m_messageId = in.readString();
        m_uniqueId = in.readString();
        // The flag travels as one byte: 1 reads back as true and any other value as false,
        // matching the 1 or 0 that Serialize writes.
        m_isAMsgForward = in.readByte() == 1;
        m_userRating = in.readString();
        m_toSBCode = in.readString();
        m_sBMMetadata = in.readString();
        m_attachmentsData = new ArrayList<String>();
        in.readStringList(m_attachmentsData);
    }

    ////////////////////////////////////////////////////////////////////////
    // Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA";
    }

    @Override
    public long GetNotificationDate() {
        // Precondition: the message date must hold a decimal integer string. Long.valueOf throws
        // NumberFormatException for null or other text, and the result is unboxed to long.
        return Long.valueOf(GetMessageDate());
    }

    @Override
    public void Serialize(Parcel out, int flags) {
        SerializeHeader(out, flags);

        // This write order is the read order of the Parcel constructor, so a new field must go in
        // at the same position in both.
        out.writeStringList(m_attachments);
        out.writeString(m_fromSBCode);
        out.writeString(m_messageDate);
        out.writeString(m_messageText);
        out.writeString(m_messageId);
        out.writeString(m_uniqueId);
        // Encodes true as byte 1 and false as 0, for the comparison with 1 in the Parcel
        // constructor.
        out.writeByte((byte)(m_isAMsgForward ? 1 : 0));
        out.writeString(m_userRating);
        out.writeString(m_toSBCode);
        out.writeString(m_sBMMetadata);
        out.writeStringList(m_attachmentsData);
    }

    ///////////////////////////////////////////////////////////////////////
    //  Get/Set
    ///////////////////////////////////////////////////////////////////////
    public ArrayList<String> GetAttachments(){
        // Returns the stored list itself, not a copy, so changes made through it alter this event.
        return m_attachments;
    }

    public void SetAttachments(ArrayList<String> Attachments){
        m_attachments = Attachments;
    }

    public String GetFromSBCode(){
        return m_fromSBCode;
    }

    public void SetFromSBCode( String FromSBCode){
        m_fromSBCode = FromSBCode;
    }

    public String GetMessageDate(){
        return m_messageDate;
    }

    public void SetMessageDate( String MessageDate){
        m_messageDate = MessageDate;
    }

    public String GetMessageText(){
        return m_messageText;
    }

    public void SetMessageText( String MessageText){
        m_messageText = MessageText;
    }

    public String GetMessageId(){
        return m_messageId;
    }

    public void SetMessageId( String MessageId){
        m_messageId = MessageId;
    }

    /**
     * Null when the event came from a buffer that had no V6.
     */
    public String GetUniqueId(){
        return m_uniqueId;
    }

    public void SetUniqueId( String UniqueId){
        m_uniqueId = UniqueId;
    }

    /**
     * Returns false both when V7 held false and when V7 was absent from the buffer.
     */
    public boolean GetIsAMsgForward(){
        return m_isAMsgForward;
    }

    public void SetIsAMsgForward( boolean IsAMsgForward){
        m_isAMsgForward = IsAMsgForward;
    }

    public String GetUserRating(){
        return m_userRating;
    }

    public void SetUserRating( String UserRating){
        m_userRating = UserRating;
    }

    public String GettoSBCode(){
        return m_toSBCode;
    }

    public void SettoSBCode( String toSBCode){
        m_toSBCode = toSBCode;
    }

    /**
     * Null when the buffer had no V10.
     */
    public String GetSBMMetadata(){
        return m_sBMMetadata;
    }

    public void SetSBMMetadata( String SBMMetadata){
        m_sBMMetadata = SBMMetadata;
    }

    public ArrayList<String> GetAttachmentsData(){
        return m_attachmentsData;
    }

    public void SetAttachmentsData(ArrayList<String> AttachmentsData){
        m_attachmentsData = AttachmentsData;
    }
}
