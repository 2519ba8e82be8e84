package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.CApiCommentMessage;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiGetUserSettings;
import com.renlenix.api.events.CApiJoinGS;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiNotifyChatActivity;
import com.renlenix.api.events.CApiReportMessage;
import com.renlenix.api.events.CApiSendContactRequest;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiServiceNotification;
import com.renlenix.api.events.CApiSetUserSettings;
import com.renlenix.api.events.GroupSpotDataSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenleNixServiceNotificator;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressLint({"NewApi", "NewApi", "NewApi"})
public class CApiEvenDataBaseWrapper {
    private RenleNixServiceNotificator m_notificator;

    private RenleNixDataBaseApi m_dataBase;

    public String InsertContactInfo(
            ArrayList<UserSimpleProfileDataSt> contactDataStList,
            String extraSBCodes) {
        int modifiedContactNum;
        int idx;
        LogDebug("[InsertContactInfo] ");

        TreeMap<String, String> profilePicToUpdateSbcodeList = new TreeMap<String, String>();
        ContentValues values;
        int contentValueContactsIdx = 0;
        ContentValues[] contact_list = new ContentValues[contactDataStList
                .size()];
        // The result is a comma-separated list of quoted codes, appended after extraSBCodes. For
        // example, extraSBCodes "'X'" with contacts A and B gives "'X','A','B'". extraSBCodes must
        // not be null.
        String sbcodes = extraSBCodes;

        for (idx = 0; idx < contactDataStList.size(); ++idx) {
            if (sbcodes.length() > 0)
                sbcodes += ",";

            UserSimpleProfileDataSt contactDataSt = contactDataStList.get(idx);

            // Insert the contacts information
            values = new ContentValues();
            values.put("tbRenleNixContactsSBCode",
                    contactDataSt.GetUserSBCode());
            values.put("tbRenleNixContactsName",
                    contactDataSt.GetUserName());
            values.put("tbRenleNixContactsLastName",
                    contactDataSt.GetUserLastName());
            values.put("tbRenleNixContactsGender",
                    contactDataSt.GetUserGender());
            values.put("tbRenleNixContactsContactType",
                    1);
            values.put("tbRenleNixContactsRating",
                    contactDataSt.GetUserRating());
            values.put("tbSpotBrosContactsProfilePicMd5",
                    contactDataSt.GetUserProfilePicMD5());
            values.put("tbRenleNixContactsRating",
                    contactDataSt.GetUserRating());
            values.put("tbRenleNixContactsAboutMe",
                    contactDataSt.GetUserAbout());
            values.put("tbRenleNixContactsCompanyName",
                    contactDataSt.GetUserCompanyName());
            values.put("tbRenleNixContactsCompanyId",
                    contactDataSt.GetUserCompanyId());
            values.put("tbRenleNixContactsCompanyVisualId",
                    contactDataSt.GetUserCompanyVisualId());
            
            contact_list[contentValueContactsIdx++] = values;

            // Check the profile pic md5 and update it in db
            if (!m_dataBase.checkAndUpdateProfilePicMd5(contactDataSt.GetUserSBCode(), contactDataSt.GetUserProfilePicMD5())) {
                profilePicToUpdateSbcodeList.put(
                        contactDataSt.GetUserSBCode(),
                        contactDataSt.GetUserProfilePicMD5());
            }
            // Add the sbcode to the list of sbcodes
            sbcodes += "'" + contactDataSt.GetUserSBCode() + "'";

        } // end for (contactData)

        modifiedContactNum = m_dataBase.bulkUpdateInsert(
                RenleNixDataBaseUtils.ContactsTableDefinitions.CONTENT_URI, contact_list);

        // The profile-pic refresh is only requested when the bulk insert reports modified rows.
        if (modifiedContactNum > 0) {
            // Send a service notification message to download the profile pic
            // for unknown contacts
            CApiServiceNotification notificationData = new CApiServiceNotification();
            notificationData
                    .SetNotificationType(NotificationsDefinitions.ServiceNotificationType.RefreshAllUnknownContactsProfilePics
                            .ordinal());
            m_notificator.notifyServiceNotification(notificationData);
        }// end if

        // Update the list of the contacts to isUpdated
        SetContactsToUpdated();

        return sbcodes;
    }

