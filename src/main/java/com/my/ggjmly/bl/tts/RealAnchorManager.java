/*
 * Keeps the anchor categories and the anchor list in memory, each cached on disk as JSON. loadData
 * runs the category loader, then the anchor loader. Each loader compares the app version code with
 * the single version saved in AppPrefs, which both share. If the app is newer, the loader deletes
 * its cache file and requests fresh data; otherwise it reads the file, or requests when the file
 * is missing. A successful request rewrites the cache and saves the version code. The query
 * methods search the in-memory anchor list, matching categories against each anchor's
 * comma-separated type field.
 */
package com.my.ggjmly.bl.tts;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.my.ggjmly.MyApplication;
import com.my.ggjmly.bl.bizinterface.model.AnchorDetails;
import com.my.ggjmly.bl.bizinterface.model.AnchorTypes;
import com.my.ggjmly.common.Analytics.AppContextHolder;
import com.my.ggjmly.share.http.FailureHandler;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.FileUtils;
import com.google.gson.Gson;
import com.my.ggjmly.share.user.AnchorListRequest;
import com.my.ggjmly.share.user.AnchorTypeRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*********************************************
 * * 主播数据管理类
 * **********************************************/
public class RealAnchorManager {
    /**
     * Set once in the constructor to the application instance, not to a caller's context.
     */
    private Context mContext;
    /**
     * Stays null until it is read from the cache file or a category request succeeds.
     */
    private AnchorTypes mAnchorTypes;
    /**
     * Filled from the cache, from requestRealList, or replaced outright by setAnchorDetails; null
     * before any of these.
     */
    AnchorDetails anchorDetails;
    private static RealAnchorManager anchorManager;

    private RealAnchorManager() {
        mContext = MyApplication.getInstance();
    }

    public static RealAnchorManager instance() {
        // The double check means only the first caller, or one of several racing first callers,
        // constructs the instance.
        if (anchorManager == null) {
            synchronized (RealAnchorManager.class) {
                if (anchorManager == null) {
                    anchorManager = new RealAnchorManager();
                }
            }
        }
        return anchorManager;
    }

