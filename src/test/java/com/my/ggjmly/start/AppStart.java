/*
 * main starts StubServer, points the app's server properties at it and runs the single Robolectric
 * test through JUnitCore. It prints any failures and exits with 0 only when the test passed. The
 * test uses Host to launch the app and step it through the first-run path, printing each screen
 * after each step. The waits use Host.runUntil, so background work and delayed messages get to
 * finish before the next tap.
 */
package com.my.ggjmly.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.my.ggjmly.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * The app's start (README "Start"): the server stand-in, then the app under Robolectric from its
 * manifest (application, launcher activity), met as a user meets it the first time: agree to the
 * terms, arrive home with the anchors listed, switch the four tabs, tap "+" and grant the storage
 * when asked, arrive in the TTS editor. Prints each screen with its visible texts. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // The stub.port system property picks the port, with 0 as the default. The returned base
        // URL is the one the app is told to use.
        String base = StubServer.start(Integer.getInteger("stub.port", 0));
        System.setProperty("ggjmly.server", base);
        System.setProperty("ggjmly.green", base.replace("http://", "") + "api");
        System.out.println("server stand-in: " + base);
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Host host = new Host();
        System.out.println("application: " + host.app.getClass().getName());
        host.launch();
        show(host);
        // The splash screen either moves on by itself or shows the agreement dialog first; the
        // next tap picks the button that matches whichever happened.
        host.runUntil(() -> !host.onTop("SplashActivity") || host.dialog() != null);
        show(host);
        host.tap(host.dialog() != null ? R.id.agreement : R.id.m_sure_tv);
        host.runUntil(() -> host.onTop("HomeActivity"));
        host.runUntil(() -> host.rows(R.id.anchor_lv) > 0);
        show(host);
        for (int tab : new int[]{R.id.m_work_ll, R.id.m_real_ll, R.id.m_mine_ll, R.id.m_home_ll}) {
            host.tap(tab);
            host.run(500);
            show(host);
        }
        host.tap(R.id.btn_add);
        show(host);
        // The storage dialog appears while all-files access is missing, as Host arranges at
        // construction. After "去授权" the settings intent is recorded, access is granted, and the
        // screen is left and resumed so the app can see the change.
        if (host.dialog() != null) {
            host.tap("去授权");
            System.out.println("-> system settings asked: " + host.outside);
            shadowOf(host.app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            System.out.println("-> storage granted");
            host.leaveAndReturn();
            show(host);
            if (host.dialog() != null) host.tap(R.id.ok);
            // The first tap on + ended in the dialog, so it is tapped again once access is
            // granted.
            host.tap(R.id.btn_add);
        }
        host.runUntil(() -> host.onTop("TTSActivity"));
        host.run(1000);
        show(host);
    }

    private static void show(Host host) {
        System.out.println("== " + host.screen());
    }
}
