package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.ContactPickerActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SpotDataActivity;
import com.renlenix.spotbroslib.SpotProfileActivity;
import com.renlenix.spotbroslib.UserListFragmentActivity;
import com.renlenix.utils.SpotLanguages;
import com.renlenix.utils.SpotTags;
import com.renlenix.views.Spinner;
import com.renlenix.api.events.CApiEventTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Spots, groups, applications, discover and search, logged in as Ann through the app on the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpotsAndSearchJobsTest {
    /** Requests of the protocol, as other accounts' clients send them to the stand-in. */
    private static final int GET_PROFILE = CApiEventTypes.API_EVENT_TYPE_GET_PROFILE;
    private static final int JOIN_GS = CApiEventTypes.API_EVENT_TYPE_JOIN_GS;
    private static final int CREATE_GROUP = CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP;
    private static final int SET_USER_SETTINGS = CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS;
    private static final int SEARCH_V2 = CApiEventTypes.API_EVENT_TYPE_SEARCH_V2;
    private static final int CREATE_SPOT = CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT;
    private static final int LIST_MY_AGENDA = CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA;
    private static final int GET_GS_MEMBERS = CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS;
    private AppHost host;
    private String m_ann, m_bob, m_carol;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        m_ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        m_bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        m_carol = host.server.createAccount("carol@example.com", "secret123", "Carol");
        host.server.makeContacts(m_ann, m_bob);
        host.server.makeContacts(m_ann, m_carol);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Logs in as Ann; the screens are then started by the intents the app uses. */
    private void logIn() throws Exception {
        host.logIn("ann@example.com", "secret123");
        shadowOf(host.app).clearNextStartedActivities();
    }

    // ---- helpers

    private String createSpotAs(String sbcode, String name, String tag, double lat, double lon) throws Exception {
        return host.request(sbcode, CREATE_SPOT, "spotName", name, "spotDesc", name + " talk", "latitude", lat, "longitude", lon,
                "language", "EN", "category", 0, "tags", new JSONArray().put(tag)).getString("V1");
    }

    /** Names of the groups and spots in a user's agenda, as its client would list them. */
    private String agendaOf(String sbcode) throws Exception {
        return host.request(sbcode, LIST_MY_AGENDA).getJSONArray("V2").toString();
    }

    private String membersOf(String gs) throws Exception {
        return host.request(m_bob, GET_GS_MEMBERS, "GSSBCode", gs).getJSONArray("V2").toString();
    }

    private void clickOption(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        assertTrue(v.isShown());
        v.performClick();
        host.pump(200, null);
    }

    /** Returns the picker's selection of the given contacts to the caller, as the user picks them. */
    private void pickContacts(Activity caller, String... names) throws Exception {
        IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(host.app).getNextStartedActivity();
        assertEquals(ContactPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ContactPickerActivity picker = host.start(ContactPickerActivity.class, pick.intent);
        ListView list = (ListView) picker.findViewById(R.id.listView);
        assertTrue(host.pump(5000, () -> list.getCount() > 0));
        for (String name : names) shadowOf(list).performItemClick(AppHost.rowOf(list, name));
        assertTrue(host.menuClick(picker, R.id.ok));
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private SpotDataActivity startSpotData() throws Exception {
        Intent i = new Intent(host.app, SpotDataActivity.class); // MainActivity.onCreateSpotClick
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return host.start(SpotDataActivity.class, i);
    }

    private void fill(SpotDataActivity data, String name, String desc, int visibility) throws Exception {
        ((EditText) data.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) data.findViewById(R.id.descriptionEditText)).setText(desc);
        ((Spinner) data.findViewById(R.id.visibilitySpinner)).setSelection(visibility);
        host.pump(200, null);
    }

    /** Taps the picture, chooses the gallery and picks a small image there. */
    private void pickPicture(SpotDataActivity data) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        data.findViewById(R.id.img_profile_pic).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        IntentForResult gallery = shadowOf(data).getNextStartedActivityForResult();
        shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File png = new File(host.app.getCacheDir(), "pick.png");
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(data).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue("the picture is loaded", host.pump(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    private SpotProfileActivity openSpotProfile(String gs) throws Exception {
        Intent i = new Intent(host.app, SpotProfileActivity.class); // ActivityBase.startSpotProfileActivity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("sbcode", gs);
        SpotProfileActivity p = host.start(SpotProfileActivity.class, i);
        assertTrue(host.pump(10000, () -> p.findViewById(R.id.profile_options).isShown()));
        return p;
    }

    private Intent nextChat() throws Exception {
        Intent chat = host.nextActivityIntent(10000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }

    // ---- spots, groups, applications

    @Test
    public void createdGroupInvitesThePickedContactAndOpensItsChat() throws Exception {
        logIn();
        SpotDataActivity data = startSpotData();
        fill(data, "Climbers", "Weekend climbing group", 1);
        assertTrue(host.menuClick(data, R.id.menu_create));
        pickContacts(data, "Bob");
        Intent chat = nextChat();
        assertEquals("G", chat.getStringExtra("chatType"));
        String gs = chat.getStringExtra("sbcode");
        assertTrue(data.isFinishing());
        assertTrue("Bob sees the group he was invited to", agendaOf(m_bob).contains("Climbers"));
        assertFalse(agendaOf(m_carol).contains("Climbers"));
        assertTrue(membersOf(gs).contains(m_bob));
    }

    @Test
    public void createdSpotKeepsLanguageTagAndPicture() throws Exception {
        logIn();
        SpotDataActivity data = startSpotData();
        fill(data, "Jazz corner", "Jazz records and gigs", 2);
        ((Spinner) data.findViewById(R.id.languageSpinner)).setSelection(
                Arrays.asList(SpotLanguages.getLanguageCodesForSpinner()).indexOf("en"));
        ((Spinner) data.findViewById(R.id.categorySpinner)).setSelection(Arrays.asList(SpotTags.codesForSpinner).indexOf("music"));
        host.pump(200, null);
        pickPicture(data);

        assertTrue(host.menuClick(data, R.id.menu_create));
        pickContacts(data);
        Intent chat = nextChat();
        assertEquals("S", chat.getStringExtra("chatType"));
        JSONObject spot = host.request(m_bob, GET_PROFILE, "SBCode", chat.getStringExtra("sbcode")).getJSONArray("V2").getJSONObject(0);
        assertEquals("Jazz corner", spot.getString("GSName"));
        assertEquals("EN", spot.getString("GSLanguage"));
        assertEquals("[\"music\"]", spot.getJSONArray("tags").toString());
        assertFalse("the picture was uploaded", spot.getString("GSProfilePicMD5").isEmpty());
    }

    @Test
    public void incompleteSpotDataIsRefusedByTheApp() throws Exception {
        logIn();
        SpotDataActivity data = startSpotData();
        fill(data, "", "A group without a name", 1);
        assertTrue(host.menuClick(data, R.id.menu_create));
        assertEquals("Enter a name of " + data.getResources().getInteger(R.integer.sb_spot_name_min_length) + " or more characters",
                AppHost.latestToast());
        assertNull("no contact picker", shadowOf(data).getNextStartedActivityForResult());

        fill(data, "Named", "But of no visibility", 0);
        assertTrue(host.menuClick(data, R.id.menu_create));
        assertEquals(data.getString(R.string.error_spot_no_visibility_set, data.getString(R.string.group_chat_name)), AppHost.latestToast());

        fill(data, "Named", "Public but of no category", 2);
        assertTrue(host.menuClick(data, R.id.menu_create));
        assertEquals(data.getString(R.string.error_no_category_spot, data.getString(R.string.group_chat_name)), AppHost.latestToast());
        assertNull(shadowOf(data).getNextStartedActivityForResult());
        assertEquals("[]", agendaOf(m_ann));
    }

    @Test
    public void spotProfileShowsTheSpotListsItsMembersAndJoins() throws Exception {
        String spot = createSpotAs(m_bob, "Runners", "deport", 40.4, -3.7);
        logIn();
        SpotProfileActivity p = openSpotProfile(spot);
        String shown = AppHost.texts(p.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Runners") && shown.contains("Runners talk") && shown.contains("Bob"));
        assertFalse("only the creator edits", host.menuClick(p, R.id.editGroupMenu));

        clickOption(p, R.id.view_spot_members);
        Intent members = host.nextActivityIntent(2000);
        assertEquals(UserListFragmentActivity.class.getName(), members.getComponent().getClassName());
        UserListFragmentActivity list = host.start(UserListFragmentActivity.class, members);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        assertTrue(host.pump(10000, () -> lv.getCount() == 1));
        assertTrue(AppHost.texts(lv).contains("Bob"));

        clickOption(p, R.id.join_spot);
        Intent chat = nextChat();
        assertEquals(spot, chat.getStringExtra("sbcode"));
        assertEquals("S", chat.getStringExtra("chatType"));
        assertTrue("Bob sees Ann among the members", membersOf(spot).contains(m_ann));
    }

    @Test
    public void aMemberRatesAndLeavesTheSpot() throws Exception {
        String spot = createSpotAs(m_bob, "Runners", "deport", 40.4, -3.7);
        host.request(m_ann, JOIN_GS, "GSSBCode", spot);
        logIn();
        SpotProfileActivity p = openSpotProfile(spot);
        assertFalse(p.findViewById(R.id.join_spot).isShown());

        RatingBar bar = (RatingBar) p.findViewById(R.id.rating_bar);
        bar.setRating(4);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true); // the user's touch
        assertTrue(host.pump(10000, () -> p.getString(R.string.ratespotok, p.getString(R.string.group_chat_name)).equals(AppHost.latestToast())));
        assertEquals("4", host.request(m_bob, GET_PROFILE, "SBCode", spot).getJSONArray("V2").getJSONObject(0).getString("GSRating"));

        clickOption(p, R.id.leave_spot);
        host.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.pump(10000, () -> p.findViewById(R.id.join_spot).isShown()));
        assertFalse(p.findViewById(R.id.leave_spot).isShown());
        assertFalse(membersOf(spot).contains(m_ann));
    }

    @Test
    public void theCreatorEditsSpotAndGroupFromTheirProfiles() throws Exception {
        String spot = createSpotAs(m_ann, "Jazz corner", "music", 40.4, -3.7);
        String group = host.request(m_ann, CREATE_GROUP, "groupName", "Family", "groupDesc", "Just us", "groupMode", "0").getString("V1");
        logIn();
        for (String gs : new String[] { spot, group }) {
            SpotProfileActivity p = openSpotProfile(gs);
            assertTrue(host.menuClick(p, R.id.editGroupMenu));
            IntentForResult edit = shadowOf(p).getNextStartedActivityForResult();
            shadowOf(host.app).getNextStartedActivity();
            SpotDataActivity data = host.start(SpotDataActivity.class, edit.intent);
            assertFalse("the name stays", data.findViewById(R.id.nameEditText).isEnabled());
            ((EditText) data.findViewById(R.id.descriptionEditText)).setText("New words for " + gs);
            if (gs.equals(group)) pickPicture(data);
            assertFalse(host.menuClick(data, R.id.menu_create));
            assertTrue(host.menuClick(data, R.id.menu_update));
            assertTrue(host.pump(10000, data::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
            JSONObject prof = host.request(m_bob, GET_PROFILE, "SBCode", gs);
            JSONObject o = (gs.equals(spot) ? prof.getJSONArray("V2") : prof.getJSONArray("V3")).getJSONObject(0);
            assertEquals("New words for " + gs, o.getString("GSDesc"));
            assertEquals(gs.equals(group), !o.getString("GSProfilePicMD5").isEmpty());
            shadowOf(p).receiveResult(edit.intent, Activity.RESULT_OK, null); // the profile reloads
            assertTrue(host.pump(10000, () -> AppHost.texts(p.getWindow().getDecorView()).contains("New words for " + gs)));
        }
    }

    @Test
    public void groupChatInvitesAPickedContactAndItsCreatorBansAMember() throws Exception {
        String group = host.request(m_ann, CREATE_GROUP, "groupName", "Choir", "groupDesc", "Sunday choir", "groupMode", "0").getString("V1");
        logIn();
        Intent i = new Intent(host.app, ChatActivity.class); // ActivityBase.startChatActivity
        i.putExtra("sbcode", group).putExtra("chatType", "G").putExtra("gender", "G");
        ChatActivity chat = host.start(ChatActivity.class, i);
        assertTrue(host.menuClick(chat, R.id.inviteContactsMenu));
        pickContacts(chat, "Carol");
        assertTrue(host.pump(10000, () -> { try { return membersOf(group).contains(m_carol); } catch (Exception e) { return false; } }));
        assertTrue("Carol sees the group", agendaOf(m_carol).contains("Choir"));

        assertTrue(host.menuClick(chat, R.id.showMembersMenu));
        Intent members = host.nextActivityIntent(2000);
        UserListFragmentActivity list = host.start(UserListFragmentActivity.class, members);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        assertTrue(host.pump(10000, () -> lv.getCount() == 2));
        shadowOf(lv).performItemClick(AppHost.rowOf(lv, "Carol"));
        host.pump(200, null);
        host.pressDialog(DialogInterface.BUTTON_POSITIVE); // kick-ban
        assertTrue(host.pump(10000, () -> lv.getCount() == 1));
        assertFalse(membersOf(group).contains(m_carol));
        try {
            host.request(m_carol, JOIN_GS, "GSSBCode", group);
            throw new AssertionError("a banned user joined again");
        } catch (RuntimeException banned) {
            assertTrue(banned.getMessage(), banned.getMessage().contains("banned"));
        }
    }

    @Test
    public void suggestedSpotsAfterSignUpJoinOnlyTheCheckedOnes() throws Exception {
        String runners = createSpotAs(m_bob, "Runners", "deport", 40.4, -3.7);
        String jazz = createSpotAs(m_bob, "Jazz corner", "music", 40.4, -3.7);
        Intent main = host.logIn("ann@example.com", "secret123");
        // what the registration reply leaves in the database (RenleNixStateMachine, UserRegisteredOk)
        com.renlenix.database.RenleNixDataBaseApi db = com.renlenix.base.ActivityBase.getInstance().getDataBase();
        db.SetSuggestedSpots(Arrays.asList(new com.renlenix.api.events.SimpleSpotProfileSt(runners, "Runners", "Runners talk", "", false),
                new com.renlenix.api.events.SimpleSpotProfileSt(jazz, "Jazz corner", "Jazz corner talk", "", false)));
        db.SetSuggestSpotsNextTime(true);
        shadowOf(host.app).clearNextStartedActivities();
        host.start(com.renlenix.spotbroslib.MainActivity.class, main);
        Intent next = host.nextActivityIntent(5000);
        assertEquals(com.renlenix.spotbroslib.SuggestedSpotsActivity.class.getName(), next.getComponent().getClassName());
        Activity suggested = host.start(com.renlenix.spotbroslib.SuggestedSpotsActivity.class, next);
        host.pressDialog(DialogInterface.BUTTON_NEGATIVE); // edit the choice first
        ListView lv = AppHost.find(suggested.findViewById(R.id.fragment_container), ListView.class);
        assertEquals(2, lv.getCount());
        shadowOf(lv).performItemClick(1); // Jazz corner
        assertTrue(host.menuClick(suggested, R.id.start));
        assertTrue(suggested.isFinishing());
        assertTrue(host.pump(10000, () -> { try { return membersOf(jazz).contains(m_ann); } catch (Exception e) { return false; } }));
        assertFalse(membersOf(runners).contains(m_ann));
        assertFalse(db.MustSuggestSpots(false));
    }

    @Test
    public void anApplicationIsFollowedRatedAndUnfollowed() throws Exception {
        String app = host.server.createApplication("Weather", "Forecasts on demand", "sbnew");
        logIn();
        Intent i = new Intent(host.app, com.renlenix.spotbroslib.ApplicationProfileActivity.class); // ActivityBase.startApplicationProfileActivity
        i.putExtra("sbcode", app);
        Activity p = host.start(com.renlenix.spotbroslib.ApplicationProfileActivity.class, i);
        assertTrue(host.pump(10000, () -> AppHost.texts(p.getWindow().getDecorView()).contains("Forecasts on demand")));
        clickOption(p, R.id.subscribe_app);
        host.pressDialog(DialogInterface.BUTTON_POSITIVE); // the app's permissions are accepted
        Intent chat = nextChat();
        assertEquals(app, chat.getStringExtra("sbcode"));
        assertEquals(Arrays.asList(m_ann), host.server.followersOf(app));
        assertTrue(com.renlenix.base.ActivityBase.getInstance().getDataBase().isFriend(app));

        Activity q = host.start(com.renlenix.spotbroslib.ApplicationProfileActivity.class, i);
        assertTrue(host.pump(10000, () -> q.findViewById(R.id.unsubscribe_app).isShown()));
        RatingBar bar = (RatingBar) q.findViewById(R.id.rating_bar);
        assertTrue("followers rate", bar.isEnabled());
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
        assertTrue(host.pump(10000, () -> q.getString(R.string.app_rated_ok).equals(AppHost.latestToast())));
        assertEquals("5", host.request(m_bob, SEARCH_V2, "locator", "weather", "searchApps", 0).getJSONArray("V5").getJSONObject(0).getString("appRating"));

        clickOption(q, R.id.unsubscribe_app);
        host.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.pump(10000, () -> q.findViewById(R.id.subscribe_app).isShown()));
        assertTrue(host.server.followersOf(app).isEmpty());
    }

    @Test
    public void anApplicationSuggestedToAContactReachesItAsAMessage() throws Exception {
        String app = host.server.createApplication("Weather", "Forecasts on demand", "sbnew");
        logIn();
        Intent i = new Intent(host.app, com.renlenix.spotbroslib.ShareAndForwardActivity.class); // ChatOptionsActivity.onSuggestAppOptionClick
        i.setAction("com.renlenix.actions.ACTION_SUGGEST_APP").putExtra("appSBCode", app).putExtra("appName", "Weather");
        Activity share = host.start(com.renlenix.spotbroslib.ShareAndForwardActivity.class, i);
        ListView lv = (ListView) share.findViewById(R.id.listView);
        assertTrue(host.pump(5000, () -> lv.getCount() > 0));
        shadowOf(lv).performItemClick(AppHost.rowOf(lv, "Bob"));
        share.findViewById(R.id.sendBtn).performClick();
        host.pressDialog(DialogInterface.BUTTON_POSITIVE); // suggest it
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream().anyMatch(m -> m[2].equals(m_bob) && m[3].contains(app))));
    }

    // ---- discover and search

    /** The spot names the Discover list shows. */
    private static String shownSpots(android.widget.AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++) sb.append(AppHost.textOf(list.getAdapter().getView(k, null, list))).append('|');
        return sb.toString();
    }

    private void moveTo(android.location.LocationManager lm, double lat, double lon) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void discoverShowsTheSpotsNearTheUserAndATagOpensItsResults() throws Exception {
        String runners = createSpotAs(m_bob, "Runners", "deport", 40.41, -3.70);
        String harbour = createSpotAs(m_bob, "Harbour runs", "deport", -33.86, 151.21);
        createSpotAs(m_bob, "Jazz corner", "music", 40.41, -3.70);
        host.request(m_ann, SET_USER_SETTINGS, "userMiscSettings", new JSONObject().put("location_key", true).toString()); // Ann shares her location
        android.location.LocationManager lm = (android.location.LocationManager) host.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        moveTo(lm, 40.42, -3.71);
        Intent main = host.logIn("ann@example.com", "secret123");
        shadowOf(host.app).clearNextStartedActivities();
        com.renlenix.spotbroslib.MainActivity m = host.start(com.renlenix.spotbroslib.MainActivity.class, main);
        m.getSlidingMenu().showMenu(false);
        m.findViewById(R.id.menu_discover).performClick();
        host.pump(500, null);
        android.widget.AdapterView<?> spots = (android.widget.AdapterView<?>) m.findViewById(R.id.spotsListView);
        assertTrue(com.renlenix.base.ActivityBase.getInstance().getSettings().isLocationEnabled());
        // a new session (the link drops and comes back) refreshes Discover with where Ann is now
        host.server.dropConnection(m_ann);
        assertTrue(host.pump(20000, () -> shownSpots(spots).contains("Runners")));
        assertTrue(shownSpots(spots).contains("Jazz corner"));
        assertFalse(shownSpots(spots).contains("Harbour runs"));
        moveTo(lm, -33.87, 151.20);
        host.server.dropConnection(m_ann);
        assertTrue(host.pump(20000, () -> shownSpots(spots).equals("Harbour runs |")));

        m.findViewById(R.id.discover_item_sports).performClick();
        Intent results = host.nextActivityIntent(2000);
        assertEquals(com.renlenix.spotbroslib.SBSearchResultsActivity.class.getName(), results.getComponent().getClassName());
        Activity r = host.start(com.renlenix.spotbroslib.SBSearchResultsActivity.class, results);
        ListView lv = (ListView) r.findViewById(R.id.searchListView);
        assertTrue(host.pump(10000, () -> lv.getCount() == 2));
        AppHost.rowOf(lv, "Harbour runs");
        Intent profile = tap(lv, "Runners");
        assertEquals(SpotProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(runners, profile.getStringExtra("sbcode"));
    }

    /** Opens the results screen as DiscoverFragment.doSearch does for a typed term. */
    private Activity search(String term) throws Exception {
        Intent i = new Intent(host.app, com.renlenix.spotbroslib.SBSearchResultsActivity.class);
        i.putExtra("sbsearchQueryType", 0).putExtra("sbsearchQueryTerm", term).putExtra("sbsearchQueryCategory", "");
        return host.start(com.renlenix.spotbroslib.SBSearchResultsActivity.class, i);
    }

    private Intent tap(ListView lv, String text) throws Exception {
        View cell = lv.getAdapter().getView(AppHost.rowOf(lv, text), null, lv);
        cell.findViewById(R.id.sboogleResultCellContainerView).performClick();
        return host.nextActivityIntent(2000);
    }

    @Test
    public void searchFindsUsersSpotsAndAppsWhoseCellsOpenTheProfiles() throws Exception {
        String dan = host.server.createAccount("dan@example.com", "secret123", "Jazzy Dan");
        String radio = host.server.createApplication("Jazz radio", "Live jazz", "sbnew");
        String corner = createSpotAs(m_bob, "Jazz corner", "music", 40.41, -3.70);
        createSpotAs(m_bob, "Runners", "deport", 40.41, -3.70);
        logIn();
        Activity r = search("jazz");
        ListView lv = (ListView) r.findViewById(R.id.searchListView);
        assertTrue(host.pump(10000, () -> lv.getCount() == 3));
        assertEquals(dan, tap(lv, "Jazzy Dan").getStringExtra("sbcode"));
        Intent app = tap(lv, "Jazz radio");
        assertEquals(com.renlenix.spotbroslib.ApplicationProfileActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(radio, app.getStringExtra("sbcode"));
        Intent spot = tap(lv, "Jazz corner");
        assertEquals(SpotProfileActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(corner, spot.getStringExtra("sbcode"));
        // an SBCode, as a message links it, finds what it names
        Activity c = search(corner);
        ListView cl = (ListView) c.findViewById(R.id.searchListView);
        assertTrue(host.pump(10000, () -> cl.getCount() == 1));
        AppHost.rowOf(cl, "Jazz corner");
        // a contact opens the chat instead of the profile
        Activity b = search("bob");
        ListView bl = (ListView) b.findViewById(R.id.searchListView);
        assertTrue(host.pump(10000, () -> bl.getCount() == 1));
        assertEquals(ChatActivity.class.getName(), tap(bl, "Bob").getComponent().getClassName());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyState() throws Exception {
        createSpotAs(m_bob, "Runners", "deport", 40.41, -3.70);
        logIn();
        Activity r = search("runners");
        ListView lv = (ListView) r.findViewById(R.id.searchListView);
        assertTrue(host.pump(10000, () -> lv.getCount() == 1));
        assertFalse(r.findViewById(android.R.id.empty).isShown());
        EditText box = findEdit(r.findViewById(R.id.sboogleResultsSearchView));
        box.setText("zzzq");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.pump(10000, () -> lv.getCount() == 0 && r.findViewById(android.R.id.empty).isShown()));
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(k));
                if (e != null) return e;
            }
        return null;
    }
}
