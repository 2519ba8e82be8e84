/*
 * Runs the login screen: it reads the stored account status to pick a start path, checks the typed
 * email and password, and starts an account link in the background. Results come back later
 * through the notification observer, which closes the progress dialog and then opens the main
 * screen, shows an error or sends the user to registration. Every flow goes through the shared
 * m_currentStatus and m_currentDialog fields: doLink only starts from IDDLE, and closeDialog puts
 * the state back to IDDLE. Password reset and invitation requests run as separate background HTTP
 * posts, and each one shows its own progress dialog and then a result dialog.
 */
package com.renlenix.spotbroslib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.renlenix.adapters.DeviceAccountEmailAdapter;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixActivity;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.coms.JsonParser;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.Validations;
import com.renlenix.api.events.CApiEventTypes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Registers itself as the state machine's notification observer so that link results reach
 * ProcessNotification, which then drives the screen.
 */
public class LoginActivity extends RenlenixActivity implements SMNotificationsObserver {
	/**
	 * These intent extra keys are only tested for presence, never for their value.
	 * onCreateInternal checks them in the order declared here and shows only the first one that
	 * matches.
	 */
	public static final String INPUT_SHOW_PWD_CHANGED_WARN = "ShowPwdChangedDialog";
	public static final String INPUT_SHOW_ACTIVATION_CODE_WARN = "ShowActivationCodeDialog";
	public static final String INPUT_SHOW_ACCOUNT_DISABLED_WARN = "ShowAccountDisabledDialog";
	public static final String INPUT_SHOW_DOMAIN_NOT_WHITELISTED_WARN = "ShowDomainNotWhitelistedDialog";
	public static final String INPUT_SHOW_CLIENT_OLD_WARN = "ShowClientOldDialog";

	/**
	 * With this action and both credential extras, the screen fills in the fields and presses the
	 * login button itself.
	 */
	public static final String ACTION_LOGIN = "com.renlenix.spotbroslib.ACTION_LOGIN";

	public static final String INPUT_USERNAME = "Username";
	public static final String INPUT_PASSWORD = "Password";

	/**
	 * The night window runs from NIGHT_START_HOUR up to NIGHT_END_HOUR the next morning, so hours
	 * 20 to 23 and 0 to 6 count as night.
	 */
	private static final int NIGHT_START_HOUR = 20;
	private static final int NIGHT_END_HOUR = 7;

	private AutoCompleteTextView m_emailEditText;
	private EditText m_passwordEditText;
	private Button m_startSessionButton;
	private TextView m_forgotPasswordTextView;
	/**
	 * Created while the activity is being constructed, so it is bound to the main looper;
	 * runnables posted from ProcessNotification therefore touch views on the UI thread.
	 */
	private Handler m_handler = new Handler();
	private Button m_createAccountButton;
	private TextView m_createAcountEnterprise;
	private ResetPasswordAsync m_resetPasswordAsync;
	private RequestInvitationAsync m_requestInvitationAsync;

	/**
	 * IDDLE is the only state from which doLink starts a new attempt. The other states mark a link
	 * in progress, an open error dialog or an outdated client.
	 */
	private enum LoginActivityState {
		ERROR_AND_REGISTER,
		LINKING_ACCOUNT,
		IDDLE,
		CLIENT_TOO_OLD,
		TRYING_LOGIN_BEFORE_REGISTER
	};
	/**
	 * Holds whichever dialog is showing now. closeDialog dismisses it, and the background tasks
	 * and error handlers replace it.
	 */
	private AlertDialog m_currentDialog;
	private LoginActivityState m_currentStatus = LoginActivityState.IDDLE;
	private AppStateMachine m_appSM;
	private int m_numConnectionTries = 0;
	/**
	 * Static, so it is shared by every instance of this screen. It stops a second update dialog
	 * from stacking up, and onStart clears it again.
	 */
	private static boolean mShowingOldClientDialog = false;

	/**
	 * Holds the digest of the last saved password, or null when the password was empty. It is not
	 * the text the user typed.
	 */
	private String m_password = "";

	/**
	 * Picks the start path from the stored status code. Status 1 goes to registration. Status 2
	 * relinks with the stored credentials without reading the fields. Status 8 shows the
	 * outdated-client error. Any other status looks at the launch intent for a warning extra or an
	 * automatic login.
	 */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		setContentView(R.layout.login_layout);

		findViews();

		m_appSM = m_activityBase.getStateMachine();
		int initialState = m_activityBase.getDataBase().GetStatus();

		// Set before any link can begin, so that no notification from the state machine is lost.
		m_appSM.setCurrentNotificationObserver(this);
		Flurry.logEvent("NavigationLogin", true);

