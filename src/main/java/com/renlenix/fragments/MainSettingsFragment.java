/*
 * Builds the top-level settings screen. Each row is tied to one value in the process-wide settings
 * object, and the rows with "Dummy" or "Section" types open other screens. The view is built once
 * in onCreateViewInternal. onResume then copies the current settings into the rows with the
 * write-back flag cleared, registers for settings-change callbacks and state-machine
 * notifications, and asks for the online status. Settings-change and notification callbacks are
 * posted to m_handler before they touch views. A retained EventManagerFragment, added in onCreate,
 * takes profile responses, stores the promo status and passes it on to the host activity.
 */
package com.renlenix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.UserProfileSearchDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.fragments.dialog.ActivateTBDialogFragment;
import com.renlenix.interfaces.PromoStatus;
import com.renlenix.spotbroslib.AboutActivity;
import com.renlenix.spotbroslib.ChangeBackgroundActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.MyChatsOrganizationActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.AsyncServiceRequestObserver;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.views.preferences.CheckBoxPreference;
import com.renlenix.views.preferences.DummyPreference;
import com.renlenix.views.preferences.ListPreference;
import com.renlenix.views.preferences.Preference;
import com.renlenix.views.preferences.SectionPreference;

import java.util.List;
import java.util.TreeMap;

/**
 * Main settings fragment for showing main sections of settings
 */
public class MainSettingsFragment extends RenlenixFragment implements ProcessSettings.IProcessSettingsListener, PromoStatus {
    /**
     * Request code for startActivityForResult; onActivityResult matches only this value and
     * ignores every other code.
     */
    private static final int MYCHATS_ORGANIZATION_REQUEST = 1;
    /**
     * Tag used to find the retained EventManagerFragment again, so a recreated activity reuses the
     * existing instance instead of adding a second one.
     */
    private static final String TAG_EVENT_MANAGER_FRAGMENT = "eventMngr";

	// location
	private CheckBoxPreference m_locationEnabledPreference;
	// share renlenix
	private DummyPreference m_inviteFriendsDummyPreference;	
	// privacy
	private ListPreference m_shareContactsPreference;
	// alerts
	private SectionPreference m_notificationsPreference;
	private CheckBoxPreference m_muteRenlenixPreference;
	private CheckBoxPreference m_showTextOnNotificationPreference;
	private ListPreference m_alertsVibrationPreference;
	// interface
	private CheckBoxPreference m_draggableSpacePreference;
	private CheckBoxPreference m_landscapeModePreference;
	private CheckBoxPreference m_previewChatMessageAttachmentsPreference;
    private ListPreference m_fontSizePreference;
    private DummyPreference m_changeChatBackgroundPreference;
    private DummyPreference m_myChatsOrganizationPreference;
	// misc
	private CheckBoxPreference m_enterSendCheckBoxPreference;
	private ListPreference m_recordingVideoQualityPreference;
	// state of service
	private DummyPreference m_stateOfServicePreference;
	private DummyPreference m_aboutPreferece;
	// promo
    private DummyPreference m_activationCodePreference;
    /**
     * These three promo fields are kept as plain Views so the show/hide helpers can treat them
     * alike; m_activationCodePreferenceLayout is the same object as m_activationCodePreference.
     */
    private View m_activationCodePreferenceLayout;
    private View m_activateYourTBPreferenceLayout;
    private View m_promoEnabledPreferenceLayout;
    // account settings
	private SectionPreference m_accountSettingsPreference;

    /**
     * Stays null if onCreate runs while getActivity() is null.
     */
    private EventManagerFragment m_eventMngrFrag;
	
	/**
	 * Handler with no looper argument, so it binds to the looper of the thread that constructs the
	 * fragment; settingsChanged and ProcessNotification post through it before they touch views.
	 */
	private Handler m_handler = new Handler();
	
	/**
	 * Every value listener checks this flag before it writes to settings and calls uploadSettings.
	 * It is cleared only while refresh copies stored values into the rows, so values that came
	 * from settings are not written back and uploaded again.
	 */
	private boolean m_bUpdateSettingsOnValueChanged = true;
		
