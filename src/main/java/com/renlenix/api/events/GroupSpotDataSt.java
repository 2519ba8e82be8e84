/*
 * Holds ten string fields that describe a group spot and moves them between a CApiBufferInterface
 * buffer, an Android Parcel and a readable string. The static DeSerialize walks a named array and
 * selects each element before the buffer constructor reads it. The named-variable constructor
 * reads the same keys but brackets them with SelectJsonFromVar and EndJsonFromVar. writeToParcel
 * and the Parcel constructor share one fixed field order, because a Parcel stores values without
 * keys.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

/**
 * Instances are mutable and every field is a plain string. After buffer construction GSMode and
 * GSScope can be null, and the setters accept null too; writeToParcel and toString pass such nulls
 * through unchanged.
 */
public class GroupSpotDataSt implements Parcelable {
	private String m_gSCreatorSBCode; 
	private String m_gSDesc; 
	private String m_gSName; 
	private String m_gSSBCode; 
	private String m_gSType; 
	/**
	 * Held as one string; nothing in this class splits it into separate codes.
	 */
	private String m_sBCodeBanList; 
	private String m_creationDate; 
	private String m_profilePicMd5; 
	private String m_gsMode; 
	private String m_gsScope; 
	
	/**
	 * Reads the named array into a list, and an empty array gives an empty list. Each element is
	 * selected with SelectJsonFromArray before the buffer constructor reads it. A
	 * RenleNixException from any element propagates, and the partly built list is dropped.
	 */
	public static ArrayList<GroupSpotDataSt> DeSerialize(CApiBufferInterface a_apiBuffer, String a_nStructName) throws RenleNixException {
		a_apiBuffer.StartArray(a_nStructName);
		int nLength = a_apiBuffer.GetArrayLength();
		ArrayList<GroupSpotDataSt> RetVar = new ArrayList<GroupSpotDataSt>(nLength);
		for(int idx = 0; idx < nLength; idx++) {
			a_apiBuffer.SelectJsonFromArray();
			GroupSpotDataSt StructVar = new GroupSpotDataSt(a_apiBuffer);
			RetVar.add(StructVar);
		}
		// EndArray is reached only when every element read succeeds, so after an exception the
		// buffer is still positioned inside the array.
		a_apiBuffer.EndArray();
		return RetVar;
	};
	
	/**
	 * Every constructor logs each field through this, tagged with the class's simple name.
	 */
	protected void LogDebug(String a_strMessage){ 
		Log.d(GroupSpotDataSt.class.getSimpleName(), a_strMessage); 
	}
		
	/**
	 * Stores the ten arguments as given, with no checks; callers must still handle the declared
	 * RenleNixException.
	 */
	public GroupSpotDataSt(String a_gSCreatorSBCode, String a_gSDesc, String a_gSName, String a_gSSBCode, String a_gSType, String a_sBCodeBanList, String a_creationDate, String a_profilePicMd5, String a_gsMode, String a_gsScope) throws RenleNixException{
		m_gSCreatorSBCode = a_gSCreatorSBCode;
		m_gSDesc = a_gSDesc;
		m_gSName = a_gSName;
		m_gSSBCode = a_gSSBCode;
		m_gSType = a_gSType;
		m_sBCodeBanList = a_sBCodeBanList;
		m_creationDate = a_creationDate;
		m_profilePicMd5 = a_profilePicMd5;
		m_gsMode = a_gsMode;
		m_gsScope = a_gsScope;
	}
	
