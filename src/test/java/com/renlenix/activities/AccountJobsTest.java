package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlenix.base.ActivityBase;
import com.renlenix.spotbroslib.LoginActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.NewAccountActivity;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.ShowTermsActivity;
import com.renlenix.spotbroslib.SuggestedSpotsActivity;
import com.renlenix.api.events.CApiEventTypes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs, from the program's start against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private LoginActivity startToLogin() throws Exception {
        host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
        Activity next = host.startNext();
        assertTrue("not logged in: the start routes to the login screen, not " + next, next instanceof LoginActivity);
        return (LoginActivity) next;
    }

    private MainActivity logInToMain(String email, String password) throws Exception {
        host.server.createAccount(email, password, "Ann");
        Intent main = host.logIn(email, password);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return host.start(MainActivity.class, main);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The message of the latest dialog shown, once it is showing. */
    private String dialogShown() throws Exception {
        String[] got = new String[1];
        host.pump(20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog) || !d.isShowing()) return false;
            TextView m = d.findViewById(android.R.id.message);
            got[0] = m == null ? null : m.getText().toString();
            return got[0] != null && got[0].length() > 0;
        });
        return got[0];
    }

    /** Clicks the first view under v that reacts to a click, as a tap on that row would. */
    private static void tap(View v) {
        if (v.hasOnClickListeners()) {
            v.performClick();
            return;
        }
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View c = ((ViewGroup) v).getChildAt(k);
                if (hasClickable(c)) {
                    tap(c);
                    return;
                }
            }
    }

    private static boolean hasClickable(View v) {
        if (v.hasOnClickListeners()) return true;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
                if (hasClickable(((ViewGroup) v).getChildAt(k))) return true;
        return false;
    }

    /** Taps the link the app made in a text (UIUtils.clickify). */
    private static void tapLink(TextView t) {
        ((android.text.Spanned) t.getText()).getSpans(0, t.length(), com.renlenix.utils.UIUtils.ClickSpan.class)[0].onClick(t);
    }

    /** The LoginActivity the app goes to next, started. */
    private LoginActivity nextLogin() throws Exception {
        Intent i = host.nextActivityIntent(30000);
        assertNotNull("the app goes to the login screen", i);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return host.start(LoginActivity.class, i);
    }

    @Test
    public void logInReachesTheMainScreenAndTheNextStartStaysThere() throws Exception {
        MainActivity main = logInToMain("ann@example.com", "secret123");
        assertEquals(6, ActivityBase.getInstance().getDataBase().GetStatus());
        assertFalse(main.isFinishing());
        // left sliding menu, chat list in front, contacts panel on the right
        View menu = main.findViewById(R.id.leftFrame);
        for (int id : new int[] {R.id.menu_my_chats, R.id.menu_discover, R.id.menu_my_cloud, R.id.menu_settings})
            assertNotNull(menu.findViewById(id));
        assertTrue(main.findViewById(R.id.chatsListView).isShown());
        assertNotNull(main.findViewById(R.id.rightFrame).findViewById(R.id.contactsListView));
        main.getSlidingMenu().showSecondaryMenu(false);
        assertTrue(main.findViewById(R.id.tabContainerView).isShown());

        // the program's next start: logged in, the main screen stays
        shadowOf(host.app).clearNextStartedActivities();
        MainActivity again = host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
        assertFalse(again.isFinishing());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void anEmptyEmailIsRefusedByTheApp() throws Exception {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.startSessionButton).performClick();
        assertEquals(login.getString(R.string.error_email), AppHost.latestToast());
    }

    @Test
    public void aWrongPasswordShowsTheAppsErrorDialog() throws Exception {
        host.server.createAccount("ann@example.com", "secret123", "Ann");
        LoginActivity login = startToLogin();
        type(login, R.id.emailEditText, "ann@example.com");
        type(login, R.id.passwordEditText, "wrong-password");
        login.findViewById(R.id.startSessionButton).performClick();
        assertEquals(login.getString(R.string.msg_err_credentials), dialogShown());
        assertEquals("", ((TextView) login.findViewById(R.id.passwordEditText)).getText().toString());
        assertTrue(ActivityBase.getInstance().getDataBase().GetStatus() != 6);
    }

    @Test
    public void registerANewAccountAcceptingTheTermsEndsOnTheMainScreenWithSuggestedSpots() throws Exception {
        String owner = host.server.createAccount("bob@example.com", "secret123", "Bob");
        host.server.requestAs(owner, CApiEventTypes.API_EVENT_TYPE_CREATE_SPOT, new JSONObject().put("spotName", "Runners").put("spotDesc", "Morning runs"));

        LoginActivity login = startToLogin();
        login.findViewById(R.id.createAccountButton).performClick();
        Activity reg = host.startNext();
        assertTrue(reg instanceof NewAccountActivity);
        type(reg, R.id.nameEditText, "Carol");
        type(reg, R.id.emailEditText, "carol@example.com");
        type(reg, R.id.passwordEditText, "secret123");
        type(reg, R.id.phoneNumberEditText, "5550123");
        ((com.renlenix.views.Spinner) reg.findViewById(R.id.genderSpinner)).setSelection(2);
        host.pump(200, null);

        // the terms: read them (served by the stand-in), accept
        tapLink((TextView) reg.findViewById(R.id.acceptTermsAndConditionsTextView));
        Intent termsIntent = host.nextActivityIntent(2000);
        ShowTermsActivity terms = host.start(ShowTermsActivity.class, termsIntent);
        WebView web = (WebView) terms.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.server.httpBase()));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("Terms of use"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // the page has loaded
        assertTrue(terms.findViewById(R.id.acceptButton).isEnabled());
        terms.findViewById(R.id.acceptButton).performClick();
        shadowOf(reg).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertTrue(((android.widget.CheckBox) reg.findViewById(R.id.acceptTermsAndConditionsCheckBox)).isChecked());

        reg.findViewById(R.id.nextButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent main = host.nextActivityIntent(30000);
        assertNotNull("registered: the app goes to the main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(host.server.sbcodeOf("carol@example.com"));
        assertEquals(6, ActivityBase.getInstance().getDataBase().GetStatus());
        host.start(MainActivity.class, main);
        Intent spots = host.nextActivityIntent(5000);
        assertNotNull("the server suggested a spot", spots);
        assertEquals(SuggestedSpotsActivity.class.getName(), spots.getComponent().getClassName());
        Activity suggested = host.start(SuggestedSpotsActivity.class, spots);
        host.pump(500, null);
        assertTrue(AppHost.texts(suggested.getWindow().getDecorView()).contains("Runners"));
    }

    @Test
    public void anInvitedAccountCompletesItsProfileThenLogsInByItself() throws Exception {
        host.server.inviteAccount("dan@example.com", "provisional1");
        LoginActivity login = startToLogin();
        type(login, R.id.emailEditText, "dan@example.com");
        type(login, R.id.passwordEditText, "provisional1");
        login.findViewById(R.id.startSessionButton).performClick();
        Intent complete = host.nextActivityIntent(20000);
        assertNotNull("the server asks for the activation", complete);
        assertEquals(NewAccountActivity.ACTION_COMPLETE_PROFILE, complete.getAction());
        Activity profile = host.start(NewAccountActivity.class, complete);
        assertEquals(profile.getString(R.string.complete_profile), ((TextView) profile.findViewById(R.id.nextButton)).getText().toString());
        type(profile, R.id.nameEditText, "Daniel");
        type(profile, R.id.lastNameEditText, "Smith");
        type(profile, R.id.passwordEditText, "my-own-secret");
        type(profile, R.id.phoneNumberEditText, "5550199");
        ((com.renlenix.views.Spinner) profile.findViewById(R.id.genderSpinner)).setSelection(1);
        host.pump(200, null);
        profile.findViewById(R.id.nextButton).performClick();

        // activated: the app logs in by itself with the new password
        Intent relogin = host.nextActivityIntent(20000);
        assertNotNull(relogin);
        assertEquals(LoginActivity.ACTION_LOGIN, relogin.getAction());
        host.start(LoginActivity.class, relogin);
        Intent main = host.nextActivityIntent(20000);
        assertNotNull("logged in after the activation", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(6, ActivityBase.getInstance().getDataBase().GetStatus());
    }

    @Test
    public void aForgottenPasswordIsResetByMailAndTheDialogSaysSo() throws Exception {
        host.server.createAccount("ann@example.com", "secret123", "Ann");
        LoginActivity login = startToLogin();
        type(login, R.id.emailEditText, "ann@example.com");
        tapLink((TextView) login.findViewById(R.id.forgotPasswordTextView));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(login.getString(R.string.password_reset_request_succeeded, "ann@example.com"), dialogShown());
        assertEquals("ann@example.com", host.server.sentMails().get(host.server.sentMails().size() - 1)[0]);
    }

    @Test
    public void anInvitationRequestedFromTheEnterpriseLoginIsMailed() throws Exception {
        String behaviour = com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR;
        com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR = com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR_IMBOX;
        try {
            LoginActivity login = startToLogin();
            TextView link = (TextView) login.findViewById(R.id.createEnterpriseAccountText);
            assertEquals(login.getString(R.string.btn_request_invitation), link.getText().toString());
            tapLink(link);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            AppHost.find(ask.getWindow().getDecorView(), android.widget.EditText.class).setText("eve@example.com");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(login.getString(R.string.invitation_request_result_msg_sent, "eve@example.com"), dialogShown());
            assertEquals("eve@example.com", host.server.sentMails().get(host.server.sentMails().size() - 1)[0]);
        } finally {
            com.renlenix.spotbroslib.property.Properties.APP_BEHAVIOUR = behaviour;
        }
    }

    @Test
    public void logOutFromTheMenuGoesBackToLoginWithCredentialsCleared() throws Exception {
        MainActivity main = logInToMain("ann@example.com", "secret123");
        String sbcode = host.server.sbcodeOf("ann@example.com");
        main.getSlidingMenu().showMenu(false);
        main.findViewById(R.id.menu_settings).performClick();
        host.pump(300, null);
        tap(main.findViewById(R.id.accountEmailListPreference));
        host.pump(300, null);
        tap(main.findViewById(R.id.accountSettingsLogoutPreference));
        host.pump(300, null);
        assertEquals("it asks to confirm, with no password", "Log out? You will need your email and password to log in again", dialogShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        nextLogin();
        assertTrue(main.isFinishing());
        assertTrue(ActivityBase.getInstance().getDataBase().GetStatus() != 6);
        assertTrue(android.text.TextUtils.isEmpty(ActivityBase.getInstance().getDataBase().GetPassword()));
        assertTrue(host.pump(10000, () -> !host.server.isOnline(sbcode)));
        // the next start asks for the log in again
        shadowOf(host.app).clearNextStartedActivities();
        startToLogin();
    }

    @Test
    public void aPasswordChangedElsewhereLogsOutToLoginWithTheAppsDialog() throws Exception {
        MainActivity main = logInToMain("ann@example.com", "secret123");
        String sbcode = host.server.sbcodeOf("ann@example.com");
        host.server.requestAs(sbcode, CApiEventTypes.API_EVENT_TYPE_UPDATE_PASSWORD, new JSONObject().put("userPasswdMD5", com.renlenix.utils.Utils.GetMd5DigestString("other-secret")));
        LoginActivity login = nextLogin();
        assertTrue(main.isFinishing());
        assertEquals(login.getString(R.string.msg_err_credentials), dialogShown());
    }

    @Test
    public void aDisabledAccountLogsOutToLoginWithTheAppsDialog() throws Exception {
        MainActivity main = logInToMain("ann@example.com", "secret123");
        host.server.disableAccount(host.server.sbcodeOf("ann@example.com"));
        LoginActivity login = nextLogin();
        assertTrue(main.isFinishing());
        assertEquals(login.getString(R.string.msg_err_company_disabled), dialogShown());
        assertTrue(ActivityBase.getInstance().getDataBase().GetStatus() != 6);
    }

    @Test
    public void theServersRefusalsOfAStartOfSessionEndTheLogIn() {
        // the codes the start of session and the log in can fail with, and what the service does with them
        com.renlenix.utils.FailedResponsesManager m = new com.renlenix.utils.FailedResponsesManager();
        Object[][] cases = {
            {"T5003", CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1, com.renlenix.common.NotificationsDefinitions.NotificationType.CredentialsFailed, "ResetDatabaseAndDisconnect"},
            {"T5010", CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1, com.renlenix.common.NotificationsDefinitions.NotificationType.InvalidActivationCode, "ResetDatabaseAndDisconnect"},
            {"T5013", CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1, com.renlenix.common.NotificationsDefinitions.NotificationType.AccountDisabled, "ResetDatabaseAndDisconnect"},
            {"T1011", CApiEventTypes.API_EVENT_TYPE_LINK_PHONE, com.renlenix.common.NotificationsDefinitions.NotificationType.AccountNeedActivation, "ResetCredentialsAndDisconnect"},
            {"T4022", CApiEventTypes.API_EVENT_TYPE_LINK_PHONE, com.renlenix.common.NotificationsDefinitions.NotificationType.UserDoesNotExist, "ResetDatabaseAndDisconnect"},
            {"T5008", CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1, com.renlenix.common.NotificationsDefinitions.NotificationType.ClientTooOld, "Disconnect"},
        };
        for (Object[] c : cases) {
            com.renlenix.utils.ActionNotificationSt r = m.GetActionsForFailedEvent(
                    new com.renlenix.api.events.CApiFailedEvent((String) c[0], "refused", (Integer) c[1]),
                    com.renlenix.service.RenleNixStateMachine.DBStates.Linking);
            assertEquals((String) c[0], c[2], r.notification);
            assertEquals((String) c[0], c[3], r.action.name());
        }
    }

    @Test
    public void aRefusalWithoutACodeIsDiscarded() {
        com.renlenix.utils.ActionNotificationSt r = new com.renlenix.utils.FailedResponsesManager().GetActionsForFailedEvent(
                new com.renlenix.api.events.CApiFailedEvent("", "refused", CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1),
                com.renlenix.service.RenleNixStateMachine.DBStates.Linking);
        assertEquals("Discard", r.action.name());
    }
}
