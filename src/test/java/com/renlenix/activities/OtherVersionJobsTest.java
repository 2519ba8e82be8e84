package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.PowerManager;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.google.firebase.messaging.RemoteMessage;
import com.renlenix.api.core.ApiCallback;
import com.renlenix.api.core.ApiClient;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.application.FCMHandler;
import com.renlenix.base.AppGraph;
import com.renlenix.service.CheckMessagesService;
import com.renlenix.service.IMBoxMeet.OngoingCallNotificationService;
import com.renlenix.service.IMBoxMeet.OngoingConferenceService;
import com.renlenix.service.LocationService;
import com.renlenix.service.RenleNixAlarmManager;
import com.renlenix.spotbroslib.BiometricActivity;
import com.renlenix.spotbroslib.CustomAboutActivity;
import com.renlenix.spotbroslib.MessageDetailsActivity;
import com.renlenix.spotbroslib.NewCallActivity;
import com.renlenix.spotbroslib.PhoneVerificationActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBSearchResultsActivity;
import com.renlenix.spotbroslib.SearchResultsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import client.core.protocol.messages.chat.model.MessageHeader;
import client.core.protocol.messages.details.replies.message.MessageDetailsReply;
import lib.core.protocol.model.events.messages.notices.CompanyTagsMessage;
import shared.client.protocol.messages.meet.call.events.CallAcceptedEvent;
import shared.client.protocol.messages.meet.call.events.CallEndedEvent;
import shared.client.protocol.messages.meet.call.events.CreateCallResponse;
import shared.client.protocol.messages.meet.call.model.Call;

