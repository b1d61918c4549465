/*
 * Checks two settings actions. Logging out must clear both the local session and the server's sid
 * for that user. Clearing the cache asks for confirmation, deletes a file planted in the cache
 * directory, and must leave the sample sound under the root path in place.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.usercenter.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.StubServer;

public class SettingsTest extends AppTestBase {

    @Test
    public void logOut() {
        login("13800000601");
        // The id is read before logging out, so the server record can still be looked up
        // afterwards.
        String userId = UserSession.userId;
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.out_login).performClick();
        waitFor(a::isFinishing);
        assertFalse(UserSession.getInstance(a).isLogin());
        assertTrue(StubServer.userById(userId).sid.isEmpty());
    }

    @Test
    public void clearCache() throws Exception {
        File cached = new File(AnchorJsonParser.getCacheDir(), "old.mp3");
        // Any missing parent folders are created first, so createNewFile can succeed.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.m_clear_rl).performClick();
        // The clear runs only through the confirm dialog's OK button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_ok_tv).performClick();
        waitFor(() -> true);
        assertFalse(cached.exists());
        assertTrue("清除缓存成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The sample track under the root path must survive the clear.
        assertTrue(new File(AnchorJsonParser.getRootPath(), "samplebgm.mp3").exists());
    }
}
