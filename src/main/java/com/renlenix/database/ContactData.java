/*
 * Holds one contact's profile: code, names, gender, rating, picture MD5, friend flag and company
 * fields. It can be built from a database cursor by fixed column index, from explicit values or
 * from a Parcel. It is updated in place from server profile structures. The checkAndUpdate methods
 * report whether anything changed, so callers can decide whether to save. A contact type of 1
 * means friend in every place it is read.
 */
package com.renlenix.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.UserFullProfileDataSt;
import com.renlenix.api.events.UserProfileSearchDataSt;

public class ContactData implements Parcelable {

	private String sbcode = "";
	private String name = "";
	private String lastName = "";
	private String gender = "";
	/**
	 * Boxed, so it can hold null, but writeToParcel unboxes it; it must be non-null before
	 * parceling.
	 */
	private Double rating = 0.0;
	private String profilePicMd5 = "";
	private boolean bIsFriend = false;
	private String mCompanyName = "";
	private String mCompanyId = "";
	private String mCompanyVisualId = "";

	/**
	 * Reads columns by position (1 name, 2 last name, 3 code, 4 gender, 5 type, 6 picture MD5, 9
	 * rating, 11 to 13 company), so the query's column order must match. Only the picture MD5 is
	 * turned from null into "".
	 */
	public ContactData(Cursor cursor) {
		sbcode = cursor.getString(3);
		gender = cursor.getString(4);
		name = cursor.getString(1);
		lastName = cursor.getString(2);
		rating = cursor.getDouble(9);
		profilePicMd5 = cursor.getString(6);

		mCompanyName = cursor.getString(11);
		mCompanyId = cursor.getString(12);
		mCompanyVisualId = cursor.getString(13);

		if (profilePicMd5 == null)
			profilePicMd5 = "";

		int contactType = cursor.getInt(5);
		if (contactType == 1)
			bIsFriend = true;
		else
			bIsFriend = false;
	}
	
	/**
	 * Values are kept as passed, with no null-to-empty conversion.
	 */
	public ContactData(String userSBCode, String userName, String userLastName, String userGender,
			int contactType, String userProfilePicMd5, Double userRating, String companyName, String companyId, String companyVisualId)
	{
		
		sbcode = userSBCode;
		name = userName;
		lastName = userLastName;
		gender = userGender;

		profilePicMd5 = userProfilePicMd5;
		rating = userRating;
		if (contactType == 1)
			bIsFriend = true;
		else
			bIsFriend = false;

		mCompanyName = companyName;
		mCompanyId = companyId;
		mCompanyVisualId = companyVisualId;
	}
	
	
	/**
	 * Reads in writeToParcel's order; the friend flag comes back from the int 1 or 0.
	 */
	public ContactData(Parcel in)
	{
		sbcode = in.readString();
		
		name = in.readString();
		lastName = in.readString();
		
		gender = in.readString();
		
		rating = in.readDouble();
		
		profilePicMd5 = in.readString();
		
		int isFriend = in.readInt(); 
		
		if (isFriend == 1) 
			bIsFriend = true;
		else
			bIsFriend = false;

		mCompanyName = in.readString();
		mCompanyId = in.readString();
		mCompanyVisualId = in.readString();
	}
	

