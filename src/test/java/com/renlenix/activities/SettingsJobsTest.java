package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.fragments.MainSettingsFragment;
import com.renlenix.fragments.NotificationsSettingsFragment;
import com.renlenix.spotbroslib.AboutActivity;
import com.renlenix.spotbroslib.ChangeBackgroundActivity;
import com.renlenix.spotbroslib.InviteFriendsActivity;
import com.renlenix.spotbroslib.LicenseActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.MyChatsOrganizationActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SettingsActivity;
import com.renlenix.spotbroslib.ShowTermsActivity;
import com.renlenix.utils.ProcessSettings;
import com.renlenix.utils.Utils;
import com.renlenix.api.events.CApiEventTypes;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings jobs, from the program's start against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final int GET_USER_SETTINGS = CApiEventTypes.API_EVENT_TYPE_GET_USER_SETTINGS, SET_USER_SETTINGS = CApiEventTypes.API_EVENT_TYPE_SET_USER_SETTINGS;
    private AppHost host;
    private String m_me;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        m_me = host.server.createAccount("ann@example.com", "secret123", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        PeopleJobsTest.AddressBook.ROWS.clear();
        host.stop();
    }

    private static ProcessSettings settings() {
        return ActivityBase.getInstance().getSettings();
    }

    /** The settings the server holds for me, as the next log in reads them: V1 general, V2 contact list, V3 push. */
    private JSONObject serverSettings() {
        try {
            return host.server.requestAs(m_me, GET_USER_SETTINGS, new JSONObject());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean serverGeneral(String key, Object value) {
        try {
            JSONObject general = new JSONObject(serverSettings().getString("V1"));
            return general.has(key) && String.valueOf(value).equals(general.get(key).toString());
        } catch (Exception e) {
            return false;
        }
    }

    private SettingsActivity logInAndOpenSettings() throws Exception {
        host.logIn("ann@example.com", "secret123");
        return host.start(SettingsActivity.class, new Intent(host.app, SettingsActivity.class));
    }

    /** A tap on a preference row (its own view inside the preference). */
    private static void tap(Activity a, int prefId) {
        ((ViewGroup) a.findViewById(prefId)).getChildAt(0).performClick();
    }

    /** Picks an entry of a list preference: opens its dialog and taps the row showing that text. */
    private void choose(Activity a, int prefId, String entry) throws Exception {
        tap(a, prefId);
        host.pump(100, null);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError("no entry " + entry);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void settingsAreReadBackAtLogInAndALocationChangeIsUploaded() throws Exception {
        JSONObject general = new JSONObject().put("location_key", false).put("mute_renlenix", true);
        host.server.requestAs(m_me, SET_USER_SETTINGS, new JSONObject().put("userMiscSettings", general.toString()));
        SettingsActivity s = logInAndOpenSettings();
        assertTrue(host.pump(5000, () -> !settings().isLocationEnabled()));
        assertTrue(settings().getRenlenixMuted());
        host.pump(200, null);
        View row = s.findViewById(R.id.enableLocationCheckBoxPreference);
        android.widget.CheckBox box = (android.widget.CheckBox) row.findViewById(R.id.checkBox);
        assertFalse(box.isChecked());
        int[] title = new int[2], summary = new int[2], at = new int[2];
        row.findViewById(R.id.preferenceTitle).getLocationOnScreen(title);
        row.findViewById(R.id.preferenceSummary).getLocationOnScreen(summary);
        box.getLocationOnScreen(at);
        assertTrue("the row reads its title, then its summary", title[1] < summary[1]);
        assertTrue("its check box beside them, with no label", at[0] > title[0] && at[1] < summary[1] && box.getText().length() == 0);

        tap(s, R.id.enableLocationCheckBoxPreference);
        assertTrue(settings().isLocationEnabled());
        assertTrue(host.pump(5000, () -> serverGeneral("location_key", true)));
        assertTrue("the rest of the settings travel with it", serverGeneral("mute_renlenix", true));
    }

    @Test
    public void switchesOfTheAlertsAndInterfaceAreStoredAndUploaded() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        boolean muted = settings().getRenlenixMuted(), noText = settings().getRemoveTextOnNotifications(),
                landscape = settings().getAllowLandscapeMode();
        tap(s, R.id.muteRenlenixCheckBoxPreference);
        tap(s, R.id.showTextOnNotificationPreference);
        tap(s, R.id.landscapeModeCheckBoxPreference);
        assertEquals(!muted, settings().getRenlenixMuted());
        assertEquals(!noText, settings().getRemoveTextOnNotifications());
        assertEquals(!landscape, settings().getAllowLandscapeMode());
        assertTrue(host.pump(5000, () -> serverGeneral("mute_renlenix", !muted)
                && serverGeneral("removeTextOnNotifications", !noText) && serverGeneral("allow_landscape_mode", !landscape)));
    }

    @Test
    public void contactListPrivacyAndVibrationAreChosenFromTheirLists() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        String[] privacyEntries = s.getResources().getStringArray(R.array.pref_share_contacts_entries);
        String[] privacyValues = s.getResources().getStringArray(R.array.pref_share_contacts_values);
        int none = java.util.Arrays.asList(privacyValues).indexOf(ProcessSettings.CONTACT_LIST_NONE_VALUE);
        choose(s, R.id.shareContactsListPreference, privacyEntries[none]);
        assertEquals(ProcessSettings.CONTACT_LIST_NONE_VALUE, settings().getContactListPrivacy());
        assertTrue("the server gets the privacy as its code (0 none)",
                host.pump(5000, () -> "0".equals(serverSettings().optString("V2"))));

        String[] vibEntries = s.getResources().getStringArray(R.array.pref_vibration_entries);
        String[] vibValues = s.getResources().getStringArray(R.array.pref_vibration_values);
        int never = java.util.Arrays.asList(vibValues).indexOf(ProcessSettings.VIBRATE_VALUE_NEVER);
        choose(s, R.id.vibrationListPreference, vibEntries[never]);
        assertEquals(ProcessSettings.VIBRATE_VALUE_NEVER, settings().getVibrateGeneral());
        assertTrue(host.pump(5000, () -> serverGeneral("list_vibration", ProcessSettings.VIBRATE_VALUE_NEVER)));
    }

    @Test
    public void aNewFontSizeIsConfirmedThenTheMainScreenRestarts() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        String[] entries = s.getResources().getStringArray(R.array.pref_font_size_entries);
        String[] values = s.getResources().getStringArray(R.array.pref_font_size_values);
        int large = java.util.Arrays.asList(values).indexOf(ProcessSettings.TEXT_SIZE_LARGE_VALUE);
        choose(s, R.id.fontSizeListPreference, entries[large]);
        assertEquals("a tap alone does not apply it", ProcessSettings.TEXT_SIZE_DEFAULT_VALUE, settings().getTextSize());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
        assertEquals(ProcessSettings.TEXT_SIZE_LARGE_VALUE, settings().getTextSize());
        Intent restart = host.nextActivityIntent(1000);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(host.pump(5000, () -> serverGeneral("text_size", ProcessSettings.TEXT_SIZE_LARGE_VALUE)));
    }

    @Test
    public void stateOfServiceFollowsTheConnection() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        MainSettingsFragment f = (MainSettingsFragment) s.getSupportFragmentManager().findFragmentByTag("settingsFragment")
                .getChildFragmentManager().findFragmentByTag("page");
        TextView state = (TextView) f.getView().findViewById(R.id.stateOfServiceDummyPreference).findViewById(R.id.preferenceTitle);
        assertTrue(host.pump(5000, () -> s.getString(R.string.online).equals(state.getText().toString())));
        host.server.stop();
        assertTrue(host.pump(10000, () -> !s.getString(R.string.online).equals(state.getText().toString())));
    }

    @Test
    public void shareTheAppOffersTheInvitationText() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        tap(s, R.id.inviteYourFriendsDummyPreference);
        Intent chooser = host.nextActivityIntent(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(s.getString(R.string.play_short_url)));
    }

    @Test
    public void theOneTerabytePromotionIsTakenUpByInvitingTenFriends() throws Exception {
        for (int i = 0; i < 10; i++)
            PeopleJobsTest.AddressBook.ROWS.add(new String[] {"Friend " + i, "", "friend" + i + "@example.com"});
        Robolectric.setupContentProvider(PeopleJobsTest.AddressBook.class, ContactsContract.AUTHORITY);
        SettingsActivity s = logInAndOpenSettings();
        assertTrue(s.findViewById(R.id.activateYourTBDummyPreference).isShown());
        assertFalse(s.findViewById(R.id.activationCodeDummyPreference).isShown());
        tap(s, R.id.activateYourTBDummyPreference);
        host.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent promo = host.nextActivityIntent(1000);
        assertEquals(InviteFriendsActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("com.renlenix.actions.ACTION_ACTIVATE_PROMO", promo.getAction());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(s);
        InviteFriendsActivity a = host.start(InviteFriendsActivity.class, promo);
        ListView list = listIn(a.getWindow().getDecorView());
        assertTrue("the address book's e-mails", host.pump(10000, () -> list.getCount() == 10));
        for (int i = 0; i < 3; i++) list.performItemClick(null, i, i);
        a.findViewById(R.id.ok).performClick();
        assertEquals(a.getString(R.string.select_at_least_x_recipients, 10), AppHost.latestToast());
        host.pump(1000, null);
        assertFalse(a.isFinishing());
        assertTrue("nothing is sent", host.server.sentMails().isEmpty());

        for (int i = 3; i < 10; i++) list.performItemClick(null, i, i);
        a.findViewById(R.id.ok).performClick();
        assertTrue(host.pump(10000, () -> a.isFinishing()));
        assertEquals(a.getString(R.string.invite_response_success), AppHost.latestToast());
        assertEquals("the ten are invited by mail", 10, host.server.sentMails().size());
        String code = settings().getPromoActivationCode();
        assertTrue("the new code is uploaded", host.pump(5000, () -> serverGeneral("promo_activation_code", code)));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(s);
        host.pump(200, null);
        assertTrue(AppHost.texts(s.findViewById(R.id.activationCodeDummyPreference))
                .contains(s.getString(R.string.setting_activation_code_title, code)));
        assertFalse(s.findViewById(R.id.activateYourTBDummyPreference).isShown());
    }

    /** A field of one entry of the push settings the server holds (UMNOT contacts, GMNOT groups, SMNOT spots). */
    private String pushSetting(String name, String field) {
        try {
            JSONArray push = new JSONArray(serverSettings().getString("V3"));
            for (int i = 0; i < push.length(); i++)
                if (name.equals(push.getJSONObject(i).getString("generalSettingName")))
                    return push.getJSONObject(i).optString(field);
        } catch (Exception e) {
        }
        return "";
    }

    @Test
    public void notificationsAreSwitchedAndGivenASoundAndUploaded() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        tap(s, R.id.notificationsSectionPreference);
        host.pump(300, null);
        assertTrue(s.getSupportFragmentManager().findFragmentByTag("settingsFragment").getChildFragmentManager()
                .findFragmentByTag("page") instanceof NotificationsSettingsFragment);
        assertTrue(settings().getContactNotificationEnabled());
        tap(s, R.id.contactsNotificationEnabledCheckBoxPreference);
        assertFalse(settings().getContactNotificationEnabled());
        assertTrue(host.pump(5000, () -> pushSetting("UMNOT", "onOff").equals("0")));

        // the groups' sound: the system's default ringtone
        tap(s, R.id.groupNotificationSoundRingtonePreference);
        host.pump(200, null);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = listIn(d.getWindow().getDecorView());
        list.performItemClick(null, 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
        String ringtone = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION).toString();
        assertEquals(ringtone, settings().getGroupNotificationSound());
        assertTrue(host.pump(5000, () -> pushSetting("GMNOT", "sound").equals(ringtone)));
        s.onBackPressed();
        host.pump(300, null);
        assertTrue(s.getSupportFragmentManager().findFragmentByTag("settingsFragment").getChildFragmentManager()
                .findFragmentByTag("page") instanceof MainSettingsFragment);
    }

    @Test
    public void aPredefinedChatBackgroundIsAppliedAndUploaded() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        tap(s, R.id.changeChatBackgroundPreference);
        ChangeBackgroundActivity bg = (ChangeBackgroundActivity) host.startNext();
        bg.findViewById(R.id.selectPredefinedBtn).performClick();
        host.pump(200, null);
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(null, 0, 0);
        bg.findViewById(R.id.okBtn).performClick();
        assertTrue(bg.isFinishing());
        assertEquals("#" + ProcessSettings.CHAT_BACKGROUND_PREDEFINED_SPIRALS, settings().getChatBackgroundPath());
        assertTrue(host.pump(5000, () -> serverGeneral("chat_background_path", "#" + ProcessSettings.CHAT_BACKGROUND_PREDEFINED_SPIRALS)));
    }

    /** Logs in and opens the main screen's settings tab, as the navigation menu does. */
    private MainActivity logInAndOpenTheSettingsTab() throws Exception {
        MainActivity main = host.start(MainActivity.class, host.logIn("ann@example.com", "secret123"));
        main.onNavigationItemSelected(3);
        host.pump(300, null);
        return main;
    }

    @Test
    public void anotherChatListOrganizationRestartsTheMainScreen() throws Exception {
        MainActivity main = logInAndOpenTheSettingsTab();
        tap(main, R.id.myChatsOrganizationPreference);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        MyChatsOrganizationActivity org = host.start(MyChatsOrganizationActivity.class, open);
        org.findViewById(R.id.option_alltogether).performClick();
        assertEquals(ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER, settings().getMyChatsOrganization());
        assertTrue(host.pump(5000, () -> serverGeneral("mychats_organization", ProcessSettings.MYCHATS_ORGANIZATION__ALLTOGETHER)));
        org.finish();
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), host.nextActivityIntent(1000).getComponent().getClassName());
    }

    /** Opens the account section of the settings tab and taps one of its rows. */
    private MainActivity openAccountRow(int prefId) throws Exception {
        MainActivity main = logInAndOpenTheSettingsTab();
        tap(main, R.id.accountEmailListPreference);
        host.pump(200, null);
        tap(main, prefId);
        host.pump(200, null);
        return main;
    }

    /** Picks an item of the menu dialog showing. */
    private void pickMenuItem(String title) throws Exception {
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                host.pump(200, null);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** Types into the input dialog showing and presses its positive button. */
    private void answer(String text) throws Exception {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        editIn(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200, null);
    }

    private static android.widget.EditText editIn(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private String shownMessage() {
        TextView m = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private void changeEmail(MainActivity main, String password, String email, String confirmation) throws Exception {
        pickMenuItem("Change email");
        answer(password);
        if (email == null) return;
        answer(email);
        answer(confirmation);
    }

    @Test
    public void theEmailIsChangedAfterThePasswordIsChecked() throws Exception {
        MainActivity main = openAccountRow(R.id.accountSettingsEmailPreference);
        changeEmail(main, "secret123", "ann.new@example.com", "ann.new@example.com");
        assertTrue(host.pump(5000, () -> m_me.equals(host.server.sbcodeOf("ann.new@example.com"))));
        assertTrue(host.pump(5000, () -> "ann.new@example.com".equals(settings().getUserAccountEmail())));
        assertEquals(main.getString(R.string.dlg_email_changed_ok_msg, "ann.new@example.com"), shownMessage());
    }

    @Test
    public void aWrongPasswordUnequalOrMalformedEmailsChangeNothing() throws Exception {
        MainActivity main = openAccountRow(R.id.accountSettingsEmailPreference);
        changeEmail(main, "wrong", null, null);
        assertEquals(main.getString(R.string.dlg_wrong_pwd_msg), AppHost.latestToast());

        tap(main, R.id.accountSettingsEmailPreference);
        host.pump(200, null);
        changeEmail(main, "secret123", "ann.new@example.com", "ann.other@example.com");
        assertEquals(main.getString(R.string.dlg_emails_dont_match_msg), AppHost.latestToast());

        tap(main, R.id.accountSettingsEmailPreference);
        host.pump(200, null);
        changeEmail(main, "secret123", "ann.example.com", "ann.example.com");
        assertTrue("the server refuses a malformed address",
                host.pump(5000, () -> main.getString(R.string.dlg_pwd_email_already_exists).equals(AppHost.latestToast())));
        assertEquals(m_me, host.server.sbcodeOf("ann@example.com"));
        assertEquals("ann@example.com", settings().getUserAccountEmail());
    }

    @Test
    public void aValidationMailIsAskedFor() throws Exception {
        MainActivity main = openAccountRow(R.id.accountSettingsEmailPreference);
        pickMenuItem("Validate email");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.pump(5000, () -> {
            for (String[] m : host.server.sentMails())
                if (m[0].equals("ann@example.com")) return true;
            return false;
        }));
        assertTrue(host.pump(5000, () -> main.getString(R.string.dlg_validation_email_sent_msg).equals(shownMessage())));
    }

    @Test
    public void aNewPasswordIsUsedByTheNextLogIn() throws Exception {
        MainActivity main = openAccountRow(R.id.accountSettingsPasswordPreference);
        answer("newpass456");
        answer("newpass456");
        assertTrue(host.pump(5000, () -> main.getString(R.string.dlg_pwd_update_ok_msg).equals(shownMessage())));
        assertTrue(Utils.GetMd5DigestString("newpass456").equalsIgnoreCase(ActivityBase.getInstance().getDataBase().GetPassword()));
        // the link drops; the service logs in again by itself, with the password it now holds
        host.server.dropConnection(m_me);
        assertTrue(host.pump(3000, () -> !host.server.isOnline(m_me)));
        assertTrue(host.pump(20000, () -> host.server.isOnline(m_me)));
    }

    @Test
    public void aboutOffersLicencesAndTheSupportMail() throws Exception {
        host.logIn("ann@example.com", "secret123");
        AboutActivity about = host.start(AboutActivity.class, new Intent(host.app, AboutActivity.class));
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
        about.findViewById(R.id.contactUsButton).performClick();
        Intent chooser = host.nextActivityIntent(1000);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(about.getString(R.string.support_email), mail.getData().getSchemeSpecificPart());

        about.findViewById(R.id.absLicenseImageView).performClick();
        LicenseActivity licence = (LicenseActivity) host.startNext();
        TextView text = (TextView) licence.findViewById(R.id.textView);
        String expected = new java.util.Scanner(about.getResources().openRawResource(R.raw.abs_license), "UTF-8").useDelimiter("\\A").next();
        assertTrue(host.pump(5000, () -> text.getText().toString().trim().equals(expected.trim())));
    }

    @Test
    public void theTermsAreLoadedFromTheServerAndAccepted() throws Exception {
        ShowTermsActivity terms = host.start(ShowTermsActivity.class, new Intent(host.app, ShowTermsActivity.class));
        WebView web = (WebView) terms.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/aviso_legals.php"));
        assertFalse("no answer before the page has loaded", terms.findViewById(R.id.acceptButton).isEnabled() || terms.findViewById(R.id.rejectButton).isEnabled());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        terms.findViewById(R.id.acceptButton).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    @Test
    public void thePromotionDialogsOtherButtonChangesNothingAndEnterpriseBehaviourShowsNoPromotionRow() throws Exception {
        SettingsActivity s = logInAndOpenSettings();
        tap(s, R.id.activateYourTBDummyPreference);
        host.pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("nothing is opened", null, host.nextActivityIntent(500));
        assertTrue(s.findViewById(R.id.activateYourTBDummyPreference).isShown());
        assertTrue(android.text.TextUtils.isEmpty(settings().getPromoActivationCode()));
        assertFalse(new JSONObject(serverSettings().getString("V1")).has("promo_activation_code"));

        String behaviour = com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR;
        com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR = com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR_IMBOX;
        try {
            SettingsActivity e = host.start(SettingsActivity.class, new Intent(host.app, SettingsActivity.class));
            for (int row : new int[] { R.id.activateYourTBDummyPreference, R.id.activationCodeDummyPreference, R.id.promoEnabledDummyPreference })
                assertFalse(e.findViewById(row).isShown());
        } finally {
            com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR = behaviour;
        }
    }
}
