/*
 * Lists the sample recordings of one category, plays a tapped sample with a background track, and
 * passes downloads to an export screen once storage access is granted. Samples load asynchronously
 * through SamplesManager: the callback stores them and posts message 0, and the handler then
 * builds the adapter on its own thread. The sample player reports back through this class. On
 * loading, a dialog is shown. When playback starts, the background track plays and the dialog is
 * dismissed. Its stopBgm callback stops the background track. The players and the playing row's
 * view are static, so every instance shares them and each new view replaces the players.
 */
package com.my.ggjmly.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import common.common.config.Prefs;
import app.common.store.export.ExportTaskBase;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RecordSamples;
import com.my.ggjmly.bl.rxbus.PlayerService;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.SamplesManager;
import com.my.ggjmly.common.ExportEventBus;
import com.my.ggjmly.common.Analytics.EventLogger;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.PermissionRequester;
import com.my.ggjmly.dialog.LoadingDialog;
import com.my.ggjmly.media.player.AudioPlayer;
import com.my.ggjmly.ui.adapter.SampleAdapter;
import com.my.ggjmly.ui.exportshare.ExportActivity;

public class TextSamplesFragment4 extends Fragment implements View.OnClickListener, AudioPlayer.EventTracker, SampleAdapter.OnItemActionListener {

    View rootView;
    SampleAdapter adapter;
    ListView listView;
    RecordSamples samples;
    /**
     * -1 means no row is current; resetPlayback sets it back to -1, so the next tap on any row
     * counts as a new item.
     */
    private int playingPosition = -1;
    /**
     * Static, so it outlives the instance that set it; onItemClick uses it to clear the previous
     * row's ad container and hint.
     */
    private static View playingItemView = null;

    /**
     * Created in onCreateView, so they are null until a view has been built; resetPlayback checks
     * for that.
     */
    private static AudioPlayer samplePlayer;
    private static AudioPlayer bgmPlayer;
    /**
     * Null when no dialog is shown; message 2 dismisses the dialog and clears this field, while
     * message 3 replaces it.
     */
    private Dialog loadingDialog = null;

    String category;

