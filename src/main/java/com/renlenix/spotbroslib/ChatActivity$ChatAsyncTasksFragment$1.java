/*
 * Creates the threads for the chat fragment's background work, and gives every thread the name
 * "ChatActivity" so it can be told apart.
 */
package com.renlenix.spotbroslib;

import java.util.concurrent.ThreadFactory;

class ChatActivity$ChatAsyncTasksFragment$1 implements ThreadFactory {
   final ChatActivity.ChatAsyncTasksFragment fragment;

   ChatActivity$ChatAsyncTasksFragment$1(ChatActivity.ChatAsyncTasksFragment fragment) {
      this.fragment = fragment;
   }

   public Thread newThread(Runnable r) {
      return new Thread(r, "ChatActivity");
   }
}
