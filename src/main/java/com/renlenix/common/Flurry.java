/*
 * Wraps the FlurryAgent analytics library in static helpers so the app can open and close
 * sessions, log instant and timed events, and turn its own API events into analytics events.
 * onStartSession first configures the agent through initialize, which also sets gender and age
 * from the static profile fields of RenleNixDataBaseApi, and then opens the session; onEndSession
 * closes it. Every direct FlurryAgent call sits inside a try/catch, so an analytics failure is
 * written to the verbose log and is not thrown to the caller. The string constants supply event
 * names, parameter keys and parameter values. logFlurryByEvent picks among these constants, and
 * for sent messages it builds a nine-entry attachment map through getMsgAttachmentsParameters.
 */
package com.renlenix.common;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.utils.SBMMetadata;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Flurry static class, for easy flurry initialization and logging of events
 */
public class Flurry {

	/**
	 * Global settings
	 */
	private static final boolean DEBUG = true;
		
	/**
	 * RenleNix Flurry api key
	 */
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Milliseconds to maintain active session after the last activity of the application.
	 */
	private static final int CONTINUE_SESSION_MILLIS = 5000;
	
	/**
	 * Event types constants for logging events
	 */
	// error events
	public static final String FLURRY_ERROR_EVENT_TYPE_LOGIN = "ErrorOnLogin";
	/**
	 * Like every event name here, these strings are passed to Flurry verbatim as event ids.
	 * Changing one starts a separate event series in the reports rather than renaming the old one.
	 */
	public static final String FLURRY_ERROR_EVENT_TYPE_REGISTER = "ErrorOnRegister";
	public static final String FLURRY_ERROR_EVENT_TYPE_DEVICE_ID = "ErrorDeviceId";
	
