/*
 * Holds one process-wide set of app services (the api, the database, the profile picture manager,
 * the state machine and the settings) and offers helpers that open the app's screens with Intents.
 * getInstance() builds the holder lazily, and its constructor runs initialize(), which wires the
 * components in a fixed order: database first, then the api that observes and uses it, then the
 * managers built from both. Screen launchers pass codes to the target activities as Intent extras
 * and pick back-stack flags per screen. A shared-preferences flag records whether the main screen
 * was opened from a notification, which changes how startMainActivity clears the task.
 */
package com.renlenix.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renlenix.api.events.UserProfileSearchDataSt;
import com.renlenix.app.api.CRenleNixApi;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.spotbroslib.ApplicationProfileActivity;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.SpotProfileActivity;
import com.renlenix.spotbroslib.UserProfileActivity;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicManager;

public class ActivityBase
{
	/**
	 * Single shared instance, created and read under the class lock in getInstance().
	 */
	private static volatile ActivityBase ms_instance = null;

	private CRenleNixApi m_api;
	private RenleNixDataBaseApi m_dataBase;
	private ProfilePicManager m_profilePicMngr;
	private AppStateMachine m_appStateMachine;
	private ProcessSettings m_processSettings;
	/**
	 * Application context, not an activity; setMainActivityFromNotifications can also fill it
	 * lazily, and dispose() clears it.
	 */
	private Context m_context;
	
	
	/************************************************************************/
	/* Activity Base Methods
	/************************************************************************/
	
	
	private ActivityBase()
	{
		// Fields start null so that initialize(), called just below, treats the holder as fresh
		// and builds every component.
		this.m_api = null;
		this.m_dataBase = null;
		this.m_profilePicMngr = null;
		this.m_appStateMachine = null;
		this.m_processSettings = null;
		this.m_context = null;
		initialize();
	}

	/**
	 * Every call takes the class lock, so the first caller builds the instance (running
	 * initialize() inside the constructor) and later callers get the same object.
	 */
	public static ActivityBase getInstance()
	{
		synchronized (ActivityBase.class)
		{
			if (ms_instance == null)
			{
				ms_instance = new ActivityBase();
			}
			return ms_instance;
		}
	}

	public synchronized void initialize()
	{
		logDebug("Initialize:  m_context: " + this.m_context +
				", api: " + this.m_api);
		// Returns early when a context is already held, or when the application context is itself
		// null, which leaves every component unset until a later call finds a context.
		if ((m_context != null) || (m_context == RenlenixApplication.getAppContext()))
		{
			return;
		}
		
		m_context =  RenlenixApplication.getAppContext();
		
		// The remaining components are only set up together with a new api
		if (this.m_api != null)
		{
			return;
		}
		
		logDebug("New api");
		this.m_api = new CRenleNixApi();
		
		if (this.m_dataBase == null)
		{
			logDebug("New Database");
			this.m_dataBase = new RenleNixDataBaseApi();
		}
		
		// The database is initialized with the content resolver before the api registers it as
		// cache observer and receives it in Initialize, so the api starts against a ready
		// database.
		m_dataBase.Initialize(m_context.getContentResolver(), true);
		m_api.setCacheUpdateObserver(m_dataBase);

		this.m_api.Initialize(m_context, this.m_dataBase);
		
		if (this.m_profilePicMngr == null)
		{
			// The profile picture manager is built from the database here but only initialized at
			// the end, after the state machine has received it.
			this.m_profilePicMngr = ProfilePicManager.GetInstance(this.m_dataBase);
		}

		if (this.m_appStateMachine == null)
		{
			// A new state machine receives all the components; an existing one only receives the
			// new context.
			this.m_appStateMachine = AppStateMachine
					.GetInstance(this.m_dataBase, this.m_api, this.m_profilePicMngr, this.m_context);
		}
		else
		{
			this.m_appStateMachine.Initialize(this.m_context);
		}

		if (this.m_processSettings == null)
		{
			this.m_processSettings = new ProcessSettings(this.m_dataBase);
		}
		
		this.m_profilePicMngr.Initialize(this.m_dataBase, m_context);
	}
	
	/**
	 * Finalizes the profile manager and database and drops the context, but keeps every component
	 * reference; a later initialize() re-reads the app context, then returns at the api check
	 * because m_api is still set.
	 */
	public synchronized void dispose()
	{
		this.m_profilePicMngr.Finalize();
		this.m_dataBase.Finalize();
		this.m_context = null;
	}

	/**
	 * These getters return null until initialize() has run with a non-null application context.
	 */
	public CRenleNixApi getApi()
	{
		return this.m_api;
	}

