/*
 * Acts as the single process-wide receiver of callbacks from the messaging API: task progress,
 * server replies and connection notifications all arrive here, because the constructor registers
 * this object as the API's response handler. Upload or download progress is kept in two maps keyed
 * by file name, one holding ProgressBar views and one holding listener lists, and UI updates are
 * posted to m_handler. General notifications update the connection flags, reload settings and are
 * passed on to the one SMNotificationsObserver that is currently set. Background tasks send the
 * current chat code, mark messages read, upload settings, report the device token, query online
 * status and send delayed joined/left presence messages, where a return to the app can cancel a
 * pending left message.
 */
package com.renlenix.base;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot_R;
import com.renlenix.api.events.CApiJoinGS_R;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.CApiRefreshUnknownContactData;
import com.renlenix.api.events.CApiServiceNotification;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CRenleNixApi;
import com.renlenix.app.api.CRenleNixApiObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.spotbroslib.GCMIntentService;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.AsyncServiceRequestObserver;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UnreadMsgsObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStateMachine implements CRenleNixApiObserver {

	/**
	 * Of these states, ProcessNotification reads m_currentState only to decide whether a dropped
	 * connection gets an error toast; the constructor starts it at NON_INITIALIZED.
	 */
	enum State {
		NON_INITIALIZED,
		AUTHENTICATING,
		LINKING,
		REGISTERING,
		UPDATING_AGENDA,
		READY,
		UPDATING_PROFILE,
		DONE,
		UPDATING_PROFILE_PIC,
		CREATING_GROUP_SPOT,
		INVITING_CONTACTS_TO_GROUP_SPOT,
		LEAVING_GROUP_SPOT,
		JOINING_GROUP_SPOT
	};

	
	/**
	 * Starts empty, so the first non-empty code given to SetCurrentChatSBCode differs from it and
	 * is sent to the API.
	 */
	private String currentChatSBCode = "";
	private State m_currentState;
	
	private RenleNixDataBaseApi m_database;
	/**
	 * Holds the profile-picture task that was started last; each new event overwrites it, and the
	 * task clears it in onPostExecute.
	 */
	private ASyncNotifyOfProfilePicUpdate m_asyncNotifyOfProfilePicUpdate = null;	
	/**
	 * Guarded by synchronized(this); while it is null, notifications are logged as warnings and
	 * dropped.
	 */
	private SMNotificationsObserver m_notificationObserver;
	private CRenleNixApi m_api;
	private ProfilePicManager m_profilePicMngr;
	private ProgressDialog m_newWaitDialog;
	private Context m_context;
	
	/**
	 * Volatile because ProcessNotification writes these flags from the API callback while other
	 * threads read them: Online clears m_bClientTooOld, ClientTooOld sets it, and Offline or
	 * ConnectionClosedByServer clear m_bIsConnectedToCServer.
	 */
	public volatile boolean m_bClientTooOld = false;
	
	public volatile boolean m_bIsConnectedToCServer = false;
	
	/**
	 * Created lazily by GetInstance; never reset in this class.
	 */
	private static AppStateMachine m_instance = null;
	
	public String m_lastErrorMsg;
	
	/**
	 * Set by SetSBCodeMutedStatus and cleared by the next SET_USER_SETTINGS_R reply, so only a
	 * mute change made here produces the "settings applied" toast.
	 */
	public boolean m_bWaitingMute = false;
	
    /**
     * Uses the application context instead of m_context, so it works before Initialize; a null
     * active network counts as down, as does a network that exists but is not connected.
     */
    public boolean IsNetworkDown() 
    {
    	ConnectivityManager cm = (ConnectivityManager)
    			RenlenixApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	if (netInfo == null || !netInfo.isConnected()) {
    		return true;
    	}
    
    	return false;
    }
    
	/**
	 * The API is told about the chat only when the code changes: calling with "A" and then "A"
	 * again sends one request. The field is updated in every case.
	 */
	public void SetCurrentChatSBCode(String sbcode) {
		LogDebug("[SetCurrentChatSBCode] sbcode: " + sbcode + ", currentChatSBCode: " + currentChatSBCode);
		
        if (!currentChatSBCode.equals(sbcode)) {

        	// The anonymous subclass passes sbcode to the base constructor so doInBackground reads
        	// its own copy, which a later change to currentChatSBCode cannot alter.
        	new ASyncSetChatSBCodeTask(sbcode) {
        		
                @Override
                protected Void doInBackground(Void... params) {
						m_api.SetCurrentChatSBCode(m_sbcode);
                    
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }

		currentChatSBCode = sbcode;
		
		// An empty code means no chat is open; a non-empty one only produces a log line here.
		if (currentChatSBCode.length() != 0) {
			LogDebug("[SetCurrentChatSBCode] Cancel status bar notification");
		}
	}
	
	private abstract class ASyncSetChatSBCodeTask extends AsyncTask<Void, Void, Void> {
		protected String m_sbcode;
		
		public ASyncSetChatSBCodeTask(String sbcode) {
			m_sbcode = sbcode; 
		}
	}

	public UnreadMsgsObserver m_unreadMsgsObserver;

	/**
	 * Runs on the thread-pool executor, so it does not wait behind tasks started with plain
	 * execute().
	 */
	public void ASyncResetNewsfeedUnreadMsgs() {
		new ASyncResetNewsfeedUnreadMsgs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);			    		
	}
    
	public void ASyncMarkMsgsAsRead(String sbcode, long untilDate, boolean bIsPublic) {
    	new ASyncMarkMsgsAsReadTask(sbcode, untilDate, bIsPublic)
    	.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);			    					
	}
	
	/**
	 * Resets the newsfeed unread counters first and then clears the items' notified flag, both in
	 * the background.
	 */
	private class ASyncResetNewsfeedUnreadMsgs extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg) {
			m_database.nfResetConversationUnreadMsgs();
			m_database.SetNewsfeedItemsNotified(false);	
            
            return null;
        }
    }

    // marks the conversation messages up to the given date as read in the db
    private class ASyncMarkMsgsAsReadTask extends AsyncTask<Void, Void, Void> {

    	String m_sbcode;
		long m_untilDate;
		boolean m_bPublicConversation;
        public ASyncMarkMsgsAsReadTask(String sbcode, long untilDate, boolean bPublicConversation) {
			// This assigns the outer class's m_handler, not a field of the task: each construction
			// replaces the shared handler with one bound to the calling thread's looper, and later
			// posts from ShowAsyncToast and the progress callbacks then run on that thread.
			m_handler = new Handler();
			m_sbcode = sbcode;
			m_untilDate = untilDate;
			m_bPublicConversation = bPublicConversation;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg) {
            try {
                // Any exception is logged and swallowed, so callers get no sign that the messages
                // stayed unread.
                m_database.setConversationMessagesToRead(m_sbcode, m_untilDate, m_bPublicConversation);
            }
            catch (Exception e) {
                LogError("[ASyncMarkMsgsAsReadTask:::doInBackground] Failed to set as read, msg: " + e.getMessage());
            }
            return null;
        }

        protected void onCancelled() {

        }

        protected void onPostExecute(Void bResult) {
            super.onPostExecute(bResult);
        }

    }
    
    /**
     * Posts the toast through m_handler so it can be called from background threads. It prefers
     * m_context and falls back to the application context; with neither available nothing is
     * shown, and exceptions are only logged.
     */
    private void ShowAsyncToast(final String msg) {

		m_handler.post(new Runnable() {
			@Override
			public void run() {
				
				try {
					if (m_context != null) {
						RenlenixToast m_toast = new RenlenixToast(m_context);
						m_toast.show(msg, false);
					}
					else {
						Context context = RenlenixApplication.getAppContext();
						if (context != null){
							RenlenixToast m_toast = new RenlenixToast(context);
							m_toast.show(msg, false);							
						}						
					}
				}	
				catch (Exception e) {
					LogError("[ShowAsyncToast] exception e: " + e.getMessage() + ", string: " + msg);
				}
				
				
			}
		});
    	
    }
    
    /**
     * Does nothing when no dialog is set; the reference is kept after dismissing.
     */
    public void ClearDialog() {
    	if (m_newWaitDialog != null) {
    		m_newWaitDialog.dismiss();
    	}
    }

    /**
     * progressUpdated receives 0 to 100 while a task runs, 100 when it finishes and -1 when it
     * fails, as ProcessTaskProgress passes them.
     */
    public interface IProgressTaskListener {
    	public void progressUpdated(int progressInPercent);
    }
    
    /**
     * One entry per key in m_progressDataMap. The last percentage is kept so that a re-attached
     * bar can resume from it; a missing entry or bEnabled false makes FileProgress skip the bar.
     */
    private class ProgressData {
    	
    	public int 	currProgressPercentage = 0;
    	public ProgressBar progressBar;
    	public boolean bEnabled;
    	
    	ProgressData(ProgressBar inProgressBar) {
    		progressBar = inProgressBar;
    		bEnabled = true;
    	}
    	
    };

    
    /**
     * Listener-based counterpart of ProgressData; one key can have several listeners, all called
     * with each update.
     */
    private class ProgressData2 {
    	public List<IProgressTaskListener> progressTaskListenerList;
    	public boolean bEnabled = true;
    	public int currProgressPercentage = 0;
    	
    	public ProgressData2() {
    		progressTaskListenerList = new ArrayList<IProgressTaskListener>();
    	}
    	
    	public void addProgressListener(IProgressTaskListener listener) {
    		progressTaskListenerList.add(listener);
    	}
    }
    
    /**
     * Keys are the names callers pass in and must match TaskProgressData.dataBaseKey. Each map is
     * also its own lock, so bar and listener bookkeeping do not block each other.
     */
    private HashMap<String, ProgressData> m_progressDataMap;
    private Map<String, ProgressData2> m_progressDataMap2;
    
    //returns current progress if exists, otherwise 0
    public int AddProgressBar(String fileName, ProgressBar progressBar) {
		
		synchronized (m_progressDataMap) {
			
			ProgressData progressData = m_progressDataMap.get(fileName);
			if (progressData != null) {
				progressData.progressBar = progressBar;
				return progressData.currProgressPercentage; 
			}
			else {
				m_progressDataMap.put(fileName, new ProgressData(progressBar));
		    	return 0;
			}
		}
    }

    //returns current progress if exists, otherwise 0
    public int addProgressListener(String fileName, IProgressTaskListener listener) {
		
		synchronized (m_progressDataMap2) {
			
			ProgressData2 progressData = m_progressDataMap2.get(fileName);
			
			if (progressData != null) {
				progressData.addProgressListener(listener);
				return progressData.currProgressPercentage; 
			}
			else {
				ProgressData2 newProgressData = new ProgressData2();
						
				newProgressData.addProgressListener(listener);
				
				m_progressDataMap2.put(fileName, newProgressData);
				
		    	return 0;
			}
		}
    }
    
    /**
     * Drops the stored percentage too; later FileProgress events for this key still reach
     * listeners but only log a warning for the bar.
     */
    public void RemoveProgressBar(String fileName) {
		
		synchronized (m_progressDataMap) {
			m_progressDataMap.remove(fileName);
		}
    }
    
    /**
     * Searches every key's list and removes the listener wherever it is found, one occurrence per
     * list; entries stay in the map even when their list becomes empty.
     */
    public void removeProgressListener(IProgressTaskListener listener) {
		synchronized (m_progressDataMap2) {
			for (ProgressData2 progressData: m_progressDataMap2.values()) {
				boolean bFound = false;
				for (IProgressTaskListener checklistener: progressData.progressTaskListenerList) {
					if (checklistener == listener) {
						bFound = true;
						break;
					}
				}
				
				if (bFound) {
					progressData.progressTaskListenerList.remove(listener);
				}	
			}
		}
    }

    /**
     * Only detaches the views: entries and percentages stay, so progress is still recorded and
     * AddProgressBar can attach a new bar later.
     */
    public void DisableProgressBarsProgress() {
		
		synchronized (m_progressDataMap) {
			
			for (Map.Entry<String, ProgressData> entry: m_progressDataMap.entrySet())
			{
				entry.getValue().progressBar = null;
			}	
		}
    }

    private void clearProgressListeners(String fileName) {
		synchronized (m_progressDataMap2) {
			m_progressDataMap2.remove(fileName);
		}
	}
    
    
    public void ClearProgressBars() {
		
		synchronized (m_progressDataMap) {
			m_progressDataMap.clear();
		}
    }
    
	private Handler m_handler;

	/**
	 * new Handler() binds to the looper of the constructing thread, so the first GetInstance call
	 * has to come from a thread with a looper such as the main thread. Registering as the response
	 * handler comes last, after all fields that callbacks use are set.
	 */
	private AppStateMachine(RenleNixDataBaseApi database, 
			                CRenleNixApi api,
			                ProfilePicManager profilePicMngr,
			                Context context) {
		
		m_database = database;
		m_api = api;
		m_currentState = State.NON_INITIALIZED;
		m_profilePicMngr = profilePicMngr;
		m_context = context;
		m_lastErrorMsg = "";
		
		m_handler = new Handler();
		
		m_progressDataMap = new HashMap<String, ProgressData>();
		m_progressDataMap2 = new HashMap<String, ProgressData2>();
		
    	m_api.SetCurrentResponseHandler(this);               
	}
    
	@Override
	public void ProcessTaskProgress(final TaskProgressData taskProgressData) {
		LogDebug("[ProcessTaskProgress] %: " + taskProgressData.progressPercentage + ", key: " + taskProgressData.dataBaseKey);
		
		ProgressData currentTaskData;
		switch (taskProgressData.state) {
		case FinishedOk:
			synchronized (m_progressDataMap) {
				 m_progressDataMap.remove(taskProgressData.dataBaseKey);
			}
			
			// Listeners are notified before their entry is removed, because
			// notifyListenersAboutProgres looks the entry up in the map; reversing the order would
			// drop the final 100.
			notifyListenersAboutProgres(taskProgressData.dataBaseKey, 100);
			clearProgressListeners(taskProgressData.dataBaseKey);
			break;
		case FinishedWithErrors:
			synchronized (m_progressDataMap) {
				m_progressDataMap.remove(taskProgressData.dataBaseKey);
			}
			
			notifyListenersAboutProgres(taskProgressData.dataBaseKey, -1);
			clearProgressListeners(taskProgressData.dataBaseKey);
			
			break;
		case FileProgress:
			
			// Listeners get the update even when no bar entry exists for this key.
			notifyListenersAboutProgres(taskProgressData.dataBaseKey, taskProgressData.progressPercentage);
	
			synchronized (m_progressDataMap) {
			
				currentTaskData = m_progressDataMap.get(taskProgressData.dataBaseKey);

				if (currentTaskData == null || currentTaskData.bEnabled == false) {
					LogWarning("[ProcessTaskProgress] Not found: currentTaskData: " + currentTaskData);
					// This break leaves the synchronized block and the whole switch, so the bar is
					// left untouched.
					break;
				}
				
				currentTaskData.currProgressPercentage = taskProgressData.progressPercentage; 
			}
			
			// Read after the lock is released; the final copy is what the posted Runnable
			// captures, so a bar swapped in later by AddProgressBar is not the one updated by this
			// post.
			final ProgressBar progressBar = currentTaskData.progressBar;
			
			if (progressBar != null) {
				
				m_handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (taskProgressData == null || progressBar == null) {
								LogWarning("[ProcessTaskProgress] empty taskProgressData: " + taskProgressData
										+ ", or pb: " + progressBar);
								return;
							}
							
							LogDebug("[ProcessTaskProgress] progress: "	+ taskProgressData.progressPercentage);
							
							progressBar.setProgress(taskProgressData.progressPercentage);											
						} catch (Exception e) {
							LogError("[FileProgress] Exception, e: " + e.getMessage());
						}
					}
				});				
			}
			break;
		default:
			break;
		}		
	}

    /**
     * Stores the new percentage under the map lock, then posts one Runnable that calls every
     * listener on the handler thread. The list is captured by reference, so listeners added before
     * the Runnable runs are called too, and an exception stops the remaining listeners for that
     * update.
     */
    private void notifyListenersAboutProgres(String fileName, final int newProgress) {
		ProgressData2 progressData = null;
    	synchronized (m_progressDataMap2) { 
    		progressData = m_progressDataMap2.get(fileName);
    		
    		if (progressData == null || progressData.bEnabled == false) {
    			LogWarning("[ProcessTaskProgress] Not found: progressData: " + progressData);
    			return;
    		}
    		
    		progressData.currProgressPercentage = newProgress;
    	}

    	final List<IProgressTaskListener> progressListeners = progressData.progressTaskListenerList;
    	
    	if (progressListeners.size() != 0) {
    		
    		m_handler.post(new Runnable() {
    			@Override
    			public void run() {
    				try {
							LogDebug("[ProcessTaskProgress] progress: "	+ newProgress);
								for (IProgressTaskListener listener: progressListeners) {
									listener.progressUpdated(newProgress);
								}	
    				} catch (Exception e) {
    					LogError("[progressUpdate] Exception msg: " + e.getMessage());
    				}
    			}
    		});    			
    	}	
	}
    
	/**
	 * Only one observer is kept; setting a new one replaces the old one without notice.
	 */
	public void setCurrentNotificationObserver(SMNotificationsObserver observer) {
		synchronized (this) {
			m_notificationObserver = observer;
		}
	}
	
	public void removeCurrentNotificationObserver() {
		synchronized (this) {
			m_notificationObserver = null;
		}
	}

	
	@Override
	public void ProcessServiceNotification(final CApiEvent apiEvent){
		switch (apiEvent.GetEventType()) {
		
		case CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS_R:

			if (m_bWaitingMute) {
				m_handler.post(new Runnable() {

					@Override
					public void run() {
						try	{
							RenlenixToast toast = new RenlenixToast(m_context);
							String message = m_context.getString(R.string.msg_settings_applied);
							toast.show(message, true);	    					    					
	    					} catch (Exception e) {

	    					}
					}
				});
			}
			// Cleared on every settings reply, whether or not a mute change was waiting.
			m_bWaitingMute = false;
			break;
			
		case CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS_R:
			// Reloads settings from the database on the calling thread, not through m_handler.
			ActivityBase.getInstance().getSettings().initialize(ActivityBase.getInstance().getDataBase());
			break;

		case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R:
			m_handler.post(new Runnable() {

				@Override
				public void run() {
					try	{
						CApiKickBanGSUser_R kickbanREv = (CApiKickBanGSUser_R) apiEvent;
						RenlenixToast toast = new RenlenixToast(m_context);
						    					    					
						// The name lookup runs on the handler thread, inside the try, so a failed
						// lookup only suppresses the toast.
						String userName = m_database.getContactFullName(kickbanREv.GetEventInternalSBCode());
						String message =  userName + " " + 
						RenlenixApplication.getAppContext().getString(R.string.msg_kicked); 
						toast.show(message, true);	    					    					
    					} catch (Exception e) {

    					}
				}
			});

			break;
		case CApiEventTypes.API_EVENT_TYPE_REPORT_MESSAGE_R:
			m_handler.post(new Runnable() {

				@Override
				public void run() {
					try	{
						RenlenixToast toast = new RenlenixToast(m_context);
						toast.show(m_context.getString(R.string.msg_report_sent));
					} catch (Exception e) {

    				}
				}
			});
			break;
		case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R:

			m_handler.post(new Runnable() {

				@Override
				public void run() {
					try	{
						CApiInviteContactsToGroupSpot_R inviteREv = (CApiInviteContactsToGroupSpot_R) apiEvent;
						RenlenixToast toast = new RenlenixToast(m_context);
						toast.show(RenlenixApplication.getAppContext().getString(R.string.msg_invit_delivered) +
								" " + inviteREv.GetInvitedContactNum() + " " +
								RenlenixApplication.getAppContext().getString(R.string.msg_invit_contacts), true);
					} catch (Exception e) {

					}
				}
			});
			break;
		case CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R:
			m_handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						CApiJoinGS_R joinGsREv = (CApiJoinGS_R) apiEvent;
						RenlenixToast toast = new RenlenixToast(m_context);
						// A group-spot type of "G" selects the group strings; any other value gets
						// the spot strings.
						if (joinGsREv.GetGSType().equals("G")) {
							toast.show(m_context.getString(R.string.msg_group_joined_1) + " " +
									joinGsREv.GetGSName() + " " +
									m_context.getString(R.string.msg_group_joined_2), true);
						}
						else {
							toast.show(m_context.getString(R.string.msg_spot_joined_1) + " " +
									joinGsREv.GetGSName() + " " +
									m_context.getString(R.string.msg_spot_joined_2, m_context.getString(R.string.group_chat_name)), true);
						}
					} catch (Exception e) {

					}
				}
			});			
			break;
		case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R:
			m_handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});			
			break;
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_REFRESH_UNKNOWN_CONTACT_DATA:
			final CApiRefreshUnknownContactData refreshUnknownContactEv = (CApiRefreshUnknownContactData) apiEvent;
			final String sbcode = refreshUnknownContactEv.GetSBCode();
			
			final String picMd5 = refreshUnknownContactEv.GetPicMd5();

			// A null or empty hash is only logged; it is still passed on and reaches
			// ProfilePicManager.UnloadUser unchanged.
			if (picMd5 == null) {
				ProfilePicManager.logProfilePic("[ProcessServiceNotification] picMd5 is NULL, sbcode: " + sbcode, true);
			} else {
				if (picMd5.length() == 0) {
					ProfilePicManager.logProfilePic("[ProcessServiceNotification] picMd5 is EMPTY, sbcode: " + sbcode, false);
				}
			}
			m_handler.post(new Runnable() {

				@Override
				public void run() {
					try	{
						// The task is created and started inside the posted Runnable, and the
						// shared field is overwritten by each new event.
						m_asyncNotifyOfProfilePicUpdate = new ASyncNotifyOfProfilePicUpdate(sbcode, picMd5);
						m_asyncNotifyOfProfilePicUpdate.execute(new Void[0]); 
					} catch (Exception e) {

					}
				}
			});

			break;
			
		case CApiEventTypes.API_EVENT_TYPE_NOTIFY_SERVICE_NOTIFICATION:
			
			final CApiServiceNotification serviceNotification = (CApiServiceNotification) apiEvent;
			// The integer is used as an ordinal of ServiceNotificationType; a value outside its
			// range throws ArrayIndexOutOfBoundsException here, before any work is posted.
			final NotificationsDefinitions.ServiceNotificationType notificationType = 
			NotificationsDefinitions.ServiceNotificationType.values()[serviceNotification.GetNotificationType()];
			
			switch (notificationType) {
			case RefreshAllUnknownContactsProfilePics:
				m_handler.post(new Runnable() {

					@Override
					public void run() {
						try	{
							m_asyncNotifyOfProfilePicUpdate = new ASyncNotifyOfProfilePicUpdate(notificationType);
							m_asyncNotifyOfProfilePicUpdate.execute(new Void[0]); 
						} catch (Exception e) {

						}
					}
				});
				break;
			}
			
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Delivers the three-argument form to the observer under the same lock that set and remove
	 * use, so the observer cannot be swapped halfway through a call.
	 */
	public void ProcessNotificationWithParameters(NotificationsDefinitions.NotificationType notificationType,
												  final int eventType,
												  final List<String> params) {

		LogDebug("[ProcessNotificationWithParameters] NotificationType: " + notificationType + ", m_notificationObserver: " + m_notificationObserver);
		// provide notifications only when observer is set
		synchronized (this) {
			if (m_notificationObserver == null)
			{
				LogWarning("[ProcessNotification] m_notificationObserver is null!"); 
			}
			else { 
				m_notificationObserver.ProcessNotification(notificationType, eventType, params);
			}
		}
	}
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
									final int eventType,
									final List<String> params) {

		LogDebug("[ProcessNotification] NotificationType: " + notificationType + ", m_notificationObserver: " + m_notificationObserver);

		switch (notificationType) {
		case UserNotInGs:
			ProcessNotificationWithParameters(notificationType, eventType, params);
			break;
		case UserNotYourContact:
			ProcessNotificationWithParameters(notificationType, eventType, params);
			break;
			
		default:
			if (params != null && params.size() > 0) {
				ProcessNotificationWithParameters(notificationType, eventType, params);
				break;
			}

			switch (notificationType) {
			case Online:
				m_bIsConnectedToCServer = true;
				m_bClientTooOld = false;
				break;

			case ConnectionClosedByServer:
			case Offline:
				m_bIsConnectedToCServer = false;
				// Only these four states, which wait on a server reply, get the "try later" toast
				// when the connection drops.
				switch (m_currentState)	{
				case UPDATING_PROFILE:
				case UPDATING_PROFILE_PIC:
				case CREATING_GROUP_SPOT:
				case INVITING_CONTACTS_TO_GROUP_SPOT:
					ShowAsyncToast(m_context.getString(R.string.error_connection_try_later)); 
					break;
				default:
					break;
				}
				break;
			case ClientTooOld:
				m_bClientTooOld = true;
				break;
			default:
				break;
			}

			// This second switch is separate from the first, so Online and Offline both update the
			// flags and reload settings.
			switch (notificationType) {

			case Online:
			case Offline:
			case FriendReq:
			case FriendUnreq:
			case AgendaUpdate:
			case NetworkDown:
			case NetworkUp:
			case ApiConnectedWithService:
				// reload the settings from the database
				ActivityBase.getInstance().getSettings().initialize(ActivityBase.getInstance().getDataBase());
				break;
				
			default:
				break;
			}
			
			// provide notifications only when observer is set
			synchronized (this) {
				if (m_notificationObserver == null)
				{
					LogWarning("[ProcessNotification] m_notificationObserver is null!"); 
				}
				else { 
					m_notificationObserver.ProcessNotification(notificationType, eventType);
				}
			}
			break;
		}

	}	
	
	/**
	 * While a settings download is pending, only a toast is shown and nothing changes. Otherwise
	 * the mute list is changed in memory, its JSON is written to the database, the row is marked
	 * for upload and DoSettingUpload sends it.
	 */
	public void SetSBCodeMutedStatus(boolean m_bMuted, String m_sbcode, boolean bIsSpot) {
		RenleNixDataBaseUtils.UserSettingsState userSettingState; 
		userSettingState = ActivityBase.getInstance().getDataBase().GetUserSettingsState();
		if (userSettingState != null && userSettingState.bPendingDownload) {
			RenlenixToast toast = new RenlenixToast(m_context);
			toast.show(m_context.getString(R.string.msg_error_settings_dowloading_try_later), false);
		}
		else {
			// a confirmation toast is shown once the server applies the settings
			m_bWaitingMute = true;
			if (m_bMuted) {
				ActivityBase.getInstance().getSettings().muteSBCode(m_sbcode);	
			}
			else {
				ActivityBase.getInstance().getSettings().unmuteSBCode(m_sbcode);
			}
			
			String strMutedSBCodesJson = ActivityBase.getInstance().getSettings().getMutedSBCodes();

			ActivityBase.getInstance().getDataBase().UpdateMutedSBCodeSettingsJSon(strMutedSBCodesJson);
			ActivityBase.getInstance().getDataBase().SetUserSettingsPendingToUpload();
			
			DoSettingUpload();
		}	
	}

	/**
	 * Reads the first settings row; with an empty cursor nothing is sent, but the cursor is still
	 * closed. The fixed indices 1, 8 and 9 follow the column order of GetUserSettings.
	 */
	public void DoSettingUpload() {
		Cursor cursor = ActivityBase.getInstance().getDataBase().GetUserSettings();    					
		if (cursor.moveToFirst()) {
			// The download-pending state is reset and the row marked for upload before the values
			// are sent.
			ActivityBase.getInstance().getDataBase().SetUserSettingsDownloadPendingState(0);
			ActivityBase.getInstance().getDataBase().SetUserSettingsPendingToUpload();								
			String miscSettings = cursor.getString(1);
			String pushSettings = cursor.getString(8);
			String muteSettings = cursor.getString(9);

			// setSettings takes misc, push and mute in that order, while SetUserSettings takes
			// misc, mute and push; keep the two orders apart when editing.
			ActivityBase.getInstance().getSettings().setSettings(miscSettings, pushSettings, muteSettings);
			// Send settings to server
			m_api.SetUserSettings(miscSettings, 
					muteSettings, 
					pushSettings, 
					"0", 
					"" + ActivityBase.getInstance().getSettings().getServerContactListPrivacyValue());	
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * Carries the token into the anonymous subclass through the base constructor.
	 */
	private abstract class UpdateTokenAsync extends AsyncTask<String, Void, Void> {
		protected String m_token;
		
		public UpdateTokenAsync(String token) {
			m_token = token; 
		}
	}
	
	/**
	 * Runs with plain execute() rather than the thread-pool executor used by the chat-code and
	 * read-marking tasks.
	 */
	public void NotifyOfNewDeviceToken(String deviceToken) {
		new UpdateTokenAsync(deviceToken) {
	        @Override
	        protected Void doInBackground(String... params) {
	        		m_api.NotifyOfNewDeviceToken(m_token);
	            
	            return null;
	        }
	
	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	        }
	
	    }.execute(new String[0]);
	}
	
	/**
	 * Named base type so that m_getOnlineStatusAsync can hold the anonymous task below.
	 */
	private abstract class ServiceAsyncAccess extends AsyncTask<String, Void, Void> {
		
	}
	
	ServiceAsyncAccess m_getOnlineStatusAsync = null;
	
	/**
	 * A null observer is ignored. Only one query runs at a time: a call made while one is pending
	 * is skipped and its observer is never called. The observer gets a result only when
	 * IsOnlineWithCServer returns something other than -1.
	 */
	public synchronized void GetOnlineStatus(final AsyncServiceRequestObserver observer) {
		
		if (observer != null) {
			if (m_getOnlineStatusAsync != null) {
				LogDebug("[GetOnlineStatus] m_getOnlineStatusAsync: " + m_getOnlineStatusAsync + ", skipping!");							
			}
			else {
				LogDebug("[GetOnlineStatus] m_getOnlineStatusAsync: " + m_getOnlineStatusAsync + ", going for it!");
						
				m_getOnlineStatusAsync = new ServiceAsyncAccess() {
				private int m_onlineStatus = -1;  
				
			        @Override
			        protected Void doInBackground(String... params) {
		        		m_onlineStatus = ActivityBase.getInstance().getApi().IsOnlineWithCServer();	        		
			            return null;
			        }
			   
			        @Override
			        protected void onCancelled() {
						// Clearing the field on cancel lets the next GetOnlineStatus call start a
						// new query.
						synchronized (AppStateMachine.this) {
							LogDebug("[GetOnlineStatus] Cancelled!");
							m_getOnlineStatusAsync = null;
						}
			        }
			        
			        @Override
			        protected void onPostExecute(Void result) {
			        	synchronized (AppStateMachine.this) {
					    	m_getOnlineStatusAsync = null;			    	
			        	}

			        	if (m_onlineStatus != -1) {
				    	   	if (observer != null) {
				    	   		LogDebug("[GetOnlineStatus] Notifying!");
				    	   		observer.ProcessOnlineStatusResult(m_onlineStatus);
				    	   	}
			    	   	}

			        }
				};
				
				m_getOnlineStatusAsync.execute(new String[0]);
			}
			
		}
	}

	/**
	 * Cancels and forgets the pending query; its observer is then not notified through
	 * onPostExecute.
	 */
	public synchronized void CancelConnectivityRequest() {
		if (m_getOnlineStatusAsync != null) {
			m_getOnlineStatusAsync.cancel(true);
			m_getOnlineStatusAsync = null;
		}
	}

	private abstract class NotifyOfUserLeftsAsync extends AsyncTask<Void, Void, Void> {
			
	}

	NotifyOfUserLeftsAsync m_notifyOfUserStatusAsync = null;
	NotifyOfUserLeftsAsync m_notifyOfUserActivity = null;

	/**
	 * Returns true when a pending left notification existed and was cancelled, and false when none
	 * was pending.
	 */
	public synchronized boolean CancelUserLeftNotification() {
		if (m_notifyOfUserStatusAsync == null) {
			GCMIntentService.LogPush("[NotifyOfActivityInRenlenix] already running");
			return false;
		}
		else {
			//if the user enters the application immediately after leaving it, 
			//we should not notify...
			m_notifyOfUserStatusAsync.cancel(true);
			m_notifyOfUserStatusAsync = null;
			return true;
		}
	}

	/**
	 * If a left message is still waiting out its delay, cancelling it is enough and no joined
	 * message is sent. Otherwise a joined message goes out after 2 s, unless one is already
	 * pending. Example: leaving at t=0 and returning at t=3 s sends nothing; returning after the
	 * left message was sent and its task finished sends joined at return+2 s.
	 */
	public void NotifyOfActivityInRenlenix() {
		
		synchronized (this) {
			if (CancelUserLeftNotification()) {
				GCMIntentService.LogPush("[NotifyOfActivityInRenlenix] Not needed!");
				return;
			}

			synchronized (this) {
				if (m_notifyOfUserActivity != null) {
					return;
				}
			}
			
			GCMIntentService.LogPush("[NotifyOfActivityInRenlenix] Started!");
			
			m_notifyOfUserActivity = new NotifyOfUserLeftsAsync() {
		        @Override
		        protected Void doInBackground(Void... params) {
		        	
		        	try {
						// An interrupt during the sleep skips UserJoinnedRenlenix, because the
						// exception is thrown before the call.
						Thread.sleep(2000);
				        m_api.UserJoinnedRenlenix();
					} catch (InterruptedException e) {
					}
			        
		            return null;
		        }

		        @Override
		        protected void onPostExecute(Void result) {
		        	super.onPostExecute(result);
		        	GCMIntentService.LogPush("[NotifyOfActivityInRenlenix] done!");
		        	synchronized (AppStateMachine.this) {
		        		m_notifyOfUserActivity = null;	
		        	}
		        } 
				
		    };
		    
		    m_notifyOfUserActivity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}
	
	/**
	 * Only one left message can be pending; a second call while it waits returns without starting
	 * another.
	 */
	public void NotifyOfInactivityInRenlenix() {
		
		synchronized (this) {
			synchronized (this) {
				if (m_notifyOfUserStatusAsync != null) {
					GCMIntentService.LogPush("[NotifyOfInactivityInRenlenix] already running");
					return;
				}		
			}

			GCMIntentService.LogPush("[NotifyOfInactivityInRenlenix] execute!");
			
			m_notifyOfUserStatusAsync = new NotifyOfUserLeftsAsync() {
		        @Override
		        protected Void doInBackground(Void... params) {
		        	
		        	try {
		        		// The left message is sent only after 5 s, which leaves time for
		        		// NotifyOfActivityInRenlenix to cancel it when the user returns quickly.
		        		Thread.sleep(5000);
				        // The catch covers both the interrupt from cancel(true) during the sleep
				        // and any exception thrown by UserLeftRenlenix.
				        m_api.UserLeftRenlenix();
			        } catch (Exception e) {
			        	//cancelled
			        }
			        
		            return null;
		        }

		        @Override
		        protected void onCancelled() {
		        	super.onCancelled();
		        	GCMIntentService.LogPush("[NotifyOfInactivityInRenlenix] Cancelled!");
		        }
		        
		        @Override
		        protected void onPostExecute(Void result) {
		        	super.onPostExecute(result);
		        	synchronized (AppStateMachine.this) {
		        		m_notifyOfUserStatusAsync = null;
		        	}
		        	GCMIntentService.LogPush("[NotifyOfInactivityInRenlenix] done!");
		        }
				
		    };
		    
		    m_notifyOfUserStatusAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	/**
	 * The arguments are used only on the first call; later calls return the existing instance and
	 * ignore them. Synchronized on the class, so two first calls cannot build two instances.
	 */
	public static synchronized AppStateMachine GetInstance(RenleNixDataBaseApi database,
			                                               CRenleNixApi api,
			                                               ProfilePicManager profilePicMngr,
			                                               Context context) {
		if (m_instance == null) {
			m_instance = new AppStateMachine(database, api, profilePicMngr, context);
		}
		
		return m_instance;
	}
	
	/**
	 * Swaps the context used for toasts and string lookups, which keeps the singleton usable after
	 * the context it was built with is replaced.
	 */
	public void Initialize(Context context) {
		if (m_context != context) {
			m_context = context;
		}
	}
	
	private void LogDebug(String message) {
		Log.d(AppStateMachine.class.getSimpleName(), message);
	}

	private void LogWarning(String message) {
		Log.w(AppStateMachine.class.getSimpleName(), message);
	}

	private void LogError(String message) {
		Log.e(AppStateMachine.class.getSimpleName(), message);
	}
	
	/**
	 * The constructor chosen decides the work. A non-null sbcode unloads that user's cached
	 * picture. A notification type runs its switch. If neither is set, as with a null sbcode from
	 * the two-argument constructor, every contact whose profile picture is not up to date is
	 * refreshed from a database cursor.
	 */
	private class ASyncNotifyOfProfilePicUpdate extends AsyncTask<Void, Void, Void> {
		
		String m_sbcode = null;
		String m_picMd5 = null;
		NotificationsDefinitions.ServiceNotificationType m_notificationType = null;
		
		public ASyncNotifyOfProfilePicUpdate(String sbcode, String picMd5) {
			m_sbcode = sbcode;
			m_picMd5 = picMd5;
		}
		 
		public ASyncNotifyOfProfilePicUpdate(NotificationsDefinitions.ServiceNotificationType notificationType) {
			m_notificationType = notificationType;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (m_sbcode != null) {
				m_profilePicMngr.UnloadUser(m_sbcode, m_picMd5);
			} else {
				if (m_notificationType != null) {
					switch (m_notificationType) {
					
					case RefreshAllUnknownContactsProfilePics:
						break;
						
					}    			
				} else {
					// The cursor is closed whether or not it had rows; UpdateContactsProfilePic is
					// called only when there is at least one.
					Cursor cursor = m_database.GetSBCodesOfNotUpToDateProfilePics();
					if (cursor.moveToFirst()) {
						m_profilePicMngr.UpdateContactsProfilePic(cursor);
					}
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			m_asyncNotifyOfProfilePicUpdate = null;
		}
		
	}
}
