package com.renlenix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import chatserver.ChatServer;

/**
 * The host's part, as Android would do it, for the launcher and the tests: starts the chat-server
 * stand-in on loopback, points the app's own settings at it, creates the services that the app
 * starts or binds (their binders handed to bindService), and runs the main looper.
 */
public class AppHost {
    public final ChatServer server;
    public final Application app;
    private final Map<String, ServiceController<? extends Service>> m_services = new HashMap<>();
    private int m_startId;

    /** Singletons that hold the previous test's application (the sandbox keeps statics between tests). */
    private static final String[][] SINGLETONS = {
        {"com.renlenix.base.ActivityBase", "ms_instance"}, {"com.renlenix.base.AppStateMachine", "m_instance"},
        {"com.renlenix.utils.ProfilePicManager", "instance"}, {"com.renlenix.database.MultiprocessPreferences", "ms_instance"},
        {"com.renlenix.database.RenleNixDataBaseApi", "ms_contentResolver"}, {"com.renlenix.base.AppGraph", "ms_instance"},
        {"com.renlenix.spotbroslib.volley.VolleySingleton", "s_instance"}, {"com.renlenix.spotbroslib.volley.VolleyHelper", "s_instance"},
        {"com.renlenix.spotbroslib.ChatActivity", "m_imageFetcher"}, {"com.renlenix.spotbroslib.SBMailViewerActivity", "m_imageFetcher"},
        {"com.renlenix.spotbroslib.MainActivity", "m_requestResultListenerFragment"},
    };

    public AppHost() throws Exception {
        for (String[] f : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new ChatServer();
        server.start();
        String web = server.httpBase();
        setStatic("com.renlenix.spotbroslib.property.Properties", "FORCED_SERVER_ADDRESS", "127.0.0.1:" + server.tcpPort());
        setStatic("com.renlenix.service.RenleNixService", "FORCED_SERVER_ADDRESS", "127.0.0.1:" + server.tcpPort());
        String site = web.substring(0, web.length() - 1); // the app appends "/commands/..." to these two
        setStatic("com.renlenix.spotbroslib.property.Properties", "WEBSERVER_ADDRESS_SSL", site);
        setStatic("com.renlenix.spotbroslib.property.Properties", "SERVER_PROFILE_PICS_ADDRESS", site);
        setStatic("com.renlenix.spotbroslib.property.Properties", "ATTACHMENT_THUMBNAIL_URL", web);
        setStatic("com.renlenix.spotbroslib.property.Properties", "CLOUD_MM_FILES_BASE_URL", web + "downloadFile.php");
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        ShadowApplication sa = shadowOf(app);
        sa.setBindServiceCallsOnServiceConnectedDirectly(true);
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire as the clock runs
        service("com.renlenix.service.RenleNixService");
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Class.forName(cls).getField(field).set(null, value);
    }

    /** Creates a service as the system would on its first start or bind, and hands its binder to bindService. */
    @SuppressWarnings("unchecked")
    public Service service(String cls) throws Exception {
        ServiceController<? extends Service> c = m_services.get(cls);
        if (c == null) {
            Intent i = new Intent(app, Class.forName(cls));
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), i).create();
            m_services.put(cls, c);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), c.get().onBind(i));
        }
        return c.get();
    }

    /** Delivers the startService intents the app sent since the last call. */
    public void deliverStartedServices() throws Exception {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() == null) continue;
            service(i.getComponent().getClassName()).onStartCommand(i, 0, ++m_startId);
        }
    }

    /** Runs the main looper and the started services until the condition holds or the time is up. */
    public boolean pump(long ms, BooleanSupplier until) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            deliverStartedServices();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the clock runs with real time
            if (until != null && until.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return until == null;
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        pump(200, null);
        return a;
    }

    /** The activity the app started last (as the system would start it), or null. */
    public Activity startNext() throws Exception {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i == null || i.getComponent() == null) return null;
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** The next activity intent the app started, waiting up to ms for it (not started). */
    public Intent nextActivityIntent(long ms) throws Exception {
        Intent[] got = new Intent[1];
        pump(ms, () -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        return got[0];
    }

    /**
     * Logs in through the app as a user would: start (MainActivity routes to LoginActivity), type the
     * e-mail and password, press the button. Returns the intent the app sends on success (MainActivity), not started.
     */
    public Intent logIn(String email, String password) throws Exception {
        start(Class.forName("com.renlenix.spotbroslib.MainActivity").asSubclass(Activity.class),
                new Intent(app, Class.forName("com.renlenix.spotbroslib.MainActivity")));
        Activity login = startNext();
        ((TextView) login.findViewById(com.renlenix.spotbroslib.R.id.emailEditText)).setText(email);
        ((TextView) login.findViewById(com.renlenix.spotbroslib.R.id.passwordEditText)).setText(password);
        login.findViewById(com.renlenix.spotbroslib.R.id.startSessionButton).performClick();
        return nextActivityIntent(20000);
    }

    /** The text of the latest toast, the app's own toast views included. */
    public static String latestToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        String plain = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (plain != null && !plain.isEmpty()) return plain;
        StringBuilder sb = new StringBuilder();
        collect(t.getView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append('[').append(v.getClass().getSimpleName()).append("] ").append(t).append('\n');
            else if (h != null && h.length() > 0) sb.append('[').append(v.getClass().getSimpleName()).append("] (").append(h).append(")\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) dump(g.getChildAt(k), sb);
        }
    }

    public static void screenshot(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File(path).getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Ends the app's services with the test (as the system ends the process), then the server. */
    /** Ends the app's services with the test, as the system ends the process, so that their threads don't run into the next test. */
    public void stop() throws InterruptedException {
        for (ServiceController<? extends Service> c : m_services.values()) c.destroy();
        m_services.clear();
        server.stop();
        Thread.sleep(500); // the ended session's threads settle
    }
}
