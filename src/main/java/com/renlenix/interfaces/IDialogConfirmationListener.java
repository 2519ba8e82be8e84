/*
 * Callback receiving a dialog's answer as yes, no or neutral.
 */
package com.renlenix.interfaces;

public interface IDialogConfirmationListener {
	public enum DialogConfirmationResult
	{
		Yes, No, Neutral
	};

	public void onResult(DialogConfirmationResult result);
}
