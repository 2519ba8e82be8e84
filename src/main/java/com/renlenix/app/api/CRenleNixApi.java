/*
 * Turns each UI request into one CApiEvent, passes it to the inherited SendEvent and returns that
 * long result unchanged. The caller gets only that value, plus whatever the observer passed to the
 * two-argument form brings. The earlier methods log a fixed call name through LogMsg before
 * building the event; from SearchMusic onward nothing is logged. Initialize forwards the context
 * and database to InitializeBase. Apart from logging, only AddItemToCloud with an item type and
 * AddItemsToCloud change local state before sending. They mark entries of the own user's cloud
 * dirty in the database reached through ActivityBase, not in the one handed to Initialize.
 */
package com.renlenix.app.api;

import android.content.Context;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.core.CRenleNixApiBase;
import com.renlenix.api.events.CApiBlockUser;
import com.renlenix.api.events.CApiChangeEmail;
import com.renlenix.api.events.CApiCommentMessage;
import com.renlenix.api.events.CApiCreateGroup;
import com.renlenix.api.events.CApiCreateSpot;
import com.renlenix.api.events.CApiFollowApp;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiGetCloudInfo;
import com.renlenix.api.events.CApiGetDiscoverInfo;
import com.renlenix.api.events.CApiGetGroupSpotMembers;
import com.renlenix.api.events.CApiGetMessagesTill;
import com.renlenix.api.events.CApiGetNewsFeed;
import com.renlenix.api.events.CApiGetProfile;
import com.renlenix.api.events.CApiGetSBMessage;
import com.renlenix.api.events.CApiGetUserContacts;
import com.renlenix.api.events.CApiGetUserSettings;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot;
import com.renlenix.api.events.CApiJoinGS;
import com.renlenix.api.events.CApiKickBanGSUser;
import com.renlenix.api.events.CApiLeaveGS;
import com.renlenix.api.events.CApiLinkPhone;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiNotifyAppActivity;
import com.renlenix.api.events.CApiNotifyChatActivity;
import com.renlenix.api.events.CApiNotifySpotVisit;
import com.renlenix.api.events.CApiRateSBCode;
import com.renlenix.api.events.CApiReportMessage;
import com.renlenix.api.events.CApiRetryMessage;
import com.renlenix.api.events.CApiSBLike;
import com.renlenix.api.events.CApiSearchMusic;
import com.renlenix.api.events.CApiSearchV2;
import com.renlenix.api.events.CApiSendContactRequest;
import com.renlenix.api.events.CApiSendContactUnRequest;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiSendPing;
import com.renlenix.api.events.CApiSetGSDescription;
import com.renlenix.api.events.CApiSetUserSettings;
import com.renlenix.api.events.CApiShareLocation;
import com.renlenix.api.events.CApiSharePicture;
import com.renlenix.api.events.CApiUnBlockUser;
import com.renlenix.api.events.CApiUnfollowApp;
import com.renlenix.api.events.CApiUnwatchMessage;
import com.renlenix.api.events.CApiUpdateGSProfile;
import com.renlenix.api.events.CApiUpdateGSProfilePic;
import com.renlenix.api.events.CApiUpdateLocation;
import com.renlenix.api.events.CApiUpdatePassword;
import com.renlenix.api.events.CApiUploadEmailBook;
import com.renlenix.api.events.CApiUploadProfileData;
import com.renlenix.api.events.CApiUploadProfilePic;
import com.renlenix.api.events.CApiWatchMessage;
import com.renlenix.api.events.mycloud.CApiAddItemToCloud;
import com.renlenix.api.events.mycloud.CApiAddItemsToCloud;
import com.renlenix.api.events.mycloud.CApiRemoveItemFromCloud;
import com.renlenix.api.events.mycloud.CApiRevokeFile;
import com.renlenix.api.events.mycloud.CApiUpdateAttachmentMetadata;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Thin facade over CRenleNixApiBase. Each public method wraps its arguments in one CApiEvent
 * subclass and hands it to SendEvent, returning whatever SendEvent returns. Overloads without an
 * observer use the one-argument SendEvent, so the caller gets no per-call response callback from
 * them.
 */
