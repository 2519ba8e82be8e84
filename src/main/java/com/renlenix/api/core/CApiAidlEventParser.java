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

//CApiAidlEventParser is the CApiEventParser version for Android AIDLs. These are the common elements to all AIDLs IEvent, so: IEvent will be serializable and this class will take care of the parse by writing and reading the event identifier from a parcelable.
public class CApiAidlEventParser extends CApiAidlEventParserBase implements Parcelable {

	/**
	 * Android locates this field by the name CREATOR through reflection when unparcelling. It must
	 * stay public, static, final and named exactly CREATOR, or reading this type from a parcel
	 * fails at runtime.
	 */
	public static final Parcelable.Creator<CApiAidlEventParser> CREATOR = new Parcelable.Creator<CApiAidlEventParser>() {
		public CApiAidlEventParser createFromParcel(Parcel in) {
			// Reads the event from the current position, so the parcel must already be at this
			// object's data.
			return new CApiAidlEventParser(in);
		}

		// Only sizes the array, and every slot stays null. The framework fills the slots itself.
		public CApiAidlEventParser[] newArray(int size) {
			return new CApiAidlEventParser[size];
		}
	};

	/**
	 * Leaves the wrapped event to whatever the base constructor sets. Use this before filling the
	 * parser by other means.
	 */
	public CApiAidlEventParser() {
		super();
	}
	
	/**
	 * The implicit super() runs first, then ParseEvent consumes the id and the event fields from
	 * the current parcel position. Because ParseEvent is protected and called from a constructor,
	 * a subclass override would run before that subclass's own fields are initialised.
	 */
	public CApiAidlEventParser(Parcel in) {
		ParseEvent(in);
	}
	
	/**
	 * Wraps an existing event so it can be written across AIDL with writeToParcel.
	 */
	public CApiAidlEventParser(CApiEvent evento) {
		super(evento);
	}

