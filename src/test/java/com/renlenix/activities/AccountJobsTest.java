package com.renlenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renlenix.spotbroslib.LoginActivity;
import com.renlenix.spotbroslib.MainActivity;
import com.renlenix.spotbroslib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs, from the program's start against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private LoginActivity startToLogin() throws Exception {
        host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
        Activity next = host.startNext();
        assertTrue("not logged in: the start routes to the login screen", next instanceof LoginActivity);
        return (LoginActivity) next;
    }

    @Test
    public void logInReachesTheMainScreen() throws Exception {
        host.server.createAccount("ann@example.com", "secret123", "Ann");
        Intent main = host.logIn("ann@example.com", "secret123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(6, com.renlenix.base.ActivityBase.getInstance().getDataBase().GetStatus());
    }

    @Test
    public void anEmptyEmailIsRefusedByTheApp() throws Exception {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.startSessionButton).performClick();
        assertEquals(login.getString(R.string.error_email), AppHost.latestToast());
    }
}