    public String InsertGroupSpotInfo(
            ArrayList<GroupSpotDataSt> groupSpotDataSt) {
        int contentValueContactsIdx = 0;
        ContentValues[] groupSpot_list = new ContentValues[groupSpotDataSt
                .size()];
        String gsSBCodes = "";

        for (int idx = 0; idx < groupSpotDataSt.size(); ++idx) {
            GroupSpotDataSt groupSpotData = groupSpotDataSt.get(idx);
            try {
                // The code is appended before the row is built. A group spot whose row fails to
                // build still appears in the returned list.
                if (gsSBCodes.length() != 0)
                    gsSBCodes += ",";

                gsSBCodes += "'" + groupSpotData.GetGSSBCode() + "'";

                ContentValues values = new ContentValues();
                values.put("tbRenleNixGroupSpotTableGSSBCode",
                        groupSpotData.GetGSSBCode());
                values.put("tbRenleNixGroupSpotTableGSCreatorSBCode",
                        groupSpotData.GetGSCreatorSBCode());
                values.put("tbRenleNixGroupSpotTableGSName",
                        groupSpotData.GetGSName());
                values.put("tbRenleNixGroupSpotTableGSDesc",
                        groupSpotData.GetGSDesc());
                values.put("tbRenleNixGroupSpotTableGSType",
                        groupSpotData.GetGSType());
                values.put("tbSpotBrosGroupSpotTableGSProfilePicMD5",
                        groupSpotData.GetProfilePicMd5());
                // The creation date is the local insert time, not a value from the group spot
                // data.
                values.put("tbRenleNixGroupSpotTableGSCreationDate",
                        System.currentTimeMillis());
                values.put("tbRenleNixGroupSpotTableGSMode",
                        groupSpotData.GetGSMode());
                values.put("tbRenleNixGroupSpotTableGSScope",
                        groupSpotData.GetGSScope());

                groupSpot_list[contentValueContactsIdx++] = values;
            } catch (Exception exception) {
                LogError(
                        "[UpdateDataBaseWithEvent] Couldn't insert the groupSpot, msg: "
                                + exception.getMessage() + ", locMsg: "
                                + exception.getLocalizedMessage(), 3);

            } // end catch
        } // end for( groupSpotData)

        // The number of modified rows is not used, and no notification is sent for group spots.
        m_dataBase.bulkUpdateInsert(RenleNixDataBaseUtils.GroupSpotTableDefinitions.CONTENT_URI,
                groupSpot_list);

        return gsSBCodes;
    }

    // Returns null when the profile cannot be built. Applications are stored with an empty last
    // name and gender "A".
    private UserSimpleProfileDataSt UserSimpleProfileDataStWithApplicationDataSt(
            ApplicationDataSt applicationDataSt) {
        UserSimpleProfileDataSt simpleProfile = null;

        try {
            simpleProfile = new UserSimpleProfileDataSt(
                    applicationDataSt.GetAppSBCode(),
                    applicationDataSt.GetAppProfilePicMD5(),
                    applicationDataSt.GetAppName(), "", "A",
                    applicationDataSt.GetAppRating(),
                    applicationDataSt.GetAppDesc(), null, null, null);
        } catch (RenleNixException e) {
            e.printStackTrace();
        }
        return simpleProfile;
    }

    public String InsertApplicationInfo(
            ArrayList<ApplicationDataSt> applicationDataStList) {
        LogDebug("[InsertApplicationInfo] ");

        String sbcodes = "";
        boolean first = true;
        for (int idx = 0; idx < applicationDataStList.size(); ++idx) {
            ApplicationDataSt applicationDataSt = applicationDataStList.get(idx);
            
            UserSimpleProfileDataSt contactDataSt = UserSimpleProfileDataStWithApplicationDataSt(applicationDataSt);

            // Store the application as a contact
            if (contactDataSt != null) {

                // Applications are inserted one at a time, unlike contacts and group spots, which
                // use a bulk insert.
                m_dataBase.InsertContact(contactDataSt.GetUserSBCode(),
                        contactDataSt.GetUserName(),
                        contactDataSt.GetUserLastName(),
                        contactDataSt.GetUserGender(),
                        contactDataSt.GetUserProfilePicMD5(),
                        contactDataSt.GetUserRating(),
                        1, "",
                        contactDataSt.GetUserAbout(), true, null, null, null);

                // The first flag keeps a leading comma out of the list, so the result has the form
                // "'A','B'".
                if (first) {
                    first = false;
                } else {
                    sbcodes += ",";
                }
                sbcodes += "'" + contactDataSt.GetUserSBCode() + "'";
            } /* end if (contactDataSt != null */
        } // end for (applicationDataStList)

        return sbcodes;
    }

