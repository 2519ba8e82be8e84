/*
 * Turns a filled CApiBufferInterface into a typed CApiEvent. ParseEvent reads the integer
 * EventType, picks an event class in a switch, and passes the same buffer to that class's
 * constructor. EventType 1 goes to ReadTunneledEvent, which reads the string CID and picks a class
 * by comparing it, ignoring case, with a chain of names. An unknown EventType or CID is logged and
 * gives null. A RenleNixException on the tunneled path is turned into a CApiWebFailedEvent by
 * rewriting the buffer, and other exceptions reach the caller.
 */
package com.renlenix.api.core;

import android.util.Log;

import com.renlenix.api.events.CApiBlockUser_R;
import com.renlenix.api.events.CApiBlockedNotification;
import com.renlenix.api.events.CApiChangeEmail_R;
import com.renlenix.api.events.CApiClientEndedSessionNotificationToContancts;
import com.renlenix.api.events.CApiClientSessionEnded;
import com.renlenix.api.events.CApiClientStartedSessionNotificationToContancts;
import com.renlenix.api.events.CApiCommentMessage_R;
import com.renlenix.api.events.CApiCommentNotification;
import com.renlenix.api.events.CApiContactRequestNotification;
import com.renlenix.api.events.CApiContactUnrequestNotification;
import com.renlenix.api.events.CApiCreateGroup_R;
import com.renlenix.api.events.CApiCreateSpot_R;
import com.renlenix.api.events.CApiFailedEvent;
import com.renlenix.api.events.CApiFollowApp_R;
import com.renlenix.api.events.CApiForwardMessage_R;
import com.renlenix.api.events.CApiGetCloudInfo_R;
import com.renlenix.api.events.CApiGetDiscoverInfo_R;
import com.renlenix.api.events.CApiGetGroupSpotMembers_R;
import com.renlenix.api.events.CApiGetMessagesSince_R;
import com.renlenix.api.events.CApiGetMessagesTill_R;
import com.renlenix.api.events.CApiGetNewsFeed_R;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.CApiGetSBMessage_R;
import com.renlenix.api.events.CApiGetSBUsersAround_R;
import com.renlenix.api.events.CApiGetSessionKey_R;
import com.renlenix.api.events.CApiGetUserContacts_R;
import com.renlenix.api.events.CApiGetUserSettings_R;
import com.renlenix.api.events.CApiGroupMessageData;
import com.renlenix.api.events.CApiGroupSpotInvitation;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot_R;
import com.renlenix.api.events.CApiJoinGS_R;
import com.renlenix.api.events.CApiKeepAlive_R;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.CApiLinkPhone_R;
import com.renlenix.api.events.CApiListMyAgenda_R;
import com.renlenix.api.events.CApiMessageReadNotification;
import com.renlenix.api.events.CApiNewContact;
import com.renlenix.api.events.CApiNewsFeedNotification;
import com.renlenix.api.events.CApiNewsFeedNotificationV2;
import com.renlenix.api.events.CApiNotifyAppActivity_R;
import com.renlenix.api.events.CApiNotifyChatActivity_R;
import com.renlenix.api.events.CApiNotifySpotVisit_R;
import com.renlenix.api.events.CApiProfilePicChangeNotification;
import com.renlenix.api.events.CApiRateSBCode_R;
import com.renlenix.api.events.CApiReportMessage_R;
import com.renlenix.api.events.CApiResolveR1Notification_R;
import com.renlenix.api.events.CApiSBLike_R;
import com.renlenix.api.events.CApiSearchMusic_R;
import com.renlenix.api.events.CApiSearchV2_R;
import com.renlenix.api.events.CApiSendContactRequest_R;
import com.renlenix.api.events.CApiSendContactUnRequest_R;
import com.renlenix.api.events.CApiSendMessageToGroupSpot_R;
import com.renlenix.api.events.CApiSendMessagesToUser_R;
import com.renlenix.api.events.CApiSendPing_R;
import com.renlenix.api.events.CApiSetDeviceToken_R;
import com.renlenix.api.events.CApiSetGSDescription_R;
import com.renlenix.api.events.CApiSetUserSettings_R;
import com.renlenix.api.events.CApiShareLocation_R;
import com.renlenix.api.events.CApiSharePicture_R;
import com.renlenix.api.events.CApiShoutNotificationData;
import com.renlenix.api.events.CApiSpotMessageData;
import com.renlenix.api.events.CApiStartSessionV1_R;
import com.renlenix.api.events.CApiUnBlockUser_R;
import com.renlenix.api.events.CApiUnblockedNotification;
import com.renlenix.api.events.CApiUnfollowApp_R;
import com.renlenix.api.events.CApiUnicastMessageData;
import com.renlenix.api.events.CApiUnwatchMessage_R;
import com.renlenix.api.events.CApiUpdateGSProfile_R;
import com.renlenix.api.events.CApiUpdateLocation_R;
import com.renlenix.api.events.CApiUpdatePassword_R;
import com.renlenix.api.events.CApiUploadEmailBook_R;
import com.renlenix.api.events.CApiUploadPhoneBook_R;
import com.renlenix.api.events.CApiUploadProfileData_R;
import com.renlenix.api.events.CApiUserToUserPing;
import com.renlenix.api.events.CApiValidatedEmailNotification;
import com.renlenix.api.events.CApiWatchMessage_R;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.api.events.mycloud.CApiAddItemToCloud_R;
import com.renlenix.api.events.mycloud.CApiAddItemsToCloud_R;
import com.renlenix.api.events.mycloud.CApiRemoveItemFromCloud_R;
import com.renlenix.api.events.mycloud.CApiRevokeFile_R;
import com.renlenix.api.events.mycloud.CApiUpdateAttachmentMetadata_R;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

