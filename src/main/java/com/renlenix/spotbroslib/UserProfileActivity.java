/*
 * Shows one user's profile and lets the viewer act on it: block or unblock, rate, send, cancel or
 * accept a contact request, list that user's contacts, or edit their own profile. Profile data
 * comes either parcelled in the launching intent or from a GetProfile API request, and both paths
 * end in LoadUserSearchData, which fills the ProfileView and chooses the options in the
 * ProfileOptionsView. DoAction issues each API request, shows a cancellable progress dialog kept
 * in m_currentDialog and records the request id as a task. API responses, notifications and errors
 * are posted to m_handler; they close that dialog and update the flags m_bRequestSent,
 * m_bRequestRecv and m_bBlockSent, from which ApplyButtonNames rebuilds the option set.
 * m_currStatus holds the action waiting for confirmation, which the alert's OK button and the
 * connection-loss handling read.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetProfile_R;
import com.renlenix.api.events.CApiRateSBCode_R;
import com.renlenix.api.events.CApiSendContactRequest_R;
import com.renlenix.api.events.UserProfileSearchDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.GetPictureXLAsync;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.ProfileOptionsView;
import com.renlenix.views.ProfileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for the profile and option views, the picture download, picture
 * updates and API events, so every user and network callback lands in this class.
 */
