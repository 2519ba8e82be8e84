package com.renlenix.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

/**
 * Shown once, after the first items are added to the cloud: tells where they can be found.
 */
public class AddToCloudInfoDialogFragment extends DialogFragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.add_to_cloud_info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