/**
 * There are no fields, so all parsing state lives in the buffer passed to each call, and one
 * instance can serve any number of buffers.
 */
public class CApiCEventParser implements CApiEventParserBase {
        
        protected void LogMsg(String p_strMsg)
        {
                // Verbose-level log that uses this class's simple name as its tag, as do LogDebug
                // and LogError below.
                Log.v(CApiCEventParser.class.getSimpleName(), p_strMsg);
        }

        protected void LogDebug(String p_strDebug)
        {
                Log.d(CApiCEventParser.class.getSimpleName(), p_strDebug);
        }

        /**
         * Appends the error number to the message, so LogError("x", 102) logs "x, error: 102" at
         * error level.
         */
        protected void LogError(String p_strError, int p_error)
        {
                Log.e(CApiCEventParser.class.getSimpleName(), p_strError+", error: "+p_error);
        }
        
        /**
         * Returns null, not an exception, when EventType matches no case, because the default
         * branch only logs. Each chosen constructor is handed the whole buffer.
         */
        @Override
        public CApiEvent ParseEvent(CApiBufferInterface bufferInterface)  throws RenleNixException{
                // Stays null unless a case assigns it, and that null is what the caller gets for
                // an unknown type.
                CApiEvent               objApiEvent  = null;

                LogMsg("[ParseEvent] Parsing event");
                // EventType has to be read before anything else. If this read fails,
                // RenleNixException propagates to the caller.
                int event_type  = bufferInterface.ReadInt("EventType");
                LogDebug("[ParseEvent] Parsing event to parcel: "+event_type);
                // Case labels are constants from CApiEventTypes plus one literal, and each case
                // decides only which class to build from the same buffer.
                switch (event_type)
                {
                // Only the tunneled case guards against exceptions. A RenleNixException thrown by
                // any other constructor below propagates unchanged.
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT:	        
                        // Failed events have their own EventType here. This is separate from the
                        // Error CID in ReadTunneledEvent, which builds CApiWebFailedEvent instead.
                        objApiEvent = new CApiFailedEvent(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R:
                        // ReadTunneledEvent also builds this class for the DeliveryStatus CID, so
                        // this response can arrive either as a direct EventType or tunneled.
                        objApiEvent = new CApiSendMessagesToUser_R(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY_R:
                        // This case and the next two are handled only in this switch, because no
                        // CID in ReadTunneledEvent builds these classes.
                        objApiEvent = new CApiGetSessionKey_R(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R:
                        objApiEvent = new CApiStartSessionV1_R(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_KEEP_ALIVE_R:
                        objApiEvent = new CApiKeepAlive_R(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_PROFILE_PIC_CHANGE_NOTIFICATION:
                        // From here to the message-read case, each case builds a notification
                        // class that the CID chain never builds.
                        objApiEvent =  new CApiProfilePicChangeNotification(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_BLOCKED_NOTIFICATION:
                        objApiEvent = new CApiBlockedNotification(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNBLOCKED_NOTIFICATION:
                        objApiEvent = new CApiUnblockedNotification(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION:			
                        // This case builds the notification class, while the ContactRequestOk CID
                        // builds a separate class, CApiSendContactRequest_R.
                        objApiEvent = new CApiContactRequestNotification(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION:	
                        // This is the counterpart of the previous case, and it is likewise
                        // separate from the ContactUnrequestOk CID class.
                        objApiEvent = new CApiContactUnrequestNotification(bufferInterface);
                        break;

                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_SESSION_ENDED:
                        // User has been logged out ok
                        objApiEvent = new CApiClientSessionEnded(bufferInterface);
                        break;
                        
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_STARTED_SESSION_NOTIFICATION_TO_CONTANCTS:
                        // Started-session and ended-session notifications to contacts have
                        // separate EventType values and separate classes.
                        objApiEvent = new CApiClientStartedSessionNotificationToContancts(bufferInterface);
                        break;
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CLIENT_ENDED_SESSION_NOTIFICATION_TO_CONTANCTS:
                        objApiEvent = new CApiClientEndedSessionNotificationToContancts(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA:
                        // Message data comes under three EventType values, unicast, group and
                        // spot, and each has its own class.
                        objApiEvent = new CApiUnicastMessageData(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA:
                        objApiEvent = new CApiGroupMessageData(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA: 
                        objApiEvent = new CApiSpotMessageData(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_USER_TO_USER_PING:
                        objApiEvent = new CApiUserToUserPing(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA:
                        objApiEvent = new CApiShoutNotificationData(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION:
                        objApiEvent = new CApiGroupSpotInvitation(bufferInterface);
                        break;
                        
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEW_CONTACT:
                        objApiEvent = new CApiNewContact(bufferInterface);
                        break;                  
                
               case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION:
                        // The plain and V2 news-feed notification types each map to their own
                        // class, so a buffer of either type parses.
                        objApiEvent = new CApiNewsFeedNotification(bufferInterface);
                        break;
                
               case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2:
                        objApiEvent = new CApiNewsFeedNotificationV2(bufferInterface);
                        break;
                
               case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMENT_NOTIFICACION:
                        // This notification class is distinct from CApiCommentMessage_R, which the
                        // CommentOk CID builds.
                        objApiEvent = new CApiCommentNotification(bufferInterface);
                        break;
                
               case CApiEventTypes.API_EVENT_TYPE_NOTIFY_VALIDATED_EMAIL_NOTIFICACION:
                        objApiEvent = new CApiValidatedEmailNotification(bufferInterface);
                        break;
                
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_MESSAGE_READ_NOTIFICATION:
                        objApiEvent = new CApiMessageReadNotification(bufferInterface);
                        break;
                                     
               // EventType 1 has no named constant here and routes to ReadTunneledEvent, where the
               // class is chosen by CID rather than by this number.
               case 1:
                        try {
                                // An unknown CID is not an exception. ReadTunneledEvent logs it
                                // and returns null, and this case passes that null on without the
                                // failed-event fallback.
                                objApiEvent = ReadTunneledEvent(bufferInterface);
                        } catch (RenleNixException e) {
                                // Replace the unparseable content with an error event
                                bufferInterface.reset();
                                // After reset(), the buffer is refilled with V1 and V2 so that
                                // CApiWebFailedEvent reads this fixed code and the exception
                                // message instead of the content that failed. These writes can
                                // throw RenleNixException themselves, which then leaves
                                // ParseEvent.
                                bufferInterface.Write("V1", "T13000");
                                // Example: if the tunneled read threw with the message "bad CID",
                                // V2 becomes "Unparseable event bad CID". A null message gives
                                // "Unparseable event null" through string concatenation.
                                bufferInterface.Write("V2", "Unparseable event "+e.getMessage());
                                // This uses the fixed tag TcpManager rather than this class's
                                // name, and calls Log.e directly instead of LogError, so the line
                                // carries no error number.
                                Log.e("TcpManager", "[ParseEvent] RenlenixException locMsg: "+e.getLocalizedMessage()+", msg: "+e.getMessage());
                                // This is the same class the Error CID builds in
                                // ReadTunneledEvent, so a received error and a local parse failure
                                // reach the caller as one event type.
                                objApiEvent = new CApiWebFailedEvent(bufferInterface);
                        }
                        break;

                default:
                        // The type is only logged with error number 102, so objApiEvent keeps its
                        // null and nothing is thrown.
                        LogError("[CApiPhpEventParser::ParseEvent] Unknown EventType: "+event_type, 102);
                        break;
                }
                
                // Null here means either an unknown EventType or an unknown CID from the tunneled
                // case, and only the log lines tell the two apart.
                return (objApiEvent);
        }

        /*
         * Tunneled events, identified by their CID
         */
        public CApiEvent ReadTunneledEvent(CApiBufferInterface bufferInterface)  throws RenleNixException {
                // Stays null when no CID matches, and is returned as it is.
                CApiEvent  objApiEvent_r = null;
                String               strEventName = "";
                
                LogMsg("[ReadTunneledEvent] Parsing event");
                // If ReadString throws, the exception leaves this method and is caught in
                // ParseEvent's tunneled case, which rewrites the buffer into an error event.
                strEventName = bufferInterface.ReadString("CID");
                LogDebug("[ParseEvent] Parsing event to parcel. EventType: "+strEventName);            
                // Matching ignores case, so "userblockedok" and "UserBlockedOk" both select
                // CApiBlockUser_R. Branches are tested from top to bottom and the first match
                // wins, so the order of this chain decides the result for any CID listed more than
                // once.
                if(strEventName.compareToIgnoreCase("UserBlockedOk")==0)
                {
                        // Block User OK
                        objApiEvent_r     = new CApiBlockUser_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("LinkOk")==0)
                {
                        objApiEvent_r   = new CApiLinkPhone_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("Agenda")==0)
                {
                        objApiEvent_r     = new CApiListMyAgenda_R(bufferInterface);                  
                }
                else if(strEventName.compareToIgnoreCase("ContactRequestOk")==0)
                {
                        // Send contact request OK
                        objApiEvent_r     = new CApiSendContactRequest_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("ContactUnrequestOk")==0)
                {
                        // Send contact unrequest OK
                        objApiEvent_r     = new CApiSendContactUnRequest_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("UserUnblockedOk")==0)
                {
                        // UNBlock User OK
                        objApiEvent_r     = new CApiUnBlockUser_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("Profile")==0)
                {
                        objApiEvent_r     = new CApiGetProfile_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("MessageList")==0)
                {
                        // MessageList maps to the Since class, and XMessageList, further down,
                        // maps to the Till class.
                        objApiEvent_r     = new CApiGetMessagesSince_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("DeliveryStatus")==0)
                {
                        // DeliveryStatus reuses the class that ParseEvent builds for
                        // API_EVENT_TYPE_SEND_MESSAGES_TO_USER_R.
                        objApiEvent_r     = new CApiSendMessagesToUser_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("UploadOk")==0)
                {
                        // UploadOk builds the phone-book class, while email uploads have their own
                        // CID, EmailsUploadedOk.
                        objApiEvent_r     = new CApiUploadPhoneBook_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("R1ResolvedOk")==0)
                {
                        objApiEvent_r     = new CApiResolveR1Notification_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("ProfileUpdatedOk")==0)
                {
                        objApiEvent_r     = new CApiUploadProfileData_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("userContacts")==0)
                {
                        // Because matching ignores case, the lower-case first letter of
                        // userContacts has no effect on which inputs match.
                        objApiEvent_r     = new CApiGetUserContacts_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("PingOk")==0)
                {
                        objApiEvent_r     = new CApiSendPing_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("LocationUpdatedOk")==0)
                {
                        objApiEvent_r     = new CApiUpdateLocation_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("GroupCreatedOk")==0)
                {
                        // GroupCreatedOk and SpotCreatedOk are separate CIDs with separate
                        // classes.
                        objApiEvent_r     = new CApiCreateGroup_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("InvitationsSentOk")==0)
                {
                        objApiEvent_r     = new CApiInviteContactsToGroupSpot_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("GSMembers")==0)
                {
                        objApiEvent_r     = new CApiGetGroupSpotMembers_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("GSDeliveryStatus")==0)
                {
                        // GSDeliveryStatus has its own class, separate from the DeliveryStatus
                        // branch above.
                        objApiEvent_r     = new CApiSendMessageToGroupSpot_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("JoinedGSOk")==0)
                {
                        objApiEvent_r     = new CApiJoinGS_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("LeftGSOk")==0)
                {
                        objApiEvent_r     = new CApiLeaveGS_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("KickBanOk")==0)
                {
                        objApiEvent_r     = new CApiKickBanGSUser_R(bufferInterface);
                }               
                else if(strEventName.compareToIgnoreCase("SpotCreatedOk")==0)
                {
                        objApiEvent_r     = new CApiCreateSpot_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("XMessageList")==0)
                {
                        objApiEvent_r     = new CApiGetMessagesTill_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("GSEditedOk")==0)
                {
                        objApiEvent_r     = new CApiSetGSDescription_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("UserSettings")==0)
                {
                        objApiEvent_r     = new CApiGetUserSettings_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SettingsUpdatedOk")==0)
                {
                        objApiEvent_r     = new CApiSetUserSettings_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SBLikeOk")==0)
                {
                        objApiEvent_r     = new CApiSBLike_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("CommentOk")==0)
                {
                        objApiEvent_r     = new CApiCommentMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("RateOk")==0)
                {
                        objApiEvent_r     = new CApiRateSBCode_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("ForwardOk")==0)
                {
                        objApiEvent_r     = new CApiForwardMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SBUsersAround")==0)
                {
                        objApiEvent_r     = new CApiGetSBUsersAround_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("WatchSBMessageOk")==0)
                {
                        objApiEvent_r     = new CApiWatchMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("UnWatchSBMessageOk")==0)
                {
                        objApiEvent_r = new CApiUnwatchMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SBMessage")==0)
                {
                        objApiEvent_r     = new CApiGetSBMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SorlResults")==0)
                {
                        objApiEvent_r     = new CApiSearchV2_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SolrTagResults")==0)
                {
                        // SolrTagResults builds the discover-info class, not the search class
                        // built just above.
                        objApiEvent_r     = new CApiGetDiscoverInfo_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("TLWindow")==0)
                {
                        objApiEvent_r     = new CApiGetNewsFeed_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("LocationSharedOk")==0)
                {
                        objApiEvent_r     = new CApiShareLocation_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("PictureSharedOk")==0)
                {
                        objApiEvent_r     = new CApiSharePicture_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("GSProfileUpdatedOk")==0)
                {
                        objApiEvent_r     = new CApiUpdateGSProfile_R(bufferInterface);
                
                }
                else if(strEventName.compareToIgnoreCase("FollowedOk")==0)
                {
                        objApiEvent_r     = new CApiFollowApp_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("UnfollowedOk")==0)
                {
                        objApiEvent_r     = new CApiUnfollowApp_R(bufferInterface);
                }               
                else if(strEventName.compareToIgnoreCase("TLWindow")==0)
                {
                        objApiEvent_r     = new CApiGetNewsFeed_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("XMessageList")==0)
                {
                        objApiEvent_r     = new CApiGetMessagesTill_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SessionTokenSetOk")==0)
                {
                        objApiEvent_r     = new CApiSetDeviceToken_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("IncidenceReportedOK")==0)
                {
                        objApiEvent_r     = new CApiReportMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("IncidenceReportedOK")==0)
                {
                        objApiEvent_r     = new CApiReportMessage_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("AudioResults")==0)
                {
                        objApiEvent_r     = new CApiSearchMusic_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("itemAddedOk")==0)
                {
                        // itemAddedOk and itemsAddedOk differ by one letter and build different
                        // classes, and ignoring case does not merge them.
                        objApiEvent_r     = new CApiAddItemToCloud_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("itemsAddedOk")==0)
                {
                        objApiEvent_r     = new CApiAddItemsToCloud_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("itemRemovedOk")==0)
                {
                        objApiEvent_r     = new CApiRemoveItemFromCloud_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("itemsRevokedOk")==0)
                {
                        objApiEvent_r     = new CApiRevokeFile_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("metaUpdatedOk")==0)
                {
                        objApiEvent_r     = new CApiUpdateAttachmentMetadata_R(bufferInterface);

                }
                else if(strEventName.compareToIgnoreCase("CloudItems")==0)
                {
                        objApiEvent_r     = new CApiGetCloudInfo_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("SpotVisitedOk")==0)
                {
                        objApiEvent_r     = new CApiNotifySpotVisit_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("EmailsUploadedOk")==0)
                {
                        objApiEvent_r     = new CApiUploadEmailBook_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("EmailChangedOk")==0)
                {
                        objApiEvent_r     = new CApiChangeEmail_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("PasswdUpdatedOk")==0)
                {
                        objApiEvent_r     = new CApiUpdatePassword_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("notifChatActivityOk")==0)
                {
                        objApiEvent_r     = new CApiNotifyChatActivity_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("checkedOnIMBoxOk")==0)
                {
                        objApiEvent_r     = new CApiNotifyAppActivity_R(bufferInterface);
                }
                else if(strEventName.compareToIgnoreCase("Error")==0)
                {
                        // A CID of Error builds the same failed-event class that ParseEvent builds
                        // after a parse exception, but it reads the buffer as received rather than
                        // rewritten.
                        objApiEvent_r   = new CApiWebFailedEvent(bufferInterface);
                }
                else 
                {
                        // An unknown CID is only logged, so objApiEvent_r stays null and
                        // ParseEvent returns that null without building an error event.
                        LogError("[CApiPhpEventParser::ParseEvent] Unknown CID: "+strEventName, 102);   
                }               
                
                return(objApiEvent_r);
        }
}