	public static final String    FLURRY_EVENT_TYPE_USER_STARTED_REGISTRATION = "UserStartedRegistration";
	public static final String    FLURRY_EVENT_TYPE_USER_REGISTERED = "UserRegistered";	
	public static final String    FLURRY_EVENT_TYPE_USER_LINKED = "UserLinked";
	public static final String	  FLURRY_EVENT_TYPE_DISCOVER_SPOT_CLICKED = "DisconverSpotClicked";
	public static final String	  FLURRY_EVENT_TYPE_DISCOVER_SPOTS_BUTTON = "DiscoverSpotsButtonClicked";
	/**
	 * logFlurryByEvent also logs JoinSpot for API join events, with no parameters.
	 */
	public static final String FLURRY_EVENT_TYPE_JOIN_SPOT = "JoinSpot";
	public static final String FLURRY_EVENT_TYPE_CREATE_SPOT = "CreateSpot";
	public static final String FLURRY_EVENT_TYPE_CREATE_GROUP = "CreateGroup";
	public static final String FLURRY_EVENT_TYPE_GET_SBMAIL = "GetSBMail";
	/**
	 * These two ids contain spaces, unlike most others. The exact string, spaces included, is the
	 * event name.
	 */
	public static final String FLURRY_EVENT_TYPE_LEAVE_SPOT = "Leave Spot";
	public static final String FLURRY_EVENT_TYPE_LEAVE_GROUP = "Leave Group";
	/**
	 * logFlurryByEvent logs MsgToContact, MsgToGroup and MsgToSpot with the attachment map from
	 * getMsgAttachmentsParameters. It never produces MsgToApp or MsgToShout.
	 */
	public static final String FLURRY_EVENT_TYPE_MSG_TO_CONTACT = "MsgToContact";
	public static final String FLURRY_EVENT_TYPE_MSG_TO_GROUP = "MsgToGroup";
	public static final String FLURRY_EVENT_TYPE_MSG_TO_SPOT = "MsgToSpot";
	public static final String FLURRY_EVENT_TYPE_MSG_TO_APP = "MsgToApp";
	public static final String FLURRY_EVENT_TYPE_MSG_TO_SHOUT = "MsgToShout";
	/**
	 * logFlurryByEvent logs Retry and Ping, each for a single API event type and without
	 * parameters.
	 */
	public static final String FLURRY_EVENT_TYPE_RETRY_MSG = "Retry";
	public static final String FLURRY_EVENT_TYPE_PING = "Ping";
	/**
	 * logFlurryByEvent logs this id for profile picture upload events.
	 */
	public static final String FLURRY_EVENT_TYPE_UPDATE_PROFILE_PIC = "UpdateProfilePic"; 
	/**
	 * logFlurryByEvent chooses among these four by the forwarded message's numeric type.
	 * MsgFwToOther is the fallback for any type other than 1, 2 or 3.
	 */
	public static final String FLURRY_EVENT_TYPE_MSG_FORWARD_TO_OTHER = "MsgFwToOther"; // when message is forwarded to a app or shout
	public static final String FLURRY_EVENT_TYPE_MSG_FORWARD_TO_CONTACT = "MsgFwToContact"; // when message is forwarded to a contact
	public static final String FLURRY_EVENT_TYPE_MSG_FORWARD_TO_GROUP = "MsgFwToGroup"; // when message is forwarded to a group
	public static final String FLURRY_EVENT_TYPE_MSG_FORWARD_TO_SPOT = "MsgFwToSpot"; // when message is forwarded to a spot
	public static final String FLURRY_EVENT_TYPE_COMMENT = "Comment"; // when a user comment anything
	/**
	 * The SearchType, SearchTextType and SearchCategoryType keys below each have their own group
	 * of values. Those groups include Not by text and Not by category entries.
	 */
	public static final String FLURRY_EVENT_TYPE_SEARCH_TEXT = "SearchText";	
	public static final String FLURRY_EVENT_TYPE_SEARCH_CATEGORY = "SearchCategory";
	public static final String FLURRY_EVENT_TYPE_SEARCH_GENERAL = "SearchGeneral";	
	public static final String FLURRY_EVENT_TYPE_CONTACT_REQ_UNREQ = "RequestUnrequest";
	public static final String FLURRY_EVENT_TYPE_SBLIKE = "SBLike";
	public static final String FLURRY_EVENT_TYPE_APPS_SUBS_UNSUBS = "AppSubsUnsubs";
	public static final String FLURRY_EVENT_TYPE_VIEW_PROFILE = "ViewProfile";
	/**
	 * One event id covers both directions. logFlurryByEvent tells watch from unwatch only by the
	 * value it stores under its literal key Watch.
	 */
	public static final String FLURRY_EVENT_TYPE_WATCH_UNWATCH = "WatchUnWatch";
	public static final String FLURRY_EVENT_TYPE_REFRESH_AGENDA = "RefreshAgenda";
	public static final String FLURRY_EVENT_TYPE_RATING = "Rating";	
	/**
	 * These chat menu ids contain spaces and differ only in their endings, such as Pub and Priv.
	 * They must be kept exactly as written to stay the same event.
	 */
	public static final String FLURRY_EVENT_TYPE_CHATS_MENU_CREATE_GROUP = "Chats Menu Create Group";
	public static final String FLURRY_EVENT_TYPE_CHATS_MENU_CREATE_SPOT = "Chats Menu Create Spot";
	public static final String FLURRY_EVENT_TYPE_CHATS_MENU_CLOSE_PUBLIC_CONVERSATIONS = "Chats Menu Close public conv";
	public static final String FLURRY_EVENT_TYPE_CHATS_MENU_CLOSE_PRIVATE_CONVERSATIONS = "Chats Menu Close priv conv";
	public static final String FLURRY_EVENT_TYPE_CHATS_MENU_MARK_PUBLIC_CONV_AS_READ = "Chats Menu Mark as Read Pub";
	public static final String FLURRY_EVENT_TYPE_CHATS_MENU_MARK_PRIVATE_CONV_AS_READ = "Chats Menu Mark as Read Priv";
	public static final String FLURRY_EVENT_TYPE_VIEW_USER_LIST = "ViewUserList"; // contacts or group/spot members
	public static final String FLURRY_EVENT_TYPE_INVITE_TO_GS = "InviteToGS";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_INVITE = "InteractionInviteUsers";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_APP_CHAT = "InteractionAppChat";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_SPOT_CHAT = "InteractionSpotChat";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_GROUP_CHAT = "InteractionGroupChat";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_CONTACT_CHAT = "InteractionContactChat";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_MENU = "NavMenuNavigation";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION = "NavMenuOpt";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION_MY_CHATS = "NavMenuOptMyChats";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION_DISCOVER = "NavMenuOptDiscover";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION_CLOUD = "NavMenuOptCloud";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION_CREATE_SPOT = "NavMenuOptCreateSpot";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION_SETTINGS = "NavMenuOptSettings";
	public static final String FLURRY_EVENT_TYPE_INTERACTION_NAVIGATION_OPTION_SUMMARY_BAR = "NavMenuOptSummaryBar";
	
	// timed events 
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_AGENDA = "NavigationAgenda";
	/**
	 * A timed event started through logEvent with timed set to true stays open until endTimedEvent
	 * receives the identical string. Callers must therefore pass the same constant to both calls.
	 */
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_AGENDA_ON_CHAT = "NavigationAgendaOnChat";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_PROFILE = "NavigationProfile";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_CHAT = "NavigationChat";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_MY_CHATS = "NavigationMyChats";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_SEARCH = "NavigationSearch";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_SETTINGS = "NavigationSettings";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_NAVIGATION_APP_PORTAL = "NavigationAppPortal";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_REGISTER = "NavigationRegister";
	public static final String	  FLURRY_TIMED_EVENT_TYPE_LOGIN = "NavigationLogin";

	// event parameter type constants
		
