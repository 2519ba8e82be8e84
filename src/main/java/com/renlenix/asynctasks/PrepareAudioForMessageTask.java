package com.renlenix.asynctasks;

import android.media.MediaPlayer;

import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.io.File;
import java.io.IOException;

/**
 * Prepares an audio attachment. If the working file fits m_audioMaxSize, it copies it to the
 * destination, reads its duration, computes its MD5 and optionally renames the copy after the
 * server location. The results are read through the getters once the task has finished.
 */
public class PrepareAudioForMessageTask extends AsyncTask<Void, Long, Void> {

    private String m_file;
    private boolean m_deleteOriginal;
    private String m_destinationFile;
    private long m_audioMaxSize;
    private boolean m_addToMediaStore;
    private boolean m_renameAfterServerLocation;

    private boolean m_success;
    private String m_md5;
    private int m_duration;

    private String m_workingFile;

    /**
     * This will create an instance for an audio prepare.
     * 
     * @param file the file
     * @param deleteOriginal true to delete the original file once the task has finished
     * @param destinationFile The destination file the audio is copied to
     * @param audioMaxFileSize The absolute maximum size this audio must fit into
     * @param addToMediaStore Whether to add the audio to the media store or not
     * @param renameAfterServerLocation Whether to rename the audio file after the server location derived from its md5
     */
    public PrepareAudioForMessageTask(String file, boolean deleteOriginal, String destinationFile, long audioMaxFileSize, boolean addToMediaStore,
            boolean renameAfterServerLocation) {
        m_file = file;
        m_deleteOriginal = deleteOriginal;
        m_destinationFile = destinationFile;
        m_audioMaxSize = audioMaxFileSize;
        m_addToMediaStore = addToMediaStore;
        m_renameAfterServerLocation = renameAfterServerLocation;
    }

    /**
     * Constructor with defaults: a new audio file as destination, the maximum file size, added to the media store and renamed after the server location.
     * 
     * @param file The audio file 
     * @param deleteOriginal true to delete the original file once the task has finished
     */
    public PrepareAudioForMessageTask(String file, boolean deleteOriginal) {
        // The defaults are evaluated here, so a new audio file path is allocated even if
        // setDestinationFile later replaces it.
        this(file, deleteOriginal, FileSystemManager.getNewAudioFile(), RenlenixConstants.getMaxFileSize(), true, true);
    }

    public String getFile() {
        return m_file;
    }

    public void setFile(String file) {
        m_file = file;
    }

    public boolean getDeleteOriginal() {
        return m_deleteOriginal;
    }

    public void setDeleteOriginal(boolean deleteOriginal) {
        m_deleteOriginal = deleteOriginal;
    }

    public String getDestinationFile() {
        return m_destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        this.m_destinationFile = destinationFile;
    }

    public long getAudioMaxSize() {
        return m_audioMaxSize;
    }

    public void setAudioMaxSize(long audioMaxSize) {
        this.m_audioMaxSize = audioMaxSize;
    }

    public boolean getAddToMediaStore() {
        return m_addToMediaStore;
    }

    public void setAddToMediaStore(boolean addToMediaStore) {
        this.m_addToMediaStore = addToMediaStore;
    }

    public boolean getRenameAfterServerLocation() {
        return m_renameAfterServerLocation;
    }

    public void setRenameAfterServerLocation(boolean renameAfterServerLocation) {
        this.m_renameAfterServerLocation = renameAfterServerLocation;
    }

    public boolean getSuccess() {
        return m_success;
    }

    public String getMd5() {
        return m_md5;
    }

    public int getDuration() {
        return m_duration;
    }

    /**
     * Override this method to perform a computation on the UI thread after the background computation finishes.
     */
    protected void postExecuteCallback() {

    }

    /**
     * This method is ran before the prepare is started.
     */
    protected void preExecuteCallback() {

    }

    @Override
    protected final void onPreExecute() {

        preExecuteCallback();
    }

    @Override
    protected final Void doInBackground(Void... params) {

        // Failure is the default; only the last step below sets success.
        m_success = false;
        try {
            m_workingFile = AttachmentsManager.prepareAttachmentFile(m_file);
            // The size limit is checked against the working file, not m_file. Above the limit
            // nothing is copied and the task ends unsuccessful.
            long fileSize = FileUtils.fileSize(m_workingFile);
            if (fileSize <= m_audioMaxSize) {

                // The copy is made before the duration and MD5 are read, so any later failure
                // hands the copy to the cleanup in onPostExecute.
                FileUtils.copyFile(m_workingFile, m_destinationFile);

                // get the duration of the audio
                MediaPlayer mp = null;
                try {
                    mp = new MediaPlayer();
                    mp.setDataSource(m_workingFile);
                    mp.prepare();
                    // MediaPlayer reports the duration in milliseconds.
                    m_duration = mp.getDuration();
                }
                catch (IOException e) {
                    // An unreadable audio ends the task unsuccessful; the finally block still
                    // releases the player. Exceptions other than IOException fall through to the
                    // outer catch.
                    return null;
                }
                finally {
                    if (mp != null) {
                        mp.release();
                    }
                }

                // compute the MD5 digest of the  file
                m_md5 = Md5DigestUtils.getMd5DigestFromFile(m_workingFile);
                if (m_md5 != null) {

                    if (m_renameAfterServerLocation) {

                        // take the extension from the destination, then the working file, then the mime type
                        String extension = FileUtils.getExtension(m_destinationFile);
                        if (extension == null) {
                            extension = FileUtils.getExtension(m_workingFile);
                        }
                        if (extension == null) {
                            
                            // The extension may still be null here, and it is passed to
                            // addExtension as is.
                            extension = MimeTypeManager.getMimeTypeExtension(m_workingFile, MimeTypeManager.MimeTypeCategory.AUDIO);
                        }
                        String fullName = FileUtils.addExtension(FileSystemManager.getFileSystemFileName(FileSystemManager.getServerLocationFromMd5(m_md5)),
                                extension);
                        // renameFile returns the new path. A null result ends the task
                        // unsuccessful, and because m_destinationFile is then null, onPostExecute
                        // skips the cleanup delete.
                        m_destinationFile = FileUtils.renameFile(m_destinationFile, fullName);
                        if (m_destinationFile == null) {
                            return null;
                        }
                    }

                    // Reached only after the copy, duration, MD5 and optional rename have all
                    // succeeded.
                    m_success = true;
                }
            }
        }
        catch (Exception e) {
        }

        return null;
    }

    /**
     * Unlike onPreExecute, this is not final. An override must call super, or it loses the cleanup
     * and postExecuteCallback.
     */
    @Override
    protected void onPostExecute(Void result) {

        // When requested, the original is deleted whether or not the task succeeded.
        if (m_deleteOriginal) {
            new File(m_file).delete();
        }

        // In case of a failure, let's get rid of the destination file for cleaning purposes
        if (!m_success && m_destinationFile != null) {
            new File(m_destinationFile).delete();
        }

        if (m_success && m_addToMediaStore) {
            // Only a successful result is published, under its final and possibly renamed path.
            FileSystemManager.addFileToMediaContentProvider(m_destinationFile, "audio/*");
        }

        postExecuteCallback();
    }

}
