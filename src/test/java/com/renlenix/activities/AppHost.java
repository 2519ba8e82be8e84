package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import chatserver.ChatServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.ChatOptionsActivity;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.ShareAndForwardActivity;
import com.renlenix.api.events.CApiEventTypes;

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

    // ---- steps and look-ups that several job tests share

    /** Opens a chat by the intent the app uses (ActivityBase.startChatActivity). */
    public ChatActivity openChat(String sbcode, String type) throws Exception {
        return start(ChatActivity.class, chatIntent(sbcode, type));
    }

    public Intent chatIntent(String sbcode, String type) {
        return new Intent(app, ChatActivity.class).putExtra("sbcode", sbcode).putExtra("chatType", type).putExtra("gender", "M");
    }

    /** A contact's chat screen whose life the test drives itself. */
    public ActivityController<ChatActivity> chatScreen(String sbcode) throws Exception {
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatIntent(sbcode, "C")).setup().visible();
        pump(200, null);
        return screen;
    }

    /** That account's request (key, value, key, value...) as its client would send it. */
    public JSONObject request(String sbcode, int type, Object... kv) throws Exception {
        JSONObject q = new JSONObject();
        for (int k = 0; k < kv.length; k += 2)
            q.put((String) kv[k], kv[k + 1]);
        return server.requestAs(sbcode, type, q);
    }

    /** That account's view of a message (GetSBMessage), as its client gets it. */
    public JSONObject messageAs(String sbcode, String id) {
        try {
            return server.requestAs(sbcode, CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE, new JSONObject().put("messageId", id)).getJSONObject("V1");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The attachments of the last message stored, as that reader's client gets them (GetSBMessage), or null. */
    public JSONArray sentAttachments(String reader) {
        java.util.List<String[]> all = server.storedMessages();
        if (all.isEmpty()) return null;
        try {
            return messageAs(reader, all.get(all.size() - 1)[0]).getJSONArray("attachments");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the last message to reach the stand-in with one attachment of that type, and returns it as the reader gets it. */
    public JSONObject sentAttachment(String reader, String type) throws Exception {
        assertTrue("sent with an attachment of type " + type, pump(20000, () -> sentAttachments(reader) != null
                && sentAttachments(reader).length() == 1 && type.equals(sentAttachments(reader).optJSONObject(0).optString("type"))));
        return sentAttachments(reader).getJSONObject(0);
    }

    /** Another app shares into the app (SEND): the contact is picked, and the chat opens as MainActivity hands it on. */
    public ChatActivity shareWith(String contact, Intent send) throws Exception {
        ShareAndForwardActivity share = start(ShareAndForwardActivity.class, send.setClass(app, ShareAndForwardActivity.class));
        ListView contacts = find(share.findViewById(com.renlenix.spotbroslib.R.id.content), ListView.class);
        assertTrue(contact + " is listed", pump(5000, () -> rowWith(contacts, contact) >= 0));
        int k = rowWith(contacts, contact);
        contacts.performItemClick(contacts.getChildAt(k), contacts.getFirstVisiblePosition() + k, 0);
        return openSharedChat();
    }

    /** MainActivity hands the shared items on to the chat, as it does with ShareAndForwardActivity's intent. */
    public ChatActivity openSharedChat() throws Exception {
        Intent open = nextActivityIntent(2000);
        assertEquals("com.renlenix.actions.ACTION_OPEN_CHAT_AND_ATTACH", open.getAction());
        start(com.renlenix.spotbroslib.MainActivity.class, open);
        Intent chatIntent = nextActivityIntent(5000);
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        return start(ChatActivity.class, chatIntent);
    }

    /** Picks an options-menu item as the action bar would; false when the item is hidden or disabled. */
    public boolean menuClick(Activity a, int id) throws Exception {
        android.view.Menu menu = new RoboMenu(a) {
            @Override
            public boolean hasVisibleItems() { // as the platform's menu answers
                for (int k = 0; k < size(); k++) if (getItem(k).isVisible()) return true;
                return false;
            }
        };
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        if (!a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) return false;
        android.view.MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled()) return false;
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        pump(200, null);
        return true;
    }

    /** Opens the chat's options screen from its menu, as the system would start it. */
    public ChatOptionsActivity openOptions(ChatActivity chat) throws Exception {
        assertTrue(menuClick(chat, com.renlenix.spotbroslib.R.id.showOptionsMenu));
        ShadowActivity.IntentForResult asked = shadowOf(chat).peekNextStartedActivityForResult();
        assertEquals(ChatOptionsActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(app).getNextStartedActivity();
        return start(ChatOptionsActivity.class, asked.intent);
    }

    /** Hands the result of a finished screen back to the screen that started it, as the system does. */
    public void backTo(Activity caller, Activity finished) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        pump(200, null);
    }

    /** The intent the chat opened the SBMail editor with (its result goes back with it). */
    public Intent editorAsked;

    /** Opens the SBMail editor from the chat's attach menu. */
    public SBMailEditorActivity openEditor(ChatActivity chat) throws Exception {
        assertTrue("the attach action shows", pump(2000, () -> chat.findViewById(com.renlenix.spotbroslib.R.id.insertAttachmentMenu) != null));
        chat.findViewById(com.renlenix.spotbroslib.R.id.insertAttachmentMenu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.renlenix.spotbroslib.R.id.sbmailShortcutView).performClick();
        editorAsked = askedFor(chat, SBMailEditorActivity.class).intent;
        return start(SBMailEditorActivity.class, editorAsked);
    }

    /** Picks the item with that title in the menu dialog the app shows (waits for it). */
    public void chooseItem(String title) throws Exception {
        assertTrue("a menu shows", pump(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int k = 0; k < menu.getListView().getAdapter().getCount(); k++)
            if (title.equals(String.valueOf(menu.getListView().getAdapter().getItem(k)))) {
                shadowOf(menu).clickOnItem(k);
                pump(200, null);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** Picks the entry of the latest menu dialog with that title. */
    public void choose(String title) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a menu is shown", d);
        if (!clickEntry(find(d.getWindow().getDecorView(), ListView.class), title, false)) throw new AssertionError("no menu entry " + title);
        pump(100, null);
    }

    /** Picks the entry of the latest popup menu with that title. */
    public void choosePopup(String title) throws Exception {
        android.widget.PopupWindow w = shadowOf(app).getLatestPopupWindow();
        assertNotNull("a popup menu is shown", w);
        if (!clickEntry(find(w.getContentView(), ListView.class), title, true)) throw new AssertionError("no popup entry " + title);
        pump(100, null);
    }

    /** Clicks the list's entry with that title (with its row as drawn, or none); false when there is none. */
    private static boolean clickEntry(ListView list, String title, boolean withRow) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(withRow ? list.getAdapter().getView(i, null, list) : null, i, i);
                return true;
            }
        return false;
    }

    /** Waits for a dialog and presses that button of it. */
    public void pressDialog(int which) throws Exception {
        AlertDialog[] d = new AlertDialog[1];
        assertTrue("a dialog asks", pump(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (d[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing()));
        d[0].getButton(which).performClick();
        pump(200, null);
    }

    /** The picker the app started answers with data. */
    public void answer(Activity a, Intent data) throws Exception {
        ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 50 && asked == null; i++) {
            asked = shadowOf(a).getNextStartedActivityForResult();
            if (asked == null) pump(100, null);
        }
        assertNotNull("the app asks for a file", asked);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
        pump(100, null);
    }

    /** A file on the device, as a gallery or file manager would hand it over. */
    public File deviceFile(String name, byte[] data) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    /** A small JPEG picture. */
    public static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The device's media framework can play the test's audio and video: a duration for any sound, and the size,
     * length and first frame of the clip where the app keeps its copy (named after its MD5).
     */
    public static void playable(File video) throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        String md5 = com.renlenix.utils.Md5DigestUtils.getMd5DigestFromFile(video.getPath());
        String copy = new File(com.renlenix.filesystem.FileSystemManager.getVideoDirectory(), com.renlenix.filesystem.FileSystemManager
                .getFileSystemFileName(com.renlenix.filesystem.FileSystemManager.getServerLocationFromMd5(md5)) + ".mp4").getPath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copy, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copy, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copy, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF33AA33);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(copy, 0, frame);
    }

    /** A message to that account (SendToUser's request). */
    public static JSONObject message(String to, String text) throws Exception {
        return new JSONObject().put("SBCode", to).put("msgText", text).put("msgUniqueId", "u" + System.nanoTime());
    }

    /** The app's latest request for a result from that screen (earlier ones, e.g. the log-in's, are passed over). */
    public static ShadowActivity.IntentForResult askedFor(Activity a, Class<?> screen) {
        ShadowActivity.IntentForResult r, found = null;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(screen.getName())) found = r;
        assertNotNull("the app opens " + screen.getSimpleName(), found);
        return found;
    }

    /** The first view of that type in the tree, the root included. */
    public static <T extends View> T find(View v, Class<T> cls) {
        return cls.cast(first(v, cls::isInstance));
    }

    /** The shown text view with that text. */
    public static TextView findText(View v, String text) {
        return (TextView) first(v, t -> t instanceof TextView && t.isShown() && text.equals(((TextView) t).getText().toString().trim()));
    }

    /** The first view of the tree, the root included, that the test takes. */
    private static View first(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View t = first(((ViewGroup) v).getChildAt(k), test);
                if (t != null) return t;
            }
        return null;
    }

    public static EditText lastEditText(View v) {
        EditText last = null;
        if (v instanceof EditText) last = (EditText) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                EditText e = lastEditText(((ViewGroup) v).getChildAt(k));
                if (e != null) last = e;
            }
        return last;
    }

    /** The shown texts of the list's rows on screen (R.id.listView), a line a row. */
    public static String rows(Activity a) {
        ListView lv = (ListView) a.findViewById(com.renlenix.spotbroslib.R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) sb.append(texts(lv.getChildAt(i))).append('\n');
        return sb.toString();
    }

    /** Every text of the list's rows on screen (R.id.listView) as [text], hidden ones marked, and the pictures when asked. */
    public static String allRows(Activity a, boolean pictures) {
        ListView lv = (ListView) a.findViewById(com.renlenix.spotbroslib.R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            allTexts(lv.getChildAt(i), sb, pictures);
            sb.append('\n');
        }
        return sb.toString();
    }

    public static void allTexts(View v, StringBuilder sb, boolean pictures) {
        if (v instanceof TextView) sb.append('[').append(((TextView) v).getText()).append(v.getVisibility() == View.VISIBLE ? "" : "(hidden)").append(']');
        if (pictures && v instanceof android.widget.ImageView) sb.append("[img ").append(((android.widget.ImageView) v).getDrawable()).append(']');
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) allTexts(((ViewGroup) v).getChildAt(k), sb, pictures);
    }

    /** The row on screen whose texts hold that text, or -1. */
    public static int rowWith(ListView list, String text) {
        for (int k = 0; k < list.getChildCount(); k++)
            if (texts(list.getChildAt(k)).contains(text)) return k;
        return -1;
    }

    /** The adapter position whose row, as drawn, holds that text. */
    public static int rowOf(ListView lv, String text) {
        for (int k = 0; k < lv.getCount(); k++)
            if (textOf(lv.getAdapter().getView(k, null, lv)).contains(text)) return k;
        throw new AssertionError(text + " not listed");
    }

    public static String textOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) sb.append(textOf(((ViewGroup) v).getChildAt(k)));
        return sb.toString();
    }

    /** The texts of every row of the chat's list, as its adapter draws them. */
    public static String shown(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(com.renlenix.spotbroslib.R.id.messagesListView)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            collectShown(list.getAdapter().getView(k, null, list), sb);
        return sb.toString();
    }

    private static void collectShown(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collectShown(((ViewGroup) v).getChildAt(k), sb);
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
