package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.api.events.CApiEventTypes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receiving jobs: what another account sends reaches the logged-in app, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ReceivingJobsTest {
    private static final int SEND_TO_USER = CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, SEND_TO_GROUP = CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, CREATE_GROUP = CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP,
            INVITE = CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT, PING = CApiEventTypes.API_EVENT_TYPE_SEND_PING, SET_SETTINGS = CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS;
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

    private Activity logInAndOpenMain() throws Exception {
        Intent main = host.logIn("ann@example.com", "secret123");
        assertNotNull("logged in", main);
        return host.start(MainActivity.class, main);
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The status-bar notification whose title is the given one, waiting for it. */
    private Notification awaitNotification(String title) throws Exception {
        return awaitNotification(title, "");
    }

    /** The status-bar notification with this title and a text holding the given part, waiting for it. */
    private Notification awaitNotification(String title, String part) throws Exception {
        Notification[] got = new Notification[1];
        host.pump(10000, () -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications())
                if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) && text(n).contains(part)) got[0] = n;
            return got[0] != null;
        });
        assertNotNull("notification \"" + title + "\" in " + shadowOf(notifications()).getAllNotifications().size(), got[0]);
        return got[0];
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String badge(Activity a) {
        TextView v = a.findViewById(R.id.chatNumMessagesTextView);
        return v == null || v.getVisibility() != View.VISIBLE ? "" : v.getText().toString();
    }

    /** The list of the popup that the app shows last, drawn as on screen until it holds n rows. */
    private android.widget.ListView popupList(int n) throws Exception {
        android.widget.PopupWindow w = shadowOf(host.app).getLatestPopupWindow();
        assertNotNull("a popup is shown", w);
        View content = w.getContentView();
        android.widget.ListView list = content.findViewById(R.id.resultListView);
        assertTrue("rows: " + n, host.pump(10000, () -> {
            content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 480, 800);
            content.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
            return list.getChildCount() == n;
        }));
        return list;
    }

    @Test
    public void aMessageFromAContactArrivesWhileTheAppRuns() throws Exception {
        Activity main = logInAndOpenMain();
        JSONObject q = AppHost.message(ann, "Hello Ann");
        host.server.requestAs(bob, SEND_TO_USER, q);

        Notification n = awaitNotification("Bob");
        assertEquals("Hello Ann", text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob, open.getStringExtra("sbcode"));
        // the app ACKed the push: the server reports the message delivered
        assertTrue(host.pump(5000, () -> host.server.requestAs(bob, SEND_TO_USER, q).optBoolean("V3")));
        assertTrue("unread badge in the chat list", host.pump(5000, () -> "1".equals(badge(main))));
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Hello Ann"));

        Activity chat = host.start(ChatActivity.class, open);
        assertTrue(host.pump(5000, () -> AppHost.texts(chat.getWindow().getDecorView()).contains("Hello Ann")));
    }

    @Test
    public void theTextIsLeftOutWhenTheSettingSaysSo() throws Exception {
        host.server.requestAs(ann, SET_SETTINGS, new JSONObject().put("userMiscSettings", "{\"removeTextOnNotifications\":true}"));
        logInAndOpenMain();
        host.server.requestAs(bob, SEND_TO_USER, AppHost.message(ann, "A secret"));
        assertEquals(host.app.getString(R.string.sb_new_message), text(awaitNotification("Bob")));
    }

    @Test
    public void aMessageSentWhileOfflineIsFetchedAtTheNextStart() throws Exception {
        JSONObject q = AppHost.message(ann, "While you were away");
        assertTrue("not delivered yet", !host.server.requestAs(bob, SEND_TO_USER, q).getBoolean("V3"));
        Activity main = logInAndOpenMain();
        assertTrue("unread badge in the chat list", host.pump(10000, () -> "1".equals(badge(main))));
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("While you were away"));
        // fetched with GetMessagesSince: the server counts it delivered
        assertTrue(host.server.requestAs(bob, SEND_TO_USER, q).getBoolean("V3"));
    }

    /** Bob's group "Hikers", with Ann invited into it while her app runs. */
    private String bobsGroupWithAnn() throws Exception {
        String group = host.server.requestAs(bob, CREATE_GROUP, new JSONObject().put("groupName", "Hikers").put("groupDesc", "Walks")).getString("V1");
        host.server.requestAs(bob, INVITE, new JSONObject().put("GSSBCode", group).put("SBCodeList", new JSONArray().put(ann)));
        assertTrue("the invitation stored the group", host.pump(5000, () -> com.renlenix.base.ActivityBase.getInstance().getDataBase().existGS(group)));
        return group;
    }

    @Test
    public void aGroupMessageArrivesWithItsGroup() throws Exception {
        Activity main = logInAndOpenMain();
        String group = bobsGroupWithAnn();
        host.server.requestAs(bob, SEND_TO_GROUP, AppHost.message(group, "Trail at nine"));
        Notification n = awaitNotification("Hikers", "Trail at nine");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(group, open.getStringExtra("sbcode"));
        assertEquals("G", open.getStringExtra("chatType"));
        assertTrue(host.pump(10000, () -> AppHost.texts(main.getWindow().getDecorView()).contains("Trail at nine")));
    }

    @Test
    public void aCommentOnAGroupMessageIsNotified() throws Exception {
        logInAndOpenMain();
        String group = bobsGroupWithAnn();
        String id = host.server.requestAs(bob, SEND_TO_GROUP, AppHost.message(group, "Trail at nine")).getString("V2");
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE, new JSONObject().put("SBMessageId", id).put("comment", "Bring water").put("commentUniqueId", "c1"));
        Notification n = awaitNotification("Hikers", host.app.getString(R.string.has_commented_text, "Bob", "Bring water"));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPingIsNotified() throws Exception {
        logInAndOpenMain();
        host.server.requestAs(bob, PING, new JSONObject().put("SBCode", ann).put("msgUniqueId", "p1"));
        Notification n = awaitNotification(host.app.getString(R.string.x_sent_ping, "Bob"));
        assertEquals(host.app.getString(R.string.text_new_ping), text(n));
        assertEquals(bob, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sbcode"));
    }

    @Test
    public void aChatNotificationStillOpensItsChatAfterAnotherContactsPing() throws Exception {
        String carl = host.server.createAccount("carl@example.com", "secret789", "Carl");
        host.server.makeContacts(ann, carl);
        logInAndOpenMain();
        host.server.requestAs(bob, SEND_TO_USER, AppHost.message(ann, "Hello Ann"));
        Notification n = awaitNotification("Bob");
        host.server.requestAs(carl, PING, new JSONObject().put("SBCode", ann).put("msgUniqueId", "p1"));
        awaitNotification(host.app.getString(R.string.x_sent_ping, "Carl"));
        assertEquals(bob, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sbcode"));
    }

    @Test
    public void aContactRequestIsNotifiedAndListedInTheRequestsPopup() throws Exception {
        String cleo = host.server.createAccount("cleo@example.com", "secret789", "Cleo");
        Activity main = logInAndOpenMain();
        host.server.requestAs(cleo, CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST, new JSONObject().put("SBCode", ann));
        Notification n = awaitNotification("Cleo ");
        assertEquals(host.app.getString(R.string.new_friend_request), text(n));
        main.findViewById(R.id.btn_friend_requests).performClick();
        String listed = AppHost.texts(popupList(1));
        assertTrue(listed, listed.contains("Cleo") && listed.contains(host.app.getString(R.string.request_contact)));
    }

    @Test
    public void aNewContactIsListedInTheContactPanel() throws Exception {
        String cleo = host.server.createAccount("cleo@example.com", "secret789", "Cleo");
        Activity main = logInAndOpenMain();
        // Cleo's address book holds Ann's address: the server makes them contacts and tells Ann's app
        host.server.requestAs(cleo, CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK, new JSONObject().put("emailBook", new JSONArray().put("ann@example.com")));
        main.findViewById(R.id.btn_contactList).performClick();
        assertTrue(host.pump(10000, () -> AppHost.texts(main.getWindow().getDecorView()).contains("Cleo")));
    }

    @Test
    public void theNewsFeedPopupListsWhatContactsDidAndATapOpensIt() throws Exception {
        String cleo = host.server.createAccount("cleo@example.com", "secret789", "Cleo");
        Activity main = logInAndOpenMain();
        // Bob likes a message of Ann's; Cleo becomes Ann's contact
        String id = host.server.requestAs(ann, SEND_TO_USER, AppHost.message(bob, "Look at this")).getString("V2");
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SB_LIKE, new JSONObject().put("SBMessageId", id).put("SBLikeValue", 1));
        host.server.requestAs(cleo, CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK, new JSONObject().put("emailBook", new JSONArray().put("ann@example.com")));
        main.findViewById(R.id.btn_notifications).performClick();
        android.widget.ListView list = popupList(2);
        assertEquals(2, list.getChildCount());
        int liked = AppHost.texts(list.getChildAt(0)).contains("Look at this") ? 0 : 1, friends = 1 - liked;
        assertTrue(AppHost.texts(list.getChildAt(liked)).contains("Bob"));
        assertTrue(AppHost.texts(list.getChildAt(friends)).contains(host.app.getString(R.string.you_are_friends_with_x_now, "Cleo")));

        list.performItemClick(list.getChildAt(liked), liked, list.getItemIdAtPosition(liked));
        Intent sbmail = host.nextActivityIntent(3000);
        assertEquals(com.renlenix.spotbroslib.SBMailViewerActivity.class.getName(), sbmail.getComponent().getClassName());
        assertEquals(id, sbmail.getStringExtra(com.renlenix.spotbroslib.SBMailViewerActivity.INPUT_MESSAGE_ID));
        list.performItemClick(list.getChildAt(friends), friends, list.getItemIdAtPosition(friends));
        Intent profile = host.nextActivityIntent(3000);
        assertEquals(com.renlenix.spotbroslib.UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(cleo, profile.getStringExtra("sbcode"));
    }

    @Test
    public void aCancelledContactRequestLeavesTheRequestsPopup() throws Exception {
        String cleo = host.server.createAccount("cleo@example.com", "secret789", "Cleo");
        Activity main = logInAndOpenMain();
        host.server.requestAs(cleo, CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST, new JSONObject().put("SBCode", ann));
        awaitNotification("Cleo ");
        main.findViewById(R.id.btn_friend_requests).performClick();
        popupList(1);
        host.server.requestAs(cleo, CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_UN_REQUEST, new JSONObject().put("SBCode", ann));
        popupList(0);
    }

    @Test
    public void aReadNotificationMarksTheChatRead() throws Exception {
        logInAndOpenMain();
        // Ann's message from another device of hers, then Bob reads it
        JSONObject sent = host.server.requestAs(ann, SEND_TO_USER, AppHost.message(bob, "Did you read this?"));
        com.renlenix.database.RenleNixDataBaseApi db = com.renlenix.base.ActivityBase.getInstance().getDataBase();
        assertTrue(host.pump(5000, () -> db.existsConversation(bob)));
        String at = sent.getString("V1");
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, new JSONObject().put("SBCode", ann).put("activityType", "R").put("timestamp", at));
        assertTrue(host.pump(5000, () -> {
            android.database.Cursor c = db.getConversation(bob);
            try {
                return c.moveToFirst() && at.equals(c.getString(c.getColumnIndex("tbRenleNixConversationsLastReadDate")));
            } finally {
                c.close();
            }
        }));
    }
}
