/*
 * Holds two strings, a fromSBCode value and a msgNumber value, and converts them between a
 * CApiBufferInterface reader, an Android Parcel and a debug string. Its two DeSerialize methods
 * walk an array of such entries; the second passes an extra flag through to StartArray. The buffer
 * constructors read the keys "fromSBCode" and "msgNumber" and let any read failure propagate to
 * the caller.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class UnreadUnicastMessageDataSt implements Parcelable {

    private String              m_fromSBCode;
    private String              m_msgNumber;

    /**
     * Calls SelectJsonFromArray once before each element so the single-argument constructor reads
     * that element, then closes the array with EndArray. A length of zero gives an empty list.
     */
    public static ArrayList<UnreadUnicastMessageDataSt> DeSerialize( CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.StartArray(strVarName);
        int    nLen   =  iB.GetArrayLength();
        ArrayList<UnreadUnicastMessageDataSt> RetVar = new ArrayList<UnreadUnicastMessageDataSt>(nLen);
        UnreadUnicastMessageDataSt StructVar;
        for (int i = 0; i < nLen; ++i) {
            iB.SelectJsonFromArray();
            StructVar = new UnreadUnicastMessageDataSt(iB);
            RetVar.add(StructVar);
        }

        iB.EndArray();
        return RetVar;
    }

    /**
     * Identical to the two-argument form, except that bArrayFromVar is handed to StartArray
     * unchanged.
     */
    public static ArrayList<UnreadUnicastMessageDataSt> DeSerialize( CApiBufferInterface iB, String strVarName, boolean bArrayFromVar) throws RenleNixException {
        iB.StartArray(strVarName, bArrayFromVar);
        int    nLen   =  iB.GetArrayLength();
        ArrayList<UnreadUnicastMessageDataSt> RetVar = new ArrayList<UnreadUnicastMessageDataSt>(nLen);
        UnreadUnicastMessageDataSt StructVar;
        for (int i = 0; i < nLen; ++i) {
            iB.SelectJsonFromArray();
            StructVar = new UnreadUnicastMessageDataSt(iB);
            RetVar.add(StructVar);
        }

        iB.EndArray();
        return RetVar;
    }

    protected void LogDebug(String strDebug) {
        Log.d(UnreadUnicastMessageDataSt.class.getSimpleName(), strDebug);
    }

    public UnreadUnicastMessageDataSt(String FromSBCode, String MsgNumber) throws RenleNixException {
        m_fromSBCode	=	FromSBCode;

        m_msgNumber	=	MsgNumber;

    }

    public UnreadUnicastMessageDataSt(CApiBufferInterface iB) throws RenleNixException {
        m_fromSBCode = iB.ReadString("fromSBCode");
        LogDebug("FromSBCode : " + m_fromSBCode);
        // msgNumber is read with ReadString, not ReadInt, so it stays text here whatever it holds.
        m_msgNumber = iB.ReadString("msgNumber");
        LogDebug("MsgNumber : " + m_msgNumber);

    }

    /**
     * Opens the named variable before reading, and restores the outer level with EndJsonFromVar
     * afterwards.
     */
    public UnreadUnicastMessageDataSt(CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.SelectJsonFromVar(strVarName);
        m_fromSBCode =  iB.ReadString("fromSBCode");
        LogDebug("GetPhpDeserializeCode: FromSBCode : " + m_fromSBCode);
        m_msgNumber =  iB.ReadString("msgNumber");
        LogDebug("GetPhpDeserializeCode: MsgNumber : " + m_msgNumber);
        iB.EndJsonFromVar();
    }

    /**
     * Reads the two strings in the order writeToParcel writes them. Both are strings, so swapping
     * the order on one side would not fail but would exchange the two values.
     */
    public UnreadUnicastMessageDataSt(Parcel parcel) {
        m_fromSBCode	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: FromSBCode : " + m_fromSBCode);
        m_msgNumber	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: MsgNumber : " + m_msgNumber);

    }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_fromSBCode);
        parcel.writeString(m_msgNumber);

    }

    /**
     * For fromSBCode A1 and msgNumber 3 this yields "FromSBCode : A1, MsgNumber : 3" followed by a
     * newline.
     */
    @Override
    public String toString() {
        String strRetVar = "";
        strRetVar += "FromSBCode : " + m_fromSBCode;
        strRetVar += ", MsgNumber : " + m_msgNumber;
        strRetVar += "\n";
        return strRetVar;
    }

    public String GetFromSBCode() {
        return m_fromSBCode ;
    }
    public void SetFromSBCode(String FromSBCode) {
        m_fromSBCode = FromSBCode;
    }
    public String GetMsgNumber() {
        return m_msgNumber ;
    }
    public void SetMsgNumber(String MsgNumber) {
        m_msgNumber = MsgNumber;
    }
    /**
     * Parcelable hook: createFromParcel delegates to the Parcel constructor, and newArray returns
     * an array of nulls.
     */
    public static final Parcelable.Creator<UnreadUnicastMessageDataSt> CREATOR = new Parcelable.Creator<UnreadUnicastMessageDataSt>() {
        @Override
        public UnreadUnicastMessageDataSt createFromParcel(Parcel in) {
            return new UnreadUnicastMessageDataSt(in);
        }

        @Override
        public UnreadUnicastMessageDataSt[] newArray(int size) {
            return new UnreadUnicastMessageDataSt[size];
        }

    }

            ;
}
