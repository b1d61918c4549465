/*
 * Lists one type's anchors with icon, name, character text (or description) and an SVIP mark, and
 * turns a row tap into a samples dialog. The dialog hosts an EmotionAdapter that gets this adapter
 * as its PlayListener. A sample pick therefore comes back through onItemClick and is reported as
 * shownIndex, the index of the anchor whose dialog was opened. Only one dialog exists at a time:
 * opening another first dismisses the current one, and every dismissal stops AudioPlayer.
 */
package com.my.ggjmly.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.bl.tts.Anchor;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.common.listener.PlayListener;
import com.my.ggjmly.common.permission.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchors of one type. Tapping a row opens that anchor's samples in a popup (EmotionAdapter):
 * a sample's play button plays it, tapping a sample row picks the anchor, which goes to the
 * DialogClickListener as the anchor's index; dismiss() closes the popup.
 */
public class AnchorTypeAdapter extends BaseAdapter implements PlayListener {
    private final Context context;
    /**
     * Starts empty rather than null. setData may still store null, which getCount treats as no
     * rows.
     */
    private List<Anchor> anchors = new ArrayList<>();
    private int type;
    private String selectedType;
    private DialogClickListener listener;
    private Dialog samplesDialog;
    /**
     * -1 means no dialog has been opened yet, and onItemClick ignores picks until then.
     */
    private int shownIndex = -1;

    public AnchorTypeAdapter(Context context) {
        this.context = context;
    }

    /** type is handed to the samples popup, whose rows count as playing only under it. */
    public void setData(List<Anchor> anchors, int type) {
        this.anchors = anchors;
        this.type = type;
        notifyDataSetChanged();
    }

    /** The key of the anchor type whose anchors the list holds. */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    public void setOnItemClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_anchor, parent, false);
        }
        Anchor anchor = anchors.get(position);
        AnchorDetail.AnchorBean bean = anchor.getDetail().getAnchor();
        ((ImageView) view.findViewById(R.id.m_icon_iv)).setImageResource(anchor.getIcon());
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.m_desc_tv)).setText(bean.character != null ? bean.character : bean.getDesc());
        // Only an issvip of exactly "1" shows the mark. Null or any other value hides it, so a
        // recycled row never keeps an earlier anchor's mark.
        view.findViewById(R.id.m_vip_tv).setVisibility("1".equals(bean.getIssvip()) ? View.VISIBLE : View.GONE);
        // A new listener on every bind captures this row's position, so a recycled view opens the
        // anchor it now shows.
        view.setOnClickListener(v -> showSamples(position));
        return view;
    }

    private void showSamples(int index) {
        // Closing any open dialog first keeps one dialog at a time, and that dialog's dismiss
        // listener stops its audio.
        dismiss();
        shownIndex = index;
        AnchorDetail detail = anchors.get(index).getDetail();
        samplesDialog = new Dialog(context, R.style.DialogStyle);
        samplesDialog.setContentView(R.layout.dialog_anchor_samples);
        ((TextView) samplesDialog.findViewById(R.id.m_title_tv)).setText(detail.getAnchor().getName());
        EmotionAdapter samples = new EmotionAdapter(context);
        // The adapter's current type is copied in, so a later setData with a new type affects only
        // dialogs opened afterwards.
        samples.setType(type);
        samples.setData(detail.getSample());
        samples.setPlayer(this);
        ((ListView) samplesDialog.findViewById(R.id.m_sample_lv)).setAdapter(samples);
        // Stops playback however the dialog closes, whether through dismiss() or by the user.
        samplesDialog.setOnDismissListener(d -> AudioPlayer.stop());
        samplesDialog.show();
    }

    public void dismiss() {
        // Does nothing when no dialog was made or it is already closed, so a host can call it
        // unconditionally.
        if (samplesDialog != null && samplesDialog.isShowing()) {
            samplesDialog.dismiss();
        }
    }

    /** The popup's rows keep their own playing marks; nothing else follows them. */
    @Override
    public void setPlaying(int position, int type) {
    }

    @Override
    public void onItemClick(int position, int type) {
        // The samples list's position and type are ignored: a pick always means the anchor whose
        // dialog was last opened. Without a listener, nothing happens.
        if (listener != null && shownIndex >= 0) {
            listener.onSelect(shownIndex);
        }
    }
}
