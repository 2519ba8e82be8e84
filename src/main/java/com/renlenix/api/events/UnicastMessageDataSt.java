/*
 * Holds one message record and converts it between a CApiBufferInterface reader, an Android Parcel
 * and a debug string. The record has two codes, a date, a numeric type, an id, text and a list of
 * attachment strings. Unlike the storage types, buffer reads here are not wrapped, so a
 * RenleNixException from any read aborts construction and reaches the caller. The buffer keys
 * differ from the accessor names: most carry an "SB" prefix, so MessageId, for example, is read
 * from "SBMessageId". Every constructor except the one taking plain values logs each field as it
 * is read.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class UnicastMessageDataSt implements Parcelable {

    private String              		m_gSBCode;
    private ArrayList<String>         	m_attachments;
    private String               		m_messageDate;
    private int                 		m_messageType;
    private String               		m_messageId;
    private String               		m_messageText;
    private String               		m_fromSBCode;

    /**
     * Walks the array named strVarName. After StartArray, SelectJsonFromArray is called once per
     * element before the single-argument constructor reads from it, and EndArray closes the array.
     * A failure in any element propagates, so no partial list is returned.
     */
    public static ArrayList<UnicastMessageDataSt> DeSerialize( CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.StartArray(strVarName);
        int    nLen   =  iB.GetArrayLength();
        ArrayList<UnicastMessageDataSt> RetVar = new ArrayList<UnicastMessageDataSt>(nLen);
        UnicastMessageDataSt StructVar;
        for (int i = 0; i < nLen; ++i) {
            iB.SelectJsonFromArray();
            StructVar = new UnicastMessageDataSt(iB);
            RetVar.add(StructVar);
        }

        iB.EndArray();
        return RetVar;
    }

    protected void LogDebug(String strDebug) {
        Log.d(UnicastMessageDataSt.class.getSimpleName(), strDebug);
    }

    /**
     * Stores the arguments unchecked. The attachments list is kept by reference, so later changes
     * to the caller's list show through GetAttachments.
     */
    public UnicastMessageDataSt(String GSBCode, ArrayList<String> Attachments, String MessageDate, int MessageType, String MessageId, String MessageText, String FromSBCode) throws RenleNixException {
        m_gSBCode	=	GSBCode;

        m_attachments	=	Attachments;

        m_messageDate	=	MessageDate;

        m_messageType	=	MessageType;

        m_messageId	=	MessageId;

        m_messageText	=	MessageText;

        m_fromSBCode	=	FromSBCode;

    }

    /**
     * Reads the seven keys from the currently selected element in a fixed order. The message type
     * is read as an int through ReadInt, and the attachments as a list through ReadStringList.
     */
    public UnicastMessageDataSt(CApiBufferInterface iB) throws RenleNixException {
        m_gSBCode = iB.ReadString("GSBCode");
        LogDebug("GSBCode : " + m_gSBCode);
        m_attachments = iB.ReadStringList("SBMessageAttachments");
        LogDebug("Attachments : " + m_attachments);
        m_messageDate = iB.ReadString("SBMessageDate");
        LogDebug("MessageDate : " + m_messageDate);
        m_messageType = iB.ReadInt("SBMessageType");
        LogDebug("MessageType : " + m_messageType);
        m_messageId = iB.ReadString("SBMessageId");
        LogDebug("MessageId : " + m_messageId);
        m_messageText = iB.ReadString("SBMessageText");
        LogDebug("MessageText : " + m_messageText);
        m_fromSBCode = iB.ReadString("fromSBCode");
        LogDebug("FromSBCode : " + m_fromSBCode);

    }

    /**
     * Makes the same reads as the single-argument constructor, bracketed by SelectJsonFromVar and
     * EndJsonFromVar. The named variable is opened first and the outer level restored afterwards.
     */
    public UnicastMessageDataSt(CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.SelectJsonFromVar(strVarName);
        m_gSBCode =  iB.ReadString("GSBCode");
        LogDebug("GetPhpDeserializeCode: GSBCode : " + m_gSBCode);
        m_attachments = iB.ReadStringList("SBMessageAttachments");
        LogDebug("GetPhpDeserializeCode: Attachments : " + m_attachments);
        m_messageDate =  iB.ReadString("SBMessageDate");
        LogDebug("GetPhpDeserializeCode: MessageDate : " + m_messageDate);
        m_messageType =  iB.ReadInt("SBMessageType");
        LogDebug("GetPhpDeserializeCode: MessageType : " + m_messageType);
        m_messageId =  iB.ReadString("SBMessageId");
        LogDebug("GetPhpDeserializeCode: MessageId : " + m_messageId);
        m_messageText =  iB.ReadString("SBMessageText");
        LogDebug("GetPhpDeserializeCode: MessageText : " + m_messageText);
        m_fromSBCode =  iB.ReadString("fromSBCode");
        LogDebug("GetPhpDeserializeCode: FromSBCode : " + m_fromSBCode);
        iB.EndJsonFromVar();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, with the int type between the
     * date and the id. Reordering either side shifts every later value.
     */
    public UnicastMessageDataSt(Parcel parcel) {
        m_gSBCode	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: GSBCode : " + m_gSBCode);
        // Because a fresh ArrayList is filled here, m_attachments is never null after
        // unparcelling.
        m_attachments	=	new ArrayList<String>();
        parcel.readStringList(m_attachments);
        LogDebug("GetParcelDeserializeCode: Attachments : " + m_attachments);
        m_messageDate	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: MessageDate : " + m_messageDate);
        m_messageType	=	parcel.readInt();
        LogDebug("GetParcelDeserializeCode: MessageType : " + m_messageType);
        m_messageId	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: MessageId : " + m_messageId);
        m_messageText	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: MessageText : " + m_messageText);
        m_fromSBCode	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: FromSBCode : " + m_fromSBCode);

    }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_gSBCode);
        parcel.writeStringList(m_attachments);
        parcel.writeString(m_messageDate);
        parcel.writeInt(m_messageType);
        parcel.writeString(m_messageId);
        parcel.writeString(m_messageText);
        parcel.writeString(m_fromSBCode);

    }

    /**
     * Produces "Key : value" pairs joined by ", " and ending in a newline. The list prints through
     * ArrayList.toString, so attachments a and b with type 2 give "..., Attachments : [a, b], ...,
     * MessageType : 2, ...".
     */
    @Override
    public String toString() {
        String strRetVar = "";
        strRetVar += "GSBCode : " + m_gSBCode;
        strRetVar += ", Attachments : " + m_attachments;
        strRetVar += ", MessageDate : " + m_messageDate;
        strRetVar += ", MessageType : " + m_messageType;
        strRetVar += ", MessageId : " + m_messageId;
        strRetVar += ", MessageText : " + m_messageText;
        strRetVar += ", FromSBCode : " + m_fromSBCode;
        strRetVar += "\n";
        return strRetVar;
    }

	public String GetGSBCode() {
		return m_gSBCode ;
	}
    public void SetGSBCode(String GSBCode) {
        m_gSBCode = GSBCode;
    }
	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it changes this object.
	 */
	public ArrayList<String> GetAttachments()
	{
		return m_attachments;
	}
	public void SetAttachments(ArrayList<String> Attachments)
	{
		m_attachments = Attachments;
	}
	public String GetMessageDate() {
		return m_messageDate ;
	}
    public void SetMessageDate(String MessageDate) {
        m_messageDate = MessageDate;
    }
	public int GetMessageType() {
		return m_messageType ;
	}
    public void SetMessageType(int MessageType) {
        m_messageType = MessageType;
    }
	public String GetMessageId() {
		return m_messageId ;
	}
    public void SetMessageId(String MessageId) {
        m_messageId = MessageId;
    }
	public String GetMessageText() {
		return m_messageText ;
	}
    public void SetMessageText(String MessageText) {
        m_messageText = MessageText;
    }
	public String GetFromSBCode() {
		return m_fromSBCode ;
	}
    public void SetFromSBCode(String FromSBCode) {
        m_fromSBCode = FromSBCode;
    }
/**
 * Required by Parcelable: createFromParcel hands the Parcel to the Parcel constructor, and
 * newArray only allocates.
 */
public static final Parcelable.Creator<UnicastMessageDataSt> CREATOR = new Parcelable.Creator<UnicastMessageDataSt>() {
    @Override
    public UnicastMessageDataSt createFromParcel(Parcel in) {
            return new UnicastMessageDataSt(in);
}

    @Override
    public UnicastMessageDataSt[] newArray(int size) {
        return new UnicastMessageDataSt[size];
}

}

            ;
}
