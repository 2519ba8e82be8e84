/*
 * Rebuilds API event objects from an Android Parcel and writes them back, so that many event
 * classes can cross an AIDL boundary wrapped in one Parcelable type. On the sending side,
 * writeToParcel hands the parcel to the base class Serialize. On the receiving side, CREATOR
 * builds a parser through the Parcel constructor, which calls ParseEvent. ParseEvent reads a
 * leading int event id, picks the concrete event class whose Parcel constructor consumes the rest
 * of the parcel, and stores the result in the inherited m_apiEvent field. The write and read
 * layouts must match: the id first, then exactly the fields the chosen class reads.
 */
package com.renlenix.api.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.api.events.CApiBlockUser;
import com.renlenix.api.events.CApiBlockUser_R;
import com.renlenix.api.events.CApiBlockedNotification;
import com.renlenix.api.events.CApiChangeEmail;
import com.renlenix.api.events.CApiChangeEmail_R;
import com.renlenix.api.events.CApiClientEndedSessionNotificationToContancts;
import com.renlenix.api.events.CApiClientSessionEnded;
import com.renlenix.api.events.CApiClientStartedSessionNotificationToContancts;
import com.renlenix.api.events.CApiCommentMessage;
import com.renlenix.api.events.CApiCommentMessage_R;
import com.renlenix.api.events.CApiCommentNotification;
import com.renlenix.api.events.CApiCommsError;
import com.renlenix.api.events.CApiContactRequestNotification;
import com.renlenix.api.events.CApiContactUnrequestNotification;
import com.renlenix.api.events.CApiCreateGroup;
import com.renlenix.api.events.CApiCreateGroup_R;
import com.renlenix.api.events.CApiCreateSpot;
import com.renlenix.api.events.CApiCreateSpot_R;
import com.renlenix.api.events.CApiEventACK;
import com.renlenix.api.events.CApiFailedEvent;
import com.renlenix.api.events.CApiFollowApp;
import com.renlenix.api.events.CApiFollowApp_R;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiForwardMessage_R;
import com.renlenix.api.events.CApiGetCloudInfo;
import com.renlenix.api.events.CApiGetCloudInfo_R;
import com.renlenix.api.events.CApiGetDiscoverInfo;
import com.renlenix.api.events.CApiGetDiscoverInfo_R;
import com.renlenix.api.events.CApiGetGroupSpotMembers;
import com.renlenix.api.events.CApiGetGroupSpotMembers_R;
import com.renlenix.api.events.CApiGetMessagesTill;
import com.renlenix.api.events.CApiGetMessagesTill_R;
import com.renlenix.api.events.CApiGetNewsFeed;
import com.renlenix.api.events.CApiGetProfile;
import com.renlenix.api.events.CApiGetProfilePic;
import com.renlenix.api.events.CApiGetProfilePic_R;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.CApiGetSBMessage;
import com.renlenix.api.events.CApiGetSBMessage_R;
import com.renlenix.api.events.CApiGetSBUsersAround;
import com.renlenix.api.events.CApiGetSBUsersAround_R;
import com.renlenix.api.events.CApiGetUserContacts;
import com.renlenix.api.events.CApiGetUserContacts_R;
import com.renlenix.api.events.CApiGetUserSettings;
import com.renlenix.api.events.CApiGetUserSettings_R;
import com.renlenix.api.events.CApiGroupMessageData;
import com.renlenix.api.events.CApiGroupSpotInvitation;
import com.renlenix.api.events.CApiInternalFailedEvent;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot_R;
import com.renlenix.api.events.CApiJoinGS;
import com.renlenix.api.events.CApiJoinGS_R;
import com.renlenix.api.events.CApiKickBanGSUser;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.CApiLeaveGS;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.CApiLinkPhone;
import com.renlenix.api.events.CApiLinkPhone_R;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiListMyAgenda_R;
import com.renlenix.api.events.CApiMessageReadNotification;
import com.renlenix.api.events.CApiNewContact;
import com.renlenix.api.events.CApiNewsFeedNotification;
import com.renlenix.api.events.CApiNewsFeedNotificationV2;
import com.renlenix.api.events.CApiNotifyAppActivity;
import com.renlenix.api.events.CApiNotifyAppActivity_R;
import com.renlenix.api.events.CApiNotifyChatActivity;
import com.renlenix.api.events.CApiNotifyChatActivity_R;
import com.renlenix.api.events.CApiNotifySpotVisit;
import com.renlenix.api.events.CApiNotifySpotVisit_R;
import com.renlenix.api.events.CApiProfilePicChangeNotification;
import com.renlenix.api.events.CApiRateSBCode;
import com.renlenix.api.events.CApiRateSBCode_R;
import com.renlenix.api.events.CApiRefreshUnknownContactData;
import com.renlenix.api.events.CApiRegisterAccount;
import com.renlenix.api.events.CApiRegisterAccount_R;
import com.renlenix.api.events.CApiReportMessage;
import com.renlenix.api.events.CApiReportMessage_R;
import com.renlenix.api.events.CApiRetryMessage;
import com.renlenix.api.events.CApiSBLike;
import com.renlenix.api.events.CApiSBLike_R;
import com.renlenix.api.events.CApiSearchMusic;
import com.renlenix.api.events.CApiSearchMusic_R;
import com.renlenix.api.events.CApiSearchV2;
import com.renlenix.api.events.CApiSearchV2_R;
import com.renlenix.api.events.CApiSendContactRequest;
import com.renlenix.api.events.CApiSendContactRequest_R;
import com.renlenix.api.events.CApiSendContactUnRequest;
import com.renlenix.api.events.CApiSendContactUnRequest_R;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessageToGroupSpot_R;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiSendMessagesToUser_R;
import com.renlenix.api.events.CApiSendPing;
import com.renlenix.api.events.CApiSendPing_R;
import com.renlenix.api.events.CApiServiceNotification;
import com.renlenix.api.events.CApiSetGSDescription;
import com.renlenix.api.events.CApiSetGSDescription_R;
import com.renlenix.api.events.CApiSetUserSettings;
import com.renlenix.api.events.CApiSetUserSettings_R;
import com.renlenix.api.events.CApiShareLocation;
import com.renlenix.api.events.CApiShareLocation_R;
import com.renlenix.api.events.CApiSharePicture;
import com.renlenix.api.events.CApiSharePicture_R;
import com.renlenix.api.events.CApiSpotMessageData;
import com.renlenix.api.events.CApiStartSessionV1_R;
import com.renlenix.api.events.CApiUnBlockUser;
import com.renlenix.api.events.CApiUnBlockUser_R;
import com.renlenix.api.events.CApiUnblockedNotification;
import com.renlenix.api.events.CApiUnfollowApp;
import com.renlenix.api.events.CApiUnfollowApp_R;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.CApiUnwatchMessage;
import com.renlenix.api.events.CApiUnwatchMessage_R;
import com.renlenix.api.events.CApiUpdateGSProfile;
import com.renlenix.api.events.CApiUpdateGSProfilePic;
import com.renlenix.api.events.CApiUpdateGSProfilePic_R;
import com.renlenix.api.events.CApiUpdateGSProfile_R;
import com.renlenix.api.events.CApiUpdatePassword;
import com.renlenix.api.events.CApiUpdatePassword_R;
import com.renlenix.api.events.CApiUploadEmailBook;
import com.renlenix.api.events.CApiUploadEmailBook_R;
import com.renlenix.api.events.CApiUploadPhoneBook_R;
import com.renlenix.api.events.CApiUploadProfileData;
import com.renlenix.api.events.CApiUploadProfileData_R;
import com.renlenix.api.events.CApiUploadProfilePic;
import com.renlenix.api.events.CApiUploadProfilePic_R;
import com.renlenix.api.events.CApiUserToUserPing;
import com.renlenix.api.events.CApiValidatedEmailNotification;
import com.renlenix.api.events.CApiWatchMessage;
import com.renlenix.api.events.CApiWatchMessage_R;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.api.events.mycloud.CApiAddItemToCloud;
import com.renlenix.api.events.mycloud.CApiAddItemToCloud_R;
import com.renlenix.api.events.mycloud.CApiAddItemsToCloud;
import com.renlenix.api.events.mycloud.CApiAddItemsToCloud_R;
import com.renlenix.api.events.mycloud.CApiRemoveItemFromCloud;
import com.renlenix.api.events.mycloud.CApiRemoveItemFromCloud_R;
import com.renlenix.api.events.mycloud.CApiRevokeFile;
import com.renlenix.api.events.mycloud.CApiRevokeFile_R;
import com.renlenix.api.events.mycloud.CApiUpdateAttachmentMetadata;
import com.renlenix.api.events.mycloud.CApiUpdateAttachmentMetadata_R;
import com.renlenix.api.events.CApiEventTypes;

