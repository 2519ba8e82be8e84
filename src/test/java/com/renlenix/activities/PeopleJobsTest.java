package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlenix.spotbroslib.ChatActivity;
import com.renlenix.spotbroslib.InviteFriendsActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.ProfilePictureViewerActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.UserDataActivity;
import com.renlenix.spotbroslib.UserListFragmentActivity;
import com.renlenix.spotbroslib.UserProfileActivity;
import com.renlenix.api.events.CApiEventTypes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** People jobs: contacts, requests, blocking, profiles, own profile and picture, invitations; logged in as Ann. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    private AppHost host;
    private String m_ann, m_bob;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        m_ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        m_bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
    }

    @After
    public void tearDown() throws Exception {
        AddressBook.ROWS.clear();
        host.stop();
    }

    /** The device's address book as ContactsContract serves it: {name, phone, e-mail} rows seeded by a test. */
    public static class AddressBook extends android.content.ContentProvider {
        static final java.util.List<String[]> ROWS = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            String[] cols = projection != null ? projection : new String[] {"display_name", "data1"};
            android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
            for (String[] r : ROWS) {
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++)
                    row[k] = cols[k].equals(ContactsContract.Contacts.DISPLAY_NAME) ? r[0] // e-mail rows carry no label (Email.DISPLAY_NAME)
                        : cols[k].equals(phones ? Phone.NUMBER : Email.ADDRESS) ? (phones ? r[1] : r[2]) : null;
                c.addRow(row);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Clicks the view that shows the text (or the nearest clickable view around it), as a user's tap would. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps the list row that shows the text. */
    private static void tapRow(View root, String text) {
        View v = find(root, text);
        assertTrue("no row shows " + text, v != null);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        ListView list = (ListView) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** The relationship mask {request sent, blocked, request received} that the server gives viewer about user. */
    private String mask(String viewer, String user) throws Exception {
        JSONObject r = host.server.requestAs(viewer, CApiEventTypes.API_EVENT_TYPE_GET_PROFILE, new JSONObject().put("SBCode", user));
        return r.getJSONArray("V1").getJSONObject(0).getJSONArray("relationshipMask").join("").replace("\"", "");
    }

    /** Opens a profile by the intent the app uses (ActivityBase.startUserProfileActivity) and waits for it to load. */
    private UserProfileActivity openProfile(String sbcode, String name) throws Exception {
        Intent i = new Intent(host.app, UserProfileActivity.class);
        i.putExtra(UserProfileActivity.INPUT_SBCODE, sbcode);
        UserProfileActivity a = host.start(UserProfileActivity.class, i);
        assertTrue(host.pump(10000, () -> AppHost.texts(a.findViewById(R.id.profile_view)).contains(name)));
        return a;
    }

    private UserProfileActivity openProfile(String sbcode) throws Exception {
        return openProfile(sbcode, "Bob");
    }

    @Test
    public void contactsPanelListsAgendaPhoneBookAndAppsAndOpensTheChat() throws Exception {
        host.server.makeContacts(m_ann, m_bob);
        String carol = host.server.createAccount("carol@example.com", "secret123", "Carol");
        host.server.requestAs(carol, CApiEventTypes.API_EVENT_TYPE_LINK_PHONE, new JSONObject().put("userPhone", "612345678").put("userCountryCode", "34"));
        String app = host.server.createApplication("Weather", "forecasts");
        host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_FOLLOW_APP, new JSONObject().put("appSBCode", app));
        AddressBook.ROWS.add(new String[] {"Carol C", "612 345 678", "carol@example.com"});
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        main.getSlidingMenu().showSecondaryMenu(false);
        View panel = main.findViewById(R.id.rightFrame);
        assertTrue("Bob from the agenda, Carol found by her phone number",
            host.pump(10000, () -> AppHost.texts(panel).contains("Bob") && AppHost.texts(panel).contains("Carol")));
        assertFalse(AppHost.texts(panel).contains("Weather"));

        clickText(panel, main.getString(R.string.contact_list_tab_section_apps));
        assertTrue(host.pump(5000, () -> AppHost.texts(panel).contains("Weather") && !AppHost.texts(panel).contains("Bob")));

        clickText(panel, main.getString(R.string.contact_list_tab_section_contacts));
        host.pump(500, () -> AppHost.texts(panel).contains("Bob"));
        tapRow(panel, "Bob");
        Intent chat = host.nextActivityIntent(2000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(m_bob, chat.getStringExtra("sbcode"));
    }

    /** Taps OK on the confirmation the screen shows. */
    private void confirm() throws Exception {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean shows(UserProfileActivity p, int id) {
        return p.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void requestSentIsSeenByTheOtherAccountAndCanBeCancelled() throws Exception {
        host.logIn("ann@example.com", "secret123");
        UserProfileActivity p = openProfile(m_bob);
        assertTrue(shows(p, R.id.send_request));
        p.findViewById(R.id.send_request).performClick();
        assertTrue(host.pump(10000, () -> shows(p, R.id.cancel_request)));
        assertFalse(shows(p, R.id.send_request));
        assertEquals("Bob sees a request received", "001", mask(m_bob, m_ann));

        p.findViewById(R.id.cancel_request).performClick();
        confirm();
        assertTrue(host.pump(10000, () -> shows(p, R.id.send_request)));
        assertEquals(p.getString(R.string.contact_delete), AppHost.latestToast());
        assertEquals("000", mask(m_bob, m_ann));
    }

    @Test
    public void acceptingAReceivedRequestMakesBothContacts() throws Exception {
        host.logIn("ann@example.com", "secret123");
        host.server.requestAs(m_bob, CApiEventTypes.API_EVENT_TYPE_SEND_CONTACT_REQUEST, new JSONObject().put("SBCode", m_ann));
        UserProfileActivity p = openProfile(m_bob);
        assertTrue("a request received offers to add the contact", shows(p, R.id.add_contact));
        assertFalse(shows(p, R.id.send_message));
        p.findViewById(R.id.add_contact).performClick();
        assertTrue(host.pump(10000, () -> shows(p, R.id.delete_contact)));
        assertTrue("mutual contacts can chat", shows(p, R.id.send_message));
        assertEquals("101", mask(m_bob, m_ann));
        assertTrue(host.pump(5000, () -> com.renlenix.base.ActivityBase.getInstance().getDataBase().isFriend(m_bob)));
    }

    @Test
    public void blockAndUnblock() throws Exception {
        host.logIn("ann@example.com", "secret123");
        host.server.makeContacts(m_ann, m_bob);
        UserProfileActivity p = openProfile(m_bob);
        p.findViewById(R.id.lock_contact).performClick();
        confirm();
        assertTrue(host.pump(10000, () -> shows(p, R.id.unlock_contact)));
        assertEquals("1", mask(m_ann, m_bob).substring(1, 2));
        assertEquals("a blocked user's messages are refused", "refused", sendAs(m_bob, m_ann, "hi"));
        p.findViewById(R.id.delete_contact).performClick();
        confirm();
        assertTrue("Bob's side is still shown as a request received", host.pump(10000, () -> shows(p, R.id.add_contact)));
        p.findViewById(R.id.add_contact).performClick();
        assertEquals("no request to a blocked user", p.getString(R.string.cannot_send_friend_request_to_blocked_user), AppHost.latestToast());
        host.pump(500, null);
        assertEquals("010", mask(m_ann, m_bob));

        p.findViewById(R.id.unlock_contact).performClick();
        assertTrue(host.pump(10000, () -> shows(p, R.id.lock_contact)));
        assertEquals("0", mask(m_ann, m_bob).substring(1, 2));
        assertEquals("sent", sendAs(m_bob, m_ann, "hi again"));
    }

    /** A finger put down and lifted at the given fraction of the view's width. */
    private static void tap(View v, float at) {
        float x = v.getPaddingLeft() + at * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void rateAProfileAndListItsContacts() throws Exception {
        String carol = host.server.createAccount("carol@example.com", "secret123", "Carol");
        host.server.makeContacts(m_bob, carol);
        host.logIn("ann@example.com", "secret123");
        UserProfileActivity p = openProfile(m_bob);
        RatingBar stars = (RatingBar) p.findViewById(R.id.rating_bar);
        assertTrue("another user's profile can be rated", stars.isEnabled());
        tap(stars, 0.75f); // the fourth star
        assertTrue(host.pump(10000, () -> p.getString(R.string.rateok).equals(AppHost.latestToast())));
        JSONObject seen = host.server.requestAs(carol, CApiEventTypes.API_EVENT_TYPE_GET_PROFILE, new JSONObject().put("SBCode", m_bob));
        assertEquals("4", seen.getJSONArray("V1").getJSONObject(0).getString("userRating"));

        p.findViewById(R.id.show_contacts).performClick();
        Intent list = host.nextActivityIntent(2000);
        assertEquals(UserListFragmentActivity.class.getName(), list.getComponent().getClassName());
        UserListFragmentActivity l = host.start(UserListFragmentActivity.class, list);
        View root = l.getWindow().getDecorView();
        assertTrue("Bob's contacts", host.pump(10000, () -> AppHost.texts(root).contains("Carol")));
        assertEquals(l.getString(R.string.contact_list_title, 1), String.valueOf(l.getSupportActionBar().getSubtitle()));
        tapRow(root, "Carol");
        Intent carolProfile = host.nextActivityIntent(2000);
        assertEquals(UserProfileActivity.class.getName(), carolProfile.getComponent().getClassName());
        assertEquals(carol, carolProfile.getStringExtra(UserProfileActivity.INPUT_SBCODE));
    }

    /** Whether the view shows a red bitmap (a JPEG of pure red decodes close to it). */
    private static boolean isRed(ImageView v) {
        if (!(v.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) return false;
        int c = ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap().getPixel(10, 10);
        return Color.red(c) > 0xf0 && Color.green(c) < 0x10 && Color.blue(c) < 0x10;
    }

    /** A square picture file of the given side, as a gallery would hold it. */
    private android.net.Uri picture(int side, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.File f = new java.io.File(host.app.getCacheDir(), "gallery-" + side + ".png");
        try (java.io.OutputStream o = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return android.net.Uri.fromFile(f);
    }

    @Test
    public void editOwnProfileAndPictureThroughGalleryAndCrop() throws Exception {
        // as registered: the birth date was given at sign-up
        host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA, new JSONObject().put("userName", "Ann").put("userLastName", "Lee")
            .put("userGender", "F").put("userDOB", "05-03-1990").put("userAbout", "hello"));
        host.logIn("ann@example.com", "secret123");
        UserProfileActivity own = openProfile(m_ann, "Ann");
        assertTrue(shows(own, R.id.edit_profile));
        assertFalse("no request to oneself", shows(own, R.id.send_request));
        own.findViewById(R.id.edit_profile).performClick();
        Intent edit = host.nextActivityIntent(2000);
        assertEquals(UserDataActivity.class.getName(), edit.getComponent().getClassName());
        UserDataActivity d = host.start(UserDataActivity.class, edit);
        assertEquals("Lee", ((TextView) d.findViewById(R.id.lastNameEditText)).getText().toString());
        ((TextView) d.findViewById(R.id.nameEditText)).setText("Annie");

        // picture: gallery, then the crop app (the device has one)
        android.content.ComponentName cropper = new android.content.ComponentName("com.example.gallery", "com.example.gallery.Crop");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(cropper);
        android.content.IntentFilter cropFilter = new android.content.IntentFilter("com.android.camera.action.CROP");
        cropFilter.addCategory(Intent.CATEGORY_DEFAULT);
        cropFilter.addDataType("image/*");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(cropper, cropFilter);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        d.findViewById(R.id.img_profile_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // "get photo"
        ShadowActivity.IntentForResult pick = startedForResult(d, Intent.ACTION_PICK);
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(600, Color.BLUE)));
        ShadowActivity.IntentForResult cropped = startedForResult(d, "com.android.camera.action.CROP");
        assertTrue("a big picture goes to the cropper", cropped != null);
        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        shadowOf(d).receiveResult(cropped.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));

        assertTrue(host.menuClick(d, R.id.ok));
        assertTrue("profile saved, then the picture", host.pump(15000, () -> d.isFinishing()));
        JSONObject me = host.server.requestAs(m_bob, CApiEventTypes.API_EVENT_TYPE_GET_PROFILE, new JSONObject().put("SBCode", m_ann)).getJSONArray("V1").getJSONObject(0);
        assertEquals("Annie", me.getString("userName"));
        String md5 = me.getString("userProfilePicMD5");
        assertFalse(md5.isEmpty());

        // back on the own profile: the picture is served back by the server and shown
        Intent back = host.nextActivityIntent(2000);
        assertEquals(UserProfileActivity.class.getName(), back.getComponent().getClassName());
        new java.io.File(host.app.getCacheDir(), "ProfPics/" + md5 + ".jpg").delete();
        UserProfileActivity again = openProfile(m_ann, "Annie");
        ImageView pic = (ImageView) again.findViewById(R.id.profile_pic);
        assertTrue("the cropped red picture", host.pump(10000, () -> isRed(pic)));
    }

    @Test
    public void turningTheProfileEditorWhileThePictureLoadsClosesTheOldScreensDialog() throws Exception {
        host.logIn("ann@example.com", "secret123");
        Intent edit = new Intent(host.app, UserDataActivity.class).putExtra(UserDataActivity.INPUT_TYPE, UserDataActivity.TYPE_EDIT_MYPROFILE);
        org.robolectric.android.controller.ActivityController<UserDataActivity> screen = Robolectric.buildActivity(UserDataActivity.class, edit).setup().visible();
        host.pump(200, null);
        UserDataActivity d = screen.get();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        d.findViewById(R.id.img_profile_pic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // "get photo"
        ShadowActivity.IntentForResult pick = startedForResult(d, Intent.ACTION_PICK);
        // the gallery hands over a content URI and is slow to read it
        android.net.Uri gallery = android.net.Uri.parse("content://com.example.gallery/images/7");
        byte[] red = java.nio.file.Files.readAllBytes(new java.io.File(picture(200, Color.RED).getPath()).toPath());
        java.util.concurrent.CountDownLatch read = new java.util.concurrent.CountDownLatch(1);
        shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(gallery, () -> {
            try { read.await(10, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
            return new java.io.ByteArrayInputStream(red);
        });
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gallery));
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("loading", loading.isShowing() && AppHost.texts(loading.getWindow().getDecorView()).contains(d.getString(R.string.loading_image)));

        screen.recreate(); // the screen turns before the picture is loaded
        assertFalse("the old screen's dialog closes with it", loading.isShowing());
        read.countDown();
        ImageView pic = (ImageView) screen.get().findViewById(R.id.img_profile_pic);
        assertTrue("the turned screen shows the small picture uncropped", host.pump(10000, () -> isRed(pic)));
    }

    @Test
    public void theProfileEditorRefusesAShortName() throws Exception {
        host.server.requestAs(m_ann, CApiEventTypes.API_EVENT_TYPE_UPLOAD_PROFILE_DATA, new JSONObject().put("userName", "Ann").put("userLastName", "Lee")
            .put("userGender", "F").put("userDOB", "05-03-1990").put("userAbout", "hello"));
        host.logIn("ann@example.com", "secret123");
        Intent edit = new Intent(host.app, UserDataActivity.class).putExtra(UserDataActivity.INPUT_TYPE, UserDataActivity.TYPE_EDIT_MYPROFILE);
        UserDataActivity d = host.start(UserDataActivity.class, edit);
        ((TextView) d.findViewById(R.id.nameEditText)).setText("Al");
        assertTrue(host.menuClick(d, R.id.ok));
        assertEquals(d.getString(R.string.error_no_name), AppHost.latestToast());
        assertFalse(d.isFinishing());
        host.pump(500, null);
        JSONObject me = host.server.requestAs(m_bob, CApiEventTypes.API_EVENT_TYPE_GET_PROFILE, new JSONObject().put("SBCode", m_ann)).getJSONArray("V1").getJSONObject(0);
        assertEquals("nothing uploaded", "Ann", me.getString("userName"));
    }

    @Test
    public void avatarsLoadFromTheServerAndThePictureOpensFullSize() throws Exception {
        host.server.makeContacts(m_ann, m_bob);
        String md5 = host.server.setProfilePic(m_bob, jpeg(Color.RED));
        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        main.getSlidingMenu().showSecondaryMenu(false);
        View panel = main.findViewById(R.id.rightFrame);
        assertTrue(host.pump(10000, () -> AppHost.texts(panel).contains("Bob")));
        View row = find(panel, "Bob");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ImageView avatar = firstImage((ViewGroup) row);
        assertTrue("the contact's avatar, through ProfilePicManager", host.pump(10000, () -> isRed(avatar)));

        UserProfileActivity p = openProfile(m_bob);
        ImageView pic = (ImageView) p.findViewById(R.id.profile_pic);
        assertTrue(host.pump(10000, () -> isRed(pic)));
        pic.performClick();
        Intent full = host.nextActivityIntent(2000);
        assertEquals(ProfilePictureViewerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(md5, full.getStringExtra(ProfilePictureViewerActivity.INPUT_MD5));
        ProfilePictureViewerActivity viewer = host.start(ProfilePictureViewerActivity.class, full);
        assertTrue(host.pump(10000, () -> isRed((ImageView) viewer.findViewById(R.id.image_view))));
    }

    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        return o.toByteArray();
    }

    private static ImageView firstImage(ViewGroup g) {
        for (int k = 0; k < g.getChildCount(); k++) {
            View v = g.getChildAt(k);
            if (v instanceof ImageView && v.getVisibility() == View.VISIBLE) return (ImageView) v;
            if (v instanceof ViewGroup && firstImage((ViewGroup) v) != null) return firstImage((ViewGroup) v);
        }
        return null;
    }

    @Test
    public void inviteFriendsFromTheAddressBook() throws Exception {
        String carol = host.server.createAccount("carol@example.com", "secret123", "Carol");
        AddressBook.ROWS.add(new String[] {"Carol C", "", "carol@example.com"});
        AddressBook.ROWS.add(new String[] {"Dave D", "", "dave@example.com"});
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        main.getSlidingMenu().showSecondaryMenu(false);
        main.findViewById(R.id.rightFrame).findViewById(R.id.btn_invite_friends).performClick();
        ListView how = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Email", how.getAdapter().getItem(0).toString());
        how.performItemClick(null, 0, 0);
        Intent invite = host.nextActivityIntent(5000);
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());

        InviteFriendsActivity a = host.start(InviteFriendsActivity.class, invite);
        View root = a.getWindow().getDecorView();
        assertTrue("the address book's e-mails", host.pump(10000, () -> AppHost.texts(root).contains("dave@example.com")));
        tapRow(root, "Carol C");
        tapRow(root, "Dave D");
        a.findViewById(R.id.ok).performClick();
        assertTrue(host.pump(10000, () -> a.isFinishing()));
        assertEquals(a.getString(R.string.invite_response_success), AppHost.latestToast());
        assertEquals("a user found by e-mail becomes a contact", "101", mask(carol, m_ann));
        assertTrue("the others are invited by mail", host.server.sentMails().stream().anyMatch(m -> m[0].equals("dave@example.com")));
        assertFalse(host.server.sentMails().stream().anyMatch(m -> m[0].equals("carol@example.com")));
    }

    /** The next activity the screen started for a result with the action, waiting for it. */
    private ShadowActivity.IntentForResult startedForResult(Activity a, String action) throws Exception {
        ShadowActivity.IntentForResult[] got = new ShadowActivity.IntentForResult[1];
        host.pump(10000, () -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
                if (action.equals(r.intent.getAction())) return (got[0] = r) != null;
            return false;
        });
        return got[0];
    }

    private String sendAs(String from, String to, String text) throws Exception {
        try {
            host.server.requestAs(from, CApiEventTypes.API_EVENT_TYPE_SEND_MESSAGES_TO_USER, new JSONObject().put("SBCode", to).put("msgText", text).put("msgUniqueId", text));
            return "sent";
        } catch (RuntimeException e) {
            return "refused";
        }
    }
}
