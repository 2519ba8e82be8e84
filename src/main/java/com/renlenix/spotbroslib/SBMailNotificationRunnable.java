/*
 * Reacts to a notification about one event type by first dismissing the viewer's progress dialog.
 * It then picks a response from the event type and the notification type. One event type only
 * reports a failed comment send. The mail-load event type reports connection loss with a
 * reconnect, or a load failure, and always marks the fragment's load as failed and finished. Every
 * other event type shows a generic message or only logs.
 */
package com.renlenix.spotbroslib;

import android.util.Log;

import com.renlenix.common.NotificationsDefinitions;

/**
 * Processes RenleNix notifications.
 *
 */
class SBMailNotificationRunnable implements Runnable {
    final SBMailViewerActivity.AsyncTasksFragment fragment;

    /**
     * Hidden constructor.
     */
    SBMailNotificationRunnable(SBMailViewerActivity.AsyncTasksFragment fragment, int iEventType, NotificationsDefinitions.NotificationType eType) {
        this.fragment = fragment;
        this.eventType = iEventType;
        this.notificationType = eType;
    }

    @Override
    public void run() {
        SBMailViewerActivity activity = (SBMailViewerActivity) fragment.getActivity();

        if(activity != null) {
            activity.m_progressDialog.dismiss();
        }

        switch(eventType)
        {
            // Only EventFailed produces feedback for this event; Offline and the other
            // notification types are ignored.
            case 285212771:
                if(activity != null) {
                    switch(notificationType)
                    {
                        case EventFailed:
                            activity.showToast(activity.getString(R.string.could_not_send_comment));
                            break;
                    }
                }
                break;

            case 285212797:
                if(activity != null) {
                    switch(notificationType) {
                        case Offline:
                        case ConnectionClosedByServer:
                            activity.onConnectionError(R.string.error_connection_down_will_retry_later);
                            // Offline and ConnectionClosedByServer share this path by falling
                            // through: the error is shown first, then the API is asked to
                            // reconnect.
                            activity.getActivityBase().getApi().DoReconnect();
                            break;

                        case EventFailed:
                            activity.showToast(activity.getString(R.string.could_not_load_sbmail));
                            break;
                    }
                }
                // Set whether or not an activity is attached, and for every notification type, so
                // the fragment afterwards reports the load as failed and no longer running.
                fragment.m_bSBMailLoadFailed = true;
                fragment.m_bLoadingSBMail = false;
                break;

            default:
                if(activity != null) {
                    switch(notificationType)
                    {
                        case Offline:
                            Log.d("SBMailViewerActivity", "[SBMailViewerActivity] Offline");
                            activity.showToast(activity.getString(R.string.msg_disconnected_try_later));
                            break;

                        // Unlike the mail-load case, a server-closed connection here is only
                        // logged, with no toast and no reconnect.
                        case ConnectionClosedByServer:
                            Log.d("SBMailViewerActivity", "[SBMailViewerActivity] ConnectionClosedByServer");
                            break;

                        case EventFailed:
                            activity.showToast(activity.getString(R.string.error_processing_event));
                            break;
                    }
                }
        }
    }

    private final int eventType;
    private final NotificationsDefinitions.NotificationType notificationType;
}
