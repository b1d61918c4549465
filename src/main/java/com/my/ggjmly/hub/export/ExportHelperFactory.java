/*
 * Runs one export target for the current item: setTarget stores the target and dispatches it at
 * once. Every branch goes through chargeThenRun, which charges the item's fee unless it is
 * charge-free and copies the lyric into the works folder on external storage before the branch's
 * action runs. Each action then uses that copied file: it shows the file's location, shares it
 * through a chooser, the WeChat SDK or a fixed component, or opens the storage screen. One shared
 * instance swaps in the caller's context on each getInstance, and setExportItem must come before
 * setTarget because the dispatch reads item.
 */
package com.my.ggjmly.hub.export;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.my.ggjmly.common.permission.FileUtils;
import com.my.ggjmly.dialog.DialogUtils;
import com.my.ggjmly.network.core.ExportItem;
import com.my.ggjmly.ui.exportshare.ExportUStorageActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hub.core.share.billing.CoinWallet;

import java.io.File;

/**
 * Runs one export target for the lyric of the current exportItem (the export screen's lyric tab),
 * charging coins first unless the item is charge-free.
 */
public class ExportHelperFactory extends ExportBase {
    /**
     * Shared instance, created lazily by the synchronized getInstance.
     */
    private static ExportHelperFactory instance;
    /**
     * Last value passed to setTarget; a null here makes the switch in dispatchTarget throw a
     * NullPointerException.
     */
    private ExportType target;

    /**
     * Sets only the context inherited from ExportBase; item stays unset until setExportItem.
     */
    public ExportHelperFactory(Context ctx)
    {
        this.context = ctx;
    }

    private void shareAudio(){
        // Points at the copy made by chargeThenRun, e.g. lyric name "a.lrc" gives external storage
        // + "/ggjmly/works/a.lrc".
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+
                "/ggjmly/works/"+item.getLrcName()));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the receiving app instead of going straight to a default.
        shareIntent = Intent.createChooser(shareIntent, "分享到:");
        context.startActivity(shareIntent);
    }

    /**
     * A failed charge shows an error and returns before the copy and before the callback. The copy
     * is skipped when lrcFileName is null, but the callback still runs against whatever file
     * already sits at the works path.
     */
    private void chargeThenRun(final ExportSuccessCallback callback) {
        if(!CoinWallet.isChargeFree(item.fee)){
            if(!CoinWallet.charge(item.id, item.fee))
            {
                // 错误，无法存储
                DialogUtils.showMessage(context,null,"无法存储，请联系客服解决。");
                return;
            }
        }
        // the work's lyric goes to the works folder, where each target takes it
        if (item.lrcFileName != null) FileUtils.copyFile(new File(item.lrcFileName), new File(Environment.getExternalStorageDirectory()+
                "/ggjmly/works/"+item.getLrcName()));
        callback.onSuccess();
    }

    /**
     * Every dispatch branch passes through here, so each target runs only after the charge
     * succeeds.
     */
    private void checkAndExport(final ExportSuccessCallback callback)
    {
        chargeThenRun(callback);
    }

    // 分享至微信对话框
    private void shareToWeChat() {
        // The API must be registered with the app id before sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXFileObject fileObj = new WXFileObject();
        fileObj.setFilePath(Environment.getExternalStorageDirectory()+
                "/ggjmly/works/"+item.getLrcName());

        WXMediaMessage msg = new WXMediaMessage();
        msg.description = item.getLrcName();
        msg.mediaObject = fileObj;
        msg.mediaTagName = item.getLrcName();
        msg.title = item.getLrcName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp keeps each request's transaction string distinct.
        req.transaction = "file"+ System.currentTimeMillis();
        // WXSceneSession sends the file into a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;

        // When sendReq returns false, a dialog offers to open the export help page in a browser;
        // the negative button only dismisses it.
        if(!api.sendReq(req)) {
            // 如果失败，说明文件太大，直接从微信应用导出，并给提示
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("微信导出失败");
            builder.setMessage("导出文件大于10M，需要直接从微信应用里面导出，是否查看导出教程?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://docs.example/app/android/help/zh_hans/export_help.html?app=texttospeech");
                    intent.setData(content_url);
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

    private void dispatchTarget() {
        // Each action is wrapped in a callback so it runs only after charging and copying; a
        // target without a case does nothing.
        switch (target) {
            case ExportCardType:
                checkAndExport(new ExportSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        saveToSdCard();
                    }
                });
                break;
            case ExportToQQ:
                checkAndExport(new ExportSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        shareToQQ();
                    }
                });
                break;
            case ExportToWX:
                checkAndExport(new ExportSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        shareToWeChat();
                    }
                });
                break;
            case ExportToUStorage:
                checkAndExport(new ExportSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        openUStorage();
                    }
                });
                break;
            case ExportToOther:
                checkAndExport(new ExportSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        shareAudio();
                    }
                });
                break;
        }
    }

    /**
     * Goes through chargeThenRun itself, then shows where the copy lives as
     * "存储卡/ggjmly/works/<lyric name>".
     */
    private void saveToSdCard()
    {
        chargeThenRun(new ExportSuccessCallback() {
            @Override
            public void onSuccess() {
                DialogUtils.showTitledMessage(ExportHelperFactory.this.context,null
                ,"文件位置",String.format("存储卡/%s/works/%s","ggjmly",item.getLrcName()));
            }
        });
    }

    /**
     * Later calls keep the earlier item but replace the context, so dialogs and activities start
     * from the latest caller.
     */
    public static synchronized ExportHelperFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ExportHelperFactory(context);
        }
        else {
            instance.context = context;
        }

        return instance;
    }

    private void openUStorage() {
        // 打开存储控制页面
        Intent intent = new Intent(context, ExportUStorageActivity.class);
        context.startActivity(intent);
    }

    // 分享至QQ
    private void shareToQQ()
    {
        try {
            File file = new File(Environment.getExternalStorageDirectory()+
                    "/ggjmly/works/"+item.getLrcName());
            // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setType("text/html");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Pins the share to one named component; any exception, such as that app not being
            // installed, is caught and dropped without notice.
            ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");

            shareIntent.setComponent(comp);

            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        }catch(Exception e){
        }
    }

    /**
     * Setting the target starts the export right away, so item must already be set.
     */
    public void setTarget(ExportType target)
    {
        this.target = target;
        dispatchTarget();
    }

    /**
     * Stored in the inherited field that every action reads.
     */
    public void setExportItem(ExportItem exportItem) {
        this.item = exportItem;
    }
}
