/*
 * Applies one server reply to the mail viewer. It dismisses the activity's progress dialog and
 * then branches on the event type. The branch that casts to CApiGetSBMessage_R records the
 * creator's code, whether the creator is a user and the watch state on the AsyncTasksFragment,
 * then hands the mail to prepareSBMail. The two add-to-cloud branches show a confirmation toast
 * and, outside enterprise behaviour, show the add-to-cloud info dialog once. The activity comes
 * from the fragment and is null once the fragment is detached, so each UI step is guarded.
 */
package com.renlenix.spotbroslib;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetSBMessage_R;
import com.renlenix.api.events.SBMessageObjectSt;
import com.renlenix.api.events.mycloud.CApiAddItemsToCloud_R;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixToast;
import com.renlenix.fragments.dialog.AddToCloudInfoDialogFragment;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ProcessSettings;

import java.util.Collections;

/**
 * Processes RenleNix replies.
 *
 */
class SBMailApiEventRunnable implements Runnable {
    final SBMailViewerActivity.AsyncTasksFragment fragment;

    /**
     * Hidden constructor.
     */
    SBMailApiEventRunnable(SBMailViewerActivity.AsyncTasksFragment fragment, CApiEvent apiEvent) {
        this.fragment = fragment;
        this.apiEvent = apiEvent;
    }

    @Override
    public void run() {
        // getActivity returns null when the fragment is not attached to an activity; the dismiss
        // and all UI updates below are then skipped.
        SBMailViewerActivity activity = (SBMailViewerActivity) fragment.getActivity();
        if(activity != null) {
            activity.m_progressDialog.dismiss();
        }

        // Event types not listed here do nothing beyond the dismissal above.
        switch(apiEvent.GetEventType())
        {
            case 285212798:
                if(activity != null) {
                    // Successfully loaded a SBMail from the server
                    CApiGetSBMessage_R Response = (CApiGetSBMessage_R)apiEvent;
                    SBMessageObjectSt sbmail = Response.GetSBMessage();
                    // prepareSBMail below receives the comments in this reversed order.
                    Collections.reverse(sbmail.GetComments()); // For using push-from-bottom-to-top list

                    // App sender data takes precedence: if it is present, the mail is attributed
                    // to the app; only when it is absent is the user sender data read.
                    if(sbmail.GetFromAppData() != null) {
                        fragment.creatorSBCode = sbmail.GetFromAppData().GetAppSBCode();
                        fragment.bIsCreatorAUser = false;
                    }
                    else {
                        fragment.creatorSBCode = sbmail.GetFromUserData().GetUserSBCode();
                        fragment.bIsCreatorAUser = true;
                    }

                    // Obtain whether the mail is already being watched (status 0 or 1)
                    int iWatchStatus = activity.getActivityBase().getDataBase().GetMessageWatchStatus(sbmail.GetMessageId());
                    // For example, status 0 or 1 sets the flag, while 2 or -1 clear it.
                    if(iWatchStatus == 0 || iWatchStatus == 1) {
                        fragment.bWatchingSBMail = true;
                    }
                    else {
                        fragment.bWatchingSBMail = false;
                    }

                    // Called last so that prepareSBMail sees the creator and watch fields already
                    // set.
                    fragment.prepareSBMail(sbmail, activity);
                }
                break;

            // Single-item add-to-cloud reply: the toast is shown first, then the one-time info
            // dialog.
            case 285212826:
                if(activity != null) {
                    RenlenixToast renlenixToast = new RenlenixToast(activity);
                    renlenixToast.show(fragment.getString(R.string.added_to_cloud), true);
                }

                if(fragment.getActivity() != null) {
                    ActivityBase AB = ActivityBase.getInstance();
                    ProcessSettings Settings = AB.getSettings();
                    if(!Properties.isEnterpriseBehaviour()) {
                        if(Settings.getShowInfoOnAddToCloud())
                        {
                            // The flag is cleared and uploaded before the dialog is shown. Later
                            // replies then find the setting false and skip this block, so the
                            // dialog appears only once.
                            Settings.setShowInfoOnAddToCloud(false);
                            Settings.uploadSettings();

                            AddToCloudInfoDialogFragment dialog = new AddToCloudInfoDialogFragment();
                            dialog.show(fragment.getFragmentManager(), "InfoDialog");
                        }
                    }
                }
                break;

            // Multi-item reply: the toast's count is the size of the attachment list, so three
            // attachments format the string with 3.
            case 285212848:
                if(activity != null) {
                    CApiAddItemsToCloud_R replyData = (CApiAddItemsToCloud_R)apiEvent;
                    RenlenixToast renlenixToast = new RenlenixToast(activity);
                    renlenixToast.show(fragment.getString(R.string.added_all_to_cloud, replyData.getAttachmentData().size()), true);
                }

                // Same one-time info dialog handling as the single-item branch above.
                if(fragment.getActivity() != null) {
                    ActivityBase AB = ActivityBase.getInstance();
                    ProcessSettings Settings = AB.getSettings();
                    if(!Properties.isEnterpriseBehaviour()) {
                        if(Settings.getShowInfoOnAddToCloud())
                        {
                            Settings.setShowInfoOnAddToCloud(false);
                            Settings.uploadSettings();

                            AddToCloudInfoDialogFragment dialog = new AddToCloudInfoDialogFragment();
                            dialog.show(fragment.getFragmentManager(), "InfoDialog");
                        }
                    }
                }
                break;
        }
    }

    private final CApiEvent apiEvent;
}
