/*
 * Carries one user request notification, made of a sender code, a date and a type held as strings,
 * between a CApiBufferInterface, an Android Parcel and Java objects. The one-argument constructor
 * reads from the buffer's current selection, and the two-argument one wraps the same reads in
 * selecting and closing a named object. DeSerialize builds one instance per element of a named
 * array. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class UserRequestNotificationDataSt implements Parcelable {

	protected void LogDebug(String Message) {
		Log.d(UserRequestNotificationDataSt.class.getSimpleName(), Message);
	}

    /**
     * All three fields are required; a missing one throws RenleNixException from the read.
     */
    public UserRequestNotificationDataSt(CApiBufferInterface api) throws RenleNixException {
        m_fromUserSBCode = api.ReadString("fromUserSBCode");
        LogDebug("FromUserSBCode : " + m_fromUserSBCode);
        m_notificationDate = api.ReadString("notificationDate");
        LogDebug("NotificationDate : " + m_notificationDate);
        m_notificationType = api.ReadString("notificationType");
        LogDebug("NotificationType : " + m_notificationType);
    }

    /**
     * Selects the object named strVarName, reads the three required fields, then closes that
     * selection; EndJsonFromVar runs only if all three reads succeed.
     */
    public UserRequestNotificationDataSt(CApiBufferInterface api, String strVarName) throws RenleNixException {
        api.SelectJsonFromVar(strVarName);

        m_fromUserSBCode = api.ReadString("fromUserSBCode");
        LogDebug("GetPhpDeserializeCode: FromUserSBCode : " + m_fromUserSBCode);
        m_notificationDate = api.ReadString("notificationDate");
        LogDebug("GetPhpDeserializeCode: NotificationDate : " + m_notificationDate);
        m_notificationType = api.ReadString("notificationType");
        LogDebug("GetPhpDeserializeCode: NotificationType : " + m_notificationType);

        api.EndJsonFromVar();
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other silently swaps field values.
     */
    public UserRequestNotificationDataSt(android.os.Parcel Buffer) {
        m_fromUserSBCode = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: FromUserSBCode : " + m_fromUserSBCode);
        m_notificationDate = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: NotificationDate : " + m_notificationDate);
        m_notificationType = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: NotificationType : " + m_notificationType);
    }

    /**
     * Enters the named array and, for each of its GetArrayLength elements, selects it and builds
     * an instance from that selection. A length of 2 yields two instances in array order, and 0
     * yields an empty list. EndArray is reached only if every element reads without error.
     */
    public static ArrayList<UserRequestNotificationDataSt> DeSerialize(CApiBufferInterface api, String strVarName) throws RenleNixException  {
        api.StartArray(strVarName);
        int iCurArrayLen = api.GetArrayLength();
        ArrayList<UserRequestNotificationDataSt> retVar = new ArrayList<UserRequestNotificationDataSt>(iCurArrayLen);
        for (int i = 0; i < iCurArrayLen; i++) {
            api.SelectJsonFromArray();

            UserRequestNotificationDataSt structVar = new UserRequestNotificationDataSt(api);
            retVar.add(structVar);
        }
        api.EndArray();
        return retVar;
    }

    /**
     * Writes the sender code, date and type in that order; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel Buffer, int flags) {
        Buffer.writeString(m_fromUserSBCode);
        Buffer.writeString(m_notificationDate);
        Buffer.writeString(m_notificationType);
    }

    @Override
    public String toString() {
        String retStr = "";
        retStr += "FromUserSBCode : " + m_fromUserSBCode;
        retStr += ", NotificationDate : " + m_notificationDate;
        retStr += ", NotificationType : " + m_notificationType;
        retStr += "\n";
        return retStr;
    }

    /**
     * Used by Android to rebuild instances through the Parcel constructor; newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<UserRequestNotificationDataSt> CREATOR = new Parcelable.Creator<UserRequestNotificationDataSt>() {
        public UserRequestNotificationDataSt createFromParcel(Parcel in) {
            return new UserRequestNotificationDataSt(in);
        }

        public UserRequestNotificationDataSt[] newArray(int size) {
            return new UserRequestNotificationDataSt[size];
        }
    };

    public int describeContents() { return 0; }
    public String GetFromUserSBCode() {return m_fromUserSBCode;}
    public void SetFromUserSBCode(String param) {m_fromUserSBCode = param;}
    public String GetNotificationDate() {return m_notificationDate;}
    public void SetNotificationDate(String param) {m_notificationDate = param;}
    public String GetNotificationType() {return m_notificationType;}
    public void SetNotificationType(String param) {m_notificationType = param;}

    private String m_fromUserSBCode;
    private String m_notificationDate;
    private String m_notificationType;
}
