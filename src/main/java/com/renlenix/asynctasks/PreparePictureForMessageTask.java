/*
 * Prepares a picture for a message on a background thread. It turns the source into a readable
 * local file, then writes a destination file that is either a plain copy or a recompressed bitmap
 * with its EXIF rotation applied. It then takes the MD5 of that file, can rename it after the
 * MD5-derived server location, can write a thumbnail, and can keep a decoded bitmap in memory.
 * doInBackground runs these steps in that order and stops at the first failure, leaving m_success
 * false. onPostExecute then deletes the local source if asked, removes partial outputs on failure,
 * and adds the result to the media store on success.
 */
package com.renlenix.asynctasks;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.renlenix.api.events.mycloud.CloudItemEditableMetadata;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ImagesManager;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.Md5DigestUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * The lifecycle methods are final, so subclasses act only through the four callbacks.
 * m_convertedImage is protected, and a bitmap placed there before execution is re-encoded by
 * prepareFinalImage instead of decoding the local file.
 */
public abstract class PreparePictureForMessageTask extends AsyncTask<Void, Long, Void> {
	/**
	 * Defaults used only by the two-argument constructor; the size limits are compared with file
	 * byte counts and in-memory bitmap sizes.
	 */
	private final static long DEFAULT_COMPRESSION_HARD_SIZE_LIMIT = 2097152L;
	private final static long DEFAULT_PICTURE_MAX_FILE_SIZE = 266240L;
	private final static long DEFAULT_LOADED_IMAGE_MIN_SIZE_IN_MEMORY = 307200L;
	private final static long DEFAULT_LOADED_IMAGE_MAX_SIZE_IN_MEMORY = 2097152L;
	private final static int DEFAULT_COMPRESSION_QUALITY = 100;

	private String m_file;
	private boolean m_deleteOriginal;
	private String m_destinationFile;
	private String m_md5;
	private String m_thumbnailMd5;
	/**
	 * Set true only once every enabled step in doInBackground has succeeded.
	 */
	private boolean m_success;

	private boolean m_loadImage;
	private long m_loadedImageMinSizeInMemory;
	private long m_loadedImageMaxSizeInMemory;

	private long m_compressionHardSizeLimit;
	private long m_pictureMaxFileSize;
	private int m_compressionQuality;
	private boolean m_addToMediaStore;
	private boolean m_renameAfterServerLocation;
	private boolean m_createThumbnailFile;
	private String m_thumbnailDestinationFile;
	/**
	 * The resolved thumbnail path: the given path, or the temp directory plus a name built from
	 * the destination file; it stays null until the thumbnail step is reached.
	 */
	private String m_finalThumbnailDestinationFile;

	/**
	 * May be the caller's own file, a path resolved from a URI, or a temp copy; onPostExecute
	 * deletes it whenever m_deleteOriginal is set, even when it is the caller's file.
	 */
	private String m_localFile;
	protected Bitmap m_convertedImage;
	private Bitmap m_thumbnail;

	public PreparePictureForMessageTask(String file, boolean deleteOriginal, String destinationFile,
			long compressionHardSizeLimit, long pictureMaxFileSize, int compressionQuality,
			boolean addToMediaStore, boolean loadImage, long loadedImageMinSizeInMemory, long loadedImageMaxSizeInMemory,
			boolean renameAfterServerLocation, boolean createThumbnailFile, String thumbnailDestinationFile) {

		m_file = file;
		m_destinationFile = destinationFile;
		m_deleteOriginal = deleteOriginal;
		m_compressionHardSizeLimit = compressionHardSizeLimit;
		m_pictureMaxFileSize = pictureMaxFileSize;
		m_compressionQuality = compressionQuality;
		m_loadImage = loadImage;
		m_addToMediaStore = addToMediaStore;
		m_loadedImageMinSizeInMemory = loadedImageMinSizeInMemory;
		m_loadedImageMaxSizeInMemory = loadedImageMaxSizeInMemory;
		m_renameAfterServerLocation = renameAfterServerLocation;
		m_createThumbnailFile = createThumbnailFile;
		m_thumbnailDestinationFile = thumbnailDestinationFile;
	}

	public PreparePictureForMessageTask(String file, boolean deleteOriginal) {
		// Turns on media store registration, image loading, renaming and thumbnail creation; the
		// null thumbnail path sends the thumbnail to the temp directory.
		this(file, deleteOriginal, FileSystemManager.getNewImageFile(), DEFAULT_COMPRESSION_HARD_SIZE_LIMIT, DEFAULT_PICTURE_MAX_FILE_SIZE, DEFAULT_COMPRESSION_QUALITY, true, true, DEFAULT_LOADED_IMAGE_MIN_SIZE_IN_MEMORY, DEFAULT_LOADED_IMAGE_MAX_SIZE_IN_MEMORY, true, true, null);
	}

