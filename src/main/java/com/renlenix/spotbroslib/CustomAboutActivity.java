/*
 * About screen listing company contact details: email, phone, terms of use and a logo. It first
 * fills from the contact info held in the app core's company data. A retained headless fragment
 * registers as an API observer and, when a contact-info result or a company-tags message arrives,
 * pushes new contact info into the host and reruns updateViews. Each row is hidden when its field
 * is null; taps open an email chooser, the dialer or ShowTermsActivity. The fragment is kept
 * across configuration changes, so its observer flag outlives activity recreation.
 */
package com.renlenix.spotbroslib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renlenix.api.core.ApiCallback;
import com.renlenix.base.BaseFragment;
import com.renlenix.base.BaseActivity;
import com.renlenix.base.ThemeUtils;
import com.renlenix.spotbroslib.volley.FadeInNetworkImageView;
import com.renlenix.spotbroslib.volley.VolleySingleton;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.Logger2;
import com.renlenix.utils.DialogUtils;
import com.renlenix.views.ListItemWithIconView;

import lib.core.protocol.model.api.data.ContactInfo;
import lib.core.protocol.model.api.results.ContactInfoResult;
import lib.core.protocol.model.base.ApiCallResult;
import lib.core.protocol.model.base.ProtocolMessage;
import lib.core.protocol.model.events.messages.notices.CompanyTagsMessage;
import lib.core.protocol.model.events.messages.notices.ErrorMessage;
import lib.core.protocol.model.events.parsers.ContactInfoParser;
import lib.core.session.Session;

import java.util.HashMap;
import java.util.List;

public class CustomAboutActivity   extends BaseActivity
{
	/**
	 * May be null; every reader checks it before use.
	 */
	private ContactInfo contactInfo;
	private RetainedFragment retainedFragment;
	private ListItemWithIconView emailItem;
	private ListItemWithIconView phoneItem;
	private ListItemWithIconView termsItem;
	private FadeInNetworkImageView logoView;


	@Override
	protected void onCreateContent(Bundle savedInstanceState)
	{
		setContentView(AppResources.Layout.custom_about_activity);
		setTitle(getString(AppResources.StringRes.custom_about_app, getAppCore().getConfiguration().getAppName()));
		contactInfo = getAppCore().getCompanyData().getContactInfo();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emailItem = (ListItemWithIconView) findViewById(AppResources.Id.contactUsButton);
		logoView = (FadeInNetworkImageView) findViewById(AppResources.Id.customLogo);
		phoneItem = (ListItemWithIconView) findViewById(AppResources.Id.contactUsButtonPhone);
		termsItem = (ListItemWithIconView) findViewById(AppResources.Id.termsOfUse);

		emailItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no email known the tap does nothing, although updateViews already hides the
				// row in that case.
				String to = null;

				if (contactInfo != null)
					if (contactInfo.getEmail() != null)
						to = contactInfo.getEmail();

				if ( to != null )
				{
			        // Uri.fromParts puts the address in the scheme-specific part of a mailto URI.
			        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			        			"mailto", to, null));
			        
