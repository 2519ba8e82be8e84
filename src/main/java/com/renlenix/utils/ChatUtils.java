/*
 * Sends one text message, with optional attachments, to each of several recipients off the UI
 * thread. Each public entry point picks a MessageSender and hands it to sendMessage: a direct user
 * sender, a group spot sender passing "G", or one passing "S". sendMessage builds a
 * SendMessageTask and runs it with the recipient codes. The task computes the attachment metadata
 * once in its constructor. In the background it then gives each recipient a fresh unique id and a
 * send date later than that chat's known messages. It reports the count back to the listener on
 * the UI thread.
 */
package com.renlenix.utils;

import android.os.AsyncTask;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.attachments.AttachmentsManager;

import java.util.ArrayList;

public class ChatUtils {

    public static void sendMessageToUsers(String message, ArrayList<AttachmentSt> attachments, OnMessageSentListener listener, boolean showToast, String... sbcodes) {
        sendMessage(message, attachments, listener, showToast, new UserMessageSender(), sbcodes);
    }

    public static void sendMessageToPrivateSpot(String message, ArrayList<AttachmentSt> attachments, OnMessageSentListener listener, boolean showToast, String... sbcodes) {
        sendMessage(message, attachments, listener, showToast, new PrivateSpotMessageSender(), sbcodes);
    }

    public static void sendMessageToPublicSpot(String message, ArrayList<AttachmentSt> attachments, OnMessageSentListener listener, boolean showToast, String... sbcodes) {
        sendMessage(message, attachments, listener, showToast, new PublicSpotMessageSender(), sbcodes);
    }

    /**
     * The listener must be set before execute, because onPostExecute reads it. The varargs sbcodes
     * become doInBackground's arguments. Passing no codes sends nothing and reports 0.
     */
    private static void sendMessage(String message, ArrayList<AttachmentSt> attachments, OnMessageSentListener listener, boolean showToast, MessageSender sender, String... sbcodes) {
        SendMessageTask sendMessageTask = new SendMessageTask(message, attachments, sender);
        sendMessageTask.setOnMessageSentListener(listener, showToast);
        sendMessageTask.execute(sbcodes);
    }

    private static class SendMessageTask extends AsyncTask<String, Void, Integer> {

        private String m_strMsg;
        /**
         * Computed once per task, so all recipients share the same metadata string.
         */
        private String m_strMetadata;
        private ArrayList<AttachmentSt> m_attachments;
        private OnMessageSentListener m_onMessageSentListener;
        private MessageSender m_sender;
        private boolean m_bShowToast;

        public SendMessageTask(String message, ArrayList<AttachmentSt> attachments, MessageSender sender) {
            m_strMsg = message;
            m_attachments = attachments;
            m_sender = sender;
            m_strMetadata = SBMMetadata.getMetadataStringWithAttachments(m_attachments);
        }

        @Override
        protected Integer doInBackground(String... sbcodes) {
            // The result is the number of recipients handed to the sender, not confirmed
            // deliveries. Without a sender nothing is sent and 0 is returned.
            if (m_sender != null) {
                for (String sbcode : sbcodes) {
                    long date = obtainDateForNewMessage(sbcode);
                    // Each recipient gets its own unique id, and bEndSession is always true here.
                    m_sender.sendMessage(sbcode, m_strMsg, m_strMetadata, Utils.GetMsgUniqueId(), m_attachments, date, true);
                }
                return sbcodes.length;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The listener is optional; with a null listener the result is dropped.
            if (m_onMessageSentListener != null) {
                m_onMessageSentListener.onMessageSent(result, m_bShowToast);
            }
        }

        public void setOnMessageSentListener(OnMessageSentListener listener, boolean showToast) {
            m_onMessageSentListener = listener;
            m_bShowToast = showToast;
        }

        /**
         * Picks a timestamp that sorts after everything already in the chat: the latest of the
         * last message date, the last received date and now, plus one millisecond. Example: last
         * 1000, received 1500 and now 1200 gives 1501.
         */
        private long obtainDateForNewMessage(String sbcode) {
            long retval = ActivityBase.getInstance().getDataBase().GetChatLastMsgDate(sbcode);
            // -1 means the chat has no last message, so the current time is used instead.
            if (retval == -1) {
                retval = System.currentTimeMillis();
            }
            long recvDate = ActivityBase.getInstance().getDataBase().GetChatLastRecvMsgDate(sbcode);
            if (retval < recvDate) {
                retval = recvDate;
            }
            if (retval < System.currentTimeMillis()) {
                retval = System.currentTimeMillis();
            }

            return ++retval;
        }
    }

    private interface MessageSender {
        void sendMessage(String sbcode, String message, String metadata, String uniqueId, ArrayList<AttachmentSt> attachments, long date, boolean bEndSession);
    }

    private static class UserMessageSender implements MessageSender {

        @Override
        public void sendMessage(String sbcode, String message, String metadata, String uniqueId, ArrayList<AttachmentSt> attachments, long date, boolean bEndSession) {
            // An empty or whitespace-only message is replaced, in the final argument only, by text
            // built from the attachment metadata. The raw message is still passed as well.
            ActivityBase.getInstance().getApi().SendMessagesToUser(sbcode,
                    message, metadata, uniqueId, attachments, date, false,
                    bEndSession, message.trim().length() == 0 ? AttachmentsManager.getMessageAttachmentText(metadata, RenlenixApplication.getAppContext()) : message);
        }
    }

    private static class PrivateSpotMessageSender implements MessageSender {

        @Override
        public void sendMessage(String sbcode, String message, String metadata, String uniqueId, ArrayList<AttachmentSt> attachments, long date, boolean bEndSession) {
            ActivityBase.getInstance().getApi()
                    .SendMessageToGroupSpot(sbcode, message, metadata, "G",
                            uniqueId, attachments, date, false, bEndSession, message.trim().length() == 0 ? AttachmentsManager.getMessageAttachmentText(metadata, RenlenixApplication.getAppContext()) : message);
        }
    }

    private static class PublicSpotMessageSender implements MessageSender {

        @Override
        public void sendMessage(String sbcode, String message, String metadata, String uniqueId, ArrayList<AttachmentSt> attachments, long date, boolean bEndSession) {
            // Differs from PrivateSpotMessageSender only in passing "S" instead of "G".
            ActivityBase.getInstance().getApi()
                    .SendMessageToGroupSpot(sbcode, message, metadata, "S",
                            uniqueId, attachments, date, false, bEndSession, message.trim().length() == 0 ? AttachmentsManager.getMessageAttachmentText(metadata, RenlenixApplication.getAppContext()) : message);
        }
    }

    /**
     * Called once per task with the count from doInBackground and the showToast flag given at send
     * time.
     */
    public interface OnMessageSentListener {
        void onMessageSent(int result, boolean showToast);
    }

}
