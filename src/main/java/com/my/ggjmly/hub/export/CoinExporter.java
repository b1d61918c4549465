/*
 * Exports a generated audio item or a real-voice record to the destination named by an ExportType:
 * a file-location card, an MP4 video, the photo album, a chat share, an external-storage page or
 * any app that accepts audio. export first settles payment. Free, already processed and real-voice
 * exports go straight to exportByType. Otherwise a flag, a prior download or enough coins lead to
 * exportMp3, which marks the item processed and then dispatches. Without any of these, a VIP or
 * login dialog is shown instead. Each non-real dispatch first runs runCheck (checkDownload), which
 * validates or downloads the file and copies it into the download and app directories through
 * saveLocalFile before the share or video step runs. All state (item, info, price, exportType,
 * type) lives on one reused instance, so setItem (and setInfo for real records) must be called
 * before export.
 */
package com.my.ggjmly.hub.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.ActivityStackManager;
import com.my.ggjmly.R;
import com.my.ggjmly.bl.bizinterface.model.RealInfo;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.my.ggjmly.bl.tts.AnchorManager;
import com.my.ggjmly.bl.tts.FFmepgManager;
import com.my.ggjmly.dialog.ConfirmDialog;
import com.my.ggjmly.dialog.DialogCallback;
import com.my.ggjmly.dialog.ProgressDialogUtils;
import com.my.ggjmly.common.callback.DialogClickListener;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.hub.core.CoinManager;
import com.my.ggjmly.hub.core.ConsumeCallback;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.hub.hub.MusicManager;
import com.my.ggjmly.network.core.ExportProgressManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.common.Analytics.EventLogger;
import com.my.ggjmly.common.Analytics;
import com.my.ggjmly.common.permission.AnchorJsonParser;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.ui.exportshare.ExportUStorageActivity;
import com.my.ggjmly.ui.usercenter.AddGroupActivity;
import com.my.ggjmly.ui.usercenter.ChargeActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.my.ggjmly.common.permission.FileNameUtils;
import hub.hub.core.PathTips;
import com.my.ggjmly.common.permission.ToastUtils;
import com.my.ggjmly.common.utils.log.LogUtils;
import hub.hub.core.text.PathChecker;
import toolkit.core.util.text.StringUtils;

/**
 * One shared instance holds the current export's state, so a new export overwrites the fields of
 * the previous one.
 */
public class CoinExporter extends ExportBase {
    /**
     * When true, export goes to exportMp3 even if the coin balance is below price.
     */
    boolean flag = false;
    private static CoinExporter instance;

    /**
     * Coins asked for the current item, set by setItem. Zero sends export straight to
     * exportByType. exportMp3 does nothing when it is zero or less, and sets it to 0 for an item
     * that is already downloaded.
     */
    public int price;

    /**
     * Shown while an MP3 is turned into an MP4, and dismissed by the conversion callback on
     * success or failure.
     */
    AlertDialog progressDialog;

    /**
     * Mode string "album", "video" or "card" stored by exportWithMode. checkDownload reads it to
     * also require a non-empty base file for album and video.
     */
    String type;

    /**
     * Destination of the current export, stored by export and read later by exportByType,
     * showExportResult and requestStatus.
     */
    private ExportType exportType;

    /**
     * Used only as the log tag when the QQ share throws.
     */
    private static final String appDir = "\u68de\u4f79\u63b0\u6a85\u5b1a\u630b\u6238\u6f80\u666f\u946f\u743f";

    /**
     * Real-voice record used by exportReal and showExportResult, and by requestStatus for
     * RealToUStorage.
     */
    RealInfo info;

    /**
     * onPrepare is called by exportMp3 after the item has been marked processed and dispatched.
     * onResult carries the success or failure of the export step.
     */
    public interface ActivityRef {
        void onPrepare(ExportItem item);

        void onResult(boolean isSuccess);
    }

