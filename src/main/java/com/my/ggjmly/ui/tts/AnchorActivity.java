/*
 * Lets the user choose the editor's voice from AnchorManager data, which is loaded first if it is
 * missing. showTypes fills the type column and shows the first type's anchors. showAnchors
 * rebuilds the anchor column and the anchors list that tap positions index. choose saves the
 * anchor in AppPrefs, posts an "anchor" refresh and closes.
 */
package com.my.ggjmly.ui.tts;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.Anchor;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** Voice choice for the editor: anchor types on the left, that type's anchors on the right; a tap makes it the editor's voice. */
public class AnchorActivity extends BaseActivity {
    private ListView typeList;
    private ListView anchorList;
    /**
     * Parallel to the anchor rows: row i shows anchors.get(i), so this must be refilled together
     * with the adapter.
     */
    private final List<Anchor> anchors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        typeList = findViewById(R.id.type_lv);
        anchorList = findViewById(R.id.anchor_lv);
        // Set once; it reads whatever anchors holds at the time of the tap.
        anchorList.setOnItemClickListener((parent, view, position, id) -> choose(anchors.get(position)));
        // Data is fetched only when no types are cached; both callbacks call showTypes, which
        // copes with a failed load.
        if (AnchorManager.instance().getAnchorTypes() == null) {
            AnchorManager.instance().loadData(new AnchorManager.ILoadListener() {
                @Override
                public void onLoadFinish() {
                    showTypes();
                }

                @Override
                public void onLoadFail() {
                    showTypes();
                }
            });
        } else {
            showTypes();
        }
    }

    private void showTypes() {
        AnchorTypes types = AnchorManager.instance().getAnchorTypes();
        // Without types, every shown anchor is listed in one column and the type column stays
        // empty.
        if (types == null || types.getItems() == null || types.getItems().isEmpty()) {
            showAnchors(AnchorManager.instance().getShowAnchors());
            return;
        }
        // Captured by the click listener, so a position keeps mapping to this same list.
        final List<AnchorTypes.ItemsBean> items = types.getItems();
        List<String> names = new ArrayList<>();
        for (AnchorTypes.ItemsBean item : items) {
            names.add(item.getName());
        }
        typeList.setAdapter(new ArrayAdapter<>(this, R.layout.item_music, R.id.music_name_tv, names));
        typeList.setOnItemClickListener((parent, view, position, id) ->
                showAnchors(AnchorManager.instance().getShowAnchorsByType(items.get(position).getType())));
        // Marks the first type as selected and loads its anchors to match.
        typeList.setItemChecked(0, true);
        showAnchors(AnchorManager.instance().getShowAnchorsByType(items.get(0).getType()));
    }

    private void showAnchors(List<Anchor> list) {
        anchors.clear();
        List<String> names = new ArrayList<>();
        // The stored voice id marks the current anchor's row with a check mark.
        String current = AppPrefs.getInstance().getVoicePersonId();
        for (Anchor anchor : list) {
            AnchorDetail.AnchorBean bean = anchor.getDetail().getAnchor();
            anchors.add(anchor);
            names.add(bean.getId().equals(current) ? bean.getName() + " ✓" : bean.getName());
        }
        // A new adapter is set on every call, which also clears the old rows.
        anchorList.setAdapter(new ArrayAdapter<>(this, R.layout.item_music, R.id.music_name_tv, names));
    }

    /** Stores the voice as the home page's anchor list does and tells the editor. */
    private void choose(Anchor anchor) {
        AnchorDetail.AnchorBean bean = anchor.getDetail().getAnchor();
        // These are the same AppPrefs fields the editor reads for its voice, including the SVIP
        // flag and language.
        AppPrefs.getInstance().setSVipVoicePerson(bean.getIssvip());
        AppPrefs.getInstance().setVoicePersonId(bean.getId());
        AppPrefs.getInstance().setVoicePersonName(bean.getName());
        AppPrefs.getInstance().setAnchorIcon(bean.getIcon());
        AppPrefs.getInstance().setVoiceLanguage(bean.getLg());
        // The editor listens for the "anchor" action to load the new voice.
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        finish();
    }
}
