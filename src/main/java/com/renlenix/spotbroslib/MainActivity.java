/*
 * Runs the signed-in home screen: a sliding layout with a navigation panel on the left, a contact
 * list on the right, and a content area that shows one of the chats, discover, cloud or settings
 * fragments. The fragments are chosen by m_currentTabId, and switching only hides and shows them.
 * Picker and camera results arrive in onActivityResult and go to the retained
 * UploadToCloudAsyncTasksFragment. That fragment prepares the file, checks its size against the
 * connection type, uploads it, then registers the uploaded item in the cloud. Headless retained
 * fragments keep background tasks alive across recreation. onCreateInternal rebuilds the progress
 * dialogs each time and re-shows them for tasks that are still running. Account changes such as
 * email, password, invite and logout run as chains of InputDialogFragment prompts, linked by
 * request codes that come back through onInputDialogClick.
 */
package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMRegistrar;
import com.slidingmenu.lib.SlidingMenu;
import com.renlenix.adapters.SearchViewAdapter;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiUploadEmailBook_R;
import com.renlenix.api.events.SimpleSpotProfileSt;
import com.renlenix.api.events.mycloud.CApiAddItemToCloud_R;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.api.events.mycloud.FileCloudItemMetadataSt;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.app.api.CRenleNixApi;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.PrepareAudioForMessageTask;
import com.renlenix.asynctasks.PrepareFileForMessageTask;
import com.renlenix.asynctasks.PreparePictureForMessageTask;
import com.renlenix.asynctasks.PrepareVideoForMessageTask;
import com.renlenix.asynctasks.SendEmailbookTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixSlidingFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.common.WebServerTypesDefinition;
import com.renlenix.database.AttachmentSt;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.database.RenleNixDataBaseUtils;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.dialogs.FileProgressDialog;
import com.renlenix.dialogs.NewRenlenixVersionDialog;
import com.renlenix.dialogs.ProgressDialog;
import com.renlenix.dialogs.RenlenixProgressDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.fragments.AccountSettingsFragment;
import com.renlenix.fragments.ChatsFragment;
import com.renlenix.fragments.CloudFragment;
import com.renlenix.fragments.ContactListFragment;
import com.renlenix.fragments.DiscoverFragment;
import com.renlenix.fragments.ISettingsSectionListener;
import com.renlenix.fragments.MainSettingsFragment;
import com.renlenix.fragments.NavigationFragment;
import com.renlenix.fragments.NotificationsSettingsFragment;
import com.renlenix.fragments.SettingsFragment;
import com.renlenix.fragments.dialog.ActivateTBDialogFragment;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.InputDialogFragment;
import com.renlenix.fragments.dialog.OpenChatDialogFragment;
import com.renlenix.fragments.dialog.OpenSettingsDialogFragment;
import com.renlenix.fragments.dialog.RenameFileDialogFragment;
import com.renlenix.fragments.dialog.UploadFileTooHeavyDialogFragment;
import com.renlenix.interfaces.IActionBarProgressListener;
import com.renlenix.interfaces.IContactListListener;
import com.renlenix.interfaces.OnInviteFriendsClickListener;
import com.renlenix.layout.ContactItem;
import com.renlenix.layout.GroupSpotsItem;
import com.renlenix.menu.ContextMenu;
import com.renlenix.menu.ContextMenuHelper;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.Connectivity;
import com.renlenix.utils.ContactsContractUtils;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.LanguageCodesHelper;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.ServiceUtils;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;
import com.renlenix.utils.attachments.AttachmentUploaderTask;
import com.renlenix.utils.attachments.AttachmentsManager;
import com.renlenix.utils.spotbrosversion.RenlenixVersion;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.utils.thumbnails.ThubnailImageFetcher;
import com.renlenix.views.NumberIndicatorView;
import com.renlenix.views.SimpleSearchView;
import com.renlenix.views.actionbar.MyChatsActionBarCustomView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/**
 * Implements the callback interfaces of its fragments and dialogs, so they all report back to this
 * one object and share its fields: the current tab, the chat search flag, the cloud edit mode and
 * the fragment references. The lint suppression lets newer-API calls such as invalidateOptionsMenu
 * compile against the declared minimum level.
 */
