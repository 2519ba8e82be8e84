package com.renlenix.spotbroslib;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.dialogs.AlertDialog;

/*
 This activity must be the base activity of every activity that shows a google map.
 This activity checks that the device has all the required for using google maps api v2:
 1. The google play services is installed.
 2. The device is OpenGL ES v2 enabled.
 */

public abstract class BaseMapActivity extends RenlenixFragmentActivity {
    /*
     This method checks if Google Play Services is installed (google maps api v2 needs this service).
     Returns true if it is, no otherwise.
     */
    protected boolean googleMapsAPIAvailable() {
        boolean bRet = true;
        // Check if Google Play Services is installed
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Every non-SUCCESS result returns false. A recoverable error shows a dialog that finishes
        // the activity when dismissed; any other error finishes it at once.
        if(result != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(result)) {
                // The user can resolve the error, show the Google Play services error dialog.
                ErrorFragmentDialog.newInstance(result).show(getSupportFragmentManager(), "errorDialog");
            } else {
                // An unrecoverable error has occurred and the operation cannot continue.
                Toast.makeText(this, R.string.google_maps_v2_not_available, Toast.LENGTH_LONG).show();
                finish();
            }
            bRet = false;
        }
        return bRet;
    }

    /*
     This method checks if OpenGL ES v2 is supported by the current device (needed for displaying maps).
     Returns true if it is, no otherwise.
     */
    protected boolean openGLV2Available() {
        boolean supportsEs2;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 is 2.0. For example, ES 3.1 is 0x30001 and passes.
        supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        // Show an error dialog in case OpenGL ES v2 is not supported by this device.
        if (!supportsEs2) {
            (new OpenGLErrorFragmentDialog()).show(getSupportFragmentManager(), "openGLErrorDialog");
        }
        // On false, the dialog finishes the activity when dismissed, so callers should not go on
        // setting up the map.
        return supportsEs2;
    }

    /**
     * Dialog to show that Google Play services is not installed.
     */
    public static class ErrorFragmentDialog extends DialogFragment {
        static final String ARG_STATUS = "status";

        /**
         * Creates a new ErrorFragmentDialog.
         */
        static ErrorFragmentDialog newInstance(int errorStatus) {
            Bundle args = new Bundle();
            // The status is kept in the arguments bundle so it is still there when the framework
            // re-creates the fragment.
            args.putInt(ARG_STATUS, errorStatus);

            ErrorFragmentDialog errorDialog = new ErrorFragmentDialog();
            errorDialog.setArguments(args);
            return errorDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorStatus = getArguments().getInt(ARG_STATUS);
            return GooglePlayServicesUtil.getErrorDialog(errorStatus, getActivity(), 0);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // getActivity is null once the fragment is detached, for example during teardown.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Dialog to show open GL not available.
     */
    public static class OpenGLErrorFragmentDialog extends DialogFragment {

        /**
         * A public no-argument constructor lets the framework re-create the fragment after a
         * configuration change.
         */
        public OpenGLErrorFragmentDialog() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder( getActivity() )
                    .setMessage(R.string.maps_not_available_open_gl_error)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // Nothing to do here: onDismiss finishes the activity, which also covers
                        // back and outside taps.
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            // end the activity
                        }
                    }).create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