public class CRenleNixApi extends CRenleNixApiBase
{
	/**
	 * Does no work itself; the context and database reach the base class through Initialize.
	 */
	public CRenleNixApi()
	{

	}

	/**
	 * Always returns true because the result does not depend on InitializeBase, so callers can
	 * detect a setup problem only if that call throws.
	 */
	public boolean Initialize(Context context, RenleNixDataBaseApi dataBase)

	{
		InitializeBase(context, dataBase);
		return true;
	}

	/**
	 * The pattern the observer overloads share: log the call name, build the event from the
	 * arguments, and return SendEvent(Event, Observer). Here the SBCode string is the event's only
	 * input.
	 */
	public long BlockUser(String SBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("BlockUser call from the UI");
		CApiEvent Event = new CApiBlockUser(SBCode);
		return SendEvent(Event, Observer);
	}

	/**
	 * With no observer parameter, the one-argument SendEvent is used and the returned long is the
	 * caller's only handle on the request. The country code travels as an int, separate from the
	 * phone string.
	 */
	public long LinkPhone(int CountryCode, String Phone)
	{
		LogMsg("LinkPhone call from the UI");
		CApiEvent Event = new CApiLinkPhone(CountryCode,Phone);
		return SendEvent(Event);
	}

	/**
	 * The boolean goes to CApiListMyAgenda unchanged; this method adds no logic around it.
	 */
	public long ListMyAgenda(boolean UpdateWithPhoneAgenda)
	{
		LogMsg("ListMyAgenda call from the UI");
		CApiEvent Event = new CApiListMyAgenda(UpdateWithPhoneAgenda);
		return SendEvent(Event);
	}

	/**
	 * The five profile strings after SBCode are forwarded in their declared order, so adding or
	 * reordering a parameter must be mirrored in the CApiSendContactRequest constructor call.
	 */
	public long SendContactRequest(String SBCode,String userProfilePicMd5, String userName, String userLastName, String userGender, String userRating, CApiEventResponseObserver Observer)
	{
		LogMsg("SendContactRequest call from the UI");
		CApiEvent Event = new CApiSendContactRequest(SBCode, userProfilePicMd5, userName,userLastName, userGender, userRating);
		return SendEvent(Event, Observer);
	}

	public long SendContactUnRequest(String SBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("SendContactUnRequest call from the UI");
		CApiEvent Event = new CApiSendContactUnRequest(SBCode);
		return SendEvent(Event, Observer);
	}

	public long UnBlockUser(String SBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("UnBlockUser call from the UI");
		CApiEvent Event = new CApiUnBlockUser(SBCode);
		return SendEvent(Event, Observer);
	}

	public long GetProfile(String SBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("GetProfile call from the UI");
		CApiEvent Event = new CApiGetProfile(SBCode);
		return SendEvent(Event, Observer);
	}

	/**
	 * Takes nine values but no observer, so the caller gets only the SendEvent return value. The
	 * arguments, including the attachment list and both flags, reach CApiSendMessagesToUser in
	 * declaration order.
	 */
	public long SendMessagesToUser(String SBCode, String MsgText, String SBMMetadata, String UniqueId, ArrayList<AttachmentSt> Attachments, long MsgDate, boolean openConversation, boolean attachmentsSent, String previewText)
	{
		LogMsg("SendMessagesToUser call from the UI");
		CApiEvent Event = new CApiSendMessagesToUser(SBCode, MsgText, SBMMetadata, UniqueId, Attachments, MsgDate, openConversation, attachmentsSent, previewText);
		return SendEvent(Event);
	}

