package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.ShareAndForwardActivity;
import com.renlenix.api.events.CApiEventTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Sharing several items from another app into a chat, and the Dropbox chooser's result: Ann sends, Bob receives. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp") // a tall phone: the SBMail's cells fit on one screen
public class ChatShareJobsTest {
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
        if (host != null) host.stop();
    }

    @Test
    public void severalItemsSharedFromAnotherAppAreUploadedAndSent() throws Exception {
        host.logIn("ann@example.com", "secret123");
        Uri red = Uri.fromFile(picture("red.jpg", Color.RED, 320)), pdf = Uri.fromFile(deviceFile("notes.pdf", 3000));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(red, pdf)))
                .putStringArrayListExtra(Intent.EXTRA_TEXT, new ArrayList<>(Arrays.asList("Holiday")));
        ChatActivity chat = host.shareWith("Bob", send);
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SBMailEditorActivity.class.getName(), asked.intent.getComponent().getClassName());
        SBMailEditorActivity editor = host.start(SBMailEditorActivity.class, asked.intent);
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertTrue("the editor closes once both items are ready", host.pump(20000, editor::isFinishing));
        shadowOf(chat).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("Bob gets the message", host.pump(20000, () -> !host.server.storedMessages().isEmpty()));
        String[] m = host.server.storedMessages().get(0);
        assertEquals(m_ann, m[1]);
        assertEquals(m_bob, m[2]);
        JSONObject got = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_GET_SB_MESSAGE, "messageId", m[0]).getJSONObject("V1");
        assertEquals("Holiday", got.getString("messageText"));
        JSONArray att = got.getJSONArray("attachments");
        assertEquals(2, att.length());
        assertEquals("1", att.getJSONObject(0).getString("type"));
        assertEquals("Bob downloads the picture", 320, BitmapFactory.decodeStream(download(att.getJSONObject(0))).getWidth());
        assertEquals("10", att.getJSONObject(1).getString("type"));
        assertEquals("and the file", 3000, download(att.getJSONObject(1)).readAllBytes().length);
    }

    @Test
    public void aDropboxLinkIsSentAsText() throws Exception {
        host.logIn("ann@example.com", "secret123");
        ChatActivity chat = host.openChat(m_bob, "C");
        assertTrue("the attach action shows", host.pump(2000, () -> chat.findViewById(R.id.insertAttachmentMenu) != null));
        chat.findViewById(R.id.insertAttachmentMenu).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.myCloudShortcutView).performClick();
        host.pump(200, null);
        host.chooseItem("Insert from Dropbox");
        // the Dropbox app hands back the chosen file's link
        shadowOf(chat).callOnActivityResult(16, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://www.dropbox.com/s/x1/plan.pdf")));
        String text = "plan.pdf - https://www.dropbox.com/s/x1/plan.pdf";
        assertTrue("Bob gets the link", host.pump(10000, () -> host.server.storedMessages().stream()
                .anyMatch(m -> m[1].equals(m_ann) && m[2].equals(m_bob) && m[3].equals(text))));
    }

    @Test
    public void textSharedIntoASpotGoesToTheMailEditorAsItsSubject() throws Exception {
        String spot = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, "spotName", "Runners", "spotDesc", "Runners talk", "latitude", 40.4, "longitude", -3.7,
                "language", "EN", "category", 0, "tags", new JSONArray().put("sport")).getString("V1");
        host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_JOIN_GS, new JSONObject().put("GSSBCode", spot)); // Ann is a member
        host.logIn("ann@example.com", "secret123");
        assertTrue("Ann's app knows the spot", host.pump(10000, () -> ActivityBase.getInstance().getDataBase().getGroupSpotData(spot) != null));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a good read")
                .setClass(host.app, ShareAndForwardActivity.class);
        ShareAndForwardActivity share = host.start(ShareAndForwardActivity.class, send);
        tab(share.findViewById(R.id.tabContainerView), share.getString(R.string.group_chat_name_plural)).performClick();
        host.pump(200, null);
        ListView[] spots = new ListView[1];
        assertTrue("the spot is listed", host.pump(5000, () -> (spots[0] = shownListWith(share.findViewById(R.id.content), "Runners")) != null));
        int k = AppHost.rowWith(spots[0], "Runners");
        spots[0].performItemClick(spots[0].getChildAt(k), spots[0].getFirstVisiblePosition() + k, 0);
        ChatActivity chat = host.openSharedChat();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SBMailEditorActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(spot, asked.intent.getStringExtra("sbcode"));
        assertEquals("a good read", asked.intent.getStringExtra("initialSubject"));
        assertEquals("", ((EditText) chat.findViewById(R.id.txtMessage)).getText().toString());
    }

    /** The tab that shows that label. */
    private static View tab(View v, String label) {
        if (v.hasOnClickListeners() && AppHost.texts(v).contains(label)) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = tab(((ViewGroup) v).getChildAt(k), label);
                if (found != null) return found;
            }
        return null;
    }

    private static ListView shownListWith(View v, String text) {
        if (v instanceof ListView && v.isShown() && AppHost.rowWith((ListView) v, text) >= 0) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                ListView found = shownListWith(((ViewGroup) v).getChildAt(k), text);
                if (found != null) return found;
            }
        return null;
    }

    private java.io.InputStream download(JSONObject attachment) throws Exception {
        return new URL(host.server.httpBase() + "downloadFile.php?fileMD5=" + URLEncoder.encode(attachment.getString("attMD5"), "UTF-8")).openStream();
    }

    /** A file of that size in the device's storage. */
    private File deviceFile(String name, int size) throws Exception {
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        File dir = new File(host.app.getExternalFilesDir(null), "Download");
        dir.mkdirs();
        File f = new File(dir, name);
        java.nio.file.Files.write(f.toPath(), b);
        return f;
    }

    /** A picture in the device's storage, as a gallery app would share it. */
    private File picture(String name, int color, int width) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File dir = new File(host.app.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

}
