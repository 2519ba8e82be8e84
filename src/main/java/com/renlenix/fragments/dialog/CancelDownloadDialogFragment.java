/*
 * Shows a two-button dialog about cancelling a download and passes the pressed button, together
 * with the download id, to the host activity. newInstance stores the id in the arguments, onCreate
 * reads it back, and onClick hands it to the listener captured in onAttach. If the activity does
 * not implement the listener, clicks have no effect.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

/**
 * Dialog asking the user whether to cancel a download.
 */
public class CancelDownloadDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public interface CancelDownloadDialogListener {
    	/**
    	 * The which value is the DialogInterface constant of the pressed button, such as
    	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
    	 */
    	void onCancelDownloadDialogButtonClick(long downloadId, int which);
    }
    
    /**
     * Create a new instance of this fragment, providing the id of the
     * download to cancel.
     */
    static public CancelDownloadDialogFragment newInstance(long downloadId) {
    	CancelDownloadDialogFragment frag = new CancelDownloadDialogFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments lets it survive fragment recreation, when onCreate reads
        // it again.
        args.putLong(INPUT_DOWNLOAD_ID, downloadId);
        frag.setArguments(args);
        return frag;
    }
    
    public static final String INPUT_DOWNLOAD_ID = "com.renlenix.spotbroslib.fragments.dialog.DOWNLOAD_ID";
    
    private long m_downloadId;
    private CancelDownloadDialogListener m_callback;

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	if (activity instanceof CancelDownloadDialogListener) {
    		m_callback = (CancelDownloadDialogListener) activity;
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		// This expects the fragment to come from newInstance. Without arguments, getArguments
		// returns null and this line throws.
		m_downloadId = args.getLong(INPUT_DOWNLOAD_ID);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dlg_cancel_download_title)
				.setMessage(R.string.dlg_cancel_download_msg)
				.setPositiveButton(R.string.dlg_cancel_download_positive, this)
				.setNegativeButton(R.string.dlg_cancel_download_negative, this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (m_callback != null) m_callback.onCancelDownloadDialogButtonClick(m_downloadId, which);
	}

}
