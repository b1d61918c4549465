/*
 * Shows the invitation history in a RecyclerView, or an empty hint when there is none or the user
 * is not logged in. showHistory may be called before the view exists; the list is then cached in
 * historyList and replayed by onCreateView. Once the view exists, each non-empty call refills
 * historyList in place and notifies the adapter, which is created on the first such call.
 */
package com.my.ggjmly.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.Bills;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.adapter.InvitedAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvitedFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    InvitedAdapter adapter;
    ConstraintLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_invited, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        checkLogin();
        // A copy is passed because showHistory clears historyList before adding the given list.
        // Passing historyList itself would empty it first and show nothing.
        if (!historyList.isEmpty()) showHistory(new ArrayList<>(historyList));
        return rootView;
    }

    private void checkLogin() {
        // When logged out, only the empty hint is forced here. A later showHistory call with data
        // still makes the list visible.
        if (!UserSession.getInstance(getContext()).isLogin()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hintView = rootView.findViewById(R.id.hint);
            hintView.setText("您还没有邀请~");
        }
    }

    private List<Bills.HistoryBean> historyList = new ArrayList<>();

    private void showEmptyHint() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView hintView = rootView.findViewById(R.id.hint);
        hintView.setText("您还没有邀请~");
    }

    public InvitedFragment() {
        // The handler is created but not kept
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries a Bills object in obj and shows its history, or the empty hint
                // if that history is null or empty. Message 2 shows the empty hint.
                switch (msg.what) {
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        Bills bills = (Bills) msg.obj;
                        List<Bills.HistoryBean> list = bills.getHistory();
                        if (list == null || list.isEmpty()) {
                            showEmptyHint();
                            return;
                        }
                        // Uses the adapter field, which is only created in showHistory.
                        adapter.setData(list);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyChanged();
                        break;
                    case 2:
                        showEmptyHint();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void showHistory(List<Bills.HistoryBean> list) {
        if (rootView == null) { // called before the page's view exists: shown by onCreateView
            // Cached as a copy so that later changes to the caller's list do not affect what
            // onCreateView shows.
            historyList = new ArrayList<>(list);
            return;
        }
        if (list == null || list.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hintView = rootView.findViewById(R.id.hint);
            hintView.setText("您还没有邀请~");
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // historyList is refilled in place because it is the list handed to adapter.setData when
        // the adapter was created. notifyChanged then shows the new rows without building a new
        // adapter.
        historyList.clear();
        historyList.addAll(list);
        // The adapter and layout manager are created once per view, on its first non-empty call.
        if (recyclerView.getAdapter() == null) {
            adapter = new InvitedAdapter(getActivity());
            adapter.setData(historyList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyChanged();
    }

}
