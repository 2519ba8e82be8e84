package com.renlenix.service.statemachine;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.database.CApiEvenDataBaseWrapper;
import com.renlenix.service.RenleNixStateMachine;
import com.renlenix.utils.TaskProgressData;

/**
 * Callbacks every state of the machine must implement. getState returns the
 * RenleNixStateMachine.States value this instance stands for, so each subclass maps to one value.
 */
public abstract class StateMachineState {
    public abstract void EventReceived(int errorCode);
    public abstract void EventSent(boolean bGotACK);
    public abstract void ConnectResponse(int errorCode);
    public abstract void ProcessTaskEvent(CApiEvent apiEvent, boolean bError);
    public abstract void ProcessTaskEventProgress(TaskProgressData progressData);
    public abstract void DBPendingsFinished();
    public abstract CApiEvenDataBaseWrapper GetDataBase();
    public abstract boolean RestartD3Executor();
    public abstract boolean SubmitD3Task(Runnable task);
    public abstract void ManageACKs(CApiEvent apiEvent);
    public abstract RenleNixStateMachine.States getState();
}
