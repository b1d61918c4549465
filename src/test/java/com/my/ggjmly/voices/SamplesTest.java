/*
 * Covers the samples screen reached from the home tab: record samples and text samples in two
 * pages, each with category tabs and a list for the first category. showPage opens the screen
 * through the home entry, switches the pager and returns the first inner list, storing the
 * activity and its controller in fields that later steps use to inspect started intents and drive
 * the lifecycle. Expected data is fetched directly from SamplesManager and compared with what the
 * screen shows. Further tests cover using a text in the editor, playing a record sample, a paid
 * export for coins and the storage-permission return path.
 */
package com.my.ggjmly.voices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.ggjmly.AppTestBase;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RecordSamples;
import com.my.ggjmly.bl.bizinterface.model.RecordSamplesType;
import com.my.ggjmly.bl.bizinterface.model.TextSamples;
import com.my.ggjmly.bl.bizinterface.model.TextSamplesType;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.common.event.ExportEventBus;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.media.player.AudioPlayer;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.user.OrderRequest;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.fragment.HomeAnchorFragment;
import com.my.ggjmly.ui.fragment.TextSamplesFragment4;
import com.my.ggjmly.ui.main.RecordSamplesActivity;
import com.my.ggjmly.ui.tts.TTSActivity;

import common.common.config.Prefs;
import stub.server.AccountApi;
import stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The samples screen (the home tab's entry): record samples and text samples, each listed by category. */
public class SamplesTest extends AppTestBase {
    /**
     * Replaced by every showPage call; it always refers to the last screen opened.
     */
    private RecordSamplesActivity activity;
    /**
     * Kept so tests can drive pause, stop, restart and destroy on the same screen.
     */
    private ActivityController<RecordSamplesActivity> screen;

    /** Opens the screen from the home tab's entry; the category tabs and the sample list of the first category on a page. */
    private ListView showPage(int page, List<String> tabs) {
        // A new home activity per call, so each page is reached from a freshly opened screen.
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeAnchorFragment()).commitNow();
        home.findViewById(R.id.record_samples).performClick();
        screen = Robolectric.buildActivity(RecordSamplesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        activity = screen.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Assumes the fragment manager lists the page fragments in pager order.
        Fragment pageFragment = activity.getSupportFragmentManager().getFragments().get(page);
        waitFor(() -> firstList(pageFragment) != null && firstList(pageFragment).getAdapter() != null);
        // The first child of the tl_1 strip holds one view per category; their texts are appended
        // to the caller's list.
        ViewGroup strip = (ViewGroup) ((ViewGroup) pageFragment.getView().findViewById(R.id.tl_1)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        return firstList(pageFragment);
    }

    /**
     * Returns null until an inner category fragment exists and has a view, so it can be polled
     * safely.
     */
    private static ListView firstList(Fragment page) {
        List<Fragment> inner = page.getChildFragmentManager().getFragments();
        return inner.isEmpty() || inner.get(0).getView() == null ? null
                : inner.get(0).getView().findViewById(R.id.text_samples_list);
    }

    @Test
    public void recordAndTextSamplesListedByType() {
        // Slots: 0 record types, 1 samples of the first record type, 2 text types, 3 samples of
        // the first text type.
        Object[] got = new Object[4];
        SamplesManager.instance().getRecordSamplesType(new SamplesManager.RecordSamplesTypeListener() {
            public void onFail() { }
            public void onSuccess(RecordSamplesType t) {
                got[0] = t;
                // The samples request is chained inside the types callback because it needs the
                // first type's id.
                SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
                    public void onSuccess(RecordSamples s) { got[1] = s; }
                    public void onFail() { }
                }, t.getItems().get(0).getId());
            }
        });
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            public void onFail() { }
            public void onSuccess(TextSamplesType t) {
                got[2] = t;
                SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
                    public void onSuccess(TextSamples s) { got[3] = s; }
                    public void onFail() { }
                }, t.getItems().get(0).getId());
            }
        });
        // Waiting on slots 1 and 3 is enough, since each is set only after slot 0 or 2; a failure
        // leaves its slot null, so the wait does not succeed.
        waitFor(() -> got[1] != null && got[3] != null);

        List<String> recordTabs = new ArrayList<>();
        ListView records = showPage(0, recordTabs);
        List<String> names = new ArrayList<>();
        for (RecordSamplesType.ItemsBean t : ((RecordSamplesType) got[0]).getItems()) names.add(t.getName());
        // The tab titles must be the record type names in server order.
        assertEquals(names, recordTabs);
        List<RecordSamples.ItemsBean> firstType = ((RecordSamples) got[1]).getItems();
        // The list shows the first record category, so its size and first title must match slot 1.
        assertEquals(firstType.size(), records.getAdapter().getCount());
        TextView title = records.getAdapter().getView(0, null, records).findViewById(R.id.m_name_tv);
        assertEquals(firstType.get(0).getTitle(), title.getText().toString());

        List<String> textTabs = new ArrayList<>();
        ListView texts = showPage(1, textTabs);
        names.clear();
        for (TextSamplesType.ItemsBean t : ((TextSamplesType) got[2]).getItems()) names.add(t.getName());
        assertEquals(names, textTabs);
        // Only the count is compared for text samples.
        assertEquals(((TextSamples) got[3]).getItems().size(), texts.getAdapter().getCount());
    }

    @Test
    public void textSampleUsedInEditor() {
        ListView texts = showPage(1, new ArrayList<>());
        TextSamples.ItemsBean sample = (TextSamples.ItemsBean) texts.getAdapter().getItem(0);
        // "Use" stores the text under the "cache" key in Prefs and starts the editor.
        texts.getAdapter().getView(0, null, texts).findViewById(R.id.m_use_tv).performClick();
        assertEquals(sample.getText(), Prefs.get(activity, "cache", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TTSActivity.class.getName(), next.getComponent().getClassName());
        TTSActivity editor = Robolectric.buildActivity(TTSActivity.class, next).setup().get();
        // The editor built from that intent must show the same text in its content field.
        assertEquals(sample.getText(), ((TextView) editor.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void recordSamplePlays() {
        List<DataSource> played = playedSources();
        ListView records = showPage(0, new ArrayList<>());
        RecordSamples.ItemsBean sample = (RecordSamples.ItemsBean) records.getAdapter().getItem(0);
        // Tapping the row itself, not its action, plays the sample.
        records.getAdapter().getView(0, null, records).performClick();
        waitFor(() -> !played.isEmpty());
        assertEquals(DataSource.toDataSource(sample.getMp3url()), played.get(0));
        // The player is read from a static field of TextSamplesFragment4, so its state can be
        // checked after the screen is gone.
        AudioPlayer player = ReflectionHelpers.getStaticField(TextSamplesFragment4.class, "samplePlayer");
        waitFor(player::isPlaying);
        // Tearing the screen down through the controller must stop the still-playing sample.
        screen.pause().stop().destroy();
        assertFalse("leaving the screen stops the sample", player.isPlaying());
    }

    /** A paid record sample goes on to export: with coins bought, 保存到手机 spends them and saves its audio. */
    @Test
    public void paidRecordSampleExportsForCoins() {
        login("13900000151");
        // Buys coins through an order the stub server then marks paid, so the account holds a
        // balance before export.
        assertTrue(AccountApi.markPaid(order(callback -> new OrderRequest(context()).requestSimpleOrder(callback, 3.0, 0, "coin", ""))));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        ListView records = showPage(0, new ArrayList<>());
        RecordSamples.ItemsBean sample = (RecordSamples.ItemsBean) records.getAdapter().getItem(0);
        // The action button of a sample opens ExportActivity.
        records.getAdapter().getView(0, null, records).findViewById(R.id.m_action_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), next.getComponent().getClassName());
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, next).setup().get();
        // Export buttons are used only once ExportEventBus reports the preparation done.
        waitFor(ExportEventBus.getInstance()::isDone);
        export.findViewById(R.id.export_phone).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm shows the fee and the balance of 30; coins end at 0 below, so the first
        // sample's fee must be all 30.
        assertEquals("导出将消耗" + sample.getFee() + "金币，当前余额30金币，是否继续?",
                ((TextView) confirm.findViewById(R.id.confirm_message_tv)).getText().toString());
        confirm.findViewById(R.id.confirm_ok_tv).performClick();
        // Result code 2000 is awaited as the sign that the coin spend went through.
        waitFor(() -> shadowOf(export).getResultCode() == 2000);
        assertEquals(0, StubServer.userById(UserSession.userId).coins);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // shown once the sample is fetched and saved
        // The toast carries the saved path after a fixed prefix; stripping it leaves a file that
        // must be non-empty.
        String shown = ShadowToast.getTextOfLatestToast().replace("文件已保存到: ", "");
        assertTrue(new File(shown).length() > 0);
    }

    /** 下载 without storage access sends the user to the settings; granted there, back on the list they are not opened again. */
    @Test
    public void storageGrantedInTheSettingsIsNotAskedAgain() {
        // MODE_DEFAULT leaves all-files access not granted, so the action must ask for it.
        context().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context().getApplicationInfo().uid, context().getPackageName(), AppOpsManager.MODE_DEFAULT); // not given yet
        ListView records = showPage(0, new ArrayList<>());
        records.getAdapter().getView(0, null, records).findViewById(R.id.m_action_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 去授权
        waitFor(() -> true);
        // getNextStartedActivity removes the intent it returns, so the queue is empty after this
        // check.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        context().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context().getApplicationInfo().uid, context().getPackageName(), AppOpsManager.MODE_ALLOWED); // given in the settings
        // Going to the settings and back is simulated by this lifecycle sequence with access now
        // allowed; null below means nothing new was started.
        screen.pause().stop().restart().resume();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
