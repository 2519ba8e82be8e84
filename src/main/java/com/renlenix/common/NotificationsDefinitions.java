/*
 * Holds the three connection-state codes and three enums that name notification kinds, service
 * notification kinds and activity states; it has no behaviour of its own.
 */
package com.renlenix.common;

public class NotificationsDefinitions {
	/**
	 * The connection states run from 1 to 3, so 0 or any other int matches none of them.
	 */
	public final static int SM_CONNECTION_CONNECTING = 1;
	public final static int SM_CONNECTION_CONNECTED = 2;
	public final static int SM_CONNECTION_DISCONNECTED = 3;

	/**
	 * Each constant's ordinal() follows declaration order, so inserting one mid-list shifts the
	 * ordinal of every later constant.
	 */
	public static enum NotificationType {
		Online, Offline, AccountRegistered, AccountLinked, CredentialsFailed, InvalidActivationCode, AccountDisabled, DomainNotWhitelisted, AccountNeedActivation, FriendReq, FriendUnreq, AgendaUpdate, Error, RefreshNotificationsActivity, NetworkDown, NetworkUp, ErrorSettingChatSBCode, ApiConnectedWithService, ClientTooOld, ConnectionClosedByServer, Retrying, Reconnecting, PhoneLinkedToOtherUser, DataError, RefreshConversations, GetMessagesStarted, GetMessagesNoConnection, GetMessagesFinished, GetMessagesFailed, UserAlreadyExist, UserDoesNotExist, UserStartedSession, EventFailed, NotifyEventFailedByEventType, UserNotInGs, NoNotification, ServersBusy, ErrorInsertingAccountData, UserNotYourContact, InternalServerTimeOutOnAuth, Connecting, Error_Server, ValidatedEmail, UserReadChat, UserMessageReceived, NewCommentInSbMail, ACLSettingsChanged, PermissionDeniedByCompanySettings, PermissionDeniedSendingMessage, LockedByContact
	}

	public static enum ServiceNotificationType {
		RefreshAllUnknownContactsProfilePics,
	}

	public static enum ActivityState {
		Activity, Agenda, Shout, Spots, FriendNotification, Chat, GSChat, Link, Register, NewsFeed, Settings, None
	}
}
