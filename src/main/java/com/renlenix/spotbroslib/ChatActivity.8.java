package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.emojis.EmojiWindow;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;

import java.io.File;
import java.io.IOException;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity
			implements ProfilePicObserver, ChatItemObserver, IMenuActionListener, IContactListListener, EmojiLayout.EmojiClickListener, 
						ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
						android.media.MediaPlayer.OnErrorListener,
						android.media.MediaPlayer.OnCompletionListener,
						AttachmentShortcutsView.IAttachmentShortcutsListener
{	
	private MediaRecorder m_audioRecorder;
	private String m_audioTmpFile;
	private MediaPlayer m_mediaPlayer;
	private ImageButton m_keyboardButton;
	private EmojiWindow m_emojiWindow;
	private PopupWindow m_attachmentShortcutsWindow;	
	private static ImageFetcher m_imageFetcher;
	private ImageButton m_EmojiButton;
	private Animation m_fadeOutAnimation, m_fadeInAnimation;
	private View m_recordAudioButton, m_stopRecordAudioButton, m_playAudioButton, m_stopPlayAudioButton;
	private View m_recordButtonBar;
	private LinearLayout m_lyMesssage;
	private AdvancedEditText m_txtMessage;
	private AppStateMachine m_appSM;
	
	private AttachmentShortcutsView m_attachmentShortcutsView;
	
	/*
	 * Activity Base
	 */
	ActivityBase m_activityBase;
	
	ChatAsyncTasksFragment m_asyncTaskFragment;
	ListViewReportingSizeChange  m_lstChat;

	private void recordAudioClickedInternal()
	{
		// Recording is blocked while any attachment is still being prepared. It is also blocked
		// below SDK level 10.
		if(hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else	
			if(Build.VERSION.SDK_INT < 10)
				showToast(R.string.recording_audio_not_supported);
			else
				showRecordControls();
	}

	private void insertMyLocationClickedInternal()
	{
		Intent intent = new Intent(this, LocationPickerActivity.class);
		// Both location entries use request code 9 and differ only in the "locationType" extra.
		intent.putExtra("locationType", 0);
		startActivityForResult(intent, 9);
	}

	private void insertLocationFromMapClickedInternal()
	{
		Intent intent = new Intent(this, LocationPickerActivity.class);
		intent.putExtra("locationType", 1);
		startActivityForResult(intent, 9);
	}

	/*
	 * Audio management
	 */
	private void cancelRecord()
	{
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
		}
		if(m_audioTmpFile != null)
		{
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
		}
		hideRecordControls(true);
	}

	/**
	 * Stops the recorder before sending so the file is complete. The message box text goes with
	 * the audio.
	 */
	private void confirmRecord()
	{
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
		
			m_audioRecorder = null;
		}
		if(m_audioTmpFile != null)
		{
			m_asyncTaskFragment.prepareAndSendAudio(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, m_txtMessage.getText().toString(), m_audioTmpFile, true);
			if(m_audioTmpFile != null)
			{
				// Clearing the path means a later cancelRecord or stopMediaPlayerAndRecorder does
				// not delete the file handed to the send task.
				m_audioTmpFile = null;		
			}
		}
		hideRecordControls(true);
	}
	
	/**
	 * Starts a new recording. Any preview playback is stopped first so the player and recorder
	 * never run at the same time.
	 */
	private void startRecord()
	{
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}	
		
		m_audioTmpFile = FileSystemManager.getNewAudioFile();
		if(m_audioTmpFile != null)
		{
			// The ".m4a" suffix matches the MPEG_4 container with AAC audio set below.
			m_audioTmpFile += ".m4a";
			m_audioRecorder = new MediaRecorder();
			m_audioRecorder.setOnErrorListener(this);
			m_audioRecorder.setOnInfoListener(this);
			// MediaRecorder requires this order: audio source, then output format, then encoder
			// and other settings, then prepare and start. Reordering these calls throws
			// IllegalStateException.
			m_audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			m_audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			m_audioRecorder.setAudioSamplingRate(44100);
			// When this size is reached, onInfo receives MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
			// and keeps the recording.
			m_audioRecorder.setMaxFileSize(RenlenixConstants.getMaxFileSize());
			m_audioRecorder.setOutputFile(m_audioTmpFile);
			
			try {
				m_audioRecorder.prepare();
				m_audioRecorder.start();
				setRecordControlsRecording();
			} catch (IOException e) {
				// If prepare or start fails, the recorder and its partial file are dropped, so the
				// record controls stay in their idle state.
				m_audioRecorder = null;
				new File(m_audioTmpFile).delete();
				m_audioTmpFile = null;
				showToast(getString(R.string.could_not_create_audio_file));
				
			}
		}
		else
		{
			showToast(getString(R.string.could_not_create_audio_file));
		}
	}
	
	/**
	 * Ends recording and loads the finished file into a player so the user can preview it before
	 * confirming. The finally block always restores the record button, even when loading fails.
	 */
	private void recordStopped()
	{
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			try {
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnCompletionListener(this);
				m_mediaPlayer.setDataSource(m_audioTmpFile);
				m_mediaPlayer.prepare();
			} catch (IOException e) {
				m_mediaPlayer.release();
				m_mediaPlayer = null;
				new File(m_audioTmpFile).delete();
				showToast(getString(R.string.could_not_create_audio_file));
			}
			finally
			{
				setRecordControlsNotRecording();
			}
		}
	}

	/*
	 * Audio Record
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra)
	{
		showToast(getString(R.string.recording_process_interrupted));
		mr.stop();
		mr.release();
		m_audioRecorder = null;
		new File(m_audioTmpFile).delete();
		m_audioTmpFile = null;
	}

	/*
	 * Audio Record
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{
		// Reaching the size limit keeps what was recorded. Any other info code discards the
		// recording and its file.
		switch(what)
		{
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				showToast(getString(R.string.recording_max_size_reached));
				recordStopped();
				break;
			default:
				showToast(getString(R.string.recording_process_interrupted));
				mr.stop();
				mr.release();
				m_audioRecorder = null;
				new File(m_audioTmpFile).delete();
				m_audioTmpFile = null;
		}
	}

	/*
	 * Audio Record
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Recreates a player for the same file so the preview can still be played after a playback
		// error.
		mp.stop();
		mp.release();
		try {
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setOnErrorListener(this);
			m_mediaPlayer.setOnCompletionListener(this);
			m_mediaPlayer.setDataSource(m_audioTmpFile);
			m_mediaPlayer.prepare();
			setRecordControlsNotRecording();
		} catch (IOException e) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		} 
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/*
	 * Audio Record
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		setRecordControlsNotPlaying();
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsPlaying()
	{
		// The visibility check makes the fade animations run only on a real state change, not on
		// repeated calls.
		if(m_stopPlayAudioButton.getVisibility() != View.VISIBLE)
		{
			m_stopPlayAudioButton.setVisibility(View.VISIBLE);
			m_playAudioButton.setVisibility(View.INVISIBLE);
			m_stopPlayAudioButton.startAnimation(m_fadeInAnimation);
			m_playAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsNotPlaying()
	{
		if(m_playAudioButton.getVisibility() != View.VISIBLE)
		{
			m_playAudioButton.setVisibility(View.VISIBLE);
			m_stopPlayAudioButton.setVisibility(View.INVISIBLE);
			m_playAudioButton.startAnimation(m_fadeInAnimation);
			m_stopPlayAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsRecording()
	{
		if(m_stopRecordAudioButton.getVisibility() != View.VISIBLE)
		{
			m_stopRecordAudioButton.setVisibility(View.VISIBLE);
			m_recordAudioButton.setVisibility(View.INVISIBLE);
			m_stopRecordAudioButton.startAnimation(m_fadeInAnimation);
			m_recordAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsNotRecording()
	{
		if(m_recordAudioButton.getVisibility() != View.VISIBLE)
		{
			m_recordAudioButton.setVisibility(View.VISIBLE);
			m_stopRecordAudioButton.setVisibility(View.INVISIBLE);
			m_recordAudioButton.startAnimation(m_fadeInAnimation);
			m_stopRecordAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void showRecordControls()
	{
		m_recordButtonBar.setVisibility(View.VISIBLE);
		m_lyMesssage.setVisibility(View.INVISIBLE);
		m_recordButtonBar.startAnimation(m_fadeInAnimation);
		m_lyMesssage.startAnimation(m_fadeOutAnimation);
	}
	
	/*
	 * Audio Record
	 */
	private void hideRecordControls(boolean animate)
	{
		m_recordButtonBar.setVisibility(View.INVISIBLE);
		if(animate)
			m_recordButtonBar.startAnimation(m_fadeOutAnimation);
		if(animate)
		{
			m_lyMesssage.setVisibility(View.VISIBLE);
			m_lyMesssage.startAnimation(m_fadeInAnimation);
		}
		setRecordControlsNotPlaying();
		setRecordControlsNotRecording();
		m_txtMessage.requestFocus();
	}
	
	/*
	 * Audio Record
	 */
	private void stopMediaPlayerAndRecorder()
	{
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
			setRecordControlsNotRecording();
			
		}
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}
	}

	/*
	 * Cancel Async Task
	 */
	private void cancelSendTasks()
	{
		// Each task is cancelled before its list is cleared. Nothing happens when the fragment is
		// null.
		if(m_asyncTaskFragment != null){
		
			for(ChatAsyncTasksFragment.PrepareAndSendPictureTask task : m_asyncTaskFragment.m_prepareAndSendPictureTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendPictureTasks.clear();
			for(ChatAsyncTasksFragment.PrepareAndSendVideoTask task : m_asyncTaskFragment.m_prepareAndSendVideoTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendVideoTasks.clear();
			for(ChatAsyncTasksFragment.PrepareAndSendAudioTask task : m_asyncTaskFragment.m_prepareAndSendAudioTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendAudioTasks.clear();
			for(ChatAsyncTasksFragment.PrepareAndSendFileTask task : m_asyncTaskFragment.m_prepareAndSendFileTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendFileTasks.clear();
			
		}
		
	}

	/*
	 * EMOJI Management
	 */
	private void showEmojiWindow() 
	{
		m_EmojiButton.setVisibility(View.INVISIBLE);
		m_keyboardButton.setVisibility(View.VISIBLE);
		m_emojiWindow.showEmojiPopUp();
	}

	/*
	 * Attachment Shortcut Management
	 */
	private void showAttachmentShortcutWindow(View attachView) 
	{
		m_attachmentShortcutsWindow = new PopupWindow(m_attachmentShortcutsView, getResources().getDimensionPixelSize(R.dimen.attachment_popup_width), WindowManager.LayoutParams.WRAP_CONTENT, true);
		m_attachmentShortcutsWindow.setTouchable(true);
		m_attachmentShortcutsWindow.setFocusable(true);
		m_attachmentShortcutsWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		m_attachmentShortcutsWindow.setOutsideTouchable(true);
		m_attachmentShortcutsWindow.setAnimationStyle(R.style.AnimationSubmenu);
		// A non-null background is needed for setOutsideTouchable to dismiss the popup on touches
		// outside it.
		m_attachmentShortcutsWindow.setBackgroundDrawable(new BitmapDrawable());
		m_attachmentShortcutsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			@Override
			public void onDismiss()
			{
				// Clearing the field on dismiss keeps isAttachmentShortcutsOpened false once the
				// popup is gone.
				m_attachmentShortcutsWindow = null;
			}
		});
		// Shifts the popup left by 80% of its width. For example, a width of 200 px gives an x
		// offset of -160.
		m_attachmentShortcutsWindow.showAsDropDown(attachView, (int) -(getResources().getDimensionPixelSize(R.dimen.attachment_popup_width) * 0.8f), 0);
	}
	
	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertVideoFromGalleryClicked()
	{
		insertVideoFromGalleryClickedInternal();
		
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertPictureFromGalleryClicked()
	{
		insertPictureFromGalleryClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertVideoFromCameraClicked()
	{
		insertVideoFromCameraClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertPictureFromCameraClicked()
	{
		insertPictureFromCameraClickedInternal();
		closeAttachmentShortcutsWindow();		
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertAudioFromGalleryClicked()
	{
		insertAudioFromGalleryClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void recordAudioClicked()
	{
		recordAudioClickedInternal();
		
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertMyLocationClicked()
	{
		insertMyLocationClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertLocationFromMapClicked()
	{
		insertLocationFromMapClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void sbmailClicked()
	{
		createSBMailClicked();
		
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void insertYouTubeLinkClicked()
	{
		insertYouTubeLinkClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void insertMyCloudClicked()
	{
		insertMyCloudClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void insertFromDropboxClicked()
	{
		insertFromDropboxClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertFileClicked()
	{
		// Offers the system content picker and, as an extra entry in the same chooser, the in-app
		// file system browser. Both results return with request code 15.
		Intent uploadFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		uploadFileIntent.setType("*/*");
		uploadFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		
		Intent exploreFSIntent = new Intent(Intent.ACTION_GET_CONTENT, null, this, ExFilePickerActivity.class);
		exploreFSIntent.setType("*/*").putExtra("ViewType", 1).putExtra("OnlyOneItem", true);
		LabeledIntent labeledExploreFSIntent = new LabeledIntent(exploreFSIntent, getPackageName(), R.string.filesystem, R.drawable.icon);

		Intent chooserIntent = Intent.createChooser(uploadFileIntent, null);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{labeledExploreFSIntent});
		startActivityForResult(chooserIntent, 15);
	}

	private boolean isAttachmentShortcutsOpened()
	{
		return m_attachmentShortcutsWindow != null && m_attachmentShortcutsWindow.isShowing();
	}

	/*
	 * Attachment Shortcut Management
	 */
	private void closeAttachmentShortcutsWindow()
	{
		// The field is cleared even when the popup is not showing.
		if(isAttachmentShortcutsOpened())
			m_attachmentShortcutsWindow.dismiss();
		m_attachmentShortcutsWindow = null;
	}

	/*
	 * EMOJI Management
	 */
	private void closeEmojiWindow()
	{
		if((m_emojiWindow != null) && (m_emojiWindow.isShowing()))
			m_emojiWindow.dismiss();
	}

	/**
	 * Action 0 closes the activity. Action 1 dismisses any open confirm dialog, then switches to
	 * the new intent and resumes. Other values do nothing.
	 */
	private void onCancelPendingAttPossitiveButtonClick(int action, Intent newIntent)
	{
		switch(action)
		{
			case 0:
				performClose();
				break;
			case 1:
				if(m_asyncTaskFragment.m_confirmSendDialog != null)
				{
					m_asyncTaskFragment.m_confirmSendDialog.dismiss();
					m_asyncTaskFragment.m_confirmSendDialog = null;
				}
				performNewIntent(newIntent);
				performResume();
				break;
		}
	}

	/*
	 * Exit Activity
	 */
	private void performClose()
	{
		// Saves the unsent text for this chat before leaving.
		SaveMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		exitActivity();
		super.onBackPressed();	
	}

	/*
	 * OnNewIntent
	 */
	private void performNewIntent(Intent newIntent)
	{
		// Pending sends and audio for the current chat are stopped before the new intent is
		// loaded, so they cannot act on the next chat.
		cancelSendTasks();
		// Stops and releases the recorder or player
		stopMediaPlayerAndRecorder();
		hideRecordControls(false);
		super.onNewIntent(newIntent);
		
		m_appSM = m_activityBase.getStateMachine();
							
		MarkAsRead();
		
		LoadIntentData(newIntent);
		ConfigureViews();
		
		// This must come after LoadIntentData, because the chat code it reads comes from the new
		// intent.
		setSavedMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		processIntentData(newIntent);
			
		// Set last, so getIntent returns the new intent from here on.
		setIntent(newIntent);
	}

	/*
	 * OnResume
	 */
	private void performResume()
	{
		setChatSBCode();
		setChatData();

		// A temporary file with no active recorder means recording has finished, so the preview
		// player is rebuilt for that file.
		if(m_audioTmpFile != null)
		{
			if(m_audioRecorder == null)
			{
				try {
					m_mediaPlayer = new MediaPlayer();
					m_mediaPlayer.setOnErrorListener(this);
					m_mediaPlayer.setOnCompletionListener(this);
					m_mediaPlayer.setDataSource(m_audioTmpFile);
					m_mediaPlayer.prepare();
				} catch (IOException e) {
					m_mediaPlayer.release();
					m_mediaPlayer = null;
					new File(m_audioTmpFile).delete();
					showToast(getString(R.string.could_not_create_audio_file));
				}
				finally
				{
					setRecordControlsNotRecording();
				}
			}
		}

	}

	/*
	 * Cancel Async Task get pending attachments
	 */
	private boolean hasPendingAttachments()
	{
		// True when any of the four send queues holds at least one task.
		return  m_asyncTaskFragment.m_prepareAndSendPictureTasks.size() +
				m_asyncTaskFragment.m_prepareAndSendVideoTasks.size() +
				m_asyncTaskFragment.m_prepareAndSendAudioTasks.size() +
				m_asyncTaskFragment.m_prepareAndSendFileTasks.size() > 0;
	}

	public ImageFetcher getImageFetcher()
	{
		return m_imageFetcher;
	}

	/*
	 * Rebinds the row at the given position if it is currently visible
	 */
	private void updateItemAtPosition(int position)
	{
		try{
			int firstVisiblePosition = m_lstChat.getFirstVisiblePosition();
			int lastVisiblePosition = m_lstChat.getLastVisiblePosition();
			LogDebug("updateItemAtPosition - position: " + position + ", firstVisiblePosition: " + firstVisiblePosition + ", lastVisiblePosition: " + lastVisiblePosition);
			if((position >= firstVisiblePosition) && (position <= lastVisiblePosition))
			{
				// ListView children are indexed from the first visible row. For example, with the
				// first visible row at 10, position 12 is child 2.
				View view = m_lstChat.getChildAt(position - firstVisiblePosition);
				// Passing the existing row as the convert view makes the adapter rebind it in
				// place instead of building a new one.
				m_lstChat.getAdapter().getView(position, view, m_lstChat);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
