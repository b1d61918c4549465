/*
 * Exercises how UserSession stores a login in the "user_session" shared preferences. Saving writes
 * userid and sid under their own keys and the profile fields as one string under "data", and
 * getInstance reads that record back. userId and sid are static fields, while nickname and the
 * rest belong to the instance. The reload tests null the private static instance by reflection, so
 * getInstance rebuilds the session from storage as on a fresh start.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.network.core.UserSession;

import org.junit.Test;

public class ModelSessionTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedLoginIsWrittenAndSignOutClearsIt() {
        UserSession session = UserSession.getInstance(app);
        assertFalse(session.isLogin());
        // userId and sid are static, so they are set through the class; nickname and phone are set
        // on the instance.
        UserSession.userId = "u42";
        UserSession.sid = "s-abc";
        session.nickname = "小明";
        session.phone = "13800000000";
        session.save();
        assertTrue(session.isLogin());

        // Reading the same preference file directly checks the stored layout, not only the
        // in-memory state.
        SharedPreferences sp = app.getSharedPreferences("user_session", Context.MODE_PRIVATE);
        assertEquals("u42", sp.getString("userid", null));
        assertEquals("s-abc", sp.getString("sid", null));
        // The profile is kept as one serialized string under data, so the phone is checked by
        // containment rather than under its own key.
        assertTrue(sp.getString("data", "").contains("13800000000"));

        // An empty userId is written back as an empty string rather than removed, and that alone
        // makes isLogin false.
        UserSession.userId = "";
        session.save();
        assertFalse(UserSession.getInstance(app).isLogin());
        assertEquals("", sp.getString("userid", null));
    }

    @Test
    public void aLoginSavedByAnEarlierRunIsReloaded() throws Exception {
        // what an earlier run of the app left behind
        app.getSharedPreferences("user_session", Context.MODE_PRIVATE).edit()
                .putString("userid", "u7").putString("sid", "s7")
                .putString("data", "{\"nickname\":\"阿花\",\"isNewUser\":true,\"loginType\":1}")
                .commit();
        // the app starts again: no session in memory yet
        java.lang.reflect.Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Setting the static field to null drops the cached session, so the next getInstance
        // builds a new one from the stored preferences.
        f.set(null, null);

        UserSession session = UserSession.getInstance(app);
        assertTrue(session.isLogin());
        assertEquals("u7", UserSession.userId);
        assertEquals("阿花", session.nickname);
        // isNewUser and loginType are read from the data JSON as a boolean and an int; userId
        // comes from its own key.
        assertTrue(session.isNewUser);
        assertEquals(1, session.loginType);
    }

    @Test
    public void aDamagedRecordCountsAsSignedOut() throws Exception {
        app.getSharedPreferences("user_session", Context.MODE_PRIVATE).edit()
                .putString("data", "{not json").commit();
        java.lang.reflect.Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Unparsable data with no userid must not throw from getInstance; the rebuilt session is
        // simply not logged in.
        UserSession session = UserSession.getInstance(app);
        assertFalse(session.isLogin());
    }
}
