package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.SBMailViewerActivity;
import com.renlenix.api.events.CApiEventTypes;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The SBMail editor's video, audio and file cells, from the chat's menu to the viewer, against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp") // a tall phone: the cells fit on one screen
public class SBMailEditorJobsTest {
    private static final byte[] VIDEO = "ftypmp42 video bytes".getBytes(), SONG = "ID3 audio bytes".getBytes(), REPORT = "%PDF quarterly numbers".getBytes();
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

    /** A document provider, as the system's file picker hands its files over: a content URI with a name and no file path. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? uri.getLastPathSegment() : null;
            c.addRow(row);
            return c;
        }
    }

    private Uri document(String name, byte[] data) throws Exception {
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        Uri uri = Uri.parse("content://com.example.documents/document/" + name);
        shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(data));
        return uri;
    }

    private ChatActivity openChatWithBob() throws Exception {
        host.logIn("ann@example.com", "secret123");
        return host.openChat(bob, "C");
    }


    /** Opens the editor's insert-attachment menu and picks an entry, then that entry's source menu if it has one. */
    private void insert(Activity editor, String entry, String source) throws Exception {
        editor.findViewById(R.id.insertAttachment).performClick();
        host.choosePopup(entry);
        if (source != null) host.choose(source);
    }

    private byte[] download(String md5) throws Exception {
        java.net.URL url = new java.net.URL(host.server.httpBase() + "downloadFile.php?fileMD5=" + java.net.URLEncoder.encode(md5, "UTF-8"));
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /** Sends from the editor and hands its result to the chat, as the system would. */
    private JSONArray send(ChatActivity chat, SBMailEditorActivity editor) throws Exception {
        editor.findViewById(R.id.sendSBMailImageButton).performClick();
        assertTrue("the editor closes once every cell is ready", host.pump(10000, editor::isFinishing));
        shadowOf(chat).receiveResult(host.editorAsked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("Bob gets the SBMail", host.pump(20000, () -> !host.server.storedMessages().isEmpty()));
        JSONObject mail = host.messageAs(bob, host.server.storedMessages().get(0)[0]);
        assertEquals("Holiday", mail.getString("messageText"));
        return mail.getJSONArray("attachments");
    }

    @Test
    public void composeAnSBMailWithVideoAudioAndFileCells() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(cells).setText("Holiday");
        File clip = host.deviceFile("clip.mp4", VIDEO);
        AppHost.playable(clip);
        insert(editor, "Insert video", "Pick video from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(clip)));
        insert(editor, "Insert audio", "Pick audio from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(host.deviceFile("song.mp3", SONG))));
        insert(editor, "Insert file", null);
        host.answer(editor, new Intent().setData(document("report.pdf", REPORT)));
        assertTrue("the cells show what was picked", host.pump(10000, () -> AppHost.texts(cells).contains("report.pdf") && AppHost.texts(cells).contains("0:03")
                && AppHost.find(cells, com.renlenix.views.sbmaileditor.SBMailEditorCellVideo.class).getPreview() != null));

        JSONArray got = send(chat, editor);
        assertEquals("3 2 10:report.pdf", kinds(got));
        assertEquals(new String(VIDEO), new String(download(got.getJSONObject(0).getString("attMD5"))));
        assertEquals(new String(SONG), new String(download(got.getJSONObject(1).getString("attMD5"))));
        assertEquals(new String(REPORT), new String(download(got.getJSONObject(2).getString("attMD5"))));
        java.net.URL thumbnail = new java.net.URL(host.server.httpBase() + got.getJSONObject(0).getString("data"));
        assertNotNull("Bob gets the video's thumbnail", android.graphics.BitmapFactory.decodeStream(thumbnail.openStream()));
    }

    /** The cells' types, and the files' names, as the SBMail stored on the stand-in carries them. */
    private static String kinds(JSONArray cells) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length(); i++) {
            JSONObject c = cells.getJSONObject(i);
            sb.append(' ').append(c.getString("type"));
            if (c.getString("type").equals("10")) sb.append(':').append(new JSONObject(c.getString("cloudItemData")).getString("orig_name"));
        }
        return sb.toString().trim();
    }

    @Test
    public void captureAVideoWithTheCamera() throws Exception {
        SBMailEditorActivity editor = host.openEditor(openChatWithBob());
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        insert(editor, "Insert video", "Capture video");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
        assertEquals("the camera stops at the size limit", com.renlenix.utils.RenlenixConstants.getMaxFileSize(),
                asked.intent.getLongExtra(android.provider.MediaStore.EXTRA_SIZE_LIMIT, 0));
        File recorded = new File(((Uri) asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(recorded.toPath(), VIDEO); // the camera records where it was told
        AppHost.playable(recorded);
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        assertTrue("the clip shows its first frame", host.pump(10000, () -> AppHost.find(cells, com.renlenix.views.sbmaileditor.SBMailEditorCellVideo.class) != null
                && AppHost.find(cells, com.renlenix.views.sbmaileditor.SBMailEditorCellVideo.class).getPreview() != null));
        assertTrue("the recording moves into the app's videos", !recorded.exists() && exists(com.renlenix.filesystem.FileSystemManager.getVideoDirectory(), VIDEO));
    }

    /** The device's microphone: what it hears goes to the recorder's output file. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class Microphone extends org.robolectric.shadows.ShadowMediaRecorder {
        @Override
        @org.robolectric.annotation.Implementation
        protected void start() {
            super.start();
            try {
                Files.write(new File(getOutputPath()).toPath(), SONG);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Microphone.class)
    public void recordASoundIntoAnAudioCell() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(cells).setText("Holiday");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        insert(editor, "Insert audio", "Capture audio");
        assertTrue("the recording controls show", editor.findViewById(R.id.recordButtonBar).isShown());
        editor.findViewById(R.id.recordAudioButton).performClick();
        editor.findViewById(R.id.stopRecordAudioButton).performClick();
        editor.findViewById(R.id.confirmAudioButton).performClick();
        assertTrue("the recording shows its length", host.pump(10000, () -> AppHost.texts(cells).contains("0:03")));
        assertTrue("the buttons are back", editor.findViewById(R.id.standardButtonBar).isShown() && !editor.findViewById(R.id.recordButtonBar).isShown());
        JSONArray got = send(chat, editor);
        assertEquals("2", kinds(got));
        assertEquals(new String(SONG), new String(download(got.getJSONObject(0).getString("attMD5"))));
    }

    @Test
    public void aClipOrSoundTheDeviceCannotReadGoesAsAFileCell() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        AppHost.lastEditText(cells).setText("Holiday");
        insert(editor, "Insert video", "Pick video from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(host.deviceFile("clip.mp4", VIDEO))));
        insert(editor, "Insert audio", "Pick audio from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(host.deviceFile("song.mp3", SONG))));
        assertTrue("both show as files", host.pump(10000, () -> AppHost.texts(cells).contains("clip.mp4") && AppHost.texts(cells).contains("song.mp3")));
        assertNull("no video cell is left", AppHost.find(cells, com.renlenix.views.sbmaileditor.SBMailEditorCellVideo.class));
        JSONArray got = send(chat, editor);
        assertEquals("10:clip.mp4 10:song.mp3", kinds(got));
        assertEquals(new String(VIDEO), new String(download(got.getJSONObject(0).getString("attMD5"))));
    }

    @Test
    public void aDraftKeepsItsVideoAudioAndFileCells() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = host.openEditor(chat);
        AppHost.lastEditText(editor.findViewById(R.id.dragAndDropLinearLayout)).setText("Holiday");
        File clip = host.deviceFile("clip.mp4", VIDEO);
        AppHost.playable(clip);
        insert(editor, "Insert video", "Pick video from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(clip)));
        insert(editor, "Insert audio", "Pick audio from gallery");
        host.answer(editor, new Intent().setData(Uri.fromFile(host.deviceFile("song.mp3", SONG))));
        insert(editor, "Insert file", null);
        host.answer(editor, new Intent().setData(document("report.pdf", REPORT)));
        ViewGroup first = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        assertTrue(host.pump(10000, () -> AppHost.texts(first).contains("report.pdf") && AppHost.texts(first).contains("0:03")));
        editor.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("saved for later", host.pump(2000, () -> editor.isFinishing() && SBMailEditorActivity.hasDraft(bob)));
        shadowOf(chat).receiveResult(host.editorAsked, shadowOf(editor).getResultCode(), null);

        SBMailEditorActivity again = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) again.findViewById(R.id.dragAndDropLinearLayout);
        assertTrue("the cells come back", host.pump(10000, () -> AppHost.texts(cells).contains("Holiday") && AppHost.texts(cells).contains("report.pdf")
                && AppHost.texts(cells).contains("0:03") && AppHost.find(cells, com.renlenix.views.sbmaileditor.SBMailEditorCellVideo.class).getPreview() != null));
        JSONArray got = send(chat, again);
        assertEquals("3 2 10:report.pdf", kinds(got));
        assertEquals(new String(REPORT), new String(download(got.getJSONObject(2).getString("attMD5"))));
        assertTrue("a sent SBMail leaves no draft", !SBMailEditorActivity.hasDraft(bob));
    }

    @Test
    public void aFileOverTheSizeLimitIsTakenOut() throws Exception {
        ChatActivity chat = openChatWithBob();
        SBMailEditorActivity editor = host.openEditor(chat);
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.dragAndDropLinearLayout);
        File big = host.deviceFile("backup.zip", new byte[0]);
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
            f.setLength(com.renlenix.utils.RenlenixConstants.getMaxFileSize() + 1);
        }
        insert(editor, "Insert file", null); // picked with the app's own file explorer
        host.answer(editor, new Intent().putExtra(ru.bartwell.exfilepicker.ExFilePickerParcelObject.class.getCanonicalName(),
                new ru.bartwell.exfilepicker.ExFilePickerParcelObject(big.getParent() + "/", java.util.Arrays.asList("backup.zip"))));
        String limit = editor.getString(R.string.could_not_load_file_check_size, 50.0);
        assertTrue("the user is told the limit", host.pump(10000, () -> limit.equals(AppHost.latestToast())));
        assertEquals("only the subject is left", 1, cells.getChildCount());
    }

    /** Bob sends Ann an SBMail with a video (and its thumbnail), a song and a file, as his client would; returns its message id. */
    private String sbmailFromBob() throws Exception {
        String thumb = host.server.addFile(bob, 1, AppHost.jpeg(), "");
        String video = host.server.addFile(bob, 3, VIDEO, "{\"orig_name\":\"clip.mp4\",\"size\":20,\"format\":\"mp4\",\"chatThumbnailMd5\":\"" + thumb + "\"}");
        String song = host.server.addFile(bob, 2, SONG, "{\"orig_name\":\"song.mp3\",\"size\":15,\"format\":\"mp3\",\"title\":\"Summer\",\"artist\":\"The Band\",\"playtime\":\"0:03\"}");
        String report = host.server.addFile(bob, 10, REPORT, "{\"orig_name\":\"report.pdf\",\"size\":22,\"format\":\"pdf\"}");
        JSONObject q = new JSONObject().put("SBCode", ann).put("msgText", "Holiday").put("msgUniqueId", "u1")
                .put("attachments", new JSONArray().put(video).put(song).put(report));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, q);
        return host.server.storedMessages().get(0)[0];
    }

    /** The only file in the directory that holds these bytes, or null. */
    private static File saved(String dir, byte[] data) throws Exception {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null)
            for (File f : files)
                if (java.util.Arrays.equals(data, Files.readAllBytes(f.toPath()))) return f;
        return null;
    }

    private static boolean exists(String dir, byte[] data) {
        try { return saved(dir, data) != null; } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The file's cell, further down the SBMail: scrolled to as a finger would. */
    private View fileCell(Activity viewer) throws Exception {
        ListView list = (ListView) viewer.findViewById(R.id.listView);
        assertTrue("the file shows further down", host.pump(5000, () -> {
            if (!AppHost.rows(viewer).contains("report.pdf")) list.scrollListBy(200);
            return AppHost.rows(viewer).contains("report.pdf");
        }));
        return AppHost.find(list, com.renlenix.views.sbmailviewer.SBMailViewerCellFile.class);
    }

    @Test
    public void viewAnSBMailsVideoAudioAndFileCells() throws Exception {
        host.logIn("ann@example.com", "secret123");
        String id = sbmailFromBob();
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class).putExtra(SBMailViewerActivity.INPUT_MESSAGE_ID, id));
        ListView list = (ListView) viewer.findViewById(R.id.listView);
        assertTrue("the video and the song show", host.pump(5000, () -> AppHost.rows(viewer).contains("20 bytes") && AppHost.rows(viewer).contains("The Band")
                && AppHost.rows(viewer).contains("Summer") && AppHost.rows(viewer).contains("0:03")));
        com.renlenix.views.sbmailviewer.SBMailViewerCellVideo video = AppHost.find(list, com.renlenix.views.sbmailviewer.SBMailViewerCellVideo.class);
        assertTrue("the video's thumbnail is downloaded from the stand-in", host.pump(5000, () -> video.getVideoThumbnail() != null
                && video.getVideoThumbnail().getWidth() == 64));

        video.findViewById(R.id.downloadButton).performClick();
        assertTrue("the video is saved", host.pump(10000, () -> exists(com.renlenix.filesystem.FileSystemManager.getVideoDirectory(), VIDEO)));
        AppHost.find(list, com.renlenix.views.sbmailviewer.SBMailViewerCellAudio.class).findViewById(R.id.moreOptionsButton).performClick();
        assertTrue("the song is saved", host.pump(10000, () -> exists(com.renlenix.filesystem.FileSystemManager.getAudioDirectory(), SONG)));
        assertEquals(viewer.getString(R.string.audio_downloaded), AppHost.latestToast());

        fileCell(viewer).performClick();
        String noApp = viewer.getString(R.string.could_not_find_application);
        assertTrue("with no app for it the user is told", host.pump(10000, () -> noApp.equals(AppHost.latestToast())));
        android.content.ComponentName reader = new android.content.ComponentName("com.example.reader", "com.example.reader.View");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(reader);
        android.content.IntentFilter pdf = new android.content.IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        shadowOf(host.app).clearNextStartedActivities();
        fileCell(viewer).performClick();
        Intent open = host.nextActivityIntent(10000);
        assertNotNull("the file opens in a reader once downloaded", open);
        assertEquals("application/pdf", open.getType());
        assertEquals(new String(REPORT), new String(Files.readAllBytes(new File(open.getData().getPath()).toPath())));
    }

