package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

import java.util.List;

/**
 * Asks the user to confirm sharing files whose combined size appears in the message, then reports
 * the choice to the hosting activity.
 */
public class ShareHeavyFilesAdviceDialogFragment extends DialogFragment
{
	public interface ShareHeavyFilesAdviceDialogListener
	{
		void onShareButtonClick(List<Parcelable> files);
		void onCancelButtonClick();
	}
	
	private static final String INPUT_FILES = "files";
	
	private ShareHeavyFilesAdviceDialogListener m_listener;
	private List<Parcelable> m_files;
	
	/**
	 * Factory for this Dialog Fragment; currently always returns null
	 * @param files the selected files to be shared
	 * @return null
	 */
	public static final ShareHeavyFilesAdviceDialogFragment newInstance(List<String> files)
	{
        return null;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The host must implement the listener, because both buttons call it; any other host fails
		// here with IllegalStateException.
		if (!(activity instanceof ShareHeavyFilesAdviceDialogListener))
			throw new IllegalStateException("The hosting activity must implement the interface " + ShareHeavyFilesAdviceDialogListener.class.getName());
		
		m_listener = (ShareHeavyFilesAdviceDialogListener)activity; // init listener here
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Arguments must be set before this runs. If the "files" entry is absent, m_files stays
		// null, and the count and size helpers treat that as an empty list.
		m_files = getArguments().getParcelableArrayList(INPUT_FILES);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// init data
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dlg_share_heavy_files_title);
		//set the message
		long totalMB = (long)(getTotalFileSize() / (1024 * 1024.0f));
		// The plural form is picked by the file count, and the truncated MB total fills the format
		// argument.
		String msg = getResources().getQuantityString(R.plurals.dlg_share_heavy_files_msg, getFileCount(), totalMB);
		builder.setMessage(msg)
		.setPositiveButton(R.string.dlg_share_heavy_files_positive,
			  new DialogInterface.OnClickListener()
			  {
				   public void onClick(DialogInterface dialog, int which)
				   {
					   // Inform the hosting activity that the Share option was presses
					   m_listener.onShareButtonClick(m_files);
				   }
			  }
		)
		.setNegativeButton(R.string.dlg_share_heavy_files_negative,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Inform the hosting activity that the Cancel option was presses
						m_listener.onCancelButtonClick();
					}
				}
		);
		
		return builder.create(); // Create a new dialog and return it
	}
	
	private int getFileCount()
	{
		int count = 0;
		if (m_files != null)
			count = m_files.size();
		return count;
	}
	
	/**
	 * Only two item types are accepted. A GetData string that does not parse as a number counts as
	 * 0, and any other type throws, which aborts dialog creation.
	 */
	private long getFileSize(Parcelable file)
	{
		long fileSize = 0;
		
		if (file instanceof SBMessageAttachmentObjectSt)
		{
			String rawSize = ((SBMessageAttachmentObjectSt)file).GetData();
			try
			{
				fileSize = Long.parseLong(rawSize);
			}
			catch (NumberFormatException e)
			{
				// ignore this exception. send 0 as result
			}
		} else if (file instanceof CloudItemDataSt)
		{
			fileSize = (long)((CloudItemDataSt)file).getSize();
		} else
		{
			throw new IllegalArgumentException("Not a valid file object type");
		}
		
		return fileSize;
	}
	
	/**
	 * Computes the total size of all files in the file list
	 * if files is null, returns 0
	 */
	private long getTotalFileSize()
	{
		long total = 0;
		
		if (m_files != null)
		{
			for (Parcelable p : m_files)
			{
				total += getFileSize(p);
			}
		}
		
		return total;
	}
}
