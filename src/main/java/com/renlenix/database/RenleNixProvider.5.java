package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renlenix.utils.Logger2;
import com.renlenix.utils.SearchTextUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Exposes the app's SQLCipher tables through content URIs. Lint's DefaultLocale warning is
 * suppressed because search terms are lowercased with the default locale.
 */
@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {
    private static final int CODE_CONVERSATIONS = 3;
    private static final int CODE_GROUP_SPOT = 16;
    private static final int CODE_CONVERSATIONS_AND_CONTACT_OR_GROUP = 50;
    public static final boolean VERBOSE_LOGGING;
    private static final UriMatcher uriMatcher;
    /**
     * When one of these maps is set (codes 25 to 29), the requested column names are translated
     * through it by the query builder.
     */
    private static HashMap<String, String> d3TargetsProjectionMap;
    private static HashMap<String, String> d3InstructionsProjectionMap;
    private static HashMap<String, String> d3MessagesProjectionMap;
    private static HashMap<String, String> newsfeedItemsProjectionMap;
    private static HashMap<String, String> watchedMessagesProjectionMap;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean isNeedDistinct = false;
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("tbRenleNixContacts");
                break;
            case 2:
                qb.setTables("tbRenleNixContacts");
                qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case 3:
                qb.setTables("tbRenleNixConversations");
                // The last path segment is lowercased and then split at a fixed offset: the first
                // 7 characters are the chat code and the rest is the search text. For example,
                // "abcdefghello" gives the code "abcdefg" and the text "hello". A segment shorter
                // than 7 characters throws StringIndexOutOfBoundsException. Because lowercasing
                // happens before the split, the chat code is matched in lowercase too.
                break;
            case 4:
                qb.setTables("tbRenleNixConversations");
                qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case 5:
                qb.setTables("tbRenleNixConversationMsgs");
                break;
            case 7:
                qb.setTables("tbRenleNixConversationMsgs LEFT JOIN tbRenleNixContacts ON tbRenleNixConversationMsgsSBCode = tbRenleNixContactsSBCode");
                break;
            case 8:
                // Returns the raw messages cursor directly, ignoring projection, selection and
                // sortOrder, and it carries no notification URI.
                return getDatabase().query(false, "tbRenleNixConversationMsgs",
                        new String[]{"tbRenleNixConversationMsgsChatSBCode"},
                        "tbRenleNixConversationMsgsStatus = 1", null, null, null, null, null);
            case 9:
                qb.setTables("tbRenleNixConversationMsgs");
                // The grouping is applied after the switch: it returns one row per
                // tbRenleNixConversationMsgsSBCode value.
                isNeedDistinct = true;
                break;
            case 10:
                qb.setTables("tbRenleNixProfile");
                break;
            case 11:
                qb.setTables("tbRenleNixProfilePics");
                break;
            case 12:
                qb.setTables("tbRenleNixProfilePics");
                qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case 13:
                qb.setTables("tbRenleNixContacts");
                qb.appendWhere("tbSpotBrosContactsProfilePicStatus=2");
                break;
            case 15:
                // The two tables are listed without a join condition, so the caller's selection
                // has to relate them or every pairing of rows is returned.
                qb.setTables("tbRenleNixAttachmentsTable, tbRenleNixAttachmentsMsgsRelTable");
                break;
            case CODE_GROUP_SPOT:
                qb.setTables("tbRenleNixGroupSpotTable");
                break;
            case 17:
            case 18:
                qb.setTables("tbRenleNixNotificationTable");
                break;
            case 19:
                qb.setTables("tbRenleNixAttachmentsMsgsRelTable");
                break;
            case 24:
                qb.setTables("tbRenleNixSettings");
                break;
            case 25:
                qb.setTables("tbSpotBrosD3TargetsTable");
                // Queries on codes 100 and 101 are used to control a transaction and return null
                // instead of a cursor. Callers must pair every 100 with a later 101, so that the
                // writes made in between are committed together.
                qb.setProjectionMap(d3TargetsProjectionMap);
                // Marks the open transaction successful and ends it. It is only meaningful after a
                // 100; without an open transaction, endTransaction has nothing to close.
                break;
            case 26:
                qb.setTables("tbSpotBrosD3InstructionsTable");
                qb.setProjectionMap(d3InstructionsProjectionMap);
                break;
            case 27:
                qb.setTables("tbSpotBrosD3MessagesTable");
                qb.setProjectionMap(d3MessagesProjectionMap);
                break;
            case 28:
                qb.setTables("tbRenleNixNewsfeedItemsTable");
                qb.setProjectionMap(newsfeedItemsProjectionMap);
                break;
            case 29:
                qb.setTables("tbWatchedMessagesTable");
                qb.setProjectionMap(watchedMessagesProjectionMap);
                break;
            case 30:
                qb.setTables("tbSBMailPendingComments");
                qb.appendWhere("tbSBMailPendingCommentsMessageId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case 31:
                qb.setTables("tbSBMailPendingComments");
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case 32:
                qb.setTables("tbSBMailPendingComments");
                break;
            case 34:
                qb.setTables("tbRenleNixConversations");
                break;
            case 35:
            case 36:
                qb.setTables("tbEmojiUsage");
                // 35 and 36 share a table; only 36 narrows to a single _id.
                if (uriMatcher.match(uri) == 36) {
                    qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                }
                break;
            case 39:
                qb.setTables("tbRenleNixContacts");
                break;
            case 40:
                qb.setTables("tbRenleNixGroupSpotTable");
                break;
            case 41:
                qb.setTables("tbMessageReports");
                break;
            case 42:
                Logger2.debug("Search suggestions requested.");
                // The term is lowercased and normalized so that it can be compared against the
                // searchable normalized name and description columns. This case ignores
                // projection, selection and sortOrder.
                String searchTerm = uri.getLastPathSegment().toLowerCase();
                searchTerm = SearchTextUtils.normalize(searchTerm);
                // Rows are added contacts first, then groups. Both sources are mapped onto the
                // same five suggestion columns, so the indices depend on the order of
                // ContactColumns.PROJECTION and GroupSpotColumns.PROJECTION. The capacity of 1 is
                // only an initial size; the cursor grows as rows are added.
                MatrixCursor matrixCursor = new MatrixCursor(DatabaseColumns.SuggestionColumns.COLUMNS, 1);
                // Only contacts with tbRenleNixContactsContactType=1 are offered as suggestions.
                Cursor contactCursor = getDatabase().query(false, "tbRenleNixContacts", DatabaseColumns.ContactColumns.PROJECTION,
                        "(tbRenleNixContactsSearchableNormalizedName LIKE ?  OR tbRenleNixContactsSearchableNormalizedAbout LIKE ? ) AND tbRenleNixContactsContactType=1",
                        new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%"}, null, null, null, null);
                if (contactCursor.moveToFirst()) {
                    do {
                        matrixCursor.addRow(new String[]{contactCursor.getString(1) + " " + contactCursor.getString(2), contactCursor.getString(3), contactCursor.getString(10), contactCursor.getString(4), contactCursor.getString(6)});
                    } while (contactCursor.moveToNext());
                }
                contactCursor.close();
                Cursor groupsCursor = getDatabase().query(false, "tbRenleNixGroupSpotTable", DatabaseColumns.GroupSpotColumns.PROJECTION,
                        "tbRenleNixGroupSpotTableGSSearchableNormalizedName  LIKE ? OR tbRenleNixGroupSpotTableGSSearchableNormalizedDescription  LIKE ?",
                        new String[]{"%" + searchTerm + "%", "%" + searchTerm + "%"}, null, null, null, null);
                if (groupsCursor.moveToFirst()) {
                    do {
                        matrixCursor.addRow(new String[]{groupsCursor.getString(3), groupsCursor.getString(1), groupsCursor.getString(4), groupsCursor.getString(5), groupsCursor.getString(8)});
                    } while (groupsCursor.moveToNext());
                }
                groupsCursor.close();
                // The suggestion cursor gets no notification URI, so it does not refresh itself
                // when data changes.
                return matrixCursor;
            case 43:
                qb.setTables("DiscoverTable");
                break;
            case 44:
                qb.setTables("CloudTable");
                break;
            case 45:
            case 46:
                qb.setTables("tbRenleNixConversations");
                break;
            case 47:
                qb.setTables("PendingRequest");
                break;
            case 48:
                qb.appendWhere("_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                qb.setTables("PendingRequest");
                break;
            case 49:
                // The last path segment holds the 7-character chat code followed by the text to search.
                String source = uri.getLastPathSegment().toLowerCase();
                Logger2.debug("Chat search results: " + source);
                String chatCode = source.substring(0, 7);
                String valueToSearch = source.substring(7);
                Logger2.debug("Chat search results requested for chat sbcode " + chatCode + " and text " + valueToSearch);
                MatrixCursor matrixCursor1 = new MatrixCursor(DatabaseColumns.ChatSearchColumns.COLUMNS, 1);
                String[] selectionArgs1 = new String[]{chatCode, "%" + valueToSearch + "%"};
                // The rows come out ordered by creation date. The cursor indices follow
                // DatabaseColumns.ChatMessageColumns.PROJECTION, and the order in which they are
                // added must match ChatSearchColumns.COLUMNS, which is why index 25 sits between
                // 16 and 17. Changing either column list means re-aligning this row.
                Cursor chatCursor = getDatabase().query(false, "tbRenleNixConversationMsgs LEFT JOIN tbRenleNixContacts ON tbRenleNixConversationMsgsSBCode = tbRenleNixContactsSBCode", DatabaseColumns.ChatMessageColumns.PROJECTION,
                        "tbRenleNixConversationMsgsChatSBCode LIKE ? AND tbRenleNixConversationMsgsMessage LIKE ? ",
                        selectionArgs1, null, null, "tbRenleNixConversationMsgsCreatedDate", null);
                if (chatCursor.moveToFirst()) {
                    do {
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
            case 50:
                qb.setTables("tbRenleNixConversations LEFT OUTER JOIN tbRenleNixContacts ON (tbRenleNixConversationsSBCode=tbRenleNixContactsSBCode) LEFT OUTER JOIN tbRenleNixGroupSpotTable ON (tbRenleNixConversationsSBCode=tbRenleNixGroupSpotTableGSSBCode)");
                break;
            case 51:
                qb.setTables("tbRenleNixConversations");
                break;
            // Transaction control through special URIs.
            case 100:
                getDatabase().beginTransaction();
                return null;
            case 101:
                getDatabase().setTransactionSuccessful();
                getDatabase().endTransaction();
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A default order is used only when the caller passes no sortOrder. Codes without an entry
        // here, including 36, are returned unordered.
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            int match = uriMatcher.match(uri);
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
        String groupBy = isNeedDistinct ? "tbRenleNixConversationMsgsSBCode" : null;
        Cursor c = qb.query(getDatabase(), projection, selection, selectionArgs, groupBy, null, orderBy);
        // The cursor watches the requested URI, so a notifyChange on it makes observers requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = selection;
        Cursor cursor = null;
        int count;
        switch (uriMatcher.match(uri)) {
            // Contact observers are notified even when no row changed.
            case 1: {
                int contactsCount = getDatabase().update("tbRenleNixContacts", values, selection, selectionArgs);
                notifyContactsChanged();
                return contactsCount;
            }
            case 2: {
                String id = uri.getPathSegments().get(1);
                // Parenthesizing the caller's selection keeps the _id restriction binding even
                // when the selection contains OR.
                return getDatabase().update("tbRenleNixContacts", values,
                        "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            }
            // Observers are notified only when at least one conversation row changed. Only this
            // bulk path calls onConversationsUpdated; case 4 does not.
            case 3:
                count = getDatabase().update("tbRenleNixConversations", values, selection, selectionArgs);
                if (count > 0) {
                    onConversationsUpdated(values);
                    getContext().getContentResolver().notifyChange(DatabaseColumns.ChangeUris.CONVERSATIONS, null);
                }
                break;
            case 4: {
                String id = uri.getPathSegments().get(1);
                count = getDatabase().update("tbRenleNixConversations", values,
                        "_id=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(DatabaseColumns.ChangeUris.CONVERSATIONS, null);
                }
                break;
            }
            // This update sends no notification; code 6 updates the same table and notifies.
            case 5:
                return getDatabase().update("tbRenleNixConversationMsgs", values, selection, selectionArgs);
            case 6:
                count = getDatabase().update("tbRenleNixConversationMsgs", values, selection, selectionArgs);
                if (count > 0) {
                    notifyMessageChanged(uri);
                }
                return count;
            case 10:
                count = getDatabase().update("tbRenleNixProfile", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 11:
                return getDatabase().update("tbRenleNixProfilePics", values, selection, selectionArgs);
            case 15:
                return getDatabase().update("tbRenleNixAttachmentsTable", values, selection, selectionArgs);
            // Favorite-list observers are notified in addition only when the update touches the
            // favorite flag.
            case CODE_GROUP_SPOT:
                count = getDatabase().update("tbRenleNixGroupSpotTable", values, selection, selectionArgs);
                if (count > 0) {
                    notifyGroupSpotsChanged();
                    if (values.containsKey("tbRenleNixGroupSpotTableGSIsFavorite")) {
                        getContext().getContentResolver().notifyChange(DatabaseColumns.ChangeUris.FAVORITE_GROUP_SPOTS, null);
                    }
                }
                break;
            case 17:
            case 18:
                count = getDatabase().update("tbRenleNixNotificationTable", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 19:
                return getDatabase().update("tbRenleNixAttachmentsMsgsRelTable", values, selection, selectionArgs);
            case 24:
                return getDatabase().update("tbRenleNixSettings", values, selection, selectionArgs);
            case 25:
                return getDatabase().update("tbSpotBrosD3TargetsTable", values, selection, selectionArgs);
            case 26:
                return getDatabase().update("tbSpotBrosD3InstructionsTable", values, selection, selectionArgs);
            case 27:
                return getDatabase().update("tbSpotBrosD3MessagesTable", values, selection, selectionArgs);
            case 28:
                count = getDatabase().update("tbRenleNixNewsfeedItemsTable", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 29:
                return getDatabase().update("tbWatchedMessagesTable", values, selection, selectionArgs);
            // The message-id restriction is ANDed after the caller's selection. The caller's
            // selectionArgs still bind only to placeholders in that selection.
            case 30: {
                String idWhere = "tbSBMailPendingCommentsMessageId = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                String fullWhere = !TextUtils.isEmpty(selection) ? selection + " AND " + idWhere : idWhere;
                count = getDatabase().update("tbSBMailPendingComments", values, fullWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case 31: {
                String idWhere = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                String fullWhere = !TextUtils.isEmpty(selection) ? selection + " AND " + idWhere : idWhere;
                count = getDatabase().update("tbSBMailPendingComments", values, fullWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case 32:
                count = getDatabase().update("tbSBMailPendingComments", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(DatabaseColumns.PendingComments.CONTENT_URI, null);
                break;
            case 35:
                count = getDatabase().update("tbEmojiUsage", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(DatabaseColumns.EmojiUsage.CONTENT_URI, null);
                break;
            case 36: {
                String idWhere = "_id = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                String fullWhere = !TextUtils.isEmpty(selection) ? selection + " AND " + idWhere : idWhere;
                count = getDatabase().update("tbEmojiUsage", values, fullWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(DatabaseColumns.EmojiUsage.CONTENT_URI, null);
                break;
            }
            // The emoji code is bound as an argument rather than concatenated. The result is 1
            // whenever the statement runs, even if no row has that code, and 0 only when
            // SQLException is thrown.
            case 37: {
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
                    // Incrementing in SQL avoids a read-then-write race between concurrent
                    // callers.
                    getDatabase().execSQL(sql.toString(), new String[]{emojiCode});
                    getContext().getContentResolver().notifyChange(DatabaseColumns.EmojiUsage.CONTENT_URI, null);
                    Logger2.debug("Executed increase emoji usage sentence: " + sql);
                    return 1;
                } catch (SQLException e) {
                    Logger2.error("Error executing increase emoji usage sentence: " + sql + ", 0");
                    return 0;
                }
            }
            // The chat codes are read inside the same transaction as the update, and chats are
            // notified only after endTransaction. This way observers requery committed data. The
            // query is distinct, so each chat is notified once even if it holds several matching
            // messages.
            case 38: {
                // Updates messages and notifies every chat that holds a message with the given raw id.
                getDatabase().beginTransaction();
                List<String> chatCodes = new ArrayList<>();
                try {
                    String rawMessageId = uri.getPathSegments().get(1);
                    if (rawMessageId != null) {
                        cursor = getDatabase().query(true, "tbRenleNixConversationMsgs",
                                new String[]{"tbRenleNixConversationMsgsChatSBCode"},
                                "tbRenleNixConversationMsgsRawMessageId=?", new String[]{rawMessageId}, null, null, null, null);
                    } else {
                        // Without a raw id the cursor stays null, and the update still runs, but
                        // no chat is notified.
                        Logger2.error("[CONVER_MSGS_WITH_RAW_ID_TO_NOTIFY_CHATS_ID] No rawMessageId found! uri: "
                                + uri.toString() + ", 3");
                    }
                    count = getDatabase().update("tbRenleNixConversationMsgs", values, selection, selectionArgs);
                    while (cursor != null && cursor.moveToNext()) {
                        chatCodes.add(cursor.getString(cursor.getColumnIndex("tbRenleNixConversationMsgsChatSBCode")));
                    }
                    getDatabase().setTransactionSuccessful();
                } finally {
                    getDatabase().endTransaction();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                for (String chatCode : chatCodes) {
                    notifyChatChanged(chatCode);
                }
                break;
            }
            case 39:
                return getDatabase().update("tbRenleNixContacts", values, selection, selectionArgs);
            case 40:
                return getDatabase().update("tbRenleNixGroupSpotTable", values, selection, selectionArgs);
            case 41:
                return getDatabase().update("tbMessageReports", values, selection, selectionArgs);
            case 43:
                return getDatabase().update("DiscoverTable", values, selection, selectionArgs);
            case 44:
                return getDatabase().update("CloudTable", values, selection, selectionArgs);
            // No break here: the id restriction is built into "where" and the update runs in case
            // 47. The caller's selection is parenthesized so that an OR inside it cannot widen the
            // update beyond this _id.
            case 48: {
                String id = uri.getPathSegments().get(1);
                where = "_id = " + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }
            // Falls through: a single pending request is updated with the id restriction added.
            case 47:
                count = getDatabase().update("PendingRequest", values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Only cases that break out of the switch reach this return; the others return directly.
        return count;
    }
}
