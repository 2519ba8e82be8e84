/*
 * Holds the integer type codes that tag API events. Requests and their _R responses sit in the
 * 0x11 block, session and keep-alive codes in 0x13 and 0x14, failure codes in 0x12, 0x15 and 0x16,
 * and asynchronous server notifications in 0x17, plus a few negative codes. Three static
 * predicates classify a code by a numeric range with named exclusions, so a value's placement
 * decides how it is classed. EventAffectsUIContactGSCache switches on an event's code and, for
 * some codes, casts the event to its concrete class to read a field.
 */
package com.renlenix.api.events;

import com.renlenix.api.core.CApiEvent;

/**
 * Only static constants and methods; nothing here keeps state.
 */
public final class CApiEventTypes
{

	/**
	 * Lies below the lower bound of every predicate, so all three return false for it.
	 */
	public static final int API_EVENT_TYPE_TUNNELED = 0x00000001;

	public static final int API_EVENT_TYPE_KEEP_ALIVE = 0x14000000;
	public static final int API_EVENT_TYPE_NOTIFY_EVENT_ACK = 0x14000001;
	/**
	 * KEEP_ALIVE_R is two above KEEP_ALIVE, with NOTIFY_EVENT_ACK between them, so a response code
	 * cannot be found by adding one to its request.
	 */
	public static final int API_EVENT_TYPE_KEEP_ALIVE_R = 0x14000002;
	public static final int API_EVENT_TYPE_GET_SESSION_KEY = 0x13000000;
	public static final int API_EVENT_TYPE_GET_SESSION_KEY_R = 0x13000001;
	public static final int API_EVENT_TYPE_START_SESSION_V1 = 0x13000008;
	public static final int API_EVENT_TYPE_START_SESSION_V1_R = 0x13000009;
	/**
	 * 0x13001006 lies inside the 0x12000004 to 0x17000012 window and no predicate excludes it, so
	 * all three return true for it.
	 */
	public static final int API_EVENT_TYPE_GET_USER_MASTER_KEY = 0x13001006;

