/*
 * Holds the three integer fields of an application manifest and carries them between the API
 * buffer, Parcels and accessors. Buffer reads either use the current selection, as the plain
 * constructor and DeSerialize do, or select a named nested object and end that selection
 * afterwards. The Parcel form is exactly three ints in a fixed order with no class marker, so
 * ApplicationDataSt can embed it inline.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class ApplicationManifestDataSt implements Parcelable
{
	private int m_userEmail;
	private int m_userLocation;
	private int m_userPhoneKey;
 	
	/**
	 * Opens the named array and selects each element in turn before reading it; an array of length
	 * 0 gives an empty list.
	 */
	public static ArrayList<ApplicationManifestDataSt> DeSerialize( CApiBufferInterface in, String strVarName ) throws RenleNixException
	{
	    in.StartArray(strVarName);
        int length = in.GetArrayLength();
        ArrayList<ApplicationManifestDataSt> retVar = new ArrayList<ApplicationManifestDataSt>(length);
        for (int idx = 0; idx < length; idx++) {
            in.SelectJsonFromArray();
            ApplicationManifestDataSt structVar = new ApplicationManifestDataSt( in );
            retVar.add(structVar);
        }
        in.EndArray();
        return retVar;
	}

    protected void LogDebug( String strMessage ) {
        Log.d( ApplicationManifestDataSt.class.getSimpleName(), strMessage );
    }

	/**
	 * Declares RenleNixException though nothing here throws it.
	 */
	public ApplicationManifestDataSt( int userEmail, int userLocation, int userPhoneKey ) throws RenleNixException
	{
		m_userEmail = userEmail;
		m_userLocation = userLocation;
		m_userPhoneKey = userPhoneKey;
		
	}

	/**
	 * Reads the three ints from whatever object the buffer has selected; the caller must select it
	 * first.
	 */
	public ApplicationManifestDataSt( CApiBufferInterface in ) throws RenleNixException
	{
        m_userEmail = in.ReadInt( "userEmail" );
        LogDebug("userEmail : " + m_userEmail);
        m_userLocation = in.ReadInt( "userLocation" );
        LogDebug("userLocation : " + m_userLocation);
        m_userPhoneKey = in.ReadInt( "userPhoneKey" );
        LogDebug("userPhoneKey : " + m_userPhoneKey);
	}

	/**
	 * Select and end are paired around the reads; if a read throws, EndJsonFromVar is not reached.
	 */
	public ApplicationManifestDataSt( CApiBufferInterface in, String strVarName ) throws RenleNixException
	{
	    in.SelectJsonFromVar(strVarName);
        m_userEmail = in.ReadInt( "userEmail" );
        LogDebug("GetPhpDeserializeCode: userEmail : " + m_userEmail);
        m_userLocation = in.ReadInt( "userLocation" );
        LogDebug("GetPhpDeserializeCode: userLocation : " + m_userLocation);
        m_userPhoneKey = in.ReadInt( "userPhoneKey" );
        LogDebug("GetPhpDeserializeCode: userPhoneKey : " + m_userPhoneKey);
	    in.EndJsonFromVar();
	}

    /**
     * Reads must match writeToParcel's order: email, location, phone key.
     */
    public ApplicationManifestDataSt( Parcel in )
    {
        m_userEmail = in.readInt();
        LogDebug("GetParcelDeserializeCode: userEmail : " + m_userEmail);
        m_userLocation = in.readInt();
        LogDebug("GetParcelDeserializeCode: userLocation : " + m_userLocation);
        m_userPhoneKey = in.readInt();
        LogDebug("GetParcelDeserializeCode: userPhoneKey : " + m_userPhoneKey);
    }

	@Override
	    public int describeContents()
	{
		return 0;
	}

	/**
	 * Always writes exactly three ints, so readers of an enclosing parcel know where the next
	 * field begins.
	 */
	@Override
	    public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(m_userEmail);
		out.writeInt(m_userLocation);
		out.writeInt(m_userPhoneKey);
	}

    public String toString() {
        String str = "";
        str += "userEmail : " + m_userEmail;
        str += ", userLocation : " + m_userLocation;
        str += ", userPhoneKey : " + m_userPhoneKey;
        str += "\n";
        return str;
    }

    public int GetuserEmail() {
        return m_userEmail;
    }

    public void SetuserEmail(int userEmail) {
        this.m_userEmail = userEmail;
    }

    public int GetuserLocation() {
        return m_userLocation;
    }

    public void SetuserLocation(int userLocation) {
        this.m_userLocation = userLocation;
    }

    public int GetuserPhoneKey() {
        return m_userPhoneKey;
    }

    public void SetuserPhoneKey(int userPhoneKey) {
        this.m_userPhoneKey = userPhoneKey;
    }

    /**
     * Required by Parcelable; delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ApplicationManifestDataSt> CREATOR = new Parcelable.Creator<ApplicationManifestDataSt>() {
        public ApplicationManifestDataSt createFromParcel(Parcel in) {
            return new ApplicationManifestDataSt(in);
        }

        public ApplicationManifestDataSt[] newArray(int size) {
            return new ApplicationManifestDataSt[size];
        }
    };
}