	//Deserialize constructor
	public GroupSpotDataSt(CApiBufferInterface a_apiBuffer) throws RenleNixException {
		// Reads from whatever JSON object the buffer currently has selected, so the caller must
		// select it first, as DeSerialize does per element. Key names must match the buffer
		// exactly, including the lower-case "creationDate".
		m_gSCreatorSBCode = a_apiBuffer.ReadString("GSCreatorSBCode");
		LogDebug("GSCreatorSBCode : " + m_gSCreatorSBCode); 
		m_gSDesc = a_apiBuffer.ReadString("GSDesc");
		LogDebug("GSDesc : " + m_gSDesc); 
		m_gSName = a_apiBuffer.ReadString("GSName");
		LogDebug("GSName : " + m_gSName); 
		m_gSSBCode = a_apiBuffer.ReadString("GSSBCode");
		LogDebug("GSSBCode : " + m_gSSBCode); 
		m_gSType = a_apiBuffer.ReadString("GSType");
		LogDebug("GSType : " + m_gSType); 
		m_sBCodeBanList = a_apiBuffer.ReadString("SBCodeBanList");
		LogDebug("SBCodeBanList : " + m_sBCodeBanList); 
		m_creationDate = a_apiBuffer.ReadString("creationDate");
		LogDebug("CreationDate : " + m_creationDate); 
		// GSProfilePicMD5, GSMode and GSScope are optional. A failed MD5 read falls back to an
		// empty string, while a failed GSMode or GSScope read leaves that field null. The seven
		// reads above have no catch, so if any of them fails, construction aborts with
		// RenleNixException.
		try{
		  m_profilePicMd5 = a_apiBuffer.ReadString("GSProfilePicMD5");
		}catch(RenleNixException e){
		  m_profilePicMd5 ="";
		}
		LogDebug("GSProfilePicMD5 : " + m_profilePicMd5); 
		try{
		  m_gsMode = a_apiBuffer.ReadString("GSMode");
		}catch(RenleNixException e){}
		LogDebug("GSMode : " + m_gsMode); 
		try{
		  m_gsScope = a_apiBuffer.ReadString("GSScope");
		}catch(RenleNixException e){}
		LogDebug("GSScope : " + m_gsScope); 

	}
	
	//PHPDeserialize constructor
	public GroupSpotDataSt(CApiBufferInterface                      a_apiBuffer, String a_nVarName) throws RenleNixException{
		// The selection made here is closed at the end only if all seven required reads succeed; a
		// missing required key throws before EndJsonFromVar, leaving the variable selected.
		a_apiBuffer.SelectJsonFromVar(a_nVarName);
		m_gSCreatorSBCode = a_apiBuffer.ReadString("GSCreatorSBCode");
		LogDebug("GetPhpDeserializeCode: GSCreatorSBCode : " + m_gSCreatorSBCode); 
		m_gSDesc = a_apiBuffer.ReadString("GSDesc");
		LogDebug("GetPhpDeserializeCode: GSDesc : " + m_gSDesc); 
		m_gSName = a_apiBuffer.ReadString("GSName");
		LogDebug("GetPhpDeserializeCode: GSName : " + m_gSName); 
		m_gSSBCode = a_apiBuffer.ReadString("GSSBCode");
		LogDebug("GetPhpDeserializeCode: GSSBCode : " + m_gSSBCode); 
		m_gSType = a_apiBuffer.ReadString("GSType");
		LogDebug("GetPhpDeserializeCode: GSType : " + m_gSType); 
		m_sBCodeBanList = a_apiBuffer.ReadString("SBCodeBanList");
		LogDebug("GetPhpDeserializeCode: SBCodeBanList : " + m_sBCodeBanList); 
		m_creationDate = a_apiBuffer.ReadString("creationDate");
		LogDebug("GetPhpDeserializeCode: CreationDate : " + m_creationDate); 
		// These catches are what let a missing optional key still reach EndJsonFromVar below; the
		// fallbacks match the buffer constructor.
		try{
		  m_profilePicMd5 = a_apiBuffer.ReadString("GSProfilePicMD5");
		}catch(RenleNixException e){
		  m_profilePicMd5 ="";
		}
		LogDebug("GetPhpDeserializeCode: GSProfilePicMD5 : " + m_profilePicMd5); 
		try{
		  m_gsMode = a_apiBuffer.ReadString("GSMode");
		}catch(RenleNixException e){}
		LogDebug("GSMode : " + m_gsMode); 
		try{
		  m_gsScope = a_apiBuffer.ReadString("GSScope");
		}catch(RenleNixException e){}
		LogDebug("GSScope : " + m_gsScope); 
		a_apiBuffer.EndJsonFromVar();
	}
	
	//Parcel Deserialize constructor
	public GroupSpotDataSt(Parcel                          a_apiBuffer) {
		// Reads in exactly the order writeToParcel writes. Reordering either side shifts values:
		// if GSDesc were written first, m_gSCreatorSBCode would receive the description.
		m_gSCreatorSBCode = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSCreatorSBCode : " + m_gSCreatorSBCode); 
		m_gSDesc = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSDesc : " + m_gSDesc); 
		m_gSName = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSName : " + m_gSName); 
		m_gSSBCode = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSSBCode : " + m_gSSBCode); 
		m_gSType = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSType : " + m_gSType); 
		m_sBCodeBanList = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: SBCodeBanList : " + m_sBCodeBanList); 
		m_creationDate = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: CreationDate : " + m_creationDate); 
		// Unlike the buffer paths there is no fallback here, so a null MD5 written to the Parcel
		// comes back null.
		m_profilePicMd5 = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSProfilePicMD5 : " + m_profilePicMd5); 
		m_gsMode = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSMode : " + m_gsMode); 
		m_gsScope = a_apiBuffer.readString();
		LogDebug("GetParcelDeserializeCode: GSScope : " + m_gsScope); 

	}
	
