/*
 * Runs the account registration form and, when started with ACTION_COMPLETE_PROFILE, a form that
 * completes an existing profile. In register mode a click validates the fields and asks for
 * confirmation. It then writes the details to the local database, starts the API registration and
 * waits behind a progress dialog until ProcessNotification reports the outcome. In
 * complete-profile mode the validated fields go to RetainedFragment, whose AsyncTask sends an HTTP
 * GET and, on success, opens the login screen. Shared state includes the selected country index
 * into three parallel resource arrays, the hashed password and the gender code, all loaded from
 * the stored profile in onCreateInternal and written back in onPause.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;
import com.renlenix.adapters.DeviceAccountEmailAdapter;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.UIUtils.ClickSpan;
import com.renlenix.utils.Utils;
import com.renlenix.utils.Validations;
import com.renlenix.views.Spinner;
import com.renlenix.api.events.CApiEventTypes;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the next button only; the intent action chosen by the caller decides the
 * form layout and which submit path runs.
 */
public class NewAccountActivity extends RenlenixFragmentActivity implements OnClickListener
{
    /**
     * Register mode, also used whenever the intent has no action.
     */
    public static final String      ACTION_REGISTER             = "com.renlenix.spotbroslib.ACTION_REGISTER";
    /**
     * Complete-profile mode: onStart hides the email row and the terms, shows the last name row
     * and relabels the password and button.
     */
    public static final String      ACTION_COMPLETE_PROFILE     = "com.renlenix.spotbroslib.ACTION_COMPLETE_PROFILE";

    /** Action to use by default in case that no one has been specified. */
    private static final String     ACTION_DEFAULT              = ACTION_REGISTER;

    public static final String      INPUT_EMAIL                 = "com.renlenix.spotbroslib.NEW_ACCOUNT_EMAIL";
    /**
     * Extra with the plain current password; confirmCompleteProfile sends its MD5 hex digest as
     * the old password.
     */
    public static final String      INPUT_PASSWORD_OLD          = "com.renlenix.spotbroslib.PASSWORD_OLD";
    public static final String      INPUT_VALIDATE_PHONE        = "VALIDATE_PHONE";

    /** Intent parameter to indicate that onCreate() should start registration automatically. */
    public static final String      INTENT_PARAM_START_REGISTER = "startRegistration";

    // Countries list
    private String[]                m_iso3countriesArray;
    /**
     * Country names shown by the country spinner; m_iso3countriesArray, this array and
     * m_countryPrefixArray are indexed together, so index i must mean the same country in all
     * three.
     */
    private String[]                m_countryNamesArray;
    /**
     * Dialing prefixes as strings; doRegister and saveMyData parse the selected entry with
     * Integer.valueOf, and loadMyData matches stored prefixes against it.
     */
    private String[]                m_countryPrefixArray;
    /**
     * Index of the selected country, or -1 when none is known; validateInputData rejects -1, and
     * doRegister and saveMyData do nothing while it is negative.
     */
    private int                     m_currCountryPrefixId;

    /**
     * Starts as "", loadMyData replaces it with the stored value (null becomes ""), and doRegister
     * and saveMyData replace it with the MD5 digest of the password field, or null when that field
     * is empty. While null, doRegister and saveMyData skip their work.
     */
    private String                  m_password                  = "";

    /**
     * Plain password from INPUT_PASSWORD_OLD; null when the extra is absent.
     */
    private String                  m_oldPassword;

    private View                    m_emailRow;
    private View                    m_passwordRow;
    private TextView                m_passwordTextView;
    private View                    m_emailSeparator;
    private View                    m_passwordSeparator;
    /**
     * The last name row and its separator are shown only in complete-profile mode.
     */
    private View                    m_lastNameRowSeparator;
    private View                    m_lastNameRow;

    private Spinner                 m_countriesSpinner;
    private Spinner                 m_genderSpinner;
    private EditText                m_phoneEditText;
    private AutoCompleteTextView    m_emailEditText;
    private EditText                m_passwordEditText;
    private EditText                m_nameEditText;
    private EditText                m_lastNameEditText;
    private TextView                m_termsAndConditionsTextView;
    private CheckBox                m_termsAndConditionsCheckBox;
    /**
     * Also driven by RetainedFragment's task, which disables it and changes its label while an
     * activation request runs.
     */
    private Button                  m_nextButton;
    private View                    m_acceptTermsLayout;
    private View                    m_registerButtonLayout;

    // Dialogue_Progress
    private ProgressDialog          m_dialog;
    /**
     * Created with the activity on the main thread, so the Runnables that ProcessNotification
     * posts here always touch views on the UI thread.
     */
    private Handler                 m_handler                   = new Handler();
    /**
     * Changed only by connection-error notifications; it counts 0, 1 and is reset to 0 when it
     * would reach 2.
     */
    private int                     m_numConnectionTries        = 0;

    private View                    m_noteView;

    /**
     * "" when no gender is chosen, otherwise "M" or "F"; the gender spinner listener and
     * loadMyData keep it in step with the spinner.
     */
    private String                  m_gender                    = "";
    /**
     * True only when the starting intent carries INTENT_PARAM_START_REGISTER set to true.
     */
    private boolean                 m_bStartRegister;

    /**
     * Inclusive bounds for a trimmed last name, read from integer resources and used only by
     * isLastNameValid and its error message.
     */
    private int                     m_lastNameMinLength;
    private int                     m_lastNameMaxLength;

    /**
     * Lives across configuration changes, so an activation request started before a rotation still
     * reports to the new activity instance.
     */
    private RetainedFragment        m_retainedFragment;

