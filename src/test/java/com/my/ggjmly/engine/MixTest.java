/*
 * Checks the save-with-music path end to end: espeak-ng speech becomes an mp3 and then PCM through
 * FFmepgManager, the mp3 from tone is turned into PCM by PcmConverter, WorkSaveThread mixes the
 * two, and the mix is encoded back to mp3. Each asynchronous step reports through a callback into
 * an AtomicReference. The test waits on that reference before the next step, so the steps run
 * strictly in order. All byte counts rest on 32000 bytes of PCM per second, the same rate the mp3
 * duration check uses.
 */
package com.my.ggjmly.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.bl.tts.FFmepgManager;
import com.my.ggjmly.bl.tts.WorkSaveThread;
import com.my.ggjmly.ffmpeg.FFmpegCallbacks;
import com.my.ggjmly.network.audio.PcmConverter;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import audio.mixer.ExportHelperFactory.Export.MixTask;

/** Saving a work with background music: speech and music to PCM, mixed, encoded to mp3. */
public class MixTest extends EngineTestBase {

    @Test
    public void speechIsMixedWithMusic() throws Exception {
        String speechMp3 = new File(dir(), "speech.mp3").getPath();
        String wav = new File(dir(), "speech.wav").getPath();
        run("espeak-ng", "-v", "cmn", "-w", wav, "大家好，这是一段配音。");
        run("ffmpeg", "-loglevel", "error", "-y", "-i", wav, speechMp3);
        String speechPcm = new File(dir(), "speech.pcm").getPath();
        FFmepgManager.getInstance().mp3ToPcm(speechMp3, speechPcm);
        String musicPcm = new File(dir(), "music.pcm").getPath();
        // Stays null until the converter reports; exit code 0 is then required before the mix
        // starts.
        AtomicReference<Integer> converted = new AtomicReference<>();
        PcmConverter.convert(tone("music.mp3", 3), musicPcm, new FFmpegCallbacks.Listener() {
            public void onComplete(int rc, String output) { converted.set(rc); }
            public void onProgress(int progress) { }
        });
        waitFor(() -> converted.get() != null);
        assertEquals(Integer.valueOf(0), converted.get());

        long speechBytes = new File(speechPcm).length();
        // Milliseconds of speech at 32 bytes per millisecond: a 64000-byte file gives 2000.0,
        // which is passed to WorkSaveThread as the speech length.
        double speechMs = speechBytes / 32.0;
        String mixPcm = new File(dir(), "mix.pcm").getPath();
        AtomicReference<String> mixed = new AtomicReference<>();
        // 1 s of music first, the speech once, 1 s of music after; music lowered under speech
        new WorkSaveThread(speechPcm, musicPcm, 0, 1, 0, 1, 1, mixPcm, 1.0f, 1.0f, null,
                speechMs, true, false).startMix(new MixTask.Listener() {
            public void onComplete() { mixed.set("done"); }
            public void onError() { mixed.set("error"); }
        });
        waitFor(() -> mixed.get() != null);
        assertEquals("done", mixed.get());
        long mixBytes = new File(mixPcm).length();
        System.out.println("speech " + speechBytes + " bytes, mix " + mixBytes + " bytes");
        // Two seconds of music around the speech add 2 * 32000 bytes, and the 16000-byte slack
        // allows half a second less. So a 96000-byte speech file needs a mix of at least 144000
        // bytes.
        assertTrue(mixBytes >= speechBytes + 2 * 32000 - 16000);
        // the lead-in's first half second is the music as it is, sample for sample
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(Paths.get(musicPcm)), 16000),
                Arrays.copyOf(Files.readAllBytes(Paths.get(mixPcm)), 16000));

        String mp3 = new File(dir(), "mix.mp3").getPath();
        AtomicReference<Integer> encoded = new AtomicReference<>();
        FFmepgManager.getInstance().pcmToMp3(mixPcm, mp3, (rc, output) -> encoded.set(rc));
        waitFor(() -> encoded.get() != null);
        assertEquals(Integer.valueOf(0), encoded.get());
        // The mp3's length must match the PCM length, at 32000 bytes to a second, within 0.2 s.
        assertEquals(mixBytes / 32000.0, seconds(mp3), 0.2);
        // the lead-in is music only: not silent
        String lead = run("ffmpeg", "-hide_banner", "-t", "0.9", "-i", mp3, "-af", "volumedetect", "-f", "null", "-");
        assertTrue(lead, !lead.contains("mean_volume: -91"));
    }
}
