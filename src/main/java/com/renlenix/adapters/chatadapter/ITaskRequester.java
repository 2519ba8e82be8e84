package com.renlenix.adapters.chatadapter;

/**
 * Interface to request a load.
 *
 */
public interface ITaskRequester
{
	/**
	 * Load image asynchronously.
	 * @param url The image url.
	 * @param tag This param is to identify the view which will later be set the image with the loaded bitmap.
	 * @param listener The listener to be used when the image is loaded.
	 */
	public void loadImage(String url, String tag, ITaskResponseListener listener);

}
