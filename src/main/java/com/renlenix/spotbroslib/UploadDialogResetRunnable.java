/*
 * Resets a progress dialog's bar to zero when run, holding the dialog and the upload fragment it
 * was built with.
 */
package com.renlenix.spotbroslib;

import com.renlenix.dialogs.ProgressDialog;

class UploadDialogResetRunnable implements Runnable
{
    private final ProgressDialog uploadDialog;
    final MainActivity.UploadToCloudAsyncTasksFragment fragment;

    UploadDialogResetRunnable(MainActivity.UploadToCloudAsyncTasksFragment f, ProgressDialog dialog)
    {
        super();
        fragment = f;
        uploadDialog = dialog;
    }

    @Override
    public void run()
    {
        // This acts on the dialog instance captured at construction, not on whichever dialog is
        // current when it runs.
        uploadDialog.setProgress(0);
    }
}
