package com.renlenix.spotbroslib;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageObjectSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.sbmailviewer.SBMailViewerCellLink;
import com.renlenix.views.sbmailviewer.SBMailViewerCellParagraph;
import com.renlenix.views.sbmailviewer.SBMailViewerCellQuote;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import com.renlenix.views.sbmailviewer.SBMailViewerCellTitle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
		SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		FileTooHeavyDialogFragment.HeavyAttachmentDialogListener,
		PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener {

	private AsyncTasksFragment					m_asyncTaskFragment;
	private SBMailAdapter						m_adapter;

	private static class VideoMetadata extends AttachmentMetadata {
		public static final String KEY_DOWNLOADING_VIDEO = "downloadingVideo";
		public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";
		public static final String KEY_RELOADING_THUMBNAIL = "reloadingThumbnail";
		public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";
		public static final String KEY_VIDEO_DESCRIPTION = "videoDescription";
		public static final String KEY_VIDEO_SIZE = "videoSize";
	}
	
	private static class AudioMetadata extends AttachmentMetadata {
		public static final String KEY_AUDIO_SIZE = "videoSize";
		public static final String KEY_DOWNLOADING_AUDIO = "downloadingAudio";
		public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";
		public static final String KEY_RELOADING_THUMBNAIL = "reloadingThumbnail";
		public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";
	}
	
	
	public static class AsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver,
			SMNotificationsObserver, ImagesManager.IImagesCacheListener {
		
		volatile boolean m_bSBMailLoadFailed = false;
		boolean m_bLoadingSBMail;
		private int m_imagesDimensionLimit;
		public SBMessageObjectSt sbmail;

		public Map<Integer, CharSequence> messagesCache;
		
		// Map that provides additional metadata for each video/audio in the SBMail.
		public Map<String, VideoMetadata> videoMetadata = new Hashtable<String, VideoMetadata>();
		public Map<String, AudioMetadata> audioMetadata = new Hashtable<String, AudioMetadata>();
		
		public Set<String> userSBCodes = new HashSet<String>();
		
		// Image fetcher borrowed from the activity while adding thumbnails to its cache.
		public ImageFetcher m_imgFetcher; 
		
		private PrepareSBMailTask m_prepareSBMailTask;
		private List<PrepareVideoTask> m_prepareVideoTasks = new ArrayList<PrepareVideoTask>();
		private List<ReloadVideoThumbnailTask> m_reloadVideoThumbnailTasks = new ArrayList<ReloadVideoThumbnailTask>();
		private List<ReloadAudioThumbnailTask> m_reloadAudioThumbnailTasks = new ArrayList<ReloadAudioThumbnailTask>();
		private ICache<String, Bitmap> imagesCache;

		private class PrepareSBMailTask extends AsyncTask<Void, Void, Void> {
			
			private SBMessageObjectSt 				m_sbmail;
			private Map<Integer, CharSequence> 		m_messagesCache;
			private HashSet<String> 				m_userSBCodes;
			private Context							m_context;
			private float							m_subjectTextSize, m_titleTextSize, m_paragraphTextSize, 
													m_linkTextSize, m_quoteTextSize;
			
			
			public PrepareSBMailTask(SBMessageObjectSt sbmail, Context activityContext) {
				m_sbmail = sbmail;
				m_context = activityContext;
				SBMailViewerCellSubject subjectCell = new SBMailViewerCellSubject(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(subjectCell);
				m_subjectTextSize = subjectCell.getSubjectTextSize();
				
				SBMailViewerCellTitle titleCell = new SBMailViewerCellTitle(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(titleCell);
				m_titleTextSize = titleCell.getTitleTextSize();
				
				SBMailViewerCellParagraph paragraphCell = new SBMailViewerCellParagraph(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(paragraphCell);
				m_paragraphTextSize = paragraphCell.getParagraphTextSize();
				
				SBMailViewerCellLink linkCell = new SBMailViewerCellLink(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(linkCell);
				m_linkTextSize = linkCell.getLinkTextSize();
				
				SBMailViewerCellQuote quoteCell = new SBMailViewerCellQuote(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(quoteCell);	
				m_quoteTextSize = quoteCell.getQuoteTextSize();			

			}

			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					// Type 9 is the subject attachment.
					SBMessageAttachmentObjectSt subjectAttachment = 
							new SBMessageAttachmentObjectSt(String.valueOf(9), "", "");
					subjectAttachment.SetData(m_sbmail.GetMessageText());
					int numAttachments = m_sbmail.GetAttachments().size();
					int posSubject = -1;
					if(numAttachments > 0) {
						for(int i = 0; i < numAttachments; ++i) {
							SBMessageAttachmentObjectSt attachment = m_sbmail.GetAttachments().get(i);
							if(Integer.parseInt(attachment.GetType()) == 9) {
								subjectAttachment.SetData(subjectAttachment.GetData() + attachment.GetData());
								posSubject = i;
								break;
							}
						}
					}
					
					if(isCancelled())
						return null;
					
					if(posSubject != -1)
						m_sbmail.GetAttachments().remove(posSubject);
			
					m_sbmail.GetAttachments().add(0, subjectAttachment);
		
					m_userSBCodes = new HashSet<String>();
					m_userSBCodes.add(m_sbmail.GetFromUserData() != null 
							? m_sbmail.GetFromUserData().GetUserSBCode() : m_sbmail.GetFromAppData().GetAppSBCode());
					for (SBMessageCommentObjectSt comment : m_sbmail.GetComments())
						m_userSBCodes.add(comment.GetFromUserData().GetUserSBCode());

					m_messagesCache = new HashMap<Integer, CharSequence>();
					for(int i = 0; i < m_sbmail.GetAttachments().size() && !isCancelled(); ++i) {
						SBMessageAttachmentObjectSt attachment = m_sbmail.GetAttachments().get(i);
						switch (Integer.parseInt(attachment.GetType())) {
						case 5:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_paragraphTextSize));
							break;
						case 6:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_quoteTextSize));
							break;
						case 7:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_titleTextSize));
							break;
						case 8:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_linkTextSize));
							break;
						case 9:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_subjectTextSize));
							break;
						case 200:
						case 201:
						case 202:
						case 203:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_linkTextSize));
							break;
						}
					}
						
				} catch (RenleNixException ex) {
					throw new RuntimeException("Could not create the subject attachment. This error should not happen");		
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				AsyncTasksFragment.this.userSBCodes.addAll(m_userSBCodes);
				AsyncTasksFragment.this.userSBCodes.add(RenleNixDataBaseApi.OwnSBCode);
				
				if (getActivity() != null) {
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_asyncTaskFragment.sbmail = m_sbmail;
					activity.m_asyncTaskFragment.messagesCache = m_messagesCache;
					
					activity.showSBMail(true);
					activity.m_adapter.notifyDataSetChanged();
					AsyncTasksFragment.this.getLoaderManager().initLoader(100, null, activity);
				}
				
				m_bLoadingSBMail = false;
				m_bSBMailLoadFailed = false;
				m_prepareSBMailTask = null;			
			}		
		}
		
		private class PrepareVideoTask extends AsyncTask<Void, Void, Void> {
			
			private boolean m_bInFileSystem;
			private boolean m_bThumbnailInFileSystem;
			private String m_fileSystemLocation;
			private String m_thumbnailFileSystemLocation;
			private String m_videoId;
			private String m_thumbnailId;
			private Bitmap m_thumbnail;
			
			public PrepareVideoTask(String videoId, String thumbnailId) {
				m_videoId = videoId;
				m_fileSystemLocation = FileSystemManager.getFileSystemFileName(videoId);
				m_thumbnailId = thumbnailId;
				m_thumbnailFileSystemLocation = FileSystemManager.getFileSystemFileName(thumbnailId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				String dir = FileSystemManager.getVideoDirectory();
				if (dir != null && FileUtils.existsFile(dir, m_fileSystemLocation, true)) {
					m_bInFileSystem = true;
				}
				String tmpDir = FileSystemManager.getTmpDirectory();
				if (tmpDir != null && FileUtils.existsFile(tmpDir, m_thumbnailFileSystemLocation, true)) {
					String thumbnailFile = FileUtils.getFullFileName(tmpDir, m_thumbnailFileSystemLocation);
					if (thumbnailFile != null) {
						m_thumbnail = ImagesManager.getInstance().
								decodeToSizeInRangeAndDimensions(tmpDir + File.separator + thumbnailFile, 
												307200L, 
												2097152L, 
												m_imagesDimensionLimit, m_imagesDimensionLimit);
						if (m_thumbnail != null) {
							m_bThumbnailInFileSystem = true;
						}
					}
				}
				if (m_thumbnail == null && m_bInFileSystem) {
					String videoFile = FileUtils.getFullFileName(dir, m_fileSystemLocation);
					if (videoFile != null) {
						m_thumbnail = ThumbnailUtils.createVideoThumbnail(dir + File.separator + videoFile, 
								MediaStore.Video.Thumbnails.MINI_KIND);
						if (m_thumbnail != null) {
							m_bThumbnailInFileSystem = true;
							tmpDir = FileSystemManager.getTmpDirectory();
							if (tmpDir != null) {
								try {
									FileOutputStream os =
										new FileOutputStream(tmpDir + File.separator + m_thumbnailFileSystemLocation + ".jpg");
									try {
										m_thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, os);
									} finally {
										os.close();
									}
								} catch (Exception e) {								
								}
							}
						}
					}
				}
				if (m_thumbnail == null) {
					String tmpFile = FileSystemManager.getTmpDirectory();
					if (tmpFile != null) {
						tmpFile += File.separator + m_thumbnailFileSystemLocation;
						String thumbnailUrl;
						if (Properties.isEnterpriseBehaviour() && m_activityBase.getApi().getStorageAccessData() != null) {
							thumbnailUrl = RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), m_thumbnailId);
						} else {
							thumbnailUrl = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(m_thumbnailId);
						}
						if (FileUtils.downloadFile(thumbnailUrl, tmpFile)) {
							String extension = MimeTypeManager.getMimeTypeExtension(tmpFile);
							String finalFile = FileUtils.addExtension(tmpFile, extension);
							if (FileUtils.renameFileAbsolute(tmpFile, finalFile)) {
								m_thumbnail = ImagesManager.getInstance().
										decodeToSizeInRangeAndDimensions(finalFile, 
														307200L, 
														2097152L, 
														m_imagesDimensionLimit, m_imagesDimensionLimit);
								
								if (m_thumbnail != null) {
									m_bThumbnailInFileSystem = true;
								}
							}
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Update the metadata
				VideoMetadata metadata = AsyncTasksFragment.this.videoMetadata.get(m_videoId);
				metadata.put("State", 1);
				metadata.put(VideoMetadata.KEY_IN_FILE_SYSTEM, m_bInFileSystem);
				metadata.put(VideoMetadata.KEY_THUMBNAIL_IN_FILE_SYSTEM, m_bThumbnailInFileSystem);
				if (m_thumbnail != null) {
					AsyncTasksFragment.this.getImageCacheEntryKey(m_thumbnailId);
					if (getActivity() != null && SBMailViewerActivity.class.isInstance(getActivity())) {
						AsyncTasksFragment.this.m_imgFetcher = ((SBMailViewerActivity) getActivity()).getImageFetcher();
						AsyncTasksFragment.this.m_imgFetcher.mImageCache.addBitmapToCache(
								RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(m_thumbnailId), 
								new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), m_thumbnail), 0);
						AsyncTasksFragment.this.m_imgFetcher = null;
					}
				}
				if(getActivity() != null) {
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				AsyncTasksFragment.this.m_prepareVideoTasks.remove(this);
			}
		}
		
		private class ReloadVideoThumbnailTask extends AsyncTask<Void, Void, Void> {
			
			private String m_fileSystemLocation;
			private String m_thumbnailFileSystemLocation;
			private String m_videoId;
			private String m_thumbnailId;
			private Bitmap m_thumbnail;
			
			public ReloadVideoThumbnailTask(String videoId, String thumbnailId) {
				m_videoId = videoId;
				m_fileSystemLocation = FileSystemManager.getFileSystemFileName(videoId);
				m_thumbnailFileSystemLocation = FileSystemManager.getFileSystemFileName(thumbnailId);
				m_thumbnailId = thumbnailId;
			}

			@Override
			protected Void doInBackground(Void... params) {
				String tmpDir = FileSystemManager.getTmpDirectory();
				if (tmpDir != null && FileUtils.existsFile(tmpDir, m_thumbnailFileSystemLocation, true)) {
					String thumbnailFile = FileUtils.getFullFileName(tmpDir, m_thumbnailFileSystemLocation);
					if (thumbnailFile != null) {
						m_thumbnail = ImagesManager.getInstance().
								decodeToSizeInRangeAndDimensions(tmpDir + File.separator + thumbnailFile, 
												307200L, 
												2097152L, 
												m_imagesDimensionLimit, m_imagesDimensionLimit);
					}
				}
				if (m_thumbnail == null) {
					String dir = FileSystemManager.getVideoDirectory();
					if (dir != null) {
						String videoFile = FileUtils.getFullFileName(dir, m_fileSystemLocation);
						if (videoFile != null) {
							m_thumbnail = ThumbnailUtils.createVideoThumbnail(dir + File.separator + videoFile, 
									MediaStore.Video.Thumbnails.MINI_KIND);
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Update the metadata
				VideoMetadata metadata = AsyncTasksFragment.this.videoMetadata.get(m_videoId);
				metadata.put(VideoMetadata.KEY_RELOADING_THUMBNAIL, false);
				if (m_thumbnail != null) {
					if (getActivity() != null && SBMailViewerActivity.class.isInstance(getActivity())) {
						AsyncTasksFragment.this.m_imgFetcher = ((SBMailViewerActivity) getActivity()).getImageFetcher();
						AsyncTasksFragment.this.m_imgFetcher.mImageCache.addBitmapToCache(
								RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(m_thumbnailId), 
								new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), m_thumbnail), 0);
						AsyncTasksFragment.this.m_imgFetcher = null;
					}
				}
				if(getActivity() != null) {
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				AsyncTasksFragment.this.m_reloadVideoThumbnailTasks.remove(this);
			}
		}
		
		private class ReloadAudioThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
			
			private String m_strAudioId;
			private String m_strAlbumArtUrl;
			private AudioMetadata m_metadata;
			
			public ReloadAudioThumbnailTask(String audioId, String albumArtUrl) {
				m_strAudioId = audioId;
				m_strAlbumArtUrl = albumArtUrl;
				m_metadata = AsyncTasksFragment.this.audioMetadata.get(m_strAudioId);
			}
			
			@Override
	        protected void onPreExecute() {
				m_metadata.put(AudioMetadata.KEY_RELOADING_THUMBNAIL, true);
	        }
			

			@Override
			protected Bitmap doInBackground(Void... params) {
				String filenameNoExt = FileSystemManager.getFileSystemFileName(m_strAlbumArtUrl);
				String [] directories = { FileSystemManager.getTmpDirectory(), FileSystemManager.getAudioDirectory() };
				return ImageHelper.findBitmapInInternalDirectories(directories, filenameNoExt);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// Update the metadata
				m_metadata.put(AudioMetadata.KEY_RELOADING_THUMBNAIL, false);
				if (result != null) {
					String thumbnailUrl = AsyncTasksFragment.this.getImageCacheEntryKey(m_strAlbumArtUrl);
					AsyncTasksFragment.this.imagesCache.put(thumbnailUrl, result);
					if(getActivity() != null) {
						SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						activity.m_adapter.notifyDataSetChanged();
					}
				}
				AsyncTasksFragment.this.m_reloadAudioThumbnailTasks.remove(this);
			}
		}

		private class UpdateMessageCommentInfoTask extends AsyncTask<Void, Void, Void> {
			
			private String m_sbmailMessageID;
			
			public UpdateMessageCommentInfoTask(String sbmailMessageID) {
				m_sbmailMessageID = sbmailMessageID;
			}

			@Override
			protected Void doInBackground(Void... params) {
				int updated = m_activityBase.getDataBase().setConversationMsgHasUnreadComments(m_sbmailMessageID, 0);
				Log.d("UpdateMessageCommentInfoTask", "Comments updated in " + updated + " messages");
				return null;
			}
		}
	}
	
}
