/*
 * Lets the user pick one of three chat-organization modes, shown as checkable rows. The current
 * choice lives in m_selectedOption, and select() keeps it in step with the checked row, the
 * summary text and the process settings, which it uploads on every call. On a fresh start the
 * choice comes from settings. After recreation it comes from the saved instance state instead.
 * User clicks also flag the setting as manually changed, and in enterprise behaviour the privacy
 * row and its separator are hidden.
 */
package com.renlenix.spotbroslib;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.base.RenlenixActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ProcessSettings;

import java.util.List;

public class MyChatsOrganizationActivity extends RenlenixActivity implements View.OnClickListener
{
    public static final int OPTION_CONTACTS_SPOTS = 1;
    public static final int OPTION_PRIVACY = 2;
    public static final int OPTION_ALLTOGETHER = 3;
    /**
     * Bundle key that carries m_selectedOption across activity recreation.
     */
    private static final String STATE_SELECTED_OPTION = "selectedOption";
    
    /**
     * Starts at 0, which matches no option, so the first select() call finds no previous row to
     * uncheck.
     */
    private int m_selectedOption;

    private CheckedTextView m_contactsSpotsOption;
    private CheckedTextView m_privacyOption;
    private CheckedTextView m_allTogetherOption;
    private TextView m_summary;
    
    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, List<String> params)
    {
    }
    
    @Override
    protected void onCreateInternal(Bundle icicle)
    {
        setContentView(R.layout.mychats_organization_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        m_contactsSpotsOption = (CheckedTextView)findViewById(R.id.option_contacts_spots);
        m_contactsSpotsOption.setOnClickListener(this);

        m_privacyOption = (CheckedTextView)findViewById(R.id.option_privacy);
        m_privacyOption.setOnClickListener(this);

        m_allTogetherOption = (CheckedTextView)findViewById(R.id.option_alltogether);
        m_allTogetherOption.setOnClickListener(this);
        
        m_summary = (TextView)findViewById(R.id.summary);
        
        // Skipped on recreation, because onRestoreInstanceState runs after onCreate and selects
        // the saved option.
        if (icicle == null) {
            // restore selection from settings
            ProcessSettings settings = m_activityBase.getSettings();
            select(settings.getMyChatsOrganization());
        }
        
        if (Properties.isEnterpriseBehaviour()) {
            m_privacyOption.setVisibility(View.GONE);
            findViewById(R.id.option_privacy_separator).setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to OPTION_PRIVACY when the key is absent. Restoring also rewrites and
        // re-uploads the settings, since select() always does.
        int selectedOption = savedInstanceState.getInt(STATE_SELECTED_OPTION, OPTION_PRIVACY);
        select(selectedOption);
    }
    
    @Override
    public void onClick(View v)
    {
        ProcessSettings settings = m_activityBase.getSettings();
        
        int id = v.getId();
        if (id == R.id.option_contacts_spots)
        {
            select(OPTION_CONTACTS_SPOTS);
            // Only user clicks set the manual-change flag; selections made on create or restore
            // leave it alone.
            settings.setMyChatsOrganizationManuallyChanged(true);
        }
        else if (id == R.id.option_privacy)
        {
            select(OPTION_PRIVACY);
            settings.setMyChatsOrganizationManuallyChanged(true);
        }
        else if (id == R.id.option_alltogether)
        {
            select(OPTION_ALLTOGETHER);
            settings.setMyChatsOrganizationManuallyChanged(true);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        // Only the home/up item is handled, by closing the activity; every other item returns
        // false so it can be handled elsewhere.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }
        return handled;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored here so onRestoreInstanceState can re-select the same row after recreation.
        outState.putInt(STATE_SELECTED_OPTION, m_selectedOption);
        super.onSaveInstanceState(outState);
    }
    
    private void select(int option) {
        
        // Unchecking the previous row first keeps exactly one row checked; for example, moving
        // from 1 to 3 unchecks the contacts/spots row, then checks the all-together row.
        CheckedTextView oldSelection = getView(m_selectedOption);
        if (oldSelection != null) {
            oldSelection.setChecked(false);
        }
        
        CheckedTextView selection = getView(option);
        // Requires option to be 1, 2 or 3; any other value makes getView return null and this call
        // throws NullPointerException.
        selection.setChecked(true);
        
        int summary = 0;
        switch (option) {
            case OPTION_CONTACTS_SPOTS:
                summary = R.string.pref_mychats_org__contacts_spots__summary;
                break;
            case OPTION_PRIVACY:
                summary = R.string.pref_mychats_org__private_public__summary;
                break;
            case OPTION_ALLTOGETHER:
                summary = R.string.pref_mychats_org__alltogether__summary;
                break;
        }
        // A zero summary means no option matched, so the existing text is left in place.
        if (summary != 0) {
            m_summary.setText(summary);
        }
        
        m_selectedOption = option;

        // Every selection, including the ones made during create and restore, is written to
        // settings and uploaded.
        ProcessSettings settings = m_activityBase.getSettings();
        settings.setMyChatsOrganization(m_selectedOption);
        settings.uploadSettings();

    }
    
    /**
     * Maps an option constant to its row view, returning null for any other value, such as the
     * initial 0.
     */
    private CheckedTextView getView(int option) {
        CheckedTextView view = null;
        switch (option) {
            case OPTION_CONTACTS_SPOTS:
                view = m_contactsSpotsOption;
                break;
            case OPTION_PRIVACY:
                view = m_privacyOption;
                break;
            case OPTION_ALLTOGETHER:
                view = m_allTogetherOption;
                break;
        }
        return view;
    }

}
