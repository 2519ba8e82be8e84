/*
 * Callbacks a task uses to report received and sent events, connect response codes, processed
 * events, progress and the end of database pendings, and to reach the event database wrapper and
 * submit or restart D3 work.
 */
package com.renlenix.coms;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.utils.TaskProgressData;

public interface TaskObserver {
  public abstract void EventReceived( int eventType );
  
  public abstract void EventSent( boolean bSent );
  
  public abstract void ConnectResponse( int code );

  public abstract CApiEvenDataBaseWrapper GetDataBase();
  
  public abstract boolean SubmitD3Task( Runnable task );
  
  public abstract boolean RestartD3Executor();
  
  public abstract void ManageACKs( CApiEvent event );

  /**
   * The notify flag is passed through with the event.
   */
  public abstract void ProcessTaskEvent( CApiEvent currApiEvent, boolean notify );
  
  public abstract void ProcessTaskEventProgress( TaskProgressData progressData );
  
  public abstract void DBPendingsFinished();
}
