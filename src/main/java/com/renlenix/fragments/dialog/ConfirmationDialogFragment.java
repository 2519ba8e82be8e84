/*
 * A generic two-button dialog whose title, message and button labels come from the caller. An
 * integer tag lets one host activity tell several of these dialogs apart. onCreate reads the
 * strings and the tag from the arguments, and onCreateDialog builds the dialog from them. A button
 * press dismisses the dialog and reports the button and tag; any dismissal reports the tag. Both
 * listeners are optional and are taken from the activity in onAttach.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;

public class ConfirmationDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	public static final String INPUT_TITLE = "com.renlenix.spotbroslib.fragments.dialog.ConfirmationDialogFragment.title";
	public static final String INPUT_MESSAGE = "com.renlenix.spotbroslib.fragments.dialog.ConfirmationDialogFragment.message";
	public static final String INPUT_POSITIVE = "com.renlenix.spotbroslib.fragments.dialog.ConfirmationDialogFragment.positive";
	public static final String INPUT_NEGATIVE = "com.renlenix.spotbroslib.fragments.dialog.ConfirmationDialogFragment.negative";
	public static final String INPUT_TAG = "com.renlenix.spotbroslib.fragments.dialog.ConfirmationDialogFragment.tag";
	
	public interface OnConfirmationDialogDismissListener {
		public void onConfirmationDialogDismiss(int tag);
	}
	
	public interface OnConfirmationDialogButtonClickListener {
		public void onConfirmationDialogButtonClick(int which, int tag);
	}
	
	private OnConfirmationDialogDismissListener onDismissListener_;
	private OnConfirmationDialogButtonClickListener onButtonClickListener_;
	private String title_, message_, positiveButton_, negativeButton_;
	/**
	 * If INPUT_TAG is missing, Bundle.getInt returns 0.
	 */
	private int mTag_;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof OnConfirmationDialogButtonClickListener) {
			onButtonClickListener_ = (OnConfirmationDialogButtonClickListener) activity;
		}
		
		if (activity instanceof OnConfirmationDialogDismissListener) {
			onDismissListener_ = (OnConfirmationDialogDismissListener) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		// There is no factory method, so the caller must set arguments under these keys. A missing
		// string key yields null.
		title_ = args.getString(INPUT_TITLE);
		message_ = args.getString(INPUT_MESSAGE);
		positiveButton_ = args.getString(INPUT_POSITIVE);
		negativeButton_ = args.getString(INPUT_NEGATIVE);
		
		mTag_ = args.getInt(INPUT_TAG);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title_)
				.setMessage(message_)
				.setPositiveButton(positiveButton_, this)
				.setNegativeButton(negativeButton_, this)
				.setCancelable(false)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A button press leads to both this callback and onDismiss, so a host that implements both
		// interfaces gets two notifications with the same tag.
		dismiss();
		
		if (onButtonClickListener_ != null) onButtonClickListener_.onConfirmationDialogButtonClick(which, mTag_);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// This runs on every dismissal, not only after a button press.
		if (onDismissListener_ != null) onDismissListener_.onConfirmationDialogDismiss(mTag_);
		
		super.onDismiss(dialog);
	}

}
