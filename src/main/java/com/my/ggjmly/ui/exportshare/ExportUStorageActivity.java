/*
 * Shows the cloud folder link stored in the user session, or a login prompt when there is no
 * session or no link, plus a back control that closes the screen.
 */
package com.my.ggjmly.ui.exportshare;

import android.os.Bundle;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.ui.main.BaseActivity;

/** The user's cloud folder ("U-storage"), where works exported there can be fetched from a computer. */
public class ExportUStorageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_ustorage);
        UserSession session = UserSession.getInstance(this);
        String url = session.groupUrl;
        ((TextView) findViewById(R.id.ustorage_link)).setText(session.isLogin() && url != null && !url.isEmpty()
                ? "作品已存到云端U盘，在电脑浏览器打开:\n" + url : "请先登录后再使用云端U盘");
        findViewById(R.id.ustorage_back).setOnClickListener(v -> finish());
    }
}
