package com.renlenix.spotbroslib;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.DownloadFileTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Metadata;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
		SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener {

    private SBMailAdapter m_adapter;

    private static class AudioMetadata extends AttachmentMetadata {

	/**
	 * Uses the same key string as VideoMetadata.KEY_VIDEO_SIZE.
	 */
	public static final String KEY_AUDIO_SIZE = "videoSize";

	public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";

	public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";

	public static final String KEY_DOWNLOADING_AUDIO = "downloadingAudio";

	public static final String KEY_RELOADING_THUMBNAIL = "reloadingThumbnail";

	private AudioMetadata() {
	    super();
	}
    }

    private static class FileMetadata extends AttachmentMetadata {
	public static final String KEY_FILE_SIZE = "fileSize";

	public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";

	public static final String KEY_DOWNLOADING_FILE = "downloadingFile";

	private FileMetadata() {
	    super();
	}
    }

    private static class ImageMetadata extends Metadata {

	public static final String KEY_STATE = "State";

	/**
	 * A new entry starts as not loading (1). The other tasks write the literal "State" with 1,
	 * which is this same key and value.
	 */
	public static final int STATE_NOT_LOADING = 1;
	public static final int STATE_LOADING = 0;

	ImageMetadata() {
	    super();
	    put(KEY_STATE, STATE_NOT_LOADING);
	}
    }

    private static class VideoMetadata extends AttachmentMetadata {

	public static final String KEY_VIDEO_SIZE = "videoSize";

	public static final String KEY_IN_FILE_SYSTEM = "inFileSystem";

	public static final String KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";

	public static final String KEY_VIDEO_DESCRIPTION = "videoDescription";

	public static final String KEY_DOWNLOADING_VIDEO = "downloadingVideo";

	public static final String KEY_RELOADING_THUMBNAIL = "reloadingThumbnail";

	private VideoMetadata() {
	    super();
	}
    }

	/**
	 * This Fragment runs the background tasks that load the data of the
	 * attachments (maps, images, videos, audios and files).
	 */
	public static class AsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, SMNotificationsObserver, ImagesManager.IImagesCacheListener {

		public Map<String, LocationMetadata> locationMetadata;

		public Map<String, VideoMetadata> videoMetadata;

		public Map<String, AudioMetadata> audioMetadata;

		public Map<String, ImageMetadata> imageMetadata;

		public Map<String, FileMetadata> fileMetadata;

		private int m_imagesDimensionLimit;

		public ImageFetcher m_imgFetcher;

		private List<PrepareLocationTask> m_prepareLocationTasks;
		private List<LoadImageTask> m_loadImageTasks;
		private List<DownloadVideoTask> m_downloadVideoTasks;
		private List<PrepareAudioTask> m_prepareAudioTasks;
		private List<PrepareFileTask> m_prepareFileTasks;

		private ICache<String, Bitmap> imagesCache;

		/**
		 * Hashtable rejects null keys and values, so every id used as a key in these maps must be
		 * non-null.
		 */
		public AsyncTasksFragment() {
			locationMetadata = new Hashtable<String, LocationMetadata>();
			videoMetadata = new Hashtable<String, VideoMetadata>();
			audioMetadata = new Hashtable<String, AudioMetadata>();
			imageMetadata = new Hashtable<String, ImageMetadata>();
			fileMetadata = new Hashtable<String, FileMetadata>();
			m_prepareLocationTasks = new ArrayList<PrepareLocationTask>();
			m_loadImageTasks = new ArrayList<LoadImageTask>();
			m_downloadVideoTasks = new ArrayList<DownloadVideoTask>();
			m_prepareAudioTasks = new ArrayList<SBMailViewerActivity.AsyncTasksFragment.PrepareAudioTask>();
			m_prepareFileTasks = new ArrayList<SBMailViewerActivity.AsyncTasksFragment.PrepareFileTask>();
		}
        
		class PrepareLocationTask extends AsyncTask<Void, Void, Void> {

			private static final String MAPS_API_BASE_URI = "https://maps.googleapis.com/maps/api/staticmap?";

			private static final String MAP_SIZE = "400x300";

			private static final int NUM_TRIES = 3;

			Bitmap m_mapImage;

			private String m_location;

			private String m_address;

			private Geocoder m_geocoder;

			public PrepareLocationTask(String location) {
				super();
				this.m_location = location;
				this.m_geocoder = new Geocoder(getActivity());
			}

			@Override
			protected Void doInBackground(Void... p) {
				// first try to get the map
				int tries = 0;
				// Loop runs at most NUM_TRIES times: tries is 0, 1, 2, and the third ++tries makes
				// 3, which ends it. Only a decoded bitmap leaves early through the break. A
				// non-200 status, a body that won't decode, or an I/O error all fall through to
				// the next attempt with a fresh client.
				do {
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						// The same location string is used as both the map center and the single
						// marker, so the pin always sits in the middle of a 400x300 map at zoom
						// 16.
						HttpGet hm = new HttpGet(MAPS_API_BASE_URI + "center=" + URLEncoder.encode(m_location) + "&" + "size=" + URLEncoder.encode(MAP_SIZE)
								+ "&" + "sensor=false&zoom=16&markers=" + URLEncoder.encode(m_location));
						client.execute(hm, new ResponseHandler<Void>() {

							@Override
							public Void handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
								int statusCode = response.getStatusLine().getStatusCode();
								// Only a 200 body is decoded. Any other status leaves m_mapImage
								// null, which counts as a failed attempt.
								if (statusCode == HttpStatus.SC_OK) {
									HttpEntity entity = response.getEntity();
									InputStream is = null;
									try {
										is = entity.getContent();
										m_mapImage = BitmapFactory.decodeStream(is);
									}
									finally {
										// Closed in finally so the stream is released even when
										// decoding throws.
										if (is != null) {
											is.close();
										}
									}
								}
								return null;
							}
						});
						if (m_mapImage != null) {
							break;
						}
					}
					catch (ClientProtocolException exc) {
						// try again
					}
					catch (IOException exc) {
						// try again
					}
				}
				while (++tries < NUM_TRIES);
				// and now, if we have the map, try to read the address
				if (m_mapImage != null) {
					try {
						// Only IOException is caught here, so m_location must hold two parseable
						// numbers separated by a comma, latitude first, e.g. "40.41,-3.70".
						String[] fields = m_location.split(",");
						// Asks for a single result, so only the best match can supply the address.
						List<Address> addresses = m_geocoder.getFromLocation(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), 1);
						if (addresses != null && addresses.size() > 0) {
							android.location.Address address = addresses.get(0);
							// use the first address line only if the address
							// has more than one line, otherwise, fallback to null
							String street = null;
							if (address.getMaxAddressLineIndex() > 0) {
								street = address.getAddressLine(0);
							}
							String city = address.getLocality();
							String country = address.getCountryName();
							m_address = StringUtils.concatenate(", ", street, city, country);
						}
					}
					catch (IOException exc) {
						// the address stays unknown
					}
				}
				// and exit
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// An entry for m_location must already be in locationMetadata before this task
				// starts. State is set to 1 whatever happened, so image and address may be null
				// here when the lookups failed.
				Metadata metadata = locationMetadata.get(m_location);
				metadata.put("State", 1);
				metadata.put("image", m_mapImage);
				metadata.put("address", m_address);
				SBMailViewerActivity a = (SBMailViewerActivity) getActivity();
				if (a != null) {
					a.m_adapter.notifyDataSetChanged();
				}
				// Removed last, after the metadata and views are updated.
				m_prepareLocationTasks.remove(this);
			}
		}

		private class LoadImageTask extends AsyncTask<Void, Void, Void> {

			private Bitmap m_image;

			private String m_imageId;

			private String m_url;

			private String m_fileSystemLocation;

			public LoadImageTask(String imageId, String url) {
				super();
				this.m_imageId = imageId;
				this.m_url = url;
				this.m_fileSystemLocation = FileSystemManager.getFileSystemFileName(m_imageId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				String directory = FileSystemManager.getTmpDirectory();
				// verify if the image is in the temporal directory...
				if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
					// load the image from the directory
					String fullFileName = FileUtils.getFullFileName(directory, m_fileSystemLocation);
					if (fullFileName != null) {
						// Bounds passed are 307200 bytes (300 KiB) and 2097152 bytes (2 MiB).
						// Width and height are both capped by m_imagesDimensionLimit.
						m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(directory + File.separator + fullFileName, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
					}
				}
				// ...if we haven't found the image...
				if (m_image == null) {
					// ...verify if the image is in the images' directory...
					directory = FileSystemManager.getImageDirectory();
					// Second place to look, reached only when the temporary directory gave no
					// image.
					if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
						// load the image from the directory
						String fullFileName = FileUtils.getFullFileName(directory, m_fileSystemLocation);
						if (fullFileName != null) {
							m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(directory + File.separator + fullFileName, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
						}
					}
				}
				// ...if we still haven't the image...
				if (m_image == null) {
					// ...download the image in the temporal directory...
					directory = FileSystemManager.getTmpDirectory();
					// Downloads go only to the temporary directory. If the rename fails,
					// destination keeps the name without an extension, so the decode still reads
					// the file that exists.
					if (directory != null) {
						// ...determine the destination file...
						String destination = directory + File.separator + m_fileSystemLocation;
						// ...download the file...
						if (FileUtils.downloadFile(m_url, destination)) {
							// ...determine the extension of the file...
							String extension = MimeTypeManager.getMimeTypeExtension(destination, MimeTypeManager.MimeTypeCategory.IMAGE);
							// ...try to add the extension...
							String newDestination = FileUtils.addExtension(destination, extension);
							// ...if the addition succeeded...
							if (FileUtils.renameFileAbsolute(destination, newDestination)) {
								// ...switch the destination
								destination = newDestination;
							}
							// ...decode the destination
							m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(destination, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				ImageMetadata metadata = imageMetadata.get(m_imageId);
				// Reset before the activity check, so the entry never stays in the loading state
				// when the image is null or the activity is gone.
				metadata.put(ImageMetadata.KEY_STATE, ImageMetadata.STATE_NOT_LOADING);
				if (getActivity() != null) {
					if (m_image != null && getActivity() != null && SBMailViewerActivity.class.isInstance(getActivity())) {
						// ...add the image in the cache for further use
						m_imgFetcher = ((SBMailViewerActivity) getActivity()).getImageFetcher();
						BitmapDrawable bd = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), m_image);
						// Cached under m_imageId, the same id that keys imageMetadata.
						m_imgFetcher.mImageCache.addBitmapToCache(m_imageId, bd, 0);
						// Cleared right after use so the fragment keeps no reference to the
						// activity's fetcher.
						m_imgFetcher = null;
					}
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					if (activity != null) {
						activity.m_adapter.notifyDataSetChanged();
					}
				}
				// Removed in every case, including when no activity was attached.
				m_loadImageTasks.remove(this);
			}

		}

		private class DownloadVideoTask extends DownloadFileTask {

			private String m_strMd5;

			private String m_videoId;

			private boolean m_fromPlay;

			private long m_fileSize;

			public DownloadVideoTask(SBMessageAttachmentObjectSt msgAttachment, boolean fromPlay, long fileSize, String md5) {
				// prepare the size
				setFileSize(Long.parseLong(msgAttachment.GetSize()));
				// determine the destination file
				String destination = FileSystemManager.getVideoDirectory();
				// The attachment's md5 is the video id. It keys videoMetadata and also names the
				// file on disk.
				m_videoId = msgAttachment.getMd5();
				// When there is no video directory, the destination stays null.
				if (destination != null) {
					destination += File.separator + FileSystemManager.getFileSystemFileName(m_videoId);
				}
				setDestinationFile(destination);
				// prepare the downloading
				setDownloadUri(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), msgAttachment.getMd5()));
				m_fromPlay = fromPlay;
				m_fileSize = fileSize;
			}

			@Override
			protected void preExecuteCallback() {
				// notify progress in all the views
				((SBMailViewerActivity) getActivity()).m_adapter.notifyDataSetChanged();
			}

			/**
			 * Runs before postExecuteCallback, so the file already carries its extension when it
			 * is played or registered. If the rename fails, the unextended name is kept.
			 */
			@Override
			protected void doInBackgroundCallback() {
				// if the download was successful...
				if (getSuccess() && !getCanceled()) {
					// ...get the extension for the downloaded file...
					String extension = MimeTypeManager.getMimeTypeExtension(getDestinationFile(), MimeTypeManager.MimeTypeCategory.VIDEO);
					// ...add the extension to the destination file...
					String newDestinationFile = FileUtils.addExtension(getDestinationFile(), extension);
					// ...try to rename the file...
					if (FileUtils.renameFileAbsolute(getDestinationFile(), newDestinationFile)) {
						// ...change the destination file assigned to the
						// downloaded file
						setDestinationFile(newDestinationFile);
					}
				}
			}

			/**
			 * The in-file-system flag is written on both success and failure. The toast and
			 * playback are skipped when the task was canceled or the activity is gone.
			 */
			@Override
			protected void postExecuteCallback() {
				// if the download was successful...
				if (getSuccess() && !getCanceled()) {
					// ...prepare the metadata...
					videoMetadata.get(m_videoId).put(VideoMetadata.KEY_IN_FILE_SYSTEM, true);
					// ...if the activity is still there...
					if (getActivity() != null && !getCanceled()) {
						SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
						if (m_fromPlay) {
							// ...play the video...
							playVideo(activity, getDestinationFile(), true, m_fileSize, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, m_strMd5, getFragmentManager());
						}
						else {
							// ...notify the user that the file was downloaded
							activity.showToast(activity.getString(R.string.video_downloaded));
						}
					}
					// after a download, we add the file to the MediaContentProvider
					FileSystemManager.addFileToMediaContentProvider(getDestinationFile(), "video/*");
				}
				// otherwise...
				else {
					// ...notify the user that there was an error
					if (getActivity() != null && !getCanceled()) {
						SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
						activity.showToast(activity.getString(R.string.error_downloading_video));
					}
					// ...and update the metadata
					videoMetadata.get(m_videoId).put(VideoMetadata.KEY_IN_FILE_SYSTEM, false);
				}
				// Views are refreshed on every outcome so a stale progress indicator is cleared.
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				m_downloadVideoTasks.remove(this);
			}

			/**
			 * Progress is stored under KEY_DOWNLOADING_VIDEO. The entry for m_videoId must already
			 * exist in videoMetadata.
			 */
			@Override
			protected void updateProgressCallback(int progress) {
				// update the metadata
				VideoMetadata metadata = videoMetadata.get(m_videoId);
				metadata.put(VideoMetadata.KEY_DOWNLOADING_VIDEO, progress);
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
			}
		}

		private static class ImageHelper {

			public static Bitmap getBitmapFromInternalDirectory(String directory, String filenameNoExt) {
				Bitmap res = null;
				String realFilename = FileUtils.getFullFileName(directory, filenameNoExt);
				if (realFilename != null) {
					res = decodeScaleBitmap(directory + File.separator + realFilename);
				}
				return res;
			}

			/**
			 * Directories are searched in array order and the first non-null bitmap wins, so the
			 * order of the array is the lookup priority.
			 */
			public static Bitmap findBitmapInInternalDirectories(String[] directories, String filenameNoExt) {
				Bitmap res = null;
				for (String directory : directories) {
					res = getBitmapFromInternalDirectory(directory, filenameNoExt);
					if (res != null) {
						break;
					}
				}
				return res;
			}

			/**
			 * Returns null when there is no temporary directory or the download fails. The file
			 * name is derived from the uri itself.
			 */
			public static Bitmap downloadBitmap(String uri, String tmpDirDestination) {
				Bitmap res = null;
				if (tmpDirDestination != null) {
					String destinationFileName = FileSystemManager.getFileSystemFileName(uri);
					String destinationFilePath = tmpDirDestination + File.separator + destinationFileName;
					if (FileUtils.downloadFile(uri, destinationFilePath)) {
						String extension = MimeTypeManager.getMimeTypeExtension(destinationFilePath);
						String destinationWithExtension = FileUtils.addExtension(destinationFilePath, extension);
						FileUtils.renameFileAbsolute(destinationFilePath, destinationWithExtension);
						res = decodeScaleBitmap(destinationWithExtension);
					}
				}
				return res;
			}

			private static Bitmap decodeScaleBitmap(String filePath) {
				// The smaller screen side caps both width and height, so the bitmap fits the
				// screen in either orientation.
				int limit = UIUtils.getScreenMinDimension();
				return ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(filePath, 307200L, 2097152L, limit, limit);
			}
		}

		private class PrepareAudioTask extends AsyncTask<Void, Void, Void> {

			private Bitmap m_thumbnail;

			private boolean m_bInFileSystem;

			private String m_audioId;

			private String m_fileSystemLocation;

			private String m_strAlbumArtUrl;

			public PrepareAudioTask(String audioId, String strAlbumArtUrl) {
				super();
				this.m_audioId = audioId;
				this.m_fileSystemLocation = FileSystemManager.getFileSystemFileName(audioId);
				this.m_strAlbumArtUrl = strAlbumArtUrl;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// verify if the audio is in the audio directory...
				String directory = FileSystemManager.getAudioDirectory();
				// Only the audio directory counts for the audio itself. The thumbnail is searched
				// more widely in getThumbnail.
				if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
					m_bInFileSystem = true;
				}
				// get the thumbnail
				m_thumbnail = getThumbnail(m_strAlbumArtUrl);
				// exit
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Fill the metadata
				AudioMetadata metadata = audioMetadata.get(m_audioId);
				metadata.put("State", 1);
				metadata.put(AudioMetadata.KEY_IN_FILE_SYSTEM, m_bInFileSystem);
				// The thumbnail flag only means a bitmap was obtained, whether it came from disk
				// or from a download.
				metadata.put(AudioMetadata.KEY_THUMBNAIL_IN_FILE_SYSTEM, m_thumbnail != null);
				metadata.put(AudioMetadata.KEY_RELOADING_THUMBNAIL, false);
				// if we have a thumbnail
				if (m_thumbnail != null) {
					// ...add it to the cache
					String key = getImageCacheEntryKey(m_strAlbumArtUrl);
					// Only a non-null thumbnail is cached.
					imagesCache.put(key, m_thumbnail);
				}
				// notify the views
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				// remove the current task
				m_prepareAudioTasks.remove(this);
			}

			/**
			 * Looks in the temporary directory, then the audio directory, and downloads into the
			 * temporary directory only when both miss. Returns null for an empty or null URL.
			 */
			private Bitmap getThumbnail(String strAlbumArtUrl) {
				Bitmap thumbnail = null;
				if (!TextUtils.isEmpty(strAlbumArtUrl)) {
					String albumArtFileSystemLocation = FileSystemManager.getFileSystemFileName(strAlbumArtUrl);
					// the locations where to look for
				    String[] locations = { 
				    	    FileSystemManager.getTmpDirectory(),  
				    	    FileSystemManager.getAudioDirectory(),
				    	    };
				    // try to find if the image is in the internal directories
				    thumbnail = ImageHelper.findBitmapInInternalDirectories(locations, albumArtFileSystemLocation);
					if (thumbnail == null) {
						// ...otherwise download the file
						thumbnail = ImageHelper.downloadBitmap(strAlbumArtUrl, FileSystemManager.getTmpDirectory());
					}
				}
				return thumbnail;
			}
		}

		private class PrepareFileTask extends AsyncTask<Void, Void, Void> {

			private boolean m_bInFileSystem;

			private String m_fileId;

			private String m_fileSystemLocation;

			public PrepareFileTask(String fileId) {
				super();
				this.m_fileId = fileId;
				this.m_fileSystemLocation = FileSystemManager.getFileSystemFileName(fileId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// verify if the file is in the temporal directory...
				String directory = FileSystemManager.getTmpDirectory();
				// Only the temporary directory is checked for files.
				if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
					m_bInFileSystem = true;
				}
				// exit
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Fill the metadata
				FileMetadata metadata = fileMetadata.get(m_fileId);
				// Same literal key and value as ImageMetadata.KEY_STATE and STATE_NOT_LOADING.
				metadata.put("State", 1);
				metadata.put(FileMetadata.KEY_IN_FILE_SYSTEM, m_bInFileSystem);
				// notify the views
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				// remove the current task
				m_prepareFileTasks.remove(this);
			}

			private Bitmap getThumbnail(String strAlbumArtUrl) {
				Bitmap thumbnail = null;
				if (!TextUtils.isEmpty(strAlbumArtUrl)) {
					String albumArtFileSystemLocation = FileSystemManager.getFileSystemFileName(strAlbumArtUrl);
					// the locations where to look for
				    String[] locations = { 
				    	    FileSystemManager.getTmpDirectory(),  
				    	    FileSystemManager.getAudioDirectory(),
				    	    };
				    // try to find if the image is in the internal directories
				    thumbnail = ImageHelper.findBitmapInInternalDirectories(locations, albumArtFileSystemLocation);
					if (thumbnail == null) {
						// ...otherwise download the file
						thumbnail = ImageHelper.downloadBitmap(strAlbumArtUrl, FileSystemManager.getTmpDirectory());
					}
				}
				return thumbnail;
			}
		}
	}
}
