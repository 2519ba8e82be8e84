/*
 * Runs a one-to-one call screen on top of a Jitsi Meet view, then reveals the conference once a
 * remote participant is present. For an outgoing call, onCreate starts the call through the
 * connection's call service. Server messages arriving at onConferenceEvent then move it on: the
 * create response rings the callee, a ringing event changes the tone, and an acceptance leads to a
 * conference request whose response joins the Jitsi room. An incoming call gets its call id and
 * token from the launch intent, and the intent may mark it as already accepted or rejected.
 * callState goes from connecting through ringing and establishing to established, or to
 * terminating at any point, and it picks both the status text and the ringtone. hangUp ends the
 * call, telling the server when the hang-up is local, playing a closing sound and then calling
 * finishCall, which releases the ringtone, the proximity monitor, the camera and the saved audio
 * mode.
 */
package com.renlenix.spotbroslib;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.eventbus.Subscribe;
import com.renlenix.application.PermissionHelper;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.AppGraph;
import com.renlenix.base.AvatarConfig;
import com.renlenix.database.CurrentUserStore;
import com.renlenix.database.UserCacheData;
import com.renlenix.service.IMBoxMeet.OngoingCallNotificationService;
import com.renlenix.service.IMBoxMeet.OngoingConferenceService;
import com.renlenix.spotbroslib.volley.VolleyHelper;
import com.renlenix.utils.AudioUtils;
import com.renlenix.utils.DeviceUtils;
import com.renlenix.utils.DialogUtils;
import com.renlenix.utils.Logger2;
import com.renlenix.utils.PermissionsListener;
import com.renlenix.utils.ProximitySensorMonitor;

import shared.client.call.CallManager;
import shared.client.call.ConferenceHelper;
import shared.client.call.Session;
import shared.client.protocol.messages.base.ProtocolMessage;
import shared.client.protocol.messages.meet.call.events.AcceptCallError;
import shared.client.protocol.messages.meet.call.events.AcceptCallResponse;
import shared.client.protocol.messages.meet.call.events.CallAcceptedEvent;
import shared.client.protocol.messages.meet.call.events.CallEndedEvent;
import shared.client.protocol.messages.meet.call.events.CallRejectedEvent;
import shared.client.protocol.messages.meet.call.events.CallRingingEvent;
import shared.client.protocol.messages.meet.call.events.ConferenceError;
import shared.client.protocol.messages.meet.call.events.ConferenceResponse;
import shared.client.protocol.messages.meet.call.events.CreateCallError;
import shared.client.protocol.messages.meet.call.events.CreateCallResponse;
import shared.client.protocol.messages.meet.call.events.RingCallError;
import shared.client.protocol.messages.meet.call.events.RingCallResponse;
import shared.client.protocol.messages.meet.call.model.CallInfo;
import shared.client.protocol.messages.meet.call.model.ConferenceInfo;
import shared.client.protocol.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.ParticipantInfo;
import org.jitsi.meet.sdk.ParticipantsService;

/**
 * The superclass supplies the root view, the Jitsi view and join(), and calls back into the
 * conference and participant hooks overridden near the end of the class.
 */
public class NewCallActivity extends JitsiMeetActivity implements PermissionsListener {
    private static final boolean trackingEnabled = false;
    private static final boolean debugEnabled = false;
    private final int initialValue = 1;
    /**
     * Options read only by buildConferenceOptions when the room is joined, so toggling them
     * afterwards does not affect a running conference; video starts muted and audio unmuted.
     */
    private boolean audioMuted = false;
    private boolean videoMuted = true;
    private boolean audioDefaultToSpeaker = false;

    /**
     * Carries the ordinal of CallDirection: 0 for outgoing, 1 for incoming. readIntentExtras
     * indexes values() with it, so any other number throws ArrayIndexOutOfBoundsException.
     */
    public static final String EXTRA_MODE = "intent.extra.MODE";
    public static final String EXTRA_SB_CODE = "intent.extra.SB_CODE";
    public static final String EXTRA_CALL_ID = "intent.extra.CALL_ID";
    public static final String EXTRA_TOKEN = "intent.extra.TOKEN";
    /**
     * The accepted and rejected flags are read only on the incoming path of onCreate.
     */
    public static final String EXTRA_ACCEPTED_CALL = "intent.extra.ACCEPTED_CALL";
    public static final String EXTRA_REJECTED_CALL = "intent.extra.REJECTED_CALL";
    /**
     * Code of the remote user. It is used for the cache lookup, for startCall, for the conference
     * subject and as the recipient of quick messages.
     */
    private String sbCode;
    private UserCacheData contact;
    private CallInfo currentCall;
    /**
     * Set when a CallEndedEvent comes from the other party, so that onConferenceTerminated does
     * not send endCall a second time.
     */
    private boolean callEndedRemotely;
    private Timer participantsTimer;
    private ConferenceInfo conferenceInfo;
    private ProximitySensorMonitor callMonitor;
    private MediaPlayer ringtonePlayer;
    /**
     * Set once a local hang-up has been sent; a later CallRejectedEvent from the local user is
     * then treated as the echo of that hang-up and ignored.
     */
    private boolean hangUpSent;
    /**
     * Captured by configureAudioForCall and written back by restoreAudioState when the call
     * resources are released.
     */
    private int savedAudioMode;
    private boolean savedSpeakerphone;
    private CallDirection direction = CallDirection.outgoing;
    private CallState callState = CallState.connecting;
    /**
     * Each handler is built with the no-argument constructor while the activity is constructed, so
     * it posts to the main thread. Keeping them separate lets removeCallbacksAndMessages(null)
     * clear one kind of pending work without touching the others.
     */
    private final Handler participantsHandler = new Handler();
    private final Handler mainHandler = new Handler();
    private final Handler ringtoneHandler = new Handler();
    private final Handler ringTimeoutHandler = new Handler();
    private Timer ringTimeoutTimer;
    private View callView;
    private FrameLayout callContainer;
    private TextView contactNameView;
    private TextView callStatusView;
    private TextView lockDescriptionView;
    private ImageView lockImageView;
    private ImageView avatarImageView;
    private ProgressBar progressBar;
    private ImageView acceptAudioImageView;
    private ImageView callMessageImageView;
    private ImageView hangupButton;
    /**
     * The forced finish queued by the hang-up button; kept in a field so hangUpAfterDelay can
     * cancel it.
     */
    private Runnable pendingHangUp;
    private CardView audioCircleView;
    private CardView videoCircleView;
    private CardView speakerCircleView;
    private FrameLayout muteAudioFrame;
    private FrameLayout muteVideoFrame;
    private FrameLayout speakerFrame;
    private ConstraintLayout bottomLayout;
    private Camera camera;
    private TextureView previewTexture;


