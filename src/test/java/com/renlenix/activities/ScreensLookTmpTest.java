package com.renlenix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.renlenix.spotbroslib.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** Throwaway: screenshots of every screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScreensLookTmpTest {
    private AppHost host;
    private String ann, bob;
    private static final String DIR = "/tmp/w9-shots/";

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    interface Step { Activity run() throws Exception; }

    private Activity shot(String name, Step s) {
        try {
            Activity a = s.run();
            host.pump(1500, null);
            AppHost.screenshot(a, DIR + name + ".png");
            System.out.println("SHOT " + name + "\n" + AppHost.texts(a.getWindow().getDecorView()));
            return a;
        } catch (Throwable t) {
            System.out.println("SHOTFAIL " + name + " " + t);
            t.printStackTrace(System.out);
            return null;
        }
    }

    private boolean menuClick(Activity a, int id) throws Exception {
        android.view.Menu menu = new RoboMenu(a) {
            @Override
            public boolean hasVisibleItems() {
                for (int k = 0; k < size(); k++) if (getItem(k).isVisible()) return true;
                return false;
            }
        };
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        if (!a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) return false;
        android.view.MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled()) return false;
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        host.pump(200, null);
        return true;
    }

    @Test
    public void screens() throws Exception {
        ann = host.server.createAccount("ann@example.com", "secret123", "Ann");
        bob = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.makeContacts(ann, bob);
        String spot = host.server.requestAs(bob, 285212747, new org.json.JSONObject().put("spotName", "Hikers").put("spotDesc", "Trails")
                .put("latitude", 40.4).put("longitude", -3.7).put("language", "EN").put("category", 0).put("tags", new org.json.JSONArray().put("hiking"))).getString("V1");
        try { host.server.requestAs(ann, 285212739, new org.json.JSONObject().put("GSSBCode", spot)); } catch (Throwable t) { System.out.println("JOINFAIL " + t); }
        host.server.requestAs(bob, 285212697, new org.json.JSONObject().put("SBCode", ann).put("msgText", "Hello Ann")
                .put("msgUniqueId", "u1"));
        shot("01_login", () -> {
            host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
            Activity l = host.startNext();
            return l;
        });
        shadowOf(host.app).clearNextStartedActivities();
        Intent mainI = host.logIn("ann@example.com", "secret123");
        MainActivity main = host.start(MainActivity.class, mainI);
        host.pump(3000, null);
        shot("02_main", () -> main);
        shot("03_menu", () -> { main.getSlidingMenu().showMenu(false); return main; });
        shot("04_discover", () -> { main.findViewById(R.id.menu_discover).performClick(); host.pump(1500, null); main.getSlidingMenu().showContent(false); return main; });
        shot("05_cloud", () -> { main.getSlidingMenu().showMenu(false); main.findViewById(R.id.menu_my_cloud).performClick(); host.pump(1500, null); main.getSlidingMenu().showContent(false); return main; });
        shot("06_settings", () -> { main.getSlidingMenu().showMenu(false); main.findViewById(R.id.menu_settings).performClick(); host.pump(1500, null); main.getSlidingMenu().showContent(false); return main; });
        shot("07_chats", () -> { main.getSlidingMenu().showMenu(false); main.findViewById(R.id.menu_my_chats).performClick(); host.pump(1500, null); main.getSlidingMenu().showContent(false); return main; });
        shot("08_contacts", () -> { main.getSlidingMenu().showSecondaryMenu(false); host.pump(1500, null); return main; });
        shadowOf(host.app).clearNextStartedActivities();
        ChatActivity[] chat = new ChatActivity[1];
        shot("10_chat", () -> {
            Intent i = new Intent(host.app, ChatActivity.class);
            i.putExtra("sbcode", bob);
            i.putExtra("chatType", "C");
            i.putExtra("gender", "M");
            return chat[0] = host.start(ChatActivity.class, i);
        });
        shot("11_chat_options", () -> {
            menuClick(chat[0], R.id.showOptionsMenu);
            ShadowActivity.IntentForResult asked = shadowOf(chat[0]).peekNextStartedActivityForResult();
            return host.start(ChatOptionsActivity.class, asked.intent);
        });
        shot("12_spot_chat", () -> {
            Intent i = new Intent(host.app, ChatActivity.class);
            i.putExtra("sbcode", spot);
            i.putExtra("chatType", "S");
            return chat[0] = host.start(ChatActivity.class, i);
        });
        shot("13_spot_chat_options", () -> {
            shadowOf(chat[0]).clearNextStartedActivities();
            menuClick(chat[0], R.id.showOptionsMenu);
            ShadowActivity.IntentForResult asked = shadowOf(chat[0]).peekNextStartedActivityForResult();
            return host.start(ChatOptionsActivity.class, asked.intent);
        });
        shot("14_user_profile", () -> host.start(UserProfileActivity.class,
                new Intent(host.app, UserProfileActivity.class).putExtra(UserProfileActivity.INPUT_SBCODE, bob)));
        shot("15_spot_profile", () -> host.start(SpotProfileActivity.class,
                new Intent(host.app, SpotProfileActivity.class).putExtra("sbcode", spot)));
        shot("16_spot_data", () -> host.start(SpotDataActivity.class, new Intent(host.app, SpotDataActivity.class)));
        shot("17_sbmail_editor", () -> host.start(SBMailEditorActivity.class,
                new Intent(host.app, SBMailEditorActivity.class).putExtra(SBMailEditorActivity.INPUT_CHAT_SBCODE, bob)));
        shot("18_cloud", () -> host.start(CloudActivity.class, new Intent(host.app, CloudActivity.class)
                .putExtra(CloudActivity.INPUT_SBCODE, spot).putExtra(CloudActivity.INPUT_MODE, CloudActivity.MODE_SPOT_CLOUD)));
        shot("19_settings_activity", () -> host.start(SettingsActivity.class, new Intent(host.app, SettingsActivity.class)));
        shot("20_about", () -> host.start(AboutActivity.class, new Intent(host.app, AboutActivity.class)));
        shot("21_license", () -> host.start(LicenseActivity.class, new Intent(host.app, LicenseActivity.class)));
        shot("22_terms", () -> host.start(ShowTermsActivity.class, new Intent(host.app, ShowTermsActivity.class)));
        shot("23_new_account", () -> host.start(NewAccountActivity.class, new Intent(host.app, NewAccountActivity.class)));
        shot("24_invite", () -> host.start(InviteFriendsActivity.class, new Intent(host.app, InviteFriendsActivity.class)));
        shot("25_chats_org", () -> host.start(MyChatsOrganizationActivity.class, new Intent(host.app, MyChatsOrganizationActivity.class)));
        shot("26_change_bg", () -> host.start(ChangeBackgroundActivity.class, new Intent(host.app, ChangeBackgroundActivity.class)));
        shot("27_user_data", () -> host.start(UserDataActivity.class, new Intent(host.app, UserDataActivity.class)));
        shot("28_suggested", () -> host.start(SuggestedSpotsActivity.class, new Intent(host.app, SuggestedSpotsActivity.class)));
        shot("29_contact_picker", () -> host.start(ContactPickerActivity.class, new Intent(host.app, ContactPickerActivity.class)));
        shot("30_sbsearch", () -> host.start(SBSearchResultsActivity.class, new Intent(host.app, SBSearchResultsActivity.class)));
        shot("31_app_profile", () -> host.start(ApplicationProfileActivity.class, new Intent(host.app, ApplicationProfileActivity.class)));
        shot("32_report", () -> host.start(ReportMessageActivity.class, new Intent(host.app, ReportMessageActivity.class)));
        shot("33_share", () -> host.start(ShareAndForwardActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "a good read").setClass(host.app, ShareAndForwardActivity.class)));
        shot("34_youtube", () -> host.start(YouTubeSearchActivity.class, new Intent(host.app, YouTubeSearchActivity.class)));
        shot("35_music", () -> host.start(MusicSearchActivity.class, new Intent(host.app, MusicSearchActivity.class)));
        shot("36_location_picker", () -> host.start(LocationPickerActivity.class, new Intent(host.app, LocationPickerActivity.class)));
        shot("37_user_list", () -> host.start(UserListFragmentActivity.class, new Intent(host.app, UserListFragmentActivity.class)));
    }
}
