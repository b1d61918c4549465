/*
 * Exercises the works flow as a user would from the app's home screen through Host: a work is
 * composed and saved in the editor, then listed, played with its lyric, renamed, deleted, and
 * exported as mp3, mp4 or lrc, to cloud storage or to other apps. freshStart resets static
 * singletons, mounts a temporary external storage and logs in a new account before every test, so
 * works and coins never carry over. saveWork, worksTab, openPlayer and exportScreen chain the
 * navigation and must be called in that order from home. Produced media is checked with ffprobe
 * and by byte comparison with the work's own files.
 */
package com.my.ggjmly.works;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.common.event.ExportEventBus;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.FileNameUtils;
import com.my.ggjmly.hub.core.CoinManager;
import com.my.ggjmly.hub.export.CoinExporter;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import me.wcy.lrcview.LrcView;
import stub.server.AccountApi;
import stub.server.StubServer;

/**
 * My works as a user meets them from the app's start: a work saved in the editor, listed, played with its
 * lyric, renamed, exported (mp3, mp4, lyric, U-storage) and shared.
 */
public class WorksTest extends AppTestBase {
    /**
     * Static so it keeps counting across tests in the class, giving each test a different login
     * number.
     */
    private static int phones = 0;
    private Host host;

    /**
     * Clears the "instance" field of each listed class, so every test builds new export, coin and
     * event managers.
     */
    @Before
    public void freshStart() throws Exception {
        for (Class<?> c : new Class<?>[]{ExportProgressManager.class, CoinExporter.class, CoinManager.class,
                ExportEventBus.class}) {
            resetStatic(c, "instance", null);
        }
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("works-sd"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Appends the two-digit counter: the first test uses suffix "00", the second "01".
        login("139000008" + String.format("%02d", phones++));
        host = home();
        shadowOf(host.app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** 我的, 会员, 兑换码: a code worth coins, as the operator hands them out. */
    private void redeem(int coins) {
        host.tap(R.id.m_mine_ll);
        host.tap(R.id.m_vip_ll);
        assertTrue(host.runUntil(() -> host.onTop("ChargeActivity")));
        host.tap(R.id.m_coupon_tv);
        ((EditText) host.dialog().findViewById(R.id.m_coupon_et)).setText(AccountApi.issueCoupon(coins));
        host.tap(R.id.m_pay_tv);
        assertTrue(host.runUntil(() -> StubServer.userById(UserSession.userId).coins == coins));
        while (!host.onTop("HomeActivity")) {
            if (host.dialog() != null) host.dialog().dismiss();
            host.back();
        }
    }

    /** "+", 不使用背景音乐, the text, 下一步, the name, 保存: ends on the export screen the save opens. */
    private ExportItem saveWork(String name, String text) {
        host.tap(R.id.btn_add);
        assertTrue(host.runUntil(() -> host.onTop("TTSActivity")));
        host.tap(R.id.select_music);
        assertTrue(host.runUntil(() -> host.onTop("SelectMusicActivity")));
        host.tap(R.id.m_no_music_tv);
        assertTrue(host.runUntil(() -> host.onTop("TTSActivity")));
        ((EditText) host.top().findViewById(R.id.content)).setText(text);
        host.tap(R.id.m_compose_tv);
        // host.screen() is the failure message, so a stalled step reports what was on screen.
        assertTrue(host.screen(), host.runUntil(() -> host.onTop("TTsSettingsActivity")));
        ((EditText) host.top().findViewById(R.id.name_et)).setText(name);
        host.tap(R.id.save_tv);
        assertTrue(host.screen(), host.runUntil(() -> host.onTop("ExportActivity")));
        return (ExportItem) host.top().getIntent().getSerializableExtra("key_tts_data");
    }

    /** From the export screen the save opened: back to home's works tab. */
    private ListView worksTab() {
        // Two backs are expected to lead from the export screen to HomeActivity, checked on the
        // next line.
        host.back();
        host.back();
        assertTrue(host.onTop("HomeActivity"));
        host.tap(R.id.m_work_ll);
        return host.top().findViewById(R.id.m_works_lv);
    }

    /** Taps the work in the works tab: the player. */
    private void openPlayer(ListView works, int row) {
        // A freshly built row is passed as the clicked view, with the row index as position.
        works.performItemClick(works.getAdapter().getView(row, null, works), row, 0);
        assertTrue(host.runUntil(() -> host.onTop("MusicPlayerActivity")));
    }

    /** A work saved, then the works tab, the work, 导出音频文件: the export screen. */
    private ExportItem exportScreen(String name, String text) {
        saveWork(name, text);
        openPlayer(worksTab(), 0);
        host.tap(R.id.m_export_tv);
        // Besides the screen being on top, the export preparation must be done before any export
        // button is tapped.
        assertTrue(host.runUntil(() -> host.onTop("ExportActivity") && ExportEventBus.getInstance().isDone()));
        return (ExportItem) host.top().getIntent().getSerializableExtra("key_tts_data");
    }

    /**
     * Reads the message of either the app's confirm dialog or a platform AlertDialog, whichever is
     * showing.
     */
    private String dialogText() {
        TextView message = host.dialog().findViewById(R.id.confirm_message_tv);
        return (message != null ? message : (TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** What ffprobe reads in a file: its format and its streams' kinds. */
    private static String probe(File file) throws Exception {
        // Runs ffprobe from the PATH; error output is merged so any failure text ends up in the
        // returned string.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name:stream=codec_type",
                "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Joins trimmed output lines with spaces: a stream line "audio" and a format line
            // "mp3" give "audio mp3".
            for (String l; (l = r.readLine()) != null; ) out.append(l.trim()).append(' ');
        }
        return out.toString().trim();
    }

    /** The file a shared content:// URI of the app's FileProvider stands for. */
    private static File sharedFile(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.my.ggjmly.fileprovider", uri.getAuthority());
        // Drops "/external/" and resolves the rest under external storage: "/external/a/b.mp3"
        // maps to <external storage>/a/b.mp3.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    @Test
    public void savedWorksListedAtOnceWithDurationAndDate() {
        saveWork("周末促销", "周末大促销，全场八折。");
        ListView works = worksTab();
        // A saved work must be listed as soon as the tab opens again.
        assertEquals(1, works.getAdapter().getCount());
        host.tap(R.id.m_home_ll);
        saveWork("开业啦", "开业大吉，欢迎光临。");
        works = worksTab();
        assertEquals(2, works.getAdapter().getCount());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        for (ExportItem work : ExportProgressManager.getInstance(context()).queryAll()) {
            // The newest work comes first, so "开业啦" is row 0.
            int row = work.title.equals("开业啦") ? 0 : 1;
            android.view.View view = works.getAdapter().getView(row, null, works);
            assertEquals(work.title, ((TextView) view.findViewById(R.id.m_work_title_tv)).getText().toString());
            String info = ((TextView) view.findViewById(R.id.m_work_info_tv)).getText().toString();
            // Duration in milliseconds is the PCM byte count divided by 32: 64,000 bytes give
            // 2,000 ms.
            assertEquals(new File(work.mixPcmFileName).length() / 32, (long) work.duration);
            // The info line starts with the formatted duration, three spaces and today's date in
            // yyyy-MM-dd.
            assertTrue(info, work.duration > 1000 && info.startsWith(FileNameUtils.format((long) work.duration) + "   " + today));
        }
    }

    @Test
    public void playerPlaysTheWorkWithItsTimeAndLyric() throws Exception {
        StringBuilder text = new StringBuilder();
        String[] sentences = {"今天天气很好，我们一起去公园散步，看看湖边的花开了没有。", "下午我们去图书馆看书，晚上回家做饭。",
                "周末的时候，大家一起去爬山吧。"};
        // Each sentence repeated six times makes a long text that yields several lyric lines.
        for (String s : sentences) for (int i = 0; i < 6; i++) text.append(s);
        saveWork("一天", text.toString());
        openPlayer(worksTab(), 0);
        ExportItem work = ExportProgressManager.getInstance(context()).queryAll().get(0);
        List<String> lrc = Files.readAllLines(new File(work.lrcFileName).toPath(), StandardCharsets.UTF_8);
        // Each lyric line starts with a ten-character timestamp such as "[00:00.00]".
        assertTrue(lrc.toString(), lrc.size() >= 3 && lrc.get(0).startsWith("[00:00.00]"));
        assertEquals(FileNameUtils.format((long) work.duration),
                ((TextView) host.top().findViewById(R.id.total_dur)).getText().toString());
        LrcView lyric = host.top().findViewById(R.id.lrc_view);
        // substring(10) drops that timestamp, leaving the line's text that the lyric view shows.
        assertEquals(lrc.get(0).substring(10), lyric.getText().toString());
        AtomicLong played = new AtomicLong();
        // Sums the bytes written to every AudioTrack, so the test knows when the whole PCM file
        // has played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        host.tap(R.id.m_play_btn);
        assertTrue(host.runUntil(() -> played.get() == new File(work.mixPcmFileName).length()));
        // After playback reaches the end, the lyric view must show the last line.
        host.run(300);
        assertEquals(lrc.get(lrc.size() - 1).substring(10), lyric.getText().toString());
    }

    @Test
    public void renameInThePlayerIsKeptInTheList() {
        saveWork("旧标题", "你好，欢迎光临。");
        openPlayer(worksTab(), 0);
        host.tap(R.id.m_title_tv);
        ((EditText) ((FrameLayout) host.dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("新标题");
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.back();
        assertTrue(host.onTop("HomeActivity"));
        ListView works = host.top().findViewById(R.id.m_works_lv);
        assertEquals("新标题", ((TextView) works.getAdapter().getView(0, null, works)
                .findViewById(R.id.m_work_title_tv)).getText().toString());
        // The new title must reach both the list row and the stored work.
        assertEquals("新标题", ExportProgressManager.getInstance(context()).queryAll().get(0).title);
    }

    @Test
    public void saveToPhoneGivesTheMp3AndSpendsTheCoins() throws Exception {
        // Five coins are exactly the export price asked in the confirm below, so the balance ends
        // at 0.
        redeem(5);
        exportScreen("开业大吉", "开业大吉，欢迎各位新老顾客光临。");
        host.tap(R.id.export_phone);
        assertTrue(dialogText(), dialogText().startsWith("导出将消耗5金币"));
        host.tap(R.id.confirm_ok_tv);
        // The dialog shows the saved path as a user-facing string.
        assertTrue(host.runUntil(() -> host.dialog() != null && dialogText().equals("存储卡/0_声语/开业大吉.mp3")));
        File mp3 = new File(AnchorJsonParser.getAppDir() + "开业大吉.mp3");
        assertEquals("audio mp3", probe(mp3));
        assertEquals(0, StubServer.userById(UserSession.userId).coins);
    }

    @Test
    public void mp4ToPhoneAndToAlbumHaveVideoAndAudio() throws Exception {
        exportScreen("新品到", "新品到店，欢迎选购。");
        host.tap(R.id.m_export_mp4_tv);
        host.tap(R.id.m_export_phone_ll);
        assertTrue(host.runUntil(() -> host.dialog() != null && dialogText().equals("存储卡/0_声语/新品到.mp4")));
        File mp4 = new File(AnchorJsonParser.getAppDir() + "新品到.mp4");
        // An mp4 must carry both a video and an audio stream.
        assertTrue(probe(mp4), probe(mp4).contains("video") && probe(mp4).contains("audio"));
        host.dialog().dismiss();
        host.run(1000);
        host.tap(R.id.m_export_album_ll);
        assertTrue(host.runUntil(() -> "MP4文件已添加到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Adding to the album must end with a media-scan broadcast whose data URI opens to the
        // same mp4 bytes.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        try (InputStream album = context().getContentResolver().openInputStream(scan.getData())) {
            assertArrayEquals(Files.readAllBytes(mp4.toPath()), album.readAllBytes());
        }
    }

    @Test
    public void lyricTabWritesTheLrcWhereItSays() throws Exception {
        ExportItem work = exportScreen("字幕", "早上好。今天天气不错。");
        host.tap(R.id.m_export_lrc_tv);
        host.tap(R.id.export_phone);
        // The lyric goes to ggjmly/works under external storage, as the dialog states.
        assertEquals("存储卡/ggjmly/works/字幕.lrc", dialogText());
        File lrc = new File(Environment.getExternalStorageDirectory(), "ggjmly/works/字幕.lrc");
        assertArrayEquals(Files.readAllBytes(new File(work.lrcFileName).toPath()), Files.readAllBytes(lrc.toPath()));
        // A short text is expected as one lyric line after the first timestamp.
        assertTrue(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8).startsWith("[00:00.00]早上好。今天天气不错。"));
        host.dialog().dismiss();
        host.run(1000);
        host.tap(R.id.export_other);
        Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // For the lyric the shared URI path is the file's own path, unlike the FileProvider form
        // sharedFile handles.
        assertEquals(lrc.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void wechatQqAndOtherAppsGetAPlayableMp3() throws Exception {
        installAudioSharingApp();
        exportScreen("欢迎光临", "欢迎光临本店。");
        int[] targets = {R.id.export_wx, R.id.export_qq, R.id.export_other};
        for (int i = 0; i < targets.length; i++) {
            host.run(1000);
            host.tap(targets[i]);
            // A final copy of the expected count, since the loop variable cannot be captured by
            // the lambda.
            final int shared = i + 1;
            // Each tap must add exactly one outgoing intent before the next tap.
            assertTrue(host.runUntil(() -> host.outside.size() == shared));
        }
        assertEquals("com.tencent.mm", host.outside.get(0).getPackage());
        assertEquals("com.tencent.mobileqq", host.outside.get(1).getPackage());
        // The third target goes through a chooser, whose EXTRA_INTENT holds the send.
        assertEquals(Intent.ACTION_CHOOSER, host.outside.get(2).getAction());
        for (Intent send : new Intent[]{host.outside.get(0), host.outside.get(1),
                host.outside.get(2).getParcelableExtra(Intent.EXTRA_INTENT)}) {
            File file = sharedFile(send);
            assertEquals("欢迎光临.mp3", file.getName());
            assertEquals("audio mp3", probe(file));
        }
    }

    @Test
    public void uStorageShowsTheFolderHoldingTheWork() throws Exception {
        exportScreen("云端作品", "存到云端的作品。");
        host.tap(R.id.export_u_storage);
        assertTrue(host.runUntil(() -> host.onTop("ExportUStorageActivity")));
        // The cloud folder URL comes from the session and is shown in the link text.
        String folder = UserSession.getInstance(context()).groupUrl;
        assertEquals("作品已存到云端U盘，在电脑浏览器打开:\n" + folder,
                ((TextView) host.top().findViewById(R.id.ustorage_link)).getText().toString());
        String listing = read(folder);
        // The folder listing must be a single line naming one mp3.
        assertTrue(listing, listing.endsWith(".mp3") && !listing.contains("\n"));
        // ISO-8859-1 maps each byte to one char, so comparing the two strings compares the files
        // byte for byte.
        assertEquals(read(folder + listing), new String(Files.readAllBytes(new File(AnchorJsonParser.getAppDir()
                + "云端作品.mp3").toPath()), StandardCharsets.ISO_8859_1));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void exportWithoutCoinsOffersVip() {
        // No coins were redeemed in this test.
        exportScreen("无币作品", "没有金币的作品不能导出到手机里。");
        host.tap(R.id.export_phone);
        assertEquals("开通VIP,即可使用此功能!", dialogText());
        // The refused export must leave no mp3 behind.
        assertFalse(new File(AnchorJsonParser.getAppDir() + "无币作品.mp3").exists());
    }

    @Test
    public void lostAudioIsRefusedByExportAndPlayer() {
        ExportItem work = exportScreen("丢失的作品", "文件会丢失。");
        // Deleting the mixed PCM file simulates a lost synthesis result.
        new File(work.mixPcmFileName).delete();
        host.tap(R.id.export_phone);
        assertEquals(context().getString(R.string.file_not_exist), dialogText());
        host.dialog().dismiss();
        host.back();
        assertTrue(host.onTop("MusicPlayerActivity"));
        host.back();
        ListView works = host.top().findViewById(R.id.m_works_lv);
        works.performItemClick(works.getAdapter().getView(0, null, works), 0, 0);
        host.run(100);
        assertEquals("合成文件丢失，请重新合成", ShadowToast.getTextOfLatestToast());
        assertTrue(host.onTop("HomeActivity"));
        // The player was the last activity started yet HomeActivity is on top, so the player
        // opened and closed itself after the toast.
        assertEquals("MusicPlayerActivity", host.started.get(host.started.size() - 1));
    }

    @Test
    public void deleteRemovesTheRowAndItsFiles() {
        ExportItem work = saveWork("要删除的作品", "再见。");
        ListView works = worksTab();
        works.getAdapter().getView(0, null, works).findViewById(R.id.m_work_delete_tv).performClick();
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        // The row must be gone from the adapter that was already shown, as well as from the store
        // and the disk.
        assertEquals(0, works.getAdapter().getCount());
        assertTrue(ExportProgressManager.getInstance(context()).queryAll().isEmpty());
        assertFalse(new File(work.mixPcmFileName).exists());
        assertFalse(new File(work.lrcFileName).exists());
    }

    /** The bar dragged halfway before play was ever pressed: the work plays from its middle. */
    @Test
    public void dragBeforePlayPlaysFromThere() {
        saveWork("半途", "今天天气很好，我们一起去公园散步，看看湖边的花开了没有。");
        openPlayer(worksTab(), 0);
        ExportItem work = ExportProgressManager.getInstance(context()).queryAll().get(0);
        // Half the duration in milliseconds: a 3,000 ms work gives 1,500.
        int half = (int) work.duration / 2;
        AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        SeekBar bar = host.top().findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(half);
        drag.onStopTrackingTouch(bar);
        // Bytes expected after the seek are the file length minus half × 32: 96,000 − 1,500 × 32 =
        // 48,000; the 32L keeps the product in long.
        long rest = new File(work.mixPcmFileName).length() - half * 32L;
        assertTrue(played.get() + " bytes, not " + rest, host.runUntil(() -> played.get() == rest));
    }
}
