/*
 * Thread factory for the mail editor that runs each Runnable it is given on a new thread named
 * SBMailEditor.
 */
package com.renlenix.spotbroslib;

import java.util.concurrent.ThreadFactory;

class SBMailEditorThreadFactory implements ThreadFactory {
	final SBMailEditorActivity.AsyncTasksFragment fragment;

	SBMailEditorThreadFactory(SBMailEditorActivity.AsyncTasksFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "SBMailEditor");
	}

}
