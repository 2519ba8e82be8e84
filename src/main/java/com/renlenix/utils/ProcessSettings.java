/*
 * Keeps the user's preferences in memory as volatile fields and converts them to and from three
 * JSON strings stored in the settings row: a general-settings object, a push-notification array
 * and a map of per-code mute states. Loading goes through setSettings, which parses each string on
 * its own, records for each general key and push type whether a value was found, then fills the
 * gaps with defaults; a section that fails to parse is reset as a whole. Every setter calls
 * fireSettingsChanged, but listeners hear nothing while m_bEnableNotifyListeners is false, which
 * holds during a bulk load and until the first setSettings finishes. uploadSettings goes the other
 * way: on the main thread it serializes the fields, writes them to the database and calls the
 * state machine.
 */
package com.renlenix.utils;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renlenix.base.ActivityBase;
import com.renlenix.base.Device;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.spotbroslib.property.Properties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessSettings
{
	/**
	 * Allowed values of the general vibration setting; setVibrateGeneral stores whatever string it
	 * is given without checking it against these.
	 */
	public static String VIBRATE_VALUE_BUT_ON_CHAT	= "vibrate_but_on_chat"; 
	public static String VIBRATE_VALUE_ALWAYS			= "vibrate_always";
	public static String VIBRATE_VALUE_NEVER			= "no_vibration";
	/**
	 * Used when the loaded general JSON has no VIBRATE_GENERAL_KEY entry or cannot be parsed.
	 */
	public static String VIBRATE_GENERAL_DEFAULT_VALUE = VIBRATE_VALUE_BUT_ON_CHAT;
    /**
     * JSON key under which m_vibrateGeneral is written by getGeneralSettings and read back by
     * loadGeneralSettings.
     */
    private static final String VIBRATE_GENERAL_KEY = "list_vibration";
    
    /**
     * Text flags used in two places: the onOff field of each push-notification entry, and the
     * per-code state in the mute map, where "0" means muted.
     */
    public final static String GS_NOTIFICATIONS_ENABLED         = "1";
    public final static String GS_NOTIFICATIONS_DISABLED        = "0";
    
    // Text Size
    private final static String TEXT_SIZE                 	 = "text_size";
    
    /**
     * Expected text sizes; setTextSize stores any string, so these are what callers should pass
     * rather than a checked range.
     */
    public final static String TEXT_SIZE_LARGE_VALUE           = "large";
    public final static String TEXT_SIZE_MEDIUM_VALUE          = "medium";
    public final static String TEXT_SIZE_SMALL_VALUE           = "small";
    
    /**
     * Medium is applied when the stored JSON lacks TEXT_SIZE.
     */
    public final static String TEXT_SIZE_DEFAULT_VALUE           = TEXT_SIZE_MEDIUM_VALUE;
    
    // Recording video quality
    public final static String RECORDING_VIDEO_QUALITY                = "recording_video_quality";
    
    /**
     * Expected video quality values; like text size, setRecordingVideoQuality does not validate
     * them.
     */
    public final static String RECORDING_VIDEO_QUALITY_LOW_VALUE      = "low";
	public final static String RECORDING_VIDEO_QUALITY_DEFAULT_VALUE  = "default";
	
	/**
	 * All three push kinds start enabled when their entry is absent from the stored push array.
	 */
	public final static boolean SPOT_NOTIFICATION_ENABLED_DEFAULT_VALUE    		 	= true;
	public final static boolean CONTACT_NOTIFICATION_ENABLED_DEFAULT_VALUE          = true;
	public final static boolean GROUP_NOTIFICATION_ENABLED_DEFAULT_VALUE            = true;
	/**
	 * Assigned in the static block below; Java runs these null initializers first, in textual
	 * order, and the block then overwrites them.
	 */
	public static String 		SPOT_NOTIFICATION_SOUND_DEFAULT_VALUE    		    = null;
	public static String 		CONTACT_NOTIFICATION_SOUND_DEFAULT_VALUE          	= null;
	public static String 		GROUP_NOTIFICATION_SOUND_DEFAULT_VALUE            	= null;
	
	// Default notification sounds come from the device's default notification ringtone
	static
	{
		String strDefaultSound = null;
		// Resolved once per class load, so every instance shares the same default sound string.
		Uri defaultNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Without a URI the three sound defaults stay null, and getPushNotificationSettings then
		// writes JSON null for the sound.
		if (defaultNotification != null)
			strDefaultSound = defaultNotification.toString();
		
		// One string is shared by spot, group and contact, so all three kinds start with the same
		// sound.
		SPOT_NOTIFICATION_SOUND_DEFAULT_VALUE = strDefaultSound;
		GROUP_NOTIFICATION_SOUND_DEFAULT_VALUE = strDefaultSound;
		CONTACT_NOTIFICATION_SOUND_DEFAULT_VALUE = strDefaultSound;
	}
	
	// --------------------------------------------------------------------------------
	//  Static Members
	// --------------------------------------------------------------------------------
	// Contact List Privacy
	private final static String CONTACT_LIST_PRIVACY_KEY					 = "list_members_privacy";

	/**
	 * The only values setContactListPrivacy accepts, matched with exact case; anything else
	 * throws.
	 */
	public final static String CONTACT_LIST_EVERYONE_VALUE					 = "everyone";
	public final static String CONTACT_LIST_MYCONTACTS_VALUE			 	 = "my_contacts";
	public final static String CONTACT_LIST_NONE_VALUE						 = "none";
	
	/**
	 * Applied when the JSON lacks the privacy key; an invalid stored value instead resets every
	 * general setting, see setSettings.
	 */
	public final static String CONTACT_LIST_PRIVACY_DEFAULT_VALUE			 = CONTACT_LIST_MYCONTACTS_VALUE;
	
	// Synchronize Contacts
	private final static String SYNCHRONIZE_CONTACTS_KEY = "synchronize_contacts";	
	/**
	 * Contacts are not synchronized unless the stored JSON says so.
	 */
	public static final boolean SYNCHRONIZE_CONTACTS_DEFAULT_VALUE = false;
	
	// Clear DB key
	private final static String MAIN_ACTIVITY_CLEAR_DB_KEY = "main_activity_clear_db";	
	/**
	 * A zero timestamp is written back as 0 and read with getLong.
	 */
	public static final long MAIN_ACTIVITY_CLEAR_DB_DEFAULT_VALUE = 0;
	
	// Preview chat message attachments
	private final static String PREVIEW_CHAT_MESSAGE_ATTACHMENTS_KEY = "preview_chat_message_attachments";	
	/**
	 * Attachment previews default to on.
	 */
	public static final boolean PREVIEW_CHAT_MESSAGE_ATTACHMENTS_DEFAULT_VALUE = true;
	
	// Notify new version available key
	private final static String NOTIFY_NEW_VERSION_AVAILABLE_KEY = "notify_new_version_available";	
	/**
	 * Off unless the stored settings turn it on.
	 */
	public static final boolean NOTIFY_NEW_VERSION_AVAILABLE_DEFAULT_VALUE = false;
	
	// Join Spots Button Already Shown
    private final static String JOIN_SPOTS_BUTTON_ALREADY_SHOWN_KEY = "join_spots_button_already_shown";    
    /**
     * Existing users default to true, while getNewUserGeneralSettingValues seeds false for new
     * accounts.
     */
    public static final boolean JOIN_SPOTS_BUTTON_ALREADY_SHOWN_DEFAULT_VALUE = true;
    
    // New version dialog last displayed date
    private final static String NEW_VERSION_DIALOG_LAST_DISPLAYED_DATE = "new_version_dialog_last_displayed_date";
    
    // Show video info on add to cloud
    private final static String SHOW_INFO_ON_ADD_TO_CLOUD_KEY = "show_info_on_add_to_cloud";
    /**
     * Defaults to showing the info.
     */
    public static final boolean SHOW_INFO_ON_ADD_TO_CLOUD_DEFAULT_VALUE = true;
    
    // Show invite dialog on open right panel
    private final static String SHOW_INVITE_DIALOG_ON_OPEN_RPANEL_KEY = "show_invite_dialog_on_open_rpanel";
    /**
     * Defaults to showing the invite dialog when the right panel opens.
     */
    public static final boolean SHOW_INVITE_DIALOG_ON_OPEN_RPANEL_DEFAULT_VALUE = true;
    
    // Show invite dialog on start
    private final static String SHOW_INVITE_DIALOG_ON_START_KEY = "show_invite_dialog_on_start";
    /**
     * Defaults to showing the invite dialog on start.
     */
    public static final boolean SHOW_INVITE_DIALOG_ON_START_DEFAULT_VALUE = true;
    
    // Promo activation code
    private final static String PROMO_ACTIVATION_CODE_KEY = "promo_activation_code";
    /**
     * A null code is dropped from the JSON by put, so on the next load the key is absent and this
     * null default applies again.
     */
    public static final String PROMO_ACTIVATION_CODE_DEFAULT_VALUE = null;
    
    // Location
    private final static String LOCATION_KEY = "location_key";
	/**
	 * Under enterprise behaviour setLocationEnabled ignores this and stores false.
	 */
	public static final boolean LOCATION_DEFAULT_VALUE = true;
	
	// Spot draggable
	private final static String DRAGGABLE_SPACE_KEY = "space_dragable";
	/**
	 * Stored value only; getDraggableSpace may return a forced override instead.
	 */
	public static final boolean DRAGGABLE_SPACE_DEFAULT_VALUE = true;
	
	// Mute renlenix
    private final static String MUTE_RENLENIX_KEY = "mute_renlenix";
    
    // remove text on notifications
    private final static String REMOVE_TEXT_ON_NOTIFICATIONS_KEY = "removeTextOnNotifications";
    /**
     * Notification text is kept unless the stored settings say otherwise.
     */
    public static final boolean REMOVE_TEXT_ON_NOTIFICATIONS_DEFAULT_VALUE = false;
	
	/**
	 * Not muted by default.
	 */
	public static final boolean MUTE_RENLENIX_DEFAULT_VALUE = false;
	
	private final static String ALLOW_LANDSCAPE_MODE_KEY = "allow_landscape_mode";
	/**
	 * Landscape is allowed unless the stored JSON says otherwise.
	 */
	public static final boolean ALLOW_LANDSCAPE_MODE_DEFAULT_VALUE = true;
	
	// Agenda notification dismissed
    private final static String AGENDA_NOTIFICATION_DISMISSED_KEY = "agenda_notification_dismissed";
    /**
     * Both dismissal flags start false, so each notification shows until dismissed.
     */
    public static final boolean AGENDA_NOTIFICATION_DISMISSED_DEFAULT_VALUE = false;
	
	// Invite notification dismissed
    private final static String INVITE_NOTIFICATION_DISMISSED_KEY = "invite_notification_dismissed";
    /**
     * Written and read as a boolean under INVITE_NOTIFICATION_DISMISSED_KEY.
     */
    public static final boolean INVITE_NOTIFICATION_DISMISSED_DEFAULT_VALUE = false;
	
	// Spot Chat Background
	private final static String CHAT_BACKGROUND_PATH_KEY = "chat_background_path";
	/**
	 * Predefined background identifiers stored as text in the same field that can hold a path.
	 */
	public static final String CHAT_BACKGROUND_PREDEFINED_SPIRALS = "1";
	public static final String CHAT_BACKGROUND_PREDEFINED_LIGHTBLUE = "2";
	/**
	 * Light blue, identifier "2", is the default background.
	 */
	public static final String CHAT_BACKGROUND_PATH_DEFAULT_VALUE = CHAT_BACKGROUND_PREDEFINED_LIGHTBLUE;
	
	// Chat Enter Send
	private final static String CHAT_ENTER_SEND = "chat_enter_send";
	/**
	 * Enter inserts a new line rather than sending, unless changed.
	 */
	public static final boolean CHAT_ENTER_SEND_DEFAULT_VALUE = false;
	
	// My Chats Organization
	private final static String MYCHATS_ORGANIZATION_KEY = "mychats_organization";
	/**
	 * The default 2 equals MYCHATS_ORGANIZATION__PRIVACY.
	 */
	public static final int MYCHATS_ORGANIZATION_DEFAULT_VALUE = 2;
	/**
	 * Accepted organization codes; setMyChatsOrganization stores any int outside enterprise
	 * behaviour.
	 */
	public static final int MYCHATS_ORGANIZATION__CONTACTS_SPOTS = 1;
	public static final int MYCHATS_ORGANIZATION__PRIVACY = 2;
	public static final int MYCHATS_ORGANIZATION__ALLTOGETHER = 3;
	
	/**
	 * Maps each code to "1" (notify) or "0" (muted). Every initialize path either parses it or
	 * replaces it with an empty object, so it is set before any mute query.
	 */
	private JSONObject m_mutedSBCodesStateJSon; 
	
	/**
	 * Each flag records whether the latest loadGeneralSettings found a usable value for its key;
	 * setDefaultGeneralSettingsOnlyIfNotSet applies a default only where the flag is false. All
	 * start false, so a first load with no data applies every default.
	 */
	private boolean m_locationStatusSet;
	private boolean m_mutedStatusSet;
	private boolean m_spaceDraggableSet;
	private boolean m_allowLandscapeModeSet;
	private boolean m_agendaNotificationDismissedSet;
	private boolean m_inviteNotificationDismissedSet;
	private boolean m_chatBackgroundPathSet;
	private boolean m_textSizeSet;
	private boolean m_recordingVideoQualitySet;
	private boolean m_vibrateGeneralSet;
	private boolean m_contactListPrivacySet;
	private boolean m_synchronizeContactsSet;
	private boolean m_mainActivityClearDBTimeStampSet;
	private boolean m_bNotifyNewVersionAvailableSet;
	private boolean m_bNewVersionDialogLastDisplayedDateSet;
	private boolean m_previewChatMessageAttachmentsSet;
	private boolean m_bJoinSpotsButtonAlreadyShownSet;
	private boolean m_bShowInfoOnAddToCloudSet;
	private boolean m_bShowInviteDialogOnOpenRPanelSet;
	private boolean m_bShowInviteDialogOnStartSet;
	private boolean m_bPromoActivationCodeSet;
	private boolean m_bMyChatsOrganizationSet;
	private boolean m_chatEnterSendSet;
	private boolean m_bRemoveTextOnNotificationsSet;
	
	/**
	 * Cleared at the start of every loadPushSettings, so they reflect only the entries in the
	 * latest push array.
	 */
	private boolean m_bSpotNotificationSettingsSet;
	private boolean m_bContactNotificationSettingsSet;
	private boolean m_bGroupNotificationSettingsSet;
	
	
	/**
	 * Gate read by fireSettingsChanged. It starts false and is set true only at the end of
	 * setSettings, so setter calls before then notify no one.
	 */
	private boolean m_bEnableNotifyListeners;
	/**
	 * Setting values are volatile so a read on another thread sees the latest single write;
	 * nothing keeps groups of fields consistent with each other.
	 */
	private volatile boolean m_bContactNotificationEnabled;
    private volatile boolean m_bGroupNotificationEnabled;
    private volatile boolean m_bSpotNotificationEnabled;
    private volatile boolean m_bRenlenixMuted;
    private volatile boolean m_bRemoveTextOnNotifications;
	private volatile String m_contactNotificationSound;
	private volatile String m_groupNotificationSound;
	private volatile String m_spotNotificationSound;
	/**
	 * Comes from the registration cursor, not from the settings JSON, and is never uploaded by
	 * getGeneralSettings.
	 */
	private volatile String m_userAccountEmail;
	private volatile String m_vibrateGeneral;
	private volatile String m_chatBackgroundPath;
	/**
	 * Stored under NEW_VERSION_DIALOG_LAST_DISPLAYED_DATE; it defaults to 0 when absent.
	 */
	private volatile long m_newVersionLastCheckDate;
	private volatile String m_recordingVideoQuality;
	private volatile long m_mainActivityClearDBTimeStamp;
	private volatile boolean m_bNotifyNewVersionAvailable;
	private volatile boolean m_bJoinSpotsButtonAlreadyShown;
	private volatile boolean m_bSpaceDraggable;
	private volatile boolean m_bAllowLandscapeMode;
	private volatile boolean m_agendaNotificationDismissed;
	private volatile boolean m_inviteNotificationDismissed;
	private volatile String m_textSize;
	private volatile boolean m_previewChatMessageAttachments;
	private volatile boolean m_bShowInfoOnAddToCloud;
	private volatile boolean m_bShowInviteDialogOnOpenRPanel;
	private volatile String m_strPromoActivationCode;
	private volatile boolean m_bShowInviteDialogOnStart;
	private volatile boolean m_bChatEnterSend;
	private volatile int m_myChatsOrganization;
	private volatile String m_contactListPrivacy;
	private volatile boolean m_bLocationEnabled;
	private volatile boolean m_bSynchronizeContacts;

    /**
     * Never written to the JSON and setting it fires no change event, so it lasts only as long as
     * this instance.
     */
    private Boolean 	    mForcedDraggableSpaceEnabledState; // When not null, overrides the stored draggable space setting
	

	/**
	 * In memory only: not serialized, not loaded and not reset by any default method.
	 */
	private boolean m_bMyChatsOrganizationManuallyChanged;
	
	/**
	 * Called by fireSettingsChanged with this instance, on whatever thread ran the setter.
	 */
	public interface IProcessSettingsListener
	{
		public void settingsChanged(ProcessSettings processSettings);
	}
	
	/**
	 * Called by notifySettingsDownloaded; this class never links that call to
	 * m_bSettingsDownloaded.
	 */
	public interface OnSettingsDownloadedObserver
	{
		public void onSettingsDownloaded();
	}
	
	/**
	 * Plain unsynchronized lists; adding or removing from another thread while a notification loop
	 * runs is not guarded.
	 */
	private List<IProcessSettingsListener>   m_listeners = new ArrayList<IProcessSettingsListener>();
	private List<OnSettingsDownloadedObserver> m_onSettingsDownloadedObservers = new ArrayList<OnSettingsDownloadedObserver>();
	/**
	 * Changed only through setSettingsDownloaded; nothing here sets it as part of loading.
	 */
	private boolean m_bSettingsDownloaded = false; 
	
	/**
	 * Loads the settings at once, so the instance is filled (from stored data or defaults) before
	 * any getter is used.
	 */
	public ProcessSettings (RenleNixDataBaseApi dataBase)
	{
		initialize(dataBase);
	}
	
	/**
	 * Reads the settings row and the registration row, hands both to the cursor overload, then
	 * closes whatever it left open. The overload closes the settings cursor itself, which is why
	 * each close here is guarded by isClosed.
	 */
	public void initialize(RenleNixDataBaseApi dataBase)
	{
		// Both cursors must be non-null; a null return would fail at the first method call below.
		Cursor c1 = dataBase.GetUserSettings();
        Cursor c2 = dataBase.GetUserRegistrationData();
        
        initialize(c1, c2);
        
        if (c1.isClosed()==false)
        	c1.close();
        if (c2.isClosed()==false)
        	c2.close();
	}
	
	/**
	 * Settings row present: its three JSON strings go through setSettings. Settings row absent:
	 * defaults are applied directly and listeners are never notified. The email is taken from the
	 * registration row in either case.
	 */
	private void initialize(Cursor cursorSettings, Cursor cursorRegistration)
	{
		if(cursorSettings.moveToFirst()==false)
        {
			if (cursorSettings.isClosed()==false)
				cursorSettings.close();
			// On a fresh instance every flag is false, so this applies every general default; the
			// mute map becomes an empty object.
			setDefaultGeneralSettingsOnlyIfNotSet();
			setDefaultPushSettingsOnlyIfNotSet();
			setDefaultMutedSBCodeSettings();
        }
        else
        {
        	// Columns are read by position 1, 8 and 9, so the three JSON strings must sit at those
        	// indexes in the GetUserSettings cursor.
        	String strGeneralSettings = cursorSettings.getString(1);
        	String strPushSettings = cursorSettings.getString(8);
        	String strMutedSPSettings = cursorSettings.getString(9);

        	// The strings are already copied out, so the cursor can be closed before the slower
        	// JSON parsing.
        	if (cursorSettings.isClosed()==false)
				cursorSettings.close();
        	        	
        	setSettings(strGeneralSettings, strPushSettings, strMutedSPSettings);
        }       
        
        // With no registration row the email keeps its previous value, which is null on a first
        // initialize.
        if (cursorRegistration.moveToFirst() == true) 
        {
            String strUserEmail = cursorRegistration.getString(3);
            setUserAccountEmail(strUserEmail);
        }
	}
	
	/**
	 * Applies a default only to keys the last load did not find, leaving found values untouched.
	 * Missing keys and values of the wrong type are treated the same.
	 */
	private void setDefaultGeneralSettingsOnlyIfNotSet()
	{
		if (!m_mutedStatusSet)
			setRenlenixMuted(MUTE_RENLENIX_DEFAULT_VALUE);
		if (!m_bRemoveTextOnNotificationsSet)
			setRemoveTextOnNotifications(REMOVE_TEXT_ON_NOTIFICATIONS_DEFAULT_VALUE);
		if (!m_locationStatusSet)
			setLocationEnabled(LOCATION_DEFAULT_VALUE);
		if (!m_spaceDraggableSet)
			setDraggableSpace(DRAGGABLE_SPACE_DEFAULT_VALUE);
		if (!m_allowLandscapeModeSet)
			setAllowLandscapeMode(ALLOW_LANDSCAPE_MODE_DEFAULT_VALUE);
		if (!m_textSizeSet)
			setTextSize(TEXT_SIZE_DEFAULT_VALUE);
		if (!m_chatBackgroundPathSet)
			setChatBackgroundPath(CHAT_BACKGROUND_PATH_DEFAULT_VALUE);
		if (!m_chatEnterSendSet)
			setChatEnterSend(CHAT_ENTER_SEND_DEFAULT_VALUE);
		if (!m_recordingVideoQualitySet)
			setRecordingVideoQuality(RECORDING_VIDEO_QUALITY_DEFAULT_VALUE);
		if (!m_vibrateGeneralSet)
			setVibrateGeneral(VIBRATE_GENERAL_DEFAULT_VALUE);
		if (!m_contactListPrivacySet)
			setContactListPrivacy(CONTACT_LIST_PRIVACY_DEFAULT_VALUE);
		if (!m_synchronizeContactsSet)
			setSynchronizeContacts(SYNCHRONIZE_CONTACTS_DEFAULT_VALUE);
		if (!m_mainActivityClearDBTimeStampSet)
			setMainActivityClearDBTimeStamp(MAIN_ACTIVITY_CLEAR_DB_DEFAULT_VALUE);
		if (!m_previewChatMessageAttachmentsSet)
			setPreviewChatMessageAttachments(PREVIEW_CHAT_MESSAGE_ATTACHMENTS_DEFAULT_VALUE);
		if (!m_bNotifyNewVersionAvailableSet)
			setNotifyNewVersionAvailable(NOTIFY_NEW_VERSION_AVAILABLE_DEFAULT_VALUE);
		if (!m_bJoinSpotsButtonAlreadyShownSet)
		    setJoinSpotsButtonAlreadyShown(JOIN_SPOTS_BUTTON_ALREADY_SHOWN_DEFAULT_VALUE);
		// The date has no named default constant; 0 is used both here and in
		// setDefaultGeneralSettings.
		if (!m_bNewVersionDialogLastDisplayedDateSet)
		    setNewVersionLastCheckDate(0);
		if (!m_bShowInfoOnAddToCloudSet)
		    setShowInfoOnAddToCloud(SHOW_INFO_ON_ADD_TO_CLOUD_DEFAULT_VALUE);
		if (!m_bShowInviteDialogOnOpenRPanelSet)
            setShowInviteDialogOnOpenRPanel(SHOW_INVITE_DIALOG_ON_OPEN_RPANEL_DEFAULT_VALUE);
		if (!m_bPromoActivationCodeSet)
            setPromoActivationCode(PROMO_ACTIVATION_CODE_DEFAULT_VALUE);
		if (!m_bShowInviteDialogOnStartSet)
            setShowInviteDialogOnStart(SHOW_INVITE_DIALOG_ON_START_DEFAULT_VALUE);
		if (!m_bMyChatsOrganizationSet)
		    setMyChatsOrganization(MYCHATS_ORGANIZATION_DEFAULT_VALUE);
		if (!m_inviteNotificationDismissedSet)
		    setInviteNotificationDismissed(INVITE_NOTIFICATION_DISMISSED_DEFAULT_VALUE);
		if (!m_agendaNotificationDismissedSet)
		    setAgendaNotificationDismissed(AGENDA_NOTIFICATION_DISMISSED_DEFAULT_VALUE);
	}
	
	/**
	 * One flag covers both the enabled state and the sound of a kind, so both are restored
	 * together.
	 */
	private void setDefaultPushSettingsOnlyIfNotSet()
	{
		if (!m_bContactNotificationSettingsSet)
		{
			setContactNotificationEnabled(CONTACT_NOTIFICATION_ENABLED_DEFAULT_VALUE);
			setContactNotificationSound(CONTACT_NOTIFICATION_SOUND_DEFAULT_VALUE);
		}
		if (!m_bSpotNotificationSettingsSet)
		{
			setSpotNotificationEnabled(SPOT_NOTIFICATION_ENABLED_DEFAULT_VALUE);
			setSpotNotificationSound(SPOT_NOTIFICATION_SOUND_DEFAULT_VALUE);
		}
		if (!m_bGroupNotificationSettingsSet)
		{
			setGroupNotificationEnabled(GROUP_NOTIFICATION_ENABLED_DEFAULT_VALUE);
			setGroupNotificationSound(GROUP_NOTIFICATION_SOUND_DEFAULT_VALUE);
		}
	}
	
	/**
	 * Unconditional reset used when the general JSON cannot be parsed or loading throws. It does
	 * not touch the *Set flags, which keep their earlier values.
	 */
	private void setDefaultGeneralSettings()
	{
		setLocationEnabled(LOCATION_DEFAULT_VALUE);
		setDraggableSpace(DRAGGABLE_SPACE_DEFAULT_VALUE);
		setAllowLandscapeMode(ALLOW_LANDSCAPE_MODE_DEFAULT_VALUE);
		    
		setChatEnterSend(CHAT_ENTER_SEND_DEFAULT_VALUE);
		setRecordingVideoQuality(RECORDING_VIDEO_QUALITY_DEFAULT_VALUE);
		setTextSize(TEXT_SIZE_DEFAULT_VALUE);
		setChatBackgroundPath(CHAT_BACKGROUND_PATH_DEFAULT_VALUE);
		setVibrateGeneral(VIBRATE_GENERAL_DEFAULT_VALUE);
		setSynchronizeContacts(SYNCHRONIZE_CONTACTS_DEFAULT_VALUE);
		setRenlenixMuted(MUTE_RENLENIX_DEFAULT_VALUE);
		setRemoveTextOnNotifications(REMOVE_TEXT_ON_NOTIFICATIONS_DEFAULT_VALUE);
		setContactListPrivacy(CONTACT_LIST_PRIVACY_DEFAULT_VALUE);
		setPreviewChatMessageAttachments(PREVIEW_CHAT_MESSAGE_ATTACHMENTS_DEFAULT_VALUE);
		setNotifyNewVersionAvailable(NOTIFY_NEW_VERSION_AVAILABLE_DEFAULT_VALUE);
		setJoinSpotsButtonAlreadyShown(JOIN_SPOTS_BUTTON_ALREADY_SHOWN_DEFAULT_VALUE);
		setNewVersionLastCheckDate(0);
		setShowInfoOnAddToCloud(SHOW_INFO_ON_ADD_TO_CLOUD_DEFAULT_VALUE);
        setShowInviteDialogOnOpenRPanel(SHOW_INVITE_DIALOG_ON_OPEN_RPANEL_DEFAULT_VALUE);
        setPromoActivationCode(PROMO_ACTIVATION_CODE_DEFAULT_VALUE);
        setShowInviteDialogOnStart(SHOW_INVITE_DIALOG_ON_START_DEFAULT_VALUE);
        setMyChatsOrganization(MYCHATS_ORGANIZATION_DEFAULT_VALUE);
        setInviteNotificationDismissed(INVITE_NOTIFICATION_DISMISSED_DEFAULT_VALUE);
        setAgendaNotificationDismissed(AGENDA_NOTIFICATION_DISMISSED_DEFAULT_VALUE);
	}
	
	/**
	 * Unconditional reset of all three push kinds, used when the push string is not a JSON array
	 * or loading throws.
	 */
	private void setDefaultPushSettings()
	{
		// Default push notification sounds depend on phone settings
		setContactNotificationEnabled(CONTACT_NOTIFICATION_ENABLED_DEFAULT_VALUE);
		setContactNotificationSound(CONTACT_NOTIFICATION_SOUND_DEFAULT_VALUE);
		
		setGroupNotificationEnabled(GROUP_NOTIFICATION_ENABLED_DEFAULT_VALUE);
		setGroupNotificationSound(GROUP_NOTIFICATION_SOUND_DEFAULT_VALUE);
		
		setSpotNotificationEnabled(SPOT_NOTIFICATION_ENABLED_DEFAULT_VALUE);
		setSpotNotificationSound(SPOT_NOTIFICATION_SOUND_DEFAULT_VALUE);
	}
	
    /**
     * Null is ignored; the same listener added twice is kept twice and notified twice per change.
     */
    public void addProcessSettingsListener(IProcessSettingsListener listener)
    {
    	if (null != listener)
    		m_listeners.add(listener);
    }
    
    /**
     * Unlike addProcessSettingsListener there is no null check, and notifySettingsDownloaded calls
     * each entry directly.
     */
    public void addOnSettingsDownloadedObserver(OnSettingsDownloadedObserver o){
    	m_onSettingsDownloadedObservers.add(o);
    }
    
    /**
     * Removes one occurrence of the listener; a null argument is ignored.
     */
    public void removeProcessSettingsListener(IProcessSettingsListener listener)
    {
        if (null != listener)
            m_listeners.remove(listener);
    }
    
    public void removeOnServerDownloadedObserver(OnSettingsDownloadedObserver o){
    	m_onSettingsDownloadedObservers.remove(o);
    }
	
    /**
     * Runs only while notifications are enabled. Each listener's exception is swallowed so the
     * remaining listeners still run. Listeners run synchronously on the caller's thread, once per
     * setter call.
     */
    private void fireSettingsChanged()
    {
    	if (m_bEnableNotifyListeners)
    	{
	    	for (IProcessSettingsListener listener : m_listeners)
	    	{
	    		try
	    		{
	    			listener.settingsChanged(this);
	    		}
	    		catch(Exception e)
	    		{}
	    	}
    	}
    }
    
    /**
     * Calls observers in the order they were added, with no exception handling: an exception
     * thrown by one observer stops the loop and reaches the caller.
     */
    public void notifySettingsDownloaded(){
    	for (OnSettingsDownloadedObserver o : m_onSettingsDownloadedObservers){
    		o.onSettingsDownloaded();
    	}
    }
    
    /**
     * Bulk load that silences listeners, loads the three sections independently, then fires one
     * change event. Example: general "{}", push "[]" and mute "" give all general defaults, all
     * push defaults (nothing found) and an empty mute map, since new JSONObject("") throws.
     */
    public void setSettings(String strUserSettings, String strPushSettings, String  strMutedSBCodesSettings)
    {
    	// Without this, every individual setter called during the load would notify every
    	// listener.
    	m_bEnableNotifyListeners = false;
    	
    	try 
    	{
			loadGeneralSettings(strUserSettings);
		} 
    	catch (Exception e)
    	{
    		// Catches more than JSON errors. An invalid stored privacy value makes
    		// setContactListPrivacy throw IllegalArgumentException, which ends up here and resets
    		// all general settings, including those already parsed.
    		setDefaultGeneralSettings();
    	}
    	
    	try 
    	{
			loadPushSettings(strPushSettings); 
			
		} 
    	catch (Exception e)
    	{
    		setDefaultPushSettings();
    	}
    	
    	try
    	{
    		// A null or malformed string throws and leaves an empty map, so every spot reads as
    		// muted and every contact as not muted.
    		m_mutedSBCodesStateJSon = new JSONObject(strMutedSBCodesSettings);	
    	}
    	catch (Exception e)
    	{
    		setDefaultMutedSBCodeSettings();
    	}
    	
    	// Notifications stay on after the first bulk load, so later setter calls reach listeners.
    	m_bEnableNotifyListeners = true;
    	
    	fireSettingsChanged();
    }
    
    /**
     * Replaces the map, dropping any previous mute state.
     */
    private void setDefaultMutedSBCodeSettings()
    {
    	m_mutedSBCodesStateJSon = new JSONObject();
    }
    
    /**
     * @param sbcode	:	sb code to mute
     */
    public void muteSBCode(String sbcode)
    {
    	// Stores "0" for the code, replacing any earlier state, and notifies even if the code was
    	// already muted. If put throws, the exception is swallowed and no event fires.
    	try
    	{
    		m_mutedSBCodesStateJSon.remove(sbcode);
    		m_mutedSBCodesStateJSon.put(sbcode, GS_NOTIFICATIONS_DISABLED);
    		fireSettingsChanged();
    	} 
    	catch (JSONException e)
    	{}
    }
    
    /**
     * Same as muteSBCode but stores "1"; an explicit "1" is what lets a spot read as unmuted.
     */
    public void unmuteSBCode(String sbcode)
    {
    	try
    	{
    		m_mutedSBCodesStateJSon.remove(sbcode);
    		m_mutedSBCodesStateJSon.put(sbcode, GS_NOTIFICATIONS_ENABLED);
    		fireSettingsChanged();
    	} 
    	catch (JSONException e)
    	{}
    }
    
    /**
     * @param sbcode
     * @param isSpot	:	if true then spot, else contact.
     * @return whether the sb code is muted
     */
    public boolean isSBCodeMuted(String sbcode, boolean isSpot)
    {
    	// Unknown spots are muted and unknown contacts are not; a stored code is muted only when
    	// its value is "0". Example: map {"x":"1"} gives x false for both kinds, and y true as a
    	// spot but false as a contact.
    	boolean muted = false;
    	
    	try
    	{
    		if(isSpot)
    		{
    			// spots are muted if not found
    			muted = true;
    			if(m_mutedSBCodesStateJSon.has(sbcode))
    			{
    				muted = m_mutedSBCodesStateJSon.getString(sbcode).equals(GS_NOTIFICATIONS_DISABLED);
    			}
    		}
    		else
    		{
    			// contacts are not muted if not found
    			if(m_mutedSBCodesStateJSon.has(sbcode))
    			{
    				muted = m_mutedSBCodesStateJSon.getString(sbcode).equals(GS_NOTIFICATIONS_DISABLED);
    			}
    		}
    	}
    	catch (Exception ex){}
    	
    	return muted;
    }
    
    /**
     * Returns "" for an empty map and the JSON text otherwise, so callers get an empty string
     * rather than "{}".
     */
    public String getMutedSBCodes()
    {
    	String sbcodes;
    	
    	if(m_mutedSBCodesStateJSon.length()==0)
    		sbcodes = "";
    	else
    		sbcodes = m_mutedSBCodesStateJSon.toString();
    		
    	return sbcodes;
    }
    
    /***
     * This method returns the Setting JSON as a String, suitable to send to the server.
	 * @return JSOn String or the settings values.
	 */
	private String getGeneralSettings ()
	{
		// Each key written here must match what loadGeneralSettings reads; a key missing on either
		// side silently falls back to its default on the next load.
		JSONObject jsonSettings = new JSONObject();
		String strJsonSettings;

		try
		{
			jsonSettings.put(LOCATION_KEY, m_bLocationEnabled);
			// Writes the stored field, not getDraggableSpace, so a forced override is never saved.
			jsonSettings.put(DRAGGABLE_SPACE_KEY, m_bSpaceDraggable);
			jsonSettings.put(ALLOW_LANDSCAPE_MODE_KEY, m_bAllowLandscapeMode);
			jsonSettings.put(CHAT_ENTER_SEND, m_bChatEnterSend);
			// String fields that are null are dropped by put, so they come back as defaults after
			// a reload.
			jsonSettings.put(RECORDING_VIDEO_QUALITY, m_recordingVideoQuality);
			jsonSettings.put(TEXT_SIZE, m_textSize);
			jsonSettings.put(CHAT_BACKGROUND_PATH_KEY, m_chatBackgroundPath);
			jsonSettings.put(VIBRATE_GENERAL_KEY, m_vibrateGeneral);
			jsonSettings.put(MUTE_RENLENIX_KEY, m_bRenlenixMuted);
			jsonSettings.put(REMOVE_TEXT_ON_NOTIFICATIONS_KEY, m_bRemoveTextOnNotifications);
			jsonSettings.put(CONTACT_LIST_PRIVACY_KEY, getContactListPrivacy());
			jsonSettings.put(SYNCHRONIZE_CONTACTS_KEY, getSynchronizeContacts());
			jsonSettings.put(MAIN_ACTIVITY_CLEAR_DB_KEY, getMainActivityClearDBTimeStamp());
			jsonSettings.put(PREVIEW_CHAT_MESSAGE_ATTACHMENTS_KEY, m_previewChatMessageAttachments);
			jsonSettings.put(NOTIFY_NEW_VERSION_AVAILABLE_KEY, m_bNotifyNewVersionAvailable);
			jsonSettings.put(JOIN_SPOTS_BUTTON_ALREADY_SHOWN_KEY, m_bJoinSpotsButtonAlreadyShown);
			jsonSettings.put(NEW_VERSION_DIALOG_LAST_DISPLAYED_DATE, m_newVersionLastCheckDate);
			jsonSettings.put(SHOW_INFO_ON_ADD_TO_CLOUD_KEY, m_bShowInfoOnAddToCloud);
			jsonSettings.put(SHOW_INVITE_DIALOG_ON_OPEN_RPANEL_KEY, m_bShowInviteDialogOnOpenRPanel);
			// A null code removes the key, so it reloads as PROMO_ACTIVATION_CODE_DEFAULT_VALUE.
			jsonSettings.put(PROMO_ACTIVATION_CODE_KEY, m_strPromoActivationCode);
			jsonSettings.put(SHOW_INVITE_DIALOG_ON_START_KEY, m_bShowInviteDialogOnStart);
			// The organization value is saved, but the manual-change flag is not.
			jsonSettings.put(MYCHATS_ORGANIZATION_KEY, m_myChatsOrganization);
			jsonSettings.put(INVITE_NOTIFICATION_DISMISSED_KEY, m_inviteNotificationDismissed);
			jsonSettings.put(AGENDA_NOTIFICATION_DISMISSED_KEY, m_agendaNotificationDismissed);
			
			strJsonSettings = jsonSettings.toString();
		}
		// If we cannot generate the JSon to be sent return NULL.
		catch (Exception ex)
		{
			// On failure the caller gets null, which internalUploadSettings passes to
			// updateUserSettings as is.
			Log.e("RenlenixPreferences", "[GetSettingsInJSonString] Exception e: " + ex.getMessage() + ", locMsg: " + ex.getLocalizedMessage());
			strJsonSettings = null;
		}

		return strJsonSettings;
	}
    
    /**
     * Builds an array of three objects (group, spot, contact) with onOff "1"/"0", sound and a type
     * tag. loadPushSettings matches entries by tag, so the order does not matter on reload.
     * Returns null if building fails.
     */
    public String getPushNotificationSettings()
    {
    	try
    	{
 		    JSONArray jsonPushNotificationSettings = new JSONArray();
 		   
 		    // Group notifications
            JSONObject jsonGroupsNotifications = new JSONObject();
 		    // Spot notifications
            JSONObject jsonSpotNotifications = new JSONObject();
            // Contact notifications
            JSONObject jsonContactNotifications = new JSONObject();
       
            // Spot Notifications
            jsonSpotNotifications.put("onOff", getSpotNotificationEnabled() ? GS_NOTIFICATIONS_ENABLED : GS_NOTIFICATIONS_DISABLED);
            // JSONObject.NULL keeps the key present where a null value would drop it;
            // loadPushSettings reads it back as null through isNull. The getter replaces a stored
            // "default" with the device ringtone string, so that resolved string is what gets
            // saved.
            jsonSpotNotifications.put("sound", getSpotNotificationSound() == null ? JSONObject.NULL : getSpotNotificationSound());
            jsonSpotNotifications.put("generalSettingName", "SMNOT");
            
            // Groups Notifications
            jsonGroupsNotifications.put("onOff", getGroupNotificationEnabled() ? GS_NOTIFICATIONS_ENABLED : GS_NOTIFICATIONS_DISABLED);
            jsonGroupsNotifications.put("sound", getGroupNotificationSound() == null ? JSONObject.NULL : getGroupNotificationSound());
            jsonGroupsNotifications.put("generalSettingName", "GMNOT");
            
            // Contact notifications
            jsonContactNotifications.put("onOff", getContactNotificationEnabled() ? GS_NOTIFICATIONS_ENABLED : GS_NOTIFICATIONS_DISABLED);
            jsonContactNotifications.put("sound", getContactNotificationSound() == null ? JSONObject.NULL : getContactNotificationSound());
            jsonContactNotifications.put("generalSettingName", "UMNOT");
            
            // Entries are appended in group, spot, contact order.
            jsonPushNotificationSettings.put(jsonGroupsNotifications);
            jsonPushNotificationSettings.put(jsonSpotNotifications);
            jsonPushNotificationSettings.put(jsonContactNotifications);
            
            return jsonPushNotificationSettings.toString();
    	}
    	catch(Exception e)
    	{
    		Log.e("RenlenixPreferences", "[GetPushNotificationSettings] Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage());
    		
    		return null;
    	}
    }    
    
    /**
     * Parses the general JSON and applies each key through its setter, then fills missing keys
     * with defaults. Only JSONException is handled per key; other exceptions from setters escape
     * to setSettings.
     */
    private void loadGeneralSettings (String strGeneralSettingsJson)
    {    	
    	JSONObject jsonObject;    	
    	
    	try
    	{
    		// A string that is not a JSON object resets everything and returns early, skipping the
    		// fill step at the end.
    		jsonObject = new JSONObject(strGeneralSettingsJson);	
    	}
    	catch (JSONException e)
    	{
    		setDefaultGeneralSettings();
    		return;
		}

    	// Always true once construction succeeded; the block runs for every parsed object.
    	if (jsonObject != null)
    	{
			try
			{
		        // Each key has its own try, so a missing or wrongly typed value affects only that
		        // setting. Example: {"location_key":false} sets location false with its flag true,
		        // while every other flag becomes false and gets its default.
		        boolean bMuteRenlenix = jsonObject.getBoolean(MUTE_RENLENIX_KEY);
		        setRenlenixMuted(bMuteRenlenix);
		        m_mutedStatusSet = true;
			} 
			catch (JSONException e)
			{
				m_mutedStatusSet = false;
			}
			
			try
			{
		        boolean bRemoveTextOnNotifications = jsonObject.getBoolean(REMOVE_TEXT_ON_NOTIFICATIONS_KEY);
		        setRemoveTextOnNotifications(bRemoveTextOnNotifications);
		        m_bRemoveTextOnNotificationsSet = true;
			}
			catch (JSONException e)
			{
			    m_bRemoveTextOnNotificationsSet = false;
			}
    		    			
			try
			{
		        boolean bLocEnabled = jsonObject.getBoolean(LOCATION_KEY);
		        setLocationEnabled(bLocEnabled);
		        m_locationStatusSet = true;
			}
			catch (JSONException e)
			{
				m_locationStatusSet = false;
			}
			
			try
			{
				boolean bSpaceDraggableEnabled = jsonObject.getBoolean(DRAGGABLE_SPACE_KEY);
				setDraggableSpace(bSpaceDraggableEnabled);
				m_spaceDraggableSet = true;
			}
			catch (JSONException e)
			{
				m_spaceDraggableSet = false;
			}
			
			try
			{
				boolean bAllowLandscapeMode = jsonObject.getBoolean(ALLOW_LANDSCAPE_MODE_KEY);
				setAllowLandscapeMode(bAllowLandscapeMode);
				m_allowLandscapeModeSet = true;
			}
			catch (JSONException e)
			{
				m_allowLandscapeModeSet = false;
			}
			
			try 
			{
				String textSize = jsonObject.getString(TEXT_SIZE);
				setTextSize(textSize);
				m_textSizeSet = true;
			} 
			catch (JSONException e)
			{
				m_textSizeSet = false;
			}
			
			try 
			{
				String path = jsonObject.getString(CHAT_BACKGROUND_PATH_KEY);
				setChatBackgroundPath(path);
				m_chatBackgroundPathSet = true;
			} 
			catch (JSONException e)
			{
				m_chatBackgroundPathSet = false;
			}
			
			try 
			{
				boolean bChatEnterSend = jsonObject.getBoolean(CHAT_ENTER_SEND);
				setChatEnterSend(bChatEnterSend);
				m_chatEnterSendSet = true;
			} 
			catch (JSONException e)
			{
				m_chatEnterSendSet = false;
			}
			
			try 
			{
				String videoQuality = jsonObject.getString(RECORDING_VIDEO_QUALITY);
				setRecordingVideoQuality(videoQuality);
				m_recordingVideoQualitySet = true;
			} 
			catch (JSONException e)
			{
				m_recordingVideoQualitySet = false;
			}

			try 
			{
				String vibrateGeneral = jsonObject.getString(VIBRATE_GENERAL_KEY);
				setVibrateGeneral(vibrateGeneral);
				m_vibrateGeneralSet = true;
			} 
			catch (JSONException e)
			{
				m_vibrateGeneralSet = false;
			}
			
			try 
			{
				String contactListPrivacy = jsonObject.getString(CONTACT_LIST_PRIVACY_KEY);
				// An unknown value throws IllegalArgumentException, which this JSONException catch
				// does not handle.
				setContactListPrivacy(contactListPrivacy);
				m_contactListPrivacySet = true;
			} 
			catch (JSONException e)
			{
				m_contactListPrivacySet = false;
			}
			
			try 
			{
				boolean synchronizeContacts = jsonObject.getBoolean(SYNCHRONIZE_CONTACTS_KEY);
				setSynchronizeContacts(synchronizeContacts);
				m_synchronizeContactsSet = true;
			} 
			catch (JSONException e)
			{
				m_synchronizeContactsSet = false;
			}
			
			try 
			{
				// Read with getLong to keep the full timestamp.
				long mainActivityClearDBTimeStamp = jsonObject.getLong(MAIN_ACTIVITY_CLEAR_DB_KEY);
				setMainActivityClearDBTimeStamp(mainActivityClearDBTimeStamp);
				m_mainActivityClearDBTimeStampSet = true;
			} 
			catch (JSONException e)
			{
				m_mainActivityClearDBTimeStampSet = false;
			}
			
			try 
			{
				boolean previewChatMessageAttachments = jsonObject.getBoolean(PREVIEW_CHAT_MESSAGE_ATTACHMENTS_KEY);
				setPreviewChatMessageAttachments(previewChatMessageAttachments);
				m_previewChatMessageAttachmentsSet = true;
			} 
			catch (JSONException e)
			{
				m_previewChatMessageAttachmentsSet = false;
			}
			
			try 
            {
                boolean notifyNewVersionAvailable = jsonObject.getBoolean(NOTIFY_NEW_VERSION_AVAILABLE_KEY);
                setNotifyNewVersionAvailable(notifyNewVersionAvailable);
                m_bNotifyNewVersionAvailableSet = true;
            } 
            catch (JSONException e)
            {
                m_bNotifyNewVersionAvailableSet = false;
            }
			
			try 
            {
                boolean joinSpotsButtonAlreadyShown = jsonObject.getBoolean(JOIN_SPOTS_BUTTON_ALREADY_SHOWN_KEY);
                setJoinSpotsButtonAlreadyShown(joinSpotsButtonAlreadyShown);
                m_bJoinSpotsButtonAlreadyShownSet = true;
            } 
            catch (JSONException e)
            {
                m_bJoinSpotsButtonAlreadyShownSet = false;
            }
			
			try 
            {
                // The only key caught as Exception rather than JSONException, so any failure here
                // just marks the date as unset.
                long newVersionLastCheckDate = jsonObject.getLong(NEW_VERSION_DIALOG_LAST_DISPLAYED_DATE);
                setNewVersionLastCheckDate(newVersionLastCheckDate);
                m_bNewVersionDialogLastDisplayedDateSet = true;
            } 
            catch (Exception e)
            {
                m_bNewVersionDialogLastDisplayedDateSet = false;
            }
			
			try 
            {
                boolean showVideoInfoOnAddToCloud = jsonObject.getBoolean(SHOW_INFO_ON_ADD_TO_CLOUD_KEY);
                setShowInfoOnAddToCloud(showVideoInfoOnAddToCloud);
                m_bShowInfoOnAddToCloudSet = true;
            } 
            catch (JSONException e)
            {
                m_bShowInfoOnAddToCloudSet = false;
            }
			
			try 
            {
                boolean showInviteDialogOnOpenRPanel = jsonObject.getBoolean(SHOW_INVITE_DIALOG_ON_OPEN_RPANEL_KEY);
                setShowInviteDialogOnOpenRPanel(showInviteDialogOnOpenRPanel);
                m_bShowInviteDialogOnOpenRPanelSet = true;
            } 
            catch (JSONException e)
            {
                m_bShowInviteDialogOnOpenRPanelSet = false;
            }
			
			try 
            {
                String promoActivationCode = jsonObject.getString(PROMO_ACTIVATION_CODE_KEY);
                setPromoActivationCode(promoActivationCode);
                m_bPromoActivationCodeSet = true;
            } 
            catch (JSONException e)
            {
                m_bPromoActivationCodeSet = false;
            }
			
			try 
            {
                boolean showInviteDialogOnStart = jsonObject.getBoolean(SHOW_INVITE_DIALOG_ON_START_KEY);
                setShowInviteDialogOnStart(showInviteDialogOnStart);
                m_bShowInviteDialogOnStartSet = true;
            } 
            catch (JSONException e)
            {
                m_bShowInviteDialogOnStartSet = false;
            }
			
			try 
            {
                // Under enterprise behaviour the setter stores MYCHATS_ORGANIZATION__ALLTOGETHER
                // whatever value is read here.
                int myChatsOrganization = jsonObject.getInt(MYCHATS_ORGANIZATION_KEY);
                setMyChatsOrganization(myChatsOrganization);
                m_bMyChatsOrganizationSet = true;
            } 
            catch (JSONException e)
            {
                m_bMyChatsOrganizationSet = false;
            }
			
			try 
            {
			    boolean inviteNotificationDismissed = jsonObject.getBoolean(INVITE_NOTIFICATION_DISMISSED_KEY);
			    setInviteNotificationDismissed(inviteNotificationDismissed);
                m_inviteNotificationDismissedSet = true;
            } 
            catch (JSONException e)
            {
                m_inviteNotificationDismissedSet = false;
            }
			
			try 
            {
			    boolean agendaNotificationDismissed = jsonObject.getBoolean(AGENDA_NOTIFICATION_DISMISSED_KEY);
                setAgendaNotificationDismissed(agendaNotificationDismissed);
                m_agendaNotificationDismissedSet = true;
            } 
            catch (JSONException e)
            {
                m_agendaNotificationDismissedSet = false;
            }
    	}
    	
    	 // Applies defaults for every key whose flag the block above left false.
    	 setDefaultGeneralSettingsOnlyIfNotSet();
    }
    
    /**
     * Parses the push array and applies each recognized entry, then defaults any kind with no
     * valid entry. Example: an array holding only a valid "UMNOT" entry sets contact values from
     * it, and spot and group get their defaults.
     */
    private void loadPushSettings(String strPushSettings)
    {
    	JSONArray jsonPushNotifications;
    	
    	try
    	{
    		// A string that is not a JSON array resets all three kinds and returns, skipping the
    		// fill step.
    		jsonPushNotifications = new JSONArray(strPushSettings);	
    	}
    	catch (JSONException e)
    	{
    		setDefaultPushSettings();
    		return;
		}

    	if (jsonPushNotifications != null)
    	{
    		// Resetting first means a kind found in an earlier load but missing now is defaulted
    		// again.
    		m_bContactNotificationSettingsSet = false;
    		m_bSpotNotificationSettingsSet = false;
    		m_bGroupNotificationSettingsSet = false;
    		
    		for (int i=0; i < jsonPushNotifications.length(); i++)
    		{
				try
				{
			        JSONObject jsonPushNotification = jsonPushNotifications.getJSONObject(i);
	
			        String strNotificationType = jsonPushNotification.getString("generalSettingName");
	
			        // "sound" may be stored as JSON null
        			String strNotificationEnabled = jsonPushNotification.getString("onOff");
        			// isNull is true both for a missing key and for JSON null, and either gives a
        			// null sound.
        			String strSound =  jsonPushNotification.isNull("sound") ? null : jsonPushNotification.getString("sound");
					
					// Only exactly "1" enables; any other onOff text, such as "true", disables.
					boolean bNotificationEnabled = strNotificationEnabled.equals(GS_NOTIFICATIONS_ENABLED);
					
					// Unknown tags are ignored; if a tag appears twice, the later entry wins.
					if (strNotificationType.equals("UMNOT"))
					{
						setContactNotificationEnabled(bNotificationEnabled);
						setContactNotificationSound(strSound);
						m_bContactNotificationSettingsSet = true;
					}
					else if (strNotificationType.equals("SMNOT"))
					{
						setSpotNotificationEnabled(bNotificationEnabled);						
						setSpotNotificationSound(strSound);
						m_bSpotNotificationSettingsSet = true;
					}						
					else if (strNotificationType.equals("GMNOT"))
					{
						setGroupNotificationEnabled(bNotificationEnabled);						
						setGroupNotificationSound(strSound);
						m_bGroupNotificationSettingsSet = true;
					}						
				}
				catch (JSONException e)
				{
					// A malformed entry (not an object, or missing its tag or onOff) is skipped;
					// earlier entries keep their effect.
					continue;
				}
    		}
    	}
    	
    	setDefaultPushSettingsOnlyIfNotSet();
    }
    
    public String getContactListPrivacy ()
    {
    	return m_contactListPrivacy;
    }
    
    public void setContactListPrivacy (String strContactListPrivacy)
    {
    	// Null and unknown values throw instead of falling back; during a load this ends in a full
    	// general-settings reset.
    	if(strContactListPrivacy==null)
    		throw new NullPointerException("null privacy setting");
    	
    	// Exact, case-sensitive match, whereas getServerContactListPrivacyValue compares without
    	// regard to case.
    	if (strContactListPrivacy.equals(CONTACT_LIST_EVERYONE_VALUE) || 
    			strContactListPrivacy.equals(CONTACT_LIST_MYCONTACTS_VALUE) ||
    			strContactListPrivacy.equals(CONTACT_LIST_NONE_VALUE))

    		m_contactListPrivacy = strContactListPrivacy;
    	else
    		throw new IllegalArgumentException("Invalid contact list privacy setting"); 
    	
    	fireSettingsChanged();
    }

    /**
     * Maps a numeric privacy level to its string: 2 everyone, 1 my contacts, 0 none, anything else
     * everyone. It is the inverse of getServerContactListPrivacyValue for 0 to 2.
     */
    private static String getContactListPrivacy(int nContactListPrivacy)
    {
		String strPrivacy = null;

		switch (nContactListPrivacy)
		{
			case 2:
				strPrivacy = CONTACT_LIST_EVERYONE_VALUE;
				break;
			case 1:
				strPrivacy = CONTACT_LIST_MYCONTACTS_VALUE;
				break;
			case 0:
				strPrivacy = CONTACT_LIST_NONE_VALUE;
				break;
			default:
				strPrivacy = CONTACT_LIST_EVERYONE_VALUE;
				break;
		}

		return strPrivacy;
    }
    
    /**
     * Converts the stored privacy string to a number: none 0, my contacts 1, everyone 2,
     * case-insensitive; -1 if nothing matches. Example: "my_contacts" gives 1. The stored value
     * must be non-null.
     */
    public int getServerContactListPrivacyValue()
	{
		int nCommunicationData = -1;
		String contactListPrivacy = m_contactListPrivacy;

		if ((contactListPrivacy.compareToIgnoreCase(ProcessSettings.CONTACT_LIST_NONE_VALUE) == 0))
		{
			nCommunicationData = 0;
		} else if ((contactListPrivacy.compareToIgnoreCase(ProcessSettings.CONTACT_LIST_MYCONTACTS_VALUE) == 0))
		{
			nCommunicationData = 1;
		} else if ((contactListPrivacy.compareToIgnoreCase(ProcessSettings.CONTACT_LIST_EVERYONE_VALUE) == 0))
		{
			nCommunicationData = 2;
		}
		return nCommunicationData;
	}
    
    public boolean isLocationEnabled()
    {
    	return m_bLocationEnabled;
    }
    
    public void setLocationEnabled(boolean bLocationEnabled)
    {
        // Enterprise behaviour forces location off, so stored or requested true is ignored and
        // false is saved on the next upload.
        if (Properties.isEnterpriseBehaviour())
        {
            m_bLocationEnabled = false;
        } else 
        {
            m_bLocationEnabled = bLocationEnabled;    	
        }
        fireSettingsChanged();
    }
    
    public boolean getDraggableSpace()
    {
		// A non-null forced state wins over the stored value; setting the override back to null
		// restores the stored one.
		return mForcedDraggableSpaceEnabledState != null ? mForcedDraggableSpaceEnabledState.booleanValue() : m_bSpaceDraggable;
	}
    
	public void setDraggableSpace(boolean bSpaceDraggable)
	{
		this.m_bSpaceDraggable = bSpaceDraggable;
		fireSettingsChanged();
	}
	
	public boolean getAllowLandscapeMode()
    {
		return m_bAllowLandscapeMode;
	}
	
	public void setAllowLandscapeMode(boolean bAllowLandscapeMode)
	{
		this.m_bAllowLandscapeMode = bAllowLandscapeMode;
		fireSettingsChanged();
	}
	
	public String getTextSize()
    {
		return m_textSize;
	}
	
	/**
	 * No validation; any string, including null, is stored and notified.
	 */
	public void setTextSize(String textSize)
	{
		this.m_textSize = textSize;
		fireSettingsChanged();
	}
	
	public String getChatBackgroundPath()
    {
		return m_chatBackgroundPath;
	}
	
	/**
	 * Holds either a predefined identifier such as "1" or "2" or a path, with no check on which.
	 */
	public void setChatBackgroundPath(String path)
	{
		this.m_chatBackgroundPath = path;
		fireSettingsChanged();
	}
	
	public String getVibrateGeneral()
    {
		return m_vibrateGeneral;
	}
	
	public void setVibrateGeneral(String vibrateGeneral)
	{
		this.m_vibrateGeneral = vibrateGeneral;
		fireSettingsChanged();
	}
	
	/**
	 * The raw value is kept, including "default" or null; translation happens only in the getter.
	 */
	public void setContactNotificationSound(String strNotificationSound)
    {

        m_contactNotificationSound = strNotificationSound;
        fireSettingsChanged();
        }
    
    public String getContactNotificationSound()
    {
    
    	// Only the literal "default" (any case) is translated to
    	// Device.DEFAULT_NOTIFICATION_RINGTONE's string form; null and other values pass through
    	// unchanged, since equalsIgnoreCase returns false for null.
    	boolean isDefault = "default".equalsIgnoreCase(m_contactNotificationSound);
       return isDefault ? Device.DEFAULT_NOTIFICATION_RINGTONE.toString() : m_contactNotificationSound;
    }
    
    public void setGroupNotificationSound(String strNotificationSound)
    {        
    	m_groupNotificationSound = strNotificationSound;
        fireSettingsChanged();
    }
    
    public String getGroupNotificationSound()
    {

    	boolean isDefault = "default".equalsIgnoreCase(m_groupNotificationSound);
        // Same "default" translation as the contact sound.
        return isDefault ? Device.DEFAULT_NOTIFICATION_RINGTONE.toString() : m_groupNotificationSound;
    }
    
    public void setSpotNotificationSound(String strNotificationSound)
    {        
    	m_spotNotificationSound = strNotificationSound;
        fireSettingsChanged();
    }
    
    public String getSpotNotificationSound()
    {

    	boolean isDefault = "default".equalsIgnoreCase(m_spotNotificationSound);
        // Same "default" translation as the contact sound.
        return isDefault ? Device.DEFAULT_NOTIFICATION_RINGTONE.toString() : m_spotNotificationSound;
    }
    
    
    /**
     * Like every setter here, it notifies listeners even when the value is unchanged.
     */
    public void setContactNotificationEnabled(boolean bContactNotificationEnabled)
    {
        m_bContactNotificationEnabled = bContactNotificationEnabled;
        fireSettingsChanged();
    }
    
    public boolean getContactNotificationEnabled()
    {
        return m_bContactNotificationEnabled;
    }

    public void setGroupNotificationEnabled(boolean bGroupNotificationEnabled)
    {
    	m_bGroupNotificationEnabled = bGroupNotificationEnabled;
        fireSettingsChanged();
    }
    
    public boolean getGroupNotificationEnabled()
    {
        return m_bGroupNotificationEnabled;
    }
    
    public void setSpotNotificationEnabled(boolean bSpotNotificationEnabled)
    {
    	m_bSpotNotificationEnabled = bSpotNotificationEnabled;
        fireSettingsChanged();
    }
    
    public boolean getSpotNotificationEnabled()
    {
        return m_bSpotNotificationEnabled;
    }
    
    public boolean getRenlenixMuted()
    {
		return m_bRenlenixMuted;
	}
	
	public void setRenlenixMuted(boolean bIsRenlenixMuted)
	{
		this.m_bRenlenixMuted = bIsRenlenixMuted;
		fireSettingsChanged();
	}
    
	public boolean getRemoveTextOnNotifications()
    {
        return m_bRemoveTextOnNotifications;
    }
    
    public void setRemoveTextOnNotifications(boolean bRemoveTextOnNotifications)
    {
        this.m_bRemoveTextOnNotifications = bRemoveTextOnNotifications;
        fireSettingsChanged();
    }
	
	public void setSynchronizeContacts(boolean bSynchronizeContacts)
	{
		m_bSynchronizeContacts = bSynchronizeContacts;
		fireSettingsChanged();
	}
	
	public boolean getSynchronizeContacts()
	{
		return m_bSynchronizeContacts;
	}
	
	public boolean getChatEnterSend()
	{
		return m_bChatEnterSend;
	}
	
	public String getRecordingVideoQuality()
	{
		return m_recordingVideoQuality;
	}
	
	public void setChatEnterSend(boolean bChatEnterSend)
	{
		m_bChatEnterSend = bChatEnterSend;
		fireSettingsChanged();
	}
	
	public String getUserAccountEmail()
    {
    	return m_userAccountEmail;
    }
    
    public String getUserAccountDomain()
    {
    	String result = "";
    	
    	String emailSplitted[] = getUserAccountEmail().split("@");
    	
    	if(emailSplitted!=null && emailSplitted.length>1)
    	{
    		result = emailSplitted[1];
    	}
    	
    	return "@"+result;
    }

    /**
     * Plain assignment with no change event, since the email is not part of the uploaded settings.
     */
    public void setUserAccountEmail(String strUserEmail)
    {
    	this.m_userAccountEmail = strUserEmail;
    }

    public void setPreviewChatMessageAttachments(boolean bPreviewChatMessageAttachments)
    {
        this.m_previewChatMessageAttachments = bPreviewChatMessageAttachments;
        fireSettingsChanged();
    }
    
    public boolean getPreviewChatMessageAttachments()
    {
        return m_previewChatMessageAttachments;
    }
    
    public void setRecordingVideoQuality(String strRecordingVideoQuality)
    {
        this.m_recordingVideoQuality = strRecordingVideoQuality;
        fireSettingsChanged();
    }
    
    /**
     * Stored as a long and written under MAIN_ACTIVITY_CLEAR_DB_KEY.
     */
    public void setMainActivityClearDBTimeStamp(long timeStamp)
    {
    	this.m_mainActivityClearDBTimeStamp = timeStamp;
    	fireSettingsChanged();
    }
    
    public long getMainActivityClearDBTimeStamp()
    {
        return this.m_mainActivityClearDBTimeStamp;
    }
    
    public boolean getNotifyNewVersionAvailable()
    {
        return m_bNotifyNewVersionAvailable;
    }
    
    public void setNotifyNewVersionAvailable(boolean bNotifyNewVersionAvailable)
    {
        this.m_bNotifyNewVersionAvailable = bNotifyNewVersionAvailable;
        fireSettingsChanged();
    }
    
    public boolean getJoinSpotsButtonAlreadyShown()
    {
        return m_bJoinSpotsButtonAlreadyShown;
    }
    
    public void setJoinSpotsButtonAlreadyShown(boolean bJoinSpotsButtonAlreadyShown)
    {
        this.m_bJoinSpotsButtonAlreadyShown = bJoinSpotsButtonAlreadyShown;
        fireSettingsChanged();
    }
    
    public long getNewVersionLastCheckDate()
    {
        return m_newVersionLastCheckDate;
    }
    
    /**
     * Saved under the key named NEW_VERSION_DIALOG_LAST_DISPLAYED_DATE.
     */
    public void setNewVersionLastCheckDate(long newVersionLastCheckDate)
    {
        m_newVersionLastCheckDate = newVersionLastCheckDate;
        fireSettingsChanged();
    }
    
    public boolean getShowInfoOnAddToCloud()
    {
        return m_bShowInfoOnAddToCloud;
    }
    
    public void setShowInfoOnAddToCloud(boolean bShowInfoOnAddToCloud)
    {
        this.m_bShowInfoOnAddToCloud = bShowInfoOnAddToCloud;
        fireSettingsChanged();
    }
    
    public boolean getShowInviteDialogOnOpenRPanel()
    {
        return m_bShowInviteDialogOnOpenRPanel;
    }
    
    public void setShowInviteDialogOnOpenRPanel(boolean bShowInviteDialogOnOpenRPanel)
    {
        this.m_bShowInviteDialogOnOpenRPanel = bShowInviteDialogOnOpenRPanel;
        fireSettingsChanged();
    }
    
    public String getPromoActivationCode()
    {
        return m_strPromoActivationCode;
    }
        
    /**
     * Null is allowed and is dropped from the JSON on upload.
     */
    public void setPromoActivationCode(String strPromoActivationCode)
    {
        this.m_strPromoActivationCode = strPromoActivationCode;
        fireSettingsChanged();
    }
    
    public boolean getShowInviteDialogOnStart()
    {
        return m_bShowInviteDialogOnStart;
    }
    
    public void setShowInviteDialogOnStart(boolean bShowInviteDialog)
    {
        this.m_bShowInviteDialogOnStart = bShowInviteDialog;
        fireSettingsChanged();
    }
    
    public int getMyChatsOrganization()
    {
        return m_myChatsOrganization;
    }
    
    /**
     * Enterprise behaviour forces MYCHATS_ORGANIZATION__ALLTOGETHER. Unlike most setters it fires
     * no change event, so listeners learn of the new value only through a later event.
     */
    public void setMyChatsOrganization(int myChatsOrganization)
    {
        if (Properties.isEnterpriseBehaviour())
        {
            m_myChatsOrganization = MYCHATS_ORGANIZATION__ALLTOGETHER;
        } else 
        {
            m_myChatsOrganization = myChatsOrganization;     
        }
    }
    

    public boolean isMyChatsOrganizationManuallyChanged()
    {
        return m_bMyChatsOrganizationManuallyChanged;
    }
    
    /**
     * Stored in memory only, with no event.
     */
    public void setMyChatsOrganizationManuallyChanged(boolean manuallyChanged)
    {
        m_bMyChatsOrganizationManuallyChanged = manuallyChanged;
    }




	/**
	 * Null clears the override; a non-null value is reported by getDraggableSpace without changing
	 * the stored setting or notifying listeners.
	 */
	public void setForcedDraggableSpaceEnabledState (Boolean bForcedDraggableSpaceEnabledState)
	{
		mForcedDraggableSpaceEnabledState = bForcedDraggableSpaceEnabledState;
	}

	public boolean getInviteNotificationDismissed()
	{
		return m_inviteNotificationDismissed;
	}
	public void setInviteNotificationDismissed(boolean inviteNotificationDismissed)
	{
		this.m_inviteNotificationDismissed = inviteNotificationDismissed;
		fireSettingsChanged();
	}


	public boolean getAgendaNotificationDismissed()
	{
		return m_agendaNotificationDismissed;
	}
	/**
	 * The parameter has the same name as the field, so the assignment needs this. to reach the
	 * field.
	 */
	public void setAgendaNotificationDismissed(boolean m_agendaNotificationDismissed)
	{
		this.m_agendaNotificationDismissed = m_agendaNotificationDismissed;
		fireSettingsChanged();
	}


	
	public boolean settingsDownloaded()
	{
		return m_bSettingsDownloaded;
	}

	/**
	 * A plain flag that callers set themselves; it neither triggers nor is set by
	 * notifySettingsDownloaded.
	 */
	public void setSettingsDownloaded (boolean bSettingsDownloaded)
	{
		m_bSettingsDownloaded = bSettingsDownloaded;
	}
	
	/**
	 * Ensures internalUploadSettings runs on the main thread: directly if already there, otherwise
	 * posted to the main looper. In the posted case this returns before the upload and serializes
	 * the values current when the runnable runs.
	 */
	public void uploadSettings()
	{
		if(Looper.myLooper()==Looper.getMainLooper())
		{
			internalUploadSettings();
		}
		else
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{						
				@Override
				public void run() 
				{
					internalUploadSettings();
				}
			});
		}
	}
	
	/**
	 * Writes the general JSON, push JSON and mute map to the database, then calls DoSettingUpload
	 * on the state machine. The mute map comes from the settings object held by ActivityBase, not
	 * from this instance's field.
	 */
	private void internalUploadSettings()
	{
		ActivityBase.getInstance().getDataBase().updateUserSettings(getGeneralSettings(), getPushNotificationSettings(), ActivityBase.getInstance().getSettings().getMutedSBCodes());
		ActivityBase.getInstance().getStateMachine().DoSettingUpload();
	}
	
	/**
	 * Seeds a new account with only the join-spots flag set to false, the opposite of the
	 * existing-user default; returns null if building the object fails.
	 */
	public static JSONObject getNewUserGeneralSettingValues()
	{
	    JSONObject jsonSettings = new JSONObject();
	    
	    try 
	    {
	        jsonSettings.put(JOIN_SPOTS_BUTTON_ALREADY_SHOWN_KEY, false);
        } catch (JSONException e) 
        {
            jsonSettings = null;
        }
	    
	    return jsonSettings;
	}
}
