/*
 * A RecyclerView adapter over a caller's ArrayList of Bills.HistoryBean that shows each entry's
 * time and fee. setData stores the list without notifying, so the caller must refresh the adapter
 * itself.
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

import java.util.ArrayList;

/** Rows of the invitation earnings list (InviteCashFragment): date and amount. */
public class PayBillsAdapter extends RecyclerView.Adapter<PayBillsAdapter.Holder> {
    private final Context context;
    private ArrayList<Bills.HistoryBean> data;

    public PayBillsAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Bills.HistoryBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_pay_bill, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Bills.HistoryBean bean = data.get(position);
        holder.timeTv.setText(bean.getTime());
        // The fee is joined as is between a plus sign and the yuan sign, e.g. a fee of 12.5 shows
        // "+12.5元".
        holder.feeTv.setText("+" + bean.fee + "元");
    }

    @Override
    public int getItemCount() {
        // Null until setData, which gives zero rows.
        return data == null ? 0 : data.size();
    }

    /**
     * Finds the two text views once per inflated row, so binding only sets their text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView timeTv;
        final TextView feeTv;

        Holder(View view) {
            super(view);
            timeTv = view.findViewById(R.id.m_time_tv);
            feeTv = view.findViewById(R.id.m_fee_tv);
        }
    }
}
