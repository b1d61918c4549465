/*
 * A RecyclerView adapter over Bills.HistoryBean rows; each holder caches its two TextViews once
 * per inflated row. setData only stores the list, so the caller must call notifyChanged, which
 * wraps notifyDataSetChanged, to redraw.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.Bills;

import java.util.List;

/** Rows of the invited users (InvitedFragment): level and the time of the invitation. */
public class InvitedAdapter extends RecyclerView.Adapter<InvitedAdapter.Holder> {
    private final Context context;
    private List<Bills.HistoryBean> data;

    public InvitedAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Bills.HistoryBean> data) {
        // Stored by reference; a null list gives zero rows through getItemCount.
        this.data = data;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_invited, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Bills.HistoryBean bean = data.get(position);
        // The name view receives getLvl(), the level, not a name.
        holder.nameTv.setText(bean.getLvl());
        holder.timeTv.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up both views once per inflated row, so binding only sets text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView timeTv;

        Holder(View view) {
            super(view);
            nameTv = view.findViewById(R.id.m_name_tv);
            timeTv = view.findViewById(R.id.m_time_tv);
        }
    }
}
