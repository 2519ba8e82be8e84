/*
 * Shows a fixed two-button prompt whose message is filled in with the application name, and
 * forwards the pressed button to the hosting activity. The callback is taken in onAttach only when
 * the activity implements the interface, and onClick uses it only while it is set.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

public class InviteMoreInfoDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnInviteMoreInfoDialogButtonClickListener {
        public void onInviteMoreInfoDialogButtonClick(int which);
    }

    private OnInviteMoreInfoDialogButtonClickListener m_callback;

    public InviteMoreInfoDialogFragment() {

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnInviteMoreInfoDialogButtonClickListener) {
            m_callback = (OnInviteMoreInfoDialogButtonClickListener) activity;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.dlg_invite_moreinfo_title)
                                    .setMessage(getString(R.string.dlg_invite_moreinfo_msg, getString(R.string.app_name)))
                                    .setPositiveButton(R.string.dlg_invite_moreinfo_positive, this)
                                    .setNegativeButton(R.string.dlg_invite_moreinfo_negative, this)
                                    .create();

        return dlg;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Dismissal is requested before the callback runs, whichever button was pressed.
        dismiss();

        if (m_callback != null) {
            m_callback.onInviteMoreInfoDialogButtonClick(which);
        }
    }

}
