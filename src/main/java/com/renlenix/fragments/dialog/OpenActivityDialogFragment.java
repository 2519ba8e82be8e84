/*
 * Asks the user whether to open another screen and, on the positive button, starts the Intent
 * stored in the fragment arguments. onCreateDialog reads those arguments back with no null check,
 * so the fragment has to be created through newInstance.
 */
package com.renlenix.fragments.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

public class OpenActivityDialogFragment extends DialogFragment {

	public static final String INPUT_ACTIVITY_INTENT = "activityIntent";
	public static final String INPUT_MESSAGE = "message";
	public static final String INPUT_TITLE = "title";
	
	public static OpenActivityDialogFragment newInstance(int titleResId, int messageResId, Intent activityIntent) {
		Bundle args = new Bundle();
		args.putInt(INPUT_TITLE, titleResId);
		args.putInt(INPUT_MESSAGE, messageResId);
		args.putParcelable(INPUT_ACTIVITY_INTENT, activityIntent);
		
		OpenActivityDialogFragment f = new OpenActivityDialogFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		Bundle args = getArguments();
		int titleResId = args.getInt(INPUT_TITLE);
		int msgResId = args.getInt(INPUT_MESSAGE);
		// Declared final so the anonymous click listener below can capture it.
		final Intent intent = args.getParcelable(INPUT_ACTIVITY_INTENT);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleResId);
		builder.setMessage(msgResId);
		// The negative button gets no listener, so no code of this class runs when it is pressed.
		builder.setNegativeButton(android.R.string.no, null);
		builder.setPositiveButton(R.string.sb_location_disabled_okbutton, 
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// startActivity throws ActivityNotFoundException when nothing resolves
							// the Intent; catching it turns the press into a no-op instead of a
							// crash.
							startActivity(intent);
						} 
						catch (ActivityNotFoundException e) {
							// no activity can handle the intent, ignored
						}
					}
				});			
		
		return builder.create();
	}
}
