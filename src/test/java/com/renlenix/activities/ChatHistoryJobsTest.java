package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenix.base.ActivityBase;
import com.renlenix.database.RenleNixContract;
import com.renlenix.layout.GapItem;
import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.api.events.CApiEventTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Chat history jobs: gaps in the stored history, read notices, recorded audio; logged in as Ann through the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatHistoryJobsTest.Microphone.class)
public class ChatHistoryJobsTest {
    private AppHost host;
    private String m_ann, m_bob;
    private String m_lastUniqueId; // of the message Bob wrote last

    /** Stands in for the device's microphone and encoder: on stop, the recording is in the output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /** A short MPEG-4 audio file: its type box (M4A) and a media data box. */
        static final byte[] CLIP = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0, 'M', '4', 'A', ' ',
            0, 0, 0, 16, 'm', 'd', 'a', 't', 0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c, 0, 0};
        /** Where the last recording went. */
        static String s_lastClip;

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            s_lastClip = getOutputPath();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(CLIP);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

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
    public void aRecordedAudioIsUploadedAndSent() throws Exception {
        logIn();
        ChatActivity chat = host.openChat(m_bob, "C");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0)); // the device's decoder reads it
        chat.recordAudioClicked();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recordButtonBar).getVisibility());
        chat.findViewById(R.id.recordAudioButton).performClick();
        assertEquals("recording", View.VISIBLE, chat.findViewById(R.id.stopRecordAudioButton).getVisibility());
        chat.findViewById(R.id.stopRecordAudioButton).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.recordAudioButton).getVisibility());
        chat.findViewById(R.id.confirmAudioButton).performClick();
        JSONObject att = host.sentAttachment(m_bob, "2");
        assertEquals(Microphone.CLIP.length, att.getInt("size"));
        assertTrue(host.pump(5000, () -> AppHost.shown(chat).contains(chat.getString(R.string.audio))));
    }

    @Test
    public void aRecordingStillPreparedWhenTheChatScreenIsDestroyedBreaksNothing() throws Exception {
        logIn();
        ActivityController<ChatActivity> screen = host.chatScreen(m_bob);
        ChatActivity chat = screen.get();
        CountDownLatch destroyed = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> { // the device's decoder is still reading it when the screen goes
            if (Looper.myLooper() != Looper.getMainLooper()) {
                boolean interrupted = false;
                while (destroyed.getCount() > 0) {
                    try {
                        destroyed.await();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) Thread.currentThread().interrupt();
            }
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        chat.recordAudioClicked();
        chat.findViewById(R.id.recordAudioButton).performClick();
        chat.findViewById(R.id.stopRecordAudioButton).performClick();
        chat.findViewById(R.id.confirmAudioButton).performClick();
        screen.pause().stop().destroy(); // the system takes the screen away
        destroyed.countDown();
        assertTrue("the preparation ends and the app goes on", host.pump(5000, () -> !new File(Microphone.s_lastClip).exists()));
    }

    @Test
    public void aGapInTheStoredHistoryIsFilled() throws Exception {
        String spot = host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, "spotName", "Hikers", "spotDesc", "walks").getString("V1");
        host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_JOIN_GS, new JSONObject().put("GSSBCode", spot)); // she joined it before
        logIn();
        bobWrites(spot, "before");
        assertTrue(host.pump(10000, () -> ActivityBase.getInstance().getDataBase().existUniqueId(m_lastUniqueId)));
        host.server.dropConnection(m_ann);
        for (int k = 1; k <= 45; k++)
            bobWrites(spot, "walk " + k);
        assertTrue("the reconnect alarm brings the link back", host.pump(20000, () -> host.server.isOnline(m_ann)));
        ChatActivity chat = host.openChat(spot, "S");
        assertTrue("the newest messages came", host.pump(10000, () -> AppHost.shown(chat).contains("walk 45")));
        assertFalse(AppHost.shown(chat).contains("walk 25\n"));
        // a gap shows where messages are missing; each fill brings a page and leaves a gap while more are missing
        gapRow(chat).findViewById(R.id.recentMessagesRow).performClick();
        assertTrue("the gap's first page", host.pump(10000, () -> AppHost.shown(chat).contains("walk 1\n") && AppHost.shown(chat).contains("walk 20\n")));
        gapRow(chat).findViewById(R.id.recentMessagesRow).performClick();
        assertTrue("the rest", host.pump(10000, () -> AppHost.shown(chat).contains("walk 21\n") && AppHost.shown(chat).contains("walk 25\n")));
        for (int k = 1; k <= 45; k++)
            assertTrue("walk " + k, AppHost.shown(chat).contains("walk " + k + "\n"));
        assertTrue(AppHost.shown(chat).contains("before"));
        assertNull("no gap is left", gapRow(chat));
    }

    @Test
    public void whatAnnReadsInTheOpenChatIsNoticedToBob() throws Exception {
        logIn();
        bobWrites(m_ann, "are you coming");
        assertTrue(host.pump(10000, () -> ActivityBase.getInstance().getDataBase().GetChatLastRecvMsgDate(m_bob) > 0));
        host.pump(500, null);
        assertEquals("not read yet", 0, readNotices());
        ChatActivity chat = host.openChat(m_bob, "C");
        assertTrue(host.pump(10000, () -> AppHost.shown(chat).contains("are you coming")));
        assertTrue("Bob is told Ann read it", host.pump(10000, () -> readNotices() > 0));
        host.pump(1000, null);
        int read = readNotices();
        bobWrites(m_ann, "at eight");
        assertTrue(host.pump(10000, () -> AppHost.shown(chat).contains("at eight")));
        assertTrue("a message that comes while the chat is open is read too", host.pump(10000, () -> readNotices() > read));
    }

    @Test
    public void aMessageThatComesWhileTheChatIsAwayIsNoticedReadOnItsReturn() throws Exception {
        logIn();
        ActivityController<ChatActivity> chat = host.chatScreen(m_bob);
        assertTrue(host.pump(10000, () -> readNotices() > 0));
        host.pump(1000, null);
        chat.pause(); // another screen covers it
        int read = readNotices();
        bobWrites(m_ann, "still there?");
        assertTrue(host.pump(10000, () -> ActivityBase.getInstance().getDataBase().existUniqueId(m_lastUniqueId)));
        host.pump(1000, null);
        assertEquals("not read while away", read, readNotices());
        chat.resume();
        assertTrue(host.pump(10000, () -> readNotices() > read));
    }

    @Test
    public void bobReadingAnnsMessageReachesHerApp() throws Exception {
        logIn();
        ChatActivity chat = host.openChat(m_bob, "C");
        ((EditText) chat.findViewById(R.id.txtMessage)).setText("see you");
        chat.findViewById(R.id.sendMessageButton).performClick();
        assertTrue(host.pump(10000, () -> host.server.storedMessages().size() == 1));
        host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, "SBCode", m_ann, "activityType", "R", "timestamp", "1700000000123", "timeOffset", "0", "notificationId", "n1");
        assertTrue("while online", host.pump(10000, () -> lastReadDate(m_bob) == 1700000000123L));

        host.server.dropConnection(m_ann);
        host.request(m_bob, CApiEventTypes.API_EVENT_TYPE_NOTIFY_CHAT_ACTIVITY, "SBCode", m_ann, "activityType", "R", "timestamp", "1700000000456", "timeOffset", "0", "notificationId", "n2");
        assertTrue("kept for her next session", host.pump(20000, () -> lastReadDate(m_bob) == 1700000000456L));
    }

    private void logIn() throws Exception {
        assertNotNull(host.logIn("ann@example.com", "secret123"));
    }

    /** Bob writes in a spot or to a user, as his client would. */
    private void bobWrites(String to, String text) throws Exception {
        m_lastUniqueId = java.util.UUID.randomUUID().toString();
        host.request(m_bob, to.equals(m_ann) ? CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER : CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGE_TO_GROUP_SPOT, "SBCode", to, "msgText", text, "msgUniqueId", m_lastUniqueId);
    }

    /** Read notices Ann sent that wait for Bob's next session. */
    private int readNotices() {
        int n = 0;
        for (String[] q : host.server.queuedNoticesOf(m_bob))
            if (q[0].equals(m_ann) && q[1].equals("13")) n++;
        return n;
    }

    /** The date up to which the other side has read the conversation, as Ann's app stored it. */
    private long lastReadDate(String chat) {
        try (Cursor c = host.app.getContentResolver().query(RenleNixContract.ConversationUris.CONTENT_URI,
                new String[] {"tbRenleNixConversationsLastReadDate"}, "tbRenleNixConversationsSBCode = ?", new String[] {chat}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** The gap row of the chat's list, brought into view, or null. */
    private GapItem gapRow(ChatActivity chat) throws Exception {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.messagesListView)).getRefreshableView();
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (list.getAdapter().getView(k, null, list) instanceof GapItem) {
                list.setSelection(k);
                host.pump(300, null);
                for (int c = 0; c < list.getChildCount(); c++)
                    if (list.getChildAt(c) instanceof GapItem) return (GapItem) list.getChildAt(c);
            }
        return null;
    }

}
