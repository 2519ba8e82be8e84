package com.renlenix.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renlenix.api.core.CApiAidlEventParser;
import com.renlenix.api.core.CApiAidlEventParserBase;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.core.CacheUpdateObserver;
import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.CApiCommentMessage;
import com.renlenix.api.events.CApiReportMessage;
import com.renlenix.api.events.CApiUnwatchMessage;
import com.renlenix.api.events.CApiWatchMessage;
import com.renlenix.api.events.SimpleSpotProfileSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.WebServerTypesDefinition;
import com.renlenix.database.RenleNixDataBaseUtils.UserRegistrationTable.ACLModes;
import com.renlenix.database.RenleNixDataBaseUtils.UserRegistrationTable.AgendaModes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database API: reads and writes the tables of RenleNixProvider through the content
 * resolver. Own profile data are kept in the static Own* fields once read.
 */
public class RenleNixDataBaseApi implements CacheUpdateObserver {

	// Stored account status (tbRenleNixProfileStatus)
	private static final int STATUS_NO_ACCOUNT = 0;
	private static final int STATUS_REGISTRATION_PENDING = 1;
	private static final int STATUS_INSERTED_NOT_LINKED = 2;
	private static final int STATUS_OK = 6;
	private static final int STATUS_CREDENTIALS_FAILED = 7;

	// Message status (tbRenleNixConversationMsgsStatus)
	private static final int MSG_STATUS_IN_PROGRESS = 0;
	private static final int MSG_STATUS_SENT = 1;
	private static final int MSG_STATUS_DELIVERED = 2;
	private static final int MSG_STATUS_FAILED = -1; // as ChatItem.setCircles reads it
	private static final int PING_STATUS_NOT_ONLINE = 4; // as PingItem.setPingData reads it
	private static final int MSG_SUBTYPE_GAP = 2;

	// Contact types and profile picture status
	private static final int CONTACT_TYPE_FRIEND = 1;
	private static final int CONTACT_TYPE_UNKNOWN = 3;
	private static final int PIC_STATUS_UP_TO_DATE = 0;
	private static final int PIC_STATUS_IN_PROGRESS = 1;
	private static final int PIC_STATUS_OUT_OF_DATE = 2;

	// Contacts update state (tbRenleNixProfileContactsStatus)
	private static final int CONTACTS_UPDATED = 0;
	private static final int CONTACTS_UPDATE_IN_PROGRESS = 1;
	private static final int CONTACTS_UPDATE_WITH_PHONEBOOK_IN_PROGRESS = 2;

	// Requests (tbRenleNixNotificationTable): received ones wait to be resolved, own ones to be sent
	private static final int REQ_TYPE_CONTACT_RECEIVED = 1;
	private static final int REQ_TYPE_CONTACT_SENT = 2;
	private static final int REQ_TYPE_GS_INVITATION = 4;
	private static final int REQ_TYPE_JOIN_GS_SENT = 8;
	private static final int REQ_STATUS_UNRESOLVED = 0;
	private static final int REQ_STATUS_IN_PROGRESS = 1;

	// Watch status (tbWatchedMessagesTableWatchStatus)
	private static final int WATCH_WATCHING = 0;
	private static final int WATCH_PENDING_WATCHING = 1;
	private static final int WATCH_NOT_WATCHING = 2;
	private static final int WATCH_PENDING_NOT_WATCHING = 3;

	// Pending comments state, as SBMailViewerActivity reads it
	private static final int COMMENT_PENDING = 1;
	private static final int COMMENT_FAILED = 2;
	private static final int COMMENT_SENT = 3;

	private static final long OLD_PROFILE_PIC_AGE_MS = 30L * 24 * 60 * 60 * 1000;

	public static final String NewsfeedChatSBCode = "NFEED00";
	public static final String ForwardedMessageIdKey = "_FWD_";
	public static String OwnSBCode = "";
	public static String OwnName = "";
	public static String OwnLastName = "";
	public static String OwnFullName = "";
	public static String OwnGender = "";
	public static String OwnDOB = "";

	/** The last resolver handed in, for the static table reset. */
	private static ContentResolver ms_contentResolver;

	private ContentResolver m_contentResolver;

	/** The login data of the profile row. */
	public static class Credentials extends com.renlenix.database.Credentials {
	}

	public RenleNixDataBaseApi() {
	}

	public RenleNixDataBaseApi(ContentResolver contentResolver) {
		m_contentResolver = contentResolver;
		ms_contentResolver = contentResolver;
	}

	public void Initialize(ContentResolver contentResolver, boolean bRefreshOwnData) {
		m_contentResolver = contentResolver;
		ms_contentResolver = contentResolver;
		if (bRefreshOwnData) {
			GetOwnSBCodeAndRefreshOwndata(true);
		}
	}

	public void Finalize() {
	}

	private static void LogDebug(String message) {
		Log.d(RenleNixDataBaseApi.class.getSimpleName(), message);
	}

	private static void LogError(String message, int error) {
		Log.e(RenleNixDataBaseApi.class.getSimpleName(), message + ", error: " + error);
	}

	// ---------------------------------------------------------------- helpers

	private ContentResolver cr() {
		return m_contentResolver;
	}

