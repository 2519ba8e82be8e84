/*
 * Only constant values with no behaviour: keys and values for push settings, notification type
 * codes, spot and app categories, cloud item types and paging sizes, chat activity codes, and
 * privacy, agenda and ACL modes. Several groups reuse the same small numbers or strings, so a
 * value only means something together with the key or field it is read from, and changing one
 * alters what every user of that constant sends or compares.
 */
package com.renlenix.common;

import com.renlenix.spotbroslib.property.Properties;

/**
 * Web Server defines and constants
 */
public class WebServerTypesDefinition 
{
	/**
	 * Field names in a push-setting record; the values that go with them are the PUSH_VALUE_
	 * strings below.
	 */
	public static final String PUSH_KEY_NOTIFICATION_NAME = "generalSettingName";
	public static final String PUSH_KEY_SOUND_NAME = "sound";
	public static final String PUSH_KEY_NOTIFICATION_ENABLED_NAME = "onOff";
	
	/**
	 * Both settings use "0" and "1", but "0" means disabled for notifications and muted for mute,
	 * so the same string reads oppositely depending on the key it sits under.
	 */
	public static final String PUSH_VALUE_NOTIFICATION_DISABLED = "0";
	public static final String PUSH_VALUE_NOTIFICATION_ENABLED = "1";
	public static final String PUSH_VALUE_MUTE_MUTED = "0";
	public static final String PUSH_VALUE_MUTE_UNMUTED = "1";
	public static final String PUSH_VALUE_SOUND_DEFAULT = "default";
	public static final String PUSH_VALUE_SOUND_NO_SOUND = "noSound";
	
	public static final String PUSH_VALUE_NOTIF_TYPE_GROUP = "GMNOT";
	public static final String PUSH_VALUE_NOTIF_TYPE_SPOT = "SMNOT";
	public static final String PUSH_VALUE_NOTIF_TYPE_CONTACT = "UMNOT";
	public static final String PUSH_VALUE_NOTIF_TYPE_SHOUT = "SHNOT";
	public static final String PUSH_VALUE_SHOUT_SBCODE = "SHOUTIT";
	
	/**
	 * Default on/off states: shout notifications start off while spot notifications start on.
	 */
	public static final boolean PUSH_VALUE_NOTIFICATIONS_DEFAULT_SHOUT_STATUS = false;
	public static final boolean PUSH_VALUE_NOTIFICATIONS_DEFAULT_SPOT_STATUS = true;
	
	public static final boolean MUTE_RENLENIX_DEFAULT_VALUE = false;
	
	// Server Android process
	public static final int ANDROID_DEVICE = 1;
	
	public static final String PUSH_SENDER_ID = Properties.GCM_SENDER_ID;
	public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
	
	/**
	 * RENLENIX_OFFICIAL_SBCODE and PUSH_VALUE_SHOUT_SBCODE are both 7 characters, matching this
	 * length.
	 */
	public static final int SBCODE_LENGHT = 7;
	
	// Restricted Chat
	public static final String FORWARD_TYPE_TO_GROUP = "GROUP";
	public static final String FORWARD_TYPE_TO_SPOT = "SPOT";
	public static final String FORWARD_TYPE_TO_UNICAST = "UNICAST";
	
	// Restricted Chat
	public static final String GROUP_MODE_NORMAL = "0";
	/**
	 * Group modes are the strings "0" and "1", not ints, unlike the category and notification
	 * codes.
	 */
	public static final String GROUP_MODE_DISTRIBUTION_LIST = "1";
	
	// RenleNix official SBCODE
	public static final String RENLENIX_OFFICIAL_SBCODE = "E6USYTF";
	
	// Spots top type categories
	public final static int SPOT_CATEGORY_TRENDING = 1000;
	
	// Spots scope in group spots.
	public final static String GROUP_SPOT_SCOPE_CROSS_COMPANY = "0";
	public final static String GROUP_SPOT_SCOPE_MY_COMPANY = "1";
	
	// NotificationsType
	public final static int R1_NOTIFICATION_TYPE_CONTACT_REQUEST = 2;
	/**
	 * R1 types use 2, 3, 7, 8 and 10; none of these appear among the R2 types below, so one number
	 * is enough to tell the type.
	 */
	public final static int R1_NOTIFICATION_TYPE_CONTACT_UNREQUEST = 3;
	public final static int R1_NOTIFICATION_TYPE_GROUP_INVITATION = 7;
	public final static int R1_NOTIFICATION_TYPE_SPOT_INVITATION = 8;
	public final static int R1_NOTIFICATION_TYPE_VALID_EMAIL = 10;
	
