/*
 * Turns a successful reply to a chat request into feedback in the chat activity. run reads the
 * event's type and casts the event to the matching reply class. It then shows a toast, closes the
 * chat, or reloads the message list. For message-history replies it updates the fragment's shared
 * paging state (m_bMsgsTill and m_msgTillDate), restarts loader 0 with the fragment as callbacks
 * and passes scrolling to m_chatScrollManager. It touches views and dialogs, so under Android's
 * rules it must run on the main thread.
 */
package com.renlenix.spotbroslib;

import android.widget.ListView;

import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetMessagesTill_R;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot_R;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.RenlenixToast;

class ChatActivity$ChatAsyncTasksFragment$2 implements Runnable {
   final ChatActivity.ChatAsyncTasksFragment fragment;
   private final CApiEvent apiEvent;

   ChatActivity$ChatAsyncTasksFragment$2(ChatActivity.ChatAsyncTasksFragment fragment, CApiEvent apiEvent) {
      this.fragment = fragment;
      this.apiEvent = apiEvent;
   }

   public void run() {
      ChatActivity activity = (ChatActivity)this.fragment.getActivity();
      // getActivity returns null once the fragment is detached; the reply is then dropped with no
      // feedback.
      if(activity != null) {
         switch(this.apiEvent.GetEventType()) {
         case 285212734:
            // Any open progress dialog is closed and the field is nulled, so later code finds no
            // dialog to dismiss.
            if(activity.m_progressDialog != null) {
               activity.m_progressDialog.dismiss();
               activity.m_progressDialog = null;
            }

            CApiInviteContactsToGroupSpot_R inviteREv = (CApiInviteContactsToGroupSpot_R)this.apiEvent;
            RenlenixToast toast = new RenlenixToast(activity);
            // The message joins the delivered text, the invited count and the contacts text with
            // spaces; a count of 3 gives "<delivered> 3 <contacts>".
            toast.show(RenlenixApplication.getAppContext().getString(R.string.msg_invit_delivered) + " " + inviteREv.GetInvitedContactNum() + " " + RenlenixApplication.getAppContext().getString(R.string.msg_invit_contacts), true);
            break;
         case 285212742:
            CApiLeaveGS_R leaveGsREv = (CApiLeaveGS_R)this.apiEvent;
            // A leave reply for the chat on screen shows a toast and then closes the activity. For
            // the current chat the text follows m_currChatType.
            if(leaveGsREv.GetGSSBCode().equals(activity.m_asyncTaskFragment.m_chatData.m_currentChatSBCode)) {
               RenlenixToast toast2 = new RenlenixToast(activity);
               if(activity.m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.GROUP_CHAT) {
                  toast2.show(activity.getString(R.string.msg_group_left), true);
               } else {
                  toast2.show(activity.getString(R.string.msg_spot_left, new Object[]{activity.getString(R.string.group_chat_name)}), true);
               }

               activity.exitActivity();
            } else {
               RenlenixToast toast3 = new RenlenixToast(activity);
               if(leaveGsREv.GetGSType().equals("G")) {
                  toast3.show(activity.getString(R.string.msg_group_left), true);
               } else {
                  toast3.show(activity.getString(R.string.msg_spot_left, new Object[] {activity.getString(R.string.group_chat_name) }), true);
               }
            }
            break;
         case 285212746:
            CApiKickBanGSUser_R kickbanREv = (CApiKickBanGSUser_R)this.apiEvent;
            // The kicked user's display name is looked up in the local contact database by the
            // reply's internal code.
            String userName = activity.m_activityBase.getDataBase().getContactFullName(kickbanREv.GetEventInternalSBCode());
            activity.showToast(userName + " " + RenlenixApplication.getAppContext().getString(R.string.msg_kicked), false);
            break;
         case 285212756:
            CApiGetMessagesTill_R msgTill = (CApiGetMessagesTill_R)this.apiEvent;
            int writtenMsgs = msgTill.getWrittenMsgNum();
            int totalMsgs = msgTill.GetMessagesSinceDataList().size();
            // A reply that fills a gap removes that gap from the adapter. Otherwise m_bMsgsTill is
            // set, and it stays set only if messages were written.
            if(msgTill.fromGap()) {
               this.fragment.m_chatAdapter.removeGapData(msgTill.GetGapDate());
            } else {
               this.fragment.m_bMsgsTill = true;
            }

            // Only a reply with both listed and written messages moves the paging position; if
            // either count is zero, the empty branch runs.
            if(totalMsgs != 0 && writtenMsgs != 0) {
               // The new paging date is the date of the last written message, at index writtenMsgs
               // - 1. It is clamped so it never passes the adapter's earliest date: a last written
               // date of 1500 with a first date of 1200 gives 1200.
               this.fragment.m_msgTillDate = Long.valueOf(((MessagesSinceDataSt)msgTill.GetMessagesSinceDataList().get(writtenMsgs - 1)).GetMessageDate()).longValue();
               long chatFirstDate = this.fragment.m_chatAdapter.getFirstDate();
               if(this.fragment.m_msgTillDate > chatFirstDate) {
                  this.fragment.m_msgTillDate = chatFirstDate;
               }

               // Restarting loader 0 with the fragment as callbacks queries the chat again so the
               // written messages appear.
               this.fragment.getActivity().getSupportLoaderManager().restartLoader(0, null, this.fragment);
               boolean bKeepScrollAtTheBottom = true;
               // Only a forward gap fill ("FWD", in any case) does not keep the list at the
               // bottom.
               if(msgTill.fromGap() && msgTill.GetBackOrForward().equalsIgnoreCase("FWD")) {
                  bKeepScrollAtTheBottom = false;
               }

               this.fragment.m_chatScrollManager.setLoadingGap((ListView)this.fragment.m_currPullToRefrehsListView.getRefreshableView(), writtenMsgs, bKeepScrollAtTheBottom);
            } else {
               // With nothing added, paging stops. An empty gap still reloads and scrolls, so the
               // list reflects the gap removed above. An empty history fetch ends the
               // pull-to-refresh state.
               this.fragment.m_bMsgsTill = false;
               if(msgTill.fromGap()) {
                  RenlenixToast toast4 = new RenlenixToast(activity);
                  toast4.show(activity.getString(R.string.empty_gap), true);
                  this.fragment.getActivity().getSupportLoaderManager().restartLoader(0, null, this.fragment);
                  this.fragment.m_chatScrollManager.setLoadingGap((ListView)this.fragment.m_currPullToRefrehsListView.getRefreshableView(), writtenMsgs, true);
               } else {
                  RenlenixToast toast3 = new RenlenixToast(activity);
                  toast3.show(activity.getString(R.string.noMore), true);
                  this.fragment.m_currPullToRefrehsListView.onRefreshComplete();
               }
            }
            break;
         // The last two types only confirm success with a short toast.
         case 285212770:
            activity.showToast(activity.getString(R.string.sblikeok), false);
            break;
         case 285212774:
            activity.showToast(activity.getString(R.string.rateok), false);
         }

      }
   }
}
