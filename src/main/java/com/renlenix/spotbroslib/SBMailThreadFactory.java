package com.renlenix.spotbroslib;

import java.util.concurrent.ThreadFactory;

/**
 * Generates threads with a human-readable name containing the message ID in order to ease
 * debugging.
 */
class SBMailThreadFactory implements ThreadFactory {
    /**
     * The thread name is built from this ID, so it should identify the message being viewed.
     */
    private final String messageId;

    /**
     * Hidden constructor.
     */
    SBMailThreadFactory(SBMailViewerActivity.AsyncTasksFragment fragment, String messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Each thread gets a name like "SBMailViewer (message ID: 42)" so the message it serves
        // shows up in thread dumps.
        return new Thread(r, String.format("SBMailViewer (message ID: %s)", messageId));
    }

    final SBMailViewerActivity.AsyncTasksFragment fragment;
}
