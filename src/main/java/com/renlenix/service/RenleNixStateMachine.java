/*
 * Runs the client's connection lifecycle as a state machine. From Disconnected it connects,
 * exchanges the session key, starts a session and reaches Ready, and DoActionsToNotConnectedState
 * is the one path back down on errors, timeouts, lost network or background inactivity. UI events
 * are queued and drained by a runner thread, server responses arrive through ProcessTaskEvent, and
 * timers return through NewAlarmArrived, so most transitions come from alarms the class sets
 * itself. After a session starts, ProcessActivityData fetches what was missed. Every outgoing
 * event passes through SendEventToServer, which numbers it and drops duplicate message fetches.
 */
package com.renlenix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiContactRequestNotification;
import com.renlenix.api.events.CApiContactUnrequestNotification;
import com.renlenix.api.events.CApiCreateSpot;
import com.renlenix.api.events.CApiEventACK;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.api.events.CApiForwardMessage;
import com.renlenix.api.events.CApiGetDiscoverInfo;
import com.renlenix.api.events.CApiGetDiscoverInfo_R;
import com.renlenix.api.events.CApiGetMessagesSince;
import com.renlenix.api.events.CApiGetMessagesSince_R;
import com.renlenix.api.events.CApiGetNewsFeed;
import com.renlenix.api.events.CApiGetProfile;
import com.renlenix.api.events.CApiGetSBUsersAround;
import com.renlenix.api.events.CApiGetSessionKey;
import com.renlenix.api.events.CApiGetSessionKey_R;
import com.renlenix.api.events.CApiGetUserSettings;
import com.renlenix.api.events.CApiGetUserSettings_R;
import com.renlenix.api.events.CApiGroupSpotInvitation;
import com.renlenix.api.events.CApiLinkPhone;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiNewContact;
import com.renlenix.api.events.CApiNewsFeedNotificationV2;
import com.renlenix.api.events.CApiRefreshUnknownContactData;
import com.renlenix.api.events.CApiRegisterAccount;
import com.renlenix.api.events.CApiRegisterAccount_R;
import com.renlenix.api.events.CApiResolveR1Notification;
import com.renlenix.api.events.CApiRetryMessage;
import com.renlenix.api.events.CApiSearchV2;
import com.renlenix.api.events.CApiSetDeviceToken;
import com.renlenix.api.events.CApiStartSessionV1;
import com.renlenix.api.events.CApiStartSessionV1_R;
import com.renlenix.api.events.CApiUpdateGSProfilePic_R;
import com.renlenix.api.events.CApiUpdateLocation;
import com.renlenix.api.events.CApiUploadProfilePic_R;
import com.renlenix.api.events.R1NotificationDataSt;
import com.renlenix.api.events.R2NotificationDataSt;
import com.renlenix.api.events.StorageAccessDataSt;
import com.renlenix.api.events.UnreadUnicastMessageDataSt;
import com.renlenix.api.events.UserFullProfileDataSt;
import com.renlenix.api.events.mycloud.MyCloudDirtyDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.common.RenleNixErrorTypes;
import com.renlenix.common.WebServerTypesDefinition;
import com.renlenix.coms.GcmAes;
import com.renlenix.coms.JsonParser;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.database.CApiEvenDataBaseWrapper.ChatsAvailableDataSt;
import com.renlenix.database.ContactData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils.UserRegistrationTable.ACLModes;
import com.renlenix.database.RenleNixDataBaseUtils.UserRegistrationTable.AgendaModes;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.service.RequestManager.ApiEventManagerAction;
import com.renlenix.service.RenleNixAlarmManager.AlarmTypes;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.spotbroslib.GCMIntentService;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.Base64;
import com.renlenix.utils.DataBaseWrapperObserver;
import com.renlenix.utils.LanguageCodesHelper;
import com.renlenix.utils.PBKDF2;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ServiceUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenleNixLocationManager;
import com.renlenix.utils.RenleNixServiceNotificator;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.Utils;

import java.io.File;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