@SuppressLint("NewApi")
public class MainActivity extends RenlenixSlidingFragmentActivity implements
        IContactListListener, LoaderManager.LoaderCallbacks<Cursor>,
        ChatsFragment.OnMarkAllConversationsAsReadListener, ProcessSettings.IProcessSettingsListener,
        NavigationFragment.INavigationFragmentListener, ISettingsSectionListener,
        CloudFragment.IOnCloudItemLongClickListener, CloudFragment.IOnMultipleShareOptionClickListener,
        CloudFragment.IOnCloudUploadClickListener, CloudFragment.IOnCloudCategoryClickListener,
        CloudFragment.IOnCloudEditModeListener, CloudFragment.IOnCloudItemSelectedListener,
        ChatsFragment.NotificationDisplayer, ChatsFragment.RequestDisplayer,
        ChatsFragment.OpenContactListButtonDisplayer, OpenChatDialogFragment.OnOpenChatDialogButtonClickListener,
        OpenSettingsDialogFragment.OnOpenSettingsClickListener, FileTooHeavyDialogFragment.HeavyCloudItemDialogListener,
        IActionBarProgressListener, OnInviteFriendsClickListener,
        ActivateTBDialogFragment.OnActivateTBDialogButtonClickListener,
        RenameFileDialogFragment.IRenameFileDialogListener, AccountSettingsFragment.IAccountSettingsSectionListener,
        InputDialogFragment.OnInputDialogClickListener, CloudFragment.ICloudDownloadCallback,
        UploadFileTooHeavyDialogFragment.IUploadFileTooHeavyDialogCallback,
        MainSettingsFragment.EventManagerFragment.OnPromoStatusChangedListener
{
    /**
     * Created with the activity, so it posts to the thread that built the activity.
     * ProcessNotification and the restore of the open lateral panel use it to defer work onto that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Fragment tags used to find fragments again after recreation. onCreateInternal looks them up
     * with literal strings equal to these values, so renaming a constant means changing those
     * literals too, or existing fragments would be re-added as duplicates.
     */
    private final static String TAG_FRAGMENT_NAVIGATION             = "navigation";
    private final static String TAG_FRAGMENT_CHATS                  = "ChatsFragment";
    private final static String TAG_FRAGMENT_DISCOVER               = "discover";
    private final static String TAG_FRAGMENT_MY_CLOUD               = "myCloud";
    private final static String TAG_FRAGMENT_SETTINGS               = "settings";
    private final static String TAG_FRAGMENT_MAIN_SETTINGS          = "mainSettings";
    private final static String TAG_FRAGMENT_NOTIF_SETTINGS         = "notificationsSettings";
    private final static String TAG_FRAGMENT_ACCOUNT_SETTINGS       = "accountSettings";
    private final static String TAG_FRAGMENT_CONTACTS_LIST          = "ContactsList";

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so every value
     * must differ from the others. Codes without a case, such as INTENT_RESULT_ACTIVATE_PROMO,
     * fall through to the superclass.
     */
    public final static int    INTENT_RESULT_ACTIVATE_PROMO                             = 8;
    private final static int   INTENT_RESULT_CLOUD_ITEM_DETAILS                         = 1;
    private final static int   INTENT_RESULT_CLOUD_UPLOAD_PICTURE_FROM_GALLERY          = 2;
    private final static int   INTENT_RESULT_CLOUD_UPLOAD_PICTURE_FROM_CAMERA           = 3;
    private final static int   INTENT_RESULT_CLOUD_UPLOAD_VIDEO_FROM_GALLERY            = 4;
    private final static int   INTENT_RESULT_CLOUD_UPLOAD_VIDEO_FROM_CAMERA             = 5;
    private final static int   INTENT_RESULT_CLOUD_UPLOAD_AUDIO_FROM_GALLERY            = 6;
    private final static int   INTENT_RESULT_SHARE_CLOUD_ITEM                           = 7;
    private final static int   INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM          = 11;
    public final static int    INTENT_RESULT_INVITE_BY_EMAIL_LIST                       = 12;

    /**
     * Public request codes for screens opened from notifications. On RESULT_OK with a returned
     * key, onActivityResult updates that newsfeed item's notified flag in the background.
     */
    public final static int    INTENT_RESULT_NOTIFICATION_VIEW_MESSAGE                  = 9;
    public final static int    INTENT_RESULT_NOTIFICATION_VIEW_USER_PROFILE             = 10;

    /**
     * Tags of the headless fragments. Looking them up by tag lets a recreated activity reuse the
     * retained instances, together with their running tasks, instead of creating new ones.
     */
    private final static String TAG_FRAGMENT_REQUEST_RESULT_LISTENER = "requestResultListenerFragment";
    private final static String TAG_FRAGMENT_ASYNC_TASK              = "mainActivityAsyncTaskFragment";
    private final static String TAG_FRAGMENT_ASYNC_TASK_UPLOAD_CLOUD = "uploadAsyncTaskFragment";

    /**
     * Which sliding panel is open. The listeners in setLateralViews keep it current,
     * onSaveInstanceState writes it under "openedLateralPanel", and setLateralViews reopens the
     * same side after recreation.
     */
    private static final int OPENED_LATERAL_PANEL_NONE      = -1;
    private static final int OPENED_LATERAL_PANEL_LEFT      = 0;
    private static final int OPENED_LATERAL_PANEL_RIGHT      = 1;
    private int m_openedLateralPanel = OPENED_LATERAL_PANEL_NONE;

    /**
     * Intent extra keys. handleIntent reads the login flag and reason, and reads the chat target
     * from ACTION_OPEN_CHAT_AND_ATTACH intents.
     */
    public static final String INPUT_SBCODE                    = "sbcode";
    public static final String INPUT_CONVERSATION_TYPE         = "conversationType";
    public static final String INPUT_CONVERSATION_GENDER       = "conversationGender";
    public static final String INPUT_SHOW_LOGIN_ACTIVITY_FLAG  = "showLoginActivity";
    public static final String INPUT_SHOW_LOGIN_ACTIVITY_REASON = "showLoginActivityReason";
    /**
     * Reasons for sending the user back to the login screen. getShowLoginReason produces them from
     * notification types, and handleIntent turns each into a LoginActivity extra; reason 4 shows
     * an update dialog instead.
     */
    public static final int INPUT_SHOW_LOGIN_ACTIVITY_REASON_CREDENTIALS     = 0;
    public static final int INPUT_SHOW_LOGIN_ACTIVITY_REASON_ACTIVATION      = 1;
    public static final int INPUT_SHOW_LOGIN_ACTIVITY_REASON_ACCOUNT_DISABL  = 2;
    public static final int INPUT_SHOW_LOGIN_ACTIVITY_REASON_DOMAIN_DISABL   = 3;
    public static final int INPUT_SHOW_LOGIN_ACTIVITY_REASON_CLIENT_OLD      = 4;

    /**
     * Package-private so the nested upload fragment can reach it through getActivity(). It is
     * rebuilt on every onCreateInternal, so tasks must always fetch it through the current
     * activity and never keep a reference.
     */
    RenlenixProgressDialog         m_prepareAttachmentProgressDialog;
    private FileProgressDialog     m_uploadAttachmentProgressDialog;
    private FileProgressDialog     m_downloadAttachmentProgressDialog;
    /**
     * Selected content tab: 0 chats, 1 discover, 2 cloud, 3 settings, as mapped by
     * getCurrentFragment. It is saved and restored across recreation.
     */
    private int                    m_currentTabId = 0;

    /**
     * Loader ids; only LOADER_ID_REQUESTS is started in onCreateInternal and handled in
     * onLoadFinished.
     */
    public final static int LOADER_ID_REQUESTS = 0;
    public final static int LOADER_ID_NOTIFICATIONS = 1;
    public final static int LOADER_ID_PUBLIC_CONVERSATIONS = 2;
    public final static int LOADER_ID_PRIVATE_CONVERSATIONS = 3;
    public final static int LOADER_ID_CONTACT_CONVERSATIONS = 4;
    public final static int LOADER_ID_SPOT_CONVERSATIONS = 5;
    public final static int LOADER_ID_ALLTOGETHER = 6;

    /**
     * Request codes passed to InputDialogFragment.newInstance and handed back to
     * onInputDialogClick. Each positive answer opens the dialog with the next code, so a chain
     * continues only while these values keep their cases.
     */
    private final static int DIALOG_TAG_ENTER_PASSWORD_FOR_EMAIL_CHANGE             = 100;
    private final static int DIALOG_TAG_ENTER_NEW_EMAIL                             = 101;
    private final static int DIALOG_TAG_ENTER_NEW_EMAIL_CONFIRMATION                = 102;
    private final static int DIALOG_TAG_ENTER_NEW_PASSWORD_FOR_PASSWORD_CHANGE      = 104;
    private final static int DIALOG_TAG_ENTER_NEW_PASSWORD_FOR_PASSWORD_CHANGE_CONFIRMATION = 105;
    private final static int DIALOG_TAG_ENTER_EMAIL_TO_INVITE                       = 106;
    private final static int DIALOG_TAG_CONFIRM_LOGOUT                              = 107;

    /**
     * Set only while the cloud tab's action bar is built in setActionBar; onCloudCategoryClick
     * writes the selected section label into it.
     */
    private TextView m_cloudMenuText;
    /**
     * Copy of the cloud fragment's edit mode, kept so onPrepareOptionsMenu can title the options
     * item "Options" or "Cancel".
     */
    private boolean m_bCloudFragmentEditMode = false;

    /**
     * Any database status other than 6 sends the user to LoginActivity and finishes, so none of
     * the setup below runs. Otherwise it builds the panels and content fragments, restores saved
     * state, and handles the launch intent. It then makes sure the headless fragments exist and
     * recreates the progress dialogs, re-showing any that belong to tasks still running in the
     * retained fragments.
     */
    @Override
    protected void onCreateInternal( Bundle savedInstanceState )
    {
    	// Crash-reporting startup is wrapped so that any exception it throws is only logged and
    	// never stops the activity from starting.
    	try
    	{
    		BugSenseHandler.initAndStartSession(RenlenixApplication.getAppContext(), "YOUR_BUGSENSE_API_KEY");
    	}
    	catch(Exception ex)
    	{
    		Log.e("MainActivity","[onCreateInternal] Crash en InitAndStartSession msg: " + ex.getMessage() + ", locMsg: " + ex.getLocalizedMessage());
    	}

        if (ActivityBase.getInstance().getDataBase().GetStatus() != 6) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(loginIntent);
            finish();
        } else {
            // Registered here and removed in onDestroy, so each instance receives settings
            // callbacks only while it lives.
            getActivityBase().getSettings().addProcessSettingsListener(this);

            // When the database says spots must be suggested, the suggested list is passed as a
            // parcelable extra. An empty or null list, or a JSONException while reading it, simply
            // skips the suggestion screen.
            if (m_activityBase.getDataBase().MustSuggestSpots(false)) {
                try {
                    List<SimpleSpotProfileSt> spots = m_activityBase.getDataBase().GetSuggestedSpots();
                    if (spots != null && !spots.isEmpty()) {
                        Intent suggestedSpotsIntent = new Intent(this, SuggestedSpotsActivity.class);
                        suggestedSpotsIntent.putParcelableArrayListExtra("com.renlenix.spotbroslib.INPUT_SPOT_LIST", (ArrayList) spots);
                        startActivity(suggestedSpotsIntent);
                    }
                } catch (JSONException e) {}
            }

            // Register GCM if needed
            if (Build.VERSION.SDK_INT > 7 && m_gcmRegistrationTask == null) {
                // The field stays non-null until the task's onPostExecute clears it, so another
                // onCreateInternal during registration does not start a second task.
                m_gcmRegistrationTask = new GcmRegistrationTask();
                m_gcmRegistrationTask.execute((Void)null);
            }

            // The layout must be set before setLateralViews and before any fragment is added to
            // R.id.mainFragmentsContent.
            setContentView(R.layout.main_activity);
            setLateralViews( savedInstanceState );

            // Built before onNavigationItemSelected runs below, because setActionBar installs this
            // view for the chats tab.
            m_myChatsABView = new MyChatsActionBarCustomView( this );

            FragmentManager fm = getSupportFragmentManager();

            // Finds fragments that survived recreation. On a fresh start all are null, and
            // onNavigationItemSelected creates only the one needed for the current tab.
            m_chatsFragment = (ChatsFragment) fm.findFragmentByTag("ChatsFragment");
            m_discoverFragment = (DiscoverFragment) fm.findFragmentByTag("discover");
            m_myCloudFragment = (CloudFragment) fm.findFragmentByTag("myCloud");
            m_settingsFragment = (SettingsFragment) fm.findFragmentByTag("settings");
            m_mainSettingsFragment = (MainSettingsFragment) fm.findFragmentByTag("mainSettings");
            m_notifSettingsFragment = (NotificationsSettingsFragment) fm.findFragmentByTag("notificationsSettings");
            m_accSettingsFragment = (AccountSettingsFragment) fm.findFragmentByTag("accountSettings");
            // Flushes the transactions queued by setLateralViews, so the panel fragments are
            // attached before the tab switch below.
            getSupportFragmentManager().executePendingTransactions();


            // The indicators are measured unspecified right away so they have a size before they
            // are placed in any layout.
            m_notificationsIndicator = new NumberIndicatorView(this);
            m_notificationsIndicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            m_pendingRequestsIndicator = new NumberIndicatorView(this);
            m_pendingRequestsIndicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Restores the tab, the chat search mode and the camera output path. The path matters
            // because a camera result can reach a recreated activity, and the picture-from-camera
            // case in onActivityResult reads m_pictureTmpFile.
            if (savedInstanceState != null) {
                m_currentTabId = savedInstanceState.getInt("m_currentTabId");
                m_bChatShowingSearchView = savedInstanceState.getBoolean("m_bChatShowingSearchView");
                String filePath = savedInstanceState.getString("m_pictureTmpFilePath");
                if (filePath != null)
                    m_pictureTmpFile = Uri.fromFile(new File(filePath));
                onNavigationItemSelected(m_currentTabId);
            }
            else
            {
                // On a fresh start m_currentTabId is still 0, so this opens the chats tab.
                onNavigationItemSelected( m_currentTabId );
            }

            // Sets the sliding mode and touch mode for the fragment just shown.
            updateSlingMenuMode();

            // Handle the intent
            handleIntent(getIntent(), true);


            // Only the pending-requests loader is started; its results come back to onLoadFinished
            // on this activity.
            getSupportLoaderManager().initLoader(LOADER_ID_REQUESTS, null, this);

            // The version-check fragment is added only if no retained instance exists, so an
            // in-flight version check keeps going across rotation.
            AsyncTaskFragment f = (AsyncTaskFragment)
                    getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_ASYNC_TASK);

            if (f == null)
            {
                f = new AsyncTaskFragment();
                fm.beginTransaction()
                        .add(f, TAG_FRAGMENT_ASYNC_TASK)
                        .commit();
            }

            // Si aún no existe el fragmento para las subidas al cloud, crearlo
            m_uploadAsyncTaskFragment = (UploadToCloudAsyncTasksFragment)
                    getSupportFragmentManager().findFragmentByTag(
                            TAG_FRAGMENT_ASYNC_TASK_UPLOAD_CLOUD
                    );

            // Same idea for the upload fragment: reusing the retained instance keeps
            // m_prepareAttachmentTask, m_uploadAttachmentTask and m_currentUploadProgress alive,
            // and the dialogs below read them.
            if (m_uploadAsyncTaskFragment == null)
            {
                m_uploadAsyncTaskFragment = new UploadToCloudAsyncTasksFragment();
                fm.beginTransaction().add(m_uploadAsyncTaskFragment, TAG_FRAGMENT_ASYNC_TASK_UPLOAD_CLOUD).commit();
            }

            // Si aún no existe el fragmento para escuchar resultados de los requests, crearlo
            m_requestResultListenerFragment = (RequestResultListenerFragment)
                    getSupportFragmentManager().findFragmentByTag(
                            TAG_FRAGMENT_REQUEST_RESULT_LISTENER
                    );

            // Stored in a static field and later passed as the observer of UploadEmailBook in
            // onInputDialogClick; each new activity instance replaces it.
            if (m_requestResultListenerFragment == null)
            {
                m_requestResultListenerFragment = new RequestResultListenerFragment();
                fm.beginTransaction().add(m_requestResultListenerFragment, TAG_FRAGMENT_REQUEST_RESULT_LISTENER).commit();
            }

            // Progress dialog for the prepare step, recreated on every start. The upload
            // fragment's getPrepareDialog always fetches it from the current activity.
            m_prepareAttachmentProgressDialog = new RenlenixProgressDialog(this);
            m_prepareAttachmentProgressDialog.setTitle(R.string.cloud_processing_attachment);
            m_prepareAttachmentProgressDialog.setIndeterminate(true);
            m_prepareAttachmentProgressDialog.setCancelable(true);
            m_prepareAttachmentProgressDialog.setCanceledOnTouchOutside(false);
            m_prepareAttachmentProgressDialog.setProgressStyle(1);
            // Cancelling the dialog cancels the running prepare task. The task's onCancelled then
            // clears m_prepareAttachmentTask, which is what lets a later upload re-show this
            // dialog correctly.
            m_prepareAttachmentProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if( m_uploadAsyncTaskFragment.m_prepareAttachmentTask != null ) {
                        m_uploadAsyncTaskFragment.m_prepareAttachmentTask.cancel(true);
                        showToast(R.string.upload_canceled);
                    }
                }
            });

            // If a prepare task started by a previous instance is still running, its dialog
            // reappears in the recreated activity.
            if( m_uploadAsyncTaskFragment.m_prepareAttachmentTask != null )
                m_prepareAttachmentProgressDialog.show();

            // Filename and length come from a running upload task so the rebuilt dialog shows the
            // right file; when idle they stay null and 0.
            String uploadingFilename = null;
            long uploadingFileLen = 0;
            AttachmentUploaderTask t = m_uploadAsyncTaskFragment.m_uploadAttachmentTask;
            if (t != null) {
                uploadingFilename = t.getFilename();
                uploadingFileLen = t.getFileLength();
            }
            m_uploadAttachmentProgressDialog = FileProgressDialog.getDefaultUploadFileProgressDialog(this, uploadingFilename, uploadingFileLen);
            m_uploadAttachmentProgressDialog.setCancelable(true);
            m_uploadAttachmentProgressDialog.setCanceledOnTouchOutside(false);
            m_uploadAttachmentProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (m_uploadAsyncTaskFragment.m_uploadAttachmentTask != null) {
                        m_uploadAsyncTaskFragment.m_uploadAttachmentTask.cancel(true);
                        showToast(R.string.upload_canceled);
                    }
                }
            });

            // A running upload restores its last known percentage, which onUpdatedProgress keeps
            // in the retained fragment, instead of restarting from zero.
            if( m_uploadAsyncTaskFragment.m_uploadAttachmentTask != null ) {
                m_uploadAttachmentProgressDialog.setProgress(m_uploadAsyncTaskFragment.m_currentUploadProgress);
                m_uploadAttachmentProgressDialog.show();
            }

            // A cloud download still in progress gets the same dialog variant as
            // onCloudItemDownloadStart would pick for its after-download action: download, open or
            // prepare-to-share.
            if( m_myCloudFragment != null && m_myCloudFragment.isDownloading() ) {
                switch( m_myCloudFragment.getActionAfterDownload() ) {
                    case ACTION_NONE:
                        m_downloadAttachmentProgressDialog = FileProgressDialog.getDefaultDownloadFileProgressDialog( this, m_myCloudFragment.getDownloadingItemFilename()
                                , m_myCloudFragment.getDownloadingFileLength() );
                        break;
                    case ACTION_OPEN:
                        m_downloadAttachmentProgressDialog = FileProgressDialog.getDefaultOpenFileProgressDialog( this, m_myCloudFragment.getDownloadingItemFilename()
                                , m_myCloudFragment.getDownloadingFileLength() );
                        break;
                    case ACTION_SHARE:
                        m_downloadAttachmentProgressDialog = FileProgressDialog.getDefaultPrepareFileProgressDialog( this, m_myCloudFragment.getDownloadingItemFilename()
                                , m_myCloudFragment.getDownloadingFileLength() );
                        break;
                }
                int progress = m_myCloudFragment.getDownloadProgress();

                // Progress 0 means no update has arrived yet, so the bar stays indeterminate; the
                // first onCloudItemDownloadProgressUpdate switches it to determinate.
                m_downloadAttachmentProgressDialog.setIndeterminate( progress == 0 );
                m_downloadAttachmentProgressDialog.setCancelable( true );
                m_downloadAttachmentProgressDialog.setCanceledOnTouchOutside( false );
                m_downloadAttachmentProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if( m_myCloudFragment != null )
                            m_myCloudFragment.cancelDownload();
                    }
                });
                m_downloadAttachmentProgressDialog.setProgress( progress );
                m_downloadAttachmentProgressDialog.show();
            }

            setSupportProgressBarIndeterminateVisibility( false );
        }
    }

    /**
     * Runs when an existing instance receives a new intent. It goes through the same handling as
     * the launch intent, with fromCreate false.
     */
    @Override
    protected void onNewIntent(Intent intent) {


        // Handle the intent
        handleIntent( intent, false );
    }

    /**
     * Asks for a 32-bit window pixel format once the window exists.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Puts both sliding panels in place. The contact list goes in the right frame and the
     * navigation list in the left frame, each added only when no fragment with its tag exists yet.
     * It also installs the open and close listeners that track the open side and hide the soft
     * keyboard, and it reopens the panel that was open before recreation.
     */
    private void setLateralViews( Bundle savedInstanceState )
    {
        SlidingMenu sm = getSlidingMenu();

        sm.setMode( SlidingMenu.LEFT_RIGHT );
        setBehindContentView( R.layout.activity_left_panel_frame );
        sm.setSecondaryMenu(R.layout.activity_right_panel_frame);

        FragmentManager fm = getSupportFragmentManager();
        // A local that only checks whether the contact list fragment exists; replace() is used
        // only when it is missing, so recreation never stacks a second copy.
        ContactListFragment m_pContactListFragment = (ContactListFragment) fm.findFragmentByTag(TAG_FRAGMENT_CONTACTS_LIST);
        if (m_pContactListFragment == null)
        {
            m_pContactListFragment = new ContactListFragment();
            fm.beginTransaction()
                    .replace(R.id.rightFrame, m_pContactListFragment, TAG_FRAGMENT_CONTACTS_LIST)
                    .commit();
        }

        m_navigationFragment = (NavigationFragment) fm.findFragmentByTag(TAG_FRAGMENT_NAVIGATION);
        if( m_navigationFragment == null ) {
            m_navigationFragment = NavigationFragment.newInstance(0, true);
            fm.beginTransaction()
                    .replace(R.id.leftFrame, m_navigationFragment, TAG_FRAGMENT_NAVIGATION)
                    .commit();
        }

        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // The secondary menu is the right panel, so this records RIGHT when it is showing
                // and LEFT otherwise.
                m_openedLateralPanel = !getSlidingMenu().isSecondaryMenuShowing() ? OPENED_LATERAL_PANEL_LEFT : OPENED_LATERAL_PANEL_RIGHT;

                View cf = MainActivity.this.getCurrentFocus();
                if( cf != null ) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Occultar el teclado si está visible cuando se abre
                    imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
                }
            }
        });

        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // The state is reset to NONE only when the contact list fragment can still be
                // found by its tag.
                ContactListFragment m_pContactListFragmet = (ContactListFragment)
                        getSupportFragmentManager().findFragmentByTag(
                                TAG_FRAGMENT_CONTACTS_LIST);

                if( m_pContactListFragmet != null ) {
                    m_openedLateralPanel = OPENED_LATERAL_PANEL_NONE;
                    // Occultar el teclado si está visible cuando se cierra
                    View cf = MainActivity.this.getCurrentFocus();
                    if( cf != null ) {
                        InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
                    }
                }
            }
        });

        UIUtils.setupLateralViewsAppearance( sm );

        if( savedInstanceState != null )
        {
            // The restore is posted so that it runs after the current setup has finished. The
            // false argument opens the panel without animation, so the user sees it already open.
            m_openedLateralPanel = savedInstanceState.getInt( "openedLateralPanel" );
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Restore the opened lateral panel (if any)
                    if( m_openedLateralPanel == OPENED_LATERAL_PANEL_LEFT ) {
                        getSlidingMenu().showMenu(false);
                    } else if( m_openedLateralPanel == OPENED_LATERAL_PANEL_RIGHT ) {
                        getSlidingMenu().showSecondaryMenu(false);
                    }
                }
            });
        }
    }


    /**
     * Back is handled in a fixed order. A visible notifications or account settings subpage
     * returns to the main settings page. Otherwise any tab whose chats fragment is not visible
     * returns to chats and selects navigation item 0. An open chat search closes. Only then may
     * the current fragment consume the event before the default behaviour. For example, back on
     * the discover tab hides discover and shows chats instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (m_notifSettingsFragment != null && m_notifSettingsFragment.isVisible())
        {
            getSupportFragmentManager().beginTransaction().hide(m_notifSettingsFragment).show(
                    m_mainSettingsFragment).commit();
            // Refreshed after leaving a subpage so the main page shows any account or promo change
            // made there.
            m_mainSettingsFragment.refreshAccountSettingsPreference();
            m_mainSettingsFragment.refreshPromoSettingsPreference();
        }
        else if (m_accSettingsFragment != null && m_accSettingsFragment.isVisible())
        {
            getSupportFragmentManager().beginTransaction().hide(m_accSettingsFragment).show(
                    m_mainSettingsFragment).commit();
            m_mainSettingsFragment.refreshAccountSettingsPreference();
            m_mainSettingsFragment.refreshPromoSettingsPreference();
        }
        else if (m_chatsFragment != null && !m_chatsFragment.isVisible())
        {
            // Back al menu inicial
            RenlenixFragment currFragment = getCurrentFragment();
            if (currFragment != null)
            {
                getSupportFragmentManager().beginTransaction()
                        .hide(currFragment)
                        .show(m_chatsFragment)
                        .commit();

                // Establecer por defecto el item 'Chat history' seleccionado
                m_navigationFragment.setSelectedNavigationItem(0);
            }
            else
            {
                getSupportFragmentManager().beginTransaction()
                        .show(m_chatsFragment)
                        .commit();

                // Establecer por defecto el item 'Chat history' seleccionado
                m_navigationFragment.setSelectedNavigationItem(0);
            }
        }
        else if (m_currentTabId == 0 && m_bChatShowingSearchView)
        {
            m_bChatShowingSearchView = false;
            setActionBar();
        }
        else
        {
            // Dejar que el fragmento actual maneje primero el back
            RenlenixFragment currFragment = getCurrentFragment();
            // The current fragment gets the first chance to consume back; only if it declines does
            // the activity run the default back behaviour.
            if (!currFragment.onBackPressed())
            {
                updateSlingMenuMode();
                super.onBackPressed();
            }
        }

        // Runs after every branch, because each of them can change which fragment is visible.
        updateSlingMenuMode();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Lets the thumbnail fetcher resume work that onPause told it to drop.
        ImageFetcher imf = getImageFetcher();
        if( imf != null )
            imf.setExitTasksEarly( false );

        // Asegurarse de no estar en modo GUI de chat
        getActivityBase().getStateMachine().SetCurrentChatSBCode( "" );
    }

    /**
     * Tells the thumbnail fetcher to stop pending tasks early and flushes its cache while the
     * screen is hidden.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        ImageFetcher imf = getImageFetcher();
        if( imf != null ) {
            imf.setExitTasksEarly(true);
            imf.flushCache();
        }
    }

    /**
     * Dispatches on the request code. Cloud details results update the visible item and mark the
     * cloud dirty. Gallery, file, and camera results start the prepare-and-upload pipeline in the
     * retained fragment. Share results run the cloud share, with a confirmation first in the
     * enterprise case. Notification results update a newsfeed flag. Invite results may show a
     * no-emails dialog. Unhandled codes go to the superclass.
     */
    @Override
    protected void onActivityResult( int requestCode
            , int resultCode, Intent data ) {
        switch (requestCode) {
            case INTENT_RESULT_CLOUD_ITEM_DETAILS:
                switch( resultCode ) {
                    case RESULT_OK:
                        // CloudItemDetailsActivity returns the cloud owner's code, the item's MD5,
                        // its type, and optionally a new filename and description.
                        String cloudSbcode = data.getStringExtra("com.renlenix.spotbroslib.OutputSBCode");
                        String attachmentMd5 = data.getStringExtra("com.renlenix.spotbroslib.AttachmentMd5");
                        int itemType = data.getIntExtra("com.renlenix.spotbroslib.AttachmentType", -1);

                        // Edits are applied to the visible list item by MD5, so the list reflects
                        // them without a reload.
                        if (m_myCloudFragment != null) {
                            // Actualizar el filename que se mostrará en la GUI
                            if (data.hasExtra("com.renlenix.spotbroslib.NewFilename")) {
                                String filename = data.getCharSequenceExtra("com.renlenix.spotbroslib.NewFilename").toString();
                                m_myCloudFragment.updateItemFilename(attachmentMd5, filename);
                            }
                            // Actualizar la descripción
                            if (data.hasExtra("com.renlenix.spotbroslib.NewDescription")) {
                                String description = data.getCharSequenceExtra("com.renlenix.spotbroslib.NewDescription").toString();
                                m_myCloudFragment.updateItemDescription(attachmentMd5, description);
                            }
                        }
                        // The dirty flag is set twice, once for the type-specific value that
                        // CloudItemDetailsActivity derives from the item type and once for 0.
                        // Nothing here refetches right away; the flags are only stored in the
                        // database.
                        RenleNixDataBaseApi db = m_activityBase.getDataBase();
                        db.setCloudDirty(cloudSbcode,
                                CloudItemDetailsActivity.getWebServerTypeByItemType(itemType, true)
                                , true);
                        db.setCloudDirty(cloudSbcode, 0, true);
                        break;
                    case RESULT_CANCELED:
                        break;
                }
                break;
            case INTENT_RESULT_CLOUD_UPLOAD_PICTURE_FROM_GALLERY:
                // All three gallery cases use prepareAndUpload, which picks the pipeline from the
                // file's MIME type rather than from the chooser that was used.
                if( resultCode == RESULT_OK ) {
                    m_uploadAsyncTaskFragment.prepareAndUpload(data.getDataString(), false);
                }
                break;
            case INTENT_RESULT_CLOUD_UPLOAD_VIDEO_FROM_GALLERY:
                if( resultCode == RESULT_OK ) {
                    m_uploadAsyncTaskFragment.prepareAndUpload( data.getDataString(), false );
                }
                break;
            case INTENT_RESULT_CLOUD_UPLOAD_AUDIO_FROM_GALLERY:
                if( resultCode == RESULT_OK ) {
                    m_uploadAsyncTaskFragment.prepareAndUpload(data.getDataString(), false);
                }
                break;

            // The file case has two possible sources. The bundled ExFilePicker returns a parcel
            // whose path and first name are joined with no separator added, for example
            // "/sdcard/Download/" plus "a.pdf". The system chooser returns only the data string. A
            // null source starts nothing.
            case INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM: {
                if (resultCode == RESULT_OK && data != null) {
                    ExFilePickerParcelObject files = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                    String src;
                    if (files != null && files.count > 0)
                        src = files.path + files.names.get(0);
                    else
                        src = data.getDataString();
                    if( src != null )
                        m_uploadAsyncTaskFragment.prepareAndUpload(src, false);
                }
                break;
            }

            // The camera wrote to the file named by m_pictureTmpFile, which was set before launch
            // and survives recreation, so the returned data intent is not read.
            case INTENT_RESULT_CLOUD_UPLOAD_PICTURE_FROM_CAMERA:
                if( resultCode == RESULT_OK ) {
                    String realPath = m_pictureTmpFile.getPath();
                    m_uploadAsyncTaskFragment.prepareAndUploadPicture(realPath, false);
                }
                break;

            // From Jelly Bean on, the camera was given a fixed output file in the temp directory,
            // and the same path is rebuilt here. Older versions resolve the returned content URI
            // to a file path, and a null path starts no upload.
            case INTENT_RESULT_CLOUD_UPLOAD_VIDEO_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    String realPath = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        realPath = new File(FileSystemManager.getTmpDirectory(), "VideoFileName.mp4").getAbsolutePath();
                    } else {
                         realPath = FileUtils.getRealPathFromUri(data.getData());
                    }

                    if (realPath != null)
                        m_uploadAsyncTaskFragment.prepareAndUploadVideo(realPath, false);
                }
                break;
            case INTENT_RESULT_SHARE_CLOUD_ITEM:
                switch( resultCode ) {
                    // ShareAndForwardActivity reports a completed selection with result code 2,
                    // together with codes and names for contacts and for private and public spots,
                    // cross-company flags and the attachments.
                    case 2:
                        // Get selected groups
                        final List<String> selectedContactSbcodes = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_CONTACT_SBCODES");
                        final List<String> selectedPrivateSpotSbcodes = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PRIVATE_SPOT_SBCODES");
                        final List<String> selectedPublicSpotSbcodes = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PUBLIC_SPOT_SBCODES");

                        final List<String> selectedContactNames = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_CONTACT_NAMES");
                        final List<String> selectedPrivateSpotNames = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PRIVATE_SPOT_NAMES");
                        final List<String> selectedPublicSpotNames = data.getStringArrayListExtra("com.renlenix.spotbroslib.OUTPUT_PUBLIC_SPOT_NAMES");

                        final boolean hasCrossCompanyChecked = data.getBooleanExtra("com.renlenix.spotbroslib.OUTPUT_CROSS_COMPANY_GROUPS_SELECTED", false);
                        final boolean hasPeopleFromOtherCompanyChecked = data.getBooleanExtra("com.renlenix.spotbroslib.OUTPUT_CONTACTS_FROM_OTHER_COMPANY_SELECTED", false);

                        final ArrayList<AttachmentSt> attachments = data.getParcelableArrayListExtra("com.renlenix.spotbroslib.OUTPUT_ATTACHMENT_LIST");

                        if (m_myCloudFragment != null) {
                            final Runnable shareRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    m_myCloudFragment.shareItems(
                                            selectedContactSbcodes, selectedContactNames,
                                            selectedPrivateSpotSbcodes, selectedPrivateSpotNames,
                                            selectedPublicSpotSbcodes, selectedPublicSpotNames,
                                            attachments
                                    );
                                }
                            };
                            // In enterprise builds, sending items of type 10 (the type
                            // prepareAndUploadFile uses) to cross-company groups or other-company
                            // contacts first asks for confirmation. Cancel drops the share; in
                            // every other case it runs at once.
                            if (Properties.isEnterpriseBehaviour()
                                    && (hasCrossCompanyChecked || hasPeopleFromOtherCompanyChecked)
                                    && AttachmentsManager.containsItemType(attachments, 10)) {
                                // Dialog
                                new AlertDialog.Builder(this)
                                        .setMessage(R.string.dlg_confirm_send_files_to_some_cross_company_groups)
                                        .setPositiveButton(
                                                R.string.dlg_confirm_send_files_to_cross_company_group_positive,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        shareRunnable.run();
                                                    }
                                                }
                                        )
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .show();
                            } else {
                                shareRunnable.run();
                            }
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                }

                break;
            // A RESULT_OK with a key updates that newsfeed item's notified flag to false in the
            // background; other results are ignored.
            case INTENT_RESULT_NOTIFICATION_VIEW_MESSAGE:
                switch (resultCode)
                {
                    case RESULT_OK:
                        if (data != null) {
                            final String key = data.getStringExtra(SBMailViewerActivity.OUTPUT_MESSAGE_NOTIFICATION_KEY);
                            if (key != null) {
                                setNewsfeedItemNotifiedAsync(key, false);
                            }
                        }
                        break;
                }
                // else RESULT_CANCELED, no return result data
                break;

            case INTENT_RESULT_NOTIFICATION_VIEW_USER_PROFILE:
                switch (resultCode)
                {
                    case RESULT_OK:
                        if (data != null) {
                            final String key = data.getStringExtra("outKeyProfileNotif");
                            if (key != null) {
                                setNewsfeedItemNotifiedAsync(key, false);
                            }
                        }
                        break;
                }
                // else RESULT_CANCELED, no return result data
                break;

            // Only the "no contacts found" result is handled. It shows the used domains that
            // InviteFriendsActivity returned as a string extra, and any other result code does
            // nothing.
            case INTENT_RESULT_INVITE_BY_EMAIL_LIST:
                switch (resultCode)
                {
                    case InviteFriendsActivity.RESULT_CODE_NO_CONTACTS_FOUND:
                    {
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(getString(R.string.invite_response_error_no_emails,
                                        data.getStringExtra("com.renlenix.spotbroslib.InviteFriendsActivity.RESULT_EXTRA_USED_DOMAINS")))
                                .setPositiveButton(getString(R.string.btn_accept), null)
                                .create();
                        dialog.show();
                        break;
                    }
                }
                break;

            // Covers every request code without its own case, including
            // INTENT_RESULT_ACTIVATE_PROMO.
            default:
                super.onActivityResult( requestCode, resultCode, data );
                break;
        }
    }

    /**
     * Writes the newsfeed flag off the main thread. Nothing waits for the task, and no result is
     * reported.
     */
    private void setNewsfeedItemNotifiedAsync(final String key, final boolean notif)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                ActivityBase.getInstance().getDataBase().SetNewsfeedItemNotified(key, notif);
                return null;
            }
        }.execute();
    }

    /**
     * Keys written here are read back in onCreateInternal and setLateralViews. The camera URI is
     * stored as its path and rebuilt with Uri.fromFile.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("m_currentTabId", m_currentTabId);
        outState.putBoolean("m_bChatShowingSearchView", m_bChatShowingSearchView);
        outState.putInt("openedLateralPanel", m_openedLateralPanel);
        if (m_pictureTmpFile != null)
            outState.putString("m_pictureTmpFilePath", m_pictureTmpFile.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onContactListItemSelected( String sbcode, String convType, String gender ) {
        // A tap in the contact list opens the chat directly through the shared ActivityBase
        // helper.
        m_activityBase.startChatActivity(this, sbcode, convType, gender);
    }

    @Override
    public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int eventType, final List<String> params) {
    }

    /**
     * The superclass runs first; the switch is posted to the main-thread handler, so the chats
     * fragment is only touched on the UI thread. Only ACLSettingsChanged does anything, and only
     * in enterprise builds.
     */
    @Override
    public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, int eventType) {
        super.ProcessNotification(notificationType, eventType);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                switch (notificationType) {
                    case ACLSettingsChanged:
                        Log.d("MainActivity", "ProcessNotification - ACLSettingsChanged");
                        if (Properties.isEnterpriseBehaviour()
                                && m_chatsFragment != null) {
                            m_chatsFragment.invalidateInviteButtonState();
                        }
                        break;
                }
            }
        });
    }

    /**
     * A login-flag extra maps the reason to a LoginActivity extra, then finishes and opens login.
     * The client-too-old reason shows the update dialog and returns early, so the activity stays.
     * An ACTION_OPEN_CHAT_AND_ATTACH action forwards the whole intent to the chat screen.
     */
    private void handleIntent( Intent intent, boolean fromCreate )
    {
        if( intent.hasExtra(INPUT_SHOW_LOGIN_ACTIVITY_FLAG) )
        {
            // A missing reason defaults to 0, the credentials reason; for example, reason 2 adds
            // "ShowAccountDisabledDialog".
            int reason = intent.getIntExtra(INPUT_SHOW_LOGIN_ACTIVITY_REASON, 0);
            Intent loginIntent = new Intent( this, LoginActivity.class );
            switch( reason )
            {
                case INPUT_SHOW_LOGIN_ACTIVITY_REASON_ACTIVATION:
                    loginIntent.putExtra( "ShowActivationCodeDialog", true );
                    break;
                case INPUT_SHOW_LOGIN_ACTIVITY_REASON_ACCOUNT_DISABL:
                    loginIntent.putExtra("ShowAccountDisabledDialog", true);
                    break;
                case INPUT_SHOW_LOGIN_ACTIVITY_REASON_DOMAIN_DISABL:
                    loginIntent.putExtra("ShowDomainNotWhitelistedDialog", true);
                    break;
                case INPUT_SHOW_LOGIN_ACTIVITY_REASON_CREDENTIALS:
                    loginIntent.putExtra("ShowPwdChangedDialog", true);
                    break;
                case INPUT_SHOW_LOGIN_ACTIVITY_REASON_CLIENT_OLD:
                    showMustUpdateDialog( this );
                    return;
            }
            finish();
            startActivity(loginIntent);
        }
        if( intent == null || intent.getAction() == null )
            return;

        boolean resetIntentAfterShare = false;
        if( intent.getAction().equals( "com.renlenix.actions.ACTION_OPEN_CHAT_AND_ATTACH" ) )
        {
            // Copying the intent keeps its data and attachment extras; only the target class
            // changes to ChatActivity.
            Intent chatIntent = new Intent( intent );
            chatIntent.setClass( this, ChatActivity.class );
            getActivityBase().startChatActivityWithIntentData(
                    this,
                    chatIntent,
                    chatIntent.getStringExtra( INPUT_SBCODE ),
                    chatIntent.getStringExtra(INPUT_CONVERSATION_TYPE),
                    chatIntent.getStringExtra(INPUT_CONVERSATION_GENDER) );

            resetIntentAfterShare = true;
        }
        // Replacing the stored intent means a recreated activity, which calls
        // handleIntent(getIntent()) in onCreateInternal, will not open the same chat and
        // attachment a second time.
        if( resetIntentAfterShare )
        {
            Intent newIntent = new Intent( this, MainActivity.class );
            newIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            setIntent( newIntent );
        }
    }

    /**
     * Reverses what onCreateInternal set up: the settings listener and the crash-reporting
     * session. It also unbinds drawables in the content view and the profile picture manager so
     * their bitmaps can be freed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getActivityBase().getSettings().removeProcessSettingsListener( this );

        BugSenseHandler.closeSession(RenlenixApplication.getAppContext());

        // clean up these views
        Utils.unbindDrawables(findViewById(android.R.id.content));
        m_activityBase.getProfilePicMngr().unbindDrawables();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return null;
    }

    /**
     * When the pending-requests loader returns at least one row, the options menu is invalidated
     * so it is rebuilt; an empty cursor changes nothing.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_REQUESTS:
                if (cursor.moveToFirst()) {
                    supportInvalidateOptionsMenu();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onMarkAllPrivateConversationsAsRead() {
        // Marking conversations read toggles the sliding menu.
        toggle();
    }

    @Override
    public void onMarkAllPublicConversationsAsRead() {
        toggle();
    }

    @Override
    public void settingsChanged( ProcessSettings settings ) {
    }

    @Override
    public void onNavigationProfileSummaryBarClicked() {
        // Opens the user's own profile by passing the database's own SBCode.
        Intent viewProfileIntent = new Intent(this, UserProfileActivity.class);
        viewProfileIntent.putExtra(INPUT_SBCODE, RenleNixDataBaseApi.OwnSBCode);
        startActivity(viewProfileIntent);
    }

    /**
     * Maps m_currentTabId to its fragment. It returns null for an unknown id or for a fragment not
     * yet created, and callers such as updateSlingMenuMode treat null as no match.
     */
    private RenlenixFragment getCurrentFragment()
    {
        RenlenixFragment currentFragment = null;
        switch (m_currentTabId) {
            case 0:
                currentFragment = m_chatsFragment;
                break;
            case 1:
                currentFragment = m_discoverFragment;
                break;
            case 2:
                currentFragment = m_myCloudFragment;
                break;
            case 3:
                currentFragment = m_mainSettingsFragment;
                break;
        }

        return currentFragment;
    }

    /**
     * Switches tabs. It closes any open panel (posted, so it runs after this call), hides every
     * known content fragment with one transaction each, and then shows or lazily creates the
     * chosen one. Pending transactions are then run so the action bar, menu, and sliding mode are
     * rebuilt against the attached fragment.
     */
    @Override
    @SuppressLint("NewApi")
    public void onNavigationItemSelected(int item) {
        getSlidingMenu().post(new Runnable() {
            @Override
            public void run() {
                getSlidingMenu().showContent();
            }
        });

        FragmentManager fm = getSupportFragmentManager();

        if (m_chatsFragment != null) {
            fm.beginTransaction().hide(m_chatsFragment).commit();
        }
        if (m_discoverFragment != null) {
            fm.beginTransaction().hide(m_discoverFragment).commit();
        }
        if (m_myCloudFragment != null) {
            fm.beginTransaction().hide(m_myCloudFragment).commit();
        }
        if (m_settingsFragment != null) {
            fm.beginTransaction().hide(m_settingsFragment).commit();
        }
        if (m_mainSettingsFragment != null) {
            fm.beginTransaction().hide(m_mainSettingsFragment).commit();
        }
        if (m_notifSettingsFragment != null) {
            fm.beginTransaction().hide(m_notifSettingsFragment).commit();
        }
        if (m_accSettingsFragment != null) {
            fm.beginTransaction().hide(m_accSettingsFragment).commit();
        }

        // Set before the switch because setActionBar, updateSlingMenuMode and getCurrentFragment
        // all read it after the transactions run.
        m_currentTabId = item;
        switch (item) {
            case 0:
                FragmentTransaction tr = fm.beginTransaction();

                // The first visit adds the fragment under its tag; later visits only show it,
                // keeping its state.
                if (m_chatsFragment == null) {
                    m_chatsFragment = new ChatsFragment();
                    tr.add(R.id.mainFragmentsContent, m_chatsFragment, TAG_FRAGMENT_CHATS);
                } else {
                    tr.show(m_chatsFragment);
                }

                tr.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                tr.commit();
                break;

            case 1:
                tr = fm.beginTransaction();

                if (m_discoverFragment == null) {
                    m_discoverFragment = new DiscoverFragment();
                    tr.add(R.id.mainFragmentsContent, m_discoverFragment, TAG_FRAGMENT_DISCOVER);
                } else {
                    tr.show(m_discoverFragment);
                }

                tr.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                tr.commit();

                break;

            case 2:
                tr = fm.beginTransaction();

                if (m_myCloudFragment == null) {
                    // The cloud fragment is created with section argument 0 and the user's own
                    // SBCode.
                    Bundle bundle = CloudFragment.getArgumentsBundle(0, RenleNixDataBaseApi.OwnSBCode);
                    m_myCloudFragment = new CloudFragment();
                    m_myCloudFragment.setArguments(bundle);
                    tr.add(R.id.mainFragmentsContent, m_myCloudFragment, TAG_FRAGMENT_MY_CLOUD);
                } else {
                    tr.show(m_myCloudFragment);
                    // On every return to an existing cloud tab, the fragment checks its dirty flag
                    // for the current section and requests data when needed; onActivityResult sets
                    // such flags after item edits.
                    m_myCloudFragment.checkDirtyAndRequestCloudIfNeeded(m_myCloudFragment.getItemsTypeCurrentSelection());
                }

                tr.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                tr.commit();

                break;

            // Settings uses four fragments in the same container. SettingsFragment and the main
            // page are shown, and the notification and account subpages are added hidden so
            // sectionChanged can swap them in. An existing main page is re-shown and refreshed
            // only when both subpages exist and neither reports visible.
            case 3:
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                if (m_settingsFragment == null) {
                    m_settingsFragment = new SettingsFragment();
                    ft.add(R.id.mainFragmentsContent, m_settingsFragment, TAG_FRAGMENT_SETTINGS);
                } else {
                    ft.show(m_settingsFragment);
                }

                if (m_mainSettingsFragment == null) {
                    m_mainSettingsFragment = new MainSettingsFragment();
                    ft.add(R.id.mainFragmentsContent, m_mainSettingsFragment, TAG_FRAGMENT_MAIN_SETTINGS);
                } else if (m_notifSettingsFragment != null
                        && !m_notifSettingsFragment.isVisible()
                        && m_accSettingsFragment != null
                        && !m_accSettingsFragment.isVisible()) {
                    ft.show(m_mainSettingsFragment);
                    m_mainSettingsFragment.refreshAccountSettingsPreference();
                    m_mainSettingsFragment.refreshPromoSettingsPreference();
                }

                if (m_notifSettingsFragment == null) {
                    m_notifSettingsFragment = new NotificationsSettingsFragment();
                    ft.add(R.id.mainFragmentsContent, m_notifSettingsFragment, TAG_FRAGMENT_NOTIF_SETTINGS).hide(m_notifSettingsFragment);
                }
                if (m_accSettingsFragment == null) {
                    m_accSettingsFragment = new AccountSettingsFragment();
                    ft.add(R.id.mainFragmentsContent, m_accSettingsFragment, TAG_FRAGMENT_ACCOUNT_SETTINGS).hide(m_accSettingsFragment);
                }

                ft.commit();
                break;
        }

        // Runs the queued commits now so setActionBar and updateSlingMenuMode see the attached
        // fragment. Any exception from this step is only logged.
        try {
            fm.executePendingTransactions();
        } catch (Exception e) {
            Log.d("ERROR", e.toString());
        }

        // Rebuilds the options menu, the action bar and the sliding mode for the new tab, then
        // hides the progress spinner, which may have been left on by the previous tab.
        invalidateOptionsMenu();
        setActionBar();
        updateSlingMenuMode();
        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onNavigationActionClicked(int item) {
        // Navigation action 0 starts spot creation; other action ids do nothing.
        switch (item) {
            case 0:
                onCreateSpotClick(); // Create spot click

                break;
        }
    }

    public void onCreateSpotClick() {

        Intent createSpotIntent = new Intent(this, SpotDataActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a spot screen already on the stack instead of stacking
        // another one.
        createSpotIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(createSpotIntent);
    }

    /**
     * Swaps the main settings page for the chosen subpage; the account page also refreshes its
     * email entry. Any exception, for example from a page that does not exist yet, is only
     * printed, and the current page stays as it was.
     */
    @Override
    public void sectionChanged(Class<? extends SherlockFragment> newSection)
    {
        try
        {
            if (newSection.equals(NotificationsSettingsFragment.class))
            {
                getSupportFragmentManager().beginTransaction().hide(m_mainSettingsFragment).show(
                        m_notifSettingsFragment).commit();
            }
            else if (newSection.equals(AccountSettingsFragment.class))
            {
                getSupportFragmentManager().beginTransaction().hide(m_mainSettingsFragment).show(
                        m_accSettingsFragment).commit();

                m_accSettingsFragment.refreshEmailPreference();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a context menu for one cloud item. Download is offered only for types 1, 2, 3 and 10,
     * the types this activity's prepare methods assign to pictures, audio, video and files.
     * Details opens CloudItemDetailsActivity for a result; share, remove and download call the
     * cloud fragment. Long-click always reports itself consumed.
     */
    @Override
    public boolean onCloudItemLongClick( final String targetCloudSbcode, int position, final CloudItemDataSt itemData ) {
        ContextMenuHelper.showContextMenu(this, new ContextMenuHelper.IContextMenuCreator() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                getSupportMenuInflater().inflate(R.menu.cloud_item, contextMenu);

                int itemType = itemData.getItemTypeInt();
                boolean downloadable = itemType == 1
                        || itemType == 3
                        || itemType == 2
                        || itemType == 10;
                contextMenu.findItem(R.id.menu_download)
                        .setVisible(downloadable)
                        .setEnabled(downloadable);

                contextMenu.setHeaderTitle(itemData.getItemTypeDescription(MainActivity.this));
            }
        }, new ContextMenuHelper.IMenuItemListener() {
            @Override
            public boolean onMenuItemClicked(MenuItem menuItem, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                boolean consumed = true;
                int itemId = menuItem.getItemId();
                if( itemId == R.id.menu_details ) {
                    try {
                        Intent intentDetailsActivity = new Intent( MainActivity.this, CloudItemDetailsActivity.class );
                        Log.d("MainActivity", "Target SBCode: " + targetCloudSbcode );
                        intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.InputSBCode", targetCloudSbcode );
                        // The item type is kept as a string. A non-numeric value throws
                        // NumberFormatException, which is caught, so the details screen silently
                        // does not open. Types 1, 2 and 3 pass through unchanged, 10 becomes 5 and
                        // 100 becomes 4, and any other value sends no ItemType extra.
                        int itemType = Integer.parseInt(itemData.getItemType());
                        switch( itemType ) {
                            case 1:
                                intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.ItemType", 1 );
                                break;
                            case 2:
                                intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.ItemType", 2 );
                                break;
                            case 3:
                                intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.ItemType", 3 );
                                break;
                            case 10:
                                intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.ItemType", 5 );
                                break;
                            case 100:
                                intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.ItemType", 4 );
                                break;
                        }
                        intentDetailsActivity.putExtra( "com.renlenix.spotbroslib.ItemData", itemData );
                        startActivityForResult( intentDetailsActivity, INTENT_RESULT_CLOUD_ITEM_DETAILS );
                    } catch( NumberFormatException ex ) {}
                } else if( itemId == R.id.menu_share ) {
                    shareCloudItems(new CloudItemDataSt[]{itemData});
                } else if( itemId == R.id.menu_remove ) {

                    m_myCloudFragment.handleRemoveOptionClick( new String[] { itemData.getItemMd5() }
                            , CloudFragment.RemoveOptionSource.ITEM_CONTEXT_MENU );
                } else if( itemId == R.id.menu_download ) {
                    // Download passes the no-WiFi size limit and returns false, so the menu does
                    // not count the click as consumed.
                    if( m_myCloudFragment != null ) m_myCloudFragment.download(itemData, RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI);
                    consumed = false;
                } else {
                    consumed = false;
                }
                return consumed;
            }
        });
        return true;
    }

    /**
     * Upload menu: pictures and videos open a second menu for gallery or camera, audio goes
     * straight to the gallery picker, and files open a chooser. Every path ends in
     * onActivityResult with its own request code.
     */
    @Override
    public boolean onUploadClick()
    {
        ContextMenuHelper.showContextMenu(this, R.menu.upload_to_cloud_menu,
                new ContextMenuHelper.IMenuItemListener() {
                    @Override
                    public boolean onMenuItemClicked(MenuItem item, View sourceView, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                        boolean consumed = true;
                        final int itemId = item.getItemId();
                        if( itemId == R.id.uploadPictureFromUploadToCloudMenu ) {

                            ContextMenuHelper.showContextMenu(MainActivity.this,
                                    R.menu.attachment_shortcut_image,
                                    new ContextMenuHelper.IMenuItemListener() {
                                        @Override
                                        public boolean onMenuItemClicked(MenuItem item, View sourceView, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                                            boolean consumed = true;
                                            int itemId = item.getItemId();
                                            if( itemId == R.id.insertPictureFromGalleryMenu ) {
                                                insertPictureFromGalleryClicked();

                                            } else if( itemId == R.id.insertPictureFromCameraMenu ) {
                                                insertPictureFromCameraClicked();
                                            } else {
                                                consumed = false;
                                            }
                                            return consumed;
                                        }
                                    });
                        } else if( itemId == R.id.uploadVideoFromUploadToCloudMenu ) {

                            ContextMenuHelper.showContextMenu(MainActivity.this,
                                    R.menu.upload_to_cloud_video,
                                    new ContextMenuHelper.IMenuItemListener() {
                                        @Override
                                        public boolean onMenuItemClicked(MenuItem item, View sourceView, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                                            boolean consumed = true;
                                            int itemId = item.getItemId();
                                            if( itemId == R.id.insertVideoFromGalleryMenu ) {
                                                insertVideoFromGalleryClicked();

                                            } else if( itemId == R.id.insertVideoFromCameraMenu ) {
                                                insertVideoFromCameraClicked();
                                            } else {
                                                consumed = false;
                                            }
                                            return consumed;
                                        }
                                    });
                        } else if( itemId == R.id.uploadAudioFromUploadToCloudMenu ) {
                            insertAudioFromGalleryClicked();

                        } else if( itemId == R.id.uploadFileFromUploadToCloudMenu ) {
                            // The chooser wraps a system GET_CONTENT request for any openable type
                            // and adds the bundled file picker as a labeled extra choice. Both
                            // return to the same request code, where the parcel or the data string
                            // tells them apart.
                            Intent uploadFileIntent = new Intent( Intent.ACTION_GET_CONTENT );
                            uploadFileIntent.setType( "*/*" );
                            uploadFileIntent.addCategory( Intent.CATEGORY_OPENABLE );

                            Intent exploreFSIntent;
                            exploreFSIntent = new Intent(Intent.ACTION_GET_CONTENT,
                                    null,
                                    MainActivity.this,
                                    ExFilePickerActivity.class);
                            exploreFSIntent.setType("*/*")
                                    .putExtra( "ViewType", 1 )
                                    .putExtra( "OnlyOneItem", true );
                            // The label and icon make the bundled file picker show as a separate
                            // entry in the chooser.
                            LabeledIntent labeledExploreFSIntent = new LabeledIntent( exploreFSIntent, getPackageName(),
                                            R.string.filesystem, R.drawable.icon);

                            Intent chooserIntent = Intent.createChooser(uploadFileIntent, null);
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ labeledExploreFSIntent } );
                            startActivityForResult( chooserIntent, INTENT_RESULT_CLOUD_UPLOAD_FILE_FROM_FILESYSTEM);
                        } else {
                            consumed = false;
                        }
                        return consumed;
                    }
                }
        );
        return true;
    }

    @Override
    public void onMultipleShareOptionClick(final CloudItemDataSt[] itemsData) {
        shareCloudItems(itemsData);
    }

    /**
     * Sharing a single item that is not a YouTube link asks whether to share inside the app or
     * with other apps. Several items, or a link, go straight to the in-app forward screen. The
     * local Helper class holds the forward code both paths use.
     */
    private void shareCloudItems(final CloudItemDataSt[] itemsData) {
        // Opens ShareAndForwardActivity to pick the recipients of the items, sent as attachments
        class Helper {
            void forward() {
                Intent share = new Intent("com.renlenix.actions.ACTION_GET_SBCODE_LIST", null, MainActivity.this, ShareAndForwardActivity.class);
                ArrayList<CloudItemDataSt> cid = new ArrayList<CloudItemDataSt>(Arrays.asList(itemsData));
                // The cloud items are converted to AttachmentSt entries before being passed. The
                // same attachment list comes back in the share result, where shareItems receives
                // it.
                share.putParcelableArrayListExtra(ShareAndForwardActivity.INPUT_ATTACHMENT_LIST, AttachmentsManager.getAttachmentStArrayListFromCloudItems(cid));
                startActivityForResult(share, INTENT_RESULT_SHARE_CLOUD_ITEM);
            }
        }

        if (itemsData.length == 1 && !(itemsData[0] instanceof YoutubeLinkCloudItemDataSt)) {
            ContextMenuHelper.showContextMenu(this, new ContextMenuHelper.IContextMenuCreator() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                    getSupportMenuInflater().inflate(R.menu.share_with, contextMenu);

                    String itemTitle = itemsData[0].getFilename();
                    contextMenu.setHeaderTitle(getString(R.string.share_x, itemTitle));

                    MenuItem shareWithinAppItem = contextMenu.findItem(R.id.share_within_app);
                    String thisAppName = getString(R.string.app_name);
                    shareWithinAppItem.setTitle(getString(R.string.share_within_app, thisAppName));
                }
            }, new ContextMenuHelper.IMenuItemListener() {
                @Override
                public boolean onMenuItemClicked(MenuItem menuItem, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                    if (menuItem.getItemId() == R.id.share_within_app) {
                        new Helper().forward();
                    }
                    else if (menuItem.getItemId() == R.id.share_with_other_apps)
                    {
                        // Sharing with other apps first downloads the item with ACTION_SHARE and
                        // the no-WiFi size limit. onCloudItemDownloadStart then shows the
                        // prepare-to-share dialog for it.
                        m_myCloudFragment.download(itemsData[0],
                                CloudFragment.ActionAfterDownload.ACTION_SHARE,
                                Long.valueOf(RenlenixConstants.MAX_FILE_SIZE_FOR_DOWNLOAD_NOWIFI));
                    }
                    // Returning false leaves the click marked as not consumed for both menu
                    // choices.
                    return false;
                }
            });
        }
        else
        {
            new Helper().forward();
        }
    }

    /**
     * Opens a chooser for picking any image from a gallery app; the selection returns under the
     * picture-from-gallery request code.
     */
    private void insertPictureFromGalleryClicked() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(i, ""), INTENT_RESULT_CLOUD_UPLOAD_PICTURE_FROM_GALLERY);
    }

    /**
     * The output URI is stored in the field before launch, so both onActivityResult and
     * onSaveInstanceState have it. A null file name shows a toast and starts nothing, and so does
     * a missing camera app.
     */
    private void insertPictureFromCameraClicked() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = FileSystemManager.getNewImageFile();

        if (fileName != null)
        {
            m_pictureTmpFile = Uri.fromFile(new File(fileName));
            i.putExtra(MediaStore.EXTRA_OUTPUT, m_pictureTmpFile);
            try {
                startActivityForResult(i, INTENT_RESULT_CLOUD_UPLOAD_PICTURE_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.camera_application_not_found));
            }
        }
        else
        {
            showToast(getString(R.string.could_not_create_picture_file));
        }
    }

    private void insertVideoFromGalleryClicked() {
        Intent i = new Intent();
        i.setType("video/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(i, ""), INTENT_RESULT_CLOUD_UPLOAD_VIDEO_FROM_GALLERY);
    }

    /**
     * The recording is capped at the app's maximum file size. A "low" quality setting adds
     * EXTRA_VIDEO_QUALITY 0, the MediaStore low-quality value. On Jelly Bean and later the output
     * goes to the fixed temp file that onActivityResult reads back.
     */
    private void insertVideoFromCameraClicked() {
        Intent i = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );
        i.putExtra( MediaStore.EXTRA_SIZE_LIMIT, RenlenixConstants.getMaxFileSize() );
        if( getActivityBase().getSettings().getRecordingVideoQuality().equals( "low" ) )
            i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileSystemManager.getTmpDirectory(), "VideoFileName.mp4")));
            }
            startActivityForResult(i, INTENT_RESULT_CLOUD_UPLOAD_VIDEO_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.camera_application_not_found));
        }
    }

    /**
     * Opens a chooser for any audio file; the result is routed through prepareAndUpload by its
     * MIME type.
     */
    private void insertAudioFromGalleryClicked() {
        Intent i = new Intent();
        i.setType("audio/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(i, ""), INTENT_RESULT_CLOUD_UPLOAD_AUDIO_FROM_GALLERY);
    }

    /**
     * Rebuilds the action bar from scratch for m_currentTabId: it clears tabs, the custom view and
     * the title, then installs what the tab needs. It calls itself to switch the chats tab between
     * its normal and search layouts, which m_bChatShowingSearchView selects.
     */
    public void setActionBar() {
        // Borrar todas las tabs
        ActionBar actionBar = getSupportActionBar();
        actionBar.removeAllTabs();

        // Limpiar el custom view
        actionBar.setCustomView(null);
        actionBar.setDisplayShowCustomEnabled(false);

        // Borrar el título
        actionBar.setTitle(null);

        switch (m_currentTabId) {
            case 0: {
                // In normal chats mode the custom view's buttons map as follows: 0 notifications,
                // 1 requests, 2 switches to search mode, 3 opens the contact panel. Button 3 also
                // marks the agenda notification dismissed, uploads settings, and zeroes the
                // contact-list badge.
                if (!m_bChatShowingSearchView) {
                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setIcon(UIUtils.resolveAttribute(this, R.attr.optionsMenuIcon));
                    m_myChatsABView.setOnActionButtonClickListener(new MyChatsActionBarCustomView.OnActionButtonClickListener() {
                        @Override
                        public void onActionButtonClick(int button) {
                            switch (button) {
                                case 0:
                                    m_chatsFragment.onActionBarItemClicked(ChatsFragment.ActionBarItem.Notifications,
                                            m_myChatsABView.getPendingRequestsButton(),
                                            m_myChatsABView.getNotificationsButton(),
                                            m_myChatsABView.getSearchButton());
                                    break;
                                case 1:
                                    m_chatsFragment.onActionBarItemClicked(ChatsFragment.ActionBarItem.Requests,
                                            m_myChatsABView.getPendingRequestsButton(),
                                            m_myChatsABView.getNotificationsButton(),
                                            m_myChatsABView.getSearchButton());
                                    break;

                                case 2:
                                    m_bChatShowingSearchView = true;
                                    setActionBar();
                                    break;

                                case 3:
                                    getSlidingMenu().showSecondaryMenu();
                                    m_activityBase.getSettings().setAgendaNotificationDismissed(true);
                                    m_activityBase.getSettings().uploadSettings();
                                    setOpenContactListButtonNotificationCount(0);
                                    break;
                            }
                        }
                    });
                    actionBar.setCustomView(m_myChatsABView);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                    m_bChatShowingSearchView = false;
                } else {
                    // In search mode, a fresh search view is inflated with a contacts-and-groups
                    // adapter. Enter runs a discover search and leaves search mode. Picking a
                    // suggestion opens its chat: a ContactItem as conversation type "C" with its
                    // gender, a GroupSpotsItem with its own conversation type.
                    m_bChatShowingSearchView = true;

                    actionBar.setHomeButtonEnabled(true);
                    actionBar.setIcon(UIUtils.resolveAttribute(this, R.attr.optionsMenuIcon));
                    View view = getLayoutInflater().inflate(R.layout.actionbar_main_activity_search, null);
                    final SimpleSearchView searchView = (SimpleSearchView) view.findViewById(R.id.searchView);
                    searchView.setAdapter(new SearchViewAdapter(this));
                    searchView.setDropDownBackgroundResource(R.color.sb_contact_list_background_color);

                    searchView.setSearchListener(new SimpleSearchView.ISearchListener() {
                        @Override
                        public void searchOnTextChanged(String searchText) {

                        }

                        @Override
                        public void searchOnEnter(String searchText) {

                            // Posted so that the action bar is rebuilt after the search view's own
                            // callback has finished.
                            searchView.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_bChatShowingSearchView = false;
                                    setActionBar();
                                }
                            });

                            DiscoverFragment.doSearch(0, "", searchText, MainActivity.this);
                        }
                    });

                    searchView.setDropDownOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapter, View v,
                                                int position, long id) {
                            m_bChatShowingSearchView = false;
                            if ( v instanceof ContactItem ) {
                                ContactItem ci = ( ContactItem ) v;
                                m_activityBase.startChatActivity( MainActivity.this, ci.getSBCode(), "C", ci.m_gender );
                            } else if( v instanceof GroupSpotsItem ) {
                                GroupSpotsItem gsi = ( GroupSpotsItem ) v;
                                m_activityBase.startChatActivity( MainActivity.this, gsi.getSBCode(), gsi.getConversationType(), "" );
                            }
                            setActionBar();
                        }
                    });

                    // Start searching from the first character
                    searchView.setThreshold(1);

                    // Puntero de la PlaceHolder view donde ubicaré los resutlados de auto completado
                    searchView.setDropDownAnchor(R.id.searchPlaceHolderView);

                    // Focus and keyboard are requested after the view is laid out in the action
                    // bar; doing it at once could target a view not yet attached.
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
                            // When the view loses or gains focus, search mode is cleared unless
                            // the search view handles it as its own back step.
                            if (!searchView.handleBackPressed()) {
                                m_bChatShowingSearchView = false;
                            }
                        }

                    });
                    actionBar.setCustomView(view);
                    actionBar.setDisplayShowCustomEnabled(true);
                }
                break;
            }
            case 1:
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle( R.string.discover );
                actionBar.setIcon( UIUtils.resolveAttribute( this, R.attr.optionsMenuIcon ) );
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

                break;
            case 2: {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setIcon(UIUtils.resolveAttribute(this, R.attr.optionsMenuIcon));
                // The cloud tab shows a custom view with the current section label and a button
                // that opens the cloud section menu. m_cloudMenuText keeps the label view so
                // onCloudCategoryClick can update it later.
                View viewActionBar = getLayoutInflater().inflate(R.layout.actionbar_cloud_fragment, null);
                m_cloudMenuText = (TextView) viewActionBar.findViewById(R.id.text_cloud_menu);
                View menuButton = viewActionBar.findViewById(R.id.sb_cloud_click_menu);

                m_cloudMenuText.setText(m_myCloudFragment.getCurrentSectionLabel());

                menuButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( m_myCloudFragment != null )
                            m_myCloudFragment.setVisibleCloudMenu();

                    }
                });

                actionBar.setCustomView(viewActionBar);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                break;
            }
            case 3: {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setTitle(R.string.settings);
                actionBar.setIcon(UIUtils.resolveAttribute(this, R.attr.optionsMenuIcon));
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                break;
            }
        }
    }

    /**
     * Discover (tab 1) adds a collapsible search action; cloud (tab 2) inflates its options menu;
     * other tabs add nothing here before the superclass call.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getSupportMenuInflater();

        switch( m_currentTabId )
        {
            case 1:
                MenuItem searchItem = menu.add( "Search" );
                searchItem.setIcon(R.drawable.sb_search_icon_holo_dark)
                        .setActionView(R.layout.actionbar_main_activity_search)
                        .setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );

                // getItem(0) is the search item added just above, so this relies on the menu being
                // empty when the method starts.
                final SimpleSearchView searchView = (SimpleSearchView) menu.getItem(0).getActionView().findViewById(R.id.searchView);

                // Each expansion installs a new search listener; Enter collapses the action view
                // (posted) and runs a discover search.
                menu.getItem(0).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(final MenuItem item) {

                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                searchView.requestFocus();
                                searchView.showKeyBoard();
                            }
                        });

                        searchView.setSearchListener(new SimpleSearchView.ISearchListener() {
                            @Override
                            public void searchOnTextChanged(String searchText) {

                            }

                            @Override
                            public void searchOnEnter(String searchText) {
                                searchView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.collapseActionView();
                                    }
                                });

                                DiscoverFragment.doSearch(0, "", searchText, MainActivity.this);
                            }
                        });
                        return true;
                    }

                    // Collapsing always hides the keyboard. If the search view handles the step as
                    // back, this returns false and the action view stays expanded; otherwise the
                    // collapse goes ahead.
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        boolean consumed = false;
                        View cf = MainActivity.this.getCurrentFocus();
                        if (cf != null) {
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Occultar el teclado si está visible cuando se contrae
                            imm.hideSoftInputFromWindow(cf.getWindowToken(), 0);
                        }
                        if (searchView.handleBackPressed()) {
                            return consumed;
                        }
                        return true;
                    }
                });
                break;
            case 2:
                inflater.inflate( R.menu.cloud_activity_options, menu );
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Discover and cloud return true without calling the superclass, so their menus are always
     * shown; the cloud tab also retitles its options item from the edit-mode flag. Other tabs use
     * the superclass result.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu theMenu )
    {
        boolean handled = false;
        switch( m_currentTabId )
        {
            case 1:
                handled = true;
                break;
            case 2: {
                MenuItem optionsItem = theMenu.findItem(R.id.menu_options);

                // Título del menú Options según el modo de edición del cloud
                optionsItem.setTitle(!m_bCloudFragmentEditMode ? R.string.menu_options_text : R.string.menu_cancel_text);

                handled = true;
                break;
            }
            default:
                handled = super.onPrepareOptionsMenu(theMenu);
                break;
        }
        return handled;
    }

    /**
     * Home toggles the left panel and also leaves chat search mode if it is on. menu_options tells
     * the cloud fragment to change its edit mode. showOptionsMenu toggles the right panel.
     * Anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = true;
        SlidingMenu slidingMenu = getSlidingMenu();
        int itemId = item.getItemId();
        if( itemId == android.R.id.home )
        {
            // Si el panel izquierdo está abierto ocultarlo desde el botón home o viceversa.
            if( slidingMenu.isMenuShowing() )
                slidingMenu.showContent();
            else
                slidingMenu.showMenu();

            // Check if it's the Chats fragment
            if (getCurrentFragment() instanceof ChatsFragment && m_bChatShowingSearchView) {
                m_bChatShowingSearchView = false;
                setActionBar();
            }
        }
        else if( itemId == R.id.menu_options )
        {
            m_myCloudFragment.setEditMode();
        }
        else if( itemId == R.id.showOptionsMenu )
        {
            if( slidingMenu.isSecondaryMenuShowing() )
                slidingMenu.showContent();
            else
                slidingMenu.showSecondaryMenu();
        }
        else
        {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onCloudCategoryClick(String label) {
        // Assumes the cloud action bar has been built, since m_cloudMenuText is assigned only
        // there.
        m_cloudMenuText.setText(label);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCloudModeChanged(boolean bEditMode) {
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the options title follows
        // the new mode.
        m_bCloudFragmentEditMode = bEditMode;

        // Refrescar el menú para actualizar el título de Options
        invalidateOptionsMenu();
    }

    @Override
    public void onCloudItemSelected(int counter)
    {
    }

    @Override
    public void setUnreadNotificationCount(int count) {
        // The chats fragment reports counts here, and they are forwarded to the badges on the
        // chats action bar view.
        m_myChatsABView.setNotificationCount(count);
    }

    @Override
    public void setPendingRequestCount(int count) {
        m_myChatsABView.setPendingRequestCount(count);
    }

    @Override
    public void setOpenContactListButtonNotificationCount(int count) {
        m_myChatsABView.setContactListNotificationCount(count);
    }

    public MyChatsActionBarCustomView getChatActionBar() {
        return m_myChatsABView;
    }

    /**
     * Only the positive button opens a chat. Chat type 1 opens as ("C", "M"), 2 as ("G", "G") and
     * 3 as ("S", "S"), and other types open nothing. Navigation item 0 is then selected on any
     * positive answer.
     */
    @Override
    public void onOpenChatDialogButtonClick(int button, String chatSbcode, String chatName,
            int chatType) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                switch (chatType) {
                    case 1:
                        m_activityBase.startChatActivity( this, chatSbcode, "C", "M" );
                        break;
                    case 2:
                        m_activityBase.startChatActivity( this, chatSbcode, "G", "G" );
                        break;
                    case 3:
                        m_activityBase.startChatActivity(this, chatSbcode, "S", "S");
                        break;
                }
                m_navigationFragment.setSelectedNavigationItem(0);
                break;
        }
    }

    /**
     * Package-private so the nested upload fragment can add newly uploaded items to the list.
     */
    CloudFragment m_myCloudFragment;
    private ChatsFragment m_chatsFragment;
    private DiscoverFragment m_discoverFragment;
    private SettingsFragment m_settingsFragment;
    private MainSettingsFragment m_mainSettingsFragment;
    private NotificationsSettingsFragment m_notifSettingsFragment;
    private AccountSettingsFragment m_accSettingsFragment;
    private Uri m_pictureTmpFile;
    private MyChatsActionBarCustomView m_myChatsABView;
    private NumberIndicatorView m_notificationsIndicator, m_pendingRequestsIndicator;
    private NavigationFragment m_navigationFragment;
    /**
     * Static, so it is shared by all instances, and each onCreateInternal overwrites it with the
     * fragment found or created for that activity.
     */
    private static RequestResultListenerFragment m_requestResultListenerFragment;
    private UploadToCloudAsyncTasksFragment m_uploadAsyncTaskFragment;
    private GcmRegistrationTask m_gcmRegistrationTask;
    private boolean m_bChatShowingSearchView = false;
    /**
     * Holds the first email entry until the confirmation dialog compares against it.
     */
    private String m_entredNewEmail;
    /**
     * Stores the MD5 of the first password entry; the confirmation step compares against it and
     * sends it.
     */
    private String m_entredNewPwdMD5;

    /**
     * Non-null while the enterprise activity ping runs, so notifyAppActivity never starts a second
     * one.
     */
    private AsyncTask<Void,Void,Void> m_notifyAppActivityTask = null;
    /**
     * Clears any forced draggable-space state, then sets the sliding menu for the visible
     * fragment. Cloud and settings allow only the left panel, chats allows both, and all three use
     * full-screen dragging when the setting is on. Discover forces draggable space off and
     * disables dragging but keeps the previous mode. For example, with dragging enabled on the
     * cloud tab, the mode is LEFT with full-screen touch.
     */
    public void updateSlingMenuMode(){
        ProcessSettings settings = getActivityBase().getSettings();
        settings.setForcedDraggableSpaceEnabledState(null);
        boolean draggableSpace = settings.getDraggableSpace();
        if (getCurrentFragment() instanceof CloudFragment) {
            getSlidingMenu().setMode(SlidingMenu.LEFT);
            getSlidingMenu().setTouchModeAbove(draggableSpace ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
        } else if (getCurrentFragment() instanceof ChatsFragment) {
            getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
            getSlidingMenu().setTouchModeAbove(draggableSpace ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
        } else if (getCurrentFragment() instanceof DiscoverFragment) {
            settings.setForcedDraggableSpaceEnabledState(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else if (getCurrentFragment() instanceof MainSettingsFragment) {
            getSlidingMenu().setMode(SlidingMenu.LEFT);
            getSlidingMenu().setTouchModeAbove(draggableSpace ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
        }
    }

    @Override
    protected void onStart() {
        if(Properties.isEnterpriseBehaviour())
        {
            // In enterprise builds every start sends an activity ping, at most one at a time.
            notifyAppActivity();
        }
        updateSlingMenuMode();
        super.onStart();
    }

    /**
     * Waits 5 s, calls the API, then sleeps 55,000 ms (11 × 5000) before onPostExecute clears the
     * field. Calls from onStart in that window are therefore ignored, so pings are at least about
     * 60 s apart. The task runs on its own single-thread executor.
     */
    private void notifyAppActivity(){
        if (m_notifyAppActivityTask == null){
            m_notifyAppActivityTask  = new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... arg0) {
                    try {
                        Thread.sleep(5 * 1000);
                        getActivityBase().getApi().notifyAppActivity();
                        Thread.sleep(11 * 5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    m_notifyAppActivityTask = null;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    m_notifyAppActivityTask = null;
                }
            };
            m_notifyAppActivityTask.executeOnOwnNewSingleThreadExecutor() ;
        }
    }

    /**
     * Returns null when no thumbnail fetcher instance exists for this fragment manager; onResume
     * and onPause check for that.
     */
    public ImageFetcher getImageFetcher() {
        ThubnailImageFetcher imageFetcher = ThubnailImageFetcher.getInstance(getSupportFragmentManager());
        return imageFetcher != null ? imageFetcher.getImageFetcher() : null;
    }

    @Override
    public void onOpenSettingsClick() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Answers from the "file too heavy" dialog: open ignores the size, download and
     * download-and-share pass a null size limit. Nothing happens when the cloud fragment does not
     * exist.
     */
    @Override
    public void onHeavyCloudItemDialogButtonClick(FileTooHeavyDialogFragment.DialogButton button,
            CloudItemDataSt cloudItem) {
        switch (button) {
            case BUTTON_OPEN:
                if (m_myCloudFragment != null) {
                    m_myCloudFragment.previewItemIgnoreSize(cloudItem);
                }
                break;
            case BUTTON_DOWNLOAD:
                if (m_myCloudFragment != null) {
                    m_myCloudFragment.download(cloudItem, CloudFragment.ActionAfterDownload.ACTION_NONE, null);
                }
                break;
            case BUTTON_DOWNLOAD_AND_SHARE:
                if (m_myCloudFragment != null) {
                    m_myCloudFragment.download(cloudItem, CloudFragment.ActionAfterDownload.ACTION_SHARE, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Showing sets the progress value to 10000 and turns on the indeterminate spinner only on the
     * cloud tab. Hiding always turns it off.
     */
    @Override
    public void onShowProgressSpinerActionBar(boolean flag) {
        if (flag) {
            setSupportProgress(10000);
            if (m_currentTabId == 2) {
                setSupportProgressBarIndeterminateVisibility(flag);
            }
        } else {
            setSupportProgressBarIndeterminateVisibility(flag);
        }
    }

    /**
     * Enterprise builds ask for a single email through an input dialog. Other builds offer a menu:
     * email reads the ACL mode and domain list in the background, then opens the invite screen for
     * a result. "See all" sends a plain-text invitation through any app.
     */
    @Override
    public void onInviteFriendsClick() {
        if (Properties.isEnterpriseBehaviour()) {
            InputDialogFragment.newInstance(DIALOG_TAG_ENTER_EMAIL_TO_INVITE, null, getString(R.string.dlg_enter_email_to_invite_msg), 2,
                    getString(R.string.invite), false).show(getSupportFragmentManager(), "InputDialogFragment");
        } else {
            ContextMenuHelper.showContextMenu(this, new ContextMenuHelper.IContextMenuCreator() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                    getSupportMenuInflater().inflate(R.menu.invite_friends, contextMenu);
                    contextMenu.setHeaderTitle(R.string.invite_popup_title);
                }
            }, new ContextMenuHelper.IMenuItemListener() {
                @Override
                public boolean onMenuItemClicked(MenuItem menuItem, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.email) {
                        android.os.AsyncTask<Void, Void, Void> task = new android.os.AsyncTask<Void, Void, Void>() {
                            private RenleNixDataBaseUtils.UserRegistrationTable.ACLModes mACLMode;
                            private ArrayList<String> mDomains;

                            @Override
                            protected Void doInBackground(Void... params) {
                                mACLMode = getActivityBase().getDataBase().getACLMode();
                                mDomains = getActivityBase().getDataBase().getACLDomainList();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // The domain list goes in as its toString form, for example
                                // "[a.com, b.com]".
                                startActivityForResult(ChatsFragment.getInviteFriendsActivityIntent(MainActivity.this,
                                        mDomains.toString(), mACLMode, false), INTENT_RESULT_INVITE_BY_EMAIL_LIST);
                            }
                        };
                        task.execute();
                    } else if (itemId == R.id.see_all) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_via_others));
                        startActivity(i);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onActivateTBDialogButtonClick(int which) {
        // A positive answer opens the invite screen with invite target 1 and a minimum of 10
        // recipients.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                Intent intent = new Intent("com.renlenix.actions.ACTION_ACTIVATE_PROMO");
                intent.setClass(this, InviteFriendsActivity.class);
                intent.putExtra("com.renlenix.spotbroslib.INVITE_BY_EMAIL_TARGET", 1);
                intent.putExtra("com.renlenix.spotbroslib.INVITE_MIN_RECIPIENTS", 10);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * After the user gives a file a name, a new metadata object is built with that name, and its
     * format is the name's extension. For example "report.pdf" gives format "pdf". The upload then
     * runs without the extension check.
     */
    @Override
    public void onRenameFileDialogButtonClick(int button, String filePath, String filename) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE: {
                FileCloudItemMetadataSt metadata = new FileCloudItemMetadataSt();
                metadata.setOrigName(filename);
                String fileExtension = FileUtils.getExtension(filename).trim();
                metadata.setFormat(fileExtension);
                m_uploadAsyncTaskFragment.forceUploadFile(filePath, metadata.toJSON().toString());
                break;
            }
        }
    }

    /**
     * Nothing happens for one APP_BEHAVIOUR value. Otherwise a menu offers validation, shown only
     * while the email is not validated, and email change, which starts the password prompt chain.
     */
    @Override
    public void emailSectionClicked() {
        Log.v("MainActivity", "emailSectionClicked");
        if (!"IMbox.me".equals(Properties.APP_BEHAVIOUR)) {
            ContextMenuHelper.showContextMenu(this, new ContextMenuHelper.IContextMenuCreator() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                    getSupportMenuInflater().inflate(R.menu.email_options, contextMenu);
                    boolean validatedEmail = getActivityBase().getDataBase().getValidatedEmail();
                    contextMenu.findItem(R.id.email_options_menu_validate)
                            .setVisible(!validatedEmail)
                            .setEnabled(!validatedEmail);
                }
            }, new ContextMenuHelper.IMenuItemListener() {
                @Override
                public boolean onMenuItemClicked(MenuItem menuItem, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
                    boolean consumed = true;
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.email_options_menu_validate) {
                        Log.v("MainActivity", "Validate email");
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(getString(R.string.dlg_validate_email_msg,
                                        getActivityBase().getSettings().getUserAccountEmail()))
                                .setPositiveButton(R.string.dlg_continue_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("MainActivity", "Validate email continue");
                                        m_accSettingsFragment.sendValidationEmail();
                                    }
                                })
                                .setNegativeButton(R.string.menu_cancel_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else if (itemId == R.id.email_options_menu_change) {
                        Log.v("MainActivity", "Change email");
                        // The email change begins by asking for the current password with
                        // DIALOG_TAG_ENTER_PASSWORD_FOR_EMAIL_CHANGE.
                        InputDialogFragment.newInstance(DIALOG_TAG_ENTER_PASSWORD_FOR_EMAIL_CHANGE, null,
                                getString(R.string.dlg_enter_pwd_msg, getString(R.string.app_name)), 1,
                                getString(R.string.dlg_continue_button), false)
                                .show(getSupportFragmentManager(), "InputDialogFragment");
                    } else {
                        consumed = false;
                    }
                    return consumed;
                }
            });
        }
    }

    @Override
    public void passwordSectionClicked() {
        Log.v("MainActivity", "passwordSectionClicked");
        InputDialogFragment.newInstance(DIALOG_TAG_ENTER_NEW_PASSWORD_FOR_PASSWORD_CHANGE, null, getString(R.string.dlg_enter_new_pwd_msg), 1,
                getString(R.string.dlg_continue_button), false).show(getSupportFragmentManager(), "InputDialogFragment");
    }

    @Override
    public void logoutSectionClicked() {
        Log.v("MainActivity", "logoutSectionClicked");
        // Logout asks for confirmation through an input dialog; the answer comes back under
        // DIALOG_TAG_CONFIRM_LOGOUT.
        InputDialogFragment.newInstance(DIALOG_TAG_CONFIRM_LOGOUT, null, getString(R.string.account_password_setting_logout_confirm_msg), 3,
                getString(R.string.dlg_continue_button), false).show(getSupportFragmentManager(), "InputDialogFragment");
    }

    /**
     * Continues each dialog chain by request code, acting only on the positive button. Email
     * change: the MD5 of the typed password must equal the stored password ignoring case, then the
     * new email is entered twice and compared ignoring case. Password change: the MD5 of the first
     * entry is kept, and the MD5 of the second must match. Invite and logout are single steps.
     */
    @Override
    public void onInputDialogClick(int requestCode, int button, CharSequence text) {
        switch (requestCode) {
            case DIALOG_TAG_ENTER_PASSWORD_FOR_EMAIL_CHANGE:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if (Utils.GetMd5DigestString(text.toString())
                            .equalsIgnoreCase(getActivityBase().getDataBase().GetPassword())) {
                        InputDialogFragment.newInstance(DIALOG_TAG_ENTER_NEW_EMAIL, null, getString(R.string.dlg_enter_new_email_msg), 0,
                                getString(R.string.dlg_continue_button), false)
                                .show(getSupportFragmentManager(), "InputDialogFragment");
                    } else {
                        showToast(getString(R.string.dlg_wrong_pwd_msg));
                    }
                }
                break;
            case DIALOG_TAG_ENTER_NEW_EMAIL:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    m_entredNewEmail = text.toString();
                    InputDialogFragment.newInstance(DIALOG_TAG_ENTER_NEW_EMAIL_CONFIRMATION, null, getString(R.string.dlg_enter_new_email_confirm_msg), 0,
                            getString(R.string.dlg_finish_button), false)
                            .show(getSupportFragmentManager(), "InputDialogFragment");
                }
                break;
            case DIALOG_TAG_ENTER_NEW_EMAIL_CONFIRMATION:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if (text.toString().equalsIgnoreCase(m_entredNewEmail)) {
                        m_accSettingsFragment.sendEmailChangeRequest(m_entredNewEmail);
                    } else {
                        showToast(getString(R.string.dlg_emails_dont_match_msg));
                    }
                }
                break;
            case DIALOG_TAG_ENTER_NEW_PASSWORD_FOR_PASSWORD_CHANGE:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    m_entredNewPwdMD5 = Utils.GetMd5DigestString(text.toString());
                    InputDialogFragment.newInstance(DIALOG_TAG_ENTER_NEW_PASSWORD_FOR_PASSWORD_CHANGE_CONFIRMATION, null, getString(R.string.dlg_enter_new_pwd_confirm_msg), 1,
                            getString(R.string.dlg_finish_button), false)
                            .show(getSupportFragmentManager(), "InputDialogFragment");
                }
                break;
            case DIALOG_TAG_ENTER_NEW_PASSWORD_FOR_PASSWORD_CHANGE_CONFIRMATION:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if (Utils.GetMd5DigestString(text.toString()).equalsIgnoreCase(m_entredNewPwdMD5)) {
                        m_accSettingsFragment.sendPasswordChangeRequest(m_entredNewPwdMD5);
                    } else {
                        showToast(getString(R.string.dlg_pwd_dont_match_msg));
                    }
                }
                break;
            case DIALOG_TAG_ENTER_EMAIL_TO_INVITE:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    final String email = text.toString().trim();
                    Log.d("MainActivity", "Invite contact with email: " + email);
                    // A trimmed address that does not match the email pattern shows an error and
                    // leaves the switch without starting the lookup task.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.invite_response_error_email_format))
                                .setPositiveButton(getString(R.string.btn_accept), null)
                                .create();
                        dialog.show();
                        break;
                    }
                    android.os.AsyncTask<Void, Void, Void> task = new android.os.AsyncTask<Void, Void, Void>() {
                        private RenleNixDataBaseUtils.UserRegistrationTable.ACLModes mACLMode;
                        private ArrayList<String> mDomains;

                        @Override
                        protected Void doInBackground(Void... params) {
                            mACLMode = getActivityBase().getDataBase().getACLMode();
                            mDomains = getActivityBase().getDataBase().getACLDomainList();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // && binds tighter than ||, so the invite is refused when the mode is
                            // ACL and the email's domain is not in the list, or when the mode is
                            // Closed or Unset. For example, ACL mode with a matching domain goes
                            // on to upload.
                            if (mACLMode == RenleNixDataBaseUtils.UserRegistrationTable.ACLModes.ACLModeACL
                                    && !ContactsContractUtils.isSameDomain(email, mDomains, true)
                                    || mACLMode == RenleNixDataBaseUtils.UserRegistrationTable.ACLModes.ACLModeClosed
                                    || mACLMode == RenleNixDataBaseUtils.UserRegistrationTable.ACLModes.ACLModeUnset) {
                                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                        .setMessage(getString(R.string.invite_response_permission_error))
                                        .setPositiveButton(getString(R.string.btn_accept), null)
                                        .create();
                                dialog.show();
                            } else {
                                // The email book id is the MD5 hex of the address bytes, and the
                                // list holds only that address. The result arrives at
                                // m_requestResultListenerFragment, which shows success or error
                                // feedback.
                                String emailbookId = ServiceUtils.GetMd5HexString(email.getBytes());
                                getActivityBase().getApi().UploadEmailBook(new ArrayList<String>() {
                                    private static final long serialVersionUID = 1L;

                                    {
                                        add(email);
                                    }
                                }, emailbookId, LanguageCodesHelper.GetRenlenixLanguageCode(), "M", false,
                                        m_requestResultListenerFragment);
                                showToast(getString(R.string.msg_inviting_cont), false);
                            }
                        }
                    };
                    task.execute();
                }
                break;
            case DIALOG_TAG_CONFIRM_LOGOUT:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    // Disconnect runs in the background and any exception is only printed.
                    // onPostExecute always finishes and opens the login screen, whether or not the
                    // disconnect succeeded.
                    android.os.AsyncTask<Void, Void, Void> logoutTask = new android.os.AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                m_activityBase.getApi().DoDisconnect(true, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void bSucceded) {
                            finish();
                            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    };
                    logoutTask.execute();
                }
                break;
        }
    }

    /**
     * The dialog variant follows the after-download action. It starts indeterminate until the
     * first progress update, and cancelling it cancels the cloud download.
     */
    @Override
    public void onCloudItemDownloadStart(String filename, long fileLength,
            CloudFragment.ActionAfterDownload actionAfterDownload) {
        switch (actionAfterDownload) {
            case ACTION_NONE:
                m_downloadAttachmentProgressDialog = FileProgressDialog.getDefaultDownloadFileProgressDialog(this, filename, fileLength);
                break;
            case ACTION_OPEN:
                m_downloadAttachmentProgressDialog = FileProgressDialog.getDefaultOpenFileProgressDialog(this, filename, fileLength);
                break;
            case ACTION_SHARE:
                m_downloadAttachmentProgressDialog = FileProgressDialog.getDefaultPrepareFileProgressDialog(this, filename, fileLength);
                break;
        }
        m_downloadAttachmentProgressDialog.setIndeterminate(true);
        m_downloadAttachmentProgressDialog.setCancelable(true);
        m_downloadAttachmentProgressDialog.setCanceledOnTouchOutside(false);
        m_downloadAttachmentProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (m_myCloudFragment != null)
                    m_myCloudFragment.cancelDownload();
            }
        });
        m_downloadAttachmentProgressDialog.show();
    }

    @Override
    public void onCloudItemDownloadProgressUpdate(int progress) {
        // The first update switches the dialog from indeterminate to a percentage.
        if (m_downloadAttachmentProgressDialog != null) {
            m_downloadAttachmentProgressDialog.setIndeterminate(false);
            m_downloadAttachmentProgressDialog.setProgress(progress);
        }
    }

    @Override
    public void onCloudItemDownloadFinish(boolean success) {
        // Success and failure both just close the dialog.
        if (m_downloadAttachmentProgressDialog != null) {
            m_downloadAttachmentProgressDialog.dismiss();
        }
    }

    /**
     * On a positive answer, the upload continues from the attachment type uploadCheckLength stored
     * in the extras. Type 2 uploads audio and type 3 uploads video with its metadata. Type 10 goes
     * through the extension check and may still ask for a new name. Other buttons drop the upload.
     */
    @Override
    public void onUploadFileTooHeavyDialogClick(int button, String fileSource, Bundle extras) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                if (extras != null) {
                    switch (extras.getInt("attachmentType")) {
                        case 2:
                            m_uploadAsyncTaskFragment.forceUploadAudio(fileSource);
                            break;
                        case 3: {
                            String videoMetadata = extras.getString("metadata");
                            m_uploadAsyncTaskFragment.forceUploadVideo(fileSource, videoMetadata);
                            break;
                        }
                        case 10: {
                            String fileExtension = extras.getString("extension");
                            String fileMetadata = extras.getString("metadata");
                            m_uploadAsyncTaskFragment.uploadFileCheckExtension(fileSource, fileExtension, fileMetadata);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPromoStatusChanged(int status) {
        // The main settings page, when it exists, refreshes its promo entry to show the new
        // status.
        if (m_mainSettingsFragment != null) {
            m_mainSettingsFragment.refreshPromoSettingsPreference();
        }
    }

    /**
     * Maps an error notification to the reason that handleIntent reads. Unmatched types fall back
     * to the credentials reason, so for example CredentialsFailed and any unknown type both give
     * 0, while InvalidActivationCode gives 1.
     */
    public static int getShowLoginReason(NotificationsDefinitions.NotificationType n) {
        int showLoginReason = INPUT_SHOW_LOGIN_ACTIVITY_REASON_CREDENTIALS;
        switch (n) {
            case CredentialsFailed:
                showLoginReason = INPUT_SHOW_LOGIN_ACTIVITY_REASON_CREDENTIALS;
                break;
            case InvalidActivationCode:
                showLoginReason = INPUT_SHOW_LOGIN_ACTIVITY_REASON_ACTIVATION;
                break;
            case AccountDisabled:
                showLoginReason = INPUT_SHOW_LOGIN_ACTIVITY_REASON_ACCOUNT_DISABL;
                break;
            case DomainNotWhitelisted:
                showLoginReason = INPUT_SHOW_LOGIN_ACTIVITY_REASON_DOMAIN_DISABL;
                break;
            case ClientTooOld:
                showLoginReason = INPUT_SHOW_LOGIN_ACTIVITY_REASON_CLIENT_OLD;
                break;
            default:
                break;
        }
        return showLoginReason;
    }

    /**
     * Compares the GCM registration state with the token stored in the database. Not registered:
     * it registers with the sender id. Registered with an empty id: it unregisters. Registered
     * with a token that differs from a non-empty stored one: it updates the database and sends the
     * new token through the state machine. Registered with no stored token: it unregisters.
     * Matching tokens need no action.
     */
    private class GcmRegistrationTask extends android.os.AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            GCMIntentService.LogPush("[GcmRegistrationTask] doInBackground");

            // These checks run before any registration call so the device and manifest are
            // verified first.
            GCMRegistrar.checkDevice(RenlenixApplication.getAppContext());
            GCMRegistrar.checkManifest(RenlenixApplication.getAppContext());

            final boolean bRegistered = GCMRegistrar.isRegistered(RenlenixApplication.getAppContext());
            final String deviceToken = GCMRegistrar.getRegistrationId(RenlenixApplication.getAppContext());

            String dbDeviceToken = ActivityBase.getInstance().getDataBase().getDeviceToken();
            GCMIntentService.LogPush("[GcmRegistrationTask] Registered: " + bRegistered + ", RegistrationId: " + deviceToken + ", RegistrationId from DB: " + dbDeviceToken);

            if (deviceToken.equals("") == true || bRegistered == false)
            {
                if (bRegistered == false)
                {
                    GCMIntentService.LogPush("[GcmRegistrationTask] Registering for sender id " + WebServerTypesDefinition.PUSH_SENDER_ID);
                    GCMRegistrar.register(RenlenixApplication.getAppContext(), WebServerTypesDefinition.PUSH_SENDER_ID);
                }
                else
                {
                    GCMIntentService.LogPush("[GcmRegistrationTask] Registered but no token!");
                    GCMRegistrar.unregister(RenlenixApplication.getAppContext());
                }
            }
            else
            {
                GCMIntentService.LogPush("[GcmRegistrationTask] Already registered id: " + deviceToken);
                if (deviceToken.equals(dbDeviceToken) == false)
                {
                    // dbDeviceToken is empty
                    if (dbDeviceToken.length() == 0)
                    {
                        GCMIntentService.LogPush("[GcmRegistrationTask] No token in DB but registered, unregistering...");
                        GCMRegistrar.unregister(RenlenixApplication.getAppContext());
                    }
                    else
                    {
                        // Update token in DB
                        ActivityBase.getInstance().getDataBase().UpdateDeviceToken(deviceToken);

                        // Send token to Server
                        ActivityBase.getInstance().getStateMachine().NotifyOfNewDeviceToken(deviceToken);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            GCMIntentService.LogPush("[GcmRegistrationTask] onPostExecute");
            // Clearing the field allows a later onCreateInternal to start a new registration.
            m_gcmRegistrationTask = null;
        }
    }

    /**
     * Headless fragment retained across recreation. It runs the new-version check and an email
     * book upload, so these tasks outlive a rotation.
     */
    public static class AsyncTaskFragment extends SherlockFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true);
        }

        private RenlenixVersion m_version;
        /**
         * Set when a newer version was found and cleared when its dialog is dismissed, so
         * getMustShowNewVersionDialog tells a recreated screen that the dialog is still due.
         */
        boolean m_mustShowDialog = false;

        public void queryNewVersionAndShowDialog()
        {
            new LoadNewVersionTask().execute();
        }

        public boolean getMustShowNewVersionDialog()
        {
            return m_mustShowDialog;
        }

        /**
         * Reads m_version, which is set only in LoadNewVersionTask.onPostExecute just before this
         * is called.
         */
        public void showNewVersionDialog()
        {
            AlertDialog dialog = NewRenlenixVersionDialog.createDialog(getActivity(), m_version.getFeatures());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // Any dismissal counts as a completed version check; the date is set before
                    // uploading so the uploaded settings carry it.
                    ActivityBase.getInstance().getSettings().setNewVersionLastCheckDate(System.currentTimeMillis());
                    ActivityBase.getInstance().getSettings().uploadSettings();
                    m_mustShowDialog = false;
                }
            });
            dialog.show();
        }

        /**
         * Starts the email book upload task with the domain filter, using the shared API instance.
         */
        public void uploadEmailBook(String domainFilter) {
            CRenleNixApi api = ActivityBase.getInstance().getApi();
            SendEmailbookTask task = new SendEmailbookTask( api, domainFilter );
            task.execute();
        }

        /**
         * Fetches the latest client version as JSON for this device and the current locale
         * language. Its own m_version hides the outer field until a newer version is confirmed.
         * Any exception is only logged and leaves m_success false.
         */
        private class LoadNewVersionTask extends AsyncTask<Void, Void, Void>
        {
            private RenlenixVersion m_version;
            private boolean m_success;

            @Override
            protected Void doInBackground(Void... arg0)
            {
                try
                {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet method = new HttpGet("https://proxy.messenger.example/commands/getClientLatestVersion.php?device=1" +
                            "&lang=" + Locale.getDefault().getLanguage());
                    HttpResponse response = client.execute(method);
                    String result = EntityUtils.toString(response.getEntity());
                    RenlenixVersion version = RenlenixVersion.fromJson(result);
                    if (version != null)
                    {
                        m_version = version;
                        m_success = true;
                    }
                } catch (Exception e)
                {
                    android.util.Log.d(LoadNewVersionTask.class.getCanonicalName(), String.valueOf(e.getMessage()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                if (getActivity() != null) {
                    // Shown only while attached and only for a strictly greater version code. For
                    // example, a server code of 42 against an installed 41 stores the version and
                    // shows the dialog.
                    if (m_success && m_version.getVersionCode() > RenlenixApplication.getVersionCode()) {
                        m_mustShowDialog = true;
                        AsyncTaskFragment.this.m_version = m_version;
                        showNewVersionDialog();
                    }
                }
            }
        }
    }

    /**
     * Observer for email book upload requests. Every callback is posted to the main-thread handler
     * before any toast or dialog is shown.
     */
    public static class RequestResultListenerFragment extends SherlockFragment implements CApiEventResponseObserver
    {
        private Handler handler_ = new Handler();

        @Override
        public void ProcessResponseEvent( final CApiEvent apiEvent )
        {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    switch (apiEvent.GetEventType()) {
                        case CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R:
                            // Result codes 0, 1 and 2: success toast, permission-error dialog,
                            // domain-error dialog.
                            switch (((CApiUploadEmailBook_R) apiEvent).getResultCode()) {
                                case CApiUploadEmailBook_R.UPLOAD_RESULT_CODE_OK:
                                    RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.invite_response_success), true);
                                    break;
                                case CApiUploadEmailBook_R.UPLOAD_RESULT_CODE_PERMISSION_ERROR:
                                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.invite_response_permission_error))
                                            .setPositiveButton(getString(R.string.btn_accept), null).create().show();
                                    break;
                                case CApiUploadEmailBook_R.UPLOAD_RESULT_CODE_DOMAIN_ERROR:
                                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dlg_enter_email_to_invite_domain_error2))
                                            .setPositiveButton(getString(R.string.btn_accept), null).create().show();
                                    break;
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType)
        {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    // Only the email book upload (285212839) gives feedback: a lost connection
                    // adds the disconnected toast to the generic one.
                    if (eventType != CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK)
                        return;
                    switch (notificationType) {
                        case Offline:
                        case ConnectionClosedByServer:
                            RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.msg_disconnected_try_later), false);
                            break;
                        case EventFailed:
                            break;
                        default:
                            return;
                    }
                    RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.error_processing_event), false);
                }
            });
        }

        @Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
        {
        }
    }

    // Fragmento retenido que mantiene las tareas asíncronas que preparan y suben
    // attachments al cloud, separadas de la MainActivity.
    public static class UploadToCloudAsyncTasksFragment extends SherlockFragment implements CApiEventResponseObserver, AttachmentUploaderTask.IAttachmentUploaderTaskListener
    {
        /**
         * Non-null while a prepare task runs. The activity reads it to re-show the prepare dialog
         * and to cancel it, and the task's callbacks set it back to null.
         */
        private AsyncTask<Void,Long,Void> m_prepareAttachmentTask;
        /**
         * Non-null while an upload runs; the activity reads its filename and length to rebuild the
         * upload dialog.
         */
        private AttachmentUploaderTask    m_uploadAttachmentTask;
        private Handler                   m_handler = new Handler();
        /**
         * Set only by the prepareAndUpload methods (1 picture, 3 video, 2 audio, 10 file) and sent
         * with AddItemToCloud when the upload succeeds.
         */
        private int                       m_currentAttachmentType;
        /**
         * Last reported percentage, kept in the retained fragment so a recreated upload dialog
         * resumes from it.
         */
        private int                       m_currentUploadProgress;
	private ThreadPoolExecutor        m_tasksExecutor;

        /**
         * Retained so tasks survive recreation. The executor has no core threads, at most one
         * thread, an unbounded queue and a one-hour idle timeout. Prepare and upload tasks
         * therefore run one at a time in submission order.
         */
        public UploadToCloudAsyncTasksFragment(){
            super();
            setRetainInstance(true);
            m_tasksExecutor = new ThreadPoolExecutor(0, 1, 3600, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        /**
         * Chooses the pipeline from the MIME type's prefix, ignoring case. "video/mp4" goes to the
         * video path, and a null type becomes "" and falls through to the generic file path.
         */
        public void prepareAndUpload( String src, boolean deleteOriginal ) {
            String mimeType = AttachmentsManager.getAttachmentMimeType( src );
            if( mimeType == null )
                mimeType = "";
            mimeType = mimeType.toLowerCase();
            if( mimeType.startsWith( "image" ) ) {
                prepareAndUploadPicture( src, false );
            } else if( mimeType.startsWith( "video" ) ) {
                prepareAndUploadVideo( src, false );
            } else if( mimeType.startsWith( "audio" ) ) {
                prepareAndUploadAudio( src, false );
            } else {
                prepareAndUploadFile( src );
            }
        }

        /**
         * Each prepare method records the attachment type, then queues its task on the shared
         * single-thread executor.
         */
        public void prepareAndUploadPicture(String file, boolean deleteOriginal)
        {
            m_currentAttachmentType = 1;
            m_prepareAttachmentTask = new PrepareAndUploadPictureTask(file, deleteOriginal).executeOnExecutor(m_tasksExecutor);
        }

        public void prepareAndUploadVideo(String file, boolean deleteOriginal)
        {
            m_currentAttachmentType = 3;
            m_prepareAttachmentTask = new PrepareAndUploadVideoTask(file, deleteOriginal).executeOnExecutor(m_tasksExecutor);
        }

        public void prepareAndUploadAudio(String file, boolean deleteOriginal)
        {
            m_currentAttachmentType = 2;
            m_prepareAttachmentTask = new PrepareAndUploadAudioTask(file, deleteOriginal).executeOnExecutor(m_tasksExecutor);
        }

        public void prepareAndUploadFile( String src ) {
            m_currentAttachmentType = 10;
            m_prepareAttachmentTask = new PrepareAndUploadFileTask( src ).executeOnExecutor(m_tasksExecutor);
        }

        /**
         * Results are posted to the main handler. The single matched event type is an add-to-cloud
         * response. Its item gets the response timestamp, and the empty-cloud message is hidden
         * before the item is added. With no attached activity, nothing is shown.
         */
        @Override
        public void ProcessResponseEvent( final CApiEvent apiEvent ) {
            m_handler.post( new Runnable() {
                @Override
                public void run() {
                    switch( apiEvent.GetEventType() ) {
                        case 285212826:
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity == null)
                                break;
                            RenlenixToast.makeAndShowToast(getActivity(), getString( R.string.added_to_cloud ) );
                            // The item gets the response's timestamp, then is shown in the cloud list.
                            CApiAddItemToCloud_R addItemToCloud = (CApiAddItemToCloud_R) apiEvent;
                            CloudItemDataSt attacmentData = addItemToCloud.getAttachmentData();
                            attacmentData.setItemTimeStamp(addItemToCloud.getTimestamp());
                            if (activity.m_myCloudFragment != null) {
                                activity.m_myCloudFragment.setVisibleEmptyCloudMessage(false);
                                activity.m_myCloudFragment.addItem(attacmentData);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Any error from a cloud request shows the "could not add" toast, but only while attached.
         */
        @Override
        public void ProcessErrorNotification( final NotificationsDefinitions.NotificationType notificationType
                , final int eventType ) {
            m_handler.post( new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_add_to_cloud), false);
                }
            });
        }

        @Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData)
        {
        }

        /**
         * When the activity's dialog exists, it shows "video" in lower case with the file's size.
         * The upload task is then queued with type 3 and the given metadata, whether or not a
         * dialog was shown.
         */
        public void forceUploadVideo( String videoPath, String videoMetadata ) {
            FileProgressDialog uploadDlg = (FileProgressDialog)getUploadDialog();
            if( uploadDlg != null ) {
                File file = new File(videoPath);
                String filename = getString( R.string.video ).toLowerCase();
                long fileSize = file.length();
                prepareUploadDialog(filename, fileSize);
                showUploadDialog();
            }
            m_uploadAttachmentTask = (AttachmentUploaderTask) new AttachmentUploaderTask(
                    videoPath,
                    3,
                    m_activityBase.getApi().GetSessionId(),
                    videoMetadata,
                    m_activityBase.getApi().getStorageAccessData(),
                    this,
                    null,
                    null).executeOnExecutor(m_tasksExecutor);
        }

        /**
         * Same flow as video but with type 2 and the uploader constructor that takes no metadata.
         */
        public void forceUploadAudio( String audioPath ) {
            FileProgressDialog uploadDlg = (FileProgressDialog)getUploadDialog();
            if( uploadDlg != null ) {
                File file = new File(audioPath);
                String filename = getString( R.string.audio ).toLowerCase();
                long fileSize = file.length();
                prepareUploadDialog(filename, fileSize);
                showUploadDialog();
            }
            m_uploadAttachmentTask = (AttachmentUploaderTask) new AttachmentUploaderTask(
                    audioPath,
                    2,
                    m_activityBase.getApi().GetSessionId(),
                    m_activityBase.getApi().getStorageAccessData(),
                    this,
                    null).executeOnExecutor(m_tasksExecutor);
        }

        /**
         * Files larger than the limit on a non-WiFi connection get the "too heavy" dialog instead.
         * It carries the extras plus attachmentType, and its answer returns to
         * onUploadFileTooHeavyDialogClick. For example, if the limit were 20 MB, a 30 MB video on
         * mobile data would ask first, and on WiFi it would upload at once.
         */
        public void uploadCheckLength(String filePath, int attachmentType, Bundle extras, long maxLengthWithoutWifi) {
            final File file = new File(filePath);
            final long fileLength = file.length();
            if (fileLength > maxLengthWithoutWifi
                    && Connectivity.isConnectedNoWifi(getActivity()))
            {
                if (extras == null)
                {
                    extras = new Bundle();
                }
                extras.putInt("attachmentType", attachmentType);
                UploadFileTooHeavyDialogFragment dialog =
                        UploadFileTooHeavyDialogFragment.newInstance(filePath, file.length(), extras);
                // commitAllowingStateLoss lets the dialog be added even when a task finishes after
                // the activity's state was saved.
                getFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            }
            else
            {
                switch (attachmentType)
                {
                    case 2:
                        forceUploadAudio(filePath);
                        break;
                    case 3:
                        String videoMetadata = null;
                        if (extras != null)
                        {
                            videoMetadata = extras.getString("metadata");
                        }
                        forceUploadVideo(filePath, videoMetadata);
                        break;
                    case 10:
                        String fileExtension = null;
                        String fileMetadata = null;
                        if (extras != null) {
                            fileExtension = extras.getString("extension");
                            fileMetadata = extras.getString("metadata");
                        }
                        uploadFileCheckExtension(filePath, fileExtension, fileMetadata);
                        break;
                }
            }
        }

        /**
         * A null or empty extension opens a rename dialog instead of uploading. That needs an
         * attached activity; when none is attached, nothing happens.
         */
        public void uploadFileCheckExtension(String filePath, String extension, String metadata) {
            final boolean hasExtension = !TextUtils.isEmpty(extension);
            if (hasExtension)
            {
                forceUploadFile(filePath, metadata);
            }
            else
            {
                Context context = getActivity();
                if (context != null) {
                    RenameFileDialogFragment dlg = RenameFileDialogFragment.newInstance(
                            filePath,
                            true,
                            R.string.dlg_rename_file_for_upload__title,
                            R.string.dlg_rename_file_for_upload__msg,
                            R.string.dlg_rename_file_for_upload__positive);
                    dlg.show(getFragmentManager(), "renameDialog");
                    // La respuesta se maneja en MainActivity.onRenameFileDialogButtonClick
                }
            }
        }

        /**
         * The task is started before the dialog is set up, because the dialog takes its filename
         * from the metadata's original name and its size from the task.
         */
        public void forceUploadFile(String filePath, String metadata) {
            m_uploadAttachmentTask = (AttachmentUploaderTask) new AttachmentUploaderTask(
                    filePath,
                    10,
                    m_activityBase.getApi().GetSessionId(),
                    metadata,
                    m_activityBase.getApi().getStorageAccessData(),
                    this,
                    null,
                    null).executeOnExecutor(m_tasksExecutor);
            FileCloudItemMetadataSt fileMetadata = new FileCloudItemMetadataSt(metadata);
            String filename = fileMetadata.getOrigName();
            m_uploadAttachmentTask.setFilename(filename);
            FileProgressDialog dialog = (FileProgressDialog) getUploadDialog();
            dialog.setActionAndFilename(3, filename);
            dialog.setFileSize(m_uploadAttachmentTask.getFileLength());
            showUploadDialog();
        }

        /**
         * The dialog helpers always fetch dialogs through the current activity, so they work after
         * recreation and do nothing while detached.
         */
        private void showPrepareDialog() {
            Dialog prepareDialog = getPrepareDialog();
            if( prepareDialog != null )
                prepareDialog.show();
        }

        private void hidePrepareDialog() {
            Dialog prepareDialog = getPrepareDialog();
            if( prepareDialog != null && prepareDialog.isShowing() )
                prepareDialog.dismiss();
        }

        /**
         * Resets the stored progress and posts a zero update, so the dialog does not briefly show
         * the previous upload's percentage.
         */
        private void showUploadDialog() {
            final ProgressDialog uploadDialog = (ProgressDialog)getUploadDialog();
            if( uploadDialog != null ) {
                m_currentUploadProgress = 0;
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.setProgress(0);
                    }
                });
                uploadDialog.show();
            }
        }

        private void hideUploadDialog() {
            FileProgressDialog uploadDialog = (FileProgressDialog)getUploadDialog();
            if( uploadDialog != null && uploadDialog.isShowing() )
                uploadDialog.dismiss();
        }

        private Dialog getPrepareDialog() {
            MainActivity activity = (MainActivity) getActivity();
            return activity != null ? activity.m_prepareAttachmentProgressDialog : null;
        }

        private Dialog getUploadDialog() {
            MainActivity activity = (MainActivity) getActivity();
            return activity != null ? activity.m_uploadAttachmentProgressDialog : null;
        }

        /**
         * Resets the stored progress to 0 along with the dialog's filename and size.
         */
        private void prepareUploadDialog( String filename, long fileSize ) {
            FileProgressDialog uploadDlg = (FileProgressDialog)getUploadDialog();

            if (uploadDlg != null)
            {
                uploadDlg.setFilename(filename);
                uploadDlg.setFileSize(fileSize);
            }

            m_currentUploadProgress = 0;
            uploadDlg.setProgress( m_currentUploadProgress );
        }

        /**
         * The uploaded file's MD5 and the stored attachment type are sent to AddItemToCloud. Its
         * response returns to this fragment's ProcessResponseEvent, which adds the item to the
         * list.
         */
        @Override
        public void onUploadSucceeded(final String fileMd5) {
            hideUploadDialog();
            m_uploadAttachmentTask = null;
            if (getActivity() != null)
                RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.adding_to_cloud));
            m_activityBase.getApi().AddItemToCloud(fileMd5,
                    m_currentAttachmentType,
                    this);
        }

        /**
         * Any upload failure closes the dialog, clears the task and shows one toast; the error
         * code is not inspected.
         */
        @Override
        public void onUploadFailed(int error) {
            hideUploadDialog();
            m_uploadAttachmentTask = null;
            if (getActivity() != null)
                RenlenixToast.makeAndShowToast(getActivity(), getString(R.string.could_not_add_to_cloud), false);
        }

        @Override
        public void onUpdatedProgress(int progress) {
            // The progress is stored even while detached, so a recreated dialog can resume from
            // it.
            m_currentUploadProgress = progress;
            if (((MainActivity)getActivity()) != null &&
                    ((MainActivity)getActivity()).m_uploadAttachmentProgressDialog != null)
            {
                ((MainActivity)getActivity()).m_uploadAttachmentProgressDialog.setProgress(progress);

            }
        }

        @Override
        public void onCancelled()
        {
            // The dialog is hidden and the task cleared only while attached.
            if (getActivity() != null)
            {
                hideUploadDialog();
                m_uploadAttachmentTask = null;
            }
        }

        /**
         * After a picture is prepared, it is uploaded directly as type 1 with its image metadata.
         * Unlike audio, video and file, there is no size-versus-connection check. On failure, a
         * null destination file gives the "could not create file" toast, and any other failure
         * gives "could not load image".
         */
        public class PrepareAndUploadPictureTask extends PreparePictureForMessageTask
        {
            boolean m_uploadedOk;
            private Handler    m_handler = new Handler();

            public PrepareAndUploadPictureTask(String file,
                                               boolean deleteOriginal)
            {
                super(file, deleteOriginal);
            }

            @Override
            protected void preExecuteCallback()
            {
                if (getActivity() != null && ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog != null)
                {
                    ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.show();
                }
            }

            @Override
            protected void onCancelled()
            {
                m_prepareAttachmentTask = null;
            }

            @Override
            protected void postExecuteCallback()
            {
                if (getActivity() != null && ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog != null &&
                        ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.isShowing())
                {
                    ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.dismiss();
                }

                m_prepareAttachmentTask = null;
                if (!getSuccess())
                {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        if (getDestinationFile() == null) {
                            activity.showToast(getActivity().getString(R.string.could_not_create_picture_file));
                        } else {
                            activity.showToast(getActivity().getString(R.string.could_not_load_image));
                        }
                    }
                }
                else
                {
                    FileProgressDialog uploadDlg = (FileProgressDialog)getUploadDialog();
                    if( uploadDlg != null ) {
                        File file = new File(getDestinationFile());
                        String filename = getString( R.string.image ).toLowerCase();
                        long fileSize = file.length();
                        prepareUploadDialog(filename, fileSize);
                        showUploadDialog();
                    }
                    m_uploadAttachmentTask = (AttachmentUploaderTask) new AttachmentUploaderTask(
                            getDestinationFile(),
                            1,
                            m_activityBase.getApi().GetSessionId(),
                            getImageMetadata(),
                            m_activityBase.getApi().getStorageAccessData(),
                            UploadToCloudAsyncTasksFragment.this,
                            null,
                            null).executeOnExecutor(m_tasksExecutor, (Void) null);

                }
            }

            @Override
            protected void onProgressUpdateCallback(final Long progress )
            {
                // Progress updates are posted to this task's main-thread handler before the dialog
                // is touched.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task publishes percentages; skipped when no progress dialog is shown.
                        if (getActivity() != null && ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog != null)
                            ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.setProgress(progress.intValue());
                    }
                });
            }
        }

        /**
         * When audio preparation fails, the original file is sent through the generic file path.
         * On success, the prepared file goes through the size check as type 2.
         */
        public class PrepareAndUploadAudioTask extends PrepareAudioForMessageTask
        {
            boolean m_uploadedOk;

            public PrepareAndUploadAudioTask(String file,
                                             boolean deleteOriginal)
            {
                super(file, deleteOriginal);
            }

            @Override
            protected void preExecuteCallback()
            {
                if (getActivity() != null && ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog != null)
                {
                    ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.show();
                }
            }

            @Override
            protected void onCancelled() {

                m_prepareAttachmentTask = null;
            }

            @Override
            protected void postExecuteCallback()
            {
                hidePrepareDialog();

                m_prepareAttachmentTask = null;
                if (!getSuccess())
                {
                    UploadToCloudAsyncTasksFragment.this.prepareAndUploadFile( getFile() );
                } else
                {
                    uploadCheckLength( getDestinationFile(), 2, null, RenlenixConstants.MAX_FILE_SIZE_FOR_UPLOAD_NOWIFI );
                }
            }
        }

        /**
         * When video preparation fails, the original file is sent through the generic file path.
         * On success, the video metadata rides in the extras through the size check as type 3.
         */
        public class PrepareAndUploadVideoTask extends PrepareVideoForMessageTask
        {
            boolean m_uploadedOk;
            private Handler    m_handler = new Handler();

            public PrepareAndUploadVideoTask(String file,
                                             boolean deleteOriginal)
            {
                super(file, deleteOriginal);
            }

            @Override
            protected void preExecuteCallback()
            {
                if (getActivity() != null && ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog != null)
                {
                    ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.show();
                }
            }

            @Override
            protected void onCancelled() {

                m_prepareAttachmentTask = null;
            }

            @Override
            protected void postExecuteCallback()
            {
                hidePrepareDialog();

                m_prepareAttachmentTask = null;
                if (!getSuccess())
                {
                    UploadToCloudAsyncTasksFragment.this.prepareAndUploadFile( getFile() );
                }
                else
                {
                    Bundle extras = new Bundle();
                    extras.putString("metadata", getVideoMetadata());
                    uploadCheckLength( getDestinationFile(), 3, extras, RenlenixConstants.MAX_FILE_SIZE_FOR_UPLOAD_NOWIFI );
                }
            }


            protected void onProgressUpdateCallback(final Long progress )
            {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task publishes percentages; skipped when no progress dialog is shown.
                        if (getActivity() != null && ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog != null)
                            ((MainActivity)getActivity()).m_prepareAttachmentProgressDialog.setProgress(progress.intValue());
                    }
                });
            }
        }

        /**
         * Prepares a generic file with the app's maximum file size as its limit. On failure it
         * shows the size-limit toast; on success it passes metadata and extension through the size
         * check as type 10.
         */
        public class PrepareAndUploadFileTask extends PrepareFileForMessageTask
        {
        	public PrepareAndUploadFileTask( String origPath )
        	{
                super( origPath, RenlenixConstants.getMaxFileSize() );
        	}

        	@Override
        	protected void onPreExecute() {
        	    showPrepareDialog();
        		super.onPreExecute();
        	}

        	@Override
        	protected void onPostExecute( Void res ) {
        		super.onPostExecute( res );
        		m_prepareAttachmentTask = null;

        		if( failed() ) {
        			showSizeLimitExceeded();
                    hidePrepareDialog();
        		}
        		else
        		{
                    hidePrepareDialog();
                    Bundle extras = new Bundle();
                    extras.putString("metadata", getFileMetadataAsString());
                    extras.putString("extension", getFileExtension());
                    uploadCheckLength(getFinalPath(), 10, extras, RenlenixConstants.MAX_FILE_SIZE_FOR_UPLOAD_NOWIFI);
        		}
        	}

            @Override
            protected void onCancelled() {
                m_prepareAttachmentTask = null;
            }

            /**
             * Shows the limit in megabytes as a double; for example, 26214400 bytes ÷ 1048576 =
             * 25.0.
             */
            private void showSizeLimitExceeded() {
                MainActivity activity = (MainActivity) getActivity();
                if( activity != null ) {
                    RenlenixToast.makeAndShowToast(activity, getString(R.string.could_not_load_file_check_size
                            , (double) RenlenixConstants.getMaxFileSize() / ( 1024 * 1024 ) ) );
                }
            }
        }
    }
}
