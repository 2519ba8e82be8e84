/*
 * Holds one application's descriptive fields and tags plus a nested manifest, and moves them
 * between the API buffer, Android Parcels and accessors. The plain buffer constructor reads keys
 * at the buffer's current selection. The named one first selects a nested object, and DeSerialize
 * walks an array of them. Parcel reading and writeToParcel must keep the same field order, with
 * the manifest written inline in the middle. Tags are optional in the buffer, but the Parcel form
 * always writes a list.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.CollectionUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenlenixConstants;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDataSt implements Parcelable
{
	private String m_appSBCode;
	private String m_appName;
	private String m_appDesc;
	private String m_appProfilePicMD5;
	private String m_appProfilePicMD5_XL;
	private String m_acceptPolicy;
	private ApplicationManifestDataSt m_appManifest;
	private String m_appCategory;
	private String m_appRating;
	private boolean m_appFollower;
    private ArrayList<String> m_tags;

    /**
     * Opens the named array and builds one object per element; an array of length 0 yields an
     * empty list.
     */
    public static ArrayList<ApplicationDataSt> DeSerialize( CApiBufferInterface in, String strVarName ) throws RenleNixException
	{
	    in.StartArray(strVarName);
        int length = in.GetArrayLength();
		ArrayList<ApplicationDataSt> retVar = new ArrayList<ApplicationDataSt>(length);
        for (int idx = 0; idx < length; idx++) {
            // Each element must be selected before the constructor runs, because the constructor
            // reads keys from the current selection.
            in.SelectJsonFromArray();
            ApplicationDataSt structVar = new ApplicationDataSt( in );
            retVar.add(structVar);
        }
        in.EndArray();
        return retVar;
	}

    protected void LogDebug( String strMessage ) {
        Log.d( ApplicationDataSt.class.getSimpleName(), strMessage );
    }

	/**
	 * Stores the tag list reference as given, and declares RenleNixException though nothing here
	 * throws it.
	 */
	public ApplicationDataSt( String AppSBCode, String AppName, String AppDesc, String AppProfilePicMD5, String AppProfilePicMD5_XL,
            String AcceptPolicy, ApplicationManifestDataSt AppManifest, String AppCategory, String AppRating,
            boolean AppFollower, ArrayList<String> tags ) throws RenleNixException {
		m_appSBCode = AppSBCode;
        m_appName = AppName;
        m_appDesc = AppDesc;
        m_appProfilePicMD5 = AppProfilePicMD5;
        m_appProfilePicMD5_XL = AppProfilePicMD5_XL;
        m_acceptPolicy = AcceptPolicy;
        m_appManifest = AppManifest;
        m_appCategory = AppCategory;
        m_appRating = AppRating;
        m_appFollower = AppFollower;
        m_tags = tags;
	}

    /**
     * Reads from the object the buffer currently has selected; a failed read of any field except
     * tags propagates.
     */
    public ApplicationDataSt( CApiBufferInterface in ) throws RenleNixException {
        m_appSBCode = in.ReadString( "appSBCode" );
        LogDebug("AppSBCode : " + m_appSBCode);
        m_appName = in.ReadString( "appName" );
        LogDebug("AppName : " + m_appName);
        m_appDesc = in.ReadString( "appDesc" );
        LogDebug("AppDesc : " + m_appDesc);
        m_appProfilePicMD5 = in.ReadString( "appProfilePicMD5" );
        LogDebug("AppProfilePicMD5 : " + m_appProfilePicMD5);
        m_appProfilePicMD5_XL = in.ReadString("appProfilePicMD5_XL");
        LogDebug("AppProfilePicMD5_XL : " + m_appProfilePicMD5_XL);
        m_acceptPolicy = in.ReadString("acceptPolicy");
        LogDebug("AcceptPolicy : " + m_acceptPolicy);
        m_appCategory = in.ReadString("appCategory");
        LogDebug("AppCategory : " + m_appCategory);
        m_appRating = in.ReadString("appRating");
        LogDebug("AppRating : " + m_appRating);
        m_appFollower = in.ReadBool( "appFollower" );
        LogDebug("AppFollower : " + m_appFollower);
        // A missing or unreadable tag list is ignored and leaves m_tags null, so getTags can
        // return null.
        try {
            m_tags = in.ReadStringList("tags");
        } catch (RenleNixException e) {
            // Do nothing
        }

        // The manifest is read from the nested "appManifest" object, which
        // ApplicationManifestDataSt selects and ends itself.
        m_appManifest = new ApplicationManifestDataSt( in , "appManifest" );
        LogDebug("AppManifest : " + m_appManifest);
	}

	/**
	 * Same reads as the plain buffer constructor, but first selects the nested object named
	 * strVarName.
	 */
	public ApplicationDataSt( CApiBufferInterface in, String strVarName ) throws RenleNixException
	{
	    in.SelectJsonFromVar(strVarName);

        m_appSBCode = in.ReadString("appSBCode");
        LogDebug("GetPhpDeserializeCode: AppSBCode : " + m_appSBCode);
        m_appName = in.ReadString("appName");
        LogDebug("GetPhpDeserializeCode: AppName : " + m_appName);
        m_appDesc = in.ReadString("appDesc");
        LogDebug("GetPhpDeserializeCode: AppDesc : " + m_appDesc);
        m_appProfilePicMD5 = in.ReadString("appProfilePicMD5");
        LogDebug("GetPhpDeserializeCode: AppProfilePicMD5 : " + m_appProfilePicMD5);
        m_appProfilePicMD5_XL = in.ReadString("appProfilePicMD5_XL");
        LogDebug("GetPhpDeserializeCode: AppProfilePicMD5_XL : " + m_appProfilePicMD5_XL);
        m_acceptPolicy = in.ReadString("acceptPolicy");
        LogDebug("GetPhpDeserializeCode: AcceptPolicy : " + m_acceptPolicy);
        m_appCategory = in.ReadString("appCategory");
        LogDebug("GetPhpDeserializeCode: AppCategory : " + m_appCategory);
        m_appRating = in.ReadString("appRating");
        LogDebug("GetPhpDeserializeCode: AppRating : " + m_appRating);
        m_appFollower = in.ReadBool("appFollower");
        LogDebug("GetPhpDeserializeCode: AppFollower : " + m_appFollower);
        try {
            m_tags = in.ReadStringList("tags");
        } catch (RenleNixException e) {
            // Do nothing
        }
        m_appManifest = new ApplicationManifestDataSt( in , "appManifest" );
        LogDebug("GetPhpDeserializeCode: AppManifest : " + m_appManifest);
	}

    /**
     * Leaves every field null or false; a manifest must be set before writeToParcel, which calls
     * into it.
     */
    public ApplicationDataSt() {

	}

	/**
	 * Read order mirrors writeToParcel: six strings, the manifest's three ints, category, rating,
	 * the follower int and the tag list.
	 */
	public ApplicationDataSt(Parcel in) {

        m_appSBCode = in.readString();
        LogDebug("GetParcelDeserializeCode: AppSBCode : " + m_appSBCode);
        m_appName = in.readString();
        LogDebug("GetParcelDeserializeCode: AppName : " + m_appName);
        m_appDesc = in.readString();
        LogDebug("GetParcelDeserializeCode: AppDesc : " + m_appDesc);
        m_appProfilePicMD5 = in.readString();
        LogDebug("GetParcelDeserializeCode: AppProfilePicMD5 : " + m_appProfilePicMD5);
        m_appProfilePicMD5_XL = in.readString();
        LogDebug("GetParcelDeserializeCode: AppProfilePicMD5_XL : " + m_appProfilePicMD5_XL);
        m_acceptPolicy = in.readString();
        LogDebug("GetParcelDeserializeCode: AcceptPolicy : " + m_acceptPolicy);
        // The manifest's Parcel constructor consumes its three ints in place, so it must sit
        // between the accept policy and the category.
        m_appManifest = new ApplicationManifestDataSt( in );
        LogDebug("GetParcelDeserializeCode: AppManifest : " + m_appManifest);
        m_appCategory = in.readString();
        LogDebug("GetParcelDeserializeCode: AppCategory : " + m_appCategory);
        m_appRating = in.readString();
        LogDebug("GetParcelDeserializeCode: AppRating : " + m_appRating);
        m_appFollower = (in.readInt()==1);
        LogDebug("GetParcelDeserializeCode: AppFollower : " + m_appFollower);
        // readStringList fills an existing list, so an empty one is made first; a null list
        // written by writeStringList comes back empty.
        m_tags = new ArrayList<String>();
        in.readStringList(m_tags);

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
    public void writeToParcel(Parcel out, int flags) {
	    out.writeString(m_appSBCode);
	    out.writeString(m_appName);
	    out.writeString(m_appDesc);
	    out.writeString(m_appProfilePicMD5);
        out.writeString(m_appProfilePicMD5_XL);
        out.writeString(m_acceptPolicy);
	    // The manifest is written inline, with no class marker, to match the read at the same
	    // position; a null manifest fails here.
	    m_appManifest.writeToParcel(out, flags);
	    out.writeString(m_appCategory);
	    out.writeString(m_appRating);
	    out.writeInt(m_appFollower ? 1 : 0);
	    out.writeStringList(m_tags);
	}

	/**
	 * Tags are left out of this text, and the nested manifest's own text ends in a line break.
	 */
	public String toString() {
        String str = "";
        str += "AppSBCode : " + m_appSBCode;
        str += ", AppName : " + m_appName;
        str += ", AppDesc : " + m_appDesc;
        str += ", AppProfilePicMD5 : " + m_appProfilePicMD5;
        str += ", AppProfilePicMD5_XL : " + m_appProfilePicMD5_XL;
        str += ", AcceptPolicy : " + m_acceptPolicy;
        str += ", AppManifest : " + m_appManifest;
        str += ", AppCategory : " + m_appCategory;
        str += ", AppRating : " + m_appRating;
        str += ", AppFollower : " + m_appFollower;
        str += "\n";
        return str;
	}

    public String GetAppSBCode() {
        return m_appSBCode;
    }

    public void SetAppSBCode(String appSBCode) {
        this.m_appSBCode = appSBCode;
    }

    public String GetAppName() {
        return m_appName;
    }

    public void SetAppName(String appName) {
        this.m_appName = appName;
    }

    public String GetAppDesc() {
        return m_appDesc;
    }

    public void SetAppDesc(String appDesc) {
        this.m_appDesc = appDesc;
    }

    public String GetAppProfilePicMD5() {
        return m_appProfilePicMD5;
    }

    public void SetAppProfilePicMD5(String appProfilePicMD5) {
        this.m_appProfilePicMD5 = appProfilePicMD5;
    }

    public String GetAppProfilePicMD5_XL() {
        return m_appProfilePicMD5_XL;
    }

    public void SetAppProfilePicMD5_XL(String appProfilePicMD5_XL) {
        this.m_appProfilePicMD5_XL = appProfilePicMD5_XL;
    }

    public String GetAcceptPolicy() {
        return m_acceptPolicy;
    }

    public void SetAcceptPolicy(String acceptPolicy) {
        this.m_acceptPolicy = acceptPolicy;
    }

    public ApplicationManifestDataSt GetAppManifest() {
        return m_appManifest;
    }

    public void SetAppManifest(ApplicationManifestDataSt appManifest) {
        this.m_appManifest = appManifest;
    }

    public String GetAppCategory() {
        return m_appCategory;
    }

    public void SetAppCategory(String appCategory) {
        this.m_appCategory = appCategory;
    }

    public String GetAppRating() {
        return m_appRating;
    }

    public void SetAppRating(String appRating) {
        this.m_appRating = appRating;
    }

    public boolean getAppFollower() {
        return m_appFollower;
    }

    public void setAppFollower(boolean appFollower) {
        this.m_appFollower = appFollower;
    }

    public List<String> getTags() {
        return m_tags;
    }

    /**
     * Keeps the tags that appear both in m_tags and in the public tag names from
     * RenlenixConstants.
     */
    public List<String> getPublicTags() {
        return CollectionUtils.getCommonItems(m_tags, RenlenixConstants.getApplicationPublicTagNames());
    }

	/**
	 * Required by Parcelable; every parcel read goes through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ApplicationDataSt> CREATOR = new Parcelable.Creator<ApplicationDataSt>() {
        public ApplicationDataSt createFromParcel(Parcel in) {
            return new ApplicationDataSt(in);
        }

        public ApplicationDataSt[] newArray(int size) {
            return new ApplicationDataSt[size];
        }
    };


}
