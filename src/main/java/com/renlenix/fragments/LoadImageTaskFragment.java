/*
 * Runs a single PreparePictureForMessageTask that copies the image at a Uri to a given file path,
 * and reports the start and end of the work to the host activity. The activity becomes the
 * listener when the fragment attaches, but only if it implements ILoadImageTaskListener. A
 * progress dialog tied to the current activity is shown while the task runs, and onDetach
 * dismisses it so it does not outlive that activity.
 */
package com.renlenix.fragments;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.spotbroslib.R;

/**
 * This Fragment manages a single background task and retains itself across
 * configuration changes.
 */
public class LoadImageTaskFragment extends Fragment {

    private ILoadImageTaskListener m_callback;
    private LoadImageTask m_loadImageTask;

    /**
     * Host activities implement this to hear when loading starts and to get the destination path
     * when it ends.
     */
    public interface ILoadImageTaskListener {

        void onLoadImagePreExecute();

        void onLoadImagePostExecute(String filePath);
    }

    public LoadImageTaskFragment() {
        super();
        // Retaining the instance keeps the running task and its callback wiring when the activity
        // is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ILoadImageTaskListener) {
            m_callback = (ILoadImageTaskListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the activity that is going away, so it goes with it.
        if (m_loadImageTask != null && m_loadImageTask.m_progressDialog != null) {
            m_loadImageTask.m_progressDialog.dismiss();
            m_loadImageTask.m_progressDialog = null;
        }
    }

    public void loadImage(Uri uri, String destinationFilePath) {
        // A null Uri is ignored; each other call replaces m_loadImageTask with a new task, and
        // only that newest task's dialog is handled by onDetach.
        if (uri != null) {
            m_loadImageTask = new LoadImageTask(uri.toString(), destinationFilePath);
            m_loadImageTask.execute();
        }
    }

    private class LoadImageTask extends PreparePictureForMessageTask {

        private ProgressDialog m_progressDialog;

        public LoadImageTask(String filename, String destinationFile) {
            super(filename, false);
            // Configured to write only the full image to the destination file, with no thumbnail
            // and a file size limit of Long.MAX_VALUE.
            setCreateThumbnail(false);
            setDestinationFile(destinationFile);
            setPictureMaxFileSize(Long.MAX_VALUE);
        }

        @Override
        protected void preExecuteCallback() {
            // The dialog is shown only while attached. postExecuteCallback dismisses it only if it
            // was created and onDetach has not dismissed it already.
            if (getActivity() != null) {
                m_progressDialog = new ProgressDialog(getActivity());
                m_progressDialog.setMessage(getString(R.string.loading_image));
                m_progressDialog.setCancelable(false);
                m_progressDialog.show();
            }
            if (m_callback != null) {
                m_callback.onLoadImagePreExecute();
            }
        }

        @Override
        protected void postExecuteCallback() {
            if (m_callback != null) {
                // The listener gets the destination path whether or not a dialog was shown.
                m_callback.onLoadImagePostExecute(getDestinationFile());
            }
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
            }
        }
    }
}
