/*
 * Runnable that scrolls the given activity's chat list to its end by passing the list's item count
 * to setSelection.
 */
package com.renlenix.spotbroslib;

class YouTubeLinkTaskScroller implements Runnable {
	final ChatActivity.ChatAsyncTasksFragment.SendYouTubeLinkTask task;
	private final ChatActivity activity;

	YouTubeLinkTaskScroller(ChatActivity.ChatAsyncTasksFragment.SendYouTubeLinkTask task, ChatActivity activity) {
		this.task = task;
		this.activity = activity;
	}

	public void run() {
		activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
	}
}
