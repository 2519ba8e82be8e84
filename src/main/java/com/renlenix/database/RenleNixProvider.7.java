package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.TextUtils;

import com.renlenix.utils.CryptoUtils;
import com.renlenix.utils.Logger2;
import com.renlenix.utils.SearchTextUtils;

import java.io.File;
import java.io.IOException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {
    public static final boolean DEBUG;
    
  
    /**
     * Opens the SQLCipher database and holds the upgrade steps for its schema. The password
     * helpers and encryptDatabase are static, so they can be used before any helper instance
     * exists.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DB_PASSWORD_KEY = "sticky_last_message_id";
		private static boolean initialized;

		/**
		 * Password derived in memory when MultiprocessPreferences is unsupported, kept so the
		 * derivation runs at most once per process while it yields a non-empty value.
		 */
		private static String cachedKey = "";


		public static String getPassword(Context context) {
			return getOrCreatePassword(context, false);
		}

		/**
		 * Returns "" at once whenever DEBUG is false, even if newPassword is true. Otherwise a new
		 * password is made when none is stored or newPassword is true. With
		 * MultiprocessPreferences it is random and saved under DB_PASSWORD_KEY; without them it is
		 * derived again and cached in memory.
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
		 * Same DEBUG rule as getOrCreatePassword. With MultiprocessPreferences this may return ""
		 * when nothing has been saved yet, which is what makes the caller generate a password.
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
		 * The static flag makes loadLibs run only on the first call in a process; later calls only
		 * log.
		 */
		public static void initializeSQLCipher(Context context) {
			Logger2.debug("DataBase encryption - initializeSQLCipher for context " + context);
			if (!initialized) {
				SQLiteDatabase.loadLibs(context);
				initialized = true;
			}
		}

		/**
		 * Copies a plain database into an encrypted file and swaps it in under the same name. A
		 * forceVersion of -1 keeps the plain database's version.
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
			// The order matters: the encrypted copy is attached, filled by sqlcipher_export and
			// detached while the plain handle is still open. The plain file is deleted only after
			// that.
			originalUnencryptedDb.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
					tmpDbFile.getAbsolutePath(), password));
			originalUnencryptedDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			originalUnencryptedDb.rawExecSQL("DETACH DATABASE encrypted;");
			// The version has to be read here, because the plain handle is closed on the next
			// step.
			if (forceVersion == -1) {
				forceVersion = originalUnencryptedDb.getVersion();
			}
			originalUnencryptedDb.close();
			originalDbFile.delete();
			tmpDbFile.renameTo(originalDbFile);
			final SQLiteDatabase encryptedDatabase = SQLiteDatabase.openOrCreateDatabase(originalDbFile, password, null);
			// The version is written onto the reopened file so the helper sees the kept or forced
			// version after the swap.
			encryptedDatabase.setVersion(forceVersion);
			Logger2.debug("DataBase encryption - Opened new encrypted database");
			return encryptedDatabase;
		}

		/**
		 * A failure, such as the column already existing, is only logged, so running this step
		 * again does not stop the upgrade.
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
				// In the group projection, column 1 is the code and column 5 is copied to
				// ExtraTwo.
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
					// The existence check only needs moveToFirst, so the per-row cursor is closed
					// before any insert.
					boolean hasConversation = cConversation.moveToFirst();
					if (!cConversation.isClosed()) {
						cConversation.close();
					}
					if (!hasConversation) {
						// One ContentValues is reused, so it is cleared for each group to stop
						// fields from the previous row carrying over.
						values.clear();
						String extraTwo = cGroups.getString(5);
						values.put("tbRenleNixConversationsSBCode", sbCode);
						values.put("tbRenleNixConversationsInUse", 1);
						values.put("tbRenleNixConversationsPreviewText", "");
						values.put("tbRenleNixConversationsLastRecvMsgDate", 0);
						values.put("tbRenleNixConversationsLastMsgDate", 0);
						values.put("tbRenleNixConversationsUnreadMsgNum", 0);
						values.put("tbRenleNixConversationsGetMessages", 0);
						values.put("tbRenleNixConversationsAvailableMsgs", 0);
						values.put("tbRenleNixConversationsExtraTwo", extraTwo);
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
		 * Only the first profile row with status 6 is read: column 3 is the plain password and
		 * column 6 the salt. The plain password is blanked and its hash stored. With no such row
		 * nothing changes.
		 */
		private void hashProfilePassword(SQLiteDatabase db) {
			String filter = "tbSpotBrosProfileStatus=6";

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
		 * Every step sits in one try, so the first failure skips all the steps after it and is
		 * only logged. The drops discard any existing rows in those tables.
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
				// This version of the pending comments table has no CommentUniqueId column;
				// recreatePendingCommentsTable adds it.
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
                newsfeedConvValues.put("tbRenleNixConversationsSBCode", AppDatabase.NEWSFEED_SB_CODE);
                newsfeedConvValues.put("tbRenleNixConversationsUnreadMsgNum", 0);
                // insert returns -1 when the row cannot be written, for example when the newsfeed
                // code already exists, and that value is only logged.
                long rowId = db.insert("tbRenleNixConversations", null, newsfeedConvValues);
                Logger2.debug("Newsfeed conversation inserted rowId: " + rowId);

                String sql4 = "ALTER TABLE tbRenleNixGroupSpotTable ADD COLUMN tbRenleNixGroupSpotTableGSProfilePicMD5 TEXT ";
                db.execSQL(sql4);
                // The column must be added before this update. The update then sets it to "" on
                // every existing row instead of leaving it null.
                newsfeedConvValues.clear();
                newsfeedConvValues.put("tbSpotBrosGroupSpotTableGSProfilePicMD5", "");
                db.update("tbRenleNixGroupSpotTable", newsfeedConvValues, null, null);

                String sql5 = "ALTER TABLE tbRenleNixProfile ADD COLUMN tbRenleNixProfileTokenRegDate INTEGER";
                db.execSQL(sql5);

            }catch(Exception ex){
                Logger2.warning("exception: " + ex.getLocalizedMessage() + ", msg: " + ex.getMessage());
            }
        }


		/**
		 * All conversation rows are lost. The new table makes SBCode UNIQUE, so later inserts of
		 * an existing code fail.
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
		 * Not wrapped in a try, so a failure here reaches the caller.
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
		 * Only contacts of type 1 are handled. Columns 1 and 2 are the first and last names, 3 the
		 * code and 10 the about text. Each row is updated by its code.
		 */
		private void normalizeContactNames(SQLiteDatabase db) {
			String filterContacts = "tbSpotBrosContactsContactType=1";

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
					// Plain string joining turns a null first or last name into the text "null",
					// for example null + " " + "Ruiz" gives "null Ruiz".
					String rawName = firstName+" "+lastName;
					String normalizedName = SearchTextUtils.normalize(rawName);
					String normalizedAboutMe = SearchTextUtils.normalize(aboutMe);
					Logger2.debug("normalize " + rawName + "(" + sbCode + "): " + normalizedName);

					ContentValues values = new ContentValues();
					values.put("tbRenleNixContactsSearchableNormalizedName", normalizedName);
					values.put("tbRenleNixContactsSearchableNormalizedAbout", normalizedAboutMe);

					db.update("tbRenleNixContacts", values, "tbRenleNixContactsSBCode=" + DatabaseUtils.sqlEscapeString(String.valueOf(sbCode)), null);
				} while(cContacts.moveToNext());
			}

			cContacts.close();
		}

		/**
		 * Every group or spot row is handled. Column 1 is the code, 3 the name and 4 the
		 * description.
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
		 * Each index has its own try, so one failing drop or create is logged and the rest still
		 * run. Creating a unique index fails while duplicate values exist in its column.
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
	}
}
