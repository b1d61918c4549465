/*
 * Broadcast receiver that, on each broadcast it receives, creates a WeChat Open SDK API object and
 * registers the app ID with it.
 */
package com.my.ggjmly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Created without an app ID; the ID is supplied by registerApp below.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp("YOUR_WEIXIN_APP_ID");
	}
}
