/*
 * Shows the about screen: the app version, a contact button that opens a mail chooser addressed to
 * the support address, and four tappable license entries. Every license tap goes through
 * startLicenseActivity, which hands LicenseActivity either a raw resource id or ready license
 * text, plus a resolved title. The Up button in the action bar closes the screen.
 */
package com.renlenix.spotbroslib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixActivity;
import com.renlenix.common.NotificationsDefinitions;

import java.util.List;

public class AboutActivity extends RenlenixActivity {
    private View m_absLicenseImageView;
    private View m_viewPagerIndicatorLicenseImageView;
    private View m_pullToRefreshLicenseImageView;
    private View m_googleMapsApiV2LicenseImageView;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.about_renlenix_activity);
        // These three calls make the app icon act as Up, so tapping it reaches
        // onOptionsItemSelected as android.R.id.home.
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The four license views are looked up once here and each gets its own click listener
        // below.
        m_absLicenseImageView = findViewById(R.id.absLicenseImageView);
        m_viewPagerIndicatorLicenseImageView = findViewById(R.id.viewPagerIndicatorLicenseImageView);
        m_googleMapsApiV2LicenseImageView = findViewById(R.id.googleMapsApiLicenseImageView);
        m_pullToRefreshLicenseImageView = findViewById(R.id.pullToRefreshLicenseImageView);

        Button contactUsButton = (Button)findViewById(R.id.contactUsButton);
        TextView versionTextView = (TextView)findViewById(R.id.versionTextView);

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the handlers to mail apps; the recipient
                // comes from the support_email string resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_email), null));
                try {
                    // If no installed app can handle the mail intent, startActivity throws
                    // ActivityNotFoundException, which the catch turns into a toast instead of a
                    // crash.
                    startActivity(Intent.createChooser(emailIntent, "Send a mail ..."));
                }
                catch (ActivityNotFoundException ex) {
                    showToast(getString(R.string.could_not_find_email_application), true);
                }
            }
        });

        versionTextView.setText(RenlenixApplication.getVersionName());

        m_absLicenseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLicenseActivity(R.raw.abs_license, null, R.string.abs_license);
            }
        });

        m_viewPagerIndicatorLicenseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLicenseActivity(R.raw.viewpagerindicator_license, null, R.string.view_pager_indicator_license);
            }
        });

        m_pullToRefreshLicenseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLicenseActivity(R.raw.pull_to_refresh_license, null, R.string.pull_to_refresh_license);
            }
        });

        m_googleMapsApiV2LicenseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Maps license has no raw file, so fileId is 0 and the text is fetched from
                // Play services at tap time.
                startLicenseActivity(0, GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(AboutActivity.this), R.string.google_maps_api_v2_license);
            }
        });
    }

    /**
     * Required by the base activity; notifications are ignored on this screen.
     */
    @Override
    public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int errorCode, final List<String> notificationData) {
        // Do Nothing, this notification is not of use for us here
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity, which returns to the previous screen; any other item goes
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return  true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The extras keys "LicenseFileId", "LicenseText" and "Title" must match what LicenseActivity
     * reads. Callers pass either a raw id with null text or 0 with text, and the title id is
     * turned into a string here.
     */
    private void startLicenseActivity(int fileId, String licenseText, int titleId) {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("LicenseFileId", fileId);
        intent.putExtra("LicenseText", licenseText);
        intent.putExtra("Title", getString(titleId));
        startActivity(intent);
    }
}
