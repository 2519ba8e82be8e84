/*
 * Pushes one progress value from the video prepare-and-upload task into the main activity's
 * attachment progress dialog. The activity is resolved through the task's fragment only when run.
 */
package com.renlenix.spotbroslib;

class PrepareAndUploadVideoProgressRunnable implements Runnable
{
    final MainActivity.UploadToCloudAsyncTasksFragment.PrepareAndUploadVideoTask task;
    private final Long progress;

    PrepareAndUploadVideoProgressRunnable(MainActivity.UploadToCloudAsyncTasksFragment.PrepareAndUploadVideoTask _task, Long _progress)
    {
        super();
        task = _task;
        progress = _progress;
    }

    @Override
    public void run()
    {
        MainActivity activity = (MainActivity)task.fragment.getActivity();
        // Does nothing when the fragment is detached or the dialog is absent; the Long value is
        // narrowed to int for setProgress.
        if (activity != null && activity.m_prepareAttachmentProgressDialog != null) {
            activity.m_prepareAttachmentProgressDialog.setProgress(progress.intValue());
        }
    }
}
