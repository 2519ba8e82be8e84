// Stand-in for Google Play services' availability check (the served one asks the device for the
// Google Play services app, which this device lacks, so it would never let the maps open) - the
// services are the local stand-ins in this build, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing can be installed or updated for the local stand-ins, so no error is recoverable. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "The maps in this build are a local stand-in for Google Play services and contain no"
                + " third-party open source software.";
    }
}
