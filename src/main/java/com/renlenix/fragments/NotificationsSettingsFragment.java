/*
 * Edits notification settings for contacts, groups and spots, each with an enabled checkbox and a
 * ringtone picker backed by the activity's ProcessSettings. Settings flow into the views through
 * refresh(), which runs on resume and whenever settings change elsewhere;
 * m_bUpdateSettingsOnValueChanged is false during refresh so the listeners do not write the values
 * back. User changes flow the other way: each listener stores the new value and calls
 * uploadSettings. The fragment registers for settings changes in onResume and unregisters in
 * onPause, where it also stops any ringtone preview.
 */
package com.renlenix.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renlenix.base.RenlenixFragment;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.views.preferences.CheckBoxPreference;
import com.renlenix.views.preferences.Preference;
import com.renlenix.views.preferences.RingtonePickerPreference;

public class NotificationsSettingsFragment extends RenlenixFragment implements ProcessSettings.IProcessSettingsListener
{
	private CheckBoxPreference m_contactsNotificationsEnabledPreference;
	private RingtonePickerPreference m_contactsNotificationsSoundPreference;
	private CheckBoxPreference m_groupsNotificationsEnabledPreference;
	private RingtonePickerPreference m_groupsNotificationsSoundPreference;
	private CheckBoxPreference m_spotsNotificationsEnabledPreference;
	private RingtonePickerPreference m_spotsNotificationsSoundPreference;
	
	/**
	 * False only while refresh() runs; every value-changed listener checks it before writing to
	 * settings or uploading.
	 */
	private boolean m_bUpdateSettingsOnValueChanged = true;
	