	/**
	 * Always adds a space: an app contact with empty last name "Chat" gives "Chat ".
	 */
	public String getFullName()
	{
		return name + " " + lastName;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getLastName()
	{
		return lastName;
	}
	
	public String getGender()
	{
		return gender;
	}
	
	public Double getRating()
	{
		return rating;
	}
	
	public String getPicMd5()
	{
		return profilePicMd5;
	}
	
	public boolean isFriend()
	{
		return bIsFriend;
	}

	public String getCompanyName() { return mCompanyName; }

	public String getCompanyId() { return mCompanyId; }

	public String getCompanyVisualId()	{ return mCompanyVisualId; }

	/**
	 * Replaces and returns true when the stored MD5 is empty or different; stored "" and new ""
	 * still returns true. The stored value must be non-null.
	 */
	public boolean checkAndUpdateProfilePicMd5(String newProfilePicMd5)
	{
		if (profilePicMd5.length() == 0 || !profilePicMd5.equals(newProfilePicMd5))
		{
			profilePicMd5 = newProfilePicMd5;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Names and gender are compared with the stored value's equals, so those must be non-null, and
	 * new values replace them even when null. A rating that fails to parse, including null, is
	 * skipped and not counted as a change. Company fields change only for non-null input, so null
	 * never clears them.
	 */
	public boolean checkAndUpdateContactData(String userName, String userLastName, String userGender, String strRating, String companyName, String companyId, String companyVisualId)
	{
		boolean bModified = false;
		
		if (!name.equals(userName))
		{
			bModified = true;
			name = userName;
		}
		
		if (!lastName.equals(userLastName))
		{
			bModified = true;
			lastName = userLastName;
		}
		
		if (!gender.equals(userGender))
		{
			bModified = true;
			gender = userGender;
		}
		
		try {
			Double tempRating = Double.valueOf(strRating);
			// Compares numeric values: stored 4.0 and "4" parse equal, so no change is reported.
			if (!tempRating.equals(rating))
			{
				bModified = true;
				rating = tempRating;
			}
		}
		catch (Exception e)
		{
			//do nothing...
		}

		if (companyName != null && (mCompanyName == null || !companyName.equals(mCompanyName))) {
			bModified = true;
			mCompanyName = companyName;
		}

		if (companyId != null && (mCompanyId == null || !companyId.equals(mCompanyId))) {
			bModified = true;
			mCompanyId = companyId;
		}

		if (companyVisualId != null && (mCompanyVisualId == null || !companyVisualId.equals(mCompanyVisualId))) {
			bModified = true;
			mCompanyVisualId = companyVisualId;
		}

		return bModified;
	}
	
	public boolean checkAndUpdateContactData(String userName, String userLastName, String userGender, String strRating, boolean friend, String companyName, String companyId, String companyVisualId)
	{
		boolean bModified = false;
		
		// Runs the field update first, then adds the friend flag; true if either changed.
		if (checkAndUpdateContactData(userName, userLastName, userGender, strRating, companyName, companyId, companyVisualId))
			bModified = true;
		
		if (bIsFriend != friend)
		{
			bModified = true;
			bIsFriend = friend;
		}
		
		return bModified;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sbcode);
		dest.writeString(name);
		dest.writeString(lastName);
		dest.writeString(gender);
		dest.writeDouble(rating);
		dest.writeString(profilePicMd5);
		
		// Written as 1 or 0 to match the int read back in the parcel constructor.
		if (bIsFriend)
			dest.writeInt(1);
		else
			dest.writeInt(0);

		dest.writeString(mCompanyName);
		dest.writeString(mCompanyId);
		dest.writeString(mCompanyVisualId);
	}
	
	public static final Parcelable.Creator<ContactData> CREATOR
		= new Parcelable.Creator<ContactData>() {
		
		@Override
		public ContactData createFromParcel(Parcel in) {
			return new ContactData(in);
		}

		@Override
		public ContactData[] newArray(int size) {
			return new ContactData[size];
		}
	};

	public void setRating(double curRating)
	{
		this.rating = curRating;
	}
	
	public void setProfilePicMd5(String newProfilePicMd5)
	{
		this.profilePicMd5 = newProfilePicMd5;
	}

	/**
	 * Rating is compared null-safely, but the stored name, last name and gender must be non-null.
	 */
	public boolean isEqual(String userName, String userLastName,
			String userGender, Double userRating) {
		
		return (this.name.equals(userName) && 
				this.lastName.equals(userLastName) &&
				this.gender.equals(userGender) &&
				(this.rating == null ? userRating == null : this.rating.equals(userRating)));
	}

	public void setFriends(int contactType)
	{
		this.bIsFriend = (contactType == 1) ? true : false;
	}

	public String getSBCode() {

		return sbcode;
	}

	/**
	 * Turns the contact into an application entry: last name emptied, gender set to "A", rating
	 * kept if parsing fails, company fields untouched.
	 */
	public void updateWithAppData(ApplicationDataSt appData)
	{
		name = appData.GetAppName();
		lastName = "";
		gender = "A";
		try {
			rating = Double.valueOf(appData.GetAppRating());
		}
		catch (Exception e)
		{
			//do nothing...
		}
		profilePicMd5 = appData.GetAppProfilePicMD5();
	}

	/**
	 * Company visual id is not touched here; a rating that fails to parse keeps the old one.
	 */
	public void updateWithUserData(UserProfileSearchDataSt userData) {
		name = userData.GetUserName();
		lastName = userData.GetUserLastName();
		gender = userData.GetUserGender();
		try {
			rating = Double.valueOf(userData.GetUserRating());
		}
		catch (Exception e)
		{
			//do nothing...
		}
		profilePicMd5 = userData.GetUserProfilePicMD5();
		mCompanyName = userData.GetUserCompanyName();
		mCompanyId = userData.getCompanyId();
	}

	/**
	 * Same copy as the search-data overload, taken from the full profile structure.
	 */
	public void updateWithUserData(UserFullProfileDataSt userData) {
		name = userData.GetUserName();
		lastName = userData.GetUserLastName();
		gender = userData.GetUserGender();
		try {
			rating = Double.valueOf(userData.GetUserRating());
		}
		catch (Exception e)
		{
			//do nothing...
		}
		profilePicMd5 = userData.GetUserProfilePicMD5();
		mCompanyName = userData.GetUserCompanyName();
		mCompanyId = userData.getCompanyId();
	}
	
}