    // Builds, in a fixed order, every event still waiting to be sent: the agenda refresh,
    // settings, chat messages, contact and join requests, watch/unwatch requests, comments,
    // message reports, then three groups of stored events by type.
    public ArrayList<CApiEvent> GetUnsentEvents(boolean bFirstLogin) {

        ArrayList<CApiEvent> eventList = new ArrayList<CApiEvent>();

        CApiEvent apiEvent = null;

        // This single try covers the agenda refresh, settings, messages and pending requests. An
        // exception keeps any events already added but drops the rest of this block. Each later
        // group has its own try, so one failing query never removes the others.
        try {

            if (!bFirstLogin) {

                // An agenda refresh is only requested after the first login. A plain contacts
                // update takes precedence over one that includes the phone book.
                if (m_dataBase.IsContactsUpdateInProgress()) {

                    apiEvent = new CApiListMyAgenda(false);

                } else if (m_dataBase.IsContactsUpdateInProgressWithPhoneBook()) {

                    apiEvent = new CApiListMyAgenda(true);
                }

            }

            if (apiEvent != null)
                eventList.add(apiEvent);

            RenleNixDataBaseUtils.UserSettingsState userSettingsState = m_dataBase
                    .GetUserSettingsState();

            if (userSettingsState != null) {
                // A pending upload wins over a pending download, so at most one settings event is
                // queued.
                if (userSettingsState.bPendingUpload) {

                    /* take from the data base settings */
                    Cursor cursor = m_dataBase.GetUserSettings();

                    if (cursor.moveToFirst()) {
                        String miscSettings = cursor.getString(1);
                        String pushSettings = cursor.getString(8);
                        String muteSettings = cursor.getString(9);
                        // Columns 6 and 7 are read as ints and turned into strings. Note that mute
                        // settings (column 9) are passed before push settings (column 8).
                        CApiSetUserSettings setUserSettingsEv = new CApiSetUserSettings(
                                miscSettings, muteSettings, pushSettings, ""
                                        + cursor.getInt(6), "" + cursor.getInt(7));
                        eventList.add(setUserSettingsEv);
                    }

                    if (!cursor.isClosed())
                        cursor.close();

                } else if (userSettingsState.bPendingDownload) {
                    eventList.add(new CApiGetUserSettings());
                }
            } /* end if (bPendingGetSettings */

            /**
             * Retrieve all the unsent messages
             */
            String convSBCode;
            String msgText;
            String msgUniqueId;
            int msgType;
            boolean bForwarded;
            boolean bRet;
            long msgId;
            Cursor cursor = m_dataBase.getNotSentConversationMessages();

            LogDebug("[GetUnsentEvents] Number of events to send: "
                    + cursor.getCount() + ", columCount: "
                    + cursor.getColumnCount());

            // The loop runs getCount() times, and bRet tracks whether the last move succeeded. A
            // failed move ends the loop early instead of reading a stale row.
            bRet = cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                if (!bRet) {
                    LogError("[GetUnsentEvents] Could not move the cursor!! i: "
                            + i
                            + ", count: "
                            + cursor.getCount(), 2000);
                    break;
                }

                // Read as an int and only used in the log line below.
                long convid = cursor
                        .getInt(1);
                convSBCode = cursor
                        .getString(10);
                msgText = cursor
                        .getString(3);
                msgUniqueId = cursor
                        .getString(16);
                msgType = cursor
                        .getInt(7);
                int attachmentNum = cursor
                        .getInt(11);
                int newMsgSentStatus = cursor
                        .getInt(12);
                bForwarded = cursor
                        .getInt(14) == 1;

                msgId = cursor.getLong(0);

                LogDebug("[GetUnsentEvents] msgUniqueId: " + msgUniqueId
                        + ", chatId: " + convid + ", sbcode: " + convSBCode
                        + ", msgType: " + msgType + ", attachmentNum: "
                        + attachmentNum + ", sentStatus: " + newMsgSentStatus
                        + ", bForwarded: " + bForwarded);

                // Check if we are forwarding a message...
                if (bForwarded) {
                    String messageId = cursor
                            .getString(8);
                    // Forwarded messages are sent by the id of the original message, read from
                    // column 8 with the forward marker stripped. They carry no text or
                    // attachments.
                    messageId = CommonUtils.RemoveForwardString(messageId);
                    CApiForwardMessage fwMsgEv = new CApiForwardMessage(
                            messageId, convSBCode, msgUniqueId, -1, -1, -1,
                            msgType, false);
                    fwMsgEv.SetDataBaseId(msgId);
                    eventList.add(fwMsgEv);
                    bRet = cursor.moveToNext();
                } /* end if( bForwarded ) */
                else {
                    boolean bAttachmentsSent = true;
                    ArrayList<AttachmentSt> attachmentsArray = null;

                    if (attachmentNum > 0) {

                        LogDebug("[GetUnsentEvents] Message has attachments, retrieving...");

                        // If the message has attachments, retrieve them
                        Cursor attachmentCursor = m_dataBase
                                .GetAttachmentFileForAUnsentMessage(cursor
                                        .getLong(0));

                        if (attachmentCursor.moveToFirst()) {
                            // The attachment list is sized from the cursor count, since every
                            // attachment row is added.
                            attachmentsArray = new ArrayList<AttachmentSt>(
                                    attachmentCursor.getCount());
                            do {
                                // Create the attachment item
                                int type = attachmentCursor
                                        .getInt(4);
                                String attachmentData = attachmentCursor
                                        .getString(1);
                                String attachmentMd5 = attachmentCursor
                                        .getString(2);
                                AttachmentSt attachment = new AttachmentSt(
                                        attachmentData, attachmentMd5, type);
                                attachmentsArray.add(attachment);
                            } while (attachmentCursor.moveToNext());

                            // Only messages with attachments can report them as unsent. They count
                            // as sent only when the stored sent status is 0. Messages without
                            // attachments keep the default of true.
                            bAttachmentsSent = (newMsgSentStatus == 0);

                            if (!attachmentCursor.isClosed())
                                attachmentCursor.close();

                        } // end if( attachmentCursor.moveToFirst() ){
                        else {
                            LogError("[GetUnsentEvents] Failed to retrieve attachments for message. convSBCode: "
                                    + convSBCode, 3);

                            // Skip this message
                            if (!attachmentCursor.isClosed())
                                attachmentCursor.close();

                            // A message that claims attachments but has no attachment rows is
                            // skipped entirely. The cursor must be advanced before continue, or
                            // the next pass would read the same row again.
                            bRet = cursor.moveToNext();

                            continue;
                        }

                    } // end if (attachmentNum > 0) {
                    else {
                        // An empty list is passed rather than null when there are no attachments.
                        attachmentsArray = new ArrayList<AttachmentSt>();
                        LogDebug("[GetUnsentEvents] Message has no attachments");
                    }

                    switch (msgType) {
                    // Both group spot message types share one event. Type 3 is sent as "S" and
                    // type 2 as "G".
                    case 2: /* GROUP SPOT MESSAGE */
                    case 3:
                    {
                        CApiSendMessageToGroupSpot msgToGSSendEv = new CApiSendMessageToGroupSpot();
                        msgToGSSendEv.SetSBCode(convSBCode);
                        msgToGSSendEv.SetMsgText(msgText);
                        msgToGSSendEv.SetDataBaseId(msgId);
                        msgToGSSendEv.SetUniqueId(msgUniqueId);
                        msgToGSSendEv.SetAttachments(attachmentsArray);
                        msgToGSSendEv.SetAttachmentsSent(bAttachmentsSent);
                        msgToGSSendEv
                                .SetMsgType((msgType == 3) ? "S"
                                        : "G");

                        apiEvent = msgToGSSendEv;
                    }
                        break;

                    case 1: {
                        // send message to user

                        CApiSendMessagesToUser msgToUserEv = new CApiSendMessagesToUser();
                        msgToUserEv.SetSBCode(convSBCode);
                        msgToUserEv.SetMsgText(msgText);
                        msgToUserEv.SetDataBaseId(msgId);
                        msgToUserEv.SetUniqueId(msgUniqueId);
                        msgToUserEv.SetAttachments(attachmentsArray);
                        msgToUserEv.SetAttachmentsSent(bAttachmentsSent);

                        apiEvent = msgToUserEv;
                    }
                        break;

                    default:
                        // The cursor is not advanced before continuing, so the loop counter still
                        // moves on while the cursor stays on this row.
                        continue;
                    } // end switch(msgType)

                    eventList.add(apiEvent);

                    bRet = cursor.moveToNext();

                } // end else
            }

            // Close the cursor
            if (!cursor.isClosed())
                cursor.close();

            // Pending contact and group spot join requests
            cursor = m_dataBase.GetPendingToSendRequests();

            LogDebug("[GetUnsentEvents] Number of notifications to resolve: "
                    + cursor.getCount() + ", columCount: "
                    + cursor.getColumnCount());

            int sbcodeType;

            if (cursor.moveToFirst()) {
                do {
                    sbcodeType = cursor
                            .getInt(2);
                    convSBCode = cursor
                            .getString(1);
                    msgId = cursor.getLong(0);
                    apiEvent = null;

                    // Only request types 2 and 8 produce events. Any other type is logged and
                    // dropped, and the row stays unsent.
                    switch (sbcodeType) {
                    case 2:

                        CApiSendContactRequest contactRequestEv = new CApiSendContactRequest(
                                convSBCode, "", "", "", "", "");
                        apiEvent = contactRequestEv;
                        break;

                    case 8:

                        apiEvent = new CApiJoinGS(convSBCode, true);
                        break;
                    } // end switch( statusType )

                    if (apiEvent == null)
                        LogError(
                                "[GetUnsentEvents] Null reqApiEvent!! type: "
                                        + sbcodeType + ", sbcode: " + convSBCode,
                                3);
                    else {
                        // The row id travels with the event so the outcome can be matched back to
                        // this database row.
                        apiEvent.SetDataBaseId(msgId);
                        eventList.add(apiEvent);
                    }

                } // end while
                while (cursor.moveToNext());

            } // end if( cursor.moveToFirst() )

            // Close the cursor
            if (!cursor.isClosed())
                cursor.close();

        } catch (Exception exception) {

            LogError(
                    "[GetUnsentEvents] Unexpected Exception "
                            + " while retrieving unsent events! msg:"
                            + exception.getLocalizedMessage(), 304);
        }