	public long UploadProfileData(String UserName,String userLastName, String userGender, String userDOB, String userAbout, CApiEventResponseObserver Observer)
	{
		LogMsg("UploadProfileData call from the UI");
		CApiEvent Event = new CApiUploadProfileData(UserName,userLastName,userGender,userDOB,userAbout);
		return SendEvent(Event,Observer);
	}

	/**
	 * Both image byte arrays and the MD5 string go to the event as received; no hashing or
	 * resizing happens here.
	 */
	public long UploadProfilePic(byte[] ProfilePic,byte[] profilePicXL, String ProfilePicMd5,CApiEventResponseObserver Observer)
	{
		LogMsg("UploadProfilePic call from the UI");
		CApiEvent Event = new CApiUploadProfilePic(ProfilePic,profilePicXL,ProfilePicMd5);
		return SendEvent(Event,Observer);
	}


	public long GetUserContacts(String SBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("GetUserContacts call from the UI");
		CApiEvent Event = new CApiGetUserContacts(SBCode);
		return SendEvent(Event, Observer);
	}


	/**
	 * The long Date is forwarded as a number, unlike the long overload of notifyChatActivity,
	 * which turns its longs into strings first.
	 */
	public long SendPing(String SBCode,String UniqueId, long Date, CApiEventResponseObserver Observer)
	{
		LogMsg("SendPing call from the UI");
		CApiEvent Event = new CApiSendPing(SBCode,UniqueId, Date);
		return SendEvent(Event, Observer);
	}


	/**
	 * The coordinates go to CApiUpdateLocation as raw doubles with no range check, and no observer
	 * is attached.
	 */
	public long UpdateLocation(double Latitude,double Longitude)
	{
		LogMsg("UpdateLocation call from the UI");
		CApiEvent Event = new CApiUpdateLocation(Latitude,Longitude);
		return SendEvent(Event);
	}

	/**
	 * Mode and scope are plain strings passed through untouched; their values are not checked
	 * here.
	 */
	public long CreateGroup(String GroupName, String GroupDesc, String GroupMode, String GroupScope, CApiEventResponseObserver Observer)
	{
		LogMsg("CreateGroup call from the UI");
		CApiEvent Event = new CApiCreateGroup(GroupName,GroupDesc,GroupMode, GroupScope);
		return SendEvent(Event, Observer);
	}


	/**
	 * The whole code list and the target GSSBCode go into a single event, not one event per
	 * contact.
	 */
	public long InviteContactsToGroupSpot(ArrayList<String> SBCodeList, String GSSBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("InviteContactsToGroupSpot call from the UI");
		CApiEvent Event = new CApiInviteContactsToGroupSpot(SBCodeList, GSSBCode);
		return SendEvent(Event, Observer);
	}


	public long GetGroupSpotMembers(String GSSBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("GetGroupSpotMembers call from the UI");
		CApiEvent Event = new CApiGetGroupSpotMembers(GSSBCode);
		return SendEvent(Event, Observer);
	}

	/**
	 * Same shape as SendMessagesToUser except for the extra MsgType string, which sits between
	 * SBMMetadata and UniqueId in both the parameter list and the constructor call.
	 */
	public long SendMessageToGroupSpot(String SBCode, String MsgText, String SBMMetadata, String MsgType, String UniqueId, ArrayList<AttachmentSt> Attachments, long MsgDate, boolean openConversation, boolean attachmentsSent, String previewText)
	{
		LogMsg("SendMessageToGroupSpot call from the UI");
		CApiEvent Event = new CApiSendMessageToGroupSpot(SBCode, MsgText, SBMMetadata, MsgType, UniqueId, Attachments, MsgDate, openConversation, attachmentsSent, previewText);
		return SendEvent(Event);
	}


	/**
	 * addToPendingRequests comes before the observer here, whereas the flag-taking LeaveGS
	 * overload puts it after; each call site must match its own order.
	 */
	public long JoinGS(String GSSBCode, boolean addToPendingRequests, CApiEventResponseObserver Observer)
	{
		LogMsg("JoinGS call from the UI");
		CApiEvent Event = new CApiJoinGS(GSSBCode, addToPendingRequests);
		return SendEvent(Event, Observer);
	}

