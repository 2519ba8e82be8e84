package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.dropbox.chooser.android.DbxChooser;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.adapters.ChatSearchViewAdapter;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.dialogs.RenlenixProgressDialog;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.emojis.EmojiWindow;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import com.renlenix.views.SimpleSearchView;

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
	public static final String INTENT_PARAM_SBCODE = "sbcode";
	public static final String INTENT_PARAM_MESSAGE_ID = "messageId";			
	public static final String INTENT_PARAM_GENDER = "gender";			
	public static final String INTENT_PARAM_CONV_TYPE = "chatType";
	/**
	 * Values are in milliseconds.
	 */
	protected static final int TWO_SECONDS = 2000;
	protected static final int HALF_SECOND = 500;
	public static final String INTENT_PARAM_IS_FORWARD = "isForward";
	
	private static final String LOGTAG_NEW_INTENT = ChatActivity.class.getCanonicalName() + "-newIntent";
	
	/**
	 * Request codes for activity results. Each value must stay unique, or results would be routed
	 * to the wrong handler.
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
	 * Static, so one fetcher is shared by every instance of this activity. It is passed to both
	 * the search adapter and the tasks fragment.
	 */
	private static ImageFetcher m_imageFetcher;
	
	public String m_title;
	public String m_strDefaultText;
	ActivityBase m_activityBase;
	ChatAsyncTasksFragment m_asyncTaskFragment;
	
	ProgressDialog m_progressDialog;
	
	private RelativeLayout m_lyMain;
	private View m_spinner;
	public boolean m_bIsFavorite;
	
	private PullToRefreshListView m_lstChatToRefresh;
	ListViewReportingSizeChange m_lstChat;
	private LinearLayout m_lyMesssage;
	private AdvancedEditText m_txtMessage;
	private ImageView m_backgroundImgView;
	private Bitmap m_backgroundBitmap;
	private String m_strBackgroundPath;
	private boolean m_bSendWithEnter;
	private ImageButton m_btnSend;
	private NotificationManager m_notificationManager;
	private ImageButton m_EmojiButton;
	private ImageButton m_keyboardButton;
	private Handler m_handler = new Handler();
	private EmojiWindow m_emojiWindow;
	private EmojiManager.EmojiTextWatcher m_emojiTextWatcher;
	protected boolean m_isResumed;
	private Uri m_pictureTmpFile;
	private AppStateMachine m_appSM;
	private boolean m_bJustCreated;
	private Animation m_fadeInAnimation;
	private Animation m_fadeOutAnimation;
	private AttachmentShortcutsView m_attachmentShortcutsView;
	private PopupWindow m_attachmentShortcutsWindow;
	/**
	 * -1 means no lateral panel is open.
	 */
	private int m_openedLateralPanel = -1;
	private RenlenixProgressDialog m_prepareAttachmentProgressDialog;
	private ChatItem m_selectedChatItem;
	private boolean m_showingSearchView = false;
	private DbxChooser m_dbxChooser;
	
	public void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		// Tabs and any earlier custom view are cleared first, because this method is called again
		// whenever the search mode flips.
		actionBar.removeAllTabs();
		actionBar.setCustomView(null);
		if (!m_showingSearchView) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			//set custom view for showing search window
			View v = getLayoutInflater().inflate(R.layout.actionbar_chat_activity_search, null);
			final SimpleSearchView searchView = (SimpleSearchView) v.findViewById(R.id.chatSearchView);
			searchView.setAdapter(new ChatSearchViewAdapter(
					this, 
					ActivityBase.getInstance(),
					((ChatAsyncTasksFragment)m_asyncTaskFragment).m_chatData.m_currentChatSBCode,
		    		this,
		    		m_asyncTaskFragment,
		    		m_imageFetcher
		    		));
			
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
					ChatItem chatItem = (ChatItem)view;
					// Failed items do not open. Otherwise search mode is left and the action bar
					// is rebuilt in normal mode.
					if (!chatItem.m_bFailed) {
						m_showingSearchView  = false;
						enterSBMail(chatItem.m_messageId,chatItem.m_status);
						setActionBar();						
					}
				}
			});
			// A threshold of 1 shows suggestions from the first typed character.
			searchView.setThreshold(1);
			searchView.setDropDownAnchor(R.id.chatSearchPlaceHolderView);
			// Focus and keyboard are requested in a posted runnable, so they run after
			// setCustomView below has attached the view to the action bar.
			searchView.post(new Runnable() {
				@Override
				public void run() {
					searchView.requestFocus();
					searchView.showKeyBoard();
				}
			});
			
			searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// The flag is cleared only when handleBackPressed returns false. The bar is
					// not rebuilt here, so the next setActionBar call shows the normal bar.
					if (!searchView.handleBackPressed()) {
						m_showingSearchView  = false;
					}
				}
			});
	
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}
	
	

    @Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		
		Log.d(LOGTAG_NEW_INTENT, "@onCreateInternal(Bundle)");
		Log.d("ChatActivity", "onCreate()");
		m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Log.d("MainAcitivity-Debug", "ChatActivity-onCreate");
		// now we make sure the ActivityBase is up
		m_activityBase = ActivityBase.getInstance();
		setContentView(R.layout.chat_activity);

		// reuse the tasks fragment if it already exists, otherwise create and add it
		m_asyncTaskFragment = (ChatAsyncTasksFragment)getSupportFragmentManager().findFragmentByTag("asyncTaskFragment");
		// The tasks fragment is looked up by tag so that a recreated activity reuses the instance
		// that survived, along with its chat data and running tasks. A new one is added only on
		// first creation, and m_bJustCreated records which case applies.
		if( m_asyncTaskFragment == null){
			m_asyncTaskFragment = new ChatAsyncTasksFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();
			m_bJustCreated = true;
		}else{
			m_bJustCreated = false;
		}
		// The add() commit is asynchronous, so pending transactions are run now to attach the
		// fragment before setActionBar and initialize use it below.
		getSupportFragmentManager().executePendingTransactions();
		setActionBar();
		m_appSM = m_activityBase.getStateMachine();
		
		LoadIntentData(getIntent());
		
		m_progressDialog = new ProgressDialog(this);
		m_progressDialog.setCancelable(false);
		
		// The screen stays in portrait unless the settings allow landscape.
		if(!getActivityBase().getSettings().getAllowLandscapeMode()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		m_asyncTaskFragment.initialize(this, m_lstChat, this, m_imageFetcher);
		
		findViews(savedInstanceState);
			
		ConfigureViews();

        
    	m_emojiWindow = new EmojiWindow(this, findViewById(R.id.lyMain), (ViewGroup)findViewById(R.id.emojiMockFooter));
		m_emojiWindow.setEmojiClickListener(this);
		m_emojiWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// The visibility swap is posted to run after the emoji popup finishes dismissing.
				// It shows the emoji button again and hides the keyboard button.
				m_keyboardButton.post(new Runnable() {
					@Override
					public void run() {
						m_EmojiButton.setVisibility(View.VISIBLE);
						m_keyboardButton.setVisibility(View.INVISIBLE);
					}
				});
			}
		});		
		
   		// On recreation the draft text and the camera temp Uri come from the saved state.
   		// Otherwise the draft stored for the current chat code is loaded.
   		if (savedInstanceState != null) {
   			
   			String commentTxt = savedInstanceState.getString(MESSAGE);
   			m_txtMessage.setText(commentTxt);

			m_pictureTmpFile = savedInstanceState.getParcelable("pictureTmpFile");

   		} else {
   			setSavedMessage(((ChatAsyncTasksFragment)m_asyncTaskFragment).m_chatData.m_currentChatSBCode);
   		}
		
		// The intent is processed only after the views exist and the draft is restored.
		processIntentData(getIntent());
		
		
        m_activityBase.getProfilePicMngr().AddObserver(this);
        
        getActivityBase().getSettings().addProcessSettingsListener(this);
        
        m_fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		m_fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		m_attachmentShortcutsView = new AttachmentShortcutsView(this);
		m_attachmentShortcutsView.setAttachmentShortcutsListener(this);
		
		m_prepareAttachmentProgressDialog = new RenlenixProgressDialog(ChatActivity.this);
		m_prepareAttachmentProgressDialog.setTitle(R.string.cloud_processing_attachment);
		m_prepareAttachmentProgressDialog.setIndeterminate(true);
		m_prepareAttachmentProgressDialog.setCancelable(false);
		m_prepareAttachmentProgressDialog.setCanceledOnTouchOutside(false);
		m_prepareAttachmentProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		// Video preparation tasks held by a reused fragment can outlive the old activity, so the
		// progress dialog is shown again while any are still queued.
		if (m_asyncTaskFragment.m_prepareAndSendVideoTasks.size() > 0) {
			m_prepareAttachmentProgressDialog.show();
		}
		
        // disable progress bar
		setSupportProgressBarIndeterminateVisibility(false);
        
        String dropBoxApiKey = getString(R.string.dropbox_api_key);
        m_dbxChooser = new DbxChooser(dropBoxApiKey);
    }


    /**
     * This is the saved-state key for the unsent message text.
     */
    private static final String MESSAGE = "message";

	private String m_selectedMessageId;
	private View m_recordAudioButton;
	private View m_cancelAudioButton;
	private View m_confirmAudioButton;
	private View m_recordButtonBar;
	private MediaRecorder m_audioRecorder;
	private View m_playAudioButton;
	private View m_stopPlayAudioButton;
	private String m_audioTmpFile;
	private View m_stopRecordAudioButton;
	private boolean m_bIsImageSet;
	private MediaPlayer m_mediaPlayer;
	
}
