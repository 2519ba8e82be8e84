package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.AppStateMachine;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.Flurry;
import com.renlenix.database.ContactData;
import com.renlenix.database.GroupSpotData;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.notifications.RenleNixNotificator;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.Utils;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import java.util.TreeMap;

/**
 * Chat screen for one conversation at a time: a contact, group or spot chat, chosen by the sbcode
 * and chat type in the launching intent. Chat state lives in m_asyncTaskFragment.m_chatData, so
 * most methods read and write it there rather than in fields of this activity.
 */
@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver,
        ChatItemObserver, IMenuActionListener, IContactListListener, EmojiLayout.EmojiClickListener,
        ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        AttachmentShortcutsView.IAttachmentShortcutsListener {
    /**
     * All title and new-intent log lines share this tag so the title changes can be followed in
     * one filtered log.
     */
    private static final String LOGTAG_NEW_INTENT = ChatActivity.class.getCanonicalName() + "-newIntent";

    ActivityBase m_activityBase;
    ChatAsyncTasksFragment m_asyncTaskFragment;
    ListViewReportingSizeChange m_lstChat;
    private PullToRefreshListView m_lstChatToRefresh;
    private AdvancedEditText m_txtMessage;
    public boolean m_bIsFavorite;
    public String m_strDefaultText;
    private ImageButton m_btnSend;
    private ImageButton m_EmojiButton;
    private boolean m_bJustCreated;
    private Uri m_pictureTmpFile;

    /**
     * Written to and read from the saved state under the key "openedLateralPanel".
     */
    private int m_openedLateralPanel = -1;

    private AppStateMachine m_appSM;
    private NotificationManager m_notificationManager;

    @Override
    public void chatItemLongClicked(final ChatItem chatItem) {
        // failed messages are retried instead of showing the context menu
        if (chatItem.m_bFailed) {
            // A long press on a failed message retries sending it, and no context menu is shown.
            doRetry(chatItem);
        }
        else {
            ContextMenuHelper.showContextMenu(this, new ContextMenuHelper.IContextMenuCreator() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                    // Contact and group chats use the private item menu. Every other chat type
                    // uses the general menu, which also has the report item at index 3.
                    switch (m_asyncTaskFragment.m_chatData.m_currChatType)
                    {
                        case USER_TO_USER_CHAT:
                        case GROUP_CHAT:
                            getSupportMenuInflater().inflate(R.menu.chat_private_item_context_menu,
                                    menu);
                            switch (chatItem.m_status) {
                                // getItem(n) works by position, so these indices depend on the
                                // item order in the inflated menu resource. Reordering the
                                // resource changes which items are hidden.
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
                @Override
                public boolean onMenuItemClicked(MenuItem item, View v,
                                                 android.view.ContextMenu.ContextMenuInfo menuInfo) {
                    boolean bHandled = true;

                    int menuId = item.getItemId();
                    if (menuId == R.id.forwardMenu) {
                        // Forwarding is refused while attachments are still being processed. The
                        // user gets a toast, and no activity is started.
                        if (hasPendingAttachments()) {
                            showToast(R.string.processing_attachment);
                        }
                        else {
                            Intent in = new Intent(ChatActivity.this, ShareAndForwardActivity.class);
                            // The receiving activity looks up the message by its id in
                            // FW_MESSAGE_ID. The item itself is not passed.
                            in.setAction("com.renlenix.actions.ACTION_FORWARD_MESSAGE");
                            in.putExtra("FW_MESSAGE_ID", chatItem.m_messageId);
                            startActivity(in);
                        }
                    }
                    else if (menuId == R.id.copyMenu) {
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
                                        // The row id and the unique id are both passed to the
                                        // adapter to remove the item.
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
                        // The dialog cannot be dismissed with Back or an outside touch, so the
                        // user must pick accept or cancel.
                        builder.setCancelable(false);
                        builder.show();
                    }
                    else if (menuId == R.id.reportMenu)
                    {
                        Intent intent = new Intent(ChatActivity.this, ReportMessageActivity.class);
                        // The report carries three values: the chat's sbcode, the message id and
                        // the sender's sbcode under "SuedSBCode".
                        intent.putExtra("ContextSBCode", m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                        intent.putExtra("MessageId", chatItem.m_messageId);
                        intent.putExtra("SuedSBCode", chatItem.m_sbcode);
                        startActivity(intent);
                    }
                    else {
                        // Returning false leaves any other menu id to be handled elsewhere.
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
     * Sends one read mark covering messages up to the last visible date. The stored date is then
     * reset, so the next call starts from what becomes visible after this one.
     */
    private void MarkAsRead() {
        long lastVisibleDate = m_asyncTaskFragment.m_chatAdapter.GetLastVisibleDate();

        LogDebugList("[MarkAsRead] m_sbcode: " + m_asyncTaskFragment.m_chatData.m_currentChatSBCode
                + ", lastVisibleDate: " + lastVisibleDate);

        // groupMsg stays true only for chat types other than contact and group chats.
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
     * Registers this chat as the current one with the state machine, then cancels the notification
     * whose id is derived from the same sbcode.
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

    private void setChatData() {
        Log.d(LOGTAG_NEW_INTENT, "@setChatData()");
        LogDebug("[setChatData] sbcode: " + m_asyncTaskFragment.m_chatData.m_currentChatSBCode);

        TreeMap<String, String> params = new TreeMap<String, String>();

        switch (m_asyncTaskFragment.m_chatData.m_currChatType) {
            case USER_TO_USER_CHAT:
                params.put("ChatType", "Contact");
                // In contact chats, pull to refresh is enabled only in enterprise mode. Group and
                // spot chats always allow pulling from the start.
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

        // The navigation event is logged only when the activity was just created, so a new intent
        // into an existing activity does not log it again.
        if (m_bJustCreated) {
            Flurry.logEvent("NavigationChat", params, true);
        }

        // There are three cases. When restoring, the title comes from the stored chat data. When
        // the chat is the same, only the scroll is restored. Any other chat is reloaded from the
        // database and the adapter is initialized again.
        if (m_asyncTaskFragment.isChatRestoring()) {
            // it's chat's restoring
            LogDebug("[setChatData] is restoring");
            
            if (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.SPOT_CHAT) {
                // The favourite flag is read from the database again, because it is an activity
                // field and not part of m_chatData.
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
            // Cleared so a creator from an earlier group or spot does not carry over to this chat.
            m_asyncTaskFragment.m_chatData.m_gsCreatorSBCode = "";

            Log.d(LOGTAG_NEW_INTENT, "setTitle: \"\"");
            // The title is blanked here and set again below, once the database lookups have filled
            // m_windowTitle.
            getSupportActionBar().setTitle("");

            switch (m_asyncTaskFragment.m_chatData.m_currChatType) {
                case USER_TO_USER_CHAT:
                    // Get the contact name and set it as title
                    ContactData contactData = m_activityBase.getDataBase().getContactData(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                    if (contactData != null) {
                        m_asyncTaskFragment.m_chatData.m_windowTitle = StringUtils.toFullySpannableText(m_activityBase.getDataBase()
                                .getContactFullName(m_asyncTaskFragment.m_chatData.m_currentChatSBCode), RenlenixApplication.getAppContext().getResources()
                                .getDimension(com.actionbarsherlock.R.dimen.abs__action_bar_title_text_size));
                        // The company id is only filled in enterprise mode. Otherwise it is null.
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
                        // A distribution list is read only unless it is the user's own. In that
                        // case the input, emoji and send controls are disabled and the hint shows
                        // the read-only text.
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
                    // This is read even when no group/spot data was found.
                    m_bIsFavorite = m_activityBase.getDataBase()
                            .IsSpotFavorite(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
                    break;
            }

            Log.d(LOGTAG_NEW_INTENT, String.format("setTitle: m_windowTitle*2 (\"%s\")", m_asyncTaskFragment.m_chatData.m_windowTitle));
            getSupportActionBar().setTitle(m_asyncTaskFragment.m_chatData.m_windowTitle);

            // Sent tasks belonging to the previous chat are cancelled before the adapter is
            // pointed at the new one.
            cancelSentTasks();

            m_asyncTaskFragment.m_chatAdapter.Initialize(this,
                    m_asyncTaskFragment.m_chatData.m_currentChatSBCode, (m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.SPOT_CHAT),
                    m_asyncTaskFragment.m_chatData.m_currChatType,
                    this, this.m_asyncTaskFragment, 0L);

            // Refresh query
            m_asyncTaskFragment.restartLoader(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popups are closed because they were laid out for the old configuration.
        closeAttachmentShortcutsWindow();
        closeEmojiWindow();
        setEditTextNumLines(newConfig.orientation);
    }
    
    private void setEditTextNumLines(int orientation) {
        // The input can grow to 5 lines in portrait, but only 2 otherwise, to leave room for the
        // list.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            m_txtMessage.setMaxLines(5);
        } else {
            m_txtMessage.setMaxLines(2);
        }
    }

    /**
     * The intent must carry extras with "sbcode". A missing "chatType" means a contact chat. The
     * codes are "G" for a group, "S" for a spot and "C" for a contact. Any other code leaves the
     * previous chat type in place.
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
                // Visiting a spot is reported to the server, but never in enterprise mode.
                if (!Properties.isEnterpriseBehaviour())
                	getActivityBase().getApi().NotifySpotVisit(sbcode, 1, Utils.GetMsgUniqueId(), null);
            } else if (chatType.equals("C")) {
                m_asyncTaskFragment.m_chatData.m_currChatType = ChatAdapter.ChatType.USER_TO_USER_CHAT;
            }
        } else {
            m_asyncTaskFragment.m_chatData.m_currChatType = ChatAdapter.ChatType.USER_TO_USER_CHAT;
        }

        // This must run after the chat type is set, so it can register the chat and cancel its
        // notification.
        setChatSBCode();

        if (intent.getExtras().containsKey("comment")) {
            m_strDefaultText = intent.getExtras().getString("comment");
            // If the input view exists, the comment goes into it at once and m_strDefaultText is
            // cleared so it is not applied twice. Otherwise it is kept for when the view is ready.
            if (m_txtMessage != null) {
                m_txtMessage.setText(m_strDefaultText);
                m_strDefaultText = "";

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInputFromInputMethod(m_txtMessage.getWindowToken(), 0);
                // Moves the cursor to the end of the prefilled text.
                m_txtMessage.setSelection(m_txtMessage.getText().length());
            }
        } else {
            m_strDefaultText = "";
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved bundle's draft wins. Without a bundle, the draft stored for this chat's sbcode
        // is loaded.
        if (null != savedInstanceState) {
            m_txtMessage.setText(savedInstanceState.getString("message"));
        }
        else {
            setSavedMessage(m_asyncTaskFragment.m_chatData.m_currentChatSBCode);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putInt("openedLateralPanel", m_openedLateralPanel);
	    outState.putParcelable("pictureTmpFile", m_pictureTmpFile);
	    // "message" is the key onRestoreInstanceState reads back into the input.
	    outState.putString("message", getTextMessage());
	    
	    // The scroll position is kept in the fragment's scroll manager, not in outState. The
	    // same-chat branch of setChatData restores it from there.
	    m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());
	    
		super.onSaveInstanceState(outState);
	}

}
