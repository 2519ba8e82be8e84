/*
 * Keeps a bounded in-memory cache of profile picture drawables keyed by sbcode, and fills it from
 * a background worker thread that reads the local database or downloads over HTTP. Callers such as
 * GetProfilePic and RequestProfilePic return at once with whatever drawable is cached, which is a
 * generic placeholder until loading finishes. They also add the key to m_picsInProgress and notify
 * the worker waiting on that set. The worker first loads stored pictures in PopulatePicMap. It
 * then loops: take a key, read or download the bytes, decode them, store the result in the map and
 * the database, and tell the registered observers. The map and the in-progress set each lock on
 * themselves, and where both are held the map is locked first.
 */
package com.renlenix.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.CommonUtils;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.spotbroslib.R;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The instance is its own thread body: run() is the worker loop. Only GetInstance creates it, so
 * one cache is shared by the whole process.
 */
public class ProfilePicManager implements Runnable
{
    /**
     * Type codes are stored in ProfilePicData.m_type and the database type column. They pick the
     * placeholder in GetGeneric and choose, in run, which database check sets m_bIsContact.
     */
    public static final int TYPE_BOY = 1;
    public static final int TYPE_GIRL = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_SPOT = 4;
    public static final int TYPE_APP = 6;
    /**
     * When true, the constructor creates no map, set, context or thread, and most public methods
     * check it first and skip their work.
     */
    private static boolean DEACTIVATE_PROFILE_PICS = false;

    /**
     * Volatile because GetProfilePic, RequestProfilePic and Initialize replace it from caller
     * threads with a fresh thread once the old one has died.
     */
    private volatile Thread m_downloaderThread;
    /**
     * Each read or change of this set synchronizes on the set itself.
     */
    private volatile HashSet<ProfilePicObserver> m_observerSet;

    /**
     * Insertion-ordered, so the entry evicted is the one put earliest. Putting an existing key
     * again does not move it, which is why run removes and then re-puts a finished key.
     */
    private volatile LinkedHashMap<String, ProfilePicData> m_profilePicMap;
    /**
     * Keys waiting for the worker. The set is also the wait/notify monitor. A key stays here while
     * it is being processed and is removed at the start of the worker's next pass.
     */
    private HashSet<String> m_picsInProgress;
    private RenleNixDataBaseApi m_dataBase;

    /**
     * Upper bound read live by removeEldestEntry. It starts at 300 and PopulatePicMap may raise
     * it.
     */
    private int m_cacheSize;
    /**
     * A null value means the own picture is not loaded; GetOwnProfilePic then queues it.
     */
    private Drawable m_ownDrawable;

    /**
     * Each placeholder is filled lazily by GetGeneric. m_genericGS serves both group and spot
     * types.
     */
    public Drawable m_genericApp;
    private Drawable m_genericBoy;
    private Drawable m_genericGirl;
    public Drawable m_genericGS;
    public Drawable m_genericShout;

    private Context m_context;

    /**
     * Only feeds the running count printed by NotifyObservers.
     */
    private int numNotifications = 0;

    /**
     * One cache entry per sbcode. m_bTryDatabase tells the worker to look in the database before
     * downloading. m_bMd5FromInet marks a picture that came from a download; this keeps the first
     * refetch branch of GetProfilePic and RequestProfilePic from firing on an md5 mismatch.
     */
    private class ProfilePicData
    {
        public String m_profilePicMd5;
        public boolean m_bIsContact;
        public int m_type;
        private volatile Drawable m_drawable;
        public boolean m_bLoaded;
        public boolean m_bTryDatabase;
        public boolean m_bMd5FromInet;

        ProfilePicData(String profilePicMd5, int type)
        {
            this.m_bMd5FromInet = false;
            this.m_profilePicMd5 = profilePicMd5;
            this.m_bIsContact = false;
            this.m_type = type;
            this.m_bLoaded = false;
            this.m_bTryDatabase = true;
            // The entry starts with the type's placeholder, so callers get something to draw
            // before the worker runs.
            m_drawable = GetGeneric(type);
        }

        /**
         * Marks the entry loaded even when given null, keeping the previous drawable. After a
         * failed load, the map entry therefore stays marked loaded with its placeholder.
         */
        void SetDrawable(Drawable drawable)
        {
            this.m_bLoaded = true;
            if (drawable != null)
            {
                m_drawable = drawable;
            }
        }
    }

    static ProfilePicManager instance = null;

    /**
     * The database argument is used only on the first call; later calls return the existing
     * instance unchanged.
     */
    public static synchronized ProfilePicManager GetInstance(RenleNixDataBaseApi dataBase)
    {
        if (ProfilePicManager.instance == null)
        {
            ProfilePicManager.instance = new ProfilePicManager(dataBase);
        }
        return ProfilePicManager.instance;
    }

    private ProfilePicManager(RenleNixDataBaseApi dataBase)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            this.m_cacheSize = 300;
            this.m_dataBase = dataBase;
            // The context must be set before the GetGeneric calls below, which load resources
            // through it.
            m_context = RenlenixApplication.getAppContext();
            this.m_picsInProgress = new HashSet<String>();
            this.m_profilePicMap = new LinkedHashMap<String, ProfilePicData>()
            {
                // Called after each put. Once the size passes m_cacheSize, the oldest entry is
                // dropped, so with a limit of 300 the 301st key evicts the first.
                protected boolean removeEldestEntry(Map.Entry<String, ProfilePicData> eldest)
                {
                    return size() > m_cacheSize;
                }
            };
            m_observerSet = new HashSet<ProfilePicObserver>();

