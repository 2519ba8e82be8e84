/*
 * Holds a storage URL with optional StorageCredentialsSt and converts it between a
 * CApiBufferInterface reader, an Android Parcel and a JSONObject. Buffer reading either takes the
 * element the buffer currently has selected, which is how DeSerialize builds arrays, or first
 * selects a named variable and closes it afterwards. In both cases the nested credentials come
 * from StorageCredentialsSt's named-variable constructor. The Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageAccessDataSt implements Parcelable {

    private String url_;
    private StorageCredentialsSt credentials_;

    /**
     * Builds one object per array element. SelectJsonFromArray takes no index, so the buffer
     * tracks the position itself, and it must be called once before each single-argument
     * constructor. EndArray closes the array that StartArray opened, and a length of zero yields
     * an empty list.
     */
    public static ArrayList<StorageAccessDataSt> DeSerialize( CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.StartArray(strVarName);
        int    nLen   =  iB.GetArrayLength();
        ArrayList<StorageAccessDataSt> RetVar = new ArrayList<StorageAccessDataSt>(nLen);
        StorageAccessDataSt StructVar;
        for (int i = 0; i < nLen; ++i) {
            iB.SelectJsonFromArray();
            StructVar = new StorageAccessDataSt(iB);
            RetVar.add(StructVar);
        }

        iB.EndArray();
        return RetVar;
    }

    protected void LogDebug(String strDebug) {
        Log.d(StorageAccessDataSt.class.getSimpleName(), strDebug);
    }

    public StorageAccessDataSt(String url, StorageCredentialsSt credentials) throws RenleNixException {
        url_	=	url;

        credentials_	=	credentials;

    }

    // Missing fields are left null.
    public StorageAccessDataSt(CApiBufferInterface iB) throws RenleNixException {
        // Each field has its own try, so a failed url read still lets the credentials be read. The
        // credentials come from the nested "credentials" variable, which StorageCredentialsSt
        // selects and closes itself.
        try {
            url_ = iB.ReadString("url");}
        catch (RenleNixException e) {
        }
        LogDebug("url : " + url_);
        try {
            credentials_ = new StorageCredentialsSt(iB, "credentials");
        }
        catch (RenleNixException e) {
        }
    }

    /**
     * Selects the named variable before reading and closes it with EndJsonFromVar afterwards. A
     * failed field read is swallowed and leaves that field null, but a failure in
     * SelectJsonFromVar itself propagates.
     */
    public StorageAccessDataSt(CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.SelectJsonFromVar(strVarName);
        try {
            url_ = iB.ReadString("url");
        }
        catch (RenleNixException e) {
        }
        LogDebug("GetPhpDeserializeCode: url : " + url_);
        try {
            credentials_ = new StorageCredentialsSt(iB, "credentials");
        }
        catch (RenleNixException e) {
        }
        iB.EndJsonFromVar();
    }

    /**
     * Reads in the order writeToParcel writes: url first, then the presence flag and the
     * credential fields inline.
     */
    public StorageAccessDataSt(Parcel parcel) {
        url_	=	parcel.readString();
        LogDebug("GetParcelDeserializeCode: url : " + url_);

        credentials_	=	parcel.readInt() != 0 ? new StorageCredentialsSt(parcel) : null;

    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url_);
        // The credentials go inline after a presence flag, with no class name, and the Parcel
        // constructor reads them back only when the flag is set.
        parcel.writeInt(credentials_ == null ? 0 : 1);
        if (credentials_ != null) credentials_.writeToParcel(parcel, flags);
    }

    @Override
    public String toString() {
        // Delegates to toJSON, so any null field is absent from the text.
        return this.toJSON().toString();
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url",url_);
            // JSONObject.put with a null value removes the key, so a null url or null credentials
            // is left out of the output rather than written as JSON null.
            obj.put("credentials",credentials_ == null ? null : credentials_.toJSON());
        } catch (JSONException e) {
            LogDebug("Error serializing object to JSON: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return obj;
    }

    @Override public int describeContents() { return 0; }

    public String geturl() {
        return url_;
    }
    public void seturl(String url) {
        url_ = url;
    }
    public StorageCredentialsSt getcredentials() {
        return credentials_;
    }
    public void setcredentials(StorageCredentialsSt credentials) {
        credentials_ = credentials;
    }
    /**
     * Lets Parcel rebuild instances through the Parcel constructor; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<StorageAccessDataSt> CREATOR = new Parcelable.Creator<StorageAccessDataSt>() {
        @Override
        public StorageAccessDataSt createFromParcel(Parcel in) {
            return new StorageAccessDataSt(in);
        }

        @Override
        public StorageAccessDataSt[] newArray(int size) {
            return new StorageAccessDataSt[size];
        }

    }

            ;
}
