/*
 * Shows a short error toast for a failed cloud event, using the upload fragment for both the
 * activity context and the message text. Only the add-item-to-cloud event type produces a message.
 * Within it, offline and server-closed connections get a "try later" text, and a failed event gets
 * a processing-error text.
 */
package com.renlenix.spotbroslib;

import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.api.events.CApiEventTypes;

class EventErrorToastRunnable implements Runnable
{
    private final NotificationsDefinitions.NotificationType notificationType;
    private final int eventType;
    final MainActivity.UploadToCloudAsyncTasksFragment fragment;
    
    EventErrorToastRunnable(MainActivity.UploadToCloudAsyncTasksFragment f, int _eventType, NotificationsDefinitions.NotificationType _notificationType)
    {
        super();
        fragment = f;
        eventType = _eventType;
        notificationType = _notificationType;
    }

    @Override
    public void run()
    {
        // Any other event type, and any notification type other than the three handled below,
        // shows nothing.
        switch (eventType) {
            case CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD:
                switch (notificationType) {
                    case Offline:
                    case ConnectionClosedByServer:
                        RenlenixToast.makeAndShowToast(
                                fragment.getActivity(),
                                fragment.getString(R.string.msg_disconnected_try_later),
                                false);
                        break;
                        
                    // This is the last case, so reaching the closing brace ends the inner switch
                    // without a break.
                    case EventFailed:
                        RenlenixToast.makeAndShowToast(
                        fragment.getActivity(),
                        fragment.getString(R.string.error_processing_event),
                        false);
                }
                break;
        }
    }
}
