/*
 * A base activity for screens with a sliding menu that ties each screen to one shared ActivityBase
 * singleton, held in a static field. onCreate is final: it requests progress window features,
 * initializes the singleton, and registers a settings listener that re-applies orientation and
 * menu touch mode and finishes the activity when the text size changes. It then lets the subclass
 * build its content through onCreateInternal and applies font style and size to the content view.
 * Later lifecycle callbacks re-initialize the singleton when needed and report activity or
 * inactivity to its state machine. Notifications are posted to a Handler and can redirect the user
 * to the login flow or show a must-update dialog, which a static flag keeps to one at a time.
 */
package com.renlenix.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Window;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.common.Flurry;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.LoginActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.UIUtils;
import com.renlenix.utils.Utils;

import java.util.ArrayList;

public abstract class RenlenixSlidingFragmentActivity extends SlidingFragmentActivity
    implements SMNotificationsObserver
{
    public static final int TYPE_NEW_USER = 0;
    public static final int TYPE_LINK_ACCOUNT = 1;

    /**
     * Static, so every subclass instance shares it. onCreate always overwrites it, while onStart
     * and onRestart fetch it again only if it is null.
     */
    protected static ActivityBase m_activityBase = null;
    /**
     * Per-instance record that this activity has already called initialize on the shared base, so
     * onStart and onRestart do not call it again.
     */
    private boolean m_bInitialized = false;
    /**
     * Request ids recorded by addTask and created on first use. cancelSentTasks cancels them but
     * leaves them in the list.
     */
    private ArrayList<Integer> m_sentTaskReqId;
    /**
     * Created while the activity is being constructed, so posted runnables run on that thread's
     * looper, normally the main thread.
     */
    private Handler m_handler = new Handler();
    /**
     * Static guard so only one must-update dialog shows across all activities. It is set after a
     * successful show and cleared on dismiss or in onStart's re-initialize branch.
     */
    protected static boolean mShowingOldClientDialog = false;
    private String m_bOkName;
    /**
     * Text size in effect after the subclass built its views; the settings listener compares new
     * settings against it.
     */
    private String m_fontSize;
    /**
     * Kept so onDestroy can remove the same listener instance it registered.
     */
    private ProcessSettings.IProcessSettingsListener m_processSettingsListener;

    /**
     * Does nothing if addTask was never called. Otherwise each recorded id is passed to the shared
     * API's CancelRequests.
     */
    public void cancelSentTasks() {
        if (m_sentTaskReqId != null) {
            for (int i = 0; i < m_sentTaskReqId.size(); i++) {
                int reqId = m_sentTaskReqId.get(i);
                getActivityBase().getApi().CancelRequests(reqId);
            }
        }
    }

    /**
     * Duplicates are kept, so the same id can be cancelled more than once.
     */
    public void addTask(int reqId) {
        if (m_sentTaskReqId == null) {
            m_sentTaskReqId = new ArrayList<Integer>();
        }
        m_sentTaskReqId.add(reqId);
    }

    /**
     * Subclass hook, called after the singleton is initialized and the settings are applied, and
     * before fonts are applied to the content view.
     */
    protected abstract void onCreateInternal(Bundle savedInstanceState);

    /**
     * Final so subclasses put their setup in onCreateInternal. The window features are requested
     * before super.onCreate and before any content is set, because requestWindowFeature must come
     * before content is added.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(false);

        super.onCreate(savedInstanceState);

        logDebug("[onCreate] m_activityBase: " + m_activityBase);
        // ensure singleton initialized
        m_activityBase = ActivityBase.getInstance();
        m_activityBase.initialize();
        m_bInitialized = true;

        // Settings changes may arrive on another thread, so the work is moved to the UI thread. If
        // the text size differs from m_fontSize, the activity finishes instead of rescaling its
        // views in place. For example, stored "medium" and new "large" ends the activity.
        m_processSettingsListener = new ProcessSettings.IProcessSettingsListener() {
            @Override
            public void settingsChanged(final ProcessSettings processSettings) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAllowLandscapeBySettings();
                        refreshDraggableSpaceSettings();

                        if (!processSettings.getTextSize()
                                .equals(RenlenixSlidingFragmentActivity.this.m_fontSize)) {
                            finish();
                        }
                    }
                });
            }
        };
        // Registered before onCreateInternal and removed in onDestroy.
        getActivityBase().getSettings().addProcessSettingsListener(m_processSettingsListener);

        // Applied once here because the listener reacts only to later changes.
        refreshDraggableSpaceSettings();
        refreshAllowLandscapeBySettings();

        onCreateInternal(savedInstanceState);

        m_fontSize = getActivityBase().getSettings().getTextSize();

        // Apply font style
        UIUtils.modifyFont(findViewById(android.R.id.content));

        // Apply font size
        UIUtils.modifyTextSizeBySettingsFactor(findViewById(android.R.id.content));
    }

    /**
     * When landscape is allowed, UNSPECIFIED lets the system choose; otherwise the activity is
     * locked to portrait.
     */
    private void refreshAllowLandscapeBySettings() {
        final ProcessSettings settings = getActivityBase().getSettings();
        final boolean bAllowLandscape = settings.getAllowLandscapeMode();
        setRequestedOrientation(bAllowLandscape ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * FULLSCREEN lets a swipe anywhere on the content open the menu; NONE disables swiping on the
     * content.
     */
    private void refreshDraggableSpaceSettings() {
        boolean allowDraggableSpace = getActivityBase().getSettings().getDraggableSpace();
        getSlidingMenu().setTouchModeAbove(
                allowDraggableSpace ? SlidingMenu.TOUCHMODE_FULLSCREEN
                        : SlidingMenu.TOUCHMODE_NONE);
    }

    @Override
    public void onLowMemory() {
        // frees memory usage
        super.onLowMemory();
        // Clears caches that all activities share through singletons, not just this screen's
        // images.
        ImagesManager.getInstance().clear();
        m_activityBase.getProfilePicMngr().clear();
        // do gc
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with Flurry.onEndSession in onStop.
        Flurry.onStartSession(this);
        logDebug("[onStart] m_activityBase: " + m_activityBase);
        // ensure singleton initialized
        if (m_activityBase == null) {
            m_activityBase = ActivityBase.getInstance();
            m_activityBase.initialize();
            m_bInitialized = true;
        } else if (!m_bInitialized) {
            m_activityBase.initialize();
            m_bInitialized = true;

            RenlenixSlidingFragmentActivity.mShowingOldClientDialog = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register this activity as the current notification observer.
        m_activityBase.getStateMachine().setCurrentNotificationObserver(this);
        // Notify again on resume.
        getActivityBase().getStateMachine().NotifyOfActivityInRenlenix();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logDebug("[onRestart] m_activityBase: " + m_activityBase);
        // ensure singleton initialized
        if (m_activityBase == null) {
            m_activityBase = ActivityBase.getInstance();
            m_activityBase.initialize();
            m_bInitialized = true;
        }
        // After the null branch above the flag is already true, so this only runs when the base
        // existed but this instance had not initialized it.
        if (!m_bInitialized) {
            m_activityBase.initialize();
            m_bInitialized = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counterpart of the activity notification sent in onResume.
        getActivityBase().getStateMachine().NotifyOfInactivityInRenlenix();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the settings object would keep calling into this destroyed activity
        // through its listener.
        getActivityBase().getSettings().removeProcessSettingsListener(m_processSettingsListener);

        // Allow the Java VM to garbage collect the drawables and any associations
        // to the Activity Context.
        Utils.unbindDrawables(findViewById(android.R.id.content));
    }

    /**
     * Posted through the handler, so it can be called from any thread. The dialog is skipped if
     * the activity is finishing by the time the runnable runs. The OK button gets no click
     * listener.
     */
    public void showOkErrorDialog(final String msg, final String title) {
        m_bOkName = getString(R.string.text_ok);
        final Activity activity = this;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton(m_bOkName, null);
                    builder.show();
                }
            }
        });
    }

    public void showToast(String msg) {
        RenlenixToast toast = new RenlenixToast(this);
        toast.show(msg);
    }

    public void showToast(int resID) {
        showToast(getString(resID));
    }

    /**
     * true for bErrorMark becomes false for the toast, which shows the error icon.
     */
    public void showToast(String msg, boolean bErrorMark) {
        RenlenixToast toast = new RenlenixToast(this);

        // The toast takes a success flag, so the error flag is inverted
        toast.show(msg, !bErrorMark);
    }

    public ActivityBase getActivityBase() {
        return m_activityBase;
    }

    /**
     * Define whether a new register process is in progress
     * 
     * @return <code>true</code> if a new register is in progress, otherwise <code>false</code>.
     */
    public boolean isRegisterInProgress() {

        return m_activityBase.getDataBase().IsRegisterInProgress();
    }

    private void logDebug(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    /**
     * Does nothing while another must-update dialog is showing. The accept button first opens a
     * market URI for this package and, if no activity handles it, falls back to the store_url web
     * address. The dialog is not cancelable.
     */
    protected void showMustUpdateDialog(Context context) {
        if (!mShowingOldClientDialog) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.msg_error_client_to_old))
                    .setPositiveButton(getString(R.string.btn_accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id="
                                                        + RenlenixApplication.getAppContext()
                                                                .getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(RenlenixApplication.getAppContext()
                                                        .getString(R.string.store_url))));
                                    }
                                }
                            }).setCancelable(false).create();
            // Clearing the flag on dismiss lets a later ClientTooOld notification show the dialog
            // again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowingOldClientDialog = false;
                }
            });
            try {
                dialog.show();
                // Set only after show succeeds, so a failed show leaves the guard false.
                mShowingOldClientDialog = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Sets the message again with web URLs linkified so that links in the text are
            // clickable.
            dialog.setMessage(getString(R.string.msg_error_client_to_old), Linkify.WEB_URLS);
        }
    }

    /**
     * Runs on the handler's thread. Only the five listed types act; every other type is ignored.
     */
    @Override
    public void ProcessNotification(final NotificationsDefinitions.NotificationType notificationType, final int eventType) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {

                switch (notificationType) {
                    case CredentialsFailed:
                    case InvalidActivationCode:
                    case AccountDisabled:
                    case DomainNotWhitelisted:
                    case ClientTooOld:
                        Intent i;
                        // On MainActivity, the user goes to LoginActivity with one extra naming
                        // which dialog to show. For example, AccountDisabled sets
                        // ShowAccountDisabledDialog to true before finishing. ClientTooOld instead
                        // shows the update dialog and returns without finishing.
                        if (RenlenixSlidingFragmentActivity.this instanceof MainActivity) {
                            i = new Intent(RenlenixSlidingFragmentActivity.this, LoginActivity.class);
                            switch (notificationType) {
                                case CredentialsFailed:
                                    i.putExtra("ShowPwdChangedDialog", true);
                                    break;
                                case InvalidActivationCode:
                                    i.putExtra("ShowActivationCodeDialog", true);
                                    break;
                                case AccountDisabled:
                                    i.putExtra("ShowAccountDisabledDialog", true);
                                    break;
                                case DomainNotWhitelisted:
                                    i.putExtra("ShowDomainNotWhitelistedDialog", true);
                                    break;

                                case ClientTooOld:
                                    showMustUpdateDialog(RenlenixSlidingFragmentActivity.this);
                                    return;
                                default:
                                    break;
                            }
                            finish();
                            startActivity(i);
                        } else {
                            // Other activities route through MainActivity with CLEAR_TOP and
                            // SINGLE_TOP, which clears the activities above an existing
                            // MainActivity and reuses it. The extras pass the reason, so
                            // ClientTooOld also takes this path here.
                            i = new Intent(RenlenixSlidingFragmentActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("showLoginActivity", true);
                            i.putExtra("showLoginActivityReason",
                                    MainActivity.getShowLoginReason(notificationType));
                            finish();
                            startActivity(i);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
