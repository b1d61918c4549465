/*
 * Saves one clipboard record through CollectKeys, then follows the personal-info pages in order.
 * These are the category list, the clipboard page it opens, and the history page reached from that
 * record's row. Each page is built from the intent the page before it started, so the extras
 * passed between pages are kept.
 */
package com.my.ggjmly.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.PersonalInfo;
import com.my.ggjmly.ui.peisonal.CollectKeys;
import com.my.ggjmly.ui.peisonal.HistoryActivity;
import com.my.ggjmly.ui.peisonal.Personal2Activity;
import com.my.ggjmly.ui.peisonal.PersonalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoTest extends AppTestBase {

    @Test
    public void personalInfoListAndItsHistory() {
        PersonalInfo record = new PersonalInfo();
        record.time = "2026-12-15 10:00";
        record.content = "剪切板文本";
        List<PersonalInfo> records = new ArrayList<>();
        records.add(record);
        // The record is saved under CLIPBOARD_KEY before any page is built; the later counts of 1
        // depend on it.
        CollectKeys.getInstance().save(CollectKeys.CLIPBOARD_KEY, records);

        PersonalActivity categories = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        ListView list = categories.findViewById(R.id.m_personal_lv);
        // The category list is expected to have four rows.
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 with id 2 is the row expected to open the clipboard page; the clicked view
        // may be null here.
        list.performItemClick(null, 2, 2);
        Intent page = shadowOf(categories).getNextStartedActivity();
        assertEquals(Personal2Activity.class.getName(), page.getComponent().getClassName());

        Personal2Activity clipboard = Robolectric.buildActivity(Personal2Activity.class, page).setup().get();
        ListAdapter items = ((ListView) clipboard.findViewById(R.id.m_personal_lv)).getAdapter();
        // The first row is built straight from the adapter, with a new FrameLayout as its parent,
        // instead of being found in a laid-out list.
        View row = items.getView(0, null, new FrameLayout(clipboard));
        // The one saved record gives a collect count of 1.
        assertEquals("收集情况：1次", ((TextView) row.findViewById(R.id.m_collect_tv)).getText().toString());
        row.findViewById(R.id.m_look_tv).performClick();
        Intent history = shadowOf(clipboard).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());

        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        // The history page lists that single record.
        assertEquals(1, ((ListView) h.findViewById(R.id.m_history_lv)).getAdapter().getCount());
    }
}
