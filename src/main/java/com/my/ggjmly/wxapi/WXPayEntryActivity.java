/*
 * Shows the outcome of a WeChat payment. On creation, and on each new intent, the WeChat API
 * parses the intent and calls back onResp, which writes the result into a text view. Success also
 * notifies ExportShareHelper, and a cancel closes the screen. Any other code stays on screen until
 * OK is tapped.
 */
package com.my.ggjmly.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.my.ggjmly.R;
import com.my.ggjmly.pay.wechat.ExportShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI wxApi;
	private TextView resultText;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wxpay_result_ok) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_result);

		resultText = (TextView) findViewById(R.id.wxpay_result_title);
		findViewById(R.id.wxpay_result_ok).setOnClickListener(this);

		// Created once and reused by onNewIntent for every later callback intent.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see this callback rather than the
		// launch intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + baseResp.errCode);

		// 5: pay response
		if (baseResp.getType() == 5) {
			// Shows the raw code; case 0 overwrites it, while codes other than 0 and -2 leave it
			// visible.
			resultText.setText(String.format("微信支付结果：%s", String.valueOf(baseResp.errCode)));
			switch (baseResp.errCode) {
				case 0: //用户支付成功
					resultText.setText(String.format("支付成功"));
					ExportShareHelper.getInstance(this).onPayFinished();
					break;
				case -2://用户取消支付
					finish();
					break;
			}
		}
	}
}