    /**
     * Either leaves at once for MainActivity when the database status is 6, or builds the form.
     * findViews must run before getCountryCodeAndSetPrefix because it loads the country arrays.
     * loadMyData then overrides the locale-based guesses with any stored profile.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState)
    {
        // Timed analytics event; onPause ends it.
        Flurry.logEvent("NavigationRegister", true);
        // First look at DB if user already exists just got to main Activity
        if (m_activityBase.getDataBase().GetStatus() == 6)
            goToMainActivity();
        else
        {
            // Reset before the locale lookup, so the index stays -1 when no country matches.
            m_currCountryPrefixId = -1; // Invalid country prefix
            setContentView(R.layout.new_account_layout);

            m_oldPassword = getIntent().getStringExtra(INPUT_PASSWORD_OLD);

            // Call to find retained fragment if found.
            m_retainedFragment = RetainedFragment.findOrCreate(getSupportFragmentManager());

            // Search and save views for future use
            findViews();

            // A null prefix means the country is guessed from the device locale; a stored prefix
            // applied by loadMyData on the next step takes precedence.
            getCountryCodeAndSetPrefix(null);

            // In order to take old register data
            loadMyData();

            // Reads the optional auto-start flag; a missing extra leaves registration to the user.
            m_bStartRegister = false;
            if (getIntent().hasExtra(INTENT_PARAM_START_REGISTER))
                m_bStartRegister = getIntent().getExtras().getBoolean(INTENT_PARAM_START_REGISTER);

            // Auto-start calls doRegister directly with the values loadMyData restored, without
            // going through validateInputData or the confirmation dialog.
            if (m_bStartRegister)
                doRegister();

            // Read after the auto-start call; this is safe because doRegister never uses these
            // bounds.
            m_lastNameMinLength = getResources().getInteger(R.integer.sb_user_last_name_min_length);
            m_lastNameMaxLength = getResources().getInteger(R.integer.sb_user_last_name_max_length);
        }
    }

    /**
     * Applies the mode's layout changes on every start. Register mode keeps the layout as
     * inflated; only complete-profile mode hides and shows rows and renames the title and button.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        String action = getIntent().getAction();
        if (action == null)
        {
            action = ACTION_REGISTER;
        }
        if (action.equals(ACTION_COMPLETE_PROFILE))
        {
            setTitle(R.string.complete_your_profile);
            m_emailSeparator.setVisibility(View.GONE);
            m_emailRow.setVisibility(View.GONE);
            m_acceptTermsLayout.setVisibility(View.GONE);
            m_passwordTextView.setText(R.string.new_password);
            m_lastNameRowSeparator.setVisibility(View.VISIBLE);
            m_lastNameRow.setVisibility(View.VISIBLE);
            m_registerButtonLayout.setBackgroundColor(Color.TRANSPARENT);
            m_nextButton.setText(R.string.complete_profile);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Makes this activity the receiver of state machine notifications again, since doRegister's
     * outcome arrives through ProcessNotification. It also leaves for MainActivity if the status
     * reached 6 while the activity was in the background.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        m_activityBase.getStateMachine().setCurrentNotificationObserver(this);
        if (m_activityBase.getDataBase().GetStatus() == 6) goToMainActivity();
    }

    /**
     * Every pause writes the current form into the profile through saveMyData, so loadMyData can
     * restore it on the next creation.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveMyData();
        Flurry.endTimedEvent("NavigationRegister");
    }

    /**
     * Tidies up views and the progress dialog. Any exception thrown while dismissing the dialog is
     * ignored, so it cannot interrupt destruction.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The views are null when onCreateInternal went straight to MainActivity and findViews
        // never ran.
        if (m_countriesSpinner != null)
        {
            m_countriesSpinner.setClickable(false);
            m_phoneEditText.setKeyListener(null);
        }
        try
        {
            if (m_dialog != null)
                m_dialog.dismiss();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Looks up every view, loads the three country arrays and attaches adapters and listeners.
     * Both spinner adapters apply the app font and text size scaling to rows.
     */
    private void findViews()
    {
        m_emailRow = findViewById(R.id.emailRow);
        m_passwordRow = findViewById(R.id.passwordRow);
        m_passwordTextView = (TextView) findViewById(R.id.passwordTextView);
        m_emailSeparator = findViewById(R.id.emailSeparator);
        m_passwordSeparator = findViewById(R.id.passwordSeparator);

        m_lastNameRowSeparator = findViewById(R.id.lastNameRowSeparator);
        m_lastNameRow = findViewById(R.id.lastNameRow);

        // At First, catch countries from the list of resources
        m_iso3countriesArray = RenlenixApplication.getAppContext().getResources()
            .getStringArray(R.array.country_codes);
        m_countryNamesArray = RenlenixApplication.getAppContext().getResources()
            .getStringArray(R.array.countries);
        m_countryPrefixArray = RenlenixApplication.getAppContext().getResources()
            .getStringArray(R.array.country_code_numbers);
        m_countriesSpinner = (Spinner) findViewById(R.id.countrySpinner);
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, m_countryNamesArray)
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View result = super.getView(position, convertView, parent);
                // Styling is applied only to newly inflated rows; a recycled convertView was
                // already styled when it was first created.
                if (convertView == null)
                {
                    UIUtils.modifyFont(result);
                    UIUtils.modifyTextSizeBySettingsFactor(result);
                }
                return result;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View result = super.getDropDownView(position, convertView, parent);

