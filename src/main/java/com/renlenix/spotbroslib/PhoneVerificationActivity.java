/*
 * Runs a two-step phone verification inside this activity and returns the outcome as an activity
 * result. start() launches it for a result with an API key and optional country codes carried as
 * extras. onCreateContent then shows a VerifyPhoneFragment. When a number is submitted it is
 * replaced by a VerifySmsFragment, and both steps go on the back stack. Verification finishes with
 * RESULT_OK; cancelling, or pressing back at the first step, finishes with RESULT_CANCELED. Errors
 * only show a dialog and leave the current step on screen.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.renlenix.base.BaseActivity;
import com.renlenix.base.ThemeUtils;
import com.renlenix.fragments.VerifyPhoneFragment;
import com.renlenix.fragments.VerifySmsFragment;
import com.renlenix.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneVerificationActivity extends BaseActivity {
    public static final String EXTRA_API_KEY =  "INPUT_API_KEY";
    public static final String EXTRA_COUNTRY_CODES = "ENABLED_COUNTRY_CODES";

    /**
     * Sets the result before finishing so the caller's onActivityResult receives it.
     */
    public void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    /**
     * The SMS step gets the API key reported by the phone fragment's callback, not the key passed
     * in here.
     */
    private void showPhoneVerification(final String key, List<Integer> countryCodes, final FragmentActivity activity, final int container) {
        VerifyPhoneFragment.Callbacks callbacks = new VerifyPhoneFragment.Callbacks() {
            @Override
            public void onCancel() {
                finishWithResult(RESULT_CANCELED);
            }

            @Override
            public void onPhoneNumberSubmitted(String apiKey, String phoneNumber) {
                VerifySmsFragment.Callbacks smsCallbacks = new VerifySmsFragment.Callbacks() {
                    @Override
                    public void onVerified() {
                        finishWithResult(RESULT_OK);
                    }

                    @Override
                    public void onError(String message) {
                        DialogUtils.showError(activity, message);
                    }
                };
                showVerifySmsFragment(activity, apiKey, phoneNumber, smsCallbacks, container);
            }

            @Override
            public void onError(String error) {
                DialogUtils.showError(activity, error);
            }
        };
        showVerifyPhoneFragment(activity, key, countryCodes, callbacks, container);
    }

    @Override
    public void onBackPressed() {
        // Only the phone step on the support back stack (count 1) means back cancels the whole
        // flow. With the SMS step showing the count is 2, so control moves on to the later
        // branches.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        if (backStackCount == 1)
            finishWithResult(RESULT_CANCELED);
        else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        requiresSession = false;
        getSupportActionBar().hide();
        setContentView(AppResources.Layout.phone_verification_activity);
        // The country codes list is null when start() was given none, and showVerifyPhoneFragment
        // then omits that argument.
        showPhoneVerification(getIntent().getStringExtra(EXTRA_API_KEY),
                getIntent().getIntegerArrayListExtra(EXTRA_COUNTRY_CODES), this,
                AppResources.Id.container);

        Window window = getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));
    }

    /**
     * Country codes are copied into an ArrayList because Bundle stores only ArrayList for integer
     * lists. The replace is added to the back stack, so it becomes the entry onBackPressed counts.
     */
    public static void showVerifyPhoneFragment(final FragmentActivity activity, String key, List<Integer> countryCodes, final VerifyPhoneFragment.Callbacks callbacks, int container) {
        Bundle args = new Bundle();
        args.putString("api_key", key);
        if (countryCodes != null)
            args.putIntegerArrayList("enabled_country_codes", new ArrayList<Integer>(countryCodes));

        VerifyPhoneFragment f = new VerifyPhoneFragment();
        f.setArguments(args);

        f.setCallbacks(callbacks);

        activity.getSupportFragmentManager().beginTransaction().addToBackStack("verifyPhoneNumber").replace(container, f, "verifyPhoneNumber").commit();
    }

    public static void showVerifySmsFragment(FragmentActivity activity, String key, String phoneNumber, VerifySmsFragment.Callbacks callbacks, int container) {
        Bundle args = new Bundle();
        args.putString("api_key", key);
        args.putString("phone_number", phoneNumber);

        VerifySmsFragment f = new VerifySmsFragment();
        f.setArguments(args);

        f.setCallbacks(callbacks);

        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // whereas commit would. If the activity is recreated, the transaction can be lost.
        activity.getSupportFragmentManager().beginTransaction().addToBackStack("verifySmsCode").replace(container, f, "verifySmsCode").commitAllowingStateLoss();
    }

    public static void start(Activity parent,
                             String key,
                             List<Integer> countryCodes,
                             int requestCode) {
        // The extra is omitted entirely when countryCodes is null, rather than stored as an empty
        // list.
        Intent intent = new Intent(parent, PhoneVerificationActivity.class);
        intent.putExtra(EXTRA_API_KEY, key);
        if (countryCodes != null)
            intent.putIntegerArrayListExtra(EXTRA_COUNTRY_CODES, new ArrayList<Integer>(countryCodes));

        parent.startActivityForResult(intent, requestCode);
    }
}
