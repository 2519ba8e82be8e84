/*
 * Runs the chat screen. It lists a conversation's messages from a cursor loader, takes typed text,
 * emoji, recorded audio and picked attachments, and sends each one as a message through the API.
 * Long-lived state lives in the retained ChatAsyncTasksFragment: chat data, adapter, loader
 * callbacks, scroll manager, a one-thread executor and the lists of attachment tasks still being
 * prepared. Because that fragment outlives recreation, the activity itself holds only views and
 * per-screen flags. A send first adds a local row dated just after the newest shown one, scrolls
 * to the end and then hands the message to SendMessageAsync; attachment tasks do the same once
 * their file is prepared and, for pictures and video, confirmed. The scroll manager records the
 * list position before each cursor swap and decides where to scroll after it, and onCreateInternal
 * must find or add the fragment before LoadIntentData and findViews use its chat data.
 */
package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.adapters.ChatSearchViewAdapter;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.adapters.chatadapter.ITaskRequester;
import com.renlenix.adapters.chatadapter.ITaskResponseListener;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiGetMessagesTill_R;
import com.renlenix.api.events.CApiInviteContactsToGroupSpot_R;
import com.renlenix.api.events.CApiKickBanGSUser_R;
import com.renlenix.api.events.CApiLeaveGS_R;
import com.renlenix.api.events.MessagesSinceDataSt;
import com.renlenix.api.events.SongSearchDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.PrepareAudioForMessageTask;
import com.renlenix.asynctasks.PrepareFileForMessageTask;
import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.asynctasks.PrepareVideoForMessageTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.chatpreviews.ImageAttachmentPreviewData;
import com.renlenix.chatpreviews.LocationAttachmentPreviewData;
import com.renlenix.chatpreviews.VideoAttachmentPreviewData;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.ContactData;
import com.renlenix.database.CustomArrayCursor;
import com.renlenix.database.GroupSpotData;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.dialogs.RenlenixProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IDialogConfirmationListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.notifications.RenleNixNotificator;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.FontUtils;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiWindow;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import com.renlenix.views.SimpleSearchView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/*
 *  Chat screen for one-to-one, group and spot chats.
 */
/**
 * This class represents the chat screen.
 */