public class UserProfileActivity extends RenlenixFragmentActivity
										implements   ProfilePicObserver, CApiEventResponseObserver,
													GetPictureXLAsync.IPictureXLGetterListener, ProfileView.IProfileViewListener,
													ProfileOptionsView.IProfileOptionsViewListener{
	//Code for the enterprise agenda:
	private String m_companyId;
	/**
	 * Set only in enterprise mode in onCreateInternal; otherwise it stays null and the
	 * agendaModeAll checks in LoadUserSearchData are false.
	 */
	private RenleNixDataBaseUtils.UserRegistrationTable.AgendaModes m_contactListMode;

	/* A profile can be reached by an option from:
	 * 	1. A search result (in this case we have an extra "userSearchData" with all profile data already)
	 *  2. A user listing (in this case we just have "sbcode"
	 */
	public static final String INPUT_USER_SEARCH_DATA = "userSearchData";
	/**
	 * A key passed in under the input name is returned unchanged under the output name in the
	 * result that finish sets.
	 */
	public static final String INPUT_PROFILE_NOTIFICATION_KEY = "inKeyProfileNotif",
								OUTPUT_PROFILE_NOTIFICATION_KEY = "outKeyProfileNotif";
	/**
	 * Checked before INPUT_USER_SEARCH_DATA, so when both extras are present the profile is
	 * fetched from the server rather than read from the parcel.
	 */
	public static final String INPUT_SBCODE = "sbcode";
	/**
	 * Used as the request code when opening UserDataActivity and also sent as the "requestCode"
	 * extra when listing contacts.
	 */
	protected static final int REQUEST_CODE_EDIT_MYPROFILE = 0;
	
	private ProfileView m_profileView;
	private ProfileOptionsView m_profileOptionsView;
	
	/**
	 * Filled from the loaded profile by LoadUserSearchData, except m_ownSBCode, which comes from
	 * the database in onCreateInternal.
	 */
	private String 
		m_userSBCode,
		m_fullName,
		m_lastName,
		m_gender,
		m_strRating,
		m_profilePicMd5,
		m_ownSBCode,
		m_dob, //only for own profile,
		m_name,
		m_strPassport
		;
	
	/**
	 * The three relationship flags come from the profile's relationship mask and are then changed
	 * by API responses; m_profileLoaded is false while a GetProfile request is pending, and during
	 * that time option clicks and the picture preview are ignored.
	 */
	private boolean
		m_bBlockSent,
		m_bRequestRecv,
		m_bRequestSent,
		m_bFirst = true,
		m_profileLoaded = true
		;
	/**
	 * Created with the activity; every API and notification callback posts its work here before it
	 * touches views or fields.
	 */
	private Handler m_handler = new Handler();
	
	/**
	 * Set from the rating bar just before DoAction(RATE) sends it.
	 */
	private int m_vote;
	
	/**
	 * Set once a contact request has been cancelled or a contact deleted, so that Back then
	 * reopens MainActivity.
	 */
	private boolean m_bContactDeleted;
	
	final int 
		NAME_ID = 0, 
		SURNAME_ID = 1,
		GENDER_ID = 2,
		DOB_ID = 3,
		ABOUTME_ID = 4;
	
	/**
	 * Builds and sends the API request for one action, and picks the progress message from the
	 * current relationship flags. A result of -1 means that no request was sent, and then no
	 * dialog is shown; LIST_CONTACTS never sets an id because it only opens another screen.
	 */
	private void DoAction(ProfileStatus action){
		long lastRequestId = -1;
		String strDialogMessage = "";
		boolean bToast = false;
		switch(action){
			case BLOCK:
				lastRequestId = getActivityBase().getApi().BlockUser(m_userSBCode, this);
				strDialogMessage = getString(R.string.text_blocking_user);
				break;
			case UNBLOCK:
				lastRequestId = getActivityBase().getApi().UnBlockUser(m_userSBCode, this);
				strDialogMessage = getString(R.string.text_un_blocking_user);;
				break;
			case LIST_CONTACTS:
				bToast = false;
				
				// Opens the contact list of the user on show; CLEAR_TOP reuses an existing
				// instance of that screen in the task.
				Intent intent = new Intent(this, UserListFragmentActivity.class);
				intent.putExtra("sourceSBCode", m_userSBCode);
				intent.putExtra("requestCode", REQUEST_CODE_EDIT_MYPROFILE);
				intent.putExtra("sourceName", m_fullName);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				
				startActivity(intent);
				break;
			case RATE:
				lastRequestId = getActivityBase().getApi().RateSBCode(m_userSBCode, m_vote, this);
				bToast = false;
				strDialogMessage = getString(R.string.sendrating);
				break;
			case GET_PROFILE:
				lastRequestId = getActivityBase().getApi().GetProfile(m_userSBCode, this);
				strDialogMessage = getString(R.string.msg_restr_memb);
				break;
			case REQUEST:
				// The message depends on the flags: with nothing sent and a request already
				// received it reads "adding contact", with nothing received it reads "sending
				// request", and if m_bRequestSent is already true the message stays empty.
				lastRequestId = getActivityBase().getApi().SendContactRequest(m_userSBCode, m_profilePicMd5, m_name, m_lastName, m_gender, m_strRating, this);
				// If a friend request was already received from this user, this adds the contact:
				if(!m_bRequestSent){
					if(m_bRequestRecv)
						strDialogMessage = getString(R.string.text_adding_contact);
					else
						strDialogMessage = getString(R.string.text_sending_friend_req);
				}
				break;
			case UNREQUEST:
				// The message is set only when a request was sent: "deleting friend" if the
				// request was also received, otherwise "cancel request".
				lastRequestId = getActivityBase().getApi().SendContactUnRequest(m_userSBCode, this);
				// This can also be set to "Delete..." in case of just received a friend request from this user:
				if(m_bRequestSent){
					if(m_bRequestRecv)
						strDialogMessage = getString(R.string.text_deleting_friend);
					else
						strDialogMessage = getString(R.string.text_cancel_friend_req);
				}
				break;
		}
		// If a valid request has been performed:
		if(lastRequestId != -1){
			// Show a progress dialog for the current action:
			if(!bToast){
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setIndeterminate(true);
				dialog.setMessage(strDialogMessage);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog closes the whole profile screen, not just
						// the pending request.
						finish();
						
					}
				});
				// Kept so that CloseDialog can dismiss it when the response or error arrives.
				m_currentDialog = dialog;
				dialog.show();
			}
			// Show a time-limited toast for the current action:
			else{
				RenlenixToast toast = new RenlenixToast(this);
				toast.show(strDialogMessage);
			}
			
			// The id comes back through GetLastRequestId and is recorded with addTask; onDestroy
			// and the error handler later call cancelSentTasks.
			this.addTask(getActivityBase().getApi().GetLastRequestId());
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// After a contact was removed this returns to MainActivity, clearing the screens above it,
		// and does not simply go back to the previous screen.
		if(m_bContactDeleted){
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	public void finish() {
		// The result is always RESULT_OK; only whether the notification key is attached changes.
		String keyProfileNotif = getNotificationKey();
		if (keyProfileNotif != null) {
			Intent resultData = new Intent();
			resultData.putExtra(OUTPUT_PROFILE_NOTIFICATION_KEY, keyProfileNotif);
			setResult(Activity.RESULT_OK, resultData);
		} else {
			setResult(Activity.RESULT_OK);
		}
		
		super.finish();
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		
		// findViews must run before any option call below, and m_ownSBCode must be set before the
		// own-profile comparisons.
		setContentView(R.layout.profile_activity);

		//The Upper Bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		m_bContactDeleted = false;

		m_ownSBCode = RenleNixDataBaseApi.OwnSBCode;
		
		findViews();

		//Apply the AgendaMode for Enterprise:
		if (Properties.isEnterpriseBehaviour()) {
			m_contactListMode = m_activityBase.getDataBase().getAgendaMode();
			
			if (m_contactListMode == RenleNixDataBaseUtils.UserRegistrationTable.AgendaModes.agendaModeAll){
				m_profileOptionsView.setOptionAvailable(ProfileOptionsView.Option.ADD_CONTACT, false);
				m_profileOptionsView.setOptionAvailable(ProfileOptionsView.Option.DELETE_CONTACT, false);
				m_profileOptionsView.setOptionAvailable(ProfileOptionsView.Option.SEND_REQUEST, false);
				m_profileOptionsView.setOptionAvailable(ProfileOptionsView.Option.CANCEL_REQUEST, false);
			}
		}
		
		// Added for every profile; later removed for the viewer's own profile and, in enterprise
		// mode, by ShowRightButtons.
		m_profileOptionsView.addOptions(ProfileOptionsView.Option.SHOW_CONTACTS);
		
		Intent intent = getIntent();
		boolean isMyProfile = false;
		
		// One of the two extras is required, because m_userSBCode is dereferenced after this
		// block.
		if (intent.hasExtra(INPUT_SBCODE)) {
			m_userSBCode = intent.getStringExtra(INPUT_SBCODE);

			// SB codes are compared without regard to case, so "ab12" and "AB12" count as the same
			// user.
			isMyProfile = m_userSBCode.equalsIgnoreCase(m_ownSBCode);
			if(isMyProfile)
				m_profileOptionsView.removeAllOptions()
									.addOptions(false, ProfileOptionsView.Option.EDIT_PROFILE);
			else
				m_profileOptionsView.addOptions(ProfileOptionsView.Option.ADD_CONTACT,
												ProfileOptionsView.Option.SEND_REQUEST,
												ProfileOptionsView.Option.UNLOCK_CONTACT)
									.removeOption(ProfileOptionsView.Option.CANCEL_REQUEST)
									.removeOption(ProfileOptionsView.Option.DELETE_CONTACT);

			// Option clicks and the picture preview stay blocked until the GetProfile response
			// reaches LoadUserSearchData.
			m_profileLoaded = false;
			DoGetProfile();
			
		} else if (intent.hasExtra(INPUT_USER_SEARCH_DATA)) {
			// This path needs no network request: the parcel already holds the whole profile.
			UserProfileSearchDataSt userProfileData = (UserProfileSearchDataSt) intent.getParcelableExtra(INPUT_USER_SEARCH_DATA);
			m_userSBCode = userProfileData.GetUserSBCode();
			m_fullName = userProfileData.GetUserName();
			isMyProfile = m_userSBCode.equalsIgnoreCase(m_ownSBCode);
			
			if(isMyProfile)
				m_profileOptionsView.removeAllOptions()
									.addOptions(ProfileOptionsView.Option.EDIT_PROFILE);
			else
				m_profileOptionsView.addOptions(ProfileOptionsView.Option.LOCK_CONTACT,
												ProfileOptionsView.Option.UNLOCK_CONTACT,
												ProfileOptionsView.Option.SEND_REQUEST,
												ProfileOptionsView.Option.CANCEL_REQUEST)
									.removeOption(ProfileOptionsView.Option.EDIT_PROFILE);
			
			// If being my profile, stars will not be changed (not clickable)
			m_bStarsEnabled = !m_userSBCode.equalsIgnoreCase(m_ownSBCode);
			
			LoadUserSearchData(userProfileData);
		}
		// The sbcode path does not set m_bStarsEnabled, so it is cleared here for the viewer's own
		// profile on both paths.
		if (m_userSBCode.equalsIgnoreCase(m_ownSBCode)) {
			m_bStarsEnabled = false;
		}
		
		/** Disable the users button on my own profile ID */
		if (m_userSBCode.equals(m_ownSBCode)) {
			m_profileOptionsView.removeOption(ProfileOptionsView.Option.SHOW_CONTACTS);
		}
		
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart so that the fonts are refreshed each time the screen becomes visible
		// again.
		m_profileView.updateTypeface();
		m_profileOptionsView.updateTypeface();
	}
	
	/**
	 * Sends the same request as DoAction(GET_PROFILE) but with a "retrieving profile" message; it
	 * is called at creation and again when the connection returns after a failure.
	 */
	private void DoGetProfile(){
		long lastRequestId = (getActivityBase().getApi().GetProfile(m_userSBCode, this));
		if(lastRequestId != -1){
			ProgressDialog dialog = new ProgressDialog(UserProfileActivity.this);
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			
			dialog.setMessage(getString(R.string.msg_retrieve_prof));
			dialog.show();
			m_currentDialog = dialog;
			this.addTask(getActivityBase().getApi().GetLastRequestId());
		}
	}
	
	@Override
	public void profilePicUpdated(final String sbcode) {
		// Posted to m_handler and filtered on the SB code, so picture updates for other users are
		// ignored.
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(sbcode.equals(m_userSBCode)){
					SetImage();
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the most recently started picture download, dismisses any dialog and cancels the
		// pending API tasks.
		if (m_getPictureXlAsync != null) {
			m_getPictureXlAsync.cancel(true);
		}
		CloseDialog();
		this.cancelSentTasks();
	}

	/**
	 * Set before a confirmation alert so that its OK button knows which action to run; CloseDialog
	 * resets it to IDDLE after every response or error.
	 */
	private ProfileStatus m_currStatus = ProfileStatus.IDDLE;
	  
	/**
	 * A null rating shows as 5.0; LoadUserSearchData later calls setRating again with the parsed
	 * rating, and that value is the one left on screen.
	 */
	private void setStars(Double doubleRate){
		// Without a rating, show all five stars
		if(doubleRate == null)
			doubleRate = 5.0;
		
		m_profileView.setRating(doubleRate.floatValue());
	}
	
	/**
	 * Applies one profile record to every field and view, and sets the relationship options; it is
	 * reached from the intent parcel or from the GetProfile response.
	 */
	private void LoadUserSearchData(UserProfileSearchDataSt userProfileData){
		getSupportActionBar().setTitle(getString(R.string.text_sprofile, userProfileData.GetUserName()));	

		if (isOwnProfile()) {
			try {
				// Double.valueOf throws for a null or non-numeric rating, and that falls back to
				// 0.
				setStars(Double.valueOf(userProfileData.GetUserRating()));
			} catch (Exception e) {
				setStars(0.d);
			}
			// The date of birth is kept only for the viewer's own profile, because it is passed on
			// to the edit screen.
			m_dob = userProfileData.GetUserDOB();
		} else {
			setStars(0.d);
		}
		
		// String.valueOf and StringBuilder.append turn a null part into the text "null"; "Ana" and
		// "Ruiz" give "Ana Ruiz".
		m_fullName = new StringBuilder(String.valueOf(userProfileData.GetUserName())).append(" ")
				.append(userProfileData.GetUserLastName()).toString();
		m_name = userProfileData.GetUserName();
		m_lastName = userProfileData.GetUserLastName();
		m_gender = userProfileData.GetUserGender();
		m_strRating = userProfileData.GetUserRating();
		m_profilePicMd5 = userProfileData.GetUserProfilePicMD5();
		m_companyId = userProfileData.getCompanyId();
		
		// Worked out in every mode; it is also used by ShowRightButtons for the enterprise check
		// on showing contacts.
		boolean isSameCompany = m_activityBase.getDataBase().GetOwnCompanyId().equals(userProfileData.getCompanyId());
		if (Properties.isEnterpriseBehaviour()) {
			if (m_contactListMode == RenleNixDataBaseUtils.UserRegistrationTable.AgendaModes.agendaModeAll){
				/*The elements of the options menu should be available if and only if the two
				 * people belong to different companies. Since in the previous state the visibility
				 * was set false, we only need to set <tt>true</tt> if they are from
				 * different companies:
				 */
				if (!isSameCompany) {
					m_profileOptionsView.setOptionAvailable(ProfileOptionsView.Option.CANCEL_REQUEST, true);
					m_profileOptionsView.setOptionAvailable(ProfileOptionsView.Option.DELETE_CONTACT, true);
				}
			}
		}

		// For another user's profile the mask must hold at least three entries, read by position.
		ShowRightButtons(userProfileData.GetRelationshipMaskArray(), isSameCompany);
		
		SetImage();

		if(!isOwnProfile() && m_bFirst){
			m_bFirst = false;
			final Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.shrink_from_top_with_offset);
			anim1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}
		
		// From here on, option clicks and the picture preview are accepted.
		m_profileLoaded = true;

		final String fullname = new StringBuilder(String.valueOf(userProfileData.GetUserName())).append(" ")
				.append(userProfileData.GetUserLastName()).toString();
		// Only exactly "M" maps to male; any other value, such as "m" or "F", shows as female.
		final boolean isMale = userProfileData.GetUserGender().equals("M");

		final ProfileView.Gender gender = isMale ?
				ProfileView.Gender.GENDER_MALE :
				ProfileView.Gender.GENDER_FEMALE;
		
		float rating;
		// "3.5" parses to 3.5f; a null or non-numeric value shows 0.
		try {
			rating = Float.parseFloat(userProfileData.GetUserRating());
		} catch (Exception e) {
			rating = 0f;
		}
		m_profileView
				.setName(StringUtils.toFullySpannableText(fullname, m_profileView.getNameTextSize()))
				.setGender(gender)
				.setRating(rating)
				.setAboutMeSpannable(StringUtils.toFullySpannableText(userProfileData.GetUserAbout(), m_profileView.getAboutMeTextSize()))
				.setAmbassador(userProfileData.isAmbassador());
		m_strPassport = userProfileData.GetUserPassport();
		// In enterprise mode a non-empty passport replaces the SB code as the clickable
		// identifier.
		if (Properties.isEnterpriseBehaviour()
				&& !TextUtils.isEmpty(m_strPassport)) {
			m_profileView.setPassport(m_strPassport, true);
		} else {
			m_profileView.setSBCode(userProfileData.GetUserSBCode(), true);
		}
		String companyName = userProfileData.GetUserCompanyName();
		if (Properties.isEnterpriseBehaviour()
				&& !TextUtils.isEmpty(companyName)) {
			m_profileView.setCompanyName(companyName);
		}
		// Enterprise profiles hide rating entirely; otherwise the bar can be edited only on other
		// users' profiles.
		if (Properties.isEnterpriseBehaviour()) {
			m_profileView.setRatingBarVisible(false);
		}
		else {
			m_profileView.setRatingBarVisible(true)
							.setRatingBarEnabled(m_bStarsEnabled)
							.setNumericRatingVisible(true);
		}
		
		m_profileOptionsView.setVisibility(View.VISIBLE);
	}
	
	private boolean m_bStarsEnabled = true;
	private GetPictureXLAsync m_getPictureXlAsync = null;
	
	private void SetImage() {
		// The cache file is <cacheDir>/ProfPics/<md5>.jpg; a null MD5 gives the name "null.jpg".
		final String pictureName = new StringBuilder(String.valueOf(m_profilePicMd5))
			.append(".jpg")
			.toString(),
			pictureDirectory = RenlenixApplication.getAppContext().getCacheDir() + "/ProfPics/";
		
		try {
			final File picDirectory = new File(pictureDirectory);
			// The result of mkdirs is not checked; if the folder is missing, the cache lookup
			// below just misses.
			picDirectory.mkdirs();
		} catch (Exception e) {}
		
		final File cachedFile = new File(new StringBuilder(pictureDirectory).append(pictureName)
							.toString());
		// A cached file that decodes shows at once and stops here; a missing file, or one that
		// fails to decode or runs out of memory, falls through to a download.
		if(cachedFile.exists()){
			Bitmap bMap = null;
			try {
				bMap = BitmapFactory.decodeFile(
						new StringBuilder(pictureDirectory)
									.append(pictureName).toString()
							);
			} catch(OutOfMemoryError e) {
				// Asks the MemoryManager to free memory after an OutOfMemoryError; the picture is
				// then downloaded again.
				MemoryManager.getInstance().requestMemory();
				e.printStackTrace();
			}
			if(bMap != null){
				m_profileView.setProfilePictureBitmap(bMap);
				return;
			}
		}

		// Each call replaces the stored task, and onDestroy cancels only the task held here; the
		// result arrives in pictureObtained.
		m_getPictureXlAsync = new GetPictureXLAsync(m_profilePicMd5, pictureDirectory, pictureName);

		m_getPictureXlAsync.setListener(this);
		m_getPictureXlAsync.execute();
	}
	
	/**
	 * Reads the relationship mask by position: 0 is request sent, 1 is block sent, 2 is request
	 * received, and only "1" means true. For ["1","0","1"], a mutual contact, ApplyButtonNames
	 * shows DELETE_CONTACT and LOCK_CONTACT.
	 */
	private void ShowRightButtons(ArrayList<String> relationShipArray, boolean isSameCompany){
		if(m_userSBCode.equalsIgnoreCase(m_ownSBCode)){
			m_profileOptionsView.setOptionEnabled(ProfileOptionsView.Option.EDIT_PROFILE, true);
		}
		else{
			m_bRequestSent = relationShipArray.get(0).equals("1");
			m_bBlockSent = relationShipArray.get(1).equals("1");
			m_bRequestRecv = relationShipArray.get(2).equals("1");

			if (Properties.isEnterpriseBehaviour()) {
				// In enterprise mode a user's contact list can be shown only for the same company
				// or when requests were both sent and received.
				if (!(isSameCompany || (m_bRequestSent && m_bRequestRecv))) {
					m_profileOptionsView.removeOption(ProfileOptionsView.Option.SHOW_CONTACTS);
				}
			}
			ApplyButtonNames();
		}
	}
	
	/**
	 * Rebuilds the relationship options from the flags. Sent and received gives DELETE_CONTACT,
	 * sent only gives CANCEL_REQUEST, received only gives ADD_CONTACT, and neither gives
	 * SEND_REQUEST. Lock and unlock are never visible together.
	 */
	private void ApplyButtonNames(){
		m_profileOptionsView.removeOption(ProfileOptionsView.Option.ADD_CONTACT)
							.removeOption(ProfileOptionsView.Option.DELETE_CONTACT)
							.removeOption(ProfileOptionsView.Option.SEND_REQUEST)
							.removeOption(ProfileOptionsView.Option.CANCEL_REQUEST);
		if(m_bRequestSent)
			m_profileOptionsView.addOptions(m_bRequestRecv ?
												ProfileOptionsView.Option.DELETE_CONTACT:
												ProfileOptionsView.Option.CANCEL_REQUEST);
		else
			m_profileOptionsView.addOptions(m_bRequestRecv ?
												ProfileOptionsView.Option.ADD_CONTACT:
												ProfileOptionsView.Option.SEND_REQUEST);
		
		m_profileOptionsView.setOptionVisible(ProfileOptionsView.Option.LOCK_CONTACT, !m_bBlockSent);
		m_profileOptionsView.setOptionVisible(ProfileOptionsView.Option.UNLOCK_CONTACT, m_bBlockSent);
		if (Properties.isEnterpriseBehaviour()) {
			// When either company id is unknown, the users count as the same company, so in
			// enterprise mode messaging stays visible.
			boolean sameCompany = true;
			String ownCompanyId = getActivityBase().getDataBase().getCompanyId();
			
			if (m_companyId != null
					&& ownCompanyId != null) {
				sameCompany = m_companyId.equals(ownCompanyId);
			}
			m_profileOptionsView.setOptionVisible(ProfileOptionsView.Option.SEND_MESSAGE, (m_bRequestRecv || sameCompany));
		}
		else {
			// Outside enterprise mode messaging needs a mutual contact: request both sent and
			// received.
			m_profileOptionsView.setOptionVisible(ProfileOptionsView.Option.SEND_MESSAGE, (m_bRequestSent && m_bRequestRecv));
		}
	}
	
	/**
	 * Shows a confirmation alert. OK runs the pending m_currStatus action, but only BLOCK and
	 * UNREQUEST; Cancel does nothing and leaves m_currStatus as it was.
	 */
	private void ShowAlert(String strMessage){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
					case DialogInterface.BUTTON_POSITIVE:
						//If needed, the current status should be enquired to take the correct action.
						switch(m_currStatus){
							case BLOCK:
								DoAction(ProfileStatus.BLOCK);
								break;
							case UNREQUEST:
								DoAction(ProfileStatus.UNREQUEST);
								break;
							default:
						}
						break;
					default:
				}
			}
		};
		
		new AlertDialog.Builder(this)
					.setMessage(strMessage)
					.setPositiveButton(android.R.string.ok, clickListener)
					.setNegativeButton(android.R.string.cancel, null)
					.show();
	}
	
	/**
	 * Finds both views and registers this activity as their listener; the views must exist before
	 * any option is set up.
	 */
	private void findViews() {
		m_profileView = (ProfileView) findViewById(R.id.profile_view);
		m_profileView.setProfileViewListener(this);
		m_profileOptionsView = (ProfileOptionsView) findViewById(R.id.profile_options);
		m_profileOptionsView.setProfileOptionsViewListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			// After a successful edit the edit option is disabled until the reloaded profile
			// arrives, and the picture and data are fetched again.
			case REQUEST_CODE_EDIT_MYPROFILE:
				if(resultCode == Activity.RESULT_OK){
					m_profileOptionsView.setOptionEnabled(ProfileOptionsView.Option.EDIT_PROFILE, false);
					SetImage();	
					m_profileLoaded  = false;
					DoAction(ProfileStatus.GET_PROFILE);
					break;
				}
				break;
		}
		
	}

	@Override
	public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
		
	}
	
	/**
	 * Also resets m_currStatus, so any pending confirmed action is forgotten once a response or
	 * error arrives.
	 */
	private void CloseDialog(){
		if(m_currentDialog != null){
			m_currentDialog.dismiss();
			m_currentDialog = null;
		}
		m_currStatus = ProfileStatus.IDDLE;
	}
	
	private String getNotificationKey() {
		return getIntent().getStringExtra(INPUT_PROFILE_NOTIFICATION_KEY);
	}

	/**
	 * Handles connection state. Online re-fetches the profile only when an earlier action failed.
	 * Offline or a server close keeps the dialog while waiting for reconnection and otherwise
	 * closes it. A company permission denial shows an alert that cannot be cancelled and closes
	 * the screen.
	 */
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
		super.ProcessNotification(notificationType, eventType);
		// Skips notifications that arrive after finish has begun, so no dialogs open on a closing
		// screen.
		if (isFinishing())
			return;
		
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				switch(notificationType){
					case Online:
						if(m_bActionFailed){
							m_bActionFailed = false;
							CloseDialog();
							DoGetProfile();
						}
						break;
					case ConnectionClosedByServer:
					case Offline:
						switch(m_currStatus){
							case WAIT_CONNECTION:
								//Nothing to do
								break;
							case REQUEST:
								// No break: after the toast this falls through to the default case
								// and closes the dialog.
								showToast(getString(R.string.error_connection_send_request), true);
							default:
								CloseDialog();
								break;
						}
						break;
					case PermissionDeniedByCompanySettings:
						new AlertDialog.Builder(UserProfileActivity.this)
											.setMessage(R.string.permission_denied_by_company_message)
											.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											})
											.setCancelable(false).show();
						break;
				}
			}
		});
	}
	
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType, List<String> parameterList) {
		// Doing nothing here
	}

	/**
	 * Every response first closes the progress dialog, then updates the flags for its event type
	 * and refreshes the options.
	 */
	@Override
	public void ProcessResponseEvent(final CApiEvent apiEvent) {
		if (isFinishing())
			return;
		
		m_handler.post(new Runnable() {
			public void run() {
				CloseDialog();
				switch(apiEvent.GetEventType()){
					case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER_R: // block sent
						m_bBlockSent = true;
						ApplyButtonNames();
						break;
					case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER_R: // unblock sent
						m_bBlockSent = false;
						ApplyButtonNames();
						break;
					case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R: // rating sent
						RenlenixToast toast = new RenlenixToast(UserProfileActivity.this);
						toast.show(getString(R.string.rateok), true);
						CApiRateSBCode_R oRateREv = (CApiRateSBCode_R) apiEvent;
						m_strRating = oRateREv.GetcurrentRating();
						// The rating returned by the server replaces the one shown; it must parse
						// as a float.
						m_profileView.setRating(Float.parseFloat(oRateREv.GetcurrentRating()));
						break;
					case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST_R: // contact request sent
						m_bRequestSent = true;
						ApplyButtonNames();

						//Go to chat screen once the contact has been added.
						if(Properties.isEnterpriseBehaviour() 
								&& ((CApiSendContactRequest_R) apiEvent).GetContactsDone()){
							onSendMessageOptionClick();
						}
						break;
					case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST_R: // contact request cancelled / contact deleted
						// Setting the flag changes where Back leads, as onBackPressed shows.
						m_bContactDeleted = true;
						toast = new RenlenixToast(UserProfileActivity.this);
						toast.show(getString(R.string.contact_delete), true);
						m_bRequestSent = false;
						ApplyButtonNames();
						break;
					case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE_R: // profile received
						CApiGetProfile_R userProfREv = (CApiGetProfile_R) apiEvent;
						ArrayList<UserProfileSearchDataSt> userProfiles = userProfREv.GetUserProfileSearchDataList();
						// An empty result closes the screen; otherwise only the first profile
						// returned is shown.
						if (userProfiles.size() == 0) {
							toast = new RenlenixToast(UserProfileActivity.this);
							toast.show(getString(R.string.msg_profile_not_found), false);
							finish();
						}
						else {
							UserProfileSearchDataSt profileData = userProfiles.get(0);
							LoadUserSearchData(profileData);
						}
						break;
				}
			}
		});
	}
	
	private AlertDialog m_currentDialog;
	/**
	 * Set by a failed contact request or by a lost connection during GetProfile; the next Online
	 * notification clears it and fetches the profile again.
	 */
	private boolean m_bActionFailed = false;
	/**
	 * Switches on the type of the failed request. Most failures close the dialog and show a toast.
	 * A GetProfile lost to the connection keeps a dialog up, sets WAIT_CONNECTION and reconnects;
	 * any other GetProfile failure closes the screen.
	 */
	@Override
	public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
		if (isFinishing())
			return;
		
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				switch(eventType){
					case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST: // contact request failed
						CloseDialog();
						m_bActionFailed = true;
						showToast(getString(R.string.error_connection_send_request), true);
						break;
					case CApiEventTypes.API_EVENT_TYPE_BLOCK_USER:
					case CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST:
					case CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER:
					case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE:
						CloseDialog();
						showToast(getString(R.string.error_connection_try_later), true);
						break;
					case CApiEventTypes.API_EVENT_TYPE_GET_PROFILE: // get profile failed
						switch(notificationType){
							case ConnectionClosedByServer:
							case Offline:
								// Creates a dialog only when none is showing, so the "will retry"
								// message replaces the text of any dialog that is already open.
								if(m_currentDialog == null){
									ProgressDialog dialog = new ProgressDialog(UserProfileActivity.this);
									dialog.setIndeterminate(true);
									dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											finish();
										}
									});
									
									m_currentDialog = dialog;
									dialog.show();
								}
								m_currStatus = ProfileStatus.WAIT_CONNECTION;
								m_currentDialog.setMessage(getString(R.string.error_connection_down_will_retry_later));
								m_bActionFailed = true;
								// The reconnect leads to an Online notification, and
								// ProcessNotification then calls DoGetProfile because
								// m_bActionFailed is set.
								getActivityBase().getApi().DoReconnect();
								cancelSentTasks();
								return;
							default:
								CloseDialog();
								showToast(getString(R.string.error_event_failed), true);
								finish();
								cancelSentTasks();
								return;
						}
				}
				cancelSentTasks();
			}
		});
		
	}

	@Override
	public void pictureObtained(BitmapDrawable pic) {
		if (pic == null
				|| pic.getBitmap() == null) {
			//The generic image for male/female will be shown instead:
			ProfilePicManager profilePicMngr = m_activityBase.getProfilePicMngr();
			
			final Drawable drawable;
			if (m_gender.equalsIgnoreCase("F")) {
				drawable = profilePicMngr.GetGeneric(ProfilePicManager.TYPE_GIRL);
			}
			else {
				drawable = profilePicMngr.GetGeneric(ProfilePicManager.TYPE_BOY);
			}
			
			if (drawable != null) {
				m_profileView.setProfilePictureDrawable(drawable);
			}
			
			// Do not try to show the big picture click:
			m_bPreviewImage = false;
		}
		else {	
			m_profileView.setProfilePictureBitmap(pic.getBitmap());
		}
	}
	
	/**
	 * IDDLE is the resting state; WAIT_CONNECTION is set only while a profile fetch waits for
	 * reconnection.
	 */
	private enum ProfileStatus {
		WAIT_CONNECTION,
		BLOCK,
		UNBLOCK,
		LIST_CONTACTS,
		RATE,
		GET_PROFILE,
		REQUEST,
		UNREQUEST,
		IDDLE
	}
	
	// Boolean that indicates whether or not to preview the user's image in large format
	private boolean m_bPreviewImage = true;
	
	@Override
	public void onProfilePictureClick() {
		// Opens the picture viewer only once the profile has loaded and a real picture was
		// obtained.
		if (m_bPreviewImage && m_profileLoaded) {
			// Open the picture in its own viewer screen
			Intent intent = new Intent(UserProfileActivity.this, ProfilePictureViewerActivity.class);

			intent.putExtra("title", m_fullName);
			intent.putExtra("md5", m_profilePicMd5);

			startActivity(intent);
		}
	}

	@Override
	public void onProfileRatingBarClick() {}

	@Override
	public void onProfileRatingBarRatingChanged(float newRatingRounded) {
		// The cast drops the fraction: 3.0f gives a vote of 3 and 4.5f gives 4.
		m_vote = (int) newRatingRounded;
		DoAction(ProfileStatus.RATE);
	}

	@Override
	public void onProfileCreatorClick() {}

	@Override
	public void onProfileSBCodeClick() {
		// Item 0 copies the SB code to the clipboard and item 1 opens a share chooser; the item
		// order must match the switch below.
		final String[] items = {getString(R.string.menu_copy), getString(R.string.text_share)};
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch(item) {
					case 0:
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(m_userSBCode);
						break;
					case 1:
						UIUtils.createChooserToShareText(UserProfileActivity.this, m_userSBCode);
						break;
				}
    		}
        };
        
        new AlertDialog.Builder(this)
        	.setTitle(getString(R.string.sbcode_x, m_userSBCode))
        	.setItems(items, listener).show();
	}

	@Override
	public void onProfilePassportClick() {
		// The same copy or share menu as for the SB code, applied to the passport text.
		final String[] items = {getString(R.string.menu_copy), getString(R.string.text_share)};
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch(item) {
					case 0:
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(m_strPassport);
						break;
					case 1:
						UIUtils.createChooserToShareText(UserProfileActivity.this, m_strPassport);
						break;
				}
    		}
        };
        
        new AlertDialog.Builder(this)
        	.setTitle(m_strPassport)
        	.setItems(items, listener)
        	.show();
	}

	@Override
	public void onOptionClick(final ProfileOptionsView.Option op) {
		switch (op) {
		case EDIT_PROFILE:
			onEditProfileOptionClick();
			break;
		case SEND_MESSAGE:
			onSendMessageOptionClick();
			break;
		case LOCK_CONTACT:
			onLockContactOptionClick();
			break;
		case UNLOCK_CONTACT:
			onUnlockContactOptionClick();
			break;
		case ADD_CONTACT:
			onAddContactOptionClick();
			break;
		case DELETE_CONTACT:
			onDeleteContactOptionClick();
			break;
		case SEND_REQUEST:
			onSendRequestOptionClick();
			break;
		case CANCEL_REQUEST:
			onCancelRequestOptionClick();
			break;
		case SHOW_CONTACTS:
			DoAction(ProfileStatus.LIST_CONTACTS);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		
		switch (item.getItemId()) {
		// The action bar's home button closes this screen through finish, so the notification key
		// is still returned.
		case android.R.id.home:
			finish();
			consumed = true;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
	
	/**
	 * Edit profile option click. 
	 */
	// Option.EDIT_PROFILE
	private void onEditProfileOptionClick() {
		// Opens the profile editor with TYPE 1 and the saved date of birth, then finishes this
		// screen right away.
		final Intent intent = new Intent(this, UserDataActivity.class);
		
		intent.putExtra("TYPE", 1);
		intent.putExtra("DOB", m_dob);
		
		startActivityForResult(intent, REQUEST_CODE_EDIT_MYPROFILE);
		finish();
	}
	
	/**
	 * Lock profile option click.
	 */
	// Option.LOCK_CONTACT
	private void onLockContactOptionClick() {
		// Blocking needs confirmation: the status is stored first so that the alert's OK runs
		// DoAction(BLOCK).
		if (m_profileLoaded) {
			m_currStatus = ProfileStatus.BLOCK;
			ShowAlert(getString(R.string.block_user_confirmation, m_fullName));
		}
	}
	
	/**
	 * Unlock profile option click.
	 */
	// Option.UNLOCK_CONTACT
	private void onUnlockContactOptionClick() {
		// Unblocking runs at once, without confirmation, once the profile has loaded.
		if (m_profileLoaded)
			DoAction(ProfileStatus.UNBLOCK);
	}
	
	/**
	 * Add contact option click.
	 */
	// Option.ADD_CONTACT
	private void onAddContactOptionClick() {
		// Same as SEND REQUEST.
		onSendRequestOptionClick();
	}
	
	/**
	 * Send request option click.
	 */
	// Option.SEND_REQUEST
	private void onSendRequestOptionClick() {
		// A blocked user cannot be sent a request. If a request was already sent, this asks
		// whether to cancel it or, for a mutual contact, delete the contact; otherwise it sends
		// the request.
		if (m_profileLoaded) {
			if (m_bBlockSent) {
				Toast.makeText(UserProfileActivity.this, R.string.cannot_send_friend_request_to_blocked_user, Toast.LENGTH_SHORT).show();
			}
			else if (m_bRequestSent) {
				m_currStatus = ProfileStatus.UNREQUEST;
				final int msg = m_bRequestRecv ? R.string.delete_user_confirmation : R.string.cancel_friend_request_confirmation;
				ShowAlert(getString(msg, m_fullName));
			}
			else {
				DoAction(ProfileStatus.REQUEST);
			}
		}
	}
	
	/**
	 * Delete contact option click.
	 */
	// Option.DELETE_CONTACT
	private void onDeleteContactOptionClick() {
		// Same as CANCEL REQUEST.
		onCancelRequestOptionClick();
	}
	
	/**
	 * Cancel request option click.
	 */
	// Option.CANCEL_REQUEST
	private void onCancelRequestOptionClick() {
		// With a request sent, this confirms cancelling or deleting it; with none sent, it sends
		// one.
		if (m_profileLoaded) {
			if (m_bRequestSent) {
				m_currStatus = ProfileStatus.UNREQUEST;
				final int msg = m_bRequestRecv ? R.string.delete_user_confirmation : R.string.cancel_friend_request_confirmation;
				ShowAlert(getString(msg, m_fullName));
			}
			else {
				// In the corner case when request has not been sent to him/her, send it:
				DoAction(ProfileStatus.REQUEST);
			}
		}
	}
	
	/**
	 * Send message option click.
	 */
	// Option.SEND_MESSAGE
	private void onSendMessageOptionClick() {
		// In enterprise mode a contact request is sent first if there is none yet
		if(Properties.isEnterpriseBehaviour() && !m_bRequestSent)
			onSendRequestOptionClick();
		else
			m_activityBase.startChatActivity(this, m_userSBCode, "C", m_gender);
	}
	
	/**
	 * Compares without regard to case, like the checks in onCreateInternal.
	 */
	private boolean isOwnProfile() {
		return m_userSBCode.equalsIgnoreCase(m_ownSBCode);
	}
}
