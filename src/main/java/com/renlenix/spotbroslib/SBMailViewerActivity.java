package com.renlenix.spotbroslib;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.CommonUtils;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.Utils;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiWindow;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import java.util.ArrayList;

public class SBMailViewerActivity extends RenlenixFragmentActivity 
								  implements ProfilePicObserver, SBMailViewerCellSubject.ISubjectCellListener, 
								  			 EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>, FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener{
	
	
	public static final String PREPARE_FILE_FOR_SHARING_DIALOG_FRAGMENT_TAG = "PrepareFileForSharingDialog";
	
	public static String INPUT_MESSAGE_ID = "messageId";
	public static String INPUT_WRITE_COMMENTS_ENABLED = "commentsEnabled"; 	
	public static String INPUT_LIKE_ENABLED = "likeEnabled"; 				
	public static String INPUT_FORWARD_ENABLED = "forwardEnabled"; 			
	
	
	 																	
	public static String INPUT_MESSAGE_NOTIFICATION_KEY = "inKeyMsgNotif";	
	public static String OUTPUT_MESSAGE_NOTIFICATION_KEY = "outKeyMsgNotif";	
																					

	
	
	private View m_showWriteCommentButton;
	private View m_sendCommentButton;
	
	private EditText m_commentEditText;
	
	private static final String STATE_SPINNER_TEXT = "spinnerText";
	
	private TextView m_spinnerTextView;
	private SBMailAdapter m_adapter;
	private ListView m_listView;
	private ProfilePicManager m_profilePicManager;
	ProgressDialog m_progressDialog;
	private Animation m_slideInAnim, m_fadeOutAnim;


	private static final int LOADER_PENDING_COMMENTS = 100;
	private AdapterViewFactory m_adapterViewFactory;
	

	private boolean m_bCommentsSectionOpen;
	
	
	private EmojiWindow m_emojiWindow; 
	
	private boolean m_bInConfigurationChange;	

	private AsyncTasksFragment m_asyncTaskFragment;
	
	private ImageButton m_EmojiButton, m_keyboardButton;

	private Handler m_handler;
	

	private static ImageFetcher m_imageFetcher;

	
	PrepareFileForSharingDialogFragment prepareFileForSharingDlgFrag;
	
	
	
	
	
	
	
	
	/**
	 * Every exit reports RESULT_OK. When the caller passed a notification key, the same key is
	 * echoed back under OUTPUT_MESSAGE_NOTIFICATION_KEY so the caller can tell which notification
	 * this viewer was opened for.
	 */
	@Override
	public void finish() {
		String key = getNotificationKey();
		if (key != null)
		{
			Intent data = new Intent();
			data.putExtra(OUTPUT_MESSAGE_NOTIFICATION_KEY, key);
			setResult(Activity.RESULT_OK, data);
		}
		else
		{
			setResult(Activity.RESULT_OK);
		}
		
		super.finish();
	}
	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		setContentView(R.layout.sbmail_viewer_activity);

		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		m_handler = new Handler();

		m_progressDialog = new ProgressDialog(this);

		m_listView = (ListView)findViewById(R.id.listView);
		m_slideInAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		m_fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		m_commentEditText = (EditText)findViewById(R.id.commentEditText);

		m_commentEditText.addTextChangedListener(new EmojiManager.EmojiTextWatcher(m_commentEditText.getTextSize()));

		m_commentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEmojiWindow();
			}
		});
		
		setEditTextNumLines(getResources().getConfiguration().orientation);
		
		m_showWriteCommentButton = findViewById(R.id.showWriteCommentImageButton);

		m_sendCommentButton = findViewById(R.id.sendCommentImageButton);
		
		m_profilePicManager = ProfilePicManager.GetInstance(getActivityBase().getDataBase());

		m_adapter = new SBMailAdapter();

		m_spinnerTextView = (TextView)findViewById(R.id.spinnerText);
		m_EmojiButton = (ImageButton)findViewById(R.id.showEmojiButton);
		m_EmojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showEmojiWindow();
				m_commentEditText.requestFocus();
			}
		});	
		
		m_keyboardButton = (ImageButton)findViewById(R.id.keyboardButton);
		m_keyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeEmojiWindow();
				m_commentEditText.requestFocus();
				// SHOW_FORCED so the keyboard opens even though focus may already have been on the
				// field.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_commentEditText,InputMethodManager.SHOW_FORCED);
			}
		});	
		

		m_emojiWindow = new EmojiWindow(this, findViewById(R.id.contentLayout), (ViewGroup)findViewById(R.id.emojiMockFooter));

		m_emojiWindow.setEmojiClickListener(new EmojiLayout.EmojiClickListener() {
			@Override
			public void emojiSelected(String text) {
				// The emoji text goes in at the start of the current selection.
				int cursorPosition = m_commentEditText.getSelectionStart();
				m_commentEditText.getText().insert(cursorPosition, text);
			}
		});
		// Dismissing the popup by any route restores the emoji button and hides the keyboard
		// button, mirroring showEmojiWindow.
		m_emojiWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				m_keyboardButton.post(new Runnable() {
					public void run() {					
						m_EmojiButton.setVisibility(View.VISIBLE);
						m_keyboardButton.setVisibility(View.INVISIBLE);
					}
				});
			}
		});

		
		ContextMenuHelper.registerForContextMenu(this, m_listView, new ContextMenuHelper.IContextMenuCreator() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
				getSupportMenuInflater().inflate(R.menu.sbmail_viewer_list, menu);
				menu.setHeaderTitle(R.string.options);
			}
		}, new ContextMenuHelper.IMenuItemListener() {
			
			@Override
			public boolean onMenuItemClicked(com.actionbarsherlock.view.MenuItem item, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
				boolean bHandled = false;
				if (item.getItemId() == R.id.copyTextMenu)
				{
					AdapterView.AdapterContextMenuInfo adapterInfo= (AdapterView.AdapterContextMenuInfo) menuInfo;
					Object data = m_listView.getAdapter().getItem(adapterInfo.position);
					String text = "";
					if (data instanceof SBMessageAttachmentObjectSt)
					{
						SBMessageAttachmentObjectSt attachment = (SBMessageAttachmentObjectSt)data;
						// Only attachment types 5 to 9 have copyable text; any other type, or an
						// unknown row object, copies an empty string but still shows the toast. A
						// non-numeric type makes parseInt throw NumberFormatException.
						switch(Integer.parseInt(attachment.GetType()))
						{
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
								text = attachment.GetData();
							break;

							default:
							break;
						}
					}
					else if (data instanceof PendingComment)
					{
							PendingComment comment = (PendingComment)data;
							text = comment.getCommentData().GetCommentText(); 
					}
					else if (data instanceof SBMessageCommentObjectSt)
					{
						text = ((SBMessageCommentObjectSt)data).GetCommentText();
					}

					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);

					showToast(R.string.text_copied);
					bHandled = true;
				}
				return bHandled;
			}
		});

		m_commentEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bHandled = false;

				switch(keyCode)
				{
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					{
						boolean bEnterSends = getActivityBase().getSettings().getChatEnterSend();
						// Only the ACTION_DOWN half of the key press sends, so one press sends
						// once. When Enter-sends is off the event is not consumed and the EditText
						// gets the key normally.
						if (event != null)
						{
							if (event.getAction() == KeyEvent.ACTION_DOWN)
							{
								if (bEnterSends)
								{
									m_sendCommentButton.performClick();
									bHandled = true;
								}
							}
						}
					}
					break;

					default:
						break;
				}

				return bHandled;
			}
		});

		if (savedInstanceState != null)
		{
			// Order matters: showCommentSection acts only when the requested state differs from
			// m_bCommentsSectionOpen (still false here), so the flag must be updated after the
			// call, not before. The same order holds at the other toggles.
			boolean bCommentSectionOpen = savedInstanceState.getBoolean("commentSectionOpen");

			showCommentSection(bCommentSectionOpen);
			m_bCommentsSectionOpen = bCommentSectionOpen;
		}
		
		//		Comment click events
		//		---------------------
		
		m_sendCommentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				m_asyncTaskFragment.sendComment();

			}
		});
		
		m_showWriteCommentButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {		
				showCommentSection(!m_bCommentsSectionOpen);
				m_bCommentsSectionOpen = !m_bCommentsSectionOpen;
			}
		});
		
		


		// The fragment is looked up by tag and added only if absent, so there is never more than
		// one. It must exist before setSpinnerText below, which writes the text back into it.
		m_asyncTaskFragment = (AsyncTasksFragment) getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");

		if (m_asyncTaskFragment == null)
		{
			m_asyncTaskFragment = new AsyncTasksFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();

		}


		m_profilePicManager.AddObserver(this);

		setSpinnerText(m_asyncTaskFragment.getSavedSpinnerText());

		// With no message held yet, show the spinner and start a load unless one is already
		// running. Otherwise show the content right away and attach the pending-comments loader.
		if (m_asyncTaskFragment.sbmail == null)
		{
			showSpinner(false);
			if (!m_asyncTaskFragment.isLoadingSBMail())
			{
				String messageId = getMessageId();
				m_asyncTaskFragment.loadSBMail(messageId);
			}
		}
		else
		{
			showSBMail(false);
			getSupportLoaderManager().initLoader(LOADER_PENDING_COMMENTS, null, this);
		}

		// Create the factory for the list cells and attach the adapter to the listview
		m_adapterViewFactory = new AdapterViewFactory();
		m_listView.setAdapter(m_adapter);

		// Restores the pending comments that onSaveInstanceState stored in the fragment.
		ArrayList<PendingComment> lastPendingCommentsList = m_asyncTaskFragment.getPendingCommentsList();
		if (lastPendingCommentsList != null)
		{
			m_adapter.setPendingComments(m_asyncTaskFragment.getPendingCommentsList());
		}

		setSupportProgressBarIndeterminateVisibility(false);
		
		m_imageFetcher = ThubnailImageFetcher.getInstance(getSupportFragmentManager()).getImageFetcher();
		prepareFileForSharingDlgFrag = (PrepareFileForSharingDialogFragment)getSupportFragmentManager().findFragmentByTag(PREPARE_FILE_FOR_SHARING_DIALOG_FRAGMENT_TAG);

		// Comment writing is on unless the intent explicitly disables it.
		boolean writeCommentsEnabled = getIntent().getBooleanExtra(INPUT_WRITE_COMMENTS_ENABLED, true);
		m_showWriteCommentButton.setVisibility(writeCommentsEnabled ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Five lines in portrait; any other orientation gets two.
	 */
	private void setEditTextNumLines(int orientation)
	{
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			m_commentEditText.setMaxLines(5);
		}
		else
		{
			m_commentEditText.setMaxLines(2);
		}
		
	}
	
	private void showEmojiWindow()
	{
		m_EmojiButton.setVisibility(View.INVISIBLE);
		m_keyboardButton.setVisibility(View.VISIBLE);
		m_emojiWindow.showEmojiPopUp();
	}
	private void closeEmojiWindow()
	{
		if (m_emojiWindow != null && m_emojiWindow.isShowing())
			m_emojiWindow.dismiss();
	}
	private String getMessageId()
	{
		String messageId = getIntent().getStringExtra(INPUT_MESSAGE_ID);
		messageId = CommonUtils.RemoveForwardString(messageId);
		
		return messageId;
	}	
	
	private String getNotificationKey()
	{
		return getIntent().getStringExtra(INPUT_MESSAGE_NOTIFICATION_KEY);
	}
	/**
	 * Swaps the progress bar for the content. INVISIBLE keeps the hidden view's space in the
	 * layout. The fades run only when animated.
	 */
	private void showSBMail(boolean bAnimated)
	{
		View contentLayout = findViewById(R.id.contentLayout);
		View progressLayout = findViewById(R.id.progressBar);

		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.INVISIBLE);
		
		if (bAnimated)
		{
			Animation fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			Animation fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			
			contentLayout.startAnimation(fadeInAnim);
			progressLayout.startAnimation(fadeOutAnim);
		}
	}
	
	
	private void showSpinner(boolean bAnimated)
	{
		View contentLayout = findViewById(R.id.contentLayout);
		View progressLayout = findViewById(R.id.progressBar);

		contentLayout.setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		
		if (bAnimated)
		{
			Animation fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			Animation fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			
			contentLayout.startAnimation(fadeOutAnim);
			progressLayout.startAnimation(fadeInAnim);
		}
	}

	
	
	
	private String getSpinnerText()
	{
		return m_spinnerTextView.getText().toString();
	}
	/**
	 * Empty or null text hides the label. Every change is also saved in m_asyncTaskFragment so it
	 * survives recreation.
	 */
	private void setSpinnerText(String text)
	{
		m_spinnerTextView.setText(text);
		int spinnerTextVisibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
		m_spinnerTextView.setVisibility(spinnerTextVisibility);
		
		m_asyncTaskFragment.saveSpinnerText(text);
	}
	private void setSpinnerText(int resourceId)
	{
		String text = getString(resourceId);
		setSpinnerText(text);
	}

	
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks this destruction as a configuration change so onDestroy leaves the tasks in
		// m_asyncTaskFragment running. Nothing else is retained, hence the null.
		m_bInConfigurationChange = true;
		return null;
	}

	/**
	 * Back closes layers one at a time: the emoji popup first, then the comment bar. With
	 * downloads still active it asks for confirmation. Only then does it store the comment info
	 * and leave.
	 */
	@Override
	public void onBackPressed() {		
		if (this.m_emojiWindow.isShowing())
		{
			closeEmojiWindow();
		}
		else if (m_bCommentsSectionOpen)
		{
			showCommentSection(!m_bCommentsSectionOpen);
			m_bCommentsSectionOpen = !m_bCommentsSectionOpen;
		}
		else if (m_asyncTaskFragment != null && m_asyncTaskFragment.isActiveDownloadingTasks())
		{
			final ConfirmExitDialogFragment fragment = new ConfirmExitDialogFragment();
			fragment.show(getSupportFragmentManager(), "confirm");
		}
		else // default
		{
			m_asyncTaskFragment.updateMessageCommentInfo();
			super.onBackPressed();
		}

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with AddObserver in onCreate so a destroyed instance gets no more picture
		// callbacks.
		m_profilePicManager.RemoveObserver(this);

		// Tasks are shut down only on a real exit. After a rotation the new instance finds the
		// same fragment by tag and keeps using its tasks.
		if (!m_bInConfigurationChange)
		{
			m_asyncTaskFragment.shutDownTasks();
		}
		
		Utils.unbindDrawables(findViewById(android.R.id.content));
	}
	
	/**
	 * Static so the framework can recreate it. It assumes its host is an SBMailViewerActivity.
	 */
	public static class ConfirmExitDialogFragment extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	final SBMailViewerActivity 	activity = (SBMailViewerActivity)getActivity();
	    	
	        return new AlertDialog.Builder(activity)
	                .setTitle(R.string.sb_exit_sbmail_dlg_title)
	                .setMessage(R.string.sb_exit_sbmail_dlg_msg)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// Cancels the downloads and stores the comment info before finishing,
	                    	// so finish() still returns the notification key.
	                    	activity.getCA().CancelDownloadTasks();
	                    	activity.m_asyncTaskFragment.updateMessageCommentInfo();
	                    	activity.finish();

	                    }
	                })
	                .setNegativeButton(android.R.string.cancel, null)
	                .create();
	    }
	}
	

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			// Up is routed through onBackPressed so it closes the same layers and asks the same
			// confirmation.
			case android.R.id.home:
				onBackPressed();
				break;
			default: 
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The open flag is restored in onCreate. The spinner text and pending comments go into
		// m_asyncTaskFragment, which onCreate reads them back from.
		outState.putBoolean("commentSectionOpen", m_bCommentsSectionOpen);
		m_asyncTaskFragment.saveSpinnerText(getSpinnerText());

		m_asyncTaskFragment.savePendingCommentsList(m_adapter.getPendingComments());
		outState.putString(STATE_SPINNER_TEXT, getSpinnerText());
	}
	
	/**
	 * Acts only on a real transition: a request matching the current m_bCommentsSectionOpen does
	 * nothing. The caller must update the flag afterwards.
	 */
	private void showCommentSection(boolean bShow)
	{
		ViewGroup commentBarPlaceHolder = (ViewGroup)findViewById(R.id.commentBarPlaceHolder);
		View commentSeparatorShadow = findViewById(R.id.commentSeparatorShadowImageView);

		
		if (bShow && !m_bCommentsSectionOpen)
		{	
			commentSeparatorShadow.setVisibility(View.VISIBLE);
			commentBarPlaceHolder.setVisibility(View.VISIBLE);
			commentBarPlaceHolder.startAnimation(m_slideInAnim);
			commentSeparatorShadow.startAnimation(m_slideInAnim);
			m_showWriteCommentButton.setVisibility(View.GONE);
			
			m_showWriteCommentButton.startAnimation(m_fadeOutAnim);

			// Keyboard failures are swallowed so the bar still opens. The same applies to the hide
			// path below.
			try
			{
				m_commentEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_commentEditText,0);
			}
			catch (Exception e) {}
		}

		else if (!bShow && m_bCommentsSectionOpen)
		{
			try
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_commentEditText.getWindowToken(),0);
				closeEmojiWindow();
			}
			catch (Exception e) {}

			commentBarPlaceHolder.setVisibility(View.GONE);
			commentSeparatorShadow.setVisibility(View.INVISIBLE);
			commentBarPlaceHolder.startAnimation(m_fadeOutAnim);
			commentSeparatorShadow.startAnimation(m_fadeOutAnim);
			
			m_showWriteCommentButton.setVisibility(View.VISIBLE);
			m_showWriteCommentButton.startAnimation(m_slideInAnim);

		}
	}
	
	
	
	
	/**
	 * Maps dialog actions 1, 2 and 3 to attachment actions 0, 1 and 2 (the value minus one). Any
	 * other value throws IllegalArgumentException.
	 */
	int toAttachmentAction(int fileTooHeavyDialogAction)
	{
		int attachmentAction;
		switch(fileTooHeavyDialogAction)
		{
			case 1:
				attachmentAction = 0;
				break;
			case 2:
				attachmentAction = 1;
				break;
			case 3:
				attachmentAction = 2;
				break;
			default:
				throw new IllegalArgumentException("Invalid argument: " + fileTooHeavyDialogAction);
		}
		return attachmentAction;
	}
	
	@Override
	public void onPrepareFileForSharingDialogCancelled(String fileId) {
		if (m_asyncTaskFragment != null)
		{
			// The same file id is cancelled as both a file download and an audio download.
			m_asyncTaskFragment.cancelDownloadFileTask(fileId);
			m_asyncTaskFragment.cancelDownloadAudioTask(fileId);
		}
	}
	
	
	/**
	 * A comment row in the adapter, identified by its local row id and a unique id. Its state
	 * stays null until setState is called.
	 */
	private static class PendingComment
	{
		private long m_commentRowId;
		private SBMessageCommentObjectSt m_data;
		private String m_commentUniqueId;
		public static enum State { PENDING, FAILED, SENT }; 		
		private State m_state;
		
		public PendingComment(long commentRowId, SBMessageCommentObjectSt commentData, String commentUniqueId)
		{
			m_commentRowId = commentRowId;
			m_data = commentData;
			m_commentUniqueId =  commentUniqueId; 
		}
		
		public long getCommentId() { return m_commentRowId; }
		public SBMessageCommentObjectSt getCommentData() { return m_data; }
		public void setState(State state) { m_state = state; }
		public State getState() { return m_state; }
		public String getCommentUniqueId() { return m_commentUniqueId; }
		
	}
}
