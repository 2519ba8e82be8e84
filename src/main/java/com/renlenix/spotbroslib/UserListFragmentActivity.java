/*
 * Shows either the contact list or the member list of a group or spot, chosen by the request code
 * in the launching intent. It hosts a UserListDialogFragment that fetches and displays the users.
 * The fragment calls back into this activity with responses, item clicks, ban results and
 * connection errors. The activity keeps the user count in the action bar subtitle and in
 * m_rowCount, and saves that count with the m_bBanning flag across recreation. Clicking another
 * member of an owned group or spot opens an options dialog; its kick-ban choice is sent through
 * the API with the fragment as listener.
 */
package com.renlenix.spotbroslib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetGroupSpotMembers_R;
import com.renlenix.api.events.CApiGetUserContacts_R;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.fragments.dialog.UserListDialogFragment;
import com.renlenix.fragments.dialog.UserOptionsDialogFragment;
import com.renlenix.utils.StringUtils;

import java.util.List;

/**
 * Displays a list of users, either contacts list or members list
 */
public class UserListFragmentActivity extends RenlenixFragmentActivity implements UserListDialogFragment.IUserListDialogListener, UserListDialogFragment.IOnUserListItemClickListener, UserOptionsDialogFragment.IUserOptionsListener
{
	/**
	 * Request codes passed through INPUT_REQUEST_CODE. They decide which response type is expected
	 * and which subtitle strings are used.
	 */
	public static final int REQUEST_CONTACT_LIST = 0;
	public static final int REQUEST_MEMBER_LIST = 1;
	
	public static final String INPUT_SOURCE_SBCODE = "sourceSBCode";
	public static final String INPUT_REQUEST_CODE = "requestCode";
	public static final String INPUT_SOURCE_NAME = "sourceName";
	
	private UserListDialogFragment m_userListFrag;
	
