/*
 * Shows export choices for one item: a text-to-speech ExportItem or a RealInfo record, started for
 * a result by launchTts or launch. onCreate reads the intent extras, passes the item to the
 * CoinExporter singleton and then builds the views, which read those extras. Three tabs, mp3, lrc
 * and mp4 (indices 0, 1, 2), swap the visible panels. Each destination click goes through onClick
 * into startExport with an ExportType and is guarded by the exporting flag. Exporter callbacks
 * return result 2000 with the prepared item, and RxBus "refresh" events push the item again and
 * update the help text.
 */
package com.my.ggjmly.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.common.event.ExportEventBus;
import com.my.ggjmly.hub.export.CoinExporter;
import com.my.ggjmly.hub.export.ExportBase;
import com.my.ggjmly.hub.export.ExportHelperFactory;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.ui.main.BaseActivity;
import com.my.ggjmly.ui.usercenter.HelpActivity;

public class ExportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "key_tts_data" extra, so it is null when the screen was opened through launch.
     * getHelpText, onRefresh and the tab-0 file check read it without a null check.
     */
    private ExportItem ttsInfo;

    /**
     * Needs from and tabIndex, so onCreate must read the intent extras before it calls this
     * method.
     */
    private void initViews(){
        setContentView(R.layout.activity_export1);
        applyDefaultStatusBar();
        payHelpTextView = (TextView) findViewById(R.id.payhelp_textview);

        mp3TextView = (TextView) findViewById(R.id.m_export_mp3_tv);
        mp4TextView = (TextView) findViewById(R.id.m_export_mp4_tv);
        lrcTextView = (TextView) findViewById(R.id.m_export_lrc_tv);
        videoLayout = (LinearLayout) findViewById(R.id.m_export_video_ll);
        phoneLayout = findViewById(R.id.m_export_phone_ll);

        albumLayout = findViewById(R.id.m_export_album_ll);
        bottomLayout = findViewById(R.id.m_export_ll);
         // For the "tts" source, getHelpText supplies the help text and may hide the help view
         // itself. Any other source hides both the help view and the lyric tab.
         if(from.equals("tts"))payHelpTextView.setText(getHelpText());
         else {
             payHelpTextView.setVisibility(View.GONE);
             lrcTextView.setVisibility(View.GONE);
         }
        findViewById(R.id.exitBtn).setOnClickListener(this);
        payHelpTextView.setOnClickListener(this);
        lrcTextView.setOnClickListener(this);
        mp3TextView.setOnClickListener(this);
        mp4TextView.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        findViewById(R.id.export_phone).setOnClickListener(this);
        findViewById(R.id.export_qq).setOnClickListener(this);
        uStorageLayout = (LinearLayout) findViewById(R.id.export_u_storage);
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        uStorageLayout.setOnClickListener(this);
        findViewById(R.id.export_wx).setOnClickListener(this);
        findViewById(R.id.export_other).setOnClickListener(this);
        // Below Android N the mp4 tab is hidden, and the screen always opens on the audio tab
        // whatever the "index" extra holds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            payHelpTextView.setVisibility(View.VISIBLE);
            mp4TextView.setVisibility(View.GONE);
            selectTab(0);
            videoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            uStorageLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.INVISIBLE);
        } else {
            // Only indices 0 and 2 have a layout branch here, so any other value keeps the layout
            // file's default visibility.
            if(tabIndex == 0){
                payHelpTextView.setVisibility(View.VISIBLE);
                selectTab(0);
                videoLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                uStorageLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.INVISIBLE);
            } else if(tabIndex == 2){
                payHelpTextView.setVisibility(View.VISIBLE);
                selectTab(2);
                videoLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the screen for a RealInfo record with request code 1000. A result set by the exporter
     * callbacks returns with code 2000. Any exception thrown while starting is caught and printed.
     */
    public static void launch(Activity activity, String from, RealInfo info){
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("real_data", info);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When non-null, startExport switches to the real-record export types and skips the tab-0
     * file-existence check.
     */
    RealInfo realInfo;
    /**
     * Starts the screen for a text-to-speech item with the same request code, 1000, as launch.
     */
    public static void launchTts(Activity activity, String from, ExportItem info){
        try {
            Intent intent = new Intent(activity, ExportActivity.class);
            intent.putExtra("key_tts_data", info);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LinearLayout videoLayout;
    TextView mp3TextView;
    TextView mp4TextView;
    TextView lrcTextView;
    LinearLayout phoneLayout;
    LinearLayout albumLayout;
    LinearLayout bottomLayout;
    TextView payHelpTextView;
    String from;

    /**
     * Picks the startExport branch: 0 is the audio export, 1 hands off to ExportHelperFactory, and
     * 2 is the video export.
     */
    int tabIndex = 0;

    /**
     * Highlights only the chosen tab. For index 2, mp4TextView gets rect_theme_15 and white text,
     * while mp3TextView and lrcTextView get background 0, which clears it, and base_red text.
     */
    private void selectTab(int index) {
        tabIndex = index;
        mp3TextView.setBackgroundResource(index == 0 ? R.drawable.rect_theme_15 : 0);
        mp3TextView.setTextColor(ContextCompat.getColor(this, index == 0 ? R.color.white : R.color.base_red));

        lrcTextView.setBackgroundResource(index == 1 ? R.drawable.rect_theme_15 : 0);
        lrcTextView.setTextColor(ContextCompat.getColor(this, index == 1 ? R.color.white : R.color.base_red));

        mp4TextView.setBackgroundResource(index == 2 ? R.drawable.rect_theme_15 : 0);
        mp4TextView.setTextColor(ContextCompat.getColor(this, index == 2 ? R.color.white : R.color.base_red));
    }


    /**
     * Blocks a second export while one is running. It is set before startExport and cleared by the
     * exporter callbacks, by the lyric branch, by onPause, and at the end of onClick when the
     * event bus is not done.
     */
    private boolean exporting = false;
    LinearLayout uStorageLayout;
    LinearLayout rootLayout;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // overridePendingTransition runs after finish so the closing animation is exportclose.
            case R.id.exitBtn:
                finish();
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            case R.id.m_export_album_ll:
                // A click is dropped when AppUtil.isFastClick(800) returns true or an export is
                // already running. Each destination case below repeats this pattern with its own
                // ExportType.
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportVideoAlbumType);
                    }
                }
                break;
            case R.id.export_u_storage:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportToUStorage);
                    }
                }
                break;
            case R.id.export_phone:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportCardType);
                    }
                }
                break;
            case R.id.export_qq:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportToQQ);
                    }
                }
                break;
            case R.id.export_wx:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportToWX);
                    }
                }
                break;
            case R.id.export_other:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportToOther);
                    }
                }
                break;
            case R.id.payhelp_textview:
                // Opens the payment help page in HelpActivity.
                HelpActivity.start(ExportActivity.this, null, "http://help.example/app/android/help/zh_hans/payhelp/index-new.html");
                break;
            // Restores the audio layout: the video panel is gone, the bottom panel and the storage
            // option are shown, and rootLayout becomes INVISIBLE, so it keeps its space.
            case R.id.m_export_mp3_tv:
                payHelpTextView.setVisibility(View.VISIBLE);
                selectTab(0);
                videoLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                uStorageLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.INVISIBLE);
                break;
            // The lyric layout hides the help text but keeps its space, and removes the storage
            // option and rootLayout.
            case R.id.m_export_lrc_tv:
                selectTab(1);
                videoLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                payHelpTextView.setVisibility(View.INVISIBLE);
                uStorageLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                break;
            // The video layout shows the video panel in place of the bottom panel and leaves the
            // storage option and rootLayout as they were.
            case R.id.m_export_mp4_tv:
                payHelpTextView.setVisibility(View.VISIBLE);
                selectTab(2);
                videoLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
            case R.id.m_export_phone_ll:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportVideoType);
                    }
                }
                break;
            case R.id.sendfile_btn:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportFileType);
                    }
                }
                break;
            case R.id.sendlink_btn:
                if (!AppUtil.isFastClick(800)) {
                    if (!exporting) {
                        exporting = true;
                        startExport(ExportBase.ExportType.ExportLinkType);
                    }
                }
                break;
            default:
                break;
        }
        // Runs after every click, including tab switches. If ExportEventBus reports not done, the
        // guard is cleared at once, even when an export has just started.
        if (!ExportEventBus.getInstance().isDone()) exporting = false;
    }

    /**
     * The target is first mapped to its real-record variant when realInfo is set, and the current
     * tabIndex then picks the route.
     */
    private void startExport(ExportBase.ExportType target) {
        // a real-voice record goes out through the exporter's real-record types
        if (realInfo != null) target = target.forReal();
        if (tabIndex == 0) {
            // The audio export goes ahead only when there is a real record, when either the main
            // or the backup file exists, or when the item type is 5. Otherwise a file_not_exist
            // message is shown.
            if (realInfo != null || FileUtils.exists(ttsInfo.filePath) || FileUtils.exists(ttsInfo.backupPath) || ttsInfo.type == 5) {
                CoinExporter.getInstance(ExportActivity.this).export(target, new CoinExporter.ActivityRef() {
                    @Override
                    public void onPrepare(ExportItem item) {
                        Intent intent = new Intent();
                        intent.putExtra("data", item);
                        // Result code 2000 with the prepared item under "data" reaches the
                        // activity that called launch or launchTts.
                        setResult(2000, intent);
                        exporting = false;
                    }

                    @Override
                    public void onResult(boolean cancel) {
                        // Called whether or not the export was cancelled, so the guard is always
                        // released here.
                        exporting = false;
                    }
                });
            } else
                DialogUtils.showMessage(ExportActivity.this, null, getResources().getString(R.string.file_not_exist));
        } else if (tabIndex == 1) {
            // The lyric tab hands the item and target to ExportHelperFactory, which runs the lyric
            // export with no callback here, so the guard is released at once.
            ExportHelperFactory.getInstance(ExportActivity.this).setExportItem(ttsInfo);
            ExportHelperFactory.getInstance(ExportActivity.this).setTarget(target);
            exporting = false;
        } else if (tabIndex == 2) {
            // The video export has no file check and always calls the exporter.
            CoinExporter.getInstance(ExportActivity.this).export(target, new CoinExporter.ActivityRef() {
                @Override
                public void onPrepare(ExportItem item) {
                    Intent intent = new Intent();
                    intent.putExtra("data", item);
                    setResult(2000, intent);
                    exporting = false;
                }

                @Override
                public void onResult(boolean cancel) {
                    exporting = false;
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onRefresh; onDestroy unregisters it.
        RxBus.get().register(this);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // Only one of these two extras is set, depending on which launcher was used; the other
        // reads back as null.
        ttsInfo = (ExportItem) intent.getSerializableExtra("key_tts_data");
        realInfo = (RealInfo) intent.getSerializableExtra("real_data");
        // Neither launcher sets "index", so screens opened through them start with tabIndex 0.
        tabIndex = intent.getIntExtra("index", 0);
        if (from.equals("tts")) {
            // For a non-VIP item, fetchInfo is called on ExportEventBus before the item is handed
            // to CoinExporter.
            if (!ttsInfo.isVip) ExportEventBus.getInstance().fetchInfo(ttsInfo);
            CoinExporter.getInstance(ExportActivity.this).setItem(ttsInfo);
        } else {
            CoinExporter.getInstance(ExportActivity.this).setInfo(realInfo);
        }
        // Comes last because initViews reads from and tabIndex, which are set above.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the guard so that, back on this screen, a new export can start even if no
        // callback arrived.
        exporting = false;
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("export")) {
            if (!ttsInfo.isVip) ExportEventBus.getInstance().fetchInfo(ttsInfo);
            CoinExporter.getInstance(ExportActivity.this).setItem(ttsInfo);
            payHelpTextView.setText(getHelpText());
        } else if (action.equals("export2")) {
            if (ttsInfo.type == 5) {
                CoinExporter.getInstance(ExportActivity.this).setItem(ttsInfo);
                CoinExporter.getInstance(ExportActivity.this).setFlag(true);
                payHelpTextView.setText(getString(R.string.ExportHelpPayedRemind));
            } else finish();
        }
    }

    /**
     * VIP is checked first, so an item that is both VIP and paid shows the VIP text. When neither
     * holds, the help view is hidden and the empty string is returned.
     */
    String getHelpText() {
        if (ttsInfo.isVip) return getString(R.string.ExportHelpVip);
        else if (ttsInfo.paid) return getString(R.string.ExportHelpPayedRemind);
        else {
            payHelpTextView.setVisibility(View.GONE);
            return "";
        }
    }
}
