package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenix.layout.ChatItem;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.SBMailViewerActivity;
import com.renlenix.api.events.CApiEventTypes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SBMail comments: pending ones after a failure, and what the other account sees of comments and likes. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
public class SBMailCommentsJobsTest {
    private AppHost host;
    private String ann, bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Bob sends Ann an SBMail as his client would; returns its message id. */
    private String sbmailFromBob() throws Exception {
        String para = host.server.addFile(bob, 5, "We leave at nine.".getBytes(), "");
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, new JSONObject().put("SBCode", ann).put("msgText", "Trip plan").put("msgUniqueId", "u1")
                .put("attachments", new JSONArray().put(para)));
        return host.server.storedMessages().get(0)[0];
    }

    /**
     * Android's content service tells the observers of a table's sub-URIs when the table's URI changes (the viewer
     * watches its message's pending comments); Robolectric's resolver does not, so that part of the system is done here.
     */
    private void passTableChangesOn(String id) {
        android.net.Uri table = com.renlenix.database.RenleNixContract.PendingComments.CONTENT_URI;
        host.app.getContentResolver().registerContentObserver(table, false, new android.database.ContentObserver(new android.os.Handler(android.os.Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                host.app.getContentResolver().notifyChange(android.net.Uri.withAppendedPath(table, id), null);
            }
        });
    }

    private Activity openViewer(String id) throws Exception {
        passTableChangesOn(id);
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue("the SBMail shows", host.pump(5000, () -> AppHost.allRows(viewer, false).contains("We leave at nine.")));
        return viewer;
    }

    private void comment(Activity viewer, String text) throws Exception {
        if (!viewer.findViewById(R.id.commentEditText).isShown()) viewer.findViewById(R.id.showWriteCommentImageButton).performClick();
        ((TextView) viewer.findViewById(R.id.commentEditText)).setText(text);
        viewer.findViewById(R.id.sendCommentImageButton).performClick();
        host.pump(100, null);
    }

    private String commentsAsBob(String id) {
        return host.messageAs(bob, id).optJSONArray("comments").toString();
    }

    /** The comment cells that show this text, each as pending, failed or sent. */
    private static String states(Activity viewer, String text) {
        StringBuilder sb = new StringBuilder();
        ListView lv = (ListView) viewer.findViewById(R.id.listView);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView t = (TextView) row.findViewById(R.id.commentTextView);
            if (t == null || !text.equals(t.getText().toString())) continue;
            sb.append(row.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE ? "pending "
                    : row.findViewById(R.id.resendButton).getVisibility() == View.VISIBLE ? "failed " : "sent ");
        }
        return sb.toString().trim();
    }

    /** The system's broadcast of a network change. */
    private void network(boolean up) {
        host.app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
    }

    @Test
    public void aCommentWrittenOfflineWaitsAndIsSentOnceTheConnectionIsBack() throws Exception {
        host.logIn("ann@example.com", "secret123");
        String id = sbmailFromBob();
        Activity viewer = openViewer(id);
        network(false);
        assertTrue("the app goes offline", host.pump(5000, () -> !host.server.isOnline(ann)));
        comment(viewer, "See you there");
        assertTrue("the comment shows as pending", host.pump(5000, () -> states(viewer, "See you there").equals("pending")));
        assertEquals("nothing reaches the server", "[]", commentsAsBob(id));
        network(true);
        assertTrue("sent once the app is back online", host.pump(30000, () -> commentsAsBob(id).contains("See you there")));
        assertTrue("and shows as sent, once", host.pump(5000, () -> states(viewer, "See you there").equals("sent")));
    }

    @Test
    public void aCommentTheServerRefusesShowsFailedAndIsSentWhenResent() throws Exception {
        host.logIn("ann@example.com", "secret123");
        String group = host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP, new JSONObject().put("groupName", "Hikers").put("groupDesc", "Trails")).getString("V1");
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT, new JSONObject().put("GSSBCode", group).put("SBCodeList", new JSONArray().put(ann)));
        String para = host.server.addFile(bob, 5, "We leave at nine.".getBytes(), "");
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, new JSONObject().put("SBCode", group).put("msgText", "Trip plan").put("msgType", "G")
                .put("msgUniqueId", "u2").put("attachments", new JSONArray().put(para)));
        String id = host.server.storedMessages().get(0)[0];
        Activity viewer = openViewer(id);
        host.server.requestAs(ann, CApiEventTypes.API_EVENT_TYPE_LEAVE_GS, new JSONObject().put("GSSBCode", group)); // Ann leaves the group on her other phone
        comment(viewer, "Count me in");
        assertTrue("the server refuses it: the comment shows as failed", host.pump(10000, () -> states(viewer, "Count me in").equals("failed")));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT, new JSONObject().put("GSSBCode", group).put("SBCodeList", new JSONArray().put(ann)));
        View row = AppHost.findText(viewer.findViewById(R.id.listView), "Count me in");
        while (row.findViewById(R.id.resendButton) == null) row = (View) row.getParent();
        row.findViewById(R.id.resendButton).performClick();
        assertTrue("resent and stored", host.pump(10000, () -> commentsAsBob(id).contains("Count me in")));
        assertTrue("and shows as sent, once", host.pump(5000, () -> states(viewer, "Count me in").equals("sent")));
    }

    /** In the chat: attach menu, SBMail, a subject and one paragraph, send; the chat gets the editor's result. */
    private void sendSBMail(ChatActivity chat, String subject, String paragraph) throws Exception {
        assertTrue("the attach action shows", host.pump(2000, () -> chat.findViewById(R.id.insertAttachmentMenu) != null));
        chat.findViewById(R.id.insertAttachmentMenu).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.sbmailShortcutView).performClick();
        Intent asked = AppHost.askedFor(chat, SBMailEditorActivity.class).intent;
        SBMailEditorActivity editor = host.start(SBMailEditorActivity.class, asked);
        View cells = editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(cells).setText(subject);
        editor.findViewById(R.id.insertTextButton).performClick();
        ListView menu = AppHost.find(shadowOf(host.app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if ("Insert paragraph".equals(String.valueOf(menu.getAdapter().getItem(i)))) menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        host.pump(100, null);
        AppHost.lastEditText(cells).setText(paragraph);
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertTrue("the editor closes once every cell is ready", host.pump(10000, editor::isFinishing));
        shadowOf(chat).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The chat item (bubble) that shows this text. */
    private static ChatItem bubble(Activity chat, String text) {
        View v = AppHost.findText(chat.getWindow().getDecorView(), text);
        while (v != null && !(v instanceof ChatItem)) v = (View) v.getParent();
        return (ChatItem) v;
    }

    @Test
    public void bobGetsAnnsSBMailAndAnnSeesHisCommentAndLike() throws Exception {
        host.logIn("ann@example.com", "secret123");
        ChatActivity chat = host.start(ChatActivity.class, new Intent(host.app, ChatActivity.class)
                .putExtra("sbcode", bob).putExtra("chatType", "C").putExtra("gender", "M"));
        sendSBMail(chat, "Trip plan", "We leave at nine.");
        assertTrue("Bob gets the SBMail", host.pump(20000, () -> !host.server.storedMessages().isEmpty()));
        String id = host.server.storedMessages().get(0)[0];
        JSONObject got = host.messageAs(bob, id);
        assertEquals("Trip plan", got.getString("messageText"));
        assertEquals("We leave at nine.", got.getJSONArray("attachments").getJSONObject(0).getString("data"));
        // Bob's client likes and comments it
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SB_LIKE, new JSONObject().put("SBMessageId", id).put("SBLikeValue", 1));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE, new JSONObject().put("SBMessageId", id).put("comment", "Count me in").put("commentUniqueId", "c1"));
        assertTrue("Ann's bubble counts Bob's comment", host.pump(10000, () -> {
            ChatItem b = bubble(chat, "Trip plan");
            return b != null && b.findViewById(R.id.leftNumCommentsTextView).isShown()
                    && "1".equals(((TextView) b.findViewById(R.id.leftNumCommentsTextView)).getText().toString());
        }));
        bubble(chat, "Trip plan").findViewById(R.id.bubbleLayout).performClick();
        passTableChangesOn(id);
        Activity viewer = host.start(SBMailViewerActivity.class, AppHost.askedFor(chat, SBMailViewerActivity.class).intent);
        assertTrue("Ann sees Bob's comment and like", host.pump(5000, () -> AppHost.allRows(viewer, false).contains("[Count me in]")
                && AppHost.allRows(viewer, false).contains("[Like][1]")));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE, new JSONObject().put("SBMessageId", id).put("comment", "Bring water").put("commentUniqueId", "c2"));
        assertTrue("a new comment shows in the open viewer", host.pump(5000, () -> AppHost.allRows(viewer, false).contains("[Bring water]")));
    }

}