	/**
	 * Number of users last reported, saved across recreation so the subtitle can be rebuilt
	 * without a new response.
	 */
	private int m_rowCount;
	/**
	 * True while a kick-ban request is pending, so a connection error is shown to the user only
	 * for that request.
	 */
	private boolean m_bBanning = false;
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) 
	{
		setContentView(R.layout.user_list_activity);
		
		// Looks up the fragment by its tag first, so a recreated activity reuses the restored
		// fragment instead of adding a duplicate.
		m_userListFrag = (UserListDialogFragment) getSupportFragmentManager().findFragmentByTag("userList");
		
		if (m_userListFrag == null)
		{
			m_userListFrag = UserListDialogFragment.newInstance(getSourceSBCode(), getRequestCode(), true);
			
			FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragmentContainer, m_userListFrag, "userList");
			ft.commit();
		}
		
		CharSequence title = StringUtils.toFullySpannableText(getSourceName(), RenlenixApplication.getAppContext().getResources().getDimension(com.actionbarsherlock.R.dimen.abs__action_bar_title_text_size), 1);
		getSupportActionBar().setTitle(title);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The saved count is used only when the fragment is not still loading. Otherwise a generic
		// subtitle is shown until onUserListResponse calls setRowCount with the new count.
		if (savedInstanceState != null && !m_userListFrag.isLoading())
		{
			m_rowCount = savedInstanceState.getInt("rowCount");
			setRowCount(m_rowCount);
		}
		else
		{					
			// An unknown request code leaves the subtitle unset.
			switch (getRequestCode())
			{
				case REQUEST_CONTACT_LIST:
					getSupportActionBar().setSubtitle(R.string.msg_title_contactlist);
					break;
										
				case REQUEST_MEMBER_LIST:
					getSupportActionBar().setSubtitle(R.string.msg_title_memberlist);
					break;
			}
		}
		
		if (savedInstanceState != null)
		{
			m_bBanning = savedInstanceState.getBoolean("banning");			
		}
		
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRetValue = false;
		int itemID = item.getItemId();
		
		if (itemID == android.R.id.home)
		{
			finish();
			bRetValue = true;
		}
		else
		{
			bRetValue = super.onOptionsItemSelected(item);
		}
		return bRetValue;
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// onStart runs each time the activity becomes visible, and the guard keeps the fragment
		// from sending its list request more than once.
		if (!(m_userListFrag.isRequestSent()))
		{

			m_userListFrag.request();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("rowCount", m_rowCount);
		outState.putBoolean("banning", m_bBanning);
	}
	
	
	/****  RenleNix notifications processing ******/
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int notificationEvent, List<String> parameters) 
	{
	}
	
	@Override
	public void onUserListResponse(CApiEvent responseEvent) 
	{
		// The event is cast by request code, so an event of the other type would fail the cast.
		// For example, with 5 users in the returned list the subtitle becomes the member or
		// contact title formatted with 5.
		switch (getRequestCode())
		{
		case REQUEST_CONTACT_LIST:
		{
			CApiGetUserContacts_R getContactsResp = (CApiGetUserContacts_R) responseEvent;
			int rowCount = getContactsResp.GetUserSimpleProfileDataList().size();
			setRowCount(rowCount);
			break;
		}
		case REQUEST_MEMBER_LIST:
		{
			CApiGetGroupSpotMembers_R getMembersResp = (CApiGetGroupSpotMembers_R) responseEvent;
			int rowCount = getMembersResp.GetUserSimpleProfileDataList().size();
			setRowCount(rowCount);
			break;
		}
		}
	}
	
	@Override
	public void onUserBanned(String username)
	{
		m_bBanning = false;
		
		showToast(username + " " + RenlenixApplication.getAppContext().getString(R.string.msg_kicked));
		// The count is taken from the fragment rather than adjusted here.
		setRowCount(m_userListFrag.getRowCount());
	}
	
	@Override
	public void onUserListConnectionError() 
	{
		if (m_bBanning)
		{
			m_bBanning = false;
			showToast(R.string.error_connection_try_later);
		}
	}
	
	@Override
	public void onUserListItemClick(String sourceSBCode, UserSimpleProfileDataSt userData, int requestCode, boolean bOwnGroupOrSpot) 
	{
		// The options dialog appears only for a member list of the user's own group or spot, and
		// only for a member other than the current user. Every other click opens that user's
		// profile.
		boolean bGroupOrSpot = (requestCode == REQUEST_MEMBER_LIST);
		boolean bOwnSBCode = userData.GetUserSBCode().equals(RenleNixDataBaseApi.OwnSBCode);
		
		if (bGroupOrSpot && bOwnGroupOrSpot && !bOwnSBCode)
		{
			UserOptionsDialogFragment optionsDialog = UserOptionsDialogFragment.newInstance(userData.GetUserSBCode(), userData.GetUserName(), 0); 
			optionsDialog.show(getSupportFragmentManager(), "userOptionsDialog");
		}
		else
		{
			Intent intent = new Intent(this, UserProfileActivity.class);
			intent.putExtra("sbcode", userData.GetUserSBCode());
			// With CLEAR_TOP, an existing UserProfileActivity in the task is brought forward and
			// the activities above it are closed. The path in onViewUserProfileOptionClick sets
			// only NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onUserProfilePictureClick(String sourceSBCode, UserSimpleProfileDataSt userData, int requestCode, boolean bOwnGroupOrSpot)
	{
		// Picture clicks behave exactly like row clicks.
		onUserListItemClick(sourceSBCode, userData, requestCode, bOwnGroupOrSpot);
	}

	@Override
	public void onKickbanUserOptionClick(String sbcode, String username) 
	{
		// Set before the call so that a connection error for this request is shown as a toast.
		// onUserBanned or onUserListConnectionError clears it again.
		m_bBanning = true;
		ActivityBase.getInstance().getApi().KickBanGSUser(getSourceSBCode(), sbcode, m_userListFrag);
	}

	@Override
	public void onViewUserProfileOptionClick(String sbcode) 
	{
		Intent i = new Intent(this, UserProfileActivity.class);
		i.putExtra("sbcode", sbcode);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	private String getSourceSBCode()
	{
		return getIntent().getStringExtra(INPUT_SOURCE_SBCODE);
	}

	private int getRequestCode()
	{
		// Defaults to the contact list when the extra is absent.
		return getIntent().getIntExtra(INPUT_REQUEST_CODE, REQUEST_CONTACT_LIST);
	}
	
	private String getSourceName()
	{
		return getIntent().getStringExtra(INPUT_SOURCE_NAME);
	}
	
	private void setRowCount(int newValue)
	{
		m_rowCount = newValue;
		
		// Stays empty for an unknown request code, which clears the subtitle.
		String subtitle = "";
		switch (getRequestCode())
		{
		case REQUEST_CONTACT_LIST:
		{
			subtitle = getString(R.string.contact_list_title, newValue);
			break;
		}
		case REQUEST_MEMBER_LIST:
		{
			subtitle = getString(R.string.member_list_title, newValue);
			break;
		}
		}
		
		getSupportActionBar().setSubtitle(subtitle);
	}
}
