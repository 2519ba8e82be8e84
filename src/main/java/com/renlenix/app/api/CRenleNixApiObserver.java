/*
 * Callback contract through which the API layer can deliver numbered notifications with string
 * arguments, raw service events, and task progress updates.
 */
package com.renlenix.app.api;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.utils.TaskProgressData;

import java.util.List;

public interface CRenleNixApiObserver
{
	void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,int NotificationId,List<String> ArgList);

	void ProcessServiceNotification(CApiEvent event);

	void ProcessTaskProgress(TaskProgressData progress);
}
