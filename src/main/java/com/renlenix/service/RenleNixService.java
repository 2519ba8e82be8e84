package com.renlenix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.renlenix.api.ServiceEventObserver;
import com.renlenix.api.ServiceIpcApi;
import com.renlenix.api.core.CApiAidlEventParser;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetSessionKey;
import com.renlenix.api.events.CApiStartSessionV1;
import com.renlenix.api.events.CApiUploadPhoneBook;
import com.renlenix.api.events.StorageAccessDataSt;
import com.renlenix.asynctasks.SendEmailbookTask;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.coms.ConnectionManager;
import com.renlenix.coms.TCPSenderInterface;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.database.ContactData;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ContactsContractUtils;
import com.renlenix.utils.ServiceUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.TaskProgressData;

import java.util.ArrayList;
import java.util.List;

public class RenleNixService extends Service implements StateMachineObserver {

    public static final int MIN_INTERVAL_BETWEEN_SERVER_LIST_UPDATES_MSECS = 60 * 1000;
    public static final int SERVER_LIST_EXPIRE_MSECS = 6 * 60 * 60 * 1000;

    public static final String SERVER_ADDRESS = Properties.NOTIFICATION_SERVER_ADDRESS;

    public static String FORCED_SERVER_ADDRESS = Properties.FORCED_SERVER_ADDRESS;

    static {
        Log.i("sb-properties", "Forced server address: " + FORCED_SERVER_ADDRESS);
    }

    public static final short         SERVER_PORT        = 443;
    private static final String m_serviceName = RenleNixService.class.getSimpleName();
    private RenleNixStateMachine  m_stateMachine;
    private ConnectionManager     m_connectionMngr;
    private ConnectivityManager   m_connectivityMngr;
    public static int             REQ_ID_OFFSET_WITH_CLIENT = 0;
    private SharedPreferences m_shPreferences;
    private boolean m_checkePhonesWhenReady;
    long m_lastTimeofCall = 0;
    long m_lastTimeofUpdate = 0;
    long m_thresholdTimeMillis = 1000 * 60 * 20; // 20 minutes
    ContactsContentObserver m_contactsObserver = new ContactsContentObserver();
    CheckPhonebookChangesTask m_checkPhonebookChangesTask = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