	/**
	 * Every 0x11 code from here on is below 0x12000004, the lowest bound any predicate accepts, so
	 * none of them counts as a notification.
	 */
	public static final int API_EVENT_TYPE_REGISTER_ACCOUNT = 0x11000021;
	public static final int API_EVENT_TYPE_REGISTER_ACCOUNT_R = 0x11000022;
	public static final int API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION = 0x11000023;
	public static final int API_EVENT_TYPE_RESOLVE_R1_NOTIFICATION_R = 0x11000024;
	public static final int API_EVENT_TYPE_UPLOAD_PROFILE_DATA = 0x11000029;
	public static final int API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R = 0x1100002A;
	public static final int API_EVENT_TYPE_SET_PROFILE_PIC = 0x11000027;
	public static final int API_EVENT_TYPE_SET_PROFILE_PIC_R = 0x11000028;
	public static final int API_EVENT_TYPE_UPLOAD_PROFILE_PIC = 0x1100002F;
	public static final int API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R = 0x11000030;
	public static final int API_EVENT_TYPE_GET_USER_CONTACTS = 0x11000031;
	public static final int API_EVENT_TYPE_GET_USER_CONTACTS_R = 0x11000032;
	public static final int API_EVENT_TYPE_UPDATE_STATUS = 0x11000033;
	public static final int API_EVENT_TYPE_UPDATE_STATUS_R = 0x11000034;
	public static final int API_EVENT_TYPE_GET_PROFILE_PIC = 0x11000025;
	public static final int API_EVENT_TYPE_GET_PROFILE_PIC_R = 0x11000026;
	public static final int API_EVENT_TYPE_SEND_PING = 0x11000035;
	public static final int API_EVENT_TYPE_SEND_PING_R = 0x11000036;
	public static final int API_EVENT_TYPE_UPDATE_LOCATION = 0x11000037;
	public static final int API_EVENT_TYPE_UPDATE_LOCATION_R = 0x11000038;
	public static final int API_EVENT_TYPE_CREATE_GROUP = 0x1100003B;
	public static final int API_EVENT_TYPE_CREATE_GROUP_R = 0x1100003C;
	public static final int API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT = 0x1100003D;
	public static final int API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R = 0x1100003E;
	public static final int API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS = 0x1100003F;
	public static final int API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R = 0x11000040;
	public static final int API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT = 0x11000041;
	public static final int API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R = 0x11000042;
	public static final int API_EVENT_TYPE_JOIN_GS = 0x11000043;
	public static final int API_EVENT_TYPE_JOIN_GS_R = 0x11000044;
	public static final int API_EVENT_TYPE_LEAVE_GS = 0x11000045;
	public static final int API_EVENT_TYPE_LEAVE_GS_R = 0x11000046;
	public static final int API_EVENT_TYPE_KICK_BAN_GS_USER = 0x11000049;
	public static final int API_EVENT_TYPE_KICK_BAN_GS_USER_R = 0x1100004A;
	public static final int API_EVENT_TYPE_CREATE_SPOT = 0x1100004B;
	public static final int API_EVENT_TYPE_CREATE_SPOT_R = 0x1100004C;
	public static final int API_EVENT_TYPE_REGISTER_ACCOUNT_V2 = 0x11000051;
	public static final int API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R = 0x11000052;
	public static final int API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS = 0x1100004F;
	public static final int API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS_R = 0x11000050;
	public static final int API_EVENT_TYPE_SET_GS_DESCRIPTION = 0x11000057;
	public static final int API_EVENT_TYPE_SET_GS_DESCRIPTION_R = 0x11000058;
	public static final int API_EVENT_TYPE_UPLOAD_ATTACHMENT = 0x11000059;
	public static final int API_EVENT_TYPE_UPLOAD_ATTACHMENT_R = 0x1100005A;
	public static final int API_EVENT_TYPE_UPLOAD_ATTACHMENT_TEXT = 0x1100005B;
	public static final int API_EVENT_TYPE_UPLOAD_ATTACHMENT_TEXT_R = 0x1100005C;
	public static final int API_EVENT_TYPE_GET_USER_SETTINGS = 0x1100005D;
	public static final int API_EVENT_TYPE_GET_USER_SETTINGS_R = 0x1100005E;
	public static final int API_EVENT_TYPE_SET_USER_SETTINGS = 0x1100005F;
	public static final int API_EVENT_TYPE_SET_USER_SETTINGS_R = 0x11000060;
	public static final int API_EVENT_TYPE_RATE_SB_CODE = 0x11000065;
	public static final int API_EVENT_TYPE_RATE_SB_CODE_R = 0x11000066;
	public static final int API_EVENT_TYPE_SB_LIKE = 0x11000061;
	public static final int API_EVENT_TYPE_SB_LIKE_R = 0x11000062;
	public static final int API_EVENT_TYPE_COMMENT_MESSAGE = 0x11000063;
	public static final int API_EVENT_TYPE_COMMENT_MESSAGE_R = 0x11000064;
	public static final int API_EVENT_TYPE_FORWARD_MESSAGE = 0x11000067;
	public static final int API_EVENT_TYPE_FORWARD_MESSAGE_R = 0x11000068;
	public static final int API_EVENT_TYPE_GET_SB_USERS_AROUND = 0x11000069;
	/**
	 * This response is seven above its request, 0x11000069, not one, so look codes up by name
	 * rather than by arithmetic.
	 */
	public static final int API_EVENT_TYPE_GET_SB_USERS_AROUND_R = 0x11000070;
	public static final int API_EVENT_TYPE_SET_DEVICE_TOKEN = 0x11000071;
	public static final int API_EVENT_TYPE_SET_DEVICE_TOKEN_R = 0x11000072;
	public static final int API_EVENT_TYPE_GET_SB_MESSAGE = 0x1100007D;
	public static final int API_EVENT_TYPE_GET_SB_MESSAGE_R = 0x1100007E;
	public static final int API_EVENT_TYPE_SHARE_LOCATION = 0x11000087;
	public static final int API_EVENT_TYPE_SHARE_LOCATION_R = 0x11000088;
	public static final int API_EVENT_TYPE_SHARE_PICTURE = 0x11000089;
	public static final int API_EVENT_TYPE_SHARE_PICTURE_R = 0x1100008A;


