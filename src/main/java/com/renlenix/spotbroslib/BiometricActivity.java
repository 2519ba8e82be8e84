/*
 * Lock screen shown while access is blocked until the user passes a biometric check. The
 * blocked-access texts include the app name, and tapping the unlock view asks BiometricHelper for
 * another unlock. onCreate applies the theme and status bar, inflates the views, then initializes,
 * configures and starts the helper in that order. Back sends the user to the home screen instead
 * of closing this screen, and the window is marked secure once the activity stops.
 */
package com.renlenix.spotbroslib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlenix.base.ThemeUtils;
import com.renlenix.utils.BiometricHelper;
import com.renlenix.utils.Logger2;

public class BiometricActivity extends AppCompatActivity {

    private Window window;
    private BiometricHelper biometricHelper;

    private void setupViews() {
        final View unlockView = findViewById(AppResources.Id.imboxUnlock);
        final TextView blockView = (TextView) findViewById(AppResources.Id.imboxBlock);
        final TextView blockDescriptionView = (TextView) findViewById(AppResources.Id.imboxBlockDescription);
        // Both texts are format strings that take the app name as their argument.
        blockView.setText(getString(AppResources.StringRes.biometric_blocked_access, getString(AppResources.StringRes.app_name)));
        blockDescriptionView.setText(getString(AppResources.StringRes.biometric_blocked_access_description, getString(AppResources.StringRes.app_name)));
        unlockView.setOnClickListener(view -> onUnlockClicked(view));
    }

    private void onUnlockClicked(final View view) {
        biometricHelper.requestUnlock();
    }

    @Override
    public void onBackPressed() {
        // Launching the home screen in place of super.onBackPressed keeps back from finishing this
        // activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the layout is inflated with the chosen theme.
        setTheme(ThemeUtils.getThemeResId());
        window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));
        setContentView(AppResources.Layout.biometric_activity);
        setupViews();
        // The helper is created after setupViews, but before any click can run, so onUnlockClicked
        // finds it set.
        biometricHelper = new BiometricHelper(this);
        biometricHelper.initialize();
        biometricHelper.configure();
        biometricHelper.start();
    }


    @Override
    protected void onStop() {
        Logger2.debug("lifecycle- ");
        super.onStop();
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view; the
        // flag stays set for the rest of this window's life.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
