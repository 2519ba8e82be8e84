/*
 * Keeps one TCP session to the server: it connects on a background thread, sends outgoing events
 * through a socket task run on a one-thread pool, and reads incoming JSON on a reader thread that
 * runs this class's run(). Each parsed event is either handed straight to the state machine or,
 * when it must be stored in order, queued to a separate event-manager thread. The SBCodes in
 * m_sbcodesProcessingMessages are shared by these threads under a lock on that set; they route
 * group message data behind the batch still being stored for the same code. Connect() sets up
 * pools and the reader only after the socket connects, and Disconnect() sets m_finalized, which
 * makes IsConnected() false and QueueEvent refuse work.
 */
package com.renlenix.coms;

import android.content.Context;
import android.util.Log;

import com.renlenix.api.core.CApiCEventParser;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.core.CApiEventParserBase;
import com.renlenix.api.events.CApiCommsError;
import com.renlenix.api.events.CApiFailedEvent;
import com.renlenix.api.events.CApiGetMessagesSince_R;
import com.renlenix.api.events.CApiGetSessionKey;
import com.renlenix.api.events.CApiGroupMessageData;
import com.renlenix.api.events.CApiKeepAlive;
import com.renlenix.api.events.CApiListMyAgenda;
import com.renlenix.api.events.CApiStartSessionV1;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.common.RenleNixErrorTypes;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.Utils;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TcpManager implements Runnable, TCPSenderInterface
{

	/**
	 * Runs one connect attempt per thread; the connecting flag is set by Connect() before the
	 * thread starts, so a second Connect() call sees it at once.
	 */
	private class TcpConnectThread implements Runnable
	{
		/**
		 * Cleared by run() on every exit path, so a later Connect() can start a new attempt.
		 */
		private volatile boolean m_bConnecting;

		public TcpConnectThread()
		{
			m_bConnecting = false;
		}

		public boolean IsConnecting()
		{
			synchronized(this)
			{
				return m_bConnecting;
			}
		}

		public void SetConnectingState(boolean bNewState)
		{
			synchronized(this)
			{
				m_bConnecting = bNewState;
			}
		}

		/**
		 * On success it rebuilds the pools, starts the reader thread and reports
		 * ConnectResponse(0); on a failed connect it reports 602; an exception only logs and
		 * clears the connecting flag.
		 */
		public void run() {
			try
			{
                int ret = m_tcpTask.Connect();
                if(!RenleNixErrorTypes.IsErrorOk(ret))
                {
                    LogError("[TcpConnectThread] CannotConnect", 3);
                    m_currStateMachineState.ConnectResponse(602);
                    SetConnectingState(false);
                    return;
                }
				LogDebug("[TcpConnectThread] Connect finished");
				//Launch runner thread in charge of receiving data from server.
				synchronized(TcpManager.this)
				{
					// Disconnect() sets m_disconnectRequested under the same TcpManager lock, so
					// either the disconnect is seen here and the socket is closed, or it runs
					// after the reader thread has been created and can interrupt it.
					if(m_disconnectRequested)
					{
						LogWarning("[TcpConnectThread] Disconnect requested while connecting");
						m_tcpTask.Disconnect();
						SetConnectingState(false);
						return;
					}
					LogDebug("[TcpConnectThread] Connected");
					// Reopens the manager; until this, IsConnected() stays false even with a
					// connected socket.
					m_finalized = false;
					LogDebug("[TcpConnectThread] Restart");
					// Restart() must run before the reader starts so the socket task and send
					// pools exist when the first events arrive.
					Restart();
					LogDebug("[TcpConnectThread] new thread");
					m_runner = new Thread(TcpManager.this);
					LogDebug("[TcpConnectThread] starting thread");
					m_runner.start();
				}
				LogDebug("[TcpConnectThread] Send connect response");
				// Sent outside the lock so the state machine's response handling does not hold the
				// manager lock.
				m_currStateMachineState.ConnectResponse(0);
			}
			catch(Exception e)
			{
				LogError("[TcpConnectThread] CannotConnect, exception: " + e.getMessage() + ", locMsg: " + e.getLocalizedMessage(), 3);
			}
			SetConnectingState(false);
		}//end of run()

	}

	/**
	 * Stores ordered server responses one at a time on its own thread; the reader thread only
	 * enqueues, so reading is not held up by database work.
	 */
	private class EventManagerThread implements Runnable
	{
		private CApiEvent m_currApiEvent;
		private volatile LinkedBlockingQueue<CApiEvent> m_apiEventQ;
		private volatile boolean m_bProcessing;

		/**
		 * Reports busy while events are queued or one is being handled, e.g. an empty queue with
		 * m_bProcessing true still returns true.
		 */
		public boolean IsProcessing()
		{
			if(m_apiEventQ.size() == 0)
			{
				return m_bProcessing;
			}
			return true;
		}

		public EventManagerThread()
		{
			m_apiEventQ = new LinkedBlockingQueue<CApiEvent>();
			m_bProcessing = false;
		}

		public void run()
		{
			while(true)
			{
				try {
					m_bProcessing = false;
					// Blocks until the reader thread queues an event; the flag is false only while
					// waiting here.
					m_currApiEvent = m_apiEventQ.take();
					m_bProcessing = true;
					try {
						m_currStateMachineState.ProcessTaskEvent(m_currApiEvent, true);
					} catch (Exception e) {
                        e.printStackTrace();
                        LogError("[EventManagerThread] EXCEPTION DETECTED ************** msg: " + e.getLocalizedMessage(), 3);
						LogError("[EventManagerThread] event: " + m_currApiEvent.GetStrEventType() + ", rawData: " + m_currApiEvent.m_rawData, 3);
					}
					// After processing, a messages-since response frees its SBCode, so later group
					// message data for that code is processed directly instead of queued.
					switch(m_currApiEvent.GetEventType()) {
					//Messages since response: its SBCode is no longer being processed
					case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R: {
						CApiGetMessagesSince_R getMsgSinceEv = (CApiGetMessagesSince_R) m_currApiEvent;
						synchronized (m_sbcodesProcessingMessages) {
							m_sbcodesProcessingMessages.remove(getMsgSinceEv.GetSBCode());
						}
						break;
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogError("[EventManagerThread] ************************************* EXCEPTION DETECTED ************** msg: " + e.getLocalizedMessage(), 3);
					LogError("[EventManagerThread] event: " + m_currApiEvent.GetStrEventType() + ", rawData: " + m_currApiEvent.m_rawData, 3);
				}
				// Signals the state machine each time the queue drains, after every event if they
				// arrive one by one.
				if(m_apiEventQ.size() == 0) {
					m_bProcessing = false;
					m_currStateMachineState.DBPendingsFinished();
				}
			}
		}

		/**
		 * The queue is unbounded, so put() does not wait for space.
		 */
		public void QueueEvent(CApiEvent apiEvent)
		{
			try {
				m_apiEventQ.put(apiEvent);
			} catch (InterruptedException e) {
			}
		}
	}

    private JsonParser m_jsonParser;
    private CApiEventParserBase m_apiEventParser;
    /**
     * Starts a fresh event-manager thread if the old one has died, so queued events keep being
     * handled before the state is reported.
     */
    public boolean HasDBPendings() {
    	if(!m_eventManagerRunner.isAlive()) {
    		m_eventManagerRunner = new Thread(m_eventManager);
    		m_eventManagerRunner.start();
    	}
    	return m_eventManager.IsProcessing();
    }

    /**
     * Returns 0 without further work when already finalized with the socket closed; otherwise
     * shuts the pools, interrupts the reader (waiting up to 500 ms) and the connect thread (up to
     * 2000 ms), then returns the socket task's disconnect result.
     */
    public int Disconnect()
    {
        LogDebug("[Disconnect]");
        synchronized(this)
        {
            // Read by TcpConnectThread inside the same lock so a connect in progress will not
            // start the reader.
            m_disconnectRequested = true;
            if(m_finalized && !m_tcpTask.IsConnected())
            {
                return 0;
            }
            m_finalized = true;
        }

		// Shutting the pools first stops queued sends before the threads are stopped.
		CleanQueues();
		
        //Close thread in charge of receiving data from server.
        try
        {
			if(m_runner != null) {
				m_runner.interrupt();
			}
            m_runner.join(500);

            if(m_runner.isAlive())
            {
                LogWarning("[Disconnect] ReadThread is still alive!");
            }
        }
        catch(Exception e)
        {
            LogMsg("[Disconnect] Exception while interrupting the runner thread: " + e.getLocalizedMessage());
        }

        try {
        	if(m_connectThreadRunner != null) {
        		m_connectThreadRunner.interrupt();
        	}
        	m_connectThreadRunner.join(2000);
        	if(m_connectThreadRunner.isAlive()) {
        		LogWarning("[Disconnect] m_connectThreadRunner is still alive!");
        	}
		} catch (Exception e) {
            LogMsg("[Disconnect] Exception while interrupting the m_connectThreadRunner thread: " + e.getLocalizedMessage());
		}

        //close connection to server
        return m_tcpTask.Disconnect();
    }

    //(TCP only) Receiving events thread
    private volatile Thread m_runner;

    //Event manager for processing DB pendings
    private EventManagerThread m_eventManager;
    private volatile Thread m_eventManagerRunner;

    //thread in charge of connecting to server
    private TcpConnectThread m_connectThread;
    /**
     * Checked by Connect() so a new connect thread is not started while an old one is still alive.
     */
    private volatile Thread m_connectThreadRunner;

    //flag for checking whether the manager is disconnecting or has disconnected
    private volatile boolean m_finalized;

    //flag set by Disconnect so a connect attempt in progress does not start the reader
    private volatile boolean m_disconnectRequested = false;

    //Thread pool for sending commands
    private ThreadPoolExecutor m_singleThreadPool = null;
    /**
     * Has a core of one thread and a maximum of three; with an unbounded LinkedBlockingQueue a
     * ThreadPoolExecutor only grows past the core size when its queue refuses a task, so tasks run
     * one at a time.
     */
    private ThreadPoolExecutor m_tripleThreadPool = null;

    /**
     * Receives connect results, received-event notices, ACK handling and every processed event.
     */
    private StateMachineState m_currStateMachineState;

    private TcpSocketManager m_tcpTask;

    /**
     * Set by SendGetSessionKey and reused by SendStartSession, so the session key request must be
     * sent first.
     */
    private String m_currentEmail;

    private Context m_context;
    private CApiEvenDataBaseWrapper m_database;

    private CApiKeepAlive m_keepAliveEvent;
    /**
     * SBCodes whose messages-since response has been read but not yet stored; added by the reader
     * thread, removed by the event-manager thread, guarded by locking the set itself.
     */
    private TreeSet<String> m_sbcodesProcessingMessages;

    /**
     * Always empty; passed as the SBCode filter list in every start session request.
     */
    private ArrayList<String> m_emptyStringList = null;

    private String m_deviceIdentifier;
    private String m_deviceEmail;

    /**
     * The event-manager thread starts here and runs for the manager's lifetime; the pools and the
     * reader are only created once a connection succeeds.
     */
    public TcpManager( StateMachineState stateMachineState, Context context, CApiEvenDataBaseWrapper database )
    {
    	//defines the task observer
    	m_currStateMachineState = stateMachineState;
    	m_emptyStringList = new ArrayList<String>();
    	
    	//Init threads for processing events from DB
    	m_eventManager = new EventManagerThread();
    	m_eventManagerRunner = new Thread(m_eventManager);
		m_eventManagerRunner.start();
		
    	//Init thread for connecting to server
    	m_connectThread = new TcpConnectThread();
    	m_apiEventParser = new CApiCEventParser();

    	//Init TCP connector (Socket)
        m_tcpTask = new TcpSocketManager(m_currStateMachineState, m_apiEventParser, 1);

        //Init JSON parser
        m_jsonParser = new JsonParser();

        //Receiving thread for TCP connections
        m_runner = null;
        m_finalized = false;

        m_context = context;
        m_database = database;

        m_keepAliveEvent = new CApiKeepAlive();
        // The same instance is queued on every SendKeepAlive() call.
        m_keepAliveEvent.SetRequestId(-9);

        m_sbcodesProcessingMessages = new TreeSet<>();

        try
        {
            // Falls back to an empty identifier if the device id cannot be read, so construction
            // does not fail.
            m_deviceIdentifier = Utils.getDeviceId();
        }catch(Exception e)
        {
            LogError("TcpManager: failed to getDeviceId, msg: " + e.getLocalizedMessage() + ", msg2: " + e.getMessage(), 3);
            m_deviceIdentifier = "";
        }
        m_deviceEmail = Utils.getDeviceEmail();
    }//end of TcpManager()

    //Logging
    protected void LogMsg(String msg)
    {
        Log.v(TcpManager.class.getSimpleName(), msg);
    }
    protected void LogDebug(String msg)
    {
        Log.d(TcpManager.class.getSimpleName(), msg);
    }
    protected void logTimed(String msg)
    {
        Log.d("TcpManagerTimed", msg);
    }
    protected void D3Log(String msg)
    {
        Log.d("D3", msg);
    }
    protected void LogWarning(String msg)
    {
        Log.w(TcpManager.class.getSimpleName(), msg);
    }
    /**
     * Appends the code to the message, e.g. ("x", 3) logs "x, error: 3".
     */
    protected void LogError(String stringWithErrorMessage, int error)
    {
        String msg = stringWithErrorMessage + ", error: " + error;
        Log.e(TcpManager.class.getSimpleName(), msg);
    }

    //Restarts the threadpool and queues the socket connection task
    private void RestartSingleThreadPool()
    {
        // Emptying the socket task's queue before shutting the pool drops pending sends; the task
        // is then submitted again to the new pool.
        m_tcpTask.CleanQueue();
        m_singleThreadPool.shutdownNow();
        m_singleThreadPool = null;
        m_singleThreadPool = new ThreadPoolExecutor(1, 1, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        m_singleThreadPool.submit(m_tcpTask);
    }
    private void RestartTripleThreadPool()
    {
    	// A pool that has been shut down cannot accept tasks again, so a new one is built with the
    	// same sizes.
    	m_tripleThreadPool.shutdownNow();
    	m_tripleThreadPool = null;
    	m_tripleThreadPool = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    //Cleans the socket queue and shuts down the thread pools
    private void CleanQueues()
    {
    	//Clean tcp connect thread queue
    	try {
			// Each pool is only shut down here, not replaced; QueueEvent and
			// QueueTaskToTripleThreadPool rebuild them when they find them shut down.
			m_tcpTask.CleanQueue();

			//Clean thread pools (that send data to server)
				//SCP
				if(m_singleThreadPool != null) {
					m_singleThreadPool.shutdownNow();
				}
				//TCP
				if(m_tripleThreadPool != null)
				{
					m_tripleThreadPool.shutdownNow();
				}

		} catch(Exception e) {
			LogError("[CleanQueues] Unexpected exception, msg: " + e.getLocalizedMessage(), 304);
		}
    }

    //Restarts the thread pools and the socket task
    public void Restart()
    {
        //Clean previous information
    	CleanQueues();

        //Restart SCP threadPool
        m_singleThreadPool = new ThreadPoolExecutor(1, 1, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        //Restart Socket reading task
        m_singleThreadPool.submit(m_tcpTask);

        //Restart Triple Threadpool
        m_tripleThreadPool = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public long GetLastConnectionTime() { return m_tcpTask.GetLastConnectionTime(); }

    //checks if we are connected
    public boolean IsConnected()
    {
    	// m_finalized takes priority, so after Disconnect() this is false even while the socket is
    	// still open.
    	if(m_finalized)
        {
    		return false;
    	}
    	return m_tcpTask.IsConnected();
    }

    /**
     * Starts connecting to the server in a background thread
     *
     */
    public synchronized int Connect()
    {
        // Always returns 0; when already connected, connecting, or the old thread is alive, it
        // only logs and does nothing.
        if(IsConnected())
        {
            LogWarning("[Connect] Already connected!");
        } else if (m_connectThread.IsConnecting()) {
            LogWarning("[Connect] Already connecting...!");
        }
        else
        {
            LogMsg("[Connect] Not connecting");

            if(m_connectThreadRunner != null && m_connectThreadRunner.isAlive()) {
                LogWarning("[Connect] Connect thread is alive!");
            } else {
                //start connecting thread
                LogDebug("[Connect] Starting connection thread, threadId: " + Thread.currentThread().getId());
                // Cleared before the new attempt so a past Disconnect() does not cancel it.
                m_disconnectRequested = false;
                m_connectThread.SetConnectingState(true);
                m_connectThreadRunner = new Thread(m_connectThread);
                m_connectThreadRunner.start();
            }

        }
        return 0;
    }//end of Connect()

    //queues a keep alive event
    public int SendKeepAlive()
    {
        return QueueEvent(m_keepAliveEvent);
    }

    //set a new session key
    public void SetSessionKey(byte[] newSessionKey)
    {
        m_tcpTask.SetSessionKey(newSessionKey);
    }

    /**
     * Only GCM_AES_256 maps to a named capability; any other value from the socket task is sent as
     * "NO_ENCRYPTION".
     */
    String GetCryptoCapabilityString() {
    	int cc = m_tcpTask.GetCryptoCapability();
    	String strCc = "NO_ENCRYPTION";
    	if(cc == CryptoCapabilities.GCM_AES_256) {
    		strCc = "GCM_AES_256";
    	}
    	return strCc;
    }

    //sends a getSessionKey
    public int SendGetSessionKey(CApiGetSessionKey evGetSession, String email)
    {
    	m_currentEmail = email;
    	evGetSession.SetCryptoCaps(GetCryptoCapabilityString());
        evGetSession.SetUserEmail(m_currentEmail);
        return QueueEvent(evGetSession);
    }

    //sends the start session command
    public int SendStartSession(CApiStartSessionV1 evStartSession, String activationCode, boolean resetActivationCode, int sbVersion, long notificationTimestamp, String myCloudLastNotifsUpdateTimes)
    {
    	long time = System.currentTimeMillis();
    	// Uses the newer of the database's latest message date and the given timestamp, plus one.
    	String sinceDate = GetActivityDate(notificationTimestamp);
    	evStartSession.SetSinceDate(sinceDate);

    	String newsFeedLastRecvMsgDate = GetNewsfeedLastRecvMsgDate();
    	evStartSession.SetNfTimestamp(newsFeedLastRecvMsgDate);
    	logTimed("[SendStartSession] milis on last dates: " + (System.currentTimeMillis() - time));

    	// Uses the email stored by SendGetSessionKey, or null if that was never called.
    	evStartSession.SetUserEmail(m_currentEmail);
        evStartSession.SetActivationCode(activationCode);
        evStartSession.setResetActivationCode(resetActivationCode);
        evStartSession.SetSBVersion(sbVersion);

        LogDebug("[SendStartSession] sinceDate: " + sinceDate + ", newsFeedLastRecvMsgDate: " + newsFeedLastRecvMsgDate);
        
        time = System.currentTimeMillis();
        logTimed("[SendStartSession] milis on undelivered msgs: " + (System.currentTimeMillis() - time));
        //get conversations with undelivered msgs
        evStartSession.SetRequiredSessionStartNotifications(m_database.GetConversationsSBCodesWithUndeliveredMsgs());
        evStartSession.SetSBCodesToFilter(m_emptyStringList);
        // A null cloud update list is sent as the empty JSON object "{}".
        evStartSession.setMyCloudLastUpdatedTimeArray(myCloudLastNotifsUpdateTimes == null ? "{}" : myCloudLastNotifsUpdateTimes);
        evStartSession.setDeviceIdentifier(m_deviceIdentifier);
        evStartSession.setDeviceEmail(m_deviceEmail);
        return QueueEvent(evStartSession);
    }//end of SendStartSession()

    /**
     * Upper bound for stored dates; values at or above it are not sent as they are.
     */
    private static final Long MAXDATE = Long.valueOf("922337203685477580");
    //gets activity date
    private String GetActivityDate(long notificationTimestamp)
    {
    	// For example dbDate 1000 and notificationTimestamp 900 gives "1001"; if both are 0 or
    	// less, or the larger is at least MAXDATE, it returns an empty string.
    	long dbDate = m_database.GetMostRecentMsgDate();

    	LogDebug("GetLostActivity: 1 dbDate: " + dbDate + ", date: " + notificationTimestamp);

    	//Pick most up to date value
    	notificationTimestamp = (dbDate > notificationTimestamp) ? dbDate : notificationTimestamp;
    	LogDebug("GetLostActivity: date: " + notificationTimestamp);

    	return notificationTimestamp > 0 && notificationTimestamp < MAXDATE ? (notificationTimestamp + 1) + "" : ""; 
    }

    /**
     * A positive date below MAXDATE is sent plus one, e.g. 500 becomes "501"; a positive date at
     * or above MAXDATE or a negative one becomes "0".
     */
    public String GetNewsfeedLastRecvMsgDate()
    {
    	long newsFeedLastRecvMsgDate = m_database.nfGetLastRecvMsgDate();
    	String strNewsFeedLastRecvMsgDate = 	newsFeedLastRecvMsgDate > 0 ? 
					    							(newsFeedLastRecvMsgDate < MAXDATE ? (newsFeedLastRecvMsgDate + 1L) + "" : "0") 
					    											: 
													"0";
    	
    	// A stored date of exactly 0 is sent as MAXDATE instead of "0".
    	if(newsFeedLastRecvMsgDate == 0L) {
    		strNewsFeedLastRecvMsgDate = MAXDATE + "";
    	}
    	
    	return strNewsFeedLastRecvMsgDate;
    }
    
    //Generic implementation of TCPSenderInterface
    @Override
    public void SendTCPEvent(CApiEvent apiEvent) {
    	// Discards QueueEvent's result because the interface method returns nothing.
    	QueueEvent(apiEvent);
    }
    @Override
    public void SendTCPEvent(CApiEvent apiEvent, boolean dontQueueD3Task) {
    	QueueEvent(apiEvent, dontQueueD3Task);
    }

    /**
     * Returns a copy in the set's sorted order, so callers can iterate without holding the lock;
     * the result is null only if the copy throws.
     */
    public ArrayList<String> GetProcessingSBCodes() {
    	ArrayList<String> processingSBCodes = null;
    	try {
    		synchronized(m_sbcodesProcessingMessages)
        	{
        		processingSBCodes = new ArrayList<String>(m_sbcodesProcessingMessages.size());
        		for(String sbCode : m_sbcodesProcessingMessages)
        		{
        			processingSBCodes.add(sbCode);
        		}
        	}
		} catch (Exception e) {
			LogError("[GetProcessingSBCodes] Exception msg: " + e.getLocalizedMessage(), 304);
		}
    	return processingSBCodes;
    }

    //Queue an API Event to be sent to the server
    public synchronized int QueueEvent(CApiEvent apiEvent)
    {
    	return QueueEvent(apiEvent, false);
    }

    /**
     * Returns 604 when not connected, the socket task's queue result on success, 0 for a null
     * pointer or rejected execution, and 403 for any other exception.
     */
    public synchronized int QueueEvent(CApiEvent apiEvent, boolean dontQueueD3Task)
    {
    	if(!IsConnected())
        {
            LogMsg("[QueueEvent] Error: Not connected");
            return 604;
        }

        int ret = 0;
        try {
        	
        	//Special cases
        	switch (apiEvent.GetEventType()) {
	    	//List my agenda
	    	case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA: {
	    		CApiListMyAgenda apiListMyAgenda = (CApiListMyAgenda) apiEvent;
	    		LogDebug("[QueueEvent] API_EVENT_TYPE_LIST_MY_AGENDA, updatePhoneAgenda: " + apiListMyAgenda.GetUpdateWithPhoneAgenda());
	    		// An agenda list that must be updated with the phone agenda runs as an
	    		// UpdateAgendaTask on the triple pool instead of being sent directly.
	    		if(apiListMyAgenda.GetUpdateWithPhoneAgenda()) {
	    			Runnable updateAgendaTask = new UpdateAgendaTask(m_currStateMachineState, this, apiEvent.GetRequestId(), apiEvent.GetSessionId(), m_context, m_database);
	    			return QueueTaskToTripleThreadPool(updateAgendaTask);
	    		}
	    		break;
	    	}
    	}

        	//If the TCP SCP is off, restart it
			if(m_singleThreadPool.isTerminated() || m_singleThreadPool.isTerminating() || m_singleThreadPool.isShutdown())
			{
				// The single pool can be found shut down after CleanQueues; rebuilding it also
				// submits the socket task again.
				LogWarning("[QueueEvent] STP terminated: " + m_singleThreadPool.isTerminated() + ", shutdown: " + m_singleThreadPool.isShutdown() + ", terminating: " + m_singleThreadPool.isTerminating());
				LogDebug("[QueueEvent] Restarting single threadpool");
				RestartSingleThreadPool();
			}
        	
        	// Queuing only places the event in the socket task's queue; the task running on the
        	// single pool does the sending.
        	ret = m_tcpTask.QueueEvent(apiEvent);
			if(RenleNixErrorTypes.IsErrorOk(ret))
			{
				//Restart the socket manager task
				if(m_tcpTask.IsCanceled())
				{
					// A canceled socket task is no longer running, so it is submitted again to
					// drain the queue it just received.
					m_singleThreadPool.submit(m_tcpTask);
				}
				LogMsg("[QueueEvent] SCP Done!");
			}
			else
			{
				LogError("[QueueEvent] Error inserting in STP queue!", ret);
			}
		} 
        catch (IllegalStateException e) {
        	LogMsg("[QueueEvent] IllegalStateException: " + e.getLocalizedMessage());
        	return 403;
        }
        catch (ClassCastException e) {
        	LogMsg("[QueueEvent] ClassCastException: " + e.getLocalizedMessage());
        	return 403;
        }
        catch (NullPointerException e) {
        	LogMsg("[QueueEvent] NullPointerException: " + e.getLocalizedMessage());
        	return 0;
        }
        catch (IllegalArgumentException e) {
        	LogMsg("[QueueEvent] IllegalArgumentException: " + e.getLocalizedMessage());
        	return 403;
        }
        catch(RejectedExecutionException e) {
        	LogMsg("[QueueEvent] RejectedExecutionException: " + e.getLocalizedMessage());
        	return 0;
        }
        catch (Exception e) {
        	LogMsg("[QueueEvent] Exception: " + e.getLocalizedMessage() + ", LocalizedMessage:" + e.getLocalizedMessage() + ", toString:" + e.toString());
			return 403;
		}

        return ret;
    }

    private int QueueTaskToTripleThreadPool(Runnable task)
    {
        // Starts at 3 and becomes 0 once submit() returns a Future.
        int ret = 3;

        //If the TCP triple TP is off, restart it
        if(m_tripleThreadPool.isTerminated() || m_tripleThreadPool.isTerminating() || m_tripleThreadPool.isShutdown())
        {
        	LogDebug("[QueueEvent] Restarting triple threadpool");
            RestartTripleThreadPool();
        }
        //Queue task
        Future<FileArrayTask> fatTask = (Future<FileArrayTask>) m_tripleThreadPool.submit(task);
        if(fatTask == null)
        {
            LogError("[QueueEvent] Could not queue the task!", 3);
        } else {
			LogMsg("[QueueEvent] TCP Done!");
			ret = 0;
        }

        return ret;
    }

    //Reading thread for TCP indications
    @SuppressWarnings("deprecation")
    public void run()
    {
    	// Reads until interrupted, closed by the server or a read error; an unexpected stop that
    	// happens before Disconnect() ends in a comms error event to the state machine.
    	LogMsg("[run] Thread Running");
    	CApiEvent apiEvent = null;
        String errorMsg = null;
        boolean shouldLoop = true;        
        
        while( shouldLoop )
        {
        	try
	        {
				// Loops again only when a string cannot be parsed into an event; any parsed event
				// breaks out to dispatch.
				do
				{
					LogDebug("Going to wait on ReadTcpString");
	                String strIncominJson = m_tcpTask.ReadTcpString();
                    LogMsg("[run] Got a string from the socket, length: " + (strIncominJson == null ? "null" : strIncominJson.length()));
                    
					//test for thread being interrupted, in which case stop reading.
					if(Thread.currentThread().isInterrupted())
					{
						// Checked after the blocking read returns so an interrupt from
						// Disconnect() stops the loop before the string is used.
						shouldLoop = false;
						break;
					}

					// A null string means the server closed the connection; this ends the loop
					// with errorMsg still null.
					if(strIncominJson == null) {
						LogDebug("[run] Server closed connection");
						shouldLoop = false;
						break;
					}

                    boolean bPreNotifyOfRecvEvent = false;
					// For strings longer than 3000 characters the state machine is told of the
					// event with 1 before parsing; shorter ones report their EventType field after
					// the parser is loaded.
					if( strIncominJson.length() > 3000 )
					{
						bPreNotifyOfRecvEvent = true;    
					}

					if(bPreNotifyOfRecvEvent == true)
					{
						m_currStateMachineState.EventReceived(1);
					}

                    LogMsg("[run] trying to initialize parser");
                    m_jsonParser.InitializeResponse(strIncominJson);

					if (bPreNotifyOfRecvEvent == false)
					{
						m_currStateMachineState.EventReceived(m_jsonParser.ReadInt("EventType"));
					}

					LogMsg("[run] trying to parse");
					apiEvent = m_apiEventParser.ParseEvent(m_jsonParser);
					
					// An unparseable string is logged and skipped; the next read starts.
					if(apiEvent == null)
					{
					    LogWarning("[run] apiEvent is null! json: " + strIncominJson);
					    continue;
					}

					//Failed event
					if (apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT)
					{
					    // A failed event while authenticating makes the socket task move on in its
					    // server list.
					    switch (m_currStateMachineState.getState())
					    {
					    case Authenticating:
					    {
					    	CApiFailedEvent failEv = (CApiFailedEvent) apiEvent;
					    	LogError("[run] Failed to authenticate: " + failEv.GetDescription() + " (" + failEv.GetErrnun() + ")", 3);
					        m_tcpTask.rotateServerList();
					        break;
					    }
					    }
					}

					// ACKs are handled before dispatch, whatever path the event takes afterwards.
					m_currStateMachineState.ManageACKs(apiEvent);

					apiEvent.m_rawData = strIncominJson;
					
                    //Session key response
                    if (apiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT)
                    {
                        // The request id is taken again from the JSON for this event type.
                        apiEvent.SetRequestId(m_jsonParser.ReadInt("RequestId"));
                    }

					break;
				}
				while(true);
			} 
	        catch (RenleNixException e) {
                // A read or parse error stops the reader and keeps its reason for the comms error
                // event sent after the loop.
                shouldLoop = false;
                errorMsg = e.GetReason();
                LogMsg("[run] RenleNixException: " + e.GetReason() + ", error: " + e.GetRenleNixError());
            }
            catch(Exception e)
            {
                LogError("[run] Unexpected Exception: " + e.getLocalizedMessage(), 304);
                shouldLoop = false;
                errorMsg = e.getLocalizedMessage();
            }

            //Stop on interruption, closed connection or reading error
            if(!shouldLoop)
            {
                // Dispatch is skipped, so apiEvent is never used when no event was read.
                break;
            }
            
	        try {
                LogDebug("[run] Notifying observer of eventType: " + apiEvent.GetStrEventType() + ", m_taskObserver : " + m_currStateMachineState);

                switch (apiEvent.GetEventType()) {
                //Messages since response: mark its SBCode as being processed
                case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_SINCE_R: {
                    // Its SBCode is marked before queuing and falls through on purpose so the
                    // response is queued like the following types; the event-manager thread
                    // removes the code once stored.
                    CApiGetMessagesSince_R getMsgSinceEv = (CApiGetMessagesSince_R) apiEvent;
                    synchronized (m_sbcodesProcessingMessages) {
                        m_sbcodesProcessingMessages.add(getMsgSinceEv.GetSBCode());
                    }
                }
                //The following messages need to be inserted into the DB, so they should be put on the queue so they are stored in order.
                case CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R:
                case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PHONE_BOOK_R:
                case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R:
                case CApiEventTypes.API_EVENT_TYPE_GET_NEWS_FEED_R: {
                    m_eventManager.QueueEvent(apiEvent);
                    break;
                }
                //Group message data
                case CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_MESSAGE_DATA: {
                    // If a messages-since batch for this group is still being stored, the data is
                    // queued behind it to keep order; otherwise it is processed at once, outside
                    // the lock.
                    CApiGroupMessageData groupMsgData = (CApiGroupMessageData) apiEvent;
                    boolean isF = false;
                    synchronized (m_sbcodesProcessingMessages) {
                        if (m_sbcodesProcessingMessages.contains(groupMsgData.GetGroupSBCode())) {
                            m_eventManager.QueueEvent(apiEvent);
                            isF = false;
                        } else {
                            isF = true;
                        }
                    }
                    if (isF) {
                        //Process events and wait for response
                            m_currStateMachineState.ProcessTaskEvent(apiEvent, true);
                    }

                    break;
                }
                // Every other event is processed directly on the reader thread, so a slow handler
                // delays the next read.
                default: {
                    //Process events and wait for response
                    m_currStateMachineState.ProcessTaskEvent(apiEvent, true);
                }
                }
                
                // An interrupt raised during processing ends the loop after this event.
                if(Thread.currentThread().isInterrupted())
                    {
                    	shouldLoop = false;
                    }
                
			} catch(Exception e) {
				LogError("[run] Unexpected Exception: " + e.getLocalizedMessage() + ", Ignoring...", 304);
			}
        }//end of while
        
        // An interrupted or finalized reader exits silently, since a stop started by Disconnect()
        // is not a connection error.
        synchronized(TcpManager.class)
        {
        	if(Thread.currentThread().isInterrupted())
            {
        		LogDebug("[run] Thread interrupted. Exiting...");
            	return;
            }
        	else if(m_finalized)
        	{
        		LogDebug("[run] Thread finalized. Exiting...");
        	}
        	
            if(m_finalized)
            {
                return;
            }
        }

        // Shuts the send pools so nothing more is sent on the broken connection before the error
        // is reported.
        CleanQueues();

        //we are still connected and the connection was broken. Notify.
        LogDebug("[run] Notifiying server closed connection. Thread Exiting...");
        // Sent with false, unlike the dispatch calls above, and carries the read error's message
        // or null when the server closed the connection.
        m_currStateMachineState.ProcessTaskEvent(new CApiCommsError(804, errorMsg), false);
    }//end of run()
}
