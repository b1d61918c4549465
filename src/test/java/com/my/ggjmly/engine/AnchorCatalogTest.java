/*
 * Runs AnchorManager's catalogue loading three times: from the test server, from the cache files
 * that load leaves behind, and from the bundled assets. Each time the same counts of types and
 * anchors must result. The load helper resets the singleton by reflection, starts loadData, waits
 * for the listener and the types, and checks the common results. The cache file holds one
 * encrypted record per line, which the first test decrypts, and the tests also check type
 * filtering, a price lookup and a name search.
 */
package com.my.ggjmly.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.bl.tts.Anchor;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.common.permission.AnchorFilePaths;
import com.my.ggjmly.common.permission.CipherUtils;
import com.my.ggjmly.common.permission.FileUtils;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The voice catalogue as the anchors tab loads it (AnchorManager.instance().loadData). */
public class AnchorCatalogTest extends EngineTestBase {

    /** A fresh AnchorManager (as at a new start of the app), loaded. */
    private AnchorManager load() throws Exception {
        // Clearing mSelf makes instance() build a new manager with nothing loaded, as on a fresh
        // start of the app.
        Field self = AnchorManager.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, null);
        // Holds which listener method answered, so the wait can end and the result can be checked.
        AtomicReference<String> result = new AtomicReference<>();
        AnchorManager manager = AnchorManager.instance();
        manager.loadData(new AnchorManager.ILoadListener() {
            @Override
            public void onLoadFinish() {
                result.set("finished");
            }

            @Override
            public void onLoadFail() {
                result.set("failed");
            }
        });
        // The wait covers both the listener's answer and the types being set, since the checks
        // below read both.
        waitFor(() -> result.get() != null && manager.getAnchorTypes() != null);
        assertEquals("finished", result.get());
        assertEquals(8, manager.getAnchorTypes().getItems().size());
        assertEquals(127, manager.getAnchors().size()); // 129 records, 2 not valid
        Anchor sijia = manager.getAnchorById("al_sijia");
        assertEquals("思佳", sijia.getDetail().getAnchor().getName());
        assertTrue(sijia.getIcon() > 0);
        return manager;
    }

    @Test
    public void anchorsFromServerThenCacheThenAssets() throws Exception {
        String cache = AnchorFilePaths.getFilePath();
        // Both cache files are removed so this load must come from the server and write them anew.
        FileUtils.delete(cache);
        FileUtils.delete(AnchorFilePaths.getTypesFilePath());

        AnchorManager manager = load();
        List<String> lines = Files.readAllLines(new File(cache).toPath());
        assertEquals(129, lines.size());
        // The first cache line decrypts with the catalogue key to JSON holding the first anchor's
        // id.
        assertTrue(CipherUtils.decrypt(lines.get(0), "CHANGEME").contains("\"id\":\"al_sijia\""));
        assertTrue(new File(AnchorFilePaths.getTypesFilePath()).exists());
        // No anchor whose id starts with xzs_ is shown under type 2.
        for (Anchor a : manager.getShowAnchorsByType("2")) {
            assertFalse(a.getDetail().getAnchor().getId().startsWith("xzs_"));
        }
        // 75 characters of a voice with the standard table: tier (50,100] costs 20
        assertEquals(20, manager.getAnchorPriceById("思佳", 75)[0]);

        // Pointing the server setting at an unreachable port makes the next load fall back to the
        // cache files.
        System.setProperty("ggjmly.server", "http://127.0.0.1:1/"); // the server is down
        load(); // from the cache files
        // Loading from the cache leaves the file at the same 129 lines; nothing is appended.
        assertEquals(129, Files.readAllLines(new File(cache).toPath()).size());

        FileUtils.delete(cache);
        FileUtils.delete(AnchorFilePaths.getTypesFilePath());
        load(); // from the bundled assets
        // A load from the assets does not write the cache file.
        assertFalse(new File(cache).exists());
    }

    /** The voice search takes the text as typed: a bracket is a character of a name, not a pattern. */
    @Test
    public void searchTakesTheTextAsTyped() throws Exception {
        AnchorManager manager = load();
        assertEquals("思佳", manager.searchByName("思佳").get(0).getDetail().getAnchor().getName());
        // The same name with one extra bracket matches nothing and does not throw.
        assertTrue(manager.searchByName("思佳(").isEmpty());
    }
}
