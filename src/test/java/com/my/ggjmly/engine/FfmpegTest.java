/*
 * Drives FFmepgManager.mp3ToMp4 and VolumeAdjustTask on real media files made through
 * EngineTestBase, then checks the outputs with ffprobe. The mp4 test expects the callback to
 * report the output path and the file to hold a 640x480 h264 video and an aac track about as long
 * as the audio. The failure test expects the failure text when the audio input is missing, and the
 * volume test waits for the listener's exit code.
 */
package com.my.ggjmly.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.bl.tts.FFmepgManager;
import com.my.ggjmly.ffmpeg.FFmpegCallbacks;
import com.my.ggjmly.ffmpeg.VolumeAdjustTask;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class FfmpegTest extends EngineTestBase {

    /** Video export (CoinExporter): an mp3 with a cover image becomes a 640x480 mp4. */
    @Test
    public void mp3WithCoverBecomesMp4() throws Exception {
        // The space in the name checks that the path reaches the command as one argument.
        String cover = new File(dir(), "my cover.png").getPath(); // a name with a space
        // One frame of a solid colour at 320x240, smaller than the output, so the mp4 frame size
        // comes from the export, not the cover.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=0x5B7CF7:s=320x240",
                "-frames:v", "1", cover);
        String mp3 = tone("voice.mp3", 2);
        String mp4 = new File(dir(), "work.mp4").getPath();
        assertEquals(mp4, answer(callback -> FFmepgManager.getInstance().mp3ToMp4(cover, mp3, mp4, callback)));
        String info = probe(mp4);
        System.out.println("mp4: " + info);
        assertTrue(info, info.startsWith("h264,640,480;aac"));
        // The 2-second tone must give at least 1.9 seconds of output.
        assertTrue(info, seconds(mp4) >= 1.9);
    }

    /** A failing command reaches the caller as the task's failure text. */
    @Test
    public void missingAudioFails() throws Exception {
        String c = tone("c.mp3", 1);
        // A missing audio input gives the word failed and the task's message instead of a path.
        assertEquals("failed 导出MP4文件失败", answer(callback -> FFmepgManager.getInstance().mp3ToMp4(c,
                new File(dir(), "none.mp3").getPath(), new File(dir(), "x.mp4").getPath(), callback)));
    }

    /** Volume change of an mp3 (VolumeAdjustTask), written into a folder whose name has a space. */
    @Test
    public void volumeAdjustedIntoAFolderWithASpace() throws Exception {
        File out = new File(dir(), "my works/quiet.mp3");
        out.getParentFile().mkdirs();
        AtomicReference<Integer> rc = new AtomicReference<>();
        // Constructing the task is enough to start it; the instance is not kept, and the listener
        // reports the exit code.
        new VolumeAdjustTask(tone("loud.mp3", 1), out.getPath(), "0.5", new FFmpegCallbacks.Listener() {
            public void onComplete(int code, String output) { rc.set(code); }
            public void onProgress(int progress) { }
        });
        waitFor(() -> rc.get() != null);
        // Exit code 0 means the command succeeded.
        assertEquals(Integer.valueOf(0), rc.get());
        // A volume change keeps the length: the 1-second tone stays within 0.1 seconds of 1.0.
        assertEquals(1.0, seconds(out.getPath()), 0.1);
    }
}
