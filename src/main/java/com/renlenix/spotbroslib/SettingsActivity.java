/*
 * Hosts a single SettingsFragment and keeps a stack of settings page classes to give nested
 * navigation. sectionChanged pushes a page, back and the home button pop one, and the fragment
 * shows whatever class is on top. The stack is saved as class names in onSaveInstanceState and
 * rebuilt with Class.forName in onCreateInternal, so it survives recreation. The activation
 * dialog's positive button starts the invite-friends screen.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.fragments.ISettingsSectionListener;
import com.renlenix.fragments.MainSettingsFragment;
import com.renlenix.fragments.SettingsFragment;
import com.renlenix.fragments.dialog.ActivateTBDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SettingsActivity extends RenlenixFragmentActivity implements ISettingsSectionListener, ActivateTBDialogFragment.OnActivateTBDialogButtonClickListener {

	/**
	 * Looked up by tag first so that recreation reuses the existing fragment instead of adding a
	 * second one.
	 */
	private SettingsFragment m_settingsFragment;
	/**
	 * The bottom element is the root page; the size check in onBackPressed keeps it from being
	 * popped.
	 */
	private Stack<Class<? extends SherlockFragment>> m_settingsStack;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		m_settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settingsFragment");
		if(m_settingsFragment == null) {
			m_settingsFragment = new SettingsFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, m_settingsFragment, "settingsFragment").commit();
		}
		// Forces the queued add to run now rather than later, so the fragment is attached before
		// setContentPage is called below.
		getSupportFragmentManager().executePendingTransactions();

		m_settingsStack = new Stack<Class<? extends SherlockFragment>>();
		if(savedInstanceState != null) {
			ArrayList<String> classNames = savedInstanceState.getStringArrayList("settingsStack");
			// A saved name that no longer resolves to a class aborts creation with a
			// RuntimeException rather than leaving a partial stack.
			for(String element : classNames) {
				try {
					m_settingsStack.push((Class<? extends SherlockFragment>)Class.forName(element));
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("Error reconstructing the settings stack", e);
				}
			}
		}
		else {
			// On a fresh start the main settings page becomes the root of the stack.
			m_settingsStack.push(MainSettingsFragment.class);
		}

		// Use the current element of the stack
		m_settingsFragment.setContentPage(m_settingsStack.peek());

		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Ensure we have the up key below the icon
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true); //show the small icon
		actionBar.setDisplayHomeAsUpEnabled(true); //show the < icon
	}

	@Override
	protected boolean showSpinnerInActionBar() {
		return false;
	}

	@Override
	public void sectionChanged(
			Class<? extends SherlockFragment> newSection) {
		// Pushed before the page changes, so the stack top and the displayed page stay in step.
		m_settingsStack.push(newSection);
		m_settingsFragment.setContentPage(newSection, true);
	}

	@Override
	public void onBackPressed() {
		// With two or more pages the top is popped and the page beneath is shown, so [Main, A]
		// becomes [Main]. With only the root left, the activity's normal back handling runs.
		if(m_settingsStack.size() > 1) {
			m_settingsStack.pop(); // Remove the current top
			m_settingsFragment.setContentPage(m_settingsStack.peek(), true);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ArrayList<String> classNames = new ArrayList<String>();
		for(Class<?> element : m_settingsStack) {
			// A Stack iterates from bottom to top, so pushing the saved names back in order in
			// onCreateInternal restores the same stack.
			classNames.add(element.getCanonicalName());
		}
		outState.putStringArrayList("settingsStack", classNames);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Notifications are ignored by this activity.
	 */
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType eType, int iEventType,	List<String> lstParameters) {
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean bRet = true;

		switch(item.getItemId())
		{
		case android.R.id.home:
			// Up in the action bar acts exactly like back, stepping out by one settings page.
			onBackPressed();
			break;

		default:
			bRet = super.onMenuItemSelected(featureId, item);
		}

		return bRet;
	}

	@Override
	public void onActivateTBDialogButtonClick(int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// User wants to invite friends via email

			// Create the intent
			Intent intent = new Intent("com.renlenix.actions.ACTION_ACTIVATE_PROMO");
			// The explicit class targets InviteFriendsActivity directly, and the two extras below
			// pass the email target and the minimum number of recipients.
			intent.setClass(this, InviteFriendsActivity.class);
			intent.putExtra("com.renlenix.spotbroslib.INVITE_BY_EMAIL_TARGET", 1);
			intent.putExtra("com.renlenix.spotbroslib.INVITE_MIN_RECIPIENTS", 10);

			startActivity(intent);
			break;


		case DialogInterface.BUTTON_NEGATIVE:
			// User doesn't want to invite friends via email
			break;
		}
	}
}