	private void refresh()
	{
		// Checkbox values are set before the summaries because setPreferenceSummaryByValue reads
		// getValue().
		m_contactsNotificationsEnabledPreference.setValue(getActivityBase().getSettings().getContactNotificationEnabled());
		m_spotsNotificationsEnabledPreference.setValue(getActivityBase().getSettings().getSpotNotificationEnabled());
		m_groupsNotificationsEnabledPreference.setValue(getActivityBase().getSettings().getGroupNotificationEnabled());
		
		setPreferenceSummaryByValue(m_contactsNotificationsEnabledPreference, R.string.sb_notifications_enabled, R.string.sb_notifications_disabled);
		setPreferenceSummaryByValue(m_spotsNotificationsEnabledPreference, R.string.sb_notifications_enabled, R.string.sb_notifications_disabled);
		setPreferenceSummaryByValue(m_groupsNotificationsEnabledPreference, R.string.sb_notifications_enabled, R.string.sb_notifications_disabled);
		
		// contacts notification sound
		Uri contactNotificationSoundUri = null;
		// A null stored sound string makes Uri.parse throw NullPointerException, which is caught
		// here so the picker receives a null Uri.
		try
		{
			contactNotificationSoundUri = Uri.parse(getActivityBase().getSettings().getContactNotificationSound());
		}
		catch(NullPointerException e){}
		
		m_contactsNotificationsSoundPreference.setValue(contactNotificationSoundUri);
		
		// spot notification sound
		Uri spotNotificationSoundUri = null;
		try
		{
			spotNotificationSoundUri = Uri.parse(getActivityBase().getSettings().getSpotNotificationSound());
		}
		catch(NullPointerException e){}
		
		m_spotsNotificationsSoundPreference.setValue(spotNotificationSoundUri);
		
		// group notification sound
		Uri groupNotificationSoundUri = null;
		try
		{
			groupNotificationSoundUri = Uri.parse(getActivityBase().getSettings().getGroupNotificationSound());
		}
		catch(NullPointerException e){}
		
		m_groupsNotificationsSoundPreference.setValue(groupNotificationSoundUri);
	}
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
	}
	
	@Override
	protected View onCreateViewInternal( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View result = inflater.inflate( R.layout.notifications_settings_fragment, container, false );
		
		((TextView)result.findViewById(R.id.contactsNotificationsPreferenceTitle).findViewById(R.id.titleTextView)).setText(R.string.cap_contacts_nofitications);
		
		// contacts notifications sound preference.
		m_contactsNotificationsSoundPreference = (RingtonePickerPreference)result.findViewById(R.id.contactsNotificationSoundRingtonePreference);
		m_contactsNotificationsSoundPreference.setPreferenceListener( new Preference.IPreferenceListener<Uri>( )
		{
			@Override
			public boolean valueChanged(Uri newValue)
			{
				if (m_bUpdateSettingsOnValueChanged)
				{
					// A null Uri is stored as a null string, which refresh turns back into a null
					// Uri.
					getActivityBase().getSettings().setContactNotificationSound(newValue == null ? null : newValue.toString());
					getActivityBase().getSettings().uploadSettings();
				}
				
				return (true);
			}
		});
		
		// contacts enabled preference.
		m_contactsNotificationsEnabledPreference = (CheckBoxPreference)result.findViewById(R.id.contactsNotificationEnabledCheckBoxPreference);
		m_contactsNotificationsEnabledPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>( )
		{
			@Override
			public boolean valueChanged(Boolean newValue)
			{
				if (m_bUpdateSettingsOnValueChanged)
				{
					getActivityBase().getSettings().setContactNotificationEnabled(newValue);
					getActivityBase().getSettings().uploadSettings();
					
					// The summary is updated only inside the guarded branch; during refresh,
					// setPreferenceSummaryByValue sets it from the checkbox value instead.
					setContactsNotificationsSummary(newValue ? getString(R.string.sb_notifications_enabled) : getString(R.string.sb_notifications_disabled));
				}
				
				return (true);
			}
		});
		
		
		// group
		((TextView)result.findViewById(R.id.groupNotificationsPreferenceTitle).findViewById(R.id.titleTextView)).setText(getString(R.string.cap_group_notifications, getString(R.string.group_chat_name_plural)));
		
		// groups notifications sound preference.
		m_groupsNotificationsSoundPreference = (RingtonePickerPreference)result.findViewById(R.id.groupNotificationSoundRingtonePreference);
		m_groupsNotificationsSoundPreference.setPreferenceListener( new Preference.IPreferenceListener<Uri>( )
		{
			@Override
			public boolean valueChanged(Uri newValue)
			{
				if (m_bUpdateSettingsOnValueChanged)
				{
					// Same conversion as for contacts: a null Uri is saved as a null string and
					// then uploaded.
					getActivityBase().getSettings().setGroupNotificationSound(newValue == null ? null : newValue.toString());
					getActivityBase().getSettings().uploadSettings();
				}
				
				return (true);
			}
		});
		
		// groups enabled preference.
		m_groupsNotificationsEnabledPreference = (CheckBoxPreference)result.findViewById(R.id.groupNotificationEnabledCheckBoxPreference);
		m_groupsNotificationsEnabledPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>( )
		{
			@Override
			public boolean valueChanged(Boolean newValue)
			{
				if (m_bUpdateSettingsOnValueChanged)
				{
					getActivityBase().getSettings().setGroupNotificationEnabled(newValue);
					getActivityBase().getSettings().uploadSettings();
					
					// Uses the same enabled and disabled strings as refresh, so both paths show
					// matching summaries.
					setGroupsNotificationsSummary(newValue ? getString(R.string.sb_notifications_enabled) : getString(R.string.sb_notifications_disabled));
				}
				
				return (true);
			}
		});
		
		// spots
		((TextView)result.findViewById(R.id.spotNotificationsPreferenceTitle).findViewById(R.id.titleTextView)).setText(getString(R.string.cap_spot_notifications, getString(R.string.group_chat_name)));
		
		// spots notifications sound preference.
		m_spotsNotificationsSoundPreference = (RingtonePickerPreference)result.findViewById(R.id.spotNotificationSoundRingtonePreference);
		m_spotsNotificationsSoundPreference.setPreferenceListener( new Preference.IPreferenceListener<Uri>( )
		{
			@Override
			public boolean valueChanged(Uri newValue)
			{
				if (m_bUpdateSettingsOnValueChanged)
				{
					// Spot sound changes are saved and uploaded even though enterprise behaviour
					// hides this picker.
					getActivityBase().getSettings().setSpotNotificationSound(newValue == null ? null : newValue.toString());
					getActivityBase().getSettings().uploadSettings();
				}
				
				return (true);
			}
		});
		
		// spots enabled preference.
		m_spotsNotificationsEnabledPreference = (CheckBoxPreference)result.findViewById(R.id.spotNotificationEnabledCheckBoxPreference);
		m_spotsNotificationsEnabledPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>( )
		{
			@Override
			public boolean valueChanged(Boolean newValue)
			{
				if (m_bUpdateSettingsOnValueChanged)
				{
					getActivityBase().getSettings().setSpotNotificationEnabled(newValue);
					getActivityBase().getSettings().uploadSettings();
					
					setSpotsNotificationsSummary(newValue ? getString(R.string.sb_notifications_enabled) : getString(R.string.sb_notifications_disabled));
				}
				
				return (true);
			}
		});
		
		// Hides the spot title and the TableLayout that contains the spot sound picker; the spot
		// listeners are still registered.
		if (Properties.isEnterpriseBehaviour( ))
		{
			// hide spot notification settings.
			result.findViewById(R.id.spotNotificationsPreferenceTitle).setVisibility(View.GONE);
			((TableLayout)m_spotsNotificationsSoundPreference.getParent( )).setVisibility(View.GONE);
		}
		
		return (result);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// stop any ringtones if running.
		m_contactsNotificationsSoundPreference.stopRingtone();
		m_spotsNotificationsSoundPreference.stopRingtone();
		m_groupsNotificationsSoundPreference.stopRingtone();
		
		// Pairs with the registration in onResume, so refreshes only arrive while the fragment is
		// resumed.
		getActivityBase().getSettings().removeProcessSettingsListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Switching the flag off around refresh() stops the values loaded from settings from being
		// uploaded straight back.
		m_bUpdateSettingsOnValueChanged = false;
		refresh();
		m_bUpdateSettingsOnValueChanged = true;
		
		getActivityBase().getSettings().addProcessSettingsListener(this);
	}
	
	@Override
	public void settingsChanged(ProcessSettings processSettings)
	{
		// refresh() touches views, so it is posted to the UI thread; the same flag guard as in
		// onResume applies.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_bUpdateSettingsOnValueChanged = false;
				refresh();
				m_bUpdateSettingsOnValueChanged = true;
			}
		});
	}
	
	private void setContactsNotificationsSummary(String summaryText)
	{
		// set the summary to the text view from the checkbox.
		m_contactsNotificationsEnabledPreference.setSummary(summaryText);
	}
	
	private void setGroupsNotificationsSummary(String summaryText)
	{
		// set the summary to the text view from the checkbox.
		m_groupsNotificationsEnabledPreference.setSummary(summaryText);
	}
	
	private void setSpotsNotificationsSummary(String summaryText)
	{
		// set the summary to the text view from the checkbox.
		m_spotsNotificationsEnabledPreference.setSummary(summaryText);
	}
	
	/**
	 * For example, a checked box gets the text of positiveStringResId and an unchecked box gets
	 * negativeStringResId.
	 */
	private void setPreferenceSummaryByValue(CheckBoxPreference checkBoxPreference, int positiveStringResId, int negativeStringResId)
	{
		checkBoxPreference.setSummary(checkBoxPreference.getValue() ? getString(positiveStringResId) : getString(negativeStringResId));
	}
}
