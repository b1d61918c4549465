/*
 * Keeps the app's list of text-to-speech anchors and their type catalogue, loading each from a
 * cached file, a server download or bundled assets. A version number stored in AppPrefs is
 * compared with the version reported by AppContextHolder to decide whether cached files must be
 * discarded and fetched again. Anchor entries are cached one per line, each line encrypted with
 * KEY, while bundled assets hold plain JSON lines. Parsed entries flow through ILoadAnchorListener
 * into mAnchors, where each valid anchor gets a rotating icon, and the public ILoadListener is
 * told when loading finishes or fails. Lookups, price tiers, type filters and name search all read
 * the shared mAnchors list, which is null until the first successful load.
 */
package com.my.ggjmly.bl.tts;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetail;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.common.base.BaseManager;
import com.my.ggjmly.common.permission.AnchorFilePaths;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.CipherUtils;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.share.user.AnchorDetailsDownloader;
import com.my.ggjmly.share.user.AnchorTypesRequester;
import com.my.ggjmly.common.download.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.common.config.Prefs;
import com.my.ggjmly.common.utils.log.LogUtils;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.google.gson.Gson;

public class AnchorManager extends BaseManager {

    private static final String TAG = "AnchorManager";
    /**
     * Key passed to CipherUtils both when writing cached anchor lines and when reading them back,
     * so both sides must use the same value or every cached line fails to decode.
     */
    private static final String KEY = "CHANGEME";

    private static AnchorManager mSelf;
    private Context mContext;
    /**
     * Only one listener is kept; each loadData call replaces it, and every failure path as well as
     * the success path reports to whichever listener was set last.
     */
    private ILoadListener mListener;


    /**
     * Holds only entries whose vaild flag is "1", in the order they were read; it stays null until
     * a load succeeds or loadLocalAnchor runs.
     */
    private List<Anchor> mAnchors;

    /**
     * Starts true and is overwritten only when an entry with id al_sijia is parsed, taking that
     * entry's vaild flag; getAnchorNameById uses it to pick its fallback.
     */
    public boolean isSiJiaEnable = true;

    private AnchorTypes mAnchorTypes;
    /**
     * loaded is set true only after a successful parse; isLoading is set by loadAnchors and
     * cleared on success or on any reported failure, and loadData uses it to skip starting a
     * second load.
     */
    private boolean loaded = false;
    private boolean isLoading = false;
    private Map<String, Integer> mVoicePersonMap;

    /**
     * Public callback for screens that wait on the anchor list; onLoadFinish fires after mAnchors
     * has been rebuilt.
     */
    public interface ILoadListener {
        void onLoadFinish();

        void onLoadFail();
    }

    /**
     * Internal hand-off from the file or download readers to the code that turns raw entries into
     * Anchor objects.
     */
    interface ILoadAnchorListener {
        void onLoadAnchorSuccess(List<AnchorDetail> anchorDetailList);

        void onLoadAnchorFail();
    }

    /**
     * Icon pools by group, indexed by row: 0 men, 1 women, 2 children, 3 foreign men, 4 foreign
     * women; icons are handed out round-robin within each row.
     */
    private int[][] icons = {
            //man 0-8
            {R.drawable.man_1, R.drawable.man_2, R.drawable.man_3,
                    R.drawable.man_4, R.drawable.man_5, R.drawable.man_6,
                    R.drawable.man_7, R.drawable.man_8, R.drawable.man_9},
            //woman 9-26
            {R.drawable.woman_1, R.drawable.woman_2, R.drawable.woman_3, R.drawable.woman_4, R.drawable.woman_5,
                    R.drawable.woman_6, R.drawable.woman_7, R.drawable.woman_8, R.drawable.woman_9,
                    R.drawable.woman_10, R.drawable.woman_11, R.drawable.woman_12, R.drawable.woman_13,
                    R.drawable.woman_14, R.drawable.woman_15, R.drawable.woman_16, R.drawable.woman_17,
                    R.drawable.woman_18},
            //child 27-30
            {R.drawable.child_1, R.drawable.child_2, R.drawable.child_3, R.drawable.child_4},
            //fman 31-32
            {R.drawable.f_man_1, R.drawable.f_man_2},
            //fwoman 33-34
            {R.drawable.f_woman_1, R.drawable.f_woman_2}
    };

