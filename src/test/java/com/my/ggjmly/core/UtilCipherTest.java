/*
 * Writes anchor records the way the catalogue file holds them: each is serialized with Gson,
 * encrypted with CipherUtils and appended as one line. The file is then read back line by line and
 * each line is decrypted. A second test checks that a wrong key, or text that was never encrypted,
 * decrypts to null.
 */
package com.my.ggjmly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.common.permission.AnchorFilePaths;
import com.my.ggjmly.common.permission.CipherUtils;
import com.my.ggjmly.common.permission.FileUtils;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/** The anchors catalogue file: one encrypted JSON record a line, as AnchorManager writes and reads it. */
public class UtilCipherTest extends AppTestBase {
    private static final String KEY = "CHANGEME"; // AnchorManager.KEY

    @Test
    public void anchorsFileRoundTripsLineByLine() throws Exception {
        String path = AnchorFilePaths.getFilePath();
        // The file is opened in append mode below, so it is deleted first to start with no lines.
        FileUtils.delete(path);
        // The second name holds a newline, which Gson escapes inside the JSON, so that record must
        // still fit on one file line.
        for (String name : new String[]{"思佳", "小明\n第二行"}) {
            AnchorDetail detail = new AnchorDetail();
            detail.anchor = new AnchorDetail.AnchorBean();
            detail.anchor.name = name;
            String line = CipherUtils.encrypt(new Gson().toJson(detail), KEY);
            // The file is split on line breaks when read, so an encrypted line must never contain
            // one.
            assertFalse(line.contains("\n"));
            FileUtils.writeFile(path, line + "\n", true);
        }

        List<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                names.add(new Gson().fromJson(CipherUtils.decrypt(line, KEY), AnchorDetail.class).anchor.name);
            }
        }
        assertEquals(2, names.size());
        // The embedded newline survives the round trip, showing the escaping holds on both sides.
        assertEquals("小明\n第二行", names.get(1));
    }

    @Test
    public void aLineThatIsNotOursDecryptsToNull() {
        String coupon = CipherUtils.encrypt("{\"price\":\"20\"}", "ggjmly_coupon");
        assertEquals("{\"price\":\"20\"}", CipherUtils.decrypt(coupon, "ggjmly_coupon"));
        // With a wrong key decrypt returns null, which lets a reader tell lines written with
        // another key apart.
        assertNull(CipherUtils.decrypt(coupon, KEY));
        // Plain JSON that was never encrypted also decrypts to null.
        assertNull(CipherUtils.decrypt("{\"plain\":\"json\"}", KEY));
    }
}
