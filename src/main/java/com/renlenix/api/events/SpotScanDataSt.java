/*
 * Carries one record of twelve values (a double distance, ten strings and an int member count) and
 * moves it between three forms: the keyed buffer behind CApiBufferInterface, an Android Parcel,
 * and a text line. Records arrive as elements of a named array through DeSerialize, from buffer
 * keys read directly, or from a value selected by key. Each of these paths reads the same keys in
 * the same order and logs every value. writeToParcel and the Parcel constructor form a pair whose
 * field order must stay identical. Every constructor sets the inherited type id to 7.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SpotScanDataSt extends ProfilesSt implements Parcelable{

	/**
	 * Reads the array named strVarName and builds one entry per element, in array order. A zero
	 * length gives an empty list. A RenleNixException from any element propagates at once, and no
	 * partial list is returned.
	 */
	public static ArrayList<SpotScanDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException{
		// StartArray must come before GetArrayLength, and EndArray runs only once every element
		// has been read.
		buffer.StartArray(strVarName);
		final int length = buffer.GetArrayLength();
		// The list is presized to the element count; a negative length would make this ArrayList
		// constructor throw IllegalArgumentException.
		final ArrayList<SpotScanDataSt> retVar = new ArrayList<SpotScanDataSt>(length);
		for(int idx=0;idx<length;idx++){
			// Each element is selected before the one-argument constructor reads its keys, so keep
			// exactly one select per constructor call.
			buffer.SelectJsonFromArray();
			final SpotScanDataSt structVar = new SpotScanDataSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}

	/**
	 * Tags each debug line with the simple class name, SpotScanDataSt; each buffer or Parcel
	 * constructor calls it once per field, so one record writes twelve log lines.
	 */
	protected void LogDebug( String message )
	{
		Log.d( SpotScanDataSt.class.getSimpleName(), message );
	}


	// Fields
	private double m_distance;
	private String m_gSBSL;
	private String m_gSCreatorSBCode;
	private String m_gSDesc;
	private String m_gSName;
	/**
	 * Latitude and longitude stay strings exactly as supplied; nothing in this class parses or
	 * range-checks them.
	 */
	private String m_gSLatitude;
	private String m_gSLongitude;
	private String m_gSSBCode;
	private String m_gSType;
	private String m_sBCodeBanList;
	private String m_creationDate;
	/**
	 * The only int field; it is read with ReadInt or readInt and written with writeInt, unlike the
	 * ten string fields.
	 */
	private int m_membersNum;


	//ctor
	public SpotScanDataSt(double Distance,String GSBSL,String GSCreatorSBCode,String GSDesc,String GSName,String GSLatitude,String GSLongitude,String GSSBCode,String GSType,String SBCodeBanList,String CreationDate,int MembersNum) throws RenleNixException
	{
		// Stores every argument as given with no null checks, so a null string passes straight
		// through to writeToParcel and to toString, which prints it as null. The type id 7 matches
		// the one the other constructors set.
		m_typeId = 7;
		m_distance = Distance;
		m_gSBSL = GSBSL;
		m_gSCreatorSBCode = GSCreatorSBCode;
		m_gSDesc = GSDesc;
		m_gSName = GSName;
		m_gSLatitude = GSLatitude;
		m_gSLongitude = GSLongitude;
		m_gSSBCode = GSSBCode;
		m_gSType = GSType;
		m_sBCodeBanList = SBCodeBanList;
		m_creationDate = CreationDate;
		m_membersNum = MembersNum;
	}

	/**
	 * Reads the twelve keys straight off the buffer with no SelectJsonFromVar or EndJsonFromVar
	 * around them, which is the form DeSerialize uses for array elements. Key spellings differ in
	 * case: distance, creationDate and membersNum start lower-case while the rest start
	 * upper-case, and the buffer is asked for exactly these spellings. A RenleNixException on any
	 * key ends construction with the later fields unread.
	 */
	public SpotScanDataSt(CApiBufferInterface buffer) throws RenleNixException{
		m_typeId=7;
			m_distance = buffer.ReadDouble("distance");
			LogDebug( "Distance : " + m_distance );
			m_gSBSL = buffer.ReadString("GSBSL");
			LogDebug( "GSBSL : " + m_gSBSL );
			m_gSCreatorSBCode = buffer.ReadString("GSCreatorSBCode");
			LogDebug( "GSCreatorSBCode : " + m_gSCreatorSBCode );
			m_gSDesc = buffer.ReadString("GSDesc");
			LogDebug( "GSDesc : " + m_gSDesc );
			m_gSName = buffer.ReadString("GSName");
			LogDebug( "GSName : " + m_gSName );
			m_gSLatitude = buffer.ReadString("GSLatitude");
			LogDebug( "GSLatitude : " + m_gSLatitude );
			m_gSLongitude = buffer.ReadString("GSLongitude");
			LogDebug( "GSLongitude : " + m_gSLongitude );
			m_gSSBCode = buffer.ReadString("GSSBCode");
			LogDebug( "GSSBCode : " + m_gSSBCode );
			m_gSType = buffer.ReadString("GSType");
			LogDebug( "GSType : " + m_gSType );
			m_sBCodeBanList = buffer.ReadString("SBCodeBanList");
			LogDebug( "SBCodeBanList : " + m_sBCodeBanList );
			m_creationDate = buffer.ReadString("creationDate");
			LogDebug( "CreationDate : " + m_creationDate );
			m_membersNum = buffer.ReadInt("membersNum");
			LogDebug( "MembersNum : " + m_membersNum );
	}

	/**
	 * Wraps the same twelve reads between SelectJsonFromVar(key) and EndJsonFromVar, so the record
	 * comes from the value stored under key. Nothing here catches RenleNixException, so a failing
	 * read leaves before EndJsonFromVar is called.
	 */
	public SpotScanDataSt(CApiBufferInterface buffer, String key) throws RenleNixException{
		m_typeId=7;
		buffer.SelectJsonFromVar(key);
			m_distance = buffer.ReadDouble("distance");
			LogDebug( "GetPhpDeserializeCode: Distance : " + m_distance );
			m_gSBSL = buffer.ReadString("GSBSL");
			LogDebug( "GetPhpDeserializeCode: GSBSL : " + m_gSBSL );
			m_gSCreatorSBCode = buffer.ReadString("GSCreatorSBCode");
			LogDebug( "GetPhpDeserializeCode: GSCreatorSBCode : " + m_gSCreatorSBCode );
			m_gSDesc = buffer.ReadString("GSDesc");
			LogDebug( "GetPhpDeserializeCode: GSDesc : " + m_gSDesc );
			m_gSName = buffer.ReadString("GSName");
			LogDebug( "GetPhpDeserializeCode: GSName : " + m_gSName );
			m_gSLatitude = buffer.ReadString("GSLatitude");
			LogDebug( "GetPhpDeserializeCode: GSLatitude : " + m_gSLatitude );
			m_gSLongitude = buffer.ReadString("GSLongitude");
			LogDebug( "GetPhpDeserializeCode: GSLongitude : " + m_gSLongitude );
			m_gSSBCode = buffer.ReadString("GSSBCode");
			LogDebug( "GetPhpDeserializeCode: GSSBCode : " + m_gSSBCode );
			m_gSType = buffer.ReadString("GSType");
			LogDebug( "GetPhpDeserializeCode: GSType : " + m_gSType );
			m_sBCodeBanList = buffer.ReadString("SBCodeBanList");
			LogDebug( "GetPhpDeserializeCode: SBCodeBanList : " + m_sBCodeBanList );
			m_creationDate = buffer.ReadString("creationDate");
			LogDebug( "GetPhpDeserializeCode: CreationDate : " + m_creationDate );
			m_membersNum = buffer.ReadInt("membersNum");
			LogDebug( "GetPhpDeserializeCode: MembersNum : " + m_membersNum );
		buffer.EndJsonFromVar();
	}

	// Reads the fields in the same order writeToParcel writes them
	public SpotScanDataSt(Parcel buffer){
		// Parcel values carry no names, only position; readString gives back null for each field
		// that writeToParcel wrote as null, so null survives the round trip.
		m_typeId=7;
				m_distance = buffer.readDouble();
				LogDebug( "GetParcelDeserializeCode: Distance : " + m_distance );
				m_gSBSL = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSBSL : " + m_gSBSL );
				m_gSCreatorSBCode = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSCreatorSBCode : " + m_gSCreatorSBCode );
				m_gSDesc = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSDesc : " + m_gSDesc );
				m_gSName = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSName : " + m_gSName );
				m_gSLatitude = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSLatitude : " + m_gSLatitude );
				m_gSLongitude = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSLongitude : " + m_gSLongitude );
				m_gSSBCode = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSSBCode : " + m_gSSBCode );
				m_gSType = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: GSType : " + m_gSType );
				m_sBCodeBanList = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: SBCodeBanList : " + m_sBCodeBanList );
				m_creationDate = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: CreationDate : " + m_creationDate );
				m_membersNum = buffer.readInt();
				LogDebug( "GetParcelDeserializeCode: MembersNum : " + m_membersNum );
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
		// flags is not used. The layout is one double, then ten strings in declaration order, then
		// one int. A field added or moved here needs the same change in the Parcel constructor, or
		// every later field shifts: a new string written after GSBSL would be read into
		// m_gSCreatorSBCode.
		buffer.writeDouble(m_distance);
		buffer.writeString(m_gSBSL);
		buffer.writeString(m_gSCreatorSBCode);
		buffer.writeString(m_gSDesc);
		buffer.writeString(m_gSName);
		buffer.writeString(m_gSLatitude);
		buffer.writeString(m_gSLongitude);
		buffer.writeString(m_gSSBCode);
		buffer.writeString(m_gSType);
		buffer.writeString(m_sBCodeBanList);
		buffer.writeString(m_creationDate);
		buffer.writeInt(m_membersNum);
	}

	/**
	 * Android rebuilds Parcelable objects through this static CREATOR field, and createFromParcel
	 * hands each one to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SpotScanDataSt> CREATOR
			= new Parcelable.Creator<SpotScanDataSt>() {
		public SpotScanDataSt createFromParcel(Parcel in) {
			return new SpotScanDataSt(in);
		}

		// Returns an array of nulls of the requested size for the framework to fill.
		public SpotScanDataSt[] newArray(int size) {
			return new SpotScanDataSt[size];
		}
	};

	/**
	 * Joins label-value pairs with ", " and ends with a newline. For example, distance 2.5 and
	 * membersNum 3 give "Distance : 2.5, GSBSL : ..., MembersNum : 3" followed by a line break,
	 * and null strings print as null.
	 */
	public String toString(){
		String str = "";
		str += "Distance : " + m_distance ;
		str += ", GSBSL : " + m_gSBSL ;
		str += ", GSCreatorSBCode : " + m_gSCreatorSBCode ;
		str += ", GSDesc : " + m_gSDesc ;
		str += ", GSName : " + m_gSName ;
		str += ", GSLatitude : " + m_gSLatitude ;
		str += ", GSLongitude : " + m_gSLongitude ;
		str += ", GSSBCode : " + m_gSSBCode ;
		str += ", GSType : " + m_gSType ;
		str += ", SBCodeBanList : " + m_sBCodeBanList ;
		str += ", CreationDate : " + m_creationDate ;
		str += ", MembersNum : " + m_membersNum ;
		return str + "\n";
	}

	@Override
	public int describeContents() {
		// Zero marks that the parcel holds no file descriptors.
		return 0;
	}	public double GetDistance(){ return m_distance;}
	/**
	 * Setters store values as given with no checks, and none of them changes m_typeId; later
	 * writeToParcel and toString calls see the new values unchanged.
	 */
	public void SetDistance(double distance){ m_distance = distance;}
	public String GetGSBSL(){ return m_gSBSL;}
	public void SetGSBSL(String gSBSL){ m_gSBSL = gSBSL;}
	public String GetGSCreatorSBCode(){ return m_gSCreatorSBCode;}
	public void SetGSCreatorSBCode(String gSCreatorSBCode){ m_gSCreatorSBCode = gSCreatorSBCode;}
	public String GetGSDesc(){ return m_gSDesc;}
	public void SetGSDesc(String gSDesc){ m_gSDesc = gSDesc;}
	public String GetGSName(){ return m_gSName;}
	public void SetGSName(String gSName){ m_gSName = gSName;}
	public String GetGSLatitude(){ return m_gSLatitude;}
	public void SetGSLatitude(String gSLatitude){ m_gSLatitude = gSLatitude;}
	public String GetGSLongitude(){ return m_gSLongitude;}
	public void SetGSLongitude(String gSLongitude){ m_gSLongitude = gSLongitude;}
	public String GetGSSBCode(){ return m_gSSBCode;}
	public void SetGSSBCode(String gSSBCode){ m_gSSBCode = gSSBCode;}
	public String GetGSType(){ return m_gSType;}
	public void SetGSType(String gSType){ m_gSType = gSType;}
	public String GetSBCodeBanList(){ return m_sBCodeBanList;}
	public void SetSBCodeBanList(String sBCodeBanList){ m_sBCodeBanList = sBCodeBanList;}
	public String GetCreationDate(){ return m_creationDate;}
	public void SetCreationDate(String creationDate){ m_creationDate = creationDate;}
	public int GetMembersNum(){ return m_membersNum;}
	public void SetMembersNum(int membersNum){ m_membersNum = membersNum;}}
