/*
 * Shows the profile of a spot or group named by the sbcode intent extra and lets the user join,
 * leave, rate, edit or list its members. onCreateInternal starts a get-profile request. Each API
 * response, error or notification is posted through m_handler and then handled on the thread that
 * created the activity. A get-profile response stores either spot data or group data, and the
 * non-null one decides public versus private everywhere through isPublicSpot. loadGroupSpotData
 * then fills the profile view, the option list and the picture. A single m_currentDialog is shared
 * by doAction, the error handler and closeDialog.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.CApiRateSBCode_R;
import com.renlenix.api.events.GroupFullDataSt;
import com.renlenix.api.events.SpotFullDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.app.api.CRenleNixApi;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.menu.ContextMenuHelper.IContextMenuCreator;
import com.renlenix.menu.ContextMenuHelper.IMenuItemListener;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.GetPictureXLAsync;
import com.renlenix.utils.SpotLanguages;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.views.ProfileOptionsView;
import com.renlenix.views.ProfileOptionsView.Option;
import com.renlenix.views.ProfileView;
import com.renlenix.views.ProfileView.Visibility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Observes API responses and notifications, receives downloaded pictures, and reacts to taps on
 * the profile view and its option list.
 */
public class SpotProfileActivity extends RenlenixFragmentActivity
		implements CApiEventResponseObserver,
		com.renlenix.utils.GetPictureXLAsync.IPictureXLGetterListener,
		ProfileView.IProfileViewListener,
		ProfileOptionsView.IProfileOptionsViewListener {

	/**
	 * Intent extra key holding the sbcode to show; without it the activity finishes at once.
	 */
	public static final String INPUT_SBCODE = "sbcode";
	/**
	 * Matched in onActivityResult so that a successful edit in SpotDataActivity reloads the
	 * profile.
	 */
	private static final int REQUEST_CODE_EDIT_SPOT = 0;

	/**
	 * Created together with the activity, so runnables posted from the API callbacks run on that
	 * thread before they touch views or fields.
	 */
	private android.os.Handler m_handler = new android.os.Handler();
	/**
	 * Set when a get-profile request failed because the connection was down; an Online
	 * notification clears it and retries the request.
	 */
	private boolean m_bActionFailed = false;
	/**
	 * Set by a successful leave response; back then returns to MainActivity with clear-top instead
	 * of only finishing.
	 */
	private boolean m_bUnfollowed;
	/**
	 * Comes from the profile's already-following flag and is flipped by join and leave responses;
	 * it decides whether the join or the leave option is visible.
	 */
	private boolean m_bFollowed;
	private ProfileView m_profileView;
	private ProfileOptionsView m_profileOptionsView;
	private View m_embassyInsignia;
	private String m_spotSBCode;
	/**
	 * Holds either the progress dialog of a running request or the alert shown while waiting for a
	 * reconnect; closeDialog dismisses it and sets it back to null.
	 */
	private AlertDialog m_currentDialog;

	/**
	 * The get-profile response fills one of these two, preferring spot data; isPublicSpot tests
	 * only m_spotProfileData, so a non-null value means a public spot.
	 */
	private SpotFullDataSt m_spotProfileData;
	private GroupFullDataSt m_groupProfileData;

	private CharSequence m_name;
	private String m_strCreatorName;
	private String m_strCreatorSBCode;
	private String m_profilePictureMd5;
	/**
	 * Whole-star rating taken from the rating bar and sent by the RATE action.
	 */
	private int m_vote;

	/**
	 * Actions dispatched by doAction; one that starts no request leaves the row id at -1, so it
	 * shows no feedback and registers no task.
	 */
	private static enum ProfileAction {
		JOIN, LEAVE, LIST_MEMBERS, GET_PROFILE, RATE, IDDLE,
	}

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.spot_profile_activity);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setSupportProgressBarIndeterminateVisibility(false);

		findViews();

		// Locks the screen to portrait unless the settings allow landscape.
		if (!getActivityBase().getSettings().getAllowLandscapeMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Intent intent = getIntent();
		// Without an sbcode there is nothing to load, so the activity closes.
		if (intent.hasExtra(INPUT_SBCODE)) {
			m_spotSBCode = intent.getStringExtra(INPUT_SBCODE);
			doAction(ProfileAction.GET_PROFILE);
		}
		else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		m_profileView.updateTypeface();
		m_profileOptionsView.updateTypeface();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelSentTasks();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.group_profile_activity, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;

		if (m_spotProfileData != null) {
			if (m_spotProfileData.GetGSCreatorSBCode().equals(
					RenleNixDataBaseApi.OwnSBCode)
					&& !Properties.isEnterpriseBehaviour()) {
				result = true;
			}
		}
		else if (m_groupProfileData != null) {
			result = m_groupProfileData.GetGSCreatorSBCode().equals(
					RenleNixDataBaseApi.OwnSBCode);
		}

		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.editGroupMenu) {
			Intent intent = new Intent(this, SpotDataActivity.class);
			intent.putExtra("inputMode", 1);
			intent.putExtra("inputSpot",
					(isPublicSpot() ? (Parcelable) m_spotProfileData : (Parcelable) m_groupProfileData));
			intent.putExtra("visibility", (isPublicSpot() ? 1 : 0));
			if (!isPublicSpot()) {
				intent.putExtra("inputGroupMode",
						m_groupProfileData.GetGSMode());

				String scope = m_groupProfileData.GetGSScope();
				if ("1".equals(scope)) {
					intent.putExtra("scope", 0);
				}
				else if ("0".equals(scope)) {
					intent.putExtra("scope", 1);
				}
			}
			startActivityForResult(intent, REQUEST_CODE_EDIT_SPOT);
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onBackPressed() {
		if (m_bUnfollowed) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Sends the request for the action and gives feedback. Rating and loading show a blocking
	 * progress dialog; join and leave only show a toast. The code treats a row id of -1 as no
	 * request to track, which is always the case for LIST_MEMBERS, since it only opens the member
	 * list.
	 */
	void doAction(ProfileAction action) {
		long rowId = -1;
		String text = "";
		CRenleNixApi sbapi = m_activityBase.getApi();
		boolean bToast = true;

		switch (action) {
			case JOIN:
				rowId = sbapi.JoinGS(m_spotSBCode, false, this);
				text = getString(R.string.msg_applying_description_change);
				break;
			case LEAVE:
				Flurry.logEvent("Leave Spot");
				rowId = sbapi.LeaveGS(m_spotSBCode, this);
				text = getString(R.string.msg_leaving_spot,
						getString(R.string.group_chat_name));
				break;
			case GET_PROFILE:
				bToast = false;
				rowId = sbapi.GetProfile(m_spotSBCode, this);
				text = getString(R.string.msg_retrieve_prof_spot);
				break;
			case LIST_MEMBERS:
				bToast = false;
				Intent intent = new Intent(this, UserListFragmentActivity.class);
				intent.putExtra("sourceSBCode", m_spotSBCode);
				intent.putExtra("requestCode", 1);
				intent.putExtra("sourceName", isPublicSpot() ? m_spotProfileData.GetGSName() : m_groupProfileData.GetGSName());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

				
			case RATE:
				bToast = false;
				rowId = sbapi.RateSBCode(m_spotSBCode, m_vote, this);
				text = getString(R.string.sendrating);
				break;
		}

		if (rowId != -1) {
			if (!bToast) {
				// Reuses the dialog only if it is already a ProgressDialog; otherwise, for example
				// with the reconnect alert, it replaces the reference with a new progress dialog.
				// Cancelling the dialog finishes the activity.
				if (m_currentDialog == null
						|| !(m_currentDialog instanceof ProgressDialog)) {
					m_currentDialog = new ProgressDialog(this);
				}
				m_currentDialog.setMessage(text);
				m_currentDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
				m_currentDialog.show();
			}
			else {
				RenlenixToast toast = new RenlenixToast(this);
				toast.show(text);
			}
			// Records the id of the request just sent, so that cancelSentTasks in onDestroy and in
			// the error handler can cancel it.
			addTask(sbapi.GetLastRequestId());
		}
	}

	private void findViews() {
		m_profileView = (ProfileView) findViewById(R.id.profile_view);
		m_profileView.setProfileViewListener(this);

		m_profileOptionsView = (ProfileOptionsView) findViewById(R.id.profile_options);
		m_profileOptionsView.setProfileOptionsViewListener(this);

		m_embassyInsignia = findViewById(R.id.spot_insignia);
	}

	@Override
	public void ProcessNotification(final NotificationType notificationType,
			final int eventType) {
		super.ProcessNotification(notificationType, eventType);

		m_handler.post(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				switch (notificationType) {
					case Online:
						// Only a load that failed while offline is retried; other actions are not
						// repeated when the connection returns.
						if (m_bActionFailed) {
							m_bActionFailed = false;
							closeDialog();
							// connection is back -> load the profile again
							doAction(ProfileAction.GET_PROFILE);
						}
						break;
					case PermissionDeniedByCompanySettings: {
						// The alert cannot be cancelled, so the only way out is OK, which finishes
						// the activity.
						new AlertDialog.Builder(
								SpotProfileActivity.this)
								.setMessage(
										R.string.permission_denied_by_company_message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).setCancelable(false).show();
						break;
					}
					default:
						break;
				}
			}
		});
	}

	@Override
	public void ProcessNotification(NotificationType notificationType,
			int eventType, List<String> params) {
		// nothing to process
	}

	private void closeDialog() {
		if (m_currentDialog != null) {
			m_currentDialog.dismiss();
			m_currentDialog = null;
		}
	}

	@Override
	public void ProcessResponseEvent(final CApiEvent apiEvent) {

		m_handler.post(new Runnable() {

			@Override
			public void run() {
				switch (apiEvent.GetEventType()) {
					case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R: {
						closeDialog();
						CApiGetProfile_R getProfileREv = (CApiGetProfile_R) apiEvent;
						ArrayList<SpotFullDataSt> spotProfiles = getProfileREv
								.GetSpotFullProfileDataList();
						// Spot data wins over group data. If neither list has an entry, the user
						// sees a not-found toast and the early return skips loadGroupSpotData.
						if (spotProfiles.size() > 0) {
							m_spotProfileData = spotProfiles.get(0);
						}
						else {
							ArrayList<GroupFullDataSt> groupProfiles = getProfileREv
									.GetGroupFullProfileDataList();
							if (groupProfiles.size() > 0) {
								m_groupProfileData = groupProfiles.get(0);
							}
							else {
								RenlenixToast toast = new RenlenixToast(
										SpotProfileActivity.this);
								toast.show(
										getString(R.string.msg_profile_not_found),
										false);
								finish();
								return;
							}
						}

						loadGroupSpotData();
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R: {
						closeDialog();

						// After joining, opens the chat with type "S" for a public spot or "G" for
						// a group and closes this profile.
						m_bUnfollowed = false;
						m_bFollowed = true;

						RenlenixToast toast = new RenlenixToast(
								SpotProfileActivity.this);
						toast.show(getString(R.string.msg_spot_joined,
								getString(R.string.group_chat_name)), true);

						m_activityBase
								.startChatActivity(SpotProfileActivity.this,
										m_spotSBCode,
										(isPublicSpot() ? "S" : "G"),
										(isPublicSpot() ? "S" : "G"));
						finish();
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R: {
						closeDialog();

						m_bUnfollowed = true;
						m_bFollowed = false;

						CApiLeaveGS_R leaveGsREv = (CApiLeaveGS_R) apiEvent;

						RenlenixToast toast = new RenlenixToast(
								SpotProfileActivity.this);
						toast.show(getString(R.string.msg_spot_left,
								getString(R.string.group_chat_name)), true);

						// If the server reports the spot or group deleted, goes to MainActivity.
						// Otherwise the leave option is removed, and the join option is shown only
						// for a public spot.
						if (leaveGsREv.GetGSDeleted()) {
							Intent intent = new Intent(
									SpotProfileActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
						else {
							m_profileOptionsView
									.removeOption(
											ProfileOptionsView.Option.LEAVE_SPOT)
									.setOptionVisible(
											ProfileOptionsView.Option.JOIN_SPOT,
											isPublicSpot());
						}
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION_R: {
						closeDialog();
						RenlenixToast toast = new RenlenixToast(
								SpotProfileActivity.this);
						toast.show(getString(R.string.msg_description_updated),
								true);
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R: {
						closeDialog();
						RenlenixToast toast = new RenlenixToast(
								SpotProfileActivity.this);
						toast.show(
								getString(R.string.ratespotok,
										getString(R.string.group_chat_name)),
								true);
						CApiRateSBCode_R rateREv = (CApiRateSBCode_R) apiEvent;
						// The rating bar shows the current rating parsed from the server's string,
						// not the vote just sent.
						m_profileView.setRating(Float.valueOf(rateREv.GetcurrentRating()));
						break;
					}
					default:
						break;
				}
			}
		});
	}

	@Override
	public void ProcessErrorNotification(final NotificationType notification,
			final int eventType) {
		m_handler.post(new Runnable() {

			@Override
			public void run() {
				switch (eventType) {
					case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
					case CApiEventTypes.API_EVENT_TYPE_JOIN_GS:
					case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS:
					case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
					case CApiEventTypes.API_EVENT_TYPE_SET_GS_DESCRIPTION:
					case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE: {
						closeDialog();
						RenlenixToast toast = new RenlenixToast(
								SpotProfileActivity.this);
						toast.show(
								getString(R.string.error_connection_try_later),
								false);
						break;
					}
					case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE: {
						switch (notification) {
							case Offline:
							case ConnectionClosedByServer: {
								// A new alert is built only when no dialog is showing. A progress
								// dialog left over from the load is reused instead: only its
								// message changes, and its cancel listener, which also finishes
								// the activity, stays in place.
								if (m_currentDialog == null) {
									m_currentDialog = new AlertDialog.Builder(
											SpotProfileActivity.this).create();
									m_currentDialog.show();
									m_currentDialog
											.setOnCancelListener(new DialogInterface.OnCancelListener() {

												@Override
												public void onCancel(
														DialogInterface dialog) {
													finish();
												}
											});
								}
								m_currentDialog
										.setMessage(getString(R.string.error_connection_down_will_retry_later));
								// Marks the load as failed so that the next Online notification
								// closes this dialog and sends get-profile again.
								m_bActionFailed = true;
								getActivityBase().getApi().DoReconnect();
								cancelSentTasks();
								return;
							}
							default:
								closeDialog();
								showToast(
										getString(R.string.error_connection_try_later),
										true);
								finish();
								cancelSentTasks();
								return;
						}
					}
				}
				cancelSentTasks();
			}
		});
	}

	@Override
	public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
		// nothing to do
	}

	/**
	 * Copies the creator, sbcode, picture hash and follow state from whichever data set is
	 * present, spot first, and returns early if there is none. Invalidating the options menu makes
	 * onPrepareOptionsMenu check the creator again against the new data.
	 */
	private void loadGroupSpotData() {
		String groupSpotName = "";
		String strAboutMe = "";
		String creatorName = "";
		if (m_spotProfileData != null) {
			m_spotSBCode = m_spotProfileData.GetGSSBCode();
			m_bFollowed = m_spotProfileData.GetAlreadyFollowing();
			m_strCreatorSBCode = m_spotProfileData.GetGSCreatorSBCode();
			m_strCreatorName = m_spotProfileData.GetGSCreatorName();
			m_profilePictureMd5 = m_spotProfileData.GetGSProfilePicMD5_XL();
			groupSpotName = m_spotProfileData.GetGSName();
			strAboutMe = m_spotProfileData.GetGSDesc();
			creatorName = m_spotProfileData.GetGSCreatorName();
		}
		else if (m_groupProfileData != null) {
			m_spotSBCode = m_groupProfileData.GetGSSBCode();
			m_bFollowed = m_groupProfileData.GetAlreadyFollowing();
			m_strCreatorSBCode = m_groupProfileData.GetGSCreatorSBCode();
			m_strCreatorName = m_groupProfileData.GetGSCreatorName();
			m_profilePictureMd5 = m_groupProfileData.GetGSProfilePicMD5_XL();
			groupSpotName = m_groupProfileData.GetGSName();
			strAboutMe = m_groupProfileData.GetGSDesc();
			creatorName = m_groupProfileData.GetGSCreatorName();
		}
		else {
			return;
		}
		supportInvalidateOptionsMenu();

		// Name, description and creator name are converted to spannable text at the sizes the
		// profile view uses for each field.
		CharSequence name = StringUtils.toFullySpannableText(groupSpotName,
				m_profileView.getNameTextSize());
		CharSequence aboutMe = StringUtils.toFullySpannableText(strAboutMe,
				m_profileView.getAboutMeTextSize());
		CharSequence spCreatorName = StringUtils.toFullySpannableText(
				creatorName, m_profileView.getCreatorNameTextSize());

		if (isPublicSpot()) {
			String tagName = null;
			// Only the first public tag is used as the category; with no tags the default "others"
			// description is shown.
			List<String> spotTags = m_spotProfileData.getPublicTags();
			if (spotTags != null && !spotTags.isEmpty()) {
				tagName = spotTags.get(0);
			}

			m_profileView
					.setSpotVisibility(Visibility.PUBLIC)
					.setName(name)
					.setAboutMeSpannable(aboutMe)
					.setRating(
							Float.parseFloat(m_spotProfileData.GetGSRating()))
					.setRatingBarVisible(true)
					.setCreatorName(spCreatorName, true)
					.setSBCode(m_spotProfileData.GetGSSBCode(), true)
					.setLanguage(
							SpotLanguages.codeToLanguage(m_spotProfileData
									.GetGSLanguage()))
					.setCategory(
							getTagDescriptionByName(tagName,
									getString(R.string.sbsearch_others_item)))
					.setNumericRatingVisible(true)
					.setProfileViewListener(this);

			// The insignia view is visible only for embassy spots.
			m_embassyInsignia
					.setVisibility((m_spotProfileData.isEmbassy()) ? View.VISIBLE
							: View.GONE);
		}
		else {
			Visibility spotType = Visibility.PRIVATE;

			// A group counts as a distribution list when its mode is "1", but that type is shown
			// only with enterprise behaviour on.
			if (Properties.isEnterpriseBehaviour() && isDistributionList()) {
				spotType = Visibility.DISTRIBUTION_LIST;
			}

			m_profileView.setSpotVisibility(spotType).setName(name)
					.setAboutMeSpannable(aboutMe)
					.setCreatorName(spCreatorName, true);

			if (m_groupProfileData != null) {
			    // The distribution-list title is set for mode "1" whether or not enterprise
			    // behaviour is on.
			    if ("1".equals(m_groupProfileData.GetGSMode())) {
                    setTitle(R.string.text_distribution_list_prof);
                }

                String scope = m_groupProfileData.GetGSScope();
                if (Properties.isEnterpriseBehaviour()
                        && !TextUtils.isEmpty(scope)) {
                    // The scope is shown only with enterprise behaviour on and a non-empty scope.
                    m_profileView.setScope(scope);
                }
            }
		}
		// Exactly one of join and leave is visible: join when not following, leave when following.
		m_profileOptionsView.setOptionVisible(ProfileOptionsView.Option.JOIN_SPOT,
				!m_bFollowed).setOptionVisible(ProfileOptionsView.Option.LEAVE_SPOT,
				m_bFollowed);

		// Own distribution lists get a different text for the leave option
		boolean displayLeaveDistributionList = Properties
				.isEnterpriseBehaviour()
				&& isDistributionList()
				&& isOwnSpot();
		if (displayLeaveDistributionList) {
			m_profileOptionsView.setOptionText(
					Option.LEAVE_SPOT,
					R.string.leave_own_distribution_list);
		}

		// Allow to see list of RenleNix if spot is not a DL or if it is an own DL
		if (!Properties.isEnterpriseBehaviour() || !isSomeoneElsesDistributionList()) {
			m_profileOptionsView.addOptions(Option.VIEW_SPOT_MEMBERS);
		}

		m_profileOptionsView.setVisibility(View.VISIBLE);

		// The picture is loaded last, after the texts and options are in place.
		setImage();
	}

	/**
	 * False for public spots and whenever group data is missing.
	 */
	private boolean isDistributionList() {
		return (m_groupProfileData != null) ? "1".equals(m_groupProfileData
				.GetGSMode()) : false;
	}

	/**
	 * Compares the user's own sbcode with the creator sbcode taken from the loaded profile.
	 */
	public boolean isOwnSpot() {
		return RenleNixDataBaseApi.OwnSBCode.equals(m_strCreatorSBCode);
	}

	private boolean isSomeoneElsesDistributionList() {
		return !isPublicSpot() && isDistributionList() && !isOwnSpot();
	}

	/**
	 * A null tag falls back to the given default; any other tag is looked up in the constants.
	 */
	private String getTagDescriptionByName(final String tagName,
			final String defaultDescription) {
		if (tagName == null) {
			return defaultDescription;
		}
		else {
			return RenlenixConstants.getSpotTagDescriptionByName(tagName, this);
		}
	}

	/**
	 * Picture is cached as <cache dir>/ProfPics/<md5>.jpg. If the file is missing, a background
	 * download is started and its result arrives in pictureObtained. If it exists, it is decoded
	 * here; when decoding yields no bitmap, the default spot drawable is used instead.
	 */
	private void setImage() {
		String fileName = m_profilePictureMd5 + ".jpg";
		String filePath = RenlenixApplication.getAppContext().getCacheDir()
				+ "/ProfPics/";

		try {
			File wallpaperDirectory = new File(filePath);
			// mkdirs reports failure through a return value that is ignored; the catch covers only
			// thrown exceptions.
			wallpaperDirectory.mkdirs();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		File picFile = new File(filePath + fileName);
		if (!picFile.exists()) {
			Log.d("SpotProfileActivity", "File does not exist ("
					+ picFile.getAbsolutePath() + ")");
			GetPictureXLAsync task = new GetPictureXLAsync(m_profilePictureMd5,
					filePath, fileName);
			task.setListener(this);
			task.execute();
		}
		else {
			Bitmap bMap = null;
			try {
				bMap = BitmapFactory.decodeFile(filePath + fileName);
			}
			catch (OutOfMemoryError e) {
				MemoryManager.getInstance().requestMemory();
				e.printStackTrace();
				showToast(RenlenixApplication
						.getAppContext()
						.getResources()
						.getString(com.renlenix.spotbroslib.R.string.out_of_memory_image));
			}

			if (bMap != null) {
				m_profileView.setProfilePictureBitmap(bMap);
			}
			else {
				m_profileView.setProfilePictureDrawable(RenlenixApplication
						.getAppContext().getResources()
						.getDrawable(R.drawable.sb_spot_large));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_EDIT_SPOT:
				if (resultCode == RESULT_OK) {
					doAction(ProfileAction.GET_PROFILE);
				}
				break;
		}
	}

	@Override
	public void pictureObtained(BitmapDrawable bd) {
		if (bd != null) {
			BitmapDrawable pic = bd;
			m_profileView.setProfilePictureBitmap(pic.getBitmap());
		}
		else {
			if (m_profileView.getProfilePictureDrawable() == null) {
				try {
					m_profileView.setProfilePictureBitmap(BitmapFactory
							.decodeResource(RenlenixApplication.getAppContext()
									.getResources(), R.drawable.sb_spot_large));
				}
				catch (OutOfMemoryError e) {
					MemoryManager.getInstance().requestMemory();
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isPublicSpot() {
		return (m_spotProfileData != null);
	}

	@Override
	public void onProfilePictureClick() {
		if (m_profilePictureMd5 != null) {
			Intent intent = new Intent(this,
					ProfilePictureViewerActivity.class);
			intent.putExtra("title", m_name);
			intent.putExtra("md5",
					m_profilePictureMd5);
			startActivity(intent);
		}
	}

	@Override
	public void onProfileRatingBarClick() {
	}

	@Override
	public void onProfileRatingBarRatingChanged(float rating) {
		m_vote = (int) rating;
		doAction(ProfileAction.RATE);
	}

	@Override
	public void onProfileCreatorClick() {
		m_activityBase.startUserProfileActivity(this, m_strCreatorSBCode,
				false);
	}

	@Override
	public void onProfileSBCodeClick() {
		IMenuItemListener menuItemListener = new IMenuItemListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onMenuItemClicked(MenuItem item, View view,
					ContextMenuInfo contextMenuInfo) {
				boolean result = false;

				int itemId = item.getItemId();
				if (itemId == R.id.viewProfileMenuItem) {
					m_activityBase.startUserProfileActivity(
							SpotProfileActivity.this, m_strCreatorSBCode,
							false);
					result = true;
				}
				else if (itemId == R.id.copySBCodeMenuItem) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(m_spotSBCode);
					result = true;
				}

				return result;
			}
		};

		ContextMenuHelper.showContextMenu(this, new IContextMenuCreator() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenuInfo contextMenuInfo) {
				MenuInflater menuInflater = getSupportMenuInflater();
				menuInflater.inflate(R.menu.spot_profile, menu);

				menu.findItem(R.id.viewProfileMenuItem).setTitle(
						getString(R.string.xs_profile, m_strCreatorName));
				menu.findItem(R.id.copySBCodeMenuItem).setTitle(
						getString(R.string.copy_x, m_spotSBCode));

				menu.setHeaderTitle(R.string.options);
			}
		}, menuItemListener);
	}

	@Override
	public void onProfilePassportClick() {
	}

	@Override
	public void onOptionClick(Option option) {
		switch (option) {
			case JOIN_SPOT:
				onJoinSpotOptionClick();
				break;
			case LEAVE_SPOT:
				onLeaveSpotOptionClick();
				break;
			case VIEW_SPOT_MEMBERS:
				doAction(ProfileAction.LIST_MEMBERS);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// Unlike back, the home button only finishes and does not redirect to MainActivity
			// after leaving.
			case android.R.id.home:
				finish();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void onJoinSpotOptionClick() {
		doAction(ProfileAction.JOIN);
	}

	private void onLeaveSpotOptionClick() {
		// Only the positive button sends the leave request; cancel just dismisses the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						doAction(ProfileAction.LEAVE);
						break;
				}
			}
		};

		new AlertDialog.Builder(this)
				.setMessage(R.string.msg_confirm_leave_spot)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