    /**
     * The ordinal is saved in the instance state bundle and read back with values(), so reordering
     * the constants would change the meaning of restored states.
     */
    private enum CallState {
        connecting,
        ringing,
        establishing,
        established,
        terminating
    }

    /**
     * Its ordinal is what callers put into EXTRA_MODE.
     */
    public enum CallDirection {
        outgoing,
        incoming
    }

    public NewCallActivity() {
    }

    /**
     * Order matters here: the window setup must precede super.onCreate, direction must be read
     * before the layout is chosen, and saved state is applied before the status text and ringing
     * start.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before content is added, which the superclass does in
        // its own onCreate.
        setupWindow();
        super.onCreate(savedInstanceState);


        // Sets direction and sbCode as a side effect; initCallScreen and the cache lookup below
        // both depend on them.
        Intent extras = readIntentExtras();
        // contact stays null when the user is not cached; later code then falls back to sbCode for
        // the name and skips the avatar.
        contact = AppGraph.getInstance().getDatabase().getUserCache().getUser(sbCode);

        initCallScreen();

        // After recreation this restores the state and call from before. On the incoming path the
        // call is then replaced again from the intent's id and token.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("callState")) {
                callState = CallState.values()[savedInstanceState.getInt("callState")];
            }
            if (savedInstanceState.containsKey("callId") && savedInstanceState.containsKey("token")) {
                currentCall = new CallInfo(savedInstanceState.getString("token"),
                        savedInstanceState.getString("callId"));
            }
        }
        updateCallStatusText();
        // Arms a two-minute (120000 ms) timer that hangs up locally. It is cancelled by a
        // conference response, the hang-up button or releaseCallResources.
        startRingTimeout();

        // set event listener
        AppGraph.getInstance().getConnection().register(this);

        if (direction == CallDirection.outgoing) {
            // Audio is moved to communication mode with the speaker off only when no headset is
            // plugged in; restoreAudioState later reapplies the saved values.
            if (!AudioUtils.isHeadsetConnected(this)) {
                configureAudioForCall();
            }
            // The proximity monitor may blank the screen while the phone is held to the ear.
            // shouldTurnScreenOff returns false whenever a headset is connected.
            callMonitor = new ProximitySensorMonitor(this);
            callMonitor.start(new ProximitySensorMonitor.Listener() {
                @Override
                public boolean shouldTurnScreenOff() {
                    return !AudioUtils.isHeadsetConnected(NewCallActivity.this);
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onNear() {
                }

                @Override
                public void onFar() {
                }
            });
            // callState is still connecting here unless it was restored, so the first tone is
            // call_ring1.
            playRingtone();
            OngoingCallNotificationService.startMakingCall(this,
                    contact != null ? contact.getFullName() : sbCode);
            if (sbCode != null) {
                // Starting only when nothing was restored prevents a second call from being
                // created after the activity is recreated mid-call.
                if (callState == CallState.connecting && currentCall == null) {
                    AppGraph.getInstance().getConnection().getCallService().startCall(sbCode);
                }
            }
        } else {
            // Incoming calls are identified entirely by the id and token handed in the intent.
            String callId = extras.getStringExtra(EXTRA_CALL_ID);
            String token = extras.getStringExtra(EXTRA_TOKEN);
            currentCall = new CallInfo(token, callId);

            boolean acceptedCall = extras.getBooleanExtra(EXTRA_ACCEPTED_CALL, false);
            boolean rejectedCall = extras.getBooleanExtra(EXTRA_REJECTED_CALL, false);
            // The call was accepted before this screen opened: the answer buttons are skipped,
            // hang-up stays usable, and the acceptance is sent at once on CallManager's executor.
            if (acceptedCall) {
                disableCallButtons();
                enableHangupButton();
                CallManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        acceptCall();
                    }
                });
            }
            // The call was rejected before this screen opened. The executor task posts back to
            // mainHandler because hangUp updates views.
            if (rejectedCall) {
                disableCallButtons();
                CallManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(() -> hangUp(true));
                    }
                });
            }
        }
    }


    /**
     * Saves the current mode and speakerphone flag before switching to MODE_IN_COMMUNICATION with
     * the earpiece. If the audio service is unavailable, nothing is saved or changed.
     */
    private void configureAudioForCall() {
        final AudioManager audioManager = (AudioManager) RenlenixApplication.getInstance().
                getSystemService(AUDIO_SERVICE);

        if (audioManager != null) {
            savedAudioMode = audioManager.getMode();
            savedSpeakerphone = audioManager.isSpeakerphoneOn();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Reapplies whatever configureAudioForCall last saved.
     */
    private void restoreAudioState() {
        AudioManager audioManager = (AudioManager) RenlenixApplication.getInstance().
                getSystemService(AUDIO_SERVICE);

        if (audioManager != null) {
            audioManager.setMode(savedAudioMode);
            audioManager.setSpeakerphoneOn(savedSpeakerphone);
        }
    }

    /**
     * Reports this activity to the app's activity tracker as current and resumed; onPause marks it
     * not visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppGraph.getInstance().getActivityTracker().setCurrentActivity(this);
        AppGraph.getInstance().getActivityTracker().onActivityResumed();

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppGraph.getInstance().getActivityTracker().setActivityVisible(false);
    }

    /**
     * Resources are released first. If CallManager still counts the call as ongoing, the server is
     * told it ended and the call is dropped locally before the event bus registration is undone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCallResources();

        if (currentCall != null && CallManager.getInstance().isOngoing(currentCall.getCallId())) {
            AppGraph.getInstance().getConnection().getCallService().endCall(currentCall.getCallId());
            (CallManager.getInstance()).removeCall(currentCall.getCallId());
        }

        OngoingConferenceService.stopConference(this);

        CallManager.getInstance().clearPendingActions();
        AppGraph.getInstance().getConnection().unregister(this);
    }

    /**
     * Runs from both finishCall and onDestroy, so it can execute twice. The timer, ringtone and
     * camera steps null their fields after releasing them.
     */
    private void releaseCallResources() {
        cancelRingTimeout();
        stopRingtone();
        stopCallMonitor();
        releaseCamera();
        restoreAudioState();
    }

    /**
     * Preview is stopped before release, and the field is nulled so a second call does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void stopCallMonitor() {
        if (callMonitor != null) {
            callMonitor.stop();
        }
    }

    /**
     * Saves the state ordinal and, when a call exists, its id and token; onCreate reads the same
     * three keys back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("callState", callState.ordinal());
        if (currentCall != null) {
            outState.putString("callId", currentCall.getCallId());
            outState.putString("token", currentCall.getToken());
        }
    }

    /**
     * Shows the lock icon, description and hang-up button and hides the progress spinner;
     * beginEstablishing reverses the spinner and lock parts.
     */
    private void showCallControls() {
        progressBar.setVisibility(View.GONE);
        lockImageView.setVisibility(View.VISIBLE);
        lockDescriptionView.setVisibility(View.VISIBLE);
        hangupButton.setVisibility(View.VISIBLE);
    }

    private void hideCallControls() {
        if (hangupButton != null) {
            hangupButton.setVisibility(View.INVISIBLE);
        }

        if (acceptAudioImageView != null) {
            acceptAudioImageView.setVisibility(View.INVISIBLE);
        }

        if (callMessageImageView != null) {
            callMessageImageView.setVisibility(View.INVISIBLE);
        }

        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        if (muteAudioFrame != null) {
            muteAudioFrame.setVisibility(View.INVISIBLE);
        }

        if (muteVideoFrame != null) {
            muteVideoFrame.setVisibility(View.INVISIBLE);
        }

        disableCallButtons();
    }

    /**
     * The camera is opened only once the texture's surface exists, because startCameraPreview
     * hands that surface to the camera. Returning true from onSurfaceTextureDestroyed lets the
     * view release the surface itself.
     */
    private void setupPreviewTexture() {
        previewTexture = findViewById(R.id.previewCameraNewCall);
        if (previewTexture != null) {
            TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Must come before startPreview below, since it is what opens the camera.
                    startCameraPreview();

                    com.renlenix.spotbroslib.video.camera.CameraHelper.configureTransform(
                            NewCallActivity.this,
                            previewTexture,
                            width, height);
                    camera.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    com.renlenix.spotbroslib.video.camera.CameraHelper.configureTransform(
                            NewCallActivity.this,
                            previewTexture,
                            width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
            previewTexture.setSurfaceTextureListener(surfaceListener);
            previewTexture.setOpaque(false);
        }
    }

    /**
     * The layout chosen by direction is attached first, so every findViewById here looks inside
     * the call screen.
     */
    private void initCallScreen() {
        attachCallView();

        contactNameView = (TextView) findViewById(R.id.contactNameTextView);
        callStatusView = (TextView) findViewById(R.id.callStatusTextView);
        lockDescriptionView = (TextView) findViewById(R.id.lockDescriptionTextView);
        lockImageView = (ImageView) findViewById(R.id.lockImageVIew);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        hangupButton = findViewById(R.id.hangupCallImageView);

        showCallControls();

        bindControlViews();
        bindCallButtons();

        if (contact != null) {
            contactNameView.setText(contact.getFullName());
        }

        lockImageView.setImageResource(R.drawable.call_lock_ic);

        // Hidden until beginEstablishing shows it while the conference is joined.
        progressBar.setVisibility(View.GONE);

        hangupButton.setImageResource(R.drawable.call_reject_ic);
        // A click disables every button, stops the timeout and tone, and marks the call
        // terminating. A forced finish is scheduled for 10 s later, and hangUpAfterDelay is queued
        // on CallManager's executor. That task cancels the forced finish and posts hangUp(true)
        // 500 ms later, so the 10 s finish only fires if the executor never reaches the task.
        hangupButton.setOnClickListener(new View.OnClickListener() {
            private void finishCallNow() {
                hangUp(true);
                finish();
            }

            private void hangUpNow() {
                hangUp(true);
            }

            private void hangUpAfterDelay() {
                // stop any pending operations
                mainHandler.removeCallbacks(pendingHangUp);

                mainHandler.postDelayed(() -> hangUpNow(), 500);
            }

            @Override
            public void onClick(View v) {
                disableCallButtons();
                cancelRingTimeout();
                stopRingtone();

                callState = CallState.terminating;
                updateCallStatusText();

                // force the finish if the hang up does not complete in time
                pendingHangUp = () -> finishCallNow();
                mainHandler.postDelayed(pendingHangUp, 10000);

                CallManager.getInstance().execute(() -> hangUpAfterDelay()
                );
            }
        });

        // Builds a hash-mode avatar URL for the contact and loads it with Glide, fully
        // disk-cached. The default avatar is shown while loading, and nothing is loaded for an
        // empty URL.
        if (contact != null) {
            String photoUrl = VolleyHelper.getInstance(getApplicationContext()).getAvatarUrl(
                    contact.getId(), contact.getPhoto(), contact.getFullName(), contact.getId(),
                    true, AvatarConfig.Mode.hash);
            if (!StringUtils.isEmpty(photoUrl)) {
                RequestBuilder request = Glide.with(getApplicationContext()).load(new com.renlenix.spotbroslib.glide.AvatarUrl(photoUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(VolleyHelper.getDefaultAvatar("U"));

                request.apply(RequestOptions.d1()).into(avatarImageView);
            }
        }


        // The lock text differs between making and receiving a call; both name the app.
        if (direction == CallDirection.outgoing) {
            lockDescriptionView.setText(getString(R.string.secure_call_making_text,
                    getString(R.string.app_name)));
        } else {
            lockDescriptionView.setText(getString(R.string.secure_call_receiving_text,
                    getString(R.string.app_name)));
        }
    }

    /**
     * Each control shows its circle when the option is active, and the click handlers read the
     * circle's visibility as the current toggle state. All circles start hidden, meaning off.
     */
    private void bindControlViews() {
        muteAudioFrame = findViewById(R.id.muteAudioCallFrameLayout);
        ImageView muteAudioImageView = findViewById(R.id.muteAudioCallImageView);

        muteVideoFrame = findViewById(R.id.muteVideoCallFrameLayout);
        ImageView muteVideoImageView = findViewById(R.id.muteVideoCallImageView);

        speakerFrame = findViewById(R.id.speakerCallFrameLayout);
        ImageView speakerImageView = findViewById(R.id.speakerCallImageView);

        audioCircleView = findViewById(R.id.circleAroundAudioCallCardView);
        videoCircleView = findViewById(R.id.circleAroundVideoCallCardView);
        speakerCircleView = findViewById(R.id.circleAroundSpeakerCallCardView);

        bottomLayout = findViewById(R.id.bottomConstraintLayout);

        // Set up here so the texture listener is in place before the view gets its surface.
        setupPreviewTexture();

        if (muteAudioFrame != null) {
            audioCircleView.setVisibility(View.INVISIBLE);
            muteAudioFrame.setVisibility(View.VISIBLE);
            muteAudioImageView.setImageResource(R.drawable.ic_baseline_mic_off_24);
            muteAudioFrame.setOnClickListener((v) -> onMuteAudioClicked(v));
        }

        if (muteVideoFrame != null) {
            videoCircleView.setVisibility(View.INVISIBLE);
            muteVideoFrame.setVisibility(View.VISIBLE);
            muteVideoImageView.setImageResource(R.drawable.ic_baseline_videocam_on_24);
            muteVideoFrame.setOnClickListener((v) -> onMuteVideoClicked(v));
        }

        if (speakerFrame != null) {
            speakerCircleView.setVisibility(View.INVISIBLE);
            speakerFrame.setVisibility(View.VISIBLE);
            speakerImageView.setImageResource(R.drawable.ic_baseline_speaker_on_24);
            speakerFrame.setOnClickListener((v) -> onSpeakerClicked(v));
        }
    }

    /**
     * The accept and message buttons may be absent from a layout, so both are null-checked. In
     * practice they exist only on the incoming screen.
     */
    private void bindCallButtons() {
        acceptAudioImageView = findViewById(R.id.acceptAudioCallImageView);
        callMessageImageView = findViewById(R.id.callMessageImageView);

        if (acceptAudioImageView != null) {
            acceptAudioImageView.setImageResource(R.drawable.call_accept_ic);
            acceptAudioImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buttons are disabled before the accept is queued, so a double tap cannot
                    // send two accepts; hang-up is re-enabled so the user can still abort.
                    disableCallButtons();

                    // enable hangup
                    enableHangupButton();

                    CallManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            acceptCall();
                        }
                    });
                }
            });
        }