    /**
     * The category is later passed to SamplesManager by loadSamples.
     */
    public static TextSamplesFragment4 newInstance(String category) {
        TextSamplesFragment4 fragment = new TextSamplesFragment4();
        fragment.category = category;
        return fragment;
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    initAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 1://bgm
                    bgmPlayer.play(AnchorJsonParser.getRootPath() + "samplebgm.mp3");
                    break;

                case 2:  //cancel
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;

                case 3:   //loading
                    // Dismisses any earlier dialog before replacing it, so repeated loading events
                    // leave only one on screen; nothing is shown while the fragment is detached.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        loadingDialog = new LoadingDialog(getActivity(), "加载中...");
                        loadingDialog.setCancelable(true);
                        loadingDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Needs samples and listView set, so it runs only after a successful load; each call replaces
     * the adapter rather than updating it.
     */
    private void initAdapter() {
        adapter = new SampleAdapter(samples.getItems(), this, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {//返回
            Intent intent = new Intent();
            // Returns result code 1000 with an empty intent before closing the activity.
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked only after the user has refused storage access during a download request: once
        // it has been granted in the settings, the refusal is forgotten.
        if ((Boolean) Prefs.get(getActivity(), "refuse_sdcard", false)) {
            if (AppUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                Prefs.put(getActivity(), "refuse_sdcard", false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    void loadSamples() {
        // The success callback only stores the result and posts to the handler; a failure does
        // nothing, so the list keeps its previous state.
        SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
            @Override
            public void onSuccess(RecordSamples samples) {
                TextSamplesFragment4.this.samples = samples;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail() {

            }
        }, category);
    }

    //样板对话试听
    @Override
    public void onItemClick(View view, int position) {
        // Position must be a valid index into the loaded items, or get throws.
        EventLogger.logEvent(MyApplication.getInstance(), "RecordSamplesClick", "Sample name: " + samples.getItems().get(position).getTitle());

        // When the bus reports nothing cached, the ads shown in the previously played row are
        // removed.
        if (!ExportEventBus.EventTracker.getInstance().isCached()) {
            if (playingItemView != null) {
                FrameLayout adContainer = playingItemView.findViewById(R.id.ad_content);
                adContainer.removeAllViews();
            }

        }

        // A second tap on the current row acts as a toggle: if the player is idle the sample
        // starts again, and if it is playing or paused both players stop.
        if (playingPosition == position) {//播放看自己实际的是否在播放
            if (!samplePlayer.isPlaying() && !samplePlayer.isPaused()) {//没有在播放
                // Before a sample starts, a stop_play refresh event is posted and PlayerService is
                // stopped, so other playback in the app ends.
                RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                Intent stopIntent = new Intent(getActivity(), PlayerService.class);
                getActivity().stopService(stopIntent);
                RecordSamples.ItemsBean bean = samples.getItems().get(position);
                samplePlayer.play(bean.getMp3url());
            } else {//正在播放声音停止
                samplePlayer.stop();
                bgmPlayer.stop();
            }
        } else {
            // A different row was tapped: whatever is playing or paused stops before the new
            // sample starts.
            if (samplePlayer.isPlaying() || samplePlayer.isPaused()) {//正在播放声音停止
                samplePlayer.stop();
                bgmPlayer.stop();
            }
            RxBus.get().post("refresh", new RefreshEvent("stop_play"));
            Intent stopIntent = new Intent(getActivity(), PlayerService.class);
            getActivity().stopService(stopIntent);
            RecordSamples.ItemsBean bean = samples.getItems().get(position);
            samplePlayer.play(bean.getMp3url());
            // Only this path shows the hint (the previous item's is hidden); the same-item path
            // leaves it as it was.
            if (playingItemView != null) {
                playingItemView.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
            }
            View hintView = view.findViewById(R.id.hint);
            hintView.setVisibility(View.VISIBLE);

        }
        // Recorded on both paths, so the toggle above works on the next tap of the same row.
        playingPosition = position;
        playingItemView = view;

    }

    @Override
    public void onLoading() {
        // Raised by the sample player; the dialog is dismissed again in onPlayStarted through
        // message 2.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onDownloadClick(RecordSamples.ItemsBean bean) {
        // 检查存储权限
        String requiredPermission = "android.permission.MANAGE_EXTERNAL_STORAGE";

        // With access granted, an earlier refusal is cleared. The id is offset, for example id
        // "12" becomes 40012; a non-numeric id or fee makes parseInt throw NumberFormatException.
        if (AppUtil.hasPermission(getActivity(), requiredPermission)) {
            Prefs.put(getActivity(), "refuse_sdcard", false);

            ExportItem item = new ExportItem();
            item.title = bean.getTitle();
            item.type = 5;
            item.url = bean.getMp3url();
            item.id = Integer.parseInt(bean.getId()) + 40000;
            item.fee = Integer.parseInt(bean.getFee());
            item.fileName = bean.getTitle() + ".mp3";
            // An item whose title already has a running export task is marked as exporting before
            // the export screen opens.
            if (ExportTaskBase.isRunning(item.getTitle())) {
                item.exporting = true;
            }

            ExportActivity.launchTts(getActivity(), "tts", item);
            return;
        } else {
            // 没有存储权限的处理
            if (!((boolean) Prefs.get(getActivity(), "refuse_sdcard", false))) {
                //申请手机存储读取权限
                AppUtil.requestStoragePermission(getActivity(), new ActionCallback() {
                    @Override
                    public void onAction() {
                        // The permission is requested along with the "refuse_sdcard" key; the
                        // inner callback sends the user to the app's settings page.
                        PermissionRequester.request(getActivity(), requiredPermission, "refuse_sdcard", new ActionCallback() {
                            @Override
                            public void onAction() {
                                //提示用户到设置中去打开
                                AppUtil.openSettings(getActivity());
                            }
                        });
                    }
                });
            } else {
                // After an earlier refusal no new request is made, only a tip; onResume clears the
                // flag once access is granted.
                AppUtil.showPermissionTip(getActivity(), "读取手机存储权限");
            }
        }
    }


    public void resetPlayback() {
        // 清除待执行的bgmPlayer操作
        handler.removeMessages(1); // stopBgm使用的消息常量
        
        // Either player may still be null if no view was ever built.
        if (samplePlayer != null) {
            samplePlayer.stop();
        }
        if (bgmPlayer != null) {
            bgmPlayer.stop();
        }
        // playingItemView is kept, so the next tap still finds the previous row and clears its ad
        // container.
        if (playingItemView != null) {
            View hintView = playingItemView.findViewById(R.id.hint);
            hintView.setVisibility(View.INVISIBLE);
        }
        playingPosition = -1;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPlayStarted() {
        // The background track starts when the sample does; the loading dialog is then dismissed.
        bgmPlayer.play(AnchorJsonParser.getRootPath() + "samplebgm.mp3");
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The players are replaced when a view is built again; the ones of this view stop here.
        resetPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_text_samples_tab, null);
        listView = rootView.findViewById(R.id.text_samples_list);

        samplePlayer = new AudioPlayer();
        bgmPlayer = new AudioPlayer();
        bgmPlayer.setVolume(0.8f);

        // The background player's stopBgm callback posts message 1, which plays the same track
        // again; its other callbacks do nothing.
        bgmPlayer.setListener(new AudioPlayer.EventTracker() {
            @Override
            public void stopBgm() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onFinish() {

            }
        });
        // The fragment receives the sample player's loading, start, finish and stopBgm events.
        samplePlayer.setListener(this);
        // The sample list is fetched again each time a view is built.
        loadSamples();

        return rootView;

    }

    @Override
    public void stopBgm() {
        // Stops the background track only once some row has been tapped; being static, a row from
        // an earlier view also counts.
        if (playingItemView != null) {
            bgmPlayer.stop();
        }
    }
}
