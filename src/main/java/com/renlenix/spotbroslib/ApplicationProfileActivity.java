/*
 * Shows one application's profile and lets the user subscribe, unsubscribe, rate it, copy or share
 * its code, and open its picture. The profile comes either from a code in the intent, which
 * triggers a GetProfile request, or from search data already in the intent. Requests go through
 * getActivityBase().getApi() with this activity as observer. Their responses and the connection
 * notifications are posted to m_handler before touching the views. m_currentDialog, m_currStatus,
 * m_profileLoaded and m_bActionFailed are shared across these callbacks, and CloseDialog resets
 * both the dialog and the status.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.ApplicationManifestDataSt;
import com.renlenix.api.events.ApplicationSearchDataSt;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.CApiRateSBCode_R;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.AlertDialog.Builder;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.GetPictureXLAsync;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.ProfileOptionsView;
import com.renlenix.views.ProfileOptionsView.Option;
import com.renlenix.views.ProfileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationProfileActivity extends RenlenixActivity implements CApiEventResponseObserver, GetPictureXLAsync.IPictureXLGetterListener,
		ProfileOptionsView.IProfileOptionsViewListener, ProfileView.IProfileViewListener {

	/**
	 * Intent extra holding an application code. The profile is then fetched from the server.
	 */
	public static final String INPUT_SBCODE = "sbcode";
	/**
	 * Intent extra holding a parcelable ApplicationSearchDataSt. The profile is then built locally
	 * without a request.
	 */
	public static final String INPUT_APP_SEARCH_DATA = "appSearchData";
	private ProfileView m_profileView;
	private ProfileOptionsView m_optionsView;
	private String m_appName;
	/**
	 * Kept from the loaded profile so the subscribe confirmation can list the permissions the
	 * application gets.
	 */
	private ApplicationManifestDataSt m_appManifest;
	private String m_appSBCode;
	/**
	 * The XL picture hash, passed to the picture viewer. The smaller hash is only used to show the
	 * inline image.
	 */
	private String m_strPictureMd5;
	/**
	 * The single open progress dialog. CloseDialog dismisses it and sets it to null, so it is
	 * reused by the connection error path.
	 */
	private AlertDialog m_currentDialog;
	/**
	 * Starts true, so the search-data path allows clicks at once. The code path sets it false
	 * until LoadApplicationProfile runs, blocking subscribe, unsubscribe and picture clicks.
	 */
	private boolean m_profileLoaded = true;
	/**
	 * Created on the thread that constructs the activity. API callbacks post their UI work here.
	 */
	private Handler m_handler = new Handler();
	private GetPictureXLAsync m_getPictureXlAsync = null;
	private int m_vote;
	boolean m_first = true;
	/**
	 * WAIT_CONNECTION makes offline notifications leave the retry dialog open. ShowAlert reads
	 * this value when OK is pressed.
	 */
	private ProfileAction m_currStatus = ProfileAction.IDDLE;
	/**
	 * Set when GetProfile failed for lack of connection. The next Online notification then closes
	 * the dialog and asks for the profile again.
	 */
	private boolean m_bActionFailed = false;
	/**
	 * Set as soon as the user confirms unsubscribing, before any response. onBackPressed then
	 * returns to MainActivity.
	 */
	private boolean m_bUnsubscribed;

	/**
	 * Sends the request for the action and shows a cancellable progress dialog; cancelling it
	 * finishes the activity. A request id of -1 is treated as not sent, so no dialog or task is
	 * added. UNSUBSCRIBE only opens a confirmation and leaves the id at -1, so no progress dialog
	 * or task is registered for it.
	 */
	private void DoAction(ProfileAction action) {
		long LastRequestSent = -1;
		String strMessage = "";
		boolean bToast = false;

		switch (action) {
		case RATE:
			LastRequestSent = getActivityBase().getApi().RateSBCode(m_appSBCode, m_vote, this);
			strMessage = getString(R.string.sendrating);
			bToast = false;
			break;
		case GET_PROFILE:
			LastRequestSent = getActivityBase().getApi().GetProfile(m_appSBCode, this);
			strMessage = getString(R.string.msg_restr_memb);
			break;
		case SUBSCRIBE:
			LastRequestSent = getActivityBase().getApi().FollowApp(m_appSBCode, this);
			strMessage = getString(R.string.text_subscribing_app);
			break;
		case UNSUBSCRIBE:
			AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationProfileActivity.this);

			builder.setTitle(m_appName);
			builder.setMessage(R.string.unsubscribe_confirmation_msg);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The unfollow request is sent only after the user confirms. Its response is
					// handled in ProcessResponseEvent.
					getActivityBase().getApi().UnfollowApp(m_appSBCode, ApplicationProfileActivity.this);
					showToast(getString(R.string.text_unsubscribing_app));
					m_bUnsubscribed = true;
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		default:
			break;
		}

		// bToast stays false on every branch here, so each sent request gets a progress dialog
		// rather than a toast.
		if (LastRequestSent != -1) {
			if (!bToast) {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setIndeterminate(true);
				dialog.setMessage(strMessage);
				dialog.setOnCancelListener(new OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				m_currentDialog = dialog;
				dialog.show();
			} else {
				RenlenixToast toast = new RenlenixToast(ApplicationProfileActivity.this);
				toast.show(strMessage);
			}
			// Registers the id of the request just sent, so cancelSentTasks in onDestroy and the
			// error paths covers it.
			addTask(getActivityBase().getApi().GetLastRequestId());
		}
	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the
		// activities above it. The unsubscribed application's screens are not left on the back
		// stack.
		if (m_bUnsubscribed == true) {
			Intent intent = new Intent(ApplicationProfileActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		m_bUnsubscribed = false;
		setContentView(R.layout.application_profile_activity);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		findViews();

		Intent intent = getIntent();
		if (intent.hasExtra(INPUT_SBCODE)) {
			m_appSBCode = intent.getStringExtra(INPUT_SBCODE);
			// Shows the subscribe option, the same swap SetButtons uses for a non-follower, until
			// the real follow state arrives.
			m_optionsView.swap(Option.UNSUBSCRIBE_APP, Option.SUBSCRIBE_APP);
			m_profileLoaded = false;
			// Rating stays off until the loaded profile says the user follows the application.
			m_profileView.setRatingBarEnabled(false);
			RequestProfileToServer();
		} else if (intent.hasExtra(INPUT_APP_SEARCH_DATA)) {
			ApplicationSearchDataSt appProfileData = intent.getParcelableExtra(INPUT_APP_SEARCH_DATA);
			m_appSBCode = appProfileData.GetSbcode();
			m_appName = appProfileData.GetAppName();
			LoadApplicationProfile(appProfileData);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		m_profileView.updateTypeface();
		m_optionsView.updateTypeface();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(true) may interrupt the download, so pictureObtained is not reached after the
		// views are gone.
		if (m_getPictureXlAsync != null) {
			m_getPictureXlAsync.cancel(true);
		}

		CloseDialog();
		cancelSentTasks();
	}

	/**
	 * Same request as DoAction GET_PROFILE but with its own message. The dialog is stored so
	 * responses, notifications and onDestroy can dismiss it. If the API returns -1, nothing is
	 * shown.
	 */
	private void RequestProfileToServer() {
		if (getActivityBase().getApi().GetProfile(m_appSBCode, this) != -1) {

			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.setMessage(getString(R.string.msg_retrieve_app_prof));
			dialog.show();
			m_currentDialog = dialog;
			addTask(getActivityBase().getApi().GetLastRequestId());
		}
	}

	/**
	 * Turns search data into an ApplicationDataSt, taking the follow flag from the local database.
	 * If the database lookup throws, the stack trace is printed and no profile is displayed.
	 */
	private void LoadApplicationProfile(ApplicationSearchDataSt appSearchData) {
		try {
			boolean isFollowedApp = m_activityBase.getDataBase().appIsFollowedApplication(appSearchData.GetSbcode());
			ApplicationDataSt appData =

			new ApplicationDataSt(appSearchData.GetSbcode(),

			appSearchData.GetAppName(),

			appSearchData.GetAppDesc(),

			appSearchData.GetAppProfilePicMD5(),

			appSearchData.GetAppProfilePicMD5_XL(),

			appSearchData.GetAcceptPolicy(),

			appSearchData.GetAppManifest(),

			appSearchData.GetAppCategory(),

			appSearchData.GetAppRating(),

			isFollowedApp,

			null);
			LoadApplicationProfile(appData);
		} catch (RenleNixException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Fills the title, option buttons, picture, profile view and category, and marks the profile
	 * as loaded. The rating string must parse as a float: "3.5" gives 3.5f, while non-numeric text
	 * throws NumberFormatException.
	 */
	private void LoadApplicationProfile(ApplicationDataSt appProfileData) {

		getSupportActionBar().setTitle(getString(R.string.text_sprofile, appProfileData.GetAppName()));
		// Followers see unsubscribe, others see subscribe.
		SetButtons(appProfileData.getAppFollower());

		m_appName = appProfileData.GetAppName();
		m_appManifest = appProfileData.GetAppManifest();

		m_strPictureMd5 = appProfileData.GetAppProfilePicMD5_XL();
		SetImage(appProfileData.GetAppProfilePicMD5());

		if (m_first) {
			// Load the shrink from top with offset animation
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top_with_offset);
			anim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
		}

		m_profileLoaded = true;

		// Only the first public tag is used as the category. With no tags the "others" text is
		// shown.
		String category = null;
		List<String> publicTags = appProfileData.getPublicTags();
		if (publicTags != null && !publicTags.isEmpty()) {
			category = publicTags.get(0);
		}

		// The rating bar is enabled only for followers, so non-followers cannot rate.
		m_profileView.setName(appProfileData.GetAppName()).setRating(Float.parseFloat(appProfileData.GetAppRating()))
				.setSBCode(appProfileData.GetAppSBCode(), true).setAboutMeSpannable(appProfileData.GetAppDesc())
				.setRatingBarEnabled(appProfileData.getAppFollower())
				.setApplicationManifest(appProfileData.GetAppManifest())
				.setRating(Float.parseFloat(appProfileData.GetAppRating()))
				.setCategory(getTagDescriptionByName(category, getString(R.string.sbsearch_app_others_item)));
		m_optionsView.setVisibility(View.VISIBLE);
	}

	private String getTagDescriptionByName(String name, String noTagText) {
		return name == null ? noTagText : RenlenixConstants.getApplicationTagDescriptionByName(name, this);
	}

	private void SetButtons(boolean isFollower) {
		if (isFollower) {
			m_optionsView.swap(Option.SUBSCRIBE_APP, Option.UNSUBSCRIBE_APP);
		} else {
			m_optionsView.swap(Option.UNSUBSCRIBE_APP, Option.SUBSCRIBE_APP);
		}
	}

	/**
	 * Looks for the picture at cacheDir/ProfPics/<md5>.jpg. If the file is missing, or decoding
	 * returns null or runs out of memory, it falls back to GetPictureXLAsync. That download
	 * reports back through pictureObtained.
	 */
	private void SetImage(String strPhotoMd5) {
		String strFileName = strPhotoMd5 + ".jpg";
		String strPhotoCachePath = RenlenixApplication.getAppContext().getCacheDir() + "/ProfPics/";
		try {
			File cacheDirectory = new File(strPhotoCachePath);
			// mkdirs returns false when the directory already exists. Only a thrown exception is
			// logged, and the code carries on either way.
			cacheDirectory.mkdirs();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		File contactImage = new File(strPhotoCachePath + strFileName);

		if (contactImage.exists()) {
			Bitmap bMap = null;
			try {
				bMap = BitmapFactory.decodeFile(strPhotoCachePath + strFileName);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the bitmap stays null, so execution falls through to the
				// download path.
				MemoryManager.getInstance().requestMemory();
				e.printStackTrace();
			}

			if (bMap != null) {
				m_profileView.setProfilePictureBitmap(bMap);
				return;
			}
		}
		// Not cached or not decodable: download it
		m_getPictureXlAsync = new GetPictureXLAsync(strPhotoMd5, strPhotoCachePath, strFileName);
		m_getPictureXlAsync.setListener(this);
		m_getPictureXlAsync.execute();
	}

	/**
	 * Calls the superclass handler first. The profile is re-requested on Online only after a
	 * recorded GetProfile failure.
	 */
	public void ProcessNotification(final NotificationType notificationType, final int EventId) {
		super.ProcessNotification(notificationType, EventId);
		if (isFinishing()) {
			return;
		}

		m_handler.post(new Runnable() {
			public void run() {
				switch (notificationType) {
				case Online:
					if (m_bActionFailed) {
						m_bActionFailed = false;
						CloseDialog();
						RequestProfileToServer();
					}
					break;
				case Offline:
				case ConnectionClosedByServer:
					// While waiting for reconnection, the "will retry" dialog is kept. The return
					// only leaves run().
					switch (m_currStatus) {
					case WAIT_CONNECTION:
						return;
					default:
						CloseDialog();
					}
					break;
				default:
					break;

				}
			}
		});
	}

	/**
	 * Unlike the two-argument version, this does not call super. On Online it always closes the
	 * dialog and re-requests the profile, whatever m_bActionFailed holds.
	 */
	public void ProcessNotification(final NotificationType notificationType, final int EventId, List<String> params) {
		if (isFinishing()) {
			return;
		}

		m_handler.post(new Runnable() {
			public void run() {
				switch (notificationType) {
				case Online:
					CloseDialog();
					RequestProfileToServer();
					break;
				case Offline:
				case ConnectionClosedByServer:
					CloseDialog();
					break;
				default:
					break;
				}
			}
		});
	}

	public void ProcessResponseEvent(final CApiEvent apiEvent) {
		if (isFinishing()) {
			return;
		}
		m_handler.post(new Runnable() {
			public void run() {
				// Every response first closes the dialog, which also resets m_currStatus to IDDLE.
				// Unlisted event types do nothing else.
				CloseDialog();
				LogDebug("[ProcessResponseEvent] event: " + apiEvent.GetStrEventType());
				String msgToShow;
				switch (apiEvent.GetEventType()) {
				case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R:
					CApiGetProfile_R UserProfREv = (CApiGetProfile_R) apiEvent;
					ArrayList<ApplicationDataSt> AppProfiles = UserProfREv.GetApplicationDataList();
					// An empty profile list means the code matched nothing: a toast is shown and
					// the screen closes. Otherwise only the first entry is displayed.
					if (AppProfiles.size() == 0) {
						RenlenixToast toast = new RenlenixToast(ApplicationProfileActivity.this);
						msgToShow = getString(R.string.msg_profile_not_found);
						toast.show(msgToShow, false);
						finish();
						break;
					}
					LoadApplicationProfile(AppProfiles.get(0));
					break;
				case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP_R:
					SetButtons(true);
					m_profileView.setRatingBarEnabled(true);
					// After a successful follow, the chat for this code is opened and this screen
					// finishes.
					ActivityBase.getInstance().startChatActivity(ApplicationProfileActivity.this, m_appSBCode, "C", "A");
					finish();
					break;
				case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP_R:
					SetButtons(false);
					m_profileView.setRatingBarEnabled(false);
					break;
				case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R: {
					RenlenixToast toast = new RenlenixToast(ApplicationProfileActivity.this);
					msgToShow = getString(R.string.app_rated_ok);
					toast.show(msgToShow, true);
					CApiRateSBCode_R m_CApiRateSBCode_R = (CApiRateSBCode_R) apiEvent;
					// The displayed rating becomes the server's current average rather than the
					// user's own vote.
					m_profileView.setRating(Float.parseFloat(m_CApiRateSBCode_R.GetcurrentRating()));
				}
				}
			}
		});
	}

	/**
	 * Handles a failed request by event id. Most branches close the dialog, tell the user, and
	 * cancel the tracked tasks.
	 */
	public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType,
			final int eventId) {
		if (isFinishing()) {
			return;
		}
		m_handler.post(new Runnable() {
			public void run() {
				switch (eventId) {
				case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE:
					switch (notificationType) {
					case Offline:
					case ConnectionClosedByServer:
						// Reuses an open progress dialog or creates one. Either way it shows the
						// retry message while DoReconnect runs.
						if (m_currentDialog == null) {
							m_currentDialog = getNewDialog();
							m_currentDialog.show();
						}

						// Stops the Offline handling in ProcessNotification from dismissing this
						// dialog.
						m_currStatus = ProfileAction.WAIT_CONNECTION;

						m_currentDialog
								.setMessage(getString(R.string.error_connection_down_will_retry_later));
						// Makes the next Online notification close this dialog and send GetProfile
						// again.
						m_bActionFailed = true;
						getActivityBase().getApi().DoReconnect();
						cancelSentTasks();
						break;
					default:
						// Any other GetProfile failure is final: toast, then finish.
						CloseDialog();
						showToast(getString(R.string.error_event_failed), true);
						finish();
						cancelSentTasks();
						break;
					}
					break;
				case CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP:
					// Only EventFailed gets the authorisation message and returns the status to
					// IDDLE. Every other notification type falls through to the connection-error
					// branch.
					if (notificationType == NotificationsDefinitions.NotificationType.EventFailed) {
						CloseDialog();
						showToast(getString(R.string.error_no_auth_for_app), true);
						m_currStatus = ProfileAction.IDDLE;
						cancelSentTasks();
						break;
					}
					// any other failure is reported as a connection error
				case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE:
				case CApiEventTypes.API_EVENT_TYPE_UNFOLLOW_APP:
					CloseDialog();
					showToast(getString(R.string.error_connection_try_later), true);
					cancelSentTasks();
					break;
				default:
					cancelSentTasks();
					break;
				}
			}
		});
	}

	@Override
	public void ProcessEventTaskProgress(TaskProgressData taskData) {

	}

	/**
	 * Same cancel-to-finish progress dialog as elsewhere but without a message. The caller sets
	 * it.
	 */
	private ProgressDialog getNewDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		return dialog;
	}

	private void findViews() {

		m_profileView = (ProfileView) findViewById(R.id.profile_view);
		// With enterprise behaviour the rating bar is hidden and this activity is not registered
		// as the ProfileView listener. Picture, rating and code clicks are then not routed here.
		if (Properties.isEnterpriseBehaviour()) {
			m_profileView.setRatingBarVisible(false);
		} else {
			m_profileView.setRatingBarVisible(true).setNumericRatingVisible(true).setProfileViewListener(this);
		}

		m_optionsView = (ProfileOptionsView) findViewById(R.id.profile_options);
		m_optionsView.addOptions(new Option[] { Option.SUBSCRIBE_APP, Option.UNSUBSCRIBE_APP }).setProfileOptionsViewListener(this);
	}

	/**
	 * Appends to the confirmation text one phrase per manifest flag equal to 1. The "will have"
	 * phrase comes before the first one, and each later one follows a comma. Example: email 1,
	 * location 0, phone 1 gives base + " " + willHave + " " + email + ", " + phone. appManifest
	 * must be non-null.
	 */
	public static String getConfirmationMessage(ApplicationManifestDataSt appManifest, String name) {
		String msg = RenlenixApplication.getAppContext().getString(R.string.subscribe_app_confirmation, name);
		boolean first = true;
		if (appManifest.GetuserEmail() == 1) {
			if (!first) {
				msg += ", ";
			} else {
				msg += " " +
						RenlenixApplication.getAppContext().getString(R.string.app_permission_will_have) +
						" ";
			}
			first = false;
			msg += RenlenixApplication.getAppContext().getString(R.string.app_permission_email);
		}
		if (appManifest.GetuserLocation() == 1) {
			if (!first) {
				msg += ", ";
			} else {
				msg += " " +
						RenlenixApplication.getAppContext().getString(R.string.app_permission_will_have) +
						" ";
			}
			first = false;
			msg += RenlenixApplication.getAppContext().getString(R.string.app_permission_your_location);
		}
		if (appManifest.GetuserPhoneKey() == 1) {
			if (!first) {
				msg += ", ";
			} else {
				msg += " " +
						RenlenixApplication.getAppContext().getString(R.string.app_permission_will_have) +
						" ";
			}
			msg += RenlenixApplication.getAppContext().getString(R.string.app_permission_phone_number);
		}
		return msg;
	}

	/**
	 * The OK handler reads m_currStatus when clicked, not when shown. If a response has reset it
	 * to IDDLE in the meantime, OK does nothing.
	 */
	private void ShowAlert(String msg) {
		new Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (m_currStatus) {
				case SUBSCRIBE:
					DoAction(ProfileAction.SUBSCRIBE);
					break;
				case UNSUBSCRIBE:
					DoAction(ProfileAction.UNSUBSCRIBE);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton(android.R.string.cancel, new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * IDDLE means no action is pending. WAIT_CONNECTION marks a GetProfile waiting for the
	 * connection to return.
	 */
	private enum ProfileAction {
		RATE, GET_PROFILE, IDDLE, SUBSCRIBE, UNSUBSCRIBE, WAIT_CONNECTION;
	}

	/**
	 * Resets the status even when no dialog is open, so any response or failure clears a pending
	 * SUBSCRIBE.
	 */
	private void CloseDialog() {
		if (m_currentDialog != null) {
			m_currentDialog.dismiss();
			m_currentDialog = null;
		}
		m_currStatus = ProfileAction.IDDLE;
	}

	public void pictureObtained(BitmapDrawable pic) {
		// A null picture leaves the current image unchanged.
		if (pic == null) {
			return;
		}
		m_profileView.setProfilePictureBitmap(pic.getBitmap());
	}

	protected void LogDebug(String msg) {
		// Logs under ActivityBase's simple name, not this class's.
		Log.d(ActivityBase.class.getSimpleName(), msg);
	}

	@Override
	public void onOptionClick(Option op) {
		// Options other than the two added in findViews are ignored.
		switch (op) {
		case SUBSCRIBE_APP:
			onSubscribeOptionClick();
			break;
		case UNSUBSCRIBE_APP:
			onUnsubscribeOptionClick();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The home button simply finishes. Unlike onBackPressed, it never redirects to
		// MainActivity after unsubscribing.
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void onSubscribeOptionClick() {
		// Needs the loaded profile, because the confirmation is built from m_appManifest and
		// m_appName.
		if (m_profileLoaded) {
			m_currStatus = ProfileAction.SUBSCRIBE;
			String msg = getConfirmationMessage(m_appManifest, m_appName);
			ShowAlert(msg);
		}
	}

	private void onUnsubscribeOptionClick() {
		if (m_profileLoaded) {
			DoAction(ProfileAction.UNSUBSCRIBE);
		}
	}

	public void onProfilePictureClick() {
		if (m_profileLoaded) {
			Intent intent = new Intent(this, ProfilePictureViewerActivity.class);
			// Passes the XL hash so the viewer can show the larger picture.
			intent.putExtra("title", m_appName);
			intent.putExtra("md5", m_strPictureMd5);
			startActivity(intent);
		}
	}

	public void onProfileRatingBarClick() {

	}

	public void onProfileRatingBarRatingChanged(float rating) {
		// The rating is truncated to a whole vote, so 3.5 becomes 3. It is sent at once with a
		// progress dialog.
		m_vote = (int) rating;
		DoAction(ProfileAction.RATE);
	}

	public void onProfileCreatorClick() {
	}

	public void onProfileSBCodeClick() {
		// Item 0 copies the code to the text clipboard and item 1 opens a share chooser. The
		// indices in onClick match this array's order.
		final CharSequence[] items = { getString(R.string.menu_copy), getString(R.string.text_share) };
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sbcode_x, m_appSBCode));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(m_appSBCode);
					break;
				case 1:
					UIUtils.createChooserToShareText(ApplicationProfileActivity.this, m_appSBCode);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onProfilePassportClick() {
	}

}
