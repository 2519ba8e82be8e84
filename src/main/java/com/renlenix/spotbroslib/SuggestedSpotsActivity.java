/*
 * Lets the user pick suggested spots and join them. The activity hosts a SuggestedSpotsFragment,
 * passing on any spot list given in the launching intent, and opens a selection dialog on first
 * creation. Choosing Start in that dialog or in the menu runs onStartButtonClick. That method
 * joins every spot code selected in the fragment, stores that suggestions should not be offered
 * next time, and finishes the activity. Back is ignored.
 */
package com.renlenix.spotbroslib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.fragments.SuggestedSpotsFragment;

import java.util.List;

public class SuggestedSpotsActivity extends RenlenixFragmentActivity		
{
	/**
	 * Intent extra key for a parcelable spot list; the same key is reused inside the fragment's
	 * arguments bundle.
	 */
	public static final String INPUT_SPOT_LIST = "com.renlenix.spotbroslib.INPUT_SPOT_LIST";
	
	private static final String TAG_SUGGESTED_SPOTS_FRAGMENT = "SUGGESTED_SPOTS";
	private static final String TAG_SELECT_SPOTS_DIALOG_FRAGMENT = "SELECT_SPOTS_DIALOG";
	
	private SuggestedSpotsFragment m_spotsFragment;
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int notificationEvent, List<String> parameters) 
	{
		
	}

	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		setContentView(R.layout.suggested_spots_activity);
		
		FragmentManager fm = getSupportFragmentManager();
		
		// find the existing fragment on activity restarts
        m_spotsFragment = (SuggestedSpotsFragment) fm.findFragmentByTag(TAG_SUGGESTED_SPOTS_FRAGMENT);
        // A non-null result means the fragment survived a recreation and is reused as is, so its
        // arguments are not set again.
        if (m_spotsFragment == null)
        {
        	m_spotsFragment = new SuggestedSpotsFragment();
        	
        	// Pass to the fragment the spot list if given as input
        	if (getIntent().hasExtra(INPUT_SPOT_LIST))
        	{
        		Bundle args = new Bundle();
        		args.putParcelableArrayList(INPUT_SPOT_LIST, getIntent().getParcelableArrayListExtra(INPUT_SPOT_LIST));
        		m_spotsFragment.setArguments(args);
        	}
        	
        	fm.beginTransaction()
        		.add(R.id.fragment_container, m_spotsFragment, TAG_SUGGESTED_SPOTS_FRAGMENT)
        		.commit();
        }
        
        // Runs only on the first creation. After a recreation the fragment manager restores the
        // dialog by itself, and showing it again would stack a second copy.
        if (savedInstanceState == null)
        {
        	new SelectSpotsDialogFragment().show(fm, TAG_SELECT_SPOTS_DIALOG_FRAGMENT);
        }
        
        // Keeps the indeterminate progress spinner in the action bar hidden.
        setSupportProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		getSupportMenuInflater().inflate(R.menu.suggested_spots, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		 boolean retValue = false;
	        
        // Handle item selection
        if (item.getItemId() == R.id.start)
        {
        	onStartButtonClick();
        	retValue = true;
        }
        else
        {
        	retValue = super.onMenuItemSelected(featureId, item);
        }
        
        return retValue;
	}

	/**
	 * Back is swallowed, so pressing it never closes this screen.
	 */
	@Override
	public void onBackPressed() 
	{
		// Do not do anything
	}
	
	
	/**
	 * Called when the Start button on the menu is clicked
	 */
	private void onStartButtonClick()
	{
		// With an empty selection nothing is joined, but the next-time flag is still cleared and
		// the activity still finishes.
		List<String> selectedSbcodes = m_spotsFragment.getSelectedSbcodes();
		for (String sbcode : selectedSbcodes)
		{
			m_activityBase.getApi().JoinGS(sbcode, true, null);
		}
		
		m_activityBase.getDataBase().SetSuggestSpotsNextTime(false);
		
		finish();
	}
	
	/**
	 * A DialogFragment for displaying an alert dialog for selecting the Spots.
	 */
	public static class SelectSpotsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener 
	{
		/**
		 * A public no-argument constructor lets the framework recreate the fragment after a
		 * configuration change or process restart.
		 */
		public SelectSpotsDialogFragment()
		{
			
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			Dialog dlg = new AlertDialog.Builder(getActivity())
			        .setTitle(getString(R.string.dlg_select_suggested_spots_title, getString(R.string.app_name)))
			        .setMessage(getString(R.string.dlg_select_suggested_spots_msg, getString(R.string.group_chat_name_plural)))
			        .setPositiveButton(R.string.dlg_select_suggested_spots_btn_start, this)
			        .setNegativeButton(R.string.dlg_select_suggested_spots_btn_edit, this)
			        .setCancelable(false)
			        .create();

			return dlg;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which)
			{
			// The positive Start button reuses the menu's start path. The cast requires the
			// hosting activity to be a SuggestedSpotsActivity.
			case Dialog.BUTTON_POSITIVE:
				
				((SuggestedSpotsActivity) getActivity()).onStartButtonClick();
				
				break;
									
			// Any other button, including Edit, triggers nothing in this listener.
			default:
				
				break;
			}
		}
	}
}
