/*
 * A worker that drains a blocking queue of API events: QueueEvent adds events from any thread, and
 * run takes them one by one, sets a crypto level, serializes each through this parser and then
 * calls the subclass's ChildRun. A serialization error or a thrown exception becomes a
 * CApiWebFailedEvent with the request id, event type and an error code, handed to the
 * StateMachineState given to the constructor. Cancellation is the running thread's interrupt flag.
 * The crypto accessors here return fixed defaults (no key, level and capability -1) unless a
 * subclass overrides them.
 */
package com.renlenix.coms;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.core.CApiEventParserBase;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.common.RenleNixErrorTypes;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.RenleNixException;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Generic communication task
 */
public abstract class ComsLinkedTaskBase extends JsonParser implements Runnable {
	
	/**
	 * Actual event being processed by the task.
	 */
	protected CApiEvent m_currApiEvent;
	
	/**
	 * The State Machine that created the task.
	 */
	protected StateMachineState m_currStateMachineState;
	
	/**
	 * Queue of events still to send
	 */
	private volatile LinkedBlockingQueue<CApiEvent> m_apiEventQ;
	
	/**
	 * The parser
	 */
	protected CApiEventParserBase m_apiEventParser;

	/**
	 * Loops until the thread is interrupted: take() blocks until an event is queued, and an
	 * interrupt while waiting throws InterruptedException, which ends the loop.
	 */
	public void run() {
		while (!IsCanceled()) {
			LogDebug("[run] running");
			
			try {
				// Get a pending event
				m_currApiEvent = m_apiEventQ.take();
				
				if (m_currApiEvent == null) {
					LogError("[run] Empty Queue!", 2);
					break;
				}
				
				LogDebug("[run] Serializing event: " + m_currApiEvent.GetStrEventType() + ", addr:" + m_currApiEvent);
				// The crypto level is set before Serialize so it reflects the event being
				// serialized, not the previous one.
				SetCryptoLevel(GetCryptoLevelForEvent(m_currApiEvent));
				
				// Serialize writes the event through this parser and returns an error code;
				// ChildRun runs only when that code is OK.
				int error = m_currApiEvent.Serialize(this);
				if (RenleNixErrorTypes.IsErrorOk(error)) {
					ChildRun();
					LogMsg("[run] Event serialized!");
				}
				else {
					if (IsCanceled())
						LogDebug("[run] Could not Serialize the event: " + m_currApiEvent.GetStrEventType() + ", Task interrupted. Error: " + error);
					else
						LogError("[run] Could not Serialize the event: " + m_currApiEvent.GetStrEventType(), error);
					
					// The state machine gets a failed event with the original request id and event
					// type so it can match the failure to its request; "T678" marks a
					// serialization error here, "T13000" an exception below.
					CApiWebFailedEvent failEvent = new CApiWebFailedEvent();
					failEvent.SetRequestId(m_currApiEvent.GetRequestId());
					failEvent.SetFailedEventType(m_currApiEvent.GetEventType());
					failEvent.SetErrno("T678");
					
					m_currStateMachineState.ProcessTaskEvent(failEvent, false);
				}
			}
			catch (RenleNixException e) {
				LogError("[run] RenleNixException msg: " + e.GetReason(), e.GetRenleNixError());

				CApiWebFailedEvent failEvent = new CApiWebFailedEvent();
				failEvent.SetRequestId(m_currApiEvent.GetRequestId());
				failEvent.SetFailedEventType(m_currApiEvent.GetEventType());
				failEvent.SetErrno("T13000");
				m_currStateMachineState.ProcessTaskEvent(failEvent, false);
				
			} catch (InterruptedException e) {
				LogWarning("[run] InterruptedException msg: " + e.getLocalizedMessage());
				break;
			} catch (Exception e) {
				LogError("[run] Exception msg: " + e.getLocalizedMessage(), 2);
				// Reporting is wrapped in its own try so an exception while building or sending
				// the report is only logged and the loop carries on.
				try {
					CApiWebFailedEvent failEvent = new CApiWebFailedEvent();
					failEvent.SetRequestId(m_currApiEvent.GetRequestId());
					failEvent.SetFailedEventType(m_currApiEvent.GetEventType());
					failEvent.SetErrno("T13000");
					m_currStateMachineState.ProcessTaskEvent(failEvent, false);
				} catch (Exception e1) {
					LogError("[run] Exception inside exception, msg: " + e1.getLocalizedMessage(), 2);
				}
			}
			
			// Checked again after handling so an interrupt set during ChildRun or reporting stops
			// the task before the next take().
			if (IsCanceled()) break;
		}
	}
	
