/*
 * Firebase messaging service that reacts to push messages, token refreshes and deleted-message
 * notices. Each callback first calls ensureInitialized to open AppDatabase lazily and fetch
 * AppGraph. For a message, handleRemoteMessage records "Ping:" pushes for undelivered
 * conversations, posts meeting rings to EventDispatcher on the handler thread, and then schedules
 * a reconnect alarm unless the API client's connection state is 2. A static WakeLockHolder,
 * created on the first message and registered as an API client listener, keeps the CPU awake
 * during reconnect and releases the lock after an OnlineEvent. Static helpers toggle FCM auto-init
 * and fetch or register the push token.
 */
package com.renlenix.application;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlenix.api.core.ApiClient;
import com.renlenix.base.AppGraph;
import com.renlenix.database.AppDatabase;
import com.renlenix.service.ConnectionService;
import com.renlenix.utils.Logger2;

import sdk.messaging.api.model.json.JsonData;
import sdk.messaging.api.model.meet.call.events.IncomingCallEvent;
import sdk.messaging.api.model.meet.call.events.MeetRingEvent;
import sdk.messaging.api.server.events.OnlineEvent;
import sdk.messaging.bus.EventDispatcher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FCMHandler extends FirebaseMessagingService {

  public interface TokenCallback {
    void onSuccess(String token);
    void onFailure(Exception ex);
  }

  /**
   * Timeout passed to the wake lock, so it is released after 120 seconds even if no OnlineEvent
   * arrives.
   */
  private static final long WAKE_LOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(120);
  /**
   * Delay between receiving an OnlineEvent and releasing the wake lock.
   */
  private static final long RELEASE_DELAY_MS = TimeUnit.SECONDS.toMillis(30);

  private final Handler mainHandler = new Handler();
  private AppDatabase database;
  private AppGraph component;
  /**
   * Static, so it is shared by all service instances. It stays null until the first
   * onMessageReceived, and acquireWakeLock does nothing before then.
   */
  private static WakeLockHolder wakeLockHolder;

  public static void enableFcm() {
    Logger2.debug("FCM: enableFCM");
    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
  }

  public static void disableFcm() {
    Logger2.debug("FCM: disableFCM");
    FirebaseMessaging.getInstance().setAutoInitEnabled(false);

    // deleteInstanceId blocks on network I/O, so it runs on its own thread; an IOException is only
    // printed.
    new Thread() {
      @Override
      public void run() {
        try {
          FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  public static boolean isFcmEnabled() {
    return FirebaseMessaging.getInstance().isAutoInitEnabled();
  }

  /**
   * Synchronized and keyed on database being null, so initialization happens once per service
   * instance. It must run before any method that uses database or component.
   */
  private synchronized void ensureInitialized() {
    if (this.database == null) {
      database = new AppDatabase();
      database.open(getContentResolver(), false);
      component = AppGraph.getInstance();
    }
  }

  private void scheduleReconnect() {
    int currentState = component.getApiClient().getConnectionState();
    // For any state other than 2, a reconnect alarm with interval 0 is scheduled. If no
    // PendingIntent can be built, the method returns before taking the wake lock.
    if (currentState != 2) {
      Context context = RenlenixApplication.getAppContext();
      PendingIntent pi = RenlenixApplication.getServicePendingIntent(context, ConnectionService.Action.Reconnect.toString());
      if (pi == null) {
        return;
      }
      Logger2.debug("FCM: Starting Reconnect alarm, interval: 0");
      acquireWakeLock();
      ConnectionService.scheduleAlarm(context, 0, pi);
    } else {
      Logger2.debug("FCM: Already connected (" + currentState + ")");
    }
  }

  /**
   * A push whose messageId is already stored is discarded as a duplicate. A new one is inserted
   * and reported to the API client only if its sbcode is undelivered and its text starts with
   * "Ping:"; an empty uid does nothing.
   */
  private void processMessageNotification(String message, String uid, String sbcode) {
    Logger2.debug("FCM: processMessageNotification, message: " + message + ", messageId: " + uid + ", sbcode: " + sbcode);

    if (!TextUtils.isEmpty(uid)) {
      if (database.containsMessageId(uid)) {
        Logger2.debug("FCM: Discarding push for messageId: " + uid + ", msg: " + message);
        return;
      }

      boolean unDelivered = !TextUtils.isEmpty(sbcode) && database.isUndelivered(sbcode);

      if (unDelivered && !TextUtils.isEmpty(message) && message.startsWith("Ping:")) {
        database.insertMessage(sbcode, sbcode, uid, System.currentTimeMillis(), 1, false);

        component.getApiClient().notifyNewMessage(sbcode);
      }
    }
  }

  /**
   * getString throws if "meet_event_type" is missing. The exception propagates to
   * onMessageReceived, which prints it and skips scheduleReconnect. Only "MEET_RING" is acted on.
   */
  private void processDataNotification(final String data, final long sentTime) throws Exception {
    Logger2.debug("FCM: processDataNotification, data: " + data + ", sentTime: " + sentTime);

    final String eventType = new JSONObject(data).getString("meet_event_type");

    switch (eventType) {
      case "MEET_RING":
        final MeetRingEvent call = new MeetRingEvent(new JsonData(data));
        final long minValidTime = System.currentTimeMillis();

        postIncomingCall(call);
        break;
      default:
        break;
    }
  }

  private void postIncomingCall(MeetRingEvent call) {
    Logger2.debug("FCM: incoming call from " + call.getCaller().getFirstName() + " " + call.getCaller().getLastName());
    Logger2.debug("Ring ring from push");

    // Posting through the handler makes EventDispatcher subscribers run on the thread whose looper
    // the handler was bound to when the service was created.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        EventDispatcher.getInstance().post(new IncomingCallEvent(
            call.getCaller(),
            call.getCallId(),
            call.getToken()));
      }
    });
  }

  private void handleRemoteMessage(RemoteMessage message) throws Exception {

    // Absent keys give null. The message path runs only with a non-empty uniqueId and the data
    // path only when "data" is present, so one push can trigger both.
    String sbcode = message.getData().get("sbcode");
    String messageText = message.getData().get("alert");
    String messageId = message.getData().get("uniqueId");
    String data = message.getData().get("data");

    long sentTime = message.getSentTime();

    if (!TextUtils.isEmpty(messageId)) {
      processMessageNotification(messageText, messageId, sbcode);
    }
    if (data != null) {
      processDataNotification(data, sentTime);
    }

    scheduleReconnect();
  }

  /**
   * Does nothing until the holder exists, that is, before the first received message.
   */
  public void acquireWakeLock() {
    if (wakeLockHolder != null) {
      wakeLockHolder.acquireFor(WAKE_LOCK_TIMEOUT_MS);
    }
  }

  /**
   * Stores the token and the time it was stored before registering it with the server.
   */
  public static void sendRegistrationToServer(String token, Context context, AppDatabase database, ApiClient client) {
    Logger2.debug("FCM: sendRegistrationToServer");

    database.setPushToken(token);
    database.setPushTokenTimestamp(System.currentTimeMillis());

    client.registerPushToken(token);
  }

  public static void regenerateRegistration() {
    Logger2.debug("FCM: regenerateRegistration");
  }

  /**
   * Completes asynchronously. A null callback is allowed, and a successful task with a null result
   * calls neither method.
   */
  public static void fetchToken(TokenCallback callback) {
    Logger2.debug("FCM: getToken");

    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
      @Override
      public void onComplete(@NonNull Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
          Logger2.warning("FCM: getInstanceId failed: " + task.getException());
          if (callback != null) {
            callback.onFailure(task.getException());
          }
        } else if (callback != null && task.getResult() != null) {
          callback.onSuccess(task.getResult().getToken());
        }
      }
    });
  }

  ////
  // Overrides
  @Override
  public void onCreate() {
    Logger2.debug("FCM: onCreate FCMHandler");
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    Logger2.debug("FCM: onDestroy FCMHandler");
    super.onDestroy();
  }

  @Override
  public void onDeletedMessages() {
    Logger2.debug("FCM: Messages deleted");
    ensureInitialized();
    // reconnect ...
    scheduleReconnect();
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Logger2.debug("FCM: Message received");

    ensureInitialized();
    // The holder is created and registered only once, because the field is static; from then on
    // the API client delivers OnlineEvent to it.
    if (wakeLockHolder == null) {
      wakeLockHolder = new WakeLockHolder(this, mainHandler);
      component.getApiClient().registerListener(wakeLockHolder);
    }

    try {
      handleRemoteMessage(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onNewToken(String token) {
    Logger2.debug("FCM: Refreshed token");

    ensureInitialized();
    sendRegistrationToServer(token, this, database, component.getApiClient());
  }

  /**
   * All lock operations are synchronized, because they are called from the service callbacks and
   * from the delayed handler task.
   */
  static class WakeLockHolder {
    private final PowerManager.WakeLock wakeLock;
    private final Handler handler;

    public WakeLockHolder(Context context, Handler handler) {
      this.handler = handler;

      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // Without a PowerManager, wakeLock stays null and every method becomes a no-op.
      if (powerManager != null) {
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "imbox:MessageRetriever");
      } else {
        wakeLock = null;
      }
    }

    public synchronized boolean isHeld() {
      if (wakeLock != null) {
        return wakeLock.isHeld();
      }
      return false;
    }

    /**
     * The lock is acquired only when not already held, so repeated pushes neither stack
     * acquisitions nor extend the timeout.
     */
    public synchronized void acquireFor(long millis) {
      try {
        if (wakeLock != null && !wakeLock.isHeld()) {
          Logger2.debug("FCM: acquireWakeLock");
          wakeLock.acquire(millis);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public synchronized void releaseWakeLock() {
      try {
        if (wakeLock != null && wakeLock.isHeld()) {
          Logger2.debug("FCM: releaseWakeLock");
          wakeLock.release();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Subscribe
    public void onOnline(OnlineEvent event) {
      try {
        Logger2.debug("FCM: online");
        if (isHeld()) {
          handler.postDelayed(this::releaseWakeLock, RELEASE_DELAY_MS);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
