/*
 * Shows a list of real anchors filtered by the "type" fragment argument, and opens a detail screen
 * for a tapped row. When the view is created, it uses anchor details already cached in
 * RealAnchorManager, or requests them over HTTP, parses the JSON with Gson, rewrites each anchor
 * type and caches the result before filtering. Both paths store the filtered list in anchors and
 * post message 1001, so the adapter receives the list later through the handler.
 */
package com.my.ggjmly.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.tts.RealAnchorManager;
import com.google.gson.Gson;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.AnchorListRequest;
import com.my.ggjmly.ui.adapter.AnchorListAdapter;
import com.my.ggjmly.ui.real.RealAnchorDetailActivity;

import java.util.List;

public class RealAnchorListFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView listView;

    private List<AnchorDetails.AnchorsBean> anchors;
    String type;

    AnchorListAdapter adapter;
    /**
     * Message 1001 is the only one handled: it copies the current anchors into the adapter and
     * redraws the list. Returning false lets the Handler's own handleMessage run after this
     * callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1001) {
                adapter.setData(anchors);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    private void setupList() {
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // A null cache, or a cache with a null anchor list, both trigger a network load; otherwise
        // filtering uses the cached details directly.
        AnchorDetails anchorDetails = RealAnchorManager.instance().getAnchors();
        if (anchorDetails == null || anchorDetails.getAnchors() == null) {
            fetchAnchors();
        } else {
            anchors = RealAnchorManager.instance().getAnchorsByType(type);
            // The adapter is still null here, but the message is only handled after setupList
            // returns, when the adapter has already been assigned.
            handler.sendEmptyMessage(1001);
        }

        adapter = new AnchorListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void fetchAnchors() {
        new AnchorListRequest(getActivity()).request(null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Gson jsonParser = new Gson();
                AnchorDetails anchorDetail = jsonParser.fromJson(response, AnchorDetails.class);
                for (int i = 0; i < anchorDetail.getAnchors().size(); i++) {
                    // Each type gets a "0," prefix before caching, so an anchor type "3" is stored
                    // as "0,3" and later filtering by type sees the prefixed value.
                    String typeNumber = "0," + anchorDetail.getAnchors().get(i).getAnchor().getType();
                    anchorDetail.getAnchors().get(i).getAnchor().setType(typeNumber);
                }
                RealAnchorManager.instance().setAnchorDetails(anchorDetail);
                anchors = RealAnchorManager.instance().getAnchorsByType(type);
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailed(String info) {
            }

            @Override
            public void onFailed(String failCode, String failReason) {
                FailureHandler.handleFailure(this, failCode, failReason);
            }
        });
    }

    /**
     * The type is stored under "type" and later read back as the filter.
     */
    public static RealAnchorListFragment newInstance(String type) {
        RealAnchorListFragment fragment = new RealAnchorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
        // The position indexes anchors, the same list the handler gave to the adapter, so row and
        // detail id match.
        intent.putExtra("id", anchors.get(position).getAnchor().getId());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending 1001 message so the adapter is not updated after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_list, null);
        listView = view.findViewById(R.id.m_real_lv);
        // setupList needs listView assigned first, since it sets the adapter and click listener on
        // it.
        setupList();
        return view;
    }
}
