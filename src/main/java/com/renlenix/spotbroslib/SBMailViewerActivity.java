/*
 * Shows one mail message as a scrolling list: the subject first, then the body attachments (text,
 * pictures, audio, video, maps, links and files), then the loaded comments, and last the comments
 * still waiting in the local pending-comments table. The activity owns the views and the comment
 * bar. The retained AsyncTasksFragment owns the loaded mail, the per-attachment metadata maps and
 * the loading and download tasks, so these outlive a rotation. A server reply goes through
 * PrepareSBMailTask, which reorders the attachments and builds the display text, and then into
 * SBMailAdapter, whose getView asks AdapterViewFactory to build or rebind each cell. A cell starts
 * its prepare or download task on first bind; the task writes into a metadata map and calls
 * notifyDataSetChanged, which rebinds the cell with the new state.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.ApplicationDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.api.events.CApiGetSBMessage_R;
import com.renlenix.api.events.GenericResultRsp;
import com.renlenix.api.events.GenericResultSt;
import com.renlenix.api.events.SBMessageAttachmentObjectSt;
import com.renlenix.api.events.SBMessageCommentObjectSt;
import com.renlenix.api.events.SBMessageDataAttachmentSt;
import com.renlenix.api.events.SBMessageObjectSt;
import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.api.events.mycloud.CApiAddItemsToCloud_R;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.CopyFileAsyncTask;
import com.renlenix.asynctasks.DownloadFileTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.common.CommonUtils;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.fragments.dialog.AddToCloudInfoDialogFragment;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.Connectivity;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.MessageUtils;
import com.renlenix.utils.Metadata;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiWindow;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.recycling.RecyclingSBMailViewerCellPicture;
import com.renlenix.views.sbmailviewer.SBMailViewerCellAudio;
import com.renlenix.views.sbmailviewer.SBMailViewerCellComment;
import com.renlenix.views.sbmailviewer.SBMailViewerCellFile;
import com.renlenix.views.sbmailviewer.SBMailViewerCellLink;
import com.renlenix.views.sbmailviewer.SBMailViewerCellMap;
import com.renlenix.views.sbmailviewer.SBMailViewerCellParagraph;
import com.renlenix.views.sbmailviewer.SBMailViewerCellPicture;
import com.renlenix.views.sbmailviewer.SBMailViewerCellQuote;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import com.renlenix.views.sbmailviewer.SBMailViewerCellTitle;
import com.renlenix.views.sbmailviewer.SBMailViewerCellUnknownAttachment;
import com.renlenix.views.sbmailviewer.SBMailViewerCellVideo;
import com.renlenix.views.sbmailviewer.SBMailViewerCellWrapper;
import com.renlenix.views.sbmailviewer.SBMailViewerCellYouTubeVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SBMailViewerActivity extends RenlenixFragmentActivity 
								  implements ProfilePicObserver, SBMailViewerCellSubject.ISubjectCellListener, 
								  			 EmojiLayout.EmojiClickListener, LoaderManager.LoaderCallbacks<Cursor>, FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener{
	
	
	/**
	 * Tag of the share-progress dialog fragment. onCreateInternal looks the dialog up by this tag
	 * after recreation, so prepareFileForSharingDlgFrag points at the live instance; the download
	 * tasks show it under the same string written as a literal.
	 */
	public static final String PREPARE_FILE_FOR_SHARING_DIALOG_FRAGMENT_TAG = "PrepareFileForSharingDialog";
	
	/**
	 * Intent extra holding the id of the mail to show. It is read only through getMessageId, which
	 * strips the forward marker with CommonUtils.RemoveForwardString first.
	 */
	public static String INPUT_MESSAGE_ID = "messageId";
	/**
	 * Boolean extras read with a default of true. This one hides the write-comment button when
	 * false; the like and forward flags below are handed to the subject cell in createView.
	 */
	public static String INPUT_WRITE_COMMENTS_ENABLED = "commentsEnabled"; 	
	public static String INPUT_LIKE_ENABLED = "likeEnabled"; 				
	public static String INPUT_FORWARD_ENABLED = "forwardEnabled"; 			
	
	
	 																	
	/**
	 * Optional key supplied by the caller. finish copies it into the result Intent under
	 * OUTPUT_MESSAGE_NOTIFICATION_KEY, so it travels back to the caller together with RESULT_OK.
	 */
	public static String INPUT_MESSAGE_NOTIFICATION_KEY = "inKeyMsgNotif";	
	public static String OUTPUT_MESSAGE_NOTIFICATION_KEY = "outKeyMsgNotif";	
																					

	
	
	/**
	 * Toggle for the comment bar. It is hidden while the bar is open, and hidden for good when the
	 * intent disables writing comments.
	 */
	private View m_showWriteCommentButton;
	private View m_sendCommentButton;
	
	/**
	 * Comment input. An emoji text watcher sized to its text size is attached in onCreateInternal,
	 * and the fragment's sendComment reads the text from here and clears it.
	 */
	private EditText m_commentEditText;
	
	private static final String STATE_SPINNER_TEXT = "spinnerText";
	
	/**
	 * Status line under the progress spinner. setSpinnerText collapses it with GONE when the text
	 * is empty or null, and saves the same text into the retained fragment.
	 */
	private TextView m_spinnerTextView;
	private SBMailAdapter m_adapter;
	private ListView m_listView;
	private ProfilePicManager m_profilePicManager;
	ProgressDialog m_progressDialog;
	/**
	 * Shared animation objects for opening and closing the comment bar; showCommentSection starts
	 * the same instance on more than one view at once.
	 */
	private Animation m_slideInAnim, m_fadeOutAnim;


	/**
	 * Loader id of the pending-comments cursor. The loader is started in onCreateInternal after a
	 * rotation, or by PrepareSBMailTask once the mail is ready.
	 */
	private static final int LOADER_PENDING_COMMENTS = 100;
	/**
	 * Builds and binds the list cells. It must exist before the adapter is attached, because
	 * getView calls it for every row that is not a pending comment.
	 */
	private AdapterViewFactory m_adapterViewFactory;
	

	/**
	 * True while the comment bar is shown. showCommentSection compares against it before it
	 * changes, so every caller flips the flag only after the call.
	 */
	private boolean m_bCommentsSectionOpen;
	
	
	/**
	 * Emoji picker popup. Tapping the edit text, pressing the keyboard button, pressing Back or
	 * closing the comment bar dismisses it.
	 */
	private EmojiWindow m_emojiWindow; 
	
	/**
	 * Set when the system asks for a non-configuration instance. onDestroy reads it and then
	 * leaves the retained fragment's tasks running instead of shutting them down.
	 */
	private boolean m_bInConfigurationChange;	

	/**
	 * Retained headless fragment, found or created in onCreateInternal. Many activity methods
	 * dereference it and expect it to be non-null from that point on.
	 */
	private AsyncTasksFragment m_asyncTaskFragment;
	
	private ImageButton m_EmojiButton, m_keyboardButton;

	/**
	 * Created in onCreateInternal on the main thread, so runnables that observer callbacks post
	 * here touch the views on the UI thread.
	 */
	private Handler m_handler;
	

	/**
	 * Static, so all instances share it and each onCreateInternal replaces it. The fragment's
	 * tasks borrow it through getImageFetcher to add bitmaps to its cache.
	 */
	private static ImageFetcher m_imageFetcher;

	
	/**
	 * Share-progress dialog. The download tasks create it when a share starts, and
	 * onCreateInternal finds it again by tag after recreation.
	 */
	PrepareFileForSharingDialogFragment prepareFileForSharingDlgFrag;
	
	
	
	
	
	
	
	
	/**
	 * Always returns RESULT_OK. When the caller supplied a notification key, the key goes back in
	 * the result data; otherwise the result carries no Intent.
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
	/**
	 * Builds the screen in a fixed order: views and listeners first, then the retained fragment,
	 * then a fresh load or a redisplay of the retained mail, and only then the cell factory and
	 * the adapter. After a rotation the fragment still holds the prepared mail, so showSBMail runs
	 * without animation and the pending-comments loader is attached again; on a first start the
	 * spinner stays until PrepareSBMailTask finishes.
	 */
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

		// Tapping the text field dismisses the emoji popup if it is showing.
		m_commentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEmojiWindow();
			}
		});
		
		// Limits the field to 5 lines in portrait and 2 otherwise, using the orientation at
		// creation time; if a rotation recreates the activity this runs again.
		setEditTextNumLines(getResources().getConfiguration().orientation);
		
		m_showWriteCommentButton = findViewById(R.id.showWriteCommentImageButton);

		m_sendCommentButton = findViewById(R.id.sendCommentImageButton);
		
		// Profile pictures come from a shared manager; this activity registers as its observer
		// further down and removes itself in onDestroy.
		m_profilePicManager = ProfilePicManager.GetInstance(getActivityBase().getDataBase());

		m_adapter = new SBMailAdapter();

		m_spinnerTextView = (TextView)findViewById(R.id.spinnerText);
		// The emoji button opens the popup and swaps itself for the keyboard button; focus then
		// goes back to the comment field so inserted emoji land there.
		m_EmojiButton = (ImageButton)findViewById(R.id.showEmojiButton);
		m_EmojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showEmojiWindow();
				m_commentEditText.requestFocus();
			}
		});	
		
		// The keyboard button closes the popup and forces the soft keyboard up on the comment
		// field; the popup's dismiss listener then brings the emoji button back.
		m_keyboardButton = (ImageButton)findViewById(R.id.keyboardButton);
		m_keyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeEmojiWindow();
				m_commentEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(m_commentEditText,InputMethodManager.SHOW_FORCED);
			}
		});	
		

		m_emojiWindow = new EmojiWindow(this, findViewById(R.id.contentLayout), (ViewGroup)findViewById(R.id.emojiMockFooter));

		// A chosen emoji is inserted at the selection start, that is at the cursor, rather than
		// appended to the end of the text.
		m_emojiWindow.setEmojiClickListener(new EmojiLayout.EmojiClickListener() {
			@Override
			public void emojiSelected(String text) {
				int cursorPosition = m_commentEditText.getSelectionStart();
				m_commentEditText.getText().insert(cursorPosition, text);
			}
		});
		// The button swap is posted to the keyboard button's message queue, so it runs after the
		// dismiss call has returned.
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

		
		// Long-press menu with a single copy-text item. The handler copies the raw data of
		// attachment types 5 to 9 (paragraph, quote, title, link and subject, as createView builds
		// them) and the text of loaded or pending comments; any other row copies an empty string.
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
						// The type arrives as a numeric string, so an unparsable type throws
						// NumberFormatException here, as in every other type switch of this class.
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

					// This is the text-package clipboard manager, whose setText replaces the
					// clipboard contents with plain text.
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);

					showToast(R.string.text_copied);
					bHandled = true;
				}
				return bHandled;
			}
		});

		// Enter and DPAD center send the comment only when the chat setting asks for it, and only
		// on key down, so one press sends once. When the setting is off the key stays unhandled
		// and the field processes it normally.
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

		// After recreation the saved flag reopens the bar. m_bCommentsSectionOpen is still false
		// at this point, so showCommentSection(true) passes its guard and the flag is set
		// afterwards.
		if (savedInstanceState != null)
		{
			boolean bCommentSectionOpen = savedInstanceState.getBoolean("commentSectionOpen");

			showCommentSection(bCommentSectionOpen);
			m_bCommentsSectionOpen = bCommentSectionOpen;
		}
		
		//		Comment click events
		//		---------------------
		
		m_sendCommentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				// Sending is done by the retained fragment, which reads the text back from this
				// activity's edit field.
				m_asyncTaskFragment.sendComment();

			}
		});
		
		// Toggles the bar; the flag flips after the call because showCommentSection decides by the
		// old value.
		m_showWriteCommentButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {		
				showCommentSection(!m_bCommentsSectionOpen);
				m_bCommentsSectionOpen = !m_bCommentsSectionOpen;
			}
		});
		
		


		// The headless fragment is retained, so it is looked up by tag first and only created on a
		// first start. The add commit is asynchronous, so its onCreate may run after the calls
		// below.
		m_asyncTaskFragment = (AsyncTasksFragment) getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");

		if (m_asyncTaskFragment == null)
		{
			m_asyncTaskFragment = new AsyncTasksFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();

		}


		// Removed again in onDestroy.
		m_profilePicManager.AddObserver(this);

		// Restores the status text the fragment saved before recreation; a null text hides the
		// view.
		setSpinnerText(m_asyncTaskFragment.getSavedSpinnerText());

		// No prepared mail yet. Either a request from before the rotation is still running, and
		// its reply will reach the fragment, or a new one is sent here.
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
			// The retained mail is already prepared, so it is shown at once and the
			// pending-comments loader is attached to this activity's callbacks.
			showSBMail(false);
			getSupportLoaderManager().initLoader(LOADER_PENDING_COMMENTS, null, this);
		}

		// Create the factory for the list cells and attach the adapter to the listview
		m_adapterViewFactory = new AdapterViewFactory();
		// Attached only now that the factory exists; getCount stays 0 until the fragment's sbmail
		// is set.
		m_listView.setAdapter(m_adapter);

		// Pending comments saved in onSaveInstanceState come back through the fragment, and the
		// adapter takes the same list instance.
		ArrayList<PendingComment> lastPendingCommentsList = m_asyncTaskFragment.getPendingCommentsList();
		if (lastPendingCommentsList != null)
		{
			m_adapter.setPendingComments(m_asyncTaskFragment.getPendingCommentsList());
		}

		setSupportProgressBarIndeterminateVisibility(false);
		
		// The fetcher comes from a thumbnail helper bound to this fragment manager and replaces
		// the static field on every creation.
		m_imageFetcher = ThubnailImageFetcher.getInstance(getSupportFragmentManager()).getImageFetcher();
		// Finds a share-progress dialog that was showing before recreation, so the running
		// download can still update and dismiss it.
		prepareFileForSharingDlgFrag = (PrepareFileForSharingDialogFragment)getSupportFragmentManager().findFragmentByTag(PREPARE_FILE_FOR_SHARING_DIALOG_FRAGMENT_TAG);

		// A missing extra counts as true, so commenting stays enabled by default.
		boolean writeCommentsEnabled = getIntent().getBooleanExtra(INPUT_WRITE_COMMENTS_ENABLED, true);
		m_showWriteCommentButton.setVisibility(writeCommentsEnabled ? View.VISIBLE : View.GONE);
	}
	
	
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
	
	/**
	 * Swaps the emoji button for the keyboard button before opening the popup; the dismiss
	 * listener swaps them back.
	 */
	private void showEmojiWindow()
	{
		m_EmojiButton.setVisibility(View.INVISIBLE);
		m_keyboardButton.setVisibility(View.VISIBLE);
		m_emojiWindow.showEmojiPopUp();
	}
	/**
	 * Does nothing when the popup was never created or is already hidden, so callers need not
	 * check first.
	 */
	private void closeEmojiWindow()
	{
		if (m_emojiWindow != null && m_emojiWindow.isShowing())
			m_emojiWindow.dismiss();
	}
	/**
	 * The raw extra is never used elsewhere; all reloads and the unread-comment update go through
	 * this stripped id.
	 */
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
	 * Swaps the progress view for the content. With bAnimated both views fade; without it the
	 * switch is instant, as used after a rotation.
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
	
	
	/**
	 * Inverse of showSBMail: the content is hidden and the spinner shown, with the same optional
	 * fades.
	 */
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
	 * Each change is also saved in the fragment so the next onCreateInternal can restore it; an
	 * empty or null text collapses the view with GONE.
	 */
	private void setSpinnerText(String text)
	{
		m_spinnerTextView.setText(text);
		int spinnerTextVisibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
		m_spinnerTextView.setVisibility(spinnerTextVisibility);
		
		m_asyncTaskFragment.saveSpinnerText(text);
	}
	/**
	 * Resolves the string resource and applies it through the String overload, so it is saved in
	 * the fragment as well.
	 */
	private void setSpinnerText(int resourceId)
	{
		String text = getString(resourceId);
		setSpinnerText(text);
	}

	
	
	/**
	 * Keeps no object. The call serves only as the signal that a configuration change is
	 * destroying the activity, which onDestroy reads.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		m_bInConfigurationChange = true;
		return null;
	}

	/**
	 * Back closes things in order: the emoji popup, then the comment bar, then, while downloads
	 * run, a confirmation dialog. Only when none applies does it clear the mail's unread-comment
	 * mark and leave.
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
	

	/**
	 * Tasks are shut down only when the destroy is not part of a configuration change; the
	 * drawables of the whole content view are unbound last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		m_profilePicManager.RemoveObserver(this);

		if (!m_bInConfigurationChange)
		{
			m_asyncTaskFragment.shutDownTasks();
		}
		
		Utils.unbindDrawables(findViewById(android.R.id.content));
	}
	
	/**
	 * Confirms leaving while downloads run. OK cancels every download, clears the unread-comment
	 * mark and finishes the activity; Cancel just closes the dialog.
	 */
	public static class ConfirmExitDialogFragment extends DialogFragment {
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	// The activity is read when the dialog is built, so a dialog recreated after a
	    	// rotation talks to the new instance.
	    	final SBMailViewerActivity 	activity = (SBMailViewerActivity)getActivity();
	    	
	        return new AlertDialog.Builder(activity)
	                .setTitle(R.string.sb_exit_sbmail_dlg_title)
	                .setMessage(R.string.sb_exit_sbmail_dlg_msg)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	activity.m_asyncTaskFragment.shutDownTasks();
	                    	activity.m_asyncTaskFragment.updateMessageCommentInfo();
	                    	activity.finish();

	                    }
	                })
	                .setNegativeButton(android.R.string.cancel, null)
	                .create();
	    }

	}
	

	/**
	 * Home behaves like Back, confirmation dialog included; the item is still passed to the
	 * superclass afterwards.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default: 
				break;
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	
	/**
	 * The bar flag goes into the bundle. The spinner text and the pending-comments list go into
	 * the retained fragment, as PendingComment implements neither Parcelable nor Serializable.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("commentSectionOpen", m_bCommentsSectionOpen);
		m_asyncTaskFragment.saveSpinnerText(getSpinnerText());

		m_asyncTaskFragment.savePendingCommentsList(m_adapter.getPendingComments());
		outState.putString(STATE_SPINNER_TEXT, getSpinnerText());
	}
	
	/**
	 * Acts only on a real change: opening when closed, closing when open, judged by
	 * m_bCommentsSectionOpen, which the caller updates afterwards. Opening slides the bar and
	 * shadow in, hides the toggle and asks for the soft keyboard; closing hides the keyboard and
	 * the emoji popup first, then fades the bar out and slides the toggle back.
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

			// Keyboard calls are wrapped so an exception there does not stop the bar from opening
			// or closing.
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
	 * Maps the heavy-file dialog's connection value to the action codes of downloadAudioIgnoreSize
	 * and downloadFileIgnoreSize: 1 gives 0, 2 gives 1 and 3 gives 2; any other value throws
	 * IllegalArgumentException. For example a dialog value of 3 becomes action 2, which shares the
	 * file.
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
	
	/**
	 * The dialog passes only an id, so both a file download and an audio download with that id are
	 * cancelled; a missing fragment makes this a no-op.
	 */
	@Override
	public void onPrepareFileForSharingDialogCancelled(String fileId) {
		if (m_asyncTaskFragment != null)
		{
			m_asyncTaskFragment.cancelDownloadFileTask(fileId);
			m_asyncTaskFragment.cancelDownloadAudioTask(fileId);
		}
	}
	
	
	/**
	 * Row model for a comment from the local pending table: the database row id that
	 * ResendCommentTask deletes, a comment object built from the user's own profile, and the
	 * unique id that fillPendingCommentsFromCursor compares with loaded comment ids.
	 */
	private static class PendingComment
	{
		private long m_commentRowId;
		private SBMessageCommentObjectSt m_data;
		private String m_commentUniqueId;
		/**
		 * Mirrors the sending-state column: 1 is PENDING, 2 FAILED and 3 SENT; a row with another
		 * value leaves the state unset.
		 */
		public static enum State { PENDING, FAILED, SENT } 		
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


	/**
	 * Redraws only when the updated picture belongs to someone collected in userSBCodes (creator,
	 * commenters and the user); the redraw is posted to m_handler so it runs on the main thread.
	 */
	@Override
	public void profilePicUpdated(final String sbcode)
	{
		if ((m_asyncTaskFragment.userSBCodes != null) && (m_asyncTaskFragment.userSBCodes.contains(sbcode)))
		{
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					m_adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Online reloads the mail from scratch and first clears the retry text a connection error may
	 * have left. A company permission denial shows a dialog that cannot be cancelled and finishes
	 * the activity on OK. Nothing is done once the activity is finishing.
	 */
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, final int eventType)
	{
		super.ProcessNotification(notificationType, eventType);
		if (isFinishing() == true)
		{
			return;
		}

		final NotificationsDefinitions.NotificationType nt = notificationType;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				switch (nt)
				{
				case Online:
					Log.d("SBMailViewerActivity", "ProcessNotification - notificationType: " + nt.ordinal() + ", eventType: " + eventType);
					setSpinnerText((String) null);
					m_asyncTaskFragment.loadSBMail(getMessageId());
					break;
				case PermissionDeniedByCompanySettings:
					new AlertDialog.Builder(SBMailViewerActivity.this).setMessage(R.string.permission_denied_by_company_message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();		
							}
						}).setCancelable(false).show();
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, final int eventType, final List<String> params)
	{
		// params carries the sender code at index 0 and the message id at index 1. Missing entries
		// stay empty strings, so the equality checks below then simply fail.
		final NotificationsDefinitions.NotificationType nt = notificationType;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String fromSBCode = "";
				String messageId = "";
				
				if ((params != null) && (params.size() > 0))
				{
					fromSBCode = params.get(0);
				}
				if ((params != null) && (params.size() > 1))
				{
					messageId = params.get(1);
				}
				
				// Reload only for comments on this mail written by someone else
				switch (nt)
				{
				case NewCommentInSbMail:
					if ((messageId.equals(getMessageId())) && (!fromSBCode.equals(RenleNixDataBaseApi.OwnSBCode)))
					{
						m_asyncTaskFragment.loadSBMail(getMessageId());
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Opens the creator's profile: a user profile when the mail reply had no app data, otherwise
	 * an application profile.
	 */
	@Override
	public void profilePictureClicked()
	{
		if (m_asyncTaskFragment.bIsCreatorAUser == true)
		{
			getActivityBase().startUserProfileActivity(this, m_asyncTaskFragment.creatorSBCode, false);
		}
		else
		{
			getActivityBase().startApplicationProfileActivity(this, m_asyncTaskFragment.creatorSBCode, false);

		}
	}

	/**
	 * Like, dislike and watch are sent by the fragment, which also shows the matching toast.
	 */
	@Override
	public void like()
	{
		m_asyncTaskFragment.like();
	}

	@Override
	public void dislike()
	{
		m_asyncTaskFragment.dislike();
	}

	@Override
	public void forward()
	{
		performForward();
	}

	/**
	 * Shares a link built from the mail id, with the full message text as subject.
	 */
	@Override
	public void share()
	{
		performShare(m_asyncTaskFragment.sbmail.GetMessageId(), m_asyncTaskFragment.sbmail.GetMessageText());
	}
	
	
	/**
	 * Builds the wrapper cell of a row. createView picks the inner cell class from the attachment
	 * type and then calls attachView, which getView also calls directly when ListView hands back a
	 * recycled wrapper of the same view type. The type choice here has to agree with
	 * AttachmentTypeConverter, because a recycled wrapper is cast to the cell class of the new
	 * row.
	 */
	private class AdapterViewFactory {
		public SBMailViewerCellWrapper createView (Context context, int position) {
			Object object = m_adapter.getItem(position);
			SBMailViewerCellWrapper resultView = new SBMailViewerCellWrapper(context);
			
			if (object instanceof SBMessageAttachmentObjectSt) {
				SBMessageAttachmentObjectSt attachment = (SBMessageAttachmentObjectSt)object;
				
				switch (Integer.parseInt(attachment.GetType())) {
                /* Picture: RecyclingSBMailViewerCellPicture */
                case 1:
                    RecyclingSBMailViewerCellPicture recyclingContentView = new RecyclingSBMailViewerCellPicture(context);
                    resultView.setWrappedView(recyclingContentView);

                    break;
                /* Audio: SBMailViewerCellAudio */
				case 2:
					SBMailViewerCellAudio audioContentView = new SBMailViewerCellAudio (context);
					resultView.setWrappedView(audioContentView);
					break;
                /* Video: SBMailViewerCellVideo */
				case 3:
					SBMailViewerCellVideo videoContentView = new SBMailViewerCellVideo(context);
					resultView.setWrappedView(videoContentView);
					break;
                /* Map: SBMailViewerCellMap */
				case 4:
					SBMailViewerCellMap mapContentView = new SBMailViewerCellMap(context);
					resultView.setWrappedView(mapContentView);
					break;
                /* Paragraph: SBMailViewerCellParagraph */
				case 5:
					SBMailViewerCellParagraph paragraphContentView = new SBMailViewerCellParagraph(context);
					resultView.setWrappedView(paragraphContentView);
					break;
                /* Quote: SBMailViewerCellQuote */
				case 6:
					SBMailViewerCellQuote quoteContentView = new SBMailViewerCellQuote(context);
					resultView.setWrappedView(quoteContentView);
					break;
                /* Title: SBMailViewerCellTitle */
				case 7:
					SBMailViewerCellTitle titleContentView = new SBMailViewerCellTitle(context);
					resultView.setWrappedView(titleContentView);
					break;
                /* Link and YouTube link:: SBMailViewerCellLink or SBMailViewerCellYouTubeVideo */
				case 8:
					// A type-8 link is tested again with its cached display text; a YouTube URL
					// gets the video cell, matching adapter type 9 from AttachmentTypeConverter.
					String url = m_adapter.getItemText(position).toString();
					if (YouTubeUtils.isYouTubeVideoUrl(url)) {
						resultView.setWrappedView(new SBMailViewerCellYouTubeVideo(context));
					}
					else {
                        resultView.setWrappedView(new SBMailViewerCellLink(context));
                    }
					break;
                /* Subject: SBMailViewerCellSubject */
				case 9:
					// The subject cell reports like, dislike, forward, share, watch and profile
					// taps back to this activity through ISubjectCellListener.
					SBMailViewerCellSubject subjectContentView = new SBMailViewerCellSubject(context);
					subjectContentView.setSubjectCellListener(SBMailViewerActivity.this);

                    boolean likeEnabled = getIntent().getBooleanExtra(INPUT_LIKE_ENABLED, true);
                    subjectContentView.setLikeEnabled(likeEnabled);

                    boolean forwardEnabled = getIntent().getBooleanExtra(INPUT_FORWARD_ENABLED, true);
                    subjectContentView.setForwardEnabled(forwardEnabled);
					resultView.setWrappedView (subjectContentView);
					break;
                /* File: SBMailViewerCellFile */
				case 10:					
					resultView.setWrappedView(new SBMailViewerCellFile(context));
					break;
                /* YouTube link: SBMailViewerCellYouTubeVideo */
				case 100:
                    resultView.setWrappedView(new SBMailViewerCellYouTubeVideo(context));
					break;
                /* Web disclosed link: SBMailViewerCellLink */
				case 200:
				case 201:
				case 202:
				case 203:
					resultView.setWrappedView(new SBMailViewerCellLink(context));
					break;
                default:
                    // An unknown view for those attachment types we don't want to see
                    resultView.setWrappedView(new SBMailViewerCellUnknownAttachment(context));
                    break;
				}
			}
			else if (object instanceof SBMessageCommentObjectSt) {
				SBMailViewerCellComment commentContentView = new SBMailViewerCellComment(context);
				resultView.setWrappedView(commentContentView);
			}
            // Text sizes are scaled by the user's setting before the cell is bound.
            UIUtils.modifyTextSizeBySettingsFactor(resultView);
			attachView (position, resultView);
			
			return resultView;
		}
		
		/**
		 * Loads the thumbnail for the link's video id through the shared fetcher, shows the stored
		 * title when the YouTube metadata has a non-empty one, and wires play to open the YouTube
		 * URI with ACTION_VIEW. A missing app and any other failure get separate toasts.
		 */
		private void attachYouTubeView (final SBMessageAttachmentObjectSt attachment, final String link,
				SBMailViewerCellYouTubeVideo sbMailViewerCellYouTubeVideo) {
			
			String thumbnailUrl = YouTubeUtils.getVideoThumbnailUrlById(YouTubeUtils.getVideoIdByUrl(link));
			m_imageFetcher.loadImage(thumbnailUrl, sbMailViewerCellYouTubeVideo, 0);
			
			if (attachment.getYouTubeMetadata() != null && !TextUtils.isEmpty(attachment.getYouTubeMetadata().getTitle())) {
				sbMailViewerCellYouTubeVideo.setInformation(attachment.getYouTubeMetadata().getTitle());
			}
			
			sbMailViewerCellYouTubeVideo.setYouTubeCellListener(new SBMailViewerCellYouTubeVideo.IYouTubeCellListener() {
				@Override
				public void onPlayButtonClick() {
					try {
						Uri finalUri = YouTubeUtils.getYouTubeVideoUri(link);
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setData(finalUri);
						
						try {
							startActivity(i);
						}
						catch (ActivityNotFoundException e) {
							showToast(R.string.could_not_find_application_to_open_link);
						}
					}
					catch (Exception e) {
						showToast(R.string.error_opening_link);
					}
				}
				
				@Override
				public void onAddToCloudOptionClick() {
					// The cloud reply reaches the fragment's ProcessResponseEvent, which shows the
					// added-to-cloud toast and, once, an info dialog.
					m_activityBase.getApi().AddItemToCloud(
							attachment.getMd5(), 3, m_asyncTaskFragment);
				}
			});
		}
		
		/**
		 * Binds the row's data into an existing wrapper and sets its decorator flags; a row that
		 * is neither an attachment nor a comment keeps flags 0.
		 */
		public void attachView(int position, SBMailViewerCellWrapper sbMailViewerCell){
			Object object = m_adapter.getItem(position);
			int decorators = 0;
			
			if (object instanceof SBMessageAttachmentObjectSt) {
				decorators = insertAttachmentView (
						position, sbMailViewerCell, (SBMessageAttachmentObjectSt) object);
			}
			else if (object instanceof SBMessageCommentObjectSt) {
				decorators = insertCommentView (
						position, sbMailViewerCell, (SBMessageCommentObjectSt) object);
			}
			sbMailViewerCell.setDecorators(decorators);
		}
		
		/**
		 * Binds a loaded comment. Its position decides the frame: the last row of the list gets
		 * the bottom-rounded shadow and no separator line, and the first comment, at the position
		 * equal to the attachment count, gets flag 8 and a visible top separator. With 4
		 * attachments, 2 comments and no pending ones, row 4 is the first comment and row 5 the
		 * last.
		 */
		private int insertCommentView (int position, SBMailViewerCellWrapper sbMailViewerCell, SBMessageCommentObjectSt object) {
			int decorators = 0;
			int numAttachments = m_adapter.getNumAttachments();
			UserSimpleProfileDataSt comment_from_user_data = object.GetFromUserData();

			SBMailViewerCellComment commentContentView = (SBMailViewerCellComment) sbMailViewerCell.getWrappedView();
			commentContentView.setComment(StringUtils.toFullySpannableText(object.GetCommentText(), commentContentView.getCommentTextSize()));
			commentContentView.setDate (new Date (Long.parseLong (object.GetCommentDate())));
			
			commentContentView.setName(
					StringUtils.toFullySpannableText(comment_from_user_data.GetUserName() + " " + comment_from_user_data.GetUserLastName(),
                            commentContentView.getNameTextSize()));
			commentContentView.setProfilePicture (m_profilePicManager.GetProfilePic(comment_from_user_data.GetUserSBCode(),
                    comment_from_user_data.GetUserProfilePicMD5(),
                    ProfilePicManager.genderToProfilePicType(comment_from_user_data.GetUserGender())));
			// Loaded comments always show as sent; only pending rows in getView take the other
			// states.
			commentContentView.setState(SBMailViewerCellComment.State.SENT);
			
			if (position == m_adapter.getCount() - 1) { 
				commentContentView.m_contentLayout.setBackgroundDrawable(
						RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_shadow));
			} else {
				commentContentView.m_contentLayout.setBackgroundDrawable(
						RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_left_shadow));
			}

            final String userSBCode = object.GetFromUserData().GetUserSBCode();
            // Resend does nothing for loaded comments; resending is wired only for pending rows in
            // getView.
            commentContentView.setCommentListener (new SBMailViewerCellComment.ICommentCellListener() {
				@Override
				public void resendClicked() {						
				}

                @Override
                public void profileImageClicked() {
                    m_activityBase.startUserProfileActivity(SBMailViewerActivity.this, userSBCode, false);
                }
			});
			
			if (position == numAttachments) {
			 	decorators |= 8;
			}
			if (position < m_adapter.getCount() - 1) {
				commentContentView.setHiddenSeparatorLine(false);
			}
			else {
				commentContentView.setHiddenSeparatorLine(true);
			}
			
			if (position == numAttachments) {
				commentContentView.setHiddenTopSeparatorLinea(false);
			}
			else {
				commentContentView.setHiddenTopSeparatorLinea(true);
			}
			
			return decorators;
		}

		/**
		 * Binds an attachment cell by its type, as createView built it. The last attachment closes
		 * the mail with the bottom separator.
		 */
		private int insertAttachmentView(int position, SBMailViewerCellWrapper sbMailViewerCell, SBMessageAttachmentObjectSt attachment) {
			switch (Integer.parseInt(attachment.GetType())) {
				case 1: attachImageView(sbMailViewerCell, attachment); break;
				case 2: attachAudioView(sbMailViewerCell, attachment); break;
				case 3: attachVideoView(sbMailViewerCell, attachment); break;
				case 4: attachMapView(sbMailViewerCell, attachment); break;
				case 5: ((SBMailViewerCellParagraph) sbMailViewerCell.getWrappedView()).setText(m_adapter.getItemText(position)); break;
				case 6: attachQuoteView(position, sbMailViewerCell); break;
				case 7: attachTitleView(position, sbMailViewerCell); break;
				case 8: case 200: case 201: case 202: case 203: attachLinkView(position, sbMailViewerCell, attachment); break;
				case 9: attachFirstView(position, sbMailViewerCell); break;
				case 10: attachFileView(sbMailViewerCell, attachment); break;
				case 100: attachYoutubeView(sbMailViewerCell, attachment); break;
				default: break;
			}
			return (position == m_adapter.getLastAttachmentPosition()) ? SBMailViewerCellWrapper.DEC_BOTTOM_SEPARATOR : SBMailViewerCellWrapper.DEC_NONE;
		}

		// Download progress (0-99) shown in a cell's information line; nothing otherwise.
		private String progressText(Metadata metadata, String key) {
			// For example a stored 42 gives "42%", while -1 after a failure, 100, a non-Integer
			// value or a missing entry gives null.
			Object progress = (metadata != null) ? metadata.get(key) : null;
			return (progress instanceof Integer && (Integer) progress >= 0 && (Integer) progress < 100) ? progress + "%" : null;
		}

		/**
		 * Audio plays from the cloud (a heavy file on a mobile connection asks first); more
		 * options saves it to the audio folder. Its metadata is keyed by the attachment data.
		 */
		private void attachAudioView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
			SBMailViewerCellAudio audioView = (SBMailViewerCellAudio) wrapper.getWrappedView();
			audioView.setSongData(attachment.getAudioMetadata(), attachment.getMd5());
			// Audio progress is looked up by the attachment data, whereas files use the md5;
			// DownloadAudioTask writes under the same data key.
			audioView.setInformation(progressText(m_asyncTaskFragment.audioMetadata.get(attachment.GetData()), AudioMetadata.KEY_DOWNLOADING_AUDIO));
			audioView.setAudioCellListener(new SBMailViewerCellAudio.IAudioCellListener() {
				@Override
				public void playClicked() {
					// Plays from the cloud URL with isFile false, so playAudio may show the
					// heavy-file dialog instead; the size comes from getAttachmentSize, which
					// gives 0 for an unparsable size.
					playAudio(attachment, SBMailViewerActivity.this, RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), attachment.getMd5()), false,
							m_asyncTaskFragment.getAttachmentSize(attachment), RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, getSupportFragmentManager());
				}

				@Override
				public void addToMyCloudClicked() {
					// The cloud item types follow the attachment type codes: 1 for pictures, 2 for
					// audio, 3 for video and 10 for files, the same values
					// onHeavyAttachmentDialogButtonClick uses.
					m_activityBase.getApi().AddItemToCloud(attachment.getMd5(), 2, m_asyncTaskFragment);
				}

				@Override
				public void moreOptionsClicked() {
					m_asyncTaskFragment.downloadAudioIgnoreSize(attachment, 0);
				}
			});
		}

		/**
		 * A tap on the cell opens the file, more options saves it; metadata is keyed by md5.
		 */
		private void attachFileView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
			SBMailViewerCellFile fileView = (SBMailViewerCellFile) wrapper.getWrappedView();
			fileView.setFileData(attachment.getFileMetadata());
			// Unlike the audio cell, the information line is left as it is when there is no
			// progress to show.
			String progress = progressText(m_asyncTaskFragment.fileMetadata.get(attachment.getMd5()), FileMetadata.KEY_DOWNLOADING_FILE);
			if (progress != null)
				fileView.setInformation(progress);
			fileView.setFileCellListener(new SBMailViewerCellFile.IFileCellListener() {
				@Override
				public void addToMyCloudClicked() {
					m_activityBase.getApi().AddItemToCloud(attachment.getMd5(), 10, m_asyncTaskFragment);
				}

				@Override
				public void moreOptionsClicked() {
					m_asyncTaskFragment.downloadFileIgnoreSize(attachment, 0);
				}

				@Override
				public void previewFileClicked() {
					// Preview uses DownloadGenericFileForPreviewTask, which adds the attachment's
					// extension to the temporary file before opening it.
					m_asyncTaskFragment.downloadFileIgnoreSize(attachment, 1);
				}
			});
		}

        /**
         * Binds a video cell from its metadata entry, keyed by md5. No entry starts
         * PrepareVideoTask, and state 0 means it is still running. Afterwards the thumbnail comes
         * from the fetcher's disk cache, is reloaded once from disk, or is left empty. A
         * KEY_DOWNLOADING_VIDEO of -1 or 100 shows the download button; any other value shows the
         * cancel button with that percentage.
         */
        private void attachVideoView(final SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            SBMailViewerCellVideo videoView = (SBMailViewerCellVideo) wrapper.getWrappedView();
            final String videoId = attachment.getMd5();
            final String thumbnailId = attachment.GetData();
            VideoMetadata metadata = m_asyncTaskFragment.videoMetadata.get(videoId);

            if (metadata == null) {
                videoView.showSpinner();
                m_asyncTaskFragment.prepareVideo(attachment);
            }
            else {
                if ((Integer) (metadata.get("State")) == 0) {
                    videoView.showSpinner();
                    videoView.showBars(false); // Video thumbnail not retrieved yet
                } else {
                    // Set thumbnail
                    if (thumbnailId != null) {
                        Bitmap thumbnailBitmap;
                        // The key is the server-location thumbnail URL, the same URL key
                        // PrepareVideoTask and ReloadVideoThumbnailTask use when they add a
                        // bitmap.
                        final String url = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(thumbnailId);
                        thumbnailBitmap = m_imageFetcher.mImageCache.getBitmapFromDiskCache(url);
                        if (thumbnailBitmap != null) { // Thumbnail was in disk cache
                            videoView.setVideoThumbnail(thumbnailBitmap);
                            videoView.showVideoThubmanil();
                            videoView.showBars(true);
                        }
                        else if ((Boolean) (metadata.get(VideoMetadata.KEY_THUMBNAIL_IN_FILE_SYSTEM)) &&
                                !((Boolean) metadata.get(VideoMetadata.KEY_RELOADING_THUMBNAIL))) {
                            // The reloading flag set by reloadVideoThumbnail stops later binds
                            // from starting a second reload while this one runs.
                            m_asyncTaskFragment.reloadVideoThumbnail(videoId, thumbnailId);
                            videoView.showSpinner();
                        } else {
                            videoView.setVideoThumbnail(null);
                            videoView.showVideoThubmanil();
                            videoView.showBars(true);
                        }
                    } else {
                        videoView.setVideoThumbnail(null);
                        videoView.showVideoThubmanil();
                    }

                    // prepareVideo stores this key as -1 before the entry is created, so it is
                    // present once the state has left 0.
                    int videoDownloadState = (Integer) (metadata.get(VideoMetadata.KEY_DOWNLOADING_VIDEO));

                    videoView.setInformation((String) metadata.get(VideoMetadata.KEY_VIDEO_DESCRIPTION));
                    if (videoDownloadState == -1 || videoDownloadState == 100) {
                        videoView.showDownloadButton();
                        videoView.setDownloadingSpinnerVisibility(false);
                    } else {
                        videoView.showCancelDownloadButton();
                        videoView.setPercentage(videoDownloadState);
                        videoView.setDownloadingSpinnerVisibility(true);
                    }
                }
            }

            videoView.setVideoCellListener(new SBMailViewerCellVideo.IVideoCellListener() {

                @Override
                public void playClicked() {
                    // A downloaded copy plays from the video folder as a file, which skips the
                    // size dialog; otherwise the cloud URL is passed with isFile false. If the
                    // folder has no file with the expected base name, nothing happens.
                    boolean video_exists_in_fileSystem = (Boolean)(m_asyncTaskFragment.videoMetadata.get(videoId).get(VideoMetadata.KEY_IN_FILE_SYSTEM));
                    String videoDir = FileSystemManager.getVideoDirectory();
                    long videoSize = 0;
                    try {
                        videoSize = Long.parseLong(attachment.GetSize());
                    }
                    catch (NumberFormatException e) {
                        videoSize = 0;
                    }
                    if (video_exists_in_fileSystem && null != videoDir) {
                        String fileSystemName = FileUtils.getFullFileName(videoDir, FileSystemManager.getFileSystemFileName(videoId));
                        if (fileSystemName != null) {
                            playVideo(SBMailViewerActivity.this, videoDir+File.separator+fileSystemName, true, videoSize, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, attachment.getMd5(), getSupportFragmentManager());
                        }
                    }
                    else {
                        playVideo(SBMailViewerActivity.this, RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), attachment.getMd5()), false, videoSize, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, attachment.getMd5(), getSupportFragmentManager());
                    }
                }

                @Override
                public void downloadClicked() {
                    handleDownload(false);
                }

                @Override
                public void cancelDownloadClicked() {
                   m_asyncTaskFragment.cancelDownloadVideoTask(videoId);
                }

                // Asks before downloading a video already in the folder. bAfterDownload is passed
                // on as fromPlay, so the download would play the video afterwards; the download
                // button passes false.
                private void handleDownload(final boolean bAfterDownload) {
                    final boolean video_exists_in_fileSystem = (Boolean)(m_asyncTaskFragment.videoMetadata.get(videoId).get(VideoMetadata.KEY_IN_FILE_SYSTEM));
                    if (video_exists_in_fileSystem) {
                        AlertDialog.Builder builder = new AlertDialog.Builder( SBMailViewerActivity.this );
                        builder.setTitle(R.string.video_already_exists)
                                .setMessage(R.string.video_already_exists_question)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        m_asyncTaskFragment.downloadVideo(attachment, bAfterDownload);
                                    }

                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    else {
                        m_asyncTaskFragment.downloadVideo(attachment, bAfterDownload);
                    }
                }

                @Override
                public void addToCloudClicked() {
                    m_activityBase.getApi().AddItemToCloud(attachment.getMd5(), 3, m_asyncTaskFragment);
                }
            });
        }

        /**
         * Loads the picture from its cloud URL through the shared fetcher; a tap opens the pager
         * with every picture of the mail.
         */
        private void attachImageView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            RecyclingSBMailViewerCellPicture imageView = (RecyclingSBMailViewerCellPicture) wrapper.getWrappedView();
            String url = RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), attachment.getMd5());
            m_imageFetcher.loadImage(url, imageView, 1);
            imageView.setPictureCellListener(new SBMailViewerCellPicture.IPictureCellListener() {

                @Override
                public void pictureClicked() {
                    int curImagePos = 0;
                    // numImages starts at -1 and counts up for each picture, so it is the index of
                    // the last picture added, and curImagePos takes that index when the md5
                    // matches the tapped one. With pictures A, B and C and a tap on B,
                    // IMAGE_POSITION is 1; if two pictures share an md5 the later one wins.
                    int numImages = -1;
                    int i = 0, numAttachments = m_adapter.getNumAttachments();
                    List<String> imgUrls = new ArrayList<String> ();
                    List<String> imgNames = new ArrayList<String> ();
                    for (i = 0; i < numAttachments; ++i) {
                        Object currentAttachmentObj = m_adapter.getItem(i);
                        if (! (currentAttachmentObj instanceof SBMessageAttachmentObjectSt)) {
                            continue;
                        }
                        SBMessageAttachmentObjectSt currentAttachment = (SBMessageAttachmentObjectSt)currentAttachmentObj;
                        // Type 1 is a picture attachment
                        if (currentAttachment.GetTypeInt() == 1) {
                            imgUrls.add(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), currentAttachment.getMd5()));
                            imgNames.add(currentAttachment.getFilename());
                            numImages++;
                            if (attachment.getMd5().equals(currentAttachment.getMd5())) {
                                curImagePos = numImages;
                            }
                        }
                    }
                    
                    Intent intent = new Intent(SBMailViewerActivity.this, ImageViewerPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGES_URL", (ArrayList<String>) imgUrls);
                    intent.putStringArrayListExtra("IMAGES_NAMES", (ArrayList<String>) imgNames);
                    intent.putExtra("IMAGE_POSITION", curImagePos);
                    SBMailViewerActivity.this.startActivity(intent);
                }

                @Override
				public void addToCloudClicked() {
                    m_activityBase.getApi().AddItemToCloud(attachment.getMd5(), 1, m_asyncTaskFragment);
				}
            });
        }

        private void attachYoutubeView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            String data = attachment.GetData();
            attachYouTubeView(attachment, data, (SBMailViewerCellYouTubeVideo) wrapper.getWrappedView());
        }

        private void attachMapView(SBMailViewerCellWrapper wrapper, final SBMessageAttachmentObjectSt attachment) {
            final SBMailViewerCellMap mapView = (SBMailViewerCellMap) wrapper.getWrappedView();
            // Tries a geo URI with the location as coordinates and as query at zoom 16. If that
            // start fails, it falls back to a web maps URL with the encoded location; each
            // successful start returns at once.
            mapView.setMapCellListener(new SBMailViewerCellMap.IMapCellListener() {

                @Override
                public void mapClicked() {
                    try {
                        String encodedAddress = URLEncoder.encode(attachment.GetData(),"UTF-8");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+attachment.GetData()+"?q="+encodedAddress+"&z=16")));
                        return;
                    } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.could_not_find_application_to_open_map));
                    } catch (UnsupportedEncodingException e) {
                        showToast(getString(R.string.msg_generic_failure_try_again));
                        e.printStackTrace();
                    }
                    try {
                        String strUri = "https://maps.google.com/maps?q=" + URLEncoder.encode(attachment.GetData(),"UTF-8");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUri)));
                        return;
                    } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.could_not_find_application_to_open_map));
                    }
                    catch (UnsupportedEncodingException e) {
                        showToast(getString(R.string.msg_generic_failure_try_again));
                        e.printStackTrace();
                    }
                }
            });
            // Map entries are keyed by the raw location string. A missing entry starts
            // PrepareLocationTask and shows the spinner until it ends.
            LocationMetadata metadata = m_asyncTaskFragment.locationMetadata.get(attachment.GetData());

            if (metadata == null) {
                mapView.showSpinner();
                m_asyncTaskFragment.prepareLocation(attachment.GetData());
            }
            else {
                if ( (Integer) (metadata.get("State")) == 0) {
                    mapView.showSpinner();
                } else {
                    // Prefers the static map image, then the geocoded address, then a fixed error
                    // text when both lookups came back empty.
                    Bitmap image = (Bitmap) metadata.get(LocationMetadata.KEY_IMAGE);
                    String address = (String) metadata.get(LocationMetadata.KEY_ADDRESS);
                    if (image != null) {
                        mapView.setMapImage(image);
                        mapView.showMapImage();
                    }
                    else if (address != null) {
                        mapView.setAddress(address);
                        mapView.showAddress();
                    }
                    else {
                        mapView.setAddress(getString(R.string.error_retrieving_google_map));
                        mapView.showAddress();
                    }
                }
            }
        }

        private void attachQuoteView(int position, SBMailViewerCellWrapper wrapper) {
            SBMailViewerCellQuote quote = (SBMailViewerCellQuote) wrapper.getWrappedView();
            quote.setText(m_adapter.getItemText(position));
        }

        private void attachTitleView(int position, SBMailViewerCellWrapper wrapper) {
            SBMailViewerCellTitle title = (SBMailViewerCellTitle) wrapper.getWrappedView();
            title.setText(m_adapter.getItemText(position));
        }

        /**
         * YouTube URLs go to the video binder, matching the video cell createView made for them;
         * other links show their cached text.
         */
        private void attachLinkView(int position, SBMailViewerCellWrapper wrapper, SBMessageAttachmentObjectSt attachment) {
            final String link = m_adapter.getItemText(position).toString();
            if (YouTubeUtils.isYouTubeVideoUrl(link)) {
                attachYouTubeView(attachment, link, (SBMailViewerCellYouTubeVideo) wrapper.getWrappedView());
            }
            else if (attachment.GetTypeInt() == 200 ||
                    attachment.GetTypeInt() == 201 ||
                    attachment.GetTypeInt() == 202 ||
                    attachment.GetTypeInt() == 203) {
                SBMailViewerCellLink linkView = (SBMailViewerCellLink) wrapper.getWrappedView();
                linkView.setText(m_adapter.getItemText(position));
            }
            else {
                SBMailViewerCellLink linkView = (SBMailViewerCellLink) wrapper.getWrappedView();
                linkView.setText(m_adapter.getItemText(position));
            }
        }

        /**
         * Binds the subject row, which PrepareSBMailTask puts at position 0. Name and picture come
         * from the user data when the creator is a user, else from the app data with the profile
         * picture type for gender code "A". The option bar gets its other background when the
         * subject is the only row.
         */
        private void attachFirstView(int position, SBMailViewerCellWrapper wrapper) {
            SBMailViewerCellSubject subject = (SBMailViewerCellSubject) wrapper.getWrappedView();
            CharSequence name;
            Drawable profilePic;

            if (m_asyncTaskFragment.bIsCreatorAUser) {
                UserSimpleProfileDataSt user = m_adapter.getSBMail().GetFromUserData();
                name = StringUtils.toFullySpannableText(user.GetUserName() + " " + user.GetUserLastName(),
                        subject.getNameTextSize());
                profilePic = m_profilePicManager.GetProfilePic(user.GetUserSBCode(), user.GetUserProfilePicMD5(),
                        ProfilePicManager.genderToProfilePicType(user.GetUserGender()));
            }
            else {
                ApplicationDataSt app = m_adapter.getSBMail().GetFromAppData();
                name = StringUtils.toFullySpannableText(app.GetAppName(), subject.getNameTextSize());
                profilePic = m_profilePicManager.GetProfilePic(app.GetAppSBCode(), app.GetAppProfilePicMD5(),
                        ProfilePicManager.genderToProfilePicType("A"));
            }
            subject.setOptionBarBackground(m_adapter.getCount() == 1);
            subject.setName(name);
            subject.setProfilePicture(profilePic);
            subject.setDate(new Date(Long.parseLong(m_adapter.getSBMail().GetMessageDate())));
            CharSequence subjectText = m_adapter.getItemText(position);
            // A blank subject is replaced by the name of the first media type found in the mail.
            if (subjectText.toString().trim().length() == 0) {
                subjectText = getSubjectTextForEmptySubject();
            }
            subject.setSubject(subjectText);
            subject.setWatchStatus(m_asyncTaskFragment.bWatchingSBMail);
            subject.setNumLikes(m_asyncTaskFragment.sbmail.GetLikes());
        }

        // Names the type of the first picture, audio, video or file attachment
        private String getSubjectTextForEmptySubject() {
            String result = "";
            ArrayList<SBMessageAttachmentObjectSt> attachments = m_asyncTaskFragment.sbmail.GetAttachments();
            // The default case continues with the next attachment; a matched case reaches the
            // break after the switch and ends the loop. For attachments subject, paragraph, audio,
            // picture the result is the audio string; a mail with no media keeps the empty string.
            for (SBMessageAttachmentObjectSt attachment : attachments) {
                switch (Integer.parseInt(attachment.GetType())) {
                    case 1:
                        result = RenlenixApplication.getAppContext().getString(R.string.picture);
                        break;
                    case 3:
                    case 100:
                        result = RenlenixApplication.getAppContext().getString(R.string.video);
                        break;
                    case 2:
                        result = RenlenixApplication.getAppContext().getString(R.string.audio);
                        break;
                    case 10:
                        result = RenlenixApplication.getAppContext().getString(R.string.file);
                        break;
                    default:
                        continue;
                }
                break;
            }
            return result;
        }
    }
	
	/**
	 * Makes sure the mail exists as a local conversation message before forwarding. When no row
	 * has its id, one is inserted under the newsfeed chat with the mail's text, attachment
	 * metadata and preview data. Then ShareAndForwardActivity starts with the forward action and
	 * the message id.
	 */
	public void performForward() {
        ArrayList<AttachmentSt> attachments_id_arraylist = new ArrayList<AttachmentSt>();

        if ( m_asyncTaskFragment.sbmail.GetAttachments().size() > 0 ) {
            // A single placeholder entry is passed whenever the mail has attachments; the real
            // attachments are described in the metadata and preview strings built below.
            attachments_id_arraylist.add(new AttachmentSt("dummy", "dummy", 0));
        }
        // The cursor is read only for its count and is closed right after.
        Cursor cursor = getActivityBase().getDataBase().GetMessageDataByMessageId(m_asyncTaskFragment.sbmail.GetMessageId());
        if (cursor.getCount() == 0) {
            List<AttachmentSt> attachments = AttachmentsManager.getAttachmentStArray2(m_asyncTaskFragment.sbmail.GetAttachments());
            String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
            String mPreviewData = AttachmentPreviewData.getAttachmentPreviewData2(m_asyncTaskFragment.sbmail.GetAttachments());

            // Insert fake message with dummy attachment.
            getActivityBase().getDataBase().InsertConversationMessage(m_asyncTaskFragment.creatorSBCode, RenleNixDataBaseApi.NewsfeedChatSBCode ,m_asyncTaskFragment.sbmail.GetMessageText(), metadata, -1L , 3, 0, 1 , m_asyncTaskFragment.sbmail.GetMessageId(), Utils.GetMsgUniqueId(), ((m_asyncTaskFragment.creatorSBCode.equals(RenleNixDataBaseApi.OwnSBCode)) ? 1 : 0),  attachments_id_arraylist, false, false, mPreviewData, false);
        }
        cursor.close();

        Intent intent = new Intent(this, ShareAndForwardActivity.class);
        intent.setAction("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
        intent.putExtra("FW_MESSAGE_ID", m_asyncTaskFragment.sbmail.GetMessageId());
        startActivity(intent);
	}

    /**
     * The message text becomes the share subject and a mail URL built from the id is the shared
     * link.
     */
    public void performShare(String sbmCode, String messageSubject) {
        String shareSubject = messageSubject;
        String link = MessageUtils.buildSBMailUrl(sbmCode);

        MessageUtils.shareMessage(this, shareSubject, link);
    }
	
	@Override
	public void watch(boolean watchOption) {
		this.m_asyncTaskFragment.watch(watchOption);
	}

	/**
	 * Returns null while the fragment has no mail, as the URI needs its id; PrepareSBMailTask
	 * calls initLoader again once the mail is set. The URI is the pending-comments table with the
	 * message id appended as a path segment.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		
		switch (id) {
		case LOADER_PENDING_COMMENTS:
			if (this.m_asyncTaskFragment.sbmail == null) {
				break;
			}				
			Uri baseUri = RenleNixDataBaseUtils.SBMailPendingCommentsTableDefinition.CONTENT_URI;
			String messageId = this.m_asyncTaskFragment.sbmail.GetMessageId();
			Uri uri = Uri.withAppendedPath(baseUri, messageId);
			loader = new CursorLoader(this, uri, null, null, null, null);
			break;
		default:
			break;
		}
		
		return loader;
	}

	/**
	 * Each new cursor replaces the pending list as a whole; the CursorLoader owns the cursor, so
	 * it is not closed here.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d ("pending comments", "onLoadFinished; cursor size: " + cursor.getCount());
		if (this.m_adapter != null) {
			m_adapter.swapPendingCommentsCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d ("pending comments", "onLoaderReset");
		if (this.m_adapter != null) {
			m_adapter.swapPendingCommentsCursor(null);
		}
	}

	
	/**
	 * Plays a video through a chooser. Only a cloud path larger than limitBytes on a connected
	 * network other than Wi-Fi opens the heavy-file dialog, whose answer comes back through
	 * onHeavyAttachmentDialogButtonClick. With fileBytes 30000000 and limitBytes 20000000 on
	 * mobile data the dialog shows; the same on Wi-Fi, offline, or as a local file plays at once.
	 */
	private static void playVideo(Context context, String path, boolean isFile, long fileBytes,
			long limitBytes, String fileIdOnCloud, FragmentManager transactionManager) {
		
		Connectivity connectivity = new Connectivity(context);
		connectivity.updateConnectivityStatus();
		
		boolean showAsCloudVideo = ! isFile; 
		boolean showDialog = showAsCloudVideo && fileBytes > limitBytes &&
			connectivity.isConnected() && ! connectivity.isConnectedToWifi();
		
		if (showDialog) {
			FileTooHeavyDialogFragment dialog = FileTooHeavyDialogFragment.newInstance(
					fileBytes, 2, path, isFile,
					3, fileIdOnCloud);
			dialog.show(transactionManager, "FileTooHeavyDialog");
		}
		else {
			playVideoIgnoreSize(context, path, isFile);
		}
	}
	
	/**
	 * Local paths become file URIs and other paths go through YouTubeUtils.getYouTubeVideoUri; a
	 * missing player shows a toast instead of throwing.
	 */
	private static void playVideoIgnoreSize (Context context, String path, boolean isFile) {
		Uri finalUri = isFile == true ? Uri.fromFile(new File(path)) : YouTubeUtils.getYouTubeVideoUri(path);
		try {
			Intent intent = new Intent (Intent.ACTION_VIEW);
			intent.setDataAndType (finalUri, "video/*");
			context.startActivity (Intent.createChooser (intent, null));
		}
		catch (ActivityNotFoundException anfe) {
			RenlenixToast toast = new RenlenixToast(context);
			toast.show (context.getString (R.string.video_application_not_found));
		}
	}
	
	/**
	 * Same size rule as playVideo, but the dialog is built from the attachment itself.
	 */
	private static void playAudio(SBMessageAttachmentObjectSt attachment, Context context, String path,
			boolean isFile, long fileBytes, long limitBytes, FragmentManager transactionManager) {
		Connectivity connectivity = new Connectivity(context);
		connectivity.updateConnectivityStatus();
		
		boolean showAsCloudAudio = ! isFile; 
		boolean showDialog = showAsCloudAudio && fileBytes > limitBytes &&
			connectivity.isConnected() && ! connectivity.isConnectedToWifi();
		
		if (showDialog) {
			FileTooHeavyDialogFragment dialog = FileTooHeavyDialogFragment.newInstance(attachment,
					2, path);
			dialog.show(transactionManager, "FileTooHeavyDialog");
		}
		else {
			playAudioIgnoreSize(context, path, isFile);
		}
	}
	
	/**
	 * Counterpart of playVideoIgnoreSize with the audio MIME type and its own not-found message.
	 */
	private static void playAudioIgnoreSize (
			Context context, String path, boolean isFile) {
		
		Uri finalUri =  isFile == true ? Uri.fromFile(new File(path)) : YouTubeUtils.getYouTubeVideoUri(path);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setDataAndType(finalUri, "audio/*");					
			context.startActivity (Intent.createChooser (intent, null));
		}
		catch (ActivityNotFoundException anfe) {
			RenlenixToast toast = new RenlenixToast(context);
			toast.show (context.getString (R.string.audio_application_not_found));
		} 
	}

	/**
	 * Inserts at the selection start, like the listener given to the popup in onCreateInternal.
	 */
	@Override
	public void emojiSelected(String emoji) {
		int start = m_commentEditText.getSelectionStart();
		m_commentEditText.getText().insert(start, emoji);		
	}

	private static void LogError (String msg)
	{
		Log.e ("SBMailViewer", msg);
	}

    public ImageFetcher getImageFetcher() {
        return m_imageFetcher;
    }

	/**
	 * Lets the shared fetcher run its loads again; onPause sets the exit-early flag back and
	 * flushes its cache.
	 */
	@Override
	public void onResume() {
		super.onResume();
		m_imageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		m_imageFetcher.setExitTasksEarly(true);
		m_imageFetcher.flushCache();
	}

	/**
	 * Routes the heavy-file dialog's answer. A non-null attachment overrides the type and cloud id
	 * passed in. Button 1 plays audio or video ignoring size or downloads a file, button 2
	 * downloads audio, video or a file, button 3 shares audio or a file, and button 4 adds types
	 * 2, 3 and 10 to the cloud with the type as cloud type; other types are ignored.
	 */
	@Override
	public void onHeavyAttachmentDialogButtonClick(FileTooHeavyDialogFragment.DialogButton button,
			SBMessageAttachmentObjectSt attachment, Uri path, int connectionType, boolean isFile, int attachmentType, String idOnCloud) {
		
		if (attachment != null) {
			attachmentType = attachment.GetTypeInt();
			idOnCloud = attachment.getMd5();
		}
		
		// Cases count the DialogButton constants from 1 in declaration order.
		switch (button.ordinal() + 1) {
		case 1:
			if (this.m_asyncTaskFragment == null) {
				break;
			}
			
			switch (attachmentType) {
			case 2:
				playAudioIgnoreSize(this, path.toString(), isFile);
				break;
			case 3:
				playVideoIgnoreSize(this, path.toString(), isFile);
				break;
            case 10:
                this.m_asyncTaskFragment.downloadFileIgnoreSize(attachment, toAttachmentAction(connectionType));
                break;
			}
			break;
		case 2:
			if (this.m_asyncTaskFragment == null) {
				break;
			}
			
			switch (attachmentType) {
			case 2:
				m_asyncTaskFragment.downloadAudioIgnoreSize(attachment, toAttachmentAction(connectionType));
				break;
			case 3:
				// A connection value of 2 becomes fromPlay true, the same value toAttachmentAction
				// turns into action 1 for audio.
				m_asyncTaskFragment.downloadVideoIgnoreSize(attachment, connectionType == 2);
				break;
            case 10:
                this.m_asyncTaskFragment.downloadFileIgnoreSize(attachment, toAttachmentAction(connectionType));
                break;
			}
			break;
		case 3:
            if (this.m_asyncTaskFragment == null) {
                break;
            }

            switch (attachmentType) {
                case 2:
                    m_asyncTaskFragment.downloadAndShareAudioIgnoreSize(attachment);
                    break;
                case 10:
                    this.m_asyncTaskFragment.downloadFileIgnoreSize(attachment, 2);
                    break;
            }
			break;
		case 4:
			int type = 0;
			switch (attachmentType) {
			case 2:
				type = 2;
				break;
			case 3:
				type = 3;
				break;
            case 10:
                type = 10;
                break;
			}
			
			if (type != 0) {
				m_activityBase.getApi().AddItemToCloud(idOnCloud, type, this.m_asyncTaskFragment);
			}
			break;
		}		
	}

    /**
     * Keys of a video entry; together with KEY_STATE they are what prepareVideo, the video tasks
     * and attachVideoView read and write.
     */
    private static class VideoMetadata extends AttachmentMetadata {
        public static final String KEY_IN_FILE_SYSTEM = "inFileSystem", KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem",
                KEY_VIDEO_DESCRIPTION = "videoDescription", KEY_DOWNLOADING_VIDEO = "downloadingVideo",
                KEY_RELOADING_THUMBNAIL = "reloadingThumbnail", KEY_VIDEO_SIZE = "videoSize";

        private VideoMetadata() {
            super();
        }
	}

    /*
	 * Sub class of 'Metadata' that specifies what keys are valid for the meta-data associated with audio attachments
	 */
    private static class AudioMetadata extends AttachmentMetadata {
        /**
         * Keys of an audio entry, stored in audioMetadata under the attachment data.
         */
        public static final String KEY_DOWNLOADING_AUDIO = "downloadingAudio",
                KEY_AUDIO_SIZE = "videoSize", KEY_IN_FILE_SYSTEM = "inFileSystem",
                KEY_RELOADING_THUMBNAIL = "reloadingThumbnail", KEY_THUMBNAIL_IN_FILE_SYSTEM = "thumbnailInFileSystem";


        private AudioMetadata() {
            super();
        }
	}

    private static class ImageMetadata extends Metadata {
        public static final String KEY_STATE = "State";
        /**
	 * A new entry starts as not loading (1). The other tasks write the literal "State" with 1,
	 * which is this same key and value.
	 */
        // Only valid values for 'KEY_STATE' value
        public static final int STATE_LOADING = 0, STATE_NOT_LOADING = 1;

        /**
         * A new image entry starts as not loading.
         */
        // Every new entry starts as not loading until a task switches it to STATE_LOADING.
        // New image metadata starts in the not-loading state, so the state key is never
        // absent.
        ImageMetadata() {
            put(KEY_STATE, STATE_NOT_LOADING);
        }

	}

    /**
     * Keys of a map entry; PrepareLocationTask writes them as the literals "image" and "address",
     * which equal these constants.
     */
    private static class LocationMetadata extends AttachmentMetadata {
        public static final String KEY_ADDRESS = "address", KEY_IMAGE = "image";

        private LocationMetadata() {
            super();
        }
	}

    /**
     * Keys of a file entry, stored in fileMetadata under the attachment md5.
     */
    private static class FileMetadata extends AttachmentMetadata {
        public static final String KEY_DOWNLOADING_FILE = "downloadingFile",
                KEY_FILE_SIZE = "fileSize", KEY_IN_FILE_SYSTEM = "inFileSystem";

        private FileMetadata() {
            super();
        }
	}

    /**
	 * Fragment holding the state and the tasks used to display the SBMail.
	 */
    /**
	 * This Fragment runs the background tasks that load the data of the
	 * attachments (maps, images, videos, audios and files).
	 */
    public static class AsyncTasksFragment extends SherlockFragment
                            implements CApiEventResponseObserver, SMNotificationsObserver, ImagesManager.IImagesCacheListener {
        /**
         * Set only by PrepareSBMailTask.onPostExecute, after the attachments are reordered; while
         * it is null the adapter reports no rows.
         */
        public SBMessageObjectSt sbmail;
        /**
         * Set by ProcessErrorNotification when a load fails and cleared when a preparation
         * completes.
         */
        volatile boolean m_bSBMailLoadFailed = false;
        /**
         * True from loadSBMail until the mail is prepared or the load fails; onCreateInternal
         * checks it so a rotation does not send a second request.
         */
        boolean m_bLoadingSBMail;
        private String m_spinnerText;
        public boolean bIsCreatorAUser;
        public String creatorSBCode;
        /**
         * Display text per adapter position, built off the UI thread for the text types 5 to 9 and
         * 200 to 203; positions of other types have no entry.
         */
        public Map<Integer, CharSequence> messagesCache;
        /**
         * Per-attachment state maps shared by the tasks and the binders. They are Hashtables,
         * which synchronize each call and reject null keys and values.
         */
        public Map<String, LocationMetadata> locationMetadata;
        // Map that provides additional metadata for each video/audio in the SBMail.
        public Map<String, VideoMetadata> videoMetadata;
        // the MM files we are currently downloading
        public Map<String, AudioMetadata> audioMetadata;
        //This variable holds the metadata of the attachment cache entries (namely images, videos etc)
        public Map<String, ImageMetadata> imageMetadata;
        public Map<String, FileMetadata> fileMetadata;
        /**
         * Codes whose profile picture updates make the list redraw; PrepareSBMailTask fills it
         * with the creator, the commenters and the user's own code.
         */
        public Set<String> userSBCodes = new HashSet<String>();
        //SBCode of the creator of the SBMail
        public boolean bWatchingSBMail;
        /**
         * Refreshed right before each size check in downloadVideo.
         */
        private Connectivity m_connectivity;
        private int m_imagesDimensionLimit;
        private ICache<String, Bitmap> imagesCache;
        //Text that appears in media spinner
        private ThreadPoolExecutor m_tasksExecutor;
        /**
         * Running-task lists. Each task removes itself in its completion callback, and the cancel
         * and lookup helpers scan them by id.
         */
        private List<PrepareLocationTask> m_prepareLocationTasks;
        private List<LoadImageTask> m_loadImageTasks;
        private List<PrepareVideoTask> m_prepareVideoTasks = new ArrayList<PrepareVideoTask>();
        private List<DownloadVideoTask> m_downloadVideoTasks;
        private List<PrepareAudioTask> m_prepareAudioTasks;
        private List<DownloadAudioTask> m_downloadAudioTasks = new ArrayList<DownloadAudioTask>();
        private List<PrepareFileTask> m_prepareFileTasks;
        private List<DownloadGenericFileTask> m_downloadFileTasks = new ArrayList<DownloadGenericFileTask>();
        private PrepareSBMailTask m_prepareSBMailTask;
        // Image fetcher borrowed from the activity while adding thumbnails to its cache.
        public ImageFetcher m_imgFetcher;
        /**
         * Set in onAttach and cleared in onDetach; download callbacks check it before touching the
         * activity's dialog and adapter.
         */
        private SBMailViewerActivity m_activity;
		
		private List<ReloadVideoThumbnailTask> m_reloadVideoThumbnailTasks= new ArrayList<ReloadVideoThumbnailTask>();
		
		private List<ReloadAudioThumbnailTask> m_reloadAudioThumbnailTasks= new ArrayList<ReloadAudioThumbnailTask>();
				
		/**
		 * Holds the adapter's pending list across recreation; onSaveInstanceState stores it here
		 * and onCreateInternal hands it back.
		 */
		private ArrayList<PendingComment> m_pendingComments= new ArrayList<PendingComment>();	
		
		/**
		 * Constructed on the main thread by onCreateInternal, so ProcessResponseEvent and
		 * ProcessErrorNotification post their work to the main looper.
		 */
		private Handler m_handler= new Handler();
		
		/**
		 * Clears the unread-comments mark of every conversation message that refers to this mail,
		 * off the UI thread, and logs how many rows changed.
		 */
		private class UpdateMessageCommentInfoTask extends AsyncTask<Void,Void,Void>
		{

			private String m_sbmailMessageID;
			
			public UpdateMessageCommentInfoTask(String sbmailMessageID)
			{
				m_sbmailMessageID=sbmailMessageID;
			}		
			
			@Override
			protected Void doInBackground(Void... params) {
				
				//update all the messages in the conversation
				RenleNixDataBaseApi dataBase=m_activityBase.getDataBase();
				
				final int rowsUpdated=dataBase.setConversationMsgHasUnreadComments(m_sbmailMessageID, 0);
		
				Log.d("UpdateMessageCommentInfoTask", "Comments updated in " +rowsUpdated + " messages");
				
				return null;
			}

		}
		
		public boolean sbmailLoadFailed() {
			return m_bSBMailLoadFailed;
		}	
		
		/**
		 * Cancels every download and asks the mail preparation to stop without interrupting it;
		 * prepare and thumbnail tasks already queued keep running.
		 */
		public void shutDownTasks()
		{			
			cancelAllDownloadTasks();
			
			//Cancel instance tasks, albeit mayInterruptIfRunning is false
			if (m_prepareSBMailTask!=null) m_prepareSBMailTask.cancel(false);
			
		}
		
		private void cancelAllDownloadTasks() {
			for (DownloadVideoTask task : m_downloadVideoTasks)
			{
				task.cancelDownload();
			}
			
			for (DownloadAudioTask task : m_downloadAudioTasks)
			{
				task.cancelDownload();
			}
			
			for (DownloadGenericFileTask task : m_downloadFileTasks)
			{
				task.cancelDownload();
			}
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			m_activity = (SBMailViewerActivity) activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained, so the loaded mail, the metadata and the running tasks outlive a rotation.
			setRetainInstance(true);
			// The smaller screen dimension caps the decoded width and height in the image and
			// thumbnail tasks.
			m_imagesDimensionLimit = UIUtils.getScreenMinDimension();
			m_connectivity = new Connectivity(getActivity());
			// Registers for cache-clear events; cacheCleared redraws the list and onDestroy
			// unregisters.
			imagesCache = ImagesManager.getInstance();
			ImagesManager.getInstance().addImagesCacheListener(this);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			m_activity = null;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			ImagesManager.getInstance().removeImagesCacheListener(this);
		}

		public boolean isLoadingSBMail() {
			return m_bLoadingSBMail;
		}

		/**
		 * Asks the server for the mail. It may run before onCreate, as the fragment is added with
		 * an asynchronous commit; the answer reaches ProcessResponseEvent.
		 */
		public void loadSBMail(String messageId) {
			// With zero core threads, at most one thread, a 5-second keep-alive and an unbounded
			// queue, the executor runs one task at a time in submission order and lets its thread
			// end after 5 idle seconds. It is made once and reused by later reloads.
			if (m_tasksExecutor == null)
				m_tasksExecutor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new SBMailThreadFactory(this, messageId));
			m_bLoadingSBMail = true;
			ActivityBase.getInstance().getApi().GetSBMessage(messageId, this);
		}

		/**
		 * Queued on the executor, so it waits for any task submitted earlier.
		 */
		public void prepareSBMail(SBMessageObjectSt sbmail, SBMailViewerActivity activity) {
			m_prepareSBMailTask = new PrepareSBMailTask(sbmail, activity);
			m_prepareSBMailTask.executeOnExecutor(m_tasksExecutor, (Void) null);
		}

		// The prepare starters store a loading entry first, so a bind before the task ends shows
		// a spinner instead of starting it again.
		public void prepareVideo(SBMessageAttachmentObjectSt attachment) {
			VideoMetadata metadata = new VideoMetadata();
			metadata.put(VideoMetadata.KEY_STATE, VideoMetadata.STATE_LOADING);
			// -1 marks a video that is not downloading, which attachVideoView shows as the
			// download button.
			metadata.put(VideoMetadata.KEY_DOWNLOADING_VIDEO, -1);
			metadata.put(VideoMetadata.KEY_RELOADING_THUMBNAIL, false);
			metadata.put(VideoMetadata.KEY_VIDEO_SIZE, getAttachmentSize(attachment));
			// The formatted attachment size becomes the description shown under the video.
			metadata.put(VideoMetadata.KEY_VIDEO_DESCRIPTION, FileUtils.getFileSizeAsString(getAttachmentSize(attachment), 1, ""));
			videoMetadata.put(attachment.getMd5(), metadata);
			PrepareVideoTask task = new PrepareVideoTask(attachment.getMd5(), attachment.GetData());
			m_prepareVideoTasks.add(task);
			task.executeOnExecutor(m_tasksExecutor, (Void) null);
		}

		public void reloadVideoThumbnail(String videoId, String thumbnailId) {
			// The flag is set before starting, so the next bind does not start another reload. The
			// entry must exist; attachVideoView calls this only after reading it.
			videoMetadata.get(videoId).put(VideoMetadata.KEY_RELOADING_THUMBNAIL, true);
			ReloadVideoThumbnailTask task = new ReloadVideoThumbnailTask(videoId, thumbnailId);
			m_reloadVideoThumbnailTasks.add(task);
			task.executeOnExecutor(m_tasksExecutor, (Void) null);
		}

		public void prepareLocation(String location) {
			LocationMetadata metadata = new LocationMetadata();
			// The loading entry makes later binds show the spinner instead of starting a second
			// task for the same location.
			metadata.put(LocationMetadata.KEY_STATE, LocationMetadata.STATE_LOADING);
			locationMetadata.put(location, metadata);
			PrepareLocationTask task = new PrepareLocationTask(location);
			m_prepareLocationTasks.add(task);
			task.executeOnExecutor(m_tasksExecutor, (Void) null);
		}

		/**
		 * Over the limit on a mobile connection the heavy-file dialog asks first; its answer comes
		 * back through onHeavyAttachmentDialogButtonClick.
		 */
		public void downloadVideo(SBMessageAttachmentObjectSt attachment, boolean fromPlay) {
			m_connectivity.updateConnectivityStatus();
			// The dialog gets ACTION_OPEN when the download started from play and ACTION_DOWNLOAD
			// otherwise.
			if (getAttachmentSize(attachment) > RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI && m_connectivity.isConnected() && !m_connectivity.isConnectedToWifi())
				FileTooHeavyDialogFragment.newInstance(attachment, fromPlay ? FileTooHeavyDialogFragment.ACTION_OPEN : FileTooHeavyDialogFragment.ACTION_DOWNLOAD).show(getFragmentManager(), "FileTooHeavyDialog");
			else
				downloadVideoIgnoreSize(attachment, fromPlay);
		}

		// Downloads run on their own threads so they do not hold up the prepare tasks.
		public void downloadVideoIgnoreSize(SBMessageAttachmentObjectSt attachment, boolean fromPlay) {
			// Progress 0 switches the cell to the cancel button before the first real update; the
			// entry must already exist, which prepareVideo ensures.
			videoMetadata.get(attachment.getMd5()).put(VideoMetadata.KEY_DOWNLOADING_VIDEO, 0);
			DownloadVideoTask task = new DownloadVideoTask(attachment, fromPlay, getAttachmentSize(attachment), attachment.getMd5());
			m_downloadVideoTasks.add(task);
			task.executeOnOwnNewSingleThreadExecutor();
		}

		/**
		 * action: 0 saves to the audio folder, 1 plays, 2 shares.
		 */
		public void downloadAudioIgnoreSize(SBMessageAttachmentObjectSt attachment, int action) {
			// Created on demand, because DownloadAudioTask's progress callback reads the entry
			// without checking it.
			if (!audioMetadata.containsKey(attachment.GetData()))
				audioMetadata.put(attachment.GetData(), new AudioMetadata());
			DownloadAudioTask task = new DownloadAudioTask(attachment, getAttachmentSize(attachment), action);
			m_downloadAudioTasks.add(task);
			task.executeOnOwnNewSingleThreadExecutor();
		}

		public void downloadAndShareAudioIgnoreSize(SBMessageAttachmentObjectSt attachment) {
			downloadAudioIgnoreSize(attachment, 2);
		}

		/**
		 * action: 0 saves to the files folder, 1 opens it from the temporary folder, 2 shares.
		 */
		public void downloadFileIgnoreSize(SBMessageAttachmentObjectSt attachment, int action) {
			String fileId = attachment.getMd5();
			if (!fileMetadata.containsKey(fileId))
				fileMetadata.put(fileId, new FileMetadata());
			// Action 1 uses the preview task and the temporary folder with the file-system name;
			// actions 0 and 2 save into the generic files folder under the attachment's file name
			// as cleaned by localFileName.
			DownloadGenericFileTask task = (action == 1) ? new DownloadGenericFileForPreviewTask(attachment, getAttachmentSize(attachment))
					: new DownloadGenericFileTask(attachment, getAttachmentSize(attachment));
			String fileSystemName = FileSystemManager.getFileSystemFileName(fileId);
			task.setDestinationFile((action == 1) ? new File(FileSystemManager.getTmpDirectory(), fileSystemName).getAbsolutePath()
					: new File(FileSystemManager.getGenericFileDirectory(), localFileName(attachment.getFilename(), fileSystemName)).getAbsolutePath());
			// The caller's action 2 maps to the task's own ACTION_SHARE, whose value is 1.
			if (action == 2)
				task.setActionAfterDownload(DownloadGenericFileTask.ACTION_SHARE);
			m_downloadFileTasks.add(task);
			task.executeOnOwnNewSingleThreadExecutor();
		}

		// The cancel helpers copy the list, as a finishing task removes itself from it.
		public void cancelDownloadVideoTask(String videoId) {
			for (DownloadVideoTask task : new ArrayList<DownloadVideoTask>(m_downloadVideoTasks))
				if (task.m_videoId.equals(videoId)) {
					task.cancelDownload();
					// The entry is reset to -1 right away, so the cell shows the download button
					// without waiting for the task to end.
					videoMetadata.get(videoId).put(VideoMetadata.KEY_DOWNLOADING_VIDEO, -1);
				}
		}

		public void cancelDownloadAudioTask(String audioId) {
			for (DownloadAudioTask task : new ArrayList<DownloadAudioTask>(m_downloadAudioTasks))
				if (task.m_audioId.equals(audioId))
					task.cancelDownload();
		}

		public void cancelDownloadFileTask(String fileId) {
			for (DownloadGenericFileTask task : new ArrayList<DownloadGenericFileTask>(m_downloadFileTasks))
				if (task.m_fileId.equals(fileId))
					task.cancelDownload();
		}

		/**
		 * These lookups scan one task list for the first task with the given id; a task leaves its
		 * list when its completion callback removes it.
		 */
		private boolean isReloadingVideoThumbnail(String videoId) {
			boolean bReloading=false;
			
			for (ReloadVideoThumbnailTask task : m_reloadVideoThumbnailTasks)
			{
				if (task.m_videoId.equals(videoId))
				{
					bReloading=true;
					break;
				}
			}
			return bReloading;
		}
		private boolean isReloadingAudioThumbnail(String strAlbumArtUrl) {
			boolean bReloading=false;
			
			for (ReloadAudioThumbnailTask task : m_reloadAudioThumbnailTasks)
			{
				if (task.m_strAlbumArtUrl.equals(strAlbumArtUrl))
				{
					bReloading=true;
					break;
				}
			}
			return bReloading;
		}		
		
		
		private boolean isDownloadingAudio(String audioId) {
			boolean bDownloading=false;
			
			for (DownloadAudioTask task : m_downloadAudioTasks)
			{
				if (task.m_audioId.equals(audioId))
				{
					bDownloading=true;
					break;
				}
			}
			return bDownloading;
		}	
		
		
		private boolean isDownloadingFile(String fileId) {
			boolean bDownloading=false;
			
			for (DownloadGenericFileTask task : m_downloadFileTasks)
			{
				if (task.m_fileId.equals(fileId))
				{
					bDownloading=true;
					break;
				}
			}
			return bDownloading;
		}			
		
		
		private boolean isPreparingAudio(String audioId) {
			boolean bPreparing=false;
			
			for (PrepareAudioTask task : m_prepareAudioTasks)
			{
				if (task.m_audioId.equals(audioId))
				{
					bPreparing=true;
					break;
				}
			}
			return bPreparing;
		}			
		
		private boolean isPreparingVideo(String videoId) {
			boolean bPreparing=false;
			
			for (PrepareVideoTask task : m_prepareVideoTasks)
			{
				if (task.m_videoId.equals(videoId))
				{
					bPreparing=true;
					break;
				}
			}
			return bPreparing;
		}			
		
		
		private boolean isPreparingFile(String fileId) {
			boolean bPreparing=false;
			
			for (PrepareFileTask task : m_prepareFileTasks)
			{
				if (task.m_fileId.equals(fileId))
				{
					bPreparing=true;
					break;
				}
			}
			return bPreparing;
		}			
		
		private boolean isDownloadingVideo(String videoId) {
			boolean bDownloading=false;
			
			for (DownloadVideoTask task : m_downloadVideoTasks)
			{
				if (task.m_videoId.equals(videoId))
				{
					bDownloading=true;
					break;
				}
			}			
			return bDownloading;			
		}
		
		private boolean isLoadingImage(String imageId) {
			boolean bLoading=false;
			
			for (LoadImageTask task : m_loadImageTasks)
			{
				if (task.m_imageId.equals(imageId))
				{
					bLoading=true;
					break;
				}
			}			
			return bLoading;
		}
		
		private boolean isPreparingLocation(String location) {
			boolean bPreparing=false;
			
			for (PrepareLocationTask task : m_prepareLocationTasks)
			{
				if (task.m_location.equals(location))
				{
					bPreparing=true;
					break;
				}
			}			
			return bPreparing;
		}		
		

		
		/**
		 * Trims, removes newlines and replaces flag characters before checking for emptiness, so
		 * whitespace-only input is refused with a toast. Otherwise the comment is sent with a new
		 * unique id, the field is cleared, the keyboard hidden, and the mail is marked watched
		 * locally unless the user wrote it.
		 */
		public void sendComment() {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			String messageText= StringUtils.removeNewLinesAndTrim(activity.m_commentEditText.getText().toString());
			messageText=EmojiManager.replaceIOS6FlagCharacters(messageText);
			
			if (messageText.length()==0)
			{
				activity.showToast(getString(R.string.comment_cannot_be_empty));
				
			}
			else
			{
				
				activity.showToast(getString(R.string.sending_comment));					
				activity.getActivityBase().getApi().CommentMessage(activity.m_asyncTaskFragment.sbmail.GetMessageId(), messageText,Utils.GetMsgUniqueId());
				
				// GetLastRequestId reads the id of the most recent request, so this has to follow
				// CommentMessage with no other API call in between.
				activity.addTask(activity.getActivityBase().getApi().GetLastRequestId());
				
				activity.m_commentEditText.setText("");
				
				// Check if no view has focus:
			    View cf = activity.getCurrentFocus();
			    
			    if (cf != null) {
			        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
			    }		
			    
			    //Make the list watch the sbmail
			    if ((!activity.m_asyncTaskFragment.bWatchingSBMail) && (!activity.m_asyncTaskFragment.creatorSBCode.equals(RenleNixDataBaseApi.OwnSBCode)))
			    {
			    	// This only changes local state and redraws the subject cell; no watch request
			    	// is sent.
			    	activity.m_asyncTaskFragment.bWatchingSBMail=true;
			    	activity.m_adapter.notifyDataSetChanged();
			    }

			}		
			
		}
		
		/**
		 * Always returns true; the database update runs on the fragment's executor after any task
		 * already queued there.
		 */
		public boolean updateMessageCommentInfo() {
			String sbmailMessageID=((SBMailViewerActivity)getActivity()).getMessageId();			
			
			UpdateMessageCommentInfoTask task=new UpdateMessageCommentInfoTask(sbmailMessageID);
			
			task.executeOnExecutor(m_tasksExecutor, new Void[]{null});
			
			return true;
		}

		
		/**
		 * The reply is handled on the main thread through m_handler. A mail reply updates the
		 * creator and watch fields even with no activity attached, but preparation needs one.
		 */
		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent) {			
			
			Log.d("SBMailViewerActivity", "ProcessResponseEvent - eventType: "+ apiEvent.GetEventType());
			
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
				
					int eventType=apiEvent.GetEventType();
					SBMailViewerActivity activity=((SBMailViewerActivity)getActivity());
										
					
					if (eventType==CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE_R) {
						// The loaded mail: comments are reversed for the bottom-to-top list, the
						// creator is the app when there is one, else the user.
						SBMessageObjectSt sbmail = ((CApiGetSBMessage_R) apiEvent).GetSBMessage();
						Collections.reverse(sbmail.GetComments());
						bIsCreatorAUser = sbmail.GetFromAppData() == null;
						creatorSBCode = bIsCreatorAUser ? sbmail.GetFromUserData().GetUserSBCode() : sbmail.GetFromAppData().GetAppSBCode();
						// Watch statuses 0 and 1 mean the mail is already watched.
						int iWatchStatus = m_activityBase.getDataBase().GetMessageWatchStatus(sbmail.GetMessageId());
						bWatchingSBMail = (iWatchStatus == 0 || iWatchStatus == 1);
						if (activity != null)
							prepareSBMail(sbmail, activity);
					}
					else if (activity != null && (eventType==CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R || eventType==CApiEventTypes.API_EVENT_TYPE_ADD_ITEMS_TO_CLOUD_R)) {
						// Several items: the toast counts the attachments in the reply.
						activity.showToast(eventType==CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD_R ? getString(R.string.added_to_cloud)
								: getString(R.string.added_all_to_cloud, ((CApiAddItemsToCloud_R)apiEvent).getAttachmentData().size()), false);
						// The info dialog is shown once, and never in enterprise behaviour.
						ProcessSettings settings = ActivityBase.getInstance().getSettings();
						if (!Properties.isEnterpriseBehaviour() && settings.getShowInfoOnAddToCloud()) {
							settings.setShowInfoOnAddToCloud(false);
							settings.uploadSettings();
							new AddToCloudInfoDialogFragment().show(getFragmentManager(), "InfoDialog");
						}
					}
					else if (activity != null && eventType==CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE_R) {
						
						activity.showToast(getString(R.string.comment_sent));					
						
					}
					else if ((eventType==CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE_R) || (eventType==CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE_R))
					{
						// Watch and unwatch replies are GenericResultRsp.
						GenericResultSt result= ((GenericResultRsp)apiEvent).GetResult();
						
						//The watch state only changes when the server accepted the request
						if (result.GetResult().equals("OK"))
						{
							if (eventType==CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE_R)
							{
								bWatchingSBMail=true;								
							}
							else
							{
								bWatchingSBMail=false;
							}							
						}
						
						if (activity != null)
							activity.m_adapter.invalidateMenu();						
					}
					
				}

			
			});
			

		}

		/**
		 * Error counterpart of ProcessResponseEvent, also posted to the handler. A failed mail
		 * load clears the loading flag even with no activity attached.
		 */
		@Override
		public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
			Log.d("SBMailViewerActivity", "ProcessErrorNotification - notificationType: "+ notificationType.ordinal()+ ", eventType: "+eventType);
			
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
			
					final SBMailViewerActivity activity=((SBMailViewerActivity)getActivity());
					
					if (eventType==CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE)
					{
						// Any notification ends the load as failed; a lost connection says so in
						// the spinner and reconnects, and coming back Online reloads the mail.
						m_bSBMailLoadFailed = true;
						m_bLoadingSBMail = false;
						if (activity == null)
							return;
						if (notificationType == NotificationsDefinitions.NotificationType.EventFailed)
							activity.showToast(activity.getString(R.string.could_not_load_sbmail));
						else if (notificationType == NotificationsDefinitions.NotificationType.Offline || notificationType == NotificationsDefinitions.NotificationType.ConnectionClosedByServer) {
							activity.setSpinnerText(R.string.error_connection_down_will_retry_later);
							activity.getActivityBase().getApi().DoReconnect();
						}
					}
					//We must invalidate here the options menu
					else if (activity != null && ((eventType==CApiEventTypes.API_EVENT_TYPE_WATCH_MESSAGE) || (eventType==CApiEventTypes.API_EVENT_TYPE_UNWATCH_MESSAGE)))
					{
						activity.m_adapter.invalidateMenu();
						activity.showToast(getString(R.string.like_watch_failure));
					}			
					else if (activity != null && eventType==CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE)
					{
						// EventFailed gets the could-not-send message; any other notification type
						// gets the not-sent one.
						activity.showToast(getString(notificationType == NotificationsDefinitions.NotificationType.EventFailed ? R.string.could_not_send_comment : R.string.comment_not_sent), true);
					}			
					// Other events share the generic messages.
					else if (activity != null && notificationType == NotificationsDefinitions.NotificationType.Offline)
						activity.showToast(getString(R.string.msg_disconnected_try_later));
					else if (activity != null && notificationType == NotificationsDefinitions.NotificationType.EventFailed)
						activity.showToast(getString(R.string.error_processing_event));
				}
			});
			

		}

		/**
		 * Required by the observer interface; the fragment does nothing with progress or with
		 * plain notifications.
		 */
		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
		}

		@Override
		public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType) {
			
		}
		@Override
		public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType,
				List<String> params) {				
		}
	
		/**
		 * Shows the toast before sending like code 1 (dislike sends 2). Liking someone else's mail
		 * also marks it watched locally and redraws.
		 */
		public void like() {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			
			activity.showToast(activity.getString(R.string.message_liked));
			
			activity.getActivityBase().getApi().SBLike(activity.m_asyncTaskFragment.sbmail.GetMessageId(), 1, this);
			
			//Make absolutely sure we are watching the message
			if ((!activity.m_asyncTaskFragment.bWatchingSBMail) && (!activity.m_asyncTaskFragment.creatorSBCode.equals(RenleNixDataBaseApi.OwnSBCode)))
			{
				activity.m_asyncTaskFragment.bWatchingSBMail=true;								
				activity.m_adapter.notifyDataSetChanged();
			}
			
		}
		public void dislike() {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			
			activity.showToast(activity.getString(R.string.message_disliked));
			
			activity.getActivityBase().getApi().SBLike(activity.m_asyncTaskFragment.sbmail.GetMessageId(), 2, this);
			
		}
		/**
		 * Sends watch or unwatch. bWatchingSBMail changes only when the server answers OK in
		 * ProcessResponseEvent.
		 */
		public void watch(boolean bWatch) {
			SBMailViewerActivity activity=(SBMailViewerActivity)getActivity();
			
			if (bWatch)
			{
				activity.showToast(activity.getString(R.string.watching_message));
				
			   	activity.getActivityBase().getApi().WatchMessage(activity.m_asyncTaskFragment.sbmail.GetMessageId(), this);
			}
			else
			{
				activity.showToast(activity.getString(R.string.unwatching_message));

				activity.getActivityBase().getApi().UnwatchMessage(activity.m_asyncTaskFragment.sbmail.GetMessageId(), this);
			}
			
		}

		public void saveSpinnerText(String text)
		{
			m_spinnerText=text;
		}
		public String getSavedSpinnerText() {
			return m_spinnerText;
		}

		public void savePendingCommentsList(
				ArrayList<PendingComment> pendingComments) {
			// Stores the reference, not a copy, so later changes to the adapter's list show here
			// too.
			m_pendingComments=pendingComments;			
		}
		public ArrayList<PendingComment> getPendingCommentsList() {
			return m_pendingComments;
		}
		
		
		/**
		 * Counts running video, audio and file downloads; Back and Home ask for confirmation while
		 * it is above zero.
		 */
		public int currentDownloadingTaskCount()
		{			
			
			return m_downloadVideoTasks.size()+ m_downloadAudioTasks.size()+ m_downloadFileTasks.size();			
		}		
		
		public boolean isActiveDownloadingTasks() {
			
			
			return ( (currentDownloadingTaskCount()>0) ? true : false);
		}

		/**
		 * Redraws the list after the shared images cache is cleared, if an activity is attached.
		 */
		@Override
		public void cacheCleared() {
			if (this.getActivity()!=null)
			{
				SBMailViewerActivity activity= (SBMailViewerActivity)this.getActivity();
				activity.m_adapter.notifyDataSetChanged();
			}
		}
		
		
		//Try to retrieve the cache metadata entry for key. If it doesn't exist then it is created and stored in the cache metadata Map.
		private ImageMetadata getImageMetadata(String key) {
			
			ImageMetadata metadata=imageMetadata.get(key);
			if (metadata==null)
			{
				metadata= new ImageMetadata();
				imageMetadata.put(key, metadata);
			}
			return metadata;
		}			
		
		//This is just a helper to quickly find out if file is in local directory
		public boolean isImageInTempDir(String imageLocation) {
			boolean bIsInTempDir=false;
			
			final String tempDir=FileSystemManager.getTmpDirectory();
			if (tempDir!=null)
			{
				// Existence is checked by file-system name in the temporary folder; with no
				// temporary folder the answer is false.
				final String filename= FileSystemManager.getFileSystemFileName(imageLocation);
				
				bIsInTempDir=FileUtils.existsFile(tempDir, filename, true);
			}
			
			return bIsInTempDir;
		}
		
		//Based on the attachment type and data, return the image cache key of the attachment, or null if the type has none
		public String getImageCacheEntryKey(int attachType, String attachData){

			String itemId=null;
			
			// Pictures, maps and videos use the attachment data; YouTube-type links use the video
			// id taken from the URL. The id is then turned into a file-system name by the
			// one-argument overload, and any other type returns null.
			switch(attachType)
			{
				case 1:
				case 4:
					itemId=attachData;
					break;
				case 3:
					itemId=attachData;
					break;
				case 8:
				case 100:
					itemId=YouTubeUtils.getVideoIdByUrl(attachData);
					break;
			}
			
			return ((itemId!=null) ? getImageCacheEntryKey(itemId) : null);
		
		}
		
		public String getImageCacheEntryKey(final SBMessageDataAttachmentSt attach){
			int type=Integer.parseInt(attach.GetType());
			
			return getImageCacheEntryKey(type, attach.GetData());
		}
		
		/**
		 * @param imageId Source of the image to be loaded. File Id or url (depending on the source)
		 * @return the cache manager key for that image
		 */
		public String getImageCacheEntryKey(String imageId)
		{
			return FileSystemManager.getFileSystemFileName(imageId);
		}
				
		public long addItemToCloud(String attachData, int attachType)
		{
			return m_activityBase.getApi().AddItemToCloud(attachData, attachType, this);
		}	
		
		/**
		 * A missing or unparsable size counts as 0; for example "abc" gives 0, so size checks
		 * against the mobile limit let such an attachment through without the dialog.
		 */
		long getAttachmentSize (SBMessageAttachmentObjectSt attach)
		{
			long size=0;
			try{
				size=Long.parseLong(attach.GetSize());
			}catch(NumberFormatException nfe){	}
			
			return size;			
		}
		
		/**
		 * Keeps only the last path segment of the name, so "../docs/report.pdf" becomes
		 * "report.pdf". Null, empty, "." and ".." fall back to the second argument.
		 */
		private static String localFileName(String name, String fallback){
			String base = name == null ? "" : new File(name).getName();
			if(base.length() == 0 || base.equals(".") || base.equals(".."))
				return fallback;
			return base;
		}
		
		private class DownloadGenericFileTask extends DownloadFileTask{
			protected String m_fileId;
			protected String m_extension;
			protected int m_actionAfterDownload;
			private String m_strFilename;
			private long m_fileSize;
			
			public static final int ACTION_SHARE = 1;
			
			public DownloadGenericFileTask(SBMessageAttachmentObjectSt fileAttachment, long maxSizeWithoutAlert){
				setFileSize(getAttachmentSize(fileAttachment));
				setDownloadUri(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), fileAttachment.getMd5()));
				m_extension = fileAttachment.getFileMetadata().getFormat();
				m_fileId = fileAttachment.getMd5();
				
				// needed for the progress dialog only
				FileCloudItemMetadataSt metadata = fileAttachment.getFileMetadata();
				// The name and the size parsed below feed only the share-progress dialog; without
				// file metadata the generic file label is shown.
				m_strFilename = metadata != null ? metadata.getOrigName() : getString(R.string.file);
				try
				{
					String strSize = fileAttachment.GetSize();
					m_fileSize = Long.parseLong(strSize);
				}
				catch(NumberFormatException e)
				{
					m_fileSize = 0;
				}
			}
	
			/**
			 * Only ACTION_SHARE has an effect here: it creates the progress dialog now, so
			 * preExecuteCallback can show it.
			 */
			public void setActionAfterDownload(int actionAfterDownload){
				m_actionAfterDownload = actionAfterDownload;
				
				switch(m_actionAfterDownload){
				case ACTION_SHARE:
					if (m_activity != null)
					  m_activity.prepareFileForSharingDlgFrag = PrepareFileForSharingDialogFragment.newInstance(m_fileId, m_strFilename, m_fileSize);
					break;
				}
			}
			
			@Override
			protected void preExecuteCallback() {
				// show a progress dialog when preparing the file
				if(m_actionAfterDownload == ACTION_SHARE){
				   if (m_activity != null)
					 m_activity.prepareFileForSharingDlgFrag.show(getFragmentManager(), "PrepareFileForSharingDialog");
				}
				
				((SBMailViewerActivity)getActivity()).m_adapter.notifyDataSetChanged();
			}
			
			@Override
			protected void postExecuteCallback() {
				if (getSuccess() && !getCanceled()){
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, true);
					if(getActivity() != null && !getCanceled()){
						 SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						 // The greedy group cuts everything up to the last "/Renlenix", e.g.
						 // "/storage/emulated/0/Renlenix/Files/a.pdf" shows as
						 // "Renlenix/Files/a.pdf".
						 String toastPath = getDestinationFile().replaceFirst("(.*)/Spotbros", "Renlenix");
						 activity.showToast(activity.getString(R.string.file_downloaded ,toastPath));
					}
					switch(m_actionAfterDownload){
							
						case ACTION_SHARE:
							String destFile = getDestinationFile();
							String ext = FileUtils.getExtension(destFile);
							String destFileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
							if(destFileMimeType == null){
								destFileMimeType = "*/*";
							}
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType(destFileMimeType);
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destFile)));
							// Nothing is started when no app accepts the share intent.
							if (!getActivity().getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty()) {
								startActivity(shareIntent);
							}									
							break;
					}					
				} else {
					if(getActivity() != null && !getCanceled()){
						SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						activity.showToast(activity.getString(R.string.error_downloading_file));
					}
					// -1 clears the progress text in the cell, since progressText ignores negative
					// values.
					updateProgressCallback(-1);
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, false);
				}
				if(getActivity() != null){
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				m_downloadFileTasks.remove(this);
				
				// dismiss progress dialog
				if(m_actionAfterDownload == ACTION_SHARE){
					if (m_activity != null)
						m_activity.prepareFileForSharingDlgFrag.dismiss();
				}
			}
			
			/**
			 * Called by the base task with each progress value, and with -1 by the failure paths
			 * here.
			 */
			@Override
			protected void updateProgressCallback(int progress) {			
				FileMetadata metadata = fileMetadata.get(m_fileId);
				metadata.put(FileMetadata.KEY_DOWNLOADING_FILE, progress);
				
				if (m_activity != null)
				{
					SBMailViewerActivity activity = ((SBMailViewerActivity)getActivity());
					activity.m_adapter.notifyDataSetChanged();
					 
					// update progress of the dialog if needed
					if(m_actionAfterDownload == ACTION_SHARE){
						if (m_activity != null)
						if(m_activity.prepareFileForSharingDlgFrag != null){
							ProgressDialog dlg = (ProgressDialog)m_activity.prepareFileForSharingDlgFrag.getDialog();
							if(dlg != null){
								dlg.setProgress(progress);
								dlg.setIndeterminate(false);
							}
						}
					}					
				}
			}
		}

		/**
		 * Preview variant: downloads into the temporary folder, renames the file with the
		 * attachment's lower-cased extension in the background, and on success opens it with
		 * ACTION_VIEW, typed by the extension when the MIME map knows it. When no app can open it,
		 * a toast says so.
		 */
		private class DownloadGenericFileForPreviewTask extends DownloadGenericFileTask{
			
			public DownloadGenericFileForPreviewTask(SBMessageAttachmentObjectSt fileAttachment, long maxSizeWithoutAlert) {
				super(fileAttachment, maxSizeWithoutAlert);
			}

			@Override
			protected void doInBackgroundCallback() {
				// append the attachment's extension to the downloaded file
				if (getSuccess() && !getCanceled()){
					String finalDestinationFile = FileUtils.addExtension(getDestinationFile(), m_extension.toLowerCase());
					if(FileUtils.renameFileAbsolute(getDestinationFile(), finalDestinationFile))
						setDestinationFile(finalDestinationFile);
				}
			}

			@Override
			protected void postExecuteCallback() {
				if (getSuccess() && !getCanceled()){
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, true);
					if(!getCanceled()){
						File file = new File(getDestinationFile());
						Uri uri = Uri.fromFile(file);

						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String fileMimeType = mime.getMimeTypeFromExtension(m_extension);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if(fileMimeType != null)
							intent.setDataAndType(uri, fileMimeType);
						else
							intent.setData(uri);
						if (intent.resolveActivity(getActivity().getPackageManager()) != null){
							startActivity(intent);
						} else {
							RenlenixToast.makeAndShowToast(RenlenixApplication.getAppContext(), R.string.could_not_find_application, false);
						}
					}
				} else {
					if(getActivity() != null && !getCanceled()){
						SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						activity.showToast(activity.getString(R.string.error_downloading_file));
					}
					updateProgressCallback(-1);
					fileMetadata.get(m_fileId).put(FileMetadata.KEY_IN_FILE_SYSTEM, false);
				}
				if(getActivity() != null){
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				m_downloadFileTasks.remove(this);
			}
		}
		
		/**
		 * Downloads an audio attachment for one of three actions fixed at construction: 0 saves it
		 * into the audio folder and sets a copy path in the temporary folder, 1 saves it in the
		 * temporary folder and plays it, and 2 saves it there and shares it behind a progress
		 * dialog. Any other action throws IllegalStateException.
		 */
		private class DownloadAudioTask extends DownloadFileTask{
			private String m_audioId;
			private SBMessageAttachmentObjectSt m_attachment;
			private int m_actionAfterDownload;
	
			
			public DownloadAudioTask(SBMessageAttachmentObjectSt audioAttachment, long maxSizeWithoutAlert, int actionAfterDownload){
				m_attachment = audioAttachment;
				m_audioId = audioAttachment.GetData();
				m_actionAfterDownload = actionAfterDownload;
				// The caller passes the attachment size here, despite the parameter name.
				setFileSize(maxSizeWithoutAlert);
				
				File destinationFile;
				switch (m_actionAfterDownload) {
				case 0:
					// save
					destinationFile = new File(FileSystemManager.getAudioDirectory(), localFileName(audioAttachment.getFilename(), FileSystemManager.getFileSystemFileName(m_audioId)));
					File fileCopy = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(m_audioId));
					setCopyPath(fileCopy.getAbsolutePath());
					break;
				case 1:
					// play
					destinationFile = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(m_audioId));
					break;
				case 2:
					// share
					if (m_activity != null)
					  m_activity.prepareFileForSharingDlgFrag = PrepareFileForSharingDialogFragment.newInstance(m_audioId, audioAttachment.getFilename(), getFileSize());
					destinationFile = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(m_audioId));
					break;
				default:
					throw new IllegalStateException("Invalid action: " + m_actionAfterDownload);
				}
				setDestinationFile(destinationFile.getAbsolutePath());
				setDownloadUri(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), audioAttachment.getMd5()));
			}
			
			@Override
			protected void preExecuteCallback() {
				// Writing 0 first makes the cell show a progress line at once.
				updateProgressCallback(0);
				if(m_activity != null) {
					if(m_actionAfterDownload == 2){
						 m_activity.prepareFileForSharingDlgFrag.show(getFragmentManager(), "PrepareFileForSharingDialog");
					}
					m_activity.m_adapter.notifyDataSetChanged();
				}
			}
	
			@Override
			protected void doInBackgroundCallback() {
				// try to reconstruct full file path if needed
				if (getSuccess() && !getCanceled()){
					// if file has no extension
					String currentFileExtension = FileUtils.getExtension(getDestinationFile());
					// Only a file without an extension gets one, guessed from its content in the
					// audio category; the rename is applied only when it succeeds.
					if(currentFileExtension == null){
						String newFileExtension = MimeTypeManager.getMimeTypeExtension(getDestinationFile(), MimeTypeManager.MimeTypeCategory.AUDIO);
						String finalDestinationFile = FileUtils.addExtension(getDestinationFile(), newFileExtension);
						if(FileUtils.renameFileAbsolute(getDestinationFile(), finalDestinationFile))
							setDestinationFile(finalDestinationFile);
					}
				}
			}
			
			@Override
			protected void postExecuteCallback() {
				if (getSuccess() && !getCanceled()){
					if(m_activity != null) {
						if (!getCanceled()){
							switch (m_actionAfterDownload) {
							case 0:
								m_activity.showToast(m_activity.getString(R.string.audio_downloaded));
								FileSystemManager.addFileToMediaContentProvider(getDestinationFile(), "audio/*");
								break;
							
							// Playing passes isFile true, so playAudio never shows the size dialog
							// for this local copy.
							case 1:
								// play the audio file
								playAudio(m_attachment, m_activity, getDestinationFile(), true, getFileSize(), RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, getFragmentManager());
								break;
							case 2:
								File localFile = new File(getDestinationFile());
								Uri uri;
								// For sharing, the temporary file is renamed to the attachment's
								// cleaned file name so the shared file carries that name, and a
								// background copy puts a copy back under the old name. If the
								// rename fails, the file is shared under its old name.
								File renamedFile = new File(FileSystemManager.getTmpDirectory(), localFileName(m_attachment.getFilename(), localFile.getName()));
								if(localFile.renameTo(renamedFile)){
									uri = Uri.fromFile(renamedFile);
									
									// the temp file will be the file with proper name
									// we need to copy it to the other location
									new CopyFileAsyncTask(renamedFile.getAbsolutePath(), localFile.getAbsolutePath()).execute();
								} else {
									uri = Uri.fromFile(localFile);
								}

								// start the send intent
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("audio/*");
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								if (!m_activity.getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty()) {
									startActivity(shareIntent);
								}
								
								m_activity.prepareFileForSharingDlgFrag.dismiss();
								break;
							}
						}
						m_activity.m_adapter.notifyDataSetChanged();
					}
				} else {
					if(!this.getCanceled()){
						if(m_activity != null)
							m_activity.showToast(m_activity.getString(R.string.error_downloading_audio));
					}
					// -1 hides the cell's progress text.
					updateProgressCallback(-1);
				}
				m_downloadAudioTasks.remove(this);
			}
	
			@Override
			protected void updateProgressCallback(int progress) {
				AudioMetadata metadata = audioMetadata.get(m_audioId);
				metadata.put(AudioMetadata.KEY_DOWNLOADING_AUDIO, progress);
				if(m_activity != null) {
					SBMailViewerActivity activity = ((SBMailViewerActivity)getActivity());
					activity.m_adapter.notifyDataSetChanged();
					 
					// update progress of the dialog if needed
					if(m_actionAfterDownload == 2){
					if (m_activity != null)
						if(m_activity.prepareFileForSharingDlgFrag != null){
							ProgressDialog dlg = (ProgressDialog)m_activity.prepareFileForSharingDlgFrag.getDialog();
							if(dlg != null){
								dlg.setProgress(progress);
								dlg.setIndeterminate(false);
							}
						}
					}
				}
				
			}
		}

		/**
		 * All metadata maps start empty, and the task lists not made at their declaration are made
		 * here.
		 */
		public AsyncTasksFragment() {
			locationMetadata = new Hashtable<String, LocationMetadata>();
			videoMetadata = new Hashtable<String, VideoMetadata>();
			audioMetadata = new Hashtable<String, AudioMetadata>();
			imageMetadata = new Hashtable<String, ImageMetadata>();
			fileMetadata = new Hashtable<String, FileMetadata>();
			m_prepareLocationTasks = new ArrayList<PrepareLocationTask>();
			m_loadImageTasks = new ArrayList<LoadImageTask>();
			m_downloadVideoTasks = new ArrayList<DownloadVideoTask>();
			m_prepareAudioTasks = new ArrayList<SBMailViewerActivity.AsyncTasksFragment.PrepareAudioTask>();
			m_prepareFileTasks = new ArrayList<SBMailViewerActivity.AsyncTasksFragment.PrepareFileTask>();
		}
        
		/**
		 * Fetches a static map image for the location and then geocodes the location into an
		 * address; onPostExecute stores both and marks the entry loaded. It builds its Geocoder
		 * from the fragment's activity when constructed.
		 */
		class PrepareLocationTask extends AsyncTask<Void, Void, Void> {

			private static final String MAPS_API_BASE_URI = "https://maps.googleapis.com/maps/api/staticmap?";

			private static final String MAP_SIZE = "400x300";

			private static final int NUM_TRIES = 3;

			Bitmap m_mapImage;

			private String m_location;

			private String m_address;

			private Geocoder m_geocoder;

			public PrepareLocationTask(String location) {
				super();
				this.m_location = location;
				this.m_geocoder = new Geocoder(getActivity());
			}

			@Override
			protected Void doInBackground(Void... p) {
				// first try to get the map
				int tries = 0;
				// Makes up to NUM_TRIES requests. A reply other than 200, an undecodable body or a
				// network exception leaves the image null and tries again; the loop ends early
				// once a bitmap decodes.
				do {
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						// The request centres on the location and puts a marker there, at 400x300
						// pixels and zoom 16.
						HttpGet hm = new HttpGet(MAPS_API_BASE_URI + "center=" + URLEncoder.encode(m_location) + "&" + "size=" + URLEncoder.encode(MAP_SIZE)
								+ "&" + "sensor=false&zoom=16&markers=" + URLEncoder.encode(m_location));
						client.execute(hm, new ResponseHandler<Void>() {

							@Override
							public Void handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
								int statusCode = response.getStatusLine().getStatusCode();
								if (statusCode == HttpStatus.SC_OK) {
									HttpEntity entity = response.getEntity();
									InputStream is = null;
									try {
										is = entity.getContent();
										m_mapImage = BitmapFactory.decodeStream(is);
									}
									finally {
										if (is != null) {
											is.close();
										}
									}
								}
								return null;
							}
						});
						if (m_mapImage != null) {
							break;
						}
					}
					catch (ClientProtocolException exc) {
						// try again
					}
					catch (IOException exc) {
						// try again
					}
				}
				while (++tries < NUM_TRIES);
				// and now, if we have the map, try to read the address
				if (m_mapImage != null) {
					try {
						// The location is split on commas and its first two fields read as
						// latitude and longitude; only IOException from the lookup is caught here.
						String[] fields = m_location.split(",");
						List<Address> addresses = m_geocoder.getFromLocation(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), 1);
						if (addresses != null && addresses.size() > 0) {
							android.location.Address address = addresses.get(0);
							// use the first address line only if the address
							// has more than one line, otherwise, fallback to null
							String street = null;
							// getMaxAddressLineIndex returns the highest line index, so 0 means
							// one line and the street is left out. Lines "Main St 1" and "City"
							// give index 1 and the street "Main St 1".
							if (address.getMaxAddressLineIndex() > 0) {
								street = address.getAddressLine(0);
							}
							String city = address.getLocality();
							String country = address.getCountryName();
							m_address = StringUtils.concatenate(", ", street, city, country);
						}
					}
					catch (IOException exc) {
						// the address stays unknown
					}
				}
				// and exit
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Metadata metadata = locationMetadata.get(m_location);
				// State 1 is AttachmentMetadata.STATE_LOADED. It is set even when both image and
				// address are null, and attachMapView then shows the error text.
				metadata.put("State", 1);
				metadata.put("image", m_mapImage);
				metadata.put("address", m_address);
				SBMailViewerActivity a = (SBMailViewerActivity) getActivity();
				if (a != null) {
					a.m_adapter.notifyDataSetChanged();
				}
				m_prepareLocationTasks.remove(this);
			}
		}

		/**
		 * Looks for the image by its file-system name in the temporary folder, then in the images
		 * folder, and otherwise downloads it into the temporary folder and renames it with an
		 * extension guessed from its content. onPostExecute marks the entry not loading and adds
		 * the bitmap to the fetcher's cache under the image id.
		 */
		private class LoadImageTask extends AsyncTask<Void, Void, Void> {

			private Bitmap m_image;

			private String m_imageId;

			private String m_url;

			private String m_fileSystemLocation;

			public LoadImageTask(String imageId, String url) {
				super();
				this.m_imageId = imageId;
				this.m_url = url;
				this.m_fileSystemLocation = FileSystemManager.getFileSystemFileName(m_imageId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				String directory = FileSystemManager.getTmpDirectory();
				// verify if the image is in the temporal directory...
				if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
					// load the image from the directory
					String fullFileName = FileUtils.getFullFileName(directory, m_fileSystemLocation);
					if (fullFileName != null) {
						m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(directory + File.separator + fullFileName, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
					}
				}
				// ...if we haven't found the image...
				if (m_image == null) {
					// ...verify if the image is in the images' directory...
					directory = FileSystemManager.getImageDirectory();
					if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
						// load the image from the directory
						String fullFileName = FileUtils.getFullFileName(directory, m_fileSystemLocation);
						if (fullFileName != null) {
							m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(directory + File.separator + fullFileName, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
						}
					}
				}
				// ...if we still haven't the image...
				if (m_image == null) {
					// ...download the image in the temporal directory...
					directory = FileSystemManager.getTmpDirectory();
					if (directory != null) {
						// ...determine the destination file...
						String destination = directory + File.separator + m_fileSystemLocation;
						// ...download the file...
						if (FileUtils.downloadFile(m_url, destination)) {
							// ...determine the extension of the file...
							String extension = MimeTypeManager.getMimeTypeExtension(destination, MimeTypeManager.MimeTypeCategory.IMAGE);
							// ...try to add the extension...
							String newDestination = FileUtils.addExtension(destination, extension);
							// ...if the addition succeeded...
							if (FileUtils.renameFileAbsolute(destination, newDestination)) {
								// ...switch the destination
								destination = newDestination;
							}
							// ...decode the destination
							m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(destination, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				ImageMetadata metadata = imageMetadata.get(m_imageId);
				metadata.put(ImageMetadata.KEY_STATE, ImageMetadata.STATE_NOT_LOADING);
				if (getActivity() != null) {
					if (m_image != null && getActivity() != null && SBMailViewerActivity.class.isInstance(getActivity())) {
						// ...add the image in the cache for further use
						m_imgFetcher = ((SBMailViewerActivity) getActivity()).getImageFetcher();
						BitmapDrawable bd = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), m_image);
						m_imgFetcher.mImageCache.addBitmapToCache(m_imageId, bd, 0);
						m_imgFetcher = null;
					}
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					if (activity != null) {
						activity.m_adapter.notifyDataSetChanged();
					}
				}
				m_loadImageTasks.remove(this);
			}

		}

		/**
		 * Downloads a video into the video folder under its file-system name and adds an extension
		 * guessed from its content in the background. On success it marks the video present, plays
		 * it when started from play or shows a toast otherwise, and registers it with the media
		 * provider. Progress goes into KEY_DOWNLOADING_VIDEO of the video entry.
		 */
		private class DownloadVideoTask extends DownloadFileTask {

			private String m_strMd5;

			private String m_videoId;

			private boolean m_fromPlay;

			private long m_fileSize;

			public DownloadVideoTask(SBMessageAttachmentObjectSt msgAttachment, boolean fromPlay, long fileSize, String md5) {
				// prepare the size
				setFileSize(Long.parseLong(msgAttachment.GetSize()));
				// determine the destination file
				String destination = FileSystemManager.getVideoDirectory();
				// When the video folder is unavailable, the destination stays null.
				m_videoId = msgAttachment.getMd5();
				if (destination != null) {
					destination += File.separator + FileSystemManager.getFileSystemFileName(m_videoId);
				}
				setDestinationFile(destination);
				// prepare the downloading
				setDownloadUri(RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), msgAttachment.getMd5()));
				m_fromPlay = fromPlay;
				m_fileSize = fileSize;
			}

			@Override
			protected void preExecuteCallback() {
				// notify progress in all the views
				((SBMailViewerActivity) getActivity()).m_adapter.notifyDataSetChanged();
			}

			@Override
			protected void doInBackgroundCallback() {
				// if the download was successful...
				if (getSuccess() && !getCanceled()) {
					// ...get the extension for the downloaded file...
					String extension = MimeTypeManager.getMimeTypeExtension(getDestinationFile(), MimeTypeManager.MimeTypeCategory.VIDEO);
					// ...add the extension to the destination file...
					String newDestinationFile = FileUtils.addExtension(getDestinationFile(), extension);
					// ...try to rename the file...
					if (FileUtils.renameFileAbsolute(getDestinationFile(), newDestinationFile)) {
						// ...change the destination file assigned to the
						// downloaded file
						setDestinationFile(newDestinationFile);
					}
				}
			}

			@Override
			protected void postExecuteCallback() {
				// if the download was successful...
				if (getSuccess() && !getCanceled()) {
					// ...prepare the metadata...
					videoMetadata.get(m_videoId).put(VideoMetadata.KEY_IN_FILE_SYSTEM, true);
					// ...if the activity is still there...
					if (getActivity() != null && !getCanceled()) {
						SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
						if (m_fromPlay) {
							// ...play the video...
							playVideo(activity, getDestinationFile(), true, m_fileSize, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI, m_strMd5, getFragmentManager());
						}
						else {
							// ...notify the user that the file was downloaded
							activity.showToast(activity.getString(R.string.video_downloaded));
						}
					}
					// after a download, we add the file to the MediaContentProvider
					FileSystemManager.addFileToMediaContentProvider(getDestinationFile(), "video/*");
				}
				// otherwise...
				else {
					// ...notify the user that there was an error
					if (getActivity() != null && !getCanceled()) {
						SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
						activity.showToast(activity.getString(R.string.error_downloading_video));
					}
					// ...and update the metadata
					videoMetadata.get(m_videoId).put(VideoMetadata.KEY_IN_FILE_SYSTEM, false);
				}
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				m_downloadVideoTasks.remove(this);
			}

			@Override
			protected void updateProgressCallback(int progress) {
				// update the metadata
				VideoMetadata metadata = videoMetadata.get(m_videoId);
				metadata.put(VideoMetadata.KEY_DOWNLOADING_VIDEO, progress);
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Static decode and download helpers for the audio tasks; every decode uses the same size
		 * range and the smaller screen dimension as limit.
		 */
		private static class ImageHelper {

			public static Bitmap getBitmapFromInternalDirectory(String directory, String filenameNoExt) {
				Bitmap res = null;
				String realFilename = FileUtils.getFullFileName(directory, filenameNoExt);
				if (realFilename != null) {
					res = decodeScaleBitmap(directory + File.separator + realFilename);
				}
				return res;
			}

			/**
			 * Directories are tried in array order and the first decodable file wins.
			 */
			public static Bitmap findBitmapInInternalDirectories(String[] directories, String filenameNoExt) {
				Bitmap res = null;
				for (String directory : directories) {
					res = getBitmapFromInternalDirectory(directory, filenameNoExt);
					if (res != null) {
						break;
					}
				}
				return res;
			}

			/**
			 * The file is named from the URI's file-system name, given an extension guessed from
			 * its content, and decoded from the renamed path.
			 */
			public static Bitmap downloadBitmap(String uri, String tmpDirDestination) {
				Bitmap res = null;
				if (tmpDirDestination != null) {
					String destinationFileName = FileSystemManager.getFileSystemFileName(uri);
					String destinationFilePath = tmpDirDestination + File.separator + destinationFileName;
					if (FileUtils.downloadFile(uri, destinationFilePath)) {
						String extension = MimeTypeManager.getMimeTypeExtension(destinationFilePath);
						String destinationWithExtension = FileUtils.addExtension(destinationFilePath, extension);
						FileUtils.renameFileAbsolute(destinationFilePath, destinationWithExtension);
						res = decodeScaleBitmap(destinationWithExtension);
					}
				}
				return res;
			}

			private static Bitmap decodeScaleBitmap(String filePath) {
				int limit = UIUtils.getScreenMinDimension();
				return ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(filePath, 307200L, 2097152L, limit, limit);
			}
		}

		/**
		 * Checks whether the audio is already in the audio folder and fetches its album art from
		 * the temporary or audio folder, or by download. onPostExecute fills the audio entry and
		 * adds the art to the images cache.
		 */
		private class PrepareAudioTask extends AsyncTask<Void, Void, Void> {

			private Bitmap m_thumbnail;

			private boolean m_bInFileSystem;

			private String m_audioId;

			private String m_fileSystemLocation;

			private String m_strAlbumArtUrl;

			public PrepareAudioTask(String audioId, String strAlbumArtUrl) {
				super();
				this.m_audioId = audioId;
				this.m_fileSystemLocation = FileSystemManager.getFileSystemFileName(audioId);
				this.m_strAlbumArtUrl = strAlbumArtUrl;
			}

			@Override
			protected Void doInBackground(Void... params) {
				// verify if the audio is in the audio directory...
				String directory = FileSystemManager.getAudioDirectory();
				if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
					m_bInFileSystem = true;
				}
				// get the thumbnail
				m_thumbnail = getThumbnail(m_strAlbumArtUrl);
				// exit
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Fill the metadata
				AudioMetadata metadata = audioMetadata.get(m_audioId);
				metadata.put("State", 1);
				metadata.put(AudioMetadata.KEY_IN_FILE_SYSTEM, m_bInFileSystem);
				metadata.put(AudioMetadata.KEY_THUMBNAIL_IN_FILE_SYSTEM, m_thumbnail != null);
				metadata.put(AudioMetadata.KEY_RELOADING_THUMBNAIL, false);
				// if we have a thumbnail
				if (m_thumbnail != null) {
					// ...add it to the cache
					String key = getImageCacheEntryKey(m_strAlbumArtUrl);
					// Keyed by the file-system name of the art URL, the same key
					// ReloadAudioThumbnailTask uses.
					imagesCache.put(key, m_thumbnail);
				}
				// notify the views
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				// remove the current task
				m_prepareAudioTasks.remove(this);
			}

			private Bitmap getThumbnail(String strAlbumArtUrl) {
				Bitmap thumbnail = null;
				if (!TextUtils.isEmpty(strAlbumArtUrl)) {
					String albumArtFileSystemLocation = FileSystemManager.getFileSystemFileName(strAlbumArtUrl);
					// the locations where to look for
				    String[] locations = { 
				    	    FileSystemManager.getTmpDirectory(),  
				    	    FileSystemManager.getAudioDirectory(),
				    	    };
				    // try to find if the image is in the internal directories
				    thumbnail = ImageHelper.findBitmapInInternalDirectories(locations, albumArtFileSystemLocation);
					if (thumbnail == null) {
						// ...otherwise download the file
						thumbnail = ImageHelper.downloadBitmap(strAlbumArtUrl, FileSystemManager.getTmpDirectory());
					}
				}
				return thumbnail;
			}
		}

		/**
		 * Records whether the file is already in the temporary folder and marks its entry loaded.
		 */
		private class PrepareFileTask extends AsyncTask<Void, Void, Void> {

			private boolean m_bInFileSystem;

			private String m_fileId;

			private String m_fileSystemLocation;

			public PrepareFileTask(String fileId) {
				super();
				this.m_fileId = fileId;
				this.m_fileSystemLocation = FileSystemManager.getFileSystemFileName(fileId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// verify if the file is in the temporal directory...
				String directory = FileSystemManager.getTmpDirectory();
				if (directory != null && FileUtils.existsFile(directory, m_fileSystemLocation, true)) {
					m_bInFileSystem = true;
				}
				// exit
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Fill the metadata
				FileMetadata metadata = fileMetadata.get(m_fileId);
				metadata.put("State", 1);
				metadata.put(FileMetadata.KEY_IN_FILE_SYSTEM, m_bInFileSystem);
				// notify the views
				if (getActivity() != null) {
					// reload the whole screen
					SBMailViewerActivity activity = (SBMailViewerActivity) getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				// remove the current task
				m_prepareFileTasks.remove(this);
			}

			private Bitmap getThumbnail(String strAlbumArtUrl) {
				Bitmap thumbnail = null;
				if (!TextUtils.isEmpty(strAlbumArtUrl)) {
					String albumArtFileSystemLocation = FileSystemManager.getFileSystemFileName(strAlbumArtUrl);
					// the locations where to look for
				    String[] locations = { 
				    	    FileSystemManager.getTmpDirectory(),  
				    	    FileSystemManager.getAudioDirectory(),
				    	    };
				    // try to find if the image is in the internal directories
				    thumbnail = ImageHelper.findBitmapInInternalDirectories(locations, albumArtFileSystemLocation);
					if (thumbnail == null) {
						// ...otherwise download the file
						thumbnail = ImageHelper.downloadBitmap(strAlbumArtUrl, FileSystemManager.getTmpDirectory());
					}
				}
				return thumbnail;
			}
		}

		/**
		 * Prepares a loaded mail off the UI thread. It merges the message text and any subject
		 * attachment into one new subject attachment at index 0, collects profile codes, and
		 * builds the display text of text attachments keyed by final position. onPostExecute then
		 * publishes the result to the fragment and shows it.
		 */
		private class PrepareSBMailTask extends AsyncTask<Void, Void, Void> {
			
			private SBMessageObjectSt 				m_sbmail;
			private Map<Integer, CharSequence> 		m_messagesCache;
			private HashSet<String> 				m_userSBCodes;
			private Context							m_context;
			private float							m_subjectTextSize, m_titleTextSize, m_paragraphTextSize, 
													m_linkTextSize, m_quoteTextSize;
			
			
			/**
			 * Throwaway cells are built here and scaled by the text-size setting only to read each
			 * text size; doInBackground then needs just these floats.
			 */
			public PrepareSBMailTask(SBMessageObjectSt sbmail, Context activityContext) {
				m_sbmail = sbmail;
				m_context = activityContext;
				SBMailViewerCellSubject subjectCell = new SBMailViewerCellSubject(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(subjectCell);
				m_subjectTextSize = subjectCell.getSubjectTextSize();
				
				SBMailViewerCellTitle titleCell = new SBMailViewerCellTitle(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(titleCell);
				m_titleTextSize = titleCell.getTitleTextSize();
				
				SBMailViewerCellParagraph paragraphCell = new SBMailViewerCellParagraph(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(paragraphCell);
				m_paragraphTextSize = paragraphCell.getParagraphTextSize();
				
				SBMailViewerCellLink linkCell = new SBMailViewerCellLink(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(linkCell);
				m_linkTextSize = linkCell.getLinkTextSize();
				
				SBMailViewerCellQuote quoteCell = new SBMailViewerCellQuote(m_context);
				UIUtils.modifyTextSizeBySettingsFactor(quoteCell);	
				m_quoteTextSize = quoteCell.getQuoteTextSize();			

			}

			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					// Type 9 is the subject attachment.
					SBMessageAttachmentObjectSt subjectAttachment = 
							new SBMessageAttachmentObjectSt(String.valueOf(9), "", "");
					// The subject text is the message text followed by the data of the first
					// type-9 attachment. For message text "Trip" and attachments paragraph and
					// subject " notes", the list becomes subject "Trip notes" then paragraph, and
					// the cache gets entries 0 and 1.
					subjectAttachment.SetData(m_sbmail.GetMessageText());
					int numAttachments = m_sbmail.GetAttachments().size();
					int posSubject = -1;
					if(numAttachments > 0) {
						for(int i = 0; i < numAttachments; ++i) {
							SBMessageAttachmentObjectSt attachment = m_sbmail.GetAttachments().get(i);
							if(Integer.parseInt(attachment.GetType()) == 9) {
								subjectAttachment.SetData(subjectAttachment.GetData() + attachment.GetData());
								posSubject = i;
								break;
							}
						}
					}
					
					// Cancelling at this point leaves the attachment list unchanged.
					if(isCancelled())
						return null;
					
					if(posSubject != -1)
						m_sbmail.GetAttachments().remove(posSubject);
			
					// The old subject is removed before the new one goes in at 0, so every later
					// index refers to the final order that getItem uses.
					m_sbmail.GetAttachments().add(0, subjectAttachment);
		
					m_userSBCodes = new HashSet<String>();
					// The creator is the user when user data exists, otherwise the app.
					m_userSBCodes.add(m_sbmail.GetFromUserData() != null 
							? m_sbmail.GetFromUserData().GetUserSBCode() : m_sbmail.GetFromAppData().GetAppSBCode());
					for (SBMessageCommentObjectSt comment : m_sbmail.GetComments())
						m_userSBCodes.add(comment.GetFromUserData().GetUserSBCode());

					m_messagesCache = new HashMap<Integer, CharSequence>();
					// Stops early when cancelled, leaving the cache partial; only text types get
					// entries, each sized for its cell.
					for(int i = 0; i < m_sbmail.GetAttachments().size() && !isCancelled(); ++i) {
						SBMessageAttachmentObjectSt attachment = m_sbmail.GetAttachments().get(i);
						switch (Integer.parseInt(attachment.GetType())) {
						case 5:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_paragraphTextSize));
							break;
						case 6:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_quoteTextSize));
							break;
						case 7:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_titleTextSize));
							break;
						case 8:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_linkTextSize));
							break;
						case 9:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_subjectTextSize));
							break;
						case 200:
						case 201:
						case 202:
						case 203:
							m_messagesCache.put(i, StringUtils.toFullySpannableText(attachment.GetData(), m_linkTextSize));
							break;
						}
					}
						
				} catch (RenleNixException ex) {
					// A RenleNixException from building the subject attachment becomes an
					// unchecked exception.
					throw new RuntimeException("Could not create the subject attachment. This error should not happen");		
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				// The user's own code is added so own profile-picture updates also redraw pending
				// comments.
				AsyncTasksFragment.this.userSBCodes.addAll(m_userSBCodes);
				AsyncTasksFragment.this.userSBCodes.add(RenleNixDataBaseApi.OwnSBCode);
				
				if (getActivity() != null) {
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					// The mail is published only when an activity is attached; otherwise sbmail
					// stays null while the loading flags below are still cleared.
					activity.m_asyncTaskFragment.sbmail = m_sbmail;
					activity.m_asyncTaskFragment.messagesCache = m_messagesCache;
					
					activity.showSBMail(true);
					activity.m_adapter.notifyDataSetChanged();
					// Uses the fragment's loader manager with the activity as callbacks; after a
					// rotation onCreateInternal uses the activity's loader manager instead.
					AsyncTasksFragment.this.getLoaderManager().initLoader(LOADER_PENDING_COMMENTS, null, activity);
				}
				
				m_bLoadingSBMail = false;
				m_bSBMailLoadFailed = false;
				m_prepareSBMailTask = null;			
			}		
		}
		
		/**
		 * Checks for a downloaded copy in the video folder and finds a thumbnail: first in the
		 * temporary folder, then by generating one from the local video and saving it there as
		 * JPEG, and last by downloading it. In enterprise behaviour with storage access data the
		 * download uses the cloud URL, otherwise the server thumbnail URL.
		 */
		private class PrepareVideoTask extends AsyncTask<Void, Void, Void> {
			
			private boolean m_bInFileSystem;
			private boolean m_bThumbnailInFileSystem;
			private String m_fileSystemLocation;
			private String m_thumbnailFileSystemLocation;
			private String m_videoId;
			private String m_thumbnailId;
			private Bitmap m_thumbnail;
			
			public PrepareVideoTask(String videoId, String thumbnailId) {
				m_videoId = videoId;
				m_fileSystemLocation = FileSystemManager.getFileSystemFileName(videoId);
				m_thumbnailId = thumbnailId;
				m_thumbnailFileSystemLocation = FileSystemManager.getFileSystemFileName(thumbnailId);
			}

			@Override
			protected Void doInBackground(Void... params) {
				String dir = FileSystemManager.getVideoDirectory();
				if (dir != null && FileUtils.existsFile(dir, m_fileSystemLocation, true)) {
					m_bInFileSystem = true;
				}
				String tmpDir = FileSystemManager.getTmpDirectory();
				if (tmpDir != null && FileUtils.existsFile(tmpDir, m_thumbnailFileSystemLocation, true)) {
					String thumbnailFile = FileUtils.getFullFileName(tmpDir, m_thumbnailFileSystemLocation);
					if (thumbnailFile != null) {
						m_thumbnail = ImagesManager.getInstance().
								decodeToSizeInRangeAndDimensions(tmpDir + File.separator + thumbnailFile, 
												307200L, 
												2097152L, 
												m_imagesDimensionLimit, m_imagesDimensionLimit);
						if (m_thumbnail != null) {
							m_bThumbnailInFileSystem = true;
						}
					}
				}
				if (m_thumbnail == null && m_bInFileSystem) {
					String videoFile = FileUtils.getFullFileName(dir, m_fileSystemLocation);
					if (videoFile != null) {
						m_thumbnail = ThumbnailUtils.createVideoThumbnail(dir + File.separator + videoFile, 
								MediaStore.Video.Thumbnails.MINI_KIND);
						if (m_thumbnail != null) {
							m_bThumbnailInFileSystem = true;
							tmpDir = FileSystemManager.getTmpDirectory();
							if (tmpDir != null) {
								try {
									FileOutputStream os =
										new FileOutputStream(tmpDir + File.separator + m_thumbnailFileSystemLocation + ".jpg");
									try {
										m_thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, os);
									} finally {
										os.close();
									}
								} catch (Exception e) {								
								}
							}
						}
					}
				}
				if (m_thumbnail == null) {
					String tmpFile = FileSystemManager.getTmpDirectory();
					if (tmpFile != null) {
						tmpFile += File.separator + m_thumbnailFileSystemLocation;
						String thumbnailUrl;
						if (Properties.isEnterpriseBehaviour() && m_activityBase.getApi().getStorageAccessData() != null) {
							thumbnailUrl = RenlenixURLs.getCloudMMFilesUrl(m_activityBase.getApi().GetSessionId(), m_thumbnailId);
						} else {
							thumbnailUrl = RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(m_thumbnailId);
						}
						if (FileUtils.downloadFile(thumbnailUrl, tmpFile)) {
							String extension = MimeTypeManager.getMimeTypeExtension(tmpFile);
							String finalFile = FileUtils.addExtension(tmpFile, extension);
							// The download is decoded only when the rename with its extension
							// succeeds.
							if (FileUtils.renameFileAbsolute(tmpFile, finalFile)) {
								m_thumbnail = ImagesManager.getInstance().
										decodeToSizeInRangeAndDimensions(finalFile, 
														307200L, 
														2097152L, 
														m_imagesDimensionLimit, m_imagesDimensionLimit);
								
								if (m_thumbnail != null) {
									m_bThumbnailInFileSystem = true;
								}
							}
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Update the metadata
				VideoMetadata metadata = AsyncTasksFragment.this.videoMetadata.get(m_videoId);
				// Marks the entry loaded; "State" is the same string as
				// AttachmentMetadata.KEY_STATE.
				metadata.put("State", 1);
				metadata.put(VideoMetadata.KEY_IN_FILE_SYSTEM, m_bInFileSystem);
				metadata.put(VideoMetadata.KEY_THUMBNAIL_IN_FILE_SYSTEM, m_bThumbnailInFileSystem);
				if (m_thumbnail != null) {
					AsyncTasksFragment.this.getImageCacheEntryKey(m_thumbnailId);
					if (getActivity() != null && SBMailViewerActivity.class.isInstance(getActivity())) {
						AsyncTasksFragment.this.m_imgFetcher = ((SBMailViewerActivity) getActivity()).getImageFetcher();
						// Cached under the server-location thumbnail URL, the key attachVideoView
						// looks up.
						AsyncTasksFragment.this.m_imgFetcher.mImageCache.addBitmapToCache(
								RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(m_thumbnailId), 
								new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), m_thumbnail), 0);
						AsyncTasksFragment.this.m_imgFetcher = null;
					}
				}
				if(getActivity() != null) {
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				AsyncTasksFragment.this.m_prepareVideoTasks.remove(this);
			}
		}
		
		/**
		 * Reloads a video thumbnail from the temporary folder or, failing that, generates one from
		 * the downloaded video without saving it. onPostExecute clears the reloading flag and
		 * caches a result under the same URL key.
		 */
		private class ReloadVideoThumbnailTask extends AsyncTask<Void, Void, Void> {
			
			private String m_fileSystemLocation;
			private String m_thumbnailFileSystemLocation;
			private String m_videoId;
			private String m_thumbnailId;
			private Bitmap m_thumbnail;
			
			public ReloadVideoThumbnailTask(String videoId, String thumbnailId) {
				m_videoId = videoId;
				m_fileSystemLocation = FileSystemManager.getFileSystemFileName(videoId);
				m_thumbnailFileSystemLocation = FileSystemManager.getFileSystemFileName(thumbnailId);
				m_thumbnailId = thumbnailId;
			}

			@Override
			protected Void doInBackground(Void... params) {
				String tmpDir = FileSystemManager.getTmpDirectory();
				if (tmpDir != null && FileUtils.existsFile(tmpDir, m_thumbnailFileSystemLocation, true)) {
					String thumbnailFile = FileUtils.getFullFileName(tmpDir, m_thumbnailFileSystemLocation);
					if (thumbnailFile != null) {
						m_thumbnail = ImagesManager.getInstance().
								decodeToSizeInRangeAndDimensions(tmpDir + File.separator + thumbnailFile, 
												307200L, 
												2097152L, 
												m_imagesDimensionLimit, m_imagesDimensionLimit);
					}
				}
				if (m_thumbnail == null) {
					String dir = FileSystemManager.getVideoDirectory();
					if (dir != null) {
						String videoFile = FileUtils.getFullFileName(dir, m_fileSystemLocation);
						if (videoFile != null) {
							m_thumbnail = ThumbnailUtils.createVideoThumbnail(dir + File.separator + videoFile, 
									MediaStore.Video.Thumbnails.MINI_KIND);
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Update the metadata
				VideoMetadata metadata = AsyncTasksFragment.this.videoMetadata.get(m_videoId);
				metadata.put(VideoMetadata.KEY_RELOADING_THUMBNAIL, false);
				if (m_thumbnail != null) {
					if (getActivity() != null && SBMailViewerActivity.class.isInstance(getActivity())) {
						AsyncTasksFragment.this.m_imgFetcher = ((SBMailViewerActivity) getActivity()).getImageFetcher();
						AsyncTasksFragment.this.m_imgFetcher.mImageCache.addBitmapToCache(
								RenlenixURLs.getAttachmentThumbnailUrlWithServerLocation(m_thumbnailId), 
								new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), m_thumbnail), 0);
						AsyncTasksFragment.this.m_imgFetcher = null;
					}
				}
				if(getActivity() != null) {
					SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
					activity.m_adapter.notifyDataSetChanged();
				}
				AsyncTasksFragment.this.m_reloadVideoThumbnailTasks.remove(this);
			}
		}
		
		/**
		 * Reloads album art from the temporary or audio folder only, without downloading. The
		 * reloading flag is set in onPreExecute and cleared in onPostExecute.
		 */
		private class ReloadAudioThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
			
			private String m_strAudioId;
			private String m_strAlbumArtUrl;
			private AudioMetadata m_metadata;
			
			public ReloadAudioThumbnailTask(String audioId, String albumArtUrl) {
				m_strAudioId = audioId;
				m_strAlbumArtUrl = albumArtUrl;
				// The entry is captured at construction, so it must exist by then.
				m_metadata = AsyncTasksFragment.this.audioMetadata.get(m_strAudioId);
			}
			
			@Override
	        protected void onPreExecute() {
				m_metadata.put(AudioMetadata.KEY_RELOADING_THUMBNAIL, true);
	        }
			

			@Override
			protected Bitmap doInBackground(Void... params) {
				String filenameNoExt = FileSystemManager.getFileSystemFileName(m_strAlbumArtUrl);
				String [] directories = { FileSystemManager.getTmpDirectory(), FileSystemManager.getAudioDirectory() };
				return ImageHelper.findBitmapInInternalDirectories(directories, filenameNoExt);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// Update the metadata
				m_metadata.put(AudioMetadata.KEY_RELOADING_THUMBNAIL, false);
				if (result != null) {
					String thumbnailUrl = AsyncTasksFragment.this.getImageCacheEntryKey(m_strAlbumArtUrl);
					AsyncTasksFragment.this.imagesCache.put(thumbnailUrl, result);
					if(getActivity() != null) {
						SBMailViewerActivity activity = (SBMailViewerActivity)getActivity();
						activity.m_adapter.notifyDataSetChanged();
					}
				}
				AsyncTasksFragment.this.m_reloadAudioThumbnailTasks.remove(this);
			}
		}
	}
	
	/* 
	 * Sub class of 'Metadata' that specifies what keys are valid for the meta-data associated with attachments
	 */
	private static abstract class AttachmentMetadata extends Metadata
	{
		/**
		 * Shared by every attachment entry type; the tasks also write the literal "State", which
		 * is this key.
		 */
		public static final String KEY_STATE	= "State";
		
		// Only valid values for 'KEY_STATE' value
		public static final int STATE_LOADING	= 0;
		public static final int STATE_LOADED	= 1;
	}
	
	/*
	 * Helper class to convert the attachment types of an SBMail to the supported adapter types
	 */
	private static class AttachmentTypeConverter
	{
		/**
		 * Maps an attachment type to a ListView view type from 0 to 10: types 7, 6, 8 and 5 give 0
		 * to 3, types 2, 3, 1 and 4 give 4 to 7, the subject gives 8, YouTube links (type 8 with a
		 * YouTube URL, or type 100) give 9, and links 200 to 203 share 2. Anything else is 10;
		 * comments use 11, so getViewTypeCount returns 12.
		 */
		public static int attachmentTypeToAdapterType(SBMessageAttachmentObjectSt attachmentData)
		{
			int adapterType;
			
			// First convert the string like "attType" to int
			switch(Integer.parseInt(attachmentData.GetType()))
			{
				case 1:
					adapterType = 6;
					break;
				
				case 2:
					adapterType = 4;
					break;
					
				case 3:
					adapterType = 5;
					break;
					
				case 4:
					adapterType = 7;
					break;
					
				case 5:
					adapterType = 3;
					break;
					
				case 6:
					adapterType = 1;
					break;
					
				case 7:
					adapterType = 0;
					break;
					
				case 8:
					String link = attachmentData.GetData();
					if(YouTubeUtils.isYouTubeVideoUrl(link) == false)
						adapterType = 2;
					else
						adapterType = 9;
					break;
					
				case 9:
					adapterType = 8;
					break;
					
				case 100:
					adapterType = 9;
					break;
					
				case 200:
				case 201:
				case 202:
				case 203:
					adapterType = 2;
					break;
					
				default:
					adapterType = 10;
					break;
			}
			
			return adapterType;
		}
		
		public static int getCommentAdapterType() { return 11; }
	}
	
	/**
	 * An adapter that holds and handles the logic for showing SBMail attachments, comments and pending comments
	 */
	private class SBMailAdapter extends BaseAdapter
	{
		/**
		 * The same list instance is shared with the fragment through onSaveInstanceState and
		 * setPendingComments.
		 */
		private ArrayList<PendingComment>	m_pendingComments;

		public SBMailAdapter()
		{
			m_pendingComments = new ArrayList<PendingComment>();
		}
		
		/**
		 * Rows are the attachments, then the loaded comments, then the pending ones; with 3
		 * attachments, 2 comments and 1 pending comment the count is 6.
		 */
		@Override
		public int getCount()
		{
			int count;
			
			if(m_asyncTaskFragment.sbmail == null)
			{
				count = 0;
			}
			else
			{
				int	numAttachments = m_asyncTaskFragment.sbmail.GetAttachments().size();
				int	numComments = m_asyncTaskFragment.sbmail.GetComments().size();
				int numPendingComments = getNumPendingComments();
								
				// Total count: #attachments + #comments + #pendingComments
				count = numAttachments + numComments + numPendingComments;
			}
			
			return count;
		}

		public int getNumAttachments()
		{
			return m_asyncTaskFragment.sbmail.GetAttachments().size();
		}
		
		public int getNumComments()
		{
			return m_asyncTaskFragment.sbmail.GetComments().size();
		}
		
		public int getNumTotalComments()
		{
			return getNumComments() + getNumPendingComments();
		}
		
		public int getNumPendingComments()
		{
			return m_pendingComments.size();
		}
		
		public SBMessageObjectSt getSBMail()
		{
			return m_asyncTaskFragment.sbmail;
		}
		
		/**
		 * In the 3, 2, 1 example, positions 0 to 2 are attachments, 3 and 4 are comments 0 and 1,
		 * and 5 is pending comment 0; anything past the end gives null.
		 */
		@Override
		public Object getItem(int position)
		{
			Object item;
						
			if(position <= getLastAttachmentPosition())
			{
				// Position corresponds to an attachment
				item = m_asyncTaskFragment.sbmail.GetAttachments().get(position);
			}
			else if((position >= getFirstCommentPosition()) && (position <= getLastCommentPosition()))
			{
				// Position corresponds to a comment
				item = m_asyncTaskFragment.sbmail.GetComments().get(position - m_asyncTaskFragment.sbmail.GetAttachments().size()); 
			}
			else if((position >= getFirstPendingCommentPosition()) && (position <= getLastPendingCommentPosition()))
			{
				// Pending comment
				int pendingCommentPosition = position - getFirstPendingCommentPosition();
				item = m_pendingComments.get(pendingCommentPosition);
			}
			else
			{
				item = null;
			}
			
			return item;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Pending rows are built and bound here directly, with resend wired to ResendCommentTask
		 * on the fragment's executor; every other row goes through the factory. A recycled view is
		 * reused as it is, so its wrapped cell must match the view type of the new row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			
			if((position >= getFirstPendingCommentPosition()) && (position <= getLastPendingCommentPosition()))
			{
				// Is a pending comment
				SBMailViewerCellWrapper		wrapper;
				
				if(convertView == null)
				{
					wrapper = new SBMailViewerCellWrapper(SBMailViewerActivity.this);
					
					SBMailViewerCellComment commentView = new SBMailViewerCellComment(SBMailViewerActivity.this);
					
					wrapper.setWrappedView(commentView);
					
					// Handle Accessibility
                    UIUtils.modifyTextSizeBySettingsFactor(wrapper);
				}
				else
				{
					wrapper = (SBMailViewerCellWrapper)convertView;
				}
				
				view = wrapper;
				
				int decoratorFlags = 0;
				
				final PendingComment pc = (PendingComment)getItem(position);
				
				final SBMessageCommentObjectSt	comment = pc.getCommentData();
				final UserSimpleProfileDataSt	userData = comment.GetFromUserData();
				
				SBMailViewerCellComment contentView = (SBMailViewerCellComment)wrapper.getWrappedView();
				
				// comment content
				contentView.setComment(StringUtils.toFullySpannableText(comment.GetCommentText(), contentView.getCommentTextSize()));
								
				// date
				contentView.setDate(new Date(Long.parseLong(comment.GetCommentDate())));
				
				// user name
				contentView.setName(StringUtils.toFullySpannableText(userData.GetUserName() + " " + userData.GetUserLastName(), contentView.getNameTextSize()));
				
				// user profile pic
				contentView.setProfilePicture(m_profilePicManager.GetProfilePic(userData.GetUserSBCode(),
																				userData.GetUserProfilePicMD5(),
																				ProfilePicManager.genderToProfilePicType(userData.GetUserGender())));
				final String userSBCode = comment.GetFromUserData().GetUserSBCode();
				contentView.setCommentListener(new SBMailViewerCellComment.ICommentCellListener()
				{
					@Override
					public void profileImageClicked()
					{
						m_activityBase.startUserProfileActivity(SBMailViewerActivity.this, userSBCode, false);
					}

					@Override
					public void resendClicked()
					{
						// The row shows pending at once; the task deletes the old database row and
						// sends again, and the loader's next cursor then replaces the list.
						pc.setState(PendingComment.State.PENDING);
						m_adapter.notifyDataSetChanged();
						new ResendCommentTask(pc, m_asyncTaskFragment.sbmail.GetMessageId()).executeOnExecutor(m_asyncTaskFragment.m_tasksExecutor, (Void)null);
					}
				});
				
				// Manage what rounded corners this comment has
				if(position == (m_adapter.getCount() - 1))
				{
					// Is the last comment => Rounded bottom corners
					contentView.m_contentLayout.setBackgroundDrawable(RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_shadow));
				}
				else
				{
					// Is not the last comment => Straight corners
					contentView.m_contentLayout.setBackgroundDrawable(RenlenixApplication.getAppContext().getResources().getDrawable(R.drawable.sb_newsfeed_comments_background_left_shadow));
				}
				
				// Manage the hidden vertical separator line and top separator line.
				if(position < (m_adapter.getCount() - 1))	
				{
					// Is not the last comment => non hidden separator line
					contentView.setHiddenSeparatorLine(false);
				}
				else
				{
					// Is the last comment => hidden separator line.
					contentView.setHiddenSeparatorLine(true);
				}
				
				if(position == (m_adapter.getNumAttachments()))
				{
					// The top separator line is only shown for the first comment
					contentView.setHiddenTopSeparatorLinea(false);
				}
				else
				{
					contentView.setHiddenTopSeparatorLinea(true);
				}
				
				// Pending rows never get decorator flags, unlike the first loaded comment in
				// insertCommentView.
				wrapper.setDecorators(decoratorFlags);
				
				switch(pc.getState())
				{
					case PENDING:
						contentView.setState(SBMailViewerCellComment.State.PENDING);
						break;
						
					case FAILED:
						contentView.setState(SBMailViewerCellComment.State.FAILED);
						break;
						
					case SENT:
						contentView.setState(SBMailViewerCellComment.State.SENT);
						break;
				}
			}
			else
			{
				// is an attachment
				if(convertView == null)
				{
					// Can't reuse any views
					view = m_adapterViewFactory.createView(parent.getContext(), position);
				}
				else
				{
					// Reuse the existing one
					view = convertView;
					m_adapterViewFactory.attachView(position, (SBMailViewerCellWrapper)view);
				}
			}
			
			return view;
		}

		@Override
		public int getViewTypeCount()
		{
			return 12;
		}

		/**
		 * Loaded and pending comments are both type 11, so either can reuse the other's wrapper;
		 * both hold a SBMailViewerCellComment.
		 */
		@Override
		public int getItemViewType(int position)
		{
			int viewType;
			
			if(position < m_asyncTaskFragment.sbmail.GetAttachments().size())
				viewType = AttachmentTypeConverter.attachmentTypeToAdapterType((SBMessageAttachmentObjectSt)getItem(position));
			else
				viewType = AttachmentTypeConverter.getCommentAdapterType();
			
			return viewType;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		/**
		 * The enabled attachment types are the same five the copy-text menu reads; media, map,
		 * file and unknown rows are disabled.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			boolean enabled;
			Object	object = getItem(position);
			
			if(object instanceof SBMessageAttachmentObjectSt)
			{
				switch(Integer.parseInt(((SBMessageAttachmentObjectSt)object).GetType()))
				{
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						enabled = true;
						break;
						
					default:
						enabled = false;
						break;
				}
			}
			else if(object instanceof PendingComment)
			{
				enabled = true;
			}
			else if(object instanceof SBMessageCommentObjectSt)
			{
				enabled = true;
			}
			else
			{
				enabled = false;
			}
			
			return enabled;
		}

		/**
		 * The watch option lives in the subject cell, so redrawing the list rebuilds it.
		 */
		public void invalidateMenu()
		{
			notifyDataSetChanged();
		}

		/**
		 * Returns null for positions without cached text, such as media attachments and comments.
		 */
		public CharSequence getItemText(int position)
		{
			return m_asyncTaskFragment.messagesCache.get(position);
		}
		
		private int getFirstAttachmentPosition()
		{
			return 0;
		}
		
		/**
		 * Once a mail is prepared it holds the subject row, so this is at least 0. An empty
		 * comment or pending range has its last position one below its first, so the range checks
		 * in getItem and getView never match it.
		 */
		private int getLastAttachmentPosition()
		{
			return getNumAttachments() - 1;
		}
		
		private int getFirstCommentPosition()
		{
			return getLastAttachmentPosition() + 1;
		}
		
		private int getLastCommentPosition()
		{
			return getFirstCommentPosition() + getNumComments() - 1;
		}
		
		private int getFirstPendingCommentPosition()
		{
			return getLastCommentPosition() + 1;
		}

		private int getLastPendingCommentPosition()
		{
			return getFirstPendingCommentPosition() + getNumPendingComments() - 1;
		}
		
		/*
		 * Update the adapter data with values from 'data'
		 */
		public void swapPendingCommentsCursor(Cursor data)
		{
			m_pendingComments.clear();
			
			if(data != null)
			{
				fillPendingCommentsFromCursor(data);
			}
			
			notifyDataSetChanged();
			Log.d("pending comments", "Changes notified");
		}
		
		/*
		 * Parses comments in 'data' and adds them to this adapter data
		 */
		private void fillPendingCommentsFromCursor(Cursor data)
		{
			if(data != null)
			{
				// Rewound to before the first row so every row is read, whatever position the
				// cursor was left at.
				data.moveToPosition(-1);
				
				while(data.moveToNext())
				{
					long	commentId = data.getLong(data.getColumnIndex("_id"));
					
					try
					{
						// A pending comment is shown as written by the user, from the user's own
						// profile fields.
						UserSimpleProfileDataSt	userData = new UserSimpleProfileDataSt(RenleNixDataBaseApi.OwnSBCode,
																						"",
																						RenleNixDataBaseApi.OwnName,
																						RenleNixDataBaseApi.OwnLastName,
																						RenleNixDataBaseApi.OwnGender,
																						"5",
																						"",
																						null,
																						null,
																						null);
						// The date is the time of reading, so it changes on every refresh; no
						// table column is used for it.
						String commentDate = Long.toString(System.currentTimeMillis());
						String commentText = data.getString(data.getColumnIndex("tbSBMailPendingCommentsCommentText"));
						String commentUniqueId = data.getString(data.getColumnIndex("tbSBMailPendingCommentsCommentUniqueId"));
						
						SBMessageCommentObjectSt comment = new SBMessageCommentObjectSt(commentDate, commentText, userData);
						PendingComment pendingComment = new PendingComment(commentId, comment, commentUniqueId);
						
						// Sending state column
						switch(data.getInt(3))
						{
							case 1:
								pendingComment.setState(PendingComment.State.PENDING);
								break;
								
							case 2:
								pendingComment.setState(PendingComment.State.FAILED);
								break;
								
							case 3:
								pendingComment.setState(PendingComment.State.SENT);
								break;
						}
						
						// Skip it if the SBMail already holds a comment whose id is the pending comment's unique id
						int		i = 0;
						boolean	already_exists = false;
						while((i < m_asyncTaskFragment.sbmail.GetComments().size()) && (already_exists == false))
						{
							if(pendingComment.getCommentUniqueId().equals(m_asyncTaskFragment.sbmail.GetComments().get(i).getCommentId()))
								already_exists = true;
							
							i++;
						}
						
						if(already_exists == false)
							m_pendingComments.add(pendingComment);
						
						Log.d("pending comments", "Comment fetched: " + commentId);
					}
					catch(RenleNixException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		public ArrayList<PendingComment> getPendingComments()
		{
			return m_pendingComments;
		}
		
		public void setPendingComments(ArrayList<PendingComment> pendingComments)
		{
			m_pendingComments = pendingComments;
		}
	}
	
	/*
	 * Task used by a pending comment to resend it after a retry.
	 */
	private static class ResendCommentTask extends AsyncTask<Void, Void, Void>
	{
		private PendingComment	m_pendingComment;
		private String			m_sbmailMessageID;
		
		public ResendCommentTask(PendingComment pendingComment, String sbmailMessageID)
		{
			super();
			m_pendingComment = pendingComment;
			m_sbmailMessageID = sbmailMessageID;
		}
		
		/*
		 * Deletes the comment from database and sends it again
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			// Remove the comment from the database and attempt to send it again
			m_activityBase.getDataBase().deleteComment(m_pendingComment.getCommentId());
			// The pending comment's own unique id is sent again, whereas sendComment asks
			// Utils.GetMsgUniqueId for a new one.
			m_activityBase.getApi().CommentMessage(m_sbmailMessageID, m_pendingComment.getCommentData().GetCommentText(), m_pendingComment.getCommentUniqueId());
			
			return null;
		}
		
	}
}
