/*
 * Holds a full user profile as thirteen string fields plus an optional tag list, all read and
 * written through Get/Set accessors. A profile can be built from explicit values, from the current
 * JSON object of a CApiBufferInterface, from a nested object chosen by key, or from an Android
 * Parcel. DeSerialize walks a named array in the buffer, selects each element and builds one
 * profile from it. Parcel writing and reading use one fixed field order that must match. Every
 * constructor calls the ProfilesSt constructor and then sets m_typeId to 5.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class UserFullProfileDataSt extends ProfilesSt implements Parcelable, UserProfileTags  {
	
	//Static Methods
	public static ArrayList<UserFullProfileDataSt> DeSerialize(CApiBufferInterface buffer,String strVarName) throws RenleNixException {
		// StartArray must come before GetArrayLength so that the length belongs to the named
		// array; EndArray after the loop closes that scope again.
		buffer.StartArray(strVarName);
		int intCount = buffer.GetArrayLength();
		// The list is presized to the element count. A count of 0 skips the loop and returns an
		// empty list.
		ArrayList<UserFullProfileDataSt> retVar = new 	ArrayList<UserFullProfileDataSt>(intCount);
		for (int intI = 0; intI < intCount; intI++) {
			// Each call moves the buffer onto the next array element, so the constructor below
			// reads its keys from that element. For example, an array of 3 objects gives 3 selects
			// and a list of 3 profiles in array order.
			buffer.SelectJsonFromArray();
			// If a required key is missing in any element, the RenleNixException leaves
			// DeSerialize and no list is returned.
			UserFullProfileDataSt structVar = new UserFullProfileDataSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}

	protected void LogDebug(String message) {
		// The log tag is the simple class name, "UserFullProfileDataSt".
		Log.d(UserFullProfileDataSt.class.getSimpleName(), message);
	}

	//Constructors

    public UserFullProfileDataSt(String in_userSBCode, String in_userProfilePicMD5, String in_userName, String in_userLastName, String in_userGender,
            String in_userAbout, String in_userDOB, String in_userOwnPhoneKey, String in_userEmail, String in_userRating, String in_companyId, String in_userPassport, String in_userCompanyName) throws RenleNixException {
      // Tags cannot be passed here, so m_tags stays null for profiles built from explicit values.
      super();

      m_typeId = 5;
        m_userSBCode = in_userSBCode;
        m_userProfilePicMD5 = in_userProfilePicMD5;
        m_userName = in_userName;
        m_userLastName = in_userLastName;
        m_userGender = in_userGender;
        m_userAbout = in_userAbout;
        m_userDOB = in_userDOB;
        m_userOwnPhoneKey = in_userOwnPhoneKey;
        m_userEmail = in_userEmail;
        m_userRating = in_userRating;
        m_companyId = in_companyId;
        m_userPassport = in_userPassport;
        m_userCompanyName = in_userCompanyName;

    }
	public UserFullProfileDataSt(CApiBufferInterface buffer) throws RenleNixException {
      super();

      m_typeId = 5;
        // The first nine keys are required: a RenleNixException from any of these reads leaves the
        // constructor with no profile built.
        m_userSBCode = buffer.ReadString("userSBCode");
        m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
        m_userName = buffer.ReadString("userName");
        m_userLastName = buffer.ReadString("userLastName");
        m_userGender = buffer.ReadString("userGender");
        m_userAbout = buffer.ReadString("userAbout");
        m_userDOB = buffer.ReadString("userDOB");
        m_userOwnPhoneKey = buffer.ReadString("userOwnPhoneKey");
        m_userEmail = buffer.ReadString("userEmail");

        // userRating is optional. When it is missing, the empty catch leaves m_userRating at its
        // default null.
        try {
        	m_userRating = buffer.ReadString("userRating");
        } catch (RenleNixException ex) {
        }
        
        try {
    		// A missing or unreadable "tags" entry is treated as absent, so m_tags is null rather
    		// than an empty list.
    		m_tags =  buffer.ReadStringList("tags");
    	}
    	catch (RenleNixException ex) {
         m_tags = null;  
        }
        
        try {
        	// The JSON key is "userCompanyId", although the field and its accessors use the name
        	// companyId.
        	m_companyId = buffer.ReadString("userCompanyId");
        } catch (RenleNixException ex) {
        	m_companyId = null;
        }
        
        try {
        	m_userPassport = buffer.ReadString("userPassport");
        } catch (RenleNixException ex) {
        	m_userPassport = null;
        }
        
        try{
        	m_userCompanyName = buffer.ReadString("userCompanyName");
        } catch (RenleNixException ex) {
        	m_userCompanyName = null;
        }

	
	}
	
	public UserFullProfileDataSt(CApiBufferInterface buffer ,String key) throws RenleNixException {
		   super();

		   m_typeId = 5;
		   // SelectJsonFromVar narrows reads to the object stored under key. The keys below are
		   // then looked up inside it, with the same required and optional rules as the
		   // constructor above.
		   buffer.SelectJsonFromVar(key);
        m_userSBCode = buffer.ReadString("userSBCode");
        m_userProfilePicMD5 = buffer.ReadString("userProfilePicMD5");
        m_userName = buffer.ReadString("userName");
        m_userLastName = buffer.ReadString("userLastName");
        m_userGender = buffer.ReadString("userGender");
        m_userAbout = buffer.ReadString("userAbout");
        m_userDOB = buffer.ReadString("userDOB");
        m_userOwnPhoneKey = buffer.ReadString("userOwnPhoneKey");
        m_userEmail = buffer.ReadString("userEmail");

        try {
        	m_userRating = buffer.ReadString("userRating");
        } catch (RenleNixException ex) {
        }
        
        // When "tags" is missing, the empty catch leaves m_tags at its default null.
        try {
    		m_tags =  buffer.ReadStringList("tags");
    	}
    	catch (RenleNixException ex) {
        }
        
        try {
        	m_companyId = buffer.ReadString("userCompanyId");
        } catch (RenleNixException ex) {
        	m_companyId = null;
        }
        
        try {
        	m_userPassport = buffer.ReadString("userPassport");
        } catch (RenleNixException ex) {
        	m_userPassport = null;
        }
        
        try{
        	m_userCompanyName = buffer.ReadString("userCompanyName");
        } catch (RenleNixException ex) {
        	m_userCompanyName = null;
        }

	        // This returns the buffer from the nested object selected above to the enclosing
	        // scope.
	        buffer.EndJsonFromVar();

  	}
	
	/**
	 * Android looks up this CREATOR field to rebuild profiles from a Parcel. createFromParcel
	 * hands the work to the Parcel constructor.
	 */
	public static final Parcelable.Creator<UserFullProfileDataSt> CREATOR = new Parcelable.Creator<UserFullProfileDataSt>() {
		public UserFullProfileDataSt createFromParcel(Parcel in) {
			return new UserFullProfileDataSt(in); 
			}
		public UserFullProfileDataSt[] newArray(int size) {
			return new UserFullProfileDataSt[size];
			}
	   };

   /**
    * Fields are read in exactly the order writeToParcel writes them. Moving or adding a field on
    * one side only would shift every later value into the wrong field.
    */
   public UserFullProfileDataSt(Parcel buffer) {
      super();

      m_typeId = 5;
        m_userSBCode = buffer.readString();
        m_userProfilePicMD5 = buffer.readString();
        m_userName = buffer.readString();
        m_userLastName = buffer.readString();
        m_userGender = buffer.readString();
        m_userAbout = buffer.readString();
        m_userDOB = buffer.readString();
        m_userOwnPhoneKey = buffer.readString();
        m_userEmail = buffer.readString();
        // readString gives back null when null was written, so optional fields that were absent
        // stay null after the round trip.
        m_userRating = buffer.readString();       
        m_companyId = buffer.readString();      
        m_userPassport = buffer.readString();
        m_userCompanyName = buffer.readString();

	
	}

	/**
	 * Only the thirteen string fields are written, in the order the Parcel constructor reads them.
	 * m_tags is not written, so a profile rebuilt from a Parcel has null tags.
	 */
	public void writeToParcel(Parcel buffer, int flags) {
        buffer.writeString(m_userSBCode);
        buffer.writeString(m_userProfilePicMD5);
        buffer.writeString(m_userName);
        buffer.writeString(m_userLastName);
        buffer.writeString(m_userGender);
        buffer.writeString(m_userAbout);
        buffer.writeString(m_userDOB);
        buffer.writeString(m_userOwnPhoneKey);
        buffer.writeString(m_userEmail);
        buffer.writeString(m_userRating);
        buffer.writeString(m_companyId);
        buffer.writeString(m_userPassport);
        buffer.writeString(m_userCompanyName);
	}

	/**
	 * The text is built by concatenation. Null fields print as "null", tags print through
	 * ArrayList's own list form, and the result ends with a newline.
	 */
	public String toString() {
		String result = new String("");
           result = result + "UserSBCode : " + m_userSBCode;
           result = result + ", UserProfilePicMD5 : " + m_userProfilePicMD5;
           result = result + ", UserName : " + m_userName;
           result = result + ", UserLastName : " + m_userLastName;
           result = result + ", UserGender : " + m_userGender;
           result = result + ", UserAbout : " + m_userAbout;
           result = result + ", UserDOB : " + m_userDOB;
           result = result + ", UserOwnPhoneKey : " + m_userOwnPhoneKey;
           result = result + ", UserEmail : " + m_userEmail;
           result = result + ", UserRating : " + m_userRating;
           result = result + ", Tags : " + m_tags ;
           result = result + ", CompanyId : " + m_companyId;
           result = result + ", UserPassport : " + m_userPassport;
           result = result + ", UserCompanyName : " + m_userCompanyName;
           result = result + "\n";
		return result;
	}

	public int describeContents() {
		// Zero means the parcelled content contains no file descriptors.
		return 0;
	}

	//Functions  

	public String GetUserSBCode() {
		return m_userSBCode;
	}
	public  void SetUserSBCode(String userSBCode) {
		m_userSBCode = userSBCode;
	}
	public String GetUserProfilePicMD5() {
		return m_userProfilePicMD5;
	}
	public  void SetUserProfilePicMD5(String userProfilePicMD5) {
		m_userProfilePicMD5 = userProfilePicMD5;
	}
	public String GetUserName() {
		return m_userName;
	}
	public  void SetUserName(String userName) {
		m_userName = userName;
	}
	public String GetUserLastName() {
		return m_userLastName;
	}
	public  void SetUserLastName(String userLastName) {
		m_userLastName = userLastName;
	}
	public String GetUserGender() {
		return m_userGender;
	}
	public  void SetUserGender(String userGender) {
		m_userGender = userGender;
	}
	public String GetUserAbout() {
		return m_userAbout;
	}
	public  void SetUserAbout(String userAbout) {
		m_userAbout = userAbout;
	}
	public String GetUserDOB() {
		return m_userDOB;
	}
	public  void SetUserDOB(String userDOB) {
		m_userDOB = userDOB;
	}
	public String GetUserOwnPhoneKey() {
		return m_userOwnPhoneKey;
	}
	public  void SetUserOwnPhoneKey(String userOwnPhoneKey) {
		m_userOwnPhoneKey = userOwnPhoneKey;
	}
	public String GetUserEmail() {
		return m_userEmail;
	}
	public  void SetUserEmail(String userEmail) {
		m_userEmail = userEmail;
	}
	public String GetUserRating() {
		return m_userRating;
	}
	public  void SetUserRating(String userRating) {
		m_userRating = userRating;
	}
	
    /**
     * The stored list itself is returned, so changes made by the caller show up in this profile.
     * The result is null when no tags were read.
     */
    public ArrayList<String> getTags() {
    	return m_tags;
    }

    public String getCompanyId() {
		return m_companyId;
	}

	public void setCompanyId(String companyId) {
		this.m_companyId = companyId;
	}

	public String GetUserPassport() {
		return m_userPassport;
	}
	public  void SetUserPassport(String userPassport) {
		m_userPassport = userPassport;
	}
	
	public String GetUserCompanyName() {
		return m_userCompanyName;
	}
	public  void SetUserCompanyName(String userCompanyName) {
		m_userCompanyName = userCompanyName;
	}

    /**
     * m_tags is set only by the buffer constructors, and only when "tags" can be read.
     */
    private ArrayList<String> 	m_tags;
	private String m_userSBCode;
	private String m_userProfilePicMD5;
	private String m_userName;
	private String m_userLastName;
	private String m_userGender;
	private String m_userAbout;
	private String m_userDOB;
	private String m_userOwnPhoneKey;
	private String m_userEmail;
	private String m_userRating;
	private String m_companyId;
	private String m_userPassport;
	private String m_userCompanyName;


}
