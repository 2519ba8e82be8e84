/*
 * Holds one user search result as nine string fields and builds it from three sources: a
 * CApiBufferInterface, an Android Parcel, or explicit values. The static DeSerialize walks a named
 * array in the buffer and builds one object per element with the single-argument buffer
 * constructor, which reads from whatever object the buffer has selected. The keyed constructor
 * selects a named object itself, reads it and closes it again. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel carries no field names.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class UserSearchDataSt implements Parcelable {
    /**
     * After a buffer read, only m_userRating, m_userPassport and m_userCompanyName can be null,
     * because only their reads catch RenleNixException; a failed read of any other field makes the
     * constructor throw.
     */
    private String m_userSBCode;
    private String m_userName;
    private String m_userLastName;
    private String m_userProfilePicMD5;
    private String m_userAbout;
    private String m_userRating;
    private String m_userGender;
    private String m_userPassport;
    private String m_userCompanyName;

    /**
     * Opens the array named strVarName, sizes the list from GetArrayLength and closes the array
     * after the loop; for a length of 3 it calls SelectJsonFromArray three times and returns three
     * objects, and for 0 it returns an empty list. A RenleNixException from any element ends the
     * whole call.
     */
    public static ArrayList<UserSearchDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException {
        buffer.StartArray(strVarName);
        int length = buffer.GetArrayLength();
        ArrayList<UserSearchDataSt> retVar = new ArrayList<UserSearchDataSt>(length);
        for (int idx=0; idx<length; idx++) {
            // Each call makes the next array element the current object, which the single-argument
            // constructor then reads by key.
            buffer.SelectJsonFromArray();
            UserSearchDataSt structVar = new UserSearchDataSt(buffer);
            retVar.add(structVar);
        }
        // Called only after every element is read, so the buffer leaves the array before the list
        // is returned.
        buffer.EndArray();
        return retVar;
    }

    protected void LogDebug(String message) {
        Log.d(UserSearchDataSt.class.getSimpleName(), message);
    }

    /**
     * Stores the values exactly as given, with no checks; null is accepted for every field.
     */
    public UserSearchDataSt(String UserSBCode, String UserName, String UserLastName, String UserProfilePicMD5, String UserAbout, String UserRating, String UserGender, String UserPassport, String UserCompanyName) throws RenleNixException {
        m_userSBCode = UserSBCode;
        m_userName = UserName;
        m_userLastName = UserLastName;
        m_userProfilePicMD5 = UserProfilePicMD5;
        m_userAbout = UserAbout;
        m_userRating = UserRating;
        m_userGender = UserGender;
        m_userPassport = UserPassport;
        m_userCompanyName = UserCompanyName;
    }

    /**
     * Reads from the object the buffer currently has selected and does not select or close one
     * itself; DeSerialize selects it first.
     */
    public UserSearchDataSt(CApiBufferInterface buffer) throws RenleNixException {
        m_userSBCode = buffer.ReadString("userSBCode");
        LogDebug("userSBCode : " + m_userSBCode);
        m_userName = buffer.ReadString("userName");
        LogDebug("userName : " + m_userName);
        m_userLastName = buffer.ReadString("userLastName");
        LogDebug("userLastName : " + m_userLastName);
        m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
        LogDebug("userProfilePicMD5 : " + m_userProfilePicMD5);
        m_userAbout = buffer.ReadString("userAbout");
        LogDebug("userAbout : " + m_userAbout);
        // userRating is optional: if the read throws, the exception is dropped and the field stays
        // null, and the log line below prints "null".
        try {
            m_userRating = buffer.ReadString("userRating");
        } catch (RenleNixException e) {}
        LogDebug("userRating : " + m_userRating);
        m_userGender = buffer.ReadString("userGender");
        LogDebug("userGender : " + m_userGender);
        try {
            m_userPassport = buffer.ReadString("userPassport");
        } catch (RenleNixException e) {}
        LogDebug("userPassport : " + m_userPassport);
        try {
            m_userCompanyName = buffer.ReadString("userCompanyName");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyName : " + m_userCompanyName);
    }
    /**
     * Differs from the single-argument constructor only in that SelectJsonFromVar(key) opens the
     * nested object first and EndJsonFromVar closes it after the last field; the rules for which
     * fields are optional are the same.
     */
    public UserSearchDataSt(CApiBufferInterface buffer, String key) throws RenleNixException {
        buffer.SelectJsonFromVar(key);
        m_userSBCode = buffer.ReadString("userSBCode");
        LogDebug("GetPhpDeserializeCode: userSBCode : " + m_userSBCode);
        m_userName = buffer.ReadString("userName");
        LogDebug("GetPhpDeserializeCode: userName : " + m_userName);
        m_userLastName = buffer.ReadString("userLastName");
        LogDebug("GetPhpDeserializeCode: userLastName : " + m_userLastName);
        m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
        LogDebug("GetPhpDeserializeCode: userProfilePicMD5 : " + m_userProfilePicMD5);
        m_userAbout = buffer.ReadString("userAbout");
        LogDebug("GetPhpDeserializeCode: userAbout : " + m_userAbout);
        try {
            m_userRating = buffer.ReadString("userRating");
        } catch (RenleNixException e) {}
        LogDebug("userRating : " + m_userRating);
        m_userGender = buffer.ReadString("userGender");
        LogDebug("userGender : " + m_userGender);
        try {
            m_userPassport = buffer.ReadString("userPassport");
        } catch (RenleNixException e) {}
        LogDebug("userPassport : " + m_userPassport);
        try {
            m_userCompanyName = buffer.ReadString("userCompanyName");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyName : " + m_userCompanyName);
        buffer.EndJsonFromVar();
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; swapping any pair in
     * either method would put values into the wrong fields without an error.
     */
    public UserSearchDataSt(Parcel buffer) {
        m_userSBCode = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userSBCode : " + m_userSBCode);
        m_userName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userName : " + m_userName);
        m_userLastName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userLastName : " + m_userLastName);
        m_userProfilePicMD5 = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userProfilePicMD5 : " + m_userProfilePicMD5);
        m_userAbout = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userAbout : " + m_userAbout);
        m_userRating = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userRating : " + m_userRating);
        m_userGender = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userGender : " + m_userGender);
        m_userPassport = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userPassport : " + m_userPassport);
        m_userCompanyName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: userCompanyName : " + m_userCompanyName);
    }

    /**
     * Android calls createFromParcel to rebuild an object from a Parcel and newArray to size
     * arrays for typed array reads.
     */
    public static final Parcelable.Creator<UserSearchDataSt> CREATOR = new Parcelable.Creator<UserSearchDataSt>() {
        public UserSearchDataSt createFromParcel(Parcel in) {
            return new UserSearchDataSt(in);
        }

        public UserSearchDataSt[] newArray(int size) {
            return new UserSearchDataSt[size];
        }
    };
    /**
     * flags is ignored. Parcel.writeString accepts null, so the optional fields that stayed null
     * come back as null from readString.
     */
    public void writeToParcel(Parcel buffer, int flags) {
        buffer.writeString(m_userSBCode);
        buffer.writeString(m_userName);
        buffer.writeString(m_userLastName);
        buffer.writeString(m_userProfilePicMD5);
        buffer.writeString(m_userAbout);
        buffer.writeString(m_userRating);
        buffer.writeString(m_userGender);
        buffer.writeString(m_userPassport);
        buffer.writeString(m_userCompanyName);
    }

    /**
     * Joins every field as "name : value" separated by commas and ends with a newline, so null
     * fields show as "null".
     */
    @Override
    public String toString() {
        String str = "";
        str += "userSBCode : " + m_userSBCode;
        str += ", userName : " + m_userName;
        str += ", userLastName : " + m_userLastName;
        str += ", userProfilePicMD5 : " + m_userProfilePicMD5;
        str += ", userAbout : " + m_userAbout;
        str += ", userRating : " + m_userRating;
        str += ", userGender : " + m_userGender;
        str += ", userPassport : " + m_userPassport;
        str += ", userCompanyName : " + m_userCompanyName;
        str += "\n";
        return str;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String GetuserSBCode()
    {
        return m_userSBCode;
    }
    public void SetuserSBCode(String userSBCode)
    {
        m_userSBCode = userSBCode;
    }

    public String GetuserName()
    {
        return m_userName;
    }
    public void SetuserName(String userName)
    {
        m_userName = userName;
    }

    public String GetuserLastName()
    {
        return m_userLastName;
    }
    public void SetuserLastName(String userLastName)
    {
        m_userLastName = userLastName;
    }

    public String GetuserProfilePicMD5()
    {
        return m_userProfilePicMD5;
    }
    public void SetuserProfilePicMD5(String userProfilePicMD5)
    {
        m_userProfilePicMD5 = userProfilePicMD5;
    }

    public String GetuserAbout()
    {
        return m_userAbout;
    }
    public void SetuserAbout(String userAbout)
    {
        m_userAbout = userAbout;
    }

    public String GetuserRating()
    {
        return m_userRating;
    }
    public void SetuserRating(String userRating)
    {
        m_userRating = userRating;
    }

    public String GetuserGender()
    {
        return m_userGender;
    }
    public void SetuserGender(String userGender)
    {
        m_userGender = userGender;
    }

    public String GetUserPassport() {
        return m_userPassport;
    }
    public void setUserPassport(String mUserPassport) {
        this.m_userPassport = mUserPassport;
    }

    public String getUserCompanyName() {
        return m_userCompanyName;
    }
    public void setUserCompanyName(String mUserCompanyName) {
        this.m_userCompanyName = mUserCompanyName;
    }

}
