package com.renlenix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.renlenix.spotbroslib.R;

/**
 * Some utility dialogs
 */
public class DialogUtils
{
	/**
	 * Ringtone picked listener interface to set an external listener capable of getting the chosen ringtone 
	 */
	public static interface IRingtonePickerListener
	{
		/**
		 * Fired once the user has clicked the "OK" button
		 * @param ringtoneUri ringtone chosen (can be null in case silent ringtone is selected)
		 */
		public void ringtoneSelected(Uri ringtoneUri);	
	}
	
	/**
	 * Class which handles displaying the list of available ringtones and play samples
	 */
	public static class RingtonePickerDialog
	{
		private RingtoneManager m_ringtoneManager;
		private IRingtonePickerListener m_ringtoneListener;
		private Dialog m_dialog;
		private Context m_context;
		private Uri m_defaultSelectedRingtone;
		private boolean m_shown;
		
		/**
		 * @param context context
		 * @param defaultSelectedRingtone ringtone selected by default (can be null in case no ringtone is currently selected)
		 * @param ringtoneListener instance of an external ringtone listener or null if it is not managed externally
		 */
		private RingtonePickerDialog(Context context, Uri defaultSelectedRingtone, IRingtonePickerListener ringtoneListener)
		{
			m_ringtoneManager = new RingtoneManager(context);
			// The list holds notification sounds only; the type is set before getCursor is called.
			m_ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
			m_ringtoneListener = ringtoneListener;
			m_context = context;
			m_defaultSelectedRingtone = defaultSelectedRingtone;
			// The dialog, and with it the ringtone cursor, is built at construction, and rebuilt
			// in show() once a dismiss has closed the cursor.
			m_dialog = getRingtonesDialog(context, defaultSelectedRingtone, m_ringtoneManager, m_ringtoneListener);
		}
		
		/**
		 * Shows the possible ringtones for notifications' sound
		 */
		public void show()
		{
			if (m_shown && !m_dialog.isShowing())
			{
				m_ringtoneManager = new RingtoneManager(m_context);
				m_ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
				m_dialog = getRingtonesDialog(m_context, m_defaultSelectedRingtone, m_ringtoneManager, m_ringtoneListener);
			}
			m_shown = true;
			m_dialog.show();
		}
		
		/**
		 * Hide the dialog
		 */
		public void dismiss()
		{
			m_dialog.dismiss();
		}
		
		/**
		 * Stops any possibly playing ringtone
		 */
		public void stopRingtone()
		{
			m_ringtoneManager.stopPreviousRingtone();
		}
	}
	
