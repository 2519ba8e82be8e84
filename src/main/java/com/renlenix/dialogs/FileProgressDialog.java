package com.renlenix.dialogs;

import android.content.Context;
import android.text.TextUtils;

import com.renlenix.spotbroslib.R;
import com.renlenix.utils.FileUtils;

/**
 * File progress dialog, display information related to the download, upload, opening or preparing of a file.
 * Note that the progress will be handled external to this component, the {@link #setProgress(int)} must be called from
 * the external component responsible for the associated task, updating the progress accordingly.
 */
public class FileProgressDialog extends RenlenixProgressDialog
{
	/**
	 * Download action represented
	 */
	public static final int ACTION_DOWNLOAD = 1;
	
	/**
	 * Open action represented
	 */
	public static final int ACTION_OPEN = 2;
	
	/**
	 * Upload action represented
	 */
	public static final int ACTION_UPLOAD = 3;
	
	/**
	 * Prepare action represented
	 */
	public static final int ACTION_PREPARE = 4;
	
	/**
	 * Kept because updateTitle needs a context to resolve strings.
	 */
	private Context m_context;
	
	/**
	 * File size which is represented by the dialog, related to the progress percentage.
	 * Note that if the total number of bytes can't be determined then this field must be set to 0
	 */
	private long m_fileSize;
	
	/**
	 * Action indicated by the dialog and which will be represented in the message displayed with the filename (if available)
	 */
	private int m_action;
	
	/**
	 * Filename, if it's empty it will not be represented in the displayed message according to the actionRepresented 
	 */
	private String m_strFilename;
	
	/**
	 * Format used to represent progress description
	 */
	private String m_strProgressDescriptionFormat;
	
	/**
	 * Initializes the object and sets no action nor filename by default
	 * @param context context
	 */
	public FileProgressDialog(Context context)
	{
		super(context);
		initObject(context);
	}
	
	/**
	 * Initializes the object and sets no action nor filename by default
	 * @param context context
	 * @param fileSize file size
	 */
	public FileProgressDialog(Context context, long fileSize)
	{
		super(context);
		initObject(context);
		// A size of 0 means the total is unknown.
		m_fileSize = fileSize;
	}
	
	/**
	 * Initializes the object and sets no action nor filename by default
	 * @param context context
	 * @param theme the theme to apply to this dialog
	 */
	public FileProgressDialog(Context context, int theme)
	{
		super(context, theme);
		initObject(context);
	}
	
	/**
	 * initObject must run before setActionAndFilename, because updateTitle reads m_context.
	 */
	private FileProgressDialog(Context context, int icon, int action, String filename, long fileSize)
	{
		super(context);
		initObject(context);
		setIcon(icon);
		setActionAndFilename(action, filename);
		m_fileSize = fileSize;
	}
	
	/**
	 * Gets a default FileProgressDialog instance as a Download action over the supplied filename 
	 * @param context application context
	 * @param filename filename to represent
	 * @param fileSize file size
	 * @return FileProgressDialog instance
	 */
	public static FileProgressDialog getDefaultDownloadFileProgressDialog(Context context, String filename, long fileSize)
	{
		return new FileProgressDialog(context, R.drawable.icon, ACTION_DOWNLOAD, filename, fileSize);
	}
	
	/**
	 * Gets a default FileProgressDialog instance as a Open action over the supplied filename
	 * @param context application context
	 * @param filename filename to represent
	 * @param fileSize file size
	 * @return FileProgressDialog instance
	 */
	public static FileProgressDialog getDefaultOpenFileProgressDialog(Context context, String filename, long fileSize)
	{
		return new FileProgressDialog(context, R.drawable.icon, ACTION_OPEN, filename, fileSize);
	}
	
	/**
	 * Gets a default FileProgressDialog instance as a Upload action over the supplied filename
	 * @param context application context
	 * @param filename filename to represent
	 * @param fileSize file size
	 * @return FileProgressDialog instance
	 */
	public static FileProgressDialog getDefaultUploadFileProgressDialog(Context context, String filename, long fileSize)
	{
		return new FileProgressDialog(context, R.drawable.icon, ACTION_UPLOAD, filename, fileSize);
	}
	