	public static final String    FLURRY_ERROR_PARAM_TYPE_ERROR_TYPE = "ErrorType";
	/**
	 * Both error keys are the string ErrorType. If both are put into one map, they overwrite the
	 * same entry.
	 */
	public static final String    FLURRY_PARAM_TYPE_ERROR_LOGIN_ERROR_TYPE = "ErrorType";
	/**
	 * The create keys share the strings Image and InvitationNum with the message and invite keys
	 * below. Flurry separates these parameters only by the event they arrive with.
	 */
	public static final String    FLURRY_PARAM_TYPE_CREATE_HAS_IMAGE = "Image";
	public static final String    FLURRY_PARAM_TYPE_CREATE_INVITATION = "InvitationNum";
	
	/**
	 * These are the keys of the map built by getMsgAttachmentsParameters. Each HAS key receives
	 * the matching YES or NO value, and Attachments receives one of three summary values.
	 */
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_IMAGE = "Image";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_VIDEO = "Video";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_AUDIO = "Audio";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_YOUTUBE = "Youtube";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_LINK = "Link";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_EX_TEXT = "ExText";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_TEXT = "Text";
	public static final String    FLURRY_PARAM_TYPE_MSG_HAS_MAP = "Map";
	public static final String    FLURRY_PARAM_TYPE_MSG_ATTACHMENTS = "Attachments";
	
	/**
	 * The GET_SBMAIL keys, and the GET_SBMAIL values further down, repeat the MSG strings one for
	 * one. A map built with either set reads the same under the other.
	 */
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_IMAGE = "Image";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_VIDEO = "Video";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_AUDIO = "Audio";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_YOUTUBE = "Youtube";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_LINK = "Link";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_EX_TEXT = "ExText";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_TEXT = "Text";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_HAS_MAP = "Map";
	public static final String    FLURRY_PARAM_TYPE_GET_SBMAIL_ATTACHMENTS = "Attachments";
	
	public static final String    FLURRY_PARAM_TYPE_DISCOVER_SPOTS_SBCODE = "Clicked SBCode";
	public static final String    FLURRY_PARAM_TYPE_INVITE_TYPE = "InviteType";
	public static final String    FLURRY_PARAM_TYPE_INVITE_TO_GS_INVITATION_NUM = "InvitationNum";	
	
	/**
	 * Origin takes the Agenda, Menu or Settings values defined further down.
	 */
	public static final String    FLURRY_PARAM_TYPE_INTERACTION_INVITE_ORIGIN = "Origin";
	public static final String    FLURRY_PARAM_TYPE_INTERACTION_CHAT_BUTTON = "InteractionChatButton";
	public static final String    FLURRY_PARAM_TYPE_NAVIGATION_CHAT_TYPE = "ChatType";
	
	/**
	 * The navigation chat key and the comment key are both ChatType. Their value groups hold the
	 * same strings: App, Group, Spot, Shout and Contact.
	 */
	public static final String    FLURRY_PARAM_TYPE_COMMENT_CHAT_TYPE = "ChatType";
	public static final String	  FLURRY_PARAM_TYPE_SEARCH_TYPE = "SearchType";	
	public static final String    FLURRY_PARAM_TYPE_SEARCH_TEXT_TYPE = "SearchTextType";	
	public static final String    FLURRY_PARAM_TYPE_SEARCH_CATEGORY_TYPE = "SearchCategoryType";
	public static final String    FLURRY_PARAM_TYPE_CONTACT_REQ_UNREQ_TYPE = "RequestType";
	public static final String    FLURRY_PARAM_TYPE_SBLIKE_VALUE = "SBLikeValue";
	public static final String    FLURRY_PARAM_TYPE_APPS_SUBS_UNSUBS_TYPE = "AppSubsUnsubsType";
	public static final String    FLURRY_PARAM_TYPE_WATCH_TYPE = "WatchType";
	/**
	 * This key is just Type, and its values are ViewMembers and ViewContacts.
	 */
	public static final String	  FLURRY_PARAM_TYPE_VIEW_USER_LIST_TYPE = "Type";
	public static final String	  FLURRY_PARAM_TYPE_RATING = "Rating";
	
	
	// event parameter value constants