	/**
	 * Returns 0 when the event was queued, 401 for a null event, 402 when there is no queue and
	 * 403 when put() threw.
	 */
	public int QueueEvent(CApiEvent apiEvent) {
		int error = 0; // NO ERROR
		
		if (apiEvent == null) {
			LogError("[QueueEvent] Error! Cannot queue a null event!", 403);
			error = 401;
		}
		else if (m_apiEventQ == null) {
			LogMsg("[QueueEvent] Error! m_apiEventQ Cannot queue a null event!");
			error = 402;
		}
		else {
			try {
				LogMsg("[QueueEvent] Queue event: " + apiEvent.GetStrEventType());
				m_apiEventQ.put(apiEvent);
			} catch (InterruptedException e) {
				LogWarning("[QueueEvent] InterruptedException msg: " + e.getLocalizedMessage());
			} catch (Exception e) {
				LogError("[run] Exception msg: " + e.getLocalizedMessage(), 2);
				error = 403;
			}
		}
		
		return error;
	}
	
	/**
	 * Pending events are dropped without any failure report; the event already taken by run is not
	 * affected.
	 */
	public void CleanQueue() {
		m_apiEventQ.clear();
	}
	
	public ComsLinkedTaskBase(StateMachineState currStateMachineState) {
		m_currStateMachineState = currStateMachineState;
		m_apiEventQ = new LinkedBlockingQueue<CApiEvent>();
	}
	
	abstract protected void LogDebug(String msg);
	abstract protected void LogError(String msg, int error);
	abstract protected void LogWarning(String msg);
	abstract protected void LogMsg(String msg);
	
	protected boolean IsCanceled() {
		// isInterrupted() leaves the flag set, so each later check and the blocking take() still
		// see it.
		return Thread.currentThread().isInterrupted();
	}
	
	protected void NotifyObserver(CApiEvent apiEvent) {
		m_currStateMachineState.ProcessTaskEvent(apiEvent, false);
	}
	
	protected int GetCurrentRequestId() {
		return (m_currApiEvent != null) ? m_currApiEvent.GetRequestId() : -1;
	}
	
	/**
	 * Extra steps to complete execution of current task (If any)
	 */
	abstract protected void ChildRun();
	
	/*
	 * Crypto settings related
	 */

	public boolean KeyIsSet() {
		return false;
	}
	
	public byte[] SetIV() {
		return null;
	}
	
	public void SetIV(byte[] iv) {
	}
	
	public void SetCryptoLevel(int cryptoLevel) {
	}
	
	public int GetCryptoLevel() {
		return -1;
	}
	
	public void SetCryptoCapability(int cryptoCapability) {
	}
	
	public int GetCryptoCapability() {
		return -1;
	}
	
	/**
	 * With the defaults here, KeyIsSet() is false and the capability is -1, so a normal event gets
	 * ENCRYPT_AUTH (-1 is not NO_ENCRYPTION), a failed-event notice gets NO_ENCRYPT_NO_AUTH, and a
	 * peer reporting capability 0 gets NO_ENCRYPT_AUTH.
	 */
	public int GetCryptoLevelForEvent(CApiEvent event) {
		// Initialization
		int cryptoLevel = EventCryptoLevel.NO_ENCRYPT_NO_AUTH;
		
		// Checks crypto level according the event
		switch (event.GetEventType()) {
			// Session key requests and replies stay at NO_ENCRYPT_NO_AUTH whatever the key state
			// or capability.
			case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY:
			case CApiEventTypes.API_EVENT_TYPE_GET_SESSION_KEY_R:
				break;
				
			case CApiEventTypes.API_EVENT_TYPE_NOTIFY_FAILED_EVENT:
				// Without a key this event is sent with no encryption and no auth
				if (!KeyIsSet()) 
					break;
				// fall through
				
			default:
				// Auth only when the peer has no encryption capability
				cryptoLevel = (GetCryptoCapability() == CryptoCapabilities.NO_ENCRYPTION)
						? EventCryptoLevel.NO_ENCRYPT_AUTH : EventCryptoLevel.ENCRYPT_AUTH;
		}
		
		return cryptoLevel;
	}
}
