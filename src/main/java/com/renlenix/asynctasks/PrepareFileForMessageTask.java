package com.renlenix.asynctasks;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.io.File;
import java.io.IOException;

/**
 * Prepares a generic file for sending. It builds metadata, checks the size, and copies the working
 * file into a new tmp file named after the MD5 server location. The results are read through the
 * getters after onPostExecute.
 */
public class PrepareFileForMessageTask extends AsyncTask<Void, Long, Void> {
    /*  Maximum file length    */
    private long m_maxFileLength;
    /*  The source file to prepare  */
    private String m_strFileSource;

    /** 
     * Definitive file path to upload.
     */
    private String m_strFinalPath;

    /** 
     * The md5 digest for the final file.
     */
    private String m_strMd5;

    /**
     * Success indicative flag.
     */
    private boolean m_bSucceeded;

    /**
     * The working file prepared from the source. Deleted at the end if it lives in the tmp directory.
     */
    private String m_strWorkingPath;

    private FileCloudItemMetadataSt m_fileMetadata;

    /**
     * Prepares the given file for sending.
     * 
     * @param fileSource The file to prepare.
     * @param maxFileLength The file's maximum length.
     */
    public PrepareFileForMessageTask(String fileSource, long maxFileLength) {
        m_strFileSource= fileSource;
        m_maxFileLength= maxFileLength;
    }

    @Override
    protected void onPreExecute() {
        // Reset on the UI thread before doInBackground starts.
        m_bSucceeded= false;
        m_strMd5= null;
    }

    @Override
    protected Void doInBackground(Void... params) {

        /*  Get a local working file for the source  */
        m_strWorkingPath= AttachmentsManager.prepareAttachmentFile(m_strFileSource);

        // A missing working file ends the task with no metadata, so getFileMetadataAsString then
        // returns null.
        if (TextUtils.isEmpty(m_strWorkingPath) || !FileUtils.existsFile(m_strWorkingPath)) {
            return null;
        }

        /*  Get metadata    */
        m_fileMetadata= new FileCloudItemMetadataSt();
        m_fileMetadata.setOrigName(FileUtils.getFileName(m_strWorkingPath));
        m_fileMetadata.setFormat(FileUtils.getExtension(m_strWorkingPath));
        // The cast wraps sizes above Integer.MAX_VALUE: 3,000,000,000 bytes become -1,294,967,296.
        m_fileMetadata.setSize((int) FileUtils.fileSize(m_strWorkingPath));

        /*  Checks the maximum size */
        File sourceFile= new File(m_strWorkingPath);
        long len= sourceFile.length();
        // Over-limit files leave the task unsuccessful with no final path, but the metadata above
        // is still filled in.
        if (len <= m_maxFileLength) {
            try {
                /*  Copies to a new temporary file */
                m_strFinalPath= FileSystemManager.getNewTmpFile();
                FileUtils.copyFile(m_strWorkingPath, m_strFinalPath);

                /*  Gets the md5    */
                m_strMd5= Md5DigestUtils.getMd5DigestFromFile(m_strWorkingPath);
                if (m_strMd5 != null) {
                    /*  Rename the final path after the server location and extension    */
                    String strFileName= FileSystemManager.getFileSystemFileName(FileSystemManager.getServerLocationFromMd5(m_strMd5));
                    String strExtension= FileUtils.getExtension(m_strWorkingPath);
                    if (strExtension != null) {
                        // With no extension, the name gets no trailing dot.
                        strFileName= strFileName + "." + strExtension;
                    }
                    String strFinalNewPath= FileUtils.renameFile(m_strFinalPath, strFileName);
                    // If the rename fails, the task still succeeds using the tmp file's original
                    // name.
                    if (strFinalNewPath != null) {
                        /*  Assigns the new path    */
                        m_strFinalPath= strFinalNewPath;
                    }
                    m_bSucceeded= true;
                }
            }
            catch (IOException e) {
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        /*  Deletes the working path if it is in the tmp directory    */
        if (!TextUtils.isEmpty(m_strWorkingPath)) {
            File workingPathFile= new File(m_strWorkingPath);
            // This is a plain string comparison, so the parent path must be spelled exactly as
            // getTmpDirectory returns it. A working file outside tmp is never deleted.
            if (workingPathFile.getParent().equals(FileSystemManager.getTmpDirectory())
                && !m_strWorkingPath.equals(m_strFinalPath)) {
                workingPathFile.delete();
            }
        }
        /*  Deletes the tmp result file */
        if (!m_bSucceeded && !TextUtils.isEmpty(m_strFinalPath)) {
            (new File(m_strFinalPath)).delete();
        }
    }

    public FileCloudItemMetadataSt getFileMetadata() {
        return m_fileMetadata;
    }

    public String getFileMetadataAsString() {
        return (m_fileMetadata != null) ? m_fileMetadata.toJSON().toString() : null;
    }

    /**
     * @return The final path to upload.
     */
    public String getFinalPath() {
        return m_strFinalPath;
    }

    public boolean failed() {
        return !m_bSucceeded;
    }

    public String getFileSource() {
        return m_strFileSource;
    }

    /**
     * Tries the final path, then the source path, then the MIME type of the source URI. The result
     * may be null.
     */
    public String getFileExtension()
    {
        String strRet= FileUtils.getExtension(m_strFinalPath);

        if (strRet == null) {
            strRet= FileUtils.getExtension(m_strFileSource);
        }

        if (strRet == null) {
            Uri uri= Uri.parse(m_strFileSource);
            String mime= MimeTypeManager.getMimeType(uri);
            if (mime != null) {
                strRet= MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            }
        }

        return strRet;
    }

    public String getMd5() {
        return m_strMd5;
    }
}