	public static final int API_EVENT_TYPE_ADD_ITEM_TO_CLOUD = 0x11000099;
	public static final int API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R = 0x1100009A;

	public static final int API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD = 0x110000AF;
	public static final int API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD_R = 0x110000B0;

	public static final int API_EVENT_TYPE_GET_CLOUD_INFO = 0x1100009D;
	public static final int API_EVENT_TYPE_GET_CLOUD_INFO_R = 0x1100009E;
	public static final int API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD = 0x1100009B;
	public static final int API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R = 0x1100009C;
	public static final int API_EVENT_TYPE_REPORT_MESSAGE = 0x11000097;
	public static final int API_EVENT_TYPE_REPORT_MESSAGE_R = 0x11000098;
	public static final int API_EVENT_TYPE_GET_NEWS_FEED = 0x11000083;
	public static final int API_EVENT_TYPE_GET_NEWS_FEED_R = 0x11000084;
	public static final int API_EVENT_TYPE_FOLLOW_APP = 0x1100008F;
	public static final int API_EVENT_TYPE_FOLLOW_APP_R = 0x11000090;
	public static final int API_EVENT_TYPE_UNFOLLOW_APP = 0x11000091;
	public static final int API_EVENT_TYPE_UNFOLLOW_APP_R = 0x11000092;
	public static final int API_EVENT_TYPE_GET_APPS = 0x11000093;
	public static final int API_EVENT_TYPE_GET_APPS_R = 0x11000094;
	public static final int API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC = 0x1100008B;
	public static final int API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R = 0x1100008C;
	public static final int API_EVENT_TYPE_UPDATE_GS_PROFILE = 0x1100008D;
	public static final int API_EVENT_TYPE_UPDATE_GS_PROFILE_R = 0x1100008E;

	/**
	 * Negative codes fall below every predicate's lower bound. The values -255 through -247
	 * interleave several pairs: SEARCH_R at -247 is six above SEARCH.
	 */
	public static final int API_EVENT_TYPE_SEARCH = -253;
	public static final int API_EVENT_TYPE_SEARCH_R = -247;
	public static final int API_EVENT_TYPE_GET_COUNTRY_LIST = -255;
	public static final int API_EVENT_TYPE_GET_COUNTRY_LIST_R = -254;

