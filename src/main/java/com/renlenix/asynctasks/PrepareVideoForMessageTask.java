package com.renlenix.asynctasks;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.renlenix.api.events.mycloud.VideoCloudItemMetadataSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.io.File;

/**
 * Prepares a video for sending, like its picture and audio siblings: copies the working file to
 * the destination if it fits the maximum size, computes its MD5, renames it after the server
 * location, writes a thumbnail of its first frame and reads its metadata. The results are read
 * through the getters once the task has finished.
 */
public abstract class PrepareVideoForMessageTask extends AsyncTask<Void, Long, Void> {

    private String m_file;
    private boolean m_deleteOriginal;
    private String m_destinationFile;
    private long m_videoMaxSize;
    private boolean m_addToMediaStore;
    private boolean m_renameAfterServerLocation;

    private boolean m_success;
    private String m_md5;
    private String m_thumbnailFinalDestinationFile;
    private String m_thumbnailMd5;
    private Bitmap m_thumbnail;
    private String m_videoMetadata;

    private String m_workingFile;

    public PrepareVideoForMessageTask(String file, boolean deleteOriginal) {
        m_file = file;
        m_deleteOriginal = deleteOriginal;
        m_destinationFile = FileSystemManager.getNewVideoFile();
        m_videoMaxSize = RenlenixConstants.getMaxFileSize();
        m_addToMediaStore = true;
        m_renameAfterServerLocation = true;
    }

    public String getFile() {
        return m_file;
    }

    public String getDestinationFile() {
        return m_destinationFile;
    }

    public boolean getSuccess() {
        return m_success;
    }

    public String getMd5() {
        return m_md5;
    }

    public Bitmap getThumbnail() {
        return m_thumbnail;
    }

    public String getThumbnailFile() {
        return m_thumbnailFinalDestinationFile;
    }

    public String getThumbnailFinalDestinationFile() {
        return m_thumbnailFinalDestinationFile;
    }

    public String getThumbnailMd5() {
        return m_thumbnailMd5;
    }

    /**
     * The video metadata as JSON (size, orig_name, resolution, playtime, format); null before the
     * task has run.
     */
    public String getVideoMetadata() {
        return m_videoMetadata;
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
        m_success = false;
        if (m_destinationFile == null) {
            return null;
        }
        try {
            m_workingFile = AttachmentsManager.prepareAttachmentFile(m_file);
            if (m_workingFile == null || !FileUtils.existsFile(m_workingFile)
                    || FileUtils.fileSize(m_workingFile) > m_videoMaxSize) {
                return null;
            }
            FileUtils.copyFile(m_workingFile, m_destinationFile);

            m_md5 = Md5DigestUtils.getMd5DigestFromFile(m_destinationFile);
            if (m_md5 == null) {
                return null;
            }
            if (m_renameAfterServerLocation) {
                // extension from the destination, then the working file, then the mime type
                String extension = FileUtils.getExtension(m_destinationFile);
                if (extension == null) {
                    extension = FileUtils.getExtension(m_workingFile);
                }
                if (extension == null) {
                    extension = MimeTypeManager.getMimeTypeExtension(m_workingFile, MimeTypeManager.MimeTypeCategory.VIDEO);
                }
                String fullName = FileUtils.addExtension(FileSystemManager.getFileSystemFileName(FileSystemManager.getServerLocationFromMd5(m_md5)), extension);
                m_destinationFile = FileUtils.renameFile(m_destinationFile, fullName);
                if (m_destinationFile == null) {
                    return null;
                }
            }

            String tmpDirectory = FileSystemManager.getTmpDirectory();
            if (tmpDirectory == null) {
                return null;
            }
            m_thumbnailFinalDestinationFile = tmpDirectory + File.separator + FileSystemManager.getFileNameForThumbnail(FileUtils.getFileName(m_destinationFile));
            m_thumbnail = getThumbnailBitmap(m_destinationFile, m_thumbnailFinalDestinationFile);
            if (m_thumbnail == null) {
                return null;
            }
            m_thumbnailMd5 = Md5DigestUtils.getMd5DigestFromFile(m_thumbnailFinalDestinationFile);
            if (m_thumbnailMd5 == null) {
                return null;
            }

            m_videoMetadata = readVideoMetadata(m_destinationFile, FileUtils.getFileName(m_file));
            m_success = true;
            publishProgress(100L);
        } catch (Exception e) {
        }
        return null;
    }

    private static String readVideoMetadata(String file, String origName) {
        VideoCloudItemMetadataSt md = new VideoCloudItemMetadataSt();
        md.setSize((int) FileUtils.fileSize(file));
        md.setOrig_name(origName);
        md.setFormat(FileUtils.getExtension(file));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (width != null && height != null) {
                md.setResolution(width + "x" + height);
            }
            if (duration != null) {
                md.setPlaytime(UIUtils.timeToHourMinSecChrono((int) (Long.parseLong(duration) / 1000)));
            }
        } catch (Exception e) {
            // metadata stays partial
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return md.toJSON().toString();
    }

    /**
     * Writes a thumbnail of the video's first frame to dstFile, limited like picture thumbnails to
     * 32768 bytes at quality 70, and returns it; null on failure.
     */
    public static Bitmap getThumbnailBitmap(String srcFile, String dstFile) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcFile);
            frame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (frame == null) {
            return null;
        }
        return PreparePictureForMessageTask.safeExecutor(new ConvertToSizeOperation(frame, dstFile, 32768L, 70, 0L, 4));
    }

    @Override
    protected void onPostExecute(Void result) {
        if (m_deleteOriginal) {
            new File(m_file).delete();
        }
        if (!m_success) {
            if (m_destinationFile != null) {
                new File(m_destinationFile).delete();
            }
            if (m_thumbnailFinalDestinationFile != null) {
                new File(m_thumbnailFinalDestinationFile).delete();
            }
        }
        if (m_success && m_addToMediaStore) {
            FileSystemManager.addFileToMediaContentProvider(m_destinationFile, "video/*");
        }
        postExecuteCallback();
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        onProgressUpdateCallback(progress[0]);
    }
}
