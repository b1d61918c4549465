/*
 * Stand-in for UMeng Share's WeChat callback screen (com.umeng.socialize.weixin.view, not served).
 * WeChat starts <package>.wxapi.WXEntryActivity with its answer; this hands the Intent to the
 * WeChat OpenSDK and, for a login (SendAuth) that the user allowed, keeps the authorization and
 * posts RxBus "refresh" RefreshEvent("wx_auth") with the code as data for the login screen.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.my.ggjmly.bl.rxbus.RefreshEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, PlatformConfig.weixinId, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            UMShareAPI.get(this).saveOauth(SHARE_MEDIA.WEIXIN, code);
            RefreshEvent event = new RefreshEvent("wx_auth");
            event.setData(code);
            RxBus.get().post("refresh", event);
        }
    }
}
