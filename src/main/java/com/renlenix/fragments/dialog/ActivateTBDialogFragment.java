package com.renlenix.fragments.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Dialog offering to activate the promotion; its host gets the button pressed.
 */
public class ActivateTBDialogFragment extends DialogFragment {

    public interface OnActivateTBDialogButtonClickListener {
        public void onActivateTBDialogButtonClick(int which);
    }
}
