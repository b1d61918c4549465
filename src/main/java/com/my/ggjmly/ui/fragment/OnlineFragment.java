/*
 * Loads the remote music list through MusicManager.loadRemote and builds category tabs from the
 * items' labels, with an "all" tab first. It lists the music of the chosen tab. Choosing an item
 * downloads it when needed, saves it as the background music, posts a "music" refresh and closes
 * the activity. labels, shown and label are shared by the fragment and its inner LabelAdapter.
 */
package com.my.ggjmly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.dialog.LoadingDialog;
import com.my.ggjmly.music.data.MusicItem;
import com.my.ggjmly.music.data.MusicManager;

import com.my.ggjmly.common.download.FileDownloader;
import com.my.ggjmly.common.download.callback.ExportResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** The server's music catalogue by category; a tap downloads the music (once) and makes it the editor's. */
public class OnlineFragment extends Fragment {
    RecyclerView mLabelRv;
    ListView mMusicLv;
    TextView mNoMusicTv;
    private Unbinder unbinder;
    private final List<String> labels = new ArrayList<>();
    private final List<MusicItem> shown = new ArrayList<>();
    /**
     * The tab currently shown. LabelAdapter compares tab names with it to color the current tab.
     */
    private String label;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music, container, false);
        unbinder = ButterKnife.bind(this, view);
        mLabelRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mLabelRv.setAdapter(new LabelAdapter());
        mMusicLv.setOnItemClickListener((parent, v, position, id) -> choose(shown.get(position)));
        MusicManager.getInstance(requireContext()).loadRemote(error -> {
            // The load can finish after the view is gone, and then nothing is updated.
            if (getView() == null) {
                return;
            }
            // An error is only shown as a toast, and the tabs are still built from whatever
            // getRemote returns.
            if (error != null) {
                ToastUtils.show(getContext(), error);
            }
            labels.clear();
            // Index 0 is always the "all" tab. Labels are added in order of first appearance
            // without duplicates, so items labelled A, B, A and null give [all, A, B], and the
            // null-labelled item is listed only under "all".
            labels.add(getString(R.string.tts_all));
            for (MusicItem item : MusicManager.getInstance(requireContext()).getRemote()) {
                if (item.label != null && !labels.contains(item.label)) {
                    labels.add(item.label);
                }
            }
            showLabel(labels.get(0));
        });
        return view;
    }

    private void showLabel(String label) {
        this.label = label;
        shown.clear();
        List<String> names = new ArrayList<>();
        for (MusicItem item : MusicManager.getInstance(requireContext()).getRemote()) {
            // Index 0 lists every item, and any other tab lists items whose label matches.
            if (labels.indexOf(label) == 0 || label.equals(item.label)) {
                shown.add(item);
                names.add(item.name);
            }
        }
        mMusicLv.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_music, R.id.music_name_tv, names));
        // Redraws the tabs so the color follows the new label.
        mLabelRv.getAdapter().notifyDataSetChanged();
    }

    /** Downloads the music if it is not there yet, then hands it to the editor. */
    private void choose(final MusicItem item) {
        // Music that is already downloaded is used at once, with no dialog and no network request.
        if (MusicManager.isDownloaded(item)) {
            useMusic(item);
            return;
        }
        final LoadingDialog loading = new LoadingDialog(requireActivity(), getString(R.string.tts_downloading));
        loading.showLoading();
        File target = new File(item.path);
        // Saves the file into the directory and under the name of item.path, so the stored path
        // points at the downloaded file.
        FileDownloader.getInstance().download(item.url, target.getParent(), target.getName(), new ExportResultListener() {
            @Override
            public void onSuccess() {
                loading.dismissLoading();
                // useMusic checks getActivity itself, so a download that finishes after the
                // fragment has left does not fail when closing.
                useMusic(item);
            }

            @Override
            public void onError(String errorMsg) {
                loading.dismissLoading();
                // The toast is skipped when the fragment is no longer attached.
                if (getContext() != null) {
                    ToastUtils.show(getContext(), "下载失败，请检查网络后重试");
                }
            }
        });
    }

    private void useMusic(MusicItem item) {
        AppPrefs.getInstance().setBackgroundMusicName(item.name);
        // Unlike the local choice, the URL is stored too.
        AppPrefs.getInstance().setBackgroundMusicUrl(item.url);
        AppPrefs.getInstance().setBackgroundMusicPath(item.path);
        RxBus.get().post("refresh", new RefreshEvent("music"));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onClick(View view) {
        // The no-music choice clears both the name and the path before closing.
        if (view.getId() == R.id.m_no_music_tv) {
            AppPrefs.getInstance().setBackgroundMusicName("");
            AppPrefs.getInstance().setBackgroundMusicPath("");
            RxBus.get().post("refresh", new RefreshEvent("music"));
            requireActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Horizontal tab strip over the labels list, in which a tap calls showLabel with that tab's
     * name.
     */
    private class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_label, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated view.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String name = labels.get(position);
            // The cast needs the root view of item_music_label to be a TextView.
            TextView tv = (TextView) holder.itemView;
            tv.setText(name);
            tv.setTextColor(name.equals(label) ? getResources().getColor(R.color.colorPrimary) : 0xFF333333);
            tv.setOnClickListener(v -> showLabel(name));
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }
}