//CApiAidlEventParser is the CApiEventParser version for Android AIDLs. These are the common elements to all AIDLs IEvent, so: IEvent will be serializable and this class will take care of the parse by writing and reading the event identifier from a parcelable.
public class CApiAidlEventParser extends CApiAidlEventParserBase implements Parcelable {

	/**
	 * Android's Parcelable mechanism finds this field by the name CREATOR, so it must stay public,
	 * static and final under that name. Renaming it or removing a modifier stops this type from
	 * being unmarshalled when it arrives through an AIDL call.
	 */
	public static final Parcelable.Creator<CApiAidlEventParser> CREATOR = new Parcelable.Creator<CApiAidlEventParser>() {
		// All parsing is delegated to the Parcel constructor and so to ParseEvent. The parcel must
		// be positioned at the event id when this runs, which holds when it is read at the point
		// where writeToParcel started writing.
		public CApiAidlEventParser createFromParcel(Parcel in) {
			return new CApiAidlEventParser(in);
		}

		// Only allocates an array of the requested size with every slot null; nothing is read from
		// any parcel here.
		public CApiAidlEventParser[] newArray(int size) {
			return new CApiAidlEventParser[size];
		}
	};

	/**
	 * Builds an empty parser with no event parsed. m_apiEvent holds whatever the base no-argument
	 * constructor sets.
	 */
	public CApiAidlEventParser() {
		super();
	}
	
