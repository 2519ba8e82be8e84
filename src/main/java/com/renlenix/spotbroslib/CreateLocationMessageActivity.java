/*
 * Lets the user attach a location and a comment to a message. It starts LocationPickerActivity to
 * get coordinates, shows a static map preview of them, and returns the comment plus a coordinate
 * attachment as the activity result. The activity and a retained AsyncTaskFragment split the
 * state. The activity saves the coordinates and a waiting-for-result flag in its Bundle, while the
 * fragment owns the map download and the decoded bitmap, so both survive recreation. On each
 * creation the activity restores state and reattaches to the fragment. It then starts the picker,
 * restarts a missing download, or just redraws what the fragment already holds.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.google.android.gms.maps.model.LatLng;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CreateLocationMessageActivity extends RenlenixFragmentActivity {
	// Constants
	public static final String INPUT_LOCATION_TYPE = "locationType";
	/**
	 * MY_LOCATION is also the default when the caller sends no type. Only PICK_LOCATION is
	 * forwarded to the picker as an extra.
	 */
	public static final int LOCATION_TYPE_MY_LOCATION = 0;
	public static final int LOCATION_TYPE_PICK_LOCATION = 1;
	
	/**
	 * These are the same key strings the picture screen uses, so a caller reads either result the
	 * same way.
	 */
	public static final String OUTPUT_SUBJECT = "sbmailSubject";
	public static final String OUTPUT_ATTACHMENTS = "sbmailAttachments";
	
	private static final String MAPS_API_BASE_URI = "https://maps.googleapis.com/maps/api/staticmap?";
	/**
	 * This is width by height in pixels for the Static Maps request; "400x300" has nothing to
	 * escape, so URL encoding leaves it unchanged.
	 */
	private static final String MAP_SIZE = "400x300";
	
	private static final int REQUEST_CODE_LOCATION = 0;

	// Private attributes
	private boolean m_bWaitingForResult;
	
	/**
	 * Null until the picker returns. Once set, it is saved across recreation and feeds both the
	 * map download and the attachment text.
	 */
	private LatLng m_coordinates;
	
	// UI widgets
	private ImageView m_mapImageView;
	private IcsProgressBar m_progressBar;
	private EditText m_commentEditText;
	private View m_sendButton;
	
	// Animations
	private Animation m_fadeInAnimation;
	private Animation m_fadeOutAnimation;
	
	// Tasks
	private AsyncTaskFragment m_asyncTaskFragment;

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType,
			int eventType, List<String> params) {
		// Ignore
	}

	/**
	 * Saved state and the retained fragment are both read before the final branch. That branch
	 * must tell a first launch from a recreation that should only redraw or resume.
	 */
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.create_location_status_activity);
		
		// Get views
		m_mapImageView = (ImageView) findViewById(R.id.mapImageView);
		m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
		m_commentEditText = (EditText)findViewById(R.id.commentEditText);
		m_sendButton = findViewById(R.id.sendImageButton);
		
		// Get animations
		m_fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		m_fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		// Input
		int locationType = getIntent().getIntExtra(INPUT_LOCATION_TYPE, LOCATION_TYPE_MY_LOCATION); 
		
		// Get state
		if(savedInstanceState != null)
		{
			// Restored values keep a recreated activity from relaunching the picker, whether the
			// coordinates were already chosen or a picker is still open and its result will come
			// through onActivityResult.
			m_coordinates = savedInstanceState.getParcelable("coordinates");
			m_bWaitingForResult = savedInstanceState.getBoolean("waitingForResult");
		}
		
		// Get the worker task fragment
		m_asyncTaskFragment = (AsyncTaskFragment) getSupportFragmentManager().findFragmentByTag("asyncFragment");
		// On first creation the fragment is added and executePendingTransactions applies the add
		// immediately. This happens before loadMap can be called on it; the views keep their
		// layout defaults here.
		if(m_asyncTaskFragment == null)
		{
			m_asyncTaskFragment = new AsyncTaskFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncFragment").commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		else
		{
			// With a retained fragment, a null bitmap means the download is still running or
			// failed, so the spinner shows; otherwise the kept bitmap is redrawn without fading.
			if(m_asyncTaskFragment.mapImage == null)
			{
				// Showing the spinner with no transition (i.e. its not the first time)
				showSpinner(false);
			}
			else
			{
				// Showing the picture with no transition (i.e. its not the first time)
				showPicture(false);
				m_mapImageView.setImageBitmap(m_asyncTaskFragment.mapImage);
			}
		}
		
		// Case table: no coordinates and not waiting launches the picker. Coordinates with no
		// bitmap and no running task restarts the download. Anything else starts nothing.
		if((m_coordinates == null) && !m_bWaitingForResult){
			switch (locationType) {
			case LOCATION_TYPE_MY_LOCATION:
			{
				Intent intent = new Intent(
						this,
						LocationPickerActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOCATION);
				break;
			}
			case LOCATION_TYPE_PICK_LOCATION:
			{
				Intent intent = new Intent(
						this,
						LocationPickerActivity.class);
				intent.putExtra(INPUT_LOCATION_TYPE, LOCATION_TYPE_PICK_LOCATION);
				startActivityForResult(intent, REQUEST_CODE_LOCATION);
				break;
			}		
			}
			
			// Set right after launching, so a recreation before the result arrives does not open a
			// second picker.
			m_bWaitingForResult = true;
		}
		else if((m_coordinates != null) && !m_asyncTaskFragment.isLoadingMap() && (m_asyncTaskFragment.mapImage == null))
		{
			m_asyncTaskFragment.loadMap(m_coordinates);
		}

		
		m_sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trySend();
			}
		});
		
		// The comment is capped at 500 characters. setSingleLine keeps Enter from inserting a
		// newline, while the later maxLines and disabled horizontal scrolling let the text wrap to
		// five lines.
		m_commentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) } );
		m_commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		m_commentEditText.setSingleLine(true);
		m_commentEditText.setMaxLines(5);
		m_commentEditText.setHorizontallyScrolling(false);
		
		// With enter-to-send on, the keyboard shows a Send action; otherwise it shows Done with
		// IME_FLAG_NO_ENTER_ACTION.
		if(ActivityBase.getInstance().getSettings().getChatEnterSend())
		{
			m_commentEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);    		
		}    				
		else
		{
			m_commentEditText.setImeOptions((EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
		}
		
		m_commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {					
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// This accepts the soft Send action or a hardware Enter key-down, which arrives as
				// IME_NULL; the null check covers actions that carry no KeyEvent.
				if(actionId == EditorInfo.IME_ACTION_SEND ||
						(actionId == EditorInfo.IME_NULL && (event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
				{
					// When enter-to-send is off, the key is still reported as handled, so Enter is
					// consumed without sending.
					if(ActivityBase.getInstance().getSettings().getChatEnterSend())
					{
						
						// Force keyboard to go away						
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before trySend, because a successful send
						// finishes the activity.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						// Send message
						trySend();
						
					}
					handled = true;
				}				
				return handled;
			}
		});
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	// Try sending the location
	private void trySend() {
		// Prepare and validate message
		String messageText = StringUtils.removeNewLinesAndTrim(m_commentEditText.getText().toString());		
		// Validation uses the cleaned copy, so a comment of only spaces and newlines becomes empty
		// and is rejected.
		if(messageText.length() == 0)
		{
			showToast(getString(R.string.comment_cannot_be_empty));
		}
		else
		{
			buildAndSendAttachment();
		}		
	}
	
	// Send activity result with the attachment built
	private void buildAndSendAttachment() {
		// Build the intent
		Intent result = new Intent();
		ArrayList <AttachmentSt> attachments = new ArrayList<AttachmentSt>();
		//Add comment
		String subjText = m_commentEditText.getText().toString();
		// The subject is the untrimmed text as typed, not the cleaned copy.
		result.putExtra(OUTPUT_SUBJECT, subjText);
		// Add location
		String coordinagesString = new StringBuilder().append(m_coordinates.latitude).append(",").append(m_coordinates.longitude).toString();
		// Kind code 4 is passed as it stands; the picture screen passes 1.
		AttachmentSt locationAttachment = new AttachmentSt(coordinagesString, Md5DigestUtils.getMd5DigestFromString(coordinagesString), 4);
		attachments.add(locationAttachment);
		// Add attachment array to intent
		result.putParcelableArrayListExtra(OUTPUT_ATTACHMENTS, attachments);
		
		// This is the only setResult in the class; every other exit finishes without one.
		setResult(RESULT_OK , result);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case REQUEST_CODE_LOCATION:
			// Process response
			if(resultCode == RESULT_OK)
			{
				m_progressBar.setVisibility(View.VISIBLE);
				// The picker is expected to return a LatLng under "location" with RESULT_OK; the
				// spinner is already visible while the fragment downloads.
				m_coordinates = data.getParcelableExtra("location");
				m_asyncTaskFragment.loadMap(m_coordinates);
			}
			else
			{
				// Give up
				showToast(getString(R.string.could_not_get_map_coordinates));
				// A cancelled or failed pick ends this screen too, since there is nothing to
				// attach.
				finish();
			}
			break;
		}
		// Cleared for any request code, so a later recreation does not wait for a result that
		// already came.
		m_bWaitingForResult = false;
	}
	
	// Hide the picture and show the spinner
	private void showSpinner(boolean transition) {
		// INVISIBLE keeps the view's space so the layout does not shift. Fades run only when
		// transition is true; recreation paths pass false.
		m_mapImageView.setVisibility(View.INVISIBLE);
		m_progressBar.setVisibility(View.VISIBLE);
		if(transition)
		{
			m_mapImageView.startAnimation(m_fadeOutAnimation);
			m_progressBar.startAnimation(m_fadeInAnimation);
		}
	}
	
	// Hide the spinner and show the picture
	private void showPicture(boolean transition) {
		m_mapImageView.setVisibility(View.VISIBLE);
		m_progressBar.setVisibility(View.INVISIBLE);
		if(transition)
		{
			m_mapImageView.startAnimation(m_fadeInAnimation);
			m_progressBar.startAnimation(m_fadeOutAnimation);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bitmap is not put in the Bundle; it lives in the retained fragment.
		outState.putParcelable("coordinates", m_coordinates);
		outState.putBoolean("waitingForResult", m_bWaitingForResult);
	}
	
	/**
	 * This fragment has no view and outlives single activity instances. Its task reports to
	 * whichever activity is attached when it finishes.
	 */
	public static class AsyncTaskFragment extends SherlockFragment
	{
		// Map related stuff
		private LoadMapTask m_loadMapTask;
		/**
		 * Holds the last download's result; it is null while loading or after a failure.
		 */
		public Bitmap mapImage;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Keep the fragment alive across activity re-creation
			setRetainInstance(true);
		}
		
		/**
		 * True from loadMap until onPostExecute clears the task, whether or not the download
		 * succeeded.
		 */
		public boolean isLoadingMap() {
			return m_loadMapTask != null;
		}
		
		public void loadMap(LatLng coordinates)
		{
			m_loadMapTask = new LoadMapTask(coordinates);
			m_loadMapTask.execute((Void)null);

		}
		/**
		 * Non-static, so it can write the fragment's mapImage and clear m_loadMapTask when done.
		 */
		class LoadMapTask extends AsyncTask<Void, Void, Void> {
			
			private HttpGet m_getMethod;
			Bitmap m_mapImage; 

			public LoadMapTask(LatLng coordinates) {
				
				String uri = "";
				try {
					// The same "lat,lng" goes into both center and markers, so the pin sits in the
					// middle at zoom 16; the comma is encoded, as in center=40.5%2C-3.7.
					uri = MAPS_API_BASE_URI  + "center=" + URLEncoder.encode(new StringBuilder().append(coordinates.latitude).append(",").append(coordinates.longitude).toString(), "UTF-8")
							+ "&size=" + URLEncoder.encode(MAP_SIZE, "UTF-8") + "&sensor=false&zoom=16&markers=" +
							URLEncoder.encode(new StringBuilder().append(coordinates.latitude).append(",").append(coordinates.longitude).toString(), "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
						
				m_getMethod = new HttpGet(uri);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread with a fresh client for each download.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpClient.execute(m_getMethod, new ResponseHandler<Boolean>() {
						@Override
						public Boolean handleResponse(HttpResponse response)
								throws ClientProtocolException, IOException {
							// A non-2xx status leaves m_mapImage null. The Boolean returned here
							// is not read; success is judged only by m_mapImage.
							Boolean bRetVal = false;
							int status = response.getStatusLine().getStatusCode();
							if (status >= 200 && status < 300) { // Valid response from server
								// Prepare
								try {
									// An OutOfMemoryError during decoding is caught,
									// MemoryManager.requestMemory is called, and the load counts
									// as failed.
									m_mapImage = BitmapFactory.decodeStream(response.getEntity().getContent());
								} catch (OutOfMemoryError e) {
									MemoryManager.getInstance().requestMemory();
									e.printStackTrace();
									m_mapImage = null;
								}
								
								if(m_mapImage == null)
								{
									bRetVal = false;
								}
								else
								{
									bRetVal = true;
								}
							}
							return bRetVal;
						}
					});
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
				
				// Network and protocol errors are swallowed; they surface only as a null bitmap in
				// onPostExecute.
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				// Runs on the UI thread. The bitmap is stored on the fragment even with no
				// activity attached, so the next instance can redraw it.
				mapImage = m_mapImage;
				CreateLocationMessageActivity activity = (CreateLocationMessageActivity) getActivity();
				
				// getActivity is null between instances. The UI update is then skipped, and
				// onCreateInternal redraws from mapImage instead.
				if(activity != null)
				{
					activity.showPicture(true);
					if(m_mapImage == null)
					{
						activity.showToast(activity.getString(R.string.could_not_load_map_preview));					
					}
					else
					{
						activity.m_mapImageView.setImageBitmap(m_mapImage);
					}
					
					
					// Take focus
					activity.m_commentEditText.requestFocus();
					// Once the preview is settled, focus moves to the comment and the soft
					// keyboard is requested.
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(
						    Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(activity.m_commentEditText, 0, null);
				}
				// Cleared last, so isLoadingMap turns false only after the result is stored.
				m_loadMapTask = null;
			}
		}	
	}
}
