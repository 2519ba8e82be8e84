/*
 * Reports a failed chat request for offline, server-closed or failed-event notifications. It shows
 * an error chosen by the request's event type and then cancels the activity's sent tasks. Other
 * notification types do nothing. If the fragment has no activity, it returns at once.
 */
package com.renlenix.spotbroslib;

import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;

class ChatActivity$ChatAsyncTasksFragment$3 implements Runnable {
   final ChatActivity.ChatAsyncTasksFragment fragment;
   private final NotificationsDefinitions.NotificationType notificationType;
   private final int eventType;

   ChatActivity$ChatAsyncTasksFragment$3(ChatActivity.ChatAsyncTasksFragment fragment, NotificationsDefinitions.NotificationType notificationType, int eventType) {
      this.fragment = fragment;
      this.notificationType = notificationType;
      this.eventType = eventType;
   }

   public void run() {
      ChatActivity activity = (ChatActivity)this.fragment.getActivity();
      if(activity != null) {
         switch(this.notificationType) {
         // All three failure kinds take one path; the inner switch picks the feedback by event
         // type.
         case Offline:
         case ConnectionClosedByServer:
         case EventFailed:
            switch(this.eventType) {
            case 285212721:
            case 285212735:
            case 285212745:
               activity.showToast(activity.getString(R.string.error_connection_try_later), true);
               break;
            case 285212733:
               // The progress dialog is closed before the alert so the two are not shown together.
               if(activity.m_progressDialog != null) {
                  activity.m_progressDialog.dismiss();
                  activity.m_progressDialog = null;
               }

               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setTitle(R.string.btn_invite_contacts);
               builder.setMessage(R.string.error_internet_connection);
               builder.setPositiveButton(android.R.string.ok, new ChatActivity$ChatAsyncTasksFragment$3$1(this));
               builder.show();
               break;
            case 285212755:
               // A failed history fetch resets paging, ends the pull-to-refresh state and clears
               // pending gap requests. It then notifies the adapter so the list redraws.
               this.fragment.m_bMsgsTill = false;
               this.fragment.m_currPullToRefrehsListView.onRefreshComplete();
               activity.showToast(activity.getString(R.string.msg_disconnected_try_later), true);
               if(this.fragment.m_chatAdapter.m_pendingGapRequests != null) {
                  this.fragment.m_chatAdapter.m_pendingGapRequests.clear();
               }

               this.fragment.m_chatAdapter.notifyDataSetChanged();
               break;
            case 285212769:
            case 285212773:
               activity.showToast(activity.getString(R.string.msg_disconnected_try_later), true);
            }

            // This call runs for every event type under these three notifications, including types
            // that show no message.
            activity.cancelSentTasks();
         default:
         }
      }
   }
}
