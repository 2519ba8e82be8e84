/*
 * Callback receiving, as a string, the directory that holds the updated profile pictures.
 */
package com.renlenix.utils;

/**
 * This interface should be implemented by clients which are interested to be notified
 * when the current user's profile pictures are updated.
 * */
public interface ProfilePicObserver {

	void profilePicUpdated(String profilePicsDirectory);
}
