/*
 * Forwards app requests to a bound Android service over an IPC interface and routes the service's
 * replies back. SendEvent can record an event in the database, then puts it on a blocking queue. A
 * worker thread started in the constructor takes events from the queue and sends them, and
 * reconnects (stop, start, bind) when the proxy is missing or dead. Replies reach the binder stub,
 * which looks up a per-request observer by the id the service returned, falling back to the single
 * current response observer. The synchronized wrappers call the service directly and return
 * defaults when not connected; InitializeBase must supply a context before any reconnect can work,
 * and Finalize stops the worker and unbinds.
 */
package com.renlenix.api.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.renlenix.api.ServiceEventObserver;
import com.renlenix.api.ServiceIpcApi;
import com.renlenix.api.events.CApiKeepAlive;
import com.renlenix.api.events.StorageAccessDataSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.app.api.CRenleNixApiObserver;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.common.RenleNixErrorTypes;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.database.ContactData;
import com.renlenix.database.GroupSpotData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.service.RenleNixService;
import com.renlenix.utils.TaskProgressData;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;

public class CRenleNixApiBase implements Runnable{

	/**
	 * App-level observer for notifications and for responses with no per-request observer; every
	 * read and write happens inside a block on m_respObserver.
	 */
	private volatile CRenleNixApiObserver m_currentResponseObserver = null;
	/**
	 * Used only as the monitor that guards m_currentResponseObserver, kept separate from the
	 * object's own monitor so notifications don't wait behind blocking IPC calls.
	 */
	private volatile Object m_respObserver = new Object();

	/**
	 * Holds the request id of the event most recently passed to SendEvent, taken before queuing,
	 * not the id the service later returns.
	 */
	private int m_lastRequestId;
	/**
	 * Connection state: null means not connected, and IsApiConnected tests only this. It is set in
	 * onServiceConnected and cleared on failed observer registration, service disconnect, forced
	 * reconnect and Finalize.
	 */
	private ServiceIpcApi m_commsServer = null;
	private Context m_context = null;
	/**
	 * Unbounded FIFO between SendEvent (producer, any thread) and run (the single consumer), so
	 * events reach the service in the order they were queued.
	 */
	private volatile LinkedBlockingQueue<CApiEvent> m_apiEventQ = new LinkedBlockingQueue<CApiEvent>();
	/**
	 * Created on the first InitializeBase and re-initialized with the new database API on later
	 * calls; SendEvent depends on it for database events.
	 */
	private CApiEvenDataBaseWrapper m_dataBase = null;
	/**
	 * Maps the request id returned by the service to the observer waiting for it. Entries are
	 * added in SendToService and removed by a response or error for that id, by CancelRequests, or
	 * in run when sending fails.
	 */
	private volatile TreeMap<Integer, CApiEventResponseObserver> m_requestNewObserverMap = 
			new TreeMap<Integer, CApiEventResponseObserver>();
	/**
	 * Created with the object and started by the constructor; it runs run() until interrupted.
	 */
	private volatile Thread m_runner = new Thread(this);
	private CacheUpdateObserver m_cacheUpdateObserver;
	/**
	 * With the 100 ms poll step in connectToService this gives 20 connection checks.
	 */
	private static final int WAIT_SERVICE_CONNECTION_TIMEOUT_MS = 2000;
	
	/**
	 * Returns the id stored by the last SendEvent call.
	 */
	public synchronized int GetLastRequestId() {
		return m_lastRequestId;
	}
	
