package com.renlenix.utils;

/**
 * Receives the online status result of an asynchronous service request.
 */
public interface AsyncServiceRequestObserver {
    //ToDo: Add parameter for ConIndex (sbcode) someHow.
    public void ProcessOnlineStatusResult(int onlineStatus);
}
