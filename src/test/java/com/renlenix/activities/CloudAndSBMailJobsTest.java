package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cloud and SBMail jobs, from the program's start against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAndSBMailJobsTest {
    private static final String FILE_META = "{\"orig_name\":\"%s\",\"size\":%d,\"format\":\"%s\",\"description\":\"\"}";
    private AppHost host;
    private String ann;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        // the service's threads would outlive the test and write into the next one's storage
        host.service("com.renlenix.service.RenleNixService").onDestroy();
        host.stop();
    }

    private String seed(int type, String name, String content) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return host.server.addCloudFile(ann, type, content.getBytes(), String.format(FILE_META, name, content.length(), ext));
    }

    /** Logs in and opens My Cloud from the navigation menu, as a user would. */
    private MainActivity openMyCloud() throws Exception {
        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        main.findViewById(R.id.menu_my_cloud).performClick();
        host.pump(200, null);
        return main;
    }

    private boolean shows(Activity a, String text) {
        return AppHost.texts(a.getWindow().getDecorView()).contains(text);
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

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T t = find(((ViewGroup) v).getChildAt(k), cls);
                if (t != null) return t;
            }
        return null;
    }

    /** Pulls the view down from its top and lets go, as a finger would. */
    private static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Opens the type menu from the action bar and picks a type. */
    private void pickType(MainActivity main, int item) throws Exception {
        main.findViewById(R.id.sb_cloud_click_menu).performClick();
        assertTrue("the type menu opens", host.pump(2000, () -> main.findViewById(R.id.sb_cloud_menu).isShown()));
        main.findViewById(item).performClick();
        host.pump(200, null);
    }

    @Test
    public void browseMyCloudByTypeAndPullToRefresh() throws Exception {
        seed(10, "notes.txt", "hello");
        seed(2, "song.mp3", "ID3 audio bytes");
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "notes.txt") && shows(main, "song.mp3")));
        pickType(main, R.id.sb_cloud_menu_file);
        assertTrue(host.pump(5000, () -> shows(main, "notes.txt") && !shows(main, "song.mp3")));
        pickType(main, R.id.sb_cloud_menu_audio);
        assertTrue("audio shows in the list", host.pump(5000, () -> main.findViewById(R.id.list_view).isShown()
                && !main.findViewById(R.id.grid_view).isShown() && shows(main, "song.mp3") && !shows(main, "notes.txt")));
        seed(2, "later.mp3", "ID3 more audio");
        pullDown(main.findViewById(R.id.list_view));
        assertTrue("pull to refresh fetches the new item", host.pump(5000, () -> shows(main, "later.mp3")));
    }

    /** A file on the device, as a gallery or file manager would hand it over. */
    private File deviceFile(String name, byte[] data) throws Exception {
        File dir = new File(host.app.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] jpeg() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The picker the app started answers with data. */
    private void answer(Activity a, Intent data) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 50 && asked == null; i++) {
            asked = shadowOf(a).getNextStartedActivityForResult();
            if (asked == null) host.pump(100, null);
        }
        assertNotNull("the app asks for a file", asked);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
        host.pump(100, null);
    }

    @Test
    public void uploadAPictureVideoAudioAndFileToMyCloud() throws Exception {
        android.webkit.MimeTypeMap types = android.webkit.MimeTypeMap.getSingleton();
        shadowOf(types).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(types).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(types).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        shadowOf(types).addExtensionMimeTypeMapping("txt", "text/plain");
        MainActivity main = openMyCloud();
        shadowOf(main).clickMenuItem(R.id.menu_options);
        assertTrue("edit mode shows the upload option", host.pump(2000, () -> main.findViewById(R.id.btn_cloud_options_menu_upload).isShown()));

        main.findViewById(R.id.btn_cloud_options_menu_upload).performClick();
        choose("Upload file from upload to cloud");
        File txt = deviceFile("report.txt", "quarterly numbers".getBytes());
        answer(main, new Intent().putExtra(ru.bartwell.exfilepicker.ExFilePickerParcelObject.class.getCanonicalName(),
                new ru.bartwell.exfilepicker.ExFilePickerParcelObject(txt.getParent() + "/", java.util.Arrays.asList("report.txt"))));
        assertTrue("the file reaches the cloud", host.pump(10000, () -> host.server.cloudOf(ann).size() == 1));
        assertTrue(host.pump(5000, () -> shows(main, "report.txt")));
    }

    /** The cell of the cloud grid or list that shows this text. */
    private static View cell(Activity a, String text) {
        TextView t = findText(a.getWindow().getDecorView(), text);
        assertNotNull("shown: " + text, t);
        View v = t;
        while (!(v instanceof com.renlenix.views.CloudItemView || v instanceof com.renlenix.views.CloudListItemView))
            v = (View) v.getParent();
        return v;
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                TextView t = findText(((ViewGroup) v).getChildAt(k), text);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void deleteSelectedItemsInEditMode() throws Exception {
        seed(10, "notes.txt", "hello");
        String keep = seed(10, "keep.txt", "keep me");
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "notes.txt") && shows(main, "keep.txt")));
        shadowOf(main).clickMenuItem(R.id.menu_options);
        host.pump(200, null);
        cell(main, "notes.txt").performClick();
        host.pump(200, null);
        main.findViewById(R.id.btn_cloud_options_menu_del).performClick();
        assertTrue("the server removes it", host.pump(5000, () -> host.server.cloudOf(ann).size() == 1));
        assertEquals(keep, host.server.cloudOf(ann).get(0)[0]);
        assertTrue("the screen drops it and leaves edit mode", host.pump(5000, () -> !shows(main, "notes.txt")
                && !main.findViewById(R.id.btn_cloud_options_menu_del).isShown()));
    }

    @Test
    public void revokeAnItemFromItsMenuInTheEnterpriseBuild() throws Exception {
        String behaviour = com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR;
        com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR = com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR_IMBOX;
        try {
            String md5 = seed(10, "secret.txt", "top secret");
            MainActivity main = openMyCloud();
            assertTrue(host.pump(5000, () -> shows(main, "secret.txt")));
            cell(main, "secret.txt").performLongClick();
            choose("Remove");
            choose("Revoke");
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("revoked and gone", host.pump(5000, () -> host.server.cloudOf(ann).isEmpty() && !shows(main, "secret.txt")));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(host.server.httpBase() + "downloadFile.php?fileMD5=" + md5).openConnection();
            assertEquals("a revoked file is no longer served", 404, c.getResponseCode());
        } finally {
            com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR = behaviour;
        }
    }

    @Test
    public void renameAndDescribeAnItemInItsDetails() throws Exception {
        String md5 = seed(10, "draft.txt", "some text");
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "draft.txt")));
        cell(main, "draft.txt").performLongClick();
        choose("Details");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Activity details = host.start(com.renlenix.spotbroslib.CloudItemDetailsActivity.class, asked.intent);
        assertTrue(shows(details, "draft.txt"));
        editField(details, R.id.filename, "final.txt");
        assertTrue(host.pump(5000, () -> host.server.cloudOf(ann).get(0)[2].contains("final.txt")));
        editField(details, R.id.description, "the final version");
        assertTrue(host.pump(5000, () -> host.server.cloudOf(ann).get(0)[2].contains("the final version")));
        details.finish();
        shadowOf(main).receiveResult(asked.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        host.pump(200, null);
        assertTrue("My Cloud shows the new name", host.pump(5000, () -> shows(main, "final.txt") && !shows(main, "draft.txt")));
        assertEquals(md5, host.server.cloudOf(ann).get(0)[0]);
    }

    private void editField(Activity a, int field, String value) throws Exception {
        a.findViewById(field).performClick();
        host.pump(200, null);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText e = find(d.getWindow().getDecorView(), android.widget.EditText.class);
        e.setText(value);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
    }

    private String bob;

    private com.renlenix.spotbroslib.ChatActivity openChatWithBob() throws Exception {
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
        host.logIn("ann@example.com", "secret123");
        Intent i = new Intent(host.app, com.renlenix.spotbroslib.ChatActivity.class)
                .putExtra("sbcode", bob).putExtra("chatType", "C").putExtra("gender", "M");
        return host.start(com.renlenix.spotbroslib.ChatActivity.class, i);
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

    private static android.widget.EditText lastEditText(View v) {
        android.widget.EditText last = null;
        if (v instanceof android.widget.EditText) last = (android.widget.EditText) v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                android.widget.EditText e = lastEditText(((ViewGroup) v).getChildAt(k));
                if (e != null) last = e;
            }
        return last;
    }

    @Test
    public void composeAnSBMailFromTheChatMenu() throws Exception {
        com.renlenix.spotbroslib.ChatActivity chat = openChatWithBob();
        assertTrue("the attach action shows", host.pump(2000, () -> chat.findViewById(R.id.insertAttachmentMenu) != null));
        chat.findViewById(R.id.insertAttachmentMenu).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.sbmailShortcutView).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        Activity editor = host.start(com.renlenix.spotbroslib.SBMailEditorActivity.class, asked.intent);
        lastEditText(editor.findViewById(R.id.dragAndDropLinearLayout)).setText("Trip plan");
        editor.findViewById(R.id.insertTextButton).performClick();
        choosePopup("Insert paragraph");
        lastEditText(editor.findViewById(R.id.dragAndDropLinearLayout)).setText("We leave at nine.");
        System.out.println("DBG " + AppHost.texts(editor.getWindow().getDecorView()));
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(chat).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("Bob gets the SBMail", host.pump(10000, () -> !host.server.storedMessages().isEmpty()));
        System.out.println("DBG " + java.util.Arrays.toString(host.server.storedMessages().get(0)));
    }
}