	/**
	 * With no explicit super call, Java runs the base no-argument constructor first, and only then
	 * does ParseEvent fill m_apiEvent from the parcel. If the id matches a case, that value
	 * replaces whatever the base constructor set. If it matches none, the object is returned with
	 * m_apiEvent as the base constructor left it.
	 */
	public CApiAidlEventParser(Parcel in) {
		ParseEvent(in);
	}
	
	/**
	 * Wraps an already built event for sending. The event is handed to the base constructor, and
	 * writeToParcel later serializes it through the base Serialize.
	 */
	public CApiAidlEventParser(CApiEvent evento) {
		super(evento);
	}

	/**
	 * Returning zero tells Android that the flattened form carries no file descriptors that need
	 * special handling.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Called when this object is marshalled into a parcel. The byte layout comes entirely from the
	 * base class Serialize, which must produce what ParseEvent reads back on the other side: an
	 * int event id, then the event's own fields.
	 */
	public void writeToParcel(Parcel out, int flags) {
		try {
			// The flags are passed through unchanged, so the base class sees the same marshalling
			// flags Android supplied, such as the flag that marks a return value.
			super.Serialize(out, flags);
		} catch (Exception e) {
			// An exception from Serialize is logged with its message and cause rather than
			// rethrown. The caller receives no error, the parcel keeps whatever was written before
			// the throw, and the receiving side reads that partial data.
			LogError("[writeToParcel] "+
						"Received an exception msg:" + e.getMessage() + ", error" + e.getCause());
		}
	}
	
