package com.renlenix.fragments.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Holds only the listener type that MainActivity and SettingsActivity implement; nothing shows this dialog.
 */
public class ActivateTBDialogFragment extends DialogFragment {

    public interface OnActivateTBDialogButtonClickListener {
        public void onActivateTBDialogButtonClick(int which);
    }
}