	@Override
	public int describeContents() {
		// Zero flags that the parcel holds no file descriptors, since every field is a string.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is ignored; this write order is the parcel format and must stay in step with the
		// Parcel constructor.
		dest.writeString(m_gSCreatorSBCode);
		dest.writeString(m_gSDesc);
		dest.writeString(m_gSName);
		dest.writeString(m_gSSBCode);
		dest.writeString(m_gSType);
		dest.writeString(m_sBCodeBanList);
		dest.writeString(m_creationDate);
		dest.writeString(m_profilePicMd5);
		dest.writeString(m_gsMode);
		dest.writeString(m_gsScope);
	}
	
	/**
	 * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
	 * Parcel constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<GroupSpotDataSt> CREATOR = new Parcelable.Creator<GroupSpotDataSt>() {
		public GroupSpotDataSt createFromParcel(Parcel in) {
			return new GroupSpotDataSt(in);
		}
		
		public GroupSpotDataSt[] newArray(int size) {
			return new GroupSpotDataSt[size];
		}
	};
	
	/**
	 * Builds "Label : value" pairs joined by ", " and ends with a newline; nulls print as "null".
	 * For creator code "A" and a null description it starts "GSCreatorSBCode : A, GSDesc : null,
	 * ...".
	 */
	public String toString(){
		String strStructValue = "";

		strStructValue += "GSCreatorSBCode : " + m_gSCreatorSBCode;
		strStructValue += ", GSDesc : " + m_gSDesc;
		strStructValue += ", GSName : " + m_gSName;
		strStructValue += ", GSSBCode : " + m_gSSBCode;
		strStructValue += ", GSType : " + m_gSType;
		strStructValue += ", SBCodeBanList : " + m_sBCodeBanList;
		strStructValue += ", CreationDate : " + m_creationDate;
		strStructValue += ", GSProfilePicMD5 : " + m_profilePicMd5;
		strStructValue += ", GSMode : " + m_gsMode;
		strStructValue += ", GSScope : " + m_gsScope;
		strStructValue +="\n";
		
		return strStructValue;
	}
	
	/**
	 * Accessors do no validation; a value set here is what later writeToParcel and toString calls
	 * use.
	 */
	public String GetGSCreatorSBCode() {
	  return m_gSCreatorSBCode;
	}
	public void SetGSCreatorSBCode(String a_nGSCreatorSBCode) {
	  m_gSCreatorSBCode = a_nGSCreatorSBCode;
	}
	public String GetGSDesc() {
	  return m_gSDesc;
	}
	public void SetGSDesc(String a_nGSDesc) {
	  m_gSDesc = a_nGSDesc;
	}
	public String GetGSName() {
	  return m_gSName;
	}
	public void SetGSName(String a_nGSName) {
	  m_gSName = a_nGSName;
	}
	public String GetGSSBCode() {
	  return m_gSSBCode;
	}
	public void SetGSSBCode(String a_nGSSBCode) {
	  m_gSSBCode = a_nGSSBCode;
	}
	public String GetGSType() {
	  return m_gSType;
	}
	public void SetGSType(String a_nGSType) {
	  m_gSType = a_nGSType;
	}
	public String GetSBCodeBanList() {
	  return m_sBCodeBanList;
	}
	public void SetSBCodeBanList(String a_nSBCodeBanList) {
	  m_sBCodeBanList = a_nSBCodeBanList;
	}
	public String GetCreationDate() {
	  return m_creationDate;
	}
	public void SetCreationDate(String a_nCreationDate) {
	  m_creationDate = a_nCreationDate;
	}
	public String GetProfilePicMd5() {
	  return m_profilePicMd5;
	}
	public void SetProfilePicMd5(String a_nProfilePicMd5) {
	  m_profilePicMd5 = a_nProfilePicMd5;
	}
	public String GetGSMode() {
	  return m_gsMode;
	}
	public void SetGSMode(String a_nGSMode) {
	  m_gsMode = a_nGSMode;
	}
	/**
	 * May return null when GSScope could not be read from the buffer.
	 */
	public String GetGSScope() {
	  return m_gsScope;
	}
	public void SetGSScope(String a_nGSScope) {
	  m_gsScope = a_nGSScope;
	}
}
