/*
 * Shows the sign-in days from the list passed to setList. Sign-in state is read from and written
 * to the sign.data file in the sign directory, not from that list. After a successful sign-in it
 * saves the file and then posts "sign_success". It never updates or redraws its own list, so the
 * new state appears only once a listener of that event reloads it.
 */
package com.my.ggjmly.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.SignInfos;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.network.core.UserSession;

import java.util.List;

/**
 * The 7 days of the daily sign-in grid (TaskCenterActivity). A tap on the first day not yet signed
 * signs in today: the day is marked in sign.data (count, time, coins of the day) and "sign_success"
 * is posted, on which TaskCenterActivity claims the coins. Once a day only.
 */
public class SignAdapter extends BaseAdapter {
    Context context;
    List<SignInfos> list;

    public SignAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<SignInfos> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_sign, parent, false);
        }
        SignInfos day = list.get(position);
        // Status "1" means signed, and any other value shows the day's coin reward.
        boolean signed = "1".equals(day.status);
        ((TextView) view.findViewById(R.id.m_coin_tv)).setText(signed ? "已签" : "+" + day.coin);
        ((TextView) view.findViewById(R.id.m_day_tv)).setText("第" + day.id + "天");
        view.setBackgroundColor(signed ? 0xFFFFE0B2 : 0x00000000);
        view.setOnClickListener(v -> sign(position));
        return view;
    }

    private void sign(int position) {
        if (!UserSession.getInstance(context).isLogin()) {
            ToastUtils.show(context, "请先登录");
            return;
        }
        String path = AnchorJsonParser.getSignDir() + "sign.data";
        // Parses the saved record again on each tap, so the check uses the file even if the
        // displayed list is out of date.
        SignInfos signBean = new Gson().fromJson(AppUtil.readText(path, ""), SignInfos.class);
        if (signBean == null || signBean.list == null) {
            return;
        }
        String today = AppUtil.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");
        // A signTime of "0" means no earlier sign-in. Otherwise, taps are refused when the saved
        // time formats to today's yyyy-MM-dd string.
        if (!"0".equals(signBean.signTime) && today.equals(AppUtil.formatTime(signBean.signTime, "yyyy-MM-dd"))) {
            ToastUtils.show(context, "今天已经签到过了，明天再来吧");
            return;
        }
        int next = 0;
        // Finds the first day whose status is not "1". For statuses 1,1,0,0,0,0,0 this gives
        // next=2, so only a tap on the third day is accepted. When all seven are signed, next is
        // 7, no position matches, and every tap shows the order message.
        while (next < signBean.list.size() && "1".equals(signBean.list.get(next).status)) {
            next++;
        }
        if (position != next) {
            ToastUtils.show(context, "请按顺序签到");
            return;
        }
        SignInfos day = signBean.list.get(next);
        day.status = "1";
        // Any day left at status "2" goes back to "0" after a sign-in.
        for (SignInfos other : signBean.list) {
            if ("2".equals(other.status)) {
                other.status = "0";
            }
        }
        int days = 0;
        try {
            days = Integer.parseInt(signBean.signNum);
        } catch (NumberFormatException ignored) {
            // an unreadable count starts again
        }
        // An unreadable count was left at 0 by the catch, so it is saved as "1".
        signBean.signNum = String.valueOf(days + 1);
        signBean.signTime = String.valueOf(System.currentTimeMillis() / 1000);
        signBean.signCoin = day.coin;
        // The file is written before the event is posted, so handlers that read sign.data see the
        // new count, time and coins.
        FileUtils.writeFile(path, new Gson().toJson(signBean), false);
        RxBus.get().post("refresh", new RefreshEvent("sign_success"));
    }
}
