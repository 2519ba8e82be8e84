/*
 * Serves the app's local SQLCipher database through a content provider: a static UriMatcher turns
 * each request URI into an integer code, and query, insert, update, delete and bulkInsert switch
 * on it to pick a table, add any id condition from the path and choose which observer URIs to
 * notify. Every method reaches the database through the static field database, which onCreate
 * opens after working out which password fits the file, or after wiping the file. The nested
 * DatabaseHelper builds the version 119 schema, upgrades older files through a fall-through chain
 * of steps, and turns on secure delete at each open.
 */
package com.renlenix.database;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.renlenix.utils.CryptoUtils;
import com.renlenix.utils.DeviceUtils;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Logger2;
import com.renlenix.utils.Logger;
import com.renlenix.utils.SearchTextUtils;
import com.renlenix.utils.StatementBinder;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;
import net.sqlcipher.database.SQLiteStatement;

/**
 * query lowercases URI segments with toLowerCase() and no locale, which is the pattern this lint
 * suppression covers.
 */
@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {
    /**
     * Name of the database file. DatabaseHelper and its static file checks spell out "renlenix.db"
     * directly instead of using this constant, so a rename has to be made in each of those places
     * as well.
     */
    public static final String DATABASE_NAME = "renlenix.db";
    /**
     * Schema version. DatabaseHelper passes the literal 119 to SQLiteOpenHelper, and onUpgrade's
     * switch ends at case 118. Raising this means raising that literal and adding a case for the
     * old version, just before the final break, that runs the new step.
     */
    public static final int DATABASE_VERSION = 119;
    /**
     * Gates the whole password path. While it is false, getStoredPassword and getOrCreatePassword
     * return an empty string at once, so onCreate never finds a valid stored password and never
     * runs the encryption migration.
     */
    public static final boolean DEBUG = false;
    /**
     * Only read together with DEBUG in onCreate. Both must be true for an unencrypted file to be
     * migrated into an encrypted one.
     */
    public static final boolean VERBOSE_LOGGING = true;

    // Constant to identify the requested operation
    private static final int CODE_CONTACTS = 1;
    /**
     * The values matter as well as the names. query's default ordering tests the raw numbers 1, 2,
     * 3, 4, 30 and 35, which are CODE_CONTACTS, CODE_CONTACT_ID, CODE_CONVERSATIONS,
     * CODE_CONVERSATION_ID, CODE_MAIL_PENDING_COMMENTS_FOR_ID and CODE_EMOJI_USAGE. Renumbering
     * any of them changes which queries get a default sort.
     */
    private static final int CODE_CONTACT_ID = 2;
    private static final int CODE_CONVERSATIONS = 3;
    private static final int CODE_CONVERSATION_ID = 4;
    private static final int CODE_CONVERSATION_MSGS = 5;
    /**
     * Matched by paths whose second segment is a chat SB code. Insert, update, delete and
     * bulkInsert read that segment to notify the chat's observers; plain CODE_CONVERSATION_MSGS
     * writes never do.
     */
    private static final int CODE_CONVERSATION_MSGS_TO_NOTIFY = 6;
    private static final int CODE_CONVERSATION_MSGS_AND_CONTACTS = 7;
    private static final int CODE_CONVERSATION_MSGS_AND_NOT_DELIVERED = 8;
    /**
     * For this code query groups by sender SB code, giving one row per distinct sender of
     * messages.
     */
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
    /**
     * Only delete handles this code. It removes newsfeed rows like CODE_NEWSFEED_ITEMS but sends
     * no change notification; insert, update, query and getType throw for it.
     */
    private static final int CODE_NEWSFEED_ITEMS_NO_NOTIFICATION = 33;
    private static final int CODE_CONVERSATIONS_AND_NEWSFEED_UNREAD = 34;
    private static final int CODE_EMOJI_USAGE = 35;
    private static final int CODE_EMOJI_USAGE_ID = 36;
    private static final int CODE_EMOJI_USAGE_INCREASE = 37;
    private static final int CODE_CONVERSATION_MSGS_TO_NOTIFY_BY_RAW_MSG_ID = 38;
    /**
     * Same tbRenleNixContacts table as CODE_CONTACTS. Update through this code skips the
     * notifyContactsChanged call that the plain code makes; insert and delete notify for neither
     * code.
     */
    private static final int CODE_CONTACTS_NO_NOTIFICATION = 39;
    /**
     * Same table as CODE_GROUP_SPOT. Insert, update and delete through this code send none of the
     * notifications that the plain code sends.
     */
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
    /**
     * Only query acts on these two codes. A startTransaction query begins a transaction on the
     * shared database and a stopTransaction query commits and ends it, so callers must pair them;
     * the work in between joins one transaction.
     */
    private static final int CODE_START_TRANSACTION = 100;
    private static final int CODE_STOP_TRANSACTION = 101;
    // utility URI matcher
    private static final UriMatcher uriMatcher;

    /**
     * Identity column maps handed to SQLiteQueryBuilder.setProjectionMap in query. Once a map is
     * set, the builder accepts only the listed columns in a caller's projection and rejects
     * others, and a null projection selects all mapped columns.
     */
    private static HashMap<String, String> d3TargetsProjectionMap;
    private static HashMap<String, String> d3InstructionsProjectionMap;
    private static HashMap<String, String> d3MessagesProjectionMap;

    private static HashMap<String, String> newsfeedItemsProjectionMap;
    private static HashMap<String, String> watchedMessagesProjectionMap;

    //The underlying database
    public static SQLiteDatabase database;

    // Helper class for opening, creating, and managing database version control
    private DatabaseHelper dbHelper;

    static {
        // With NO_MATCH, an unregistered path matches as -1, which every switch below sends to its
        // default branch. In the patterns, # matches one all-digit segment and * matches any one
        // segment.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(UriContracts.AUTHORITY, "CloudTable", CODE_CLOUD);
        uriMatcher.addURI(UriContracts.AUTHORITY, "DiscoverTable",
                CODE_DISCOVER);

        // The trailing segment is the search text. query lowercases and normalizes it before
        // matching contact and group spot names and descriptions.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "search_suggest_query/*", CODE_SEARCH_SUGGEST);
        // The trailing segment packs a 7-character chat code and the search text together. See the
        // CODE_SEARCH_SUGGEST_CHAT_MSG branch of query.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "search_suggest_query_chat_msg_search/*",
                CODE_SEARCH_SUGGEST_CHAT_MSG);
        uriMatcher.addURI(UriContracts.AUTHORITY, "PendingRequest",
                CODE_PENDING_REQUEST);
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
        // query answers this code and CODE_CONVERSATIONS_AND_GROUP_SPOT from
        // tbRenleNixConversations alone, with no join. The joined form is
        // CODE_CONVERSATIONS_AND_CONTACT_OR_GROUP.
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixConversationsAndContacts",
                CODE_CONVERSATIONS_AND_CONTACTS);
        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixConversationsAndGroupSpot",
                CODE_CONVERSATIONS_AND_GROUP_SPOT);

        uriMatcher.addURI(UriContracts.AUTHORITY, "tbRenleNixConversationsAndContactOrGroup",
                CODE_CONVERSATIONS_AND_CONTACT_OR_GROUP);

        // query answers this code with a fixed query that ignores the caller's projection,
        // selection and order.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsAndNotDelivered",
                CODE_CONVERSATION_MSGS_AND_NOT_DELIVERED);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsSBCodes",
                CODE_CONVERSATION_MSGS_SB_CODES);

        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgs", CODE_CONVERSATION_MSGS);
        // The * segment is the chat SB code, which notifyChatChanged reads as path segment 1.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsToNotify/*",
                CODE_CONVERSATION_MSGS_TO_NOTIFY);
        // query does not read the * segment and runs the same join for every value. bulkInsert
        // still sends this code to insertConversationMessages, which notifies the chat named by
        // that segment.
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
        // A path with one segment after tbSBMailPendingComments matches
        // CODE_MAIL_PENDING_COMMENTS_FOR_ID. A path with two segments, the second all digits,
        // matches CODE_MAIL_PENDING_COMMENT_BY_ID. The bare path matches
        // CODE_MAIL_PENDING_COMMENTS. For example, tbSBMailPendingComments/M1/7 gives message id
        // M1 and row 7.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSBMailPendingComments/*",
                CODE_MAIL_PENDING_COMMENTS_FOR_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSBMailPendingComments/*/#",
                CODE_MAIL_PENDING_COMMENT_BY_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbSBMailPendingComments",
                CODE_MAIL_PENDING_COMMENTS);
        // query answers this code from tbRenleNixConversations alone, like CODE_CONVERSATIONS but
        // without a default order.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationsAndNewsfeedUnread", CODE_CONVERSATIONS_AND_NEWSFEED_UNREAD);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbEmojiUsage", CODE_EMOJI_USAGE);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbEmojiUsage/#", CODE_EMOJI_USAGE_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbEmojiUsage/increase/*", CODE_EMOJI_USAGE_INCREASE);

        // The * segment is a raw message id. update looks up every chat holding a message with
        // that id and notifies each of them.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationMsgsToNotifyChatsByRawMsgId/*",
                CODE_CONVERSATION_MSGS_TO_NOTIFY_BY_RAW_MSG_ID);
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbMessageReports", CODE_MESSAGE_REPORTS);
        // Also a plain query on tbRenleNixConversations. Any counting comes from the caller's
        // projection and selection.
        uriMatcher.addURI(UriContracts.AUTHORITY,
                "tbRenleNixConversationsUnreadNotOwnMessageCount", CODE_CONVERSATIONS_UNREAD_COUNT);

        d3TargetsProjectionMap = new HashMap<String, String>();
        d3TargetsProjectionMap.put("_id", "_id");
        d3TargetsProjectionMap.put("tbRenleNixD3TargetsTablePhoneKey",
                "tbRenleNixD3TargetsTablePhoneKey");

        d3InstructionsProjectionMap = new HashMap<String, String>();
        d3InstructionsProjectionMap.put("_id", "_id");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTablePermission",
                "tbRenleNixD3InstructionsTablePermission");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTableMaxTargets",
                "tbRenleNixD3InstructionsTableMaxTargets");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTablePermissionMessage",
                "tbRenleNixD3InstructionsTablePermissionMessage");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTableMoreDetailsMessage",
                "tbRenleNixD3InstructionsTableMoreDetailsMessage");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTableInstructionsSet",
                "tbRenleNixD3InstructionsTableInstructionsSet");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTableLoginRetries",
                "tbRenleNixD3InstructionsTableLoginRetries");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTableFullAgenda",
                "tbRenleNixD3InstructionsTableFullAgenda");
        d3InstructionsProjectionMap.put(
                "tbRenleNixD3InstructionsTableFilteredAgenda",
                "tbRenleNixD3InstructionsTableFilteredAgenda");

        d3MessagesProjectionMap = new HashMap<String, String>();
        d3MessagesProjectionMap.put("_id", "_id");
        d3MessagesProjectionMap.put("tbRenleNixD3MessagesTableCountryCode",
                "tbRenleNixD3MessagesTableCountryCode");
        d3MessagesProjectionMap.put("tbRenleNixD3MessagesTableMessage",
                "tbRenleNixD3MessagesTableMessage");

        // Includes the Notified column. That column exists in a new database and in files upgraded
        // through the version 92 step.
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
     * Upserts each contact inside one transaction and returns how many rows were inserted or
     * updated. Each value is first tried as an insert. If the insert returns -1 or throws, the
     * same values go to an update keyed by SB code. The exception is a throwing insert of contact
     * type 3, which is skipped. The finally block marks the transaction successful, so rows
     * written before any exception stay committed. When at least one row counted, the group spot
     * content URI is notified.
     */
    private int insertContacts(Uri uri, ContentValues[] values) {
        SQLiteStatement statementInsert = null, statementUpdate = null;
        int numSuccesfullInsertions = 0;
        getDatabase().beginTransaction();
        try {
            Logger2.debug("Values size :" + values.length);
            // Both statements are compiled once and rebound for every value. Each loop pass must
            // bind every position before executing, or the value from the previous contact would
            // be reused.
            statementInsert = getDatabase().compileStatement(
                    "insert into tbRenleNixContacts(tbRenleNixContactsContactType,tbRenleNixContactsGender,tbRenleNixContactsLastName,tbRenleNixContactsName,tbRenleNixContactsRating,tbRenleNixContactsSBCode,tbRenleNixContactsProfilePicMd5,tbRenleNixContactsAboutMe,tbRenleNixContactsProfilePicStatus,tbRenleNixContactsCompanyName,tbRenleNixContactsCompanyId,tbRenleNixContactsCompanyVisualId,tbRenleNixContactsUserEmailMD5,tbRenleNixContactsAppUrl,tbRenleNixContactsSearchableNormalizedName,tbRenleNixContactsSearchableNormalizedAbout,tbRenleNixContactshash,tbRenleNixContactsPhoneKey,tbRenleNixContactsLastPhoneLogin) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            statementUpdate = getDatabase().compileStatement(
                    "UPDATE tbRenleNixContacts SET tbRenleNixContactsContactType = ?,tbRenleNixContactsGender = ?,tbRenleNixContactsLastName = ?,tbRenleNixContactsName = ?,tbRenleNixContactsRating = ?,tbRenleNixContactsProfilePicMd5 = ?,tbRenleNixContactsCompanyName = ?,tbRenleNixContactsCompanyId = ?,tbRenleNixContactsCompanyVisualId = ?,tbRenleNixContactsUserEmailMD5 = ?,tbRenleNixContactsAppUrl = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsAppUrl END, tbRenleNixContactsSearchableNormalizedName = ?,tbRenleNixContactsSearchableNormalizedAbout = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsSearchableNormalizedAbout END, tbRenleNixContactshash = ?,tbRenleNixContactsAboutMe = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsAboutMe END, tbRenleNixContactsPhoneKey = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsPhoneKey END, tbRenleNixContactsLastPhoneLogin = CASE WHEN ? NOTNULL THEN ? ELSE tbRenleNixContactsLastPhoneLogin END WHERE tbRenleNixContactsSBCode = ?");
            for (ContentValues cv : values) {
                // The type is read as a Long and turned into text for the insert. A missing key
                // makes String.valueOf pick its Object form and give the text "null".
                String contactType = String.valueOf(cv.getAsLong("tbRenleNixContactsContactType"));

                StatementBinder.bindString(statementInsert, 1, contactType);

                // Any gender other than "A" in either case is stored as "U". For example, "M" or
                // null become "U", while "a" is kept as "a".
                String gender = cv.getAsString("tbRenleNixContactsGender");
                if (!"A".equalsIgnoreCase(gender)) {
                    gender = "U";
                }
                StatementBinder.bindString(statementInsert, 2, gender);
                // Used only in log lines below. A missing part appears in it as "null".
                String name = cv.getAsString("tbRenleNixContactsName") + " " + cv.getAsString("tbRenleNixContactsLastName");
                // The insert column list puts last name before first name, so position 3 is the
                // last name and position 4 the first name.
                StatementBinder.bindString(statementInsert, 3, cv.getAsString("tbRenleNixContactsLastName"));
                StatementBinder.bindString(statementInsert, 4, cv.getAsString("tbRenleNixContactsName"));
                StatementBinder.bindDouble(statementInsert, 5, cv.getAsDouble("tbRenleNixContactsRating"));
                String sbcode = cv.getAsString("tbRenleNixContactsSBCode");
                StatementBinder.bindString(statementInsert, 6, sbcode);
                // The picture hash and email hash are read from keys with the tbSpotBros prefix
                // rather than tbRenleNix. Callers must use exactly those keys or the values bind
                // as missing.
                StatementBinder.bindString(statementInsert, 7, cv.getAsString("tbSpotBrosContactsProfilePicMd5"));
                StatementBinder.bindString(statementInsert, 8, cv.getAsString("tbRenleNixContactsAboutMe"));
                // Every newly inserted contact starts with profile picture status 2. The update
                // path leaves that column as it is.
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
                    // A return of -1 falls through to the update below, just as an exception with
                    // a type other than 3 does.
                    if (statementInsert.executeInsert() != -1) {
                        numSuccesfullInsertions += 1;
                        continue;
                    }
                } catch (Exception e) {
                    Logger2.warning("exception, locMsg: " + e.getLocalizedMessage() + ", msg: " + e.getMessage() + ", sbcode: " + sbcode + ", name: " + name + ", type: " + contactType);
                    // A type-3 contact whose insert threw is dropped instead of being merged into
                    // the existing row. Other types go on to the update.
                    if (cv.getAsLong("tbRenleNixContactsContactType") == 3) {
                        Logger2.debug("avoid to update with unknown type sbcode: " + sbcode + ", name: " + name + ", type: " + contactType);
                        continue;
                    }
                }
                // The insert did not go through: update the existing contact with the same SB code
                int i = 0;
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
                // Each CASE WHEN ? NOTNULL THEN ? ELSE column END takes two parameters, so the app
                // URL, normalized about, about-me, phone key and last phone login are each bound
                // twice. A null keeps what the row has: a null app URL leaves the stored URL in
                // place. Name, hash and the other plain columns are overwritten even with null.
                // The parameters total 23: 10 plain, 5 pairs, 2 more plain, and the SB code.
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
                // Position 23 is the WHERE value. The update matches by SB code, which the
                // contacts table keeps unique.
                StatementBinder.bindString(statementUpdate, ++i, cv.getAsString("tbRenleNixContactsSBCode"));
                // execute reports no row count. This counts the row as written whenever the update
                // does not throw, whether or not a contact with that SB code exists.
                try {
                    statementUpdate.execute();
                    numSuccesfullInsertions += 1;
                } catch (Exception ee) {
                    Logger2.error("UPDATE exception, locMsg: " + ee.getLocalizedMessage() + ", msg: " + ee.getMessage() + ", sbcode: " + sbcode + ", name: " + name + ", type: " + contactType + ", 3");
                }
            }
            // Returning from inside try still runs the finally block, which commits and notifies
            // before the count reaches the caller.
            return numSuccesfullInsertions;
        } finally {
            if (statementUpdate != null)
                statementUpdate.close();
            if (statementInsert != null)
                statementInsert.close();
            // This commits everything we've added to the DB thus far.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
            Logger2.debug("numSuccesfullInsertions: " + numSuccesfullInsertions + ", values: " + values.length);
            // Contact writes notify the group spot content URI from UriContracts, not a contacts
            // URI.
            if (numSuccesfullInsertions > 0) {
                getContext().getContentResolver().notifyChange(
                        UriContracts.GroupSpotUris.CONTENT_URI, null);
            }
        }
    }

    /**
     * Inserts each message row in one transaction and returns how many inserts returned a row id.
     * A row that breaks a constraint, such as a repeated unique id or message id, is logged and
     * skipped, and the remaining rows are still inserted. Rows written before any failure are
     * committed because the finally block always marks the transaction successful. Plain
     * CODE_CONVERSATION_MSGS inserts notify nobody. The to-notify and with-contacts URIs notify
     * the chat named by path segment 1.
     */
    private int insertConversationMessages(Uri uri, ContentValues[] values) {
        getDatabase().beginTransaction();
        int numSuccesfullInsertions = 0;
        SQLiteStatement insertStmt = null;
        long id;
        try {
            insertStmt = getDatabase().compileStatement("insert into tbRenleNixConversationMsgs" +
                    "(tbRenleNixConversationMsgsAttachNum" +
                    ",tbRenleNixConversationMsgsAttachStatus" +
                    ",tbRenleNixConversationMsgsStatus" +
                    ",tbRenleNixConversationMsgsUniqueId" +
                    ",tbRenleNixConversationMsgsChatId" +
                    ",tbRenleNixConversationMsgsChatSBCode" +
                    ",tbRenleNixConversationMsgsCreatedDate" +
                    ",tbRenleNixConversationsExtraOne" +
                    ",tbRenleNixConversationMsgsIsPending" +
                    ",tbRenleNixConversationMsgsMessage" +
                    ",tbRenleNixConversationMsgsMessageId" +
                    ",tbRenleNixConversationMsgsMessageSubType" +
                    ",tbRenleNixConversationMsgsMessageType" +
                    ",tbRenleNixConversationsExtraTwo" +
                    ",tbRenleNixConversationMsgsOwnMessage" +
                    ",tbRenleNixConversationMsgsRead" +
                    ",tbRenleNixConversationMsgsReshoutBsl" +
                    ",tbRenleNixConversationMsgsReshoutReshouter" +
                    ",tbRenleNixConversationMsgsSBCode" +
                    ",AttachmentPreviewData" +
                    ",tbRenleNixConversationMsgsCommentNumber" +
                    ",tbRenleNixConversationMsgsHasUnreadComments" +
                    ",tbRenleNixConversationMsgsRawMessageId" +
                    ")" +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (ContentValues ct : values) {
                // Add an entry to the Messages table.
                StatementBinder.bindLong(insertStmt, 1,
                        ct.getAsLong("tbRenleNixConversationMsgsAttachNum"));
                StatementBinder.bindLong(insertStmt, 2,
                        ct.getAsLong("tbRenleNixConversationMsgsAttachStatus"));
                StatementBinder.bindLong(insertStmt, 3,
                        ct.getAsLong("tbRenleNixConversationMsgsStatus"));
                StatementBinder.bindString(insertStmt, 4,
                        ct.getAsString("tbRenleNixConversationMsgsUniqueId"));
                StatementBinder.bindLong(insertStmt, 5,
                        ct.getAsLong("tbRenleNixConversationMsgsChatId"));
                StatementBinder.bindString(insertStmt, 6,
                        ct.getAsString("tbRenleNixConversationMsgsChatSBCode"));
                StatementBinder.bindLong(insertStmt, 7,
                        ct.getAsLong("tbRenleNixConversationMsgsCreatedDate"));
                // ExtraOne and ExtraTwo carry the tbRenleNixConversations prefix but are columns
                // of the messages table, as createTables declares them.
                StatementBinder.bindLong(insertStmt, 8,
                        ct.getAsLong("tbRenleNixConversationsExtraOne"));
                StatementBinder.bindLong(insertStmt, 9,
                        ct.getAsLong("tbRenleNixConversationMsgsIsPending"));
                StatementBinder.bindString(insertStmt, 10,
                        ct.getAsString("tbRenleNixConversationMsgsMessage"));
                StatementBinder.bindString(insertStmt, 11,
                        ct.getAsString("tbRenleNixConversationMsgsMessageId"));
                StatementBinder.bindLong(insertStmt, 12,
                        ct.getAsLong("tbRenleNixConversationMsgsMessageSubType"));
                StatementBinder.bindLong(insertStmt, 13,
                        ct.getAsLong("tbRenleNixConversationMsgsMessageType"));
                StatementBinder.bindString(insertStmt, 14,
                        ct.getAsString("tbRenleNixConversationsExtraTwo"));
                StatementBinder.bindLong(insertStmt, 15,
                        ct.getAsLong("tbRenleNixConversationMsgsOwnMessage"));
                StatementBinder.bindLong(insertStmt, 16,
                        ct.getAsLong("tbRenleNixConversationMsgsRead"));
                StatementBinder.bindString(insertStmt, 17,
                        ct.getAsString("tbRenleNixConversationMsgsReshoutBsl"));
                StatementBinder.bindString(insertStmt, 18,
                        ct.getAsString("tbRenleNixConversationMsgsReshoutReshouter"));
                StatementBinder.bindString(insertStmt, 19,
                        ct.getAsString("tbRenleNixConversationMsgsSBCode"));
                StatementBinder.bindString(insertStmt, 20,
                        ct.getAsString("AttachmentPreviewData"));
                StatementBinder.bindLong(insertStmt, 21,
                        ct.getAsLong("tbRenleNixConversationMsgsCommentNumber"));
                StatementBinder.bindLong(insertStmt, 22,
                        ct.getAsLong("tbRenleNixConversationMsgsHasUnreadComments"));
                StatementBinder.bindString(insertStmt, 23, ct.getAsString("tbRenleNixConversationMsgsRawMessageId"));

                // Both catch branches only log, so one bad row never stops the loop; the count
                // just stays lower.
                try {
                    id = insertStmt.executeInsert();
                    if (id != -1)
                        numSuccesfullInsertions++;
                } catch (SQLiteConstraintException sce) {
                    Logger2.warn("INSERT constraint exception, locMsg: " + sce.getLocalizedMessage() + ", msg: " + sce.getMessage() + " numSuccesfullInsertions: " + numSuccesfullInsertions);
                } catch (Exception e) {
                    Logger2.error("INSERT exception, locMsg: " + e.getLocalizedMessage() + ", msg: " + e.getMessage() + " numSuccesfullInsertions: " + numSuccesfullInsertions + ", 3");
                }
            }
        } finally {
            if (insertStmt != null)
                insertStmt.close();
            // Marked successful unconditionally, so rows inserted before an exception in the loop
            // are kept.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
            Logger2.debug("numSuccesfullInsertions: " + numSuccesfullInsertions + ", values: " + values.length);
            // Notification happens only when at least one row went in. For example, 3 values with
            // 1 duplicate give a count of 2 and, on a to-notify URI, one chat notification.
            if (numSuccesfullInsertions > 0) {
                // returning here also drops any exception thrown above
                if (uriMatcher.match(uri) == CODE_CONVERSATION_MSGS)
                    return numSuccesfullInsertions;
                notifyChatChanged(uri);
            }
        }
        return numSuccesfullInsertions;
    }

    /**
     * Upserts group spot rows by SB code in one transaction and returns how many were inserted or
     * updated. An insert that returns -1 or throws is followed by an update of name, description,
     * creator, picture hash, mode, scope, ban and admin lists, access, normalized name and
     * description, and hash. A throw is what happens when the code already exists under its unique
     * ABORT constraint. Type, favorite flag and creation date are set only by the insert. The
     * given URI is notified once when the count is above zero.
     */
    private int insertGroupSpots(Uri uri, ContentValues[] values) {
        getDatabase().beginTransaction();
        int numSuccesfullInsertions = 0;
        SQLiteStatement insertStmt = null;
        SQLiteStatement updateStmt = null;
        long id;
        try {
            insertStmt = getDatabase().compileStatement("insert into tbRenleNixGroupSpotTable" +
                    "(tbRenleNixGroupSpotTableGSType" +
                    ",tbRenleNixGroupSpotTableGSSBCode" +
                    ",tbRenleNixGroupSpotTableGSName" +
                    ",tbRenleNixGroupSpotTableGSIsFavorite" +
                    ",tbRenleNixGroupSpotTableGSDesc" +
                    ",tbRenleNixGroupSpotTableGSCreatorSBCode" +
                    ",tbRenleNixGroupSpotTableGSCreationDate" +
                    ",tbRenleNixGroupSpotTableGSProfilePicMD5" +
                    ",tbRenleNixGroupSpotTableGSMode" +
                    ",tbRenleNixGroupSpotTableGSScope" +
                    ",tbRenleNixGroupSpotTableGSBanSBCodeList" +
                    ",tbRenleNixGroupSpotTableGSAdminSBCodeList" +
                    ",tbRenleNixGroupSpotTableGSAccess" +
                    ",tbRenleNixGroupSpotTableGSSearchableNormalizedName" +
                    ",tbRenleNixGroupSpotTableGSSearchableNormalizedDescription" +
                    ",tbRenleNixGroupSpotTableGSHash" +
                    ")" +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            updateStmt = getDatabase().compileStatement("UPDATE tbRenleNixGroupSpotTable SET " +
                    "tbRenleNixGroupSpotTableGSName = ?," +
                    "tbRenleNixGroupSpotTableGSDesc = ?," +
                    "tbRenleNixGroupSpotTableGSCreatorSBCode = ?," +
                    "tbRenleNixGroupSpotTableGSProfilePicMD5 = ?," +
                    "tbRenleNixGroupSpotTableGSMode = ?," +
                    "tbRenleNixGroupSpotTableGSScope = ?," +
                    "tbRenleNixGroupSpotTableGSBanSBCodeList = ?," +
                    "tbRenleNixGroupSpotTableGSAdminSBCodeList = ?," +
                    "tbRenleNixGroupSpotTableGSAccess = ?," +
                    "tbRenleNixGroupSpotTableGSSearchableNormalizedName = ?," +
                    "tbRenleNixGroupSpotTableGSSearchableNormalizedDescription = ?," +
                    "tbRenleNixGroupSpotTableGSHash = ? " +
                    "WHERE tbRenleNixGroupSpotTableGSSBCode = ?");
            for (ContentValues ct : values) {
                // Add an entry to updatable db.
                String sbCode = ct.getAsString("tbRenleNixGroupSpotTableGSSBCode");
                String name = ct.getAsString("tbRenleNixGroupSpotTableGSName");
                String type = ct.getAsString("tbRenleNixGroupSpotTableGSType");
                // New rows always start as not favorite. The update leaves an existing favorite
                // flag as it is.
                long isFav = 0;
                String desc = ct.getAsString("tbRenleNixGroupSpotTableGSDesc");
                String creatorSbCode = ct.getAsString("tbRenleNixGroupSpotTableGSCreatorSBCode");
                Long creationDate = ct.getAsLong("tbRenleNixGroupSpotTableGSCreationDate");
                // The picture hash key has the tbSpotBros prefix, unlike the other keys read here.
                String profilePicMd5 = ct.getAsString("tbSpotBrosGroupSpotTableGSProfilePicMD5");
                String gsMode = ct.getAsString("tbRenleNixGroupSpotTableGSMode");
                String gsScope = ct.getAsString("tbRenleNixGroupSpotTableGSScope");
                String gsBanSBCodeList = ct.getAsString("tbRenleNixGroupSpotTableGSBanSBCodeList");
                String gsAdminSBCodeList = ct.getAsString("tbRenleNixGroupSpotTableGSAdminSBCodeList");
                String gsAccess = ct.getAsString("tbRenleNixGroupSpotTableGSAccess");
                String gsSearchName = ct.getAsString("tbRenleNixGroupSpotTableGSSearchableNormalizedName");
                String gsSearchDesc = ct.getAsString("tbRenleNixGroupSpotTableGSSearchableNormalizedDescription");
                String gsHash = ct.getAsString("tbRenleNixGroupSpotTableGSHash");
                Logger2.debug("ContentValues: " + sbCode + ", " + name + ", " + type + ", " + isFav + ", " + desc + ", " + creatorSbCode + ", " + creationDate + ", " + profilePicMd5 + ", " + gsMode + ", " + gsScope + ", " + gsBanSBCodeList + ", " + gsAdminSBCodeList + ", " + gsAccess + ", " + gsHash);

                // try insert if fail => update
                StatementBinder.bindString(insertStmt, 1, type);
                StatementBinder.bindString(insertStmt, 2, sbCode);
                StatementBinder.bindString(insertStmt, 3, name);
                StatementBinder.bindLong(insertStmt, 4, isFav);
                StatementBinder.bindString(insertStmt, 5, desc);
                StatementBinder.bindString(insertStmt, 6, creatorSbCode);
                StatementBinder.bindLong(insertStmt, 7, creationDate);
                StatementBinder.bindString(insertStmt, 8, profilePicMd5);
                StatementBinder.bindString(insertStmt, 9, gsMode);
                StatementBinder.bindString(insertStmt, 10, gsScope);
                StatementBinder.bindString(insertStmt, 11, gsBanSBCodeList);
                StatementBinder.bindString(insertStmt, 12, gsAdminSBCodeList);
                StatementBinder.bindString(insertStmt, 13, gsAccess);
                StatementBinder.bindString(insertStmt, 14, gsSearchName);
                StatementBinder.bindString(insertStmt, 15, gsSearchDesc);
                StatementBinder.bindString(insertStmt, 16, gsHash);

                try {
                    id = insertStmt.executeInsert();
                } catch (Exception i) {
                    Logger2.warn("Failed to insert group/Spot : msg: " + i.getLocalizedMessage() + ", msg2: " + i.getMessage());
                    Logger2.warn("Failed sbcode : " + sbCode + ", name: " + name);
                    // A thrown insert is treated the same as -1, so both cases reach the update.
                    id = -1;
                }
                if (id != -1) {
                    Logger2.debug("inserted for sbcode " + sbCode);
                    numSuccesfullInsertions++;
                } else {
                    // update
                    StatementBinder.bindString(updateStmt, 1, name);
                    StatementBinder.bindString(updateStmt, 2, desc);
                    StatementBinder.bindString(updateStmt, 3, creatorSbCode);
                    StatementBinder.bindString(updateStmt, 4, profilePicMd5);
                    StatementBinder.bindString(updateStmt, 5, gsMode);
                    StatementBinder.bindString(updateStmt, 6, gsScope);
                    StatementBinder.bindString(updateStmt, 7, gsBanSBCodeList);
                    StatementBinder.bindString(updateStmt, 8, gsAdminSBCodeList);
                    StatementBinder.bindString(updateStmt, 9, gsAccess);
                    StatementBinder.bindString(updateStmt, 10, gsSearchName);
                    StatementBinder.bindString(updateStmt, 11, gsSearchDesc);
                    StatementBinder.bindString(updateStmt, 12, gsHash);
                    // Position 13 is the WHERE value. Each update touches at most one row because
                    // the group SB code is unique.
                    StatementBinder.bindString(updateStmt, 13, sbCode);

                    // Counted whenever execute does not throw, since execute reports no row count.
                    try {
                        updateStmt.execute();
                        Logger2.debug("updated for sbcode " + sbCode);
                        numSuccesfullInsertions++;
                    } catch (Exception i) {
                        Logger2.error("Failed to update group/Spot : msg: " + i.getLocalizedMessage() + ", msg2: " + i.getMessage() + ", 3");
                        Logger2.error("Failed sbcode : " + sbCode + ", name: " + name + ", 3");
                    }
                }
            }
        } finally {
            if (updateStmt != null)
                updateStmt.close();
            if (insertStmt != null)
                insertStmt.close();
            // Marked successful unconditionally, so partial results survive an exception thrown
            // from the loop.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
            // The caller's URI is notified, not a fixed group spot URI, so observers must watch
            // the URI that bulkInsert was given.
            if (numSuccesfullInsertions > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        Logger2.debug("insertions: " + numSuccesfullInsertions);
        return numSuccesfullInsertions;
    }

    /**
     * Returns the static handle set by onCreate. Every read and write in the provider goes through
     * here.
     */
    private SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Takes the chat SB code from path segment 1 and notifies that chat's URI. For example,
     * tbRenleNixConversationMsgsToNotify/ABC1234 gives ABC1234. Every caller passes a URI whose
     * pattern has a second segment.
     */
    private void notifyChatChanged(Uri uri) {
        String chatSBCode = uri.getPathSegments().get(1);
        if (chatSBCode == null) {
            Logger2.error("No chatSBCode found! uri: " + uri.toString() + ", 3");
            return;
        }
        notifyChatSbCodeChanged(chatSBCode);
    }

    /**
     * Appends the code as one path segment to CHAT_SB_CODE_URI. Observers registered on that chat
     * URI, or on an ancestor watching descendants, hear of the change.
     */
    private void notifyChatSbCodeChanged(String chatSBCode) {
        Uri chatUri = Uri.withAppendedPath(RenleNixContract.ChatUris.CHAT_SB_CODE_URI, chatSBCode);
        getContext().getContentResolver().notifyChange(chatUri, null);
    }

    /**
     * Called only from update, after group spot rows changed.
     */
    private void notifyGroupSpotsChanged() {
        getContext().getContentResolver().notifyChange(RenleNixContract.GroupSpotUris.GROUP_SPOTS_URI, null);
    }

    /**
     * Always notifies CONVERSATIONS_URI, then picks more URIs from the conversation type in
     * tbRenleNixConversationsExtraTwo. Type G or C adds the message reports, discover and
     * conversations-and-contacts URIs. Type N adds the pending request URI. Any other type adds
     * nothing. When values are null or lack the key, as from delete, all four extra URIs are
     * notified since no type is given.
     */
    private void notifyConversationsChanged(ContentValues values) {
        Logger2.debug("values: " + values);

        getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.CONVERSATIONS_URI, null);

        // notify the observers for the messageReports & discover
        if (values != null && values.containsKey("tbRenleNixConversationsExtraTwo")) {
            String conversationType = values.getAsString("tbRenleNixConversationsExtraTwo");
            if (conversationType.equals("G") || conversationType.equals("C")) {
                getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.MESSAGE_REPORTS_URI, null);

                // also discover
                getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.DISCOVER_URI, null);

                // also the CONVERSATIONS_AND_CONTACTS_URI
                getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.CONVERSATIONS_AND_CONTACTS_URI, null);
            } else if (conversationType.equals("N")) { // add the uri for any pending request as well
                getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.PENDING_REQUEST_URI, null);
            }
        } else {
            getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.MESSAGE_REPORTS_URI, null);

            // also discover
            getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.DISCOVER_URI, null);

            // also the CONVERSATIONS_AND_CONTACTS_URI
            getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.CONVERSATIONS_AND_CONTACTS_URI, null);

            // also add the pending request uri
            getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.PENDING_REQUEST_URI, null);
        }
    }

    /**
     * Notifies CONTACTS_URI. Group spot inserts and deletes and contact updates all use it.
     */
    private void notifyContactsChanged() {
        getContext().getContentResolver().notifyChange(RenleNixContract.ContactUris.CONTACTS_URI, null);
    }

    /**
     * Runs the whole batch inside one transaction on the shared database. The base class applies
     * each operation through this provider's insert, update or delete. Only if all of them finish
     * without throwing is the transaction marked successful, so a failing operation rolls back the
     * ones before it. Results come back in operation order.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        getDatabase().beginTransaction();
        try {
            final ContentProviderResult[] retResult = super.applyBatch(operations);
            getDatabase().setTransactionSuccessful();
            return retResult;
        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Sends message, group spot and contact batches to the transactional helpers above and logs
     * the time taken. Any other URI falls back to the base implementation, which calls insert once
     * per value, so it throws for codes that insert does not handle.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        long startTime = System.currentTimeMillis();
        int numInserted;
        int match = uriMatcher.match(uri);
        switch (match) {
            case CODE_CONVERSATION_MSGS:
            // The three message codes share one helper. Inside it, only CODE_CONVERSATION_MSGS
            // skips the chat notification.
            case CODE_CONVERSATION_MSGS_TO_NOTIFY:
            case CODE_CONVERSATION_MSGS_AND_CONTACTS:
                Logger2.debug("convMsgs, values: " + values.length + ", uri: " + uri.toString());
                numInserted = insertConversationMessages(uri, values);
                break;
            case CODE_GROUP_SPOT:
                Logger2.debug("groupSpot, values: " + values.length + ", uri: " + uri.toString());
                numInserted = insertGroupSpots(uri, values);
                break;
            case CODE_CONTACTS:
                Logger2.debug("contacts, values: " + values.length);
                numInserted = insertContacts(uri, values);
                break;
            default:
                Logger2.debug("DEFAULT!! values: " + values.length + ", uri: " + uri.toString());
                // Without a helper, values go in one by one, each outside any shared transaction.
                numInserted = super.bulkInsert(uri, values);
                break;
        }
        Logger2.debug((System.currentTimeMillis() - startTime) + " ms");
        return numInserted;
    }

	/**
	 * Deletes rows for the matched code and returns the count. Single-row codes build an id
	 * condition from the URI and combine it with the caller's selection. Table-level codes pass
	 * the selection through. Which observers are told depends on the code, and several codes
	 * notify even when nothing was deleted. Unknown URIs throw.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		
		int count = 0;
        String selection = where;

        switch (uriMatcher.match(uri))
        {
        	case CODE_PROFILE:
        		count = getDatabase().delete("tbRenleNixProfile", selection, selectionArgs);
                // Profile deletes notify the request URI whatever the count.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case CODE_PROFILE_PICS:
            	count = getDatabase().delete("tbRenleNixProfilePics", selection, selectionArgs);
                break;

            case CODE_CONTACT_ID:
                String id = uri.getPathSegments().get(1);
                // The id comes from path segment 1. A caller's selection, when present, is wrapped
                // in parentheses so its OR terms stay inside the AND. For example, id 5 with
                // selection a=1 OR b=2 becomes _id=5 AND (a=1 OR b=2).
                count = getDatabase().delete("tbRenleNixContacts", "_id=" + id 
                		+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
                
            case CODE_CONVERSATION_ID:
                String spotId = uri.getPathSegments().get(1);
                count = getDatabase().delete("tbRenleNixConversations", "_id=" + spotId 
                		+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
                
            case CODE_CONTACTS:
            case CODE_CONTACTS_NO_NOTIFICATION:
            	// Contact delete failures are logged and swallowed, so the caller sees 0 instead
            	// of an exception.
            	try {
					count = getDatabase().delete("tbRenleNixContacts", selection, selectionArgs);
				} catch (Exception e) {
					Logger2.log("Exception while deleting contacts: " + e.getMessage() + ", lMsg: " + e.getLocalizedMessage() + ", 3");
				}
                break;
                
            case CODE_CONVERSATIONS:
                count = getDatabase().delete("tbRenleNixConversations", selection, selectionArgs);
                if (count > 0){
                	// Passing null makes notifyConversationsChanged notify every
                	// conversation-related URI.
                	notifyConversationsChanged(null);
				}
                break;
                
            case CODE_CONVERSATION_MSGS:
                count = getDatabase().delete("tbRenleNixConversationMsgs", selection, selectionArgs);
                break;
            
            case CODE_CONVERSATION_MSGS_TO_NOTIFY:
                count = getDatabase().delete("tbRenleNixConversationMsgs", selection, selectionArgs);
                if (count > 0){
                	// Notifies both the chat named in path segment 1 and the request URI itself.
                	notifyChatChanged(uri);
                	getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            case CODE_ATTACHMENTS:
            	count = getDatabase().delete("tbRenleNixAttachmentsTable", selection, selectionArgs);
                break;
                
            case CODE_ATTACHMENTS_MSGS_REL:
            	count = getDatabase().delete("tbRenleNixAttachmentsMsgsRelTable", selection, selectionArgs);
                break;
                
            case CODE_NOTIFICATION:
            	count = getDatabase().delete("tbRenleNixNotificationTable", selection, selectionArgs);
            	getContext().getContentResolver().notifyChange(UriContracts.NotificationContract.CONTENT_URI, null);
                break;
                
            case CODE_GROUP_SPOT:
            	count = getDatabase().delete("tbRenleNixGroupSpotTable", selection, selectionArgs);
            	// Group spot deletes notify the contacts URI, not a group spot URI.
            	if(count > 0) notifyContactsChanged();
                break;
                
            case CODE_GROUP_SPOT_NO_NOTIFICATION:
            	count = getDatabase().delete("tbRenleNixGroupSpotTable", selection, selectionArgs);
                break;
            	
            case CODE_SETTINGS :
            	count = getDatabase().delete("tbRenleNixSettings", selection, selectionArgs);
                break;
                
            case CODE_D3_TARGETS :
            	count = getDatabase().delete("tbRenleNixD3TargetsTable", selection, selectionArgs);
                break;
                
            case CODE_D3_INSTRUCTIONS :
            	count = getDatabase().delete("tbRenleNixD3InstructionsTable", selection, selectionArgs);
                break;
                
            case CODE_D3_MESSAGES :
            	count = getDatabase().delete("tbRenleNixD3MessagesTable", selection, selectionArgs);
                break;
                
            case CODE_NEWSFEED_ITEMS :
            	count = getDatabase().delete("tbRenleNixNewsfeedItemsTable", selection, selectionArgs);
            	getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case CODE_NEWSFEED_ITEMS_NO_NOTIFICATION :
            	count = getDatabase().delete("tbRenleNixNewsfeedItemsTable", selection, selectionArgs);
                break;
                
            case CODE_WATCHED_MESSAGES :
            	count = getDatabase().delete("tbWatchedMessagesTable", selection, selectionArgs);
                break;
                
            case CODE_MAIL_PENDING_COMMENTS :
            	count = getDatabase().delete("tbSBMailPendingComments", selection, selectionArgs);
                break;
                
            case CODE_MAIL_PENDING_COMMENTS_FOR_ID : {
            	String pendingMail = uri.getPathSegments().get(1);
            	// The message id from path segment 1 is put inside single quotes and appended
            	// after the caller's selection with AND. With no selection it is used alone; for
            	// example, M1 deletes rows where tbSBMailPendingCommentsMessageId = 'M1'.
            	String idSelection = "tbSBMailPendingCommentsMessageId = '" + pendingMail + "'";
            	String fullSelection = (!(TextUtils.isEmpty(selection))) ? (selection + " AND " + idSelection) : idSelection;
                count = getDatabase().delete("tbSBMailPendingComments", fullSelection, selectionArgs);
                break;
            }
                
            case CODE_MAIL_PENDING_COMMENT_BY_ID :{
            	
            	String rowId = uri.getPathSegments().get(2);
            	// The row id comes from path segment 2. Segment 1, the message id, is not used for
            	// this code.
            	String idSelection = "_id = " + rowId;
            	String fullSelection = (!(TextUtils.isEmpty(selection))) ? (selection + " AND " + idSelection) : idSelection;
                count = getDatabase().delete("tbSBMailPendingComments", fullSelection, selectionArgs);
                getContext().getContentResolver().notifyChange(UriContracts.PendingCommentsContract.CONTENT_URI, null);
                break;
            }
                
            case CODE_MESSAGE_REPORTS:
            	count = getDatabase().delete("tbMessageReports", selection, selectionArgs);
                break;
            	
            case CODE_EMOJI_USAGE :
            	count = getDatabase().delete("tbEmojiUsage", selection, selectionArgs);
            	getContext().getContentResolver().notifyChange(UriContracts.EmojiUsageContract.CONTENT_URI, null);
            	break;
                
            case CODE_EMOJI_USAGE_ID : {
            	String emojiID = uri.getPathSegments().get(1);
                String idSelection = "_id = " + emojiID;
                String fullSelection = !TextUtils.isEmpty(selection) ? (selection + " AND " + idSelection) : idSelection;
                count = getDatabase().delete("tbEmojiUsage", fullSelection, selectionArgs);
                getContext().getContentResolver().notifyChange(UriContracts.EmojiUsageContract.CONTENT_URI, null);
                break;
            }
            
            case CODE_DISCOVER:
            	// Discover and cloud deletes ignore the selection and empty the whole table.
            	count = getDatabase().delete("DiscoverTable", null, null);
                break;
                
            case CODE_CLOUD:
            	count = getDatabase().delete("CloudTable", null, null);
                break;
                
            case CODE_PENDING_REQUEST_ID:
            	// Observers are told only when a row was actually removed.
            	count = getDatabase().delete("PendingRequest",
                        "_id = " + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            	if(count > 0){
                	getContext().getContentResolver().notifyChange(uri, null);
            	}
                break;


            case CODE_PENDING_REQUEST:
            	count = getDatabase().delete("PendingRequest", selection, selectionArgs);
            	if(count > 0) getContext().getContentResolver().notifyChange(uri, null);
                break;

        default:
            throw new IllegalArgumentException(
                    "Unknown URI " + uri);
        }
		return count;
	}

	 /**
	  * Maps a URI code to a MIME type: dir for table-level codes, item for single-row codes, and
	  * the search suggestion type for both search codes. Codes without a case here throw
	  * IllegalArgumentException, including discover, cloud, message reports, emoji increase and
	  * the transaction URIs.
	  */
	 @Override
	    public String getType(Uri uri)
	    {
	        switch (uriMatcher.match(uri)){
	        	case CODE_PROFILE:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixProfile";
	        		
	        	case CODE_PROFILE_PICS:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixProfilePics";
	        		
	        	case CODE_PROFILE_PIC_ID:
	        		return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixProfilePics";
	        		
	        	case CODE_CONTACTS:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixContacts";
	        		
	        	case CODE_CONTACT_ID:
	        		return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixContacts";
	        		
	        	case CODE_CONTACTS_NO_NOTIFICATION:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixContacts";
	        		
	        	case CODE_CONVERSATIONS:
	        		return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixConversations";
	        		
	        	case CODE_CONVERSATION_ID:
	        		return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixConversations";
	            
	            case CODE_CONVERSATION_MSGS:
	                return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixConversationMsgs";
	            
	            case CODE_CONVERSATION_MSGS_TO_NOTIFY:
	                return "vnd.android.cursor.item/vnd.renlenix.tbRenleNixConversationMsgs";
	                
	            case CODE_ATTACHMENTS:
	                return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixAttachmentsTable";
	                
	            case CODE_NOTIFICATION:
	                return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixNotificationTable";
	                
	            case CODE_NOTIFICATION_NEW_FRIEND_REQ:
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixNotificationTable";
	            	
	            case CODE_GROUP_SPOT :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixGroupSpotTable";
	            	
	            case CODE_GROUP_SPOT_NO_NOTIFICATION :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixGroupSpotTable";
	            	
	            case CODE_SETTINGS :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixSettings";
	
	            case CODE_D3_TARGETS :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixD3TargetsTable";
	            
	            case CODE_D3_INSTRUCTIONS :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixD3InstructionsTable";
	            
	            case CODE_D3_MESSAGES :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixD3MessagesTable";
	
	            case CODE_NEWSFEED_ITEMS :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbRenleNixNewsfeedItemsTable";
	            	
	            case CODE_WATCHED_MESSAGES :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbWatchedMessagesTable";
	            	
	            case CODE_MAIL_PENDING_COMMENTS_FOR_ID :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbSBMailPendingComments";
	            	
	            case CODE_MAIL_PENDING_COMMENT_BY_ID :
	            	return "vnd.android.cursor.item/vnd.renlenix.tbSBMailPendingComments";
	            	
	            case CODE_EMOJI_USAGE :
	            	return "vnd.android.cursor.dir/vnd.renlenix.tbEmojiUsage";
	            	
	            case CODE_EMOJI_USAGE_ID :
	            	return "vnd.android.cursor.item/vnd.renlenix.tbEmojiUsage";

                case CODE_SEARCH_SUGGEST:
	            case CODE_SEARCH_SUGGEST_CHAT_MSG:
                    return SearchManager.SUGGEST_MIME_TYPE;
	            	
	            case CODE_PENDING_REQUEST:
	            	return "vnd.android.cursor.dir/vnd.renlenix.PendingRequest";
	            	
                case CODE_PENDING_REQUEST_ID:
                    return "vnd.android.cursor.item/vnd.renlenix.PendingRequest";
	            default:
	                throw new IllegalArgumentException(
	                        "Unknown URI " + uri);
	        }
	    }

	/**
	 * Loads SQLCipher, works out which password opens the database file, and opens the file into
	 * the shared database field. There are four outcomes. With no file yet, a fresh password is
	 * made and the helper creates the schema. An encrypted file that no stored password opens is
	 * deleted and recreated, and the profile status is then set to 9. An unencrypted file is
	 * migrated only when DEBUG and VERBOSE_LOGGING are both true. An encrypted file that the
	 * stored password opens is used as it is. Always returns true.
	 */
	@Override
	public boolean onCreate() {
		// Logs the literal version, which has to be kept in step with DATABASE_VERSION by hand.
		Logger2.debug("DataBase Version: 119");

		// The native libraries must be loaded before the helper or any open attempt touches the
		// file.
		DatabaseHelper.initializeSQLCipher(getContext());

		// The helper is created before the file checks but opened only at the end, once the
		// password is settled.
		dbHelper = new DatabaseHelper(getContext());

		// With DEBUG false this is always empty. storedPasswordIsValid below is then false, and
		// the outcome rests on whether the file exists and opens without a password.
		String password = DatabaseHelper.getStoredPassword(getContext());
		boolean databaseFileExists = DatabaseHelper.databaseExists(getContext());
		boolean storedPasswordIsValid = !TextUtils.isEmpty(password) && DatabaseHelper.canOpenWithPassword(getContext(), password);
		boolean unencryptedDatabaseCanBeOpened = !storedPasswordIsValid && DatabaseHelper.canOpenWithoutPassword(getContext());
		// Two traced cases. An existing file that opens without a password gives unencrypted true,
		// encrypted false, recovery false and accessible true. An existing file that opens neither
		// way gives encrypted true and recovery true.
		boolean databaseFileIsEncrypted = databaseFileExists && !unencryptedDatabaseCanBeOpened;
		boolean databaseRecoveryIsNeeded = databaseFileIsEncrypted && !storedPasswordIsValid;
		boolean isDatabaseAccessible = unencryptedDatabaseCanBeOpened || storedPasswordIsValid;

		Logger2.debug("DataBase encryption - databaseEncryption: " + DEBUG + ", databaseEncryptionMigration: " + VERBOSE_LOGGING);
		Logger2.debug("DataBase encryption - password: " + (TextUtils.isEmpty(password) ? "empty" : "set"));
		Logger2.debug("DataBase encryption - db file: " + databaseFileExists);
		Logger2.debug("DataBase encryption - encrypted: " + databaseFileIsEncrypted);
		Logger2.debug("DataBase encryption - accessible: " + isDatabaseAccessible);

		// Remembered so the recovered status can be written after the new database is open, when
		// its tables exist.
		boolean wasDatabaseRecovered = false;
		if (!databaseFileExists) {
			password = DatabaseHelper.getOrCreatePassword(getContext(), true);
		} else if (databaseRecoveryIsNeeded) {
			wasDatabaseRecovered = true;
			Logger2.debug("DataBase encryption - data base is encrypted but there is no valid password available!");
			// The file is deleted, FileUtils.deleteFiles runs, and a new password is made. The
			// next getWritableDatabase then finds no file and builds the schema through
			// DatabaseHelper.onCreate.
			DatabaseHelper.deleteDatabaseFile(getContext());
			FileUtils.deleteFiles(getContext());
			password = DatabaseHelper.getOrCreatePassword(getContext(), true);
		} else if (unencryptedDatabaseCanBeOpened) {
			if (DEBUG && VERBOSE_LOGGING) {
				password = DatabaseHelper.getOrCreatePassword(getContext(), true);
				SQLiteDatabase cleartextDatabase = dbHelper.getWritableDatabase(""); // empty password for unencrypted DB access
				try {
					long migrationStartTime = System.currentTimeMillis();
					// -1 tells encryptDatabase to copy the cleartext database's version, so the
					// helper sees the same version afterwards.
					SQLiteDatabase encryptedDatabase = DatabaseHelper.encryptDatabase(getContext(), cleartextDatabase, "renlenix.db", password, -1);
					long migrationEndTime = System.currentTimeMillis();
					Logger2.debug("DataBase encryption - migration to encrypted db took " + (migrationEndTime - migrationStartTime) + " ms");
					// The encrypted copy has already replaced the file, so this handle is closed
					// and getWritableDatabase below reopens the file with the new password. An
					// IOException is only printed, and opening then goes ahead with that password.
					encryptedDatabase.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Without migration, the unencrypted file is opened with the same value that
				// canOpenWithoutPassword used.
				password = "";
			}
		} else {
			Logger2.debug("DataBase encryption - encrypted & ok");
		}

		// Opening through the helper runs its onCreate or onUpgrade as needed, then onOpen, before
		// the handle is stored. This is the only assignment of the shared field in the class.
		database = dbHelper.getWritableDatabase(password);

		if (wasDatabaseRecovered) {
			// Writes status 9 into every profile row, or inserts a profile row with it when none
			// exists.
			if (DatabaseHelper.setProfileStatusToNine(database)) {
				Logger2.debug("DataBase encryption - setDatabaseRecoveredStatus DONE");
			} else {
				Logger2.debug("DataBase encryption - setDatabaseRecoveredStatus FAILED");
			}
		}

		return true;
	}

	/**
	 * Inserts one row for the matched code. On success it returns a content URI with the new row
	 * id appended; it returns null when the insert gives an id of 0 or less. A null values
	 * argument becomes empty ContentValues. Notification depends on the code: some codes notify
	 * the request URI, conversations go through notifyConversationsChanged, group spots notify
	 * contacts, and several codes notify nothing. Codes without a case throw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		Uri uriAppendedId;

		ContentValues contentValues = values == null ? new ContentValues() : values;

		switch (uriMatcher.match(uri)) {
			case CODE_CONTACTS:
				id = getDatabase().insert("tbRenleNixContacts", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ContactUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CONTACTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_CONVERSATIONS:
				id = getDatabase().insert("tbRenleNixConversations", null, contentValues);
				if (id > 0) {
					// Passing the inserted values lets notifyConversationsChanged choose its extra
					// URIs from the conversation type.
					notifyConversationsChanged(contentValues);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ConversationUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CONVERSATIONS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_ATTACHMENTS_MSGS_REL:
				if (getDatabase().insert("tbRenleNixAttachmentsMsgsRelTable", null, contentValues) > 0) {
					// The relation table's insert returns the table URI without a row id.
					return RenleNixContract.MessageAttachmentUris.CONTENT_URI;
				} else {
					Logger2.error("[ATTACHMENTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_EMOJI_USAGE:
				id = getDatabase().insert("tbEmojiUsage", null, contentValues);
				if (id > 0) {
					// The new id is appended to the request URI. For example, .../tbEmojiUsage
					// with id 12 gives .../tbEmojiUsage/12, which matches CODE_EMOJI_USAGE_ID for
					// later updates and deletes.
					uriAppendedId = ContentUris.withAppendedId(uri, id);
					Uri notifyUri = uriAppendedId;
					getContext().getContentResolver().notifyChange(notifyUri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[EMOJI_USAGE_EMOJIS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_PENDING_REQUEST:
				id = getDatabase().insert("PendingRequest", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.PendingRequestUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					return null;
				}
			case CODE_CONVERSATION_MSGS:
				Logger2.debug("CONVERSATION_MSGS_NO_NOTIFICATION, db: " + getDatabase());
				id = getDatabase().insert("tbRenleNixConversationMsgs", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ChatUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.warn("[CONVERSATION_MSGS_NO_NOTIFICATION] Failed to insert row into " + uri);
					return null;
				}
			case CODE_CONVERSATION_MSGS_TO_NOTIFY:
				Logger2.debug("CONVERSATION_MSG_WITH_NOTIFICATION, db: " + getDatabase());
				id = getDatabase().insert("tbRenleNixConversationMsgs", null, contentValues);
				if (id > 0) {
					// The chat named by path segment 1 is notified only after a successful insert.
					notifyChatChanged(uri);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ChatUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.warn("[CONVERSATION_MSG_WITH_NOTIFICATION] Failed to insert row into " + uri);
					return null;
				}
			case CODE_PROFILE:
				id = getDatabase().insert("tbRenleNixProfile", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ProfileUris.CONTENT_URI, id);
					getContext().getContentResolver().notifyChange(uri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[USER_REGISTRATION] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_PROFILE_PICS:
				id = getDatabase().insert("tbRenleNixProfilePics", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ProfilePicUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[PROFILE_PIC] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_DISCOVER:
				id = getDatabase().insert("DiscoverTable", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.DiscoverUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[DISCOVER_SEARCH] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_CLOUD:
				id = getDatabase().insert("CloudTable", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.CloudUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CLOUD_ID] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_ATTACHMENTS:
				id = getDatabase().insert("tbRenleNixAttachmentsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.AttachmentUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[ATTACHMENTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_GROUP_SPOT:
				id = getDatabase().insert("tbRenleNixGroupSpotTable", null, contentValues);
				if (id > 0) {
					// Group spot inserts notify the contacts URI, matching what delete does for
					// this code.
					notifyContactsChanged();
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.GroupSpotUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[GROUPSPOT] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_NOTIFICATION:
				id = getDatabase().insert("tbRenleNixNotificationTable", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.NotificationContract.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[NOTIFICATIONS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_SETTINGS:
				id = getDatabase().insert("tbRenleNixSettings", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.SettingsUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[SETTINGS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_D3_TARGETS:
				id = getDatabase().insert("tbRenleNixD3TargetsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.D3TargetUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[D3TARGETS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_D3_INSTRUCTIONS:
				id = getDatabase().insert("tbRenleNixD3InstructionsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.D3InstructionUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[D3INSTRUCTIONS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_D3_MESSAGES:
				id = getDatabase().insert("tbRenleNixD3MessagesTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.D3MessageUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[D3MESSAGES] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_NEWSFEED_ITEMS:
				id = getDatabase().insert("tbRenleNixNewsfeedItemsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.NewsfeedUris.CONTENT_URI, id);
					Uri notifyUri = uri;
					getContext().getContentResolver().notifyChange(notifyUri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[NEWSFEED_ITEMS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_WATCHED_MESSAGES:
				id = getDatabase().insert("tbWatchedMessagesTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.WatchedMessageUris.CONTENT_URI, id);
					Uri notifyUri = uri;
					getContext().getContentResolver().notifyChange(notifyUri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[WATCHED_MESSAGES] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_MAIL_PENDING_COMMENTS_FOR_ID:
				id = getDatabase().insert("tbSBMailPendingComments", null, contentValues);
				if (id > 0) {
					// Appending the id to a tbSBMailPendingComments/<message id> URI gives a
					// three-segment URI such as .../tbSBMailPendingComments/M1/7, which matches
					// CODE_MAIL_PENDING_COMMENT_BY_ID.
					uriAppendedId = ContentUris.withAppendedId(uri, id);
					Uri notifyUri = uriAppendedId;
					getContext().getContentResolver().notifyChange(notifyUri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[SBMAIL_PENDING_COMMENTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_CONTACTS_NO_NOTIFICATION:
				id = getDatabase().insert("tbRenleNixContacts", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ContactUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CONTACTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_GROUP_SPOT_NO_NOTIFICATION:
				id = getDatabase().insert("tbRenleNixGroupSpotTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.GroupSpotUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[GROUPSPOT] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case CODE_MESSAGE_REPORTS:
				id = getDatabase().insert("tbMessageReports", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(uri, id);
					return uriAppendedId;
				} else {
					Logger2.error("[MESSAGE_REPORTS_ID] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

    /**
     * Builds a query for the matched code with SQLiteQueryBuilder. Most codes set a table or join
     * and perhaps an escaped id condition. A few codes return a cursor built directly. The
     * transaction codes act on the shared database and return null. Builder queries use the
     * caller's projection, selection and order, get a default order for some codes when none is
     * given, and register the cursor for change notifications on the request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean isNeedDistinct = false;
        switch (uriMatcher.match(uri)) {
            case CODE_CONTACTS:
                qb.setTables("tbRenleNixContacts");
                break;
            case CODE_CONTACT_ID:
                qb.setTables("tbRenleNixContacts");
                // sqlEscapeString quotes the segment, so id 5 becomes _id='5'. SQLite applies the
                // integer key's affinity to the quoted literal, so it still matches row 5.
                qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case CODE_CONVERSATIONS:
                qb.setTables("tbRenleNixConversations");
                break;
            case CODE_CONVERSATION_ID:
                qb.setTables("tbRenleNixConversations");
                qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case CODE_CONVERSATION_MSGS:
                qb.setTables("tbRenleNixConversationMsgs");
                break;
            case CODE_CONVERSATION_MSGS_AND_CONTACTS:
                // The LEFT JOIN keeps messages whose sender has no contact row; their contact
                // columns come back null.
                qb.setTables("tbRenleNixConversationMsgs LEFT JOIN tbRenleNixContacts ON tbRenleNixConversationMsgsSBCode = tbRenleNixContactsSBCode");
                break;
            case CODE_CONVERSATION_MSGS_AND_NOT_DELIVERED:
                // Returns the chat code of every message with status 1 straight from the database.
                // There is one row per message, not per chat, the caller's arguments are ignored,
                // and no notification URI is set.
                return getDatabase().query(false, "tbRenleNixConversationMsgs",
                        new String[]{"tbRenleNixConversationMsgsChatSBCode"},
                        "tbRenleNixConversationMsgsStatus = 1", null, null, null, null, null);
            case CODE_CONVERSATION_MSGS_SB_CODES:
                qb.setTables("tbRenleNixConversationMsgs");
                // The grouping is applied after the switch: it returns one row per
                // tbRenleNixConversationMsgsSBCode value.
                isNeedDistinct = true;
                break;
            case CODE_PROFILE:
                qb.setTables("tbRenleNixProfile");
                break;
            case CODE_PROFILE_PICS:
                qb.setTables("tbRenleNixProfilePics");
                break;
            case CODE_PROFILE_PIC_ID:
                qb.setTables("tbRenleNixProfilePics");
                qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case CODE_UNASSIGNED_13:
                qb.setTables("tbRenleNixContacts");
                qb.appendWhere("tbSpotBrosContactsProfilePicStatus=2");
                break;
            case CODE_ATTACHMENTS:
                // Two tables separated by a comma with no join condition form a cross join. Any
                // link between the rows has to come from the caller's selection.
                qb.setTables("tbRenleNixAttachmentsTable, tbRenleNixAttachmentsMsgsRelTable");
                break;
            case CODE_GROUP_SPOT:
                qb.setTables("tbRenleNixGroupSpotTable");
                break;
            case CODE_NOTIFICATION:
            case CODE_NOTIFICATION_NEW_FRIEND_REQ:
                qb.setTables("tbRenleNixNotificationTable");
                break;
            case CODE_ATTACHMENTS_MSGS_REL:
                qb.setTables("tbRenleNixAttachmentsMsgsRelTable");
                break;
            case CODE_SETTINGS:
                qb.setTables("tbRenleNixSettings");
                break;
            case CODE_D3_TARGETS:
                qb.setTables("tbRenleNixD3TargetsTable");
                qb.setProjectionMap(d3TargetsProjectionMap);
                break;
            case CODE_D3_INSTRUCTIONS:
                qb.setTables("tbRenleNixD3InstructionsTable");
                qb.setProjectionMap(d3InstructionsProjectionMap);
                break;
            case CODE_D3_MESSAGES:
                qb.setTables("tbRenleNixD3MessagesTable");
                qb.setProjectionMap(d3MessagesProjectionMap);
                break;
            case CODE_NEWSFEED_ITEMS:
                qb.setTables("tbRenleNixNewsfeedItemsTable");
                qb.setProjectionMap(newsfeedItemsProjectionMap);
                break;
            case CODE_WATCHED_MESSAGES:
                qb.setTables("tbWatchedMessagesTable");
                qb.setProjectionMap(watchedMessagesProjectionMap);
                break;
            case CODE_MAIL_PENDING_COMMENTS_FOR_ID:
                qb.setTables("tbSBMailPendingComments");
                qb.appendWhere("tbSBMailPendingCommentsMessageId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case CODE_MAIL_PENDING_COMMENT_BY_ID:
                qb.setTables("tbSBMailPendingComments");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case CODE_MAIL_PENDING_COMMENTS:
                qb.setTables("tbSBMailPendingComments");
                break;
            case CODE_CONVERSATIONS_AND_NEWSFEED_UNREAD:
                qb.setTables("tbRenleNixConversations");
                break;
            case CODE_EMOJI_USAGE:
            case CODE_EMOJI_USAGE_ID:
                qb.setTables("tbEmojiUsage");
                // Both codes read the same table. Only the id form adds a row condition from path
                // segment 1.
                if (uriMatcher.match(uri) == CODE_EMOJI_USAGE_ID) {
                    qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                }
                break;
            case CODE_CONTACTS_NO_NOTIFICATION:
                qb.setTables("tbRenleNixContacts");
                break;
            case CODE_GROUP_SPOT_NO_NOTIFICATION:
                qb.setTables("tbRenleNixGroupSpotTable");
                break;
            case CODE_MESSAGE_REPORTS:
                qb.setTables("tbMessageReports");
                break;
            case CODE_SEARCH_SUGGEST:
                Logger2.debug("Search suggestions requested.");
                // toLowerCase uses the default locale. SearchTextUtils.normalize then shapes the
                // term to be compared against the stored normalized name and about columns.
                String searchTerm = uri.getLastPathSegment().toLowerCase();
                searchTerm = SearchTextUtils.normalize(searchTerm);
                // The capacity of 1 only sizes the first buffer; the cursor grows as rows are
                // added.
                MatrixCursor matrixCursor = new MatrixCursor(DatabaseColumns.SuggestionColumns.COLUMNS, 1);
                // Only contacts with tbRenleNixContactsContactType=1 are offered as suggestions.
                Cursor contactCursor = getDatabase().query(false, "tbRenleNixContacts", DatabaseColumns.ContactColumns.PROJECTION,
                        "(tbRenleNixContactsSearchableNormalizedName LIKE ?  OR tbRenleNixContactsSearchableNormalizedAbout LIKE ? ) AND tbRenleNixContactsContactType=1",
                        new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%"}, null, null, null, null);
                // Each suggestion row is built from fixed positions of ContactColumns.PROJECTION:
                // positions 1 and 2 joined with a space, then 3, 10, 4 and 6. Reordering that
                // projection changes what the suggestion columns show.
                if (contactCursor.moveToFirst()) {
                    do {
                        matrixCursor.addRow(new String[]{contactCursor.getString(1) + " " + contactCursor.getString(2), contactCursor.getString(3), contactCursor.getString(10), contactCursor.getString(4), contactCursor.getString(6)});
                    } while (contactCursor.moveToNext());
                }
                contactCursor.close();
                // Group spots are matched on name or description with no type filter, and their
                // rows are added after all contact rows.
                Cursor groupsCursor = getDatabase().query(false, "tbRenleNixGroupSpotTable", DatabaseColumns.GroupSpotColumns.PROJECTION,
                        "tbRenleNixGroupSpotTableGSSearchableNormalizedName  LIKE ? OR tbRenleNixGroupSpotTableGSSearchableNormalizedDescription  LIKE ?",
                        new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%"}, null, null, null, null);
                if (groupsCursor.moveToFirst()) {
                    do {
                        // Group rows take positions 3, 1, 4, 5 and 8 of
                        // GroupSpotColumns.PROJECTION for the same five suggestion columns.
                        matrixCursor.addRow(new String[]{groupsCursor.getString(3), groupsCursor.getString(1), groupsCursor.getString(4), groupsCursor.getString(5), groupsCursor.getString(8)});
                    } while (groupsCursor.moveToNext());
                }
                groupsCursor.close();
                // The MatrixCursor has no notification URI set, unlike builder queries.
                return matrixCursor;
            case CODE_DISCOVER:
                qb.setTables("DiscoverTable");
                break;
            case CODE_CLOUD:
                qb.setTables("CloudTable");
                break;
            case CODE_CONVERSATIONS_AND_CONTACTS:
            case CODE_CONVERSATIONS_AND_GROUP_SPOT:
                qb.setTables("tbRenleNixConversations");
                break;
            case CODE_PENDING_REQUEST:
                qb.setTables("PendingRequest");
                break;
            case CODE_PENDING_REQUEST_ID:
                // Calling appendWhere before setTables is fine, because the builder combines them
                // only when query runs.
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                qb.setTables("PendingRequest");
                break;
            case CODE_SEARCH_SUGGEST_CHAT_MSG:
                // The last path segment holds the 7-character chat code followed by the text to search.
                String source = uri.getLastPathSegment().toLowerCase();
                Logger2.debug("Chat search results: " + source);
                // The segment must be at least 7 characters or substring throws. For example,
                // abc1234hello gives chat code abc1234 and search text hello. Exactly 7 characters
                // give empty search text, which matches every message of the chat.
                String chatCode = source.substring(0, 7);
                String valueToSearch = source.substring(7);
                Logger2.debug("Chat search results requested for chat sbcode " + chatCode + " and text " + valueToSearch);
                MatrixCursor matrixCursor1 = new MatrixCursor(DatabaseColumns.ChatSearchColumns.COLUMNS, 1);
                // The chat code goes into LIKE without wildcards, so it works as an equality test
                // that ignores ASCII case. The message text is wrapped in % for a substring match,
                // and results are ordered by created date ascending.
                String[] selectionArgs1 = new String[]{chatCode, "%" + valueToSearch + "%"};
                Cursor chatCursor = getDatabase().query(false, "tbRenleNixConversationMsgs LEFT JOIN tbRenleNixContacts ON tbRenleNixConversationMsgsSBCode = tbRenleNixContactsSBCode", DatabaseColumns.ChatMessageColumns.PROJECTION,
                        "tbRenleNixConversationMsgsChatSBCode LIKE ? AND tbRenleNixConversationMsgsMessage LIKE ? ",
                        selectionArgs1, null, null, "tbRenleNixConversationMsgsCreatedDate", null);
                if (chatCursor.moveToFirst()) {
                    do {
                        // Copies chosen positions of ChatMessageColumns.PROJECTION into
                        // ChatSearchColumns order. Several positions are skipped and 25 sits
                        // between 16 and 17, so both column lists must stay aligned with these
                        // indexes.
                        matrixCursor1.addRow(new Object[]{Long.valueOf(chatCursor.getLong(0)),
                                chatCursor.getString(1),
                                chatCursor.getString(2),
                                chatCursor.getString(3),
                                Long.valueOf(chatCursor.getLong(4)),
                                Integer.valueOf(chatCursor.getInt(5)),
                                chatCursor.getString(8),
                                Integer.valueOf(chatCursor.getInt(9)),
                                Integer.valueOf(chatCursor.getInt(11)),
                                Integer.valueOf(chatCursor.getInt(14)),
                                chatCursor.getString(15),
                                chatCursor.getString(16),
                                chatCursor.getString(25),
                                chatCursor.getString(17),
                                chatCursor.getString(18),
                                chatCursor.getString(19),
                                Double.valueOf(chatCursor.getDouble(20)),
                                chatCursor.getString(21),
                                Integer.valueOf(chatCursor.getInt(26)),
                                Integer.valueOf(chatCursor.getInt(27)),
                                chatCursor.getString(29),
                                chatCursor.getString(30)});
                    } while (chatCursor.moveToNext());
                }
                chatCursor.close();
                return matrixCursor1;
            case CODE_CONVERSATIONS_AND_CONTACT_OR_GROUP:
                // Both joins are LEFT OUTER on the conversation SB code. Each conversation appears
                // once with either its contact or its group columns filled, and a code found in
                // neither table still gives a row with both sides null.
                qb.setTables("tbRenleNixConversations LEFT OUTER JOIN tbRenleNixContacts ON (tbRenleNixConversationsSBCode=tbRenleNixContactsSBCode) LEFT OUTER JOIN tbRenleNixGroupSpotTable ON (tbRenleNixConversationsSBCode=tbRenleNixGroupSpotTableGSSBCode)");
                break;
            case CODE_CONVERSATIONS_UNREAD_COUNT:
                qb.setTables("tbRenleNixConversations");
                break;
            // Transaction control through special URIs.
            case CODE_START_TRANSACTION:
                // The transaction stays open on the shared database after this returns, until a
                // stopTransaction query ends it.
                getDatabase().beginTransaction();
                return null;
            case CODE_STOP_TRANSACTION:
                // Whatever ran since startTransaction is marked successful before the transaction
                // ends, so that work is committed.
                getDatabase().setTransactionSuccessful();
                getDatabase().endTransaction();
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // A caller's sort order always wins. Otherwise the defaults below apply.
        if (TextUtils.isEmpty(sortOrder)) {
            int match = uriMatcher.match(uri);
            // These raw numbers are codes: 1 and 2 are the contact codes, 3 and 4 the conversation
            // codes, 30 is CODE_MAIL_PENDING_COMMENTS_FOR_ID, and 35 is CODE_EMOJI_USAGE. For
            // example, an emoji usage query with no order lists the most used first, while one
            // emoji fetched by id (code 36) gets no ORDER BY.
            if (match == 1 || match == 2) {
                orderBy = "tbRenleNixContactsSearchableNormalizedName COLLATE NOCASE ASC";
            } else if (match == 3 || match == 4) {
                orderBy = "tbRenleNixConversationsLastMsgDate ASC";
            } else if (match == 30) {
                orderBy = "_id";
            } else {
                orderBy = match == 35 ? "TimesUsed DESC" : null;
            }
        } else {
            orderBy = sortOrder;
        }
        // Grouping is turned on only for CODE_CONVERSATION_MSGS_SB_CODES.
        String groupBy = isNeedDistinct ? "tbRenleNixConversationMsgsSBCode" : null;
        // The builder ANDs any appended id condition with the caller's selection and passes the
        // arguments, grouping and order through.
        Cursor c = qb.query(getDatabase(), projection, selection, selectionArgs, groupBy, null, orderBy);
        // Ties the cursor to the request URI, so a notifyChange on that URI tells its observers to
        // requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Updates rows for the matched code and returns the number changed. Single-row codes AND an
     * escaped id from the path with the caller's selection, and several codes notify observers,
     * some only when rows changed. The emoji increase code runs its own SQL, and the raw message
     * id code updates inside a transaction and then notifies each chat it found. Unknown URIs
     * throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = selection;
        Cursor cursor = null;
        int count;
        switch (uriMatcher.match(uri)) {
            case CODE_CONTACTS: {
                int contactsCount = getDatabase().update("tbRenleNixContacts", values, selection, selectionArgs);
                // Contacts are notified even when no row changed.
                notifyContactsChanged();
                return contactsCount;
            }
            case CODE_CONTACT_ID: {
                String id = uri.getPathSegments().get(1);
                // Single-contact updates notify nobody. The escaped id is ANDed with the caller's
                // selection in parentheses.
                return getDatabase().update("tbRenleNixContacts", values,
                        "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            }
            // Observers are notified only when at least one conversation row changed. Only this
            // bulk path calls notifyConversationsChanged; case 4 does not.
            case CODE_CONVERSATIONS:
                count = getDatabase().update("tbRenleNixConversations", values, selection, selectionArgs);
                if (count > 0) {
                    notifyConversationsChanged(values);
                    getContext().getContentResolver().notifyChange(DatabaseColumns.ChangeUris.CONVERSATIONS, null);
                }
                break;
            case CODE_CONVERSATION_ID: {
                String id = uri.getPathSegments().get(1);
                count = getDatabase().update("tbRenleNixConversations", values,
                        "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(DatabaseColumns.ChangeUris.CONVERSATIONS, null);
                }
                break;
            }
            case CODE_CONVERSATION_MSGS:
                return getDatabase().update("tbRenleNixConversationMsgs", values, selection, selectionArgs);
            case CODE_CONVERSATION_MSGS_TO_NOTIFY:
                count = getDatabase().update("tbRenleNixConversationMsgs", values, selection, selectionArgs);
                if (count > 0) {
                    notifyChatChanged(uri);
                }
                return count;
            case CODE_PROFILE:
                count = getDatabase().update("tbRenleNixProfile", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CODE_PROFILE_PICS:
                return getDatabase().update("tbRenleNixProfilePics", values, selection, selectionArgs);
            case CODE_ATTACHMENTS:
                return getDatabase().update("tbRenleNixAttachmentsTable", values, selection, selectionArgs);
            case CODE_GROUP_SPOT:
                count = getDatabase().update("tbRenleNixGroupSpotTable", values, selection, selectionArgs);
                if (count > 0) {
                    notifyGroupSpotsChanged();
                    // The favorite group spots URI is also notified only when the values carry the
                    // favorite flag.
                    if (values.containsKey("tbRenleNixGroupSpotTableGSIsFavorite")) {
                        getContext().getContentResolver().notifyChange(DatabaseColumns.ChangeUris.FAVORITE_GROUP_SPOTS, null);
                    }
                }
                break;
            case CODE_NOTIFICATION:
            case CODE_NOTIFICATION_NEW_FRIEND_REQ:
                count = getDatabase().update("tbRenleNixNotificationTable", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CODE_ATTACHMENTS_MSGS_REL:
                return getDatabase().update("tbRenleNixAttachmentsMsgsRelTable", values, selection, selectionArgs);
            case CODE_SETTINGS:
                return getDatabase().update("tbRenleNixSettings", values, selection, selectionArgs);
            case CODE_D3_TARGETS:
                return getDatabase().update("tbRenleNixD3TargetsTable", values, selection, selectionArgs);
            case CODE_D3_INSTRUCTIONS:
                return getDatabase().update("tbRenleNixD3InstructionsTable", values, selection, selectionArgs);
            case CODE_D3_MESSAGES:
                return getDatabase().update("tbRenleNixD3MessagesTable", values, selection, selectionArgs);
            case CODE_NEWSFEED_ITEMS:
                count = getDatabase().update("tbRenleNixNewsfeedItemsTable", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CODE_WATCHED_MESSAGES:
                return getDatabase().update("tbWatchedMessagesTable", values, selection, selectionArgs);
            case CODE_MAIL_PENDING_COMMENTS_FOR_ID: {
                String idWhere = "tbSBMailPendingCommentsMessageId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                // The escaped message id goes after the caller's selection with AND. For example,
                // message id M1 and selection tbSBMailPendingCommentsCommentState=1 give
                // tbSBMailPendingCommentsCommentState=1 AND tbSBMailPendingCommentsMessageId =
                // 'M1'.
                String fullWhere = !TextUtils.isEmpty(selection) ? selection + " AND " + idWhere : idWhere;
                count = getDatabase().update("tbSBMailPendingComments", values, fullWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CODE_MAIL_PENDING_COMMENT_BY_ID: {
                String idWhere = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                String fullWhere = !TextUtils.isEmpty(selection) ? selection + " AND " + idWhere : idWhere;
                count = getDatabase().update("tbSBMailPendingComments", values, fullWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case CODE_MAIL_PENDING_COMMENTS:
                count = getDatabase().update("tbSBMailPendingComments", values, selection, selectionArgs);
                // Notifies PendingComments.CONTENT_URI from DatabaseColumns instead of the request
                // URI.
                getContext().getContentResolver().notifyChange(DatabaseColumns.PendingComments.CONTENT_URI, null);
                break;
            case CODE_EMOJI_USAGE:
                count = getDatabase().update("tbEmojiUsage", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(DatabaseColumns.EmojiUsage.CONTENT_URI, null);
                break;
            case CODE_EMOJI_USAGE_ID: {
                String idWhere = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                String fullWhere = !TextUtils.isEmpty(selection) ? selection + " AND " + idWhere : idWhere;
                count = getDatabase().update("tbEmojiUsage", values, fullWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(DatabaseColumns.EmojiUsage.CONTENT_URI, null);
                break;
            }
            case CODE_EMOJI_USAGE_INCREASE: {
                // Increments the usage counter of the emoji given in the URI.
                String emojiCode = uri.getPathSegments().get(2);
                StringBuilder sql = new StringBuilder();
                sql.append("UPDATE ");
                sql.append("tbEmojiUsage");
                sql.append(" SET ");
                sql.append("TimesUsed");
                sql.append(" = ");
                sql.append("TimesUsed");
                sql.append(" + 1 WHERE ");
                sql.append("EmojiCode");
                sql.append(" = ?");
                try {
                    getDatabase().execSQL(sql.toString(), new String[]{emojiCode});
                    getContext().getContentResolver().notifyChange(DatabaseColumns.EmojiUsage.CONTENT_URI, null);
                    Logger2.debug("Executed increase emoji usage sentence: " + sql);
                    // Reports 1 whenever the statement runs without an SQLException, whether or
                    // not a row has that code. A code with no row is not inserted here.
                    return 1;
                } catch (SQLException e) {
                    Logger2.error("Error executing increase emoji usage sentence: " + sql + ", 0");
                    return 0;
                }
            }
            case CODE_CONVERSATION_MSGS_TO_NOTIFY_BY_RAW_MSG_ID: {
                // Updates messages and notifies every chat that holds a message with the given raw id.
                getDatabase().beginTransaction();
                List<String> chatCodes = new ArrayList<>();
                try {
                    String rawMessageId = uri.getPathSegments().get(1);
                    if (rawMessageId != null) {
                        // Passing true makes the lookup DISTINCT, so each chat code appears once
                        // even when the raw id occurs in several of its messages.
                        cursor = getDatabase().query(true, "tbRenleNixConversationMsgs",
                                new String[]{"tbRenleNixConversationMsgsChatSBCode"},
                                "tbRenleNixConversationMsgsRawMessageId=?", new String[]{rawMessageId}, null, null, null, null);
                    } else {
                        Logger2.error("[CONVER_MSGS_WITH_RAW_ID_TO_NOTIFY_CHATS_ID] No rawMessageId found! uri: "
                                + uri.toString() + ", 3");
                    }
                    // The update uses the caller's selection, not the raw id; the raw id only
                    // decides which chats are notified.
                    count = getDatabase().update("tbRenleNixConversationMsgs", values, selection, selectionArgs);
                    while (cursor != null && cursor.moveToNext()) {
                        chatCodes.add(cursor.getString(cursor.getColumnIndex("tbRenleNixConversationMsgsChatSBCode")));
                    }
                    // Marked successful only when nothing above threw. An exception ends the
                    // transaction without commit, skips the notifications, and reaches the caller.
                    getDatabase().setTransactionSuccessful();
                } finally {
                    getDatabase().endTransaction();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Each found chat is notified once through notifyChatSbCodeChanged.
                for (String chatCode : chatCodes) {
                    notifyChatSbCodeChanged(chatCode);
                }
                break;
            }
            case CODE_CONTACTS_NO_NOTIFICATION:
                return getDatabase().update("tbRenleNixContacts", values, selection, selectionArgs);
            case CODE_GROUP_SPOT_NO_NOTIFICATION:
                return getDatabase().update("tbRenleNixGroupSpotTable", values, selection, selectionArgs);
            case CODE_MESSAGE_REPORTS:
                return getDatabase().update("tbMessageReports", values, selection, selectionArgs);
            case CODE_DISCOVER:
                return getDatabase().update("DiscoverTable", values, selection, selectionArgs);
            case CODE_CLOUD:
                return getDatabase().update("CloudTable", values, selection, selectionArgs);
            case CODE_PENDING_REQUEST_ID: {
                // The id is escaped and any caller selection is put in parentheses before the code
                // falls through.
                String id = uri.getPathSegments().get(1);
                where = "_id = " + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }
            // Falls through: a single pending request is updated with the id restriction added.
            case CODE_PENDING_REQUEST:
                // where holds the caller's selection for the table-level code and the combined
                // condition for the id code. Both codes notify the request URI whatever the count.
                count = getDatabase().update("PendingRequest", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }
    /**
     * Opens the SQLCipher database and holds the upgrade steps for its schema. The password
     * helpers and encryptDatabase are static, so they can be used before any helper instance
     * exists.
     */
    // Creates the schema and applies the version-by-version upgrade steps.
    // Opens the encrypted local database file and applies per-step schema changes, each guarded so
    // that a step whose change is already present does not abort the others.
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Preference key under which getOrCreatePassword stores a generated password and
         * getStoredPassword reads it back. Both must use the same key, or a stored password is
         * never found.
         */
        private static final String DB_PASSWORD_KEY = "sticky_last_message_id";
        /**
         * Process-wide flag, so SQLiteDatabase.loadLibs runs only on the first initializeSQLCipher
         * call.
         */
        private static boolean initialized = false;
        /**
         * Holds a key from deriveDatabaseKey so later reads without MultiprocessPreferences reuse
         * it. An empty value means no key has been derived yet.
         */
        private static String cachedKey = "";

        /**
         * Passes the file name and version 119 as literals, with no cursor factory. They must
         * match DATABASE_NAME and DATABASE_VERSION.
         */
        public DatabaseHelper(Context context) {
            super(context, "renlenix.db", null, 119);
            Logger.debug("DataBase encryption - context: " + context + ", file name: renlenix.db");
        }

        /**
         * Version 111 step. Sets the agenda timestamp of every profile row to '0'; a failure is
         * swallowed.
         */
        private void resetAgendaTimestamp(SQLiteDatabase db) {
            try {
                db.execSQL("UPDATE tbRenleNixProfile SET tbRenleNixProfileAgendaTimestamp = '0'");
            } catch (Exception e) {
            }
        }

        /**
         * Version 112 step. The three ALTERs share one try, so if the first throws, for example
         * because the contacts hash column is already there, this step does not add the group spot
         * hash or newsfeed check date columns.
         */
        private void addSyncHashColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactshash TEXT");
                db.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSHash TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileLastNewsfeedCheckDate TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 113 step. An ALTER for an existing column throws, and the error is ignored.
         */
        private void addNotificationIdColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixNotificationTable ADD COLUMN tbRenleNixNotificationTableNotificationId TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 114 step. createTables already gives new files this column.
         */
        private void addPendingRequestUserInfoColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE PendingRequest ADD COLUMN EventUserInfo STRING");
            } catch (Exception e) {
            }
        }

        /**
         * Version 115 step. The column added here has no default, while createTables gives it a ''
         * default.
         */
        private void addNotificationProfilePicColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixNotificationTable ADD COLUMN tbRenleNixNotificationTableProfilePicMd5 TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 116 step. One try covers both ALTERs, so the contacts phone key column is added
         * only if the comment date column did not already exist.
         */
        private void addCommentDateAndPhoneKeyColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbSBMailPendingComments ADD COLUMN tbSBMailPendingCommentsCommentDate INTEGER");
                db.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsPhoneKey TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 117 step. The settings column it adds is part of createTables for new files.
         */
        private void addCommentsNotifsColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixSettings ADD COLUMN tbRenleNixSettingsCommentsNotifsEnabled INTEGER");
            } catch (Exception e) {
            }
        }

        /**
         * Version 118 step, the last in the chain. It adds the column that insertContacts binds at
         * position 19.
         */
        private void addLastPhoneLoginColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsLastPhoneLogin TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 89 step. Drops the discover table with its rows and recreates it empty; errors
         * are logged.
         */
        private void recreateDiscoverTable(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS DiscoverTable");
                Logger.debug("CREATE TABLE DiscoverTable (_id INTEGER PRIMARY KEY,DiscoverTableEventData STRING,DiscoverTableLastUpdateTime INTEGER );");
                db.execSQL("CREATE TABLE DiscoverTable (_id INTEGER PRIMARY KEY,DiscoverTableEventData STRING,DiscoverTableLastUpdateTime INTEGER );");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 90 step. Rebuilds CloudTable and PendingRequest empty, then adds two profile
         * columns. All statements run in one try, so a failure stops the later ones. The
         * PendingRequest built here lacks EventUserInfo, which version 114 adds, and CloudTable
         * lacks the file columns added at 93.
         */
        private void recreateCloudTableAndAddSuggestColumns(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS CloudTable");
                Logger.debug("CREATE TABLE CloudTable (_id INTEGER PRIMARY KEY,CloudTableDataAllItems STRING,CloudTableDataImageItems STRING,CloudTableDataVideoItems STRING,CloudTableDataAudioItems STRING,CloudTableTimeStampAllItems INTEGER, CloudTableTimeStampImageItems INTEGER, CloudTableTimeStampVideoItems INTEGER, CloudTableTimeStampAudioItems INTEGER, CloudTableDirtyAllItems INTEGER, CloudTableDirtyImageItems INTEGER, CloudTableDirtyVideoItems INTEGER, CloudTableDirtyAudioItems INTEGER, CloudTableSbCode STRING );");
                db.execSQL("CREATE TABLE CloudTable (_id INTEGER PRIMARY KEY,CloudTableDataAllItems STRING,CloudTableDataImageItems STRING,CloudTableDataVideoItems STRING,CloudTableDataAudioItems STRING,CloudTableTimeStampAllItems INTEGER, CloudTableTimeStampImageItems INTEGER, CloudTableTimeStampVideoItems INTEGER, CloudTableTimeStampAudioItems INTEGER, CloudTableDirtyAllItems INTEGER, CloudTableDirtyImageItems INTEGER, CloudTableDirtyVideoItems INTEGER, CloudTableDirtyAudioItems INTEGER, CloudTableSbCode STRING );");
                db.execSQL("DROP TABLE IF EXISTS PendingRequest");
                Logger.debug("CREATE TABLE PendingRequest (_id INTEGER PRIMARY KEY,EventType INTEGER NOT NULL,EventIdentifier STRING NOT NULL,EventJSON STRING NOT NULL);");
                db.execSQL("CREATE TABLE PendingRequest (_id INTEGER PRIMARY KEY,EventType INTEGER NOT NULL,EventIdentifier STRING NOT NULL,EventJSON STRING NOT NULL);");
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileSuggestSpotsNextTime INTEGER");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileSuggestSpotsNextTime INTEGER");
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileSuggestedSpots TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileSuggestedSpots TEXT");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 91 step; errors are logged.
         */
        private void addEmailbookUploadedColumn(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailbookUploaded INTEGER");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailbookUploaded INTEGER");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 92 step. DEFAULT 0 gives every existing newsfeed item a Notified value of 0.
         */
        private void addNewsfeedNotifiedColumn(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixNewsfeedItemsTable ADD COLUMN tbRenleNixNewsfeedItemsTableNotified INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE tbRenleNixNewsfeedItemsTable ADD COLUMN tbRenleNixNewsfeedItemsTableNotified INTEGER DEFAULT 0");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 93 step. Each ALTER has its own try, so one column that is already present does
         * not stop the others.
         */
        private void addEmailValidatedAndFileColumns(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailValidated INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailValidated INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                Logger.debug("ALTER TABLE CloudTable ADD COLUMN CloudTableDataFileItems INTEGER  ");
                db.execSQL("ALTER TABLE CloudTable ADD COLUMN CloudTableDataFileItems INTEGER  ");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
            try {
                Logger.debug("ALTER TABLE CloudTable ADD COLUMN CloudTableTimeStampFileItems INTEGER  ");
                db.execSQL("ALTER TABLE CloudTable ADD COLUMN CloudTableTimeStampFileItems INTEGER  ");
            } catch (Exception e3) {
                Logger.error("Exception e: " + e3.getMessage() + ", locMsg: " + e3.getLocalizedMessage() + ", 3");
            }
            try {
                Logger.debug("ALTER TABLE CloudTable ADD COLUMN CloudTableDirtyFileItems INTEGER  ");
                db.execSQL("ALTER TABLE CloudTable ADD COLUMN CloudTableDirtyFileItems INTEGER  ");
            } catch (Exception e4) {
                Logger.error("Exception e: " + e4.getMessage() + ", locMsg: " + e4.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 94 step. Adds back a column that the version 80 rebuild of
         * tbRenleNixConversations leaves out; DEFAULT 0 fills existing rows.
         */
        private void addLastReadDateColumn(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixConversations ADD COLUMN tbRenleNixConversationsLastReadDate INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE tbRenleNixConversations ADD COLUMN tbRenleNixConversationsLastReadDate INTEGER DEFAULT 0");
            } catch (Exception e) {
                Logger.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 95 step. Existing profiles get -1 through the default.
         */
        private void addPromoStatusColumn(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfilePromoStatus INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfilePromoStatus INTEGER DEFAULT -1");
            } catch (Exception e2) {
            }
        }

        /**
         * Version 96 step. If the first ALTER throws, the company id column is not added by this
         * step.
         */
        private void addAgendaTimestampAndCompanyIdColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileAgendaTimestamp TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileCompanyId TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 97 step. Another column missing from the version 80 rebuild; existing rows get
         * 0.
         */
        private void addNotOwnUnreadMsgNumColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixConversations ADD COLUMN tbRenleNixConversationsNotOwnUnreadMsgNum INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        /**
         * Version 98 step. The three ALTERs share one try, so they are added together or stop at
         * the first failure.
         */
        private void addAgendaAclColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileAgendaMode TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileACLMode TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileACLDomains TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Version 99 step. Existing group spots get mode '0'.
         */
        private void addGroupSpotModeColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSMode TEXT DEFAULT '0'");
            } catch (Exception e) {
            }
        }

        /**
         * True when the file exists in the app's database directory. It says nothing about whether
         * the file opens.
         */
        private static boolean databaseExists(Context context) {
            return new File(context.getDatabasePath("renlenix.db").getAbsolutePath()).exists();
        }

        /**
         * Tries to open the file read-write with the given password (flag 0 is OPEN_READWRITE) and
         * closes it at once. Returns true only when openDatabase returned a handle. An
         * SQLiteException, as from a wrong key or a missing file, leaves test null and gives
         * false. Other exception types are not caught.
         */
        public static boolean canOpenWithPassword(Context context, String password) {
            SQLiteDatabase test = null;
            try {
                test = SQLiteDatabase.openDatabase(context.getDatabasePath("renlenix.db").getAbsolutePath(), password, null, 0);
                test.close();
            } catch (SQLiteException ex) {
            }
            return test != null;
        }

        /**
         * onCreate treats success here as meaning the file is not encrypted.
         */
        public static boolean canOpenWithoutPassword(Context context) {
            return canOpenWithPassword(context, "");
        }

        // Deletes group and spot conversations that no longer have a matching group spot row
        private void deleteOrphanedConversations(SQLiteDatabase db) {
            Cursor cursor = null;
            Cursor knows = null;
            ArrayList<String> toDelete = new ArrayList<>();
            try {
                // Only conversations of ExtraTwo type G or S are checked. Position 1 of
                // TABLE_COLUMNS is read as the SB code.
                cursor = db.query(false, "tbRenleNixConversations", DatabaseTables.ConversationsTable.TABLE_COLUMNS, "tbRenleNixConversationsExtraTwo ='G' OR tbRenleNixConversationsExtraTwo ='S'", null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    while (true) {
                        cv.clear();
                        String sbcode = cursor.getString(1);
                        // One lookup per conversation. The code is kept for deletion when the
                        // group spot table has no row with it.
                        knows = db.query(false, "tbRenleNixGroupSpotTable", DatabaseTables.GroupsTable.TABLE_COLUMNS, "tbRenleNixGroupSpotTableGSSBCode =?", new String[]{String.valueOf(sbcode)}, null, null, null, null);
                        boolean hasKnows = knows.moveToFirst();
                        // Closed inside the loop so each lookup releases its cursor before the
                        // next one opens.
                        if (!knows.isClosed()) {
                            knows.close();
                        }
                        if (!hasKnows) {
                            toDelete.add(sbcode);
                        }
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            } finally {
                if (!(cursor == null || cursor.isClosed())) {
                    cursor.close();
                }
                if (!(knows == null || knows.isClosed())) {
                    knows.close();
                }
                // Deletion runs in finally after both cursors are closed, so codes collected
                // before an exception are still removed.
                for (String sbcode : toDelete) {
                    if (db.delete("tbRenleNixConversations", "tbRenleNixConversationsSBCode =?", new String[]{String.valueOf(sbcode)}) > 0) {
                        Logger.debug("deleted conversation with sbcode " + sbcode);
                    } else {
                        Logger.warn("failed to delete conversation with sbcode " + sbcode);
                    }
                }
            }
        }

        /**
         * Deletes only the main database file and reports whether that worked; onCreate ignores
         * the result.
         */
        private static boolean deleteDatabaseFile(Context context) {
            return new File(context.getDatabasePath("renlenix.db").getAbsolutePath()).delete();
        }

        /**
         * Runs CryptoUtils.pbkdf2 over the device id bytes with HmacSHA1 and the arguments shown,
         * then encodes the bytes as text with ByteEncoder. If derivation throws one of the three
         * caught exceptions, k keeps its starting value. Any other Throwable is printed and key
         * stays empty. An empty result is replaced by the fixed literal at the end, so the method
         * never returns an empty string.
         */
        private static String deriveDatabaseKey(Context context) {
            String key = "";
            try {
                String d = DeviceUtils.getDeviceId(context);
                byte[] k = "".getBytes();
                try {
                    k = CryptoUtils.pbkdf2(d.getBytes(), "".getBytes(), 1000, 32, "HmacSHA1");
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
                key = new String(ext.crypto.util.ByteEncoder.encode(k));
                Logger.debug("DataBase encryption - derived");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (TextUtils.isEmpty(key)) {
                Logger.debug("DataBase encryption - derived empty, go hardcoded");
                key = "YOUR_DATABASE_KEY";
            }
            return key;
        }

        /**
         * Writes a fixed test entry through a MultiprocessPreferences editor opened with the given
         * flag, applies it (commit before API 9), releases the preferences, and logs the value
         * read back with the same flag.
         */
        private static void verifySecurePreferences(Context context, boolean addKey) {
            MultiprocessPreferences.PreferencesEditor editor = MultiprocessPreferences.getInstance(context).edit(addKey);
            editor.putString("whatever_key", "some_value");
            if (Build.VERSION.SDK_INT > 8) {
                editor.apply();
            } else {
                editor.commit();
            }
            MultiprocessPreferences.getInstance(context).release(addKey);
            Logger.debug("DataBase encryption - dummy test, readValue: " + MultiprocessPreferences.getInstance(context).getString("whatever_key", "", addKey) + ", with wantsSecureEdition: " + addKey);
        }


		/**
		 * Same as getOrCreatePassword without forcing a new password, so a stored one is reused.
		 */
		public static String getPassword(Context context) {
			return getOrCreatePassword(context, false);
		}

		/**
		 * With DEBUG false this returns an empty string at once. Otherwise it reads the stored
		 * password and makes a new one when none is stored or newPassword is true. With
		 * MultiprocessPreferences it stores a random string under DB_PASSWORD_KEY, using apply on
		 * API 9 and later and commit before. Without it, a key is derived from the device and
		 * cached. onCreate passes true whenever it needs a fresh file, so any previous password is
		 * replaced.
		 */
		public static String getOrCreatePassword(Context context, boolean newPassword) {
			String value = "";
			if (!DEBUG) {
				return value;
			} else {
				value = getStoredPassword(context);
			}
			if (TextUtils.isEmpty(value) || newPassword) {
				if(MultiprocessPreferences.isSupported()){
					value = CryptoUtils.generateRandomString();
					Logger2.debug("DataBase encryption - generated: new random db enc pwd");
					MultiprocessPreferences.Editor prefeditore = MultiprocessPreferences.getInstance(context).edit(true);
					prefeditore.putString(DB_PASSWORD_KEY, value);
					if(Build.VERSION.SDK_INT > 8){
						prefeditore.apply();
					}else{
						prefeditore.commit();
					}					
				}else{
					value = deriveDatabaseKey(context);
					cachedKey = value;
				}
			}
			return value;
		}

		/**
		 * Reads the password the way getOrCreatePassword stores it, without creating one. It comes
		 * from the preferences when supported, empty if none is stored; otherwise it is the cached
		 * derived key, derived and cached on first use.
		 */
		private static String getStoredPassword(Context context) {
            if (!DEBUG) {
                return "";
            }
            if (MultiprocessPreferences.isSupported()) {
                String dbPassword = MultiprocessPreferences.getInstance(context).getString(DB_PASSWORD_KEY, "", true);
                Logger2.debug("DataBase encryption: dbPassword in preferences");
                return dbPassword;
            }
            String key = cachedKey;
            if (TextUtils.isEmpty(key)) {
                key = deriveDatabaseKey(context);
                cachedKey = key;
            }
            Logger2.debug("DataBase encryption: dbPassword in memory");
            return key;
        }

		/**
		 * Must run before any SQLCipher database call. onCreate calls it first.
		 */
		public static void initializeSQLCipher(Context context) {
			Logger2.debug("DataBase encryption - initializeSQLCipher for context " + context);
			if (!initialized) {
				SQLiteDatabase.loadLibs(context);
				initialized = true;
			}
		}

		/**
		 * Copies an open unencrypted database into an encrypted file and swaps that file in. The
		 * plain database attaches a temporary file keyed with the password, sqlcipher_export
		 * copies schema and data into it, and the file is detached. The version is read before the
		 * plain handle closes, since -1 means keep the source version. The original file is
		 * deleted, the temporary one renamed onto its path, and the result reopened with the
		 * password and stamped with the version.
		 */
		private static SQLiteDatabase encryptDatabase(Context context,
				SQLiteDatabase originalUnencryptedDb,
				String databaseName, String password, int forceVersion)
				throws IOException {
			Logger2.debug("DataBase encryption - start");
			final File originalDbFile = context.getDatabasePath(databaseName);
			// Attempt to get database path
			final File tmpDbFile = context.getDatabasePath(".tempEncryptedDb");
			Logger2.debug("DataBase encryption - databaseFile: " + originalDbFile.getAbsolutePath());
			Logger2.debug("DataBase encryption - tmpFile: " + tmpDbFile.getAbsolutePath());
			originalUnencryptedDb.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
					tmpDbFile.getAbsolutePath(), password));
			originalUnencryptedDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			originalUnencryptedDb.rawExecSQL("DETACH DATABASE encrypted;");
			if (forceVersion == -1) {
				forceVersion = originalUnencryptedDb.getVersion();
			}
			// The plain handle is closed before its file is deleted and replaced by the encrypted
			// copy.
			originalUnencryptedDb.close();
			originalDbFile.delete();
			tmpDbFile.renameTo(originalDbFile);
			final SQLiteDatabase encryptedDatabase = SQLiteDatabase.openOrCreateDatabase(originalDbFile, password, null);
			encryptedDatabase.setVersion(forceVersion);
			Logger2.debug("DataBase encryption - Opened new encrypted database");
			return encryptedDatabase;
		}

		/**
		 * Version 79 step. A failure, such as the column already existing, is logged as a warning.
		 */
		private void addAboutMeColumn(SQLiteDatabase db) {
			try {
				String sql = "ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsAboutMe TEXT";

				db.execSQL(sql);
			}catch(Exception ex){
				Logger2.warning("exception: " + ex.getLocalizedMessage() + ", msg: " + ex.getMessage());
			}
		}

		/**
		 * Gives every row of type 'S' or 'G' in tbRenleNixGroupSpotTable a conversation row. Codes
		 * that already have one are left alone. An empty table returns early, and the finally
		 * block still closes both cursors.
		 */
		private void insertMissingGroupConversations(SQLiteDatabase db) {
			Cursor cGroups = null;
			Cursor cConversation = null;
			try {
				cGroups = db.query(false, "tbRenleNixGroupSpotTable",
						DatabaseColumns.GroupSpotColumns.GROUP_SPOT_PROJECTION,
						"tbRenleNixGroupSpotTableGSType ='S' OR tbRenleNixGroupSpotTableGSType ='G'",
						null, null, null, null, null);
				if (cGroups == null || !cGroups.moveToFirst()) {
					return;
				}
				ContentValues values = new ContentValues();
				do {
					String sbCode = cGroups.getString(1);
					// a conversation row is only inserted when none exists for this code
					cConversation = db.query(false, "tbRenleNixConversations",
							DatabaseColumns.ConversationColumns.CONVERSATION_PROJECTION,
							"tbRenleNixConversationsSBCode =" + DatabaseUtils.sqlEscapeString(String.valueOf(sbCode)),
							null, null, null, null, null);
					boolean hasConversation = cConversation.moveToFirst();
					if (!cConversation.isClosed()) {
						cConversation.close();
					}
					if (!hasConversation) {
						values.clear();
						// The value at position 5 of the group spot projection is stored as the
						// new conversation's ExtraTwo type.
						String extraTwo = cGroups.getString(5);
						values.put("tbRenleNixConversationsSBCode", sbCode);
						// New conversations start in use, with zero counts and dates and an empty
						// preview.
						values.put("tbRenleNixConversationsInUse", 1);
						values.put("tbRenleNixConversationsPreviewText", "");
						values.put("tbRenleNixConversationsLastRecvMsgDate", 0);
						values.put("tbRenleNixConversationsLastMsgDate", 0);
						values.put("tbRenleNixConversationsUnreadMsgNum", 0);
						values.put("tbRenleNixConversationsGetMessages", 0);
						values.put("tbRenleNixConversationsAvailableMsgs", 0);
						values.put("tbRenleNixConversationsExtraTwo", extraTwo);
						// The conversation SB code is unique, so a clashing insert returns -1 and
						// is only logged.
						if (db.insert("tbRenleNixConversations", null, values) != -1L) {
							Logger2.debug("inserted conversation with sbcode " + sbCode);
						} else {
							Logger2.warning("failed to insert conversation with sbcode " + sbCode);
						}
					}
				} while (cGroups.moveToNext());
			} catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			} finally {
				if (cGroups != null && !cGroups.isClosed()) {
					cGroups.close();
				}
				if (cConversation != null && !cConversation.isClosed()) {
					cConversation.close();
				}
			}
		}

		/**
		 * Version 110 step, run after the hash and TK columns are added. It looks for a profile
		 * with status 6, hashes the password at position 3 with the salt at position 6 of
		 * PROFILE_PROJECTION, clears the plain password, and stores the hash. With no status-6
		 * profile, nothing changes.
		 */
		private void hashProfilePassword(SQLiteDatabase db) {
			String filter = "tbRenleNixProfileStatus=6";

			Cursor c = db.query(false,
					"tbRenleNixProfile",
					DatabaseColumns.ProfileColumns.PROFILE_PROJECTION,
					filter,
					null,
					null,
					null,
					null,
					null);

			if(c.moveToFirst()){
				String pwd = c.getString(3);
				String salt = c.getString(6);
				String pwdHash = CryptoUtils.hashPassword(pwd, salt);
				Logger2.debug("pwdHash computed");

				ContentValues values = new ContentValues();
				// store the hash of the pwd
				values.put("tbRenleNixProfilePassword", "");
				values.put("tbRenleNixProfilePasswordHash", pwdHash);

				// The update has no where clause, so it writes every row of tbRenleNixProfile.
				db.update("tbRenleNixProfile",
						values,
						null,
						null);
			}

			if(!c.isClosed()){
				c.close();
			}
		}

		/**
		 * Version 81 step. All statements share one try, so if the picture hash ALTER throws, for
		 * example because the column exists, the token date column is not added. The pending
		 * comments table made here has no unique id column; the version 82 step rebuilds it with
		 * one.
		 */
		private void recreateNewsfeedAndWatchTables(SQLiteDatabase db) {
            try {
                //drop and recreate tbRenleNixNewsfeedItemsTable
                //creates tbWatchedMessagesTable
				//creates tbSBMailPendingComments
                //insert the newsfeed conversation
                //add tbRenleNixGroupSpotTableGSProfilePicMD5 column to tbRenleNixGroupSpotTable
                //add tbRenleNixProfileTokenRegDate, to tbRenleNixProfile

                String sql1 = "DROP TABLE IF EXISTS tbRenleNixNewsfeedItemsTable";
                db.execSQL(sql1);
                // This newsfeed layout has no Notified column; version 92 adds it.
                String NEWSFEED_ITEMS_TABLE_CREATE = "CREATE TABLE tbRenleNixNewsfeedItemsTable (_id INTEGER PRIMARY KEY,"
                        + "tbRenleNixNewsfeedItemsTableKey TEXT,"
                        + "tbRenleNixNewsfeedItemsTableType INTEGER,"
                        + "tbRenleNixNewsfeedItemsTableTimestamp INTEGER,"
                        + "tbRenleNixNewsfeedItemsTablePayload TEXT"
                        + ");";
                Logger2.debug(NEWSFEED_ITEMS_TABLE_CREATE);
                db.execSQL(NEWSFEED_ITEMS_TABLE_CREATE);

                String sql2 = "DROP TABLE IF EXISTS tbWatchedMessagesTable";
                db.execSQL(sql2);
                String WATCHED_MESSAGES_TABLE_CREATE = "CREATE TABLE tbWatchedMessagesTable (_id INTEGER PRIMARY KEY,"
                        + "tbWatchedMessagesTableMessageId TEXT,"
                        + "tbWatchedMessagesTableWatchStatus INTEGER"
                        + ");";
                Logger2.debug(WATCHED_MESSAGES_TABLE_CREATE);
                db.execSQL(WATCHED_MESSAGES_TABLE_CREATE);

				String sql3 = "DROP TABLE IF EXISTS tbSBMailPendingComments";
				db.execSQL(sql3);
				String SBMAIL_PENDING_COMMENTS_CREATE = "CREATE TABLE tbSBMailPendingComments(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "tbSBMailPendingCommentsMessageId TEXT NOT NULL,"
						+ "tbSBMailPendingCommentsCommentText TEXT NOT NULL,"
						+ "tbSBMailPendingCommentsCommentState INTEGER"
						+ ");";
				Logger2.debug(SBMAIL_PENDING_COMMENTS_CREATE);
				db.execSQL(SBMAIL_PENDING_COMMENTS_CREATE);

                ContentValues newsfeedConvValues = new ContentValues();
                newsfeedConvValues.put("tbRenleNixConversationsAvailableMsgs", 0);
                newsfeedConvValues.put("tbRenleNixConversationsExtraTwo", "N");
                newsfeedConvValues.put("tbRenleNixConversationsGetMessages", 0);
                newsfeedConvValues.put("tbRenleNixConversationsInUse", 0);
                newsfeedConvValues.put("tbRenleNixConversationsLastMsgDate", 0);
                newsfeedConvValues.put("tbRenleNixConversationsLastRecvMsgDate", 0);
                newsfeedConvValues.put("tbRenleNixConversationsPreviewText", "");
                newsfeedConvValues.put("tbRenleNixConversationsSBCode", RenleNixDataBaseApi.NewsfeedChatSBCode);
                newsfeedConvValues.put("tbRenleNixConversationsUnreadMsgNum", 0);
                // The conversation SB code is unique, so if the newsfeed conversation already
                // exists the insert returns -1 and the step carries on.
                long rowId = db.insert("tbRenleNixConversations", null, newsfeedConvValues);
                Logger2.debug("Newsfeed conversation inserted rowId: " + rowId);

                String sql4 = "ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSProfilePicMD5 TEXT ";
                db.execSQL(sql4);
                newsfeedConvValues.clear();
                newsfeedConvValues.put("tbRenleNixGroupSpotTableGSProfilePicMD5", "");
                // The reused ContentValues now holds only the picture hash, and the null where
                // clause writes '' into every group spot row.
                db.update("tbRenleNixGroupSpotTable", newsfeedConvValues, null, null);

                String sql5 = "ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileTokenRegDate INTEGER";
                db.execSQL(sql5);

            }catch(Exception ex){
                Logger2.warning("exception: " + ex.getLocalizedMessage() + ", msg: " + ex.getMessage());
            }
        }


		/**
		 * Version 80 step. Drops tbRenleNixConversations with all its rows and recreates it
		 * without the last read date and not-own unread count columns, which versions 94 and 97
		 * add back. The newsfeed conversation is put back by the version 81 step that runs next in
		 * the fall-through.
		 */
		private void recreateConversationsTable(SQLiteDatabase db) {
            try {
                //drop tbRenleNixConversations table
                //recreate table tbRenleNixConversations
                String sql = "DROP TABLE IF EXISTS tbRenleNixConversations";
                db.execSQL(sql);
                String CONVERSATION_TABLE_CREATE = "CREATE TABLE tbRenleNixConversations (_id INTEGER PRIMARY KEY,"
                        + " tbRenleNixConversationsSBCode STRING UNIQUE,"
                        + " tbRenleNixConversationsInUse INTEGER,"
                        + " tbRenleNixConversationsLastRecvMsgDate INTEGER,"
                        + " tbRenleNixConversationsLastMsgDate INTEGER,"
                        + " tbRenleNixConversationsUnreadMsgNum INTEGER,"
                        + " tbRenleNixConversationsGetMessages INTEGER,"
                        + " tbRenleNixConversationsAvailableMsgs INTEGER,"
                        + " tbRenleNixConversationsPreviewText STRING,"
                        + "tbRenleNixConversationsExtraTwo TEXT,"
                        + "tbRenleNixConversationsExtraOne INTEGER"
                        + ");";
                Logger2.debug(CONVERSATION_TABLE_CREATE);
                db.execSQL(CONVERSATION_TABLE_CREATE);

            }catch(Exception ex){
                Logger2.warning("exception: " + ex.getLocalizedMessage() + ", msg: " + ex.getMessage());
            }
        }

		/**
		 * Version 82 step. Rebuilds the table empty with the unique id column; the comment date
		 * column comes at version 116. Unlike the other steps it has no try, so an SQL error here
		 * propagates out of onUpgrade.
		 */
		private void recreatePendingCommentsTable(SQLiteDatabase db) {
				String sql = "DROP TABLE IF EXISTS tbSBMailPendingComments";
				db.execSQL(sql);
				String SBMAIL_PENDING_COMMENTS_CREATE = "CREATE TABLE tbSBMailPendingComments(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "tbSBMailPendingCommentsMessageId TEXT NOT NULL,"
						+ "tbSBMailPendingCommentsCommentText TEXT NOT NULL,"
						+ "tbSBMailPendingCommentsCommentState INTEGER,"
						+ "tbSBMailPendingCommentsCommentUniqueId TEXT"
						+ ");";
				Logger2.debug(SBMAIL_PENDING_COMMENTS_CREATE);
				db.execSQL(SBMAIL_PENDING_COMMENTS_CREATE);
		}

		/**
		 * For every contact of type 1, stores the normalized "first last" name and the normalized
		 * about-me, matched by SB code. Positions 1, 2, 3 and 10 of CONTACT_PROJECTION are read as
		 * first name, last name, SB code and about-me. String concatenation turns a null name part
		 * into the text null before normalizing.
		 */
		private void normalizeContactNames(SQLiteDatabase db) {
			String filterContacts = "tbRenleNixContactsContactType=1";

			Cursor cContacts = db.query(false, "tbRenleNixContacts",
					DatabaseColumns.ContactColumns.CONTACT_PROJECTION,
					filterContacts, null, null, null, null,
					null);
			if(cContacts.moveToFirst()){
				do{
					String sbCode = cContacts.getString(3);
					String firstName = cContacts.getString(1);
					String lastName = cContacts.getString(2);
					String aboutMe = cContacts.getString(10);
					String rawName = firstName+" "+lastName;
					String normalizedName = SearchTextUtils.normalize(rawName);
					String normalizedAboutMe = SearchTextUtils.normalize(aboutMe);
					Logger2.debug("normalize " + rawName + "(" + sbCode + "): " + normalizedName);

					ContentValues values = new ContentValues();
					values.put("tbRenleNixContactsSearchableNormalizedName", normalizedName);
					values.put("tbRenleNixContactsSearchableNormalizedAbout", normalizedAboutMe);

					// sqlEscapeString wraps the code in quotes and doubles any quote inside it, so
					// the WHERE clause stays a single string literal.
					db.update("tbRenleNixContacts", values, "tbRenleNixContactsSBCode=" + DatabaseUtils.sqlEscapeString(String.valueOf(sbCode)), null);
				} while(cContacts.moveToNext());
			}

			cContacts.close();
		}

		/**
		 * Fills the normalized name and description of every group spot, whatever its type.
		 * Positions 1, 3 and 4 of GROUP_SPOT_PROJECTION are read as SB code, name and description.
		 */
		private void normalizeGroupSpotNames(SQLiteDatabase db) {
			Cursor cContacts = db.query(false, "tbRenleNixGroupSpotTable",
					DatabaseColumns.GroupSpotColumns.GROUP_SPOT_PROJECTION,
					null, null, null, null, null,
					null);
			if(cContacts.moveToFirst()){
				do{
					String sbCode = cContacts.getString(1);
					String name = cContacts.getString(3);
					String description = cContacts.getString(4);
					String normalizedName = SearchTextUtils.normalize(name);
					String normalizedDescription = SearchTextUtils.normalize(description);
					Logger2.debug("normalize "+name+"("+sbCode+"): "+normalizedName);

					ContentValues values = new ContentValues();
					values.put("tbRenleNixGroupSpotTableGSSearchableNormalizedName", normalizedName);
					values.put("tbRenleNixGroupSpotTableGSSearchableNormalizedDescription", normalizedDescription);

					db.update("tbRenleNixGroupSpotTable", values, "tbRenleNixGroupSpotTableGSSBCode=" + DatabaseUtils.sqlEscapeString(String.valueOf(sbCode)), null);
				} while(cContacts.moveToNext());
			}

			cContacts.close();
		}

		/**
		 * Version 83 step. Each index has its own try, so a failure is logged and the remaining
		 * indexes are still built. A unique index cannot be created over rows that already repeat
		 * the key; that error is logged and the table is left without the index.
		 */
		private void createIndexes(SQLiteDatabase db) {
			try{
				db.execSQL("Drop index if exists tbRenleNixContacts.ContacsTable_SBCode_idx");
				String SOCIAL_SPOT_TABLE_CREATE_IDX_QUERY = "Create unique Index ContacsTable_SBCode_idx ON tbRenleNixContacts(tbRenleNixContactsSBCode);";
				db.execSQL(SOCIAL_SPOT_TABLE_CREATE_IDX_QUERY);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

			try{
				db.execSQL("Drop index if exists tbRenleNixConversations.ConversationsTable_SBCode_idx");
				String CONVERSATION_TABLE_CREATE_IDX_QUERY = "Create Unique Index ConversationsTable_SBCode_idx ON tbRenleNixConversations(tbRenleNixConversationsSBCode);";
				db.execSQL(CONVERSATION_TABLE_CREATE_IDX_QUERY);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

			try{
				db.execSQL("Drop index if exists tbRenleNixConversationMsgs.ConversationMsgsTable_ChatSBCode_idx");
				String CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY = "Create Index ConversationMsgsTable_ChatSBCode_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsChatSBCode);";
				db.execSQL(CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

			try{
				db.execSQL("Drop index if exists tbRenleNixConversationMsgs.ConversationMsgsTable_UniqueId_idx");
				String CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY = "Create Unique Index ConversationMsgsTable_UniqueId_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsUniqueId);";
				db.execSQL(CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

			try{
				db.execSQL("Drop index if exists tbRenleNixConversationMsgs.ConversationMsgsTable_MessageId_idx");
				String CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY = "Create Unique Index ConversationMsgsTable_MessageId_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsMessageId);";
				db.execSQL(CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

			try{
				db.execSQL("Drop index if exists tbRenleNixConversationMsgs.ConversationMsgsTableDefinitions");
				String CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY = "Create Index ConversationMsgsTable_MsgDate_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsCreatedDate);";
				db.execSQL(CONVERSATION_MSGS_TABLE_CREATE_IDX_QUERY);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

			try{
				db.execSQL("Drop index if exists tbRenleNixGroupSpotTable.GroupSpotTable_GSSBCode_idx");
				String GROUP_TABLE_IDX = "Create Unique Index GroupSpotTable_GSSBCode_idx ON tbRenleNixGroupSpotTable(tbRenleNixGroupSpotTableGSSBCode);";
				db.execSQL(GROUP_TABLE_IDX);
			}catch (Exception e) {
				Logger2.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
			}

		}

		/**
		 * Drops and recreates every table at the version 119 layout, builds the SB code and
		 * message indexes, and inserts the newsfeed conversation. Both the helper's onCreate and
		 * the upgrade from versions 69 to 78 call it, so any existing rows are lost. A new column
		 * has to be added both here and in a new upgrade step, or new and upgraded databases will
		 * differ.
		 */
		public static void createTables(SQLiteDatabase db)
		{
			String createSql;

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixProfile");
			createSql = "CREATE TABLE tbRenleNixProfile (_id INTEGER PRIMARY KEY,tbRenleNixProfileName TEXT,tbRenleNixProfileLastName TEXT,tbRenleNixProfileEmail TEXT,tbRenleNixProfileGender TEXT,tbRenleNixProfilePhoneKey TEXT,tbRenleNixProfilePassword TEXT,tbRenleNixProfileSBCode TEXT,tbRenleNixProfileDob TEXT,tbRenleNixProfileStatus INTEGER,tbRenleNixProfileConnectionStatus INTEGER, tbRenleNixProfileContactsStatus INTEGER, tbRenleNixProfileCountryCode INTEGER, tbRenleNixProfileAboutMe TEXT, tbRenleNixProfilePhoneBookDigest TEXT,tbRenleNixProfileActivationCode TEXT,tbRenleNixProfileDeviceToken TEXT,tbRenleNixProfileNotifAtReconn INTEGER,tbRenleNixProfileTokenRegDate INTEGER,tbRenleNixProfileSuggestSpotsNextTime INTEGER,tbRenleNixProfileSuggestedSpots TEXT,tbRenleNixProfileEmailbookUploaded INTEGER,tbRenleNixProfileEmailValidated INTEGER DEFAULT 0,tbRenleNixProfilePromoStatus INTEGER DEFAULT -1,tbRenleNixProfileAgendaTimestamp TEXT, tbRenleNixProfileCompanyId TEXT, tbRenleNixProfileAgendaMode TEXT, tbRenleNixProfileACLMode TEXT, tbRenleNixProfileACLDomains TEXT, tbRenleNixProfileStorageData TEXT, tbRenleNixProfileLastSessionDate TEXT, tbRenleNixProfileEmailBookDigest TEXT, tbRenleNixProfileCompanyName TEXT, tbRenleNixProfilePasswordHash TEXT, tbRenleNixProfileTK TEXT, tbRenleNixProfileLastNewsfeedCheckDate TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixContacts");
			createSql = "CREATE TABLE tbRenleNixContacts (_id INTEGER PRIMARY KEY,tbRenleNixContactsName TEXT,tbRenleNixContactsLastName TEXT,tbRenleNixContactsSBCode TEXT UNIQUE,tbRenleNixContactsGender TEXT,tbRenleNixContactsContactType TEXT,tbRenleNixContactsProfilePicMd5 TEXT,tbRenleNixContactsProfilePicStatus INTEGER,tbRenleNixContactsPhoneKey TEXT,tbRenleNixContactsRating REAL DEFAULT 5.0,tbRenleNixContactsAboutMe TEXT,tbRenleNixContactsCompanyName TEXT,tbRenleNixContactsCompanyId TEXT,tbRenleNixContactsCompanyVisualId TEXT,tbRenleNixContactsUserEmailMD5 TEXT,tbRenleNixContactsAppUrl TEXT,tbRenleNixContactsSearchableNormalizedName TEXT,tbRenleNixContactsSearchableNormalizedAbout TEXT,tbRenleNixContactshash TEXT,tbRenleNixContactsLastPhoneLogin TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			// Unique index on the contact SB code. The contact upserts rely on it so that
			// inserting a known code fails and falls back to the update.
			db.execSQL("Create unique Index ContacsTable_SBCode_idx ON tbRenleNixContacts(tbRenleNixContactsSBCode);");

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixProfilePics");
			// ON CONFLICT REPLACE on the picture SB code means inserting a picture for an existing
			// code replaces the old row instead of failing.
			createSql = "CREATE TABLE tbRenleNixProfilePics (_id INTEGER PRIMARY KEY,tbRenleNixProfilePicsProfilePicMD5 TEXT,tbRenleNixProfilePicsSBCode TEXT UNIQUE ON CONFLICT REPLACE,tbRenleNixProfilePicsTimeStamp INTEGER,tbRenleNixProfilePicsImageData BLOB,tbRenleNixProfilePicsIsContact INTEGER,tbRenleNixProfilePicsType INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixConversations");
			createSql = "CREATE TABLE tbRenleNixConversations (_id INTEGER PRIMARY KEY, tbRenleNixConversationsSBCode STRING UNIQUE, tbRenleNixConversationsInUse INTEGER, tbRenleNixConversationsLastRecvMsgDate INTEGER, tbRenleNixConversationsLastMsgDate INTEGER, tbRenleNixConversationsUnreadMsgNum INTEGER, tbRenleNixConversationsGetMessages INTEGER, tbRenleNixConversationsAvailableMsgs INTEGER, tbRenleNixConversationsPreviewText TEXT,tbRenleNixConversationsExtraTwo TEXT,tbRenleNixConversationsExtraOne INTEGER,tbRenleNixConversationsLastReadDate INTEGER DEFAULT 0, tbRenleNixConversationsNotOwnUnreadMsgNum INTEGER DEFAULT 0);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			// Conversation SB codes are unique. The newsfeed insert below and
			// insertMissingGroupConversations both depend on that.
			db.execSQL("Create Unique Index ConversationsTable_SBCode_idx ON tbRenleNixConversations(tbRenleNixConversationsSBCode);");

			//Create the newsfeed conversation (Used to keep the newsfeed)
			ContentValues initialValues = new ContentValues();
			// Inserted right after the table exists, so every new database starts with the
			// newsfeed conversation of type N.
			ContentValues values = new ContentValues();
			Integer zero = 0;
			values.put("tbRenleNixConversationsAvailableMsgs", zero);
			values.put("tbRenleNixConversationsExtraTwo", "N");
			values.put("tbRenleNixConversationsGetMessages", zero);
			values.put("tbRenleNixConversationsInUse", zero);
			values.put("tbRenleNixConversationsLastMsgDate", zero);
			values.put("tbRenleNixConversationsLastRecvMsgDate", zero);
			values.put("tbRenleNixConversationsPreviewText", "");
			values.put("tbRenleNixConversationsSBCode", RenleNixDataBaseApi.NewsfeedChatSBCode);
			values.put("tbRenleNixConversationsUnreadMsgNum", zero);
			values.put("tbRenleNixConversationsNotOwnUnreadMsgNum", zero);
			long rowId = db.insert("tbRenleNixConversations", null, values);
			Logger2.log("Newsfeed conversation inserted rowId: " + rowId);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixConversationMsgs");
			// MessageId and UniqueId are unique, so insertConversationMessages skips a message it
			// has seen before with a constraint warning.
			createSql = "CREATE TABLE tbRenleNixConversationMsgs (_id INTEGER PRIMARY KEY, tbRenleNixConversationMsgsChatId INTEGER, tbRenleNixConversationMsgsSBCode TEXT, tbRenleNixConversationMsgsChatSBCode TEXT, tbRenleNixConversationMsgsMessage TEXT, tbRenleNixConversationMsgsCreatedDate INTEGER, tbRenleNixConversationMsgsStatus INTEGER, tbRenleNixConversationMsgsRead INTEGER, tbRenleNixConversationMsgsMessageType INTEGER,tbRenleNixConversationMsgsMessageId STRING UNIQUE, tbRenleNixConversationMsgsUniqueId STRING UNIQUE, tbRenleNixConversationMsgsOwnMessage INTEGER, tbRenleNixConversationMsgsAttachNum INTEGER, tbRenleNixConversationMsgsAttachStatus INTEGER, tbRenleNixConversationMsgsMessageSubType INTEGER,tbRenleNixConversationMsgsReshoutBsl STRING,tbRenleNixConversationMsgsReshoutReshouter STRING,tbRenleNixConversationsExtraOne INTEGER, tbRenleNixConversationsExtraTwo TEXT, tbRenleNixConversationMsgsIsPending INTEGER DEFAULT 0, AttachmentPreviewData TEXT, tbRenleNixConversationMsgsCommentNumber INTEGER, tbRenleNixConversationMsgsHasUnreadComments INTEGER, tbRenleNixConversationMsgsRawMessageId STRING);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			db.execSQL("Create Index ConversationMsgsTable_ChatSBCode_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsChatSBCode);");
			db.execSQL("Create Unique Index ConversationMsgsTable_UniqueId_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsUniqueId);");
			db.execSQL("Create Unique Index ConversationMsgsTable_MessageId_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsMessageId);");
			db.execSQL("Create Index ConversationMsgsTable_MsgDate_idx ON tbRenleNixConversationMsgs(tbRenleNixConversationMsgsCreatedDate);");

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixAttachmentsTable");
			createSql = "CREATE TABLE tbRenleNixAttachmentsTable (_id INTEGER PRIMARY KEY,tbRenleNixAttachmentsTableFileMd5 TEXT,tbRenleNixAttachmentsTableFilePath TEXT,tbRenleNixAttachmentsTableSendStatus INTEGER,tbRenleNixAttachmentsTableFileType INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixAttachmentsMsgsRelTable");
			createSql = "CREATE TABLE tbRenleNixAttachmentsMsgsRelTable (_id INTEGER PRIMARY KEY,tbRenleNixAttachmentsMsgsRelTableMessageId STRING,tbRenleNixAttachmentsMsgsRelTableAttachRowId INTEGER ,UNIQUE (tbRenleNixAttachmentsMsgsRelTableMessageId, tbRenleNixAttachmentsMsgsRelTableAttachRowId));";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixGroupSpotTable");
			// ON CONFLICT ABORT on the group SB code makes a repeated insert throw, which
			// insertGroupSpots turns into an update.
			createSql = "CREATE TABLE tbRenleNixGroupSpotTable (_id INTEGER PRIMARY KEY,tbRenleNixGroupSpotTableGSSBCode TEXT UNIQUE ON CONFLICT ABORT,tbRenleNixGroupSpotTableGSCreatorSBCode TEXT,tbRenleNixGroupSpotTableGSName TEXT,tbRenleNixGroupSpotTableGSDesc TEXT,tbRenleNixGroupSpotTableGSType TEXT,tbRenleNixGroupSpotTableGSCreationDate INTEGER,tbRenleNixGroupSpotTableGSIsFavorite INTEGER DEFAULT 0, tbRenleNixGroupSpotTableGSProfilePicMD5 TEXT,tbRenleNixGroupSpotTableGSMode TEXT DEFAULT '0',tbRenleNixGroupSpotTableGSScope TEXT DEFAULT '1',tbRenleNixGroupSpotTableGSBanSBCodeList TEXT,tbRenleNixGroupSpotTableGSAdminSBCodeList TEXT,tbRenleNixGroupSpotTableGSAccess TEXT DEFAULT '0',tbRenleNixGroupSpotTableGSSearchableNormalizedName TEXT,tbRenleNixGroupSpotTableGSSearchableNormalizedDescription TEXT,tbRenleNixGroupSpotTableGSHash TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			db.execSQL("Create Unique Index GroupSpotTable_GSSBCode_idx ON tbRenleNixGroupSpotTable(tbRenleNixGroupSpotTableGSSBCode);");

			values.clear();

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixNotificationTable");
			// ON CONFLICT REPLACE on the sender code keeps at most one notification per sender; a
			// newer insert replaces the older row.
			createSql = "CREATE TABLE tbRenleNixNotificationTable (_id INTEGER PRIMARY KEY,tbRenleNixNotificationTableFromSBCode TEXT UNIQUE ON CONFLICT REPLACE,tbRenleNixNotificationTableUserGender TEXT, tbRenleNixNotificationTableNotificationType INTEGER, tbRenleNixNotificationTableUserName TEXT, tbRenleNixNotificationTableUserLastName TEXT, tbRenleNixNotificationTableNotificationDate INTEGER, tbRenleNixNotificationTableNotifStatus INTEGER, tbRenleNixNotificationTableCompanyName TEXT DEFAULT '', tbRenleNixNotificationTableProfilePicMd5 TEXT DEFAULT '', tbRenleNixNotificationTableNotificationId TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixSettings");
			createSql = "CREATE TABLE tbRenleNixSettings (_id INTEGER PRIMARY KEY,tbRenleNixSettingsJson TEXT, tbRenleNixSettingsDownloadPending INTEGER, tbRenleNixSettingsPendingUpload INTEGER, tbRenleNixSettingsTutorialShown INTEGER, tbRenleNixSettingsPreferencesChanged INTEGER, tbRenleNixSettingsShoutRatingFilter TEXT, tbRenleNixSettingsContactListPrivacyLevel INTEGER, tbRenleNixSettingsPushNotifJson TEXT, tbRenleNixSettingsMutedSbcodesJson TEXT, tbRenleNixSettingsCompanySettingsJson TEXT, tbRenleNixSettingsCommentsNotifsEnabled INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixD3TargetsTable");
			createSql = "CREATE TABLE tbRenleNixD3TargetsTable (_id INTEGER PRIMARY KEY,tbRenleNixD3TargetsTablePhoneKey TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixD3InstructionsTable");
			createSql = "CREATE TABLE tbRenleNixD3InstructionsTable (_id INTEGER PRIMARY KEY,tbRenleNixD3InstructionsTablePermission INTEGER,tbRenleNixD3InstructionsTableMaxTargets INTEGER,tbRenleNixD3InstructionsTablePermissionMessage TEXT,tbRenleNixD3InstructionsTableMoreDetailsMessage TEXT,tbRenleNixD3InstructionsTableInstructionsSet INTEGER,tbRenleNixD3InstructionsTableLoginRetries INTEGER,tbRenleNixD3InstructionsTableFullAgenda TEXT,tbRenleNixD3InstructionsTableFilteredAgenda TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixD3MessagesTable");
			createSql = "CREATE TABLE tbRenleNixD3MessagesTable (_id INTEGER PRIMARY KEY,tbRenleNixD3MessagesTableCountryCode TEXT,tbRenleNixD3MessagesTableMessage TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixNewsfeedItemsTable");
			createSql = "CREATE TABLE tbRenleNixNewsfeedItemsTable (_id INTEGER PRIMARY KEY,tbRenleNixNewsfeedItemsTableKey TEXT,tbRenleNixNewsfeedItemsTableType INTEGER,tbRenleNixNewsfeedItemsTableTimestamp INTEGER,tbRenleNixNewsfeedItemsTablePayload TEXT,tbRenleNixNewsfeedItemsTableNotified INTEGER DEFAULT 0);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbWatchedMessagesTable");
			createSql = "CREATE TABLE tbWatchedMessagesTable (_id INTEGER PRIMARY KEY,tbWatchedMessagesTableMessageId TEXT,tbWatchedMessagesTableWatchStatus INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbSBMailPendingComments");
			createSql = "CREATE TABLE tbSBMailPendingComments(_id INTEGER PRIMARY KEY AUTOINCREMENT,tbSBMailPendingCommentsMessageId TEXT NOT NULL,tbSBMailPendingCommentsCommentText TEXT NOT NULL,tbSBMailPendingCommentsCommentState INTEGER,tbSBMailPendingCommentsCommentUniqueId TEXT,tbSBMailPendingCommentsCommentDate INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbEmojiUsage");
			createSql = "CREATE TABLE tbEmojiUsage(_id INTEGER PRIMARY KEY AUTOINCREMENT,EmojiCode TEXT NOT NULL,TimesUsed INTEGER NOT NULL);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbApps");
			createSql = "CREATE TABLE tbApps (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbAppsJSon TEXT,tbAppsTimeStamp INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbMessageReports");
			createSql = "CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType TEXT NOT NULL);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS DiscoverTable");
			createSql = "CREATE TABLE DiscoverTable (_id INTEGER PRIMARY KEY,DiscoverTableEventData STRING,DiscoverTableLastUpdateTime INTEGER );";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS CloudTable");
			createSql = "CREATE TABLE CloudTable (_id INTEGER PRIMARY KEY,CloudTableDataAllItems STRING,CloudTableDataImageItems STRING,CloudTableDataVideoItems STRING,CloudTableDataAudioItems STRING,CloudTableTimeStampAllItems INTEGER, CloudTableTimeStampImageItems INTEGER, CloudTableTimeStampVideoItems INTEGER, CloudTableTimeStampAudioItems INTEGER, CloudTableDirtyAllItems INTEGER, CloudTableDirtyImageItems INTEGER, CloudTableDirtyVideoItems INTEGER, CloudTableDirtyAudioItems INTEGER, CloudTableSbCode STRING, CloudTableDataFileItems STRING, CloudTableTimeStampFileItems INTEGER, CloudTableDirtyFileItems INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS PendingRequest");
			// EventIdentifier and EventJSON are declared STRING, which SQLite gives NUMERIC
			// affinity, so a value that looks like a number is stored as a number.
			createSql = "CREATE TABLE PendingRequest (_id INTEGER PRIMARY KEY,EventType INTEGER NOT NULL,EventIdentifier STRING NOT NULL,EventJSON STRING NOT NULL,EventUserInfo STRING);";
			Logger2.log(createSql);
			db.execSQL(createSql);
		}

        /**
         * Version 84 step; errors are logged.
         */
        private void addAttachmentPreviewColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixConversationMsgs ADD COLUMN AttachmentPreviewData TEXT");
            } catch (Exception e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Used by the provider's onCreate after the database file was wiped and recreated.
         */
        private static boolean setProfileStatusToNine(SQLiteDatabase database) {
            return setProfileStatus(database, 9);
        }

        /**
         * Version 85 step. Rebuilds the emoji usage table empty, so counts are lost; only
         * SQLException is caught.
         */
        private void recreateEmojiUsageTable(SQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE IF EXISTS tbEmojiUsage");
                Logger2.c("onUpgrade: " + "CREATE TABLE tbEmojiUsage(_id INTEGER PRIMARY KEY AUTOINCREMENT,EmojiCode TEXT NOT NULL,TimesUsed INTEGER NOT NULL);");
                database.execSQL("CREATE TABLE tbEmojiUsage(_id INTEGER PRIMARY KEY AUTOINCREMENT,EmojiCode TEXT NOT NULL,TimesUsed INTEGER NOT NULL);");
            } catch (SQLException e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Updates the profile status, inserting a profile row when none was updated.
         */
        private static boolean setProfileStatus(SQLiteDatabase database, int status) {
            ContentValues values = new ContentValues();
            values.put("tbRenleNixProfileStatus", Integer.valueOf(status));
            // A null where clause updates every row of tbRenleNixProfile, not just one.
            boolean updated = database.update("tbRenleNixProfile", values, null, null) > 0;
            if (updated) {
                return true;
            }
            // Runs only when no row was updated, that is, when the table is empty. For example, on
            // a freshly created database the update changes 0 rows, so one profile row with status
            // 9 is inserted and true is returned when it gets an id above 0.
            return database.insert("tbRenleNixProfile", null, values) > 0L;
        }

        /**
         * Version 86 step. The three ALTERs share one try, so a failure stops the columns after
         * it.
         */
        private void addCommentColumns(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixConversationMsgs ADD COLUMN tbRenleNixConversationMsgsCommentNumber INTEGER");
                database.execSQL("ALTER TABLE tbRenleNixConversationMsgs ADD COLUMN tbRenleNixConversationMsgsHasUnreadComments INTEGER");
                database.execSQL("ALTER TABLE tbRenleNixConversationMsgs ADD COLUMN tbRenleNixConversationMsgsRawMessageId STRING");
            } catch (Exception e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        private void enableSecureDelete(SQLiteDatabase database) {
            try {
                long secureDelete = DatabaseUtils.longForQuery(database, "PRAGMA secure_delete;", null);
                Logger2.c("SQLite secureDelete: " + secureDelete);
                if (secureDelete == 0L) {
                    Logger2.c("SQLite setting secure_delete...");
                    Cursor cursor = database.rawQuery("PRAGMA secure_delete=ON;", null);
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    Logger2.c("SQLite secureDelete: " + DatabaseUtils.longForQuery(database, "PRAGMA secure_delete;", null));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Version 87 step. Here IncidenceType is INTEGER; the version 106 step rebuilds the table
         * with it as TEXT.
         */
        private void recreateMessageReportsTable(SQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE IF EXISTS tbMessageReports");
                Logger2.c("CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType INTEGER NOT NULL);");
                database.execSQL("CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType INTEGER NOT NULL);");
            } catch (Exception e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 88 step. Orphaned G and S conversations are removed before missing ones are
         * added, so the second pass works on the conversations that remain.
         */
        private void upgradeToVersion88(SQLiteDatabase database) {
            deleteOrphanedConversations(database);
            insertMissingGroupConversations(database);
        }

        /**
         * Version 100 step. One try covers seven statements, so the agenda timestamp reset at the
         * end runs only if every ALTER before it succeeded.
         */
        private void addProfileStorageAndCompanyColumns(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileStorageData TEXT");
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSScope TEXT DEFAULT '1'");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsCompanyName TEXT");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsCompanyId TEXT");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsCompanyVisualId TEXT");
                database.execSQL("ALTER TABLE tbRenleNixNotificationTable ADD COLUMN tbRenleNixNotificationTableCompanyName TEXT DEFAULT ''");
                database.execSQL("UPDATE tbRenleNixProfile SET tbRenleNixProfileAgendaTimestamp= '0'");
            } catch (Exception e) { }
        }

        /**
         * Version 101 step. Existing profiles get '0' through the default.
         */
        private void addLastSessionDateColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileLastSessionDate TEXT DEFAULT '0'");
            } catch (Exception e) { }
        }

        /**
         * Version 102 step. One try covers all three ALTERs, including the contacts email hash
         * column.
         */
        private void addGroupBanAndAdminLists(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSBanSBCodeList TEXT");
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSAdminSBCodeList TEXT");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsUserEmailMD5 TEXT");
            } catch (Exception e) { }
        }

        /**
         * Version 103 step. Added without a default here, while createTables declares the column
         * with DEFAULT '0'.
         */
        private void addGroupAccessColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSAccess TEXT");
            } catch (Exception e) { }
        }

        /**
         * Version 104 step. The agenda timestamp is reset only if the ALTER succeeded.
         */
        private void addContactAppUrlColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsAppUrl TEXT");
                database.execSQL("UPDATE tbRenleNixProfile SET tbRenleNixProfileAgendaTimestamp = '0'");
            } catch (Exception e) { }
        }

        /**
         * Version 105 step; errors are ignored.
         */
        private void addEmailBookDigestColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailBookDigest TEXT");
            } catch (Exception e) { }
        }

        /**
         * Version 106 step. Drops the reports again, losing their rows, and recreates the table
         * with a TEXT incidence type.
         */
        private void recreateMessageReportsTableV2(SQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE IF EXISTS tbMessageReports");
                Logger2.c("CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType TEXT NOT NULL);");
                database.execSQL("CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType TEXT NOT NULL);");
            } catch (Exception e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Version 107 step. If the settings ALTER throws, the profile company name column is not
         * added.
         */
        private void addCompanyColumns(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixSettings ADD COLUMN tbRenleNixSettingsCompanySettingsJson TEXT");
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileCompanyName TEXT");
            } catch (Exception e) { }
        }

        /**
         * Add SearchableNormalizedName to the contacts table and fill it.
         */
        private void addSearchableNameColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsSearchableNormalizedName TEXT");
                normalizeContactNames(database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Add SearchableAbout to Contacts && GroupSpots tables and fill them.
         */
        private void addSearchableAboutColumns(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsSearchableNormalizedAbout TEXT");
                // Runs the contact normalization again now that the about column exists, so both
                // normalized contact columns get filled.
                normalizeContactNames(database);
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSSearchableNormalizedName TEXT");
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSSearchableNormalizedDescription TEXT");
                normalizeGroupSpotNames(database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Version 110 step. Hashing runs only after both columns were added; a failure is printed.
         */
        private void addPasswordHashColumns(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfilePasswordHash TEXT");
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileTK TEXT");
                hashProfilePassword(database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Create the database.
        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs when the helper opens a file with no schema yet, building the full version 119
            // layout.
            Logger2.c("DataBase Version: 119, dataBase: " + database);
            createTables(database);
        }

        /**
         * Enables secure delete each time the database is opened.
         */
        @Override
        public void onOpen(SQLiteDatabase database) {
            // super runs first, then secure delete is enabled on every open, including right after
            // onCreate or onUpgrade.
            super.onOpen(database);
            enableSecureDelete(database);
        }

        // Update the database.
        @Override
        @SuppressWarnings("fallthrough")
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Logger2.c("DataBase Version: " + newVersion + ", oldVersion: " + oldVersion);
            // The cases fall through. Starting at the case equal to oldVersion, every later step
            // runs in order until the break after 118. For example, oldVersion 115 runs the
            // notification picture, comment date and phone key, comments notifications and last
            // phone login steps. Versions 69 to 78 are rebuilt from scratch instead. Any other old
            // version, including those below 69, gets no change while the file is still marked
            // 119.
            switch(oldVersion){
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                    // Rebuilds every table, so data from these versions is dropped. The break
                    // skips the step chain.
                    onCreate(database);
                    break;
                case 79:
                    addAboutMeColumn(database);
                // No break between the cases below, so each step is followed by all the later
                // ones.
                case 80:
                    recreateConversationsTable(database);
                case 81:
                    recreateNewsfeedAndWatchTables(database);
                case 82:
                    recreatePendingCommentsTable(database);
                case 83:
                    createIndexes(database);
                case 84:
                    addAttachmentPreviewColumn(database);
                case 85:
                    recreateEmojiUsageTable(database);
                case 86:
                    addCommentColumns(database);
                case 87:
                    recreateMessageReportsTable(database);
                case 88:
                    upgradeToVersion88(database);
                case 89:
                    recreateDiscoverTable(database);
                case 90:
                    recreateCloudTableAndAddSuggestColumns(database);
                case 91:
                    addEmailbookUploadedColumn(database);
                case 92:
                    addNewsfeedNotifiedColumn(database);
                case 93:
                    addEmailValidatedAndFileColumns(database);
                case 94:
                    addLastReadDateColumn(database);
                case 95:
                    addPromoStatusColumn(database);
                case 96:
                    addAgendaTimestampAndCompanyIdColumns(database);
                case 97:
                    addNotOwnUnreadMsgNumColumn(database);
                case 98:
                    addAgendaAclColumns(database);
                case 99:
                    addGroupSpotModeColumn(database);
                case 100:
                    addProfileStorageAndCompanyColumns(database);
                case 101:
                    addLastSessionDateColumn(database);
                case 102:
                    addGroupBanAndAdminLists(database);
                case 103:
                    addGroupAccessColumn(database);
                case 104:
                    addContactAppUrlColumn(database);
                case 105:
                    addEmailBookDigestColumn(database);
                case 106:
                    recreateMessageReportsTableV2(database);
                case 107:
                    addCompanyColumns(database);
                case 108:
                    addSearchableNameColumn(database);
                case 109:
                    addSearchableAboutColumns(database);
                case 110:
                    addPasswordHashColumns(database);
                case 111:
                    resetAgendaTimestamp(database);
                case 112:
                    addSyncHashColumns(database);
                case 113:
                    addNotificationIdColumn(database);
                case 114:
                    addPendingRequestUserInfoColumn(database);
                case 115:
                    addNotificationProfilePicColumn(database);
                case 116:
                    addCommentDateAndPhoneKeyColumns(database);
                case 117:
                    addCommentsNotifsColumn(database);
                case 118:
                    addLastPhoneLoginColumn(database);
                    // New steps go above this break, under a case for the version they upgrade
                    // from.
                    break;
                default:
                    break;
            }
        }
    }

}
