package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.Utils;
import com.renlenix.utils.emojis.EmojiWindow;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import java.util.List;

@SuppressLint("ParserError") 
public class ChatActivity extends RenlenixFragmentActivity implements
        ProfilePicObserver, ChatItemObserver, IMenuActionListener, IContactListListener,
        EmojiLayout.EmojiClickListener, ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AttachmentShortcutsView.IAttachmentShortcutsListener 
{
	private static int[] $SWITCH_TABLE$com$renlenix$interfaces$IMenuActionListener$MenuAction;

	private Handler m_handler = new Handler();

	ActivityBase m_activityBase;

	private EmojiWindow m_emojiWindow;

	protected boolean m_isResumed;

    ListViewReportingSizeChange m_lstChat;

	ChatAsyncTasksFragment m_asyncTaskFragment;


	private AdvancedEditText m_txtMessage;


	private boolean m_showingSearchView = false;



	@Override
	public void onBackPressed() 
	{
		// Back presses close one layer at a time, in this order: attachment shortcuts, emoji
		// window, pending attachments, search view. The activity closes only when none of these is
		// open.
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
			// Pending attachments are not discarded here. The user is asked first, and the
			// activity stays open.
			CancelPendingAttachmentDialogFragment.newInstance(0, null).show(getSupportFragmentManager(), "cancelPendingAttDialog");
		}
		else if(m_showingSearchView)
		{
			// The flag is cleared before setActionBar so the normal action bar is rebuilt. The
			// menu is then invalidated to drop the search items.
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

	protected void LogError(String sError, int errorCode)
	{
		Log.d("ChatActivity", sError + ", error: " + errorCode);
	}


	@Override
	public void profilePicUpdated(final String sbcode) 
	{
		// The Handler was created with the activity, so the adapter refresh runs on that thread
		// rather than on the caller's.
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
		String m = getTextMessage();
		// Text that is only whitespace counts as empty and removes the saved entry. Each chat has
		// its own key, "message_" plus its sbcode.
		if (m.trim().equals(""))
		{
			ClearSavedMessage(sbcode);
		}
		else
			getPreferences(Context.MODE_PRIVATE).edit().putString("message_" + sbcode, m).commit();
	}


	private String getSavedMessage(String sbcode)
	{
		return getPreferences(Context.MODE_PRIVATE).getString("message_" + sbcode, "");
	}

	private void ClearSavedMessage(String sbcode)
	{
		getPreferences(Context.MODE_PRIVATE).edit().remove("message_" + sbcode).commit();
	}
	/****
	 * Restores the message saved for this chat into the text field */

	private void setSavedMessage(String sbcode)
	{
		String sSavedMessage = getSavedMessage(sbcode);
		// When the field holds exactly the "Re SF: " prefix, the prefix is kept in front of the
		// restored text.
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
			// The cursor index is the saved message's length. Any exception from setSelection is
			// ignored so restoring never fails.
			try {
				m_txtMessage.setSelection(sSavedMessage.length());
			} catch (Exception e) {}
		}
	}

	public void MessagesLoading(boolean bMsgsDownloading)
	{
		// The scroll state is captured before the downloading flag changes the adapter, then
		// reapplied after, so the visible position is kept.
		m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());
		m_asyncTaskFragment.m_chatAdapter.SetDownloading(bMsgsDownloading);
		m_asyncTaskFragment.m_chatScrollManager.manageScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown(), m_asyncTaskFragment.m_chatAdapter.getUnreadItemPosition());
		
	}

	private void asyncNotifyChatActivityReadMessage(final String sBuddySBCode)
	{
		AsyncTask<Void, Void, Void> notifyChatActivityTask = new AsyncTask<Void, Void, Void>() 
		{

			@Override
			protected Void doInBackground(Void... params) 
			{
				// Read receipts ("R") go only to user-to-user chats and never to contacts whose
				// gender is "A". This runs on the thread pool, so the database lookup stays off
				// the UI thread.
				if(m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT)	
				{
					boolean bIsApp = m_activityBase.getDataBase().getContactGender(sBuddySBCode).equals("A");
					if (!bIsApp)
						getActivityBase().getApi().notifyChatActivity(sBuddySBCode, "R", System.currentTimeMillis(), 0L, Utils.GetMsgUniqueId());
				}
				return null;
			}

		};


		notifyChatActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	}


	
	

	final void exitActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the activities
		// above it, instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}




	@Override
	public void profilePicClicked(final String sbcode, final String userName, final String gender) 
	{

			// Only the chat's creator tapping someone else's picture gets the kick/ban dialog.
			// Everyone else goes straight to the profile.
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
						// Gender "A" opens the application profile; any other value opens the user
						// profile.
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





	@Override
	public void newMenuAction(IMenuActionListener.MenuAction mAction) 
	{
		switch($SWITCH_TABLE$com$renlenix$interfaces$IMenuActionListener$MenuAction()[mAction.ordinal()])
		{
		case 11:
			// The request is tracked only when SendPing did not return -1.
			if(m_activityBase.getApi().SendPing(m_asyncTaskFragment.m_chatData.m_currentChatSBCode, Utils.GetMsgUniqueId(), GetMessageDate(), m_asyncTaskFragment) != -1L)
			{
				addTask(m_activityBase.getApi().GetLastRequestId());
			}
			break;

		default:
			break;
		}

	}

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

				// Notifications without parameters are dropped. The first parameter is the sbcode
				// of the chat concerned, and other chats are ignored.
				if (params == null || params.size() <= 0) 
				{
					return;
				}
				String sbcode = params.get(0);
				switch (notificationType) 
				{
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
						// Once messages finish downloading, the buddy is told they were read.
						asyncNotifyChatActivityReadMessage(sbcode);

					}
					break;
				case UserStartedSession:	
					if(!sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode))
					{
					}
					break;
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
						// The user can no longer take part in this chat, so the activity closes
						// after the toast.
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
				case UserReadChat:	
					if (sbcode.equals(m_asyncTaskFragment.m_chatData.m_currentChatSBCode)) 
					{
						updateItemAtPosition(m_asyncTaskFragment.m_chatAdapter.getCount());
					}
					break;
				case UserMessageReceived:	
					// Messages that arrive while the activity is not resumed are not reported as
					// read.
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





	@Override
	public void onContactListItemSelected(String sbCode, String convType, String gender) 
	{
		m_activityBase.startChatActivity(this, sbCode, convType, gender);
	}


}
