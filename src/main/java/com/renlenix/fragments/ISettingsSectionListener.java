/*
 * Callback that reports the fragment class of the settings section that has been selected.
 */
package com.renlenix.fragments;

import com.actionbarsherlock.app.SherlockFragment;

public interface ISettingsSectionListener {

    public void sectionChanged(Class<? extends SherlockFragment> cls);
}
