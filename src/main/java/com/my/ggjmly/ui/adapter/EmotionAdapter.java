/*
 * Shows one row per sample, with its name and a play or pause icon, and plays a sample's URL
 * through AudioPlayer on tap. The pair playingPosition and playingType marks the playing row:
 * getView reads it to choose icons, while taps and playback callbacks change it and report each
 * change to the PlayListener. Neither setData nor setPlayer redraws, and the player must be set
 * before any tap.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.common.permission.AudioPlayer;
import com.my.ggjmly.common.listener.PlayListener;
import com.my.widget.ProgressWheel;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {
    /**
     * May be null before setData; getCount then reports no rows. The caller's list is kept as
     * given.
     */
    List<AnchorDetail.SampleBean>data;
    Context context;
    PlayListener player;
    /**
     * Both at -1 means nothing plays; a row shows pause only if its position equals
     * playingPosition and playingType equals type.
     */
    int playingPosition = -1;
    int playingType = -1;
    /**
     * Defaults to 1; copied into playingType when this adapter starts a sample, and sent with
     * every row tap.
     */
    int type = 1;
    public EmotionAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_emotion, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mEmotionTv.setText(data.get(position).getName());
        // Example: markers (2, 1) with type 1 give row 2 a pause icon while AudioPlayer reports
        // playing; once it has stopped, this redraw clears the markers and the icon returns to
        // play.
        if (playingPosition == position && playingType == type) {
            if (!AudioPlayer.isPlaying()) {
                playingPosition = -1;
                playingType = -1;
                holder.mPlayIv.setImageResource(R.mipmap.icon_play);
            } else {
                holder.mPlayIv.setImageResource(R.mipmap.icon_pause);
            }
        } else {
            // Recycled views may still show pause from another row, so the icon is set on every
            // redraw.
            holder.mPlayIv.setImageResource(R.mipmap.icon_play);
        }

        // Tapping the item that is playing stops it; any other item starts playing
        holder.mPlayRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPosition != -1 && playingPosition == position) {
                    playingPosition = -1;
                    playingType = -1;
                    holder.mPlayIv.setImageResource(R.mipmap.icon_play);
                    // The listener receives the stopped position with the already-cleared type -1.
                    player.setPlaying(position, playingType);
                    AudioPlayer.stop();
                } else {
                    playingPosition = position;
                    playingType = type;
                    // The markers are set before playback is prepared, so a second tap stops it
                    // while it loads. A redraw while loading clears them (nothing plays yet), so
                    // onPrepared sets them again before notifyDataSetChanged shows the pause icon.
                    AudioPlayer.play(data.get(playingPosition).getUrl(), new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                            playingPosition = position;
                            playingType = type;
                            player.setPlaying(position, playingType);
                            // Redraws every row, so the previously playing row returns to play and
                            // this one shows pause.
                            notifyDataSetChanged();
                        }
                    }, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playingPosition = -1;
                            playingType = -1;
                            // Completion reports the same position with -1, as a manual stop does.
                            player.setPlaying(position, playingType);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the rest of the row go to the listener with this adapter's type and
                // leave playback alone.
                player.onItemClick(position, type);
            }
        });
        return view;
    }

    /**
     * Takes effect at the next redraw or tap.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the markers from outside without redrawing, e.g. (-1, -1) so every row shows play once
     * the list is refreshed.
     */
    public void setPlaying(int position, int type) {
        playingPosition = position;
        playingType = type;
    }

    public void setData(List<AnchorDetail.SampleBean> data) {
        this.data = data;
    }

    static class ViewHolder {
        @BindView(R.id.m_emotion_tv)
        TextView mEmotionTv;
        @BindView(R.id.progress_wheel)
        ProgressWheel progressWheel;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_play_rl)
        RelativeLayout mPlayRl;
        @BindView(R.id.m_make_tv)
        TextView mMakeTv;
        @BindView(R.id.m_root_ll)
        LinearLayout mRootLl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setPlayer(PlayListener player) {
        this.player = player;
    }
}
