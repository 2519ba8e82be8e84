package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.renlenix.api.events.CApiEventTypes;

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
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp") // a tall phone: the SBMail's cells fit on one screen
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

    @Test
    public void uploadAPictureVideoAudioAndFileToMyCloud() throws Exception {
        MainActivity main = openMyCloud();
        shadowOf(main).clickMenuItem(R.id.menu_options);
        assertTrue("edit mode shows the upload option", host.pump(2000, () -> main.findViewById(R.id.btn_cloud_options_menu_upload).isShown()));

        main.findViewById(R.id.btn_cloud_options_menu_upload).performClick();
        host.choose("Upload file");
        File txt = host.deviceFile("report.txt", "quarterly numbers".getBytes());
        host.answer(main, new Intent().putExtra(ru.bartwell.exfilepicker.ExFilePickerParcelObject.class.getCanonicalName(),
                new ru.bartwell.exfilepicker.ExFilePickerParcelObject(txt.getParent() + "/", java.util.Arrays.asList("report.txt"))));
        assertTrue("the file reaches the cloud", host.pump(10000, () -> host.server.cloudOf(ann).size() == 1));
        assertTrue(host.pump(5000, () -> shows(main, "report.txt")));
        assertTrue("the upload shows its progress", ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof com.renlenix.dialogs.FileProgressDialog));

        main.findViewById(R.id.btn_cloud_options_menu_upload).performClick();
        host.choose("Upload picture");
        host.choose("Insert picture from gallery");
        host.answer(main, new Intent().setData(Uri.fromFile(host.deviceFile("beach.jpg", AppHost.jpeg()))));
        assertTrue("the picture reaches the cloud", host.pump(10000, () -> host.server.cloudOf(ann).size() == 2));

        AppHost.playable(host.deviceFile("clip.mp4", "ftypmp42 video bytes".getBytes()));
        main.findViewById(R.id.btn_cloud_options_menu_upload).performClick();
        host.choose("Upload audio");
        host.answer(main, new Intent().setData(Uri.fromFile(host.deviceFile("song.mp3", "ID3 audio bytes".getBytes()))));
        assertTrue("the audio reaches the cloud", host.pump(10000, () -> host.server.cloudOf(ann).size() == 3));

        main.findViewById(R.id.btn_cloud_options_menu_upload).performClick();
        host.choose("Upload video");
        host.choose("Insert video from gallery");
        host.answer(main, new Intent().setData(Uri.fromFile(host.deviceFile("clip.mp4", "ftypmp42 video bytes".getBytes()))));
        assertTrue("the video reaches the cloud", host.pump(10000, () -> host.server.cloudOf(ann).size() == 4));
        StringBuilder types = new StringBuilder();
        for (String[] item : host.server.cloudOf(ann)) types.append(item[1]).append(' ');
        assertEquals("10 1 2 3 ", types.toString());
    }

    /** The cell of the cloud grid or list that shows this text. */
    private static View cell(Activity a, String text) {
        TextView t = AppHost.findText(a.getWindow().getDecorView(), text);
        assertNotNull("shown: " + text, t);
        View v = t;
        while (!(v instanceof com.renlenix.views.CloudItemView || v instanceof com.renlenix.views.CloudListItemView))
            v = (View) v.getParent();
        return v;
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
            host.choose("Remove");
            host.choose("Revoke");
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
        host.choose("Details");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = AppHost.askedFor(main, com.renlenix.spotbroslib.CloudItemDetailsActivity.class);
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
        seed(10, "later.txt", "more");
        pullDown(main.findViewById(R.id.grid_view));
        assertTrue("a refresh keeps the new name", host.pump(5000, () -> shows(main, "later.txt") && shows(main, "final.txt") && !shows(main, "null")));
        cell(main, "final.txt").performLongClick();
        host.choose("Details");
        Activity again = host.start(com.renlenix.spotbroslib.CloudItemDetailsActivity.class, AppHost.askedFor(main, com.renlenix.spotbroslib.CloudItemDetailsActivity.class).intent);
        java.util.function.IntFunction<String> field = id -> ((com.renlenix.views.CloudItemDetailField) again.findViewById(id)).getText().toString();
        assertEquals("final.txt the final version 9 bytes txt", field.apply(R.id.filename) + " " + field.apply(R.id.description) + " "
                + field.apply(R.id.size) + " " + field.apply(R.id.format));
    }

    private void editField(Activity a, int field, String value) throws Exception {
        a.findViewById(field).performClick();
        host.pump(200, null);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText e = AppHost.find(d.getWindow().getDecorView(), android.widget.EditText.class);
        e.setText(value);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
    }

    private String bob;

    private com.renlenix.spotbroslib.ChatActivity openChatWithBob() throws Exception {
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
        host.logIn("ann@example.com", "secret123");
        return host.openChat(bob, "C");
    }


    private void addText(Activity editor, String kind, String text) throws Exception {
        editor.findViewById(R.id.insertTextButton).performClick();
        host.choosePopup("Insert " + kind);
        AppHost.lastEditText(editor.findViewById(R.id.dragAndDropLinearLayout)).setText(text);
    }

    /** Drags a cell by its handle to where another cell is, as a finger would. */
    private void drag(ViewGroup cells, int from, int to) throws Exception {
        int[] base = new int[2], handle = new int[2], target = new int[2];
        cells.getLocationOnScreen(base);
        View h = cells.getChildAt(from).findViewById(R.id.dragHandler);
        h.getLocationOnScreen(handle);
        cells.getChildAt(to).getLocationOnScreen(target);
        float x = handle[0] - base[0] + h.getWidth() / 2f, y = handle[1] - base[1] + h.getHeight() / 2f, y2 = target[1] - base[1] + 2;
        long t = SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            cells.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * i / 5, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y2, 0));
        host.pump(200, null);
    }

    @Test
    public void composeAnSBMailFromTheChatMenu() throws Exception {
        com.renlenix.spotbroslib.ChatActivity chat = openChatWithBob();
        com.renlenix.spotbroslib.SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(cells).setText("Trip plan");
        addText(editor, "title", "Day one");
        addText(editor, "paragraph", "We leave at nine.");
        addText(editor, "quote", "Be on time");
        addText(editor, "link", "https://example.org/route");
        editor.findViewById(R.id.insertAttachment).performClick();
        host.choosePopup("Insert picture");
        host.choose("Pick picture from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(host.deviceFile("view.jpg", AppHost.jpeg()))));
        shadowOf(editor).clickMenuItem(R.id.lockUnlockMenu); // the cells show their drag handles
        host.pump(200, null);
        drag(cells, 3, 2); // the quote goes above the paragraph
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertTrue("the editor closes once every cell is ready", host.pump(10000, editor::isFinishing));
        shadowOf(chat).receiveResult(host.editorAsked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("Bob gets the SBMail", host.pump(20000, () -> !host.server.storedMessages().isEmpty()));
        org.json.JSONObject mail = host.messageAs(bob, host.server.storedMessages().get(0)[0]);
        assertEquals("Trip plan", mail.getString("messageText"));
        org.json.JSONArray cellsGot = mail.getJSONArray("attachments");
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < cellsGot.length(); i++)
            order.append(cellsGot.getJSONObject(i).getString("type")).append(':').append(cellsGot.getJSONObject(i).getString("data")).append('|');
        assertEquals("7:Day one|6:Be on time|5:We leave at nine.|8:https://example.org/route|1:|", order.toString());
        java.net.URL picture = new java.net.URL(host.server.httpBase() + "downloadFile.php?fileMD5="
                + java.net.URLEncoder.encode(cellsGot.getJSONObject(4).getString("attMD5"), "UTF-8"));
        assertEquals("Bob downloads the picture", 64, android.graphics.BitmapFactory.decodeStream(picture.openStream()).getWidth());
    }

    @Test
    public void anSBMailWithoutSubjectOrWithAnEmptyCellIsRefused() throws Exception {
        com.renlenix.spotbroslib.ChatActivity chat = openChatWithBob();
        com.renlenix.spotbroslib.SBMailEditorActivity editor = host.openEditor(chat);
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertEquals(editor.getString(R.string.subject_cannot_be_emtpy), AppHost.latestToast());
        AppHost.lastEditText(editor.findViewById(R.id.dragAndDropLinearLayout)).setText("Trip plan");
        addText(editor, "paragraph", "");
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertEquals(editor.getString(R.string.sbmail_attachments_not_ready), AppHost.latestToast());
        host.pump(500, null);
        assertTrue("the editor stays open and nothing is sent", !editor.isFinishing() && host.server.storedMessages().isEmpty());
    }

    /** Bob sends Ann an SBMail (subject, paragraph, picture) as his client would; returns its message id. */
    private String sbmailFromBob() throws Exception {
        String para = host.server.addFile(bob, 5, "We leave at nine.".getBytes(), "");
        String pic = host.server.addFile(bob, 1, AppHost.jpeg(), "{\"orig_name\":\"map.jpg\",\"size\":100,\"format\":\"jpg\",\"resolution\":\"64x48\"}");
        org.json.JSONObject q = new org.json.JSONObject().put("SBCode", ann).put("msgText", "Trip plan").put("msgUniqueId", "u1")
                .put("attachments", new org.json.JSONArray().put(para).put(pic));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, q);
        return host.server.storedMessages().get(0)[0];
    }

    /** A finger's tap: the view is pressed while it is clicked. */
    private void tap(View v) throws Exception {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        host.pump(100, null);
    }

    @Test
    public void viewCommentLikeAndWatchAnSBMail() throws Exception {
        openChatWithBob();
        String id = sbmailFromBob();
        Activity viewer = host.start(com.renlenix.spotbroslib.SBMailViewerActivity.class,
                new Intent(host.app, com.renlenix.spotbroslib.SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue("the cells show", host.pump(5000, () -> AppHost.allRows(viewer, true).contains("Trip plan") && AppHost.allRows(viewer, true).contains("We leave at nine.")));
        android.widget.ImageView picture = (android.widget.ImageView) viewer.findViewById(R.id.pictureImageView);
        assertTrue("the picture is downloaded from the stand-in", host.pump(5000, () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64));
        AppHost.findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.sbmail_like)).performClick();
        assertTrue("Bob sees the like", host.pump(5000, () -> {
            try { return host.messageAs(bob, id).getInt("likes") == 1; } catch (Exception e) { throw new AssertionError(e); }
        }));
        viewer.findViewById(R.id.showWriteCommentImageButton).performClick();
        ((TextView) viewer.findViewById(R.id.commentEditText)).setText("See you there");
        viewer.findViewById(R.id.sendCommentImageButton).performClick();
        assertTrue("Bob sees the comment", host.pump(5000, () -> {
            try { return host.messageAs(bob, id).getJSONArray("comments").toString().contains("See you there"); } catch (Exception e) { throw new AssertionError(e); }
        }));
        assertTrue("the comment shows under the SBMail", host.pump(5000, () -> AppHost.allRows(viewer, true).contains("See you there")));
        assertTrue("a commenter watches the SBMail", host.server.watchersOf(id).contains(ann));

        android.widget.CheckBox watch = AppHost.find(viewer.findViewById(R.id.listView), android.widget.CheckBox.class);
        tap(watch);
        assertTrue("unwatched", host.pump(5000, () -> !host.server.watchersOf(id).contains(ann)));
        tap(AppHost.find(viewer.findViewById(R.id.listView), android.widget.CheckBox.class));
        assertTrue("watched again", host.pump(5000, () -> host.server.watchersOf(id).contains(ann)));

        viewer.findViewById(R.id.addToCloudOption).performClick();
        assertTrue("the picture is saved to Ann's cloud", host.pump(5000, () -> host.server.cloudOf(ann).size() == 1
                && host.server.cloudOf(ann).get(0)[1].equals("1")));
        assertTrue("the viewer says so", host.pump(5000, () -> viewer.getString(R.string.added_to_cloud).equals(AppHost.latestToast())));
    }

    @Test
    public void openAnSBMailFromItsChatBubble() throws Exception {
        com.renlenix.spotbroslib.ChatActivity chat = openChatWithBob();
        String id = sbmailFromBob();
        assertTrue("the SBMail reaches the chat", host.pump(10000, () -> AppHost.findText(chat.getWindow().getDecorView(), "Trip plan") != null));
        View bubble = AppHost.findText(chat.getWindow().getDecorView(), "Trip plan");
        while (!(bubble instanceof com.renlenix.layout.ChatItem)) bubble = (View) bubble.getParent();
        bubble.findViewById(R.id.bubbleLayout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = AppHost.askedFor(chat, com.renlenix.spotbroslib.SBMailViewerActivity.class);
        assertEquals(id, asked.intent.getStringExtra(com.renlenix.spotbroslib.SBMailViewerActivity.INPUT_MESSAGE_ID));
        Activity viewer = host.start(com.renlenix.spotbroslib.SBMailViewerActivity.class, asked.intent);
        assertTrue(host.pump(5000, () -> AppHost.allRows(viewer, true).contains("We leave at nine.")));
    }

    @Test
    public void openAnSBMailFromTheNewsFeed() throws Exception {
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        String id = sbmailFromBob();
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_COMMENT_MESSAGE, new org.json.JSONObject().put("SBMessageId", id).put("comment", "Bring water").put("commentUniqueId", "c1"));
        main.findViewById(R.id.btn_notifications).performClick();
        android.widget.PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        ListView feed = (ListView) popup.getContentView().findViewById(R.id.resultListView);
        assertTrue("the feed item shows", host.pump(10000, () -> {
            render(popup.getContentView()); // the system draws the popup's window
            return feed.getChildCount() > 0 && AppHost.texts(feed).contains("Bob");
        }));
        assertTrue(AppHost.texts(feed), AppHost.texts(feed).contains(" ago") && !AppHost.texts(feed).contains("ago ago"));
        feed.performItemClick(feed.getChildAt(0), 0, feed.getAdapter().getItemId(0));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = AppHost.askedFor(main, com.renlenix.spotbroslib.SBMailViewerActivity.class);
        assertEquals(id, asked.intent.getStringExtra(com.renlenix.spotbroslib.SBMailViewerActivity.INPUT_MESSAGE_ID));
        Activity viewer = host.start(com.renlenix.spotbroslib.SBMailViewerActivity.class, asked.intent);
        assertTrue("the SBMail shows with Bob's comment", host.pump(5000, () -> AppHost.allRows(viewer, true).contains("We leave at nine.") && AppHost.allRows(viewer, true).contains("Bring water")));
    }

    /** On the share screen: picks a contact, sends and confirms. */
    private void pickAndSend(Activity share, String contact) throws Exception {
        assertTrue(contact + " is listed", host.pump(5000, () -> AppHost.findText(share.getWindow().getDecorView(), contact) != null));
        View row = AppHost.findText(share.getWindow().getDecorView(), contact);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView contacts = (ListView) row.getParent();
        contacts.performItemClick(row, contacts.getPositionForView(row), 0);
        assertTrue("the send button shows once a chat is picked", share.findViewById(R.id.sendBtn).isShown());
        share.findViewById(R.id.sendBtn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
    }

    @Test
    public void shareAnItemToAChat() throws Exception {
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
        String md5 = seed(10, "notes.txt", "hello");
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "notes.txt")));
        cell(main, "notes.txt").performLongClick();
        host.choose("Share");
        host.choose(main.getString(R.string.share_within_app, main.getString(R.string.app_name)));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = AppHost.askedFor(main, com.renlenix.spotbroslib.ShareAndForwardActivity.class);
        Activity share = host.start(com.renlenix.spotbroslib.ShareAndForwardActivity.class, asked.intent);
        pickAndSend(share, "Bob");
        assertTrue(host.pump(2000, share::isFinishing));
        shadowOf(main).receiveResult(asked.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue("Bob gets the file", host.pump(10000, () -> !host.server.storedMessages().isEmpty()));
        String id = host.server.storedMessages().get(0)[0];
        assertEquals(md5, host.messageAs(bob, id).getJSONArray("attachments").getJSONObject(0).getString("attMD5"));
    }

    @Test
    public void downloadAndOpenAFile() throws Exception {
        seed(10, "notes.txt", "hello from the cloud");
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "notes.txt")));
        shadowOf(host.app).clearNextStartedActivities();
        cell(main, "notes.txt").performClick();
        Intent[] open = new Intent[1];
        assertTrue("the file opens in a viewer app once downloaded", host.pump(10000, () -> {
            Intent i = shadowOf(host.app).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) open[0] = i;
            return open[0] != null;
        }));
        assertEquals("text/plain", open[0].getType());
        assertEquals("hello from the cloud", new String(Files.readAllBytes(new File(open[0].getData().getPath()).toPath())));
    }

    @Test
    public void aDownloadKeepsAnEarlierCopyOfTheSameName() throws Exception {
        seed(10, "notes.txt", "hello from the cloud");
        File dir = new File(com.renlenix.filesystem.FileSystemManager.getFileDirectory());
        File earlier = new File(dir, "notes_(1).txt");
        Files.write(earlier.toPath(), "my own notes".getBytes());
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "notes.txt")));
        cell(main, "notes.txt").performLongClick();
        host.choose("Download");
        assertTrue("downloaded", host.pump(10000, () -> String.valueOf(AppHost.latestToast()).startsWith("File saved to")));
        assertEquals("my own notes", new String(Files.readAllBytes(earlier.toPath())));
    }

    @Test
    public void viewMyCloudsPicturesInTheImageViewer() throws Exception {
        host.server.addCloudFile(ann, 1, AppHost.jpeg(), "{\"orig_name\":\"beach.jpg\",\"size\":600,\"format\":\"jpg\",\"resolution\":\"64x48\"}");
        MainActivity main = openMyCloud();
        assertTrue(host.pump(5000, () -> shows(main, "beach.jpg")));
        shadowOf(host.app).clearNextStartedActivities();
        cell(main, "beach.jpg").performClick();
        Intent i = host.nextActivityIntent(2000);
        assertEquals(com.renlenix.spotbroslib.ImageViewerPagerActivity.class.getName(), i.getComponent().getClassName());
        Activity viewer = host.start(com.renlenix.spotbroslib.ImageViewerPagerActivity.class, i);
        assertTrue("the picture is downloaded from the stand-in", host.pump(10000, () -> {
            android.widget.ImageView v = AppHost.find(viewer.findViewById(R.id.imageViewerPager), android.widget.ImageView.class);
            return v != null && v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
        }));
    }

    @Test
    public void browseAndShareFromASpotsCloud() throws Exception {
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        String carol = host.server.createAccount("carol@example.com", "secret123", "Carol");
        host.server.makeContacts(ann, carol);
        String spot = host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, new org.json.JSONObject().put("spotName", "Hikers").put("spotDesc", "Trails")).getString("V1");
        host.server.requestAs(ann, CApiEventTypes.API_EVENT_TYPE_JOIN_GS, new org.json.JSONObject().put("GSSBCode", spot));
        String map = host.server.addFile(bob, 10, "route data".getBytes(), String.format(FILE_META, "route.gpx", 10, "gpx"));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, new org.json.JSONObject().put("SBCode", spot).put("msgText", "the route").put("msgType", "S")
                .put("msgUniqueId", "u2").put("attachments", new org.json.JSONArray().put(map)));
        host.logIn("ann@example.com", "secret123");
        Intent i = new Intent(host.app, com.renlenix.spotbroslib.CloudActivity.class) // as the spot chat's options open it
                .putExtra(com.renlenix.spotbroslib.CloudActivity.INPUT_SBCODE, spot)
                .putExtra(com.renlenix.spotbroslib.CloudActivity.INPUT_MODE, com.renlenix.spotbroslib.CloudActivity.MODE_SPOT_CLOUD);
        Activity cloud = host.start(com.renlenix.spotbroslib.CloudActivity.class, i);
        assertTrue("the spot's shared file shows", host.pump(5000, () -> shows(cloud, "route.gpx")));
        assertTrue("Ann's own cloud stays apart", host.server.cloudOf(ann).isEmpty());

        cell(cloud, "route.gpx").performLongClick(); // shared on to a contact (ShareItemsHelper)
        host.choose("Share");
        host.choose(cloud.getString(R.string.share_within_app, cloud.getString(R.string.app_name)));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = AppHost.askedFor(cloud, com.renlenix.spotbroslib.ShareAndForwardActivity.class);
        assertEquals("com.renlenix.actions.ACTION_GET_SBCODE_LIST", asked.intent.getAction());
        Activity share = host.start(com.renlenix.spotbroslib.ShareAndForwardActivity.class, asked.intent);
        pickAndSend(share, "Carol");
        assertTrue(host.pump(2000, share::isFinishing));
        shadowOf(cloud).receiveResult(asked.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertTrue("Carol gets the file", host.pump(10000, () -> host.server.storedMessages().size() == 2));
        String[] sent = host.server.storedMessages().get(1);
        assertEquals(carol, sent[2]);
    }

    @Test
    public void forwardAnSBMailFromTheViewer() throws Exception {
        String carol = host.server.createAccount("carol@example.com", "secret123", "Carol");
        host.server.makeContacts(ann, carol);
        openChatWithBob();
        String id = sbmailFromBob();
        Activity viewer = host.start(com.renlenix.spotbroslib.SBMailViewerActivity.class,
                new Intent(host.app, com.renlenix.spotbroslib.SBMailViewerActivity.class).putExtra("messageId", id));
        assertTrue(host.pump(5000, () -> AppHost.allRows(viewer, true).contains("Trip plan")));
        shadowOf(host.app).clearNextStartedActivities();
        AppHost.findText(viewer.getWindow().getDecorView(), viewer.getString(R.string.forward)).performClick();
        Intent i = host.nextActivityIntent(2000);
        assertEquals("com.renlenix.actions.ACTION_FORWARD_MESSAGE", i.getAction());
        Activity share = host.start(com.renlenix.spotbroslib.ShareAndForwardActivity.class, i);
        pickAndSend(share, "Carol");
        assertTrue("Carol gets a copy", host.pump(10000, () -> host.server.storedMessages().size() == 2));
        String[] copy = host.server.storedMessages().get(1);
        assertEquals(ann, copy[1]);
        assertEquals(carol, copy[2]);
        assertEquals("Trip plan", copy[3]);
    }

    @Test
    public void aSoundTheDeviceCannotPlayGoesToTheCloudAsAFile() throws Exception {
        MainActivity main = openMyCloud();
        shadowOf(main).clickMenuItem(R.id.menu_options);
        host.pump(200, null);
        main.findViewById(R.id.btn_cloud_options_menu_upload).performClick();
        host.choose("Upload audio");
        host.answer(main, new Intent().setData(Uri.fromFile(host.deviceFile("noise.mp3", "not really audio".getBytes()))));
        assertTrue("uploaded", host.pump(10000, () -> host.server.cloudOf(ann).size() == 1));
        assertEquals("10", host.server.cloudOf(ann).get(0)[1]);
        assertTrue(host.server.cloudOf(ann).get(0)[2].contains("noise.mp3"));
    }

    private static void render(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 360, 800);
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 800, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
