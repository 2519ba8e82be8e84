/*
 * Turns an API response into user feedback on the fragment's activity. Only event type 285212840
 * is handled: it is cast to CApiUploadEmailBook_R, and its result code picks either a success
 * toast or one of two error dialogs with a single accept button.
 */
package com.renlenix.spotbroslib;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiUploadEmailBook_R;
import com.renlenix.base.RenlenixToast;
import com.renlenix.dialogs.AlertDialog;

class MainActivity$RequestResultListenerFragment$1 implements Runnable {
    final MainActivity.RequestResultListenerFragment fragment;
    private final CApiEvent apiEvent;

    MainActivity$RequestResultListenerFragment$1(MainActivity.RequestResultListenerFragment fragment, CApiEvent apiEvent) {
        this.fragment = fragment;
        this.apiEvent = apiEvent;

    }

    @Override
    public void run() {
        // Any other event type matches no case, so nothing is shown.
        switch (apiEvent.GetEventType()) {

            case 285212840:
                // The cast depends on the event type matching the response class; any other object
                // here would throw ClassCastException.
                CApiUploadEmailBook_R uploadEmailBookResp = (CApiUploadEmailBook_R)apiEvent;
                // Result codes other than 0, 1 and 2 match no case and produce no feedback.
                switch (uploadEmailBookResp.getResultCode()) {
                    case 0:
                        RenlenixToast.makeAndShowToast(fragment.getActivity(), fragment.getString(R.string.invite_response_success),
                                true);

                        break;
                    case 1:
                        AlertDialog alertDialogError = new AlertDialog.Builder(fragment.getActivity()).setMessage(
                                fragment.getString(R.string.invite_response_permission_error)).setPositiveButton(
                                fragment.getString(R.string.btn_accept), null).create();
                        alertDialogError.show();
                        break;
                    case 2:
                        AlertDialog alertDialogDomainError = new AlertDialog.Builder(fragment.getActivity()).setMessage(
                                fragment.getString(R.string.dlg_enter_email_to_invite_domain_error2))
                                .setPositiveButton(fragment.getString(R.string.btn_accept), null)
                                .create();
                        alertDialogDomainError.show();
                        break;
                }

                break;

        }

    }
}