	/**
	 * Fixes addToPendingRequests to false, so LeaveGS(code, obs) builds the same event as
	 * LeaveGS(code, obs, false).
	 */
	public long LeaveGS(String GSSBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("LeaveGS call from the UI");
		CApiEvent Event = new CApiLeaveGS(GSSBCode, false);
		return SendEvent(Event, Observer);
	}

	public long LeaveGS(String GSSBCode, CApiEventResponseObserver Observer, boolean addToPendingRequests)
	{
		LogMsg("LeaveGS call from the UI");
		CApiEvent Event = new CApiLeaveGS(GSSBCode, addToPendingRequests);
		return SendEvent(Event, Observer);
	}

	/**
	 * The group-spot code goes first and the user code second, the order CApiKickBanGSUser
	 * receives them.
	 */
	public long KickBanGSUser(String GSSBCode, String UserSBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("KickBanGSUser call from the UI");
		CApiEvent Event = new CApiKickBanGSUser(GSSBCode, UserSBCode);
		return SendEvent(Event, Observer);
	}

	/**
	 * located is the last parameter, after the observer, but it is passed right after tags to
	 * CApiCreateSpot.
	 */
	public long CreateSpot(String SpotName, String SpotDesc, String language, ArrayList<String> tags, CApiEventResponseObserver Observer, boolean located)
	{
		LogMsg("CreateSpot call from the UI");
		CApiEvent Event = new CApiCreateSpot(SpotName, SpotDesc, language, tags, located);
		return SendEvent(Event, Observer);
	}

	public long SetGSDescription(String SBCode, String Name, String Description , CApiEventResponseObserver Observer)
	{
		LogMsg("SetGSDescription call from the UI");
		CApiEvent Event = new CApiSetGSDescription(SBCode,Name,Description);
		return SendEvent(Event, Observer);
	}

	/**
	 * Builds an argument-free event, so the observer is the only per-call callback this request
	 * gets.
	 */
	public long GetUserSettings(CApiEventResponseObserver Observer)
	{
		LogMsg("GetUserSettings call from the UI");
		CApiEvent Event = new CApiGetUserSettings();
		return SendEvent(Event, Observer);
	}

	/**
	 * Five settings strings are forwarded in order with no observer, so this method gives the
	 * caller no per-call response.
	 */
	public long SetUserSettings(String userMiscSettings,String userSBCodeSettings,String userGeneralSetting,String minimumRating,String userListContactsSetting)
	{
		LogMsg("SetUserSettings call from the UI");
		CApiEvent Event = new CApiSetUserSettings(userMiscSettings, userSBCodeSettings,userGeneralSetting,minimumRating,userListContactsSetting);
		return SendEvent(Event);
	}

	/**
	 * The int like value is forwarded without any range check.
	 */
	public long SBLike(String SBMessageId, int SBLikeValue, CApiEventResponseObserver Observer)
	{
		LogMsg("SBLike call from the UI");
		CApiEvent Event = new CApiSBLike(SBMessageId, SBLikeValue);
		return SendEvent(Event, Observer);
	}

	/**
	 * commentUniqueId comes from the caller; no identifier is generated here. There is no
	 * observer.
	 */
	public long CommentMessage(String SBMessageId, String comment, String commentUniqueId)
	{
		LogMsg("CommentMessage call from the UI");
		CApiEvent Event = new CApiCommentMessage(SBMessageId,comment,commentUniqueId);
		return SendEvent(Event);
	}


	/**
	 * vote is forwarded as given; this method enforces no bounds.
	 */
	public long RateSBCode(String SBCode, int vote, CApiEventResponseObserver Observer)
	{
		LogMsg("RateSBCode call from the UI");
		CApiEvent Event = new CApiRateSBCode(SBCode, vote);
		return SendEvent(Event, Observer);
	}