			        try {
			        	startActivity(Intent.createChooser(intent, "Send a mail ..."));
			        	
			        } catch (ActivityNotFoundException ex) {
			        	showMessage(getString(AppResources.StringRes.could_not_find_email_application), true);
			        }
				}
			}
		});
		
		phoneItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Without a phone number the dial intent is still sent, with this fallback text
				// after tel:.
				String to = "??";

				if (contactInfo != null)
					if (contactInfo.getPhone() != null)
						to = contactInfo.getPhone();

		        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+to));
		        
		        try {
		        	startActivity(Intent.createChooser(intent, "Call ..."));
		        	
		        } catch (ActivityNotFoundException ex) {
		        	showMessage("Error", true);
		        }
			}
		});

		termsItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				if (contactInfo != null)
					if (contactInfo.getTermsUrl() != null)
					{
						Intent intent = new Intent(CustomAboutActivity.this, ShowTermsActivity.class);
						// Extras are passed under these string keys, with the button-hiding flag
						// set to true.
						intent.putExtra("ShowTermsActivity.ACTIVITY_INPUT_URL", contactInfo.getTermsUrl());
						intent.putExtra("ShowTermsActivity.ACTIVITY_INPUT_HIDE_BUTTONS", true);
						startActivity(intent);
					}
			}
		});

		// The screen first shows the cached company data; the fragment may replace it later.
		updateViews();

		// After recreation the retained fragment is found by its tag and reused, so only one
		// observer instance is attached.
		retainedFragment = RetainedFragment.getOrCreate(getSupportFragmentManager());

		/* update status color */
		{

			Window window = getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));

		}
	}

	/**
	 * Called on the first fill and again from the fragment's handler when new data arrives. Each
	 * null field hides its row: with an email but no logo URL, the email row gets its title and
	 * the logo becomes GONE.
	 */
	void updateViews()
	{
		if (contactInfo != null)
		{
			// Shown again when the data comes after a fill that hid them.
			for (View item : new View[] { emailItem, phoneItem, termsItem, logoView }) item.setVisibility(View.VISIBLE);
			if (contactInfo.getEmail() != null) emailItem.setTitle(getString(AppResources.StringRes.about_contact_email, contactInfo.getEmail()));
			else emailItem.setVisibility(View.GONE);

			if (contactInfo.getPhone() != null) phoneItem.setTitle(getString(AppResources.StringRes.about_contact_phone, contactInfo.getPhone()));
			else phoneItem.setVisibility(View.GONE);

			if (contactInfo.getTermsUrl() != null) termsItem.setTitle(getString(AppResources.StringRes.terms_of_use));
			else termsItem.setVisibility(View.GONE);

			if (contactInfo.getLogoUrl() != null) logoView.setImageUrl(contactInfo.getLogoUrl(), VolleySingleton.getInstance(this).getImageLoader());
			else logoView.setVisibility(View.GONE);
		}
		else
		{
			emailItem.setVisibility(View.GONE);
			phoneItem.setVisibility(View.GONE);
			termsItem.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
		}

	}

	public void setContactInfo(ContactInfo contactInfo)
	{
		this.contactInfo = contactInfo;
	}

	/**
	 * Holds the API observer across activity recreation and hands received data to whichever
	 * CustomAboutActivity is attached at that moment.
	 */
	public static class RetainedFragment extends BaseFragment implements ApiCallback
	{

		private static final String RETAINED_FRAGMENT_TAG = "CustomAboutActivity.RetainedFragment";
		private boolean observerRegistered;
		private Handler handler;

		/**
		 * The no-argument Handler binds to the constructing thread's looper; getOrCreate runs from
		 * onCreateContent, so posted work runs on the UI thread.
		 */
		public RetainedFragment()
		{
			setRetainInstance(true);
			handler = new Handler();
		}

		private static RetainedFragment getOrCreate(FragmentManager fragmentManager)
		{
			RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(RETAINED_FRAGMENT_TAG);

			if (retainedFragment == null)
			{
				retainedFragment = new RetainedFragment();
				fragmentManager.beginTransaction().add(retainedFragment, RETAINED_FRAGMENT_TAG).commit();
			}

			return retainedFragment;
		}

		/**
		 * The flag is set before registering; the observer is passed in a map under the key
		 * "observer".
		 */
		private void registerObserver() {
			setObserverRegistered(true);
			BaseFragment.application.getApiClient().getObserverRegistry().register(new HashMap<String, Object>() {{
				put("observer", RetainedFragment.this);
			}});
		}

        private void setObserverRegistered(boolean observerRegistered) {
            this.observerRegistered = observerRegistered;
        }

        @Override
		public void onTaskProgress(TaskProgressData progressData)
		{
		}

		@Override
		public void onResultReceived(ProtocolMessage result)
		{
			// Posting runs the handling on the handler's thread, where the host's views may be
			// touched.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only the contact-info result type is handled; any other type id is ignored.
					switch (result.getTypeId()) {
						// contact info result
						case 285212896: {
							ContactInfoResult r = (ContactInfoResult)result;
							// getActivity is null while the fragment is detached; the data is then
							// dropped, but the flag below is still cleared.
							CustomAboutActivity host = (CustomAboutActivity) getActivity();
							if (host != null) {
								host.setContactInfo(r.getContactInfo());
								host.updateViews();
							}
							// With the flag false, the next onStart calls registerObserver again.
							setObserverRegistered(false); // clear up
						}
						break;
					}
				}
			});
		}

		@Override
		public void onMessageReceived(ProtocolMessage message)
		{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read once and null-checked in each case, since the fragment may be detached
                    // when the runnable runs.
                    final FragmentActivity activity = (FragmentActivity) getActivity();
                    switch (message.getTypeId()) {
						// company tags
						case 536870966: {
							Logger2.debug("Company tags received");
							CompanyTagsMessage companyTags = (CompanyTagsMessage) message;
							if (activity != null) {
								((CustomAboutActivity) activity).setContactInfo(ContactInfoParser.parse(companyTags.getContent().getTags()));
								((CustomAboutActivity) activity).updateViews();
							}
                            setObserverRegistered(false); // clear up
                        }
                        break;

                        // error notice shown as a dialog
                        case 536870967: {
                            ErrorMessage errorMessage = (ErrorMessage) message;
                            String title = errorMessage.getContent().getTitle();
                            // Errors leave the flag unchanged, so no new registration follows; the
                            // dialog is shown only while the fragment has an activity.
                            if (activity != null)
                                DialogUtils.showDialog(activity, DialogUtils.buildDialog(activity, errorMessage.getContent().getBody(), title, errorMessage.getContent().getDetails()));
                        }
                        break;
                    }
                }
            });
		}

		@Override
		public void onStateChanged(final Session.State state, int apiCallId, ApiCallResult apiCallResult)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only Offline is listed, and it does nothing.
					switch (state) {
						case Offline:
							break;
					}
				}
			});
		}

		@Override
		public void onStart() {
			super.onStart();
			setObserverRegistered(observerRegistered);
			// Registration happens only while the flag is false; the retained instance keeps the
			// flag across activity recreation.
			if (!observerRegistered) {
				registerObserver();
			}
		}

	}

	/**
	 * The up button finishes this screen; any other item is passed to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
			}
			break;

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onSessionStateChanged(Session.State sessionState, int reason, List<String> reasonValues)
	{
		super.onSessionStateChanged(sessionState, reason, reasonValues);
		// retainedFragment is set in onCreateContent, so a state change arriving before that skips
		// the fragment.
		if (retainedFragment != null)
			retainedFragment.onSessionStateChanged(sessionState, reason, reasonValues);
	}


}