	/**
	 * Gets a default FileProgressDialog instance as a Prepare action over the supplied filename
	 * @param context application context
	 * @param filename filename to represent
	 * @param fileSize file size
	 * @return FileProgressDialog instance
	 */
	public static FileProgressDialog getDefaultPrepareFileProgressDialog(Context context, String filename, long fileSize)
	{
		return new FileProgressDialog(context, R.drawable.icon, ACTION_PREPARE, filename, fileSize);
	}
	
	private void initObject(Context context)
	{
		m_context = context;
		// The default format gives text like "1.3MB/9.5MB (14%)".
		m_strProgressDescriptionFormat = "%s/%s (%d%%)";
	}
	
	/**
	 * Sets the current action and filename 
	 * @param action action (FileProgressDialog.ACTION_DOWNLOAD, FileProgressDialog.ACTION_OPEN, ...)
	 * @param filename filename
	 */
	public void setActionAndFilename(int action, String filename)
	{
		m_action = action;
		m_strFilename = filename;
		updateTitle();
	}
		
	/**
	 * Sets the current action  
	 * @param action action (FileProgressDialog.ACTION_DOWNLOAD, FileProgressDialog.ACTION_OPEN, ...)
	 */
	public void setAction(int action)
	{
		m_action = action;
		updateTitle();
	}
	
	/**
	 * Sets the current filename
	 * @param filename filename
	 */
	public void setFilename(String filename)
	{
		m_strFilename = filename;
		updateTitle();
	}
	
	/**
	 * Updates the dialog's title
	 */
	private void updateTitle()
	{
		String strTitle = null;
		// Covers both a null and an empty filename.
		boolean hasFilename = (!TextUtils.isEmpty(m_strFilename));
		// An action that is none of the constants, including the initial 0, leaves the title null.
		// Only upload has a title without a filename.
		switch (m_action)
		{
		case ACTION_DOWNLOAD:
			if (hasFilename)
			{
				strTitle = m_context.getString(R.string.downloading, m_strFilename);
			}
			break;
		case ACTION_OPEN:
			if (hasFilename)
			{
				strTitle = m_context.getString(R.string.opening, m_strFilename);
			}
			break;
		case ACTION_PREPARE:
			if (hasFilename)
			{
				strTitle = m_context.getString(R.string.preparing, m_strFilename);
			}
			break;
		case ACTION_UPLOAD:
			if (hasFilename)
			{
				strTitle = m_context.getString(R.string.uploading_x, m_strFilename);
			}
			else
			{
				strTitle = m_context.getString(R.string.uploading);
			}
			break;
		}
		// A null or empty title hides the text view; see RenlenixProgressDialog.setTitle.
		setTitle(strTitle);
	}
	
	/**
	 * Sets the file size 
	 * @param fileSize number of bytes related to this task progress report  
	 */
	public void setFileSize(long fileSize)
	{
		m_fileSize = fileSize;
	}
	
	/**
	 * Sets the format used to represent progress description
	 * @param format format string, it receives the transfered amount and the total amount to be transfered, both as
	 * readable size strings (1KB, 25MB, ... or 0 bytes), and the percentage as an integer.
	 * For example, with the format "%s/%s (%d%%)" the resulting text could be like:
	 * "1.3MB/9.5MB (14%)"
	 */
	public void setProgressDescriptionFormat(String format)
	{
		m_strProgressDescriptionFormat = format;
	}
	
	/**
	 * Sets the progress description to represent how many bytes of the total file size have been transfered so far.
	 */
	@Override
	public String onUpdateProgressDescription(int progress)
	{
		// The multiplication is done in long because m_fileSize is long, so large files do not
		// overflow int. For example, 14 × 10,000,000 / 100 = 1,400,000.
		long currentProgress = (progress * m_fileSize) / 100;
		String transferedStreamSize = FileUtils.getFileSizeAsString(currentProgress, 1, "0 bytes");
		String transferedStreamMax = FileUtils.getFileSizeAsString(m_fileSize, 1, "0 bytes");
		// The arguments are passed in the order transferred, total, percentage, so a custom format
		// must consume them as %s, %s, %d.
		return String.format(m_strProgressDescriptionFormat, transferedStreamSize, transferedStreamMax, progress);
	}
}
