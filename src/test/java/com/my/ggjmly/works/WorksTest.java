package com.my.ggjmly.works;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.common.event.ExportEventBus;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.hub.core.CoinManager;
import com.my.ggjmly.hub.export.CoinExporter;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.adapter.HomePagerAdapter;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.fragment.MyWorksFragment;
import com.my.ggjmly.ui.fragment.SynthesisFragment;
import com.my.ggjmly.ui.play.MusicPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.wcy.lrcview.LrcView;
import stub.server.StubServer;

/** My works, the player, export and share, through the app's own screens. */
public class WorksTest extends AppTestBase {

    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ExportProgressManager.class, CoinExporter.class, CoinManager.class,
                ExportEventBus.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the storage roots of the first test that used it; each test has new ones
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** A saved work as the editor leaves it: its mp3 on the phone and its row in the works database. */
    private ExportItem saveWork(String title) throws Exception {
        return saveWork(title, null);
    }

    private ExportItem saveWork(String title, String lrcFileName) throws Exception {
        File audio = new File(AnchorJsonParser.getCacheDir() + "mix_" + System.nanoTime() + ".mp3");
        audio.getParentFile().mkdirs();
        try (InputStream in = context().getResources().openRawResource(R.raw.samplebgm)) {
            Files.copy(in, audio.toPath());
        }
        ExportItem work = new ExportItem();
        work.type = 3;
        work.title = title;
        work.text = "你好，欢迎光临";
        work.textLength = work.text.length();
        work.time = String.valueOf(System.nanoTime());
        work.duration = 3000;
        work.voiceName = "小美";
        work.mixPcmFileName = audio.getPath();
        work.lrcFileName = lrcFileName;
        ExportProgressManager.getInstance(context()).insertRecord(work);
        work.filePath = audio.getPath();
        work.anchorInfo = work.voiceName;
        return work;
    }

    private ExportActivity openExport(ExportItem work) {
        Intent intent = new Intent(context(), ExportActivity.class).putExtra("key_tts_data", work).putExtra("from", "tts");
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
        waitFor(() -> ExportEventBus.getInstance().isDone());
        return activity;
    }

    private int loginWithCoins(String phone, int coins) {
        login(phone);
        StubServer.userById(UserSession.userId).coins = coins;
        return coins;
    }

    /** The text of a dialog: the app's ConfirmDialog or an AlertDialog. */
    private static CharSequence messageOf(Dialog dialog) {
        if (dialog == null) return "";
        TextView text = dialog.findViewById(R.id.confirm_message_tv);
        return (text != null ? text : (TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void savedWorkListedInMyWorks() throws Exception {
        ExportItem work = saveWork("周末促销");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager tabs = new ViewPager(host); // as Home holds its tabs
        tabs.setId(View.generateViewId());
        host.setContentView(tabs);
        MyWorksFragment works = new MyWorksFragment();
        HomePagerAdapter pages = new HomePagerAdapter(host.getSupportFragmentManager());
        pages.setFragments(new ArrayList<>(java.util.Collections.singletonList(works)));
        tabs.setAdapter(pages);
        shadowOf(Looper.getMainLooper()).idle();
        SynthesisFragment page = null;
        for (Fragment f : works.getChildFragmentManager().getFragments()) {
            if (f instanceof SynthesisFragment) page = (SynthesisFragment) f;
        }
        assertNotNull(page);
        ListView list = page.getView().findViewById(R.id.m_works_lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末促销", ((TextView) row.findViewById(R.id.m_work_title_tv)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work.filePath, ((ExportItem) next.getSerializableExtra("tts_data")).filePath);
    }

    @Test
    public void playerPlaysTheWorkAndLyricFollowsTime() throws Exception {
        ExportItem work = saveWork("早安");
        File lrc = new File(AnchorJsonParser.getLrcDir() + "early.lrc");
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), "[00:00.00]早上好\n[00:01.50]今天天气不错\n".getBytes(StandardCharsets.UTF_8));
        work.lrcPath = lrc.getPath();
        byte[] sound = Files.readAllBytes(new File(work.filePath).toPath());
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        Intent intent = new Intent(context(), MusicPlayerActivity.class).putExtra("tts_data", work);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        LrcView lyric = player.findViewById(R.id.lrc_view);
        assertEquals("早上好", lyric.getText().toString());
        player.findViewById(R.id.m_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        File source = null; // the player's copy of the work in the cache folder
        for (File f : new File(AnchorJsonParser.getCacheDir()).listFiles()) {
            if (DataSource.toDataSource(f.getPath()).equals(played.get(played.size() - 1))) source = f;
        }
        assertNotNull(source);
        assertArrayEquals(sound, Files.readAllBytes(source.toPath()));
        assertEquals("今天天气不错", lyric.getText().toString());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.total_dur)).getText().toString());
    }