    /**
     * Uses the application context so the singleton does not hold on to an activity, and starts
     * loading immediately, so the first instance() call kicks off the load.
     */
    private AnchorManager() {
        mContext = MyApplication.getInstance();

        loaded = false;
        loadAnchors();
    }

    /**
     * Loads the type catalogue first and then the anchor entries; both check the same stored
     * version number, so whichever step updates it first can change what the other decides.
     */
    private void loadAnchors() {
        isLoading = true;
        loadAnchorType();
        loadAnchorData(new ILoadAnchorListener() {
            @Override
            public void onLoadAnchorFail() {
                // Failure leaves any previous mAnchors untouched and clears both flags so a later
                // loadData can retry.
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }

            @Override
            public void onLoadAnchorSuccess(List<AnchorDetail> anchorDetailList) {
                // Builds a fresh list rather than adding to the old one, so a reload never
                // duplicates anchors.
                mAnchors = new ArrayList<>();
                // One rotating counter per icon row; each stores the next index to use in that
                // row.
                int mIndex = 0, fmIndex = 0, wIndex = 0, sIndex = 0, sfwIndex = 0;
                for (AnchorDetail anchorDetail : anchorDetailList) {
                    // The last al_sijia entry in the list decides isSiJiaEnable, whether or not
                    // that entry is valid.
                    if (anchorDetail.getAnchor().getId().equals("al_sijia")) {
                        isSiJiaEnable = "1".equals(anchorDetail.getAnchor().getVaild());
                    }
                    // Entries whose vaild flag is anything other than "1", including null, are
                    // skipped entirely and get no icon.
                    if ("1".equals(anchorDetail.getAnchor().getVaild())) {
                        Anchor anchor = new Anchor(anchorDetail);
                        int iconIndex;
                        // The checks run in order, so a child is always given a child icon
                        // whatever its gender or foreigner flag. The counter is stored as
                        // iconIndex + 1, so it never grows past the row length; for example, the
                        // tenth man gets 9 % 9 = 0, the first man icon again.
                        if (anchor.isChild()) {
                            iconIndex = sIndex % icons[2].length;
                            anchor.setIcon(icons[2][iconIndex]);
                            sIndex = iconIndex + 1;
                        } else if (anchor.isForeigner() && anchor.isMan()) {
                            iconIndex = fmIndex % icons[3].length;
                            anchor.setIcon(icons[3][iconIndex]);
                            fmIndex = iconIndex + 1;
                        } else
                        if (anchor.isForeigner() && !anchor.isMan()) {
                            iconIndex = sfwIndex % icons[4].length;
                            anchor.setIcon(icons[4][iconIndex]);
                            sfwIndex = iconIndex + 1;
                        } else if (anchor.isMan() ) {
                            iconIndex = mIndex % icons[0].length;
                            anchor.setIcon(icons[0][iconIndex]);
                            mIndex = iconIndex + 1;
                        } else {
                            iconIndex = wIndex % icons[1].length;
                            anchor.setIcon(icons[1][iconIndex]);
                            wIndex = iconIndex + 1;
                        }
                        mAnchors.add(anchor);

                    }
                }

                // The listener is notified before loaded is set, so a listener that calls loadData
                // from onLoadFinish still sees loaded as false.
                if (mListener != null) {
                    mListener.onLoadFinish();
                }
                loaded = true;
                isLoading = false;
            }

    });

    }


