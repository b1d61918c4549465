/*
 * Tests a range of helpers: typed Prefs storage, the Analytics settings holder, pause-tag
 * matching, day numbers and time formats, and name cleaning with PathChecker. It also covers file
 * writing and deletion, host-keyed delayed tasks in ThreadHelper, the two-button dialog, and click
 * throttling in AppUtil. setUp takes the Robolectric Application and initialises UserManager with
 * it before every test.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileNameUtils;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.common.user.UserManager;
import com.my.ggjmly.util.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import common.common.config.Prefs;
import hub.hub.core.text.PathChecker;
import toolkit.core.util.PatternUtils;

public class UtilHelpersTest extends AppTestBase {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserManager.INSTANCE.init(app);
    }

    @Test
    public void prefsKeepTheTypeTheyWerePutWith() {
        // Before anything is put, get returns the default it was given, with the same type.
        assertEquals(0, Prefs.get(app, "version", 0));
        assertEquals(Boolean.FALSE, Prefs.get(app, "refuse_sdcard", false));
        Prefs.put(app, "version", 7);
        Prefs.put(app, "refuse_sdcard", true);
        Prefs.put(app, "cache", "你好");
        // A long stays a long: reading with a 0L default returns the same value.
        Prefs.put(app, "refuse_permission", 1700000000L);
        assertEquals(7, Prefs.get(app, "version", 0));
        assertEquals(Boolean.TRUE, Prefs.get(app, "refuse_sdcard", false));
        assertEquals("你好", Prefs.get(app, "cache", ""));
        assertEquals(1700000000L, Prefs.get(app, "refuse_permission", 0L));
    }

    @Test
    public void onlineSettingsPointAtTheServerSettingAndReset() {
        Analytics.AppContextHolder holder = Analytics.AppContextHolder.getInstance(app);
        // serverUrl is inherited from AppTestBase; a slash is added when missing, so the expected
        // URL is the base followed by anchors.data.
        String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        assertEquals(base + "anchors.data", holder.getServerUrl());
        // Writing straight into the holder's own preference file changes what getMaxTextLength
        // returns.
        app.getSharedPreferences(Analytics.AppContextHolder.FILE_NAME, 0).edit().putInt("max_text_length", 500).commit();
        assertEquals(500, holder.getMaxTextLength());
        holder.reset();
        // After reset the stored 500 is gone and the getter falls back to 300.
        assertEquals(300, holder.getMaxTextLength());
    }

    @Test
    public void pauseTagsAndDatesAndNames() {
        // Group 1 is the number inside each bracketed pause tag, so the three tags give 1, 0.5 and
        // 2, and the plain text between them is not matched.
        Matcher m = PatternUtils.getPattern("[1秒][0.5秒]你好[2秒]");
        List<String> tags = new ArrayList<>();
        while (m.find()) {
            tags.add(m.group(1));
        }
        assertEquals("[1, 0.5, 2]", tags.toString());

        int day = FileNameUtils.toDayNumber("2026-12-15");
        // Consecutive dates give day numbers one apart, so the numbers can be subtracted to count
        // days.
        assertEquals(day + 1, FileNameUtils.toDayNumber("2026-12-16"));
        // An empty date gives -1 rather than throwing.
        assertEquals(-1, FileNameUtils.toDayNumber(""));
        // 65400 ms holds 65 whole seconds, shown as minutes and seconds, 01:05; the leftover 400
        // ms are dropped.
        assertEquals("01:05", FileNameUtils.format(65_400));
        long now = System.currentTimeMillis() / 1000;
        // formatTime takes epoch seconds as a string; adding 86400 seconds moves the formatted
        // date on by one day.
        assertEquals(FileNameUtils.toDayNumber(AppUtil.formatTime("" + now, "yyyy-MM-dd")) + 1,
                FileNameUtils.toDayNumber(AppUtil.formatTime("" + (now + 86400), "yyyy-MM-dd")));
        // A whole number loses its trailing .0 under the #.## pattern.
        assertEquals("78", AppUtil.formatDecimal("#.##", "78.0"));
        // Input that is not a number comes back unchanged.
        assertEquals("abc", AppUtil.formatDecimal("#.##", "abc"));

        // The slash, the colon and the surrogate pair are removed, leaving only the letters and
        // the digit.
        String safe = PathChecker.getSafeName("我的/作品:1\uD83D\uDE00");
        assertEquals("我的作品1", safe);
        assertTrue(PathChecker.isValidName(safe) && !PathChecker.isUnchecked(safe));
        assertFalse(PathChecker.isValidName("a?b"));
    }

    @Test
    public void filesAreCopiedMeasuredAndDeletedWithTheirFolder() throws Exception {
        // initAppDirs creates the app folders that the cache and root paths below point into.
        AppUtil.initAppDirs();
        String dir = AnchorJsonParser.getCacheDir() + "t/";
        // The missing a/ folder is created; false overwrites, and the true on the next line
        // appends, giving 5 + 3 = 8 bytes.
        FileUtils.writeFile(dir + "a/x.txt", "12345", false);
        FileUtils.writeFile(dir + "a/x.txt", "678", true);
        assertEquals(8, FileUtils.getSize(app, dir + "a/x.txt"));
        assertEquals("12345678", AppUtil.readText(dir + "a/x.txt", ""));
        assertFalse(FileUtils.isPlayable(dir + "a/x.txt"));

        // A 200-byte buffer with RIFF at offset 0 and WAVE at offset 8, the markers of a WAV
        // header, counts as playable; the rest stays zero.
        byte[] wav = new byte[200];
        System.arraycopy("RIFF".getBytes(), 0, wav, 0, 4);
        System.arraycopy("WAVE".getBytes(), 0, wav, 8, 4);
        java.nio.file.Files.write(new File(dir + "w.wav").toPath(), wav);
        assertTrue(FileUtils.isPlayable(dir + "w.wav"));

        // delete on a folder removes it together with its contents and returns true.
        assertTrue(FileUtils.delete(dir));
        assertFalse(new File(dir).exists());
        // Deleting the cache subfolder leaves the root folder in place.
        assertTrue(new File(AnchorJsonParser.getRootPath()).isDirectory());
    }

    @Test
    public void aHostDropsOnlyTheWorkItQueued() {
        Object host = new Object();
        Object other = new Object();
        List<String> ran = new ArrayList<>();
        // Both tasks are due after 100 ms; each host object is used only as a key for cancelling
        // its own work.
        ThreadHelper.postDelayed(host, () -> ran.add("host"), 100);
        ThreadHelper.postDelayed(other, () -> ran.add("other"), 100);
        ThreadHelper.removeCallbacksAndMessages(host);
        // Idling the main looper for 200 ms runs everything still due, so only the other host's
        // task runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("[other]", ran.toString());
    }

    @Test
    public void theTwoButtonDialogReportsLeftAsZeroAndRightAsOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.R.style.Theme_DeviceDefault);
        List<Integer> picks = new ArrayList<>();
        AppUtil.showDialog(activity, "不同意隐私政策", "退出应用", "进入主页", picks::add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the positive (right) button reports 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppUtil.showDialog(activity, "不同意隐私政策", "退出应用", "进入主页", picks::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the click's callback run before the next dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Positive, then negative, are recorded as 1, then 0.
        assertEquals("[1, 0]", picks.toString());
        // The first call returns false and a second call within 800 ms returns true; these two
        // calls run back to back.
        assertFalse(AppUtil.isFastClick(800)); // taken
        assertTrue(AppUtil.isFastClick(800)); // too fast: dropped
    }
}