	public static final String	  FLURRY_ERROR_PARAM_VALUE_NO_SUCH_METHOD_MD5 = "NoSuchMethod Md5";
	/**
	 * These are the three generic error values, next to the NoSuchMethod Md5 value above.
	 */
	public static final String    FLURRY_ERROR_PARAM_VALUE_COMPUTING_ERROR = "ComputingError";
	public static final String    FLURRY_ERROR_PARAM_VALUE_NO_VALUE = "NoValue";

	
	/**
	 * The key and the YES value are both the string Image, while the NO value adds a No prefix.
	 * The message and SBMail groups follow the same pattern.
	 */
	public static final String    FLURRY_PARAM_VALUE_CREATE_HAS_IMAGE_YES = "Image";
	public static final String    FLURRY_PARAM_VALUE_CREATE_HAS_IMAGE_NO = "NoImage";
	
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_IMAGE_YES = "Image";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_IMAGE_NO = "NoImage";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_VIDEO_YES = "Video";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_VIDEO_NO = "NoVideo";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_AUDIO_YES = "Audio";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_AUDIO_NO = "NoAudio";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_YOUTUBE_YES = "Youtube";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_YOUTUBE_NO = "NoYoutube";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_LINK_YES = "Link";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_LINK_NO = "NoLink";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_EX_TEXT_YES = "ExText";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_EX_TEXT_NO = "NoExText";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_TEXT_YES = "Text";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_TEXT_NO = "NoText";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_MAP_YES = "Map";
	public static final String    FLURRY_PARAM_VALUE_MSG_HAS_MAP_NO = "NoMap";
	/**
	 * Exactly one of these three values goes under Attachments in each map from
	 * getMsgAttachmentsParameters.
	 */
	public static final String    FLURRY_PARAM_VALUE_MSG_ATTACHMENTS_MULTIMEDIA = "Multimedia";
	public static final String    FLURRY_PARAM_VALUE_MSG_ATTACHMENTS_OTHER = "Other";
	public static final String    FLURRY_PARAM_VALUE_MSG_ATTACHMENTS_NO = "NoAttachment";
	
	
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_IMAGE_YES = "Image";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_IMAGE_NO = "NoImage";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_VIDEO_YES = "Video";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_VIDEO_NO = "NoVideo";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_AUDIO_YES = "Audio";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_AUDIO_NO = "NoAudio";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_YOUTUBE_YES = "Youtube";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_YOUTUBE_NO = "NoYoutube";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_LINK_YES = "Link";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_LINK_NO = "NoLink";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_EX_TEXT_YES = "ExText";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_EX_TEXT_NO = "NoExText";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_TEXT_YES = "Text";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_TEXT_NO = "NoText";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_MAP_YES = "Map";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_HAS_MAP_NO = "NoMap";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_ATTACHMENTS_MULTIMEDIA = "Multimedia";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_ATTACHMENTS_OTHER = "Other";
	public static final String    FLURRY_PARAM_VALUE_GET_SBMAIL_ATTACHMENTS_NO = "NoAttachment";
	
	/**
	 * These are the two values defined for the InviteType key.
	 */
	public static final String    FLURRY_PARAM_VALUE_INVITE_TO_SPOT = "ToSpot";
	public static final String    FLURRY_PARAM_VALUE_INVITE_TO_GROUP = "ToGroup";
	
