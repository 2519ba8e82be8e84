/*
 * Warns that a file is large and asks what to do with it, for a cloud item, a message attachment,
 * or a bare size with its URI, type and md5. Each newInstance overload stores only the inputs it
 * receives, and onCreate reads every key back, so absent ones become null, 0 or false. The file
 * size comes from the explicit size first, then the cloud item, then the attachment. getAction
 * prefers the cloud-item action over the attachment action, and it chooses the title, message and
 * buttons. onClick turns the pressed button into a DialogButton and reports it to each listener
 * interface the host activity implements.
 */
package com.renlenix.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;

/**
 * Warns the user that a file is too heavy and asks how to proceed with it.
 *
 */
public class FileTooHeavyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	public static final String INPUT_CLOUD_ITEM = "com.renlenix.spotbroslib.CLOUD_ITEM";
	public static final String INPUT_OWN_CLOUD = "com.renlenix.spotbroslib.OWN_CLOUD";
	public static final String INPUT_CLOUD_ITEM_ACTION = "com.renlenix.spotbroslib.CLOUD_ITEM_ACTION";
	public static final String INPUT_FILE_SIZE = "com.renlenix.spotbroslib.FILE_SIZE";
	public static final String INPUT_ATTACHMENT = "com.renlenix.spotbroslib.ATTACHMENT";
	public static final String INPUT_ATTACHMENT_ACTION = "com.renlenix.spotbroslib.ATTACHMENT_ACTION";
	public static final String INPUT_ATTACHMENT_URI = "com.renlenix.spotbroslib.ATTACHMENT_URI";
	public static final String INPUT_ATTACHMENT_IN_DISK = "com.renlenix.spotbroslib.ATTACHMENT_IN_DISK";
	public static final String INPUT_FILE_TYPE = "com.renlenix.spotbroslib.FILE_TYPE";
	public static final String INPUT_ATTACHMENT_MD5 = "com.renlenix.spotbroslib.ATTACHMENT_MD5";
	
	/**
	 * ACTION_NONE equals the 0 that Bundle.getInt returns for a missing key. This is how getAction
	 * falls back to the attachment action when no cloud-item action was stored.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_DOWNLOAD = 1;
	public static final int ACTION_OPEN = 2;
	public static final int ACTION_SHARE = 3;
	
	/**
	 * BUTTON_TO_MY_CLOUD is reported for the neutral button, and BUTTON_CANCEL for the negative
	 * one.
	 */
	public enum DialogButton {
		BUTTON_OPEN,
		BUTTON_DOWNLOAD,
		BUTTON_DOWNLOAD_AND_SHARE,
		BUTTON_TO_MY_CLOUD,
		BUTTON_CANCEL;
	}
	
	/**
	 * Create a new instance of this fragment, providing the CloudItemDataSt of
	 * the file to assess.
	 */
	static public FileTooHeavyDialogFragment newInstance(CloudItemDataSt data) {
		// The defaults are: not from the own cloud, and ACTION_OPEN.
		return newInstance(data, false);
	}
	
	static public FileTooHeavyDialogFragment newInstance(CloudItemDataSt data, boolean bFromOwnCloud) {
		return newInstance(data, bFromOwnCloud, ACTION_OPEN);
	}

	static public FileTooHeavyDialogFragment newInstance(CloudItemDataSt data,
			boolean bFromOwnCloud, int action) {
		FileTooHeavyDialogFragment frag = new FileTooHeavyDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(INPUT_CLOUD_ITEM, data);
		args.putBoolean(INPUT_OWN_CLOUD, bFromOwnCloud);
		args.putInt(INPUT_CLOUD_ITEM_ACTION, action);
		frag.setArguments(args);
		return frag;
	}
	
	static public FileTooHeavyDialogFragment newInstance(SBMessageAttachmentObjectSt att) {
		// The defaults are ACTION_DOWNLOAD, no URI, and not on disk.
		return newInstance(att, ACTION_DOWNLOAD);
	}
	
	static public FileTooHeavyDialogFragment newInstance(SBMessageAttachmentObjectSt att, int action) {
		return newInstance(att, action, null);
	}

	static public FileTooHeavyDialogFragment newInstance(
			SBMessageAttachmentObjectSt att, int action, String strUri) {
		return newInstance(att, action, strUri, false);
	}
	
	static public FileTooHeavyDialogFragment newInstance(
			SBMessageAttachmentObjectSt att, int action, String strUri, boolean bInDisk) {
		FileTooHeavyDialogFragment frag = new FileTooHeavyDialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(INPUT_ATTACHMENT, att);
		args.putInt(INPUT_ATTACHMENT_ACTION, action);
		args.putString(INPUT_ATTACHMENT_URI, strUri);
		args.putBoolean(INPUT_ATTACHMENT_IN_DISK, bInDisk);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * No attachment object is stored, so m_attachment stays null and listeners receive a null
	 * attachment. The size is taken directly from INPUT_FILE_SIZE.
	 */
	static public FileTooHeavyDialogFragment newInstance(
			long fileSize, int action, String strUri, boolean bInDisk, int fileType, String fileMd5) {
		FileTooHeavyDialogFragment frag = new FileTooHeavyDialogFragment();
		Bundle args = new Bundle();
		args.putLong(INPUT_FILE_SIZE, fileSize);
		args.putInt(INPUT_ATTACHMENT_ACTION, action);
		args.putString(INPUT_ATTACHMENT_URI, strUri);
		args.putBoolean(INPUT_ATTACHMENT_IN_DISK, bInDisk);
		args.putInt(INPUT_FILE_TYPE, fileType);
		args.putString(INPUT_ATTACHMENT_MD5, fileMd5);
		frag.setArguments(args);
		return frag;
	}

	public interface HeavyCloudItemDialogListener {
		void onHeavyCloudItemDialogButtonClick(DialogButton button,
				CloudItemDataSt data);
	}
	
	/**
	 * A host may implement both listener interfaces, and onClick then calls both.
	 */
	public interface HeavyAttachmentDialogListener {
		void onHeavyAttachmentDialogButtonClick(DialogButton button,
				SBMessageAttachmentObjectSt att, Uri uri, int action, boolean bInDisk, int fileType, String fileMd5);
	}

	private CloudItemDataSt m_cloudItem;
	private boolean m_bFromOwnCloud;
	private HeavyCloudItemDialogListener m_cloudCallback;
	private SBMessageAttachmentObjectSt m_attachment;
	private int m_attachmentAction, m_cloudItemAction;
	private String m_strAttachmentUri;
	private HeavyAttachmentDialogListener m_messageCallback;
	private long m_fileSize;
	private boolean m_bAttachmentInDisk;
	private int m_fileType;
	private String m_strFileMd5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Keep whichever callback interfaces the host activity implements
		try {
			// If the cast fails, the exception is swallowed and the field stays null.
			m_cloudCallback = (HeavyCloudItemDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface
		}

		try {
			m_messageCallback = (HeavyAttachmentDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		m_cloudItem = args.getParcelable(INPUT_CLOUD_ITEM);
		m_bFromOwnCloud = args.getBoolean(INPUT_OWN_CLOUD, false);
		m_attachment = args.getParcelable(INPUT_ATTACHMENT);
		m_attachmentAction = args.getInt(INPUT_ATTACHMENT_ACTION);
		m_cloudItemAction = args.getInt(INPUT_CLOUD_ITEM_ACTION);
		m_strAttachmentUri = args.getString(INPUT_ATTACHMENT_URI);
		m_bAttachmentInDisk = args.getBoolean(INPUT_ATTACHMENT_IN_DISK);
		// containsKey is needed because getLong returns 0 for an absent key, which would hide the
		// cloud item's or the attachment's size.
		if (args.containsKey(INPUT_FILE_SIZE)) {
			m_fileSize = args.getLong(INPUT_FILE_SIZE);
		} else if (m_cloudItem != null) {
			m_fileSize = (long) m_cloudItem.getSize();
		} else if (m_attachment != null) {
			// The attachment size arrives as a string. A value that is not numeric makes
			// Long.parseLong throw from onCreate.
			m_fileSize = Long.parseLong(m_attachment.GetSize());
		}
		
		m_fileType = args.getInt(INPUT_FILE_TYPE);
		m_strFileMd5 = args.getString(INPUT_ATTACHMENT_MD5);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String strSiteUrl = getString(R.string.site_url);
		int titleRes, msgRes, posRes;
		String msg;
		boolean bFromOwnCloud;
		// The own-cloud wording applies only to cloud items. Only the cloud-item factory sets
		// INPUT_OWN_CLOUD.
		if (m_cloudItem != null && m_bFromOwnCloud) {
			bFromOwnCloud = true;
		} else {
			bFromOwnCloud = false;
		}
		
		// Rounds up to whole mebibytes. For example, 1048577 bytes gives about 1.000001, which
		// becomes 2, and 0 bytes gives 0.
		long fileSizeMb = (long) Math.ceil(m_fileSize / 1048576.0);

		switch (getAction()) {
		case ACTION_DOWNLOAD:
			titleRes = R.string.dlg_download_heavy_file_title;
			msgRes = (bFromOwnCloud) ? R.string.dlg_download_heavy_file_msg_owncloud : R.string.dlg_download_heavy_file_msg;
			msg = getString(msgRes, fileSizeMb, strSiteUrl);
			posRes = R.string.dlg_download_heavy_file_positive;
			break;
		case ACTION_OPEN:
			titleRes = R.string.dlg_open_heavy_file_title;
			msgRes = (bFromOwnCloud) ? R.string.dlg_open_heavy_file_msg_owncloud : R.string.dlg_open_heavy_file_msg;
			msg = getString(msgRes, fileSizeMb, strSiteUrl);
			posRes = R.string.dlg_open_heavy_file_btn_positive;
			break;
		case ACTION_SHARE:
			titleRes = R.string.dlg_share_heavy_files_title;
			// The plural quantity is fixed at 1, so the share message always uses its singular
			// form.
			msgRes = R.plurals.dlg_share_heavy_files_msg;
			msg = getResources().getQuantityString(msgRes, 1, fileSizeMb);
			posRes = R.string.dlg_share_heavy_files_positive;
			break;
		default:
			// ACTION_NONE or any unknown action makes building the dialog throw.
			throw new IllegalStateException("Invalid action: " + getAction());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(titleRes).setMessage(msg)
				.setPositiveButton(posRes, this)
				.setNegativeButton(android.R.string.cancel, this);

		// The neutral button is offered only when the file is not from the own cloud and the
		// action is not a share.
		if (!m_bFromOwnCloud && (getAction() != ACTION_SHARE)) {
			builder.setNeutralButton(R.string.dlg_open_heavy_file_btn_neutral,
					this);
		}

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();

		DialogButton button = null;
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			switch (getAction()) {
			case ACTION_DOWNLOAD:
				button = DialogButton.BUTTON_DOWNLOAD;
				break;
			case ACTION_OPEN:
				button = DialogButton.BUTTON_OPEN;
				break;
			case ACTION_SHARE:
				button = DialogButton.BUTTON_DOWNLOAD_AND_SHARE;
				break;
			// If the action is unknown, button stays null and reaches the listeners as null.
			default:
				break;
			}
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			button = DialogButton.BUTTON_TO_MY_CLOUD;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			button = DialogButton.BUTTON_CANCEL;
			break;
		default:
			break;
		}

		// The cloud callback receives m_cloudItem even for dialogs created from an attachment, in
		// which case the item is null. The same holds the other way round for the attachment
		// callback.
		if (m_cloudCallback != null) {
			m_cloudCallback.onHeavyCloudItemDialogButtonClick(button,
					m_cloudItem);
		}
		if (m_messageCallback != null) {
			// This passes m_attachmentAction rather than getAction(), so for cloud-item dialogs
			// the action value is 0.
			m_messageCallback.onHeavyAttachmentDialogButtonClick(button,
					m_attachment, getAttachmentUri(), m_attachmentAction, m_bAttachmentInDisk, m_fileType, m_strFileMd5);
		}
	}
	
	/**
	 * Returns null when no URI string was supplied.
	 */
	private Uri getAttachmentUri() {
		if (m_strAttachmentUri != null) {
			return Uri.parse(m_strAttachmentUri);
		}
		return null;
	}
	
	/**
	 * The cloud-item action wins whenever it is non-zero.
	 */
	private int getAction() {
		if (m_cloudItemAction != ACTION_NONE) {
			return m_cloudItemAction;
		} else {
			return m_attachmentAction;
		}
	}

}
