/*
 * Callback contract through which a created object reports a change of kind NotificationType to
 * its creator, which implements this interface.
 */
package com.renlenix.utils;

/**
 * This interface is use for objects try to notificate its creator their state or data
 * changes, so the interface has to be implemented on the creator side.
 * */
public interface ParentNotificatorInterface
{
	/**
	 * Kinds of change a notifier can report.
	 */
	public enum NotificationType
	{
		ContactsUpdated,
		SpotsGroupsUpdated
	};
	
	/***
	 * This method will be called each time the notificator object has to make
	 * any notification
	 * @param notification_type The type of notification
	 * */
	void NotifyOfStateChanged(NotificationType notification_type);
}