    @Test
    public void savedSoundsAndClipsAreNamedByWhatTheyHold() throws Exception {
        // a WAV voice note, a 3GPP clip and an MPEG clip as devices write them, size fields filled in, sent with no names
        byte[] voice = {'R', 'I', 'F', 'F', 36, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
            0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 16, 0, 'd', 'a', 't', 'a', 0, 0, 0, 0};
        byte[] phone = {0, 0, 0, 20, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0, '3', 'g', 'p', '4', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
        byte[] mpeg = {0, 0, 1, (byte) 0xBA, 0x21, 0, 1, 0, 1, (byte) 0x80, 0x1B, (byte) 0x91, 0, 0, 1, (byte) 0xB3, 0x14, 0, (byte) 0xF0, 0x13, 0x04, 0x1A, 0, 0, 0, 0, 1, (byte) 0xB8, 0, 8, 0, 0, 0, 0, 1, (byte) 0xB9};
        host.logIn("ann@example.com", "secret123");
        String thumb = host.server.addFile(bob, 1, AppHost.jpeg(), "");
        JSONArray cells = new JSONArray().put(host.server.addFile(bob, 3, phone, "{\"size\":28,\"chatThumbnailMd5\":\"" + thumb + "\"}"))
                .put(host.server.addFile(bob, 2, voice, "{\"size\":44,\"title\":\"Voice note\",\"playtime\":\"0:03\"}"))
                .put(host.server.addFile(bob, 3, mpeg, "{\"size\":36,\"chatThumbnailMd5\":\"" + thumb + "\"}"));
        host.server.requestAs(bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, new JSONObject().put("SBCode", ann).put("msgText", "Holiday")
                .put("msgUniqueId", "u1").put("attachments", cells));
        Activity viewer = host.start(SBMailViewerActivity.class, new Intent(host.app, SBMailViewerActivity.class)
                .putExtra(SBMailViewerActivity.INPUT_MESSAGE_ID, host.server.storedMessages().get(0)[0]));
        ListView list = (ListView) viewer.findViewById(R.id.listView);
        assertTrue(host.pump(5000, () -> AppHost.rows(viewer).contains("28 bytes") && AppHost.rows(viewer).contains("Voice note")));
        String videos = com.renlenix.filesystem.FileSystemManager.getVideoDirectory(), sounds = com.renlenix.filesystem.FileSystemManager.getAudioDirectory();
        clip(list, "28 bytes").findViewById(R.id.downloadButton).performClick();
        assertTrue("the 3GPP clip is saved", host.pump(10000, () -> viewer.getString(R.string.video_downloaded).equals(AppHost.latestToast())));
        AppHost.find(list, com.renlenix.views.sbmailviewer.SBMailViewerCellAudio.class).findViewById(R.id.moreOptionsButton).performClick();
        assertTrue("the voice note is saved", host.pump(10000, () -> viewer.getString(R.string.audio_downloaded).equals(AppHost.latestToast())));
        clip(list, "36 bytes").findViewById(R.id.downloadButton).performClick();
        assertTrue("the MPEG clip is saved", host.pump(10000, () -> viewer.getString(R.string.video_downloaded).equals(AppHost.latestToast())));
        assertTrue("the voice note is saved as a WAV file", saved(sounds, voice).getName().endsWith(".wav"));
        assertFalse("the 3GPP clip is not taken for an AVI file", saved(videos, phone).getName().endsWith(".avi"));
        assertTrue("the MPEG clip is saved as an MPEG file", saved(videos, mpeg).getName().endsWith(".mpeg"));
    }

    /** The viewer's video cell whose row shows that text, scrolled to as a finger would. */
    private com.renlenix.views.sbmailviewer.SBMailViewerCellVideo clip(ListView list, String text) throws Exception {
        View[] row = new View[1];
        assertTrue("shown: " + text, host.pump(5000, () -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (AppHost.texts(list.getChildAt(i)).contains(text)) row[0] = list.getChildAt(i);
            if (row[0] == null) list.scrollListBy(200);
            return row[0] != null;
        }));
        return AppHost.find(row[0], com.renlenix.views.sbmailviewer.SBMailViewerCellVideo.class);
    }
}
