package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.layout.ChatItem;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Chat jobs: two accounts on the chat-server stand-in, logged in as the first through the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private AppHost host;
    private String m_ann, m_bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        m_ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        m_bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(m_ann, m_bob);
        host.logIn("ann@example.com", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        // the service's threads would outlive the test and write into the next one's storage
        host.service("com.renlenix.service.RenleNixService").onDestroy();
        host.stop();
    }

    private ChatActivity openChat(String sbcode, String type) throws Exception {
        Intent i = new Intent(host.app, ChatActivity.class);
        i.putExtra("sbcode", sbcode);
        i.putExtra("chatType", type);
        i.putExtra("gender", "M");
        return host.start(ChatActivity.class, i);
    }

    /** Bob's request as his client would send it. */
    private JSONObject asBob(int type, Object... kv) throws Exception {
        JSONObject q = new JSONObject();
        for (int k = 0; k < kv.length; k += 2)
            q.put((String) kv[k], kv[k + 1]);
        return host.server.requestAs(m_bob, type, q);
    }

    /** A pull down on the list, as a finger would do it. */
    private static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 450; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** The texts of every row of the chat's list, as its adapter draws them. */
    private static String shown(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagesListView)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            collect(list.getAdapter().getView(k, null, list), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
    }

    /** Opens the chat with Bob by the intent the app uses (ActivityBase.startChatActivity). */
    private ChatActivity openChat() throws Exception {
        Intent i = new Intent(host.app, ChatActivity.class);
        i.putExtra("sbcode", m_bob);
        i.putExtra("chatType", "C");
        i.putExtra("gender", "M");
        return host.start(ChatActivity.class, i);
    }

    @Test
    public void sentTextReachesTheOtherAccount() throws Exception {
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("hello Bob");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream().anyMatch(m -> m[3].equals("hello Bob"))));
        String[] m = host.server.storedMessages().get(0);
        assertEquals(m_ann, m[1]);
        assertEquals(m_bob, m[2]);
        assertTrue(shown(chat).contains("hello Bob"));
    }

    @Test
    public void pullingASpotChatLoadsItsHistory() throws Exception {
        String spot = asBob(285212747, "spotName", "Hikers", "spotDesc", "walks").getString("V1");
        for (int k = 1; k <= 3; k++)
            asBob(285212737, "SBCode", spot, "msgText", "walk " + k, "msgUniqueId", "u" + k);
        ChatActivity chat = openChat(spot, "S");
        assertFalse(shown(chat).contains("walk"));
        pullDown(chat.findViewById(R.id.messagesListView));
        assertTrue(host.pump(10000, () -> shown(chat).contains("walk 3")));
        assertTrue(shown(chat).contains("walk 1"));
    }

    @Test
    public void aFailedMessageIsRetried() throws Exception {
        asBob(285212677, "SBCode", m_ann); // Bob blocks Ann: the server refuses her messages
        ChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("are you there");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue("the row shows as failed", host.pump(10000, () -> failedRow(chat) != null));
        assertTrue(host.server.storedMessages().isEmpty());

        asBob(285212691, "SBCode", m_ann); // unblocked
        failedRow(chat).findViewById(R.id.bubbleLayout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream().anyMatch(m -> m[3].equals("are you there"))));
        assertTrue(host.pump(5000, () -> failedRow(chat) == null));
    }

    private static ChatItem failedRow(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagesListView)).getRefreshableView();
        for (int k = 0; k < list.getChildCount(); k++)
            if (list.getChildAt(k) instanceof ChatItem && ((ChatItem) list.getChildAt(k)).m_bFailed)
                return (ChatItem) list.getChildAt(k);
        return null;
    }

    @Test
    public void aGalleryPictureIsUploadedAndSent() throws Exception {
        ChatActivity chat = openChat();
        File jpg = picture(chat, "beach.jpg");
        pick(chat, chat::insertPictureFromGalleryClicked, new Intent().setData(Uri.fromFile(jpg)));
        confirm(chat.getString(R.string.msg_confirm_send));
        JSONObject att = sentAttachment("1");
        Bitmap got = BitmapFactory.decodeStream(new URL(host.server.httpBase() + "downloadFile.php?fileMD5="
                + URLEncoder.encode(att.getString("attMD5"), "UTF-8")).openStream());
        assertEquals("the picture Bob downloads", 320, got.getWidth());
        assertTrue(shown(chat).contains(chat.getString(R.string.picture)));
        assertTrue("the red thumbnail shows in the bubble", host.pump(10000, () -> isRed(
                ((ImageView) lastRow(chat).findViewById(R.id.attachmentPreviewImageView)).getDrawable())));
    }

    /** Waits for the dialog with that title and presses its positive button. */
    private void confirm(String title) throws Exception {
        AlertDialog[] d = new AlertDialog[1];
        assertTrue("asked: " + title, host.pump(15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (d[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing() && title.equals(shadowOf(d[0]).getTitle().toString())));
        d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A picture file in the app's storage, as the gallery would hand it over. */
    private static File picture(Activity a, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(a.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Runs the user's choice of an attachment source and hands its result back, as the system would. */
    private static void pick(Activity chat, Runnable choose, Intent result) {
        choose.run();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("an activity was started for a result", asked);
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** Waits for Ann's last message to reach the stand-in with one attachment of that type, and returns it as Bob's client gets it. */
    private JSONObject sentAttachment(String type) throws Exception {
        assertTrue("sent with an attachment of type " + type, host.pump(20000, () -> sentAttachments() != null
                && sentAttachments().length() == 1 && type.equals(sentAttachments().optJSONObject(0).optString("type"))));
        return sentAttachments().getJSONObject(0);
    }

    private static boolean isRed(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(px) > 200 && Color.green(px) < 60;
    }

    private static View lastRow(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagesListView)).getRefreshableView();
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The attachments of the last message Ann sent, as Bob's client gets them (GetSBMessage), or null. */
    private JSONArray sentAttachments() {
        List<String[]> all = host.server.storedMessages();
        if (all.isEmpty()) return null;
        try {
            return asBob(285212797, "messageId", all.get(all.size() - 1)[0]).getJSONObject("V1").getJSONArray("attachments");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ChatActivity chat = openChat();
        EditText box = (EditText) chat.findViewById(R.id.txtMessage);
        box.setText("  \n ");
        assertTrue("any character enables the button", chat.findViewById(R.id.sendMessageButton).isEnabled());
        chat.findViewById(R.id.sendMessageButton).performClick();
        host.pump(1000, null);
        assertEquals(chat.getString(R.string.error_empty_text), AppHost.latestToast());
        assertEquals("", box.getText().toString());
        assertTrue(host.server.storedMessages().isEmpty());
    }
}
