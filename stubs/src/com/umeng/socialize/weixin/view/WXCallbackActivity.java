/*
 * Stand-in for the Umeng social SDK (WXCallbackActivity): the screen WeChat opens to hand its
 * answer back. It has no content: it hands the intent to the WeChat API's handleIntent (so that
 * onResp is called) and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI mWXApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWXHandler();
		handleIntent(getIntent());
		finish();
	}

	protected void initWXHandler() {
		mWXApi = WXAPIFactory.createWXAPI(this, getPackageName(), false);
	}

	protected void handleIntent(Intent intent) {
		getWXApi().handleIntent(intent, this);
	}

	protected IWXAPI getWXApi() {
		return mWXApi;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
