/*
 * Runnable that scrolls the given activity's chat list to its end by passing the list's item count
 * to setSelection.
 */
package com.renlenix.spotbroslib;

class LocationTaskScroller implements Runnable {
	final ChatActivity.ChatAsyncTasksFragment.SendLocationTask task;
	private final ChatActivity activity;

	LocationTaskScroller(ChatActivity.ChatAsyncTasksFragment.SendLocationTask task, ChatActivity activity) {
		this.task = task;
		this.activity = activity;
	}

	public void run() {
		activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
	}
}
