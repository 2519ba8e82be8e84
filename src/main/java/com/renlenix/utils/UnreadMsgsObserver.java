package com.renlenix.utils;

/**
 * Implementations receive one object ID with its target read flag.
 */
public interface UnreadMsgsObserver {
	//does the "dispatching" of the SetMessagesToRead request
	public void SetMessagesToRead(String objectID, boolean read);
}
