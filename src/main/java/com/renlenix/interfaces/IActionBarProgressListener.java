package com.renlenix.interfaces;

/**
 * Each call sets the spinner state outright, so the last value passed decides visibility.
 */
public interface IActionBarProgressListener
{
	/**
	 * Called whenever a progress bar should be shown/hidden
	 * @param isLoading a boolean which will be true when the progress is being shown
	 */
	void onShowProgressSpinerActionBar(boolean isLoading);
}