@SuppressLint("ParserError")
public class ChatActivity 
								extends RenlenixFragmentActivity 
								implements  ProfilePicObserver,
									ChatItemObserver,
									IMenuActionListener,
									IContactListListener,
									EmojiLayout.EmojiClickListener,
									ProcessSettings.IProcessSettingsListener,
									MediaRecorder.OnErrorListener,
									MediaRecorder.OnInfoListener,
									MediaPlayer.OnErrorListener,
									MediaPlayer.OnCompletionListener,
									AttachmentShortcutsView.IAttachmentShortcutsListener
{
	/**
	 * Keys of the launching intent's extras. LoadIntentData, onNewIntent and processIntentData
	 * read the same names as string literals, so changing a value here alone leaves those readers
	 * on the old key.
	 */
	public static final String INTENT_PARAM_SBCODE = "sbcode";
	public static final String INTENT_PARAM_MESSAGE_ID = "messageId";			
	public static final String INTENT_PARAM_GENDER = "gender";			
	public static final String INTENT_PARAM_CONV_TYPE = "chatType";
	/**
	 * Send-button lockout lengths in milliseconds. The send click uses HALF_SECOND for one-to-one
	 * chats and TWO_SECONDS for group and spot chats.
	 */
	protected static final int TWO_SECONDS = 2000;
	protected static final int HALF_SECOND = 500;
	public static final String INTENT_PARAM_IS_FORWARD = "isForward";
	
	/**
	 * Log tag for tracing how intents reach the screen; setChatData also logs each title change
	 * under it.
	 */
	private static final String LOGTAG_NEW_INTENT = ChatActivity.class.getCanonicalName() + "-newIntent";
	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each value
	 * must stay unique. The mail viewer code has no case there, so its results only reach the
	 * analytics call at the end, and only when the result passes the entry test.
	 */
	private final static int INTENT_RESULT_SBMAIL = 0;
	private final static int INTENT_RESULT_SBMAIL_VIEWER = 1;
	private final static int INTENT_RESULT_INSERT_PICTURE_FROM_GALLERY = 4;
	private final static int INTENT_RESULT_INSERT_PICTURE_FROM_CAMERA = 5;
	private final static int INTENT_RESULT_INSERT_VIDEO_FROM_GALLERY = 6;
	private final static int INTENT_RESULT_INSERT_VIDEO_FROM_CAMERA = 7;
	private final static int INTENT_RESULT_INSERT_AUDIO_FROM_GALLERY = 8;
	private final static int INTENT_RESULT_INSERT_LOCATION = 9;
	private final static int INTENT_RESULT_INSERT_YOUTUBE_LINK = 10;
	private final static int INTENT_RESULT_SHOW_OPTIONS = 11;
	private final static int INTENT_RESULT_SEARCH_MUSIC = 12;
	private final static int INTENT_RESULT_CLOUD = 13;
	private final static int INTENT_RESULT_INVITE_CONTACTS = 14;
	private final static int INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM = 15;
    private static final int INTENT_RESULT_DBX_SEND_PREVIEW_LINK = 16;
	
	private static final int PULL_TO_REFRESH_LIST_VIEW_EXTRA_ITEMS = 2;

	/**
	 * Shared by every instance and assigned in ChatAsyncTasksFragment.onCreate from the thumbnail
	 * fetcher singleton. onResume and onPause toggle its early-exit flag, so it must be set before
	 * the activity resumes.
	 */
	private static ImageFetcher m_imageFetcher;
	
	/**
	 * Screen title chosen by chat type in findViews; doRetry uses it as the title of the retry
	 * dialog.
	 */
	public String m_title;
	/**
	 * Prefill text from the intent's "comment" extra. LoadIntentData always sets it, to "" when
	 * the extra is missing. findViews reads its length, so LoadIntentData has to run first; once
	 * the text is copied into the box, this is reset to "".
	 */
	public String m_strDefaultText;
	/*
	 * Activity Base
	 */
	ActivityBase m_activityBase;
	/**
	 * Retained fragment that owns chat data, adapter, loader and pending tasks. After a recreation
	 * it is found again by the tag "asyncTaskFragment" instead of being rebuilt.
	 */
	ChatAsyncTasksFragment m_asyncTaskFragment;
	
	/**
	 * Non-cancelable progress dialog created in onCreateInternal. The invite response and invite
	 * error handlers dismiss it and set this field to null; onDestroy dismisses it if it is still
	 * set.
	 */
	ProgressDialog m_progressDialog;
	
	private RelativeLayout m_lyMain;
	private View m_spinner;
	/**
	 * Whether the open spot is a favourite; setChatData reads it from the database for spot chats.
	 */
	public boolean m_bIsFavorite;
	
	/**
	 * Pull-to-refresh wrapper. setChatData sets its refresh mode per chat type, and the fragment
	 * calls onRefreshComplete on it when a page of older messages is done.
	 */
	private PullToRefreshListView m_lstChatToRefresh;
	/**
	 * Inner list of the wrapper, assigned in findViews. The scroll manager and the image tasks
	 * position and inspect rows through it.
	 */
	ListViewReportingSizeChange m_lstChat;
	private LinearLayout m_lyMesssage;
	private AdvancedEditText m_txtMessage;
	private ImageView m_backgroundImgView;
	private Bitmap m_backgroundBitmap;
	private String m_strBackgroundPath;
	/**
	 * Mirror of the "Enter sends" setting. findViews and settingsChanged set it together with the
	 * IME options so the two stay in step.
	 */
	private boolean m_bSendWithEnter;
	private ImageButton m_btnSend;
	private NotificationManager m_notificationManager;
	private ImageButton m_EmojiButton;
	private ImageButton m_keyboardButton;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from API or observer
	 * callbacks run on the UI thread.
	 */
	private Handler m_handler = new Handler();
	private EmojiWindow m_emojiWindow;
	private EmojiManager.EmojiTextWatcher m_emojiTextWatcher;
	/**
	 * True from the end of onResume until onPause. A received message triggers a read notification
	 * only while this is true.
	 */
	protected boolean m_isResumed;
	/**
	 * File Uri given to the camera as its output. It is saved in onSaveInstanceState and read back
	 * in onCreateInternal, so the camera result can still find the picture after the activity is
	 * recreated.
	 */
	private Uri m_pictureTmpFile;
	private AppStateMachine m_appSM;
	/**
	 * True only when this onCreate created the fragment rather than finding the retained one;
	 * setChatData starts the timed navigation event only then.
	 */
	private boolean m_bJustCreated;
	private Animation m_fadeInAnimation;
	private Animation m_fadeOutAnimation;
	private AttachmentShortcutsView m_attachmentShortcutsView;
	private PopupWindow m_attachmentShortcutsWindow;
	private int m_openedLateralPanel = -1;
	/**
	 * Indeterminate dialog that the prepare tasks show before they start and dismiss in their
	 * completion callbacks. onCreateInternal shows it again when video tasks survived a
	 * recreation.
	 */
	private RenlenixProgressDialog m_prepareAttachmentProgressDialog;
	/**
	 * Row targeted by the retry dialog or the classic context menu. DoRetryMsg marks it in
	 * progress after asking the API to resend m_selectedMessageId.
	 */
	private ChatItem m_selectedChatItem;
	/**
	 * Switches the action bar to the search view. setActionBar builds the bar from this flag, and
	 * while it is true onPrepareOptionsMenu hides the attachment, cloud, search and more-options
	 * items.
	 */
	private boolean m_showingSearchView = false;
	/**
	 * Dropbox chooser built in onCreateInternal with the key from resources; the Dropbox shortcut
	 * launches it for a preview link.
	 */
	private DbxChooser m_dbxChooser;
	
	/**
	 * Rebuilds the action bar for the current m_showingSearchView value, so callers change the
	 * flag first, then call this, and call invalidateOptionsMenu when the menu must follow. Tabs
	 * and any old custom view are cleared first so a search view from an earlier call does not
	 * linger. onCreateInternal calls this before LoadIntentData; that works because the flag
	 * starts false and only the search branch reads the chat code.
	 */
	public void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.removeAllTabs();
		actionBar.setCustomView(null);
		if (!m_showingSearchView) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			//set custom view for showing search window
			View v = getLayoutInflater().inflate(R.layout.actionbar_chat_activity_search, null);
			final SimpleSearchView searchView = (SimpleSearchView) v.findViewById(R.id.chatSearchView);
			// Suggestions come from this adapter, which is scoped to the open chat's code and
			// shares the fragment and image fetcher with the main list.
			searchView.setAdapter(new ChatSearchViewAdapter(
					this, 
					ActivityBase.getInstance(),
					m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
		    		this,
		    		m_asyncTaskFragment,
		    		m_imageFetcher
		    		));
			
			// Text changes and Enter are not acted on here; results come only from the adapter's
			// drop-down.
			searchView.setSearchListener(new SimpleSearchView.ISearchListener() {
				
				@Override
				public void searchOnTextChanged(String txt) {
					
				}
				
				@Override
				public void searchOnEnter(String txt) {
					
				}
			});
			
			searchView.setDropDownOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// The drop-down rows are ChatItem views, so the clicked view itself carries
					// the message id and the status.
					ChatItem chatItem = (ChatItem)view;
					// Failed messages are ignored. Any other pick leaves search mode, opens the
					// message through enterSBMail and rebuilds the normal action bar.
					if (!chatItem.m_bFailed) {
						m_showingSearchView  = false;
						enterSBMail(chatItem.m_messageId,chatItem.m_status);
						setActionBar();						
					}
				}
			});
			// Suggestions start after one typed character.
			searchView.setThreshold(1);
			searchView.setDropDownAnchor(R.id.chatSearchPlaceHolderView);
			// Posted so that focus and the keyboard are requested after the view is attached to
			// the action bar.
			searchView.post(new Runnable() {
				@Override
				public void run() {
					searchView.requestFocus();
					searchView.showKeyBoard();
				}
			});
			
			// When the view loses focus and handleBackPressed reports that it did not consume a
			// back action, search mode is marked off. The bar itself is only rebuilt by the next
			// setActionBar call.
			searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (!searchView.handleBackPressed()) {
						m_showingSearchView  = false;
					}
				}
			});
	
			// The custom view replaces the home item and the title until search mode ends.
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}
	
	

    /**
     * Builds the screen in a fixed order: fragment, intent data, dialogs, fragment adapter, views,
     * emoji window, saved or draft text, share handling, then observers and helper objects. Each
     * step reads state that an earlier step set, so reorder with care; for example, findViews
     * reads m_strDefaultText and the chat type that LoadIntentData writes.
     */
    @Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		
		Log.d(LOGTAG_NEW_INTENT, "@onCreateInternal(Bundle)");
		Log.d("ChatActivity", "onCreate()");
		// setChatSBCode uses this to cancel the open chat's notification.
		m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Log.d("MainAcitivity-Debug", "ChatActivity-onCreate");
		// now we make sure the ActivityBase is up
		m_activityBase = ActivityBase.getInstance();
		setContentView(R.layout.chat_activity);

		// reuse the tasks fragment if it already exists, otherwise create and add it
		m_asyncTaskFragment = (ChatAsyncTasksFragment)getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");
		if( m_asyncTaskFragment == null){
			m_asyncTaskFragment = new ChatAsyncTasksFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();
			m_bJustCreated = true;
		}else{
			m_bJustCreated = false;
		}
		// commit() only schedules the add; running the transaction now attaches the fragment
		// before the code below uses it.
		getSupportFragmentManager().executePendingTransactions();
		setActionBar();
		m_appSM = m_activityBase.getStateMachine();
		
		// Fills in the fragment's chat code and type and the prefill text, and cancels this chat's
		// notification through setChatSBCode.
		LoadIntentData(getIntent());
		
		m_progressDialog = new ProgressDialog(this);
		m_progressDialog.setCancelable(false);
		
		// Locks the screen to portrait unless the settings allow landscape.
		if(!getActivityBase().getSettings().getAllowLandscapeMode()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Creates the adapter the first time. When the retained adapter already exists, it marks
		// the fragment as restoring instead of making a new one.
		m_asyncTaskFragment.initialize(this, m_lstChat, this, m_imageFetcher);
		
		// Looks up and wires all views. ConfigureViews then shows the message bar and puts up the
		// loading spinner until the loader delivers.
		findViews(savedInstanceState);
			
		ConfigureViews();

        
    	// Emoji popup anchored to the main layout and sized against the footer placeholder.
    	m_emojiWindow = new EmojiWindow(this, findViewById(R.id.lyMain), (ViewGroup)findViewById(R.id.emojiMockFooter));
		m_emojiWindow.setEmojiClickListener(this);
		m_emojiWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// The button swap is posted so it runs after the dismiss finishes, restoring the
				// emoji button and hiding the keyboard button.
				m_keyboardButton.post(new Runnable() {
					@Override
					public void run() {
						m_EmojiButton.setVisibility(View.VISIBLE);
						m_keyboardButton.setVisibility(View.INVISIBLE);
					}
				});
			}
		});		
		
   		// After a recreation, the typed text and the camera Uri come from the bundle. On a fresh
   		// start, the per-chat draft saved by SaveMessage is loaded instead.
   		if (savedInstanceState != null) {
   			
   			String commentTxt = savedInstanceState.getString(MESSAGE);
   			m_txtMessage.setText(commentTxt);

			m_pictureTmpFile = savedInstanceState.getParcelable("pictureTmpFile");

   		} else {
   			setSavedMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
   		}
		
		// Runs after the draft is restored, so text shared into the chat replaces the draft.
		processIntentData(getIntent());
		
		
        // Registers for profile picture updates, which refresh the list; onPause removes the
        // registration.
        m_activityBase.getProfilePicMngr().AddObserver(this);
        
        // Settings changes update Enter-to-send and the background; onDestroy removes this
        // listener.
        getActivityBase().getSettings().addProcessSettingsListener(this);
        
        m_fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		m_fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		// Popup content for the attachment shortcuts; this activity receives each shortcut's
		// click.
		m_attachmentShortcutsView = new AttachmentShortcutsView(this);
		m_attachmentShortcutsView.setAttachmentShortcutsListener(this);
		
		// Shared by every prepare task. The user cannot dismiss it, so it stays up until a task's
		// completion callback dismisses it.
		m_prepareAttachmentProgressDialog = new RenlenixProgressDialog(ChatActivity.this);
		m_prepareAttachmentProgressDialog.setTitle(R.string.cloud_processing_attachment);
		m_prepareAttachmentProgressDialog.setIndeterminate(true);
		m_prepareAttachmentProgressDialog.setCancelable(false);
		m_prepareAttachmentProgressDialog.setCanceledOnTouchOutside(false);
		m_prepareAttachmentProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		// Video tasks running on the retained fragment's executor outlive the old activity, so the
		// dialog is shown again for them here. Only the video list is checked.
		if (m_asyncTaskFragment.m_prepareAndSendVideoTasks.size() > 0) {
			m_prepareAttachmentProgressDialog.show();
		}
		
        // disable progress bar
		setSupportProgressBarIndeterminateVisibility(false);
        
        // The API key comes from string resources.
        String dropBoxApiKey = getString(R.string.dropbox_api_key);
        m_dbxChooser = new DbxChooser(dropBoxApiKey);
    }


    /**
     * Bundle key for the typed text; onSaveInstanceState and onRestoreInstanceState write and read
     * the same literal "message".
     */
    private static final String MESSAGE = "message";

	/**
	 * Message id of the row chosen for retry; DoRetryMsg sends it to the API.
	 */
	private String m_selectedMessageId;
	private View m_recordAudioButton;
	private View m_cancelAudioButton;
	private View m_confirmAudioButton;
	private View m_recordButtonBar;
	/**
	 * Non-null only while a recording is running. startRecord creates it, and every stop path
	 * releases it and sets it back to null.
	 */
	private MediaRecorder m_audioRecorder;
	private View m_playAudioButton;
	private View m_stopPlayAudioButton;
	/**
	 * Path of the current recording, with ".m4a" appended. A non-null path with a null recorder
	 * means a finished recording: performResume rebuilds the preview player from it and
	 * confirmRecord sends it.
	 */
	private String m_audioTmpFile;
	private View m_stopRecordAudioButton;
	/**
	 * Set after the first global layout applies the background, so later layouts do not decode it
	 * again.
	 */
	private boolean m_bIsImageSet;
	/**
	 * Preview player for a finished recording. It is prepared in recordStopped, onError or
	 * performResume, and released on cancel, confirm, pause or a new recording.
	 */
	private MediaPlayer m_mediaPlayer;

    /**
     * This method is invoked upon return from another activity. The ChatActivity uses this method
     * to receive result data resulting from an execution of another activity. Activites Camera App,
     * Gallery App, YouTube App and Audio Record App return Uri, which is handled here.
     * 
     * @param requestCode
     *            Code identifying the Activity from which this result has been returned.
     * @param resultCode
     *            Code indicating the status of the return.
     * @param data
     *            Data returned by the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Analytics event name; it stays "ERROR" when the chat type matches no case below.
        String strEventType = "ERROR";
        // Accepts RESULT_OK, result codes 1 and 2, or any result from the options screen.
        // RESULT_CANCELED is 0 and fails this test, so a plain cancel logs nothing. For the other
        // requests, the ...Wrong analytics branches below are reached only with result code 1.
        if (resultCode == Activity.RESULT_OK
                || resultCode == 1
                || resultCode == 2
                || requestCode == INTENT_RESULT_SHOW_OPTIONS)
        {
            // Result code 2 only shows the generic failure toast; no request is handled and no
            // event is logged.
            if (resultCode == 2)
            {
                showToast(R.string.msg_generic_failure_try_again);
            }
            else
            {
                switch (m_asyncTaskFragment.m_chatData.m_currChatType)
                {
                    case USER_TO_USER_CHAT:
                        strEventType = "InteractionContactChat";
                        break;
                    case GROUP_CHAT:
                        strEventType = "InteractionGroupChat";
                        break;
                    case SPOT_CHAT:
                        strEventType = "InteractionSpotChat";
                        break;
                    default:
                        break;
                }

                // Each handled branch records one InteractionChatButton value here; the map is
                // logged together with strEventType at the end.
                TreeMap<String, String> params = new TreeMap<String, String>();
                Uri fileUri;
                switch (requestCode)
                {
                    // attachments picked from the cloud
                    case INTENT_RESULT_CLOUD:

                        switch (resultCode)
                        {
                            case Activity.RESULT_OK:
                                if (data != null)
                                {
                                    params.put("InteractionChatButton", "CloudButtonOk");

                                    // an attachment has been pressed. Get the needed information
                                    // from the intent
                                    ArrayList<AttachmentSt> attachmentItems = data
                                            .getParcelableArrayListExtra("com.renlenix.spotbroslib2.items");

                                    LogDebug("[onActivityResult] attachments to send: " + attachmentItems.size());

                                    if (attachmentItems != null && attachmentItems.size() > 0)
                                    {
                                        // In enterprise mode, sending items of type 10 (the type
                                        // the file task gives its attachments) to people of
                                        // another company first asks for confirmation.
                                        if (Properties.isEnterpriseBehaviour()
                                                && m_asyncTaskFragment.m_chatData.isChatWithOtherCompanyPeople()
                                                && AttachmentsManager.containsItemType(attachmentItems, 10))
                                        {
                                            // Groups and spots get the cross-company group
                                            // wording; contact chats get the other-company contact
                                            // wording.
                                            int confirmMessage = m_asyncTaskFragment.m_chatData.isGroupOrSpot()
                                                    ? R.string.dlg_confirm_send_files_to_cross_company_group
                                                    : R.string.dlg_confirm_send_files_to_contact_in_other_company;

                                            new AlertDialog.Builder(ChatActivity.this)
                                                    .setMessage(confirmMessage)
                                                    .setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive,
                                                            new DialogInterface.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which)
                                                                {
                                                                    // Sends the box text with the picked items and
                                                                    // attachmentsSent set to true, as the direct path
                                                                    // below does.
                                                                    SendMessage(m_txtMessage.getText().toString(),
                                                                            attachmentItems,
                                                                            true);
                                                                }
                                                            })
                                                    .setNegativeButton(android.R.string.cancel, null)
                                                    .show();

                                            // Leaves the result-code switch, so the immediate send
                                            // below is skipped; only the dialog's positive button
                                            // sends.
                                            break;
                                        }

                                        SendMessage(m_txtMessage.getText().toString(), attachmentItems, true);
                                    }
                                }
                                break;
                            default:
                                params.put("InteractionChatButton", "CloudButtonWrong");
                                break;
                        }

                        break;
                    case INTENT_RESULT_SEARCH_MUSIC:

                        switch (resultCode)
                        {
                            case Activity.RESULT_OK:
                                // An empty box is replaced with the localized "audio" text, so the
                                // message still has a subject.
                                String text = m_txtMessage.getText().toString();
                                if (TextUtils.isEmpty(text))
                                {
                                    text = getString(R.string.audio);
                                }

                                // The song is referenced by its md5 with type 2, the same type the
                                // audio task gives recorded audio, and has no local path.
                                ArrayList<AttachmentSt> attachmentItems = new ArrayList<AttachmentSt>();
                                SongSearchDataSt songData = data.getParcelableExtra("songData");
                                AttachmentSt att = new AttachmentSt(null,
                                                                    songData.getMd5(),
                                                                    2);
                                attachmentItems.add(att);

                                SendMessage(text, attachmentItems, true);
                                break;

                            default:
                                break;
                        }

                        break;
                    case INTENT_RESULT_INSERT_PICTURE_FROM_GALLERY:
                        // prepareAndSendAttachment picks the picture, video, audio or file task
                        // from the Uri's MIME type.
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "ImageButtonOk");
                            fileUri = data.getData();
                            m_asyncTaskFragment.prepareAndSendAttachment(fileUri, m_txtMessage.getText());
                        }
                        else
                        {
                            params.put("InteractionChatButton", "ImageButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INSERT_PICTURE_FROM_CAMERA:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "ImageCamButtonOk");
                            // The camera wrote to the Uri set in
                            // insertPictureFromCameraClickedInternal, so the saved
                            // m_pictureTmpFile path is used rather than the result intent. true
                            // lets the task delete the original.
                            m_asyncTaskFragment.prepareAndSendPicture(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                                      m_txtMessage.getText().toString(),
                                                                      m_pictureTmpFile.getPath(),
                                                                      true);
                        }
                        else
                        {
                            params.put("InteractionChatButton", "ImageCamButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INSERT_LOCATION:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "LocationButtonOk");

                            // The picker returns a LatLng; sendLocation turns it into a
                            // "latitude,longitude" string.
                            LatLng selectedLatLng = data.getParcelableExtra("location");
                            m_asyncTaskFragment.sendLocation(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                             m_txtMessage.getText().toString(),
                                                             selectedLatLng);

                        }
                        else
                        {
                            params.put("InteractionChatButton", "LocationButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INSERT_VIDEO_FROM_GALLERY:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "VideoButtonOk");
                            fileUri = data.getData();
                            m_asyncTaskFragment.prepareAndSendAttachment(fileUri, m_txtMessage.getText());
                        }
                        else
                        {
                            params.put("InteractionChatButton", "VideoButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INSERT_AUDIO_FROM_GALLERY:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "AudioButtonOk");
                            fileUri = data.getData();
                            m_asyncTaskFragment.prepareAndSendAttachment(fileUri, m_txtMessage.getText());
                        }
                        else
                        {
                            params.put("InteractionChatButton", "AudioButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INSERT_YOUTUBE_LINK:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "YoutubeButtonOk");
                            // The YouTube search screen returns the chosen URL and its metadata
                            // string, which are sent together as one attachment.
                            String selectedUrl = data.getStringExtra("SelectedURL");
                            String videoMetadata = data.getStringExtra("VideoMetadata");

                            m_asyncTaskFragment.sendYouTubeLink(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                                m_txtMessage.getEditableText().toString(),
                                                                selectedUrl,
                                                                videoMetadata);
                        }
                        else
                        {
                            params.put("InteractionChatButton", "YoutubeButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INSERT_VIDEO_FROM_CAMERA:
                        if (resultCode == Activity.RESULT_OK)
                        {
                            params.put("InteractionChatButton", "Video Cam ButtonOk");
                            // grab filepath so we can send it
                            String videoPath = null;
                            // From API 16, insertVideoFromCameraClickedInternal directed the
                            // capture to tmp/VideoFileName.mp4, so the same path is rebuilt here
                            // and the two file names must match. Earlier versions resolve the
                            // returned Uri to a path instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            {
                                File file = new File(FileSystemManager.getTmpDirectory(),
                                                     "VideoFileName.mp4");
                                videoPath = file.getAbsolutePath();
                            }
                            else
                            {
                                Uri vUri = data.getData();
                                videoPath = FileUtils.getRealPathFromUri(vUri);
                            }

                            // A Uri that cannot be resolved to a path sends nothing.
                            if (videoPath != null)
                            {
                                m_asyncTaskFragment.prepareAndSendVideo(m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
                                                                        m_txtMessage.getText().toString(),
                                                                        videoPath,
                                                                        true);
                            }
                        }
                        else
                        {
                            params.put("InteractionChatButton", "Video Cam ButtonWrong");
                        }
                        break;
                    case INTENT_RESULT_INVITE_CONTACTS:
                        // user just selected a contact to invite to renlenix
                        // so get the SBCode from the intent
                        ArrayList<String> SBCodes = data.getStringArrayListExtra("sbcodeList");

                        // Null when the picker returned no list; otherwise the codes are invited
                        // to the current group or spot.
                        if (SBCodes != null)
                        {
                            inviteContacts(SBCodes);
                        }
                        break;
                    case INTENT_RESULT_SHOW_OPTIONS:
                        // Removing or leaving the chat returns to the main screen, whether the
                        // action is still in progress or done.
                        switch (resultCode)
                        {
                            case ChatOptionsActivity.RESULT_APP_REMOVING:
                            case ChatOptionsActivity.RESULT_APP_REMOVED:
                                exitActivity();
                                break;
                            case ChatOptionsActivity.RESULT_SPOT_LEAVING:
                            case ChatOptionsActivity.RESULT_SPOT_LEFT:
                                exitActivity();
                                break;
                            case ChatOptionsActivity.RESULT_INVITATION_SENT:
                                // The options screen returns invited codes under "sbcodes", while
                                // the contact picker uses "sbcodeList".
                                ArrayList<String> sbcodes = data.getStringArrayListExtra("sbcodes");
                                if (sbcodes != null)
                                {
                                    inviteContacts(sbcodes);
                                }
                                break;
                            // A ping requested from the options screen is handled as the PING_USER
                            // menu action.
                            case ChatOptionsActivity.RESULT_PING:
                                newMenuAction(IMenuActionListener.MenuAction.PING_USER);
                                break;
                        }
                        break;
                    case INTENT_RESULT_SBMAIL:

                        switch (resultCode)
                        {
                            case Activity.RESULT_OK:

                                if (data != null && data.hasExtra("sbmailAttachments"))
                                {
                                    params.put("InteractionChatButton", "Sbmail Sent");

                                    // Mail results carry the attachments and the subject. Both
                                    // must be present to send, and the attachments go out with
                                    // attachmentsSent false.
                                    ArrayList<AttachmentSt> files = (ArrayList<AttachmentSt>) (data.getExtras().get("sbmailAttachments"));
                                    String subject = data.getExtras().getString("sbmailSubject");

                                    if (files != null && subject != null)
                                    {
                                        SendMessage(subject, files, false);
                                    }
                                }
                                break;
                            // A saved draft only clears the text box.
                            case SBMailEditorActivity.RESULT_SAVED_DRAFT:
                                params.put("InteractionChatButton", "Sbmail Draft");

                                m_txtMessage.setText(null);
                                break;
                            default:
                                break;
                        }

                        break;
                    case INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM:
                        // The chooser built in insertFileClicked returns either the built-in file
                        // picker's parcel or a plain result Uri.
                        if (resultCode == Activity.RESULT_OK && data != null)
                        {
                            String path = null;
                            ExFilePickerParcelObject object = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                            // Picker result: the directory path and the first name are joined by
                            // plain concatenation, and only the first selected name is used.
                            if (object != null && object.count > 0)
                            {
                                path = object.path + object.names.get(0);
                            }
                            else
                            {
                                // Other choosers: the result's data string is used as the path.
                                path = data.getDataString();
                            }

                            if (path != null)
                            {
                                // Enterprise chats with people of another company confirm before
                                // any file is sent, whatever its type.
                                if (Properties.isEnterpriseBehaviour()
                                    && m_asyncTaskFragment.m_chatData.isChatWithOtherCompanyPeople())
                                {
                                    // Final copy so the dialog's listener can read it.
                                    final String filePath = path;
                                    int confirmMessage = m_asyncTaskFragment.m_chatData.isGroupOrSpot()
                                            ? R.string.dlg_confirm_send_files_to_cross_company_group
                                            : R.string.dlg_confirm_send_files_to_contact_in_other_company;

                                    new AlertDialog.Builder(ChatActivity.this)
                                            .setMessage(confirmMessage)
                                            .setPositiveButton(R.string.dlg_confirm_send_files_to_cross_company_group_positive,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which)
                                                        {
                                                            m_asyncTaskFragment.prepareAndSendAttachment(Uri.parse(filePath),
                                                                                                         m_txtMessage.getText());
                                                        }
                                                    })
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .show();

                                    // Skips the immediate send; the positive button sends instead.
                                    break;
                                }

                                m_asyncTaskFragment.prepareAndSendAttachment(Uri.parse(path),
                                                                             m_txtMessage.getText());
                            }
                        }
                        break;
                    case INTENT_RESULT_DBX_SEND_PREVIEW_LINK:
                        if (resultCode == RESULT_OK)
                        {
                            // Dropbox returns a preview link. The message text is "name - link"
                            // with no attachments, so SendMessage checks it as plain text.
                            DbxChooser.Result result = new DbxChooser.Result(data);
                            String text = result.getName() + " - " + result.getLink();
                            ArrayList<AttachmentSt> files = null;

                            SendMessage(text, files, false);
                        }
                        break;
                }

                // Logged once for each result that passed the entry test with a code other than 2,
                // including results that matched no branch.
                Flurry.logEvent(strEventType, params);
            }
        }
    }

    /**
     * Finds and wires every view of the layout, then sets the per-chat state that depends on them:
     * title, background, audio controls and the enterprise warning. It reads m_strDefaultText and
     * m_chatData, so LoadIntentData must already have run, and it assigns m_lstChat, which the
     * scroll and image code rely on.
     */
    private void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.chat_activity);

        m_lyMain = (RelativeLayout) findViewById(R.id.lyMain);
        m_lyMesssage = (LinearLayout) findViewById(R.id.lyMessageWithEmoji);
        m_EmojiButton = (ImageButton) findViewById(R.id.showEmojiButton);
        m_keyboardButton = (ImageButton) findViewById(R.id.keyboardButton);

        // Closes the emoji popup and forces the soft keyboard onto the text box.
        m_keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                closeEmojiWindow();
                m_txtMessage.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_txtMessage, InputMethodManager.SHOW_FORCED);
            }
        });

        // showEmojiWindow swaps this button for the keyboard button; the popup's dismiss listener
        // swaps them back.
        m_EmojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showEmojiWindow();
                m_txtMessage.requestFocus();
            }
        });

        m_btnSend = (ImageButton) findViewById(R.id.sendMessageButton);
        // Stays disabled until the text watcher sees text.
        m_btnSend.setEnabled(false);

        m_btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeEmojiWindow();
                String text = m_txtMessage.getText().toString();
                ArrayList<AttachmentSt> attachArray = null;

                try {
                    // Only the first YouTube URL in the text becomes an attachment. Any failure
                    // while building it is ignored, and the text is then sent without one.
                    String youtubeURL = getYouTubeLink(text);
                    if (youtubeURL != null) {
                        attachArray = new ArrayList<AttachmentSt>();
                        // Type 100, with an md5 taken over the URL text and a preview built from
                        // the URL.
                        AttachmentSt att = new AttachmentSt(youtubeURL, Utils.getTextAttachmentMd5(youtubeURL, 100), 100);
                        att.setAttachmentPreviewData(YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(youtubeURL));
                        attachArray.add(att);
                    }
                } catch (Exception ex) {

                }

                // The whole text, URL included, is sent as the subject alongside the attachment.
                SendMessage(text, attachArray, false);

                // prevent duplicate clicks for a short time
                disableSendButtonSomeMilliseconds(m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT ? HALF_SECOND : TWO_SECONDS);
            }

            // Blocks both the click and the enabled state, then re-enables both after msecs: 500
            // ms for a contact chat, 2000 ms for a group or spot.
            private void disableSendButtonSomeMilliseconds(int msecs) {
                m_btnSend.setClickable(false);
                m_btnSend.setEnabled(false);
                m_btnSend.postDelayed(new Runnable() {
                    public void run() {
                        m_btnSend.setClickable(true);
                        m_btnSend.setEnabled(true);
                    }
                }, msecs);
            }
        });

        m_lstChatToRefresh = (PullToRefreshListView) findViewById(R.id.messagesListView);

        // A false return means a load is already running, so the user is told to wait.
        m_lstChatToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListViewReportingSizeChange>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListViewReportingSizeChange> refreshView) {
                boolean bRet = m_asyncTaskFragment.onPullToRefresh(m_lstChat);
                if (!bRet) {
                    showToast("Already loading messages, try again in few seconds");
                }
            }
        });

        m_lstChat = m_lstChatToRefresh.getRefreshableView();
        // The fragment keeps the wrapper so it can end the refresh animation when older messages
        // arrive.
        m_asyncTaskFragment.setPullToRefreshListView(m_lstChatToRefresh);

        // Only onResize acts. After the list changes size, for example when the keyboard opens,
        // the scroll manager keeps the bottom or the previous first row in view.
        ListViewReportingSizeChange.MyOnResizeListener orlResized = new ListViewReportingSizeChange.MyOnResizeListener() {
            @Override
            public void onPrepareToResize(int id, int xNew, int yNew, int xOld,
                                          int yOld) {
            }

            @Override
            public void onResize() {
                m_asyncTaskFragment.m_chatScrollManager.onResize(m_lstChat);
            }
        };

        m_lstChat.setOnResizeListener(orlResized);

        m_lstChat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    m_asyncTaskFragment.m_chatAdapter.m_imageFetcher.setPauseWork(true);
                } else {
                    m_asyncTaskFragment.m_chatAdapter.m_imageFetcher.setPauseWork(false);

                }

                // Idle scroll positions are recorded so that a later cursor swap can restore them.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());
                }

                // Spot chats skip database paging on scroll.
                if (m_asyncTaskFragment.m_chatData.m_currChatType != ChatAdapter.ChatType.SPOT_CHAT) {
                    // load older messages when scrolled close to the top
                    if (m_lstChat.getFirstVisiblePosition() < 8 && !m_asyncTaskFragment.m_chatAdapter.areAllMessagesLoaded())
                        m_asyncTaskFragment.doLoadMoreFromDB(m_lstChat);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Transcript mode is off because the scroll manager sets positions itself. Stacking from
        // the bottom keeps a short chat against the input bar.
        m_lstChat.setAdapter(m_asyncTaskFragment.m_chatAdapter);
        m_lstChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        m_lstChat.setStackFromBottom(true);

        // init the editable msg box
        m_txtMessage = (AdvancedEditText) findViewById(R.id.txtMessage);

        // Single-line input without horizontal scrolling makes the text wrap; setEditTextNumLines
        // sets how many lines are visible.
        m_txtMessage.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        m_txtMessage.setSingleLine(true);

        m_txtMessage.setHorizontallyScrolling(false);

        int orientation = getResources().getConfiguration().orientation;
        setEditTextNumLines(orientation);

        // With Enter-to-send on, the keyboard shows a send action; otherwise it shows done with no
        // Enter action.
        m_bSendWithEnter = getActivityBase().getSettings()
                .getChatEnterSend();

        if (m_bSendWithEnter) {
            m_txtMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else {
            m_txtMessage.setImeOptions(EditorInfo.IME_ACTION_DONE
                    | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }

        // Scales emoji to the text size as the text changes; onDestroy removes this watcher.
        m_emojiTextWatcher = new EmojiManager.EmojiTextWatcher(
                m_txtMessage.getTextSize());
        m_txtMessage.addTextChangedListener(m_emojiTextWatcher);

        // Uses the prefill once, so a later findViews call does not apply it again.
        if (m_strDefaultText.length() != 0) {
            m_txtMessage.setText(m_strDefaultText);
            m_strDefaultText = "";
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(m_txtMessage.getWindowToken(), 0);
        }

        m_txtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bRet = false;

                // Accepts the IME send action, or a hardware Enter key-down reported as an
                // unspecified action.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // Enter sends plain text with no attachments, so the send button's YouTube
                    // detection does not run here.
                    if (m_bSendWithEnter) {
                        SendMessage(m_txtMessage.getText().toString(), null, false);
                    }
                    // The event is consumed even when Enter-to-send is off, so such an Enter does
                    // not reach the text box.
                    bRet = true;
                }

                return bRet;
            }
        });

        m_txtMessage.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Send is enabled exactly when the box holds text, whitespace included.
            public void afterTextChanged(Editable s) {
                String text = null;

                if (m_txtMessage.getText() != null)
                    text = m_txtMessage.getText().toString();
                if (text.length() == 0)
                    m_btnSend.setEnabled(false);
                else {
                    m_btnSend.setEnabled(true);
                }
            }
        });

        m_txtMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeEmojiWindow();

            }
        });

        // Titles by chat type: group, spots, or chat for contacts.
        if (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.GROUP_CHAT) {
            m_title = getString(R.string.text_group);
        } else if (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.SPOT_CHAT) {
            m_title = getString(R.string.text_spots);
        } else {
            m_title = getString(R.string.mn_chat);
        }

        m_spinner = findViewById(R.id.progressBarLoading);

        m_backgroundBitmap = null;
        m_backgroundImgView = (ImageView) findViewById(R.id.background);
        // The background is decoded at the view's size, which is known only after layout; the flag
        // limits this to the first layout.
        m_backgroundImgView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!m_bIsImageSet) {
                            setBackground(getActivityBase().getSettings().getChatBackgroundPath(),
                                    m_backgroundImgView.getWidth(),
                                    m_backgroundImgView.getHeight());
                            m_bIsImageSet = true;
                        }
                    }
                });

        m_playAudioButton = findViewById(R.id.playAudioButton);
        m_stopPlayAudioButton = findViewById(R.id.stopPlayAudioButton);
        m_stopRecordAudioButton = findViewById(R.id.stopRecordAudioButton);
        m_confirmAudioButton = findViewById(R.id.confirmAudioButton);
        m_cancelAudioButton = findViewById(R.id.cancelAudioButton);
        m_recordAudioButton = findViewById(R.id.recordAudioButton);
        m_recordButtonBar = findViewById(R.id.recordButtonBar);

        m_cancelAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelRecord();

            }
        });

        m_playAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays only a prepared preview that is not already playing.
                if (m_mediaPlayer != null && !m_mediaPlayer.isPlaying()) {
                    m_mediaPlayer.start();
                    setRecordControlsPlaying();
                }

            }
        });

        m_stopPlayAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_mediaPlayer != null && m_mediaPlayer.isPlaying()) {
                    // Stop is a pause plus a seek to 0, so the next play starts from the beginning
                    // without preparing again.
                    m_mediaPlayer.pause();
                    m_mediaPlayer.seekTo(0);
                    setRecordControlsNotPlaying();
                }

            }
        });
        m_recordAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRecord();

            }
        });

        m_stopRecordAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recordStopped();

            }
        });

        m_confirmAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmRecord();
            }
        });

        // In enterprise mode, a banner warns on fresh creation (not after recreation). It shows
        // when the chat is a cross-company group (scope "0") or a contact whose company differs
        // from the user's.
        if (Properties.isEnterpriseBehaviour()) {
            String chatSBCode = m_asyncTaskFragment.m_chatData.m_currentChatSBCode;
            GroupSpotData gsData = m_activityBase.getDataBase().getGroupSpotData(chatSBCode);
            ContactData contactData = m_activityBase.getDataBase().getContactData(chatSBCode);

            boolean isCrossCompanyGroup = gsData != null && "0".equals(gsData.getGsScope());
            boolean isContactFromOtherCompany = contactData != null && !m_activityBase.getDataBase().GetOwnCompanyId().equals(contactData.getCompanyId());
            boolean showWarning = (isCrossCompanyGroup || isContactFromOtherCompany) && savedInstanceState == null;
            if (showWarning) {
                final TextView warning = (TextView) findViewById(R.id.crossCompanyGroupWarn);
                warning.setText(isCrossCompanyGroup ? R.string.warning_interco_group : R.string.warning_interco_unicast);
                warning.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                // After 5000 ms the banner fades out, and fillAfter keeps it transparent while its
                // visibility stays VISIBLE.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation fadeOut = AnimationUtils.loadAnimation(ChatActivity.this, android.R.anim.fade_out);
                        fadeOut.setFillAfter(true);
                        warning.startAnimation(fadeOut);
                    }
                }, 5000);
            }
        }
    }

    /**
     * Shows either the spinner or the list; the fragment's onLoadFinished switches back to the
     * list.
     */
    private void setLoading(boolean isLoading) {
        m_spinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        m_lstChat.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Splits on runs of whitespace and returns the first token that YouTubeUtils accepts, or null.
     * For "look at <video url> now", the URL token is returned.
     */
    private String getYouTubeLink(String text) {
        String[] textWords = text.split("\\s+");
        for (int i = 0; i < textWords.length; ++i) {
            if (YouTubeUtils.isYouTubeVideoUrl(textWords[i])) {
                return textWords[i];
            }
        }
        return null;
    }

    /**
     * Opens a message in the mail viewer; routing statuses -1 and 0 open nothing. The scroll
     * position is saved first so the list can be put back on return. Distribution lists disable
     * forwarding, and for non-owners also likes and comments. Hiding the keyboard is best effort:
     * with no focused view, the catch absorbs the failure.
     */
    @Override
    public void enterSBMail(String strMessageID, int routingStatus) {

        Intent i;
        switch (routingStatus) {
            case -1:
            case 0:
                break;
            default:
                m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());

                i = new Intent(this, SBMailViewerActivity.class);
                i.putExtra(SBMailViewerActivity.INPUT_MESSAGE_ID, strMessageID);

                if (m_asyncTaskFragment.m_chatData.isDistributionList()) {
                    i.putExtra(SBMailViewerActivity.INPUT_FORWARD_ENABLED, false);
                    if (!m_asyncTaskFragment.m_chatData.isGSOwn()) {
                        i.putExtra(SBMailViewerActivity.INPUT_LIKE_ENABLED, false);
                        i.putExtra(SBMailViewerActivity.INPUT_WRITE_COMMENTS_ENABLED, false);
                    }
                }

                startActivityForResult(i, INTENT_RESULT_SBMAIL_VIEWER);

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Failed rows offer a retry; other rows open in the viewer, the same way a search pick does.
     */
    @Override
    public void chatItemClicked(ChatItem item) {
        if (item.m_bFailed) {
            doRetry(item);
        } else {
            enterSBMail(item.m_messageId, item.m_status);
        }
    }

    @Override
    public void chatItemLongClicked(final ChatItem chatItem) {
        // failed messages are retried instead of showing the context menu
        if (chatItem.m_bFailed) {
            doRetry(chatItem);
        }
        else {
            // The creator inflates one of two menu resources by chat type and hides entries by
            // position. The getItem indexes therefore depend on the item order in
            // chat_private_item_context_menu and chat_item_context_menu.
            ContextMenuHelper.showContextMenu(this, new ContextMenuHelper.IContextMenuCreator() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                    switch (m_asyncTaskFragment.m_chatData.m_currChatType)
                    {
                        case USER_TO_USER_CHAT:
                        case GROUP_CHAT:
                            getSupportMenuInflater().inflate(R.menu.chat_private_item_context_menu,
                                    menu);
                            // Status 0 hides the first item and shows the second and third. Other
                            // statuses keep the resource defaults except for forward.
                            switch (chatItem.m_status) {
                                case 0:
                                    menu.getItem(0).setVisible(false);
                                    menu.getItem(1).setVisible(true);
                                    menu.getItem(2).setVisible(true);
                                    // Show the Forward menu item only if this is not a distribution list
                                    boolean bShowForwardMenuItem = !m_asyncTaskFragment.m_chatData.isDistributionList();
                                    menu.findItem(R.id.forwardMenu).setVisible(bShowForwardMenuItem);
                                    menu.setHeaderTitle(R.string.message_options);
                                    break;
                                default:
                                    // Show the Forward menu item only if this is not a distribution list
                                    bShowForwardMenuItem = !m_asyncTaskFragment.m_chatData.isDistributionList();
                                    menu.findItem(R.id.forwardMenu).setVisible(bShowForwardMenuItem);
                                    menu.setHeaderTitle(R.string.message_options);
                                    break;
                            }
                            break;
                        default:
                            getSupportMenuInflater().inflate(R.menu.chat_item_context_menu,
                                    menu);
                            switch (chatItem.m_status) {
                                case 0:
                                    menu.getItem(0).setVisible(false);
                                    menu.getItem(1).setVisible(true);
                                    menu.getItem(2).setVisible(true);
                                    menu.getItem(3).setVisible(false); // do not show the report menu item
                                    // Show the Forward menu item only if this is not a distribution list
                                    boolean bShowForwardMenuItem = !m_asyncTaskFragment.m_chatData.isDistributionList();
                                    menu.findItem(R.id.forwardMenu).setVisible(bShowForwardMenuItem);
                                    menu.setHeaderTitle(R.string.message_options);
                                    break;
                                default:
                                    // Show the Report menu item only for spots, outside enterprise mode
                                    boolean bShowReportMenuItem = (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.SPOT_CHAT)
                                    && !Properties.isEnterpriseBehaviour();
                                    menu.getItem(3).setVisible(bShowReportMenuItem);
                                    // Show the Forward menu item only if this is not a distribution list
                                    bShowForwardMenuItem = !m_asyncTaskFragment.m_chatData.isDistributionList();
                                    menu.findItem(R.id.forwardMenu).setVisible(bShowForwardMenuItem);
                                    menu.setHeaderTitle(R.string.message_options);
                                    break;
                            }
                            break;
                    }

                }
            }, new ContextMenuHelper.IMenuItemListener() {
                // Returns true for the four handled ids and false for any other.
                @Override
                public boolean onMenuItemClicked(MenuItem item, View v,
                                                 android.view.ContextMenu.ContextMenuInfo menuInfo) {
                    boolean bHandled = true;

                    int menuId = item.getItemId();
                    // Forwarding waits while attachments are being prepared.
                    if (menuId == R.id.forwardMenu) {
                        if (hasPendingAttachments()) {
                            showToast(R.string.processing_attachment);
                        }
                        else {
                            Intent in = new Intent(ChatActivity.this, ShareAndForwardActivity.class);
                            in.setAction("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
                            in.putExtra("FW_MESSAGE_ID", chatItem.m_messageId);
                            startActivity(in);
                        }
                    }
                    else if (menuId == R.id.copyMenu) {
                        // Copies the row's text as shown, then confirms with a toast.
                        String msg = chatItem.m_text;
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(msg);
                        showToast(getString(R.string.copied_done), false);
                    }
                    else if (menuId == R.id.deleteMenu) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                        builder.setTitle(R.string.delete);
                        builder.setMessage(R.string.delete_item);
                        builder.setPositiveButton(R.string.btn_accept,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the row through the adapter, using its row id
                                        // and unique id.
                                        m_asyncTaskFragment.m_chatAdapter.DeleteItem(chatItem.m_rowId, chatItem.m_uniqueId);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();
                    }
                    else if (menuId == R.id.reportMenu)
                    {
                        // The report screen gets the chat code, the message id and the sender's
                        // code.
                        Intent intent = new Intent(ChatActivity.this, ReportMessageActivity.class);
                        intent.putExtra("ContextSBCode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                        intent.putExtra("MessageId", chatItem.m_messageId);
                        intent.putExtra("SuedSBCode", chatItem.m_sbcode);
                        startActivity(intent);
                    }
                    else {
                        bHandled = false;
                    }
                    return bHandled;
                }
            });
        }
    }

    protected void LogDebugList(String msg) {
        Log.d("ChatAdapterList", msg);
    }
    
    /**
     * Sends one async mark-as-read up to the last visible message date, then resets that date in
     * the adapter. Contact and group chats pass false as the group flag; any other type, spots
     * included, keeps true.
     */
    private void MarkAsRead() {
        long lastVisibleDate = m_asyncTaskFragment.m_chatAdapter.GetLastVisibleDate();

        LogDebugList("[MarkAsRead] m_sbcode: " + m_asyncTaskFragment.m_chatData.m_currentChatSBCode
                + ", lastVisibleDate: " + lastVisibleDate);

        boolean groupMsg = true;
        switch (m_asyncTaskFragment.m_chatData.m_currChatType) {
            case USER_TO_USER_CHAT:
            case GROUP_CHAT:
                groupMsg = false;
                break;
        }
        m_appSM.ASyncMarkMsgsAsRead(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, lastVisibleDate, groupMsg);
        m_asyncTaskFragment.m_chatAdapter.ResetLastVisibleDate();
    }

    /**
     * Tells the state machine which chat is open (onPause sets it back to ""), then cancels the
     * system notification derived from this chat's code.
     */
    private void setChatSBCode() {
        m_appSM.SetCurrentChatSBCode(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);

        switch (m_asyncTaskFragment.m_chatData.m_currChatType) {
            case USER_TO_USER_CHAT:
            case GROUP_CHAT:
            default:
                break;
        }

        //cancel notifications for this particular chat
        m_notificationManager.cancel(RenleNixNotificator.getChatNotificationIDFromSBCode(m_asyncTaskFragment.m_chatData.m_currentChatSBCode));
    }

    /**
     * Prepares the list for the current chat. When isChatRestoring reports that the adapter
     * already holds this chat, the cached title is reused and the existing loader attached.
     * Otherwise the title and group fields are read from the database, the adapter is
     * reinitialized and the loader restarted with a pre-query. Pull-to-refresh is on for groups
     * and spots, and for contacts only in enterprise mode.
     */
    private void setChatData() {
        Log.d(LOGTAG_NEW_INTENT, "@setChatData()");
        LogDebug("[setChatData] sbcode: " + m_asyncTaskFragment.m_chatData.m_currentChatSBCode);

        TreeMap<String, String> params = new TreeMap<String, String>();

        switch (m_asyncTaskFragment.m_chatData.m_currChatType) {
            case USER_TO_USER_CHAT:
                params.put("ChatType", "Contact");
                if (Properties.isEnterpriseBehaviour())
                	m_lstChatToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                else
                	m_lstChatToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case GROUP_CHAT:
                params.put("ChatType", "Group");
                m_lstChatToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                break;
            case SPOT_CHAT:
                params.put("ChatType", "Spot");
                m_lstChatToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                break;
        }

        // Starts the timed navigation event only on a fresh creation; onStop ends it.
        if (m_bJustCreated) {
            Flurry.logEvent("NavigationChat", params, true);
        }

        if (m_asyncTaskFragment.isChatRestoring()) {
            // it's chat's restoring
            LogDebug("[setChatData] is restoring");
            
            // Restoring keeps the cached title but reads the favourite flag again for spots.
            if (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.SPOT_CHAT) {
                m_bIsFavorite = m_activityBase.getDataBase()
                        .IsSpotFavorite(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
            }

            Log.d(LOGTAG_NEW_INTENT, String.format("setTitle: m_windowTitle*1 (\"%s\")", m_asyncTaskFragment.m_chatData.m_windowTitle));
            getSupportActionBar().setTitle(m_asyncTaskFragment.m_chatData.m_windowTitle);
            m_asyncTaskFragment.initLoader();
        }
        else if (m_asyncTaskFragment.isSameChat()) {
            // it's current chat
            LogDebug("[setChatData] is same chat");
            m_asyncTaskFragment.m_chatScrollManager.restoreScroll(m_lstChat);
            m_asyncTaskFragment.initLoader();
        } else {
            // it's another chat or new chat
            LogDebug("[setChatData] new chat");
            // Cleared so menu and profile checks do not use the previous chat's creator; contact
            // chats keep it empty.
            m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode = "";

            Log.d(LOGTAG_NEW_INTENT, "setTitle: \"\"");
            getSupportActionBar().setTitle("");

            switch (m_asyncTaskFragment.m_chatData.m_currChatType) {
                case USER_TO_USER_CHAT:
                    // Get the contact name and set it as title
                    ContactData contactData = m_activityBase.getDataBase().getContactData(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                    if (contactData != null) {
                        // The title is the contact's full name, made spannable at the action bar's
                        // title size.
                        m_asyncTaskFragment.m_chatData.m_windowTitle = StringUtils.toFullySpannableText(m_activityBase.getDataBase()
                                .getContactFullName(m_asyncTaskFragment.m_chatData.m_currentChatSBCode), RenlenixApplication.getAppContext().getResources()
                                .getDimension(com.actionbarsherlock.R.dimen.abs__action_bar_title_text_size));
                        // The company id is kept only in enterprise mode;
                        // isContactFromOtherCompany compares it with the user's company.
                        m_asyncTaskFragment.m_chatData.m_contactCompanyId = Properties.isEnterpriseBehaviour() ? contactData.getCompanyId() : null;
                    }
                    break;
                case GROUP_CHAT:
                    GroupSpotData gsData = m_activityBase.getDataBase()
                            .getGroupSpotData(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                    if (gsData != null) {
                        // Set the group name as title
                        m_asyncTaskFragment.m_chatData.m_windowTitle = StringUtils.toFullySpannableText(gsData.getName(), RenlenixApplication.getAppContext()
                                .getResources().getDimension(com.actionbarsherlock.R.dimen.abs__action_bar_title_text_size));
                        m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode = gsData.getCreatorSBCode();
                        m_asyncTaskFragment.m_chatData.m_gsMode = gsData.getGSMode();
                        m_asyncTaskFragment.m_chatData.m_gsScope = gsData.getGsScope();
                        // Writing is allowed unless this is a distribution list the user did not
                        // create. Read-only chats disable the emoji button, the text box and the
                        // send button, and show a read-only hint.
                        boolean isWriteAllowed = !m_asyncTaskFragment.m_chatData.isDistributionList()
                                || m_asyncTaskFragment.m_chatData.isGSOwn();
                        if (!isWriteAllowed) {
                            m_EmojiButton.setEnabled(isWriteAllowed);
                            m_txtMessage.setEnabled(isWriteAllowed);
                            m_txtMessage.setHint(R.string.read_only);
                            m_btnSend.setEnabled(isWriteAllowed);
                        }
                    }
                    break;
                case SPOT_CHAT:
                    gsData = m_activityBase.getDataBase()
                            .getGroupSpotData(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                    if (gsData != null) {
                        // Set the spot name as title
                        m_asyncTaskFragment.m_chatData.m_windowTitle = StringUtils.toFullySpannableText(gsData.getName(), RenlenixApplication.getAppContext()
                                .getResources().getDimension(com.actionbarsherlock.R.dimen.abs__action_bar_title_text_size));
                        m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode = gsData.getCreatorSBCode();
                    }
                    m_bIsFavorite = m_activityBase.getDataBase()
                            .IsSpotFavorite(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                    break;
            }

            Log.d(LOGTAG_NEW_INTENT, String.format("setTitle: m_windowTitle*2 (\"%s\")", m_asyncTaskFragment.m_chatData.m_windowTitle));
            getSupportActionBar().setTitle(m_asyncTaskFragment.m_chatData.m_windowTitle);

            cancelSentTasks();

            // Rebinds the adapter to the new chat with the spot flag, the chat type, this activity
            // as observer and the fragment as task requester.
            m_asyncTaskFragment.m_chatAdapter.Initialize(this,
                    m_asyncTaskFragment.m_chatData.m_currentChatSBCode, (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.SPOT_CHAT),
                    m_asyncTaskFragment.m_chatData.m_currChatType,
                    this, this.m_asyncTaskFragment, 0L);

            // Refresh query
            m_asyncTaskFragment.restartLoader(true);
        }
    }

    /**
     * Popups are closed because the layout they are anchored to changes, and the input gets the
     * line limit for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closeAttachmentShortcutsWindow();
        closeEmojiWindow();
        setEditTextNumLines(newConfig.orientation);
    }
    
    /**
     * Five lines in portrait; two otherwise, landscape or undefined.
     */
    private void setEditTextNumLines(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            m_txtMessage.setMaxLines(5);
        } else {
            m_txtMessage.setMaxLines(2);
        }
    }

    /**
     * Copies the intent's chat code and type into the fragment and reads the optional prefill; the
     * extras bundle must be present. The type letters map G to group, S to spot and C to contact.
     * A missing type means contact, while an unknown letter leaves the previous type in place.
     */
    private void LoadIntentData(Intent intent) {
        String sbcode = intent.getExtras().getString("sbcode");
        String messageId = intent.getExtras().getString("messageId");
        
        m_asyncTaskFragment.m_chatData.m_currentChatSBCode = sbcode;

        if (intent.getExtras().containsKey("chatType")) {
            String chatType = intent.getExtras().getString("chatType");

            if (chatType.equals("G")) {
                m_asyncTaskFragment.m_chatData.m_currChatType = ChatAdapter.ChatType.GROUP_CHAT;
            } else if (chatType.equals("S")) {
                m_asyncTaskFragment.m_chatData.m_currChatType = ChatAdapter.ChatType.SPOT_CHAT;
                // Outside enterprise mode, entering a spot is reported to the API.
                if (!Properties.isEnterpriseBehaviour())
                	getActivityBase().getApi().NotifySpotVisit(sbcode, 1, Utils.GetMsgUniqueId(), null);
            } else if (chatType.equals("C")) {
                m_asyncTaskFragment.m_chatData.m_currChatType = ChatAdapter.ChatType.USER_TO_USER_CHAT;
            }
        } else {
            m_asyncTaskFragment.m_chatData.m_currChatType = ChatAdapter.ChatType.USER_TO_USER_CHAT;
        }

        // Marks the chat as open and clears its notification before any view work.
        setChatSBCode();

        if (intent.getExtras().containsKey("comment")) {
            m_strDefaultText = intent.getExtras().getString("comment");
            // On a new intent the text box already exists, so the prefill is applied now with the
            // cursor at its end; on first creation findViews applies it instead.
            if (m_txtMessage != null) {
                m_txtMessage.setText(m_strDefaultText);
                m_strDefaultText = "";

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInputFromInputMethod(m_txtMessage.getWindowToken(), 0);
                m_txtMessage.setSelection(m_txtMessage.getText().length());
            }
        } else {
            m_strDefaultText = "";
        }
    }

    /**
     * Runs after onStart and sets the saved text again, over what onCreateInternal restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            m_txtMessage.setText(savedInstanceState.getString("message"));
        }
        else {
            setSavedMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * Saves the typed text and the camera Uri, and records the scroll position so the list can be
	 * put back after a recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putInt("openedLateralPanel", m_openedLateralPanel);
	    outState.putParcelable("pictureTmpFile", m_pictureTmpFile);
	    outState.putString("message", getTextMessage());
	    
	    m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());
	    
		super.onSaveInstanceState(outState);
	}


	/**
	 * Handles the open-and-attach action used for content shared into a chat. Text extras are
	 * joined into a subject, and text alone goes into the box unless the chat is a spot. A share
	 * with streams, any spot share, or a share without text opens the mail editor with the subject
	 * and attachments instead. The intent is then replaced by a plain open-chat intent, so later
	 * getIntent calls no longer carry the share.
	 */
	private void processIntentData(Intent intent) {
		if ("com.renlenix.actions.ACTION_OPEN_CHAT_AND_ATTACH".equals(intent.getAction())) {
			ChatAdapter.ChatType chatType = m_asyncTaskFragment.m_chatData.m_currChatType;
			String subject = null;
			if (intent.hasExtra(Intent.EXTRA_TEXT)) {
				subject = StringUtils.concatenate(subject, intent.getStringArrayListExtra(Intent.EXTRA_TEXT));
			}
			
			if (subject != null && !intent.hasExtra(Intent.EXTRA_STREAM) && chatType != ChatAdapter.ChatType.SPOT_CHAT) {
				m_txtMessage.setText(subject);
			}
			
			else {
				ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
				if (intent.hasExtra(Intent.EXTRA_STREAM)) {
					ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					// Each shared stream Uri becomes one attachment.
					attachments.addAll(AttachmentsManager.createAttachmentsFromContentUris(uris));
				}
				
				Intent sbmailIntent = new Intent(this, SBMailEditorActivity.class);
				if (subject != null)
					sbmailIntent.putExtra("initialSubject", subject);
				if (attachments.size() > 0)
					sbmailIntent.putExtra("initialAttachments", attachments);
				sbmailIntent.putExtra("dontRestore", true);
				sbmailIntent.putExtra("sbcode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
				startActivityForResult(sbmailIntent, INTENT_RESULT_SBMAIL);
			}
			
			// Keeps only the chat code, type and gender from the share intent.
			Intent newIntent = new Intent(this, ChatActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			newIntent.putExtra("sbcode", intent.getStringExtra("sbcode"));
			newIntent.putExtra("chatType", intent.getStringExtra("chatType"));
			newIntent.putExtra("gender", intent.getStringExtra("gender"));
			
			setIntent(newIntent);
		}
	}

	/**
	 * Shows the message bar, refreshes the menu and puts up the spinner until the loader finishes.
	 */
	private void ConfigureViews() {
		
		m_lyMesssage.setVisibility(View.VISIBLE);
        m_lyMain.requestLayout();
        supportInvalidateOptionsMenu();
        setLoading(true);
	}

	/**
	 * Only a different chat code does anything; an intent for the open chat is ignored, comment
	 * extra included. Switching while attachments are being prepared or a send confirmation is
	 * open first asks through the dialog, which carries the intent as action 1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String newSbcode = intent.getStringExtra("sbcode");
		boolean chatChanging = ! newSbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		if (chatChanging) {
			if (hasPendingAttachments() || m_asyncTaskFragment.m_confirmSendDialog != null) {
				CancelPendingAttachmentDialogFragment.newInstance(1, intent)
						.show(getSupportFragmentManager(), "cancelPendingAttDialog");
			}
			else {
				// onResume follows a new intent and calls performResume for the new chat.
				performNewIntent(intent);
			}
		}	
	}

	/**
	 * Loads the chat through performResume, lets the image fetcher work again and, for contact
	 * chats, sends a read notification in the background.
	 */
	@Override protected void onResume() {
		super.onResume();

		performResume();
		
		m_imageFetcher.setExitTasksEarly(false);
		
		supportInvalidateOptionsMenu();
		m_isResumed = true;
		
		if (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT) {
			asyncNotifyChatActivityReadMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		}
		
	}

	/**
	 * Tears down what is tied to being visible: popups, any recording in progress (its file is
	 * deleted), the preview player and the fetcher's work. It also saves the draft, clears the
	 * open chat in the state machine, arms the scroll manager's restore and marks messages read.
	 */
	@Override protected void onPause() {
		super.onPause();
		
		closeAttachmentShortcutsWindow();
		
		// A recording in progress is discarded, not kept for preview.
		if (m_audioRecorder != null) {
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
			setRecordControlsNotRecording();
		}
		
		if (m_mediaPlayer != null) {
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}
		
		SaveMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		m_appSM.SetCurrentChatSBCode("");
		m_activityBase.getProfilePicMngr().RemoveObserver(this);
		// The next scrollIfNeeded then restores the last recorded position, or goes to the bottom
		// if the end was visible.
		m_asyncTaskFragment.m_chatScrollManager.setRestoring();
		// Marks the conversation as not in use only when loading finished with no rows.
		MarkAsNotInUseIfNeeded();
		MarkAsRead();
		
		// Stops pending image work and flushes the cache before the screen is hidden.
		m_imageFetcher.setExitTasksEarly(true);
		m_imageFetcher.flushCache();

		m_isResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Flurry.endTimedEvent("NavigationChat");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		getSupportMenuInflater().inflate(R.menu.chat_activity, menu1);
        return true;
    }
	
	/**
	 * Adjusts menu items by chat type and ownership. Contact chats hide members and invite, and
	 * show the cloud item only in enterprise mode with storage access. In groups and spots,
	 * non-creators lose invite outside enterprise mode; in enterprise distribution lists they also
	 * lose members and attachments.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (!m_showingSearchView && m_asyncTaskFragment != null) {
			if (m_asyncTaskFragment.m_chatData.m_currChatType.equals(ChatAdapter.ChatType.USER_TO_USER_CHAT)){
				MenuItem menuItem = menu.findItem(R.id.showSpotCloudMenu);
				menuItem.setVisible(Properties.isEnterpriseBehaviour() && (getActivityBase().getApi().getStorageAccessData() != null));
				menu.findItem(R.id.showMembersMenu).setVisible(false);
		        menu.findItem(R.id.inviteContactsMenu).setVisible(false);
			}
			else if (m_asyncTaskFragment != null && m_asyncTaskFragment.m_chatData != null && m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode != null){
				boolean isOwner = m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode.equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode); 
				if (!isOwner) {
					if (!Properties.isEnterpriseBehaviour()) {
			            MenuItem menuItem = menu.findItem(R.id.inviteContactsMenu);
			            menuItem.setVisible(false);
					}
				}
				if (Properties.isEnterpriseBehaviour()) {
					if (m_asyncTaskFragment.m_chatData.isDistributionList()) {
						if (!m_asyncTaskFragment.m_chatData.isGSOwn()) {
				            menu.findItem(R.id.inviteContactsMenu).setVisible(false);
				            menu.findItem(R.id.showMembersMenu).setVisible(false);
				            menu.findItem(R.id.insertAttachmentMenu).setVisible(false);
						}
					}
				}
			}
		}
		// while searching or before the tasks fragment is set
		else {
			MenuItem menuItem = menu.findItem(R.id.showSpotCloudMenu);
			menuItem.setVisible(false);
			menu.findItem(R.id.searchChatMenu).setVisible(false);
			menu.findItem(R.id.insertAttachmentMenu).setVisible(false);
			menu.findItem(R.id.showMoreOptionsMenu).setVisible(false);
		}
		
        return true;
    }

	/**
	 * Uses the fragment's check: the loader has finished and the adapter has no rows.
	 */
	private void MarkAsNotInUseIfNeeded() {
		if (m_asyncTaskFragment.shouldMarkAsNotInUse()) {
    		m_activityBase.getDataBase().setConversationInUse(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, 0, -1L, -666L, null);
    	}
	}

	private String getTextMessage() {
		return m_txtMessage.getText().toString();
	}

	/**
	 * Releases media, tasks, dialogs, listeners and the background bitmap. m_txtMessage is set to
	 * null here, so nothing may touch the text box after this point.
	 */
	@Override
	protected void onDestroy() {
        
        super.onDestroy();
        if (m_asyncTaskFragment != null)
        	 Log.d("ChatActivity", "onDestroy: " + m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
        else
       	 	Log.d("ChatActivity", "onDestroy: XXXXX");
        
		stopMediaPlayerAndRecorder();
		
		cancelSentTasks();
		
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
		
		// Drops the drawable references under the main layout.
		Utils.unbindDrawables(m_lyMain);

		m_activityBase.getStateMachine().DisableProgressBarsProgress();
		m_activityBase.getSettings().removeProcessSettingsListener(this);

		m_txtMessage.setPreImeKeyListener(null);
		m_txtMessage.setOnEditorActionListener(null);

		m_txtMessage.removeTextChangedListener(m_emojiTextWatcher);
		m_emojiTextWatcher = null;
		m_txtMessage = null;
		
		// The image view lets go of the bitmap before the bitmap is recycled.
		try {
			if (m_backgroundBitmap != null) {
				m_backgroundImgView.setImageBitmap(null);
                m_backgroundBitmap.recycle();
                m_backgroundBitmap= null;
                System.gc();
            }
		} catch (Exception nEx) {}
		
        
	}

	/**
	 * One past the newest shown date, so a local row sorts after everything listed: with a last
	 * date of 1000, the new message gets 1001.
	 */
	private long GetMessageDate() {
		return m_asyncTaskFragment.m_chatAdapter.getLastDate() + 1;
	}

	/**
	 * Validates, shapes and sends one message. The row is added to the adapter at once with row id
	 * -1 and a fresh unique id, the list scrolls to the end, and SendMessageAsync runs on the
	 * fragment's one-thread executor so sends go out in order. synchronized keeps two calls on
	 * this activity from interleaving.
	 */
	protected synchronized void SendMessage(String subjectText, ArrayList<AttachmentSt> attachArray, boolean attachmentsSent)
	{
		// A null subject sends nothing and leaves the box unchanged.
		if (subjectText == null)
			return;

		if (attachArray == null) {
			// Text-only messages must pass checkSubjectText; otherwise the box is cleared and an
			// empty-text toast is shown.
			if (!Utils.checkSubjectText(subjectText)) {
				m_txtMessage.setText("");
				showToast(RenlenixApplication.getAppContext().getString(R.string.error_empty_text), true);
				return;
			}
			attachArray = new ArrayList<AttachmentSt>();
		}

		// Newlines become spaces before trimming, so "a\nb " is sent as "a b".
		String finalSubjectText = subjectText.replace("\n", " ").trim();

		// text beyond 500 chars is sent as a paragraph attachment
		if (finalSubjectText.length() > 500) {
			// Worked example: for 620 characters, the first 500 stay as the subject and the last
			// 120 become a type 9 attachment, with an md5 taken over that text and type 9.
			String paragraphText = finalSubjectText.substring(500);
			finalSubjectText = finalSubjectText.substring(0, 500);
			String md5 = Utils.getTextAttachmentMd5(paragraphText, 9);
			attachArray.add(new AttachmentSt(paragraphText, md5, 9));
		}
		
		//Clear EditText Message
		m_txtMessage.setText("");
		
		//Add Message Item
		m_btnSend.setEnabled(false);
		
		long date = GetMessageDate();
		// Only the displayed copy gets the flag characters; the API receives finalSubjectText.
		String convertedText = EmojiManager.putIOS6FlagCharacters(finalSubjectText);
		String uniqueId = Utils.GetMsgUniqueId();
		// Metadata is built after the paragraph attachment is added, so it describes that
		// attachment too.
		String metadata = SBMMetadata.getMetadataStringWithAttachments(attachArray);
		
		String attachmentPreviewData = AttachmentPreviewData.getAttachmentPreviewData1(attachArray);
		// Adds the local row with row id -1, the attachment count, the metadata and the preview
		// data.
		m_asyncTaskFragment.m_chatAdapter.addItem(-1, convertedText, attachArray.size(), metadata, date, uniqueId, false , attachmentPreviewData);
		Log.d("ChatScroll", "[Outside] scrolling to: " + (m_asyncTaskFragment.m_chatAdapter.getCount()-1));
		
	    // Posted so the selection happens after the adapter change is laid out.
	    m_lstChat.post(new Runnable() {
	        @Override
	        public void run() {
	        	//scroll to the end
				m_lstChat.setSelection(m_lstChat.getCount());
	        }
	    });


		// Runs on the fragment's executor, which image loads and prepare tasks share, so the send
		// waits behind any task already running there.
		new SendMessageAsync(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, finalSubjectText, attachArray, metadata, uniqueId, date, attachmentsSent).
				executeOnExecutor(m_asyncTaskFragment.m_tasksExecutor);

	}

    /**
     * Dispatches action-bar items. Items without an explicit return, such as the attachment item,
     * also fall through to the superclass.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
    	if (id == android.R.id.home) {
    		onBackPressed();
    		return true;
    	}
    	else if(id == R.id.showOptionsMenu){
			Intent nOptionsIntent = new Intent(this, ChatOptionsActivity.class);
			nOptionsIntent.putExtra("sbcode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
			ChatAdapter.ChatType chatType = m_asyncTaskFragment.m_chatData.m_currChatType;
			switch (chatType) {
				case USER_TO_USER_CHAT:
					String sbcode = m_asyncTaskFragment.m_chatData.m_currentChatSBCode;
					String gender = m_activityBase.getDataBase().getContactGender(sbcode);
					// The options chatType extra is 2 for a contact whose gender is "A", 0 for
					// other contacts, and 1 for groups and spots.
					nOptionsIntent.putExtra("chatType",  gender.equals("A") ? 2 : 0);
					break;
				case GROUP_CHAT:
					// Group options need creator status. An enterprise distribution list relabels
					// leave for its creator and disables invite for everyone else.
					String creatorSBCode = m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode;
					boolean userIsSpotOwner = creatorSBCode.equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode); 
					nOptionsIntent.putExtra("chatType", 1);
					nOptionsIntent.putExtra("publicSpot", false);
					nOptionsIntent.putExtra("userIsSpotOwner", userIsSpotOwner);
					if (Properties.isEnterpriseBehaviour() && m_asyncTaskFragment.m_chatData.isDistributionList()) {
						if (userIsSpotOwner)
							nOptionsIntent.putExtra("leaveOptionText", getString(R.string.leave_own_distribution_list));
						else
							nOptionsIntent.putExtra("inviteOptionEnabled", false);
					}
					break;
				case SPOT_CHAT:
					nOptionsIntent.putExtra("chatType", 1);
					nOptionsIntent.putExtra("publicSpot", true);
					break;
				default:
					break;
			}
			// The result comes back as INTENT_RESULT_SHOW_OPTIONS, which onActivityResult handles
			// for any result code.
			startActivityForResult(nOptionsIntent, INTENT_RESULT_SHOW_OPTIONS);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
			return true;
		}
    	else if (id == R.id.insertAttachmentMenu) {
    		// The popup is anchored to the menu item's view, looked up by the item id.
    		showAttachmentShortcutWindow(findViewById(item.getItemId()));
		}
    	else if (id == R.id.showSpotCloudMenu) {
    		Intent nCloudIntent = new Intent(this, CloudActivity.class);

			// Opens the chat's shared cloud in mode 2; the attachment shortcut opens the user's
			// own cloud in mode 1.
			nCloudIntent.putExtra("com.renlenix.spotbroslib2.sbcde", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
			nCloudIntent.putExtra("com.renlenix.spotbroslib2.mode", 2);
            startActivity(nCloudIntent);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
            return true;
		}
    	else if (id == R.id.inviteContactsMenu) {
			Intent nIntent = new Intent(this, ContactPickerActivity.class);
			// Opens the picker with Mode 1 and ReturnType 1. Enterprise groups also pass the
			// source group and ask for confirmation before people from other companies are picked.
			nIntent.putExtra("Mode", 1);
			if (Properties.isEnterpriseBehaviour() && m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.GROUP_CHAT) {
				nIntent.putExtra("SourceGroupSBCode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
				nIntent.putExtra("ConfirmSelectPeopleFromOtherCompanies", true);
			}
			nIntent.putExtra("ReturnType", 1);
			startActivityForResult(nIntent, INTENT_RESULT_INVITE_CONTACTS);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
			return true;
		}
    	else if (id == R.id.showMembersMenu) {
			Intent nIntent = new Intent(this, UserListFragmentActivity.class);
			nIntent.putExtra("sourceSBCode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode); 
			nIntent.putExtra("requestCode", 1);
            // A null title becomes "", so the toString() call below has a value.
            if (m_asyncTaskFragment.m_chatData.m_windowTitle == null) {
                m_asyncTaskFragment.m_chatData.m_windowTitle = "";
            }
			nIntent.putExtra("sourceName", m_asyncTaskFragment.m_chatData.m_windowTitle.toString());
			nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(nIntent);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
			return true;
		}
		else if (id == R.id.searchChatMenu) {
			LogDebug("searchChatMenu");
			// Toggles search and rebuilds the menu so onPrepareOptionsMenu can hide items.
			m_showingSearchView = !m_showingSearchView;
			setActionBar();
			invalidateOptionsMenu();
			return true;
		}
        return super.onMenuItemSelected(featureId, item);
    }

	/**
	 * Confirms a retry of a failed message: Yes resends, No closes and Delete removes the row. The
	 * item and its id are stored first because DoRetryMsg reads them.
	 */
	public void doRetry(final ChatItem nChatItem) {
		m_selectedMessageId = nChatItem.m_messageId;
		m_selectedChatItem = nChatItem;
		AlertDialog.Builder nADialog = new AlertDialog.Builder(this);
		nADialog.setTitle(m_title);
		nADialog.setMessage(R.string.msg_confirm_retry);
		nADialog.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DoRetryMsg();
				dialog.dismiss();
			}

		});
		nADialog.setNeutralButton(R.string.text_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		nADialog.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_asyncTaskFragment.m_chatAdapter.DeleteItem(nChatItem.m_rowId, nChatItem.m_uniqueId);
				dialog.dismiss();
			}
			
		});
		nADialog.show();
	}

	/**
	 * Asks the API to resend, then sets status 0 and puts the row in progress.
	 */
	private void DoRetryMsg() {
		m_activityBase.getApi().RetryMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, m_selectedMessageId);
		m_selectedChatItem.m_status = 0;
		m_selectedChatItem.setToInProgress(m_activityBase);
	}

	/**
	 * Classic long-press menu. Classes are compared by exact name, so a ListView subclass or
	 * ChatItem subclass does not match. Another user's message shows profile and contacts and
	 * hides retry; an own failed message shows only retry; an own delivered message keeps the
	 * resource defaults.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu1, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo av =(AdapterView.AdapterContextMenuInfo) menuInfo;
		if (v.getClass().getName().equals(ListView.class.getName())){
			if (av.targetView.getClass().getName().equals(ChatItem.class.getName())){
				ChatItem nChatItem = ((ChatItem) av.targetView);
				m_selectedChatItem = nChatItem;
				m_selectedMessageId = nChatItem.m_messageId;
				boolean nFailedMessage = nChatItem.m_bFailed;
				boolean nOwnMessage = nChatItem.IsOwnMsg();
				getMenuInflater().inflate(R.menu.context_menu_chat_item, menu1);
				if (!nOwnMessage) {
					menu1.findItem(R.id.menuViewProfile).setVisible(true);
					menu1.findItem(R.id.menuListUserContacts).setVisible(true);
					menu1.findItem(R.id.menuRetry).setVisible(false);
				}
				else if (nFailedMessage && nOwnMessage) {
					menu1.findItem(R.id.menuViewProfile).setVisible(false);
					menu1.findItem(R.id.menuListUserContacts).setVisible(false);
					menu1.findItem(R.id.menuRetry).setVisible(true);
				}
			}
		}
	}



	/**
	 * Back closes the first of these that applies, in order: the attachment popup, the emoji
	 * popup, a pending-attachment warning, search mode. Only when none applies does it leave the
	 * chat.
	 */
	@Override
	public void onBackPressed() 
	{
		if(isAttachmentShortcutsOpened())
		{
			closeAttachmentShortcutsWindow();
		}
		else if(m_emojiWindow.isShowing())
		{
			closeEmojiWindow();
		}
		else if(hasPendingAttachments())
		{
			// Action 0 closes the activity if the user confirms.
			CancelPendingAttachmentDialogFragment.newInstance(0, null).show(getSupportFragmentManager(), "cancelPendingAttDialog");
		}
		else if(m_showingSearchView)
		{
			m_showingSearchView = false;
			setActionBar();
			invalidateOptionsMenu();
		}
		else
		{
			performClose();
		}
	}


	protected void LogDebug(String s)
	{
		Log.d("ChatActivity", s);
	}

	protected void LogVervose(String s)
	{
		Log.v("ChatActivity", s);
	}

	/**
	 * Logs errors at debug level, with the error code appended.
	 */
	protected void LogError(String sError, int errorCode)
	{
		Log.d("ChatActivity", sError + ", error: " + errorCode);
	}


	/**
	 * The refresh is posted to the main-thread handler, whatever thread calls this.
	 */
	@Override
	public void profilePicUpdated(final String sbcode) 
	{
		m_handler.post(new Runnable() {
			@Override
			public void run() 
			{
				m_asyncTaskFragment.m_chatAdapter.notifyDataSetChanged();
			}
		}); 

	} 


	/***
	 * 
	 * Saves the typed message for this chat so that it can be restored later,
	 * or clears the saved one when the text is blank.
	 */
	private void SaveMessage(String sbcode)
	{
		// Blank or whitespace-only text removes the saved draft. Anything else is stored under
		// "message_" plus the chat code, e.g. "message_ABC".
		String m = getTextMessage();
		if (m.trim().equals(""))
		{
			ClearSavedMessage(sbcode);
		}
		else
			getPreferences(Context.MODE_PRIVATE).edit().putString("message_" + sbcode, m).commit();
	}


	/**
	 * Returns the empty string when no draft is stored.
	 */
	private String getSavedMessage(String sbcode)
	{
		return getPreferences(Context.MODE_PRIVATE).getString("message_" + sbcode, "");
	}

	/**
	 * commit() writes the removal synchronously.
	 */
	private void ClearSavedMessage(String sbcode)
	{
		getPreferences(Context.MODE_PRIVATE).edit().remove("message_" + sbcode).commit();
	}
	/****
	 * Restores the message saved for this chat into the text field */

	private void setSavedMessage(String sbcode)
	{
		// Loads the chat's draft. When the box holds exactly "Re SF: ", the draft is appended
		// after that prefix; otherwise the draft replaces the text. The cursor goes to the draft's
		// length, and the catch absorbs a position the text cannot take.
		String sSavedMessage = getSavedMessage(sbcode);
		if (m_txtMessage.getText().toString().equals("Re SF: "))
		{
			m_txtMessage.setText("Re SF: " + sSavedMessage);
		}
		else
		{
			m_txtMessage.setText(sSavedMessage);
		}
		if (sSavedMessage.length()>0)
		{
			try {
				m_txtMessage.setSelection(sSavedMessage.length());
			} catch (Exception e) {}
		}
	}

	/**
	 * Toggles the downloading indicator while keeping the view in place: the position is recorded,
	 * the adapter changes, then the scroll manager repositions the list and records the
	 * post-change state.
	 */
	public void MessagesLoading(boolean bMsgsDownloading)
	{
		m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());
		m_asyncTaskFragment.m_chatAdapter.SetDownloading(bMsgsDownloading);
		m_asyncTaskFragment.m_chatScrollManager.manageScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown(), m_asyncTaskFragment.m_chatAdapter.getUnreadItemPosition());
		
	}

	/**
	 * Sends a read notification for a contact chat in the background; contacts whose gender is "A"
	 * are skipped. The chat type is checked again on the worker thread.
	 */
	private void asyncNotifyChatActivityReadMessage(final String sBuddySBCode)
	{
		AsyncTask<Void, Void, Void> notifyChatActivityTask = new AsyncTask<Void, Void, Void>() 
		{

			@Override
			protected Void doInBackground(Void... params) 
			{
				if(m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT)	
				{
					boolean bIsApp = m_activityBase.getDataBase().getContactGender(sBuddySBCode).equals("A");
					if (!bIsApp)
						getActivityBase().getApi().notifyChatActivity(sBuddySBCode, "R", System.currentTimeMillis(), 0L, Utils.GetMsgUniqueId());
				}
				return null;
			}

		};


		// THREAD_POOL_EXECUTOR lets it run alongside the fragment's one-thread executor.
		notifyChatActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	}


	
	

	/**
	 * Returns to the main screen, reusing an existing instance above which everything is cleared,
	 * and finishes this chat.
	 */
	final void exitActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}




	/**
	 * When the user created the group or spot and taps someone else, a dialog offers viewing the
	 * profile or kick/ban; everyone else opens the profile directly. Gender "A" opens the
	 * application profile, any other gender the user profile. Contact chats have an empty creator
	 * code, so they open the profile directly.
	 */
	@Override
	public void profilePicClicked(final String sbcode, final String userName, final String gender) 
	{

			if(m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode.equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode) 
					&& !sbcode.equals(RenleNixDataBaseApi.OwnSBCode))
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				
				alertDialogBuilder.setTitle(userName); 
				alertDialogBuilder.setMessage(R.string.msg_what_do);

				alertDialogBuilder.setNeutralButton(R.string.menu_view_profile, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						if(gender.equals("A"))
						{
							m_activityBase.startApplicationProfileActivity(ChatActivity.this, sbcode, false);
						}
						else
						{
							m_activityBase.startUserProfileActivity(ChatActivity.this, sbcode, false);
						}
						dialog.dismiss();
					}
				});

				// Kick/ban answers arrive in the fragment's ProcessResponseEvent.
				alertDialogBuilder.setPositiveButton(R.string.msg_kickban_user, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						m_activityBase.getApi().KickBanGSUser(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, sbcode, m_asyncTaskFragment);
						dialog.dismiss();
					}
				});

				alertDialogBuilder.show();
			}
			else
			{
				if(gender.equals("A"))
				{
					m_activityBase.startApplicationProfileActivity(this, sbcode, false);
				}
				else
				{
					
						m_activityBase.startUserProfileActivity(this, sbcode, false);
				}
			}
	}





	/**
	 * Only PING_USER is handled. A request id other than -1 means the ping was sent, and its id is
	 * then tracked.
	 */
	@Override
	public void newMenuAction(IMenuActionListener.MenuAction mAction) 
	{
		switch(mAction)
		{
		case PING_USER:
			if(m_activityBase.getApi().SendPing(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, Utils.GetMsgUniqueId(), GetMessageDate(), m_asyncTaskFragment) != -1L)
			{
				addTask(m_activityBase.getApi().GetLastRequestId());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reacts to notifications whose first parameter is a chat code, and most cases act only when
	 * it is the open chat. The work is posted to the main thread and skipped once the activity is
	 * finishing; an empty parameter list is ignored.
	 */
	@Override
	public void ProcessNotification(
			final NotificationsDefinitions.NotificationType notificationType,
			final int notificationID, final List<String> params) 
	{
		if (isFinishing()) 
		{
			return;
		}
		m_handler.post(new Runnable() {

			@Override
			public void run() 
			{

				if (params == null || params.size() <= 0) 
				{
					return;
				}
				String sbcode = params.get(0);
				switch (notificationType) 
				{
				// Loading start and end toggle the downloading indicator; the end also sends a
				// read notification.
				case GetMessagesStarted:
					if (sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode)) 
					{
						MessagesLoading(true);
					}
					break;
				case GetMessagesNoConnection:
					if (sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode)) 
					{
						RenlenixToast toast = new RenlenixToast(ChatActivity.this);
						toast.show(getString(R.string.error_connection_msg_download), false);
						MessagesLoading(false);
					}
					break;
				case GetMessagesFinished:
					if (sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode)) 
					{
						MessagesLoading(false);
						asyncNotifyChatActivityReadMessage(sbcode);

					}
					break;
				// Nothing is done for session starts.
				case UserStartedSession:	
					if(!sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode))
					{
					}
					break;
				// Losing membership or contact status closes the chat after a toast that names the
				// reason.
				case UserNotInGs:
					if(m_asyncTaskFragment.m_chatData.m_currentChatSBCode.equals(sbcode))
					{
						if(m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.GROUP_CHAT)
						{
							showToast(getString(R.string.error_msg_not_a_member_group), true);
						}
						else
						{
							showToast(getString(R.string.error_msg_not_a_member_spot, getString(R.string.group_chat_name)), true);
						}
						finish();
					}
					break;
				case UserNotYourContact:
					if(m_asyncTaskFragment.m_chatData.m_currentChatSBCode.equals(sbcode))
					{
						showToast(getString(R.string.error_msg_user_is_not_your_contact), true);
						finish();
					}
					break;
				// Refreshes the row at the position equal to the adapter's count, if that row is
				// visible.
				case UserReadChat:	
					if (sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode)) 
					{
						updateItemAtPosition(m_asyncTaskFragment.m_chatAdapter.getCount());
					}
					break;
				// Incoming messages get a read notification only while the screen is resumed.
				case UserMessageReceived:	
					if (sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode) && m_isResumed) 
					{
						asyncNotifyChatActivityReadMessage(sbcode);
					}
					break;

				default:
					break;
				}
			}
		});
	}





	/**
	 * A pick from the contact list opens that chat through the activity base.
	 */
	@Override
	public void onContactListItemSelected(String sbCode, String convType, String gender) 
	{
		m_activityBase.startChatActivity(this, sbCode, convType, gender);
	}
	
	/**
	 * Connection-level notifications. The base class handles them first; this screen then cancels
	 * pending work when offline and shows blocking dialogs for the permission and lock cases.
	 */
	@Override
	public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) {
		super.ProcessNotification(notificationType, eventType);
		
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				switch (notificationType) {
				case Offline:
				case ConnectionClosedByServer:
					cancelSentTasks();
					break;
				case PermissionDeniedByCompanySettings:
				case PermissionDeniedSendingMessage:
					new AlertDialog.Builder(ChatActivity.this)
						.setMessage(R.string.permission_denied_by_company_message)
						.setPositiveButton(android.R.string.ok, null)
						.setCancelable(false)
						.show();
					
					break;
				case LockedByContact:
					// The lock dialog names the contact of the open chat.
					ContactData contactData = m_activityBase.getDataBase().getContactData(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
					
					String msg = getString(R.string.locked_by_contact, contactData.getName());

					new AlertDialog.Builder(ChatActivity.this)
						.setMessage(msg)
						.setPositiveButton(android.R.string.ok, null)
						.setCancelable(false)
						.show();
					
					break;
				default:
					break;
				}
			}
		});
	}


	/**
	 * Sends the invite to the open group or spot, with the fragment as response observer; the cast
	 * expects callers to pass an ArrayList. A request id of -1 means nothing was sent, so no toast
	 * or tracking follows.
	 */
	private void inviteContacts(List<String> sbCodeList) {
		long requestId = m_activityBase.getApi().InviteContactsToGroupSpot((ArrayList<String>) sbCodeList, m_asyncTaskFragment.m_chatData.m_currentChatSBCode,
																			m_asyncTaskFragment);
		if (requestId != -1) {
			showToast(getString(R.string.msg_inviting_cont));
			addTask(m_activityBase.getApi().GetLastRequestId());
		}		
	}
	
	/**
	 * Inserts at the selection start without replacing a selected range.
	 */
	@Override
	public void emojiSelected(String emojiUnicode) {		
		int cursorPosition = m_txtMessage.getSelectionStart();
		m_txtMessage.getText().insert(cursorPosition, emojiUnicode);
	}
	
	/**
	 * Marks the gap as loading in the adapter, then asks the server for the messages inside it.
	 */
	@Override
	public void onGapClicked(long gapDbDate, long requestDate, boolean bBackwards) {
		m_asyncTaskFragment.m_chatAdapter.gapClicked(gapDbDate);
		m_asyncTaskFragment.requestMoreMessages(requestDate, gapDbDate, true, bBackwards);
	}
	
	/**
	 * Applies changed settings on the UI thread. The IME action changes only when Enter-to-send
	 * changed, and the background only when its path changed.
	 */
	@Override
	public void settingsChanged(final ProcessSettings processSettings) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (processSettings.getChatEnterSend() != m_bSendWithEnter) {
					m_bSendWithEnter = processSettings.getChatEnterSend();
					
					if (m_bSendWithEnter) {
						m_txtMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
					}
					else {
						m_txtMessage.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE);
					}
				}
				
				final String newPath = processSettings.getChatBackgroundPath();
				if (hasBackgroundPathChanged(newPath))
					setBackground(newPath, m_backgroundImgView.getWidth(), m_backgroundImgView.getHeight());
			}

		});
	}
	
	/**
	 * Null-aware inequality: null to null is unchanged, while null to a path, a path to null, or
	 * one path to another is a change.
	 */
	private boolean hasBackgroundPathChanged(String newBackgroundPath) {
		boolean ret = false;
		
		if (m_strBackgroundPath == null) {
			if (newBackgroundPath != null)
				ret = true;
		}
		else if (!m_strBackgroundPath.equals(newBackgroundPath))
			ret = true;
		
		return ret;
	}
	
	/**
	 * Decodes a background at the view's size. The path is first tried as an image file; if that
	 * yields nothing, its "#" characters are removed and the rest is looked up as a built-in
	 * background code. Success stores the path so hasBackgroundPathChanged compares against it,
	 * and failure shows a toast and keeps the old path. A null path shows the default preview
	 * drawable without storing anything, and any exception is logged.
	 */
	private void setBackground(String path, int width, int height) {
		try {
			if (path != null) {
				m_backgroundBitmap = ImageUtils.secureDecodeWithCorrectOrientation(path, width, height);
				if (m_backgroundBitmap == null) {
					// Not a file: treat the path as a built-in background code ("#n")
					try {
						String bkgCode = path.replace("#", "");
						
						m_backgroundBitmap = ImageUtils.decodeSampledDrawable(RenlenixApplication.getAppContext().getResources(),
								getDrawableIdByBackgroundCode(bkgCode),
								width, height);
					}
					catch (NumberFormatException nfE) {
					}
				}
				
				if (m_backgroundBitmap != null) {
					m_backgroundImgView.setImageBitmap(m_backgroundBitmap);
					m_strBackgroundPath = path;
				}
				else
					showToast(R.string.could_not_load_background_image);
			}
			else {
				m_backgroundImgView.setImageResource(R.drawable.sb_chat_lightblue_bkg_preview);
			}
		}
		catch (Exception e) {
			LogError("[setBackground] Failed to set background, msg: " + e.getMessage(), 3);
		}
	}
	
	/**
	 * Code "2" maps to the light blue drawable; "1" and any other code map to the default chat
	 * background. For example, "#2" arrives here as "2".
	 */
	private int getDrawableIdByBackgroundCode(String backgroundCode) {
		int ret = R.drawable.sb_chats_background;
		
		if (backgroundCode.equals("1"))
			ret = R.drawable.sb_chats_background;
		else if (backgroundCode.equals("2"))
			ret = R.drawable.sb_chat_lightblue_bkg_preview;
		
		return ret;
	}
	
	// Preview types: 1 image, 3 video, 4 location, 100 YouTube link, 10 error
	private static String getAttachmentPreviewFileName(AttachmentPreviewData attachmentPreviewData) {
		// LoadImageTask matches the returned name against its own file name to find the row
		// showing a preview. Images and videos use their preview image id, locations their
		// coordinate string, and YouTube links the video id, or "error" when no id is found; other
		// types give "error".
		String previewFileName = "error";
		String id;

		switch (attachmentPreviewData.getType()) {
		case 1:
			id = ((ImageAttachmentPreviewData)attachmentPreviewData).getPreviewImageId();
			previewFileName = FileSystemManager.getFileSystemFileName(id);
			
			break;
		case 3:
			id = ((VideoAttachmentPreviewData)attachmentPreviewData).getPreviewImageId();
			previewFileName = FileSystemManager.getFileSystemFileName(id);
			
			break;
		case 4:
			String coordinates = ((LocationAttachmentPreviewData)attachmentPreviewData).getCoordinates();
			previewFileName = FileSystemManager.getFileSystemFileName(coordinates);
			
			break;
		case 100:
			String youTubeUrl = ((YoutubeLinkAttachmentPreviewData)attachmentPreviewData).getVideoUri();
			
			String videoId = YouTubeUtils.getVideoIdByUrl(youTubeUrl);
			if (videoId != null)
				previewFileName = FileSystemManager.getFileSystemFileName(videoId);
			
			break;
		case 10:
			previewFileName = "error";
		}
		
		return previewFileName;
	}
	
	/**
	 * Opens the mail editor for this chat. The box text becomes the initial subject only when the
	 * chat has no draft.
	 */
	private void createSBMailClicked() {
		final String chatSBCode = m_asyncTaskFragment.m_chatData.m_currentChatSBCode;
		
		Intent intent = new Intent(ChatActivity.this, SBMailEditorActivity.class);
		intent.putExtra("sbcode", chatSBCode);
		
		if (!SBMailEditorActivity.hasDraft(chatSBCode))
			intent.putExtra("initialSubject", m_txtMessage.getText().toString());
		
		startActivityForResult(intent, INTENT_RESULT_SBMAIL);
	}

	/**
	 * Gallery pickers are refused while another attachment is being prepared; the chooser has an
	 * empty title.
	 */
	private void insertPictureFromGalleryClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent();

	        intent.setType("image/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);

	        startActivityForResult(Intent.createChooser(intent, ""), INTENT_RESULT_INSERT_PICTURE_FROM_GALLERY);
		}
	}
	
	private void insertPictureFromCameraClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {			
			// A new image file is created and passed as EXTRA_OUTPUT, and its Uri is kept for
			// onActivityResult. A toast explains when no file could be made or no camera app
			// exists.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			
			String fileName = FileSystemManager.getNewImageFile();
			if (fileName != null) {
				m_pictureTmpFile = Uri.fromFile(new File(fileName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, m_pictureTmpFile);
				
				try {
					startActivityForResult(intent, INTENT_RESULT_INSERT_PICTURE_FROM_CAMERA);
				} catch (ActivityNotFoundException e) {
					showToast(getString(R.string.camera_application_not_found));
				}
			}
			else
				showToast(getString(R.string.could_not_create_picture_file));
		}
	}
	
	private void insertVideoFromGalleryClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent();

			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(Intent.createChooser(intent, ""), INTENT_RESULT_INSERT_VIDEO_FROM_GALLERY);
		}
	}
	
	private void insertVideoFromCameraClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
			// Limits the recorded size to the app's maximum file size; the low quality setting
			// asks for quality 0.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, RenlenixConstants.getMaxFileSize()); 
	    	
	    	if (getActivityBase().getSettings().getRecordingVideoQuality().equals("low"))
	    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	    	
	    	try {		    	
		    	// From API 16 the output goes to tmp/VideoFileName.mp4, the path onActivityResult
		    	// rebuilds; earlier versions use the camera's own location.
		    	if (Build.VERSION.SDK_INT >= 16) {
		    		File tmpFile = new File(FileSystemManager.getTmpDirectory(), "VideoFileName.mp4");
		    		
		    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
		    	}
		    	
		        startActivityForResult(intent, INTENT_RESULT_INSERT_VIDEO_FROM_CAMERA);
	    	}		    		
	    	catch (ActivityNotFoundException e) {
	    		showToast(getString(R.string.camera_application_not_found));
	    	}
		}
	}

	/**
	 * The YouTube, cloud, Dropbox and location shortcuts are not blocked by pending attachments.
	 */
	private void insertYouTubeLinkClickedInternal() {
		Intent intent = new Intent(ChatActivity.this, YouTubeSearchActivity.class);	
		startActivityForResult(intent, INTENT_RESULT_INSERT_YOUTUBE_LINK);
	}
	
	/**
	 * Opens the user's own cloud in mode 1; picked items return as attachments under
	 * INTENT_RESULT_CLOUD.
	 */
	private void insertMyCloudClickedInternal() {
		Intent intent = new Intent(ChatActivity.this, CloudActivity.class);
		intent.putExtra("com.renlenix.spotbroslib2.sbcde", RenleNixDataBaseApi.OwnSBCode);
		intent.putExtra("com.renlenix.spotbroslib2.mode", 1);
		
		startActivityForResult(intent, INTENT_RESULT_CLOUD);
	}
	
	/**
	 * Dropbox preview-link chooser; its result is handled under
	 * INTENT_RESULT_DBX_SEND_PREVIEW_LINK.
	 */
	private void insertFromDropboxClickedInternal() {
		m_dbxChooser.forResultType(DbxChooser.ResultType.PREVIEW_LINK).launch(
					ChatActivity.this, INTENT_RESULT_DBX_SEND_PREVIEW_LINK);
	}
	
	private void insertAudioFromGalleryClickedInternal() {
		if (hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else {
			Intent intent = new Intent();

			intent.setType("audio/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(Intent.createChooser(intent, ""), INTENT_RESULT_INSERT_AUDIO_FROM_GALLERY);
		}
	}
	
	/**
	 * The song search result returns as songData under INTENT_RESULT_SEARCH_MUSIC.
	 */
	@Override
	public void searchMusicClicked() {
		Intent intent = new Intent(ChatActivity.this, MusicSearchActivity.class);
		startActivityForResult(intent, INTENT_RESULT_SEARCH_MUSIC);
	}

	/**
	 * Shows the record bar unless attachments are pending or the platform is older than API 10,
	 * the level where MediaRecorder's AAC encoder used by startRecord appears.
	 */
	private void recordAudioClickedInternal()
	{
		if(hasPendingAttachments())
			showToast(R.string.processing_attachment);
		else	
			if(Build.VERSION.SDK_INT < 10)
				showToast(R.string.recording_audio_not_supported);
			else
				showRecordControls();
	}

	private void insertMyLocationClickedInternal()
	{
		// locationType 0 here and 1 in the map variant below; both return under
		// INTENT_RESULT_INSERT_LOCATION.
		Intent intent = new Intent(this, LocationPickerActivity.class);
		intent.putExtra("locationType", 0);
		startActivityForResult(intent, INTENT_RESULT_INSERT_LOCATION);
	}

	private void insertLocationFromMapClickedInternal()
	{
		Intent intent = new Intent(this, LocationPickerActivity.class);
		intent.putExtra("locationType", 1);
		startActivityForResult(intent, INTENT_RESULT_INSERT_LOCATION);
	}

	/*
	 * Audio management
	 */
	private void cancelRecord()
	{
		// Discards the recording: the player and the recorder are released, the file is deleted
		// and the bar is hidden with animation.
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
		}
		if(m_audioTmpFile != null)
		{
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
		}
		hideRecordControls(true);
	}

	/**
	 * Sends the recording. Both media objects are released first so the file is finished and
	 * closed, then the audio task sends it with the box text and deletes the original afterwards.
	 * Clearing the path stops performResume from rebuilding a preview.
	 */
	private void confirmRecord()
	{
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
		
			m_audioRecorder = null;
		}
		if(m_audioTmpFile != null)
		{
			m_asyncTaskFragment.prepareAndSendAudio(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, m_txtMessage.getText().toString(), m_audioTmpFile, true);
			if(m_audioTmpFile != null)
			{
				m_audioTmpFile = null;		
			}
		}
		hideRecordControls(true);
	}
	
	/**
	 * Starts a new recording into a fresh file ending in ".m4a": MPEG-4 container, AAC at 44100
	 * Hz, capped at the app's maximum file size, with this activity receiving errors and info. A
	 * failed prepare deletes the file and clears the state; having no file at all shows the same
	 * toast.
	 */
	private void startRecord()
	{
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}	
		
		m_audioTmpFile = FileSystemManager.getNewAudioFile();
		if(m_audioTmpFile != null)
		{
			m_audioTmpFile += ".m4a";
			m_audioRecorder = new MediaRecorder();
			m_audioRecorder.setOnErrorListener(this);
			m_audioRecorder.setOnInfoListener(this);
			m_audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			m_audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			m_audioRecorder.setAudioSamplingRate(44100);
			m_audioRecorder.setMaxFileSize(RenlenixConstants.getMaxFileSize());
			m_audioRecorder.setOutputFile(m_audioTmpFile);
			
			try {
				m_audioRecorder.prepare();
				m_audioRecorder.start();
				setRecordControlsRecording();
			} catch (IOException e) {
				m_audioRecorder = null;
				new File(m_audioTmpFile).delete();
				m_audioTmpFile = null;
				showToast(getString(R.string.could_not_create_audio_file));
				
			}
		}
		else
		{
			showToast(getString(R.string.could_not_create_audio_file));
		}
	}
	
	/**
	 * Ends the recording and prepares a preview player on the same file. The path stays set so
	 * confirm can send it, and if the player cannot be prepared the file is deleted. The finally
	 * block restores the record button either way.
	 */
	private void recordStopped()
	{
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			try {
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnCompletionListener(this);
				m_mediaPlayer.setDataSource(m_audioTmpFile);
				m_mediaPlayer.prepare();
			} catch (IOException e) {
				m_mediaPlayer.release();
				m_mediaPlayer = null;
				new File(m_audioTmpFile).delete();
				showToast(getString(R.string.could_not_create_audio_file));
			}
			finally
			{
				setRecordControlsNotRecording();
			}
		}
	}

	/*
	 * Audio Record
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra)
	{
		// A recorder error discards the recording and its file.
		showToast(getString(R.string.recording_process_interrupted));
		mr.stop();
		mr.release();
		m_audioRecorder = null;
		new File(m_audioTmpFile).delete();
		m_audioTmpFile = null;
	}

	/*
	 * Audio Record
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{
		// Reaching the size cap ends the recording normally, so it can still be previewed and
		// sent; any other info code discards it.
		switch(what)
		{
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				showToast(getString(R.string.recording_max_size_reached));
				recordStopped();
				break;
			default:
				showToast(getString(R.string.recording_process_interrupted));
				mr.stop();
				mr.release();
				m_audioRecorder = null;
				new File(m_audioTmpFile).delete();
				m_audioTmpFile = null;
		}
	}

	/*
	 * Audio Record
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Replaces a failed player with a fresh one on the same file. Returning true tells
		// MediaPlayer the error was handled, so onCompletion is not called.
		mp.stop();
		mp.release();
		try {
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setOnErrorListener(this);
			m_mediaPlayer.setOnCompletionListener(this);
			m_mediaPlayer.setDataSource(m_audioTmpFile);
			m_mediaPlayer.prepare();
			setRecordControlsNotRecording();
		} catch (IOException e) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		} 
		return true;
	}

	/*
	 * Audio Record
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// When playback ends, the play button shows again.
		setRecordControlsNotPlaying();
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsPlaying()
	{
		// The visibility check skips the swap and the animations when the stop button already
		// shows; the three setters below work the same way.
		if(m_stopPlayAudioButton.getVisibility() != View.VISIBLE)
		{
			m_stopPlayAudioButton.setVisibility(View.VISIBLE);
			m_playAudioButton.setVisibility(View.INVISIBLE);
			m_stopPlayAudioButton.startAnimation(m_fadeInAnimation);
			m_playAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsNotPlaying()
	{
		if(m_playAudioButton.getVisibility() != View.VISIBLE)
		{
			m_playAudioButton.setVisibility(View.VISIBLE);
			m_stopPlayAudioButton.setVisibility(View.INVISIBLE);
			m_playAudioButton.startAnimation(m_fadeInAnimation);
			m_stopPlayAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsRecording()
	{
		if(m_stopRecordAudioButton.getVisibility() != View.VISIBLE)
		{
			m_stopRecordAudioButton.setVisibility(View.VISIBLE);
			m_recordAudioButton.setVisibility(View.INVISIBLE);
			m_stopRecordAudioButton.startAnimation(m_fadeInAnimation);
			m_recordAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void setRecordControlsNotRecording()
	{
		if(m_recordAudioButton.getVisibility() != View.VISIBLE)
		{
			m_recordAudioButton.setVisibility(View.VISIBLE);
			m_stopRecordAudioButton.setVisibility(View.INVISIBLE);
			m_recordAudioButton.startAnimation(m_fadeInAnimation);
			m_stopRecordAudioButton.startAnimation(m_fadeOutAnimation);
		}
	}
	
	/*
	 * Audio Record
	 */
	private void showRecordControls()
	{
		// Fades the record bar in over the message bar.
		m_recordButtonBar.setVisibility(View.VISIBLE);
		m_lyMesssage.setVisibility(View.INVISIBLE);
		m_recordButtonBar.startAnimation(m_fadeInAnimation);
		m_lyMesssage.startAnimation(m_fadeOutAnimation);
	}
	
	/*
	 * Audio Record
	 */
	private void hideRecordControls(boolean animate)
	{
		// With animate false, only the record bar is hidden and the message bar keeps its
		// visibility; performNewIntent relies on ConfigureViews to show it afterwards. The buttons
		// return to their idle states and focus goes back to the box.
		m_recordButtonBar.setVisibility(View.INVISIBLE);
		if(animate)
			m_recordButtonBar.startAnimation(m_fadeOutAnimation);
		if(animate)
		{
			m_lyMesssage.setVisibility(View.VISIBLE);
			m_lyMesssage.startAnimation(m_fadeInAnimation);
		}
		setRecordControlsNotPlaying();
		setRecordControlsNotRecording();
		m_txtMessage.requestFocus();
	}
	
	/*
	 * Audio Record
	 */
	private void stopMediaPlayerAndRecorder()
	{
		// An active recording is stopped and its file deleted, while a finished recording's file
		// and path are kept. Any player is released.
		if(m_audioRecorder != null)
		{
			m_audioRecorder.stop();
			m_audioRecorder.release();
			m_audioRecorder = null;
			new File(m_audioTmpFile).delete();
			m_audioTmpFile = null;
			setRecordControlsNotRecording();
			
		}
		if(m_mediaPlayer != null)
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			setRecordControlsNotPlaying();
		}
	}

	/*
	 * Cancel Async Task
	 */
	private void cancelSendTasks()
	{
		// Flags every pending prepare task as canceled and empties the four lists, so
		// hasPendingAttachments turns false at once. Tasks already running still finish, but their
		// callbacks skip sending when canceled.
		if(m_asyncTaskFragment != null){
		
			for(ChatAsyncTasksFragment.PrepareAndSendPictureTask task : m_asyncTaskFragment.m_prepareAndSendPictureTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendPictureTasks.clear();
			for(ChatAsyncTasksFragment.PrepareAndSendVideoTask task : m_asyncTaskFragment.m_prepareAndSendVideoTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendVideoTasks.clear();
			for(ChatAsyncTasksFragment.PrepareAndSendAudioTask task : m_asyncTaskFragment.m_prepareAndSendAudioTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendAudioTasks.clear();
			for(ChatAsyncTasksFragment.PrepareAndSendFileTask task : m_asyncTaskFragment.m_prepareAndSendFileTasks)
				task.cancel();
			m_asyncTaskFragment.m_prepareAndSendFileTasks.clear();
			
		}
		
	}

	/*
	 * EMOJI Management
	 */
	private void showEmojiWindow() 
	{
		// Swaps the emoji button for the keyboard button while the popup shows.
		m_EmojiButton.setVisibility(View.INVISIBLE);
		m_keyboardButton.setVisibility(View.VISIBLE);
		m_emojiWindow.showEmojiPopUp();
	}

	/*
	 * Attachment Shortcut Management
	 */
	private void showAttachmentShortcutWindow(View attachView) 
	{
		// Builds a new focusable popup each time. Touchable, outside-touchable and a background
		// drawable let a tap outside dismiss it, and the listener clears the field on dismiss. The
		// x offset shifts the popup left by 80% of its width, e.g. 160 px for a 200 px popup.
		m_attachmentShortcutsWindow = new PopupWindow(m_attachmentShortcutsView, getResources().getDimensionPixelSize(R.dimen.attachment_popup_width), WindowManager.LayoutParams.WRAP_CONTENT, true);
		m_attachmentShortcutsWindow.setTouchable(true);
		m_attachmentShortcutsWindow.setFocusable(true);
		m_attachmentShortcutsWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		m_attachmentShortcutsWindow.setOutsideTouchable(true);
		m_attachmentShortcutsWindow.setAnimationStyle(R.style.AnimationSubmenu);
		m_attachmentShortcutsWindow.setBackgroundDrawable(new BitmapDrawable());
		m_attachmentShortcutsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			@Override
			public void onDismiss()
			{
				m_attachmentShortcutsWindow = null;
			}
		});
		m_attachmentShortcutsWindow.showAsDropDown(attachView, (int) -(getResources().getDimensionPixelSize(R.dimen.attachment_popup_width) * 0.8f), 0);
	}
	
	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertVideoFromGalleryClicked()
	{
		// Each shortcut below runs its action, then closes the popup.
		insertVideoFromGalleryClickedInternal();
		
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertPictureFromGalleryClicked()
	{
		insertPictureFromGalleryClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertVideoFromCameraClicked()
	{
		insertVideoFromCameraClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertPictureFromCameraClicked()
	{
		insertPictureFromCameraClickedInternal();
		closeAttachmentShortcutsWindow();		
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertAudioFromGalleryClicked()
	{
		insertAudioFromGalleryClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void recordAudioClicked()
	{
		recordAudioClickedInternal();
		
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertMyLocationClicked()
	{
		insertMyLocationClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertLocationFromMapClicked()
	{
		insertLocationFromMapClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void sbmailClicked()
	{
		createSBMailClicked();
		
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void insertYouTubeLinkClicked()
	{
		insertYouTubeLinkClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void insertMyCloudClicked()
	{
		insertMyCloudClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	@Override
	public void insertFromDropboxClicked()
	{
		insertFromDropboxClickedInternal();
		closeAttachmentShortcutsWindow();
	}

	/*
	 * Attachment Shortcut Management
	 */
	@Override
	public void insertFileClicked()
	{
		// Offers a generic openable-file chooser plus the built-in file picker as an extra labeled
		// entry. Both return under INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM, where the
		// picker's parcel or the data string is used.
		Intent uploadFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		uploadFileIntent.setType("*/*");
		uploadFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		
		Intent exploreFSIntent = new Intent(Intent.ACTION_GET_CONTENT, null, this, ExFilePickerActivity.class);
		exploreFSIntent.setType("*/*").putExtra("ViewType", 1).putExtra("OnlyOneItem", true);
		LabeledIntent labeledExploreFSIntent = new LabeledIntent(exploreFSIntent, getPackageName(), R.string.filesystem, R.drawable.icon);

		Intent chooserIntent = Intent.createChooser(uploadFileIntent, null);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{labeledExploreFSIntent});
		startActivityForResult(chooserIntent, INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM);
	}

	private boolean isAttachmentShortcutsOpened()
	{
		// Null means no popup was built or it was dismissed.
		return m_attachmentShortcutsWindow != null && m_attachmentShortcutsWindow.isShowing();
	}

	/*
	 * Attachment Shortcut Management
	 */
	private void closeAttachmentShortcutsWindow()
	{
		// Dismissing also clears the field through the popup's listener; the assignment covers a
		// popup that was not showing.
		if(isAttachmentShortcutsOpened())
			m_attachmentShortcutsWindow.dismiss();
		m_attachmentShortcutsWindow = null;
	}

	/*
	 * EMOJI Management
	 */
	private void closeEmojiWindow()
	{
		if((m_emojiWindow != null) && (m_emojiWindow.isShowing()))
			m_emojiWindow.dismiss();
	}

	/**
	 * Action 0 leaves the chat. Action 1 drops an open send confirmation and switches to the new
	 * intent; performResume is called by hand because a dialog click on a resumed screen is not
	 * followed by onResume.
	 */
	private void onCancelPendingAttPossitiveButtonClick(int action, Intent newIntent)
	{
		switch(action)
		{
			case 0:
				performClose();
				break;
			case 1:
				if(m_asyncTaskFragment.m_confirmSendDialog != null)
				{
					m_asyncTaskFragment.m_confirmSendDialog.dismiss();
					m_asyncTaskFragment.m_confirmSendDialog = null;
				}
				performNewIntent(newIntent);
				performResume();
				break;
		}
	}

	/*
	 * Exit Activity
	 */
	private void performClose()
	{
		// Saves the draft, starts the main screen and finishes, then lets the default back
		// handling run.
		SaveMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		exitActivity();
		super.onBackPressed();	
	}

	/*
	 * OnNewIntent
	 */
	private void performNewIntent(Intent newIntent)
	{
		// Switches the screen to another chat. Pending tasks and media stop first. MarkAsRead must
		// run before LoadIntentData because it marks the old chat using the old adapter state. The
		// new chat's data, spinner, draft and share handling follow, and the intent is stored
		// last.
		cancelSendTasks();
		// Stops and releases the recorder or player
		stopMediaPlayerAndRecorder();
		hideRecordControls(false);
		super.onNewIntent(newIntent);
		
		m_appSM = m_activityBase.getStateMachine();
							
		MarkAsRead();
		
		LoadIntentData(newIntent);
		ConfigureViews();
		
		setSavedMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		processIntentData(newIntent);
			
		setIntent(newIntent);
	}

	/*
	 * OnResume
	 */
	private void performResume()
	{
		// Loads the current chat, then rebuilds the preview player when a finished recording
		// survived onPause, which released the player.
		setChatSBCode();
		setChatData();

		if(m_audioTmpFile != null)
		{
			if(m_audioRecorder == null)
			{
				try {
					m_mediaPlayer = new MediaPlayer();
					m_mediaPlayer.setOnErrorListener(this);
					m_mediaPlayer.setOnCompletionListener(this);
					m_mediaPlayer.setDataSource(m_audioTmpFile);
					m_mediaPlayer.prepare();
				} catch (IOException e) {
					m_mediaPlayer.release();
					m_mediaPlayer = null;
					new File(m_audioTmpFile).delete();
					showToast(getString(R.string.could_not_create_audio_file));
				}
				finally
				{
					setRecordControlsNotRecording();
				}
			}
		}

	}

	/*
	 * Cancel Async Task get pending attachments
	 */
	private boolean hasPendingAttachments()
	{
		// True when any of the four prepare lists is non-empty. An open send confirmation is not
		// counted here, so onNewIntent checks it separately.
		return  m_asyncTaskFragment.m_prepareAndSendPictureTasks.size() +
				m_asyncTaskFragment.m_prepareAndSendVideoTasks.size() +
				m_asyncTaskFragment.m_prepareAndSendAudioTasks.size() +
				m_asyncTaskFragment.m_prepareAndSendFileTasks.size() > 0;
	}

	public ImageFetcher getImageFetcher()
	{
		return m_imageFetcher;
	}

	/*
	 * Rebinds the row at the given position if it is currently visible
	 */
	private void updateItemAtPosition(int position)
	{
		// Rebinds one row in place through the adapter's getView, with the existing child as the
		// convert view. Positions outside the visible range are left alone, and any error is only
		// printed.
		try{
			int firstVisiblePosition = m_lstChat.getFirstVisiblePosition();
			int lastVisiblePosition = m_lstChat.getLastVisiblePosition();
			LogDebug("updateItemAtPosition - position: " + position + ", firstVisiblePosition: " + firstVisiblePosition + ", lastVisiblePosition: " + lastVisiblePosition);
			if((position >= firstVisiblePosition) && (position <= lastVisiblePosition))
			{
				View view = m_lstChat.getChildAt(position - firstVisiblePosition);
				m_lstChat.getAdapter().getView(position, view, m_lstChat);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extension of sherlock fragment with methods and listeners related to send messages and attachments.
	 */
	public static class ChatAsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, LoaderManager.LoaderCallbacks<Cursor>, ITaskRequester, ImagesManager.IImagesCacheListener
	{				
		
		/**
		 * Retained so chat state and running tasks survive recreation. The executor has no core
		 * threads, at most one thread, a 5-second keep-alive and an unbounded queue, so its tasks
		 * run one at a time in submission order.
		 */
		public ChatAsyncTasksFragment()
		{
			super();
			setRetainInstance(true);			
			m_prepareAndSendAudioTasks = new ArrayList<PrepareAndSendAudioTask>();
			
			m_prepareAndSendPictureTasks = new ArrayList<PrepareAndSendPictureTask>();		
			m_prepareAndSendVideoTasks = new ArrayList<PrepareAndSendVideoTask>();
			m_prepareAndSendFileTasks = new ArrayList<PrepareAndSendFileTask>();
			m_chatScrollManager = new ChatListViewScrollManager();
			m_chatData = new ChatDataSt();
			m_bPreQuery = true;
			m_bHasFinishedLoading = false;
			m_bRestoring = false;	
			m_loadImageTasks = new ArrayList<LoadImageTask>();
			m_tasksExecutor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
		            new ThreadPoolExecutor.AbortPolicy()
		            {	
						@Override
						public void rejectedExecution(final Runnable r, ThreadPoolExecutor executor) 
						{					
							super.rejectedExecution(r, executor);
							if(r instanceof LoadImageTask)
							{
								ActivityBase.getInstance().runOnUiThread(new Runnable() 
								{								
									@Override
									public void run()
									{
										LoadImageTask task = (LoadImageTask) r;
										if(task.m_listener != null)
											task.m_listener.onTaskRejectedFromExecutor();							
									}
								});	
							}						
						}		
					});			            
		}
		
		/**
		 * Main-thread handler used to post API callbacks onto the UI thread.
		 */
		private Handler m_handler = new Handler();
		// data members
		public ChatAdapter m_chatAdapter;
		/**
		 * Set by the activity's findViews; used to end refreshes and to reach the inner list.
		 */
		PullToRefreshListView m_currPullToRefrehsListView;
		/**
		 * Limits decoded preview sizes to the screen's smaller dimension; set in onCreate.
		 */
		int m_imagesDimensionLimit;
	   			
		
		private ThreadPoolExecutor m_tasksExecutor;
		private ArrayList<LoadImageTask> m_loadImageTasks;
		/**
		 * Set by initialize when an adapter already exists, and cleared by isChatRestoring.
		 */
		private boolean m_bRestoring;
		/**
		 * True once the loader has delivered since the last initialize; shouldMarkAsNotInUse needs
		 * it.
		 */
		private boolean m_bHasFinishedLoading;
		/**
		 * When true, the next load uses the adapter's pre-query, and onLoadFinished then restarts
		 * the loader with the full query.
		 */
		private boolean m_bPreQuery;
		public ChatDataSt m_chatData;
		public ChatListViewScrollManager m_chatScrollManager;
		private List<PrepareAndSendAudioTask> m_prepareAndSendAudioTasks;
		private List<PrepareAndSendPictureTask> m_prepareAndSendPictureTasks;
		private List<PrepareAndSendVideoTask> m_prepareAndSendVideoTasks;	
		private List<PrepareAndSendFileTask> m_prepareAndSendFileTasks;	
			
		
		
		public void setPullToRefreshListView(PullToRefreshListView listView)
		{
			m_currPullToRefrehsListView = listView;
		}
		
		
		/**
		 * The adapter is made only once per fragment lifetime, so after a recreation the same
		 * adapter and its cursor stay in use. The listView and observer parameters are not stored
		 * here.
		 */
		public void initialize(Context context,
				ListViewReportingSizeChange listView, ChatItemObserver observer,
				ImageFetcher imageFetcher) 
		{			
			if (m_chatAdapter == null)
				m_chatAdapter = new ChatAdapter(context, ActivityBase.getInstance(), this, imageFetcher);
			else 
			{
				m_bRestoring = true; 								
			}
			
			m_bHasFinishedLoading = false;					
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			m_imagesDimensionLimit = UIUtils.getScreenMinDimension();
			// Also sets the activity's shared image fetcher.
			m_imageFetcher  = ThubnailImageFetcher.getInstance(getActivity().getSupportFragmentManager()).getImageFetcher();
			ImagesManager.getInstance().addImagesCacheListener(this);
			
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			ImagesManager.getInstance().removeImagesCacheListener(this);
			// shutdownNow interrupts running work and drops queued tasks, queued sends included.
			m_tasksExecutor.shutdownNow();
		}
		
		/**
		 * Consumes the restoring flag and returns true unless the chat code differs from the
		 * adapter's. When the adapter held another non-empty code, the scroll manager is told to
		 * ignore the unread item. Examples: adapter "A" and current "A" give true; adapter "A" and
		 * current "B" give false and set the flag; adapter "" and current "B" give false only.
		 */
		public boolean isChatRestoring()
		{
			boolean bRet = true;
			if(m_bRestoring)
			{											
				m_bRestoring = false;			
				if (m_chatData.m_currentChatSBCode.equals(m_chatAdapter.getChatSBCode()))
				{					
					bRet = true;
				}			
			}	
			
			if (!m_chatData.m_currentChatSBCode.equals(m_chatAdapter.getChatSBCode()))
			{		
				if(m_chatAdapter.getChatSBCode() != null && m_chatAdapter.getChatSBCode().length() != 0)
				{	
					this.m_chatScrollManager.m_bIgnoreUnreadItem = true;
				}
				bRet = false;
			}
			
			return bRet;
		}
		
		/**
		 * False with no adapter; otherwise compares the chat codes.
		 */
		public boolean isSameChat()
		{
			return (m_chatAdapter == null ? false : m_chatData.m_currentChatSBCode.equals(m_chatAdapter.getChatSBCode()));
		}
		
		
		/**
		 * A retained fragment detaches from each old activity, so this runs on every recreation as
		 * well as on final removal.
		 */
		@Override
		public void onDetach()
		{
			super.onDetach();
			m_chatAdapter.unregisterObservers();
		}
		
		/**
		 * API responses for this screen, handled on the UI thread through the fragment's
		 * main-thread handler.
		 */
		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent)
		{
			m_handler.post(new Runnable()
			{
				@Override
				public void run()				
				{
					// Handles one API response on behalf of the chat screen; dropped when no
					// activity is attached.
					ChatActivity activity = (ChatActivity) getActivity();
					if (activity == null)
						return;
					switch (apiEvent.GetEventType()) {
					case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT_R:
						// Nulled after dismissing, so a later response cannot dismiss it twice.
						if (activity.m_progressDialog != null) {
							activity.m_progressDialog.dismiss();
							activity.m_progressDialog = null;
						}
						// The toast joins the delivered text, the invited count and the contacts
						// text.
						CApiInviteContactsToGroupSpot_R inviteREv = (CApiInviteContactsToGroupSpot_R) apiEvent;
						new RenlenixToast(activity).show(RenlenixApplication.getAppContext().getString(R.string.msg_invit_delivered) + " " + inviteREv.GetInvitedContactNum() + " " + RenlenixApplication.getAppContext().getString(R.string.msg_invit_contacts), true);
						break;
					case CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R:
						CApiLeaveGS_R leaveGsREv = (CApiLeaveGS_R) apiEvent;
						// Leaving the open group-spot also closes the chat; for the open chat the
						// message follows the local chat type, for others the response's type.
						if (leaveGsREv.GetGSSBCode().equals(m_chatData.m_currentChatSBCode)) {
							if (m_chatData.m_currChatType == ChatAdapter.ChatType.GROUP_CHAT)
								new RenlenixToast(activity).show(activity.getString(R.string.msg_group_left), true);
							else
								new RenlenixToast(activity).show(activity.getString(R.string.msg_spot_left, activity.getString(R.string.group_chat_name)), true);
							activity.exitActivity();
						} else if (leaveGsREv.GetGSType().equals("G")) {
							new RenlenixToast(activity).show(activity.getString(R.string.msg_group_left), true);
						} else {
							new RenlenixToast(activity).show(activity.getString(R.string.msg_spot_left, activity.getString(R.string.group_chat_name)), true);
						}
						break;
					case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER_R:
						CApiKickBanGSUser_R kickbanREv = (CApiKickBanGSUser_R) apiEvent;
						// The kicked user's name comes from the contacts database, looked up by
						// the response's internal code.
						String userName = activity.m_activityBase.getDataBase().getContactFullName(kickbanREv.GetEventInternalSBCode());
						activity.showToast(userName + " " + RenlenixApplication.getAppContext().getString(R.string.msg_kicked), false);
						break;
					case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL_R:
						CApiGetMessagesTill_R msgTill = (CApiGetMessagesTill_R) apiEvent;
						int writtenMsgs = msgTill.getWrittenMsgNum();
						int totalMsgs = msgTill.GetMessagesSinceDataList().size();
						// A gap fill removes that gap's marker; a plain "load older" marks a till-request.
						if (msgTill.fromGap())
							m_chatAdapter.removeGapData(msgTill.GetGapDate());
						else
							m_bMsgsTill = true;
						if (totalMsgs != 0 && writtenMsgs != 0) {
							// The last written message's date is the new lower bound, never later
							// than the oldest message already shown.
							m_msgTillDate = Long.valueOf(msgTill.GetMessagesSinceDataList().get(writtenMsgs - 1).GetMessageDate()).longValue();
							// Example: if 20 messages were written and the date at index 19 is
							// 5000 while the first shown date is 4800, the bound becomes 4800.
							long chatFirstDate = m_chatAdapter.getFirstDate();
							if (m_msgTillDate > chatFirstDate)
								m_msgTillDate = chatFirstDate;
							// The loader restarts with m_bMsgsTill set, so onCreateLoader builds
							// the from-date loader.
							getActivity().getSupportLoaderManager().restartLoader(0, null, ChatAsyncTasksFragment.this);
							// Only a gap filled forward lets the list leave the bottom.
							boolean bKeepScrollAtTheBottom = !(msgTill.fromGap() && msgTill.GetBackOrForward().equalsIgnoreCase("FWD"));
							m_chatScrollManager.setLoadingGap((ListView) m_currPullToRefrehsListView.getRefreshableView(), writtenMsgs, bKeepScrollAtTheBottom);
						} else {
							// An empty answer clears the till flag; an empty gap still reloads so its
							// marker disappears, a plain load just stops the spinner.
							m_bMsgsTill = false;
							if (msgTill.fromGap()) {
								new RenlenixToast(activity).show(activity.getString(R.string.empty_gap), true);
								getActivity().getSupportLoaderManager().restartLoader(0, null, ChatAsyncTasksFragment.this);
								m_chatScrollManager.setLoadingGap((ListView) m_currPullToRefrehsListView.getRefreshableView(), writtenMsgs, true);
							} else {
								new RenlenixToast(activity).show(activity.getString(R.string.noMore), true);
								m_currPullToRefrehsListView.onRefreshComplete();
							}
						}
						break;
					case CApiEventTypes.API_EVENT_TYPE_SB_LIKE_R:
						activity.showToast(activity.getString(R.string.sblikeok), false);
						break;
					case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE_R:
						activity.showToast(activity.getString(R.string.rateok), false);
					}
				}
			});
		}
		
		/**
		 * Error counterpart of ProcessResponseEvent, posted to the UI thread.
		 */
		@Override
		public void ProcessErrorNotification(
				final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
			m_handler.post(new Runnable() {					
				@Override
				public void run() 
				{
					// Reacts to a failed or lost connection for one request type.
					ChatActivity activity = (ChatActivity) getActivity();
					if (activity == null)
						return;
					switch (notificationType) {
					case Offline:
					case ConnectionClosedByServer:
					case EventFailed:
						// Offline, closed and failed share this handling; other notification types
						// do nothing.
						switch (eventType) {
						case CApiEventTypes.API_EVENT_TYPE_GET_USER_CONTACTS:
						case CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS:
						case CApiEventTypes.API_EVENT_TYPE_KICK_BAN_GS_USER:
							activity.showToast(activity.getString(R.string.error_connection_try_later), true);
							break;
						case CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT:
							// The invite progress dialog closes before the error dialog shows.
							if (activity.m_progressDialog != null) {
								activity.m_progressDialog.dismiss();
								activity.m_progressDialog = null;
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(R.string.btn_invite_contacts);
							builder.setMessage(R.string.error_internet_connection);
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
							break;
						case CApiEventTypes.API_EVENT_TYPE_GET_MESSAGES_TILL:
							// Resets paging so pull-to-refresh stops, drops pending gap requests and
							// redraws the gap rows.
							m_bMsgsTill = false;
							m_currPullToRefrehsListView.onRefreshComplete();
							activity.showToast(activity.getString(R.string.msg_disconnected_try_later), true);
							if (m_chatAdapter.m_pendingGapRequests != null)
								m_chatAdapter.m_pendingGapRequests.clear();
							m_chatAdapter.notifyDataSetChanged();
							break;
						case CApiEventTypes.API_EVENT_TYPE_SB_LIKE:
						case CApiEventTypes.API_EVENT_TYPE_RATE_SB_CODE:
							activity.showToast(activity.getString(R.string.msg_disconnected_try_later), true);
						}
						// Runs for every event type under these three notifications.
						activity.cancelSentTasks();
					default:
					}
				}
			});
			
		}
		
		/**
		 * Progress updates are ignored.
		 */
		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
		{
			
		}
		
		/**
		 * Restarting loader 0 discards the current query and builds a new one through
		 * onCreateLoader.
		 */
		public void restartLoader(boolean bPreQuery)
		{
			m_bPreQuery = bPreQuery;
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
		
		/**
		 * Every branch calls initLoader, which reuses an existing loader 0 and its data. Only a
		 * different chat also forces a pre-query, which takes effect when a new loader has to be
		 * created.
		 */
		public void initLoader()
		{
			if(isChatRestoring())
			{
				getActivity().getSupportLoaderManager().initLoader(0, null, this);
			}
			else 
			{
				if (isSameChat())
				{
					getActivity().getSupportLoaderManager().initLoader(0, null, this);
				}
				else
				{
					m_bPreQuery = true;
					getActivity().getSupportLoaderManager().initLoader(0, null, this);
				}
			}				
		}
		
		
		/**
		 * From-date loader while older messages are requested; otherwise the normal or pre-query
		 * loader.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Loader<Cursor> ret = (!m_bMsgsTill ? m_chatAdapter.getChatCursorLoader(m_bPreQuery) : m_chatAdapter.getChatCursorLoaderFromDate(m_msgTillDate));
			
			
			return ret;					
		}

		/**
		 * Ends a load: the list is shown, the scroll state recorded unless a restore is pending,
		 * the refresh ended for a till load, the cursor swapped and the scroll adjusted. For a new
		 * chat, the pre-query result arrives first, then restartLoader(false) loads the full set
		 * once more.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
			ChatActivity activity = (ChatActivity)getActivity();
			if (activity != null)
				activity.setLoading(false);
			
			m_bHasFinishedLoading = true;
			
			// During a restore, the position recorded before the restore is kept rather than
			// overwritten.
			if (!m_chatScrollManager.isRestoring())
				m_chatScrollManager.gatherDataForScroll(m_currPullToRefrehsListView.getRefreshableView(), m_chatAdapter.isUnreadMsgsHeaderShown());
			
			if(m_bMsgsTill)
			{
				m_currPullToRefrehsListView.onRefreshComplete();	
				m_bMsgsTill = false;
			}
			
			m_chatAdapter.swapCursor(newCursor);
			
			m_chatScrollManager.scrollIfNeeded(
					m_currPullToRefrehsListView.getRefreshableView(), 
					m_chatAdapter.isUnreadMsgsHeaderShown(), 
					m_chatAdapter.getUnreadItemPosition()); //Scroll to the unread messages position
			
			if(m_bPreQuery)
			{
				restartLoader(false);				
			}
		}

		/**
		 * Drops the cursor so the adapter does not hold on to a reset one.
		 */
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			m_chatAdapter.swapCursor(null);				
		}		
		
		/**
		 * True while a till request or a database page is in progress; selects the from-date
		 * loader.
		 */
		boolean m_bMsgsTill = false;
		/**
		 * Oldest date to load from while m_bMsgsTill is set.
		 */
		long m_msgTillDate;
		
		/**
		 * Server paging, only in enterprise mode or for group and spot chats, 20 messages per
		 * request. A plain load asks backwards below requestDate - 1 with lower bound "-1": for a
		 * first date of 5000, the upper bound is "4999". A gap load covers gapDbDate to
		 * requestDate, backwards or forwards.
		 */
		public void requestMoreMessages(long requestDate, long gapDbDate, boolean bFromGap, boolean bBackwards)
		{
			if( Properties.isEnterpriseBehaviour() || m_chatData.m_currChatType != ChatAdapter.ChatType.USER_TO_USER_CHAT)
			{
				if(!bFromGap)
					ActivityBase.getInstance().getApi().GetMessagesTill(m_chatAdapter.getChatSBCode(), 20, "-1", String.valueOf(requestDate - 1), "BACK", bFromGap, this);
				else
					ActivityBase.getInstance().getApi().GetMessagesTill(m_chatAdapter.getChatSBCode(), 20, String.valueOf(gapDbDate), String.valueOf(requestDate), bBackwards ? "BACK" : "FWD", bFromGap, this);
			}
		}
		
		/**
		 * Prepares the adapter and the scroll manager for rows added above, and asks for a
		 * pre-query.
		 */
		public void prepareDataPreviousToLoadMore()
		{
			m_chatAdapter.prepareToLoadMore();	
			m_chatScrollManager.setLoadingMore();
			m_bPreQuery = true;
		}
		
		/**
		 * Refuses while a page or a pre-query is loading. Otherwise the database is tried first,
		 * with the scroll manager holding the position; only when it has nothing more does the
		 * server get a request. Returns false only in the busy case.
		 */
		public boolean onPullToRefresh(ListView listView)
		{
			boolean bRet = false;

			if(m_bMsgsTill || m_bPreQuery)
				return bRet;
			
			if (!m_chatAdapter.areAllMessagesLoaded() && doLoadMoreFromDB(listView))
			{
				// older messages stored in db that are not on screen yet
				m_chatScrollManager.setLoadingGap(
						m_currPullToRefrehsListView
								.getRefreshableView(), 0, true);
				m_bMsgsTill = true;
				bRet = true;
			}
			else 
			{					
				long date = m_chatAdapter.getChatFirstDate();
				requestMoreMessages(date, 0, false, false);
				bRet = true;
			}
			
			return bRet;
		}
		
		/**
		 * Loads more rows from the database when stored rows remain unshown; returns whether a
		 * load started.
		 */
		public boolean doLoadMoreFromDB(ListView listView)
		{				
			boolean doLoad = false;
			if(!m_chatAdapter.areAllMessagesLoaded() && m_chatAdapter.areMoreMessagesAvailable())
			{	
				prepareDataPreviousToLoadMore();
				restartLoader(true);															
				doLoad = true;								
			}
			
			return doLoad;
		}
		
		/**
		 * True only when loading finished and the chat has no rows.
		 */
		public boolean shouldMarkAsNotInUse()
		{
			return (m_chatAdapter != null && m_bHasFinishedLoading && m_chatAdapter.getCount() == 0);
		}
		
		/**
		 * Starts a LoadImageTask on the shared executor unless m_loadImageTasks already holds one
		 * for the same uri and listener.
		 */
		@Override
		public void loadImage(String uri, String item, ITaskResponseListener listener)
		{
			boolean alreadyExists = false;
			for(LoadImageTask task : m_loadImageTasks)
			{
				if (task.m_uri.equals(uri) && task.m_listener == listener)
				{
					alreadyExists = true;
					break;					
				}
			}
			
			if (!alreadyExists)
			{
				LoadImageTask task = new LoadImageTask(uri, item, 819200L, listener);  
				task.executeOnExecutor(m_tasksExecutor);
			}			
			
		}				
		
		
		private void prepareAndSendAttachment(Uri uri, CharSequence textMessage)
		{
			String attachment = uri.toString();
			String mimeType = AttachmentsManager.getAttachmentMimeType(uri.toString());
			
			// Dispatch is by MIME type substring. An empty or unrecognised type is sent as a
			// generic file, capped at RenlenixConstants.getMaxFileSize() and shown with the
			// prepare toast.
			if (!TextUtils.isEmpty(mimeType))
			{
				if (mimeType.contains("image/"))
				{
					prepareAndSendPicture(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, false);
				}
				else if (mimeType.contains("video/"))
				{							
					prepareAndSendVideo(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, false);
				}
				else if (mimeType.contains("audio/"))
				{
					prepareAndSendAudio(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, false); 
				}
				else
				{
					prepareAndSendFile(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, RenlenixConstants.getMaxFileSize(), true);
				}
			}
			else
			{													
				prepareAndSendFile(m_chatData.m_currentChatSBCode, textMessage.toString(), attachment, RenlenixConstants.getMaxFileSize(), true);
			}
		}
			
		
		/**
		 * Each prepare method turns an empty caption into a single space and stamps the message
		 * date from the activity. It adds the task to its list before executing, so
		 * hasPendingAttachments sees it, and queues the task on the executor. Location and YouTube
		 * sends are not tracked in any list.
		 */
		private void prepareAndSendPicture(String chatSBCode, String message, String imagePath, boolean autoDeleteFile)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			PrepareAndSendPictureTask currentTask = new PrepareAndSendPictureTask(chatSBCode, captionMessage, imagePath, autoDeleteFile, ((ChatActivity)getActivity()).GetMessageDate()); 
			m_prepareAndSendPictureTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);
		}
		
		private void prepareAndSendVideo(String chatSBCode, String message, String videoPath, boolean autoDeleteFile)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			PrepareAndSendVideoTask currentTask = new PrepareAndSendVideoTask(chatSBCode, captionMessage, videoPath, autoDeleteFile, ((ChatActivity)getActivity()).GetMessageDate());
			m_prepareAndSendVideoTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void sendLocation(String chatSBCode, String message, LatLng latitude)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			// Coordinates are sent as "latitude,longitude", e.g. "40.4,-3.7".
			String location = String.valueOf(latitude.latitude) + "," + String.valueOf(latitude.longitude);  
			
			SendLocationTask currentTask = new SendLocationTask(chatSBCode, captionMessage, ((ChatActivity)getActivity()).GetMessageDate(), location);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void sendYouTubeLink(String chatSBCode, String message, String videoID, String videoMetadata)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			SendYouTubeLinkTask currentTask = new SendYouTubeLinkTask(chatSBCode, captionMessage, ((ChatActivity)getActivity()).GetMessageDate(), videoID, videoMetadata);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void prepareAndSendAudio(String chatSBCode, String message, String audioPath, boolean autoDeleteFile)
		{
			String captionMessage = message.length() == 0 ? " " : message;
			PrepareAndSendAudioTask currentTask = new PrepareAndSendAudioTask(chatSBCode, captionMessage, audioPath, autoDeleteFile, ((ChatActivity)getActivity()).GetMessageDate());
			m_prepareAndSendAudioTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor, (Void)null);			
		}
		
		private void prepareAndSendFile(String chatSBCode, String message, String filepath, long maxAllowedFileSize, boolean showPrepareToast)
		{
			String captionMessage = message.length() == 0 ? " " : message;			
			PrepareAndSendFileTask currentTask = new PrepareAndSendFileTask(chatSBCode, captionMessage, filepath, maxAllowedFileSize, ((ChatActivity)getActivity()).GetMessageDate(), showPrepareToast);
			m_prepareAndSendFileTasks.add(currentTask);
			currentTask.executeOnExecutor(m_tasksExecutor);			
		}
		
		/**
		 * Shows a send confirmation with the thumbnail and the current box text. It returns false,
		 * showing nothing, for a null path, a missing or finishing activity, or a thumbnail that
		 * cannot be decoded; callers then show an error toast. Yes passes Yes to the listener and
		 * clears m_confirmSendDialog, and cancel clears it too.
		 */
		private boolean askForConfirmationDialog(String filePath, final IDialogConfirmationListener listener)
		{
			boolean bRet = true;
			if (filePath == null)
				bRet = false;
			else if(getActivity() == null || getActivity().isFinishing())
			{
				bRet = false;	
			}
			else
			{		
				
				final ChatActivity activity = (ChatActivity)getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.msg_confirm_send));
								
				LayoutInflater factory = LayoutInflater.from(activity);			            
				View view = factory.inflate(R.layout.dialog_with_image, null);
				
				TextView msgView = (TextView) view.findViewById(R.id.msg);	
				// The caption line is hidden when the box is empty.
				String msgStr = activity.m_txtMessage.getText().toString();
				msgView.setText(msgStr);
				msgView.setVisibility(TextUtils.isEmpty(msgStr) ? View.GONE : View.VISIBLE);
				FontUtils.setRobotoFontRecursive(view, FontUtils.FontTypes.Types.Light);
	    		
				ImageView imgView = (ImageView) view.findViewById(R.id.imgImageView);
				Bitmap selectedImgBitmap = null;
		        if (filePath != null && FileUtils.existsFile(filePath))
		        {	        
		        	selectedImgBitmap = ImagesManager.getInstance().decodeToSizeInRange(filePath, 307200L, 2097152L);       		  	
		        }
		        
		        if (selectedImgBitmap == null)
		        {
		        	bRet = false;
		        }
		        else
		        {
		        	imgView.setImageBitmap(selectedImgBitmap);
		          	
		          	builder.setView(view);
		            builder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() 
		            {
		                @Override
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                	listener.onResult(IDialogConfirmationListener.DialogConfirmationResult.Yes);
		                	m_confirmSendDialog = null;
		                }
		            });
		            
		            builder.setNegativeButton(R.string.text_no, null); 
		            builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
		            {
						@Override
						public void onCancel(DialogInterface dialog) 
						{
		                	m_confirmSendDialog = null;		                	
		                }
					});
		            
		            m_confirmSendDialog = builder.create();
		            m_confirmSendDialog.setCanceledOnTouchOutside(false);
		            m_confirmSendDialog.show();
		        }   	
			}
			
			return bRet;
		}
		
		
		/**
		 * The open send confirmation, if any; onNewIntent and
		 * onCancelPendingAttPossitiveButtonClick check it and dismiss it.
		 */
		AlertDialog m_confirmSendDialog = null;

		/**
		 * When the image cache is cleared, the adapter's rendering structures are reset on the UI
		 * thread, but only while the fragment is attached.
		 */
		@Override
		public void cacheCleared()
		{
			if (getActivity() != null)
				m_handler.post(new Runnable() { @Override public void run() { m_chatAdapter.cleanRenderingStructures(); } } );
		}

		/**
		 * task that loads the preview image of a chat attachment
		 *
		 */
		class LoadImageTask extends AsyncTask<Void, Void, Void> {
			/**
			 * File-system name of the preview, matched against rows in onPostExecute.
			 */
			String m_fileSystemName;
			private String m_uri;
			Bitmap m_image;
			private HttpGet m_getMethod;
			private ITaskResponseListener m_listener;

			public LoadImageTask(String uri, String fileSystemName, long size,
					ITaskResponseListener listener) {
				m_uri = uri;
				m_fileSystemName = fileSystemName;
				try {
					// A URI that HttpGet rejects leaves m_getMethod null, and the download step is
					// skipped.
					m_getMethod = new HttpGet(uri);
				} catch (Exception e) {

				}
				m_listener = listener;
			}

			/**
			 * Looks for the preview in the tmp folder, then in the image folder, then downloads
			 * it. Each later step runs only when the earlier ones produced no bitmap.
			 */
			@Override
			protected Void doInBackground(Void... params) {
				// check tmp folder first
				final String tmpDirectory = FileSystemManager
						.getTmpDirectory();
				if (tmpDirectory != null
						&& FileUtils.existsFile(tmpDirectory, m_fileSystemName,
								true)) {
					String imageFile = FileUtils.getFullFileName(tmpDirectory,
							m_fileSystemName);
					m_image = ImagesManager
							.getInstance()
							.decodeToSizeInRangeAndDimensions(
									tmpDirectory + File.separator + imageFile,
									307200L,
									2097152L,
									m_imagesDimensionLimit,
									m_imagesDimensionLimit);
				}

				final String imageDirectory = FileSystemManager
						.getImageDirectory();
				if (m_image == null
						&& imageDirectory != null
						&& FileUtils.existsFile(imageDirectory, m_fileSystemName,
								true)) {
					String imageFile = FileUtils.getFullFileName(imageDirectory,
							m_fileSystemName);
					m_image = ImagesManager
							.getInstance()
							.decodeToSizeInRangeAndDimensions(
									imageDirectory + File.separator + imageFile,
									307200L,
									2097152L,
									m_imagesDimensionLimit,
									m_imagesDimensionLimit);
				}

				if (m_image == null && m_getMethod != null) {
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						client.execute(
								m_getMethod,
								new ResponseHandler<Boolean>() {
									// True only when a 2xx response was saved to the tmp folder,
									// renamed with its MIME extension and decoded into m_image.
									@Override
									public Boolean handleResponse(HttpResponse response)
											throws ClientProtocolException, IOException {
										int statusCode = response.getStatusLine().getStatusCode();
										String tmpFile = FileSystemManager.getTmpDirectory();
										if (statusCode < 200 || statusCode >= 300 || tmpFile == null)
											return false;
										tmpFile = tmpFile + File.separator + m_fileSystemName;
										InputStream is = response.getEntity().getContent();
										try {
											FileUtils.copyFile(is, tmpFile);
											// The downloaded file gets an extension from its
											// detected MIME type before it is decoded.
											String finalImageFile = FileUtils.addExtension(tmpFile, MimeTypeManager.getMimeTypeExtension(tmpFile));
											if (FileUtils.renameFileAbsolute(tmpFile, finalImageFile))
												m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(finalImageFile, 307200L, 2097152L, m_imagesDimensionLimit, m_imagesDimensionLimit);
										} catch (IOException e) {
											return false;
										}
										return m_image != null;
									}
								});
					} catch (Exception e) {

					} catch (Error err) {

					}
				}
				return null;
			}

			/**
			 * On the UI thread, the listener gets the result first, even a null bitmap. Then any
			 * visible row showing this preview gets the image directly.
			 */
			@Override
			protected void onPostExecute(Void result) {
				if (getActivity() == null || m_listener == null) {
					return;
				}
				m_listener.imageLoaded(m_uri, m_fileSystemName, m_image);
				if (m_image != null) {
					// inspect view to check if we should add the imageView.
					final ChatActivity chatActivity = (ChatActivity) getActivity();
					final ListView lstChat = chatActivity.m_lstChat;
					ListAdapter adapter = lstChat.getAdapter();
					final int iFirstVisibleItem = lstChat
							.getFirstVisiblePosition();
					final int iLastVisibleItem = lstChat
							.getLastVisiblePosition();
					for (int i = iFirstVisibleItem; i <= iLastVisibleItem; ++i) {
						if (i < lstChat.getHeaderViewsCount()
								|| i >= adapter.getCount()
										- lstChat.getFooterViewsCount()) {
							// item is header/footer
							continue;
						}
						try {
							CustomArrayCursor item = (CustomArrayCursor) adapter.getItem(i);

							// column 25 holds the attachment preview JSON
							if (item.isNull(25) == false) {
								AttachmentPreviewData attachmentPreviewData = AttachmentPreviewData
										.createFromJson(item.getString(25));
								if (attachmentPreviewData != null) {
									final String fileSystemName = getAttachmentPreviewFileName(attachmentPreviewData);
									if (m_fileSystemName.equals(fileSystemName)) {
										// found the item showing this attachment
										ChatItem chatItem = (ChatItem) lstChat
												.getChildAt(i - iFirstVisibleItem);
										chatItem.setAttachmentAreaImage(m_image);
										chatItem.showAttachmentArea(true);
										chatItem.showAttachmentAreaPreview();
										// Video and YouTube previews get a play icon; the other
										// types do not.
										if (attachmentPreviewData.getType() == 3
												|| attachmentPreviewData.getType() == 100) {
											chatItem.showAttachmentAreaPlayIcon(true);
										} else {
											chatItem.showAttachmentAreaPlayIcon(false);
										}
									}
								}

							}
						} catch (ClassCastException e) {

						}
					}
				}
			}
		}

		// class that holds data used for chat
		class ChatDataSt {
			/**
			 * Current chat's type and code, written by LoadIntentData.
			 */
			public ChatAdapter.ChatType m_currChatType;
			public String m_currentChatSBCode;

			/**
			 * Group fields read from the database in setChatData: mode "1" marks a distribution
			 * list, scope "0" a cross-company group.
			 */
			public String m_gsMode;
			public String m_gsScope;
			public String m_gsCreatorSBCode;
			public String m_strDefaultText;
			/**
			 * Title shown in the action bar, kept across recreation for the restore path.
			 */
			public CharSequence m_windowTitle;
			public String m_contactCompanyId;

			public boolean isGroupOrSpot() {
				return m_currChatType == ChatAdapter.ChatType.GROUP_CHAT
						|| m_currChatType == ChatAdapter.ChatType.SPOT_CHAT;
			}

			/**
			 * True when the user created this group or spot.
			 */
			public boolean isGSOwn() {
				return RenleNixDataBaseApi.OwnSBCode
						.equals(m_gsCreatorSBCode);
			}

			public boolean isDistributionList() {
				return "1".equals(m_gsMode);
			}

			/**
			 * Applies only in enterprise mode and only to group chats.
			 */
			public boolean isCrossCompanyGroup() {
				return (Properties.isEnterpriseBehaviour()
						&& m_currChatType == ChatAdapter.ChatType.GROUP_CHAT && "0"
							.equals(m_gsScope));
			}
			
			/**
			 * Enterprise contact chats compare the user's company id with the contact's; a null
			 * contact company counts as different.
			 */
			public boolean isContactFromOtherCompany() {
				boolean isContactFromOtherCompany = false;
				if (Properties.isEnterpriseBehaviour()
						&& m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT
						&& getActivity() != null) {
					final String ownCompanyId = ((ChatActivity) getActivity()).getActivityBase().getDataBase()
							.GetOwnCompanyId();
					isContactFromOtherCompany = !ownCompanyId
							.equals(m_contactCompanyId);
				}
				return isContactFromOtherCompany;
			}

			/**
			 * Drives the cross-company confirmations in onActivityResult.
			 */
			public boolean isChatWithOtherCompanyPeople() {
				return isCrossCompanyGroup() || isContactFromOtherCompany();
			}
		}

		/**
		 * Keeps the chat list's position steady across cursor swaps, loads of older messages, gaps
		 * and resizes. gatherDataForScroll records the state before a change and scrollIfNeeded
		 * decides afterwards. The flags set by setRestoring, setLoadingMore and setLoadingGap pick
		 * the rule to apply and are cleared once used.
		 */
		public class ChatListViewScrollManager {

			// fields for managing messages list
			private boolean m_bRestoring, m_bLoadMore, m_bIgnoreUnreadItem;

			/**
			 * Whether a gap load should keep the view anchored while rows are added above.
			 */
			private boolean m_bKeepBottomScroll;

			// class that hold the scroll position data
			private class ScrollPositionDataSt {
				private int m_scrollPosition;
				private int m_cellOffsetFromTop;

				/**
				 * -1 means no position is saved; the restore methods do nothing then.
				 */
				public ScrollPositionDataSt() {
					m_scrollPosition = -1;
					m_cellOffsetFromTop = -1;
				}

				public void restoreScrollData(ListView lstChat) {
					if (m_scrollPosition != -1) {
						logScroll("[restoreScrollData] m_scrollPosition:"
								+ m_scrollPosition + ", count: " + lstChat.getCount());
						lstChat.setSelectionFromTop(m_scrollPosition,
								m_cellOffsetFromTop);
					}
				}

				/**
				 * Shifts the saved position by the rows added above: a saved 11 with 20 new rows
				 * becomes 31, at the same offset.
				 */
				public void restoreScrollDataWithItemsAbove(ListView lstChat,
						int numNewItemsAbove) {
					if (m_scrollPosition != -1) {
						logScroll("[restoreScrollDataWithItemsAbove] m_scrollPosition: "
								+ m_scrollPosition
								+ ", numNewItemsAbove: "
								+ numNewItemsAbove
								+ ", m_cellOffsetFromTop: "
								+ m_cellOffsetFromTop);
						lstChat.setSelectionFromTop(m_scrollPosition
								+ numNewItemsAbove, m_cellOffsetFromTop);
					}
				}

				/**
				 * Saves the first visible position + 1 together with child 1's offset, since child
				 * 1 sits at that position. A list count of 2 saves the top. With a header visible,
				 * the child's bottom is used instead of its top. Example: first visible 10 and
				 * child 1 top at 24 px save (11, 24).
				 */
				public void saveScrollData(ListView lstChat,
						boolean chatHeaderVisible) {
					if (lstChat.getCount() == 2) {
						m_scrollPosition = 0;
						m_cellOffsetFromTop = 0;
					} else {
						boolean bChatHeaderVisible = chatHeaderVisible
								&& lstChat.getCount() >= 2;

						m_scrollPosition = lstChat.getFirstVisiblePosition() + 1;
						View v = lstChat.getChildAt(1);
						if (v == null) {
							m_cellOffsetFromTop = (v == null ? 0 : v.getTop());
						} else {
							m_cellOffsetFromTop = (bChatHeaderVisible ? v
									.getBottom() : v.getTop());
						}
					}
					logScroll("[saveScrollData] scrollPosition: "
							+ m_scrollPosition + ", cellOffsetFromTop: "
							+ m_cellOffsetFromTop);
				}

				/**
				 * The three movers below record where they scroll to, with offset 0, so a later
				 * restore returns there.
				 */
				public void smoothScrollToPosition(ListView lstChat, int pos) {
					m_cellOffsetFromTop = 0;
					m_scrollPosition = pos;
					lstChat.smoothScrollToPosition(pos);
				}

				/**
				 * Position getCount() lands on the end of the list.
				 */
				public void scrollToBottom(ListView lstChat) {
					m_cellOffsetFromTop = 0;
					m_scrollPosition = lstChat.getCount();
					lstChat.setSelection(m_scrollPosition);
				}

				public void setSelection(ListView lstChat, int pos) {
					m_cellOffsetFromTop = 0;
					m_scrollPosition = pos;
					lstChat.setSelection(pos);
				}
			}

			/**
			 * State captured around a swap: unread visibility before and after, adapter size
			 * before and after and their difference, whether the end was visible, and the last
			 * visible index.
			 */
			private boolean m_bLoadingGap = false;
			private boolean m_bUnreadVisiblePreSwap;
			private boolean m_bUnreadVisiblePostSwap;
			private ScrollPositionDataSt m_scrollPositionData = new ScrollPositionDataSt();
			private boolean m_bLastItemVisiblePreSwap;
			private int m_adapterItemNumPreSwap;
			private int m_adapterItemNumPostSwap;
			private int m_newItemsNumPostSwap;
			/**
			 * Rows written by a gap response; increased by one before use in the keep-bottom gap
			 * case.
			 */
			private int m_gapMsgNum = 0;
			private int m_lastVisibleItemIndex;

			private void logScroll(String message) {
				Log.d("ChatScroll", message);
			}

			public void restoreScroll(ListView lstChat) {
				m_scrollPositionData.restoreScrollData(lstChat);
			}

			/**
			 * Decides the scroll after a swap, in priority order: a pending restore, a load of
			 * older rows, a gap load, then the case where the end was visible before. If the end
			 * was not visible, the view is left alone.
			 */
			private void scrollIfNeeded(ListView lstChat,
					boolean unreadItemVisiblePostSwap,
					int unreadItemLvPosition) {

				m_bUnreadVisiblePostSwap = unreadItemVisiblePostSwap;
				m_adapterItemNumPostSwap = m_chatAdapter.getCount();
				m_newItemsNumPostSwap = m_adapterItemNumPostSwap
						- m_adapterItemNumPreSwap;
				if (m_bRestoring) {
					if (m_bLastItemVisiblePreSwap) {
						logScroll("m_bRestoring -> scrollToBottom");
						m_lastVisibleItemIndex = lstChat.getCount();
						m_scrollPositionData.scrollToBottom(lstChat);
					} else {
						logScroll("m_bRestoring -> restoringScrolData");
						m_scrollPositionData.restoreScrollData(lstChat);
					}
					m_bRestoring = false;
				} else if (m_bLoadMore) {
					int itemsOffset = (m_adapterItemNumPostSwap - m_adapterItemNumPreSwap);
					if (itemsOffset < 0) {
						itemsOffset = 0;
					}

					if (m_bLoadingGap) {
						m_bLoadingGap = false;
						logScroll("m_bLoadMore -> m_bLoadingGap, offset: "
								+ (itemsOffset + 1));
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, itemsOffset + 1);
					} else {
						logScroll("m_bLoadMore, offset: " + itemsOffset);
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, itemsOffset);
					}
					m_bLoadMore = false;
				} else if (m_bLoadingGap) {
					m_bLoadingGap = false;
					// Keeping the bottom shifts the position by the gap row count plus one.
					if (m_bKeepBottomScroll) {
						m_gapMsgNum++;
						logScroll("m_bLoadingGap -> m_bKeepBottomScroll, offset: "
								+ m_gapMsgNum);
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, m_gapMsgNum);
					} else {
						logScroll("m_bLoadingGap, newer messages");
						m_scrollPositionData.restoreScrollDataWithItemsAbove(
								lstChat, 0);
					}
				} else if (m_bLastItemVisiblePreSwap) {
					// The end was visible with unread rows shown, or unread ignored. No new rows
					// keep the position, 1 to 4 new rows scroll smoothly to the end, and more than
					// 4 keep the position.
					if (m_bUnreadVisiblePreSwap
							|| m_bIgnoreUnreadItem) {
						if (m_newItemsNumPostSwap == 0) {
							logScroll("keep scroll, m_newItemsNumPostSwap == 0");
							m_scrollPositionData.restoreScrollData(lstChat);
						} else if (m_newItemsNumPostSwap <= 4) {
							logScroll("smoothScrollToPosition bottom, m_bUnreadVisiblePreSwap, m_newItemsNumPostSwap: "
									+ m_newItemsNumPostSwap + ", to bottom: " + lstChat.getCount());
							m_lastVisibleItemIndex = lstChat.getCount();
							m_scrollPositionData.smoothScrollToPosition(lstChat,
									lstChat.getCount());

						} else {
							logScroll("1 keep scroll, m_newItemsNumPostSwap == 0");
							m_scrollPositionData.restoreScrollData(lstChat);
						}
					} else {
						// No unread rows before. If unread rows now exist, the list jumps to the
						// unread marker, with the position clamped to 0. Otherwise no new rows
						// keep the position, and new rows go to the end.
						if (m_bUnreadVisiblePostSwap) {
							final int unreadItemPos = unreadItemLvPosition < 0 ? 0
									: unreadItemLvPosition;
							if (m_adapterItemNumPreSwap == 0) {
								logScroll("m_bUnreadVisiblePostSwap, should scroll: "
										+ unreadItemPos);
								m_scrollPositionData.setSelection(lstChat,
										unreadItemPos);
							} else {
								logScroll("m_bUnreadVisiblePostSwap, 2 should scroll: "
										+ unreadItemPos);
								m_scrollPositionData.setSelection(lstChat,
										unreadItemPos);
							}
						} else {
							if (m_newItemsNumPostSwap == 0) {
								logScroll("2 keep scroll, m_newItemsNumPostSwap == 0");
								m_scrollPositionData.restoreScrollData(lstChat);
							} else {
								
								m_lastVisibleItemIndex = lstChat.getCount();
								// Far from the end the list jumps, near it the list scrolls
								// smoothly. With a count of 45, first visible 20 gives 30 < 45 and
								// jumps; first visible 40 gives 50 and scrolls smoothly.
								if ((lstChat.getFirstVisiblePosition() + 10) < (lstChat.getCount())) {
									logScroll("to bottom 4 to pos: " + (lstChat.getCount() - 2));
									m_scrollPositionData
									.scrollToBottom(lstChat);

								} else {
									logScroll("to bottom smooth smootthhh to pos: " + lstChat.getCount());
									m_scrollPositionData.smoothScrollToPosition(
											lstChat, lstChat.getCount());
								}

								
							}
						}
					}
				} else {

					logScroll("Do not scroll, !m_bLastItemVisiblePreSwap");
				}
			}

			/**
			 * Adjusts the scroll, then records the post-swap state for the next resize.
			 */
			public void manageScroll(ListView lstChat,
					boolean unreadItemVisiblePostSwap, int unreadItemLvPosition) {
				scrollIfNeeded(lstChat, unreadItemVisiblePostSwap,
						unreadItemLvPosition);
				gatherDataForScrollPostSwap(lstChat);
			}

			public boolean isRestoring() {
				return m_bRestoring;
			}

			public void setRestoring() {
				m_bRestoring = true;
			}

			public void setLoadingMore() {
				m_bLoadMore = true;
			}

			/**
			 * A negative last visible position means the list has no layout yet, so the old values
			 * are kept.
			 */
			private void gatherDataForScrollPostSwap(ListView lstChat) {
				logScroll("[gatherDataForScrollPostSwap]");
				int lastVisPos = lstChat.getLastVisiblePosition();
				// only update when the list reports a valid last visible position
				if (lastVisPos >= 0) {
					m_lastVisibleItemIndex = lstChat.getLastVisiblePosition();
					m_bLastItemVisiblePreSwap = (m_lastVisibleItemIndex >= m_chatAdapter.getCount());
				}
			}

			/**
			 * Records the pre-swap state, and an empty adapter counts as showing the end.
			 * Otherwise the end is visible when the last visible list position is at or beyond the
			 * adapter count: with 30 adapter rows, a last visible position of 30 counts as at the
			 * end and 25 does not.
			 */
			public void gatherDataForScroll(ListView lstChat,
					boolean unreadItemVisiblePreSwap) {
				m_bUnreadVisiblePreSwap = unreadItemVisiblePreSwap;
				m_adapterItemNumPreSwap = m_chatAdapter.getCount();

				m_scrollPositionData.saveScrollData(lstChat, (m_bLoadingGap && m_bKeepBottomScroll));

				if (m_adapterItemNumPreSwap == 0) {
					m_bLastItemVisiblePreSwap = true;
					m_lastVisibleItemIndex = 0;

				} else {
					m_lastVisibleItemIndex = lstChat.getLastVisiblePosition();
					if (m_lastVisibleItemIndex < 0) {
						m_bLastItemVisiblePreSwap = true;
						m_lastVisibleItemIndex = 0;
					} else {
						m_bLastItemVisiblePreSwap = (m_lastVisibleItemIndex >= m_adapterItemNumPreSwap);
					}
				}

				logScroll("[gatherDataForScroll] position: "
						+ m_scrollPositionData.m_scrollPosition
						+ ", unreadVisiblePre: " + unreadItemVisiblePreSwap
						+ ", lastItemVisiblePre: " + m_bLastItemVisiblePreSwap
						+ ", itemNumPre: " + lstChat.getCount() + "lastVisiblePos: " + m_lastVisibleItemIndex);
			}

			/**
			 * Index 0 means nothing was recorded (an empty list, or no layout at the last record),
			 * so nothing happens. When the end was visible, or the last visible index equals the
			 * list count, the view goes to the bottom; otherwise the saved first row is restored.
			 */
			public void onResize(ListView lstChat) {
				
				logScroll("[onResize] lastVisItemIdx: " + m_lastVisibleItemIndex
						+ ", lvCount: " + lstChat.getCount());
				if (m_lastVisibleItemIndex != 0) {
					if (m_bLastItemVisiblePreSwap) {
						logScroll("[onResize] scroll to bottom 1");
						m_scrollPositionData
						.scrollToBottom(lstChat);
					} else {
						if (m_lastVisibleItemIndex == lstChat.getCount()) {
							logScroll("[onResize] scroll to bottom");
							m_scrollPositionData
							.scrollToBottom(lstChat);

						} else {
							logScroll("[onResize] Last item is not visible, scroll so prev first visible item is visible");
							m_scrollPositionData.restoreScrollData(lstChat);
						}
					}
				}
					
			}

			/**
			 * Scrolls just enough, over 100 ms, to bring an expanded options row's bottom into the
			 * list; like saveScrollData, it adds 1 to the child index. Rows already inside restore
			 * the saved position.
			 */
			public void onOptionsItemToggled(ListView lstChat, int optionsLvPos) {
				logScroll("[onOptionsItemToggled] optionsItemLvPosition: "
						+ optionsLvPos);
				int childIndex = optionsLvPos - lstChat
						.getFirstVisiblePosition() + 1;
				View optionsChild = lstChat.getChildAt(childIndex);
				if (optionsChild == null) {
					logScroll("[onOptionsItemToggled] FAILED TO GET CHILD ITEM! optionsPos: "
							+ optionsLvPos
							+ ", firstVisiblePos: "
							+ lstChat.getFirstVisiblePosition());
				} else {
					int scroll = optionsChild.getBottom()
							- lstChat.getBottom();
					if (scroll > 0) {
						logScroll("[onOptionsItemToggled] scroll by distance: "
								+ scroll);
						lstChat.smoothScrollBy(scroll, 100);
					} else {
						logScroll("[optionsItemLvPosition] restoreScrollData 2");
						m_scrollPositionData.restoreScrollData(lstChat);
					}
				}
			}

			/**
			 * Arms the next scrollIfNeeded for a gap or a database page, with the rows written and
			 * whether to keep the bottom anchored.
			 */
			public void setLoadingGap(ListView lstChat, int writtenMsgNum,
					boolean bKeepBottomScroll) {
				m_bKeepBottomScroll = bKeepBottomScroll;
				m_bLoadingGap = true;
				m_gapMsgNum = writtenMsgNum;
			}
		
		}

		/**
		 * Represents an asynchronous task to prepare audio to send as a message.
		 */
		class PrepareAndSendAudioTask extends PrepareAudioForMessageTask {
			private String m_text;
			private long m_date;
			private String m_chatSBCode;
			/**
			 * Set by cancel(); the completion callback then skips sending.
			 */
			private volatile boolean m_canceled;

			/**
			 * Constructor of PrepareAndSendAudioTask
			 */
			public PrepareAndSendAudioTask(String chatSBCode, String text, String file,
										   boolean deleteOriginal, long date) {
				// Newlines are removed and blank text becomes a single space, as in every prepare
				// task.
				super(file, deleteOriginal);
				m_date = date;
				m_text = StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " :  StringUtils.removeNewLinesAndTrim(text);
				m_chatSBCode = chatSBCode;
			}

			/**
			 * Assumes an attached activity: clears the box and shows the shared progress dialog.
			 */
			@Override
			protected void preExecuteCallback() {
				ChatActivity activity = (ChatActivity) getActivity();
				activity.showToast(R.string.preparing_and_sending_audio_this_may_take_a_while);
				activity.m_txtMessage.setText("");
				if(activity.m_prepareAttachmentProgressDialog!=null) {
					activity.m_prepareAttachmentProgressDialog.show();
				}
			}

			/**
			 * On success, builds a type 2 attachment from the prepared file, adds the row and
			 * sends it. On failure, falls back to sending the original file without the prepare
			 * toast. The finally block removes the task from its list in every case, canceled
			 * included.
			 */
			@Override
			protected void postExecuteCallback() {
				try {
					ChatActivity activity = (ChatActivity) getActivity();

					if(activity!=null && activity.m_prepareAttachmentProgressDialog!=null
							&& activity.m_prepareAttachmentProgressDialog.isShowing()) {
						activity.m_prepareAttachmentProgressDialog.dismiss();
					}

					if (this.getSuccess() && !m_canceled) {
						AttachmentSt attachment = new AttachmentSt(getDestinationFile(), this.getMd5(), 2);

						ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
						attachments.add(attachment);
						String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
						String msg_unique_id = Utils.GetMsgUniqueId();

						// show the attachments immediately
						if (activity != null) {
							m_chatAdapter.addItem(-1, m_text, attachments.size(), metadata,
									m_date, msg_unique_id, false, null);
							activity.m_lstChat.post(new Runnable() {
								@Override
								public void run() {
									activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
								}
							});
							activity.new SendMessageAsync(m_chatSBCode, m_text, attachments, metadata,
									msg_unique_id, m_date, false).execute((Void) null);
						}
					}
					else {
						// if preparing the audio failed, send it as a plain file
						if(getActivity()!=null && !m_canceled) {
							prepareAndSendFile(m_chatSBCode, m_text, getFile(), RenlenixConstants.getMaxFileSize(), false);
						}
					}
				} finally {
					// remove from task list
					m_prepareAndSendAudioTasks.remove(this);
				}
			}

			public void cancel() {
				m_canceled = true;
			}
		}

		/**
		 * Represents an asynchronous task to prepare files to send as a message.
		 */
		class PrepareAndSendFileTask extends PrepareFileForMessageTask {
			private String m_text;
			private long m_date;
			private String m_chatSBCode;
			private boolean m_bShowPrepareToast;
			private volatile boolean m_canceled;

			/**
			 * maxFileLength goes to the base task; the failure toast below quotes the app's
			 * maximum in megabytes.
			 */
			public PrepareAndSendFileTask (String chatSBCode, String text, String file, long maxFileLength,
										   long date, boolean showPrepareToast) {
				super(file, maxFileLength);
				m_date = date;
				m_text = StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text);
				m_chatSBCode = chatSBCode;
				m_bShowPrepareToast = showPrepareToast;
			}

			/**
			 * Runs on the UI thread before the work; the toast is skipped for fallbacks coming
			 * from other tasks.
			 */
			@Override
			protected void onPreExecute() {
				ChatActivity activity = (ChatActivity)getActivity();
				if(m_bShowPrepareToast) {
					activity.showToast(R.string.preparing_and_sending_file_this_may_take_a_while);
				}
				activity.m_txtMessage.setText("");
				if(activity.m_prepareAttachmentProgressDialog!=null) {
					activity.m_prepareAttachmentProgressDialog.show();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					ChatActivity activity = (ChatActivity)getActivity();
					if(activity!=null && activity.m_prepareAttachmentProgressDialog!=null
							&& activity.m_prepareAttachmentProgressDialog.isShowing()) {
						activity.m_prepareAttachmentProgressDialog.dismiss();
					}
					if (!this.failed() && !m_canceled) {
						//obtener destination file name
						AttachmentSt attachment = new AttachmentSt(getFinalPath(), getMd5(), 10);
						attachment.setAttachmentMetadata(getFileMetadataAsString());

						ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
						attachments.add(attachment);
						String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
						String msg_unique_id = Utils.GetMsgUniqueId();

						// show the attachments immediately
						if (activity != null) {
							m_chatAdapter.addItem(-1, m_text, attachments.size(), metadata,
									m_date, msg_unique_id, false, null);
							activity.m_lstChat.post(new Runnable() {
								@Override
								public void run() {
									activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
								}
							});
							activity.new SendMessageAsync(m_chatSBCode, m_text, attachments, metadata,
									msg_unique_id, m_date, false).execute((Void) null);
						}
					}
					else {
						if (getActivity() != null) {
							// Size in MB is the maximum in bytes divided by 1048576; for example,
							// 10485760 bytes shows as 10.0.
							RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_load_file_check_size,
									(RenlenixConstants.getMaxFileSize() / (1024.0 * 1024.0))));
						}
					}
				} finally {
					// remove from task list
					m_prepareAndSendFileTasks.remove(this);
				}
			}

			public void cancel() {
				m_canceled = true;
			}
		}

		/**
		 * Represents an asynchronous task to prepare the picture to send as a message.
		 */
		class PrepareAndSendPictureTask extends PreparePictureForMessageTask implements IDialogConfirmationListener {
			private String m_text;
			private long m_date;
			private String m_chatSBCode;
			private volatile boolean m_canceled;

			public PrepareAndSendPictureTask(String chatSBCode, String text, String file, boolean deleteOriginal,
											 long date) {
				super(file, deleteOriginal);
				m_date = date;
				m_text = StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " :  StringUtils.removeNewLinesAndTrim(text);
				m_chatSBCode = chatSBCode;
			}

			/**
			 * The box is not cleared here; the Yes answer of the confirmation clears it.
			 */
			@Override
			protected void preExecuteCallback() {
				ChatActivity activity = (ChatActivity) getActivity();
				activity.showToast(R.string.preparing_and_sending_picture_this_may_take_a_while);
				if(activity.m_prepareAttachmentProgressDialog!=null) {
					activity.m_prepareAttachmentProgressDialog.show();
				}
			}

			@Override
			public void onResult(DialogConfirmationResult result) {
				switch(result)
				{
					case Yes:
						ChatActivity activity = (ChatActivity) getActivity();
						activity.m_txtMessage.setText("");
						finishOnSuccess();
						break;

					default:
						break;
				}
			}

			/**
			 * On success, the thumbnail and the full image are put in the fetcher's cache under
			 * their thumbnail and file URLs, then confirmation is asked. The task leaves its list
			 * in finally even while the dialog is open, so only m_confirmSendDialog marks it as
			 * pending. A failed preparation falls back to the file task.
			 */
			@Override
			protected void postExecuteCallback() {
				try {
					final ChatActivity activity = (ChatActivity) getActivity();

					if(activity!=null && activity.m_prepareAttachmentProgressDialog!=null
							&& activity.m_prepareAttachmentProgressDialog.isShowing()) {
						activity.m_prepareAttachmentProgressDialog.dismiss();
					}

					if(getActivity()!=null && !m_canceled){
						if(this.getSuccess()){
							// put the thumbnail and the full picture in the image cache
							Bitmap thumbnail_image = ImagesManager.getInstance().decodeToSizeInRange(getThumbnailFile(), 307200L, 2097152L);
							if (thumbnail_image != null) {
								BitmapDrawable bitmap_thumbnail = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(),thumbnail_image);
								BitmapDrawable bitmap_imagen = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(),getImage());

								m_chatAdapter.m_imageFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(getThumbnailMd5()),
										bitmap_thumbnail, 0);
								m_chatAdapter.m_imageFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getStaticCloudMMFilesUrl(getMd5()),
										bitmap_imagen, 1);
							}

							if(askForConfirmationDialog(getThumbnailFile(), this)){
								return;
							}

							// Reached when the confirmation could not be shown.
							RenlenixToast.makeAndShowToast(getActivity(), R.string.could_not_load_image);
						}
						else{
							prepareAndSendFile(m_chatSBCode, m_text, getFile(), RenlenixConstants.getMaxFileSize(), false);
						}
					}
				} finally {
					// remove from task list
					m_prepareAndSendPictureTasks.remove(this);
				}
			}
			
			/**
			 * Builds a type 1 attachment with image metadata and a preview pointing at the
			 * thumbnail's server location, adds the row and sends it.
			 */
			private void finishOnSuccess() {
				if(!this.getSuccess()) {
					if(getActivity()!=null) {
						RenlenixToast.makeAndShowToast(getActivity(), R.string.could_not_load_image);
					}
				}
				else {
					AttachmentSt metadata_attachment = new AttachmentSt(getDestinationFile(), this.getMd5(),
								1, this.getImageMetadata());

					//add thumbnail to attachment preview data
					metadata_attachment.setAttachmentPreviewData(ImageAttachmentPreviewData.createAttachmentPreviewData(FileSystemManager.getServerLocationFromMd5(this.getThumbnailMd5())));

					ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
					attachments.add(metadata_attachment);
					String metadata = SBMMetadata.getMetadataStringWithAttachments(attachments);
					String preview_data = AttachmentPreviewData.getAttachmentPreviewData1(attachments);

					String msg_unique_id = Utils.GetMsgUniqueId();

					// show the attachments immediately
					ChatActivity activity = (ChatActivity)getActivity();
					if (activity != null) {
						m_chatAdapter.addItem(-1, m_text, attachments.size(), metadata,
								m_date, msg_unique_id, false, preview_data);
						final ChatActivity activity_final = activity;
						activity.m_lstChat.post(new Runnable() {
							@Override
							public void run() {
								activity_final.m_lstChat.setSelection(activity_final.m_lstChat.getCount());
							}
						});
					}
					activity.new SendMessageAsync(m_chatSBCode, m_text, attachments, metadata,
							msg_unique_id, m_date, false).execute((Void)null);
				}
			}

			public void cancel() {
				m_canceled = true;
			}
		}

        /**
         * Does all its work in onPreExecute on the UI thread; doInBackground is empty. The row is
         * added and SendMessageAsync started before any background step.
         */
        class SendYouTubeLinkTask extends AsyncTask<Void, Void, Void> {

            private String m_chatSBCode;
            private long m_date;
            private String m_link;
            private String m_text;
            private String m_videoMetadata;

            public SendYouTubeLinkTask(String chatSBCode, String text, long date, String link, String videoMetadata) {

                this.m_date = date;
                this.m_link = link;
                this.m_text = (StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text));
                this.m_chatSBCode = chatSBCode;
                this.m_videoMetadata = videoMetadata;

            }

            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }

            @Override
            protected void onPreExecute() {

                ChatActivity activity = (ChatActivity) getActivity();
                activity.showToast(R.string.sending_youtube_link);
                activity.m_txtMessage.setText("");

                // attachment type 100: YouTube link
                AttachmentSt attachment = new AttachmentSt(m_link, Utils.getTextAttachmentMd5(m_link, 100), 100, m_videoMetadata);
                attachment.setAttachmentPreviewData(YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(m_link));

                ArrayList<AttachmentSt> attachmentsList = new ArrayList<AttachmentSt>();
                attachmentsList.add(attachment);

                String metadata = SBMMetadata.getMetadataStringWithAttachments(attachmentsList);
                
                String previewData = AttachmentPreviewData.getAttachmentPreviewData1(attachmentsList);

                String messagesUniqueId = Utils.GetMsgUniqueId();
                m_chatAdapter.addItem(-1, m_text, attachmentsList.size(), metadata, m_date, messagesUniqueId, false, previewData);
                activity.m_lstChat.post(new Runnable() {

                    @Override
                    public void run() {

                        m_chatAdapter.notifyDataSetChanged();

                        activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
                    }
                });

                activity.new SendMessageAsync(m_chatSBCode, m_text, attachmentsList, metadata, messagesUniqueId, m_date, false).execute((Void) null);

            }

        }

        /**
         * Same pattern as SendYouTubeLinkTask, with a type 4 location attachment.
         */
        class SendLocationTask extends AsyncTask<Void, Void, Void> {

            private String m_chatSBCode;
            private long m_date;
            private String m_coordinates;
            private String m_text;

            public SendLocationTask(String chatSBCode, String text, long date, String coordinates) {

                this.m_date = date;
                this.m_coordinates = coordinates;
                this.m_text = (StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text));
                this.m_chatSBCode = chatSBCode;

            }

            @Override
            protected Void doInBackground(Void... params) {

                return null;
            }

            @Override
            protected void onPreExecute() {

                ChatActivity activity = (ChatActivity) getActivity();
                activity.showToast(R.string.sending_location);
                activity.m_txtMessage.setText("");

                // attachment type 4: location
                AttachmentSt attachment = new AttachmentSt(m_coordinates, Utils.getTextAttachmentMd5(m_coordinates, 4), 4);
                attachment.setAttachmentPreviewData(LocationAttachmentPreviewData.createAttachmentPreviewData(m_coordinates));
                
                ArrayList<AttachmentSt> attachmentsList = new ArrayList<AttachmentSt>();
                attachmentsList.add(attachment);

                String metadata = SBMMetadata.getMetadataStringWithAttachments(attachmentsList);

                String previewData = AttachmentPreviewData.getAttachmentPreviewData1(attachmentsList);

                String messagesUniqueId = Utils.GetMsgUniqueId();
                m_chatAdapter.addItem(-1, m_text, attachmentsList.size(), metadata, m_date, messagesUniqueId, false, previewData);
                activity.m_lstChat.post(new Runnable() {

                    @Override
                    public void run() {

                        m_chatAdapter.notifyDataSetChanged();

                        activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
                    }
                });

                activity.new SendMessageAsync(m_chatSBCode, m_text, attachmentsList, metadata, messagesUniqueId, m_date, false).execute((Void) null);

            }

        }

        /**
         * Mirrors the picture task for video: only the thumbnail is cached, confirmation comes
         * before sending, and a failure falls back to the file task.
         */
        class PrepareAndSendVideoTask extends PrepareVideoForMessageTask implements IDialogConfirmationListener {

            private volatile boolean m_canceled;
            private String m_chatSBCode;
            private long m_date;
            private String m_text;

            public PrepareAndSendVideoTask(String chatSBCode, String text, String filePath, boolean externalAttachment, long date) {

                super(filePath, externalAttachment);

                m_chatSBCode = chatSBCode;
                m_date = date;
                m_text = (StringUtils.removeNewLinesAndTrim(text).length() == 0 ? " " : StringUtils.removeNewLinesAndTrim(text));
            }

            @Override
            protected void preExecuteCallback() {

                ChatActivity activity = (ChatActivity) getActivity();
                activity.showToast(R.string.preparing_and_sending_video_this_may_take_a_while);

                if (activity.m_prepareAttachmentProgressDialog != null) {

                    activity.m_prepareAttachmentProgressDialog.show();
                }
            }

            @Override
            public void onResult(DialogConfirmationResult dialogResult) {

                switch (dialogResult) {
                    case Yes: {

                        ChatActivity activity = (ChatActivity) getActivity();
                        activity.m_txtMessage.setText("");

                        finishOnSuccess();

                        break;
                    }
                    case No:
                    default: {

                        break;
                    }
                }

            }

            @Override
            protected void postExecuteCallback() {

                try {
                    ChatActivity activity = (ChatActivity) getActivity();
                    if (activity != null && activity.m_prepareAttachmentProgressDialog != null) {
                        if (activity.m_prepareAttachmentProgressDialog.isShowing()) {
                            activity.m_prepareAttachmentProgressDialog.dismiss();
                        }
                    }

                    if (getActivity() == null) { // activity finishing or finished

                        return;
                    }

                    if (m_canceled) {

                        return;
                    }

                    if (getSuccess() == false) { // preparing failed, send the original file instead

                        ChatAsyncTasksFragment.this.prepareAndSendFile(m_chatSBCode, m_text, getFile(), RenlenixConstants.getMaxFileSize(), false);

                        return;
                    }

                    Bitmap thumbnail = ImagesManager.getInstance().decodeToSizeInRange(getThumbnailFile(), 307200L, 2097152L);

                    if (thumbnail != null) {

                        BitmapDrawable bmpDrawable = new BitmapDrawable(RenlenixApplication.getAppContext().getResources(), thumbnail);
                        m_chatAdapter.m_imageFetcher.mImageCache.addBitmapToCache(RenlenixURLs.getAttachmentThumbnailUrlWithFileMD5(getThumbnailMd5()), bmpDrawable, 0);
                    }

                    if (askForConfirmationDialog(getThumbnailFile(), this)) {

                        return;
                    } else {

                        // The confirmation could not be shown; the toast quotes the size limit in
                        // megabytes.
                        RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_load_video_check_size, RenlenixConstants.getMaxFileSize() / 1048576.0));
                    }
                } finally {

                    m_prepareAndSendVideoTasks.remove(this);
                }

            }

            /**
             * Type 3 attachment with video metadata and a preview taken from the thumbnail's
             * server location.
             */
            private void finishOnSuccess() {

                if (getSuccess() == false) {

                    if (getActivity() != null) {

                        RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_load_video_check_size, RenlenixConstants.getMaxFileSize() / 1048576.0));
                    }
                } else {

                    // attachment type 3: video
                    AttachmentSt attachment = new AttachmentSt(getDestinationFile(), getMd5(), 3, getVideoMetadata());
                    attachment.setAttachmentPreviewData(VideoAttachmentPreviewData.createAttachmentPreviewData(FileSystemManager.getServerLocationFromMd5(getThumbnailMd5())));

                    ArrayList<AttachmentSt> attachmentsList = new ArrayList<AttachmentSt>();
                    attachmentsList.add(attachment);

                    String metadata = SBMMetadata.getMetadataStringWithAttachments(attachmentsList);

                    String previewData = AttachmentPreviewData.getAttachmentPreviewData1(attachmentsList);

                    String messagesUniqueId = Utils.GetMsgUniqueId();
                    ChatActivity activity = (ChatActivity) getActivity();

                    if (activity != null) {

                        m_chatAdapter.addItem(-1, m_text, attachmentsList.size(), metadata, m_date, messagesUniqueId, false, previewData);

                        activity.m_lstChat.post(new Runnable() {

                            @Override
                            public void run() {

                                m_chatAdapter.notifyDataSetChanged();

                                activity.m_lstChat.setSelection(activity.m_lstChat.getCount());
                            }
                        });

                        m_chatAdapter.notifyDataSetChanged();
                    }

                    activity.new SendMessageAsync(m_chatSBCode, m_text, attachmentsList, metadata, messagesUniqueId, m_date, false).execute((Void) null);
                }

            }

            public void cancel() {

                this.m_canceled = true;
            }
        }

    }
	
	/**
	 * Asks whether to abandon attachments that are being prepared. The action and the intent live
	 * in the arguments, so they survive recreation. Only the positive button acts; the negative
	 * one just closes.
	 */
	public static class CancelPendingAttachmentDialogFragment extends DialogFragment implements DialogInterface.OnClickListener 
	{
		/**
		 * These match the 0 and 1 handled by onCancelPendingAttPossitiveButtonClick.
		 */
		public static final int ACTION_CLOSE_ACTIVITY = 0;
		public static final int ACTION_CHANGE_INTENT = 1;
		private static final String INPUT_ACTION = "action";
		private static final String INPUT_NEW_INTENT = "newIntent";
		
		public static CancelPendingAttachmentDialogFragment newInstance(int action, Intent newIntent)
		{
			CancelPendingAttachmentDialogFragment frag = new CancelPendingAttachmentDialogFragment();			
			Bundle args = new Bundle();
			args.putInt(INPUT_ACTION, action);
			args.putParcelable(INPUT_NEW_INTENT, newIntent);			
			frag.setArguments(args);
			
			return frag;
		}

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	    	AlertDialog dialog = new AlertDialog.Builder(getActivity())	                    
                    .setTitle(R.string.dlg_interrupt_preparing_att_title)
		            .setMessage(R.string.dlg_interrupt_preparing_att_msg)
		            .setPositiveButton(R.string.dlg_interrupt_preparing_att_leave, this)
		            .setNegativeButton(R.string.dlg_interrupt_preparing_att_cancel, this)
		            .create();
	    	
	    	return dialog;
	    }

	    @Override
	    public void onClick(DialogInterface dialogInterface, int i)
	    {
	    	Bundle args = getArguments();
	    	int action = args.getInt(INPUT_ACTION, ACTION_CLOSE_ACTIVITY);
	    	Intent newIntent = args.getParcelable(INPUT_NEW_INTENT);	    	

	    	// The callback goes to the hosting ChatActivity.
	    	ChatActivity callback = (ChatActivity) getActivity();
	    	
	        switch (i) 
	        {
	            case DialogInterface.BUTTON_POSITIVE:	            	
	            	callback.onCancelPendingAttPossitiveButtonClick(action, newIntent);
	                break;
	        }
	    }
	}

    /**
     * Sends one message that is already shown, in the background, and reloads the list when the
     * API reports -1.
     */
    private class SendMessageAsync extends AsyncTask<Void, Void, Void> {

        private ArrayList<AttachmentSt> m_attachs;
        private String m_chatSBCode;
        private String m_text;
        private boolean m_bAttachmentsSent;
        private String m_metadata;
        private String m_messageUniqueId;
        private long m_rowId;
        private long m_date;

        public SendMessageAsync(String chatSBCode, String text, ArrayList<AttachmentSt> attachs, String metadata, String messageUniqueId, long date, boolean attachmentsSent) {

            this.m_chatSBCode = chatSBCode;
            this.m_text = text;
            this.m_metadata = metadata;
            // Copies the list so the caller can keep changing its own; a null list is not
            // accepted.
            this.m_attachs = (ArrayList<AttachmentSt>)attachs.clone();
            this.m_messageUniqueId = messageUniqueId;
            this.m_date = date;
            this.m_bAttachmentsSent = attachmentsSent;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // -1, which is also the value when no chat type matched, reloads from the database
            // with a pre-query.
            if (m_rowId == -1) {

                m_asyncTaskFragment.restartLoader(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            m_rowId = -1;
            String previewText;
            // A blank subject, such as the single space that prepare tasks use, sends the
            // attachments' description as the preview text.
            if (m_text.trim().length() == 0) {
                previewText = AttachmentsManager.getMessageAttachmentText(m_metadata, ChatActivity.this);
            } else {
                previewText = m_text;
            }

            // Contact chats use the user send call; groups and spots use the group-spot call with
            // "G" or "S".
            switch (m_asyncTaskFragment.m_chatData.m_currChatType) {

                case USER_TO_USER_CHAT:

                    m_rowId = m_activityBase.getApi().SendMessagesToUser(m_chatSBCode, m_text, m_metadata, m_messageUniqueId, m_attachs, m_date, true, m_bAttachmentsSent, previewText);
                    break;

                case GROUP_CHAT:

                    m_rowId = m_activityBase.getApi().SendMessageToGroupSpot(m_chatSBCode, m_text, m_metadata, "G", m_messageUniqueId, m_attachs, m_date, true, m_bAttachmentsSent, previewText);
                    break;

                case SPOT_CHAT:

                    m_rowId = m_activityBase.getApi().SendMessageToGroupSpot(m_chatSBCode, m_text, m_metadata, "S", m_messageUniqueId, m_attachs, m_date, true, m_bAttachmentsSent, previewText);

                    break;
            }

            return null;
        }
    }

}
