package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.renlenix.base.ActivityBase;
import com.renlenix.service.RenleNixAlarmManager;
import com.renlenix.service.RenleNixService;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.api.events.CApiEventTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The service in the background: keep-alive, reconnect, boot, push and location, against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private static final int SEND_TO_USER = CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, USERS_AROUND = CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND;
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private AppHost host;
    private String ann, bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        bob = host.server.createAccount("bob@example.com", "secret456", "Bob");
        host.server.makeContacts(ann, bob);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void logIn() throws Exception {
        assertNotNull(host.logIn("ann@example.com", "secret123"));
        assertTrue(host.pump(5000, () -> host.server.isOnline(ann)));
    }

    /** Lets the device's clock run on by ms at once (alarms due in that time fire), then runs the app. */
    private void clockRunsOn(long ms) throws Exception {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        host.pump(300, null);
    }

    private boolean delivered(JSONObject q) {
        try {
            return host.server.requestAs(bob, SEND_TO_USER, q).getBoolean("V3");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in and opens the main screen, which registers for push: with a token, keep-alive rounds come every 20 s. */
    private MainActivity logInWithPush() throws Exception {
        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        assertTrue(host.pump(10000, () -> host.server.deviceTokenOf(ann).length() > 0));
        return main;
    }

    /** Runs the app through keep-alive rounds (one goes out after 15 s without traffic) until the condition holds. */
    private boolean throughKeepAliveRounds(BooleanSupplier until) throws Exception {
        clockRunsOn(RenleNixAlarmManager.KEEP_ALIVE_NO_PUSH + 1000); // the alarm set before the token
        for (int i = 0; i < 3; i++) {
            if (host.pump(RenleNixAlarmManager.KEEP_ALIVE_LAP_NO_WIFI + 1000, until)) return true;
            clockRunsOn(RenleNixAlarmManager.KEEP_ALIVE_NO_WIFI + 1000);
        }
        return host.pump(5000, until);
    }

    @Test
    public void anIdleLinkIsKeptWithKeepAlives() throws Exception {
        logInWithPush();
        int before = host.server.keepAlivesOf(ann);
        assertTrue(throughKeepAliveRounds(() -> host.server.keepAlivesOf(ann) > before));
        assertTrue(host.server.isOnline(ann));
    }

    @Test
    public void aDroppedLinkIsReconnectedAndWhatCameMeanwhileIsFetched() throws Exception {
        logIn();
        host.server.dropConnection(ann);
        JSONObject q = AppHost.message(ann, "While the line was down");
        assertFalse(delivered(q));
        assertTrue("the reconnect alarm brings the link back", host.pump(20000, () -> host.server.isOnline(ann)));
        assertTrue("fetched with GetMessagesSince", host.pump(10000, () -> delivered(q)));
        assertTrue(host.pump(5000, () -> ActivityBase.getInstance().getDataBase().existUniqueId(q.optString("msgUniqueId"))));
    }

    @Test
    public void aBootStartsTheService() throws Exception {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertNotNull("the boot receiver starts the service", started);
        assertEquals(RenleNixService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theMainScreenRegistersForPushAndSendsTheToken() throws Exception {
        Intent main = host.logIn("ann@example.com", "secret123");
        host.start(MainActivity.class, main);
        assertTrue(host.pump(10000, () -> GCMRegistrar.getRegistrationId(host.app).length() > 0));
        String token = GCMRegistrar.getRegistrationId(host.app);
        assertTrue(host.pump(10000, () -> token.equals(host.server.deviceTokenOf(ann))));
        assertEquals(token, ActivityBase.getInstance().getDataBase().getDeviceToken());
    }

    /** Runs the app until the condition holds, handing started services on, except the connection service's (kept). */
    private List<Intent> runKeepingServiceStarts(long ms, BooleanSupplier until) throws Exception {
        List<Intent> kept = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        do {
            Intent i;
            while ((i = shadowOf(host.app).getNextStartedService()) != null) {
                if (RenleNixService.class.getName().equals(i.getComponent().getClassName())) kept.add(i);
                else host.service(i.getComponent().getClassName()).onStartCommand(i, 0, 1);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (until.getAsBoolean()) break;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return kept;
    }

    private static boolean reconnects(List<Intent> starts) {
        for (Intent i : starts)
            if ("renleNix.api.keepalive.FORCE_RECONNECT".equals(i.getAction())) return true;
        return false;
    }

    private void push(String uniqueId, String sbcode) {
        String pkg = host.app.getPackageName();
        host.app.sendBroadcast(new Intent(GCM_RECEIVE).setPackage(pkg).addCategory(pkg)
                .putExtra("alert", "Bob: hello").putExtra("uniqueId", uniqueId).putExtra("sbcode", sbcode));
    }

    /** The texts of Bob's row in the main screen's chat list, "" while not listed. */
    private static String bobsRow(MainActivity main) {
        for (int id : new int[] { R.id.chatsListView, R.id.chatsListView_nosections }) {
            ListView l = (ListView) main.findViewById(id);
            int k = l != null && l.isShown() ? AppHost.rowWith(l, "Bob") : -1;
            if (k >= 0) return AppHost.texts(l.getChildAt(k));
        }
        return "";
    }

    @Test
    public void aPushBumpsTheUnreadCountOnceAndAsksForAReconnect() throws Exception {
        MainActivity main = logInWithPush();
        assertTrue(host.pump(5000, () -> host.server.isOnline(ann)));
        JSONObject q = AppHost.message(ann, "Seen already");
        host.server.requestAs(bob, SEND_TO_USER, q);
        assertTrue(host.pump(10000, () -> ActivityBase.getInstance().getDataBase().existUniqueId(q.optString("msgUniqueId"))));
        com.renlenix.database.RenleNixDataBaseApi db = ActivityBase.getInstance().getDataBase();
        int unread = db.GetAvailableMessagesOnChat(bob);

        push(q.getString("msgUniqueId"), bob);
        List<Intent> starts = runKeepingServiceStarts(2000, () -> false);
        assertEquals("a push for a message held already is dropped", unread, db.GetAvailableMessagesOnChat(bob));
        assertFalse(reconnects(starts));

        assertTrue(host.pump(5000, () -> bobsRow(main).contains("Seen already")));

        // the link drops and Bob's message waits on the server
        host.server.dropConnection(ann);
        JSONObject lunch = AppHost.message(ann, "Lunch at the usual place?");
        assertFalse(delivered(lunch));
        push(lunch.getString("msgUniqueId"), bob);
        starts = runKeepingServiceStarts(5000, () -> db.GetAvailableMessagesOnChat(bob) == unread + 1);
        assertEquals(unread + 1, db.GetAvailableMessagesOnChat(bob));
        starts.addAll(runKeepingServiceStarts(1000, () -> false));
        assertTrue("the push asks the service to reconnect", reconnects(starts));
        List<Intent> reconnect = starts;

        push("new-2", bob);
        starts = runKeepingServiceStarts(5000, () -> db.GetAvailableMessagesOnChat(bob) == unread + 2);
        starts.addAll(runKeepingServiceStarts(1000, () -> false));
        assertEquals(unread + 2, db.GetAvailableMessagesOnChat(bob));
        assertFalse("no second reconnect within 15 s", reconnects(starts));

        for (Intent i : reconnect) host.service(RenleNixService.class.getName()).onStartCommand(i, 0, 1);
        assertTrue("the reconnect fetches the message", host.pump(20000, () -> db.existUniqueId(lunch.optString("msgUniqueId"))));
        assertTrue("the chat list row shows its text", host.pump(5000, () -> bobsRow(main).contains("Lunch at the usual place?")));
    }

    private static Location at(double lat, double lon, long time) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        l.setAccuracy(10);
        return l;
    }

    /** How many users the server places near that point, as Bob's app asks it. */
    private int usersAround(double lat, double lon) {
        try {
            return host.server.requestAs(bob, USERS_AROUND, new JSONObject().put("latitude", lat).put("longitude", lon)).getInt("V1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theLocationIsSentWhileSharingIsOnAndNotWhenOff() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(41.39, 2.17, System.currentTimeMillis()));
        host.server.requestAs(ann, CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS, new JSONObject().put("userMiscSettings", "{\"location_key\":false}"));
        logInWithPush();
        host.pump(1000, null);
        assertEquals("sharing is off", 0, usersAround(41.39, 2.17));

        ActivityBase.getInstance().getSettings().setLocationEnabled(true);
        ActivityBase.getInstance().getSettings().uploadSettings();
        assertTrue("sharing on sends the place", host.pump(5000, () -> usersAround(41.39, 2.17) == 1));

        // Ann moves over 500 m: the location timer sends the new place
        shadowOf(lm).simulateLocation(at(40.42, -3.70, System.currentTimeMillis() + 1000));
        assertTrue(throughKeepAliveRounds(() -> usersAround(40.42, -3.70) == 1));

        ActivityBase.getInstance().getSettings().setLocationEnabled(false);
        ActivityBase.getInstance().getSettings().uploadSettings();
        assertTrue("sharing off takes it back", host.pump(5000, () -> usersAround(40.42, -3.70) == 0));
    }
}
