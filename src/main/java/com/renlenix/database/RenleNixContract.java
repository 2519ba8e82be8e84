package com.renlenix.database;

import android.app.SearchManager;
import android.net.Uri;

import com.renlenix.spotbroslib.property.Properties;

/**
 * URIs and column lists of RenleNixProvider. UriContracts, DatabaseColumns, DatabaseTables and
 * RenleNixDataBaseUtils extend this class, so each table has one definition under all its names.
 */
public class RenleNixContract {
	public static final String AUTHORITY = Properties.MAIN_PROVIDER_AUTHORITY;
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	static Uri uri(String path) {
		return Uri.withAppendedPath(BASE_URI, path);
	}

	public static class ContactUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixContacts");
		public static final Uri CONTACTS_URI = CONTENT_URI;
		public static final Uri NO_NOTIFICATION_URI = uri("tbRenleNixContactsNoNotif");
	}

	public static class ConversationUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixConversations");
		public static final Uri CONVERSATIONS_URI = CONTENT_URI;
		public static final Uri CONVERSATIONS_AND_CONTACTS_URI = uri("tbRenleNixConversationsAndContacts");
		public static final Uri DISCOVER_URI = uri("tbRenleNixConversationsAndGroupSpot");
		public static final Uri MESSAGE_REPORTS_URI = uri("tbMessageReports");
		public static final Uri PENDING_REQUEST_URI = uri("PendingRequest");
		public static final Uri CONTACT_OR_GROUP_URI = uri("tbRenleNixConversationsAndContactOrGroup");
		public static final Uri UNREAD_COUNT_URI = uri("tbRenleNixConversationsUnreadNotOwnMessageCount");
	}

	public static class ChatUris {
		/** Messages without change notification. */
		public static final Uri CONTENT_URI = uri("tbRenleNixConversationMsgs");
		/** Messages of one chat with their sender: append the chat SB code. */
		public static final Uri CHAT_SB_CODE_URI = uri("tbRenleNixConversationMsgsAndContacts");
		/** Messages that notify their chat: append the chat SB code. */
		public static final Uri TO_NOTIFY_URI = uri("tbRenleNixConversationMsgsToNotify");
		/** Updates that notify each chat holding the raw message id: append the raw id. */
		public static final Uri BY_RAW_ID_URI = uri("tbRenleNixConversationMsgsToNotifyChatsByRawMsgId");
		public static final Uri NOT_DELIVERED_URI = uri("tbRenleNixConversationMsgsAndNotDelivered");
		public static final Uri SB_CODES_URI = uri("tbRenleNixConversationMsgsSBCodes");
	}

	public static class ProfileUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixProfile");
	}

	public static class ProfilePicUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixProfilePics");
	}

	public static class AttachmentUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixAttachmentsTable");
	}

	public static class MessageAttachmentUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixAttachmentsMsgsRelTable");
	}

	public static class GroupSpotUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixGroupSpotTable");
		public static final Uri GROUP_SPOTS_URI = CONTENT_URI;
		public static final Uri NO_NOTIFICATION_URI = uri("tbRenleNixGroupSpotTableNoNotif");
	}

	public static class NotificationContract {
		public static final Uri CONTENT_URI = uri("tbRenleNixNotificationTable");
	}

	public static class SettingsUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixSettings");
	}

	public static class D3TargetUris {
		public static final Uri CONTENT_URI = uri("tbSpotBrosD3TargetsTable");
	}

	public static class D3InstructionUris {
		public static final Uri CONTENT_URI = uri("tbSpotBrosD3InstructionsTable");
	}

	public static class D3MessageUris {
		public static final Uri CONTENT_URI = uri("tbSpotBrosD3MessagesTable");
	}

	public static class NewsfeedUris {
		public static final Uri CONTENT_URI = uri("tbRenleNixNewsfeedItemsTable");
		public static final Uri NO_NOTIFICATION_URI = uri("tbRenleNixNewsfeedItemsTableNoNotification");
	}

	public static class WatchedMessageUris {
		public static final Uri CONTENT_URI = uri("tbWatchedMessagesTable");
	}

	public static class PendingComments {
		/** Comments of one message: append the message id (and a row id for one comment). */
		public static final Uri CONTENT_URI = uri("tbSBMailPendingComments");
	}

	public static class EmojiUsage {
		public static final Uri CONTENT_URI = uri("tbEmojiUsage");
	}

	public static class DiscoverUris {
		public static final Uri CONTENT_URI = uri("DiscoverTable");
	}

	public static class CloudUris {
		public static final Uri CONTENT_URI = uri("CloudTable");
	}

	public static class PendingRequestUris {
		public static final Uri CONTENT_URI = uri("PendingRequest");
	}

	public static class MessageReportUris {
		public static final Uri CONTENT_URI = uri("tbMessageReports");
	}

	public static class TransactionUris {
		public static final Uri START_URI = uri("startTransaction");
		public static final Uri STOP_URI = uri("stopTransaction");
	}

	/** URIs notified on changes. */
	public static class ChangeUris {
		public static final Uri CONVERSATIONS = ConversationUris.CONVERSATIONS_URI;
		public static final Uri FAVORITE_GROUP_SPOTS = uri("favoriteGroupSpots");
	}

	// Column lists: table order, so indexes match the provider's reads.
	public static class ProfileColumns {
		/** 3 is the plain password and 6 its salt, the e-mail. */
		public static final String[] PROFILE_PROJECTION = {"_id", "tbRenleNixProfileName", "tbRenleNixProfileLastName",
				"tbRenleNixProfilePassword", "tbRenleNixProfileGender", "tbRenleNixProfilePhoneKey", "tbRenleNixProfileEmail",
				"tbRenleNixProfileSBCode", "tbRenleNixProfileStatus"};
	}

	public static class ContactColumns {
		public static final String[] PROJECTION = {"_id", "tbRenleNixContactsName", "tbRenleNixContactsLastName",
				"tbRenleNixContactsSBCode", "tbRenleNixContactsGender", "tbRenleNixContactsContactType",
				"tbRenleNixContactsProfilePicMd5", "tbRenleNixContactsProfilePicStatus", "tbRenleNixContactsPhoneKey",
				"tbRenleNixContactsRating", "tbRenleNixContactsAboutMe", "tbRenleNixContactsCompanyName",
				"tbRenleNixContactsCompanyId", "tbRenleNixContactsCompanyVisualId", "tbRenleNixContactsUserEmailMD5",
				"tbRenleNixContactsAppUrl", "tbRenleNixContactsSearchableNormalizedName",
				"tbRenleNixContactsSearchableNormalizedAbout", "tbRenleNixContactshash", "tbRenleNixContactsLastPhoneLogin"};
		public static final String[] CONTACT_PROJECTION = PROJECTION;
	}

	public static class GroupSpotColumns {
		public static final String[] PROJECTION = {"_id", "tbRenleNixGroupSpotTableGSSBCode",
				"tbRenleNixGroupSpotTableGSCreatorSBCode", "tbRenleNixGroupSpotTableGSName", "tbRenleNixGroupSpotTableGSDesc",
				"tbRenleNixGroupSpotTableGSType", "tbRenleNixGroupSpotTableGSCreationDate",
				"tbRenleNixGroupSpotTableGSIsFavorite", "tbRenleNixGroupSpotTableGSProfilePicMD5",
				"tbRenleNixGroupSpotTableGSMode", "tbRenleNixGroupSpotTableGSScope",
				"tbRenleNixGroupSpotTableGSBanSBCodeList", "tbRenleNixGroupSpotTableGSAdminSBCodeList",
				"tbRenleNixGroupSpotTableGSAccess", "tbRenleNixGroupSpotTableGSSearchableNormalizedName",
				"tbRenleNixGroupSpotTableGSSearchableNormalizedDescription", "tbRenleNixGroupSpotTableGSHash"};
		public static final String[] GROUP_SPOT_PROJECTION = PROJECTION;
		public static final String[] TABLE_COLUMNS = PROJECTION;
	}

	public static class ConversationColumns {
		public static final String[] CONVERSATION_PROJECTION = {"_id", "tbRenleNixConversationsSBCode",
				"tbRenleNixConversationsInUse", "tbRenleNixConversationsLastRecvMsgDate", "tbRenleNixConversationsLastMsgDate",
				"tbRenleNixConversationsUnreadMsgNum", "tbRenleNixConversationsGetMessages",
				"tbRenleNixConversationsAvailableMsgs", "tbRenleNixConversationsPreviewText", "tbRenleNixConversationsExtraTwo",
				"tbRenleNixConversationsExtraOne", "tbRenleNixConversationsLastReadDate",
				"tbRenleNixConversationsNotOwnUnreadMsgNum"};
		public static final String[] TABLE_COLUMNS = CONVERSATION_PROJECTION;
	}

	/** Messages LEFT JOIN contacts on the sender. */
	public static class ChatMessageColumns {
		public static final String[] PROJECTION = {"tbRenleNixConversationMsgs._id AS _id",
				"tbRenleNixConversationMsgsSBCode", "tbRenleNixConversationMsgsChatSBCode", "tbRenleNixConversationMsgsMessage",
				"tbRenleNixConversationMsgsCreatedDate", "tbRenleNixConversationMsgsStatus", "tbRenleNixConversationMsgsChatId",
				"tbRenleNixConversationMsgsRead", "tbRenleNixConversationMsgsMessageId", "tbRenleNixConversationMsgsMessageType",
				"tbRenleNixConversationMsgsOwnMessage", "tbRenleNixConversationMsgsAttachNum",
				"tbRenleNixConversationMsgsAttachStatus", "tbRenleNixConversationMsgsMessageSubType",
				"tbRenleNixConversationMsgsIsPending", "tbRenleNixConversationMsgsUniqueId", "AttachmentPreviewData",
				"tbRenleNixContactsName", "tbRenleNixContactsLastName", "tbRenleNixContactsGender", "tbRenleNixContactsRating",
				"tbRenleNixContactsProfilePicMd5", "tbRenleNixConversationMsgsReshoutBsl",
				"tbRenleNixConversationMsgsReshoutReshouter", "tbRenleNixConversationsExtraOne",
				"tbRenleNixConversationsExtraTwo", "tbRenleNixConversationMsgsCommentNumber",
				"tbRenleNixConversationMsgsHasUnreadComments", "tbRenleNixConversationMsgsRawMessageId",
				"tbRenleNixContactsCompanyName", "tbRenleNixContactsCompanyVisualId"};
	}

	/** Row of the chat search: ChatMessageColumns 0-5, 8, 9, 11, 14-16, 25, 17-21, 26, 27, 29, 30. */
	public static class ChatSearchColumns {
		public static final String[] COLUMNS = {"_id", "tbRenleNixConversationMsgsSBCode",
				"tbRenleNixConversationMsgsChatSBCode", "tbRenleNixConversationMsgsMessage",
				"tbRenleNixConversationMsgsCreatedDate", "tbRenleNixConversationMsgsStatus",
				"tbRenleNixConversationMsgsMessageId", "tbRenleNixConversationMsgsMessageType",
				"tbRenleNixConversationMsgsAttachNum", "tbRenleNixConversationMsgsIsPending",
				"tbRenleNixConversationMsgsUniqueId", "AttachmentPreviewData", "tbRenleNixConversationsExtraTwo",
				"tbRenleNixContactsName", "tbRenleNixContactsLastName", "tbRenleNixContactsGender",
				"tbRenleNixContactsRating", "tbRenleNixContactsProfilePicMd5", "tbRenleNixConversationMsgsCommentNumber",
				"tbRenleNixConversationMsgsHasUnreadComments", "tbRenleNixContactsCompanyName",
				"tbRenleNixContactsCompanyVisualId"};
	}

	/** Search suggestion row: name, SB code, about/description, gender/type, picture md5. */
	public static class SuggestionColumns {
		public static final String[] COLUMNS = {SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_TEXT_2,
				"suggest_gender_or_type", "suggest_profile_pic_md5"};
	}
}
