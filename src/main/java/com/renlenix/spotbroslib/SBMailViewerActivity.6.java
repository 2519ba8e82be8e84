package com.renlenix.spotbroslib;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.LoaderManager;
import android.webkit.MimeTypeMap;
import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.CopyFileAsyncTask;
import com.renlenix.asynctasks.DownloadFileTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver, SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>, FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener {

	private SBMailAdapter m_adapter;
	/**
	 * A single slot shared by every share download, so a newer share task replaces the dialog
	 * reference of an earlier one.
	 */
	PrepareFileForSharingDialogFragment prepareFileForSharingDlgFrag;
	
	private static class AudioMetadata extends AttachmentMetadata{
		public static final String KEY_DOWNLOADING_AUDIO = "downloadingAudio";
		public static final String KEY_RELOADING_THUMBNAIL = "reloadingThumbnail";
		public static final String KEY_AUDIO_SIZE = "videoSize";
		public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";
		public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";
	}
	
	private static class FileMetadata extends AttachmentMetadata{
		public static final String KEY_DOWNLOADING_FILE = "downloadingFile";
		public static final String KEY_FILE_SIZE = "fileSize";
		public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";
	}
	
	
	/**
	 * Keeps download state in Hashtables keyed by attachment id: md5 for generic files, GetData()
	 * for audio. The download callbacks read entries without a null check, so an entry must exist
	 * before a task starts.
	 */
	public static class AsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, SMNotificationsObserver, ImagesManager.IImagesCacheListener{
	
		// the MM files we are currently downloading
		public Map<String, AudioMetadata> audioMetadata = new Hashtable<String, AudioMetadata>();
		public Map<String, FileMetadata> fileMetadata = new Hashtable<String, FileMetadata>();
		private List<DownloadAudioTask> m_downloadAudioTasks = new ArrayList<DownloadAudioTask>();
		private List<DownloadGenericFileTask> m_downloadFileTasks = new ArrayList<DownloadGenericFileTask>();
		/**
		 * Callbacks that touch the dialog or toasts through this field skip that work while it is
		 * null.
		 */
		private SBMailViewerActivity m_activity;
		
		/**
		 * Reduces an attachment-supplied name to its last path segment, so "../../a.mp3" becomes
		 * "a.mp3" and the file stays in the directory it is joined to. Null, empty, "." or ".."
		 * yield the fallback.
		 */
		private static String localFileName(String name, String fallback){
			String base = name == null ? "" : new File(name).getName();
			if(base.length() == 0 || base.equals(".") || base.equals(".."))
				return fallback;
			return base;
		}
		
		private class DownloadGenericFileTask extends DownloadFileTask{
			protected String m_fileId;
			protected String m_extension;
			protected int m_actionAfterDownload;
			private String m_strFilename;
			private long m_fileSize;
			
			public static final int ACTION_SHARE = 1;
			
			public DownloadGenericFileTask(SBMessageAttachmentObjectSt fileAttachment, long maxSizeWithoutAlert){
				setFileSize(Long.parseLong(fileAttachment.GetSize()));
				setDownloadUri(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), fileAttachment.getMd5()));
				m_extension = fileAttachment.getFileMetadata().getFormat();
				m_fileId = fileAttachment.getMd5();
				
				// needed for the progress dialog only
				FileCloudItemMetadataSt metadata = fileAttachment.getFileMetadata();
				m_strFilename = metadata != null ? metadata.getOrigName() : getString(R.string.file);
				// m_fileSize is only passed to the sharing dialog; an unparseable size leaves it
				// at 0.
				try
				{
					String strSize = fileAttachment.GetSize();
					m_fileSize = Long.parseLong(strSize);
				}
				catch(NumberFormatException e)
				{
					m_fileSize = 0;
				}
			}
	
			/**
			 * Call this before executing the task: for ACTION_SHARE it creates the dialog that
			 * preExecuteCallback shows and postExecuteCallback dismisses.
			 */
			public void setActionAfterDownload(int actionAfterDownload){
				m_actionAfterDownload = actionAfterDownload;
				
				switch(m_actionAfterDownload){
				case ACTION_SHARE:
					if (m_activity != null)
					  m_activity.prepareFileForSharingDlgFrag = PrepareFileForSharingDialogFragment.newInstance(m_fileId, m_strFilename, m_fileSize);
					break;
				}
			}
			
			@Override
			protected void preExecuteCallback() {
				// show a progress dialog when preparing the file
				if(m_actionAfterDownload == ACTION_SHARE){
				   if (m_activity != null)
					 m_activity.prepareFileForSharingDlgFrag.show(getFragmentManager(), "PrepareFileForSharingDialog");
				}
				
				((SBMailViewerActivity)getActivity()).m_adapter.notifyDataSetChanged();
			}
			
			@Override
			protected void postExecuteCallback() {
				if (getSuccess() && !getCanceled()){
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, true);
					if(getActivity() != null && !getCanceled()){
						 SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						 // The greedy group cuts everything up to the last "/Renlenix", e.g.
						 // "/storage/emulated/0/Renlenix/Files/a.pdf" shows as
						 // "Renlenix/Files/a.pdf".
						 String toastPath = getDestinationFile().replaceFirst("(.*)/Spotbros", "Renlenix");
						 activity.showToast(activity.getString(R.string.file_downloaded ,toastPath));
					}
					switch(m_actionAfterDownload){
							
						case ACTION_SHARE:
							String destFile = getDestinationFile();
							String ext = FileUtils.getExtension(destFile);
							String destFileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
							// An unknown extension still gets a wildcard type, so the share
							// chooser can list any app.
							if(destFileMimeType == null){
								destFileMimeType = "*/*";
							}
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType(destFileMimeType);
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destFile)));
							// startActivity throws when no activity handles the intent, so the
							// share is skipped instead.
							if (!getActivity().getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty()) {
								startActivity(shareIntent);
							}									
							break;
					}					
				} else {
					if(getActivity() != null && !getCanceled()){
						SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						activity.showToast(activity.getString(R.string.error_downloading_file));
					}
					// On failure the stored progress becomes -1 and the file is marked as not on
					// disk.
					updateProgressCallback(-1);
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, false);
				}
				if(getActivity() != null){
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				// Finished tasks leave the list whether they succeeded or not.
				m_downloadFileTasks.remove(this);
				
				// dismiss progress dialog
				if(m_actionAfterDownload == ACTION_SHARE){
					if (m_activity != null)
						m_activity.prepareFileForSharingDlgFrag.dismiss();
				}
			}
			
			@Override
			protected void updateProgressCallback(int progress) {			
				FileMetadata metadata = fileMetadata.get(m_fileId);
				metadata.put(FileMetadata.KEY_DOWNLOADING_FILE, progress);
				
				if (m_activity != null)
				{
					SBMailViewerActivity activity = ((SBMailViewerActivity)getActivity());
					activity.m_adapter.notifyDataSetChanged();
					 
					// update progress of the dialog if needed
					if(m_actionAfterDownload == ACTION_SHARE){
						if (m_activity != null)
						if(m_activity.prepareFileForSharingDlgFrag != null){
							ProgressDialog dlg = (ProgressDialog)m_activity.prepareFileForSharingDlgFrag.getDialog();
							if(dlg != null){
								dlg.setProgress(progress);
								dlg.setIndeterminate(false);
							}
						}
					}					
				}
			}
		}

		private class DownloadGenericFileForPreviewTask extends DownloadGenericFileTask{
			
			public DownloadGenericFileForPreviewTask(SBMessageAttachmentObjectSt fileAttachment, long maxSizeWithoutAlert) {
				super(fileAttachment, maxSizeWithoutAlert);
			}

			/**
			 * Runs off the UI thread. It appends the attachment's extension in lower case; if the
			 * rename fails, the destination keeps its old path.
			 */
			@Override
			protected void doInBackgroundCallback() {
				// append the attachment's extension to the downloaded file
				if (getSuccess() && !getCanceled()){
					String finalDestinationFile = FileUtils.addExtension(getDestinationFile(), m_extension.toLowerCase());
					if(FileUtils.renameFileAbsolute(getDestinationFile(), finalDestinationFile))
						setDestinationFile(finalDestinationFile);
				}
			}

			/**
			 * Opens the file in a viewer instead of sharing it, so no toast with the saved path
			 * and no sharing dialog to dismiss.
			 */
			@Override
			protected void postExecuteCallback() {
				if (getSuccess() && !getCanceled()){
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, true);
					if(!getCanceled()){
						File file = new File(getDestinationFile());
						Uri uri = Uri.fromFile(file);

						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String fileMimeType = mime.getMimeTypeFromExtension(m_extension);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Without a known MIME type only the URI is set, leaving resolution to the
						// file path.
						if(fileMimeType != null)
							intent.setDataAndType(uri, fileMimeType);
						else
							intent.setData(uri);
						// resolveActivity returns null when nothing can open the file; the user
						// gets a toast instead of a crash.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null){
							startActivity(intent);
						} else {
							RenlenixToast.makeAndShowToast(RenlenixApplication.getAppContext(), R.string.could_not_find_application, false);
						}
					}
				} else {
					if(getActivity() != null && !getCanceled()){
						SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						activity.showToast(activity.getString(R.string.error_downloading_file));
					}
					updateProgressCallback(-1);
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, false);
				}
				if(getActivity() != null){
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				m_downloadFileTasks.remove(this);
			}
		}
		
		private class DownloadAudioTask extends DownloadFileTask{
			private String m_audioId;
			private SBMessageAttachmentObjectSt m_attachment;
			private int m_actionAfterDownload;
	
			
			/**
			 * actionAfterDownload is 0 to save, 1 to play, 2 to share; any other value throws. The
			 * file size is set to maxSizeWithoutAlert, not to the attachment's size.
			 */
			public DownloadAudioTask(SBMessageAttachmentObjectSt audioAttachment, long maxSizeWithoutAlert, int actionAfterDownload){
				m_attachment = audioAttachment;
				m_audioId = audioAttachment.GetData();
				m_actionAfterDownload = actionAfterDownload;
				setFileSize(maxSizeWithoutAlert);
				
				File destinationFile;
				switch (m_actionAfterDownload) {
				// Saved audio goes to the audio directory under the attachment's own name; the
				// copy path is the id-derived name in the temporary directory.
				case 0:
					// save
					destinationFile = new File(FileSystemManager.getAudioDirectory(), localFileName(audioAttachment.getFilename(), FileSystemManager.getFileSystemFileName(m_audioId)));
					File fileCopy = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(m_audioId));
					setCopyPath(fileCopy.getAbsolutePath());
					break;
				case 1:
					// play
					destinationFile = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(m_audioId));
					break;
				// The sharing dialog is created here and shown in preExecuteCallback, so this must
				// run before the task executes.
				case 2:
					// share
					if (m_activity != null)
					  m_activity.prepareFileForSharingDlgFrag = PrepareFileForSharingDialogFragment.newInstance(m_audioId, audioAttachment.getFilename(), getFileSize());
					destinationFile = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(m_audioId));
					break;
				default:
					throw new IllegalStateException("Invalid action: " + m_actionAfterDownload);
				}
				setDestinationFile(destinationFile.getAbsolutePath());
				setDownloadUri(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), audioAttachment.getMd5()));
			}
			
			@Override
			protected void preExecuteCallback() {
				// Stores progress 0 for this id before the list is refreshed; audioMetadata must
				// already hold an entry for m_audioId.
				updateProgressCallback(0);
				if(m_activity != null) {
					if(m_actionAfterDownload == 2){
						 m_activity.prepareFileForSharingDlgFrag.show(getFragmentManager(), "PrepareFileForSharingDialog");
					}
					m_activity.m_adapter.notifyDataSetChanged();
				}
			}
	
			@Override
			protected void doInBackgroundCallback() {
				// try to reconstruct full file path if needed
				if (getSuccess() && !getCanceled()){
					// if file has no extension
					String currentFileExtension = FileUtils.getExtension(getDestinationFile());
					// Only files without an extension are renamed, using an audio extension chosen
					// by MimeTypeManager for the file. A failed rename keeps the old path.
					if(currentFileExtension == null){
						String newFileExtension = MimeTypeManager.getMimeTypeExtension(getDestinationFile(), MimeTypeManager.MimeTypeCategory.AUDIO);
						String finalDestinationFile = FileUtils.addExtension(getDestinationFile(), newFileExtension);
						if(FileUtils.renameFileAbsolute(getDestinationFile(), finalDestinationFile))
							setDestinationFile(finalDestinationFile);
					}
				}
			}
			
			@Override
			protected void postExecuteCallback() {
				if (getSuccess() && !getCanceled()){
					if(m_activity != null) {
						if (!getCanceled()){
							switch (m_actionAfterDownload) {
							case 0:
								m_activity.showToast(m_activity.getString(R.string.audio_downloaded));
								// Registers the saved file with the media content provider so
								// media apps can list it.
								FileSystemManager.addFileToMediaContentProvider(getDestinationFile(), "audio/*");
								break;
							
							case 1:
								// play the audio file
								playAudio(m_attachment, m_activity, getDestinationFile(), true, getFileSize(), RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, getFragmentManager());
								break;
							case 2:
								File localFile = new File(getDestinationFile());
								Uri uri;
								// The shared file is renamed to the attachment's name in the
								// temporary directory, so the receiving app gets that name. A copy
								// is then written back to the id-derived path. If the rename
								// fails, the unrenamed file is shared.
								File renamedFile = new File(FileSystemManager.getTmpDirectory(), localFileName(m_attachment.getFilename(), localFile.getName()));
								if(localFile.renameTo(renamedFile)){
									uri = Uri.fromFile(renamedFile);
									
									// the temp file will be the file with proper name
									// we need to copy it to the other location
									new CopyFileAsyncTask(renamedFile.getAbsolutePath(), localFile.getAbsolutePath()).execute();
								} else {
									uri = Uri.fromFile(localFile);
								}

								// start the send intent
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("audio/*");
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								if (!m_activity.getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty()) {
									startActivity(shareIntent);
								}
								
								m_activity.prepareFileForSharingDlgFrag.dismiss();
								break;
							}
						}
						m_activity.m_adapter.notifyDataSetChanged();
					}
				} else {
					if(!this.getCanceled()){
						if(m_activity != null)
							m_activity.showToast(m_activity.getString(R.string.error_downloading_audio));
					}
					// As with generic files, a failed download leaves -1 as the stored progress.
					updateProgressCallback(-1);
				}
				m_downloadAudioTasks.remove(this);
			}
	
			@Override
			protected void updateProgressCallback(int progress) {
				AudioMetadata metadata = audioMetadata.get(m_audioId);
				metadata.put(AudioMetadata.KEY_DOWNLOADING_AUDIO, progress);
				if(m_activity != null) {
					SBMailViewerActivity activity = ((SBMailViewerActivity)getActivity());
					activity.m_adapter.notifyDataSetChanged();
					 
					// update progress of the dialog if needed
					if(m_actionAfterDownload == 2){
					if (m_activity != null)
						if(m_activity.prepareFileForSharingDlgFrag != null){
							ProgressDialog dlg = (ProgressDialog)m_activity.prepareFileForSharingDlgFrag.getDialog();
							if(dlg != null){
								dlg.setProgress(progress);
								dlg.setIndeterminate(false);
							}
						}
					}
				}
				
			}
		}
	}
}
