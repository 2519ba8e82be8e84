package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.RenlenixConstants;

/**
 * Tells of the free 1 TB promotion and forwards whichever button was pressed to the host activity.
 */
public class ActivateTBDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnActivateTBDialogButtonClickListener {
        public void onActivateTBDialogButtonClick(int which);
    }

    private OnActivateTBDialogButtonClickListener m_callback;

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnActivateTBDialogButtonClickListener) {
            m_callback = (OnActivateTBDialogButtonClickListener) activity;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.dlg_activate_tb_title)
                                    .setMessage(getString(R.string.dlg_activate_tb_msg, RenlenixConstants.MIN_RECIPIENTS_TO_ACTIVATE_FREE_TB, getString(R.string.app_name)))
                                    .setPositiveButton(R.string.dlg_activate_tb_positive, this)
                                    .setNegativeButton(R.string.dlg_activate_tb_negative, this)
                                    .create();

        return dlg;
    }

    public void onClick(DialogInterface dialog, int which) {
        dismiss();

        if (m_callback != null) {
            m_callback.onActivateTBDialogButtonClick(which);
        }
    }
}