        // Append the Watch unwatch requests
        try {
            ArrayList<CApiEvent> watchUnwatchEventList = m_dataBase
                    .GetPendingWatchUnwatchRequests();

            eventList.addAll(watchUnwatchEventList);
        } catch (Exception exception) {
            LogError(
                    "[GetUnsentEvents] Unexpected Exception "
                            + " while retrieving Watch/unwatch message! msg:"
                            + exception.getLocalizedMessage(), 304);
        }

        try {

            // Retrieve all the unsent comments
            Cursor cursor = m_dataBase.getUnsentComments();

            LogDebug("[GetUnsentEvents] CommentMsgEv, count: "
                    + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    long msgId = cursor.getLong(0);
                    String messageId = cursor.getString(1);
                    String text = cursor.getString(2);

                    String chatMsgUniqueId = cursor.getString(4);

                    CApiCommentMessage commentMsgEv = new CApiCommentMessage(
                            messageId, text, chatMsgUniqueId);
                    commentMsgEv.SetDataBaseId(msgId);
                    eventList.add(commentMsgEv);

                } while (cursor.moveToNext());
            }

            // The cursor is closed even when it returned no rows.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + " while retrieving unsent ShareStatus ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiReportMessage> reportList = m_dataBase
                    .getUnsentMessageReports();

