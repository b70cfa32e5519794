/*
 * Stand-in for the WeChat SDK (WXAPIFactory). No WeChat app is present: an answer reaches the app
 * as an intent to its WXEntryActivity with the int extra "errCode" (BaseResp.ErrCode values).
 * handleIntent turns that extra into a BaseResp for handler.onResp and removes it from the intent,
 * so an answer is handed on once even when several handlers are offered the same intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static final String EXTRA_ERR_CODE = "errCode";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.removeExtra(EXTRA_ERR_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
