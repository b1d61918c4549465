/*
 * Checks that a file uploaded through UploadClient comes back byte for byte through
 * FileDownloader, and that downloading a missing file reports an error. The upload's success gives
 * a link on the test server, which is passed unchanged to the download. Both steps report through
 * callbacks whose results are collected in AtomicReferences and awaited.
 */
package com.my.ggjmly.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.common.download.FileDownloader;
import com.my.ggjmly.common.download.callback.ExportResultListener;
import com.my.ggjmly.hub.core.UploadClient;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** A work shared through UploadClient comes back through FileDownloader. */
public class TransferTest extends AppTestBase {

    @Test
    public void uploadThenDownload() throws Exception {
        login("13800000031");
        File dir = context().getCacheDir();
        File work = new File(dir, "work.mp3");
        byte[] sound = "ID3 not really a song".getBytes("UTF-8");
        Files.write(work.toPath(), sound);
        AtomicReference<String> link = new AtomicReference<>();
        new UploadClient(context()).upload("", "作品", "mp3", "", "", "", work.getPath(), "default", 3,
                new UploadClient.UploadCallback() {
                    @Override
                    public void onSuccess(String l) {
                        link.set(l);
                    }

                    @Override
                    public void onFailed(String message) {
                        link.set("failed " + message);
                    }
                });
        waitFor(() -> link.get() != null);
        // The link must lie under serverUrl. On failure the assertion message shows the value,
        // which then holds "failed " and the reason.
        assertTrue(link.get(), link.get().startsWith(serverUrl));

        AtomicReference<String> done = new AtomicReference<>();
        // The download goes into a dl subfolder of the cache as copy.mp3, and the final comparison
        // reads it from that same path.
        FileDownloader.getInstance().download(link.get(), dir.getPath() + "/dl", "copy.mp3", new ExportResultListener() {
            @Override
            public void onSuccess() {
                done.set("ok");
            }

            @Override
            public void onError(String errorMsg) {
                done.set(errorMsg);
            }
        });
        waitFor(() -> done.get() != null);
        assertEquals("ok", done.get());
        assertArrayEquals(sound, Files.readAllBytes(new File(dir, "dl/copy.mp3").toPath()));
    }

    @Test
    public void missingFileIsAnError() {
        AtomicReference<String> done = new AtomicReference<>();
        // The server has no file behind this path; any onError counts, whatever its message.
        FileDownloader.getInstance().download(serverUrl + "files/none.mp3", context().getCacheDir().getPath(), "x.mp3",
                new ExportResultListener() {
                    @Override
                    public void onSuccess() {
                        done.set("ok");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        done.set("error");
                    }
                });
        waitFor(() -> done.get() != null);
        assertEquals("error", done.get());
    }
}
