/*
 * Keeps an in-memory copy of the works from ExportProgressManager.queryAll and shows it through
 * the inner WorksAdapter. Every load clears and refills that copy, then redraws the list and the
 * empty view. The fragment registers with RxBus when its view is created and unregisters when the
 * view is destroyed, so events only reload while the views exist.
 */
package com.my.ggjmly.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileNameUtils;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.ui.play.MusicPlayerActivity;

import java.util.ArrayList;

/**
 * First page of "My works": the saved works from the works database, newest first. A tap opens
 * the work in the player, the delete button removes it with its files. Reloads on the "data",
 * "refresh", "save_file" and "work_index" events (a work exported, saved, or back from the player).
 */
public class SynthesisFragment extends Fragment {
    private final ArrayList<ExportItem> works = new ArrayList<>();
    private WorksAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_synthesis, container, false);
        ListView listView = view.findViewById(R.id.m_works_lv);
        emptyView = view.findViewById(R.id.m_empty_tv);
        adapter = new WorksAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> open(works.get(position)));
        // Registers only after adapter and emptyView are set, because an event handled at once
        // would call load and touch both.
        RxBus.get().register(this);
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without unregistering, a later event would call load on views that no longer exist.
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        if ("data".equals(event.action) || "refresh".equals(event.action) || "save_file".equals(event.action)
                || "work_index".equals(event.action)) {
            load();
        }
    }

    private void load() {
        works.clear();
        works.addAll(ExportProgressManager.getInstance(getContext()).queryAll());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(ExportItem work) {
        MusicPlayerActivity.start(getActivity(), work.nameFiles());
    }

    private void confirmDelete(ExportItem work) {
        new AlertDialog.Builder(getActivity())
                .setTitle("删除作品")
                .setMessage("确定删除“" + work.title + "”吗？删除后无法恢复。")
                .setPositiveButton("删除", (d, w) -> {
                    // The record is deleted first, and then the list is reloaded from the store so
                    // the row goes away.
                    ExportProgressManager.getInstance(getContext()).deleteRecord(work);
                    load();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private class WorksAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return works.size();
        }

        @Override
        public Object getItem(int position) {
            return works.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the database id, so ids stay stable across reloads.
            return works.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given, and otherwise inflates a new row.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, parent, false);
            ExportItem work = works.get(position);
            ((TextView) row.findViewById(R.id.m_work_title_tv)).setText(work.title);
            ((TextView) row.findViewById(R.id.m_work_info_tv)).setText(
                    FileNameUtils.format((long) work.duration) + "   " + (work.time == null ? ""
                            : AppUtil.formatTime(String.valueOf(Long.parseLong(work.time) / 1000), "yyyy-MM-dd HH:mm")));
            // Set on every bind so a recycled row deletes the work it now shows.
            row.findViewById(R.id.m_work_delete_tv).setOnClickListener(v -> confirmDelete(work));
            return row;
        }
    }
}
