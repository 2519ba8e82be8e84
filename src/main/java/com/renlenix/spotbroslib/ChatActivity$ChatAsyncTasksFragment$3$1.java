/*
 * Handles the OK button of the connection-error alert built in the failure handler; it only
 * dismisses the dialog.
 */
package com.renlenix.spotbroslib;

import android.content.DialogInterface;

class ChatActivity$ChatAsyncTasksFragment$3$1 implements DialogInterface.OnClickListener {
   final ChatActivity$ChatAsyncTasksFragment$3 runnable;

   ChatActivity$ChatAsyncTasksFragment$3$1(ChatActivity$ChatAsyncTasksFragment$3 runnable) {
      this.runnable = runnable;
   }

   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
