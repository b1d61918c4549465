/*
 * Checks the catalogue managers against the test server. RealAnchorManager loads anchor types and
 * anchors and writes the anchors to its cache file. SamplesManager lists the text-sample
 * categories and then the texts of the first category, whose mp3 link is fetched and checked as
 * playable audio. Each manager answers asynchronously, so the test waits on its getters or on a
 * listener's AtomicReference before asserting.
 */
package com.my.ggjmly.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.bl.bizinterface.model.TextSamples;
import com.my.ggjmly.bl.bizinterface.model.TextSamplesType;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.FileUtils;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

/** The real-voice tab and the sample screens' catalogues from the stand-in. */
public class SamplesCatalogTest extends EngineTestBase {

    @Test
    public void realAnchorsLoadAndAreCached() {
        // Both cache files are removed first, so the final existence check can only pass if this
        // load wrote the anchors file again.
        FileUtils.delete(AnchorJsonParser.getAnchorTypesPath());
        FileUtils.delete(AnchorJsonParser.getAnchorsPath());
        RealAnchorManager manager = RealAnchorManager.instance();
        manager.loadData();
        waitFor(() -> manager.getAnchorTypes() != null && manager.getAnchors() != null);
        assertEquals("所有主播", manager.getAnchorTypes().getItems().get(0).getName());
        assertEquals(4, manager.getAnchorTypes().getItems().size());
        // The per-type lists must differ: five anchors under type id "0", two under type id "2".
        assertEquals(5, manager.getAnchorsByType("0").size());
        assertEquals(2, manager.getAnchorsByType("2").size());
        assertTrue(new File(AnchorJsonParser.getAnchorsPath()).exists());
    }

    /** Text samples: categories, then one category's texts, whose audio the stand-in synthesizes. */
    @Test
    public void textSamplesWithAudio() throws Exception {
        AtomicReference<TextSamplesType> types = new AtomicReference<>();
        SamplesManager.instance().onRefresh("text");
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            public void onSuccess(TextSamplesType type) { types.set(type); }
            public void onFail() { }
        });
        waitFor(() -> types.get() != null);
        assertEquals("促销广告", types.get().getItems().get(0).getName());
        AtomicReference<TextSamples> samples = new AtomicReference<>();
        // This query needs a category id from the first answer, so it starts only after the
        // categories have arrived.
        SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
            public void onSuccess(TextSamples s) { samples.set(s); }
            public void onFail() { }
        }, types.get().getItems().get(0).getId());
        waitFor(() -> samples.get() != null);
        TextSamples.ItemsBean item = samples.get().getItems().get(0);
        assertEquals("思佳", item.getAnchorname());
        File mp3 = new File(dir(), "sample.mp3");
        // The sample's mp3 URL is read with plain java.net, not through the app's client, and
        // copied over any earlier sample.mp3. The copy must then be playable and longer than three
        // seconds.
        try (InputStream in = new URL(item.getMp3url()).openStream()) {
            Files.copy(in, mp3.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(FileUtils.isPlayable(mp3.getPath()));
        assertTrue(seconds(mp3.getPath()) > 3);
    }
}
