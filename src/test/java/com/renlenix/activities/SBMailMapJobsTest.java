package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.LocationPickerActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.SBMailViewerActivity;
import com.renlenix.spotbroslib.YouTubeSearchActivity;
import com.renlenix.utils.youtube.YouTubeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** SBMail map and YouTube cells, and the viewer's share link, from the program's start against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
public class SBMailMapJobsTest {
    private static final String LINK = "https://www.youtube.com/watch?v=kitTEN12345";
    private AppHost host;
    private String ann, bob, video;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
        YouTubeUtils.SEARCH_BASE_URL = host.server.httpBase(); // the video search service is the stand-in
        // a video someone sent before, so the search service knows it
        video = host.server.addFile(bob, 100, LINK.getBytes("UTF-8"), "{\"title\":\"Kittens at play\",\"playtime\":\"1:05\",\"creator\":\"Bob\",\"views\":12}");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void composeAnSBMailWithAMapAndAYouTubeLink() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        lastEditText(cells).setText("Meet here");

        here(40.4168, -3.7038);
        editor.findViewById(R.id.insertLocationButton).performClick();
        choosePopup("Insert location from map");
        ShadowActivity.IntentForResult asked = askedFor(editor, LocationPickerActivity.class);
        LocationPickerActivity picker = host.start(LocationPickerActivity.class, asked.intent);
        View map = picker.findViewById(R.id.mapFragment);
        tapCentre(map); // the map shows the last known place in its middle
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("the map cell shows the place", host.pump(2000, () -> AppHost.texts(cells).contains("40.4168, -3.7038")));

