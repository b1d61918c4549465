/*
 * Exercises the TTS editor screen with Robolectric for a signed-in user. openEditor logs in,
 * resets the music name, points external storage at a temp folder and builds TTSActivity, and
 * closeEditor tears it down after every test. Child screens the editor starts (speed, anchor,
 * music, full-screen input, settings, character packages) are taken in order from the shadow's
 * started-activity queue by next(). They are built by hand from those intents, and results go back
 * through receiveResult. Steps that wait on the server or on playback are awaited with until(),
 * which advances the main looper's clock. EditorApp grants storage access before the application's
 * own startup runs.
 */
package com.my.ggjmly.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.SynthesizerManage;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.dialog.TextLimitDialog;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.user.VipManager;
import com.my.ggjmly.network.util.PathUtils;
import com.my.ggjmly.share.user.OrderRequest;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.tts.AnchorActivity;
import com.my.ggjmly.ui.tts.SelectMusicActivity;
import com.my.ggjmly.ui.tts.SpeedActivity;
import com.my.ggjmly.ui.tts.TTsSettingsActivity;
import com.my.ggjmly.ui.tts.TTSActivity;
import com.my.ggjmly.ui.tts.TextInputActivity;
import com.my.ggjmly.ui.usercenter.CharacterActivity;
import com.my.widget.ScaleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.AccountApi;
import stub.server.StubServer;

/** The text editor's jobs as a signed-in user meets them. */
@Config(application = TtsEditorTest.EditorApp.class)
public class TtsEditorTest extends AppTestBase {
    private ActivityController<TTSActivity> controller;
    private TTSActivity tts;

    @After
    public void closeEditor() {
        // Runs the editor to destroy, so each test works on a fresh instance built in openEditor.
        controller.pause().stop().destroy();
    }

    /** The app as a user who has granted the storage access the editor needs. */
    public static class EditorApp extends MyApplication {
        @Override
        public void onCreate() {
            // Granted before super.onCreate so that any permission check made during application
            // start already sees it.
            shadowOf(this).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
            super.onCreate();
        }
    }

    @Before
    public void openEditor() {
        login("13900000006");
        AppPrefs.getInstance().setBackgroundMusicName("");
        // A folder under java.io.tmpdir serves as external storage; it is created first so the
        // mounted path exists.
        File sd = new File(System.getProperty("java.io.tmpdir"), "tts-sd");
        sd.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, so the editor's views exist and are live before
        // any test touches them.
        controller = Robolectric.buildActivity(TTSActivity.class).setup();
        tts = controller.get();
    }

    /** Runs the main looper (and its clock) until done() holds or 60 s pass. */
    private static void until(BooleanSupplier done) {
        // The deadline is in wall time, because idleFor moves only the looper's clock; the 60 s
        // cap is therefore real elapsed time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper 100 ms and runs what came due, so posted delays
            // and callbacks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives work on other threads time to post its results to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Re-checks after the loop so a condition met on the last pass still succeeds, and one
        // never met fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so repeated calls check starts
        // in order, and a second call for the same start finds nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private String dialogMessage() {
        // Reads whichever dialog opened last; callers expect a layout that contains
        // confirm_message_tv.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message_tv)).getText().toString();
    }

    private EditText content() {
        return tts.findViewById(R.id.content);
    }

    private String text(int id) {
        return ((TextView) tts.findViewById(id)).getText().toString();
    }

