/*
 * List adapter for sample works that shows each item's title and background-music and speaker
 * info, and lets one row at a time toggle playback. A click on a row's share view flips the shared
 * playingPosition, swaps that row's play or pause icon and reports the new state through
 * OnPlayListener. It then invalidates the list so every other visible row redraws with the play
 * icon. The hosting screen does the audio playback itself.
 */
package com.my.ggjmly.ui.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import toolkit.core.util.text.StringUtils;
import com.my.ggjmly.network.core.ExportItem;

import java.util.ArrayList;

public class SampleAdapter extends BaseAdapter {

    private ArrayList<ExportItem> works;
    private OnPlayListener listener;

    /**
     * Index of the single row shown as playing, or -1 when none is; it drives the icon chosen in
     * getView.
     */
    int playingPosition = -1;

    public SampleAdapter(ArrayList<ExportItem> works, OnPlayListener l) {
        this.works = works;
        listener = l;
    }

    @Override
    public int getCount() {
        return works.size();
    }

    /**
     * Returns the position itself rather than the ExportItem; callers needing the item must index
     * works.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * An empty or null value is shown as "无", so an item with no music and speaker Alice reads
     * 背景音乐:无 and 发音人:Alice.
     */
    private String buildInfo(String music, String speaker) {
        return String.format("背景音乐:%1$s   发音人:%2$s", StringUtils.isEmpty(music) ? "无" : music, StringUtils.isEmpty(speaker) ? "无" : speaker);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view is inflated and its child views cached in a ViewHolder tag
        // only when convertView is null.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.sample_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.work_name);
            holder.shareView = convertView.findViewById(R.id.share);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.m_play_iv);
            holder.ttsInfo = (TextView) convertView.findViewById(R.id.tts_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ExportItem item = works.get(position);

        // Title falls back in order name, then fileName, then title; an item with empty name and
        // fileName "a.mp3" shows a.mp3.
        if (StringUtils.isEmpty(item.name)) {
            if (StringUtils.isEmpty(item.fileName)) {
                holder.titleView.setText(item.title);
            } else {
                holder.titleView.setText(item.fileName);
            }
        } else {
            holder.titleView.setText(item.name);
        }
        holder.ttsInfo.setText(buildInfo(item.backgroundMusic, item.speaker));
        if (position == playingPosition) {
            holder.playIcon.setImageResource(R.drawable.red_pause);
        } else {
            holder.playIcon.setImageResource(R.drawable.red_play);
        }

        final ViewHolder finalHolder = holder;
        // A new listener is set on each bind, so a recycled view always toggles the position it
        // currently shows.
        holder.shareView.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the playing row stops it (-1, isPlaying false); tapping any other row
                // makes it the playing one and reports true.
                if (playingPosition == position) {
                    playingPosition = -1;
                    finalHolder.playIcon.setImageResource(R.drawable.red_play);
                    if (listener != null) {
                        listener.onPlayStateChanged(item, false);
                    }
                } else {
                    playingPosition = position;
                    finalHolder.playIcon.setImageResource(R.drawable.red_pause);
                    if (listener != null) {
                        listener.onPlayStateChanged(item, true);
                    }
                }
                // Redraws all rows so a row that was playing before gets its play icon back.
                notifyDataSetInvalidated();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        View shareView;
        ImageView playIcon;
        TextView ttsInfo;
    }

    public interface OnPlayListener {
        void onPlayStateChanged(ExportItem work, boolean isPlaying);
    }
}