	/**
	 * Differs from the next overload only in lacking previewText, and calls the matching shorter
	 * CApiForwardMessage constructor; neither overload takes an observer.
	 */
	public long ForwardMessage(String SBMessageId,String SBCode,String UniqueId,double Latitude,double Longitude, long MsgDate, int messageType, boolean openConversation)
	{
		LogMsg("ForwardMessage call from the UI");
		CApiEvent Event = new CApiForwardMessage(SBMessageId,SBCode,UniqueId,Latitude,Longitude,MsgDate, messageType, openConversation);
		return SendEvent(Event);
	}

	public long ForwardMessage(String SBMessageId,String SBCode,String UniqueId,double Latitude,double Longitude,
	                           long MsgDate, int messageType, boolean openConversation, String previewText)
	{
		LogMsg("ForwardMessage call from the UI");
		CApiEvent Event = new CApiForwardMessage(SBMessageId,SBCode,UniqueId,Latitude,Longitude,MsgDate, messageType,
				openConversation, previewText);
		return SendEvent(Event);
	}

	/**
	 * xFeeds, yDate and zSense reach CApiGetNewsFeed in the same order with no conversion.
	 */
	public long GetNewsFeed( int xFeeds, String yDate, String zSense)
	{
		LogMsg("GetNewsFeed call from the UI");
		CApiEvent Event = new CApiGetNewsFeed( xFeeds, yDate, zSense);
		return SendEvent(Event);
	}

	/**
	 * Paired with UnwatchMessage below; both take only the message id and an observer.
	 */
	public long WatchMessage(String SBMessageId, CApiEventResponseObserver Observer)
	{
		LogMsg("WatchMessage call from the UI");
		CApiEvent Event = new CApiWatchMessage(SBMessageId);
		return SendEvent(Event, Observer);
	}

	public long UnwatchMessage(String SBMessageId, CApiEventResponseObserver Observer)
	{
		LogMsg("UnwatchMessage call from the UI");
		CApiEvent Event = new CApiUnwatchMessage(SBMessageId);
		return SendEvent(Event, Observer);
	}

	public long GetSBMessage(String MessageId, CApiEventResponseObserver Observer)
	{
		LogMsg("GetSBMessage call from the UI");
		CApiEvent Event = new CApiGetSBMessage(MessageId);
		return SendEvent(Event, Observer);
	}

	/**
	 * Category comes before SearchApps in the constructor call, so swapping the two ints changes
	 * the request without any compile error.
	 */
	public long SearchV2(String Locator, int Category,int SearchApps, CApiEventResponseObserver Observer)
	{
		LogMsg("SearchV2 call from the UI");
		CApiEvent Event = new CApiSearchV2(Locator, Category, SearchApps);
		return SendEvent(Event, Observer);
	}

	public long ShareLocation(String comment, double Latitude, double Longitude,CApiEventResponseObserver Observer)
	{
		LogMsg("ShareLocation call from the UI");
		CApiEvent Event = new CApiShareLocation(comment,Latitude,Longitude);
		return SendEvent(Event, Observer);
	}
	/**
	 * Only the picture's MD5 string is sent, not image bytes.
	 */
	public long SharePicture(String comment, String picMD5,CApiEventResponseObserver Observer)
	{
		LogMsg("SharePicture call from the UI");
		CApiEvent Event = new CApiSharePicture(comment,picMD5);
		return SendEvent(Event, Observer);
	}

	/**
	 * Like UploadProfilePic, but the group spot's code is appended after the MD5.
	 */
	public long UpdateGSProfilePic(byte[] ProfilePic,byte[] profilePicXL, String ProfilePicMd5,String SBCode,CApiEventResponseObserver Observer)
	{
		LogMsg("UpdateGSProfilePic call from the UI");
		CApiEvent Event = new CApiUpdateGSProfilePic(ProfilePic,profilePicXL,ProfilePicMd5, SBCode);
		return SendEvent(Event,Observer);
	}

