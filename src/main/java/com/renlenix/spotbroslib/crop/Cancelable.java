package com.renlenix.spotbroslib.crop;

import java.util.concurrent.ExecutionException;

// Cancelable:
//      A task that can be canceled.
public interface Cancelable<T> {
    // Requests the task to cancel.
    // Returns false if the task is not allowed to cancel.
    boolean requestCancel();

    // Waits the task to cancel and finish.
    // This function blocks until the task realizes the cancel.
    // This function can be safely called without mutex.
    void await() throws InterruptedException;

    // Returns the result when the task finishes.
    // Returns null if the task has canceled.
    // This function blocks until result is available,
    // so it can be safely called without mutex.
    T get() throws InterruptedException, ExecutionException;
}