	/**
	 * These values go under the three search keys. Each key has a fallback value, Not by text, Not
	 * by category or Other, for searches that did not use that method.
	 */
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TYPE_TEXT = "Text";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TYPE_CATEGORY = "Category";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TYPE_LOCATION = "Location";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TEXT_TYPE_PHONE = "Phone";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TEXT_TYPE_SBCODE = "Sbcode";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TEXT_TYPE_EMAIL = "Email";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TEXT_TYPE_NOT_BY_TEXT = "Not by text";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_TEXT_TYPE_OTHER = "Other";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_SPORTS = "Sports"; 
	public static final String    FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_FUN = "Fun";
	public static final String    FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_NEWS = "News";
	public static final String    FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_TECHNOLOGY = "Technology";
	public static final String    FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_COMUNITIES = "Comunities";
	public static final String    FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_OTHERS = "Others";
	public static final String	  FLURRY_PARAM_VALUE_SEARCH_CATEGORY_TYPE_NOT_BY_CAT = "Not by category";
	/**
	 * The subscription and contact request values come in opposite pairs, one per direction of the
	 * action.
	 */
	public static final String    FLURRY_PARAM_VALUE_APPS_SUBS_UNSUBS_TYPE_SUBS = "Subscription";
	public static final String    FLURRY_PARAM_VALUE_APPS_SUBS_UNSUBS_TYPE_UNSUBS = "Unsubscription";
	public static final String  FLURRY_PARAM_VALUE_CONTACT_REQ_UNREQ_TYPE_REQ = "Request";
	public static final String	 FLURRY_PARAM_VALUE_CONTACT_REQ_UNREQ_TYPE_UNREQ = "Unrequest";	
	/**
	 * SBLikeValue has only these two values.
	 */
	public static final String    FLURRY_PARAM_VALUE_SBLIKE_NO = "No";
	public static final String    FLURRY_PARAM_VALUE_SBLIKE_YES = "Yes";
	/**
	 * logFlurryByEvent sends the WATCH value for watch events. Its unwatch branch writes its own
	 * literal string instead of using this group.
	 */
	public static final String    FLURRY_PARAM_VALUE_WATCH_TYPE_WATCH = "Watch";	
	public static final String    FLURRY_PARAM_VALUE_WATCH_TYPE_UNWATCH = "Unwatch";	
	public static final String	  FLURRY_PARAM_VALUE_VIEW_USER_LIST_MEMBERS = "ViewMembers";
	public static final String	  FLURRY_PARAM_VALUE_VIEW_USER_LIST_CONTACTS = "ViewContacts";	
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_INVITE_ORIGIN_AGENDA = "Agenda";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_INVITE_ORIGIN_MENU = "Menu";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_INVITE_ORIGIN_SETTINGS = "Settings";
	/**
	 * Most chat tools have an Ok value and a Wrong value under InteractionChatButton. Youtube link
	 * clicked, the two Sbmail values and Suggest App have no Wrong counterpart.
	 */
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_YOUTUBE_CLICKED = "Youtube link clicked";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_LOCATION_OK = "LocationButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_AUDIO_OK = "AudioButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_CLOUD_OK = "CloudButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_SBMAIL_OK = "Sbmail Sent";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_SBMAIL_DRAFT = "Sbmail Draft";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_YOUTUBE_OK = "YoutubeButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_CREATE_SBMAIL_OK = "CreateSBMailButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_VIDEO_OK = "VideoButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_IMAGE_OK = "ImageButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_VIDEO_CAM_OK = "Video Cam ButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_IMAGE_CAM_OK = "ImageCamButtonOk";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_SUGGEST_APP = "Suggest App";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_LOCATION_WRONG = "LocationButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_AUDIO_WRONG = "AudioButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_CLOUD_WRONG = "CloudButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_CREATE_SBMAIL_WRONG = "CreateSBMailButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_YOUTUBE_WRONG = "YoutubeButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_VIDEO_WRONG = "VideoButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_IMAGE_WRONG = "ImageButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_VIDEO_CAM_WRONG = "Video Cam ButtonWrong";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_BUTTON_IMAGE_CAM_WRONG = "ImageCamButtonWrong";
	/**
	 * These chat kinds are the values for the navigation ChatType key.
	 */
	public static final String	  FLURRY_PARAM_VALUE_NAVIGATION_CHAT_APP = "App";
	public static final String	  FLURRY_PARAM_VALUE_NAVIGATION_CHAT_GROUP = "Group";
	public static final String	  FLURRY_PARAM_VALUE_NAVIGATION_CHAT_SPOT = "Spot";
	public static final String	  FLURRY_PARAM_VALUE_NAVIGATION_CHAT_SHOUT = "Shout";
	public static final String	  FLURRY_PARAM_VALUE_NAVIGATION_CHAT_CONTACT = "Contact";
	/**
	 * The chat option values share the ChatOption prefix. No parameter key constant in this class
	 * has that prefix.
	 */
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_PING = "ChatOptionPing";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_INVITE = "ChatOptionInvite";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_CLEAR_HISTORY = "ChatOptionClearHistory";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_CLOUD = "ChatOptionCloud";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_REMOVE_APP = "ChatOptionRemoveApp";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_LEAVE_SPOT = "ChatOptionLeaveSpot";
	public static final String	  FLURRY_PARAM_VALUE_INTERACTION_CHAT_OPTION_CREATE_SPOT = "ChatOptionCreateSpot";
	public static final String FLURRY_PARAM_VALUE_COMMENT_APP = "App";
	public static final String FLURRY_PARAM_VALUE_COMMENT_SPOT = "Spot";
	public static final String FLURRY_PARAM_VALUE_COMMENT_SHOUT = "Shout";	
	public static final String FLURRY_PARAM_VALUE_COMMENT_CONTACT = "Contact";
	public static final String FLURRY_PARAM_VALUE_COMMENT_GROUP = "Group";
	
	// error event parameter values for login error types
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_EMAIL_DOESNT_EXIST = "EmailDoesntExist";
	/**
	 * These are login error values for the ErrorType key, alongside EmailDoesntExist above.
	 */
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_WRONG_PASSWORD = "WrongPassword";
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_CONNECTION = "ConnectionError";
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_DATA = "DataError";
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_OTHER = "OtherError";
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_PHONE_OF_OTHER_USER = "PhoneLinkedToOtherUser";
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_EMAIL_OF_OTHER_USER = "EmailLinkedToOtherUser";
	public static final String	  FLURRY_PARAM_VALUE_ERROR_LOGIN_ERROR_NO_NETWORK = "NoNetworkError";
	
