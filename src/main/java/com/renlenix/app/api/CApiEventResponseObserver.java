/*
 * Callback contract for receiving API results: a response event, task progress data, and error
 * notifications tagged with a notification type and a JNI thread id.
 */
package com.renlenix.app.api;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.utils.TaskProgressData;

public interface CApiEventResponseObserver {

	void ProcessResponseEvent(final CApiEvent event);

	void ProcessEventTaskProgress(final TaskProgressData taskProgressData);

	void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int JNIThreadID);
}
