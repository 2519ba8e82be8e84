/*
 * Holds which cloud item categories need refreshing: one flag each for image, audio and video
 * items, keyed "1", "2" and "3" in the source data, plus a combined flag that is true when any of
 * the three is. The flags come from JSON text, from an API buffer directly, or from a named
 * variable in the buffer, and travel through a Parcel as four ints.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudDirtyDataSt implements Parcelable {
    private boolean m_bAllItemsDirty;
    private boolean m_bAudioItemsDirty;
    private boolean m_bImageItemsDirty;
    private boolean m_bVideoItemsDirty;

    protected void LogDebug(String str) {
        Log.d(MyCloudDirtyDataSt.class.getSimpleName(), str);
    }

    /**
     * Each value goes through getBoolean before its key is checked, so a non-boolean value under
     * any key, even an ignored one, throws JSONException; absent keys leave their flag false.
     * Example: {"1":true,"2":false} gives image true, audio and video false, and all true.
     */
    public MyCloudDirtyDataSt(String jsonized) throws JSONException {
        JSONObject dataMap = new JSONObject(jsonized);

        Iterator<String> it = dataMap.keys();
        while (it.hasNext()) {
            String key = it.next();
            boolean val = dataMap.getBoolean(key);

            if (key.equals("1")) {
                m_bImageItemsDirty = val;
            } else if (key.equals("2")) {
                m_bAudioItemsDirty = val;
            } else if (key.equals("3")) {
                m_bVideoItemsDirty = val;
            }
        }

        m_bAllItemsDirty = m_bAudioItemsDirty | m_bVideoItemsDirty | m_bImageItemsDirty;
    }

    /**
     * All three keys must be readable here, because a ReadBool failure is not caught and leaves
     * the constructor.
     */
    public MyCloudDirtyDataSt(CApiBufferInterface apiBuffer) throws RenleNixException {
            m_bAudioItemsDirty = apiBuffer.ReadBool("2");
            LogDebug("GetPhpDeserializeCode: m_bAudioItemsDirty : " + m_bAudioItemsDirty);

            m_bVideoItemsDirty = apiBuffer.ReadBool("3");
            LogDebug("GetPhpDeserializeCode: m_bVideoItemsDirty : " + m_bVideoItemsDirty);

            m_bImageItemsDirty = apiBuffer.ReadBool("1");
            LogDebug("GetPhpDeserializeCode: m_bImageItemsDirty : " + m_bImageItemsDirty);

            m_bAllItemsDirty = m_bAudioItemsDirty | m_bVideoItemsDirty | m_bImageItemsDirty;
    }

    public MyCloudDirtyDataSt(CApiBufferInterface apiBuffer, String strMyCloudDirtyDataVarName) throws RenleNixException {
        // A variable that cannot be selected counts as all dirty: every flag, the combined one
        // included, is set true, and no read or EndJsonFromVar follows.
        try {
            apiBuffer.SelectJsonFromVar(strMyCloudDirtyDataVarName);
        } catch (RenleNixException err) {
            m_bAllItemsDirty = true;
            m_bAudioItemsDirty = true;
            m_bVideoItemsDirty = true;
            m_bImageItemsDirty = true;
            err.printStackTrace();
            return;
        }

        m_bAudioItemsDirty = apiBuffer.ReadBool("2");
        LogDebug("GetPhpDeserializeCode: m_bAudioItemsDirty : " + m_bAudioItemsDirty);

        m_bVideoItemsDirty = apiBuffer.ReadBool("3");
        LogDebug("GetPhpDeserializeCode: m_bVideoItemsDirty : " + m_bVideoItemsDirty);

        m_bImageItemsDirty = apiBuffer.ReadBool("1");
        LogDebug("GetPhpDeserializeCode: m_bImageItemsDirty : " + m_bImageItemsDirty);

        // OR of the three flags, e.g. audio false, video true, image false gives true.
        m_bAllItemsDirty = m_bAudioItemsDirty | m_bVideoItemsDirty | m_bImageItemsDirty;
        apiBuffer.EndJsonFromVar();
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        String str = "";

        str += "m_bAllItemsDirty : " + m_bAllItemsDirty;
        str += ", m_bAudioItemsDirty : " + m_bAudioItemsDirty;
        str += ", m_bVideoItemsDirty : " + m_bVideoItemsDirty;
        str += ", m_bImageItemsDirty : " + m_bImageItemsDirty;
        return str + "\n";
    }

    public boolean getAllItemsDirty() {
        return m_bAllItemsDirty;
    }

    public boolean getAudioItemsDirty() {
        return m_bAudioItemsDirty;
    }

    public boolean getVideoItemsDirty() {
        return m_bVideoItemsDirty;
    }

    public boolean getImageItemsDirty() {
        return m_bImageItemsDirty;
    }

    /**
     * Four ints in the order all, audio, video, image; the Parcel constructor reads the same order
     * and restores the combined flag as stored rather than recomputing it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_bAllItemsDirty ? 1 : 0);
        dest.writeInt(m_bAudioItemsDirty ? 1 : 0);
        dest.writeInt(m_bVideoItemsDirty ? 1 : 0);
        dest.writeInt(m_bImageItemsDirty ? 1 : 0);
    }

    public MyCloudDirtyDataSt(Parcel in) {
        m_bAllItemsDirty = in.readInt() != 0;
        m_bAudioItemsDirty = in.readInt() != 0;
        m_bVideoItemsDirty = in.readInt() != 0;
        m_bImageItemsDirty = in.readInt() != 0;
    }

    public static final Parcelable.Creator<MyCloudDirtyDataSt> CREATOR = new Parcelable.Creator<MyCloudDirtyDataSt>() {
        public MyCloudDirtyDataSt[] newArray(int size) {
            return new MyCloudDirtyDataSt[size];
        }

        public MyCloudDirtyDataSt createFromParcel(Parcel source) {
            return new MyCloudDirtyDataSt(source);
        }
    };
}