	/**
	 * Returns 0 because the contents are declared to carry no file descriptors. If an event ever
	 * writes a descriptor, this would have to return CONTENTS_FILE_DESCRIPTOR.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Serialize is expected to write the event id first and then the event fields, which is the
	 * layout ParseEvent reads back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		try {
			super.Serialize(out, flags);
		} catch (Exception e) {
			LogError("[writeToParcel] "+
						"Received an exception msg:" + e.getMessage() + ", error" + e.getCause());
		}
	}
	
	/**
	 * Rebuilds the wrapped event from a parcel. The parcel must be positioned at an int event id
	 * followed by that event's own fields. An id with no matching case assigns nothing and reads
	 * nothing past the id. m_apiEvent then keeps whatever value it already held, and the rest of
	 * the parcel stays unread.
	 */
	protected void ParseEvent(Parcel in) {		
		// to get the correct event id I have to do two steps in one:
		// first read an integer (which is the event id) before passing the parcel to the constructor of the event.
		int eventID = in.readInt();
		// This runs for every parcel rebuilt through CREATOR, so each event crossing the AIDL
		// boundary adds one log line.
		LogMsg("[ParseEvent] Parsing event to parcel: " + eventID);

		// Each case label must equal the id written in front of the event's fields on the sending
		// side. A mismatch either drops the event or hands the bytes to the wrong class, which
		// then reads fields it was never given. Case order does not matter, and Java rejects
		// duplicate labels at compile time, so each id maps to exactly one class.
		switch (eventID) {
		case 335544321:
			// Every event constructor receives the parcel already past the id. It must read its
			// fields in exactly the order and types they were written, or every later read is
			// shifted.
			m_apiEvent = new CApiEventACK(in);
			break;
		case 369098752:
			m_apiEvent = new CApiFailedEvent(in);
			break;
		case 301989893:
			m_apiEvent = new CApiInternalFailedEvent(in);
			break;
		case 301989892:
			m_apiEvent = new CApiWebFailedEvent(in);
			break;
		case 352321536:
			m_apiEvent = new CApiCommsError(in);
			break;
		case 352321537:
			m_apiEvent = new CApiServiceNotification(in);
			break;
		case 352321538:
			m_apiEvent = new CApiRefreshUnknownContactData(in);
			break;
		case 352321539:
			m_apiEvent = new CApiRetryMessage(in);
			break;
		case 385875968:
			m_apiEvent = new CApiUnicastMessageData(in);
			break;
		case 385875969:
			m_apiEvent = new CApiProfilePicChangeNotification(in);
			break;
		case 385875970:
			m_apiEvent = new CApiBlockedNotification(in);
			break;
		case 385875971:
			m_apiEvent = new CApiUnblockedNotification(in);
			break;
		case 385875983:
			m_apiEvent = new CApiNewContact(in);
			break;
		case 385875972:
			m_apiEvent = new CApiContactRequestNotification(in);
			break;
		case 385875973:
			m_apiEvent = new CApiContactUnrequestNotification(in);
			break;
		case 385875988:
			m_apiEvent = new CApiMessageReadNotification(in);
			break;
		case 385875974:
			m_apiEvent = new CApiClientSessionEnded(in);
			break;
		case 385875975:
			m_apiEvent = new CApiClientStartedSessionNotificationToContancts(in);
			break;
		case 385875976:
			m_apiEvent = new CApiClientEndedSessionNotificationToContancts(in);
			break;
		case 385875977:
			m_apiEvent = new CApiGroupMessageData(in);
			break;
		case 385875978:
			m_apiEvent = new CApiSpotMessageData(in);
			break;
		case 385875979:
			m_apiEvent = new CApiUserToUserPing(in);
			break;
		case 385875982:
			m_apiEvent = new CApiGroupSpotInvitation(in);
			break;
		case 318767113:
			m_apiEvent = new CApiStartSessionV1_R(in);
			break;
		case 385875987:
			m_apiEvent = new CApiValidatedEmailNotification(in);
			break;
		case 385875984:
			m_apiEvent = new CApiNewsFeedNotification(in);
			break;
		case 385875985:
			m_apiEvent = new CApiNewsFeedNotificationV2(in);
			break;
		case 385875986:
			m_apiEvent = new CApiCommentNotification(in);
			break;
		case 285212678:
			m_apiEvent = new CApiBlockUser_R(in);
			break;
		case 285212677:
			m_apiEvent = new CApiBlockUser(in);
			break;
		case 285212692:
			m_apiEvent = new CApiUnBlockUser_R(in);
			break;
		case 285212691:
			m_apiEvent = new CApiUnBlockUser(in);
			break;
		case 285212684:
			m_apiEvent = new CApiLinkPhone_R(in);
			break;
		case 285212683:
			m_apiEvent = new CApiLinkPhone(in);
			break;
		case 285212688:
			m_apiEvent = new CApiSendContactRequest_R(in);
			break;
		case 285212687:
			m_apiEvent = new CApiSendContactRequest(in);
			break;
		case 285212690:
			m_apiEvent = new CApiSendContactUnRequest_R(in);
			break;
		case 285212689:
			m_apiEvent = new CApiSendContactUnRequest(in);
			break;
		case 285212698:
			m_apiEvent = new CApiSendMessagesToUser_R(in);
			break;
		case 285212697:
			m_apiEvent = new CApiSendMessagesToUser(in);
			break;
		case 285212686:
			m_apiEvent = new CApiListMyAgenda_R(in);
			break;
		case 285212685:
			m_apiEvent = new CApiListMyAgenda(in);
			break;
		case 285212726:
			m_apiEvent = new CApiSendPing_R(in);
			break;
		case 285212725:
			m_apiEvent = new CApiSendPing(in);
			break;
		case 285212694:
			m_apiEvent = new CApiGetProfile_R(in);
			break;
		case 285212693:
			m_apiEvent = new CApiGetProfile(in);
			break;
		case 285212710:
			m_apiEvent = new CApiGetProfilePic_R(in);
			break;
		case 285212709:
			m_apiEvent = new CApiGetProfilePic(in);
			break;
		case 285212706:
			m_apiEvent = new CApiRegisterAccount_R(in);
			break;
		case 285212705:
			m_apiEvent = new CApiRegisterAccount(in);
			break;
		case 285212720:
			m_apiEvent = new CApiUploadProfilePic_R(in);
			break;
		case 285212719:
			m_apiEvent = new CApiUploadProfilePic(in);
			break;
		case 285212714:
			m_apiEvent = new CApiUploadProfileData_R(in);
			break;
		case 285212713:
			m_apiEvent = new CApiUploadProfileData(in);
			break;
		case 285212722:
			m_apiEvent = new CApiGetUserContacts_R(in);
			break;
		case 285212721:
			m_apiEvent = new CApiGetUserContacts(in);
			break;
		case 285212702:
			m_apiEvent = new CApiUploadPhoneBook_R(in);
			break;
		case 285212803:
			m_apiEvent = new CApiGetNewsFeed(in);
			break;
		case 285212732:
			m_apiEvent = new CApiCreateGroup_R(in);
			break;
		case 285212731:
			m_apiEvent = new CApiCreateGroup(in);
			break;
		case 285212734:
			m_apiEvent = new CApiInviteContactsToGroupSpot_R(in);
			break;
		case 285212733:
			m_apiEvent = new CApiInviteContactsToGroupSpot(in);
			break;
		case 285212736:
			m_apiEvent = new CApiGetGroupSpotMembers_R(in);
			break;
		case 285212735:
			m_apiEvent = new CApiGetGroupSpotMembers(in);
			break;
		case 285212738:
			m_apiEvent = new CApiSendMessageToGroupSpot_R(in);
			break;
		case 285212737:
			m_apiEvent = new CApiSendMessageToGroupSpot(in);
			break;
		case 285212740:
			m_apiEvent = new CApiJoinGS_R(in);
			break;
		case 285212739:
			m_apiEvent = new CApiJoinGS(in);
			break;
		case 285212742:
			m_apiEvent = new CApiLeaveGS_R(in);
			break;
		case 285212741:
			m_apiEvent = new CApiLeaveGS(in);
			break;
		case 285212746:
			m_apiEvent = new CApiKickBanGSUser_R(in);
			break;
		case 285212745:
			m_apiEvent = new CApiKickBanGSUser(in);
			break;
		case 285212748:
			m_apiEvent = new CApiCreateSpot_R(in);
			break;
		case 285212747:
			m_apiEvent = new CApiCreateSpot(in);
			break;
		case 285212840:
			m_apiEvent = new CApiUploadEmailBook_R(in);
			break;
		case 285212839:
			m_apiEvent = new CApiUploadEmailBook(in);
			break;
		case 285212842:
			m_apiEvent = new CApiChangeEmail_R(in);
			break;
		case 285212841:
			m_apiEvent = new CApiChangeEmail(in);
			break;
		case 285212844:
			m_apiEvent = new CApiUpdatePassword_R(in);
			break;
		case 285212843:
			m_apiEvent = new CApiUpdatePassword(in);
			break;
		case 285212760:
			m_apiEvent = new CApiSetGSDescription_R(in);
			break;
		case 285212759:
			m_apiEvent = new CApiSetGSDescription(in);
			break;
		case 285212756:
			m_apiEvent = new CApiGetMessagesTill_R(in);
			break;
		case 285212755:
			m_apiEvent = new CApiGetMessagesTill(in);
			break;
		case 285212766:
			m_apiEvent = new CApiGetUserSettings_R(in);
			break;
		case 285212765:
			m_apiEvent = new CApiGetUserSettings(in);
			break;
		case 285212768:
			m_apiEvent = new CApiSetUserSettings_R(in);
			break;
		case 285212767:
			m_apiEvent = new CApiSetUserSettings(in);
			break;
		case 285212770:
			m_apiEvent = new CApiSBLike_R(in);
			break;
		case 285212769:
			m_apiEvent = new CApiSBLike(in);
			break;
		case 285212772:
			m_apiEvent = new CApiCommentMessage_R(in);
			break;
		case 285212771:
			m_apiEvent = new CApiCommentMessage(in);
			break;
		case 285212774:
			m_apiEvent = new CApiRateSBCode_R(in);
			break;
		case 285212773:
			m_apiEvent = new CApiRateSBCode(in);
			break;
		case 285212776:
			m_apiEvent = new CApiForwardMessage_R(in);
			break;
		case 285212775:
			m_apiEvent = new CApiForwardMessage(in);
			break;
		case 285212784:
			m_apiEvent = new CApiGetSBUsersAround_R(in);
			break;
		case 285212777:
			m_apiEvent = new CApiGetSBUsersAround(in);
			break;
		case 285212798:
			m_apiEvent = new CApiGetSBMessage_R(in);
			break;
		case 285212797:
			m_apiEvent = new CApiGetSBMessage(in);
			break;
		case 285212794:
			m_apiEvent = new CApiWatchMessage_R(in);
			break;
		case 285212793:
			m_apiEvent = new CApiWatchMessage(in);
			break;
		case 285212796:
			m_apiEvent = new CApiUnwatchMessage_R(in);
			break;
		case 285212795:
			m_apiEvent = new CApiUnwatchMessage(in);
			break;
		case 285212800:
			m_apiEvent = new CApiSearchV2_R(in);
			break;
		case 285212799:
			m_apiEvent = new CApiSearchV2(in);
			break;
		case 285212808:
			m_apiEvent = new CApiShareLocation_R(in);
			break;
		case 285212807:
			m_apiEvent = new CApiShareLocation(in);
			break;
		case 285212810:
			m_apiEvent = new CApiSharePicture_R(in);
			break;
		case 285212809:
			m_apiEvent = new CApiSharePicture(in);
			break;
		case 285212812:
			m_apiEvent = new CApiUpdateGSProfilePic_R(in);
			break;
		case 285212811:
			m_apiEvent = new CApiUpdateGSProfilePic(in);
			break;
		case 285212814:
			m_apiEvent = new CApiUpdateGSProfile_R(in);
			break;
		case 285212813:
			m_apiEvent = new CApiUpdateGSProfile(in);
			break;
		case 285212816:
			m_apiEvent = new CApiFollowApp_R(in);
			break;
		case 285212815:
			m_apiEvent = new CApiFollowApp(in);
			break;
		case 285212818:
			m_apiEvent = new CApiUnfollowApp_R(in);
			break;
		case 285212817:
			m_apiEvent = new CApiUnfollowApp(in);
			break;
		case 285212824:
			m_apiEvent = new CApiReportMessage_R(in);
			break;
		case 285212823:
			m_apiEvent = new CApiReportMessage(in);
			break;
		case 285212825:
			m_apiEvent = new CApiAddItemToCloud(in);
			break;
		case 285212826:
			m_apiEvent = new CApiAddItemToCloud_R(in);
			break;
		case 285212827:
			m_apiEvent = new CApiRemoveItemFromCloud(in);
			break;
		case 285212828:
			m_apiEvent = new CApiRemoveItemFromCloud_R(in);
			break;
		case 285212829:
			m_apiEvent = new CApiGetCloudInfo(in);
			break;
		case 285212830:
			m_apiEvent = new CApiGetCloudInfo_R(in);
			break;
		case 285212831:
			m_apiEvent = new CApiGetDiscoverInfo(in);
			break;
		case 285212832:
			m_apiEvent = new CApiGetDiscoverInfo_R(in);
			break;
		case 285212833:
			m_apiEvent = new CApiSearchMusic(in);
			break;
		case 285212834:
			m_apiEvent = new CApiSearchMusic_R(in);
			break;
		case 285212835:
			m_apiEvent = new CApiUpdateAttachmentMetadata(in);
			break;
		case 285212836:
			m_apiEvent = new CApiUpdateAttachmentMetadata_R(in);
			break;
		case 285212837:
			m_apiEvent = new CApiNotifySpotVisit(in);
			break;
		case 285212838:
			m_apiEvent = new CApiNotifySpotVisit_R(in);
			break;
		case 285212845:
			m_apiEvent = new CApiNotifyChatActivity(in);
			break;
		case 285212846:
			m_apiEvent = new CApiNotifyChatActivity_R(in);
			break;
                case 285212851:
                    m_apiEvent = new CApiNotifyAppActivity(in);
                    break;
                case 285212852:
                    m_apiEvent = new CApiNotifyAppActivity_R(in);
                    break;
		case 285212847:
			m_apiEvent = new CApiAddItemsToCloud(in);
			break;
		case 285212848:
			m_apiEvent = new CApiAddItemsToCloud_R(in);
			break;
		case 285212855:
			m_apiEvent = new CApiRevokeFile(in);
			break;
		case 285212856:
			m_apiEvent = new CApiRevokeFile_R(in);
			break;
		}
	}
}