		switch (initialState) {
		case 1: // account not inserted yet
			goToRegister();
			break;
		case 2: // account inserted but not linked
			boolean bRet = checkInternetConnection();
			if(bRet){
				// We want the login to succeed, so we don't care about
				// the user having filled the user / pass fields.
				doLink(true /*bTryLinkBeforeRegister*/, false);
				// Shows a second progress dialog and stores it as the current one. It has the same
				// cancel behaviour as the one from doLink.
				setupLink();
			}
			break;
		case 8: // client too old
			m_currentStatus = LoginActivityState.CLIENT_TOO_OLD;
			showOkErrorDialog(getString(R.string.msg_error_client_to_old));
			break;
		default:
			Intent intent = getIntent();

			if (intent != null) {
				if (intent.hasExtra(INPUT_SHOW_PWD_CHANGED_WARN)) {
					showOkErrorDialog(getString(R.string.msg_err_credentials));
				} else if (intent.hasExtra(INPUT_SHOW_ACTIVATION_CODE_WARN)) {
					showOkErrorDialog(getString(R.string.msg_err_credentials_activation_code));
				} else if (intent.hasExtra(INPUT_SHOW_ACCOUNT_DISABLED_WARN)) {
					showOkErrorDialog(getString(R.string.msg_err_company_disabled));
				} else if (intent.hasExtra(INPUT_SHOW_DOMAIN_NOT_WHITELISTED_WARN)) {
					showOkErrorDialog(getString(R.string.msg_err_domain_not_whitelisted));
				} else if (intent.hasExtra(INPUT_SHOW_CLIENT_OLD_WARN)) {
					showOkErrorDialog(getString(R.string.msg_error_client_to_old));
				} else if (intent.getAction() != null && intent.getAction().equals(ACTION_LOGIN)) {
					if (intent.hasExtra(INPUT_USERNAME) && intent.hasExtra(INPUT_PASSWORD)) {
						String username = intent.getStringExtra(INPUT_USERNAME);
						String password = intent.getStringExtra(INPUT_PASSWORD);
						m_emailEditText.setText(username);
						m_passwordEditText.setText(password);
						// The click runs the normal button path, doLink(false, true), so the
						// supplied credentials are checked just like typed ones.
						m_startSessionButton.performClick();
					}
				}
			}

			break;
		}
	}

	/**
	 * Chooses the day or night background on every start. The first start after install also
	 * records a one-time analytics event, gated by the "FirstAdded" preference.
	 */
	protected void onStart() {
		super.onStart();

		updateLayoutByTime();

		boolean firstRegistration = PreferenceManager.getDefaultSharedPreferences(RenlenixApplication.getAppContext()).getBoolean("FirstAdded", false);

		if (!firstRegistration) {
			PreferenceManager.getDefaultSharedPreferences(RenlenixApplication.getAppContext()).edit().putBoolean("FirstAdded", true).commit();
			Flurry.logEvent("UserStartedRegistration");
		}

		// Reset here because the static flag may still be true if a dialog from an earlier
		// instance was never dismissed.
		mShowingOldClientDialog = false;
	}

	@Override
	protected void refreshAllowLandscapeBySettings() {
	}

	/**
	 * Cancelling the dialog closes the activity only while a link is in progress. In any other
	 * state a cancel just closes the dialog.
	 */
	private void setupLink() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getString(R.string.text_linking_account));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				switch (m_currentStatus) {
				case TRYING_LOGIN_BEFORE_REGISTER:
				case LINKING_ACCOUNT:
					finish();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
		m_currentDialog = dialog;
	}


	/**
	 * Cancels any reset or invitation request still running. If the email field holds a valid
	 * address, the credentials are saved as a plain update, not a link, before the activity base
	 * is disposed. Both branches dispose it.
	 */
	public void onDestroy() {
		super.onDestroy();

		if(m_resetPasswordAsync != null) {
			m_resetPasswordAsync.cancel(true);
			m_resetPasswordAsync = null;
		}

		if(m_requestInvitationAsync != null) {
			m_requestInvitationAsync.cancel(true);
			m_requestInvitationAsync = null;
		}

		boolean bValidEmail = Validations.isEmailValid(m_emailEditText.getText().toString());

		if(!bValidEmail) {
			m_activityBase.dispose();
		} else {
			this.saveMyData(false);
			m_activityBase.dispose();
		}
	}

	protected void onPause() {
		super.onPause();

		Flurry.endTimedEvent("NavigationLogin");
	}

	/**
	 * Example: at hour 6 the condition 6 >= 7 fails, so the night images are used. At hour 7 or at
	 * hour 19 the day images are used. At hour 20 the test 20 < 20 fails, so it is night again.
	 */
	private void updateLayoutByTime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);

		boolean night = true;

		if (hour >= NIGHT_END_HOUR && hour < NIGHT_START_HOUR) {
			night = false;
		}

		int resId = night ? R.drawable.login_bg_night : R.drawable.login_bg_day;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The drawable is decoded down to the screen size before it is wrapped, which keeps a
		// large background bitmap from being loaded at full resolution.
		Bitmap bm = ImageUtils.decodeSampledDrawable(getResources(),  resId, displayMetrics.widthPixels, displayMetrics.heightPixels);
		Drawable d = new BitmapDrawable(getResources(), bm);

		@SuppressWarnings("deprecation")
		View root = findViewById(android.R.id.content);
		root.setBackgroundDrawable(d);

		int i = night ? R.drawable.login_textedits_background_night : R.drawable.login_textedits_background;
		// The field panel background follows the same day/night choice as the window background.
		findViewById(R.id.fields_layout).setBackgroundResource(i);

	}

	/**
	 * Binds the views and wires the click handlers. It must run before anything reads
	 * m_emailEditText or the buttons, which is why onCreateInternal calls it right after
	 * setContentView.
	 */
	private void findViews() {
		m_forgotPasswordTextView = (TextView)findViewById(R.id.forgotPasswordTextView);
		FontUtils.setRobotoFont(m_forgotPasswordTextView, FontUtils.FontTypes.Types.Medium);

		m_emailEditText = (AutoCompleteTextView)findViewById(R.id.emailEditText);
		m_passwordEditText = (EditText)findViewById(R.id.passwordEditText);

		UIUtils.clickify(m_forgotPasswordTextView, m_forgotPasswordTextView.getText().toString(), new UIUtils.ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				// The reset request only goes out after a valid address passes the check and the
				// user confirms it in a dialog. The task is kept in a field so that onDestroy can
				// cancel it.
				final String email = m_emailEditText.getText().toString().trim();

				boolean bValidEmail = Validations.isEmailValid(email);
				if(!bValidEmail) {
					showToast(getString(R.string.error_email_format));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
					.setMessage(getString(R.string.text_check_email, email))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_resetPasswordAsync = new ResetPasswordAsync(email);
							m_resetPasswordAsync.execute();
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.setCancelable(false);

					builder.show();
				}
			}
		});

		m_startSessionButton = (Button)findViewById(R.id.startSessionButton);
		m_startSessionButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A normal login: the input is fully checked, including the seven-character
				// password minimum, and the status is set to LINKING_ACCOUNT.
				doLink(false, true);
			}
		});

		m_createAccountButton = (Button)findViewById(R.id.createAccountButton);
		m_createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an email and no password, the field is filled for a moment so that the
				// background save stores a digest rather than null. doLink reads the password text
				// before it returns, so clearing the field afterwards does not change what gets
				// saved. With both fields filled it tries a link before registering. With no email
				// it goes straight to account creation.
				String email = m_emailEditText.getText().toString().trim();
				String password = m_passwordEditText.getText().toString();
				boolean wouldLoginOk = validateInputDataForCreateAccount();
				if(wouldLoginOk) {
					if(email.length() > 0 && password.length() == 0) {
						m_passwordEditText.setText("dumbpassword!");
						doLink(true, true);
						m_passwordEditText.setText(null);
					} else if(email.length() > 0 && password.length() > 0) {
						doLink(true, true);
					} else {
						goToCreateAccount();
					}
				}
			}
		});

		m_createAcountEnterprise = (TextView) findViewById(R.id.createEnterpriseAccountText);
		m_createAcountEnterprise.setVisibility(View.GONE);

		// In enterprise mode the create-account button is hidden. A clickable text opens either
		// the invitation request dialog or the web registration page, depending on the backend
		// mode.
		if(Properties.isEnterpriseBehaviour()) {
			m_createAccountButton.setVisibility(View.GONE);
			m_createAcountEnterprise.setVisibility(View.VISIBLE);
			TextView newToRenlenixText = (TextView) findViewById(R.id.newToRenlenixText);
			newToRenlenixText.setVisibility(View.VISIBLE);

			if(Properties.isRenlenixImboxBackendBehaviour()) {
				m_createAcountEnterprise.setText(R.string.btn_request_invitation);
			}

			UIUtils.clickify(m_createAcountEnterprise, m_createAcountEnterprise.getText().toString(), new UIUtils.ClickSpan.OnClickListener() {
				@Override
				public void onClick() {
					if(Properties.isRenlenixImboxBackendBehaviour()) {
						openRequestInvitation();
					} else {
						openRegisterForEnterpriseBehaviour();
					}
				}
			});
		}

		m_emailEditText.setAdapter(new DeviceAccountEmailAdapter(this, android.R.layout.simple_list_item_1));
	}

	/**
	 * Returns true only when every check passes, and shows a toast for the first one that fails.
	 * When linking before registration, the empty-email and password-length checks are skipped,
	 * but the email format check still runs. Example: "abcdef" (6 characters) fails a normal
	 * login, while "abcdefg" passes.
	 */
	private boolean validateInputData(boolean isTryingToLinkBeforeRegister){
		if (((!isTryingToLinkBeforeRegister && m_emailEditText.getText().toString().replace(" ", "").replace("\n", "").equals("")))) {
			showToast(getString(R.string.error_email));
		} else if (((!Validations.isEmailValid(m_emailEditText.getText().toString())))) {
			showToast(getString(R.string.error_email_format));
		} else if (((!isTryingToLinkBeforeRegister && m_passwordEditText.getText().toString().length() < 7))) {
			showToast(getString(R.string.error_password_length));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * An email that is blank after removing newlines and trimming counts as valid, so account
	 * creation may start with no email. A non-blank email must pass the format check.
	 */
	private boolean validateInputDataForCreateAccount(){
		boolean validInputData=true;
		String inputEmail = m_emailEditText.getText().toString();
		String remove=inputEmail.replaceAll("\n", "");
		String ouput=remove.trim();
		if(!TextUtils.isEmpty(ouput)){
			if (((!Validations.isEmailValid(inputEmail)))) {
				showToast(getString(R.string.error_email_format));
				validInputData=false;
			}
		}
		return validInputData;
	}


	/**
	 * Starts only when the status is IDDLE. Without input data the validation and the network
	 * check are skipped. The status is first set to LINKING_ACCOUNT and then to the exact mode,
	 * and the progress dialog stays up after a successful call, until ProcessNotification closes
	 * it.
	 */
	private void doLink(boolean bTryLinkBeforeRegister, final boolean usingInputData) {
		m_appSM.setCurrentNotificationObserver(this);
		if (m_currentStatus == LoginActivityState.IDDLE && (!usingInputData || (validateInputData(bTryLinkBeforeRegister) && checkInternetConnection()))) {
			m_currentStatus = LoginActivityState.LINKING_ACCOUNT;
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					switch (m_currentStatus) {
					case TRYING_LOGIN_BEFORE_REGISTER:
					case LINKING_ACCOUNT:
						finish();
						break;
					default:
						break;
					}
				}
			});
			m_currentDialog = dialog;
			if (bTryLinkBeforeRegister) {
				m_currentStatus = LoginActivityState.TRYING_LOGIN_BEFORE_REGISTER;
				m_currentDialog.setMessage(getString(R.string.text_link_before_register));
			} else {
				m_currentStatus = LoginActivityState.LINKING_ACCOUNT;
				m_currentDialog.setMessage(getString(R.string.text_linking_account));
			}
			m_currentDialog.show();
			// Read on the UI thread before the task starts, because the background code must not
			// read the view. The create-account handler also depends on this when it clears the
			// field right after the call.
			final String password = m_passwordEditText.getText().toString();
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// Remove local data.
					if(usingInputData) {
						// With new input, the local tables are rebuilt before the new credentials
						// and preferences are written. Any failing step ends the task with false,
						// and the API link call is never made.
						RenleNixDataBaseApi.recreateDBTables();

						// Store the new credentials in db.
						if(!saveMyData(true, password))
							return false;

						if (!getActivityBase().getDataBase().CreatePreferences(true))
							return false;
						
						m_activityBase.getProfilePicMngr().invalidateOwnProfilePic();
					}

					return m_activityBase.getApi().DoLink();
				}

				@Override
				protected void onPostExecute(Boolean bSucceded) {
					super.onPostExecute(bSucceded);

					// Only a failure is handled here. Success waits for the link notification from
					// the state machine.
					if(!bSucceded) {
						closeDialog();
						m_currentStatus = LoginActivityState.IDDLE;
					}
				}
			}.execute();
		}
	}

	/**
	 * Finishes this screen so that Back does not return to login. The flag tells the registration
	 * screen to start registering at once.
	 */
	private void goToRegister() {
		Intent i = new Intent(this, NewAccountActivity.class);
		i.putExtra("startRegistration", true);
		startActivity(i);
		finish();
	}

	/**
	 * Saves the typed credentials as a plain update before leaving. Enterprise mode opens the
	 * registration web page and keeps this screen open; otherwise it moves on to the account
	 * screen and finishes.
	 */
	private void goToCreateAccount() {
		boolean wouldLoginOk = validateInputDataForCreateAccount();
		if(wouldLoginOk) {
			saveMyData(false);
			if(Properties.isEnterpriseBehaviour()) {
				openRegisterForEnterpriseBehaviour();
			} else {
				Intent i = new Intent(this, NewAccountActivity.class);
				i.putExtra("startRegistration", false);
				startActivity(i);
				finish();
			}
		}
	}

	private boolean saveMyData(boolean bForLink){
		return saveMyData(bForLink, m_passwordEditText.getText().toString());
	}

	/**
	 * A null password returns false and changes nothing. An empty one stores null, and any other
	 * value is stored as its MD5 digest. For a link, success needs LinkRegistrationDetails to
	 * return exactly 1, and the email is passed as typed. A plain update trims the email and
	 * always returns true.
	 */
	private boolean saveMyData(boolean bForLink, String auxPass){
		boolean bRet = false;
		if (auxPass != null)	{
			if (auxPass.length() == 0) {
				m_password = null;
			} else {
				m_password = Utils.GetMd5DigestString(auxPass);
			}
			if (bForLink) {
				if (1 == m_activityBase.getDataBase().LinkRegistrationDetails(m_emailEditText.getText().toString(), m_password)){
					bRet = true;
				}
			} else {
				m_activityBase.getDataBase().UpdateCredentials(m_emailEditText.getText().toString().trim(), m_password);
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * When the network is down it also sets the status back to IDDLE and shows an error dialog.
	 * Callers only need to check the returned boolean.
	 */
	private boolean checkInternetConnection(){
		if (getActivityBase().getStateMachine().IsNetworkDown()) {
			m_currentStatus = LoginActivityState.IDDLE;
			showOkErrorDialog(getString(R.string.error_internet_connection));
			return false;
		}
		return true;
	}

	/**
	 * Does nothing at all while the activity is finishing, not even the status reset. Any
	 * exception from dismiss is swallowed, so callers can call this without checking whether the
	 * dialog is still attached.
	 */
	private void closeDialog() {
		try{
			if(!isFinishing()){
				if (m_currentDialog != null) {
					m_currentDialog.dismiss();
					m_currentDialog = null;
				}
				m_currentStatus = LoginActivityState.IDDLE;
			}
		} catch(Exception e){ return;	};
	}

	/**
	 * Clears both the stored digest and the visible field, so a later save cannot reuse the old
	 * password.
	 */
	private void resetPassword() {
		m_password = "";
		m_passwordEditText.setText("");
	}


	private void logError(String error) {
		Log.e("EnterActivity",error);
	}

	/**
	 * The Dialog used to ask the user to update the app when the current version is not good enough.
	 */
	protected void showMustUpdateDialog(Context context) {
		// The static flag keeps this to one dialog at a time, and the dismiss listener clears it.
		// The flag is set only after show succeeds, so a failed show leaves it false. Accept opens
		// the store listing for this package, or the configured store URL if nothing can handle
		// the market link.
		if(!mShowingOldClientDialog) {
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setMessage(getString(R.string.msg_error_client_to_old))
			.setPositiveButton(getString(R.string.btn_accept),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + RenlenixApplication.getAppContext().getPackageName())));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(RenlenixApplication.getAppContext().getString(R.string.store_url))));
					}
				}
			}).setCancelable(false).create();

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mShowingOldClientDialog = false;
				}
			});

			try {
				dialog.show();
				mShowingOldClientDialog = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			dialog.setMessage(getString(R.string.msg_error_client_to_old), 1);
		}
	}

	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType,
			List<String> vnFieldsInfo) {
	}

	/**
	 * Runs on the UI thread through m_handler and is ignored once the activity is finishing. Each
	 * notification goes through two switches: first by event type, for link and account-data
	 * results, then by notification type alone. A single notification can therefore trigger both.
	 */
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
		m_handler.post(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					switch (eventType) {
					case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE: // login events

						closeDialog();

						switch (notificationType) {
						// Wrong-password result for a login: the password field is cleared and the
						// error names the support address.
						case UserAlreadyExist:
						{
							TreeMap<String,String> params = new TreeMap<String, String>();
							params.put("ErrorType", "WrongPassword");
							Flurry.logEvent("ErrorOnLogin", params);

							m_passwordEditText.setText("");
							showOkErrorDialog(getString(R.string.msg_error_login, getString(R.string.support_email)));
						} break;
						case DataError: {
							TreeMap<String,String> params = new TreeMap<String, String>();
							params.put("ErrorType", "OtherError");
							Flurry.logEvent("ErrorOnLogin", params);
							showOkErrorDialog(getString(R.string.error_data_error));
						} break;
						case EventFailed: {
							TreeMap<String,String> params = new TreeMap<String, String>();
							params.put("ErrorType", "OtherError");
							Flurry.logEvent("ErrorOnLogin", params);
							showOkErrorDialog(getString(R.string.msg_generic_failure_try_again));
						} break;
						default:
							break;

						}
						break;
					case CApiEventTypes.API_EVENT_TYPE_LINK_PHONE_R: // account data insertion events
						closeDialog();
						switch (notificationType) {
						case AccountLinked: {
							// On a successful link the own data and profile picture are refreshed,
							// and then the main screen replaces this one.
							getActivityBase().getDataBase().GetOwnSBCodeAndRefreshOwndata(true);
							showToast(getString(R.string.msg_refresh_contact_list));

							getActivityBase().getProfilePicMngr().GetOwnProfilePic();

							LoginActivity activity = LoginActivity.this; 
							Intent i = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(i);

							finish();

						} break;
						case  ErrorInsertingAccountData:
							TreeMap<String,String> params2 = new TreeMap<String, String>();
							params2.put("ErrorType", "DataError");
							Flurry.logEvent("ErrorOnLogin", params2);
							showOkErrorDialog(getString(R.string.error_reinstall_or_clear_data, getString(R.string.app_name)));
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}

					switch (notificationType) {
					case ClientTooOld:
						closeDialog();
						resetPassword();
						showMustUpdateDialog(LoginActivity.this);
						break;
					case Error:
					case ConnectionClosedByServer:
					case Offline:
						// Connection errors matter only during a normal link. With stored status 2
						// the dialog stays open; only its message changes when the network is
						// down. Stored status 7 is handled as bad credentials, and any other
						// status just closes the dialog.
						if (m_currentStatus == LoginActivityState.LINKING_ACCOUNT){
							switch (getActivityBase().getDataBase().GetStatus()) {
							case 2: // account inserted but not linked
								if(m_currentDialog != null && m_currentDialog.isShowing()){
									if (getActivityBase().getStateMachine().IsNetworkDown()) {
										m_currentDialog.setMessage(getString(R.string.error_connection_down_will_retry_later));
										TreeMap<String,String> params2 = new TreeMap<String, String>();
										params2.put("ErrorType", "NoNetworkError");
										Flurry.logEvent("ErrorOnLogin", params2);
									} else {
										TreeMap<String,String> params2 = new TreeMap<String, String>();
										params2.put("ErrorType", "ConnectionError");
										Flurry.logEvent("ErrorOnLogin", params2);
										++m_numConnectionTries;
										if (m_numConnectionTries > 1) {
											m_numConnectionTries = 0;
										}
									}
								}

								break;
							case 7: // credentials not valid
								TreeMap<String,String> params2 = new TreeMap<String, String>();
								params2.put("ErrorType", "WrongPassword");
								Flurry.logEvent("ErrorOnLogin", params2);
								closeDialog();

								resetPassword();

								showOkErrorDialog(getString(R.string.msg_err_credentials));
								break;
							default:
								closeDialog();
								break;
							}
						} break;
					// Restores the progress message for the current mode, in case an earlier
					// notification had replaced it.
					case Retrying:
						if (m_currentStatus == LoginActivityState.TRYING_LOGIN_BEFORE_REGISTER){
							m_currentDialog.setMessage(getString(R.string.text_link_before_register));
						} else if (m_currentStatus == LoginActivityState.LINKING_ACCOUNT) {
							m_currentDialog.setMessage(getString(R.string.text_linking_account));
						}
						break;
					case DataError:
						closeDialog();
						m_emailEditText.setText("");
						resetPassword();
						showOkErrorDialog(getString(R.string.error_data_error));
						break;
					// During a link-before-register attempt an unknown user goes straight to
					// account creation. Otherwise a non-cancelable dialog is shown, and the status
					// is set to ERROR_AND_REGISTER so that its buttons know which action to take.
					// The register button is left out in enterprise mode.
					case UserDoesNotExist:
						if (m_currentStatus == LoginActivityState.TRYING_LOGIN_BEFORE_REGISTER){
							closeDialog();
							goToCreateAccount();
						} else {
							closeDialog();
							String text = getString(R.string.user_does_not_exist, m_emailEditText.getText(), getString(R.string.app_name));
							m_currentStatus = LoginActivityState.ERROR_AND_REGISTER;
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
							.setMessage(text);
							if(!Properties.isEnterpriseBehaviour()) {
								builder.setPositiveButton(R.string.btn_go_to_register, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (m_currentStatus) {
										case ERROR_AND_REGISTER:
											goToCreateAccount();
											break;
										case CLIENT_TOO_OLD:
											Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.store_url)));
											startActivity(goToMarket);
											finish();
											return;
										default:
											break;
										}
										// Every path through the register button except the store
										// branch sets the status back to IDDLE, so a new login can
										// start.
										m_currentStatus = LoginActivityState.IDDLE;
									}
								});
							}
							builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (m_currentStatus) {
									case ERROR_AND_REGISTER:
										resetPassword();
										break;
									}
									m_currentStatus = LoginActivityState.IDDLE;
								}
							});
							builder.setCancelable(false);
							m_currentDialog = builder.show();
						} break;
					case EventFailed:
						closeDialog();
						logError("[ProcessNotification] EventFailed notification should not ever happen here!");
						break;
					case ErrorInsertingAccountData:
						closeDialog();
						showOkErrorDialog(getString(R.string.error_reinstall_or_clear_data, getString(R.string.app_name)));
						break;
					case CredentialsFailed:
						closeDialog();
						resetPassword();
						showOkErrorDialog(getString(R.string.msg_err_credentials));

						TreeMap<String,String> params = new TreeMap<String, String>();
						params.put("ErrorType", "WrongPassword");
						Flurry.logEvent("ErrorOnLogin", params);
						break;
					case InvalidActivationCode:
						closeDialog();
						resetPassword();
						showOkErrorDialog(getString(R.string.msg_err_credentials_activation_code));
						break;
					case AccountDisabled:
						closeDialog();
						resetPassword();
						showOkErrorDialog(getString(R.string.msg_err_company_disabled));
						break;
					case DomainNotWhitelisted:
						closeDialog();
						resetPassword();
						showOkErrorDialog(getString(R.string.msg_err_domain_not_whitelisted));
						break;
					// Hands the typed email and password to the account screen with the
					// complete-profile action, and finishes this screen.
					case AccountNeedActivation:
						closeDialog();

						Intent activateAccountIntent = new Intent("com.renlenix.spotbroslib.ACTION_COMPLETE_PROFILE");
						activateAccountIntent.setClass(LoginActivity.this, NewAccountActivity.class);
						activateAccountIntent.putExtra("com.renlenix.spotbroslib.NEW_ACCOUNT_EMAIL", m_emailEditText.getText().toString());
						activateAccountIntent.putExtra("com.renlenix.spotbroslib.PASSWORD_OLD", m_passwordEditText.getText().toString());
						startActivity(activateAccountIntent);
						finish();
						break;
					// Keeps the progress dialog open and only changes its text, because the link
					// attempt has not ended.
					case InternalServerTimeOutOnAuth:
						if(m_currentDialog != null) {
							m_currentDialog.setMessage(getString(R.string.msg_generic_failure_try_again));
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Opens the registration URL from resources in whatever app handles the view intent. This
	 * screen stays open.
	 */
	private void openRegisterForEnterpriseBehaviour() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.register_url)));
		startActivity(browserIntent);
	}

	// Encodes a value for use as a URL query parameter.
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private enum ResetPasswordResult {
		EMAIL_SENT,
		NO_SB_USER,
		NO_CONNECTION
	}

	/**
	 * The constructor runs on the UI thread and builds the progress dialog. onPreExecute shows it,
	 * doInBackground posts the request, and onPostExecute swaps it for a result dialog.
	 */
	private class ResetPasswordAsync extends AsyncTask<Void, Void, Void> {

		private String m_strLanguage;
		/**
		 * Starts as NO_CONNECTION, so a non-OK status, an unrecognised CID or any exception all
		 * end in the "try later" message.
		 */
		private ResetPasswordResult m_result = ResetPasswordResult.NO_CONNECTION;
		private String m_userEmail;
		private ProgressDialog m_sendingPasswordDialog;

		private JsonParser m_parser;

		public ResetPasswordAsync(String userEmail) {
			m_userEmail = userEmail;
			m_sendingPasswordDialog = new ProgressDialog(LoginActivity.this);
			m_sendingPasswordDialog.setMessage(getString(R.string.text_sending_pass_reset_request));
			m_sendingPasswordDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_currentDialog = m_sendingPasswordDialog;
			m_currentDialog.show();

			// The language string is read here on the UI thread, before the background step uses
			// it.
			m_strLanguage = getString(R.string.text_language);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Only the email is URL-encoded; the language string is appended as it is.
			String url = RenlenixURLs.WEB_SERVER_ADDRESS_SSL + "/commands/passwordReset.php?userEmail=" + encodeParam(m_userEmail) + "&lang=" + m_strLanguage;

			String strResult;
			HttpClient hc;
			HttpPost request;
			HttpResponse rp;
			HttpEntity entity;

			try {
				// Execute the request
				hc = new DefaultHttpClient();
				request = new HttpPost(url);
				rp = hc.execute(request);
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					entity = rp.getEntity();
					strResult = EntityUtils.toString(entity);

					// Parse the response
					m_parser = new JsonParser();
					m_parser.InitializeResponse(strResult);
					String strEventType = m_parser.ReadString("CID");

					// The CID comparison ignores case. "EmailSentOk" means the email was sent,
					// "Error" means no such user, and any other value leaves the default.
					if(strEventType.compareToIgnoreCase("EmailSentOk") == 0) {
						m_result = ResetPasswordResult.EMAIL_SENT;
					} else if (strEventType.compareToIgnoreCase("Error") == 0){
						m_result = ResetPasswordResult.NO_SB_USER;
					}
				}
			} catch (Exception | RenleNixException e) {
				// Any failure, whether network, parse or a missing CID, is reported as no
				// connection.
				m_result = ResetPasswordResult.NO_CONNECTION;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			m_sendingPasswordDialog.dismiss();

			// The default branch leaves the text empty, although every value of the enum has its
			// own case above.
			String text = "";
			switch (m_result) {
			case EMAIL_SENT:
				text = getString(R.string.password_reset_request_succeeded, m_userEmail);
				break;
			case NO_CONNECTION:
				text = getString(R.string.msg_disconnected_try_later);
				break;
			case NO_SB_USER:
				text = getString(R.string.password_reset_request_failed, m_userEmail, getString(R.string.app_name), getString(R.string.support_email));
				break;
			default:
				break;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setMessage(text)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setCancelable(false);
			m_currentDialog = builder.show();
		}
	}

	////////////////////////////// Request invitation ////////////////////////////////////

	private void openRequestInvitation() {
		// Asks for an email in a plain text field. Send starts the request with the current
		// language, and the task is stored so that onDestroy can cancel it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.invitation_request_dialog_msg, getString(R.string.app_name)));

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_requestInvitationAsync = new RequestInvitationAsync(input.getText().toString(), getString(R.string.text_language));
				m_requestInvitationAsync.execute();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setCancelable(false);

		m_currentDialog = builder.show();
	}

	private enum RequestInvitationResult {
		INVITATION_SENT,
		INVITATION_RESENT,
		INVITATION_NOT_SENT,
		INVITED_FROM_ANOTHER_COMPANY,
		EMAIL_LINKED_TO_OTHER_ADMIN,
		EMAIL_BLACKLISTED,
		EMAIL_IN_PROBLEMATIC_DOMAIN,
		INVITATION_EXISTS,
		USER_EXISTS,
		ERROR,
		InvitationNotSent
	}

	/**
	 * Works like the reset task. It maps the server's CID string to a result, shows a progress
	 * dialog while the request runs and a result dialog after it.
	 */
	private class RequestInvitationAsync extends AsyncTask<Void, Void, RequestInvitationResult> {

		private String m_lang;
		private String m_email;
		private ProgressDialog m_requestingDialog;
		public RequestInvitationAsync(String email, String lang) {
			m_email = email;
			m_lang = lang;
			m_requestingDialog = new ProgressDialog(LoginActivity.this);
			m_requestingDialog.setMessage(getString(R.string.text_sending_invitation_request));
			m_requestingDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_currentDialog = m_requestingDialog;
			m_currentDialog.show();
		}

		@Override
		protected RequestInvitationResult doInBackground(Void... arg0) {
			// The email is URL-encoded; the language is appended without encoding.
			String url = RenlenixURLs.WEB_SERVER_ADDRESS_SSL + "/commands/getIMBoxInvite.php" + "?key=" + "YOUR_INVITE_KEY" + "&email=" + encodeParam(m_email) + "&lang=" + m_lang;

			String strResult = "";
			HttpClient hc;
			HttpPost request;
			HttpResponse rp;
			HttpEntity entity;

			// Stays ERROR when the HTTP status is not OK, when the CID does not match, or when an
			// exception is caught and ignored.
			RequestInvitationResult result = RequestInvitationResult.ERROR;
			try {
				// Execute the request
				hc = new DefaultHttpClient();
				request = new HttpPost(url);
				rp = hc.execute(request);
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					entity = rp.getEntity();
					strResult = EntityUtils.toString(entity);
					JsonParser parser = new JsonParser();
					parser.InitializeResponse(strResult);
					String strEventType = parser.ReadString("CID");
					// Each known CID string is matched without regard to case. An unknown value
					// keeps the ERROR default.
					if(strEventType.compareToIgnoreCase("INVITATION_SENT") == 0) {
						result = RequestInvitationResult.INVITATION_SENT;
					} else if(strEventType.compareToIgnoreCase("INVITATION_RESENT") == 0) {
						result = RequestInvitationResult.INVITATION_RESENT;
					} else if(strEventType.compareToIgnoreCase("ERROR") == 0) {
						result = RequestInvitationResult.ERROR;
					} else if(strEventType.compareToIgnoreCase("INVITED_FROM_ANOTHER_COMPANY") == 0) {
						result = RequestInvitationResult.INVITED_FROM_ANOTHER_COMPANY;
					} else if(strEventType.compareToIgnoreCase("EMAIL_BLACKLISTED") == 0) {
						result = RequestInvitationResult.EMAIL_BLACKLISTED;
					} else if(strEventType.compareToIgnoreCase("EMAIL_LINKED_TO_OTHER_ADMIN") == 0) {
						result = RequestInvitationResult.EMAIL_LINKED_TO_OTHER_ADMIN;
					} else if(strEventType.compareToIgnoreCase("InvitationNotSent") == 0) {
						result = RequestInvitationResult.InvitationNotSent;
					} else if(strEventType.compareToIgnoreCase("USER_EXISTS") == 0) {
						result = RequestInvitationResult.USER_EXISTS;
					} else if(strEventType.compareToIgnoreCase("INVITATION_EXISTS") == 0) {
						result = RequestInvitationResult.INVITATION_EXISTS;
					} else if(strEventType.compareToIgnoreCase("EMAIL_IN_PROBLEMATIC_DOMAIN") == 0) {
						result = RequestInvitationResult.EMAIL_IN_PROBLEMATIC_DOMAIN;
					}
				}
			} catch (Exception | RenleNixException e) {
			}
			return result;
		};

		@Override
		protected void onPostExecute(RequestInvitationResult result) {
			m_requestingDialog.dismiss();

			String text = "";
			// SENT and RESENT show the same message. Only four other results get their own text;
			// every other result, including those parsed above, falls back to the generic error
			// message.
			switch (result) {
			case INVITATION_SENT:
			case INVITATION_RESENT:
				text = getString(R.string.invitation_request_result_msg_sent, m_email);
				break;
			case EMAIL_IN_PROBLEMATIC_DOMAIN:
				text = getString(R.string.invitation_request_result_msg_problematic_domain);
				break;
			case INVITATION_EXISTS:
				text = getString(R.string.invitation_request_result_msg_invitation_exists);
				break;
			case USER_EXISTS:
				text = getString(R.string.invitation_request_result_msg_user_exists);
				break;
			default:
				text = getString(R.string.invitation_request_result_msg_error);
				break;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this).setMessage(text)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setCancelable(false);
			m_currentDialog = builder.show();
		}
	}
}
