package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.renlenix.utils.CryptoUtils;
import com.renlenix.utils.DeviceUtils;
import com.renlenix.utils.Logger;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

@SuppressLint({"DefaultLocale"})
public class RenleNixProvider extends ContentProvider {
    // Opens the encrypted local database file and applies per-step schema changes, each guarded so
    // that a step whose change is already present does not abort the others.
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_PASSWORD_KEY = "sticky_last_message_id";
        private static boolean initialized = false;
        private static String cachedKey = "";

        public DatabaseHelper(Context context) {
            // Raising the version makes SQLiteOpenHelper run its upgrade path on existing files.
            // Older files must still be upgradable from their stored version.
            super(context, "renlenix.db", null, 119);
            Logger.debug("DataBase encryption - context: " + context + ", file name: renlenix.db");
        }

        /**
         * Errors are swallowed. If the column does not exist yet, the update is silently skipped,
         * so it must run after addAgendaTimestampAndCompanyIdColumns.
         */
        private void resetAgendaTimestamp(SQLiteDatabase db) {
            try {
                db.execSQL("UPDATE tbRenleNixProfile SET tbRenleNixProfileAgendaTimestamp = '0'");
            } catch (Exception e) {
            }
        }

        /**
         * All three ALTERs share one try. If the first column already exists, the later two are
         * skipped as well.
         */
        private void addSyncHashColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactshash TEXT");
                db.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSHash TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileLastNewsfeedCheckDate TEXT");
            } catch (Exception e) {
            }
        }

        private void addNotificationIdColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixNotificationTable ADD COLUMN tbRenleNixNotificationTableNotificationId TEXT");
            } catch (Exception e) {
            }
        }

        private void addPendingRequestUserInfoColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE PendingRequest ADD COLUMN EventUserInfo STRING");
            } catch (Exception e) {
            }
        }

        private void addNotificationProfilePicColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixNotificationTable ADD COLUMN tbRenleNixNotificationTableProfilePicMd5 TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Both ALTERs share one try, so a failure on the first skips the second.
         */
        private void addCommentDateAndPhoneKeyColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbSBMailPendingComments ADD COLUMN tbSBMailPendingCommentsCommentDate INTEGER");
                db.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsPhoneKey TEXT");
            } catch (Exception e) {
            }
        }

        private void addCommentsNotifsColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixSettings ADD COLUMN tbRenleNixSettingsCommentsNotifsEnabled INTEGER");
            } catch (Exception e) {
            }
        }

        private void addLastPhoneLoginColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsLastPhoneLogin TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Dropping and recreating clears all stored discover data. It runs on every call, not only
         * when the schema differs.
         */
        private void recreateDiscoverTable(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS DiscoverTable");
                // The statement is logged before execution, so the last debug line identifies the
                // failing SQL.
                Logger.debug("CREATE TABLE DiscoverTable (_id INTEGER PRIMARY KEY,DiscoverTableEventData STRING,DiscoverTableLastUpdateTime INTEGER );");
                db.execSQL("CREATE TABLE DiscoverTable (_id INTEGER PRIMARY KEY,DiscoverTableEventData STRING,DiscoverTableLastUpdateTime INTEGER );");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * One try covers every step. If recreating CloudTable fails, PendingRequest and the
         * suggestion columns are left untouched.
         */
        private void recreateCloudTableAndAddSuggestColumns(SQLiteDatabase db) {
            try {
                // DROP then CREATE discards every row already stored in CloudTable and
                // PendingRequest.
                db.execSQL("DROP TABLE IF EXISTS CloudTable");
                Logger.debug("CREATE TABLE CloudTable (_id INTEGER PRIMARY KEY,CloudTableDataAllItems STRING,CloudTableDataImageItems STRING,CloudTableDataVideoItems STRING,CloudTableDataAudioItems STRING,CloudTableTimeStampAllItems INTEGER, CloudTableTimeStampImageItems INTEGER, CloudTableTimeStampVideoItems INTEGER, CloudTableTimeStampAudioItems INTEGER, CloudTableDirtyAllItems INTEGER, CloudTableDirtyImageItems INTEGER, CloudTableDirtyVideoItems INTEGER, CloudTableDirtyAudioItems INTEGER, CloudTableSbCode STRING );");
                db.execSQL("CREATE TABLE CloudTable (_id INTEGER PRIMARY KEY,CloudTableDataAllItems STRING,CloudTableDataImageItems STRING,CloudTableDataVideoItems STRING,CloudTableDataAudioItems STRING,CloudTableTimeStampAllItems INTEGER, CloudTableTimeStampImageItems INTEGER, CloudTableTimeStampVideoItems INTEGER, CloudTableTimeStampAudioItems INTEGER, CloudTableDirtyAllItems INTEGER, CloudTableDirtyImageItems INTEGER, CloudTableDirtyVideoItems INTEGER, CloudTableDirtyAudioItems INTEGER, CloudTableSbCode STRING );");
                // PendingRequest is recreated without EventUserInfo.
                // addPendingRequestUserInfoColumn must run after this step to add it back.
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

        private void addEmailbookUploadedColumn(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailbookUploaded INTEGER");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailbookUploaded INTEGER");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        private void addNewsfeedNotifiedColumn(SQLiteDatabase db) {
            try {
                // With DEFAULT 0, rows that already exist read 0 in the new column rather than
                // NULL.
                Logger.debug("ALTER TABLE tbRenleNixNewsfeedItemsTable ADD COLUMN tbRenleNixNewsfeedItemsTableNotified INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE tbRenleNixNewsfeedItemsTable ADD COLUMN tbRenleNixNewsfeedItemsTableNotified INTEGER DEFAULT 0");
            } catch (Exception e2) {
                Logger.error("Exception e: " + e2.getMessage() + ", locMsg: " + e2.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Each ALTER has its own try, so a column that already exists does not stop the remaining
         * ones from being added.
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

        private void addLastReadDateColumn(SQLiteDatabase db) {
            try {
                Logger.debug("ALTER TABLE tbRenleNixConversations ADD COLUMN tbRenleNixConversationsLastReadDate INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE tbRenleNixConversations ADD COLUMN tbRenleNixConversationsLastReadDate INTEGER DEFAULT 0");
            } catch (Exception e) {
                Logger.error("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        private void addPromoStatusColumn(SQLiteDatabase db) {
            try {
                // Existing profile rows get -1 in the new column, not NULL.
                Logger.debug("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfilePromoStatus INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfilePromoStatus INTEGER DEFAULT -1");
            } catch (Exception e2) {
            }
        }

        /**
         * Both columns share one try. If AgendaTimestamp already exists, CompanyId is not added.
         */
        private void addAgendaTimestampAndCompanyIdColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileAgendaTimestamp TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileCompanyId TEXT");
            } catch (Exception e) {
            }
        }

        private void addNotOwnUnreadMsgNumColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixConversations ADD COLUMN tbRenleNixConversationsNotOwnUnreadMsgNum INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        /**
         * The three ALTERs share one try, so the first failure skips the rest.
         */
        private void addAgendaAclColumns(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileAgendaMode TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileACLMode TEXT");
                db.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileACLDomains TEXT");
            } catch (Exception e) {
            }
        }

        private void addGroupSpotModeColumn(SQLiteDatabase db) {
            try {
                // Existing group rows read '0' as text, not the integer 0.
                db.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSMode TEXT DEFAULT '0'");
            } catch (Exception e) {
            }
        }

        /**
         * This checks only that the file exists, not that it opens or which key it needs.
         */
        private static boolean databaseExists(Context context) {
            return new File(context.getDatabasePath("renlenix.db").getAbsolutePath()).exists();
        }

        public static boolean canOpenWithPassword(Context context, String password) {
            SQLiteDatabase test = null;
            try {
                // Flag 0 opens read-write without CREATE_IF_NECESSARY, so a missing file throws
                // and yields false instead of creating an empty database.
                test = SQLiteDatabase.openDatabase(context.getDatabasePath("renlenix.db").getAbsolutePath(), password, null, 0);
                test.close();
            } catch (SQLiteException ex) {
            }
            // openDatabase either returns an open handle or throws, so a non-null handle means the
            // password was accepted. If close() itself throws a SQLiteException, the handle is
            // already set and the result is still true.
            return test != null;
        }

        public static boolean canOpenWithoutPassword(Context context) {
            // An empty password checks whether the file opens without a key.
            return canOpenWithPassword(context, "");
        }

        // Deletes group and spot conversations that no longer have a matching group spot row
        private void deleteOrphanedConversations(SQLiteDatabase db) {
            Cursor cursor = null;
            Cursor knows = null;
            ArrayList<String> toDelete = new ArrayList<>();
            try {
                cursor = db.query(false, "tbRenleNixConversations", DatabaseTables.ConversationsTable.TABLE_COLUMNS, "tbRenleNixConversationsExtraTwo ='G' OR tbRenleNixConversationsExtraTwo ='S'", null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    while (true) {
                        cv.clear();
                        // Index 1 is the second entry of ConversationsTable.TABLE_COLUMNS, which
                        // must stay the SB code column for this lookup to match.
                        String sbcode = cursor.getString(1);
                        // String.valueOf turns a null code into the text "null", which matches no
                        // row and marks that conversation for deletion.
                        knows = db.query(false, "tbRenleNixGroupSpotTable", DatabaseTables.GroupsTable.TABLE_COLUMNS, "tbRenleNixGroupSpotTableGSSBCode =?", new String[]{String.valueOf(sbcode)}, null, null, null, null);
                        boolean hasKnows = knows.moveToFirst();
                        // Each lookup cursor is closed inside the loop. The finally block only
                        // catches the one left open if an exception interrupts an iteration.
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
                // The deletes run in finally, after both cursors are closed. Codes collected
                // before a query failure are still deleted. Exceptions from delete are not caught
                // here and reach the caller.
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
         * Returns false when the file is absent or cannot be removed.
         */
        private static boolean deleteDatabaseFile(Context context) {
            return new File(context.getDatabasePath("renlenix.db").getAbsolutePath()).delete();
        }

        /**
         * The same device id always yields the same key: PBKDF2 with HmacSHA1, 1000 iterations, 32
         * bytes. Changing any of these parameters, or the encoder, makes existing files
         * unopenable.
         */
        private static String deriveDatabaseKey(Context context) {
            String key = "";
            try {
                String d = DeviceUtils.getDeviceId(context);
                byte[] k = "".getBytes();
                try {
                    // If pbkdf2 throws one of these checked exceptions, k stays the empty array it
                    // was initialised with.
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
            // Only an empty result switches to the fixed key. Any non-empty encoding is used as
            // is.
            if (TextUtils.isEmpty(key)) {
                Logger.debug("DataBase encryption - derived empty, go hardcoded");
                key = "YOUR_DATABASE_KEY";
            }
            return key;
        }

        private static void verifySecurePreferences(Context context, boolean addKey) {
            MultiprocessPreferences.PreferencesEditor editor = MultiprocessPreferences.getInstance(context).edit(addKey);
            editor.putString("whatever_key", "some_value");
            // apply() exists from API 9 on. Older releases need the synchronous commit().
            if (Build.VERSION.SDK_INT > 8) {
                editor.apply();
            } else {
                editor.commit();
            }
            // The value is read back after release, so the log shows what a fresh read returns for
            // the chosen edition.
            MultiprocessPreferences.getInstance(context).release(addKey);
            Logger.debug("DataBase encryption - dummy test, readValue: " + MultiprocessPreferences.getInstance(context).getString("whatever_key", "", addKey) + ", with wantsSecureEdition: " + addKey);
        }
    }

}
