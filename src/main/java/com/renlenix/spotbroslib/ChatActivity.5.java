package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.chatpreviews.AttachmentPreviewData;
import com.renlenix.common.Flurry;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SBMMetadata;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver, ChatItemObserver, IMenuActionListener, IContactListListener , EmojiLayout.EmojiClickListener, ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AttachmentShortcutsView.IAttachmentShortcutsListener {

	ActivityBase m_activityBase;
	ProgressDialog m_progressDialog;
	
	/**
	 * True only between onResume and onPause.
	 */
	protected boolean m_isResumed;

	public String m_title;
	ListViewReportingSizeChange m_lstChat;
	private LinearLayout m_lyMesssage;
	private ImageButton m_btnSend;
	private AdvancedEditText m_txtMessage;
	private ChatItem m_selectedChatItem;
	private String m_selectedMessageId;
	private AppStateMachine m_appSM;
	private RelativeLayout m_lyMain;
	ChatAsyncTasksFragment m_asyncTaskFragment;
	private boolean m_showingSearchView = false;
	private EmojiManager.EmojiTextWatcher m_emojiTextWatcher;
	private Bitmap m_backgroundBitmap;
	private ImageView m_backgroundImgView;
	/**
	 * Static, so one fetcher is shared by every instance of this screen.
	 */
	private static ImageFetcher m_imageFetcher;
	private String m_audioTmpFile;
	private MediaRecorder m_audioRecorder;
	private MediaPlayer m_mediaPlayer;


	/**
	 * Acts only on the open-and-attach action. Text alone goes into the input box; text in a spot
	 * chat, or any shared stream, opens the mail editor instead. Either way the activity intent is
	 * then replaced by one without the action.
	 */
	private void processIntentData(Intent intent) {
		if ("com.renlenix.actions.ACTION_OPEN_CHAT_AND_ATTACH".equals(intent.getAction())) {
			ChatAdapter.ChatType chatType = m_asyncTaskFragment.m_chatData.m_currChatType;
			String subject = null;
			if (intent.hasExtra(Intent.EXTRA_TEXT)) {
				subject = StringUtils.concatenate(subject, intent.getStringArrayListExtra(Intent.EXTRA_TEXT));
			}
			
			// Spot chats never take shared text inline; it always goes to the mail editor as the
			// subject.
			if (subject != null && !intent.hasExtra(Intent.EXTRA_STREAM) && chatType != ChatAdapter.ChatType.SPOT_CHAT) {
				m_txtMessage.setText(subject);
			}
			
			else {
				ArrayList<AttachmentSt> attachments = new ArrayList<AttachmentSt>();
				if (intent.hasExtra(Intent.EXTRA_STREAM)) {
					ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					attachments.addAll(AttachmentsManager.createAttachmentsFromContentUris(uris));
				}
				
				Intent sbmailIntent = new Intent(this, SBMailEditorActivity.class);
				if (subject != null)
					sbmailIntent.putExtra("initialSubject", subject);
				if (attachments.size() > 0)
					sbmailIntent.putExtra("initialAttachments", attachments);
				sbmailIntent.putExtra("dontRestore", true);
				sbmailIntent.putExtra("sbcode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
				startActivityForResult(sbmailIntent, 0);
			}
			
			// The replacement intent keeps only sbcode, chatType and gender and has no action, so
			// a later read of getIntent() does not repeat the attach flow.
			Intent newIntent = new Intent(this, ChatActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			newIntent.putExtra("sbcode", intent.getStringExtra("sbcode"));
			newIntent.putExtra("chatType", intent.getStringExtra("chatType"));
			newIntent.putExtra("gender", intent.getStringExtra("gender"));
			
			setIntent(newIntent);
		}
	}

	private void ConfigureViews() {
		
		m_lyMesssage.setVisibility(View.VISIBLE);
        m_lyMain.requestLayout();
        supportInvalidateOptionsMenu();
        setLoading(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String newSbcode = intent.getStringExtra("sbcode");
		// A new intent for the chat already shown is ignored. Switching chats asks first if
		// attachments are pending or a send confirmation is open.
		boolean chatChanging = ! newSbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		if (chatChanging) {
			if (hasPendingAttachments() || m_asyncTaskFragment.m_confirmSendDialog != null) {
				CancelPendingAttachmentDialogFragment.newInstance(1, intent)
						.show(getSupportFragmentManager(), "cancelPendingAttDialog");
			}
			else {
				performNewIntent(intent);
			}
		}	
	}

	@Override protected void onResume() {
		super.onResume();

		performResume();
		
		m_imageFetcher.setExitTasksEarly(false);
		
		supportInvalidateOptionsMenu();
		m_isResumed = true;
		
		// Read notices are sent only for one-to-one chats, each time the screen resumes.
		if (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT) {
			asyncNotifyChatActivityReadMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
		}
		
	}

	@Override protected void onPause() {
		super.onPause();
		
		closeAttachmentShortcutsWindow();
		
		// A recording still running when the screen leaves is discarded: the recorder is released
		// and its temp file deleted.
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
		// No chat counts as current while this screen is paused.
		m_appSM.SetCurrentChatSBCode("");
		m_activityBase.getProfilePicMngr().RemoveObserver(this);
		m_asyncTaskFragment.m_chatScrollManager.setRestoring();
		MarkAsNotInUseIfNeeded();
		MarkAsRead();
		
		// Paired with setExitTasksEarly(false) in onResume, so image loads stop while the screen
		// is hidden.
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
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is trimmed by chat type. While searching, or before the tasks fragment exists,
		// the items hidden below are hidden.
		if (!m_showingSearchView && m_asyncTaskFragment != null) {
			if (m_asyncTaskFragment.m_chatData.m_currChatType.equals(ChatAdapter.ChatType.USER_TO_USER_CHAT)){
				MenuItem menuItem = menu.findItem(R.id.showSpotCloudMenu);
				menuItem.setVisible(Properties.isEnterpriseBehaviour() && (getActivityBase().getApi().getStorageAccessData() != null));
				menu.findItem(R.id.showMembersMenu).setVisible(false);
		        menu.findItem(R.id.inviteContactsMenu).setVisible(false);
			}
			else if (m_asyncTaskFragment != null && m_asyncTaskFragment.m_chatData != null && m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode != null){
				// Creator codes are compared ignoring case.
				boolean isOwner = m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode.equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode); 
				if (!isOwner) {
					if (!Properties.isEnterpriseBehaviour()) {
			            MenuItem menuItem = menu.findItem(R.id.inviteContactsMenu);
			            menuItem.setVisible(false);
					}
				}
				if (Properties.isEnterpriseBehaviour()) {
					// In enterprise mode, a distribution list that is not owned hides invite,
					// members and attach.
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

	private void MarkAsNotInUseIfNeeded() {
		if (m_asyncTaskFragment.shouldMarkAsNotInUse()) {
    		m_activityBase.getDataBase().setConversationInUse(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, 0, -1L, -666L, null);
    	}
	}

	private String getTextMessage() {
		return m_txtMessage.getText().toString();
	}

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
		
		Utils.unbindDrawables(m_lyMain);

		m_activityBase.getStateMachine().DisableProgressBarsProgress();
		m_activityBase.getSettings().removeProcessSettingsListener(this);

		m_txtMessage.setPreImeKeyListener(null);
		m_txtMessage.setOnEditorActionListener(null);

		m_txtMessage.removeTextChangedListener(m_emojiTextWatcher);
		m_emojiTextWatcher = null;
		m_txtMessage = null;
		
		// The bitmap is detached from its view before it is recycled. Any exception here is
		// swallowed.
		try {
			if (m_backgroundBitmap != null) {
				m_backgroundImgView.setImageBitmap(null);
                m_backgroundBitmap.recycle();
                m_backgroundBitmap= null;
                System.gc();
            }
		} catch (Exception nEx) {}
		
        
	}

	private long GetMessageDate() {
		// One past the adapter's last date, so the new item sorts after everything listed. For
		// example, a last date of 1000 gives 1001.
		return m_asyncTaskFragment.m_chatAdapter.getLastDate() + 1;
	}

	protected synchronized void SendMessage(String subjectText, ArrayList<AttachmentSt> attachArray, boolean attachmentsSent)
	{
		if (subjectText == null)
			return;

		// Without attachments the text must pass checkSubjectText. On failure the input is
		// cleared, a toast is shown and nothing is sent.
		if (attachArray == null) {
			if (!Utils.checkSubjectText(subjectText)) {
				m_txtMessage.setText("");
				showToast(RenlenixApplication.getAppContext().getString(R.string.error_empty_text), true);
				return;
			}
			attachArray = new ArrayList<AttachmentSt>();
		}

		// Newlines become spaces before trimming, so "hi\nthere \n" is sent as "hi there".
		String finalSubjectText = subjectText.replace("\n", " ").trim();

		// text beyond 500 chars is sent as a paragraph attachment
		if (finalSubjectText.length() > 500) {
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
		String convertedText = EmojiManager.putIOS6FlagCharacters(finalSubjectText);
		String uniqueId = Utils.GetMsgUniqueId();
		String metadata = SBMMetadata.getMetadataStringWithAttachments(attachArray);
		
		String attachmentPreviewData = AttachmentPreviewData.getAttachmentPreviewData1(attachArray);
		// The item is shown before the send runs. The same uniqueId, date and metadata are handed
		// to SendMessageAsync below.
		m_asyncTaskFragment.m_chatAdapter.addItem(-1, convertedText, attachArray.size(), metadata, date, uniqueId, false , attachmentPreviewData);
		Log.d("ChatScroll", "[Outside] scrolling to: " + (m_asyncTaskFragment.m_chatAdapter.getCount()-1));
		
	    // Posted so the scroll runs after the list has taken in the added item; selecting the
	    // count puts the view at the end.
	    m_lstChat.post(new Runnable() {
	        @Override
	        public void run() {
	        	//scroll to the end
				m_lstChat.setSelection(m_lstChat.getCount());
	        }
	    });


		// Sends the unconverted text, while the list shows the flag-converted text. Runs on the
		// fragment's executor, not the default one.
		new SendMessageAsync(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, finalSubjectText, attachArray, metadata, uniqueId, date, attachmentsSent).
				executeOnExecutor(m_asyncTaskFragment.m_tasksExecutor);

	}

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
			// case values come from the ChatType switch table
			switch ($SWITCH_TABLE$com$renlenix$adapters$chatadapter$ChatAdapter$ChatType()[chatType.ordinal()]) {
				case 1:
					String sbcode = m_asyncTaskFragment.m_chatData.m_currentChatSBCode;
					String gender = m_activityBase.getDataBase().getContactGender(sbcode);
					// A contact gender of "A" maps to options type 2; any other value maps to 0.
					nOptionsIntent.putExtra("chatType",  gender.equals("A") ? 2 : 0);
					break;
				case 2:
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
				case 3:
					nOptionsIntent.putExtra("chatType", 1);
					nOptionsIntent.putExtra("publicSpot", true);
					break;
				default:
					break;
			}
			startActivityForResult(nOptionsIntent, 11);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
			return true;
		}
    	else if (id == R.id.insertAttachmentMenu) {
    		showAttachmentShortcutWindow(findViewById(item.getItemId()));
		}
    	else if (id == R.id.showSpotCloudMenu) {
    		Intent nCloudIntent = new Intent(this, CloudActivity.class);

			nCloudIntent.putExtra("com.renlenix.spotbroslib2.sbcde", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
			nCloudIntent.putExtra("com.renlenix.spotbroslib2.mode", 2);
            startActivity(nCloudIntent);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
            return true;
		}
    	else if (id == R.id.inviteContactsMenu) {
			Intent nIntent = new Intent(this, ContactPickerActivity.class);
			nIntent.putExtra("Mode", 1);
			if (Properties.isEnterpriseBehaviour() && m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.GROUP_CHAT) {
				nIntent.putExtra("SourceGroupSBCode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
				nIntent.putExtra("ConfirmSelectPeopleFromOtherCompanies", true);
			}
			nIntent.putExtra("ReturnType", 1);
			startActivityForResult(nIntent, 14);
			overridePendingTransition(R.anim.sb_activity_comes_in_from_right , R.anim.sb_activity_goes_to_left);
			return true;
		}
    	else if (id == R.id.showMembersMenu) {
			Intent nIntent = new Intent(this, UserListFragmentActivity.class);
			nIntent.putExtra("sourceSBCode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode); 
			nIntent.putExtra("requestCode", 1);
            // A null title is stored back as "" so the extra below can be built.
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
			// Toggles search mode. The menu is rebuilt, and onPrepareOptionsMenu hides most items
			// while searching.
			m_showingSearchView = !m_showingSearchView;
			setActionBar();
			invalidateOptionsMenu();
			return true;
		}
        return super.onMenuItemSelected(featureId, item);
    }

	/**
	 * The selection is stored first because DoRetryMsg reads the fields rather than its argument.
	 * Neutral is "no"; negative deletes the item.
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
	 * Resets the item to status 0 and shows it as in progress without waiting for the retry
	 * result.
	 */
	private void DoRetryMsg() {
		m_activityBase.getApi().RetryMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, m_selectedMessageId);
		m_selectedChatItem.m_status = 0;
		m_selectedChatItem.setToInProgress(m_activityBase);
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu1, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo av =(AdapterView.AdapterContextMenuInfo) menuInfo;
		// Exact class-name checks: a subclass of ListView or ChatItem does not get this menu.
		if (v.getClass().getName().equals(ListView.class.getName())){
			if (av.targetView.getClass().getName().equals(ChatItem.class.getName())){
				ChatItem nChatItem = ((ChatItem) av.targetView);
				m_selectedChatItem = nChatItem;
				m_selectedMessageId = nChatItem.m_messageId;
				boolean nFailedMessage = nChatItem.m_bFailed;
				boolean nOwnMessage = nChatItem.IsOwnMsg();
				getMenuInflater().inflate(R.menu.context_menu_chat_item, menu1);
				// Others' messages offer profile and contacts. Own failed messages offer only
				// retry. Own sent messages keep the menu resource's defaults.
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
}
