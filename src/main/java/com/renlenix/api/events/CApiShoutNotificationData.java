/*
 * Incoming notification for a shout message. It holds attachment lists and a set of strings: name
 * fields, gender, profile-picture hash, message id, date, text, distance and others. The buffer
 * constructor reads keys V1 to V17. V1 to V12 are required, while each of V13 to V17 is read
 * separately, so a missing one leaves only that field at its default. The Parcel constructor and
 * Serialize(Parcel) move all seventeen values in one fixed order, with the boolean sent as a byte.
 * GetNotificationDate turns the stored message-date string into a long.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiShoutNotificationData extends CApiEvent {
    /**
     * m_attachments comes from the required V1. m_attachmentsData comes from the optional V17 and
     * stays null when a buffer lacks that entry.
     */
    private ArrayList<String>   m_attachments;
    private String      m_fromSBCode;
    private String      m_name;
    private String      m_lastName;
    private String      m_gender;
    private String      m_profilePicMd5;
    private String      m_messageId;
    private String      m_messageDate;
    private String      m_messageText;
    private String      m_distance;
    private String      m_reshoutBSL;
    private String      m_fullName;
    private String      m_uniqueId;
    /**
     * This stays false when V14 is absent or when the no-argument constructor is used.
     */
    private boolean     m_isAMsgForward;
    private String      m_userRating;
    private String      m_sBMMetadata;
    private ArrayList<String>   m_attachmentsData;

    public CApiShoutNotificationData(){
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA,false);
    }

    public CApiShoutNotificationData(CApiBufferInterface buffer) throws RenleNixException {
        // Here the buffer itself is passed to the superclass constructor, instead of the flag the
        // other constructors pass. This class never reads RequestId itself.
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA,buffer);
        // A RenleNixException from any of V1 to V12 leaves the constructor, so no event is built.
        m_attachments    = buffer.ReadStringList("V1");
        m_fromSBCode     = buffer.ReadString("V2");
        m_name      = buffer.ReadString("V3");
        m_lastName        = buffer.ReadString("V4");
        m_gender        = buffer.ReadString("V5");
        m_profilePicMd5 = buffer.ReadString("V6");
        m_messageId     = buffer.ReadString("V7");
        m_messageDate   = buffer.ReadString("V8");
        m_messageText   = buffer.ReadString("V9");
        m_distance      = buffer.ReadString("V10");
        m_reshoutBSL    = buffer.ReadString("V11");
        m_fullName      = buffer.ReadString("V12");

        // Fields from V13 on may be absent; a missing one is skipped
        try {
            // Each optional read has its own try block, so a missing V13 does not stop V14 to V17
            // from being tried. Merging the blocks into one would drop every field after the first
            // missing one.
            m_uniqueId  = buffer.ReadString("V13");
        } catch (RenleNixException e) {
        }
        try {
            m_isAMsgForward = buffer.ReadBool("V14");
        } catch (RenleNixException e) {
        }
        try {
            m_userRating = buffer.ReadString("V15");
        } catch (RenleNixException e) {
        }
        try {
            m_sBMMetadata = buffer.ReadString("V16");
        } catch (RenleNixException e) {
        }
        try {
            // If V17 is missing, m_attachmentsData stays null here, whereas the Parcel constructor
            // always allocates a list for it.
            m_attachmentsData  = buffer.ReadStringList("V17");
        } catch (RenleNixException e) {
        }

     }

    /**
     * The seventeen values come in the same order as keys V1 to V17. The two lists are stored by
     * reference, so later changes by the caller show up in this event.
     */
    public CApiShoutNotificationData(ArrayList<String> Attachments, String FromSBCode, String Name, String LastName, String Gender, String ProfilePicMd5, String MessageId,
        String MessageDate, String MessageText, String Distance, String reshoutBSL, String fullName, String UniqueId, boolean IsAMsgForward, String UserRating,
        String SBMMetadata, ArrayList<String> AttachmentsData){
        super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA,false);
        m_attachments   = Attachments;
        m_fromSBCode    = FromSBCode;
        m_name          = Name;
        m_lastName      = LastName;
        m_gender        = Gender;
        m_profilePicMd5 = ProfilePicMd5;
        m_messageId     = MessageId;
        m_messageDate   = MessageDate;
        m_messageText   = MessageText;
        m_distance      = Distance;
        m_reshoutBSL    = reshoutBSL;
        m_fullName      = fullName;
        m_uniqueId      = UniqueId;
        m_isAMsgForward = IsAMsgForward;
        m_userRating    = UserRating;
        m_sBMMetadata   = SBMMetadata;
        m_attachmentsData = AttachmentsData;

    }

    public CApiShoutNotificationData(Parcel buffer){
        super(buffer);
        // A fresh list is allocated before readStringList fills it, so after unparcelling
        // m_attachments is non-null.
        m_attachments = new ArrayList<String>();
        buffer.readStringList(m_attachments);
        m_fromSBCode = buffer.readString();
        m_name       = buffer.readString();
        m_lastName   = buffer.readString();
        m_gender     = buffer.readString();
        m_profilePicMd5  = buffer.readString();
        m_messageId      = buffer.readString();
        m_messageDate    = buffer.readString();
        m_messageText    = buffer.readString();
        m_distance       = buffer.readString();
        m_reshoutBSL     = buffer.readString();
        m_fullName       = buffer.readString();
        m_uniqueId       = buffer.readString();
        // The boolean travels as a byte. A written 1 reads back as true, a written 0 as false, and
        // any other byte value also reads as false.
        m_isAMsgForward  = buffer.readByte() == 1;
        m_userRating     = buffer.readString();
        m_sBMMetadata    = buffer.readString();
        m_attachmentsData = new ArrayList<String>();
        buffer.readStringList(m_attachmentsData);
    }

    @Override
    public String GetStrEventType(){
        return "API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA";
    }

    @Override
    public long GetNotificationDate(){
        // Long.valueOf parses the decimal string and the result is unboxed to long; for example,
        // "12345" gives 12345. A null or non-numeric message date makes Long.valueOf throw
        // NumberFormatException, so the date must be set to digits before this is called.
        return Long.valueOf(GetMessageDate());
    }

    @Override
    public void Serialize(Parcel buffer,int flags){
        // After the header, the order must match the Parcel constructor one for one. It is the
        // attachments list, then twelve strings from fromSBCode through uniqueId, then the forward
        // byte, then userRating and sBMMetadata, then attachmentsData.
        SerializeHeader(buffer,flags);
        buffer.writeStringList(m_attachments);
        buffer.writeString(m_fromSBCode);
        buffer.writeString(m_name);
        buffer.writeString(m_lastName);
        buffer.writeString(m_gender);
        buffer.writeString(m_profilePicMd5);
        buffer.writeString(m_messageId);
        buffer.writeString(m_messageDate);
        buffer.writeString(m_messageText);
        buffer.writeString(m_distance);
        buffer.writeString(m_reshoutBSL);
        buffer.writeString(m_fullName);
        buffer.writeString(m_uniqueId);
        buffer.writeByte((byte) (m_isAMsgForward ? 1 : 0));
        buffer.writeString(m_userRating);
        buffer.writeString(m_sBMMetadata);
        buffer.writeStringList(m_attachmentsData);
    }

    /**
     * The stored list itself is returned, not a copy, so a caller's changes to it alter this
     * event.
     */
    public ArrayList<String> GetAttachments(){
        return m_attachments;
    }

    public void SetAttachments(ArrayList<String> attachments){
        m_attachments = attachments;
    }

    public String GetFromSBCode(){
        return m_fromSBCode;
    }

    public void SetFromSBCode(String fromSBCode){
        m_fromSBCode = fromSBCode;
    }

    public String GetName(){
        return m_name;
    }

    public void SetName(String name){
        m_name = name;
    }

    public String GetLastName(){
        return m_lastName;
    }

    public void SetLastName(String lastName){
        m_lastName = lastName;
    }

    public String GetGender(){
        return m_gender;
    }

    public void SetGender(String gender){
        m_gender = gender;
    }

    public String GetProfilePicMd5(){
        return m_profilePicMd5;
    }

    public void SetProfilePicMd5(String profilePicMd5){
        m_profilePicMd5 = profilePicMd5;
    }

    public String GetMessageId(){
        return m_messageId;
    }

    public void SetMessageId(String messageId){
        m_messageId = messageId;
    }

    public String GetMessageDate(){
        return m_messageDate;
    }

    public void SetMessageDate(String messageDate){
        m_messageDate = messageDate;
    }

    public String GetMessageText(){
        return m_messageText;
    }

    public void SetMessageText(String messageText){
        m_messageText = messageText;
    }

    public String GetDistance(){
        return m_distance;
    }

    public void SetDistance(String distance){
        m_distance = distance;
    }

    public String GetreshoutBSL(){
        return m_reshoutBSL;
    }

    public void SetreshoutBSL(String reshoutBSL){
        m_reshoutBSL = reshoutBSL;
    }

    public String GetfullName(){
        return m_fullName;
    }

    public void SetfullName(String fullName){
        m_fullName = fullName;
    }

    public String GetUniqueId(){
        return m_uniqueId;
    }

    public void SetUniqueId(String uniqueId){
        m_uniqueId = uniqueId;
    }

    public boolean GetIsAMsgForward(){
        return m_isAMsgForward;
    }

    public void SetIsAMsgForward(boolean isAMsgForward){
        m_isAMsgForward = isAMsgForward;
    }

    public String GetUserRating(){
        return m_userRating;
    }

    public void SetUserRating(String userRating){
        m_userRating = userRating;
    }

    public String GetSBMMetadata(){
        return m_sBMMetadata;
    }

    public void SetSBMMetadata(String sBMMetadata){
        m_sBMMetadata = sBMMetadata;
    }

    public ArrayList<String> GetAttachmentsData(){
        return m_attachmentsData;
    }

    public void SetAttachmentsData(ArrayList<String> attachmentsData){
        m_attachmentsData = attachmentsData;
    }

}
