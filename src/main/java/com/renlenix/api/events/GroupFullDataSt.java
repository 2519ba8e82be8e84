/*
 * Holds the full record of one group as a ProfilesSt subtype whose every constructor sets the
 * inherited m_typeId to 6, and converts it between CApiBufferInterface objects and Android
 * Parcels. DeSerialize reads a named array element by element through the single-argument buffer
 * constructor. The keyed constructor selects one nested object, reads the same keys and closes it
 * with EndJsonFromVar. Most keys are required and a failed read propagates, but GSRating, GSScope
 * and GSMode are optional, with GSMode falling back to "0". writeToParcel and the Parcel
 * constructor share one fixed field order, with the boolean carried as a byte.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class GroupFullDataSt extends ProfilesSt implements Parcelable {
	
	private String m_gSCreatorSBCode;
	private String m_gSDesc;
	private String m_gSName;
	private String m_gSSBCode;
	private String m_gSType;
	private String m_sBCodeBanList;
	private String m_creationDate;
	private String m_gSCreatorName;
	/**
	 * The only non-String field: it comes from ReadBool in buffers and travels as a single byte in
	 * Parcels.
	 */
	private boolean m_alreadyFollowing;
	/**
	 * Left null when a buffer read of GSRating throws, because that exception is swallowed;
	 * m_gSScope behaves the same way.
	 */
	private String m_gSRating;
	private String m_gSProfilePicMD5;
	private String m_gSProfilePicMD5_XL;
	/**
	 * Both buffer constructors set this to "0" when reading GSMode throws, so it is assigned on
	 * both outcomes of the read.
	 */
	private String m_gSMode;
	private String m_gSScope;

	/**
	 * Uses the same array protocol as GeneralSettingSt.DeSerialize: StartArray, one
	 * SelectJsonFromArray before each element is read, then EndArray. For a length of 3, three
	 * objects are built in array order. A required key that fails in any element throws before
	 * EndArray runs.
	 */
	static public ArrayList<GroupFullDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName)throws RenleNixException{
		buffer.StartArray(strVarName);
		int length = buffer.GetArrayLength();
		ArrayList<GroupFullDataSt> retVar = new ArrayList<GroupFullDataSt>(length);
		for (int idx = 0; idx < length; idx++) {
			buffer.SelectJsonFromArray();
			GroupFullDataSt structVar = new GroupFullDataSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}
		
	protected void LogDebug(String message) {
		Log.d(GroupFullDataSt.class.getSimpleName(), message);
	}

	/**
	 * Stores the values as given, with no null or format checks.
	 */
	public GroupFullDataSt(final String    GSCreatorSBCode, final String    GSDesc, final String    GSName, final String    GSSBCode, final String    GSType, final String    SBCodeBanList, final String    CreationDate, final String    GSCreatorName, final boolean    AlreadyFollowing, final String    GSRating, final String    GSProfilePicMD5, final String    GSProfilePicMD5_XL, final String    GSMode, final String    GSScope) throws RenleNixException {
		m_typeId = 6;
		m_gSCreatorSBCode = GSCreatorSBCode;
		m_gSDesc = GSDesc;
		m_gSName = GSName;
		m_gSSBCode = GSSBCode;
		m_gSType = GSType;
		m_sBCodeBanList = SBCodeBanList;
		m_creationDate = CreationDate;
		m_gSCreatorName = GSCreatorName;
		m_alreadyFollowing = AlreadyFollowing;
		m_gSRating = GSRating;
		m_gSProfilePicMD5 = GSProfilePicMD5;
		m_gSProfilePicMD5_XL = GSProfilePicMD5_XL;
		m_gSMode = GSMode;
		m_gSScope = GSScope;
	}	

	/**
	 * Reads from the currently selected buffer object in field declaration order. A
	 * RenleNixException from any required key aborts construction.
	 */
	public GroupFullDataSt(CApiBufferInterface buffer) throws RenleNixException {
		m_typeId = 6;
		m_gSCreatorSBCode = buffer.ReadString("GSCreatorSBCode");
		LogDebug("GSCreatorSBCode : " +m_gSCreatorSBCode);

		m_gSDesc = buffer.ReadString("GSDesc");
		LogDebug("GSDesc : " +m_gSDesc);

		m_gSName = buffer.ReadString("GSName");
		LogDebug("GSName : " +m_gSName);

		m_gSSBCode = buffer.ReadString("GSSBCode");
		LogDebug("GSSBCode : " +m_gSSBCode);

		m_gSType = buffer.ReadString("GSType");
		LogDebug("GSType : " +m_gSType);

		m_sBCodeBanList = buffer.ReadString("SBCodeBanList");
		LogDebug("SBCodeBanList : " +m_sBCodeBanList);

		m_creationDate = buffer.ReadString("creationDate");
		LogDebug("CreationDate : " +m_creationDate);

		m_gSCreatorName = buffer.ReadString("GSCreatorName");
		LogDebug("GSCreatorName : " +m_gSCreatorName);

		m_alreadyFollowing = buffer.ReadBool("alreadyFollowing");
		LogDebug("AlreadyFollowing : " +m_alreadyFollowing);

		// A failed GSRating read is ignored and m_gSRating stays null; string concatenation then
		// logs it as "null".
		try{m_gSRating = buffer.ReadString("GSRating");}catch(RenleNixException e){}
		LogDebug("GSRating : " +m_gSRating);

		m_gSProfilePicMD5 = buffer.ReadString("GSProfilePicMD5");
		LogDebug("GSProfilePicMD5 : " +m_gSProfilePicMD5);

		m_gSProfilePicMD5_XL = buffer.ReadString("GSProfilePicMD5_XL");
		LogDebug("GSProfilePicMD5_XL : " +m_gSProfilePicMD5_XL);

		// Unlike GSRating and GSScope, a failed GSMode read is replaced by "0" rather than left
		// null.
		try{m_gSMode = buffer.ReadString("GSMode");}catch(RenleNixException e){m_gSMode="0";}
		LogDebug("GSMode : " +m_gSMode);

		// GSScope is optional in the same way as GSRating and stays null when its read throws.
		try{m_gSScope = buffer.ReadString("GSScope");}catch(RenleNixException e){}
		LogDebug("GSScope : " +m_gSScope);

	}

	/**
	 * Selects the object stored under key and reads the same keys with the same optional handling
	 * as the single-argument constructor, then releases it with EndJsonFromVar. If a required read
	 * throws, EndJsonFromVar is not reached.
	 */
	public GroupFullDataSt(CApiBufferInterface buffer, String key) throws RenleNixException {
		m_typeId = 6;
		buffer.SelectJsonFromVar(key);
		m_gSCreatorSBCode = buffer.ReadString("GSCreatorSBCode");
		LogDebug("GetPhpDeserializeCode: GSCreatorSBCode : " +m_gSCreatorSBCode);

		m_gSDesc = buffer.ReadString("GSDesc");
		LogDebug("GetPhpDeserializeCode: GSDesc : " +m_gSDesc);

		m_gSName = buffer.ReadString("GSName");
		LogDebug("GetPhpDeserializeCode: GSName : " +m_gSName);

		m_gSSBCode = buffer.ReadString("GSSBCode");
		LogDebug("GetPhpDeserializeCode: GSSBCode : " +m_gSSBCode);

		m_gSType = buffer.ReadString("GSType");
		LogDebug("GetPhpDeserializeCode: GSType : " +m_gSType);

		m_sBCodeBanList = buffer.ReadString("SBCodeBanList");
		LogDebug("GetPhpDeserializeCode: SBCodeBanList : " +m_sBCodeBanList);

		m_creationDate = buffer.ReadString("creationDate");
		LogDebug("GetPhpDeserializeCode: CreationDate : " +m_creationDate);

		m_gSCreatorName = buffer.ReadString("GSCreatorName");
		LogDebug("GetPhpDeserializeCode: GSCreatorName : " +m_gSCreatorName);

		m_alreadyFollowing = buffer.ReadBool("alreadyFollowing");
		LogDebug("GetPhpDeserializeCode: AlreadyFollowing : " +m_alreadyFollowing);

		try{m_gSRating = buffer.ReadString("GSRating");}catch(RenleNixException e){}
		LogDebug("GetPhpDeserializeCode: GSRating : " +m_gSRating);

		m_gSProfilePicMD5 = buffer.ReadString("GSProfilePicMD5");
		LogDebug("GetPhpDeserializeCode: GSProfilePicMD5 : " +m_gSProfilePicMD5);

		m_gSProfilePicMD5_XL = buffer.ReadString("GSProfilePicMD5_XL");
		LogDebug("GetPhpDeserializeCode: GSProfilePicMD5_XL : " +m_gSProfilePicMD5_XL);

		try{m_gSMode = buffer.ReadString("GSMode");}catch(RenleNixException e){m_gSMode="0";}
		LogDebug("GSMode : " +m_gSMode);

		try{m_gSScope = buffer.ReadString("GSScope");}catch(RenleNixException e){}
		LogDebug("GSScope : " +m_gSScope);

		buffer.EndJsonFromVar();
	}

	/**
	 * Rebuilds from a Parcel in exactly the order writeToParcel writes. m_typeId is not in the
	 * parcel and is restored by the fixed assignment instead.
	 */
	public GroupFullDataSt(Parcel buffer) {
		m_typeId = 6;
		m_gSCreatorSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSCreatorSBCode : " +m_gSCreatorSBCode);

		m_gSDesc = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSDesc : " +m_gSDesc);

		m_gSName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSName : " +m_gSName);

		m_gSSBCode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSSBCode : " +m_gSSBCode);

		m_gSType = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSType : " +m_gSType);

		m_sBCodeBanList = buffer.readString();
		LogDebug("GetParcelDeserializeCode: SBCodeBanList : " +m_sBCodeBanList);

		m_creationDate = buffer.readString();
		LogDebug("GetParcelDeserializeCode: CreationDate : " +m_creationDate);

		m_gSCreatorName = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSCreatorName : " +m_gSCreatorName);

		// Only a byte equal to 1 reads as true; writeToParcel writes only 1 or 0.
		m_alreadyFollowing = (buffer.readByte() == 1);
		LogDebug("GetParcelDeserializeCode: AlreadyFollowing : " +m_alreadyFollowing);

		m_gSRating = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSRating : " +m_gSRating);

		m_gSProfilePicMD5 = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSProfilePicMD5 : " +m_gSProfilePicMD5);

		m_gSProfilePicMD5_XL = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSProfilePicMD5_XL : " +m_gSProfilePicMD5_XL);

		m_gSMode = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSMode : " +m_gSMode);

		m_gSScope = buffer.readString();
		LogDebug("GetParcelDeserializeCode: GSScope : " +m_gSScope);

	}

	/**
	 * Writes only this class's fields, not the inherited m_typeId. A null GSRating or GSScope left
	 * by a buffer read is written, and read back, as null by Parcel's string methods.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(m_gSCreatorSBCode);
		parcel.writeString(m_gSDesc);
		parcel.writeString(m_gSName);
		parcel.writeString(m_gSSBCode);
		parcel.writeString(m_gSType);
		parcel.writeString(m_sBCodeBanList);
		parcel.writeString(m_creationDate);
		parcel.writeString(m_gSCreatorName);
		parcel.writeByte((byte) (m_alreadyFollowing ? 1 : 0));
		parcel.writeString(m_gSRating);
		parcel.writeString(m_gSProfilePicMD5);
		parcel.writeString(m_gSProfilePicMD5_XL);
		parcel.writeString(m_gSMode);
		parcel.writeString(m_gSScope);
	}

	public static final Parcelable.Creator<GroupFullDataSt> CREATOR = new Parcelable.Creator<GroupFullDataSt>() {

		@Override
		public GroupFullDataSt createFromParcel(Parcel source) {
			return new GroupFullDataSt(source);
		}

		@Override
		public GroupFullDataSt[] newArray(int size) {
			return new GroupFullDataSt[size];
		}
	};

	/**
	 * Builds one comma-separated line of every field ending in a newline; optional fields that
	 * were never read appear as null.
	 */
	public String toString() {
		String result = "";
		result += "GSCreatorSBCode : " + m_gSCreatorSBCode;
		result += ", GSDesc : " + m_gSDesc;
		result += ", GSName : " + m_gSName;
		result += ", GSSBCode : " + m_gSSBCode;
		result += ", GSType : " + m_gSType;
		result += ", SBCodeBanList : " + m_sBCodeBanList;
		result += ", CreationDate : " + m_creationDate;
		result += ", GSCreatorName : " + m_gSCreatorName;
		result += ", AlreadyFollowing : " + m_alreadyFollowing;
		result += ", GSRating : " + m_gSRating;
		result += ", GSProfilePicMD5 : " + m_gSProfilePicMD5;
		result += ", GSProfilePicMD5_XL : " + m_gSProfilePicMD5_XL;
		result += ", GSMode : " + m_gSMode;
		result += ", GSScope : " + m_gSScope;
		result += "\n";

		return result;
	}
	
	/**
	 * Returns 0 because the parcel holds only strings and a byte, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

// Getters and setters
   
	public String GetGSCreatorSBCode() {
		return m_gSCreatorSBCode;
	}

	public void SetGSCreatorSBCode(String gSCreatorSBCode) {
		m_gSCreatorSBCode = gSCreatorSBCode;
	}

	public String GetGSDesc() {
		return m_gSDesc;
	}

	public void SetGSDesc(String gSDesc) {
		m_gSDesc = gSDesc;
	}

	public String GetGSName() {
		return m_gSName;
	}

	public void SetGSName(String gSName) {
		m_gSName = gSName;
	}

	public String GetGSSBCode() {
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode) {
		m_gSSBCode = gSSBCode;
	}

	public String GetGSType() {
		return m_gSType;
	}

	public void SetGSType(String gSType) {
		m_gSType = gSType;
	}

	public String GetSBCodeBanList() {
		return m_sBCodeBanList;
	}

	public void SetSBCodeBanList(String sBCodeBanList) {
		m_sBCodeBanList = sBCodeBanList;
	}

	public String GetCreationDate() {
		return m_creationDate;
	}

	public void SetCreationDate(String creationDate) {
		m_creationDate = creationDate;
	}

	public String GetGSCreatorName() {
		return m_gSCreatorName;
	}

	public void SetGSCreatorName(String gSCreatorName) {
		m_gSCreatorName = gSCreatorName;
	}

	public boolean GetAlreadyFollowing() {
		return m_alreadyFollowing;
	}

	public void SetAlreadyFollowing(boolean alreadyFollowing) {
		m_alreadyFollowing = alreadyFollowing;
	}

	public String GetGSRating() {
		return m_gSRating;
	}

	public void SetGSRating(String gSRating) {
		m_gSRating = gSRating;
	}

	public String GetGSProfilePicMD5() {
		return m_gSProfilePicMD5;
	}

	public void SetGSProfilePicMD5(String gSProfilePicMD5) {
		m_gSProfilePicMD5 = gSProfilePicMD5;
	}

	public String GetGSProfilePicMD5_XL() {
		return m_gSProfilePicMD5_XL;
	}

	public void SetGSProfilePicMD5_XL(String gSProfilePicMD5_XL) {
		m_gSProfilePicMD5_XL = gSProfilePicMD5_XL;
	}

	public String GetGSMode() {
		return m_gSMode;
	}

	/**
	 * Accepts any string, including null; the "0" default applies only when reading from a buffer.
	 */
	public void SetGSMode(String gsMode) {
		m_gSMode = gsMode;
	}

	public String GetGSScope() {
		return m_gSScope;
	}

	public void SetGSScope(String gSScope) {
		m_gSScope = gSScope;
	}



}
