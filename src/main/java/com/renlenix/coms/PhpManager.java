/*
 * Dispatches API events to background work. Attachment uploads for messages, and profile picture
 * uploads, become FileArrayTask runnables on m_tripleThreadPool. Every other event, including
 * account registration, goes to the single PhpNonConcurrentTask, which keeps its own queue and
 * runs in m_singleThreadPool. m_currentTasksMap holds the unique ids of message uploads in
 * progress so one message is not queued twice; the manager passes itself to each FileArrayTask as
 * observer, and jobFinished frees the id. QueueEvent rebuilds a pool that has been shut down, and
 * Restart drops pending work and rebuilds both pools.
 */
package com.renlenix.coms;

import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiRegisterAccountV2;
import com.renlenix.api.events.CApiSendMessageToGroupSpot;
import com.renlenix.api.events.CApiSendMessagesToUser;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.common.RenleNixErrorTypes;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.RenleNixException;

import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhpManager implements FileArrayTask.FileArrayTaskObserver 
{
	private ThreadPoolExecutor m_singleThreadPool;
	private ThreadPoolExecutor m_tripleThreadPool;
	private PhpNonConcurrentTask m_nonConcurrentTask;
    /**
     * Keyed by event unique id; a null value marks an id reserved by existJob before its task is
     * built. It is locked on its own because jobFinished and Restart use it outside QueueEvent's
     * lock.
     */
    private TreeMap<String, Runnable> m_currentTasksMap;
    private StateMachineState m_currStateMachineState;

	public PhpManager(StateMachineState i_currState) throws RenleNixException {

		m_currStateMachineState = i_currState;
		m_nonConcurrentTask = new PhpNonConcurrentTask(m_currStateMachineState);
		// File transfers run on up to 3 threads; the non concurrent task runs alone, FIFO ordered
		m_tripleThreadPool =  new ThreadPoolExecutor(1, 3, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		m_singleThreadPool =  new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		
        // The non concurrent task is submitted once; later events reach it through its own
        // QueueEvent rather than as new submissions.
        m_singleThreadPool.submit(m_nonConcurrentTask);
                
        m_currentTasksMap = new TreeMap<String, Runnable>();
	}
	
	public void Restart() {
		
		// Tasks still waiting in the old pools are dropped. m_currentTasksMap is cleared too.
		CleanQueues();
		synchronized (m_currentTasksMap)
		{
			m_currentTasksMap.clear();
		}
		// The same PhpNonConcurrentTask instance is submitted again to the new pool.
		m_singleThreadPool =  new ThreadPoolExecutor(1, 1, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        m_singleThreadPool.submit(m_nonConcurrentTask);
        m_tripleThreadPool =  new ThreadPoolExecutor(1, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	/**
	 * Returns 0 when the event was queued, 10 when an upload with the same unique id is already
	 * tracked, 3 if submit yields no future, 403 when any exception is thrown, or else the code
	 * returned by the non concurrent task. Declared synchronized, so only one caller at a time
	 * dispatches or replaces a pool through this method.
	 */
	public synchronized int QueueEvent(CApiEvent apiEvent ) 
	{
		Runnable runable = null;
		
		int error = 10;
        try{

    		boolean bIsSingleTaskEvent = false;
        	
        	switch (apiEvent.GetEventType())
        	{
        		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT:
            		LogMsg("[QueueEvent] API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT!");
            		
            		final CApiSendMessageToGroupSpot sendMsgToGSEv = (CApiSendMessageToGroupSpot)apiEvent;
            		// E.g. a group message with two unsent attachments and a new id: existJob
            		// reserves the id, a FileArrayTask is built and stored under it, it is
            		// submitted and 0 is returned. A second call with that id before jobFinished
            		// returns 10.
            		if( sendMsgToGSEv.GetAttachments().size() != 0 )
            		{
            			// Attachments already sent, add the message to group spot
            			if( sendMsgToGSEv.GetAttachmentsSent() == true )
            			{
                			LogDebug("[QueueEvent] Attachments already sent. Sending status. Num attach: " + 
                					sendMsgToGSEv.GetAttachments().size());
            			}
            			else 
            			{
            				// Not present in the list
            				if( existJob(sendMsgToGSEv.GetUniqueId(), true) == false )
            				{
            					runable = new FileArrayTask(m_currStateMachineState, apiEvent, this);
            					updateJob(sendMsgToGSEv.GetUniqueId(), runable);
            				}
            				else
            					return error;
            			}
            		}
            		break;

        		case CApiEventTypes.API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC:
            		LogMsg("[QueueEvent] API_EVENT_TYPE_UPDATE_GS_PROFILE_PIC!");
            		
            		runable = new FileArrayTask(m_currStateMachineState, apiEvent, this);
            		break;                		

        		case CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_PIC:
            		LogMsg("[QueueEvent] API_EVENT_TYPE_UPLOAD_PROFILE_PIC!");
            		
            		runable = new FileArrayTask(m_currStateMachineState, apiEvent, this);
            		break;                		
            		
        		case CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER:
        		{
        			LogMsg("[QueueEvent] API_EVENT_TYPE_SEND_MESSAGES_TO_USER!");
        			
        			final CApiSendMessagesToUser sendMsgToUserEv = (CApiSendMessagesToUser)apiEvent;
            		if( sendMsgToUserEv.GetAttachments().size() != 0 )
            		{
            			if( sendMsgToUserEv.GetAttachmentsSent() == true )
            			{
                			LogDebug("[QueueEvent] Attachments already sent. Sending msg. Num attach: " + 
                					sendMsgToUserEv.GetAttachments().size());
            			}
            			else 
            			{
            				// Not present in the list
            				if( existJob(sendMsgToUserEv.GetUniqueId(), true) == false )
            				{
            					runable = new FileArrayTask(m_currStateMachineState, apiEvent, this);
            					updateJob(sendMsgToUserEv.GetUniqueId(), runable);
            				}
            				else
            					return error;
            			}
            		}            			
            		break;
        		}
        		case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
        		{
					// Replace the event with the stored registration data
					final CApiRegisterAccountV2 regEvV2 = m_currStateMachineState.GetDataBase().GetRegisterEventV2();
					regEvV2.SetRequestId(apiEvent.GetRequestId());
					apiEvent = regEvV2;
					
        			bIsSingleTaskEvent = true;
        			break;
        		}       

        		default:
        			bIsSingleTaskEvent = true;
        			break;
        	}
			
			if (!bIsSingleTaskEvent)
			{
				
				LogDebug("[QueueEvent] TTP terminated: " + m_tripleThreadPool.isTerminated() + ", shutdown: " + m_tripleThreadPool.isShutdown() + ", terminating: " + m_tripleThreadPool.isTerminating());
				// If the pool is not running anymore
				if (m_tripleThreadPool.isTerminated() || m_tripleThreadPool.isTerminating() || m_tripleThreadPool.isShutdown())
				{
					LogDebug("[QueueEvent] Restarting triple threadpool");
					RestartTripleThreadPool();
				}

		        Future<FileArrayTask> future = (Future<FileArrayTask>) m_tripleThreadPool.submit(runable);
		        if (future == null)
		        {
		        	LogError("[QueueEvent] Could not queue the task!", 3);
		        	error = 3;
		        }
		        else
		        {
					LogMsg("[QueueEvent] Done!");
		        	error = 0;
		        }				
						
			}
        	else
        	{
        		LogMsg("[QueueEvent] " + apiEvent.GetStrEventType());
        		error = m_nonConcurrentTask.QueueEvent(apiEvent);        		        

				LogDebug("[QueueEvent] STP terminated: " + m_singleThreadPool.isTerminated() + ", shutdown: " + m_singleThreadPool.isShutdown() + ", terminating: " + m_singleThreadPool.isTerminating());
				// If the pool is not running anymore
				if (m_singleThreadPool.isTerminated() || m_singleThreadPool.isTerminating() || m_singleThreadPool.isShutdown())
				{
					LogDebug("[QueueEvent] Restarting single threadpool");
					RestartSingleThreadPool();
				}        		
				
		        
		        if (RenleNixErrorTypes.IsErrorOk(error))
		        {
                    if (m_nonConcurrentTask.IsCanceled()) {
                        m_singleThreadPool.submit(m_nonConcurrentTask);
                    }
                    
		        	LogMsg("[QueueEvent] Done!");
		        }
		        else
		        	LogError("[QueueEvent] Error inserting in STP queue!", error);
        	}
        }
        catch( Exception e )
        {
            LogMsg("[QueueEvent] Exception: " + e.getLocalizedMessage());
            // Any exception ends here as 403, including a failed cast or a rejected submission.
            error = 403;
       	 }
		
		return error;
	}

    private void RestartSingleThreadPool() {
        // First request the abort
    	m_nonConcurrentTask.CleanQueue();
        // shutdownNow interrupts the running worker and discards tasks still waiting; a shut-down
        // executor can't be reused, so a new one is built and the non concurrent task submitted
        // again.
        m_singleThreadPool.shutdownNow();
        m_singleThreadPool = null;
        m_singleThreadPool = new ThreadPoolExecutor(1, 1, 120L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        m_singleThreadPool.submit(m_nonConcurrentTask);    	
    }    
        
    /**
     * Running file tasks are interrupted and waiting ones dropped; m_currentTasksMap is not
     * touched here.
     */
    private void RestartTripleThreadPool() {
        // First request the abort
        m_tripleThreadPool.shutdownNow();
        m_tripleThreadPool = null;
        m_tripleThreadPool = new ThreadPoolExecutor(1, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
    
    private void CleanQueues()
    {
    	// Failures are logged and swallowed so Restart still clears the map and builds new pools.
    	try {
    		m_nonConcurrentTask.CleanQueue();
    		m_singleThreadPool.shutdownNow();
    		m_tripleThreadPool.shutdownNow();    		
    	}
    	catch (Exception e)
    	{
            LogError("[CleanQueues] Unexpected exception, msg: " + e.getLocalizedMessage(), 304);    		
    	}
    }
    
    /**
     * Checks for the id and, when bAddIfNew is set and the id is absent, reserves it in one locked
     * step. It returns whether the id was already present, so the first caller for an id gets
     * false and later callers get true.
     */
    private boolean existJob(String uniqueId, boolean bAddIfNew)
    {
		synchronized (m_currentTasksMap) 
		{
			final boolean bRet = m_currentTasksMap.containsKey(uniqueId);
			if( bRet == false && bAddIfNew) m_currentTasksMap.put(uniqueId, null); 
	        return bRet;
		}        
    }
    
    /**
     * Replaces the null placeholder left by existJob with the built task.
     */
    private void updateJob(String uniqueId, final Runnable runable)
    {
		synchronized (m_currentTasksMap) 
		{
			m_currentTasksMap.put(uniqueId, runable);
		}    	
    }
    
    /**
     * Frees the id so the same message can be queued again; an id not in the map is ignored.
     */
    public void jobFinished( String uniqueId )
    {
		synchronized (m_currentTasksMap) 
		{
			m_currentTasksMap.remove(uniqueId);
		}    	    	
    }
    
    /**
     * Log helpers tag each entry with the class's simple name; LogError also appends the numeric
     * code.
     */
    protected void LogMsg(String message)
    {
    	Log.i(PhpManager.class.getSimpleName(), message);
    }
    
    protected void LogDebug(String message)
    {
    	Log.d(PhpManager.class.getSimpleName(), message);
    }
    
    protected void LogError(String message, int error)
    {
    	Log.e(PhpManager.class.getSimpleName(), message + ", error: " + error);
    }	
}
