/*
 * Notification callback taking a notification type and a count of newly visible spots; one
 * overload also passes a list of login ids.
 */
package com.renlenix.utils;

import com.renlenix.common.NotificationsDefinitions;

import java.util.List;

public interface SMNotificationsObserver
{
	void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, 
			                 int visibleNumberOfNewSpots);
	
	void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, 
            int visibleNumberOfNewSpots, List<String> chatFromLoginIdList);
}
