package com.renlenix.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Logger2;
import java.io.IOException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provider backing the app tables; onCreate decides how the database file is opened, and insert
 * maps each matched URI code to one table.
 */
@SuppressLint("DefaultLocale")
public class RenleNixProvider extends ContentProvider {

	public static final boolean DEBUG;
	public static final boolean VERBOSE_LOGGING;

	private static final UriMatcher uriMatcher;

	private DatabaseHelper dbHelper;

	public static SQLiteDatabase database;

	/**
	 * Picks the password for getWritableDatabase from the state of the stored password and the
	 * file, possibly deleting everything when the file cannot be opened.
	 */
	@Override
	public boolean onCreate() {
		Logger2.debug("DataBase Version: 119");

		DatabaseHelper.initializeSQLCipher(getContext());

		dbHelper = new DatabaseHelper(getContext());

		String password = DatabaseHelper.getStoredPassword(getContext());
		boolean databaseFileExists = DatabaseHelper.databaseExists(getContext());
		// An empty stored password counts as invalid without trying to open the file.
		boolean storedPasswordIsValid = !TextUtils.isEmpty(password) && DatabaseHelper.canOpenWithPassword(getContext(), password);
		// Short-circuits, so the cleartext probe runs only when the stored password failed; with a
		// valid password this stays false.
		boolean unencryptedDatabaseCanBeOpened = !storedPasswordIsValid && DatabaseHelper.canOpenWithoutPassword(getContext());
		// An existing file is treated as encrypted whenever the cleartext probe failed or was
		// skipped. For example, an existing file with an empty stored password and a failed
		// cleartext open counts as encrypted, which leads to recovery.
		boolean databaseFileIsEncrypted = databaseFileExists && !unencryptedDatabaseCanBeOpened;
		// Encrypted but unopenable means the data cannot be read, so recovery wipes it below.
		boolean databaseRecoveryIsNeeded = databaseFileIsEncrypted && !storedPasswordIsValid;
		boolean isDatabaseAccessible = unencryptedDatabaseCanBeOpened || storedPasswordIsValid;

		Logger2.debug("DataBase encryption - databaseEncryption: " + DEBUG + ", databaseEncryptionMigration: " + VERBOSE_LOGGING);
		Logger2.debug("DataBase encryption - password: " + (TextUtils.isEmpty(password) ? "empty" : "set"));
		Logger2.debug("DataBase encryption - db file: " + databaseFileExists);
		Logger2.debug("DataBase encryption - encrypted: " + databaseFileIsEncrypted);
		Logger2.debug("DataBase encryption - accessible: " + isDatabaseAccessible);

		boolean wasDatabaseRecovered = false;
		// A new password is made before the first open, so a new file is created encrypted.
		if (!databaseFileExists) {
			password = DatabaseHelper.getOrCreatePassword(getContext(), true);
		} else if (databaseRecoveryIsNeeded) {
			// Recorded so the default profile status is written after the fresh database is
			// opened.
			wasDatabaseRecovered = true;
			Logger2.debug("DataBase encryption - data base is encrypted but there is no valid password available!");
			// The database file and the app files are both deleted, and a new password replaces
			// the unusable one.
			DatabaseHelper.deleteDatabaseFile(getContext());
			FileUtils.deleteFiles(getContext());
			password = DatabaseHelper.getOrCreatePassword(getContext(), true);
		} else if (unencryptedDatabaseCanBeOpened) {
			// Cleartext is migrated only when both flags are true; otherwise it keeps being opened
			// with the empty password.
			if (DEBUG && VERBOSE_LOGGING) {
				password = DatabaseHelper.getOrCreatePassword(getContext(), true);
				SQLiteDatabase cleartextDatabase = dbHelper.getWritableDatabase(""); // empty password for unencrypted DB access
				try {
					long migrationStartTime = System.currentTimeMillis();
					SQLiteDatabase encryptedDatabase = DatabaseHelper.encryptDatabase(getContext(), cleartextDatabase, "renlenix.db", password, -1);
					long migrationEndTime = System.currentTimeMillis();
					Logger2.debug("DataBase encryption - migration to encrypted db took " + (migrationEndTime - migrationStartTime) + " ms");
					encryptedDatabase.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// The empty password keeps the cleartext file openable by the open below.
				password = "";
			}
		} else {
			// The stored password opened the file, so it is used unchanged.
			Logger2.debug("DataBase encryption - encrypted & ok");
		}

		// Shared static handle opened with the password chosen above.
		database = dbHelper.getWritableDatabase(password);

		if (wasDatabaseRecovered) {
			// This needs the database opened above, so it must stay after that open.
			if (DatabaseHelper.setDefaultProfileStatus(database)) {
				Logger2.debug("DataBase encryption - setDatabaseRecoveredStatus DONE");
			} else {
				Logger2.debug("DataBase encryption - setDatabaseRecoveredStatus FAILED");
			}
		}

		return true;
	}

	/**
	 * Returns the new row's URI, or null when the insert fails; unknown codes throw instead.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		Uri uriAppendedId;

		// A null argument becomes an empty row so every table insert gets non-null values.
		ContentValues contentValues = values == null ? new ContentValues() : values;

		switch (uriMatcher.match(uri)) {
			case 1:
				id = getDatabase().insert("tbRenleNixContacts", null, contentValues);
				// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
				// success.
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ContactUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CONTACTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// Notification uses the inserted values rather than the URI.
			case 3:
				id = getDatabase().insert("tbRenleNixConversations", null, contentValues);
				if (id > 0) {
					notifyConversationsChanged(contentValues);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ConversationUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CONVERSATIONS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// Returns the collection URI with no id appended, even on success.
			case 19:
				if (getDatabase().insert("tbRenleNixAttachmentsMsgsRelTable", null, contentValues) > 0) {
					return RenleNixContract.MessageAttachmentUris.CONTENT_URI;
				} else {
					Logger2.error("[ATTACHMENTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 35:
				id = getDatabase().insert("tbEmojiUsage", null, contentValues);
				if (id > 0) {
					// Observers are notified on the row URI built from the incoming URI, not on
					// the contract URI.
					uriAppendedId = ContentUris.withAppendedId(uri, id);
					Uri notifyUri = uriAppendedId;
					getContext().getContentResolver().notifyChange(notifyUri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[EMOJI_USAGE_EMOJIS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// This is the only failing branch that returns null without logging.
			case 47:
				id = getDatabase().insert("PendingRequest", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.PendingRequestUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					return null;
				}
			// Same table as code 6 but no change notification is sent.
			case 5:
				Logger2.debug("CONVERSATION_MSGS_NO_NOTIFICATION, db: " + getDatabase());
				id = getDatabase().insert("tbRenleNixConversationMsgs", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ChatUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.warn("[CONVERSATION_MSGS_NO_NOTIFICATION] Failed to insert row into " + uri);
					return null;
				}
			// Same table as code 5, and this code also notifies chat observers.
			case 6:
				Logger2.debug("CONVERSATION_MSG_WITH_NOTIFICATION, db: " + getDatabase());
				id = getDatabase().insert("tbRenleNixConversationMsgs", null, contentValues);
				if (id > 0) {
					notifyChatChanged(uri);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ChatUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.warn("[CONVERSATION_MSG_WITH_NOTIFICATION] Failed to insert row into " + uri);
					return null;
				}
			case 10:
				id = getDatabase().insert("tbRenleNixProfile", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ProfileUris.CONTENT_URI, id);
					getContext().getContentResolver().notifyChange(uri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[USER_REGISTRATION] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 11:
				id = getDatabase().insert("tbRenleNixProfilePics", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ProfilePicUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[PROFILE_PIC] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 43:
				id = getDatabase().insert("DiscoverTable", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.DiscoverUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[DISCOVER_SEARCH] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 44:
				id = getDatabase().insert("CloudTable", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.CloudUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CLOUD_ID] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 15:
				id = getDatabase().insert("tbRenleNixAttachmentsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.AttachmentUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[ATTACHMENTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// Inserting a group also notifies contact observers.
			case 16:
				id = getDatabase().insert("tbRenleNixGroupSpotTable", null, contentValues);
				if (id > 0) {
					notifyContactsChanged();
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.GroupSpotUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[GROUPSPOT] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 17:
				id = getDatabase().insert("tbRenleNixNotificationTable", null, contentValues);
				if (id > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.NotificationContract.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[NOTIFICATIONS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 24:
				id = getDatabase().insert("tbRenleNixSettings", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.SettingsUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[SETTINGS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 25:
				id = getDatabase().insert("tbSpotBrosD3TargetsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.D3TargetUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[D3TARGETS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 26:
				id = getDatabase().insert("tbSpotBrosD3InstructionsTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.D3InstructionUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[D3INSTRUCTIONS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 27:
				id = getDatabase().insert("tbSpotBrosD3MessagesTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.D3MessageUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[D3MESSAGES] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			case 28:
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
			case 29:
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
			case 30:
				id = getDatabase().insert("tbSBMailPendingComments", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(uri, id);
					Uri notifyUri = uriAppendedId;
					getContext().getContentResolver().notifyChange(notifyUri, null);
					return uriAppendedId;
				} else {
					Logger2.error("[SBMAIL_PENDING_COMMENTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// Same table and result as code 1.
			case 39:
				id = getDatabase().insert("tbRenleNixContacts", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.ContactUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[CONTACTS] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// Same table as code 16 but without the contact notification.
			case 40:
				id = getDatabase().insert("tbRenleNixGroupSpotTable", null, contentValues);
				if (id > 0) {
					uriAppendedId = ContentUris.withAppendedId(RenleNixContract.GroupSpotUris.CONTENT_URI, id);
					return uriAppendedId;
				} else {
					Logger2.error("[GROUPSPOT] Failed to insert row into " + uri + ", 2000");
					return null;
				}
			// The returned URI is built from the incoming URI, and no notification is sent.
			case 41:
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

}
