package com.renlenix.adapters.chatadapter;

import android.graphics.Bitmap;

/**
 * Receives the result of a load requested through ITaskRequester.loadImage.
 */
public interface ITaskResponseListener
{   
	/**
	 * Called when the image has been loaded.
	 * @param url The image url.
	 */
    void imageLoaded(String url, String result, Bitmap bitmap);

    /**
     * Called on the UI thread when the executor refused the load task.
     */
    void onTaskRejectedFromExecutor();
}
