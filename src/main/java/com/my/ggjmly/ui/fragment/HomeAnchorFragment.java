/*
 * Shows the home page's anchor list and its shortcut buttons, and opens the TTS page once the
 * storage permission is granted. Anchor types come from the AnchorManager singleton; if they are
 * not loaded yet, a load is started and setupTypes runs in its finish callback, otherwise it runs
 * at once. setupTypes builds parallel type arrays, filters the first type's anchors into anchors,
 * and binds them through AnchorTypeAdapter. Picking an anchor stores it in AppPrefs, posts a
 * "refresh" RxBus event and goes through the same permission path as the dubbing button.
 */
package com.my.ggjmly.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.Anchor;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.common.callback.ActionCallback;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.PermissionRequester;
import com.my.ggjmly.ui.adapter.AnchorTypeAdapter;
import com.my.ggjmly.ui.main.ImmersionBarFragment;
import com.my.ggjmly.ui.main.RecordSamplesActivity;
import com.my.ggjmly.ui.tts.AnchorActivity;
import com.my.ggjmly.ui.tts.TTSActivity;

import common.common.config.Prefs;

import java.util.ArrayList;
import java.util.List;

public class HomeAnchorFragment extends ImmersionBarFragment {
    private ListView anchorListView;
    private AnchorTypeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home2, null);
        initViews(view);
        return view;
    }
    /**
     * Parallel arrays filled by setupTypes: index i of each holds the name, key and tag of item i
     * of anchorTypes.
     */
    String typeNames[];
    String typeKeys[];
    String typeTags[];
    /**
     * Nothing in this class changes it, so the click log always reports typeNames[0].
     */
    int selectedIndex = 0;
    private void initViews(View view) {
        applyDefaultImmersion(null);
        anchorListView = view.findViewById(R.id.anchor_lv);
        view.findViewById(R.id.bg_anchor_ll).setOnClickListener(this::onAnchorClick);
        view.findViewById(R.id.synthetic_dubbing).setOnClickListener(this::onSyntheticClick);
        view.findViewById(R.id.record_samples).setOnClickListener(v -> startActivity(new Intent(getActivity(), RecordSamplesActivity.class)));
        view.findViewById(R.id.live_voice).setOnClickListener(v -> {
            // Posts on the RxBus "refresh" tag with position 2; what happens next depends on the
            // subscribers of that tag.
            RefreshEvent event = new RefreshEvent("home_index");
            event.position = 2;
            RxBus.get().post("refresh", event);
        });
        anchorTypes = AnchorManager.instance().getAnchorTypes();
        if (anchorTypes == null) {
            AnchorManager.instance().loadData(new AnchorManager.ILoadListener() {
                @Override
                public void onLoadFinish() {
                    // Read again after the load; setupTypes returns early if it is still null or
                    // the fragment has been left meanwhile.
                    anchorTypes = AnchorManager.instance().getAnchorTypes();
                    setupTypes();
                }

                @Override
                public void onLoadFail() {

                }
            });
        } else {
            setupTypes();
        }
    }

    private void onAnchorClick(View view) {
        startActivity(new Intent(getActivity(), AnchorActivity.class));
    }

    private void onSyntheticClick(View view) {
        openTtsPage();
    }

    // Opens the TTS page once storage access is granted, otherwise asks for it
    private void openTtsPage() {
        // If the permission is held, the refusal flag is reset and the page opens. If not, and the
        // user has not refused it before, the storage request flow starts. Otherwise only a tip is
        // shown.
        if (!AppUtil.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            if(!(boolean)Prefs.get(getActivity(),"refuse_sdcard",false)){
                AppUtil.requestStoragePermission(getActivity(), new ActionCallback() {
                    @Override
                    public void onAction() {
                        // The "refuse_sdcard" key passed here is the same flag read above, so a
                        // refusal recorded under it switches later taps to the tip branch.
                        PermissionRequester.request(getContext(),
                                "android.permission.MANAGE_EXTERNAL_STORAGE",
                                "refuse_sdcard",
                                new ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        AppUtil.openSettings(getContext());
                                    }
                                });
                    }
                });
            }else{
                AppUtil.showPermissionTip(getActivity(),"读取手机存储权限");
            }

        } else {
            // Clearing the flag means a later loss of the permission leads to a new request rather
            // than just the tip.
            Prefs.put(getContext(),"refuse_sdcard",false);
            startActivity(new Intent(getActivity(), TTSActivity.class));
        }
    }

    /**
     * anchors is the filtered list that the adapter shows and the click handler indexes.
     * showAnchors is the unfiltered list for the type.
     */
    List<Anchor> anchors = new ArrayList<>();
    AnchorTypes anchorTypes;
    List<Anchor> showAnchors;
    // Keeps the anchors of the given type except those with an xzs_ or sbc_ id
    private void filterAnchors(String type){
        showAnchors =AnchorManager.instance().getShowAnchorsByType(type);
        // The same list object is cleared and refilled rather than replaced. Example: ids "xzs_1",
        // "a2", "sbc_3" leave only the "a2" anchor.
        anchors.clear();
        for (int i = 0; i < showAnchors.size(); i++) {
            if(showAnchors.get(i).getDetail().getAnchor().getId().startsWith("xzs_")
            ||showAnchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")){
                continue;
            }
            anchors.add(showAnchors.get(i));
        }
    }
    private void setupTypes() {
        if (anchorTypes == null || !isAdded()) {
            return;
        }
        // The arrays are sized from the item count, and typeKeys[0] is read below, so at least one
        // type item is needed.
        typeNames = new String[anchorTypes.getItems().size()];
        typeKeys = new String[anchorTypes.getItems().size()];
        typeTags = new String[anchorTypes.getItems().size()];
        for (int i = 0; i < anchorTypes.getItems().size(); i++) {
            typeNames[i] = anchorTypes.getItems().get(i).getName();
            typeTags[i] = anchorTypes.getItems().get(i).getTag();
            typeKeys[i] = anchorTypes.getItems().get(i).getType();
        }
        // The list always starts on the first type, matching setSelectedType(typeKeys[0]) and the
        // 0 passed to setData.
        filterAnchors(typeKeys[0]);
        adapter = new AnchorTypeAdapter(requireContext());
        adapter.setData(anchors, 0);
        adapter.setSelectedType(typeKeys[0]);
        adapter.setOnItemClickListener(new DialogClickListener() {
            @Override
            public void onSelect(int index) {
                adapter.dismiss();
                // index is a position in the filtered anchors list, not in showAnchors.
                Anchor anchor = anchors.get(index);
                Analytics.EventLogger.logEvent(getActivity(), "ChoiceAnchor", "typeName: " + typeNames[selectedIndex] + ";; anchorName: " + anchor.getDetail().getAnchor().getName() + ";; anchorId: " + anchor.getDetail().getAnchor().getId());
                // The chosen anchor is written to AppPrefs before the refresh event is posted and
                // the TTS page is opened, so anything reading these prefs afterwards sees the new
                // choice.
                AppPrefs.getInstance().setSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
                AppPrefs.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
                AppPrefs.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
                AppPrefs.getInstance().setAnchorIcon(anchor.getDetail().getAnchor().getIcon());
                AppPrefs.getInstance().setMaxItems(50);
                AppPrefs.getInstance().setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
                RxBus.get().post("refresh", new RefreshEvent("anchor"));
                openTtsPage();
            }
        });
        anchorListView.setAdapter(adapter);
    }
}
