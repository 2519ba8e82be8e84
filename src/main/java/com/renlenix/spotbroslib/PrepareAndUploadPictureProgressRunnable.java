/*
 * Pushes one progress value from the picture prepare-and-upload task into the main activity's
 * attachment progress dialog. The activity is looked up through the task's fragment at run time,
 * not captured earlier.
 */
package com.renlenix.spotbroslib;

class PrepareAndUploadPictureProgressRunnable implements Runnable
{
    final MainActivity.UploadToCloudAsyncTasksFragment.PrepareAndUploadPictureTask task;
    private final Long progress;

    PrepareAndUploadPictureProgressRunnable(MainActivity.UploadToCloudAsyncTasksFragment.PrepareAndUploadPictureTask _task, Long _progress)
    {
        super();
        task = _task;
        progress = _progress;
    }

    @Override
    public void run()
    {
        MainActivity activity = (MainActivity)task.fragment.getActivity();
        // Does nothing when the fragment has no activity or no dialog exists; the Long is narrowed
        // to int for setProgress.
        if (activity != null && activity.m_prepareAttachmentProgressDialog != null) {
            activity.m_prepareAttachmentProgressDialog.setProgress(progress.intValue());
        }
    }
}