            // Preloads the placeholders. TYPE_GROUP is not listed because it shares m_genericGS
            // with TYPE_SPOT.
            GetGeneric(ProfilePicManager.TYPE_BOY);
            GetGeneric(ProfilePicManager.TYPE_GIRL);
            GetGeneric(ProfilePicManager.TYPE_SPOT);
            GetGeneric(ProfilePicManager.TYPE_APP);
            // The thread is started last, after every field that run reads has been set.
            m_downloaderThread = new Thread(this);
            m_downloaderThread.start();
        }
    }

    /**
     * Acts only when the context differs from the current one. It rebinds the database and
     * context, and restarts the worker if it has died. Placeholders already loaded are kept.
     */
    public void Initialize(RenleNixDataBaseApi dataBase, Context context)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            if (this.m_context != context)
            {

                this.m_dataBase = dataBase;
                m_context = context;
                if (!this.m_downloaderThread.isAlive())
                {
                    this.m_downloaderThread = new Thread(this);
                    this.m_downloaderThread.start();
                }
            }
        }
    }

    public void Finalize()
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            try
            {
                if (this.m_downloaderThread != null)
                {
                    // The interrupt surfaces in run as InterruptedException. run leaves its loop
                    // only on the third one counted since the last completed pass, so one call can
                    // leave the thread alive; the 100 ms join then reports that.
                    this.m_downloaderThread.interrupt();
                }
                /* Wait until the thread dies */
                this.m_downloaderThread.join(100L);
                if (this.m_downloaderThread.isAlive())
                {
                    LogWarning("[Disconnect] ApiEventQ Thread is still alive!");
                }
            }
            catch (Exception e)
            {
                LogDebug("[Disconnect] Exception while interrupting the runner thread: " + e.getLocalizedMessage());
            }
        }
    }

    private static String prepareStackForLog()
    {
        String stack = "";
        try
        {
            StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
            String log = "";
            int stackLength;
            if (stacktrace.length > 7)
                stackLength = 7;
            else
                stackLength = stacktrace.length - 1;

            for (int i = stackLength; i >= 4; i--)
            {
                StackTraceElement e = stacktrace[i];
                String pos = e.getClassName() + "::" + e.getMethodName() + "::" + e.getLineNumber();
                log = pos + "\n" + log;
            }
        }
        catch (Exception e)
        {

        }
        return stack;
    }

    /**
     * Each log helper appends the prepareStackForLog result and a separator line to the message.
     */
    public static void logProfilePicError(String msg)
    {
        Log.e("logProfilePic", msg + "\n" + prepareStackForLog()
                + "\n***************************************************************");
    }

    public static void logProfilePic(String msg, boolean bWarning)
    {
        String s = msg + "\n" + prepareStackForLog()
                + "\n***************************************************************";
        // Callers pass true for a null md5 and false for an empty one.
        if (bWarning)
        {
            Log.w("logProfilePic", s);
        }
        else
        {
            Log.d("logProfilePic", s);
        }
    }

    public static void logProfilePicVerbose(String msg)
    {
        Log.v("logProfilePic", msg + "\n" + prepareStackForLog()
                + "\n***************************************************************");
    }

    /**
     * Resets an existing entry to its placeholder with the new md5 and marks it not loaded. Only
     * entries flagged as contacts are queued again; the rest reload on their next GetProfilePic
     * call. Unknown keys are ignored.
     */
    public void UnloadUser(String sbcode, String picMd5)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            if (picMd5 == null)
            {
                logProfilePic("[UnloadUser] picMd5 is " + picMd5 + "! sbcode: " + sbcode, true);
            }
            else if (picMd5.length() == 0)
            {
                logProfilePic("[UnloadUser] picMd5 is " + picMd5 + "! sbcode: " + sbcode, false);
            }
            boolean bQueue = false;
            synchronized (this.m_profilePicMap)
            {
                ProfilePicData profilePicData = this.m_profilePicMap.get(sbcode);
                if (profilePicData != null)
                {
                    profilePicData.m_profilePicMd5 = picMd5;
                    profilePicData.m_bLoaded = false;
                    profilePicData.m_drawable = GetGeneric(profilePicData.m_type);
                    // Re-putting the same key leaves its eviction position unchanged.
                    this.m_profilePicMap.put(sbcode, profilePicData);
                    if (profilePicData.m_bIsContact)
                    {
                        bQueue = true;
                    }
                }
            }
            if (bQueue)
            {
                // The entry already exists, so QueueDownload creates nothing and ignores the type
                // argument; it only adds the key to the in-progress set.
                QueueDownload(sbcode, picMd5, 1);
            }
        }
    }

    public static int genderToProfilePicType(String gender)
    {
        // "M" maps to TYPE_BOY and "F" to TYPE_GIRL. Anything else, including null or "m", maps to
        // TYPE_APP.
        int i = TYPE_APP;
        if (gender != null)
        {
            if (gender.equals("M"))
            {
                i = TYPE_BOY;
            }
            else if (gender.equals("F"))
            {
                i = TYPE_GIRL;
            }
        }
        return i;
    }

    public static int convTypeToProfilePicType(String convType)
    {
        // "G" maps to TYPE_GROUP, "S" to TYPE_SPOT, and anything else to TYPE_BOY. convType must
        // not be null, since equals is called on it.
        return convType.equals("G") ? TYPE_GROUP : convType.equals("S") ? TYPE_SPOT : TYPE_BOY;
    }

    public void UpdateContactsProfilePic(Cursor cursor)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            // The do-while reads the current row before calling moveToNext, so the cursor must
            // already sit on a valid row. Columns 3, 6 and 4 are read as sbcode, md5 and gender.
            do
            {
                String sbcode = cursor.getString(3);
                String profilePicMd5 = cursor.getString(6);
                String gender = cursor.getString(4);
                this.m_dataBase.SetProfilePicToInProgress(sbcode);
                RefreshProfilePic(sbcode, profilePicMd5, genderToProfilePicType(gender));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Synchronized on the manager, so concurrent callers run one at a time. A new entry is
     * returned only when the key was absent. Null is returned for an empty key or an existing
     * entry, and callers then fall back to a placeholder.
     */
    private synchronized ProfilePicData QueueDownload(String sbcode, String profilePicMd5, int type)
    {
        ProfilePicData profilePicData = null;

        LogDebug("[QueueDownload] sbcode: " + sbcode + ", profilePic: " + profilePicMd5 + ", type: " + type);
        // sbcode must be non-null, since length() is called on it.
        if (sbcode.length() == 0)
        {
            LogWarning("[QueueDownload] Trying to queue an empty sbcode!");
        }
        else
        {
            synchronized (this.m_profilePicMap)
            {
                if (!this.m_profilePicMap.containsKey(sbcode))
                {
                    profilePicData = new ProfilePicData(profilePicMd5, type);
                    this.m_profilePicMap.put(sbcode, profilePicData);
                }
                else
                {
                    LogWarning("[QueueDownload] The current sbcode already exist in the map! sbcode: " + sbcode);
                }
            }
            // Adding the key and notifying under the set's lock wakes the worker if it is waiting.
            // A key already pending is not added twice.
            synchronized (this.m_picsInProgress)
            {
                if (!this.m_picsInProgress.contains(sbcode))
                {
                    m_picsInProgress.add(sbcode);
                    m_picsInProgress.notify();
                }
            }
        }
        return profilePicData;
    }

    /**
     * Runs once at the start of each worker thread, before any queued key is served. Old rows are
     * deleted first, so only the remaining ones are loaded.
     */
    private void PopulatePicMap()
    {
        this.m_dataBase.DeleteOldProfilePics();

        /* Load the own profile pic from the database */
        Cursor cursor = this.m_dataBase.GetProfilePic(RenleNixDataBaseApi.OwnSBCode);
        if (cursor.moveToFirst())
        {
            // Column 4 holds the image bytes, both here and in the loop below.
            byte[] bb = cursor.getBlob(4);
            this.m_ownDrawable = GetDrawableFromByteArray(bb);
        }
        if (!cursor.isClosed())
        {
            cursor.close();
        }
        cursor = this.m_dataBase.GetProfilePics();
        if (cursor.moveToFirst())
        {
            do
            {
                // Column 2 is the sbcode, 1 the md5, 5 the contact flag (1 means contact) and 6
                // the type.
                String sbcode = cursor.getString(2);
                String profilePicMd5 = cursor.getString(1);
                int isContact = cursor.getInt(5);
                int type = cursor.getInt(6);
                ProfilePicData profilePicData;
                synchronized (this.m_profilePicMap)
                {
                    ProfilePicData profilePicData1 = this.m_profilePicMap.get(sbcode);
                    // A caller already added this key before loading reached it, and that entry
                    // wins. The worker will fetch it from the in-progress set.
                    if (profilePicData1 != null)
                    {
                        LogWarning("[PopulatePicMap] Contact inserted in the profilePicMap from the appStateMachine before loading!, sbcode: "
                                + sbcode);
                        synchronized (this.m_picsInProgress)
                        {
                            if (!this.m_picsInProgress.contains(sbcode))
                            {
                                LogError("[PopulatePicMap] Contact does not exist in the inProgressProfilePic set yet! Why?, sbcode: "
                                                + sbcode,
                                        3);
                            }
                        }
                        // A continue inside a do-while still evaluates cursor.moveToNext(), so the
                        // loop moves on to the next row. Leaving the synchronized block releases
                        // the map lock.
                        continue;
                    }
                    profilePicData = new ProfilePicData(profilePicMd5, type);
                    profilePicData.m_bIsContact = isContact == 1 ? true : false;
                }

                // Only contact rows are decoded into memory here. Other stored rows are loaded on
                // demand when requested. Decoding happens outside the map lock, so readers are not
                // held up while it runs.
                if (profilePicData.m_bIsContact)
                {
                    byte[] bb = cursor.getBlob(4);
                    ProfilePicData profilePicDataNew = LoadImage(bb, profilePicData);
                    if (profilePicDataNew != null)
                    {
                        synchronized (this.m_profilePicMap)
                        {
                            this.m_profilePicMap.put(sbcode, profilePicDataNew);
                            if (this.m_profilePicMap.size() > this.m_cacheSize)
                            {
                                this.m_cacheSize = this.m_profilePicMap.size();
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed())
        {
            cursor.close();
        }
        // This leaves headroom for new keys. For example, 270 entries under a limit of 300 leave
        // 30 free, which is under 50, so the limit becomes 400.
        if (this.m_cacheSize - this.m_profilePicMap.size() < 50)
        {
            this.m_cacheSize += 100;
        }

    }

    public void InsertOwnProfilePic(String profilePicMd5, byte[] bb)
    {
        // Stored with contact flag 1 and type 1. The drawable takes effect at once, without the
        // worker.
        this.m_dataBase.InserProfilePic(RenleNixDataBaseApi.OwnSBCode, profilePicMd5, bb, 1, 1);
        this.m_ownDrawable = GetDrawableFromByteArray(bb);
    }

    public void invalidateOwnProfilePic()
    {
        // The next GetOwnProfilePic call sees null and queues a download.
        this.m_ownDrawable = null;
    }

    public Drawable GetOwnProfilePic()
    {
        if (this.m_ownDrawable == null)
        {
            LogDebug("[GetOwnProfilePic] m_ownDrawable == null, ownSBCode: " + RenleNixDataBaseApi.OwnSBCode
                    + ", OwnGender: " + RenleNixDataBaseApi.OwnGender);
            // The own key is only queued, not given a map entry. run handles it through its
            // own-picture branch.
            if (RenleNixDataBaseApi.OwnSBCode != null && RenleNixDataBaseApi.OwnSBCode.length() != 0)
            {
                synchronized (this.m_picsInProgress)
                {
                    if (!this.m_picsInProgress.contains(RenleNixDataBaseApi.OwnSBCode))
                    {
                        this.m_picsInProgress.add(RenleNixDataBaseApi.OwnSBCode);
                        this.m_picsInProgress.notify();
                    }
                }
            }

            // Returns the placeholder while the download is pending: "M" gives the boy placeholder
            // and any other non-null gender the girl one. With a null gender the null
            // m_ownDrawable is returned.
            if (RenleNixDataBaseApi.OwnGender != null)
            {
                return RenleNixDataBaseApi.OwnGender.equals("M") ? this.m_genericBoy : this.m_genericGirl;
            }
        }
        LogDebug("[GetOwnProfilePic] m_ownDrawable: " + this.m_ownDrawable);
        return this.m_ownDrawable;
    }

    @Override
    public void run()
    {
        LogDebug("[run] Starting thread...");
        try
        {
            // A failure here is only logged, and the download loop still starts.
            PopulatePicMap();
        }
        catch (Exception e)
        {
            LogWarning("[run] Failed to populate Pic Map");
        }

        // The key being processed. It is dropped from the set only at the top of the next pass. A
        // request for the same key arriving meanwhile finds it present and is absorbed into the
        // current pass.
        String currentPicSBCode = "";
        // Counts consecutive interrupts or out-of-memory errors. It is reset after each completed
        // pass.
        int tryCount = 0;
        // Records that a contact picture finished while other keys were still pending. The later
        // batch notification then passes true.
        boolean bAreContacts = false;
        while (true)
        {
            try
            {
                if (!currentPicSBCode.equals(""))
                {
                    synchronized (this.m_picsInProgress)
                    {
                        this.m_picsInProgress.remove(currentPicSBCode);
                    }
                }
                currentPicSBCode = "";
                synchronized (this.m_picsInProgress)
                {
                    LogDebug("[run] Going to wait");
                    // The empty check and the wait share the set's lock, so a notify sent before
                    // the wait cannot be missed. If the set is still empty after waking, next()
                    // throws and the loop goes around again.
                    if (this.m_picsInProgress.isEmpty())
                    {
                        this.m_picsInProgress.wait();
                    }
                    // HashSet iteration order is not arrival order, so pending keys are served in
                    // arbitrary order.
                    Iterator<String> picsInProgressIt = this.m_picsInProgress.iterator();

                    try
                    {
                        currentPicSBCode = picsInProgressIt.next();
                    }
                    catch (NoSuchElementException e)
                    {
                        continue;
                    }
                }
                ProfilePicData profilePicData;
                synchronized (this.m_profilePicMap)
                {
                    // The entry can be missing if it was evicted or cleared after being queued.
                    profilePicData = this.m_profilePicMap.get(currentPicSBCode);
                }

                if (profilePicData != null
                        || currentPicSBCode.equals(RenleNixDataBaseApi.OwnSBCode))
                {

                    // Own profile pic: always downloaded and stored as a contact pic
                    if ((profilePicData == null)
                            || (RenleNixDataBaseApi.OwnSBCode != null && currentPicSBCode
                                    .equals(RenleNixDataBaseApi.OwnSBCode)))
                    {
                        byte[] bb = null;
                        bb = DownloadPic(currentPicSBCode, "SBCode");
                        logProfilePicVerbose("[ProfilePicManager::run] Downloading own profile pic");
                        String md5;
                        try
                        {
                            md5 = CommonUtils.GetMd5Digest(bb);
                        }
                        catch (Exception e)
                        {
                            LogWarning("[run] Failed to retrieve own profilePic");
                            continue;
                        }

                        this.m_ownDrawable = GetDrawableFromByteArray(bb);
                        Uri uri = this.m_dataBase.InserProfilePic(currentPicSBCode, md5, bb, 1, 1);
                        boolean bNotify = uri != null ? true : false;
                        if (bNotify)
                        {
                            NotifyObservers(currentPicSBCode, true);
                        }
                        continue;
                    }
                }
                else
                {
                    // A key with no entry that is not the own key is dropped without a download.
                    LogError("[run] Could not retrieve the profilePicData!!", 3);
                    continue;
                }

                LogDebug("[run] Downloading sbcode: " + currentPicSBCode + ", md5: " + profilePicData.m_profilePicMd5);
                // Contact status is checked again on every pass. Person types ask isFriend and
                // group or spot types ask existGS, and this flag decides below whether the row is
                // kept as a contact.
                switch (profilePicData.m_type)
                {
                    case TYPE_BOY:
                    case TYPE_GIRL:
                    case TYPE_APP:
                        profilePicData.m_bIsContact = this.m_dataBase.isFriend(currentPicSBCode);
                        break;
                    case TYPE_GROUP:
                    case TYPE_SPOT:
                        profilePicData.m_bIsContact = this.m_dataBase.existGS(currentPicSBCode);
                        break;
                    default:
                        profilePicData.m_bIsContact = false;
                }

                byte[] bb = null;
                boolean bFromDataBase = false;
                // GetProfilePic and RequestProfilePic clear m_bTryDatabase when the md5 changes,
                // forcing a fresh download instead of the stored copy.
                if (profilePicData.m_bTryDatabase)
                {
                    Cursor cursor = this.m_dataBase.GetProfilePic(currentPicSBCode);
                    if (cursor.moveToFirst())
                    {
                        bb = cursor.getBlob(4);
                        bFromDataBase = true;
                    }
                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }

                if (!bFromDataBase)
                {
                    // The download is keyed by sbcode, not md5, so an empty md5 does not stop it.
                    if (profilePicData.m_profilePicMd5.length() == 0)
                    {
                        logProfilePic("[run] ProfilePicMd5 is Empty! continue downloading, sbcode: " + currentPicSBCode,
                                true);
                    }

                    logProfilePicVerbose("[ProfilePicManager::run] Downloading profile pic, sbcode: " + currentPicSBCode
                            + ", ProfilePicMd5: " + profilePicData.m_profilePicMd5);
                    // The query key is "SBCode", so the server is asked by sbcode and the stored
                    // md5 is not sent.
                    bb = DownloadPic(currentPicSBCode, "SBCode");
                }

                // On success LoadImage returns the same entry with its md5 replaced by the digest
                // of these bytes. On failure it returns null, and the map keeps the placeholder.
                ProfilePicData profilePicDataNew = LoadImage(bb, profilePicData);
                if (profilePicDataNew == null)
                {
                    LogError(
                            "[run] Could not retrieve profilePic, sbcode: " + currentPicSBCode + ", md5: " + profilePicData.m_profilePicMd5,
                            3);
                    continue;
                }
                if (!bFromDataBase)
                {
                    profilePicDataNew.m_bMd5FromInet = true;
                }
                // Set back so the next reload of this key looks in the database first.
                profilePicDataNew.m_bTryDatabase = true;
                profilePicData = profilePicDataNew;
                synchronized (this.m_profilePicMap)
                {
                    // Removing before putting moves the key to the newest insertion position, so
                    // it is the last to be evicted.
                    this.m_profilePicMap.remove(currentPicSBCode);
                    this.m_profilePicMap.put(currentPicSBCode, profilePicData);
                }

                // A non-contact picture read from the database only gets its timestamp updated. A
                // downloaded picture, or a contact's, is written as a row with its contact flag
                // and type.
                if (bFromDataBase && !profilePicData.m_bIsContact)
                {
                    LogDebug("[run] Updating profilePic timeStamp");
                    boolean bSuccess = this.m_dataBase.UpdateProfilePicTimeStamp(currentPicSBCode);
                    if (!bSuccess)
                    {
                        LogWarning("[run] Failed to update profile pic timestamp!");
                    }
                }
                else
                {
                    LogDebug("[run] Going to insert profile Pic: currentPicSBCode: " + currentPicSBCode
                            + ", currentPicMd5: " + profilePicData.m_profilePicMd5 + ", bb: " + bb + ", bIsContact: "
                            + profilePicData.m_bIsContact);
                    int i = profilePicData.m_bIsContact ? 1 : 0;
                    Uri uri = this.m_dataBase.InserProfilePic(currentPicSBCode, profilePicData.m_profilePicMd5, bb, i, profilePicData.m_type);
                    if (uri == null)
                    {
                        LogWarning("[run] Failed to insert profilePic!");
                    }
                }
                boolean bNotify;
                // The set still holds the current key, so a size of 1 means nothing else is
                // waiting. For example, with A, B and C queued together, observers are told once,
                // after C, instead of three times.
                if (this.m_picsInProgress.size() == 1)
                    bNotify = true;
                else
                    bNotify = false;
                if (bNotify)
                {
                    if (bAreContacts)
                    {
                        NotifyObservers(currentPicSBCode, true);
                    }
                    else
                    {
                        NotifyObservers(currentPicSBCode, profilePicData.m_bIsContact);
                    }
                }
                else if (profilePicData.m_bIsContact)
                {
                    bAreContacts = true;
                }
                tryCount = 0;
            }
            catch (InterruptedException e)
            {
                LogDebug("[run] InterruptedException Exception, msg: " + e.getLocalizedMessage() + ", tryCount: "
                        + tryCount);
                // Three InterruptedExceptions without a completed pass in between end the thread.
                // Fewer just resume waiting, since the interrupt flag is cleared when wait throws.
                tryCount++;
                if (tryCount < 3)
                {
                    continue;
                }
                break;
            }
            catch (OutOfMemoryError e)
            {
                LogWarning("[run] OutOfMemoryError, msg: " + e.getLocalizedMessage() + ", tryCount: " + tryCount);
                e.printStackTrace();
                // MemoryManager is asked to free memory, and the pass is retried once. A second
                // consecutive error ends the thread; the next GetProfilePic or RequestProfilePic
                // call starts a new one.
                MemoryManager.getInstance().requestMemory();
                tryCount++;
                if (tryCount < 2)
                {
                    continue;
                }
                break;
            }
        }
        LogDebug("[run] Exiting thread...");
    }

    /**
     * Callbacks run on the worker thread while the observer-set lock is held. A callback that adds
     * or removes observers changes the set mid-iteration, which HashSet's iterator rejects with
     * ConcurrentModificationException.
     */
    private void NotifyObservers(String sbcode, boolean bIsContact)
    {
        LogDebug("[NotifyObserver]");
        synchronized (this.m_observerSet)
        {
            Iterator<ProfilePicObserver> iterator = this.m_observerSet.iterator();
            Log.d("NotificationsPictures", "Notification: "+numNotifications++); 
            while (iterator.hasNext())
            {
                ProfilePicObserver entry = iterator.next();
                entry.profilePicUpdated(sbcode);
            }
        }
    }

    /**
     * Creates the entry or resets an existing one to the placeholder for the given type, not
     * loaded and not marked as downloaded, then always queues the key. An existing entry keeps its
     * md5, stored type and m_bTryDatabase, so the worker may still serve it from the database.
     */
    public void RefreshProfilePic(String sbcode, String profilePicMd5, int type)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            if (sbcode == null || sbcode.length() == 0)
            {
                LogWarning("[RefreshProfilePic] sbcode is empty! sbcode: " + sbcode);
            }
            else
            {
                synchronized (this.m_profilePicMap)
                {
                    ProfilePicData profilePicData;
                    if (!this.m_profilePicMap.containsKey(sbcode))
                    {
                        profilePicData = new ProfilePicData(profilePicMd5, type);
                    }
                    else
                    {
                        profilePicData = this.m_profilePicMap.get(sbcode);
                        profilePicData.m_drawable = GetGeneric(type);
                        profilePicData.m_bLoaded = false;
                        profilePicData.m_bMd5FromInet = false;
                    }
                    this.m_profilePicMap.put(sbcode, profilePicData);
                }
                synchronized (this.m_picsInProgress)
                {
                    if (!this.m_picsInProgress.contains(sbcode))
                    {
                        this.m_picsInProgress.add(sbcode);
                        this.m_picsInProgress.notify();
                    }
                }
            }
        }
    }

    /**
     * Duplicates are ignored, so each observer is called once per notification.
     */
    public void AddObserver(ProfilePicObserver observer)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            synchronized (this.m_observerSet)
            {
                if (!this.m_observerSet.contains(observer))
                {
                    this.m_observerSet.add(observer);
                }
            }
        }
    }

    public void RemoveObserver(ProfilePicObserver observer)
    {
        if (!DEACTIVATE_PROFILE_PICS)
        {
            synchronized (this.m_observerSet)
            {
                this.m_observerSet.remove(observer);
            }
        }
    }

    public void clearObservers()
    {
     
        synchronized (m_observerSet)
        {
            m_observerSet.clear();
        }
    }
    
    /**
     * Returns immediately with the cached or placeholder drawable and queues work when the entry
     * is missing, unloaded or outdated. The real picture arrives later through the observer
     * callback.
     */
    public Drawable GetProfilePic(String sbcode, String profilePicMd5, int profilePicType)
    {
        Drawable drawable = null;

        try
        {
            if (DEACTIVATE_PROFILE_PICS)
            {
                return GetGeneric(profilePicType);
            }
            if (profilePicMd5 == null)
            {
                logProfilePic("[GetProfilePic] profilePicMd5 is NULL!!, sbcode: " + sbcode, true);
                // Normalized to empty so the md5 comparisons below can call equals and length on
                // it.
                profilePicMd5 = "";
            }
            else if (profilePicMd5.length() == 0)
            {
                logProfilePic("[GetProfilePic] profilePicMd5 is EMPTY!!, sbcode: " + sbcode, false);
            }

            // Restarts the worker if it has exited, for example after repeated interrupts or
            // out-of-memory errors.
            if (!this.m_downloaderThread.isAlive() || this.m_downloaderThread.isInterrupted())
            {
                LogWarning("[GetProfilePic] downloaderThread is not running");
                this.m_downloaderThread = new Thread(this);
                this.m_downloaderThread.start();
            }
            if (sbcode == null || sbcode.length() == 0)
            {
                LogWarning("[GetProfilePic] sbcode is empty! sbcode: " + sbcode);
            }
            else
            {
                // The own picture is held in m_ownDrawable, not in the map.
                if (sbcode.equals(RenleNixDataBaseApi.OwnSBCode))
                {
                    drawable = GetOwnProfilePic();
                    return drawable;
                }

                ProfilePicData profilePicData;
                synchronized (m_profilePicMap)
                {
                    profilePicData = this.m_profilePicMap.get(sbcode);
                }
                if (profilePicData == null)
                {
                    LogDebug("[GetProfilePic] sbcode: " + sbcode + ", picMd5: " + profilePicMd5 + ", type: " + profilePicType + ", profilePicData not found!");
                    // This returns null if another thread added the key between the lookup above
                    // and this call; the type's placeholder is used then.
                    profilePicData = QueueDownload(sbcode, profilePicMd5, profilePicType);
                    if (profilePicData != null)
                    {
                        synchronized (profilePicData)
                        {
                            drawable = profilePicData.m_drawable;
                        }
                    }
                    else
                    {
                        drawable = GetGeneric(profilePicType);
                    }
                }
                else
                {
                    LogDebug("[GetProfilePic] sbcode: " + sbcode + ", picMd5: " + profilePicMd5 + ", type: " + profilePicType
                            + ", mapPicMd5: " + profilePicData.m_profilePicMd5 + ", loaded: " + profilePicData.m_bLoaded
                            + ", bIsContact: " + profilePicData.m_bIsContact);
                    // The comparison is taken before the empty-md5 adoption below, so an entry
                    // with an empty md5 and a non-empty argument counts as different.
                    boolean bSamePicMd5 = profilePicData.m_profilePicMd5.equals(profilePicMd5);
                    if (profilePicData != null && profilePicData.m_profilePicMd5.length() == 0)
                    {
                        profilePicData.m_profilePicMd5 = profilePicMd5;
                    }
                    // The md5 has changed on an entry that was neither downloaded nor a contact.
                    // The download skips the database and takes the new md5.
                    if (!profilePicData.m_bMd5FromInet && !bSamePicMd5 && !profilePicData.m_bIsContact)
                    {
                        profilePicData.m_bLoaded = false;
                        profilePicData.m_bTryDatabase = false;
                        profilePicData.m_profilePicMd5 = profilePicMd5;
                        synchronized (this.m_profilePicMap)
                        {
                            this.m_profilePicMap.put(sbcode, profilePicData);
                        }
                        QueueDownload(sbcode, profilePicMd5, profilePicType);
                    }
                    else if (profilePicData.m_bLoaded == false)
                    {
                        synchronized (this.m_profilePicMap)
                        {
                            this.m_profilePicMap.put(sbcode, profilePicData);
                        }
                        QueueDownload(sbcode, profilePicMd5, profilePicType);
                    }
                    else if (!bSamePicMd5 && profilePicData.m_profilePicMd5 != null
                            && profilePicData.m_profilePicMd5.length() > 0 && profilePicMd5 != null
                            && profilePicMd5.length() > 0)
                    {
                        profilePicData.m_bLoaded = false;
                        profilePicData.m_bTryDatabase = false;
                        profilePicData.m_profilePicMd5 = profilePicMd5;
                        synchronized (this.m_profilePicMap)
                        {
                            this.m_profilePicMap.put(sbcode, profilePicData);
                        }
                        QueueDownload(sbcode, profilePicMd5, profilePicType);
                    }
                    // Read under the entry's lock, which LoadImage also holds when it swaps the
                    // drawable in.
                    synchronized (profilePicData)
                    {
                        drawable = profilePicData.m_drawable;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure above falls back to the type's placeholder.
            try
            {
                drawable = GetGeneric(profilePicType);
            }
            catch (Exception ue)
            {
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Never queues work or starts the worker. It returns the cached drawable, the placeholder if
     * the key is absent, or null for an empty key.
     */
    public Drawable GetProfilePicFromCache(String sbcode, int profilePicType)
    {
        Drawable drawable = null;

        if (DEACTIVATE_PROFILE_PICS)
        {
            return GetGeneric(profilePicType);
        }
        if (sbcode == null || sbcode.length() == 0)
        {
            LogWarning("[GetProfilePic] sbcode is empty! sbcode: " + sbcode);
        }
        else
        {
            ProfilePicData profilePicData;
            synchronized (m_profilePicMap)
            {
                profilePicData = this.m_profilePicMap.get(sbcode);
                if (profilePicData == null)
                {
                    drawable = GetGeneric(profilePicType);
                }
                else
                {
                    drawable = profilePicData.m_drawable;
                }
            }
        }
        return drawable;
    }

    /**
     * Both group and spot share m_genericGS, which the constructor's GetGeneric(TYPE_SPOT) call
     * fills.
     */
    public Drawable getGenericGroupPicture()
    {
        return this.m_genericGS;
    }

    public Drawable getGenericSpotPicture()
    {
        return this.m_genericGS;
    }

    public Drawable getGenericAppPicture()
    {
        return null;
    }

    /**
     * Returns the same entry on success, or null if the bytes are null, cannot be decoded, or
     * cannot be hashed. In the first two cases the entry is marked loaded via SetDrawable(null).
     */
    private ProfilePicData LoadImage(byte[] bb, ProfilePicData profilePicData)
    {

        if (bb == null)
        {
            profilePicData.SetDrawable(null);
            LogError("[LoadImage] Byte arrary is null", 3);
            profilePicData = null;
        }
        else
        {
            Drawable drawable = GetDrawableFromByteArray(bb);
            if (drawable == null)
            {
                profilePicData.SetDrawable(null);
                LogError("[LoadImage] Could not convert profilePic", 3);
                profilePicData = null;
            }
            else
            {
                try
                {
                    // The stored md5 is replaced by the digest of the actual bytes, so it
                    // describes the image now held.
                    profilePicData.m_profilePicMd5 = CommonUtils.GetMd5Digest(bb);
                }
                catch (NoSuchAlgorithmException e)
                {
                    LogError("[GetMd5Digest] NoSuchAlgorithmException, msg: " + e.getLocalizedMessage(), 3);
                    profilePicData = null;
                    return profilePicData;
                }
                synchronized (profilePicData)
                {
                    profilePicData.SetDrawable(drawable);
                }
            }
        }
        return profilePicData;
    }

    /**
     * One GET per call on a new client. The current time in milliseconds is appended as the time
     * parameter, so each URL differs. A non-200 status, a missing entity or any exception gives
     * null.
     */
    private byte[] DownloadPic(String currentPicMd5, String key)
    {
        byte[] bb = null;
        try
        {
            LogDebug("[DownloadPic] md5: " + currentPicMd5);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet mHttpGet;
            mHttpGet = new HttpGet(RenlenixURLs.SERVER_PROFILE_PICS_ADDRESS + "/commands/getProfilePic.php?"
                    + key + "=" + currentPicMd5 + "&time=" + System.currentTimeMillis());
            HttpResponse mHttpResponse = httpClient.execute(mHttpGet);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity entity = mHttpResponse.getEntity();
                if (entity != null)
                {
                    bb = EntityUtils.toByteArray(entity);
                }
            }
        }
        catch (Exception e)
        {
            LogError("[ProfilePicDownloader::doInBackground] UnexpectedException, sbcode: " + currentPicMd5 + ", msg: "
                    + e.getLocalizedMessage(), 3);
        }
        return bb;
    }

    /**
     * Loads each placeholder on first use and reuses it afterward. m_context must be set. A type
     * with no case, such as 0 or 5, returns null.
     */
    public Drawable GetGeneric(int type)
    {
        Drawable result = null;

        switch (type)
        {
            case TYPE_BOY:
                if (this.m_genericBoy == null)
                {
                    this.m_genericBoy = this.m_context.getResources().getDrawable(
                            R.drawable.profile_boy);
                }
                result = this.m_genericBoy;
                break;
            case TYPE_GIRL:
                if (this.m_genericGirl == null)
                {
                    this.m_genericGirl = this.m_context.getResources().getDrawable(
                            R.drawable.profile_girl);
                }
                result = this.m_genericGirl;
                break;
            case TYPE_GROUP:
            case TYPE_SPOT:
                if (this.m_genericGS == null)
                {
                    // Group and spot placeholders are decoded into a BitmapDrawable. The other
                    // types come straight from getDrawable.
                    Bitmap image = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.profile_spots);
                    this.m_genericGS = new BitmapDrawable(m_context.getResources(), image);
                }
                result = this.m_genericGS;
                break;
            case TYPE_APP:
                if (this.m_genericApp == null)
                {
                    this.m_genericApp = this.m_context.getResources().getDrawable(
                            R.drawable.app_default_profile_pic);
                }
                result = this.m_genericApp;
                break;
        }
        return result;
    }

    public Drawable GetDrawableFromByteArray(byte[] bb)
    {
        try
        {
            // A null array throws NullPointerException on bb.length, which the catch below turns
            // into a null result. Bytes that are not a decodable image also give null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
            return bitmap == null ? null : new BitmapDrawable(m_context.getResources(), bitmap);
        }
        catch (OutOfMemoryError e)
        {
            // After an out-of-memory error, memory is requested and null is returned; the caller
            // treats that as a failed decode.
            MemoryManager.getInstance().requestMemory();
        }
        catch (Exception e)
        {
            LogError("[GetDrawableFromByteArray] UnexpectedException, could not convert profilePic, msg: "
                    + e.getLocalizedMessage(), 3);
        }
        return null;
    }

    private void LogDebug(String message)
    {
        Log.d(ProfilePicManager.class.getSimpleName(), message);
    }

    private void LogWarning(String message)
    {
        Log.w(ProfilePicManager.class.getSimpleName(), message);
    }

    private void LogError(String message, int error)
    {
        Log.e(ProfilePicManager.class.getSimpleName(), message + ", error: " + error);
    }

    /**
     * Clearing each drawable's callback drops its reference to whatever view last drew it. A
     * failure on one entry is ignored so the rest are still processed.
     */
    public void unbindDrawables()
    {
        synchronized (m_profilePicMap)
        {
            Collection<ProfilePicData> values = m_profilePicMap.values();
            for (ProfilePicData profilePicData : values)
            {
                try
                {
                    profilePicData.m_drawable.setCallback(null);
                }
                catch (Exception e)
                {

                }
            }
        }
    }
    
    public static String getProfilePictureUrlByMd5(String picMd5, boolean xl)
    {
        // Builds the picture URL by md5 instead of sbcode. For example, xl true ends it with
        // "&XL=1" and false with "&XL=0".
        return RenlenixURLs.SERVER_PROFILE_PICS_ADDRESS + "/commands/getProfilePic.php?picMD5=" + picMd5 +"&XL="+(xl?1:0);
    }
    
    public void clear()
    {
        // The map is locked before the in-progress set, the same order PopulatePicMap uses.
        // unbindDrawables takes the map lock again, which is allowed because Java monitors are
        // reentrant.
        synchronized (m_profilePicMap)
        {
            synchronized (m_picsInProgress)
            {
                unbindDrawables();
                m_profilePicMap.clear();
                m_picsInProgress.clear();
            }
        }
    }

    public boolean isPictureCached(String sbcode)
    {
        // True for any entry, including one still showing its placeholder.
        return m_profilePicMap.get(sbcode) != null;
    }
    
    /**
     * Works like GetProfilePic but returns nothing, has no own-key shortcut, and swallows all
     * exceptions. For loaded entries with a changed md5, only spot and group types are refetched.
     */
    public void RequestProfilePic(String sbcode, String profilePicMd5, int profilePicType)
    {
        if (!TextUtils.isEmpty(sbcode))
        {
            try
            {
                if (profilePicMd5 == null)
                {
                    profilePicMd5 = "";
                }

                if (!this.m_downloaderThread.isAlive() || this.m_downloaderThread.isInterrupted())
                {
                    this.m_downloaderThread = new Thread(this);
                    this.m_downloaderThread.start();
                }
                
                ProfilePicData profilePicData;
                synchronized (this.m_profilePicMap)
                {
                    profilePicData = this.m_profilePicMap.get(sbcode);
                }
                if (profilePicData == null)
                {
                    QueueDownload(sbcode, profilePicMd5, profilePicType);
                    return;
                }

                boolean bSamePicMd5 = profilePicData.m_profilePicMd5.equals(profilePicMd5);
                if (profilePicData != null && profilePicData.m_profilePicMd5.length() == 0)
                {
                    profilePicData.m_profilePicMd5 = profilePicMd5;
                }
                if (!profilePicData.m_bMd5FromInet && !bSamePicMd5 && !profilePicData.m_bIsContact)
                {
                    profilePicData.m_bLoaded = false;
                    profilePicData.m_bTryDatabase = false;
                    profilePicData.m_profilePicMd5 = profilePicMd5;
                    synchronized (this.m_profilePicMap)
                    {
                        this.m_profilePicMap.put(sbcode, profilePicData);
                    }

                    QueueDownload(sbcode, profilePicMd5, profilePicType);
                }
                else if (!profilePicData.m_bLoaded)
                {
                    synchronized (this.m_profilePicMap)
                    {
                        this.m_profilePicMap.put(sbcode, profilePicData);
                    }
                    QueueDownload(sbcode, profilePicMd5, profilePicType);
                }
                else if ((profilePicType == ProfilePicManager.TYPE_SPOT || profilePicType == ProfilePicManager.TYPE_GROUP)
                        && !bSamePicMd5)
                {
                    profilePicData.m_bLoaded = false;
                    profilePicData.m_bTryDatabase = false;
                    profilePicData.m_profilePicMd5 = profilePicMd5;
                    synchronized (this.m_profilePicMap)
                    {
                        this.m_profilePicMap.put(sbcode, profilePicData);
                    }
                    QueueDownload(sbcode, profilePicMd5, profilePicType);
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
