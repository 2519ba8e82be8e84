/*
 * Shows an image resource in a title-less dialog and can close it when the image is tapped.
 * newInstance stores the resource id and the close flag as arguments. onCreateDialog reads the id
 * and onClick reads the flag, both without a null check, so the fragment has to be built through
 * newInstance.
 */
package com.renlenix.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

public class PictureDialogFragment extends DialogFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before onCreateDialog, which is when a DialogFragment style has to
        // be set to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogHolo);
    }

    public static PictureDialogFragment newInstance(int imgId, boolean closeOnTap) {
        PictureDialogFragment frag = new PictureDialogFragment();

        // store the args
        Bundle args = new Bundle();
        args.putInt("img", imgId);
        args.putBoolean("closeOnTap", closeOnTap);
        frag.setArguments(args);

        return frag;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// get arguments
		Bundle args = getArguments();
		int img = args.getInt("img");

		// layout
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.helpscreen, null);
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		iv.setImageResource(img);
		// Only taps on the image itself reach onClick.
		iv.setOnClickListener(this);

		Dialog dlg = new AlertDialog.Builder(getActivity())
														.setView(v)
														.create();

		return dlg;
	}

    @Override
    public void onClick(View v) {
    	// When the flag is false, taps do nothing.
    	if (getArguments().getBoolean("closeOnTap")) {
    		dismiss();
    	}
    }
}
