package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.ApplicationProfileActivity;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.ChatOptionsActivity;
import com.renlenix.spotbroslib.CloudActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.ShareAndForwardActivity;
import com.renlenix.spotbroslib.SpotDataActivity;
import com.renlenix.spotbroslib.SpotProfileActivity;
import com.renlenix.spotbroslib.UserProfileActivity;
import com.renlenix.api.events.CApiEventTypes;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The chat options not covered in ChatJobsTest: profile, the chat's cloud, edit spot, suggest and unfollow an application. */
@RunWith(RobolectricTestRunner.class)
public class ChatOptionsJobsTest {
    private static final int GET_PROFILE = CApiEventTypes.API_EVENT_TYPE_GET_PROFILE;
    private static final int CREATE_SPOT = CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT;
    private static final int JOIN_GS = CApiEventTypes.API_EVENT_TYPE_JOIN_GS;
    private static final int SEND_TO_GS = CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT;
    private static final int FOLLOW_APP = CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP;
    private static final int CREATE_GROUP = CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP;
    private static final int INVITE_TO_GS = CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT;
    private AppHost host;
    private String m_ann, m_bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        m_ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        m_bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(m_ann, m_bob);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void logIn() throws Exception {
        host.logIn("ann@example.com", "secret123");
        shadowOf(host.app).clearNextStartedActivities();
    }

    @Test
    public void theProfileBarOpensTheContactsProfile() throws Exception {
        logIn();
        ChatActivity chat = host.openChat(m_bob, "C");
        ChatOptionsActivity options = host.openOptions(chat);
        View bar = options.findViewById(R.id.profile_summary_bar);
        assertTrue(AppHost.texts(bar).contains("Bob"));
        bar.performClick();
        Intent profile = host.nextActivityIntent(2000);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        Activity p = host.start(UserProfileActivity.class, profile);
        assertTrue(host.pump(10000, () -> AppHost.texts(p.getWindow().getDecorView()).contains("Bob")));
    }

