/*
 * Base fragment that ties each fragment to the process-wide ActivityBase singleton and to its
 * state machine. onCreate fetches and initializes the singleton into a static field that all
 * instances share, and onStart repeats that when the field is still null or this instance has not
 * initialized yet. onCreateView is final: subclasses build their view in onCreateViewInternal, and
 * the result gets the app font and the settings text size before it is returned. Resume and pause
 * report activity and inactivity to the state machine, and helpers post dialogs, show toasts and
 * keep request ids for later cancellation.
 */
package com.renlenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class RenlenixFragment extends SherlockFragment implements SMNotificationsObserver {

    /**
     * This static is shared by all instances of this class. It is separate from the static of the
     * same name in RenlenixFragmentActivity, and onCreate reassigns it each time.
     */
    protected static ActivityBase m_activityBase          = null;
    /**
     * Set once this instance has called initialize on the activity base, so onStart does not
     * repeat the call for it.
     */
    private boolean m_bInitialized                        = false;
    /**
     * Captured in onCreate; null when the fragment was created without arguments.
     */
    protected Bundle m_arguments;

    /**
     * Label for the dialog's positive button, read from resources before the dialog is posted.
     */
    private String m_bOkName;
    /**
     * Bound to the looper of the thread that constructs the fragment; showOkErrorDialog posts to
     * it.
     */
    private Handler m_handler = new Handler();
    
    public final static int TYPE_NEW_USER               = 0;
    public final static int TYPE_LINK_ACCOUNT           = 1;
    /**
     * Stays null until addTask adds the first id, so cancelSentTasks treats null as nothing to
     * cancel.
     */
    private ArrayList<Integer> m_sentTaskReqId;

    public void cancelSentTasks(){
        if (null != m_sentTaskReqId) {
            // Each recorded id, duplicates included, goes to CancelRequests in the order it was
            // added, and the list itself is not emptied here.
            for (int i=0; i<m_sentTaskReqId.size();i++) {
                int reqId = m_sentTaskReqId.get(i);
                getActivityBase().getApi().CancelRequests(reqId);
            }
        }
    }
    

    
    public void addTask(int reqId) {
        if (null == m_sentTaskReqId) {
            m_sentTaskReqId = new ArrayList<Integer>();
        }
        m_sentTaskReqId.add(reqId);        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("[onCreate] m_activityBase: " + m_activityBase);
        m_arguments = this.getArguments(); // get arguments
        // Reassigns the shared static on every create, so all instances point at whatever
        // getInstance returns at this moment.
        m_activityBase = ActivityBase.getInstance();
        m_activityBase.initialize();

        m_bInitialized = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // check if we have an activity base
        logDebug("[onStart] m_activityBase: " + m_activityBase);
        // Fetches and initializes the singleton when the static is still null; otherwise it
        // initializes again only if this instance has not done so.
        if(m_activityBase == null)
        {
            m_activityBase = ActivityBase.getInstance();
            m_activityBase.initialize();
            m_bInitialized = true;
        }
        else
        {
            if(!m_bInitialized)
            {
                m_activityBase.initialize();
                m_bInitialized = true;
            }
        }
    }
    

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View v = onCreateViewInternal(inflater, container, savedInstanceState);

        // Subclasses cannot skip these two styling steps, because onCreateView is final and always
        // routes through here.
        UIUtils.modifyFont(v);
        UIUtils.modifyTextSizeBySettingsFactor(v);

        return v;
    }

    /**
     * Hook for subclasses; the default returns null, so a fragment that does not override it has
     * no view.
     */
    protected View onCreateViewInternal(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) { 
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports activity and each pause reports inactivity to the shared state
        // machine.
        getActivityBase().getStateMachine().NotifyOfActivityInRenlenix();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivityBase().getStateMachine().NotifyOfInactivityInRenlenix();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Frees the drawables held by this fragment's view tree once the framework tears the views
        // down.
        Utils.unbindDrawables(getView());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void showOkErrorDialog(final String msg, final String title) {
        
        m_bOkName = getString(R.string.text_ok);
        
        // Captured before posting, because getActivity can return null once the fragment is
        // detached, and the runnable runs later.
        final Activity thisActivity = getActivity();
        
        m_handler.post(new Runnable() {
            public void run() {
                // Skips the dialog when the activity is already finishing by the time the runnable
                // runs.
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
    
    public void showToast(String msg) {
    	RenlenixToast toast = new RenlenixToast(this.getActivity());
        toast.show(msg);
    }
    

    public void showToast(String msg, boolean bErrorMark) {
    	RenlenixToast toast = new RenlenixToast(this.getActivity());
        // The flag is inverted: passing true for bErrorMark gives RenlenixToast false as its
        // second argument.
        toast.show(msg, !bErrorMark);
    }
    
    public void showToast(int resID){
        showToast(getString(resID));
    }
    
    public ActivityBase getActivityBase() {
        return m_activityBase;
    }
    
    
    /**
     * Requires the static activity base to be set already, since it is dereferenced directly
     * rather than through a null check.
     */
    public boolean isRegisterInProgress()
    {
        return m_activityBase.getDataBase().IsRegisterInProgress();
    }
    
    
    private void logDebug(String message) {
        Log.d(this.getClass().getSimpleName(), message);
    }

    /**
     * The default reports the press as not handled.
     */
    public boolean onBackPressed() {
        // override in the child
        return false;
    }


    /**
     * Both notification callbacks ignore every event here; a subclass has to override them to
     * react.
     */
    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
            int eventType) {
        // Do nothing

    }


    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
            int eventType, List<String> params) {
        // Do nothing
        
    }

    
    
}