	/**
	 * Dispatches on the event id to the one event class whose Parcel constructor reads the
	 * remaining bytes. Each constructor continues from the parcel's current position, so nothing
	 * may be read between the id and the constructor call.
	 */
	protected void ParseEvent(Parcel in) {		
		// to get the correct event id I have to do two steps in one:
		// first read an integer (which is the event id) before passing the parcel to the constructor of the event.
		int eventID = in.readInt();
		// Parcel.readInt advances the read position by four bytes, so the event constructor starts
		// right after the id. Example: if a parcel holds the SEND_PING id followed by ping fields,
		// the position stands at offset 4 after readInt, and CApiSendPing(in) reads its fields
		// from there. The id is logged before dispatch, so an id that matches no case still
		// appears in the log.
		LogMsg("[ParseEvent] Parsing event to parcel: " + eventID);

		// The switch has no default branch. An id that matches no case leaves m_apiEvent unchanged
		// and the rest of the parcel unread. Case labels must be distinct compile-time constants,
		// so two types sharing one value in CApiEventTypes would fail to compile. A new event type
		// carried through this parser needs its own case here, built with that class's Parcel
		// constructor.
		switch (eventID) {
		// This first block holds the NOTIFY_ ids, each mapped to a single class with no paired _R
		// case beside it. The one exception is the session start response further down.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_EVENT_ACK:
			m_apiEvent = new CApiEventACK(in);
			break;
		// The failure reports are four separate ids and classes: failed, internal failed, web
		// failed and comms error. Each constructor reads its own field layout, so mapping an id to
		// another failure class would misread every field after the id.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT:
			m_apiEvent = new CApiFailedEvent(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT:
			m_apiEvent = new CApiInternalFailedEvent(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT:
			m_apiEvent = new CApiWebFailedEvent(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMS_ERROR:
			m_apiEvent = new CApiCommsError(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SERVICE_NOTIFICATION:
			m_apiEvent = new CApiServiceNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA:
			m_apiEvent = new CApiRefreshUnknownContactData(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE:
			m_apiEvent = new CApiRetryMessage(in);
			break;
		// Unicast, group and spot message data use three separate ids and classes further down
		// this block. They are not interchangeable, because each reads its own layout from the
		// parcel.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA:
			m_apiEvent = new CApiUnicastMessageData(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION:
			m_apiEvent = new CApiProfilePicChangeNotification(in);
			break;
		// Blocked and unblocked notifications are distinct ids, so each direction needs its own
		// case.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION:
			m_apiEvent = new CApiBlockedNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION:
			m_apiEvent = new CApiUnblockedNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT:
			m_apiEvent = new CApiNewContact(in);
			break;
		// Contact request and unrequest notifications likewise use separate classes and ids.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION:
			m_apiEvent = new CApiContactRequestNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION:
			m_apiEvent = new CApiContactUnrequestNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION:
			m_apiEvent = new CApiMessageReadNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_SESSION_ENDED:
			m_apiEvent = new CApiClientSessionEnded(in);
			break;
		// The constants and classes for session started and ended notifications carry the spelling
		// CONTANCTS. The case must use each name exactly as it is declared in CApiEventTypes and
		// in the events package.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS:
			m_apiEvent = new CApiClientStartedSessionNotificationToContancts(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_ENDED_SESSION_NOTIFICATION_TO_CONTANCTS:
			m_apiEvent = new CApiClientEndedSessionNotificationToContancts(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA:
			m_apiEvent = new CApiGroupMessageData(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA:
			m_apiEvent = new CApiSpotMessageData(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING:
			m_apiEvent = new CApiUserToUserPing(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION:
			m_apiEvent = new CApiGroupSpotInvitation(in);
			break;
		// Only the response class for session start appears in this switch. It is the single _R
		// entry inside the NOTIFY_ block.
		case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R:
			m_apiEvent = new CApiStartSessionV1_R(in);
			break;
		// This constant and the comment notification constant below are spelled NOTIFICACION. They
		// are used exactly as declared.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION:
			m_apiEvent = new CApiValidatedEmailNotification(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION:
			m_apiEvent = new CApiNewsFeedNotification(in);
			break;
		// Version 1 and version 2 of the news feed notification have different ids and classes, so
		// a parcel written for one cannot be read as the other.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2:
			m_apiEvent = new CApiNewsFeedNotificationV2(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION:
			m_apiEvent = new CApiCommentNotification(in);
			break;
		// From here to REPORT_MESSAGE, most operations appear as a pair, with the _R response case
		// placed before its request case. One parser can therefore decode both the request and its
		// response.
		case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER_R:
			m_apiEvent = new CApiBlockUser_R(in);
			break;
		// The request and response are distinct classes with their own layouts. A BLOCK_USER
		// parcel read through the _R constructor would take its fields from the wrong positions.
		case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER:
			m_apiEvent = new CApiBlockUser(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER_R:
			m_apiEvent = new CApiUnBlockUser_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER:
			m_apiEvent = new CApiUnBlockUser(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R:
			m_apiEvent = new CApiLinkPhone_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE:
			m_apiEvent = new CApiLinkPhone(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST_R:
			m_apiEvent = new CApiSendContactRequest_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST:
			m_apiEvent = new CApiSendContactRequest(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R:
			m_apiEvent = new CApiSendContactUnRequest_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST:
			m_apiEvent = new CApiSendContactUnRequest(in);
			break;
		// Sending messages to a user and listing the agenda follow the same response-then-request
		// pairing.
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R:
			m_apiEvent = new CApiSendMessagesToUser_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
			m_apiEvent = new CApiSendMessagesToUser(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R:
			m_apiEvent = new CApiListMyAgenda_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA:
			m_apiEvent = new CApiListMyAgenda(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING_R:
			m_apiEvent = new CApiSendPing_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_PING:
			m_apiEvent = new CApiSendPing(in);
			break;
		// Profile data and profile picture retrieval are separate operations, each with its own
		// pair of ids.
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R:
			m_apiEvent = new CApiGetProfile_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE:
			m_apiEvent = new CApiGetProfile(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_PIC_R:
			m_apiEvent = new CApiGetProfilePic_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_PIC:
			m_apiEvent = new CApiGetProfilePic(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R:
			m_apiEvent = new CApiRegisterAccount_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
			m_apiEvent = new CApiRegisterAccount(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC_R:
			m_apiEvent = new CApiUploadProfilePic_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
			m_apiEvent = new CApiUploadProfilePic(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA_R:
			m_apiEvent = new CApiUploadProfileData_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA:
			m_apiEvent = new CApiUploadProfileData(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS_R:
			m_apiEvent = new CApiGetUserContacts_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS:
			m_apiEvent = new CApiGetUserContacts(in);
			break;
		// Phone book upload appears here only as its _R class, with no request case beside it.
		// Email book upload further down has both.
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R:
			m_apiEvent = new CApiUploadPhoneBook_R(in);
			break;
		// News feed retrieval appears here only as the request class, with no _R case.
		case CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED:
			m_apiEvent = new CApiGetNewsFeed(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP_R:
			m_apiEvent = new CApiCreateGroup_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP:
			m_apiEvent = new CApiCreateGroup(in);
			break;
		// Inviting contacts, listing members and sending messages reuse the same pairing. The
		// class names refer to GroupSpot, while the cases below use the GS abbreviation.
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R:
			m_apiEvent = new CApiInviteContactsToGroupSpot_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT:
			m_apiEvent = new CApiInviteContactsToGroupSpot(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R:
			m_apiEvent = new CApiGetGroupSpotMembers_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
			m_apiEvent = new CApiGetGroupSpotMembers(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT_R:
			m_apiEvent = new CApiSendMessageToGroupSpot_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
			m_apiEvent = new CApiSendMessageToGroupSpot(in);
			break;
		// The GS cases follow the same response-then-request order: join, leave, kick-ban, and,
		// further down, description, profile and profile picture.
		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R:
			m_apiEvent = new CApiJoinGS_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS:
			m_apiEvent = new CApiJoinGS(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R:
			m_apiEvent = new CApiLeaveGS_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
			m_apiEvent = new CApiLeaveGS(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R:
			m_apiEvent = new CApiKickBanGSUser_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
			m_apiEvent = new CApiKickBanGSUser(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT_R:
			m_apiEvent = new CApiCreateSpot_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT:
			m_apiEvent = new CApiCreateSpot(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R:
			m_apiEvent = new CApiUploadEmailBook_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK:
			m_apiEvent = new CApiUploadEmailBook(in);
			break;
		// Email change and password update each have their own pair of ids and classes.
		case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL_R:
			m_apiEvent = new CApiChangeEmail_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_CHANGE_EMAIL:
			m_apiEvent = new CApiChangeEmail(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD_R:
			m_apiEvent = new CApiUpdatePassword_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD:
			m_apiEvent = new CApiUpdatePassword(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R:
			m_apiEvent = new CApiSetGSDescription_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION:
			m_apiEvent = new CApiSetGSDescription(in);
			break;
		// GET_MESSAGES_TILL and the user settings get and set operations keep the same two-case
		// pattern.
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R:
			m_apiEvent = new CApiGetMessagesTill_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
			m_apiEvent = new CApiGetMessagesTill(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R:
			m_apiEvent = new CApiGetUserSettings_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS:
			m_apiEvent = new CApiGetUserSettings(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS_R:
			m_apiEvent = new CApiSetUserSettings_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS:
			m_apiEvent = new CApiSetUserSettings(in);
			break;
		// SB_LIKE, RATE_SB_CODE, GET_SB_USERS_AROUND and GET_SB_MESSAGE follow the same pairing,
		// with their names used as declared.
		case CApiEventTypes.API_EVENT_TYPE_SB_LIKE_R:
			m_apiEvent = new CApiSBLike_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SB_LIKE:
			m_apiEvent = new CApiSBLike(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE_R:
			m_apiEvent = new CApiCommentMessage_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE:
			m_apiEvent = new CApiCommentMessage(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R:
			m_apiEvent = new CApiRateSBCode_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE:
			m_apiEvent = new CApiRateSBCode(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE_R:
			m_apiEvent = new CApiForwardMessage_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			m_apiEvent = new CApiForwardMessage(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND_R:
			m_apiEvent = new CApiGetSBUsersAround_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND:
			m_apiEvent = new CApiGetSBUsersAround(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE_R:
			m_apiEvent = new CApiGetSBMessage_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE:
			m_apiEvent = new CApiGetSBMessage(in);
			break;
		// Watching and unwatching a message are separate operations with separate ids.
		case CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE_R:
			m_apiEvent = new CApiWatchMessage_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE:
			m_apiEvent = new CApiWatchMessage(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE_R:
			m_apiEvent = new CApiUnwatchMessage_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE:
			m_apiEvent = new CApiUnwatchMessage(in);
			break;
		// Search is parsed here only in its V2 form. Music search has its own ids further down.
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2_R:
			m_apiEvent = new CApiSearchV2_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2:
			m_apiEvent = new CApiSearchV2(in);
			break;
		// Location and picture sharing each have their own request and response classes.
		case CApiEventTypes.API_EVENT_TYPE_SHARE_LOCATION_R:
			m_apiEvent = new CApiShareLocation_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SHARE_LOCATION:
			m_apiEvent = new CApiShareLocation(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SHARE_PICTURE_R:
			m_apiEvent = new CApiSharePicture_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SHARE_PICTURE:
			m_apiEvent = new CApiSharePicture(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC_R:
			m_apiEvent = new CApiUpdateGSProfilePic_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC:
			m_apiEvent = new CApiUpdateGSProfilePic(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_R:
			m_apiEvent = new CApiUpdateGSProfile_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE:
			m_apiEvent = new CApiUpdateGSProfile(in);
			break;
		// Following and unfollowing an app are separate pairs.
		case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP_R:
			m_apiEvent = new CApiFollowApp_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP:
			m_apiEvent = new CApiFollowApp(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R:
			m_apiEvent = new CApiUnfollowApp_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP:
			m_apiEvent = new CApiUnfollowApp(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE_R:
			m_apiEvent = new CApiReportMessage_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE:
			m_apiEvent = new CApiReportMessage(in);
			break;
		// From here the request case comes before its _R response. The order of cases inside a
		// switch has no effect on which class is chosen. The add and remove cloud item classes
		// come from the mycloud subpackage.
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD:
			m_apiEvent = new CApiAddItemToCloud(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R:
			m_apiEvent = new CApiAddItemToCloud_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD:
			m_apiEvent = new CApiRemoveItemFromCloud(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD_R:
			m_apiEvent = new CApiRemoveItemFromCloud_R(in);
			break;
		// Cloud info and discover info use classes from the main events package, unlike the item
		// classes just above.
		case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO:
			m_apiEvent = new CApiGetCloudInfo(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_CLOUD_INFO_R:
			m_apiEvent = new CApiGetCloudInfo_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO:
			m_apiEvent = new CApiGetDiscoverInfo(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R:
			m_apiEvent = new CApiGetDiscoverInfo_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC:
			m_apiEvent = new CApiSearchMusic(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC_R:
			m_apiEvent = new CApiSearchMusic_R(in);
			break;
		// The attachment metadata update classes come from the mycloud subpackage.
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA:
			m_apiEvent = new CApiUpdateAttachmentMetadata(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R:
			m_apiEvent = new CApiUpdateAttachmentMetadata_R(in);
			break;
		// Spot visit, chat activity and app activity use NOTIFY_ names, but unlike the first block
		// each has a paired _R class.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT:
			m_apiEvent = new CApiNotifySpotVisit(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_VISIT_R:
			m_apiEvent = new CApiNotifySpotVisit_R(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY:
			m_apiEvent = new CApiNotifyChatActivity(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY_R:
			m_apiEvent = new CApiNotifyChatActivity_R(in);
			break;
                // The app activity pair is indented differently, but it belongs to the same switch
                // as the cases around it.
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY:
                    m_apiEvent = new CApiNotifyAppActivity(in);
                    break;
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_APP_ACTIVITY_R:
                    m_apiEvent = new CApiNotifyAppActivity_R(in);
                    break;
		// Adding several items has ids and classes separate from the single-item add above, and
		// each reads its own layout.
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD:
			m_apiEvent = new CApiAddItemsToCloud(in);
			break;
		case CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD_R:
			m_apiEvent = new CApiAddItemsToCloud_R(in);
			break;
		// File revocation is the last pair this parser decodes. Its classes come from the mycloud
		// subpackage.
		case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE:
			m_apiEvent = new CApiRevokeFile(in);
			break;
		// After the matched constructor returns, ParseEvent ends. This method does not read or
		// check any bytes left in the parcel past what that constructor consumed.
		case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE_R:
			m_apiEvent = new CApiRevokeFile_R(in);
			break;
		}
	}
}