	/**
	 * Copies eleven stored settings into their rows. Callers must clear
	 * m_bUpdateSettingsOnValueChanged first, and every preference field must already be set, so
	 * this only works after onCreateViewInternal.
	 */
	private void refresh() {
		m_locationEnabledPreference.setValue(getActivityBase().getSettings().isLocationEnabled());
		m_shareContactsPreference.setValue(getActivityBase().getSettings().getContactListPrivacy());
		m_muteRenlenixPreference.setValue(getActivityBase().getSettings().getRenlenixMuted());
		m_showTextOnNotificationPreference.setValue(getActivityBase().getSettings().getRemoveTextOnNotifications());
		m_alertsVibrationPreference.setValue(getActivityBase().getSettings().getVibrateGeneral());
		m_draggableSpacePreference.setValue(getActivityBase().getSettings().getDraggableSpace());
		m_landscapeModePreference.setValue(getActivityBase().getSettings().getAllowLandscapeMode());
		m_fontSizePreference.setValue(getActivityBase().getSettings().getTextSize());
		m_enterSendCheckBoxPreference.setValue(getActivityBase().getSettings().getChatEnterSend());
		m_recordingVideoQualityPreference.setValue(getActivityBase().getSettings().getRecordingVideoQuality());
		m_previewChatMessageAttachmentsPreference.setValue(getActivityBase().getSettings().getPreviewChatMessageAttachments());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The section listeners below cast getActivity() to ISettingsSectionListener. Checking
		// here makes a wrong host fail at attach time instead of at the first tap.
		if(!(activity instanceof ISettingsSectionListener))
			throw new IllegalArgumentException("Activity must implement " + ISettingsSectionListener.class.getCanonicalName());
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hosts that are not a SherlockFragmentActivity make the cast throw; the exception is
		// swallowed and the action bar is left as it is.
		try {
			final ActionBar actionBar = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
			actionBar.removeAllTabs();
			actionBar.setCustomView(null);
			actionBar.setTitle(R.string.settings);
			actionBar.setHomeButtonEnabled(true);
		} catch (final ClassCastException e) {
		}

        if(getActivity() != null) {
            // EventManagerFragment retains its instance, so after a configuration change the
            // lookup finds the old one and only a first creation adds a new one.
            m_eventMngrFrag = (EventManagerFragment)getFragmentManager().findFragmentByTag(TAG_EVENT_MANAGER_FRAGMENT);
            if(m_eventMngrFrag == null) {
                m_eventMngrFrag = new EventManagerFragment();
                getFragmentManager().beginTransaction().add(m_eventMngrFrag, TAG_EVENT_MANAGER_FRAGMENT).commit();
            }
        }
	}
	
	/**
	 * Inflates the layout and then wires each section in screen order: account, location, sharing,
	 * privacy, alerts, interface, misc, state of service. Each row field is assigned here, and
	 * refresh and the refresh helpers depend on that having happened.
	 */
	@Override
	protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View result = inflater.inflate(R.layout.main_settings_fragment, container, false);
		
		FontUtils.setRobotoFont(result);
				
		final TextView accountSettingsSectionTitle = (TextView)result.findViewById(R.id.accountSettingsPreferenceTitle)
				.findViewById(R.id.titleTextView);
		accountSettingsSectionTitle.setText(R.string.account_settings_title);
		
		// Section title rows share one layout, so each title TextView is found under its row's id
		// through the shared titleTextView id.
		m_accountSettingsPreference = (SectionPreference)result.findViewById(R.id.accountEmailListPreference);
		m_activateYourTBPreferenceLayout = result.findViewById(R.id.activateYourTBDummyPreference);
		m_activationCodePreference = (DummyPreference)result.findViewById(R.id.activationCodeDummyPreference);
		m_activationCodePreferenceLayout = m_activationCodePreference;
		m_promoEnabledPreferenceLayout = result.findViewById(R.id.promoEnabledDummyPreference);

        // Runs right after m_accountSettingsPreference and the promo rows are found. It must stay below
        // those lookups or the null checks make it do nothing.
        refreshAccountSettingsPreference();
        // Uses m_activityBase directly and assumes it is set by the time the view is created.
        refreshPromoSettingsPreference();

		// Tapping a section row asks the host, through the interface checked in onAttach, to
		// switch to the fragment class it names.
		m_accountSettingsPreference.setSectionListener(new SectionPreference.ISectionListener() {
			
			@Override
			public void sectionClicked() {
				((ISettingsSectionListener)getActivity()).sectionChanged(AccountSettingsFragment.class);
			}
		});		

