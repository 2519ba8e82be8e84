package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import com.dropbox.chooser.android.DbxChooser;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.chatpreviews.LocationAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.ContactData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
	 											ChatItemObserver,
	 											IMenuActionListener,
	 											IContactListListener,
	 											EmojiLayout.EmojiClickListener,
	 											ProcessSettings.IProcessSettingsListener,
	 											MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
	 											MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
	 											AttachmentShortcutsView.IAttachmentShortcutsListener
{
	private Bitmap m_backgroundBitmap;
	private ImageView m_backgroundImgView;
	private String m_strBackgroundPath;
	
	private AdvancedEditText m_txtMessage;
	
	private Uri m_pictureTmpFile;
	
	ActivityBase m_activityBase;
	
	ChatAsyncTasksFragment m_asyncTaskFragment;
	
	private boolean m_bSendWithEnter;
	
	private Handler m_handler = new Handler();
	
	private DbxChooser m_dbxChooser;
	
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) {
		super.ProcessNotification(notificationType, eventType);
		
		// The Handler is created with the activity, so it posts to that thread's looper. Dialogs
		// and task cancelling therefore run there, whichever thread delivered the notification.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				switch (notificationType) {
				case Offline:
				case ConnectionClosedByServer:
					// Losing the connection cancels the send tasks still in flight.
					cancelSentTasks();
					break;
				case PermissionDeniedByCompanySettings:
				case PermissionDeniedSendingMessage:
					new AlertDialog.Builder(ChatActivity.this)
						.setMessage(R.string.permission_denied_by_company_message)
						.setPositiveButton(android.R.string.ok, null)
						.setCancelable(false)
						.show();
					
					break;
				case LockedByContact:
					ContactData contactData = m_activityBase.getDataBase().getContactData(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
					
					String msg = getString(R.string.locked_by_contact, contactData.getName());

					new AlertDialog.Builder(ChatActivity.this)
						.setMessage(msg)
						.setPositiveButton(android.R.string.ok, null)
						.setCancelable(false)
						.show();
					
					break;
				default:
					break;
				}
			}
		});
	}


	private void inviteContacts(List<String> sbCodeList) {
		// The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
		// ClassCastException.
		long requestId = m_activityBase.getApi().InviteContactsToGroupSpot((ArrayList<String>) sbCodeList, m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
																			m_asyncTaskFragment);
		// A result of -1 means no request was issued, so there is no toast and no task.
		if (requestId != -1) {
			showToast(getString(R.string.msg_inviting_cont));
			// The task is tracked by the API's last request id, not by the returned value.
			addTask(m_activityBase.getApi().GetLastRequestId());
		}		
	}
	
	@Override
	public void emojiSelected(String emojiUnicode) {		
		int cursorPosition = m_txtMessage.getSelectionStart();
		// This only inserts at the selection start; a selected range is left in place after the
		// emoji.
		m_txtMessage.getText().insert(cursorPosition, emojiUnicode);
	}
	
	@Override
	public void onGapClicked(long gapDbDate, long requestDate, boolean bBackwards) {
		// The gap is marked in the adapter before the request for the missing messages goes out.
		m_asyncTaskFragment.m_chatAdapter.gapClicked(gapDbDate);
		m_asyncTaskFragment.requestMoreMessages(requestDate, gapDbDate, true, bBackwards);
	}
	
	@Override
	public void settingsChanged(final ProcessSettings processSettings) {
		// Settings may change off the UI thread, and this block touches views.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// IME options are reset only when the enter-to-send flag actually changes.
				if (processSettings.getChatEnterSend() != m_bSendWithEnter) {
					m_bSendWithEnter = processSettings.getChatEnterSend();
					
					if (m_bSendWithEnter) {
						m_txtMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
					}
					else {
						// With send-on-enter off, the keyboard shows Done and the enter key gets
						// no send action.
						m_txtMessage.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE);
					}
				}
				
				final String newPath = processSettings.getChatBackgroundPath();
				if (hasBackgroundPathChanged(newPath))
					setBackground(newPath, m_backgroundImgView.getWidth(), m_backgroundImgView.getHeight());
			}

		});
	}
	
	/**
	 * This is a null-safe comparison. Two nulls count as unchanged, and a non-null old path with a
	 * null new path counts as changed.
	 */
	private boolean hasBackgroundPathChanged(String newBackgroundPath) {
		boolean ret = false;
		
		if (m_strBackgroundPath == null) {
			if (newBackgroundPath != null)
				ret = true;
		}
		else if (!m_strBackgroundPath.equals(newBackgroundPath))
			ret = true;
		
		return ret;
	}
	
	private void setBackground(String path, int width, int height) {
		try {
			if (path != null) {
				m_backgroundBitmap = ImageUtils.secureDecodeWithCorrectOrientation(path, width, height);
				if (m_backgroundBitmap == null) {
					// Not a file: treat the path as a built-in background code ("#n")
					try {
						// For example, "#2" becomes "2" and maps to the light blue drawable.
						String bkgCode = path.replace("#", "");
						
						m_backgroundBitmap = ImageUtils.decodeSampledDrawable(RenlenixApplication.getAppContext().getResources(),
								getDrawableIdByBackgroundCode(bkgCode),
								width, height);
					}
					catch (NumberFormatException nfE) {
					}
				}
				
				if (m_backgroundBitmap != null) {
					m_backgroundImgView.setImageBitmap(m_backgroundBitmap);
					// The path is saved only after a bitmap loads. A failed load keeps the old
					// path, so the next settings change tries again.
					m_strBackgroundPath = path;
				}
				else
					showToast(R.string.could_not_load_background_image);
			}
			else {
				// A null path shows the default drawable but leaves m_strBackgroundPath as it was.
				m_backgroundImgView.setImageResource(R.drawable.sb_chat_lightblue_bkg_preview);
			}
		}
		catch (Exception e) {
			LogError("[setBackground] Failed to set background, msg: " + e.getMessage(), 3);
		}
	}
	
	private int getDrawableIdByBackgroundCode(String backgroundCode) {
		// Any code other than "2" maps to sb_chats_background, including "1" and unknown codes.
		int ret = R.drawable.sb_chats_background;
		
		if (backgroundCode.equals("1"))
			ret = R.drawable.sb_chats_background;
		else if (backgroundCode.equals("2"))
			ret = R.drawable.sb_chat_lightblue_bkg_preview;
		
		return ret;
	}
	
	// Preview types: 1 image, 3 video, 4 location, 100 YouTube link, 10 error
	private static String getAttachmentPreviewFileName(AttachmentPreviewData attachmentPreviewData) {
		String previewFileName = "error";
		String id;

		// Each cast assumes the type number matches the subclass. A type not listed here returns
		// "error".
		switch (attachmentPreviewData.getType()) {
		case 1:
			id = ((ImageAttachmentPreviewData)attachmentPreviewData).getPreviewImageId();
			previewFileName = FileSystemManager.getFileSystemFileName(id);
			
			break;
		case 3:
			id = ((VideoAttachmentPreviewData)attachmentPreviewData).getPreviewImageId();
			previewFileName = FileSystemManager.getFileSystemFileName(id);
			
			break;
		case 4:
			String coordinates = ((LocationAttachmentPreviewData)attachmentPreviewData).getCoordinates();
			// Location previews are keyed by their coordinate string rather than an image id.
			previewFileName = FileSystemManager.getFileSystemFileName(coordinates);
			
			break;
		case 100:
			String youTubeUrl = ((YoutubeLinkAttachmentPreviewData)attachmentPreviewData).getVideoUri();
			
			String videoId = YouTubeUtils.getVideoIdByUrl(youTubeUrl);
			// If no video id can be read from the URL, the name stays "error".
			if (videoId != null)
				previewFileName = FileSystemManager.getFileSystemFileName(videoId);
			
			break;
		case 10:
			previewFileName = "error";
		}
		
		return previewFileName;
	}
	
	private void createSBMailClicked() {
		final String chatSBCode = m_asyncTaskFragment.m_chatData.m_currentChatSBCode;
		
		Intent intent = new Intent(ChatActivity.this, SBMailEditorActivity.class);
		intent.putExtra("sbcode", chatSBCode);
		
		// The typed text is offered as the subject only when no draft exists for this chat.
		if (!SBMailEditorActivity.hasDraft(chatSBCode))
			intent.putExtra("initialSubject", m_txtMessage.getText().toString());
		
		startActivityForResult(intent, 0);
	}

	private void insertPictureFromGalleryClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent();

	        intent.setType("image/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);

	        // The request code comes back to onActivityResult, so each attachment source uses its
	        // own: 4, 5, 6, 7, 8, 10, 12, 13, 16, and 0 for mail.
	        startActivityForResult(Intent.createChooser(intent, ""), 4);
		}
	}
	
	private void insertPictureFromCameraClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {			
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			
			String fileName = FileSystemManager.getNewImageFile();
			if (fileName != null) {
				// The URI is kept in a field because, with EXTRA_OUTPUT set, the camera writes to
				// this file and the result intent may carry no data.
				m_pictureTmpFile = Uri.fromFile(new File(fileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, m_pictureTmpFile);
				
				try {
					startActivityForResult(intent, 5);
				} catch (ActivityNotFoundException e) {
					showToast(getString(R.string.camera_application_not_found));
				}
			}
			else
				showToast(getString(R.string.could_not_create_picture_file));
		}
	}
	
	private void insertVideoFromGalleryClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent();

			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(Intent.createChooser(intent, ""), 6);
		}
	}
	
	private void insertVideoFromCameraClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
			// The size limit is given in bytes.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, RenlenixConstants.getMaxFileSize()); 
	    	
	    	if (getActivityBase().getSettings().getRecordingVideoQuality().equals("low"))
	    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	    	
	    	try {		    	
		    	if (Build.VERSION.SDK_INT >= 16) {
		    		// The name is fixed, so each recording overwrites the same temporary file.
		    		File tmpFile = new File(FileSystemManager.getTmpDirectory(), "VideoFileName.mp4");
		    		
		    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
		    	}
		    	
		        startActivityForResult(intent, 7);
	    	}		    		
	    	catch (ActivityNotFoundException e) {
	    		showToast(getString(R.string.camera_application_not_found));
	    	}
		}
	}

	private void insertYouTubeLinkClickedInternal() {
		Intent intent = new Intent(ChatActivity.this, YouTubeSearchActivity.class);	
		startActivityForResult(intent, 10);
	}
	
	private void insertMyCloudClickedInternal() {
		Intent intent = new Intent(ChatActivity.this, CloudActivity.class);
		intent.putExtra("com.renlenix.spotbroslib2.sbcde", RenleNixDataBaseApi.OwnSBCode);
		intent.putExtra("com.renlenix.spotbroslib2.mode", 1);
		
		startActivityForResult(intent, 13);
	}
	
	private void insertFromDropboxClickedInternal() {
		m_dbxChooser.forResultType(DbxChooser.ResultType.PREVIEW_LINK).launch(
					ChatActivity.this, 16);
	}
	
	private void insertAudioFromGalleryClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent();

			intent.setType("audio/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(Intent.createChooser(intent, ""), 8);
		}
	}
	
	@Override
	public void searchMusicClicked() {
		Intent intent = new Intent(ChatActivity.this, MusicSearchActivity.class);
		startActivityForResult(intent, 12);
	}
}
