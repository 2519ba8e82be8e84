/*
 * Holds eight string fields of a storage credential set and converts them between a
 * CApiBufferInterface reader, an Android Parcel and a JSONObject. The buffer and JSON forms use
 * the same key names, and some differ in case from the field names (TTLBucket, AWSAccessKeyId). So
 * an object produced by toJSON carries exactly the keys the buffer constructors read. Buffer
 * reading tolerates missing keys one field at a time, and the Parcel form writes and reads the
 * eight strings in one fixed order.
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

public class StorageCredentialsSt implements Parcelable {

    private String tTLBucket_;
    private String companyKey_;
    private String key_;
    private String aWSAccessKeyId_;
    private String acl_;
    private String success_action_redirect_;
    private String policy_;
    private String signature_;

    /**
     * Uses the same array walk as the other DeSerialize methods: StartArray, then one
     * SelectJsonFromArray before each element is built from the current selection, then EndArray.
     * A length of zero gives an empty list.
     */
    public static ArrayList<StorageCredentialsSt> DeSerialize( CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.StartArray(strVarName);
        int    nLen   =  iB.GetArrayLength();
        ArrayList<StorageCredentialsSt> RetVar = new ArrayList<StorageCredentialsSt>(nLen);
        StorageCredentialsSt StructVar;
        for (int i = 0; i < nLen; ++i) {
            iB.SelectJsonFromArray();
            StructVar = new StorageCredentialsSt(iB);
            RetVar.add(StructVar);
        }

        iB.EndArray();
        return RetVar;
    }

    protected void LogDebug(String strDebug) {
        Log.d(StorageCredentialsSt.class.getSimpleName(), strDebug);
    }

    /**
     * Stores the arguments as given, with no checks, so any of them may be null.
     */
    public StorageCredentialsSt(String tTLBucket, String companyKey, String key, String aWSAccessKeyId, String acl, String success_action_redirect, String policy, String signature) throws RenleNixException {
        tTLBucket_	=	tTLBucket;

        companyKey_	=	companyKey;

        key_	=	key;

        aWSAccessKeyId_	=	aWSAccessKeyId;

        acl_	=	acl;

        success_action_redirect_	=	success_action_redirect;

        policy_	=	policy;

        signature_	=	signature;

    }

    // Missing fields are left null.
    public StorageCredentialsSt(CApiBufferInterface iB) throws RenleNixException {
        // Each of the eight reads has its own try, so one missing key leaves only that field null
        // and the remaining reads still run.
        try {
            tTLBucket_ = iB.ReadString("TTLBucket");
        }
        catch (RenleNixException e) {
        }
        try {
            companyKey_ = iB.ReadString("companyKey");
        }
        catch (RenleNixException e) {
        }
        try {
            key_ = iB.ReadString("key");
        }
        catch (RenleNixException e) {
        }
        try {
            aWSAccessKeyId_ = iB.ReadString("AWSAccessKeyId");
        }
        catch (RenleNixException e) {
        }
        try {
            acl_ = iB.ReadString("acl");
        }
        catch (RenleNixException e) {
        }
        try {
            success_action_redirect_ = iB.ReadString("success_action_redirect");
        }
        catch (RenleNixException e) {
        }
        try {
            policy_ = iB.ReadString("policy");
        }
        catch (RenleNixException e) {
        }
        try {
            signature_ = iB.ReadString("signature");
        }
        catch (RenleNixException e) {
        }
    }

    /**
     * StorageAccessDataSt uses this for its nested "credentials" entry. It selects the named
     * variable and reads the same eight keys as the single-argument constructor. It then closes
     * the variable with EndJsonFromVar so the caller's reads continue at the outer level. A throw
     * from SelectJsonFromVar propagates before any field is read.
     */
    public StorageCredentialsSt(CApiBufferInterface iB, String strVarName) throws RenleNixException {
        iB.SelectJsonFromVar(strVarName);
        try {
            tTLBucket_ = iB.ReadString("TTLBucket");
        }
        catch (RenleNixException e) {
        }
        try {
            companyKey_ = iB.ReadString("companyKey");
        }
        catch (RenleNixException e) {
        }
        try {
            key_ = iB.ReadString("key");
        }
        catch (RenleNixException e) {
        }
        try {
            aWSAccessKeyId_ = iB.ReadString("AWSAccessKeyId");
        }
        catch (RenleNixException e) {
        }
        try {
            acl_ = iB.ReadString("acl");
        }
        catch (RenleNixException e) {
        }
        try {
            success_action_redirect_ = iB.ReadString("success_action_redirect");
        }
        catch (RenleNixException e) {
        }
        try {
            policy_ = iB.ReadString("policy");
        }
        catch (RenleNixException e) {
        }
        try {
            signature_ = iB.ReadString("signature");
        }
        catch (RenleNixException e) {
        }
        iB.EndJsonFromVar();
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them. All eight are strings, so a
     * swapped pair would not fail but would put values in the wrong fields. StorageAccessDataSt's
     * Parcel constructor also calls this inline, reading these eight strings right after its
     * presence flag.
     */
    public StorageCredentialsSt(Parcel parcel) {
        tTLBucket_	=	parcel.readString();

        companyKey_	=	parcel.readString();

        key_	=	parcel.readString();

        aWSAccessKeyId_	=	parcel.readString();

        acl_	=	parcel.readString();

        success_action_redirect_	=	parcel.readString();

        policy_	=	parcel.readString();

        signature_	=	parcel.readString();

    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order must match the Parcel constructor. writeString accepts null, and readString
        // returns null for it, so null fields survive the round trip.
        parcel.writeString(tTLBucket_);
        parcel.writeString(companyKey_);
        parcel.writeString(key_);
        parcel.writeString(aWSAccessKeyId_);
        parcel.writeString(acl_);
        parcel.writeString(success_action_redirect_);
        parcel.writeString(policy_);
        parcel.writeString(signature_);
    }

    @Override
    public String toString() {
        return this.toJSON().toString();
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            // Null fields are dropped from the object, because JSONObject.put removes the key when
            // given a null value.
            obj.put("TTLBucket",tTLBucket_);
            obj.put("companyKey",companyKey_);
            obj.put("key",key_);
            obj.put("AWSAccessKeyId",aWSAccessKeyId_);
            obj.put("acl",acl_);
            obj.put("success_action_redirect",success_action_redirect_);
            obj.put("policy",policy_);
            obj.put("signature",signature_);
        } catch (JSONException e) {
            LogDebug("Error serializing object to JSON: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * No file descriptors or other special objects are written, so the contents bitmask is zero.
     */
    @Override public int describeContents() { return 0; }

    public String getTTLBucket() {
        return tTLBucket_;
    }
    public void setTTLBucket(String tTLBucket) {
        tTLBucket_ = tTLBucket;
    }
    public String getCompanyKey() {
        return companyKey_;
    }
    public void setCompanyKey(String companyKey) {
        companyKey_ = companyKey;
    }
    public String getKey() {
        return key_;
    }
    public void setKey(String key) {
        key_ = key;
    }
    public String getAWSAccessKeyId() {
        return aWSAccessKeyId_;
    }
    public void setAWSAccessKeyId(String aWSAccessKeyId) {
        aWSAccessKeyId_ = aWSAccessKeyId;
    }
    public String getacl() {
        return acl_;
    }
    public void setacl(String acl) {
        acl_ = acl;
    }
    public String getsuccess_action_redirect() {
        return success_action_redirect_;
    }
    public void setsuccess_action_redirect(String success_action_redirect) {
        success_action_redirect_ = success_action_redirect;
    }
    public String getpolicy() {
        return policy_;
    }
    public void setpolicy(String policy) {
        policy_ = policy;
    }
    public String getsignature() {
        return signature_;
    }
    public void setsignature(String signature) {
        signature_ = signature;
    }
    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls.
     */
    public static final Parcelable.Creator<StorageCredentialsSt> CREATOR = new Parcelable.Creator<StorageCredentialsSt>() {
        @Override
        public StorageCredentialsSt createFromParcel(Parcel in) {
            return new StorageCredentialsSt(in);
        }

        @Override
        public StorageCredentialsSt[] newArray(int size) {
            return new StorageCredentialsSt[size];
        }

    }

            ;
}
