/*
 * Walks from the about page to the log page and shares each log file. For each share it checks the
 * send intent's action, its target package, and that the URI comes from the app's file provider.
 * It also checks that the file behind the URI holds the about page's event line from this run. The
 * rows and names arrays are parallel.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.FileNameUtils;
import com.my.ggjmly.ui.usercenter.AboutActivity;
import com.my.ggjmly.ui.usercenter.LogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogShareTest extends AppTestBase {

    @Test
    public void logScreenSharesThisRunsLogFilesToWeixin() throws Exception {
        // each test has its own storage root, the paths are kept from the JVM's first use: renew them
        FileNameUtils.logPath = AnchorJsonParser.getLogDir() + "log.txt";
        // Both paths are set before the about page is built, so whatever it writes lands under
        // this test's storage root.
        FileNameUtils.debugPath = AnchorJsonParser.getLogDir() + "debug.txt";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.m_log_ll).performClick();
        // The intent started by the about page is handed to buildActivity, so the log page gets
        // the same extras a real launch would.
        LogActivity a = Robolectric.buildActivity(LogActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        String[] names = {"log.txt", "debug.txt"};
        int[] rows = {R.id.m_log_ll, R.id.m_al_log_ll};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            waitFor(() -> true);
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The share is aimed at one fixed app package rather than a chooser.
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.my.ggjmly.fileprovider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/" + names[i]));
            // the shared file (its provider's "external" root) holds this run's line of the about page (its event)
            File shared = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
            assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8).contains("Event: about df=="));
        }
    }
}
