/*
 * Lets the user send one of two log files to WeChat. onClick maps the log row to
 * FileNameUtils.logPath and the other row to FileNameUtils.debugPath, then shareFile picks how to
 * send the file based on the SDK level. ButterKnife.bind runs after setContentView so the bound
 * views exist before the title text is set.
 */
package com.my.ggjmly.ui.usercenter;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.ggjmly.R;
import com.my.ggjmly.common.permission.FileNameUtils;
import com.my.ggjmly.ui.main.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class LogActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        ButterKnife.bind(this);
        mTitleTv.setText("日志");
    }

    // Android 11 及以上通过系统分享调起微信，否则通过微信 SDK 发送文件
    private void shareFile(String path, String name) {
        // From Android 11 the file goes out as a content URI from FileProvider. getUriForFile
        // throws IllegalArgumentException unless a provider with authority package name plus
        // ".fileprovider" covers that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //得到文件
            File file = new File(path);
            //分享到微信
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            share_intent.setType("text/plain");
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.addCategory("android.intent.category.DEFAULT");
            share_intent.setPackage("com.tencent.mm");
            // The explicit component opens WeChat's share screen directly. If no activity matches,
            // startActivity throws ActivityNotFoundException.
            share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            startActivity(share_intent);
        } else {
            // Below Android 11 the SDK is handed the raw file path, so no content URI is built.
            // registerApp runs before sendReq in this branch.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            WXFileObject mFile = new WXFileObject();
            // path is the file itself (FileNameUtils); name is only the title.
            mFile.setFilePath(path);
            WXMediaMessage mWMsg = new WXMediaMessage();
            mWMsg.description = "日志";
            mWMsg.mediaObject = mFile;
            mWMsg.mediaTagName = "日志";
            mWMsg.title = name;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds makes each request's transaction distinct, for
            // example "file" followed by the millisecond count.
            req.transaction = "file" + System.currentTimeMillis();
            // WXSceneSession sends the file to a chat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = mWMsg;
            wxapi.sendReq(req);
        }
    }

    /**
     * Each id maps to one case below; the back icon only closes the screen.
     */
    @OnClick({R.id.m_back_iv, R.id.m_al_log_ll, R.id.m_log_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_log_ll:
                shareFile(FileNameUtils.logPath, "log.txt");
                break;
            case R.id.m_al_log_ll:
                shareFile(FileNameUtils.debugPath, "debug.txt");
                break;
        }
    }
}
