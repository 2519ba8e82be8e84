/*
 * Lets the user attach a picture, from the gallery or the camera, to a message with a comment, and
 * returns both as the activity result. On first creation it launches the chosen picker and hands
 * the returned image to a retained AsyncTaskFragment. That fragment runs a
 * PreparePictureForMessageTask subclass, which yields the file path and MD5 used for the
 * attachment. The activity saves the camera temp path and two flags, so recreation neither opens a
 * second picker nor loses a pending image. The fragment keeps the running task and its result
 * across activity instances, and sending needs both a non-empty comment and a prepared image.
 */
package com.renlenix.spotbroslib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePictureMessageActivity extends RenlenixFragmentActivity {
	// Constants
	public static final String INPUT_IMAGE_ORIGIN = "imageOrigin";
	/**
	 * The camera is the default when the caller sends no origin.
	 */
	public static final int IMAGE_ORIGIN_GALLERY = 0;
	public static final int IMAGE_ORIGIN_CAMERA = 1;
	
	public static final String OUTPUT_SUBJECT = "sbmailSubject";
	public static final String OUTPUT_ATTACHMENTS = "sbmailAttachments";
	
	/**
	 * Separate request codes let onActivityResult read each result from the right place: the
	 * gallery data URI or the camera temp file.
	 */
	private static final int REQUEST_CODE_PICTURE_FROM_GALLERY = 0;
	private static final int REQUEST_CODE_PICTURE_FROM_CAMERA = 1;

	// Private attributes
	private int m_imageOriginType;
	/**
	 * True from launching the picker until any result arrives.
	 */
	private boolean m_bWaitingForResult;
	/**
	 * Path of the camera temp file. It is saved across recreation and deleted by finishAndCleanup
	 * for camera origin.
	 */
	private String m_rawImageFile;
	/**
	 * Once true, neither this instance nor a recreated one launches the picker again.
	 */
	private boolean m_bPictureRequested;
	
	// UI widgets
	private ImageView m_pictureImageView;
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

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.create_picture_status_activity);
		
		// Get views
		m_pictureImageView = (ImageView) findViewById(R.id.pictureImageView);
		m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
		m_commentEditText = (EditText)findViewById(R.id.commentEditText);
		m_sendButton = findViewById(R.id.sendImageButton);
		
		// Get animations
		m_fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		m_fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		// Input
		m_imageOriginType = getIntent().getIntExtra(INPUT_IMAGE_ORIGIN, IMAGE_ORIGIN_CAMERA); 
		
		// Get the worker task fragment
		m_asyncTaskFragment = (AsyncTaskFragment) getSupportFragmentManager().findFragmentByTag("asyncFragment");
		// On first creation the fragment is added and the add is applied at once, so later
		// loadImage calls have a fragment in place.
		if(m_asyncTaskFragment == null)
		{
			m_asyncTaskFragment = new AsyncTaskFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncFragment").commit();
			getSupportFragmentManager().executePendingTransactions();
		}

		// Get state
		if(savedInstanceState != null)
		{
			m_rawImageFile = savedInstanceState.getString("rawImageFile");
			m_bWaitingForResult = savedInstanceState.getBoolean("waitingForResult");
			m_bPictureRequested = savedInstanceState.getBoolean("pictureRequested");
		}
		
		if(!m_bPictureRequested)
		{
			switch (m_imageOriginType) {
			case IMAGE_ORIGIN_GALLERY:
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_PICTURE_FROM_GALLERY);
				break;
			}
			case IMAGE_ORIGIN_CAMERA:
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the picture to this temp file via EXTRA_OUTPUT, so the
				// result intent's data is not read for captures.
				m_rawImageFile = FileSystemManager.getNewTmpFile();
				if(m_rawImageFile != null)
				{
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_rawImageFile)));
					try {
						startActivityForResult(intent, REQUEST_CODE_PICTURE_FROM_CAMERA);						
					} catch (ActivityNotFoundException e) {
						showToast(getString(R.string.camera_application_not_found));
					}
				}
				else
				{
					showToast(getString(R.string.could_not_create_picture_file));
				}
				break;
			}		
			}
			// Set after the switch, so a recreation before the result cannot launch the picker
			// again.
			m_bPictureRequested = true;
			m_bWaitingForResult = true;
		}
		else
		{
			// Case table on recreation: a running task shows the spinner, and a prepared image is
			// redrawn without fading. Otherwise the spinner shows and, if no result is pending,
			// loading restarts from the saved temp path.
			if(m_asyncTaskFragment.isLoadingPicture())
			{
				// Showing the spinner with no transition (i.e. its not the first time)
				showSpinner(false);
			}
			else if(m_asyncTaskFragment.loadedImage != null)
			{
				// Showing the picture with no transition (i.e. its not the first time)
				showPicture(m_asyncTaskFragment.loadedImage, false);
			}
			else
			{
				// Showing the spinner with no transition (i.e. its not the first time)
				showSpinner(false);
				
				if(!m_bWaitingForResult)
				{
					// Not currently loading the picture and didn't get a picture (say, the activity was destroyed while waiting for return),
					// so we retry to load the picture
					m_asyncTaskFragment.loadImage(m_rawImageFile);
				}
			}
		}
		
		m_sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trySend();
			}
		});
		
		// The comment is capped at 500 characters and wraps up to five lines, while Enter stays an
		// editor action.
		m_commentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) } );
		m_commentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		m_commentEditText.setSingleLine(true);
		m_commentEditText.setMaxLines(5);
		m_commentEditText.setHorizontallyScrolling(false);
		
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
				if(actionId == EditorInfo.IME_ACTION_SEND ||
						(actionId == EditorInfo.IME_NULL && (event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN))
				{
					// When enter-to-send is off, Enter is still consumed but nothing is sent.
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
	
	// Try sending the image
	private void trySend() {
		// Prepare and validate message
		String messageText = StringUtils.removeNewLinesAndTrim(m_commentEditText.getText().toString());		
		// An empty comment is reported before a missing image, so the image-not-ready toast
		// appears only once a comment is typed.
		if(messageText.length() == 0)
		{
			showToast(getString(R.string.comment_cannot_be_empty));
		}
		else if(m_asyncTaskFragment.loadedImage == null)
		{
			// The image is still being processed
			showToast(getString(R.string.image_not_ready));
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
		result.putExtra(OUTPUT_SUBJECT, subjText);
		// Add picture
		AttachmentSt locationAttachment = new AttachmentSt (m_asyncTaskFragment.loadedImage,
				m_asyncTaskFragment.md5, 1);
		// The attachment carries the fragment's prepared path and MD5 with kind code 1, where the
		// location screen uses 4; the subject keeps the untrimmed text.
		attachments.add(locationAttachment);
		// Add attachment array to intent
		result.putParcelableArrayListExtra(OUTPUT_ATTACHMENTS, attachments);
		
		setResult(RESULT_OK , result);
		// Finishes through finishAndCleanup, which deletes the camera temp file.
		finishAndCleanup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case REQUEST_CODE_PICTURE_FROM_GALLERY:
			// Process response
			if(resultCode == RESULT_OK)
			{
				// The gallery's content URI string is handed over as the raw source.
				m_asyncTaskFragment.loadImage(data.getData().toString());
			}
			else
			{
				// Give up
				showToast(getString(R.string.could_not_load_image));
				finishAndCleanup();
			}
			break;
		case REQUEST_CODE_PICTURE_FROM_CAMERA:
			// Process response
			if(resultCode == RESULT_OK)
			{
				m_progressBar.setVisibility(View.VISIBLE);
				// The camera result intent is ignored; the picture is read from the temp path
				// given in EXTRA_OUTPUT.
				m_asyncTaskFragment.loadImage(m_rawImageFile);
			}
			else
			{
				// Give up
				showToast(getString(R.string.could_not_load_image));
				finishAndCleanup();
			}
			break;
		}
		// Cleared for both request codes, whether or not they succeeded.
		m_bWaitingForResult = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The prepared image path and MD5 are not saved here; they live in the retained fragment.
		outState.putString("rawImageFile", m_rawImageFile);
		outState.putBoolean("waitingForResult", m_bWaitingForResult);
		outState.putBoolean("pictureRequested", m_bPictureRequested);
	}
	
	// Delete temporary files and terminate activity
	private void finishAndCleanup() {
		// Only a camera temp file is deleted, and a null path (temp file creation failed) is
		// skipped; gallery sources are left alone.
		if(m_imageOriginType == IMAGE_ORIGIN_CAMERA)
		{
			if(m_rawImageFile != null)
			{
				new File(m_rawImageFile).delete();
			}
		}
		
		finish();
	}
	
	// Hide the picture and show the spinner
	private void showSpinner(boolean transition) {
		m_pictureImageView.setVisibility(View.INVISIBLE);
		m_progressBar.setVisibility(View.VISIBLE);
		if(transition)
		{
			m_pictureImageView.startAnimation(m_fadeOutAnimation);
			m_progressBar.startAnimation(m_fadeInAnimation);
		}
	}
	
	// Hide the spinner and show the picture
	private void showPicture(String rawPicture, boolean transition) {
		// The file is decoded through ImageUtils.decodeToSize with a limit of 2L*1024*1024 =
		// 2,097,152 before display.
		m_pictureImageView.setImageBitmap(ImageUtils.decodeToSize(rawPicture, 2L * 1024 * 1024));
		m_pictureImageView.setVisibility(View.VISIBLE);
		m_progressBar.setVisibility(View.INVISIBLE);
		if(transition)
		{
			m_pictureImageView.startAnimation(m_fadeInAnimation);
			m_progressBar.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/**
	 * This fragment has no view; loadedImage and md5 stay null until a task succeeds.
	 */
	public static class AsyncTaskFragment extends SherlockFragment
	{
		// Image related stuff
		public String loadedImage;
		public String md5;
		private LoadImageTask m_loadImageTask;
		
		public AsyncTaskFragment() {
			// Set in the constructor, so retain-instance is in place before the fragment is ever
			// added.
			setRetainInstance(true);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		/**
		 * True from loadImage until postExecuteCallback clears the task, whatever the outcome.
		 */
		public boolean isLoadingPicture() {
			return m_loadImageTask != null;
		}
		
		public void loadImage(String rawFile)
		{
			m_loadImageTask = new LoadImageTask(rawFile);
			m_loadImageTask.execute((Void)null);
		}
		
		private class LoadImageTask extends PreparePictureForMessageTask {
			
			public LoadImageTask(String rawPictureObject) {
				super(rawPictureObject, false);
				
				setLoadImage(false);
			}
			
			@Override
			protected void postExecuteCallback() {
				// Cleared first, so the fragment stops reporting a running load even when the
				// failure path finishes the activity.
				AsyncTaskFragment.this.m_loadImageTask = null;
				if(!getSuccess())
				{
					// A failure while no activity is attached shows nothing. The next instance
					// then finds no task and no image and retries unless it is still waiting for a
					// result.
					if(AsyncTaskFragment.this.getActivity() != null)
					{
						CreatePictureMessageActivity activity = (CreatePictureMessageActivity) AsyncTaskFragment.this.getActivity();
						// Present an error and get out
						activity.showToast(activity.getString(R.string.could_not_load_image));
						activity.finishAndCleanup();
					}
				}
				else
				{
					CreatePictureMessageActivity activity = (CreatePictureMessageActivity) AsyncTaskFragment.this.getActivity();
					// Stored before the activity check, so a recreated activity can redraw from
					// loadedImage.
					AsyncTaskFragment.this.loadedImage = getDestinationFile();
					AsyncTaskFragment.this.md5 = getMd5();
					
					if(activity != null)
					{
						// Fades the picture in, then focuses the comment and opens the soft
						// keyboard.
						activity.showPicture(getDestinationFile(), true);
						// Take focus
						activity.m_commentEditText.requestFocus();
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(
							    Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(activity.m_commentEditText, 0, null);
					}
				}
			}
		}	
	}
}