            eventList.addAll(reportList);

        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + " while retrieving unsent message reports ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(285212739);
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Join GS reports ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(285212741);
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Leave GS reports ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(285212839);
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Upload Email Book ! msg:"
                    + e.getLocalizedMessage(), 304);
        }

        try {
            List<CApiEvent> ev = m_dataBase
                    .getAllPendingEventsByType(285212845);

            // Each event's offset is the time since it was stored, clamped at zero so a clock set
            // back never gives a negative value. For example, a stored timestamp 1500 ms before
            // now gives an offset of 1500. Every event of this type must be a
            // CApiNotifyChatActivity. A failed cast aborts the whole group, because nothing is
            // added until the loop ends.
            for (CApiEvent apiEvent1 : ev) {
                long eventTimestamp = ((CApiNotifyChatActivity) apiEvent1)
                        .getTimestamp();
                long diff = System.currentTimeMillis() - eventTimestamp;
                if (diff < 0) {
                    diff = 0;
                }
                apiEvent1 = (CApiNotifyChatActivity) apiEvent1;
                ((CApiNotifyChatActivity) apiEvent1).setTimeOffset(diff);
            }
            // The offsets were set on the same objects in the loop, so the adjusted events are the
            // ones appended here.
            eventList.addAll(ev);
        } catch (Exception e) {
            LogError("[GetUnsentEvents] Unexpected Exception "
                    + "while retrieving unsent Notify Chat Activity ! msg:"
                    + e.getLocalizedMessage(), 304);
        }
        return eventList;
    }

}
