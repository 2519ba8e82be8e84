/*
 * Runnable that scrolls the given activity's chat list to its end by passing the list's item count
 * to setSelection.
 */
package com.renlenix.spotbroslib;

class PictureTaskScroller implements Runnable {
	final ChatActivity.ChatAsyncTasksFragment.PrepareAndSendPictureTask task;
	private final ChatActivity activity;

	PictureTaskScroller(ChatActivity.ChatAsyncTasksFragment.PrepareAndSendPictureTask task, ChatActivity activity) {
		this.task = task;
		this.activity = activity;
	}

	public void run() {
		activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
	}
}
