/*
 * Finishes the viewer activity given at construction whenever the confirmation dialog reports a
 * click, no matter which button was pressed.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;

/**
 * When the exit is confirmed, the activity is finished.
 *
 */
class ConfirmExitClickListener implements DialogInterface.OnClickListener {
    final SBMailViewerActivity.ConfirmExitDialogFragment fragment;

    /**
     * Hidden constructor.
     */
    ConfirmExitClickListener(SBMailViewerActivity.ConfirmExitDialogFragment fragment, SBMailViewerActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so every button wired to this listener closes the
        // activity.
        activity.finish();
    }

    private final SBMailViewerActivity activity;
}