                if (convertView == null)
                {
                    UIUtils.modifyFont(result);
                    UIUtils.modifyTextSizeBySettingsFactor(result);
                }
                return result;
            }
        };

        countriesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_countriesSpinner.setAdapter(countriesAdapter);

        // Keeps m_currCountryPrefixId equal to the position the user picks.
        m_countriesSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id)
            {
                setCountryCode(position);
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent)
            {
                // Do Nothing
            }
        });
        m_genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
        m_genderSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the placeholder entry and maps to "", which validateInputData
                // rejects; position 1 maps to "M" and any later position to "F".
                if (position == 0)
                {
                    m_gender = "";
                }
                else if (position == 1)
                {
                    m_gender = "M";
                }
                else
                {
                    m_gender = "F";
                }
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent)
            {
                // Do nothing
            }
        });

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item,
            RenlenixApplication.getAppContext().getResources().getStringArray(R.array.gender))
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View result = super.getView(position, convertView, parent);
                if (convertView == null)
                {
                    UIUtils.modifyFont(result);
                    UIUtils.modifyTextSizeBySettingsFactor(result);
                }
                return result;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View result = super.getDropDownView(position, convertView, parent);

                if (convertView == null)
                {
                    UIUtils.modifyFont(result);
                    UIUtils.modifyTextSizeBySettingsFactor(result);
                }
                return result;
            }
        };

        genderAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        m_genderSpinner.setAdapter(genderAdapter);

        m_phoneEditText = (EditText) findViewById(R.id.phoneNumberEditText);

        m_emailEditText = (AutoCompleteTextView) findViewById(R.id.emailEditText);
        // Offers the device's account emails as completion suggestions for the email field.
        m_emailEditText.setAdapter(new DeviceAccountEmailAdapter(this,
            android.R.layout.simple_list_item_1));

        m_passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        m_nameEditText = (EditText) findViewById(R.id.nameEditText);

        m_lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);

        m_termsAndConditionsTextView = (TextView) findViewById(R.id.acceptTermsAndConditionsTextView);
        // Turns the given phrase inside the terms text into a link that opens ShowTermsActivity
        // with request code 0.
        UIUtils.clickify(m_termsAndConditionsTextView,
            getString(R.string.terms_and_conditions_read_terms_and_conditions),
            new ClickSpan.OnClickListener()
            {

                @Override
                public void onClick()
                {
                    Intent i = new Intent(NewAccountActivity.this, ShowTermsActivity.class);
                    startActivityForResult(i, 0);
                }
            });

        m_termsAndConditionsCheckBox = (CheckBox) findViewById(R.id.acceptTermsAndConditionsCheckBox);

        m_nextButton = (Button) findViewById(R.id.nextButton);
        m_nextButton.setOnClickListener(this);

        m_noteView = findViewById(R.id.noteView);
        m_acceptTermsLayout = findViewById(R.id.acceptTermsLayout);
        m_registerButtonLayout = findViewById(R.id.registerButtonLayout);
    }

    /**
     * Request code 0 is the terms screen. An OK result ticks the acceptance box and any other
     * result, including leaving with back, clears it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 0:
            if (resultCode == RESULT_OK)
            {
                m_termsAndConditionsCheckBox.setChecked(true);
            }
            else
            {
                m_termsAndConditionsCheckBox.setChecked(false);
            }
            break;
        }
    }

    /**
     * finish() removes this screen, so pressing back from MainActivity does not return to the
     * form.
     */
    private void goToMainActivity()
    {
        Intent i = new Intent(NewAccountActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /*
     * Called from the registration error dialogs to go back to the login screen.
     */
    public void goBackToLoginActivity()
    {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /*
     * This method will get user country from the default locale's iso3 code, in order to set the
     * phone prefix for renlenix.
     */
    private void getCountryCodeAndSetPrefix(String prefix)
    {
        // With a null prefix it compares the locale's ISO3 country code with m_iso3countriesArray.
        // For example, a locale code found at index 5 selects spinner entry 5, and no match leaves
        // the index at -1 with the spinner untouched. With a prefix it searches
        // m_countryPrefixArray; if nothing matches, the previous index is kept and applied again.
        if (prefix == null)
        {
            String iso3Country = Locale.getDefault().getISO3Country();
            m_currCountryPrefixId = -1;
            for (int i = 0; i < m_iso3countriesArray.length; i++)
            {
                if (m_iso3countriesArray[i].equals(iso3Country))
                {
                    m_currCountryPrefixId = i;
                    break;
                }
            }
            if (m_currCountryPrefixId >= 0) setCountryCode(m_currCountryPrefixId);
        }
        else
        {
            for (int i = 0; i < m_countryPrefixArray.length; i++)
            {
                if (m_countryPrefixArray[i].equals(prefix))
                {
                    m_currCountryPrefixId = i;
                    break;
                }
            }
            setCountryCode(m_currCountryPrefixId);
        }

    }

    /*
     * This method will set automatically the indicated country.
     */
    private void setPrefix(String prefix)
    {
        // Has no break, so when several entries share the same prefix the last one in the array is
        // selected; when none match, the selection is left unchanged.
        for (int i = 0; i < m_countryPrefixArray.length; i++)
            if (m_countryPrefixArray[i].equals(prefix))
            {
                m_currCountryPrefixId = i;
                setCountryCode(m_currCountryPrefixId);
            }
    }

    /**
     * Makes the email and password rows visible again after the user chooses to edit from a
     * dialog; onStart hides the email row in complete-profile mode.
     */
    private void editDetails()
    {
        m_emailRow.setVisibility(View.VISIBLE);
        m_passwordRow.setVisibility(View.VISIBLE);
        m_emailSeparator.setVisibility(View.VISIBLE);
        m_passwordSeparator.setVisibility(View.VISIBLE);

    }

    /*
     * This method sets the country code
     */
    private void setCountryCode(int position)
    {
        // The spinner's listener also calls this method, so both paths leave the spinner and
        // m_currCountryPrefixId showing the same index.
        m_countriesSpinner.setSelection(position);
        m_currCountryPrefixId = position;
    }

    /**
     * Normalizes the phone and email fields, then runs the checks in a fixed order and shows a
     * toast for the first failure only. The checks are: email present and well formed, name 3 to
     * 20 trimmed characters, last name (complete-profile only), gender, country, phone 4 to 20
     * numeric characters, password present and at least 7 characters, and accepted terms (register
     * only). For example, a phone typed as "612 345 678" becomes "612345678", 9 digits, and
     * passes.
     */
    private boolean validateInputData()
    {
        boolean b_ok = false;
        // First we do some string replacements
        // Remove white spaces in phone number
        m_phoneEditText.setText(m_phoneEditText.getText().toString().replace(" ", "")
            .replace("\n", "").trim());

        // Remove white spaces in email
        ArrayAdapter<?> emailAdapter = (ArrayAdapter<?>) m_emailEditText.getAdapter();
        // The adapter is removed while the text is replaced, so rewriting the field does not
        // trigger filtering or pop up the suggestion list.
        m_emailEditText.setAdapter(null);
        m_emailEditText.setText(m_emailEditText.getText().toString().replace(" ", "")
            .replace("\n", "").trim());
        m_emailEditText.setAdapter(emailAdapter);

        // A missing action counts as register mode, the same default that onStart and onClick use.
        String action = getIntent().getAction();
        if (action == null)
        {
            action = ACTION_REGISTER;
        }

        // Then catched variables to show errors
        if (m_emailEditText.getText().toString().equals(""))
            showToast(getString(R.string.error_email));
        else if (!Validations.isEmailValid(m_emailEditText.getText().toString()))
            showToast(getString(R.string.error_email_format));
        else if (!(m_nameEditText.getText().toString().trim().length() >= 3 && m_nameEditText
            .getText().toString().trim().length() <= 20))
            showToast(getString(R.string.error_no_name));
        else if (action.equals(ACTION_COMPLETE_PROFILE) && !isLastNameValid())
        {
            // The message is formatted with the same bounds that isLastNameValid checks.
            showToast(getString(R.string.error_last_name_length, Integer.valueOf(m_lastNameMinLength),
                                Integer.valueOf(m_lastNameMaxLength)));
        }
        else if (m_gender == null || m_gender.length() == 0)
            showToast(getString(R.string.error_gender));
        else if (m_currCountryPrefixId == -1)
            showToast(getString(R.string.error_country));
        else if (!(m_phoneEditText.getText().toString().length() >= 4 && m_phoneEditText.getText()
            .toString().length() <= 20) || !Validations.isNumeric(m_phoneEditText.getText().toString()))
            showToast(getString(R.string.error_phone));
        else if (m_passwordEditText.getText().toString().equals(""))
            showToast(getString(R.string.error_password));
        else if (m_passwordEditText.getText().toString().length() < 7)
            showToast(getString(R.string.error_password_length));
        else if ((action.equals(ACTION_REGISTER)) && !m_termsAndConditionsCheckBox.isChecked())
            showToast(getString(R.string.error_accept_terms));
        else
            b_ok = true;

        return b_ok;
    }

    /**
     * Bounds are inclusive on the trimmed text; for example, with bounds 2 and 30, "  Li " trims
     * to "Li" and passes.
     */
    private boolean isLastNameValid()
    {
        boolean isValid = false;
        String lastName = m_lastNameEditText.getText().toString().trim();
        if ((lastName.length() >= m_lastNameMinLength) && (lastName.length() <= m_lastNameMaxLength))
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Hashes the text's default-charset bytes with the named MessageDigest algorithm. Each digest
     * byte is then written as two nibbles, each as its decimal value, so the output length varies.
     * For example, byte 0xAB gives nibbles 10 and 11 and appends "1011", while 0x05 appends "05".
     * An unknown algorithm is logged and yields "".
     */
    public String getEncoded(String texto, String algoritmo)
    {
        String output = "";
        try
        {
            byte[] textBytes = new byte[texto.getBytes().length];
            textBytes = texto.getBytes();

            MessageDigest md = MessageDigest.getInstance(algoritmo);
            md.update(textBytes); // Agrega los bytes para la codificación
            byte[] codigo = md.digest(); // Realiza la codificación y retorna un valor de tipo arreglo de bytes
            String cod = "";

            // The & with 0xf0 and 0xf keeps each nibble in the range 0 to 15 even for negative
            // bytes.
            for (byte b:codigo)
            {
                // Convierte cada byte y lo agrega a la variable de retorno
                cod += Byte.toString((byte) ((b & 0xf0) >> 4));
                cod += Byte.toString((byte) (b & 0xf));
            }
            output = cod;

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(NewAccountActivity.class.getName(), getString(R.string.msg_error_sms));
        }
        return output;
    }

    /**
     * Fills the form from the first row of the stored profile, read by column index: 1 name, 3
     * email, 4 gender, 5 phone, 6 password and 12 prefix. An empty cursor is just closed, and the
     * fields keep their locale-based and empty defaults.
     */
    private void loadMyData()
    {
        Cursor c = m_activityBase.getDataBase().getProfileDetails(false);

        if (!c.moveToFirst())
        {
            c.close();
        }
        else
        {
            String mail = c.getString(3);
            // The adapter is removed during setText, for the same reason as in validateInputData.
            ArrayAdapter<?> emailAdapter = (ArrayAdapter<?>) m_emailEditText.getAdapter();
            m_emailEditText.setAdapter(null);
            // A blank stored email falls back to the device's own account email.
            m_emailEditText.setText(TextUtils.isEmpty(mail.trim()) ? Utils.getDeviceEmail() : mail);
            m_emailEditText.setAdapter(emailAdapter);
            m_password = c.getString(6);
            if (m_password == null)
                m_password = "";
            String name = c.getString(1);
            m_nameEditText.setText(name == null ? "" : name);
            String phone = c.getString(5);
            m_phoneEditText.setText(phone);
            // The stored prefix is an int and is turned back into a string to match
            // m_countryPrefixArray entries; for example, 44 is looked up as "44".
            Integer prefix = Integer.valueOf(c.getInt(12));
            setPrefix(prefix.toString());
            // Reverse of the gender spinner mapping: empty or null selects the placeholder, "M"
            // selects 1, and any other value selects 2.
            m_gender = c.getString(4);
            if (m_gender == null || m_gender.length() == 0)
            {
                m_genderSpinner.setSelection(0);
            }
            else
            {
                if (m_gender.equals("M"))
                {
                    m_genderSpinner.setSelection(1);
                }
                else
                {
                    m_genderSpinner.setSelection(2);
                }
            }

            c.close();
        }

    }

    /**
     * Starts the registration only when no progress dialog is showing, which blocks a second
     * submission, and when a password value and country are present. The form is written into the
     * database before the API is asked to register. The result arrives later through
     * ProcessNotification, or the database status already reads 6 and the activity moves straight
     * to MainActivity.
     */
    private void doRegister()
    {
        // First check if registration is being launched
        if ((m_dialog == null || !m_dialog.isShowing()) && m_password != null
            && m_currCountryPrefixId >= 0)
        {
            // An empty password field turns m_password into null; otherwise the field is hashed
            // again, never the stored digest, so repeated calls do not hash twice.
            String auxPass = m_passwordEditText.getText().toString();

            // Check if the user wants to change the password
            if (auxPass.length() == 0)
            {
                m_password = null;
            }
            else
            {
                m_password = Utils.GetMd5DigestString(auxPass);
            }

            // Then insert/modify data with stateMachine in order to log in
            String name = m_nameEditText.getText().toString().trim();
            // The last name is left blank at registration.
            String lastname = "   ";
            // Registration sends a three-space last name, a fixed birth date string and a default
            // about-me text built from the app name.
            String aboutMe = getString(R.string.i_am_new_to_renlenix, getString(R.string.app_name));
            int count = m_activityBase
                .getDataBase()
                .InsertRegistrationDetails(
                    name,
                    lastname,
                    m_emailEditText.getText().toString().trim(),
                    m_gender,
                    Integer.valueOf(m_countryPrefixArray[m_currCountryPrefixId]),
                    m_phoneEditText.getText().toString().trim(), m_password, "01-01-1970", aboutMe,
                    false, -1);

            // A zero count from the insert means nothing was stored, so the API is never called.
            if (count == 0)
                showToast(getString(R.string.msg_error_insert_db));
            else
            {
                int status = m_activityBase.getDataBase().GetStatus();
                if (status == 6)
                    goToMainActivity();
                else
                {
                    // Set before DoRegister so that any notification it triggers already reaches
                    // this activity.
                    m_activityBase.getStateMachine().setCurrentNotificationObserver(this);
                    boolean bRet = getActivityBase().getApi()
                                                        .DoRegister();
                    if (!bRet)
                    {
                        // A refused DoRegister is reported as a connection problem when the state
                        // machine sees the network down, and otherwise as a request to reinstall
                        // or clear data.
                        if (getActivityBase().getStateMachine().IsNetworkDown())
                        {
                            showOkErrorDialog(getString(R.string.error_check_internet_connection));
                        }
                        else
                        {
                            showOkErrorDialog(getString(R.string.error_reinstall_or_clear_data, getString(R.string.app_name)));
                        }
                    }
                    else
                    {
                        // Launch Progress Dialog
                        m_dialog = new ProgressDialog(NewAccountActivity.this);
                        m_dialog.setMessage(getString(R.string.text_registering));
                        m_dialog.setIndeterminate(false);
                        // Cancelling the progress dialog closes the whole screen, not just the
                        // dialog.
                        m_dialog.setOnCancelListener(new OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                finish();
                            }
                        });
                        m_dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Shows a message whose OK button only dismisses it.
     */
    public void showOkErrorDialog(String message)
    {
        Dialog dialog = new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
        dialog.show();
    }

    /************************ CRUD methods **************************/

    private void saveMyData()
    {
        // Runs on every pause with the same guard and password hashing as doRegister, then
        // overwrites the stored credentials with the current field text and a three-space last
        // name.
        if (m_password != null && m_currCountryPrefixId >= 0)
        {
            String auxPass = m_passwordEditText.getText().toString();

            if (auxPass.length() == 0)
            // Check if the user wants to change the password
            {
                m_password = null;
            }
            else
            {
                m_password = Utils.GetMd5DigestString(auxPass);
            }

            m_activityBase.getDataBase().UpdateCredentials(m_nameEditText.getText().toString(),
                "   ", m_emailEditText.getText().toString(), m_password,
                m_phoneEditText.getText().toString(),
                Integer.valueOf(m_countryPrefixArray[m_currCountryPrefixId]), m_gender);

        }

    }

    /************************** OnClick **********************************/

    public void onErrorDialogPositiveAnswer()
    {
        // If the client is too old, send the user to the store.
        if (m_activityBase.getStateMachine().m_bClientTooOld)
        {
            // Acts only when the state machine has flagged the client as too old; it opens the
            // store address from resources and closes this screen.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                .parse(getString(R.string.store_url)));
            startActivity(goToMarket);
            finish();
        }
    }

    /**
     * Setting the field back to null lets doRegister's no-dialog guard pass again.
     */
    private void closeDialog()
    {
        if (m_dialog != null)
        {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    /**
     * Can be called from outside the UI thread, so all work is posted to m_handler. The first
     * switch handles outcomes specific to the register events. The second switch then runs for
     * every event type and handles generic failures by closing the progress dialog and showing an
     * error.
     */
    @Override
    public void ProcessNotification(final NotificationType notificationType, final int eventType)
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Handle the event type
                switch (eventType)
                {
                // Request-stage notifications for either register API version; each named failure
                // closes the progress dialog, except the connection cases.
                case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT:
                case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2:

                    switch (notificationType)
                    {
                    // The email belongs to another account. The modal dialog either goes back to
                    // the login screen or reopens the email and password rows for editing.
                    case UserAlreadyExist:
                    {
                        closeDialog();

                        TreeMap<String, String> params = new TreeMap<String, String>();
                        params.put("ErrorType", "EmailLinkedToOtherUser");
                        Flurry.logEvent("ErrorOnRegister", params);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            NewAccountActivity.this)
                            .setMessage(
                                getString(R.string.msg_error_register_user_exist,
                                    getString(R.string.app_name)))
                            .setPositiveButton(R.string.btn_go_to_link,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        goBackToLoginActivity();
                                    }
                                })
                            .setNegativeButton(R.string.edit,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        editDetails();
                                    }
                                });
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();

                    }
                    break;

                    // The phone belongs to another account. The review button only dismisses the
                    // dialog, so the form can be corrected.
                    case PhoneLinkedToOtherUser:
                    {
                        closeDialog();
                        TreeMap<String, String> params = new TreeMap<String, String>();
                        params.put("ErrorType", "PhoneLinkedToOtherUser");
                        Flurry.logEvent("ErrorOnRegister", params);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            NewAccountActivity.this)
                            .setMessage(getString(R.string.error_phone_linked_to_other_user,
                                getString(R.string.app_name), getString(R.string.support_email)))
                            .setPositiveButton(R.string.btn_go_to_link,
                                new DialogInterface.OnClickListener()
                                {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        goBackToLoginActivity();
                                    }
                                })
                            .setNegativeButton(R.string.btn_review,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();
                        break;
                    }

                    // Treated as unexpected for this event; it is logged and the dialog is closed
                    // without telling the user.
                    case EventFailed:
                    {
                        TreeMap<String, String> params = new TreeMap<String, String>();
                        params.put("ErrorType", "OtherError");
                        Flurry.logEvent("ErrorOnRegister", params);
                        closeDialog();
                        LogError("[ProcessNotification] EventFailed notification should not ever happen here!");
                    }
                    break;

                    case DataError:
                    {
                        TreeMap<String, String> params = new TreeMap<String, String>();
                        params.put("ErrorType", "DataError");
                        Flurry.logEvent("ErrorOnRegister", params);
                        closeDialog();
                        showOkErrorDialog(getString(R.string.error_data_error));
                    }
                    break;
                    // Connection problems keep the progress dialog open. When the network is down
                    // its text changes to say a retry will follow; otherwise only the retry
                    // counter moves.
                    case Offline:
                    case ConnectionClosedByServer:
                    case InternalServerTimeOutOnAuth:

                        if (m_dialog != null && m_dialog.isShowing())
                        {
                            if (getActivityBase().getStateMachine().IsNetworkDown())
                            {
                                TreeMap<String, String> params = new TreeMap<String, String>();
                                params.put("ErrorType", "NoNetworkError");
                                Flurry.logEvent("ErrorOnRegister", params);
                                m_dialog.setMessage(getString(R.string.error_connection_down_will_retry_later));
                            }
                            else
                            {
                                TreeMap<String, String> params = new TreeMap<String, String>();
                                params.put("ErrorType", "ConnectionError");
                                Flurry.logEvent("ErrorOnRegister", params);
                                // Count connection retries and reset the counter after the second one.
                                m_numConnectionTries++;
                                if (m_numConnectionTries > 1)
                                {
                                    m_numConnectionTries = 0;
                                }
                            }
                        }
                        break;

                    // Any other notification on a register request event just closes the progress
                    // dialog.
                    default:
                        closeDialog();
                    }
                    break;
                // Response-stage notifications; a successful registration refreshes the user's own
                // data and moves to MainActivity.
                case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_R:
                case CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT_V2_R:
                    switch (notificationType)
                    {
                        case AccountRegistered:
                            showToast(getString(R.string.msg_refresh_contact_list));
                            getActivityBase().getDataBase().GetOwnSBCodeAndRefreshOwndata(true);

                            goToMainActivity();
                            break;

                        case ErrorInsertingAccountData:
                        {
                            closeDialog();
                            TreeMap<String, String> params = new TreeMap<String, String>();
                            params.put("ErrorType", "OtherError");
                            Flurry.logEvent("ErrorOnRegister", params);
                            showOkErrorDialog(getString(R.string.error_reinstall_or_clear_data,
                                getString(R.string.app_name)));
                        }
                        break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;

                }

                // Handle notification type
                switch (notificationType)
                {
                // Handled for any event type, after the event-specific switch above has run.
                case CredentialsFailed:
                    closeDialog();
                    showOkErrorDialog(getString(R.string.msg_error_register));
                    break;
                case ErrorInsertingAccountData:
                    closeDialog();
                    showOkErrorDialog(getString(R.string.error_reinstall_or_clear_data,
                        getString(R.string.app_name)));
                    break;
                case Error_Server:
                    closeDialog();
                    showOkErrorDialog(getString(R.string.msg_error_register_server));
                    break;
                case ClientTooOld:
                    closeDialog();
                    showOkErrorDialog(getString(R.string.msg_error_client_to_old));
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void LogError(String msg)
    {
        Log.e("NewAccountActivity", msg);
    }

    /**
     * Only the next button is registered with this listener. The intent action picks the submit
     * path, and an action other than the two known ones does nothing.
     */
    @Override
    public void onClick(View v)
    {
        String action = getIntent().getAction();
        if (action == null)
        {
            action = ACTION_REGISTER;
        }

        if (action.equals(ACTION_REGISTER))
        {
            confirmCreateNewAccount();
        }
        else if (action.equals(ACTION_COMPLETE_PROFILE))
        {
            confirmCompleteProfile();
        }
    }

    /**
     * After validation, a non-cancelable dialog shows the phone and email for confirmation. OK
     * registers and Edit reopens the email and password rows.
     */
    private void confirmCreateNewAccount()
    {
        if (validateInputData())
        {
            new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_pass_phone,
                    m_phoneEditText.getText().toString(), m_emailEditText.getText().toString()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        doRegister();
                    }
                })
                .setNegativeButton(R.string.edit, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        NewAccountActivity.this.editDetails();
                    }
                }).setCancelable(false).show();
        }
    }

    /**
     * In this mode the email row is hidden, so the validated email is the one loadMyData restored.
     * Both passwords are sent as MD5 hex digests, and the name fields are sent untrimmed.
     */
    private void confirmCompleteProfile()
    {
        if (validateInputData())
        {
            AccountData accountData = new AccountData();
            accountData.email = m_emailEditText.getText().toString();
            accountData.firstName = m_nameEditText.getText().toString();
            accountData.lastName = m_lastNameEditText.getText().toString();
            accountData.oldPasswordMD5 = Md5DigestUtils.getMD5DigestHexString(m_oldPassword);
            accountData.newPasswordMD5 = Md5DigestUtils.getMD5DigestHexString(m_passwordEditText
                .getText().toString());
            accountData.gender = m_gender;
            accountData.phonePrefix = m_countryPrefixArray[m_currCountryPrefixId];
            accountData.phoneNumber = m_phoneEditText.getText().toString();

            // activateAccount throws if any field is null; for example, an old password digest
            // would be null when the task receives one.
            m_retainedFragment.activateAccount(accountData);
        }
    }

    /**
     * Notifications carrying a parameter list are ignored by this screen.
     */
    @Override
    public void ProcessNotification(NotificationType notificationType, int eventType,
        List<String> params)
    {
        return;
    }

    /**
     * Opens the login screen before the default back handling finishes this activity.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        super.onBackPressed();
    }

    /**
     * Carries one set of complete-profile values from confirmCompleteProfile to
     * ActivateAccountTask.
     */
    class AccountData
    {
        public String email;
        public String firstName;
        public String lastName;
        public String oldPasswordMD5;
        public String newPasswordMD5;
        public String gender;
        public String phonePrefix;
        public String phoneNumber;

        /**
         * True only when all eight fields are non-null; empty strings still count as complete.
         */
        public boolean isComplete()
        {
            return (email != null && firstName != null && lastName != null
                    && oldPasswordMD5 != null && newPasswordMD5 != null && gender != null
                    && phonePrefix != null && phoneNumber != null);
        }
    }

    /**
     * A headless fragment whose instance survives configuration changes, so the task it starts
     * keeps running. onAttach and onDetach keep m_activity pointing at the activity currently
     * showing, or at null between instances.
     */
    public static class RetainedFragment extends Fragment
    {
        private static final String  TAG          = "RetainedFragment";

        private NewAccountActivity   m_activity; // Used to access NewAccountActivity.
        private ActivateAccountTask  m_activateAccountTask;

        /**
         * Looks the fragment up by tag and adds a new one only when none exists. commit() is
         * asynchronous, so the new fragment attaches a little later, not during this call.
         */
        public static RetainedFragment findOrCreate(FragmentManager fm)
        {
            RetainedFragment frag = (RetainedFragment) fm.findFragmentByTag(TAG);
            if (frag == null)
            {
                frag = new RetainedFragment();
                fm.beginTransaction().add(frag, TAG).commit();
            }
            return frag;

        }

        public RetainedFragment()
        {
            super();
            // Retaining keeps m_activateAccountTask across activity recreation; only m_activity
            // changes.
            setRetainInstance(true);
        }

        /**
         * Rejects incomplete data by throwing NullPointerException, then starts a new task,
         * replacing the reference to any earlier one.
         */
        public void activateAccount(AccountData accountData)
        {
            if (!accountData.isComplete())
                throw new NullPointerException();

            m_activateAccountTask = new ActivateAccountTask();
            m_activateAccountTask.execute(new AccountData[]
            {
                accountData
            });
        }

        /**
         * Only a NewAccountActivity is stored; attaching to any other activity leaves m_activity
         * unchanged.
         */
        @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);

            if (activity instanceof NewAccountActivity)
            {
                m_activity = (NewAccountActivity) activity;
            }
        }

        @Override
        public void onDetach()
        {
            m_activity = null;
            super.onDetach();
        }

        /**
         * Reads the fragment's m_activity when it starts and when it ends, so whichever activity
         * is attached at those moments gets the button updates and the result.
         */
        private class ActivateAccountTask extends AsyncTask<AccountData, Void, Boolean>
        {
            /**
             * Appended to Properties.WEBSERVER_ADDRESS_SSL, with the query string following "?".
             */
            private static final String    COMMAND_PATH                = "/public-api/activateIMBoxUser.php";

            private static final String    PARAM_EMAIL                 = "userEmail";
            private static final String    PARAM_FIRST_NAME            = "userName";
            private static final String    PARAM_LAST_NAME             = "userLastName";
            private static final String    PARAM_PASSWORDMD5_OLD       = "userPasswordOld";
            private static final String    PARAM_PASSWORDMD5_NEW       = "userPasswordNew";
            private static final String    PARAM_GENDER                = "userGender";
            private static final String    PARAM_PHONE_PREFIX          = "userPhoneCC";
            private static final String    PARAM_PHONE_NUMBER          = "userPhoneNumber";

            /**
             * Value of the response's "CID" field that means the activation succeeded.
             */
            private static final String    RESPONSE_OK                 = "IMBoxUserActivatedOk";
            /**
             * Response field holding the text shown to the user when activation is refused.
             */
            private static final String    RESPONSE_ERROR_DESCRIPTION_KEY = "V2";

            private HttpGet                m_httpRequest;
            private String                 m_strErrorDescription;

            /**
             * Runs on the UI thread before the request and disables the button, so the same data
             * cannot be submitted twice while the request is in flight.
             */
            @Override
            protected void onPreExecute()
            {
                if (m_activity != null)
                {
                    m_activity.m_nextButton.setText(R.string.activating_account);
                    m_activity.m_nextButton.setEnabled(false);
                }
            }

            /**
             * Gives three outcomes: TRUE when "CID" equals RESPONSE_OK, FALSE with
             * m_strErrorDescription set from the response, or null when the request, reading or
             * JSON parsing throws. A response lacking "CID" or the description field also ends as
             * null through JSONException.
             */
            @Override
            protected Boolean doInBackground(AccountData... params)
            {
                AccountData accountData = params[0];
                try
                {
                    String result = sendActivationRequest(accountData);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("CID").equals(RESPONSE_OK)) return true;
                    m_strErrorDescription = jsonObject.getString(RESPONSE_ERROR_DESCRIPTION_KEY);
                    return false;
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            /**
             * Sends every field as a UTF-8 URL-encoded query parameter of a GET, in the order
             * added, for example "userGender=M&userPhoneCC=44". It returns the whole response body
             * as one string.
             */
            private String sendActivationRequest(AccountData accountData) throws ClientProtocolException,
                                                                         IOException
            {
                // Params
                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair(PARAM_EMAIL, accountData.email));
                requestParams.add(new BasicNameValuePair(PARAM_FIRST_NAME, accountData.firstName));
                requestParams.add(new BasicNameValuePair(PARAM_LAST_NAME, accountData.lastName));
                requestParams.add(new BasicNameValuePair(PARAM_PASSWORDMD5_OLD, accountData.oldPasswordMD5));
                requestParams.add(new BasicNameValuePair(PARAM_PASSWORDMD5_NEW, accountData.newPasswordMD5));
                requestParams.add(new BasicNameValuePair(PARAM_GENDER, accountData.gender));
                requestParams.add(new BasicNameValuePair(PARAM_PHONE_PREFIX, accountData.phonePrefix));
                requestParams.add(new BasicNameValuePair(PARAM_PHONE_NUMBER, accountData.phoneNumber));

                String requestUrlStr = new StringBuilder(Properties.WEBSERVER_ADDRESS_SSL)
                    .append(COMMAND_PATH).append("?")
                    .append(URLEncodedUtils.format(requestParams, "UTF-8")).toString();
                m_httpRequest = new HttpGet(requestUrlStr);
                InputStream is = null;
                String responseString;

                try
                {
                    // The "\\A" delimiter makes Scanner return the entire stream as a single
                    // token.
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(m_httpRequest);
                    HttpEntity entity = httpResponse.getEntity();

                    is = entity.getContent();

                    // Conversion from input stream to string using Scanner class
                    responseString = new Scanner(is).useDelimiter("\\A").next();
                }
                finally
                {
                    // The stream is closed even when reading fails; an error while closing is only
                    // printed.
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                return responseString;
            }

            /**
             * Runs on the UI thread and first restores the button. A null result returns silently.
             * TRUE opens the login screen with the entered email and password as extras and closes
             * the form. FALSE shows the server's description in a toast.
             */
            @Override
            protected void onPostExecute(Boolean success)
            {
                if (m_activity != null)
                {
                    m_activity.m_nextButton.setText(R.string.complete_profile);
                    m_activity.m_nextButton.setEnabled(true);

                    // The request failed before a response could be read
                    if (success == null)
                        return;

                    if (success)
                    {
                        // The action string is kept on the intent, while setClass makes
                        // LoginActivity the explicit target.
                        Intent loginIntent = new Intent("com.renlenix.spotbroslib.ACTION_LOGIN");
                        loginIntent.setClass(m_activity, LoginActivity.class);
                        loginIntent.putExtra("Username", m_activity.m_emailEditText.getText().toString());
                        loginIntent.putExtra("Password", m_activity.m_passwordEditText.getText().toString());
                        startActivity(loginIntent);

                        m_activity.finish();
                    }
                    else
                    {
                        m_activity.showToast(m_strErrorDescription, true);
                    }
                }
            }
        }
    }
}
