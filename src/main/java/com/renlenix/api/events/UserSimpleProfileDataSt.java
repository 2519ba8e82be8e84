/*
 * Holds a short user profile of ten string fields, including company name, id and visual id, and
 * builds it from a CApiBufferInterface, an Android Parcel or explicit values. DeSerialize opens a
 * named array and builds one object per element with the single-argument buffer constructor, while
 * the keyed constructor opens and closes a named object around the same reads. Parcel writing and
 * reading must keep the same field order. Fields that the buffer may lack are either left null or,
 * for the profile picture hash, set to an empty string.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class UserSimpleProfileDataSt implements Parcelable {
    /**
     * userSBCode, userName, userLastName and userGender are required when reading a buffer;
     * m_userProfilePicMD5 becomes "" if its read fails, and the remaining five fields stay null.
     */
    private String m_userSBCode;
    private String m_userProfilePicMD5;
    private String m_userName;
    private String m_userLastName;
    private String m_userGender;
    private String m_userRating;
    private String m_userAbout;
    private String m_userCompanyName;
    private String m_userCompanyId;
    private String m_userCompanyVisualId;


    /**
     * Opens the array strVarName, selects each element in turn and builds it with the
     * single-argument constructor, then closes the array; for a length of 2 the list holds two
     * objects, and for 0 it is empty. Any RenleNixException from an element ends the call, and the
     * array is not closed.
     */
    public static ArrayList<UserSimpleProfileDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException {
        buffer.StartArray(strVarName);
        int length = buffer.GetArrayLength();
        ArrayList<UserSimpleProfileDataSt> retVar = new ArrayList<UserSimpleProfileDataSt>(length);
        for (int idx=0; idx<length; idx++) {
            buffer.SelectJsonFromArray();
            UserSimpleProfileDataSt structVar = new UserSimpleProfileDataSt(buffer);
            retVar.add(structVar);
        }
        buffer.EndArray();
        return retVar;
    }

    protected void LogDebug(String message) {
        Log.d(UserSimpleProfileDataSt.class.getSimpleName(), message);
    }

    /**
     * Copies all ten values as given; nothing in the body can throw even though RenleNixException
     * is declared.
     */
    public UserSimpleProfileDataSt(String UserSBCode, String UserProfilePicMD5, String UserName, String UserLastName, String UserGender, String UserRating, String UserAbout, String UserCompanyName, String UserCompanyId , String UserCompanyVisualId) throws RenleNixException {
        m_userSBCode = UserSBCode;
        m_userProfilePicMD5 = UserProfilePicMD5;
        m_userName = UserName;
        m_userLastName = UserLastName;
        m_userGender = UserGender;
        m_userRating = UserRating;
        m_userAbout = UserAbout;
        m_userCompanyName = UserCompanyName;
        m_userCompanyId = UserCompanyId;
        m_userCompanyVisualId = UserCompanyVisualId;
    }

    /**
     * Reads from the object the buffer currently has selected, so the caller must have selected it
     * first, as DeSerialize does through SelectJsonFromArray.
     */
    public UserSimpleProfileDataSt(CApiBufferInterface buffer) throws RenleNixException {
        m_userSBCode = buffer.ReadString("userSBCode");
        LogDebug("UserSBCode : " + m_userSBCode);

        // Unlike the other optional fields, a missing picture hash is replaced with "", so
        // GetUserProfilePicMD5 returns a non-null value after any successful buffer read.
        try {
            m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
        } catch (RenleNixException e) {
            m_userProfilePicMD5 = "";
        }
        LogDebug("UserProfilePicMD5 : " + m_userProfilePicMD5);
        m_userName = buffer.ReadString("userName");
        LogDebug("UserName : " + m_userName);
        m_userLastName = buffer.ReadString("userLastName");
        LogDebug("UserLastName : " + m_userLastName);
        m_userGender = buffer.ReadString("userGender");
        LogDebug("UserGender : " + m_userGender);

        // userRating, userAbout, userCompanyName, userCompanyId and userCompanyVisualId each have
        // their own try block, so one missing key does not stop the reads after it; a field whose
        // read failed stays null.
        try {
            m_userRating = buffer.ReadString("userRating");
        } catch (RenleNixException e) {}
        LogDebug("UserRating : " + m_userRating);

        try {
            m_userAbout = buffer.ReadString("userAbout");
        } catch (RenleNixException e) {}
        LogDebug("userAbout : " + m_userAbout);

        try {
            m_userCompanyName = buffer.ReadString("userCompanyName");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyName : " + m_userCompanyName);

        try {
            m_userCompanyId = buffer.ReadString("userCompanyId");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyId : " + m_userCompanyId);
        try {
            m_userCompanyVisualId = buffer.ReadString("userCompanyVisualId");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyVisualId : " + m_userCompanyVisualId);

    }

    /**
     * Opens the object stored under key with SelectJsonFromVar, then applies the same required and
     * optional rules as the single-argument constructor.
     */
    public UserSimpleProfileDataSt(CApiBufferInterface buffer, String key) throws RenleNixException {
        buffer.SelectJsonFromVar(key);
        m_userSBCode = buffer.ReadString("userSBCode");
        LogDebug("GetPhpDeserializeCode: UserSBCode : " + m_userSBCode);
        try {
            m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
        } catch (RenleNixException e) {
            m_userProfilePicMD5 = "";
        }
        LogDebug("GetPhpDeserializeCode: UserProfilePicMD5 : " + m_userProfilePicMD5);
        m_userName = buffer.ReadString("userName");
        LogDebug("GetPhpDeserializeCode: UserName : " + m_userName);
        m_userLastName = buffer.ReadString("userLastName");
        LogDebug("GetPhpDeserializeCode: UserLastName : " + m_userLastName);
        m_userGender = buffer.ReadString("userGender");
        LogDebug("GetPhpDeserializeCode: UserGender : " + m_userGender);

        try {
            m_userRating = buffer.ReadString("userRating");
        } catch (RenleNixException e) {}
        LogDebug("GetPhpDeserializeCode: UserRating : " + m_userRating);

        try {
            m_userAbout = buffer.ReadString("userAbout");
        } catch (RenleNixException e) {}
        LogDebug("userAbout : " + m_userAbout);

        try {
            m_userCompanyName = buffer.ReadString("userCompanyName");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyName : " + m_userCompanyName);

        try {
            m_userCompanyId = buffer.ReadString("userCompanyId");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyId : " + m_userCompanyId);
        try {
            m_userCompanyVisualId = buffer.ReadString("userCompanyVisualId");
        } catch (RenleNixException e) {}
        LogDebug("userCompanyVisualId : " + m_userCompanyVisualId);
        // Closes the object opened by SelectJsonFromVar, so the buffer returns to the enclosing
        // object for the caller's next reads.
        buffer.EndJsonFromVar();
    }

    /**
     * Reads the ten strings in the same order writeToParcel writes them: SBCode, picture hash,
     * name, last name, gender, rating, about, company name, company id, company visual id.
     */
    public UserSimpleProfileDataSt(Parcel buffer) {
        m_userSBCode = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserSBCode : " + m_userSBCode);
        m_userProfilePicMD5 = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserProfilePicMD5 : " + m_userProfilePicMD5);
        m_userName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserName : " + m_userName);
        m_userLastName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserLastName : " + m_userLastName);
        m_userGender = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserGender : " + m_userGender);
        m_userRating = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserRating : " + m_userRating);
        m_userAbout = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserAbout : " + m_userAbout);
        m_userCompanyName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserCompanyName : " + m_userCompanyName);
        m_userCompanyId = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserCompanyId : " + m_userCompanyId);
        m_userCompanyVisualId = buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserCompanyVisualId : " + m_userCompanyVisualId);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Parcelable.Creator<UserSimpleProfileDataSt> CREATOR = new Parcelable.Creator<UserSimpleProfileDataSt>() {
        public UserSimpleProfileDataSt createFromParcel(Parcel in) {
            return new UserSimpleProfileDataSt(in);
        }

        public UserSimpleProfileDataSt[] newArray(int size) {
            return new UserSimpleProfileDataSt[size];
        }
    };
    /**
     * Writes the fields in the order that the Parcel constructor reads them; flags is unused, and
     * null fields are written as null and read back as null.
     */
    public void writeToParcel(Parcel buffer, int flags) {
        buffer.writeString(m_userSBCode);
        buffer.writeString(m_userProfilePicMD5);
        buffer.writeString(m_userName);
        buffer.writeString(m_userLastName);
        buffer.writeString(m_userGender);
        buffer.writeString(m_userRating);
        buffer.writeString(m_userAbout);
        buffer.writeString(m_userCompanyName);
        buffer.writeString(m_userCompanyId);
        buffer.writeString(m_userCompanyVisualId);
    }

    /**
     * Builds a single line of "Name : value" pairs, so a field left null by the buffer constructor
     * shows as "null".
     */
    @Override
    public String toString() {
        String str = "";
        str += "UserSBCode : " + m_userSBCode;
        str += ", UserProfilePicMD5 : " + m_userProfilePicMD5;
        str += ", UserName : " + m_userName;
        str += ", UserLastName : " + m_userLastName;
        str += ", UserGender : " + m_userGender;
        str += ", UserRating : " + m_userRating;
        str += ", UserAbout : " + m_userAbout;
        str += ", UserCompanyName : " + m_userCompanyName;
        str += ", UserCompanyId : " + m_userCompanyId;
        str += ", UserCompanyVisualId : " + m_userCompanyVisualId;
        str += "\n";
        return str;
    }

    /**
     * Returns 0 because the Parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String GetUserSBCode()
    {
        return m_userSBCode;
    }
    public void SetUserSBCode(String UserSBCode)
    {
        m_userSBCode = UserSBCode;
    }
    public String GetUserProfilePicMD5()
    {
        return m_userProfilePicMD5;
    }
    public void SetUserProfilePicMD5(String UserProfilePicMD5)
    {
        m_userProfilePicMD5 = UserProfilePicMD5;
    }
    public String GetUserName()
    {
        return m_userName;
    }
    public void SetUserName(String UserName)
    {
        m_userName = UserName;
    }
    public String GetUserLastName()
    {
        return m_userLastName;
    }
    public void SetUserLastName(String UserLastName)
    {
        m_userLastName = UserLastName;
    }
    public String GetUserGender()
    {
        return m_userGender;
    }
    public void SetUserGender(String UserGender)
    {
        m_userGender = UserGender;
    }
    public String GetUserRating()
    {
        return m_userRating;
    }
    public void SetUserRating(String UserRating)
    {
        m_userRating = UserRating;
    }
    /**
     * The setters below store their argument directly, with no checks and null allowed.
     */
    public String GetUserAbout() {
        return m_userAbout;
    }
    public void SetUserAbout(String m_userAbout) {
        this.m_userAbout = m_userAbout;
    }

    public String GetUserCompanyName() {
        return m_userCompanyName;
    }
    public void SetUserCompanyName(String m_userCompanyName) {
        this.m_userCompanyName = m_userCompanyName;
    }
    public String GetUserCompanyId() {
        return m_userCompanyId;
    }
    public void SetUserCompanyId(String m_userCompanyId) {
        this.m_userCompanyId = m_userCompanyId;
    }
    public String GetUserCompanyVisualId() {
        return m_userCompanyVisualId;
    }
    public void SetUserCompanyVisualId(String m_userCompanyVisualId) {
        this.m_userCompanyVisualId = m_userCompanyVisualId;
    }
}
