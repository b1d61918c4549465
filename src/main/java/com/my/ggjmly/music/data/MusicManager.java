/*
 * Supplies background music lists from two places. getList() queries the device's media store on
 * each call. loadRemote() posts request 1031 and refills the shared remote list that getRemote()
 * returns. One instance is kept per application context, and onRefresh only starts a reload and
 * ignores its result.
 */
package com.my.ggjmly.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.my.ggjmly.common.base.BaseManager;
import com.my.ggjmly.common.net.NetworkClient;
import com.my.ggjmly.network.util.PathUtils;
import com.my.ggjmly.share.http.HttpCallback;

import java.io.File;
import java.util.ArrayList;

/** The background musics: the device's own (getList) and the server's catalogue (getRemote, request 1031). */
public class MusicManager extends BaseManager {
    private static MusicManager instance;
    private final Context app;
    /**
     * getRemote returns this list itself, so callers see it cleared and refilled by each
     * successful load.
     */
    private final ArrayList<MusicItem> remote = new ArrayList<>();

    private MusicManager(Context app) {
        this.app = app;
    }

    public static synchronized MusicManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the singleton, which also drops the loaded
        // catalogue.
        if (instance == null || instance.app != app) {
            instance = new MusicManager(app);
        }
        return instance;
    }

    /** The music files on the device (its media store). */
    public ArrayList<MusicItem> getList() {
        ArrayList<MusicItem> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        // Rows come sorted by title; try-with-resources closes the cursor, and a null cursor ends
        // the loop at once.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Audio.Media.TITLE)) {
            while (c != null && c.moveToNext()) {
                MusicItem item = new MusicItem();
                item.name = c.getString(0);
                item.path = c.getString(1);
                item.source = MusicItem.Source.Local;
                // Rows lacking a title or a file path are skipped.
                if (item.name != null && item.path != null) {
                    list.add(item);
                }
            }
        } catch (RuntimeException e) {
            // no access to the media store: no local music
        }
        return list;
    }

    /** The catalogue as last loaded by loadRemote. */
    public ArrayList<MusicItem> getRemote() {
        return remote;
    }

    /** Loads the server's music catalogue; done runs on the main thread with null or the failure text. */
    public void loadRemote(final LoadCallback done) {
        NetworkClient.post(app, "1031", "", new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared only after a successful answer, so a failed request keeps
                // the previous catalogue.
                JSONArray items = JSON.parseObject(result).getJSONArray("items");
                remote.clear();
                for (int i = 0; items != null && i < items.size(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    MusicItem item = new MusicItem();
                    item.name = o.getString("name");
                    item.url = o.getString("url");
                    item.label = o.getString("label");
                    item.type = 1;
                    item.source = MusicItem.Source.Store;
                    // E.g. name "Rain" with a url ending in "mp3" becomes the music dir +
                    // "Rain.mp3"; any other url gives the bare name with no extension.
                    item.path = PathUtils.getMusicDir() + item.name + (item.url.endsWith("mp3") ? ".mp3" : "");
                    remote.add(item);
                }
                done.onLoaded(null);
            }

            @Override
            public void onFailed(String code, String msg) {
                done.onLoaded(msg);
            }
        });
    }

    /** Reloads the server's catalogue (home screen start). */
    @Override
    public void onRefresh(String filePath) {
        // The path argument is unused, and any error from the reload is dropped.
        loadRemote(error -> {
        });
    }

    /** Whether an online music is already downloaded. */
    public static boolean isDownloaded(MusicItem item) {
        // File.length() is 0 for a missing file, so a missing file and an empty file both count as
        // not downloaded.
        return item.path != null && new File(item.path).length() > 0;
    }

    public interface LoadCallback {
        void onLoaded(String error);
    }
}
