package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.FileNameUtils;
import com.my.ggjmly.ui.usercenter.LogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;

public class LogShareTest extends AppTestBase {

    @Test
    public void logFileSharedToWeixinByIntent() throws Exception {
        // each test has its own storage root, the path is kept from the JVM's first use: renew it
        FileNameUtils.logPath = com.my.ggjmly.common.permission.AnchorJsonParser.getLogDir() + "log.txt";
        File log = new File(FileNameUtils.logPath);
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log)) {
            w.write("a log line\n");
        }
        LogActivity a = Robolectric.buildActivity(LogActivity.class).setup().get();
        a.findViewById(R.id.m_log_ll).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.my.ggjmly.fileprovider", uri.getAuthority());
        // the URI names the log file itself
        assertEquals("log.txt", uri.getLastPathSegment().substring(uri.getLastPathSegment().lastIndexOf('/') + 1));
    }
}
