/*
 * Drives the editor's synthesizer, the BaseSynthesizer singleton from SynthesizerManage, against
 * the test server and checks the callbacks it fires and the audio files it leaves. synthesize
 * resets the singleton's flags, empties the temp directory, installs a recording listener and
 * starts one ExportItem. It then calls continueSycn whenever the synthesizer reports isOver, until
 * an end code arrives. Because the singleton is shared, each test fetches it again afterwards to
 * inspect frames and file paths.
 */
package com.my.ggjmly.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.ggjmly.bl.tts.BaseSynthesizer;
import com.my.ggjmly.bl.tts.SynthesizerManage;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.util.PathUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The editor's synthesis (TTSActivity.startSynthesizer) against the stand-in. */
public class SynthesisTest extends EngineTestBase {

    /** What a listener heard, in order. */
    static class Heard implements BaseSynthesizer.SynthesizerManageListener {
        /**
         * The callbacks of interest are appended as short strings, so a whole run can be compared
         * with one expected sequence.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Null until onSynthesizeEnd fires; synthesize waits for it to become non-null.
         */
        Integer endCode;
        String endMsg;

        public void onSynthesizeBufferProgress(int p) { events.add("progress " + p); }
        public void onSynthesizeRange(int s, int a) { }
        public void onSynthesizePause() { events.add("pause"); }
        public void onSynthesizePlayProgress(int p) { }
        public void onSynthesizeFile(ExportItem params, int range) { }
        public void onSynthesizeCombine(int status) { events.add("combine " + status); }
        public void onSynthesizeEnd(int code, String msg) { events.add("end " + code); endCode = code; endMsg = msg; }
        public void onSynthesizeFlameEnd(int frame, String path) { events.add("frame " + frame); }
        public void onSynthesizePlaying() { events.add("playing"); }
        public void onSynthesizeFailed(String code) { events.add("failed " + code); }
    }

    /** As TTSActivity: reset (resetSynthesizer), then start with the text and voice. */
    private Heard synthesize(String voice, String text) {
        AppPrefs.getInstance().setVoicePersonId(voice);
        BaseSynthesizer s = SynthesizerManage.instance(context());
        // The singleton keeps its task id, progress and mode flags between runs, so they are
        // cleared before each start and a previous test's state does not carry over.
        s.mTaskId = "";
        s.mTotalBufferProgress = 0;
        s.isWorking = false;
        s.isOnlySync = false;
        s.cancel();
        // The temp directory is emptied so that frame files left by an earlier run are not read as
        // this run's.
        FileUtils.delete(PathUtils.getTempDir());
        s.isMulti = false;
        s.isContinue = false;
        Heard heard = new Heard();
        s.setSynthesizerManageListener(heard);
        ExportItem item = new ExportItem();
        item.text = text;
        s.start(item);
        waitFor(() -> {
            if (s.isOver) s.continueSycn(); // the player asks for more every third frame
            return heard.endCode != null;
        });
        System.out.println(voice + ": " + heard.events);
        return heard;
    }

    @Test
    public void shortTextBecomesOnePlayableFrame() throws Exception {
        login("13900000001");
        Heard heard = synthesize("al_sijia", "大家好，欢迎使用配音。[0.5秒]今天天气很好。");
        BaseSynthesizer s = SynthesizerManage.instance(context());
        assertEquals(Integer.valueOf(0), heard.endCode);
        // The exact order is required: full buffer progress, playback, combine status 1 then 0,
        // and end code 0. Any extra or reordered callback fails the test.
        assertEquals("[progress 100, playing, combine 1, combine 0, end 0]", heard.events.toString());
        assertTrue(FileUtils.isPlayable(s.getFileName(0)));
        assertTrue(seconds(s.getFileName(0)) > 2);
        s.savePcmFileAndDeleteSrcFile();
        // The saved raw PCM must exceed 64000 bytes, which is two seconds at 32000 bytes a second.
        assertTrue(FileUtils.getSize(context(), s.getRawPcmFilePath()) > 32000 * 2);
    }

    @Test
    public void longTextIsSplitIntoFrames() throws Exception {
        login("13900000002");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            text.append("这是第").append(i).append("句话，用来检查长文本会被服务器分段以后逐段合成。");
        }
        // The text must exceed 300 characters, and with this text the run must end with exactly
        // three frames.
        assertTrue(text.length() > 300);
        Heard heard = synthesize("al_m00", text.toString());
        BaseSynthesizer s = SynthesizerManage.instance(context());
        assertEquals(Integer.valueOf(0), heard.endCode);
        assertEquals(3, s.mTotalFrames);
        assertTrue(heard.events.contains("playing") && heard.events.contains("frame 2"));
        double total = 0;
        for (int i = 0; i < 3; i++) {
            assertTrue(FileUtils.isPlayable(s.getFileName(i)));
            total += seconds(s.getFileName(i));
        }
        // The combined file's length must equal the sum of the three frame lengths within 0.5 s,
        // so a dropped or repeated frame in the join fails the test.
        assertEquals(total, seconds(s.getSynthesizerFilePath()), 0.5);
    }

    /** A gold voice without VIP: the stand-in refuses (100054), the listener hears 100055. */
    @Test
    public void goldVoiceWithoutVipIsRefused() throws Exception {
        login("13900000003");
        Heard heard = synthesize("al_f05", "金牌主播的声音。");
        // The refusal must arrive both as the end code with its message and as a failed event, all
        // carrying 100055.
        assertEquals(Integer.valueOf(100055), heard.endCode);
        assertEquals("金牌主播仅限VIP会员使用，请开通VIP", heard.endMsg);
        assertTrue(heard.events.contains("failed 100055"));
    }
}
