/*
 * A Runnable for the file-sending task. It scrolls the activity's m_lstChat to the bottom by
 * selecting position getCount(), one past its last row.
 */
package com.renlenix.spotbroslib;

class ChatActivity$ChatAsyncTasksFragment$PrepareAndSendFileTask$1 implements Runnable {
   final ChatActivity.ChatAsyncTasksFragment.PrepareAndSendFileTask task;
   private final ChatActivity activity;

   ChatActivity$ChatAsyncTasksFragment$PrepareAndSendFileTask$1(ChatActivity.ChatAsyncTasksFragment.PrepareAndSendFileTask task, ChatActivity activity) {
      this.task = task;
      this.activity = activity;
   }

   public void run() {
      this.activity.m_lstChat.setSelection(this.activity.m_lstChat.getCount());
   }
}