	private Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		Cursor c = cr().query(uri, projection, selection, args, order);
		return c != null ? c : new MatrixCursor(projection != null ? projection : new String[]{"_id"});
	}

	private String queryString(Uri uri, String column, String selection, String[] args, String def) {
		Cursor c = query(uri, new String[]{column}, selection, args, null);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : def;
		} finally {
			c.close();
		}
	}

	private long queryLong(Uri uri, String column, String selection, String[] args, long def) {
		Cursor c = query(uri, new String[]{column}, selection, args, null);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : def;
		} finally {
			c.close();
		}
	}

	private boolean exists(Uri uri, String selection, String[] args) {
		Cursor c = query(uri, new String[]{"_id"}, selection, args, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			a[i] = String.valueOf(values[i]);
		}
		return a;
	}

	/** "'A','B'" (the list the agenda handling builds) to {A, B}. */
	private static String[] quotedList(String list) {
		ArrayList<String> out = new ArrayList<String>();
		if (list != null) {
			for (String s : list.split(",")) {
				s = s.trim();
				if (s.startsWith("'") && s.endsWith("'") && s.length() >= 2) {
					s = s.substring(1, s.length() - 1);
				}
				if (s.length() > 0) {
					out.add(s);
				}
			}
		}
		return out.toArray(new String[0]);
	}

	/** "column NOT IN (?,?,..)", or "1" for an empty list. */
	private static String notIn(String column, int n) {
		if (n == 0) {
			return "1";
		}
		StringBuilder sb = new StringBuilder(column).append(" NOT IN (");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(")").toString();
	}

	private static String[] concat(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static Loader<Cursor> loader(Uri uri, String[] projection, String selection, String[] args, String order) {
		return new CursorLoader(RenlenixApplication.getAppContext(), uri, projection, selection, args, order);
	}

	// ---------------------------------------------------------------- profile, account status

	private static final Uri PROFILE_URI = RenleNixContract.ProfileUris.CONTENT_URI;

	private String profileString(String column, String def) {
		return queryString(PROFILE_URI, column, null, null, def);
	}

	private long profileLong(String column, long def) {
		return queryLong(PROFILE_URI, column, null, null, def);
	}

	/** Writes the values into the profile row; false when there is no row. */
	private boolean setProfile(ContentValues values) {
		try {
			return cr().update(PROFILE_URI, values, null, null) > 0;
		} catch (Exception e) {
			LogError("[setProfile] " + e.getMessage(), 3);
			return false;
		}
	}

	private boolean setProfile(String column, Object value) {
		ContentValues values = new ContentValues();
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else {
			values.put(column, value.toString());
		}
		return setProfile(values);
	}

	/** Replaces the profile row by the given one. */
	private boolean insertProfile(ContentValues values) {
		try {
			cr().delete(PROFILE_URI, null, null);
			return cr().insert(PROFILE_URI, values) != null;
		} catch (Exception e) {
			LogError("[insertProfile] " + e.getMessage(), 3);
			return false;
		}
	}

	/** The stored account status, 0 when there is no account yet. */
	public int GetStatus() {
		return (int) profileLong("tbRenleNixProfileStatus", STATUS_NO_ACCOUNT);
	}

	public boolean SetStatus(int status) {
		return setProfile("tbRenleNixProfileStatus", status);
	}

	public boolean IsRegisterInProgress() {
		return GetStatus() == STATUS_REGISTRATION_PENDING;
	}

	public boolean IsLinkInProgress() {
		return GetStatus() == STATUS_INSERTED_NOT_LINKED;
	}

	public boolean HasLoginFailed() {
		return GetStatus() == STATUS_CREDENTIALS_FAILED;
	}

	/**
	 * Stores a new account for registration (status 1): returns the rows inserted, 0 on failure.
	 */
	public int InsertRegistrationDetails(String name, String lastName, String email, String gender, Integer countryCode,
			String phone, String passwordMd5, String dob, String aboutMe, boolean bEmailValidated, int promoStatus) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfileName", name);
		values.put("tbRenleNixProfileLastName", lastName);
		values.put("tbRenleNixProfileEmail", email);
		values.put("tbRenleNixProfileGender", gender);
		values.put("tbRenleNixProfileCountryCode", countryCode);
		values.put("tbRenleNixProfilePhoneKey", phone);
		values.put("tbRenleNixProfilePassword", passwordMd5);
		values.put("tbRenleNixProfileDob", dob);
		values.put("tbRenleNixProfileAboutMe", aboutMe);
		values.put("tbRenleNixProfileEmailValidated", bEmailValidated ? 1 : 0);
		values.put("tbRenleNixProfilePromoStatus", promoStatus);
		values.put("tbRenleNixProfileStatus", STATUS_REGISTRATION_PENDING);
		values.put("tbRenleNixProfileSBCode", "");
		values.put("tbRenleNixProfileContactsStatus", CONTACTS_UPDATED);
		return insertProfile(values) ? 1 : 0;
	}

	/** Stores the credentials of an existing account to link (status 2): 1 on success. */
	public int LinkRegistrationDetails(String email, String passwordMd5) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfileEmail", email == null ? null : email.trim());
		values.put("tbRenleNixProfilePassword", passwordMd5);
		values.put("tbRenleNixProfileStatus", STATUS_INSERTED_NOT_LINKED);
		values.put("tbRenleNixProfileSBCode", "");
		values.put("tbRenleNixProfileContactsStatus", CONTACTS_UPDATED);
		return insertProfile(values) ? 1 : 0;
	}

	/** Keeps the e-mail and password typed in, in the profile row (created when missing). */
	public void UpdateCredentials(String email, String passwordMd5) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfileEmail", email);
		values.put("tbRenleNixProfilePassword", passwordMd5);
		if (!setProfile(values)) {
			insertProfile(values);
		}
	}

	public void UpdateCredentials(String name, String lastName, String email, String passwordMd5, String phone,
			Integer countryCode, String gender) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfileName", name);
		values.put("tbRenleNixProfileLastName", lastName);
		values.put("tbRenleNixProfileEmail", email);
		values.put("tbRenleNixProfilePassword", passwordMd5);
		values.put("tbRenleNixProfilePhoneKey", phone);
		values.put("tbRenleNixProfileCountryCode", countryCode);
		values.put("tbRenleNixProfileGender", gender);
		if (!setProfile(values)) {
			insertProfile(values);
		}
	}

	public void setCredentialsUserEmail(String email) {
		setProfile("tbRenleNixProfileEmail", email);
	}

	public void setCredentialsUserPasswordMD5(String passwordMd5) {
		setProfile("tbRenleNixProfilePassword", passwordMd5);
	}

	/** Forgets the password, activation code and session token of the account. */
	public void resetCredentials() {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfilePassword", "");
		values.putNull("tbRenleNixProfileActivationCode");
		values.putNull("tbRenleNixProfileTK");
		setProfile(values);
	}

	/** The login data, or null when no account (e-mail) is stored. */
	public Credentials GetCredentials() {
		Cursor c = query(PROFILE_URI, new String[]{"tbRenleNixProfileEmail", "tbRenleNixProfilePassword",
				"tbRenleNixProfileActivationCode", "tbRenleNixProfileDeviceToken", "tbRenleNixProfileTokenRegDate",
				"tbRenleNixProfilePasswordHash", "tbRenleNixProfileTK"}, null, null, null);
		try {
			if (!c.moveToFirst() || TextUtils.isEmpty(c.getString(0))) {
				return null;
			}
			Credentials credentials = new Credentials();
			credentials.email = c.getString(0);
			credentials.password = c.getString(1);
			credentials.activationCode = c.getString(2);
			credentials.deviceToken = c.getString(3);
			credentials.tokenRegistrationDate = c.getLong(4);
			credentials.passwordHash = c.getString(5);
			credentials.tk = c.getString(6);
			return credentials;
		} finally {
			c.close();
		}
	}

	public String GetPassword() {
		return profileString("tbRenleNixProfilePassword", "");
	}

	public boolean setActivationCode(String code) {
		return setProfile("tbRenleNixProfileActivationCode", code);
	}

	public boolean UpdateDeviceToken(String deviceToken) {
		return setProfile("tbRenleNixProfileDeviceToken", deviceToken);
	}

	public String getDeviceToken() {
		return profileString("tbRenleNixProfileDeviceToken", "");
	}

	public void setTokenRegistrarionDate(long date) {
		setProfile("tbRenleNixProfileTokenRegDate", date);
	}

	public boolean UpdateWithRegistrationRespDetails(String sbcode) {
		OwnSBCode = sbcode;
		return setProfile("tbRenleNixProfileSBCode", sbcode);
	}

	public boolean UpdateWithLinkRespDetails(String sbcode, String name, String lastName, String gender, String aboutMe,
			String phoneKey, String dob, boolean bEmailValidated, int promoStatus) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfileSBCode", sbcode);
		values.put("tbRenleNixProfileName", name);
		values.put("tbRenleNixProfileLastName", lastName);
		values.put("tbRenleNixProfileGender", gender);
		values.put("tbRenleNixProfileAboutMe", aboutMe);
		values.put("tbRenleNixProfilePhoneKey", phoneKey);
		values.put("tbRenleNixProfileDob", dob);
		values.put("tbRenleNixProfileEmailValidated", bEmailValidated ? 1 : 0);
		values.put("tbRenleNixProfilePromoStatus", promoStatus);
		boolean bRet = setProfile(values);
		if (bRet) {
			GetOwnSBCodeAndRefreshOwndata(true);
		}
		return bRet;
	}

	public void updateUserProfileData(String name, String lastName, String gender, String dob, String aboutMe) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfileName", name);
		values.put("tbRenleNixProfileLastName", lastName);
		values.put("tbRenleNixProfileGender", gender);
		values.put("tbRenleNixProfileDob", dob);
		values.put("tbRenleNixProfileAboutMe", aboutMe);
		if (setProfile(values)) {
			GetOwnSBCodeAndRefreshOwndata(true);
		}
	}

	public void updateUserProfileData(String name, String lastName, String gender, String dob, String aboutMe, String sbcode) {
		if (sbcode != null && sbcode.length() > 0) {
			setProfile("tbRenleNixProfileSBCode", sbcode);
		}
		updateUserProfileData(name, lastName, gender, dob, aboutMe);
	}

	/** Reads the own profile into the static Own* fields; returns nothing, the fields hold it. */
	public void GetOwnSBCodeAndRefreshOwndata(boolean bRefresh) {
		if (!bRefresh && OwnSBCode.length() > 0) {
			return;
		}
		Cursor c = query(PROFILE_URI, new String[]{"tbRenleNixProfileSBCode", "tbRenleNixProfileName",
				"tbRenleNixProfileLastName", "tbRenleNixProfileGender", "tbRenleNixProfileDob"}, null, null, null);
		try {
			if (c.moveToFirst()) {
				OwnSBCode = notNull(c.getString(0));
				OwnName = notNull(c.getString(1));
				OwnLastName = notNull(c.getString(2));
				OwnFullName = OwnName + " " + OwnLastName;
				OwnGender = notNull(c.getString(3));
				OwnDOB = notNull(c.getString(4));
			}
		} finally {
			c.close();
		}
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The profile row in table order. Only with bWithPassword does column 6 hold the password.
	 */
	public Cursor getProfileDetails(boolean bWithPassword) {
		String[] projection = null;
		if (!bWithPassword) {
			projection = new String[]{"_id", "tbRenleNixProfileName", "tbRenleNixProfileLastName", "tbRenleNixProfileEmail",
					"tbRenleNixProfileGender", "tbRenleNixProfilePhoneKey", "'' AS tbRenleNixProfilePassword",
					"tbRenleNixProfileSBCode", "tbRenleNixProfileDob", "tbRenleNixProfileStatus",
					"tbRenleNixProfileConnectionStatus", "tbRenleNixProfileContactsStatus", "tbRenleNixProfileCountryCode",
					"tbRenleNixProfileAboutMe"};
		}
		return query(PROFILE_URI, projection, null, null, null);
	}

	public Cursor GetUserRegistrationData() {
		return getProfileDetails(false);
	}

	public String GetSelfCountryCode() {
		return profileString("tbRenleNixProfileCountryCode", "");
	}

	public String GetSelfPhoneKey() {
		return profileString("tbRenleNixProfilePhoneKey", "");
	}

	public String GetPhoneBookDigest() {
		return profileString("tbRenleNixProfilePhoneBookDigest", "");
	}

	public boolean UpdateProfilePhoneBookDigestData(String digest) {
		return setProfile("tbRenleNixProfilePhoneBookDigest", digest);
	}

	public boolean SetConnectionStatusToOnline() {
		return setProfile("tbRenleNixProfileConnectionStatus", 1);
	}

	public boolean SetConnectionStatusToOffline() {
		return setProfile("tbRenleNixProfileConnectionStatus", 0);
	}

	public boolean AreContactsUpToDate() {
		return profileLong("tbRenleNixProfileContactsStatus", CONTACTS_UPDATED) == CONTACTS_UPDATED;
	}

	public boolean IsContactsUpdateInProgress() {
		return profileLong("tbRenleNixProfileContactsStatus", CONTACTS_UPDATED) == CONTACTS_UPDATE_IN_PROGRESS;
	}

	public boolean IsContactsUpdateInProgressWithPhoneBook() {
		return profileLong("tbRenleNixProfileContactsStatus", CONTACTS_UPDATED) == CONTACTS_UPDATE_WITH_PHONEBOOK_IN_PROGRESS;
	}

	public boolean SetContactsToUpdated() {
		return setProfile("tbRenleNixProfileContactsStatus", CONTACTS_UPDATED);
	}

	public boolean SetContactsUpdateInProgress() {
		return setProfile("tbRenleNixProfileContactsStatus", CONTACTS_UPDATE_IN_PROGRESS);
	}

	public boolean SetContactsUpdateWithPhoneBookInProgress() {
		return setProfile("tbRenleNixProfileContactsStatus", CONTACTS_UPDATE_WITH_PHONEBOOK_IN_PROGRESS);
	}

	/** 0 never notify, 1 notify at the next reconnection, 2 notified. */
	public int GetNotifyAtReconnectionStatus() {
		return (int) profileLong("tbRenleNixProfileNotifAtReconn", 0);
	}

	public void SetNotifyAtReconnection(int status) {
		setProfile("tbRenleNixProfileNotifAtReconn", status);
	}

	public boolean IsNotifyAtReconnectionEnabled() {
		return GetNotifyAtReconnectionStatus() == 1;
	}

	public boolean MustSuggestSpots(boolean bReset) {
		boolean bMust = profileLong("tbRenleNixProfileSuggestSpotsNextTime", 0) == 1;
		if (bMust && bReset) {
			SetSuggestSpotsNextTime(false);
		}
		return bMust;
	}

	public void SetSuggestSpotsNextTime(boolean bSuggest) {
		setProfile("tbRenleNixProfileSuggestSpotsNextTime", bSuggest ? 1 : 0);
	}

	public void SetSuggestedSpots(List<SimpleSpotProfileSt> spots) {
		JSONArray array = new JSONArray();
		try {
			if (spots != null) {
				for (SimpleSpotProfileSt spot : spots) {
					array.put(spot.toJSON());
				}
			}
		} catch (JSONException e) {
			LogError("[SetSuggestedSpots] " + e.getMessage(), 3);
		}
		setProfile("tbRenleNixProfileSuggestedSpots", array.toString());
	}

	public List<SimpleSpotProfileSt> GetSuggestedSpots() throws JSONException {
		ArrayList<SimpleSpotProfileSt> spots = new ArrayList<SimpleSpotProfileSt>();
		String json = profileString("tbRenleNixProfileSuggestedSpots", null);
		if (!TextUtils.isEmpty(json)) {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				SimpleSpotProfileSt spot = new SimpleSpotProfileSt();
				spot.setJSON(array.getJSONObject(i).toString());
				spots.add(spot);
			}
		}
		return spots;
	}

	public boolean getEmailbookUploaded() {
		return profileLong("tbRenleNixProfileEmailbookUploaded", 0) == 1;
	}

	public boolean setEmailbookUploaded(boolean bUploaded) {
		return setProfile("tbRenleNixProfileEmailbookUploaded", bUploaded ? 1 : 0);
	}

	public boolean getValidatedEmail() {
		return profileLong("tbRenleNixProfileEmailValidated", 0) == 1;
	}

	public boolean setValidatedEmail(boolean bValidated) {
		return setProfile("tbRenleNixProfileEmailValidated", bValidated ? 1 : 0);
	}

	public boolean isPromoActivated() {
		return profileLong("tbRenleNixProfilePromoStatus", -1) == 1;
	}

	public void setPromoStatus(int status) {
		setProfile("tbRenleNixProfilePromoStatus", status);
	}

	public String getAgendaTimestamp() {
		return profileString("tbRenleNixProfileAgendaTimestamp", "0");
	}

	public void setAgendaTimestamp(String timestamp) {
		setProfile("tbRenleNixProfileAgendaTimestamp", timestamp);
	}

	public String getCompanyId() {
		return profileString("tbRenleNixProfileCompanyId", "");
	}

	public String GetOwnCompanyId() {
		return getCompanyId();
	}

	public void setCompanyId(String companyId) {
		setProfile("tbRenleNixProfileCompanyId", companyId);
	}

	public String getStorageData() {
		return profileString("tbRenleNixProfileStorageData", null);
	}

	public void setStorageData(String storageData) {
		setProfile("tbRenleNixProfileStorageData", storageData);
	}

	/** The agenda mode of the server's string ("ALL"/"OWN"), null for any other. */
	public static AgendaModes getAgendaMode(String mode) {
		for (AgendaModes m : AgendaModes.values()) {
			if (m.value.equalsIgnoreCase(mode)) {
				return m;
			}
		}
		return null;
	}

	public AgendaModes getAgendaMode() {
		return getAgendaMode(profileString("tbRenleNixProfileAgendaMode", null));
	}

	public void setAgendaMode(String mode) {
		setProfile("tbRenleNixProfileAgendaMode", mode);
	}

	/** The ACL mode of the server's string ("ACL"/"OPEN"/"CLOSED"), unset for any other. */
	public static ACLModes getACLMode(String mode) {
		for (ACLModes m : ACLModes.values()) {
			if (m.value.length() > 0 && m.value.equalsIgnoreCase(mode)) {
				return m;
			}
		}
		return ACLModes.ACLModeUnset;
	}

	public ACLModes getACLMode() {
		return getACLMode(profileString("tbRenleNixProfileACLMode", null));
	}

	public void setACLMode(ACLModes mode) {
		setProfile("tbRenleNixProfileACLMode", mode.value);
	}

	public ArrayList<String> getACLDomainList() {
		ArrayList<String> domains = new ArrayList<String>();
		String json = profileString("tbRenleNixProfileACLDomains", null);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					domains.add(array.getString(i));
				}
			} catch (JSONException e) {
				LogError("[getACLDomainList] " + e.getMessage(), 3);
			}
		}
		return domains;
	}

	public void setACLDomainList(List<String> domains) {
		setProfile("tbRenleNixProfileACLDomains", new JSONArray(domains).toString());
	}

	/**
	 * Drops and creates every table (the provider's own schema), then tells all observers.
	 */
	public static void recreateDBTables() {
		if (RenleNixProvider.database == null && ms_contentResolver != null) {
			// the provider opens the database when it is first reached
			ms_contentResolver.getType(PROFILE_URI);
		}
		if (RenleNixProvider.database == null) {
			LogError("[recreateDBTables] no database", 3);
			return;
		}
		RenleNixProvider.DatabaseHelper.createTables(RenleNixProvider.database);
		OwnSBCode = "";
		if (ms_contentResolver != null) {
			ms_contentResolver.notifyChange(RenleNixContract.BASE_URI, null);
		}
	}

	// ---------------------------------------------------------------- user settings

	private static final Uri SETTINGS_URI = RenleNixContract.SettingsUris.CONTENT_URI;

	private boolean setSettings(ContentValues values) {
		if (cr().update(SETTINGS_URI, values, null, null) > 0) {
			return true;
		}
		return cr().insert(SETTINGS_URI, values) != null;
	}

	/** Creates the settings row, to be downloaded from the server when bSetToDownload. */
	public boolean CreatePreferences(boolean bSetToDownload) {
		try {
			cr().delete(SETTINGS_URI, null, null);
			ContentValues values = new ContentValues();
			values.put("tbRenleNixSettingsDownloadPending", bSetToDownload ? 1 : 0);
			values.put("tbRenleNixSettingsPendingUpload", 0);
			values.put("tbRenleNixSettingsCommentsNotifsEnabled", 1);
			return cr().insert(SETTINGS_URI, values) != null;
		} catch (Exception e) {
			LogError("[CreatePreferences] " + e.getMessage(), 3);
			return false;
		}
	}

	/** The settings row in table order: 1 general JSON, 6 rating filter, 7 contacts privacy, 8 push, 9 muted. */
	public Cursor GetUserSettings() {
		return query(SETTINGS_URI, null, null, null, null);
	}

	public RenleNixDataBaseUtils.UserSettingsState GetUserSettingsState() {
		Cursor c = query(SETTINGS_URI, new String[]{"tbRenleNixSettingsDownloadPending", "tbRenleNixSettingsPendingUpload"},
				null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			RenleNixDataBaseUtils.UserSettingsState state = new RenleNixDataBaseUtils.UserSettingsState();
			state.bPendingDownload = c.getInt(0) == 1;
			state.bPendingUpload = c.getInt(1) == 1;
			return state;
		} finally {
			c.close();
		}
	}

	public void SetUserSettingsDownloadPendingState(int state) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixSettingsDownloadPending", state);
		setSettings(values);
	}

	public void SetUserSettingsUploadPendingState(int state) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixSettingsPendingUpload", state);
		setSettings(values);
	}

	public void SetUserSettingsPendingToUpload() {
		SetUserSettingsUploadPendingState(1);
	}

	/** Settings downloaded from the server. */
	public void UpdateUserSettings(String miscSettings, String pushSettings, String mutedSettings, Integer minimumRating,
			Integer contactListPrivacy) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixSettingsJson", miscSettings);
		values.put("tbRenleNixSettingsPushNotifJson", pushSettings);
		values.put("tbRenleNixSettingsMutedSbcodesJson", mutedSettings);
		values.put("tbRenleNixSettingsShoutRatingFilter", minimumRating == null ? null : minimumRating.toString());
		values.put("tbRenleNixSettingsContactListPrivacyLevel", contactListPrivacy);
		setSettings(values);
	}

	/** Settings changed here, to be uploaded. */
	public void updateUserSettings(String generalSettings, String pushSettings, String mutedSettings) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixSettingsJson", generalSettings);
		values.put("tbRenleNixSettingsPushNotifJson", pushSettings);
		values.put("tbRenleNixSettingsMutedSbcodesJson", mutedSettings);
		values.put("tbRenleNixSettingsPendingUpload", 1);
		setSettings(values);
	}

	public void UpdateMutedSBCodeSettingsJSon(String mutedSettings) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixSettingsMutedSbcodesJson", mutedSettings);
		setSettings(values);
	}

	// ---------------------------------------------------------------- contacts

	private static final Uri CONTACTS_URI = RenleNixContract.ContactUris.CONTENT_URI;
	private static final String[] CONTACT_PROJECTION = RenleNixContract.ContactColumns.PROJECTION;

	/**
	 * Inserts the contact, or with bUpdateIfExist overwrites the stored one. Contact type -1
	 * keeps the stored type (unknown for a new contact); null fields keep the stored values.
	 */
	public boolean InsertContact(String sbcode, String name, String lastName, String gender, String profilePicMd5,
			String rating, int contactType, String phoneKey, String aboutMe, boolean bUpdateIfExist, String companyName,
			String companyId, String companyVisualId) {
		if (TextUtils.isEmpty(sbcode)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("tbRenleNixContactsName", name);
		values.put("tbRenleNixContactsLastName", lastName);
		values.put("tbRenleNixContactsGender", gender);
		values.put("tbRenleNixContactsSearchableNormalizedName", com.renlenix.utils.SearchTextUtils.normalize(name + " " + lastName));
		if (!TextUtils.isEmpty(rating)) {
			try {
				values.put("tbRenleNixContactsRating", Double.valueOf(rating));
			} catch (NumberFormatException e) {
				// keeps the stored rating
			}
		}
		if (contactType != -1) {
			values.put("tbRenleNixContactsContactType", String.valueOf(contactType));
		}
		if (!TextUtils.isEmpty(phoneKey)) {
			values.put("tbRenleNixContactsPhoneKey", phoneKey);
		}
		if (aboutMe != null) {
			values.put("tbRenleNixContactsAboutMe", aboutMe);
			values.put("tbRenleNixContactsSearchableNormalizedAbout", com.renlenix.utils.SearchTextUtils.normalize(aboutMe));
		}
		if (companyName != null) {
			values.put("tbRenleNixContactsCompanyName", companyName);
		}
		if (companyId != null) {
			values.put("tbRenleNixContactsCompanyId", companyId);
		}
		if (companyVisualId != null) {
			values.put("tbRenleNixContactsCompanyVisualId", companyVisualId);
		}
		try {
			if (exists(CONTACTS_URI, "tbRenleNixContactsSBCode = ?", args(sbcode))) {
				if (!bUpdateIfExist) {
					return false;
				}
				return cr().update(CONTACTS_URI, values, "tbRenleNixContactsSBCode = ?", args(sbcode)) > 0;
			}
			values.put("tbRenleNixContactsSBCode", sbcode);
			if (contactType == -1) {
				values.put("tbRenleNixContactsContactType", String.valueOf(CONTACT_TYPE_UNKNOWN));
			}
			values.put("tbRenleNixContactsProfilePicMd5", profilePicMd5 == null ? "" : profilePicMd5);
			values.put("tbRenleNixContactsProfilePicStatus", PIC_STATUS_OUT_OF_DATE);
			if (cr().insert(CONTACTS_URI, values) == null) {
				return false;
			}
			// the provider's single insert tells no observer
			cr().notifyChange(RenleNixContract.ContactUris.CONTACTS_URI, null);
			return true;
		} catch (Exception e) {
			LogError("[InsertContact] " + e.getMessage() + ", sbcode: " + sbcode, 3);
			return false;
		}
	}

	public boolean UpdateContactType(String sbcode, int contactType) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixContactsContactType", String.valueOf(contactType));
		return cr().update(CONTACTS_URI, values, "tbRenleNixContactsSBCode = ?", args(sbcode)) > 0;
	}

	public void UpdateRating(String sbcode, Double rating) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixContactsRating", rating);
		cr().update(CONTACTS_URI, values, "tbRenleNixContactsSBCode = ?", args(sbcode));
	}

	public boolean DeleteContactBySBCode(String sbcode) {
		boolean bDeleted = cr().delete(CONTACTS_URI, "tbRenleNixContactsSBCode = ?", args(sbcode)) > 0;
		if (bDeleted) {
			cr().notifyChange(RenleNixContract.ContactUris.CONTACTS_URI, null);
		}
		return bDeleted;
	}

	/** Drops every friend not in the list ("'A','B'"); unknown contacts stay. */
	public void DeleteContactsExcept(String sbcodes) {
		String[] list = quotedList(sbcodes);
		if (cr().delete(CONTACTS_URI, "tbRenleNixContactsContactType = '1' AND "
				+ notIn("tbRenleNixContactsSBCode", list.length), list) > 0) {
			cr().notifyChange(RenleNixContract.ContactUris.CONTACTS_URI, null);
		}
	}

	/** Removes unknown contacts that no message, conversation or request refers to. */
	public void deleteNotNeededUnknownContacts() {
		Cursor c = query(CONTACTS_URI, new String[]{"tbRenleNixContactsSBCode"}, "tbRenleNixContactsContactType = ?",
				args(CONTACT_TYPE_UNKNOWN), null);
		try {
			while (c.moveToNext()) {
				String sbcode = c.getString(0);
				if (!exists(RenleNixContract.ChatUris.CONTENT_URI, "tbRenleNixConversationMsgsSBCode = ?", args(sbcode))
						&& !existsConversation(sbcode) && ExistRequest(sbcode) == -1) {
					DeleteContactBySBCode(sbcode);
				}
			}
		} finally {
			c.close();
		}
	}

	public ContactData getContactData(String sbcode) {
		Cursor c = query(CONTACTS_URI, CONTACT_PROJECTION, "tbRenleNixContactsSBCode = ?", args(sbcode), null);
		try {
			return c.moveToFirst() ? new ContactData(c) : null;
		} finally {
			c.close();
		}
	}

	public String getContactFullName(String sbcode) {
		Cursor c = query(CONTACTS_URI, new String[]{"tbRenleNixContactsName", "tbRenleNixContactsLastName"},
				"tbRenleNixContactsSBCode = ?", args(sbcode), null);
		try {
			return c.moveToFirst() ? (notNull(c.getString(0)) + " " + notNull(c.getString(1))).trim() : "";
		} finally {
			c.close();
		}
	}

	public String getContactGender(String sbcode) {
		return queryString(CONTACTS_URI, "tbRenleNixContactsGender", "tbRenleNixContactsSBCode = ?", args(sbcode), "");
	}

	public boolean isFriend(String sbcode) {
		return exists(CONTACTS_URI, "tbRenleNixContactsSBCode = ? AND tbRenleNixContactsContactType = '1'", args(sbcode));
	}

	/** Bulk insert of contacts or group spots (the provider inserts or updates each row). */
	public int bulkUpdateInsert(Uri uri, ContentValues[] values) {
		if (values == null || values.length == 0) {
			return 0;
		}
		return cr().bulkInsert(uri, values);
	}

	/** Contacts whose profile picture must be downloaded (3 sbcode, 4 gender, 6 md5). */
	public Cursor GetSBCodesOfNotUpToDateProfilePics() {
		return query(CONTACTS_URI, CONTACT_PROJECTION, "tbRenleNixContactsProfilePicStatus = ?", args(PIC_STATUS_OUT_OF_DATE), null);
	}

	public void SetProfilePicToInProgress(String sbcode) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixContactsProfilePicStatus", PIC_STATUS_IN_PROGRESS);
		cr().update(RenleNixContract.ContactUris.NO_NOTIFICATION_URI, values, "tbRenleNixContactsSBCode = ?", args(sbcode));
	}

	public boolean SetProfilePicToOutOfDate(String sbcode, String md5) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixContactsProfilePicStatus", PIC_STATUS_OUT_OF_DATE);
		if (md5 != null) {
			values.put("tbRenleNixContactsProfilePicMd5", md5);
		}
		return cr().update(CONTACTS_URI, values, "tbRenleNixContactsSBCode = ?", args(sbcode)) > 0;
	}

	/**
	 * True when the stored picture md5 of the contact is this one; otherwise stores it, marks the
	 * picture out of date and returns false.
	 */
	public boolean checkAndUpdateProfilePicMd5(String sbcode, String md5) {
		String stored = queryString(CONTACTS_URI, "tbRenleNixContactsProfilePicMd5", "tbRenleNixContactsSBCode = ?", args(sbcode), null);
		if (md5 == null || md5.equals(stored)) {
			return true;
		}
		SetProfilePicToOutOfDate(sbcode, md5);
		return false;
	}

	/** The picture md5 of a group ("G") or spot ("S"). */
	public void updateProfilePicMd5(String sbcode, String type, String md5) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixGroupSpotTableGSProfilePicMD5", md5);
		cr().update(GROUP_SPOT_URI, values, "tbRenleNixGroupSpotTableGSSBCode = ? AND tbRenleNixGroupSpotTableGSType = ?",
				args(sbcode, type));
	}

	/** Friends whose name matches the text, for the contact filter. */
	public Cursor getFilteredAgenda(String text) {
		return query(CONTACTS_URI, CONTACT_PROJECTION, "tbRenleNixContactsContactType = '1' AND tbRenleNixContactsGender <> 'A'"
				+ " AND tbRenleNixContactsSearchableNormalizedName LIKE ?",
				args("%" + com.renlenix.utils.SearchTextUtils.normalize(text) + "%"), null);
	}

	public CursorLoader getMyContactsByTextLoader(String text) {
		return new CursorLoader(RenlenixApplication.getAppContext(), CONTACTS_URI, CONTACT_PROJECTION,
				"tbRenleNixContactsContactType = '1' AND tbRenleNixContactsGender <> 'A'"
						+ " AND tbRenleNixContactsSearchableNormalizedName LIKE ?",
				args("%" + com.renlenix.utils.SearchTextUtils.normalize(text) + "%"), null);
	}

	public CursorLoader getMyAppsByTextLoader(String text) {
		return new CursorLoader(RenlenixApplication.getAppContext(), CONTACTS_URI, CONTACT_PROJECTION,
				"tbRenleNixContactsContactType = '1' AND tbRenleNixContactsGender = 'A'"
						+ " AND tbRenleNixContactsSearchableNormalizedName LIKE ?",
				args("%" + com.renlenix.utils.SearchTextUtils.normalize(text) + "%"), null);
	}

	/** Friends without the applications; with bFilterByCompany only those of the own company. */
	public Loader<Cursor> getContactNoAppsCursorLoader(boolean bFilterByCompany) {
		String selection = "tbRenleNixContactsContactType = '1' AND tbRenleNixContactsGender <> 'A'";
		String[] selectionArgs = null;
		if (bFilterByCompany) {
			selection += " AND tbRenleNixContactsCompanyId = ?";
			selectionArgs = args(getCompanyId());
		}
		return loader(CONTACTS_URI, CONTACT_PROJECTION, selection, selectionArgs, null);
	}

	/** Empties the locally kept contacts, groups and spots. */
	public void clearContactsGroupsAndSpotsCaches() {
		cr().delete(CONTACTS_URI, null, null);
		cr().delete(GROUP_SPOT_URI, null, null);
	}

	// ---------------------------------------------------------------- applications

	public boolean appIsFollowedApplication(String sbcode) {
		return exists(CONTACTS_URI, "tbRenleNixContactsSBCode = ? AND tbRenleNixContactsContactType = '1'"
				+ " AND tbRenleNixContactsGender = 'A'", args(sbcode));
	}

	public void appFollowApplication(ApplicationDataSt app) {
		InsertContact(app.GetAppSBCode(), app.GetAppName(), "", "A", app.GetAppProfilePicMD5(), app.GetAppRating(),
				CONTACT_TYPE_FRIEND, "", app.GetAppDesc(), true, null, null, null);
	}

	public void appUnfollowApplication(String sbcode) {
		UpdateContactType(sbcode, CONTACT_TYPE_UNKNOWN);
	}

	// ---------------------------------------------------------------- groups and spots

	private static final Uri GROUP_SPOT_URI = RenleNixContract.GroupSpotUris.CONTENT_URI;
	private static final String[] GROUP_SPOT_PROJECTION = RenleNixContract.GroupSpotColumns.PROJECTION;

	/**
	 * Inserts the group ("G") or spot ("S"), or with bUpdateIfExist overwrites the stored one; null
	 * mode and scope keep the stored values.
	 */
	public boolean InsertGroupSpot(String sbcode, String creatorSBCode, String name, String description, String type,
			String banList, String profilePicMd5, String mode, String scope, boolean bUpdateIfExist) {
		if (TextUtils.isEmpty(sbcode)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("tbRenleNixGroupSpotTableGSCreatorSBCode", creatorSBCode);
		values.put("tbRenleNixGroupSpotTableGSName", name);
		values.put("tbRenleNixGroupSpotTableGSDesc", description);
		values.put("tbRenleNixGroupSpotTableGSType", type);
		values.put("tbRenleNixGroupSpotTableGSBanSBCodeList", banList);
		values.put("tbRenleNixGroupSpotTableGSProfilePicMD5", profilePicMd5 == null ? "" : profilePicMd5);
		if (mode != null) {
			values.put("tbRenleNixGroupSpotTableGSMode", mode);
		}
		if (scope != null) {
			values.put("tbRenleNixGroupSpotTableGSScope", scope);
		}
		values.put("tbRenleNixGroupSpotTableGSSearchableNormalizedName", com.renlenix.utils.SearchTextUtils.normalize(name));
		values.put("tbRenleNixGroupSpotTableGSSearchableNormalizedDescription", com.renlenix.utils.SearchTextUtils.normalize(description));
		try {
			if (existGS(sbcode)) {
				if (!bUpdateIfExist) {
					return false;
				}
				return cr().update(GROUP_SPOT_URI, values, "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode)) > 0;
			}
			values.put("tbRenleNixGroupSpotTableGSSBCode", sbcode);
			values.put("tbRenleNixGroupSpotTableGSCreationDate", System.currentTimeMillis());
			return cr().insert(GROUP_SPOT_URI, values) != null;
		} catch (Exception e) {
			LogError("[InsertGroupSpot] " + e.getMessage() + ", sbcode: " + sbcode, 3);
			return false;
		}
	}

	public boolean existGS(String sbcode) {
		return exists(GROUP_SPOT_URI, "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode));
	}

	public boolean isGroup(String sbcode) {
		return "G".equals(getGSType(sbcode));
	}

	public boolean isSpot(String sbcode) {
		return "S".equals(getGSType(sbcode));
	}

	public String getGSType(String sbcode) {
		return queryString(GROUP_SPOT_URI, "tbRenleNixGroupSpotTableGSType", "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode), null);
	}

	public String getGSName(String sbcode) {
		return queryString(GROUP_SPOT_URI, "tbRenleNixGroupSpotTableGSName", "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode), "");
	}

	public String getGroupScope(String sbcode) {
		return queryString(GROUP_SPOT_URI, "tbRenleNixGroupSpotTableGSScope", "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode), null);
	}

	public GroupSpotData getGroupSpotData(String sbcode) {
		Cursor c = query(GROUP_SPOT_URI, GROUP_SPOT_PROJECTION, "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode), null);
		try {
			return c.moveToFirst() ? new GroupSpotData(c) : null;
		} finally {
			c.close();
		}
	}

	public GroupSpotData getSpotData(String sbcode) {
		return getGroupSpotData(sbcode);
	}

	public boolean IsSpotFavorite(String sbcode) {
		return queryLong(GROUP_SPOT_URI, "tbRenleNixGroupSpotTableGSIsFavorite", "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode), 0) == 1;
	}

	public void setSpotFavoriteValue(String sbcode, boolean bFavorite) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixGroupSpotTableGSIsFavorite", bFavorite ? 1 : 0);
		cr().update(GROUP_SPOT_URI, values, "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode));
	}

	public boolean DeleteGroupSpot(String sbcode) {
		return cr().delete(GROUP_SPOT_URI, "tbRenleNixGroupSpotTableGSSBCode = ?", args(sbcode)) > 0;
	}

	/** Removes the groups and spots not in the list ("'A','B'"). */
	public void DeleteGroupsSpotsExcept(String sbcodes) {
		String[] list = quotedList(sbcodes);
		cr().delete(GROUP_SPOT_URI, notIn("tbRenleNixGroupSpotTableGSSBCode", list.length), list);
	}

	/** Groups and spots by name; a scope other than 0 keeps those up to that scope. */
	public Loader<Cursor> GetGroupsAndSpotsByNameLoader(String name, int scope) {
		String selection = "tbRenleNixGroupSpotTableGSSearchableNormalizedName LIKE ?";
		String[] selectionArgs = args("%" + com.renlenix.utils.SearchTextUtils.normalize(name) + "%");
		if (scope != 0) {
			selection += " AND CAST(tbRenleNixGroupSpotTableGSScope AS INTEGER) <= ?";
			selectionArgs = concat(selectionArgs, String.valueOf(scope));
		}
		return loader(GROUP_SPOT_URI, GROUP_SPOT_PROJECTION, selection, selectionArgs,
				"tbRenleNixGroupSpotTableGSSearchableNormalizedName COLLATE NOCASE ASC");
	}

	// ---------------------------------------------------------------- conversations

	private static final Uri CONVERSATIONS_URI = RenleNixContract.ConversationUris.CONTENT_URI;
	private static final String[] CONVERSATION_PROJECTION = RenleNixContract.ConversationColumns.CONVERSATION_PROJECTION;
	/** For the chat lists: 0-10 as the table, 11 own-unread count, 12 last read date. */
	private static final String[] CONVERSATION_LIST_PROJECTION = {"_id", "tbRenleNixConversationsSBCode",
			"tbRenleNixConversationsInUse", "tbRenleNixConversationsLastRecvMsgDate", "tbRenleNixConversationsLastMsgDate",
			"tbRenleNixConversationsUnreadMsgNum", "tbRenleNixConversationsGetMessages", "tbRenleNixConversationsAvailableMsgs",
			"tbRenleNixConversationsPreviewText", "tbRenleNixConversationsExtraTwo", "tbRenleNixConversationsExtraOne",
			"tbRenleNixConversationsNotOwnUnreadMsgNum", "tbRenleNixConversationsLastReadDate"};
	private static final String BY_CONV_SBCODE = "tbRenleNixConversationsSBCode = ?";

	private static String conversationType(int msgType) {
		switch (msgType) {
			case 2:
				return "G";
			case 3:
				return "S";
			default:
				return "C";
		}
	}

	public boolean existsConversation(String sbcode) {
		return exists(CONVERSATIONS_URI, BY_CONV_SBCODE, args(sbcode));
	}

	public Cursor getConversation(String sbcode) {
		return query(CONVERSATIONS_URI, CONVERSATION_PROJECTION, BY_CONV_SBCODE, args(sbcode), null);
	}

	/** Updates the conversation, creating it (with zeros for what is not given) when missing. */
	private Uri upsertConversation(String sbcode, ContentValues values) {
		if (cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode)) > 0) {
			return Uri.withAppendedPath(CONVERSATIONS_URI, sbcode);
		}
		ContentValues insert = new ContentValues();
		insert.put("tbRenleNixConversationsSBCode", sbcode);
		insert.put("tbRenleNixConversationsInUse", 0);
		insert.put("tbRenleNixConversationsLastRecvMsgDate", 0);
		insert.put("tbRenleNixConversationsLastMsgDate", 0);
		insert.put("tbRenleNixConversationsUnreadMsgNum", 0);
		insert.put("tbRenleNixConversationsGetMessages", 0);
		insert.put("tbRenleNixConversationsAvailableMsgs", 0);
		insert.put("tbRenleNixConversationsPreviewText", "");
		insert.put("tbRenleNixConversationsExtraTwo", "C");
		insert.putAll(values);
		return cr().insert(CONVERSATIONS_URI, insert);
	}

	public void NewConversation(String sbcode, int getMessages, int availableMsgs, boolean bInUse, String previewText, String type) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsGetMessages", getMessages);
		values.put("tbRenleNixConversationsAvailableMsgs", availableMsgs);
		values.put("tbRenleNixConversationsInUse", bInUse ? 1 : 0);
		values.put("tbRenleNixConversationsPreviewText", previewText);
		values.put("tbRenleNixConversationsExtraTwo", type);
		upsertConversation(sbcode, values);
	}

	public void updateConversation(String sbcode, String type) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsExtraTwo", type);
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode));
	}

	/**
	 * Puts the conversation in use (creating it): lastMsgDate -1, lastRecvMsgDate -666 and null
	 * text or type keep the stored values. Returns the conversation's URI, null on failure.
	 */
	public Uri OpenConversation(String sbcode, long lastMsgDate, long lastRecvMsgDate, String previewText, String type) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsInUse", 1);
		if (lastMsgDate != -1) {
			values.put("tbRenleNixConversationsLastMsgDate", lastMsgDate);
		}
		if (lastRecvMsgDate != -666L) {
			values.put("tbRenleNixConversationsLastRecvMsgDate", lastRecvMsgDate);
		}
		if (previewText != null) {
			values.put("tbRenleNixConversationsPreviewText", previewText);
		}
		if (!TextUtils.isEmpty(type)) {
			values.put("tbRenleNixConversationsExtraTwo", type);
		}
		try {
			return upsertConversation(sbcode, values);
		} catch (Exception e) {
			LogError("[OpenConversation] " + e.getMessage(), 3);
			return null;
		}
	}

	/** Same -1 / -666 / null rules as OpenConversation; the conversation must exist. */
	public void setConversationInUse(String sbcode, int inUse, long lastMsgDate, long lastRecvMsgDate, String previewText) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsInUse", inUse);
		if (lastMsgDate != -1) {
			values.put("tbRenleNixConversationsLastMsgDate", lastMsgDate);
		}
		if (lastRecvMsgDate != -666L) {
			values.put("tbRenleNixConversationsLastRecvMsgDate", lastRecvMsgDate);
		}
		if (previewText != null) {
			values.put("tbRenleNixConversationsPreviewText", previewText);
		}
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode));
	}

	public void SetAvailableMessagesData(String sbcode, int getMessages, int availableMsgs, long lastRecvMsgDate,
			String previewText, int inUse) {
		SetAvailableMessagesData(sbcode, getMessages, availableMsgs, lastRecvMsgDate, previewText, inUse, null);
	}

	/**
	 * Messages waiting on the server for the conversation (created when missing). lastRecvMsgDate
	 * -666, inUse -666 and null text or type keep the stored values.
	 */
	public void SetAvailableMessagesData(String sbcode, int getMessages, int availableMsgs, long lastRecvMsgDate,
			String previewText, int inUse, String type) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsGetMessages", getMessages);
		values.put("tbRenleNixConversationsAvailableMsgs", availableMsgs);
		if (lastRecvMsgDate != -666L) {
			values.put("tbRenleNixConversationsLastRecvMsgDate", lastRecvMsgDate);
			// a text takes its message's date (the chat list caches a row's text by its date), even under a push's device time
			if (previewText != null || lastRecvMsgDate > GetChatLastMsgDate(sbcode)) {
				values.put("tbRenleNixConversationsLastMsgDate", lastRecvMsgDate);
			}
		}
		if (previewText != null) {
			values.put("tbRenleNixConversationsPreviewText", previewText);
		}
		if (inUse != -666) {
			values.put("tbRenleNixConversationsInUse", inUse);
		}
		if (type != null) {
			values.put("tbRenleNixConversationsExtraTwo", type);
		}
		upsertConversation(sbcode, values);
	}

	public int GetAvailableMessagesOnChat(String sbcode) {
		return (int) queryLong(CONVERSATIONS_URI, "tbRenleNixConversationsAvailableMsgs", BY_CONV_SBCODE, args(sbcode), 0);
	}

	public void SetConversationLastMessageText(String sbcode, String text) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsPreviewText", text);
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode));
	}

	/** Contact conversations not in the list ("'A','B'") go out of use. */
	public void SetConversationsToNotInUseExcept(String sbcodes) {
		String[] list = quotedList(sbcodes);
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsInUse", 0);
		cr().update(CONVERSATIONS_URI, values, "tbRenleNixConversationsExtraTwo = 'C' AND "
				+ notIn("tbRenleNixConversationsSBCode", list.length), list);
	}

	private void addToConversationCount(String sbcode, String column, int n) {
		long current = queryLong(CONVERSATIONS_URI, column, BY_CONV_SBCODE, args(sbcode), 0);
		ContentValues values = new ContentValues();
		values.put(column, current + n);
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode));
	}

	public void IncreaseConversationUnreadMsgs(String sbcode, int n) {
		addToConversationCount(sbcode, "tbRenleNixConversationsUnreadMsgNum", n);
	}

	public void increaseConversationUnreadNotOwnMsgs(String sbcode, int n) {
		addToConversationCount(sbcode, "tbRenleNixConversationsNotOwnUnreadMsgNum", n);
	}

	/** Marks the chat's messages up to the date as read and clears its unread counters. */
	public void setConversationMessagesToRead(String sbcode, long untilDate, boolean bPublicConversation) {
		ContentValues read = new ContentValues();
		read.put("tbRenleNixConversationMsgsRead", 0);
		String selection = "tbRenleNixConversationMsgsChatSBCode = ? AND tbRenleNixConversationMsgsRead <> 0";
		String[] selectionArgs = args(sbcode);
		if (untilDate > 0) {
			selection += " AND tbRenleNixConversationMsgsCreatedDate <= ?";
			selectionArgs = args(sbcode, untilDate);
		}
		cr().update(Uri.withAppendedPath(RenleNixContract.ChatUris.TO_NOTIFY_URI, sbcode), read, selection, selectionArgs);
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsUnreadMsgNum", 0);
		values.put("tbRenleNixConversationsNotOwnUnreadMsgNum", 0);
		if (bPublicConversation) {
			values.put("tbRenleNixConversationsAvailableMsgs", 0);
		}
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode));
	}

	/** The date up to which the other side has read the conversation. */
	public boolean setConversationLastReadDate(String sbcode, String date) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsLastReadDate", Long.valueOf(date));
		return cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode)) > 0;
	}

	public long GetChatLastMsgDate(String sbcode) {
		return queryLong(CONVERSATIONS_URI, "tbRenleNixConversationsLastMsgDate", BY_CONV_SBCODE, args(sbcode), 0);
	}

	public long GetChatLastRecvMsgDate(String sbcode) {
		return queryLong(CONVERSATIONS_URI, "tbRenleNixConversationsLastRecvMsgDate", BY_CONV_SBCODE, args(sbcode), 0);
	}

	/** Moves the conversation's last received date forward (never back). */
	public void updateLastRecvMsgDate(String sbcode, Long date) {
		if (date == null || date <= GetChatLastRecvMsgDate(sbcode)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsLastRecvMsgDate", date);
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(sbcode));
	}

	/** Conversations in table order (1 sbcode, 3 last received date). */
	public Cursor GetChatLastRecvMsgsdate() {
		return query(CONVERSATIONS_URI, CONVERSATION_PROJECTION, "tbRenleNixConversationsSBCode <> ?", args(NewsfeedChatSBCode), null);
	}

	/** Conversations with messages waiting on the server (1 sbcode, 3, 5, 7 available, 9 type). */
	public Cursor GetChatsWithAvailableMessages() {
		return query(CONVERSATIONS_URI, CONVERSATION_PROJECTION,
				"tbRenleNixConversationsGetMessages = 1 OR tbRenleNixConversationsAvailableMsgs > 0", null, null);
	}

	/** Column 0: the sbcode of each spot conversation. */
	public Cursor GetConvSpots() {
		return query(CONVERSATIONS_URI, new String[]{"tbRenleNixConversationsSBCode"}, "tbRenleNixConversationsExtraTwo = 'S'", null, null);
	}

	/** The newest received message date of all conversations but the newsfeed. */
	public long GetMostRecentMsgDate() {
		Cursor c = query(CONVERSATIONS_URI, new String[]{"tbRenleNixConversationsLastRecvMsgDate"},
				"tbRenleNixConversationsSBCode <> ?", args(NewsfeedChatSBCode), "tbRenleNixConversationsLastRecvMsgDate DESC");
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public Cursor getInUsePrivateConversationsUnreadMsgs() {
		return query(CONVERSATIONS_URI, CONVERSATION_LIST_PROJECTION,
				"tbRenleNixConversationsInUse = 1 AND tbRenleNixConversationsExtraTwo = 'C' AND tbRenleNixConversationsUnreadMsgNum > 0",
				null, null);
	}

	/** For each group and spot in use: 0 sbcode, 1 unread messages, 2 unread comments, 3 has unread comments. */
	public Cursor getInUsePublicConversationsDataForNotifications() {
		MatrixCursor result = new MatrixCursor(new String[]{"tbRenleNixConversationsSBCode", "tbRenleNixConversationsUnreadMsgNum",
				"tbRenleNixConversationMsgsCommentNumber", "tbRenleNixConversationMsgsHasUnreadComments"});
		Cursor c = query(CONVERSATIONS_URI, new String[]{"tbRenleNixConversationsSBCode", "tbRenleNixConversationsUnreadMsgNum"},
				"tbRenleNixConversationsInUse = 1 AND tbRenleNixConversationsExtraTwo IN ('G','S')", null, null);
		try {
			while (c.moveToNext()) {
				Cursor m = query(RenleNixContract.ChatUris.CONTENT_URI, new String[]{"tbRenleNixConversationMsgsCommentNumber"},
						"tbRenleNixConversationMsgsChatSBCode = ? AND tbRenleNixConversationMsgsHasUnreadComments = 1",
						args(c.getString(0)), null);
				int comments = 0;
				boolean bHasUnread = false;
				while (m.moveToNext()) {
					comments += m.getInt(0);
					bHasUnread = true;
				}
				m.close();
				result.addRow(new Object[]{c.getString(0), c.getInt(1), comments, bHasUnread ? 1 : 0});
			}
		} finally {
			c.close();
		}
		return result;
	}

	private Loader<Cursor> conversationsLoader(String typeSelection) {
		return loader(CONVERSATIONS_URI, CONVERSATION_LIST_PROJECTION, "tbRenleNixConversationsInUse = 1 AND "
				+ typeSelection, null, "tbRenleNixConversationsLastMsgDate DESC");
	}

	public Loader<Cursor> getInUseConversationsDataLoader() {
		return conversationsLoader("tbRenleNixConversationsExtraTwo IN ('C','G','S')");
	}

	public Loader<Cursor> getInUsePublicConversationsDataLoaderV2() {
		return conversationsLoader("tbRenleNixConversationsExtraTwo IN ('G','S')");
	}

	public Loader<Cursor> getInUsePrivateConversationsDataLoaderV2() {
		return conversationsLoader("tbRenleNixConversationsExtraTwo = 'C'");
	}

	public Loader<Cursor> getInUseContactConversationsDataLoaderV2() {
		return conversationsLoader("tbRenleNixConversationsExtraTwo = 'C'");
	}

	public Loader<Cursor> getInUseSpotConversationsDataLoaderV2() {
		return conversationsLoader("tbRenleNixConversationsExtraTwo IN ('G','S')");
	}

	// ---------------------------------------------------------------- newsfeed conversation

	public long nfGetLastRecvMsgDate() {
		return GetChatLastRecvMsgDate(NewsfeedChatSBCode);
	}

	public void nfUpdateLastRecvMsgDate(long date) {
		updateLastRecvMsgDate(NewsfeedChatSBCode, date);
	}

	public void nfIncreaseConversationUnreadMsgs(int n) {
		IncreaseConversationUnreadMsgs(NewsfeedChatSBCode, n);
	}

	public void nfResetConversationUnreadMsgs() {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsUnreadMsgNum", 0);
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(NewsfeedChatSBCode));
	}

	// ---------------------------------------------------------------- messages

	private static final Uri MESSAGES_URI = RenleNixContract.ChatUris.CONTENT_URI;
	/**
	 * 0 _id, 1 chat id, 2 sender, 3 text, 4 date, 5 status, 6 read, 7 type, 8 message id, 9 own,
	 * 10 chat sbcode, 11 attachments, 12 attachments status, 13 subtype, 14 forwarded, 15 metadata,
	 * 16 unique id, 17 pending, 18-19 reshout, 20 attachment preview, 21-22 comments, 23 raw id.
	 */
	private static final String[] MSG_PROJECTION = {"_id", "tbRenleNixConversationMsgsChatId",
			"tbRenleNixConversationMsgsSBCode", "tbRenleNixConversationMsgsMessage", "tbRenleNixConversationMsgsCreatedDate",
			"tbRenleNixConversationMsgsStatus", "tbRenleNixConversationMsgsRead", "tbRenleNixConversationMsgsMessageType",
			"tbRenleNixConversationMsgsMessageId", "tbRenleNixConversationMsgsOwnMessage", "tbRenleNixConversationMsgsChatSBCode",
			"tbRenleNixConversationMsgsAttachNum", "tbRenleNixConversationMsgsAttachStatus",
			"tbRenleNixConversationMsgsMessageSubType", "tbRenleNixConversationsExtraOne", "tbRenleNixConversationsExtraTwo",
			"tbRenleNixConversationMsgsUniqueId", "tbRenleNixConversationMsgsIsPending", "tbRenleNixConversationMsgsReshoutBsl",
			"tbRenleNixConversationMsgsReshoutReshouter", "AttachmentPreviewData", "tbRenleNixConversationMsgsCommentNumber",
			"tbRenleNixConversationMsgsHasUnreadComments", "tbRenleNixConversationMsgsRawMessageId"};

	/** The chat's messages URI that notifies the chat's observers. */
	private static Uri chatUri(String chatSBCode) {
		return Uri.withAppendedPath(RenleNixContract.ChatUris.TO_NOTIFY_URI, chatSBCode == null ? "" : chatSBCode);
	}

	private ContentValues messageValues(String senderSBCode, String chatSBCode, String text, String metadata, long date,
			int status, int read, int msgType, String messageId, String uniqueId, boolean bOwn,
			ArrayList<AttachmentSt> attachments, boolean bForwarded, String attachmentPreview, int attachStatus) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsChatId", -1);
		values.put("tbRenleNixConversationMsgsSBCode", senderSBCode);
		values.put("tbRenleNixConversationMsgsChatSBCode", chatSBCode);
		values.put("tbRenleNixConversationMsgsMessage", text);
		values.put("tbRenleNixConversationMsgsCreatedDate", date);
		values.put("tbRenleNixConversationMsgsStatus", status);
		values.put("tbRenleNixConversationMsgsRead", read);
		values.put("tbRenleNixConversationMsgsMessageType", msgType);
		values.put("tbRenleNixConversationMsgsMessageId", messageId);
		values.put("tbRenleNixConversationMsgsRawMessageId", CommonUtils.RemoveForwardString(messageId == null ? "" : messageId));
		values.put("tbRenleNixConversationMsgsUniqueId", uniqueId);
		values.put("tbRenleNixConversationMsgsOwnMessage", bOwn ? 1 : 0);
		values.put("tbRenleNixConversationMsgsAttachNum", attachments == null ? 0 : attachments.size());
		values.put("tbRenleNixConversationMsgsAttachStatus", attachStatus);
		values.put("tbRenleNixConversationMsgsMessageSubType", 0);
		values.put("tbRenleNixConversationsExtraOne", bForwarded ? 1 : 0);
		values.put("tbRenleNixConversationsExtraTwo", metadata);
		values.put("tbRenleNixConversationMsgsIsPending", 0);
		values.put("tbRenleNixConversationMsgsReshoutBsl", "");
		values.put("tbRenleNixConversationMsgsReshoutReshouter", "");
		values.put("AttachmentPreviewData", attachmentPreview);
		values.put("tbRenleNixConversationMsgsCommentNumber", 0);
		values.put("tbRenleNixConversationMsgsHasUnreadComments", 0);
		return values;
	}

	/** Inserts the message (and its attachments); returns its URI, whose segment 1 is the row id. */
	private Uri insertMessage(String chatSBCode, ContentValues values, ArrayList<AttachmentSt> attachments, boolean bNotify) {
		Uri uri;
		try {
			uri = cr().insert(bNotify ? chatUri(chatSBCode) : MESSAGES_URI, values);
		} catch (Exception e) {
			LogError("[insertMessage] " + e.getMessage(), 3);
			return null;
		}
		if (uri != null && attachments != null) {
			long rowId = ContentUris.parseId(uri);
			for (AttachmentSt attachment : attachments) {
				insertAttachment(rowId, attachment);
			}
		}
		return uri;
	}

	/** The own message stored before it is sent (or, with bAlreadySent, one the server sent back). */
	public Uri InsertConversationMyMessage(String ownSBCode, String chatSBCode, String text, String metadata, String messageId,
			String uniqueId, long date, int msgType, ArrayList<AttachmentSt> attachments, boolean bForwarded,
			String attachmentPreview, boolean bOpenConversation, boolean bAttachmentsSent, String previewText,
			boolean bAlreadySent) {
		ContentValues values = messageValues(ownSBCode, chatSBCode, text, metadata, date,
				bAlreadySent ? MSG_STATUS_DELIVERED : MSG_STATUS_IN_PROGRESS, 0, msgType, messageId, uniqueId, true,
				attachments, bForwarded, attachmentPreview, bAttachmentsSent ? 0 : 1);
		Uri uri = insertMessage(chatSBCode, values, attachments, true);
		if (uri != null && bOpenConversation) {
			OpenConversation(chatSBCode, date, -666L, previewText != null ? previewText : text, conversationType(msgType));
		}
		return uri;
	}

	/** A received (or fetched) message; with bUpdateLastRecvMsgDate the conversation's date follows it. */
	public Uri InsertConversationMessage(String senderSBCode, String chatSBCode, String text, String metadata, long date,
			int status, int read, int msgType, String messageId, String uniqueId, int ownMessage,
			ArrayList<AttachmentSt> attachments, boolean bOpenConversation, boolean bForwarded, boolean bUpdateLastRecvMsgDate,
			String attachmentPreview, boolean bSilent) {
		ContentValues values = messageValues(senderSBCode, chatSBCode, text, metadata, date, status, read, msgType, messageId,
				uniqueId, ownMessage == 1, attachments, bForwarded, attachmentPreview, ownMessage == 1 ? 0 : 2);
		Uri uri = insertMessage(chatSBCode, values, attachments, !bSilent);
		if (uri != null) {
			if (bOpenConversation) {
				// the text comes with the date: the chat list caches a row's text by its date
				OpenConversation(chatSBCode, date, -666L, text, conversationType(msgType));
			}
			if (bUpdateLastRecvMsgDate) {
				updateLastRecvMsgDate(chatSBCode, date + 1);
			}
			// an unread message of another user counts in the chat's unread numbers (the notificator and chat list read them)
			if (read != 0 && ownMessage != 1) {
				IncreaseConversationUnreadMsgs(chatSBCode, 1);
				increaseConversationUnreadNotOwnMsgs(chatSBCode, 1);
			}
		}
		return uri;
	}

	public Uri InsertConversationMessage(String senderSBCode, String chatSBCode, String text, String metadata, long date,
			int status, int read, int msgType, String messageId, String uniqueId, int ownMessage,
			ArrayList<AttachmentSt> attachments, boolean bOpenConversation, boolean bForwarded, String attachmentPreview,
			boolean bSilent) {
		return InsertConversationMessage(senderSBCode, chatSBCode, text, metadata, date, status, read, msgType, messageId,
				uniqueId, ownMessage, attachments, bOpenConversation, bForwarded, false, attachmentPreview, bSilent);
	}

	/** A message forwarded by the user: stored with the forward marker on the original id, to be sent. */
	public Uri insertForwardMessage(String ownSBCode, String chatSBCode, String text, String metadata, long date, int status,
			int read, int msgType, String originalMessageId, String uniqueId, int ownMessage,
			ArrayList<AttachmentSt> attachments, boolean bUpdateLastRecvMsgDate, boolean bForwarded, boolean bOpenConversation,
			String attachmentPreview, boolean bSilent, String previewText) {
		ContentValues values = messageValues(ownSBCode, chatSBCode, text, metadata, date, status, read, msgType,
				CommonUtils.AddForwardString(originalMessageId), uniqueId, ownMessage == 1, attachments, bForwarded,
				attachmentPreview, 0);
		Uri uri = insertMessage(chatSBCode, values, null, !bSilent);
		if (uri != null) {
			if (bOpenConversation) {
				OpenConversation(chatSBCode, date, -666L, previewText != null ? previewText : text, conversationType(msgType));
			}
			if (bUpdateLastRecvMsgDate) {
				updateLastRecvMsgDate(chatSBCode, date + 1);
			}
		}
		return uri;
	}

	/** A ping (message type 5) from or to the chat; bOwn pings wait to be sent. */
	public Uri InsertPing(String senderSBCode, String chatSBCode, String uniqueId, Long date, int read, boolean bOwn) {
		long when = date == null ? System.currentTimeMillis() : date;
		ContentValues values = messageValues(senderSBCode, chatSBCode, "", null, when,
				bOwn ? MSG_STATUS_IN_PROGRESS : 3, read, 5, uniqueId, uniqueId, bOwn, null, false, null, 0);
		Uri uri = insertMessage(chatSBCode, values, null, true);
		if (uri != null) {
			OpenConversation(chatSBCode, when, -666L, null, "C");
		}
		return uri;
	}

	public void updatePingToSent(String chatSBCode, long rowId, Long date, boolean bUserOnline) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", bUserOnline ? MSG_STATUS_DELIVERED : PING_STATUS_NOT_ONLINE);
		if (date != null) {
			values.put("tbRenleNixConversationMsgsCreatedDate", date);
		}
		cr().update(chatUri(chatSBCode), values, "_id = ?", args(rowId));
	}

	/** Inserts the prepared rows in one transaction; bNotify tells the chat's observers. */
	public int InsertConversationMessagesInTransaction(String chatSBCode, ContentValues[] values, boolean bNotify) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		for (ContentValues v : values) {
			if (v != null) {
				rows.add(v);
			}
		}
		return cr().bulkInsert(bNotify ? chatUri(chatSBCode) : MESSAGES_URI, rows.toArray(new ContentValues[0]));
	}

	/** A gap marker: messages before it are still on the server. */
	public void insertGap(String chatSBCode, String date, String uniqueId) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsChatId", -1);
		values.put("tbRenleNixConversationMsgsSBCode", "");
		values.put("tbRenleNixConversationMsgsChatSBCode", chatSBCode);
		values.put("tbRenleNixConversationMsgsCreatedDate", Long.valueOf(date));
		values.put("tbRenleNixConversationMsgsMessageId", uniqueId);
		values.put("tbRenleNixConversationMsgsUniqueId", uniqueId);
		values.put("tbRenleNixConversationMsgsMessageSubType", MSG_SUBTYPE_GAP);
		values.put("tbRenleNixConversationMsgsIsPending", 0);
		insertMessage(chatSBCode, values, null, true);
	}

	public void DeleteConversationMsgByDate(String chatSBCode, long date) {
		cr().delete(chatUri(chatSBCode), "tbRenleNixConversationMsgsChatSBCode = ? AND tbRenleNixConversationMsgsCreatedDate = ?",
				args(chatSBCode, date));
	}

	public void DeleteConversationMsgByUniqueId(String uniqueId) {
		cr().delete(MESSAGES_URI, "tbRenleNixConversationMsgsUniqueId = ?", args(uniqueId));
	}

	public void deleteConversationMessagesBySBCode(String chatSBCode) {
		cr().delete(chatUri(chatSBCode), "tbRenleNixConversationMsgsChatSBCode = ?", args(chatSBCode));
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationsPreviewText", "");
		values.put("tbRenleNixConversationsUnreadMsgNum", 0);
		values.put("tbRenleNixConversationsNotOwnUnreadMsgNum", 0);
		cr().update(CONVERSATIONS_URI, values, BY_CONV_SBCODE, args(chatSBCode));
	}

	/** Keeps only the newest n messages of the chat. */
	public void deleteMessagesButLast(int n, String chatSBCode) {
		Cursor c = query(MESSAGES_URI, new String[]{"tbRenleNixConversationMsgsCreatedDate"},
				"tbRenleNixConversationMsgsChatSBCode = ?", args(chatSBCode), "tbRenleNixConversationMsgsCreatedDate DESC");
		try {
			if (c.moveToPosition(n - 1)) {
				cr().delete(MESSAGES_URI, "tbRenleNixConversationMsgsChatSBCode = ? AND tbRenleNixConversationMsgsCreatedDate < ?",
						args(chatSBCode, c.getLong(0)));
			}
		} finally {
			c.close();
		}
	}

	public void deleteOlderSpotMessagesThanDate(long date) {
		cr().delete(MESSAGES_URI, "tbRenleNixConversationMsgsMessageType = 3 AND tbRenleNixConversationMsgsCreatedDate < ?",
				args(date));
	}

	private int updateMessage(String chatSBCode, ContentValues values, String selection, String... selectionArgs) {
		return cr().update(chatUri(chatSBCode), values, selection, selectionArgs);
	}

	private int setOwnMessageState(String chatSBCode, long rowId, String messageId, Long date, boolean bHadAttachments, int status) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", status);
		if (messageId != null) {
			values.put("tbRenleNixConversationMsgsMessageId", messageId);
			values.put("tbRenleNixConversationMsgsRawMessageId", CommonUtils.RemoveForwardString(messageId));
		}
		if (date != null) {
			values.put("tbRenleNixConversationMsgsCreatedDate", date);
		}
		if (bHadAttachments) {
			values.put("tbRenleNixConversationMsgsAttachStatus", 0);
		}
		int count = updateMessage(chatSBCode, values, "_id = ?", String.valueOf(rowId));
		if (count > 0 && date != null && date > GetChatLastMsgDate(chatSBCode)) {
			setConversationInUse(chatSBCode, 1, date, -666L, null);
		}
		return count;
	}

	public int setConversationMsgToDelivered(String chatSBCode, long rowId, String messageId, Long date, boolean bHadAttachments) {
		return setOwnMessageState(chatSBCode, rowId, messageId, date, bHadAttachments, MSG_STATUS_DELIVERED);
	}

	public int setConversationMsgToSent(String chatSBCode, long rowId, String messageId, Long date, boolean bHadAttachments) {
		return setOwnMessageState(chatSBCode, rowId, messageId, date, bHadAttachments, MSG_STATUS_SENT);
	}

	public boolean setAllConversationMessagesToDelivered(String chatSBCode) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", MSG_STATUS_DELIVERED);
		return updateMessage(chatSBCode, values, "tbRenleNixConversationMsgsChatSBCode = ? AND tbRenleNixConversationMsgsStatus = ?",
				chatSBCode, String.valueOf(MSG_STATUS_SENT)) > 0;
	}

	public void setConversationMsgsToDeliveredTillDate(String chatSBCode, Long date) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", MSG_STATUS_DELIVERED);
		updateMessage(chatSBCode, values, "tbRenleNixConversationMsgsChatSBCode = ? AND tbRenleNixConversationMsgsStatus = ?"
				+ " AND tbRenleNixConversationMsgsCreatedDate <= ?", chatSBCode, String.valueOf(MSG_STATUS_SENT), String.valueOf(date));
	}

	public void setMessageToFailed(String chatSBCode, long rowId) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", MSG_STATUS_FAILED);
		updateMessage(chatSBCode, values, "_id = ?", String.valueOf(rowId));
	}

	public void setMessageToFailedByUniqueId(String chatSBCode, String uniqueId) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", MSG_STATUS_FAILED);
		updateMessage(chatSBCode, values, "tbRenleNixConversationMsgsUniqueId = ?", uniqueId);
	}

	/** A failed message to be sent again. */
	public void setMessageToInProgress(String chatSBCode, String uniqueId) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsStatus", MSG_STATUS_IN_PROGRESS);
		updateMessage(chatSBCode, values, "tbRenleNixConversationMsgsUniqueId = ?", uniqueId);
	}

	/** Column 0: the chats with own messages sent and not delivered yet. */
	public Cursor GetConversationsSBCodesWithUndeliveredMsgs() {
		return query(RenleNixContract.ChatUris.NOT_DELIVERED_URI, null, null, null, null);
	}

	/** Own messages waiting to be sent, oldest first (MSG_PROJECTION). */
	public Cursor getNotSentConversationMessages() {
		return query(MESSAGES_URI, MSG_PROJECTION, "tbRenleNixConversationMsgsOwnMessage = 1 AND tbRenleNixConversationMsgsStatus = ?",
				args(MSG_STATUS_IN_PROGRESS), "tbRenleNixConversationMsgsCreatedDate ASC");
	}

	public Cursor GetMessageByUniqueId(String uniqueId) {
		return query(MESSAGES_URI, MSG_PROJECTION, "tbRenleNixConversationMsgsUniqueId = ?", args(uniqueId), null);
	}

	public Cursor GetMessageDataByMessageId(String messageId) {
		return query(MESSAGES_URI, MSG_PROJECTION, "tbRenleNixConversationMsgsMessageId = ?", args(messageId), null);
	}

	public boolean existUniqueId(String uniqueId) {
		return exists(MESSAGES_URI, "tbRenleNixConversationMsgsUniqueId = ?", args(uniqueId));
	}

	public String getMessageMetadata(String messageId) {
		return queryString(MESSAGES_URI, "tbRenleNixConversationsExtraTwo", "tbRenleNixConversationMsgsMessageId = ?", args(messageId), null);
	}

	public String getMessageAttachmentPreviewData(String messageId) {
		return queryString(MESSAGES_URI, "AttachmentPreviewData", "tbRenleNixConversationMsgsMessageId = ?", args(messageId), null);
	}

	public void updateMessageAttachmentPreviewData(String uniqueId, String previewData, String chatSBCode) {
		ContentValues values = new ContentValues();
		values.put("AttachmentPreviewData", previewData);
		updateMessage(chatSBCode, values, "tbRenleNixConversationMsgsUniqueId = ?", uniqueId);
	}

	/** Comment count of every copy of the message (by its raw id); returns the rows changed. */
	public int setConversationMsgComments(String messageId, Integer comments, int hasUnreadComments) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsCommentNumber", comments);
		values.put("tbRenleNixConversationMsgsHasUnreadComments", hasUnreadComments);
		String rawId = CommonUtils.RemoveForwardString(messageId);
		return cr().update(Uri.withAppendedPath(RenleNixContract.ChatUris.BY_RAW_ID_URI, rawId), values,
				"tbRenleNixConversationMsgsRawMessageId = ?", args(rawId));
	}

	public int setConversationMsgHasUnreadComments(String messageId, int hasUnreadComments) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsHasUnreadComments", hasUnreadComments);
		String rawId = CommonUtils.RemoveForwardString(messageId);
		return cr().update(Uri.withAppendedPath(RenleNixContract.ChatUris.BY_RAW_ID_URI, rawId), values,
				"tbRenleNixConversationMsgsRawMessageId = ?", args(rawId));
	}

	/** The chat's messages whose text holds the filter text (the provider's chat search). */
	public Cursor getFilteredMessages(String text, String chatSBCode) {
		Uri uri = Uri.withAppendedPath(RenleNixContract.BASE_URI, "search_suggest_query_chat_msg_search/"
				+ Uri.encode(chatSBCode + (text == null ? "" : text)));
		return query(uri, null, null, null, null);
	}

	// ---------------------------------------------------------------- attachments

	private static final Uri ATTACHMENTS_URI = RenleNixContract.AttachmentUris.CONTENT_URI;
	private static final Uri ATTACHMENTS_REL_URI = RenleNixContract.MessageAttachmentUris.CONTENT_URI;

	private void insertAttachment(long messageRowId, AttachmentSt attachment) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixAttachmentsTableFilePath", attachment.GetAttachData());
		values.put("tbRenleNixAttachmentsTableFileMd5", attachment.GetAttachMd5());
		values.put("tbRenleNixAttachmentsTableSendStatus", attachment.getAttachmentSent() ? 1 : 0);
		values.put("tbRenleNixAttachmentsTableFileType", attachment.GetAttachType());
		Uri uri = cr().insert(ATTACHMENTS_URI, values);
		if (uri != null) {
			ContentValues rel = new ContentValues();
			rel.put("tbRenleNixAttachmentsMsgsRelTableMessageId", String.valueOf(messageRowId));
			rel.put("tbRenleNixAttachmentsMsgsRelTableAttachRowId", ContentUris.parseId(uri));
			cr().insert(ATTACHMENTS_REL_URI, rel);
		}
	}

	/** Attachments of the message row: 0 _id, 1 file, 2 md5, 3 sent (1), 4 type. */
	public Cursor GetAttachmentFileForAUnsentMessage(long messageRowId) {
		return query(ATTACHMENTS_URI, new String[]{"tbRenleNixAttachmentsTable._id", "tbRenleNixAttachmentsTableFilePath",
						"tbRenleNixAttachmentsTableFileMd5", "tbRenleNixAttachmentsTableSendStatus", "tbRenleNixAttachmentsTableFileType"},
				"tbRenleNixAttachmentsMsgsRelTableMessageId = ? AND tbRenleNixAttachmentsMsgsRelTableAttachRowId = tbRenleNixAttachmentsTable._id",
				args(messageRowId), "tbRenleNixAttachmentsTable._id");
	}

	/** The attachments of the message row were uploaded. */
	public boolean setConversationMessageAttachmentsToSentbyRowId(long messageRowId) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixConversationMsgsAttachStatus", 0);
		boolean bRet = cr().update(MESSAGES_URI, values, "_id = ?", args(messageRowId)) > 0;
		Cursor c = GetAttachmentFileForAUnsentMessage(messageRowId);
		try {
			while (c.moveToNext()) {
				UpdateAttachmentFileState(c.getString(0), 1);
			}
		} finally {
			c.close();
		}
		return bRet;
	}

	/** Send state of the attachment row (1 sent). */
	public void UpdateAttachmentFileState(String attachmentRowId, int state) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixAttachmentsTableSendStatus", state);
		cr().update(ATTACHMENTS_URI, values, "_id = ?", args(attachmentRowId));
	}

	public boolean ReplaceAttachmentMd5(String oldMd5, String newMd5) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixAttachmentsTableFileMd5", newMd5);
		return cr().update(ATTACHMENTS_URI, values, "tbRenleNixAttachmentsTableFileMd5 = ?", args(oldMd5)) > 0;
	}

	// ---------------------------------------------------------------- profile pictures

	private static final Uri PROFILE_PICS_URI = RenleNixContract.ProfilePicUris.CONTENT_URI;

	/** The stored picture (table order: 1 md5, 2 sbcode, 3 time, 4 image, 5 is contact, 6 type). */
	public Cursor GetProfilePic(String sbcode) {
		return query(PROFILE_PICS_URI, null, "tbRenleNixProfilePicsSBCode = ?", args(sbcode), null);
	}

	public Cursor GetProfilePics() {
		return query(PROFILE_PICS_URI, null, null, null, null);
	}

	/** Stores the picture of the sbcode (replacing the former one) and marks it up to date. */
	public Uri InserProfilePic(String sbcode, String md5, byte[] image, int isContact, int type) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfilePicsSBCode", sbcode);
		values.put("tbRenleNixProfilePicsProfilePicMD5", md5);
		values.put("tbRenleNixProfilePicsTimeStamp", System.currentTimeMillis());
		values.put("tbRenleNixProfilePicsImageData", image);
		values.put("tbRenleNixProfilePicsIsContact", isContact);
		values.put("tbRenleNixProfilePicsType", type);
		Uri uri = cr().insert(PROFILE_PICS_URI, values);
		if (uri != null) {
			ContentValues status = new ContentValues();
			status.put("tbRenleNixContactsProfilePicStatus", PIC_STATUS_UP_TO_DATE);
			cr().update(RenleNixContract.ContactUris.NO_NOTIFICATION_URI, status,
					"tbRenleNixContactsSBCode = ? AND tbRenleNixContactsProfilePicMd5 = ?", args(sbcode, md5));
		}
		return uri;
	}

	public void UpdateOwnProfilePic(String md5, byte[] image) {
		InserProfilePic(OwnSBCode, md5, image, 1, 1);
	}

	public boolean UpdateProfilePicTimeStamp(String sbcode) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixProfilePicsTimeStamp", System.currentTimeMillis());
		return cr().update(PROFILE_PICS_URI, values, "tbRenleNixProfilePicsSBCode = ?", args(sbcode)) > 0;
	}

	/** Drops pictures of non-contacts not used for a month. */
	public void DeleteOldProfilePics() {
		cr().delete(PROFILE_PICS_URI, "tbRenleNixProfilePicsIsContact = 0 AND tbRenleNixProfilePicsTimeStamp < ?",
				args(System.currentTimeMillis() - OLD_PROFILE_PIC_AGE_MS));
	}

	// ---------------------------------------------------------------- requests

	private static final Uri REQUESTS_URI = RenleNixContract.NotificationContract.CONTENT_URI;

	private long insertRequest(String sbcode, int type, int status, String name, String lastName, String gender, long date,
			String companyName) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixNotificationTableFromSBCode", sbcode);
		values.put("tbRenleNixNotificationTableNotificationType", type);
		values.put("tbRenleNixNotificationTableNotifStatus", status);
		values.put("tbRenleNixNotificationTableUserName", name);
		values.put("tbRenleNixNotificationTableUserLastName", lastName);
		values.put("tbRenleNixNotificationTableUserGender", gender);
		values.put("tbRenleNixNotificationTableNotificationDate", date);
		values.put("tbRenleNixNotificationTableCompanyName", companyName == null ? "" : companyName);
		try {
			Uri uri = cr().insert(REQUESTS_URI, values);
			return uri == null ? -1 : ContentUris.parseId(uri);
		} catch (Exception e) {
			LogError("[insertRequest] " + e.getMessage(), 3);
			return -1;
		}
	}

	/** A contact request received; returns its row id, -1 on failure. */
	public long InsertContactRequest(String sbcode, String name, String lastName, String gender, long date, String companyName) {
		return insertRequest(sbcode, REQ_TYPE_CONTACT_RECEIVED, REQ_STATUS_UNRESOLVED, name, lastName, gender, date, companyName);
	}

	/** An invitation to a group or spot received; returns its row id, -1 on failure. */
	public long InsertGSRequest(String sbcode, String name, long date) {
		return insertRequest(sbcode, REQ_TYPE_GS_INVITATION, REQ_STATUS_UNRESOLVED, name, "", "", date, "");
	}

	/** An own contact (or join) request about to be sent; returns its row id. */
	public long SetRequestToInProgress(String sbcode, boolean bJoinGS) {
		return insertRequest(sbcode, bJoinGS ? REQ_TYPE_JOIN_GS_SENT : REQ_TYPE_CONTACT_SENT, REQ_STATUS_IN_PROGRESS,
				"", "", "", System.currentTimeMillis(), "");
	}

	/** The row id of the request of the sbcode, -1 when there is none. */
	public long ExistRequest(String sbcode) {
		return queryLong(REQUESTS_URI, "_id", "tbRenleNixNotificationTableFromSBCode = ?", args(sbcode), -1);
	}

	public boolean DeleteRequest(String sbcode) {
		return cr().delete(REQUESTS_URI, "tbRenleNixNotificationTableFromSBCode = ?", args(sbcode)) > 0;
	}

	public void DeleteRequestByRowId(long rowId) {
		cr().delete(REQUESTS_URI, "_id = ?", args(rowId));
	}

	/** Own requests not sent yet: 0 _id, 1 sbcode, 2 type (2 contact, 8 join). */
	public Cursor GetPendingToSendRequests() {
		return query(REQUESTS_URI, new String[]{"_id", "tbRenleNixNotificationTableFromSBCode",
				"tbRenleNixNotificationTableNotificationType"}, "tbRenleNixNotificationTableNotifStatus = ?",
				args(REQ_STATUS_IN_PROGRESS), "_id");
	}

	/** Requests received and not answered yet, newest first. */
	public Loader<Cursor> getUnresolvedNotificationsLoader(boolean bNewestFirst) {
		return loader(REQUESTS_URI, null, "tbRenleNixNotificationTableNotifStatus = ?", args(REQ_STATUS_UNRESOLVED),
				"tbRenleNixNotificationTableNotificationDate " + (bNewestFirst ? "DESC" : "ASC"));
	}

	// ---------------------------------------------------------------- watched messages

	private static final Uri WATCHED_URI = RenleNixContract.WatchedMessageUris.CONTENT_URI;

	/** 0 watching, 1 pending watching, 2 not watching, 3 pending not watching, -1 unknown. */
	public int GetMessageWatchStatus(String messageId) {
		return (int) queryLong(WATCHED_URI, "tbWatchedMessagesTableWatchStatus", "tbWatchedMessagesTableMessageId = ?", args(messageId), -1);
	}

	private void setWatchStatus(String messageId, int status) {
		ContentValues values = new ContentValues();
		values.put("tbWatchedMessagesTableWatchStatus", status);
		if (cr().update(WATCHED_URI, values, "tbWatchedMessagesTableMessageId = ?", args(messageId)) == 0) {
			values.put("tbWatchedMessagesTableMessageId", messageId);
			cr().insert(WATCHED_URI, values);
		}
	}

	public void SetMessageWatchStatusToWatching(String messageId) {
		setWatchStatus(messageId, WATCH_WATCHING);
	}

	public void SetMessageWatchStatusToPendingWatching(String messageId) {
		setWatchStatus(messageId, WATCH_PENDING_WATCHING);
	}

	public void SetMessageWatchStatusToNotWatching(String messageId) {
		setWatchStatus(messageId, WATCH_NOT_WATCHING);
	}

	public void SetMessageWatchStatusToPendingNotWatching(String messageId) {
		setWatchStatus(messageId, WATCH_PENDING_NOT_WATCHING);
	}

	/** Watch and unwatch requests not confirmed by the server yet. */
	public ArrayList<CApiEvent> GetPendingWatchUnwatchRequests() {
		ArrayList<CApiEvent> events = new ArrayList<CApiEvent>();
		Cursor c = query(WATCHED_URI, new String[]{"tbWatchedMessagesTableMessageId", "tbWatchedMessagesTableWatchStatus"},
				"tbWatchedMessagesTableWatchStatus IN (?,?)", args(WATCH_PENDING_WATCHING, WATCH_PENDING_NOT_WATCHING), null);
		try {
			while (c.moveToNext()) {
				if (c.getInt(1) == WATCH_PENDING_WATCHING) {
					events.add(new CApiWatchMessage(c.getString(0)));
				} else {
					events.add(new CApiUnwatchMessage(c.getString(0)));
				}
			}
		} finally {
			c.close();
		}
		return events;
	}

	// ---------------------------------------------------------------- comments

	private static final Uri COMMENTS_URI = RenleNixContract.PendingComments.CONTENT_URI;

	/** Stores the comment to send; returns its row id. */
	public long insertPendingComment(CApiCommentMessage comment) {
		ContentValues values = new ContentValues();
		values.put("tbSBMailPendingCommentsMessageId", comment.GetSBMessageId());
		values.put("tbSBMailPendingCommentsCommentText", comment.Getcomment());
		values.put("tbSBMailPendingCommentsCommentState", COMMENT_PENDING);
		values.put("tbSBMailPendingCommentsCommentUniqueId", comment.GetCommentUniqueId());
		values.put("tbSBMailPendingCommentsCommentDate", System.currentTimeMillis());
		Uri uri = cr().insert(Uri.withAppendedPath(COMMENTS_URI, comment.GetSBMessageId()), values);
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	/** Comments to send: 0 _id, 1 message id, 2 text, 3 state, 4 unique id. */
	public Cursor getUnsentComments() {
		return query(COMMENTS_URI, new String[]{"_id", "tbSBMailPendingCommentsMessageId", "tbSBMailPendingCommentsCommentText",
				"tbSBMailPendingCommentsCommentState", "tbSBMailPendingCommentsCommentUniqueId"},
				"tbSBMailPendingCommentsCommentState = ?", args(COMMENT_PENDING), "_id");
	}

	private void setCommentState(String uniqueId, int state) {
		ContentValues values = new ContentValues();
		values.put("tbSBMailPendingCommentsCommentState", state);
		cr().update(COMMENTS_URI, values, "tbSBMailPendingCommentsCommentUniqueId = ?", args(uniqueId));
	}

	public void setPendingCommentToSent(String uniqueId) {
		setCommentState(uniqueId, COMMENT_SENT);
	}

	public void setPendingCommentToFailed(String uniqueId) {
		setCommentState(uniqueId, COMMENT_FAILED);
	}

	/** The message was read again from the server, which now holds its sent comments. */
	public void deleteSentComments(String messageId) {
		cr().delete(COMMENTS_URI, "tbSBMailPendingCommentsMessageId = ? AND tbSBMailPendingCommentsCommentState = ?",
				args(messageId, COMMENT_SENT));
	}

	public void deleteComment(long commentId) {
		cr().delete(COMMENTS_URI, "_id = ?", args(commentId));
		cr().notifyChange(COMMENTS_URI, null);
	}

	// ---------------------------------------------------------------- message reports

	private static final Uri REPORTS_URI = RenleNixContract.MessageReportUris.CONTENT_URI;

	public void insertMessageReport(String reportId, String messageId, int incidenceType, String incidenceDesc,
			String suedSBCode, String contextSBCode) {
		ContentValues values = new ContentValues();
		values.put("tbMessageReportsReportId", reportId);
		values.put("tbMessageReportsMessageId", messageId);
		values.put("tbMessageReportsIncidenceType", String.valueOf(incidenceType));
		values.put("tbMessageReportsIncidenceDesc", incidenceDesc == null ? "" : incidenceDesc);
		values.put("tbMessageReportsSuedSBCode", suedSBCode == null ? "" : suedSBCode);
		values.put("tbMessageReportsContextSBCode", contextSBCode == null ? "" : contextSBCode);
		cr().insert(REPORTS_URI, values);
	}

	public void deleteMessageReport(String reportId) {
		cr().delete(REPORTS_URI, "tbMessageReportsReportId = ?", args(reportId));
	}

	/** The reports not confirmed by the server, as events to send again. */
	public List<CApiReportMessage> getUnsentMessageReports() {
		ArrayList<CApiReportMessage> reports = new ArrayList<CApiReportMessage>();
		Cursor c = query(REPORTS_URI, new String[]{"tbMessageReportsReportId", "tbMessageReportsMessageId",
				"tbMessageReportsIncidenceType", "tbMessageReportsIncidenceDesc", "tbMessageReportsContextSBCode",
				"tbMessageReportsSuedSBCode"}, null, null, "_id");
		try {
			while (c.moveToNext()) {
				CApiReportMessage report = new CApiReportMessage(c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5));
				report.SetReportId(c.getString(0));
				reports.add(report);
			}
		} finally {
			c.close();
		}
		return reports;
	}

	// ---------------------------------------------------------------- newsfeed items

	private static final Uri NEWSFEED_URI = RenleNixContract.NewsfeedUris.CONTENT_URI;

	public boolean InsertNewsfeedItem(String key, int type, long timestamp, String payload, int notified) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixNewsfeedItemsTableType", type);
		values.put("tbRenleNixNewsfeedItemsTableTimestamp", timestamp);
		values.put("tbRenleNixNewsfeedItemsTablePayload", payload);
		values.put("tbRenleNixNewsfeedItemsTableNotified", notified);
		if (cr().update(NEWSFEED_URI, values, "tbRenleNixNewsfeedItemsTableKey = ?", args(key)) > 0) {
			return true;
		}
		values.put("tbRenleNixNewsfeedItemsTableKey", key);
		return cr().insert(NEWSFEED_URI, values) != null;
	}

	public boolean GetNewsfeedItemNotified(String key) {
		return queryLong(NEWSFEED_URI, "tbRenleNixNewsfeedItemsTableNotified", "tbRenleNixNewsfeedItemsTableKey = ?", args(key), 0) == 1;
	}

	public void SetNewsfeedItemNotified(String key, boolean bNotified) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixNewsfeedItemsTableNotified", bNotified ? 1 : 0);
		cr().update(NEWSFEED_URI, values, "tbRenleNixNewsfeedItemsTableKey = ?", args(key));
	}

	public void SetNewsfeedItemsNotified(boolean bNotified) {
		ContentValues values = new ContentValues();
		values.put("tbRenleNixNewsfeedItemsTableNotified", bNotified ? 1 : 0);
		cr().update(NEWSFEED_URI, values, null, null);
	}

	public String GetNewsfeedItemPayload(String key) {
		return queryString(NEWSFEED_URI, "tbRenleNixNewsfeedItemsTablePayload", "tbRenleNixNewsfeedItemsTableKey = ?", args(key), null);
	}

	public void DeleteNewsfeedItem(String key) {
		cr().delete(NEWSFEED_URI, "tbRenleNixNewsfeedItemsTableKey = ?", args(key));
	}

	/** The newest items (table order: 1 key, 2 type, 3 time, 4 payload, 5 notified). */
	public Loader<Cursor> getNewsfeedNotificationsCursorLoader(int limit) {
		return loader(NEWSFEED_URI, new String[]{"_id", "tbRenleNixNewsfeedItemsTableKey", "tbRenleNixNewsfeedItemsTableType",
				"tbRenleNixNewsfeedItemsTableTimestamp", "tbRenleNixNewsfeedItemsTablePayload", "tbRenleNixNewsfeedItemsTableNotified"},
				null, null, "tbRenleNixNewsfeedItemsTableTimestamp DESC LIMIT " + limit);
	}

	// ---------------------------------------------------------------- cloud

	private static final Uri CLOUD_URI = RenleNixContract.CloudUris.CONTENT_URI;
	private static final int[] CLOUD_TYPES = {WebServerTypesDefinition.CLOUD_ITEM_TYPE_ALL,
			WebServerTypesDefinition.CLOUD_ITEM_TYPE_IMAGE, WebServerTypesDefinition.CLOUD_ITEM_TYPE_AUDIO,
			WebServerTypesDefinition.CLOUD_ITEM_TYPE_VIDEO, WebServerTypesDefinition.CLOUD_ITEM_TYPE_FILE};

	/** The column suffix of the cloud item type. */
	private static String cloudSuffix(int type) {
		switch (type) {
			case WebServerTypesDefinition.CLOUD_ITEM_TYPE_IMAGE:
				return "ImageItems";
			case WebServerTypesDefinition.CLOUD_ITEM_TYPE_AUDIO:
				return "AudioItems";
			case WebServerTypesDefinition.CLOUD_ITEM_TYPE_VIDEO:
				return "VideoItems";
			case WebServerTypesDefinition.CLOUD_ITEM_TYPE_FILE:
				return "FileItems";
			default:
				return "AllItems";
		}
	}

	private boolean setCloud(String sbcode, ContentValues values) {
		if (cr().update(CLOUD_URI, values, "CloudTableSbCode = ?", args(sbcode)) > 0) {
			return true;
		}
		values.put("CloudTableSbCode", sbcode);
		return cr().insert(CLOUD_URI, values) != null;
	}

	/** The newest stored item time of the sbcode's cloud, 0 when none, -1 on error. */
	public long getCloudLastUpdateTime(String sbcode, int type) {
		try {
			return queryLong(CLOUD_URI, "CloudTableTimeStamp" + cloudSuffix(type), "CloudTableSbCode = ?", args(sbcode), 0);
		} catch (Exception e) {
			LogError("[getCloudLastUpdateTime] " + e.getMessage(), 3);
			return -1;
		}
	}

	public boolean updateCloudInfo(String sbcode, int type, String itemsData, long lastUpdate) {
		ContentValues values = new ContentValues();
		values.put("CloudTableData" + cloudSuffix(type), itemsData);
		values.put("CloudTableTimeStamp" + cloudSuffix(type), lastUpdate);
		values.put("CloudTableDirty" + cloudSuffix(type), WebServerTypesDefinition.CLOUD_LAST_UPDATE_DIRTY_NO);
		return setCloud(sbcode, values);
	}

	public String getCloudItemsData(String sbcode, int type) {
		return queryString(CLOUD_URI, "CloudTableData" + cloudSuffix(type), "CloudTableSbCode = ?", args(sbcode), null);
	}

	/** True when the items must be asked again (never fetched, or marked dirty). */
	public boolean getCloudDirty(String sbcode, int type) {
		return queryLong(CLOUD_URI, "CloudTableDirty" + cloudSuffix(type), "CloudTableSbCode = ?", args(sbcode),
				WebServerTypesDefinition.CLOUD_LAST_UPDATE_DIRTY_YES) != WebServerTypesDefinition.CLOUD_LAST_UPDATE_DIRTY_NO;
	}

	public boolean setCloudDirty(String sbcode, int type, boolean bDirty) {
		ContentValues values = new ContentValues();
		values.put("CloudTableDirty" + cloudSuffix(type), bDirty ? WebServerTypesDefinition.CLOUD_LAST_UPDATE_DIRTY_YES
				: WebServerTypesDefinition.CLOUD_LAST_UPDATE_DIRTY_NO);
		return setCloud(sbcode, values);
	}

	public void setOwnCloudDirtyForAllCategories() {
		for (int type : CLOUD_TYPES) {
			setCloudDirty(OwnSBCode, type, true);
		}
	}

	/** The own cloud's newest item time per type, {"0":t,"1":t,...}. */
	public String getMyCloudRequestJsonString() {
		JSONObject json = new JSONObject();
		try {
			for (int type : CLOUD_TYPES) {
				json.put(String.valueOf(type), Math.max(0, getCloudLastUpdateTime(OwnSBCode, type)));
			}
		} catch (JSONException e) {
			LogError("[getMyCloudRequestJsonString] " + e.getMessage(), 3);
		}
		return json.toString();
	}

	// ---------------------------------------------------------------- discover

	private static final Uri DISCOVER_URI = RenleNixContract.DiscoverUris.CONTENT_URI;

	/** Keeps only the latest discover data. */
	public void updateDiscoverInfo(String eventData, long updateTime) {
		cr().delete(DISCOVER_URI, null, null);
		ContentValues values = new ContentValues();
		values.put("DiscoverTableEventData", eventData);
		values.put("DiscoverTableLastUpdateTime", updateTime);
		cr().insert(DISCOVER_URI, values);
	}

	public long getDiscoverLastUpdateTime() {
		return queryLong(DISCOVER_URI, "DiscoverTableLastUpdateTime", null, null, 0);
	}

	/** Column 0: the discover data. */
	public Loader<Cursor> getDiscoverCursorLoader() {
		return loader(DISCOVER_URI, new String[]{"DiscoverTableEventData", "_id"}, null, null, null);
	}

	// ---------------------------------------------------------------- pending events

	private static final Uri PENDING_EVENTS_URI = RenleNixContract.PendingRequestUris.CONTENT_URI;

	/** Keeps the event (its parcel, in Base64) until the server answers it. */
	public void insertPendingEvent(CApiEvent event, String identifier) {
		Parcel parcel = Parcel.obtain();
		try {
			new CApiAidlEventParser(event).writeToParcel(parcel, 0);
			ContentValues values = new ContentValues();
			values.put("EventType", event.GetEventType());
			values.put("EventIdentifier", identifier == null ? "" : identifier);
			values.put("EventJSON", Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
			cr().insert(PENDING_EVENTS_URI, values);
		} finally {
			parcel.recycle();
		}
	}

	public void deletePendingEvent(int eventType, String identifier) {
		cr().delete(PENDING_EVENTS_URI, "EventType = ? AND EventIdentifier = ?", args(eventType, identifier));
	}

	public List<CApiEvent> getAllPendingEventsByType(int eventType) {
		ArrayList<CApiEvent> events = new ArrayList<CApiEvent>();
		Cursor c = query(PENDING_EVENTS_URI, new String[]{"EventJSON"}, "EventType = ?", args(eventType), "_id");
		try {
			while (c.moveToNext()) {
				byte[] data = Base64.decode(c.getString(0), Base64.NO_WRAP);
				Parcel parcel = Parcel.obtain();
				try {
					parcel.unmarshall(data, 0, data.length);
					parcel.setDataPosition(0);
					CApiEvent event = CApiAidlEventParser.CREATOR.createFromParcel(parcel).GetEvent();
					if (event != null) {
						events.add(event);
					}
				} finally {
					parcel.recycle();
				}
			}
		} finally {
			c.close();
		}
		return events;
	}

	// ---------------------------------------------------------------- CacheUpdateObserver

	/** The service stored the event's data: the lists showing contacts, groups and spots reload. */
	@Override
	public void ProcessCacheUpdateWithEvent(CApiAidlEventParser aidlEvent) {
		cr().notifyChange(RenleNixContract.ContactUris.CONTACTS_URI, null);
		cr().notifyChange(RenleNixContract.GroupSpotUris.GROUP_SPOTS_URI, null);
	}

	@Override
	public void ProcessCacheUpdateWithContact(ContactData contact) {
		InsertContact(contact.getSBCode(), contact.getName(), contact.getLastName(), contact.getGender(), contact.getPicMd5(),
				contact.getRating() == null ? null : String.valueOf(contact.getRating()), contact.isFriend() ? CONTACT_TYPE_FRIEND : -1,
				"", null, true, contact.getCompanyName(), contact.getCompanyId(), contact.getCompanyVisualId());
	}

	@Override
	public void ProcessCacheUpdateWithGroupSpot(GroupSpotData groupSpotData) {
		cr().notifyChange(RenleNixContract.GroupSpotUris.GROUP_SPOTS_URI, null);
	}
}
