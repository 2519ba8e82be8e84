/*
 * Shows an indeterminate progress dialog with a file's name and size while that file is prepared,
 * and tells the hosting activity which server location was abandoned if the user cancels. The
 * callback is taken in onAttach when the activity implements the interface and cleared in
 * onDetach, and onCancel uses it only while it is set.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.FileProgressDialog;
import com.renlenix.dialogs.ProgressDialog;

public class PrepareFileForSharingDialogFragment extends DialogFragment {

    public interface PrepareFileForSharingDialogListener {
        public void onPrepareFileForSharingDialogCancelled(String serverLocation);
    }

    private static final String ARG_SERVER_LOCATION = "ServerLocation";
    private static final String ARG_FILENAME = "Filename";
    private static final String ARG_FILE_SIZE = "FileSize";

    private PrepareFileForSharingDialogListener m_callback;

    public PrepareFileForSharingDialogFragment() {

    }

    public static PrepareFileForSharingDialogFragment newInstance(String serverLocation, String filename, long fileSize) {
        PrepareFileForSharingDialogFragment frag = new PrepareFileForSharingDialogFragment();

        // store the args
        Bundle args = new Bundle();
        args.putString(ARG_SERVER_LOCATION, serverLocation);
        args.putString(ARG_FILENAME, filename);
        args.putLong(ARG_FILE_SIZE, fileSize);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PrepareFileForSharingDialogListener) {
            m_callback = (PrepareFileForSharingDialogListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with a null second argument and 0 as the third; the file details shown come from
        // the arguments below.
        FileProgressDialog dlg = FileProgressDialog.getDefaultPrepareFileProgressDialog(getActivity(), null, 0);
        dlg.setIndeterminate(true);
        if (getArguments() != null) {
            dlg.setFilename(getArguments().getString(ARG_FILENAME));
            dlg.setFileSize(getArguments().getLong(ARG_FILE_SIZE));
        }
        dlg.setCancelable(true);
        // The back action can cancel the dialog, which leads to onCancel, but a touch outside it
        // cannot.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The server location tells the host which preparation to abandon; when there are no
        // arguments nothing is reported.
        if (m_callback != null && getArguments() != null) {
            m_callback.onPrepareFileForSharingDialogCancelled(getArguments().getString(ARG_SERVER_LOCATION));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference keeps a detached fragment from calling into, or holding on to,
        // the old activity.
        m_callback = null;
    }

    /**
     * Switches the shown dialog between indeterminate and determinate display; it does nothing
     * while getDialog() returns null.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (getDialog() != null)
        ((ProgressDialog)getDialog()).setIndeterminate(indeterminate);
    }
}
