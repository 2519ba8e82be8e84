/*
 * Clears the fragment's m_confirmSendDialog reference when the send-confirmation dialog is
 * cancelled; unlike the confirm handler, it notifies no listener.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;

class ChatActivity$ChatAsyncTasksFragment$5 implements DialogInterface.OnCancelListener {
   final ChatActivity.ChatAsyncTasksFragment fragment;

   ChatActivity$ChatAsyncTasksFragment$5(ChatActivity.ChatAsyncTasksFragment fragment) {
      this.fragment = fragment;
   }

   public void onCancel(DialogInterface dialog) {
      this.fragment.m_confirmSendDialog = null;
   }
}