        if (callMessageImageView != null) {
            callMessageImageView.setImageResource(R.drawable.call_message_ic);

            callMessageImageView.setOnClickListener((v) -> onMessageButtonClicked(v));
        }
    }

    /**
     * Runs on CallManager's executor. The server's answer comes back as an AcceptCallResponse in
     * onConferenceEvent, which then requests the conference.
     */
    private void acceptCall() {
        Logger2.debug("acceptCall");
        CallManager.getInstance().clearPendingActions();
        if (currentCall != null) {
            AppGraph.getInstance().getConnection().getCallService().acceptCall(currentCall.getCallId());
        }
    }

    private void onMessageButtonClicked(View view) {
        showMessageMenu();
    }

    /**
     * A visible circle means muted. The new value is only stored for the next join; nothing is
     * sent to a running conference.
     */
    private void onMuteAudioClicked(View v) {
        boolean audioMuted = false;
        if (audioCircleView.getVisibility() == View.VISIBLE) {
            audioCircleView.setVisibility(View.INVISIBLE);
            audioMuted = false;
        } else {
            audioCircleView.setVisibility(View.VISIBLE);
            audioMuted = true;
        }

        setAudioMuted(audioMuted);

    }

    /**
     * Here a visible circle means video on, the reverse of the audio toggle. Turning video off
     * hides the preview at once, while turning it on first asks for permissions. The preview and
     * the stored flag change only in onGranted.
     */
    private void onMuteVideoClicked(View v) {
        final boolean videoMuted;
        if (videoCircleView.getVisibility() == View.VISIBLE) {
            videoCircleView.setVisibility(View.INVISIBLE);
            videoMuted = true;
        } else {
            videoCircleView.setVisibility(View.VISIBLE);
            videoMuted = false;
        }

        if (videoMuted) {
            previewTexture.setVisibility(View.INVISIBLE);
            setVideoMuted(videoMuted);
        } else {
            // check permission
            PermissionHelper.requestPermissions(this, new PermissionHelper.Callback() {

                @Override
                public void onGranted() {
                    previewTexture.setVisibility(View.VISIBLE);
                    setVideoMuted(videoMuted);
                }
            });
        }
    }

    /**
     * Speaker routing changes immediately, and the same value is stored as the conference's
     * default-to-speaker flag for the join.
     */
    private void onSpeakerClicked(View v) {
        boolean newState = false;
        if (speakerCircleView.getVisibility() == View.VISIBLE) {
            speakerCircleView.setVisibility(View.INVISIBLE);
            newState = false;
        } else {
            speakerCircleView.setVisibility(View.VISIBLE);
            newState = true;
        }

        setSpeakerOn(newState);
        setAudioDefaultToSpeaker(newState);
    }

    /**
     * Speaker on moves the ringtone and the volume keys to the music stream. Off puts audio back
     * in communication mode on the earpiece and uses the voice-call stream for both.
     */
    private void setSpeakerOn(boolean speakerOn) {
        final AudioManager audioManager = (AudioManager) RenlenixApplication.getInstance().
                getSystemService(AUDIO_SERVICE);
        if (speakerOn) {
            audioManager.setSpeakerphoneOn(true);

            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);

            //set speaker audio off
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Opens the camera, aligns its display orientation, and picks a preview size from the
     * supported video and preview sizes that fits the texture's current size. It uses continuous
     * video focus when offered and attaches the texture. The preview itself is started by the
     * caller; a texture failure is only logged.
     */
    private void startCameraPreview() {
        camera = com.renlenix.spotbroslib.video.camera.CameraHelper.open();

        int degrees = getDisplayRotation();

        Camera.Parameters parameters = camera.getParameters();

        camera.setDisplayOrientation(degrees);

        List<Camera.Size> previewSupportedSizes = parameters.getSupportedPreviewSizes();

        Camera.Size optimalSize = com.renlenix.spotbroslib.video.camera.CameraHelper.getOptimalSize(parameters.getSupportedVideoSizes(),
                previewSupportedSizes, previewTexture.getWidth(), previewTexture.getHeight());

        parameters.setPreviewSize(optimalSize.width, optimalSize.height);

        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        parameters.setRotation(getCameraRotation());
        camera.setParameters(parameters);

        try {
            camera.setPreviewTexture(previewTexture.getSurfaceTexture());
        } catch (IOException t) {
            Logger2.error("Surface texture is unavailable or unsuitable" + t.getMessage());
        }
    }

    /**
     * Combines the sensor orientation with the display value: for example, orientation 90 with
     * display value 90 gives (360 - 180 % 360) % 360 = 180. The final modulo maps a sum that is a
     * multiple of 360 to 0 rather than 360.
     */
    private int getCameraRotation() {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();

        int rotation = getDisplayRotation();

        int degrees = (360 - (info.orientation + rotation) % 360) % 360;

        return degrees;
    }

    /**
     * Maps the screen rotation to a preview angle: ROTATION_0 gives 90, ROTATION_90 gives 0 and
     * ROTATION_270 gives 180. ROTATION_180, and any other value, falls through to 0.
     */
    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Get display rotation
        int rotation = wm.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                return 90;
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_270:
                return 180;
        }

        return 0;
    }

    /**
     * Direction must already be read from the intent, since it alone picks between the outgoing
     * and incoming layouts.
     */
    private View inflateCallLayout() {
        View callView = null;
        if (direction == CallDirection.outgoing) {
            callView = LayoutInflater.from(this).inflate(R.layout.new_call_activity, null);
        } else {
            callView = LayoutInflater.from(this).inflate(R.layout.new_incoming_layout_activity, null);
        }

        return callView;
    }

    /**
     * The call screen is added to the superclass's root next to the Jitsi view; markEstablished
     * later removes it to reveal the conference.
     */
    private void attachCallView() {
        callView = inflateCallLayout();
        getRootView().addView(callView);
        getJitsiView().setVisibility(View.VISIBLE);

    }

    /**
     * Starts the conference service in call mode. onDestroy and onConferenceTerminated stop it.
     */
    private void startConferenceService() {
        OngoingConferenceService.
                startConference(this, OngoingConferenceService.CallMode.call, null);
    }


    /**
     * Synchronized and guarded by the state check, so the participant-joined callback and the
     * participant poll can both trigger it but the teardown of the ringing screen happens only
     * once.
     */
    private synchronized void markEstablished() {
        Logger2.debug("Set call established (current state: " + callState + ")");
        if (callState != CallState.established) {
            callState = CallState.established;

            stopRingtone();
            // no need to monitor any longer
            stopCallMonitor();

            CallManager.getInstance().clearPendingActions();

            getRootView().removeView(callView);

            // show the call
            getJitsiView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the SDK for the participant list. Any answer cancels the retry timer, and a list with a
     * remote participant completes the call on the main thread. After a reply without one, nothing
     * further is scheduled here, and onParticipantJoined covers later arrivals.
     */
    private void retrieveParticipants() {
        ParticipantsService.getInstance().retrieveParticipantsInfo(new ParticipantsService.ParticipantsInfoCallback() {
            @Override
            public void onReceived(List<ParticipantInfo> participants) {
                Logger2.debug("Participants: " + participants);

                cancelParticipantsTimer();

                if (NewCallActivity.this.hasRemoteParticipant(participants)) {
                    mainHandler.post(() -> {
                        cancelParticipantsTimer();
                        markEstablished();
                    });
                }
            }
        });
    }

    /**
     * Null counts as empty. The scan returns true at the first participant not marked local.
     */
    private boolean hasRemoteParticipant(List<ParticipantInfo> participants) {
        if (participants == null) {
            return false;
        }
        for (ParticipantInfo participant : participants) {
            if (!participant.isLocal) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shared conference helper is reset and the UI switched to establishing before joining, so
     * the status and tone are correct while the SDK connects.
     */
    private void joinConference(ConferenceInfo info) {
        resetCallSession();
        beginEstablishing();
        join(buildConferenceOptions(info, false));
    }

    private void resetCallSession() {
        ConferenceHelper.getInstance().reset();
    }

    /**
     * The server, token and room come from the conference response, and the mute and speaker
     * settings from the toggles. The feature flags switch off chat, invites, the timer, the
     * meeting name, fullscreen and picture-in-picture, and switch on call integration.
     */
    private JitsiMeetConferenceOptions buildConferenceOptions(ConferenceInfo info,
                                                              boolean speakerEnabled) {
        return new JitsiMeetConferenceOptions.Builder()
                .setServerURL(ConferenceHelper.getServerUrl(info))
                .setToken(info.getToken())
                .setRoom(info.getRoom())
                .setWelcomePageEnabled(false)
                .setAudioMuted(audioMuted)
                .setVideoMuted(videoMuted)
                .setSubject(ConferenceHelper.getSubject(sbCode))
                .setUserInfo(ConferenceHelper.getUserInfo())
                .setFeatureFlag("fullscreen.enabled", false)
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("call-integration.enabled", true)
                .setFeatureFlag("invite.enabled", false)
                .setFeatureFlag("conference-timer.enabled", false)
                .setFeatureFlag("meeting-name.enabled", false)
                .setFeatureFlag("audio-defaulttospeaker.enabled", audioDefaultToSpeaker)
                .setFeatureFlag("pip.enabled", false)
                .build();
    }

    /**
     * Undoes the greyed-out look set by disableCallButtons for the hang-up button only.
     */
    private void enableHangupButton() {
        if (hangupButton != null) {
            hangupButton.setEnabled(true);
            hangupButton.setAlpha(1.0f);
        }
    }

    /**
     * Swaps the lock text for the spinner and leaves only hang-up usable. Incoming calls get their
     * audio mode set here, because onCreate only did it for outgoing ones. The state changes
     * before playRingtone, so the tone becomes call_ring3 at volume 0.05.
     */
    private void beginEstablishing() {
        progressBar.setVisibility(View.VISIBLE);
        lockImageView.setVisibility(View.INVISIBLE);
        lockDescriptionView.setVisibility(View.INVISIBLE);
        disableCallButtons();
        enableHangupButton();
        callState = CallState.establishing;

        if (direction == CallDirection.incoming) {
            configureAudioForCall();
        }
        playRingtone();
        updateCallStatusText();
    }


    /**
     * A Guava EventBus subscriber, so it runs on the thread that posted the message. Handling is
     * re-posted to mainHandler so that every state and view change happens on the UI thread. Each
     * case casts the message to the class matching its type code.
     */
    @Subscribe
    public void onConferenceEvent(ProtocolMessage event) {
        if (isFinishing()) {
            // no point to handle anything more if the activity is getting closed
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event.getType()) {
                    // For an outgoing call, the create response triggers ringing: a one-element
                    // list holding the request's id is sent together with the new call id.
                    case 536871154: {
                        final CreateCallResponse createEvent = (CreateCallResponse) event;
                        if (direction == CallDirection.outgoing) {
                            AppGraph.getInstance().getConnection().getCallService().
                                    ringParticipants(new ArrayList<String>() {{
                                        add(createEvent.getRequest().getId());
                                    }}, createEvent.getData().getCallId());
                        }
                        break;
                    }
                    // Each of the error cases shows the error in a dialog and finishes the
                    // activity when it is dismissed.
                    case 536871155: {
                        final CreateCallError createError = (CreateCallError) event;
                        DialogUtils.showError(NewCallActivity.this, createError.getData(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NewCallActivity.this.finish();
                            }
                        });
                        break;
                    }
                    // currentCall is set only at this point for an outgoing call. Until then the
                    // call events further down stop at their null check.
                    case 536871157: {
                        final RingCallResponse crEvent = (RingCallResponse) event;
                        if (direction == CallDirection.outgoing) {
                            Logger2.debug("Started ring for callId: " + crEvent.getData().getCallId());
                            currentCall = crEvent.getData();
                        }
                        break;
                    }
                    case 536871158: {
                        final RingCallError ringError = (RingCallError) event;
                        DialogUtils.showError(NewCallActivity.this, ringError.getData(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NewCallActivity.this.finish();
                            }
                        });
                        break;
                    }
                    // Only an accept whose request id matches this incoming call counts. Marking
                    // it accepted in CallManager lets the CallAcceptedEvent case tell this
                    // device's acceptance from one made elsewhere.
                    case 536871160: {
                        final AcceptCallResponse caccEvent = (AcceptCallResponse) event;
                        if (direction == CallDirection.incoming && currentCall != null
                                && caccEvent.getRequest().getId().equals(currentCall.getCallId())) {
                            // call accepted
                            CallManager.getInstance().setAccepted(caccEvent.getRequest().getId());
                            AppGraph.getInstance().getConnection().getCallService().
                                    requestConference(currentCall.getToken());
                        }
                        break;
                    }
                    case 536871161: {
                        final AcceptCallError acceptError = (AcceptCallError) event;
                        DialogUtils.showError(NewCallActivity.this, acceptError.getData(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NewCallActivity.this.finish();
                            }
                        });
                        break;
                    }
                    // The ring timeout stops here because joining can take longer; the conference
                    // details are kept and the room is joined.
                    case 536871169: {
                        ConferenceResponse ccEvent = (ConferenceResponse) event;
                        cancelRingTimeout();
                        conferenceInfo = ccEvent.getData();
                        joinConference(conferenceInfo);
                        break;
                    }
                    case 536871170: {
                        ConferenceError conferenceError = (ConferenceError) event;
                        DialogUtils.showError(NewCallActivity.this, conferenceError.getData(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NewCallActivity.this.finish();
                            }
                        });
                        break;
                    }
                    // This message type ends the call without sending anything to the server.
                    case 536871173:
                        hangUp(false);
                        break;
                    // Outgoing: acceptance by someone other than the local user on the same call
                    // requests the conference with the call's token. Incoming: acceptance by the
                    // local user that CallManager has not recorded as accepted means another
                    // device took the call, so this screen hangs up quietly.
                    case 553648156: {
                        final CallAcceptedEvent caEvent = (CallAcceptedEvent) event;

                        if (currentCall == null) {
                            break;
                        }

                        boolean sameCallId = caEvent.getCall().getCallId().equals(currentCall.getCallId());
                        boolean isLocalUser = CurrentUserStore.isCurrentUser(
                                caEvent.getCall().getUserCode());

                        if (direction == CallDirection.outgoing) {
                            if (!isLocalUser && sameCallId) {
                                // call accepted by the other party
                                CallManager.getInstance().setAccepted(caEvent.getCall().getCallId());
                                AppGraph.getInstance().getConnection().getCallService().
                                        requestConference(currentCall.getToken());
                            }
                        } else {
                            if (isLocalUser && sameCallId) {
                                // accepted by the local user, but not on this device
                                if (!CallManager.getInstance().isAccepted(caEvent.getCall().getCallId())) {
                                    hangUp(false);
                                }
                            }
                        }
                        break;
                    }
                    // A rejection only matters while the call is not yet ongoing in CallManager. A
                    // rejection from the local user after hangUpSent is the echo of this device's
                    // own hang-up and is ignored.
                    case 553648157: {
                        final CallRejectedEvent cpEvent = (CallRejectedEvent) event;

                        if (currentCall == null) {
                            break;
                        }

                        boolean sameCallId = cpEvent.getCall().getCallId().
                                equals(currentCall.getCallId());
                        boolean isLocalUser = CurrentUserStore.isCurrentUser(cpEvent.getCall().getUserCode());

                        if (!CallManager.getInstance().isOngoing(currentCall.getCallId())
                                && sameCallId) {
                            boolean earlierTerminating = isLocalUser && hangUpSent;
                            if (!earlierTerminating) {
                                hangUp(false);
                            }
                        }
                        break;
                    }
                    // Only an end by the other party on an ongoing call counts. The flag stops
                    // onConferenceTerminated from sending endCall again.
                    case 553648158: {
                        final CallEndedEvent ceEvent = (CallEndedEvent) event;
                        if (currentCall == null) {
                            break;
                        }

                        boolean sameCallId = ceEvent.getCall().getCallId().
                                equals(currentCall.getCallId());
                        boolean isLocalUser = CurrentUserStore.isCurrentUser(
                                ceEvent.getCall().getUserCode());

                        if ((CallManager.getInstance().isOngoing(currentCall.getCallId())
                                && sameCallId) && !isLocalUser) {
                            // ended by the other party
                            callEndedRemotely = true;
                            hangUp(false);
                        }
                        break;
                    }
                    // Outgoing only. A ringing report from the other party for this call switches
                    // to the ringing state and call_ring2, unless a hang-up is already under way.
                    case 553648159: {
                        final CallRingingEvent crlEvent = (CallRingingEvent) event;
                        if (currentCall == null ||
                                direction != CallDirection.outgoing) {
                            break;
                        }
                        boolean isLocalUser = CurrentUserStore.isCurrentUser(crlEvent.getCall().getUserCode());
                        boolean sameCallId = crlEvent.getCall().getCallId().equals(currentCall.getCallId());
                        if (isLocalUser || !sameCallId ||
                                callState == CallState.terminating) {
                            break;
                        }

                        callState = CallState.ringing;
                        playRingtone();
                        updateCallStatusText();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Any playing tone is stopped and a new player is built, so the sound always matches the
     * current state. States with no URI, established and terminating, leave it silent. The tone
     * loops until stopRingtone, and a start in the wrong player state is only logged.
     */
    private void playRingtone() {
        if (isFinishing()) {
            return;
        }
        if (ringtonePlayer != null) {
            stopRingtone();
        }
        if (ringtonePlayer == null) {
            Uri ringtoneUri = getRingtoneUri();
            if (ringtoneUri == null) {
                return;
            }

            ringtonePlayer = AudioUtils.createPlayer(this, ringtoneUri, AudioManager.STREAM_MUSIC);

            float volume = getRingtoneVolume();
            ringtonePlayer.setVolume(volume, volume);
        }

        if (ringtonePlayer != null) {
            try {
                ringtonePlayer.setLooping(true);
                ringtonePlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each pre-call state has its own raw resource, and the other states return null.
     */
    private Uri getRingtoneUri() {
        Uri soundUri = null;
        switch (callState) {
            case connecting:
                soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/call_ring1");
                break;
            case ringing:
                soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/call_ring2");
                break;
            case establishing:
                soundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/call_ring3");
                break;
            default:
                // no ringtone
        }
        return soundUri;
    }

    /**
     * 0.5 for every state except establishing, which plays at 0.05 so the connecting tone stays in
     * the background.
     */
    private float getRingtoneVolume() {
        float volume = 0.5f;
        switch (callState) {
            case establishing:
                volume = 0.05f;
                break;
        }
        return volume;
    }

    /**
     * established has no case, so the last text stays until the call view is removed.
     */
    private void updateCallStatusText() {
        switch (callState) {
            case connecting:
                if (direction == CallDirection.outgoing) {
                    callStatusView.setText(getString(R.string.call_state_msg_connecting));
                } else {
                    callStatusView.setText(getString(R.string.incoming_call));
                }
                break;
            case ringing:
                callStatusView.setText(getString(R.string.call_state_msg_ringing));
                break;
            case establishing:
                callStatusView.setText(getString(R.string.call_state_msg_establishing));
                break;
            case terminating:
                callStatusView.setText(getString(R.string.call_state_msg_terminated));
                break;
        }
    }

    /**
     * Stop and release come before nulling, so playRingtone always builds a fresh player
     * afterwards.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        // remove any delayed requests
        ringtoneHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears both the timer and the handler, since a fired timer may already have posted a retry.
     */
    private void cancelParticipantsTimer() {
        if (participantsTimer != null) {
            participantsTimer.cancel();
            participantsTimer = null;
        }
        participantsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Back never leaves the call directly. It asks for confirmation and hangs up locally on the
     * positive button; cancel just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        Context context = new ContextThemeWrapper(this,
                R.style.AlertDialog);

        new AlertDialog.Builder(context)
                .setMessage(R.string.warn_call_will_hangup)
                .setPositiveButton(R.string.imbox_meet_ongoing_notification_hangup,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hangUp(true);
                            }
                        }).
                setNegativeButton(R.string.btn_cancel, null).show();
    }

    /**
     * A one-shot retry 2000 ms after joining. The Timer thread posts to participantsHandler so
     * that retrieveParticipants runs on the UI thread.
     */
    private void startParticipantsTimeout() {
        participantsTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // return to UI thread
                participantsHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("Participants timeout, try again");
                        retrieveParticipants();
                    }
                });
            }
        };
        participantsTimer.schedule(timerTask, 2000);
    }

    /**
     * Every present button and control is disabled and drawn at half opacity; enableHangupButton
     * restores only the hang-up button.
     */
    private void disableCallButtons() {
        if (hangupButton != null) {
            hangupButton.setEnabled(false);
            hangupButton.setAlpha(0.5f);
        }

        if (acceptAudioImageView != null) {
            acceptAudioImageView.setEnabled(false);
            acceptAudioImageView.setAlpha(0.5f);
        }

        if (callMessageImageView != null) {
            callMessageImageView.setEnabled(false);
            callMessageImageView.setAlpha(0.5f);
        }

        if (muteAudioFrame != null) {
            muteAudioFrame.setEnabled(false);
            muteAudioFrame.setAlpha(0.5f);
        }

        if (muteVideoFrame != null) {
            muteVideoFrame.setEnabled(false);
            muteVideoFrame.setAlpha(0.5f);
        }

        if (speakerFrame != null) {
            speakerFrame.setEnabled(false);
            speakerFrame.setAlpha(0.5f);
        }
    }

    /**
     * Can run from a click, the timeout, a server message or the back dialog. With local set and a
     * known call, endCall is sent if CallManager is connected and cancelCall otherwise. An
     * incoming call with sound disabled finishes at once. Otherwise the hang-up sound plays and
     * the call finishes when it completes or after 1000 ms. If no player can be created, only the
     * 1000 ms fallback fires.
     */
    private void hangUp(boolean local) {
        Logger2.debug("hangUp");
        callState = CallState.terminating;
        updateCallStatusText();

        CallManager.getInstance().clearPendingActions();

        if (local && (currentCall != null)) {
            hangUpSent = true;
            if ((CallManager.getInstance()).isConnected()) {
                AppGraph.getInstance().getConnection().getCallService().
                        endCall(currentCall.getCallId());
            } else {
                AppGraph.getInstance().getConnection().getCallService().
                        cancelCall(currentCall.getCallId());
            }
        }

        if (direction != CallDirection.outgoing && !AudioUtils.isSoundEnabled(this)) {
            finishCall();
        } else {
            // finish after the hang up sound, or after a second at the latest
            final Handler finishHandler = new Handler();
            final Runnable finishRunnable = () -> finishCall();

            playHangupSound(new Runnable() {
                @Override
                public void run() {
                    finishCall();
                    finishHandler.removeCallbacks(finishRunnable);
                }
            });
            finishHandler.postDelayed(finishRunnable, 1000);
        }
    }

    /**
     * Resources are released before finish, so audio and camera are restored even before onDestroy
     * runs.
     */
    private void finishCall() {
        releaseCallResources();
        finish();
    }

    /**
     * Uses its own local player rather than the ringtone field, so stopRingtone cannot cut it off.
     * The player releases itself in its completion callback before running onComplete.
     */
    private void playHangupSound(Runnable onComplete) {
        Uri ringtoneUri = Uri.parse("android.resource://" + getPackageName() + "/raw/hangup");
        MediaPlayer ringtonePlayer =
                AudioUtils.createPlayer(this, ringtoneUri, AudioManager.STREAM_MUSIC);

        if (ringtonePlayer != null) {
            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ringtonePlayer.release();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            });
            ringtonePlayer.start();
        }
    }

    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        final int visibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(visibility);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int newVisibility) {
                if ((newVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(visibility);
                }
            }
        });
    }

    /**
     * Shows the quick-message menu inflated from message_call_menu, with clicks routed to
     * onMessageMenuItemClicked.
     */
    private void showMessageMenu() {
        shared.client.ui.ContextMenuHelper.show(this,
                new shared.client.ui.ContextMenuHelper.MenuCreator() {
                    @Override
                    public void onCreateContextMenu(shared.client.ui.CustomContextMenu czMenu,
                                          View view,
                                          ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MenuInflater menuInflater = getMenuInflater();
                        menuInflater.inflate(R.menu.message_call_menu, czMenu);
                        czMenu.setHeaderTitle("Send a Message...");
                    }
                },
                (menuItem, view, info) -> onMessageMenuItemClicked(menuItem, view, info));
    }

    /**
     * The custom option opens a conversation with the caller and hangs up. The three canned
     * options send their string and then hang up. Returns true only for these four items.
     */
    private boolean onMessageMenuItemClicked(MenuItem menuItem,
                                             View view,
                                             ContextMenu.ContextMenuInfo info) {
        String message = "";
        boolean processed = false;
        if (menuItem.getItemId() == R.id.customMessage) {
            sendCustomMessage(sbCode);
            hangUp(true);
            processed = true;
        } else if (menuItem.getItemId() == R.id.callYouLaterMessage) {
            message = getString(R.string.call_you_later_message_call);
            processed = true;
        } else if (menuItem.getItemId() == R.id.ImOnMyWayMessage) {
            message = getString(R.string.on_my_way_message_call);
            processed = true;
        } else if (menuItem.getItemId() == R.id.ICantTalkNowMessage) {
            message = getString(R.string.cant_talk_message_call);
            processed = true;
        }

        if (!StringUtils.isEmpty(message)) {
            sendCallMessage(sbCode, message);
            hangUp(true);
        }

        return processed;
    }

    /**
     * Opens the conversation screen for the code, passing the mode argument "C" as given.
     */
    private void sendCustomMessage(String code) {

        AppGraph.getInstance().openConversation(NewCallActivity.this, code, "C");
    }

    /**
     * Sends a plain text with no attachments, stamped with the current time and a freshly
     * generated local id. The params mark attachments as unsent and reuse the text as its preview.
     */
    private void sendCallMessage(String spotCode, String finalMessage) {
        long timestamp = System.currentTimeMillis();
        String localId = DeviceUtils.generateMessageId();
        ArrayList<String> attachments = new ArrayList<String>();
        class MessageParams extends HashMap<String, Object> {
            {
                put("attachmentsSent", Boolean.FALSE);
                put("previewText", finalMessage);
            }
        }
        MessageParams params = new MessageParams();

        AppGraph.getInstance().getConnection().getMessageService().sendMessage(
                spotCode, finalMessage, localId, attachments, timestamp, params);
    }

    @Override
    public void onPermissionsDenied(Session.State state, int request, List<String> permissions) {
        if (isFinishing()) {
            return;
        }
        mainHandler.post(() -> {
            Session.State offline = Session.State.Offline;
        });
    }

    /**
     * Logging errors from a malformed event map are caught so they cannot stop the call from being
     * marked established on the main thread.
     */
    @Override
    protected void onParticipantJoined(HashMap<String, Object> eventData) {
        try {
            String participantId = (String) eventData.get("participantId");
            String displayName = (String) eventData.get("name");
            String role = (String) eventData.get("role");
            Logger2.debug("Participant joined: " + displayName +
                    " (id: " + participantId + ", role:" + role + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelParticipantsTimer();
                markEstablished();
            }
        });

    }

    /**
     * Only logs. Whether the call ends is left to server messages and onConferenceTerminated.
     */
    @Override
    protected void onParticipantLeft(HashMap<String, Object> eventData) {
        try {
            String participantId = (String) eventData.get("participantId");
            Logger2.debug("Participant left: " + participantId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Once in the room, the service is started on the main thread and the participant list is
     * requested now and again after 2 s. The call becomes established when a remote participant is
     * found.
     */
    @Override
    protected void onConferenceJoined(HashMap<String, Object> extraInfo) {
        Logger2.debug("Conference joined");
        mainHandler.post(() -> startConferenceService());
        startParticipantsTimeout();
        retrieveParticipants();
    }


    /**
     * Ignored when the call is no longer ongoing or the error is a dropped connection. endCall is
     * sent only for a clean end that the other party did not already report. The call is then
     * removed, the service stopped and the activity finished.
     */
    @Override
    protected void onConferenceTerminated(HashMap<String, Object> extraInfo) {
        String errorType = (String) extraInfo.get("error");
        // ignore if there's no ongoing call
        if (!(CallManager.getInstance()).isOngoing(currentCall.getCallId())) {
            return;
        }
        if ("connection.droppedError".equals(errorType)) {
            return;
        }

        boolean setRemoteEnded = (!callEndedRemotely && (errorType == null));
        if (setRemoteEnded) {
            AppGraph.getInstance().getConnection().getCallService().
                    endCall(currentCall.getCallId());
        }
        CallManager.getInstance().removeCall(currentCall.getCallId());

        OngoingConferenceService.stopConference(this);
        finish();
    }

    /**
     * The Timer thread only posts to ringTimeoutHandler, so the hang-up itself runs on the UI
     * thread.
     */
    private void startRingTimeout() {
        ringTimeoutTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // return to UI thread
                ringTimeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hangUp(true);
                    }
                });
            }
        };
        ringTimeoutTimer.schedule(timerTask, 120000);
    }

    /**
     * Clears the handler too, because a fired timer may already have queued the hang-up.
     */
    private void cancelRingTimeout() {
        if (ringTimeoutTimer != null) {
            ringTimeoutTimer.cancel();
            ringTimeoutTimer = null;
        }
        ringTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the title, lets the call show over the lock screen, makes the action bar transparent
     * and locks the screen to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setupLockScreenFlags();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * From API 27 the activity methods are used; older releases get the equivalent window flags.
     */
    private void setupLockScreenFlags() {
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * A missing EXTRA_MODE defaults to outgoing. A missing EXTRA_SB_CODE leaves sbCode null, which
     * skips startCall in onCreate.
     */
    @NonNull
    private Intent readIntentExtras() {
        final Intent extras = getIntent();

        direction = CallDirection.values()[extras.getIntExtra(EXTRA_MODE,
                CallDirection.outgoing.ordinal())];

        sbCode = extras.getStringExtra(EXTRA_SB_CODE);
        return extras;
    }

    /**
     * The three setters only record values for the next buildConferenceOptions call.
     */
    public void setAudioMuted(boolean muted) {
        audioMuted = muted;
    }

    public void setAudioDefaultToSpeaker(boolean audioDefaultToSpeaker) {
        this.audioDefaultToSpeaker = audioDefaultToSpeaker;
    }

    public void setVideoMuted(boolean videoMuted){
        this.videoMuted = videoMuted;
    }


}
