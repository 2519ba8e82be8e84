/*
 * Base activity that subclasses extend by implementing onCreateInternal; onCreate is final, so
 * every subclass goes through the same setup. On create, start and restart it fetches and
 * initializes the shared ActivityBase singleton. On create it also applies the app font and text
 * size to the content view and registers a settings listener, which onDestroy removes again. On
 * resume it becomes the state machine's notification observer and reports activity, and on pause
 * it reports inactivity. Credential and account notifications are handled on the main thread by
 * finishing and routing to MainActivity with a login reason.
 */
package com.renlenix.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.LoginActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;

import java.util.ArrayList;

/*************************************************************
 *        Application Base Activity - all activities
 *        should inherit from this class.
 *        
 *        Handles all the initializations and cleanups for
 *        singleton classes required by the application.
 *
 *************************************************************/
public abstract class RenlenixActivity extends SherlockActivity implements SMNotificationsObserver 
{
	/**
	 * Static, so it is shared by every instance of every subclass; each onCreate reassigns it from
	 * ActivityBase.getInstance(), and onStart and onRestart refill it if it is null.
	 */
	protected static ActivityBase m_activityBase = null;
	
	/**
	 * Per-instance record that this activity has called initialize() on the shared base; onStart
	 * and onRestart call initialize() again only while it is false.
	 */
	private boolean			m_bInitialized = false;
	/**
	 * Request ids recorded through addTask; created lazily, so it stays null until the first
	 * addTask call.
	 */
	private ArrayList<Integer> 	m_sentTaskReqId ;
	
	/**
	 * Created with the activity, so it posts to the thread that constructed it;
	 * ProcessNotification uses it to run navigation there.
	 */
	private Handler m_handler = new Handler();
	
	/**
	 * Text size captured in onCreate; the settings listener compares new settings against this
	 * snapshot.
	 */
	private String m_fontSize;
	
	public static final int		TYPE_NEW_USER 		= 0;
	public static final int		TYPE_LINK_ACCOUNT 	= 1;
	
	/**
	 * Cancels each recorded id through the API, in insertion order; ids stay in the list
	 * afterwards, and nothing happens if no task was ever added.
	 */
	public  void cancelSentTasks()
	{
		if (m_sentTaskReqId != null)
		{
			for (int index = 0; index < m_sentTaskReqId.size(); index ++)
			{
				int reqId = m_sentTaskReqId.get(index);
				getActivityBase().getApi().CancelRequests(reqId);
			}
		}
	}
	public void addTask(int reqId)
	{
		if (m_sentTaskReqId == null)
		{
			m_sentTaskReqId = new ArrayList<Integer>();
		}
		
		m_sentTaskReqId.add (reqId);
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	logDebug("[onCreate] m_activityBase: " + m_activityBase);
    	
    	// The singleton must be initialized before refreshAllowLandscapeBySettings and
    	// onCreateInternal, since both reach settings through getActivityBase().
    	m_activityBase = ActivityBase.getInstance();
    	m_activityBase.initialize();
    	m_bInitialized = true;
    
    	refreshAllowLandscapeBySettings();
    	// The subclass sets its content view here, so the font and size pass below finds the
    	// inflated views under android.R.id.content.
    	onCreateInternal(savedInstanceState);
    	
    	// Read after subclass setup; this is the value settingsChanged compares with to decide
    	// whether to finish.
    	m_fontSize = getActivityBase().getSettings().getTextSize();
    	
        //Change all texts font and size
        View root = findViewById(android.R.id.content);
        UIUtils.modifyFont(root);
        UIUtils.modifyTextSizeBySettingsFactor(root);
        
    	// Registered last; onDestroy removes it so a destroyed activity stops receiving settings
    	// callbacks.
    	getActivityBase().getSettings().addProcessSettingsListener(m_settingsListener);
    }
    
   protected abstract void onCreateInternal(Bundle savedInstanceState);
    
   protected void refreshAllowLandscapeBySettings()
	{
		boolean bAllowLandscape = getActivityBase().getSettings().getAllowLandscapeMode();
		// Unspecified leaves rotation to the system; otherwise the activity is locked to portrait.
		setRequestedOrientation (bAllowLandscape ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	}
    
    @Override
    public void onLowMemory()
    {
    	super.onLowMemory();
    	// Clears both image caches before asking for a garbage collection.
    	ImagesManager.getInstance().clear();
    	m_activityBase.getProfilePicMngr().clear();
    	System.gc();
    }
    
    @Override
    protected void onStart()
	{
		super.onStart();
		Flurry.onStartSession(this);
		
		logDebug("[onStart] m_activityBase: " + m_activityBase);
		// Only rebuilds the base if the static reference is null; otherwise it initializes once
		// per instance using the flag.
		if (m_activityBase == null)
		{
			m_activityBase = ActivityBase.getInstance();
			m_activityBase.initialize();
			m_bInitialized = true;
		}
		else if (m_bInitialized == false)
		{
			m_activityBase.initialize();
			m_bInitialized = true;
		}	   	
	}
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	Flurry.onEndSession(this);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Setting the observer on resume means the foreground activity is the one that receives
    	// ProcessNotification calls.
    	getActivityBase().getStateMachine().setCurrentNotificationObserver(this);
    	getActivityBase().getStateMachine().NotifyOfActivityInRenlenix();
    }
    
