package com.renlenix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the chat-server stand-in on loopback, then the manifest's LAUNCHER activity under
 * Robolectric; prints what the screen shows and writes target/screens/Start.png.
 * Run: mvn -q test-compile exec:java   (optional arguments: e-mail and password of an account to create on the stand-in)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    public static void main(String[] args) {
        // the test class runs in Robolectric's sandbox class loader, which sees system properties, not this class's statics
        System.setProperty("launcher.args", String.join(" ", args));
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost();
        System.out.println("Chat-server stand-in: TCP 127.0.0.1:" + host.server.tcpPort() + ", HTTP " + host.server.httpBase());
        String[] args = System.getProperty("launcher.args", "").trim().split("\\s+");
        if (args.length >= 2) {
            host.server.createAccount(args[0], args[1], args[0]);
            System.out.println("Account on the stand-in: " + args[0]);
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity act = host.start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        host.pump(1000, null);
        Activity next = host.startNext();
        if (next != null) act = next;
        host.pump(1000, null);
        System.out.println("== " + act.getClass().getSimpleName() + " ==");
        System.out.print(AppHost.texts(act.getWindow().getDecorView()));
        AppHost.screenshot(act, "target/screens/Start.png");
        System.out.println("Screenshot: target/screens/Start.png");
        host.stop();
    }
}
