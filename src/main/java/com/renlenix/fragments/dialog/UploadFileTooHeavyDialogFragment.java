/*
 * Shows a two-button alert saying a file is too large to upload, with its size in whole megabytes.
 * newInstance stores the file source, byte length and an extras bundle in the fragment arguments,
 * and onCreate reads them back into fields before onCreateDialog formats the message. The fragment
 * listens to both buttons itself and passes the button code, source and extras to the hosting
 * activity, but only if that activity implements the callback interface.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

public class UploadFileTooHeavyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private static final String INPUT_FILE_SOURCE = "com.renlenix.spotbroslib.FILE_SOURCE";
	private static final String INPUT_FILE_LENGTH = "com.renlenix.spotbroslib.FILE_LENGTH";
	private static final String INPUT_EXTRAS = "com.renlenix.spotbroslib.EXTRAS";
	
	private String m_strFileSource;
	private long m_fileLength; //file length in bytes
	private Bundle m_extras;
	
	private IUploadFileTooHeavyDialogCallback m_callback;
	
	/**
	 * Interface that a host activity may implement to be notified of button clicks
	 */
	public interface IUploadFileTooHeavyDialogCallback
	{
		void onUploadFileTooHeavyDialogClick(int which, String strFileSource, Bundle extras);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The callback is optional: a host that does not implement it still gets the dialog, and
		// its button clicks are silently dropped in onClick.
		if (activity instanceof IUploadFileTooHeavyDialogCallback)
		{
			m_callback = (IUploadFileTooHeavyDialogCallback)activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		
		// With no arguments the fields keep their defaults, a null source and a length of 0, so
		// the message shows 0 MB.
		if (args != null)
		{
			m_strFileSource = args.getString(INPUT_FILE_SOURCE);
			m_fileLength = args.getLong(INPUT_FILE_LENGTH);
			m_extras = args.getBundle(INPUT_EXTRAS);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Integer division truncates, e.g. 5,767,168 bytes (5.5 MB) is shown as 5, and anything
		// under 1,048,576 bytes as 0.
		long fileLenMB = m_fileLength / (1024 * 1024);
		String msg = getString(R.string.dlg_upload_file_too_heavy__msg, fileLenMB);
		
		return new AlertDialog.Builder(getActivity())
	        .setTitle(R.string.dlg_upload_file_too_heavy__title)
	        .setMessage(msg)
	        .setPositiveButton(R.string.dlg_upload_file_too_heavy__positive, this)
	        .setNegativeButton(R.string.dlg_upload_file_too_heavy__negative, this)
	        .create();
	}
	
	// creates the dialog and sets its arguments in one go
	public static UploadFileTooHeavyDialogFragment newInstance(String strFileSource, long fileLength, Bundle extras)
	{
		UploadFileTooHeavyDialogFragment frag = new UploadFileTooHeavyDialogFragment();
		Bundle args = new Bundle();
		
		args.putString(INPUT_FILE_SOURCE, strFileSource);
		args.putLong(INPUT_FILE_LENGTH, fileLength);
		args.putBundle(INPUT_EXTRAS, extras);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (m_callback != null)
		{
			// Both buttons share this handler, so the host tells them apart by which
			// (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
			m_callback.onUploadFileTooHeavyDialogClick(which, m_strFileSource, m_extras);
		}
	}
}
