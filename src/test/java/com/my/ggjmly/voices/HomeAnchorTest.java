/*
 * Drives the home anchor tab inside a bare Robolectric activity: the anchor catalogue is loaded
 * through AnchorManager, HomeAnchorFragment is added, and the tests click list rows, the samples
 * popup and the more-anchors entry. They then check what was listed, played, stored in AppPrefs or
 * started. openTab must run first because it fills host and list, which openSamples and the
 * assertions read afterwards. Playback is observed through playedSources, which each playing test
 * calls before the tab opens.
 */
package com.my.ggjmly.voices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.ui.fragment.HomeAnchorFragment;
import com.my.ggjmly.ui.tts.AnchorActivity;
import com.my.ggjmly.ui.tts.TTSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The home tab: anchors of the first type, a sample played from the popup, an anchor picked. */
public class HomeAnchorTest extends AppTestBase {
    /**
     * Set by openTab; the activity whose started intents the tests inspect.
     */
    private AppCompatActivity host;
    /**
     * The fragment's anchor list, also passed as parent when rows are built.
     */
    private ListView list;

    /**
     * Loads the catalogue, adds the fragment and returns its adapter only once it has at least one
     * row, so callers can always use index 0.
     */
    private ListAdapter openTab() {
        // the splash screen starts the catalogue load before the home tab exists
        AnchorManager.instance();
        // Both the types and the anchors must be non-null before the fragment is committed; either
        // one alone is not enough.
        waitFor(() -> AnchorManager.instance().getAnchorTypes() != null && AnchorManager.instance().getAnchors() != null);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeAnchorFragment()).commitNow();
        list = host.findViewById(R.id.anchor_lv);
        // The adapter can arrive after commitNow, so the wait covers both a null adapter and an
        // empty one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter();
    }

    /** Opens the samples popup of the first anchor. */
    private Dialog openSamples(ListAdapter anchors) {
        // getView with a null convertView builds a fresh row carrying the adapter's click
        // listener; clicking it is expected to open the popup that getLatestDialog returns next.
        anchors.getView(0, null, list).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Builds a fresh view for sample i from the popup's own adapter, so clicks on it reach the
     * listeners that adapter sets.
     */
    private static View sampleRow(Dialog popup, int i) {
        ListView samples = popup.findViewById(R.id.m_sample_lv);
        return samples.getAdapter().getView(i, null, samples);
    }

    @Test
    public void anchorTypesAndAnchorsShown() {
        ListAdapter anchors = openTab();
        // The expected list is built from the first type only, because the tab is expected to show
        // that type.
        String firstType = AnchorManager.instance().getAnchorTypes().getItems().get(0).getType();
        List<String> expected = new ArrayList<>();
        // Keeps catalogue order and drops ids starting with "xzs_" or "sbc_"; with four anchors of
        // which one is "sbc_" two, three names are expected, in that order.
        for (Object a : AnchorManager.instance().getShowAnchorsByType(firstType)) {
            AnchorDetail.AnchorBean bean = ((com.my.ggjmly.bl.tts.Anchor) a).getDetail().getAnchor();
            if (!bean.getId().startsWith("xzs_") && !bean.getId().startsWith("sbc_")) expected.add(bean.getName());
        }
        // Checks the count first, so the loop below cannot index past the expected list.
        assertEquals(expected.size(), anchors.getCount());
        for (int i = 0; i < anchors.getCount(); i++) {
            TextView name = anchors.getView(i, null, list).findViewById(R.id.m_name_tv);
            assertEquals(expected.get(i), name.getText().toString());
        }
    }

    @Test
    public void anchorSamplePlayed() {
        // Taken before the tab opens so that the first play is already recorded.
        List<DataSource> played = playedSources();
        ListAdapter anchors = openTab();
        // The expected URL is the first sample of the first anchor, the same row that openSamples
        // clicks.
        AnchorDetail.SampleBean sample = ((com.my.ggjmly.bl.tts.Anchor) anchors.getItem(0)).getDetail().getSample().get(0);
        Dialog popup = openSamples(anchors);
        sampleRow(popup, 0).findViewById(R.id.m_play_rl).performClick();
        waitFor(() -> !played.isEmpty());
        // Compares against the most recent source rather than the first, since more than one play
        // may have been recorded.
        assertEquals(DataSource.toDataSource(sample.getUrl()), played.get(played.size() - 1));
    }

    @Test
    public void anchorPickedGoesToEditor() {
        // The storage permission is granted before the pick; the test then expects the editor to
        // be the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ListAdapter anchors = openTab();
        AnchorDetail.AnchorBean picked = ((com.my.ggjmly.bl.tts.Anchor) anchors.getItem(0)).getDetail().getAnchor();
        Dialog popup = openSamples(anchors);
        // The row's root, not its play area, picks the anchor: the popup closes, AppPrefs holds
        // the id and name, and TTSActivity is started.
        sampleRow(popup, 0).findViewById(R.id.m_root_ll).performClick();
        assertFalse(popup.isShowing());
        assertEquals(picked.getId(), AppPrefs.getInstance().getVoicePersonId());
        assertEquals(picked.getName(), AppPrefs.getInstance().getVoicePersonName());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TTSActivity.class.getName(), next.getComponent().getClassName());
        // The editor is built from the captured intent, so the name it shows comes from the pick.
        TTSActivity editor = Robolectric.buildActivity(TTSActivity.class, next).setup().get();
        assertEquals(picked.getName(), ((TextView) editor.findViewById(R.id.anchor_name)).getText().toString());
    }

    /** More anchors (更多主播), then the 金牌 type: the gold (VIP) anchors. */
    @Test
    public void goldTypeListsVipAnchors() {
        openTab();
        // The more-anchors entry starts AnchorActivity, which is built from that intent on the
        // next line.
        host.findViewById(R.id.bg_anchor_ll).performClick();
        AnchorActivity page = Robolectric.buildActivity(AnchorActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView types = page.findViewById(R.id.type_lv);
        // Scans the type list for the "金牌" entry and clicks it by position; position and id are
        // both that index.
        int gold = 0;
        while (!"金牌".equals(types.getAdapter().getItem(gold))) gold++;
        types.performItemClick(null, gold, gold);
        List<String> vip = new ArrayList<>();
        // The expected gold list is every catalogue anchor whose issvip is "1", kept in catalogue
        // order.
        for (com.my.ggjmly.bl.tts.Anchor a : AnchorManager.instance().getAnchors()) {
            if ("1".equals(a.getDetail().getAnchor().getIssvip())) vip.add(a.getDetail().getAnchor().getName());
        }
        ListAdapter shown = ((ListView) page.findViewById(R.id.anchor_lv)).getAdapter();
        List<String> names = new ArrayList<>();
        // Items of that page's adapter are names, hence the String cast.
        for (int i = 0; i < shown.getCount(); i++) names.add((String) shown.getItem(i));
        // Guards against an empty expected list, which would make the equality below pass with
        // nothing shown.
        assertFalse(vip.isEmpty());
        assertEquals(vip, names);
    }

    /** A sample playing shows pause on its row; a second tap on it stops it. */
    @Test
    public void sampleRowPlaysThenStops() {
        // Called for its setup before the tab opens; this test checks AudioPlayer's state instead
        // of the sources.
        playedSources();
        Dialog popup = openSamples(openTab());
        ListView samples = popup.findViewById(R.id.m_sample_lv);
        samples.getAdapter().getView(0, null, samples).findViewById(R.id.m_play_rl).performClick();
        waitFor(AudioPlayer::isPlaying);
        // The row is built again after playback starts, so it reflects the adapter's current
        // state.
        View row = samples.getAdapter().getView(0, null, samples);
        // getCreatedFromResId tells which drawable resource the play icon was made from.
        assertEquals(R.mipmap.icon_pause, shadowOf(((ImageView) row.findViewById(R.id.m_play_iv)).getDrawable()).getCreatedFromResId());
        // A second tap on the same row's play area must stop playback, checked at once with no
        // wait.
        row.findViewById(R.id.m_play_rl).performClick();
        assertFalse(AudioPlayer.isPlaying());
    }
}