    public CoinExporter(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls swap in
     * the caller's context, so dialogs and intents use the most recent caller.
     */
    public static synchronized CoinExporter getInstance(Context context) {
        if (instance == null) {
            instance = new CoinExporter(context);
        }else{
            instance.context=context;
        }
        return instance;
    }

    /**
     * Price depends on item type. Type 3 uses the app's default price and type 5 uses the item's
     * own fee. Any other type looks up the anchor price array by appDir and coinValue and takes
     * element 0. When that lookup returns null, price is left unchanged.
     */
    public void setItem(ExportItem item) {
        this.item = item;
        if (item.type == 3) {
            price = Analytics.AppContextHolder.getInstance(context).getDefaultPrice();
        } else if(item.type == 5){
            price = item.fee;
        }else {
            int[] price = AnchorManager.instance().getAnchorPriceById(item.appDir, item.coinValue);
            if (price != null) {
                this.price = price[0];
                int freePrice = price[1];
            }
        }
    }

    public void setInfo(RealInfo info) {
        this.info = info;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void export(ExportType exportType, ActivityRef callback) {
        this.exportType = exportType;
        // a real-voice record is paid with its order: it goes out at once
        if (exportType.isReal()) {
            exportByType(callback);
            return;
        }

        // A processed item was already paid for, and a zero price needs no payment, so neither
        // shows a dialog.
        if(item.processed || price == 0){
            exportByType(callback);
            return;
        }

        // 对文件名进行安全处理
        String safeName = item.fileName != null&&PathChecker.isValidName(item.fileName)&&!PathChecker.isUnchecked(item.fileName)? item.fileName : item.name;
        // Any one of three conditions lets the export go ahead. For example, with price 30 and a
        // balance of 25, the export continues only if flag is set or the item is already
        // downloaded; otherwise the VIP or login dialog is shown.
        if (flag || item.downloaded || CoinManager.getInstance(context).getCoins() >= price) {
            // Type 5 items are first prepared with prepareImport. UploadCallback calls exportMp3
            // only when that preparation succeeds.
            if (5 != item.type) {
                exportMp3(callback, safeName, CoinManager.EXPORT_TAG);
            } else {
                prepareImport(item
                        , new UploadCallback(callback, safeName)
                        , context);
            }
        } else if(UserSession.getInstance(context).isLogin()) {
            // Logged in but short of coins: button action 1 opens ChargeActivity at index 0. The
            // callback is not invoked in this branch.
            AppUtil.showDialog(context, "开通VIP,即可使用此功能!"
                    , "取消", "去开通", new DialogClickListener() {
                        @Override
                        public void onSelect(int action) {
                            if (action == 1){
                                Intent intent=new Intent();
                                intent.setClass(context, ChargeActivity.class);
                                intent.putExtra("index",0);
                                context.startActivity(intent);
                            }
                        }
                    });
        }else{
            // Not logged in: onConfirm reports failure. onCancel opens the charge page if the user
            // has logged in since, and opens the login screen otherwise.
            ConfirmDialog dialog = new ConfirmDialog(context, "温馨提示", "您还没有登录，请先去登录!", "取消", "登录");
            dialog.setListener(new DialogCallback.Listener() {
                @Override
                public void onConfirm() {
                    callback.onResult(false);
                }
                @Override
                public void onCancel() {
                    if(UserSession.getInstance(context).isLogin()) {
                        Intent intent = new Intent(context, ChargeActivity.class);
                        intent.putExtra("index", 0);
                        context.startActivity(intent);
                    }else{
                        // openLogin needs an Activity, so when the stored context is not one, the
                        // top activity from ActivityStackManager is used.
                        if(context instanceof Activity) {
                            AppUtil.openLogin((Activity) context);
                        }else{
                            AppUtil.openLogin(ActivityStackManager.getInstance().getTopActivity());
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs on a new thread, so the callback is called off the main thread and must not touch views
     * directly. Only a 200 response whose JSON code is 1 reports true. Any other answer or an
     * exception reports false.
     */
    public void requestStatus(String tag, final ResultCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For any export type other than the two storage types, url stays empty, so
                    // new URL throws and the catch reports false.
                    String url="";
                    if(exportType==ExportType.RealToUStorage){
                        // The format resource gets the tag, the group URL and the record's result
                        // URL. The ExportToUStorage branch passes item.url instead.
                        url = String.format(context.getString(R.string.export_us_result),tag,UserSession.getInstance(context).groupUrl,info.resulturl);
                    }else if(exportType==ExportType.ExportToUStorage){
                        url = String.format(context.getString(R.string.export_us_result),tag,UserSession.getInstance(context).groupUrl,item.url);
                    }
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    // Ten-second limit for establishing the connection.
                    con.setConnectTimeout(10000); // 设置连接超时时间
                    int responseCode = con.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) { // 连接成功
                        InputStream inputStream = con.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        StringBuilder response = new StringBuilder();
                        // Lines are joined without separators, which is harmless for a JSON body.
                        while ((line = bufferedReader.readLine()) != null) {
                            response.append(line);
                        }
                        bufferedReader.close();
                        con.disconnect();
                        // getInt throws when "code" is missing or not a number, and the outer
                        // catch then reports false.
                        JSONObject jsonObject=new JSONObject(response+"");
                        if(1 == jsonObject.getInt("code")){//导出成功
                            callback.onResult(true);
                        }else{//导出失败
                            callback.onResult(false);
                        }
                    } else {
                        con.disconnect();
                        callback.onResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false);
                }
            }
        }).start();
    }

    /**
     * Single entry point into file validation for every export path.
     */
    private void runCheck(ExportCallback callback) {
        checkDownload(callback);
    }

    /**
     * An existing, non-empty-titled file passes straight to onSuccess after the size checks. A
     * file that fails a check is deleted and the method calls itself; since the file is now gone,
     * that call takes the download branch. Type 5 items skip all size checks.
     */
    private void checkDownload(ExportCallback callback) {
        //第一步检查下文件是否已下载
        String title = item.title;
        if (title != null && !title.isEmpty() && FileUtils.exists(item.getFileName())) {
            // 大小异常时删除文件并重新检查
            if (item.type != 5) {
                long downloadSize = FileUtils.getSize(context, item.getFileName());
                // A zero size at the save path also counts as a broken download below.
                long backupSize = FileUtils.getSize(context, item.getSavePath());
                // An empty download is removed and fetched again.
                if (downloadSize == 0) {
                    FileUtils.delete(item.getFileName());//删除文件
                    checkDownload(callback);
                    return;
                }
                // The reference size comes from sourcePath when set, and from backupPath
                // otherwise.
                long sourceSize = item.sourcePath != null ? FileUtils.getSize(context, item.sourcePath) : FileUtils.getSize(context, item.backupPath);

                // Integer division sets a minimum of one fifteenth of the source. For example, a
                // 1,500,000-byte source needs more than 100,000 bytes: 80,000 is deleted and
                // downloaded again, while 120,000 passes.
                if (sourceSize / 15 > downloadSize || 0 == backupSize) {//如果下载的文件过小了,可能是响应失败.
                    FileUtils.delete(item.getFileName());//删除文件
                    checkDownload(callback);
                    return;
                }
                // Album and video modes also need a non-empty base file.
                if (("album".equals(type) || "video".equals(type))) {
                    long baseSize = FileUtils.getSize(context, item.getBaseName());
                    if (baseSize == 0) {
                        FileUtils.delete(item.getFileName());//删除文件
                        checkDownload(callback);
                        return;
                    }
                }
            }
            callback.onSuccess();
        } else {
            // After a successful download, the file at getDownloadPath is copied into the download
            // directory under the derived name and then passed to saveLocalFile. Any exception in
            // that copy ends in the error dialog.
            download(context, item, new ExportCallback() {

                @Override
                public void onError(String code) {
                    callback.onError(code);
                }

                @Override
                public void onSuccess() {
                    // Name rules: "abcmp3" becomes "abc.mp3", "abc.mp3" is kept as is and "abc"
                    // gets ".mp3" added. With no title, the file name gets ".mp3" added. With
                    // neither, a generated base name plus ".mp3" is used and also stored as the title.
                    File file = new File(getDownloadPath());
                    String destName = String.format("%s.mp3", FileNameUtils.getBaseName());
                    if (item.title != null) {
                        if (!item.title.endsWith(".mp3") && item.title.endsWith("mp3")) {
                            destName = item.title.substring(0, item.title.length() - 3) + ".mp3";
                        } else {
                            destName = item.title.endsWith(".mp3") ? item.title : item.title + ".mp3";
                        }
                    } else if (item.fileName != null && !item.fileName.isEmpty()) {
                        destName = String.format("%s.mp3", item.fileName);
                    } else {
                        item.title = destName;
                    }

                    // The target path is the download directory and destName joined by plain
                    // string concatenation.
                    String srcName = AnchorJsonParser.getDownloadDir();
                    File dir = new File(srcName);

                    // 检查目录是否存在，如果不存在，则尝试创建
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    srcName += destName;
                    try {
                        // saveLocalFile receives the new copy as its source and repeats the size
                        // check on it before copying into the app directory.
                        FileUtils.copyFile(file, new File(srcName));
                        saveLocalFile(callback, destName, srcName);
                    } catch (Exception e) {
                        // Reports "-1", closes the loading dialog while the activity is still
                        // alive, and then offers a help or rename choice. The cast means the
                        // stored context has to be an Activity here.
                        EventLogger.logEvent(context, "export_error", "exception= " + e.getMessage() + ";;;" + e.getCause());
                        callback.onError("-1");
                        if (loadingDialog.isShowing() && !((Activity) context).isDestroyed()) {
                            loadingDialog.dismiss();
                        }
                        AppUtil.showDialog((Activity)context, "可能由于文件名不合规导致文件导出失败,请点击重命名,反复失败请联系客服", "联系客服", "重命名", new DialogClickListener() {
                            @Override
                            public void onSelect(int position) {
                                // Choice 0 opens AddGroupActivity. Any other choice resets
                                // fileName from rawName through getSafeName and opens the rename
                                // dialog.
                                if (position == 0) {
                                    context.startActivity(new Intent(context, AddGroupActivity.class));
                                } else {
                                    item.fileName = "" + PathChecker.getSafeName(item.rawName);
                                    ProgressDialogUtils.showRename(context, item, new ProgressDialogUtils.Callback() {
                                        @Override
                                        public void onConfirm() {
                                            // A confirmed rename only saves the record and posts
                                            // two refresh events ("export" and "export2"). The
                                            // export itself is not retried here.
                                            ExportProgressManager.getInstance(context).updateRecord(item);
                                            RxBus.get().post("refresh", new RefreshEvent("export"));
                                            RxBus.get().post("refresh", new RefreshEvent("export2"));
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            ProgressDialogUtils.Callback.super.onError(msg);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * On API 30 and above, the file goes out as a FileProvider content URI in ACTION_SEND to an
     * explicit chat component. Below that, it goes through the WeChat open SDK as a WXFileObject
     * carrying the raw path. If sendReq returns false, a dialog offers a help page.
     */
    private void shareToWeChat(String audioPath, String exportName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //如果安卓系统版本超过或等于30
            File f = new File(audioPath);
            // The authority packageName + ".fileprovider" must match a FileProvider declared for
            // the app, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("audio/*");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored context is
            // not an Activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setPackage("com.tencent.mm");
            sendIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            context.startActivity(sendIntent);
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");

            WXFileObject fileObject = new WXFileObject();
            fileObject.setFilePath(audioPath);

            WXMediaMessage msg = new WXMediaMessage();
            msg.description = exportName;
            msg.mediaObject = fileObject;
            msg.mediaTagName = exportName;
            msg.title = exportName;
            // Restores the missing dot, so "voicemp3" becomes "voice.mp3". The description and tag
            // keep the name as passed.
            if (!msg.title.endsWith(".mp3") && msg.title.endsWith("mp3")) {//文件名加上mp3后缀
                msg.title = exportName.substring(0, exportName.length() - 3) + ".mp3";
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp keeps each request's transaction string distinct.
            req.transaction = "file" + System.currentTimeMillis();
            // WXSceneSession sends the file to a chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;

            if (!api.sendReq(req)) {
                // 提示用户无法通过微信分享大文件
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                builder.setTitle("微信导出失败");
                builder.setMessage("导出文件过大，需要直接从微信应用里面导出，是否查看导出教程?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse("http://www.voice-app.example/app/android/help/zh_hans/export_help.html?app=ggjmly");
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    }

    private void shareToOther(String path) {
        File audioFile = new File(path);

        // 构造ShareIntent
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", audioFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
        }

        // 构造ChooserIntent
        Intent chooserIntent = Intent.createChooser(shareIntent, "分享到:");

        // 启动ChooserIntent
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooserIntent);
        } else {
            Toast.makeText(context, "没有找到可用于分享的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike shareToOther, this switches to a content URI only from API 30. Any exception is
     * logged with the appDir tag and is not reported to a caller.
     */
    private void shareToQQ(String path) {
        try {
            File f = new File(path);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //如果安卓系统版本超过或者等于30
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
            sendIntent.setType("audio/*");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            sendIntent.setPackage("com.tencent.mobileqq");
            // The explicit component fixes the receiving activity, so no chooser appears.
            sendIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            context.startActivity(sendIntent);
        } catch (Exception e) {
            LogUtils.e(appDir, "Sent to qq exception: " + e.getMessage());
        }
    }

    /**
     * A record whose file name is known is copied from the download directory into the app
     * directory unless it is already there, then shown through showExportResult. A record without
     * a name is downloaded first.
     */
    private void exportReal(ActivityRef callback) {
        if (!StringUtils.isEmpty(info.mp3worksName)) {
            final String targetPath = AnchorJsonParser.getAppDir() + info.mp3worksName;
            File target = new File(targetPath);
            // An existing target counts as already exported, so no copy is made.
            if (target.exists()) {
                // 显示导出结果
                showExportResult();
                callback.onResult(true);
                return;
            }
            final String srcPath = AnchorJsonParser.getDownloadDir() + info.mp3worksName;
            try {
                // A false return is turned into an IOException so that both kinds of copy failure
                // end in the same catch and report false.
                if (!FileUtils.copyFile(new File(srcPath), target)) throw new IOException("copy " + srcPath);
                // 显示导出结果
                showExportResult();
                callback.onResult(true);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(false);
            }

        } else {
            // downloadReal reports errors as failure. On success, the recursive call checks
            // info.mp3worksName again on the same record.
            downloadReal(context, info, new ExportCallback() {
                @Override
                public void onError(String code) {
                    callback.onResult(false);
                }

                @Override
                public void onSuccess() {
                    // downloaded: now it is copied into the app dir and shown as above
                    exportReal(callback);
                }
            });
        }
    }

    private void showExportResult() {
        // Re-reads the record by id, so the stored mp3worksName is used rather than the in-memory
        // copy.
        RealInfo result = MusicManager.getInstance(context).queryById(info.id);
        if (exportType == ExportType.RealCardType) {
            showCardPath(result.mp3worksName);
        } else if (exportType == ExportType.RealToQQ) {
            shareToQQ(AnchorJsonParser.getDownloadDir() + result.mp3worksName);
        } else if (exportType == ExportType.RealToWX) {
            // Drops the last four characters, so "voice.mp3" becomes the title "voice".
            String title = result.mp3worksName.substring(0, result.mp3worksName.length() - 4);
            shareToWeChat(AnchorJsonParser.getDownloadDir() + result.mp3worksName, title);
        } else if (exportType == ExportType.RealToUStorage) {
            openUStorage();
        } else if (exportType == ExportType.RealToOther) {
            shareToOther(AnchorJsonParser.getDownloadDir() + result.mp3worksName);
        } else if (exportType == ExportType.RealVideoType) {
            // A null callback means exportVideo reports nothing; exportReal has already reported
            // true.
            exportVideo(null, result.mp3worksName, "video");
        } else if (exportType == ExportType.RealAlbumType) {
            exportVideo(null, result.mp3worksName, "album");
        }
    }

    private void openUStorage() {
        // The storage screen is opened with no extras.
        Intent intent = new Intent(context, ExportUStorageActivity.class);
        context.startActivity(intent);
    }

    /**
     * type must be stored before runCheck, because checkDownload reads it to decide whether the
     * base file is required.
     */
    private void exportWithMode(ActivityRef callback, String type) {
        // The mode is stored on the shared instance and stays set until the next exportWithMode
        // call.
        this.type = type;
        runCheck(new ExportCallback() {
            @Override
            public void onSuccess() {
                // The check has just set item.title to the saved name, so card, album and video
                // all use the file in the app directory.
                if (type.equals("card")) {
                    showCardPath(item.title);
                    callback.onResult(true);
                } else if (type.equals("album")) {
                    exportVideo(callback, item.title, "album");
                } else if (type.equals("video")) {
                    exportVideo(callback, item.title, "video");
                }
            }

            @Override
            public void onError(String code) {
                callback.onResult(false);
            }
        });
    }

    /**
     * An item with no url is first validated or downloaded and then uploaded with the tag
     * "shareexport", and the upload drives the callback. An item that already has a url goes to
     * success immediately.
     */
    private void checkUStorage(ExportCallback callback) {
        if (item.url == null || item.url.length() == 0) {
            runCheck(new ExportCallback() {
                @Override
                public void onError(String code) {
                    callback.onError(code);
                }
                @Override
                public void onSuccess() {
                    String path = item.getFileName();
                    uploadExport(item, path, "shareexport", callback, context);
                }
            });
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Returns without calling the callback when price is zero or less. Coins are refreshed before
     * either branch.
     */
    final void exportMp3(ActivityRef callback, String title, String consumeType) {
        if (price <= 0) {
            return;
        }
        CoinManager.getInstance(context).refresh();
        // A downloaded item is not charged again: price drops to 0 and the item is stored as
        // processed before dispatch.
        if (item.downloaded) {
            price = 0;
            item.processed = true;
            ExportProgressManager.getInstance(context).updateRecord(item);
            exportByType(callback);

            EventLogger.logEvent(context, "Export_MP3_File_Consume"
                    , " 主播:" + item.appDir);
            callback.onPrepare(item);
        } else {
            // checkBalance receives the item, price, title and consume tag. Only onConfirm
            // continues the export; onCancel reports failure.
            CoinManager.getInstance(context).checkBalance(item, price, title, consumeType, new ConsumeCallback(){
                @Override
                public void onConfirm() {
                    String safeName;
                    if (item.name != null && PathChecker.isValidName(item.name) && !PathChecker.isUnchecked(item.name) && !item.name.equals("声语-专业配音服务软件")) {
                        safeName = item.name;
                    } else if (item.fileName != null && PathChecker.isValidName(item.fileName) && !PathChecker.isUnchecked(item.fileName)) {
                        safeName = item.fileName;
                    } else if (item.name != null && PathChecker.isValidName(item.name) && !PathChecker.isUnchecked(item.name)) {
                        safeName = item.label.length() > 20 ? PathChecker.getSafeName(item.label.substring(0, 20)).substring(0, 10) : PathChecker.getSafeName(item.label);
                    } else {
                        safeName = item.name;
                    }
                    // The processed flag is saved before dispatch, so a later export of the same
                    // item passes the first test in export and is not charged again.
                    item.processed = true;
                    ExportProgressManager.getInstance(CoinExporter.this.context).updateRecord(item);
                    exportByType(callback);
                    EventLogger.logEvent(CoinExporter.this.context, "Export_MP3_File_Coin_Consume"
                            , String.format("%d", item.coinValue));

                    // onPrepare follows the dispatch call, which may still be running through
                    // download or share callbacks.
                    callback.onPrepare(item);
                }

                @Override
                public void onCancel() {
                    callback.onResult(false);
                }
            });
        }
    }

    /**
     * Both paths are in the app directory, and the MP4 name is the MP3 name minus its last four
     * characters, trimmed. For example, "song.mp3" gives "song.mp4". An existing MP4 is reused and
     * not converted again.
     */
    private void exportVideo(ActivityRef callback, String name, String type) {
        String mp4Path = AnchorJsonParser.getAppDir() + name.substring(0, name.length() - 4).trim() + ".mp4";
        String mp3Path = AnchorJsonParser.getAppDir() + name;

        File destFile = new File(mp4Path);
        if (destFile.exists()) {
            if (type.equals("album")) {
                ContentResolver resolver=context.getContentResolver();
                ContentValues values = AppUtil.insertMediaFile(context, destFile, System.currentTimeMillis());
                // insert returns the new media row's URI, which copyToMedia fills with the file's
                // bytes before the scan broadcast.
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                AppUtil.copyToMedia(context, destFile, uri);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                ToastUtils.show(context, "MP4文件已添加到相册");
            } else {
                showVideoPath(name);
            }

            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            progressDialog = ProgressDialogUtils.show(context, "视频处理中，请稍候");
            // the video's picture: the app's cover, put there when missing
            FileUtils.copyRawFile(context, R.raw.ggjmly_face, "ggjmly_face", Environment.getExternalStorageDirectory().getPath());
            FFmepgManager.getInstance().mp3ToMp4(Environment.getExternalStorageDirectory() + "/ggjmly_face", mp3Path, mp4Path, new HttpCallback() {
                @Override
                public void onSuccess(String path) {
                    if (type.equals("album")) {
                        File file=new File(path);
                        ContentResolver resolver = context.getContentResolver();
                        ContentValues values = AppUtil.insertMediaFile(context, file, System.currentTimeMillis());
                        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        AppUtil.copyToMedia(context, file, uri);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        ToastUtils.show(context, "MP4文件已添加到相册");
                    } else {
                        showVideoPath(name);
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    // Two-argument failures fall back to the interface's default handling; only
                    // the single-message overload closes the dialog and reports failure.
                    HttpCallback.super.onFailed(code, msg);
                }

                @Override
                public void onFailed(String error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    ToastUtils.show(context, error);
                }
            });
        }
    }

    /**
     * The dialog shows the MP4 name derived from the MP3 name. It is shown only while the stored
     * context is an Activity that is neither finishing nor destroyed.
     */
    private void showVideoPath(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("文件位置");
        builder.setMessage(String.format("存储卡/0_声语/%s", path.substring(0, path.length() - 4) + ".mp4"));
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("http://www.voice-app.example/app/android/help/zh_hans/export_help.html?app=texttospeech");
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            builder.show();
        }
    }

    /**
     * Shows the download-directory location through PathTips as well as in a dialog. The dialog
     * has the same guard on the activity as showVideoPath.
     */
    private void showCardPath(String path) {
        PathTips.show(context, String.format("/%s/%s", AnchorJsonParser.getDownloadDir(), path));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("文件位置");
        builder.setMessage(String.format("存储卡/0_声语/%s", path));
        builder.setPositiveButton("查看导出教程", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("http://www.voice-app.example/app/android/help/zh_hans/export_help.html?app=texttospeech");
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            builder.show();
        }
    }

    /**
     * Checks the copy in the download directory against the source size, using the same
     * one-fifteenth rule as checkDownload. A copy that is too small is deleted and the whole check
     * runs again with the same callback. Otherwise the file is copied into the app directory.
     */
    private void saveLocalFile(ExportCallback callback, String destName, String srcPath) {
        // 导出文件相对源文件过小时删除并重新检查
        if (item.type != 5) {
            long downloadSize = FileUtils.getSize(context, AnchorJsonParser.getDownloadDir() + destName);//音频文件大小
            String srcName = item.sourcePath;
            long srcSize = srcName != null ? FileUtils.getSize(context, srcName) : FileUtils.getSize(context, item.backupPath);//文件大小
            // With a 900,000-byte source, a copy of 50,000 bytes is below 60,000 and is redone.
            if (srcSize / 15 > downloadSize) {
                FileUtils.delete(item.getFileName());//删除文件
                runCheck(callback);
                return;
            }
        }

        File folder = new File(AnchorJsonParser.getAppDir());
        // 检查目录是否存在，如果不存在，则尝试创建
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String destFileName = AnchorJsonParser.getAppDir() + destName;
        try {
            // A false return becomes an IOException so that every copy failure reports "-1".
            if (!FileUtils.copyFile(new File(srcPath), new File(destFileName))) throw new IOException("copy " + srcPath);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("-1");
            return;
        }
        // The title is saved before onSuccess, so success handlers such as showCardPath read the
        // final file name.
        item.title = destName;
        ExportProgressManager.getInstance(context).updateRecord(item);

        callback.onSuccess();

        // The "data" refresh event carries the updated item for its subscribers.
        RefreshEvent event = new RefreshEvent("data");
        event.setData(item);
        RxBus.get().post("refresh", event);
    }

    /**
     * Non-real types validate the file first: through runCheck, or through checkUStorage for
     * ExportToUStorage. Every real type goes to exportReal, which picks its final step from
     * exportType in showExportResult.
     */
    final void exportByType(ActivityRef callback) {
        switch (exportType) {
            case ExportVideoAlbumType:
                exportWithMode(callback, "album");
                break;
            case ExportVideoType:
                exportWithMode(callback, "video");
                break;
            case ExportCardType:
                exportWithMode(callback, "card");
                break;
            case ExportToQQ:
                runCheck(new ExportCallback() {
                    @Override
                    public void onError(String code) {
                        callback.onResult(false);
                    }

                    @Override
                    public void onSuccess() {
                        shareToQQ(item.getFileName());
                        callback.onResult(true);
                    }
                });
                break;
            case ExportToWX:
                runCheck(new ExportCallback() {
                    @Override
                    public void onError(String code) {
                        callback.onResult(false);
                    }
                    @Override
                    public void onSuccess() {
                        shareToWeChat(item.getFileName(), item.title);
                        callback.onResult(true);
                    }
                });
                break;
            case ExportToUStorage:
                checkUStorage(new ExportCallback(){
                    @Override
                    public void onError(String code) {
                        callback.onResult(false);
                    }
                    @Override
                    public void onSuccess() {
                        openUStorage();
                        callback.onResult(true);
                    }
                });
                break;
            case ExportToOther:
                runCheck(new ExportCallback() {
                    @Override
                    public void onError(String code) {
                        callback.onResult(false);
                    }
                    @Override
                    public void onSuccess() {
                        shareToOther(item.getFileName());
                        callback.onResult(true);
                    }
                });
                break;
            case RealToOther:
            case RealToUStorage:
            case RealToWX:
            case RealToQQ:
            case RealCardType:
            case RealAlbumType:
            case RealVideoType:
                exportReal(callback);
                break;
        }
    }

    /**
     * Bridges prepareImport for type 5 items: success continues with exportMp3 under the stored
     * name, and an error reports failure.
     */
    private class UploadCallback implements ExportCallback {
        private String fileName;
        private ActivityRef callback;

        public UploadCallback(ActivityRef callback, String fileName) {
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        public void onError(String code) {
            callback.onResult(false);
        }

        @Override
        public void onSuccess() {
            exportMp3(callback, fileName, CoinManager.EXPORT_TAG);
        }
    }

    /**
     * Used by requestStatus, whose callback runs on a background thread.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }
}
