package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.net.Uri;

import com.renlenix.utils.Logger2;
import com.renlenix.utils.StatementBinder;
import java.util.ArrayList;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {

    // utility URI matcher
    private static final UriMatcher uriMatcher;

    //The underlying database
    public static SQLiteDatabase database;

    /**
     * Inserts every ContentValues row with one compiled statement inside a single transaction. A
     * row that fails is logged and skipped, and the loop goes on with the next one. Returns how
     * many rows got a row id other than -1.
     */
    private int insertConversationMessages(Uri uri, ContentValues[] values) {
        getDatabase().beginTransaction();
        int numSuccesfullInsertions = 0;
        SQLiteStatement insertStmt = null;
        long id;
        try {
            // The column order here must match the bind indexes below; adding a column means
            // adding a placeholder and shifting no existing index.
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
            // All 23 placeholders are rebound for every row, so no value carries over from the
            // previous row.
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

                try {
                    id = insertStmt.executeInsert();
                    // executeInsert returns -1 when no row was inserted; only real row ids count.
                    if (id != -1)
                        numSuccesfullInsertions++;
                } catch (SQLiteConstraintException sce) {
                    Logger2.warn("INSERT constraint exception, locMsg: " + sce.getLocalizedMessage() + ", msg: " + sce.getMessage() + " numSuccesfullInsertions: " + numSuccesfullInsertions);
                } catch (Exception e) {
                    Logger2.error("INSERT exception, locMsg: " + e.getLocalizedMessage() + ", msg: " + e.getMessage() + " numSuccesfullInsertions: " + numSuccesfullInsertions + ", 3");
                }
            }
        } finally {
            // The statement is closed before the transaction ends.
            if (insertStmt != null)
                insertStmt.close();
            // The transaction is marked successful even if an exception escaped the loop, so
            // earlier inserts are kept.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
            Logger2.debug("numSuccesfullInsertions: " + numSuccesfullInsertions + ", values: " + values.length);
            if (numSuccesfullInsertions > 0) {
                // returning here also drops any exception thrown above
                if (uriMatcher.match(uri) == 5)
                    return numSuccesfullInsertions;
                notifyChatChanged(uri);
            }
        }
        return numSuccesfullInsertions;
    }

    /**
     * Upserts group spots keyed by SB code. Each row is first inserted; any insert failure,
     * whether a constraint clash or something else, falls back to an UPDATE of the row with the
     * same SB code. The returned count covers both inserted and updated rows.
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

            // Type and creation date are set only by the INSERT, so an update leaves the stored
            // values untouched. The 13th placeholder is the SB code used in the WHERE clause.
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
                // Favorite is always 0 on insert and is not in the UPDATE column list, so updating
                // an existing row keeps its stored favorite flag.
                long isFav = 0;
                String desc = ct.getAsString("tbRenleNixGroupSpotTableGSDesc");
                String creatorSbCode = ct.getAsString("tbRenleNixGroupSpotTableGSCreatorSBCode");
                Long creationDate = ct.getAsLong("tbRenleNixGroupSpotTableGSCreationDate");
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
                    // Treat a thrown insert the same as a -1 result, so both paths reach the
                    // update branch.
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
                    StatementBinder.bindString(updateStmt, 13, sbCode);

                    try {
                        updateStmt.execute();
                        Logger2.debug("updated for sbcode " + sbCode);
                        // Counted once execute() returns without throwing; execute() reports no
                        // row count, so this also counts an update that matched no row.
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
            // Always committed, so rows that succeeded stay stored even when another row or the
            // loop failed.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
            if (numSuccesfullInsertions > 0)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        Logger2.debug("insertions: " + numSuccesfullInsertions);
        return numSuccesfullInsertions;
    }

    /**
     * Returns the static database, which must already be set before any insert or batch is run.
     */
    private SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The URI must have at least two path segments; the second is taken as the chat SB code.
     */
    private void notifyChatChanged(Uri uri) {
        String chatSBCode = uri.getPathSegments().get(1);
        if (chatSBCode == null) {
            Logger2.error("No chatSBCode found! uri: " + uri.toString() + ", 3");
            return;
        }
        notifyChatSbCodeChanged(chatSBCode);
    }

    private void notifyChatSbCodeChanged(String chatSBCode) {
        Uri chatUri = Uri.withAppendedPath(RenleNixContract.ChatUris.CHAT_SB_CODE_URI, chatSBCode);
        getContext().getContentResolver().notifyChange(chatUri, null);
    }

    private void notifyGroupSpotsChanged() {
        getContext().getContentResolver().notifyChange(RenleNixContract.GroupSpotUris.GROUP_SPOTS_URI, null);
    }

    /**
     * A G or C type notifies message reports, discover and conversations-and-contacts. An N type
     * notifies pending requests only. Any other type notifies only CONVERSATIONS_URI. Null values,
     * or values without the type key, notify every conversation-related URI.
     */
    private void notifyConversationsChanged(ContentValues values) {
        Logger2.debug("values: " + values);

        getContext().getContentResolver().notifyChange(RenleNixContract.ConversationUris.CONVERSATIONS_URI, null);

        // notify the observers for the messageReports & discover
        if (values != null && values.containsKey("tbRenleNixConversationsExtraTwo")) {
            // Keyed by the conversations ExtraTwo column, which carries the conversation type
            // letter here.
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

    private void notifyContactsChanged() {
        getContext().getContentResolver().notifyChange(RenleNixContract.ContactUris.CONTACTS_URI, null);
    }

    /**
     * Runs the whole batch in one transaction. If any operation throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back all of them.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The insert helpers open their own transactions, which nest inside this one when reached
        // through a batch.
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
     * Conversation message codes 5, 6 and 7, group spot code 16 and contacts code 1 use the
     * batched paths. Every other URI falls back to the base class, which inserts the values one
     * row at a time.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        long startTime = System.currentTimeMillis();
        int numInserted;
        int match = uriMatcher.match(uri);
        switch (match) {
            case 5:
            case 6:
            case 7:
                Logger2.debug("convMsgs, values: " + values.length + ", uri: " + uri.toString());
                numInserted = insertConversationMessages(uri, values);
                break;
            case 16:
                Logger2.debug("groupSpot, values: " + values.length + ", uri: " + uri.toString());
                numInserted = insertGroupSpots(uri, values);
                break;
            case 1:
                Logger2.debug("contacts, values: " + values.length);
                numInserted = insertContacts(uri, values);
                break;
            default:
                Logger2.debug("DEFAULT!! values: " + values.length + ", uri: " + uri.toString());
                numInserted = super.bulkInsert(uri, values);
                break;
        }
        Logger2.debug((System.currentTimeMillis() - startTime) + " ms");
        return numInserted;
    }

}
