package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.ListViewReportingSizeChange;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.chatpreviews.YoutubeLinkAttachmentPreviewData;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.ContactData;
import com.renlenix.database.GroupSpotData;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.IMenuActionListener;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.Utils;
import com.renlenix.utils.emojis.EmojiManager;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.AdvancedEditText;
import com.renlenix.views.AttachmentShortcutsView;
import java.util.ArrayList;

/*
 *  Chat screen for one-to-one, group and spot chats.
 */
@SuppressLint("ParserError")
public class ChatActivity extends RenlenixFragmentActivity implements ProfilePicObserver, ChatItemObserver,
        IMenuActionListener, IContactListListener, EmojiLayout.EmojiClickListener,
        ProcessSettings.IProcessSettingsListener, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        AttachmentShortcutsView.IAttachmentShortcutsListener {

    private View m_spinner;
    ListViewReportingSizeChange m_lstChat;
    public String m_strDefaultText;
    ActivityBase m_activityBase;
    ChatAsyncTasksFragment m_asyncTaskFragment;

    private LinearLayout m_lyMesssage;
    private AdvancedEditText m_txtMessage;


    private ImageButton m_btnSend;
    private ImageButton m_EmojiButton;
    private ImageButton m_keyboardButton;

    public String m_title;
    private boolean m_bIsImageSet;
    private Bitmap m_backgroundBitmap;
    private ImageView m_backgroundImgView;

    private boolean m_bSendWithEnter;
    private PullToRefreshListView m_lstChatToRefresh;
    private EmojiManager.EmojiTextWatcher m_emojiTextWatcher;

    private RelativeLayout m_lyMain;
    private View m_playAudioButton, m_stopPlayAudioButton,
            m_stopRecordAudioButton, m_recordAudioButton, m_confirmAudioButton,
            m_cancelAudioButton, m_recordButtonBar;

    private static ImageFetcher m_imageFetcher;

    private MediaPlayer m_mediaPlayer;

    private void findViews(Bundle savedInstanceState) {
        setContentView(R.layout.chat_activity);

        m_lyMain = (RelativeLayout) findViewById(R.id.lyMain);
        m_lyMesssage = (LinearLayout) findViewById(R.id.lyMessageWithEmoji);
        m_EmojiButton = (ImageButton) findViewById(R.id.showEmojiButton);
        m_keyboardButton = (ImageButton) findViewById(R.id.keyboardButton);

        m_keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                closeEmojiWindow();
                m_txtMessage.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_txtMessage, InputMethodManager.SHOW_FORCED);
            }
        });

        m_EmojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showEmojiWindow();
                m_txtMessage.requestFocus();
            }
        });

        m_btnSend = (ImageButton) findViewById(R.id.sendMessageButton);
        m_btnSend.setEnabled(false);

        m_btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeEmojiWindow();
                String text = m_txtMessage.getText().toString();
                ArrayList<AttachmentSt> attachArray = null;

                // Any exception while building the YouTube attachment is swallowed, so the message
                // is still sent as plain text with a null attachment list.
                try {
                    String youtubeURL = getYouTubeLink(text);
                    if (youtubeURL != null) {
                        // Only the first YouTube link in the text becomes an attachment. Any
                        // further links stay in the text only.
                        attachArray = new ArrayList<AttachmentSt>();
                        AttachmentSt att = new AttachmentSt(youtubeURL, Utils.getTextAttachmentMd5(youtubeURL, 100), 100);
                        att.setAttachmentPreviewData(YoutubeLinkAttachmentPreviewData.createAttachmentPreviewData(youtubeURL));
                        attachArray.add(att);
                    }
                } catch (Exception ex) {

                }

                // Sending runs before the button is disabled, so the click that sends is the one
                // that starts the cooldown.
                SendMessage(text, attachArray, false);

                // prevent duplicate clicks for a short time
                disableSendButtonSomeMilliseconds(m_asyncTaskFragment.m_chatData.m_currChatType == ChatAdapter.ChatType.USER_TO_USER_CHAT ? 500 : 2000);
            }

            // Disables both clickability and the enabled state, then restores both after the
            // delay. The delay is 500 ms for user-to-user chats and 2000 ms for other chat types.
            // The restore is posted on the button itself, so it runs on the UI thread.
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

        m_lstChatToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListViewReportingSizeChange>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListViewReportingSizeChange> refreshView) {
                // A false result means the pull was not acted on, and the user is asked to retry.
                boolean bRet = m_asyncTaskFragment.onPullToRefresh(m_lstChat);
                if (!bRet) {
                    showToast("Already loading messages, try again in few seconds");
                }
            }
        });

        // m_lstChat is read by the resize, scroll and refresh listeners, so it must be assigned
        // before any of them can fire.
        m_lstChat = m_lstChatToRefresh.getRefreshableView();
        m_asyncTaskFragment.setPullToRefreshListView(m_lstChatToRefresh);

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
                    // Image loading is paused only while flinging. Any other scroll state resumes
                    // it.
                    m_asyncTaskFragment.m_chatAdapter.m_imageFetcher.setPauseWork(true);
                } else {
                    m_asyncTaskFragment.m_chatAdapter.m_imageFetcher.setPauseWork(false);

                }

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Scroll position data is recorded only once scrolling has fully stopped.
                    m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());
                }

                // Spot chats never page older messages from the database. Other chats load more
                // once the first visible row is below position 8, until the adapter reports
                // everything is loaded.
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

        m_lstChat.setAdapter(m_asyncTaskFragment.m_chatAdapter);
        // Automatic scrolling to new items is off. stackFromBottom anchors a short list to the
        // bottom of the view.
        m_lstChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        m_lstChat.setStackFromBottom(true);

        // init the editable msg box
        m_txtMessage = (AdvancedEditText) findViewById(R.id.txtMessage);

        m_txtMessage.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Single-line mode without horizontal scrolling lets the text wrap. The line count is then
        // set per orientation.
        m_txtMessage.setSingleLine(true);

        m_txtMessage.setHorizontallyScrolling(false);

        int orientation = getResources().getConfiguration().orientation;
        setEditTextNumLines(orientation);

        m_bSendWithEnter = getActivityBase().getSettings()
                .getChatEnterSend();

        // With send-on-enter, the keyboard shows a Send action. Otherwise it shows Done and
        // suppresses the enter action.
        if (m_bSendWithEnter) {
            m_txtMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else {
            m_txtMessage.setImeOptions(EditorInfo.IME_ACTION_DONE
                    | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }

        m_emojiTextWatcher = new EmojiManager.EmojiTextWatcher(
                m_txtMessage.getTextSize());
        m_txtMessage.addTextChangedListener(m_emojiTextWatcher);

        // The preset text is consumed once and reset to "", so later calls do not insert it again.
        // m_strDefaultText must be non-null before this method runs.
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

                // Accepts either the IME Send action or a hardware Enter key-down. The key-up and
                // other actions are not handled here.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // The event is reported as handled even when send-on-enter is off. In that
                    // case the key does nothing.
                    if (m_bSendWithEnter) {
                        SendMessage(m_txtMessage.getText().toString(), null, false);
                    }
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

            public void afterTextChanged(Editable s) {
                String text = null;

                if (m_txtMessage.getText() != null)
                    text = m_txtMessage.getText().toString();
                // The send button is enabled only while the box holds at least one character.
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
        // Width and height are only known after layout. This is why the background is set from a
        // layout callback, and the flag limits it to the first layout pass.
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
                // Starts playback only when a player exists and is not already playing.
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
                    // Pausing and then seeking to 0 acts as a stop. The next play starts from the
                    // beginning.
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

        // In enterprise mode, a warning is shown when chatting in a group whose scope is "0", or
        // with a contact whose company id differs from the user's own.
        if (Properties.isEnterpriseBehaviour()) {
            String chatSBCode = m_asyncTaskFragment.m_chatData.m_currentChatSBCode;
            GroupSpotData gsData = m_activityBase.getDataBase().getGroupSpotData(chatSBCode);
            ContactData contactData = m_activityBase.getDataBase().getContactData(chatSBCode);

            boolean isCrossCompanyGroup = gsData != null && "0".equals(gsData.getGsScope());
            boolean isContactFromOtherCompany = contactData != null && !m_activityBase.getDataBase().GetOwnCompanyId().equals(contactData.getCompanyId());
            // The warning is shown only on a fresh start (no saved state), so recreating the
            // activity does not show it again.
            boolean showWarning = (isCrossCompanyGroup || isContactFromOtherCompany) && savedInstanceState == null;
            if (showWarning) {
                final TextView warning = (TextView) findViewById(R.id.crossCompanyGroupWarn);
                warning.setText(isCrossCompanyGroup ? R.string.warning_interco_group : R.string.warning_interco_unicast);
                warning.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation fadeOut = AnimationUtils.loadAnimation(ChatActivity.this, android.R.anim.fade_out);
                        // After 5000 ms the warning fades out. setFillAfter keeps the faded state,
                        // because the view's visibility is never changed back.
                        fadeOut.setFillAfter(true);
                        warning.startAnimation(fadeOut);
                    }
                }, 5000);
            }
        }
    }

    /**
     * Shows either the spinner or the list, never both.
     */
    private void setLoading(boolean isLoading) {
        m_spinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        m_lstChat.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private String getYouTubeLink(String text) {
        // Splits on runs of whitespace. An empty message yields a single empty word, so the method
        // returns null.
        String[] textWords = text.split("\\s+");
        for (int i = 0; i < textWords.length; ++i) {
            if (YouTubeUtils.isYouTubeVideoUrl(textWords[i])) {
                // Returns the first word that matches a YouTube video URL, or null when none does.
                return textWords[i];
            }
        }
        return null;
    }

    @Override
    public void enterSBMail(String strMessageID, int routingStatus) {

        Intent i;
        // Routing statuses -1 and 0 do nothing. Every other status opens the mail viewer.
        switch (routingStatus) {
            case -1:
            case 0:
                break;
            default:
                // The scroll position is recorded before leaving the screen.
                m_asyncTaskFragment.m_chatScrollManager.gatherDataForScroll(m_lstChat, m_asyncTaskFragment.m_chatAdapter.isUnreadMsgsHeaderShown());

                i = new Intent(this, SBMailViewerActivity.class);
                i.putExtra(SBMailViewerActivity.INPUT_MESSAGE_ID, strMessageID);

                // For distribution lists, forwarding is always off. Likes and comments are also
                // turned off unless the list is the user's own.
                if (m_asyncTaskFragment.m_chatData.isDistributionList()) {
                    i.putExtra(SBMailViewerActivity.INPUT_FORWARD_ENABLED, false);
                    if (!m_asyncTaskFragment.m_chatData.isGSOwn()) {
                        i.putExtra(SBMailViewerActivity.INPUT_LIKE_ENABLED, false);
                        i.putExtra(SBMailViewerActivity.INPUT_WRITE_COMMENTS_ENABLED, false);
                    }
                }

                startActivityForResult(i, 1);

                // getCurrentFocus() can return null. The resulting exception is caught, so hiding
                // the keyboard is best-effort.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }
        }
    }

    @Override
    public void chatItemClicked(ChatItem item) {
        // Failed items are retried instead of opened.
        if (item.m_bFailed) {
            doRetry(item);
        } else {
            enterSBMail(item.m_messageId, item.m_status);
        }
    }

}