	/**
	 * Overload without a category; the next one inserts the int GSCategory between the language
	 * and the two tag lists. Added and removed tags are passed as separate lists.
	 */
	public long UpdateGSProfile(String SBCode, String GSDesc, String GSLanguage, ArrayList<String> GSTagsAdded, ArrayList<String> GSTagsRemoved, CApiEventResponseObserver Observer)
	{
		LogMsg("UpdateGSProfile call from the UI");
		CApiEvent Event = new CApiUpdateGSProfile(SBCode, GSDesc, GSLanguage, GSTagsAdded, GSTagsRemoved);
		return SendEvent(Event,Observer);
	}

	public long UpdateGSProfile(String SBCode, String GSDesc, String GSLanguage, int GSCategory,  ArrayList<String> GSTagsAdded, ArrayList<String> GSTagsRemoved, CApiEventResponseObserver Observer)
	{
		LogMsg("UpdateGSProfile call from the UI");
		CApiEvent Event = new CApiUpdateGSProfile(SBCode, GSDesc, GSLanguage, GSCategory, GSTagsAdded, GSTagsRemoved);
		return SendEvent(Event,Observer);
	}

	/**
	 * Paired with UnfollowApp below; both send only the app's code.
	 */
	public long FollowApp(String appSBCode,CApiEventResponseObserver Observer)
	{
		LogMsg("FollowApp call from the UI");
		CApiEvent Event = new CApiFollowApp(appSBCode);
		return SendEvent(Event,Observer);
	}

	public long UnfollowApp(String appSBCode, CApiEventResponseObserver Observer)
	{
		LogMsg("UnfollowApp call from the UI");
		CApiEvent Event = new CApiUnfollowApp(appSBCode);
		return SendEvent(Event, Observer);
	}

	/**
	 * The int incidence type and the free-text description go with the two codes into one event,
	 * with no observer.
	 */
	public long ReportMessage(String messageId,int incidenceType, String incidenceDesc, String contextSBCode, String suedSBCode)
	{
		LogMsg("ReportMessage call from the UI");
		CApiEvent Event = new CApiReportMessage(messageId, incidenceType, incidenceDesc, contextSBCode, suedSBCode);
		return SendEvent(Event);
	}

	/**
	 * This overload and the next build identical events and differ only in whether an observer is
	 * passed to SendEvent.
	 */
	public long GetDiscoverInfo(String tag, double latitude, double longitude)
	{
		LogMsg("GetDiscoverInfo call from the UI");
		CApiEvent Event = new CApiGetDiscoverInfo(tag,latitude,longitude);
		return SendEvent(Event);
	}

	public long GetDiscoverInfo(String tag, double latitude, double longitude, CApiEventResponseObserver Observer)
	{
		LogMsg("GetDiscoverInfo call from the UI");
		CApiEvent Event = new CApiGetDiscoverInfo(tag,latitude,longitude);
		return SendEvent(Event, Observer);
	}

	/**
	 * Same split as GetDiscoverInfo: the observer overload below builds an identical
	 * CApiGetCloudInfo.
	 */
	public long GetCloudInfo(int numItems, String requestDate, String backOrForward, int itemsType, String sbcode)
	{
		LogMsg("GetCloudInfo call from the UI");
		CApiEvent Event = new CApiGetCloudInfo(numItems,requestDate,backOrForward,itemsType,sbcode);
		return SendEvent(Event);
	}

	public long GetCloudInfo(int numItems, String requestDate, String backOrForward, int itemsType, String sbcode,CApiEventResponseObserver Observer)
	{
		LogMsg("GetCloudInfo call from the UI");
		CApiEvent Event = new CApiGetCloudInfo(numItems,requestDate,backOrForward,itemsType,sbcode);
		return SendEvent(Event,Observer);
	}

	/**
	 * Sends the chat code and unique id only, with no observer.
	 */
	public long RetryMessage(String chatSBCode, String uniqueId)
	{
		LogMsg("RetryMessage call from the UI");
		CApiEvent Event = new CApiRetryMessage(chatSBCode,uniqueId);
		return SendEvent(Event);
	}