    /*
     ** 主播栏目
     * */
    private void loadAnchorType() {
        String filePath = AnchorJsonParser.getAnchorTypesPath();
        File file = new File(filePath);
        // This is the same saved version that loadAnchors reads and requestRealList writes.
        int saveVersion = AppPrefs.getInstance().getRealAnchorDetailVersion();
        int newVersion = AppContextHolder.getInstance(mContext).getVersionCode();

        // For example, saved 5 and app 6 drops the cache and refetches. Saved 6 and app 6, or a
        // saved value above the app's, reuses the file.
        if (newVersion > saveVersion) {
            if (file.exists()) {
                file.delete();
            }
            requestRealType(newVersion);
        } else {
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bfReader = new BufferedReader(inputStreamReader);
                    String line;
                    // Each line is parsed, but only the last line's result survives. The file
                    // therefore has to hold the single-line JSON that requestRealType writes. An
                    // empty file leaves mAnchorTypes unchanged.
                    while ((line = bfReader.readLine()) != null) {
                        mAnchorTypes = new Gson().fromJson(line, AnchorTypes.class);
                    }
                    in.close();
                    // A file that parses but has no items is deleted and the method calls itself.
                    // With the file gone, the second call takes the request branch instead of
                    // recursing again.
                    if (mAnchorTypes == null || mAnchorTypes.getItems() == null || mAnchorTypes.getItems().size() == 0) { //防止文件内容误删
                        FileUtils.delete(AnchorJsonParser.getAnchorTypesPath());
                        loadAnchorType();
                    }
                } catch (Exception ignored) {
                }
            } else {
                requestRealType(newVersion);
            }
        }
    }

    /*
     ** 所有主播
     * */
    private void loadAnchors() {
        String filePath = AnchorJsonParser.getAnchorsPath();
        File file = new File(filePath);
        int saveVersion = AppPrefs.getInstance().getRealAnchorDetailVersion();
        int newVersion = AppContextHolder.getInstance(mContext).getVersionCode();

        if (newVersion > saveVersion) {
            if (file.exists()) {
                file.delete();
            }
            requestRealList();
        } else {
            // A parse or I/O failure is swallowed by the catch below, leaving the file and the
            // in-memory list as they were.
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bfReader = new BufferedReader(inputStreamReader);
                    String line;
                    while ((line = bfReader.readLine()) != null) {
                        anchorDetails = new Gson().fromJson(line, AnchorDetails.class);
                    }
                    in.close();
                    if (anchorDetails == null || anchorDetails.getAnchors() == null
                            || anchorDetails.getAnchors().size() == 0) { //防止文件内容误删
                        FileUtils.delete(AnchorJsonParser.getAnchorsPath());
                        loadAnchors();
                    }
                } catch (Exception ignored) {
                }
            } else {
                requestRealList();
            }
        }
    }

    /*
     ** 栏目请求
     * */
    private void requestRealType(int newVersion) {
        // Only a successful response changes state. The one-argument onFailed ignores the failure,
        // and the two-argument one passes it to FailureHandler.
        new AnchorTypeRequest(mContext).request(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Gson helper = new Gson();
                mAnchorTypes = helper.fromJson(response, AnchorTypes.class);
                List<AnchorTypes.ItemsBean> listBean = mAnchorTypes.getItems();
                AnchorTypes.ItemsBean bean = new AnchorTypes.ItemsBean();
                bean.setId("0");
                bean.setName("所有主播");
                bean.setType("0");
                // The synthetic first category "所有主播" (all anchors) uses "0", which matches the
                // "0," prefix that requestRealList puts on every anchor's type. Filtering by "0"
                // therefore returns every anchor.
                listBean.add(0, bean);
                mAnchorTypes.setItems(listBean);

                // The version is saved only after a successful response, so a failed request
                // leaves the old value and the next load tries again.
                AppPrefs.getInstance().setRealAnchorDetailVersion(newVersion);
                FileUtils.writeFile(AnchorJsonParser.getAnchorTypesPath(), JSON.toJSONString(mAnchorTypes), false);
            }

            @Override
            public void onFailed(String failed) {
            }

            @Override
            public void onFailed(String code, String msg) {
                FailureHandler.handleFailure(this, code, msg);
            }
        });
    }

    /*
     ** 主播列表请求
     * */
    private void requestRealList() {
        new AnchorListRequest(mContext).request(null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Gson helper = new Gson();
                anchorDetails = helper.fromJson(response, AnchorDetails.class);
                for (int i = 0; i < anchorDetails.getAnchors().size(); i++) { //整合所有主播数据
                    // For example, type "3,7" becomes "0,3,7". The cache is written after this
                    // step, so anchors loaded from the file already carry the prefix and are not
                    // prefixed twice.
                    String kind = "0," + anchorDetails.getAnchors().get(i).getAnchor().getType();
                    anchorDetails.getAnchors().get(i).getAnchor().setType(kind);
                }

                // Reads the current version code here, because this request receives no version
                // argument.
                int newVersion = AppContextHolder.getInstance(mContext).getVersionCode();
                AppPrefs.getInstance().setRealAnchorDetailVersion(newVersion);
                FileUtils.writeFile(AnchorJsonParser.getAnchorsPath(), JSON.toJSONString(anchorDetails), false);
            }

            @Override
            public void onFailed(String failed) {
            }

            @Override
            public void onFailed(String code, String msg) {
                FailureHandler.handleFailure(this, code, msg);
            }
        });
    }

    /*
     ** 根据栏目获取主播列表
     * */
    public List<AnchorDetails.AnchorsBean> getAnchorsByType(String type) {
        // Each anchor's type is split on commas and compared as exact strings, so "0,3,7" matches
        // "3" but not "37". The break adds an anchor at most once. anchorDetails must already be
        // loaded.
        List<AnchorDetails.AnchorsBean> list = new ArrayList<>();
        for (AnchorDetails.AnchorsBean bean : anchorDetails.getAnchors()) {
            String[] type_list = bean.getAnchor().getType().split(",");
            for (String s : type_list) {
                if (s.equals(type)) {
                    list.add(bean);
                    break;
                }
            }
        }
        return list;
    }

    /*
     ** 根据主播id获取bean
     * */
    public AnchorDetails.AnchorsBean getAnchorById(String id) {
        if (anchorDetails != null) {
            for (AnchorDetails.AnchorsBean anchor : anchorDetails.getAnchors()) {
                // Returns the first anchor whose id matches; returns null when nothing is loaded
                // or no id matches.
                if (anchor.getAnchor().getId().equals(id)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /*
     ** 根据主播id获取position
     * */
    public int getPositionById(String id) {
        // Returns 0 both for a match at the first position and for no match or nothing loaded, so
        // callers cannot tell these cases apart.
        int index = 0;
        if (anchorDetails != null) {
            for (int i = 0; i < anchorDetails.getAnchors().size(); i++) {
                if (anchorDetails.getAnchors().get(i).getAnchor().getId().equals(id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /*
     ** 栏目数据
     * */
    public AnchorTypes getAnchorTypes() {
        return mAnchorTypes;
    }

    /*
     ** 主播列表
     * */
    public AnchorDetails getAnchors() {
        // Yields null while anchorDetails itself or its anchor list is still absent.
        if (anchorDetails != null && anchorDetails.getAnchors() != null) {
            return anchorDetails;
        }
        return null;
    }

    /*
     ** 开始加载数据
     * */
    public void loadData() {
        // Both loaders act independently, so one can read from cache while the other starts a
        // request.
        loadAnchorType();
        loadAnchors();
    }

    public void setAnchorDetails(AnchorDetails anchorDetails) {
        // Replaces only the in-memory list; the cache file on disk is left unchanged.
        this.anchorDetails = anchorDetails;
    }
}
