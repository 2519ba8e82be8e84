package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;

import com.renlenix.utils.Logger2;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {

    // Creates the schema and applies the version-by-version upgrade steps.
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static boolean initialized = false;

        private void addAttachmentPreviewColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixConversationMsgs ADD COLUMN AttachmentPreviewData TEXT");
            } catch (Exception e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        /**
         * Passes status 9 through setProfileStatus, so it updates all profile rows or inserts one.
         */
        private static boolean setProfileStatusToNine(SQLiteDatabase database) {
            return setProfileStatus(database, 9);
        }

        private void recreateEmojiUsageTable(SQLiteDatabase database) {
            try {
                // Dropping first lets the create succeed whether or not the table exists. Stored
                // usage counts are lost.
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
            // Reached only when no row was updated, meaning the table is empty. The inserted row
            // holds only the status column. insert returns -1 on failure, so false means neither
            // the update nor the insert changed anything.
            return database.insert("tbRenleNixProfile", null, values) > 0L;
        }

        private void addCommentColumns(SQLiteDatabase database) {
            // All three ALTERs share one try. If the first throws, for example because the column
            // already exists, the remaining columns are not added. The exception is only logged,
            // so the fall-through in onUpgrade still goes on to later steps.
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
                // secure_delete reads back as 0 when off. Any other value is left alone.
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

        private void recreateMessageReportsTable(SQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE IF EXISTS tbMessageReports");
                Logger2.c("CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType INTEGER NOT NULL);");
                database.execSQL("CREATE TABLE tbMessageReports (_id INTEGER PRIMARY KEY AUTOINCREMENT,tbMessageReportsReportId TEXT NOT NULL,tbMessageReportsMessageId TEXT NOT NULL,tbMessageReportsSuedSBCode TEXT NOT NULL,tbMessageReportsIncidenceDesc TEXT NOT NULL,tbMessageReportsContextSBCode TEXT NOT NULL,tbMessageReportsIncidenceType INTEGER NOT NULL);");
            } catch (Exception e) {
                Logger2.g("Exception e: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage() + ", 3");
            }
        }

        private void upgradeToVersion88(SQLiteDatabase database) {
            // Orphaned conversations are deleted before missing ones are created. Both run for
            // every oldVersion from 79 to 88.
            deleteOrphanedConversations(database);
            createMissingConversations(database);
        }

        private void addProfileStorageAndCompanyColumns(SQLiteDatabase database) {
            // Exceptions are silently dropped here. Any failing statement skips every statement
            // after it in this helper, including the AgendaTimestamp reset on the last line.
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileStorageData TEXT");
                // SQLite fills existing rows with the column default, so every existing group gets
                // scope '1'.
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSScope TEXT DEFAULT '1'");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsCompanyName TEXT");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsCompanyId TEXT");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsCompanyVisualId TEXT");
                database.execSQL("ALTER TABLE tbRenleNixNotificationTable ADD COLUMN tbRenleNixNotificationTableCompanyName TEXT DEFAULT ''");
                // Sets the AgendaTimestamp of every profile row to '0'. This runs only if all the
                // ALTERs above it succeeded.
                database.execSQL("UPDATE tbRenleNixProfile SET tbRenleNixProfileAgendaTimestamp= '0'");
            } catch (Exception e) { }
        }

        private void addLastSessionDateColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileLastSessionDate TEXT DEFAULT '0'");
            } catch (Exception e) { }
        }

        private void addGroupBanAndAdminLists(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSBanSBCodeList TEXT");
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSAdminSBCodeList TEXT");
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsUserEmailMD5 TEXT");
            } catch (Exception e) { }
        }

        private void addGroupAccessColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSAccess TEXT");
            } catch (Exception e) { }
        }

        private void addContactAppUrlColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixContacts ADD COLUMN tbRenleNixContactsAppUrl TEXT");
                // Same reset as in addProfileStorageAndCompanyColumns. It is skipped if the AppUrl
                // column cannot be added.
                database.execSQL("UPDATE tbRenleNixProfile SET tbRenleNixProfileAgendaTimestamp = '0'");
            } catch (Exception e) { }
        }

        private void addEmailBookDigestColumn(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileEmailBookDigest TEXT");
            } catch (Exception e) { }
        }

        /**
         * This differs from recreateMessageReportsTable only in the IncidenceType column, TEXT
         * here instead of INTEGER. The drop discards any stored reports. Upgrades from 87 or older
         * run both versions, and this one wins.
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
                // Fills the new column for existing contacts. It is skipped if the ALTER throws.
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
                // Contact normalization runs again right after the About column is added. Upgrades
                // from 108 or older therefore run it twice.
                normalizeContactNames(database);
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSSearchableNormalizedName TEXT");
                database.execSQL("ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSSearchableNormalizedDescription TEXT");
                // Runs only after both group columns were added. A failure in any earlier
                // statement skips it and leaves both contact and group search columns unfilled.
                normalizeGroupSpotNames(database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void addPasswordHashColumns(SQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfilePasswordHash TEXT");
                database.execSQL("ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileTK TEXT");
                // Runs only if both profile columns were added. If either ALTER throws, the stored
                // password is not hashed.
                hashProfilePassword(database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Create the database.
        @Override
        public void onCreate(SQLiteDatabase database) {
            Logger2.c("DataBase Version: 119, dataBase: " + database);
            createTables(database);
        }

        /**
         * Enables secure delete each time the database is opened.
         */
        @Override
        public void onOpen(SQLiteDatabase database) {
            super.onOpen(database);
            // secure_delete belongs to the connection, not to the file, so it must be set again on
            // every open rather than once at create or upgrade time.
            enableSecureDelete(database);
        }

        // Update the database.
        @Override
        @SuppressWarnings("fallthrough")
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Logger2.c("DataBase Version: " + newVersion + ", oldVersion: " + oldVersion);
            // Cases fall through on purpose. Starting at oldVersion, every step below runs in
            // order up to the break after 118, so a database at 90 gets steps 90 through 118. A
            // new version needs its step added after case 118's call, with the break moved below
            // it.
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
                    // Versions 69 to 78 go straight to onCreate and break, so none of the
                    // per-version steps below run for them.
                    onCreate(database);
                    break;
                case 79:
                    addAboutMeColumn(database);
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
                    addDatabaseVersion98Changes(database);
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
                    // 118 is the last version with a step. Reaching here means the upgrade is
                    // complete.
                    addLastPhoneLoginColumn(database);
                    break;
                // Versions below 69, or above 118, get no upgrade work at all.
                default:
                    break;
            }
        }
    }

}