	public static final int API_EVENT_TYPE_GET_PROFILE = 0x11000015;
	public static final int API_EVENT_TYPE_GET_PROFILE_R = 0x11000016;
	public static final int API_EVENT_TYPE_BLOCK_USER = 0x11000005;
	public static final int API_EVENT_TYPE_BLOCK_USER_R = 0x11000006;
	public static final int API_EVENT_TYPE_GET_ACTIVITY = 0x11000009;
	public static final int API_EVENT_TYPE_GET_ACTIVITY_R = 0x1100000A;
	public static final int API_EVENT_TYPE_LINK_PHONE = 0x1100000B;
	public static final int API_EVENT_TYPE_LINK_PHONE_R = 0x1100000C;
	public static final int API_EVENT_TYPE_LIST_MY_AGENDA = 0x1100000D;
	public static final int API_EVENT_TYPE_LIST_MY_AGENDA_R = 0x1100000E;
	public static final int API_EVENT_TYPE_SEND_CONTACT_REQUEST = 0x1100000F;
	public static final int API_EVENT_TYPE_SEND_CONTACT_REQUEST_R = 0x11000010;
	public static final int API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST = 0x11000011;
	public static final int API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R = 0x11000012;
	public static final int API_EVENT_TYPE_SEND_MESSAGES_TO_USER = 0x11000019;
	public static final int API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R = 0x1100001A;
	public static final int API_EVENT_TYPE_GET_MESSAGES_SINCE = 0x11000017;
	public static final int API_EVENT_TYPE_GET_MESSAGES_SINCE_R = 0x11000018;
	public static final int API_EVENT_TYPE_GET_MESSAGES_TILL = 0x11000053;
	public static final int API_EVENT_TYPE_GET_MESSAGES_TILL_R = 0x11000054;
	public static final int API_EVENT_TYPE_UN_BLOCK_USER = 0x11000013;
	public static final int API_EVENT_TYPE_UN_BLOCK_USER_R = 0x11000014;
	public static final int API_EVENT_TYPE_GET_FILE_INFO = 0x1100002D;
	public static final int API_EVENT_TYPE_GET_FILE_INFO_R = 0x1100002E;
	public static final int API_EVENT_TYPE_UPLOAD_PHONE_BOOK = 0x1100001D;
	public static final int API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R = 0x1100001E;
	public static final int API_EVENT_TYPE_WATCH_MESSAGE = 0x11000079;
	public static final int API_EVENT_TYPE_WATCH_MESSAGE_R = 0x1100007A;
	public static final int API_EVENT_TYPE_UNWATCH_MESSAGE = 0x1100007B;
	public static final int API_EVENT_TYPE_UNWATCH_MESSAGE_R = 0x1100007C;
	public static final int API_EVENT_TYPE_UPLOAD_EMAIL_BOOK = 0x110000A7;
	public static final int API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R = 0x110000A8;
	public static final int API_EVENT_TYPE_CHANGE_EMAIL = 0x110000A9;
	public static final int API_EVENT_TYPE_CHANGE_EMAIL_R = 0x110000AA;
	public static final int API_EVENT_TYPE_UPDATE_PASSWORD = 0x110000AB;
	public static final int API_EVENT_TYPE_UPDATE_PASSWORD_R = 0x110000AC;
	public static final int API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY = 0x110000AD;
	public static final int API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R = 0x110000AE;
	public static final int API_EVENT_TYPE_NOTIFY_APP_ACTIVITY = 0x110000B3;
	public static final int API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R = 0x110000B4;
	public static final int API_EVENT_TYPE_REVOKE_FILE = 0x110000B7;
	public static final int API_EVENT_TYPE_REVOKE_FILE_R = 0x110000B8;
	public static final int API_EVENT_TYPE_SEARCH_MUSIC = 0x110000A1;
	public static final int API_EVENT_TYPE_SEARCH_MUSIC_R = 0x110000A2;
	public static final int API_EVENT_TYPE_GET_DISCOVER_INFO = 0x1100009F;
	public static final int API_EVENT_TYPE_GET_DISCOVER_INFO_R = 0x110000A0;

	public static final int API_EVENT_TYPE_SEARCH_V2 = 0x1100007F;
	public static final int API_EVENT_TYPE_SEARCH_V2_R = 0x11000080;

	public static final int API_EVENT_TYPE_SCAN_SPOTS= -250;
	public static final int API_EVENT_TYPE_SCAN_SPOTS_R = -249;

	public static final int API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA = 0x110000A3;
	public static final int API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R = 0x110000A4;
	public static final int API_EVENT_TYPE_NOTIFY_SPOT_VISIT = 0x110000A5;
	public static final int API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R = 0x110000A6;

	/**
	 * Serves as the exclusive upper bound of EventIsNotification; the other two predicates stop at
	 * 0x17000012.
	 */
	public static final int API_EVENT_TYPE_MAX_NOTIFICATION = 0x17000FFF;