    @Test
    public void theSpotChatsCloudShowsTheFilesSharedInIt() throws Exception {
        String spot = host.request(m_bob, CREATE_SPOT, "spotName", "Hikers", "spotDesc", "Trails").getString("V1");
        host.request(m_ann, JOIN_GS, "GSSBCode", spot);
        String map = host.server.addFile(m_bob, 10, "route data".getBytes(),
                "{\"orig_name\":\"route.gpx\",\"size\":10,\"format\":\"gpx\",\"description\":\"\"}");
        host.request(m_bob, SEND_TO_GS, "SBCode", spot, "msgText", "the route", "msgType", "S", "msgUniqueId", "u1",
                "attachments", new JSONArray().put(map));
        logIn();
        ChatOptionsActivity options = host.openOptions(host.openChat(spot, "S"));
        options.findViewById(R.id.menu_spot_cloud).performClick();
        Intent i = host.nextActivityIntent(2000);
        assertEquals(CloudActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(CloudActivity.MODE_SPOT_CLOUD, i.getIntExtra(CloudActivity.INPUT_MODE, -1));
        Activity cloud = host.start(CloudActivity.class, i);
        assertTrue("the file shared in the spot shows", host.pump(10000,
                () -> AppHost.texts(cloud.getWindow().getDecorView()).contains("route.gpx")));
    }

    @Test
    public void theOwnerEditsTheSpotFromItsChat() throws Exception {
        String spot = host.request(m_ann, CREATE_SPOT, "spotName", "Jazz corner", "spotDesc", "Records", "latitude", 40.4, "longitude", -3.7,
                "language", "EN", "category", 0, "tags", new JSONArray().put("music")).getString("V1");
        logIn();
        ChatOptionsActivity options = host.openOptions(host.openChat(spot, "S"));
        options.findViewById(R.id.profile_summary_bar).performClick();
        Intent i = host.nextActivityIntent(2000);
        assertEquals(SpotProfileActivity.class.getName(), i.getComponent().getClassName());
        SpotProfileActivity p = host.start(SpotProfileActivity.class, i);
        assertTrue(host.pump(10000, () -> p.findViewById(R.id.profile_options).isShown()));
        assertTrue("the creator edits", host.menuClick(p, R.id.editGroupMenu));
        ShadowActivity.IntentForResult edit = shadowOf(p).getNextStartedActivityForResult();
        SpotDataActivity data = host.start(SpotDataActivity.class, edit.intent);
        ((EditText) data.findViewById(R.id.descriptionEditText)).setText("Records and gigs");
        assertTrue(host.menuClick(data, R.id.menu_update));
        assertTrue(host.pump(10000, data::isFinishing));
        assertEquals("Records and gigs", host.request(m_bob, GET_PROFILE, "SBCode", spot).getJSONArray("V2").getJSONObject(0).getString("GSDesc"));
        shadowOf(p).receiveResult(edit.intent, shadowOf(data).getResultCode(), null);
        assertTrue(host.pump(10000, () -> AppHost.texts(p.getWindow().getDecorView()).contains("Records and gigs")));
    }

    @Test
    public void anApplicationIsSuggestedToAContactFromItsChat() throws Exception {
        String app = followedApp();
        logIn();
        ChatOptionsActivity options = host.openOptions(host.openChat(app, "C"));
        options.findViewById(R.id.menu_suggest_app).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(options).getNextStartedActivityForResult();
        assertEquals("com.renlenix.actions.ACTION_SUGGEST_APP", asked.intent.getAction());
        assertEquals("Weather", asked.intent.getStringExtra("appName").trim());
        ShareAndForwardActivity share = host.start(ShareAndForwardActivity.class, asked.intent);
        ListView lv = (ListView) share.findViewById(R.id.listView);
        assertTrue(host.pump(5000, () -> lv.getCount() > 0));
        shadowOf(lv).performItemClick(AppHost.rowOf(lv, "Bob"));
        share.findViewById(R.id.sendBtn).performClick();
        host.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue("Bob gets the suggestion", host.pump(10000,
                () -> host.server.storedMessages().stream().anyMatch(m -> m[2].equals(m_bob) && m[3].contains(app))));
        host.pressDialog(DialogInterface.BUTTON_NEGATIVE); // not to the chat with Bob now
        assertTrue(host.pump(5000, share::isFinishing));
        shadowOf(options).receiveResult(asked.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue("the options close", options.isFinishing());
    }

    @Test
    public void unfollowingAnApplicationClosesItsChat() throws Exception {
        String app = followedApp();
        logIn();
        ChatActivity chat = host.openChat(app, "C");
        ChatOptionsActivity options = host.openOptions(chat);
        options.findViewById(R.id.menu_remove_app).performClick();
        host.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.pump(10000, options::isFinishing));
        assertEquals(ChatOptionsActivity.RESULT_APP_REMOVED, shadowOf(options).getResultCode());
        assertEquals(options.getString(R.string.app_unsubscribed), AppHost.latestToast());
        assertTrue(host.server.followersOf(app).isEmpty());
        assertFalse(ActivityBase.getInstance().getDataBase().appIsFollowedApplication(app));
        host.backTo(chat, options);
        assertTrue("the chat closes", host.pump(5000, chat::isFinishing));
    }

    @Test
    public void theOptionsAndTheProfileOpenedFollowTheChatType() throws Exception {
        String app = followedApp();
        String group = host.request(m_bob, CREATE_GROUP, "groupName", "Choir", "groupDesc", "Sundays", "groupMode", "0").getString("V1");
        host.request(m_bob, INVITE_TO_GS, "GSSBCode", group, "SBCodeList", new JSONArray().put(m_ann));
        logIn();
        assertTrue(host.pump(10000, () -> ActivityBase.getInstance().getDataBase().getGroupSpotData(group) != null));
        Object[][] chats = {
            // chat, type, profile screen, options shown, options hidden
            { m_bob, "C", UserProfileActivity.class, new int[] { R.id.menu_send_ping, R.id.menu_create_spot, R.id.menu_mute_chat },
                new int[] { R.id.menu_suggest_app, R.id.menu_remove_app, R.id.menu_spot_cloud, R.id.menu_leave_spot, R.id.menu_invite_contacts } },
            { app, "C", ApplicationProfileActivity.class, new int[] { R.id.menu_suggest_app, R.id.menu_remove_app, R.id.menu_clear_history },
                new int[] { R.id.menu_send_ping, R.id.menu_create_spot, R.id.menu_spot_cloud, R.id.menu_leave_spot } },
            { group, "G", SpotProfileActivity.class, new int[] { R.id.menu_spot_cloud, R.id.menu_leave_spot, R.id.menu_mute_chat },
                new int[] { R.id.menu_invite_contacts, R.id.menu_suggest_app, R.id.menu_send_ping, R.id.menu_remove_app } },
        };
        for (Object[] c : chats) {
            ChatOptionsActivity options = host.openOptions(host.openChat((String) c[0], (String) c[1]));
            for (int id : (int[]) c[3]) assertTrue(c[2] + " shows " + options.getResources().getResourceEntryName(id), options.findViewById(id).isShown());
            for (int id : (int[]) c[4]) assertFalse(c[2] + " hides " + options.getResources().getResourceEntryName(id), options.findViewById(id).isShown());
            options.findViewById(R.id.profile_summary_bar).performClick();
            Intent profile = host.nextActivityIntent(2000);
            assertEquals(((Class<?>) c[2]).getName(), profile.getComponent().getClassName());
            assertEquals(c[0], profile.getStringExtra("sbcode"));
            options.finish();
        }
    }

    /** An application Ann follows, as her client would have followed it. */
    private String followedApp() throws Exception {
        String app = host.server.createApplication("Weather", "Forecasts on demand", "sbnew");
        host.request(m_ann, FOLLOW_APP, "appSBCode", app);
        return app;
    }

    // ---- helpers

}
