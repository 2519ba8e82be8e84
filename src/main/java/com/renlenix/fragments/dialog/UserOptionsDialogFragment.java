/*
 * Shows an options dialog for one user, offering kick-ban or view profile, and reports the choice
 * to the hosting activity. newInstance stores the user's code, name and type in the fragment
 * arguments; private getters read them back on each use instead of caching them. onAttach binds
 * the host as listener, onCreateDialog picks the dialog by user type, and each button handler
 * passes the stored code, plus the name for kick-ban, to the listener.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.UserListFragmentActivity;

public class UserOptionsDialogFragment extends DialogFragment
{
	public interface IUserOptionsListener
	{
		public void onViewUserProfileOptionClick(String userId);
		public void onKickbanUserOptionClick(String userId, String userName);
	}
	
	/**
	 * This user is member of the user's own GS
	 */
	public static final int USERTYPE_MEMBER_OF_OWN_GS = 0;
	
	private static final String INPUT_USER_SBCODE = "memberSBCode";
	private static final String INPUT_USER_NAME = "memberName";
	private static final String INPUT_USER_TYPE = "userType";
	
	// callback interface that will notify the hosting Activity that the user has done something
	private IUserOptionsListener m_listener;
	
	/**
	 * @return an instance of this class with the specified arguments
	 */
	public static UserOptionsDialogFragment newInstance(String userSBCode, String userName, int userType)
	{
		UserOptionsDialogFragment result = new UserOptionsDialogFragment();
		Bundle args = new Bundle();
		
		args.putString(INPUT_USER_SBCODE, userSBCode);
		args.putString(INPUT_USER_NAME, userName);
		args.putInt(INPUT_USER_TYPE, userType);
		
		result.setArguments(args);
        return result;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			m_listener = (IUserOptionsListener)getActivity();
		}
		catch (ClassCastException e)
		{
			// Turning the failed cast into an exception makes a host without the listener fail
			// when attached rather than later on a button click.
			throw new RuntimeException(String.format("%s must implement the %s interface",
					UserListFragmentActivity.class.getCanonicalName(), IUserOptionsListener.class.getCanonicalName()));
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = null;
		
		// Only USERTYPE_MEMBER_OF_OWN_GS builds a dialog; any other type leaves dialog null and
		// returns it. A missing type reads as 0 and so matches this case.
		switch (getUserType())
		{
			case USERTYPE_MEMBER_OF_OWN_GS:
				dialog = getKickbanDialog();
				break;
		}
		
		return dialog;
	}
	
	/**
	 * @return a dialog showing a "kick-ban", "view profile" options
	 */
	private Dialog getKickbanDialog()
	{
		Dialog result = null;
		
		// Without an attached activity there is no context for the builder, so null is returned.
		if (getActivity() == null)
		{
			result = null;
		} else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getUsername());
			builder.setMessage(R.string.msg_what_do);
			// The positive button is kick-ban and the negative one view profile, so the host sees
			// them through different listener methods.
			builder.setPositiveButton(R.string.msg_kickban_user, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_listener.onKickbanUserOptionClick(getUserSBCode(), getUsername());
				}
			});
			
			builder.setNegativeButton(R.string.menu_view_profile, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					m_listener.onViewUserProfileOptionClick(getUserSBCode());
				}
			});
			
			result = builder.create();
		}
		return result;
	}
	
//////////////// Getters
	private String getUserSBCode()
	{
		// These getters need the arguments that newInstance sets; a missing string key reads as
		// null and a missing int as 0.
		return getArguments().getString(INPUT_USER_SBCODE);
	}
	
	private String getUsername()
	{
		return getArguments().getString(INPUT_USER_NAME);
	}
	
	private int getUserType()
	{
		return getArguments().getInt(INPUT_USER_TYPE);
	}
}
