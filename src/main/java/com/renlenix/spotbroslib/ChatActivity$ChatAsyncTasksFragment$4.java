/*
 * Handles the confirm button of the send-confirmation dialog. It reports Yes to the listener given
 * at construction, then clears the fragment's m_confirmSendDialog reference so the fragment no
 * longer holds the finished dialog.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;

import com.renlenix.interfaces.IDialogConfirmationListener;

class ChatActivity$ChatAsyncTasksFragment$4 implements DialogInterface.OnClickListener {
   final ChatActivity.ChatAsyncTasksFragment fragment;
   private final IDialogConfirmationListener listener;

   ChatActivity$ChatAsyncTasksFragment$4(ChatActivity.ChatAsyncTasksFragment fragment, IDialogConfirmationListener listener) {
      this.fragment = fragment;
      this.listener = listener;
   }

   public void onClick(DialogInterface dialog, int which) {
      this.listener.onResult(IDialogConfirmationListener.DialogConfirmationResult.Yes);
      this.fragment.m_confirmSendDialog = null;
   }
}
