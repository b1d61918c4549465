/*
 * Stand-in for the app server's speech synthesis (which can't be had): 1001 one frame, 1012 splits
 * a long text into frames, 1014 one frame of a split text, 1155 counts the characters used.
 * Speech comes from Debian's espeak-ng (voice and variant from the anchor's language and gender,
 * words per minute from the speed, "[n秒]" pauses as SSML breaks), ffmpeg encodes it to mp3; the
 * files stay under StubServer.filesDir() and are handed back by URL.
 * Rules: a signed-in user; gold (issvip) anchors need VIP (100054) and a monthly gold character
 * quota (100055); empty text 100046, too long 100047, unknown anchor 100048, unknown task or
 * frame 100049, failed synthesis 100050.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Synthesizes speech on this machine. 1001 and 1014 go through synthesize, which checks the user,
 * text length, anchor and gold quota before speak writes a fresh mp3 under the files folder. 1012
 * cuts the text into frames and remembers them by task id, so 1014 accepts only a frame exactly as
 * it was handed out. Character use is counted per user and per month in User.extra under a key
 * that includes yyyyMM.
 */
public final class TtsApi {

    /** Longest text of one frame. */
    static final int MAX_FRAME = 300;
    /** Longest frame 1012 makes. */
    static final int SEGMENT = 150;
    static final int VIP_GOLD_CHARS = 20000;
    static final int SVIP_GOLD_CHARS = 100000;
    private static final Pattern PAUSE = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒]");
    /** Frames of each split text by task id. */
    private static final Map<String, List<String>> TASKS = new HashMap<>();

    public static void register() {
        StubServer.on("1001", c -> synthesize(c, c.str("text")));
        StubServer.on("1012", TtsApi::split);
        StubServer.on("1014", c -> {
            List<String> frames = TASKS.get(c.str("taskId"));
            int frame = number(c.str("currentFrame"), -1);
            if (frames == null || frame < 0 || frame >= frames.size()
                    || !frames.get(frame).equals(c.str("text"))) {
                return StubServer.fail("100049", "合成任务不存在");
            }
            return synthesize(c, c.str("text"));
        });
        StubServer.on("1155", c -> {
            StubServer.User u = c.needUser();
            String key = ("2".equals(c.str("type")) ? "goldChars" : "chars") + month();
            u.extra.put(key, used(u, key) + number(c.str("textnum"), 0));
            return StubServer.ok().fluentPut("used", used(u, key));
        });
    }

    static JSONObject split(StubServer.Call c) {
        c.needUser();
        String text = c.str("text");
        if (text.trim().isEmpty()) return StubServer.fail("100046", "合成文本为空");
        List<String> frames = frames(text);
        String taskId = StubServer.newId();
        TASKS.put(taskId, frames);
        return StubServer.ok().fluentPut("serverUri", frames).fluentPut("taskId", taskId)
                .fluentPut("totalFrames", frames.size());
    }

    /** Sentences (ending in 。！？；.!? or a line break) gathered into frames of at most SEGMENT. */
    static List<String> frames(String text) {
        List<String> frames = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        Matcher m = Pattern.compile("(?:[^。！？；.!?;\\n]|\\.(?=\\d))*[。！？；.!?;\\n]*").matcher(text);
        while (m.find()) {
            String s = m.group();
            if (s.isEmpty()) continue;
            if (cur.length() + s.length() > SEGMENT && cur.length() > 0) {
                frames.add(cur.toString());
                cur.setLength(0);
            }
            while (s.length() > SEGMENT) {
                int open = s.lastIndexOf('[', SEGMENT - 1);
                int cut = open > 0 && s.indexOf(']', open) >= SEGMENT ? open : SEGMENT; // keeps "[n秒]" whole
                frames.add(s.substring(0, cut));
                s = s.substring(cut);
            }
            cur.append(s);
        }
        if (cur.length() > 0) frames.add(cur.toString());
        frames.removeIf(f -> f.trim().isEmpty());
        return frames;
    }

    static JSONObject synthesize(StubServer.Call c, String text) {
        StubServer.User u = c.needUser();
        if (text.trim().isEmpty()) return StubServer.fail("100046", "合成文本为空");
        if (text.length() > MAX_FRAME) return StubServer.fail("100047", "合成文本过长");
        JSONObject anchor = CatalogApi.anchor(c.str("anchor"));
        if (anchor == null || !"1".equals(anchor.getString("vaild"))) {
            return StubServer.fail("100048", "发音人不存在");
        }
        if ("1".equals(anchor.getString("issvip"))) {
            long vipEnd = u.extra.get("vipEnd") instanceof Number ? ((Number) u.extra.get("vipEnd")).longValue() : 0;
            if (vipEnd <= System.currentTimeMillis() / 1000) {
                return StubServer.fail("100054", "金牌主播仅限VIP会员使用，请开通VIP");
            }
            int quota = "svip".equals(u.extra.get("vipType")) ? SVIP_GOLD_CHARS : VIP_GOLD_CHARS;
            if (used(u, "goldChars" + month()) + text.length() > quota) {
                return StubServer.fail("100055", "本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
            }
        }
        String name = "tts/" + StubServer.newId() + ".mp3";
        File mp3 = new File(StubServer.filesDir(), name);
        if (!speak(text, anchor, number(c.str("speed"), 50), number(c.str("anchorVolume"), 50), mp3)) {
            return StubServer.fail("100050", "合成失败，请稍后重试");
        }
        return StubServer.ok().fluentPut("rawMp3Url", StubServer.fileUrl(name));
    }

    /** espeak-ng to wav, ffmpeg to 16 kHz mono mp3. */
    static boolean speak(String text, JSONObject anchor, int speed, int volume, File mp3) {
        String lg = String.valueOf(anchor.getString("lg"));
        String voice = lg.startsWith("zh_yue") ? "yue" : lg.startsWith("zh") ? "cmn"
                : lg.equals("en") ? "en-us" : lg.equals("fr") ? "fr-fr" : lg;
        int n = Math.abs(anchor.getString("id").hashCode());
        String gender = anchor.getString("gender");
        String variant = "1".equals(gender) ? "m" + (1 + n % 7) : "2".equals(gender) ? "f5" : "f" + (1 + n % 4);
        int wpm = Math.max(80, Math.min(450, Math.round(175 * (speed / 125f + 0.6f))));
        String ssml = "<speak>" + PAUSE.matcher(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .replaceAll("<break time=\"$1s\"/>") + "</speak>";
        File wav = new File(mp3.getPath() + ".wav");
        mp3.getParentFile().mkdirs();
        boolean ok = run("espeak-ng", "-m", "-v", voice + "+" + variant, "-s", String.valueOf(wpm),
                "-a", String.valueOf(Math.min(200, volume * 2)), "-p", "2".equals(gender) ? "90" : "50",
                "-w", wav.getPath(), ssml)
                && run("ffmpeg", "-loglevel", "error", "-y", "-i", wav.getPath(), "-ar", "16000", "-ac", "1",
                "-b:a", "32k", mp3.getPath());
        wav.delete();
        return ok && mp3.length() > 0;
    }

    static boolean run(String... cmd) {
        try {
            Process p = new ProcessBuilder(Arrays.asList(cmd)).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            return p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    static int used(StubServer.User u, String key) {
        Object v = u.extra.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    static String month() {
        return new SimpleDateFormat("yyyyMM").format(new Date());
    }

    static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
