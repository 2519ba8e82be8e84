/*
 * Shows connection-failure toasts for event type 285212839, based on the notification type
 * captured at construction. Every other event type or notification type returns without showing
 * anything.
 */
package com.renlenix.spotbroslib;

import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;

class MainActivity$RequestResultListenerFragment$2 implements Runnable {
    final MainActivity.RequestResultListenerFragment fragment;
    private final int eventType;
    private final NotificationsDefinitions.NotificationType notificationType;

    MainActivity$RequestResultListenerFragment$2(MainActivity.RequestResultListenerFragment fragment, int eventType, NotificationsDefinitions.NotificationType notificationType) {
        this.fragment = fragment;
        this.eventType = eventType;
        this.notificationType = notificationType;

    }

    @Override
    public void run() {

        switch (eventType) {
            case 285212839:
                // Offline and ConnectionClosedByServer show the disconnect toast and then, after
                // this switch, the generic processing-error toast as well, so two toasts appear;
                // EventFailed shows only the generic one.
                switch (notificationType) {
                    case Offline:
                    case ConnectionClosedByServer:
                        RenlenixToast.makeAndShowToast(fragment.getActivity(), fragment.getString(R.string.msg_disconnected_try_later), false);
                        break;
                    case EventFailed:
                        break;
                    // Returning here, rather than breaking, skips the generic toast below.
                    default:
                        return;
                }

                RenlenixToast.makeAndShowToast(fragment.getActivity(), fragment.getString(R.string.error_processing_event), false);
                break;
            default:
                return;
        }
    }
}
