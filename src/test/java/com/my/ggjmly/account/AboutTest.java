/*
 * Opens the about page and clicks each row in turn, checking that the next activity it starts is
 * the page that row belongs to. The rows and pages arrays are parallel: index i of one must match
 * index i of the other.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.ui.peisonal.PersonalActivity;
import com.my.ggjmly.ui.usercenter.AboutActivity;
import com.my.ggjmly.ui.usercenter.ContactActivity;
import com.my.ggjmly.ui.usercenter.EvaActivity;
import com.my.ggjmly.ui.usercenter.FeedBackActivity;
import com.my.ggjmly.ui.usercenter.HelpActivity;
import com.my.ggjmly.ui.usercenter.LogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutRowsOpenTheirPages() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The last two rows both lead to HelpActivity, so pages repeats that class. Adding a row
        // means adding its page at the same index.
        int[] rows = {R.id.m_personal_ll, R.id.m_contact_ll, R.id.m_log_ll, R.id.m_feedback_ll, R.id.m_eva_ll,
                R.id.m_privacy_ll, R.id.m_user_statement_ll};
        Class<?>[] pages = {PersonalActivity.class, ContactActivity.class, LogActivity.class, FeedBackActivity.class,
                EvaActivity.class, HelpActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            waitFor(() -> true);
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only the launch from its own click.
            assertEquals(pages[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