	/**
	 * Leaves every field at its Java default; with m_destinationFile null, doInBackground returns
	 * at once unless setDestinationFile is called first.
	 */
	public PreparePictureForMessageTask() {
	}

	public void setFile(String file) {
		m_file = file;
	}

	public void setDeleteOriginal(boolean deleteOriginal) {
		m_deleteOriginal = deleteOriginal;
	}

	public void setCompressionHardSizeLimit(long compressionHardSizeLimit) {
		m_compressionHardSizeLimit = compressionHardSizeLimit;
	}

	public void setPictureMaxFileSize(long pictureMaxFileSize) {
		m_pictureMaxFileSize = pictureMaxFileSize;
	}

	public void setCompressionQuality(int compressionQuality) {
		m_compressionQuality = compressionQuality;
	}

	public void setLoadImage(boolean loadImage) {
		m_loadImage = loadImage;
	}

	public void setCreateThumbnail(boolean createThumbnail) {
		m_createThumbnailFile = createThumbnail;
	}

	public void setLoadedImageMaxSizeInMemory(long loadedImageMaxSizeInMemory) {
		m_loadedImageMaxSizeInMemory = loadedImageMaxSizeInMemory;
	}

	public void setAddToMediaStore(boolean addToMediaStore) {
		m_addToMediaStore = addToMediaStore;
	}

	public void setDestinationFile(String destinationFile) {
		m_destinationFile = destinationFile;
	}

	public String getFile() {
		return m_file;
	}

	public String getThumbnailFile() {
		return m_finalThumbnailDestinationFile;
	}

	public String getDestinationFile() {
		return m_destinationFile;
	}

	public boolean getDeleteOriginal() {
		return m_deleteOriginal;
	}

	public String getMd5() {
		return m_md5;
	}

	public boolean getSuccess() {
		return m_success;
	}

	public long getCompressionHardSizeLimit() {
		return m_compressionHardSizeLimit;
	}

	public long getPictureMaxFileSize() {
		return m_pictureMaxFileSize;
	}

	public boolean getLoadImage() {
		return m_loadImage;
	}

	public long getLoadedImageMaxSizeInMemory() {
		return m_loadedImageMaxSizeInMemory;
	}

	public int getCompressionQuality() {
		return m_compressionQuality;
	}

	public boolean getAddToMediaStore() {
		return m_addToMediaStore;
	}

	public Bitmap getImage() {
		return m_convertedImage;
	}

