/*
 * A Runnable that tells the fragment's chat adapter its data changed, so the attached list redraws
 * its rows.
 */
package com.renlenix.spotbroslib;

class ChatActivity$ChatAsyncTasksFragment$6 implements Runnable {
   final ChatActivity.ChatAsyncTasksFragment fragment;

   ChatActivity$ChatAsyncTasksFragment$6(ChatActivity.ChatAsyncTasksFragment fragment) {
      this.fragment = fragment;
   }

   public void run() {
      this.fragment.m_chatAdapter.notifyDataSetChanged();
   }
}