	/**
	 * This code is negative despite its NOTIFY prefix, so all three predicates return false for
	 * it.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_STATUS_FEED_DATA = -248;
	public static final int API_EVENT_TYPE_NOTIFY_COMMS_ERROR = 0x15000000;
	/**
	 * Lies inside every predicate's range, but each of the three excludes it by name.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_FAILED_EVENT = 0x16000000;

	public static final int API_EVENT_TYPE_NOTIFY_SERVICE_NOTIFICATION = 0x15000001;
	public static final int API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA = 0x15000002;
	public static final int API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE = 0x15000003;

	/**
	 * Declared apart from the other 0x17 codes, but its value falls between GROUP_SPOT_INVITATION
	 * and NEWS_FEED_NOTIFICATION.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_NEW_CONTACT = 0x1700000F;
	/**
	 * Lower bound of all three predicates. The bound is inclusive in RequestEventIsNotification
	 * and EventIsNotification but strict in EventIsNotificationExcludeErrors, so only the latter
	 * rejects this code.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT=0x12000004;
	/**
	 * Only EventIsNotificationExcludeErrors excludes this code by name; the other two predicates
	 * return true for it.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT=0x12000005;
	/**
	 * ASYNCHRONOUS SERVER NOTIFICATIONS.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA = 0x17000000;
	public static final int API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION = 0x17000001;
	public static final int API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION = 0x17000002;
	public static final int API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION = 0x17000004;
	public static final int API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION = 0x17000003;
	public static final int API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION = 0x17000005;
	public static final int API_EVENT_TYPE_NOTIFY_CLIENT_SESSION_ENDED = 0x17000006;
	public static final int API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS = 0x17000007;
	public static final int API_EVENT_TYPE_NOTIFY_CLIENT_ENDED_SESSION_NOTIFICATION_TO_CONTANCTS = 0x17000008;
	public static final int API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA = 0x17000009;
	public static final int API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA = 0x1700000A;
	public static final int API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING = 0x1700000B;
	public static final int API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA = 0x1700000D;
	public static final int API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION = 0x1700000E;
	public static final int API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION = 0x17000010;
	public static final int API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2 = 0x17000011;
	public static final int API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION = 0x17000012;
	public static final int API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION = 0x17000013;
	/**
	 * This code and 0x17000013 are above 0x17000012, so only EventIsNotification, which runs up to
	 * 0x17000FFF, accepts them.
	 */
	public static final int API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION = 0x17000014;

	public static final int API_EVENT_TYPE_GET_ONLINERS = -252;
	public static final int API_EVENT_TYPE_GET_ONLINERS_R = -251;

	/**
	 * Accepts codes from 0x12000004 to 0x17000012 inclusive, minus the request forms KEEP_ALIVE,
	 * GET_SESSION_KEY and START_SESSION_V1, and minus NOTIFY_FAILED_EVENT. Their _R forms are not
	 * listed and return true. Example: NOTIFY_EVENT_ACK 0x14000001 is in range and not excluded,
	 * so it gives true; 0x17000014 is past the upper bound, so it gives false.
	 */
	public static boolean RequestEventIsNotification(
			int nEventType
			)
	{
		return (
				(nEventType >= API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT) &&
				(nEventType <= API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION) &&
				(nEventType != API_EVENT_TYPE_KEEP_ALIVE) &&
				(nEventType != API_EVENT_TYPE_GET_SESSION_KEY) &&
				(nEventType != API_EVENT_TYPE_START_SESSION_V1) &&
				(nEventType != API_EVENT_TYPE_NOTIFY_FAILED_EVENT)
				);
	}

	/**
	 * Has the same ceiling as RequestEventIsNotification but a strict floor, so
	 * NOTIFY_WEB_FAILED_EVENT itself fails. It excludes the _R forms of keep-alive, session key
	 * and session start, plus NOTIFY_FAILED_EVENT and NOTIFY_INTERNAL_FAILED_EVENT. Example:
	 * KEEP_ALIVE 0x14000000 is not listed and returns true, while KEEP_ALIVE_R 0x14000002 returns
	 * false.
	 */
	public static boolean EventIsNotificationExcludeErrors(
			int nEventType
			)
	{
		return (
				(nEventType > API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT) &&
				(nEventType <= API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION) &&

				(nEventType != API_EVENT_TYPE_KEEP_ALIVE_R) &&
				(nEventType != API_EVENT_TYPE_GET_SESSION_KEY_R) &&
				(nEventType != API_EVENT_TYPE_START_SESSION_V1_R) &&
				(nEventType != API_EVENT_TYPE_NOTIFY_FAILED_EVENT) &&
				(nEventType != API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT)
				);
	}

