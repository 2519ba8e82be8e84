package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

/**
 * Tells the user something is disabled in the settings and offers to open them: the host
 * activity is told when the user accepts.
 */
public class OpenSettingsDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface OnOpenSettingsClickListener {
        public void onOpenSettingsClick();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_OPEN_SETTINGS_TITLE = "openSettingsTitle";

    private OnOpenSettingsClickListener m_callback;

    public static OpenSettingsDialogFragment newInstance(int titleId, int messageId) {
        return newInstance(titleId, messageId, R.string.settings);
    }

    /**
     * @param openSettingsTitle text of the button that opens the settings
     */
    public static OpenSettingsDialogFragment newInstance(int titleId, int messageId, int openSettingsTitle) {
        OpenSettingsDialogFragment fragment = new OpenSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleId);
        args.putInt(ARG_MESSAGE, messageId);
        args.putInt(ARG_OPEN_SETTINGS_TITLE, openSettingsTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnOpenSettingsClickListener) {
            m_callback = (OnOpenSettingsClickListener) activity;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setMessage(args.getInt(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_OPEN_SETTINGS_TITLE), this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    public void onClick(DialogInterface dialog, int which) {
        dismiss();

        if (which == DialogInterface.BUTTON_POSITIVE && m_callback != null) {
            m_callback.onOpenSettingsClick();
        }
    }
}
