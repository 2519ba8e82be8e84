package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.AttachmentSt;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.layout.ChatItem;
import com.renlenix.layout.PingItem;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.ChatOptionsActivity;
import com.renlenix.spotbroslib.CloudActivity;
import com.renlenix.spotbroslib.ContactPickerActivity;
import com.renlenix.spotbroslib.LocationPickerActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.MusicSearchActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.ReportMessageActivity;
import com.renlenix.spotbroslib.SBMailEditorActivity;
import com.renlenix.spotbroslib.ShareAndForwardActivity;
import com.renlenix.spotbroslib.YouTubeSearchActivity;
import com.renlenix.utils.Md5DigestUtils;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.CloudItemView;
import com.renlenix.views.CloudListItemView;
import com.renlenix.api.events.CApiEventTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

/** Chat jobs: two accounts on the chat-server stand-in, logged in as the first through the app. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private AppHost host;
    private String m_ann, m_bob, m_carl;
    private Intent m_main; // where the app goes after logging in

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        m_ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        m_bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(m_ann, m_bob);
        m_carl = host.server.createAccount("carl@example.com", "secret123", "Carl");
        host.server.makeContacts(m_ann, m_carl);
        YouTubeUtils.SEARCH_BASE_URL = host.server.httpBase(); // the video search service is the stand-in
        m_main = host.logIn("ann@example.com", "secret123");
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) host.stop();
    }

    @Test
    public void theChatListShowsTheConversationAndOpensIt() throws Exception {
        ChatActivity first = host.openChat(m_bob, "C");
        ((EditText) first.findViewById(R.id.txtMessage)).setText("see you there");
        first.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().size() == 1));
        first.finish();

        MainActivity main = host.start(MainActivity.class, m_main);
        ListView[] chats = new ListView[1];
        assertTrue("the conversation with its last message is listed", host.pump(10000, () -> {
            for (int id : new int[] { R.id.chatsListView, R.id.chatsListView_nosections }) {
                ListView l = (ListView) main.findViewById(id);
                if (l != null && l.isShown() && AppHost.rowWith(l, "Bob") >= 0 && AppHost.texts(l).contains("see you there")) chats[0] = l;
            }
            return chats[0] != null;
        }));
        int k = AppHost.rowWith(chats[0], "Bob"), position = chats[0].getFirstVisiblePosition() + k;
        chats[0].performItemClick(chats[0].getChildAt(k), position, chats[0].getItemIdAtPosition(position));
        Intent open = host.nextActivityIntent(2000);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(m_bob, open.getStringExtra("sbcode"));
        ChatActivity chat = host.start(ChatActivity.class, open);
        assertTrue(host.pump(5000, () -> AppHost.shown(chat).contains("see you there")));
    }

    @Test
    public void sentTextReachesTheOtherAccount() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("hello Bob");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream().anyMatch(m -> m[3].equals("hello Bob"))));
        String[] m = host.server.storedMessages().get(0);
        assertEquals(m_ann, m[1]);
        assertEquals(m_bob, m[2]);
        assertTrue(AppHost.shown(chat).contains("hello Bob"));
    }

    @Test
    public void aPassportInTheTextIsShownAsALink() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("ask @ann123");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> lastRow(chat) instanceof ChatItem && AppHost.shown(chat).contains("ask @ann123")));
        android.text.Spanned text = (android.text.Spanned) ((ChatItem) lastRow(chat)).m_messageTextView.getText();
        assertEquals(1, text.getSpans(4, 11, android.text.style.ClickableSpan.class).length);
    }

    @Test
    public void pullingASpotChatLoadsItsHistory() throws Exception {
        String spot = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, "spotName", "Hikers", "spotDesc", "walks").getString("V1");
        for (int k = 1; k <= 3; k++)
            host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, "SBCode", spot, "msgText", "walk " + k, "msgUniqueId", java.util.UUID.randomUUID().toString());
        ChatActivity chat = host.openChat(spot, "S");
        assertFalse(AppHost.shown(chat).contains("walk"));
        assertTrue(pullUntil(chat, () -> AppHost.shown(chat).contains("walk 1") && AppHost.shown(chat).contains("walk 3")));
    }

    @Test
    public void aFailedMessageIsRetried() throws Exception {
        host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_BLOCK_USER, "SBCode", m_ann); // Bob blocks Ann: the server refuses her messages
        ChatActivity chat = host.openChat(m_bob, "C");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("are you there");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue("the row shows as failed", host.pump(10000, () -> failedRow(chat) != null));
        assertTrue(host.server.storedMessages().isEmpty());

        host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER, "SBCode", m_ann); // unblocked
        failedRow(chat).findViewById(R.id.bubbleLayout).performClick();
        confirm(chat.getString(R.string.msg_confirm_retry));
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream().anyMatch(m -> m[3].equals("are you there"))));
        assertTrue(host.pump(5000, () -> failedRow(chat) == null));
    }

    @Test
    public void aGalleryPictureIsUploadedAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        File jpg = picture(chat, "beach.jpg");
        pick(chat, chat::insertPictureFromGalleryClicked, new Intent().setData(Uri.fromFile(jpg)));
        confirm(chat.getString(R.string.msg_confirm_send));
        JSONObject att = host.sentAttachment(m_bob, "1");
        Bitmap got = BitmapFactory.decodeStream(new URL(host.server.httpBase() + "downloadFile.php?fileMD5="
                + URLEncoder.encode(att.getString("attMD5"), "UTF-8")).openStream());
        assertEquals("the picture Bob downloads", 320, got.getWidth());
        assertTrue(AppHost.shown(chat).contains(chat.getString(R.string.picture)));
        assertTrue("the red thumbnail shows in the bubble", host.pump(10000, () -> isRed(
                ((ImageView) lastRow(chat).findViewById(R.id.attachmentPreviewImageView)).getDrawable())));
    }

    @Test
    public void aCameraPictureIsUploadedAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        chat.insertPictureFromCameraClicked();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", asked.intent.getAction());
        // the camera app writes the shot where the chat asked it to
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = picture(host.app, "shot.jpg");
        assertTrue(shot.renameTo(new File(output.getPath())));
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        confirm(chat.getString(R.string.msg_confirm_send));
        host.sentAttachment(m_bob, "1");
        assertTrue("the red thumbnail shows in the bubble", host.pump(10000, () -> isRed(
                ((ImageView) lastRow(chat).findViewById(R.id.attachmentPreviewImageView)).getDrawable())));
    }

    @Test
    public void aGalleryAudioIsUploadedAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        File mp3 = data(chat, "song.mp3", 4000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the device's decoder reads it
        pick(chat, chat::insertAudioFromGalleryClicked, new Intent().setData(Uri.fromFile(mp3)));
        JSONObject att = host.sentAttachment(m_bob, "2");
        assertEquals(4000, att.getInt("size"));
        assertTrue(host.pump(5000, () -> AppHost.shown(chat).contains(chat.getString(R.string.audio))));
    }

    @Test
    public void aGalleryAudioLeftWhileItIsPreparedIsNotSent() throws Exception {
        ActivityController<ChatActivity> screen = host.chatScreen(m_bob);
        ChatActivity chat = screen.get();
        File mp3 = data(chat, "song.mp3", 4000);
        CountDownLatch left = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> { // the device's decoder is still reading it while Ann leaves
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        pick(chat, chat::insertAudioFromGalleryClicked, new Intent().setData(Uri.fromFile(mp3)));
        // Carl's chat opens on the same screen (as from a notification), and Ann leaves the pending audio
        screen.newIntent(host.chatIntent(m_carl, "C"));
        host.pressDialog(DialogInterface.BUTTON_POSITIVE);
        left.countDown();
        host.pump(5000, null);
        assertEquals("nothing reaches Bob", 0, host.server.storedMessages().size());
    }

    @Test
    public void aGalleryVideoIsUploadedAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        File mp4 = data(chat, "clip.mp4", 6000);
        // the device's decoder reads a red first frame from the copy the app makes (named after its server location)
        String copy = FileSystemManager.getVideoDirectory() + File.separator + FileSystemManager.getFileSystemFileName(
                FileSystemManager.getServerLocationFromMd5(Md5DigestUtils.getMd5DigestFromFile(mp4.getPath()))) + ".mp4";
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(copy, 0, frame);
        pick(chat, chat::insertVideoFromGalleryClicked, new Intent().setData(Uri.fromFile(mp4)));
        confirm(chat.getString(R.string.msg_confirm_send));
        JSONObject att = host.sentAttachment(m_bob, "3");
        assertEquals(6000, att.getInt("size"));
        assertTrue(host.pump(5000, () -> AppHost.shown(chat).contains(chat.getString(R.string.video))));
        assertTrue("the red thumbnail shows in the bubble", host.pump(10000, () -> isRed(
                ((ImageView) lastRow(chat).findViewById(R.id.attachmentPreviewImageView)).getDrawable())));
    }

    @Test
    public void aPickedFileIsUploadedAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        File pdf = data(chat, "notes.pdf", 3000);
        pick(chat, chat::insertFileClicked, new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(pdf.getParent() + "/", Collections.singletonList(pdf.getName()))));
        JSONObject att = host.sentAttachment(m_bob, "10");
        assertEquals(3000, att.getInt("size"));
        assertTrue(host.pump(5000, () -> AppHost.shown(chat).contains(chat.getString(R.string.file))));
    }

    @Test
    public void aFileStillPreparedWhenTheChatScreenIsDestroyedBreaksNothing() throws Exception {
        ActivityController<ChatActivity> screen = host.chatScreen(m_bob);
        ChatActivity chat = screen.get();
        File pdf = data(chat, "notes.pdf", 3000);
        // the copy the app prepares for the upload (named after its server location)
        File copy = new File(FileSystemManager.getTmpDirectory(), FileSystemManager.getFileSystemFileName(
                FileSystemManager.getServerLocationFromMd5(Md5DigestUtils.getMd5DigestFromFile(pdf.getPath()))) + ".pdf");
        pick(chat, chat::insertFileClicked, new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(pdf.getParent() + "/", Collections.singletonList(pdf.getName()))));
        for (long end = System.currentTimeMillis() + 10000; !copy.exists() && System.currentTimeMillis() < end; )
            Thread.sleep(20); // prepared; the screen has not yet heard of it
        assertTrue("prepared", copy.exists());
        screen.pause().stop().destroy(); // the system takes the screen away
        host.pump(1000, null); // the preparation's end runs without the screen
    }

    @Test
    public void myLocationIsPickedAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000; // the device draws maps
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        chat.insertMyLocationClicked();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        LocationPickerActivity picker = host.start(LocationPickerActivity.class, asked.intent);
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        JSONObject att = host.sentAttachment(m_bob, "4");
        String stored = new String(readAll(new URL(host.server.httpBase() + "downloadFile.php?fileMD5="
                + URLEncoder.encode(att.getString("attMD5"), "UTF-8"))), "UTF-8");
        assertEquals("40.4168,-3.7038", stored);
        assertTrue(host.pump(5000, () -> AppHost.shown(chat).contains(chat.getString(R.string.location))));
    }

    @Test
    public void aYouTubeLinkIsFoundAndSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        String link = "https://www.youtube.com/watch?v=kitTEN12345";
        // a link typed in a message goes as a YouTube attachment; the search service then knows the video
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("kittens " + link);
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertEquals(link, host.sentAttachment(m_bob, "100").getString("data"));

        chat.insertYouTubeLinkClicked();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        YouTubeSearchActivity search = host.start(YouTubeSearchActivity.class, asked.intent);
        EditText query = AppHost.find((ViewGroup) search.findViewById(R.id.searchView), EditText.class);
        query.setText("kitten");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.listView);
        assertTrue("the video is found", host.pump(10000, () -> results.getChildCount() == 1));
        results.getChildAt(0).performClick();
        confirm(search.getString(R.string.send_video_question));
        assertTrue(host.pump(5000, search::isFinishing));
        int before = host.server.storedMessages().size();
        shadowOf(chat).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(host.pump(10000, () -> host.server.storedMessages().size() == before + 1));
        assertEquals(link, host.sentAttachment(m_bob, "100").getString("data"));
    }

    @Test
    public void aSongFromTheMusicSearchIsSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File mp3 = data(chat, "track01.mp3", 4000);
        try (RandomAccessFile f = new RandomAccessFile(mp3, "rw")) { // its ID3v1 tag
            byte[] tag = new byte[128];
            System.arraycopy("TAGBlue Moon".getBytes("ISO-8859-1"), 0, tag, 0, 12);
            System.arraycopy("Ella".getBytes("ISO-8859-1"), 0, tag, 33, 4);
            f.seek(4000 - 128);
            f.write(tag);
        }
        pick(chat, chat::insertAudioFromGalleryClicked, new Intent().setData(Uri.fromFile(mp3)));
        String song = host.sentAttachment(m_bob, "2").getString("attMD5");

        chat.searchMusicClicked();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        MusicSearchActivity music = host.start(MusicSearchActivity.class, asked.intent);
        music.searchOnEnter("moon");
        music.findViewById(R.id.btn_by_title).performClick();
        ListView results = (ListView) music.findViewById(R.id.list);
        assertTrue("the song is found by its title", host.pump(10000, () -> results.getChildCount() == 1));
        results.getChildAt(0).performClick();
        confirm(music.getString(R.string.dlg_send_music_confirm_title));
        assertTrue(host.pump(5000, music::isFinishing));
        shadowOf(chat).receiveResult(asked.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        assertTrue(host.pump(10000, () -> host.server.storedMessages().size() == 2));
        assertEquals(song, host.sentAttachment(m_bob, "2").getString("attMD5"));
        assertEquals(chat.getString(R.string.audio), host.server.storedMessages().get(1)[3]);
    }

    @Test
    public void anItemOfMyCloudIsSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        File pdf = data(chat, "plan.pdf", 2000);
        pick(chat, chat::insertFileClicked, new Intent().setData(Uri.parse(pdf.getPath())));
        String item = host.sentAttachment(m_bob, "10").getString("attMD5");
        host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_ADD_ITEM_TO_CLOUD, new JSONObject().put("attachmentMD5", item)); // kept in her cloud

        chat.insertMyCloudClicked();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        CloudActivity cloud = host.start(CloudActivity.class, asked.intent);
        View[] cell = new View[1];
        assertTrue("her cloud shows the item", host.pump(10000, () -> (cell[0] = cloudCell(cloud.getWindow().getDecorView())) != null));
        cell[0].performClick();
        assertTrue(host.menuClick(cloud, R.id.menu_send));
        confirm(cloud.getString(R.string.confirm));
        assertTrue(host.pump(5000, cloud::isFinishing));
        shadowOf(chat).receiveResult(asked.intent, shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        assertTrue(host.pump(10000, () -> host.server.storedMessages().size() == 2));
        assertEquals(item, host.sentAttachment(m_bob, "10").getString("attMD5"));
    }

    @Test
    public void aMessageIsForwardedToAnotherContact() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("meet at noon");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue("sent", host.pump(10000, () -> lastRow(chat) instanceof ChatItem && ((ChatItem) lastRow(chat)).m_messageId != null
                && ((ChatItem) lastRow(chat)).m_messageId.length() > 0 && ((ChatItem) lastRow(chat)).m_status > 0));
        lastRow(chat).findViewById(R.id.bubbleLayout).performLongClick();
        host.chooseItem("Forward");
        Intent fwd = host.nextActivityIntent(2000);
        assertEquals("com.renlenix.actions.ACTION_FORWARD_MESSAGE", fwd.getAction());
        ShareAndForwardActivity share = host.start(ShareAndForwardActivity.class, fwd);
        ListView contacts = AppHost.find((ViewGroup) share.findViewById(R.id.content), ListView.class);
        assertTrue("Carl is listed", host.pump(5000, () -> AppHost.rowWith(contacts, "Carl") >= 0));
        int k = AppHost.rowWith(contacts, "Carl");
        contacts.performItemClick(contacts.getChildAt(k), contacts.getFirstVisiblePosition() + k, 0);
        share.findViewById(R.id.sendBtn).performClick();
        confirm(share.getString(R.string.forward));
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream()
                .anyMatch(m -> m[1].equals(m_ann) && m[2].equals(m_carl) && m[3].equals("meet at noon"))));
    }

    @Test
    public void textSharedFromAnotherAppIsSentInAChat() throws Exception {
        ChatActivity chat = host.shareWith("Bob", new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a good read"));
        EditText box = (EditText) chat.findViewById(R.id.txtMessage);
        assertEquals("the shared text waits in the chat's box", "a good read", box.getText().toString());
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().stream()
                .anyMatch(m -> m[1].equals(m_ann) && m[2].equals(m_bob) && m[3].equals("a good read"))));
    }

    @Test
    public void aPictureSharedFromAnotherAppOpensTheMailEditorWithIt() throws Exception {
        Uri jpg = Uri.fromFile(picture(host.app, "shared.jpg"));
        ChatActivity chat = host.shareWith("Bob", new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, jpg));
        ShadowActivity.IntentForResult editor = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SBMailEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(m_bob, editor.intent.getStringExtra("sbcode"));
        List<AttachmentSt> attached = editor.intent.getParcelableArrayListExtra("initialAttachments");
        assertEquals(1, attached.size());
        assertEquals("a picture", 1, attached.get(0).GetAttachType());
    }

    @Test
    public void aPingIsSentFromTheChatOptions() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        ChatOptionsActivity options = host.openOptions(chat);
        options.findViewById(R.id.menu_send_ping).performClick();
        assertTrue(options.isFinishing());
        host.backTo(chat, options);
        assertTrue("the ping shows in the chat", host.pump(10000, () -> lastRow(chat) instanceof PingItem));
        String offline = chat.getString(R.string.text_ping_not_online);
        assertTrue("the stand-in answered: Bob is not online", host.pump(10000, () -> AppHost.texts(lastRow(chat)).contains(offline)));
    }

    @Test
    public void aMessageInASpotIsReported() throws Exception {
        String spot = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, "spotName", "Market", "spotDesc", "trade").getString("V1");
        String id = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, "SBCode", spot, "msgText", "buy cheap pills", "msgUniqueId", java.util.UUID.randomUUID().toString()).getString("V2");
        ChatActivity chat = host.openChat(spot, "S");
        assertTrue(pullUntil(chat, () -> lastRow(chat) instanceof ChatItem && AppHost.shown(chat).contains("buy cheap pills")));
        lastRow(chat).findViewById(R.id.bubbleLayout).performLongClick();
        host.chooseItem("Report");
        Intent asked = host.nextActivityIntent(2000);
        ReportMessageActivity report = host.start(ReportMessageActivity.class, asked);
        ((com.renlenix.views.Spinner) report.findViewById(R.id.typeSpinner)).setSelection(1);
        host.pump(200, null);
        ((EditText) report.findViewById(R.id.commentEditText)).setText("spam");
        report.findViewById(R.id.sendReportButton).performClick();
        confirm(report.getString(R.string.report_message_question));
        assertTrue(host.pump(5000, report::isFinishing));
        assertTrue(host.pump(10000, () -> host.server.storedReports().size() == 1));
        String[] r = host.server.storedReports().get(0);
        assertEquals(m_ann, r[0]);
        assertEquals(id, r[1]);
        assertEquals("spam", r[3]);
        assertEquals(m_bob, r[5]);
    }

    @Test
    public void aChatIsMutedAndItsHistoryCleared() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("to be forgotten");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().size() == 1));

        ChatOptionsActivity options = host.openOptions(chat);
        options.findViewById(R.id.menu_mute_chat).performClick();
        confirm(options.getString(R.string.msg_confirm_mute_chat));
        assertTrue(ActivityBase.getInstance().getSettings().isSBCodeMuted(m_bob, false));
        options.findViewById(R.id.menu_clear_history).performClick();
        confirm(options.getString(R.string.msg_confirm_clear_h));
        assertTrue(options.isFinishing());
        host.backTo(chat, options);
        assertTrue("the chat is empty", host.pump(5000, () -> !AppHost.shown(chat).contains("to be forgotten")));
        assertTrue("the mute reached the stand-in with the settings", host.pump(10000, () -> {
            try {
                return host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS, new JSONObject()).toString().contains(m_bob);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aContactIsInvitedToAGroupFromTheChatOptions() throws Exception {
        String group = bobsGroupWithAnn();
        ChatActivity chat = host.openChat(group, "G");
        ChatOptionsActivity options = host.openOptions(chat);
        options.findViewById(R.id.menu_invite_contacts).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(options).getNextStartedActivityForResult();
        ContactPickerActivity picker = host.start(ContactPickerActivity.class, asked.intent);
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        assertTrue("Carl is listed", host.pump(5000, () -> AppHost.rowWith(contacts, "Carl") >= 0));
        int k = AppHost.rowWith(contacts, "Carl");
        contacts.performItemClick(contacts.getChildAt(k), contacts.getFirstVisiblePosition() + k, 0);
        assertTrue(host.menuClick(picker, R.id.ok));
        assertTrue(picker.isFinishing());
        shadowOf(options).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(host.pump(5000, options::isFinishing));
        host.backTo(chat, options);
        assertTrue("Carl is a member now", host.pump(10000, () -> {
            try {
                return host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS, "GSSBCode", group).toString().contains(m_carl);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void leavingAGroupFromTheChatOptions() throws Exception {
        String group = bobsGroupWithAnn();
        ChatActivity chat = host.openChat(group, "G");
        ChatOptionsActivity options = host.openOptions(chat);
        options.findViewById(R.id.menu_leave_spot).performClick();
        confirm(options.getString(R.string.msg_confirm_leave_spot));
        assertTrue(host.pump(10000, options::isFinishing));
        assertFalse(host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS, "GSSBCode", group).toString().contains(m_ann));
        host.backTo(chat, options);
        assertTrue("the chat closes", host.pump(5000, chat::isFinishing));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        EditText box = (EditText) chat.findViewById(R.id.txtMessage);
        box.setText("  \n ");
        assertTrue("any character enables the button", chat.findViewById(R.id.sendMessageButton).isEnabled());
        chat.findViewById(R.id.sendMessageButton).performClick();
        host.pump(1000, null);
        assertEquals(chat.getString(R.string.error_empty_text), AppHost.latestToast());
        assertEquals("", box.getText().toString());
        assertTrue(host.server.storedMessages().isEmpty());
    }

    @Test
    public void aFileOverTheSizeLimitIsNotSent() throws Exception {
        ChatActivity chat = host.openChat(m_bob, "C");
        File big = new File(chat.getFilesDir(), "huge.zip");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(RenlenixConstants.getMaxFileSize() + 1);
        }
        pick(chat, chat::insertFileClicked, new Intent().setData(Uri.parse(big.getPath())));
        String refused = chat.getString(R.string.could_not_load_file_check_size, RenlenixConstants.getMaxFileSize() / (1024.0 * 1024.0));
        assertTrue(host.pump(10000, () -> refused.equals(AppHost.latestToast())));
        host.pump(1000, null);
        assertTrue(host.server.storedMessages().isEmpty());
    }

    /** A pull down on the list, as a finger would do it. */
    private static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 450; y += 50)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Pulls down again while the chat is still loading ("try again in few seconds"), until the condition holds. */
    private boolean pullUntil(ChatActivity chat, java.util.function.BooleanSupplier loaded) throws Exception {
        for (int k = 0; k < 5; k++) {
            pullDown(chat.findViewById(R.id.messagesListView));
            if (host.pump(3000, loaded)) return true;
        }
        return false;
    }

    private static ChatItem failedRow(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagesListView)).getRefreshableView();
        for (int k = 0; k < list.getChildCount(); k++)
            if (list.getChildAt(k) instanceof ChatItem && ((ChatItem) list.getChildAt(k)).m_bFailed)
                return (ChatItem) list.getChildAt(k);
        return null;
    }

    private static View cloudCell(View v) {
        if (v instanceof CloudItemView || v instanceof CloudListItemView) return v.isShown() ? v : null;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = cloudCell(((ViewGroup) v).getChildAt(k));
                if (found != null) return found;
            }
        return null;
    }

    private static byte[] readAll(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /** A file of that size in the app's storage. */
    private static File data(Activity a, String name, int size) throws Exception {
        File f = new File(a.getFilesDir(), name);
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /** Waits for the dialog with that title or message and presses its positive button. */
    private void confirm(String text) throws Exception {
        AlertDialog[] d = new AlertDialog[1];
        assertTrue("asked: " + text, host.pump(15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (d[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing()
                && (text.equals(String.valueOf(shadowOf(d[0]).getTitle())) || text.equals(String.valueOf(shadowOf(d[0]).getMessage())))));
        d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
    }

    /** A picture file in the app's storage, as the gallery would hand it over. */
    private static File picture(Context a, String name) throws Exception {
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

    /** A group Bob creates and invites Ann to, once her app knows it. */
    private String bobsGroupWithAnn() throws Exception {
        String group = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_CREATE_GROUP, "groupName", "Climbers", "groupDesc", "weekends").getString("V1");
        host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT, "GSSBCode", group, "SBCodeList", new JSONArray().put(m_ann));
        assertTrue("Ann's app knows the group", host.pump(10000, () -> ActivityBase.getInstance().getDataBase().getGroupSpotData(group) != null));
        return group;
    }

}