    @Override
    protected void onRestart()
	{
		super.onRestart();
		
		logDebug("[onRestart] m_activityBase: " + m_activityBase);
		if (m_activityBase == null)
		{
			m_activityBase = ActivityBase.getInstance();
			m_activityBase.initialize();
			m_bInitialized = true;
		}
		
		// Checked separately from the null case, so after a rebuild above this branch is skipped
		// because the flag is already true.
		if (m_bInitialized == false)
		{
			m_activityBase.initialize();
			m_bInitialized = true;
		}	   	
	}
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	getActivityBase().getStateMachine().NotifyOfInactivityInRenlenix();
    }
    
    @Override
    protected void onDestroy()
	{
		super.onDestroy();
		
		// Pairs with the registration at the end of onCreate.
		getActivityBase().getSettings().removeProcessSettingsListener(m_settingsListener);
		
		//Free bitmaps if there are
		View root = findViewById(android.R.id.content);
		// Walks the content view to release drawables held by its views.
		Utils.unbindDrawables(root);
	}
    
    public void showOkErrorDialog (String message)
	{
		showOkErrorDialog (message, null, null);
	}
	
	/**
	 * Either listener may be null; the one-argument overload passes both as null, so OK only
	 * closes the dialog.
	 */
	public void showOkErrorDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener)
	{
		Dialog dialog = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton (android.R.string.ok, onClickListener)
        .create();
        
        dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}
	
	//////////////////////////////////
    ///        Toast              ////

    public void showToast(String msg) 
    {
    	RenlenixToast toast = new RenlenixToast (this);
    	toast.show(msg);
    }
    
    public void showToast (int msgId)
	{
    	showToast (getString(msgId));
	}
    
	public void showToast(String msg, boolean bErrorMark) 
	{
    	RenlenixToast toast = new RenlenixToast (this);
    	toast.show(msg, !bErrorMark);
	}

	//////////////////////////////////
	/// activity base object fetching
	/////////////////////////////////
	
	public ActivityBase getActivityBase()
    {
    	return m_activityBase;
    }

	public boolean isRegisterInProgress() 
	{
		return m_activityBase.getDataBase().IsRegisterInProgress();
	}
	
    private void logDebug(String message)
    {
    	Log.d(getClass().getSimpleName(), message);			
    }
    
    @Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) 
	{
    	// Posted to m_handler so finish() and startActivity run on the activity's thread,
    	// whichever thread the state machine notifies from.
    	m_handler.post(new Runnable()
		{

			@Override
			public void run() 
			{
				switch (notificationType)
				{
				case CredentialsFailed:
				case InvalidActivationCode:
				case AccountDisabled:
				case DomainNotWhitelisted:
				case ClientTooOld:
					// All five types share this branch; after startActivity control falls into
					// default and leaves the switch.
					finish();
					
					//send the user back to the login screen with the reason
					Intent intent = new Intent (RenlenixActivity.this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward, closing
					// activities above it, and delivers this intent to it instead of creating
					// another instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.putExtra ("showLoginActivity", true);
					// MainActivity maps the notification type to the reason id it shows with the
					// login screen.
					int reasonId = MainActivity.getShowLoginReason(notificationType);
					intent.putExtra ("showLoginActivityReason", reasonId);
					startActivity (intent);
					
				default:
					break;
				}				
			}
		});
		
	}
    
    private ProcessSettings.IProcessSettingsListener m_settingsListener = new ProcessSettings.IProcessSettingsListener()
	{		
		@Override
		public void settingsChanged(final ProcessSettings processSettings)
		{
			// Settings may change on another thread, so the orientation change and finish() are
			// moved onto the UI thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					refreshAllowLandscapeBySettings();
					//if the text size has been changed, kill this activity
					if (!processSettings.getTextSize().equals(m_fontSize))
					{
						// LoginActivity is never finished here; any other subclass closes when the
						// new text size differs from the one captured in onCreate.
						if (!(RenlenixActivity.this instanceof LoginActivity))
							finish();
					}
				}
			});
			
		}
	};
}