public class RenleNixStateMachine extends StateMachineState implements Runnable, DataBaseWrapperObserver 
{
	/**
	 * Time of the last database clean, in milliseconds. It is loaded from preferences in the
	 * constructor, and startDatabaseCleanAlarmIfNeeded compares it against a two-day period.
	 */
	private long m_databaseCleanedTimeStamp = 0;
	/**
	 * Prunes stored messages: drops spot messages older than 15 days, keeps only the newest 100
	 * messages in each conversation returned by GetConvSpots, then removes unknown contacts that
	 * are no longer needed. The DatabaseClean alarm runs it synchronously, not on its own thread.
	 */
	private class DBMaintenance implements Runnable{
		public DBMaintenance(){
			// The timestamp is recorded when the task is created, not when it finishes, so even a
			// run that throws part way still postpones the next clean by two days. The preference
			// copy keeps that timestamp across restarts.
			m_databaseCleanedTimeStamp = System.currentTimeMillis();
			m_shPreferences.edit().putLong("serviceDatabaseClean", System.currentTimeMillis()).commit();
		}
		@Override
		public void run() {
			try {
				RenleNixDataBaseApi database = m_database.GetDataBase();
				// Cutoff is 15 days (1,296,000,000 ms) before now. For example, with now at
				// 2,000,000,000 every spot message dated before 704,000,000 is deleted.
				long oldMessagesDate = System.currentTimeMillis()-15*DateUtils.DAY_IN_MILLIS;
				database.deleteOlderSpotMessagesThanDate(oldMessagesDate);
				
				Cursor convCursor = database.GetConvSpots();
				boolean hasRecords = convCursor.moveToFirst();
				if (hasRecords){
					do {
						// Column 0 of each conversation row is the chat code whose history is
						// trimmed to its last 100 messages.
						String chatSBCode = convCursor.getString(0);
						database.deleteMessagesButLast(100, chatSBCode);
						try{
							// A 200 ms pause between conversations spreads the deletes out. An
							// interruption during the pause closes the cursor and leaves the loop
							// early, and the unknown-contact cleanup after the loop still runs.
							Thread.sleep(200);
						}
						catch (Exception e){
							convCursor.close();
							break;
						}
					} while (convCursor.moveToNext());
					convCursor.close();
					// Runs only when at least one conversation exists. With an empty cursor the
					// else branch just closes it.
					database.deleteNotNeededUnknownContacts();
				}else{
					convCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes regular files in the temporary directory whose last-modified time is more than 7
	 * days ago, keeping any .nomedia marker and leaving subdirectories alone. A null directory
	 * path, a missing directory or a null listing makes it a no-op.
	 */
	private class CleanRenlenixTempDirectory implements Runnable{
		@Override
		public void run(){
			if(FileSystemManager.getTmpDirectory() != null){
				File path = new File(FileSystemManager.getTmpDirectory());
				if(path.exists()){
					File[] files = path.listFiles();
					if(files != null){
						for(int i=0; i < files.length; i++){
							// Example: at day 10, a file last modified on day 2 is 8 days old and
							// is deleted, while one from day 4 is kept. The .nomedia comparison
							// ignores case.
							if(!files[i].isDirectory() && files[i].lastModified() < (System.currentTimeMillis()-(7*DateUtils.DAY_IN_MILLIS)) && !files[i].getName().equalsIgnoreCase(".nomedia")){
								files[i].delete();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Built in the constructor from the database and shared with the notificator and location
	 * manager. GET_USER_SETTINGS_R writes downloaded user settings into it.
	 */
	private ProcessSettings m_processSettings;
	@Override
	public  ProcessSettings getSettings(){
		return m_processSettings;
	}

	@Override
	public  CApiEvenDataBaseWrapper GetDataBase(){
		return m_database;
	}

    /**
     * Returns the cached storage-access data, or on first use parses the JSON string stored in the
     * database and caches the result. Any failure, including no stored data, yields null and
     * leaves the cache empty, so the next call tries the database again. A session start response
     * also replaces the cache.
     */
    public static StorageAccessDataSt getStorageAccessData(){
    	StorageAccessDataSt ret = null;
    	if(m_storageAccessData != null){
    		Log.d(RenleNixStateMachine.class.getSimpleName(),"getStorageAccessData - from var");
    		ret = m_storageAccessData;
    	}else{
	    	try{
				// m_database is static, so this works from a static context only once a state
				// machine has been constructed. Before that the call throws, and the catch below
				// returns null.
				final String storageAccessDataStr = m_database.GetDataBase().getStorageData();
				Log.d(RenleNixStateMachine.class.getSimpleName(),"getStorageAccessData - from DB: "+storageAccessDataStr);
				final JsonParser jsonParser = new JsonParser(storageAccessDataStr);
				ret = new StorageAccessDataSt(jsonParser);
				m_storageAccessData = ret;
	    	}catch(final Throwable th){
	    		Log.d(RenleNixStateMachine.class.getSimpleName(),"getStorageAccessData - exception: "+th.getMessage());
	    		th.printStackTrace();
	    		ret = null;
	    	}
    	}
		return ret;
	}

	/**
	 * Reports the location with a one-off HTTPS GET built from the device token and the
	 * coordinates, outside the persistent connection. It is used when no session is Ready but the
	 * location must still reach the server. The response is never read and every exception is
	 * swallowed, so the caller gets no result.
	 */
	private class UpdateLocationAsync implements Runnable {
		public  UpdateLocationAsync(){}
		@Override
		public void run() {
			try{
				Location location = GetLastKnownLocation();
				String strUrl = RenlenixURLs.WEB_SERVER_ADDRESS_SSL+"/commands/updateLocation.php?sessionToken=";
				strUrl += m_strDeviceToken;
				// With location disabled in settings or unknown, the LOCATION_DEACTIVATED pair is
				// sent in place of coordinates.
				if(location == null)
				{
					strUrl += "&latitude="+LOCATION_DEACTIVATED_LADTITUD_COORDS;
					strUrl += "&longitude="+LOCATION_DEACTIVATED_LONGITUD_COORDS;
				}
				else
				{
					strUrl += "&latitude="+location.getLatitude();
					strUrl += "&longitude="+location.getLongitude();
				}
				RenleNixStateMachine.LogPush("[UpdateLocationAsync] Sending: "+strUrl);
				URL url = new URL( strUrl );
				HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				urlConnection.disconnect();
			}
			catch (Exception e){
			}
		}
	}

	/**
	 * Mirrors the registration status stored in the database. The constructor and Start map status
	 * 1 to Registering, 2 to Linking, 4 to Error, 6 to OK and 7 to CredentialsFailed, and Start
	 * also maps 8 to ClientTooOld.
	 */
	public enum DBStates
	{
		Error,
		Linking,
		Registering,
		OK,
		CredentialsFailed, 
		ClientTooOld
	}

	/**
	 * The forward path is Disconnected, Connecting, Authenticating, AuthPending, Online, then
	 * Ready, with Linking, Registering or Waitting in between while the account is being set up.
	 * NetworkDown means no network, and error paths return to Disconnected.
	 */
	public enum States 
	{
		NetworkDown,
		Disconnected,
		Connecting, 
		Authenticating,
		AuthPending,
		Online,
		Linking,
		Registering,
		Waitting,
		Ready,
	}

	  
	/**
	 * Maximum number of messages asked for per chat by GET_MESSAGES_SINCE, chosen by conversation
	 * type in ProcessActivityData: contacts 100, groups 1000, spots and unknown types 20.
	 */
	public static final int DEFAULT_DOWNLOAD_MESSAGE_NUMBER = 20;
	public static final int CONTACTS_DOWNLOAD_MESSAGE_NUMBER = 100;
	public static final int GROUP_DOWNLOAD_MESSAGE_NUMBER = 1000;
	public static final int SPOT_DOWNLOAD_MESSAGE_NUMBER = 20;
	public static final int LOAD_MORE_DOWNLOAD_MESSAGE_NUMBER = 20;
	
	/**
	 * Static so that getStorageAccessData can reach the database. Each new state machine replaces
	 * it in its constructor.
	 */
	public static CApiEvenDataBaseWrapper m_database;
	public static StorageAccessDataSt m_storageAccessData;
	/**
	 * Sent in place of real coordinates whenever no location is available, or when a spot is
	 * created without one.
	 */
	public static double LOCATION_DEACTIVATED_LADTITUD_COORDS = 90;
	public static double LOCATION_DEACTIVATED_LONGITUD_COORDS = 180;
	/**
	 * Session id from the last START_SESSION_V1_R. GetSessionId returns it only in Online or
	 * Ready, while GetCurrentSessionId always returns it.
	 */
	private String m_currSessionIdStr;
	
	private String m_currActivationCode;
	private String m_currUserEmail;
	/**
	 * Password hash read from the credentials table. SetSessionKey derives from it the key that
	 * decrypts the session key.
	 */
	private String m_currPasswordMd5;
	
	private  StateMachineObserver m_observer;
	/**
	 * Written only through setState, so every transition is logged.
	 */
	private  States m_currState;
	private  DBStates m_dbState;
	private  CApiGetSessionKey m_getSessionKeyEvent;
	/**
	 * Encrypted session key from the last GET_SESSION_KEY_R. It is emptied whenever the connection
	 * is torn down, and DoStepsTillReady refuses to start a session while it is empty.
	 */
	private  String m_strCrypSeq;
	private  CApiStartSessionV1 m_startSessionEvent;
	
	/**
	 * UI events waiting for the runner thread: QueueEvent puts them and run takes them.
	 */
	private  volatile LinkedBlockingQueue<CApiEvent> m_apiEventQ;
	private  volatile Thread m_runner;
	private  volatile Thread m_updateLocationAsyncThread;

	private  RenleNixAlarmManager m_alarmManager;

	private  SharedPreferences m_shPreferences;

	public static Context m_context;
	private  UpdateLocationAsync m_updateLocationAsync;

	private  RenleNixServiceNotificator m_notificator;

	private  RenleNixLocationManager m_locationManager;

	private  CApiUpdateLocation m_locationEvent;

	private  boolean m_bLocationPreviousValue;

	private  long m_lastLocationEventSentMillis;

	/**
	 * True while a LIST_MY_AGENDA request is outstanding. Sending one sets it; its response,
	 * UPLOAD_PHONE_BOOK_R or a disconnect clears it, so RefreshAgenda does not stack requests.
	 */
	private  boolean m_bRefreshingAgenda;

	/**
	 * Time the last event was sent. The KeepAlive alarm skips its ping when this is recent.
	 */
	private  volatile long m_lastEventTime;
	private  boolean m_bJustRegistered = false;
	/**
	 * Set when a non-ACK event starts the response timeout, and cleared by any received event that
	 * is not a plain notification. The EventResponseTimeout alarm forces a reconnect only while it
	 * is still set.
	 */
	private  boolean m_bResponseWaiting = false;

	/**
	 * Latest notification date seen, persisted under PREF_LAST_NOTF_DATE. Each session start sends
	 * it so the server can report what was missed.
	 */
	private long m_lastNotificationDate = 0; 
	private  volatile String m_currentChatSBCode = "";
	/**
	 * False from a session start response until ProcessActivityData has requested the missed
	 * messages. While false, incoming message-data notifications are only stored.
	 */
	private  volatile boolean m_bGetActivityProcessed;
	/**
	 * True only while a session start response is being handled. It makes ProcessActivityData also
	 * fetch chats with pending messages and run the notification and resend steps.
	 */
	private  volatile boolean m_bJustReconnected;
	private RequestManager m_requestManager;
	/**
	 * Chat codes kept across a disconnect. When the set already holds codes, it is refilled from
	 * the observer's processing list.
	 */
	private  TreeSet <String> m_markAllAsReadSBCodes;
	/**
	 * Next request id handed out by SendEventToServer, starting at 1000.
	 */
	private  volatile Integer m_serviceNextReqId = 1000;
	private static final String PREF_STARTED = "IsStarted";
	private static final String PREF_LAST_NOTF_DATE = "LastNotificationDate";
	/**
	 * Push token, where empty means none. Whether one is present changes keep-alive timing,
	 * background disconnection and whether message downloads must notify.
	 */
	private String m_strDeviceToken;
	private long m_tokenRegitrationDate;
	/**
	 * GetUnsentEvents gets true on the first session after construction and false afterwards.
	 */
	private boolean m_firstLogin = true;

	/**
	 * Set only for the duration of a BackgrounDisconnection disconnect, and reported in the push
	 * logs.
	 */
	private volatile boolean m_bDisconnectedDueToInactivity = false;
	private volatile boolean m_bIsObserverConnected = false;
	/**
	 * True while the user is in the app. UserLeftRenlenix clears it, and any UI event or join sets
	 * it again.
	 */
	private volatile boolean m_bIsOnActivity = true;
	/**
	 * Time of the last discover refresh, where -1 means it has not yet been read from the
	 * database.
	 */
	private long m_lastDiscoverUpdateTime = -1;
	
	/**
	 * Records the date of an incoming server notification as the last notification date. Events
	 * without a date (0) are only logged, and the four failure or error notification types are
	 * skipped so they never move the date.
	 */
	private void UpdateLastNotificationTime(CApiEvent apiEvent)
	{
		final long notificationDate = apiEvent.GetNotificationDate();
		if(notificationDate == 0){
			LogWarning("The notification has no notificationDate: "+apiEvent.GetStrEventType());
			return;
		}
		switch (apiEvent.GetEventType()) 
		{
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT:
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_INTERNAL_FAILED_EVENT:
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_COMMS_ERROR:
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT:
				return;
		}
		SetLastNotificationDate(notificationDate);
	}

	/**
	 * Maps each state to its name for logging. Any state not listed gives "Unknown".
	 */
	private  String getStateString(States state)
	{
		String res = "Unknown";
		switch(state){
			case NetworkDown:
				res = "NetworkDown";
				break;
			case Disconnected:
				res = "Disconnected";
				break;
			case Connecting:
				res = "Connecting";
				break;
			case Authenticating:
				res = "Authenticating";
				break;
			case AuthPending:
				res = "AuthPending";
				break;
			case Online:
				res = "Online";
				break;
			case Linking:
				res = "Linking";
				break;
			case Registering:
				res = "Registering";
				break;
			case Waitting:
				res = "Waitting";
				break;
			case Ready:
				res = "Ready";
				break;
			default:
				break;
		}
		return res;
	}
	
	/**
	 * Sole writer of m_currState. It logs each transition under the Network tag.
	 */
	private void setState(States newState)
	{
		Log.d("Network", "[setState] "+getStateString(newState));
		m_currState = newState;
	}

	/**
	 * Builds collaborators in dependency order: the database wrapper, then settings from its
	 * database, then the notificator (handed back to the wrapper), and the request manager last.
	 * The stored registration status sets m_dbState, with unknown values treated as OK. The
	 * machine starts Disconnected with no current chat and pushes offline to the database, API
	 * client and UI. No connection is attempted here; Start or an alarm does that.
	 */
	public RenleNixStateMachine(StateMachineObserver observer, Context context, SharedPreferences sharedPreferences) 
	{
		LogDebug("[RenleNixStateMachine] m_currState: "+m_currState);
		m_loginTryNum = 0;
		m_getSessionKeyEvent = new CApiGetSessionKey();
		m_startSessionEvent = new CApiStartSessionV1();
		m_updateLocationAsync = new UpdateLocationAsync();

		// The session start event is built once and reused for every handshake, so fields set here
		// persist across sessions.
		m_startSessionEvent.SetSessionDevice(1);

		m_bDisconnectedDueToInactivity = false;
		this.m_strDeviceToken = "";
		m_context = context;
		m_observer = observer;
		m_shPreferences = sharedPreferences;

		m_alarmManager = new RenleNixAlarmManager(m_context);

		m_database = new CApiEvenDataBaseWrapper(m_context.getContentResolver(), this);
		m_processSettings  = new ProcessSettings(m_database.GetDataBase());
		m_strCrypSeq = new String("");
		m_bGetSessionKeySent = false;
		m_bSessionStartSent = false;
		m_currUserEmail = new String("");
		setState(States.Disconnected);
		m_bRefreshingAgenda = false;
		m_apiEventQ = new LinkedBlockingQueue<CApiEvent>();

		m_notificator = new RenleNixServiceNotificator(m_context, m_database.GetDataBase(), observer, m_processSettings);
		m_database.SetNotificator(m_notificator);
		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Remembered so the SetLocationStatus alarm can tell whether the location setting actually
		// changed.
		m_bLocationPreviousValue = m_processSettings.isLocationEnabled();
		m_locationManager = new RenleNixLocationManager(lm, m_processSettings);


		m_locationEvent = new CApiUpdateLocation();


		m_markAllAsReadSBCodes = new TreeSet<String>();

		m_requestManager = new RequestManager(m_database, m_notificator);
		final int dbStatus = m_database.GetStatus();
		switch (dbStatus) 
		{
			case 1:
				m_dbState = DBStates.Registering;
				break;
			case 2:
				m_dbState = DBStates.Linking;
				break;
			case 4:
				m_dbState = DBStates.Error;
				break;
			case 6:
				m_dbState = DBStates.OK;
				break;
			case 7:
				m_dbState = DBStates.CredentialsFailed;
				break;
			default:
				m_dbState = DBStates.OK;
				break;
		}
		SetCurrentChatSBCode("", false);
		SetToOffline(true);

		// Falls back to the newest stored message date when no date was persisted.
		m_lastNotificationDate = GetLastNotificationDate();
		m_databaseCleanedTimeStamp = m_shPreferences.getLong("serviceDatabaseClean", 0);
		
	}


	private  boolean m_bGetSessionKeySent;
	private  boolean m_bSessionStartSent;
	/**
	 * Builds a news-feed request relative to the newest stored item. With nothing stored it asks
	 * backwards from now, using the first-request count when the count is 0. With items stored it
	 * asks forward from one millisecond after the newest item, or returns null when the count is
	 * 0. Example: newest item at 5000 with count 3 gives FWD from 5001 for 3 items. A null result
	 * makes SendEventToServer return 9 without sending.
	 */
	private CApiGetNewsFeed GetNewsfeedRequestEvent(int newsFeedNotfNum)
	{
		long lastTimestamp = m_database.nfGetLastRecvMsgDate();
		String sense;
		if(lastTimestamp == 0)
		{
			sense = "BACK";
			lastTimestamp = System.currentTimeMillis();
			if(newsFeedNotfNum == 0){
				newsFeedNotfNum = WebServerTypesDefinition.NEWSFEED_ITEMS_NUMBER_FIRST_REQUEST;
			}
		}
		else
		{
			if(newsFeedNotfNum == 0){
				return null;
			}
			lastTimestamp += 1; // Avoid downlof of newsfeed items that are already stored.
			sense = "FWD";
		}
		return new CApiGetNewsFeed(newsFeedNotfNum, String.valueOf(lastTimestamp), sense);
	}
	
	/**
	 * Reorders the missed-message list: contacts first, then groups (type G), then other known
	 * group or spot types, and last codes the database does not know. Order within each bucket is
	 * kept. ProcessActivityData sends fetches in this order, so contacts' messages are requested
	 * before spots'.
	 */
	private ArrayList<UnreadUnicastMessageDataSt> sortLostMessagesList(ArrayList<UnreadUnicastMessageDataSt> lostMessagesList){
		LogDebug("[sortLostMessagesList] Start");
		final ArrayList<UnreadUnicastMessageDataSt> listToSort = new ArrayList<UnreadUnicastMessageDataSt>();
		final ArrayList<UnreadUnicastMessageDataSt> friendsList = new ArrayList<UnreadUnicastMessageDataSt>();
		final ArrayList<UnreadUnicastMessageDataSt> groupsList = new ArrayList<UnreadUnicastMessageDataSt>();
		final ArrayList<UnreadUnicastMessageDataSt> spotsList = new ArrayList<UnreadUnicastMessageDataSt>();
		final ArrayList<UnreadUnicastMessageDataSt> otherList = new ArrayList<UnreadUnicastMessageDataSt>();
		for(UnreadUnicastMessageDataSt msgStruct: lostMessagesList){
			final String sbcode = msgStruct.GetFromSBCode();
			final boolean isFriend = m_database.isFriend(sbcode);
			if(isFriend){
				friendsList.add(msgStruct);
			}else{
				final String chatType = m_database.GetGSType(sbcode);
				if(chatType != null){
					if(chatType.equals("G")){
						groupsList.add(msgStruct);
					}else{
						spotsList.add(msgStruct);
					}
				}else{
					LogDebug("[sortLostMessagesList] sbcode "+sbcode+" is not shout, contact, or group?");
					otherList.add(msgStruct);
				}
			}
		}
		listToSort.addAll(friendsList);
		listToSort.addAll(groupsList);
		listToSort.addAll(spotsList);
		listToSort.addAll(otherList);
		
		LogDebug("[sortLostMessagesList] End");
        return listToSort;
	}
	
	/**
	 * Acts on the activity summary in a session start response. It marks cloud categories dirty,
	 * requests the news feed and sends one GET_MESSAGES_SINCE per chat with missed or pending
	 * messages. It then handles contact, group, spot and email notifications, replays unsent
	 * events, refreshes stale discover data and stores the own profile. The steps after the
	 * message requests run only when m_bJustReconnected is set; otherwise the method returns after
	 * the message requests.
	 */
	private  void ProcessActivityData(ArrayList<UnreadUnicastMessageDataSt> lostMessagesList, 
			ArrayList<R1NotificationDataSt> R1NotificationDataStList,
			ArrayList<R2NotificationDataSt> R2NotificationDataStList, 
			long lastSessionDate, 
			long currentDate,
			String newsFeedNotificationNum,
            MyCloudDirtyDataSt myCloudDirtyDataSt,
            UserFullProfileDataSt ownProfile)
	{
		// Each dirty category reported by the server marks the matching category of the user's own
		// cloud in the database.
		if(myCloudDirtyDataSt != null){
			if(myCloudDirtyDataSt.getImageItemsDirty()){
				m_database.setCloudDirty(RenleNixDataBaseApi.OwnSBCode, 1, true);
			}

			if(myCloudDirtyDataSt.getVideoItemsDirty()){
				m_database.setCloudDirty(RenleNixDataBaseApi.OwnSBCode, 3, true);
			}

			if(myCloudDirtyDataSt.getAudioItemsDirty()){
				m_database.setCloudDirty(RenleNixDataBaseApi.OwnSBCode, 2, true);
			}

			if(myCloudDirtyDataSt.getAllItemsDirty()){
				final String ownSBCode = RenleNixDataBaseApi.OwnSBCode;
				m_database.setCloudDirty(ownSBCode, 0, true);
			}
			
			if(myCloudDirtyDataSt.getAllItemsDirty()){
				m_database.setCloudDirty(RenleNixDataBaseApi.OwnSBCode, 10, true);
			}
		}
		
		//Read news feed notifications
		try{
			// A non-numeric count throws, which skips only the news-feed request and lets the rest
			// of the method run.
			final Integer newsFeedNotfNum = Integer.valueOf(newsFeedNotificationNum);
        	LogDebug("[ProcessActivity] newsFeedNotfNum size: "+newsFeedNotfNum+", currDate: "+currentDate+", newsFeedNotfNum: "+newsFeedNotfNum);
        	if(newsFeedNotfNum != null){
        		// Only a positive count requests the feed. Once items are stored, that count
        		// becomes a FWD request for that many items.
        		if(newsFeedNotfNum > 0){
        			final CApiGetNewsFeed newsFeedEvent = GetNewsfeedRequestEvent(newsFeedNotfNum);
        			SendEventToServer(newsFeedEvent, false);
        		}
        	}
		}catch(Exception e){
			
		}

		//Read messages notification
		LogDebug("[ProcessActivity] LostMessagesList size: "+lostMessagesList.size()+", m_bJustReconnected: "+m_bJustReconnected+", currDate: "+currentDate+", lastSessDate: "+lastSessionDate);
		String sbcode = "";
		// Runs on a reconnect, to also catch chats left with pending messages, or when the server
		// reported missed messages.
		if(m_bJustReconnected || (lostMessagesList.size() != 0) ){
			TreeMap<String, CApiEvenDataBaseWrapper.ChatsAvailableDataSt> chatsWithAvailableMessagesMap = m_database.GetChatsWithAvailableMessages();
			TreeMap<String, Long> chatsLastRecvMessagesDateMap = m_database.GetChatsLastRecvMessageDate();

			int availableMsgs = 0;
			long chatLastRecvMsgDate = 0;
			Integer availableMsgsInDB = 0;
			Long lastRecvMsgDateInDB;
			final ArrayList<UnreadUnicastMessageDataSt> sortedLostMessagesList = sortLostMessagesList(lostMessagesList);
			LogDebug("[ProcessActivity] sortLostMessagesList sbcodes:");
			for(int i=0 ; i< sortedLostMessagesList.size() ; i++){
				chatLastRecvMsgDate = 0;
				UnreadUnicastMessageDataSt msgStruct = sortedLostMessagesList.get(i);
				sbcode = msgStruct.GetFromSBCode();
				availableMsgs = Integer.valueOf(msgStruct.GetMsgNumber());
				availableMsgsInDB = 0;
				
				//Add the messages still pending in the DB to the new ones
				if(chatsWithAvailableMessagesMap != null){
					ChatsAvailableDataSt data = chatsWithAvailableMessagesMap.get(sbcode);
					
					if(data != null){
						String convType = data.convType;
						availableMsgsInDB = data.availableMsgs;
						if(availableMsgsInDB == null){
							availableMsgsInDB = 0;
						}
						availableMsgs += availableMsgsInDB;
						// Removing the chat here keeps the second loop below from requesting it
						// twice.
						chatsWithAvailableMessagesMap.remove(sbcode);
						
						//Set lastMsgDate
						lastRecvMsgDateInDB = chatsLastRecvMessagesDateMap.get(sbcode);
						// The since-date is the chat's newest received message date when known and
						// positive, otherwise the last session date. Example: a chat last received
						// at 7000 with session date 6000 is fetched since 7000; a chat with no
						// stored date, since 6000.
						if(lastRecvMsgDateInDB != null){
							if(lastRecvMsgDateInDB > 0){
								chatLastRecvMsgDate = lastRecvMsgDateInDB;
							}
						}
					}
				}
				
				if(chatLastRecvMsgDate == 0){
					chatLastRecvMsgDate = lastSessionDate; 
				}
				
				// SHOUTIT entries are never fetched here.
				if(!sbcode.equals("SHOUTIT")){
					int msgType = m_database.GetSBCodeMsgType(sbcode);
					
					String convType = "U";
					int messageNumberToDownload = RenleNixStateMachine.DEFAULT_DOWNLOAD_MESSAGE_NUMBER;
					// The chat's message type sets the conversation letter and how many messages
					// to ask for: 3 is a spot (20), 1 and 6 a contact (100), 2 a group (1000). Any
					// other type is logged and keeps U and 20.
					switch(msgType){
						case 3:
							convType = "S";
							messageNumberToDownload = RenleNixStateMachine.SPOT_DOWNLOAD_MESSAGE_NUMBER;
							break;
						case 6:
						case 1:
							convType = "C";
							messageNumberToDownload = RenleNixStateMachine.CONTACTS_DOWNLOAD_MESSAGE_NUMBER;
							break;
						case 2:
							convType = "G";
							messageNumberToDownload = RenleNixStateMachine.GROUP_DOWNLOAD_MESSAGE_NUMBER;
							break;
						default:
							LogWarning("[ProcessActivity] Unknown conversation type for "+sbcode);
						break;
					}
	
					// Stores the pending-fetch data for the chat, with its since-date and
					// conversation letter, before the request goes out.
					m_database.SetAvailableMessagesData(sbcode, 1, 1, chatLastRecvMsgDate, -666, convType);
	
					final CApiGetMessagesSince getMsgsSinceEv = new CApiGetMessagesSince();
					getMsgsSinceEv.SetSBCode(sbcode);
					getMsgsSinceEv.SetSinceDate(String.valueOf(chatLastRecvMsgDate));
					getMsgsSinceEv.SetMessageNumber(messageNumberToDownload);
					// SendEventToServer numbers the request and drops it if this chat already has
					// a fetch pending.
					SendEventToServer(getMsgsSinceEv, true);
				}
			}
			
			// From here on, incoming message-data notifications are processed normally instead of
			// only stored.
			m_bGetActivityProcessed = true;
			// Without a reconnect only the notification date is advanced, and nothing further
			// runs.
			if(!m_bJustReconnected)
			{
				SetLastNotificationDate(currentDate);
				return;
			}
			
			// Chats still in the map had pending messages in the database but were not in the
			// server's list. Each is fetched again, using its stored date or the last session
			// date, and a count from its stored conversation type.
			if(chatsWithAvailableMessagesMap != null){
				
				sbcode = "";
				long date = 0;
				for(Map.Entry<String, ChatsAvailableDataSt> entry : chatsWithAvailableMessagesMap.entrySet())
				{
					sbcode = entry.getKey();
					ChatsAvailableDataSt data = entry.getValue();
					Long auxDate = chatsLastRecvMessagesDateMap.get(sbcode);
					if(auxDate == null){
						date = lastSessionDate; 
					}else{
						date = auxDate;
					}
	
					//This case should never happen!
					if(date == 0){
						LogError("[ProcessPendingMessagesChats] This should never ever happen!!!, chatLastRecvMsgDate == 0!", 3);
						date = lastSessionDate;
					}
					
					int messageNumberToDownload = DEFAULT_DOWNLOAD_MESSAGE_NUMBER;
					if(data.convType.equals("S")){
						messageNumberToDownload = SPOT_DOWNLOAD_MESSAGE_NUMBER;
					}else if(data.convType.equals("G")){
						messageNumberToDownload = GROUP_DOWNLOAD_MESSAGE_NUMBER;
					}else if(data.convType.equals("C")){
						messageNumberToDownload = CONTACTS_DOWNLOAD_MESSAGE_NUMBER;
					}

	
					final CApiGetMessagesSince getMsgsSinceEv = new CApiGetMessagesSince();
					getMsgsSinceEv.SetSBCode(sbcode);
					getMsgsSinceEv.SetSinceDate(String.valueOf(date));
					getMsgsSinceEv.SetMessageNumber(messageNumberToDownload);
					SendEventToServer(getMsgsSinceEv, true);
				}
			}
		}
		else
		{
			m_bGetActivityProcessed = true;
			SetLastNotificationDate(currentDate);
			return;
		}
		
		SetLastNotificationDate(currentDate);
			
		//Read request notifications
		for(int i=0 ; i< R1NotificationDataStList.size() ; i++){
			R1NotificationDataSt notificationStruct  = R1NotificationDataStList.get(i);
			final Integer notificationType = Integer.valueOf(notificationStruct.GetNotificationType());
			switch (notificationType) {
			case WebServerTypesDefinition.R1_NOTIFICATION_TYPE_CONTACT_REQUEST:
				sbcode = notificationStruct.GetFromUserSBCode();
				// If the users are already contacts, the request becomes a contact record. Without
				// a picture checksum the full profile is requested instead; otherwise the contact
				// is stored and the UI cache updated with relation 1.
				if(notificationStruct.GetAlreadyContacts())
				{
					if (Properties.isEnterpriseBehaviour()){
						m_notificator.notifyOfNewContact(notificationStruct.GetFromUserName() + " " + notificationStruct.GetFromUserLastname());
					}
					if(notificationStruct.GetFromUserProfilePicMd5().length() == 0)
					{
						GetProfileForUpdate(notificationStruct.GetFromUserSBCode());
					}
					else
					{
						// A rating that fails to parse falls back to 5.
						double rating = 5;
						try{
							rating = Double.valueOf(notificationStruct.GetGSRating());
						}catch(Exception e){
						}
						m_database.InsertContact(notificationStruct);
						ContactData cd = new ContactData(sbcode, 
								notificationStruct.GetFromUserName(), 
								notificationStruct.GetFromUserLastname(), 
								notificationStruct.GetFromUserGender(), 
								1, 
								notificationStruct.GetFromUserProfilePicMd5(), 
								Double.valueOf(rating),
								notificationStruct.GetFromUserCompanyName(),
								notificationStruct.GetFromUserCompanyId(),
								notificationStruct.GetFromUserCompanyVisualId());
						m_notificator.notifyUiOfCacheUpdateWithContactData(cd);
					}
				}else{
					// Otherwise the request is kept as pending, and the user is notified only if
					// it was newly inserted, so a repeated notification does not notify twice.
					boolean inserted = m_database.InsertContactRequest(notificationStruct);
					if(inserted){
						m_notificator.notifyOfRequest(notificationStruct);
					}
				}
					
				break;
			case WebServerTypesDefinition.R1_NOTIFICATION_TYPE_CONTACT_UNREQUEST:
				// An unrequest removes both the pending request and the contact. Only when a
				// contact was actually removed are observers and the cache told, with relation 3
				// and no company data.
				sbcode = notificationStruct.GetFromUserSBCode();
				m_database.DeleteContactRequest(sbcode);
				boolean bRet = m_database.DeleteContact(sbcode);
				if(bRet)
				{
					final String picMd5 = notificationStruct.GetFromUserProfilePicMd5();
					m_notificator.notifyOfRequest(notificationStruct);
					final CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
					notificationData.SetSBCode(sbcode);
					notificationData.SetPicMd5(picMd5);
					if(picMd5 == null){
						ProfilePicManager.logProfilePicError("[ProcessActivityData] Contact Unrequest, picMd5 is NULL, sbcode: "+sbcode);
					}else if(picMd5.length() == 0){
						ProfilePicManager.logProfilePicError("[ProcessActivityData] Contact Unrequest, picMd5 is EMPTY, sbcode: "+sbcode);
					}
					m_observer.SendServiceNotification(notificationData);
					
					double contRating = 5;
					try{
						contRating = Double.valueOf(notificationStruct.GetGSRating());
					}catch(Exception e){
					}
					ContactData cd = new ContactData(sbcode, 
							notificationStruct.GetFromUserName(), 
							notificationStruct.GetFromUserLastname(), 
							notificationStruct.GetFromUserGender(), 
							3, 
							notificationStruct.GetFromUserProfilePicMd5(), 
							Double.valueOf(contRating),
							null,
							null,
							null);
					m_notificator.notifyUiOfCacheUpdateWithContactData(cd);
				}
				break;
			case WebServerTypesDefinition.R1_NOTIFICATION_TYPE_GROUP_INVITATION:
				//This notification has the group's SB code as sender SB code
				sbcode = notificationStruct.GetFromUserSBCode();
				
				final String groupName = notificationStruct.GetFromUserName();
				final String groupPic = notificationStruct.GetFromUserLastname();
				final String groupSBCode = notificationStruct.GetFromUserSBCode();
				
				// For a group invitation the sender fields carry the group: its name in the
				// first-name field and its picture in the last-name field.
				m_database.GetDataBase().InsertGroupSpot(groupSBCode, "", groupName, groupPic, "G", "", null, notificationStruct.GetGSMode(), notificationStruct.GetGSScope(), true);
				
				if (notificationStruct.GetGSNotifications() != null){
					// A notifications setting of "0" mutes the group.
					m_database.updateSBCodeMutedSetting(groupSBCode, notificationStruct.GetGSNotifications().equalsIgnoreCase("0"));
				}
				
				break;

			case WebServerTypesDefinition.R1_NOTIFICATION_TYPE_SPOT_INVITATION:
				sbcode = notificationStruct.GetFromUserSBCode();
				boolean inserted = m_database.InsertSpotRequest(notificationStruct);
				if(inserted){
					m_notificator.notifyOfRequest(notificationStruct);
				}
				break;
				
			case WebServerTypesDefinition.R1_NOTIFICATION_TYPE_VALID_EMAIL:
				sbcode = notificationStruct.GetFromUserSBCode();
				String email = notificationStruct.getValidatedEmail();
				// The validated address must match the stored credentials email, ignoring case,
				// before the account is marked validated.
				if(email != null && email.equalsIgnoreCase(m_database.GetCredentials().email)){
					m_database.setValidatedEmail(true);
				}
				break;

			default:
					LogError("[ProcessActivity] Unhandled R1Notification type: "+notificationType, 3);
				break;
			}
			// Every R1 notification is resolved with the server after handling, using the code set
			// by the case that ran. An unhandled type reuses whatever code was set last.
			final CApiResolveR1Notification apieEvent = new CApiResolveR1Notification(sbcode);
			SendEventToServer(apieEvent, true);
		}
		
		
		//Read other Notifications
		for(int i=0 ; i< R2NotificationDataStList.size() ; i++){
			// R2 notifications are not resolved with the server; each updates local data for its
			// sender.
			R2NotificationDataSt notificationStruct  = R2NotificationDataStList.get(i);
			final Integer notificationType = Integer.valueOf(notificationStruct.GetNotificationType()); 
			switch (notificationType) {
			case WebServerTypesDefinition.R2_NOTIFICATION_TYPE_USER_STARTED_SESSION:
				//Connected session of the contact
				m_database.UserStartedSession(notificationStruct.GetFromUserSBCode(), notificationStruct.GetNotificationDate());
				break;
			case WebServerTypesDefinition.R2_NOTIFICATION_TYPE_PROFILE_PIC_UPDATED:
			{
				//Update contact profile
				sbcode = notificationStruct.GetFromUserSBCode();
				// For a picture update the payload is the new picture checksum. The stored picture
				// is marked out of date and observers are told to refresh it.
				final String picMd5 = notificationStruct.GetNotificationPayload();
				m_database.SetProfilePicToOutOfDate(sbcode, picMd5);
				final CApiRefreshUnknownContactData notificationData = new CApiRefreshUnknownContactData();
				notificationData.SetSBCode(sbcode);
				notificationData.SetPicMd5(picMd5);
				if(picMd5 == null){
					ProfilePicManager.logProfilePicError("[ProcessActivityData] Pic Updated, picMd5 is NULL, sbcode: "+sbcode);
				}else if(picMd5.length() == 0){
					ProfilePicManager.logProfilePicError("[ProcessActivityData] Pic Updated, picMd5 is EMPTY, sbcode: "+sbcode);
				}
				m_notificator.notifyServiceNotification(notificationData);
				break;
			}
			case WebServerTypesDefinition.R2_NOTIFICATION_TYPE_NEW_CONTACT:
				try{
					CApiNewContact newContactEv = new CApiNewContact();
					newContactEv.SetUserSBCode(notificationStruct.GetFromUserSBCode());
					newContactEv.SetUserProfile(notificationStruct.GetNotificationPayload());
					m_notificator.notifyUiOfCacheUpdateWithEvent(newContactEv);
				}catch(Exception e){
				}
				m_database.InserContact(notificationStruct);
				break;
				
			case WebServerTypesDefinition.R2_NOTIFICATION_TYPE_MESSAGE_READ:
				m_database.setConversationLastReadDate(notificationStruct.GetFromUserSBCode(), notificationStruct.GetNotificationDate());
				break;
			default:
				LogError("[ProcessActivity] Unhandled R1Notification type: "+notificationType, 3);
				break;
			}
		}
		
		// Events stored as unsent are replayed after the session starts, 200 ms apart, each with a
		// fresh request id.
		ArrayList<CApiEvent> unsentEventList = m_database.GetUnsentEvents(m_firstLogin);

		m_firstLogin  = false;
		LogDebug("[ProcessActivity] Sending events due to a conection restart. Number of events: "+unsentEventList.size());
		for(int i=0 ; i< unsentEventList.size() ; i++){
			final CApiEvent eventToSend = unsentEventList.get(i);
			LogDebug("[ProcessActivity]  EventType: "+eventToSend.GetStrEventType());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SendEventToServer(eventToSend, true);
		}

		// Outside enterprise mode, discover data is refreshed once the last refresh is older than
		// DICOVER_REFETCH_PERIOD_HOURS. A period of P hours is P × 3,600,000 ms; the long literal
		// keeps the product from overflowing int.
		if (!Properties.isEnterpriseBehaviour()) {
			if (m_lastDiscoverUpdateTime == -1) {
				m_lastDiscoverUpdateTime = m_database.getLastDiscoverUpdateTime();
			}
			if (m_lastDiscoverUpdateTime + (RenlenixConstants.DICOVER_REFETCH_PERIOD_HOURS * 3600L * 1000) < System.currentTimeMillis()) {
				Location lastKnownLocation = GetLastKnownLocation();
				double latitude;
				double longitude;
                if (lastKnownLocation == null) {
                    latitude = LOCATION_DEACTIVATED_LADTITUD_COORDS;
                    longitude = LOCATION_DEACTIVATED_LONGITUD_COORDS;
                } else {
                    latitude = lastKnownLocation.getLatitude();
                    longitude = lastKnownLocation.getLongitude();
                }
                CApiGetDiscoverInfo getDiscoverInfoEvent = new CApiGetDiscoverInfo(RenlenixConstants.DISCOVER_TAG.name, latitude, longitude);
                SendEventToServer(getDiscoverInfoEvent, true);
            }
        }

        if(ownProfile != null){
            // The own profile is stored as a contact with relation 2 and copied into the user
            // profile data.
            m_database.GetDataBase().InsertContact(ownProfile.GetUserSBCode(), ownProfile.GetUserName(), ownProfile.GetUserLastName(), ownProfile.GetUserGender(), ownProfile.GetUserProfilePicMD5(), ownProfile.GetUserRating(), 2, "", ownProfile.GetUserAbout(), true, ownProfile.GetUserCompanyName(), ownProfile.getCompanyId(), null);
            m_database.GetDataBase().updateUserProfileData(ownProfile.GetUserName(), ownProfile.GetUserLastName(), ownProfile.GetUserGender(), ownProfile.GetUserDOB(), ownProfile.GetUserAbout(), ownProfile.GetUserSBCode());
        }
	}

	/**
	 * Persists status 7 and clears the in-memory email, so DoStepsTillReady and the alarm paths
	 * treat the account as having no credentials until they are read again.
	 */
	private void SetCredentialsToFailed() {
		m_currUserEmail = "";
		m_database.SetStatus(7);
		m_dbState = DBStates.CredentialsFailed;
	}

	/**
	 * Starts an agenda refresh unless one is outstanding. The flag is set only when sending
	 * succeeded.
	 */
	@Override
	public void RefreshAgenda()
	{
		LogDebug("[RefreshAgenda] currState: " + m_currState.toString());
		if(!m_bRefreshingAgenda)
		{
			if(DoAgendaUpdate(false))
			{
				m_bRefreshingAgenda = true;
			}
		}
	}


	/**
	 * Stores the LIST_MY_AGENDA request in the database, then sends it with a fresh request id,
	 * returning whether sending succeeded. LINK_PHONE_R sends it with both flag values.
	 */
	public  boolean DoAgendaUpdate(boolean UpdateWithPhoneAgenda) 
	{
		LogDebug("[DoAgendaUpdate] currState: " + m_currState.toString() + ", UpdateWithPhoneAgenda: "+UpdateWithPhoneAgenda);
		CApiListMyAgenda listMyAgEv = new CApiListMyAgenda(UpdateWithPhoneAgenda);
		m_database.UpdateDataBaseWithEvent(listMyAgEv);
		final int error = SendEventToServer(listMyAgEv, true);
		return RenleNixErrorTypes.IsErrorOk(error);
	}
	
	/**
	 * Requests a profile, and marks the code as being updated only if the request was sent.
	 */
	@Override
	public void GetProfileForUpdate(String sbcode){
		final CApiGetProfile apiGetProfile = new CApiGetProfile(sbcode);
		final int error = SendEventToServer(apiGetProfile, true);
		if(RenleNixErrorTypes.IsErrorOk(error) == true)
		{
			m_database.AddSbcodeProfileUpdateInProgress(sbcode);
		}
	}

	/**
	 * Acknowledges a server notification with a new ACK event. The ACK takes nothing from the
	 * acknowledged event.
	 */
	private void SendACKToNotification(CApiEvent apiEvent) 
	{
		CApiEventACK notificationAckEv = new CApiEventACK();
		apiEvent.GetEventType();
		SendEventToServer(notificationAckEv, true);
	}


	/**
	 * Single path for outgoing events. It returns the observer's error code, 0 when a duplicate
	 * message fetch is dropped, or 9 for a null event. It numbers the event, registers it with the
	 * request manager, routes it by type and reacts to failures. Being synchronized, it hands out
	 * ids one at a time and sends in call order.
	 */
	private synchronized int SendEventToServer(CApiEvent apiEvent, boolean bModifyRequestId) 
	{
		int error = 0;
		
		if(apiEvent == null){
			error = 9;
			return error;
		}else
		{
			switch (apiEvent.GetEventType()) 
			{
			case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE:
				CApiGetMessagesSince getMsgSinceEv = (CApiGetMessagesSince) apiEvent;
				// A second GET_MESSAGES_SINCE for a chat that already has one pending is dropped
				// and reported as success.
				if(m_requestManager.HasPendingMsgSince(getMsgSinceEv.GetSBCode()))
				{
					return error;
				}
				break;
			default:
				break;
			}

			// Service-built events take the next id; events sent as they are keep their own.
			// Example: with the counter at 1005, an event gets 1005 and the counter becomes 1006.
			// If an event keeping its own id carries 1006, the counter jumps to 2006, so later
			// service ids do not reuse it.
			if(bModifyRequestId){
                synchronized (m_serviceNextReqId) {
					final Integer rid = m_serviceNextReqId;
                    m_serviceNextReqId++;
					apiEvent.SetRequestId(rid);
                }
            }else if(apiEvent.GetRequestId() == m_serviceNextReqId){
                synchronized (m_serviceNextReqId) {
                    LogWarning("[SendEventToServer] m_serviceNextReqId: "+m_serviceNextReqId+" equals event: "+apiEvent.GetStrEventType()+" reqId!!");
                    m_serviceNextReqId +=  1000;
                }
            }
			// The request manager sees every event before it goes out, including events that then
			// fail to send.
			m_requestManager.ManageEvent(apiEvent);
			switch(apiEvent.GetEventType())
			{
			case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA:
				// Marks the agenda refresh as outstanding even when the request did not come from
				// RefreshAgenda.
				m_bRefreshingAgenda = true;
				error = m_observer.SendEventToServer(apiEvent);
				break;
			case CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION:
			case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT:
			case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND:
			case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2:
			case CApiEventTypes.API_EVENT_TYPE_GET_APPS:
			case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD:
			case CApiEventTypes.API_EVENT_TYPE_REMOVE_ITEM_FROM_CLOUD:
			case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO:
			case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC:
			case CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA:
			case CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD:
			case CApiEventTypes.API_EVENT_TYPE_REVOKE_FILE:
				// These event types carry coordinates, filled in from the last known location just
				// before sending.
				SetLocation(apiEvent);
				error = m_observer.SendEventToServer(apiEvent);
				break;
			case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY:
				// The event passed in is not sent itself; the stored session key event goes out
				// together with the current email.
				error = m_observer.SendGetSessionKey(m_getSessionKeyEvent, m_currUserEmail);
				break;
			case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1:
				// Sending a session start counts as a location update, which restarts the
				// 12-minute location timer checked in EventSent.
				m_lastLocationEventSentMillis = System.currentTimeMillis();
				m_startSessionEvent.SetLanguage(LanguageCodesHelper.GetRenlenixLanguageCode());
				m_startSessionEvent.SetSessionToken(this.m_strDeviceToken);
				SetLocation(m_startSessionEvent);
					
				int currentVersionCode = 0;
			    try {
			        currentVersionCode = RenlenixApplication.getAppContext().getPackageManager()
			            .getPackageInfo(RenlenixApplication.getAppContext().getPackageName(), 0).versionCode;
			    } catch (PackageManager.NameNotFoundException e) {
			        Log.w("currentVersionCode", e);
			        // Just about impossible
			    }

				LogDebug("[SendEventToServer] dbstate: "+m_dbState);
			    boolean isStoreMode = false;
			    // When linking, or when no activation code is stored, a new random code is
			    // generated and saved first, and the start is sent in store mode. With
			    // isRenlenixImboxBackendBehaviour, store mode is always used.
			    if(m_dbState == DBStates.Linking || m_currActivationCode == null || m_currActivationCode.equalsIgnoreCase("")){
				    isStoreMode = true;
			    	m_currActivationCode = Utils.getRandomMd5();
			    	m_database.setActivationCode(m_currActivationCode);
				}

				if(Properties.isRenlenixImboxBackendBehaviour()) {
				    isStoreMode = true;
				}
			    
				error = m_observer.SendStartSession(m_startSessionEvent, m_currActivationCode, isStoreMode, currentVersionCode, m_lastNotificationDate, m_database.getCloudRequestJsonString());
				break;
			default:
				error = m_observer.SendEventToServer(apiEvent);
				break;
			}


			// Error 604 also forces a disconnect. A failed message fetch additionally tells the UI
			// that the chat could not be fetched without a connection.
			if(!RenleNixErrorTypes.IsErrorOk(error))
			{
				if(error == 604)
				{
					DoActionsToNotConnectedState(States.Disconnected, 3, true);
				}

				//TODO: only get messages is implemented... to add any other use the else if
				switch (apiEvent.GetEventType()) {
					case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE:
						m_notificator.sendNotification(NotificationType.GetMessagesNoConnection, apiEvent.GetEventInternalSBCode(), apiEvent.GetEventType());
						break;
				}
			}

		}

		return error;
	}

	/**
	 * Handles every event arriving from the server or from a finished task. Notifications first
	 * update the last notification date, then the request manager may ignore the event or force a
	 * disconnect, and handshake responses are handled by ProcessAnAuthenticationEvent. Remaining
	 * events update local state by type, are written to the database, update the UI cache and
	 * reach the notificator. Registration responses and session responses then drive
	 * DoStepsTillReady.
	 */
	@Override
	public void ProcessTaskEvent(CApiEvent apiEvent, boolean bFromTcp) 
	{
		LogDebug("[ProcessTaskEvent] currState: " + m_currState.toString() + ", eventType: "+apiEvent.GetStrEventType());
		boolean bIsNotification = false;
		if(bFromTcp)
		{
			bIsNotification = CApiEventTypes.EventIsNotification(apiEvent.GetEventType());
			if(bIsNotification)
			{
				LogDebug("[ProcessTaskEvent] Sending ACK for event: "+apiEvent.GetStrEventType());
				UpdateLastNotificationTime(apiEvent);
			}
			else
			{
				LogDebug("[ProcessTaskEvent] No ACK 'cos eventType:"+apiEvent.GetEventType()+" is not notification");
			}
		}

		// The request manager decides from the event and the registration state. Any action not
		// listed below continues normal processing.
		final ApiEventManagerAction action = m_requestManager.CheckResponseEvent(apiEvent, m_dbState);
		switch (action) 
		{
			case IgnoreEvent:
				return;
				
			case ResetCredentialsAndDisconnect:
				LogDebug("[ProcessTaskEvent] ResetCredentialsAndDisconnect");
				ResetCredentials();
				DoActionsToNotConnectedState(States.Disconnected, 3, true);
				return;
				
			case ResetDatabaseAndDisconnect:
				LogDebug("[ProcessTaskEvent] ResetDatabaseAndDisconnect");
				ResetCredentials();
				this.resetDatabase();
				DoActionsToNotConnectedState(States.Disconnected, 3, true);
				return;

			case Disconnect:
				DoActionsToNotConnectedState(States.Disconnected, 3, true);
				return;

			// Only the Reconnect alarm is kept; every other alarm is cancelled first.
			case ResetAlarmsAndRetry:
				m_alarmManager.CancelAlarms();
				m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
				return;
			default:
				break;
				
		}

		final boolean bProcessed = ProcessAnAuthenticationEvent(apiEvent);
		if(bProcessed)
		{
			if(CApiEventTypes.EventAffectsUIContactGSCache(apiEvent)){
				m_notificator.notifyUiOfCacheUpdateWithEvent(apiEvent);
			}
			return;
		}
		boolean bGoToReady = false;
		switch (apiEvent.GetEventType()) {
		// Until ProcessActivityData has requested the missed messages, arriving message data is
		// only stored and skips the database update and notifications below.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_UNICAST_MESSAGE_DATA:
			if(!m_bGetActivityProcessed)
			{
				m_database.insertUnicastMessageData(apiEvent, false);
				return;
			}
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA:
			if(!m_bGetActivityProcessed)
			{
				m_database.insertGroupMessageData(apiEvent, false);
				return;
			}
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SPOT_MESSAGE_DATA:
			if(!m_bGetActivityProcessed)
			{
				m_database.insertSpotMessageData(apiEvent, false);
				return;
			}
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SHOUT_NOTIFICATION_DATA:
			return;
		// Registration succeeded: status 6 is stored and the machine drops to Disconnected, so
		// DoStepsTillReady reconnects with the new account. m_bJustRegistered makes the step to
		// Ready upload the phone agenda.
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R:
			bGoToReady = true;
			LogDebug("[ProcessTaskEvent] API_EVENT_TYPE_REGISTER_ACCOUNT_R");
			Flurry.logEvent("UserRegistered");
			m_database.SetStatus(6);
			m_dbState = DBStates.OK;
			setState(States.Disconnected);
			final CApiRegisterAccount_R event = (CApiRegisterAccount_R) apiEvent;
			m_database.GetDataBase().SetSuggestedSpots(event.GetSuggestedSpots());
			m_database.GetDataBase().SetSuggestSpotsNextTime(true);
			m_bJustRegistered = true;
			m_database.createPreferences(false);
			break;
		// Linking succeeded: the state becomes Waitting, settings are requested and the agenda is
		// refreshed both plainly and with the phone agenda. DoStepsTillReady then completes the
		// step to Ready.
		case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R:
			bGoToReady = true;
			LogDebug("[ProcessTaskEvent] API_EVENT_TYPE_LINK_PHONE_R");
			Flurry.logEvent("UserLinked");
			LogDebug("[ProcessTaskEvent] Set status to TYPE_STATUS_OK");
			m_database.SetStatus(6);
			m_dbState = DBStates.OK;
			setState(States.Waitting);
			SendEventToServer(new CApiGetUserSettings(), true);
			DoAgendaUpdate(false);
			DoAgendaUpdate(true);
			break;
		case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R:
			m_bRefreshingAgenda = false;
			break;
		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R:
			m_bRefreshingAgenda = false;
			break;
		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R:
			bGoToReady = true;
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R:
			Log.d("sb-settings", "Downloaded");
			final CApiGetUserSettings_R userSettingsREv = (CApiGetUserSettings_R) apiEvent;
			final String strUserSettingsJson = userSettingsREv.GetuserMiscSettings();
			final String strPushSettingsJson = userSettingsREv.GetuserGeneralSettings();
			final String strMuteSettingsJson = userSettingsREv.GetuserSBCodeSettings();
			// Three JSON strings from the response replace the settings, and the SetLocationStatus
			// alarm then applies a possibly changed location setting.
			m_processSettings.setSettings(strUserSettingsJson, strPushSettingsJson, strMuteSettingsJson);
			m_alarmManager.StartAlarm(AlarmTypes.SetLocationStatus);
			m_processSettings.setSettingsDownloaded(true);
			m_processSettings.notifySettingsDownloaded();
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2: { 
				CApiNewsFeedNotificationV2 nfNot = (CApiNewsFeedNotificationV2) apiEvent;
				LogDebug("[ProcessTaskEvent] API_EVENT_TYPE_NOTIFY_NEWS_FEED_NOTIFICATION_V2 with key: "+nfNot.GetKey()+", sbcode: "+nfNot.GetSBCode());
				// A news-feed notification asks for up to 100 newer items, or for the first page
				// if none are stored.
				final CApiGetNewsFeed newsFeedEvent = GetNewsfeedRequestEvent(100);
				SendEventToServer(newsFeedEvent, false);
				break;
			}
        case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R:
            CApiGetDiscoverInfo_R discoverInfoR = (CApiGetDiscoverInfo_R)apiEvent;
			m_lastDiscoverUpdateTime = discoverInfoR.GetSearchTime();
			break;
		// These notifications are resolved with the server at once, using the sender or group
		// code.
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_REQUEST_NOTIFICATION:
			CApiContactRequestNotification contReqEvNotf = (CApiContactRequestNotification) apiEvent;
			final CApiResolveR1Notification acceptContInvEv = new CApiResolveR1Notification(contReqEvNotf.GetSBCode());
			SendEventToServer(acceptContInvEv, true);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_CONTACT_UNREQUEST_NOTIFICATION:
			CApiContactUnrequestNotification contUnReqEvNotf = (CApiContactUnrequestNotification) apiEvent;
			final CApiResolveR1Notification acceptContUnInvEv = new CApiResolveR1Notification(contUnReqEvNotf.GetSBCode());
			SendEventToServer(acceptContUnInvEv, true);
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION:
			CApiGroupSpotInvitation groupSpotInvEv = (CApiGroupSpotInvitation) apiEvent;
			final CApiResolveR1Notification groupSpotAck = new CApiResolveR1Notification(groupSpotInvEv.GetGSSBCode());
			SendEventToServer(groupSpotAck, true);
			break;
		}
		
		int error = 0;
		try 
		{
			// If the update throws, only a message fetch response still gets its finished
			// notification; other events continue without one.
			error = m_database.UpdateDataBaseWithEvent(apiEvent);
		}
		catch (Exception e) 
		{
			if(apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R){
				m_notificator.sendNotification(NotificationType.GetMessagesFinished, apiEvent.GetEventInternalSBCode(), apiEvent.GetEventType());
			}
		}
		
		if(CApiEventTypes.EventAffectsUIContactGSCache(apiEvent)){
			m_notificator.notifyUiOfCacheUpdateWithEvent(apiEvent);
		}
		
		// Clears the pending fetch so the same chat can be requested again.
		if(apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R) 
		{
			m_requestManager.RemovePendingMsgSince(apiEvent.GetEventInternalSBCode());
        }
		
		// Results 0 and 7 reach the notificator, with the flag false for 7; other results are not
		// passed on.
		switch(error)
		{
			case 0:
			case 7:
				m_notificator.NotifyServerEvent(apiEvent, error != 7);
				break;

			default:
				break;
		}
		

		
		if(bGoToReady)
		{
			DoStepsTillReady();
		}

	}

	/**
	 * Routes progress from file tasks. Progress goes to the observer, and a sent file or a
	 * finished task updates the database. A finished profile or group picture upload is answered
	 * locally with a response carrying the task's request id; any other finished task sends its
	 * event unchanged. A task with errors is only checked by the request manager.
	 */
	@Override
	public void ProcessTaskEventProgress(
			TaskProgressData taskProgressData) {
		LogDebug("[ProcessTaskEventProgress] currState: " + m_currState.toString() + ", state: "+taskProgressData.state.toString()+", type: "+taskProgressData.type.toString()+", dbKey: "+taskProgressData.dataBaseKey);
		LogDebug("[ProcessTaskEventProgress] currState: " + m_currState.toString() + ", state: "+taskProgressData.state.toString()+", type: "+taskProgressData.type.toString()+", dbKey: "+taskProgressData.dataBaseKey);
		switch(taskProgressData.state){
		case FileProgress:
			m_observer.SendProgressToObserver(taskProgressData);
			break;
		case FileSent:
			m_database.UpdateDataBaseWithTaskProgress(taskProgressData);
			break;
		case FinishedOk:
			m_database.UpdateDataBaseWithTaskProgress(taskProgressData);
			LogDebug("[ProcessTaskEventProgress] Task FinishedOk, apiEvent: "+taskProgressData.apiEvent.GetStrEventType());
			switch(taskProgressData.apiEvent.GetEventType()){
				case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:{
						CApiEvent apiEvent = new CApiUploadProfilePic_R();
						apiEvent.SetRequestId(taskProgressData.apiEvent.GetRequestId());
						m_notificator.NotifyServerEvent(apiEvent, true);
						break;
					}
				case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC:{
						CApiEvent apiEvent = new CApiUpdateGSProfilePic_R();
						apiEvent.SetRequestId(taskProgressData.apiEvent.GetRequestId());
						m_notificator.NotifyServerEvent(apiEvent, true);
						break;
					}
				default:
					// false keeps the request id the task's event already carries.
					SendEventToServer(taskProgressData.apiEvent, false);
					m_observer.SendProgressToObserver(taskProgressData);
					break;
			}
			break;
			case FinishedWithErrors:
			{
				m_requestManager.CheckResponseEvent(taskProgressData.apiEvent, m_dbState);
				break;
			}
		}
	}

	/**
	 * Called for each received event type. Any event that is not a plain notification ends the
	 * wait for a response and stops its timeout. Session key and session start responses also stop
	 * the authentication timeout.
	 */
	@Override
	public void EventReceived(int eventType) 
	{
		if(!CApiEventTypes.EventIsNotificationExcludeErrors(eventType)){
			LogDebug("[EventReceived] Reset m_bResponseWaiting eventType: "+eventType);
			m_bResponseWaiting = false;
			m_alarmManager.StopAlarm(AlarmTypes.EventResponseTimeout);
		}else{
			LogDebug("[EventReceived] Wont reset m_bResponseWaiting. eventType: "+eventType);
		}

		switch(eventType)
		{
		case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY_R:
		case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R:
			m_alarmManager.StopAlarm(AlarmTypes.AuthenticationTimeOut);
			break;
		}
	}

	/**
	 * Acknowledges notifications. For message fetch responses it also tells the UI that the
	 * download for that chat started.
	 */
	@Override
	public void ManageACKs(CApiEvent apiEvent)
	{
		if(CApiEventTypes.EventIsNotification(apiEvent.GetEventType()))
		{
			SendACKToNotification(apiEvent);
		}
		if(apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R){
			final CApiGetMessagesSince_R msgSince = (CApiGetMessagesSince_R)apiEvent;
			m_notificator.sendNotification(NotificationType.GetMessagesStarted, msgSince.GetSBCode(), apiEvent.GetEventType());
		}
	}

	/**
	 * Bookkeeping after each send. In Online, Linking or Ready the keep-alive timer restarts, and
	 * a location update is sent if the last one is at least 720000 ms (12 minutes) old. A non-ACK
	 * send starts the response timeout only if it is not already running, so the timeout counts
	 * from the first unanswered send.
	 */
	@Override
	public void EventSent(boolean bIsACK)
	{
		switch(m_currState)
		{
		case Online:
		case Linking:
		case Ready:
		{
			m_alarmManager.ResetAlarm(AlarmTypes.KeepAlive);
			final long currentMillis = System.currentTimeMillis();
			if(currentMillis - m_lastLocationEventSentMillis >= 720000L)
			{
				SendLocationEvent();
			}
		}
		default:
			break;
		}

		if(!bIsACK)
		{
			LogDebug("[EventSent] Setting EventResponseTimeout");
			if(!m_alarmManager.isEventResponseTimeoutAlarmSet()){
				m_alarmManager.StartAlarm(AlarmTypes.EventResponseTimeout);
				this.m_bResponseWaiting = true;
			}
		}

		m_lastEventTime = System.currentTimeMillis();
	}
	/**
	 * Looks up the stored unsent event by its unique id, returning null when none is stored.
	 */
	private CApiEvent GetUnsentMessage(CApiRetryMessage retryMsgEv)
	{
		final CApiEvent newEvent = m_database.GetUnsentEventByUniqueId(retryMsgEv.GetuniqueId());
		return newEvent;
	}


	/**
	 * Processes one queued UI event and marks the user as active, cancelling any background
	 * disconnection. A retry is replaced by the stored unsent event, or the message is marked
	 * failed if that event is gone. A settings change is applied locally first. In Ready the event
	 * is sent with its own request id; otherwise it is fixed up and reported to the UI as failed.
	 */
	public synchronized void ProcessUIEvent(CApiEvent apiEvent) 
	{
		LogDebug("[ProcessUIEvent] "+apiEvent.GetStrEventType()+", currState: "+m_currState.toString());
		m_bIsOnActivity = true;
		if(m_alarmManager.IsBackgroundAlarmSet())
		{
			LogPush("[ProcessUIEvent] Stopping backgrounDisconnection alarm");
			m_alarmManager.StopAlarm(AlarmTypes.BackgrounDisconnection);
		}

		if(apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_NOTIFY_RETRY_MESSAGE)
		{
			CApiRetryMessage retryMessageEv = (CApiRetryMessage)apiEvent;
			final CApiEvent newEvent = GetUnsentMessage(retryMessageEv);
			if(newEvent == null)
			{
				m_database.SetMessageStatusToFailed(retryMessageEv.GetChatSBCode(), retryMessageEv.GetuniqueId());
				LogWarning("[ProcessUIEvent] Failed to retry the event");
				return;
			}
			apiEvent = newEvent;
		}else if(apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS){
			m_notificator.ProcessEventSettings(apiEvent);
			m_alarmManager.StartAlarm(AlarmTypes.SetLocationStatus);
		}

		switch (m_currState) 
		{
		case Ready:
		{
			LogMsg("[ProcessUIEvent] state ready eventType:"+apiEvent.GetStrEventType());
			SendEventToServer(apiEvent, false);
			return;
		}
		// No break: after scheduling a reconnect, these states also report the event as failed.
		case NetworkDown:
		case Disconnected:
			m_alarmManager.StopAlarm(AlarmTypes.KeepAlive);
			m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
		case Connecting:
		case Authenticating:
		case AuthPending:
		case Online:
			LogWarning("[ProcessUIEvent] We are not yet authenticated so we should not try to send anything ! State: "+m_currState.toString()+"eventType:"+apiEvent.GetStrEventType());
			
			RequestManager.setInternalSBCode(apiEvent);
			GetDataBase().FixEventDueToDisconnection(apiEvent);
			m_notificator.NotifyOfFailedEventTransmition(apiEvent, true);
			break;
		}
	}
	
	public static void LogPush(String msg)
	{
		Log.d("PushService", msg);
	}

	public static void LogErrorPush(String msg)
	{
		Log.e("PushService", msg);
	}
	
	/**
	 * True only when there is no push token.
	 */
	@Override
	public boolean MustNotifyOnMessageDownload()
	{
		return m_strDeviceToken.length() == 0 ? true : false;
	}
	
	/**
	 * Without a push token the user always counts as active, so background disconnection never
	 * applies. With one, activity requires both an open activity and a connected observer.
	 */
	private boolean HasTheUserActivity()
	{
		LogPush("[HasTheUserActivity] m_bIsObserverConnected: "+this.m_bIsObserverConnected+", m_bIsOnActivity: " +
				""+m_bIsOnActivity+", tokenLen: "+m_strDeviceToken.length());
		return this.m_strDeviceToken.length() == 0 ? true : m_bIsOnActivity && this.m_bIsObserverConnected;
	}

	/**
	 * Starts the background disconnection timer when the user is inactive and a push token exists.
	 * If it is already running it is restarted unless bAvoidIfAlreadySet. An active user stops the
	 * timer.
	 */
	private void StartBackgroundAlarmIfNeeded(boolean bAvoidIfAlreadySet)
	{
		if(!HasTheUserActivity())
		{
			LogPush("[StartBackgroundAlarmIfNeeded] bAvoidIfAlreadySet: "+bAvoidIfAlreadySet);
			if(this.m_strDeviceToken.length() != 0){
				if(m_alarmManager.IsBackgroundAlarmSet())
				{
					LogPush("[StartBackgroundAlarmIfNeeded] Restarting alarm: "+bAvoidIfAlreadySet+", m_strDeviceToken: "+m_strDeviceToken);
					if(!bAvoidIfAlreadySet){
						m_alarmManager.ResetAlarm(AlarmTypes.BackgrounDisconnection);
					}
				}
				else
				{
					LogPush("[StartBackgroundAlarmIfNeeded] Starting alarm: "+bAvoidIfAlreadySet+", m_strDeviceToken: "+m_strDeviceToken);
					m_alarmManager.StartAlarm(AlarmTypes.BackgrounDisconnection);
					
				}
			}
		}
		else
		{
			m_alarmManager.StopAlarm(AlarmTypes.BackgrounDisconnection);
		}
	}

	/**
	 * Null whenever location is disabled in settings, whatever the location manager knows.
	 */
	private Location GetLastKnownLocation()
	{
		if(!m_processSettings.isLocationEnabled())
		{
			return null;
		}
		Location location = m_locationManager.GetLastKnownLocation();
		return location;
	}


    /**
     * Sends the shared location event, only in Ready and outside enterprise mode. It returns true
     * and restarts the location timer only when sending succeeded; on false, callers fall back to
     * a keep-alive, HTTP or a reconnect.
     */
    private boolean SendLocationEvent() 
    {
		boolean sent = false;
    	if (Properties.isEnterpriseBehaviour()){
    		return sent;
    	}
    	LogDebug("[SendLocationEvent] currState: "+m_currState);
		switch (m_currState) 
		{
		case Ready: {
			int ret = SendEventToServer(m_locationEvent, true);
			if(RenleNixErrorTypes.IsErrorOk(ret)) {
				m_lastLocationEventSentMillis = System.currentTimeMillis();
				sent = true;
			}
		}
		break;

		default:
			break;
		}
		return sent;
	}


	/**
	 * Sets the static keep-alive timing from the push token and network type: no token gives
	 * 570000/420000 ms (9.5 and 7 minutes), Wi-Fi 50000/45000 ms, any other network 20000/15000
	 * ms. KEEP_ALIVE_INTERVAL_LAPS is how recent a send must be for the KeepAlive alarm to skip
	 * its ping.
	 */
	private void SetKeepAliveTimes() 
	{
		if(this.m_strDeviceToken.length() == 0){
			RenleNixAlarmManager.KEEP_ALIVE_INTERVAL = 570000L;
			RenleNixAlarmManager.KEEP_ALIVE_INTERVAL_LAPS = 420000L;
		}else{
			final ConnectivityManager connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(mWifi.isConnected()) {
				LogMsg("[SetKeepAliveTimes] WIFI keepalive set");
				RenleNixAlarmManager.KEEP_ALIVE_INTERVAL = 50000L;
				RenleNixAlarmManager.KEEP_ALIVE_INTERVAL_LAPS = 45000L;
			}else{
				LogMsg("[SetKeepAliveTimes] non WIFI keepalive set");
				RenleNixAlarmManager.KEEP_ALIVE_INTERVAL = 20000L;
				RenleNixAlarmManager.KEEP_ALIVE_INTERVAL_LAPS = 15000L;
			}
		}
	}

	/**
	 * Fills coordinates from the last known location, or the LOCATION_DEACTIVATED pair, into
	 * events that carry them. Location updates and session starts write into m_locationEvent and
	 * m_startSessionEvent rather than the argument. Forwarded messages get coordinates only for
	 * message type 4, and spots created without a location always get the deactivated pair.
	 */
	private void SetLocation(CApiEvent apiEvent) 
	{
		double latitude, longitude;
		Location lastKnownLocation = GetLastKnownLocation();
		if(lastKnownLocation == null)
		{
			latitude = LOCATION_DEACTIVATED_LADTITUD_COORDS;
			longitude = LOCATION_DEACTIVATED_LONGITUD_COORDS;
		}
		else
		{
			latitude = lastKnownLocation.getLatitude();
			longitude = lastKnownLocation.getLongitude();
		}

		switch (apiEvent.GetEventType()) 
		{
		case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO: {
                CApiGetDiscoverInfo discoverInfoEv = (CApiGetDiscoverInfo) apiEvent;
                discoverInfoEv.SetLatitude(latitude);
                discoverInfoEv.SetLongitude(longitude);
            }
            break;
		case CApiEventTypes.API_EVENT_TYPE_UPDATE_LOCATION:
			m_locationEvent.SetLatitude(latitude);
			m_locationEvent.SetLongitude(longitude);
			break;
		case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1:
			m_startSessionEvent.SetLatitude(latitude);
			m_startSessionEvent.SetLongitude(longitude);
			break;
		case CApiEventTypes.API_EVENT_TYPE_FORWARD_MESSAGE:
			CApiForwardMessage fwMessageEv = (CApiForwardMessage)apiEvent;
			if(fwMessageEv.GetMessageType() == 4)
			{
				fwMessageEv.SetLatitude(latitude);
				fwMessageEv.SetLongitude(longitude);
			}
			break;
		case CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT:
			CApiCreateSpot createSpotEv = (CApiCreateSpot)apiEvent;
			if(createSpotEv.isLocated())
			{
				createSpotEv.SetLatitude(latitude);
				createSpotEv.SetLongitude(longitude);
			}
			else
			{
				createSpotEv.SetLatitude(LOCATION_DEACTIVATED_LADTITUD_COORDS);
				createSpotEv.SetLongitude(LOCATION_DEACTIVATED_LONGITUD_COORDS);
			}
			break;
		case CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND:
			CApiGetSBUsersAround sbUsersAroundEv = (CApiGetSBUsersAround)apiEvent;
			sbUsersAroundEv.SetLatitude(latitude);
			sbUsersAroundEv.SetLongitude(longitude);
			break;
		case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2:
			CApiSearchV2 searchV2Ev = (CApiSearchV2)apiEvent;
			searchV2Ev.SetLatitude(latitude);
			searchV2Ev.SetLongitude(longitude);
			break;
		default:
			break;
		}
	}


	/**
	 * Dispatches each alarm by type and current state, synchronized with the other transition
	 * methods. Most alarms act only in states where they apply and log a warning otherwise.
	 */
	public synchronized void NewAlarmArrived(AlarmTypes alarm) 
	{
		LogMsg("[NewAlarmArrived] " + alarm.toString() + ", currState: " + m_currState.toString() + ", alarm: " + alarm.toString());
		switch (alarm) 
		{
		case SetLocationStatus:
			LogMsg("[NewAlarmArrived:SetLocationStatus]");
			// Applies the current location setting. When the setting changed since the last alarm,
			// the new location goes over the session if Ready, otherwise over HTTP when a push
			// token exists, or else a reconnect is scheduled.
			m_locationManager.SetStatus(m_processSettings.isLocationEnabled());
			if (!Properties.isEnterpriseBehaviour()){
				if (m_bLocationPreviousValue != m_processSettings.isLocationEnabled()){
					if(!SendLocationEvent()){
						if (this.m_strDeviceToken.length() != 0) {
							m_updateLocationAsyncThread = new Thread(m_updateLocationAsync);
							m_updateLocationAsyncThread.start();
						} else if (!m_alarmManager.IsReconnectAlarmStarted()) {
							m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
						}
					}
				}
				m_bLocationPreviousValue = m_processSettings.isLocationEnabled();
			}
			break;

		case Reconnect:
		{
			m_bDisconnectedDueToInactivity = false;
			final int dbStatus = m_database.GetStatus();
			// A pending registration takes priority over reconnecting.
			if(dbStatus == 1)
			{
				DoRegister();
				break;
			}
			switch (m_currState) 
			{
				
			case Disconnected:
				LogDebug("[NewAlarmArrived:Reconnect] Alarm arrived in State: " + m_currState.toString());
				// Credentials are reloaded if the email was cleared, and the reconnect stops here
				// when none are stored.
				if(m_currUserEmail != null && m_currUserEmail.length() == 0)
				{
					if(!RetrieveAuthenticationData())
					{
						break;
					}
				}
				if(m_dbState == DBStates.Linking)
				{
					m_notificator.sendNotification(NotificationType.Retrying, null, -1);
				}
				else
				{
					m_notificator.sendNotification(NotificationType.Reconnecting, null, -1);
				}
				DoStepsTillReady();
				break;

			default:
				LogWarning("[NewAlarmArrived:Reconnect] Alarm arrived in wrong state!! State: " + m_currState.toString());
				break;
			}
			break;
		}
		case ForceReconnect: 
		{
			// Forces a fresh connection in Disconnected, Online, Waitting or Ready, even when
			// already connected; AuthPending and other states are left alone. An inactive user
			// gets a background disconnection timer first.
			if(RetrieveAuthenticationData())
			{
				switch (m_currState) 
				{
				case AuthPending:
					break;
				case Disconnected:
				case Online:
				case Waitting:
				case Ready:
					if(!HasTheUserActivity()){
						m_alarmManager.StartAlarm(AlarmTypes.BackgrounDisconnection);
					}
				DoActionsToNotConnectedState(States.Disconnected, 0, true);
				DoStepsTillReady();
				break;
				default:
					break;
				}
			}
			break;
		}
		case Start:
		{
			switch (m_currState) 
			{
			case Disconnected:
				LogDebug("[NewAlarmArrived:Start] Alarm arrived in State: " + m_currState.toString());
				Start();
				break;

			default:
				LogWarning("[NewAlarmArrived:Start] Alarm arrived in wrong state!! State: " + m_currState.toString());
				break;
			}
			break;
		}
		case ConnectionTimeOut: 
		{
			switch (m_currState) 
			{
			case Connecting:
				LogDebug("[ConnectionTimeOut] Alarm arrived in State: " + m_currState.toString());
				DoActionsToNotConnectedState(States.Disconnected, 6, true);
				break;
			default:
				LogWarning("[NewAlarmArrived:ConnectionTimeOut] Alarm arrived in wrong state!! State: " + m_currState.toString());
				break;
			}
			break;
		}
		case AuthenticationTimeOut: 
		{
			switch (m_currState) 
			{
			case Authenticating:
			case AuthPending:
				LogDebug("[NewAlarmArrived:AuthenticationTimeOut] Alarm arrived in State: " + m_currState.toString());
				DoActionsToNotConnectedState(States.Disconnected, 6, true);
				break;
			default:
				LogWarning("[NewAlarmArrived:AuthenticationTimeOut] Alarm arrived in wrong state!! State: " + m_currState.toString());
				break;
			}
			break;
		}
		case EventResponseTimeout:
		{
			// Tears the connection down and starts over only if a send is still unanswered when
			// the timer fires.
			LogWarning("[NewAlarmArrived:EventResponseTimeout] m_bResponseWaiting: "+m_bResponseWaiting);
			if(m_bResponseWaiting)
			{
				switch (m_currState) 
				{
				case Online:
				case Linking:
				case Waitting:
				case Ready:
					
					DoActionsToNotConnectedState(States.Disconnected, 0 , true);
					DoStepsTillReady();
					break;
				default:
					break;
				}
			}
			break;
		}
		case KeepAlive:
		{
			LogMsg("[NewAlarmArrived:KeepAlive]");
			switch (m_currState) {
				case Online:
				case Linking:
				case Waitting:
				case Ready:
					// Timing is recomputed first because the token or network may have changed.
					// Example on Wi-Fi: an event sent 30 s ago is within the 45000 ms window and
					// skips the ping. With no send in 45 s, a location update goes out after a
					// move of more than 500 or after 585000 ms since the last one; otherwise a
					// plain keep-alive.
					SetKeepAliveTimes();
					long currentTimeMillis = System.currentTimeMillis();
					this.m_alarmManager.ResetAlarm(AlarmTypes.KeepAlive);
					if (this.m_lastEventTime + RenleNixAlarmManager.KEEP_ALIVE_INTERVAL_LAPS > currentTimeMillis) {
						LogWarning("[NewAlarmArrived:KeepAlive] Avoided keepAlive: LastEventTime: " + m_lastEventTime + ", currentTimeMillis: " + currentTimeMillis);
						return;
					}

					{
						// A large move sends a location update instead of a keep-alive, even if
						// that send fails.
						if (m_locationManager.GetDistanceFromLastLocation() > 500) {
							SendLocationEvent();
							break;
						}

						boolean bSent = false;
						if (currentTimeMillis - m_lastLocationEventSentMillis >= 585000L) {
							bSent = SendLocationEvent();
						}
						if (!bSent) {
							this.m_observer.SendKeepAlive();
						}
						break;
					}
				default:
					LogWarning("[NewAlarmArrived:KeepAlive] Not connected. Stopping KeepAlive alarm, state: " + m_currState.toString());
					m_alarmManager.StopAlarm(AlarmTypes.KeepAlive);
					break;
			}
			break;
		}

		case BackgrounDisconnection: {
			// Disconnects only if the user is still inactive when the timer fires. Every other
			// alarm is cancelled, and DoActionsToNotConnectedState then chooses between a
			// reconnect and location updates only.
			if (!HasTheUserActivity()) {
				LogPush("[NewAlarmArrived] BackgrounDisconnection m_bDisconnectedDueToInactivity: " + m_bDisconnectedDueToInactivity);
				LogMsg("[NewAlarmArrived:BackgrounDisconnection] m_bDisconnectedDueToInactivity: " + m_bDisconnectedDueToInactivity);
				m_bDisconnectedDueToInactivity = true;
				m_alarmManager.CancelAlarms();
				m_alarmManager.StopAlarm(AlarmTypes.BackgrounDisconnection);
				DoActionsToNotConnectedState(States.Disconnected, 0, true);
				m_bDisconnectedDueToInactivity = false;
			}
			break;
		}
		case UpdateLocationAlarm: {
			if (!Properties.isEnterpriseBehaviour()){
				switch (m_currState) {
					// Only while disconnected: the location goes over HTTP, and the alarm
					// reschedules itself as long as location stays enabled.
					case Disconnected: {
						m_updateLocationAsyncThread = new Thread(m_updateLocationAsync);
						m_updateLocationAsyncThread.start();
						if (this.m_processSettings.isLocationEnabled()) {
							m_alarmManager.StartAlarm(AlarmTypes.UpdateLocationAlarm);
						}
						break;
					}
				}
			}
			break;
		}
		case Register: {
			ArePriorityTasks();
			break;
		}
		// Marks the user active, then tells the newly connected UI the current connection state.
		// When disconnected, a reconnect is also scheduled unless one already is.
		case ObserverConnected:
			UserJoinnedRenlenix();
			switch (m_currState) {
			case NetworkDown:
			case Connecting:
			case Authenticating:
			case AuthPending:
				m_notificator.sendNotification(NotificationType.Offline, null, -1);
				break;
			case Disconnected:
				LogPush("[NewAlarm] ObserverConnected, IsReconnectAlarmStarted(): "+m_alarmManager.IsReconnectAlarmStarted());
				m_alarmManager.StopAlarm(AlarmTypes.BackgrounDisconnection);
				if (!m_alarmManager.IsReconnectAlarmStarted()) {
					m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
				}
				m_notificator.sendNotification(NotificationType.Offline, null, -1);
				break;
			case Online:
			case Waitting:
			case Ready:
				m_notificator.sendNotification(NotificationType.Online, null, -1);
				break;
			case Linking:
			case Registering:
				m_notificator.sendNotification(NotificationType.Retrying, null, -1);
				break;
			}
			break;
		// Retries a connection from NetworkDown or Disconnected. An inactive user gets a
		// background disconnection timer first.
		case InexactReConnection:
			switch (m_currState) {
			case NetworkDown:
			case Disconnected:
				if(!HasTheUserActivity()){
					m_alarmManager.StartAlarm(AlarmTypes.BackgrounDisconnection);
				}
				DoStepsTillReady();
				break;
			}
			break;
			// Both cleanups run synchronously on the calling thread while the state machine's lock
			// is held.
			case DatabaseClean:
				Runnable task = new DBMaintenance();
				task.run();

				Runnable temp = new CleanRenlenixTempDirectory();
				temp.run();

				break;
		default:
			break;
		}
	}

	/**
	 * Logs a byte array as hex, 16 bytes per line, with a tab after each group of 8. Masking
	 * before the table lookup handles negative bytes: -1 becomes FF and 0x1F becomes 1F.
	 */
	void DumpBinaryArray(byte bytes[])
	{
		final byte hexval[] = {'0','1', '2', '3', '4','5', '6', '7','8', '9', 'A', 'B','C', 'D', 'E','F'};
		int cont8 = 0;
		int cont16 = 0;
		String dump;
		LogDebug("[DumpBinaryArray] Size: "+bytes.length);
		LogDebug("[DumpBinaryArray] Data:");
		dump = "\n";
		for(int i=0 ; i<bytes.length ; i++)
		{
			byte hi, lo;
			lo = hexval[((int)bytes[i] & 0x0F) ];
			hi = hexval[((int)bytes[i] & 0xF0) >> 4];
			dump = dump + (char)hi;
			dump = dump + (char)lo;
			dump = dump + " ";
			cont8++;
			if(++cont16 == 16)
			{
				dump = dump + "\n";
				cont16 = cont8 = 0;
			}
			if(cont8 == 8)
			{
				dump = dump + "\t";
				cont8 = 0;
			}
		}
		LogDebug(dump);
	}

	/**
	 * Decrypts the session key from the server and hands it to the observer, returning false for
	 * an empty input or any failure. The decryption key is derived with PBKDF2 from the stored
	 * password hash, salted with the hex MD5 of that hash, using 10 iterations and producing 32
	 * bytes.
	 */
	private boolean SetSessionKey(String strCrypSeq) 
	{
		LogDebug("[SetSessionKey]");
		boolean result = false;
		if(!strCrypSeq.equals(""))
		{
			LogDebug("[SetSessionKey] Encoded session key: "+strCrypSeq);
			final byte[] encryptedKey = Base64.decode(strCrypSeq);
			
			LogDebug("[SetSessionKey] gcmaes");
			final GcmAes enc = new GcmAes();
			final byte[] iv = new byte[12];
			
			LogDebug("[SetSessionKey] get md5HexString");
			final String hexmd5md5pw = ServiceUtils.GetMd5HexString(m_currPasswordMd5.getBytes());
			LogDebug("[SetSessionKey] getting derived key ");
			byte[] umk;
			
			try {
				umk = PBKDF2.deriveKey(m_currPasswordMd5.getBytes(), hexmd5md5pw.getBytes(), 10, 32);
				LogDebug("[SetSessionKey] password derived key ready");
			} catch (InvalidKeyException e) {
				LogWarning("[SetSessionKey] InvalidKeyException generating password derived key");
				return result;
			} catch (NoSuchAlgorithmException e) {
				LogWarning("[SetSessionKey] NoSuchAlgorithmException generating password derived key");
				return result;
			} catch (InterruptedException e) {
				LogWarning("[SetSessionKey] InterruptedException generating password derived key");
				return result;
			}
			
			try {
				LogDebug("[SetSessionKey] Decrypt");
				final byte[] sessionKey = enc.Decrypt(encryptedKey, "".getBytes(), umk, iv);

				LogDebug("[SetSessionKey] Decrypt");
				m_observer.SetSessionKey(sessionKey);
			} catch (RenleNixException e) {
				// A decryption failure counts as a password error. While linking or registering,
				// or on the second failure since the last successful session, credentials are
				// marked failed and the user told once. Otherwise the machine just disconnects and
				// notifies.
				LogDebug("[HandleEventOnAuthentication] Password error in SetSessionKey, RenleNixException: "+e.GetReason());
				boolean bNotify = true;

				m_loginTryNum++;
				if(m_dbState == DBStates.Linking || m_dbState == DBStates.Registering || m_loginTryNum == 2){
					SetCredentialsToFailed();
					m_notificator.sendNotification(NotificationType.CredentialsFailed, null, -1);
					bNotify = false;
				}
				DoActionsToNotConnectedState(States.Disconnected, 4, bNotify);
				return result;
			} catch (Exception e) {
				LogWarning("[SetSessionKey] exception decrypting session key: "+e.getMessage());
				return result;
			}
			LogDebug("[SetSessionKey] all ok");
			result = true;
		}
		
		return result;
	}

	/**
	 * Count of session key decryption failures, reset when a session reaches AuthPending or
	 * Online.
	 */
	private  	 int     m_loginTryNum;
	/**
	 * Handles the two handshake responses and returns true for them, and false for any other event
	 * so ProcessTaskEvent continues. A session key response decrypts the key and on success calls
	 * DoStepsTillReady, which sends the session start. A session start response brings the machine
	 * online and applies everything the server reported with it.
	 */
	public synchronized boolean ProcessAnAuthenticationEvent(CApiEvent apiEvent) 
	{
		boolean handled = false;
		switch (apiEvent.GetEventType()) 
		{
		case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY_R:
			LogDebug("[ProcessAnAuthenticationEvent] currState: " + m_currState.toString() + ", eventType: "+apiEvent.GetStrEventType());
			final CApiGetSessionKey_R getSessEvR = (CApiGetSessionKey_R) apiEvent;
			m_strCrypSeq = getSessEvR.GetCrypSeq();
			boolean okSet = SetSessionKey(m_strCrypSeq);
			if(!okSet)
			{
				LogDebug("[ProcessAnAuthenticationEvent] Generic error in SetSessionKey");
			}
			else
			{
				DoStepsTillReady();
			}
			handled = true;
			break;
		case CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R:
			{
				LogDebug("[ProcessAnAuthenticationEvent] currState: " + m_currState.toString() + ", eventType: "+apiEvent.GetStrEventType());
				LogMsg("[ProcessAnAuthenticationEvent] Casting event "+apiEvent);
				final CApiStartSessionV1_R startSessEvR = (CApiStartSessionV1_R) apiEvent;
				LogMsg("[ProcessAnAuthenticationEvent] Getting Session  ID: "+startSessEvR);
				m_currSessionIdStr = startSessEvR.GetSessionId();
				m_observer.SetSessionIdStr(m_currSessionIdStr);

				GCMIntentService.LogPush("[ProcessAnAuthenticationEvent] m_strDeviceToken: "+this.m_strDeviceToken);
				if(this.m_strDeviceToken.length() != 0){
					try{
						final long lastInvalidValidTokenDate = Long.valueOf(startSessEvR.GetLastInvalidValidTokenDate());
						GCMIntentService.LogPush("[ProcessAnAuthenticationEvent] lastInvalidValidTokenDate: "+lastInvalidValidTokenDate+", m_tokenRegitrationDate: "+m_tokenRegitrationDate);
						// A token invalidated after it was registered is cleared locally, the
						// connection dropped and a forced reconnect scheduled. Example: registered
						// at 1000 and invalidated at 1500, so it is cleared. A missing or
						// unparsable date is ignored.
						if(lastInvalidValidTokenDate > m_tokenRegitrationDate){
							m_database.UpdateDeviceToken("");
							this.m_tokenRegitrationDate = -1;
							this.m_strDeviceToken = "";
							DoActionsToNotConnectedState(States.Disconnected, 8, true);
							m_alarmManager.StartAlarm(AlarmTypes.ForceReconnect);
						}
					}catch(Exception e){

					}
				}
				
				SetToOnline();
				m_notificator.sendNotification(NotificationType.Online, null, -1);
				
				boolean refreshAgendaNeeded = false;
				try{
					final String dbAgendaTimestampStr = m_database.GetDataBase().getAgendaTimestamp();
					final String serverAgendaTimestampStr = startSessEvR.getAgendaTimestamp();
					// The agenda is refreshed when the server timestamp is newer than the stored
					// one (-1 when none is stored), or when the agenda mode changed; one refresh
					// covers both.
					if(serverAgendaTimestampStr != null && !serverAgendaTimestampStr.equals("")){
						final Long serverAgendaTimestamp  = Long.parseLong(serverAgendaTimestampStr);
						Long dbAgendaTimestamp = -1l;
						if(dbAgendaTimestampStr != null){
							dbAgendaTimestamp = Long.parseLong(dbAgendaTimestampStr);
						}
						LogDebug("[ProcessAnAuthenticationEvent] serverAgendaTimestamp: "+serverAgendaTimestamp + ", dbAgendaTimestamp: "+dbAgendaTimestamp);
						if(serverAgendaTimestamp > dbAgendaTimestamp){
							refreshAgendaNeeded = true;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				final RenleNixDataBaseApi db = m_database.GetDataBase();
				try{
					LogDebug("[ProcessAnAuthenticationEvent] Session agenda mode: "+startSessEvR.getAgendaMode());
					final AgendaModes storedAgendaMode = db.getAgendaMode();
					final AgendaModes receivedAgendaMode = RenleNixDataBaseApi.getAgendaMode(startSessEvR.getAgendaMode());
					LogDebug("[ProcessAnAuthenticationEvent] storedAgendaMode: "+storedAgendaMode + ", receivedAgendaMode: "+receivedAgendaMode);
					if(storedAgendaMode != receivedAgendaMode){
						db.setAgendaMode(startSessEvR.getAgendaMode());
						refreshAgendaNeeded = true;
					}
				}catch(Exception e){
					LogDebug("[ProcessAnAuthenticationEvent] exception: "+e.getMessage());
				}
				
				if(refreshAgendaNeeded){
					LogDebug("[ProcessAnAuthenticationEvent] refresh agenda needed");
					RefreshAgenda();
				}
				
				try{
					final ArrayList<String> domains = startSessEvR.getDomains();
					String dbACLDomainList = db.getACLDomainList().toString();
					ACLModes dbACLMode = db.getACLMode();
					final String domainsStr = domains != null ? domains.toString() : "null"; 
					LogDebug("[ProcessAnAuthenticationEvent] Domains: "+domainsStr);
					LogDebug("[ProcessAnAuthenticationEvent] DB Domains: "+dbACLDomainList+", ACL mode: "+dbACLMode);
					ACLModes recvACLMode;
					// The first entry encodes the ACL mode and the rest are the allowed domains.
					// For ACLModeACL with [m, d1, d2] the list [d1, d2] is stored, while a list
					// holding only the mode leaves stored list and mode unchanged. A null or empty
					// list resets to ACLModeUnset with no domains. The UI is told whenever the
					// received mode differs from the stored one.
					if(domains != null && domains.size() != 0){
						recvACLMode = RenleNixDataBaseApi.getACLMode(domains.get(0)); 
						
						switch(recvACLMode){
							case ACLModeUnset:
							case ACLModeOpen:
							case ACLModeClosed:
								db.setACLDomainList(new ArrayList<String>());
								db.setACLMode(recvACLMode);
								break;
							case ACLModeACL:
								if(domains.size() > 1){
									db.setACLDomainList(domains.subList(1, domains.size()));
									db.setACLMode(recvACLMode);
								}
								break;
							default:
								break;
						}	
					}else{
						recvACLMode = ACLModes.ACLModeUnset;
						db.setACLDomainList(new ArrayList<String>());
						db.setACLMode(recvACLMode);
					}
					
					if(dbACLMode != recvACLMode){
						LogDebug("[ProcessAnAuthenticationEvent] sendNotification for "+NotificationType.ACLSettingsChanged);
						m_notificator.sendNotification(NotificationType.ACLSettingsChanged, null, -1);
					}
				}catch(Exception e){
					LogDebug("[ProcessAnAuthenticationEvent] exception: "+e.getMessage());
				}

				if(startSessEvR.getOwnProfile() != null){
					m_database.GetDataBase().setCompanyId(startSessEvR.getOwnProfile().getCompanyId());
				}

				// Message data arriving from here is buffered until ProcessActivityData has
				// requested the missed messages. m_bJustReconnected enables the full activity
				// processing for this one call.
				m_bGetActivityProcessed = false;
				m_bJustReconnected = true;
				ProcessActivityData(startSessEvR.GetUnreadUnicastMessageDataList(), 
						startSessEvR.GetR1NotificationDataList(), 
						startSessEvR.GetR2NotificationDataList(), 
						Long.valueOf(startSessEvR.GetLastSessionDate()), 
						Long.valueOf(startSessEvR.GetCurrSessionDate()),
						startSessEvR.GetNewsFeedNotifications(),
                        startSessEvR.getMyCloudDirtyData(),
                        startSessEvR.getOwnProfile());

                // Storage access data from the response replaces the static cache and is saved as
                // a string. A null value clears the cache but keeps the stored copy, so
                // getStorageAccessData reloads it from the database.
                m_storageAccessData = startSessEvR.getStorageAccessData();
                LogMsg("[ProcessAnAuthenticationEvent] m_storageAccessData: "+m_storageAccessData);
                if(m_storageAccessData != null) {
                    m_database.GetDataBase().setStorageData(m_storageAccessData.toString());
                }

				m_bJustReconnected = false;
				LogMsg("[ProcessAnAuthenticationEvent] Calling DoStepsTillReady");
				// With the state now Online, this continues to the keep-alive and priority-task
				// steps and, unless work is outstanding, to Ready.
				DoStepsTillReady();
				handled = true;
				
			}
		default:
			break;
		}

		return handled;
	}

	/**
	 * Acts only while Connecting. A failed connect notifies that the server closed the connection
	 * and disconnects without another offline notice; success continues the handshake.
	 */
	@Override
	public synchronized void ConnectResponse(int errorCode) 
	{
		if(m_currState == States.Connecting)
		{
			if(!RenleNixErrorTypes.IsErrorOk(errorCode))
			{
				LogDebug("[ConnectResponse]  Could not connect, state: "+m_currState.toString() + ", dbState: "+m_dbState.toString());
				m_notificator.sendNotification(NotificationType.ConnectionClosedByServer, null, -1);
				DoActionsToNotConnectedState(States.Disconnected, 0, false);
			}
			else
			{
				DoStepsTillReady();
			}
		}
	}

	/**
	 * DoStepsTillReady stops while database work is pending. Once that work finishes, a
	 * disconnected machine schedules a reconnect.
	 */
	@Override
	public synchronized void DBPendingsFinished() 
	{
		switch (m_currState) 
		{
		case NetworkDown:
		case Disconnected:
			m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
			break;

		default:
			break;
		}
	}

	@Override
	public synchronized States getState() {
		return m_currState;
	}
	
	/**
	 * Moves the machine forward by falling through the switch cases: connect, request the session
	 * key, start the session, start keep-alive and run priority tasks, then enter Ready. Each step
	 * that sends something returns, and the response or an alarm calls this again. The checks
	 * before the switch stop it when no credentials can be loaded or a registration is pending.
	 */
	private synchronized void DoStepsTillReady() 
	{
		LogMsg("[DoStepsTillReady] currState: " + m_currState + ", email: "+m_currUserEmail);
		final int dbStatus = m_database.GetStatus();
		
		// Without an email, statuses 1 and 2 reload credentials and stop if none exist, and other
		// statuses disconnect an Online machine. With an email, status 1 means a registration is
		// pending and nothing is done.
		if(m_currUserEmail.length() == 0)
		{
			LogDebug("[DoStepsTillReady] No user email, disconnecting if needed.");
			LogDebug("[DoStepsTillReady] DBStatus: "+dbStatus);
			if(dbStatus == 2 || dbStatus == 1){
				final boolean bRet = RetrieveAuthenticationData();
				if(!bRet){
					if(m_currState == States.Online){
						DoActionsToNotConnectedState(States.Disconnected, 0, true);
					}
					return;
				}
				LogDebug("[DoStepsTillReady] DBStatus: "+dbStatus+", AuthenticationDataRetrieved!");
			}else{
				if(m_currState == States.Online){
					DoActionsToNotConnectedState(States.Disconnected, 0, true);
					return;
				}
			}
		}else{
			if(dbStatus == 1)
			{
				return;
			}
		}

	switch (m_currState) 
	{	
		
		case NetworkDown:
		case Disconnected:
		case Registering:
		{
			// Credentials are reloaded and all alarms cancelled before each fresh attempt, which
			// then starts its own alarms.
			RetrieveAuthenticationData();
			m_alarmManager.CancelAlarms();
			LogDebug("[DoStepsTillReady] case: " + m_currState.toString());
			m_strCrypSeq = "";
			if(!m_observer.IsNetworkAvailable())
			{
				DoActionsToNotConnectedState(States.NetworkDown, 0, false);
				LogDebug("[DoStepsTillReady:NeworkDown]");
				return;
			}
			
			// Connecting waits for pending database work. DBPendingsFinished schedules the
			// reconnect later.
			if(m_observer.HasDBPendings())
			{
				LogDebug("[DoStepsTillReady:NetworkDown] There are DBPendings");
				return;
			}
			
			if(m_currUserEmail.length() == 0)
			{
				LogDebug("[DoStepsTillReady] No credentials set! Waiting...");
				DoActionsToNotConnectedState(States.Disconnected, 0, false);
				return;
			}

			if(m_dbState == DBStates.Linking)
			{
				LogMsg("[DoStepsTillReady] Sending retry notification");

				m_notificator.sendNotification(NotificationType.Retrying, null, -1);
			}

			// After a successful connect request the machine waits in Connecting for
			// ConnectResponse, guarded by the connection timeout.
			if(!m_observer.IsConnected())
			{
				LogMsg("[DoStepsTillReady] Not connected, connecting");
				int error = m_observer.Connect();
				if(RenleNixErrorTypes.IsErrorOk(error))
				{
					LogMsg("[DoStepsTillReady] Setting alarm");
					setState(States.Connecting);
					m_alarmManager.StartAlarm(AlarmTypes.ConnectionTimeOut);
				}
				return;
			}
			else
			{
				LogError("[DoStepsTillReady:Disconnected] WARNING!!! m_observer.IsConnected()==true!! How can this be? ", 2);
			}
		}
		// No break: reaching here from Disconnected means the observer was already connected, so
		// the handshake starts at once.
		case Connecting:
			m_alarmManager.StopAlarm(AlarmTypes.ConnectionTimeOut);
			// The session key request is sent once per connection, and the flag is cleared on
			// disconnect. If it was already sent, control falls through to the session start.
			if(!m_bGetSessionKeySent)
			{
				int error = SendEventToServer(m_getSessionKeyEvent, true);
				if(!RenleNixErrorTypes.IsErrorOk(error))
				{
					LogError("[DoStepsTillReady:Connected] Could not send the get session, Disconnecting & Setting reconnect alarm", error);
					DoActionsToNotConnectedState(States.Disconnected, 0, false);
					return;
				}
				else
				{
					setState(States.Authenticating);
					m_bGetSessionKeySent = true;
					LogDebug("[DoStepsTillReady:Connected] Get session key sent. Wait for response");
					LogDebug("[DoStepsTillReady] Setting authentication timeout alarm");
					m_alarmManager.StartAlarm(AlarmTypes.AuthenticationTimeOut);
					return;
				}
			}
		case Authenticating:
			LogDebug("[DoStepsTillReady] (authenticating) case "+m_currState.toString());
			LogDebug("[DoStepsTillReady] Stopping authentication timeout alarm");
			if(!m_bSessionStartSent)
			{
				// The session start needs the key from the session key response, so an empty
				// encrypted key aborts and disconnects.
				if(m_strCrypSeq.equals(""))
				{
					LogError("[DoStepsTillReady:Authenticating] Empty CryqSeq!!! WTF", 2);
					DoActionsToNotConnectedState(States.Disconnected, 0, true);
					return;
				}
				int error = SendEventToServer(m_startSessionEvent, true);
				if(!RenleNixErrorTypes.IsErrorOk(error))
				{
					LogError("[DoStepsTillReady:Authenticating] Could not send the start session, Disconnecting & Setting reconnect alarm", error);
					DoActionsToNotConnectedState(States.Disconnected, 0, true);
					return;
				}
				else
				{
					setState(States.AuthPending);
					LogDebug("[DoStepsTillReady:Authenticating] Start session sent. Wait for response");
					LogDebug("[DoStepsTillReady] Setting authentication timeout alarm");
					m_alarmManager.StartAlarm(AlarmTypes.AuthenticationTimeOut);
					return;
				}
			}
		// AuthPending and Online continue into the keep-alive and priority-task steps. The
		// location alarm used while disconnected is stopped.
		case AuthPending:
			LogDebug("[DoStepsTillReady] AuthPending, Setting session Id: "+this.m_currSessionIdStr);
		case Online:
			m_loginTryNum = 0;
			LogMsg("[DoStepsTillReady] case AuthPending/Online");
			m_alarmManager.StartAlarm(AlarmTypes.KeepAlive);
			m_alarmManager.StopAlarm(AlarmTypes.UpdateLocationAlarm);
		case Linking://No break here transition to ready
			{
			LogMsg("[DoStepsTillReady] (Linking) Calling ArePriorityTasks, state: "+m_currState.toString());
			// While a registration or link request is outstanding the machine stays in its state
			// and returns, and the response calls this again.
			boolean bBusy = ArePriorityTasks();
			if(bBusy)
			{
				return;
			}
			}
		case Waitting://No break here transition to ready
			LogMsg("[DoStepsTillReady] (Waitting) State: "+m_currState.toString());
		case Ready:
			// The step into Ready runs once per connection. The request manager learns the
			// connection is up, background disconnection is armed if needed and the observer is
			// told. After a fresh registration the phone agenda is uploaded, new news-feed items
			// are requested and a database clean is scheduled if due.
			if(m_currState != States.Ready)
			{
				m_alarmManager.StopAlarm(AlarmTypes.InexactReConnection);
				m_requestManager.Connected();
				StartBackgroundAlarmIfNeeded(true);
				LogMsg("[DoStepsTillReady] State : " + m_currState.toString());
				setState(States.Ready);
				if (m_observer != null) {
					m_observer.Ready();
				}
				if(m_bJustRegistered)
				{
					m_bJustRegistered = false;
					DoAgendaUpdate(true);
				}
	
				final CApiGetNewsFeed newsFeedEvent = GetNewsfeedRequestEvent(0);
				SendEventToServer(newsFeedEvent, false);
				startDatabaseCleanAlarmIfNeeded();
			}
		}
	}

	/**
	 * Schedules a clean when the last one is more than two days (172,800,000 ms) old. With no
	 * stored timestamp (0), the first Ready schedules one.
	 */
	private void startDatabaseCleanAlarmIfNeeded(){
		if (m_databaseCleanedTimeStamp + (2*DateUtils.DAY_IN_MILLIS) < System.currentTimeMillis()){
			m_alarmManager.StartAlarm(AlarmTypes.DatabaseClean);
		}
	}
	
	@Override
	public boolean RestartD3Executor() 
	{
		return true;
	}

	@Override
	public boolean SubmitD3Task(Runnable runnable) 
	{
		return true;
	}

	/**
	 * Checks the stored status for outstanding registration or linking work, sends the matching
	 * request and returns true while that work is outstanding. Status 1 sends the stored
	 * registration event with a code computed from its fields, status 2 a link request, and status
	 * 6 only confirms OK. A missing registration event sets status 4, clears credentials and
	 * disconnects.
	 */
	private boolean ArePriorityTasks() 
	{
		boolean busy = false;
		if(m_database == null){
			return busy;
		}
		int status = m_database.GetStatus();
		LogDebug("[ArePriorityTasks] DBStatus : " + status + ", SMStatus: "+m_currState.toString());
		switch (status) 
		{
		case 1: 
			LogDebug("[ArePriorityTasks] Registration in progress!");
			CApiRegisterAccount regAccountEv = m_database.GetRegisterEvent();
			if(regAccountEv == null)
			{
				LogError("[ArePriorityTasks] Failed to get the Register event.", 3);
				m_database.SetStatus(4);
				m_dbState = DBStates.Error;
				ResetCredentials();
				m_notificator.sendNotification(NotificationType.ErrorInsertingAccountData, null, -1);
				DoActionsToNotConnectedState(States.Disconnected, 3, false);
				return true;
			}
			String registrationCode = ServiceUtils.GetRegistrationCode(regAccountEv.GetUserName(), regAccountEv.GetUserLastName(), regAccountEv.GetUserEmail(), regAccountEv.GetUserCountryCode(),
					regAccountEv.GetUserPassword1());
			regAccountEv.SetRegistrationCode(registrationCode);
			SendEventToServer(regAccountEv, true);
			m_dbState = DBStates.Registering;
			setState(States.Registering);
			return true;
		case 2:
			LogDebug("[ArePriorityTasks] Link in progress!");
			CApiLinkPhone linkEv = new CApiLinkPhone();
			SendEventToServer(linkEv, true);
			m_dbState = DBStates.Linking;
			setState(States.Linking);
			return true;

		case 6:
			m_dbState = DBStates.OK;
			break;
		default:
			LogError("[ArePriorityTasks] Unexpected call!!", 3);
			break;
		}
		return busy;
	}

	/**
	 * The one path from a connected or connecting state down to Disconnected or NetworkDown. It
	 * always clears pending message fetches and, unless isRenlenixImboxBackendBehaviour, schedules
	 * an inexact reconnection. From NetworkDown, Disconnected or Registering it changes nothing
	 * else. Otherwise it cancels alarms, informs the request manager and UI, resets the handshake
	 * flags, closes the connection and decides whether to schedule a reconnect.
	 */
	private synchronized void DoActionsToNotConnectedState(States state, int errorType, boolean bNotify) 
	{
		LogMsg("[DoActionsToNotConnectedState] state: "+state.toString()+", currState: "+m_currState);
		LogPush("[DoActionsToNotConnectedState] state: "+state.toString()+", currState: "+m_currState);
		m_requestManager.ClearPendingMsgSince();
       	if(!Properties.isRenlenixImboxBackendBehaviour()){
       	    m_alarmManager.StartAlarm(AlarmTypes.InexactReConnection);
        }
		switch (m_currState) 
		{
		case NetworkDown:
			break;
		// Already disconnected, so only a drop to NetworkDown is announced.
		case Disconnected:
			if(state == States.NetworkDown)
			{
				m_notificator.sendNotification(NotificationType.Offline, null, -1);
			}
			break;
		case Registering: 
			break;
		default:
			States previousState = m_currState;
			switch (state) 
			{
			case NetworkDown:
				setState(States.NetworkDown);
				break;
			case Disconnected:
				setState(States.Disconnected);
				break;
			}
			
			try
			{
				// When the set holds codes, it is replaced with the codes the observer is still
				// processing.
				synchronized (m_markAllAsReadSBCodes) {
					if(m_markAllAsReadSBCodes.size() != 0)
					{
						m_markAllAsReadSBCodes.clear();
						ArrayList<String> sbcodesList = m_observer.GetProcessingSBCodes();
						if(sbcodesList != null){
							for(String sbcode: sbcodesList){
								m_markAllAsReadSBCodes.add(sbcode);	
							}
						}
					}
				}
			}catch(Exception e){
				LogError("[DoActionsToNotConnectedState] Exception msg: "+e.getLocalizedMessage(), 3);
			}
			m_alarmManager.CancelAlarms();
			this.m_bRefreshingAgenda = false;
			if (previousState == state) 
			{
				m_notificator.sendNotification(NotificationType.Offline, null, -1);
				LogDebug("[DoActionsToNotConnectedState] Already in state: " + state.toString());
				switch (this.m_dbState) 
				{
				case Error:
						break;
				case CredentialsFailed:
						break;
				case Linking:
				case OK:
					if (m_currUserEmail.length() != 0) 
					{
						LogPush("[DoActionsToNotConnectedState] 1 m_alarmManager.IsBackgroundAlarmSet(): "+m_alarmManager.IsBackgroundAlarmSet()+", " + " m_bDisconnectedDueToInactivity: "+m_bDisconnectedDueToInactivity +", HasTheUserActivity: "+HasTheUserActivity());
						if (HasTheUserActivity() || m_alarmManager.IsBackgroundAlarmSet()) 
						{
							LogPush("[DoActionsToNotConnectedState] 1 Starting reconnect alarm");
							LogDebug("[DoActionsToNotConnectedState] 1 Starting reconnect alarm. UserEmail: " + m_currUserEmail);
							m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
						}
						else
						{
							if(m_processSettings.isLocationEnabled()){
								LogPush("[DoActionsToNotConnectedState] 1 Location enabled, setting alarm!");
								m_alarmManager.StartAlarm(AlarmTypes.UpdateLocationAlarm);
							}
							LogPush("[DoActionsToNotConnectedState] 1 Avoid reconnect alarm!");
						}
					}
				}
				return;
			}
			
			// The request manager learns whether this disconnect is silent, then offline is
			// recorded and the handshake flags are reset, so the next connection starts again from
			// the session key request.
			m_requestManager.Disconnected(!bNotify);
			SetToOffline(bNotify);
			
				m_strCrypSeq = "";
				m_bGetSessionKeySent = false;
				m_bSessionStartSent = false;
				switch (previousState) 
				{
					case Connecting:
					case Authenticating:
					case AuthPending:
						// A drop to NetworkDown from a connected state also ends in Disconnected
						// here, because the connection is closed either way.
						if(state == States.NetworkDown || state == States.Disconnected)
						{
							setState(States.Disconnected);
							this.Disconnect();
						}
						break;
					case Online:
					case Linking:
					case Waitting:
					case Ready:
					{
						if(state == States.NetworkDown || state == States.Disconnected)
						{
							setState(States.Disconnected);
							this.Disconnect();
						}
						break;
					}
				}
			
			
			switch (state) 
			{
			case NetworkDown:
				break;
				
			case Disconnected:
				// With credentials, a reconnect is scheduled if the user is active or a background
				// timer still runs. Otherwise only periodic location updates continue, and only
				// when location is enabled.
				if (m_currUserEmail.length() != 0) 
				{
					LogPush("[DoActionsToNotConnectedState] 2 m_alarmManager.IsBackgroundAlarmSet(): "+m_alarmManager.IsBackgroundAlarmSet()+", " +
							"m_bDisconnectedDueToInactivity: "+m_bDisconnectedDueToInactivity+", HasTheUserActivity: "+HasTheUserActivity());
					if (HasTheUserActivity() || m_alarmManager.IsBackgroundAlarmSet()) 
					{
						LogPush("[DoActionsToNotConnectedState] 2 Starting reconnect alarm");
						LogDebug("[DoActionsToNotConnectedState] 2 Starting reconnect alarm. UserEmail: " + m_currUserEmail);
						m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
					}
					else
					{
						if(m_processSettings.isLocationEnabled()){
							LogPush("[DoActionsToNotConnectedState] 2 Location enabled, setting alarm!");
							m_alarmManager.StartAlarm(AlarmTypes.UpdateLocationAlarm);
						}
						LogPush("[DoActionsToNotConnectedState] 2 Avoid reconnect alarm!");
					}
				}
				break;
			}
		}
	}

	/**
	 * Clearing the email is enough to stop authentication: DoStepsTillReady and the alarms treat
	 * an empty email as no credentials until RetrieveAuthenticationData reloads them.
	 */
	private void ResetCredentials() {
		m_currUserEmail = "";
	}
	

	//All the calls into the service must be queued in order not to be processed while processing a previous call.
	public void QueueEvent(CApiEvent apiEvent) 
	{
		try 
		{
			LogMsg("[QueueEvent] Queueing m_runner: "+m_runner);
			// The runner starts on first use and is started again after an interrupt has ended it.
			if(m_runner == null)
			{
				StarRunner();
			}
			m_apiEventQ.put(apiEvent);
		} catch (Exception e) 
		{
			LogError("[QueueEvent] Unexpected Exception, msg: "+e.getLocalizedMessage(), 3);
		}
	}


	/**
	 * Runner thread loop: takes queued UI events one by one and processes them, logging any
	 * exception and continuing so one bad event does not stop the queue. An interrupt ends the
	 * loop and clears m_runner, so QueueEvent starts a new thread.
	 */
	@Override
	public void run() 
	{
		try
		{
			CApiEvent apiEvent;
			int idx = 0;
			for(;;)
			{
				LogMsg("[run] taking item");
				apiEvent = m_apiEventQ.take();
				if(apiEvent == null){
					if(idx == 10){
						LogError("[run] apiEvent is null!!!! idx: "+idx+". Exiting!", 3);
						continue;
					}
					idx++;
					LogError("[run] apiEvent is null!!!! idx: "+idx, 3);
					continue;
				}
                idx = 0;
				try{
					ProcessUIEvent(apiEvent);
				}
				catch (Exception e) 
				{
					LogError("[run] Unhandled exception! msg: "+e.getLocalizedMessage()+", ev: "+apiEvent.GetStrEventType(), 3);
				}
			}
		} 
		catch (InterruptedException e) 
		{
			LogError("[run] InterruptedException Exception, msg: "+e.getLocalizedMessage(), 304);
			m_runner = null;
		} 
	}


	/**
	 * Starts a registration: it needs stored credentials, persists status 1, disconnects any live
	 * connection and sends the request through ArePriorityTasks. From NetworkDown it only records
	 * the status and returns false; a later Reconnect alarm, which checks for status 1 first,
	 * calls it again.
	 */
	public synchronized boolean DoRegister() 
	{
		LogDebug("[DoRegister]  state: " + m_currState.toString());
		boolean result = false;
		if(!RetrieveAuthenticationData())
		{
			LogDebug("[DoRegister] User credentials not ready or previous error detected!");
			return result;
		}

		m_database.SetStatus(1);
		m_dbState = DBStates.Registering;
		
		switch (m_currState) 
		{
		case NetworkDown:
			return result;
		case Disconnected:
			break;
		default:
			DoActionsToNotConnectedState(States.Disconnected, 0, false);
			break;
		}
		
		setState(States.Registering);
		ArePriorityTasks();
		
		return true;
	}


	/**
	 * Starts linking: it needs stored credentials, persists status 2 and restarts the connection
	 * from Disconnected via DoReconnect, so ArePriorityTasks sends the link request once the
	 * session is up. It returns true at once if already linking.
	 */
	public synchronized boolean DoLink() 
	{
		LogDebug("[DoLink]  state: " + m_currState.toString());
		boolean result = false;
		if(!RetrieveAuthenticationData())
		{
			LogDebug("[DoLink] User credentials not ready or previous error detected!");
			return result;
		}

		
		switch (m_currState) 
		{
		case NetworkDown:
		case Disconnected:
			break;
		case Linking:
			return true;
		default:
			DoActionsToNotConnectedState(States.Disconnected, 0, false);
			break;
		}
		

		m_database.SetStatus(2);
		m_dbState = DBStates.Linking;
		setState(States.Disconnected);
		m_alarmManager.CancelAlarms();
		DoReconnect();
		

		return true;

	}
	

	/**
	 * Disconnects. With resetCredentials it also stores status 7, clears the credentials,
	 * recreates the database tables and empties the contact, group and spot caches, so the next
	 * start has no account.
	 */
	public synchronized void DoDisconnect(boolean resetCredentials, boolean notify) 
	{
		if(resetCredentials)
		{
			ResetCredentials();
			m_database.SetStatus(7);
			m_database.GetDataBase().resetCredentials();
			resetDatabase();
			m_database.GetDataBase().clearContactsGroupsAndSpotsCaches();
			
		}
		DoActionsToNotConnectedState(States.Disconnected, 0, notify);
	}
	
	/**
	 * From Disconnected it replaces all alarms with a fresh Reconnect alarm, which later drives
	 * DoStepsTillReady. States already on the way to Ready are left alone, and NetworkDown returns
	 * false. Credentials are reloaded first if the email is empty.
	 */
	public synchronized boolean DoReconnect() 
	{
		LogDebug("[DoReconnect] state: " + m_currState.toString());
		boolean result = true;
		if(m_currUserEmail.length() == 0)
		{
			RetrieveAuthenticationData();
		}
		switch (m_currState) {
		case NetworkDown:
			LogDebug("[DoReconnect] network down, cannot reconnect");
			return false;
		case Disconnected:
			m_alarmManager.CancelAlarms();
			m_alarmManager.ResetAlarm(AlarmTypes.Reconnect);
			break;
		case Connecting:
		case Authenticating:
		case AuthPending:
		case Linking:
		case Waitting:
		case Ready:
			break;
		default:
			LogError("[DoReconnect] state not supported! state: " + m_currState.toString(), 3);
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Replaces the runner thread: interrupts the old one, waits up to 500 ms for it to end, then
	 * starts a new thread running this object's run. Queued events stay in the queue for the new
	 * thread.
	 */
	public void StarRunner()
	{
		final Thread runner = this.m_runner;
		if(runner != null)
		{
			LogDebug("[StarRunner] Stopping runner");
			try
            {
					runner.interrupt();
					runner.join(500);
            } catch (InterruptedException e) 
            {
            	LogWarning("[StarRunner] InterruptedException! msg: "+e.getLocalizedMessage());
            }
            if(runner.isAlive())
            {
                LogWarning("[StarRunner] ReadThread is still alive!" );
            }
            this.m_runner = null;
		}
		this.m_runner = new Thread(this);
		this.m_runner.start();
	}
	
	/**
	 * Starts the runner, cleans up after a run that ended without Stop, marks the run as started
	 * and acts on the stored registration status. Statuses 1 and 2 resume registration or linking;
	 * 4, 7 and 8 clear credentials and wait, with 8 also telling the UI the client is too old; 6
	 * schedules a reconnect. Without stored credentials it stops after marking the run started.
	 */
	public  synchronized void Start() 
	{
		StarRunner();
		
		if(WasServiceStarted())
		{
			LogWarning("[Start] Service did not clean gracefully");
			//Alarms must be cancelled here if service finished in a wrong way
			m_alarmManager.CancelAlarms();
			SetStarted(false);
			DoActionsToNotConnectedState(States.Disconnected, 0, false);
		}
		
		LogDebug("[Start] Setting start to true");
		SetStarted(true);
		
		LogDebug("[Start] Retrieving registration status and info");
		if(!RetrieveAuthenticationData())
		{
			LogDebug("[Start] User credentials not ready or previous error detected!");
			return;
		}
		LogDebug("[Start] User credentials ready! Check status...");
		final int status = m_database.GetStatus();
		LogDebug("[Start] status : " + status);
		switch (status) 
		{
		case 1: 
			this.m_dbState = DBStates.Registering;
			DoRegister();
			break;
		case 2:
			this.m_dbState = DBStates.Linking;
			DoLink();
			break;

		case 4:
			this.m_dbState = DBStates.Error;
			ResetCredentials();
			break;
			
		case 7:
			LogDebug("[Start] Credentials failed, waiting...");
			this.m_dbState = DBStates.CredentialsFailed;
			ResetCredentials();
			break;

		case 8:
			this.m_dbState = DBStates.ClientTooOld;
			m_notificator.sendNotification(NotificationType.ClientTooOld, null, -1);
			ResetCredentials();
			break;

		case 6:
			this.m_dbState = DBStates.OK;
			LogDebug("[Start] user email: "+m_currUserEmail+". Authenticating...");
			m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
			break;

		}
	}

	/**
	 * Disconnects silently and clears the started flag so the next Start sees a clean stop. It
	 * then schedules the Start alarm and interrupts the runner, waiting up to 100 ms for it to
	 * end.
	 */
	public  synchronized void Stop()
	{
		LogDebug("[Stop] Canceling alarms and disconnecting");
		DoActionsToNotConnectedState(States.Disconnected, 0, false);
		SetStarted(false);
		m_alarmManager.StartAlarm(AlarmTypes.Start);
		try
		{
			if(m_runner != null)
			{
				this.m_runner.interrupt();
			}
			this.m_runner.join(100);
			if(this.m_runner.isAlive())
			{
				LogWarning("[Disconnect] ApiEventQ Thread is still alive!");
			}
		} catch (Exception e)
		{
			LogMsg("[Disconnect] Exception while interrupting the runner thread: "+e.getLocalizedMessage());
		}
	}
	

	/**
	 * Moves to Online and records it in the database and the API client.
	 */
	private void SetToOnline() {
		setState(States.Online);
		boolean bRet = m_database.SetToOnline();
		// The newer screens and the push handler read the connection from the API client.
		com.renlenix.base.AppGraph.getInstance().getApiClient().setConnectionState(com.renlenix.api.core.ApiClient.STATE_CONNECTED);
		if(!bRet)
		{
			LogWarning("[SetToOnline] Could not set the status to online in the database");
		}
	}

	/**
	 * Records offline in the database and the API client, and notifies the UI only when bNotifyUi
	 * is set; DoActionsToNotConnectedState passes its own bNotify through.
	 */
	private void SetToOffline(boolean bNotifyUi) {
		
		m_database.SetToOffline();
		com.renlenix.base.AppGraph.getInstance().getApiClient().setConnectionState(0);

		boolean bRet = m_database.SetToOffline();
		if(!bRet)
		{
			LogWarning("[SetToOffline] Could not set the status to offline in the database");
		}
		if(bNotifyUi){
			m_notificator.sendNotification(NotificationType.Offline, null, -1);
		}
	}

	/**
	 * Reacts to network changes. Losing connectivity drops to NetworkDown. When it returns, a
	 * disconnected machine reconnects only if the user is active or a background timer runs, a
	 * registration is retried, and a live connection is restarted after a failover or on Wi-Fi.
	 */
	public synchronized void NewConnectivityEvent(boolean bConnectivity, boolean bIsFailOver, boolean bIsWifi) 
	{
		LogDebug("[NewConnectivityEvent] Connectivity changed: " + bConnectivity + ", currState: " + m_currState.toString() + ", bIsFailOver: " + bIsFailOver + ", bIsWifi: "+bIsWifi);
		if(!bConnectivity)
		{
			DoActionsToNotConnectedState(States.NetworkDown, 0, true);
			return;
		}
		switch (m_currState) 
		{
		case NetworkDown:
			// No break: NetworkDown becomes Disconnected and is handled the same way.
			setState(States.Disconnected);
		case Disconnected:
			if (HasTheUserActivity() || m_alarmManager.IsBackgroundAlarmSet()) 
			{
				LogPush("[NewConnectivityEvent] Calling reconnect!");
				LogMsg("[NewConnectivityEvent] Calling DoStepsTillReady");
				m_alarmManager.ResetAlarm(AlarmTypes.Reconnect);
			}
			else
			{
				LogPush("[NewConnectivityEvent] User has no activity!");
			}
			break;
		case Registering:
			DoRegister();
			break;
		default:
			if(bIsFailOver || bIsWifi)
			{
				DoActionsToNotConnectedState(States.Disconnected, 0, true);
			}
			break;
		}
	}

	/**
	 * Loads email, activation code, password hash, push token and the token's registration date
	 * from the credentials table, then recomputes keep-alive timing from the token. It returns
	 * false and changes nothing when no credentials row exists. A null stored token keeps the
	 * current one.
	 */
	private boolean RetrieveAuthenticationData() {
		
		final RenleNixDataBaseApi.Credentials regAccountTable = m_database.GetCredentials();
		if(regAccountTable == null)
		{
			LogDebug("[RetrieveAuthenticationData] reg account not ready");
			return false;
		}
		else
		{
			LogDebug("[RetrieveAuthenticationData] Registration data ready, userEmail: "+regAccountTable.email);
		}

		m_currUserEmail = regAccountTable.email;
		m_currActivationCode = regAccountTable.activationCode;
		m_currPasswordMd5 = regAccountTable.password;
		if(regAccountTable.deviceToken != null)
		{
			this.m_strDeviceToken = regAccountTable.deviceToken;
		}
		this.m_tokenRegitrationDate = regAccountTable.tokenRegistrationDate;
		SetKeepAliveTimes();
		RenleNixStateMachine.LogPush("[RetrieveAuthenticationData] token: "+this.m_strDeviceToken);
		return true;
	}

	private void Disconnect() 
	{
		LogMsg("[Disconnect]");
		int error = m_observer.Disconnect();
		if(!RenleNixErrorTypes.IsErrorOk(error))
		{
			LogError("[DoActionsToState]  Error while disconnecting", error);
		}
	}

	/*
	 * True when the previous run was not closed through Stop()
	 */
	private boolean WasServiceStarted() 
	{
		return m_shPreferences.getBoolean(PREF_STARTED, false);
	}

	/**
	 * commit writes synchronously, so the flag is stored before the caller continues.
	 */
	private void SetStarted(boolean value) 
	{
		final SharedPreferences.Editor e = m_shPreferences.edit();
		e.putBoolean(PREF_STARTED, value).commit();
	}
	
	@Override
	public void UpdateLastMsgDate(long date){
		SetLastNotificationDate(date);
	}
	
	/**
	 * Advances the persisted notification date only in Ready, only after the missed activity was
	 * processed, and only forward. Example: with 5000 stored, 4000 is ignored and 6000 is saved.
	 */
	private void SetLastNotificationDate(long date)
	{
		switch (m_currState) 
		{
		case Ready:
			if(m_bGetActivityProcessed && m_lastNotificationDate < date)
			{
				final SharedPreferences.Editor e = m_shPreferences.edit();
				e.putLong(PREF_LAST_NOTF_DATE, date).commit();
				m_lastNotificationDate = date;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Persisted date, or the newest stored message date when none was saved.
	 */
	private long GetLastNotificationDate() 
	{
		long lastNotificationDate = m_shPreferences.getLong(PREF_LAST_NOTF_DATE, 0) ;
		if(lastNotificationDate == 0)
		{
			lastNotificationDate = m_database.GetMostRecentMsgDate();
		}
		return lastNotificationDate;
	}

	/**
	 * Null unless the state is Online or Ready.
	 */
	public String GetSessionId() 
	{
		String retVal;
		switch (m_currState) {
		case Online:
		case Ready:
			retVal = m_currSessionIdStr;
			break;
		default:
			retVal = null;
			break;
		}
		return retVal;
	}

	/**
	 * Marks the user active. A running background timer is just stopped, leaving the connection as
	 * it is; otherwise a disconnected machine schedules a reconnect and the method returns true.
	 */
	public boolean UserJoinnedRenlenix() 
	{
		boolean joined = false;
		m_bIsOnActivity = true;
		LogPush("[UserJoinnedSpotbos] token: "+this.m_strDeviceToken+", " +
				"bckgrndAlarm: "+m_alarmManager.IsBackgroundAlarmSet()+
				"discDueToInact: "+m_bDisconnectedDueToInactivity+
				", curState: "+m_currState);
		if(m_alarmManager.IsBackgroundAlarmSet())
		{
			m_alarmManager.StopAlarm(AlarmTypes.BackgrounDisconnection);
		}else{
			switch(m_currState){
				case Disconnected:{
					m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
					joined = true;
					break;
				}
			}
		}
		return joined;
	}

	/**
	 * Marks the user inactive. When a push token exists, it also starts the background
	 * disconnection timer unless one already runs.
	 */
	public void UserLeftRenlenix() 
	{
		LogPush("[UserLeftRenlenix] token: "+this.m_strDeviceToken+", " +
				"bckgrndAlarm: "+m_alarmManager.IsBackgroundAlarmSet()+
				"discDueToInact: "+m_bDisconnectedDueToInactivity+
				", curState: "+m_currState);
		if(!m_alarmManager.IsBackgroundAlarmSet() && this.m_strDeviceToken.length() != 0)
		{
			m_alarmManager.StartAlarm(AlarmTypes.BackgrounDisconnection);
		}
		m_bIsOnActivity = false;
	}

	/**
	 * Records the open chat in the database wrapper, the notificator and here, storing null as
	 * empty. A user action also counts as the user joining.
	 */
	public void SetCurrentChatSBCode(String sbcode, boolean bFromUserAction) 
	{
		if(bFromUserAction)
		{
			LogPush("[SetCurrentChatSBCode] Stopping backgrounDisconnection alarm");
			UserJoinnedRenlenix();
		}

		m_database.UpdateCurrentChatSBCode(sbcode);
		m_notificator.UpdateCurrentChatSBCode(sbcode);
		synchronized (m_currentChatSBCode) 
		{
			if(sbcode != null){
				this.m_currentChatSBCode = sbcode;
			}else{
				this.m_currentChatSBCode = "";
			}
		}
	}

	/**
	 * Flags the observer as connected and stops the background timer at once; the
	 * ObserverConnected alarm does the rest.
	 */
	public void ObserverIsConnected() 
	{
		LogDebug("[ObserverIsConnected] currState: "+m_currState);
		m_bIsObserverConnected = true;
		m_alarmManager.StartAlarm(AlarmTypes.ObserverConnected);
		LogPush("[ObserverIsConnected] Stopping backgrounDisconnection alarm");
		m_alarmManager.StopAlarm(AlarmTypes.BackgrounDisconnection);
	}

	// 1: online, 2: ready, 3: offline
	public int IsOnline() 
	{
		// Asking for the state also repairs a missing reconnect. While disconnected, a reconnect
		// is scheduled if none is pending and either the background timer runs or the user is
		// active.
		int retVal = 1;
		LogDebug("[IsOnline] m_currState: "+m_currState.toString());
		switch(m_currState)
		{
			case NetworkDown:
			case Registering:
				retVal = 3;
				break;
			case Disconnected:
				if (m_alarmManager.IsBackgroundAlarmSet()) {
					if(!m_alarmManager.IsReconnectAlarmStarted()){
						LogErrorPush("[IsOnline] IsBackgroundAlarmSet(): "+m_alarmManager.IsBackgroundAlarmSet()+", IsReconnectAlarmStarted: "+m_alarmManager.IsReconnectAlarmStarted());
						m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
					}
				}
				else if(!m_alarmManager.IsReconnectAlarmStarted() && HasTheUserActivity()){
					m_alarmManager.StartAlarm(AlarmTypes.Reconnect);
				}
				break;
			case Connecting:
			case Authenticating:
			case AuthPending:
			case Online:
			case Linking:
			case Waitting:
				break;
			case Ready:
				retVal = 2;
				break;
			default:
				retVal = 3;
				break;
		}
		return retVal;
	}
	
	/**
	 * The observer leaving may make the user inactive, so the background timer is armed if needed
	 * and the open chat is cleared.
	 */
	public void ObserverIsGone() 
	{
		m_bIsObserverConnected = false;
		StartBackgroundAlarmIfNeeded(true);
		SetCurrentChatSBCode("", false);
	}
	
	private  void resetDatabase(){
		RenleNixDataBaseApi.recreateDBTables();
	}

	public String GetCurrentSessionId() {
		return m_currSessionIdStr;
	}
	
	private void LogMsg (String message)
	{
		Log.v(RenleNixStateMachine.class.getSimpleName(), message);
	}
	
	private void LogDebug (String message)
	{
		Log.d(RenleNixStateMachine.class.getSimpleName(), message);
	}
	
	private void LogWarning (String message)
	{
		Log.w(RenleNixStateMachine.class.getSimpleName(), message);
	}
	
	/**
	 * The error code is appended to the message.
	 */
	private void LogError (String message, int error)
	{
		Log.e(RenleNixStateMachine.class.getSimpleName(), new StringBuilder(String.valueOf(message)).append(", error: ").append(error).toString());
	}
	/**
	 * A new non-null token that differs from the current one is stored in the field and sent to
	 * the server with a fresh request id.
	 */
	public void OnNewToken(String deviceToken) 
	{
		RenleNixStateMachine.LogPush("[OnNewToken] token: "+deviceToken);
		if(deviceToken != null){
			if (!m_strDeviceToken.equals(deviceToken)){
				SetKeepAliveTimes();
				this.m_strDeviceToken = deviceToken;
				final CApiSetDeviceToken setDeviceEv = new CApiSetDeviceToken(deviceToken);
				SendEventToServer(setDeviceEv, true);
			}
		}
	}
	
}
