/*
 * Holds the display data of a group or spot, built from a cursor row at fixed column indexes, from
 * explicit values, or from a Parcel. writeToParcel and the Parcel constructor handle the same
 * seven fields in the same order, with the favorite flag stored as an int 1 or 0, so any change to
 * one must be mirrored in the other. The type "G" or "S" separates groups from spots, and the
 * update methods overwrite the fields from server data structures.
 */
package com.renlenix.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.api.events.GroupFullDataSt;
import com.renlenix.api.events.SpotFullDataSt;

public class GroupSpotData implements Parcelable {
	private String name = "";
	private String profilePicMd5 = "";
	private String gsType = "";
	private String creatorSBCode = "";
	private boolean bIsFavorite = false;
	private String gsMode;
	private String gsScope;
	
	/**
	 * Reads fixed column positions from the current row, so the cursor must already sit on a row;
	 * the favorite flag is true only when column 7 holds 1.
	 */
	public GroupSpotData(Cursor c){
		this.name 	= c.getString(3);
		this.gsType = c.getString(5);
		this.profilePicMd5 = c.getString(8);
		this.bIsFavorite = (c.getInt(7) == 1);		
		this.creatorSBCode = c.getString(2);
		this.gsMode = c.getString(9);
		this.gsScope = c.getString(10);
	}
	
	public GroupSpotData(String name, String type, String md5, boolean bIsFavorite, String creatorSBCode, String gsMode, String gsScope){
		this.name 	= name;
		this.gsType = type;
		this.profilePicMd5 = md5;
		this.bIsFavorite = bIsFavorite;
		this.creatorSBCode = creatorSBCode;
		this.gsMode = gsMode;
		this.gsScope = gsScope;
	}
	
	/**
	 * Must read in exactly writeToParcel's order: name, md5, type, creator, favorite int, mode,
	 * scope.
	 */
	public GroupSpotData(Parcel in){
		this.name 	= in.readString();
		this.profilePicMd5 = in.readString();
		this.gsType = in.readString();
		this.creatorSBCode = in.readString();
		this.bIsFavorite = (in.readInt() == 1);		
		this.gsMode = in.readString();
		this.gsScope = in.readString();
	}
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(profilePicMd5);
		dest.writeString(gsType);
		dest.writeString(creatorSBCode);
		dest.writeInt(bIsFavorite ? 1 : 0);
		dest.writeString(gsMode);
		dest.writeString(gsScope);
	}
	
	/**
	 * Lets Android rebuild instances through the Parcel constructor, as the Parcelable contract
	 * requires.
	 */
	public static final Parcelable.Creator<GroupSpotData> CREATOR
	= new Parcelable.Creator<GroupSpotData>() {
		
		@Override
		public GroupSpotData createFromParcel(Parcel in) {
			return new GroupSpotData(in);
		}
		
		@Override
		public GroupSpotData[] newArray(int size) {
			return new GroupSpotData[size];
		}
	};
	
	
	
	public String getName(){
		return name;
	}
	
	public String getPicMd5(){
		return profilePicMd5;
	}
	
	public boolean isFavorite(){
		return bIsFavorite;
	}
	
	public String getType(){
		return gsType;
	}
	
	public String getCreatorSBCode(){
		return creatorSBCode;
	}
	
	public String getGSMode(){
		return gsMode;
	}
	
	public void setGSMode(String mode){
		gsMode = mode;
	}
	
	
	public String getGsScope() {
		return gsScope;
	}

	public void setGsScope(String gsScope) {
		this.gsScope = gsScope;
	}

	/**
	 * Stores newMd5 and returns true when the stored value is empty or different; for example, ""
	 * with "abc" returns true, and "abc" with "abc" returns false.
	 */
	public boolean checkAndUpdateProfilePicMd5(String newMd5){
		boolean r = false; 
		if (profilePicMd5.length() == 0 || profilePicMd5.equals(newMd5) == false){
			r = true;
			profilePicMd5 = newMd5;
		}
		return r;
	}
	
	public void setProfilePicMd5(String newMd5){
		profilePicMd5 = newMd5;
	}
	
	/**
	 * Requires an exact "G"; any other type makes both isGroup and isSpot false.
	 */
	public boolean isGroup(){
		return gsType.equals("G");
	}
	
	public boolean isSpot(){
		return gsType.equals("S");
	}
	
	public boolean isGroupSpotCreator(String myUserSBCode){
		return (creatorSBCode.equals(myUserSBCode));
	}
	
	public void setFavorite(boolean isFav){
		bIsFavorite = isFav;
	}
	
	/**
	 * Compares against the static OwnSBCode, while isGroupSpotCreator takes the code to compare as
	 * an argument.
	 */
	public boolean isOwn(){
		return RenleNixDataBaseApi.OwnSBCode.equals(creatorSBCode);
	}
	
	/**
	 * True only when the mode is exactly "1"; a null mode gives false.
	 */
	public boolean isDistributionList(){
		return "1".equals(gsMode);
	}
	
	/**
	 * Leaves gsMode, gsScope and the favorite flag unchanged, whereas updateWithGroupData also
	 * refreshes mode and scope.
	 */
	public void updateWithSpotData(SpotFullDataSt groupFullData){
		name = groupFullData.GetGSName();
		profilePicMd5 = groupFullData.GetGSProfilePicMD5();
		gsType = "S";
		creatorSBCode = groupFullData.GetGSCreatorSBCode();
	}
	
	public void updateWithGroupData(GroupFullDataSt groupFullData){
		name = groupFullData.GetGSName();
		profilePicMd5 = groupFullData.GetGSProfilePicMD5();
		gsType = "G";
		creatorSBCode = groupFullData.GetGSCreatorSBCode();
		gsMode = groupFullData.GetGSMode();
		gsScope = groupFullData.GetGSScope();
	}
	
}