	/**
	 * Sends an already built event of any CApiEvent subclass, so callers can send events that have
	 * no wrapper method here. It never attaches an observer.
	 */
	public long sendRawEvent(CApiEvent event)
	{
		LogMsg("sendRawEvent call from the UI");
		return SendEvent(event);
	}

	/**
	 * The two date strings and the direction string are forwarded unparsed; bFromGap is the last
	 * constructor argument.
	 */
	public long GetMessagesTill(String SBCode, int NumMessages, String gapDate, String requestDate, String BackOrForward, boolean bFromGap, CApiEventResponseObserver Observer)
	{
		LogMsg("GetMessagesTill call from the UI");
		CApiEvent Event = new CApiGetMessagesTill(SBCode, NumMessages, gapDate, requestDate, BackOrForward, bFromGap);
		return SendEvent(Event, Observer);
	}

	/**
	 * From here on, methods skip LogMsg and build the event inline.
	 */
	public long SearchMusic(String query, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiSearchMusic(query), responseObserver);
	}

	/**
	 * Adds queryType to the event; the single-argument form leaves that choice to CApiSearchMusic.
	 */
	public long SearchMusic(String query, String queryType, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiSearchMusic(query, queryType), responseObserver);
	}

	/**
	 * Sends without touching any dirty flag, unlike the overload that takes itemType.
	 */
	public long AddItemToCloud(String attachmentMd5, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiAddItemToCloud(attachmentMd5), responseObserver);
	}

	/**
	 * Marks two dirty entries before sending. For itemType 100 the entries are 3 and 0; for
	 * itemType 2 they are 2 and 0. Reassigning the int parameter changes only the local copy.
	 */
	public long AddItemToCloud(String attachmentMd5, int itemType, CApiEventResponseObserver responseObserver) {

		// set the cloud as dirty forcing it to be updated next time (type 100 is stored as 3, 0 is the complete cloud)
		if (itemType == 100)
			itemType = 3;
		// Both flags are set before SendEvent runs, and nothing here clears them if the send
		// fails.
		ActivityBase.getInstance().getDataBase().setCloudDirty(RenleNixDataBaseApi.OwnSBCode, itemType, true);
		ActivityBase.getInstance().getDataBase().setCloudDirty(RenleNixDataBaseApi.OwnSBCode, 0, true);

		return SendEvent(new CApiAddItemToCloud(attachmentMd5), responseObserver);
	}

	/**
	 * Marks one entry per stored type, then entry 0, then sends one event for all the MD5s. With
	 * types {1, 100} the entries marked are 1, 3 and 0; with an empty set only 0 is marked; a null
	 * set throws before any event is sent.
	 */
	public long AddItemsToCloud(ArrayList<String> attachmenttsdMd5, Set<Integer> itemTypes, String attachmentsRequestId, CApiEventResponseObserver responseObserver) {
		// set the cloud as dirty forcing it to be updated next time (type 100 is stored as 3, 0 is the complete cloud)
		for (Integer itemType  : itemTypes) {
			// itemType is an Integer, so == 100 unboxes it and a null element throws
			// NullPointerException. A set holding both 3 and 100 marks entry 3 twice.
			if (itemType == 100)
				itemType = 3;
			ActivityBase.getInstance().getDataBase().setCloudDirty(RenleNixDataBaseApi.OwnSBCode, itemType, true);
		}
		ActivityBase.getInstance().getDataBase().setCloudDirty(RenleNixDataBaseApi.OwnSBCode,
				0, true);

		return SendEvent(new CApiAddItemsToCloud(attachmenttsdMd5, attachmentsRequestId), responseObserver);
	}

	/**
	 * Sets no dirty flags, unlike the add methods. All the MD5s and the request id travel in one
	 * event.
	 */
	public long  RemoveItemsFromCloud(ArrayList<String> attachmentsMd5, String attachmentsRequestId, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiRemoveItemFromCloud(attachmentsMd5, attachmentsRequestId), responseObserver);
	}

	/**
	 * Same argument shape as RemoveItemsFromCloud but builds a CApiRevokeFile event.
	 */
	public long  RevokeFile(ArrayList<String> attachmentsMd5, String attachmentsRequestId, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiRevokeFile(attachmentsMd5, attachmentsRequestId), responseObserver);
	}

	/**
	 * One MD5, its metadata string and a request id go into a single event.
	 */
	public long UpdateAttachmentMetadata(String attachmentMd5, String attachmentMetadata, String attachmentRequestId,
	                                     CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiUpdateAttachmentMetadata(attachmentMd5, attachmentMetadata, attachmentRequestId), responseObserver);
	}

	public long NotifySpotVisit(String gsSBCode, int numVisits, String visitId, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiNotifySpotVisit(gsSBCode, numVisits, visitId), responseObserver);
	}

	/**
	 * Takes the email book as a list. The two overloads below pass a single string instead, and
	 * only the first of those lacks an observer.
	 */
	public long UploadEmailBook(ArrayList<String> emailBook,String emailBookId, String lang, String invitationType, boolean addToPendingRequests,  CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiUploadEmailBook(emailBook, emailBookId, lang, invitationType, addToPendingRequests), responseObserver);
	}

	public long UploadEmailBook(String emailBook, String emailBookId, String lang, String invitationType, boolean addToPendingRequests) {
		return SendEvent(new CApiUploadEmailBook(emailBook, emailBookId, lang, invitationType, addToPendingRequests));
	}

	public long UploadEmailBook(String emailBook, String emailBookId, String lang, String invitationType, boolean addToPendingRequests,  CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiUploadEmailBook(emailBook, emailBookId, lang, invitationType, addToPendingRequests), responseObserver);
	}

	/**
	 * passwordMD5 is forwarded as given; no hashing happens in this class.
	 */
	public long ChangeEmail(String newEmail, String passwordMD5, String language) {
		return SendEvent(new CApiChangeEmail(newEmail, passwordMD5, language));
	}

	public long ChangeEmail(String newEmail, String passwordMD5, String language, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiChangeEmail(newEmail, passwordMD5, language), responseObserver);
	}

	/**
	 * Forwards only the digest string; the overload below adds an observer.
	 */
	public long UpdatePassword(String passwordMD5) {
		return SendEvent(new CApiUpdatePassword(passwordMD5));
	}

	public long UpdatePassword(String passwordMD5, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiUpdatePassword(passwordMD5), responseObserver);
	}

	/**
	 * String form. The long overload below converts its values and builds the same event type.
	 */
	public long notifyChatActivity(String sbcode, String activityType, String timestamp, String timeOffset, String notificationId) {
		return SendEvent(new CApiNotifyChatActivity(sbcode, activityType, timestamp, timeOffset, notificationId));
	}

    /**
     * Converts both longs with String.valueOf before building the same event as the String
     * overload, so 1700 and -60 become "1700" and "-60". There is no observer.
     */
    public long notifyChatActivity(String sbcode, String activityType, long timestamp, long timeOffset, String notificationId) {
		return SendEvent(new CApiNotifyChatActivity(sbcode, activityType, String.valueOf(timestamp), String.valueOf(timeOffset), notificationId));
	}

	public long notifyChatActivity(String sbcode, String activityType, String timestamp, String timeOffset, String notificationId, CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiNotifyChatActivity(sbcode, activityType, timestamp, timeOffset, notificationId), responseObserver);
	}

	/**
	 * Argument-free event; the overload below only adds an observer.
	 */
	public long notifyAppActivity() {
		return SendEvent(new CApiNotifyAppActivity());
	}

	public long notifyAppActivity(CApiEventResponseObserver responseObserver) {
		return SendEvent(new CApiNotifyAppActivity(), responseObserver);
	}

}
