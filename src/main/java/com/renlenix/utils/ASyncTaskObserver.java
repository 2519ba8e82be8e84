/*
 * Callback for tasks named by TaskId: finished with a success flag, or cancelled.
 */
package com.renlenix.utils;

public interface ASyncTaskObserver {
    public static enum TaskId {
        ResetPassword, LoadUsers
    }

    public void TaskFinished(TaskId taskId, boolean isSuccess);

    public void TaskCancelled();
}
