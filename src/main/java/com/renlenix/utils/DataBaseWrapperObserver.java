package com.renlenix.utils;

/**
 * The last message date is passed in seconds.
 */
public interface DataBaseWrapperObserver {
	public ProcessSettings getSettings();
	public void UpdateLastMsgDate(long lastMsgDateInSeconds);
	public boolean MustNotifyOnMessageDownload();
	public void GetProfileForUpdate(String sMail);
	public void RefreshAgenda();
}