    	LogMsg("[onStartCommand] Service started with 2 intent: " + intent);
        if (intent != null) {
            if (intent.getAction() == null) {
                if (intent.getData() != null){
                    LogWarning("[onStartCommand] Received intent with null action, intent: "+intent.getData().toString());
                } else {
                    LogWarning("[onStartCommand] Received intent with null action");
                }
            } else {
                String action = intent.getAction();

                if (m_stateMachine == null) {
                    if (    action.equals("renleNix.api.keepalive.KEEP_ALIVE")           ||
                            action.equals("renleNix.api.keepalive.RECONNECT")           ||
                            action.equals("renleNix.api.keepalive.FORCE_RECONNECT")          ||
                            action.equals("renleNix.api.keepalive.ACTION_START")               ||
                            action.equals("renleNix.api.keepalive.EVENT_RESPONSE_TIMEOUT")    ||
                            action.equals("renleNix.api.keepalive.ACTION_AUTH_TIMEOUT")             ||
                            action.equals("renleNix.api.keepalive.ACTION_CONNECT_TIMEOUT")          ||
                            action.equals("renleNix.api.keepalive.ACTION_REGISTER")            ||
                            action.equals("renleNix.api.keepalive.ACTION_UPDATE_LOCATION_INTERVAL") ||
                            action.equals("renleNix.api.keepalive.ACTION_BACKGROUND_DISCONNECTION") ||
                            action.equals("renleNix.api.keepalive.ACTION_DATABASE_CLEAN")           ||
                            action.equals("renleNix.api.keepalive.ACTION_OBSERVER_CONNECTED") ||
                            action.equals("renleNix.api.keepalive.ACTION_INEXACT_RECONNECT")
                            ) {
                        try {
                            initialize();
                            if (! action.equals("renleNix.api.keepalive.ACTION_START")) {
                                m_stateMachine.Start();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (action.equals("renleNix.api.keepalive.ACTION_START")) {
                        // There exists instance of state machine, because the service is already running.
                        return Service.START_STICKY;
                    }
                }

                if (action.equals("renleNix.api.keepalive.KEEP_ALIVE")) {
                    LogDebug("[onStartCommand] ACTION_KEEPALIVE arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.KeepAlive);
                } else if (action.equals("renleNix.api.keepalive.RECONNECT")) {
                    LogDebug("[onStartCommand] ACTION_RECONNECT arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.Reconnect);
                } else if (action.equals("renleNix.api.keepalive.FORCE_RECONNECT")) {
                    LogDebug("[onStartCommand] ACTION_FORCE_RECONNECT arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.ForceReconnect);
                } else if (action.equals("renleNix.api.keepalive.ACTION_START")) {
                    LogDebug("[onStartCommand] ACTION_START arrived");
                    if (m_stateMachine != null) {
                        m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.Start);
                    }
                } else if (action.equals("renleNix.api.keepalive.EVENT_RESPONSE_TIMEOUT")) {
                    LogDebug("[onStartCommand] ACTION_EVENT_RESPONSE_TIMEOUT arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.EventResponseTimeout);
                } else if (action.equals("renleNix.api.keepalive.ACTION_BACKGROUND_DISCONNECTION")) {
                    LogDebug("[onStartCommand] ACTION_BACKGROUND_DISCONNECTION arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.BackgrounDisconnection);
                } else if (action.equals("renleNix.api.keepalive.ACTION_UPDATE_LOCATION_INTERVAL")) {
                    LogDebug("[onStartCommand] ACTION_UPDATE_LOCATION_INTERVAL arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.UpdateLocationAlarm);
                } else if (action.equals("renleNix.api.keepalive.ACTION_CONNECT_TIMEOUT")) {
                    LogDebug("[onStartCommand] ACTION_CONNECT_TIMEOUT arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.ConnectionTimeOut);
                } else if (action.equals("renleNix.api.keepalive.ACTION_AUTH_TIMEOUT")) {
                    LogDebug("[onStartCommand] ACTION_AUTH_TIMEOUT arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.AuthenticationTimeOut);
                } else if (action.equals("renleNix.api.keepalive.ACTION_REGISTER")) {
                    LogDebug("[onStartCommand] ACTION_REGISTER arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.Register);
                } else if (action.equals("renleNix.api.keepalive.ACTION_OBSERVER_CONNECTED")) {
                    LogDebug("[onStartCommand] ACTION_OBSERVER_CONNECTED arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.ObserverConnected);
                } else if (action.equals("renleNix.api.keepalive.ACTION_SET_LOCATION_STATUS")) {
                    LogDebug("[onStartCommand] ACTION_SET_LOCATION_STATUS arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.SetLocationStatus);
                } else if (action.equals("renleNix.api.keepalive.ACTION_INEXACT_RECONNECT")) {
                    LogDebug("[onStartCommand] ACTION_INEXACT_RECONNECT arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.InexactReConnection);
                } else if (action.equals("renleNix.api.keepalive.ACTION_DATABASE_CLEAN")) {
                    LogDebug("[onStartCommand] ACTION_DATABASE_CLEAN arrived");
                    m_stateMachine.NewAlarmArrived(RenleNixAlarmManager.AlarmTypes.DatabaseClean);
                }
            }
        }

        return Service.START_STICKY;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        } catch (Exception e) {
            // Do nothing... the service will keep running.
        }
        
        initialize();

        getContentResolver().registerContentObserver (ContactsContract.Contacts.CONTENT_URI, false, m_contactsObserver );
    }

    private boolean StartCheckPhonebookChangesTask() {
        boolean freshStart = false;
        if (m_checkPhonebookChangesTask == null) {
            freshStart = true;
            m_checkPhonebookChangesTask = (CheckPhonebookChangesTask)
                    new CheckPhonebookChangesTask(
                            m_connectionMngr.GetTCPSender(),
                            m_stateMachine.GetCurrentSessionId(),
                            this,
                            m_stateMachine.GetDataBase()).execute();
        }
        return freshStart;
    }

    private void initialize() {
        m_shPreferences = getSharedPreferences(m_serviceName, Context.MODE_PRIVATE);
        m_stateMachine  = new RenleNixStateMachine(this, this, m_shPreferences);
        
        if (m_ConnectivityChanged != null) {
            try {
                this.unregisterReceiver(m_ConnectivityChanged);
            } catch (Exception e) {
                // Do nothing...
            }
        }

        m_connectivityMngr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        
        try {
            m_connectionMngr = new ConnectionManager(m_shPreferences, m_stateMachine, this, m_stateMachine.GetDataBase());
        } catch (RenleNixException e) {
            Toast.makeText(this, "Impossible to properly start the service", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        
        m_stateMachine.Start();

        registerReceiver(m_ConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        m_checkePhonesWhenReady = true;
    }

    private BroadcastReceiver m_ConnectivityChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            LogDebug("[onReceive] action: " + action);
            
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    if (m_stateMachine == null) {
                        initialize();
                    }
                                        
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
                    boolean isWifi = false;
                    
                    if (networkInfo != null) {
                        isWifi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
                    }
                    
                    boolean connectivity = ! intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    
                    if (networkInfo != null) {
                        Log.d("Network", "[onReceive] Type: " + networkInfo.getTypeName()
                                + ", connected: " + networkInfo.isConnected() + ", connectivity: " + connectivity
                                + ", failover: " + isFailOver + ", reason: " + reason);
                    } else {
                        Log.d("Network", "[onReceive] no extra network info");
                    }
                    
                    NetworkInfo activeNetworkInfo = m_connectivityMngr.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        Log.d("Network", "[onReceive] Active Network Info: Type: " + activeNetworkInfo.getTypeName()
                                + ", connected: " + activeNetworkInfo.isConnected());
                    } else {
                        Log.d("Network", "[onReceive] No Active Network");
                    }
                    
                    m_stateMachine.NewConnectivityEvent(connectivity, isFailOver, isWifi);
                } catch (Exception e) {
                    LogError("[onReceive] Exception msg: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage(), 3);
                }
                
            }
            
        }
    };
    
    private ServiceIpcApi.Stub m_apiEndpoint = new ServiceIpcApi.Stub() {

        @Override
        public int SendEvent(CApiAidlEventParser aidlApiEventParser) throws RemoteException {
            int reqID = -1;

            try {
                CApiEvent apiEvent = aidlApiEventParser.GetEvent();
                
                reqID = apiEvent.GetRequestId() + REQ_ID_OFFSET_WITH_CLIENT;
                apiEvent.SetRequestId(reqID);
                m_stateMachine.QueueEvent(apiEvent);
            } catch (Exception e) {
                LogError("[SendEvent] Unexpected Exception, msg: " + e.getLocalizedMessage(), 3);
                reqID = -1;
            }

            return reqID;
        }

        @Override
        public void SetObserver(ServiceEventObserver observer) throws RemoteException {
            synchronized (this) {
                LogDebug("[SetObserver] setting observer!");
                m_observer = observer;
                m_stateMachine.ObserverIsConnected();
            }
        }

        @Override
        public void RemoveObserver() throws RemoteException {
            synchronized (this) {
                LogDebug("[RemoveObserver] removing observer!");
                m_stateMachine.ObserverIsGone();
                m_observer = null;
            }
        }

        @Override
        public boolean DoLink() throws RemoteException {
            return m_stateMachine.DoLink();
        }

        @Override
        public boolean DoRegister() throws RemoteException {
            return m_stateMachine.DoRegister();
        }

        @Override
        public boolean DoReconnect() throws RemoteException {
            return m_stateMachine.DoReconnect();
        }

        @Override
        public void SetCurrentChatSBCode(String sbcode) throws RemoteException {
            m_stateMachine.SetCurrentChatSBCode(sbcode, true);
        }

        @Override
        public int IsOnline() throws RemoteException {
            return m_stateMachine.IsOnline();
        }

        @Override
        public void SetPrivateServerIp(String sessionServerIp, String sslPhpIp)
                throws RemoteException {

        }

        @Override
        public void SetPublicServerIp() throws RemoteException {
        }

        @Override
        public void DoDisconnect(boolean cleanCredentials, boolean notify) throws RemoteException {
            m_stateMachine.DoDisconnect(cleanCredentials, notify);
        }

        @Override
        public String GetSessionId() throws RemoteException {
            return m_stateMachine.GetSessionId();
        }

        @Override
        public void NotifyOfNewDeviceToken(String newToken) throws RemoteException {
            m_stateMachine.OnNewToken(newToken);
        }

        @Override
        public void UserJoinnedRenlenix() throws RemoteException {
            m_stateMachine.UserJoinnedRenlenix();
        }

        @Override
        public void UserLeftRenlenix() throws RemoteException {
            m_stateMachine.UserLeftRenlenix();
        }

        @Override
        public StorageAccessDataSt getStorageAccessData() throws RemoteException {
            return RenleNixStateMachine.getStorageAccessData();
        }
    };
    
    public class CheckPhonebookChangesTask extends AsyncTask<Void, Void, Void> {
        private TCPSenderInterface m_sender;
        private Context m_context;
        private CApiEvenDataBaseWrapper m_dataBase;
        private String m_sessionId;

        public CheckPhonebookChangesTask(TCPSenderInterface tcpSender, String sessionId, Context context, CApiEvenDataBaseWrapper dataBase) {
            m_sender = tcpSender;
            m_dataBase = dataBase;
            m_context = context;
            m_sessionId = sessionId;
        }

        @Override
        protected void onPostExecute(Void result) {
            LogDebug("[onPostExecute] onPostExecute");
            m_checkPhonebookChangesTask = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogDebug("[doInBackground] running");

            try {
                String strAgendaPhones = ContactsContractUtils.ReadPhoneNumbers2(m_context, m_dataBase.GetSelfCountryCode());
                String newDigest = ServiceUtils.GetMd5HexString(strAgendaPhones.getBytes());
                String oldDigest = m_dataBase.GetPhoneBookDigest();
                LogDebug("[doInBackground] Phone book digest: " + newDigest);
                LogDebug("[doInBackground] Phone book digest in DB: " + oldDigest);

                boolean needPhoneBookUpload = false;
                if (oldDigest == null) {
                    needPhoneBookUpload = true;
                } else if (newDigest.compareTo(oldDigest) != 0) {
                    needPhoneBookUpload = true;
                } else {
                    needPhoneBookUpload = false;
                }
                if (needPhoneBookUpload) {
                    LogDebug("[doInBackground] Uploading phone book...");
                    CApiUploadPhoneBook uploadPhoneBookEv = new CApiUploadPhoneBook();
                    uploadPhoneBookEv.SetSessionId(m_sessionId);
                    uploadPhoneBookEv.SetPhoneBook(strAgendaPhones);
                    m_sender.SendTCPEvent(uploadPhoneBookEv);
                    m_dataBase.SetPhoneBookDigest(newDigest);
                }
            }
            catch(Exception e) { LogError("[doInBackground] Exception msg: " + e.getLocalizedMessage(), 2); }

            return null;
        }

        protected void LogDebug(String text) {
            Log.d(CheckPhonebookChangesTask.class.getSimpleName(), text); }
    }

    private class ContactsContentObserver extends ContentObserver {

        public ContactsContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(m_stateMachine != null) {
                LogDebug("[ContactsContentObserver] onChange (" + selfChange + ")");
                m_lastTimeofCall = System.currentTimeMillis();
                if ((m_lastTimeofCall - m_lastTimeofUpdate) > m_thresholdTimeMillis) {
                    LogDebug("[ContactsContentObserver] onChange filtered");
                    if (m_stateMachine.getState() == RenleNixStateMachine.States.Ready) {
                        RenleNixService.this.StartCheckPhonebookChangesTask();
                        m_lastTimeofUpdate = System.currentTimeMillis();
                    } else {
                        m_checkePhonesWhenReady = true;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    
        LogDebug("[onDestroy] unregistering m_ConnectivityChanged");
        unregisterReceiver(m_ConnectivityChanged);
        
        LogDebug("[onDestroy] stopping  m_stateMachine");
        m_stateMachine.Stop();

        LogDebug("[onDestroy] unregistering contacts content observer");
        getContentResolver().unregisterContentObserver(m_contactsObserver);

        LogDebug("[onDestroy] Done!");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogMsg("[onBind] Service binding");
        return m_apiEndpoint;
    }

    
    // StateMachineObserver methods implementation
    @Override
    public ArrayList<String> GetProcessingSBCodes() {
        return m_connectionMngr.GetProcessingSBCodes();
    }

    @Override
    public boolean IsNetworkAvailable() {
        NetworkInfo networkInfo = m_connectivityMngr.getActiveNetworkInfo();

        return (networkInfo == null ? false : networkInfo.isConnected());
    }
    
    @Override
    public boolean IsAppConnected() {
        return (m_observer != null);
    }
    
    private ServiceEventObserver m_observer = null;
    private boolean m_uploadEmailBookOnInit  = true;

    @Override
    public boolean IsConnected() {
        return m_connectionMngr.IsConnected();
    }

    @Override
    public int Disconnect() {
        return m_connectionMngr.Disconnect();
    }

    @Override
    public int Connect() {
        return m_connectionMngr.Connect();
    }
    
    @Override
    public void Ready() {
        if (m_checkePhonesWhenReady) {
            m_checkePhonesWhenReady = false;
            StartCheckPhonebookChangesTask();
        }

        if (Properties.isEnterpriseBehaviour() && m_uploadEmailBookOnInit) {
            m_uploadEmailBookOnInit = false;
            uploadEmailBook();
        }
    }

    public void uploadEmailBook() {
        SendEmailbookTask uploadEvent = new SendEmailbookTask(m_connectionMngr.GetTCPSender(),m_stateMachine.GetDataBase(), null,"");
	    uploadEvent.execute();
    }

	@Override
    public void SetSessionKey(byte[] sessionKey) {
        m_connectionMngr.SetSessionKey(sessionKey);
    }
	    
    @Override
    public int SendGetSessionKey(CApiGetSessionKey getSessKeyEv, String serverIp) {
        return m_connectionMngr.SendGetSessionKey(getSessKeyEv, serverIp);
    }

    @Override
    public int SendStartSession(CApiStartSessionV1 ev, String strActivationCode, boolean resetActivationCode, int currMyRenlenixNotificationType, long lastNotificationDate, String myCloudLastUpdateTimesArray) {
        return m_connectionMngr.SendStartSession(ev, strActivationCode, resetActivationCode, currMyRenlenixNotificationType, lastNotificationDate, myCloudLastUpdateTimesArray);
    }

    @Override
    public int SendEventToServer(CApiEvent apiEvent) {
        LogDebug("[SendEventToServer]");
        return m_connectionMngr.SendEvent(apiEvent);
    }
    
    @Override
    public void SendResponseEventToObserver(CApiEvent apiEvent) {
        if (m_observer == null) {
            LogWarning("[SendEventToObserver] null observer while processing eventType: " + apiEvent.GetStrEventType());
        } else {
            try {
                m_observer.ProcessResponseEvent(new CApiAidlEventParser(apiEvent));
            } catch (RemoteException e) {
                LogError("[SendEventToObserver] Remote exception while trying to send eventType: " + apiEvent.GetStrEventType() + ", msg: " + e.getLocalizedMessage(), 304);
            } catch (Exception e) {
                LogError("[SendEventToObserver] Unknown exception while trying to send eventType: " + apiEvent.GetStrEventType() + ", msg: " + e.getLocalizedMessage(), 3);
            }
        }
    }

    @Override
    public void SendNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, List<String> SBCodes) {
        if (m_observer == null) {
            LogWarning("[SendEventNotificationForSBCode] null observer while processing notificationType: " + notificationType);
        } else {
            try {
                m_observer.ProcessNotification(notificationType.ordinal(), eventType, SBCodes);
            } catch (RemoteException e) {
                LogError("[SendEventNotificationForSBCode] Remote exception while trying to send notification: " + notificationType + ", msg: " + e.getLocalizedMessage(), 304);
            } catch (Exception e) {
                LogError("[SendEventNotificationForSBCode] Unknown exception while trying to send notification: " + notificationType + ", msg: " + e.getLocalizedMessage(), 3);
            }
        }
    }

    @Override
    public void SendErrorNotificationByReqId(int reqId, NotificationsDefinitions.NotificationType notificationType, int eventType) {
        if (m_observer == null) {
            LogWarning("[SendEventNotification] null observer while processing notificationType: " + notificationType);
        } else {
            try {
                m_observer.ProcessErrorNotificationByReqId(reqId, notificationType.ordinal(), eventType);
            } catch (RemoteException e) {
                LogError("[SendEventNotification] Remote exception while trying to send notification: " + notificationType + ", msg: " + e.getLocalizedMessage(), 304);
            } catch (Exception e) {
                LogError("[SendEventNotification] Unknown exception while trying to send notification: " + notificationType + ", msg: " + e.getLocalizedMessage(), 3);
            }
        }
    }
    
    @Override
    public void SendServiceNotification(CApiEvent apiEvent) {
        if (m_observer == null) {
            LogWarning("[SendServiceNotification] null observer while processing eventType: " + apiEvent.GetStrEventType());
        } else {
            try {
                m_observer.ProcessServiceNotification(new CApiAidlEventParser(apiEvent));
            } catch (RemoteException e) {
                LogError("[SendServiceNotification] Remote exception while trying to send eventType: " + apiEvent.GetStrEventType() + ", msg: " + e.getLocalizedMessage(), 304);
            } catch (Exception e) {
                LogError("[SendServiceNotification] Unknown exception while trying to send eventType: " + apiEvent.GetStrEventType() + ", msg: " + e.getLocalizedMessage(), 3);
            }
        }
    }

    @Override
    public void SendProgressToObserver(TaskProgressData taskProgressData) {
        if (m_observer == null) {
            LogWarning("[SendProgressToObserver] null observer while processing databaseKye: " + taskProgressData.dataBaseKey +  ", type: " + taskProgressData.type.toString());
        } else {
            try {
                m_observer.ProcessTaskReport(taskProgressData);
            } catch (RemoteException e) {
                LogError("[SendProgressToObserver] Remote exception while processing databaseKye: " + taskProgressData.dataBaseKey +  ", type: " + taskProgressData.type.toString(), 304);
            } catch (Exception e) {
                LogError("[SendProgressToObserver] Unknown exception while processing databaseKye: " + taskProgressData.dataBaseKey +  ", type: " + taskProgressData.type.toString(), 3);
            }
        }
    }

    @Override
    public void notifyUiOfCacheUpdateWithEvent(CApiEvent messageSent) {
        LogDebug("[notifyUiOfCacheUpdateWithEvent] apiEvent: " + messageSent);
        if (m_observer == null) {
            LogWarning("[notifyUiOfCacheUpdateWithEvent] null observer while processing event: " + messageSent.GetStrEventType());
        } else {
            try {
                CApiAidlEventParser aidlEvent = new CApiAidlEventParser(messageSent);
                LogDebug("[notifyUiOfCacheUpdateWithEvent] aidlEvent: " + aidlEvent);
                m_observer.ProcessCacheUpdateWithEvent(aidlEvent);
            } catch (RemoteException e) {
                LogError("[notifyUiOfCacheUpdateWithEvent] Remote exception while processing event: " + messageSent.GetStrEventType(), 304);
            } catch (Exception e) {
                LogError("[notifyUiOfCacheUpdateWithEvent] Unknown exception while processing event: " + messageSent.GetStrEventType(), 3);
            }
        }
    }

    @Override
    public void notifyUiOfCacheUpdateWithContactData(ContactData contactData) {
        if (m_observer == null) {
            LogWarning("[notifyUiOfCacheUpdateWithContactData] null observer while processing contact: " + contactData.getSBCode());
        } else {
            try {
                m_observer.ProcessCacheUpdateWithContact(contactData);
            } catch (RemoteException e) {
                LogError("[notifyUiOfCacheUpdateWithContactData] Remote exception while processing contact: " + contactData.getSBCode(), 304);
            } catch (Exception e) {
                LogError("[notifyUiOfCacheUpdateWithContactData] Unknown exception while processing contact: " + contactData.getSBCode(), 3);
            }
        }
    }

    @Override
    public void SetSessionIdStr(String currSessionIdStr) {
        m_connectionMngr.SetSessionId(currSessionIdStr);
    }

    @Override
    public int SendKeepAlive() {
        return m_connectionMngr.SendKeepAlive();
    }

    @Override
    public boolean HasDBPendings() {
        return m_connectionMngr.HasDBPendings();
    }
    
    protected void LogMsg(String msg) {
        Log.v(RenleNixService.class.getSimpleName(), msg);
    }

    protected void LogDebug(String msg) {
        Log.d(RenleNixService.class.getSimpleName(), msg);
    }

    protected void LogWarning(String msg) {
        Log.w(RenleNixService.class.getSimpleName(), msg);
    }

    protected void LogError(String msg, int error) {
        Log.e(RenleNixService.class.getSimpleName(), msg + ", error: " + error);
    } 
}
