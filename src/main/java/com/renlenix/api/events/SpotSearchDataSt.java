/*
 * Carries one search result of nine values (eight strings and an int member count) between the
 * keyed buffer behind CApiBufferInterface, an Android Parcel and a text line. DeSerialize turns a
 * named array into a list by calling the one-argument constructor once per element. The
 * two-argument constructor reads a single record selected by key. writeToParcel and the Parcel
 * constructor must keep the same field order. Unlike SpotScanDataSt, it implements Parcelable
 * directly and sets no type id.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class SpotSearchDataSt implements Parcelable{

	/**
	 * Builds one record per array element, in array order, and returns an empty list when the
	 * length is zero. A RenleNixException from any element propagates and no list is returned.
	 * StartArray precedes GetArrayLength, and EndArray runs only after the last element.
	 */
	public static ArrayList<SpotSearchDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException{
		buffer.StartArray(strVarName);
		final int length = buffer.GetArrayLength();
		final ArrayList<SpotSearchDataSt> retVar = new ArrayList<SpotSearchDataSt>(length);
		for(int idx=0;idx<length;idx++){
			// One SelectJsonFromArray per loop pass keeps each constructor call on its own
			// element.
			buffer.SelectJsonFromArray();
			final SpotSearchDataSt structVar = new SpotSearchDataSt(buffer);
			retVar.add(structVar);
		}
		buffer.EndArray();
		return retVar;
	}

	/**
	 * Logs under the tag SpotSearchDataSt, one line for each field a constructor reads.
	 */
	protected void LogDebug( String message )
	{
		Log.d( SpotSearchDataSt.class.getSimpleName(), message );
	}


	// Fields
	private String m_sbcode;
	private String m_spotName;
	private String m_spotDescription;
	private String m_spotCategory;
	private String m_spotLanguage;
	private String m_spotProfilePicMD5;
	/**
	 * spotIsOfficial and spotRating are kept as strings exactly as read; nothing here converts
	 * them to a boolean or a number.
	 */
	private String m_spotIsOfficial;
	private String m_spotRating;
	/**
	 * The only int field; it is read with ReadInt or readInt and written last with writeInt.
	 */
	private int m_spotMembersNum;

	/**
	 * Reads the nine keys directly from the buffer without selecting a var first; a
	 * RenleNixException on any key ends construction with the later fields unread.
	 */
	public SpotSearchDataSt(CApiBufferInterface buffer) throws RenleNixException{
			m_sbcode = buffer.ReadString("sbcode");
			LogDebug( "sbcode : " + m_sbcode );
			m_spotName = buffer.ReadString("spotName");
			LogDebug( "spotName : " + m_spotName );
			m_spotDescription = buffer.ReadString("spotDescription");
			LogDebug( "spotDescription : " + m_spotDescription );
			m_spotCategory = buffer.ReadString("spotCategory");
			LogDebug( "spotCategory : " + m_spotCategory );
			m_spotLanguage = buffer.ReadString("spotLanguage");
			LogDebug( "spotLanguage : " + m_spotLanguage );
			m_spotProfilePicMD5 = buffer.ReadString("spotProfilePicMD5");
			LogDebug( "spotProfilePicMD5 : " + m_spotProfilePicMD5 );
			m_spotIsOfficial = buffer.ReadString("spotIsOfficial");
			LogDebug( "spotIsOfficial : " + m_spotIsOfficial );
			m_spotRating = buffer.ReadString("spotRating");
			LogDebug( "spotRating : " + m_spotRating );
			m_spotMembersNum = buffer.ReadInt("spotMembersNum");
			LogDebug( "spotMembersNum : " + m_spotMembersNum );
	}

	/**
	 * Reads the same nine keys between SelectJsonFromVar(key) and EndJsonFromVar. Nothing catches
	 * RenleNixException, so a failing read leaves before EndJsonFromVar is called.
	 */
	public SpotSearchDataSt(CApiBufferInterface buffer, String key) throws RenleNixException{
		buffer.SelectJsonFromVar(key);
			m_sbcode = buffer.ReadString("sbcode");
			LogDebug( "GetPhpDeserializeCode: sbcode : " + m_sbcode );
			m_spotName = buffer.ReadString("spotName");
			LogDebug( "GetPhpDeserializeCode: spotName : " + m_spotName );
			m_spotDescription = buffer.ReadString("spotDescription");
			LogDebug( "GetPhpDeserializeCode: spotDescription : " + m_spotDescription );
			m_spotCategory = buffer.ReadString("spotCategory");
			LogDebug( "GetPhpDeserializeCode: spotCategory : " + m_spotCategory );
			m_spotLanguage = buffer.ReadString("spotLanguage");
			LogDebug( "GetPhpDeserializeCode: spotLanguage : " + m_spotLanguage );
			m_spotProfilePicMD5 = buffer.ReadString("spotProfilePicMD5");
			LogDebug( "GetPhpDeserializeCode: spotProfilePicMD5 : " + m_spotProfilePicMD5 );
			m_spotIsOfficial = buffer.ReadString("spotIsOfficial");
			LogDebug( "GetPhpDeserializeCode: spotIsOfficial : " + m_spotIsOfficial );
			m_spotRating = buffer.ReadString("spotRating");
			LogDebug( "spotRating : " + m_spotRating );
			m_spotMembersNum = buffer.ReadInt("spotMembersNum");
			LogDebug( "spotMembersNum : " + m_spotMembersNum );
		buffer.EndJsonFromVar();
	}

	// Reads the fields in the same order writeToParcel writes them
	public SpotSearchDataSt(Parcel buffer){
				// Position alone identifies each value: eight strings, then the int. Strings
				// written as null by writeToParcel come back as null.
				m_sbcode = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: sbcode : " + m_sbcode );
				m_spotName = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: spotName : " + m_spotName );
				m_spotDescription = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: spotDescription : " + m_spotDescription );
				m_spotCategory = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: spotCategory : " + m_spotCategory );
				m_spotLanguage = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: spotLanguage : " + m_spotLanguage );
				m_spotProfilePicMD5 = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: spotProfilePicMD5 : " + m_spotProfilePicMD5 );
				m_spotIsOfficial = buffer.readString();
				LogDebug( "GetParcelDeserializeCode: spotIsOfficial : " + m_spotIsOfficial );
				m_spotRating = buffer.readString();
				LogDebug( "spotRating : " + m_spotRating );
				m_spotMembersNum = buffer.readInt();
				LogDebug( "spotMembersNum : " + m_spotMembersNum );
	}

	@Override
	public void writeToParcel(Parcel buffer, int flags) {
		// flags is not used. The Parcel constructor reads in this exact order, so a string
		// inserted after m_sbcode without a matching change there would be loaded into m_spotName,
		// and every later field would shift by one.
		buffer.writeString(m_sbcode);
		buffer.writeString(m_spotName);
		buffer.writeString(m_spotDescription);
		buffer.writeString(m_spotCategory);
		buffer.writeString(m_spotLanguage);
		buffer.writeString(m_spotProfilePicMD5);
		buffer.writeString(m_spotIsOfficial);
		buffer.writeString(m_spotRating);
		buffer.writeInt(m_spotMembersNum);
	}

	/**
	 * Android rebuilds Parcelable objects through this static CREATOR field; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SpotSearchDataSt> CREATOR
			= new Parcelable.Creator<SpotSearchDataSt>() {
		public SpotSearchDataSt createFromParcel(Parcel in) {
			return new SpotSearchDataSt(in);
		}

		public SpotSearchDataSt[] newArray(int size) {
			return new SpotSearchDataSt[size];
		}
	};

	/**
	 * Produces text such as "sbcode : X, spotName : Y, ..., spotMembersNum : 4" followed by a line
	 * break; a null field prints as null.
	 */
	public String toString(){
		String str = "";
		str += "sbcode : " + m_sbcode ;
		str += ", spotName : " + m_spotName ;
		str += ", spotDescription : " + m_spotDescription ;
		str += ", spotCategory : " + m_spotCategory ;
		str += ", spotLanguage : " + m_spotLanguage ;
		str += ", spotProfilePicMD5 : " + m_spotProfilePicMD5 ;
		str += ", spotIsOfficial : " + m_spotIsOfficial ;
		str += ", spotRating : " + m_spotRating ;
		str += ", spotMembersNum : " + m_spotMembersNum ;
		return str + "\n";
	}

	@Override
	public int describeContents() {
		// Zero marks that the parcel holds no file descriptors.
		return 0;
	}	public String Getsbcode(){ return m_sbcode;}
	/**
	 * Accessors read and assign the fields directly with no validation, so any value set here is
	 * written unchanged by writeToParcel.
	 */
	public void Setsbcode(String sbcode){ m_sbcode = sbcode;}
	public String GetspotName(){ return m_spotName;}
	public void SetspotName(String spotName){ m_spotName = spotName;}
	public String GetspotDescription(){ return m_spotDescription;}
	public void SetspotDescription(String spotDescription){ m_spotDescription = spotDescription;}
	public String GetspotCategory(){ return m_spotCategory;}
	public void SetspotCategory(String spotCategory){ m_spotCategory = spotCategory;}
	public String GetspotLanguage(){ return m_spotLanguage;}
	public void SetspotLanguage(String spotLanguage){ m_spotLanguage = spotLanguage;}
	public String GetspotProfilePicMD5(){ return m_spotProfilePicMD5;}
	public void SetspotProfilePicMD5(String spotProfilePicMD5){ m_spotProfilePicMD5 = spotProfilePicMD5;}
	public String GetspotIsOfficial(){ return m_spotIsOfficial;}
	public void SetspotIsOfficial(String spotIsOfficial){ m_spotIsOfficial = spotIsOfficial;}
	public String GetspotRating(){ return m_spotRating;}
	public void SetspotRating(String spotRating){ m_spotRating = spotRating;}
	public int GetspotMembersNum(){ return m_spotMembersNum;}
	public void SetspotMembersNum(int spotMembersNum){ m_spotMembersNum = spotMembersNum;}}