        editor.findViewById(R.id.insertAttachment).performClick();
        choosePopup("Insert video");
        choose("Pick YouTube video");
        asked = askedFor(editor, YouTubeSearchActivity.class);
        YouTubeSearchActivity search = host.start(YouTubeSearchActivity.class, asked.intent);
        EditText query = find(search.findViewById(R.id.searchView), EditText.class);
        query.setText("kitten");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.listView);
        assertTrue("the video is found", host.pump(10000, () -> results.getChildCount() == 1));
        results.getChildAt(0).performClick();
        assertTrue(host.pump(2000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.pump(5000, search::isFinishing));
        shadowOf(editor).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue("the YouTube cell shows the link", host.pump(2000, () -> AppHost.texts(cells).contains(LINK)));

        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertTrue("the editor closes once every cell is ready", host.pump(10000, editor::isFinishing));
        shadowOf(chat).receiveResult(editorAsked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("Bob gets the SBMail", host.pump(20000, () -> !host.server.storedMessages().isEmpty()));
        JSONObject mail = asBob(host.server.storedMessages().get(0)[0]);
        assertEquals("Meet here", mail.getString("messageText"));
        JSONArray got = mail.getJSONArray("attachments");
        assertEquals(2, got.length());
        assertEquals("4", got.getJSONObject(0).getString("type"));
        String[] place = got.getJSONObject(0).getString("data").split(",");
        assertEquals(40.4168, Double.parseDouble(place[0]), 1e-6);
        assertEquals(-3.7038, Double.parseDouble(place[1]), 1e-6);
        assertEquals("100", got.getJSONObject(1).getString("type"));
        assertEquals(LINK, got.getJSONObject(1).getString("data"));
        assertTrue("the video's details go with it", got.getJSONObject(1).getString("cloudItemData").contains("Kittens at play"));
    }

    @Test
    public void viewAnSBMailWithAMapAndAYouTubeLink() throws Exception {
        String id = sbmailFromBob();
        host.logIn("ann@example.com", "secret123");
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue("the cells show", host.pump(10000, () -> rows(viewer).contains("Meet here") && rows(viewer).contains("Kittens at play")));
        // no map service is reachable: the cell says so, and a tap opens the place in a maps app
        assertTrue(host.pump(10000, () -> rows(viewer).contains(viewer.getString(R.string.error_retrieving_google_map))));
        shadowOf(host.app).clearNextStartedActivities();
        findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.error_retrieving_google_map)).performClick();
        Intent geo = host.nextActivityIntent(2000);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:40.4168,-3.7038?"));
    }

    @Test
    public void shareAnSBMailsLink() throws Exception {
        String id = sbmailFromBob();
        host.logIn("ann@example.com", "secret123");
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue(host.pump(10000, () -> rows(viewer).contains("Meet here")));
        shadowOf(host.app).clearNextStartedActivities();
        findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.text_share)).performClick();
        Intent send = host.nextActivityIntent(2000);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/*", send.getType());
        assertEquals("Meet here", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Meet here http://mailshare.example/?s=" + id + "&t=" + java.util.TimeZone.getDefault().getRawOffset()
                + "&l=" + viewer.getString(R.string.text_language), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePickerReturnsNoPlaceUntilOneIsKnownAndCancellingAddsNoCell() throws Exception {
        SBMailEditorActivity editor = openEditor(openChatWithBob());
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        int before = cells.getChildCount();
        drawsMaps();
        editor.findViewById(R.id.insertLocationButton).performClick();
        choosePopup("Insert my location");
        ShadowActivity.IntentForResult asked = askedFor(editor, LocationPickerActivity.class);
        LocationPickerActivity picker = host.start(LocationPickerActivity.class, asked.intent);
        picker.findViewById(R.id.okButton).performClick();
        assertEquals(picker.getString(R.string.no_location_selected), AppHost.latestToast());
        assertTrue("the picker stays open", !picker.isFinishing());
        picker.findViewById(R.id.cancelButton).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.pump(200, null);
        assertEquals("no cell is added", before, cells.getChildCount());
    }

    @Test
    public void withoutAMapsAppThePlaceOpensOnTheMapsWebSite() throws Exception {
        String id = sbmailFromBob();
        host.logIn("ann@example.com", "secret123");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        shadowOf(host.app).checkActivities(true); // only the browser opens links
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue(host.pump(10000, () -> rows(viewer).contains(viewer.getString(R.string.error_retrieving_google_map))));
        shadowOf(host.app).clearNextStartedActivities();
        findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.error_retrieving_google_map)).performClick();
        assertEquals(viewer.getString(R.string.could_not_find_application_to_open_map), AppHost.latestToast());
        Intent open = host.nextActivityIntent(2000);
        assertEquals("https://maps.google.com/maps?q=40.4168%2C-3.7038", open.getDataString());
    }

    // --- helpers ---

    /** The device's last known place, and a device that draws maps. */
    private void here(double lat, double lng) {
        drawsMaps();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private void drawsMaps() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    private void tapCentre(View v) throws Exception {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.pump(100, null);
    }

    /** Bob sends Ann an SBMail (subject, map, YouTube link) as his client would; returns its message id. */
    private String sbmailFromBob() throws Exception {
        String map = host.server.addFile(bob, 4, "40.4168,-3.7038".getBytes("UTF-8"), "");
        JSONObject q = new JSONObject().put("SBCode", ann).put("msgText", "Meet here").put("msgUniqueId", "u1")
                .put("attachments", new JSONArray().put(map).put(video));
        host.server.requestAs(bob, 285212697, q);
        return host.server.storedMessages().get(0)[0];
    }

    private ChatActivity openChatWithBob() throws Exception {
        host.logIn("ann@example.com", "secret123");
        Intent i = new Intent(host.app, ChatActivity.class).putExtra("sbcode", bob).putExtra("chatType", "C").putExtra("gender", "M");
        return host.start(ChatActivity.class, i);
    }

    private Intent editorAsked;

    private SBMailEditorActivity openEditor(ChatActivity chat) throws Exception {
        assertTrue("the attach action shows", host.pump(2000, () -> chat.findViewById(R.id.insertAttachmentMenu) != null));
        chat.findViewById(R.id.insertAttachmentMenu).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.sbmailShortcutView).performClick();
        editorAsked = askedFor(chat, SBMailEditorActivity.class).intent;
        return host.start(SBMailEditorActivity.class, editorAsked);
    }

    /** Picks the entry of the latest menu dialog with that title. */
    private void choose(String title) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a menu is shown", d);
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                host.pump(100, null);
                return;
            }
        throw new AssertionError("no menu entry " + title);
    }

    /** Picks the entry of the latest popup menu with that title. */
    private void choosePopup(String title) throws Exception {
        android.widget.PopupWindow w = shadowOf(host.app).getLatestPopupWindow();
        assertNotNull("a popup menu is shown", w);
        ListView list = find(w.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                host.pump(100, null);
                return;
            }
        throw new AssertionError("no popup entry " + title);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T t = find(((ViewGroup) v).getChildAt(k), cls);
                if (t != null) return t;
            }
        return null;
    }

    private static EditText lastEditText(View v) {
        EditText last = null;
        if (v instanceof EditText) last = (EditText) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                EditText e = lastEditText(((ViewGroup) v).getChildAt(k));
                if (e != null) last = e;
            }
        return last;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                TextView t = findText(((ViewGroup) v).getChildAt(k), text);
                if (t != null) return t;
            }
        return null;
    }

    /** The texts of the viewer's rows on screen. */
    private static String rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) sb.append(AppHost.texts(lv.getChildAt(i))).append('\n');
        return sb.toString();
    }

    /** The app's latest request for a result from that screen. */
    private static ShadowActivity.IntentForResult askedFor(Activity a, Class<?> screen) {
        ShadowActivity.IntentForResult r, found = null;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(screen.getName())) found = r;
        assertNotNull("the app opens " + screen.getSimpleName(), found);
        return found;
    }

    /** Bob's view of the message (GetSBMessage), as his client gets it. */
    private JSONObject asBob(String id) throws Exception {
        return host.server.requestAs(bob, 285212797, new JSONObject().put("messageId", id)).getJSONObject("V1");
    }
}
