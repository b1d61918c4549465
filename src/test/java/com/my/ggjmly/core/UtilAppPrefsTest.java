/*
 * Checks the AppPrefs getters on a fresh instance for their defaults, then again after each value
 * is set, including counts kept through the Prefs helper. Reflection clears the static _this field
 * around every test, so each test starts from a newly built instance.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.common.permission.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import common.common.config.Prefs;

/** AppPrefs keeps each setting and gives its default before one is kept. */
public class UtilAppPrefsTest extends AppTestBase {
    /** The process-wide instance outlives one test's Application: drop it before and after. */
    @Before
    @After
    public void dropInstance() throws Exception {
        // The field is looked up by the name _this; renaming it in AppPrefs would make this throw
        // NoSuchFieldException.
        Field instance = AppPrefs.class.getDeclaredField("_this");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void settingsAreKeptWithTheirDefaults() {
        AppPrefs p = AppPrefs.getInstance();
        Context app = RuntimeEnvironment.getApplication();

        // Voice speed is returned as a string even though it is set with an int, as the later set
        // to 60 shows.
        assertEquals("50", p.getVoiceSpeed());
        assertEquals(0.5f, p.getTextVolume(), 0f);
        assertTrue(p.isBackgroundMusicEnabled());
        assertEquals("免费音乐", p.getBackgroundMusicName());
        assertEquals(1, p.getAnchorDetailVersion());
        assertEquals(0, p.getRealAnchorDetailVersion());
        assertEquals("", p.getVipEndTime());
        assertEquals("0", p.getToday());
        assertEquals("", p.getLocalMusic());
        assertFalse(p.isChanged());

        p.setVoiceSpeed(60);
        p.setBackgroundMusicEnabled(false);
        p.setAnchorDetailVersion(3);
        p.setToday("2026-12-15");
        p.setSVipVoicePerson("1");
        assertEquals("60", p.getVoiceSpeed());
        assertFalse(p.isBackgroundMusicEnabled());
        assertEquals(3, p.getAnchorDetailVersion());
        assertEquals("2026-12-15", p.getToday());
        assertTrue(p.isSVipVoicePerson());

        // Prefs-backed counts: empty input is kept as "0"; the remainder is total minus used.
        p.setVipTextSize("5000");
        p.setVipTextNum("");
        // An empty value is kept as "0" rather than as an empty string.
        assertEquals("0", p.getVipTextNum());
        p.setVipTextNum("1200");
        // Both counts are stored as strings and read as numbers here: 5000 minus 1200 gives 3800.
        assertEquals(3800, p.getVipTextRemain());
        // Reading through Prefs directly shows that AppPrefs keeps the total under the VipTextSize
        // key.
        assertEquals("5000", Prefs.get(app, "VipTextSize", "0"));
        p.setUpSVipMonth("120");
        // Setting 120 reads back as 99, so the stored or returned value is capped at 99.
        assertEquals("99", p.getUpSVipMonth());
        // Clipboard reading is off from Android 10 whatever was kept.
        p.setClipboardEnable(true);
        assertFalse(p.isClipboardEnabled());
    }
}