    @Test
    public void typeTextShowsCountAndCutsOverLength() {
        content().setText("你好世界");
        assertEquals("字数：4", text(R.id.text_size));
        StringBuilder longText = new StringBuilder();
        // 1005 characters is five over the limit: the field is cut to 1000, the count shows 1000
        // and a tip dialog states the limit.
        for (int i = 0; i < 1005; i++) longText.append('字');
        content().setText(longText);
        assertEquals(1000, content().getText().length());
        assertEquals("字数：1000", text(R.id.text_size));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.confirm_message_tv)).getText().toString().startsWith("最多支持1000字"));
    }

    @Test
    public void insertPause() {
        content().setText("你好");
        // The caret sits between 你 and 好, so the default 0.5 s pause lands there.
        content().setSelection(1);
        tts.findViewById(R.id.m_insert_tv).performClick();
        assertEquals("你[0.5秒]好", content().getText().toString());
        // Progress 20 reads as 2.0 s, a tenth of a second per step. The pause then inserted at
        // position 0 is written as "[2秒]", without the decimal.
        tts.onProgressChanged(20);
        assertEquals("停顿2.0秒", text(R.id.m_progress_tv));
        content().setSelection(0);
        tts.findViewById(R.id.m_insert_tv).performClick();
        assertEquals("[2秒]你[0.5秒]好", content().getText().toString());
    }

    @Test
    public void clearAsksFirst() {
        content().setText("要清除的文本");
        tts.findViewById(R.id.m_delete_iv).performClick();
        // The confirm dialog comes first; the text stays untouched until OK is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否要清除文本？", ((TextView) confirm.findViewById(R.id.confirm_message_tv)).getText().toString());
        assertEquals("要清除的文本", content().getText().toString());
        confirm.findViewById(R.id.confirm_ok_tv).performClick();
        assertEquals("", content().getText().toString());
    }

    @Test
    public void changeSpeed() {
        tts.findViewById(R.id.change_speed).performClick();
        // SpeedActivity is built from the exact intent the editor sent, so any extras it reads
        // come through.
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class, next(tts, SpeedActivity.class)).setup().get();
        ((ScaleView) speed.findViewById(R.id.speed)).setProgress(75);
        speed.findViewById(R.id.ok).performClick();
        // idle runs the posted work so the editor's speed label is updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75", AppPrefs.getInstance().getVoiceSpeed());
        assertEquals("1.20X", text(R.id.speed));
    }

    @Test
    public void chooseAnchor() {
        tts.findViewById(R.id.select_anchor).performClick();
        AnchorActivity page = Robolectric.buildActivity(AnchorActivity.class, next(tts, AnchorActivity.class)).setup().get();
        ListView anchors = page.findViewById(R.id.anchor_lv);
        // More than one row is needed so that there is an anchor other than the current one to
        // pick.
        until(() -> anchors.getAdapter() != null && anchors.getAdapter().getCount() > 1);
        String current = AppPrefs.getInstance().getVoicePersonName();
        // If row 0 already starts with the current anchor's name, row 1 is picked, so the choice
        // always changes the setting.
        int pick = anchors.getAdapter().getItem(0).toString().startsWith(current) ? 1 : 0;
        String name = anchors.getAdapter().getItem(pick).toString();
        anchors.performItemClick(anchors.getAdapter().getView(pick, null, anchors), pick, pick);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(name, AppPrefs.getInstance().getVoicePersonName());
        assertEquals(name, text(R.id.anchor_name));
        // After a new anchor is chosen, the speed label shows the read_speed text again.
        assertEquals(getString(R.string.read_speed), text(R.id.speed));
    }

    /** Picks the first music on the music page; gives back its name. */
    private String chooseMusic() {
        tts.findViewById(R.id.select_music).performClick();
        SelectMusicActivity page = Robolectric.buildActivity(SelectMusicActivity.class, next(tts, SelectMusicActivity.class)).setup().get();
        ListView musics = page.findViewById(R.id.m_music_lv);
        until(() -> musics.getAdapter() != null && musics.getAdapter().getCount() > 0);
        String name = musics.getAdapter().getItem(0).toString();
        // Clicks row 0 through the list's listener without passing a row view.
        musics.performItemClick(null, 0, 0);
        // Waits for the music page to finish, then idles so the editor applies the choice before
        // the name is returned.
        until(page::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        return name;
    }

    @Test
    public void chooseMusicThenListenNeedsVip() {
        assertEquals(chooseMusic(), text(R.id.tts_music_name));
        content().setText("背景音乐下的试听文本");
        tts.findViewById(R.id.m_play_tv).performClick();
        // A user without VIP who listens with background music gets TextLimitDialog instead of
        // playback.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TextLimitDialog);
    }

    /** An order paid on the server: signing in again (as the VIP page advises) brings the VIP state. */
    @Test
    public void paidVipListensWithMusic() {
        login("13900000016");
        // Places a vip_year order through OrderRequest and keeps the prepay id the server returns.
        String prepay = order(callback -> new OrderRequest(tts).requestPayOrder(callback, 98, 98, "1", "vip_year"));
        // Marks the order paid on the server only; the client is not yet VIP, as the next line
        // checks.
        assertTrue(AccountApi.markPaid(prepay));
        assertFalse(VipManager.getInstance().isVip());
        // Signing in again is what brings the VIP state to the client, and until waits for it.
        login("13900000016");
        until(() -> VipManager.getInstance().isVip());
        // Each media source reports an 800 ms duration, so playback runs and ends without real
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800, 0));
        chooseMusic();
        content().setText("会员的背景音乐试听。");
        tts.findViewById(R.id.m_play_tv).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof TextLimitDialog);
        // The play label changing to click_pause shows that playback started.
        until(() -> text(R.id.m_play_tv).equals(getString(R.string.click_pause)));
    }

    /** A gold voice the server refuses (100055) offers the character packages. */
    @Test
    public void goldVoiceRefusalOffersCharacters() {
        AppPrefs.getInstance().setVoicePersonId("al_f05");
        AppPrefs.getInstance().setVoicePersonName("若妮");
        // The refresh event makes the editor pick up the anchor just written to AppPrefs without
        // going through the picker page.
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        content().setText("金牌主播的声音。");
        tts.findViewById(R.id.m_play_tv).performClick();
        // The refusal arrives after a network call, so the test waits for a showing AlertDialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("金牌主播仅限VIP会员使用，请开通VIP", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CharacterActivity page = Robolectric.buildActivity(CharacterActivity.class, next(tts, CharacterActivity.class)).setup().get();
        ListView packages = page.findViewById(R.id.m_package_lv);
        until(() -> packages.getAdapter() != null);
        assertEquals("10000字    ￥10", packages.getAdapter().getItem(0));
    }

    /** Taps the text: the full-screen input opens at the caret; gives it back to the editor after tapping 'button' there (0: the back key). */
    private void fullScreenInput(String typed, int button) {
        // Tapping the text starts TextInputActivity, carrying the caret in the "position" extra;
        // -1 is the default when the extra is missing.
        content().performClick();
        Intent intent = next(tts, TextInputActivity.class);
        assertEquals(content().getSelectionStart(), intent.getIntExtra("position", -1));
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, intent).setup().get();
        EditText field = input.findViewById(R.id.content);
        assertEquals(content().getText().toString(), field.getText().toString());
        // Inserts at the field's own caret, which should sit at the passed position.
        field.getText().insert(field.getSelectionStart(), typed);
        // A button value of 0 means the back key rather than a view id.
        if (button == 0) input.onBackPressed();
        else input.findViewById(button).performClick();
        assertTrue(input.isFinishing());
        // Hands the input page's result code and intent to the editor as onActivityResult would.
        shadowOf(tts).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void fullScreenInputEditsAndListens() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(800, 0));
        content().setText("你好");
        content().setSelection(1);
        fullScreenInput("们", R.id.ok);
        assertEquals("你们好", content().getText().toString());
        // The caret ends after the inserted character: position 1 plus one character gives 2.
        assertEquals(2, content().getSelectionStart());
        // The play button on the input page returns the edit and also starts listening.
        fullScreenInput("。", R.id.play);
        assertEquals("你们。好", content().getText().toString());
        until(() -> text(R.id.m_play_tv).equals(getString(R.string.click_pause)));
    }

    @Test
    public void listenPlaysFramesInOrder() {
        final List<DataSource> played = new ArrayList<>();
        // Every DataSource the MediaPlayer shadow is asked about is recorded in request order.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(800, 0);
        });
        StringBuilder text = new StringBuilder();
        // Twenty copies of an 18-character sentence make 360 characters, which must yield at least
        // three frames.
        for (int i = 0; i < 20; i++) text.append("今天天气很好，我们一起去公园散步吧。");
        content().setText(text);
        tts.findViewById(R.id.m_play_tv).performClick();
        until(() -> text(R.id.m_play_tv).equals(getString(R.string.click_pause)));
        // After playback starts, the label returning to click_play marks its end.
        until(() -> text(R.id.m_play_tv).equals(getString(R.string.click_play)));
        int frames = SynthesizerManage.instance(tts).mTotalFrames;
        assertTrue(frames >= 3);
        // There is one play per frame: the number of sources played equals mTotalFrames.
        assertEquals(frames, played.size());
        for (int i = 0; i < frames; i++) {
            // Frame i must be the temp-dir path plus "." + i + ".mp3", played in index order.
            assertEquals(DataSource.toDataSource(PathUtils.getTempDir() + "." + i + ".mp3"), played.get(i));
        }
        assertEquals("试听结束", dialogMessage());
    }

    @Test
    public void composeOpensSettingsAndSavesWork() {
        content().setText("这是要保存的作品文本。");
        tts.findViewById(R.id.m_compose_tv).performClick();
        // Compose checks the text before starting settings, and that check can be slow, so the
        // test waits for a start first.
        until(() -> shadowOf(tts).peekNextStartedActivity() != null);
        Intent intent = next(tts, TTsSettingsActivity.class);
        TTsSettingsActivity settings = Robolectric.buildActivity(TTsSettingsActivity.class, intent).setup().get();
        ((EditText) settings.findViewById(R.id.name_et)).setText("我的作品");
        settings.findViewById(R.id.save_tv).performClick();
        until(settings::isFinishing);
        // Saving on the settings page starts ExportActivity.
        next(settings, ExportActivity.class);
        ExportItem saved = null;
        // Searches the export store by title; if several items share the title, the last one wins.
        for (ExportItem item : ExportProgressManager.getInstance(settings).queryAll()) {
            if ("我的作品".equals(item.title)) saved = item;
        }
        assertNotNull(saved);
        assertEquals("这是要保存的作品文本。", saved.text);
        // A non-empty mixed PCM file shows that synthesis output was written for the saved work.
        assertTrue(new File(saved.mixPcmFileName).length() > 0);
    }

    @Test
    public void emptyTextRefused() {
        // Text of spaces only counts as empty: a toast appears and no screen is started.
        content().setText("   ");
        tts.findViewById(R.id.m_compose_tv).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tts).getNextStartedActivity());
    }

    @Test
    public void blockedWordRefused() {
        // the editor scans a random half of the text: the word is in both halves
        content().setText("赌博这里有人在组织赌博活动");
        tts.findViewById(R.id.m_compose_tv).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(getString(R.string.sensitivity_remind), dialogMessage());
        // The sensitivity dialog stops compose, so no activity is started.
        assertNull(shadowOf(tts).getNextStartedActivity());
    }

    private String getString(int id) {
        return tts.getString(id);
    }

    @Test
    public void backKeyInFullScreenInputKeepsTheEdit() {
        content().setText("你好");
        content().setSelection(1);
        fullScreenInput("们", 0);
        assertEquals("你们好", content().getText().toString());
    }

    /** A slow text scan (a network request) leaves the screen live; its verdict still comes. */
    @Test
    @SuppressWarnings("unchecked")
    public void composeKeepsTheScreenLiveWhileTheTextIsScanned() throws Exception {
        // Reads StubServer's private HANDLERS map by reflection to keep the current "scan"
        // handler, so it can be wrapped and later restored.
        java.lang.reflect.Field handlers = StubServer.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        StubServer.Handler scan = ((Map<String, StubServer.Handler>) handlers.get(null)).get("scan");
        CountDownLatch answer = new CountDownLatch(1);
        // The wrapper holds each scan for up to 3 s on the latch, then answers as the original
        // handler would.
        StubServer.on("scan", call -> {
            answer.await(3, TimeUnit.SECONDS);
            return scan.handle(call);
        });
        try {
            content().setText("赌博这里有人在组织赌博活动");
            long start = System.currentTimeMillis();
            // If the click waited on the scan, it would take about 3 s here.
            tts.findViewById(R.id.m_compose_tv).performClick();
            long took = System.currentTimeMillis() - start;
            // Releasing the latch after timing lets the held scan finish, so the verdict can still
            // be checked.
            answer.countDown();
            // 2000 ms is under the 3 s hold, so passing shows the tap returned before the scan
            // answered.
            assertTrue("the tap held the screen " + took + " ms", took < 2000);
            until(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(getString(R.string.sensitivity_remind), dialogMessage());
        } finally {
            // The original scan handler is put back even when an assertion fails.
            StubServer.on("scan", scan);
        }
    }
}
