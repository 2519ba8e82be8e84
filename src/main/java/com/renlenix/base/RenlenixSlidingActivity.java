/*
 * Base for sliding-menu screens that ties each screen to one static ActivityBase, keeps
 * orientation and menu drag mode in step with process settings, and finishes the screen when the
 * text size setting changes. The final onCreate sets up the shared base, registers the settings
 * listener and applies both settings. It then calls onCreateInternal, and only after that records
 * the font size and restyles the content view. onStart and onRestart re-create or re-initialize
 * the base if needed, while onResume and onPause report the screen to the base's state machine.
 */
package com.renlenix.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;
import com.renlenix.common.Flurry;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;

import java.util.ArrayList;

public abstract class RenlenixSlidingActivity extends SlidingActivity implements SMNotificationsObserver {

	/**
	 * Ids of requests sent from this screen, created on the first addTask call and null until
	 * then; nothing in this class clears it, so cancelSentTasks cancels every id ever added,
	 * duplicates included.
	 */
	private ArrayList<Integer> m_sentTaskReqId;
	
    /**
     * Static, so one instance is shared by every screen built on this class.
     */
    protected static ActivityBase m_activityBase = null;

	private Handler m_handler = new Handler();
	/**
	 * Per-instance flag, so initialize() runs for this screen even when the static base already
	 * exists.
	 */
	private boolean	m_bInitialized = false;

	public static final int TYPE_NEW_USER = 0;
	public static final int TYPE_LINK_ACCOUNT = 1;

	private String m_bOkName;

	private ProcessSettings.IProcessSettingsListener m_settingsListener = new ProcessSettings.IProcessSettingsListener() {
		@Override
		public void settingsChanged(final ProcessSettings processSettings) {
			// Orientation and sliding-menu changes touch the UI, so they run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshAllowLandscapeBySettings();
					refreshDraggableSpaceSettings();
					// m_fontSize is read once in onCreate and fonts are applied only then, so any
					// text size change finishes the screen instead of restyling it.
					if (!processSettings.getTextSize().equals(m_fontSize)) {
						finish(); //font size changed
					}					
				}
			});
		}		
	};

	public void cancelSentTasks()
	{
		if (m_sentTaskReqId != null){
			for (int i=0; i<m_sentTaskReqId.size(); i++)
			{
				int reqId = m_sentTaskReqId.get(i).intValue();
				getActivityBase().getApi().CancelRequests(reqId);
			}
			
		}
	}
	
	public void addTask(int reqId)
	{
		if (m_sentTaskReqId == null) {
			m_sentTaskReqId = new ArrayList<Integer>();
		}
		m_sentTaskReqId.add(reqId);
	}

	/**
	 * Final, so subclasses do their setup in onCreateInternal; the base is initialized before that
	 * call, so getActivityBase() is non-null inside it.
	 */
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logDebug( "[onCreate] m_activityBase: " + m_activityBase );
		
		m_activityBase = ActivityBase.getInstance();
	    m_activityBase.initialize();
	    m_bInitialized = true;
	    
		getActivityBase().getSettings().addProcessSettingsListener(m_settingsListener);
		
		refreshDraggableSpaceSettings();
		refreshAllowLandscapeBySettings();
		
		onCreateInternal(savedInstanceState);
		m_fontSize = getActivityBase().getSettings().getTextSize();
		// Runs after onCreateInternal, so the subclass's content view is already in place and gets
		// the font and size changes.
		UIUtils.modifyFont(findViewById(android.R.id.content));
		UIUtils.modifyTextSizeBySettingsFactor(findViewById(android.R.id.content));
	}

	private void refreshAllowLandscapeBySettings() {
		boolean bAllowLandscape = getActivityBase().getSettings().getAllowLandscapeMode();
	    // A false setting locks the screen to portrait; true leaves orientation to the system.
	    setRequestedOrientation ( bAllowLandscape?
	    	ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		
	}

	private void refreshDraggableSpaceSettings() {
		boolean allowDraggableSpace = getActivityBase().getSettings().getDraggableSpace();
		// When enabled, a swipe anywhere on the content opens the menu; when disabled, touches on
		// the content never open it.
		getSlidingMenu().setTouchModeAbove( allowDraggableSpace? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ImagesManager.getInstance().clear();
		m_activityBase.getProfilePicMngr().clear();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Flurry.onStartSession(this);

		logDebug( "[onStart] m_activityBase: " + m_activityBase );
		
	    // If the static base is null it is fetched and initialized; otherwise initialize() runs
	    // only if this instance has not yet done so.
	    if (m_activityBase == null){
	    	m_activityBase = ActivityBase.getInstance();
	    	m_activityBase.initialize();
	    	m_bInitialized = true;
	    }
	    else if (!m_bInitialized){
	    	m_activityBase.initialize();
	    	m_bInitialized = true;
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();

		Flurry.onEndSession(this);
	}

	protected void onResume() {
		super.onResume();
		// Makes this screen the receiver of state machine notifications while it is in front.
		m_activityBase.getStateMachine().setCurrentNotificationObserver(this);
		
		getActivityBase().getStateMachine().NotifyOfActivityInRenlenix();
	}
	
	protected void onRestart() {
	    super.onRestart();
		logDebug( "[onRestart] m_activityBase: " + m_activityBase );
	    if (m_activityBase == null){
	    	m_activityBase = ActivityBase.getInstance();
	    	m_activityBase.initialize();
	    	m_bInitialized = true;
	    }
	    if (!m_bInitialized){
	    	m_activityBase.initialize();
	    	m_bInitialized = true;
	    }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		getActivityBase().getStateMachine().NotifyOfInactivityInRenlenix();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Undoes the registration made in onCreate, so the settings object stops calling this
		// finished screen.
		getActivityBase().getSettings().removeProcessSettingsListener(m_settingsListener);
		
		Utils.unbindDrawables(findViewById(android.R.id.content));		
	}

	private void logDebug(String message) {
		Log.d(this.getClass().getSimpleName(), message);
	}

	protected abstract void onCreateInternal(Bundle savedInstanceState);

	private String m_fontSize;
	

	public void showOkErrorDialog(String msg, String title) {

		// Kept in a field because the posted runnable reads it later.
		m_bOkName = getString(R.string.text_ok);

		final Activity activity = this;
		final String message = msg;

		// Posted to the handler created with this activity; the isFinishing check skips the dialog
		// if the screen is already closing.
		m_handler.post(new Runnable() {
			public void run() {
				if (!activity.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton(m_bOkName, null);
					builder.show();
				}
			}
		});	    
	}
	
    public void showToast(String msg) {
    	RenlenixToast toast = new RenlenixToast(this);
		toast.show(msg);
    }
    
    public void showToast(String msg, boolean bErrorMark) {
    	RenlenixToast toast = new RenlenixToast(this);
		// The second argument is the negation of bErrorMark, so passing true sends false.
		toast.show(msg, !bErrorMark);
    }
    
    public ActivityBase getActivityBase(){
		return m_activityBase;
	}

	public boolean isRegisterInProgress(){
		return m_activityBase.getDataBase().IsRegisterInProgress();
	}

}