	/**
	 * Returns null when not connected or when the call throws. The IPC call runs under the
	 * object's monitor, so the other wrappers and onServiceConnected wait for it.
	 */
	public synchronized String GetSessionId() {
		String sessionId = null;
		// try to send event 
		try{
			LogDebug("[GetSessionId] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				sessionId = m_commsServer.GetSessionId();
		}
		catch(DeadObjectException exeption){
			LogWarning("[GetSessionId] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[GetSessionId] RemoteException exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[GetSessionId] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
		return sessionId;
	}
	
	/**
	 * Fire-and-forget: does nothing when not connected, and any exception is logged and swallowed,
	 * so the caller cannot tell whether the token was delivered.
	 */
	public synchronized void NotifyOfNewDeviceToken(String token) {
		// try to send event 
		try{
			LogDebug("[NotifyOfNewDeviceToken] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				m_commsServer.NotifyOfNewDeviceToken(token);
		}
		catch(DeadObjectException exeption){
			LogWarning("[NotifyOfNewDeviceToken] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[NotifyOfNewDeviceToken] RemoteException exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[NotifyOfNewDeviceToken] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
	}
	
	/**
	 * Like the other wrappers, it skips the call when not connected and swallows failures; nothing
	 * is retried.
	 */
	public synchronized void UserLeftRenlenix() {
		// try to send event 
		try{
			LogDebug("[UserLeftRenlenix] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				m_commsServer.UserLeftRenlenix();
		}
		catch(DeadObjectException exeption){
			LogWarning("[UserLeftRenlenix] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[UserLeftRenlenix] RemoteException exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[UserLeftRenlenix] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
	}
	/**
	 * Same pattern as UserLeftRenlenix: only attempted when the proxy is set, and failures are
	 * only logged.
	 */
	public synchronized void UserJoinnedRenlenix() {
		// try to send event 
		try{
			LogDebug("[UserJoinnedRenlenix] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				m_commsServer.UserJoinnedRenlenix();
		}
		catch(DeadObjectException exeption){
			LogWarning("[UserJoinnedRenlenix] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[UserJoinnedRenlenix] RemoteException exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[UserJoinnedRenlenix] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
	}
	
	/**
	 * False covers three cases: not connected, the service returned false, or the call threw.
	 */
	public synchronized boolean DoLink() {
		// try to send event 
		boolean result = false;
		try{
			LogDebug("[DoLink] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				result = m_commsServer.DoLink();
		}
		catch(DeadObjectException exeption){
			LogWarning("[DoLink] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[DoLink] RemoteException exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[DoLink] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
		return result;
	}
	
	/**
	 * bDoIt true sends both hosts to the service; false switches it to the public server and
	 * ignores both arguments. True only means the call reached the service without throwing.
	 */
	public synchronized boolean SetPrivateServerIp(boolean bDoIt, String host, String phpSslHost) {
		// try to send event 
		boolean result = false;
		try{
			LogDebug("[DoRegister] m_commsServer: " + m_commsServer);
			if (IsApiConnected()){
				if (bDoIt)
					m_commsServer.SetPrivateServerIp(host, phpSslHost);
				else
					m_commsServer.SetPublicServerIp();
				
				result = true;
			}
		}
		catch(DeadObjectException exeption){
			LogWarning("[DoRegister] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[DoRegister] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[DoRegister] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
		return result;
	}
	
	
	/**
	 * Returns the service's result, or false when not connected or on any exception.
	 */
	public synchronized boolean DoRegister() {
		// try to send event 
		boolean result = false;
		try{
			LogDebug("[DoRegister] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				result = m_commsServer.DoRegister();
		}
		catch(DeadObjectException exeption){
			LogWarning("[DoRegister] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[DoRegister] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[DoRegister] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
		return result;
	}
	
	/**
	 * Returns the service's result, or false when not connected or on any exception.
	 */
	public synchronized boolean DoReconnect() {
		// try to send event 
		boolean result = false;
		try{
			LogDebug("[DoReconnect] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				result = m_commsServer.DoReconnect();
		}
		catch(DeadObjectException exeption){
			LogWarning("[DoReconnect] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[DoReconnect] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[DoReconnect] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
		return result;
	}
	/**
	 * True once the service call returns without throwing; false when not connected or on failure.
	 */
	public synchronized boolean DoDisconnect(boolean bLogout, boolean bGoingToReconnect) {
		// try to send event 
		boolean result = false;
		try{
			LogDebug("[DoDisconnect] m_commsServer: " + m_commsServer);
			if (IsApiConnected()){
				m_commsServer.DoDisconnect(bLogout, bGoingToReconnect);
				result = true;
			}
		}
		catch(DeadObjectException exeption){
			LogWarning("[DoDisconnect] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException exeption){
			LogError("[DoDisconnect] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}catch(Exception exeption){
			LogError("[DoDisconnect] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}
		
		return result;
	}
	
	/**
	 * Unlike the plain wrappers, this reconnects and retries. Each pass sends if connected;
	 * otherwise it forces a reconnect and loops on success. On failure it tells the current
	 * observer ErrorSettingChatSBCode. A dead proxy or a null proxy triggers a 1000 ms forced
	 * reconnect and a retry only if that reconnect succeeds; a RemoteException ends the loop.
	 */
	private void SendUpdateOfSBCodeToService(String sbCode){
		boolean bRetry;
		do{
			bRetry = false;
			try{
				LogDebug("[SendUpdateOfSBCodeToService] m_commsServer: " + m_commsServer);
				// The monitor covers only the check and the call; connectToService runs outside it
				// because onServiceConnected needs the same monitor to set the proxy while the
				// poll waits.
				synchronized (this) {
					if (IsApiConnected()){
						m_commsServer.SetCurrentChatSBCode(sbCode);
						return;
					}
				}
				// A forced reconnect stops and restarts the service even if a stale binding
				// exists, then polls up to 2000 ms.
				boolean bRet = connectToService(WAIT_SERVICE_CONNECTION_TIMEOUT_MS, true);
				if (bRet == false) {
					LogError("[SendUpdateOfSBCodeToService] Could not set the current chat sbcode! Couldn't restart connection with service!",
							 3);
					synchronized (m_respObserver) {
						if (m_currentResponseObserver != null) {
							m_currentResponseObserver.ProcessNotification(NotificationsDefinitions.NotificationType.ErrorSettingChatSBCode, 
									-1, null);	
						}
					}
					return;
				}
				// Reconnected: go round again so the send happens under the monitor.
				bRetry = true;
			}
			catch(DeadObjectException exeption){
				LogWarning("[SendUpdateOfSBCodeToService] DeadObjectException exception. Restarting the service!");
				bRetry = connectToService(1000, true);
			} catch(RemoteException e) {
				LogError("[SendUpdateOfSBCodeToService] Unexpected exception, msg: " + e.getLocalizedMessage(), 
						304);			
			} catch(NullPointerException exeption){
				LogWarning("[SendUpdateOfSBCodeToService] NullPointerException , msg: " + exeption.getLocalizedMessage());
				bRetry = connectToService(1000, true);
			}	
		}while(bRetry);
	}
	
	/**
	 * Runs on the caller's thread, so it can block for the reconnect wait when the service is not
	 * bound.
	 */
	public void SetCurrentChatSBCode(String sbCode){
		LogDebug("[SetCurrentChatSBCode] ");
		SendUpdateOfSBCodeToService(sbCode);
	}
	
	/**
	 * Not synchronized, unlike the other wrappers. Returns the service's status value, or the
	 * default 3 when not connected or when the call throws.
	 */
	public int IsOnlineWithCServer(){
		int onlineStatus = 3;
		try{
			LogDebug("[SendUpdateOfSBCodeToService] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				onlineStatus = m_commsServer.IsOnline();
		}
		catch(DeadObjectException exeption){
			LogWarning("[SendUpdateOfSBCodeToService] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException e) {
			LogError("[SendUpdateOfSBCodeToService] Unexpected RemoteException, msg: " + e.getLocalizedMessage(), 
					304);			
		}catch(Exception exeption){
			LogError("[SendUpdateOfSBCodeToService] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}

		
		return onlineStatus;
	}
	
	/**
	 * Returns null when not connected or when the call fails; callers must handle null.
	 */
	public synchronized StorageAccessDataSt getStorageAccessData(){
		StorageAccessDataSt storageData = null;
		try{
			LogDebug("[getStorageAccessData] m_commsServer: " + m_commsServer);
			if (IsApiConnected())
				storageData = m_commsServer.getStorageAccessData();
		}
		catch(DeadObjectException exeption){
			LogWarning("[getStorageAccessData] DeadObjectException exception. Restarting the service!");
			// Implement!
		} catch(RemoteException e) {
			LogError("[getStorageAccessData] Unexpected exception, msg: " + e.getLocalizedMessage(), 
					304);			
		}catch(Exception exeption){
			LogError("[getStorageAccessData] Unexpected exception, msg: " + exeption.getLocalizedMessage(), 
					304);
		}

		
		return storageData;
	}

	
	// This observer describes the interface between the API and the server.
	private final ServiceEventObserver.Stub m_serviceEventObserver = new ServiceEventObserver.Stub(){
		@Override
		public void ProcessTaskReport(TaskProgressData progressData) {
			synchronized (m_respObserver) {
				if (m_currentResponseObserver == null) {
					LogWarning("[ProcessNotification] m_currentResponseObserver is null! Cannot notify, TaskProgressData type: " + progressData.type);
				}
				else {									
					m_currentResponseObserver.ProcessTaskProgress(progressData);					
				}
			}
		}
		
		/**
		 * Deliver task result to observers based on the map of requestId->Observers.
		 * @param progressData - The task result
		 * @return - true if observer was found.
		 */
		private boolean DeliverTaskReportToNewObserver(TaskProgressData progressData) {
			// dataBaseKey must parse as an integer request id, or Integer.valueOf throws
			// NumberFormatException. get is used, not remove, so the entry stays for the final
			// response.
			int reqId = Integer.valueOf(progressData.dataBaseKey);
			CApiEventResponseObserver newObserver = null;

			synchronized (m_requestNewObserverMap) {
				newObserver = m_requestNewObserverMap.get(reqId);
				if (newObserver == null) {
					// no observer found! 
					LogWarning("[DeliverTaskReportToNewObserver] Observer not found with reqId: " + reqId + 
							   ", type: " + progressData.type.toString() + ", status: " + progressData.state.toString());
					return false;
				}
			}

			newObserver.ProcessEventTaskProgress(progressData);
			return true;
		}

		@Override
		public void ProcessResponseEvent(CApiAidlEventParser aidlEvent) throws RemoteException {
			CApiEvent apiEvent = aidlEvent.GetEvent();
			LogDebug("[ProcessObserverEvent] reqId: " + apiEvent.GetRequestId() +
					 ", eventType: " + apiEvent.GetStrEventType());
			
			CApiEventResponseObserver newObserver = null;

			// first try to deliver to a observer.
			synchronized (m_requestNewObserverMap) {
				// remove, not get: each request gets one response. A second response with the same
				// id, or one whose request was cancelled, takes the fallback path.
				newObserver = m_requestNewObserverMap.remove(apiEvent.GetRequestId());
				
				if (newObserver == null) {
					// no observer found! just report to error hanlder on this error 
					LogWarning("[ProcessResponseEvent] Observer not found with reqId: " + apiEvent.GetRequestId() +
							   ", event: " + apiEvent.GetStrEventType());
				}
			}
			
			// notify observer - without locking the mutex.
			if (newObserver != null)
				newObserver.ProcessResponseEvent(apiEvent);
			else {
				synchronized (m_respObserver) {
					if (m_currentResponseObserver != null) {
						m_currentResponseObserver.ProcessServiceNotification(apiEvent);
					}
				}				
			}
		}

		

		@Override
		public void ProcessServiceNotification(CApiAidlEventParser aidlEvent)  throws RemoteException {
			CApiEvent apiEvent = aidlEvent.GetEvent();
			synchronized (m_respObserver) {
				if (m_currentResponseObserver == null) {
					LogWarning("[ProcessNotification] m_currentResponseObserver is null! Cannot notify, notificationType: " + 
								apiEvent.GetStrEventType());
				}
				else {									
					m_currentResponseObserver.ProcessServiceNotification(apiEvent);					
				}
			}
		}

		@Override
		public void ProcessErrorNotificationByReqId(int reqId, int notificationType, int errorCode){
			if (reqId != -1) {
				CApiEventResponseObserver newObserver = null;
				synchronized (m_requestNewObserverMap) {
					newObserver = m_requestNewObserverMap.remove(reqId);
					
					if (newObserver == null) {
						// no observer found!
						LogWarning("[ProcessErrorNotificationByReqId] Observer not found with reqId: " + reqId +
								   ", eventType: " + errorCode + ", notificationType: " + notificationType);
						return;			
					}
				}
				// notify observer - without locking the mutex.
				newObserver.ProcessErrorNotification(NotificationsDefinitions.NotificationType.values()[notificationType], errorCode);				
			}
		}
		
		
		@Override
		public void ProcessNotification(int notificationType, int refNumber, List<String> strings)  throws RemoteException {
			synchronized (m_respObserver) {
				if (m_currentResponseObserver == null) {
					LogWarning("[ProcessNotification] m_currentResponseObserver is null! Cannot notify, notificationType: " + 
								NotificationsDefinitions.NotificationType.values()[notificationType].toString());
				}
				else {									
					m_currentResponseObserver.ProcessNotification(NotificationsDefinitions.NotificationType.values()[notificationType], refNumber, strings);					
				}
			}
		}

		@Override
		public void ProcessCacheUpdateWithEvent(CApiAidlEventParser aidlEvent)
				throws RemoteException {
			if (m_cacheUpdateObserver != null) {
				m_cacheUpdateObserver.ProcessCacheUpdateWithEvent(aidlEvent);
			}
		}

		@Override
		public void ProcessCacheUpdateWithContact(ContactData contact)
				throws RemoteException {
			if (m_cacheUpdateObserver != null) {
				m_cacheUpdateObserver.ProcessCacheUpdateWithContact(contact);
			}			
		}

		@Override
		public void ProcessCacheUpdateWithGroupSpot(GroupSpotData gs)
				throws RemoteException {
			if (m_cacheUpdateObserver != null) {
				m_cacheUpdateObserver.ProcessCacheUpdateWithGroupSpot(gs);
			}			
		}			
	};	
	
	private final ServiceConnection m_serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogWarning("[onServiceConnected] Service connection established");
			synchronized (CRenleNixApiBase.this) {
				m_commsServer = ServiceIpcApi.Stub.asInterface(service);
				LogDebug("[onServiceConnected] m_commsServer: " + m_commsServer);				
				// Register to the server.
				try {
					m_commsServer.SetObserver(m_serviceEventObserver);
				} catch (RemoteException e) {
					LogError("Failed to add Observer" + e.getLocalizedMessage(), 1000);
					m_commsServer = null;
					return;
				}
			}
			// The object's monitor is released first, so the observer is told of the connection
			// without holding it.
			synchronized (m_respObserver) {
				if (m_currentResponseObserver != null) {
					m_currentResponseObserver.ProcessNotification(NotificationsDefinitions.NotificationType.ApiConnectedWithService, -1, null);
				}
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			LogWarning("[onServiceDisconnected] Service connection closed");
			
			synchronized (CRenleNixApiBase.this) {
				m_commsServer = null;
			}
			
			//this will bring us back!
			SendEvent(new CApiKeepAlive());
		}
	};

	
	@Override
	public void run() {
		int idx=0;
		try {
			while (true){
				LogMsg("[run] taking item");
				CApiEvent apiEvent =  m_apiEventQ.take(); 
				if (apiEvent == null) {
					if (idx == 10) {
						LogError("[run] apiEvent is null!!!! idx: " + idx + ". Exiting!", 3);
						return;
					}
					idx ++;
					LogError("[run] apiEvent is null!!!! idx: " + idx, 3);
					continue;
				}
				idx = 0;
				
				// A false result means the reconnect failed. The event is dropped, not requeued,
				// and any observer entry under its request id is removed.
				if (SendToService(apiEvent) == false)
					m_requestNewObserverMap.remove(apiEvent.GetRequestId());
			}
		} catch (InterruptedException e) {
			LogError("[run] InterruptedException Exception, msg: " + e.getLocalizedMessage(), 
					  304);
		} 
	}

	/**
	 * After removal a later response for this id goes to the current response observer, and an
	 * error notification for it is only logged.
	 */
	public void CancelRequests(int reqId) {
		synchronized (m_requestNewObserverMap) {
			LogDebug("[CancelRequests] Cancel request with reqId: " + reqId);
			m_requestNewObserverMap.remove(reqId);
		}
		
	}
	
	
	/**
	 * Returns false only when the first reconnect fails. In every other path it returns true,
	 * including a send that ended in a RemoteException, which is only logged along with the -1
	 * request id.
	 */
	private boolean SendToService(CApiEvent apiEvent) throws InterruptedException{
		boolean result = true;
		boolean bRetry;
		int requestId = -1;
		
		do{
			bRetry = false;
			// try to send event 
			try{

				LogDebug("[SendToService] Sending event " + apiEvent.GetStrEventType() + " to service. DataBasID: " 
							+ apiEvent.GetDataBaseId() + ", m_commsServer: " + m_commsServer);
				if (IsApiConnected() == false){
					boolean bRet = connectToService(WAIT_SERVICE_CONNECTION_TIMEOUT_MS, true);
					if (bRet == false) {
						LogError("[SendToService] Could not restar connection with service",
								 3);
						return false;
					}
				}
				// The map stays locked from the send to the put, so a fast response waits for its observer.
				synchronized (m_requestNewObserverMap) {
					// The map key is the id the service returns here, not the event's own request
					// id, because replies carry the service's id.
					requestId = m_commsServer.SendEvent(new CApiAidlEventParser(apiEvent));
					CApiEventResponseObserver newObserver = apiEvent.GetNewObserver();
					if (newObserver != null) {
						try {
							LogDebug("[SendToService] Adding requestId: " + requestId + ", evenType: " + apiEvent.GetStrEventType() + ", to observer: " + newObserver);
							m_requestNewObserverMap.put(requestId, newObserver);
						} catch (Exception e) {
							LogError("[SendToService] Unexpected Exception, msg: " + e.getMessage(), 
									  3);										
						}
					}
				}
		        
			}
			catch(DeadObjectException exeption){
				LogWarning("[SendToService] DeadObjectException exception. Restarting the service!");
				// A dead proxy forces a 1000 ms reconnect (10 polls); the whole send repeats only
				// if the reconnect succeeded.
				bRetry = connectToService(1000, true);
			} catch(RemoteException e) {
				LogError("[SendToService] Unexpected exception, msg: " + e.getLocalizedMessage(), 
						  3);			
			} catch(NullPointerException exeption){
				LogWarning("[SendToService] NullPointerException , msg: " + exeption.getLocalizedMessage());
				// A proxy cleared by a disconnect between the check and the call ends up here and
				// is handled like a dead proxy.
				bRetry = connectToService(1000, true);
			}
		}while(bRetry);
		
		if (requestId == -1) {
        	LogError("[SendToService] Error sending event to service!", 3);
		}
		
		return result;
	}


	/**
	 * Forced, or with no proxy: under the monitor it clears the proxy, stops and starts the
	 * service, and binds. It then polls IsApiConnected outside the monitor every 100 ms. Not
	 * forced with a live proxy: it returns true at once without touching the service. It returns
	 * false with no context, on interrupt or on timeout.
	 */
	public boolean connectToService(int waitTime, boolean bForce) {
		final int TIMEOUT_TIME_STEP_MS = 100;
		boolean result = true;
		
		LogWarning("[connectToService] waitTime: " + waitTime + ", bForce: " + bForce + ", m_commsServer: " + m_commsServer );
		
		if (bForce || m_commsServer == null){
			synchronized (this) {
				if (bForce)
					m_commsServer = null;
				
				if (m_context == null) {
					LogError("[DoWaitForConnectionRestart] no context", 3);
					return false;
				}

				boolean serviceStopped;
				serviceStopped = m_context.stopService(new Intent(m_context, RenleNixService.class));			    
			    if (serviceStopped) {
			    	LogWarning("[connectToService] stopped service");
			    }
			    else {
			    	LogWarning("[connectToService] service not running");
			    }

			    ComponentName reason = m_context.startService(new Intent(m_context, RenleNixService.class));
		        LogWarning("[connectToService] initializing: m_serviceConnection: " + m_serviceConnection + ", name: " + reason);

				// Flags 0 omit auto-create, so the binding depends on the service created by
				// startService just above.
				boolean serviceStarted = m_context.bindService(new Intent(m_context, RenleNixService.class), 
					m_serviceConnection, 
					0);
				if (serviceStarted) {
					LogWarning("[connectToService] binded ok");
				}
				else {
					LogWarning("[connectToService] failed to bind");
				}
			}
			
			// Integer division: 2000 ms gives 20 polls, 150 ms gives 1, and any wait under 100 ms
			// gives none, so the method returns false without checking.
			int timeStep = waitTime/TIMEOUT_TIME_STEP_MS;
			for (int i = 0; i < timeStep; i++){
				if (IsApiConnected())
					return result;
				
				try {
					Thread.sleep(TIMEOUT_TIME_STEP_MS);
				} catch (InterruptedException e) {
					LogWarning("[connectToService] sleep interrupted");
					return false;
				}
			}

			LogError("[connectToService] Time out while waiting to restart connection with service ", 
					 3);
			return false;			
		}
		else {
			LogWarning("[connectToService] already started");							
		}

		return result;
	}

	
	/**
	 * Stores the context and sets up the database wrapper, then decides whether the existing
	 * binding is usable. Returns true if the probe succeeds, otherwise the result of a forced
	 * reconnect.
	 */
	protected boolean InitializeBase(Context context, RenleNixDataBaseApi dataBaseApi) {
		boolean result = true;
		boolean bRestart = false;
		m_context = context;
		
		if (m_dataBase == null) {
			m_dataBase = new CApiEvenDataBaseWrapper(dataBaseApi);
		} else {
			m_dataBase.Initialize(dataBaseApi);
		}

		LogWarning("[InitializeBase] Initializing: Current Context: " + m_context + ", old context: " + null);
		LogWarning("[InitializeBase] commsServer: " + m_commsServer + ", m_serviceEventObserver: " + m_serviceEventObserver);
		if (IsApiConnected()== false){
			bRestart = true;
			LogWarning("[InitializeBase] Needs restart (api is not connected)");
		}
		else {
			try {
				synchronized (CRenleNixApiBase.this) {
					// Probes the proxy with a real call; a throw such as a dead binder marks the
					// connection for restart even though the proxy is non-null.
					m_commsServer.IsOnline();
				}
				
			} catch (Exception e) {
				bRestart = true;
				LogWarning("[InitializeBase] Needs restart (" + e.getMessage() + ")");
			}
		}
		
		if (bRestart){
			result = connectToService(WAIT_SERVICE_CONNECTION_TIMEOUT_MS, true);
		}

		return result;
	}

	/**
	 * The observer travels with the event; it enters the request map only when the worker has sent
	 * the event and knows the service's id.
	 */
	protected long SendEvent(CApiEvent apiEvent, CApiEventResponseObserver observer){
		apiEvent.SetNewObserver(observer);
		return SendEvent(apiEvent);
	}

	/**
	 * Database events are stored first, and a storage failure returns -1 without queueing.
	 * Otherwise the event is queued and the database id (database events) or request id (others)
	 * is returned. Any unexpected exception returns -3.
	 */
	protected long SendEvent(CApiEvent apiEvent){
		int errorType = 304;

		try {
			Flurry.logFlurryByEvent(apiEvent);
			// Recorded before queuing, so GetLastRequestId can report this event before the worker
			// has sent it.
			m_lastRequestId = apiEvent.GetRequestId();
			// store in database
			if (apiEvent.IsDataBaseEvent()) {
				try{
					errorType = m_dataBase.UpdateDataBaseWithEvent(apiEvent);

				} catch(Exception exception){
					LogError("[SendEvent] Error inserting in dataBase!, msg: " + exception.getLocalizedMessage(), 
							  errorType);
					return -1;
				}
				
				if (RenleNixErrorTypes.IsErrorOk(errorType) == false) {
					LogError("[SendEvent] Error inserting in dataBase!", errorType);				
					return -1;
				}
			}
			else {
				LogDebug("[SendEvent] No need to update database with event: " + apiEvent.GetStrEventType());
			}
				

			try {	
				LogMsg("[SendEvent] Queueing, databaseId: " + apiEvent.GetDataBaseId());
				// put on an unbounded queue does not block; if it throws, the failure is only
				// logged and the id below is still returned.
				m_apiEventQ.put(apiEvent);
			} catch (Exception e) {
				LogError("[SendEvent] Unexpected Exception, msg: " + e.getLocalizedMessage(), 
						  3);										
			}
			return apiEvent.IsDataBaseEvent() ? apiEvent.GetDataBaseId() : apiEvent.GetRequestId(); 
		}
		catch (Exception e) {
			LogError("[SendEvent] Got an unexpected Exception: " + e.getLocalizedMessage(), 304);
			return -3;		
		}
	}

	/**
	 * Only one response observer exists at a time; setting a new one replaces the previous one for
	 * all later notifications.
	 */
	public void SetCurrentResponseHandler(CRenleNixApiObserver observer) {
		synchronized (m_respObserver) {
			m_currentResponseObserver = observer;
		}
	}

	/**
	 * Clears the same observer SetCurrentResponseHandler sets; afterwards unmatched responses and
	 * notifications are only logged.
	 */
	public void ClearCurrentErrorHandler() {
		synchronized (m_respObserver) {
			m_currentResponseObserver = null;
		}
	}
	
	public void setCacheUpdateObserver(CacheUpdateObserver observer) {
		m_cacheUpdateObserver = observer;
	}

	/**
	 * The worker starts before InitializeBase. An event queued before a context exists fails its
	 * reconnect (connectToService returns false with no context) and is dropped.
	 */
	protected CRenleNixApiBase() {
		m_runner.start();
	}

	/**
	 * Interrupts the worker and waits up to 2 s for it, then unregisters the stub, clears the
	 * proxy and unbinds. m_runner is never restarted, so events sent afterwards stay in the queue.
	 * With no context the unbind throws and is only logged.
	 */
	public void Finalize() {

		try {
			if (m_runner != null) {
				m_runner.interrupt();
			}
			m_runner.join(2000);
			if (m_runner.isAlive()) {
				LogWarning("[Disconnect] ReadThread is still alive!");
			}
		}
		catch (Exception e)	{
			LogMsg("[Disconnect] Exception while interrupting the runner thread: " + e.getLocalizedMessage());
		}
		 
		try {
			synchronized (this) {
				LogDebug("[Finalize] ");
				if (m_commsServer != null) {
					m_commsServer.RemoveObserver();
					m_commsServer = null;
				}
				
				m_context.unbindService(m_serviceConnection);
				
			}

			
		} catch (Exception e) {
			LogError("[Finalize] Exception while unbinding from the service! : " + e.getLocalizedMessage(), 
					 1001);
		}
	}

	/**
	 * Tests only whether the proxy is set, not whether the remote process is alive; InitializeBase
	 * probes liveness separately.
	 */
	public synchronized boolean IsApiConnected() {
		return (m_commsServer != null);
	}

	protected void LogMsg(String str)
	{
		Log.v("CRenleNixApi", str);
	}

	/**
	 * All helpers log under the tag "CRenleNixApi"; this one appends the numeric code to the
	 * message.
	 */
	protected void LogError(String str, int error)
	{
		Log.e("CRenleNixApi", str + ", error: " + error);
	}

	protected void LogWarning(String str)
	{
		Log.w("CRenleNixApi", str);
	}

	protected void LogDebug(String str)
	{
		Log.d("CRenleNixApi", str);
	}

}
