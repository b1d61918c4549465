/*
 * Edits the user name on UserInfoActivity and checks that it is saved both on the stub server and
 * in the local UserSession.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.usercenter.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

public class UserInfoTest extends AppTestBase {

    @Test
    public void userInfoEditedAndSavedOnServer() {
        login("13800000501");
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText("配音达人");
        a.findViewById(R.id.confirm).performClick();
        // The wait ends only when the server holds the new name and some toast has appeared, so
        // the local session is read after the reply is handled.
        waitFor(() -> "配音达人".equals(StubServer.userById(UserSession.userId).name)
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("配音达人", StubServer.userById(UserSession.userId).name);
        assertEquals("配音达人", UserSession.getInstance(a).username);
    }
}
