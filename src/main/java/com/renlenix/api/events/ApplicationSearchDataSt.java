/*
 * Holds one application search result of nine fields, one of them a nested
 * ApplicationManifestDataSt. It converts between three forms: keyed reads through
 * CApiBufferInterface, an Android Parcel, and plain constructor values. DeSerialize walks a named
 * array in the buffer and builds one instance per element with the no-key buffer constructor. The
 * keyed constructor selects a named object first and ends that selection when done. Parcel reads
 * and writes share one fixed field order, with the manifest in the middle, so both sides must
 * change together.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class ApplicationSearchDataSt implements Parcelable
{
    /**
     * Reads the array named strVarName and returns its elements in buffer order.
     * SelectJsonFromArray runs once per index before the no-key constructor reads the fields, and
     * EndArray closes the array after the loop. A length of 0 gives an empty list, with StartArray
     * and EndArray still called. A failing read propagates its RenleNixException before EndArray
     * is reached.
     */
    public static ArrayList<ApplicationSearchDataSt> DeSerialize(CApiBufferInterface buffer, String strVarName) throws RenleNixException
    {
        buffer.StartArray(strVarName);
        int length = buffer.GetArrayLength();

        // Sized to length up front; a negative length would make the ArrayList constructor throw
        // IllegalArgumentException.
        ArrayList<ApplicationSearchDataSt> retVar = new ArrayList<ApplicationSearchDataSt>(length);
        for(int idx = 0; idx < length; idx++)
        {
            buffer.SelectJsonFromArray();
            ApplicationSearchDataSt structVar = new ApplicationSearchDataSt(buffer);
            retVar.add(structVar);
        }

        buffer.EndArray();
        return retVar;
    }

    /**
     * Logs at debug level under the tag ApplicationSearchDataSt, the simple class name.
     */
    protected void LogDebug(String message)
    {
        Log.d(ApplicationSearchDataSt.class.getSimpleName(),  message);
    }

    /**
     * Stores the given values as they are, with no checks; a null AppManifest is accepted here but
     * makes writeToParcel throw NullPointerException later.
     */
    public ApplicationSearchDataSt(String Sbcode, String AppName, String AppDesc, String AppProfilePicMD5, String AppProfilePicMD5_XL, String AcceptPolicy, ApplicationManifestDataSt AppManifest, String AppCategory, String AppRating) throws RenleNixException
    {
        m_sbcode = Sbcode;
        m_appName = AppName;
        m_appDesc = AppDesc;
        m_appProfilePicMD5 = AppProfilePicMD5;
        m_appProfilePicMD5_XL = AppProfilePicMD5_XL;
        m_acceptPolicy = AcceptPolicy;
        m_appManifest = AppManifest;
        m_appCategory = AppCategory;
        m_appRating = AppRating;
    }

    /**
     * Reads from whatever object the buffer currently has selected, which DeSerialize sets up per
     * array element. The manifest is read last, after every plain string, so unlike the keyed
     * constructor no reselect follows it.
     */
    public ApplicationSearchDataSt(CApiBufferInterface buffer) throws RenleNixException
    {
        m_sbcode = buffer.ReadString("sbcode");
        LogDebug("Sbcode" + " : " + m_sbcode);
        m_appName = buffer.ReadString("appName");
        LogDebug("AppName" + " : " + m_appName);
        m_appDesc = buffer.ReadString("appDesc");
        LogDebug("AppDesc" + " : " + m_appDesc);
        m_appProfilePicMD5 = buffer.ReadString("appProfilePicMD5");
        LogDebug("AppProfilePicMD5" + " : " + m_appProfilePicMD5);
        m_appProfilePicMD5_XL = buffer.ReadString("appProfilePicMD5_XL");
        LogDebug("AppProfilePicMD5_XL" + " : " + m_appProfilePicMD5_XL);
        m_acceptPolicy = buffer.ReadString("acceptPolicy");
        LogDebug("AcceptPolicy" + " : " + m_acceptPolicy);
        m_appCategory = buffer.ReadString("appCategory");
        LogDebug("AppCategory" + " : " + m_appCategory);
        m_appRating = buffer.ReadString("appRating");
        LogDebug("AppRating" + " : " + m_appRating);
        m_appManifest = new ApplicationManifestDataSt(buffer, "appManifest");
        LogDebug("AppManifest" + " : " + m_appManifest);
    }

    /**
     * Selects the object named key, reads the same fields as the no-key constructor, and closes
     * the selection with EndJsonFromVar. Here the manifest is read before appCategory and
     * appRating, so key is selected again before those two reads. If that second select fails, the
     * exception is swallowed and the reads go against whatever selection is current.
     */
    public ApplicationSearchDataSt(CApiBufferInterface buffer, String key) throws RenleNixException
    {
        buffer.SelectJsonFromVar(key);
        m_sbcode = buffer.ReadString("sbcode");
        LogDebug("GetPhpDeserializeCode: Sbcode" + " : " + m_sbcode);
        m_appName = buffer.ReadString("appName");
        LogDebug("GetPhpDeserializeCode: AppName" + " : " + m_appName);
        m_appDesc = buffer.ReadString("appDesc");
        LogDebug("GetPhpDeserializeCode: AppDesc" + " : " + m_appDesc);
        m_appProfilePicMD5 = buffer.ReadString("appProfilePicMD5");
        LogDebug("GetPhpDeserializeCode: AppProfilePicMD5" + " : " + m_appProfilePicMD5);
        m_appProfilePicMD5_XL = buffer.ReadString("appProfilePicMD5_XL");
        LogDebug("GetPhpDeserializeCode: AppProfilePicMD5_XL" + " : " + m_appProfilePicMD5_XL);
        m_acceptPolicy = buffer.ReadString("acceptPolicy");
        LogDebug("GetPhpDeserializeCode: AcceptPolicy" + " : " + m_acceptPolicy);
        m_appManifest = new ApplicationManifestDataSt(buffer, "appManifest");
        try {buffer.SelectJsonFromVar(key);} catch (RenleNixException e) {} //reassure to proper key.
        LogDebug("GetPhpDeserializeCode: AppManifest" + " : " + m_appManifest);
        m_appCategory = buffer.ReadString("appCategory");
        LogDebug("GetPhpDeserializeCode: AppCategory" + " : " + m_appCategory);
        m_appRating = buffer.ReadString("appRating");
        LogDebug("GetPhpDeserializeCode: AppRating" + " : " + m_appRating);

        buffer.EndJsonFromVar();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings, the manifest
     * through its Parcel constructor, then appCategory and appRating. A change to either side must
     * be mirrored in the other, or every later field shifts.
     */
    public ApplicationSearchDataSt(Parcel buffer)
    {
        m_sbcode = buffer.readString();
        LogDebug("GetParcelDeserializeCode: Sbcode" + " : " + m_sbcode);
        m_appName = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AppName" + " : " + m_appName);
        m_appDesc = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AppDesc" + " : " + m_appDesc);
        m_appProfilePicMD5 = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AppProfilePicMD5" + " : " + m_appProfilePicMD5);
        m_appProfilePicMD5_XL = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AppProfilePicMD5_XL" + " : " + m_appProfilePicMD5_XL);
        m_acceptPolicy = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AcceptPolicy" + " : " + m_acceptPolicy);
        m_appManifest = new ApplicationManifestDataSt(buffer);
        LogDebug("GetParcelDeserializeCode: AppManifest" + " : " + m_appManifest);
        m_appCategory = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AppCategory" + " : " + m_appCategory);
        m_appRating = buffer.readString();
        LogDebug("GetParcelDeserializeCode: AppRating" + " : " + m_appRating);
    }

    /**
     * Writes the layout that the Parcel constructor, and so CREATOR, reads back; m_appManifest
     * must be set because its writeToParcel is called directly.
     */
    @Override
    public void writeToParcel(Parcel buffer, int flags)
    {
        buffer.writeString(m_sbcode);
        buffer.writeString(m_appName);
        buffer.writeString(m_appDesc);
        buffer.writeString(m_appProfilePicMD5);
        buffer.writeString(m_appProfilePicMD5_XL);
        buffer.writeString(m_acceptPolicy);
        m_appManifest.writeToParcel(buffer, flags);
        buffer.writeString(m_appCategory);
        buffer.writeString(m_appRating);
    }

    /**
     * Joins each field as name, colon and value, separated by commas and ending with a newline;
     * null fields print as null and the manifest uses its own toString.
     */
    public String toString()
    {
        String str = "";
        str += "Sbcode : " + m_sbcode;
        str += ", AppName : " + m_appName;
        str += ", AppDesc : " + m_appDesc;
        str += ", AppProfilePicMD5 : " + m_appProfilePicMD5;
        str += ", AppProfilePicMD5_XL : " + m_appProfilePicMD5_XL;
        str += ", AcceptPolicy : " + m_acceptPolicy;
        str += ", AppManifest : " + m_appManifest;
        str += ", AppCategory : " + m_appCategory;
        str += ", AppRating : " + m_appRating;
        str += "\n";
        return str;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special Parcelable content flag
     * applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String GetSbcode(){return m_sbcode;}
    public void SetSbcode(String sbcode){m_sbcode = sbcode;}

    public String GetAppName(){return m_appName;}
    public void SetAppName(String appName){m_appName = appName;}

    public String GetAppDesc(){return m_appDesc;}
    public void SetAppDesc(String appDesc){m_appDesc = appDesc;}

    public String GetAppProfilePicMD5(){return m_appProfilePicMD5;}
    public void SetAppProfilePicMD5(String appProfilePicMD5){m_appProfilePicMD5 = appProfilePicMD5;}

    public String GetAppProfilePicMD5_XL(){return m_appProfilePicMD5_XL;}
    public void SetAppProfilePicMD5_XL(String appProfilePicMD5_XL){m_appProfilePicMD5_XL = appProfilePicMD5_XL;}

    public String GetAcceptPolicy(){return m_acceptPolicy;}
    public void SetAcceptPolicy(String acceptPolicy){m_acceptPolicy = acceptPolicy;}

    public ApplicationManifestDataSt GetAppManifest(){return m_appManifest;}
    public void SetAppManifest(ApplicationManifestDataSt appManifest){m_appManifest = appManifest;}

    public String GetAppCategory(){return m_appCategory;}
    public void SetAppCategory(String appCategory){m_appCategory = appCategory;}

    public String GetAppRating(){return m_appRating;}
    public void SetAppRating(String appRating){m_appRating = appRating;}


    /**
     * Declaration order here does not drive serialization; the Parcel order is fixed in
     * writeToParcel and the Parcel constructor.
     */
    private String m_sbcode;
    private String m_appName;
    private String m_appDesc;
    private String m_appProfilePicMD5;
    private String m_appProfilePicMD5_XL;
    private String m_acceptPolicy;
    private ApplicationManifestDataSt m_appManifest;
    private String m_appCategory;
    private String m_appRating;


    /**
     * Required by the Parcelable contract to rebuild instances; createFromParcel delegates to the
     * Parcel constructor and newArray returns an array of null slots.
     */
    public static final Parcelable.Creator<ApplicationSearchDataSt> CREATOR = new Parcelable.Creator<ApplicationSearchDataSt>()
    {
        public ApplicationSearchDataSt createFromParcel(Parcel in)
        {
            return new ApplicationSearchDataSt(in);
        }

        public ApplicationSearchDataSt[] newArray(int size)
        {
            return new ApplicationSearchDataSt[size];
        }
    };
}
