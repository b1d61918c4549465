/*
 * Shows one of two views, chosen by the "type" argument that newInstance stores: type 0 shows only
 * the how-to image, and any other type shows bill entries in a RecyclerView. The entries come from
 * a JSON list cached in Prefs under "PayBillsData". When that cache is empty, or its first entry's
 * date is not today, twenty entries with random fees are generated, saved back and given to
 * PayBillsAdapter. All the work runs from onCreateView through initView, so the fragment needs its
 * arguments set, as newInstance does.
 */
package com.my.ggjmly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.Bills;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.ui.adapter.PayBillsAdapter;

import java.util.ArrayList;

import common.common.config.Prefs;
import toolkit.core.util.text.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class InviteCashFragment extends Fragment {

    public InviteCashFragment() {

    }
    private View rootView;
    private ImageView howToMakeMoneyImage;
    private RecyclerView billsRecyclerView;
    private int billType;
    private PayBillsAdapter billsAdapter;
    /**
     * Holds the entries given to the adapter; the cache branch replaces this instance with the
     * list parsed from Prefs.
     */
    ArrayList<Bills.HistoryBean> billsHistory = new ArrayList<>();

    /**
     * The stored type is read by initView, where 0 selects the image and any other value selects
     * the bill list.
     */
    public static InviteCashFragment newInstance(int type) {
        InviteCashFragment fragment = new InviteCashFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_to_earn_cash,null);
        initView();
        return rootView;
    }

    private void initView() {

        howToMakeMoneyImage = rootView.findViewById(R.id.how_to_make_money_iv);
        billsRecyclerView = rootView.findViewById(R.id.m_bills_lv);

        // Falls back to 0, the image, when the key is absent; getArguments() returns null unless
        // arguments were set, as newInstance does.
        billType = getArguments().getInt("type",0);

        // 初始化Adapter
        billsAdapter = new PayBillsAdapter(getContext());
        billsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        billsRecyclerView.setAdapter(billsAdapter);

        // 装载要显示的数据
        if (billType == 0) {    // 展示图片
            howToMakeMoneyImage.setVisibility(View.VISIBLE);
            billsRecyclerView.setVisibility(View.GONE);
        } else {  // 展示账单数据
            // 需要获取缓存的时间与账单数据
            String oldDataJson = (String) Prefs.get(getActivity(), "PayBillsData","");
            // Current time in seconds, formatted to a day, so every call within one calendar day
            // yields the same string and the cached list is reused all day.
            String nowDataString = AppUtil.formatTime(System.currentTimeMillis()/1000 + "","yyyy-MM-dd");
            Gson gson = new Gson();
            Bills.HistoryBean historyBean;
            // 如果没有找到缓存的数据，那么生成数据并保存至本地
            if (StringUtils.isEmpty(oldDataJson)){
                for (int i = 0; i < 20; i++) {
                    // round(1 + random*20) gives 1 to 21; a draw of 0.33 gives round(7.6) = 8,
                    // stored below as fee "800".
                    int dayBill = (int) Math.round(1 + Math.random() * 20);
                    historyBean = new Bills.HistoryBean();
                    historyBean.setTime(nowDataString);
                    historyBean.setFee(dayBill * 100 + "");
                    billsHistory.add(historyBean);
                }
                Prefs.put(getActivity(),"PayBillsData",gson.toJson(billsHistory));
            } else {    // 如果找到了数据，则判断其日期是否是当日数据
                billsHistory = gson.fromJson(oldDataJson,new TypeToken<ArrayList<Bills.HistoryBean>>(){}.getType());
                // Only the first entry's date is compared, because every entry in a generated list
                // carries the same date.
                String oldDataString = billsHistory.get(0).getTime();
                if (!nowDataString.equals(oldDataString)) { // 如果不是当日数据，重新生成并保存至本地
                    billsHistory.clear();
                    for (int i = 0; i < 20; i++) {
                        // This range is round(random*20), 0 to 20; a draw of 0.02 gives round(0.4)
                        // = 0, stored as fee "0".
                        int dayBill = (int) Math.round(Math.random() * 20);
                        historyBean = new Bills.HistoryBean();
                        historyBean.setTime(nowDataString);
                        historyBean.setFee(dayBill * 100 + "");
                        billsHistory.add(historyBean);
                    }
                    Prefs.put(getActivity(),"PayBillsData",gson.toJson(billsHistory));
                }
            }
            howToMakeMoneyImage.setVisibility(View.GONE);
            billsRecyclerView.setVisibility(View.VISIBLE);
            // The adapter was attached empty above, so setData plus notifyDataSetChanged is what
            // makes the list draw the entries.
            billsAdapter.setData(this.billsHistory);
            billsAdapter.notifyDataSetChanged();
        }
    }
}
