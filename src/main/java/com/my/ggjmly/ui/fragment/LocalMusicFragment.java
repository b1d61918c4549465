/*
 * Lists the music from MusicManager.getList, filtered by a search key. Choosing an item copies its
 * file into the cache directory, saves it as the background music in AppPrefs, posts a "music"
 * refresh and closes the activity. shown and the ArrayAdapter's name list are filled side by side,
 * so a list position indexes both.
 */
package com.my.ggjmly.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.music.data.MusicItem;
import com.my.ggjmly.music.data.MusicManager;
import com.my.ggjmly.network.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** The device's music, searchable by name; a tap copies it for mixing and makes it the editor's music. */
public class LocalMusicFragment extends Fragment {
    EditText mInputEt;
    ListView mMusicLv;
    LinearLayout mEmptyLl;
    TextView mLeftTv;
    TextView mRightTv;
    private Unbinder unbinder;
    /**
     * The items currently listed, in the same order as the names given to the list adapter, so the
     * item click handler can look them up by position.
     */
    private final List<MusicItem> shown = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        unbinder = ButterKnife.bind(this, view);
        mMusicLv.setOnItemClickListener((parent, v, position, id) -> choose(shown.get(position)));
        show("");
        return view;
    }

    /** The device's music whose name holds the key ("" = all). */
    private void show(String key) {
        shown.clear();
        List<String> names = new ArrayList<>();
        for (MusicItem item : MusicManager.getInstance(requireContext()).getList()) {
            // The match is a case-insensitive substring test, and since every name contains "",
            // the empty key lists all music.
            if (item.name.toLowerCase().contains(key.toLowerCase())) {
                shown.add(item);
                names.add(item.name);
            }
        }
        // A new ArrayAdapter is built on every search rather than the old one being updated.
        mMusicLv.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_music, R.id.music_name_tv, names));
        mEmptyLl.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        mMusicLv.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void choose(MusicItem item) {
        // Copies the file into the cache directory before the preferences point at the original
        // path.
        FileUtils.copyFile(new File(item.path), new File(PathUtils.getCacheDir()));
        // Saves the local choice as "name;path" in one value, besides the separate name and path.
        AppPrefs.getInstance().setLocalMusic(item.name + ";" + item.path);
        AppPrefs.getInstance().setBackgroundMusicName(item.name);
        AppPrefs.getInstance().setBackgroundMusicPath(item.path);
        // The preferences are written before the event, so subscribers read the new music.
        RxBus.get().post("refresh", new RefreshEvent("music"));
        requireActivity().finish();
    }

    /**
     * Handles the search, clear and no-music controls by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_search_ll:
                show(mInputEt.getText().toString().trim());
                break;
            case R.id.m_delete_ll:
            case R.id.m_left_tv:
                mInputEt.setText("");
                // Clearing both empties the input and lists all music again.
                show("");
                break;
            case R.id.m_right_tv:
                // Only the name is cleared here; the stored path and the local-music value stay as
                // they were.
                AppPrefs.getInstance().setBackgroundMusicName("");
                RxBus.get().post("refresh", new RefreshEvent("music"));
                requireActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