    /**
     * Downloads the catalogue when the reported version is newer than the stored one. Otherwise it
     * loads the catalogue only if none is held yet, reading the cached file when present and
     * requesting it when not; if a catalogue is already held and the version is current, nothing
     * happens.
     */
    public void loadAnchorType() {
        String filePath = AnchorFilePaths.getTypesFilePath();
        File file = new File(filePath);
        int oldVersion = AppPrefs.getInstance().getAnchorDetailVersion();
        int cloudVersion = AppContextHolder.getInstance(mContext)
                .getVersionCode();
        if (cloudVersion > oldVersion) {
            // The stale file is deleted first, so a failed request falls back to the bundled
            // type.data asset instead of the outdated cache.
            file.delete();
            requestAnchorInfo(filePath, cloudVersion);
        } else if (mAnchorTypes == null) {
            if (file.exists()) {
                readFileData(file, cloudVersion);
            } else {
                requestAnchorInfo(filePath, cloudVersion);
            }
        }

    }

    public AnchorTypes getAnchorTypes() {
        return mAnchorTypes;
    }

    /**
     * Linear scan by exact, case-sensitive id; returns null both before loading and when there is
     * no match.
     */
    public Anchor getAnchorById(String id) {
        if (null != mAnchors) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getId().equals(id)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Matches by display name. Once anchors are loaded, a missing name gives null; before loading,
     * a built-in default anchor is returned instead.
     */
    public Anchor getAnchorByName(String name) {
        if (null != mAnchors) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getName().equals(name)) {
                    return anchor;
                }
            }
        } else {
            // The default anchor is parsed from an embedded JSON copy of one entry, and only its
            // detail is kept, so the icon stored in that JSON is replaced by the first woman icon
            // below.
            AnchorDetail anchorDetail = new Gson().fromJson("{\"mDetail\":{\"anchor\":{\"character\":\"自然，温婉随和\",\"desc\":\"大家好，我是你们的录音主播思佳。我可以录制中文，也可以录制英文。我的声音听起来很自然，温婉随和，合成录音的效果感染力强，深受用户的喜爱，快来试一试吧。\",\"gender\":\"0\",\"id\":\"al_sijia\",\"lg\":\"zh_en\",\"name\":\"思佳\",\"price\":\"10,0|20,5|50,10|100,20|300,30|1000,50|5000,70|20000,150|100000,200\",\"type\":\"2,3\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_i_1.mp3\",\"vaild\":\"1\"},\"sample\":[{\"desc\":\"情感美文\",\"name\":\"和自己对话\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_1.mp3\"},{\"desc\":\"各类小商品\",\"name\":\"儿童玩具叫卖广告\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_2.mp3\"},{\"desc\":\"美食餐饮\",\"name\":\"烧烤促销广告\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_3.mp3\"},{\"desc\":\"文化宣传\",\"name\":\"建设科技强国\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_5.mp3\"}]},\"mIcon\":2131231488}\n", Anchor.class).getDetail();
            return new Anchor(anchorDetail, icons[1][0]);
        }
        return null;
    }

    /**
     * Returns the name for an id. When nothing matches, it also saves a fallback anchor id in
     * AppPrefs, so calling it can change the user's stored voice choice.
     */
    public String getAnchorNameById(String id) {
        if (null != mAnchors && mAnchors.size() > 0) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getId().equals(id)) {
                    return anchor.getDetail().getAnchor().getName();
                }
            }
        }
        // The fallback is the built-in default when it is enabled. Otherwise the first loaded
        // anchor is used, which expects mAnchors to be non-null and non-empty.
        if (isSiJiaEnable) {
            AppPrefs.getInstance().setVoicePersonId("al_sijia");
            return "思佳";
        } else {
            AppPrefs.getInstance().setVoicePersonId(mAnchors.get(0).getDetail().getAnchor().getId());
            return mAnchors.get(0).getDetail().getAnchor().getName();
        }
    }

    /**
     * Returns {price, tier upper bound} for a word count cuuword. It starts from {default price,
     * 1}, and that pair is returned unchanged when no anchor is found or no tier applies.
     */
    public int[] getAnchorPriceById(String id, int cuuword) {
        int re[] = {AppContextHolder.getInstance(mContext).getDefaultPrice(), 1};
        Anchor anchor = getAnchorByName(id);
        if (null != anchor) {
            String[] dj = null;
            // The tier table is a "limit,price|limit,price" string taken from the anchor. If the
            // anchor has no detail, the first loaded anchor's table is used, and the built-in
            // table below is the last resort.
            if(anchor.getDetail().getAnchor()!=null){
                dj = anchor.getDetail().getAnchor().getPrice().split("\\|");
            }else if (null != mAnchors && mAnchors.size() > 0) {
                Anchor anchor2 = mAnchors.get(0);
                if(anchor2.getDetail().getAnchor()!=null){
                    dj = anchor2.getDetail().getAnchor().getPrice().split("\\|");
                }else{
                    dj = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040"
                            .split("\\|");
                }
            }else{
                dj = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040"
                        .split("\\|");
            }
            String oldScale = "0", newPrice = "20";
            int bestDesc = 0, maxPrice = 0;
            // Tiers are read in order and are expected to rise. A tier covers counts above the
            // previous limit, up to and including its own limit, so the first tier starts just
            // above 0.
            for (String single : dj) {
                String[] a = single.split(",");
                newPrice = a[0];
                // Example with the built-in table and cuuword 35: the first tier fails because 35
                // is not at most 20, and the second matches because 20 < 35 <= 50, giving {80,
                // 50}. A count of 0 or less matches no tier.
                if (cuuword > Integer.parseInt(oldScale) && cuuword <= Integer.parseInt(newPrice)) {
                    re[0] = Integer.parseInt(a[1]);
                    re[1] = Integer.parseInt(newPrice);
                    return re;
                }
                // Tracks the highest limit and its price so that counts above every tier can be
                // charged at the top tier.
                if (Integer.parseInt(newPrice) > maxPrice) {
                    maxPrice = Integer.parseInt(newPrice);
                    bestDesc = Integer.parseInt(a[1]);
                }
                oldScale = newPrice;
            }

            // Example with the built-in table: cuuword 30000 is above the top limit of 20000, so
            // the result is {1040, 20000}.
            if (cuuword > maxPrice) {
                re[0] = bestDesc;
                re[1] = maxPrice;
                return re;
            }
        }

        return re;

    }

    /**
     * Returns the live mAnchors list itself when loaded, so callers that change it change the
     * shared list; before loading, it returns a new empty list.
     */
    public List<Anchor> getAnchors() {
        return mAnchors != null ? mAnchors : new ArrayList<Anchor>();
    }

    /**
     * An anchor's type field is a comma-separated list, such as "2,3", and an anchor is included
     * when any item equals type exactly. If nothing is loaded yet, a load is started and an empty
     * list is returned at once.
     */
    public List<Anchor> getAnchorsByType(String type) {
        List<Anchor> anchors = new ArrayList<>();
        if (null == mAnchors) {
            loadAnchors();
        } else {
            for (Anchor anchor : mAnchors) {
                String[] types = anchor.getDetail().getAnchor().getType().split(",");
                for (String item : types) {
                    if (item.equals(type)) {
                        anchors.add(anchor);
                        break;
                    }
                }
            }
        }
        return anchors;
    }

    /**
     * Returns 0 both when the first anchor matches and when none does, so callers cannot tell the
     * two cases apart.
     */
    public int getPositionById(String id) {
        if (null != mAnchors) {
            for (int i = 0; i < mAnchors.size(); i++) {
                if (mAnchors.get(i).getDetail().getAnchor().getId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * Entry point for screens waiting on anchors.
     */
    public void loadData(ILoadListener cb) {
        // The listener is saved before the isLoading check, so a load already in progress reports
        // to this callback when it ends.
        mListener = cb;
        if (isLoading) {
            return;
        }
        // An empty list counts as not loaded and triggers a full reload.
        if (null == mAnchors || mAnchors.size() == 0) {
            loadAnchors();
        } else {
            // When anchors exist but the catalogue is missing, only the catalogue is reloaded and
            // cb is not called here. When anchors exist, the catalogue is present and loaded is
            // false, nothing happens at all.
            if (mAnchorTypes == null) {
                loadAnchorType();
            } else if (loaded) {
                cb.onLoadFinish();
            }
        }
    }

    /**
     * Chooses between a download and the encrypted cache file using the same version comparison as
     * loadAnchorType; when a load is needed, cb receives the parsed entries.
     */
    public void loadAnchorData(ILoadAnchorListener cb) {
        final String filePath = AnchorFilePaths.getFilePath();
        File file = new File(filePath);
        int oldVersion = AppPrefs.getInstance().getAnchorDetailVersion();
        final int cloudVersion = AppContextHolder.getInstance(mContext)
                .getVersionCode();
        if (oldVersion < cloudVersion) {
            file.delete();
            downAnchorJson(cloudVersion, cb);
        } else {
            try {
                if (file.exists()) {
                    loadAnchorsDetail(cb, new FileInputStream(file), true);
                } else {
                    downAnchorJson(cloudVersion, cb);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when opening the cache file fails; failure is reported the same way as a
                // parse failure, and both flags are reset so a retry is possible.
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        }
    }

    /**
     * Download anchor data
     */
    private void downAnchor(ILoadAnchorListener cb) {
        final String filePath = AnchorFilePaths.getFilePath();
        if (AppUtil.isNetworkConnected(mContext)) {
            new AnchorDetailsDownloader(mContext)
                    .download(new AnchorDetailsDownloader.HttpCallback() {
                        @Override
                        public void onFailed(String error) {
                            LogUtils.e(TAG, "Anchor details download error");
                            if (mListener != null) {
                                mListener.onLoadFail();
                            }
                            loaded = false;
                            isLoading = false;
                        }

                        @Override
                        public void onSuccess(AnchorDetails result) {
                            FileUtils.delete(filePath);
                            List<AnchorDetail> anchorDetailList = new ArrayList<>();
                            String data;
                            Gson helper = new Gson();
                            for (AnchorDetails.AnchorsBean anchorsBean : result.getAnchors()) {
                                data = helper.toJson(anchorsBean);
                                anchorDetailList.add(helper.fromJson(data, AnchorDetail.class));
                                FileUtils.writeFile(filePath, CipherUtils.encrypt(data, KEY) + "\n", true);
                            }
                            AppPrefs.getInstance().setAnchorDetailVersion(AppContextHolder.getInstance(mContext)
                                    .getVersionCode());
                            if (cb != null) {
                                cb.onLoadAnchorSuccess(anchorDetailList);
                            }
                        }
                    });
        } else {
            //read local file
            File file = new File(filePath);
            try {
                if (file.exists()) {
                    loadAnchorsDetail(cb, new FileInputStream(file), true);
                } else {
                    loadAnchorsDetail(cb, mContext.getAssets().open("anchors.data"), false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Downloads the anchor list from the configured server URL into AnchorJsonParser's cache
     * directory. The stored version is bumped only after the download succeeds.
     */
    private void downAnchorJson(final int cuuVersion, final ILoadAnchorListener cb) {
        // delete old file
        FileUtils.delete(AnchorFilePaths.getFilePath());
        LogUtils.log("开始下载 " + AnchorFilePaths.getFilePath());
        String serverUrl = AppContextHolder.getInstance(mContext)
                .getServerUrl();
        try {
            // A malformed server URL throws before any callback runs; it is only printed, so
            // neither cb nor mListener is told.
            FileDownloader.getInstance().download(new URL(serverUrl), AnchorJsonParser.getCacheDir(),
                    "anchors.data",
                    new FileDownloader.DownloadCallback() {
                @Override
                public void onDownloadSuccess(File result) {
                    LogUtils.log("下载成功 " + AnchorFilePaths.getFilePath());
                    LogUtils.log("下载成功 " + FileUtils.describeFile(AnchorFilePaths.getFilePath()));
                    // The version is saved before parsing, so even if the downloaded file then
                    // fails to parse, it will not be downloaded again until the reported version
                    // rises.
                    AppPrefs.getInstance().setAnchorDetailVersion(cuuVersion);
                    try {
                        // The downloaded file is read as encrypted lines, the same format as the
                        // cache file.
                        loadAnchorsDetail(cb, new FileInputStream(result), true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onDownloadFailed(Exception e) {
                    LogUtils.log("onDownloadFailed = " + e.getMessage());
                    LogUtils.log("onDownloadFailed = " + e.getMessage());
                    try {
                        // On a failed download it falls back to the bundled asset, which holds
                        // plain JSON and so is read without decoding.
                        loadAnchorsDetail(cb, mContext.getAssets().open("anchors.data"), false);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    LogUtils.log("progress = " + progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mAnchors synchronously from the bundled asset and writes each entry back,
     * encrypted, to the cache file. It does not notify any listener or change loaded or isLoading.
     */
    public void loadLocalAnchor() {
        List<AnchorDetail> anchorDetailList = new ArrayList<>();
        String data;
        //read local file
        try {
            InputStream is = (AssetManager.AssetInputStream) mContext.getAssets().open("anchors.data");
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                while ((data = reader.readLine()) != null) {
                    // Asset lines are plain JSON, one AnchorDetail per line; lines that Gson
                    // parses to null are skipped.
                    AnchorDetail anchorDetail = new Gson().fromJson(data, AnchorDetail.class);
                    if (anchorDetail != null) {
                        anchorDetailList.add(anchorDetail);
                    }
                }
                is.close();
                mAnchors = new ArrayList<>();
                int mIndex = 0, fmIndex = 0, wIndex = 0, sIndex = 0, sfwIndex = 0;

                for (AnchorDetail anchorDetail : anchorDetailList) {
                    if (anchorDetail.getAnchor().getId().equals("al_sijia")) {
                        isSiJiaEnable = "1".equals(anchorDetail.getAnchor().getVaild());
                    }
                    // Lines are appended, so callers delete the cache file first; otherwise
                    // entries would be duplicated in the cache. Every entry is written, including
                    // ones that are not valid.
                    FileUtils.writeFile(AnchorFilePaths.getFilePath(), CipherUtils.encrypt(new Gson().toJson(anchorDetail), KEY) + "\n", true);
                    if ("1".equals(anchorDetail.getAnchor().getVaild())) {
                        Anchor anchor = new Anchor(anchorDetail);
                        int iconIndex;
                        // Same icon rotation as in loadAnchors, restarted from zero for each row.
                        if (anchor.isChild()) {
                            iconIndex = sIndex % icons[2].length;
                            anchor.setIcon(icons[2][iconIndex]);
                            sIndex = iconIndex + 1;
                        } else if (anchor.isForeigner() && anchor.isMan()) {
                            iconIndex = fmIndex % icons[3].length;
                            anchor.setIcon(icons[3][iconIndex]);
                            fmIndex = iconIndex + 1;
                        } else if (anchor.isForeigner() && !anchor.isMan()) {
                            iconIndex = sfwIndex % icons[4].length;
                            anchor.setIcon(icons[4][iconIndex]);
                            sfwIndex = iconIndex + 1;
                        }
                        else if (anchor.isMan()) {
                            iconIndex = mIndex % icons[0].length;
                            anchor.setIcon(icons[0][iconIndex]);
                            mIndex = iconIndex + 1;
                        } else {
                            iconIndex = wIndex % icons[1].length;
                            anchor.setIcon(icons[1][iconIndex]);
                            wIndex = iconIndex + 1;
                        }
                        mAnchors.add(anchor);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing asset or a malformed line, is only printed, and
            // mAnchors may be left partly filled.
            e.printStackTrace();
        }

    }



    /**
     * Re-runs the version check and the file or download step with no callback, so the parsed
     * entries do not replace mAnchors in this path.
     */
    @Override
    public void onRefresh(String filePath) {
        loadAnchorData(null);
    }


    /**
     * Reads one AnchorDetail per line; needDeCode is true for the cache file and downloads, and
     * false for the bundled asset.
     */
    private void loadAnchorsDetail(ILoadAnchorListener cb, InputStream inputStream, boolean needDeCode) {
        List<AnchorDetail> anchorDetailList = new ArrayList<>();
        String data;
        if (inputStream != null) {
            try {
                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(isr);
                while ((data = reader.readLine()) != null) {
                    if (needDeCode) {
                        // A line that fails to decrypt makes the whole cache file unusable. It is
                        // deleted and loading restarts from the asset, and the entries read so far
                        // are discarded.
                        data = CipherUtils.decrypt(data, KEY);
                        if (data == null) {
                            String filePath = AnchorFilePaths.getFilePath();
                            File file = new File(filePath);
                            file.delete();
                            inputStream.close();
                            loadAnchorsDetail(cb, mContext.getAssets().open("anchors.data"), false);
                            return;
                        }
                    }

                    AnchorDetail anchorDetail = new Gson().fromJson(data, AnchorDetail.class);
                    if (anchorDetail != null) {
                        anchorDetailList.add(anchorDetail);
                    }

                }
                inputStream.close();
                // A list shorter than 125 entries causes the cache to be discarded and rebuilt
                // from the asset through loadLocalAnchor. The entries just read are still passed
                // to cb below, and cb then rebuilds mAnchors from them.
                if (anchorDetailList.size() < 125) {
                    new File(AnchorFilePaths.getFilePath()).delete();
                    loadLocalAnchor();
                }
                if (anchorDetailList.size() > 0) {
                    if (cb != null) {
                        cb.onLoadAnchorSuccess(anchorDetailList);
                    }
                } else {
                    // An empty result falls back to reading the bundled asset without decoding.
                    loadAnchorsDetail(cb, mContext.getAssets().open("anchors.data"), false);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Read anchor file error: " + e.getMessage());
                // Any read or parse error, including one raised while opening the fallback asset,
                // is reported as a failed load and clears both flags.
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        }
    }


    /**
     * Requesting anchor data

     */
    private void requestAnchorInfo(final String filePath, final int servVer) {
        // When online, fetches the catalogue from the server. When offline, or when the request
        // fails, it uses the cached file and then the bundled type.data asset.
        if (AppUtil.isNetworkConnected(mContext)) {
            new AnchorTypesRequester(mContext)
                    .request(new AnchorTypesRequester.HttpCallback() {

                        @Override
                        public void onSuccess(AnchorTypes response) {
                            // A successful request replaces the catalogue, records the version and
                            // overwrites the cached file with the new JSON.
                            mAnchorTypes = response;
                            AppPrefs.getInstance().setAnchorDetailVersion(servVer);
                            FileUtils.writeFile(filePath, JSON.toJSONString(mAnchorTypes), false);
                        }

                        @Override
                        public void onFailed(String error) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                readFileData(file, servVer);
                            } else {
                                String typesData = AppUtil.readAssetString(mContext, "type.data");
                                mAnchorTypes = new Gson().fromJson(typesData, AnchorTypes.class);
                            }
                        }
                    });
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                readFileData(file, servVer);
            } else {
                // The bundled asset is the last resort; its content becomes the catalogue without
                // changing the stored version.
                String typesData = AppUtil.readAssetString(mContext, "type.data");
                mAnchorTypes = new
                        Gson().fromJson(typesData, AnchorTypes.class);
            }
        }
    }

    /**
     * Loads the catalogue from the cached file. The version is recorded as soon as the file opens,
     * before any line is parsed.
     */
    private void readFileData(File file, int version) {
        if (file.exists()) {
            InputStream is;
            try {
                is = new FileInputStream(file);
                AppPrefs.getInstance().setAnchorDetailVersion(version);
                String data;
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                // Each line is parsed as a whole catalogue, so when the file has several lines the
                // last one wins.
                while ((data = reader.readLine()) != null) {
                    mAnchorTypes = new Gson()
                            .fromJson(data, AnchorTypes.class);
                }
                is.close();
            } catch (Exception e) {
                // A parse error leaves any previously held catalogue in place; it is logged but
                // not reported to the listener.
                LogUtils.e(TAG, "Read anchor file error: " + e.getMessage());
            }


        }
    }

    /**
     * Applies the isShowYZS preference on top of the type filter: when true, ids starting with
     * "bd_" are hidden, and when false, ids starting with "xzs_" are hidden.
     */
    public List<Anchor> getShowAnchorsByType(String type) {
        boolean isShowYZS = (boolean) Prefs.get(mContext, "isShowYZS", false);
        List<Anchor> oldAnchors = getAnchorsByType(type);
        List<Anchor> showAnchors = new ArrayList<>();
        // An empty result is treated as a broken cache: the cache file is deleted, anchors are
        // rebuilt synchronously from the asset, and the filter is retried once.
        if (oldAnchors.size() == 0) {
            new File(AnchorFilePaths.getFilePath()).delete();
            loadLocalAnchor();
            oldAnchors = getAnchorsByType(type);
        }

        if (isShowYZS) {
            showAnchors.clear();
            for (int i = 0; i < oldAnchors.size(); i++) {
                if (!oldAnchors.get(i).getDetail().getAnchor().getId().startsWith("bd_")) {
                    showAnchors.add(oldAnchors.get(i));
                }
            }
        } else {
            showAnchors.clear();
            for (int i = 0; i < oldAnchors.size(); i++) {
                if (!oldAnchors.get(i).getDetail().getAnchor().getId().startsWith("xzs_")) {
                    showAnchors.add(oldAnchors.get(i));
                }
            }
        }
        return showAnchors;
    }

    /**
     * Same fallback and preference handling as getShowAnchorsByType, applied to all loaded
     * anchors.
     */
    public List<Anchor> getShowAnchors() {
        boolean isShowYZS = (boolean) Prefs.get(mContext, "isShowYZS", false);
        List<Anchor> oldAnchors = getAnchors();
        List<Anchor> showAnchors = new ArrayList<>();
        if (oldAnchors.size() == 0) {
            new File(AnchorFilePaths.getFilePath()).delete();
            loadLocalAnchor();
            oldAnchors = getAnchors();
        }
        if (isShowYZS) {
            // When isShowYZS is true, the shared mAnchors list itself is returned, not a filtered
            // copy.
            showAnchors = oldAnchors;
        } else {
            showAnchors.clear();
            for (int i = 0; i < oldAnchors.size(); i++) {
                if (!oldAnchors.get(i).getDetail().getAnchor().getId().startsWith("xzs_")) {
                    showAnchors.add(oldAnchors.get(i));
                }
            }
        }
        return showAnchors;
    }

    public List<Anchor> searchByName(String strName) {
        List<Anchor> searchList = new ArrayList<>();
        // The search text is matched as typed (literally) anywhere in the name. Before the
        // anchors are loaded nothing is found.
        if (mAnchors == null) {
            return searchList;
        }
        // Because the pattern is LITERAL, regex characters in the query need no escaping; an empty
        // query matches every anchor, and matching is case-sensitive.
        Pattern p = Pattern.compile(strName, Pattern.LITERAL);
        Matcher m;
        for (int i = 0; i < mAnchors.size(); i++) {
            m = p.matcher(mAnchors.get(i).getDetail().getAnchor().getName());
            // find() succeeds on any substring occurrence; the name does not need to match in
            // full.
            if (m.find()) {
                searchList.add(mAnchors.get(i));
            }
        }
        return searchList;
    }

    /**
     * Lazily creates the single instance using double-checked locking on the class; creating it
     * also starts the first load.
     */
    public static AnchorManager instance() {
        if (mSelf == null) {
            synchronized (AnchorManager.class) {
                if (mSelf == null) {
                    mSelf = new AnchorManager();
                }
            }
        }
        return mSelf;
    }

}
