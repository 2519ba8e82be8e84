package com.renlenix.utils;

import android.widget.RelativeLayout;

// ToDo: Make message be abstract AttachmentSt (base class) and implement separate classes for Audio,Photo .
// ToDo: This is done for more convenient attachments addition/removal.
public interface AttachmentTaskObserver {
    /**
     * Invoked when attachment task finished successfully.
     *
     * @param attachmentIndex   Attachment index to enable update for a specific attachment without updating the whole attachment.
     * @param attachmentRealId  Real ID for the attachment (e.g. information item ID).
     */
    public void TaskFinished(int attachmentIndex, int attachmentRealId,
                             String strDataLocalPath, RelativeLayout itemToUpdate);

    /**
     * Error occurred while attempting to update the attachment data.
     */
    public void TaskError(RelativeLayout layoutToUpdate);
}
