package com.my.ggjmly.voices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RecordSamples;
import com.my.ggjmly.bl.bizinterface.model.RecordSamplesType;
import com.my.ggjmly.bl.bizinterface.model.TextSamples;
import com.my.ggjmly.bl.bizinterface.model.TextSamplesType;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.ui.main.RecordSamplesActivity;
import com.my.ggjmly.ui.tts.TTSActivity;

import common.common.config.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The samples screen: record samples and text samples, each listed by category. */
public class SamplesTest extends AppTestBase {
    private RecordSamplesActivity activity;

    /** The category tabs and the sample list of the first category on a page of the screen. */
    private ListView showPage(int page, List<String> tabs) {
        activity = Robolectric.buildActivity(RecordSamplesActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        Fragment pageFragment = activity.getSupportFragmentManager().getFragments().get(page);
        waitFor(() -> firstList(pageFragment) != null && firstList(pageFragment).getAdapter() != null);
        ViewGroup strip = (ViewGroup) ((ViewGroup) pageFragment.getView().findViewById(R.id.tl_1)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        return firstList(pageFragment);
    }

    private static ListView firstList(Fragment page) {
        List<Fragment> inner = page.getChildFragmentManager().getFragments();
        return inner.isEmpty() || inner.get(0).getView() == null ? null
                : inner.get(0).getView().findViewById(R.id.text_samples_list);
    }

    @Test
    public void recordAndTextSamplesListedByType() {
        Object[] got = new Object[4];
        SamplesManager.instance().getRecordSamplesType(new SamplesManager.RecordSamplesTypeListener() {
            public void onFail() { }
            public void onSuccess(RecordSamplesType t) {
                got[0] = t;
                SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
                    public void onSuccess(RecordSamples s) { got[1] = s; }
                    public void onFail() { }
                }, t.getItems().get(0).getId());
            }
        });
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            public void onFail() { }
            public void onSuccess(TextSamplesType t) {
                got[2] = t;
                SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
                    public void onSuccess(TextSamples s) { got[3] = s; }
                    public void onFail() { }
                }, t.getItems().get(0).getId());
            }
        });
        waitFor(() -> got[1] != null && got[3] != null);

        List<String> recordTabs = new ArrayList<>();
        ListView records = showPage(0, recordTabs);
        List<String> names = new ArrayList<>();
        for (RecordSamplesType.ItemsBean t : ((RecordSamplesType) got[0]).getItems()) names.add(t.getName());
        assertEquals(names, recordTabs);
        List<RecordSamples.ItemsBean> firstType = ((RecordSamples) got[1]).getItems();
        assertEquals(firstType.size(), records.getAdapter().getCount());
        TextView title = records.getAdapter().getView(0, null, records).findViewById(R.id.m_name_tv);
        assertEquals(firstType.get(0).getTitle(), title.getText().toString());

        List<String> textTabs = new ArrayList<>();
        ListView texts = showPage(1, textTabs);
        names.clear();
        for (TextSamplesType.ItemsBean t : ((TextSamplesType) got[2]).getItems()) names.add(t.getName());
        assertEquals(names, textTabs);
        assertEquals(((TextSamples) got[3]).getItems().size(), texts.getAdapter().getCount());
    }

    @Test
    public void textSampleUsedInEditor() {
        ListView texts = showPage(1, new ArrayList<>());
        TextSamples.ItemsBean sample = (TextSamples.ItemsBean) texts.getAdapter().getItem(0);
        texts.getAdapter().getView(0, null, texts).findViewById(R.id.m_use_tv).performClick();
        assertEquals(sample.getText(), Prefs.get(activity, "cache", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TTSActivity.class.getName(), next.getComponent().getClassName());
        TTSActivity editor = Robolectric.buildActivity(TTSActivity.class, next).setup().get();
        assertEquals(sample.getText(), ((TextView) editor.findViewById(R.id.content)).getText().toString());
    }
}