	/**
	 * Builds a single-choice list in which item 0 is silent, item 1 is the system default, and
	 * item n ≥ 2 is the manager's ringtone at position n - 2.
	 */
	private static Dialog getRingtonesDialog(final Context context, final Uri defaultSelectedRingtone, final RingtoneManager ringtoneManager, final IRingtonePickerListener ringtoneListener)
	{
		/* we will add the silent ringtone and the default operating system ringtone choices */
		Cursor cursor = ringtoneManager.getCursor();
		// The extra rows use the same column names as the manager's cursor so the merged cursor
		// has uniform columns.
		MatrixCursor silentCursor = new MatrixCursor(cursor.getColumnNames());
		String titleColumnName = cursor.getColumnName(RingtoneManager.TITLE_COLUMN_INDEX);
		String idColumnName = cursor.getColumnName(RingtoneManager.ID_COLUMN_INDEX);
		MatrixCursor.RowBuilder rowBuilder = silentCursor.newRow();
		for (String columnName: cursor.getColumnNames())
		{
			if (columnName.equals(titleColumnName))
			{
				rowBuilder.add(context.getText(R.string.silent));
			}
			else if (columnName.equals(idColumnName))
			{
				rowBuilder.add(null);
			}
			else
			{
				rowBuilder.add(null);
			}
		}
		// In the default row, every column other than the title and the id holds the default
		// notification URI.
		MatrixCursor defaultCursor = new MatrixCursor(cursor.getColumnNames());
		rowBuilder = defaultCursor.newRow();
		final Uri defaultSystemRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		for (String columnName: cursor.getColumnNames())
		{
			if (columnName.equals(titleColumnName))
			{
				rowBuilder.add(context.getText(R.string.default_ringtone));
			}
			else if (columnName.equals(idColumnName))
			{
				rowBuilder.add(null);				
			}
			else
			{
				rowBuilder.add(defaultSystemRingtone);
			}
		}
		// The order silent, default, then the manager's rows is what the offsets of 1 and 2 used
		// below depend on.
		final MergeCursor finalCursor = new MergeCursor(new Cursor[]{silentCursor, defaultCursor, cursor});
		// Stays 0, meaning silent, when no ringtone is given or none matches.
		int selectedItemIndex = 0;
		if (defaultSelectedRingtone != null)
		{
			if (defaultSelectedRingtone.equals(defaultSystemRingtone))
			{
				/* the index 1 correspond to the default ringtone */
				selectedItemIndex = 1;
			}
			else
			{
				/* list indexes are shifted by 2 because 0 and 1 are silent and default ringtones */
				for (int i=0; i<cursor.getCount(); i++)
				{
					// For example, a match at i = 3 selects list item 5.
					Uri currentRingtoneUri = ringtoneManager.getRingtoneUri(i);
					if (currentRingtoneUri.equals(defaultSelectedRingtone))
					{
						selectedItemIndex = i + 2;
						break;
					}
				}
			}
			// getRingtoneUri repositions the manager's cursor, so it is rewound before the list
			// reads it.
			cursor.moveToFirst();
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // The title column name is looked up on the merged cursor; it is the same as the manager's
        // because all three cursors share column names.
        final Dialog dialog = builder.setSingleChoiceItems(finalCursor, selectedItemIndex, finalCursor.getColumnName(RingtoneManager.TITLE_COLUMN_INDEX), new DialogInterface.OnClickListener()
        {	
			@Override
			public void onClick(DialogInterface argDialog, int selectedIndex)
			{
				// stop any other playing ringtone
				ringtoneManager.stopPreviousRingtone();
				
				// play selected ringtone
				switch (selectedIndex)
				{
					case 0:
					// no ringtone
						break;
					case 1:
					// default operating system ringtone
						if (defaultSystemRingtone != null)
						{
							Ringtone currentRingtone = RingtoneManager.getRingtone(context, defaultSystemRingtone);
							if (currentRingtone != null)
							{
								currentRingtone.play();
							}
						}
						break;
					default:
					// any other
						Ringtone ringtone = ringtoneManager.getRingtone(selectedIndex - 2); // 2 because 0 and 1 are no ringtone and default operating system ringtone
						ringtone.play();
				}
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AlertDialog argDialog = (AlertDialog)dialog;
				// The checked position uses the same numbering as the list: 0 silent, 1 default, 2
				// and up ringtones.
				int selectedRingtoneIndex = argDialog.getListView().getCheckedItemPosition();
				if (ringtoneListener != null)
				{
					if (selectedRingtoneIndex == 0)
					{
						// no ringtone
						ringtoneListener.ringtoneSelected(null);
					}
					else if (selectedRingtoneIndex == 1)
					{
						// default operating system ringtone
						ringtoneListener.ringtoneSelected(defaultSystemRingtone);
					}
					else
					{
						// For example, list item 4 maps to the manager's ringtone 2.
						int ringtoneIndex = selectedRingtoneIndex - 2;
						ringtoneListener.ringtoneSelected(ringtoneManager.getRingtoneUri(ringtoneIndex));
					}
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create();
        
        // Closing the merged cursor also closes the three cursors it wraps, including the
        // manager's.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {	
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// stop any other playing ringtone
				ringtoneManager.stopPreviousRingtone();
				
				// close cursor
				finalCursor.close();
			}
		});
        return dialog;
	}
	
	/**
	 * Displays a dialog which allows to choose between a list of possible ringtones.
	 * @param context context
	 * @param defaultSelectedRingtone ringtone selected by default (can be null in case no ringtone is currently selected)
	 * @param ringtoneListener instance of an external ringtone listener or null if it is not managed externally
	 * @return the {@link RingtonePickerDialog} instance
	 */
	public static RingtonePickerDialog getRingtonesDialog(final Context context, final Uri defaultSelectedRingtone, final IRingtonePickerListener ringtoneListener)
	{
		// The constructor is private, so this is the way to obtain a RingtonePickerDialog.
		return new RingtonePickerDialog(context, defaultSelectedRingtone, ringtoneListener);
	}
	
	private DialogUtils()
	{
	}
}
