/*
 * Holds one user profile returned by a search and moves it between three forms: values passed in
 * directly, fields read by name from a CApiBufferInterface, and an Android Parcel. The
 * one-argument buffer constructor reads from whatever object the buffer has selected. The
 * two-argument one first selects a named object and closes it again afterwards. DeSerialize walks
 * a named array and builds one profile per element. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and CREATOR connects that constructor to Android's
 * Parcelable machinery, while isFriend, isAmbassador and hasActivatedTBPromo answer questions from
 * the relationship mask and tag lists.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

/**
 * Takes m_typeId from ProfilesSt and implements UserProfileTags so the tag constants can be used
 * unqualified.
 */
public class UserProfileSearchDataSt extends ProfilesSt implements Parcelable, UserProfileTags {

	/**
	 * Writes a debug log line tagged with the simple class name; every field read below is
	 * followed by one.
	 */
	protected void LogDebug(String Message) {
		Log.d(UserProfileSearchDataSt.class.getSimpleName(), Message);
	}

    /**
     * Builds a profile from supplied values; tags is not a parameter, so it stays null and both
     * tag checks return false for such an object. The lists are stored by reference, so later
     * changes made by the caller show through here.
     */
    public UserProfileSearchDataSt(String UserSBCode, String UserProfilePicMD5, String UserName, String UserLastName, String UserGender, String UserAbout, String UserDOB, String UserOwnPhoneKey, String UserEmail, ArrayList<String> RelationshipMaskArray, String UserRating, String companyId, String userPassport, String userCompanyName) throws RenleNixException
    {
        // Every constructor sets the inherited type id to this same value.
        m_typeId = 5;
        m_userSBCode = UserSBCode;
        m_userProfilePicMD5 = UserProfilePicMD5;
        m_userName = UserName;
        m_userLastName = UserLastName;
        m_userGender = UserGender;
        m_userAbout = UserAbout;
        m_userDOB = UserDOB;
        m_userOwnPhoneKey = UserOwnPhoneKey;
        m_userEmail = UserEmail;
        m_relationshipMaskArray = RelationshipMaskArray;
        m_userRating = UserRating;
        m_companyId = companyId;
        m_userPassport = userPassport;
        m_userCompanyName = userCompanyName;
    }

    /**
     * Reads from the object the buffer currently has selected, so the caller must select it first,
     * as DeSerialize does. The nine strings and the relationship mask are required and a failed
     * read propagates as RenleNixException; the fields from rating onward are optional.
     */
    public UserProfileSearchDataSt(CApiBufferInterface api) throws RenleNixException {
    	m_typeId = 5;
        m_userSBCode = api.ReadString("userSBCode");
        LogDebug("UserSBCode : " + m_userSBCode);
        m_userProfilePicMD5 = api.ReadString("userProfilePicMD5");
        LogDebug("UserProfilePicMD5 : " + m_userProfilePicMD5);
        m_userName = api.ReadString("userName");
        LogDebug("UserName : " + m_userName);
        m_userLastName = api.ReadString("userLastName");
        LogDebug("UserLastName : " + m_userLastName);
        m_userGender = api.ReadString("userGender");
        LogDebug("UserGender : " + m_userGender);
        m_userAbout = api.ReadString("userAbout");
        LogDebug("UserAbout : " + m_userAbout);
        m_userDOB = api.ReadString("userDOB");
        LogDebug("UserDOB : " + m_userDOB);
        m_userOwnPhoneKey = api.ReadString("userOwnPhoneKey");
        LogDebug("UserOwnPhoneKey : " + m_userOwnPhoneKey);
        m_userEmail = api.ReadString("userEmail");
        LogDebug("UserEmail : " + m_userEmail);
        m_relationshipMaskArray = api.ReadStringList("relationshipMask");
        LogDebug("RelationshipMaskArray : " + m_relationshipMaskArray);
        // Unlike the optional fields below, a missing rating is not assigned in the catch; it
        // keeps its default null.
        try {
            m_userRating = api.ReadString("userRating");
        }
        catch (RenleNixException e) {
            // rating may be absent
        }
        LogDebug("UserRating : " + m_userRating);
        try {
            m_tags = api.ReadStringList("tags");
        }
        catch (RenleNixException e) {
            //can be missing
            m_tags = null;
        }
        LogDebug("Tags : " + m_tags);

        try {
           m_companyId = api.ReadString("userCompanyId");
        }
        catch(RenleNixException e) { m_companyId = null; }
        LogDebug("CompanyId : " + m_companyId);

        try {
            m_userPassport = api.ReadString("userPassport");
        }
        catch (RenleNixException e) {
            m_userPassport = null;
        }
        LogDebug("UserPassport : " + m_userPassport);

        try {
            m_userCompanyName = api.ReadString("userCompanyName");
        }
        catch (RenleNixException e) {
            m_userCompanyName = null;
        }
        LogDebug("UserCompanyName : " + m_userCompanyName);
    }

