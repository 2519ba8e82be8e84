package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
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

import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.LocationPickerActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.SBMailViewerActivity;
import com.renlenix.spotbroslib.YouTubeSearchActivity;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.api.events.CApiEventTypes;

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
        SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(cells).setText("Meet here");

        insertThePlaceFromTheMap(editor, cells);

        editor.findViewById(R.id.insertAttachment).performClick();
        host.choosePopup("Insert video");
        host.choose("Pick YouTube video");
        ShadowActivity.IntentForResult asked = AppHost.askedFor(editor, YouTubeSearchActivity.class);
        YouTubeSearchActivity search = host.start(YouTubeSearchActivity.class, asked.intent);
        EditText query = AppHost.find(search.findViewById(R.id.searchView), EditText.class);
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
        shadowOf(chat).receiveResult(host.editorAsked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("Bob gets the SBMail", host.pump(20000, () -> !host.server.storedMessages().isEmpty()));
        JSONObject mail = host.messageAs(bob, host.server.storedMessages().get(0)[0]);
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

    /** Inserts a map cell for the place where the phone is, picked on the map. */
    private void insertThePlaceFromTheMap(SBMailEditorActivity editor, ViewGroup cells) throws Exception {
        here(40.4168, -3.7038);
        editor.findViewById(R.id.insertLocationButton).performClick();
        host.choosePopup("Insert location from map");
        ShadowActivity.IntentForResult asked = AppHost.askedFor(editor, LocationPickerActivity.class);
        LocationPickerActivity picker = host.start(LocationPickerActivity.class, asked.intent);
        View map = picker.findViewById(R.id.mapFragment);
        tapCentre(map); // the map shows the last known place in its middle
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("the map cell shows the place", host.pump(2000, () -> AppHost.texts(cells).contains("40.4168, -3.7038")));
    }

    @Test
    public void aDraftKeepsItsMapCell() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup first = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(first).setText("Meet here");
        insertThePlaceFromTheMap(editor, first);
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("saved for later", host.pump(2000, () -> editor.isFinishing() && SBMailEditorActivity.hasDraft(bob)));
        shadowOf(chat).receiveResult(host.editorAsked, shadowOf(editor).getResultCode(), null);

        SBMailEditorActivity again = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) again.findViewById(R.id.dragAndDropLinearLayout);
        assertTrue("the map cell comes back", host.pump(2000, () -> AppHost.texts(cells).contains("40.4168, -3.7038")));
    }

    @Test
    public void viewAnSBMailWithAMapAndAYouTubeLink() throws Exception {
        String id = sbmailFromBob();
        host.logIn("ann@example.com", "secret123");
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue("the cells show", host.pump(10000, () -> AppHost.rows(viewer).contains("Meet here") && AppHost.rows(viewer).contains("Kittens at play")));
        // no map service is reachable: the cell says so, and a tap opens the place in a maps app
        assertTrue(host.pump(10000, () -> AppHost.rows(viewer).contains(viewer.getString(R.string.error_retrieving_google_map))));
        shadowOf(host.app).clearNextStartedActivities();
        AppHost.findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.error_retrieving_google_map)).performClick();
        Intent geo = host.nextActivityIntent(2000);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:40.4168,-3.7038?"));
    }

    @Test
    public void shareAnSBMailsLink() throws Exception {
        String id = sbmailFromBob();
        host.logIn("ann@example.com", "secret123");
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue(host.pump(10000, () -> AppHost.rows(viewer).contains("Meet here")));
        shadowOf(host.app).clearNextStartedActivities();
        AppHost.findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.text_share)).performClick();
        Intent send = host.nextActivityIntent(2000);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/*", send.getType());
        assertEquals("Meet here", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Meet here http://mailshare.example/?s=" + id + "&t=" + java.util.TimeZone.getDefault().getRawOffset()
                + "&l=" + viewer.getString(R.string.text_language), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePickerReturnsNoPlaceUntilOneIsKnownAndCancellingAddsNoCell() throws Exception {
        SBMailEditorActivity editor = host.openEditor(openChatWithBob());
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        int before = cells.getChildCount();
        drawsMaps();
        editor.findViewById(R.id.insertLocationButton).performClick();
        host.choosePopup("Insert my location");
        ShadowActivity.IntentForResult asked = AppHost.askedFor(editor, LocationPickerActivity.class);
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
        assertTrue(host.pump(10000, () -> AppHost.rows(viewer).contains(viewer.getString(R.string.error_retrieving_google_map))));
        shadowOf(host.app).clearNextStartedActivities();
        AppHost.findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.error_retrieving_google_map)).performClick();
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
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, q);
        return host.server.storedMessages().get(0)[0];
    }

    private ChatActivity openChatWithBob() throws Exception {
        host.logIn("ann@example.com", "secret123");
        return host.openChat(bob, "C");
    }


}
