package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;

import com.renlenix.utils.Logger2;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Silences the lint warning for locale-less String.format and case conversion anywhere in this
 * class.
 */
@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static boolean initialized = false;

		/**
		 * Rebuilds the whole schema. Every table is dropped before it is created, so calling this
		 * on an existing database erases all rows, including the profile. The newsfeed
		 * conversation is the only row written back. Each DROP must come before its CREATE,
		 * because CREATE TABLE fails when the table already exists.
		 */
		public static void createTables(SQLiteDatabase db)
		{
			String createSql;

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixProfile");
			createSql = "CREATE TABLE tbRenleNixProfile (_id INTEGER PRIMARY KEY,tbRenleNixProfileName TEXT,tbRenleNixProfileLastName TEXT,tbRenleNixProfileEmail TEXT,tbRenleNixProfileGender TEXT,tbRenleNixProfilePhoneKey TEXT,tbRenleNixProfilePassword TEXT,tbRenleNixProfileSBCode TEXT,tbRenleNixProfileDob TEXT,tbRenleNixProfileStatus INTEGER,tbRenleNixProfileConnectionStatus INTEGER, tbRenleNixProfileContactsStatus INTEGER, tbRenleNixProfileCountryCode INTEGER, tbRenleNixProfileAboutMe TEXT, tbRenleNixProfilePhoneBookDigest TEXT,tbRenleNixProfileActivationCode TEXT,tbRenleNixProfileDeviceToken TEXT,tbRenleNixProfileNotifAtReconn INTEGER,tbRenleNixProfileTokenRegDate INTEGER,tbRenleNixProfileSuggestSpotsNextTime INTEGER,tbRenleNixProfileSuggestedSpots TEXT,tbRenleNixProfileEmailbookUploaded INTEGER,tbRenleNixProfileEmailValidated INTEGER DEFAULT 0,tbRenleNixProfilePromoStatus INTEGER DEFAULT -1,tbRenleNixProfileAgendaTimestamp TEXT, tbRenleNixProfileCompanyId TEXT, tbRenleNixProfileAgendaMode TEXT, tbRenleNixProfileACLMode TEXT, tbRenleNixProfileACLDomains TEXT, tbRenleNixProfileStorageData TEXT, tbRenleNixProfileLastSessionDate TEXT, tbRenleNixProfileEmailBookDigest TEXT, tbRenleNixProfileCompanyName TEXT, tbRenleNixProfilePasswordHash TEXT, tbRenleNixProfileTK TEXT, tbRenleNixProfileLastNewsfeedCheckDate TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixContacts");
			// The SBCode is unique, so a second contact with the same code fails under the default
			// ABORT unless the caller picks another conflict algorithm. Several rows with a NULL
			// code are still allowed, since SQLite treats NULLs as distinct.
			createSql = "CREATE TABLE tbRenleNixContacts (_id INTEGER PRIMARY KEY,tbRenleNixContactsName TEXT,tbRenleNixContactsLastName TEXT,tbRenleNixContactsSBCode TEXT UNIQUE,tbRenleNixContactsGender TEXT,tbRenleNixContactsContactType TEXT,tbRenleNixContactsProfilePicMd5 TEXT,tbRenleNixContactsProfilePicStatus INTEGER,tbRenleNixContactsPhoneKey TEXT,tbRenleNixContactsRating REAL DEFAULT 5.0,tbRenleNixContactsAboutMe TEXT,tbRenleNixContactsCompanyName TEXT,tbRenleNixContactsCompanyId TEXT,tbRenleNixContactsCompanyVisualId TEXT,tbRenleNixContactsUserEmailMD5 TEXT,tbRenleNixContactsAppUrl TEXT,tbRenleNixContactsSearchableNormalizedName TEXT,tbRenleNixContactsSearchableNormalizedAbout TEXT,tbRenleNixContactshash TEXT,tbRenleNixContactsLastPhoneLogin TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			db.execSQL("Create unique Index ContacsTable_SBCode_idx ON tbRenleNixContacts(tbRenleNixContactsSBCode);");

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixProfilePics");
			// Because of ON CONFLICT REPLACE, storing a picture for a code that already has one
			// deletes the old row and inserts a new one. Only one picture per code is kept, and
			// its _id changes on every replace.
			createSql = "CREATE TABLE tbRenleNixProfilePics (_id INTEGER PRIMARY KEY,tbRenleNixProfilePicsProfilePicMD5 TEXT,tbRenleNixProfilePicsSBCode TEXT UNIQUE ON CONFLICT REPLACE,tbRenleNixProfilePicsTimeStamp INTEGER,tbRenleNixProfilePicsImageData BLOB,tbRenleNixProfilePicsIsContact INTEGER,tbRenleNixProfilePicsType INTEGER);";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixConversations");
			// In SQLite a STRING column gets NUMERIC affinity, not TEXT. A code that looks like a
			// number is stored as a number.
			createSql = "CREATE TABLE tbRenleNixConversations (_id INTEGER PRIMARY KEY, tbRenleNixConversationsSBCode STRING UNIQUE, tbRenleNixConversationsInUse INTEGER, tbRenleNixConversationsLastRecvMsgDate INTEGER, tbRenleNixConversationsLastMsgDate INTEGER, tbRenleNixConversationsUnreadMsgNum INTEGER, tbRenleNixConversationsGetMessages INTEGER, tbRenleNixConversationsAvailableMsgs INTEGER, tbRenleNixConversationsPreviewText TEXT,tbRenleNixConversationsExtraTwo TEXT,tbRenleNixConversationsExtraOne INTEGER,tbRenleNixConversationsLastReadDate INTEGER DEFAULT 0, tbRenleNixConversationsNotOwnUnreadMsgNum INTEGER DEFAULT 0);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			db.execSQL("Create Unique Index ConversationsTable_SBCode_idx ON tbRenleNixConversations(tbRenleNixConversationsSBCode);");

			//Create the newsfeed conversation (Used to keep the newsfeed)
			ContentValues initialValues = new ContentValues();
			ContentValues values = new ContentValues();
			Integer zero = 0;
			values.put("tbRenleNixConversationsAvailableMsgs", zero);
			values.put("tbRenleNixConversationsExtraTwo", "N");
			values.put("tbRenleNixConversationsGetMessages", zero);
			values.put("tbRenleNixConversationsInUse", zero);
			values.put("tbRenleNixConversationsLastMsgDate", zero);
			values.put("tbRenleNixConversationsLastRecvMsgDate", zero);
			values.put("tbRenleNixConversationsPreviewText", "");
			// Conversations are keyed by SBCode, so any other conversation stored under this same
			// code collides with the newsfeed row.
			values.put("tbRenleNixConversationsSBCode", AppDatabase.NEWSFEED_SB_CODE);
			values.put("tbRenleNixConversationsUnreadMsgNum", zero);
			values.put("tbRenleNixConversationsNotOwnUnreadMsgNum", zero);
			// This insert must come after the conversations table and its unique index exist. The
			// SBCode is unique, so the row can exist only once. On failure insert returns -1,
			// which is only logged and not thrown, so a missing newsfeed row goes unnoticed here.
			long rowId = db.insert("tbRenleNixConversations", null, values);
			Logger2.log("Newsfeed conversation inserted rowId: " + rowId);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixConversationMsgs");
			// MessageId and UniqueId are each unique, so a repeated non-NULL id is rejected. Rows
			// that leave either id NULL do not clash with each other.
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
			// Only the pair is unique. One attachment may link to several messages and one message
			// to several attachments, but each pair is stored once.
			createSql = "CREATE TABLE tbRenleNixAttachmentsMsgsRelTable (_id INTEGER PRIMARY KEY,tbRenleNixAttachmentsMsgsRelTableMessageId STRING,tbRenleNixAttachmentsMsgsRelTableAttachRowId INTEGER ,UNIQUE (tbRenleNixAttachmentsMsgsRelTableMessageId, tbRenleNixAttachmentsMsgsRelTableAttachRowId));";
			Logger2.log(createSql);
			db.execSQL(createSql);

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixGroupSpotTable");
			// ABORT makes an insert with an existing group code fail for that statement. The
			// stored group row is left unchanged.
			createSql = "CREATE TABLE tbRenleNixGroupSpotTable (_id INTEGER PRIMARY KEY,tbRenleNixGroupSpotTableGSSBCode TEXT UNIQUE ON CONFLICT ABORT,tbRenleNixGroupSpotTableGSCreatorSBCode TEXT,tbRenleNixGroupSpotTableGSName TEXT,tbRenleNixGroupSpotTableGSDesc TEXT,tbRenleNixGroupSpotTableGSType TEXT,tbRenleNixGroupSpotTableGSCreationDate INTEGER,tbRenleNixGroupSpotTableGSIsFavorite INTEGER DEFAULT 0, tbRenleNixGroupSpotTableGSProfilePicMD5 TEXT,tbRenleNixGroupSpotTableGSMode TEXT DEFAULT '0',tbRenleNixGroupSpotTableGSScope TEXT DEFAULT '1',tbRenleNixGroupSpotTableGSBanSBCodeList TEXT,tbRenleNixGroupSpotTableGSAdminSBCodeList TEXT,tbRenleNixGroupSpotTableGSAccess TEXT DEFAULT '0',tbRenleNixGroupSpotTableGSSearchableNormalizedName TEXT,tbRenleNixGroupSpotTableGSSearchableNormalizedDescription TEXT,tbRenleNixGroupSpotTableGSHash TEXT);";
			Logger2.log(createSql);
			db.execSQL(createSql);
			db.execSQL("Create Unique Index GroupSpotTable_GSSBCode_idx ON tbRenleNixGroupSpotTable(tbRenleNixGroupSpotTableGSSBCode);");

			values.clear();

			db.execSQL("DROP TABLE IF EXISTS tbRenleNixNotificationTable");
			// REPLACE on the sender code keeps only the latest notification per sender. An older
			// row from the same sender is deleted, not updated.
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
			// With AUTOINCREMENT, an _id is never reused, even after deletes, because SQLite
			// records the highest id in sqlite_sequence. Tables with a plain INTEGER PRIMARY KEY
			// may hand out the id of a deleted last row again.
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
			createSql = "CREATE TABLE PendingRequest (_id INTEGER PRIMARY KEY,EventType INTEGER NOT NULL,EventIdentifier STRING NOT NULL,EventJSON STRING NOT NULL,EventUserInfo STRING);";
			Logger2.log(createSql);
			db.execSQL(createSql);
		}
	}
}
