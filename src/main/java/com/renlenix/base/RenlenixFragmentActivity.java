/*
 * Base activity that binds every screen to the process-wide ActivityBase singleton, its state
 * machine and its settings. onCreate is final and runs a fixed order: window progress features,
 * framework creation, singleton fetch and initialize, orientation from settings, the subclass's
 * onCreateInternal, then font and text-size styling of the content view and registration of a
 * settings listener. onStart and onRestart fetch or initialize the singleton again when needed,
 * and resume makes this activity the state machine's current notification observer. Certain
 * account and client failure notifications close the activity and bring up MainActivity with a
 * login reason. A settings change reapplies orientation and finishes the activity when the text
 * size differs from the one read at creation.
 */
package com.renlenix.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;

import java.util.ArrayList;

//-----------------------------------------------------------------------------------------------------------
public abstract class RenlenixFragmentActivity extends SherlockFragmentActivity implements SMNotificationsObserver {
    //-------------------------------------------------------------------------------------------------------
    protected static ActivityBase m_activityBase          = null;
    /**
     * True once this instance has initialized the shared activity base; onStart and onRestart
     * check it so the call is not repeated.
     */
    private boolean m_bInitialized                        = false;
    /**
     * Positive-button label for showOkErrorDialog, read from resources before the dialog is
     * posted.
     */
    private String m_bOkName;
    /**
     * Text size read from settings right after the subclass builds its content; the settings
     * listener compares new values against it.
     */
    private String m_fontSize;
    public final static int TYPE_NEW_USER               = 0;
    public final static int TYPE_LINK_ACCOUNT           = 1;
    /**
     * Stays null until addTask records the first id; cancelSentTasks treats null as nothing to
     * cancel.
     */
    private ArrayList<Integer> m_sentTaskReqId;
    /**
     * Bound to the looper of the constructing thread; dialogs and notification handling are posted
     * through it.
     */
    protected Handler m_handler = new Handler();




    //-------------------------------------------------------------------------------------------------------
    protected abstract void onCreateInternal(Bundle savedInstanceState);
    //-------------------------------------------------------------------------------------------------------



    
    //-------------------------------------------------------------------------------------------------------
    public void cancelSentTasks(){
        if (null != m_sentTaskReqId) {
            // Each recorded id, duplicates included, goes to CancelRequests in insertion order;
            // the list itself is not emptied.
            for (int i=0; i<m_sentTaskReqId.size();i++) {
                int reqId = m_sentTaskReqId.get(i);
                getActivityBase().getApi().CancelRequests(reqId);
            }
        }
    }
    
    //-------------------------------------------------------------------------------------------------------
    public void addTask(int reqId) {
        if (null == m_sentTaskReqId) {
            m_sentTaskReqId = new ArrayList<Integer>();
        }
        m_sentTaskReqId.add(reqId);        
    }
    //-------------------------------------------------------------------------------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
        // Window features must be requested before content is set, so this check comes ahead of
        // super.onCreate and the subclass setup.
        if (showSpinnerInActionBar()) {
            this.requestWindowFeature(Window.FEATURE_PROGRESS);
            this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        
        super.onCreate(savedInstanceState);
        
        
        logDebug("[onCreate] m_activityBase: " + m_activityBase);
        // Overwrites the static that all instances of this class share with the current singleton.
        m_activityBase = ActivityBase.getInstance();
        m_activityBase.initialize();
        
        m_bInitialized = true;
        
        // Orientation is fixed before the subclass builds its layout.
        refreshAllowLandscapeBySettings();
        
        // The subclass builds its content here; the styling below works on that content, so it has
        // to come after this call.
        onCreateInternal(savedInstanceState);
        
        // Stored so the settings listener can tell later whether the text size changed since this
        // activity was created.
        m_fontSize = getActivityBase().getSettings().getTextSize();
        UIUtils.modifyFont(findViewById(android.R.id.content));
        UIUtils.modifyTextSizeBySettingsFactor(findViewById(android.R.id.content));
        // Stays registered for the life of the activity and is removed again in onDestroy.
        getActivityBase().getSettings().addProcessSettingsListener(m_settingsListener);

    }
    //-------------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------------
    /**
     * @return
     * Whether the progress spinners are requested for the action bar
     */
    protected boolean showSpinnerInActionBar() {
        return true;
    }
    
