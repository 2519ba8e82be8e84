/*
 * Mutable pair linking a FailedResponseActions value with a NotificationType. The fields are
 * public and can be set through the constructor or SetValues. The no-argument constructor leaves
 * both fields null.
 */
package com.renlenix.utils;

import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.utils.FailedResponsesManager.FailedResponseActions;

public class ActionNotificationSt {
    public FailedResponseActions action;
    public NotificationType notification;

    public ActionNotificationSt() {

    }

    public ActionNotificationSt(FailedResponseActions inAction, NotificationType inNotification) {
        action = inAction;
        notification = inNotification;
    }

    public void SetValues(FailedResponseActions inAction, NotificationType inNotification) {
        action = inAction;
        notification = inNotification;
    }
}