    /**
     * Selects the object held in strVarName, then reads the same fields with the same required and
     * optional split as the one-argument form.
     */
    public UserProfileSearchDataSt(CApiBufferInterface api, String strVarName) throws RenleNixException {
    	m_typeId = 5;
        api.SelectJsonFromVar(strVarName);

        m_userSBCode = api.ReadString("userSBCode");
        LogDebug("GetPhpDeserializeCode: UserSBCode : " + m_userSBCode);
        m_userProfilePicMD5 = api.ReadString("userProfilePicMD5");
        LogDebug("GetPhpDeserializeCode: UserProfilePicMD5 : " + m_userProfilePicMD5);
        m_userName = api.ReadString("userName");
        LogDebug("GetPhpDeserializeCode: UserName : " + m_userName);
        m_userLastName = api.ReadString("userLastName");
        LogDebug("GetPhpDeserializeCode: UserLastName : " + m_userLastName);
        m_userGender = api.ReadString("userGender");
        LogDebug("GetPhpDeserializeCode: UserGender : " + m_userGender);
        m_userAbout = api.ReadString("userAbout");
        LogDebug("GetPhpDeserializeCode: UserAbout : " + m_userAbout);
        m_userDOB = api.ReadString("userDOB");
        LogDebug("GetPhpDeserializeCode: UserDOB : " + m_userDOB);
        m_userOwnPhoneKey = api.ReadString("userOwnPhoneKey");
        LogDebug("GetPhpDeserializeCode: UserOwnPhoneKey : " + m_userOwnPhoneKey);
        m_userEmail = api.ReadString("userEmail");
        LogDebug("GetPhpDeserializeCode: UserEmail : " + m_userEmail);
        m_relationshipMaskArray = api.ReadStringList("relationshipMask");
        LogDebug("GetPhpDeserializeCode: RelationshipMaskArray : " + m_relationshipMaskArray);
        try {m_userRating = api.ReadString("userRating");}
        catch(RenleNixException e) {}
        LogDebug("GetPhpDeserializeCode: UserRating : " + m_userRating);
        // As in the one-argument form, a missing tags list leaves tags null.
        try {
            m_tags = api.ReadStringList("tags");
        }
        catch (RenleNixException e) {
            //can be missing
            m_tags = null;
        }
        LogDebug("GetPhpDeserializeCode: Tags : " + m_tags);

        try {
            m_companyId = api.ReadString("userCompanyId");
        }
        catch(RenleNixException e) { m_companyId = null; }
        LogDebug("GetPhpDeserializeCode: CompanyId : " + m_companyId);

        try {
            m_userPassport = api.ReadString("userPassport");
        }
        catch (RenleNixException e) {
            m_userPassport = null;
        }
        LogDebug("UserPassport : " + m_userPassport);

        try {
            m_userCompanyName = api.ReadString("userCompanyName");
        }
        catch (RenleNixException e) {
            m_userCompanyName = null;
        }
        LogDebug("UserCompanyName : " + m_userCompanyName);

        // Pairs with the SelectJsonFromVar call at the start; it is reached only when every
        // required read succeeded.
        api.EndJsonFromVar();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one without the other shifts every later read. It is called from CREATOR and
     * declares no exception.
     */
    public UserProfileSearchDataSt(android.os.Parcel Buffer) {
    	m_typeId = 5;
        m_userSBCode = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserSBCode : " + m_userSBCode);
        m_userProfilePicMD5 = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserProfilePicMD5 : " + m_userProfilePicMD5);
        m_userName = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserName : " + m_userName);
        m_userLastName = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserLastName : " + m_userLastName);
        m_userGender = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserGender : " + m_userGender);
        m_userAbout = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserAbout : " + m_userAbout);
        m_userDOB = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserDOB : " + m_userDOB);
        m_userOwnPhoneKey = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserOwnPhoneKey : " + m_userOwnPhoneKey);
        m_userEmail = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserEmail : " + m_userEmail);
        // readStringList fills an existing list, so one is created first.
        m_relationshipMaskArray = new ArrayList<String>();
        Buffer.readStringList(m_relationshipMaskArray);
        LogDebug("GetParcelDeserializeCode: RelationshipMaskArray : " + m_relationshipMaskArray);
        m_userRating = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserRating : " + m_userRating);
        // tags
        m_tags = new ArrayList<String>();
        // Because a fresh list is supplied, tags is not null after this constructor, unlike the
        // buffer constructors, where a missing list leaves it null.
        Buffer.readStringList(m_tags);
        LogDebug("GetParcelDeserializeCode: Tags : " + m_tags);

        m_companyId = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: CompanyId : " + m_companyId);

        m_userPassport = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserPassport : " + m_userPassport);

        m_userCompanyName = Buffer.readString();
        LogDebug("GetParcelDeserializeCode: UserCompanyName : " + m_userCompanyName);
    }

    /**
     * Enters the array named strVarName and reads its length, then for each element selects it and
     * builds a profile with the one-argument constructor, which reads from that selection. A
     * length of 3 makes three select-and-construct passes and returns a list of 3 in array order,
     * and a length of 0 returns an empty list. An exception from any element propagates, and
     * EndArray is then not reached.
     */
    public static ArrayList<UserProfileSearchDataSt> DeSerialize(CApiBufferInterface api, String strVarName) throws RenleNixException  {
        api.StartArray(strVarName);
        int iCurArrayLen = api.GetArrayLength();
        ArrayList<UserProfileSearchDataSt> retVar = new ArrayList<UserProfileSearchDataSt>(iCurArrayLen);
        for (int i = 0; i < iCurArrayLen; i++) {
            api.SelectJsonFromArray();

            UserProfileSearchDataSt structVar = new UserProfileSearchDataSt(api);
            retVar.add(structVar);
        }
        api.EndArray();
        return retVar;
    }

    /**
     * Writes every field, tags included, in the order the Parcel constructor reads them back; the
     * type id is not written because that constructor sets it again, and flags is not used.
     */
    @Override
    public void writeToParcel(Parcel Buffer, int flags) {
        Buffer.writeString(m_userSBCode);
        Buffer.writeString(m_userProfilePicMD5);
        Buffer.writeString(m_userName);
        Buffer.writeString(m_userLastName);
        Buffer.writeString(m_userGender);
        Buffer.writeString(m_userAbout);
        Buffer.writeString(m_userDOB);
        Buffer.writeString(m_userOwnPhoneKey);
        Buffer.writeString(m_userEmail);
        Buffer.writeStringList(m_relationshipMaskArray);
        Buffer.writeString(m_userRating);
        Buffer.writeStringList(m_tags);
        Buffer.writeString(m_companyId);
        Buffer.writeString(m_userPassport);
        Buffer.writeString(m_userCompanyName);
    }

    /**
     * Builds one line of field values for logging; tags are not included.
     */
    @Override
    public String toString() {
    	String retStr = "";
    	retStr += "UserSBCode : " + m_userSBCode;
        retStr += ", UserProfilePicMD5 : " + m_userProfilePicMD5;
        retStr += ", UserName : " + m_userName;
        retStr += ", UserLastName : " + m_userLastName;
        retStr += ", UserGender : " + m_userGender;
        retStr += ", UserAbout : " + m_userAbout;
        retStr += ", UserDOB : " + m_userDOB;
        retStr += ", UserOwnPhoneKey : " + m_userOwnPhoneKey;
        retStr += ", UserEmail : " + m_userEmail;
        retStr += ", RelationshipMaskArray : " + m_relationshipMaskArray;
        retStr += ", UserRating : " + m_userRating;
        retStr += ", CompanyId : " + m_companyId;
        retStr += ", UserPassport : " + m_userPassport;
        retStr += ", UserCompanyName : " + m_userCompanyName;
    	retStr += "\n";
        return retStr;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<UserProfileSearchDataSt> CREATOR = new Parcelable.Creator<UserProfileSearchDataSt>() {
        public UserProfileSearchDataSt createFromParcel(Parcel in) {
            return new UserProfileSearchDataSt(in);
        }

        public UserProfileSearchDataSt[] newArray(int size) {
            return new UserProfileSearchDataSt[size];
        }
    };

    /**
     * Returns 0, declaring no special contents in the parcel.
     */
    public int describeContents() { return 0; }
    public String GetUserSBCode() {return m_userSBCode;}
    public void SetUserSBCode(String param) {m_userSBCode = param;}
    public String GetUserProfilePicMD5() {return m_userProfilePicMD5;}
    public void SetUserProfilePicMD5(String param) {m_userProfilePicMD5 = param;}
    public String GetUserName() {return m_userName;}
    public void SetUserName(String param) {m_userName = param;}
    public String GetUserLastName() {return m_userLastName;}
    public void SetUserLastName(String param) {m_userLastName = param;}
    public String GetUserGender() {return m_userGender;}
    public void SetUserGender(String param) {m_userGender = param;}
    public String GetUserAbout() {return m_userAbout;}
    public void SetUserAbout(String param) {m_userAbout = param;}
    public String GetUserDOB() {return m_userDOB;}
    public void SetUserDOB(String param) {m_userDOB = param;}
    public String GetUserOwnPhoneKey() {return m_userOwnPhoneKey;}
    public void SetUserOwnPhoneKey(String param) {m_userOwnPhoneKey = param;}
    public String GetUserEmail() {return m_userEmail;}
    public void SetUserEmail(String param) {m_userEmail = param;}
    public ArrayList<String> GetRelationshipMaskArray() {return m_relationshipMaskArray;}
    public void SetRelationshipMaskArray(ArrayList<String> param) {m_relationshipMaskArray = param;}
    public String GetUserRating() {return m_userRating;}
    public void SetUserRating(String param) {m_userRating = param;}
    /**
     * True only when the entries at index 0 and index 2 of the relationship mask both equal "1"
     * exactly. For example, ["1","0","1"] gives true and ["1","1","0"] gives false. The mask needs
     * at least three entries: a shorter list throws IndexOutOfBoundsException, and a null mask
     * throws NullPointerException.
     */
    public boolean isFriend() {
        boolean bRequestSent = m_relationshipMaskArray.get(0).equals("1");
        boolean bRequestRecv = m_relationshipMaskArray.get(2).equals("1");
        return bRequestSent && bRequestRecv;
    }
    public ArrayList<String> getTags() {
        return m_tags;
    }
    /**
     * Scans the tags for TAG_AMBASSADOR ignoring case, so "Ambassador" also matches; null tags, as
     * left by a missing buffer list or by the value constructor, give false.
     */
    public boolean isAmbassador() {
        if (m_tags == null) {
            return false;
        }
        for (String tag : m_tags) {
            if (tag.equalsIgnoreCase(TAG_AMBASSADOR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isAmbassador, but for TAG_PROMO_ACTIVATED.
     */
    public boolean hasActivatedTBPromo() {
        if (m_tags == null) {
            return false;
        }
        for (String tag : m_tags) {
            if (tag.equalsIgnoreCase(TAG_PROMO_ACTIVATED)) {
                return true;
            }
        }
        return false;
    }

    public String getCompanyId() {
        return m_companyId;
    }

    public void setCompanyId(String m_companyId) {
        this.m_companyId = m_companyId;
    }

    public String GetUserPassport() {return m_userPassport;}
    public void SetUserPassport(String param) {m_userPassport = param;}
    public String GetUserCompanyName() {return m_userCompanyName;}
    public void SetUserCompanyName(String param) {m_userCompanyName = param;}

    private String m_userSBCode;
    private String m_userProfilePicMD5;
    private String m_userName;
    private String m_userLastName;
    private String m_userGender;
    private String m_userAbout;
    private String m_userDOB;
    private String m_userOwnPhoneKey;
    private String m_userEmail;
    /**
     * Entries are compared with "1" by isFriend, which reads positions 0 and 2.
     */
    private ArrayList<String> m_relationshipMaskArray;
    private String m_userRating;
    /**
     * Null when the buffer had no tags list or when the value constructor was used; always a list
     * after reading from a Parcel.
     */
    private ArrayList<String> m_tags;
    private String m_companyId;


    private String m_userPassport;
	private String m_userCompanyName;
}
