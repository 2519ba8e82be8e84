/*
 * Base dialog fragment mirroring the activity base: onCreate and onStart initialize the shared
 * ActivityBase singleton, and onResume and onPause report activity and inactivity to its state
 * machine. onCreateView is final, so each subclass supplies its view through onCreateViewInternal
 * and the result always gets the app font and text size. It records request ids for bulk
 * cancellation and shows OK dialogs and toasts on the hosting activity. It never registers itself
 * as the notification observer, and its ProcessNotification does nothing.
 */
package com.renlenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;

import java.util.ArrayList;

/*************************************************************
 *        Application Base Dialog Fragment - dialog
 *        fragments should inherit from this class.
 *        
 *        Handles all the initializations for
 *        singleton classes required by the application.
 *
 *************************************************************/
public abstract class RenlenixDialogFragment extends SherlockDialogFragment implements SMNotificationsObserver 
{
	/**
	 * A separate static from the one in RenlenixActivity, though both are filled from
	 * ActivityBase.getInstance(); reassigned on each onCreate.
	 */
	protected static ActivityBase m_activityBase = null;
	
	private boolean			m_bInitialized = false;
	private ArrayList<Integer> 	m_sentTaskReqId ;
	private Handler m_handler = new Handler ();

	/**
	 * OK label read on the calling thread before the post, so the posted runnable uses a string
	 * already fetched.
	 */
	private String m_bOkName;
	
	public static final int		TYPE_NEW_USER 		= 0;
	public static final int		TYPE_LINK_ACCOUNT 	= 1;
	
	/**
	 * Cancels each recorded id through the API; ids stay in the list, and nothing happens if
	 * addTask was never called.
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
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	logDebug("[onCreate] m_activityBase: " + m_activityBase);
    	
    	m_activityBase = ActivityBase.getInstance();
    	m_activityBase.initialize();
    	m_bInitialized = true;
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{		
		// Subclasses build the view; this final wrapper makes sure whatever they return passes
		// through the font and size helpers.
		View v = onCreateViewInternal(inflater, container, savedInstanceState);
		
		//Change all texts font and size
        UIUtils.modifyFont(v);
        UIUtils.modifyTextSizeBySettingsFactor(v);
        
        return v;
	}
	
	protected View onCreateViewInternal(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Default supplies no content view; subclasses override this to inflate their own.
		return null;
	}
	
    @Override
    public void onStart()
	{
		super.onStart();
		
		logDebug("[onStart] m_activityBase: " + m_activityBase);
		// Rebuilds the base only if the static reference is null; otherwise it initializes once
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
    public void onResume()
    {
    	super.onResume();
    	// Unlike the activity base, no observer is set here, so notifications are not routed to
    	// this fragment.
    	getActivityBase().getStateMachine().NotifyOfActivityInRenlenix();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	getActivityBase().getStateMachine().NotifyOfInactivityInRenlenix();
    }
    
    @Override
    public void onDestroy()
	{
		super.onDestroy();
	}
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    }
    
    public void showOkErrorDialog (final String msg, final String title)
	{
    	m_bOkName = getString(R.string.text_ok);
    	// The host activity is captured now, so the posted runnable checks and uses that same
    	// activity; the dialog is skipped if it is finishing.
    	final Activity thisActivity = getActivity();
    	
    	m_handler.post(new Runnable ()
		{
			public void run()
			{
				if (!thisActivity.isFinishing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
					builder.setTitle(title);
					builder.setMessage(msg);
					// A null listener means OK only closes the dialog.
					builder.setPositiveButton(m_bOkName, null);
					builder.show();
				}
			}
		});
	}
	
	//////////////////////////////////
    ///        Toast              ////

    public void showToast(String msg) 
    {
    	// Toasts are shown on the hosting activity, not on the fragment's view.
    	RenlenixToast toast = new RenlenixToast (getActivity());
    	toast.show(msg);
    }
    
	public void showToast(String msg, boolean bErrorMark) 
	{
    	RenlenixToast toast = new RenlenixToast (getActivity());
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
    
    /**
     * Empty body: notifications delivered to a fragment have no effect.
     */
    @Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) 
	{
    }
}