    private void refreshAllowLandscapeBySettings() {
        boolean bAllowLandscape = getActivityBase().getSettings().getAllowLandscapeMode();
        // When landscape is allowed, the system picks the orientation; otherwise the screen is
        // locked to portrait.
        setRequestedOrientation(bAllowLandscape ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : 
                                                  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    //-------------------------------------------------------------------------------------------------------
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops both in-memory image caches, then asks the VM to run a collection.
        ImagesManager.getInstance().clear();
        m_activityBase.getProfilePicMngr().clear();
        System.gc();
    }

    //-------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period is one analytics session.
        Flurry.onStartSession(this);
        
        // check if we have an activity base
        logDebug("[onStart] m_activityBase: " + m_activityBase);
        // Fetches and initializes the singleton when the static is still null; otherwise it
        // initializes again only if this instance has not done so.
        if(m_activityBase == null) {
            m_activityBase = ActivityBase.getInstance();
            m_activityBase.initialize();
            m_bInitialized = true;
        } else {
            if(!m_bInitialized) {
                m_activityBase.initialize();
                m_bInitialized = true;
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        Flurry.onEndSession(this);
    }


    //-------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {     // Activity
        super.onResume();
        // Reports activity and then makes this activity the state machine's current notification
        // observer; onPause reports inactivity but leaves the observer as it is.
        getActivityBase().getStateMachine().NotifyOfActivityInRenlenix();

        m_activityBase.getStateMachine().setCurrentNotificationObserver(this);
    }
    
    //-------------------------------------------------------------------------------------------------------
    @Override
    protected void onRestart() {
        super.onRestart();
        
        
        logDebug("[onRestart] m_activityBase: " + m_activityBase);
        // onRestart runs before onStart on the way back from stopped, so the same null and
        // initialization checks are made here first.
        if(m_activityBase == null) 
        {
            m_activityBase = ActivityBase.getInstance();
            m_activityBase.initialize();
            m_bInitialized = true;
        }
        
        if(!m_bInitialized) 
        {
            m_activityBase.initialize();
            m_bInitialized = true;
        }
        
    }
    //-------------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause() {      // Activity
        super.onPause();
        getActivityBase().getStateMachine().NotifyOfInactivityInRenlenix();
    }
    //-------------------------------------------------------------------------------------------------------
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener added in onCreate, so settings changes no longer reach this
        // destroyed activity.
        getActivityBase().getSettings().removeProcessSettingsListener(m_settingsListener);
        // Frees drawables held by the content view tree.
        Utils.unbindDrawables(findViewById(android.R.id.content));
    }
    
    //-------------------------------------------------------------------------------------------------------
    public void showOkErrorDialog(final String msg, final String title) {
        
        m_bOkName = getString(R.string.text_ok);
        
        // The activity itself is captured for the runnable, which checks isFinishing when it runs.
        final Activity thisActivity = this;
        
        m_handler.post(new Runnable() {
            public void run() {
                if(!thisActivity.isFinishing()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton(m_bOkName, null);
                    builder.show();
                }
            }
        });
    }
    //-------------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------------
    public void showToast(String msg) {
        RenlenixToast toast = new RenlenixToast(this);
        toast.show(msg);
    }
    //-------------------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------------------
    public void showToast(int resID){
        showToast(getString(resID));
    }
    //-------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------
    public void showToast(String msg, boolean bErrorMark) {
        RenlenixToast toast = new RenlenixToast(this);
        // The flag is inverted: passing true for bErrorMark gives RenlenixToast false as its
        // second argument.
        toast.show(msg, !bErrorMark);
    }
    //-------------------------------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------------------------------
    public ActivityBase getActivityBase() {
        return m_activityBase;
    }
    //-------------------------------------------------------------------------------------------------------
    
    
    //-------------------------------------------------------------------------------------------------------
    public boolean isRegisterInProgress()
    {
        // Requires the static activity base to be set already, since it is dereferenced without a
        // null check.
        return m_activityBase.getDataBase().IsRegisterInProgress();
    }
    //-------------------------------------------------------------------------------------------------------
    
    //-------------------------------------------------------------------------------------------------------
    private void logDebug(String message) {
        Log.d( this.getClass().getSimpleName(), message);
    }
    //-------------------------------------------------------------------------------------------------------
    
    
    //-------------------------------------------------------------------------------------------------------
    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType) {
        // Copied into finals for the anonymous runnable; the work is posted to the handler, so it
        // runs on the handler's thread whichever thread delivered the notification.
        final NotificationsDefinitions.NotificationType notification = notificationType;
        final RenlenixFragmentActivity activity = RenlenixFragmentActivity.this;
        m_handler.post(new Runnable() {
            public void run() {
                switch(notification) {
                    // These five failures all end the current screen: the activity finishes and
                    // MainActivity is asked to show login, with a reason that MainActivity maps
                    // from the notification.
                    case CredentialsFailed:
                    case InvalidActivationCode:
                    case AccountDisabled:
                    case DomainNotWhitelisted:
                    case ClientTooOld:
                    {
                        RenlenixFragmentActivity.this.finish();
                        Intent intent = new Intent(activity, MainActivity.class);
                        // CLEAR_TOP removes activities stacked above an existing MainActivity, and
                        // SINGLE_TOP delivers the intent to that instance instead of creating
                        // another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("showLoginActivity", true);
                        intent.putExtra("showLoginActivityReason", MainActivity.getShowLoginReason(notification)); 
                        startActivity(intent);
                        break;
                    }
                	
                    // Every other notification type is ignored here.
                    default:
                    	// Nothing
                }
            }
        });
    }
    //-------------------------------------------------------------------------------------------------------


    //-------------------------------------------------------------------------------------------------------
    private ProcessSettings.IProcessSettingsListener m_settingsListener = new ProcessSettings.IProcessSettingsListener() {
        // Called whenever the process settings change; this activity registers it in onCreate and
        // removes it in onDestroy.
        @Override
        public void settingsChanged(final ProcessSettings processSettings) {
            // Moves to the UI thread before touching orientation or finishing the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAllowLandscapeBySettings();
                    
                    // Any text size other than the one stored in onCreate closes the activity; an
                    // unchanged size only reapplies the orientation rule.
                    if (!processSettings.getTextSize().equals(m_fontSize)) {
                        finish();
                    }
                }
            });
        }
    };
    //-------------------------------------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------------------------------------