    @Test
    public void saveToPhoneCopiesIntoTheAppFolderAndShowsThePath() throws Exception {
        loginWithCoins("13900000071", 5);
        ExportItem work = saveWork("开业大吉.mp3");
        ExportActivity activity = openExport(work);
        activity.findViewById(R.id.export_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.confirm_message_tv)).getText().toString().contains("1金币"));
        confirm.findViewById(R.id.confirm_ok_tv).performClick();
        File saved = new File(AnchorJsonParser.getAppDir() + "开业大吉.mp3");
        waitFor(saved::exists);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "存储卡/0_声语/开业大吉.mp3".contentEquals(messageOf(ShadowDialog.getLatestDialog())));
        assertArrayEquals(Files.readAllBytes(new File(work.filePath).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("存储卡/0_声语/开业大吉.mp3", messageOf(ShadowDialog.getLatestDialog()).toString());
        assertEquals(4, StubServer.userById(UserSession.userId).coins);
    }

    @Test
    public void mp4ExportHasVideoAndAudio() throws Exception {
        ExportItem work = saveWork("新品上市.mp3");
        work.processed = true;
        try (InputStream in = context().getResources().openRawResource(R.mipmap.ic_launcher)) {
            Files.copy(in, new File(Environment.getExternalStorageDirectory(), "ggjmly_face").toPath());
        }
        ExportActivity activity = openExport(work);
        activity.findViewById(R.id.m_export_mp4_tv).performClick();
        activity.findViewById(R.id.m_export_phone_ll).performClick();
        File mp4 = new File(AnchorJsonParser.getAppDir() + "新品上市.mp4");
        waitFor(() -> "存储卡/0_声语/新品上市.mp4".contentEquals(messageOf(ShadowDialog.getLatestDialog())));
        assertTrue(mp4.length() > 0);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", mp4.getPath()).start();
        StringBuilder kinds = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(probe.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) kinds.append(l.trim()).append(' ');
        }
        assertTrue(kinds.toString(), kinds.toString().contains("video") && kinds.toString().contains("audio"));
    }

    @Test
    public void shareToOtherAppsOpensTheChooserWithTheFileUri() throws Exception {
        ExportItem work = saveWork("欢迎光临.mp3");
        work.processed = true;
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.notes";
        other.activityInfo.name = "com.example.notes.ShareActivity";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("audio/*"), other);
        ExportActivity activity = openExport(work);
        activity.findViewById(R.id.export_other).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.my.ggjmly.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("0_声语/欢迎光临.mp3"));
    }

    @Test
    public void exportWithoutEnoughCoinsIsStopped() throws Exception {
        loginWithCoins("13900000072", 0);
        ExportItem work = saveWork("无币作品.mp3");
        ExportActivity activity = openExport(work);
        activity.findViewById(R.id.export_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开通VIP,即可使用此功能!", messageOf(ShadowDialog.getLatestDialog()).toString());
        assertFalse(new File(AnchorJsonParser.getAppDir() + "无币作品.mp3").exists());
        assertEquals(0, StubServer.userById(UserSession.userId).coins);
    }

    @Test
    public void missingFileIsRefusedWithItsMessage() throws Exception {
        ExportItem work = saveWork("丢失的作品.mp3");
        new File(work.filePath).delete();
        ExportActivity activity = openExport(work);
        activity.findViewById(R.id.export_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context().getString(R.string.file_not_exist), messageOf(ShadowDialog.getLatestDialog()).toString());
        Intent intent = new Intent(context(), MusicPlayerActivity.class).putExtra("tts_data", work);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        assertEquals("合成文件丢失，请重新合成", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void deleteRemovesTheRowAndItsFiles() throws Exception {
        File lrc = new File(AnchorJsonParser.getLrcDir() + "gone.lrc");
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), "[00:00.00]再见\n".getBytes(StandardCharsets.UTF_8));
        ExportItem work = saveWork("要删除的作品", lrc.getPath());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SynthesisFragment page = new SynthesisFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.getView().findViewById(R.id.m_works_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_work_delete_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ExportProgressManager.getInstance(context()).queryAll().isEmpty());
        assertFalse(new File(work.filePath).exists());
        assertFalse(lrc.exists());
    }
}
