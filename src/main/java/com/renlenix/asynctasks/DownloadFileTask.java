/*
 * Downloads a URI with HTTP GET to a local file on a background thread and reports progress and
 * outcome through protected hooks that subclasses override. doInBackground streams a 2xx response
 * body into the destination, throttling progress updates. onPostExecute then reports 100 and may
 * start a CopyFileAsyncTask, or deletes the file and reports -1. cancelDownload aborts the shared
 * HttpGet from another thread and sets a volatile flag that onPostExecute checks. A destination
 * and a valid URI must be set before execute, otherwise nothing is fetched and failure is
 * reported.
 */
package com.renlenix.asynctasks;

import com.renlenix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DownloadFileTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Volatile because the cancel thread writes it and onPostExecute reads it on the main thread.
     */
    private volatile boolean m_canceled;
    /**
     * Shared with cancelDownload; aborting it from another thread makes the blocked request throw,
     * and doInBackground catches that.
     */
    private HttpGet m_getMethod;
    private String m_downloadUri;
    private String m_destinationFile;
    private String m_strCopyPath;
    private boolean m_success;
    /**
     * -1 means the size is unknown, and then no progress listener is created.
     */
    private long m_fileSize;

    public DownloadFileTask(String downloadUri, String destinationFile, int fileSize) {

        m_downloadUri = downloadUri;
        m_destinationFile = destinationFile;
        m_fileSize = fileSize;

        // an invalid URI leaves m_getMethod null; it is checked before use
        try {
            m_getMethod = new HttpGet(m_downloadUri);
        }
        catch (Exception e) {
        }
    }

    /**
     * Constructor for the download file AsyncTask class. Uses an unknown file size. This implies that the progress updates won't be available.
     * 
     * @param downloadUri the URI to download from
     * @param destintationFile the file to write the download to
     */
    public DownloadFileTask(String downloadUri, String destintationFile) {

        this(downloadUri, destintationFile, -1);
    }

    /**
     * Leaves m_fileSize at 0, not -1, so a progress listener is still created; URI and destination
     * must be supplied through the setters.
     */
    public DownloadFileTask() {

    }

    public String getDownloadUri() {
        return m_downloadUri;
    }

    /**
     * If the new URI is invalid, the constructor throws before assignment, so the previous request
     * object is kept.
     */
    public void setDownloadUri(String downloadUri) {
        m_downloadUri = downloadUri;

        // an invalid URI leaves m_getMethod null; it is checked before use
        try {
            m_getMethod = new HttpGet(m_downloadUri);
        }
        catch (Exception e) {
        }
    }

    public long getFileSize() {
        return m_fileSize;
    }

    public void setFileSize(long fileSize) {
        m_fileSize = fileSize;
    }

    public String getDestinationFile() {
        return m_destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        m_destinationFile = destinationFile;
    }

    public boolean getSuccess() {
        return m_success;
    }

    public boolean getCanceled() {
        return m_canceled;
    }

    public void setCopyPath(String copyPath) {
        m_strCopyPath= copyPath;
    }

    /**
     * Override this method to perform a computation on the UI thread after the background computation finishes.
     */
    protected void postExecuteCallback() {

    }

    /**
     * This method is ran before the download is started.
     */
    protected void preExecuteCallback() {

    }

    protected void updateProgressCallback(int progress) {
    }

    protected void doInBackgroundCallback() {

    }

    @Override
    protected final void onPreExecute() {

        preExecuteCallback();
    }

    @Override
    protected final Void doInBackground(Void... params) {

        FileUtils.ICopyFileProgressListener listener = null;

        // Without a destination or a request nothing is fetched and m_success stays false, so
        // onPostExecute reports -1.
        if (m_destinationFile != null && m_getMethod != null) {

            if (m_fileSize != -1) {

                listener = new FileUtils.ICopyFileProgressListener() {

                    long m_lastUpdated = 0;

                    @Override
                    public void progressUpdate(int progress) {

                        // 100 is only reported from onPostExecute, once the download has succeeded
                        if (progress != 100) {

                            // At most one update per 300 ms: after a publish at time t, a value
                            // arriving at t+100 is dropped and the next accepted one comes after
                            // t+300.
                            if (System.currentTimeMillis() - m_lastUpdated > 300) {

                                publishProgress(progress);
                                m_lastUpdated = System.currentTimeMillis();
                            }
                        }
                    }
                };
            }

            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpResponse response = httpClient.execute(m_getMethod);
                int statusCode = response.getStatusLine().getStatusCode();

                // Any non-2xx status leaves m_success false, so the finally block deletes the
                // destination.
                if (statusCode >= 200 && statusCode < 300) {

                    // Get hold of the response entity
                    HttpEntity entity = null;
                    InputStream is = null;

                    try {

                        entity = response.getEntity();

                        // Get an InputStream for the entity
                        is = entity.getContent();

                        // m_success is set only if the copy returns without throwing.
                        FileUtils.copyFile(is, m_destinationFile, m_fileSize, listener);
                        m_success = true;
                    }
                    catch (IOException ioex) {
                    }
                    finally {
                        if (is != null) {
                            try {
                                is.close();
                            }
                            catch (IOException e) {
                            }
                        }
                    }
                }
            }
            catch (Exception e) {

            }
            finally {
                if (!m_success) {
                    (new File(m_destinationFile)).delete();
                }

                // Runs on the worker thread after cleanup, for every attempt that had a
                // destination and a request, including failed ones.
                doInBackgroundCallback();
            }
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {

        // A cancel that arrives after a complete copy still takes the failure branch, deleting the
        // file and reporting -1.
        if (m_success && !m_canceled) {
            updateProgressCallback(100);
            if (m_strCopyPath != null)
            {
                // The copy runs as its own task after this one; its result is not checked here.
                new CopyFileAsyncTask(m_destinationFile, m_strCopyPath).execute();
            }
        }
        else {
            FileUtils.deleteFile(m_destinationFile);
            updateProgressCallback(-1);
        }

        postExecuteCallback();
    }

    @Override
    protected final void onProgressUpdate(Integer... integers) {

        // Only the first published value is forwarded.
        updateProgressCallback(integers[0]);
    }

    public void cancelDownload() {

        final Thread thread = new Thread() {
            @Override
            public void run() {

                // With no request object, cancelDownload neither sets m_canceled nor aborts
                // anything.
                if (m_getMethod != null) {
                    m_canceled = true;
                    m_getMethod.abort();
                }
            }
        };
        thread.start();
    }

}
