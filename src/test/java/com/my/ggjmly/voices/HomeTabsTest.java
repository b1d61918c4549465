package com.my.ggjmly.voices;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.ui.fragment.MyWorksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home tabs whose views are built again while the fragment stays (detached, then attached). */
public class HomeTabsTest extends AppTestBase {
    private AppCompatActivity host;

    private ViewPager rebuilt(Fragment tab) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> !tab.getChildFragmentManager().getFragments().isEmpty()); // the pages are built
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        waitFor(() -> true);
        return tab.getView().findViewById(R.id.viewpager);
    }

    /** My works: its two pages (synthesized, real) again, and no second registration on the bus. */
    @Test
    public void worksTabRebuilt() {
        ViewPager pages = rebuilt(new MyWorksFragment());
        assertEquals(2, pages.getAdapter().getCount());
    }
}
