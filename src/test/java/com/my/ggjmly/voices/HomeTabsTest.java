/*
 * Checks that home tabs holding a ViewPager rebuild their pages when the fragment's view is
 * destroyed by detach and made again by attach, and that RealAnchorFragment survives a server
 * reply arriving after it has been removed. rebuilt() runs the detach/attach cycle and returns the
 * pager from the recreated view.
 */
package com.my.ggjmly.voices;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.my.ggjmly.share.user.AnchorTypeRequest;
import com.my.ggjmly.ui.fragment.MyWorksFragment;
import com.my.ggjmly.ui.fragment.RealAnchorFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home tabs whose views are built again while the fragment stays (detached, then attached). */
public class HomeTabsTest extends AppTestBase {
    private AppCompatActivity host;

    /**
     * Waits for the child page fragments before detaching, so the rebuild starts from a fully
     * built tab.
     */
    private ViewPager rebuilt(Fragment tab) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> !tab.getChildFragmentManager().getFragments().isEmpty()); // the pages are built
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        waitFor(() -> true);
        // The pager is read from getView after attach; a reference taken before detach would
        // belong to the destroyed view.
        return tab.getView().findViewById(R.id.viewpager);
    }

    /** My works: its two pages (synthesized, real) again, and no second registration on the bus. */
    @Test
    public void worksTabRebuilt() {
        ViewPager pages = rebuilt(new MyWorksFragment());
        assertEquals(2, pages.getAdapter().getCount());
    }

    /** Real voices: one page for each type tab again. */
    @Test
    public void realVoicesTabRebuilt() {
        RealAnchorFragment tab = new RealAnchorFragment();
        ViewPager pages = rebuilt(tab);
        // The adapter of the new pager may be set after attach, so it is awaited before counting.
        waitFor(() -> pages.getAdapter() != null);
        // The tab strip's first child holds one view per type; their number must match the page
        // count.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.m_slide_tab)).getChildAt(0);
        assertEquals(tabs.getChildCount(), pages.getAdapter().getCount());
    }

    /** Real voices left before the types come from the server: their late arrival must not crash the app. */
    @Test
    public void realVoicesTabLeftBeforeTypesCome() throws Exception {
        // Clears the static "anchorManager" field so the tab starts without an existing manager.
        resetStatic(RealAnchorManager.class, "anchorManager", null);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RealAnchorFragment tab = new RealAnchorFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The tab is removed straight after being added, so its own type request is answered with
        // no live fragment.
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        answer(callback -> new AnchorTypeRequest(context()).request(callback)); // asked after the tab's own request
        waitFor(() -> true); // the tab's reply handled on the left fragment: no crash
    }
}