	// NotificationType for R2
	public final static int R2_NOTIFICATION_TYPE_CONTACT_BLOCKED = 4;
	public final static int R2_NOTIFICATION_TYPE_CONTACT_UNBLOCKED = 5;
	public final static int R2_NOTIFICATION_TYPE_NEW_CONTACT = 6;
	public final static int R2_NOTIFICATION_TYPE_USER_STARTED_SESSION = 9;
	public final static int R2_NOTIFICATION_TYPE_MESSAGE_READ = 13;

	/**
	 * Profile picture updates use 1, which no other notification type in either set uses.
	 */
	public final static int R2_NOTIFICATION_TYPE_PROFILE_PIC_UPDATED = 1;
	
	// Apps search
	public final static int APPS_SEARCH_NO = 0;
	public final static int APPS_SEARCH_YES = 1;
	
	// Spots categories
	public final static int SPOT_CATEGORY_FUN = 1;
	/**
	 * Regular spot categories run from 1 to 6; the trending value 1000 lies outside this range, so
	 * it can't be confused with any of them.
	 */
	public final static int SPOT_CATEGORY_SPORTS = 2;
	public final static int SPOT_CATEGORY_NEWS = 3;
	public final static int SPOT_CATEGORY_COMMUNITIES = 4;
	public final static int SPOT_CATEGORY_TECHNOLOGY = 5;
	public final static int SPOT_CATEGORY_OTHERS = 6;
	
	// Apps CATEGORY
	public final static int APP_CATEGORY_UTILITIES = 1;
	/**
	 * App categories reuse 1 to 6, the same numbers as spot categories, so a bare category id
	 * doesn't say which list it belongs to.
	 */
	public final static int APP_CATEGORY_PRODUCTIVITY = 2;
	public final static int APP_CATEGORY_NEWS = 3;
	public final static int APP_CATEGORY_GAMES = 4;
	public final static int APP_CATEGORY_COMPANIES = 5;
	public final static int APP_CATEGORY_OTHERS = 6;
	
	// Chat activity notification
	public static final String CHAT_ACTIVITY_NOTIFICATION_READ_MESSAGE = "R";
	public static final String CHAT_ACTIVITY_NOTIFICATION_IS_TYPING = "T";
	public static final String CHAT_ACTIVITY_NOTIFICATION_STOPPED_TYPING = "U";
	
	// Messages Rating Acction
	public static final int MESSAGE_LIKE = 1;
	public static final int MESSAGE_DISLIKE = 2;
	
	// Privace List Type
	public static final int PRIVACY_LIST_MEMBERS_NONE = 0;
	public static final int PRIVACY_LIST_MEMBERS_MYCONTACTS = 1;
	public static final int PRIVACY_LIST_MEMBERS_EVERYONE = 2;
	
	// Default Messages Rating
	public static final double DEFAULT_RATING = 5;
    
	// Agenda modes
	public static final String AGENDA_MODE_ALL = "ALL";
	public static final String AGENDA_MODE_OWN = "OWN";

	// Items Requests Numbers
	public static final int NEWSFEED_ITEMS_NUMBER_FIRST_REQUEST = 100;
	public static final String GET_BACKWARD = "BACK";
	public static final String GET_FORWARD = "FWD";

	// Cloud Numbers
	public static final int CLOUD_REFRESH_REQUEST_ITEM_NUMBER = 25;
	public static final int CLOUD_LOAD_MORE_REQUEST_ITEM_NUMBER = 25;
	/**
	 * 0 selects every cloud item type, while 1, 2, 3, 10 and 100 each pick one kind.
	 */
	public static final int CLOUD_ITEM_TYPE_ALL = 0;
	public static final int CLOUD_ITEM_TYPE_IMAGE = 1;
	public static final int CLOUD_ITEM_TYPE_AUDIO = 2;
	public static final int CLOUD_ITEM_TYPE_VIDEO = 3;
	public static final int CLOUD_ITEM_TYPE_FILE = 10;
	public static final int CLOUD_ITEM_TYPE_YOUTUBE = 100;
	
	public static final String CLOUD_ITEM_TYPE_IMAGE_STR = "1";
	public static final String CLOUD_ITEM_TYPE_AUDIO_STR = "2";
	public static final String CLOUD_ITEM_TYPE_VIDEO_STR = "3";
	public static final String CLOUD_ITEM_TYPE_FILE_STR = "4";
	
	// Cloud Last Update Dirty
	public static final int CLOUD_LAST_UPDATE_DIRTY_NO = 0;
	public static final int CLOUD_LAST_UPDATE_DIRTY_YES = 1;
	
	public static final String ACL_MODE_ACL = "ACL";
	public static final String ACL_MODE_OPEN = "OPEN";
	public static final String ACL_MODE_CLOSED = "CLOSED";
	
	public static final int SUBJECT_MAX_LENGTH = 500;
	/**
	 * Three spaces rather than an empty string, so isEmpty() is false on it while trim().isEmpty()
	 * is true.
	 */
	public static final String LAST_NAME_EMPTY = "   ";
	
}
