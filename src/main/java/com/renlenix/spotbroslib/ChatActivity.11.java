package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.app.LoaderManager;
import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.adapters.chatadapter.ITaskRequester;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.PrepareAudioForMessageTask;
import com.renlenix.asynctasks.PrepareFileForMessageTask;
import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.database.AttachmentSt;
import com.renlenix.dialogs.RenlenixProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IDialogConfirmationListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the chat screen.
 */
@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver, ChatItemObserver,
		IMenuActionListener,IContactListListener, EmojiLayout.EmojiClickListener, ProcessSettings.IProcessSettingsListener,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, AttachmentShortcutsView.IAttachmentShortcutsListener {

	ListViewReportingSizeChange m_lstChat;
	private AdvancedEditText m_txtMessage;
	private RenlenixProgressDialog m_prepareAttachmentProgressDialog;
	/**
	 * Static, so one fetcher is shared by every ChatActivity instance.
	 */
	private static ImageFetcher m_imageFetcher;

	/**
	 * Extension of sherlock fragment with methods and listeners related to send messages and attachments.
	 */
	public static class ChatAsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver,
			LoaderManager.LoaderCallbacks<Cursor>, ITaskRequester, ImagesManager.IImagesCacheListener {

		/**
		 * Represents an asynchronous task to prepare audio to send as a message.
		 */
		class PrepareAndSendAudioTask extends PrepareAudioForMessageTask {
			private String m_text;
			private long m_date;
			private String m_chatSBCode;
			/**
			 * Written by cancel() and read in postExecuteCallback(), so it is volatile. cancel()
			 * only sets this flag; preparation keeps running.
			 */
			private volatile boolean m_canceled;

			/**
			 * Constructor of PrepareAndSendAudioTask
			 */
			public PrepareAndSendAudioTask(String chatSBCode, String text, String file,
										   boolean deleteOriginal, long date) {
				super(file, deleteOriginal);
				m_date = date;
				// Text is stripped of new lines and trimmed. Text that ends up empty becomes a
				// single space, so the message text is never empty.
				m_text = StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " :  StringUtils.removeNewLinesAndTrim(text);
				m_chatSBCode = chatSBCode;
			}

			@Override
			protected void preExecuteCallback() {
				// Assumes the fragment is attached when the task starts.
				ChatActivity activity = (ChatActivity) getActivity();
				activity.showToast(R.string.preparing_and_sending_audio_this_may_take_a_while);
				activity.m_txtMessage.setText("");
				if(activity.m_prepareAttachmentProgressDialog!=null) {
					activity.m_prepareAttachmentProgressDialog.show();
				}
			}

			@Override
			protected void postExecuteCallback() {
				// The finally block removes this task from m_prepareAndSendAudioTasks on every
				// path, including an exception.
				try {
					ChatActivity activity = (ChatActivity) getActivity();

					if(activity!=null && activity.m_prepareAttachmentProgressDialog!=null
							&& activity.m_prepareAttachmentProgressDialog.isShowing()) {
						activity.m_prepareAttachmentProgressDialog.dismiss();
					}

					if (this.getSuccess() && !m_canceled) {
						// The third argument differs per task: 2 here, 10 for files and 1 for
						// pictures.
						AttachmentSt attachment = new AttachmentSt(getDestinationFile(), this.getMd5(), 2);

						ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
						attachments.add(attachment);
						String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
						String msg_unique_id = Utils.GetMsgUniqueId();

						// show the attachments immediately
						if (activity != null) {
							// The same msg_unique_id is given to the local list item and to
							// SendMessageAsync, which links the item shown now to the message sent
							// afterwards.
							m_chatAdapter.addItem(-1, m_text, attachments.size(), metadata,
									m_date, msg_unique_id, false, null);
							// Posted so the scroll runs after this callback returns, once the list
							// has taken the new item.
							activity.m_lstChat.post(new Runnable() {
								@Override
								public void run() {
									if (activity.m_lstChat.getRefreshableView() != null) {
										ListViewUtils.smoothScrollToBottom(activity.m_lstChat.getRefreshableView());
									}
								}
							});
						}

						activity.new SendMessageAsync(m_chatSBCode, m_text, attachments, metadata,
								msg_unique_id, m_date, false).execute((Void) null);
					}
					else {
						// if preparing the audio failed, send it as a plain file
						if(getActivity()!=null) {
							prepareAndSendFile(m_chatSBCode, m_text, getFile(), RenlenixConstants.getMaxFileSize(), false);
						}
					}
				} finally {
					// remove from task list
					m_prepareAndSendAudioTasks.remove(this);
				}
			}

			/**
			 * Sets the flag only. The running preparation still finishes, and the completion
			 * callback then skips the immediate send.
			 */
			public void cancel() {
				m_canceled = true;
			}
		}

		/**
		 * Represents an asynchronous task to prepare files to send as a message.
		 */
		class PrepareAndSendFileTask extends PrepareFileForMessageTask {
			private String m_text;
			private long m_date;
			private String m_chatSBCode;
			private boolean m_bShowPrepareToast;
			private volatile boolean m_canceled;

			public PrepareAndSendFileTask (String chatSBCode, String text, String file, long maxFileLength,
										   long date, boolean showPrepareToast) {
				super(file, maxFileLength);
				m_date = date;
				// Same rule as the other tasks: blank or newline-only text becomes " ".
				m_text = StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text);
				m_chatSBCode = chatSBCode;
				m_bShowPrepareToast = showPrepareToast;
			}

			@Override
			protected void onPreExecute() {
				ChatActivity activity = (ChatActivity)getActivity();
				// Only the toast is optional. The text field is always cleared and the dialog is
				// always shown.
				if(m_bShowPrepareToast) {
					activity.showToast(R.string.preparing_and_sending_file_this_may_take_a_while);
				}
				activity.m_txtMessage.setText("");
				if(activity.m_prepareAttachmentProgressDialog!=null) {
					activity.m_prepareAttachmentProgressDialog.show();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					ChatActivity activity = (ChatActivity)getActivity();
					if(activity!=null && activity.m_prepareAttachmentProgressDialog!=null
							&& activity.m_prepareAttachmentProgressDialog.isShowing()) {
						activity.m_prepareAttachmentProgressDialog.dismiss();
					}
					if (!this.failed() && !m_canceled) {
						//obtener destination file name
						AttachmentSt attachment = new AttachmentSt(getFinalPath(), getMd5(), 10);
						attachment.setAttachmentMetadata(getFileMetadataAsString());

						ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
						attachments.add(attachment);
						String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
						String msg_unique_id = Utils.GetMsgUniqueId();

						// show the attachments immediately
						if (activity != null) {
							m_chatAdapter.addItem(-1, m_text, attachments.size(), metadata,
									m_date, msg_unique_id, false, null);
							activity.m_lstChat.post(new Runnable() {
								@Override
								public void run() {
									if (activity.m_lstChat.getRefreshableView() != null) {
										ListViewUtils.smoothScrollToBottom(activity.m_lstChat.getRefreshableView());
									}
								}
							});
						}

						activity.new SendMessageAsync(m_chatSBCode, m_text, attachments, metadata,
								msg_unique_id, m_date, false).execute((Void) null);
					}
					else {
						if (getActivity() != null) {
							// Converts the limit to megabytes for the message. For example,
							// 10485760 / (1024.0 * 1024.0) gives 10.0.
							RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_load_file_check_size,
									(RenlenixConstants.getMaxFileSize() / (1024.0 * 1024.0))));
						}
					}
				} finally {
					// remove from task list
					m_prepareAndSendFileTasks.remove(this);
				}
			}

			public void cancel() {
				m_canceled = true;
			}
		}

		/**
		 * Represents an asynchronous task to prepare the picture to send as a message.
		 */
		class PrepareAndSendPictureTask extends PreparePictureForMessageTask implements IDialogConfirmationListener {
			private String m_text;
			private long m_date;
			private String m_chatSBCode;
			private volatile boolean m_canceled;

			public PrepareAndSendPictureTask(String chatSBCode, String text, String file, boolean deleteOriginal,
											 long date) {
				super(file, deleteOriginal);
				m_date = date;
				m_text = StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " :  StringUtils.removeNewLinesAndTrim(text);
				m_chatSBCode = chatSBCode;
			}

			@Override
			protected void preExecuteCallback() {
				// Unlike the audio and file tasks, the text field is not cleared here. It is
				// cleared only when the user confirms in onResult().
				ChatActivity activity = (ChatActivity) getActivity();
				activity.showToast(R.string.preparing_and_sending_picture_this_may_take_a_while);
				if(activity.m_prepareAttachmentProgressDialog!=null) {
					activity.m_prepareAttachmentProgressDialog.show();
				}
			}

			@Override
			public void onResult(DialogConfirmationResult result) {
				// Only Yes sends the picture. Any other result drops it without a message.
				switch(result)
				{
					case Yes:
						ChatActivity activity = (ChatActivity) getActivity();
						activity.m_txtMessage.setText("");
						finishOnSuccess();
						break;

					default:
						break;
				}
			}

			@Override
			protected void postExecuteCallback() {
				try {
					final ChatActivity activity = (ChatActivity) getActivity();

					if(activity!=null && activity.m_prepareAttachmentProgressDialog!=null
							&& activity.m_prepareAttachmentProgressDialog.isShowing()) {
						activity.m_prepareAttachmentProgressDialog.dismiss();
					}

					if(getActivity()!=null && !m_canceled){
						if(this.getSuccess()){
							// put the thumbnail and the full picture in the image cache
							Bitmap thumbnail_image = ImagesManager.getInstance().decodeToSizeInRange(getThumbnailFile(), 307200L, 2097152L);
							// Both images are cached only when the thumbnail decodes. Sending goes
							// ahead either way. The decode bounds equal 300 * 1024 and 2 * 1024 *
							// 1024.
							if (thumbnail_image != null) {
								BitmapDrawable bitmap_thumbnail = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(),thumbnail_image);
								BitmapDrawable bitmap_imagen = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(),getImage());

								// Keyed by the thumbnail URL and the full-image URL, so later
								// lookups by those URLs find these bitmaps.
								m_chatAdapter.m_imageFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(getThumbnailMd5()),
										bitmap_thumbnail, 0);
								m_chatAdapter.m_imageFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getStaticCloudMMFilesUrl(getMd5()),
										bitmap_imagen, 1);
							}

							// When the dialog is shown, sending waits for onResult(). The finally
							// block still removes this task from its list, and the dialog keeps
							// this task as its listener.
							if(askForConfirmationDialog(getThumbnailFile(), this)){
								return;
							}

							// Reached only when the confirmation dialog was not shown.
							RenlenixToast.makeAndShowToast(getActivity(), R.string.could_not_load_image);
						}
						else{
							// When picture preparation fails, the original file is sent as a plain
							// file instead.
							prepareAndSendFile(m_chatSBCode, m_text, getFile(), RenlenixConstants.getMaxFileSize(), false);
						}
					}
				} finally {
					// remove from task list
					m_prepareAndSendPictureTasks.remove(this);
				}
			}
			
			private void finishOnSuccess() {
				// Checks success again because this also runs from onResult(), after the dialog.
				if(!this.getSuccess()) {
					if(getActivity()!=null) {
						RenlenixToast.makeAndShowToast(getActivity(), R.string.could_not_load_image);
					}
				}
				else {
					// Unlike the audio and file attachments, this one carries image metadata and
					// preview data built from the thumbnail's server location.
					AttachmentSt metadata_attachment = new AttachmentSt(getDestinationFile(), this.getMd5(),
								1, this.getImageMetadata());

					//add thumbnail to attachment preview data
					metadata_attachment.setAttachmentPreviewData(ImageAttachmentPreviewData.createAttachmentPreviewData(FileSystemManager.getServerLocationFromMd5(this.getThumbnailMd5())));

					ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
					attachments.add(metadata_attachment);
					String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
					// Pictures are the only task that passes preview data to addItem(). The others
					// pass null.
					String preview_data = AttachmentPreviewData.getAttachmentPreviewData1(attachments);

					String msg_unique_id = Utils.GetMsgUniqueId();

					// show the attachments immediately
					ChatActivity activity = (ChatActivity)getActivity();
					if (activity != null) {
						m_chatAdapter.addItem(-1, m_text, attachments.size(), metadata,
								m_date, msg_unique_id, false, preview_data);
						// A final local so the anonymous Runnable can capture it.
						final ChatActivity activity_final = activity;
						activity.m_lstChat.post(new Runnable() {
							@Override
							public void run() {
								if (activity_final.m_lstChat.getRefreshableView() != null) {
									ListViewUtils.smoothScrollToBottom(activity_final.m_lstChat.getRefreshableView());
								}
							}
						});
					}
					activity.new SendMessageAsync(m_chatSBCode, m_text, attachments, metadata,
							msg_unique_id, m_date, false).execute((Void)null);
				}
			}

			public void cancel() {
				m_canceled = true;
			}
		}

		/**
		 * Tasks still in progress, one list per kind. Each task removes itself in the finally
		 * block of its completion callback.
		 */
		private List<PrepareAndSendFileTask> m_prepareAndSendFileTasks;
		private List<PrepareAndSendPictureTask> m_prepareAndSendPictureTasks;
		private List<PrepareAndSendAudioTask> m_prepareAndSendAudioTasks;
		public ChatAdapter m_chatAdapter;
	}

}