/**
 * Screens and services of the other version, each started by its own intent as the host would,
 * against the stand-ins (call service, Jitsi, SDK clients) and the chat-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionJobsTest {
    private AppHost host;
    private String ann, bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // A new process: the fragments' copy of the graph is the new one.
        com.renlenix.base.BaseFragment.application = AppGraph.getInstance();
        java.lang.reflect.Field holder = FCMHandler.class.getDeclaredField("wakeLockHolder");
        holder.setAccessible(true);
        holder.set(null, null);
        // The device's media: every sound lasts half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        bob = host.server.createAccount("bob@example.com", "secret456", "Bob");
        host.server.makeContacts(ann, bob);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void logInAsAnn() throws Exception {
        assertNotNull(host.logIn("ann@example.com", "secret123"));
        assertTrue("online", host.pump(10000, () -> AppGraph.getInstance().getApiClient().getConnectionState() == ApiClient.STATE_CONNECTED));
        assertTrue("Bob in the contacts", host.pump(10000,
                () -> "Bob".equals(com.renlenix.base.ActivityBase.getInstance().getDataBase().getContactFullName(bob))));
    }

    private Intent nextIntentOf(Class<?> cls) throws Exception {
        Intent[] got = new Intent[1];
        host.pump(5000, () -> {
            Intent i;
            while ((i = shadowOf(host.app).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return (got[0] = i) != null;
            return false;
        });
        return got[0];
    }

    private Notification foreground(String serviceClass) throws Exception {
        Service s = host.service(serviceClass);
        host.pump(5000, () -> shadowOf(s).getLastForegroundNotification() != null && !shadowOf(s).isForegroundStopped());
        return shadowOf(s).isForegroundStopped() ? null : shadowOf(s).getLastForegroundNotification();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.view.View> List<T> views(android.view.View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add((T) root);
        if (root instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) root).getChildCount(); k++) views(((android.view.ViewGroup) root).getChildAt(k), type, into);
        return into;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        host.pump(200, null);
        return c;
    }

    /** The call-service answers that the app hears, kept for the test. */
    public static class CallEvents {
        final List<Object> events = new ArrayList<Object>();

        @Subscribe
        public synchronized void on(Object event) {
            events.add(event);
        }

        synchronized String createdCallId() {
            for (Object e : events)
                if (e instanceof CreateCallResponse) return ((CreateCallResponse) e).getData().getCallId();
            return null;
        }
    }

    private String status(Activity a) {
        return ((TextView) a.findViewById(R.id.callStatusTextView)).getText().toString();
    }

    private String callState(String callId) {
        return AppGraph.getInstance().getConnection().getCallService().getCallState(callId);
    }

    // ---- calls

    @Test
    public void anIncomingCallPushRingsAndTheAcceptedCallEndsWhenTheCallerHangsUp() throws Exception {
        logInAsAnn();
        FCMHandler fcm = (FCMHandler) host.service(FCMHandler.class.getName());
        Map<String, String> data = new HashMap<String, String>();
        data.put("data", new JSONObject().put("meet_event_type", "MEET_RING").put("call_id", "call-1").put("token", "tok-1")
                .put("caller", new JSONObject().put("code", bob).put("first_name", "Bob").put("last_name", "Smith")).toString());
        fcm.onMessageReceived(new RemoteMessage(data, System.currentTimeMillis()));

        Notification ring = foreground(OngoingCallNotificationService.class.getName());
        assertNotNull("the ring notification", ring);
        assertEquals("Bob Smith / Incoming call", text(ring));
        assertTrue(OngoingCallNotificationService.hasNotification("call-1"));
        Intent screen = nextIntentOf(NewCallActivity.class);
        assertNotNull("the call screen opens", screen);
        assertEquals("call-1", screen.getStringExtra(NewCallActivity.EXTRA_CALL_ID));

        ActivityController<NewCallActivity> c = open(NewCallActivity.class, screen);
        NewCallActivity call = c.get();
        assertEquals(call.getString(R.string.incoming_call), status(call));
        assertEquals("Bob ", ((TextView) call.findViewById(R.id.contactNameTextView)).getText().toString());

        call.findViewById(R.id.acceptAudioCallImageView).performClick();
        Notification conference = foreground(OngoingConferenceService.class.getName());
        assertNotNull("the conference runs in the foreground", conference);
        assertEquals("tok-1", call.getConferenceOptions().getRoom());
        assertEquals("accepted", callState("call-1"));

        AppGraph.getInstance().getConnection().post(new CallEndedEvent(new Call("call-1", bob)));
        assertTrue("the screen closes", host.pump(3000, call::isFinishing));
        assertEquals("ended by the caller, not by this side", "accepted", callState("call-1"));
        c.pause().stop().destroy();
        List<String> stopped = new ArrayList<String>();
        for (Intent i; (i = shadowOf(host.app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue("the conference service stops", stopped.contains(OngoingConferenceService.class.getName()));
    }

    @Test
    public void theCallNotificationServiceRestartedByTheSystemStops() throws Exception {
        Service s = host.service(OngoingCallNotificationService.class.getName());
        s.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void aPushWhileOfflineReconnectsAtOnceAndReleasesItsWakeLockOnceOnline() throws Exception {
        logInAsAnn();
        ApiClient api = AppGraph.getInstance().getApiClient();
        host.server.dropConnection(ann);
        assertTrue("offline", host.pump(5000, () -> api.getConnectionState() != ApiClient.STATE_CONNECTED));

        Map<String, String> data = new HashMap<String, String>();
        data.put("sbcode", bob);
        data.put("alert", "Ping: Bob");
        data.put("uniqueId", "u-1");
        ((FCMHandler) host.service(FCMHandler.class.getName())).onMessageReceived(new RemoteMessage(data, System.currentTimeMillis()));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        ShadowLooper.idleMainLooper(); // the alarm, due now
        boolean reconnect = false;
        for (Intent i; (i = shadowOf(host.app).getNextStartedService()) != null; ) {
            if (i.getComponent() == null) continue; // reaches no service
            reconnect |= RenleNixAlarmManager.ACTION_RECONNECT.equals(i.getAction());
            host.service(i.getComponent().getClassName()).onStartCommand(i, 0, 100);
        }
        assertTrue("the connection service is told to reconnect", reconnect);
        assertTrue("online again", host.pump(10000, () -> api.getConnectionState() == ApiClient.STATE_CONNECTED && host.server.isOnline(ann)));
        host.pump(200, null); // the state shows before the online event has reached the push handler
        assertTrue(lock.isHeld());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse("released 30 s after going online", lock.isHeld());
    }

    @Test
    public void anOutgoingCallRingsTheContactJoinsWhenAcceptedAndEndsOnHangUp() throws Exception {
        logInAsAnn();
        CallEvents events = new CallEvents();
        AppGraph.getInstance().getConnection().register(events);
        ActivityController<NewCallActivity> c = open(NewCallActivity.class,
                new Intent(host.app, NewCallActivity.class).putExtra(NewCallActivity.EXTRA_SB_CODE, bob));
        NewCallActivity call = c.get();
        String callId = events.createdCallId();
        assertNotNull("a call is created on the call service", callId);
        assertEquals("ringing", callState(callId));
        assertEquals(call.getString(R.string.call_state_msg_ringing), status(call));
        // The user cache's full name is first name, a space and the last name (none in the contacts).
        assertEquals("Bob ", ((TextView) call.findViewById(R.id.contactNameTextView)).getText().toString());
        assertEquals("Bob  / Calling", text(foreground(OngoingCallNotificationService.class.getName())));
        assertTrue(OngoingCallNotificationService.hasOutCallNotification());

        AppGraph.getInstance().getConnection().post(new CallAcceptedEvent(new Call(callId, bob)));
        assertNotNull("joined the conference", foreground(OngoingConferenceService.class.getName()));
        assertEquals(call.getString(R.string.call_state_msg_establishing), status(call));

        call.findViewById(R.id.hangupCallImageView).performClick();
        assertTrue("the screen closes", host.pump(5000, call::isFinishing));
        assertEquals("ended", callState(callId));
        c.pause().stop().destroy();
    }

    @Test
    public void hangingUpBeforeTheCallIsAnsweredCancelsIt() throws Exception {
        logInAsAnn();
        CallEvents events = new CallEvents();
        AppGraph.getInstance().getConnection().register(events);
        ActivityController<NewCallActivity> c = open(NewCallActivity.class,
                new Intent(host.app, NewCallActivity.class).putExtra(NewCallActivity.EXTRA_SB_CODE, bob));
        NewCallActivity call = c.get();
        call.findViewById(R.id.hangupCallImageView).performClick();
        assertEquals(call.getString(R.string.call_state_msg_terminated), status(call));
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS); // 0.5 s to hang up, then the 0.5 s sound
        assertTrue("the screen closes when the hang-up sound ends", call.isFinishing());
        assertEquals("cancelled", callState(events.createdCallId()));
        c.pause().stop().destroy();
    }

    // ---- screens

    @Test
    public void messageDetailsShowDeliveredAndPendingRecipientsOnce() throws Exception {
        logInAsAnn();
        ActivityController<MessageDetailsActivity> c = open(MessageDetailsActivity.class,
                new Intent(host.app, MessageDetailsActivity.class).putExtra(MessageDetailsActivity.EXTRA_MESSAGE_ID, "m-7")
                        .putExtra(MessageDetailsActivity.EXTRA_IS_OWN, true));
        MessageDetailsActivity details = c.get();
        ListView list = details.findViewById(R.id.detailsList);
        assertFalse("loading", list.isShown());
        List<HashMap<String, Object>> requests = AppGraph.getInstance().getClient().getMessageService().getRequests();
        assertFalse("details requested once online", requests.isEmpty());
        HashMap<String, Object> request = requests.get(requests.size() - 1);
        assertEquals("m-7", request.get("messageId"));

        ApiCallback observer = (ApiCallback) request.get("observer");
        observer.onDetailsResponse(new MessageDetailsReply(
                new ArrayList<MessageHeader>(Arrays.asList(new MessageHeader(bob, "a", "read"), new MessageHeader("U3", "c", "delivered"))),
                new ArrayList<MessageHeader>(Arrays.asList(new MessageHeader(bob, "a", null), new MessageHeader("U4", "b", null)))));
        host.pump(200, null);
        assertTrue(list.isShown());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList("U3", bob, "U4"), Arrays.asList(((MessageHeader) list.getAdapter().getItem(0)).getId(),
                ((MessageHeader) list.getAdapter().getItem(1)).getId(), ((MessageHeader) list.getAdapter().getItem(2)).getId()));
    }

    @Test
    public void searchResultsRunTheGivenQueryAndASubmittedOne() throws Exception {
        logInAsAnn();
        ActivityController<SearchResultsActivity> c = open(SearchResultsActivity.class,
                new Intent(host.app, SearchResultsActivity.class).putExtra(SearchResultsActivity.EXTRA_QUERY_TERM, "Bob"));
        Intent results = nextIntentOf(SBSearchResultsActivity.class);
        assertNotNull("the query runs at once", results);
        assertEquals("Bob", results.getStringExtra("sbsearchQueryTerm"));

        SearchResultsActivity search = c.get();
        assertTrue(shadowOf(search).clickMenuItem(R.id.search));
        EditText field = search.getActionBar().getCustomView().findViewById(R.id.searchTextView);
        field.setText("bob@example.com");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results = nextIntentOf(SBSearchResultsActivity.class);
        assertNotNull("a submitted term runs", results);
        assertEquals("bob@example.com", results.getStringExtra("sbsearchQueryTerm"));
    }

    @Test
    public void phoneVerificationLinksThePhoneAndAcceptsTheCodeSent() throws Exception {
        logInAsAnn();
        ActivityController<PhoneVerificationActivity> c = open(PhoneVerificationActivity.class,
                new Intent(host.app, PhoneVerificationActivity.class).putIntegerArrayListExtra(PhoneVerificationActivity.EXTRA_COUNTRY_CODES,
                        new ArrayList<Integer>(Arrays.asList(34, 44))));
        PhoneVerificationActivity verify = c.get();
        android.view.View phoneStep = verify.getSupportFragmentManager().findFragmentByTag("verifyPhoneNumber").getView();
        views(phoneStep, EditText.class, new ArrayList<EditText>()).get(0).setText("+34 600 111 222");
        views(phoneStep, android.widget.Button.class, new ArrayList<android.widget.Button>()).get(0).performClick();
        assertTrue("the server links the phone", host.pump(10000, () -> phoneKey().equals("+34600111222")));

        host.pump(200, null);
        android.view.View smsStep = verify.getSupportFragmentManager().findFragmentByTag("verifySmsCode").getView();
        EditText code = views(smsStep, EditText.class, new ArrayList<EditText>()).get(0);
        android.view.View ok = views(smsStep, android.widget.Button.class, new ArrayList<android.widget.Button>()).get(0);
        code.setText("000");
        ok.performClick();
        assertFalse("a wrong code is refused", verify.isFinishing());
        code.setText(host.server.requestAs(ann, CApiEventTypes.API_EVENT_TYPE_LINK_PHONE, new JSONObject()).getString("V2"));
        ok.performClick();
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    private String phoneKey() {
        try {
            return host.server.requestAs(ann, CApiEventTypes.API_EVENT_TYPE_LINK_PHONE, new JSONObject()).getJSONObject("V1").optString("userOwnPhoneKey");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void customAboutShowsTheCompanyContactsFromTheApi() throws Exception {
        logInAsAnn();
        ActivityController<CustomAboutActivity> c = open(CustomAboutActivity.class, new Intent(host.app, CustomAboutActivity.class));
        CustomAboutActivity about = c.get();
        assertFalse("no company data yet", about.findViewById(R.id.contactUsButton).isShown());
        Map<String, String> tags = new HashMap<String, String>();
        tags.put("email", "help@example.com");
        tags.put("phone", "+34 900 000 000");
        for (ApiCallback o : AppGraph.getInstance().getApiClient().getObserverRegistry().getObservers())
            o.onMessageReceived(new CompanyTagsMessage(tags));
        host.pump(200, null);
        String shown = AppHost.texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Email: help@example.com") && shown.contains("Phone: +34 900 000 000"));
        assertFalse(about.findViewById(R.id.termsOfUse).isShown());

        about.findViewById(R.id.contactUsButton).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void companyTagsComingAfterCustomAboutClosedAreLeftAlone() throws Exception {
        logInAsAnn();
        ActivityController<CustomAboutActivity> c = open(CustomAboutActivity.class, new Intent(host.app, CustomAboutActivity.class));
        c.get().finish();
        c.pause().stop().destroy();
        Map<String, String> tags = new HashMap<String, String>();
        tags.put("email", "help@example.com");
        for (ApiCallback o : AppGraph.getInstance().getApiClient().getObserverRegistry().getObservers())
            o.onMessageReceived(new CompanyTagsMessage(tags));
        host.pump(200, null);
    }

    @Test
    public void theBiometricLockStaysUntilTheUserIsRecognised() throws Exception {
        BiometricManager bm = host.app.getSystemService(BiometricManager.class);
        ShadowBiometricManager device = org.robolectric.shadow.api.Shadow.extract(bm);
        device.setCanAuthenticate(true);
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        ActivityController<BiometricActivity> c = open(BiometricActivity.class, new Intent(host.app, BiometricActivity.class));
        BiometricActivity lock = c.get();
        assertTrue(AppHost.texts(lock.getWindow().getDecorView()).contains(lock.getString(R.string.biometric_blocked_access, lock.getString(R.string.app_name))));
        assertNotNull("the prompt shows", ShadowBiometricPrompt.getCurrentPrompt());

        lock.onBackPressed();
        assertFalse("back only goes home", lock.isFinishing());
        assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, "no");
        host.pump(100, null);
        assertFalse(lock.isFinishing());

        lock.findViewById(R.id.imboxUnlock).performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        host.pump(100, null);
        assertTrue("unlocked", lock.isFinishing());
    }

    // ---- services

    @Test
    public void checkMessagesRunsInTheForegroundForTwentySecondsOrUntilToldToStop() throws Exception {
        CheckMessagesService.start(host.app);
        Notification n = foreground(CheckMessagesService.class.getName());
        assertNotNull(n);
        assertEquals(host.app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Service s = host.service(CheckMessagesService.class.getName());
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertFalse(shadowOf(s).isForegroundStopped());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("stopped by itself", shadowOf(s).isForegroundStopped() && shadowOf(s).isStoppedBySelf());

        CheckMessagesService.start(host.app);
        assertNotNull("runs again", foreground(CheckMessagesService.class.getName()));
        AppGraph.get().eventBus().post(new f.m.f.e.e_2.t());
        assertTrue("stopped on the event", host.pump(3000, () -> shadowOf(s).isForegroundStopped()));
    }

    @Test
    public void locationServiceFollowsTheLocationInTheForegroundUntilStopped() throws Exception {
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = host.app.getSystemService(LocationManager.class);
        int before = shadowOf(lm).getLocationUpdateListeners().size();
        host.app.startForegroundService(new Intent(host.app, LocationService.class).setAction(LocationService.ACTION_START_FOREGROUND)
                .putExtra(LocationService.CHANNEL_ID_KEY, "ann-channel"));
        Notification n = foreground(LocationService.class.getName());
        assertNotNull(n);
        assertEquals(host.app.getString(R.string.sending_location), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("foreground and background updates", before + 2, shadowOf(lm).getLocationUpdateListeners().size());

        host.app.startService(new Intent(host.app, LocationService.class).setAction(LocationService.ACTION_STOP_FOREGROUND));
        host.pump(200, null);
        Service s = host.service(LocationService.class.getName());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals("both updates end", before, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
