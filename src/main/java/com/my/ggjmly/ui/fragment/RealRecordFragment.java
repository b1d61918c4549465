/*
 * Lists order records fetched through OrderSubmitter in a ListView with pull-to-refresh and an
 * empty view. A fetch runs when the view is built and on each pull, but only for a logged-in
 * UserSession. The JSON reply is parsed into Data, its order list replaces realInfoList, and a
 * handler message then pushes that list into RealRecordAdapter. While the view exists, the
 * fragment listens on RxBus for "refresh" events that fetch, start a pull-to-refresh, or ask a
 * logged-out user to log in. Tapping a row opens OrderDetailsActivity with that row's record.
 */
package com.my.ggjmly.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.Data;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.share.user.OrderSubmitter;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.ui.adapter.RealRecordAdapter;
import com.my.ggjmly.ui.exportshare.ExportActivity;
import com.my.ggjmly.ui.real.OrderDetailsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class RealRecordFragment extends Fragment implements AdapterView.OnItemClickListener{


    /**
     * Each successful fetch replaces this list rather than changing it, and row clicks index into
     * it, so it must match what the adapter was last given.
     */
    List<RealInfo> realInfoList = new ArrayList<>();
    RealRecordAdapter adapter;
    ListView listView;
    SmartRefreshLayout refreshLayout;
    LinearLayout emptyLayout;
    /**
     * Built with the fragment, so it uses the looper of the thread that created the fragment.
     * Returning false lets Handler's own handleMessage run too, which does nothing by default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // Sent after a successful fetch, so the adapter update runs on the handler's
                // thread rather than inside the HTTP callback.
                case 1000:
                    adapter.setData(realInfoList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_record,null);
        // Paired with the unregister in onDestroyView, so the fragment receives "refresh" events
        // while it has a view.
        RxBus.get().register(this);
        listView = view.findViewById(R.id.m_real_lv);
        emptyLayout = view.findViewById(R.id.m_empty_ll);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        setupViews();
        return view;
    }

    private void setupViews() {
        // 初始化适配器
        adapter = new RealRecordAdapter(getContext());
        // 列表点击回调
        adapter.setOnItemClickListener(new RealRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RealInfo realInfo) {
                // 跳转至导出页面
                ExportActivity.launch(getActivity(), "real", realInfo);
            }
        });
        listView.setAdapter(adapter);

        // The empty layout shows whenever the adapter has no rows: before the first fetch returns,
        // after a fetch with no orders, or while logged out.
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(this);

        // Only pull-down refresh is used, and each one reloads the whole list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新完成
                refreshLayout.finishRefresh(3000);
                loadRecordsIfLoggedIn();
            }
        });

        // Initial load; a logged-out user keeps the empty view until a "login" event arrives.
        loadRecordsIfLoggedIn();
    }

    private void loadRecordsIfLoggedIn() {
        Context context = getContext();
        UserSession session = UserSession.getInstance(context);
        if (session.isLogin()) {
            requestRealInfoList();
        }
    }


    private void requestRealInfoList() {
        // The reply body is parsed as Data, and its order field is taken as the complete list.
        new OrderSubmitter(getContext()).reportOrder(
                "1",
                new RealInfo(), new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Gson gson = new Gson();
                        Data retData = gson.fromJson(data,Data.class);
                        realInfoList = retData.order;
                        // Message 1000 makes the handler set the new list on the adapter.
                        handler.sendEmptyMessage(1000);
                    }

                    @Override
                    public void onFailed(String msg) {

                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // Failures with a code go to the shared FailureHandler, while the
                        // message-only overload above does nothing.
                        FailureHandler.handleFailure(this, code, message);
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getContext(), OrderDetailsActivity.class);
        // The position maps straight into realInfoList, which is the same list last set on the
        // adapter.
        intent.putExtra("realInfo",realInfoList.get(position));
        startActivity(intent);
    }


    /**
     * Runs on the main thread for events tagged "refresh". "login" fetches directly, and
     * "work_refresh" starts the layout's refresh, which calls the listener above with its login
     * check. "is_real_login" prompts only a logged-out user, and any other action is ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event){
        String action = event.action;
        boolean loginAction = action.equals("login");
        boolean refreshListAction = action.equals("work_refresh");
        if (loginAction) {
            requestRealInfoList();
        } else if (refreshListAction) {
            refreshLayout.autoRefresh();
        } else if (action.equals("is_real_login")) {   // 需要登录才能查看真人配音订单
            UserSession session = UserSession.getInstance(getContext());
            if (!session.isLogin()) {
                // 显示弹窗
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(),"","请在登录后查看真人配音订单","登录",getString(R.string.cancel));
                confirmDialog.setListener(new DialogCallback.Listener() {
                    @Override
                    public void onConfirm() {
                        // Confirming opens the login screen; cancelling runs no code of its own.
                        AppUtil.openLogin(getActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show();
            }
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Unregistering here stops events from reaching refreshLayout or opening dialogs once the
        // view is gone.
        RxBus.get().unregister(this);
    }

}