	/**
	 * The widest of the three: it runs from 0x12000004 inclusive up to but not including
	 * 0x17000FFF, excluding three _R codes and NOTIFY_FAILED_EVENT. Example: 0x17000014 passes
	 * here but fails the other two predicates, whose ceiling is 0x17000012.
	 */
	public static boolean EventIsNotification(
			int nEventType
			)
	{
		// Each exclusion lies inside the range. Any new code placed between 0x12000004 and
		// 0x17000FFF counts as a notification here unless it is added to this list.
		return (
				(nEventType >= API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT) &&
				(nEventType < API_EVENT_TYPE_MAX_NOTIFICATION) &&

				(nEventType != API_EVENT_TYPE_KEEP_ALIVE_R) &&
				(nEventType != API_EVENT_TYPE_GET_SESSION_KEY_R) &&
				(nEventType != API_EVENT_TYPE_START_SESSION_V1_R) &&
				(nEventType != API_EVENT_TYPE_NOTIFY_FAILED_EVENT)
				);
	}

	/**
	 * Returns true for a fixed set of codes and, for three codes, a flag or string read from the
	 * event itself; every other code gives false. The event must be an instance of the class that
	 * matches its code, because those three cases cast it.
	 */
	public static boolean EventAffectsUIContactGSCache(
			CApiEvent event
			)
	{
		boolean bRet = false;
		switch(event.GetEventType())
		{
		case API_EVENT_TYPE_CREATE_GROUP_R:
		case API_EVENT_TYPE_JOIN_GS_R:
		case API_EVENT_TYPE_LEAVE_GS_R:
		case API_EVENT_TYPE_CREATE_SPOT_R:
			bRet = true;
			break;
		// The cast throws ClassCastException if an event carrying this code is not a
		// CApiSendContactRequest_R. The event counts only when GetContactsDone returns true.
		case API_EVENT_TYPE_SEND_CONTACT_REQUEST_R:
		{
			bRet = ((CApiSendContactRequest_R)event).GetContactsDone();
		} break;
		case API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R:
		case API_EVENT_TYPE_LIST_MY_AGENDA_R:
		case API_EVENT_TYPE_REGISTER_ACCOUNT_R:
		case API_EVENT_TYPE_GET_PROFILE_R:
		case API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R:
		case API_EVENT_TYPE_FOLLOW_APP_R:
		case API_EVENT_TYPE_UNFOLLOW_APP_R:
		{
			bRet = true;
		} break;

		case API_EVENT_TYPE_NOTIFY_NEW_CONTACT:
		case API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION:
		{
			bRet = true;
		} break;


		case API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION:
			// True only when the invitation type equals G ignoring case, so g also matches; any
			// other type string gives false.
			bRet = ((CApiGroupSpotInvitation)event).GetGSType().equalsIgnoreCase("G");
			break;
		case API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION:
			// A contact-request notification counts only when GetAlreadyContact returns true.
			bRet = ((CApiContactRequestNotification)event).GetAlreadyContact();
			break;
		// Counts here even though EventIsNotification and EventIsNotificationExcludeErrors both
		// exclude this code.
		case API_EVENT_TYPE_START_SESSION_V1_R:
			bRet = true;
			break;
		// Every unlisted code returns false, including the request forms of the listed responses;
		// for example CREATE_GROUP 0x1100003B gives false.
		default:
			bRet = false;
		}
		return bRet;
	}
}
