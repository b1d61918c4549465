/*
 * Shows the login state, VIP state and coin count, and opens the account screens from its entries.
 * showUser fills the header when the fragment resumes and when a "login", "userinfo", "coin" or
 * "login_complete" refresh event arrives. The coin count is asked from the server on each of these
 * calls. The fragment registers with RxBus when its view is created and unregisters when the view
 * is destroyed.
 */
package com.my.ggjmly.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.usercenter.AboutActivity;
import com.my.ggjmly.ui.usercenter.AccountRequest;
import com.my.ggjmly.ui.usercenter.ChargeActivity;
import com.my.ggjmly.ui.usercenter.InvitedActivity;
import com.my.ggjmly.ui.usercenter.SettingsActivity;
import com.my.ggjmly.ui.usercenter.TaskCenterActivity;
import com.my.ggjmly.ui.usercenter.UserInfoActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 我的 (home's fourth tab): the user (or "点击登录"), coins and VIP state, and the entries to VIP,
 * the task centre, invitations, user info, settings and about.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView nameTv;
    private TextView vipTv;
    private TextView coinsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        nameTv = rootView.findViewById(R.id.m_name_tv);
        vipTv = rootView.findViewById(R.id.m_vip_tv);
        coinsTv = rootView.findViewById(R.id.m_coins_tv);
        int[] ids = {R.id.m_user_ll, R.id.m_vip_ll, R.id.m_task_ll, R.id.m_invite_ll, R.id.m_userinfo_ll,
                R.id.m_settings_ll, R.id.m_about_ll};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        RxBus.get().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        if ("login".equals(event.action) || "userinfo".equals(event.action) || "coin".equals(event.action)
                || "login_complete".equals(event.action)) {
            showUser();
        }
    }

    private void showUser() {
        // Events can arrive with no view or while detached, and then nothing is shown.
        if (rootView == null || getActivity() == null) {
            return;
        }
        UserSession session = UserSession.getInstance(getActivity());
        // A logged-out user sees the login prompt, and the VIP and coin texts are emptied.
        if (!session.isLogin()) {
            nameTv.setText("点击登录");
            vipTv.setText("");
            coinsTv.setText("");
            return;
        }
        // Uses the username, then the nickname, then "用户" followed by the user id when both are
        // empty.
        String name = session.username != null && !session.username.isEmpty() ? session.username : session.nickname;
        nameTv.setText(name == null || name.isEmpty() ? "用户" + UserSession.userId : name);
        // VIP shows only with a non-empty vipName and an expireTime in seconds that is still later
        // than now; an expired plan shows "未开通会员".
        boolean vip = session.vipName != null && !session.vipName.isEmpty() && session.expireTime > System.currentTimeMillis() / 1000;
        vipTv.setText(vip ? session.vipName + " " + AppUtil.formatTime(String.valueOf(session.expireTime), "yyyy-MM-dd") + "到期" : "未开通会员");
        // Asks the server for the coin count on every call with an empty parameter map, and shows
        // the reply's "coins" value. A failure empties the text.
        AccountRequest.post(getActivity(), "1053", new HashMap<>(), new AccountRequest.Callback() {
            @Override
            public void onSuccess(JSONObject reply) {
                coinsTv.setText("金币 " + reply.optString("coins"));
            }

            @Override
            public void onFailed(String message) {
                coinsTv.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean login = UserSession.getInstance(getActivity()).isLogin();
        Class<?> target;
        // VIP, task centre, settings and about open without a login check.
        if (id == R.id.m_vip_ll) {
            target = ChargeActivity.class;
        } else if (id == R.id.m_task_ll) {
            target = TaskCenterActivity.class;
        } else if (id == R.id.m_settings_ll) {
            target = SettingsActivity.class;
        } else if (id == R.id.m_about_ll) {
            target = AboutActivity.class;
        } else if (!login) {
            AppUtil.openLogin(getActivity());
            return;
        } else if (id == R.id.m_invite_ll) {
            target = InvitedActivity.class;
        } else {
            // The user header and the user-info entry both end here and open UserInfoActivity.
            target = UserInfoActivity.class;
        }
        // Every target gets the extra "index" set to 0.
        startActivity(new Intent(getActivity(), target).putExtra("index", 0));
    }
}
