/*
 * When the dialog is dismissed, stores the current time as the last new-version check date,
 * uploads the settings and clears the fragment's m_mustShowDialog flag.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;

import com.renlenix.base.ActivityBase;

class MainActivity$AsyncTaskFragment$1 implements DialogInterface.OnDismissListener {
    final MainActivity.AsyncTaskFragment fragment;

    MainActivity$AsyncTaskFragment$1(MainActivity.AsyncTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ActivityBase.getInstance().getSettings().setNewVersionLastCheckDate(System.currentTimeMillis());
        ActivityBase.getInstance().getSettings().uploadSettings();
        fragment.m_mustShowDialog = false;

    }
}
