package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import com.renlenix.utils.Logger2;
import com.renlenix.utils.StatementBinder;
import java.util.HashMap;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {
    public static final String DATABASE_NAME = "renlenix.db";
    public static final int DATABASE_VERSION = 119;
    public static final boolean DEBUG = false;
    public static final boolean VERBOSE_LOGGING = true;

    // Constant to identify the requested operation
    private static final int CODE_CONTACTS = 1;
    private static final int CODE_CONTACT_ID = 2;
    private static final int CODE_CONVERSATIONS = 3;
    private static final int CODE_CONVERSATION_ID = 4;
    private static final int CODE_CONVERSATION_MSGS = 5;
    private static final int CODE_CONVERSATION_MSGS_TO_NOTIFY = 6;
    private static final int CODE_CONVERSATION_MSGS_AND_CONTACTS = 7;
    private static final int CODE_CONVERSATION_MSGS_AND_NOT_DELIVERED = 8;
    private static final int CODE_CONVERSATION_MSGS_SB_CODES = 9;
    private static final int CODE_PROFILE = 10;
    private static final int CODE_PROFILE_PICS = 11;
    private static final int CODE_PROFILE_PIC_ID = 12;
    private static final int CODE_UNASSIGNED_13 = 13;
    private static final int CODE_ATTACHMENTS = 15;
    private static final int CODE_GROUP_SPOT = 16;
    private static final int CODE_NOTIFICATION = 17;
    private static final int CODE_NOTIFICATION_NEW_FRIEND_REQ = 18;
    private static final int CODE_ATTACHMENTS_MSGS_REL = 19;
    private static final int CODE_SETTINGS = 24;
    private static final int CODE_D3_TARGETS = 25;
    private static final int CODE_D3_INSTRUCTIONS = 26;
    private static final int CODE_D3_MESSAGES = 27;
    private static final int CODE_NEWSFEED_ITEMS = 28;
    private static final int CODE_WATCHED_MESSAGES = 29;
    private static final int CODE_MAIL_PENDING_COMMENTS_FOR_ID = 30;
    private static final int CODE_MAIL_PENDING_COMMENT_BY_ID = 31;
    private static final int CODE_MAIL_PENDING_COMMENTS = 32;
    private static final int CODE_NEWSFEED_ITEMS_NO_NOTIFICATION = 33;
    private static final int CODE_CONVERSATIONS_AND_NEWSFEED_UNREAD = 34;
    private static final int CODE_EMOJI_USAGE = 35;
    private static final int CODE_EMOJI_USAGE_ID = 36;
    private static final int CODE_EMOJI_USAGE_INCREASE = 37;
    private static final int CODE_CONVERSATION_MSGS_TO_NOTIFY_BY_RAW_MSG_ID = 38;
    private static final int CODE_CONTACTS_NO_NOTIFICATION = 39;
    private static final int CODE_GROUP_SPOT_NO_NOTIFICATION = 40;
    private static final int CODE_MESSAGE_REPORTS = 41;
    private static final int CODE_SEARCH_SUGGEST = 42;
    private static final int CODE_DISCOVER = 43;
    private static final int CODE_CLOUD = 44;
    private static final int CODE_CONVERSATIONS_AND_CONTACTS = 45;
    private static final int CODE_CONVERSATIONS_AND_GROUP_SPOT = 46;
    private static final int CODE_PENDING_REQUEST = 47;
    private static final int CODE_PENDING_REQUEST_ID = 48;
    private static final int CODE_SEARCH_SUGGEST_CHAT_MSG = 49;
    private static final int CODE_CONVERSATIONS_AND_CONTACT_OR_GROUP = 50;
    private static final int CODE_CONVERSATIONS_UNREAD_COUNT = 51;
    private static final int CODE_START_TRANSACTION = 100;
    private static final int CODE_STOP_TRANSACTION = 101;
    private static final UriMatcher uriMatcher;

    private static HashMap<String, String> d3TargetsProjectionMap;
    private static HashMap<String, String> d3InstructionsProjectionMap;
    private static HashMap<String, String> d3MessagesProjectionMap;

    private static HashMap<String, String> newsfeedItemsProjectionMap;
    private static HashMap<String, String> watchedMessagesProjectionMap;

    public static SQLiteDatabase database;

    // Helper class for opening, creating, and managing database version control
    private DatabaseHelper dbHelper;

    static {
        // The root maps to NO_MATCH, so any URI not registered below matches as -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(UriContracts.AUTHORITY, "CloudTable", CODE_CLOUD);
        uriMatcher.addURI(UriContracts.AUTHORITY, "DiscoverTable",
                CODE_DISCOVER);

        // "*" matches any text within one path segment, so the query term must not contain a
        // slash.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "search_suggest_query/*", CODE_SEARCH_SUGGEST);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "search_suggest_query_chat_msg_search/*",
                CODE_SEARCH_SUGGEST_CHAT_MSG);
        uriMatcher.addURI(UriContracts.AUTHORITY, "PendingRequest",
                CODE_PENDING_REQUEST);
        // "#" matches only a numeric segment, so a non-numeric id does not match this entry.
        uriMatcher.addURI(UriContracts.AUTHORITY, "PendingRequest/#",
                CODE_PENDING_REQUEST_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixContacts",
                CODE_CONTACTS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixContacts/#", CODE_CONTACT_ID);
        // This path shares the single-contact code, so it is handled the same way as
        // tbRenleNixContacts/#.
        uriMatcher.addURI(UriContracts.AUTHORITY, "profPicsObserver",
                CODE_CONTACT_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixContactsNoNotif",
                CODE_CONTACTS_NO_NOTIFICATION);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversations", CODE_CONVERSATIONS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversations/#", CODE_CONVERSATION_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixConversationsAndContacts",
                CODE_CONVERSATIONS_AND_CONTACTS);
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixConversationsAndGroupSpot",
                CODE_CONVERSATIONS_AND_GROUP_SPOT);

        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixConversationsAndContactOrGroup",
                CODE_CONVERSATIONS_AND_CONTACT_OR_GROUP);

        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsAndNotDelivered",
                CODE_CONVERSATION_MSGS_AND_NOT_DELIVERED);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsSBCodes",
                CODE_CONVERSATION_MSGS_SB_CODES);

        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgs", CODE_CONVERSATION_MSGS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsToNotify/*",
                CODE_CONVERSATION_MSGS_TO_NOTIFY);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsAndContacts/*",
                CODE_CONVERSATION_MSGS_AND_CONTACTS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixProfile", CODE_PROFILE);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixProfilePics", CODE_PROFILE_PICS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixProfilePics/#", CODE_PROFILE_PIC_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixAttachmentsTable",
                CODE_ATTACHMENTS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixGroupSpotTable", CODE_GROUP_SPOT);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixGroupSpotTableNoNotif", CODE_GROUP_SPOT_NO_NOTIFICATION);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixNotificationTable", CODE_NOTIFICATION);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixNotificationTableNewFriendReq",
                CODE_NOTIFICATION_NEW_FRIEND_REQ);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixAttachmentsMsgsRelTable",
                CODE_ATTACHMENTS_MSGS_REL);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixSettings", CODE_SETTINGS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSpotBrosD3TargetsTable", CODE_D3_TARGETS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSpotBrosD3InstructionsTable", CODE_D3_INSTRUCTIONS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSpotBrosD3MessagesTable", CODE_D3_MESSAGES);

        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixNewsfeedItemsTable", CODE_NEWSFEED_ITEMS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbWatchedMessagesTable", CODE_WATCHED_MESSAGES);

        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixNewsfeedItemsTable",
                CODE_NEWSFEED_ITEMS);
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixNewsfeedItemsTableNoNotification",
                CODE_NEWSFEED_ITEMS_NO_NOTIFICATION);

        uriMatcher.addURI(UriContracts.AUTHORITY,
                "startTransaction", CODE_START_TRANSACTION);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "stopTransaction", CODE_STOP_TRANSACTION);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSBMailPendingComments/*",
                CODE_MAIL_PENDING_COMMENTS_FOR_ID);
        // This pattern has one more segment than the "*" entry above, so the two never match the
        // same URI. The trailing segment must be numeric.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSBMailPendingComments/*/#",
                CODE_MAIL_PENDING_COMMENT_BY_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSBMailPendingComments",
                CODE_MAIL_PENDING_COMMENTS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationsAndNewsfeedUnread", CODE_CONVERSATIONS_AND_NEWSFEED_UNREAD);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbEmojiUsage", CODE_EMOJI_USAGE);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbEmojiUsage/#", CODE_EMOJI_USAGE_ID);
        // Three segments, so this entry cannot collide with tbEmojiUsage/#, which has two.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbEmojiUsage/increase/*", CODE_EMOJI_USAGE_INCREASE);

        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsToNotifyChatsByRawMsgId/*",
                CODE_CONVERSATION_MSGS_TO_NOTIFY_BY_RAW_MSG_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbMessageReports", CODE_MESSAGE_REPORTS);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationsUnreadNotOwnMessageCount", CODE_CONVERSATIONS_UNREAD_COUNT);

        // Identity mapping: each exposed column name is the stored column name. The same holds for
        // the other projection maps below.
        d3TargetsProjectionMap = new HashMap<String, String>();
        d3TargetsProjectionMap.put("_id", "_id");
        d3TargetsProjectionMap.put("tbSpotBrosD3TargetsTablePhoneKey",
                "tbSpotBrosD3TargetsTablePhoneKey");

        d3InstructionsProjectionMap = new HashMap<String, String>();
        d3InstructionsProjectionMap.put("_id", "_id");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTablePermission",
                "tbSpotBrosD3InstructionsTablePermission");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTableMaxTargets",
                "tbSpotBrosD3InstructionsTableMaxTargets");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTablePermissionMessage",
                "tbSpotBrosD3InstructionsTablePermissionMessage");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTableMoreDetailsMessage",
                "tbSpotBrosD3InstructionsTableMoreDetailsMessage");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTableInstructionsSet",
                "tbSpotBrosD3InstructionsTableInstructionsSet");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTableLoginRetries",
                "tbSpotBrosD3InstructionsTableLoginRetries");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTableFullAgenda",
                "tbSpotBrosD3InstructionsTableFullAgenda");
        d3InstructionsProjectionMap.put(
                "tbSpotBrosD3InstructionsTableFilteredAgenda",
                "tbSpotBrosD3InstructionsTableFilteredAgenda");

        d3MessagesProjectionMap = new HashMap<String, String>();
        d3MessagesProjectionMap.put("_id", "_id");
        d3MessagesProjectionMap.put("tbSpotBrosD3MessagesTableCountryCode",
                "tbSpotBrosD3MessagesTableCountryCode");
        d3MessagesProjectionMap.put("tbSpotBrosD3MessagesTableMessage",
                "tbSpotBrosD3MessagesTableMessage");

        newsfeedItemsProjectionMap = new HashMap<String, String>();
        newsfeedItemsProjectionMap.put("_id", "_id");
        newsfeedItemsProjectionMap.put(
                "tbRenleNixNewsfeedItemsTableKey",
                "tbRenleNixNewsfeedItemsTableKey");
        newsfeedItemsProjectionMap.put(
                "tbRenleNixNewsfeedItemsTableType",
                "tbRenleNixNewsfeedItemsTableType");
        newsfeedItemsProjectionMap
                .put("tbRenleNixNewsfeedItemsTableTimestamp",
                        "tbRenleNixNewsfeedItemsTableTimestamp");
        newsfeedItemsProjectionMap.put(
                "tbRenleNixNewsfeedItemsTablePayload",
                "tbRenleNixNewsfeedItemsTablePayload");
        newsfeedItemsProjectionMap
                .put("tbRenleNixNewsfeedItemsTableNotified",
                        "tbRenleNixNewsfeedItemsTableNotified");

        watchedMessagesProjectionMap = new HashMap<String, String>();
        watchedMessagesProjectionMap.put("_id", "_id");
        watchedMessagesProjectionMap.put(
                "tbWatchedMessagesTableMessageId",
                "tbWatchedMessagesTableMessageId");
        watchedMessagesProjectionMap.put(
                "tbWatchedMessagesTableWatchStatus",
                "tbWatchedMessagesTableWatchStatus");

    }

    /**
     * Inserts each contact, or updates the existing row with the same SB code when the insert
     * fails. Returns the number of rows inserted or updated. Runs in its own transaction and
     * notifies observers afterwards.
     */
    private int insertContacts(Uri uri, ContentValues[] values) {
        SQLiteStatement statementInsert = null, statementUpdate = null;
        int numSuccesfullInsertions = 0;
        // The whole batch runs in one transaction, so all rows share a single commit instead of
        // one commit per row.
        getDatabase().beginTransaction();
        try {
            Logger2.debug("Values size :" + values.length);
            statementInsert = getDatabase().compileStatement(
                    "insert into tbRenleNixContacts(tbRenleNixContactsContactType,tbRenleNixContactsGender,tbRenleNixContactsLastName,tbRenleNixContactsName,tbRenleNixContactsRating,tbRenleNixContactsSBCode,tbRenleNixContactsProfilePicMd5,tbRenleNixContactsAboutMe,tbRenleNixContactsProfilePicStatus,tbRenleNixContactsCompanyName,tbRenleNixContactsCompanyId,tbRenleNixContactsCompanyVisualId,tbRenleNixContactsUserEmailMD5,tbRenleNixContactsAppUrl,tbRenleNixContactsSearchableNormalizedName,tbRenleNixContactsSearchableNormalizedAbout,tbRenleNixContactshash,tbRenleNixContactsPhoneKey,tbRenleNixContactsLastPhoneLogin) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Columns written as CASE WHEN ? NOTNULL THEN ? ELSE column END take two placeholders
            // and are bound twice with the same value. A NULL value keeps the stored column rather
            // than clearing it. The statement has 23 placeholders, and the last one is the SB code
            // in the WHERE clause.
            statementUpdate = getDatabase().compileStatement(
                    "UPDATE tbRenleNixContacts SET tbRenleNixContactsContactType = ?,tbRenleNixContactsGender = ?,tbRenleNixContactsLastName = ?,tbRenleNixContactsName = ?,tbRenleNixContactsRating = ?,tbRenleNixContactsProfilePicMd5 = ?,tbRenleNixContactsCompanyName = ?,tbRenleNixContactsCompanyId = ?,tbRenleNixContactsCompanyVisualId = ?,tbRenleNixContactsUserEmailMD5 = ?,tbRenleNixContactsAppUrl = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsAppUrl END, tbRenleNixContactsSearchableNormalizedName = ?,tbRenleNixContactsSearchableNormalizedAbout = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsSearchableNormalizedAbout END, tbRenleNixContactshash = ?,tbRenleNixContactsAboutMe = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsAboutMe END, tbRenleNixContactsPhoneKey = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsPhoneKey END, tbRenleNixContactsLastPhoneLogin = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsLastPhoneLogin END WHERE tbRenleNixContactsSBCode = ?");
            // Both statements are compiled once and rebound per row. SQLite bindings persist until
            // overwritten, so every placeholder is rebound each iteration. A bind left out would
            // silently reuse the previous row's value.
            for (ContentValues cv : values) {
                // getAsLong yields null for a missing key, and String.valueOf then gives the text
                // "null", not an empty string. The update binds the same column through
                // getAsString instead.
                String contactType = String.valueOf(cv.getAsLong("tbRenleNixContactsContactType"));

                StatementBinder.bindString(statementInsert, 1, contactType);

                String gender = cv.getAsString("tbRenleNixContactsGender");
                // Any gender other than "A" (case-insensitive), including a missing one, is stored
                // as "U". The same normalized value is reused in the update.
                if (!"A".equalsIgnoreCase(gender)) {
                    gender = "U";
                }
                StatementBinder.bindString(statementInsert, 2, gender);
                // This string is used only in log messages. A missing first or last name appears
                // there as "null".
                String name = cv.getAsString("tbRenleNixContactsName") + " " + cv.getAsString("tbRenleNixContactsLastName");
                StatementBinder.bindString(statementInsert, 3, cv.getAsString("tbRenleNixContactsLastName"));
                StatementBinder.bindString(statementInsert, 4, cv.getAsString("tbRenleNixContactsName"));
                StatementBinder.bindDouble(statementInsert, 5, cv.getAsDouble("tbRenleNixContactsRating"));
                String sbcode = cv.getAsString("tbRenleNixContactsSBCode");
                StatementBinder.bindString(statementInsert, 6, sbcode);
                StatementBinder.bindString(statementInsert, 7, cv.getAsString("tbSpotBrosContactsProfilePicMd5"));
                StatementBinder.bindString(statementInsert, 8, cv.getAsString("tbRenleNixContactsAboutMe"));
                // New contacts always start with profile pic status 2. The UPDATE does not touch
                // that column, so an existing contact keeps its current status.
                StatementBinder.bindLong(statementInsert, 9, 2L);
                StatementBinder.bindString(statementInsert, 10, cv.getAsString("tbRenleNixContactsCompanyName"));
                StatementBinder.bindString(statementInsert, 11, cv.getAsString("tbRenleNixContactsCompanyId"));
                StatementBinder.bindString(statementInsert, 12, cv.getAsString("tbRenleNixContactsCompanyVisualId"));
                StatementBinder.bindString(statementInsert, 13, cv.getAsString("tbSpotBrosContactsUserEmailMD5"));
                StatementBinder.bindString(statementInsert, 14, cv.getAsString("tbRenleNixContactsAppUrl"));
                StatementBinder.bindString(statementInsert, 15, cv.getAsString("tbRenleNixContactsSearchableNormalizedName"));
                StatementBinder.bindString(statementInsert, 16, cv.getAsString("tbRenleNixContactsSearchableNormalizedAbout"));
                StatementBinder.bindString(statementInsert, 17, cv.getAsString("tbRenleNixContactshash"));
                StatementBinder.bindString(statementInsert, 18, cv.getAsString("tbRenleNixContactsPhoneKey"));
                StatementBinder.bindString(statementInsert, 19, cv.getAsString("tbRenleNixContactsLastPhoneLogin"));

                try {
                    // Both outcomes of a failed insert lead to the update below: a -1 result, or
                    // an exception such as a duplicate SB code. The type-3 skip in the catch
                    // applies only to the exception path, so a type-3 row whose insert returns -1
                    // still reaches the update.
                    if (statementInsert.executeInsert() != -1) {
                        numSuccesfullInsertions += 1;
                        continue;
                    }
                } catch (Exception e) {
                    Logger2.warning("exception, locMsg: " + e.getLocalizedMessage() + ", msg: " + e.getMessage() + ", sbcode: " + sbcode + ", name: " + name + ", type: " + contactType);
                    // Contact type 3 never overwrites an existing contact after a failed insert.
                    // It is skipped and not counted. This compares a boxed Long with an int, so
                    // the value is unboxed first.
                    if (cv.getAsLong("tbRenleNixContactsContactType") == 3) {
                        Logger2.debug("avoid to update with unknown type sbcode: " + sbcode + ", name: " + name + ", type: " + contactType);
                        continue;
                    }
                }
                // The insert did not go through: update the existing contact with the same SB code
                int i = 0;
                // Each bind advances i first, so placeholders are numbered from 1.
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsContactType"));
                StatementBinder.bindString(statementUpdate, ++i, gender);
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsLastName"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsName"));
                StatementBinder.bindDouble(statementUpdate, ++i, cv.getAsDouble("tbRenleNixContactsRating"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbSpotBrosContactsProfilePicMd5"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsCompanyName"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsCompanyId"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsCompanyVisualId"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbSpotBrosContactsUserEmailMD5"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsAppUrl"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsAppUrl"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsSearchableNormalizedName"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsSearchableNormalizedAbout"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsSearchableNormalizedAbout"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactshash"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsAboutMe"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsAboutMe"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsPhoneKey"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsPhoneKey"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsLastPhoneLogin"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsLastPhoneLogin"));
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsSBCode"));
                try {
                    statementUpdate.execute();
                    // This counts any update that did not throw, even one whose WHERE matched no
                    // row. The returned total is therefore inserts plus attempted updates, not
                    // rows actually changed.
                    numSuccesfullInsertions += 1;
                } catch (Exception ee) {
                    Logger2.error("UPDATE exception, locMsg: " + ee.getLocalizedMessage() + ", msg: " + ee.getMessage() + ", sbcode: " + sbcode + ", name: " + name + ", type: " + contactType + ", 3");
                }
            }
            return numSuccesfullInsertions;
        } finally {
            // Both statements are closed before the transaction ends. The null checks cover a
            // failure while compiling either statement.
            if (statementUpdate != null)
                statementUpdate.close();
            if (statementInsert != null)
                statementInsert.close();
            // This commits everything we've added to the DB thus far.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
            Logger2.debug("numSuccesfullInsertions: " + numSuccesfullInsertions + ", values: " + values.length);
            // Observers are notified only when at least one row was inserted or updated. An empty
            // array, or a batch where every row failed, sends no change notification. The
            // notification goes to the group spot URI.
            if (numSuccesfullInsertions > 0) {
                getContext().getContentResolver().notifyChange(
                        UriContracts.GroupSpotUris.CONTENT_URI, null);
            }
        }
    }

}