		// location title
		final TextView locationSectionTitle = (TextView)result.findViewById(R.id.locationPreferenceTitle)
				.findViewById(R.id.titleTextView);
		locationSectionTitle.setText(R.string.cap_location);
		// location ------------------------------------------------------------------------------------------------------
		m_locationEnabledPreference = (CheckBoxPreference)result.findViewById(R.id.enableLocationCheckBoxPreference);		
		
		// Boolean listener pattern used by most rows: when the flag is set, store the new value
		// and upload all settings; return true so the row accepts the change.
		m_locationEnabledPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setLocationEnabled(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
								
                // This summary update sits outside the flag check, so it runs on every call of the
                // listener, including any made while refresh is copying values in.
                if(newValue)
                	m_locationEnabledPreference.setSummary(getString(R.string.location_enabled));
                else
                	m_locationEnabledPreference.setSummary(getString(R.string.location_disabled));
				
				return true;
			}
		});
		
		// share renlenix title
		final TextView shareRenlenixSectionTitle = (TextView)result.findViewById(R.id.shareRenlenixPreferenceTitle)
				.findViewById(R.id.titleTextView);
		shareRenlenixSectionTitle.setText(getString(R.string.cap_share_renlenix, getString(R.string.app_name)));
		// share renlenix -------------------------------------------------------------------------------------------------
		m_inviteFriendsDummyPreference = (DummyPreference)result.findViewById(R.id.inviteYourFriendsDummyPreference);
		
		// Action-only rows return false from valueChanged and do their work in preferenceClicked.
		m_inviteFriendsDummyPreference.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
			
			@Override
			public boolean valueChanged(String newValue) {
				return false;
			}
			
			@Override
			public void preferenceClicked() {				
				// Analytics event tagged with the screen the invite came from.
				final TreeMap<String, String> params = new TreeMap<String, String>();
		    	params.put("Origin", "Settings");
		    	Flurry.logEvent("InteractionInviteUsers", params);
		    	
		    	Intent i = new Intent(Intent.ACTION_SEND);
		        i.setType("text/plain");
		        // Fills the invite text with the user's name, app name, a gendered phrase and the
		        // store link. Gender "F" selects the girl text; any other value selects the boy
		        // text.
		        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_text_to_invite,
		        		RenleNixDataBaseApi.OwnFullName,
		        		getString(R.string.app_name),
		        		RenleNixDataBaseApi.OwnGender.equals("F") ?
		        			getString(R.string.text_pro_girl) : getString(R.string.text_pro_boy), 
		        		getString(R.string.play_short_url)));

		        // A chooser lets the user pick any app that handles ACTION_SEND for text/plain.
		        startActivity(Intent.createChooser(i, getString(R.string.text_choose_program)));
			}
		});
		
		((DummyPreference)m_activateYourTBPreferenceLayout).setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
			
			@Override
			public boolean valueChanged(String newValue) {
				return false;
			}
			
			@Override
			public void preferenceClicked() {
				// Opens the activation dialog from the promo entry row, which
				// refreshPromoSettingsPreference shows only when no activation code is stored.
				new ActivateTBDialogFragment().show(getFragmentManager(), "activateTBDialog");
			}
		});
		
		// privacy title
		final TextView privacySectionTitle = (TextView)result.findViewById(R.id.privacyPreferenceTitle)
				.findViewById(R.id.titleTextView);
		privacySectionTitle.setText(R.string.cap_privacy);
		
		// privacy ------------------------------------------------------------------------------------------
		m_shareContactsPreference = ((ListPreference)result.findViewById(R.id.shareContactsListPreference));
		
		
		// String-valued list rows follow the same flag-gated store-and-upload pattern as the check
		// boxes.
		m_shareContactsPreference.setPreferenceListener(new Preference.IPreferenceListener<String>() {
			
			@Override
			public boolean valueChanged(String newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setContactListPrivacy(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
				
				return true;
			}
		});
		
		// alerts title
		final TextView alertsSectionTitle = (TextView)result.findViewById(R.id.alertsPreferenceTitle)
				.findViewById(R.id.titleTextView);
		alertsSectionTitle.setText(R.string.cap_alerts);
		
		// notifications title
		m_notificationsPreference = (SectionPreference)result.findViewById(R.id.notificationsSectionPreference);
		
		m_notificationsPreference.setSectionListener(new SectionPreference.ISectionListener() {
			
			@Override
			public void sectionClicked() {
				((ISettingsSectionListener)getActivity()).sectionChanged(NotificationsSettingsFragment.class);
			}
		});
		
		// mute renlenix
		m_muteRenlenixPreference = (CheckBoxPreference)result.findViewById(R.id.muteRenlenixCheckBoxPreference);
		m_muteRenlenixPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setRenlenixMuted(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
								
				return true;
			}
		});
		
		// show text on notification
		m_showTextOnNotificationPreference = (CheckBoxPreference)result.findViewById(R.id.showTextOnNotificationPreference);
		m_showTextOnNotificationPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setRemoveTextOnNotifications(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
								
				return true;
			}
		});
		
		// alerts vibration
		m_alertsVibrationPreference = (ListPreference)result.findViewById(R.id.vibrationListPreference);
		m_alertsVibrationPreference.setPreferenceListener(new Preference.IPreferenceListener<String>() {		
			
			@Override
			public boolean valueChanged(String newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setVibrateGeneral(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
								
				return true;
			}
		});
		
		// interface title
		final TextView interfaceSectionTitle = (TextView)result.findViewById(R.id.interfacePreferenceTitle)
				.findViewById(R.id.titleTextView);
		interfaceSectionTitle.setText(R.string.cap_interface);
		
		// interface ------------------------------------------------------------------------------------------------------
		m_draggableSpacePreference = (CheckBoxPreference)result.findViewById(R.id.draggableSpaceCheckBoxPreference);
		m_draggableSpacePreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setDraggableSpace(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
								
				return true;
			}
		});
	
		m_landscapeModePreference = (CheckBoxPreference)result.findViewById(R.id.landscapeModeCheckBoxPreference);
		m_landscapeModePreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setAllowLandscapeMode(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
									
				return true;
			}
		});

		m_previewChatMessageAttachmentsPreference = (CheckBoxPreference)result.findViewById(R.id.previewChatMessageAttachmentsCheckBoxPreference);
		m_previewChatMessageAttachmentsPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setPreviewChatMessageAttachments(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
									
				return true;
			}
		});

		m_fontSizePreference = (ListPreference)result.findViewById(R.id.fontSizeListPreference);
        // Confirmation mode with a restart warning as the list title, because a confirmed change
        // relaunches the app.
        m_fontSizePreference.setListTitle(getString(R.string.change_setting_confirm_restart, getString(R.string.app_name)));
        m_fontSizePreference.enableConfirmationMode(true);
		m_fontSizePreference.setPreferenceListener(new Preference.IPreferenceListener<String>() {
			
			@Override
			public boolean valueChanged(String newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setTextSize(newValue);
					getActivityBase().getSettings().uploadSettings();
					
					// Relaunches the main activity in a new task once the new text size is stored.
					// This also sits inside the flag check, so refresh never triggers a restart.
					final Intent i = new Intent(getActivity(), MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);									
				}
						
				return true;
			}
		});

        m_changeChatBackgroundPreference = (DummyPreference)result.findViewById(R.id.changeChatBackgroundPreference);
        m_changeChatBackgroundPreference.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
            @Override
            public boolean valueChanged(String newValue) {
                return false;
            }

            @Override
            public void preferenceClicked() {
                final Intent i = new Intent(getActivity(), ChangeBackgroundActivity.class);
                startActivity(i);
            }
        });

        // My Chats organization preference >>
        m_myChatsOrganizationPreference = (DummyPreference)result.findViewById(R.id.myChatsOrganizationPreference);
        // In enterprise mode the row is hidden and no listener is attached; the same check runs
        // twice so the row's visibility and its listener agree.
        m_myChatsOrganizationPreference.setVisibility(Properties.isEnterpriseBehaviour() ? View.GONE : View.VISIBLE);
        if(!Properties.isEnterpriseBehaviour()) {
            m_myChatsOrganizationPreference.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
                @Override
                public boolean valueChanged(String go) {
                    return false;
                }

                @Override
                public void preferenceClicked() {
                    final Intent intent =
                            new Intent(getActivity(), MyChatsOrganizationActivity.class);
                    // Uses startActivityForResult so onActivityResult can check whether the
                    // organization was changed and restart.
                    startActivityForResult(intent, MYCHATS_ORGANIZATION_REQUEST);
                }
            });
        }
        // << My Chats organization preference

		// misc title
		final TextView miscellaneousSectionTitle = (TextView)result.findViewById(R.id.miscellaneoussPreferenceTitle)
				.findViewById(R.id.titleTextView);
		miscellaneousSectionTitle.setText(R.string.cap_miscellaneous_settings);
		
		// misc ---------------------------------------------------------------------------------------------------
		m_enterSendCheckBoxPreference = (CheckBoxPreference)result.findViewById(R.id.enterSendCheckBoxPreference);
		m_enterSendCheckBoxPreference.setPreferenceListener(new Preference.IPreferenceListener<Boolean>() {
			
			@Override
			public boolean valueChanged(Boolean newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setChatEnterSend(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
									
				return true;
			}
		});
		
		m_recordingVideoQualityPreference = (ListPreference)result.findViewById(R.id.recordingVideoQualityListPreference);
		m_recordingVideoQualityPreference.setPreferenceListener(new Preference.IPreferenceListener<String>() {		
			
			@Override
			public boolean valueChanged(String newValue) {
				if(m_bUpdateSettingsOnValueChanged) {
					getActivityBase().getSettings().setRecordingVideoQuality(newValue);
					getActivityBase().getSettings().uploadSettings();
				}
								
				return true;
			}
		});

        // state of service title
		final TextView stateOfServiceSectionTitle = (TextView)result.findViewById(R.id.stateOfServiceSectionPreferenceTitle)
				.findViewById(R.id.titleTextView);
		stateOfServiceSectionTitle.setText(R.string.cap_state_of_service);
		
		// state of service -----------------------------------------------------------------------------
		m_stateOfServicePreference = (DummyPreference)result.findViewById(R.id.stateOfServiceDummyPreference);
		
		m_aboutPreferece = (DummyPreference)result.findViewById(R.id.aboutDummyPreference);
		
		m_aboutPreferece.setDummyPreferenceListener(new DummyPreference.IDummyPreferenceListener() {
			
			@Override
			public boolean valueChanged(String go) {
				return false;
			}
			
			@Override
			public void preferenceClicked() {
				final Intent intent = new Intent(getActivity(), AboutActivity.class);
	            startActivity(intent);
			}
		});

        // Runs last, after every row field is set, because the restrictions read the location and
        // invite fields.
        if(Properties.isEnterpriseBehaviour()) {
            applyEnterpriseRestrictions(result);
        }

		return result;
	}

    /**
     * Hides the location and share sections by hiding each title and the parent of its row. The
     * cast needs each row's parent to be a TableLayout, or it throws ClassCastException.
     */
    private void applyEnterpriseRestrictions(final View mainView) {
        // Hide location preferences
        mainView.findViewById(R.id.locationPreferenceTitle).setVisibility(View.GONE);
        ((TableLayout)m_locationEnabledPreference.getParent()).setVisibility(View.GONE);

        // Hide share renlenix preferences
        mainView.findViewById(R.id.shareRenlenixPreferenceTitle).setVisibility(View.GONE);
        ((TableLayout)m_inviteFriendsDummyPreference.getParent()).setVisibility(View.GONE);
    }

	@Override
	public void onStart() {
		super.onStart();

		// Turns off the up arrow every time the fragment becomes visible; home taps are still
		// handled in onOptionsItemSelected.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
			
	@Override
	public void onPause() {
		super.onPause();			

		BugSenseHandler.addCrashExtraData("onPause", "called");
		
		// Paired with addProcessSettingsListener in onResume, so settingsChanged only arrives
		// while the fragment is resumed.
		getActivityBase().getSettings().removeProcessSettingsListener(this);
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the My Chats organization request is handled; every other request code falls
        // through to default and does nothing.
        switch(requestCode) {
            case MYCHATS_ORGANIZATION_REQUEST:
                final ProcessSettings settings = ActivityBase.getInstance().getSettings();
                // A restart happens only if the organization screen set this flag; otherwise
                // returning from it changes nothing here.
                if(settings.isMyChatsOrganizationManuallyChanged()) {
                    // The flag is cleared before the restart so a later result does not trigger a
                    // second restart.
                    settings.setMyChatsOrganizationManuallyChanged(false/*clear flag*/);
                    // Finishes the current activity, then starts a fresh main activity in a new
                    // task.
                    getActivity().finish();
                    // restart the main activity so the new organization is applied
                    final Intent restartAppIntent = new Intent(getActivity(), MainActivity.class);
                    restartAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(restartAppIntent);
                }
                break;
            default: break;
        }
    }

    /**
     * Removes this fragment as notification observer and passes null to GetOnlineStatus so no
     * pending status reply is aimed at this fragment. Crash extra data is cleared after
     * super.onDestroy.
     */
    @Override
	public void onDestroy() {		
		BugSenseHandler.addCrashExtraData("onDestroy", "called");
        // Undoes the registration made in onResume.
        ActivityBase.getInstance().getStateMachine().setCurrentNotificationObserver(null);
		getActivityBase().getStateMachine().GetOnlineStatus(null);
	    super.onDestroy();
	    BugSenseHandler.clearCrashExtraData();
	}
	
	/**
	 * Runs on each return to the screen, so values changed elsewhere in the app appear without
	 * rebuilding the view.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// From here on ProcessNotification receives state-machine notifications until onDestroy
		// clears the observer.
		ActivityBase.getInstance().getStateMachine().setCurrentNotificationObserver(this);
		
		BugSenseHandler.addCrashExtraData("onResume", "called");
		
		// Clearing the flag around refresh stops copied values from being stored and uploaded as
		// if the user had changed them.
		m_bUpdateSettingsOnValueChanged = false;
		refresh();
		m_bUpdateSettingsOnValueChanged = true;

		// Registered after refresh, so a settings change cannot post a second refresh while the
		// first is still copying values.
		getActivityBase().getSettings().addProcessSettingsListener(this);
		
		// Shows a connecting title in the checking color until ConnectivityStatusObserver or a
		// notification replaces it.
		m_stateOfServicePreference.setTitle(getString(R.string.msg_connecting));
		m_stateOfServicePreference.setTitleColor(R.color.sb_status_checking_connection);
		// ask for the current online status; the observer updates the state of service entry
		ConnectivityStatusObserver observer = new ConnectivityStatusObserver();
		Log.d("MainSettingsFragment", "[GetOnlineStatus] observer: " + observer);
		// A new observer is created on each resume, and its reply updates the state-of-service
		// row.
		getActivityBase().getStateMachine().GetOnlineStatus(observer);
		
		// Email, validation color and promo rows can change while the screen is hidden, so they
		// are re-read on each resume.
		refreshAccountSettingsPreference();
        refreshPromoSettingsPreference();
	}
	
	/**
	 * Receives the online status reply from the state machine. It is an inner class, so it updates
	 * this fragment's state-of-service row.
	 */
	private class ConnectivityStatusObserver implements AsyncServiceRequestObserver {
	    
	    @Override
	    public void ProcessOnlineStatusResult(final int onlineStatus) {
	        Log.d("debug.MainSettingsFragment.GetOnlineStatus",
	                "status responsed, onlineStatus: " + onlineStatus);
	        // The reply may arrive after the fragment is detached, when getString would fail, so
	        // it is dropped unless the fragment is added.
	        if(isAdded()) {
	            // Status 1 shows the connecting title, 2 online and 3 offline, each with its own
	            // color. Any other value leaves the row as it was, so after onResume it would stay
	            // on the checking color.
	            switch(onlineStatus) {
	                case 1:
	                    m_stateOfServicePreference.setTitle(getString(R.string.msg_connecting));
	                    m_stateOfServicePreference.setTitleColor(R.color.sb_status_connecting);
	                    break;
	                case 2:
	                    m_stateOfServicePreference.setTitle(getString(R.string.online));
	                    m_stateOfServicePreference.setTitleColor(R.color.sb_status_connected);
	                    break;
	                case 3:
	                    m_stateOfServicePreference.setTitle(getString(R.string.offline));
	                    m_stateOfServicePreference.setTitleColor(R.color.sb_status_disconnected);
	                    break;
	            }
	        }
	    }
	}
		
	/**
	 * Called through the listener registered in onResume. The work is posted through m_handler so
	 * the rows are updated on the handler's thread, not the caller's.
	 */
	@Override
	public void settingsChanged(ProcessSettings processSettings) {
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The post may run after the fragment is detached; without an activity
				// getActivityBase and the rows cannot be used, so the refresh is skipped.
				if(getActivity() != null) {
					m_bUpdateSettingsOnValueChanged = false;
					refresh();
					m_bUpdateSettingsOnValueChanged = true;
				}
			}
		});		
	}

	/**
	 * Home taps are passed to the host's navigation listener as item 0. Other items go straight to
	 * super, and super's result is returned in both cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// A host that does not implement INavigationFragmentListener throws
	    	// ClassCastException, which is swallowed so the tap is simply ignored.
	    	try {
	    		((NavigationFragment.INavigationFragmentListener)getActivity()).onNavigationItemSelected(0);
	    	} catch (ClassCastException e) {	    		
	    	} 
	
	    	break;
	    }
	
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles state-machine notifications registered in onResume. It posts to m_handler and does
	 * nothing if the fragment has no activity when the post runs.
	 */
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {

		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.d("debug.MainSettingsFragment.GetOnlineStatus",
						"ProcessNotification - notificationType: " + notificationType);
				final Activity activity = getActivity();
				if(activity != null) {
					switch(notificationType) {
						// The four login failure cases share one block: finish this activity and
						// bring the main activity back with a flag asking it to show login.
						case CredentialsFailed:
						case DomainNotWhitelisted:
				    	case InvalidActivationCode:
				    	case AccountDisabled: {
                            activity.finish();
				    		final Intent intent = new Intent(activity, MainActivity.class);					    		
				    		// CLEAR_TOP and SINGLE_TOP bring back the existing main activity
				    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    		// The reason passed on is derived from the notification type by
				    		// MainActivity, so the main activity can show why login is needed.
				    		intent.putExtra("showLoginActivity", true);
				    		intent.putExtra("showLoginActivityReason", MainActivity.getShowLoginReason(notificationType));
				    		startActivity(intent);
				    		break;
				    	}					    		
				    case Online:
						m_stateOfServicePreference.setTitle(getString(R.string.online));
						m_stateOfServicePreference.setTitleColor(R.color.sb_status_connected);					    	
				    	break;
				    case Connecting:
				    	m_stateOfServicePreference.setTitle(getString(R.string.msg_connecting));
				    	m_stateOfServicePreference.setTitleColor(R.color.sb_status_connecting);
				    	break;
				    case Offline:
						// Offline does not set the row directly; it asks for the status again, and
						// the observer's reply sets the title.
						getActivityBase().getStateMachine().GetOnlineStatus(new ConnectivityStatusObserver());
				    	break;
				    // Email validation changes only the account row's summary color, so only that
				    // row is refreshed.
				    case ValidatedEmail:
				    	refreshAccountSettingsPreference();
						break;
                    default:
                        break;
					}
				}
			}
		});				
	}
	
	/**
	 * Public and null-tolerant: a ValidatedEmail notification can reach it before
	 * onCreateViewInternal has set m_accountSettingsPreference, and then it does nothing.
	 */
	public void refreshAccountSettingsPreference() {
		if(m_accountSettingsPreference != null) {
			m_accountSettingsPreference.setSummary(getActivityBase().getSettings().getUserAccountEmail());

			// The summary color shows whether the database reports the email as validated.
			m_accountSettingsPreference.setSummaryColor(
					getActivityBase().getDataBase().getValidatedEmail() ? R.color.sb_email_validated : R.color.sb_email_not_validated);
		}
	}

    /**
     * Chooses which of the three promo rows to show. Enterprise mode returns at once and leaves
     * them as the layout declares; each call sets all three rows, so repeated calls are harmless.
     */
    public void refreshPromoSettingsPreference() {
        if(!Properties.isEnterpriseBehaviour()) {
            // Activated: both activation rows are hidden and only the enabled-status row is shown.
            if(m_activityBase.getDataBase().isPromoActivated()) {
                // The app is already activated
                // [ ] Remove Activation Code entry
                hideView(m_activateYourTBPreferenceLayout);
                // [ ] Remove Activation Code setting
                hideView(m_activationCodePreferenceLayout);
                // [x] Show current TB status (Enabled)
                showView(m_promoEnabledPreferenceLayout);
            } else {
                // The app is not activated
                // Show the Activation Code entry if there is no code yet,
                // otherwise show the Activation Code setting with its value
                ProcessSettings settings = ActivityBase.getInstance().getSettings();
                final String activationCode = settings.getPromoActivationCode();
                // Example: with no stored code (empty or null), the activation entry shows and the
                // code row hides; with code "ABC123" the entry hides and the code row shows,
                // titled with "ABC123".
                final boolean hasActivationCode = !TextUtils.isEmpty(activationCode);
                setViewVisible(m_activateYourTBPreferenceLayout, !hasActivationCode);
                setViewVisible(m_activationCodePreferenceLayout, hasActivationCode);
                if(m_activationCodePreference != null) {
                    // The title is set even when the code row is hidden; the empty code then only
                    // fills a row the user cannot see.
                    m_activationCodePreference.setTitle(
                            getString(R.string.setting_activation_code_title, activationCode));
                }
                // Not activated, so the enabled-status row is always hidden here.
                hideView(m_promoEnabledPreferenceLayout);
            }
        }
    }

    private void showView(final View v) { setViewVisible(v, true); }
    private void hideView(final View v) { setViewVisible(v, false); }
    /**
     * Null views are skipped, so refreshPromoSettingsPreference can run before the rows are found.
     * Hidden views use GONE, so they take no space in the layout.
     */
    private void setViewVisible(final View v, final boolean visible) {
        if(v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fragment without a view that outlives activity recreation through setRetainInstance. It
     * reacts to profile responses by storing the promo status in the database and passing it to
     * the host if the host implements OnPromoStatusChangedListener.
     */
    public static class EventManagerFragment extends RenlenixFragment
            implements CApiEventResponseObserver {
        public interface OnPromoStatusChangedListener extends PromoStatus {
            void onPromoStatusChanged(final int promoStatus);
        }

        /**
         * Set only in onAttach, when the host implements the interface; otherwise it keeps
         * whatever value it had before.
         */
        private OnPromoStatusChangedListener m_onPromoStatusChangedListener;
        /**
         * Retaining the instance is what lets MainSettingsFragment.onCreate find it again by tag
         * after recreation.
         */
        public EventManagerFragment() { setRetainInstance(true); }

        @Override
        public void onAttach(final Activity activity) {
            super.onAttach(activity);

            // The listener is optional: hosts without the interface get no callback, but the promo
            // status is still written to the database.
            if(activity instanceof OnPromoStatusChangedListener) {
                m_onPromoStatusChangedListener = (OnPromoStatusChangedListener)activity;
            }
        }

        @Override
        public void ProcessResponseEvent(CApiEvent apiEvent) {
            // Only profile responses are handled; every other event type falls through the switch
            // with no effect.
            switch(apiEvent.GetEventType()) {
                // get profile response
                case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R: {
                    final CApiGetProfile_R profileResponseEvent = (CApiGetProfile_R) apiEvent;
                    final List<UserProfileSearchDataSt> userProfiles =
                            profileResponseEvent.GetUserProfileSearchDataList();
                    // A null or empty profile list changes nothing. Otherwise only the first
                    // profile is read.
                    if(userProfiles != null && userProfiles.size() > 0) {
                        final UserProfileSearchDataSt user = userProfiles.get(0);
                        // The promo flag is stored as an int: 1 when the profile has the promo
                        // activated, 0 otherwise.
                        final int promoStatus = user.hasActivatedTBPromo() ? 1 : 0;
                        m_activityBase.getDataBase().setPromoStatus(promoStatus);
                        // Called after the database write, so a listener reading the database sees
                        // the new value.
                        if(m_onPromoStatusChangedListener != null) {
                            m_onPromoStatusChangedListener.onPromoStatusChanged(promoStatus);
                        }
                    }
                }
            } // end of switch on ResponseEvent type
        } // void ProcessResponseEvent(CApiEvent apiEvent)

        @Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
        }

        @Override
        public void ProcessErrorNotification(NotificationsDefinitions.NotificationType notificationType, int eventType) {
        }

    } // public class EventManagerFragment
}