	/**
	 * Method to start new session.
	 * @param ctx application context
	 */
	public static void onStartSession(Context ctx){
		// initialize runs inside this try. An exception thrown out of it skips
		// FlurryAgent.onStartSession, so no session opens for this call. Errors in the gender and
		// age steps are caught inside initialize and do not stop it.
		try {
			log ("onStartSession");
			// Runs on every session start, before FlurryAgent.onStartSession, so the agent is
			// configured first. Gender and age are read from RenleNixDataBaseApi again each time.
			Flurry.initialize();
			// The session is opened with FLURRY_API_KEY. Each onStartSession is meant to be paired
			// with an onEndSession on the same context.
			FlurryAgent.onStartSession(ctx, FLURRY_API_KEY);
		} catch (Exception e) {
			Flurry.log ("Exception starting flurry session: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to end session.
	 * @param ctx application context
	 */
	public static void onEndSession(Context ctx){
		try {
			log ("onEndSession");
			// This only closes the agent session. Nothing set by initialize is reset, and the next
			// onStartSession configures the agent again from the current profile fields.
			FlurryAgent.onEndSession(ctx);
		} catch (Exception e) {
			Flurry.log ("Exception ending flurry session: " + e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/**
	 * Method to log instant event with no extra parameters.
	 * @param eventId - id of event to log. see static constants in this class
	 */
	public static void logEvent(String eventId){
		try {
			// This logs an instant event with no parameters. Like the other logEvent overloads, it
			// swallows any exception after logging it, so the caller cannot tell whether the event
			// was recorded.
			FlurryAgent.logEvent(eventId);
		} catch (Exception e) {
			Flurry.log ("Exception logging flurry event: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to log instant event with extra parameters.
	 * @param eventId - id of event to log. see static constants in this class
	 * @param parameters - map of extra parameters to log with this event
	 */
	public static void logEvent(String eventId, Map<String, String> parameters){
		try {
			// The map is handed to FlurryAgent as given. logFlurryByEvent passes TreeMaps, so
			// those keys arrive in sorted order.
			FlurryAgent.logEvent(eventId, parameters);
		} catch (Exception e) {
			Flurry.log ("Exception logging flurry event: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to log timed event with no extra parameters.
	 * @param eventId - id of event to log. see static constants in this class
	 * @param timed - boolean, should be set true if this event should be as timed.
	 */
	public static void logEvent(String eventId, boolean timed){
		try {
			// With timed set to true, the event stays open until endTimedEvent is called with the
			// same id. With false, it acts like the one-argument overload.
			FlurryAgent.logEvent(eventId, timed);
		} catch (Exception e) {
			Flurry.log ("Exception logging flurry event: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to log timed event with extra parameters.
	 * @param eventId - id of event to log. see static constants in this class
	 * @param parameters - map of extra parameters to log with this event
	 * @param timed - boolean, should be set true if this event should be as timed.
	 */
	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed){
		try {
			// The parameters are attached when the timed event starts, because endTimedEvent here
			// takes only the id.
			FlurryAgent.logEvent(eventId, parameters, timed);
		} catch (Exception e) {
			Flurry.log ("Exception logging flurry event: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to end a timed event.
	 * @param eventId
	 */
	public static void endTimedEvent(String eventId){
		try {
			// The id must equal the string that was used when the event was started with timed set
			// to true.
			FlurryAgent.endTimedEvent(eventId);
		} catch (Exception e) {
			Flurry.log ("Exception ending flurry timed event: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to init Flurry analytics
	 */
	private static void initialize(){
		// The agent's own logging is turned on at verbose level at every session start. This does
		// not depend on the DEBUG flag of this class.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);		
		FlurryAgent.setUseHttps(true);	// to use https, for additional security
		// With 5000 ms, an onStartSession that comes within five seconds after onEndSession
		// continues the previous session instead of starting another one.
		FlurryAgent.setContinueSessionMillis(CONTINUE_SESSION_MILLIS);
		// The agent does not capture uncaught exceptions and does not report device location.
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.setReportLocation(false);		
		// set gender and age
		try {
			// M maps to byte 1 and F to byte 0. Any other value leaves gender unset. A null field
			// throws inside this try and is only logged.
			if (RenleNixDataBaseApi.OwnGender.equals("M")) {
				FlurryAgent.setGender((byte) 1);
			} else if (RenleNixDataBaseApi.OwnGender.equals("F")) {
				FlurryAgent.setGender((byte) 0);
			}
		} catch (Exception e) {
			Flurry.log ("Exception getting ownGender: " + e.getMessage());
			e.printStackTrace();
		}
		
		// yearsOld stays 0 unless a year parses. Because 0 fails the range check below, a missing
		// or malformed date leaves age unset.
		int yearsOld = 0;
		try {
			// A null OwnDOB throws here, and the catch below only logs it.
			if (!RenleNixDataBaseApi.OwnDOB.equals("")) {
				// DOB is in format XX-XX-XXXX
				String[] dobArray = RenleNixDataBaseApi.OwnDOB.split("-");
				// Only the third dash-separated part is read, as the year; day and month are
				// ignored. For example, a birth year 25 below the current calendar year gives 25,
				// even if the birthday has not yet come this year.
				if (dobArray.length == 3) {
					// got dob array: DD-MM-YYYY
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					// A non-numeric year part makes parseInt throw before the assignment, so
					// yearsOld keeps 0.
					yearsOld = year - Integer.parseInt(dobArray[2]);
					Flurry.log ("User years old: " + yearsOld);
				}			
			}
		} catch (Exception e) {
			Flurry.log ("Exception calculating user age: " + e.getMessage());
			e.printStackTrace();
		}				
		// Ages from 1 to 109 are sent. Zero, negative results from a year later than the current
		// one, and 110 or more are dropped.
		if (yearsOld > 0 && yearsOld < 110) {
			FlurryAgent.setAge(yearsOld);
		}						
	}
	
	/**
	 * Method to print message to console, uses class's DEBUG param
	 * @param msg Message to print
	 */
	public static void log(String msg){
		// DEBUG is a compile-time constant set to true, so every message goes to the verbose log
		// under the tag FlurryAgent. Setting it to false silences this class's own messages but
		// not the agent's messages.
		if(DEBUG){
			Log.v("FlurryAgent", msg);
		}
	}
	
	/**
	 * Builds the analytics parameters for a sent message. The map always has exactly nine entries:
	 * the Attachments summary plus one YES or NO entry for each of eight content kinds, so every
	 * message event carries the same keys.
	 */
	private static Map<String, String> getMsgAttachmentsParameters(SBMMetadata sbmMetadata) {
		
		// Set when an image, video, audio or media link is present. Link, extended text, text and
		// map do not count as multimedia.
		boolean 	bMultimedia = false;		
		// A TreeMap keeps the keys sorted. Each put below replaces nothing, because every key is
		// written once per branch.
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		// A null metadata object and one with zero attachments are treated the same way. Every
		// flag is NO and Attachments is NoAttachment, and the has-flags are never read.
		if (sbmMetadata == null || sbmMetadata.getAttachmentCount() == 0) {
			// no attachments, fill only no attachments parameters
			params.put(FLURRY_PARAM_TYPE_MSG_ATTACHMENTS, FLURRY_PARAM_VALUE_MSG_ATTACHMENTS_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_IMAGE, FLURRY_PARAM_VALUE_MSG_HAS_IMAGE_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_VIDEO, FLURRY_PARAM_VALUE_MSG_HAS_VIDEO_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_AUDIO, FLURRY_PARAM_VALUE_MSG_HAS_AUDIO_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_YOUTUBE, FLURRY_PARAM_VALUE_MSG_HAS_YOUTUBE_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_LINK, FLURRY_PARAM_VALUE_MSG_HAS_LINK_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_EX_TEXT, FLURRY_PARAM_VALUE_MSG_HAS_EX_TEXT_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_TEXT, FLURRY_PARAM_VALUE_MSG_HAS_TEXT_NO);
			params.put(FLURRY_PARAM_TYPE_MSG_HAS_MAP, FLURRY_PARAM_VALUE_MSG_HAS_MAP_NO);
			
		} else {
			if (sbmMetadata.getHasImage()) {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_IMAGE, FLURRY_PARAM_VALUE_MSG_HAS_IMAGE_YES);
				bMultimedia = true;
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_IMAGE, FLURRY_PARAM_VALUE_MSG_HAS_IMAGE_NO);
			}
			
			if (sbmMetadata.getHasVideo()) {
				bMultimedia = true;
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_VIDEO, FLURRY_PARAM_VALUE_MSG_HAS_VIDEO_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_VIDEO, FLURRY_PARAM_VALUE_MSG_HAS_VIDEO_NO);
			}
			if (sbmMetadata.getHasAudio()) {
				bMultimedia = true;
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_AUDIO, FLURRY_PARAM_VALUE_MSG_HAS_AUDIO_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_AUDIO, FLURRY_PARAM_VALUE_MSG_HAS_AUDIO_NO);
			}
			// The media-link flag sets the Youtube entry and also counts as multimedia.
			if (sbmMetadata.getHasMMediaLink()) {
				bMultimedia = true;
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_YOUTUBE, FLURRY_PARAM_VALUE_MSG_HAS_YOUTUBE_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_YOUTUBE, FLURRY_PARAM_VALUE_MSG_HAS_YOUTUBE_NO);
			}
			// A plain link is recorded but does not set bMultimedia.
			if (sbmMetadata.getHasLink()) {
				
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_LINK, FLURRY_PARAM_VALUE_MSG_HAS_LINK_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_LINK, FLURRY_PARAM_VALUE_MSG_HAS_LINK_NO);
			}
			if (sbmMetadata.getHasExtText()) {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_EX_TEXT, FLURRY_PARAM_VALUE_MSG_HAS_EX_TEXT_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_EX_TEXT, FLURRY_PARAM_VALUE_MSG_HAS_EX_TEXT_NO);
			}
			if (sbmMetadata.getHasText()) {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_TEXT, FLURRY_PARAM_VALUE_MSG_HAS_TEXT_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_TEXT, FLURRY_PARAM_VALUE_MSG_HAS_TEXT_NO);
			}
			if (sbmMetadata.getHasMap()) {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_MAP, FLURRY_PARAM_VALUE_MSG_HAS_MAP_YES);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_HAS_MAP, FLURRY_PARAM_VALUE_MSG_HAS_MAP_NO);
			}
			// Example: an attachment whose only flag is a link gives Link for the link entry, NO
			// for the other seven, and Other here. Adding an image switches this value to
			// Multimedia. With at least one attachment but no flags set, the result is Other, not
			// NoAttachment.
			if (bMultimedia) {
				params.put(FLURRY_PARAM_TYPE_MSG_ATTACHMENTS, FLURRY_PARAM_VALUE_MSG_ATTACHMENTS_MULTIMEDIA);
			} else {
				params.put(FLURRY_PARAM_TYPE_MSG_ATTACHMENTS, FLURRY_PARAM_VALUE_MSG_ATTACHMENTS_OTHER);
			}
		}
		return params;
	}
	
	/**
	 * Method to log event and it's parameters according to api event
	 * @param apiEvent 
	 */
	public static void logFlurryByEvent(CApiEvent apiEvent) {
    	
		// Maps API events to analytics events, and event types not listed reach default and log
		// nothing. Each case casts apiEvent to the class for its type code. If the code and the
		// object's class disagree, a ClassCastException leaves this method uncaught.
		switch (apiEvent.GetEventType()) {
    	case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
    		// send msg to user
    		CApiSendMessagesToUser sendMsgToUserEv = (CApiSendMessagesToUser)apiEvent;
			// get SBMMetadata
    		SBMMetadata sbmMetadata = null;
    		// When the event has no metadata string, sbmMetadata stays null, and the message is
    		// logged as having no attachments.
    		String attachMetadata = sendMsgToUserEv.GetSBMMetadata();
    		if (attachMetadata != null) {
    			try {
    				sbmMetadata = SBMMetadata.getSBMMetadataFromString(attachMetadata);
    			} catch (Exception e) {
    				// If the metadata string cannot be parsed, this break leaves the whole switch.
    				// No MsgToContact event is logged for this message.
    				break;
    			}
    		}
    		Map<String, String> params = Flurry.getMsgAttachmentsParameters(sbmMetadata);
    		Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_MSG_TO_CONTACT, params);
    		break;
    	// sbmMetadata, attachMetadata and params are declared in the previous case and share the
    	// switch's scope. Jumping here skips their initializers, so each is assigned before it is
    	// read.
    	case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
    		// send msg to group/spot
    		CApiSendMessageToGroupSpot sendMsgToGroupSpotEv = (CApiSendMessageToGroupSpot)apiEvent;
    		// get SBMMetadata
    		sbmMetadata = null;
    		attachMetadata = sendMsgToGroupSpotEv.GetSBMMetadata();
    		if (attachMetadata != null) {
    			try {
    				sbmMetadata = SBMMetadata.getSBMMetadataFromString(attachMetadata);
    			} catch (Exception e) {
    				// A parse failure here also leaves the switch, and neither MsgToGroup nor
    				// MsgToSpot is logged.
    				break;
    			}
    		}
    		params = Flurry.getMsgAttachmentsParameters(sbmMetadata);
    		// Type G logs MsgToGroup, and any other type string logs MsgToSpot. GetMsgType is
    		// called outside any try, so an exception from it leaves this method.
    		if (sendMsgToGroupSpotEv.GetMsgType().equals("G")) {
    			// group message
    			Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_MSG_TO_GROUP, params);
    		} else {
    			// spot message
    			Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_MSG_TO_SPOT, params);
    		}    		
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_JOIN_GS:
    		// spot join event
    		Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_JOIN_SPOT);
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
    		// ping from user to other user event
    		Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_PING);
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
    		// upload image 
    		Flurry.logEvent(FLURRY_EVENT_TYPE_UPDATE_PROFILE_PIC);
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			// forward message event    		
			CApiForwardMessage fwMessageEv = (CApiForwardMessage)apiEvent;
			// Type 1 logs the contact event, 2 the group event and 3 the spot event. Every other
			// number falls to MsgFwToOther.
			switch (fwMessageEv.GetMessageType()) {
				case 1:
					Flurry.logEvent(FLURRY_EVENT_TYPE_MSG_FORWARD_TO_CONTACT);
					break;
				case 3:
					Flurry.logEvent(FLURRY_EVENT_TYPE_MSG_FORWARD_TO_SPOT);
					break;
				case 2:
					Flurry.logEvent(FLURRY_EVENT_TYPE_MSG_FORWARD_TO_GROUP);
					break;	
				default:
					Flurry.logEvent(FLURRY_EVENT_TYPE_MSG_FORWARD_TO_OTHER);
					break;
			}
			break;
    	case CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE:
    		// watch profile
    		TreeMap<String, String>	params1 = new TreeMap<String, String>();
    		// The key is the literal Watch, not the string WatchType held by
    		// FLURRY_PARAM_TYPE_WATCH_TYPE. Anyone reading these events must look under Watch.
    		params1.put("Watch", FLURRY_PARAM_VALUE_WATCH_TYPE_WATCH);
    		Flurry.logEvent(FLURRY_EVENT_TYPE_WATCH_UNWATCH, params1);
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE:
    		// unwatch profile
    		TreeMap<String, String>	params3 = new TreeMap<String, String>();
    		// Unwatch uses the same literal key Watch, with the literal value UnWatch, so the two
    		// directions differ only in this value.
    		params3.put("Watch", "UnWatch");
    		Flurry.logEvent(FLURRY_EVENT_TYPE_WATCH_UNWATCH, params3);
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE:
    		// comment event
    		Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_COMMENT);
    		break;
    	case CApiEventTypes.API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE:
    		// retry send event
    		Flurry.logEvent(Flurry.FLURRY_EVENT_TYPE_RETRY_MSG);
    		break;
		// Events with no analytics mapping are ignored here, so adding a new mapping means adding
		// a case above.
		default:
			break;    		
		}
	}

}