	/**
	 * A 1024 by 768 bitmap gives a resolution of "1024x768"; without a bitmap no resolution is
	 * set, and a JSONException makes this return null.
	 */
	public String getImageMetadata() {
		CloudItemEditableMetadata md = new CloudItemEditableMetadata();
		if (m_convertedImage != null) {
			md.setResolution(m_convertedImage.getWidth() + "x" + m_convertedImage.getHeight());
		}

		String metadataString = null;
		try {
			metadataString = md.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return metadataString;
	}

	public boolean getRenameAfterServerLocation() {
		return m_renameAfterServerLocation;
	}

	public void setRenameAfterServerLocation(boolean renameAfterServerLocation) {
		m_renameAfterServerLocation = renameAfterServerLocation;
	}

	public String getThumbnailMd5() {
		return m_thumbnailMd5;
	}

	protected void setSuccess(boolean bSuccess) {
		m_success = bSuccess;
	}

	protected void doInBackgroundFinishedCallback() {

	}

	protected void preExecuteCallback() {

	}

	protected void postExecuteCallback() {

	}

	protected void onProgressUpdateCallback(Long progress) {

	}

	@Override
	protected final void onPreExecute() {
		preExecuteCallback();
	}

	@Override
	protected final Void doInBackground(Void... params) {
		// Reset first so a task that stops early never reports an earlier success.
		m_success = false;
		if (m_destinationFile == null) {
			return null;
		}

		try {
			m_localFile = preparePictureLocalFile(m_file);
			if (m_localFile == null) {
				return null;
			}

			if (!prepareFinalImage()) {
				return null;
			}

			// The hash is taken after compression and rotation, so it matches the bytes actually
			// written; a null hash skips the remaining steps and success stays false.
			m_md5 = Md5DigestUtils.getMd5DigestFromFile(m_destinationFile);
			if (m_md5 != null) {
				if (m_renameAfterServerLocation) {
					// The extension comes from the destination name, then from the source name,
					// then from the file's image MIME type.
					String extension = FileUtils.getExtension(m_destinationFile);
					if (extension == null) {
						extension = FileUtils.getExtension(m_file);
					}
					if (extension == null) {
						extension = MimeTypeManager.getMimeTypeExtension(m_destinationFile, MimeTypeManager.MimeTypeCategory.IMAGE);
					}
					String serverLocation = FileSystemManager.getServerLocationFromMd5(m_md5);
					String newFileName = FileSystemManager.getFileSystemFileName(serverLocation);
					newFileName = FileUtils.addExtension(newFileName, extension);
					// renameFile yields the new path, or null, which ends the task as a failure.
					m_destinationFile = FileUtils.renameFile(m_destinationFile, newFileName);
					if (m_destinationFile == null) {
						return null;
					}
				}

				if (m_createThumbnailFile) {
					m_finalThumbnailDestinationFile = m_thumbnailDestinationFile;
					if (m_finalThumbnailDestinationFile == null) {
						m_finalThumbnailDestinationFile = FileSystemManager.getTmpDirectory();
						if (m_finalThumbnailDestinationFile == null) {
							return null;
						}
						m_finalThumbnailDestinationFile += File.separator + FileSystemManager.getFileNameForThumbnail(FileUtils.getFileName(m_destinationFile));
					}

					// Built from the destination file after renaming, so the thumbnail reflects
					// the compressed and rotated picture.
					m_thumbnail = getThumbnailBitmap(m_destinationFile, m_finalThumbnailDestinationFile);
					if (m_thumbnail == null) {
						m_convertedImage = null; // ensure to avoid recycled
													// image
						return null;
					}

					m_thumbnailMd5 = Md5DigestUtils.getMd5DigestFromFile(m_finalThumbnailDestinationFile);
					if (m_thumbnailMd5 == null) {
						return null;
					}
				}

				if (m_loadImage) {
					// A conversion in prepareFinalImage leaves its bitmap here; the plain-copy
					// path leaves it null, so the file is decoded within the configured memory
					// range.
					if (m_convertedImage == null) {
						m_convertedImage = ImagesManager.getInstance().decodeToSizeInRange(m_destinationFile, m_loadedImageMinSizeInMemory, m_loadedImageMaxSizeInMemory);
						if (m_convertedImage == null) {
							return null;
						}
					}
				} else {
					// With loading off, any bitmap from conversion is recycled so it is not held
					// past the task.
					forceGC(m_convertedImage);
					m_convertedImage = null;
				}

				m_success = true;
				// Progress is published only on success, and always as 100.
				publishProgress(100L);
				doInBackgroundFinishedCallback();
			}
		} catch (Exception e) {
			// Any exception leaves m_success false, so onPostExecute deletes the partial outputs.
			return null;
		}

		return null;
	}

	public static Bitmap getThumbnailBitmap(String srcFile, String dstFile) {
		return getThumbnailBitmap(srcFile, dstFile, false);
	}

	public static Bitmap getThumbnailBitmap(String srcFile, String dstFile, boolean forceSomeOperation) {
		// Uses the same file-based conversion as the main picture but with fixed size and quality
		// arguments; safeExecutor returns null if it fails.
		ImageOperation imageOperation = new ConvertToSizeOperationLocalFile(srcFile, dstFile, 32768L, 70, 0L, 4, forceSomeOperation);
		return safeExecutor(imageOperation);
	}

	// File exists: the file itself. http resource: a temp local file.
	// content:// and other image managers: try to use the path. If not, copy
	// the file to a local temp file.
	// If neither of the previous options permit to access the file, return
	// null.
	private static String preparePictureLocalFile(String file) {
		String localFile = null;
		// Resolution order: an existing path, then an http URI downloaded to a temp file, then a
		// URI resolved to a real path, and finally a copy through the ContentResolver.
		if (FileUtils.existsFile(file)) {
			localFile = file;
		} else if (FileUtils.isHttpUri(file)) {
			localFile = FileSystemManager.getNewTmpFile();
			if (localFile == null) {
				return null;
			}
			FileUtils.downloadFile(file, localFile);
		} else {
			String localFilePath = FileUtils.getRealPathFromUri(file);
			if (localFilePath != null && FileUtils.existsFile(localFilePath)) {
				localFile = localFilePath;
			} else {
				localFile = FileSystemManager.getNewTmpFile();
				if (localFile == null) {
					return null;
				}

				InputStream inputStream = null;
				try {
					ContentResolver cr = RenlenixApplication.getAppContext().getContentResolver();
					inputStream = cr.openInputStream(Uri.parse(file));
					// Copy failures are ignored here; the existence check at the end decides
					// whether a usable file was produced.
					FileUtils.copyFile(inputStream, localFile);
				} catch (Exception e) {
					// Nothing
				} finally {
					if (inputStream != null)
					{
						try {
							inputStream.close();
						} catch (IOException e) {
							return null; // inputStream is only involved in
											// this conversion
						}
					}
				}
			}

		}

		// Catches a failed download or copy that left no temp file behind.
		if (!FileUtils.existsFile(localFile)) {
			return null;
		}

		return localFile;
	}

	private boolean prepareFinalImage() {
		try {
			ExifInterface exif = new ExifInterface(m_localFile);
			// A missing orientation tag counts as normal, which yields an angle of 0.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotationAngle = ImageUtils.exifOrientationToDegrees(exifOrientation);

			long localFileSize = FileUtils.fileSize(m_localFile);
			// With a limit of 200000 bytes, an unrotated 150000-byte file is copied unchanged,
			// while the same file tagged as rotated is still decoded and re-encoded.
			if ((localFileSize <= m_pictureMaxFileSize) && (rotationAngle == 0)) {
				// Just copy the file
				FileUtils.copyFile(m_localFile, m_destinationFile);
			} else {
				if (m_convertedImage != null) {
					ImageOperation imageOperation;
					Bitmap aux = m_convertedImage;
					imageOperation = new ConvertToSizeOperation(aux, m_destinationFile, m_pictureMaxFileSize, m_compressionQuality, m_compressionHardSizeLimit, 4);
					m_convertedImage = safeExecutor(imageOperation);
					// The input bitmap is recycled only after the operation has produced its own
					// result.
					forceGC(aux);
				} else {
					ImageOperation imageOperation;
					imageOperation = new ConvertToSizeOperationLocalFile(m_localFile, m_destinationFile, m_pictureMaxFileSize, m_compressionQuality, m_compressionHardSizeLimit, 4);
					m_convertedImage = safeExecutor(imageOperation);
				}
				if (m_convertedImage == null) {
					return false;
				}

				if ((rotationAngle != 0) && (m_convertedImage != null)) {
					ImageOperation imageOperation;
					// Apply the EXIF orientation to the bitmap
					Bitmap aux = m_convertedImage;
					// The first conversion wrote unrotated pixels, so the bitmap is rotated and
					// then converted again to rewrite the destination file with the right
					// orientation.
					imageOperation = new CorrectExifOrientationOperation(m_convertedImage, exifOrientation);
					m_convertedImage = safeExecutor(imageOperation);
					forceGC(aux);
					if (m_convertedImage == null) {
						return false;
					}
					// Try now, again, to convert the image to the correct size with
					// the correct orientation
					aux = m_convertedImage;
					imageOperation = new ConvertToSizeOperation(aux, m_destinationFile, m_pictureMaxFileSize, m_compressionQuality, m_compressionHardSizeLimit, 4);
					m_convertedImage = safeExecutor(imageOperation);
					forceGC(aux);
					if (m_convertedImage == null) {
						return false;
					}
				} else {
					if (m_convertedImage == null) {
						return false;
					}
				}
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Recycles the bitmap and requests garbage collection; callers must drop their reference
	 * afterwards, and null is ignored.
	 */
	private void forceGC(Bitmap image) {
		if (image != null) {
			image.recycle();
			System.gc();
		}
	}

	@Override
	protected final void onPostExecute(Void result) {
		// Runs after doInBackground whether or not it succeeded, so the local source is removed in
		// both cases.
		if (m_deleteOriginal && m_localFile != null) {
			File file = new File(m_localFile);
			file.delete();
		}

		if (!m_success) {
			// Failure cleanup also covers files a step left behind before it stopped.
			if (m_destinationFile != null) {
				File file = new File(m_destinationFile);
				file.delete();
			}
			if (m_finalThumbnailDestinationFile != null) {
				File file = new File(m_finalThumbnailDestinationFile);
				file.delete();
			}

			if (m_convertedImage != null) {
				forceGC(m_convertedImage);
				m_convertedImage = null;
			}
		}

		// The destination is only registered here, after success, so a file that was deleted on
		// failure is never added.
		if (m_addToMediaStore && m_success) {
			FileSystemManager.addFileToMediaContentProvider(m_destinationFile, "image/*");
		}

		postExecuteCallback();
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		// Only the first progress value is forwarded.
		onProgressUpdateCallback(progress[0]);
	}

	public Bitmap getThumbnail() {
		return m_thumbnail;
	}

	/**
	 * Makes up to three attempts, with numTries running from 0 to 2, and retries only after an
	 * OutOfMemoryError once more memory has been requested. Any other exception stops at once with
	 * a null result. Three out-of-memory failures in a row also return null.
	 */
	public static Bitmap safeExecutor(ImageOperation imageOperation) {
		boolean complete = false;
		int numTries = 0;

		Bitmap bitmapResult = null;

		while (!complete && (numTries <= 2)) {
			try {
				bitmapResult = imageOperation.operate();
				complete = true;
			} catch (OutOfMemoryError e) {
				Log.w("safeExecutor", "Out of memory. Retrying operation");
				complete = false;
				ImagesManager.getAvailableHeapPercent();
				ImagesManager.getInstance().requestMemory();
			} catch (Exception e) {
				complete = true;
			}
			numTries++;
		}

		return bitmapResult;
	}
}
