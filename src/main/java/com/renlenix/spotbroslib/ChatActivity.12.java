package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.app.LoaderManager;
import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.adapters.chatadapter.ITaskRequester;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.PrepareVideoForMessageTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.LocationAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.database.AttachmentSt;
import com.renlenix.dialogs.RenlenixProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IDialogConfirmationListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver, ChatItemObserver, IMenuActionListener, IContactListListener, EmojiLayout.EmojiClickListener, ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AttachmentShortcutsView.IAttachmentShortcutsListener {

    private static ImageFetcher m_imageFetcher;
    ActivityBase m_activityBase;
    ChatAsyncTasksFragment m_asyncTaskFragment;
    ListViewReportingSizeChange m_lstChat;
    private RenlenixProgressDialog m_prepareAttachmentProgressDialog;
    private AdvancedEditText m_txtMessage;

    /**
     * Holds the chat adapter and the running tasks. Tasks reach the activity only through
     * getActivity() when a callback runs.
     */
    public static class ChatAsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, LoaderManager.LoaderCallbacks<Cursor>, ITaskRequester, ImagesManager.IImagesCacheListener {

        public ChatAdapter m_chatAdapter;

        /**
         * Running video tasks. Each one removes itself when postExecuteCallback ends.
         */
        private List<PrepareAndSendVideoTask> m_prepareAndSendVideoTasks;

        class SendYouTubeLinkTask extends AsyncTask<Void, Void, Void> {

            private String m_chatSBCode;
            private long m_date;
            private String m_link;
            private String m_text;
            private String m_videoMetadata;

            public SendYouTubeLinkTask(String chatSBCode, String text, long date, String link, String videoMetadata) {

                this.m_date = date;
                this.m_link = link;
                // Text that is empty after removing new lines and trimming becomes a single space,
                // so m_text is never empty; SendMessageAsync then sees a blank text and builds the
                // preview from the attachment metadata instead.
                this.m_text = (StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text));
                this.m_chatSBCode = chatSBCode;
                this.m_videoMetadata = videoMetadata;

            }

            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }

            /**
             * doInBackground does nothing, so all the work is here: clear the input, add the
             * message to the adapter, then start SendMessageAsync.
             */
            @Override
            protected void onPreExecute() {

                ChatActivity activity = (ChatActivity) getActivity();
                activity.showToast(R.string.sending_youtube_link);
                activity.m_txtMessage.setText("");

                // attachment type 100: YouTube link
                AttachmentSt attachment = new AttachmentSt(m_link, Utils.getTextAttachmentMd5(m_link, 100), 100, m_videoMetadata);
                attachment.setAttachmentPreviewData(YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(m_link));

                ArrayList<AttachmentSt> attachmentsList = new ArrayList<AttachmentSt>();
                attachmentsList.add(attachment);

                String metadata = SBMMetadata.getMetadataStringWithAttachments(attachmentsList);
                
                String previewData = AttachmentPreviewData.getAttachmentPreviewData1(attachmentsList);

                String messagesUniqueId = Utils.GetMsgUniqueId();
                m_chatAdapter.addItem(-1, m_text, attachmentsList.size(), metadata, m_date, messagesUniqueId, false, previewData);
                activity.m_lstChat.post(new Runnable() {

                    @Override
                    public void run() {

                        m_chatAdapter.notifyDataSetChanged();
                    }
                });

                // Passes false for attachmentsSent, as the other send tasks do.
                activity.new SendMessageAsync(m_chatSBCode, m_text, attachmentsList, metadata, messagesUniqueId, m_date, false).execute((Void) null);

            }

        }

        class SendLocationTask extends AsyncTask<Void, Void, Void> {

            private String m_chatSBCode;
            private long m_date;
            private String m_coordinates;
            private String m_text;

            public SendLocationTask(String chatSBCode, String text, long date, String coordinates) {

                this.m_date = date;
                this.m_coordinates = coordinates;
                this.m_text = (StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text));
                this.m_chatSBCode = chatSBCode;

            }

            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }

            @Override
            protected void onPreExecute() {

                ChatActivity activity = (ChatActivity) getActivity();
                activity.showToast(R.string.sending_location);
                activity.m_txtMessage.setText("");

                // attachment type 4: location
                AttachmentSt attachment = new AttachmentSt(m_coordinates, Utils.getTextAttachmentMd5(m_coordinates, 4), 4);
                attachment.setAttachmentPreviewData(LocationAttachmentPreviewData.createAttachmentPreviewData(m_coordinates));
                
                ArrayList<AttachmentSt> attachmentsList = new ArrayList<AttachmentSt>();
                attachmentsList.add(attachment);

                String metadata = SBMMetadata.getMetadataStringWithAttachments(attachmentsList);

                String previewData = AttachmentPreviewData.getAttachmentPreviewData1(attachmentsList);

                String messagesUniqueId = Utils.GetMsgUniqueId();
                // The message is added to the adapter before sending; the refresh is posted to the
                // list view so it runs after this call.
                m_chatAdapter.addItem(-1, m_text, attachmentsList.size(), metadata, m_date, messagesUniqueId, false, previewData);
                activity.m_lstChat.post(new Runnable() {

                    @Override
                    public void run() {

                        m_chatAdapter.notifyDataSetChanged();
                    }
                });

                activity.new SendMessageAsync(m_chatSBCode, m_text, attachmentsList, metadata, messagesUniqueId, m_date, false).execute((Void) null);

            }

        }

        /**
         * Prepares a video for sending, caches its thumbnail, and asks for confirmation before the
         * message is added and sent. If preparing fails, the original file is sent instead.
         */
        class PrepareAndSendVideoTask extends PrepareVideoForMessageTask implements IDialogConfirmationListener {

            private volatile boolean m_canceled;
            private String m_chatSBCode;
            private long m_date;
            private String m_text;

            public PrepareAndSendVideoTask(String chatSBCode, String text, String filePath, boolean externalAttachment, long date) {

                super(filePath, externalAttachment);

                m_chatSBCode = chatSBCode;
                m_date = date;
                m_text = (StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text));
            }

            @Override
            protected void preExecuteCallback() {

                ChatActivity activity = (ChatActivity) getActivity();
                activity.showToast(R.string.preparing_and_sending_video_this_may_take_a_while);

                // The progress dialog is optional; it is shown only if the activity created one.
                if (activity.m_prepareAttachmentProgressDialog != null) {

                    activity.m_prepareAttachmentProgressDialog.show();
                }
            }

            @Override
            public void onResult(DialogConfirmationResult dialogResult) {

                // Only Yes sends the video and clears the input. With No the prepared video is
                // dropped and the typed text stays.
                switch (dialogResult) {
                    case Yes: {

                        ChatActivity activity = (ChatActivity) getActivity();
                        activity.m_txtMessage.setText("");

                        finishOnSuccess();

                        break;
                    }
                    case No:
                    default: {

                        break;
                    }
                }

            }

            @Override
            protected void postExecuteCallback() {

                try {
                    ChatActivity activity = (ChatActivity) getActivity();
                    if (activity != null && activity.m_prepareAttachmentProgressDialog != null) {
                        if (activity.m_prepareAttachmentProgressDialog.isShowing()) {
                            activity.m_prepareAttachmentProgressDialog.dismiss();
                        }
                    }

                    // Checked again after the dialog is dismissed: without an activity there is
                    // nowhere to show a result.
                    if (getActivity() == null) { // activity finishing or finished

                        return;
                    }

                    // Set by cancel() from another thread, hence volatile. A canceled task drops
                    // its result, but the finally block still removes it from the list.
                    if (m_canceled) {

                        return;
                    }

                    // When preparing fails, the original file is sent through the normal file
                    // path, limited to the max file size.
                    if (getSuccess() == false) { // preparing failed, send the original file instead

                        ChatAsyncTasksFragment.this.prepareAndSendFile(m_chatSBCode, m_text, getFile(), RenlenixConstants.getMaxFileSize(), false);

                        return;
                    }

                    // Decoded to a size between 307200 (300 × 1024) and 2097152 (2 × 1024 × 1024).
                    Bitmap thumbnail = ImagesManager.getInstance().decodeToSizeInRange(getThumbnailFile(), 307200L, 2097152L);

                    if (thumbnail != null) {

                        BitmapDrawable bmpDrawable = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), thumbnail);
                        // The cache key is the attachment thumbnail URL built from the thumbnail
                        // MD5.
                        m_chatAdapter.m_imageFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(getThumbnailMd5()), bmpDrawable, 0);
                    }

                    // If the dialog is shown, sending goes on in onResult. Otherwise the video is
                    // not sent, and the toast gives the limit in MB, e.g. 16777216 bytes / 1048576
                    // = 16.0.
                    if (askForConfirmationDialog(getThumbnailFile(), this)) {

                        return;
                    } else {

                        RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_load_video_check_size, RenlenixConstants.getMaxFileSize() / 1048576.0));
                    }
                } finally {

                    // Runs on every exit, including the early returns, so finished tasks never
                    // stay in the list.
                    m_prepareAndSendVideoTasks.remove(this);
                }

            }

            private void finishOnSuccess() {

                // The prepare result is checked again here, and the user is told only while an
                // activity exists.
                if (getSuccess() == false) {

                    if (getActivity() != null) {

                        RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_load_video_check_size, RenlenixConstants.getMaxFileSize() / 1048576.0));
                    }
                } else {

                    // attachment type 3: video
                    AttachmentSt attachment = new AttachmentSt(getDestinationFile(), getMd5(), 3, getVideoMetadata());
                    // The preview points to the server location of the thumbnail MD5, the same
                    // thumbnail cached in postExecuteCallback.
                    attachment.setAttachmentPreviewData(VideoAttachmentPreviewData.createAttachmentPreviewData(FileSystemManager.getServerLocationFromMd5(getThumbnailMd5())));

                    ArrayList<AttachmentSt> attachmentsList = new ArrayList<AttachmentSt>();
                    attachmentsList.add(attachment);

                    String metadata = SBMMetadata.getMetadataStringWithAttachments(attachmentsList);

                    String previewData = AttachmentPreviewData.getAttachmentPreviewData1(attachmentsList);

                    String messagesUniqueId = Utils.GetMsgUniqueId();
                    ChatActivity activity = (ChatActivity) getActivity();

                    if (activity != null) {

                        m_chatAdapter.addItem(-1, m_text, attachmentsList.size(), metadata, m_date, messagesUniqueId, false, previewData);

                        activity.m_lstChat.post(new Runnable() {

                            @Override
                            public void run() {

                                m_chatAdapter.notifyDataSetChanged();
                            }
                        });

                        m_chatAdapter.notifyDataSetChanged();
                    }

                    activity.new SendMessageAsync(m_chatSBCode, m_text, attachmentsList, metadata, messagesUniqueId, m_date, false).execute((Void) null);
                }

            }

            /**
             * Only sets the flag; preparing goes on, and the result is ignored in
             * postExecuteCallback.
             */
            public void cancel() {

                this.m_canceled = true;
            }
        }

    }

    /**
     * Sends one message, with its attachments, to the user, group or spot chat of the current chat
     * type, and keeps the resulting row id.
     */
    private class SendMessageAsync extends AsyncTask<Void, Void, Void> {

        private ArrayList<AttachmentSt> m_attachs;
        private String m_chatSBCode;
        private String m_text;
        private boolean m_bAttachmentsSent;
        private String m_metadata;
        private String m_messageUniqueId;
        private long m_rowId;
        private long m_date;

        public SendMessageAsync(String chatSBCode, String text, ArrayList<AttachmentSt> attachs, String metadata, String messageUniqueId, long date, boolean attachmentsSent) {

            this.m_chatSBCode = chatSBCode;
            this.m_text = text;
            this.m_metadata = metadata;
            // Shallow copy: later changes to the caller's list do not reach this send, but the
            // AttachmentSt objects are shared.
            this.m_attachs = (ArrayList<AttachmentSt>)attachs.clone();
            this.m_messageUniqueId = messageUniqueId;
            this.m_date = date;
            this.m_bAttachmentsSent = attachmentsSent;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // No row id came back, so the loader is restarted to reload the chat.
            if (m_rowId == -1) {

                m_asyncTaskFragment.restartLoader(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Stays -1 if the chat type matches no case, so onPostExecute then restarts the
            // loader.
            m_rowId = -1;
            String previewText;
            // Blank text, such as the single space the send tasks put in place of an empty
            // message, takes its preview from the attachment metadata.
            if (m_text.trim().length() == 0) {
                previewText = AttachmentsManager.getMessageAttachmentText(m_metadata, ChatActivity.this);
            } else {
                previewText = m_text;
            }

            // Group and spot chats share one call and differ only in the "G" or "S" argument.
            switch (m_asyncTaskFragment.m_chatData.m_currChatType) {

                case USER_TO_USER_CHAT:

                    m_rowId = m_activityBase.getApi().SendMessagesToUser(m_chatSBCode, m_text, m_metadata, m_messageUniqueId, m_attachs, m_date, true, m_bAttachmentsSent, previewText);
                    break;

                case GROUP_CHAT:

                    m_rowId = m_activityBase.getApi().SendMessageToGroupSpot(m_chatSBCode, m_text, m_metadata, "G", m_messageUniqueId, m_attachs, m_date, true, m_bAttachmentsSent, previewText);
                    break;

                case SPOT_CHAT:

                    m_rowId = m_activityBase.getApi().SendMessageToGroupSpot(m_chatSBCode, m_text, m_metadata, "S", m_messageUniqueId, m_attachs, m_date, true, m_bAttachmentsSent, previewText);

                    break;
            }

            return null;
        }
    }

}