	public ProfilePicManager getProfilePicMngr()
	{
		return this.m_profilePicMngr;
	}

	public RenleNixDataBaseApi getDataBase()
	{
		return this.m_dataBase;
	}

	public AppStateMachine getStateMachine()
	{
		return this.m_appStateMachine;
	}
	
	public ProcessSettings getSettings()
	{
		return this.m_processSettings;
	}
	
	public void startChatActivity(Context context, String convSBCode, String convType, String participantGender)
	{
		Intent intent = new Intent(context, ChatActivity.class);
		// CLEAR_TOP brings an existing chat screen forward and removes activities above it; the
		// extra keys match those written by startChatActivityWithIntentData.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		intent.putExtra("sbcode", convSBCode);
		intent.putExtra("chatType", convType);
		intent.putExtra("gender", participantGender);
		context.startActivity(intent);
	}
	
	/**
	 * Reuses the caller's intent, so its target and existing extras stay; setFlags replaces any
	 * flags it carried with CLEAR_TOP plus SINGLE_TOP, so a chat screen already on top receives it
	 * instead of being recreated.
	 */
	public void startChatActivityWithIntentData(Context context, Intent intent, String convSBCode, String convType, String participantGender)
	{
		intent.putExtra("sbcode", convSBCode);
		intent.putExtra("chatType", convType);
		intent.putExtra("gender", participantGender);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	public void startUserProfileActivity(Context context, String userToDisplaySBCode, boolean clearBackstack)
	{
		Intent profileIntent = new Intent(context, UserProfileActivity.class);
		profileIntent.putExtra("sbcode", userToDisplaySBCode);
		// With clearBackstack, CLEAR_TOP is set and NEW_TASK added, so the call also works from a
		// non-activity context; without it no flags are set and an activity context is needed.
		if (clearBackstack)
		{
			profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		context.startActivity(profileIntent);
	}
	
	public void startUserProfileActivity(Context context, UserProfileSearchDataSt userSearchData)
	{
		Intent profileIntent = new Intent(context, UserProfileActivity.class);
		// Sends the whole search record instead of a code; its type must be Parcelable or
		// Serializable for this putExtra overload.
		profileIntent.putExtra("userSearchData", userSearchData);
		context.startActivity(profileIntent);
	}
	
	public void startApplicationProfileActivity(Context context, String applicationSBCode, boolean clearBackstack)
	{
		Intent profileIntent = new Intent(context, ApplicationProfileActivity.class);
		profileIntent.putExtra("sbcode", applicationSBCode);
		if (clearBackstack)
		{
			profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(profileIntent);
	}
	
	public void startSpotProfileActivity(Context context, String spotSBCode)
	{
		// NEW_TASK is always added, so this launcher can be called with the application context.
		Intent profileIntent = new Intent(context, SpotProfileActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		profileIntent.putExtra("sbcode", spotSBCode);
		context.startActivity(profileIntent);
	}
	
	public void startMainActivity(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		// When the last recorded launch came from a notification, the main screen is marked to be
		// cleared on task reset instead of clearing the activities above it.
		if (isMainActivityFromNotifications()) {
			logDebug("[startMainActivity] Lauched MainActivity by notification initialized task");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}
	
    /**
     * Posts the action to the main thread, like Activity.runOnUiThread for this non-activity holder.
     */
    public void runOnUiThread(Runnable action)
    {
        // A new main-looper Handler per call; the action is always queued, even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }

    protected void logDebug(String msg)
    {
        Log.d(ActivityBase.class.getSimpleName(), msg);
    }

    protected void logError(String errMsg, int errCode)
    {
        Log.e(ActivityBase.class.getSimpleName(), errMsg + ", error: " + errCode);
    }
    
    public void setMainActivityFromNotifications(boolean fromNotifications) {
    	// Fills m_context itself when empty; if this runs before initialize() found a context,
    	// initialize() then returns at its first check without building the api.
    	if (m_context == null) {
    		m_context =  RenlenixApplication.getAppContext();
    	}
    	// commit() writes synchronously; its success result is ignored.
    	PreferenceManager.getDefaultSharedPreferences(m_context).edit()
				.putBoolean("from_notif", fromNotifications).commit();
    }
    
    public boolean isMainActivityFromNotifications() {
    	
    	// Unlike the setter, this does not fill m_context; with no context it reports false, the
    	// same as an unset preference.
    	if (m_context != null) {
	        return PreferenceManager.getDefaultSharedPreferences(m_context)
	                .getBoolean("from_notif", false);
    	}
    	return false;
    }
}
